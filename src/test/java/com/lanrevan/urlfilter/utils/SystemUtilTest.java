package com.lanrevan.urlfilter.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanrevan.urlfilter.libs.LocalStorage;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void initStorage() {
        LocalStorage.Instance().init(context);
    }

    @Test
    public void withoutDeviceIdARandomUuidIsStoredAndKept() {
        String id = SystemUtil.getDeviceId(context);
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, LocalStorage.Instance().getItem("localDeviceId"));
        assertEquals(id, SystemUtil.getDeviceId(context));
        assertEquals(id, SystemUtil.getUUID());
    }

    @Test
    public void telephonyDeviceIdComesFirst() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                "android.permission.READ_PRIVILEGED_PHONE_STATE");
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", SystemUtil.getDeviceId(context));
    }
}
