/*
 * Thin wrappers over android.util.Log that write info and error lines. Most tag them with APP_TAG
 * and also prefix it to the message text.
 */
package com.rennonor.schooldiarytracker.utils;

public class Logger {
	public static final String APP_TAG = "Arjun:"; 
	public static void logger(String message){
		android.util.Log.i(APP_TAG, APP_TAG + " " + message);
	}
	public static void logger(String tag,String message){
		android.util.Log.i(tag, APP_TAG + " " + message);
	}
	/**
	 * Uses the caller's tag and a fixed "loggerCheck//:" prefix instead of APP_TAG.
	 */
	public static void loggerCheck(String tag,String message){
		android.util.Log.i(tag, "loggerCheck//: " + message);
	}
	public static void errorLog(String message){
		android.util.Log.e(APP_TAG, APP_TAG + " " + message);
		
	}	
}
