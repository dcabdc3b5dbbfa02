/*
 * Drives AutoPauseProvider, StepsProvider, SpeedProvider and CalorieProvider directly with
 * hand-made inputs, with no service or screen running. Each test feeds a short sequence and checks
 * the running value after each step, so the call order is part of what is tested.
 */
package com.elmetia.run2you.fitness.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    @Test
    public void autoPauseComesOnTheEighthQuietTickAndMovementResetsIt() {
        // Each isAutoPaused call counts as one tick: calls one to seven report false, the eighth
        // true. Speed 1.5 leaves the pause on while new steps clear it; speed 1.6 restarts the
        // count, since the eighth call after the steps is then still false.
        AutoPauseProvider provider = new AutoPauseProvider();
        for (int tick = 0; tick < 7; tick++) {
            assertFalse(provider.isAutoPaused());
        }
        assertTrue(provider.isAutoPaused());
        provider.newSpeedReceived(1.5f);
        assertTrue(provider.isAutoPaused());
        provider.newStepsReceived();
        assertFalse(provider.isAutoPaused());
        for (int tick = 0; tick < 7; tick++) {
            assertFalse(provider.isAutoPaused());
        }
        provider.newSpeedReceived(1.6f);
        assertFalse(provider.isAutoPaused());
    }

    @Test
    public void stepsTakenWhilePausedAreNotCounted() {
        StepsProvider steps = new StepsProvider();
        // The first reading is only a baseline: 5000 to 5100 gives 100, the 50 steps up to 5150
        // while paused are dropped, and 5150 to 5170 adds 20, making 120.
        steps.newStepsDataReceived(5000);
        steps.newStepsDataReceived(5100);
        steps.pauseStepsProvider();
        steps.newStepsDataReceived(5150);
        assertEquals(100, steps.getStepCount());
        steps.unPauseStepsProvider();
        steps.newStepsDataReceived(5170);
        assertEquals(120, steps.getStepCount());

        StepsProvider pausedFirst = new StepsProvider();
        // Paused from the start, 3000 and 3040 count nothing; only 3040 to 3050 after unpausing
        // counts.
        pausedFirst.pauseStepsProvider();
        pausedFirst.newStepsDataReceived(3000);
        pausedFirst.newStepsDataReceived(3040);
        pausedFirst.unPauseStepsProvider();
        pausedFirst.newStepsDataReceived(3050);
        assertEquals(10, pausedFirst.getStepCount());
    }

    @Test
    public void speedRisesAtMostTwoKmhPerFixAndIsSmoothed() {
        SpeedProvider speed = new SpeedProvider();
        speed.calculateCurrentSpeed(fix(0, 0));
        assertEquals(0f, speed.getCurrentSpeed(), 0f);
        // 100 m in 10 s is 36 km/h, capped at 0 + 2, blended 60/40 with the previous 0
        speed.calculateCurrentSpeed(fix(10, 100));
        assertEquals(0.8f, speed.getCurrentSpeed(), 1e-3f);
        speed.calculateCurrentSpeed(fix(20, 200));
        // The cap is now the previous 0.8 + 2 = 2.8, blended to 0.48 + 1.12 = 1.6, which stays the
        // maximum.
        assertEquals(0.8f * 0.6f + 2.8f * 0.4f, speed.getCurrentSpeed(), 1e-3f);
        // standing still: drops are not capped, only smoothed
        speed.calculateCurrentSpeed(fix(30, 200));
        assertEquals(1.6f * 0.6f, speed.getCurrentSpeed(), 1e-3f);
        // a second fix within the same second at the same place is standing still too
        speed.calculateCurrentSpeed(fix(30, 200));
        assertEquals(1.6f * 0.6f * 0.6f, speed.getCurrentSpeed(), 1e-3f);
        assertEquals(1.6f, speed.getMaxSpeed(), 1e-3f);
    }

    @Test
    public void firstFixAfterResumeAddsNoCalories() {
        CalorieProvider calories = new CalorieProvider(80);
        calories.calculateCalories(fix(0, 0));
        assertEquals(0, calories.getTotalCalories(), 0);
        calories.calculateCalories(fix(10, 20));
        double walked = calories.getTotalCalories();
        assertTrue(walked > 0);

        calories.setPaused(true);
        assertEquals(0, calories.getPowerWatts(), 0);
        calories.unPauseCalorieProvider();
        calories.setPaused(false);
        // The 590 s, 1980 m jump across the pause adds nothing; the next 10 s, 20 m step repeats
        // the first walked step and doubles the total.
        calories.calculateCalories(fix(600, 2000));
        assertEquals(walked, calories.getTotalCalories(), 0);
        calories.calculateCalories(fix(610, 2020));
        assertEquals(2 * walked, calories.getTotalCalories(), 1e-9);
    }

    /** A fix north of (45, 15) at the given second, metres away, moving at 2 m/s. */
    private static Location fix(int second, double metres) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Dividing by 111,132 m per degree of latitude turns metres into a northward offset.
        location.setLatitude(45 + metres / 111_132.0);
        location.setLongitude(15);
        location.setTime(1_600_000_000_000L + second * 1000L);
        location.setSpeed(2);
        return location;
    }
}
