/*
 * Runs MainActivity under Robolectric and checks what users see after four kinds of action:
 * refusing location, tapping bottom-navigation items, tapping rate us, and switching night mode.
 * It also checks that zab shows one visible FrameLayout. Each test gets its own AppDriver, because
 * JUnit builds a new instance per test. Robolectric shadows of the application then report which
 * activity was started next and whether the current one is finishing.
 */
package com.elmetia.run2you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDelegate;

import com.elmetia.run2you.activities.MainActivity;
import com.elmetia.run2you.activities.PermissionDeniedActivity;
import com.elmetia.run2you.fitness.ui.ControlsFragment;
import com.elmetia.run2you.fragments.HistoryFragment;
import com.elmetia.run2you.fragments.MainFitnessFragment;
import com.elmetia.run2you.fragments.SettingsFragment;
import com.elmetia.run2you.fragments.StatisticsFragment;
import com.elmetia.run2you.utils.SettingsUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private final AppDriver driver = new AppDriver();

    @Test
    public void deniedLocationOpensPermissionDeniedScreenWhoseButtonClosesIt() {
        // Denying the permission before launch leaves the activity without it at startup, and the
        // next two lines read back the request it made.
        shadowOf(driver.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = driver.launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // Robolectric shows no system dialog, so the result is delivered by hand with a denial,
        // echoing the activity's own request code and permission list.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(PermissionDeniedActivity.class.getName(), next.getComponent().getClassName());

        PermissionDeniedActivity denied = Robolectric.buildActivity(PermissionDeniedActivity.class, next).setup().get();
        // The content root's first child is the inflated layout, and its child at index 1 is cast
        // to the button, so reordering that layout breaks this step.
        ViewGroup layout = (ViewGroup) ((ViewGroup) denied.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) layout.getChildAt(1)).performClick();
        assertTrue(denied.isFinishing());
    }

    @Test
    public void bottomNavigationSwitchesScreenAndTitle() {
        driver.launch();
        // The three arrays run in step: entry i pairs a menu item with the fragment class and
        // toolbar title it must produce. Home comes last, so the checks after the loop run on the
        // home screen.
        int[] items = {R.id.nav_my_trips, R.id.statistics_activity, R.id.nav_settings, R.id.nav_home};
        Class<?>[] screens = {HistoryFragment.class, StatisticsFragment.class, SettingsFragment.class, MainFitnessFragment.class};
        int[] titles = {R.string.history_fragment_label, R.string.Statistics, R.string.settings_fragment_label,
                R.string.fitness_fragment_title};
        for (int i = 0; i < items.length; i++) {
            driver.navigate(items[i]);
            assertEquals(screens[i], driver.visibleFragment().getClass());
            assertTrue(driver.visibleFragment().isVisible());
            assertEquals(driver.app.getString(titles[i]), driver.activity.toolbar.getTitle().toString());
        }
        // The controls belong to the home screen, so none is left over from the first one.
        assertEquals(Collections.singletonList(driver.visibleFragment()), driver.activity.getSupportFragmentManager().getFragments());
        assertTrue(driver.find(ControlsFragment.class).isVisible());
    }

    @Test
    public void rateUsOpensTheStorePageOverTheSameScreen() {
        driver.launch();
        driver.navigate(R.id.nav_my_trips);
        driver.navigate(R.id.rate_us);

        // The store link is started as an ACTION_VIEW intent on a market URI naming this package.
        Intent market = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.elmetia.run2you", market.getDataString());
        // Starting the store must not move the app: the fragment, toolbar title and selected
        // bottom item all stay on trips.
        assertEquals(HistoryFragment.class, driver.visibleFragment().getClass());
        assertEquals(driver.app.getString(R.string.history_fragment_label), driver.activity.toolbar.getTitle().toString());
        assertEquals(R.id.nav_my_trips, ((BottomNavigationView) driver.activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    @Test
    public void nightModeIsSavedAppliedAndRestartsTheActivity() {
        MainActivity activity = driver.launch();
        // Kept so the restart can be compared with filterEquals, which matches action, data, type,
        // class and categories but ignores extras.
        Intent launchIntent = activity.getIntent();
        activity.setNightMode(true);
        AppDriver.idle();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, SettingsUtils.getNightModePrefs(driver.app));
        // AppCompatDelegate's default night mode is process-wide, so it is checked separately from
        // the saved preference.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(driver.app).getNextStartedActivity();
        assertTrue(launchIntent.filterEquals(restart));
        // The restart intent is replayed into a new activity, as the system would, to read the
        // configuration and theme it gets.
        MainActivity night = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                night.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // A background luminance under 0.5 is how the test tells a dark theme from a light one.
        assertTrue(backgroundLuminance(night) < 0.5);

        night.setNightMode(false);
        AppDriver.idle();
        MainActivity day = Robolectric.buildActivity(MainActivity.class,
                shadowOf(driver.app).getNextStartedActivity()).setup().get();
        assertTrue(backgroundLuminance(day) > 0.5);
    }

    /**
     * Resolves android:colorBackground from the activity theme, following references so that data
     * holds the final ARGB color. It returns that color's luminance between 0 and 1: white gives
     * 1.0 and black 0.0.
     */
    private static float backgroundLuminance(MainActivity activity) {
        TypedValue background = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        return Color.luminance(background.data);
    }

    @Test
    public void zabShowsTheZapLayout() {
        // zab is built without an intent, and its content root must hold exactly one shown
        // FrameLayout.
        zab screen = Robolectric.buildActivity(zab.class).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertEquals(FrameLayout.class, content.getChildAt(0).getClass());
        assertTrue(content.getChildAt(0).isShown());
    }
}
