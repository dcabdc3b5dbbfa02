/*
 * Shows the zap layout as a screen, with no behaviour beyond setting its content.
 */
package com.elmetia.run2you;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class zab extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zap);
    }
}
