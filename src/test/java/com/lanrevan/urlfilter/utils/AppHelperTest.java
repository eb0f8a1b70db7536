package com.lanrevan.urlfilter.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanrevan.urlfilter.TestApp;
import com.lanrevan.urlfilter.libs.LocalStorage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private AppHelper readConfig(String json) throws Exception {
        Files.write(new File(context.getFilesDir(), "app_cfg.data").toPath(), json.getBytes(StandardCharsets.UTF_8));
        LocalStorage.Instance().init(context);
        AppHelper.Instance().init(context);
        AppHelper.Instance().initAppCfg();
        return AppHelper.Instance();
    }

    @Test
    public void storedAppInfoOverridesHomeUrlsAndPath() throws Exception {
        TestApp.reset(new String[]{"http://h2", "http://h3"}, new String[0]);
        readConfig("{\"HOME_URL\":[\"http://h1\"],\"APP_URL\":[\" http://a1 \"],\"HOME_URL_PATH\":\"/p\",\"AppID\":\"7\"}");
        assertEquals(Arrays.asList("http://h2", "http://h3"), Consts.homeUrlArray);
        assertEquals(Collections.singletonList("http://a1"), Consts.reqUrlArray);
        assertEquals("/index.html", Consts.HomeUrlPath);
        assertEquals("7", Consts.AppID);
        assertEquals("http://h2/index.html", CommonUtils.getHomeUrl());
        assertEquals("http://a1/login/getappupdate", CommonUtils.getUrlForUpdate());
    }

    @Test
    public void absentKeysLeaveValuesEmpty() throws Exception {
        TestApp.reset();
        readConfig("{\"HOME_URL\":[\"http://h1\"],\"APP_URL\":[\"http://a1\"]}");
        for (String value : new String[]{Consts.AppID, Consts.AppName, Consts.PlatformID, Consts.SubPlatformID,
                Consts.HomeUrlPath, Consts.BuglyAppID, Consts.AppVersion, Consts.webNativeResDir}) {
            assertEquals("", value);
        }
        assertEquals(Collections.singletonList("http://h1"), Consts.homeUrlArray);
    }

    @Test
    public void homeAndRequestUrlsWrapAround() throws Exception {
        TestApp.reset();
        AppHelper helper = readConfig("{\"HOME_URL\":[\"http://h1\",\"http://h2\"],\"APP_URL\":[\"http://a1\",\"http://a2\",\"http://a3\"]}");
        assertEquals("http://h1", helper.getCurHomeUrl());
        assertEquals("http://h2", helper.getNextHomeUrl());
        assertEquals("http://h1", helper.getNextHomeUrl());
        assertEquals("http://a2", helper.getNextReqUrl());
        assertEquals("http://a3", helper.getNextReqUrl());
        assertEquals("http://a1", helper.getNextReqUrl());
        helper.clear();
        assertEquals("", helper.getNextHomeUrl());
        assertEquals("", helper.getCurReqUrl());
    }
}
