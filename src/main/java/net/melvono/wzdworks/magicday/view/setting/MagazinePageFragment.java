/*
 * Shows one page of the magazine content held by the host MagazineActivity. A page with an image
 * link gets the image in a WebView above a short scrolling text; otherwise it gets a full-height
 * scrolling text. The page number arrives through the arguments built by create, and the content
 * object is taken from the activity in onAttach, which runs before onCreateView reads it.
 * onDestroy releases the WebView.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyrelix.android.widget.ScalableLayout;
import com.cyrelix.android.widget.ScalableLinearLayout;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.scheme.Content;

public class MagazinePageFragment extends Fragment {
	private final String TAG = "MagazineStartFragment";

	private Content mMagazineItem = null;

	private LinearLayout mLoadingLayout = null;

	private ScalableLinearLayout mLongMessageLayout = null;
	private ScalableLayout mShortMessageLayout = null;

	private TextView mLongMessageTextView = null;
	private TextView mShortMessageTextView = null;

	private WebView mContentsImageView = null;

	private int mPage = 0;
	private Content.Page mContentPage = null;

	public MagazinePageFragment() { }

	public static MagazinePageFragment newInstance(String param1, String param2) {
		MagazinePageFragment fragment = new MagazinePageFragment();

		return fragment;
	}

	/**
	 * Stores the page number in the arguments so it survives re-creation of the fragment. Numbers
	 * are 1-based: onCreateView reads index page - 1, so page 1 shows the first entry.
	 */
	public static MagazinePageFragment create(int page) {
		MagazinePageFragment fragment = new MagazinePageFragment();

		Bundle args = new Bundle();
		args.putInt("page", page);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get arguments
		if (getArguments() != null) {
			mPage = getArguments().getInt("page");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_magazine_page, container, false);

		mLongMessageTextView = (TextView) view.findViewById(R.id.longMessageTextView);
		mLongMessageTextView.setMovementMethod(new ScrollingMovementMethod());

		mShortMessageTextView = (TextView) view.findViewById(R.id.shortMessageTextView);
		mShortMessageTextView.setMovementMethod(new ScrollingMovementMethod());
		
		mLongMessageLayout = (ScalableLinearLayout) view.findViewById(R.id.layout1);
		mShortMessageLayout = (ScalableLayout) view.findViewById(R.id.layout2);

		mLoadingLayout =  (LinearLayout) view.findViewById(R.id.loadingLayout);

		mContentsImageView = (WebView) view.findViewById(R.id.contentsImageView);

		// Without content from the host activity, the layout is returned as inflated, with no page
		// data filled in.
		if( mMagazineItem != null ) {
			mContentPage = (Content.Page) mMagazineItem.getPages().get( mPage - 1 );

			String imageLink = mContentPage.getProperty( "image_link" );
			String text = mContentPage.getText();

			if( imageLink != null && imageLink.length() != 0 )	{
				mLoadingLayout.setVisibility( View.VISIBLE );

				// Wraps the image in a page that fixes the viewport scale and stretches the image
				// to full width. The link is HTML-escaped so that quotes in it cannot end the src
				// attribute.
				String imageData = "<html><head><meta name='viewport' content='user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, width=device-width' http-equiv='content-type' content='text/html; charset=utf-8'/></head>"
						+ "<body style='margin:0'><table width='100%' height='100%' border='0'><tr><td><center><img src='"
						+ TextUtils.htmlEncode(imageLink) + "' width='100%' height='auto'/></center></td></tr></table></body></html>" ;

				// The markup is passed base64-encoded with the "base64" encoding flag so that
				// loadData does not read characters in it as URL escapes.
				String encodeData = Base64.encodeToString(imageData.getBytes(), Base64.DEFAULT);
				mContentsImageView.loadData( encodeData, "text/html; charset=utf-8", "base64");
				// Hides the loading overlay, shown above, once the page has finished loading.
				mContentsImageView.setWebViewClient( new WebViewClient() {
					@Override
					public void onPageFinished(WebView webView, String s ) {
						super.onPageFinished(webView, s);
						mLoadingLayout.setVisibility( View.GONE );
					}
				});
				mContentsImageView.setBackgroundColor(0x00000000);
				mContentsImageView.setVisibility( View.VISIBLE );

				if( text != null ) {
					mShortMessageTextView.setText(text);
					// After 500 ms the short text is scrolled back to its first line, so every
					// page starts at the top of its text.
					Handler handler = new Handler();
					handler.postDelayed( new Runnable() {
						@Override
						public void run() {
							mShortMessageTextView.scrollTo( 0, 0 );
						}
					}, 500);
				}

				mLongMessageLayout.setVisibility( View.GONE );
				mShortMessageLayout.setVisibility( View.VISIBLE );
				mContentsImageView.setVisibility( View.VISIBLE );
			} else {
				// For a text-only page, the long message layout is shown and the image views are
				// hidden.
				if( text != null ) {
					mLongMessageTextView.setText(text);
				}

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mLongMessageTextView.scrollTo(0, 0);
					}
				}, 500);

				mLongMessageLayout.setVisibility( View.VISIBLE );
				mShortMessageLayout.setVisibility( View.GONE );
				mContentsImageView.setVisibility( View.GONE );
			}
		}

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The activity is matched by its toString text. Only when that text contains
		// "MagazineActivity" is the content copied; otherwise mMagazineItem stays null and
		// onCreateView fills in nothing.
		try {
			String compare = activity.toString();
			if (compare.contains("MagazineActivity")) {
				mMagazineItem = ((MagazineActivity) activity).mMagazineItem;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Destroys the WebView when the fragment goes away to release its resources.
		if (mContentsImageView != null) {
			mContentsImageView.destroy();
		}
	}
}
