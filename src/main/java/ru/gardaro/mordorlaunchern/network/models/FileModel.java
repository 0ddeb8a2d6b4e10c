/*
 * Wraps the files array of the check list JSON.
 */
package ru.gardaro.mordorlaunchern.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FileModel {

    @SerializedName("files")
    @Expose
    private List<FileGame> files = null;

    public List<FileGame> getFiles() {
        return files;
    }
}
