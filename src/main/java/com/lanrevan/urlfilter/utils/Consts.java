/*
 * Shared constants for the app: storage and request keys, a server path, activity request codes,
 * and mutable static fields for app identity, version and URL lists. The mutable fields start
 * empty or at fixed defaults, and since they are public and non-final any code can overwrite them.
 */
package com.lanrevan.urlfilter.utils;

import java.util.ArrayList;

public class Consts {
    public static final String kApp_Config = "app_config";
    public static final String kApp_Update = "app_update";
    public static final String kCode    = "code";
    public static final String kOstype  = "os_type";
    public static final String kLanguage = "language";
    public static final String kHomeurl = "homeurl";

    public static final String kSharePreferences = "Main";

    public static final String EMPTY_STRING = "";
    public static final int OS_TYPE_ANDROID = 2;

    public static final int CODE_SUCCESS = 0;
    public static final String URL_TIK_TOK = "";
    public static final String URL_TO_UPDATE = "/login/getappupdate";

    // Intent Request
    public static final int REQUEST_CODE_EXTERNAL = 10085;
    /**
     * UpdateHandler passes REQUEST_CODE_EXTERNAL when asking for storage write permission and this
     * code when opening the unknown-sources settings screen, so result handlers can tell the two
     * requests apart.
     */
    public static final int REQUEST_CODE_INSTALL = 10086;

    // -- 应用相关
    public static String AppID   = EMPTY_STRING;
    public static String PlatformID = EMPTY_STRING;
    public static String SubPlatformID = EMPTY_STRING;
    public static String BuglyAppID = EMPTY_STRING;
    public static String AppVersion = EMPTY_STRING;
    public static String AppName = EMPTY_STRING;
    public static int    APP_VERSION = 10000;
    /**
     * Both lists are declared raw, so elements come back as Object even though they are built with
     * a String type argument.
     */
    public static ArrayList homeUrlArray = new ArrayList<String>();
    public static ArrayList reqUrlArray = new ArrayList<String>();
    public static String webNativeResDir = EMPTY_STRING;
    public static String HomeUrlPath = EMPTY_STRING;
}
