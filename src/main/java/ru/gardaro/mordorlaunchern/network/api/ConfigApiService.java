/*
 * Retrofit endpoint that fetches the version_1_08 config JSON and decodes it into ConfigModel.
 */
package ru.gardaro.mordorlaunchern.network.api;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.gardaro.mordorlaunchern.network.models.ConfigModel;

public interface ConfigApiService {

    @GET("/version_1_08/info_config.json")
    Call<ConfigModel> getConfig();
}
