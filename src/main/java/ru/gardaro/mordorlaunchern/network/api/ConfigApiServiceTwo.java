/*
 * The same config fetch as ConfigApiService, but from the version_2_00 path and decoded into
 * ConfigModelTwo.
 */
package ru.gardaro.mordorlaunchern.network.api;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.gardaro.mordorlaunchern.network.models.ConfigModelTwo;

public interface ConfigApiServiceTwo {

    @GET("/version_2_00/info_config.json")
    Call<ConfigModelTwo> getConfig();
}
