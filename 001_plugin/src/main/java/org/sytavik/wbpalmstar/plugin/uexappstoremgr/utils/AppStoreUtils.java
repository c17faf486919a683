/*
 * Static helpers for the app-store plugin that keep its settings in SharedPrefUtils preference
 * files and in static fields. initAppStore must run first: it stores the main appid, decodes the
 * "appstatus" resource into AppStatusVO flags, sets up the HTTP certificate from those flags, and
 * fills the widget path fields. The path getters, certificate setup and key lookups below read
 * that state. Other helpers build verify codes, bundles, notification intents and URL query
 * strings, and cache per-app service settings.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.engine.DataHelper;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppStoteDataParser;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption.AppEncryption;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.encryption.RC4Encryption;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoteHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppStatusVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.GridVO;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class AppStoreUtils implements AppStoreConstant {

    /**
     * Empty until initAppStore runs initWidgetPath, so getWidgetSavePath, getConfigPathByAppId and
     * getWidgetInstallPath give paths missing their base before then.
     */
    private static String widgetSavePath = "";
    private static String widgetDataParentPath = "";

    /**
     * 获取主应用的appid（初始化时保存）
     */
    public static String getMainAppId(Context context) {
        // Returns "undefined" until initAppStore has stored the main widget's appid.
        return SharedPrefUtils.getString(context, "app", "appid", "undefined");
    }

    /**
     * 从资源字符串获取主应用的appkey并解码
     */
    public static String getMainAppKey() {
        String appKey = EUExUtil.getString("appkey");
        return AppEncryption.decodeStr(appKey);
    }

    /**
     * 判断是否集成了MCM
     */
    public static boolean isMCMExist() {
        boolean isExist = false;
        try {
            // Only checks by reflection that the class can be loaded; nothing is created.
            Class.forName("org.sytavik.wbpalmstar.plugin.uexmcm.EUexMCM");
            isExist = true;
            LogUtils.logDebug("MCM is exist ");
        } catch (ClassNotFoundException e) {
            LogUtils.logDebug("MCM is not exist: " + e.getMessage());
        }
        return isExist;
    }

    /**
     * 获取应用的认证校验码，即MD5(appid:appkey:时间) + ";" + 时间
     */
    public static String getAppVerifyCode(WWidgetData mWData) {
        // The timestamp is in milliseconds and sent in clear after the hash, e.g. appid "a1", key
        // "k", time 1000 gives MD5("a1:k:1000") + ";1000".
        String timeStamp = System.currentTimeMillis() + "";
        String appVerifyCode = mWData.m_appId + ":" + mWData.m_appkey + ":" + timeStamp;
        return MD5Encryption.getMD5Code(appVerifyCode) + ";" + timeStamp;
    }

    public static boolean isFirstGetInstallAppList(Context context) {
        // Defaults to true when the flag was never written.
        return SharedPrefUtils.getBoolean(context, "app", "firstGetInstallAppList", true);
    }

    public static void setFirstGetInstallAppList(Context context, boolean value) {
        SharedPrefUtils.putBoolean(context, "app", "firstGetInstallAppList", value);
    }

    public static Bundle getAppInforBundle(AppBean appBean, WWidgetData mWidgetData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("appBean", appBean);
        bundle.putParcelable("currentWidgetData", mWidgetData);
        return bundle;
    }

    /**
     * Stored in the "open_sub_app_info" preference file with the appId as key, so a later save for
     * the same appId replaces the earlier info.
     */
    public static void saveOpenSubAppInfo(Context context, String appId, String info) {
        SharedPrefUtils.putString(context, "open_sub_app_info", appId, info);
    }

    public static String getOpenSubAppInfo(Context context, String appId) {
        return SharedPrefUtils.getString(context, "open_sub_app_info", appId, "");
    }

    /**
     * If param is not valid JSON, or parses to no pairs, the url is returned as it is. Otherwise
     * the pairs follow "?", or "&" when the url already has a query.
     */
    public static String setWebUrlParams(String url, String param) {
        String nameValueStr = "";
        if (!TextUtils.isEmpty(param)) {
            try {
                JSONObject json = new JSONObject(param);
                nameValueStr = AppStoteDataParser.jsonToFromString(json);
            } catch (JSONException e) {
                // A malformed param is only logged; nameValueStr stays empty and the url comes
                // back without a query.
                e.printStackTrace();
            }
        }
        StringBuilder urlBuilder = new StringBuilder(url);
        if (!TextUtils.isEmpty(nameValueStr)) {
            urlBuilder.append(url.contains("?") ? "&" : "?").append(nameValueStr);
        }
        return urlBuilder.toString();
    }

    /**
     * 获取下载状态通知intent
     *
     * @param packageName 子应用的包名
     */
    public static Intent getNotifyDownloadIntent(String packageName, String appId) {
        Intent intent = new Intent();
        // With no package name the intent is not limited to one package.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        intent.setAction("plugin_appstore_notify_download_status");
        intent.putExtra("plugin_appstore_notify_download_status_appId", appId);
        return intent;
    }

    public static String getWidgetSavePath() {
        return widgetSavePath;
    }

    public static String getWidgetDataSavePath(String appId) {
        // Relies on widgetDataParentPath ending with a separator, which initWidgetPath keeps by
        // cutting one character past "apps".
        return widgetDataParentPath + appId + "/";
    }

    private static void initWidgetPath(WWidgetData wData) {
        widgetSavePath = BUtility.makeRealPath("wgts://", wData.getWidgetPath(), wData.m_wgtType);
        String mainDataPath = BUtility.makeRealPath("wgt://", wData.getWidgetPath(), wData.m_wgtType);
        try {
            // 截取到apps目录（含其后的分隔符）
            int index = mainDataPath.indexOf("apps");
            // For "/sdcard/wgt/apps/x/" the index is 12, so the cut ends at 12 + 4 + 1 = 17 and
            // yields "/sdcard/wgt/apps/". If this throws, the field keeps its previous value.
            widgetDataParentPath = mainDataPath.substring(0, index + "apps".length() + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getCertificatepath(Context context, boolean isUpdateWidget) {
        String cPath;
        // Incremental-update builds read the certificate from the app's internal files dir; others
        // use the copy in the packaged assets.
        if (isUpdateWidget) {
            cPath = context.getFilesDir().getPath() + "/widget/wgtRes/clientCertificate.p12";
        } else {
            cPath = "file:///android_asset" + "/widget/wgtRes/clientCertificate.p12";
        }
        return cPath;
    }

    private static void initCertInfo(Context context) {
        String certPath = null;
        String certPsw = null;
        // The certificate flag and incremental-update flag come from initAppStatus, so that call
        // must come first; with certificates off, null path and password are passed on.
        if (AppStatusVO.isCertificate()) {
            certPath = getCertificatepath(context, AppStatusVO.isIncreUpdate());
            certPsw = EUExUtil.getCertificatePsw(context, getMainAppId(context));
        }
        AppStoteHttpURLConnection.setCertificate(AppStatusVO.isCertificate(), certPath, certPsw);
    }

    public static void initAppStore(Context context, WWidgetData wData) {
        // Must come first, because initAppStatus and initCertInfo read the appid back through
        // getMainAppId.
        SharedPrefUtils.putString(context, "app", "appid", wData.m_appId);
        initAppStatus(context);
        // 初始化双向认证
        initCertInfo(context);
        // 初始化存放子应用的目录路径
        initWidgetPath(wData);
    }

    private static void initAppStatus(Context context) {
        try {
            String appstatus = ResoureFinder.getInstance().getString(context, "appstatus");
            LogUtils.logDebug("appstatusStr: " + appstatus);
            byte[] appstatusToByte = HexConverter.hexStringToBinary(appstatus);
            // The hex resource is turned into bytes and run through RC4Encryption keyed with the
            // main appid, which is why the appid must already be saved.
            String appstatusDecrypt = new String(RC4Encryption.encryption(appstatusToByte, appstatusToByte.length, getMainAppId(context)));
            LogUtils.logDebugO("appstatusDecrypt: " + appstatusDecrypt);
            String[] appstatuss = appstatusDecrypt.split(",");
            if (appstatuss == null || appstatuss.length == 0)
                return;
            // A first field of "0" only turns reporting off and leaves every other flag untouched.
            if ("0".equals(appstatuss[0])) {
                AppStatusVO.setStartReport(false);
            } else {
                // From here on at least 17 fields are read. A shorter list throws an index
                // exception, which the catch below logs, and flags set before the failing index
                // stay set.
                if ("0".equals(appstatuss[1])) {
                    // Fields 1 to 5 and 12 can only clear a flag on "0", while fields 6 to 11 and
                    // 13 to 16 can only set one on "1"; any other value leaves AppStatusVO as it
                    // was.
                    AppStatusVO.setWidgetStatus(false);
                }
                if ("0".equals(appstatuss[2])) {
                    AppStatusVO.setAppUpdate(false);
                }
                if ("0".equals(appstatuss[3])) {
                    AppStatusVO.setWidgetParam(false);
                }
                if ("0".equals(appstatuss[4])) {
                    AppStatusVO.setWidgetPush(false);
                }
                if ("0".equals(appstatuss[5])) {
                    AppStatusVO.setWidgetAnalytics(false);
                }
                // 单点登录
                if ("1".equals(appstatuss[6])) {
                    AppStatusVO.setAuthMam(true);
                }
                // 设备监测
                if ("1".equals(appstatuss[7])) {
                    AppStatusVO.setCheckRoot(true);
                }
                // 是否双向认证
                if ("1".equals(appstatuss[8])) {
                    AppStatusVO.setCertificate(true);
                }
                // 是否增量升级
                if ("1".equals(appstatuss[9])) {
                    AppStatusVO.setIncreUpdate(true);
                }
                // 设备管理
                if ("1".equals(appstatuss[10])) {
                    AppStatusVO.setMdmStatus(true);
                }
                // 设备控制
                if ("1".equals(appstatuss[11])) {
                    AppStatusVO.setMcmStatus(true);
                }
                // 强制联网
                if ("0".equals(appstatuss[12])) {
                    LogUtils.logDebug("isForceConnected: false");
                    AppStatusVO.setForceConnected(false);
                }
                // 应用完整性校验
                if ("1".equals(appstatuss[13])) {
                    AppStatusVO.setCheckAppSign(true);
                }
                // 应用与服务器连接
                if ("1".equals(appstatuss[14])) {
                    AppStatusVO.setCheckService(true);
                }
                // 离线登录
                if ("1".equals(appstatuss[15])) {
                    AppStatusVO.setOfflineLogin(true);
                }
                // 数据缓存到mbox
                if ("1".equals(appstatuss[16])) {
                    AppStatusVO.setSaveDataToBox(true);
                }

            }
        } catch (Exception e) {
            LogUtils.oe("checkAppStatus", e);
        }
    }

    public static String getConfigPathByAppId(String appId) {
        // E.g. base "/w/" and appId "9" give "/w/9/config.xml" on a system whose separator is "/".
        return widgetSavePath + appId + File.separator + "config.xml";
    }

    public static String getWidgetInstallPath(String appId) {
        return widgetSavePath + appId;
    }

    public static String getTenantAccount(Context context) {
        String tenantAccount = SharedPrefUtils.getString(context, "app", "tenantAccount", "");
        // An empty stored value gives "" without decrypting.
        return decryptTenantAccount(context, tenantAccount);
    }

    private static String decryptTenantAccount(Context context, String taEncryption) {
        String tenantAccount = "";
        if (!TextUtils.isEmpty(taEncryption)) {
            // Reads the same preference as getMainAppId, so the key is "undefined" if initAppStore
            // never ran.
            String mainAppId = SharedPrefUtils.getString(context, "app", "appid", "undefined");
            byte[] tenantAccountByte = HexConverter.hexStringToBinary(taEncryption);
            tenantAccount = new String(RC4Encryption.encryption(tenantAccountByte, tenantAccountByte.length, mainAppId));
        }
        return tenantAccount;
    }

    public static String getGridHost(Context context, String jwtKey) {
        // "currentGridIP" serves as a cache; only when it is empty is the grid JSON stored under
        // jwtKey parsed for its url, which is then cached for later calls.
        String gridHost = SharedPrefUtils.getString(context, "gridlist", "currentGridIP");
        if (TextUtils.isEmpty(gridHost)) {
            String gridInfo = SharedPrefUtils.getString(context, "gridlist", jwtKey);
            if (!TextUtils.isEmpty(gridInfo)) {
                // Whatever "url" holds, null included, is cached as is; if nothing is stored under
                // jwtKey either, the empty value read above is returned.
                gridHost = DataHelper.gson.fromJson(gridInfo, GridVO.class).url;
                SharedPrefUtils.putString(context, "gridlist", "currentGridIP", gridHost);
            }
        }
        return gridHost;
    }

    public static void setAppServiceInfo(Context context, String appId, JSONObject serviceJson) {
        // optInt and optString give 0 and "" when a field is absent, the same defaults the getters
        // below return.
        int serviceType = serviceJson.optInt("serviceType");
        String jwtKey = serviceJson.optString("jwtKey");
        // Each app gets its own preference file named "appServiceInfo" plus its appId, so saving
        // for one app leaves the others alone.
        SharedPrefUtils.putInt(context, "appServiceInfo" + appId, "serviceType", serviceType);
        SharedPrefUtils.putString(context, "appServiceInfo" + appId, "jwtKey", jwtKey);
    }

    public static int getServiceTypeForAppid(Context context, String appId) {
        return SharedPrefUtils.getInt(context, "appServiceInfo" + appId, "serviceType", 0);
    }

    public static String getJwtKeyForAppid(Context context, String appId) {
        return SharedPrefUtils.getString(context, "appServiceInfo" + appId, "jwtKey", "");
    }

}
