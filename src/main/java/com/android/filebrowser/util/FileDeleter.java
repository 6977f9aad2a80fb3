/*
 * Static helpers for the file browser: list a directory into the shared files list with
 * directories and files sorted separately, and recursive delete, size, copy, move, zip and unzip.
 * Each recursive walk relies on listFiles, which returns null for a plain file or an unreadable
 * directory, and treats that null as having no children. move tries a rename first and falls back
 * to copy followed by deleteFile. Both copy and unzip end in write, which streams bytes with
 * IOUtils. loadFiles replaces the static files reference rather than refilling it, so a reader
 * holding the old list keeps an unchanged snapshot.
 */
package com.android.filebrowser.util;

import android.content.Context;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * 文件操作：列目录(排序)、删除、大小、新建、移动、复制、压缩/解压
 */
public class FileDeleter {

	/** loadFiles 的结果，每次加载换成新的列表 */
	public static ArrayList<File> files = new ArrayList<File>();

	/**
	 * 排序码(同 Dialog_Order)：0 名称，2 大小，4 类型，6 日期；奇数为倒序。
	 * dirSort 排目录，fileSort 排文件；firstSort 为 true 时目录在前。
	 */
	public static void loadFiles(Context context, File dir, int dirSort, int fileSort, boolean firstSort) {
		// Directories and other entries are split so each group can be sorted with its own sort
		// code.
		ArrayList<File> dirs = new ArrayList<File>();
		ArrayList<File> others = new ArrayList<File>();
		// listFiles returns null when dir is not a readable directory; the result is then an empty
		// list.
		File[] list = dir.listFiles();
		if (list != null) {
			for (File f : list) {
				if (f.isDirectory()) {
					dirs.add(f);
				} else {
					others.add(f);
				}
			}
		}
		// Example: dirSort 1 gives key 0 (name only) and an odd code, so directories come out in
		// reverse case-insensitive name order.
		java.util.Collections.sort(dirs, comparator(dirSort));
		java.util.Collections.sort(others, comparator(fileSort));
		ArrayList<File> result = new ArrayList<File>();
		if (firstSort) {
			result.addAll(dirs);
			result.addAll(others);
		} else {
			result.addAll(others);
			result.addAll(dirs);
		}
		// Assigned only after the whole list is built, so files never holds a half-filled list.
		files = result;
	}

	private static Comparator<File> comparator(final int sort) {
		return new Comparator<File>() {
			public int compare(File a, File b) {
				int r;
				// sort / 2 picks the key: codes 0 and 1 give 0 (name only), 2 and 3 give 1 (size),
				// 4 and 5 give type, 6 and 7 give date. Any other code falls to the default and
				// orders by name alone.
				switch (sort / 2) {
				case 1:
					// Sizing a directory walks its whole tree through getDirSize on every
					// comparison, so a size sort over large folders repeats that work many times.
					r = Long.valueOf(getFileSize(a)).compareTo(getFileSize(b));
					break;
				case 2:
					r = type(a).compareTo(type(b));
					break;
				case 3:
					r = Long.valueOf(a.lastModified()).compareTo(b.lastModified());
					break;
				default:
					r = 0;
				}
				// Ties on the chosen key fall back to case-insensitive name, so files of equal
				// size or type still come out in alphabetical order.
				if (r == 0) {
					r = a.getName().compareToIgnoreCase(b.getName());
				}
				// Odd codes negate the whole result, tie-break included. For example, code 3 puts
				// the largest first and, among equal sizes, Z before A.
				return sort % 2 == 0 ? r : -r;
			}
		};
	}

	private static String type(File f) {
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		// Returns the lower-cased text after the last dot, so "Photo.JPG" gives "jpg". A name with
		// no dot gives an empty type, which sorts before any extension.
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}

