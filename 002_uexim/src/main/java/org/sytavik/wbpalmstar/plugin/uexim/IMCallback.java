/*
 * Holds only string constants and has no methods, state or call order. All but the last are full
 * names beginning with uexIM., and the last is a bare suffix. Each field is a static final
 * initialized with a literal, so Java treats it as a compile-time constant and copies its value
 * into every class that uses it. Changing a value therefore means rebuilding those classes as
 * well.
 */
package org.sytavik.wbpalmstar.plugin.uexim;

public class IMCallback {

	public static final String CALLBACK_ON_MSG_SEND_STATUS = "uexIM.onSendStatus";
	public static final String CALLBACK_ON_MSG_RECEIVE = "uexIM.onReceiveMsg";
	public static final String CALLBACK_ON_MSG_RECEIVE_GROUP = "uexIM.onReceiveGroupMsg";
	public static final String CALLBACK_LOGIN = "uexIM.cbLogin";
	public static final String CALLBACK_ON_LINE = "uexIM.onLine";
	public static final String CALLBACK_ON_OFFLINE = "uexIM.onOffLine";
	public static final String CALLBACK_ON_OFFLINE_CONFLICT = "uexIM.cbloginConflictOfflineNotify";
	/**
	 * This constant and the next differ only in the case of one letter. They are two separate
	 * strings, so any exact, case-sensitive comparison treats them as different names.
	 */
	public static final String CALLBACK_DOWNLOADER_STATUS_OLD = "uexIM.cbdownloader";
	public static final String CALLBACK_DOWNLOADER_STATUS = "uexIM.cbDownloader";
	public static final String CALLBACK_GET_CHAT_LIST = "uexIM.cbGetChatList";
	public static final String CALLBACK_GET_CHAT_LIST_WITH_LAST_MESSAGE = "uexIM.cbGetChatListWithLastMsg";
	/**
	 * 获取当前聊天项所有未读消息数
	 */
	public static final String CALLBACK_GET_MSG_UNREADCOUNT = "uexIM.cbGetAllMsgUnreadCount";
	public static final String CALLBACK_GET_GROUP_MSG_UNREADCOUNT = "uexIM.cbGetAllGroupMsgUnreadCount";
	public static final String CALLBACK_GET_NOTICE = "uexIM.cbGetNotice";
	
	/**
	 * 获取连接状态
	 */
	public static final String CALLBACK_GET_CONNECTION_STATUS ="uexIM.cbGetConnectionStatus"; 
	/**
	 * 设置IM服务器配置信息
	 */
	public static final String CALLBACK_SET_SERVICE_CONFIG = "uexIM.cbSetServerConfig"; 
	/**
	 * 获取当前聊天项和群组聊天项所有未读消息数,只有单聊和群组聊天项
	 */
	public static final String CALLBACK_GET_USER_GROUP_ALL_MSG_UNREADCOUNT = "uexIM.cbGetUserAndGroupAllMsgUnreadCount";
	/**
	 * This follows the same pattern as the downloader pair: the _OLD value differs from the one
	 * above only by a lowercase g.
	 */
	public static final String CALLBACK_GET_USER_GROUP_ALL_MSG_UNREADCOUNT_OLD = "uexIM.cbgetUserAndGroupAllMsgUnreadCount";
	/**
	 * 将单人聊天未读记录标记为已读状态
	 */
	public static final String CALLBACK_SET_MARK_MSG_READ = "uexIM.cbSetMarkMsgRead";
	/**
	 * 将群组聊天未读记录标记为已读状态
	 */
	public static final String CALLBACK_SET_MARK_GROUP_MSG_READ = "uexIM.cbSetMarkGroupMsgRead";

	/**
	 * 获取聊天黑名单
	 */
	public static final String CALLBACK_GET_BLACK_LIST = "uexIM.cbGetBlackList";
	/**
	 * 将用户添加到黑名单
	 */
	public static final String CALLBACK_BLACK_LIST_ADD = "uexIM.cbAddToBlackList";
	/**
	 * 将用户移除黑名单
	 */
	public static final String CALLBACK_BLACK_LIST_REMOVE = "uexIM.cbRemoveFromBlackList";
	
