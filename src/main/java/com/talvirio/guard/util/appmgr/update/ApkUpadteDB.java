/*
 * Keeps one SQLite table of app update records, with one row per app, found by the pair of package
 * name and app name through getFilterSql. Callers get the shared instance from getInstance and
 * then insert, merge, read or delete rows. Every access goes through checkOpen, and many write
 * paths call onChange to notify the single static OnUpdateListener. Values are bound as text, so
 * readers parse version code, state, position, progress and type back into numbers, and one
 * unparsable value makes a read return null. Each SQL statement runs inside a try block that
 * swallows or logs failures.
 */
package com.talvirio.guard.util.appmgr.update;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.android.managementmaster.R;
import com.talvirio.guard.CommDefs;
import com.talvirio.guard.DataMethod;

import java.util.ArrayList;
import java.util.List;

public class ApkUpadteDB extends SQLiteOpenHelper {
	/**
	 * The column order fixes the cursor indices used by the readers: 0 appname, 1 packagename, 2
	 * oldvername, 3 vername, 4 vercode, 5 oldsize, 6 size, 7 icon, 8 url, 9 date, 10 des, 11 md5,
	 * 12 state, 13 position, 14 progress, 15 type.
	 */
	protected static final String SQL_Create_APK_UPDATE = "CREATE TABLE updateinfo(appname,packagename,oldvername varchar(20),vername varchar(20),vercode varchar(20),oldsize varchar(20),size varchar(20),icon,url,date varchar(20),des,md5,state,position,progress,type)";
	public static final String APK_UPDATEDB_ITEM = "(appname,packagename,oldvername varchar(20),vername varchar(20),vercode varchar(20),oldsize varchar(20),size varchar(20),icon,url,date varchar(20),des,md5,state,position,progress,type)";
	private Context context;
	/**
	 * This field is static, so one listener serves every instance, and registering a listener
	 * replaces any previous one.
	 */
	private static OnUpdateListener mListener;
	/**
	 * Created on first use by getInstance.
	 */
	private static ApkUpadteDB mInstance = null;
	public static interface OnUpdateListener {
		void onAppUpdateChangeListener();
	}


	/**
	 * Codes written as text into the state column. isBelongDownload counts RUNNING and PAUSE as
	 * download records.
	 */
	public static class MultiDownLoadDBState {
		/** 还未开始 */
		public static final int START = 1;
		/*** 正在下载 */
		public static final int RUNNING = 2;
		/** 暂停中 */
		public static final int PAUSE = 3;
		/** 完成 */
		public static final int FINISH = 4;
		/** 下载错误 */
		public static final int ERROR = 5;
		/** 等待 */
		public static final int DELAY = 6;
	}

	public ApkUpadteDB(Context context) {
		super(context, CommDefs.APK_UPDATEDB_NAME, null, CommDefs.APK_UPDATEDB_VERSION);
		this.context = context;
	}

	/**
	 * @Description:得到单例
	 * @param context
	 * @return ApkUpadteDB UPDATE DB
	 */
	public static ApkUpadteDB getInstance(Context context) {
		// The context of the first call is kept; contexts passed on later calls are ignored.
		if (mInstance == null)
			mInstance = new ApkUpadteDB(context);
		return mInstance;
	}

	/**
	 * @Description:如果数据库中没有表单就创建表单
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 *      void
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	private void createTables(SQLiteDatabase db) {
		db.execSQL(SQL_Create_APK_UPDATE);
	}

	/**
	 * 检查数据库有没有打开
	 */
	private SQLiteDatabase checkOpen(boolean readWriteMode) throws SQLiteException {
		SQLiteDatabase mDb;
		// True picks the writable handle and false the readable one. Only getAllUpdate() and
		// getCount() ask for the readable one; the other queries here use the writable handle.
		if (readWriteMode) {
			mDb = getWritableDatabase();
		} else {
			mDb = getReadableDatabase();
		}

		// A null handle becomes an exception, so callers' try blocks handle it like any other
		// database failure.
		if (mDb == null)
			throw new SQLiteException("database not opened!");

		return mDb;
	}

	/**
	 * @Description:(插入并且更新数据库-List)
	 * @param list
	 * @param tableName void
	 */
	public void insertOrUpdateInfo(List<ApkUpdateEntity> list, String tableName) {
		// Each element goes through the single-entity merge, which means one lookup plus one write
		// per app.
		int size = list.size();
		for (int i = 0; i < size; i++) {
			insertOrUpdateInfo(list.get(i), tableName);
		}
	}

