/*
 * Shows a dialog that asks for a certificate check code and, when the query button is pressed,
 * passes that code and the clicked view to a registered listener. onCreate loads the layout and
 * view ids by resource name and wires the button to this dialog's onClick.
 * setOnDialogButtonClickListener must be called before any click, because onClick calls the
 * listener without a null check.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

@NBSInstrumented
public class QueryUserCertDialog extends Dialog implements View.OnClickListener {
	private OnDialogButtonClickListener listener;
	private EditText checkCodeEt;

	public QueryUserCertDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(EUExUtil.getResLayoutID("plugin_emm_query_user_cert_layout"));
		checkCodeEt = (EditText)findViewById(EUExUtil.getResIdID("plugin_uexemm_query_ueser_cert_check_code_et"));
		Button queryCertBtn = (Button)findViewById(EUExUtil.getResIdID("plugin_uexemm_query_ueser_cert_btn"));
		queryCertBtn.setOnClickListener(this);
	}


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the base Dialog never cancels on back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	public void setOnDialogButtonClickListener(OnDialogButtonClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// The text is read at click time and may be empty; the dialog does not dismiss itself
		// here.
		listener.onDialogButtonClick(v, checkCodeEt.getText().toString());
		NBSEventTraceEngine.onClickEventExit();
	}

	public interface OnDialogButtonClickListener {
		public void onDialogButtonClick(View v, String certVerifyCode);
	}
}
