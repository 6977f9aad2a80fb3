/*
 * Browses external storage folders in a list and lets the user select entries to delete, favorite,
 * rename, move, copy, compress or extract them. showDirectory loads a folder on a worker thread
 * through FileDeleter.loadFiles, then replaces fileList and fileAdapter. Most handlers index
 * fileList by list position, so positions are only valid for the list currently shown. An int mode
 * drives which bars are visible through setMode: move and copy first collect files, then act when
 * btn_move_ok is tapped after the user taps a destination row, which sets targetFile. The inner
 * PathTabs keeps a breadcrumb row and currentPath, which showDirectory, search and folder creation
 * read; search outcomes arrive as messages on messageHandler.
 */
package com.android.filebrowser.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.filebrowser.adapter.FileIconAdapter;
import com.android.filebrowser.util.FavoriteHelper;
import com.android.filebrowser.util.FileDeleter;
import com.android.filebrowser.util.FileScanner;
import com.android.filebrowser.util.MimeUtils;
import com.android.filetransfer.weight.EditDialog;
import com.android.managementmaster.R;
import com.android.managementmaster.util.StorageUtil;
import com.android.managementmaster.util.ToastUtil;
import com.android.managementmaster.weight.HeaderView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Header taps reach OnHeaderClick through the HeaderClickListener interface; taps on the bar
 * buttons are dispatched by id in onClick.
 */
