package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's API server, which can't be had here: the endpoints the app calls, over
 * data kept in memory and seeded from seed.json beside this file. Every answer is
 * {"code":0,"msg":"","data":...}, or a non-zero code with a Chinese msg.
 */
public class ApiServer {
	public static final int FAIL = 1;
	private static final String SEED = "stubs/apiserver/seed.json";
	private static final String PICS = "stubs/apiserver/pics";
	private static final Gson GSON = new Gson();

	private final HttpServer mServer;
	private final String mHost;
	private final List<User> mUsers = new ArrayList<>();
	private final List<byte[]> mPictures = new ArrayList<>();
	private final Map<String, Map<String, Object>> mSeedPictures = new HashMap<>();
	private JsonObject mColumns;
	private final List<Group> mGroups = new ArrayList<>();
	private final Community mCommunity;

	static class User {
		String memberId;
		String memberName;
		String nickName;
		String password;
		String accessToken;
		Map<String, Object> avatar;
		boolean members_post_del;
	}

	static class Group {
		String id;
		String groupName;
		String avatar;
		List<String> members;
	}

	/**
	 * A request's parameters: the query's and the form's or multipart body's texts, and its files.
	 */
	static class Params {
		final Map<String, String> texts = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();

		String get(String key) {
			String value = texts.get(key);
			return value == null ? "" : value;
		}
	}

	static class Fail extends Exception {
		Fail(String msg) {
			super(msg);
		}
	}

	/**
	 * Starts on the port, or on a free one for 0.
	 */
	public static ApiServer start(int port) throws IOException {
		return new ApiServer(port);
	}

	public static void main(String[] args) throws IOException {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
		System.out.println("API server on " + server.getHost());
	}

	private ApiServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mHost = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
		try (Reader reader = Files.newBufferedReader(Paths.get(SEED), StandardCharsets.UTF_8)) {
			JsonObject seed = GSON.fromJson(reader, JsonObject.class);
			for (User user : GSON.fromJson(seed.get("users"), User[].class)) {
				addUser(user);
			}
			mColumns = seed.getAsJsonObject("columns");
			for (Group group : GSON.fromJson(seed.get("groups"), Group[].class)) {
				mGroups.add(group);
			}
			mCommunity = new Community(this, GSON.fromJson(seed.get("sections"), Community.Section[].class),
					GSON.fromJson(seed.get("posts"), Community.Post[].class));
		}
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/**
	 * The API host, ending with a slash.
	 */
	public String getHost() {
		return mHost;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] answer;
		String type = "application/json; charset=UTF-8";
		synchronized (this) {
			try {
				if (path.startsWith("pic/")) {
					answer = mPictures.get(Integer.parseInt(path.substring(4)));
					type = "image/png";
				} else {
					Map<String, Object> result = new LinkedHashMap<>();
					try {
						Object data = answer(path, params(exchange));
						result.put("code", 0);
						result.put("msg", "");
						result.put("data", data);
					} catch (Fail fail) {
						if (path.equals("seekhelp/create")) {
							// The publish screen reads ErrorCode, then ErrorText.
							result.put("ErrorCode", "");
							result.put("ErrorText", fail.getMessage());
						} else {
							result.put("code", FAIL);
							result.put("msg", fail.getMessage());
						}
					}
					answer = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
				}
			} catch (RuntimeException e) {
				answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
				exchange.sendResponseHeaders(500, answer.length);
				write(exchange, answer);
				return;
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, answer.length);
		write(exchange, answer);
	}

