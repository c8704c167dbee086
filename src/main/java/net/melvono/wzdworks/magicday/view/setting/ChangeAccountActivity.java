/*
 * Lets a user change their account password using three input fields: current, new and new again.
 * setPassword checks the inputs in a fixed order and stops at the first failure with a toast. Only
 * then does it call AccountManager.changePassword, and on success it saves the new password under
 * the "account_password" preference and closes with a slide-right animation. Each field clears its
 * hint while focused and restores it when left empty. Tapping a field's surrounding layout focuses
 * that field and toggles the keyboard. One shared click listener serves the back, "forgot" and
 * confirm buttons and the three layouts.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyrelix.android.widget.ScalableLayout;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaEditText;
import net.melvono.wzdworks.magicday.view.base.MaEditTextCallback;
import net.melvono.wzdworks.magicday.view.base.MaToast;

/**
 * 비밀번호 변경
 */
public class ChangeAccountActivity extends BaseActivity{


	/**
	 * Used only as the log tag in setPassword.
	 */
	private final String TAG = "ChangeAccountActivity";


    /**
     * Obtained in onCreate; the layout-tap cases of mClickListener use it to toggle the keyboard.
     */
    InputMethodManager imm;
    
    // 상단 메뉴
    private ImageButton mBackButton = null;
    private Button mRememberButton = null;


    // 비밀번호 입력 레이어
    private ScalableLayout mPasswordLayout = null;
    private ScalableLayout mNewPasswordLayout = null;
    private ScalableLayout mNewPasswordAgainLayout = null;

	// 비밀번호/비밀번호 재확인
	private MaEditText mPasswordEditText = null;
	private MaEditText mNewPasswordEditText = null;
	private MaEditText mNewPasswordAgainEditText = null;


    // 확인 버튼
    private Button mConfirmButton = null;
    
