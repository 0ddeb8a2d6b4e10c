/*
 * Fetches the servers monitoring JSON as a top-level array of ServersModel; a Retrofit Call runs
 * once, so clone it to repeat.
 */
package ru.gardaro.mordorlaunchern.network.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.gardaro.mordorlaunchern.network.models.ServersModel;

public interface ServersApiService {

    @GET("/monitoring/servers.json")
    Call<List<ServersModel>> getServers();
}
