/*
 * Streams the saved GPX track through an XmlPullParser and turns it into a list of GPS Location
 * objects. Each trkpt start tag opens a new Location. Any ele and time tags that follow fill in
 * that same point, until the next trkpt replaces it.
 */
package com.elmetia.run2you.utils;

import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the track points of FitzeeeRun/activity.gpx, the file FilesUtils.writeToGPXFile writes,
 * for replaying them as GPS fixes.
 */
public class ActivityXMLParser {

    /**
     * Each trkpt becomes a GPS location with its latitude, longitude, elevation and time (UTC, as
     * 2020-05-01T10:00:00Z). A missing or unreadable file gives the points read so far.
     */
    public List<Location> parseGPXFile() {
        File folder = new File(Environment.getExternalStorageDirectory(), "FitzeeeRun");
        List<Location> locations = new ArrayList<>();
        // The trailing Z is quoted as a literal, so the formatter must be set to UTC; without it
        // the device's own zone would shift every timestamp.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try (InputStream stream = new FileInputStream(new File(folder.getPath() + "/activity.gpx"))) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            // The point that the following ele and time tags belong to; those tags are ignored
            // before the first trkpt because this is still null.
            Location current = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("trkpt")) {
                    current = new Location(LocationManager.GPS_PROVIDER);
                    // A missing lat or lon attribute makes parseDouble throw, which drops into the
                    // catch below and keeps only the earlier points.
                    current.setLatitude(Double.parseDouble(parser.getAttributeValue(null, "lat")));
                    current.setLongitude(Double.parseDouble(parser.getAttributeValue(null, "lon")));
                    // The point is added as soon as it exists, so a later failure on its ele or
                    // time still leaves it in the list with the fields set so far.
                    locations.add(current);
                } else if (parser.getName().equals("ele") && current != null) {
                    // nextText reads the element's text and leaves the parser on its end tag, so
                    // the loop's next() carries on after the element.
                    current.setAltitude(Double.parseDouble(parser.nextText().trim()));
                } else if (parser.getName().equals("time") && current != null) {
                    current.setTime(timeFormat.parse(parser.nextText().trim()).getTime());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locations;
    }
}
