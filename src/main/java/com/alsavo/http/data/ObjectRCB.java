/*
 * Turns the server's answer into one T. An unreadable answer goes to onError(DATA_ERROR), a
 * non-zero code goes to onFail with the server's code and message, and the parsed bean goes to
 * onSuccess.
 */
package com.alsavo.http.data;

import com.alsavo.http.NetCode;
import com.alsavo.utils.DDJsonUtils;
import com.android.volley.RequestCallBack;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A callback whose answer's data is one T, the type argument of the subclass.
 */
public abstract class ObjectRCB<T> extends RequestCallBack<T> {

	@Override
	public void onResponse(String data) {
		T bean;
		try {
			ResultBean result = new ResultBean(data);
			if (result.code != NetCode.RESULT_OK.code) {
				onFail(result.code, result.msg);
				return;
			}
			// The raw data text is kept for getResultData.
			resultData = result.data;
			bean = DDJsonUtils.getGson().fromJson(resultData, typeArgument(getClass()));
		} catch (Exception e) {
			onError(NetCode.DATA_ERROR);
			return;
		}
		// The bean is null when the answer has no data. This call is outside the try, so
		// onSuccess's own exceptions are not taken for a parsing error.
		onSuccess(bean);
	}

	protected abstract void onSuccess(T bean);

	public String getResultData() {
		return resultData;
	}

	static Type typeArgument(Class<?> clazz) {
		// Climbs to the first superclass declared with type arguments. If A extends B and B
		// extends ObjectRCB<NewsBean>, A gives NewsBean.
		while (!(clazz.getGenericSuperclass() instanceof ParameterizedType)) {
			clazz = clazz.getSuperclass();
		}
		return ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
	}
}
