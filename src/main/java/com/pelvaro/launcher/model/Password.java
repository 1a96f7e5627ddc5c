package com.pelvaro.launcher.model;

import r1.a_2;
import r1.c_2;

/**
 * Not Serializable. toString includes both the encoded password and the salt, so printing this
 * object writes them out.
 */
public class Password
{

    @c_2("encodedPassword")
    @a_2
    private String encodedPassword;
    @c_2("salt")
    @a_2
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
