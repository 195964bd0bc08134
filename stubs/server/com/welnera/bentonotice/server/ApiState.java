// Stand-in for the app's HTTP API server (the real one cannot be had), used by the tests and by
// the README's start command: the in-memory data and one method per API call.
//
// Answers are {"ret": int, "msg": String, "data": …}, ret 0 = ok, shaped as the app's models in
// model/ and the screens that parse JSON by hand read them.
package com.welnera.bentonotice.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

class ApiState {

	/** Calls that need no token. */
	private static final Set<String> OPEN = Set.of("user/sendMsg", "user/register", "user/login",
			"user/backPassword", "user/resetPassword");
	/** The film types of TeamCreateActivity / TeamInfoActivity; the app sends the name. */
	private static final List<String> TYPES = Arrays.asList("院线电影", "电视电影", "新媒体电影", "电视剧",
			"网络剧", "微电影/短片视频", "广告/宣传片", "纪录片", "专题片");
	private static final String[] WEEK = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	static final String MEMBER = "1", ADMIN = "2", CREATOR = "3";

	// ---- request ----

	record Upload(String filename, byte[] bytes) {
	}

	static final class Req {
		final String host;
		/** Text params in arrival order, for the sign. */
		final List<String[]> pairs = new ArrayList<>();
		/** Text params, the last value of a name winning. */
		final Map<String, String> params = new HashMap<>();
		final Map<String, Upload> files = new HashMap<>();
		User user;

		Req(String host) {
			this.host = host;
		}

		void text(String name, String value) {
			pairs.add(new String[] { name, value });
			params.put(name, value);
		}

		boolean has(String name) {
			return params.containsKey(name);
		}

