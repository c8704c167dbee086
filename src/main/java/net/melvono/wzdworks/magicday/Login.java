/*
 * Runs a four-digit PIN keypad whose behaviour depends on the integer extra
 * "intent_type_password". In mode 0 it checks the entry against a code passed in the launching
 * intent and returns RESULT_OK on a match. In mode 1 it takes a new code and relaunches this
 * screen in mode 2, carrying that code. In mode 2 it asks for the code again and, if both entries
 * agree, stores it under "user_password" in the default shared preferences. Digit and delete
 * buttons feed onClick, four dot images track the entry length, and the fourth digit schedules
 * splashhandler to act on the finished entry.
 */
package net.melvono.wzdworks.magicday;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

public class Login extends Activity implements View.OnClickListener{
	
	SharedPreferences prefs;
	
	Button mBtnNum0;
    Button mBtnNum1;
    Button mBtnNum2;
    Button mBtnNum3;
    Button mBtnNum4;
    Button mBtnNum5;
    Button mBtnNum6;
    Button mBtnNum7;
    Button mBtnNum8;
    Button mBtnNum9;
    
    Button mBtnDelete;
    
    ImageView mIvPassword0;
    ImageView mIvPassword1;
    ImageView mIvPassword2;
    ImageView mIvPassword3;
    
    ImageView mIvPasswordComment;
    ImageView mIvPasswordCharacter;
    
    /**
     * Digits entered so far, in order; cleared to empty after a mismatch.
     */
    String inputPassword;
    /**
     * Code the entry is compared with; it comes from the intent in modes 0 and 2 and is empty in
     * mode 1, where nothing is compared.
     */
    String password;
    int type;
	
	/**
	 * Number of digits in the current entry, which is also the index of the next dot to show; it
	 * stays in 0..3 because the fourth digit resets it to 0.
	 */
	int cntPassword;

	/**
	 * Filled in by onCreate from the id arrays below, index for index, so the order here must
	 * match buttonId and imageviewId.
	 */
	Button[] buttons = {mBtnNum0,mBtnNum1,mBtnNum2,mBtnNum3,mBtnNum4,mBtnNum5,mBtnNum6,mBtnNum7,mBtnNum8,mBtnNum9};
	ImageView[] imageviews ={mIvPassword0,mIvPassword1,mIvPassword2,mIvPassword3};
	
	int[] buttonId = {R.id.ButtonNum0,R.id.ButtonNum1,R.id.ButtonNum2,R.id.ButtonNum3,R.id.ButtonNum4,R.id.ButtonNum5,R.id.ButtonNum6,R.id.ButtonNum7,R.id.ButtonNum8,R.id.ButtonNum9};
	int[] imageviewId = {R.id.ImageViewPassword_0,R.id.ImageViewPassword_1,R.id.ImageViewPassword_2,R.id.ImageViewPassword_3};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		
		// Index i of buttons lines up with buttonId[i], so buttons[3] becomes the view for digit
		// 3.
		for(int i=0; i < buttons.length;i++)
		{
			buttons[i] = (Button)findViewById(buttonId[i]);
			buttons[i].setOnClickListener(this);
		}
		for(int i=0; i < imageviews.length;i++)
		{
			imageviews[i] = (ImageView)findViewById(imageviewId[i]);
			// Dots start hidden and become visible one by one as digits are typed.
			imageviews[i].setVisibility(View.INVISIBLE);
		}
		mBtnDelete = (Button)findViewById(R.id.ButtonNumDel);
		mBtnDelete.setOnClickListener(this);
		
		mIvPasswordComment = (ImageView)findViewById(R.id.ImageViewPasswordComment);
		mIvPasswordCharacter = (ImageView)findViewById(R.id.ImageViewPasswordCharacter);
		mIvPasswordCharacter.setImageResource(R.drawable.character_hold_01);
		
