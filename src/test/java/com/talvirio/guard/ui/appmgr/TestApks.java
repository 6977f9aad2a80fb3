package com.talvirio.guard.ui.appmgr;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Random;

import org.apache.commons.io.FileUtils;

/** Small real APK files for the tests, packaged by aapt from a manifest, a label and an icon. */
final class TestApks {

	private TestApks() {
	}

	static File make(File out, String pkg, int versionCode, String versionName, String label)
			throws IOException, InterruptedException {
		return make(out, pkg, versionCode, versionName, label, 0);
	}

	/** As above, with an asset of padBytes random bytes (an APK of several MB). */
	static File make(File out, String pkg, int versionCode, String versionName, String label, int padBytes)
			throws IOException, InterruptedException {
		// One source folder per package and version code. A second make with the same pair
		// overwrites that folder's files.
		File src = new File("target/test-apks/" + pkg + "_" + versionCode);
		new File(src, "res/values").mkdirs();
		new File(src, "res/drawable").mkdirs();
		byte[] pad = new byte[padBytes];
		// Seeded with the size, so the same padBytes always gives the same bytes, and so the same
		// APK.
		new Random(padBytes).nextBytes(pad);
		FileUtils.writeByteArrayToFile(new File(src, "assets/pad.bin"), pad);
		write(new File(src, "AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"" + pkg + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\""
				+ versionName + "\"><application android:label=\"@string/app_name\" android:icon=\"@drawable/icon\"/></manifest>");
		write(new File(src, "res/values/strings.xml"), "<resources><string name=\"app_name\">" + label + "</string></resources>");
		write(new File(src, "res/drawable/icon.xml"), "<shape xmlns:android=\"http://schemas.android.com/apk/res/android\">"
				+ "<solid android:color=\"#FF3366CC\"/></shape>");
		out.getParentFile().mkdirs();
		// Deleted first, so a failed aapt run cannot leave an older file in place.
		out.delete();
		// Needs aapt on the PATH and the framework resources at this path. -I lets the android:
		// attributes in the manifest resolve.
		Process p = new ProcessBuilder("aapt", "package", "-f", "-M", new File(src, "AndroidManifest.xml").getPath(),
				"-S", new File(src, "res").getPath(), "-A", new File(src, "assets").getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk",
				"-F", out.getAbsolutePath()).inheritIO().start();
		if (p.waitFor() != 0)
			throw new IOException("aapt failed for " + pkg);
		return out;
	}

	private static void write(File f, String text) throws IOException {
		try (Writer w = new FileWriter(f)) {
			w.write(text);
		}
	}
}
