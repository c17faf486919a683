/*
 * Stores and reads app-store entries in SQLite through AppDbHelper. Most statements are limited to
 * the current user by adding UserInfoVO.toDbSqlString() to the WHERE clause. Every write method
 * starts a new thread that opens its own database, runs a check-then-insert or a single statement,
 * and closes the database, so callers return before the write lands and separate calls finish in
 * no fixed order. The read methods getAppBeanList, getAppBean, getAppByPkgName and getUpdate run
 * on the calling thread, and the first three map rows to AppBean through the private
 * getAppBeanList. The tables used are app_list, t_apps, update_info, the caller-named table, and
 * Downloader through AppDownLoadDbHelper.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.UserInfoVO;

public class AppBeanDao implements AppStoreConstant {
	/**
	 * Used only to build a fresh AppDbHelper, or to fetch the AppDownLoadDbHelper instance, for
	 * each operation.
	 */
	private Context mContext;
	private String TAG = "AppBeanDao";

	public AppBeanDao(Context context) {
		mContext = context;
	}

	/**
	 * Inserts appBean into the named table for the current user unless a row with the same user
	 * filter and appId already exists; an existing row is left as it is, not updated. The table
	 * name is concatenated into the SQL, so it must be a real table name.
	 */
	public void addAppBean(final String table, final AppBean appBean) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				AppDbHelper dbh = new AppDbHelper(mContext);
				SQLiteDatabase database = null;
				try {
					database = dbh.getWritableDatabase();
					// 判重
					StringBuilder sqlCount = new StringBuilder("SELECT * FROM ")
							.append(table)
							.append(" WHERE ")
							.append(UserInfoVO.toDbSqlString())
							.append(" and appId=?");
					// The appId is bound as a selection argument through String.valueOf, so a null
					// appId is looked up as the text "null".
					Cursor c = database.rawQuery(sqlCount.toString(),
							new String[] { String.valueOf(appBean.getAppId()) });
					// Only whether a row exists matters here; the cursor is closed before the
					// insert so it is not held open during the write.
					boolean exists = c != null && c.getCount() > 0;
					if (c != null) {
						c.close();
					}
					if (exists) {
						return;
					}
					// 7 is just the initial capacity; the map grows to hold the 25 columns put
					// below.
					ContentValues cv = new ContentValues(7);
					cv.put("store_id", appBean.getId());
					cv.put("app_key", appBean.getAppKey());
					cv.put("app_name", appBean.getAppName());
					cv.put("type", appBean.getType());
					cv.put("download_url", appBean.getDownloadUrl());
					cv.put("icon_url", appBean.getIconLoc());
					cv.put("state", appBean.getState());
					cv.put("install_path", appBean.getInstallPath());
					// The stored version comes from AppUtils.getAppInstallVersion(appBean), not
					// from a single bean getter.
					cv.put("app_ver",
							AppUtils.getAppInstallVersion(appBean));
					cv.put("max_ver", appBean.getMaxVersion());
					cv.put("certificates_path",
							appBean.getCertificatesPath());
					cv.put("certificates_pwd",
							appBean.getCertificatesPwd());
					cv.put("package_name", appBean.getPackageName());
					cv.put("certificates_url",
							appBean.getCertificatesUrl());
					cv.put("appId", appBean.getAppId());
					cv.put("mainApp", appBean.getMainApp());
					cv.put("wgtAppId", appBean.getWgtAppId());
					cv.put("default_app", appBean.getDefaultApp());
					cv.put("remain_app", appBean.getRemainApp());
					cv.put("new_app", appBean.getNewApp());
					cv.put("app_size", appBean.getAppSize());
					cv.put("isOmmApp", appBean.getIsOMMApp());

					// Stamps the row with the current tenant, domain and login name taken from
					// UserInfoVO at the time the thread runs, not at the time of the call.
					cv.put("tenantAccount",
							UserInfoVO.getTenantAccount());
					cv.put("domainName", UserInfoVO.getDomainName());
					cv.put("loginName", UserInfoVO.getUserName());

					// SQLiteDatabase.insert returns -1 on failure instead of throwing, and that
					// value is only logged.
					long rowId = database.insert(table, null, cv);
					LogUtils.logDebug("addAppBean rowId = " + rowId);
				} catch (SQLException e) {
					LogUtils.oe("addAppBean", e);
				} finally {
					database.close();
				}
			}
		}).start();
	}

	/**
	 * Removes every row of the named table for all users, because no user filter is added; the
	 * table name goes straight into the SQL.
	 */
	public void deleteAllFromTable(final String table) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				AppDbHelper dbh = new AppDbHelper(mContext);
				SQLiteDatabase database = null;
				try {
					database = dbh.getWritableDatabase();
					StringBuilder sql = new StringBuilder("DELETE FROM ");
					sql.append(table);
					database.execSQL(sql.toString());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (database != null) {
						database.close();
					}
				}
			}
		}).start();
	}

	/**
	 * Hands each non-null bean to addAppBean, which starts one thread per bean, so a list of n
	 * beans starts n threads and this method returns before any insert finishes. Failures happen
	 * on those threads and do not reach this method.
	 */
	public void addAppList(String table, List<AppBean> list) {
		if (list == null || list.size() < 1) {
			return;
		}
		try {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				AppBean appBean = list.get(i);
				if (appBean == null) {
					continue;
				}
				addAppBean(table, appBean);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes rows with this appId from the named table for every user, since no UserInfoVO filter
	 * is used. The text "null" in any letter case is also treated as no appId.
	 */
	public void deleteApp(final String table, final String appId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				AppDbHelper dbh = new AppDbHelper(mContext);
				SQLiteDatabase database = null;
				try {
					database = dbh.getWritableDatabase();
					// 如果appId为空或null，则不执行删除。
					if (!TextUtils.isEmpty(appId)
							&& !"null".equalsIgnoreCase(appId)) {
						StringBuilder deleteSql = new StringBuilder(
								"DELETE FROM ").append(table).append(
								" WHERE appId=?");
						database.execSQL(deleteSql.toString(),
								new Object[] { appId });
						LogUtils.logDebug("deleteSql:" + deleteSql.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (database != null) {
						database.close();
					}
				}
			}
		}).start();
	}

	/**
	 * Sets app_ver to installVer, and max_ver and install_path from the bean, for the current
	 * user's row. A null value becomes the text "null" through String.valueOf.
	 */
	public void updateAppVer(final AppBean appBean, final String installVer) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				AppDbHelper dbh = new AppDbHelper(mContext);
				SQLiteDatabase database = null;
				try {
					database = dbh.getWritableDatabase();
					StringBuilder sb = new StringBuilder("Update ");
					sb.append("app_list").append(" set ").append(
							"app_ver = ?");
					sb.append(",");
					sb.append("max_ver = ?");
					sb.append(",");
					sb.append("install_path = ?");
					sb.append(" where ").append(UserInfoVO.toDbSqlString());
					sb.append(" and ").append("appId").append(" = ?");
					LogUtils.logDebug("updateAppVer sql:" + sb.toString());
					// Bind order matches the placeholders: app_ver, max_ver, install_path, then
					// appId. If no row matches the user and appId, nothing changes and no error is
					// raised.
					database.execSQL(sb.toString(), new Object[] {
							String.valueOf(installVer),
							String.valueOf(appBean.getMaxVersion()),
							String.valueOf(appBean.getInstallPath()),
							String.valueOf(appBean.getAppId()) });
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (database != null) {
						database.close();
					}
				}

			}
		}).start();
	}

	/**
	 * Sets state and install_path on every app_list row with this appId, for all users, because
	 * the WHERE clause has no user filter. state is bound as its decimal text, for example 2
	 * becomes "2", and a null installPath is stored as the text "null".
	 */
	public void updateAppState(final String appId, final int state,
			final String installPath) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				AppDbHelper dbh = new AppDbHelper(mContext);
				SQLiteDatabase database = null;
				try {
					database = dbh.getWritableDatabase();
					StringBuilder sb = new StringBuilder("Update ");
					sb.append("app_list").append(" set ").append(
							"state = ?");
					sb.append(", ");
					sb.append("install_path=?");
					sb.append(" where ");
					sb.append("appId").append(" = ?");
					LogUtils.logDebug("updateAppState sql：" + sb.toString());
					database.execSQL(sb.toString(), new Object[] {
							String.valueOf(state),
							String.valueOf(installPath),
							String.valueOf(appId) });
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (database != null) {
						database.close();
					}
				}

			}
		}).start();
	}

	/**
	 * Refreshes store metadata and max_ver on app_list rows with the bean's appId, for all users.
	 * It leaves state, install_path, app_ver, wgtAppId, new_app and the user columns untouched, so
	 * local install progress survives a catalogue refresh.
	 */
	public void updateAppLocatData(final AppBean appBean) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				AppDbHelper dbh = new AppDbHelper(mContext);
				SQLiteDatabase database = null;
				try {
					database = dbh.getWritableDatabase();
					StringBuilder sb = new StringBuilder("Update ");
					sb.append("app_list").append(" set ")
							.append("store_id = ?, ");
					sb.append("app_key = ?, ");
					sb.append("app_name = ?, ");
					sb.append("type = ?, ");
					sb.append("download_url = ?, ");
					sb.append("icon_url = ?, ");
					sb.append("mainApp = ?, ");
					sb.append("certificates_path = ?, ");
					sb.append("certificates_pwd = ?, ");
					sb.append("certificates_url = ?, ");
					sb.append("package_name = ?, ");
					sb.append("default_app = ?, ");
					sb.append("remain_app = ?, ");
					sb.append("app_size = ?, ");
					sb.append("isOmmApp = ?");
					// 添加更新 max_ver 字段
					sb.append(", ").append("max_ver=?");

					sb.append(" where ").append("appId")
							.append(" = ?");
					LogUtils.logDebug("updateAppLocatData sql：" + sb.toString());
					// The 17 values must stay in the same order as the 16 SET columns, followed by
					// appId last. Each value passes through String.valueOf, so a null getter
					// result is stored as "null".
					database.execSQL(sb.toString(), new Object[] {
							String.valueOf(appBean.getId()),
							String.valueOf(appBean.getAppKey()),
							String.valueOf(appBean.getAppName()),
							String.valueOf(appBean.getType()),
							String.valueOf(appBean.getDownloadUrl()),
							String.valueOf(appBean.getIconLoc()),
							String.valueOf(appBean.getMainApp()),
							String.valueOf(appBean.getCertificatesPath()),
							String.valueOf(appBean.getCertificatesPwd()),
							String.valueOf(appBean.getCertificatesUrl()),
							String.valueOf(appBean.getPackageName()),
							String.valueOf(appBean.getDefaultApp()),
							String.valueOf(appBean.getRemainApp()),
							String.valueOf(appBean.getAppSize()),
							String.valueOf(appBean.getIsOMMApp()),
							String.valueOf(appBean.getMaxVersion()),
							String.valueOf(appBean.getAppId()) });
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (database != null) {
						database.close();
					}
				}

			}
		}).start();
	}

	/**
	 * Runs the query on the calling thread with a readable database and turns each row into an
	 * AppBean. Returns an empty list, never null, when nothing matches or a SQLException is
	 * caught.
	 */
	private List<AppBean> getAppBeanList(final String sql,
			final String[] selectionArgs) {
		List<AppBean> list = new ArrayList<AppBean>();
		AppDbHelper dbh = new AppDbHelper(mContext);
		SQLiteDatabase database = null;
		Cursor c = null;
		try {
			database = dbh.getReadableDatabase();
			c = database.rawQuery(sql, selectionArgs);
			if (c != null) {
				// Column indices are looked up once before the loop. getColumnIndex returns -1 for
				// a missing column, and only wgtAppId and new_app are checked for that, so the
				// query must return every other column read here.
				int storeIdIndex = c.getColumnIndex("store_id");
				int appNameIndex = c.getColumnIndex("app_name");
				int appTypeIndex = c.getColumnIndex("type");
				int downloadUrlIndex = c
						.getColumnIndex("download_url");
				int iconUrlIndex = c.getColumnIndex("icon_url");
				int stateIndex = c.getColumnIndex("state");
				int installPathIndex = c
						.getColumnIndex("install_path");
				int installVerIndex = c.getColumnIndex("app_ver");
				int maxVerIndex = c.getColumnIndex("max_ver");
				int certificatesPathIndex = c
						.getColumnIndex("certificates_path");
				int certificatesPwdIndex = c
						.getColumnIndex("certificates_pwd");
				int packageNameIndex = c
						.getColumnIndex("package_name");
				int certificatesUrlIndex = c
						.getColumnIndex("certificates_url");
				int appIdIndex = c.getColumnIndex("appId");
				int wgtAppIdIndex = c.getColumnIndex("wgtAppId");
				int mainAppIndex = c.getColumnIndex("mainApp");
				int newAppIndex = c.getColumnIndex("new_app");
				int appSizeIndex = c.getColumnIndex("app_size");
				int appKeyIndex = c.getColumnIndex("app_key");
				int isOMMAppIndex = c.getColumnIndex("isOmmApp");
				// state, type and new_app are read as ints. default_app and remain_app are not
				// copied back into the bean.
				while (c.moveToNext()) {
					AppBean appBean = new AppBean();
					appBean.setId(c.getString(storeIdIndex));
					appBean.setAppName(c.getString(appNameIndex));
					appBean.setType(c.getInt(appTypeIndex));
					appBean.setDownloadUrl(c.getString(downloadUrlIndex));
					appBean.setIconLoc(c.getString(iconUrlIndex));
					appBean.setState(c.getInt(stateIndex));
					// app_ver goes into installVersion, while max_ver keeps the newest version the
					// store reported.
					appBean.setInstallVersion(c.getString(installVerIndex));
					appBean.setMaxVersion(c.getString(maxVerIndex));
					appBean.setCertificatesPath(c
							.getString(certificatesPathIndex));
					appBean.setCertificatesPwd(c.getString(certificatesPwdIndex));
					appBean.setPackageName(c.getString(packageNameIndex));
					appBean.setCertificatesUrl(c.getString(certificatesUrlIndex));
					appBean.setAppId(c.getString(appIdIndex));
					appBean.setAppSize(c.getString(appSizeIndex));
					appBean.setAppKey(c.getString(appKeyIndex));
					if (wgtAppIdIndex > -1) {
						appBean.setWgtAppId(c.getString(wgtAppIdIndex));
					}
					appBean.setMainApp(c.getString(mainAppIndex));
					// only type 3 entries carry their install path
					if (appBean.getType() == 3) {
						appBean.setInstallPath(c.getString(installPathIndex));
					}
					if (newAppIndex >= 0) {
						appBean.setNewApp(c.getInt(newAppIndex));
					}
					appBean.setIsOMMApp(c.getString(isOMMAppIndex));
					list.add(appBean);
				}
			}
		} catch (SQLException e) {
			LogUtils.oe("getAppBeanList", e);
		} finally {
			// The cursor is closed before the database it came from.
			if (c != null) {
				c.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return list;
	}

	/**
	 * Returns all of the current user's app_list rows in _id order, which is insertion order. The
	 * argument array is empty because the SQL has no placeholders.
	 */
	public List<AppBean> getAppBeanList() {
		final String sql = new StringBuilder("SELECT * FROM ")
				.append("app_list").append(" WHERE ")
				.append(UserInfoVO.toDbSqlString()).append(" ORDER BY _id")
				.toString();
		return getAppBeanList(sql, new String[] {});
	}

	/**
	 * Returns the current user's first app_list row with this appId, or null if there is none.
	 */
	public AppBean getAppBean(String appId) {

		return getAppBeanByUserInfoAndOtherKey("app_list",
				"appId", appId);
	}


	 /**
	  * whereKey is concatenated into the SQL, while whereValue is bound. A null whereValue becomes
	  * "null" and matches only rows that store that text. When several rows match, the first in
	  * the query's order is returned.
	  */
	 private AppBean getAppBeanByUserInfoAndOtherKey(String table,
	            String whereKey, String whereValue) {
	    	final StringBuilder sql = new StringBuilder("SELECT * FROM ")
					.append(table).append(" WHERE ")
					.append(UserInfoVO.toDbSqlString())
					.append(" and ").append(whereKey).append("=?");
	        List<AppBean> semiAppBeans = getAppBeanList(sql.toString(),
	        		new String[] { String.valueOf(whereValue) });
	        AppBean appBean = null;
	        if (semiAppBeans != null && semiAppBeans.size() != 0)
	        {
	            appBean = semiAppBeans.get(0);
	        }
	        return appBean;
	    }


	/**
	 * Same lookup as getAppBean, but keyed on package_name; returns null when the user has no row
	 * for that package.
	 */
	public AppBean getAppByPkgName(final String pkg) {
		return  getAppBeanByUserInfoAndOtherKey("app_list",
				"package_name", pkg);
	}

	/**
	 * Resets the current user's app_list row to not installed (state 0), no longer default
	 * (default_app 0) and retained (remain_app 1). Its app_ver is copied from the matching t_apps
	 * row.
	 */
	public void deleteDefaultApp(final String appId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Returns before any database is opened, so an empty appId changes nothing.
				if (TextUtils.isEmpty(appId)) {
					return;
				}
				AppDbHelper dbh = new AppDbHelper(mContext);
				SQLiteDatabase database = null;
				try {
					database = dbh.getWritableDatabase();
					StringBuilder sqlquery = new StringBuilder("SELECT ");
					sqlquery.append("app_ver").append(" FROM ")
							.append("t_apps").append(" WHERE ")
							.append(UserInfoVO.toDbSqlString());
					sqlquery.append(" and ").append("appId")
							.append("=?");
					Cursor cursor = database
							.rawQuery(sqlquery.toString(), new String[] { appId });
					String appVer = null;
					if (cursor != null && cursor.getCount() > 0) {
						// Only the first matching t_apps row is read. If there is none, appVer
						// stays null and is written to app_list as the text "null".
						while (cursor.moveToNext()) {
							appVer = cursor.getString(cursor
									.getColumnIndex("app_ver"));
							break;
						}
					}
					if (cursor != null) {
						cursor.close();
					}

					StringBuilder sb = new StringBuilder("Update ");
					sb.append("app_list").append(" set ");
					sb.append("state=0");
					sb.append(", ").append("app_ver=?");
					sb.append(", ").append("default_app=0");
					sb.append(", ").append("remain_app=1");
					sb.append(" where ").append(UserInfoVO.toDbSqlString());
					sb.append(" and ").append("appId").append(" = ?");
					LogUtils.logDebug("deleteDefaultApp sql：" + sb.toString());
					database.execSQL(sb.toString(), new Object[] {
							String.valueOf(appVer), appId });
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (database != null) {
						database.close();
					}
				}
			}
		}).start();

	}

	/**
	 * Deletes only the current user's t_apps row for this appId; app_list is not changed here.
	 */
	public void deleteDownloadApp(final String appId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (TextUtils.isEmpty(appId)) {
					return;
				}
				AppDbHelper dbh = new AppDbHelper(mContext);
				SQLiteDatabase database = null;
				try {
					database = dbh.getWritableDatabase();
					StringBuilder sb = new StringBuilder("DELETE FROM ");
					sb.append("t_apps").append(" where ")
							.append(UserInfoVO.toDbSqlString());
					sb.append(" and ").append("appId")
							.append(" = ?");
					LogUtils.logDebug("deleteDownloadApp sql:" + sb.toString());
					database.execSQL(sb.toString(), new Object[] { appId });
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (database != null) {
						database.close();
					}
				}

			}
		}).start();
	}

	/**
	 * Removes download-manager records whose url equals the bean's download URL, through the
	 * shared AppDownLoadDbHelper instance. Does nothing when the bean or its URL is missing.
	 */
	public void deleteDownFileWithDB(final AppBean appBean) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (appBean == null
							|| TextUtils.isEmpty(appBean.getDownloadUrl())) {
						return;
					} else {
						AppDownLoadDbHelper databaseHelper = AppDownLoadDbHelper
								.getInstance(mContext);
						SQLiteDatabase db = databaseHelper.getWritableDatabase();
						StringBuilder sql = new StringBuilder(
								"DELETE FROM Downloader");
						sql.append(" WHERE url=?");
						db.execSQL(sql.toString(),
								new Object[] { appBean.getDownloadUrl() });
						db.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Inserts an update_info row with the new version, the update URL and the local file path.
	 * There is no duplicate check, so repeated calls add more rows, and getUpdate reads only the
	 * first.
	 */
	public void addUpdate(final AppBean appBean, final String appVer, final String updateUrl, final String filePath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppDbHelper dbh = new AppDbHelper(mContext);
				SQLiteDatabase database = null;
				try {
					database = dbh.getWritableDatabase();
					// The capacity 6 matches the six columns put below.
					ContentValues cv = new ContentValues(6);
					cv.put("store_id", appBean.getId());
					cv.put("appId", appBean.getAppId());
					cv.put("app_name", appBean.getAppName());
					cv.put("app_ver", appVer);
					cv.put("download_url", updateUrl);
					cv.put("file_path", filePath);
					long insertId = database.insert("update_info", null, cv);
					LogUtils.logDebug("insertId=========" + insertId);
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					database.close();
				}
			}
		}).start();

	}

	/**
	 * Removes every update_info row for this appId, with no user filter; an empty appId returns
	 * before the database is opened.
	 */
	public void deleteUpdate(final String appId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(appId)) {
					return;
				}
				AppDbHelper dbh = new AppDbHelper(mContext);
				SQLiteDatabase database = null;
				try {
					database = dbh.getWritableDatabase();
					StringBuilder sql = new StringBuilder("DELETE FROM ");
					sql.append("update_info").append(" WHERE ")
							.append(" appId=?");
					database.execSQL(sql.toString(), new Object[] { appId });

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (database != null) {
						database.close();
					}
				}
			}
		}).start();
	}

	/**
	 * Runs synchronously and returns {file_path, app_ver} from the first update_info row for
	 * appId. For example, a row with "/sdcard/a.apk" and "2.0" returns {"/sdcard/a.apk", "2.0"}.
	 * Returns null for an empty appId, no match or a caught exception.
	 */
	public String[] getUpdate(final String appId) {
		String[] path = null;
		if (!TextUtils.isEmpty(appId)) {
			AppDbHelper dbh = new AppDbHelper(mContext);
			SQLiteDatabase db = null;
			try {
				db = dbh.getWritableDatabase();
				StringBuilder sql = new StringBuilder("SELECT * ");
				sql.append("FROM ").append("update_info")
						.append(" WHERE ").append(" appId=?");
				Cursor c = db.rawQuery(sql.toString(), new String[] { appId });
				if (c != null && c.getCount() > 0) {
					while (c.moveToNext()) {
						String filePath = c.getString(c
								.getColumnIndex("file_path"));
						String appVer = c.getString(c
								.getColumnIndex("app_ver"));
						path = new String[] { filePath, appVer };
						break;
					}
				}
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return path;
	}

	/**
	 * upstate is appended as a literal, so upstate 1 builds "set new_app = 1 where ... and appId =
	 * ?", while appId stays bound. Only the current user's row is changed.
	 */
	public void updateNewAppState(final String appId, final int upstate) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				AppDbHelper dbh = new AppDbHelper(mContext);
				SQLiteDatabase db = null;
				try {
					db = dbh.getWritableDatabase();
					StringBuilder sb = new StringBuilder("Update ");
					sb.append("app_list").append(" set ")
							.append("new_app = ")
							.append(upstate);
					sb.append(" where ").append(UserInfoVO.toDbSqlString());
					sb.append(" and ").append("appId").append(" = ?");
					db.execSQL(sb.toString(),
							new Object[] { String.valueOf(appId) });
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.close();
					}
				}
			}
		}).start();

	}
}
