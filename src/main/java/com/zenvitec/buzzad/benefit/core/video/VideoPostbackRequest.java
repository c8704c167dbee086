/*
 * Sends a form-encoded POST postback for a video and parses the JSON reply. Volley builds the body
 * from getParams, adds the shared core headers and calls parseNetworkResponse off the main thread.
 * A result goes to deliverResponse. Errors go to the error listener set in the constructor, which
 * forwards the VolleyError to onFailure.
 */
package com.zenvitec.buzzad.benefit.core.video;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zenvitec.buzzad.benefit.BuzzAdBenefit;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPostbackRequest extends Request<JSONObject> {

    public interface VideoPostbackRequestListener {
        void onSuccess(JSONObject response);
        void onFailure(Exception e);
    }

    /**
     * Returned unchanged by getParams, so Volley encodes these pairs as the form body.
     */
    private final Map<String, String> params;
    private final VideoPostbackRequestListener listener;

    public VideoPostbackRequest(String url, Map<String, String> params, VideoPostbackRequestListener listener) {
        super(Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (listener != null) {
                    listener.onFailure(volleyError);
                }
            }
        });

        this.params = params;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        return BuzzAdBenefit.getInstance().getCore().getRequestHeader();
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Only status 200 counts as success. Another 2xx status such as 204 is turned into a
            // VolleyError that holds the response.
            if (response.statusCode == HttpURLConnection.HTTP_OK) {
                String responseData = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                // With status 200, an empty or non-JSON body throws JSONException and ends as a
                // ParseError passed to onFailure.
                return Response.success(new JSONObject(responseData),
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                return Response.error(new VolleyError(response));
            }
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (listener != null) {
            listener.onSuccess(response);
        }
    }
}
