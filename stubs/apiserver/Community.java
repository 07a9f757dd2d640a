package apiserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The API server stand-in's community: sections, posts with their pictures, comments and praises,
 * kept in memory and answered as the app's seekhelp beans.
 */
class Community {
	private static final int PAGE = 20;
	private final ApiServer mServer;
	private final List<Section> mSections;
	private final List<Post> mPosts = new ArrayList<>();
	/** Orders what happens: a later post, comment or praise has a larger number. */
	private long mClock;

	static class Section {
		String id;
		String name;
		String sort_id;
		String avatar;
		String background;
	}

	static class Post {
		String id;
		String sectionId;
		String memberId;
		String content;
		String location;
		String createTime;
		List<String> pictures;
		List<Map<String, Object>> images = new ArrayList<>();
		List<Comment> comments = new ArrayList<>();
		List<Joint> joints = new ArrayList<>();
		long order;
	}

	static class Comment {
		String id;
		String memberId;
		String content;
		String location;
		String createTime;
		long order;
	}

	static class Joint {
		String memberId;
		String createTime;
		long order;
	}

	Community(ApiServer server, Section[] sections, Post[] posts) {
		mServer = server;
		mSections = List.of(sections);
		for (Post post : posts) {
			for (String picture : post.pictures == null ? List.<String>of() : post.pictures) {
				post.images.add(server.seedPicture(picture));
			}
			add(post);
		}
		// The seeded comments and praises came after all the seeded posts.
		for (Post post : mPosts) {
			for (Comment comment : post.comments) {
				comment.order = ++mClock;
				comment.id = post.id + "-" + comment.order;
			}
			for (Joint joint : post.joints) {
				joint.order = ++mClock;
			}
		}
	}

	private void add(Post post) {
		post.id = String.valueOf(mPosts.size() + 1);
		post.order = ++mClock;
		post.location = post.location == null ? "" : post.location;
		for (Comment comment : post.comments) {
			comment.location = comment.location == null ? "" : comment.location;
		}
		mPosts.add(post);
	}

	static String today() {
		return LocalDate.now().toString();
	}

	/**
	 * The answer to a seekhelp/ path, or null for a path that is none of these.
	 */
	Object answer(String path, ApiServer.Params params) throws ApiServer.Fail {
		String[] parts = path.split("/");
		if (path.startsWith("seekhelp/section/list/")) {
			List<Object> list = new ArrayList<>();
			for (Section section : mSections) {
				if (section.sort_id.equals(parts[3])) {
					list.add(Map.of("id", section.id, "name", section.name, "sort_id", section.sort_id));
				}
			}
			return list;
		}
		switch (path) {
		case "seekhelp/timeline":
			return timeline(member(params), start(params), count(params));
		case "seekhelp/timeline/more":
			return page(dayItems(member(params), params.get("time"), params.get("type")), start(params), count(params));
		case "seekhelp/relateme":
			return relateMe(member(params), start(params), count(params));
		case "seekhelp/joint/create":
			return praise(params, true);
		case "seekhelp/joint/delete":
			return praise(params, false);
		case "seekhelp/comment/create":
			return comment(params);
		case "seekhelp/create":
			return create(params);
		}
		if (parts.length == 4 && parts[1].equals("delete")) {
			return delete(parts[2], parts[3]);
		}
		if (parts.length == 3 && parts[2].equals("comment")) {
			return comments(findPost(parts[1]), start(params), count(params));
		}
		if (parts.length == 3 && (parts[2].equals("seekhelp") || parts[2].equals("latest_comment"))) {
			return sectionPage(findSection(params.get("section_id")), parts[2].equals("latest_comment"), start(params), count(params));
		}
		if (parts.length == 2) {
			ApiServer.User viewer = params.get("accessToken").isEmpty() ? null : mServer.signedIn(params);
			return postAnswer(findPost(params.get("id")), viewer, true);
		}
		return null;
	}

	/**
	 * The member named by memberId, else the signed-in one.
	 */
	private ApiServer.User member(ApiServer.Params params) throws ApiServer.Fail {
		return params.get("memberId").isEmpty() ? mServer.signedIn(params) : mServer.findUser(params.get("memberId"));
	}

