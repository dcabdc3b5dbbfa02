/*
 * Writes GPX or KML text to fixed files in a "FitzeeeRun" folder on external storage, and copies
 * the app database "db.db" to or from "activities.bk" in that folder. The two file writers call
 * createDefaultFolder first, but exportDB and importDB do not, so they need the folder to exist
 * already. Each write replaces the previous file, and I/O errors are printed rather than thrown.
 */
package com.elmetia.run2you.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FilesUtils {

	public static void createDefaultFolder() {
		File MyFolder = new File(Environment.getExternalStorageDirectory(),
				"FitzeeeRun");
		if (!MyFolder.exists()) {
			// The result of mkdirs is ignored; if it fails, the later file open throws and the
			// error is printed.
			MyFolder.mkdirs();
		}
	}

	public static void writeToGPXFile(String data) {
		FilesUtils.createDefaultFolder();
		File MyFolder = new File(Environment.getExternalStorageDirectory(),
				"FitzeeeRun");

		String path = MyFolder.getPath() + "/activity.gpx";

		try (FileOutputStream stream = new FileOutputStream(new File(path))) {
			// getBytes uses the platform default charset.
			byte[] bytes = data.getBytes();
			stream.write(bytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static void writeToKMLFile(String data) {
		FilesUtils.createDefaultFolder();
		File MyFolder = new File(Environment.getExternalStorageDirectory(),
				"FitzeeeRun");

		String path = MyFolder.getPath() + "/activity.kml";

		try (FileOutputStream stream = new FileOutputStream(new File(path))) {
			byte[] bytes = data.getBytes();
			stream.write(bytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean exportDB(Context context) {

		// Resolves the path only; if the database file is missing, opening the input throws and
		// false is returned.
		File currentDB = context.getDatabasePath("db.db");

		File sd = new File(Environment.getExternalStorageDirectory(),
				"FitzeeeRun");

		String backupDBPath = sd.getPath() + "/activities.bk";
		File backupDB = new File(backupDBPath);

		// FileOutputStream truncates the target, so an earlier backup is replaced by the full
		// copy.
		try (FileChannel src = new FileInputStream(currentDB).getChannel();
			 FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
			dst.transferFrom(src, 0, src.size());
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 *
	 * @param context to get current db
	 * @return false on any IOException, such as a missing backup file
	 */
	public static boolean importDB(Context context) {

		File currentDB = context.getDatabasePath("db.db");

		File sd = new File(Environment.getExternalStorageDirectory(), "FitzeeeRun");
		String importDBPath = sd.getPath() + "/activities.bk";
		File importDB = new File(importDBPath);


		// Overwrites the live database file with the backup's bytes.
		try (FileChannel src = new FileInputStream(importDB).getChannel();
			 FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
			dst.transferFrom(src, 0, src.size());
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

}
