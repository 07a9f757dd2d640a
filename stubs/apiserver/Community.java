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
}
