/*
 * Retrofit endpoint that returns the version_2_00 file check list, decoded into FileModelTwo and
 * its FileGameTwo entries.
 */
package ru.gardaro.mordorlaunchern.network.api;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.gardaro.mordorlaunchern.network.models.FileModelTwo;

public interface FileApiServiceTwo {

    @GET("/version_2_00/check_file.json")
    Call<FileModelTwo> getFileList();

}
