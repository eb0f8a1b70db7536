/*
 * Runs an in-app update from a server-supplied UpdateInfo. process compares the server version
 * with the installed versionName. If the server is newer, it shows a dialog whose confirm button
 * calls appupdate, which either hands the URL to AppUpdater or opens it with an ACTION_VIEW
 * intent. A separate chain (checkWriteExtenalPermission, downLoadFile, downloadFinish,
 * checkInstallPermission, install) downloads the APK with OkHttp into external storage, tracks
 * progress in a ProgressDialog and launches the package installer. apkPath is set by downLoadFile
 * and read by install, so install must follow a download. OkHttp callbacks run off the UI thread
 * and post every dialog change through runOnUiThread.
 */
package com.lanrevan.urlfilter.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.king.app.dialog.AppDialog;
import com.king.app.dialog.AppDialogConfig;
import com.king.app.updater.AppUpdater;
import com.king.app.updater.callback.AppUpdateCallback;
import com.lanrevan.urlfilter.activity.WebviewActivity;
import com.lanrevan.urlfilter.bean.UpdateInfo;
import com.lanrevan.urlfilter.libs.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateHandler {

    private final String TAG = "UpdateHandler";
    /**
     * This supplies version, force, descs, app_url and url_type, each of which drives a branch
     * below.
     */
    public UpdateInfo updateInfo;
    private Activity activity;
    private ProgressDialog downloadDialog;
    private Toast toast;
    /**
     * This stays null until downLoadFile builds it from the last segment of the URL.
     */
    private String apkPath = null;
    /**
     * This guards lazy creation of the single shared Toast in showToast.
     */
    private final Object mLock = new Object();// 获取锁

    public UpdateHandler(UpdateInfo info, Activity activity){
        updateInfo = info;
        this.activity = activity;
    }


    /**
     * One Toast is reused and its text replaced, so repeated messages update the same popup
     * instead of queueing new ones. Creation uses double-checked locking on mLock.
     */
    public void showToast(String content){
        if (toast == null) {
            synchronized (mLock) {
                if (toast == null) {
                    toast = Toast.makeText(activity, content, Toast.LENGTH_SHORT);
                }
            }
        }
        toast.setText(content);
        toast.show();
    }

    /**
     * 执行升级流程 先做版本号比对,然后看force字段,为1: 强制更新,2: 普通更新
     */
    public void process() {
        // Nothing happens unless checkVersion reports a newer server version. Force 1 hides the
        // cancel button, so the only choice is to update. Force 2 also offers cancel, which loads
        // the home URL. Any other value only shows an error toast.
        if (checkVersion()){
            int force = updateInfo.getForce();
            if (force == 1){
                AppDialogConfig config = new AppDialogConfig(activity);
                config.setTitle("更新提示")
                        .setOk("确定")
                        .setHideCancel(true)
                        .setContent(updateInfo.getDescs())
                        .setOnClickOk(new View.OnClickListener(){
                            @Override
                            public void onClick(View v){
                                appupdate();
                            }
                        });
                AppDialog.INSTANCE.showDialog(activity, config, false);
            }else if (force == 2){
                AppDialogConfig config = new AppDialogConfig(activity);
                config.setTitle("更新提示")
                        .setOk("确定")
                        .setCancel("取消")
                        .setContent(updateInfo.getDescs())
                        .setOnClickCancel(new View.OnClickListener(){
                            @Override
                            public void onClick(View v){
                                enterApp();
                                AppDialog.INSTANCE.dismissDialog();
                            }
                        })
                        .setOnClickOk(new View.OnClickListener(){
                            @Override
                            public void onClick(View v){
                                appupdate();
                            }
                        });
                AppDialog.INSTANCE.showDialog(activity, config, false);
            }else {
                showParamError("force");
            }
        }

    }

    /**
     * Shows a long toast naming the field of UpdateInfo that was missing or had an unexpected
     * value.
     */
    public void showParamError(String paramName){
        Toast.makeText(activity, "param [" + paramName + "] error", Toast.LENGTH_LONG).show();
    }

    /**
     * This requires the handler's activity to be a WebviewActivity; any other activity makes the
     * cast throw.
     */
    public void enterApp(){
        String homeUrl = CommonUtils.getHomeUrl();
        ((WebviewActivity)activity).loadUrl(homeUrl);
    }

    /**
     * An empty app_url stops here with an error toast. url_type 1 lets AppUpdater download the
     * file: progress is ignored and a toast appears on finish. url_type 2 hands the URL to
     * whatever app handles ACTION_VIEW. Any other type shows an error toast.
     */
    public void appupdate(){
        String url = updateInfo.getApp_url();
        if (TextUtils.isEmpty(url)){
            showParamError("update_url");
            return;
        }

        int url_type = updateInfo.getUrl_type();
        if (url_type == 1){
            mAppUpdater = new AppUpdater.Builder()
                    .setUrl(url)
                    .build(activity)
                    .setUpdateCallback(new  AppUpdateCallback(){
                        @Override
                        public void onProgress(long progress, long total, boolean isChange) {
                        }

                        @Override
                        public void onFinish(File file) {
                            showToast("下载完成");
                        }
                    });
            mAppUpdater.start();
        }else if (url_type == 2){
            //Return to browser to download from the network
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }else {
            showParamError("address_type");
        }
    }

    /**
     * From Android O, installing an APK needs the unknown-sources permission. When that permission
     * is missing, the settings screen is opened with REQUEST_CODE_INSTALL and install is not
     * called on that branch. Installation only happens on a later call, once
     * canRequestPackageInstalls returns true.
     */
    public void checkInstallPermission(){
        // 在8.0 需要安装权限，否则安装失败无法打开APK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageManager pm = activity.getPackageManager();
            boolean hasInstallPermission = pm.canRequestPackageInstalls();
            if (!hasInstallPermission){
                Uri packageURI = Uri.parse("package:"+activity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                activity.startActivityForResult(intent, Consts.REQUEST_CODE_INSTALL);
            }else {
                install();
            }
        }else {
            install();
        }
    }

    /**
     * When write permission is not yet granted, the system request is shown and the method returns
     * without downloading. The download starts only if permission is already held at call time.
     */
    public void checkWriteExtenalPermission(){
        int perm = ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (perm != PackageManager.PERMISSION_GRANTED) {
            // 没有写权限-->申请写权限
            ActivityCompat.requestPermissions(activity,
                    new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    Consts.REQUEST_CODE_EXTERNAL);

        }else {
            downLoadFile();
        }
    }

    /**
     * This requires apkPath to be set. From Android N, a file URI cannot be handed to another app,
     * so the file is shared through a FileProvider whose authority is the package name plus
     * ".fileprovider", with read access granted to the installer.
     */
    public void install() {
        File file = new File(this.apkPath);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //判读版本是否在7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName()+".fileprovider", file), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        activity.startActivityForResult(intent, 1001);
    }

    // 下载失败的回调
    private void showApkDownloadFailure() {
        // Called from the OkHttp thread. The null check covers a failure that arrives before
        // setMax has created the dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity,"download failure",Toast.LENGTH_LONG).show();
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                }
                downloadDialog = null;
            }
        });
    }

    // 更新进度条的回调
    private void updateProgress(final long progress) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // This relies on the dialog already existing. setMax posts its runnable from the
                // same download thread before any progress runnable, and the UI thread runs posted
                // runnables in order.
                downloadDialog.setProgress((int)progress);

            }
        });
    }
    // 下载完成的回调
    private void downloadFinish() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is closed before moving on to the install-permission check, which may
                // start the installer.
                downloadDialog.dismiss();
                downloadDialog = null;
                checkInstallPermission();

            }
        });
    }
    // 设置进度条最大数值的回调
    private void setMax(final long total){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 下载进度条
                downloadDialog = new ProgressDialog(activity);
                downloadDialog.setTitle("下载中请等待");
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置样式
                downloadDialog.setCanceledOnTouchOutside(false);
                downloadDialog.setProgressNumberFormat("%1d kb/%2d kb");
                downloadDialog.show();
                downloadDialog.setMax((int)total);
            }
        });
    }

    public void downLoadFile(){
        String apkUrl = updateInfo.getApp_url();
        // APKs are stored in an "apk" folder at the root of external storage, which is created if
        // missing.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/apk";
        File file = new File(path);
        if(!file.exists()){
            file.mkdirs();
        }
        // The file name is the text after the last slash, so ".../dl/app.apk" becomes "app.apk". A
        // URL with no slash uses the whole string, since lastIndexOf returns -1 and -1 + 1 is 0.
        apkPath = path+"/"+apkUrl.substring(apkUrl.lastIndexOf("/")+1);
        File apkFile = new File(apkPath);
        // 清除掉原有apk文件
        if (apkFile.exists()) {
            // Any earlier file at the same path is removed, so each download starts from an empty
            // file.
            apkFile.delete();
        }

        Request request = new Request.Builder().url(apkUrl).build();
        OkHttpClient client = new OkHttpClient.Builder().build();
        Call call = client.newCall(request);
        // enqueue runs the callbacks below on an OkHttp worker thread, which is why every UI
        // change is posted to the activity.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(TAG, e.toString());
                showApkDownloadFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;

                try {
                    // A non-2xx status is turned into an IOException, so it takes the same failure
                    // path as a network error.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }

                    byte[] buf = new byte[2048];
                    int len;
                    long total = response.body().contentLength()/1024;
                    setMax(total);

                    Logger.e(TAG,"total------>" + total);
                    long sum = 0;
                    inputStream = response.body().byteStream();
                    fileOutputStream = new FileOutputStream(apkFile);

                    // 读取服务器数据
                    while ((len = inputStream.read(buf)) != -1) {
                        sum += len;
                        fileOutputStream.write(buf, 0, len);
                        // Progress is reported in whole kilobytes, matching setMax. For example,
                        // 3000 bytes read gives 2.
                        updateProgress(sum/1024);
                    }
                    fileOutputStream.flush();
                    downloadFinish();
                } catch (IOException e) {
                    Log.e(TAG,e.toString());
                    showApkDownloadFailure();
                    // A partially written APK is deleted, so a failed download leaves no file to
                    // install.
                    apkFile.delete();
                }finally {
                    try {
                        if (inputStream != null){
                            inputStream.close();
                        }
                        if (fileOutputStream != null){
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        Log.e(TAG,e.toString());
                    }
                }
            }
        });
    }

    /**
     * 比较服务器版本号与本地版本号
     *
     * @return true -> 服务器版本比本地版本新
     */
    public boolean checkVersion() {
        String versionServer = updateInfo.getVersion();
        String versionLocal = null;
        if (TextUtils.isEmpty(versionServer)){
            return false;
        }

        PackageInfo packageInfo = null;
        PackageManager pm = activity.getPackageManager();
        if (pm != null){
            try {
                packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);

                if (packageInfo != null){
                    versionLocal = packageInfo.versionName;
                    String[] version1Array  = versionLocal.split("\\.");
                    String[] version2Array = versionServer.split("\\.");

                    for (int i=0; i<version2Array.length; i++){
                        String digit2 = version2Array[i];
                        if (i < version1Array.length){
                            String digit1 = version1Array[i];

                            if (Integer.parseInt(digit1) > Integer.parseInt(digit2)) {
                                return false;
                            }else if (Integer.parseInt(digit1) == Integer.parseInt(digit2)) {
                               continue;
                            }else {
                                return true;
                            }

                        }else {
                            return true;
                        }
                    }

                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }


    /**
     * Keeping the updater in a field lets it outlive the appupdate call that started it.
     */
    private AppUpdater mAppUpdater;

}