	private static void write(HttpExchange exchange, byte[] answer) throws IOException {
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private Object answer(String path, Params params) throws Fail {
		switch (path) {
		case "member/register":
			return register(params);
		case "member/login":
			return login(params);
		case "member/edit":
			return edit(params);
		case "member/detail":
			return userAnswer(findUser(params.get("memberId")), false);
		case "content/list":
			return contentList(params);
		case "content/detail":
			return contentDetail(params);
		case "group/getToken":
			return Map.of("token", "rc-" + findUser(params.get("userId")).memberId + "-" + UUID.randomUUID());
		case "group/list":
			return groupList(signedIn(params));
		case "group/join":
			return joinGroup(params, true);
		case "group/quit":
			return joinGroup(params, false);
		case "group/detail":
			return groupDetail(findGroup(params.get("groupId")));
		default:
			Object answer = path.startsWith("seekhelp/") ? mCommunity.answer(path, params) : null;
			if (answer == null) {
				throw new Fail("接口不存在");
			}
			return answer;
		}
	}

	// ---- members

	private User addUser(User user) {
		user.memberId = String.valueOf(mUsers.size() + 1);
		user.avatar = seedPicture("avatar.png");
		user.accessToken = "token-" + user.memberId + "-" + UUID.randomUUID();
		mUsers.add(user);
		return user;
	}

	private Object register(Params params) throws Fail {
		String name = params.get("userName");
		if (name.isEmpty() || params.get("password").isEmpty()) {
			throw new Fail("用户名和密码不能为空");
		}
		for (User user : mUsers) {
			if (user.memberName.equals(name)) {
				throw new Fail("用户名已存在");
			}
		}
		User user = new User();
		user.memberName = name;
		user.nickName = name;
		user.password = params.get("password");
		return userAnswer(addUser(user), true);
	}

	private Object login(Params params) throws Fail {
		for (User user : mUsers) {
			if (user.memberName.equals(params.get("userName"))) {
				if (!user.password.equals(params.get("password"))) {
					throw new Fail("密码错误");
				}
				return userAnswer(user, true);
			}
		}
		throw new Fail("用户不存在");
	}

	private Object edit(Params params) throws Fail {
		User user = signedIn(params);
		byte[] avatar = params.files.get("avatar");
		if (avatar != null) {
			user.avatar = picture(avatar);
			return userAnswer(user, true);
		}
		if (params.get("nickName").isEmpty()) {
			throw new Fail("昵称不可为空");
		}
		if (!params.get("password").isEmpty()) {
			if (!user.password.equals(params.get("old_password"))) {
				throw new Fail("原密码错误");
			}
			user.password = params.get("password");
		}
		user.nickName = params.get("nickName");
		return userAnswer(user, true);
	}

	User signedIn(Params params) throws Fail {
		for (User user : mUsers) {
			if (user.accessToken.equals(params.get("accessToken"))) {
				return user;
			}
		}
		throw new Fail("请先登录");
	}

	User findUser(String memberId) throws Fail {
		for (User user : mUsers) {
			if (user.memberId.equals(memberId)) {
				return user;
			}
		}
		throw new Fail("用户不存在");
	}

	/**
	 * The user as the app's DDUserBean reads it; only its own answers carry the token.
	 */
	Map<String, Object> userAnswer(User user, boolean withToken) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("memberId", user.memberId);
		answer.put("memberName", user.memberName);
		answer.put("nickName", user.nickName);
		answer.put("avatar", user.avatar);
		answer.put("members_post_del", user.members_post_del);
		if (withToken) {
			answer.put("accessToken", user.accessToken);
		}
		return answer;
	}

	// ---- chat groups

	private Group findGroup(String groupId) throws Fail {
		for (Group group : mGroups) {
			if (group.id.equals(groupId)) {
				return group;
			}
		}
		throw new Fail("群组不存在");
	}

