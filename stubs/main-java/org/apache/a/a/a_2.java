package org.apache.a.a;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Stand-in for the obfuscated copy of Apache Commons IO the app was built with
 * (BackupUtil calls a_2.b(src, dest)): hands on to commons-io FileUtils.copyFile.
 */
public class a_2 {
	public static void b(File src, File dest) throws IOException {
		FileUtils.copyFile(src, dest);
	}
}