	/**
	 * 设置屏蔽消息的回调
	 */
	public static final String CALLBACK_MESSAGEMASK = "uexIM.cbMessageMask";
	/**
	 * 获取群组屏蔽消息的回调
	 */
	public static final String CALLBACK_IS_MESSAGEMASK_GROUP = "uexIM.cbisGroupMessageMask";
	/**
	 * 设置群组免打扰的回调
	 */
	public static final String CALLBACK_MESSAGE_NOT_DISTURB_GROUP = "uexIM.cbgroupTrouble";
	/**
	 * 查询设置免打扰的群组
	 */
	public static final String CALLBACK_QUERY_MESSAGE_NOT_DISTURB_GROUP = "uexIM.cbQueryGroupTroubleList";
	/**
	 * 获取群组免打扰消息的状态
	 */
	public static final String CALLBACK_IS_MESSAGE_NOT_DISTURB_GROUP = "uexIM.cbisGroupTrouble";
	/**
	 * 查询群组屏蔽消息的列表
	 */
	public static final String CALLBACK_QUERY_MESSAGEMASK_GROUP = "uexIM.cbQueryGroupMaskList";
	/**
	 * 获取用户权限
	 */
	public static final String CALLBACK_GET_USER_PRIVILEGE = "uexIM.cbGetUserPrivilege";
	/**
	 * 查询用户的屏蔽消息列表
	 */
	public static final String CALLBACK_QUERY_MESSAGEMASK = "uexIM.cbQueryMaskList";
	/**
	 * 离线消息相关回调
	 */
	public static final String CALLBACK_ON_OFFLINE_GROUP_MESSAGE = "uexIM.onOffLineGroupMsg";
	
	/**
	 * 离线消息相关回调
	 */
	public static final String CALLBACK_ON_FUNCTION_OFFLINE_MESSAGE = "uexIM.onOffLineMsg";

	/**
	 * Three distinct strings share the same trailing note. The unsuffixed one starts its verb in
	 * lowercase, and the other two use capitals and differ by the word Only.
	 */
	public static final String CALLBACK_DELETE_RECORD = "uexIM.cbdeleteRecord";//删除聊天记录
	public static final String CALLBACK_DELETE_RECORD_CHAT_ONLY = "uexIM.cbDeleteOnlyChatRecord";//删除聊天记录
	public static final String CALLBACK_DELETE_RECORD_CHAT = "uexIM.cbDeleteChatRecord";//删除聊天记录
	//用户关系
	public static final String CALLBACK_ROSTER_ADD = "uexIM.cbAddRosterJson";
	public static final String CALLBACK_ROSTER_REMOVE = "uexIM.cbDeleteRosterJson";
	public static final String CALLBACK_ROSTER_GET = "uexIM.cbGetRostersJson";
	public static final String CALLBACK_ROSTER_IS_BOTH = "uexIM.cbIsExistsBothRosterJson";
	/**
	 * Like every roster value in this group, this one ends in the same text that
	 * CALLBACK_JSONOBJ_TAIL holds.
	 */
	public static final String CALLBACK_ON_RECEVICE_ROSTER = "uexIM.onReceiveChatSubscriptionJson";
	
	public static final String CALLBACK_GET_GROUP_INFO = "uexIM.cbGetGroupInfo";
	/**
	 * 历史消息搜索
	 */
	public static final String CALLBACK_QUERY_MESSAGE_SEARCH = "uexIM.cbSearchMessage";
	/**
	 * This is the _OLD form of the search name above and differs only by a lowercase s after cb.
	 */
	public static final String CALLBACK_QUERY_MESSAGE_SEARCH_OLD = "uexIM.cbsearchMessage";
	/**
	 * 群组历史消息搜索
	 */
	public static final String CALLBACK_QUERY_MESSAGE_SEARCH_GROUP = "uexIM.cbSearchGroupMessage";
	/**
	 * This is the _OLD form of the group search name and, again, differs only by a lowercase s.
	 */
	public static final String CALLBACK_QUERY_MESSAGE_SEARCH_GROUP_OLD = "uexIM.cbsearchGroupMessage";
	