	private static int start(ApiServer.Params params) {
		return params.get("start").isEmpty() ? 0 : Integer.parseInt(params.get("start"));
	}

	private static int count(ApiServer.Params params) {
		return params.get("count").isEmpty() ? PAGE : Integer.parseInt(params.get("count"));
	}

	private static <T> List<T> page(List<T> list, int start, int count) {
		return list.subList(Math.min(start, list.size()), Math.min(start + count, list.size()));
	}

	private Section findSection(String id) throws ApiServer.Fail {
		for (Section section : mSections) {
			if (section.id.equals(id)) {
				return section;
			}
		}
		throw new ApiServer.Fail("版块不存在");
	}

	Post findPost(String id) throws ApiServer.Fail {
		for (Post post : mPosts) {
			if (post.id.equals(id)) {
				return post;
			}
		}
		throw new ApiServer.Fail("帖子不存在");
	}

	/**
	 * When the post last saw something happen: its last comment, or its posting.
	 */
	private static long activity(Post post) {
		return post.comments.isEmpty() ? post.order : post.comments.get(post.comments.size() - 1).order;
	}

	private Object sectionPage(Section section, boolean byReply, int start, int count) throws ApiServer.Fail {
		List<Post> posts = new ArrayList<>();
		List<String> members = new ArrayList<>();
		for (Post post : mPosts) {
			if (post.sectionId.equals(section.id)) {
				posts.add(post);
				if (!members.contains(post.memberId)) {
					members.add(post.memberId);
				}
			}
		}
		posts.sort(Comparator.comparingLong((Post post) -> byReply ? activity(post) : post.order).reversed());
		List<Object> content = new ArrayList<>();
		for (Post post : page(posts, start, count)) {
			content.add(postAnswer(post, null, false));
		}
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("id", section.id);
		answer.put("name", section.name);
		answer.put("avatar", mServer.seedPicture(section.avatar));
		answer.put("background", mServer.seedPicture(section.background));
		answer.put("memberTotal", String.valueOf(members.size()));
		answer.put("seekhelpTotal", String.valueOf(posts.size()));
		answer.put("content", content);
		return answer;
	}

	private void putMember(Map<String, Object> answer, String memberId) throws ApiServer.Fail {
		ApiServer.User member = mServer.findUser(memberId);
		answer.put("memberId", member.memberId);
		answer.put("memberName", member.memberName);
		answer.put("memberAvatar", member.avatar);
	}

	Map<String, Object> postAnswer(Post post, ApiServer.User viewer, boolean withComments) throws ApiServer.Fail {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("id", post.id);
		answer.put("content", post.content);
		answer.put("contentImage", post.images);
		putMember(answer, post.memberId);
		answer.put("sectionId", post.sectionId);
		answer.put("sectionName", findSection(post.sectionId).name);
		answer.put("sortId", findSection(post.sectionId).sort_id);
		answer.put("createTime", post.createTime);
		answer.put("commentNum", String.valueOf(post.comments.size()));
		answer.put("jointNum", String.valueOf(post.joints.size()));
		answer.put("shareNum", "0");
		answer.put("location", post.location);
		boolean praised = false;
		List<Object> joints = new ArrayList<>();
		for (Joint joint : post.joints) {
			praised |= viewer != null && joint.memberId.equals(viewer.memberId);
			Map<String, Object> praiser = new LinkedHashMap<>();
			putMember(praiser, joint.memberId);
			joints.add(praiser);
		}
		answer.put("is_joint", praised);
		if (withComments) {
			answer.put("comment", comments(post, 0, PAGE));
			answer.put("joint", joints);
		}
		return answer;
	}

	Map<String, Object> commentAnswer(Post post, Comment comment) throws ApiServer.Fail {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("id", comment.id);
		answer.put("cid", post.id);
		putMember(answer, comment.memberId);
		answer.put("createTime", comment.createTime);
		answer.put("content", comment.content);
		answer.put("seekhelpContent", post.content);
		answer.put("commentType", "main");
		answer.put("location", comment.location);
		answer.put("commentNum", "0");
		answer.put("jointNum", "0");
		return answer;
	}

