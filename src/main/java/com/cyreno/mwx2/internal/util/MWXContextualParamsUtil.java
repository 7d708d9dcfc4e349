/*
 * Gathers device and session signals for ad requests. Per-ad-type click and impression counters
 * live in static arrays that are shared by the whole process and only grow; their methods are
 * synchronized on the class, so increments from several threads are not lost and reads see the
 * latest value. The remaining methods hold no state and ask Android system services or settings
 * afresh on each call, so each result is a snapshot.
 */
package com.cyreno.mwx2.internal.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Process;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;

public class MWXContextualParamsUtil {

    /**
     * The counter arrays are sized from values() when the class loads, so adding a constant grows
     * them too.
     */
    public enum AdType { BANNER, INTERSTITIAL, REWARDED_VIDEO }

    // Per ad type, indexed by its ordinal: clicks, time of the last click (ms) and impressions.
    private static final int[] clickCounts = new int[AdType.values().length];
    /**
     * Stays 0 for an ad type until its first click.
     */
    private static final long[] lastClicks = new long[AdType.values().length];
    private static final int[] impDepths = new int[AdType.values().length];

    /**
     * The count and the time are updated together under the lock. For example, two rewarded-video
     * clicks give getClickCount 2 and set getLastClicked to the epoch milliseconds of the second
     * click.
     */
    public static synchronized void trackClick(AdType adType) {
        clickCounts[adType.ordinal()]++;
        lastClicks[adType.ordinal()] = System.currentTimeMillis();
    }

    public static synchronized void trackImpression(AdType adType) {
        impDepths[adType.ordinal()]++;
    }

    public static synchronized int getClickCount(AdType adType) {
        return clickCounts[adType.ordinal()];
    }

    public static synchronized long getLastClicked(AdType adType) {
        return lastClicks[adType.ordinal()];
    }

    public static synchronized int getImpDepth(AdType adType) {
        return impDepths[adType.ordinal()];
    }

    /**
     * Total bytes of the data partition: block count times block size, both long, so large volumes
     * don't overflow int.
     */
    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /**
     * Counts only blocks available to apps, so it can be less than the free space the filesystem
     * reports.
     */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static boolean isHeadsetPluggedIn(Context context) {
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        // True for a wired headset or for Bluetooth A2DP audio output.
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
    }

    /**
     * Charge as a percentage from BATTERY_PROPERTY_CAPACITY.
     */
    public static int getBatteryPercentage(Context context) {
        return context.getSystemService(BatteryManager.class).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static boolean isDeviceCharging(Context context) {
        return context.getSystemService(BatteryManager.class).isCharging();
    }

    public static boolean isDeviceInPowerSaveMode(Context context) {
        return context.getSystemService(PowerManager.class).isPowerSaveMode();
    }

    public static boolean isDeviceNightModeEnabled(Context context) {
        // uiMode also carries the UI type, so only its night bits are kept;
        // UI_MODE_NIGHT_UNDEFINED counts as not night.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    // Seconds since the app's process started.
    public static long getSessionDuration() {
        // For example, 90,500 ms of elapsed realtime since the process start gives 90, because
        // integer division drops the remainder; elapsedRealtime keeps counting through deep sleep.
        return (SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()) / 1000;
    }

    public static boolean isUnity() {
        try {
            // Presence of the UnityPlayer class decides the answer; Class.forName also initializes
            // that class when it is found.
            Class.forName("com.unity3d.player.UnityPlayer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isInAirplaneMode(Context context) {
        // A missing setting reads as 0, meaning not in airplane mode.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isInDoNotDisturbMode(Context context) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // Any filter other than INTERRUPTION_FILTER_ALL counts as on, including priority-only,
        // alarms-only and INTERRUPTION_FILTER_UNKNOWN.
        return notificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL;
    }

    public static boolean getRingMuteStatus(Context context) {
        // Both vibrate and silent count as muted.
        return context.getSystemService(AudioManager.class).getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }
}
