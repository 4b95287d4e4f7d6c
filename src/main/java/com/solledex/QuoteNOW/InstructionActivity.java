/*
 * Shows a full-screen instruction image with no title bar. Tapping the image or pressing back
 * closes it, and if the "show again" box is left unchecked, the config is marked to hide the
 * instruction and saved first.
 */
package com.solledex.QuoteNOW;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;

public class InstructionActivity extends Activity implements View.OnClickListener{

	private ImageView  instruction = null;
	private CheckBox showAgain = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_instruction);
		bindLayoutObjects();
	}
	 
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_instruction:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// A checked box leaves the config untouched, so an earlier hide setting stays as it is.
		if (!showAgain.isChecked()){
			AppConfig.getInstance().hideInstruction = true;
			AppConfig.getInstance().saveConfig(this);
		}
		super.onBackPressed();
	}
	
	private void bindLayoutObjects(){
		instruction = (ImageView)findViewById(R.id.iv_instruction);
		showAgain = (CheckBox)findViewById(R.id.show_again);
		instruction.setOnClickListener(this);
	}
}
