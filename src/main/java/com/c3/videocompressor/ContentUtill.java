/*
 * Static helpers that read MediaStore cursor columns: an int by column name, the video _ID as a
 * decimal string, and an int column formatted through ViewVideo.getTimeForTrackFormat.
 */
package com.c3.videocompressor;

import android.database.Cursor;
import android.provider.MediaStore;

public class ContentUtill {

	public static int getInt(Cursor cursor, String columnName) {
		return cursor
				.getInt(cursor.getColumnIndexOrThrow(columnName));
	}
	
	/**
	 * Always reads the video _ID column, whatever the cursor holds; getColumnIndexOrThrow throws
	 * IllegalArgumentException if that column is absent.
	 */
	public static String getLong(Cursor cursor) {
		int columnIndex=cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
		
		return String.valueOf(cursor.getLong(columnIndex));
    }
	
	public static String getTime(Cursor cursor, String columnName) {
		return ViewVideo.getTimeForTrackFormat(getInt(cursor, columnName), true);
	}
}
