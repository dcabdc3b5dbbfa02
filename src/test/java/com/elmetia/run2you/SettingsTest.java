/*
 * Changes settings as a user would and checks each value twice: where it is saved, in
 * SettingsUtils or DatabaseHelper, and where it is shown again. The shown values include the live
 * distance label after switching to imperial. AddWeightActivity is driven through its number
 * pickers, which move only by key presses. Its pounds and kilograms buttons convert the shown
 * weight, while the weight is saved in kilograms.
 */
package com.elmetia.run2you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elmetia.run2you.activities.AddWeightActivity;
import com.elmetia.run2you.fitness.models.DatabaseHelper;
import com.elmetia.run2you.utils.SettingsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final AppDriver driver = new AppDriver();

    @Test
    public void imperialUnitsAreSavedShownAndUsedByLiveStats() {
        driver.launch();
        driver.navigate(R.id.nav_settings);
        driver.click(R.id.activity_settings_units_selection);
        // Item 1 of the units dialog is imperial, saved as SETTINGS_FEET.
        pickInDialog(1);

        assertEquals(SettingsUtils.SETTINGS_FEET, SettingsUtils.getUnitsSetting(driver.app));
        assertEquals(driver.app.getString(R.string.settings_fragment_imperial), driver.text(R.id.activity_settings_units_result));
        driver.navigate(R.id.nav_home);
        // The home screen's distance cell builds its label as the distance word followed by the
        // unit in parentheses, with no space between.
        TextView distanceLabel = driver.activity.findViewById(R.id.fragment_fitness_activity_data_set_3)
                .findViewById(R.id.include_fragment_grid_set_units);
        assertEquals(driver.app.getString(R.string.distance) + "(" + driver.app.getString(R.string.unit_mile) + ")",
                distanceLabel.getText().toString());
    }

    @Test
    public void femaleIsSavedAndShown() {
        driver.launch();
        driver.navigate(R.id.nav_settings);
        driver.click(R.id.activity_settings_gender_selection);
        // Item 1 of the gender dialog is female.
        pickInDialog(1);

        assertEquals(SettingsUtils.SETTINGS_FEMALE, SettingsUtils.getGenderSetting(driver.app));
        driver.navigate(R.id.nav_home);
        // Leaving and returning makes the row show the saved value instead of the one just picked.
        driver.navigate(R.id.nav_settings);
        assertEquals(driver.app.getString(R.string.settings_fragment_female), driver.text(R.id.activity_settings_gender_result));
    }

    @Test
    public void weightFromThePickersIsSavedAndShownOnReturn() {
        driver.launch();
        driver.navigate(R.id.nav_settings);
        driver.click(R.id.activity_settings_weight_selection);
        Intent intent = shadowOf(driver.app).getNextStartedActivity();
        // The main activity is paused and stopped, as when another activity covers it. It is
        // restarted and resumed later so that the settings row is shown again.
        driver.controller.pause().stop();

        AddWeightActivity screen = Robolectric.buildActivity(AddWeightActivity.class, intent).setup().get();
        scroll(screen, R.id.activity_add_weight_integer_number_picker, 72);
        // 72 whole and 5 tenths give 72.5 kg.
        scroll(screen, R.id.activity_add_weight_decimal_number_picker, 5);
        screen.findViewById(R.id.activity_add_weight_save_button).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(72.5, DatabaseHelper.getInstance(driver.app).getUserWeight(), 1e-9);
        driver.controller.restart().resume();
        AppDriver.idle();
        assertEquals("72.5", driver.text(R.id.activity_settings_weight_result));
    }

    @Test
    public void poundsToggleConvertsRoundsAndSwitchesAppUnits() {
        // Seeds the last weight before the screen opens, so the pickers start from 72.1.
        SettingsUtils.saveLastWeightSetting(driver.app, 72.1);
        AddWeightActivity screen = Robolectric.buildActivity(AddWeightActivity.class,
                new Intent(driver.app, AddWeightActivity.class)).setup().get();
        NumberPicker whole = screen.findViewById(R.id.activity_add_weight_integer_number_picker);
        NumberPicker tenths = screen.findViewById(R.id.activity_add_weight_decimal_number_picker);

        // 72.1 kg is 158.95 lb, which shows as 159.0
        screen.findViewById(R.id.activity_add_weight_imperial_button).performClick();
        // 72.1 × 2.2046 = 158.95, which rounds to one decimal as 159.0: 159 in the whole picker
        // and 0 in the tenths.
        assertEquals("159.0 lb", whole.getValue() + "." + tenths.getValue() + " "
                + ((TextView) screen.findViewById(R.id.activity_add_weight_units_textview)).getText());
        assertEquals(SettingsUtils.SETTINGS_FEET, SettingsUtils.getUnitsSetting(driver.app));
        // Switching to pounds also switches the app's units to imperial, both in preferences and
        // in the application's global flag.
        assertFalse(((FitzeeeRunApplication) driver.app).globalPreferences.unitsMetrics);

        // 160.0 lb is 72.575 kg, shown as 72.6 and saved in kilograms
        scroll(screen, R.id.activity_add_weight_integer_number_picker, 160);
        screen.findViewById(R.id.activity_add_weight_metric_button).performClick();
        // 160 / 2.2046 ≈ 72.575, which is rounded up to 72.6 for the pickers.
        assertEquals("72.6", whole.getValue() + "." + tenths.getValue());
        screen.findViewById(R.id.activity_add_weight_save_button).performClick();
        // The saved value is the unrounded 160 / 2.2046, not the 72.6 the pickers show.
        assertEquals(160 / 2.2046, DatabaseHelper.getInstance(driver.app).getUserWeight(), 1e-9);
    }

    @Test
    public void autoPauseSwitchIsSavedAndShownAgain() {
        driver.launch();
        driver.navigate(R.id.nav_settings);
        // A single click leaves the switch on.
        driver.click(R.id.fragment_settings_auto_pause_on_off_switch);
        assertTrue(SettingsUtils.getAutoPauseOn(driver.app));
        driver.navigate(R.id.nav_home);
        driver.navigate(R.id.nav_settings);
        assertTrue(((CompoundButton) driver.activity.findViewById(R.id.fragment_settings_auto_pause_on_off_switch)).isChecked());
    }

    /** Taps an item of the single-choice dialog the settings row opened. */
    private void pickInDialog(int position) {
        // The settings rows open their choice dialog under the tag select_data_set_dialog.
        AppDriver.pickItem((DialogFragment) driver.activity.getSupportFragmentManager()
                .findFragmentByTag("select_data_set_dialog"), position);
    }

    /**
     * Moves a number picker one step per D-pad press, as a user's key or scroll does: the picker
     * animates the wheel, and the next frame's computeScroll lands on the new value and notifies
     * the activity's OnValueChangeListener.
     */
    private static void scroll(AddWeightActivity screen, int pickerId, int value) {
        NumberPicker picker = screen.findViewById(pickerId);
        // The loop stops at the target or after 300 presses, so a value the picker cannot reach
        // ends the loop instead of hanging it, and the caller's assertion fails.
        for (int i = 0; i < 300 && picker.getValue() != value; i++) {
            // DPAD_DOWN moves the picker to a larger value and DPAD_UP to a smaller one.
            int key = picker.getValue() < value ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP;
            picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            AppDriver.wait(1);
            picker.computeScroll();
        }
    }
}
