/*
 * Writes an eight-point GPX file through FilesUtils, reads it back with ActivityXMLParser, then
 * turns on FitnessActivityService.TEST_MODE and records twice through AppDriver to see which
 * replayed fixes the database keeps. Point i has latitude 46 + i*0.001, longitude 14.5, elevation
 * 300 + i and a time i seconds after the first, so a stored latitude alone names its point.
 */
package com.elmetia.run2you.fitness.models;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.location.Location;

import androidx.appcompat.app.AlertDialog;

import com.elmetia.run2you.AppDriver;
import com.elmetia.run2you.dialogs.NothingToSaveDialog;
import com.elmetia.run2you.utils.ActivityXMLParser;
import com.elmetia.run2you.utils.FilesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * With TEST_MODE on, the service replays FitzeeeRun/activity.gpx as its fixes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplayTest {

    /**
     * TEST_MODE is static, so it is reset after each test to keep later tests in the same process
     * from replaying.
     */
    @After
    public void testModeOff() {
        FitnessActivityService.TEST_MODE = false;
    }

    @Test
    public void testModeReplaysTheGpxPointsAsFixesEveryTwoSeconds() {
        StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg>");
        for (int i = 0; i < 8; i++) {
            gpx.append("<trkpt lat=\"").append(46 + i * 0.001).append("\" lon=\"14.5\"><ele>").append(300 + i)
                    .append("</ele><time>2020-05-01T10:00:0").append(i).append("Z</time></trkpt>");
        }
        FilesUtils.writeToGPXFile(gpx.append("</trkseg></trk></gpx>").toString());

        List<Location> points = new ActivityXMLParser().parseGPXFile();
        assertEquals(8, points.size());
        assertEquals(46.007, points.get(7).getLatitude(), 1e-9);
        assertEquals(14.5, points.get(7).getLongitude(), 1e-9);
        assertEquals(307, points.get(7).getAltitude(), 1e-9);
        // The eighth point's time element in epoch milliseconds.
        assertEquals(1588327207000L, points.get(7).getTime());

        FitnessActivityService.TEST_MODE = true;
        AppDriver driver = new AppDriver();
        driver.launch();
        driver.start();
        // Nine replays: the first six are ignored, then points 6 and 7, then the file again.
        assertReplayStored(driver);

        // Stop ends the replay, so the next recording's replay is the only one.
        driver.holdStop();
        ((AlertDialog) driver.find(NothingToSaveDialog.class).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        driver.start();
        assertReplayStored(driver);
    }

    private static void assertReplayStored(AppDriver driver) {
        // Sixteen seconds at one fix every two seconds, counting the first at the start, gives the
        // nine replays described above; only points 6, 7 and then point 0 (latitude 46.0) are
        // stored, in that order.
        AppDriver.wait(16);
        DatabaseHelper db = DatabaseHelper.getInstance(driver.app);
        List<Double> stored = new ArrayList<>();
        for (Location location : db.getTrackLocations(db.tripID)) {
            stored.add(location.getLatitude());
        }
        assertEquals(3, stored.size());
        assertEquals(46.006, stored.get(0), 1e-9);
        assertEquals(46.007, stored.get(1), 1e-9);
        assertEquals(46.0, stored.get(2), 1e-9);
    }
}
