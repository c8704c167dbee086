/*
 * Shows a campaign image in a title-less screen. It reports a view to MalangAPI when created and a
 * click when the image is tapped. onCreate reads the image link, external link and ID from the
 * intent extras, loads the image with Glide and attaches one listener to both the close button and
 * the image. Tapping the image opens the external link in whatever app handles it, closes the
 * screen and reports the click; the close button only closes.
 */
package net.melvono.wzdworks.magicday.api.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.MalangAPI;
import net.melvono.wzdworks.magicday.api.callback.MalangCallback;
import net.melvono.wzdworks.magicday.utility.MaLog;

public class CampaignActivity extends Activity {
    private ImageView mImgContent;
    private Button mBtnClose;
    private String mImageLink;
    private String mExternalLink;
    private String mId;

    /**
     * One listener serves both views and tells them apart by reference.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnClose) {
                finish();
            } else if (v == mImgContent) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mExternalLink));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // With no app to handle the link, only a log line is written; the screen still
                    // closes and the click is still reported.
                    MaLog.e("CampaignActivity", "no activity for campaign link");
                }
                // finish() only schedules the end of the activity, so the report below still runs.
                finish();
                // Both callbacks are empty, so the outcome of the report is ignored.
                MalangAPI.clickCampaign(CampaignActivity.this, mId, new MalangCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean bool) {

                    }

                    @Override
                    public void onException(int code, Exception e) {

                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_campaign);

        mBtnClose = (Button) findViewById(R.id.btnClose);
        mImgContent = (ImageView) findViewById(R.id.imgContent);

        // The starter supplies imageLink, externalLink and id as extras; a missing one reads as
        // null.
        mImageLink = getIntent().getStringExtra("imageLink");
        mExternalLink = getIntent().getStringExtra("externalLink");
        mId = getIntent().getStringExtra("id");
        Glide.with(this)
                .load(mImageLink)
                .transition(DrawableTransitionOptions.withCrossFade())
                .fitCenter()
                .into(mImgContent);

        mBtnClose.setOnClickListener(mClickListener);
        mImgContent.setOnClickListener(mClickListener);

        // Reports a view each time onCreate runs, including when the activity is recreated, for
        // example on rotation.
        MalangAPI.showCampaign(CampaignActivity.this, mId, new MalangCallback<Boolean>() {
            @Override
            public void onResponse(Boolean bool) {

            }

            @Override
            public void onException(int code, Exception e) {

            }
        });
    }
}
