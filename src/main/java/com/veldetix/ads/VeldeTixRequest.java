/*
 * Performs the ad server calls for one ad (session, impression request, display report, click
 * report and active check) plus the image download, and writes the parsed results into the shared
 * AdInfo. Each public method builds a query string, sends it through getData, parses the bytes
 * with Gson into a private response class and copies its fields into adInfo. Failures are never
 * thrown; they are passed to the AdExceptionListener, if one is set, and turned into a false
 * return. requestImpression has to run first, since the image, display, click and active calls use
 * the image path and impression id it stores. The display, click and active queries read this
 * object's own accessToken, reqTime, imageTime and slotType fields, which these methods never
 * assign, so callers set them beforehand.
 */
package com.veldetix.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Every public request blocks on network I/O until it completes or its timeouts expire.
 */
class VeldeTixRequest implements VeldeTixPrivate, Cloneable {
	// Timeout Interval
	int timeoutInterval;
	// Ad Holder
	AdInfo adInfo;
	// Pass the exception
	private AdExceptionListener exceptionListener;

    /**
     * Sent as paid_flag, printed as true or false, in the impression and session queries.
     */
    boolean isInAppPurchasedUser;
    /**
     * Sent as request_type in the impression and active queries.
     */
    int slotType;
    /**
     * Sent without URL encoding in the display, click and active queries; it is a separate value
     * from adInfo.accessToken, which the JSON calls update.
     */
    String accessToken;
    /**
     * reqTime and imageTime are sent only in the display query, as plain longs.
     */
    long reqTime;
    long imageTime;

	/**
	 * Starts every request with the 4-second kRequestTimeout; change timeoutInterval before a call
	 * to alter it.
	 */
	public VeldeTixRequest(AdInfo adInfo) {
		this.adInfo = adInfo;
		this.timeoutInterval = VeldeTixRequest.kRequestTimeout;
	}
	
	/**
	 * Object.clone gives a shallow copy: the clone shares adInfo and the listener but has its own
	 * field values, so changing its token or timeout leaves the original unchanged.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	public void setAdInfo(AdInfo adInfo) {
		this.adInfo = adInfo;
	}
	
	public void setAdExceptionListener(AdExceptionListener exceptionListener) {
		this.exceptionListener = exceptionListener;
	}
	
	/**
	 * Builds the form body for the impression POST from the DeviceInfo singleton plus this
	 * object's paid flag and slot type; text fields are URL-encoded and numeric fields are
	 * appended as they are. A null text field makes URLEncoder throw a NullPointerException, which
	 * requestImpression's generic catch reports.
	 */
	private String getImpressionQuery() {
		final DeviceInfo deviceInfo = DeviceInfo.sharedDevcie();
		StringBuilder query = new StringBuilder();
		query.append("api_key=").append(
				getEncodedStr(deviceInfo.apiKey)); 
		query.append("&locale=").append(
				getEncodedStr(deviceInfo.locale));
		query.append("&device_id=").append(
				getEncodedStr(deviceInfo.uniqueId));
		query.append("&network_status=").append(deviceInfo.networkStatus);
		query.append("&local_time=").append(
				getEncodedStr(deviceInfo.localTime));
		query.append("&sdk_version=").append(
				getEncodedStr(kSDKVersion));
		query.append("&resolution=").append(
				getEncodedStr(deviceInfo.screenSize));
		query.append("&orientation=").append(deviceInfo.orientation);
		query.append("&os_platform=").append(kOSTypeAndorid);
		query.append("&os_version=").append(
				getEncodedStr(deviceInfo.osVersion));
		query.append("&device_model=").append(
				getEncodedStr(deviceInfo.model));
		query.append("&app_version=").append(
				getEncodedStr(deviceInfo.appVersion));
		query.append("&paid_flag=").append(isInAppPurchasedUser);
		query.append("&request_type=").append(slotType);
		
		return query.toString();
	}
	
	/**
	 * Same fields as the impression query except request_type, which the session endpoint does not
	 * receive.
	 */
	private String getSessionQuery() {
		final DeviceInfo deviceInfo = DeviceInfo.sharedDevcie();
		StringBuilder query = new StringBuilder();
		query.append("api_key=").append(
				getEncodedStr(deviceInfo.apiKey)); 
		query.append("&locale=").append(
				getEncodedStr(deviceInfo.locale));
		query.append("&device_id=").append(
				getEncodedStr(deviceInfo.uniqueId));
		query.append("&network_status=").append(deviceInfo.networkStatus);
		query.append("&local_time=").append(
				getEncodedStr(deviceInfo.localTime));
		query.append("&sdk_version=").append(
				getEncodedStr(kSDKVersion));
		query.append("&resolution=").append(
				getEncodedStr(deviceInfo.screenSize));
		query.append("&orientation=").append(deviceInfo.orientation);
		query.append("&os_platform=").append(kOSTypeAndorid);
		query.append("&os_version=").append(
				getEncodedStr(deviceInfo.osVersion));
		query.append("&device_model=").append(
				getEncodedStr(deviceInfo.model));
		query.append("&app_version=").append(
				getEncodedStr(deviceInfo.appVersion));
		query.append("&paid_flag=").append(isInAppPurchasedUser);

		return query.toString();
	}
	
