/*
 * Backend replacement (see BackendServer): the home page's and the user centre's requests: the
 * day's trade amount, the withdrawal check and the public pictures; the trade list, a trade's fund
 * flow and its payout again to another card, banks and branches, card binding, withdrawal, an
 * order paid from the account balance, the applicant form, feedback and the version check. Amounts are in cents.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class UserCenterActions {

	/** The product of a withdrawal in the order list. */
	static final String WITHDRAW = "WD";

	static void register(BackendServer server) {
		final State state = server.state;

		server.on("dayTradeAmt.req", true, (req, reply) -> {
			long sum = 0;
			String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
			for (State.Order o : state.orders.values()) {
				if (o.user == req.user && o.paid && today.equals(o.date) && !WITHDRAW.equals(o.productId)) {
					sum += o.amount;
				}
			}
			reply.put("data", obj("tradeAmt", String.valueOf(sum)).toString());
		});

		server.on("QueryUserCash.Req", true, (req, reply) -> {
			if (req.user.bankCards.isEmpty()) {
				reply.fail("00A0", "请先绑定提现银行卡");
			} else if (req.user.balance <= 0) {
				reply.fail("00A0", "可提现余额不足");
			} else {
				reply.put("availableAmt", req.user.balance);
			}
		});

		server.on("SelectPublicPic.Req", true, (req, reply) -> {
			JsonArray list = new JsonArray();
			for (String[] p : state.publicPics) {
				list.add(obj("title", p[0], "picUrl", p[1]));
			}
			reply.put("data", UserActions.data(list));
		});

		server.on("GetTradeList.Req", true, (req, reply) -> {
			JsonArray list = new JsonArray();
			for (State.Order o : state.orders.values()) {
				if (o.user == req.user && o.paid) {
					String day = o.date.substring(0, 4) + "-" + o.date.substring(4, 6) + "-" + o.date.substring(6);
					list.add(obj("localDate", day + "|" + o.date, "localLogNo", o.transLogNo + "|" + o.transLogNo, "orderId",
							o.orderId + "|" + o.orderId, "amount", String.valueOf(o.amount), "desc",
							WITHDRAW.equals(o.productId) ? "提现" : "消费"));
				}
			}
			reply.put("data", UserActions.data(list));
		});

		server.on("GetBalanceStep.Req", true, (req, reply) -> {
			State.Order o = paidOrder(state, req);
			if (o == null) {
				reply.fail("0060", "交易不存在");
				return;
			}
			if (o.outAccount.isEmpty() && !o.user.bankCards.isEmpty()) {
				o.outAccount = o.user.bankCards.get(0).account;
			}
			JsonArray steps = new JsonArray();
			steps.add(obj("step", "consume", "status", "00", "datetime", o.date, "desc", "交易成功，金额" + yuan(o.amount) + "元"));
			steps.add(obj("step", "accept", "status", "6", "datetime", o.date, "desc", "资金已受理"));
			JsonObject out = obj("step", "out", "status", o.outStatus, "datetime", o.date, "desc",
					"23".equals(o.outStatus) ? "出款失败，请更换银行卡" : "已出款至 " + shortCard(o.outAccount), "account",
					shortCard(o.outAccount));
			out.addProperty("md5code", ConvenienceActions.md5(o.orderId + o.outAccount));
			steps.add(out);
			JsonObject data = new JsonObject();
			data.add("resultBean", steps);
			reply.put("desc", "出款失败时可更换银行卡重新出款").put("data", data.toString());
		});

		server.on("AnewDrawMoney.Req", true, (req, reply) -> {
			State.Order o = paidOrder(state, req);
			State.Card card = card(req.user, req.param("cardInfo"));
			if (o == null) {
				reply.fail("0060", "交易不存在");
			} else if (!"23".equals(o.outStatus)) {
				reply.fail("0061", "该交易无需重新出款");
			} else if (!ConvenienceActions.md5(o.orderId + o.outAccount).equals(req.param("md5code"))) {
				reply.fail("0062", "出款信息已变更，请刷新");
			} else if (card == null) {
				reply.fail("0063", "银行卡不存在");
			} else if (card.account.equals(o.outAccount)) {
				reply.fail("0064", "请更换银行卡");
			} else {
				o.outAccount = card.account;
				o.outStatus = state.refusingCards.contains(card.account) ? "23" : "00";
			}
		});

		server.on("GetBankList.Req", true, (req, reply) -> {
			JsonArray list = new JsonArray();
			for (String id : state.banks.keySet()) {
				list.add(obj("bankId", id, "bankName", state.banks.get(id)));
			}
			reply.put("data", UserActions.data(list));
		});

		server.on("GetBranchBankList.Req", true, (req, reply) -> {
			String bank = state.banks.get(req.param("bankId")), city = state.bankCities.get(req.param("bankCityId"));
			if (bank == null || city == null) {
				reply.fail("0065", "该城市暂无此银行的支行");
				return;
			}
			JsonArray list = new JsonArray();
			// Every known bank and city gets the same two fixed branch names, with ids made from
			// bank id, city code and 01 or 02, where a real branch directory lists the branches
			// that actually exist there.
			String[] names = { "分行营业部", "城中支行" };
			for (int i = 0; i < names.length; i++) {
				list.add(obj("branchBankId", req.param("bankId") + req.param("bankCityId") + "0" + (i + 1), "branchBankName",
						bank + city + names[i]));
			}
			reply.put("data", UserActions.data(list));
		});

		server.on("BankCardBind.Req", true, (req, reply) -> {
			String branch = req.param("bankId"), account = req.param("accountNo");
			String bank = branch.length() == 11 ? state.banks.get(branch.substring(0, 3)) : null;
			if (bank == null || !state.bankCities.containsKey(branch.substring(3, 9))) {
				reply.fail("0066", "开户支行有误");
			} else if (!account.matches("\\d{12,19}")) {
				reply.fail("0067", "卡号有误");
			} else if (card(req.user, account) != null) {
				reply.fail("0068", "该卡已绑定");
			} else {
				State.Card c = new State.Card();
				c.id = String.format("%02d", req.user.bankCards.size() + 1);
				c.account = account;
				c.bankId = branch.substring(0, 3);
				c.bankName = bank;
				req.user.bankCards.add(c);
			}
		});

		server.on("UserWithdraw.Req", true, (req, reply) -> {
			State.User u = req.user;
			String amt = req.param("orderAmt");
			State.Card card = req.param("accountNo").isEmpty() ? (u.bankCards.isEmpty() ? null : u.bankCards.get(0))
					: card(u, req.param("accountNo"));
			if (!u.password.equals(req.param("password"))) {
				reply.fail("0010", "密码错误，请重新输入");
			} else if (card == null) {
				reply.fail("00A0", "请先绑定提现银行卡");
			} else if (!amt.matches("\\d{1,12}") || Long.parseLong(amt) == 0) {
				reply.fail("0051", "提现金额有误");
			} else if (Long.parseLong(amt) > u.balance) {
				reply.fail("0069", "可提现余额不足");
			} else {
				State.Order o = new State.Order();
				o.orderId = String.format("%016d", state.orders.size() + 1);
				o.transLogNo = req.param("transLogNo");
				o.productId = WITHDRAW;
				o.amount = o.realAmount = Long.parseLong(amt);
				o.paid = true;
				o.user = u;
				o.outAccount = card.account;
				o.outStatus = state.refusingCards.contains(card.account) ? "23" : "00";
				state.orders.put(o.orderId, o);
				u.balance -= o.amount;
				reply.put("orderId", o.orderId).put("availableAmt", u.balance);
			}
		});

		server.on("AccountPay.Req", true, (req, reply) -> {
			State.Order o = state.orders.get(req.param("orderId"));
			if (o == null || o.user != req.user) {
				reply.fail("0052", "订单不存在");
			} else if (o.paid) {
				reply.fail("0053", "订单已支付");
			} else if (!req.user.password.equals(req.param("password"))) {
				reply.fail("0010", "密码错误，请重新输入");
			} else if (o.realAmount > req.user.balance) {
				reply.fail("0069", "账户余额不足");
			} else {
				req.user.balance -= o.realAmount;
				o.paid = true;
				State.User payee = state.users.get(o.desc);
				if (payee != null) {
					payee.balance += o.amount;
				}
				reply.put("availableAmt", req.user.balance);
			}
		});

		server.on("SaveConsignee.Req", true, (req, reply) -> {
			if (req.param("proposer").length() < 2 || req.param("contactMobileno").isEmpty() || req.param("address").isEmpty()) {
				reply.fail("0070", "申请信息不完整");
			} else {
				state.consignees.add(new String[] { req.user.mobileNo, req.param("proposer"), req.param("contactMobileno"),
						req.param("address"), req.param("remark") });
			}
		});

		server.on("ReportProblem.Req", true, (req, reply) -> {
			String title = req.param("title"), content = req.param("content");
			if (title.isEmpty() || title.length() > 32 || content.isEmpty() || content.length() > 128) {
				reply.fail("0071", "反馈标题或内容长度有误");
			} else {
				state.feedbacks.add(new String[] { req.user.mobileNo, req.param("phoneModel"), title, content });
			}
		});

		server.on("ClientUpdate.Req", false, (req, reply) -> {
			reply.put("data", obj("version", state.newestVersion).toString());
		});
	}

	/** The signed-in user's paid order named by the part after "|" the app sends. */
	static State.Order paidOrder(State state, BackendServer.Request req) {
		State.Order o = state.orders.get(req.param("orderId"));
		return o != null && o.user == req.user && o.paid ? o : null;
	}

	static State.Card card(State.User u, String account) {
		for (State.Card c : u.bankCards) {
			if (c.account.equals(account)) {
				return c;
			}
		}
		return null;
	}

	/** The short card form the app compares with (first 4, ****, last 4). */
	static String shortCard(String card) {
		return card.length() <= 8 ? card : card.substring(0, 4) + "****" + card.substring(card.length() - 4);
	}

	static String yuan(long fen) {
		return String.format("%d.%02d", fen / 100, fen % 100);
	}

	static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}
}
