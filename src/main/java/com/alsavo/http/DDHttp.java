/*
 * Wraps Volley for the app's text requests. GET and POST each build a TextRequest, and send sets
 * caching and timeout before adding it to the one shared queue, which getQueue also lends to the
 * image loader. A POST carrying files gets a multipart body; otherwise its texts go form-encoded.
 * The answer is read as UTF-8 text and passed to the callback's handleResponse.
 */
package com.alsavo.http;

import android.content.Context;

import com.alsavo.ui.context.DDUIApplication;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestCallBack;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends requests on Volley and hands the answer's text to the callback on the main thread; a
 * failure of the network comes as onError(NetCode.NET_ERROR).
 */
public class DDHttp {
	private static RequestQueue mQueue;
	private static Context mQueueContext;

	public static void GET(String url, RequestCallBack<?> callBack) {
		send(new TextRequest(Request.Method.GET, url, null, callBack));
	}

	public static void POST(String url, RequestParams params, RequestCallBack<?> callBack) {
		send(new TextRequest(Request.Method.POST, url, params, callBack));
	}

	/**
	 * One queue per application.
	 */
	public static synchronized RequestQueue getQueue() {
		Context app = DDUIApplication.getApp();
		// The queue is rebuilt, and the old one stopped, when the application object differs from
		// the one it was made for; otherwise every caller gets the same queue.
		if (mQueue == null || mQueueContext != app) {
			if (mQueue != null) {
				mQueue.stop();
			}
			mQueue = Volley.newRequestQueue(app);
			mQueueContext = app;
		}
		return mQueue;
	}

	private static void send(Request<String> request) {
		// Volley keeps no copy of the answer in its cache, and the policy below (15000 ms timeout,
		// zero retries) means each request, GET included, goes out once.
		request.setShouldCache(false);
		// A POST is sent once: a retry could repeat what it changes.
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
		getQueue().add(request);
	}

	private static class TextRequest extends Request<String> {
		private final RequestParams mParams;
		private final RequestCallBack<?> mCallBack;
		private HttpEntity mMultipart;

		TextRequest(int method, String url, RequestParams params, final RequestCallBack<?> callBack) {
			// Every Volley failure, whether a timeout, no connection or an HTTP error status,
			// reaches the callback as the same NET_ERROR.
			super(method, url, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					callBack.onError(NetCode.NET_ERROR);
				}
			});
			// A null params becomes an empty set, so getParams and the file check below never meet
			// null.
			mParams = params == null ? new RequestParams() : params;
			mCallBack = callBack;
			// The multipart body is built once, here, and only when a file was put: each text
			// becomes a UTF-8 text/plain part and each file a binary part, in insertion order.
			if (!mParams.mFiles.isEmpty()) {
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				for (Map.Entry<String, String> entry : mParams.mTexts.entrySet()) {
					builder.addTextBody(entry.getKey(), entry.getValue(), ContentType.create("text/plain", StandardCharsets.UTF_8));
				}
				for (Map.Entry<String, java.io.File> entry : mParams.mFiles.entrySet()) {
					builder.addBinaryBody(entry.getKey(), entry.getValue());
				}
				mMultipart = builder.build();
			}
		}

		@Override
		protected Map<String, String> getParams() {
			// Volley's default getBody form-encodes these texts when there is no multipart body.
			return mParams.mTexts;
		}

		@Override
		public String getBodyContentType() {
			return mMultipart == null ? super.getBodyContentType() : mMultipart.getContentType().getValue();
		}

		@Override
		public byte[] getBody() throws AuthFailureError {
			if (mMultipart == null) {
				return super.getBody();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				mMultipart.writeTo(out);
			} catch (IOException e) {
				// getBody may only throw AuthFailureError, so a failed write of the parts is
				// wrapped in one and the request fails.
				throw new AuthFailureError(e.getMessage());
			}
			return out.toByteArray();
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			// The bytes are decoded as UTF-8 whatever charset the response headers name.
			return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
		}

		@Override
		protected void deliverResponse(String response) {
			mCallBack.handleResponse(response);
		}
	}
}