	/** 删除文件或整个目录，并从媒体库中去掉它的记录 */
	public static void deleteFile(File file, Context context) {
		// Children are removed first because File.delete fails on a non-empty directory. For a
		// plain file listFiles is null and the loop is skipped.
		File[] list = file.listFiles();
		if (list != null) {
			for (File sub : list) {
				deleteFile(sub, context);
			}
		}
		// The media-store row is removed only when the disk delete succeeded. A null context, as
		// passed from move, skips it. Nothing is reported back, so callers check exists
		// afterwards.
		if (file.delete() && context != null) {
			try {
				context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
						MediaStore.Files.FileColumns.DATA + "=?", new String[] { file.getPath() });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 文件的大小，目录为其中所有文件之和 */
	public static long getFileSize(File file) {
		return file.isDirectory() ? getDirSize(file) : file.length();
	}

	/**
	 * Sums sizes recursively. A subdirectory that cannot be listed counts as zero.
	 */
	public static long getDirSize(File dir) {
		long size = 0;
		File[] list = dir.listFiles();
		if (list != null) {
			for (File sub : list) {
				size += getFileSize(sub);
			}
		}
		return size;
	}

	/** 在目录 target 里新建文件夹 */
	public static void createFolder(File target, String name, Context context) {
		// mkdirs also creates any missing parents of target. Its result is ignored and context is
		// not used.
		new File(target, name).mkdirs();
	}

	/** 移动到目录 destDir 下；不能直接改名(跨分区)时先复制再删除 */
	public static void move(File src, File destDir) {
		File dest = new File(destDir, src.getName());
		// renameTo can fail, for example across storage volumes. The source is then deleted only
		// if the copy exists with the same total size, so a partial copy leaves the source in
		// place.
		if (!src.renameTo(dest)) {
			copy(src, destDir);
			if (dest.exists() && getFileSize(dest) == getFileSize(src)) {
				deleteFile(src, null);
			}
		}
	}

	/** 复制文件或目录到目录 destDir 下 */
	public static void copy(File src, File destDir) {
		File dest = new File(destDir, src.getName());
		try {
			if (src.isDirectory()) {
				dest.mkdirs();
				File[] list = src.listFiles();
				if (list != null) {
					for (File sub : list) {
						copy(sub, dest);
					}
				}
			} else {
				// Each copy call has its own try, so an IOException on one file is printed and the
				// remaining siblings are still copied. The input is closed in finally even when
				// write throws.
				InputStream in = new FileInputStream(src);
				try {
					write(in, dest);
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 用系统的 cp 复制 */
	public static void shellCopy(File src, File dest) {
		// Passes the source's parent path and the cp -r arguments to ShellRunner. dest is handed
		// to cp as given.
		ShellRunner.runCommand(src.getParent(), "cp", "-r", src.getAbsolutePath(), dest.getAbsolutePath());
	}

	/** 把 files(目录连同其内容)压缩成 zipPath */
	public static void zip(List<File> files, String zipPath) throws IOException {
		// Each top-level file becomes the root of its own entries, so paths in the archive are
		// relative to that file's parent.
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)));
		try {
			for (File f : files) {
				zipEntry(out, f, f.getName());
			}
		} finally {
			// Closing the stream writes the archive's central directory, even when an entry failed
			// partway.
			out.close();
		}
	}

	private static void zipEntry(ZipOutputStream out, File file, String name) throws IOException {
		if (file.isDirectory()) {
			// A trailing slash marks a directory entry, so empty directories also appear in the
			// archive.
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			File[] list = file.listFiles();
			if (list != null) {
				for (File sub : list) {
					// For a folder docs that holds a.txt, this writes the entries "docs/" and
					// "docs/a.txt".
					zipEntry(out, sub, name + "/" + sub.getName());
				}
			}
		} else {
			out.putNextEntry(new ZipEntry(name));
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			try {
				IOUtils.copy(in, out);
			} finally {
				in.close();
			}
			out.closeEntry();
		}
	}

	/** 解压 zip 到目录 destDir */
	public static void unzip(String archivePath, String destDir) throws IOException {
		ZipFile zip = new ZipFile(archivePath);
		try {
			// The separator is appended so that a root of /x/out does not accept /x/outside/f
			// through a plain prefix match.
			String root = new File(destDir).getCanonicalPath() + File.separator;
			// Collections.list copies the enumeration into a list so it can drive a for-each loop.
			for (ZipEntry entry : java.util.Collections.list((Enumeration<ZipEntry>) zip.entries())) {
				File out = new File(destDir, entry.getName());
				if (!out.getCanonicalPath().startsWith(root)) {
					continue; // 不写到目标目录之外
				}
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					// Parent directories are created here because an archive may list a file
					// before its directory entry, or leave that entry out.
					out.getParentFile().mkdirs();
					InputStream in = zip.getInputStream(entry);
					try {
						write(in, out);
					} finally {
						in.close();
					}
				}
			}
		} finally {
			zip.close();
		}
	}

	private static void write(InputStream in, File dest) throws IOException {
		// Overwrites dest if it exists. The stream is closed in finally, which flushes the buffer.
		OutputStream out = new BufferedOutputStream(new FileOutputStream(dest));
		try {
			IOUtils.copy(in, out);
		} finally {
			out.close();
		}
	}
}
