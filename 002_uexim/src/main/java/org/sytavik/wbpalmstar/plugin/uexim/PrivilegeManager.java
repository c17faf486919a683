/*
 * Keeps the user's privilege and client settings in one shared in-memory instance, backed by a
 * JSON string in private SharedPreferences. The first getIntance call builds the instance, which
 * reads the stored string and parses it into typed fields with combineMessageJson. Fields the JSON
 * never reaches keep defaults, and most switches default to true. savePrivilegeMessage only stores
 * text, so new settings reach the fields only when combineMessageJson is called with them too.
 * isEnableLogin combines the login switch with an IP list checked against IMConfig.SERVER_IP.
 */
package org.sytavik.wbpalmstar.plugin.uexim;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户权限管理
 */
public class PrivilegeManager {
    private static final String SP_KEY_PRIVILEGE_MESSAGE = "PrivilegeMessage";
    private static final String SP_PRIVILEG_INFO_NAME = "xmpp_privilege_info";
    
    /**
     * This is created on the first getIntance call, and nothing in this class assigns it again.
     */
    private static PrivilegeManager mIntance;
    private SharedPreferences sp = null;
    
    //基本配置
    private boolean enableNotice = true; //开启公告
    private boolean enableUpdatePwd = true; //开启修改密码
    private boolean enableSaveMessage = true;//开启消息保存
    private boolean enableHyperlink = true; //开启超链接
    private boolean enableOffLine = true; //开启离线消息
    private boolean enableAutomaticLeave = true;  //开启离开时长
    /**
     * The value is -1 both before any parsing and when an automaticLeave object has no duration
     * key.
     */
    private int duration = -1;  //离开时长
    private boolean moreEquipmentOnline = true; // 多设备在线
    private boolean enablePush = true; //消息推送
   
    // 权限设置
    private boolean enableFileSizeLimit = false;  //文件大小限制系统开关
    /**
     * combineMessageJson converts the JSON limitSize from megabytes into this field. The field
     * stays -1 until a fileSizeLimit object is parsed.
     */
    private long limitSize = -1;  //限制文件大小， 单位 B
    private boolean enableEditUser = true; //用户编辑资料
    private boolean enableAcceptFile = true;//接收文件
    private boolean enableSendFile = true; //发送文件
    private boolean enableAcceptVioce = true; //接收语音
    private boolean enableSendVoice = true; //发送语音
    private boolean enableAcceptVideo = true;  //接收视频
    private boolean enableSendVideo = true;  //发送视频
    /**
     * This is null until a message carries accessPrivilege. Parsing then replaces it with
     * groupIds, which is null when that key is missing.
     */
    private JSONArray groups = null;  //关注群组
    private boolean enableLogin = true; // 登陆授权开关
    /**
     * isEnableLogin compares each entry to IMConfig.SERVER_IP by exact string equality. Null means
     * there is no list.
     */
    private JSONArray ipRange = null; //ip登陆白名单
    
    
    /**
     * Only the preferences object is kept, not ctx. The last saved message, or null if none was
     * saved, is parsed at once, and any exception is caught inside combineMessageJson.
     */
    private PrivilegeManager(Context ctx) {
        sp = ctx.getApplicationContext().getSharedPreferences(SP_PRIVILEG_INFO_NAME, Context.MODE_PRIVATE);
        String msg = getPrivilegeMessage();
        combineMessageJson(msg);
    }
    
    /**
     * ctx is used only on the first call. Later calls return the same instance whatever context
     * they pass.
     */
    public static PrivilegeManager getIntance(Context ctx){
        if(mIntance == null){
            mIntance = new PrivilegeManager(ctx);      
        }
        return mIntance;
    }
    
    /**
     * This writes synchronously through commit and returns whether the write succeeded. The live
     * fields stay unchanged until combineMessageJson runs with the same text.
     */
    public boolean savePrivilegeMessage(String privilegeMessage){
        return sp.edit().putString(SP_KEY_PRIVILEGE_MESSAGE, privilegeMessage).commit();
    }
    
    /**
     * Returns null when nothing has been saved yet.
     */
    public String getPrivilegeMessage(){
        return sp.getString(SP_KEY_PRIVILEGE_MESSAGE, null);
    }
    
    public boolean isEnableNotice() {
        return enableNotice;
    }

    /**
     * The setters change only the in-memory value. Nothing in this class writes them back to
     * preferences, so a later combineMessageJson can overwrite them.
     */
    public void setEnableNotice(boolean enableNotice) {
        this.enableNotice = enableNotice;
    }

