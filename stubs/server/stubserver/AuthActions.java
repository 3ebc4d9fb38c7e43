/*
 * Backend replacement (see BackendServer): real-name authentication (signature, name and ID,
 * the three document photos, status) and the senior credit cards (check, upload, list, delete).
 * A user's authenFlag moves as the documents arrive: 1 once name and ID are in, 2 (in review)
 * once the three photos are in; 3 (passed) or 4 (refused, with a remark) are set by the review.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.Calendar;

import stubserver.BackendServer.Reply;
import stubserver.BackendServer.Request;

class AuthActions {

	/**
	 * Indexed by authenFlag, 0 to 4; setFlag copies the entry for the new flag into the user's
	 * tagDesc.
	 */
	static final String[] TAGS = { "未认证", "待上传证件", "资料审核中", "实名认证通过", "实名认证未通过" };

	/**
	 * Binds each action name to a handler that reads the request and fills or fails the reply. The
	 * handlers must be called in this order: the signature first, then name and ID, then the three
	 * photos. Each step checks that the step before it is done. All handlers share the server's
	 * single State.
	 */
	static void register(BackendServer server) {
		final State state = server.state;

		// The user counts as signed only when the picture decodes and its MD5 matches. A failed
		// upload leaves the flag as it was.
		server.on("UserSignatureUpload.Req", true, (req, reply) -> {
			if (picture(req.param("signPicAscii"), req.param("picSign"), reply) != null) {
				req.user.signed = true;
			}
		});

		// The checks run in a fixed order, so a user who has not signed gets 0032 even with bad
		// data. certPid is stored upper-cased, so a trailing check letter x is saved as X.
		server.on("UserUpdateInfo.Req", true, (req, reply) -> {
			State.User u = req.user;
			if (!u.signed) {
				reply.fail("0032", "请先签署实名认证协议");
			} else if (req.param("realName").length() < 2) {
				reply.fail("0033", "姓名有误");
			} else if (!isIDCard(req.param("certPid"))) {
				reply.fail("0034", "身份证号有误");
			} else {
				u.realName = req.param("realName");
				u.certPid = req.param("certPid").toUpperCase();
				u.certType = req.param("certType");
				u.userType = req.param("userType");
				setFlag(u, 1);
				reply.put("authenFlag", u.authenFlag).put("userType", u.userType);
			}
		});

		// authenFlag 0 means name and ID were never accepted. The only accepted type codes are 01,
		// 02 and 03.
		server.on("UserIdentityPicUpload2.Req", true, (req, reply) -> {
			State.User u = req.user;
			String type = req.param("imgApplyType");
			if (u.authenFlag == 0) {
				reply.fail("0035", "请先填写实名信息");
			} else if (!type.matches("0[123]")) {
				reply.fail("0036", "证件类型有误");
			} else if (picture(req.param("img"), req.param("imgSign"), reply) != null) {
				u.photos.add(type);
				// The flag moves to 2 only from 1, or from 4 when a refused user uploads again. A
				// user who is already in review (2) or has passed (3) keeps the flag.
				if (u.photos.size() == 3 && (u.authenFlag == 1 || u.authenFlag == 4)) {
					setFlag(u, 2);
				}
			}
		});

		server.on("GetPowerMessage.Req", true, (req, reply) -> {
			JsonObject o = new JsonObject();
			// FLAG "0" allows adding senior credit cards, and only a user who passed real-name
			// review (flag 3) gets it. Every other user gets "1" and the reason in RMS.
			boolean may = req.user.authenFlag == 3;
			o.addProperty("FLAG", may ? "0" : "1");
			o.addProperty("RMS", may ? "" : "实名认证通过后才能添加精英信用卡");
			reply.put("data", o.toString());
		});

		// 查询本人 (transType 00) 或收款人 (01) 的实名信息; mobileNo 是被查询的号码
		server.on("UserInfoQuery.Req", false, (req, reply) -> {
			// This handler is registered with false and checks the token itself. The caller can be
			// someone other than the user looked up, because mobileNo may be a payee's number.
			if (AuthActions.byToken(state, req.attr("token")) == null) {
				reply.fail(BackendServer.BAD_TOKEN, "登录已失效，请重新登录");
				return;
			}
			State.User u = state.users.get(req.param("mobileNo"));
			JsonObject result = new JsonObject(), bean = new JsonObject(), o = new JsonObject();
			// An unknown number does not fail the reply. It gets resultCode 0011 inside data with
			// an empty resultBean.
			result.addProperty("resultCode", u == null ? "0011" : "0000");
			if (u != null) {
				bean.addProperty("realName", u.realName);
				bean.addProperty("certPid", u.certPid);
				bean.addProperty("authenFlag", u.authenFlag);
				bean.addProperty("remark", u.remark);
				bean.addProperty("vipLevel", String.valueOf(u.vipLevel));
				bean.addProperty("tagDesc", u.tagDesc);
				bean.addProperty("vipLevelDescription", u.vipLevel + "级用户");
			}
			o.add("result", result);
			o.add("resultBean", bean);
			reply.put("data", o.toString());
		});

		server.on("CheckAdvancedVip.Req", true, (req, reply) -> checkCard(req.user, req.param("accountNo"), "", reply));

		server.on("UploadAdvancedVip.Req", true, (req, reply) -> {
			State.User u = req.user;
			String account = req.param("accountNo"), date = req.param("CreditCardDate").replace("/", "");
			// addFlag "0" adds a new card. Any other value edits the card with this id, and find
			// skips deleted cards, so a deleted card cannot be edited.
			State.Card card = "0".equals(req.param("addFlag")) ? null : find(u, req.param("id"));
			if (!"0".equals(req.param("addFlag")) && card == null) {
				reply.fail("0043", "信用卡不存在");
			} else if (!checkCard(u, account, card == null ? "" : card.id, reply)) {
				return;
			} else if (!date.matches("(0[1-9]|1[0-2])\\d\\d") || expired(date)) {
				reply.fail("0044", "有效期有误");
			} else if (picture(req.param("signPicAscii"), req.param("picSign"), reply) != null) {
				if (card == null) {
					card = new State.Card();
					// Cards are never removed from the list, only marked "4". The list size never
					// shrinks, so size + 1 gives a fresh id.
					card.id = String.valueOf(u.creditCards.size() + 1);
					card.account = account;
					u.creditCards.add(card);
				}
				// MMYY is stored as YYMM: "1227" becomes "2712". A new or edited card goes back to
				// review (status 1) and its old reject reason is cleared.
				card.expiry = date.substring(2) + date.substring(0, 2);
				card.status = "1";
				card.rejectReason = "";
			}
		});

		server.on("GetAdvancedVipList.Req", true, (req, reply) -> {
			JsonArray list = new JsonArray();
			for (State.Card c : req.user.creditCards) {
				JsonObject o = new JsonObject();
				o.addProperty("id", c.id);
				o.addProperty("account", c.account);
				o.addProperty("bankId", c.bankId);
				o.addProperty("bankName", c.bankName.isEmpty() ? "信用卡" : c.bankName);
				o.addProperty("creditCardTime", c.expiry);
				o.addProperty("status", c.status);
				// The status string is used as an index: "1" gives in review and "4" gives
				// deleted. Deleted cards still appear in the list.
				o.addProperty("statusDesc", new String[] { "", "审核中", "审核通过", "审核未通过", "已删除" }[Integer.parseInt(c.status)]);
				o.addProperty("rejectReason", c.rejectReason);
				o.addProperty("addFlag", "1");
				list.add(o);
			}
			JsonObject o = new JsonObject();
			o.add("resultBean", list);
			reply.put("data", o.toString());
		});

		server.on("DeleteCreditCard.Req", true, (req, reply) -> {
			State.Card c = find(req.user, req.param("id"));
			if (c == null) {
				reply.fail("0043", "信用卡不存在");
			} else {
				// Deletion only marks the card "4". After that find and the duplicate check ignore
				// it, so the same number can be added again.
				c.status = "4";
			}
		});
	}

	/** The signed-in user holding this token, whichever number the request asks about. */
	static State.User byToken(State state, String token) {
		// Returns the first user whose stored token equals the given one.
		for (State.User u : state.users.values()) {
			if (token.equals(u.token)) {
				return u;
			}
		}
		return null;
	}

	static void setFlag(State.User u, int flag) {
		u.authenFlag = flag;
		u.tagDesc = TAGS[flag];
	}

	static State.Card find(State.User u, String id) {
		for (State.Card c : u.creditCards) {
			if (c.id.equals(id) && !"4".equals(c.status)) {
				return c;
			}
		}
		return null;
	}

	/** A card number that passes the Luhn check and is not one of the user's other cards. */
	static boolean checkCard(State.User u, String account, String ownId, Reply reply) {
		int sum = 0;
		for (int i = 0; i < account.length(); i++) {
			int d = account.charAt(account.length() - 1 - i) - '0';
			// Digits are counted from the right. Every second one is doubled, and 9 is taken off
			// when the double passes 9 (d > 4). For "18": 8, then 1 doubled to 2, sum 10, so it
			// passes.
			sum += i % 2 == 0 ? d : d * 2 - (d > 4 ? 9 : 0);
		}
		// The Luhn sum runs before the digit test. Any non-digit or a length outside 14 to 19
		// still rejects the number here.
		if (!account.matches("\\d{14,19}") || sum % 10 != 0) {
			reply.fail("0041", "卡号有误");
			return false;
		}
		for (State.Card c : u.creditCards) {
			if (c.account.equals(account) && !"4".equals(c.status) && !c.id.equals(ownId)) {
				reply.fail("0042", "该信用卡已添加");
				return false;
			}
		}
		return true;
	}

	static boolean expired(String mmyy) {
		Calendar now = Calendar.getInstance();
		int year = 2000 + Integer.parseInt(mmyy.substring(2)), month = Integer.parseInt(mmyy.substring(0, 2));
		// Calendar.MONTH counts from 0, hence the + 1. "0125" gives 2025 × 12 + 1, so the card is
		// expired only once February 2025 has begun; it is valid through its own month.
		return year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
	}

	/** The picture's bytes from its hex text, when its MD5 matches the sign; else the reply fails. */
	static byte[] picture(String hex, String sign, Reply reply) throws Exception {
		// The text must be non-empty hex of even length. It is then decoded two characters per
		// byte.
		if (hex.isEmpty() || hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]+")) {
			reply.fail("0030", "图片数据有误");
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
			md5.append(String.format("%02X", b));
		}
		// The MD5 is built as upper-case hex, but the sign may be given in either case.
		if (!md5.toString().equalsIgnoreCase(sign)) {
			reply.fail("0031", "图片校验失败");
			return null;
		}
		return bytes;
	}

	/** 18-digit ID: a real birth date and the ISO 7064 MOD 11-2 check digit. */
	static boolean isIDCard(String id) {
		// The pattern allows 6 digits, a birth year in 19xx or 20xx, a month from 01 to 12, a day
		// from 01 to 31 and 3 digits. The last character is a digit or X in either case.
		if (!id.matches("\\d{6}(19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]")) {
			return false;
		}
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * w[i];
		}
		// The weighted sum of the first 17 digits, mod 11, picks the check character. Remainder 0
		// needs '1' and remainder 2 needs 'X'.
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}
}