	/**
	 * @Description:(插入并且更新数据库-一个)
	 * @param entity
	 * @param tableName void
	 */
	public void insertOrUpdateInfo(ApkUpdateEntity entity, String tableName) {
		Log.v("adr", "");
		// Looks up the existing row in updateinfo by package and app name, whatever tableName is
		// passed, to choose between insert and update.
		ApkUpdateEntity tempEntity = getEntity(entity.getPkgname(), entity.getName());
		String[] vals;
		String sql;
		// 获取软件的一些信息.如名字,版本号
		if (tempEntity == null) {// 如果没有在update表中获得这个软件的有关信息,那么初始化.
			// For a new row, oldsize, icon, date and des are stored empty, and vercode, state,
			// position, progress and type are converted to text.
			vals = new String[] { entity.getName(), entity.getPkgname(), entity.oldVerName, entity.getVersionname(), Long.toString(entity.getVersioncode()), "", entity.getSize(), "", entity.getDownload(), "", "", entity.getApkmd5(), Integer.toString(entity.state), Long.toString(entity.position), Integer.toString(entity.progress), Integer.toString(entity.type) };
			sql = "insert into " + tableName + " (appname,packagename,oldvername,vername,vercode,oldsize,size,icon,url,date,des,md5,state,position,progress,type)" + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// Listeners are told about new rows and about version changes, but not about
			// same-version refreshes.
			onChange();
		} else {// 如果update表中获得这个软件的有关信息,那么就更新这个表中的数据.
			// With the same version code, only name, size and url change and date and des are
			// cleared, so state, position and progress survive. For example, a stored 12 and an
			// incoming 12 keep a paused download's position.
			if (entity.getVersioncode().equals(tempEntity.getVersioncode())) {
				vals = new String[] { entity.getVersionname(), entity.getSize(), entity.getDownload(), "", "", entity.getPkgname(), entity.getName() };
				sql = "update " + tableName + " set vername=?,size=?,url=?,date=?,des=?" + getFilterSql();
			} else {
				// With a different version code, every column except the two names is rewritten,
				// which sets state, position and progress to the entity's values.
				vals = new String[] { entity.oldVerName, entity.getVersionname(), Long.toString(entity.getVersioncode()), "", entity.getSize(), "", entity.getDownload(), "", "", entity.getApkmd5(), Integer.toString(entity.state), Long.toString(entity.position), Integer.toString(entity.progress), Integer.toString(entity.type), entity.getPkgname(), entity.getName() };
				sql = "update " + tableName + " set oldvername=?,vername=?,vercode=?,oldsize=?,size=?,icon=?,url=?,date=?,des=?,md5=?,state=?,position=?,progress=?,type=?" + getFilterSql();
				onChange();
			}
		}

		// Write failures are swallowed, so callers get no signal that the row was not stored.
		try {
			SQLiteDatabase mDb = checkOpen(true);
			mDb.execSQL(sql, vals);
		} catch (Exception e) {
		}
	}

	/**
	 * @Description:获取指定软件的信息
	 * @param entity
	 *            {@link ApkUpdateEntity} app-data
	 * @param tableName
	 *            DBName
	 * @return ApkUpdateEntity {@link ApkUpdateEntity} app
	 */
	public ApkUpdateEntity getEntity(ApkUpdateEntity entity, String tableName) {
		// Fills the caller's own entity in place with the stored version, size, url, md5 and
		// download fields and returns it. It returns null when no row matches or a number fails to
		// parse. Names, oldVerName and oldsize keep the values passed in.
		try {
			String sql_select;
			String[] name = new String[2];
			sql_select = "select * from " + tableName + getFilterSql();
			name[0] = entity.getPkgname();
			name[1] = entity.getName();
			SQLiteDatabase mDb = checkOpen(true);
			Cursor c = mDb.rawQuery(sql_select, name);
			if (c.getCount() < 1) {
				c.close();
				entity = null;
			} else {
				c.moveToFirst();
				entity.setVersionname(c.getString(3));
				entity.setVersioncode(Long.parseLong(c.getString(4)));
				entity.setSize(c.getString(6));
				entity.setDownload(c.getString(8));
				entity.setApkmd5(c.getString(11));
				entity.state = Integer.parseInt(c.getString(12));
				entity.position = Long.parseLong(c.getString(13));
				entity.progress = Integer.parseInt(c.getString(14));
				entity.type = Integer.parseInt(c.getString(15));
				c.close();
			}
		} catch (Exception e) {
			entity = null;
		}
		return entity;
	}

