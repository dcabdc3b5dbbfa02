/*
 * Shows the live header of a recording (elapsed time, status text and GPS fix icons) above a
 * two-page pager of live stats fragments, with a ControlsFragment added as a child. A local
 * broadcast receiver is registered from onResume to onPause. It reads the mode string of each
 * service update and changes the text, the blink animation, the GPS icons and the public
 * isRecording flag to match. A start update runs onStartRecording, which checks battery saver on
 * Lollipop and later and then the GPS provider, offering system settings in dialogs. The selected
 * pager page is stored through SettingsUtils, so the view reopens on the last page.
 */
package com.elmetia.run2you.fragments;

import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_EVENT_NAME;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_FITNESS_ACTIVITY_DATA;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_GPS_FIXED;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE_NEW_DATA;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE_START_TRACK;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE_STOP_TRACK;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elmetia.run2you.R;
import com.elmetia.run2you.fitness.models.FitnessActivityParcelable;
import com.elmetia.run2you.fitness.ui.ControlsFragment;
import com.elmetia.run2you.utils.SettingsUtils;

public class MainFitnessFragment extends Fragment {
    /**
     * Returns a fragment with an empty arguments bundle; nothing here reads any arguments.
     */
    public static MainFitnessFragment newInstance() {
        MainFitnessFragment fragment = new MainFitnessFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /////////////////////////////////////////////////////
    //////////////////// FIELDS /////////////////////////
    private ViewPager viewPager;

    /**
     * Assigned in onCreateView and null before it, so anything calling the methods below must wait
     * until the view exists.
     */
    public TextView elapsedTextView, statusTextView;
    public ImageButton gpsOnImageButton, gpsOffImageButton;

    private Animation blinkAnim;
    /**
     * Records whether blinkAnim is running on elapsedTextView, so repeated pause or recording
     * updates do not restart or clear the animation again.
     */
    private boolean blinking = false;
    /**
     * Written only by the receiver: true after a new-data or start update, false after a stop or
     * any other mode, and false if a broadcast throws partway.
     */
    public boolean isRecording;

    /**
     * Matched in onActivityResult to resume the start checks once the user comes back from the
     * battery saver screen.
     */
    private static final int REQUEST_CODE_ACTION_BATTERY_SAVING = 101;

    /////////////////////////////////////////////////////
    ////////////////// LIFECYCLE  ///////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainFitnessView = inflater.inflate(R.layout.fragment_main_fitness, container, false);

        // The holder view belongs to this layout, so the controls are this fragment's child and go
        // with it. commit() only schedules the transaction, so the view returned below is in place
        // when the transaction runs.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_fitness_activity_controls_holder, new ControlsFragment());
        transaction.commit();

        elapsedTextView = mainFitnessView.findViewById(R.id.fragment_fitness_activity_time_text);
        statusTextView = mainFitnessView.findViewById(R.id.fragment_fitness_activity_status_text);

        gpsOnImageButton = mainFitnessView.findViewById(R.id.fragment_fitness_activity_gps_on);
        gpsOnImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGPSLocationEnable();
            }
        });
        gpsOffImageButton = mainFitnessView.findViewById(R.id.fragment_fitness_activity_gps_off);
        gpsOffImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGPSLocationEnable();
            }
        });

        // Must run after the four views above are assigned, because it dereferences each of them.
        resetValues();

        //load blinking animation for elapsed time while paused
        blinkAnim = new AlphaAnimation(0.0f, 1.0f);
        // Each fade in takes 300 ms and REVERSE plays it back out, so one visible blink is about
        // 600 ms; it repeats until clearAnimation.
        blinkAnim.setDuration(300);
        blinkAnim.setStartOffset(20);
        blinkAnim.setRepeatMode(Animation.REVERSE);
        blinkAnim.setRepeatCount(Animation.INFINITE);

        //set adapter to view pager
        viewPager = mainFitnessView.findViewById(R.id.viewPager);
        viewPager.setAdapter(new CustomAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page change is stored, so the setCurrentItem call below restores the page
                // the user last left.
                SettingsUtils.setViewPagerFragmentPosition(getActivity(), position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //change current pageholder position according to last one
        viewPager.setCurrentItem(SettingsUtils.getViewPagerFragmentPosition(getActivity()));
        // With only two pages, a limit of 2 keeps both fragments alive whichever page is shown.
        viewPager.setOffscreenPageLimit(2);

        //set live stats pager fragments indications layout
        TabLayout tabLayout = mainFitnessView.findViewById(R.id.fragment_main_fitness_tab_dots);
        // The adapter's page titles are empty strings, so the tabs carry no text and only mark the
        // current page.
        tabLayout.setupWithViewPager(viewPager, true);

        return mainFitnessView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates are only received while the fragment is resumed. Broadcasts sent in between are
        // missed, and the views show old values until the next new-data update.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gpsUpdateReceiver,
                new IntentFilter(SERVICE_UPDATE_EVENT_NAME));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gpsUpdateReceiver);
    }

    /////////////////////////////////////////////////////
    ////////////////// OTHER METHODS ////////////////////
    public void showGPSLocationEnable() {
        // Both GPS icons call this and open the system location settings screen.
        Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(gpsOptionsIntent);
    }

    /**
     * Puts the header back to its idle look: no blink, zero time, empty status and both GPS icons
     * hidden.
     */
    private void resetValues() {
        elapsedTextView.clearAnimation();
        blinking = false;
        elapsedTextView.setText("00:00:00");
        statusTextView.setText("");
        gpsOffImageButton.setVisibility(View.INVISIBLE);
        gpsOnImageButton.setVisibility(View.INVISIBLE);
    }

    public void startBlinkOnPause() {
        // The guard keeps a second pause update from restarting the animation, which would make
        // the blink jump back to its start.
        if(!blinking) {
            blinking = true;
            elapsedTextView.startAnimation(blinkAnim);
        }
    }

    public void stopBlink() {
        // Clears only when a blink was started, leaving elapsedTextView's animation untouched
        // otherwise.
        if(blinking) {
            blinking = false;
            elapsedTextView.clearAnimation();
        }
    }

    //scrolls view pager to the given page
    public void setFragmentOnArrowClicked(int destinationPageNumber) {
        // onPageSelected fires for the new page, so this choice is stored as well.
        viewPager.setCurrentItem(destinationPageNumber);
    }

    //called when fitness activity has started
    public void onStartRecording() {
        // PowerManager.isPowerSaveMode only exists from Lollipop (API 21), so older devices go
        // straight to the GPS check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            checkGPSEnabled();
        } else {
            PowerManager pwrm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            // Both buttons of this dialog lead to checkGPSEnabled: Settings through
            // onActivityResult after the user returns, Cancel through powerSavingAlertCanceled.
            if (pwrm.isPowerSaveMode()) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setMessage(R.string.battery_saving_warning_text);
                alertBuilder.setPositiveButton(R.string.settings_fragment_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
                        startActivityForResult(intent, REQUEST_CODE_ACTION_BATTERY_SAVING);
                    }
                });
                alertBuilder.setNegativeButton(R.string.prompt_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        powerSavingAlertCanceled();
                    }
                });
                AlertDialog alert = alertBuilder.create();
                alert.show();
            } else {
                checkGPSEnabled();
            }
        }

        // The long hint toast appears on each start for as long as SettingsUtils reports that the
        // hint has not been shown.
        if(!SettingsUtils.getLiveStatsHintShown(getActivity()) && getActivity() != null) {
            Toast.makeText(getActivity(), R.string.live_stats_hint, Toast.LENGTH_LONG).show();
        }

        // The start label fills the time field until the first new-data update writes the real
        // elapsed time.
        elapsedTextView.setText(R.string.start);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so the GPS check runs however the user left the battery
        // settings.
        if (requestCode == REQUEST_CODE_ACTION_BATTERY_SAVING) {
            checkGPSEnabled();
        }
    }

    public void powerSavingAlertCanceled() {
        checkGPSEnabled();
    }

    /**
     * Only the GPS provider is checked; when it is on, nothing is shown and the start continues
     * silently.
     */
    private void checkGPSEnabled() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.prompt_location_services_msg);
            builder.setPositiveButton(R.string.prompt_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            // Cancel only dismisses the dialog, and recording goes on without GPS.
            builder.setNegativeButton(R.string.prompt_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /////////////////////////////////////////////////////
    ///////////////////// BROADCAST /////////////////////
    private BroadcastReceiver gpsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Modes are compared with String.matches, so each constant is treated as a regex. A
            // missing mode extra or parcelable makes a NullPointerException, which is only logged;
            // isRecording then stays false.
            try {
                isRecording = false; //reset on every broadcast, set again below while recording
                if (intent.getStringExtra(SERVICE_UPDATE_MODE).matches(SERVICE_UPDATE_MODE_NEW_DATA)) {
                    isRecording = true; //track is recording but can be paused
                    FitnessActivityParcelable fitnessActivityDataParcelable = intent.getParcelableExtra(SERVICE_UPDATE_FITNESS_ACTIVITY_DATA);
                    Boolean isPaused = fitnessActivityDataParcelable.isPaused;
                    //set new elapsed time
                    elapsedTextView.setText(fitnessActivityDataParcelable.elapsedTime);

                    //set gps indicators according to fixed or non-fixed situation
                    if(intent.getBooleanExtra(SERVICE_UPDATE_GPS_FIXED, false)) {
                        // A missing GPS_FIXED extra falls back to false, so the off icon shows.
                        gpsOnImageButton.setVisibility(View.VISIBLE);
                        gpsOffImageButton.setVisibility(View.INVISIBLE);
                    } else {
                        gpsOnImageButton.setVisibility(View.INVISIBLE);
                        gpsOffImageButton.setVisibility(View.VISIBLE);
                    }

                    // A manual pause wins over an auto-pause. For example, isPaused false and
                    // isAutoPaused true makes the time blink under the auto-paused text; both
                    // false stops the blink and shows recording.
                    boolean isAutoPaused = fitnessActivityDataParcelable.isAutoPaused;
                    //set current state
                    if (isPaused) {
                        startBlinkOnPause();
                        statusTextView.setText(R.string.paused_toolbar);
                    } else if(isAutoPaused) {
                        startBlinkOnPause();
                        statusTextView.setText(R.string.autopaused_toolbar);
                    }else {
                        stopBlink();
                        statusTextView.setText(R.string.recording_toolbar);
                    }
                } else if (intent.getStringExtra(SERVICE_UPDATE_MODE).matches(SERVICE_UPDATE_MODE_STOP_TRACK)) {
                    // Clears time and status but leaves the GPS icons as the last update set them,
                    // unlike resetValues.
                    isRecording = false;
                    stopBlink();
                    elapsedTextView.setText("00:00:00");
                    statusTextView.setText("");
                } else if (intent.getStringExtra(SERVICE_UPDATE_MODE).matches(SERVICE_UPDATE_MODE_START_TRACK)) {
                    // The start checks run first and may leave dialogs open; isRecording becomes
                    // true at once either way.
                    onStartRecording();
                    isRecording = true;
                }
            } catch (NullPointerException ex) {
                Log.d("EXCEPTION", "null pointer exception");
            }
        }
    };

    /////////////////////////////////////////////////////
    /////////// LIVE STATS FRAGMENTS PAGER ADAPTER //////
    private class CustomAdapter extends FragmentPagerAdapter {
        /**
         * The array length is the page count (two here), so another page needs both an entry here
         * and a case in getItem.
         */
        private String[] pageTitles = {"", ""};

        CustomAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        //returns appropriate fragment when its position is given
        @Override
        public Fragment getItem(int position) {
            // Called only for positions whose fragment the child fragment manager does not already
            // hold; null is unreachable while getCount returns 2.
            switch (position) {
                case 0:
                    return new FitnessActivityFragment();
                case 1:
                    return new LiveStatsFragment();
            }
            return null;
        }

        //returns number of fragments in adapter
        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public Parcelable saveState() {
            // Nothing from the adapter goes into the pager's saved state.
            return null;
        }
    }
}
