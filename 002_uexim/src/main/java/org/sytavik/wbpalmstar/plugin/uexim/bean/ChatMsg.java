/*
 * Holds one chat message: content, type, send and read states, location, voice length, file name
 * and local and server paths, and carries it between Android components as a Parcelable. Identity
 * is by msgId, used by both equals and hashCode, so hash-based collections treat messages with the
 * same id as one. getFileLocalPath joins a directory with content for file-backed types.
 */
package org.sytavik.wbpalmstar.plugin.uexim.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class ChatMsg implements Parcelable {

	public static final int TYPE_UNKNOWN = 0x00;
	public static final int TYPE_TEXT = 0x01;
	public static final int TYPE_PHOTO = 0x02;
	public static final int TYPE_VOICE = 0x03;
	public static final int TYPE_LOCATION = 0x04;
	public static final int TYPE_BIZ_CARD = 0x05;
	public static final int TYPE_GIF = 0x06;
	public static final int TYPE_FILE = 0x07;
	public static final int TYPE_CHANGEGROUPNAME = 0x08;

	public static final int TYPE_PIC_TEXT_MIX = 0x0A;
	public static final int TYPE_MAX = 0x09;

	/**
	 * Values for sendState; a new message starts at STATE_SENDING.
	 */
	public static final int STATE_SENDING = 0x01;
	public static final int STATE_SENDED = 0x02;
	public static final int STATE_SEND_FAIL = 0x03;
	/**
	 * client has send to service
	 */
	public static final int STATE_SEND_TO_SERVICE = 0x04;
	/**
	 * remote client has received this msg
	 */
	public static final int STATE_SEND_RECEIVED = 0x05;
	/**
	 * voice state
	 */
	public static final int STATE_UNREAD = 0x01;
	/**
	 * STATE_UNREAD and STATE_READ reuse the numbers of STATE_SENDING and STATE_SENDED; they belong
	 * to voiceStatus while the send states belong to sendState, so compare each only with its own
	 * field.
	 */
	public static final int STATE_READ = 0x02;
	private String msgId;
	private String content;
	private long createTime;
	private double longitude;
	private double latitude;
	private int duration; // voice length

	private int type = TYPE_TEXT;
	private boolean isSendMsg; // true:SendByMine msg ;
								// false:ReceiverMsg
	private String receiver;
	private int sendState = STATE_SENDING;
	private String bizCardUid;
	private int fileStatus;
	/**
	 * Starts as STATE_READ, so only an explicit setVoiceStatus marks a voice message unread.
	 */
	private int voiceStatus = STATE_READ;

	private String serverUrl = "";

	private String fileName;
	private int msgStatus;
	private String chatName;
	private String compressRatio = "1";
	private String extraInfo = "";

	/**
	 * Start empty rather than null, though the Parcel constructor sets them to null when null was
	 * written.
	 */
	private String srcPath = "";
	private String cachePath = "";
	private boolean isDelayMessage = false;

	/**
	 * Values for fileStatus; NONE (0) is also what a new or parceled message holds.
	 */
	public static final int IM_FILE_STATUS_DOWNLOAD_NONE = 0x00;
	public static final int IM_FILE_STATUS_DOWNLOAD_DLING = 0x01;
	public static final int IM_FILE_STATUS_DOWNLOAD_FINISH = 0x02;
	public static final int IM_FILE_STATUS_DOWNLOAD_FAIL = 0x03;

	public ChatMsg() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; fileStatus, voiceStatus and
	 * msgStatus are not in the parcel, so a copy holds 0, STATE_READ and 0.
	 */
	public ChatMsg(Parcel in) {
		msgId = in.readString();
		content = in.readString();
		createTime = in.readLong();
		longitude = in.readDouble();
		latitude = in.readDouble();
		duration = in.readInt();
		type = in.readInt();
		// The boolean travels as an int, 1 for true and anything else false.
		isSendMsg = in.readInt() == 1;
		receiver = in.readString();
		sendState = in.readInt();
		bizCardUid = in.readString();
		serverUrl = in.readString();
		chatName = in.readString();
		compressRatio = in.readString();
		extraInfo = in.readString();
		fileName = in.readString();
		srcPath = in.readString();
		cachePath = in.readString();
		isDelayMessage = (in.readInt() == 1);

	}

	public int getFileStatus() {
		return fileStatus;
	}

	public void setFileStatus(int fileStatus) {
		this.fileStatus = fileStatus;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public int getVoiceStatus() {
		return voiceStatus;
	}

	public void setVoiceStatus(int voiceStatus) {
		this.voiceStatus = voiceStatus;
	}

	/**
	 * file name to record origin file name
	 */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public int getSendState() {
		return sendState;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isSendMsg() {
		return isSendMsg;
	}

	public void setSendMsg(boolean isSendMsg) {
		this.isSendMsg = isSendMsg;
	}

	public String getBizCardUid() {
		return bizCardUid;
	}

	public String getBizCardUrl() {
		return bizCardUid;
	}

	public void setBizCardUid(String bizCardUid) {
		this.bizCardUid = bizCardUid;
	}

	/**
	 * True only when receiver is non-null and non-empty; no other field is checked.
	 */
	public boolean isBasicCorrect() {
		boolean isBasic = false;
		if (receiver != null && receiver.length() > 0)
			isBasic = true;

		return isBasic;
	}

	public int getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}

	public String getChatName() {
		return chatName;
	}

	public void setChatName(String chatName) {
		this.chatName = chatName;
	}

	public String getCompressRatio() {
		return compressRatio;
	}

	public void setCompressRatio(String compressRatio) {
		this.compressRatio = compressRatio;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public boolean isDelayMessage() {
		return isDelayMessage;
	}

	public void setDelayMessage(boolean isDelayMessage) {
		this.isDelayMessage = isDelayMessage;
	}

	public String getSrcPath() {
		return srcPath;
	}

	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	/**
	 * 0 because the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor, since the parcel carries no field
		// names; a new field goes at the same place in both.
		dest.writeString(msgId);
		dest.writeString(content);
		dest.writeLong(createTime);
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeInt(duration);
		dest.writeInt(type);
		dest.writeInt(isSendMsg ? 1 : 0);
		dest.writeString(receiver);
		dest.writeInt(sendState);
		dest.writeString(bizCardUid);
		dest.writeString(serverUrl);
		dest.writeString(chatName);
		dest.writeString(compressRatio);
		dest.writeString(extraInfo);
		dest.writeString(fileName);
		dest.writeString(srcPath);
		dest.writeString(cachePath);
		dest.writeInt(isDelayMessage ? 1 : 0);
	}

	/**
	 * Parcelable requires this static CREATOR to rebuild messages and arrays from a parcel.
	 */
	public static final Parcelable.Creator<ChatMsg> CREATOR = new Creator<ChatMsg>() {
		@Override
		public ChatMsg[] newArray(int size) {
			return new ChatMsg[size];
		}

		@Override
		public ChatMsg createFromParcel(Parcel source) {
			return new ChatMsg(source);
		}
	};

	@Override
	public int hashCode() {
		return msgId == null ? super.hashCode() : msgId.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		else if (!(o instanceof ChatMsg))
			return false;
		else {
			ChatMsg other = (ChatMsg) o;
			// Equality is by msgId alone; without one, a message equals only itself, as hashCode.
			return msgId != null && msgId.equals(other.msgId);
		}
	}

	@Override
	public String toString() {
		// Shows only receiver and content, not msgId or type.
		return "MSG-->  receiver:" + receiver + "  content:" + content;
	}

	/**
	 * local file path for file, photo, voice and location
	 */
	public String getFileLocalPath(String localFileDir) {
		String path = "";
		switch (type) {
		case ChatMsg.TYPE_PHOTO:
		case ChatMsg.TYPE_VOICE:
		case ChatMsg.TYPE_LOCATION:
		case ChatMsg.TYPE_FILE:
			// For a photo with content x.jpg and localFileDir dir, this gives dir/x.jpg on a
			// system whose separator is a slash.
			path = localFileDir + File.separatorChar + content;
			break;
		// Text and all other types give an empty string, not null.
		default:
			break;
		}
		return path;
	}
}