	/**
	 * Values are appended without URL encoding, so the token must contain only form-safe
	 * characters to arrive unchanged.
	 */
	private String getDisplayQuery() {
		StringBuilder query = new StringBuilder();
		query.append("access_token=").append(accessToken);
		query.append("&req_time=").append(reqTime);
		query.append("&image_time=").append(imageTime);


		return query.toString();
	}
	
	private String getClickQuery() {
		StringBuilder query = new StringBuilder();
		query.append("access_token=").append(accessToken);

		return query.toString();
	}
	
	private String getActiveQuery() {
		StringBuilder query = new StringBuilder();
		query.append("access_token=").append(accessToken);
		query.append("&request_type=").append(slotType);

		return query.toString();
	}
	
	/**
	 * Posts the impression query and, on a parsed reply without an error, fills adInfo's token,
	 * impression id, click and image URLs, bar height, frame color and expiry. Unlike the other
	 * methods, value starts true and only the catch blocks clear it.
	 */
	public boolean requestImpression() {
		boolean value = true;
		try {
			byte[] data = getData(kBaseURL + kRequestURL, getImpressionQuery(), kHttpMethodPOST);
			// getData returns null on any transport failure or HTTP error status, because
			// HttpURLConnection.getInputStream throws for error responses.
			if(data == null) {
				throw new AdException(INVALID_ADREQEST_IMPRESSION);
			}

            String response = new String(data, "UTF-8");
            Gson gson = new Gson();
            ImpressionJson impressionJson = gson.fromJson(response, ImpressionJson.class);

            // An empty reply gives an empty byte array, for which Gson returns null.
            if (impressionJson == null) {
                throw new AdException(INVALID_ADREQEST_IMPRESSION);
            }

            // A server-side error object is reported with the server's own type and message
            // instead of a local code.
            if (impressionJson.error != null) {
                throw new AdException(impressionJson.error.type, impressionJson.error.message);
            }

            // A reply missing auth, ad_impression or frame_data throws a NullPointerException
            // here, which the generic catch wraps into an AdException.
            adInfo.accessToken = impressionJson.auth.access_token;
            adInfo.adImpressionId = Integer.toString(impressionJson.ad_impression.id);
            adInfo.clickUrl  = impressionJson.ad_impression.click_url;
            adInfo.adImagePath = impressionJson.ad_impression.image_url;
            adInfo.barHeight = impressionJson.frame_data.bar_height;
            // Prefixes the hash, turning a reply of ff0000 into #ff0000.
            adInfo.frameColor = "#" + impressionJson.frame_data.frame_color;
            long expireSeconds  = impressionJson.ad_impression.expire_seconds;
            // Zero or negative seconds leave expireDate null; otherwise the expiry is now plus the
            // seconds in milliseconds, computed in long arithmetic, so 300 gives now + 300000 ms.
            if (expireSeconds <= 0) {
            	adInfo.expireDate = null;
            }
            else {
            	long expireTime = new Date().getTime() + (expireSeconds * 1000);
            	adInfo.expireDate = new Date(expireTime);
            }

			// Impression id 0 marks a test ad; any other id turns test mode off.
			adInfo.setTestModeEnabled(adInfo.adImpressionId != null && adInfo.adImpressionId.equals("0"));
		} catch (AdException e) {
			value = false;
			if(exceptionListener != null) {
				exceptionListener.onExceptionCaught(e);
			}
		} catch (Exception e) {
			value = false;
			if (exceptionListener != null) {
				exceptionListener.onExceptionCaught(new AdException(e));
			}
		}
		return value;
	}

    /**
     * Posts the session query and stores the returned token and session id; value turns true only
     * after both are copied, so any failure returns false.
     */
    public boolean requestSession() {
        boolean value = false;
        try {
            byte[] data = getData(kBaseURL + kSessionURL, getSessionQuery(), kHttpMethodPOST);
            if (data == null) {
                throw new AdException(INVALID_SESSION_REQUEST);
            }

            String response = new String(data, "UTF-8");
            Gson gson = new Gson();
            SessionJson sessionJson = gson.fromJson(response, SessionJson.class);
            if (sessionJson == null) {
                throw new AdException(INVALID_SESSION_REQUEST);
            }

            if (sessionJson.error != null) {
                throw new AdException(sessionJson.error.type, sessionJson.error.message);
            }

            adInfo.accessToken = sessionJson.auth.access_token;
            adInfo.sessionId = Integer.toString(sessionJson.session.id);
            value = true;
        } catch (AdException e) {
            if (exceptionListener != null) {
                exceptionListener.onExceptionCaught(e);
            }
        } catch (Exception e) {
            if (exceptionListener != null) {
                exceptionListener.onExceptionCaught(new AdException(e));
            }
        }
        return value;
    }
	
