/*
 * Static helpers that query the device's MediaStore for images, videos and audio, and post each
 * file that exists on disk to a Handler as a MediaItem message tagged with the caller's what code.
 * A message with a null obj means the query returned no cursor, or that no row produced an item,
 * so the receiver must handle null. The file also holds smaller utilities: bitmap subsampling, APK
 * and installed-app lookup, duration and date formatting, and a sorted directory listing that
 * filters by rootPath.
 */
package com.b.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.normerex.transfer.NetUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MediaQuery{
    /**
     * Parent of the external storage directory, set once when the class loads. listFilesSorted
     * compares directory paths against it.
     */
    public static String rootPath;
    static {
       rootPath= Environment.getExternalStorageDirectory().getParent();
    }
    /**
     * Runs synchronously on the calling thread and posts one message per image whose file exists.
     */
    public static void loadImages(Context context, Handler loadHandler,int imageWhat) {
        final String[] columns = { MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,MediaStore.Images.Media.TITLE,MediaStore.Images.ImageColumns.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
                null, null);
        // A null cursor means the query could not run. The handler gets a single null message and
        // the method returns before any counting.
        if (cursor == null) {
            // Error.
            Message message=new Message();
            message.what=imageWhat;
            message.obj=null;
            loadHandler.sendMessage(message);
            return;
        }
        int count = 0;
        // The column index is the same for every row, so it is looked up once before the loop.
        int dataColIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (cursor.moveToFirst()) {
           do {
               String path=cursor.getString(dataColIndex);
               // An exception on one row is swallowed, so a bad path skips only that row.
               try{
                   File file=new File(path);
                   // Rows whose file is no longer on disk are skipped and not counted.
                   if(file.exists()){
                       Message message=new Message();
                       message.what=imageWhat;
                       message.obj=new MediaItem(cursor.getString(dataColIndex),null);
                       loadHandler.sendMessage(message);
                       count++;
                   }
               }catch(Exception e){
               }
            } while (cursor.moveToNext());
        }
        // When every row was skipped, or the cursor was empty, the single null message tells the
        // receiver there is nothing to show.
        if(count==0) {
            NetUtils.log("no image");
            Message message=new Message();
            message.what=imageWhat;
            message.obj=null;
            loadHandler.sendMessage(message);
        }
        cursor.close();
    }

    /**
     * For each video row, runs a second query to find its thumbnail by video id, then opens the
     * file with MediaPlayer to read its duration.
     */
    public static void loadVideos(Context context,Handler loadHandler,int videoWhat){
        final String[] thumbColumns = {
                MediaStore.Video.Thumbnails.DATA,
                MediaStore.Video.Thumbnails.VIDEO_ID};
        // The ? placeholder is filled per row from thumbArgs. For video id 42 the arguments are
        // {"42"}.
        final String thumbSelection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
        String[] columns = new String[]{
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.MIME_TYPE,};
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,columns, null,
                null, null);
        if (cursor == null) {
            // Error. Don't crash.
            Message message=new Message();
            message.what=videoWhat;
            message.obj=null;
            loadHandler.sendMessage(message);
            return;
        }
        int count = 0;
        if (cursor.moveToFirst()) {
                do {
                try {
                    // Select and retrieve video thumbnail.
                    int videoId = cursor.getInt(cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    String[] thumbArgs = {
                            new StringBuilder(String.valueOf(videoId)).toString()
                    };
                    Cursor thumbCursor = context.getContentResolver().query(
                            MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                            thumbColumns,
                            thumbSelection,
                            thumbArgs,
                            null);
                    // thumbPath stays null when the video has no thumbnail row, and the MediaItem
                    // then carries a null thumbnail.
                    String thumbPath=null;
                    if (thumbCursor.moveToFirst()) {
                        thumbPath = thumbCursor.getString(thumbCursor
                                .getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                    }
                    // The thumbnail cursor is closed on each iteration, before the file check, so
                    // cursors do not pile up across rows.
                    thumbCursor.close();

                    int dataColIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    String path=cursor.getString(dataColIndex);
                    File file=new File(path);
                    if(file.exists()) {
                        Message message = new Message();
                        message.what = videoWhat;
                        // MediaPlayer.create returns null when it cannot prepare the file. The
                        // getDuration call then throws, the catch below swallows it, and the row
                        // is skipped and not counted.
                        MediaPlayer player = MediaPlayer.create(context, Uri.fromFile(new File(path)));
                        message.obj = new MediaItem(cursor.getString(dataColIndex), thumbPath, formatDuration(player.getDuration()));
                        // The player is released as soon as the duration is read, so at most one
                        // player is open at a time.
                        player.release();
                        // Each item message is delayed 100 ms from the moment it is posted. The
                        // delays do not add up across items.
                        loadHandler.sendMessageDelayed(message,100);
                        count++;
                    }
                } catch (Exception e) {
                }
            } while (cursor.moveToNext());
        }
        if(count==0) {
            NetUtils.log("no video");
            Message message=new Message();
            message.what=videoWhat;
            message.obj=null;
            loadHandler.sendMessage(message);
        }
        cursor.close();
    }

    /**
     * Follows the same pattern as loadVideos, but without a thumbnail lookup, so every item has a
     * null thumbnail path.
     */
    public static void loadAudios(Context context,Handler loadHandler,int audioWhat) {
        String[] columns = new String[] { MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.MIME_TYPE,};
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null,
                null, null);
        if (cursor == null) {
            // Error.Don't crash.
            Message message=new Message();
            message.what=audioWhat;
            message.obj=null;
            loadHandler.sendMessage(message);
            return;
        }
        int count = 0;
        if (cursor.moveToFirst()) {
            do {
                try{
                    // The index is looked up inside the try on each row, so a missing column skips
                    // the rows instead of ending the scan.
                    int dataColIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    String path=cursor.getString(dataColIndex);
                    File file=new File(path);
                    if(file.exists()) {
                        Message message = new Message();
                        message.what = audioWhat;
                        // The path is read from the cursor again here and in the next line. It is
                        // the same value as path.
                        MediaPlayer player = MediaPlayer.create(context, Uri.fromFile(new File(cursor.getString(dataColIndex))));
                        message.obj = new MediaItem(cursor.getString(dataColIndex), null, formatDuration(player.getDuration()));
                        player.release();
                        loadHandler.sendMessageDelayed(message,100);
                        count++;
                    }
                }catch (Exception e){}
            }while (cursor.moveToNext());
        }
        if(count==0) {
            NetUtils.log("no Audio");
            Message message=new Message();
            message.what=audioWhat;
            message.obj=null;
            loadHandler.sendMessage(message);
        }
        cursor.close();
    }


    /**
     * Decodes in two passes. The first reads only the image size, and the second decodes pixels
     * using a subsample factor taken from that size.
     */
    public static Bitmap getThumbnail(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // The integer division runs before Math.ceil, so the ratio is rounded down: a width of
        // 2500 with reqWidth 1000 gives 2. A reqWidth or reqHeight of 0 throws
        // ArithmeticException.
        int widthRatio = (int) Math.ceil(options.outWidth / reqWidth);
        int heightRatio = (int) Math.ceil(options.outHeight / reqHeight);
        // The image is subsampled only when both ratios are at least 2, and the larger ratio is
        // used so the result fits both bounds. For 4000x3000 with 1000x1000 requested, the ratios
        // are 4 and 3, so inSampleSize is 4.
        if (widthRatio > 1 && heightRatio > 1) {
            if (widthRatio > heightRatio) {
                options.inSampleSize = widthRatio;
            } else {
                options.inSampleSize = heightRatio;
            }
        }
        // Turning bounds-only mode off makes the second call return a real bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 获取为安装的APK信息
     *
     * @param context  上下文
     * @param apkPath apk路径
     *
     */
    public static ApplicationInfo getApkInfo(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        // getPackageArchiveInfo returns null when the archive cannot be parsed, so callers must
        // handle a null result.
        if (info != null) {
           return info.applicationInfo;
        }
        return null;
    }

    /**
     * Returns each installed app that is not flagged as a system app, plus system apps that have
     * been updated.
     */
    public static List<ApplicationInfo> getUserApps(Context context){
         List<ApplicationInfo> infos=new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        infos.clear();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ApplicationInfo applicationInfo : packages) {
            if((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0){
                // 非系统应用
                infos.add(applicationInfo);
            }else{
                // 系统应用
                if((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                {
                    // 系统升级应用
                    infos.add(applicationInfo);
                }
            }
        }
        return infos;
    }

    /**
     * Returns HH:MM:SS with hours taken modulo 24, and drops days and milliseconds. For 3725000 ms
     * the result is "01:02:05". A 25-hour duration gives "01:00:00".
     */
    public static String formatDuration(final long duration) {
        return formatDurationParts(duration, false, false);
    }

    /**
     * Despite its name, withHours prepends the day count and a colon. withSds appends a dot and
     * the milliseconds.
     */
    private static  String formatDurationParts(final long duration, final boolean withHours, final boolean withSds) {
        //毫秒
        long milliseconds = duration;
        //秒
        long seconds = milliseconds / 1000L;
        //分
        long minutes = seconds / 60L;
        //时
        long hours = minutes / 60L;
        //日
        long days = hours / 24L;

        //日以内的时取余
        hours = hours - days * 24;
        //时以内的分取余
        minutes = minutes - days * 24 * 60 - hours * 60;
        //分以内的秒取余
        seconds = seconds - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60;
        //秒以内的毫秒取余
        milliseconds = milliseconds - days * 24 * 60 * 60 * 1000 - hours * 60 * 60 * 1000 - minutes * 60 * 1000 - seconds * 1000;

        String strD = "";
        String strH = "";
        String strM = "";
        String strS = "";
        String strSDS = "";
        // Values below 10 get one leading zero. Larger values print as they are, so 123 days
        // prints as "123".
        if (days < 10) {
            strD = "0" + days;
        } else {
            strD = "" + days;
        }
        if (hours < 10) {
            strH = "0" + hours;
        } else {
            strH = "" + hours;
        }
        if (minutes < 10) {
            strM = "0" + minutes;
        } else {
            strM = "" + minutes;
        }
        if (seconds < 10) {
            strS = "0" + seconds;
        } else {
            strS = "" + seconds;
        }


        // Milliseconds get only one leading zero below 100: 5 prints as "05", 50 as "050" and 150
        // as "150".
        if(milliseconds < 100) {
            strSDS = "0" + milliseconds;
        }else {
            strSDS = "" + milliseconds;
        }

        String strHours = withHours ? (strD + ":") : "";
        String strMillis = withSds ? ("." + strSDS) : "";
        return strHours + strH + ":" + strM + ":" + strS + strMillis;
    }

    /**
     * Formats epoch milliseconds in the default time zone. A new formatter is built on each call,
     * so no formatter instance is shared between threads.
     */
    public static String formatDate(long lastModify) {
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(lastModify));
    }

    /**
     * Returns directories first, then files, each sorted by name ignoring case, or null when file
     * cannot be listed.
     */
    public static ArrayList<File> listFilesSorted(File file) {
        File[] files = file.listFiles();
        if (files == null) return null;
        ArrayList<File> fileList=new ArrayList<>();
        ArrayList<File> dirList=new ArrayList<>();
        // When listing rootPath itself, only children whose full path contains "sd" are kept. They
        // all go into dirList whether or not they are directories, so no plain files are returned
        // at that level.
        if(rootPath.equals(file.getPath())){
            for (File child : files) {
                if(child.getPath().contains("sd")){
                    dirList.add(child);
                }
            }
        }else{
            for (File child : files) {
                if (child.isDirectory()) {
                    dirList.add(child);
                } else {
                    fileList.add(child);
                }
            }
        }
        // Names are lowercased before compareTo, so "a.txt" sorts before "B.txt". Ties keep their
        // listFiles order because Collections.sort is stable.
        Collections.sort(fileList, new Comparator<File>() {
            public int compare(File f1, File f2) {
                return compareByName(f1, f2);
            }

            public int compareByName(File f1, File f2) {
                return f1.getName().toLowerCase().compareTo(
                        f2.getName().toLowerCase());
            }

        });
        Collections.sort(dirList, new Comparator<File>() {
            public int compare(File f1, File f2) {
                return compareByName(f1, f2);
            }

            public int compareByName(File f1, File f2) {
                return f1.getName().toLowerCase().compareTo(
                        f2.getName().toLowerCase());
            }

        });

        // Files are appended after the sorted directories, so all directories come first in the
        // returned list.
        dirList.addAll(fileList);
        return dirList;
    }
}
