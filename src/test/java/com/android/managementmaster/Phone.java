package com.android.managementmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.android.filetransfer.service.FileTransferService;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Paths;

/**
 * The phone's part of the host, for Start and the tests: the SD card the app expects, and the services that
 * Android creates for the app.
 */
public class Phone {

	/**
	 * An empty SD card, mounted, with free space: a folder named sdcard, as on the phones the code was written for
	 * (the SD-card manager lists only "sd" paths). Fixed across runs: Activity_Sdcards keeps its ROOT_PATH once loaded.
	 * It is also the phone's primary storage volume, as a phone lists its external storage.
	 */
	public static File card() {
		// Resolved against the working directory, so every run uses the same target/phone/sdcard.
		File sd = Paths.get("target", "phone", "sdcard").toAbsolutePath().toFile();
		// Emptied on every call, so each run starts with a blank card.
		FileUtils.deleteQuietly(sd);
		sd.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// StatFs reports blocks for this path: total, free and available all equal, so the card
		// reads as fully free.
		ShadowStatFs.registerStats(sd, 100000, 100000, 100000);
		StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
		// A second call in the same process finds the volume already listed and adds no duplicate.
		if (storage.getStorageVolume(sd) == null) {
			shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sdcard", sd, "sdcard", Process.myUserHandle(),
					Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
		}
		return sd;
	}

	/** FileTransferService created and handed to bindService, as Android does for the screens that bind it. */
	public static FileTransferService transferService() {
		// setupService runs onCreate before the service is handed out.
		FileTransferService service = Robolectric.setupService(FileTransferService.class);
		Application app = RuntimeEnvironment.getApplication();
		// Any bindService for this component gets this instance's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileTransferService.class),
				service.onBind(null));
		return service;
	}

	/** Creates and starts each service the app has asked to start, as Android would. */
	public static void startServices() throws ClassNotFoundException {
		Intent intent;
		// Reads until the queue is empty, so a service started by another service's onStartCommand
		// is also run.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			// Flags 0 and start id 1, as for a first start.
			Robolectric.buildService(service, intent).create().startCommand(0, 1);
		}
	}
}
