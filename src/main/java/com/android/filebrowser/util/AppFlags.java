/*
 * Holds one global debug switch, off by default, as a mutable static field.
 */
package com.android.filebrowser.util;

public class AppFlags {
	
	public static boolean debugMode = false;

}
