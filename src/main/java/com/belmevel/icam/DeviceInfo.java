/*
 * Process-wide holder for GPU details that GlRenderer fills once on the GL thread.
 */
package com.belmevel.icam;

public class DeviceInfo {
    /**
     * Written after the other fields, so a thread that reads true through this volatile also sees
     * their values.
     */
    volatile boolean initialized;
    String vendor;
    String renderer;
    int maxTextureSize;
    int maxTextureUnits;

    private static DeviceInfo instance = null;
    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }
    protected DeviceInfo() {
    }
}
