// Stands in for AIHelp's net.aihelp.utils.DeviceUuidFactory (id only).
package net.aihelp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUuidFactory {
    /** A random UUID made on first use and kept in the app's preferences, so it stays the same. */
    public static synchronized String id(Context context) {
        SharedPreferences sp = context.getSharedPreferences("aihelp_device", Context.MODE_PRIVATE);
        String id = sp.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("uuid", id).apply();
        }
        return id;
    }
}
