/*
 * Process-wide holder for the current AppConfig and UpdateInfo, reached through getInstance; both
 * references stay null until a caller sets them, so readers must handle null.
 */
package com.lanrevan.urlfilter.bean;

public class BeanManager {
    private static BeanManager instance;
    private AppConfig appConfig = null;
    private UpdateInfo updateInfo = null;

    public static BeanManager getInstance() {
        // The instance is created on the first call only.
        if(instance == null) {
            instance = new BeanManager();
        }
        return instance;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }
}
