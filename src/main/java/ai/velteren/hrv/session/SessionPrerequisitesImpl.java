/*
 * Checks before a measurement whether the device is in a power-saving mode or too low on battery,
 * returning a nonzero status from verify() in either case. Battery data comes from the last
 * ACTION_BATTERY_CHANGED intent, kept in a static field by one receiver shared by all instances;
 * each new instance re-registers that receiver and stores the sticky intent at once. Power saving
 * is read from PowerManager plus settings used only on two device manufacturers.
 */
package ai.velteren.hrv.session;

import ai.velteren.hrv.session.api.SessionPrerequisites;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.lang.reflect.Method;

class SessionPrerequisitesImpl implements SessionPrerequisites {

    /**
     * Static, so every instance shares one receiver and one stored intent.
     */
    private static final BatteryBroadcastReceiver batteryReceiver = new BatteryBroadcastReceiver();

    private static class BatteryBroadcastReceiver extends BroadcastReceiver {

        private static Intent lastBatteryIntent;

        @Override
        public void onReceive(Context context, Intent intent) {
            lastBatteryIntent = intent;
        }
    }

    private final int minimumBatteryLevel;
    private final ContentResolver contentResolver;
    private final PowerManager powerManager;

    SessionPrerequisitesImpl(Context context, int minimumBatteryLevel) {
        contentResolver = context.getContentResolver();
        powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // Unregistering first keeps a second construction with the same context from registering
        // the shared receiver twice; the exception for a receiver that was not registered is
        // ignored.
        try {
            context.unregisterReceiver(batteryReceiver);
        } catch (IllegalArgumentException ignored) { }
        // The sticky intent is kept at once, so a verify() before the receiver runs sees it.
        BatteryBroadcastReceiver.lastBatteryIntent = context.registerReceiver(batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A negative minimum means 20 percent; zero or more is kept as given.
        this.minimumBatteryLevel = minimumBatteryLevel < 0 ? 20 : minimumBatteryLevel;
    }

    /**
     * Level times 100 over scale, e.g. level 45 with scale 100 gives 45.0; with no intent it
     * reports 0.
     */
    private float getBatteryLevelPercent() {
        if (BatteryBroadcastReceiver.lastBatteryIntent != null) {
            return 100 * (float)BatteryBroadcastReceiver.lastBatteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) /
                    BatteryBroadcastReceiver.lastBatteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        } else {
            return 0;
        }
    }

    /**
     * A missing present extra counts as present; with no intent it reports absent, which makes
     * verify skip the battery check.
     */
    private boolean isBatteryPresent() {
        if (BatteryBroadcastReceiver.lastBatteryIntent != null) {
            return BatteryBroadcastReceiver.lastBatteryIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
        } else {
            return false;
        }
    }

    /**
     * Status 4 counts as saving; status 1 is confirmed through a system property read by
     * reflection, and any reflection failure means not saving. A missing setting throws to the
     * caller.
     */
    private boolean isSmartModeSaving() throws Settings.SettingNotFoundException {
        int smartModeStatus = Settings.System.getInt(contentResolver, "SmartModeStatus");
        if (smartModeStatus == 4) {
            return true;
        } else if (smartModeStatus == 1) {
            try {
                final String smartPowerSavingEnabledPropName = "sys.super_power_save";
                Class<?> systemPropertyClass = Class.forName("android.os.SystemProperties");
                Method systemPropertyGetMethod = systemPropertyClass.getMethod("get", String.class);
                Object result = systemPropertyGetMethod.invoke(null, smartPowerSavingEnabledPropName);
                return "true".equals(result);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Only two manufacturers, matched ignoring case, get extra checks; a missing setting counts as
     * off.
     */
    private boolean isVendorPowerSaveOn() {
        try {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer.equalsIgnoreCase("Xiaomi")) {
                return Settings.System.getInt(contentResolver, "POWER_SAVE_MODE_OPEN") > 0;
            } else if (manufacturer.equalsIgnoreCase("Huawei")) {
                return isSmartModeSaving();
            } else {
                return false;
            }
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    private boolean isPowerSaveActive() {
        return isVendorPowerSaveOn() || powerManager.isPowerSaveMode();
    }

    private boolean hasEnoughBattery() {
        return getBatteryLevelPercent() >= minimumBatteryLevel;
    }

    /**
     * Power saving is checked first, so a device both saving and low gets 4. E.g. with minimum 20,
     * a battery at 15% gives 14 and 20% passes.
     */
    @Override
    public int verify() {
        if (isPowerSaveActive()) {
            return 4;
        } else if (isBatteryPresent() && !hasEnoughBattery()) {
            return 14;
        }
        return 0;
    }
}
