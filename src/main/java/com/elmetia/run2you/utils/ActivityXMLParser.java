package com.elmetia.run2you.utils;

import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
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

    private static final String TAG_TRACK_POINT = "trkpt";
    private static final String TAG_ELEVATION = "ele";
    private static final String TAG_TIME = "time";

    /**
     * Each trkpt becomes a GPS location with latitude, longitude and, when given, altitude and
     * time. A missing or unreadable file gives an empty list.
     */
    public List<Location> parseGPXFile() {
        File folder = new File(Environment.getExternalStorageDirectory(), "FitzeeeRun");
        File gpxFile = new File(folder.getPath() + "/activity.gpx");

        List<Location> locations = new ArrayList<>();
        InputStream stream = null;
        try {
            stream = new FileInputStream(gpxFile);
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);

            Location current = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (TAG_TRACK_POINT.equals(name)) {
                        current = newLocation(parser.getAttributeValue(null, "lat"),
                                parser.getAttributeValue(null, "lon"));
                    } else if (current != null && TAG_ELEVATION.equals(name)) {
                        try {
                            current.setAltitude(Double.parseDouble(parser.nextText().trim()));
                        } catch (NumberFormatException e) {
                            // no usable elevation, the point keeps none
                        }
                    } else if (current != null && TAG_TIME.equals(name)) {
                        long time = parseTime(parser.nextText().trim());
                        if (time >= 0) {
                            current.setTime(time);
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG && TAG_TRACK_POINT.equals(parser.getName())) {
                    if (current != null) {
                        locations.add(current);
                    }
                    current = null;
                }
                eventType = parser.next();
            }
        } catch (IOException e) {
            e.printStackTrace();
            locations.clear();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            locations.clear();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return locations;
    }

    /**
     * null when either coordinate is missing or not a number, so that point is skipped.
     */
    private Location newLocation(String lat, String lon) {
        if (lat == null || lon == null) {
            return null;
        }
        try {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(lat.trim()));
            location.setLongitude(Double.parseDouble(lon.trim()));
            return location;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * ISO-8601 UTC time such as 2020-05-01T10:00:00Z, with or without milliseconds, in epoch ms;
     * -1 if it cannot be read.
     */
    private long parseTime(String text) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcText = text.endsWith("Z") ? text.substring(0, text.length() - 1) : text;
        int dot = utcText.indexOf('.');
        try {
            if (dot < 0) {
                return df.parse(utcText).getTime();
            }
            // Fractions are read as milliseconds, e.g. ".5" is 500 ms and ".123456" is 123 ms.
            String fraction = (utcText.substring(dot + 1) + "000").substring(0, 3);
            return df.parse(utcText.substring(0, dot)).getTime() + Integer.parseInt(fraction);
        } catch (ParseException e) {
            return -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
