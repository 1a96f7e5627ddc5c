/*
 * Root object of the launcher configuration JSON. Gson fills in the background, logo, password,
 * version, app list and the isCosu flag. The nested Background, Logo, Password and Apps types hold
 * the details of each entry. _id is public and carries no Gson annotations.
 */
package com.pelvaro.launcher.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LauncherConfig
{

    @SerializedName("background")
    @Expose
    private Background background;
    @SerializedName("logo")
    @Expose
    private Logo logo;
    @SerializedName("password")
    @Expose
    private Password password;
    @SerializedName("version")
    @Expose
    private Integer version;
    /**
     * Starts as an empty list, so a JSON document without an "apps" key still gives a non-null
     * list. An explicit JSON null, or a call to setApps(null), replaces it with null.
     */
    @SerializedName("apps")
    @Expose
    private List<Apps> apps = new ArrayList<>();
    /**
     * Defaults to false when the key is absent. Because the type is a boxed Boolean, a JSON null
     * leaves it null, so callers should not unbox it blindly.
     */
    @SerializedName("isCosu")
    @Expose
    private Boolean isCosu = false;
    public Long _id;

    public List<Apps> getApps() {
        return apps;
    }

    public Background getBackground() {
        return background;
    }

    public Boolean getIsCosu() {
        return isCosu;
    }

    public Logo getLogo() {
        return logo;
    }

    public Password getPassword() {
        return password;
    }

    public Integer getVersion() {
        return version;
    }

    public void setApps(List<Apps> apps) {
        this.apps = apps;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public void setIsCosu(Boolean isCosu) {
        this.isCosu = isCosu;
    }

    public void setLogo(Logo logo) {
        this.logo = logo;
    }

    public void setPassword(Password password) {
        this.password = password;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Prints the background, logo, version, apps and isCosu fields. The password and _id
        // fields are not included.
        return "LauncherConfig{" +
                "background=" + background +
                ", logo=" + logo +
                ", version=" + version +
                ", apps=" + apps +
                ", isCosu=" + isCosu +
                '}';
    }
}
