/*
 * Holds one app entry from the launcher configuration JSON, using the keys displayName and appid,
 * through Gson annotations. The public _id field has neither annotation and is left out of
 * toString. The class is Serializable, so instances can travel in a Bundle.
 */
package com.pelvaro.launcher.model;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Apps implements Serializable
{

    @SerializedName("displayName")
    @Expose
    private String displayName;
    @SerializedName("appid")
    @Expose
    private String appid;
    public Long _id;

    public String getAppid() {
        return appid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return "Apps{" +
                "displayName='" + displayName + '\'' +
                ", appid='" + appid + '\'' +
                '}';
    }
}
