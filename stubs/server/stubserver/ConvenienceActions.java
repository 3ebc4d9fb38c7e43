/*
 * Backend replacement (see BackendServer): orders and their card payment, the bound bank cards,
 * the Q-coin denominations, the account balance and a bank card's balance. Amounts are in cents.
 * A card payment checks the card data's form, debits the card, marks the order paid and credits
 * a receive-money order's payee; a chip card gets the issuer's field-55 data back.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import stubserver.BackendServer.Reply;
import stubserver.BackendServer.Request;

/**
 * The handlers share the server's State, and BackendServer.answer runs each one inside
 * synchronized(state), so these maps and balances are read and changed without locks of their own.
 */
class ConvenienceActions {

	/** Fee per product, in ten-thousandths, with its cap in cents (0: none). */
	static final Map<String, long[]> FEES = new HashMap<>();
	static {
		// Fees are in ten-thousandths with integer division, so fractions of a cent are dropped:
		// for product 0021, an amount of 50 gives 50 * 125 / 10000 = 0.
		FEES.put("0018", new long[] { 0, 0 });
		FEES.put("0021", new long[] { 125, 0 });
		// For 0022, 10000 cents gives a fee of 100 and 10100 in all; 500000 cents gives 5000,
		// capped to 3500, so 503500.
		FEES.put("0022", new long[] { 100, 3500 });
		FEES.put("0023", new long[] { 100, 0 });
		FEES.put("0024", new long[] { 125, 0 });
		FEES.put("0060", new long[] { 49, 0 });
	}
	/** A card's balance before its first payment. */
	static final long CARD_OPENING = 1000000;
	static final String[][] QCOINS = { { "10", "10Q币" }, { "20", "20Q币" }, { "50", "50Q币" }, { "100", "100Q币" } };

	static void register(BackendServer server) {
		final State state = server.state;

		server.on("RequestOrder.Req", true, (req, reply) -> {
			long[] fee = FEES.get(req.param("productId"));
			if (fee == null) {
				reply.fail("0050", "不支持的商品");
			} else if (!req.param("orderAmt").matches("\\d{1,12}") || Long.parseLong(req.param("orderAmt")) == 0) {
				reply.fail("0051", "订单金额有误");
			} else if (RechargeActions.accepts(state, req, reply)) {
				State.Order o = new State.Order();
				o.amount = Long.parseLong(req.param("orderAmt"));
				long f = o.amount * fee[0] / 10000;
				o.realAmount = o.amount + (fee[1] > 0 ? Math.min(f, fee[1]) : f);
				// The order number is the count of orders plus one, in 16 digits; the first order
				// is 0000000000000001.
				o.orderId = String.format("%016d", state.orders.size() + 1);
				o.transLogNo = req.param("transLogNo");
				o.productId = req.param("productId");
				o.desc = req.param("orderDesc");
				o.remark = req.param("orderRemark");
				o.user = req.user;
				state.orders.put(o.orderId, o);
				reply.put("orderId", o.orderId).put("orderAmt", o.amount).put("realAmt", o.realAmount).put("transLogNo", o.transLogNo);
			}
		});

		server.on("JFPalCardPaySett.Req", true, (req, reply) -> {
			State.Order o = state.orders.get(req.param("orderId"));
			// An order that belongs to another user gets the same answer as one that does not
			// exist.
			if (o == null || o.user != req.user) {
				reply.fail("0052", "订单不存在");
			} else if (o.paid) {
				reply.fail("0053", "订单已支付");
			} else if (!o.transLogNo.equals(req.param("transLogNo"))) {
				reply.fail("0054", "流水号与订单不符");
			} else if (checkCard(req, reply)) {
				// A card not seen before starts at CARD_OPENING (1000000 cents); the debited
				// balance is kept for the next payment and balance check.
				long card = state.cardBalances.getOrDefault(req.param("cardNo"), CARD_OPENING);
				if (card < o.realAmount) {
					reply.fail("0055", "卡内余额不足");
					return;
				}
				state.cardBalances.put(req.param("cardNo"), card - o.realAmount);
				o.paid = true;
				// Product 0018 credits no one. Otherwise, when RechargeActions.settle returns
				// false, the user named by the order's description is credited, or the payer if no
				// such user exists. The credit is the order amount, not realAmount, so the fee is
				// not passed on.
				if (!"0018".equals(o.productId) && !RechargeActions.settle(state, o)) {
					State.User payee = state.users.get(o.desc);
					(payee == null ? o.user : payee).balance += o.amount;
				}
				JsonObject data = new JsonObject();
				// 芯片卡: 发卡行认证数据 (91: 由订单和卡号算出的8字节 + 应答码) 和授权应答码 (8A) "00"
				data.addProperty("field55", req.param("icData").isEmpty() ? "" : "910A" + md5(o.orderId + req.param("cardNo")).substring(0, 16) + "30308A023030");
				reply.put("data", data.toString());
			}
		});

		server.on("BankCardBalance.Req", true, (req, reply) -> {
			if (checkCard(req, reply)) {
				reply.put("availableAmt", state.cardBalances.getOrDefault(req.param("cardNo"), CARD_OPENING));
			}
		});

		server.on("JFPalAcctEnquiry.Req", true, (req, reply) -> reply.put("availableAmt", req.user.balance));

		server.on("GetBankCardList2.Req", true, (req, reply) -> {
			JsonArray list = new JsonArray();
			// A bindType of 01 lists the user's own cards; any other value lists the payee cards
			// of that type.
			for (State.Card c : "01".equals(req.param("bindType")) ? req.user.bankCards : req.user.payeeCards(req.param("bindType"))) {
				JsonObject o = new JsonObject();
				o.addProperty("accountNo", c.account);
				o.addProperty("bankId", c.bankId);
				o.addProperty("bankName", c.bankName);
				o.addProperty("cardIdx", c.id);
				o.addProperty("name", c.name == null ? req.user.realName : c.name);
				list.add(o);
			}
			reply.put("data", UserActions.data(list));
		});

		server.on("GetGameMoney.Req", true, (req, reply) -> {
			JsonArray list = new JsonArray();
			// Each denomination is used as its face value, its sale price and its id alike.
			String[][] games = RechargeActions.GAMES.get(req.param("gameId"));
			if (games == null) {
				reply.fail("0050", "不支持的商品");
				return;
			}
			for (String[] q : games) {
				JsonObject o = new JsonObject();
				o.addProperty("gameid", req.param("gameId"));
				o.addProperty("gamename", "Q币");
				o.addProperty("onlineid", q[0]);
				o.addProperty("onlinename", q[1]);
				o.addProperty("parvalue", q[0]);
				o.addProperty("saleprice", q[0]);
				list.add(o);
			}
			JsonObject o = new JsonObject();
			o.add("resultBean", list);
			reply.put("data", o.toString());
		});
	}

	static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	/** Card data as a reader sends it: a known card number, track data FF00/FE00 + hex, a card type, and hex chip data. */
	static boolean checkCard(Request req, Reply reply) {
		if (!req.param("cardNo").matches("\\d{13,19}")) {
			reply.fail("0056", "无法识别卡号");
		} else if (!req.param("cardInfo").matches("F[EF]00([0-9A-Fa-f]{2})+") || !req.param("cardType").matches("1\\d")) {
			reply.fail("0057", "卡片数据有误");
		} else if (!req.param("icData").matches("([0-9A-Fa-f]{2})*")) {
			reply.fail("0058", "IC卡数据有误");
		} else {
			return true;
		}
		// Only the first check that fails sets the reply's code.
		return false;
	}
}
