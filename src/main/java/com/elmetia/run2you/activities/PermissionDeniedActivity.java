/*
 * Screen that MainActivity opens when location permission is refused; closeApp takes a View,
 * matching a click handler, and finishes this activity.
 */
package com.elmetia.run2you.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.elmetia.run2you.R;

/**
 * Activity to show, if user don't give location permission
 */

public class PermissionDeniedActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission_denied);

	}

	public void closeApp(View view){
		finish();
	}
}