		/** The param trimmed, "" when absent. */
		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}
	}

	/** A refusal: answered as ret/msg. */
	static final class Refuse extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int ret;

		Refuse(int ret, String msg) {
			super(msg, null, false, false);
			this.ret = ret;
		}
	}

	// ---- data ----

	static final class User {
		String uid, name, phone, password;
		String sex = "", birthday = "", city = "", email = "", works = "", head = "";
	}

	static final class Member {
		final User user;
		String jurisdiction, mainPeople, phoneHidden;
		/** {department, work} pairs. */
		List<String[]> identities;

		Member(User user) {
			this.user = user;
		}

		/** The member's works in this team, e.g. "导演、编剧". */
		String works() {
			return identities.stream().map(identity -> identity[1]).distinct().collect(Collectors.joining("、"));
		}
	}

	static final class Team {
		String tid, name, type, address, password;
		String img = "", brief = "", producedFirm = "", makeFirm = "", start = "";
		final Map<String, Member> members = new LinkedHashMap<>();
		final List<JsonObject> affiches = new ArrayList<>();
		final List<Sheet> sheets = new ArrayList<>();
	}

	/** A call sheet (通告单). body holds the AnnouncementResult.data fields from the file. */
	static final class Sheet {
		String nid, teamName, date, name;
		JsonObject body;
		final Set<String> readers = new HashSet<>();
	}

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, Team> teams = new LinkedHashMap<>();
	private final List<Sheet> pendingSheets = new ArrayList<>();
	private final Map<String, String> registerCodes = new HashMap<>();
	private final Map<String, String> resetCodes = new HashMap<>();
	private final Map<String, String> lastCodes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	/** region id → {parent id, name} */
	private final Map<String, String[]> regions = loadRegions();
	private final SecureRandom random = new SecureRandom();
	private int nextUid = 10001, nextTid = 101, nextNid = 1001, nextAffiche = 1, nextFile = 1;

	/** One handler per API path (ApiUtil's method names). */
	private final Map<String, Function<Req, JsonObject>> calls = new HashMap<>();

	ApiState() {
		calls.put("user/sendMsg", this::sendMsg);
		calls.put("user/register", this::register);
		calls.put("user/login", this::login);
		calls.put("user/backPassword", this::backPassword);
		calls.put("user/resetPassword", this::resetPassword);
		calls.put("user/info", r -> ok("", profile(r.user, r)));
		calls.put("user/infoUpdate", this::infoUpdate);
		calls.put("team/checkTeamData", this::checkTeamData);
		calls.put("team/create", this::createTeam);
		calls.put("team/search", this::search);
		calls.put("team/checkPassword", this::checkPassword);
		calls.put("team/enter", this::enter);
		calls.put("team/info", this::teamInfo);
		calls.put("team/infoUpdate", this::teamInfoUpdate);
		calls.put("team/logout", this::leaveTeam);
		calls.put("team/myTeam", this::myTeam);
		calls.put("team/getJurisdiction", r -> ok("", obj("jurisdiction", member(team(r), r.user).jurisdiction)));
		calls.put("team/userinfo", this::memberInfo);
		calls.put("team/setAdmin", r -> setAdmin(r, true));
		calls.put("team/unsetAdmin", r -> setAdmin(r, false));
		calls.put("team/setCreate", r -> setMainPeople(r, true));
		calls.put("team/unsetCreate", r -> setMainPeople(r, false));
		calls.put("team/deleteUser", this::deleteUser);
		calls.put("team/changeFounder", this::changeFounder);
		calls.put("team/createAffiche", this::createAffiche);
		calls.put("team/deleteAffiche", this::deleteAffiche);
		calls.put("notice/announcement", this::announcement);
		calls.put("notice/calendar", this::calendar);
		calls.put("notice/addressList", this::addressList);
		calls.put("notice/affiche", this::affiches);
		calls.put("notice/unReadList", this::unReadList);
	}

	boolean isCall(String path) {
		return calls.containsKey(path);
	}

	synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	synchronized byte[] file(String name) {
		return files.get(name);
	}

	/** Runs one call; the sign is already checked. */
	synchronized JsonObject call(String path, Req r) {
		try {
			if (!OPEN.contains(path)) {
				String uid = tokens.get(r.p("token"));
				refuseIf(uid == null, -3, "登录已失效，请重新登录");
				r.user = users.get(uid);
			}
			return calls.get(path).apply(r);
		} catch (Refuse e) {
			return fail(e.ret, e.getMessage());
		}
	}

	// ---- users ----

	private JsonObject sendMsg(Req r) {
		String phone = phone(r);
		refuseIf(userByPhone(phone) != null, -12, "该手机号已注册");
		sendCode(phone, registerCodes);
		return ok("验证码已发送", null);
	}

	private JsonObject register(Req r) {
		String name = need(r, "username", "请输入姓名");
		String phone = phone(r);
		String password = password(r);
		String code = need(r, "code", "请输入验证码");
		refuseIf(userByPhone(phone) != null, -12, "该手机号已注册");
		refuseIf(!code.equals(registerCodes.get(phone)), -11, "验证码错误");
		registerCodes.remove(phone);
		User u = new User();
		u.uid = String.valueOf(nextUid++);
		u.name = name;
		u.phone = phone;
		u.password = password;
		users.put(u.uid, u);
		return ok("注册成功", obj("uid", u.uid, "token", newToken(u)));
	}

	private JsonObject login(Req r) {
		User u = userByPhone(r.p("phone"));
		refuseIf(u == null || !u.password.equals(r.p("password")), -13, "手机号或密码错误");
		return ok("登录成功", obj("uid", u.uid, "token", newToken(u)));
	}

	private JsonObject backPassword(Req r) {
		String phone = phone(r);
		refuseIf(userByPhone(phone) == null, -14, "该手机号未注册");
		sendCode(phone, resetCodes);
		return ok("验证码已发送", null);
	}

	private JsonObject resetPassword(Req r) {
		String phone = phone(r);
		String code = need(r, "code", "请输入验证码");
		String password = password(r);
		User u = userByPhone(phone);
		refuseIf(u == null, -14, "该手机号未注册");
		refuseIf(!code.equals(resetCodes.get(phone)), -11, "验证码错误");
		resetCodes.remove(phone);
		u.password = password;
		tokens.values().removeIf(u.uid::equals);
		return ok("密码重置成功，请重新登录", null);
	}

	/** Profile as model.user.InfoResult reads it; unset fields are "". */
	private JsonObject profile(User u, Req r) {
		return obj("head", url(r, u.head), "name", u.name, "sex", u.sex, "birthday", u.birthday,
				"city", u.city, "email", u.email, "phone", u.phone, "works", u.works);
	}

	private JsonObject infoUpdate(Req r) {
		// every field is optional; "" clears it (but not the name)
		User u = r.user;
		String nameKey = r.has("name") ? "name" : "username", worksKey = r.has("works") ? "works" : "work";
		String name = r.has(nameKey) ? need(r, nameKey, "姓名不能为空") : u.name;
		String sex = r.has("sex") ? r.p("sex") : u.sex, city = r.has("city") ? r.p("city") : u.city;
		String email = r.has("email") ? r.p("email") : u.email;
		refuseIf(!sex.matches("[01]?"), -1, "性别不正确");
		refuseIf(!city.isEmpty() && !regions.isEmpty() && !regions.containsKey(city), -1, "所在地不存在");
		refuseIf(!email.matches("([^@\\s]+@[^@\\s]+)?"), -1, "邮箱格式不正确");
		String birthday = r.has("birthday") ? date(r.p("birthday"), true, "生日格式不正确") : u.birthday;
		refuseIf(!r.has(nameKey) && !r.has(worksKey) && !r.has("sex") && !r.has("city") && !r.has("email")
				&& !r.has("birthday") && !r.files.containsKey("head_img"), -1, "没有要修改的资料");
		u.head = r.files.containsKey("head_img") ? store(r.files.get("head_img")) : u.head;
		u.works = r.has(worksKey) ? r.p(worksKey) : u.works;
		u.name = name;
		u.sex = sex;
		u.city = city;
		u.email = email;
		u.birthday = birthday;
		return ok("修改成功", profile(u, r));
	}

	// ---- teams ----

	private JsonObject checkTeamData(Req r) {
		teamForm(r);
		return ok("", null);
	}

	private JsonObject createTeam(Req r) {
		teamForm(r);
		List<String[]> identities = identities(r);
		String mainPeople = flag(r, "create", "请选择是否主创人员");
		String phoneHidden = flag(r, "phoneHidden", "请选择是否隐藏电话");
		String img = r.files.containsKey("team_img") ? store(r.files.get("team_img")) : "";
		Team t = new Team();
		t.tid = String.valueOf(nextTid++);
		t.name = r.p("name");
		t.type = r.p("type");
		t.address = r.p("address");
		t.password = r.p("password");
		t.img = img;
		teams.put(t.tid, t);
		join(t, r.user, CREATOR, mainPeople, phoneHidden, identities);
		// call sheets from the file wait for a team of their name
		pendingSheets.stream().filter(s -> s.teamName.equals(t.name)).forEach(t.sheets::add);
		pendingSheets.removeIf(s -> s.teamName.equals(t.name));
		return ok("创建成功", obj("tid", t.tid));
	}

	/** The new-team form: a name not taken yet, a known type, an address, a six-character password. */
	private void teamForm(Req r) {
		String name = need(r, "name", "请输入片名！");
		refuseIf(teamByName(name, null) != null, -21, "该剧组名称已存在");
		type(need(r, "type", "请选择影片类型！"));
		need(r, "address", "请输入拍摄地址！");
		teamPassword(need(r, "password", "请输入进组密码！"));
	}

	private JsonObject search(Req r) {
		String wd = need(r, "wd", "请输入搜索关键字");
		JsonArray list = new JsonArray();
		for (Team t : teams.values()) {
			if (t.name.contains(wd)) {
				list.add(obj("id", t.tid, "name", t.name, "img", url(r, t.img), "number", String.valueOf(t.members.size())));
			}
		}
		refuseIf(list.size() == 0, -41, "没有相关剧组");
		return ok("", list);
	}

	private JsonObject checkPassword(Req r) {
		Team t = team(r);
		refuseIf(t.members.containsKey(r.user.uid), -23, "您已在该剧组中");
		refuseIf(!t.password.equals(r.p("password")), -22, "进组密码错误");
		return ok("进组密码正确", null);
	}

	private JsonObject enter(Req r) {
		Team t = team(r);
		refuseIf(t.members.containsKey(r.user.uid), -23, "您已在该剧组中");
		refuseIf(!t.password.equals(r.p("password")), -22, "进组密码错误");
		List<String[]> identities = identities(r);
		String mainPeople = flag(r, "create", "请选择是否主创人员");
		String phoneHidden = flag(r, "phoneHidden", "请选择是否隐藏电话");
		join(t, r.user, MEMBER, mainPeople, phoneHidden, identities);
		return ok("进组成功", null);
	}

	private void join(Team t, User u, String jurisdiction, String mainPeople, String phoneHidden, List<String[]> identities) {
		Member m = new Member(u);
		m.jurisdiction = jurisdiction;
		m.mainPeople = mainPeople;
		m.phoneHidden = phoneHidden;
		m.identities = identities;
		t.members.put(u.uid, m);
	}

	/** model.team.InfoResult; the password only for members (search results show the rest). */
	private JsonObject teamInfo(Req r) {
		Team t = team(r);
		boolean member = t.members.containsKey(r.user.uid);
		return ok("", obj("name", t.name, "img", url(r, t.img), "password", member ? t.password : "",
				"type", t.type, "brief", t.brief, "producedFirm", t.producedFirm, "makeFirm", t.makeFirm,
				"address", t.address, "start", t.start));
	}

	/** Creator only; each field is changed only when sent. */
	private JsonObject teamInfoUpdate(Req r) {
		Team t = team(r);
		creatorOnly(member(t, r.user));
		String name = r.has("name") ? need(r, "name", "请输入片名！") : t.name;
		refuseIf(teamByName(name, t) != null, -21, "该剧组名称已存在");
		String type = r.has("type") ? type(r.p("type")) : t.type;
		String password = r.has("password") ? teamPassword(r.p("password")) : t.password;
		String address = r.has("address") ? need(r, "address", "请输入拍摄地点！") : t.address;
		String startKey = r.has("play_start_time") ? "play_start_time" : "start";
		String start = r.has(startKey) ? date(r.p(startKey), true, "开机时间格式不正确") : t.start;
		String img = r.files.containsKey("team_img") ? store(r.files.get("team_img")) : t.img;
		t.name = name;
		t.type = type;
		t.password = password;
		t.address = address;
		t.start = start;
		t.img = img;
		t.producedFirm = r.has("producedFirm") ? r.p("producedFirm") : t.producedFirm;
		t.makeFirm = r.has("makeFirm") ? r.p("makeFirm") : t.makeFirm;
		t.brief = r.has("brief") ? r.p("brief") : t.brief;
		return ok("保存成功", null);
	}

	private JsonObject leaveTeam(Req r) {
		Team t = team(r);
		Member m = member(t, r.user);
		refuseIf(CREATOR.equals(m.jurisdiction), -26, "创建人不能退出剧组，请先转移创建人");
		t.members.remove(r.user.uid);
		return ok("已退出剧组", null);
	}

	/** model.team.MyTeamResult: remind = my unread sheets there, number = member count. */
	private JsonObject myTeam(Req r) {
		JsonArray list = new JsonArray();
		for (Team t : teams.values()) {
			Member m = t.members.get(r.user.uid);
			if (m != null) {
				long unread = t.sheets.stream().filter(s -> !s.readers.contains(r.user.uid)).count();
				list.add(obj("id", t.tid, "name", t.name, "img", url(r, t.img), "remind", String.valueOf(unread),
						"jurisdiction", m.jurisdiction, "number", String.valueOf(t.members.size())));
			}
		}
		refuseIf(list.size() == 0, -81, "您还没有加入任何剧组");
		return ok("", list);
	}

	/** model.team.UserInfoResult for one member; phone masked when its owner hid it. */
	private JsonObject memberInfo(Req r) {
		Team t = team(r);
		member(t, r.user);
		Member m = target(t, r);
		User u = m.user;
		boolean hide = "1".equals(m.phoneHidden) && !u.uid.equals(r.user.uid);
		return ok("", obj("name", u.name, "phone", hide ? mask(u.phone) : u.phone, "works", u.works,
				"main_people", m.mainPeople, "sex", u.sex, "email", u.email, "birthday", u.birthday,
				"city", u.city, "city_name", cityName(u.city), "work", m.works(), "jurisdiction", m.jurisdiction));
	}

	private JsonObject setAdmin(Req r, boolean set) {
		Team t = team(r);
		creatorOnly(member(t, r.user));
		Member m = target(t, r);
		refuseIf(CREATOR.equals(m.jurisdiction), -4, "不能修改创建人的权限");
		refuseIf(set == ADMIN.equals(m.jurisdiction), -27, set ? "该成员已是管理员" : "该成员不是管理员");
		m.jurisdiction = set ? ADMIN : MEMBER;
		return ok(set ? "已设为管理员" : "已取消管理员", null);
	}

	private JsonObject setMainPeople(Req r, boolean set) {
		Team t = team(r);
		creatorOnly(member(t, r.user));
		Member m = target(t, r);
		refuseIf(set == "1".equals(m.mainPeople), -28, set ? "该成员已是主创" : "该成员不是主创");
		m.mainPeople = set ? "1" : "0";
		return ok(set ? "已设为主创" : "已取消主创", null);
	}

	private JsonObject deleteUser(Req r) {
		Team t = team(r);
		creatorOnly(member(t, r.user));
		Member m = target(t, r);
		refuseIf(CREATOR.equals(m.jurisdiction), -4, "不能删除创建人");
		t.members.remove(m.user.uid);
		return ok("已从剧组中删除", null);
	}

	/** The other member becomes the creator "3"; the caller becomes a plain member "1". */
	private JsonObject changeFounder(Req r) {
		Team t = team(r);
		Member me = member(t, r.user);
		creatorOnly(me);
		Member m = target(t, r);
		refuseIf(m == me, -29, "您已是创建人");
		m.jurisdiction = CREATOR;
		me.jurisdiction = MEMBER;
		return ok("已转移创建人", null);
	}

	private JsonObject createAffiche(Req r) {
		Team t = team(r);
		Member m = adminOnly(member(t, r.user));
		String content = need(r, "content", "请输入公告内容！");
		t.affiches.add(obj("id", String.valueOf(nextAffiche++), "name", r.user.name,
				"time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "job", m.works(), "content", content));
		return ok("发布成功", null);
	}

	private JsonObject deleteAffiche(Req r) {
		Team t = team(r);
		adminOnly(member(t, r.user));
		String id = need(r, "id", "缺少公告id");
		refuseIf(!t.affiches.removeIf(a -> a.get("id").getAsString().equals(id)), -31, "公告不存在");
		return ok("删除成功", null);
	}

	// ---- notices ----

	/** The sheet by nid, or the newest; marks it read (userIsRead "0" the first time). */
	private JsonObject announcement(Req r) {
		Team t = team(r);
		Member m = member(t, r.user);
		Sheet s;
		if (!r.p("nid").isEmpty()) {
			s = t.sheets.stream().filter(each -> each.nid.equals(r.p("nid"))).findFirst().orElse(null);
			refuseIf(s == null, -52, "通告不存在");
		} else {
			s = t.sheets.stream().min(NEWEST_FIRST).orElse(null);
			refuseIf(s == null, -51, "该剧组暂无通告");
		}
		JsonObject data = s.body.deepCopy();
		data.addProperty("nid", s.nid);
		data.addProperty("teamName", t.name);
		data.addProperty("jurisdiction", m.jurisdiction);
		data.addProperty("userIsRead", s.readers.add(r.user.uid) ? "0" : "1");
		return ok("", data);
	}

	/** {date: [{nid, name, remind ("1" = read by me), unreadNumber}]}, newest date first. */
	private JsonObject calendar(Req r) {
		Team t = team(r);
		member(t, r.user);
		List<Sheet> sheets = new ArrayList<>(t.sheets);
		sheets.sort(NEWEST_FIRST);
		JsonObject data = new JsonObject();
		for (Sheet s : sheets) {
			if (!data.has(s.date)) {
				data.add(s.date, new JsonArray());
			}
			data.getAsJsonArray(s.date).add(obj("nid", s.nid, "name", s.name,
					"remind", s.readers.contains(r.user.uid) ? "1" : "0",
					"unreadNumber", String.valueOf(unread(t, s).size())));
		}
		return ok("", data);
	}

	/** {department: [{uid, name, work, head}]}; main creators under "1" (shown as 主创). */
	private JsonObject addressList(Req r) {
		Team t = team(r);
		member(t, r.user);
		JsonObject data = new JsonObject();
		for (Member m : t.members.values()) {
			if ("1".equals(m.mainPeople)) {
				contact(data, "1", m, m.works(), r);
			} else {
				for (String[] identity : m.identities) {
					contact(data, identity[0], m, identity[1], r);
				}
			}
		}
		return ok("", data);
	}

	private void contact(JsonObject data, String group, Member m, String work, Req r) {
		if (!data.has(group)) {
			data.add(group, new JsonArray());
		}
		data.getAsJsonArray(group).add(obj("uid", m.user.uid, "name", m.user.name, "work", work, "head", url(r, m.user.head)));
	}

	/** model.team.AfficheResult, newest first. */
	private JsonObject affiches(Req r) {
		Team t = team(r);
		member(t, r.user);
		JsonArray list = new JsonArray();
		for (int i = t.affiches.size() - 1; i >= 0; i--) {
			list.add(t.affiches.get(i).deepCopy());
		}
		return ok("", list);
	}

	private JsonObject unReadList(Req r) {
		String nid = need(r, "nid", "缺少通告id");
		for (Team t : teams.values()) {
			for (Sheet s : t.sheets) {
				if (s.nid.equals(nid)) {
					member(t, r.user);
					JsonArray list = new JsonArray();
					for (Member m : unread(t, s)) {
						list.add(obj("uid", m.user.uid, "name", m.user.name));
					}
					return ok("", list);
				}
			}
		}
		throw new Refuse(-52, "通告不存在");
	}

	private static List<Member> unread(Team t, Sheet s) {
		return t.members.values().stream().filter(m -> !s.readers.contains(m.user.uid)).collect(Collectors.toList());
	}

	private static final Comparator<Sheet> NEWEST_FIRST = Comparator.comparing((Sheet s) -> s.date)
			.thenComparing(s -> Integer.parseInt(s.nid)).reversed();

	/**
	 * Loads call sheets: a JSON array of {"team": team name, "date": "yyyy-MM-dd", "name": optional
	 * label for the calendar, and AnnouncementResult.data's fields: day, time, week, venue, remarks,
	 * weather, timePlan, jobPlan, actor, department}. They wait for a team of that name.
	 */
	void loadSheets(String json) {
		if (json == null || json.trim().isEmpty()) {
			return;
		}
		JsonElement root;
		try {
			root = JsonParser.parseString(json);
		} catch (JsonParseException e) {
			throw new IllegalArgumentException("call sheets: bad JSON: " + e.getMessage(), e);
		}
		badSheets(!root.isJsonArray(), "expected a JSON array of entries");
		for (JsonElement e : root.getAsJsonArray()) {
			badSheets(!e.isJsonObject(), "each entry must be an object");
			JsonObject entry = e.getAsJsonObject();
			Sheet s = new Sheet();
			s.nid = String.valueOf(nextNid++);
			s.teamName = string(entry, "team");
			badSheets(s.teamName.isEmpty(), "entry without \"team\"");
			String date = string(entry, "date");
			badSheets(!date.matches("\\d{4}-\\d{2}-\\d{2}"), "\"date\" must be yyyy-MM-dd: " + date);
			LocalDate day = LocalDate.parse(date);
			s.date = date;
			s.body = new JsonObject();
			for (Map.Entry<String, JsonElement> field : entry.entrySet()) {
				if (!Set.of("team", "date", "name").contains(field.getKey())) {
					s.body.add(field.getKey(), field.getValue().deepCopy());
				}
			}
			for (String key : new String[] { "day", "remarks", "venue" }) {
				s.body.addProperty(key, string(entry, key));
			}
			s.body.addProperty("time", string(entry, "time").isEmpty() ? date : string(entry, "time"));
			s.body.addProperty("week", string(entry, "week").isEmpty() ? WEEK[day.getDayOfWeek().getValue() - 1] : string(entry, "week"));
			for (String key : new String[] { "timePlan", "jobPlan", "department" }) {
				if (!s.body.has(key) || !s.body.get(key).isJsonArray()) {
					s.body.add(key, new JsonArray());
				}
			}
			if (!s.body.has("weather") || !s.body.get("weather").isJsonObject()) {
				s.body.add("weather", obj("sunrise", "", "sunset", "", "temperature", "", "weather", "", "wind", ""));
			}
			String name = string(entry, "name");
			s.name = !name.isEmpty() ? name : s.body.get("day").getAsString().isEmpty() ? date + " 通告" : "第" + s.body.get("day").getAsString() + "天通告";
			Team t = teamByName(s.teamName, null);
			(t != null ? t.sheets : pendingSheets).add(s);
		}
	}

	private static void badSheets(boolean bad, String msg) {
		if (bad) {
			throw new IllegalArgumentException("call sheets: " + msg);
		}
	}

	// ---- helpers ----

	static JsonObject fail(int ret, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("ret", ret);
		o.addProperty("msg", msg);
		return o;
	}

	private static JsonObject ok(String msg, JsonElement data) {
		JsonObject o = fail(0, msg);
		if (data != null) {
			o.add("data", data);
		}
		return o;
	}

	/** A JSON object from name, value pairs (String, Number or JsonElement; null → ""). */
	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) kv[i], (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else {
				o.addProperty((String) kv[i], v == null ? "" : v.toString());
			}
		}
		return o;
	}

	private static String string(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && e.isJsonPrimitive() ? e.getAsString().trim() : "";
	}

	private static void refuseIf(boolean refuse, int ret, String msg) {
		if (refuse) {
			throw new Refuse(ret, msg);
		}
	}

	private static String need(Req r, String name, String msg) {
		String v = r.p(name);
		if (v.isEmpty()) {
			throw new Refuse(-1, msg);
		}
		return v;
	}

	private static String phone(Req r) {
		String phone = need(r, "phone", "请输入手机号！");
		refuseIf(!phone.matches("1\\d{10}"), -1, "手机号格式有误！");
		return phone;
	}

	/** The app sends md5(password) (32 lowercase hex); kept and compared as given. */
	private static String password(Req r) {
		return need(r, "password", "请输入密码！");
	}

	private static String flag(Req r, String name, String msg) {
		String v = r.p(name);
		if (!v.equals("0") && !v.equals("1")) {
			throw new Refuse(-1, msg);
		}
		return v;
	}

	private static String type(String type) {
		refuseIf(!TYPES.contains(type), -1, "影片类型不正确");
		return type;
	}

	private static String teamPassword(String password) {
		refuseIf(password.length() != 6, -1, "请输入六位进组密码！");
		return password;
	}

	private static String date(String value, boolean emptyOk, String msg) {
		if (value.isEmpty() && emptyOk) {
			return value;
		}
		try {
			LocalDate.parse(value);
			return value;
		} catch (DateTimeParseException e) {
			throw new Refuse(-1, msg);
		}
	}

	/** [{"work":…, "department":…}] as WorkSetActivity sends it; rows missing either are dropped. */
	private static List<String[]> identities(Req r) {
		List<String[]> list = new ArrayList<>();
		try {
			JsonElement root = JsonParser.parseString(r.p("identity"));
			if (root.isJsonArray()) {
				for (JsonElement e : root.getAsJsonArray()) {
					if (e.isJsonObject()) {
						String department = string(e.getAsJsonObject(), "department");
						String work = string(e.getAsJsonObject(), "work");
						if (!department.isEmpty() && !work.isEmpty()) {
							list.add(new String[] { department, work });
						}
					}
				}
			}
		} catch (JsonParseException e) {
			throw new Refuse(-1, "身份信息格式错误");
		}
		refuseIf(list.isEmpty(), -1, "请设置您的部门和职务");
		return list;
	}

	private static String mask(String phone) {
		return phone.length() < 8 ? "*".repeat(phone.length())
				: phone.substring(0, 3) + "*".repeat(phone.length() - 7) + phone.substring(phone.length() - 4);
	}

	private Team team(Req r) {
		Team t = teams.get(need(r, "tid", "缺少剧组id"));
		refuseIf(t == null, -20, "剧组不存在");
		return t;
	}

	private static Member member(Team t, User u) {
		Member m = t.members.get(u.uid);
		refuseIf(m == null, -24, "您不是该剧组成员");
		return m;
	}

	private static Member target(Team t, Req r) {
		Member m = t.members.get(need(r, "uid", "缺少成员id"));
		refuseIf(m == null, -25, "该成员不在剧组中");
		return m;
	}

	private static void creatorOnly(Member m) {
		refuseIf(!CREATOR.equals(m.jurisdiction), -4, "只有创建人可以进行此操作");
	}

	private static Member adminOnly(Member m) {
		refuseIf(!CREATOR.equals(m.jurisdiction) && !ADMIN.equals(m.jurisdiction), -4, "只有管理员和创建人可以管理公告");
		return m;
	}

	private Team teamByName(String name, Team except) {
		for (Team t : teams.values()) {
			if (t != except && t.name.equals(name)) {
				return t;
			}
		}
		return null;
	}

	private User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private String newToken(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.uid);
		return token;
	}

	private void sendCode(String phone, Map<String, String> codes) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		lastCodes.put(phone, code);
		System.out.println("SMS code for " + phone + ": " + code);
	}

	/** Keeps an upload; returns its file name under /files/. */
	private String store(Upload upload) {
		refuseIf(upload.bytes().length == 0, -1, "上传的图片为空");
		String ext = "";
		int dot = upload.filename().lastIndexOf('.');
		if (dot >= 0 && upload.filename().substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
			ext = upload.filename().substring(dot).toLowerCase();
		}
		String name = "img" + (nextFile++) + ext;
		files.put(name, upload.bytes());
		return name;
	}

	private static String url(Req r, String file) {
		return file.isEmpty() ? "" : "http://" + r.host + "/files/" + file;
	}

	private String cityName(String city) {
		String[] region = regions.get(city);
		if (region == null) {
			return "";
		}
		String[] parent = regions.get(region[0]);
		return parent == null ? region[1] : parent[1] + " " + region[1];
	}

	/** regions.txt ("id parentId name" a line): from the class path, else stubs/server/regions.txt. */
	private static Map<String, String[]> loadRegions() {
		Map<String, String[]> map = new HashMap<>();
		Path path = Paths.get("stubs", "server", "regions.txt");
		InputStream found = ApiState.class.getResourceAsStream("regions.txt");
		try (InputStream in = found != null ? found : Files.exists(path) ? Files.newInputStream(path) : null) {
			if (in == null) {
				System.err.println("regions.txt not found: city_name stays empty");
				return map;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = reader.readLine()) != null;) {
				String[] parts = line.trim().split("\\s+", 3);
				if (parts.length == 3 && !line.startsWith("#")) {
					map.put(parts[0], new String[] { parts[1], parts[2] });
				}
			}
		} catch (IOException e) {
			System.err.println("regions.txt unreadable: " + e);
		}
		return map;
	}
}
