/*
 * Stands in for the app's back-end service: the interface service the app reaches at
 * http://api.vnumber.example:8080/vpn/interfaceService/... and
 * http://www.vnumber.example:8080/vpn/interfaceService/..., and the identity-photo upload at
 * http://www.app-server.example:8080/vpn/image/upload (stubs/hosts maps those names to 127.0.0.1).
 *
 * One in-memory HTTP server on 127.0.0.1:8080. Each request carries its parameters in plain form
 * plus "request" = Base64 of the signed JSON (requestId, key, hashCode, ...); the answer is
 * {requestId, code, desc, data} with the request's requestId echoed. All answers come from the
 * state kept here: users by real number, the user key issued at login, check codes (printed and
 * kept on this object, there is no SMS gateway), free virtual numbers per area, each claimed
 * number with its blacklist, do-not-disturb periods, switches, photos and calls, invitations and
 * feedback.
 *
 * Keys: getCheckCode and a login carrying a check code are the only calls taken without a user
 * key (any non-empty signing key; the check code may itself be the signing key). Every other call
 * needs the key issued at the user's last code login: unknown user 1001, other key 1003.
 */
package com.talrovik.fiveonenumber.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	public static final int PORT = 8080;
	private static final String API = "/vpn/interfaceService/";
	private static final String UPLOAD = "/vpn/image/upload";
	private static final long CODE_LIFETIME = 5 * 60 * 1000L;
	/** Parameter names a check code may arrive under. */
	private static final String[] CODE_NAMES = { "checkCode", "code", "verifyCode", "validateCode", "smsCode",
			"verificationCode" };
	/** Parameter names of the number to bind (bind flow). */
	private static final String[] BIND_NAMES = { "bindPhone", "phone", "virtualPhone" };
	/** Prefixes of real numbers on the operator's own network (User.cNet = 1). */
	private static final String[] OWN_NET = { "133", "153", "173", "177", "180", "181", "189", "199" };
	/** areaId values that ask for numbers of any area (2299 = recommended numbers). */
	private static final Set<String> ANY_AREA = new HashSet<String>(Arrays.asList("0", "2299"));

	private static StubServer sShared;

	/** The server shared by all tests of one JVM. */
	public static synchronized StubServer get() {
		if (sShared == null) {
			sShared = new StubServer();
		}
		return sShared;
	}

	/** A user: the real number, the current user key and the own virtual number. */
	public static class User {
		public String userNo;
		public String userKey;
		public int cNet;
		public String operatorId = "1";
		public String areaId;
		public String areaName;
		public String invitationCode;
		public String clientId;
		/** The invitation code this user redeemed, one per user. */
		public String redeemedCode;
		public VNumber number;
		/** Rewards for friends who redeemed this user's code. */
		public final List<Invitation> invitations = new ArrayList<Invitation>();
		public final List<String> feedback = new ArrayList<String>();
	}

	/** A virtual number (or a bound real SIM) with everything kept per number. */
	public static class VNumber {
		public String virtualPhone;
		public String areaId;
		public String areaName;
		public String accessCode;
		public String checkEndTime;
		public String fee = "10";
		public String chargeType = "0";
		public int sid;
		/** 1 = active (ordered / topped up), 0 = not yet. */
		public int status;
		/** 1 = number-card package, 2 = free service, 3 = normal. */
		public int busiType = 3;
		/** 0 = not verified, 1 = verified, 2 = being verified. */
		public int isValid;
		/** 0 = on, 1 = off. */
		public int powerFlag;
		/** 1 = platform number, 2 = bound real SIM. */
		public int virtualType = 1;
		/** "0" = SMS notice on, "1" = off. */
		public String smsNotice = "0";
		/** Balance in fen. */
		public long balance;
		public boolean realSmsRequested;
		public final Map<String, Black> blacklist = new LinkedHashMap<String, Black>();
		public final Map<Integer, Period> periods = new LinkedHashMap<Integer, Period>();
		/** Other party -> calls placed through this number with it. */
		public final Map<String, Integer> calls = new HashMap<String, Integer>();
		/** Identity photos by form field (facePhoto, backPhoto, handPhoto). */
		public final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	}

	public static class Black {
		public String blackPhone;
		public int isValid = 1;
		public String setTime;
		public String msgMemo;
	}

	public static class Period {
		public int id;
		public String weeks;
		public String startTime;
		public String endTime;
		public String callLimit;
		public String smsLimit;
		public int isValid = 1;
	}

	public static class Invitation {
		public int id;
		public String realPhone;
		public String fee = "10";
		public String invitationTime;
		public String validTime;
		/** "0" = not exchanged, "1" = exchanged, "2" = used up. */
		public String status = "0";
	}

	private static class Reply {
		final int code;
		final String desc;
		final JsonElement data;

		Reply(int code, String desc, JsonElement data) {
			this.code = code;
			this.desc = desc;
			this.data = data;
		}
	}

	private final Gson mGson = new Gson();
	private final Random mRandom = new Random();
	private HttpServer mServer;
	private final Map<String, String> mAreas = new LinkedHashMap<String, String>();
	private final Map<String, String> mAreaCodes = new HashMap<String, String>();
	private final Map<String, List<String>> mPool = new LinkedHashMap<String, List<String>>();
	private final Map<String, User> mUsers = new HashMap<String, User>();
	private final Map<String, VNumber> mNumbers = new HashMap<String, VNumber>();
	private final Map<String, String> mCodes = new HashMap<String, String>();
	private final Map<String, Long> mCodeExpiry = new HashMap<String, Long>();
	private final Set<String> mVerified = new HashSet<String>();
	private final Map<String, Integer> mHits = new HashMap<String, Integer>();
	private String mForgedRequestId;
	private int mNextId;

	public StubServer() {
		reset();
	}

	/** Starts listening on port 8080 of the address the app's host names resolve to (stubs/hosts); does nothing when already running. */
	public synchronized StubServer start() {
		if (mServer == null) {
			try {
				mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.vnumber.example"), PORT), 0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			mServer.createContext("/", this::handle);
			mServer.start();
		}
		return this;
	}

	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	/** Drops all state and sets up the areas and their pools of free numbers again. */
	public synchronized void reset() {
		mAreas.clear();
		mAreaCodes.clear();
		mPool.clear();
		mUsers.clear();
		mNumbers.clear();
		mCodes.clear();
		mCodeExpiry.clear();
		mVerified.clear();
		mHits.clear();
		mForgedRequestId = null;
		mNextId = 1;
		mAreas.put("0", "不限");
		String[][] areas = { { "1", "成都", "028" }, { "2", "绵阳", "0816" }, { "3", "德阳", "0838" } };
		for (String[] a : areas) {
			mAreas.put(a[0], a[1]);
			mAreaCodes.put(a[0], a[2]);
			for (int i = 1; i <= 8; i++) {
				addFreeNumber(a[0], String.format("170%02d%06d", Integer.parseInt(a[0]), i));
			}
		}
	}

	/** The check code last issued for a phone number and not used yet, or null. */
	public synchronized String lastCheckCode(String phone) {
		return mCodes.get(norm(phone));
	}

	/** Puts a free virtual number into an area's pool (an unknown area is added under its id). */
	public synchronized void addFreeNumber(String areaId, String virtualPhone) {
		if (!mAreas.containsKey(areaId)) {
			mAreas.put(areaId, areaId);
		}
		List<String> pool = mPool.get(areaId);
		if (pool == null) {
			pool = new ArrayList<String>();
			mPool.put(areaId, pool);
		}
		pool.add(norm(virtualPhone));
	}

	/** The free numbers of an area, in the order they are offered. */
	public synchronized List<String> freeNumbers(String areaId) {
		List<String> pool = mPool.get(areaId);
		return pool == null ? new ArrayList<String>() : new ArrayList<String>(pool);
	}

	public synchronized User user(String userNo) {
		return mUsers.get(norm(userNo));
	}

	/** A claimed or bound number, or null. Its fields may be changed to set up a state. */
	public synchronized VNumber number(String virtualPhone) {
		return mNumbers.get(norm(virtualPhone));
	}

	/** Logs a user in as a code login does (new user key) and returns the User JSON the app gets. */
	public synchronized String signIn(String userNo) {
		User u = codeLogin(norm(userNo));
		return userJson(u).toString();
	}

	/** Gives a signed-in user a free number from the pool as claiming does; returns the User JSON. */
	public synchronized String giveNumber(String userNo, String virtualPhone) {
		Reply r = claim(user(userNo), norm(virtualPhone));
		if (r.code != 0) {
			throw new IllegalStateException(r.desc);
		}
		return r.data.toString();
	}

	/** Records a call placed through a virtual number with another party (as the platform does). */
	public synchronized void placeCall(String virtualPhone, String otherParty) {
		VNumber n = number(virtualPhone);
		String other = norm(otherParty);
		Integer c = n.calls.get(other);
		n.calls.put(other, c == null ? 1 : c + 1);
	}

	/** Replaces a user's key, as a login elsewhere does: the key the app holds becomes unknown. */
	public synchronized void expireUserKey(String userNo) {
		user(userNo).userKey = newKey();
	}

	/** The next answer carries this requestId instead of the request's own. */
	public synchronized void forgeNextRequestId(String requestId) {
		mForgedRequestId = requestId;
	}

	/** How many requests reached an action (e.g. "login", "receiveGeTui", "upload"). */
	public synchronized int requestCount(String action) {
		Integer c = mHits.get(action);
		return c == null ? 0 : c;
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> form = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		parseUrlEncoded(ex.getRequestURI().getRawQuery(), form);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			parseMultipart(body, type, form, files);
		} else {
			parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
		}
		String action = path.substring(path.lastIndexOf('/') + 1);
		JsonObject req = decode(form.get("request"));
		String requestId = "";
		Reply reply;
		synchronized (this) {
			Integer c = mHits.get(action);
			mHits.put(action, c == null ? 1 : c + 1);
			if (req == null) {
				reply = fail(1004, "请求参数错误");
			} else {
				if (req.has("requestId")) {
					requestId = req.get("requestId").getAsString();
				}
				checkSign(action, req);
				try {
					reply = route(path, action, params(form, req), files);
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply = fail(5000, "服务器异常");
				}
			}
			if (mForgedRequestId != null) {
				requestId = mForgedRequestId;
				mForgedRequestId = null;
			}
		}
		JsonObject out = new JsonObject();
		out.addProperty("requestId", requestId);
		out.addProperty("code", String.valueOf(reply.code));
		out.addProperty("desc", reply.desc);
		out.add("data", reply.data);
		byte[] bytes = ascii(out.toString()).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private Reply route(String path, String action, Map<String, String> p, Map<String, byte[]> files) {
		boolean api = path.startsWith(API);
		if (!api && !path.equals(UPLOAD)) {
			return fail(4004, "接口不存在");
		}
		if (action.equals("getCheckCode")) {
			return sendCheckCode(p);
		}
		if (action.equals("login")) {
			return login(p);
		}
		User u = mUsers.get(norm(p.get("userNo")));
		if (u == null) {
			return fail(1001, "用户不存在，请重新登录");
		}
		if (!u.userKey.equals(p.get("key"))) {
			return fail(1003, "数据校验错误，请重新登录");
		}
		switch (action) {
		case "getAreaList":
			return areaList();
		case "queryVirtualList":
			return freeList(p.get("areaId"), p.get("busiType"));
		case "registerByVirtualphone":
			return claim(u, norm(p.get("virtualPhone")));
		case "receiveGeTui":
			if (p.get("clientId") == null) {
				return fail(1004, "参数错误");
			}
			u.clientId = p.get("clientId");
			return ok("更新成功", "");
		case "verifyPhone":
			return verifyPhone(p);
		case "bandingPhone":
			return bindPhone(u, p);
		default:
			break;
		}
		VNumber n = u.number;
		if (n == null || !n.virtualPhone.equals(norm(p.get("virtualPhone")))) {
			return fail(2001, "该小号不存在或已注销");
		}
		if (!api) {
			return upload(n, files);
		}
		switch (action) {
		case "getUserVirtualphoneStatus":
			return ok("获取成功", numberJson(n));
		case "delUservirtualphone":
			return logoff(u);
		case "manulTransfer":
			n.status = 1;
			return ok("订购成功", "");
		case "getUserFee": {
			JsonObject fee = new JsonObject();
			fee.addProperty("phoneFee", String.valueOf(n.balance));
			fee.addProperty("actualFee", String.valueOf(n.balance));
			return ok("获取成功", fee);
		}
		case "getSmsNoticeStatus":
			return ok("获取成功", n.smsNotice);
		case "setSmsNoticeStatus": {
			String t = p.get("operType");
			if (!"0".equals(t) && !"1".equals(t)) {
				return fail(1004, "参数错误");
			}
			n.smsNotice = t;
			return ok("设置成功", "");
		}
		case "getPhonePowerStatus":
			return ok("获取成功", String.valueOf(n.powerFlag));
		case "setPhonePowerStatus": {
			String f = first(p, "powerFlag", "powerStatus", "operType", "actType", "status");
			if (!"0".equals(f) && !"1".equals(f)) {
				return fail(1004, "参数错误");
			}
			n.powerFlag = Integer.parseInt(f);
			return ok("设置成功", "");
		}
		case "addUserBlackPhone":
			return addBlack(n, p);
		case "delUserBlackPhone":
			if (n.blacklist.remove(norm(p.get("blackPhone"))) == null) {
				return fail(4001, "该号码不在黑名单中");
			}
			return ok("移除成功", "");
		case "getUserBlacklist":
			return ok("获取成功", mGson.toJsonTree(new ArrayList<Black>(n.blacklist.values())));
		case "getUserPeriodlist":
			return ok("获取成功", mGson.toJsonTree(new ArrayList<Period>(n.periods.values())));
		case "addUserPeriod":
		case "updateUserPeriod":
			return savePeriod(n, p, action.equals("addUserPeriod"));
		case "delUserPeriod":
			if (n.periods.remove(toInt(p.get("id"))) == null) {
				return fail(4001, "该时段不存在");
			}
			return ok("删除成功", "");
		case "setUserPeriodStatus": {
			Period pd = n.periods.get(toInt(p.get("id")));
			String t = p.get("actType");
			if (pd == null) {
				return fail(4001, "该时段不存在");
			}
			if (!"0".equals(t) && !"1".equals(t)) {
				return fail(1004, "参数错误");
			}
			pd.isValid = Integer.parseInt(t);
			return ok(pd.isValid == 1 ? "已启用" : "已停用", "");
		}
		case "changeInvitationCode":
			return redeem(u, n, p.get("invitationCode"));
		case "queryInvitationList":
			return ok("获取成功", mGson.toJsonTree(u.invitations));
		case "changeMyInvitation":
			return exchange(u, n, toInt(p.get("invitationId")));
		case "totalMyInvitationChange": {
			int total = 0;
			for (Invitation i : u.invitations) {
				if ("1".equals(i.status)) {
					total += Integer.parseInt(i.fee);
				}
			}
			return ok("获取成功", String.valueOf(total));
		}
		case "feedback": {
			String q = p.get("questionText");
			if (q == null || q.trim().isEmpty()) {
				return fail(1004, "反馈内容不能为空");
			}
			u.feedback.add(q);
			return ok("感谢您的反馈", "");
		}
		case "calledno": {
			Integer c = n.calls.get(norm(p.get("calledNo")));
			return ok("获取成功", new JsonPrimitive(c == null ? 0 : c));
		}
		case "receiverCalledno":
			return requestCall(n, p.get("calledNo"));
		case "getRealSms":
			n.realSmsRequested = true;
			System.out.println("[StubServer] real-name SMS for " + n.virtualPhone + " sent to " + u.userNo);
			return ok("短信已发送，请注意查收", "");
		case "syncAdditionInfo":
			Map<String, byte[]> photos = new HashMap<String, byte[]>();
			for (String k : new String[] { "facePhoto", "backPhoto", "handPhoto" }) {
				if (p.get(k) != null) {
					photos.put(k, Base64.getMimeDecoder().decode(p.get(k)));
				}
			}
			return upload(n, photos);
		default:
			return fail(4004, "接口不存在");
		}
	}

	// ---------------------------------------------------------------- actions

	private Reply sendCheckCode(Map<String, String> p) {
		String phone = norm(first(p, BIND_NAMES));
		if (phone == null) {
			phone = norm(p.get("userNo"));
		}
		if (phone == null || !phone.matches("1\\d{10}")) {
			return fail(1004, "手机号码格式不正确");
		}
		String code = String.format("%06d", mRandom.nextInt(1000000));
		mCodes.put(phone, code);
		mCodeExpiry.put(phone, System.currentTimeMillis() + CODE_LIFETIME);
		System.out.println("[StubServer] check code for " + phone + ": " + code);
		return ok("验证码已发送", "");
	}

	/** Uses up the pending check code of a number when it matches. */
	private boolean takeCode(String phone, String code) {
		String pending = mCodes.get(phone);
		if (pending == null || code == null || !pending.equals(code.trim())) {
			return false;
		}
		mCodes.remove(phone);
		return mCodeExpiry.remove(phone) >= System.currentTimeMillis();
	}

	private Reply login(Map<String, String> p) {
		String no = norm(p.get("userNo"));
		String key = p.get("key");
		User u = mUsers.get(no);
		String code = first(p, CODE_NAMES);
		if (code == null) {
			// Without a check code this is the auto-login with the stored user key.
			if (u != null && u.userKey.equals(key)) {
				return ok("登录成功", userJson(u));
			}
			if (!mCodes.containsKey(no)) {
				return u == null ? fail(1001, "用户不存在，请重新登录") : fail(1003, "数据校验错误，请重新登录");
			}
			// A pending check code sent as the signing key.
			code = key;
		}
		if (!takeCode(no, code)) {
			return fail(1002, "验证码错误或已过期");
		}
		return ok("登录成功", userJson(codeLogin(no)));
	}

	/** Creates the user when new and issues a new user key. */
	private User codeLogin(String no) {
		User u = mUsers.get(no);
		if (u == null) {
			u = new User();
			u.userNo = no;
			u.cNet = 0;
			for (String prefix : OWN_NET) {
				if (no.startsWith(prefix)) {
					u.cNet = 1;
				}
			}
			u.areaId = "1";
			u.areaName = mAreas.get("1");
			do {
				u.invitationCode = Long.toString(100000000L + mRandom.nextInt(900000000), 36).toUpperCase();
			} while (codeOwner(u.invitationCode) != null);
			mUsers.put(no, u);
		}
		u.userKey = newKey();
		return u;
	}

	private Reply areaList() {
		JsonArray list = new JsonArray();
		for (Map.Entry<String, String> a : mAreas.entrySet()) {
			JsonObject o = new JsonObject();
			o.addProperty("areaId", a.getKey());
			o.addProperty("areaName", a.getValue());
			o.addProperty("areaCode", mAreaCodes.containsKey(a.getKey()) ? mAreaCodes.get(a.getKey()) : "");
			list.add(o);
		}
		return ok("获取成功", list);
	}

	private Reply freeList(String areaId, String busiType) {
		JsonArray list = new JsonArray();
		for (Map.Entry<String, List<String>> e : mPool.entrySet()) {
			if (areaId == null || ANY_AREA.contains(areaId) || areaId.equals(e.getKey())) {
				for (String vp : e.getValue()) {
					if (list.size() < 20) {
						VNumber n = newNumber(vp, e.getKey());
						n.busiType = busiType == null ? 3 : toInt(busiType);
						list.add(numberJson(n));
					}
				}
			}
		}
		return ok("获取成功", list);
	}

	private VNumber newNumber(String vp, String areaId) {
		VNumber n = new VNumber();
		n.virtualPhone = vp;
		n.areaId = areaId;
		n.areaName = mAreas.get(areaId);
		n.accessCode = "1069" + vp;
		n.checkEndTime = LocalDate.now().plusDays(30).toString();
		return n;
	}

	/** Moves a free number from its pool to the user; desc is the real-name deadline. */
	private Reply claim(User u, String vp) {
		if (vp == null) {
			return fail(1004, "请选择号码");
		}
		if (u.number != null) {
			return fail(3002, "您已拥有小号");
		}
		for (Map.Entry<String, List<String>> e : mPool.entrySet()) {
			if (e.getValue().remove(vp)) {
				VNumber n = newNumber(vp, e.getKey());
				n.sid = mNextId++;
				if (u.cNet == 1) {
					// Number-card package: pre-occupied until ordered, verified by the network.
					n.busiType = 1;
					n.isValid = 1;
				}
				mNumbers.put(vp, n);
				u.number = n;
				return ok(n.checkEndTime, userJson(u));
			}
		}
		return fail(3001, mNumbers.containsKey(vp) ? "该号码已被领取" : "该号码不存在");
	}

	private Reply logoff(User u) {
		VNumber n = u.number;
		mNumbers.remove(n.virtualPhone);
		u.number = null;
		if (n.virtualType == 1) {
			mPool.get(n.areaId).add(n.virtualPhone);
			return ok("注销成功", "");
		}
		return ok("解绑成功", "");
	}

	private Reply verifyPhone(Map<String, String> p) {
		String phone = norm(first(p, BIND_NAMES));
		if (!takeCode(phone, first(p, CODE_NAMES))) {
			return fail(1002, "验证码错误或已过期");
		}
		mVerified.add(phone);
		return ok("验证成功", "");
	}

	/** Binds a real SIM, checked by a code or by an earlier verifyPhone, as the user's number. */
	private Reply bindPhone(User u, Map<String, String> p) {
		String phone = norm(first(p, BIND_NAMES));
		String code = first(p, CODE_NAMES);
		if (phone == null || !phone.matches("1\\d{10}") || phone.equals(u.userNo)) {
			return fail(1004, "请输入正确的手机号码");
		}
		if (u.number != null) {
			return fail(3002, "您已拥有小号");
		}
		if (mNumbers.containsKey(phone)) {
			return fail(3001, "该号码已被绑定");
		}
		if (!(code != null ? takeCode(phone, code) : mVerified.contains(phone))) {
			return fail(1002, "验证码错误或已过期");
		}
		mVerified.remove(phone);
		VNumber n = newNumber(phone, u.areaId);
		n.sid = mNextId++;
		n.virtualType = 2;
		n.status = 1;
		n.isValid = 1;
		mNumbers.put(phone, n);
		u.number = n;
		return ok("绑定成功", userJson(u));
	}

	private Reply addBlack(VNumber n, Map<String, String> p) {
		String phone = norm(p.get("blackPhone"));
		if (phone == null || phone.isEmpty()) {
			return fail(1004, "请输入号码");
		}
		Black b = new Black();
		b.blackPhone = phone;
		b.msgMemo = p.get("msgMemo");
		b.setTime = LocalDate.now().toString();
		n.blacklist.put(phone, b);
		return ok("添加成功", "");
	}

	private Reply savePeriod(VNumber n, Map<String, String> p, boolean add) {
		Period pd = add ? new Period() : n.periods.get(toInt(p.get("id")));
		if (pd == null) {
			return fail(4001, "该时段不存在");
		}
		String start = p.get("startTime");
		String end = p.get("endTime");
		String weeks = p.get("weeks");
		if (start == null || !start.matches("\\d{4}") || end == null || !end.matches("\\d{4}") || weeks == null
				|| !weeks.matches(".*[1-7].*")) {
			return fail(1004, "时段参数错误");
		}
		pd.startTime = start;
		pd.endTime = end;
		pd.weeks = weeks;
		pd.callLimit = p.get("callLimit");
		pd.smsLimit = p.get("smsLimit");
		if (add) {
			pd.id = mNextId++;
			n.periods.put(pd.id, pd);
			return ok("添加成功", "");
		}
		return ok("修改成功", "");
	}

	private User codeOwner(String invitationCode) {
		for (User o : mUsers.values()) {
			if (o.invitationCode.equalsIgnoreCase(invitationCode)) {
				return o;
			}
		}
		return null;
	}

	/** Redeems a friend's invitation code: a reward for the friend, 10 yuan for this number. */
	private Reply redeem(User u, VNumber n, String code) {
		if (u.redeemedCode != null) {
			return fail(1062, "您已兑换过邀请码");
		}
		User inviter = code == null ? null : codeOwner(code.trim());
		if (inviter == null) {
			return fail(4001, "邀请码不存在");
		}
		if (inviter == u) {
			return fail(1004, "不能使用自己的邀请码");
		}
		u.redeemedCode = inviter.invitationCode;
		n.balance += 1000;
		Invitation i = new Invitation();
		i.id = mNextId++;
		i.realPhone = u.userNo.substring(0, 3) + "****" + u.userNo.substring(u.userNo.length() - 4);
		i.invitationTime = LocalDate.now().toString();
		i.validTime = LocalDate.now().plusDays(30).toString();
		inviter.invitations.add(i);
		return ok("兑换成功", "");
	}

	/** Exchanges one reward of this user onto the number's balance. */
	private Reply exchange(User u, VNumber n, int id) {
		for (Invitation i : u.invitations) {
			if (i.id == id) {
				if (!"0".equals(i.status)) {
					return fail(1004, "该奖励已兑换");
				}
				if (LocalDate.parse(i.validTime).isBefore(LocalDate.now())) {
					return fail(1004, "该奖励已过期");
				}
				i.status = "1";
				n.balance += Long.parseLong(i.fee) * 100;
				return ok("兑换成功", "");
			}
		}
		return fail(4001, "该奖励不存在");
	}

	/** A call placed through the number: refused while the number is unverified or off. */
	private Reply requestCall(VNumber n, String calledNo) {
		String other = norm(calledNo);
		if (other == null || other.isEmpty()) {
			return fail(1004, "请输入号码");
		}
		if (n.isValid != 1) {
			return fail(339105602, "您的小号尚未完成身份认证");
		}
		if (n.powerFlag > 0) {
			return fail(2314803, "您的小号已关机");
		}
		Integer c = n.calls.get(other);
		n.calls.put(other, c == null ? 1 : c + 1);
		return ok("呼叫成功", "");
	}

	/** Keeps the three identity photos and puts the number under verification. */
	private Reply upload(VNumber n, Map<String, byte[]> photos) {
		for (String k : new String[] { "facePhoto", "backPhoto", "handPhoto" }) {
			byte[] b = photos.get(k);
			if (b == null || b.length == 0) {
				return fail(1004, "请上传完整的身份证照片");
			}
		}
		if (n.isValid == 1) {
			return fail(1004, "该小号已完成身份认证");
		}
		n.photos.putAll(photos);
		n.isValid = 2;
		return ok("上传成功", "");
	}

	// ---------------------------------------------------------------- JSON

	private JsonObject numberJson(VNumber n) {
		JsonObject o = new JsonObject();
		o.addProperty("virtualPhone", n.virtualPhone);
		o.addProperty("VirtualType", n.virtualType);
		o.addProperty("sid", n.sid);
		o.addProperty("accessCode", n.accessCode);
		o.addProperty("status", n.status);
		o.addProperty("busiType", n.busiType);
		o.addProperty("isValid", n.isValid);
		o.addProperty("powerFlag", n.powerFlag);
		o.addProperty("areaName", n.areaName);
		o.addProperty("checkEndTime", n.checkEndTime);
		o.addProperty("fee", n.fee);
		o.addProperty("chargeType", n.chargeType);
		return o;
	}

	private JsonObject userJson(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("userNo", u.userNo);
		o.addProperty("userKey", u.userKey);
		o.addProperty("cNet", u.cNet);
		o.addProperty("operatorId", u.operatorId);
		o.addProperty("areaId", u.areaId);
		o.addProperty("areaName", u.areaName);
		o.addProperty("invitationCode", u.invitationCode);
		JsonArray list = new JsonArray();
		if (u.number != null) {
			list.add(numberJson(u.number));
		}
		o.add("virtualPhoneList", list);
		return o;
	}

	private static Reply ok(String desc, Object data) {
		return new Reply(0, desc, data instanceof JsonElement ? (JsonElement) data : new JsonPrimitive((String) data));
	}

	private static Reply fail(int code, String desc) {
		return new Reply(code, desc, new JsonPrimitive(""));
	}

	/**
	 * Writes non-ASCII characters as \\uXXXX escapes, which keep the text whatever charset the
	 * reader assumes. Compact JSON has such characters only inside strings.
	 */
	private static String ascii(String json) {
		StringBuilder sb = new StringBuilder(json.length());
		for (char c : json.toCharArray()) {
			if (c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- request decoding

	private static JsonObject decode(String request) {
		if (request == null) {
			return null;
		}
		String t = request.replaceAll("[\\r\\n\\t]", "").replace(' ', '+').replace('-', '+').replace('_', '/')
				.replace("=", "");
		while (t.length() % 4 != 0) {
			t += "=";
		}
		try {
			JsonElement e = JsonParser.parseString(new String(Base64.getDecoder().decode(t), StandardCharsets.UTF_8));
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Plain form fields, overridden by the signed JSON; empty values and "null" count as absent. */
	private static Map<String, String> params(Map<String, String> form, JsonObject req) {
		Map<String, String> p = new HashMap<String, String>();
		for (Map.Entry<String, String> e : form.entrySet()) {
			if (!e.getKey().equals("request") && !e.getValue().isEmpty() && !e.getValue().equals("null")) {
				p.put(e.getKey(), e.getValue());
			}
		}
		for (Map.Entry<String, JsonElement> e : req.entrySet()) {
			if (!e.getValue().isJsonNull()) {
				p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
			}
		}
		return p;
	}

	/**
	 * Recomputes the signature (MD5 of the values in key order, hashCode and the photo fields left
	 * out) and reports a mismatch; the request is still served, since null values leave the JSON.
	 */
	private static void checkSign(String action, JsonObject req) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, JsonElement> e : new TreeMap<String, JsonElement>(req.asMap()).entrySet()) {
			String k = e.getKey();
			if (!k.equals("hashCode") && !(action.equals("syncAdditionInfo") && k.endsWith("Photo"))) {
				sb.append(e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
			}
		}
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : d) {
				hex.append(String.format("%02x", b));
			}
			JsonElement sent = req.get("hashCode");
			if (sent == null || !hex.toString().equalsIgnoreCase(sent.getAsString())) {
				System.out.println("[StubServer] signature mismatch on " + action);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void parseUrlEncoded(String s, Map<String, String> form) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void parseMultipart(byte[] body, String type, Map<String, String> form,
			Map<String, byte[]> files) {
		String boundary = attr(type, "boundary");
		if (boundary == null) {
			return;
		}
		// ISO-8859-1 maps bytes to chars one to one, so string offsets are byte offsets.
		String s = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		int pos = s.indexOf(delim);
		while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
			int headEnd = s.indexOf("\r\n\r\n", pos);
			int next = headEnd < 0 ? -1 : s.indexOf("\r\n" + delim, headEnd + 4);
			if (next < 0) {
				return;
			}
			String head = s.substring(pos + delim.length(), headEnd);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
			String name = attr(head, "name");
			if (name != null) {
				if (attr(head, "filename") != null) {
					files.put(name, content);
				} else {
					form.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next + 2;
		}
	}

	private static String attr(String header, String name) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + name + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(header);
		if (!m.find()) {
			return null;
		}
		return m.group(2) != null ? m.group(2) : m.group(1);
	}

	// ---------------------------------------------------------------- helpers

	private static String first(Map<String, String> p, String... names) {
		for (String n : names) {
			if (p.get(n) != null) {
				return p.get(n);
			}
		}
		return null;
	}

	/** Digits only, without a leading 86 country code. */
	private static String norm(String phone) {
		if (phone == null) {
			return null;
		}
		String d = phone.replaceAll("\\D", "");
		return d.length() > 11 && d.startsWith("86") ? d.substring(2) : d;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String newKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