	/**
	 * Downloads adInfo.adImagePath and stores the decoded bitmap; the result is whether
	 * adInfo.adImage is non-null after the attempt, so a bitmap left by an earlier call also
	 * yields true.
	 */
	public boolean requstImage() {
		try {
			Bitmap bitmap = downloadImage(adInfo.adImagePath);
			if (bitmap == null) {
			    throw new AdException(INVALID_ADREQEST_IMAGE);
			}

			adInfo.adImage = bitmap;
		} catch (AdException e) {
			if(exceptionListener != null) {
				exceptionListener.onExceptionCaught(e);
			}
		} catch (Exception e) {
			if (exceptionListener != null) {
				exceptionListener.onExceptionCaught(new AdException(e));
			}
		}
		return adInfo.adImage != null;
	}
	
	public boolean requestDisplay() {
		boolean value = false;
		try {
			// PUTs the display query as a form body to the impression's own path; only a non-null
			// reply is required, and its content is not parsed.
			byte[] data = getData(kBaseURL + kImpressionURL + "/" + adInfo.adImpressionId, getDisplayQuery(), kHttpMethodPUT);
			if (data == null) {
			    throw new AdException(INVALID_ADREQEST_DISPLAYED);
			}

			value = true;
		} catch (AdException e) {
			if(exceptionListener != null) {
				exceptionListener.onExceptionCaught(e);
			}
		} catch (Exception e) {
			if (exceptionListener != null) {
				exceptionListener.onExceptionCaught(new AdException(e));
			}
		}
		return value;
	}
	
	public boolean requestClick() {
		boolean value = false;
		try {
			// This GET carries its parameters in the URL; the body is null, so getData writes
			// nothing.
			byte[] data = getData(kBaseURL + kImpressionURL + "/" + adInfo.adImpressionId + kClickedURL + "?" + getClickQuery(), null, kHttpMethodGET);
			if (data == null) {
			    throw new AdException(INVALID_ADREQEST_CLICKED);
			}

			value = true;
		} catch (AdException e) {
			if(exceptionListener != null) {
				exceptionListener.onExceptionCaught(e);
			}
		} catch (Exception e) {
			if (exceptionListener != null) {
				exceptionListener.onExceptionCaught(new AdException(e));
			}
		}
		return value;
	}

    public boolean requestActive() {
        boolean value = false;
        try {
            // Checks whether the impression is still active; a good reply updates
            // adInfo.accessToken and the active flag.
            byte[] data = getData(kBaseURL + kImpressionURL + "/" + adInfo.adImpressionId + "/active" + "?" + getActiveQuery(), null, kHttpMethodGET);
            if(data == null) {
                throw new AdException(INVALID_ADREQEST_ACTIVE);
            }

            String response = new String(data, "UTF-8");
            Gson gson = new Gson();
            ImpressionActiveJson impressionActiveJson = gson.fromJson(response, ImpressionActiveJson.class);

            if (impressionActiveJson == null) {
                throw new AdException(INVALID_ADREQEST_ACTIVE);
            }

            if (impressionActiveJson.error != null) {
                throw new AdException(impressionActiveJson.error.type, impressionActiveJson.error.message);
            }

            adInfo.accessToken = impressionActiveJson.auth.access_token;
            adInfo.setActive(impressionActiveJson.ad_impression.active);

            value = true;
        } catch (AdException e) {
            if(exceptionListener != null) {
                exceptionListener.onExceptionCaught(e);
            }
        } catch (Exception e) {
            if (exceptionListener != null) {
                exceptionListener.onExceptionCaught(new AdException(e));
            }
        }
        return value;
    }
	
	/**
	 * Returns the UTF-8 form encoding of str, so Asia/Tokyo becomes Asia%2FTokyo and spaces become
	 * plus signs; it returns null only if the charset name is rejected.
	 */
	private String getEncodedStr(String str) {
		String newStr = null;
		try {
			newStr = URLEncoder.encode(str, "UTF8");
		} catch (UnsupportedEncodingException e) {}
		return newStr;
	}

