/*
 * Keeps one lazily created instance holding a boolean flag, false until set; the static setEnabled
 * and isEnabled read and write it through getInstance.
 */
package com.belmevel.icam;

public class FlagHolder {
    private static FlagHolder instance = null;

    boolean enabled;

    protected FlagHolder() {
    }

    public static FlagHolder getInstance() {
        if (instance == null) {
            instance = new FlagHolder();
        }

        return instance;
    }

    public static void setEnabled(boolean value) {
        getInstance().enabled = value;
    }

    public static boolean isEnabled() {
        return getInstance().enabled;
    }
}