    /**
     * when onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_account);

        // 상단메뉴 초기화
        mBackButton = (ImageButton)findViewById(R.id.backButton);
        // mClickListener is a field initializer, so it is already assigned when onCreate registers
        // it here.
        mBackButton.setOnClickListener(mClickListener);
        
        // 비밀번호 
        mPasswordEditText = (MaEditText)findViewById(R.id.passwordEditText);
        mNewPasswordEditText = (MaEditText)findViewById(R.id.newPasswordEditText);
        mNewPasswordAgainEditText = (MaEditText)findViewById(R.id.newPasswordAgainEditText);


        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        
        //Password
        mPasswordEditText.setEditTextCallback(new MaEditTextCallback() {
			
			@Override
			public void onHideKeypad() {
				mPasswordEditText.clearFocus();
			}
		});
        		
        mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hint is blanked while focused and put back on blur only if nothing was typed.
				if(hasFocus){
					mPasswordEditText.setHint("");
				}else{
					final String editTextString = mPasswordEditText.getText().toString();
					
					//값이 없을때는 Hint값 다시 세팅
					if (editTextString == null || editTextString.length() == 0) {
						final String hintString = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_password_hint);
						mPasswordEditText.setHint(hintString);
					}
				}
			}
		});
     
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {                                                                                                            
        	@Override
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        		// 키패드에서 엔터(Next)를 누를경우
        		if (actionId == EditorInfo.IME_ACTION_NEXT) {
        			mNewPasswordEditText.performClick();
        		}
        		return false;
        	}
        });
        
        //New Password
        mNewPasswordEditText.setEditTextCallback(new MaEditTextCallback() {
			
			@Override
			public void onHideKeypad() {
				mNewPasswordEditText.clearFocus();
			}
		});
        
        mNewPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mNewPasswordEditText.setHint("");
				}else{
					final String editTextString = mNewPasswordEditText.getText().toString();
					
					//값이 없을때는 Hint값 다시 세팅
					if (editTextString.length() == 0) {
						final String hintString = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_password_hint);
						mNewPasswordEditText.setHint(hintString);
					}
				}
			}
		});
        
        mNewPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {                                                                                                            
        	@Override
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        		// 키패드에서 엔터(Next)를 누를경우
        		if (actionId == EditorInfo.IME_ACTION_NEXT) {
        			// Same Next chaining, from the new-password field to the confirmation field.
        			mNewPasswordAgainEditText.performClick();
        		}
        		return false;
        	}
        });
        
        //New Password again
        mNewPasswordAgainEditText.setEditTextCallback(new MaEditTextCallback() {
			
			@Override
			public void onHideKeypad() {
				mNewPasswordAgainEditText.clearFocus();
				// The last field also hides the keyboard, since there is no further field to move
				// to.
				hideKeyboard();
			}
		});
        
        mNewPasswordAgainEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mNewPasswordAgainEditText.setHint("");
				}else{
					final String editTextString = mNewPasswordAgainEditText.getText().toString();
					
					//값이 없을때는 Hint값 다시 세팅
					if (editTextString.length() == 0) {
						final String hintString = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_password_hint);
						mNewPasswordAgainEditText.setHint(hintString);
					}
				}
			}
		});
        
        
        // 비밀번호 입력 레이어
        mPasswordLayout = (ScalableLayout)findViewById(R.id.passwordLayout);
        mPasswordLayout.setOnClickListener(mClickListener);
        
        mNewPasswordLayout = (ScalableLayout)findViewById(R.id.newPasswordLayout);
        mNewPasswordLayout.setOnClickListener(mClickListener);
        
        mNewPasswordAgainLayout = (ScalableLayout)findViewById(R.id.newPasswordAgainLayout);
        mNewPasswordAgainLayout.setOnClickListener(mClickListener);
        
        // 기억이 안 나요 버튼
        mRememberButton = (Button)findViewById(R.id.rememberButton);
        // The underline flag is ORed onto the existing paint flags, so the other text flags are
        // kept.
        mRememberButton.setPaintFlags(mRememberButton.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
        mRememberButton.setOnClickListener(mClickListener);

        // 확인 버튼
        mConfirmButton = (Button)findViewById(R.id.confirmButton);
        mConfirmButton.setOnClickListener(mClickListener);
    }

    /**
     * 비밀번호 변경
     */
    private void setPassword() {
    	// The checks below run in this order and return at the first failure: current non-blank,
    	// current at least 6 chars, current equal to the stored value, new non-blank and at least
    	// 6, confirmation non-blank and at least 6, new equal to confirmation, and new different
    	// from current.
    	final String prevPassword = mPasswordEditText.getText().toString();

        if (TextUtils.isEmpty(prevPassword.trim())) {
        	String errorString = MaResourceUtil.getStringResource(mContext,R.string.setting_input_current_password);
        	MaToast.show(mContext, errorString);
            return;
        }
        
       
        // The current password's length counts untrimmed characters, so " abcde" (6 chars) passes.
        // The new-password checks below trim first.
        if (prevPassword.length() < 6) {
        	String errorString = MaResourceUtil.getStringResource(mContext,R.string.setting_check_password_length);
        	MaToast.show(mContext, errorString );
            return;
        }
        
        // The stored password is compared exactly, case and spaces included, with what was typed.
        final String prevPasswordPrf = MaPreference.getPreferences(OnceConstant.sContext, "account_password", "");
        MaLog.i(TAG, "checking current password");
        if(!prevPasswordPrf.equals(prevPassword)){
        	String errorString = MaResourceUtil.getStringResource(mContext,R.string.setting_check_current_password);
        	MaToast.show(mContext,errorString);
        	return;
        }
       
        final String newPassword = mNewPasswordEditText.getText().toString();
        final String newPasswordAgain = mNewPasswordAgainEditText.getText().toString();
        
        if (TextUtils.isEmpty(newPassword.trim())) {
        	String errorString = MaResourceUtil.getStringResource(mContext,R.string.setting_input_new_password);
        	MaToast.show(mContext,errorString);
            return;
        }
        
        // Trimmed length: "  abcde  " is 9 characters raw but 5 trimmed, so it fails here.
        if (newPassword.trim().length() < 6) {
        	String errorString = MaResourceUtil.getStringResource(mContext,R.string.setting_check_password_length);
        	MaToast.show(mContext,errorString);
            return;
        }
        
        if (TextUtils.isEmpty(newPasswordAgain.trim())) {
        	String errorString = MaResourceUtil.getStringResource(mContext,R.string.setting_input_new_password_again);
        	MaToast.show(mContext,errorString);
            return;
        }
        
        if (newPasswordAgain.trim().length() < 6) {
        	String errorString = MaResourceUtil.getStringResource(mContext,R.string.setting_check_password_length);
        	MaToast.show(mContext,errorString);
            return;
        }
        
        // Compared untrimmed, so "abcdef " and "abcdef" count as different and show the mismatch
        // message.
        if(!newPassword.equals(newPasswordAgain)){
        	
        	String errorString = MaResourceUtil.getStringResource(mContext,R.string.setting_incorrect_password);
        	MaToast.show(mContext,errorString);
        	return;
        }
        
        // Rejects reusing the current password, since both strings passed every check above.
        if(prevPassword.equals(newPassword)){
        	
        	String errorString = MaResourceUtil.getStringResource(mContext,R.string.setting_password_change_fail);
        	MaToast.show(mContext,errorString);
        	return;
        }
        
        // Asynchronous. The local preference is updated only in onSuccess, so a failed change
        // leaves the stored password and the screen untouched.
        AccountManager.changePassword(OnceConstant.sContext, prevPassword, newPassword, new AccountManager.OnAccountListener() {
			
			@Override
			public void onSuccess() {
				MaPreference.setPreferences(OnceConstant.sContext, "account_password", newPassword);
				
				MaToast.show(OnceConstant.sContext,R.string.setting_change_password_success);
				// finish then overridePendingTransition plays the slide-right exit; the same pair
				// is used for the back button and back press.
				ChangeAccountActivity.this.finish();
				overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
			}
			
			@Override
			public void onFailure(long errCode) {
				
				// The error code is not shown; every failure gives the same generic message and
				// the user stays on the screen.
				MaToast.show(mContext,MaResourceUtil.getStringResource(mContext,R.string.setting_change_password_fail));
				
			}
		});
    }
    
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the slide-right exit replaces the default transition
		// of the finishing activity.
		overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
	}
    
    
    /**
     * 현재 포커스 되어있는 에디트 텍스트의 키패드를 감춘다.
     */
    private void hideKeyboard(){
    	
    	// Acts only on the view that currently has focus; with nothing focused, the keyboard is
    	// left alone.
    	View view = this.getCurrentFocus();
    	
    	
    	if (view != null)    {
        	InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        	inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        	view.clearFocus();
        }
    	
    }

    /**
     * 클릭 리스너
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
        	case R.id.backButton://뒤로가기 버튼
        		hideKeyboard();
				ChangeAccountActivity.this.finish();
				overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
            	break;
            case R.id.rememberButton:{ //기억이 안나요
            	// The "forgot it" button opens PasswordFindActivity sliding in from the right,
            	// while this screen stays underneath.
            	Intent intent = new Intent(ChangeAccountActivity.this.mContext,  PasswordFindActivity.class);
            	startActivity(intent);
            	overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
            	break;
        	}
            case R.id.confirmButton:
            	// Confirm runs the full validation and, if every check passes, the server request.
            	setPassword();
            	break;
            case R.id.passwordLayout:
            	mPasswordEditText.requestFocus();
            	// toggleSoftInputFromWindow toggles rather than only showing, so tapping a layout
            	// while the keyboard is already up can hide it again.
            	imm.toggleSoftInputFromWindow(mPasswordEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            	break;
            case R.id.newPasswordLayout:
            	mNewPasswordEditText.requestFocus();
            	imm.toggleSoftInputFromWindow(mNewPasswordEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            	break;
            case R.id.newPasswordAgainLayout:
            	mNewPasswordAgainEditText.requestFocus();
            	imm.toggleSoftInputFromWindow(mNewPasswordAgainEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            	break;
            default:
                break;
            }
        }
    };
}
