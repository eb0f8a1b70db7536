/*
 * Holds the home URL taken from a map of settings; update stores the string form of the "home_url"
 * entry, obtained through CommonUtils.safeGetValue.
 */
package com.lanrevan.urlfilter.bean;

import com.lanrevan.urlfilter.utils.CommonUtils;

import java.util.Map;

public class AppConfig {
    private String home_url;

    public void update(Map maps) {
        setHome_url(CommonUtils.safeGetValue("home_url",maps).toString());
    }

    public String getHome_url() {
        return home_url;
    }

    public void setHome_url(String home_url) {
        this.home_url = home_url;
    }
}
