/*
 * Holds update details read from a map: version, link, description and three integer flags. update
 * reads each key through CommonUtils.safeGetValue and stores the value through the matching
 * setter.
 */
package com.lanrevan.urlfilter.bean;

import com.lanrevan.urlfilter.utils.CommonUtils;

import java.util.Map;

public class UpdateInfo {
    private String app_url;
    private int url_type;
    private int force;
    private String descs;
    private String version;
    private int status;

    /**
     * Fields are set one after another, so a failure partway leaves the earlier ones updated and
     * the later ones at their previous values; the exception is printed and swallowed.
     */
    public void update(Map maps) {
        try {
            setVersion(CommonUtils.safeGetValue("version", maps).toString());
            setApp_url(CommonUtils.safeGetValue("app_url", maps).toString());
            setDescs(CommonUtils.safeGetValue("descs", maps).toString());

            // Each integer is parsed from the value's string form; for example a url_type of "abc"
            // throws NumberFormatException, leaving version, app_url and descs new but url_type,
            // force and status unchanged.
            setUrl_type(Integer.parseInt(CommonUtils.safeGetValue("url_type", maps).toString()));
            setForce(Integer.parseInt(CommonUtils.safeGetValue("force", maps).toString()));
            setStatus(Integer.parseInt(CommonUtils.safeGetValue("status", maps).toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public int getUrl_type() {
        return url_type;
    }

    public void setUrl_type(int url_type) {
        this.url_type = url_type;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public String getDescs() {
        return descs;
    }

    public void setDescs(String descs) {
        this.descs = descs;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
