/*
 * Keeps a package-name list in one of two private files, chosen by flag: one for kill-ignore and
 * one for clear-lock. The constructor reads the chosen file line by line into memory, and contains
 * and get answer from that in-memory list. save rewrites the file from a caller's list without
 * touching the loaded copy.
 */
package com.talvirio.guard;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProcessFilter {
	public static final int FLAG_KILL_IGNORE = 0;
	public static final int FLAG_CLEAR_LOCK = 1;
	private static final String LOCK_FILE = "sysclear.user.lock";
	private static final String IGNORE_FILE = "sysclear.user.ignore";
	
	private ArrayList<String> mList = new ArrayList<String>();
	private int mFlag;
	private Context mContext;

	public ProcessFilter(Context ctx, int flag) {
		mFlag = flag;
		mContext = ctx;
		init();
	}

	/**
	 * 根据输入的参数来打开文件，初始化ArrayList
	 */
	private void init() {
		String file = null;

		switch (mFlag) {
			case FLAG_KILL_IGNORE:
				file = IGNORE_FILE;
				break;

			case FLAG_CLEAR_LOCK:
				file = LOCK_FILE;
				break;
		}

		doInitList(file);
	}

	/**
	 * 文件读取操作
	 * @param file
	 */
	private void doInitList(String file) {
		try {
			FileInputStream fis = mContext.openFileInput(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			String line;
			// Each line becomes one entry. A missing or unreadable file is swallowed by the catch,
			// leaving the list empty or holding the lines read before the failure.
			while ((line = reader.readLine()) != null) {
				mList.add(line);
			}
			
			reader.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 将list写入文件
	 * 
	 * @param list list的值
	 */
	public void save(List<String> list) {
		String file = null;

		switch (mFlag) {
			case FLAG_KILL_IGNORE:
				file = IGNORE_FILE;
				break;

			case FLAG_CLEAR_LOCK:
				file = LOCK_FILE;
				break;
		}

		doSaveList(file, list);
	}

	/**
	 * 写list到文件
	 * @param file
	 * @param list
	 */
	private void doSaveList(String file, List<String> list) {
		File f = new File(mContext.getFilesDir(), file);
		f.delete();
		try {
			f.createNewFile();
			FileOutputStream fos = mContext.openFileOutput(file, Activity.MODE_PRIVATE);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos));

			Iterator<String> iter = list.iterator();
			while (iter.hasNext()) {
				// Each entry is followed by a line break, so entries without embedded line breaks
				// read back one-to-one in doInitList.
				String line = iter.next();
				writer.write(line);
				writer.newLine();
			}
			
			writer.close();
		} catch (IOException e) {
		}
	}

	public boolean contains(String packageName) {
		return mList.contains(packageName);
	}

	/**
	 * Returns the live list, so a caller that modifies it changes what contains reports.
	 */
	public List<String> get() {
		return mList;
	}

}
