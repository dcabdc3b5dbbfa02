/*
 * Shows start, stop, pause and resume controls for a tracked activity and forwards each action to
 * the host MainActivity. While resumed, it listens for local broadcasts from
 * FitnessActivityService, updates the shared isRecording and isPaused flags from the mode extra,
 * and calls updateButtons to choose which buttons are visible. Stop needs a press-and-hold.
 * ACTION_DOWN starts a Handler loop that raises the progress bar by one every 10 ms while the
 * button is held and lowers it after release. Reaching 100 stops the activity, and falling back to
 * 0 only hides the bar.
 */
package com.elmetia.run2you.fitness.ui;

import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_EVENT_NAME;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_FITNESS_ACTIVITY_DATA;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE_NEW_DATA;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE_PAUSE_TRACK;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE_RESUME_TRACK;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE_START_TRACK;
import static com.elmetia.run2you.fitness.models.FitnessActivityService.SERVICE_UPDATE_MODE_STOP_TRACK;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elmetia.run2you.R;
import com.elmetia.run2you.activities.MainActivity;
import com.elmetia.run2you.fitness.models.FitnessActivityParcelable;

public class ControlsFragment extends Fragment {
    private Button startButton;
    private Button stopButton;
    private Button pauseButton;
    private Button resumeButton;
    private TextView progressTextView;
    /**
     * Written by the stop button's touch listener and read by the loop on every tick to decide
     * whether to count up or down.
     */
    public boolean buttonTouchedDown = false;
    /**
     * Hold-to-stop progress. The loop ends only when the bar's value equals exactly 0 or 100.
     */
    public ProgressBar progressBar;
    /**
     * Replaced on each new hold. It is created on the thread that calls handleTouchEvent, which is
     * the UI thread for touch events.
     */
    public Handler updateDataHandler;