	private List<Object> comments(Post post, int start, int count) throws ApiServer.Fail {
		List<Object> list = new ArrayList<>();
		for (Comment comment : page(post.comments, start, count)) {
			list.add(commentAnswer(post, comment));
		}
		return list;
	}

	private Object praise(ApiServer.Params params, boolean praise) throws ApiServer.Fail {
		ApiServer.User user = mServer.signedIn(params);
		Post post = findPost(params.get("contentId"));
		Joint mine = null;
		for (Joint joint : post.joints) {
			if (joint.memberId.equals(user.memberId)) {
				mine = joint;
			}
		}
		if (praise == (mine != null)) {
			throw new ApiServer.Fail(praise ? "已经赞过了" : "还没有赞过");
		}
		if (praise) {
			mine = new Joint();
			mine.memberId = user.memberId;
			mine.createTime = today();
			mine.order = ++mClock;
			post.joints.add(mine);
		} else {
			post.joints.remove(mine);
		}
		return Map.of("jointNum", String.valueOf(post.joints.size()));
	}

	private Object comment(ApiServer.Params params) throws ApiServer.Fail {
		ApiServer.User user = mServer.signedIn(params);
		Post post = findPost(params.get("contentId"));
		if (params.get("content").trim().isEmpty()) {
			throw new ApiServer.Fail("评论内容不能为空");
		}
		Comment comment = new Comment();
		comment.memberId = user.memberId;
		comment.content = params.get("content");
		comment.location = params.get("location");
		comment.createTime = today();
		comment.order = ++mClock;
		comment.id = post.id + "-" + comment.order;
		post.comments.add(comment);
		return commentAnswer(post, comment);
	}

	private Object delete(String id, String token) throws ApiServer.Fail {
		ApiServer.Params params = new ApiServer.Params();
		params.texts.put("accessToken", token);
		ApiServer.User user = mServer.signedIn(params);
		Post post = findPost(id);
		if (!user.members_post_del && !user.memberId.equals(post.memberId)) {
			throw new ApiServer.Fail("没有删除权限");
		}
		mPosts.remove(post);
		return Map.of("id", id);
	}

	/**
	 * A new post; a missing field fails, which the publish screen reads as ErrorText.
	 */
	private Object create(ApiServer.Params params) throws ApiServer.Fail {
		ApiServer.User user = mServer.signedIn(params);
		if (params.get("content").trim().isEmpty()) {
			throw new ApiServer.Fail("内容不能为空");
		}
		Post post = new Post();
		post.sectionId = findSection(params.get("sectionId")).id;
		post.memberId = user.memberId;
		post.content = params.get("content");
		post.location = params.get("location");
		post.createTime = today();
		for (int i = 0; params.files.containsKey("photos[" + i + "]"); i++) {
			post.images.add(mServer.picture(params.files.get("photos[" + i + "]")));
		}
		add(post);
		return postAnswer(post, user, false);
	}

	// ---- a member's timeline

	/** How many items of a kind a day of the timeline shows before its "more" row. */
	private static final int DAY_PREVIEW = 2;

	/**
	 * The member's posts, comments or praises (type seekhelp, comment, joint), newest first; of one
	 * day when a time is given.
	 */
	private List<Object> dayItems(ApiServer.User member, String day, String type) throws ApiServer.Fail {
		List<Object[]> found = new ArrayList<>();
		for (Post post : mPosts) {
			if (type.equals("seekhelp") && post.memberId.equals(member.memberId)) {
				found.add(new Object[] { post.order, post.createTime, postAnswer(post, member, false) });
			}
			for (Comment comment : post.comments) {
				if (type.equals("comment") && comment.memberId.equals(member.memberId)) {
					found.add(new Object[] { comment.order, comment.createTime, commentAnswer(post, comment) });
				}
			}
			for (Joint joint : post.joints) {
				if (type.equals("joint") && joint.memberId.equals(member.memberId)) {
					found.add(new Object[] { joint.order, joint.createTime, jointAnswer(post, joint) });
				}
			}
		}
		found.sort(Comparator.comparingLong((Object[] item) -> (Long) item[0]).reversed());
		List<Object> items = new ArrayList<>();
		for (Object[] item : found) {
			if (day.isEmpty() || day.equals(item[1])) {
				items.add(item[2]);
			}
		}
		return items;
	}

