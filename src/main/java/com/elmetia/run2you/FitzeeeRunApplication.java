/*
 * Holds app-wide state: a GlobalPreferences object filled from stored settings, and a recording
 * flag that starts false. Code that changes the night mode or units setting calls
 * updateGlobalPreferences afterwards, as AddWeightActivity does.
 */
package com.elmetia.run2you;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.elmetia.run2you.fitness.models.GlobalPreferences;
import com.elmetia.run2you.utils.SettingsUtils;

public class FitzeeeRunApplication extends MultiDexApplication {

    public GlobalPreferences globalPreferences;
    public boolean isRecording;

    @Override
    public void onCreate() {
        super.onCreate();
        this.globalPreferences = new GlobalPreferences();
        this.updateGlobalPreferences();
        this.isRecording = false;
    }

    /**
     * Needs globalPreferences already created, which is why onCreate builds it before the first
     * call.
     */
    public void updateGlobalPreferences(){
        this.globalPreferences.nightMode = SettingsUtils.getNightModePrefs(this);
        this.globalPreferences.unitsMetrics = SettingsUtils.getUnitsSetting(this).matches(SettingsUtils.SETTINGS_METERS);
        AppCompatDelegate.setDefaultNightMode(globalPreferences.nightMode);
    }

}
