/*
 * Stand-in for the Nokia UI API's DeviceControl, a phone maker's device API that no registry
 * serves. This host has no vibra and no backlight: the last request is kept, nothing more.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    private static int lights;
    private static long vibra;

    public static void setLights(int num, int level) {
        lights = level;
    }

    public static void startVibra(int freq, long duration) {
        vibra = duration;
    }

    public static void stopVibra() {
        vibra = 0;
    }
}