public class Activity_Sdcards extends ListActivity implements
		HeaderView.HeaderClickListener {
	private ListView listView;
	private FileIconAdapter fileAdapter;
	/**
	 * Passed straight to FileDeleter.loadFiles with the two sort keys; read from prefs and always
	 * saved back as true when a sort is chosen.
	 */
	private boolean firstSort = true;
	private EditText searchEdit;
	/**
	 * Evaluated once when the class loads. At this path the listing keeps only entries whose path
	 * contains "sd", a long press does not start selection, and the Home tab navigates here.
	 */
	private static final String ROOT_PATH = StorageUtil
			.getExternalStoragePath();
	/**
	 * Folder last entered by a tap or by back navigation; onBackPressed climbs from it one parent
	 * at a time.
	 */
	private File lastDirectory;
	/**
	 * Rows of the current listing. Adapter positions, click positions and selectedPositions all
	 * index into it. It is replaced by each load and by search results.
	 */
	private ArrayList<File> fileList;
	private ProgressDialog progressDialog;
	private Context context;
	/**
	 * Sort keys handed to FileDeleter.loadFiles and persisted as "dir_sort" and "file_sort".
	 */
	private int dirSort, fileSort;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Last tapped entry, or the folder set by back or tab navigation. While it is null, back
	 * leaves the activity and a sort change reloads the external storage root.
	 */
	private File selectedFile;
	/**
	 * Row of the last tap or long press. setMode(1) toggles this row, and a finished load scrolls
	 * to it when keepSelection is true.
	 */
	private int selectedIndex = 0;
	private RelativeLayout folderTitleBar, searchTitleBar, selectedBar;
	private LinearLayout moveBar;
	/**
	 * Last tapped item. Unzip output, zip output and move or paste destinations are all resolved
	 * from it, often through its parent.
	 */
	private File targetFile;
	/**
	 * Filled by btn_move and consumed by btn_move_ok in mode 3; copyingFiles and mode 4 work the
	 * same way, while compressingFiles is filled and cleared within one compress task.
	 */
	private List<File> movingFiles = new ArrayList<File>();
	private List<File> copyingFiles = new ArrayList<File>();
	private List<File> compressingFiles = new ArrayList<File>();
	/**
	 * Snapshot of the adapter's selection used by delete, favorite, move, copy and compress; set
	 * to null once an operation finishes.
	 */
	private List<Integer> selectedPositions;
	private HorizontalScrollView navigationBar;

	private EditText renameEdit = null;
	private LinearLayout renameLayout = null;
	private Button moveOkButton, selectButton, unselectButton, renameButton;
	private Dialog currentDialog;
	private PathTabs pathTabs;
	/**
	 * The file most recently taken from fileList in the move, copy or delete loops. The delete
	 * dialog uses the parent of the last deleted file to pick the folder to reload.
	 */
	File pendingFile;
	/**
	 * 0 browse, 1 multi-selection, 2 search, 3 choosing a move destination, 4 choosing a paste
	 * destination, as set up by setMode.
	 */
	private int mode = 0;
	private ProgressBar titleProgress;
	/**
	 * When true, the next finished load scrolls to selectedIndex. Move, delete and back set it to
	 * true; entering a folder by tap sets it to false.
	 */
	private boolean keepSelection;
	private TextView selectedCountText;
	/**
	 * Last "index" returned by the order dialog.
	 */
	int sortIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The PathTabs constructor needs the inflated tabs_holder and the context field, so it
		// must run after setContentView and context = this. setPath must run after navigationBar
		// is found, because addTab posts a scroll on it.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.filebrowser_activity_sdcards);
		((HeaderView)findViewById(R.id.sdcards_title)).setOnHeaderClickListener(this);
		listView = getListView();
		prefs = this.getSharedPreferences("setting", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// The keys exist only after a sort has been chosen once. Otherwise both keys are 0 and
		// firstSort keeps its field default of true.
		if (prefs.contains("dir_sort")) {
			dirSort = prefs.getInt("dir_sort", -1);
			fileSort = prefs.getInt("file_sort", 0);
			firstSort = prefs.getBoolean("first_sort", true);
		} else {
			dirSort = 0;
			fileSort = 0;
		}
		context = this;
		this.registerForContextMenu(listView);
		titleProgress = (ProgressBar) this.findViewById(R.id.title_progressbar);
		pathTabs = new PathTabs();
		selectedBar = (RelativeLayout) this.findViewById(R.id.rl_selected);
		selectedBar.setVisibility(View.GONE);
		selectedCountText = (TextView) this.findViewById(R.id.tv_selected);
		folderTitleBar = (RelativeLayout) this
				.findViewById(R.id.rl_title_folder);
		searchTitleBar = (RelativeLayout) this
				.findViewById(R.id.rl_title_search);
		searchEdit = (EditText) this.findViewById(R.id.edt_search);
		moveBar = (LinearLayout) this.findViewById(R.id.ll_move);
		moveOkButton = (Button) this.findViewById(R.id.btn_move_ok);
		selectButton = (Button) this.findViewById(R.id.btn_selected);
		unselectButton = (Button) this.findViewById(R.id.btn_unselected);
		renameButton = (Button) this.findViewById(R.id.btn_rename);
		navigationBar = (HorizontalScrollView) this
				.findViewById(R.id.navigation_bar);

		Intent intent = getIntent();
		String target = intent.getStringExtra("path");

		// Start directory priority: a readable "path" extra first, then the first FileScanner
		// volume path, then the primary external storage directory. The last two load only while
		// storage is mounted. The path tabs are set even when nothing is loaded.
		if (target != null && target.length() > 0) {
			// An unreadable extra path sets neither the tabs nor the listing, so the list stays
			// empty and pathTabs.currentPath stays null.
			File targetDir = new File(target);
			if (targetDir.canRead()) {
				pathTabs.setPath(target);
				showDirectory(targetDir);
			}
		} else if (FileScanner.volumePaths != null) {
			pathTabs.setPath(FileScanner.volumePaths[0]);
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
				showDirectory(new File(FileScanner.volumePaths[0]));
		} else {
			pathTabs.setPath(StorageUtil.getExternalStorageParent());
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
				showDirectory(Environment.getExternalStorageDirectory());
		}

		// The scroll listener takes no action in any scroll state.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// Records the pressed row and drops cached dialogs 1 and 2 so the next showDialog rebuilds
		// them; dialog 2 captures its target file when it is built. Selection starts only from
		// mode 0 outside ROOT_PATH, where setMode(1) toggles selectedIndex so the pressed row is
		// the single selection and the counter reads 1. Returning true consumes the press, so
		// onListItemClick does not also run for it.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				targetFile = fileList.get(position);
				selectedIndex = position;
				removeDialog(1);
				removeDialog(2);
				if (mode == 0 && !pathTabs.currentPath.equals(ROOT_PATH)) {
					setMode(1);
					renameButton.setVisibility(View.VISIBLE);
					String selectedItem = String.format(context.getResources()
							.getString(R.string.multi_selected_item), 1);
					selectedCountText.setText(selectedItem);
				}
				return true;
			}
		});
	}

	/**
	 * Media broadcasts carry a file: URI, so the filter needs the "file" data scheme to match
	 * them. Registration here is paired with unregistering in onPause.
	 */
	private void registerMediaReceiver() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addDataScheme("file");
		registerReceiver(mediaReceiver, filter);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Media Scanner
	// ///////////////////////////////////////////////////////////////////////////

	private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On a mount or a finished media scan, the primary external storage root is reloaded
			// whatever folder is shown; pathTabs is left unchanged.
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_MOUNTED.equals(action)
					|| Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				File externalRoot = Environment.getExternalStorageDirectory();
				showDirectory(externalRoot);

			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and unregistered on every pause, so the two calls stay
		// balanced.
		registerMediaReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mediaReceiver);
	}

	/**
	 * Shows the title spinner, then loads on a worker thread; the new adapter is attached only in
	 * onPostExecute on the UI thread. The root filter reads pathTabs.currentPath when the worker
	 * runs, not showFile, so callers set the tabs to match. Outside the root, fileList is the
	 * shared FileDeleter.files list itself. If loading throws, the exception is printed and
	 * whatever fileAdapter already held is attached again.
	 */
	public void showDirectory(File showFile) {
		this.titleProgress.setVisibility(View.VISIBLE);
		new AsyncTask<String, String, String>() {
			protected String loadDirectory(String... params) {
				try {
					FileDeleter.loadFiles(context, showFile, dirSort, fileSort,
							firstSort);
					fileList = new ArrayList<File>();

					// the root only lists the sd card entries
					if (pathTabs.currentPath.equals(ROOT_PATH)) {
						for (int i = 0; i < FileDeleter.files.size(); i++) {
							// For example, an entry /storage/sdcard1 passes this test, while
							// /storage/emulated does not.
							if (FileDeleter.files.get(i).getAbsolutePath()
									.contains("sd"))
								fileList.add(FileDeleter.files.get(i));
						}

					} else
						fileList = FileDeleter.files;

					fileAdapter = new FileIconAdapter(context, fileList);

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				titleProgress.setVisibility(View.GONE);
				setListAdapter(fileAdapter);
				// Only loads that follow a move, delete or back navigation restore the scroll
				// position; entering a folder by tap starts at the top.
				if (keepSelection) {
					listView.setSelection(selectedIndex);
				}

				super.onPostExecute(result);
			};

			@Override
			protected String doInBackground(String... params) {
				return loadDirectory(params);
			}
		}.execute();
	}

	/**
	 * mode is stored before the switch, so it changes even if an adapter call throws, for example
	 * while fileAdapter is still null before the first load; the exception is printed and the rest
	 * of that case is skipped. Modes 3 and 4 differ only in the confirm button's label;
	 * btn_move_ok branches on mode. Values outside 0 to 4 only change mode.
	 */
	public void setMode(int aMode) {
		try {
			mode = aMode;
			switch (aMode) {
			case 0:
				folderTitleBar.setVisibility(View.VISIBLE);
				moveBar.setVisibility(View.GONE);
				searchTitleBar.setVisibility(View.GONE);
				selectedBar.setVisibility(View.GONE);
				fileAdapter.clearSelection();
				break;
			case 1:
				// Relies on selectedIndex having been set by the long press that entered this
				// mode.
				fileAdapter.toggleSelection(selectedIndex);
				selectedBar.setVisibility(View.VISIBLE);
				moveBar.setVisibility(View.GONE);
				searchTitleBar.setVisibility(View.GONE);
				break;
			case 2:
				folderTitleBar.setVisibility(View.GONE);
				searchTitleBar.setVisibility(View.VISIBLE);
				selectedBar.setVisibility(View.GONE);
				fileAdapter.clearSelection();
				break;
			case 3:
				moveBar.setVisibility(View.VISIBLE);
				searchTitleBar.setVisibility(View.GONE);
				selectedBar.setVisibility(View.GONE);
				fileAdapter.clearSelection();
				moveOkButton.setText(R.string.move);
				break;
			case 4:
				moveBar.setVisibility(View.VISIBLE);
				searchTitleBar.setVisibility(View.GONE);
				selectedBar.setVisibility(View.GONE);
				fileAdapter.clearSelection();
				moveOkButton.setText(R.string.paste);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		// targetFile is updated on every tap, so in modes 3 and 4 the tapped row becomes the move
		// or paste destination.
		this.selectedFile = fileList.get(position);

		targetFile = fileList.get(position);
		selectedIndex = position;
		// In selection mode a tap toggles the row. Rename stays available only with exactly one
		// selected row, and deselecting the last row returns to mode 0.
		if (mode == 1) {
			fileAdapter.toggleSelection(position);
			int selectedCount = fileAdapter.getSelectedCount();
			if (selectedCount <= 0) {
				setMode(0);
			} else if (selectedCount > 1) {
				renameButton.setVisibility(View.GONE);
			} else {
				renameButton.setVisibility(View.VISIBLE);
			}
			String selectedItem = String.format(context.getResources()
					.getString(R.string.multi_selected_item), selectedCount);
			selectedCountText.setText(selectedItem);
		} else {
			if (selectedFile.isDirectory() && selectedFile.canRead()) {
				selectedFile.listFiles();
				lastDirectory = selectedFile;
				// The tabs are set before loading because showDirectory's root filter reads
				// currentPath.
				pathTabs.setPath(selectedFile.getAbsolutePath());
				keepSelection = false;
				showDirectory(selectedFile);

			} else {
				// Files, and folders that cannot be read, are handed to MimeUtils.openFile instead
				// of being entered.
				MimeUtils.openFile(selectedFile, this);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 1024 matches the request code used by btn_order. The "index" extra maps to sort keys as
		// follows: 0 gives (0,0), 1 sets only fileSort to 4 and keeps the current dirSort, 2 gives
		// (2,2) and 3 gives (6,6). Other values change nothing but are still saved.
		if (requestCode == 1024 && resultCode == RESULT_OK) {
			sortIndex = intent.getIntExtra("index", 0);

			switch (sortIndex) {
			case 0:
				dirSort = 0;
				fileSort = 0;

				break;
			case 1:
				fileSort = 4;

				break;
			case 2:
				dirSort = 2;
				fileSort = 2;

				break;
			case 3:
				dirSort = 6;
				fileSort = 6;

				break;
			default:
				break;
			}

			prefsEditor.putInt("dir_sort", dirSort);
			prefsEditor.putInt("file_sort", fileSort);
			prefsEditor.putBoolean("first_sort", true);
			prefsEditor.commit();

			// The listing is reloaded with the new keys: the external storage directory if nothing
			// was tapped yet, the tapped folder itself, or the parent of a tapped file.
			if (selectedFile == null) {
				showDirectory(Environment.getExternalStorageDirectory());
				pathTabs.setPath("/sdcard");
			} else if (selectedFile.isDirectory()) {
				showDirectory(selectedFile);
				pathTabs.setPath(selectedFile.getAbsolutePath());
			} else {
				showDirectory(selectedFile.getParentFile());
				pathTabs.setPath(selectedFile.getParentFile().getAbsolutePath());

			}
		}

	}

	/**
	 * Dispatches the bar buttons by view id. After any branch, a showing currentDialog is
	 * dismissed.
	 */
	public void onClick(View v) {

		switch (v.getId()) {

		// Selects every row and updates the counter. Rename is hidden only when more than one row
		// ends up selected; with one row it keeps its current visibility.
		case R.id.btn_selected:
			unselectButton.setVisibility(View.VISIBLE);
			selectButton.setVisibility(View.GONE);
			fileAdapter.selectAll();
			selectedCountText.setText(String.format(getResources().getString(R.string.multi_selected_item), fileAdapter.getSelectedCount()));
			if (fileAdapter.getSelectedCount() > 1) {
				renameButton.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_unselected:
			unselectButton.setVisibility(View.GONE);
			selectButton.setVisibility(View.VISIBLE);
			fileAdapter.clearSelection();
			setMode(0);
			break;
		// Only snapshots the selection; the delete itself runs from dialog 1's OK button, which
		// reads selectedPositions at click time.
		case R.id.btn_delete:
			selectedPositions = fileAdapter.getSelectedPositions();
			showDialog(1);

			break;
		case R.id.btn_favorite:

			// Each selected row's path is added as a favorite. The toast needs a non-null
			// selection, but the mode is reset either way.
			selectedPositions = fileAdapter.getSelectedPositions();
			if (selectedPositions != null) {
				for (Integer integer : selectedPositions) {

					FavoriteHelper.addFavorite(this.fileList.get(integer).getPath(),
							this.context);
				}
				ToastUtil.showResToast(context, "favorite_success");
			}
			setMode(0);
			break;
		case R.id.btn_search:
			// The first tap only opens the search bar. A later tap with non-empty text searches
			// under currentPath, shows a spinner that messageHandler dismisses, and hides the
			// keyboard; empty text does nothing.
			if (mode != 2) {
				setMode(2);
			} else {
				if (searchEdit.getText().toString().length() > 0) {
					FileScanner.searchByName(searchEdit.getText().toString(),
							pathTabs.currentPath, messageHandler);
					showProgress(context.getResources()
							.getString(R.string.searching),
							ProgressDialog.STYLE_SPINNER);
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									searchEdit.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			break;
		case R.id.btn_order:
			// The extra carries the saved file_sort key, e.g. 6 after index 3 was chosen. Request
			// code 1024 is what onActivityResult checks.
			int currentSort = prefs.getInt("file_sort", 0);
			Intent intent = new Intent(context, Dialog_Order.class);
			intent.putExtra("index", currentSort);
			startActivityForResult(intent, 1024);

			break;
		// Dropping the pending move and copy lists keeps a later confirm from acting on files
		// chosen before the cancel.
		case R.id.btn_selected_cancel:
		case R.id.btn_move_cancel:
			movingFiles.clear();
			copyingFiles.clear();
			setMode(0);
			break;
		case R.id.btn_newcreate:
			// Removes any cached dialog 0; this branch uses an EditDialog instead of it.
			removeDialog(0);
			final EditDialog editDialog = new EditDialog(context, "");
			editDialog.setTitle("new_folder");
			editDialog.setPositiveListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The folder is created in the folder shown, which is reloaded to show it.
						FileDeleter.createFolder(new File(pathTabs.currentPath),
								editDialog.getInput(), Activity_Sdcards.this);
						showDirectory(new File(pathTabs.currentPath));
					} catch (Exception e) {
						e.printStackTrace();
					}

					setMode(0);
					editDialog.dismiss();
				}
			});
			editDialog.setNegativeListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editDialog.dismiss();
				}
			});

			editDialog.show();
			break;
		case R.id.btn_rename:

			removeDialog(2);

			// Gives the dialog the current name as its starting text; the OK handler reads the
			// position again when it is tapped.
			File sourceFile = fileList.get(fileAdapter
					.getLastSelectedPosition());
			final EditDialog renameDialog = new EditDialog(context,
					sourceFile.getName());
			renameDialog.setTitle("rename");
			renameDialog.setPositiveListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final File sourceFile = fileList.get(fileAdapter
							.getLastSelectedPosition());
					String sourcePath = sourceFile.getPath();
					File target = new File(sourceFile.getParentFile(),
							renameDialog.getInput());
					// The favorite entry is rewritten from the old path to the new one, then the
					// parent folder is reloaded to show the new name.
					sourceFile.renameTo(target);
					FavoriteHelper.updateFavorite(sourcePath, target.getPath(), context);
					showDirectory(sourceFile.getParentFile());

					listView.setSelection(fileAdapter.getLastSelectedPosition());
					Toast.makeText(Activity_Sdcards.this,
							R.string.rename_success, 1000).show();
					setMode(0);
					renameDialog.dismiss();
				}
			});
			renameDialog.setNegativeListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					renameDialog.dismiss();
				}
			});

			renameDialog.show();

			break;

		case R.id.btn_move:
			// Selected files are appended to movingFiles, which is emptied only by cancel, back or
			// a finished move. Mode 3 then waits for a destination tap and the confirm button.
			selectedPositions = fileAdapter.getSelectedPositions();
			if (selectedPositions != null) {
				for (Integer integer : selectedPositions) {
					pendingFile = fileList.get(integer);
					movingFiles.add(pendingFile);
				}
			}
			setMode(3);
			break;
		case R.id.btn_copy:
			// Same as move, but fills copyingFiles and enters mode 4, whose confirm button reads
			// paste.
			selectedPositions = fileAdapter.getSelectedPositions();
			if (selectedPositions != null) {
				for (Integer integer : selectedPositions) {
					pendingFile = fileList.get(integer);
					copyingFiles.add(pendingFile);
				}
			}
			setMode(4);
			break;

		case R.id.btn_compress:
			this.compressSelected();
			break;
		case R.id.btn_uncompress:
			// Extracts targetFile, the last tapped or long-pressed row, into its own parent folder
			// on a worker thread behind spinner dialog 4. onPostExecute runs whether or not unzip
			// threw, since the exception is caught in the worker.
			new AsyncTask<String, Integer, Void>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showDialog(4);

				}

				protected Void extract(String... params) {
					try {
						FileDeleter.unzip(targetFile.getAbsolutePath(),
								targetFile.getParent());
					} catch (Exception e) {
						e.printStackTrace();

					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					dismissDialog(4);
					Toast.makeText(context, R.string.uncompress_success, Toast.LENGTH_LONG)
							.show();
					showDirectory(targetFile.getParentFile());
					setMode(0);
					super.onPostExecute(result);
				}

				@Override
				protected void onProgressUpdate(Integer... progress) {
					super.onProgressUpdate(progress);

				}

				@Override
				protected Void doInBackground(String... params) {
					return extract(params);
				}
			}.execute();

			break;
		case R.id.btn_move_ok:
			// Each file is moved into targetFile, the row tapped after entering mode 3, or the
			// long-pressed row if none was tapped. Its favorite path is rewritten to
			// targetFile/name; for example, /sdcard/a.txt moved to /sdcard/Docs becomes
			// /sdcard/Docs/a.txt. An empty list shows move_fail instead.
			if (mode == 3) {
				if (!movingFiles.isEmpty()) {
					for (File file : movingFiles) {
						FileDeleter.move(file, targetFile);
						FavoriteHelper.updateFavorite(file.getPath(), new File(targetFile, file.getName()).getPath(),
								context);
					}
					Toast.makeText(this, R.string.move_success, Toast.LENGTH_LONG).show();
					this.fileAdapter.clearSelection();
					this.movingFiles.removeAll(movingFiles);
					selectedPositions = null;
					keepSelection = true;
					showDirectory(targetFile);
				} else {
					Toast.makeText(this, R.string.move_fail, Toast.LENGTH_LONG).show();
				}

			} else if (mode == 4) {
				// Whether a file exists at the relative path system/xbin/cp chooses between
				// FileDeleter.shellCopy and the Java-side FileDeleter.copy.
				boolean hasShellCp = new File("system/xbin/cp").exists();
				if (hasShellCp) {
					new AsyncTask<Object, Void, String>() {

						@Override
						protected void onPreExecute() {

							showDialog(4);
						}

						protected String copyFiles(Object... params) {
							if (!copyingFiles.isEmpty()) {
								for (File file : copyingFiles) {

									// The shell branch always passes targetFile as the
									// destination, whether it is a folder or a file.
									FileDeleter.shellCopy(file, targetFile);

								}
								return "success";
							}
							return "failed";
						}

						@Override
						protected void onPostExecute(String result) {
							removeDialog(4);

							// Reference comparison holds here because copyFiles returns the same
							// interned string literal.
							if (result == "success") {
								Toast.makeText(Activity_Sdcards.this,
										R.string.copy_success, 2000).show();
								showDirectory(targetFile);
								fileAdapter.clearSelection();
								copyingFiles.removeAll(copyingFiles);
								selectedPositions = null;
							} else {
								Toast.makeText(Activity_Sdcards.this,
										R.string.copy_fail, 2000).show();
							}

							super.onPostExecute(result);
						}

						@Override
						protected String doInBackground(Object... params) {
							return copyFiles(params);
						}
					}.execute();

				} else {

					new AsyncTask<Object, String, String>() {

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							showDialog(4);

						}

						protected String copyFiles(Object... params) {
							if (!copyingFiles.isEmpty()) {
								for (File file : copyingFiles) {
									// When the destination row is a file, the copy goes into the
									// folder that contains it.
									if (targetFile.isDirectory()) {
										FileDeleter.copy(file, targetFile);
									} else {
										FileDeleter.copy(file,
												targetFile.getParentFile());

									}

								}
								return "success";
							}
							return "failed";
						}

						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);

							dismissDialog(4);
							if (result == "success") {
								Toast.makeText(Activity_Sdcards.this,
										R.string.copy_success, Toast.LENGTH_LONG).show();
								showDirectory(targetFile.isDirectory() ? targetFile : targetFile.getParentFile());
								listView.setSelection(selectedIndex);
								fileAdapter.clearSelection();
								copyingFiles.removeAll(copyingFiles);
								selectedPositions = null;
							} else {
								Toast.makeText(Activity_Sdcards.this,
										R.string.copy_fail, Toast.LENGTH_LONG).show();

							}

						}

						@Override
						protected String doInBackground(Object... params) {

							return copyFiles(params);
						}
					}.execute();

				}
			}
			// Runs right after the copy task is started, before it finishes; clearing selection
			// and hiding the move bar does not wait for the copy.
			setMode(0);
			break;
		}

		if (currentDialog != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
		}
	}

	/**
	 * Opens a name prompt prefilled with the last selected row's name. On OK, a worker collects
	 * the rows selected at that moment and zips them next to targetFile. For example, input
	 * "photos" with targetFile /sdcard/DCIM/a.jpg writes /sdcard/DCIM/photos.zip.
	 */
	private void compressSelected() {
		File sourceFile = fileList.get(fileAdapter.getLastSelectedPosition());
		final EditDialog editDialog = new EditDialog(context,
				sourceFile.getName());
		editDialog.setTitle("compress_name");
		editDialog.setPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncTask<Object, Integer, Void>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						showDialog(4);

					}

					protected Void compressFiles(Object... params) {
						try {

							selectedPositions = fileAdapter
									.getSelectedPositions();
							if (selectedPositions != null) {
								for (Integer integer : selectedPositions) {

									compressingFiles.add(fileList.get(integer));
								}
							}

							FileDeleter.zip(compressingFiles,
									targetFile.getParent() + File.separator
											+ editDialog.getInput() + ".zip");
						} catch (Exception e) {

							e.printStackTrace();
						} finally {
							// Clearing in finally leaves the list empty for the next compress,
							// even after a failure.
							compressingFiles.clear();
						}

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						dismissDialog(4);
						Toast.makeText(context, R.string.compress_success, Toast.LENGTH_LONG)
								.show();
						showDirectory(targetFile.getParentFile());
						listView.setSelection(selectedIndex);
						setMode(0);

						super.onPostExecute(result);
					}

					@Override
					protected void onProgressUpdate(Integer... values) {
						super.onProgressUpdate(values);

					}

					@Override
					protected Void doInBackground(Object... params) {
						return compressFiles(params);
					}
				}.execute();

				editDialog.dismiss();
			}
		});
		editDialog.setNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editDialog.dismiss();

			}
		});

		editDialog.show();

	}

	@Override
	public void onBackPressed() {
		try {
			// Any running scan is cancelled first, so its results do not arrive after navigation.
			if (FileScanner.isScanning())
				FileScanner.cancel();
			// Outside mode 0, back only drops pending move and copy files and returns to browsing.
			if (mode != 0) {
				movingFiles.clear();
				copyingFiles.clear();
				setMode(0);
				return;
			} else {
				if (selectedFile == null) {
					super.onBackPressed();
					return;
				}
				// Climbs one folder per press. For example, starting from /sdcard/DCIM/Camera,
				// presses show /sdcard/DCIM, then /sdcard; the next press sees a folder named
				// sdcard and finishes. A null lastDirectory also finishes.
				if (lastDirectory != null
						&& !lastDirectory.getName().equalsIgnoreCase("sdcard")) {
					keepSelection = true;
					showDirectory(lastDirectory.getParentFile());
					lastDirectory = lastDirectory.getParentFile();
					selectedFile = lastDirectory;
					targetFile = lastDirectory;
					pathTabs.setPath(lastDirectory.getAbsolutePath());
					return;
				} else {
					this.finish();
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If navigation throws, the exception is printed and the default back action runs.
			super.onBackPressed();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		LinearLayout pathEdit = (LinearLayout) getLayoutInflater().inflate(
				R.layout.filebrowser_mkdir, null);
		final EditText input = (EditText) pathEdit.findViewById(R.id.etMkDir);
		switch (id) {

		case 0:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.new_folder)
					.setView(pathEdit)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg,
										int which) {

									// Creates the folder inside targetFile and reloads
									// targetFile's parent.
									FileDeleter.createFolder(targetFile, input.getText()
											.toString(), Activity_Sdcards.this);

									showDirectory(targetFile.getParentFile());
									setMode(0);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg,
										int whichButton) {

								}
							}).create();
			break;

		case 2:
			// The target file is captured when the dialog is built, which is why the long press
			// and btn_rename call removeDialog(2) so it is rebuilt. An empty name does nothing.
			final File target = fileList.get(fileAdapter
					.getLastSelectedPosition());
			renameLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.filebrowser_rename, null);
			renameEdit = (EditText) renameLayout.findViewById(R.id.etRename);
			renameEdit.setText(target.getName());
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.rename)
					.setView(renameLayout)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg,
										int which) {
									if (renameEdit.getText().length() > 0) {
										String pathName = target.getPath();
										File file = new File(target
												.getParentFile(), renameEdit
												.getText().toString());
										target.renameTo(file);
										FavoriteHelper.updateFavorite(pathName,
												file.getPath(), context);
										showDirectory(target.getParentFile());
										listView.setSelection(fileAdapter
												.getLastSelectedPosition());
										Toast.makeText(Activity_Sdcards.this,
												R.string.rename_success, 1000)
												.show();
										setMode(0);
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg,
										int whichButton) {

								}
							}).create();
			break;
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.query_delete_file)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg,
										int which) {

									// Each selected file is deleted and its favorite removed.
									// pendingFile ends as the last file in the list, and its
									// parent decides which folder to reload.
									if (!selectedPositions.isEmpty()) {
										for (Integer integer : selectedPositions) {

											pendingFile = fileList
													.get(integer);

											FileDeleter.deleteFile(pendingFile, context);
											FavoriteHelper
													.removeFavorite(pendingFile.getPath(),
															context);

										}

										// If the parent folder still has entries it is reloaded;
										// otherwise the tabs and listing move one level up.
										File[] files = pendingFile
												.getParentFile().listFiles();

										keepSelection = true;
										if (files.length != 0) {
											showDirectory(pendingFile
													.getParentFile());

										} else {
											// the folder is empty now, go one level up
											pathTabs.setPath(pendingFile
													.getParentFile().getParent());
											showDirectory(pendingFile
													.getParentFile()
													.getParentFile());
										}

										// Scrolls to the row just above the first deleted one when
										// there is one. For example, min 3 with 10 rows gives row
										// 2, while min 0 fails the second test and scrolls to the
										// last row.
										if (fileList.size() > 1
												+ Collections
														.min(selectedPositions)
												&& Collections
														.min(selectedPositions) - 1 >= 0) {
											listView.setSelection(Collections
													.min(selectedPositions) - 1);
										} else {
											listView.setSelection(fileList
													.size() - 1);
										}
										fileAdapter.clearSelection();
										selectedPositions = null;
										setMode(0);

									} else {
										// An empty selection deletes nothing and shows
										// delete_fail.
										Toast.makeText(Activity_Sdcards.this,
												R.string.delete_fail, Toast.LENGTH_LONG).show();
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg,
										int whichButton) {

								}
							}).create();
			break;

		case 3:
			showProgress(context.getResources().getString(R.string.working),
					ProgressDialog.STYLE_HORIZONTAL);
			dialog = progressDialog;
			break;
		case 4:
			showProgress(context.getResources().getString(R.string.working),
					ProgressDialog.STYLE_SPINNER);
			dialog = progressDialog;
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * Each call builds and shows a new dialog, replacing progressDialog, so dismissProgress only
	 * reaches the most recent one. It is cancelable, with a maximum of 100.
	 */
	public void showProgress(String message, int style) {
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);

			progressDialog.setMax(100);

			progressDialog.setMessage(message);

			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(style);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also called for every handler message, so a search spinner closes whatever the outcome.
	 */
	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Created with the no-argument Handler constructor during activity construction on the main
	 * thread, so messages run on the UI thread. For 3090 the results replace the list only when
	 * non-empty, otherwise a toast is shown. 3092 replaces the list unconditionally after clearing
	 * the old one; outside the root that old list is FileDeleter.files itself. 3091 and 9000 only
	 * show a toast.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgress();
			switch (msg.what) {
			case 3090:// search finished
				if (FileScanner.results.size() > 0) {
					fileList = FileScanner.results;
					fileAdapter = new FileIconAdapter(context, fileList);
					setListAdapter(fileAdapter);

				}else{
					ToastUtil.showResToast(context, "search_empty");
				}

				break;
			case 3091:
				Toast.makeText(context, "Scan Fail!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 3092:
				fileList.clear();
				fileList = FileScanner.results;
				fileAdapter = new FileIconAdapter(context, fileList);
				setListAdapter(fileAdapter);
				break;
			case 9000:
				Toast.makeText(context, "no Result", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};
	FileInputStream inputStream = null;

	@Override
	public void OnHeaderClick(View v, int which) {
		switch(which) {
		case 3:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps the breadcrumb row in tabs_holder: tab views in order, followed by tabSpacer as the
	 * last child. tabLabels runs parallel to the tabs, so the child count is tabLabels.size() + 1,
	 * and each tab's view id is its index.
	 */
	protected class PathTabs {
		protected LinearLayout tabsHolder = null;

		private final List<String> tabLabels = new ArrayList<String>();
		private final Button tabSpacer;
		/**
		 * The folder shown, as the listing, the search, the new-folder action and the long-press
		 * check see it; null until setPath runs.
		 */
		public String currentPath = null;

		View.OnClickListener tabClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The tab's view id is its index in tabLabels, set by addTab.
					int position = v.getId();
					pathTabs.navigateToTab(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		/**
		 * Removes every child, spacer included, and rebuilds the row: Home, then the segments from
		 * the first one containing "sd". For example, /storage/sdcard1/DCIM splits into "",
		 * storage, sdcard1, DCIM and gives Home, sdcard1, DCIM. A path without "sd" gets only
		 * Home, and a null path leaves the row empty.
		 */
		public void setPath(String filePath) {
			int childCount = tabsHolder.getChildCount();
			tabsHolder.removeViews(0, childCount);
			tabLabels.clear();
			currentPath = filePath;

			boolean currentFlag = false;

			if (currentPath != null) {
				addTab("Home");

				// only the segments from the sd card on get a tab
				if (currentPath.contains("sd")) {
					for (String tab : currentPath.split(File.separator)) {
						if (!tab.contains("sd") && !currentFlag)
							continue;
						else {
							currentFlag = true;
							addTab(tab);
						}
					}
				}

			}
			updateHomeButton();
		}

		/**
		 * A child count of 2 means Home plus the spacer, with no folder tabs. Only then does Home
		 * get the text icon and extra padding.
		 */
		protected void updateHomeButton() {
			final ImageButton homeButton = (ImageButton) tabsHolder.getChildAt(0);
			if (homeButton == null)
				return;

			final Resources resources = getResources();

			if (tabsHolder.getChildCount() == 2) // no real tabs, making it different
			{
				homeButton.setBackgroundDrawable(resources
						.getDrawable(R.drawable.custom_home_ninepatch_tab));
				homeButton.setImageDrawable(resources
						.getDrawable(R.drawable.ic_home_text));

				int padding = (int) resources.getDimension(R.dimen.home_btn_padding);
				homeButton.setPadding(padding, 0, padding, 0);

			} else // make it the same as others
			{
				homeButton.setBackgroundDrawable(resources
						.getDrawable(R.drawable.custom_home_ninepatch_tab));
				homeButton.setImageDrawable(resources
						.getDrawable(R.drawable.ic_home));

			}

		}

		/**
		 * The row starts with the spacer alone; later tabs are inserted before it.
		 */
		public PathTabs() {
			tabsHolder = (LinearLayout) findViewById(R.id.tabs_holder);

			tabSpacer = new Button(context);
			tabSpacer.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.fm_blank_tab));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					new ViewGroup.MarginLayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));

			params.setMargins(
					(int) getResources().getDimension(
							R.dimen.tab_margin_left), 0,
					(int) getResources().getDimension(
							R.dimen.tab_margin_right), 0);
			tabSpacer.setLayoutParams(params);

			tabsHolder.addView(tabSpacer);

		}

		/**
		 * The spacer is taken out and added back so it stays last. The first tab is an image-only
		 * Home button; other labels are cut to 9 characters, so "Screenshots" shows "Screensho".
		 * Scrolling right is posted after 100 ms so it runs once the new tab has been laid out.
		 */
		protected void addTab(String aTabLabel) {

			View tab;
			final LinearLayout.LayoutParams params;

			tabsHolder.removeView(tabSpacer);

			if (tabLabels.isEmpty()) {
				tab = new ImageButton(context);

				params = new LinearLayout.LayoutParams(
						new ViewGroup.MarginLayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.FILL_PARENT));
				params.setMargins(0, 0, 0, 0);
				tab.setLayoutParams(params);

			} else {
				tab = new Button(context);
				((Button) tab).setTextColor(Color.BLACK);

				tab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.custom_tab));
				if (aTabLabel.length() <= 9)
					((Button) tab).setText(aTabLabel);
				else
					((Button) tab).setText(aTabLabel.substring(0, 9));

				params = new LinearLayout.LayoutParams(
						new ViewGroup.MarginLayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.FILL_PARENT));
				params.setMargins(
						(int) getResources().getDimension(
								R.dimen.tab_margin_left), 0, 0, 0);
				tab.setLayoutParams(params);
			}

			tab.setOnClickListener(tabClickListener);
			// The id is the index this label will take in tabLabels, which the click listener
			// passes to navigateToTab.
			tab.setId(tabLabels.size());
			tabsHolder.addView(tab);

			tabLabels.add(aTabLabel);

			tabsHolder.addView(tabSpacer);

			navigationBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					navigationBar.fullScroll(View.FOCUS_RIGHT);

				}
			}, 100);

		}

		protected void navigateToTab(int tabIndex) {

			// I'm in the current path tab, no need to navigate
			if (tabIndex >= tabLabels.size() - 1)
				return;

			StringBuilder sb = new StringBuilder();

			// This count covers the tabs after tabIndex plus the spacer. For example, labels Home,
			// sdcard1, DCIM, Camera with tabIndex 1 give 3: child views 2 to 4 go, and the loop
			// drops 2 labels, leaving Home, sdcard1.
			int tabsToRemove = tabLabels.size() - tabIndex;

			// removing the tabs on the layout
			tabsHolder.removeViews(tabIndex + 1, tabsToRemove);

			// removing the labels of the dropped tabs
			for (int i = 1; i < tabsToRemove; i++)
				tabLabels.remove(tabLabels.size() - 1);

			// The spacer was among the removed views, so it is appended again to stay last.
			tabsHolder.addView(tabSpacer);
			// rebuilding the currentPath from its first (tabIndex + 1) segments
			if (tabIndex != 0) {
				// Splitting a path that starts with the separator gives an empty first element,
				// hence the i + 1. For example, "/sdcard/DCIM/Cam" with tabIndex 1 gives
				// "/sdcard". Tabs are counted from the first "sd" segment.
				String[] names = currentPath.split(File.separator);
				int first = 1;
				while (!names[first].contains("sd")) first++;
				// For /storage/sdcard1/DCIM/Camera with tabIndex 2, first is 2 and the loop runs
				// for i from 0 to 2, giving /storage/sdcard1/DCIM.
				for (int i = 0; i < first + tabIndex - 1; i++) {
					sb.append(File.separator).append(names[i + 1]);
				}
				currentPath = sb.toString();
			} else {
				// The Home tab always leads to ROOT_PATH, whatever the current path was.
				currentPath = ROOT_PATH;
			}

			// These fields are reset so that back navigation and create actions work from the new
			// folder.
			selectedFile = new File(currentPath);
			targetFile = new File(currentPath);
			lastDirectory = selectedFile;

			// Loading starts after currentPath is updated, so the root filter sees the new folder.
			showDirectory(selectedFile);

			updateHomeButton();

		}
	}

}