		inputPassword = "";
		cntPassword = 0;
		Intent intent = getIntent();
		// A missing extra yields 0, so the screen defaults to checking an existing code.
		type = intent.getIntExtra("intent_type_password", 0);
		if (type == 0 || type == 2)
			password = intent.getStringExtra("intent_user_password");
		else
			password = "";
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Mode 2, the confirmation step, shows its own prompt image; modes 0 and 1 share the first
		// one.
		mIvPasswordComment.setImageDrawable(type == 2 ? getResources().getDrawable(R.drawable.main_text_03) : getResources().getDrawable(R.drawable.main_text_01));
		
	}
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		 switch (v.getId())
	        {            
	            case R.id.ButtonNum1:
	            	checkPassword(1);
	                break;
	                
	            case R.id.ButtonNum2:
	            	checkPassword(2);
	                break;
	                
	            case R.id.ButtonNum3:
	            	checkPassword(3);
	                break;
	                
	            case R.id.ButtonNum4:
	            	checkPassword(4);
	                break;
	                
	            case R.id.ButtonNum5:
	            	checkPassword(5);
	                break;
	                
	            case R.id.ButtonNum6:
	            	checkPassword(6);
	                break;
	                
	            case R.id.ButtonNum7:
	            	checkPassword(7);
	                break;
	                
	            case R.id.ButtonNum8:
	            	checkPassword(8);
	                break;
	                
	            case R.id.ButtonNum9:
	            	checkPassword(9);
	                break;
	                
	            case R.id.ButtonNum0:
	            	checkPassword(0);
	                break;
	            
	            case R.id.ButtonNumDel:
	            	deletePassword();
	            	break;
	            	
	            default:
	                break;
	        }
		 
		 
	}
	
	private void deletePassword()
	{
		if( cntPassword >= 0)
		{
			// Clamps at zero, so delete on an empty entry hides the first dot and leaves the entry
			// empty instead of indexing -1. Example: with "12" entered, the count goes from 2 to
			// 1, dot 1 hides and the entry becomes "1".
			cntPassword = (cntPassword-1) < 0 ? 0 : cntPassword-1;
			imageviews[cntPassword].setVisibility(View.INVISIBLE);
			inputPassword = inputPassword.substring(0, cntPassword);
		}
	}
	/**
	 * Appends one digit and shows its dot. Example: pressing 1, 2, 3 takes the count from 0 to 3
	 * with entry "123". Pressing 4 then shows dot 3, resets the count to 0, makes the entry "1234"
	 * and posts the check 100 ms later on the main thread.
	 */
	private void checkPassword(int num)
	{
		if(cntPassword == 3)
		{
			// fourth digit entered: evaluate shortly after showing it
			imageviews[cntPassword].setVisibility(View.VISIBLE);
			cntPassword = 0;
			inputPassword = inputPassword+String.valueOf(num);
			 Handler handler = new Handler();  
		     handler.postDelayed(new splashhandler(), 100);  
		}
		else
		{
			imageviews[cntPassword].setVisibility(View.VISIBLE);
			inputPassword = inputPassword+String.valueOf(num);
			cntPassword++;	
		}
	}
	
	/**
	 * Posted through a Handler created on the main thread, so it can update views; it reads the
	 * mode set in onCreate to decide what the finished entry means.
	 */
	class splashhandler implements Runnable{  
        @Override
        public void run() {
        	if( type == 0)
        	{
        		if(inputPassword.equals(password))
        		{
	    			setResult(Activity.RESULT_OK);
	                finish();   // Activity 종료
        		}
        		else
        		{
        			// A wrong code clears the entry and dots, swaps in the failure character and
        			// prompt, and keeps the screen open for another try.
        			inputPassword = "";
        			mIvPasswordCharacter.setImageResource(R.drawable.character_hold_02);
        			mIvPasswordComment.setImageDrawable(getResources().getDrawable(R.drawable.main_text_02));
        			for(int i=0; i < imageviews.length;i++)
        				imageviews[i].setVisibility(View.INVISIBLE);
        		}
        	}
        	else if(type == 1)
        	{
        		// The first entry goes to a new instance in mode 2 as its expected code, and this
        		// instance closes, so leaving the confirmation does not return here.
        		Intent i = new Intent(Login.this, Login.class);
	    		i.putExtra("intent_type_password", 2);
	    		i.putExtra("intent_user_password", inputPassword);
	    		startActivity(i);
	    		finish();
        	}
        	else if(type == 2)
        	{
        		if(inputPassword.equals(password))
        		{
        			// Only a confirmed entry is written; commit writes synchronously before the
        			// screen closes.
        			SharedPreferences.Editor editor = prefs.edit();
    				editor.putString("user_password",
    						inputPassword);
    				editor.commit();
    				finish();
        		}
        		else
        		{
        			inputPassword = "";
        			mIvPasswordCharacter.setImageResource(R.drawable.character_hold_02);
        			mIvPasswordComment.setImageDrawable(getResources().getDrawable(R.drawable.main_text_02));
        			for(int i=0; i < imageviews.length;i++)
        				imageviews[i].setVisibility(View.INVISIBLE);
        		}
        	}
        }  
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event){  
	    switch(keyCode){  
	        case KeyEvent.KEYCODE_BACK:
	        	// In mode 0 the caller is told the check was cancelled; in modes 1 and 2 the
	        	// stored code is set to empty instead, which abandons setup.
	        	if( type == 0)
	        	{
	        		setResult(Activity.RESULT_CANCELED);
	                finish();   // Activity 종료
	        	}
	        	else
	        	{
	        		SharedPreferences.Editor editor = prefs.edit();
					editor.putString("user_password", "");
					editor.commit();
					finish();
	        	}
	            break;  
	        default:
	            break;
	    }  
	      
	    // Every key, back included, is still passed to the default handling after the branches
	    // above.
	    return super.onKeyDown(keyCode, event);  
	}
}
