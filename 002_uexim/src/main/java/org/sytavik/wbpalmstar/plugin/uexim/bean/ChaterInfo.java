/*
 * Holds a chat account's imid and password and passes it between components as a Parcelable.
 * isBasicOk needs a non-empty imid, and isTotalOk also needs a non-null pwd. Only imid is written
 * to a parcel, so a copy rebuilt from one has a null pwd and fails isTotalOk.
 */
package org.sytavik.wbpalmstar.plugin.uexim.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChaterInfo implements Parcelable {

	private String imid;
	private String pwd;

	public ChaterInfo() {
	}

	public ChaterInfo(String imid, String pwd,
					 String uid, String headerUrl) {
		this.imid = imid;
		this.pwd = pwd;
	}

	public ChaterInfo(Parcel source) {
		imid = source.readString();
	}

	public String getImid() {
		return imid;
	}

	public void setImid(String imid) {
		this.imid = imid;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public boolean isBasicOk() {
		return imid != null && imid.length() > 0;
	}

	public boolean isTotalOk() {
		boolean headerOk = isBasicOk();
		// An empty password passes; only null fails.
		headerOk = headerOk && pwd != null;

		return headerOk;
	}
	public static final Parcelable.Creator<ChaterInfo> CREATOR = new Parcelable.Creator<ChaterInfo>() {

		@Override
		public ChaterInfo[] newArray(int size) {
			return new ChaterInfo[size];
		}

		@Override
		public ChaterInfo createFromParcel(Parcel source) {
			return new ChaterInfo(source);
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imid);
	}

}
