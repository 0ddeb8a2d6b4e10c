/*
 * Retrofit endpoint that returns the version_1_08 file check list, decoded into FileModel.
 */
package ru.gardaro.mordorlaunchern.network.api;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.gardaro.mordorlaunchern.network.models.FileModel;

public interface FileApiService {

    @GET("/version_1_08/check_file.json")
    Call<FileModel> getFileList();

}
