/*
 * Fetches the online monitoring JSON as a top-level array, so Gson builds a list of OnlineModel.
 */
package ru.gardaro.mordorlaunchern.network.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.gardaro.mordorlaunchern.network.models.OnlineModel;

public interface OnlineApiService {

    @GET("/monitoring/online.json")
    Call<List<OnlineModel>> getOnline();
}
