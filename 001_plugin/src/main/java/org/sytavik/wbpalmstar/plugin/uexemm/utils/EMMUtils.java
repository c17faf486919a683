/*
 * Static helpers for the EMM plugin that store and read per-app and per-widget state in
 * SharedPreferences through SharedPrefUtils. They also resolve the tenant account and EMM host
 * from resources with a cached fallback, and format small strings and callback JSON. Preference
 * files follow one naming rule: "app" for main-app values, and "saveData" or "saveData" plus the
 * widget's app id for report data, so the save and get methods for the same key must choose the
 * same file. Tenant accounts and login results pass through RC4 and HexConverter for storage, and
 * getTenantAccount reverses this. saveWidgetStatus also fills the disabled plugin and window lists
 * on the EMMWWidgetData passed in.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.RC4Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

@NBSInstrumented
public class EMMUtils {

    public static String getManufacturerName() {
        return Build.MANUFACTURER;
    }

    /**
     * Widget type 0 reads the shared "saveData" file, and any other type reads a per-widget file
     * named with the widget's app id, matching saveWidgetReportResult.
     */
    public static String getWidgetReportResult(Context context, EMMWWidgetData data) {
        String spName = "saveData";
        if (data.m_wgtType != 0) {
            spName += data.m_appId;
        }
        return SharedPrefUtils.getString(context, spName, "reportResult", "");
    }

    /**
     * A null or empty appId selects the main-app "app" file, and any other value selects
     * "saveData" plus appId; a missing address returns an empty string.
     */
    public static String getReportAddress(Context m_activity, String appId) {
        return SharedPrefUtils.getString(m_activity, TextUtils.isEmpty(appId) ? "app" :
                        "saveData" + appId, "addressAnalytics",
                "");
    }

    public static void setReportAddress(Context m_activity, String appId, String address) {
        // Uses the same file choice as getReportAddress, so a later read with the same appId finds
        // this value.
        SharedPrefUtils.putString(m_activity, TextUtils.isEmpty(appId) ? "app" :
                        "saveData" + appId, "addressAnalytics",
                address);
    }

    public static void saveMainAppId(Context context, String appId) {
        SharedPrefUtils.putString(context, "app", "appId", appId);
    }

    /**
     * save the widget report resul;
     *
     * @param context 上下文对象
     * @param data    模块数据
     * @param result  report result
     */
    public static void saveWidgetReportResult(Context context, EMMWWidgetData data, String result) {
        // Uses the same file rule as getWidgetReportResult, so the pair always meets in one file.
        String spName = "saveData";
        if (data.m_wgtType != 0) {
            spName += data.m_appId;
        }
        SharedPrefUtils.putString(context, spName, "reportResult", result);
    }

    /**
     * save the widget report result
     *
     * @param context
     * @param emmStatus
     * @param baseMsg
     * @param url
     * @param data
     */
    public static void saveWidgetStatus(Context context, EMMStartReportResVO emmStatus, String baseMsg, String url,
                                        EMMWWidgetData data) {
        // The same type-0 versus per-widget file rule as the report-result methods.
        String spName =
                data.m_wgtType == 0 ? "saveData" : "saveData"
                        + data.m_appId;
        String[] keyArray = new String[]{"reportMsg", "reportUrl"};
        String[] valueArray = new String[]{baseMsg, url};
        SharedPrefUtils.putStringArray(context, spName, keyArray, valueArray);
        if (!TextUtils.isEmpty(emmStatus.widgetPlugins)) {
            try {
                // widgetPlugins is a JSON array of objects with a name field, and the names are
                // copied in order into data.disablePlugins. If an element has no name, the
                // exception ends the loop and leaves the later slots null, but the raw string is
                // still stored below.
                JSONArray jsonArray = new JSONArray(emmStatus.widgetPlugins);
                data.disablePlugins = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    data.disablePlugins[i] = jsonArray.getJSONObject(i).getString("name");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPrefUtils.putString(context, spName, "disablePlugins", emmStatus.widgetPlugins);
        }
        if (!TextUtils.isEmpty(emmStatus.widgetWnds)) {
            // widgetWnds is comma-separated. An entry containing a colon is a child window with
            // every colon stripped, and any other entry is a root window. Example: "main,main:sub"
            // gives root ["main"] and son ["mainsub"].
            String[] wnds = emmStatus.widgetWnds.split(",");
            StringBuilder disableRootWindowsString = new StringBuilder();
            StringBuilder disableSonWindowsString = new StringBuilder();
            for (String wnd : wnds) {
                if (wnd.contains(":")) {
                    disableSonWindowsString.append(wnd.replaceAll(":", "")).append(",");
                } else {
                    disableRootWindowsString.append(wnd).append(",");
                }
            }
            // split drops the trailing empty string left by the last comma. Each array is replaced
            // only when at least one entry of its kind exists; otherwise the earlier value on data
            // stays.
            if (disableRootWindowsString.length() > 0) {
                data.disableRootWindows = disableRootWindowsString.toString().split(",");
            }
            if (disableSonWindowsString.length() > 0) {
                data.disableSonWindows = disableSonWindowsString.toString().split(",");
            }
            SharedPrefUtils.putString(context, spName, "disableWindows", emmStatus.widgetWnds);
        }
    }

    /**
     * @param context
     * @return
     */
    public static boolean isAppStorePluginExist(Context context) {
        boolean isExist = false;
        try {
            // The class is loaded by name without initializing it (second argument false) through
            // the context's class loader. forName never returns null, so existence is in effect
            // decided by whether ClassNotFoundException is thrown.
            Class<?> appStoreMgrClass = Class.forName("org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr",
                    false, context.getClassLoader());
            if (appStoreMgrClass != null) {
                isExist = true;
            }
        } catch (ClassNotFoundException e) {
            LogUtils.oe("isAppStorePluginExist", e);
            LogUtils.logDebug(true, "not fount AppStorePlugin");
        }

        return isExist;
    }

    /**
     * save the tenant account;
     * 保存租户账号
     *
     * @param mContext
     * @param tenantAccount
     * @param isEncrypt
     */
    public static void saveTenantAccount(Context mContext, String tenantAccount, boolean isEncrypt) {
        // When isEncrypt is false, the plain account goes through the same os_decrypt call used
        // for reading, keyed by the main app id, and is then hex-encoded. This way the stored
        // value is always in the hex form that decryptTenantAccount turns back into text.
        if (!isEncrypt) {
            byte[] tenantAccountByte = tenantAccount.getBytes();
            // Reads key "appid" from the "app" file; when nothing is stored, the string
            // "undefined" becomes the key.
            String mainAppId = SharedPrefUtils.getString(mContext, "app", "appid",
                    "undefined");
            tenantAccount = HexConverter.binaryToHexString(RC4Encryption.os_decrypt(tenantAccountByte,
                    tenantAccountByte.length, mainAppId));
        }
        SharedPrefUtils.putString(mContext, "app", "tenantAccount", tenantAccount);
    }

    public static boolean isSingleTenant() {
        try {
            String tenant = EUExUtil.getString("tenant_id");
            // True only when the tenant_id resource is non-empty and not "0"; a failed resource
            // lookup returns false.
            if (!TextUtils.isEmpty(tenant) && !"0".equals(tenant)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String decryptTenantAccount(Context context, String taEncryption) {
        String tenantAccount = "";
        // Empty input returns an empty string without reading preferences or decrypting.
        if (!TextUtils.isEmpty(taEncryption)) {
            String mainAppId = SharedPrefUtils.getString(context, "app", "appid",
                    "undefined");
            byte[] tenantAccountByte = HexConverter.hexStringToBinary(taEncryption);
            tenantAccount = new String(RC4Encryption.os_decrypt(tenantAccountByte, tenantAccountByte.length, mainAppId));
        }
        return tenantAccount;
    }

    private static String getTenantAccountFromRes(Context context) {
        String tenantAccount = "";
        try {
            // The tenant_id resource holds the encrypted hex form; a failed lookup leaves the
            // empty string, which decrypts to empty.
            tenantAccount = EUExUtil.getString("tenant_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String tenantAccountEncryption = decryptTenantAccount(context, tenantAccount);
        // A decrypted "0" means no tenant is set in resources and is turned into empty, so
        // getTenantAccount falls back to the cache.
        if ("0".equals(tenantAccountEncryption)) {
            tenantAccountEncryption = "";
        }
        return tenantAccountEncryption;
    }

    private static String getTenantAccountFromCache(Context context) {
        // Reads the hex value written by saveTenantAccount and decrypts it with the same main app
        // id key.
        String tenantAccount = SharedPrefUtils.getString(context, "app", "tenantAccount", "");
        return decryptTenantAccount(context, tenantAccount);
    }

    /**
     * get the tenant account, from the resources first, then from the cache;
     * 获取租户账号
     *
     * @param context
     * @return the decrypted tenant account
     */
    public static String getTenantAccount(Context context) {
        // An empty result from both sources is what isAppFirstStart reports as a first start.
        String tenantAccountEncryption = getTenantAccountFromRes(context);
        if (TextUtils.isEmpty(tenantAccountEncryption)) {
            tenantAccountEncryption = getTenantAccountFromCache(context);
        }
        return tenantAccountEncryption;
    }

    /**
     * if the app not start the first time while call the login method ,then
     * check the app is start the frist time twice .this method used check the
     * app is start the first.
     *
     * @param tenantAccount the tenant account
     * @return true the app is start the first time
     */
    public static boolean isAppFirstStart(String tenantAccount) {
        return TextUtils.isEmpty(tenantAccount);
    }

    /**
     * get the application info ,including app name and app icon.
     *
     * @param mContext context
     * @return AppInfo object
     */
    public static AppInfo getAppInfo(Context mContext) {
        // If the package lookup fails, an AppInfo with a null name and a null icon is returned.
        AppInfo mAppInfo = new AppInfo();
        try {
            PackageManager pManager = mContext.getPackageManager();
            ApplicationInfo appInfo = pManager.getApplicationInfo(mContext.getPackageName(), 0);
            mAppInfo.appName = (String) pManager.getApplicationLabel(appInfo);
            mAppInfo.appIcon = pManager.getApplicationIcon(appInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return mAppInfo;
    }

    public static class AppInfo {
        public Drawable appIcon;
        public String appName;
    }

    public static String replaceReturn(String oldString) {
        // \r\n is listed first so that a CRLF pair becomes a single <br>. Example: "a\r\nb\nc"
        // becomes "a<br>b<br>c".
        Pattern CRLF = Pattern.compile("(\r\n|\r|\n|\n\r)");
        Matcher m = CRLF.matcher(oldString);
        String newString;
        // find() only decides whether to replace: replaceAll resets the matcher and replaces every
        // match, and text without line breaks is returned as the same instance.
        if (m.find()) {
            newString = m.replaceAll("<br>");
        } else {
            newString = oldString;
        }
        return newString;
    }

    public static String getErrorCallbakMsg(int type, String info) {
        // Builds {"type":...,"info":...} for error callbacks; a null info leaves the info key out.
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * save the last login result to file
     *
     * @param mContext
     * @param optionJson
     * @param result
     */
    public static void saveLoginResult(Context mContext, JSONObject optionJson, String result) {
        // save the login option.
        String domainName = optionJson.optString("domainName");
        // isFirstLogin is removed before hashing so that the stored MD5 of the options does not
        // depend on that flag. This also changes the caller's JSONObject.
        optionJson.remove("isFirstLogin");
        SharedPrefUtils.putString(mContext, "loginInfo", domainName,
                MD5Encryption.getMD5Code(optionJson.toString()));
        // save the login reuslt to file
        byte[] loginResult = result.getBytes();
        // The login result bytes, in the platform default charset, go through os_decrypt with a
        // fixed key and are stored as hex in the "loginResult" file under the same domainName key.
        String rc4String =
                HexConverter.binaryToHexString(RC4Encryption.os_decrypt(loginResult, loginResult.length, "RC4_KEY_PLACEHOLDER"));
        SharedPrefUtils.putString(mContext, "loginResult", domainName, rc4String);
    }

    /**
     * get the last path string from the file.
     *
     * @param mContext  Context
     * @param loginName login name
     * @return return the last save path ,do not return null
     */
    public static String getCertPathByLoginName(Context mContext, String loginName) {
        // The login name is MD5-hashed to form the key, so the save side must hash it the same
        // way; an empty string means no path was saved.
        return SharedPrefUtils.getString(mContext, "cert_infor", MD5Encryption.getMD5Code(loginName), "");
    }

    /**
     * verify the report result is success
     *
     * @param errorCode erroeCode
     * @return true
     */
    public static boolean isWidgetStartRepotSuccess(int errorCode) {
        boolean isSuccess = false;
        // Both 0 and -3 count as success; changeToWidgetStartUpInfo relies on this to choose
        // between data and msg.
        if (0 == errorCode || -3 == errorCode) {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * get the emm host
     *
     * @param context Context
     * @return emmHost; default : the widget_startup_report_host resource.
     */
    public static String getEMMHost(Context context) {
        // A cached value in the "app" file takes precedence, and the widget_startup_report_host
        // resource is used only when none is stored.
        String emmHost = SharedPrefUtils.getString(context, "app", "emmHost");
        if (TextUtils.isEmpty(emmHost)) {
            emmHost = EUExUtil.getString("widget_startup_report_host");
        }
        return emmHost;
    }

}
