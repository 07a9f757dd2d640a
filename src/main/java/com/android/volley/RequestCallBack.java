package com.android.volley;

import com.alsavo.http.NetCode;

/**
 * The app's callback for a request DDHttp sends: onResponse gets the raw response, whose text
 * getData() keeps; subclasses put its data part in resultData.
 */
public abstract class RequestCallBack<T> {
	public String resultData;
	private String mRawData;

	public abstract void onResponse(String data);

	/**
	 * The request got no usable answer; by default a failure with the code's text.
	 */
	public void onError(NetCode netCode) {
		// This lets subclasses that only override onFail still hear of errors.
		onFail(netCode.code, netCode.codeStr);
	}

	protected void onSuccess(int code, String msg, String data) {
	}

	protected void onFail(int code, String msg) {
	}

	public String getData() {
		return mRawData;
	}

	/**
	 * Called by DDHttp on the main thread with the response's text.
	 */
	public void handleResponse(String raw) {
		// The raw text is stored before onResponse, so getData works inside it.
		mRawData = raw;
		onResponse(raw);
	}
}
