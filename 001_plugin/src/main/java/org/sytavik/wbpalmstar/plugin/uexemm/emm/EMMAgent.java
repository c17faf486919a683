/*
 * Turns plugin calls into EMM server requests. Each request method fills a JSON body with the
 * tenant account, app id or soft token. It then hands the body to an EMMThread with a request code
 * and starts it, and the result comes back through an EMMHandler callback code. Static state must
 * be set up front and is shared by every caller: setAppStatus supplies the AppStatusVO that
 * initApp and the offline paths read, setEUExEMMInstance supplies the instance that receives
 * first-start errors, and initApp records the root widget used for gray-release checks and
 * saved-data names. Without network, login and login properties fall back to values stored in
 * shared preferences, and only the most recently started thread is kept for clear to stop.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.emm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.EMMConfigManager;
import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM;
import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM.EMMHandler;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.RC4Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.http.Http;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMConstants;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMDataMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EncryptionHelper;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.GrayRelease;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.HexConverter;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.IPLocation;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.NetworkUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SafetyVerify;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.StringUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppCanCertVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppStatusVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMAppVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMConfigVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.LoginPropertyOptionVO;

/**
 * Singleton reached through getInstance; most working state is static, so every caller shares it
 * whichever reference it holds.
 */
@NBSInstrumented
@SuppressWarnings("deprecation")
public class EMMAgent {

    /**
     * Root widget recorded by initApp; saveDataName and the gray-release check in widgetStartup
     * read it, and it stays null until initApp runs.
     */
    public static EMMWWidgetData s_rootWgt;// 应用信息
    /**
     * Set by the first initApp call only; later listeners are ignored while this is non-null.
     */
    public static StartReportResultListener mStartResultListener;

    /**
     * Each request method overwrites this with the thread it starts, so clear can only reach the
     * latest one.
     */
    private static EMMThread sEmmThread = null; // 线程

    private static EMMConfigVO mEmmConfig; // EMM配置信息

    /**
     * Client certificate path and password from setClientCertVO, handed to EMMHttpURLConnection by
     * initApp only when the app status asks for certificates.
     */
    private String certPath;
    private String certPwd;
    /**
     * Must be set through setAppStatus before initApp, offline login, offline login properties or
     * saveLoginProperty run, since they read its flags without a null check.
     */
    private static AppStatusVO mAppStatus;
    /**
     * While this is false, widgetStartup posts an IP location lookup to the UI thread on every
     * call.
     */
    private static boolean isGetIpLocation = false; //是否获取ip地址

    /**
     * In-memory login property results keyed by tenant account, filled by saveLoginProperty and
     * read back when the caller asks for offline data while online.
     */
    private static Map<String, String> loginPropertyMap = new HashMap<String, String>(1);
    

    /**
     * 用于检查应用AppStatus。为false时，initApp跳过应用签名校验<br>
     */
    public static boolean checkAppStatus = true;

    /**
     * 禁用AppStatus检查
     */
    public void disableCheckAppStatus() {
        // The flag is static, so disabling it affects every later initApp whichever reference made
        // this call.
        checkAppStatus = false;
    }

    /**
     * Private so that the holder below owns the only instance.
     */
    private EMMAgent() {

    }

    /**
     * The holder class is initialised on the first getInstance call, so the instance is created
     * lazily, and JVM class initialisation creates it once even with concurrent callers.
     */
    private static class EMMAgentHolder {
        private static final EMMAgent sInstance = new EMMAgent();
    }

    public static EMMAgent getInstance() {
        return EMMAgentHolder.sInstance;
    }

    public void initEMM(Context context) {
        // Loads the XML configuration only the first time; later calls keep the cached config even
        // when given another context.
        if (mEmmConfig == null) {
            mEmmConfig = EMMConfigManager.getEMMConfigByXML(context);
        }
    }

    public static EMMConfigVO getEMMConfig() {
        return mEmmConfig;
    }

    public void setAppStatus(AppStatusVO appStatus) {
        mAppStatus = appStatus;
        // Also pushes the certificate flag into Http so that its trust checking matches the new
        // status; a null appStatus throws here.
        Http.setCheckTrustCert(mAppStatus.isCertificate);
    }

    public static AppStatusVO getAppStatus() {
        return mAppStatus;
    }

