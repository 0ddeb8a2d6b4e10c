package ru.gardaro.mordorlaunchern.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wraps the files array of the version_2_00 check list.
 */
public class FileModelTwo {

    @SerializedName("files")
    @Expose
    private List<FileGameTwo> files = null;

    public List<FileGameTwo> getFiles() {
        return files;
    }
}