    public boolean isEnableUpdatePwd() {
        return enableUpdatePwd;
    }

    public void setEnableUpdatePwd(boolean enableUpdatePwd) {
        this.enableUpdatePwd = enableUpdatePwd;
    }

    public boolean isEnableSaveMessage() {
        return enableSaveMessage;
    }

    public void setEnableSaveMessage(boolean enableSaveMessage) {
        this.enableSaveMessage = enableSaveMessage;
    }

    public boolean isEnableHyperlink() {
        return enableHyperlink;
    }

    public void setEnableHyperlink(boolean enableHyperlink) {
        this.enableHyperlink = enableHyperlink;
    }

    public boolean isEnableOffLine() {
        return enableOffLine;
    }

    public void setEnableOffLine(boolean enableOffLine) {
        this.enableOffLine = enableOffLine;
    }

    public boolean isEnableAutomaticLeave() {
        return enableAutomaticLeave;
    }

    public void setEnableAutomaticLeave(boolean enableAutomaticLeave) {
        this.enableAutomaticLeave = enableAutomaticLeave;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
    
    public boolean isMoreEquipmentOnline() {
        return moreEquipmentOnline;
    }

    public void setMoreEquipmentOnline(boolean moreEquipmentOnline) {
        this.moreEquipmentOnline = moreEquipmentOnline;
    }

    public boolean isEnablePush() {
        return enablePush;
    }

    public void setEnablePush(boolean enablePush) {
        this.enablePush = enablePush;
    }

    public boolean isEnableFileSizeLimit() {
        return enableFileSizeLimit;
    }

    public void setEnableFileSizeLimit(boolean enableFileSizeLimit) {
        this.enableFileSizeLimit = enableFileSizeLimit;
    }

    public long getLimitSize() {
        return limitSize;
    }

    public void setLimitSize(long limitSize) {
        this.limitSize = limitSize;
    }

    public boolean isEnableEditUser() {
        return enableEditUser;
    }

    public void setEnableEditUser(boolean enableEditUser) {
        this.enableEditUser = enableEditUser;
    }

    public boolean isEnableAcceptFile() {
        return enableAcceptFile;
    }

    public void setEnableAcceptFile(boolean enableAcceptFile) {
        this.enableAcceptFile = enableAcceptFile;
    }

    public boolean isEnableSendFile() {
        return enableSendFile;
    }

    public void setEnableSendFile(boolean enableSendFile) {
        this.enableSendFile = enableSendFile;
    }

    public boolean isEnableAcceptVioce() {
        return enableAcceptVioce;
    }

    public void setEnableAcceptVioce(boolean enableAcceptVioce) {
        this.enableAcceptVioce = enableAcceptVioce;
    }

    public boolean isEnableSendVoice() {
        return enableSendVoice;
    }

    public void setEnableSendVoice(boolean enableSendVoice) {
        this.enableSendVoice = enableSendVoice;
    }

    public boolean isEnableAcceptVideo() {
        return enableAcceptVideo;
    }

    public void setEnableAcceptVideo(boolean enableAcceptVideo) {
        this.enableAcceptVideo = enableAcceptVideo;
    }

    public boolean isEnableSendVideo() {
        return enableSendVideo;
    }

    public void setEnableSendVideo(boolean enableSendVideo) {
        this.enableSendVideo = enableSendVideo;
    }

    public JSONArray getGroups() {
        return groups;
    }

    public void setGroups(JSONArray groups) {
        this.groups = groups;
    }

    /**
     * When the login switch is on, the result is true at once. Otherwise the method scans ipRange
     * for an entry exactly equal to IMConfig.SERVER_IP, and a match allows login. For example,
     * with enableLogin false, an ipRange holding the same text as SERVER_IP gives true, while a
     * null ipRange or no match gives false. An exception during the scan is caught and leaves the
     * result as it was.
     */
    public boolean isEnableLogin() {
        boolean result = enableLogin;
        if(result)
            return result;
        else {
            // 登录未授权时，服务器IP在白名单内仍允许登录
            try {
                if(ipRange != null){
                    int len = ipRange.length();
                    for(int i = 0; i < len; i++){
                        String ip = ipRange.getString(i);
                        if(ip.equals(IMConfig.SERVER_IP)){
                            result = true;
                            break;
                        }
                    }
                    
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = enableLogin || result;
            return result;
        }
    }

    public void setEnableLogin(boolean enableLogin) {
        this.enableLogin = enableLogin;
    }

    public JSONArray getIpRange() {
        return ipRange;
    }

    public void setIpRange(JSONArray ipRange) {
        this.ipRange = ipRange;
    }

    /**
     * Overlays the fields from a JSON message. It reads baseSetting (server, client, thirdPart)
     * first, then priviSetting (basePrivilege, accessPrivilege, loginPrivilege). Inside a section
     * that is present, each missing key resets its field to the default instead of keeping the
     * current value. A section that is absent leaves its fields untouched. Any exception stops
     * parsing where it occurred and keeps every value already assigned.
     */
    public void combineMessageJson(String message){
        try {
            JSONObject msg = new JSONObject(message);
            JSONObject baseSetting = msg.optJSONObject("baseSetting");
            if(baseSetting != null){
                JSONObject server = baseSetting.optJSONObject("server");
                if(server != null){
                    this.enableNotice = server.optBoolean("enableNotice", true);
                    this.enableUpdatePwd = server.optBoolean("enableUpdatePwd", true);
                }
                JSONObject client = baseSetting.optJSONObject("client");
                if(client != null){
                    this.enableSaveMessage = client.optBoolean("enableSaveMessage", true);
                    this.enableHyperlink = client.optBoolean("enableHyperlink", true);
                    this.enableOffLine = client.optBoolean("enableOffLine", true);
                    JSONObject automaticLeave = client.optJSONObject("automaticLeave");
                    if(automaticLeave != null){
                        this.enableAutomaticLeave = automaticLeave.optBoolean("enableAutomaticLeave", true);
                        // duration falls back to -1 when missing, matching the field's initial
                        // value.
                        this.duration = automaticLeave.optInt("duration", -1);
                    }
                    this.moreEquipmentOnline = client.optBoolean("moreEquipmentOnline", true);
                }
                JSONObject thirdPart = baseSetting.optJSONObject("thirdPart");
                if(thirdPart != null){
                    this.enablePush = thirdPart.optBoolean("enablePush", true);
                }
                
                
            }
            
            // Unlike the opt calls, getJSONObject throws when priviSetting is missing. Such a
            // message therefore applies its baseSetting values and skips every privilege field.
            JSONObject priviSetting = msg.getJSONObject("priviSetting");
            if(priviSetting != null){
                JSONObject basePrivilege = priviSetting.optJSONObject("basePrivilege");
                if(basePrivilege != null){
                    JSONObject fileSizeLimit = basePrivilege.optJSONObject("fileSizeLimit");
                     if(fileSizeLimit != null){
                         // This is the only switch here that defaults to false, so the limit is on
                         // only when enableLimit is true.
                         this.enableFileSizeLimit = fileSizeLimit.optBoolean("enableLimit", false);
                         // The JSON gives megabytes, and the long literals make the product a
                         // long, so no int overflow can occur. For example, 5 becomes 5,242,880
                         // bytes, and a missing limitSize gives -1,048,576.
                         this.limitSize = fileSizeLimit.optInt("limitSize", -1) * 1024L * 1024L;
                     }
                     this.enableEditUser = basePrivilege.optBoolean("enableEditUser", true);
                     this.enableAcceptFile = basePrivilege.optBoolean("enableAcceptFile", true);
                     this.enableSendFile = basePrivilege.optBoolean("enableSendFile", true);
                     this.enableAcceptVioce = basePrivilege.optBoolean("enableAcceptVioce", true);
                     this.enableSendVoice = basePrivilege.optBoolean("enableSendVoice", true);
                     this.enableAcceptVideo = basePrivilege.optBoolean("enableAcceptVideo", true);
                     this.enableSendVideo = basePrivilege.optBoolean("enableSendVideo", true);
                }
                JSONObject accessPrivilege = priviSetting.optJSONObject("accessPrivilege");
                if(accessPrivilege != null)
                    this.groups = accessPrivilege.optJSONArray("groupIds");
                JSONObject loginPrivilege = priviSetting.optJSONObject("loginPrivilege");
                if(loginPrivilege != null){
                    // ipRange is replaced even when the key is missing, so a list read earlier
                    // becomes null.
                    this.enableLogin = loginPrivilege.optBoolean("enableLogin", true);
                    this.ipRange = loginPrivilege.optJSONArray("ipRange");
                }
            }

            
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
}
