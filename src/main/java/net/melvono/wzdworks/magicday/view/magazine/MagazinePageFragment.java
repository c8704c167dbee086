/*
 * Shows one page of a magazine whose content object is copied from the hosting activity when the
 * fragment is attached. The one-based page number is written to the argument bundle by create and
 * read back in onCreate. onCreateView then picks that page and chooses between two layouts. A page
 * with a non-empty image link gets a web view that renders the image above a short text box, while
 * a page without one shows only a long scrolling text box. The web view is destroyed in onDestroy.
 */
package net.melvono.wzdworks.magicday.view.magazine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelix.android.widget.ScalableLayout;
import com.cyrelix.android.widget.ScalableLinearLayout;

import java.util.List;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.scheme.Content;

/**
 * A simple {@link Fragment} subclass showing one page of a magazine.
 * Use the {@link MagazinePageFragment#create} factory method to
 * create an instance of this fragment for a page.
 *
 */
public class MagazinePageFragment extends Fragment {

    private final String TAG = "MagazineStartFragment";

    /**
     * Set in onAttach only when the host is the magazine activity; while it stays null,
     * onCreateView leaves every view in its inflated default state.
     */
    private Content mMagazineItem = null;

    /**
     * Shown while an image page loads, and hidden again from the WebViewClient callback once the
     * page finishes.
     */
    private LinearLayout    mLoadingLayout      = null;
    private ScalableLinearLayout mLongMessageLayout     = null;
    private ScalableLayout      mShortMessageLayout    = null;
    private TextView        mLongMessageTextView   = null;
    private TextView        mShortMessageTextView  = null;
    /**
     * A WebView that shows the page image by loading a generated HTML document.
     */
    private WebView         mContentsImageView  = null;

    /**
     * One-based page number taken from the arguments; it stays 0 when no arguments were set.
     */
    private int             mPage = 0;

    private Content.Page    mContentPage = null;

    /**
     * Stores the page number under the "page" key of the argument bundle, which onCreate reads
     * back.
     */
    public static MagazinePageFragment create(int pageNumber) {
        MagazinePageFragment fragment = new MagazinePageFragment();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public MagazinePageFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment; the parameters are not used.
     *
     * @return A new instance of fragment MagazinePageFragment.
     */
    public static MagazinePageFragment newInstance(String param1, String param2) {
        // Unlike create, this sets no arguments, so mPage keeps its initial value of 0.
        MagazinePageFragment fragment = new MagazinePageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        mLongMessageTextView     = (TextView) view.findViewById(R.id.longMessageTextView);
        mLongMessageTextView.setMovementMethod(new ScrollingMovementMethod());

        mShortMessageTextView    = (TextView) view.findViewById(R.id.shortMessageTextView);
        mShortMessageTextView.setMovementMethod(new ScrollingMovementMethod());

        mLongMessageLayout = (ScalableLinearLayout) view.findViewById(R.id.layout1);
        mShortMessageLayout = (ScalableLayout) view.findViewById(R.id.layout2);
        mLoadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);

        mContentsImageView = (WebView) view.findViewById(R.id.contentsImageView);

        // onAttach runs before onCreateView in the fragment lifecycle, so the content has already
        // been copied from the activity by this point. The page number must lie between 1 and the
        // page count: page 1 selects index 0, and page 3 selects index 2.
        if (mMagazineItem != null) {
            List<Content.Page> pages = mMagazineItem.getPages();

            // page 는 1부터 시작하므로, -1을 추가한다
            mContentPage = pages.get(mPage - 1);

            // Both null and an empty string mean a text-only page; any other value selects the
            // image layout.
            final String image_link = mContentPage.getProperty("image_link");
            String messageText = mContentPage.getText();

            if (image_link != null && image_link.length() != 0) {
                mLoadingLayout.setVisibility(View.VISIBLE);

                // The viewport tag fixes the scale at 1 and disables zoom. The img is set to 100%
                // width with auto height, so the image fills the screen width and keeps its aspect
                // ratio.
                String html = "<html><head><meta name='viewport' content='user-scalable=no, initial-scale=1.0, " +
                        "maximum-scale=1.0, minimum-scale=1.0, width=device-width' " +
                        "http-equiv='content-type' content='text/html; charset=utf-8'/></head>" +
                        "<body style='margin:0'><table width='100%' height='100%' border='0'>" +
                        "<tr><td><center><img src='" + image_link + "' width='100%' height='auto'/></center>" +
                        "</td></tr></table></body></html>";
                // loadData is called with the "base64" encoding, so the markup is passed
                // Base64-encoded rather than percent-escaped.
                String base64 = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
                mContentsImageView.loadData(base64, "text/html; charset=utf-8", "base64");
                // onPageFinished hides the loading layout once the WebView reports that the
                // generated page has finished.
                mContentsImageView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        mLoadingLayout.setVisibility(View.GONE);
                    }
                });

                // A transparent background lets the fragment's own layout show around the image.
                mContentsImageView.setBackgroundColor(0x00000000);
                mContentsImageView.setVisibility(View.VISIBLE);

                if (messageText != null) {
                    mShortMessageTextView.setText(messageText);
                    // The scroll back to the top is posted to the main thread with a 500 ms delay,
                    // so it runs after the new text has been set and laid out.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mShortMessageTextView.scrollTo(0, 0);
                        }
                    }, 500);
                }

                // Image pages use the short text box and hide the long one, so only one of the two
                // text layouts is visible.
                mLongMessageLayout.setVisibility(View.GONE);
                mShortMessageLayout.setVisibility(View.VISIBLE);
                mContentsImageView.setVisibility(View.VISIBLE);
            }
            else {
                // If the text is null, the long text view keeps its inflated contents, but the
                // scroll reset and the visibility switch still run.
                if (messageText != null) {
                    mLongMessageTextView.setText(messageText);
                }

                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLongMessageTextView.scrollTo(0, 0);
                    }
                }, 500);

                mLongMessageLayout.setVisibility(View.VISIBLE);
                mShortMessageLayout.setVisibility(View.GONE);
                mContentsImageView.setVisibility(View.GONE);
            }
        }

        return view;
    }


    /**
     * Checks the activity's string form for the class name before casting. Any other host leaves
     * mMagazineItem null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            if (activity.toString().contains("MagazineActivity")) {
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

    /**
     * The null check covers a fragment whose view was never created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mContentsImageView != null) {
            mContentsImageView.destroy();
        }
    }
}
