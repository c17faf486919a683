/*
 * Runs the app store plugin's network requests: app lists, tiles, categories, app details, version
 * info, evaluations, update checks, and install and uninstall reports. Each request builds a JSON
 * parameter object, usually with the soft token, and sends it on an AsyncTask or the caller's
 * thread. Results go back through EUExAppStoreMgr callbacks or an HttpRequestMgr. An
 * appStoreHostType string picks the host: "1" and "3" add the jwt fields for the store host, "2"
 * swaps the store host for the grid host, and "3" also queries the grid host and merges both
 * answers. The app-list path records each listed app's serviceJson through AppStoreUtils; the
 * detail, install-report and update calls read an app's service type back to choose the host.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.data;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.DataHelper;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoreURLMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoteHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.FileUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.NetworkUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.ViewUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.GetAppEvaluteVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.GetAppListVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.GetAppVersionVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.GetTilesVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.SubmitAppEvaluteVO;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

/**
 * Only static methods and static state; the three fields below are shared by every
 * downloadAppListInfo task in the process.
 */
public class AppHttpDataManager implements AppStoreConstant{
	
	/**
	 * Merged list built by addAppListInfo when the second of the two host-type-3 list tasks
	 * finishes; it is sent as the info of the single callback.
	 */
	private static JSONArray headquartersGridAppList;
	/**
	 * Holds the msg of whichever host-type-3 list task finishes first, until the second one
	 * appends to it.
	 */
	private static String headquartersGridMsg = "";
	/**
	 * 0 means no half result is stored yet, and 1 means one task has stored its msg; it goes back
	 * to 0 after the merged callback.
	 */
	private static int addAppListCount = 0;
	/**
	 * 获取应用信息列表
	 * 
	 * @param String info 列表请求信息，其中 type 为获取信息类型，比如公司内包应用或者用户安装应用
	 * 
	 * @param String extra 请求参数
	 */
	public static boolean getAppList (final Context mContext,final String info,final String extra,
			final EUExAppStoreMgr mEUExAppStoreMgr,final WWidgetData mWidgetData) {
		// Returns false only for an unrecognised type. A JSONException while building the
		// parameters is printed, and the method still returns the current flag.
		boolean flg = true;
		final GetAppListVO mGetAppsListVO = DataHelper.gson
				.fromJson(info,GetAppListVO.class);
		final String type = mGetAppsListVO.getType();
		String url = "";
		boolean isInstall = false;
		int appSrc = 0;
		// Name of the response field that holds the list on success; only appTypeList changes it.
		String dataKey = "appList";
		JSONObject jsonParams = new JSONObject();
		try {
			// The extra key-values are applied first, so any key put below replaces a same-named
			// key that came from extra.
			jsonParams = AppStoteDataParser.parserExtraKeyValues(jsonParams,extra);
			jsonParams.put("softToken", AppStoreTokenUtils.getSoftToken(mContext));
			jsonParams.put("pageSize",mGetAppsListVO.getPageSize());
			jsonParams.put("indexId",mGetAppsListVO.getIndexId());
				if("greatAppList".equals(type)){
					//小编推荐
					url = AppStoreURLMgr.getUrlGreatAppList();
				}else if("rankAppList".equals(type)){
					//下载排行
					url = AppStoreURLMgr.getUrlRankingList();
				}else if("appTypeList".equals(type)){
					//显示分类应用列表
					dataKey = "appTypeList";
					url = AppStoreURLMgr.getUrlCategoryList();
					jsonParams.put("appType", mGetAppsListVO.getKey());
				}else if ("appList".equals(type)){
					//所有应用包括用户已安装应用 
					url = AppStoreURLMgr.getUrlSearchList();
				}else if ("installAppList".equals(type)) {
					url = AppStoreURLMgr.getUrlInstallAppList();
					// isInstall makes the task keep only apps installed on the device or
					// downloading an upgrade package. appSrc 0 also reports uninstalls and, the
					// first time, missing installs; appSrc 1 only filters.
					isInstall = true;
					appSrc = 0;
				}else if ("installAppFromAllList".equals(type)) {
					url = AppStoreURLMgr.getUrlSearchList();
					isInstall = true;
					appSrc = 1;
				}else if ("searchAppList".equals(type)) {
					url = AppStoreURLMgr.getUrlSearchList();
					if (!TextUtils.isEmpty(mGetAppsListVO.getKey())) {
						jsonParams.put("keyWords", mGetAppsListVO.getKey());
					}
				}else {
					// An unknown type leaves url empty, so no request is sent: the host-type-2
					// replace keeps an empty string empty. The method then logs the error below.
					flg = false;
				}
				//用于存储每个应用的接口调用信息，方便其他接口调用时取出对应参数
				JSONObject serviceJson = new JSONObject();
				// serviceType 0 marks apps served by the store host and 1 by the grid host. The
				// task saves it per appId, so later detail, report and update calls reach the same
				// host.
				serviceJson.put("serviceType", 0);
				serviceJson.put("jwtKey", mGetAppsListVO.getJwtKey());
				//1、3 带 jwt 参数请求总部接口，2 改为请求网格接口，3 另外再请求一次网格接口
				String storeHostType = mGetAppsListVO.getAppStoreHostType();
				if ("1".equals(storeHostType) || "3".equals(storeHostType)) {
					jsonParams.put("jwtToken", mGetAppsListVO.getJwtToken());
					jsonParams.put("jwtKey", mGetAppsListVO.getJwtKey());
					jsonParams.put("userId", mGetAppsListVO.getUserId());
				}else if ("2".equals(storeHostType)) {
					// Only the host part of the URL changes; the path stays the same, so both
					// hosts are expected to serve the same endpoints.
					url = url.replace(AppStoreURLMgr.getAppStoreHost(),AppStoreUtils.getGridHost(mContext, mGetAppsListVO.getJwtKey()));
					serviceJson.put("serviceType", 1);
				}
				if (!"".equals(url)) {
					// Returns at once; the request and the callback run on a separate task.
					downloadAppListInfo(mContext,url, mEUExAppStoreMgr,
						0,dataKey, isInstall,mWidgetData,jsonParams,
						appSrc,storeHostType,serviceJson,mGetAppsListVO.getOpId());
					if ("3".equals(storeHostType)) {
						JSONObject jsonParamsGrid;
						try {
							// The copy goes through toString so that removing the jwt fields does
							// not alter the object the first task may still be sending. If copying
							// fails, the original, jwt fields included, is shared.
							jsonParamsGrid = new JSONObject(jsonParams.toString());
							jsonParamsGrid.remove("jwtToken");
							jsonParamsGrid.remove("jwtKey");
							jsonParamsGrid.remove("userId");
						} catch (Exception e) {
							jsonParamsGrid = jsonParams;
							e.printStackTrace();
						}
						// url still points at the store host here, so this yields the grid-host
						// form of the same endpoint.
						url = url.replace(AppStoreURLMgr.getAppStoreHost(),AppStoreUtils.getGridHost(mContext, mGetAppsListVO.getJwtKey()));
						JSONObject serviceJsonGrid = new JSONObject();
						serviceJsonGrid.put("serviceType", 1);
						serviceJsonGrid.put("jwtKey", mGetAppsListVO.getJwtKey());
						// Apps from this answer are recorded with serviceType 1, so their later
						// calls go to the grid host.
						downloadAppListInfo(mContext,url, mEUExAppStoreMgr,
								0, "appList", isInstall,mWidgetData,jsonParamsGrid,
								appSrc,storeHostType,serviceJsonGrid,mGetAppsListVO.getOpId());
					}
				}else {
					LogUtils.logErrorO("Get appList url is null! Maybe not call open!");
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flg;
	}
	
	public static void getTiles (final Context mContext,final EUExAppStoreMgr mEUExAppStoreMgr,final WWidgetData mWidgetData,
			final GetTilesVO mGetTilesVO) {
		final AsyncTask<Void, Void, String> appListAsyncTask = new AsyncTask<Void, Void, String>() {
			JSONObject jsonParams = null;
			String storeHostType = "";
			@Override
			protected void onPreExecute() {
				// With a null mGetTilesVO, storeHostType stays "", so only one request goes to the
				// store host with just the soft token.
				jsonParams = AppStoteDataParser.changeSoftTokenToJson(mContext);
				if (mGetTilesVO !=null) {
					try {
						jsonParams.put("pageSize",mGetTilesVO.getPageSize());
						jsonParams.put("indexId",mGetTilesVO.getIndexId());
						storeHostType = mGetTilesVO.getAppStoreHostType();
						if ("1".equals(storeHostType) || "3".equals(storeHostType)) {
							jsonParams.put("jwtToken", mGetTilesVO.getJwtToken());
							jsonParams.put("jwtKey", mGetTilesVO.getJwtKey());
							jsonParams.put("userId", mGetTilesVO.getUserId());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			protected String doInBackground(Void... params) {
				String url = AppStoreURLMgr.getUrlGetTiles();
				if ("2".equals(storeHostType)) {
					url = url.replace(AppStoreURLMgr.getAppStoreHost(),AppStoreUtils.getGridHost(mContext, mGetTilesVO.getJwtKey()));
				}
				// For host type 3 the store and grid requests run one after the other in this
				// single background call, so no shared state is needed, unlike the list path.
				String result = AppStoteHttpURLConnection.downLoadAppList(
						mContext, mWidgetData, url, jsonParams,"appList").getResult();
				if ("3".equals(storeHostType)) {
					JSONObject jsonParamsGrid;
					try {
						jsonParamsGrid = new JSONObject(jsonParams.toString());
						jsonParamsGrid.remove("jwtToken");
						jsonParamsGrid.remove("jwtKey");
						jsonParamsGrid.remove("userId");
					} catch (Exception e) {
						jsonParamsGrid = jsonParams;
						e.printStackTrace();
					}
					url = url.replace(AppStoreURLMgr.getAppStoreHost(),AppStoreUtils.getGridHost(mContext, mGetTilesVO.getJwtKey()));
					String resultG = AppStoteHttpURLConnection.downLoadAppList(
							mContext, mWidgetData, url, jsonParamsGrid,"appList").getResult();
					
					// Combines the two raw answers into one, so cbGetTiles is called only once.
					result = joinResult(result,resultG);
				}
				return result;
			}
			
			// Both lists are concatenated, store host first, and a failed side adds its info text
			// as an array element. For example, {"status":"ok","appList":[a,b]} and
			// {"status":"fail","info":"t"} give {"status":"ok","appList":[a,b,"t"]}. If both fail,
			// status is fail and info holds the two messages. Any parse error returns "".
			private String joinResult(String result,String resultG) {
				String allResult = "";
				try {
					JSONObject allResultObject = new JSONObject();
					JSONArray allResultArray = new JSONArray();
					
					JSONObject resultObject = new JSONObject(result);
					// A missing status counts as fail.
					String status = resultObject.optString("status","fail");
					String key;
					if ("ok".equals(status)){
						key = "appList";
						JSONArray resultArray = resultObject.optJSONArray(key);
						for (int i = 0; i < resultArray.length(); i++) {
							allResultArray.put(resultArray.get(i));
						}
					}else {
						key = "info";
						allResultArray.put(resultObject.optString(key));
					}
					
					JSONObject resultGObject = new JSONObject(resultG);
					String statusG = resultGObject.optString("status","fail");
					if ("ok".equals(statusG)){
						key = "appList";
						JSONArray resultGArray = resultGObject.optJSONArray(key);
						for (int i = 0; i < resultGArray.length(); i++) {
							allResultArray.put(resultGArray.get(i));
						}
					}else {
						key = "info";
						allResultArray.put(resultGObject.optString(key));
					}
					
					if ("ok".equals(status)||"ok".equals(statusG)) {
						allResultObject.put("status", "ok");
						allResultObject.put("appList", allResultArray);
					}else {
						allResultObject.put("status", "fail");
						allResultObject.put("info", allResultArray);
					}
					allResult = allResultObject.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return allResult;
			}
			
			@Override
			protected void onPostExecute(final String params) {
				// Runs on the main thread with the raw or merged response, or "" if the merge
				// threw.
				mEUExAppStoreMgr.cbGetTiles(params);
			}
		};
		// execute() queues on AsyncTask's default serial executor, so this waits behind other
		// execute() tasks.
		appListAsyncTask.execute();
	}
	
	/**
	 * get CategoryList
	 * @param mContext
	 * @param mEUExAppStoreMgr
	 * @param mWidgetData
	 */
	public static void  getCategoryList(final Context mContext, final EUExAppStoreMgr mEUExAppStoreMgr, 
			final WWidgetData mWidgetData){
		// Callback type 1 routes the result to cbGetCategoryList. Host type "0" sends neither the
		// jwt fields nor a second request, and a null serviceJson skips per-app recording.
		JSONObject params = AppStoteDataParser.changeSoftTokenToJson(mContext);
		downloadAppListInfo(mContext,AppStoreURLMgr.getUrlCategoryList(), mEUExAppStoreMgr,
				1,"appTypeList", false,mWidgetData,params,0,"0",null,"");
	}
	
	/**
	 * 判断某个应用是否在下载完整安装包
	 * @param mContext
	 * @param strUrl 应用下载地址
	 * @return
	 */
	public static boolean isAppFullPackageDownloading(final Context mContext, String strUrl){
		// The download record's fields used here are [1] file size, [2] downloaded size and [4]
		// package type. The result is true only when a record exists, the package is not fully
		// downloaded and its type is "upgrade". Integer.parseInt throws on a non-numeric size.
		boolean download = false;
		String[] res = AppDownLoadDb.selectTaskFromDB(mContext, strUrl);
		if (res != null) {
			final int fileSize = Integer.parseInt(res[1]);
			final int downSize = Integer.parseInt(res[2]);
			final String pkgType = res[4];
			if (fileSize != downSize && "upgrade".equals(pkgType)) {
				download = true;
			}else{
				download = false;
			}
		}
		return download;
	}
	
	
	/**
	 * 请求应用列表接口
	 * */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void downloadAppListInfo (final Context mContext,final String url,
			final EUExAppStoreMgr mEUExAppStoreMgr,final int type,final String listKey,final boolean isInstall,
			final WWidgetData mWidgetData,final JSONObject jsonParams,final int appSrc,final String storeHostType,final JSONObject serviceJson,final String opId) {
		// When offline, the fail callback fires on the caller's thread and no task is created.
		if (!NetworkUtils.isOnline(mContext)) {
			getAppListInfoCallBack(mContext,mEUExAppStoreMgr, type, "fail",
					EUExUtil.getString("plugin_appstore_hint_error_network"),isInstall,opId);
		} else {
			AsyncTask<Void, Void, Void> getAppListAsyncTask = new AsyncTask<Void, Void, Void>() {
				// reportCount counts report tasks started but not yet finished. isGetAgain turns
				// true once any install report is queued; it means the list will be fetched again
				// and the final generic callback is skipped.
				private int reportCount = 0;
				boolean isGetAgain = false;

				@Override
				protected void onPreExecute() {
				}
				@Override
				protected Void doInBackground(Void... params) {
					String response = AppStoteHttpURLConnection
							.downLoadAppList(url, mContext, mWidgetData, jsonParams).getResult();
					String msg = "";
					String status = "";
					// An empty response is treated as a network failure.
					if (!TextUtils.isEmpty(response)) {
						try {
							JSONObject appListResultJson = new JSONObject(response);
							status = appListResultJson.optString(
									"status", "fail");
							String key;
							// On success the list is read from listKey; otherwise the info text
							// becomes msg.
							if ("ok".equals(status)) {
								key = listKey;
							} else {
								key = "info";
							}
							msg = appListResultJson.optString(key);
							if (isInstall) {
								if ("ok".equals(status)) {
									// msg must be a JSON array string here; if not, the
									// JSONException skips the filtering.
									JSONArray appListFromNet = new JSONArray(msg);
									JSONArray appListToWeb = new JSONArray();
									for (int i = 0; i < appListFromNet.length(); i++) {
										final JSONObject jsonItem = appListFromNet.getJSONObject(i);
										AppBean appBean = AppStoteDataParser
												.parseAppBean(jsonItem);
										// Items whose parsed type is -1 are dropped from the
										// filtered list and are never reported.
										if (appBean.getType() != -1) {
											boolean isAppInstall = AppUtils
													.isAppInstalled(mContext, appBean);
											if (isAppInstall || AppHttpDataManager
													.isAppFullPackageDownloading(mContext,appBean.getDownloadUrl())) {
												jsonItem.put("state","1");
												appListToWeb.put(jsonItem);
											}else {
												// With appSrc 0, an app the server lists as
												// installed but which is missing on the device is
												// reported as uninstalled, without waiting. With
												// appSrc 1 it is only dropped.
												if (appSrc == 0) {
													new AsyncTask<Object, Object, Object>() {
														@Override
														protected void onPreExecute() {
															// The nested task's execute() runs onPreExecute on
															// this worker thread before returning, so the
															// increment is seen by the wait loop below. The
															// decrement in onPostExecute happens later on the
															// main thread.
															reportCount ++;
														}
														@Override
														protected Object doInBackground(Object... params) {
															return appUninstallReport(mContext,mWidgetData,
																	jsonItem.optString("appId"));
														}
														@Override
														protected void onPostExecute(Object params) {
															reportCount --;
														}
													}.execute();
												}
											}
										}
									}
									
									// Runs only on the first install-list fetch with appSrc 0.
									// Every directory under the widget save path that has a config
									// file is treated as an installed app whose appId is the
									// directory name.
									if (AppStoreUtils.isFirstGetInstallAppList(mContext) 
											&& appSrc == 0) {
										File[] files = FileUtils
												.getListFilesFromDir(AppStoreUtils
														.getWidgetSavePath());
										if (files != null) {
											for (int i = 0; i < files.length; i++) {
												boolean isNeedInstallReport = false;
												if (files[i].isDirectory()
														&& FileUtils
														.isExistConfigFile(files[i])) {
													// For example, local directories a and b with server
													// list [a] lead to an install report for b only. An
													// empty server list reports every such directory.
													if (appListToWeb.length() != 0){
														// 本地已有但不在服务器安装列表中的应用才需要补报安装
														isNeedInstallReport = true;
														for (int j = 0; j < appListToWeb.length(); j++) {
															final String appId = appListToWeb.getJSONObject(j).optString("appId");
															if (files[i].getName().equals(appId)) {
																isNeedInstallReport = false;
																break;
															}
														}
													}else{
														isNeedInstallReport = true;
													}
													
												}
												
												if (isNeedInstallReport) {
													new AsyncTask<Object, Object, Object>() {
														@Override
														protected void onPreExecute() {
															isGetAgain = true;
															reportCount ++;
														}
														@Override
														protected Object doInBackground(
																Object... params) {
															// params[0] is the directory name, used as the
															// appId.
															AppBean appBean  = AppBean.getInstallReportAppBeanByAppId((String) params[0]);
															return appInstallReport(mContext,appBean,mWidgetData);
														}
														@Override
														protected void onPostExecute(Object params) {
															reportCount --;
														}
													}.execute(files[i].getName());
												}
												
												
												
											}
										}
										
										// Cleared whether or not the reports succeed, so the
										// directory scan happens once.
										AppStoreUtils.setFirstGetInstallAppList(mContext, false);
									
										if (isGetAgain) {
											int i = 0;
											// Waits for the report tasks to finish, at most 10 ×
											// 200 ms = 2 s, then continues whatever reportCount
											// is.
											while (reportCount != 0 && i < 10) {
												try {
													Thread.sleep(200);
													i++;
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
											// Fetches the list again so the reports just sent are
											// reflected.
											response = AppStoteHttpURLConnection
													.downLoadAppList(url, mContext,mWidgetData, jsonParams).getResult();
											// An empty or non-JSON answer throws here and is
											// caught below, which sends a fail callback.
											JSONObject jsonObject = new JSONObject(response);
											status = jsonObject.optString("status", "fail");
											String key1;
											if ("ok".equals(status)) {
												key1 = listKey;
											} else {
												key1 = "info";
											}
											msg = jsonObject.optString(key1);
											// The refetched list is sent without the installed
											// filter; getAppListInfoCallBack marks each item's
											// state instead.
											getAppListInfoCallBack(mContext,mEUExAppStoreMgr,
													type, "ok".equals(status) ? "ok":"fail", msg,
													isInstall,opId);
										}
									}
									// The filtered list replaces the raw list as the msg for the
									// generic callback below.
									msg = appListToWeb.toString();
								}
							}
						} catch (JSONException e) {
							// Before isGetAgain is set, an exception only leaves status and msg as
							// they were, and the generic callback below still sends them.
							e.printStackTrace();
							if (isGetAgain) {
								// The fresh fetch failed: the caller still gets an answer.
								getAppListInfoCallBack(mContext,mEUExAppStoreMgr, type, "fail",
										EUExUtil.getString("plugin_appstore_hint_error_network"),isInstall,opId);
							}
						}
					} else {
						status = "fail";
						msg = EUExUtil.getString("plugin_appstore_hint_error_network");
					}
					if (!isGetAgain){
						// Records serviceJson under every appId in msg; a msg that is not a JSON
						// array records nothing.
						setAppServiceInfo(msg);
						if ("3".equals(storeHostType)) {
							// Host type 3 starts two of these tasks, one for the store host and
							// one for the grid host, and both share these static fields. The first
							// to finish only stores its msg. The second appends its own list to
							// the stored one, sends a single callback with its own status, and
							// resets the counter for the next call. The two tasks run on separate
							// threads, so they take turns on these fields.
							synchronized (AppHttpDataManager.class) {
								if (addAppListCount == 0) {
									addAppListCount++;
									headquartersGridMsg = msg;
								}else if (addAppListCount == 1) {
									// For example, if the grid task finishes first with [B] and
									// the store task then returns [A], the callback carries [B,A].
									addAppListInfo(headquartersGridMsg,msg);
									getAppListInfoCallBack(mContext,mEUExAppStoreMgr,
											type, "ok".equals(status) ? "ok":"fail", 
											headquartersGridAppList.toString(),isInstall,opId);
									addAppListCount = 0;
								}
							}
						}else {
							// Every host type other than 3 makes one request, so its answer is
							// sent directly.
							getAppListInfoCallBack(mContext,mEUExAppStoreMgr,
									type, "ok".equals(status) ? "ok":"fail", msg,isInstall,opId);
						}
					}
					return null;
				}
				
				private void addAppListInfo(String info1,String info2) {
					// The first list comes first and the second is appended. A string that is not
					// a JSON array (a failure's error text) adds nothing.
					headquartersGridAppList = new JSONArray();
					try {
						headquartersGridAppList = new JSONArray(info1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						JSONArray infoJSONArray = new JSONArray(info2);
						for (int i = 0; i < infoJSONArray.length(); i++) {
							headquartersGridAppList.put(infoJSONArray.get(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				private void setAppServiceInfo(String info) {
					try {
						// A null serviceJson, as getCategoryList passes, skips recording. An item
						// without appId is stored under "".
						if (serviceJson != null) {
							JSONArray infoJSONArray = new JSONArray(info);
							for (int i = 0; i < infoJSONArray.length(); i++) {
								String appId = new JSONObject(infoJSONArray.get(i).toString()).optString("appId");
								AppStoreUtils.setAppServiceInfo(mContext, appId, serviceJson);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				protected void onPostExecute(Void params) {
					if (isCancelled()) {
					}
				}
			};
			// A fresh cached thread pool per call lets the two host-type-3 tasks run in parallel
			// instead of in AsyncTask's serial queue, which is why the shared fields above are
			// synchronized. executeOnExecutor needs API 11, hence the TargetApi annotation.
			getAppListAsyncTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

	
	
	
	/**
	 * 应用列表接口回调
	 * @param mContext
	 * @param mEUExAppStoreMgr 
	 * @param cbType 应用回调类型 0：应用列表 、 1：分类列表
	 * @param status 请求接口状态 “ok”/fail
	 * @param info 请求成功时为应用列表信息；否则为错误提示信息
	 * @param isGetInstallList 是否是获取安装应用列表接口
	 */
	private static void getAppListInfoCallBack(Context mContext,EUExAppStoreMgr mEUExAppStoreMgr,
			int cbType, String status, String info,
			boolean isGetInstallList,final String opId) {
		// The callback JSON is {opId, status, info}. It is called from doInBackground, so the
		// EUExAppStoreMgr callback runs on the worker thread, except on the offline path.
		JSONObject json = new JSONObject();
		try {
			json.put("opId", opId);
			json.put("status", status);
			// Text starting with "[" is parsed as a list; anything else, such as an error message,
			// is passed as a plain string. If that parse fails, the JSON is sent without info.
			if (info.startsWith("[")) {
				JSONArray appListArray = new JSONArray(info);
				// Only app lists (type 0) get state "1" when installed or downloading an upgrade,
				// "0" otherwise, plus installVersion when a local version exists. Category lists
				// pass through unchanged.
				if (cbType == 0) {
					for (int i = 0; i < appListArray.length(); i++) {
						
						JSONObject jsonItem = appListArray.getJSONObject(i);
						AppBean appBean = AppStoteDataParser.parseAppBean(jsonItem);
						if (appBean.getType() != -1) {
							boolean isAppInstall = AppUtils.isAppInstalled(mContext, appBean);
							if (isAppInstall || isAppFullPackageDownloading(mContext,appBean.getDownloadUrl())) {
								jsonItem.put("state","1");
							}else {
								jsonItem.put("state","0");
							}
							String installVer = AppUtils.getAppLocalVersion(
									mContext,	appBean);
							if (!TextUtils.isEmpty(installVer)) {
								jsonItem.put("installVersion", installVer);
							}	
						}
					}
				}
				json.put("info", appListArray);
			} else {
				json.put("info", info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (cbType == 0) {
			mEUExAppStoreMgr.cbGetAppList(json.toString());
		} else {
			mEUExAppStoreMgr.cbGetCategoryList(json.toString());
		}
	}

	public static AppBean getAppDetialFormAppBean(String appId,final Context mContext,WWidgetData mWidgetData){
		// Runs the detail request on the caller's thread and returns the parsed "appDetail" part
		// of the answer.
		String responseAppDetail = getAppDetail(appId,mContext,mWidgetData);
		return AppStoteDataParser.parseAppDetailData("appDetail",responseAppDetail);
	}
	
	/**
	 *  获取应用详情
	 * @param mContext
	 * @param appId 应用id
	 * @param mWidgetData 
	 * @return
	 */
	public static String getAppDetail(String appId,final Context mContext,WWidgetData mWidgetData){
		String url = AppStoreURLMgr.getUrlAppDetial();
		//根据应用id 拿取应用服务器信息判断应用服务器类型 ，重新拼接请求地址
		int serviceType = AppStoreUtils.getServiceTypeForAppid(mContext, appId);
		if (serviceType == 1) {
			String jwtKey = AppStoreUtils.getJwtKeyForAppid(mContext, appId);
			url = url.replace(AppStoreURLMgr.getAppStoreHost(),AppStoreUtils.getGridHost(mContext, jwtKey));
		}
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("softToken", AppStoreTokenUtils.getSoftToken(mContext));
			jsonParams.put("appId", appId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String detailKey = "appDetail";
		// Returns the raw response text; callers parse it.
		String responseAppDetail = AppStoteHttpURLConnection.downLoadAppList(mContext,mWidgetData,url, jsonParams,detailKey).getResult();
		return responseAppDetail;
		
	}

	/**
	 * 应用安装同步接口
	 * @param mContext
	 * @param appBean
	 * @param mWidgetData 
	 */
	public static String appInstallReport(final Context mContext,final AppBean appBean, WWidgetData mWidgetData) {
		String result = "";
		// Sends the report only when the download database says this download URL needs one;
		// otherwise it returns "".
		if (AppDownLoadDb.isInstallReport(mContext,
				appBean.getDownloadUrl())) {
			String url = AppStoreURLMgr.getUrlReportAppVersion();
			//根据应用id 拿取应用服务器信息判断应用服务器类型 ，重新拼接请求地址
			int serviceType = AppStoreUtils.getServiceTypeForAppid(mContext,appBean.getAppId());
			if (serviceType == 1) {
				String jwtKey = AppStoreUtils.getJwtKeyForAppid(mContext,appBean.getAppId());
				url = url.replace(AppStoreURLMgr.getAppStoreHost(),AppStoreUtils.getGridHost(mContext, jwtKey));
			}
			JSONObject json = new JSONObject();
			try {
				json.put("version",
						AppUtils.getAppInstallVersion(appBean));
				json.put("softToken", AppStoreTokenUtils.getSoftToken(mContext));
				// The access token is looked up by the host widget's m_appId, not by the reported
				// app.
				json.put("accessToken",
						AppStoreTokenUtils.getAccessTokenByAppId(mWidgetData.m_appId, mContext));
				json.put("appId", appBean.getAppId());
				json.put("isOmmApp", appBean.getIsOMMApp());
				result = AppStoteDataParser
						.changeToV3Result(AppStoteHttpURLConnection
								.sendPostRequestByFrom(mContext,mWidgetData,url,
										AppStoteDataParser
												.putDataToJsonObj(json)),
								"info").getResult();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	/**
	 * 应用删除同步接口
	 * */
	public static String appUninstallReport (final Context mContext,WWidgetData mWidgetData,String appId) {
		JSONObject json = new JSONObject();
		String url = "";
		String result = "";
		try {
			// Always uses this URL as returned, with no grid-host rewrite by service type.
			// subAppIds carries the single given appId.
			url = AppStoreURLMgr.getUrlReportAppDel();
			json.put("accessToken", AppStoreTokenUtils.getAccessTokenByAppId(mWidgetData.m_appId, mContext));
			json.put("softToken", AppStoreTokenUtils.getSoftToken(mContext));
			json.put("subAppIds", appId);
			result = AppStoteDataParser.changeToV3Result(
					AppStoteHttpURLConnection.sendPostRequestByFrom(
					mContext,mWidgetData,url, AppStoteDataParser
							.putDataToJsonObj(json)), "info").getResult();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @param mContext
	 * @param mEUExAppStoreMgr
	 * @param mWidgetData
	 * @param versionVO
	 */
	public static void getAppVersionInfo(Context mContext,EUExAppStoreMgr mEUExAppStoreMgr,WWidgetData mWidgetData,GetAppVersionVO versionVO) {
		JSONObject  jsonParams = new JSONObject();
		try {
			// An empty appId in the VO falls back to the host widget's own appId.
			if (!TextUtils.isEmpty(versionVO.appId)) {
				jsonParams.put("appId", versionVO.appId);
			}else {
				jsonParams.put("appId", mWidgetData.m_appId);
			}
			jsonParams.put("tenantAccount", AppStoreUtils.getTenantAccount(mContext ));
			jsonParams.put("platform", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent as a GET with the parameters in the query string; cbGetAppVersionInfo receives the
		// converted result on the main thread.
		final String url = AppStoreURLMgr.getUrlGetAppVersionInfo() + "?"+ AppStoteDataParser.getJsonObj(jsonParams);
		new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected String doInBackground(String... params) {
				String result = AppStoteDataParser.changeToV3Result(
						AppStoteHttpURLConnection.sendGetRequest(mContext,mWidgetData,url), "info").getResult();
				return result;
			}
			@Override
			protected void onPostExecute(final String params) {
				mEUExAppStoreMgr.cbGetAppVersionInfo(params);
			}
		}.execute();
	}
	
	/* 提交应用评论
	 */
	public static void submitAppEvalute(final Context context, final WWidgetData mWgtData, final SubmitAppEvaluteVO evaluteVO, final AppStoteHttpURLConnection.HttpRequestMgr httpRequestMgr) throws JSONException {
		AsyncTask<Void, Void, String> appEvaluteAsyncTask = new AsyncTask<Void, Void, String>() {
			
			JSONObject json = new JSONObject();

			@Override
			protected void onPreExecute() {
				try {
					// These fields are set on the thread calling execute(), before doInBackground
					// adds the tokens; AsyncTask runs the two steps one after the other.
					json.put("username", evaluteVO.getUserName());
					json.put("evaluteInfo", evaluteVO.getEvaluteInfo());
					json.put("appId", evaluteVO.getAppId());
					json.put("comeFrom", "client");
					json.put("starLevel", evaluteVO.getStarLevel());
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					json.put("softToken", AppStoreTokenUtils.getSoftToken(context));
					json.put("accessToken", AppStoreTokenUtils.getAccessTokenByAppId(mWgtData.m_appId, context));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String result = AppStoteDataParser
						.changeToV3Result(
								AppStoteHttpURLConnection
										.sendPostRequestByFrom(
												context,mWgtData,
												AppStoreURLMgr
														.getUrlSubmitAppEvalute(),
												AppStoteDataParser
														.putDataToJsonObj(json)),
								"info").getResult();

				return result;
			}

			@Override
			protected void onPostExecute(final String result) {
				// Runs on the main thread with the converted result.
				httpRequestMgr.onRequestComplete(result);
			}
		};
		
		appEvaluteAsyncTask.execute();
		
	}
	
	public static void getAppEvalute(final Context context, final WWidgetData mWgtData, final GetAppEvaluteVO evaluteVO, final AppStoteHttpURLConnection.HttpRequestMgr httpRequestMgr) {
		AsyncTask<Void, Void, String> appEvaluteAsyncTask = new AsyncTask<Void, Void, String>() {
			
			JSONObject json = new JSONObject();

			@Override
			protected void onPreExecute() {
				try {
					json.put("appId", evaluteVO.getAppId());
					// The page size is fixed at ten, sent as a string.
					json.put("pageSize", "10");
					
					if (!TextUtils.isEmpty(evaluteVO.getAction())) {
						json.put("action", evaluteVO.getAction());
					}
					
					if (!TextUtils.isEmpty(evaluteVO.getStartIndex())) {
						// The start index must be a decimal integer; otherwise Integer.parseInt
						// throws NumberFormatException, which this catch does not handle.
						int startIndex = Integer.parseInt(evaluteVO.getStartIndex());
						json.put("indexId", startIndex);
					}
					String softToken = AppStoreTokenUtils.getSoftToken(context);
					json.put("softToken", softToken);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				String result = AppStoteHttpURLConnection.downLoadAppList(
						AppStoreURLMgr
								.getUrlGetAppEvalute(),
						context,mWgtData, json).getResult();

				return result;
			}

			@Override
			protected void onPostExecute(final String result) {
				httpRequestMgr.onRequestComplete(result);
			}
		};
		
		appEvaluteAsyncTask.execute();
		
		
	}

	 /*
	 * 检查升级
	 */
	public static void checkUpdata(final Context context,final EUExAppStoreMgr storeMgr,final WWidgetData widgetData,final AppBean appBean, final AppStoteHttpURLConnection.HttpRequestMgr requestMgr){
		//检查应用是否安装
		boolean isInstall = AppUtils.isAppInstalled(context, appBean);
		// An app that is not installed gets cbCheckUpdate(0, null) immediately, and no request is
		// sent.
		if(isInstall){
			JSONObject json = new JSONObject();
			try {
				json.put("subAppId", appBean.getAppId());
				json.put("accessToken", AppStoreTokenUtils.getAccessTokenByAppId(widgetData.m_appId, context));
				json.put("softToken", AppStoreTokenUtils.getSoftToken(context));
				json.put("version", AppUtils.getAppInstallVersion(appBean));
			} catch (JSONException e1) {
			}
			
			new AsyncTask<Object, Void, String>() {

				@Override
				protected void onPreExecute() {
					
				}

				@Override
				protected String doInBackground(Object... params) {
					// The JSON built on the caller's thread arrives here through execute's
					// argument.
					JSONObject json = (JSONObject)params[0];
					String url = AppStoreURLMgr.getUrlCheckUpdate();
					//获取应用 服务器类型 判断使用哪一外网地址
					int serviceType = AppStoreUtils.getServiceTypeForAppid(EUExUtil.mContext, appBean.getAppId());
					if (serviceType == 1) {
						String jwtKey = AppStoreUtils.getJwtKeyForAppid(EUExUtil.mContext, appBean.getAppId());
						url = url.replace(AppStoreURLMgr.getAppStoreHost(),AppStoreUtils.getGridHost(EUExUtil.mContext, jwtKey));
					}
					String result = AppStoteDataParser
							.changeToV3Result(
									AppStoteHttpURLConnection
											.sendPostRequestByFrom(
													context,widgetData,
													url, AppStoteDataParser
															.putDataToJsonObj(json)),
									"info").getResult();
					return result;
				}


				@Override
				protected void onPostExecute(String result) {
					requestMgr.onRequestComplete(result);
				}
				
			}.execute(json);
			
		}else{
			storeMgr.cbCheckUpdate(0, null);
		}
	}
	
	
	
	/**
	 * 获取应用详情
	 * */
	public static void getAppDetailForAppId(final Context context, final WWidgetData mWidgetData,final String appId, final EUExAppStoreMgr mEUExAppStoreMgr) {
		// When offline, only a toast is shown and cbGetAppDetail is not called.
		if (!NetworkUtils.isOnline(context)) {//判断网络状态
			ViewUtils.showToast(context,
			EUExUtil.getString("plugin_appstore_not_force"), 0);
		} else {
			AsyncTask<Object, Void, Void> getAppDetailAsyncTask = new AsyncTask<Object, Void, Void>() {
				@Override
				protected Void doInBackground(Object... params) {
					try {
						// Runs the detail request synchronously in this background task, so
						// cbGetAppDetail is called on the worker thread.
						String response = AppHttpDataManager.getAppDetail(appId,context,mWidgetData);
						JSONObject responseJson = new JSONObject(response);
						JSONObject appDetail = responseJson.getJSONObject("appDetail");
						AppBean appBean = AppStoteDataParser.parseAppBean(appDetail);
						// As in the list callback, state and installVersion are added only when
						// the parsed type is not -1.
						if (appBean.getType() != -1) {
							boolean isAppInstall = AppUtils.isAppInstalled(context, appBean);
							if (isAppInstall || AppHttpDataManager.isAppFullPackageDownloading(context,appBean.getDownloadUrl())) {
								appDetail.put("state", "1");
							} else {
								appDetail.put("state", "0");
							}
							
							String installVer = AppUtils.getAppLocalVersion(
									context, appBean);
							if (!TextUtils.isEmpty(installVer)) {
								appDetail.put("installVersion", installVer);
							}
						}
						
						JSONObject result = new JSONObject();
						result.put("status", responseJson.optString("status"));
						result.put("appDetail", appDetail);
						mEUExAppStoreMgr.cbGetAppDetail(result.toString());
					} catch (Exception e) {
						// Any failure, such as an empty response or a missing appDetail object, is
						// reported as an empty string.
						mEUExAppStoreMgr.cbGetAppDetail("");
						e.printStackTrace();
					}
					return null;
				}
			};
			
			getAppDetailAsyncTask.execute();
		}
	}
	
	
}
