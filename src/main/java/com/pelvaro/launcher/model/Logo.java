package com.pelvaro.launcher.model;

import java.io.Serializable;

import r1.a_2;
import r1.c_2;

/**
 * Serializable reference to the logo image by fileName, url and hash. toString leaves out _id.
 */
public class Logo implements Serializable
{

    @c_2("fileName")
    @a_2
    private String fileName;
    @c_2("url")
    @a_2
    private String url;
    @c_2("hash")
    @a_2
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
        return "Logo{" +
                "fileName='" + fileName + '\'' +
                ", url='" + url + '\'' +
                ", hash='" + hash + '\'' +
                '}';
    }
}
