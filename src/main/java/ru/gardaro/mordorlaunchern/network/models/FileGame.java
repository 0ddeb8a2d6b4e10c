/*
 * One entry of the file check list. Gson sets hash, name, path and url from keys of the same name,
 * and each getter returns the stored string, or null when the key was absent.
 */
package ru.gardaro.mordorlaunchern.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileGame {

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
