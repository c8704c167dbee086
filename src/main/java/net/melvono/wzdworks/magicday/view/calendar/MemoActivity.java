/*
 * Edits a memo received in the "memo" extra and hands the text back as the "memo" result extra.
 * Both exits, the back key and clickMemoBack, set the result before finishing and play the same
 * slide-out animation.
 */
package net.melvono.wzdworks.magicday.view.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;

public class MemoActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private final String TAG = "MemoActivity";

	private EditText mMemoEditText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_memo);

		mMemoEditText = (EditText)findViewById(R.id.questionEditText);

		// 이쪽으로 받은 Memo string 을 setText 한다.
		Intent intent = getIntent();
		if (intent != null) {
			String memo = intent.getStringExtra("memo");
			if (memo != null && memo.length() > 0) {
				mMemoEditText.setText(memo);
			}
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// text cursor 는 마지막 글자 다음으로 위치 시킨다.
				mMemoEditText.setSelection(mMemoEditText.length());
			}
		}, 100);
	}

	/**
	 * Takes a View so it fits the android:onClick handler signature.
	 */
	public void clickMemoBack(View view) {
		saveMemo();

		finish();
		overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
	}

	@Override
	public void onBackPressed() {
		saveMemo();

		super.onBackPressed();
		overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
	}

	/**
	 * Always reports RESULT_OK, even for unchanged or empty text; the caller sees it only if it
	 * started this screen for a result.
	 */
	private void saveMemo() {
		String memo = mMemoEditText.getText().toString();

		Intent data = new Intent();
		data.putExtra("memo", memo);
		setResult(RESULT_OK, data);
	}
}
