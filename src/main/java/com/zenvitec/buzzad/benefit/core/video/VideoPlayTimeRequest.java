/*
 * Posts the params map as a JSON object body to report video play time and returns the parsed JSON
 * reply. Success goes through deliverResponse to listener.onSuccess. Any Volley error, including a
 * reply that is not valid JSON, reaches the error listener built in the constructor, which calls
 * onFailure without details.
 */
package com.zenvitec.buzzad.benefit.core.video;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.zenvitec.buzzad.benefit.BuzzAdBenefit;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayTimeRequest extends JsonRequest<JSONObject> {

    public interface VideoPlayTimeRequestListener {
        void onSuccess(JSONObject response);
        void onFailure();
    }

    private final VideoPlayTimeRequestListener listener;

    public VideoPlayTimeRequest(String url, Map<String, String> params, VideoPlayTimeRequestListener listener) {
        // The success listener passed up is null because deliverResponse is overridden. The error
        // listener captures the constructor argument, so it works even before the field is
        // assigned.
        super(Method.POST, url, new JSONObject(params).toString(), null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });

        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        return BuzzAdBenefit.getInstance().getCore().getRequestHeader();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String responseData = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The HTTP status is not checked here, so any body that parses as a JSON object counts
            // as success. An empty body throws JSONException and becomes a ParseError.
            return Response.success(new JSONObject(responseData),
                    HttpHeaderParser.parseCacheHeaders(response));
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
