/*
 * One entry of FileModelTwo's list, decoded from the version_2_00 check list; the getters return
 * the raw strings, or null where a key is missing.
 */
package ru.gardaro.mordorlaunchern.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileGameTwo {

    @SerializedName("hash")
    @Expose
    private String hash;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("path")
    @Expose
    private String path;
    @SerializedName("url")
    @Expose
    private String url;

    public String getHash() {
        return hash;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }
}
