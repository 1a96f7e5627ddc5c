/*
 * Describes the background image entry of the launcher configuration. It carries a file name, a
 * url and a hash, read from the JSON keys of the same names. The public _id field has no Gson
 * annotations and does not appear in toString. LauncherConfig holds one of these.
 */
package com.pelvaro.launcher.model;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Background implements Serializable
{

    @SerializedName("fileName")
    @Expose
    private String fileName;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("hash")
    @Expose
    private String hash;
    public Long _id;

    public String getFileName() {
        return fileName;
    }

    public String getHash() {
        return hash;
    }

    public String getUrl() {
        return url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Background{" +
                "fileName='" + fileName + '\'' +
                ", url='" + url + '\'' +
                ", hash='" + hash + '\'' +
                '}';
    }
}