    /**
     * Sends one request to the full URL in domain and returns the whole response body,
     * decompressed if it is gzip, or null on any failure.
     */
    private byte[] getData(String domain, String body, String method) {
		byte[] data = null;
		try {
			URL url = new URL(domain);
            if (body == null) {
                body = "";
            }
            
			HttpURLConnection http;
			// Both branches yield an HttpURLConnection; the https branch only adds a cast.
			if(url.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
				http = https;
			} else {
				http = (HttpURLConnection)url.openConnection();
			}
			http.setDefaultUseCaches(true);
			http.setDoInput(true);

			// Output is enabled for POST and PUT so the form body can be written; GET leaves it
			// off.
			http.setDoOutput(method != null && !method.equals(kHttpMethodGET));
			http.setRequestMethod(method);
			// Connect and read timeouts are set, in milliseconds.
			http.setConnectTimeout(timeoutInterval * 1000);
			http.setReadTimeout(timeoutInterval * 1000);
			http.setRequestProperty("Accept-Encoding", "gzip");
			http.setRequestProperty("User-agent", kUserAgent);
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			InputStream instream = null;
			try {
				// The body must be written before getInputStream is called, since that call
				// completes the request and reads the status.
				if(body != null && body.length() > 0) {
					// write the form-encoded parameters
					DataOutputStream wr = new DataOutputStream(http.getOutputStream());
					try {
						wr.writeBytes(body);
						wr.flush();
					} finally {
						wr.close();
					}
				}
				instream = http.getInputStream();
				// Only the exact value gzip selects decompression; any other encoding is read as
				// it is through a buffer.
				if (http.getContentEncoding() != null && http.getContentEncoding().equals("gzip"))
				    instream = new GZIPInputStream(instream);
				else
				    instream = new BufferedInputStream(instream);
				data = readBytes(instream);
			} finally {
	            // Streams and the connection are released on every path.
	            if (instream != null) {
	                instream.close();
	            }

	            if (http != null) {
	                http.disconnect();
	            }
			}
		} catch (UnknownHostException e) {
			// Only an unknown host is reported from here; the calling method then also reports its
			// own code for the null result, so the listener hears of both.
			if (exceptionListener != null) {
				exceptionListener.onExceptionCaught(new AdException(NO_INTERNET_CONNECTION));
			}
			data = null;
		} catch (Exception e) {
			// Every other failure, including timeouts and error statuses, becomes a silent null.
			data = null;
		}
		return data;
	}

	/**
	 * Fetches path with the Apache client under the same timeouts and decodes it into a Bitmap;
	 * returns null on any exception or if the bytes are not a decodable image.
	 */
	private Bitmap downloadImage(String path) {
		Bitmap decodeBitmap = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutInterval * 1000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeoutInterval * 1000);
		try {
			HttpUriRequest request = new HttpGet(path);
			request.addHeader("Accept-Encoding", "gzip");
			HttpResponse response = httpClient.execute(request);
			
			InputStream instream = response.getEntity().getContent();
			try {
				InputStream newInStream;
				// Unlike getData, this header comparison ignores case.
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
					newInStream = new GZIPInputStream(instream);
				else
					newInStream = new BufferedInputStream(instream, 1024);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Purgeable decoding lets the system reclaim this bitmap's pixel memory when
				// memory runs low.
				options.inPurgeable = true;
				options.inDither = true;
				decodeBitmap = BitmapFactory.decodeStream(newInStream,null, options);
			} finally {
				instream.close();
			}
		} catch (Exception e) {
			decodeBitmap = null;
		} finally {
			// A new client is made for each call, and shutting down its manager here releases the
			// connection whether the download succeeded or not.
			httpClient.getConnectionManager().shutdown();
		}
		return decodeBitmap;
	}
	
	/**
	 * Copies the stream into a byte array in 1024-byte chunks until end of stream; an empty body
	 * gives an empty array, never null.
	 */
	private byte[] readBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}

    /**
     * Gson fills these by matching JSON keys to field names, so the snake_case names must stay as
     * the server sends them; an error object, when present, is checked before the other fields are
     * read.
     */
    private class ImpressionJson {
        private Auth auth;
        private FrameData frame_data;
        private AdImpression ad_impression;
        private Error error;

        private class Auth {
            private String access_token;
        }

        private class FrameData {
            private int bar_height;
            private String frame_color;
        }

        private class AdImpression {
            private int id;
            private String click_url;
            private String image_url;
            private int expire_seconds;
        }

        private class Error {
            private int type;
            private String message;
        }
    }

    /**
     * Reply of the active check: a fresh token and the impression's active flag, or an error.
     */
    private class ImpressionActiveJson {
        private Auth auth;
        private AdImpression ad_impression;
        private Error error;

        private class Auth {
            private String access_token;
        }

        private class AdImpression {
            private boolean active;
        }

        private class Error {
            private int type;
            private String message;
        }
    }

    /**
     * Reply of the session call: a token and a numeric session id, or an error.
     */
    private class SessionJson {
        private Auth auth;
        private Session session;
        private Error error;

        private class Auth {
            private String access_token;
        }

        private class Session {
            private int id;
        }

        private class Error {
            private int type;
            private String message;
        }
    }
}
