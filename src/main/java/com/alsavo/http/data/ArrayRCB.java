/*
 * Turns the server's answer into a list of T and reports it through exactly one of onFail, onError
 * or onSuccess.
 */
package com.alsavo.http.data;

import com.alsavo.http.NetCode;
import com.alsavo.utils.DDJsonUtils;
import com.android.volley.RequestCallBack;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A callback whose answer's data is an array of T, the type argument of the subclass.
 */
public abstract class ArrayRCB<T> extends RequestCallBack<T> {

	@Override
	public void onResponse(String data) {
		ArrayList<T> list;
		try {
			ResultBean result = new ResultBean(data);
			if (result.code != NetCode.RESULT_OK.code) {
				onFail(result.code, result.msg);
				return;
			}
			resultData = result.data;
			// T is read from the subclass's declaration by ObjectRCB.typeArgument and wrapped as
			// ArrayList<T> for Gson.
			list = DDJsonUtils.getGson().fromJson(resultData, TypeToken.getParameterized(ArrayList.class, ObjectRCB.typeArgument(getClass())).getType());
		} catch (Exception e) {
			onError(NetCode.DATA_ERROR);
			return;
		}
		// This call sits outside the try, so an exception thrown in onSuccess is not reported as
		// DATA_ERROR. A null data field gives an empty list.
		onSuccess(list == null ? new ArrayList<T>() : list);
	}

	public abstract void onSuccess(ArrayList<T> list);
}
