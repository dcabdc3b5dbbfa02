package com.elmetia.run2you.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.elmetia.run2you.R;
import com.elmetia.run2you.fragments.FragmentActivityResultsAndMap;

/**
 * Shows the results and map of one track. The track id comes as the long extra "tripID", which
 * FragmentActivityResultsAndMap reads from this activity's intent.
 */
public class ActivityResultsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holds FragmentActivityResultsAndMap in activity_results_fragment.
        setContentView(R.layout.activity_results);
    }

    /**
     * While the bottom sheet is hidden, back brings it back instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_results_fragment);
        if (fragment instanceof FragmentActivityResultsAndMap) {
            FragmentActivityResultsAndMap resultsFragment = (FragmentActivityResultsAndMap) fragment;
            if (resultsFragment.bottomSheetIsHidden()) {
                resultsFragment.setBottomSheetState();
                return;
            }
        }
        super.onBackPressed();
    }
}
