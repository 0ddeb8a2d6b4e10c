/*
 * Holds the decoded config JSON. Gson fills the private fields by reflection from the snake_case
 * keys named in each SerializedName. Callers read the values only through the getters, because the
 * class has no setters. Any key missing from the JSON leaves its field null, so every getter can
 * return null.
 */
package ru.gardaro.mordorlaunchern.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigModel {

    /**
     * Expose only takes effect when the Gson instance is built to skip fields without it;
     * otherwise SerializedName alone drives the mapping.
     */
    @SerializedName("donate_url")
    @Expose
    private String donateUrl;
    @SerializedName("url_apk")
    @Expose
    private String urlApk;
    @SerializedName("url_check_file")
    @Expose
    private String urlCheckFile;
    @SerializedName("url_data")
    @Expose
    private String urlData;
    @SerializedName("url_full")
    @Expose
    private String urlFull;
    /**
     * Keys are matched case-sensitively, so url_full_S1 and url_full_S2 need the upper-case S in
     * the JSON or the field stays null.
     */
    @SerializedName("url_full_S1")
    @Expose
    private String urlFullS1;
    @SerializedName("url_full_S2")
    @Expose
    private String urlFullS2;
    @SerializedName("url_launcher")
    @Expose
    private String urlLauncher;
    @SerializedName("url_lite")
    @Expose
    private String urlLite;
    @SerializedName("url_lite_adreno")
    @Expose
    private String urlLiteAdreno;
    @SerializedName("url_lite_mali")
    @Expose
    private String urlLiteMali;
    @SerializedName("url_lite_powervr")
    @Expose
    private String urlLitePowerVr;
    @SerializedName("url_monitoring")
    @Expose
    private String urlMonitoring;
    @SerializedName("url_update")
    @Expose
    private String urlUpdate;
    /**
     * Boxed Integer keeps a missing version_launcher as null; unboxing that null into an int
     * throws NullPointerException.
     */
    @SerializedName("version_launcher")
    @Expose
    private Integer versionLauncher;
    @SerializedName("vk_technical_url")
    @Expose
    private String vkTechnicalUrl;
    @SerializedName("vk_url")
    @Expose
    private String vkUrl;

    public String getDonateUrl() {
        return donateUrl;
    }

    public String getUrlApk() {
        return urlApk;
    }

    public String getUrlCheckFile() {
        return urlCheckFile;
    }

    public String getUrlData() {
        return urlData;
    }

    public String getUrlFull() {
        return urlFull;
    }

    public String getUrlFullS1() {
        return urlFullS1;
    }

    public String getUrlFullS2() {
        return urlFullS2;
    }

    public String getUrlLauncher() {
        return urlLauncher;
    }

    public String getUrlLite() {
        return urlLite;
    }

    public String getUrlLiteAdreno() {
        return urlLiteAdreno;
    }

    public String getUrlLiteMali() {
        return urlLiteMali;
    }

    public String getUrlLitePowerVr() {
        return urlLitePowerVr;
    }

    public String getUrlMonitoring() {
        return urlMonitoring;
    }

    public String getUrlUpdate() {
        return urlUpdate;
    }

    public Integer getVersionLauncher() {
        return versionLauncher;
    }

    public String getVkTechnicalUrl() {
        return vkTechnicalUrl;
    }

    public String getVkUrl() {
        return vkUrl;
    }
}
