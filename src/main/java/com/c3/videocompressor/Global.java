/*
 * Application subclass holding process-wide static state that screens share: the ad click counter,
 * compressed video paths, and the current video's name, path and index.
 */
package com.c3.videocompressor;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class Global extends Application{

	public static int totalClick = 0;
	
	public static int stopsongstop   = 0;
	public static int stopsongstopfinal   = 0;
	
	public static int difference;
	
	public static List<String> compressedVideoPaths=new ArrayList<String>();
	
	public static String video_name="";
	
	public static String video_filepath = "";
	
	public static String output_filepreview_name = "";
	
	public static int videofileint = 0;
	
}
