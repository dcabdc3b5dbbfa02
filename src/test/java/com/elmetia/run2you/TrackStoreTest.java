/*
 * Checks DatabaseHelper's track order, its inclusive range query and the user weight and age it
 * reports before and after user rows are inserted.
 */
package com.elmetia.run2you;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.elmetia.run2you.fitness.models.DatabaseHelper;
import com.elmetia.run2you.fitness.models.FitnessActivityData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackStoreTest {
    private final DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());

    /**
     * createTrackDBRow leaves the new row's id in tripID, so it has to be read before the next row
     * is made.
     */
    private long track(long start) {
        db.createTrackDBRow(start);
        return db.tripID;
    }

    private static List<Long> ids(List<FitnessActivityData> tracks) {
        List<Long> ids = new ArrayList<>();
        for (FitnessActivityData track : tracks) {
            ids.add(track.trackId);
        }
        return ids;
    }

    @Test
    public void tracksComeNewestFirstAndARangeIncludesBothEndsOnly() {
        // a and d share start 2000 and the later-made d comes first; both range ends count, so
        // 1000 to 2000 keeps b while 1001 to 2999 drops b and c.
        long a = track(2000), b = track(1000), c = track(3000), d = track(2000);
        assertEquals(asList(c, d, a, b), ids(db.getAllTracks()));
        assertEquals(asList(d, a, b), ids(db.getListOfTracks(1000, 2000)));
        assertEquals(asList(d, a), ids(db.getListOfTracks(1001, 2999)));
    }

    @Test
    public void withoutAUserRowWeightIs80AndAge0ThenTheNewestRowCounts() {
        assertEquals(80, db.getUserWeight(), 0);
        assertEquals(0, db.getUsersAge());
        db.insertUserData(70, 30);
        db.insertUserData(65.5, 31);
        assertEquals(65.5, db.getUserWeight(), 0);
        assertEquals(31, db.getUsersAge());
    }
}