    /**
     * Registered only between onResume and onPause, so mode changes broadcast while the fragment
     * is paused are not reflected until a later broadcast arrives.
     */
    private BroadcastReceiver gpsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing extra makes getStringExtra return null and matches() throw, which the
                // catch below handles. The mode strings contain no regex metacharacters, so matches()
                // acts as equality.
                if (intent.getStringExtra(SERVICE_UPDATE_MODE).matches(SERVICE_UPDATE_MODE_NEW_DATA)) {
                    isRecording = true;
                    // Only new-data broadcasts carry the snapshot. The pause flag is taken from it
                    // so the buttons catch up even if a pause or resume broadcast was missed. A
                    // missing snapshot also lands in the NullPointerException catch.
                    FitnessActivityParcelable fitnessActivityData = intent.getParcelableExtra(SERVICE_UPDATE_FITNESS_ACTIVITY_DATA);
                    isPaused = fitnessActivityData.isPaused;

                } else if (intent.getStringExtra(SERVICE_UPDATE_MODE).matches(SERVICE_UPDATE_MODE_STOP_TRACK)) {
                    isRecording = false;
                } else if (intent.getStringExtra(SERVICE_UPDATE_MODE).matches(SERVICE_UPDATE_MODE_START_TRACK)) {
                    isRecording = true;
                } else if (intent.getStringExtra(SERVICE_UPDATE_MODE).matches(SERVICE_UPDATE_MODE_PAUSE_TRACK)) {
                    isPaused = true;
                } else if (intent.getStringExtra(SERVICE_UPDATE_MODE).matches(SERVICE_UPDATE_MODE_RESUME_TRACK)) {
                    isPaused = false;
                }
                // Runs for every mode, including unrecognized ones, which leave the flags
                // unchanged.
                updateButtons();
            } catch (NullPointerException e) {
                Log.d("EXCEPTION", "null pointer exception");
            }
        }
    };

    /**
     * Milliseconds per progress step. A full hold from 0 to 100 takes about 100 ticks, roughly one
     * second plus delivery delays.
     */
    private static final int PROGRESS_INTERVAL = 10;

    /**
     * Stops a second loop from starting on a new ACTION_DOWN. It is set inside the first tick and
     * cleared in progressCompleted.
     */
    public boolean handlerIsRunning = false;
    /**
     * Working copy of the bar value that the loop increments or decrements before writing it back.
     */
    int progress = 0;
    /**
     * These boxed flags start false and are auto-unboxed in updateButtons.
     */
    public Boolean isRecording = false;
    public Boolean isPaused = false;

    public ControlsFragment() {
    }

    public static ControlsFragment newInstance() {
        return new ControlsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_controls, container, false);
        progressTextView = rootView.findViewById(R.id.fragment_controls_hold_to_finish_text);
        progressBar = rootView.findViewById(R.id.activity_main_progress_stop);

        // The hold indicator stays hidden until the stop button is touched.
        progressBar.setVisibility(View.GONE);
        progressTextView.setVisibility(View.GONE);

        // Set start button
        startButton = rootView.findViewById(R.id.fragment_controls_start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlStart();
            }
        });


        stopButton = rootView.findViewById(R.id.fragment_controls_stop_button);
        stopButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every event except ACTION_UP and ACTION_CANCEL counts as still held.
                buttonTouchedDown = true;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // If a loop is already running, for example while the bar is still decaying
                    // after a release, it is reused: it sees buttonTouchedDown again and counts up
                    // from the current value.
                    if (!handlerIsRunning) handleTouchEvent();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    buttonTouchedDown = false;
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });

        pauseButton = rootView.findViewById(R.id.fragment_controls_pause_button);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlPause();
            }
        });

        resumeButton = rootView.findViewById(R.id.fragment_controls_resume_button);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlResume();
            }
        });
        // Both flags start false, so at first only the start button is visible.
        updateButtons();

        return rootView;
    }

    /**
     * Shows the indicator and posts the first tick immediately. Each tick reposts itself until
     * progressCompleted cancels the loop.
     */
    public void handleTouchEvent() {
        progressBar.setVisibility(View.VISIBLE);
        progressTextView.setVisibility(View.VISIBLE);
        updateDataHandler = new Handler();
        updateDataHandler.post(new Runnable() {
            @Override
            public void run() {
                handlerIsRunning = true;
                // Released: count down. For example, releasing at 40 takes 40 ticks, about 400 ms,
                // to reach 0, which then ends the loop without stopping.
                if (!buttonTouchedDown) {
                    // The count is re-synced from the bar before it is decremented.
                    progress = progressBar.getProgress();
                    if (progressBar.getProgress() == 0) {
                        progressCompleted(progressBar.getProgress());
                    } else {
                        progress--;
                        progressBar.setProgress(progress);
                        updateDataHandler.postDelayed(this, PROGRESS_INTERVAL);
                    }
                } else {
                    // Held: count up. The hundredth step to 100 triggers the stop on the following
                    // tick.
                    if (progressBar.getProgress() == 100) {
                        progressCompleted(progressBar.getProgress());
                    } else {
                        progress++;
                        progressBar.setProgress(progress);
                        updateDataHandler.postDelayed(this, PROGRESS_INTERVAL);
                    }
                }
            }
        });
    }

    /**
     * Only a value of 100 stops the activity and resets the bar to 0. Both outcomes hide the
     * indicator, drop the pending ticks and clear handlerIsRunning so the next touch can start a
     * fresh loop.
     */
    public void progressCompleted(int progress) {
        if (progress == 100) {
            controlStop();
            progressBar.setProgress(0);
            this.progress = 0;
        }
        progressBar.setVisibility(View.GONE);
        progressTextView.setVisibility(View.GONE);
        // Passing null removes every pending post on this handler, including the self-reposting
        // tick.
        updateDataHandler.removeCallbacksAndMessages(null);
        handlerIsRunning = false;
    }

    public void controlStart() {
        // The cast requires the fragment to be attached to a MainActivity host. The same holds for
        // stop, pause and resume.
        MainActivity activity = (MainActivity) getActivity();
        activity.onControlStart();
    }

    private void controlStop() {
        MainActivity activity = (MainActivity) getActivity();
        activity.onControlStop();
    }

    public void controlPause() {
        MainActivity activity = (MainActivity) getActivity();
        activity.onControlPause();
    }

    public void controlResume() {
        MainActivity activity = (MainActivity) getActivity();
        activity.onControlResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause so that one registration exists per resumed
        // period.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gpsUpdateReceiver,
                new IntentFilter(SERVICE_UPDATE_EVENT_NAME)
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(gpsUpdateReceiver);

    }

    /**
     * When not recording, only start is visible. When recording, stop is visible along with either
     * pause or resume, depending on isPaused. It needs the views from onCreateView to be set
     * before it runs.
     */
    public void updateButtons() {
        if (isRecording) {
            stopButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            if (isPaused) {
                pauseButton.setVisibility(View.GONE);
                resumeButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.GONE);

            }
        } else {
            stopButton.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            resumeButton.setVisibility(View.GONE);
        }
    }
}
