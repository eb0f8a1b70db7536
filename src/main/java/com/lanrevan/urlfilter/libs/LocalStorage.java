package com.lanrevan.urlfilter.libs;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrevan.urlfilter.utils.Consts;

/**
 * Key-value store kept in the SharedPreferences named Consts.kSharePreferences, so values last
 * from one start to the next.
 */
public class LocalStorage {
    private static LocalStorage instance = null;
    private SharedPreferences preferences = null;

    public static LocalStorage Instance() {
        if (instance == null) {
            instance = new LocalStorage();
        }
        return instance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences(Consts.kSharePreferences, Context.MODE_PRIVATE);
    }

    public String getItem(String key) {
        return preferences.getString(key, null);
    }

    public void setItem(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
