/*
 * Static helpers that turn JSON strings from the server and from native code into value objects
 * for the EMM plugin: certificate settings, start-report results, access tokens, app and login
 * options, and a V2-to-V3 reshaping of responses. Most parsers create their result object before
 * parsing, so malformed JSON gives an object with default fields. parseStartReportJsonResult,
 * parseAccessToken and parseValueFromV3Result give null instead, so their callers must check for
 * it. changeToV3Result produces the status/info shape that parseAccessToken and
 * parseValueFromV3Result read. getAppStatus hex-decodes a resource string, RC4-decrypts it with
 * the app id, and maps the comma-separated flags onto an AppStatusVO.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.RC4Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.WidgetStartUpVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppCanCertVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppStatusVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMAppVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.LoginPropertyOptionVO;

// 数据解析管理类
@NBSInstrumented
public class EMMDataMgr {

    /**
     * 数字证书
     *
     * @param jsonStr
     * @return
     */
    public static AppCanCertVO parseCertInfoJson(final String jsonStr) {
        // The object is created before parsing, so callers always get a non-null result; on bad or
        // null input its fields keep whatever defaults AppCanCertVO gives them.
        AppCanCertVO certInfo = new AppCanCertVO();
        try {
            JSONObject json = new JSONObject(jsonStr);
            // A missing or non-boolean isCertificate counts as false, and optString turns an
            // absent certPwd or caurl into an empty string, so only an unparseable jsonStr reaches
            // the catch.
            certInfo.isCaAuth = json.optBoolean("isCertificate", false);
            certInfo.certPwd = json.optString("certPwd");
            certInfo.caUrl = json.optString("caurl");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.oe("parseCertInfoJson", e);
        }

        return certInfo;
    }

    /**
     * parse the report result's json format string to json object.
     *
     * @param jsonStr json format string
     * @return EMMStartReportResVO object, or null if the json can not be parsed
     */
    public static EMMStartReportResVO parseStartReportJsonResult(String jsonStr) {
        // Stays null unless the whole parse succeeds, so a null return means jsonStr was not a
        // JSON object.
        EMMStartReportResVO emmStatus = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            // optString never throws for absent keys; it yields an empty string, so every field
            // below is non-null once parsing succeeds.
            String status = json.optString("status");
            String info = json.optString("info");
            String reportMethod = json.optString("reportMethod");
            String pushMes = json.optString("pushMes");
            String mySpaceStatus = json.optString("mySpaceStatus");
            String mySpaceMoreApp = json.optString("mySpaceMoreApp");
            String widgetStatus = json.optString("widgetStatus");
            String widgetAdStatus = json.optString("widgetAdStatus");
            String appParam = json.optString("appParam");
            String eraseData = json.optString("eraseData");
            String newAppUrl = json.optString("newAppUrl");
            // These three keep their defaults when the key is absent, which is why they are read
            // under has() checks rather than straight from optString.
            String strategyId = "";
            String newVersion = "";
            boolean enableScreenShot = true;
            String pkgType = json.optString("pkgType");
            String authType = json.optString("authType");
            String widgetPlugins = json.optString("widgetPlugins");
            String widgetWnds = json.optString("widgetWnds");
            String forceUpdate = json.optString("forceUpdate");
            String needConfirm = json.optString("needConfirm");
            // When the server omits needConfirm it is derived from forceUpdate. A forceUpdate of
            // "false" in any case gives needConfirm "true", while "true", empty or any other value
            // gives "false". Example: {"forceUpdate":"FALSE"} yields needConfirm "true".
            if (TextUtils.isEmpty(needConfirm)) {
                needConfirm = String.valueOf("false".equalsIgnoreCase(forceUpdate));
            }

            String auditType = json.optString("auditType");
            String updateHints = json.optString("updateHints");
            String closeHints = json.optString("closeHints");
            if (json.has("strategyId")) {
                strategyId = json.optString("strategyId");
            }

            if (json.has("version")) {
                newVersion = json.optString("version");
            }

            if (json.has("enableScreenshot")) {
                // A present but non-boolean enableScreenshot becomes false through optBoolean's
                // fallback, not the true default above.
                enableScreenShot = json.optBoolean("enableScreenshot");
            }

            // The argument order must match the EMMStartReportResVO constructor. widgetStatus
            // comes before reportMethod, and needConfirm before forceUpdate, which differs from
            // the order the values were read above.
            emmStatus = new EMMStartReportResVO(status, info, pushMes, widgetStatus, reportMethod, mySpaceStatus,
                    mySpaceMoreApp, widgetAdStatus, appParam, eraseData, newAppUrl, pkgType, authType, widgetPlugins,
                    widgetWnds, needConfirm, forceUpdate, auditType, updateHints, closeHints, strategyId, newVersion,
                    enableScreenShot);
        } catch (JSONException e) {
            LogUtils.oe("parseStartReportJsonResult", e);
            // The raw input is logged so that the unparseable server response can be inspected.
            LogUtils.logDebugO(true, "error jsonStr: " + jsonStr);
            e.printStackTrace();
        }

        return emmStatus;
    }

    /**
     * change the V2 result to V3 result.
     *
     * @param jsonStr json format string
     * @return the V3 json string
     */
    public static String changeToV3Result(String jsonStr) {
        // Built outside the try, so a failure part-way still returns a JSON string, possibly
        // without status or info.
        JSONObject jsonV3 = new JSONObject();
        try {
            JSONObject json = new JSONObject(jsonStr);

            // A V2 success is ret == 0; a missing or non-numeric ret becomes -1 and takes the fail
            // branch.
            if (json.optInt("ret", -1) == 0) {
                jsonV3.put("status", "ok");
                // data holds a JSON object encoded as a string and is re-parsed so that info
                // becomes a nested object. If data is absent or not an object, parsing throws
                // after status was set, and the output is {"status":"ok"} with no info.
                jsonV3.put("info", new JSONObject(json.optString("data", "")));
            } else {
                jsonV3.put("status", "fail");
                // opt returns null when msg is absent, and JSONObject.put with a null value
                // removes the key, so the result then has only status.
                jsonV3.put("info", json.opt("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonV3.toString();
    }

    /**
     * parse the widget start report result to WidgetStartUpVO.
     *
     * @param jsonStr json format string
     * @return WidgetStartUpVO object, never null
     */
    public static WidgetStartUpVO changeToWidgetStartUpInfo(String jsonStr) {
        WidgetStartUpVO widgetStartUpInfo = new WidgetStartUpVO();
        // The value -1 remains the error code both when parsing fails and when jsonStr is
        // non-empty but unparseable.
        int reportRet = -1;
        String result = "";

        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                // A parsed object with no ret yields 0, which isWidgetStartRepotSuccess treats as
                // success; 0 and -3 are the success codes.
                reportRet = json.optInt("ret", 0);
                if (EMMUtils.isWidgetStartRepotSuccess(reportRet)) {
                    result = json.optString("data", "");
                    // A JSON null under data comes back from optString as the text "null", so the
                    // message is used instead.
                    if ("null".equals(result)) {
                        result = json.optString("msg", "");
                    }
                } else {
                    result = json.optString("msg", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The finally block writes both fields whether or not parsing succeeded, giving -1
                // and an empty result on a parse failure. For empty or null jsonStr the setters
                // are skipped and the VO keeps its defaults.
                widgetStartUpInfo.setErrorCode(reportRet);
                widgetStartUpInfo.setResult(result);
            }
        }
        return widgetStartUpInfo;
    }

    /**
     * 生成accessToken
     *
     * @param result
     * @return
     */
    public static String parseAccessToken(String result) {
        // Expects the V3 shape {"info":{"accessToken":...}} from changeToV3Result. getJSONObject
        // and getString throw instead of defaulting, so unparseable input, a missing info or a
        // missing accessToken all return null.
        String accessToken = null;
        try {
            JSONObject resultJson = new JSONObject(result);
            accessToken = resultJson.getJSONObject("info").getString("accessToken");
        } catch (Exception e) {
            LogUtils.logDebug(true, "parseAccessToken Exception: " + e.getMessage());
        }
        return accessToken;
    }

    /**
     * parse the v3 persion result,get the value of key in info.
     * 获取返回结果中info字段里key对应的值
     *
     * @param result json结果
     * @param key    info中的字段名
     * @return key对应的值
     */
    public static String parseValueFromV3Result(String result, String key) {
        String value = null;
        try {
            JSONObject resultJson = new JSONObject(result);
            // Works like parseAccessToken for any key under info: any failure, including a missing
            // key, returns null, and the log line reuses the parseAccessToken label.
            value = resultJson.getJSONObject("info").getString(key);
        } catch (Exception e) {
            LogUtils.logDebug(true, "parseAccessToken Exception: " + e.getMessage());
        }
        return value;
    }

    /**
     * 构造json对象，将传入的json对象以字符串形式放入jsonObj字段
     *
     * @param json
     * @return
     */
    public static JSONObject putDataToJsonObj(JSONObject json) {
        JSONObject jsonObj = new JSONObject();
        try {
            // The nested object is stored as its string form, not as an object, so whoever reads
            // jsonObj must parse it again.
            jsonObj.put("jsonObj", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * 解析路径
     *
     * @param mContext
     * @param mCurWData
     * @param srcPath
     * @return
     */
    public static String parsePath(Context mContext, EMMWWidgetData mCurWData, String srcPath) {
        String path = null;
        if (srcPath.startsWith("wgt://")) {
            path = BUtility.makeRealPath(srcPath, mCurWData.m_widgetPath, mCurWData.m_wgtType);
        } else if (srcPath.startsWith("/")) {
            path = srcPath;
        }
        return path;
    }

    /**
     * Reads only tenantAccount; on bad JSON an EMMAppVO with its default field is returned.
     */
    public static EMMAppVO parseEMMAppInfo(final String result) {
        EMMAppVO appInfo = new EMMAppVO();
        try {
            appInfo.tenantAccount = new JSONObject(result).optString("tenantAccount");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return appInfo;
    }

    /**
     * parse the login property info that from the native.
     *
     * @param result the option json info
     * @return LoginPropertyOptionVO
     */
    public static LoginPropertyOptionVO parseLoginPropertyInfo(final String result) {
        LoginPropertyOptionVO loginPropertyInfo = new LoginPropertyOptionVO();
        try {
            // isGetOfflineData falls back to false when it is absent or not boolean; bad JSON
            // leaves the VO's default in place.
            loginPropertyInfo.isGetOfflineData = new JSONObject(result).optBoolean("isGetOfflineData", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return loginPropertyInfo;
    }

    /**
     * getAppStatus
     *
     * @param context context.
     * @param appId   app id
     * @return
     */
    public static AppStatusVO getAppStatus(Context context, String appId) {
        // Starts from the VO's defaults; each flag below only moves a field away from that
        // default, so each index is tested just for the single value that changes it.
        AppStatusVO appStatusVO = new AppStatusVO();
        try {

            // The appstatus resource is a hex string. It is turned into bytes and RC4-decrypted
            // with appId as the key, which gives comma-separated flag digits.
            String appstatus = EUExUtil.getString("appstatus");
            LogUtils.logDebug(true, "appstatusStr: " + appstatus);
            byte[] appstatusToByte = HexConverter.hexStringToBinary(appstatus);
            String appstatusDecrypt = new String(RC4Encryption.os_decrypt(appstatusToByte, appstatusToByte.length,
                    appId));
            LogUtils.logDebugO(true, "appstatusDecrypt: " + appstatusDecrypt);
            String[] appstatusArray = appstatusDecrypt.split(",");
            if (appstatusArray != null && appstatusArray.length != 0) {
                // Index 0 is the master switch: "0" makes the method return null, so callers treat
                // null as start reporting being off.
                if ("0".equals(appstatusArray[0])) {
                    appStatusVO.startReport = false;
                    appStatusVO = null;
                } else {

                    // Fields 1-5 and 12 switch a feature off when they are "0", and fields 6-11
                    // and 13-16 switch one on when they are "1". Example: "1,1,0,1,1,1,1,0,..."
                    // sets appUpdate to false and isAuthMam to true and leaves checkRoot at its
                    // default.
                    if ("0".equals(appstatusArray[1])) {
                        appStatusVO.widgetStatus = false;
                    }

                    if ("0".equals(appstatusArray[2])) {
                        appStatusVO.appUpdate = false;
                    }

                    if ("0".equals(appstatusArray[3])) {
                        appStatusVO.widgetParam = false;
                    }

                    if ("0".equals(appstatusArray[4])) {
                        appStatusVO.widgetPush = false;
                    }

                    if ("0".equals(appstatusArray[5])) {
                        appStatusVO.widgetAnalytics = false;
                    }

                    if ("1".equals(appstatusArray[6])) {
                        appStatusVO.isAuthMam = true;
                    }

                    if ("1".equals(appstatusArray[7])) {
                        appStatusVO.checkRoot = true;
                    }

                    if ("1".equals(appstatusArray[8])) {
                        appStatusVO.isCertificate = true;
                    }

                    if ("1".equals(appstatusArray[9])) {
                        appStatusVO.isPatchUpdate = true;
                    }

                    if ("1".equals(appstatusArray[10])) {
                        appStatusVO.mdmStatus = true;
                    }

                    if ("1".equals(appstatusArray[11])) {
                        appStatusVO.mcmStatus = true;
                    }

                    if ("0".equals(appstatusArray[12])) {
                        LogUtils.logDebug(true, "isForceConnected: " + false);
                        appStatusVO.isForceConnected = false;
                    }

                    if ("1".equals(appstatusArray[13])) {
                        appStatusVO.isCheckAppSign = true;
                    }

                    if ("1".equals(appstatusArray[14])) {
                        appStatusVO.isCheckService = true;
                    }

                    if ("1".equals(appstatusArray[15])) {
                        appStatusVO.isOfflineLogin = true;
                    }

                    if ("1".equals(appstatusArray[16])) {
                        appStatusVO.isSaveDataToBox = true;
                    }

                }

            } else {
                appStatusVO = null;
            }

        } catch (Exception e) {
            // Any decryption or indexing failure, including a decrypted string with fewer than 17
            // fields, is logged. The object is then returned with only the flags set before the
            // failure, not null.
            LogUtils.oe("checkAppStatus", e);
        }
        return appStatusVO;
    }
}
