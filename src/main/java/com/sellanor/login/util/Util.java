package com.sellanor.login.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Util {

    // made on first use and kept, so the device id stays the same from one launch to the next
    public static String getUUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sellanor", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
