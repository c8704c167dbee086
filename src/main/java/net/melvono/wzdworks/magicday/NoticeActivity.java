/*
 * Shows a notice with a close button. If the checkbox is ticked when the notice is closed, no_see
 * is saved as true in the notice_pref preferences before the screen finishes.
 */
package net.melvono.wzdworks.magicday;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

public class NoticeActivity extends Activity {
	public final static String NOTICE_PREF = "notice_pref";
	public final static String KEY_NO_SEE = "no_see";
	Button mBtnClose;
	CheckBox mCheck;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice);
		
		mBtnClose = (Button) findViewById(R.id.btn_notice_close);
        mCheck = (CheckBox) findViewById(R.id.notice_check);
        // The box starts unchecked on each launch, and this screen only ever writes true, never
        // clearing the flag.
        mCheck.setChecked(false);

		mBtnClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
                if (mCheck.isChecked()) {
        			SharedPreferences sp = getSharedPreferences(NOTICE_PREF,MODE_PRIVATE);
        			sp.edit().putBoolean(KEY_NO_SEE, true).commit();
                }
                
                NoticeActivity.this.finish();	
			}
		});
	}
}
