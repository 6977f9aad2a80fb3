package com.android.managementmaster;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.HttpStandIn;
import stubs.XmppStandIn;

/**
 * Starts the app here: the stand-ins of stubs/ on loopback, the phone's part (SD card, services), then the
 * manifest's MAIN/LAUNCHER activity under Robolectric; prints what the screen and the app's other windows (the
 * floating logo) show and writes target/start.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * Leaves a property that is already set untouched, which is what lets loopback's values act
	 * only as defaults.
	 */
	private static void setting(String key, String value) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, value);
		}
	}

	/** Points the app's outside hosts at the stand-ins on this machine (a -D setting given wins). */
	public static void loopback() {
		setting("guard.xmpp.host", "127.0.0.1");
		setting("transfer.broadcast", "127.0.0.1");
		setting("trashclean.filepath.url", "http://127.0.0.1:18080/master/filepathVersion.xml");
		setting("fox.url", "http://127.0.0.1:18080/fox/index.html");
	}

	@Test
	public void start() throws Exception {
		// Called before the servers and the activity exist, so the app reads the local hosts when
		// it starts.
		loopback();
		HttpStandIn http = new HttpStandIn();
		XmppStandIn xmpp = new XmppStandIn();
		try {
			Phone.card();
			Phone.transferService();
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// Asks the package manager which activity of this package answers MAIN/LAUNCHER; only
			// the first match is used, and an empty list throws at get(0).
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
			launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
			// setup() takes the activity through create, start, post-create, resume and visible,
			// so it is on screen when this returns.
			Activity activity = Robolectric.buildActivity(main, launch).setup().get();
			// Services the activity asked for during setup exist until now only as recorded
			// intents; this creates and starts them.
			Phone.startServices();
			ShadowLooper.idleMainLooper();
			// Advances the paused main looper's clock so that messages posted with delays of up to
			// three seconds run before the screen is read.
			org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			View root = activity.getWindow().getDecorView();
			System.out.println("Started " + main.getName() + ":");
			print(root, "  ");
			// The shadow lists every view added as a window, the decor view included, so skipping
			// root prints each other window once.
			for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(WindowManager.class))).getViews()) {
				if (window != root) {
					System.out.println("Window " + window.getClass().getName() + ":");
					print(window, "  ");
				}
			}
			// The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
			// produce real pixels; a zero width or height would make createBitmap throw.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			xmpp.stop();
			http.stop();
		}
	}

	/** The visible view tree, with ids and texts. */
	private static void print(View view, String indent) {
		// A view that is invisible or gone is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = indent + view.getClass().getSimpleName();
		// Only positive ids are looked up, because NO_ID is -1.
		if (view.getId() > 0) {
			try {
				line += " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				// an id of the framework's own
			}
		}
		// Empty texts are left off, so quotes appear only on views that show text.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	/** The same start from a plain main. */
	public static void main(String[] args) {
		// Exit status 0 only when the test passed, so a shell script can check the result.
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}
}
