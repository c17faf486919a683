/*
 * Holds the chat connection settings as static fields, most of them fixed constants. On class
 * initialization it fills the HTTP base URL and the TCP host and port from two string settings
 * read through EUExUtil.getString. Host and port keep their built-in defaults unless the TCP
 * setting parses. PrivilegeManager reads SERVER_IP when it decides whether login is allowed.
 */
package org.sytavik.wbpalmstar.plugin.uexim;

import android.text.TextUtils;
import android.util.Log;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

/*
 * 聊天配置类，用于管理IM聊天的配置管理
 */
public class IMConfig {


	// 默认分组
	public static final String DEFAULT_GROUP = "Friend";
	/**
	 * These four connection fields are mutable. The static block below may overwrite SERVER_IP and
	 * SERVER_PORT once, when the class is first initialized.
	 */
	public static String SERVER_IP = "192.168.1.171";
	public static int SERVER_PORT = 5223;
	public static String SERVER_NAME = "localhost";
	public static String SERVER_RESOURCE = "AppCan";
	public static String HTTP_IP = "";
	public static String IM_URL = "";
	public static String IM_TENANT_ID = "";
	
	public static boolean START_TLS = true;
	// 提示音设置sp名
	public static final String SP_NAME = "xmpp_info";
	// 提示铃声开关
	public static final String KEY_NOTIFY_TYPE = "notify_type";
	public static final int NOTIFY_TYPE_MUTE = 0;   //静音
	public static final int NOTIFY_TYPE_RINGTONE = 1;    //铃声
	public static final int NOTIFY_TYPE_VIBRATE = 2;  //震动
	public static final int NOTIFY_TYPE_BOTH = 3;   //声音+震动
	
	// 提示铃声路径
	public static final String KEY_NOTIFY_CUSTOMSOUND = "notify_customSound";
	public static final String NOTIFY_DEFAULTSOUND = null;
	
	//加群扩展字段
	public static final String EXTENSION_ELEMENT_X = "x";
	
	public static final String EXTENSION_ELEMENT_NAMESPACE = "http://jabber.org/protocol/muc#user";
	
	public static final String EXTENSION_ELEMENT_DELAY = "delay";
	public static final String EXTENSION_ELEMENT_DELAY_NAMESPACE = "urn:xmpp:delay";

	
	public static final String DEFAULT_GROUP_CHAT_BASE = "@muc.";
	
    public static final String URL_GROUP_CHAT_HEAD = "http://203.0.113.10/forum/rpc/forum.php?mod=ajax&action=avatar&im_username=";
    public static final String URL_GROUP_CHAT_ATTCHMENTS = "http://203.0.113.10/forum/rpc/forum.php?mod=ajax&action=upload&type=";
    
    public static final int FILE_SIZE = 100;
	
	static {
		Log.i("uexIM", "IMConfig Init");
		String im_http_host = "";
		try {
			im_http_host = EUExUtil.getString("im_http_host");
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		// An empty or failed lookup leaves IM_URL empty. One trailing slash is removed, so a
		// setting written with or without a final slash gives the same IM_URL.
		if (!TextUtils.isEmpty(im_http_host)) {
			if (im_http_host.endsWith("/")) {
				im_http_host = im_http_host.substring(0,
						im_http_host.length() - 1);
			}
			IM_URL = im_http_host;
		}

		String im_tcp_host = "";
		try {
			im_tcp_host = EUExUtil.getString("im_tcp_host");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (im_tcp_host.endsWith("/")) {
				im_tcp_host = im_tcp_host.substring(0, im_tcp_host.length() - 1);
			}
			// The port is parsed before the host is set, so a missing or bad setting keeps both
			// defaults.
			String tcpHost[] = im_tcp_host.split(":");
			if(tcpHost.length > 2){
				if(tcpHost[0].startsWith("http")){
					if(tcpHost[1].startsWith("//"))
						tcpHost[1] = tcpHost[1].substring(2, tcpHost[1].length());
					SERVER_PORT = Integer.parseInt(tcpHost[2]);
					SERVER_IP = tcpHost[1];
				}
			}else{
				SERVER_PORT = Integer.parseInt(tcpHost[1]);
				SERVER_IP = tcpHost[0];
			}
		} catch (Exception e) {
			Log.i("uexIM", "IMConfig im_tcp_host error : " + im_tcp_host);
			e.printStackTrace();
		}
	}
	
}
