/*
 * Writes a bean's file data to its file path on a background thread through IMUtility.string2File.
 * It then reports the outcome to a ChatService.ConvertListener on the main thread. Success calls
 * onConvertFinish with the path, and failure or cancellation calls onCancel.
 */
package org.sytavik.wbpalmstar.plugin.uexim;

import android.os.AsyncTask;
import android.util.Log;

import org.sytavik.wbpalmstar.plugin.uexim.bean.FileBaseBean;

public class StringToFileAsyncTask extends AsyncTask<Object, Integer, Boolean> {

	private FileBaseBean mBean;
	private ChatService.ConvertListener mListener;
	private String fileData;
	private String filePath;
	private String sender;

	/**
	 * The bean supplies both the data and the path, and they are read only when the background
	 * work starts.
	 */
	public StringToFileAsyncTask(FileBaseBean bean) {
		this.mBean = bean;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		boolean success = false;
		// execute must receive at least one non-null argument, or this line throws.
		sender = params[0].toString();
		fileData = mBean.getFileData();
		filePath = mBean.getFilePath();
		success = IMUtility.string2File(fileData, filePath);
		return success;
	}

	/**
	 * Set the listener before execute. onPostExecute, onCancelled and onProgressUpdate all call it
	 * without checking for null.
	 */
	public void setConvertListener(ChatService.ConvertListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Log.i("djf-StringToFileAsyncTask", "onPostExecute-result = " + result);
		if (result) {
			mListener.onConvertFinish(filePath);
		} else {
			// Nothing usable was written: the listener hears what a cancelled conversion gives.
			mListener.onCancel();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		mListener.onCancel();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		mListener.onConverting(values[0]);
	}
}