    private EUExEMM mEMM;

    public void setEUExEMMInstance(EUExEMM euExEMM) {
        // Keeps the first instance handed in and ignores later calls, so first-start error
        // callbacks always go to that instance.
        if(mEMM == null){
            mEMM = euExEMM;
        }

    }

    public EUExEMM getEUExEMMInstance() {
        return mEMM;
    }

    /**
     * 设置双向认证client证书
     *
     */
    public void setClientCertVO(String certPath, String certPwd) {
        this.certPath = certPath;
        this.certPwd = certPwd;
    }

    public void getLoginProperty(Context context, EMMWWidgetData curWData, EMMHandler cbHandler,
            LoginPropertyOptionVO loginPropertyInfo) {
        // With network, isGetOfflineData returns the cached result for the current tenant, or null
        // if saveLoginProperty never stored one; otherwise the properties are fetched online.
        // Without network the stored preference copy is used.
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (loginPropertyInfo.isGetOfflineData) {
                cbHandler.send2Callback(loginPropertyMap.get(EMMUtils.getTenantAccount(context)), 1);
            } else {
                getLoginPropertyOnLine(context, curWData, cbHandler);
            }
        } else {
            getLoginPropertyOffLine(context, cbHandler);
        }
    }

    /**
     * Same as the overload above, without the cached shortcut.
     */
    public void getLoginProperty(Context context, EMMWWidgetData curWData, EMMHandler cbHandler) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            getLoginPropertyOnLine(context, curWData, cbHandler);
        } else {
            getLoginPropertyOffLine(context, cbHandler);
        }
    }

    /**
     * 获取离线模式登录属性
     * 
     */
    private void getLoginPropertyOffLine(Context context, EMMHandler cbHandler) {
        // Only when offline login is allowed does it return the persisted result for the tenant,
        // passed through StringUtils.putString with isOfflineLogin and true; otherwise the
        // callback gets null with the same code 1.
        if (mAppStatus.isOfflineLogin) {
            cbHandler.send2Callback(StringUtils.putString(SharedPrefUtils.getString(context, "loginPropertyResult",
                    EMMUtils.getTenantAccount(context)), "isOfflineLogin", "true"), 1);
        } else {
            cbHandler.send2Callback(null, 1);
        }
    }

    /**
     * 获取在线登录属性
     * 
     */
    private void getLoginPropertyOnLine(Context context, EMMWWidgetData curWData, EMMHandler cbHandler) {
        try {
            String tenantAccount = EMMUtils.getTenantAccount(context);
            // For a tenant seen as a first start, code 24 goes to the plugin's own handler instead
            // of cbHandler and no request is sent; mEMM must already be set.
            if (EMMUtils.isAppFirstStart(tenantAccount)) {
                mEMM.cbHandler.send2Callback(null, 24);
                return;
            }
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("tenantAccount", tenantAccount);
            jsonObj.put("appId", curWData.m_appId);
            // The object returned by putDataToJsonObj is the body actually posted with request
            // code 1.
            JSONObject responseObj = EMMDataMgr.putDataToJsonObj(jsonObj);
            sEmmThread = EMMThread.getPostThread(context, cbHandler, curWData, 1,
                    responseObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sEmmThread.start();
    }

    public void saveLoginProperty(Context mContext, String resultInfo) {
        // The cache is always updated, while the preference copy read by getLoginPropertyOffLine
        // is written only when offline login is enabled; both are keyed by tenant account.
        loginPropertyMap.put(EMMUtils.getTenantAccount(mContext), resultInfo);
        if (mAppStatus.isOfflineLogin) {
            SharedPrefUtils.putString(mContext, "loginPropertyResult", EMMUtils.getTenantAccount(mContext),
                    resultInfo);
        }
    }

    /**
     * 注册
     * 
     */
    public void regist(Context context, EMMWWidgetData curWData, EMMHandler cbHandler, JSONObject registInfo) {
        try {
            String tenantAccount = EMMUtils.getTenantAccount(context);
            if (EMMUtils.isAppFirstStart(tenantAccount)) {
                mEMM.cbHandler.send2Callback(null, 24);
                return;
            }
            // Writes the tenant account and appId into the caller's own object before it is
            // wrapped and posted with request code 2.
            registInfo.put("tenantAccount", tenantAccount);
            registInfo.put("appId", curWData.m_appId);
            registInfo = EMMDataMgr.putDataToJsonObj(registInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sEmmThread = EMMThread.getPostThread(context, cbHandler, curWData, 2, registInfo);
        sEmmThread.start();
    }

    /**
     * 查询用户cert文件
     * 
     */
    public void queryUserCertFile(Context context, EMMWWidgetData curWData, EMMHandler cbHandler, AppCanCertVO certInfo) {
        // Uses the dedicated certificate download thread with code 12; the CA login path calls
        // this to fetch a missing user certificate before loginAfterLoadCert resumes.
        sEmmThread = EMMThread.getGetCertDataThread(context, cbHandler, curWData, 12, certInfo);
        sEmmThread.start();
    }

    /**
     * 初始化应用数据
     * 
     */
    public void initApp(Context context, EMMWWidgetData curWData, StartReportResultListener startResultListener) {
        // Only the first listener is kept in the static field.
        if (mStartResultListener == null) {
            mStartResultListener = startResultListener;
        }
        s_rootWgt = curWData;
        LogUtils.logDebugO(true, curWData.m_appId + " " + curWData.m_appkey);
        // The app id is saved before the startReport check, so it is stored even when reporting is
        // off.
        SharedPrefUtils.putString(context, "app", "appid", s_rootWgt.m_appId);
        // When startReport is off, the method returns before the signature check and HTTPS setup,
        // leaving the certificate state as it was.
        if (!mAppStatus.startReport) {
            LogUtils.logDebug(true, "EMM off");
            return;
        }

        // 检验签名
        if (checkAppStatus && mAppStatus.isCheckAppSign && !SafetyVerify.checkAppSign(context)) {
            return;
        }

        // 设置HTTPS
        if (mAppStatus.isCertificate) {
            EMMHttpURLConnection.setCertificate(mAppStatus.isCertificate, certPath, certPwd, context);
        } else {
            EMMHttpURLConnection.setCertificate(mAppStatus.isCertificate, null, null, null);
        }

        EMMUtils.saveMainAppId(context, s_rootWgt.m_appId);
        if (!mAppStatus.startReport) {
            LogUtils.logDebug(true, "EMM off");
            return;
        }
    }

    /**
     * widgetStartup，传入EMMAppVO参数，租户账号为空时回调错误
     * 
     */
    public void widgetStartup(Context context, EMMWWidgetData curWData, EMMHandler cbHandler, boolean isTimeCount, EMMAppVO mEMMAppVO) {
        // A non-empty tenant account from EMMAppVO is saved before the normal startup runs; an
        // empty or null one stops with code 24 on cbHandler.
        String tenantAccount = mEMMAppVO.tenantAccount;
        LogUtils.logDebug(true, "tenantAccount:" + tenantAccount);
        if (!TextUtils.isEmpty(tenantAccount)) {
            EMMUtils.saveTenantAccount(context, mEMMAppVO.tenantAccount, false);
            widgetStartup(context, curWData, cbHandler, isTimeCount);
        } else {
            cbHandler.send2Callback(null, 24);
        }
    }

    /**
     * widgetStartup，获取IP位置，启动上报线程
     * 
     */
    public void widgetStartup(final Context context, final EMMWWidgetData curWData, EMMHandler cbHandler, boolean isTimeCount) {

        // The lookup is posted to the UI thread, so context must be an Activity here or the cast
        // throws ClassCastException.
        if (!isGetIpLocation) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IPLocation.getIPLocation(context, curWData.m_appId);
                }
            });
        }
        // The startup report runs on its own thread with request code 0; isTimeCount is passed
        // through unchanged.
        sEmmThread = EMMThread.widgetStartupThread(context, cbHandler, curWData, 0,
                isTimeCount);
        sEmmThread.start();

        // 灰度发布检测
        GrayRelease.checkGrayReleaseNewVersion(context, s_rootWgt);
    }

    /**
     * 用户登录
     * 
     */
    public void login(Context context, EMMWWidgetData curWData, EMMHandler cbHandler, JSONObject loginInfo) {
        // An online login builds an empty AppCanCertVO and goes straight to the private login;
        // offline, the stored credentials are checked instead.
        if (NetworkUtils.isNetworkAvailable(context)) {
            AppCanCertVO certInfo = new AppCanCertVO();
            login(context, curWData, cbHandler, certInfo, loginInfo);
        } else {
            offLineLogin(context, cbHandler, loginInfo);
        }
    }

    /**
     * These three fields hold a CA login that is paused while its user certificate downloads;
     * loginAfterLoadCert reads them to resume.
     */
    private boolean isLogining = false;
    private AppCanCertVO mTempCertInfo = null;
    private JSONObject mTempLoginInfo = new JSONObject();
    /**
     * Entry point for logins that may need a CA certificate. With isCaAuth set, a non-empty
     * loginName is required and becomes certInfo.userName. A stored certificate path is installed
     * before posting, while a missing one triggers a download and returns early.
     */
    public void login(Context context, EMMWWidgetData curWData, EMMHandler cbHandler, JSONObject loginInfo, AppCanCertVO certInfo) {
        boolean isParamRight = true;
        String loginName = loginInfo.optString("loginName");
        try {
            if (certInfo.isCaAuth) {
                // An empty loginName throws into the catch below, which turns loginInfo into a
                // fail result carrying the parameter error message.
                if (TextUtils.isEmpty(loginName)) {
                    throw new Exception("Wrong Cert Params");
                }
                certInfo.userName = loginName;

                String user_cert = EMMUtils.getCertPathByLoginName(context, loginName);
                if (TextUtils.isEmpty(user_cert)) {
                    // The request is stashed and the certificate query started; the login
                    // continues only when loginAfterLoadCert is called later.
                    isLogining = true;
                    mTempCertInfo = certInfo;
                    mTempLoginInfo = loginInfo;
                    queryUserCertFile(context, curWData, cbHandler, certInfo);
                    return;
                }
                certInfo.certPath = user_cert;
                EMMHttpURLConnection.setAppCanCertificate(certInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.oe("login", e);
            isParamRight = false;
            try {
                loginInfo.put("status", "fail");
                loginInfo.put("info", EUExUtil.getString("plugin_uexemm_parm_error"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        LogUtils.logDebug(true, "Login");
        // On bad parameters, the caller's loginInfo, now carrying status fail and info, is
        // returned with code 3, the same code a server login answer uses.
        if (isParamRight) {
            login(context, curWData, cbHandler, certInfo, loginInfo);
        } else {
            cbHandler.send2Callback(NBSJSONObjectInstrumentation.toString(loginInfo), 3);
        }
    }

    public void loginAfterLoadCert(Context context, EMMWWidgetData curWData, EMMHandler cbHandler, String certStrValue) {
        // Resumes the login paused in the CA path using the stashed certificate and login JSON,
        // clearing isLogining first.
        isLogining = false;
        EMMHttpURLConnection.setAppCanCertificate(mTempCertInfo);
        login(context, curWData, cbHandler, mTempCertInfo, mTempLoginInfo);
    }

    /**
     * Tells callers whether a CA login is waiting on a certificate download.
     */
    public boolean isLogining() {
        return isLogining;
    }

    /**
     * 离线登录
     * 
     */
    private void offLineLogin(Context context, EMMHandler cbHandler, JSONObject loginInfo) {
        LogUtils.logDebug(true, "into offLineLogin");
        if (mAppStatus.isOfflineLogin) {
            // isFirstLogin is removed before hashing, so the comparison with the stored MD5 does
            // not depend on that field.
            loginInfo.remove("isFirstLogin");

            String domainName = loginInfo.optString("domainName");
            // The stored MD5 and the encrypted result are both keyed by domainName; only a login
            // whose JSON string hashes to the stored value gets the saved result.
            String loginInfoMd5 = SharedPrefUtils.getString(context, "loginInfo", domainName);
            String loginInfoStr = NBSJSONObjectInstrumentation.toString(loginInfo);
            String loginInfoStrMD5Str = MD5Encryption.getMD5Code(loginInfoStr);
            String result;
            if (loginInfoStrMD5Str.equals(loginInfoMd5)) {
                String loginResultHexStr = SharedPrefUtils.getString(context, "loginResult", domainName);
                // The saved result is a hex string, decoded to bytes and RC4-decrypted with the
                // fixed key, before being passed through putString with isOfflineLogin and true.
                byte[] loginResultHexBinary = HexConverter.hexStringToBinary(loginResultHexStr);
                String loginResultStr = new String(RC4Encryption.os_decrypt(loginResultHexBinary, loginResultHexBinary.length,
                        "RC4_KEY_PLACEHOLDER"));
                result = StringUtils.putString(loginResultStr, "isOfflineLogin", "true");
            } else {
                // A hash mismatch produces a fail JSON with the offline login error text; every
                // branch answers with code 3.
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("status", "fail");
                    jsonObj.put("info", EUExUtil.getString("plugin_uexemm_offline_login_error"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                result = NBSJSONObjectInstrumentation.toString(jsonObj);
            }
            cbHandler.send2Callback(result, 3);
        } else {
            // With offline login disabled, the answer is a null result with code 3.
            cbHandler.send2Callback(null, 3);
        }
    }

    /**
     * 用户登录
     * 
     */
    private void login(Context context, EMMWWidgetData curWData, EMMHandler cbHandler, AppCanCertVO certInfo, JSONObject loginInfo) {
        String tenantAccount = EMMUtils.getTenantAccount(context);
        if (EMMUtils.isAppFirstStart(tenantAccount)) {
            mEMM.cbHandler.send2Callback(null, 24);
            return;
        }
        try {
            loginInfo.put("tenantAccount", tenantAccount);
            // Adds tenant, soft token and appId to loginInfo and wraps it, then posts it with
            // request code 3 together with certInfo; this is the only request in this class that
            // passes certificate info to EMMThread.
            loginInfo.put("softToken", EMMTokenUtils.getSoftToken(context, curWData));
            loginInfo.put("appId", curWData.m_appId);
            loginInfo = EMMDataMgr.putDataToJsonObj(loginInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sEmmThread = EMMThread.getPostThread(context, cbHandler, curWData, 3, loginInfo, certInfo);
        sEmmThread.start();
    }

    /**
     * 修改密码
     * 
     */
    public void changePassword(Context mContext, EMMWWidgetData curWData, EMMHandler cbHandler, JSONObject changePasswordInfo) {
        JSONObject responseObj = null;
        try {
            // Adds the access token stored for this app and a soft token, then posts the wrapped
            // body with code 11.
            changePasswordInfo.put("accessToken",
                    EMMTokenUtils.getAccessTokenByAppId(mContext, curWData.m_appId));
            changePasswordInfo.put("softToken", EMMTokenUtils.getSoftToken(mContext, curWData));
            responseObj = EMMDataMgr.putDataToJsonObj(changePasswordInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sEmmThread = EMMThread.getPostThread(mContext, cbHandler, curWData, 11, responseObj);
        sEmmThread.start();
    }

    /**
     * 单点登陆入口
     * 
     */
    public void ssoLogin(Context mContext, EMMWWidgetData curWData, EMMHandler cbHandler, JSONObject ssoLoginInfo) {
        try {
            // Only the soft token is added before the body is wrapped and posted with code 4.
            ssoLoginInfo.put("softToken", EMMTokenUtils.getSoftToken(mContext, curWData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sEmmThread = EMMThread.getPostThread(mContext, cbHandler, curWData, 4,
                EMMDataMgr.putDataToJsonObj(ssoLoginInfo));
        sEmmThread.start();
    }

    /**
     * 用户绑定设备关系
     * 
     */
    public void bindUserRelation(Context mContext, EMMWWidgetData curWData, EMMHandler cbHandler, JSONObject loginInfoJson) {
        try {
            // Only the soft token is added before the body is wrapped and posted with code 5.
            loginInfoJson.put("softToken", EMMTokenUtils.getSoftToken(mContext, curWData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sEmmThread = EMMThread.getPostThread(mContext, cbHandler, curWData, 5,
                EMMDataMgr.putDataToJsonObj(loginInfoJson));
        sEmmThread.start();
    }

    /**
     * 取消用户和设备的绑定关系
     * 
     */
    public void releaseUserRelation(Context mContext, EMMWWidgetData curWData, EMMHandler cbHandler, JSONObject loginInfoJson) {
        try {
            // Same pattern as bindUserRelation, posted with code 13.
            loginInfoJson.put("softToken", EMMTokenUtils.getSoftToken(mContext, curWData));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sEmmThread = EMMThread.getPostThread(mContext, cbHandler, curWData, 13,
                EMMDataMgr.putDataToJsonObj(loginInfoJson));
        sEmmThread.start();
    }

    /**
     * 短信验证
     * 
     */
    public void validateCode(Context mContext, EMMWWidgetData curWData, EMMHandler cbHandler, JSONObject validateCodeInfo) {
        // Posted unchanged with code 6, without a soft token or putDataToJsonObj wrapping;
        // validateBindCode and boundOtherInfo below do the same with codes 8 and 7.
        sEmmThread = EMMThread.getPostThread(mContext, cbHandler, curWData, 6, validateCodeInfo);
        sEmmThread.start();
    }

    /**
     * 绑定验证
     * 
     */
    public void validateBindCode(Context mContext, EMMWWidgetData curWData, EMMHandler cbHandler, JSONObject validateCodeInfo) {
        sEmmThread = EMMThread.getPostThread(mContext, cbHandler, curWData, 8, validateCodeInfo);
        sEmmThread.start();
    }

    /**
     * 绑定其他信息
     * 
     */
    public void boundOtherInfo(Context mContext, EMMWWidgetData curWData, EMMHandler cbHandler, JSONObject input_param) {
        sEmmThread = EMMThread.getPostThread(mContext, cbHandler, curWData, 7, input_param);
        sEmmThread.start();
    }

    /**
     * 用户注销，未传入信息时携带accessToken
     * 
     */
    public void logout(Context mContext, EMMWWidgetData curWData, EMMHandler cbHandler, JSONObject logoutInfo) {
        try {
            // With no logoutInfo, a new object carrying this app's access token is built; a
            // caller-supplied object gets no access token added here. Both get a soft token and
            // are posted with code 9.
            if (logoutInfo == null) {
                logoutInfo = new JSONObject();
                logoutInfo.put("accessToken", EMMTokenUtils.getAccessTokenByAppId(mContext, curWData.m_appId));
            }
            logoutInfo.put("softToken", EMMTokenUtils.getSoftToken(mContext, curWData));
            logoutInfo = EMMDataMgr.putDataToJsonObj(logoutInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sEmmThread = EMMThread.getPostThread(mContext, cbHandler, curWData, 9, logoutInfo);
        sEmmThread.start();
    }

    /**
     * 获得验证图片
     * 
     */
    public void getVerificationImage(Context mContext, EMMWWidgetData curWData, EMMHandler cbHandler) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The body carries only a soft token and is posted with code 10.
            jsonObject.put("softToken", EMMTokenUtils.getSoftToken(mContext, curWData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject responseObj = EMMDataMgr.putDataToJsonObj(jsonObject);

        sEmmThread = EMMThread.getPostThread(mContext, cbHandler, curWData, 10,
                responseObj);
        sEmmThread.start();

    }

    /**
     * 上报事件
     * 
     */
    public void setEvent(String appId, String inEventID, String inAttri) {
        // Forwards the event to AnalyticsAgent unchanged; beginEvent and endEvent below also pass
        // inKey.
        AnalyticsAgent.setEvent(appId, inEventID, inAttri);
    }

    /**
     * 开始上报事件
     * 
     */
    public void beginEvent(String appId, String inEventID, String inKey, String inAttri) {
        AnalyticsAgent.beginEvent(appId, inEventID, inKey, inAttri);
    }

    /**
     * 结束上报事件
     * 
     */
    public void endEvent(String appId, String inEventID, String inKey) {
        AnalyticsAgent.endEvent(appId, inEventID, inKey);
    }

    /**
     * The start report saves the main app's values under "saveData", a sub widget's under
     * "saveData" + its appId.
     */
    private static String saveDataName(String appId) {
        // Example: with s_rootWgt appId A, appId A maps to saveData and B maps to saveDataB;
        // before initApp sets s_rootWgt, every id gets the suffixed name.
        return s_rootWgt != null && s_rootWgt.m_appId.equals(appId) ? "saveData" : "saveData" + appId;
    }

    /**
     * 获取在线参数信息
     * 
     */
    public String getOnlineParams(Context mContext, String appId) {
        // Returns an empty string when no appParam was saved for that name.
        return SharedPrefUtils.getString(mContext, saveDataName(appId), "appParam", "");
    }

    /**
     * 获取应用访问加密数据
     * 
     */
    public String getAccessToken(Context mContext, String appId) {
        return EMMTokenUtils.getAccessTokenByAppId(mContext, appId);
    }

    /**
     * 清除默认保存的token
     */
    public void removeAccessToken(Context mContext, String appId) {
        EMMTokenUtils.removeAccessTokenByAppId(mContext, appId);
    }
    
    /**
     * 获取服务端配置的禁用插件信息
     * 
     */
    public void getDisablePlugins(Context mContext, EMMHandler cbHandler, String appId) {
        // Answered synchronously from preferences with code 12, or an empty string when nothing is
        // stored; getDisableWindows below uses code 13.
        cbHandler.send2Callback(SharedPrefUtils.getString(mContext, saveDataName(appId), "disablePlugins", ""), 12);
    }
    
    /**
     * 获取服务端配置的禁用窗口信息
     *
     */
    public void getDisableWindows(Context mContext, EMMHandler cbHandler, String appId) {
        cbHandler.send2Callback(SharedPrefUtils.getString(mContext, saveDataName(appId), "disableWindows", ""), 13);
    }

    /**
     * 获取应用基本信息
     * 
     */
    public String getWidgetInfo(Context mContext, EMMWWidgetData curWData) {
        String widgetInfo = "";
        try {
            // Builds a flat JSON with appId, channelCode, version and appKey; if building throws,
            // the empty string is returned.
            widgetInfo = new JSONStringer().object().key("appId").value(curWData.m_appId)
                    .key("channelCode")
                    .value(curWData.m_channelCode).key("version").value(curWData.m_ver).key("appKey")
                    .value(curWData.m_appkey).endObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return widgetInfo;
    }

    /**
     * 获得应用startup,report结果
     * 
     */
    public String getWidgetReportResult(Context context, EMMWWidgetData curWData) {
        return EMMUtils.getWidgetReportResult(context, curWData);
    }

    /**
     * 获取动态令牌
     * 
     */
    public String getSoftToken(Context mContext, EMMWWidgetData curWData) {
        return EMMTokenUtils.getSoftToken(mContext, curWData);
    }

    /**
     * 文件加密
     * 
     */
    public void fileEncrypt(final Context mContext, final EMMWWidgetData curWData, final EMMHandler cbHandler, final String input) {
        // Encryption runs in a background task and the callback is sent from that background
        // thread with FILE_ENCRYPT; the method returns before the work finishes.
        AsyncTask<Void, Void, Void> asyncTask =new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                String result = EncryptionHelper.encryptFile(input, mContext, curWData);
                cbHandler.send2Callback(result, EMMConstants.FILE_ENCRYPT);
                return null;

            }
        };

        // Started through the instrumentation wrapper instead of calling execute on the task
        // directly.
        NBSAsyncTaskInstrumentation.execute(asyncTask);

    }

    /**
     * 文件解密
     * 
     */
    public void fileDecrypt(final Context mContext, final EMMWWidgetData curWData, final EMMHandler cbHandler, final String input,
            final String output) {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Same pattern as fileEncrypt, with an output path and FILE_DECRYPT.
                String result = EncryptionHelper.decryptFile(input, output, mContext, curWData);
                cbHandler.send2Callback(result, EMMConstants.FILE_DECRYPT);
                return null;

            }
        };
        NBSAsyncTaskInstrumentation.execute(asyncTask);
    }

    /**
     * 获得当前企业账号名称
     *
     */
    public String getTenantAccount(Context mContext) {
        return EMMUtils.getTenantAccount(mContext);
    }
    
    /**
     * 输出log文件
     *
     */
    public void outputLogFile(Context mContext) {
        LogUtils.outputLogcatInfo(mContext);
    }

    /**
     * 清除线程、资源
     * 
     */
    public void clear() {
        // Stops only the most recent request thread: finish runs before interrupt, and the
        // reference is cleared so a second clear does nothing; earlier threads are not touched.
        if (sEmmThread != null) {
            try {
                sEmmThread.finish();
                sEmmThread.interrupt();
                sEmmThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    

    /**
     * 关闭Widget
     * 
     */
    public void finishWidget(String result, String mAppCurId) {
        // Delegates to the plugin instance with false as the last argument; setEUExEMMInstance
        // must have run first.
        mEMM.finishWidget(result, mAppCurId, false);
    }
}