	/**
	 * @Description:【在删除所有的数据后更新并有选择的添加数据】,更新安装列表,第一次ListView 刷新的时候可以调用
	 * @param list String tableName
	 */
	public void deletOrUpdate(List<ApkUpdateEntity> list, String tableName) {
		// Clears the table first, so each app of the list is then stored as a new row.
		deleteAllInfo(tableName);
		int size = list.size();
		for (int i = 0; i < size; i++) {
			insertOrUpdateInfo(list.get(i), tableName);
		}
		// Fires once more after the whole batch, in addition to the notifications from the delete
		// and from each insert.
		onChange();
	}

	/**
	 * @Description:更新指定软件的信息
	 * @param entity
	 *            {@link ApkUpdateEntity} app-data
	 * @param tableName
	 *            表名
	 */
	public void deleteOrUpdateInfo(ApkUpdateEntity entity, String tableName) {
		String sql_update;
		// Overwrites version, url, md5 and state but leaves position, progress, type and
		// oldvername untouched, and notifies no listener.
		sql_update = "update " + tableName + " set vername=?,vercode=?,size=?,url=?,date=?,des=?,md5=?,state=?" + getFilterSql();
		String[] update_vals = new String[] { entity.getVersionname(), Long.toString(entity.getVersioncode()), entity.getSize(), entity.getDownload(), "", "", entity.getApkmd5(), Integer.toString(entity.state), entity.getPkgname(), entity.getName() };
		try {
			SQLiteDatabase mDb = checkOpen(true);
			mDb.execSQL(sql_update, update_vals);
		} catch (Exception e) {
		}
	}

	/**
	 * 去掉在list中,但表中没有记录的软件的信息
	 * 
	 * @param list
	 *            有可能更新的软件信息
	 * @param tableName
	 *            DB's Name
	 * @return 本机能用的更新数据
	 */
	public List<ApkUpdateEntity> getAllUpdate(List<ApkUpdateEntity> list, String tableName) {
		// j counts removals, so i - j is the current index of the i-th original element. For
		// example, with [A,B,C] and no row for B, i=1 removes B and sets j=1, then i=2 reads index
		// 1, which is C. The same list is changed and returned, and getEntity overwrites kept
		// entries with their stored values.
		int size = list.size(), j = 0;
		for (int i = 0; i < size; i++) {
			ApkUpdateEntity entity = getEntity(list.get(i - j), tableName);
			if (entity == null) {
				list.remove(i - j);
				j++;
			}
		}
		return list;
	}

