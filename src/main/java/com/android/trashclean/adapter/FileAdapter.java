/*
 * List adapter for File objects. Each row gets an icon chosen from the file's extension, its name,
 * its size and an unchecked checkbox. It uses the same named row layout and ViewHolder tag reuse
 * as the other trashclean adapters. Directory sizes come from FileDeleter.getDirSize and file
 * sizes from File.length, and both are formatted with DeviceInfo.formatFileSize. The sizes and the
 * APK icons are worked out inside getView, on every bind.
 */
package com.android.trashclean.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.filebrowser.util.ApkIconLoader;
import com.android.filebrowser.util.FileDeleter;
import com.android.managementmaster.R;
import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.ResUtil;

import java.io.File;
import java.util.ArrayList;

public class FileAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<File> files = new ArrayList<File>();

	/**
	 * Holds a row's child views; it is attached as the tag of each newly inflated row and read
	 * back when the row is recycled.
	 */
	private final class ViewHolder {
		private ImageView icon;
		private TextView nameText;
		private TextView sizeText;
		private CheckBox checkBox;
	}

	public FileAdapter(Context context, ArrayList<File> files) {
		this.context = context;
		this.files = files;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setFiles(ArrayList<File> files) {
		this.files = files;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		try {
			if (view != null) {
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				// This is the same layout and the same view names that the other trashclean
				// adapters use.
				view = ResUtil.inflateLayout(context,
						"trashclean_bigfile_item");
				holder.icon = (ImageView) view.findViewById(ResUtil
						.getIdResource(context, "imageView1"));
				holder.nameText = (TextView) view.findViewById(ResUtil
						.getIdResource(context, "textView1"));
				holder.sizeText = (TextView) view.findViewById(ResUtil
						.getIdResource(context, "textView3"));
				holder.checkBox = (CheckBox) view.findViewById(ResUtil
						.getIdResource(context, "checkBox1"));
				view.setTag(holder);
			}
			File file = files.get(position);
			String filename = file.getName();
			// The extension is the text after the last dot, lowercased: "Song.MP3" gives "mp3".
			// With no dot, lastIndexOf returns -1, so the whole name is used: "README" gives
			// "readme", which falls through to the generic icon.
			String filesuffix = filename.substring(
					filename.lastIndexOf(".") + 1).toLowerCase();
			// Directories are tested first, so a folder named "photos.jpg" still gets the folder
			// icon.
			if (file.isDirectory()) {
				holder.icon.setImageResource(R.drawable.directory);
			} else if (filesuffix.equals("txt") || filesuffix.equals("java")
					|| filesuffix.equals("xml") || filesuffix.equals("html")
					|| filesuffix.equals("css")
					|| filesuffix.equals("properties")) {
				holder.icon.setImageResource(R.drawable.txt_file);
			} else if (filesuffix.equals("umd")) {
				holder.icon.setImageResource(R.drawable.umd);
			} else if (filesuffix.equals("epub")) {
				holder.icon.setImageResource(R.drawable.epub);
			} else if (filesuffix.equals("doc") || filesuffix.equals("docx")) {
				holder.icon.setImageResource(R.drawable.word_icon);
			} else if (filesuffix.equals("zip") || filesuffix.equals("rar")
					|| filesuffix.equals("7z")) {
				holder.icon.setImageResource(R.drawable.zip_icon);
			} else if (filesuffix.equals("pdf")) {
				holder.icon.setImageResource(R.drawable.pdf_icon);
			} else if (filesuffix.equals("mp3") || filesuffix.equals("mid")) {
				holder.icon.setImageResource(R.drawable.music);
			} else if (filesuffix.equals("rmvb") || filesuffix.equals("wmv")
					|| filesuffix.equals("avi") || filesuffix.equals("dat")
					|| filesuffix.equals("ts") || filesuffix.equals("mp4")
					|| filesuffix.equals("rm") || filesuffix.equals("3gp")
					|| filesuffix.equals("mpeg") || filesuffix.equals("mov")
					|| filesuffix.equals("vob") || filesuffix.equals("mkv")
					|| filesuffix.equals("flv") || filesuffix.equals("f4v")) {
				holder.icon.setImageResource(R.drawable.video_player);
			} else if (filesuffix.equals("apk")) {
				// APK rows show the package's own icon, loaded from the file path through
				// ApkIconLoader and set as a drawable rather than a resource.
				String path = file.getAbsolutePath();
				Drawable dr = ApkIconLoader.getApkIcon(context, path);
				holder.icon.setImageDrawable(dr);
			} else if (filesuffix.equals("jpeg") || filesuffix.equals("png")
					|| filesuffix.equals("bmp") || filesuffix.equals("jpg")) {
				holder.icon.setImageResource(R.drawable.gallery);
			} else {
				// Any extension not listed above gets the generic icon, including the empty
				// extension of a name that ends in a dot.
				holder.icon.setImageResource(R.drawable.others);
			}
			holder.nameText.setText(file.getName());
			// For a directory, the size covers everything found by FileDeleter.getDirSize, which
			// can be slow for large trees because it runs while the row binds.
			if (file.isDirectory()) {
				holder.sizeText.setText(DeviceInfo.formatFileSize(FileDeleter
						.getDirSize(file)));
			} else {
				holder.sizeText.setText(DeviceInfo.formatFileSize(file.length()));
			}
			holder.checkBox.setVisibility(View.VISIBLE);
			// Rows start unchecked here, while BigFileAdapter and FolderAdapter show every row
			// checked.
			holder.checkBox.setChecked(false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Returning from finally swallows any exception after printing it, so a failed bind
			// still hands back the row view, or null if inflation failed.
			return view;
		}
	}

}
