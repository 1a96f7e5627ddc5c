/*
 * Holds the encodedPassword and salt strings from the password entry of the launcher configuration
 * JSON, mapped by Gson. Unlike the other entry types it has no _id field and does not implement
 * Serializable.
 */
package com.pelvaro.launcher.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Password
{

    @SerializedName("encodedPassword")
    @Expose
    private String encodedPassword;
    @SerializedName("salt")
    @Expose
    private String salt;

    public String getEncodedPassword() {
        return encodedPassword;
    }

    public String getSalt() {
        return salt;
    }

    public void setEncodedPassword(String encodedPassword) {
        this.encodedPassword = encodedPassword;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    @Override
    public String toString() {
        return "Password{" +
                "encodedPassword='" + encodedPassword + '\'' +
                ", salt='" + salt + '\'' +
                '}';
    }
}
