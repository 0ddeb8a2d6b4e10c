package ru.gardaro.mordorlaunchern.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One element of the servers monitoring array. Gson sets the private ip, port and tag fields by
 * reflection, and port stays null when absent.
 */
public class ServersModel {

    @SerializedName("ip")
    @Expose
    private String ip;
    @SerializedName("port")
    @Expose
    private Integer port;
    @SerializedName("tag")
    @Expose
    private String tag;
}
