/*
 * Lazily created singleton that rotates through two URL lists (home and request), records webview
 * start times, and loads app_cfg.data from the files directory into static Consts fields. The
 * constructor stores references to Consts.homeUrlArray and Consts.reqUrlArray rather than copies,
 * so when initAppCfg clears and refills those Consts lists, the rotation getters see the new
 * entries. init(context) must run before initAppCfg, which reads the file through that context. It
 * also unpacks a zipped asset into the files directory after skipping a header, first deleting the
 * directory named by Consts.webNativeResDir.
 */
package com.lanrevan.urlfilter.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanrevan.urlfilter.libs.Base64;
import com.lanrevan.urlfilter.libs.LocalStorage;
import com.lanrevan.urlfilter.libs.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AppHelper {

    private static AppHelper instance = null;
    private static String TAG = "AppHelper";
    AppHelper() {
        setHomeUrlArray(Consts.homeUrlArray);
        setReqUrlArray(Consts.reqUrlArray);
    }
    /**
     * Created on the first call; every later call returns that same instance.
     */
    public static AppHelper Instance() {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }

    /**
     * Null until init is called; initAppCfg and nothing else here dereferences it.
     */
    private Context context = null;
    public void init(Context context) {
        this.context = context;
    }

    /**
     * While the lists are still the ones the constructor took from Consts, this also empties
     * Consts.homeUrlArray and Consts.reqUrlArray.
     */
    public void clear() {
        webViewStartTimeList.clear();
        homeUrlArray.clear();
        reqUrlArray.clear();
    }

    private int jpushVarsion = 20;
    /**
     * Position in homeUrlArray read by getCurHomeUrl; changeNextHomeUrl wraps it back to 0 at the
     * list size.
     */
    private int home_url_index = 0;
    private int req_url_index = 0;
    private JSONObject appCfgJson = null;

    private List<String> homeUrlArray = new ArrayList<>();
    private List<String> reqUrlArray = new ArrayList<>();
    private List<Long> webViewStartTimeList = new ArrayList<>();

    //home url array
    public String getCurHomeUrl(){
        if (homeUrlArray.size()>0) {
            return homeUrlArray.get(home_url_index);
        }
        else {
            return "";
        }
    }
    /**
     * Example with three entries: index 2 becomes 3, reaches the size and wraps to 0; with an
     * empty list the index just grows and getCurHomeUrl keeps returning "".
     */
    public void changeNextHomeUrl(){
        home_url_index++;
        int numSites = homeUrlArray.size();
        if (numSites>0 && home_url_index >= numSites ) {
            home_url_index = 0;
        }
    }
    /**
     * Advances before reading, so on a fresh instance the first call returns the second entry, not
     * the first.
     */
    public String getNextHomeUrl() {
        changeNextHomeUrl();
        return getCurHomeUrl();
    }
    /**
     * Keeps the given list object itself, so later changes the caller makes to it show up here.
     */
    public void setHomeUrlArray(ArrayList array) {
        this.homeUrlArray = array;
    }
    public List<String> getHomeUrlArray() {
        return homeUrlArray;
    }

    public String getCurReqUrl(){
        if (reqUrlArray.size()>0) {
            return reqUrlArray.get(req_url_index);
        }
        else {
            return "";
        }
    }
    /**
     * Same wrap rule as changeNextHomeUrl, applied to the request list and req_url_index.
     */
    public void changeNextReqUrl(){
        req_url_index++;
        int numSites = reqUrlArray.size();
        if (numSites>0 && req_url_index >= numSites ) {
            req_url_index = 0;
        }
    }
    /**
     * Used by NetworkUtil's retry; each call moves on to the following request URL.
     */
    public String getNextReqUrl() {
        changeNextReqUrl();
        return getCurReqUrl();
    }
    public void setReqUrlArray(ArrayList array) {
        this.reqUrlArray = array;
    }

    /**
     * Appends, so the list keeps every start time in call order; the getter returns that live
     * list.
     */
    public void setWebViewStartTime(long wst) {
        webViewStartTimeList.add(wst);
    }
    public List<Long> getWebViewStartTime() {
        return webViewStartTimeList;
    }

    /**
     * Runs Base64.decode twice, the second time over the first result read back as text; any
     * exception returns "". Both byte-to-text steps use the platform default charset.
     */
    private String decodeText(String txt){
        try {
            byte[] stringarray = Base64.decode(txt.getBytes());
            byte[] stringarray2 = Base64.decode((new String(stringarray)).getBytes());
            return new String(stringarray2);
        }catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Any exception thrown below is only printed by the outer catch, so Consts fields set before
     * it keep their new values and later ones are left as they were.
     */
    public void initAppCfg() {
        Logger.e(TAG,"initAppcfg");
        try {
        String result = "";
        String filename = context.getFilesDir().getAbsolutePath() + "/app_cfg.data";
        FileInputStream in = new FileInputStream(filename);
        BufferedInputStream bis =new BufferedInputStream(in);
        InputStreamReader inputStreamReader=new InputStreamReader(bis);
        BufferedReader bfReader=new BufferedReader(inputStreamReader);
        String line = null;
            // readLine strips line breaks, so a file spread over several lines is joined into one
            // string with nothing between the parts.
            while((line=bfReader.readLine())!=null){
                result += line;
            }
            bfReader.close();
            if (result != "") {
                String firstchar = "*";
                // A leading "*" marks encoded content, and the rest after it goes through
                // decodeText; without it the text is parsed as plain JSON.
                if(result.startsWith(firstchar)){
                    String subresult = result.substring(1);
                    result = decodeText(subresult);
                }
                appCfgJson = JSON.parseObject(result,JSONObject.class);
                // A null parse result ends the process through System.exit(0); malformed JSON
                // throws instead and reaches the outer catch.
                if (appCfgJson == null) {
                    Log.e(TAG, "解析appCfg文件失败");
                    System.exit(0);
                }
            }
            Logger.e(TAG,"appCfgJson ==== " + appCfgJson);
            String AppID = "";
            // Rule shared by most scalar fields below: an absent key stores "" in Consts, while a
            // present key whose value trims to empty ends the process.
            if (appCfgJson.containsKey("AppID")) {
                AppID = appCfgJson.get("AppID").toString();
                if (AppID == null || AppID.trim().length() < 1) {
                    Log.e(TAG, "Cfg文件 获取 AppID 的值失败!!!");
                    System.exit(0);
                }
            }
            Consts.AppID = AppID.trim();

            String App_Name = "";
            if (appCfgJson.containsKey("App_Name")) {
                App_Name = appCfgJson.get("App_Name").toString();
                if (App_Name == null || App_Name.trim().length() < 1) {
                    Log.e(TAG, "Cfg文件 获取 AppID 的值失败!!!");
                    System.exit(0);
                }
            }
            Consts.AppName = App_Name.trim();

            // PlatformID
            String PlatformID = "";
            if (appCfgJson.containsKey("PlatformID")) {
                PlatformID = appCfgJson.get("PlatformID").toString();
                if (PlatformID == null || PlatformID.trim().length() < 1) {
                    Log.e(TAG, "Cfg文件 获取 PlatformID 的值失败!!!");
                    System.exit(0);
                }
            }
            Consts.PlatformID = PlatformID.trim();
            // SubPlatformID
            String SubPlatformID = "";
            // Unlike the other fields, a blank SubPlatformID is accepted and stored as "".
            if (appCfgJson.containsKey("SubPlatformID")) {
                SubPlatformID = appCfgJson.get("SubPlatformID").toString();
                if (SubPlatformID == null) {
                    Log.e(TAG, "Cfg文件 获取 SubPlatformID 的值失败!!!");
                    System.exit(0);
                }
            }
            Consts.SubPlatformID = SubPlatformID.trim();
            // Stored appInfo urls and path take precedence; the cfg file values are used only when
            // the stored ones left a list empty or the path unset, or could not be read.
            Consts.homeUrlArray.clear();
            // Both lists are emptied first so entries from an earlier call don't carry over; since
            // AppHelper holds these same lists, its rotation sees the refilled contents.
            Consts.reqUrlArray.clear();
            String appInfoHomeUrlPath = null;
            String appInfoJsonStr = LocalStorage.Instance().getItem("appInfo");
            // appInfo is a JSON string kept in LocalStorage; when it is absent, both lists and the
            // path come from the cfg file.
            if (appInfoJsonStr != null) {
                Logger.e(TAG, "appInfoJsonStr = " + appInfoJsonStr);
                try {
                    JSONObject appInfoJson = JSON.parseObject(appInfoJsonStr);
                    if (appInfoJson != null) {
                        JSONArray _HOME_URL_ = appInfoJson.getJSONArray("HOME_URL");
                        JSONArray _APP_URL_ = appInfoJson.getJSONArray("APP_URL");
                        String _HOME_URL_PATH_STR = appInfoJson.getString("HOME_URL_PATH");
                        // An empty array simply falls through to the cfg file.
                        if (_HOME_URL_ != null && _HOME_URL_.size() > 0) {
                            for (int i = 0; i < _HOME_URL_.size(); i++) {
                                String url = _HOME_URL_.get(i).toString().trim();
                                Consts.homeUrlArray.add(url);
                            }
                        }
                        if (_APP_URL_ != null && _APP_URL_.size() > 0) {
                            for (int i = 0; i < _APP_URL_.size(); i++) {
                                String url = _APP_URL_.get(i).toString().trim();
                                Consts.reqUrlArray.add(url);
                            }
                        }
                        if (_HOME_URL_PATH_STR != null) {
                            appInfoHomeUrlPath = _HOME_URL_PATH_STR.trim();
                        }
                    }
                } catch (Exception e) {
                    // A failure here drops whatever was added to both lists, so both come from the
                    // cfg file; the path stays null because it is assigned last.
                    Consts.homeUrlArray.clear();
                    Consts.reqUrlArray.clear();
                }
            }else {
                Logger.e(TAG, "appInfoJsonStr = null");
            }
            // home_url_array
            if(Consts.homeUrlArray.size() == 0) {
                // Reached only when appInfo supplied no home URLs; for example, two stored
                // HOME_URL entries with an empty APP_URL give home URLs from appInfo and request
                // URLs from the cfg file.
                JSONArray HOME_URL = appCfgJson.getJSONArray("HOME_URL");
                for (int i = 0; i < HOME_URL.size(); i++) {
                    String url = HOME_URL.get(i).toString().trim();
                    Consts.homeUrlArray.add(url);
                }
                // An empty cfg HOME_URL array ends the process, so past this point the home list
                // holds at least one entry; the APP_URL check below does the same for request
                // URLs.
                if (Consts.homeUrlArray.size() < 1) {
                    Log.e(TAG, "Cfg文件 HOME_URL数组的长度为0 !!!");
                    System.exit(0);
                }
            }

            if(Consts.reqUrlArray.size() == 0) {
                JSONArray APP_URL = appCfgJson.getJSONArray("APP_URL");
                //reqUrl array
                for (int i = 0; i < APP_URL.size(); i++) {
                    String url = APP_URL.get(i).toString().trim();
                    Consts.reqUrlArray.add(url);
                }
                if (Consts.reqUrlArray.size() < 1) {
                    Log.e(TAG, "Cfg文件 APP_URL数组的长度为0 !!!");
                    System.exit(0);
                }
            }
            // HomeUrlPath
            String HomeUrlPath = "";
            // HOME_URL_PATH is optional: a missing key leaves it "", and unlike the fields around
            // it nothing here exits.
            if (appCfgJson.containsKey("HOME_URL_PATH")) {
                HomeUrlPath = appCfgJson.get("HOME_URL_PATH").toString();
                if (HomeUrlPath == null ) {
                    Log.e(TAG, "Cfg文件 获取 HOME_URL_PATH 的值失败!!!");
                }
            }
            // A HOME_URL_PATH from the stored appInfo wins; else an absent key sets it to "".
            Consts.HomeUrlPath = appInfoHomeUrlPath != null ? appInfoHomeUrlPath : HomeUrlPath.trim();
            // BuglyAppID
            String BuglyAppID = "";
            if (appCfgJson.containsKey("BuglyAppID")) {
                BuglyAppID = appCfgJson.get("BuglyAppID").toString();
                if (BuglyAppID == null || BuglyAppID.trim().length() < 1) {
                    Log.e(TAG, "Cfg文件 获取 BuglyAppID 的值失败!!!");
                    System.exit(0);
                }
            }
            Consts.BuglyAppID = BuglyAppID.trim();
            String appVersion = "";
            if (appCfgJson.containsKey("AppVersion")) {
                appVersion = appCfgJson.get("AppVersion").toString();
                if (appVersion == null || appVersion.trim().length() < 1) {
                    Log.e(TAG, "Cfg文件 获取 AppVersion 的值失败!!!");
                    System.exit(0);
                }
            }
            Consts.AppVersion = appVersion.trim();

            String WEB_RES_DIR = "";
            if (appCfgJson.containsKey("WEB_RES_DIR")) {
                WEB_RES_DIR = appCfgJson.get("WEB_RES_DIR").toString();
                if (WEB_RES_DIR == null || WEB_RES_DIR.trim().length() < 1) {
                    Log.e(TAG, "Cfg文件 获取 WEB_RES_DIR 的值失败!!!");
                    System.exit(0);
                }
            }
            // Names the files-dir subdirectory that getNativeResPath builds and clearNativeStorage
            // deletes.
            Consts.webNativeResDir = WEB_RES_DIR.trim();

        }catch (Exception e) {
            // A missing config file, for instance, ends up here and only prints its trace.
            e.printStackTrace();
        }
    }
    /**
     * Files dir, then a separator, then Consts.webNativeResDir, so the subdirectory name is
     * whatever initAppCfg last stored.
     */
    public String getNativeResPath(Context c){

        return c.getFilesDir().getAbsolutePath() + File.separator + Consts.webNativeResDir;
    }
    public String getWebResLibsPath(Context c){
        return c.getFilesDir().getAbsolutePath() + File.separator + "weblibs";
    }
    /**
     * Skips headerLength header bytes of the asset before unzipping it into the files dir; returns
     * false when the asset cannot be opened or unzipped.
     */
    public boolean unzipHallPackage(Context c,int headerLength,String assetName) {
        Logger.d("test", "++++++++++++++++++unzipHallPackage headerLength::"+headerLength);
        Logger.d("VIDEO_PATH", "----------------------VIDEO_PATH::"+assetName);
        // rst first records whether the asset opened, then holds the unzip result that is
        // returned.
        boolean rst = true;
        InputStream sourceInputStream = null;
        // 判断源文件是否存在
        try {
            sourceInputStream = c.getAssets().open(assetName);
        } catch (Exception e) {
            rst = false;
        }
        if (!rst) {
            Logger.e(TAG, assetName + "not exist");
            return false;
        }
        // 先清空原来的资源目录
        clearNativeStorage(c);
        // The old resource directory was already deleted above, so a failed unzip leaves it gone;
        // a failure in this header skip is only printed, and extraction goes on from wherever the
        // stream stands.
        try {
            // 跳过头部字节
            sourceInputStream.skip(headerLength);
            Logger.d("uzip decrypt end ", "" + System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Extraction targets the files-dir root; subdirectories come only from the entry names in
        // the archive.
        String destFilePath = c.getFilesDir().getAbsolutePath();
        Logger.d("destFilePath", "--------------------------destFilePath:"+destFilePath);
        if (!UnZipAssetsFolder(c, sourceInputStream, destFilePath)) {
            rst = false;
        } else {
            rst = true;
        }
        return rst;
    }
    /**
     * Deletes the native resource directory recursively when it exists; a missing directory is
     * only logged.
     */
    public void clearNativeStorage(Context c) {
        String gameHotUpdateDir = getNativeResPath(c);
        if (checkFileIsExist(gameHotUpdateDir)) {
            Log.d(TAG,"gameHotUpdateDir exist");
            deleteFile(new File(gameHotUpdateDir));
        } else {
            Log.d(TAG,"gameHotUpdateDir not exist");
        }

    }

    private boolean checkFileIsExist(final String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Depth-first: children go first because File.delete fails on a non-empty directory; a null
     * listFiles result, from an I/O error, still gets a delete attempt on the directory itself.
     */
    private void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        if(file.isDirectory()){
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (File childFile : childFiles) {
                deleteFile(childFile);
            }

            file.delete();
        }
    }


    /**
     * Wraps the throwing version so that any exception gives false; entries written before the
     * failure stay on disk.
     */
    public boolean UnZipAssetsFolder(Context c, InputStream sourceInputStream, String desPath) {
        boolean rst = true;
        try {
            unZipAssetsFolderOrThrow(c, sourceInputStream, desPath);
        } catch (Exception e) {
            rst = false;
        }

        return rst;
    }

    /**
     * Streams each zip entry into desPath, creating directories as needed; closing the
     * ZipInputStream at the end also closes the caller's stream.
     */
    public void unZipAssetsFolderOrThrow(Context c, InputStream sourceInputStream, String desPath) throws Exception {
        ZipInputStream inZip = new ZipInputStream(sourceInputStream);
        ZipEntry zipEntry;
        String szName;

        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();

            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                // Directory entry names end in "/", so "res/" becomes "res" before mkdirs.
                File folder = new File(desPath + File.separator + szName);
                folder.mkdirs();
            } else {
                File file = new File(desPath + File.separator + szName);
                // Parent directories are made for file entries too, since an archive need not list
                // a directory entry before its files.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                // 获取文件的输出流
                FileOutputStream out = new FileOutputStream(file);
                // read returns -1 at the end of the current entry rather than the whole archive,
                // so each file gets only its own bytes; the FileOutputStream truncates an existing
                // file before it is rewritten.
                int len;
                byte[] buffer = new byte[1024];
                // 读取（字节）字节到缓冲区
                while ((len = inZip.read(buffer)) != -1) {
                    // 从缓冲区（0）位置写入（字节）字节
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        inZip.close();
    }

}
