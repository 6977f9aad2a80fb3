/*
 * Drives MediaRecorder and MediaPlayer for microphone, earpiece, speaker and headset checks.
 * Recording writes AMR-NB audio in a 3GP file at a fixed path on external storage, and
 * playRecording plays that same file, so startRecording and stopRecording have to run first. Each
 * play method creates a new player in the shared player field, which stopPlayback stops and
 * releases. Completion listeners put the audio mode back to normal. Failures are logged or printed
 * and never thrown to the caller.
 */
package com.android.hwmonitor.display;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;

public class AudioTester {
	/**
	 * This is static, so all instances share one path, and each constructor call rebuilds it from
	 * the external storage directory.
	 */
	private static String recordingPath = null;
	

	private MediaRecorder recorder = null;
	private MediaPlayer player = null;
	private Context context;
	
	
	public AudioTester(Context context) {
		super();
		this.context = context;
		recordingPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		recordingPath += "/audiorecordtest.3gp";
	}


	/**
	 * Returns false if the audio service lookup or the query throws.
	 */
	public boolean isHeadsetPlugged() {
		boolean headsetOn = false;
		try {
			AudioManager audioManager = ((AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE));
			 headsetOn = audioManager.isWiredHeadsetOn();



		} catch (Exception e) {
			e.printStackTrace();
		}

		return headsetOn;
	}

	public void playRecording() {

		try {
			final AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			player = new MediaPlayer();
			try {
				player.setDataSource(recordingPath);
				// prepare() is synchronous and blocks until the file is ready. If it throws, start
				// is skipped and only a log line marks the failure.
				player.prepare();
				player.start();
			} catch (IOException e) {
				Log.e(LOG_TAG, "prepare() failed");
			}

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer arg0) {
					audioManager.setMode(AudioManager.MODE_NORMAL);
				}
			});

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	public void playResourceSound(int soundType) {

		try {
			final AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);

			
			// Type 0 uses in-call mode, the routing used for phone calls; any other value uses
			// normal mode.
			if (soundType == 0) {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			} else {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}

			player = new MediaPlayer();
			try {
				// bundled test sound, referenced by its raw resource id
				Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
					+ "://" + context.getPackageName() + "/2131099648");
				player.setDataSource(context,soundUri);

				player.prepare();
				player.start();
			} catch (IOException e) {
				Log.e(LOG_TAG, "prepare() failed");
			}

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer arg0) {
					audioManager.setMode(AudioManager.MODE_NORMAL);
				}
			});

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}
	

	public void playOnSpeaker() {

		try {
			final AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// Speakerphone is switched on here and off again by the completion listener.
			audioManager.setSpeakerphoneOn(true);
			player = new MediaPlayer();
			try {
				 Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
						 	+ "://" + context.getPackageName() + "/2131099648");
				 player.setDataSource(context,soundUri);

				player.prepare();
				player.start();
			} catch (IOException e) {
				Log.e(LOG_TAG, "prepare() failed");
			}


			
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					audioManager.setMode(AudioManager.MODE_NORMAL);
					audioManager.setSpeakerphoneOn(false);
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}

	}

	/**
	 * With no current player (never played, or already stopped), player.stop throws a
	 * NullPointerException, which is caught and printed.
	 */
	public void stopPlayback() {
		try {
			player.stop();
			player.release();
			player = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final String LOG_TAG = "AudioRecordTest";

	public void startRecording() {
		try {
			// MediaRecorder needs this order: audio source, then output format, then output file
			// and encoder, all before prepare.
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setOutputFile(recordingPath);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			try {
				recorder.prepare();
			} catch (IOException e) {
				Log.e(LOG_TAG, "prepare() failed");
			}

			// If prepare failed above, start throws IllegalStateException, and the outer catch
			// prints it.
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * With no recording in progress, recorder is null; the resulting exception is caught and
	 * printed.
	 */
	public void stopRecording() {
		try {
			recorder.stop();
			recorder.release();
			recorder = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
