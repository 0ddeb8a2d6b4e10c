package ru.gardaro.mordorlaunchern.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One element of the online monitoring array: integer max and min values plus a tag string, all
 * boxed so that absent keys read back as null.
 */
public class OnlineModel {

    @SerializedName("max")
    @Expose
    private Integer max;
    @SerializedName("min")
    @Expose
    private Integer min;
    @SerializedName("tag")
    @Expose
    private String tag;

    public Integer getMax() {
        return max;
    }

    public Integer getMin() {
        return min;
    }

    public String getTag() {
        return tag;
    }
}