	private Map<String, Object> groupAnswer(Group group, User user) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("id", group.id);
		answer.put("groupName", group.groupName);
		answer.put("avatar", seedPicture(group.avatar));
		answer.put("is_join", user != null && group.members.contains(user.memberId));
		return answer;
	}

	private Object groupList(User user) {
		List<Object> list = new ArrayList<>();
		for (Group group : mGroups) {
			list.add(groupAnswer(group, user));
		}
		return list;
	}

	/**
	 * The signed-in user joins or quits the group.
	 */
	private Object joinGroup(Params params, boolean join) throws Fail {
		User user = signedIn(params);
		Group group = findGroup(params.get("groupId"));
		if (join == group.members.contains(user.memberId)) {
			throw new Fail(join ? "已在群组中" : "不在群组中");
		}
		if (join) {
			group.members.add(user.memberId);
		} else {
			group.members.remove(user.memberId);
		}
		return groupAnswer(group, user);
	}

	private Object groupDetail(Group group) throws Fail {
		List<Object> users = new ArrayList<>();
		for (String memberId : group.members) {
			User member = findUser(memberId);
			Map<String, Object> user = new LinkedHashMap<>();
			user.put("userId", member.memberId);
			user.put("userName", member.nickName);
			user.put("userAvatar", member.avatar);
			users.add(user);
		}
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("group_info", groupAnswer(group, null));
		answer.put("users", users);
		return answer;
	}

	// ---- news lists

	/**
	 * A page of a column's items.
	 */
	private Object contentList(Params params) throws Fail {
		JsonArray items = mColumns.getAsJsonArray(params.get("column_id"));
		if (items == null) {
			throw new Fail("栏目不存在");
		}
		int start = Integer.parseInt(params.get("start"));
		int end = Math.min(items.size(), start + Integer.parseInt(params.get("count")));
		List<Map<String, Object>> page = new ArrayList<>();
		for (int i = start; i < end; i++) {
			page.add(contentAnswer(params.get("column_id"), i));
		}
		return page;
	}

	/**
	 * A content of any column by its id and type.
	 */
	private Object contentDetail(Params params) throws Fail {
		for (String column : mColumns.keySet()) {
			for (int i = 0; i < mColumns.getAsJsonArray(column).size(); i++) {
				Map<String, Object> content = contentAnswer(column, i);
				if (content.get("id").equals(params.get("id")) && content.get("contentType").equals(params.get("contentType"))) {
					return content;
				}
			}
		}
		throw new Fail("内容不存在");
	}

	/**
	 * A column's item, a news item unless the seed names its type, its pictures answered as DDImages.
	 */
	private Map<String, Object> contentAnswer(String column, int index) {
		JsonObject item = mColumns.getAsJsonArray(column).get(index).getAsJsonObject();
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("id", column + "-" + index);
		answer.put("contentType", item.has("contentType") ? item.get("contentType").getAsString() : "news");
		answer.put("title", item.get("title").getAsString());
		answer.put("brief", item.has("brief") ? item.get("brief").getAsString() : "");
		if (item.has("styleType")) {
			answer.put("styleType", item.get("styleType").getAsInt());
		}
		if (item.has("indexPic")) {
			answer.put("indexPic", seedPicture(item.get("indexPic").getAsString()));
		}
		List<Object> childs = new ArrayList<>();
		if (item.has("childsData")) {
			for (JsonElement child : item.getAsJsonArray("childsData")) {
				childs.add(seedPicture(child.getAsString()));
			}
		}
		answer.put("childsData", childs);
		return answer;
	}

	// ---- pictures

	/**
	 * A picture of pics/ beside this file, kept once.
	 */
	Map<String, Object> seedPicture(String name) {
		Map<String, Object> image = mSeedPictures.get(name);
		if (image == null) {
			try {
				image = picture(Files.readAllBytes(Paths.get(PICS, name)));
			} catch (IOException e) {
				throw new IllegalStateException(name, e);
			}
			mSeedPictures.put(name, image);
		}
		return image;
	}

	/**
	 * Keeps the picture and answers it as a DDImage.
	 */
	Map<String, Object> picture(byte[] bytes) {
		mPictures.add(bytes);
		Map<String, Object> image = new LinkedHashMap<>();
		image.put("url", mHost + "pic/" + (mPictures.size() - 1));
		int[] size = pngSize(bytes);
		image.put("width", size[0]);
		image.put("height", size[1]);
		return image;
	}

	/**
	 * Width and height from a PNG's header, 0 for other files.
	 */
	private static int[] pngSize(byte[] bytes) {
		if (bytes.length < 24 || bytes[1] != 'P' || bytes[2] != 'N' || bytes[3] != 'G') {
			return new int[] { 0, 0 };
		}
		return new int[] { readInt(bytes, 16), readInt(bytes, 20) };
	}

	private static int readInt(byte[] bytes, int at) {
		return (bytes[at] & 0xff) << 24 | (bytes[at + 1] & 0xff) << 16 | (bytes[at + 2] & 0xff) << 8 | (bytes[at + 3] & 0xff);
	}

	// ---- reading requests

	private static Params params(HttpExchange exchange) throws IOException {
		Params params = new Params();
		readForm(exchange.getRequestURI().getRawQuery(), params);
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			readMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0], params);
		} else {
			readForm(new String(body, StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void readForm(String form, Params params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.texts.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void readMultipart(byte[] body, String boundary, Params params) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headersStart);
			if (next < 0) {
				return;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			String name = attribute(headers, "name");
			if (headers.contains("filename=")) {
				params.files.put(name, content);
			} else {
				params.texts.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String attribute(String headers, String key) {
		int at = headers.indexOf(" " + key + "=\"") + key.length() + 3;
		return headers.substring(at, headers.indexOf('"', at));
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
