/*
 * Holds static string constants that other code reads directly by class name.
 */
package com.elberel.saylan.wxapi;

public class Constants {
	public static final String APP_ID = "";
	public static final String API_KEY = "";
	public static final String MCH_ID = "";
}
