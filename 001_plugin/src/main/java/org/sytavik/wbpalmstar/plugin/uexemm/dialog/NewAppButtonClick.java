/*
 * Handles clicks on the two buttons of an AppUpgradeDialog, with the constructor's btnId choosing
 * the behavior. Button 0 passes the context, status, widget data and EMM thread to the dialog's
 * download methods. Button 1 dismisses the dialog, wakes the EMM thread and then either ends the
 * process or releases the gray-release version.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.dialog;

import android.content.Context;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMThread;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.GrayRelease;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

@NBSInstrumented
public class NewAppButtonClick implements View.OnClickListener {
	
	private int btnId;
	private Context mContext;
	private EMMWWidgetData mCurWData;
	private EMMStartReportResVO emmStatus;
	private EMMThread mEMMThread;
	private AppUpgradeDialog alertDialog;
	
	public NewAppButtonClick(int btnId, Context mContext,EMMWWidgetData curWidgetData,EMMStartReportResVO emmStatus,EMMThread mEMMThread,AppUpgradeDialog alertDialog){
		this.btnId = btnId;
		this.mContext = mContext;
		this.mCurWData = curWidgetData;
		this.emmStatus = emmStatus;
		this.mEMMThread = mEMMThread;
		this.alertDialog = alertDialog;
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// Any btnId other than 0 or 1 does nothing between the two trace calls.
		if(btnId==0){
			//升级或者下载整包
			if("upgrade".equalsIgnoreCase(emmStatus.pkgType)){
				alertDialog.initDownloadUpgradePkg(mContext, emmStatus, mCurWData,
						mEMMThread);
			}else{
				alertDialog.downloadPatchPkg(mContext, emmStatus, mCurWData, mEMMThread,alertDialog);
			}
		}else if(1==btnId){
			alertDialog.dismiss();
			// notify must hold mEMMThread's monitor, or it throws IllegalMonitorStateException; it
			// wakes one thread waiting on that object.
			synchronized (mEMMThread) {
				mEMMThread.notify();
			}
			// Only the exact string "true" counts as forced, so "TRUE" or null takes the
			// gray-release branch.
			if("true".equals(emmStatus.forceUpdate)){
				mEMMThread.killMyPid();
			}else{
				 GrayRelease.freeGrayReleaseVersion(mContext, mCurWData, emmStatus);
			}
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
}
