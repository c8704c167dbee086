/*
 * Sends a GET click request for a video creative and turns the JSON reply into a video ad model or
 * a failure with a code. parseNetworkResponse runs off the main thread and reads the "code" field
 * in the body. When that code is 200, Gson maps the whole body into a VAST or a direct ad, chosen
 * by the creative's type. Any other code becomes a VideoClickRequestError. Volley then passes the
 * result to deliverResponse or deliverError, and both forward it to the optional listener. Headers
 * come from the shared BuzzAdBenefit core.
 */
package com.zenvitec.buzzad.benefit.core.video;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zenvitec.buzzad.benefit.BuzzAdBenefit;
import com.zenvitec.buzzad.benefit.core.models.Creative;
import com.zenvitec.buzzad.benefit.core.models.DirectVideoAd;
import com.zenvitec.buzzad.benefit.core.models.VastVideoAd;
import com.zenvitec.buzzad.benefit.core.models.VideoAd;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoClickRequest extends Request<VideoAd> {

    public interface VideoClickRequestListener {
        void onSuccess(VideoAd videoAd);
        void onFailure(int errorCode, String msg);
    }

    /**
     * Codes passed to onFailure. Server codes such as ALREADY_PARTICIPATED arrive unchanged from
     * the body, and DEFAULT matches the -1 used for transport and parse errors.
     */
    public interface ErrorCode {
        int ALREADY_PARTICIPATED = 9020;
        int DEFAULT = -1;
    }

    private final Creative creative;
    private final VideoClickRequestListener listener;

    public VideoClickRequest(String url, Creative creative, VideoClickRequestListener listener) {
        // No error listener is handed to Volley because deliverError is overridden to give the
        // listener a code along with the message.
        super(Method.GET, url, null);

        this.creative = creative;
        this.listener = listener;
    }

    @Override
    public void deliverError(VolleyError error) {
        if (listener != null) {
            if (error instanceof VideoClickRequestError) {
                listener.onFailure(((VideoClickRequestError) error).getCode(), ((VideoClickRequestError) error).getMessage());
            } else {
                // Network errors and ParseError carry no server code, so -1 is reported.
                listener.onFailure(-1, error.getMessage());
            }
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        return BuzzAdBenefit.getInstance().getCore().getRequestHeader();
    }

    @Override
    protected Response<VideoAd> parseNetworkResponse(NetworkResponse response) {
        try {
            String responseData = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            Gson gson = new Gson();
            JSONObject responseJson = new JSONObject(responseData);

            // Success is decided by the "code" field of the JSON body, not by the HTTP status. A
            // body without that field reads as 0 and takes the error branch.
            int code = responseJson.optInt("code");

            if (code == 200) {
                VideoAd videoAd;
                // Any type other than VAST is parsed as DirectVideoAd from the whole body.
                switch (creative.getType()) {
                    case VAST:
                        videoAd = gson.fromJson(responseData, VastVideoAd.class);
                        break;
                    default:
                        videoAd = gson.fromJson(responseData, DirectVideoAd.class);
                        break;
                }
                return Response.success(videoAd,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // For a body such as {"code":9020,"msg":"m"}, the listener later gets
                // onFailure(9020, "m"). A missing msg becomes an empty string.
                String msg = responseJson.optString("msg");
                return Response.error(new VideoClickRequestError(code, msg));
            }

        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(VideoAd response) {
        if (listener != null) {
            listener.onSuccess(response);
        }
    }
}
