/*
 * Checks how ObjectRCB routes a raw response string. Code 0 parses data into the bean and calls
 * onSuccess, a non-zero code calls onFail with the code and msg, and a body that is not JSON maps
 * to NetCode.DATA_ERROR. handle() records each callback as a string, so each assertion checks both
 * which callback fired and that only one did. It also checks that getData keeps the raw text
 * unchanged.
 */
package com.alsavo.http;

import static org.junit.Assert.assertEquals;

import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.http.data.ObjectRCB;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ObjectRCBTest {

	private static List<String> handle(String raw) {
		final List<String> calls = new ArrayList<>();
		ObjectRCB<DDUserBean> callBack = new ObjectRCB<DDUserBean>() {

			@Override
			protected void onSuccess(DDUserBean bean) {
				// getResultData gives the data object's JSON text, as the first assertion shows.
				calls.add("success " + bean.nickName + " " + getResultData());
			}

			@Override
			protected void onFail(int code, String msg) {
				calls.add("fail " + code + " " + msg);
			}
		};
		callBack.handleResponse(raw);
		assertEquals(raw, callBack.getData());
		return calls;
	}

	@Test
	public void answersGoToSuccessFailOrDataError() {
		assertEquals(List.of("success 小明 {\"nickName\":\"小明\"}"), handle("{\"code\":0,\"msg\":\"\",\"data\":{\"nickName\":\"小明\"}}"));
		assertEquals(List.of("fail 1 密码错误"), handle("{\"code\":1,\"msg\":\"密码错误\"}"));
		// A non-JSON body such as an HTML error page is not a server failure code, so it is
		// reported as DATA_ERROR with that code's own text.
		assertEquals(List.of("fail " + NetCode.DATA_ERROR.code + " " + NetCode.DATA_ERROR.codeStr), handle("<html>502</html>"));
	}
}