	//群聊天创建回调
	public static final String CALLBACK_GROUP_CHAT_CREATE = "uexIM.cbCreateChatGroup";
	public static final String CALLBACK_GROUP_CHAT_JOIN = "uexIM.cbJoinChatGroup";
	public static final String CALLBACK_GROUP_CHAT_LEAVE = "uexIM.cbLeaveChatGroup";
	public static final String CALLBACK_GROUP_CHAT_KICK = "uexIM.cbKickFromChatGroup";
	public static final String CALLBACK_GROUP_CHAT_DESTORY = "uexIM.cbDeleteChatGroup";
	public static final String CALLBACK_GET_GROUP_CHAT_LIST = "uexIM.cbGetGroupChatList";
	public static final String CALLBACK_GET_GROUP_CHAT_SUBJECT= "uexIM.cbqueryGroupSubject";
	public static final String CALLBACK_SET_GROUP_CHAT_SUBJECT= "uexIM.cbChangeGroupSubject";
	/**
	 * Go by the value, not the constant name. It ends in GroupName and differs from
	 * CALLBACK_ON_GROUP_CHANGE_GROUPNAME only by lacking the letters on after cb, so the two are
	 * easy to swap by mistake.
	 */
	public static final String CALLBACK_CHANGE_CHATGROUP_DESCRIPTION = "uexIM.cbchangeGroupName";//修改群组聊天名称
	/**
	 * This is the _OLD form of CALLBACK_SET_GROUP_CHAT_SUBJECT and differs only in the case of the
	 * c after cb.
	 */
	public static final String CALLBACK_SET_GROUP_CHAT_SUBJECT_OLD= "uexIM.cbchangeGroupSubject";
	public static final String CALLBACK_SET_GROUP_CHAT_TITLE = "uexIM.cbSetChatGroupTitle";
	public static final String CALLBACK_SET_NICKNAME_IN_GROUP = "uexIM.cbSetNicknameInGroup";
	
	public static final String CALLBACK_ON_GROUP_KICKED = "uexIM.onKicked";
	public static final String CALLBACK_ON_GROUP_DESTORY = "uexIM.onDeleteChatGroup";
	public static final String CALLBACK_ON_INVITED_RECEIVE = "uexIM.onReceiveInvited";
	public static final String CALLBACK_ON_INVITED_REFUSE = "uexIM.onInviteRefused";
	/**
	 * This pairs with CALLBACK_ON_GROUP_CHANGE_GROUPNAME below. This one begins uexIM.on while
	 * that one begins uexIM.cbon, so here _NEW marks a different spelling, not just a case change.
	 */
	public static final String CALLBACK_ON_GROUP_CHANGE_GROUPNAME_NEW = "uexIM.onChangeGroupName";
	public static final String CALLBACK_PUBLISH_NOTICE = "uexIM.cbPublishNotice";
	public static final String CALLBACK_ON_GROUP_CHANGE_GROUPNAME = "uexIM.cbonchangeGroupName";
	
	public static final String CALLBACK_GET_IM_HOSTURL = "uexIM.cbGetIMHostUrl";
	/**
	 * In this block the suffixes run the other way from the rest of the class. _NEW marks the
	 * capitalized spelling and the unsuffixed constant holds the lowercase one, while
	 * CALLBACK_HTTP_GETGROUPIDBYNAME has only a lowercase form.
	 */
	public static final String CALLBACK_HTTP_GETGROUPLIST_NEW = "uexIM.cbGetGroupList";
	public static final String CALLBACK_HTTP_GETGROUPLIST = "uexIM.cbgetGroupList";
	public static final String CALLBACK_HTTP_GETGROUPMEMBER_NEW = "uexIM.cbGetGroupMembers";
	public static final String CALLBACK_HTTP_GETGROUPMEMBER = "uexIM.cbgetGroupMembers";
	public static final String CALLBACK_HTTP_GETGROUPIDBYNAME = "uexIM.cbgetGroupIdByName";
	public static final String CALLBACK_HTTP_GETGROUPMEMBERROSE_NEW = "uexIM.cbGetGroupMemberRose";
	public static final String CALLBACK_HTTP_GETGROUPMEMBERROSE = "uexIM.cbgetGroupMemberRose";
	
	public static final String CALLBACK_DELETE_RECORD_ALL = "uexIM.cbDeleteAllRecord";//删除所有聊天记录
	public static final String CALLBACK_DELETE_ALL_IM_CATCH = "uexIM.cbDeleteAllIMCache";
	
	
	/**
	 * This is the only constant without the uexIM. prefix, so it is a fragment rather than a full
	 * name.
	 */
	public static final String CALLBACK_JSONOBJ_TAIL = "Json";
}
