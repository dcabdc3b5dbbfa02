/*
 * Lets the user pick a body weight on two number pickers, one for whole units and one for tenths,
 * in kilograms or pounds, and stores it. The weight field is kept in kilograms.
 * setNumberPickersAndUnits converts it for display, and calculateWeight converts the picker values
 * back on each change. Switching units saves the setting and refreshes the application's global
 * preferences. Saving inserts a user row with the stored age, records the weight as the last one
 * and returns RESULT_OK.
 */
package com.elmetia.run2you.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.elmetia.run2you.FitzeeeRunApplication;
import com.elmetia.run2you.R;
import com.elmetia.run2you.fitness.models.DatabaseHelper;
import com.elmetia.run2you.utils.SettingsUtils;
import com.elmetia.run2you.utils.UnitConversions;

public class AddWeightActivity extends AppCompatActivity {

    /**
     * True shows kilograms and false shows pounds; it starts from the saved units setting.
     */
    private boolean unitsMetrics;
    /**
     * Kilograms; starts as the last saved weight and is recomputed by calculateWeight on every
     * picker change.
     */
    private double weight;
    private NumberPicker integerNumberPicker;
    private NumberPicker decimalNumberPicker;
    private ToggleButton metricBtn;
    private ToggleButton imperialBtn;
    private TextView unitsTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_weight);
        unitsMetrics = SettingsUtils.getUnitsSetting(this).matches(SettingsUtils.SETTINGS_METERS);
        weight = SettingsUtils.getLastWeightSetting(AddWeightActivity.this);

        integerNumberPicker = findViewById(R.id.activity_add_weight_integer_number_picker);
        // Stops the picker's inner text field from taking focus, so values change only through the
        // picker itself and its listener fires.
        integerNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The same 30 to 300 range is used for both kilograms and pounds.
        integerNumberPicker.setMinValue(30);
        integerNumberPicker.setMaxValue(300);
        integerNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                calculateWeight();
            }
        });

        decimalNumberPicker = findViewById(R.id.activity_add_weight_decimal_number_picker);
        decimalNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        decimalNumberPicker.setMinValue(0);
        decimalNumberPicker.setMaxValue(9);
        decimalNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                calculateWeight();
            }
        });
        metricBtn = findViewById(R.id.activity_add_weight_metric_button);
        metricBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUnitsToMetric(true);
            }
        });

        imperialBtn = findViewById(R.id.activity_add_weight_imperial_button);
        imperialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUnitsToMetric(false);
            }
        });

        unitsTextView = findViewById(R.id.activity_add_weight_units_textview);

        Button saveBtn = findViewById(R.id.activity_add_weight_save_button);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveWeight();
            }
        });
        // Runs only after every view is found, since it sets the pickers, the toggles and the
        // units label.
        setNumberPickersAndUnits();
    }

    public void saveWeight(){
        DatabaseHelper instance = DatabaseHelper.getInstance(this);
        // Keeps the age already stored and records the newly picked weight.
        instance.insertUserData(weight,instance.getUsersAge());
        SettingsUtils.saveLastWeightSetting(this,weight);
        Intent returnIntent = getIntent();
        returnIntent.putExtra("key","smth");
        // RESULT_OK tells the calling screen that a weight was saved.
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * The kilogram weight stays unchanged; only the display is converted. The setting is then
     * saved and the global preferences refreshed so that other screens see the new units.
     */
    public void setUnitsToMetric(boolean setToMetric){
        unitsMetrics = setToMetric;
        setNumberPickersAndUnits();
        SettingsUtils.saveUnitsSetting(this,unitsMetrics ? SettingsUtils.SETTINGS_METERS : SettingsUtils.SETTINGS_FEET);
        ((FitzeeeRunApplication) getApplication()).updateGlobalPreferences();
    }
    private void setNumberPickersAndUnits(){
        double weightValue = this.weight;
        // The pickers show pounds in imperial mode, so the stored kilograms are converted first.
        if(!unitsMetrics){
            weightValue = UnitConversions.convertKGtoLBS(weightValue);
        }

        integerNumberPicker.setValue(getIntPartOfWeight(weightValue));
        decimalNumberPicker.setValue(getDecimalPartOfWeight(weightValue));

        if(unitsMetrics){
            metricBtn.setChecked(true);
            imperialBtn.setChecked(false);
            unitsTextView.setText(getString(R.string.kg));
        }else {
            metricBtn.setChecked(false);
            imperialBtn.setChecked(true);
            unitsTextView.setText(getString(R.string.lbl));
        }
    }

    public void calculateWeight(){
        // Whole part plus tenths: pickers at 72 and 3 give 72.3, which in imperial mode is taken
        // as pounds and converted back to kilograms.
        double weightValue = integerNumberPicker.getValue() + decimalNumberPicker.getValue()/10.0;
        if(unitsMetrics)
            weight = weightValue;
        else
            weight = UnitConversions.convertLBSToKG(weightValue);

    }

    public int getIntPartOfWeight(double weightValue){
        // Rounded to tenths first, as the decimal picker shows them: 158.95 gives 159.
        double afterFloatingPointRemoved = Math.floor(weightValue + 0.05);
        return (int)afterFloatingPointRemoved;
    }

    public int getDecimalPartOfWeight(double weightValue){
        // Keeps only the fraction and scales it to tenths. A fraction that rounds up to 10 wraps
        // to 0 through %10, which pairs with the rounded-up whole part: 158.97 gives 159 and 0, so
        // the pickers show 159.0.
        double onlyFloatingPoint = weightValue - Math.floor(weightValue);

        onlyFloatingPoint = onlyFloatingPoint * 10.0;

        return (int) Math.round(onlyFloatingPoint) % 10;
    }
}
