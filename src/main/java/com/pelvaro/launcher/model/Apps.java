package com.pelvaro.launcher.model;

import java.io.Serializable;

import r1.a_2;
import r1.c_2;

/**
 * Serializable app entry. toString prints displayName and appid but leaves out _id.
 */
public class Apps implements Serializable
{

    @c_2("displayName")
    @a_2
    private String displayName;
    @c_2("appid")
    @a_2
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
