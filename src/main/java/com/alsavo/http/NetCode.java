package com.alsavo.http;

/**
 * Result codes of a request: the server's success code, and what the app reports when a response
 * can't be read or the network fails.
 */
public class NetCode {
	/**
	 * Server codes are compared with this one's code. The app's own codes are negative, so they
	 * stay apart from 0.
	 */
	public static final NetCode RESULT_OK = new NetCode(0, "成功");
	public static final NetCode DATA_ERROR = new NetCode(-1, "数据解析错误");
	public static final NetCode NET_ERROR = new NetCode(-2, "网络连接失败");

	public final int code;
	public final String codeStr;

	/**
	 * Private, so these three are the only instances.
	 */
	private NetCode(int code, String codeStr) {
		this.code = code;
		this.codeStr = codeStr;
	}
}
