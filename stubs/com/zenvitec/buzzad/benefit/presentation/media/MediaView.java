// Stand-in for the BuzzAdBenefit SDK (not served by any registry): no ads ever fill; only the members the cash button SDK calls.
package com.zenvitec.buzzad.benefit.presentation.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.zenvitec.buzzad.benefit.core.models.Creative;
import com.zenvitec.buzzad.benefit.presentation.video.VideoEventListener;

public class MediaView extends FrameLayout {
    private Creative creative;
    private VideoEventListener videoEventListener;

    public MediaView(Context context) { super(context); }
    public MediaView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setCreative(Creative value) { creative = value; }
    public void setVideoEventListener(VideoEventListener listener) { videoEventListener = listener; }
}
