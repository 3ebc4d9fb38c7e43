/*
 * Backend replacement (see BackendServer): the state the answers come from. Starts with one
 * registered user (13800138000, password 123456), two public notices and the settings' pages.
 */
package stubserver;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {

	public static class User {
		public String mobileNo, password, customerId, token;
		public String userName = "", realName = "", certPid = "", certType = "01", userType = "01", email = "", tagDesc = "";
		public int authenFlag;
		/** The highest transaction log number this user sent; a login reply hands it back. */
		public long transLogNo;
		/** Real-name documents: signature uploaded, photo types (01, 02, 03) received, review remark. */
		public boolean signed;
		public final java.util.Set<String> photos = new java.util.HashSet<>();
		public String remark = "";
		public int vipLevel = 1;
		/** Account balance in cents. */
		public long balance;
		/** Senior credit cards and bound bank cards. */
		public final List<Card> creditCards = new ArrayList<>(), bankCards = new ArrayList<>();
		/** Cards paid to before, by list type (02 credit cards repaid, 03 transfer payees). */
		public final Map<String, List<Card>> payeeCards = new HashMap<>();

		public List<Card> payeeCards(String bindType) {
			return payeeCards.computeIfAbsent(bindType, t -> new ArrayList<>());
		}
	}

	/** A card: credit card (expiry yyMM, status 1 in review, 2 passed, 3 refused, 4 deleted) or bound bank card. */
	public static class Card {
		public String id, account, expiry = "", status = "1", rejectReason = "", bankId = "", bankName = "";
		/** Holder of a card paid to (null: the user). */
		public String name;
	}

	/** An order (amounts in cents) and whether it has been paid. */
	public static class Order {
		public String orderId, transLogNo, productId, desc, remark;
		public long amount, realAmount;
		public boolean paid;
		public User user;
		/** Day of the order (yyyyMMdd); where its money was paid out and how (00 paid, 23 failed, 24 offline). */
		public String date = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()), outAccount = "", outStatus = "00";
	}

	public final Map<String, Order> orders = new LinkedHashMap<>();
	/** Bank card balances in cents, by card number. */
	public final Map<String, Long> cardBalances = new HashMap<>();

	public static class Notice {
		public final String noticeCode, title, noticeContent, effectTime;

		Notice(String noticeCode, String title, String noticeContent, String effectTime) {
			this.noticeCode = noticeCode;
			this.title = title;
			this.noticeContent = noticeContent;
			this.effectTime = effectTime;
		}
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	/** SMS codes sent, by mobile number. */
	public final Map<String, String> smsCodes = new HashMap<>();
	/** Public notices, in order of their codes. */
	public final List<Notice> notices = new ArrayList<>();
	/** Pages by name: title and text. */
	public final Map<String, String[]> pages = new LinkedHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextCustomerId = 100001;

	public State() {
		User first = addUser("13800138000", encode("123456", "13800138000"));
		first.userName = "13800138000";
		Card card = new Card();
		card.id = "01";
		card.account = "6222021001122334455";
		card.bankId = "102";
		card.bankName = "中国工商银行";
		first.bankCards.add(card);
		addNotice("欢迎使用", "移动收款上线了，刷卡收款、便民缴费一站办理。", "20260101");
		addNotice("系统维护通知", "本周日凌晨 0:00-2:00 系统维护，期间暂停交易。", "20260105");
		page("UserRegist.Login", "用户服务协议", "注册即表示您同意遵守本服务协议。");
		page("shouKuan.info", "收款说明", "刷卡收款资金将结算到您绑定的银行卡。");
		page("signPerson.info", "个人认证协议", "请如实填写本人身份信息。");
		page("signmerchant.info", "商户认证协议", "请如实填写商户及法人信息。");
		page("senior.info", "高级认证说明", "上传信用卡信息完成高级认证后可提升收款额度。");
		page("ImPay.info", "收款说明", "普通收款, T+1 到账。");
		page("ImapyMuch.info", "大额收款说明", "大额收款单笔额度更高。");
		page("ImapySuper.info", "超级收款说明", "超级收款当日到账。");
		page("ImapyFree.info", "免费收款说明", "免费收款不收取手续费。");
		page("QcoinRecharge.info", "Q币充值说明", "充值成功后 Q 币即时到账。");
	}

	/** The same one-way encoding as the app's password encoder stand-in. */
	public static String encode(String pwd, String phone) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest((phone + ":" + pwd).getBytes("UTF-8"))) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public User addUser(String mobileNo, String encodedPassword) {
		User u = new User();
		u.mobileNo = mobileNo;
		u.password = encodedPassword;
		u.customerId = String.valueOf(nextCustomerId++);
		users.put(mobileNo, u);
		return u;
	}

	public Notice addNotice(String title, String content, String effectTime) {
		Notice n = new Notice(String.format("%04d", notices.size() + 1), title, content, effectTime);
		notices.add(n);
		return n;
	}

	public void page(String name, String title, String text) {
		pages.put(name, new String[] { title, text });
	}

	/** The page as HTML, or null when there is none. */
	public String page(String name) {
		String[] p = pages.get(name);
		return p == null ? null : "<html><head><meta charset=\"utf-8\"><title>" + p[0] + "</title></head><body><h3>"
				+ p[0] + "</h3><p>" + p[1] + "</p></body></html>";
	}

	/** The user whose current token this is, if its number matches. */
	public User byToken(String token, String mobileNo) {
		User u = users.get(mobileNo);
		return u != null && u.token != null && u.token.equals(token) ? u : null;
	}

	public String newToken() {
		return String.format("%032x", new java.math.BigInteger(128, random));
	}

	public String newSmsCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	void noteTransLogNo(String mobileNo, String transLogNo) {
		User u = users.get(mobileNo);
		if (u != null && transLogNo.matches("\\d+")) {
			u.transLogNo = Math.max(u.transLogNo, Long.parseLong(transLogNo));
		}
	}

	/** Home and user centre: public pictures (title, link), banks (id, name), bank cities (code, name), the
	 *  newest app version, the applicants and the feedback received, and the card numbers that refuse payouts. */
	public final List<String[]> publicPics = new ArrayList<>(), consignees = new ArrayList<>(), feedbacks = new ArrayList<>();
	public final Map<String, String> banks = new LinkedHashMap<>(), bankCities = new LinkedHashMap<>();
	public final java.util.Set<String> refusingCards = new java.util.HashSet<>();
	public String newestVersion = "3.2.2";

	{
		publicPics.add(new String[] { "便民缴费 一站办理", "/page/shouKuan.info" });
		publicPics.add(new String[] { "信用卡还款 免手续费", "/page/senior.info" });
		String[] b = { "102", "中国工商银行", "103", "中国农业银行", "104", "中国银行", "105", "中国建设银行", "308", "招商银行" };
		String[] c = { "110100", "北京市", "310100", "上海市", "440100", "广州市", "440300", "深圳市", "330100", "杭州市",
				"330200", "宁波市", "320100", "南京市", "320500", "苏州市" };
		for (int i = 0; i < b.length; i += 2) {
			banks.put(b[i], b[i + 1]);
		}
		for (int i = 0; i < c.length; i += 2) {
			bankCities.put(c[i], c[i + 1]);
		}
	}
}