	private Map<String, Object> jointAnswer(Post post, Joint joint) throws ApiServer.Fail {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("cid", post.id);
		answer.put("jointType", "main");
		putMember(answer, joint.memberId);
		answer.put("createTime", joint.createTime);
		answer.put("content", "");
		answer.put("seekhelpContent", post.content);
		return answer;
	}

	/**
	 * The member's days, newest first, each with a few of its posts, comments and praises and how
	 * many of each it has; and how many comments and praises others gave the member's posts.
	 */
	private Object timeline(ApiServer.User member, int start, int count) throws ApiServer.Fail {
		List<String> days = new ArrayList<>();
		for (Post post : mPosts) {
			if (post.memberId.equals(member.memberId)) {
				days.add(post.createTime);
			}
			for (Comment comment : post.comments) {
				if (comment.memberId.equals(member.memberId)) {
					days.add(comment.createTime);
				}
			}
			for (Joint joint : post.joints) {
				if (joint.memberId.equals(member.memberId)) {
					days.add(joint.createTime);
				}
			}
		}
		days = new ArrayList<>(new java.util.TreeSet<>(days).descendingSet());
		List<Object> content = new ArrayList<>();
		for (String day : page(days, start, count)) {
			Map<String, Object> blocks = new LinkedHashMap<>();
			for (String type : new String[] { "seekhelp", "comment", "joint" }) {
				List<Object> items = dayItems(member, day, type);
				if (!items.isEmpty()) {
					blocks.put(type, Map.of("data", page(items, 0, DAY_PREVIEW), "more", items.size()));
				}
			}
			String[] date = day.split("-");
			content.add(Map.of("formatTime", Map.of("year", date[0], "month", date[1], "day", date[2]), "data", blocks));
		}
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("relatemeNum", relateMeItems(member).size());
		answer.put("content", content);
		return answer;
	}

	/**
	 * Comments (type 2) and praises (type 3) others gave the member's posts, newest first.
	 */
	private List<Map<String, Object>> relateMeItems(ApiServer.User member) throws ApiServer.Fail {
		List<Object[]> found = new ArrayList<>();
		for (Post post : mPosts) {
			if (!post.memberId.equals(member.memberId)) {
				continue;
			}
			for (Comment comment : post.comments) {
				if (!comment.memberId.equals(member.memberId)) {
					found.add(new Object[] { comment.order, relateAnswer(post, "2", comment.memberId, comment.content, comment.createTime) });
				}
			}
			for (Joint joint : post.joints) {
				if (!joint.memberId.equals(member.memberId)) {
					found.add(new Object[] { joint.order, relateAnswer(post, "3", joint.memberId, "", joint.createTime) });
				}
			}
		}
		found.sort(Comparator.comparingLong((Object[] item) -> (Long) item[0]).reversed());
		List<Map<String, Object>> items = new ArrayList<>();
		for (Object[] item : found) {
			@SuppressWarnings("unchecked")
			Map<String, Object> answer = (Map<String, Object>) item[1];
			items.add(answer);
		}
		return items;
	}

	private Map<String, Object> relateAnswer(Post post, String type, String memberId, String content, String createTime) throws ApiServer.Fail {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("type", type);
		answer.put("cid", post.id);
		answer.put("content", content);
		answer.put("seekhelpContent", post.content);
		answer.put("contentImage", post.images);
		putMember(answer, memberId);
		answer.put("createTime", createTime);
		return answer;
	}

	private Object relateMe(ApiServer.User member, int start, int count) throws ApiServer.Fail {
		return new ArrayList<Object>(page(relateMeItems(member), start, count));
	}
}
