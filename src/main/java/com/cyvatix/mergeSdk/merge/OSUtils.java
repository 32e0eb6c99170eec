/*
 * Names the device's system build. It checks, in table order, for a property that only that build
 * sets, then looks for "flyme" in the display id, and otherwise falls back to ANDROID. Properties
 * are read through reflection on the hidden SystemProperties class.
 */
package com.cyvatix.mergeSdk.merge;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the phone maker's system (ROM) from its system properties.
 */
public class OSUtils {
    /**
     * Order matters: the first key with a non-empty value wins.
     */
    private static final String[][] ROMS = {
        {"ro.miui.ui.version.name", "MIUI"},
        {"ro.build.version.emui", "EMUI"},
        {"ro.build.version.opporom", "OPPO"},
        {"ro.vivo.os.version", "VIVO"},
        {"ro.smartisan.version", "SMARTISAN"},
    };

    /** MIUI, EMUI, OPPO, VIVO, SMARTISAN, FLYME, or ANDROID for any other. */
    public static String getRomType() {
        for (String[] rom : ROMS) {
            if (!TextUtils.isEmpty(property(rom[0]))) {
                return rom[1];
            }
        }
        String display = property("ro.build.display.id");
        if (display != null && display.toLowerCase().contains("flyme")) {
            return "FLYME";
        }
        return "ANDROID";
    }

    private static String property(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            // Any reflection failure counts as no value, which isEmpty treats like an empty
            // property.
            return null;
        }
    }
}
