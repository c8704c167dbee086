/*
 * Builds GET or JSON POST requests, runs them on OkHttp's threads and reports each outcome once on
 * the main thread. A network failure reports code 0. A response reports its status, with the body
 * only for a 2xx status whose body could be read.
 */
package net.melvono.wzdworks.magicday.api.util;

import android.os.Handler;
import android.os.Looper;

import net.melvono.wzdworks.magicday.api.callback.MalangCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous HTTP calls for MalangAPI. The callback runs on the main thread: onResponse(body) on a
 * 2xx answer, otherwise onException(HTTP status, or 0 when no answer came, cause).
 */
public class OkHttpRequest {
	/**
	 * Media type of every postJson body.
	 */
	private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
	/**
	 * One shared client, so all calls share its connection pool and threads.
	 */
	private static final OkHttpClient sClient = new OkHttpClient();
	/**
	 * OkHttp calls back on worker threads, and this handler moves each result to the main thread.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public static void get(String url, MalangCallback<String> callback) {
		send(new Request.Builder().url(url).get().build(), callback);
	}

	public static void postJson(String url, String json, MalangCallback<String> callback) {
		send(new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build(), callback);
	}

	private static void send(Request request, final MalangCallback<String> callback) {
		sClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A code of 0 means no HTTP answer, for example a network error or a
						// cancelled call.
						callback.onException(0, e);
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) {
				final int code = response.code();
				String text = null;
				IOException error = null;
				try {
					// The whole body is read here on the worker thread; reading can throw.
					text = response.body().string();
				} catch (IOException e) {
					error = e;
				} finally {
					// Closing in finally releases the connection even when reading fails.
					response.close();
				}
				final String body = text;
				// A 404 gives onException(404, IOException("HTTP 404")). A 200 whose read failed
				// reports code 200 with the read error.
				final Exception cause = error != null ? error : new IOException("HTTP " + code);
				// isSuccessful covers status codes 200 through 299.
				final boolean ok = response.isSuccessful() && error == null;
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) callback.onResponse(body);
						else callback.onException(code, cause);
					}
				});
			}
		});
	}
}