	/**
	 * @Description:删除指定卸载软件的信息
	 * @param packageName
	 *            软件的包名，如com.go.launcher
	 * @param appName
	 *            软件的名字 void
	 */
	public void deleteUninstallDataInfo(String packageName, String appName) {
		try {
			String sql;
			String[] vals;
			// Always targets updateinfo, whereas deleteDataInfo takes the table name as an
			// argument.
			sql = "delete from updateinfo" + getFilterSql();
			vals = new String[] { packageName, appName };
			SQLiteDatabase mDb = checkOpen(true);
			mDb.execSQL(sql, vals);
			onChange();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description:删除指定包名的软件信息
	 * @param packageName
	 *            软件的包名，如com.go.launcher void
	 */
	public void deleteUninstallDataInfo(String packageName) {
		try {
			String sql;
			String[] vals;
			// Matches the package name only, so every row for that package is removed whatever its
			// app name.
			sql = "delete from updateinfo where packagename=?";
			vals = new String[] { packageName };
			SQLiteDatabase mDb = checkOpen(true);
			mDb.execSQL(sql, vals);
			onChange();
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * @Description:删除指定表的指定软件的信息
	 * @param tableName
	 *            表名
	 * @param entity
	 *            {@link ApkUpdateEntity} app-data void
	 */
	public void deleteDataInfo(String tableName, ApkUpdateEntity entity) {
		try {
			String sql;
			String[] vals;
			sql = "delete from " + tableName + getFilterSql();
			vals = new String[] { entity.getPkgname(), entity.getName() };
			SQLiteDatabase mDb = checkOpen(true);
			mDb.execSQL(sql, vals);
			onChange();
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * @Description:删除指定表的全部信息;
	 * @param tableName void
	 */
	public void deleteAllInfo(String tableName) {
		try {
			String sql;
			// Removes every row but keeps the table itself.
			sql = "delete from " + tableName;
			SQLiteDatabase mDb = checkOpen(true);
			mDb.execSQL(sql);
			onChange();
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Shared WHERE clause: every caller must bind the package name first and the app name second.
	 */
	private String getFilterSql() {
		return " where packagename=? and appname=?";
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs the same table creation as onCreate, without dropping or migrating existing rows.
		createTables(db);
	}

	/**
	 * @Description:判断是否有下载记录
	 * @param packageName
	 * @param apkName
	 * @return boolean 有下载记录的话，true,否则false
	 */
	public boolean haveMultiDownLoadRecord(String packageName, String apkName) {
		try {
			String sql_getstate;
			String[] state = new String[2];
			// Reads the state column (index 12) of the first matching row. No row, or any parse or
			// database error, counts as having no record.
			sql_getstate = "select * from updateinfo" + getFilterSql();
			state[0] = packageName;
			state[1] = apkName;
			SQLiteDatabase mDb = checkOpen(true);
			Cursor c = mDb.rawQuery(sql_getstate, state);
			if (c.getCount() < 1) {
				c.close();
				return false;
			} else {
				c.moveToFirst();
				int s = Integer.parseInt(c.getString(12));
				return isBelongDownload(s);
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @Description:通过包名&名字得到下载软件的信息
	 * @param packageName
	 *            App's PKG
	 * @param apkName
	 *            App's Name
	 * @return {@link ApkUpdateEntity} APPS data
	 */
	public ApkUpdateEntity getEntity(String packageName, String apkName) {
		try {
			String sql_select;
			String[] name = new String[2];
			sql_select = "select * from updateinfo" + getFilterSql();
			name[0] = packageName;
			name[1] = apkName;
			SQLiteDatabase mDb = checkOpen(true);
			Cursor c = mDb.rawQuery(sql_select, name);
			if (c.getCount() < 1) {
				c.close();
				return null;
			} else {
				c.moveToFirst();
				// The fresh entity carries only version, size, url, md5 and download fields; its
				// name and package fields are not read from the row.
				ApkUpdateEntity entity = new ApkUpdateEntity();
				entity.setVersionname(c.getString(3));
				entity.setVersioncode(Long.parseLong(c.getString(4)));
				entity.setSize(c.getString(6));
				entity.setDownload(c.getString(8));
				entity.setApkmd5(c.getString(11));
				entity.state = Integer.parseInt(c.getString(12));
				entity.position = Long.parseLong(c.getString(13));
				entity.progress = Integer.parseInt(c.getString(14));
				entity.type = Integer.parseInt(c.getString(15));
				c.close();
				return entity;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @Description:判断是否有进入downlaod列表
	 * @param state
	 *            :所有和下载有关的状态
	 * @return boolean 状态为RUNNING、PAUSE或12时返回true, 否则false
	 */
	private boolean isBelongDownload(int state) {
		if (state == MultiDownLoadDBState.RUNNING || state == MultiDownLoadDBState.PAUSE || state == UpdateConstantUpdate.APK_UPDATE_START) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @Description:获取全部的信息
	 * @return ArrayList<ApkUpdateEntity> Array of apkUpdatesEntity's map-data
	 *         {@link ApkUpdateEntity} form<br>
	 *         {"name","packagename","verionname","versioncode","size",
	 *         "download","state","poststion","progress","type"}
	 */
	public ArrayList<ApkUpdateEntity> getAllUpdate() {
		try {
			SQLiteDatabase mDb = checkOpen(false);
			Cursor c = mDb.rawQuery("select * from updateinfo", null);
			// An empty table yields null rather than an empty list, and so does any error, so
			// callers must check for null.
			if (c.getCount() < 1) {
				c.close();
				return null;
			}
			c.moveToFirst();
			int count = c.getCount();
			ApkUpdateEntity entity;
			ArrayList<ApkUpdateEntity> list = new ArrayList<ApkUpdateEntity>();
			// The loop is bounded by both the row count and isAfterLast. Columns 7, 9 and 10
			// (icon, date and des) are not read back.
			for (int i = 0; i < count && !c.isAfterLast(); i++) {
				// get Apps Infomation from DB
				entity = new ApkUpdateEntity();
				entity.setName(c.getString(0));
				entity.setPkgname(c.getString(1));
				entity.oldVerName = c.getString(2);
				entity.setVersionname(c.getString(3));
				entity.setVersioncode(Long.parseLong(c.getString(4)));
				entity.oldsize = c.getString(5);
				entity.setSize(c.getString(6));
				entity.setDownload(c.getString(8));
				entity.setApkmd5(c.getString(11));
				entity.state = Integer.parseInt(c.getString(12));
				entity.position = Long.parseLong(c.getString(13));
				entity.progress = Integer.parseInt(c.getString(14));
				entity.type = Integer.parseInt(c.getString(15));
				list.add(entity);
				c.moveToNext();
			}
			// FIXME c.close()和throw others 没放到finally中
			c.close();
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @Description:通过包名得到软件的某差量信息，主要为了更新状态仅仅用了state
	 *                                         ,position
	 *                                         ,progress,md5等数据
	 * @param packageName
	 *            软件的包名
	 * @return ApkUpdateEntity {@link ApkUpdateEntity} APP-DATA
	 */
	public ApkUpdateEntity getEntity(String packageName) {
		try {
			String sql_getstate;
			String[] state;
			// Filters by package name only and uses the first matching row.
			sql_getstate = "select * from updateinfo where packagename=?";
			state = new String[] { packageName };
			SQLiteDatabase mDb = checkOpen(true);
			Cursor c = mDb.rawQuery(sql_getstate, state);
			if (c.getCount() < 1) {
				c.close();
				return null;
			} else {
				c.moveToFirst();
				// Only state, position, progress and md5 are filled; every other field keeps its
				// default.
				ApkUpdateEntity entity = new ApkUpdateEntity();
				entity.state = Integer.parseInt(c.getString(12));
				entity.position = Long.parseLong(c.getString(13));
				entity.progress = Integer.parseInt(c.getString(14));
				entity.setApkmd5(c.getString(11));
				c.close();
				return entity;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @Description:更新状态
	 * @param name
	 * @param url
	 * @param state
	 * @param progress void
	 */
	public void updateState(String name, String url, int state, int progress) {
		// Values bind in order to state, progress, then the filter's packagename and appname, so
		// name must hold the package name and url the app name.
		String[] vals = new String[] { Integer.toString(state), Integer.toString(progress), name, url };
		String sql = "update updateinfo set state=?,progress=?" + getFilterSql();
		try {
			SQLiteDatabase mDb = checkOpen(true);
			mDb.execSQL(sql, vals);
			onChange();
		} catch (Exception e) {

		}
	}

	/**
	 * @Description:更新downlaod的状态
	 * @param name
	 * @param url
	 * @param position
	 * @param progress
	 * @param state void
	 */
	public void updateDownload(String name, String url, long position, int progress, int state) {
		// The binding order makes name the package name and url the app name, as in updateState.
		String[] vals = new String[] { Long.toString(position), Integer.toString(progress), Integer.toString(state), name, url };
		String sql = "update updateinfo set position=?,progress=?,state=?" + getFilterSql();
		try {
			SQLiteDatabase mDb = checkOpen(true);
			mDb.execSQL(sql, vals);
			// Only a FINISH state notifies the listener; writes of intermediate position and
			// progress stay silent.
			if (state == MultiDownLoadDBState.FINISH)
				onChange();
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * @Description:在updateDB中，存在与数据库的个数SIZE
	 * @return int DB' Size
	 */
	public int getCount() {
		int count = 0;
		try {
			SQLiteDatabase mDb = checkOpen(false);
			Cursor c = mDb.rawQuery("select * from updateinfo", null);
			// Counts by fetching every row; if an error occurs, count stays 0.
			count = c != null ? c.getCount() : 0;
			c.close();
		} catch (Exception e) {
			e.toString();
		}
		return count;
	}

	public String getCountString() {
		// The count is queried a second time for the formatted text. A zero count replaces that
		// text with the none string.
		int count = getCount();
		String num = DataMethod.getString(context, R.string.appmgr_update_detail, getCount());
		if (count == 0)
			num = DataMethod.getString(context, R.string.appmgr_update_detail_none);
		return num;
	}

	public static void registerUpdateListener(OnUpdateListener listener) {
		mListener = listener;
	}

	public static void unregisterUpdateListener() {
		mListener = null;
	}

	private void onChange() {
		if (mListener != null) {
			mListener.onAppUpdateChangeListener();
		}
	}

}
