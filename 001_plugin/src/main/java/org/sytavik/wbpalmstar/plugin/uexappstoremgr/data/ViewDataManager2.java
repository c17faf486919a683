/*
 * Manages app store data and download handling for the plugin. The first constructor call becomes
 * the shared instance and sets up a callback that handles download failures and unzip results.
 * Static methods load the app list, ads, MCM entries and tiles, or a single app's detail, on
 * background tasks and hand the result to a caller's callback. A static semaphore with zero
 * initial permits links the list load to autoDownloadApp, which may parse its own list only after
 * a list load has ended. Download tasks are added to the shared task list before they start,
 * removed when they end or are cancelled, and removeTask cancels them by app id.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.data;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.AppListBaseView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.AppStoreMainView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoreURLMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoteHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.upgrade.GrayRelease;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.NetworkUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.ViewUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.view.DialogView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppTileBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.EMMStartUpVO;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

/**
 * Extends ViewDataManager and keeps one static instance, set by the first construction only.
 */
public class ViewDataManager2 extends ViewDataManager
		implements AppStoreConstant {

	/**
	 * Set only on the instance that becomes the singleton, and used by unzipPostExecute when type
	 * is 0 to reload local data.
	 */
	private  AppListBaseView mAppListView;
	/**
	 * Stays null until the first constructor runs, so getInstance returns null before then.
	 */
	private static ViewDataManager2 mViewDataManager2;
	//解析数据阻塞锁
	private static final Semaphore initDateSeamphore = new Semaphore(0);

	public ViewDataManager2(Context context, WWidgetData wData,
							EUExAppStoreMgr mUexAppsStoreMgr, AppListBaseView appListView) {
		super(context, wData);
		// Later constructions skip this block, so they leave mAppListView and mViewDataMgrCallBack
		// as they are; only the first instance gets the callback defined here.
		if (mViewDataManager2 == null){
			EUExUtil.init(context);
			mViewDataManager2 = this;
			mAppListView = appListView;
			mViewDataMgrCallBack = new ViewDataMgrCallBack() {
				@Override
				public void onStartDownload() {
					LogUtils.logDebug("ViewDataManager2 onStartDownload");
				}

				@Override
				public void openApp(Context mContext, AppBean mAppBean) {
					AppUtils.openApp(mContext, mAppBean, null, true);
				}

				@Override
				public void downAppFail(Context mContext, AppBean mAppBean,
										EMMStartUpVO versionInfo, boolean isWifiState) {
					// The failure toast is gated by isShowPrompt, but the steps after it always
					// run.
					if(isShowPrompt(isWifiState, versionInfo)){

						ViewUtils.showToast(mContext, EUExUtil.getString("plugin_appstore_download_fail"), 0);
					}
					AppBeanDao appBeanDao = new AppBeanDao(mContext);
					// Resets the stored state to 0 and then broadcasts, so listeners read the
					// reset state from the database.
					appBeanDao.updateAppState(mAppBean.getAppId(), 0, null);
					mContext.sendBroadcast(AppStoreUtils.getNotifyDownloadIntent(mContext.getPackageName(), mAppBean.getAppId()));
					GrayRelease.freeGrayReleaseVersion(mContext, mAppBean, versionInfo);
				}

				@Override
				public void unzipPostExecute(Context mContext, AppBean mAppBean,
											 String retSavedDir, String taskid, Dialog dialog, int type, boolean isWifiState, EMMStartUpVO versionInfo) {
					// Deletes the file at the path passed as taskid before anything else, whether
					// or not the unzip produced a directory.
					new File(taskid).delete();
					if (dialog != null) {
						dialog.dismiss();
					}
					// A null retSavedDir means no result directory, so nothing is broadcast or
					// opened. Type 0 reloads the list view, type 1 opens the app, and any other
					// value only broadcasts.
					if (retSavedDir != null) {
						mContext.sendBroadcast(AppStoreUtils.getNotifyDownloadIntent(mContext.getPackageName(), mAppBean.getAppId()));
						switch (type) {
							case 0:
								mAppListView.refreshLocalData();
								break;
							case 1:
								AppUtils.openApp(mContext, mAppBean,
										null, true);
								break;
							default:
								break;
						}
					}
				}

				@Override
				public void unzipFail(Context mContext, AppBean mAppBean,
									  EMMStartUpVO versionInfo, boolean isWifiState) {
					LogUtils.logDebug("unzip failed");
					// Unlike downAppFail, the gray release version is freed here only when
					// versionInfo is non-null.
					if (versionInfo != null) {
						GrayRelease.freeGrayReleaseVersion(mContext, mAppBean, versionInfo);
					}
				}
			};
		}
	}

	public static ViewDataManager2 getInstance(){
		return mViewDataManager2;
	}

	//************加载数据
	/**
	 * 获取数据结果集合
	 *
	 */
	public static class AppStoreData{
		/**
		 * The constructor keeps each list as given. adList, mcmTitleList and tileList are null
		 * when their flag in performAsyncLoadMyAppListDataAction is false.
		 */
		public List<AppBean> appList;//应用列表
		public List<AppBean> adList;//广告数据列表
		public List<AppBean> mcmTitleList;//mcm标题列表
		public ArrayList<AppTileBean> tileList;//原生Tile跳转tile列表
		public AppStoreData(List<AppBean> _appList, List<AppBean> _adList, List<AppBean> _mcmTitleList, ArrayList<AppTileBean> tileList){
			appList = _appList;
			adList = _adList;
			mcmTitleList = _mcmTitleList;
			this.tileList = tileList;
		}
	}

	/**
	 * 异步请求app列表
	 */
	public static void performAsyncLoadMyAppListDataAction(final Context mContext, final WWidgetData mWData, final String appListDownloadUrl,
														   final AppStoreDataCallback dataCallback, final boolean isMCMExist, final boolean isShowAdView,
														   final boolean isWantTile){
		// When offline, the callback gets null right away and no task starts. This path releases
		// the semaphore too, so a waiting autoDownloadApp is not left blocked.
		if (!NetworkUtils.isOnline(mContext)){
			dataCallback.callBackAllRes(null);
			initDateSeamphore.release();
			ViewUtils.showToast(mContext, EUExUtil.getString("plugin_appstore_not_force"), 0);
		}else{
			new AsyncTask<Object, Void, AppStoreData>(){

				Dialog progressDialog = null;
				//Task 开始前调用，用于初始化一些东西
				@Override
				protected void onPreExecute(){
					progressDialog = DialogView.showLoadingDialog(mContext, EUExUtil.getString("plugin_appstore_load_app_list"));
					progressDialog.show();
				}

				//Task 执行操作
				@Override
				protected AppStoreData doInBackground(Object... params){
					// Checks the network again on the worker thread because it may have dropped
					// after the check made before the task was created; returning null then
					// reaches onPostExecute, which still calls the callback and releases the
					// semaphore.
					if (!NetworkUtils.isOnline(mContext)){
						LogUtils.logDebug("No Network!");
						return null;
					}
					JSONObject jsonParams = new JSONObject();
					try {
						// A JSONException is only printed, so the request can go out without
						// softToken.
						jsonParams.put("softToken", AppStoreTokenUtils.getSoftToken(mContext));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					String responseAppList = AppStoteHttpURLConnection.downLoadAppList(appListDownloadUrl, mContext, mWData, jsonParams).getResult();
					List<AppBean> installedApps = AppStoteDataParser.parseAppListWithKey("appList", responseAppList);

					List<AppBean> mcmList = null;
					if (isMCMExist){
						// The MCM request is a GET with the soft token appended directly to the
						// URL, not sent as a JSON body.
						String mcmUrl = AppStoreURLMgr.getUrlMcmAd() + AppStoreTokenUtils.getSoftToken(mContext);
						String responseMCMList = AppStoteHttpURLConnection.sendGetRequest(mContext, mWData, mcmUrl).getResult();
						mcmList = AppStoteDataParser.parseMCMDocumentInfoJsonArray(responseMCMList);
					}

					List<AppBean> adsList = null;
					if (isShowAdView){
						String adUrl = AppStoreURLMgr.getUrlGreatAppList();
						String responseAdList = AppStoteHttpURLConnection.downLoadAppList(adUrl, mContext, mWData, AppStoteDataParser.changeSoftTokenToJson(mContext)).getResult();
						adsList = AppStoteDataParser.parseAdJsonArray(responseAdList);
					}
					ArrayList<AppTileBean> tileList = null;
					// Tiles come from a separate search request with iswantTiles set to "F". The
					// parsed list is filtered to apps installed on the device, and only those are
					// turned into tiles.
					if(isWantTile){
						JSONObject getTileJsonParams = new JSONObject();
						try {
							getTileJsonParams.put("softToken", AppStoreTokenUtils.getSoftToken(mContext));
							getTileJsonParams.put("iswantTiles", "F");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						String resultContainTile = AppStoteHttpURLConnection.downLoadAppList(AppStoreURLMgr.getUrlSearchList(), mContext, mWData, getTileJsonParams).getResult();
						ArrayList<AppBean> listContainTile = AppStoteDataParser.parseAppListWithKey("appList", resultContainTile);
						List<AppBean> installList = AppBean.filterInstallApp(mContext, listContainTile);
						tileList = AppTileBean.getTileListFromAppList(installList);
					}
					// The argument order matches the constructor, so adsList goes into adList and
					// mcmList into mcmTitleList.
					return new AppStoreData(installedApps, adsList, mcmList, tileList);
				}

				//Task 调用cancel 时调用
				@Override
				protected void onCancelled(){
					super.onCancelled();
					// Reports null and releases the semaphore on cancellation, so a waiting
					// autoDownloadApp does not stay blocked.
					if (isCancelled()){
						dataCallback.callBackAllRes(null);
						initDateSeamphore.release();
					}
				}

				//Task 执行完毕后调用
				@Override
				protected void onPostExecute(AppStoreData appStoreData){
					if (progressDialog != null){
						progressDialog.dismiss();
					}
					// appStoreData may be null here when the worker found no network, so callbacks
					// must handle null.
					dataCallback.callBackAllRes(appStoreData);
					// Released after the callback, so the first release lets any autoDownloadApp
					// waiting on the semaphore continue.
					initDateSeamphore.release();
				}
			}.execute();
		}

	}

	/**
	 * 请求app详情数据的回调接口
	 */
	public static interface AppDetailDataCallback{
		void callBackRes(AppBean appBean);
	}

	/**
	 * 请求app列表数据的回调接口
	 */
	public static interface AppStoreDataCallback{
		void callBackAllRes(AppStoreData appStoreData);
	}

	/**
	 * 异步请求app详情
	 */

	public static void performLoadAppDetailDataAction(final Context mContext, final WWidgetData mWidgetData, final AppDetailDataCallback dataCallback,
													  final String appId){
		// Offline, only a toast is shown and dataCallback is never called, unlike the list loader.
		if (!NetworkUtils.isOnline(mContext)){
			ViewUtils.showToast(mContext, EUExUtil.getString("plugin_appstore_not_force"), 0);
		}else{
			new AsyncTask<Object, Void, AppBean>(){
				Dialog progressDialog = null;
				@Override
				protected void onPreExecute(){
					progressDialog = DialogView.showLoadingDialog(mContext, EUExUtil.getString("plugin_appstore_load_app_detail"));
					progressDialog.show();
				}

				@Override
				protected AppBean doInBackground(Object... params){
					// A null return here reaches onPostExecute, which shows the abnormal-data
					// toast.
					if (!NetworkUtils.isOnline(mContext)){
						LogUtils.logDebug("No Network!");
						return null;
					}
					String responseAppDetail = AppHttpDataManager.getAppDetail(appId, mContext, mWidgetData);
					AppBean appDetailBean = AppStoteDataParser.parseAppDetailData("appDetail", responseAppDetail);
					return appDetailBean;
				}

				@Override
				protected void onCancelled(){
					super.onCancelled();
					if (isCancelled()){
						Toast.makeText(mContext, EUExUtil.getString("plugin_appstore_cancel_request"), Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				protected void onPostExecute(AppBean appBean){
					if (progressDialog != null){
						progressDialog.dismiss();
					}

					// The callback is called only with a non-null bean. A failed request or parse
					// shows a toast instead.
					if (appBean == null){
						Toast.makeText(mContext, EUExUtil.getString("plugin_appstore_net_data_abnomal"), Toast.LENGTH_SHORT).show();
					}else{
						dataCallback.callBackRes(appBean);
					}
				}
			}.execute();
		}
	}


	/**
	 * 启动App
	 *
	 * @param mContext
	 * @param mAppBean
	 * @param mReOpenState
	 */
	public void launch(Context mContext, AppBean mAppBean, int mReOpenState) {
		// Delegates with fixed values: the flag false, mode "upgrade", no version info, true, and
		// the shared callback.
		launch(mContext, mAppBean, mReOpenState, false, "upgrade", null, true, mViewDataMgrCallBack);
	}

	/**
	 * 解压文件
	 *
	 * @param mContext
	 * @param mAppBean
	 * @param mSavePath
	 * @param mLaunch
	 */
	public void unzip(Context mContext, AppBean mAppBean, String mSavePath,
					  int mLaunch) {
		// Passes false, no version info and the shared callback, so the result reaches
		// unzipPostExecute or unzipFail defined in the constructor.
		unzip(mContext, mAppBean, mSavePath, mLaunch, false, null, mViewDataMgrCallBack);
	}

	/**
	 * web app 点击
	 *
	 * @param mContext
	 * @param mAppBean
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onWebAppClicked(final Context mContext, WWidgetData mWgtData,
								final AppBean mAppBean) {
		// State 4 is the web-app state. It is read before any update, so the first click passes
		// false to the superclass.
		final boolean isAlreadyWebApp = mAppBean.getState() == 4;
		if (!isAlreadyWebApp) {
			// The database write and the in-memory state change run on a background thread. The
			// superclass call below does not wait for them, so it sees the state from before the
			// update.
			new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					AppBeanDao appBeanDao = new AppBeanDao(mContext);
					appBeanDao.updateAppState(mAppBean.getAppId(), 4, "");
					mAppBean.setState(4);
					return null;
				}
			}.executeOnExecutor(Executors.newCachedThreadPool());
		}
		super.onWebAppClicked(mContext, mWgtData, mAppBean, isAlreadyWebApp);
	}

	/**
	 * 自动下载app
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void autoDownloadApp(final Context mContext, final WWidgetData mWgtData, final boolean isWantTile){
		new AsyncTask<Void, Void, List<AppBean>>(){

			@Override
			protected void onPreExecute(){
			}


			@Override
			protected List<AppBean> doInBackground(Void... params){
				// The soft-token JSON is built here, and iswantTiles is added only when isWantTile
				// is true. A JSONException just leaves the key out.
				JSONObject json = AppStoteDataParser.changeSoftTokenToJson(mContext);
				if (isWantTile){
					try {
						json.put("iswantTiles", "F");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The network request runs before the wait below, so it overlaps the list load.
				// Only parsing and saving are held back by the semaphore.
				String appListResult = AppStoteHttpURLConnection.downLoadAppList(AppStoreURLMgr.getUrlSearchList(), mContext, mWgtData, json).getResult();

				LogUtils.logDebug("autoDownloadApp doInBackground");
				try{
					// Blocks until a list load from performAsyncLoadMyAppListDataAction finishes,
					// is cancelled or finds no network, because the semaphore starts with zero
					// permits. The finally block hands the permit back, so once one load has
					// finished, every later caller passes straight through.
					initDateSeamphore.acquire();
				}catch (InterruptedException e){
				}finally {
					initDateSeamphore.release();
				}
				List<AppBean> appList = AppStoteDataParser.parseAppListWithKey("appList", appListResult);
				return appList;
			}

			@Override
			protected void onPostExecute(List<AppBean> appList){
				LogUtils.logDebug("autoDownloadApp onPostExecute");
				// A null parse result means nothing is saved or downloaded.
				if (appList != null){
					for (AppBean app : appList){
						boolean isAppInstalled = AppUtils.isAppInstalled(mContext, app);
						String appId = app.getAppId();
						AppBean localAppBean = new AppBeanDao(mContext).getAppBean(appId);

						ArrayList<AppTileBean> tileList = app.getTilesList();
						// An app missing from the database is inserted. An existing record is kept
						// as it is, so its newApp value still decides the check below.
						if (localAppBean == null) {
							new AppBeanDao(mContext).addAppBean("app_list", app);
						}
						// Tiles are added for every app on each run, whether or not the app was
						// already stored.
						new AppTileBeanDao(mContext).addTileList("app_tile_list", tileList);
						LogUtils.logDebug("autoDownloadApp onPostExecute appId:" + appId + " isAppInstalled:" + isAppInstalled + " localAppBean null:" + (localAppBean == null));
						// 未安装或本地标记为需更新，且没有正在进行的下载任务时才下载
						if ((!isAppInstalled || (localAppBean != null && (localAppBean.getNewApp() == 2))) && (!getAppTaskList().isExistTask(appId, mContext))){
							LogUtils.logDebug("autoDownloadApp onPostExecute !isExistTask");
							downLoadApp(mContext, app, mWgtData);
						}
					}
				}
			}

		}.executeOnExecutor(Executors.newCachedThreadPool());

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void downLoadApp(final Context mContext, final AppBean mAppBean, final WWidgetData mWidgetData){
		// Offline, this returns without any message or state change.
		if (NetworkUtils.isOnline(mContext)){
			LogUtils.logDebug("into downLoadApp");
			// The state is set to 2 before the running-download check, so it is written even when
			// another download of this app is already running.
			new AppBeanDao(mContext).updateAppState(mAppBean.getAppId(), 2, null);
			if (!AppStoreMainView.isDownloadRunning(mAppBean.getAppId())){
				AppDownTask appDownTask = new AppDownTask(mContext, mAppBean,
						0, true, true){

					@Override
					protected void onPreExecute(){
						LogUtils.logDebug("downLoadApp onPreExecute");
						super.onPreExecute();
					}

					@Override
					protected Object doInBackground(Object... params){
						// Reports the install to the server, then downloads with the bean's URL,
						// "0" and "upgrade", ignoring the params passed to execute.
						AppHttpDataManager.appInstallReport(mContext, mAppBean, mWidgetData);
						return super.doInBackground(mAppBean.getDownloadUrl(),
								"0", "upgrade");
					}

					@Override
					public void handleOnCanceled(MyAsyncTask task){
						super.handleOnCanceled(task);
						// Removing the task from the shared list lets a later autoDownloadApp run
						// start a new download for this app.
						ViewDataManager.getAppTaskList().removeTask(this);
						LogUtils.logDebug("handleOnCanceled " + getStatus());
					}

					@Override
					public void handleOnCompleted(MyAsyncTask task, Object result){
						super.handleOnCompleted(task, result);
						ViewDataManager.getAppTaskList().removeTask(this);
						LogUtils.logDebug("handleOnCompleted " + getStatus());
						// A null result counts as failure: a toast, a reset to state 0, and
						// removal of the stored download record by URL.
						if (result == null){
							ViewUtils.showToast(mContext, mAppBean.getAppName()
									+ " " + EUExUtil.getString("plugin_appstore_download_fail"), 1);
							AppBeanDao appBeanDao = new AppBeanDao(mContext);
							appBeanDao.updateAppState(mAppBean.getAppId(), 0, null);
							AppDownLoadDb.deleteUpdateFromDb(mContext, mAppBean.getDownloadUrl());
						}else{
							// A native app's file is installed and its APK path saved, and its
							// progress record is cleared. Other types are unzipped through the
							// singleton with launch mode 0.
							if (AppUtils.isNativeApp(mAppBean.getType())){
								if (result instanceof File){
									File file = (File)result;
									// The state is set to 1 and the install runs only when the
									// downloaded file still exists. Otherwise the state stays 2.
									if (file != null && file.exists()){
										AppBeanDao appBeanDao = new AppBeanDao(mContext);
										appBeanDao.updateAppState(mAppBean.getAppId(), 1, null);
										EUExAppStoreMgr.getInstance().installApp(mAppBean, file);
										// 存储file的路径
										AppLocalDataManager.saveApkPath(mContext, mAppBean.getAppId(), file.getAbsolutePath());
										// 清除下载进度记录
										AppLocalDataManager.removeProgress(mContext, mAppBean.getAppId());
									}
								}
							}else{
								if (result instanceof File){
									File file = (File)result;
									AppBeanDao appBeanDao = new AppBeanDao(mContext);
									appBeanDao.updateAppState(mAppBean.getAppId(), 1, null);
									getInstance().unzip(mContext, mAppBean,
											file.getAbsolutePath(), 0);
								}

							}
						}
					}
				};
				// The task is added before it starts, so isExistTask sees it during the whole
				// download.
				getAppTaskList().addTask(appDownTask);
				appDownTask.executeOnExecutor(Executors.newCachedThreadPool());
			}else{
				LogUtils.logDebugO("update downloadTask is Running: " + mAppBean.getAppId());
			}
		}
	}

	/**
	 * Cancels every download task whose task id equals the app's id. appBean must not be null.
	 */
	public static void removeTask(AppBean appBean) {
		AppTaskList taskList = ViewDataManager.getAppTaskList();
		if (taskList != null){
			// The list size is read once before the loop, and null entries are skipped.
			int taskListSize = taskList.size();
			for (int i = 0; i < taskListSize; i++) {
				AppDownTask appDownTask = taskList.getTask(i);
				if (appDownTask != null){
					if (appBean.getAppId().equals(appDownTask.getTaskId())){
						// Clears the wait flag before cancel(true), which also interrupts the
						// worker thread if it is running.
						taskList.getTask(i).setWait(false);
						taskList.getTask(i).cancel(true);
					}
				}
			}
		}
	}

}
