package com.cyvatix.sdk.inner.ui.floatmenu;

import java.util.Locale;

/**
 * One item of the floating menu: what it opens and its icon (the mipmap qiqu_menu_&lt;type&gt;).
 */
public class MenuItem {

    public enum TYPE { USER, GAME, NEWS, GIFT, SERVICE, LOGOUT }

    private final TYPE type;

    public MenuItem(TYPE type) {
        this.type = type;
    }

    public TYPE getType() {
        return type;
    }

    public String getIcon() {
        // USER gives qiqu_menu_user; the ROOT locale keeps the lower-casing the same on every
        // device.
        return "qiqu_menu_" + type.name().toLowerCase(Locale.ROOT);
    }
}
