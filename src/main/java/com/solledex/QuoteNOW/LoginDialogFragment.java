/*
 * A dialog with name and email fields and a login button. The button runs a background
 * registration through the web service, using ids from AppConfig, while the host shows a loading
 * dialog. On success the dialog closes. On failure a server-busy alert appears and the form stays
 * open.
 */
package com.solledex.QuoteNOW;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;

public class LoginDialogFragment extends DialogFragment implements View.OnClickListener{
	public static LoginDialogFragment newInstance(){
		LoginDialogFragment mFragment = new LoginDialogFragment();
		return mFragment;
	}
	
	private Button btnLogin = null;
	private EditText etUserName = null;
	private EditText etUserEmail = null;
	
	private GridParentActivity mParent;
	private Context mContext = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a GridParentActivity, or this cast throws.
		mParent = (GridParentActivity)getActivity();
		mContext = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_login, container, false);
		bindLayoutObjects(v);
		return v;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    // The title feature has to be requested before the dialog gets its content; with no title
	    // and a transparent window, only the layout itself is drawn.
	    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    return dialog;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_login:
			new RegistrationTask().execute((String)null);
			break;
		}
	}

	private void bindLayoutObjects(View v) {
		btnLogin = (Button)v.findViewById(R.id.btn_login);
		etUserName = (EditText)v.findViewById(R.id.et_user_name);
		etUserEmail = (EditText)v.findViewById(R.id.et_user_email);
		btnLogin.setOnClickListener(this);
	}

	private class RegistrationTask extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected void onPreExecute() {
			mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String appComId = AppConfig.getInstance().getAppComId();
			String deviceId = AppConfig.getInstance().getDeviceId();
			String deviceToken = AppConfig.getInstance().deviceToken;
			String facebookId = AppConfig.getInstance().facebookId;
			Boolean success = false;
			try{
				// Success only when the service returns exactly "true"; any other string gives
				// false, and a null result or a thrown exception lands in the catch and leaves
				// false.
				success = WebServiceUtil.getInstance().mobileRegistration5(appComId, etUserName.getText().toString(), etUserEmail.getText().toString(), deviceId, deviceToken, "ANDROID", 0, null, null, facebookId).equals("true")?true:false;
			}catch (Exception e){
				e.printStackTrace();
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The finally block dismisses the loading dialog on every path, including the early
			// return.
			try{
				if (getDialog() == null){
					return; // the form was recreated (e.g. rotated): its new instance stays for the user
				}
				if (result){
					getDialog().dismiss();
				} else {
					// On failure the form stays open so the user can try again.
					ToolKit.showAlertDialog(mContext, R.string.Alert_Friendly, R.string.Menu_OK, R.string.Alert_ServerBusy);
				}
			}finally{
				mParent.dismissLoadingDialog();
			}
		}
	}
}
