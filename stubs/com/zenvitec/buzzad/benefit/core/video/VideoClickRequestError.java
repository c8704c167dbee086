// Stand-in for the BuzzAdBenefit SDK (not served by any registry): the server's refusal of a video click, with its code.
package com.zenvitec.buzzad.benefit.core.video;

import com.android.volley.VolleyError;

public class VideoClickRequestError extends VolleyError {
    private final int code;

    public VideoClickRequestError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
