/*
 * Shows a splash screen with a swinging character and then opens the main Magicday screen. If
 * settings were saved before and the password option is on, it first launches Login for a result;
 * it continues only on RESULT_OK and finishes on cancel. On the paths that continue, an optional
 * automatic backup runs before a delayed Runnable starts Magicday and finishes this activity.
 */
package net.melvono.wzdworks.magicday;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

public class Intro extends Activity {
	
	/**
	 * Request code that identifies the Login result in onActivityResult.
	 */
	private static final int SHOW_LOGIN = 0;
	
	ImageView mainCharacter;
	
	SharedPreferences prefs, settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);			
		setContentView(R.layout.intro);
		
		mainCharacter = (ImageView)findViewById(R.id.ImageViewMain03);
		
		prefs = getSharedPreferences("magicdayPreferences", MODE_PRIVATE);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		startAnimation();
		
		// The presence of pSelectedYear marks saved settings; without it, no password is asked
		// even when the option is on.
		if (prefs.contains("pSelectedYear") && settings.getBoolean("password_checkbox_prefs", false)) {			
			Intent intent = new Intent(this, Login.class);
			// Login receives the stored password through the intent extras; the default string is
			// passed when none was saved.
			String password = settings.getString("user_password", "DEFAULT_PASSWORD_PLACEHOLDER");
			intent.putExtra("intent_type_password", 0);
			intent.putExtra("intent_user_password", password);
			startActivityForResult(intent, SHOW_LOGIN);
		} else {
			if (settings.getBoolean("auto_backup_prefs", false)) {
				backup();
			}
			
			Handler x = new Handler(); 
	        // Waits 1.5 seconds with the splash visible before moving on; the path after login
	        // waits 1 second.
	        x.postDelayed(new splashhandler(), 1500); 
		}
	}
	
	/**
	 * 데이터 백업을 실행한다
	 */
	private void backup() {
		// T-Flash를 사용할 수 없는 상태이면
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, getResources().getString(R.string.error_not_mounted), Toast.LENGTH_SHORT).show();
			return;
		}
		
		MagicdayDBAdapter mDb = new MagicdayDBAdapter(getApplicationContext());
		mDb.open();
		// true selects the auto-backup file name; the database stays open until the export
		// finishes.
		DatabaseAssistant assistant = new DatabaseAssistant(getApplicationContext(), mDb.getDB(), true);
		assistant.exportData();
		mDb.close();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    if (requestCode == SHOW_LOGIN) {
	    	if (resultCode == RESULT_OK) {
	    		if (settings.getBoolean("auto_backup_prefs", false)) 
	    			backup();
	    		
	    		Handler x = new Handler(); 
	    		x.postDelayed(new splashhandler(), 1000); 
	    	}
	    	else if (resultCode == RESULT_CANCELED) {   
	    		finish();
	    	}
	    }
	}
	
	private void startAnimation() {
		// Swings the image between -10 and 10 degrees around a point at its horizontal center and
		// 80% of its height, reversing each second without end.
		RotateAnimation rotate1 = new RotateAnimation(-10, 10, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.8f);
		rotate1.setFillAfter(true);
		rotate1.setRepeatMode(Animation.REVERSE);
		rotate1.setRepeatCount(Animation.INFINITE);
		rotate1.setDuration(1000);
		mainCharacter.startAnimation(rotate1);
	}
	
	class splashhandler implements Runnable { 
        public void run() {         
            startActivity(new Intent(getApplication(), Magicday.class));  // 다음 화면으로 넘어간다  
            Intro.this.finish();  // 현재 액티비티를 종료한다
        } 
    } 
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back ends the whole process at once, so any pending splash or login step never runs.
			System.exit(0);
			break;
			
		default :
			break;
		}
			
		return super.onKeyDown(keyCode, event);
	}
	
}
