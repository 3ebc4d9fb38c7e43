/*
 * Backend replacement (see BackendServer): the convenience orders besides Q coins and receiving
 * money: recharges (denominations per product), transfers, credit-card repayments and red
 * envelopes. RequestOrder checks each order against the state; a card payment settles it: the
 * card paid to gets the amount (and joins the user's list of cards paid to), a red envelope's
 * amount goes to its receiver, a group red envelope or a recharge is marked paid.
 */
package stubserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer.Reply;
import stubserver.BackendServer.Request;

class RechargeActions {

	/** Denominations (yuan, name) by gameId. */
	static final Map<String, String[][]> GAMES = new HashMap<>();
	/** Recharge products: productId to gameId. */
	static final Map<String, String> RECHARGES = new HashMap<>();
	static {
		GAMES.put("GAME4980", ConvenienceActions.QCOINS);
		String[][] yuan = { { "30", "30元" }, { "50", "50元" }, { "100", "100元" } };
		String[][] cards = { { "50", "50元面值" }, { "100", "100元面值" }, { "200", "200元面值" }, { "500", "500元面值" } };
		String[][] points = { { "10", "10元点卡" }, { "30", "30元点卡" }, { "50", "50元点卡" }, { "100", "100元点卡" } };
		String[] products = { "0001", "MOBILE", "0025", "JD", "0026", "SUNING", "0027", "YMX", "0028", "NO1", "0029", "SD", "0030", "BK",
				"0031", "SJTC", "0032", "GY", "0033", "WM", "0034", "REFUEL", "0035", "FLOW", "0036", "ALIPAY" };
		for (int i = 0; i < products.length; i += 2) {
			int id = Integer.parseInt(products[i]);
			RECHARGES.put(products[i], products[i + 1]);
			GAMES.put(products[i + 1], id >= 25 && id <= 28 ? cards : id >= 29 && id <= 33 ? points : yuan);
		}
		GAMES.put("FLOW", new String[][] { { "5", "全国流量30M" }, { "10", "全国流量100M" }, { "20", "全国流量300M" } });
	}

	/** These products carry no fee. */
	static void register() {
		for (String p : RECHARGES.keySet()) {
			ConvenienceActions.FEES.put(p, new long[] { 0, 0 });
		}
		for (String p : new String[] { "0003", "0010", "0041", "0042" }) {
			ConvenienceActions.FEES.put(p, new long[] { 0, 0 });
		}
	}

	/** Checks a new order of these products; false (with the reply failed) when it can't be made. */
	static boolean accepts(State state, Request req, Reply reply) {
		String product = req.param("productId"), desc = req.param("orderDesc");
		long amount = Long.parseLong(req.param("orderAmt"));
		String game = RECHARGES.get(product);
		if (game != null) {
			// gameId|face value in cents|number|IP, in the description (the remark for a mobile top-up)
			String[] spec = (desc.contains("|") ? desc : req.param("orderRemark")).split("\\|");
			for (String[] q : GAMES.get(game)) {
				if (spec.length == 4 && spec[0].equals(game) && spec[1].equals(q[0] + "00") && amount == Long.parseLong(spec[1])) {
					return true;
				}
			}
			reply.fail("0059", "充值面额有误");
		} else if (("0003".equals(product) || "0010".equals(product)) && !desc.matches("\\d{13,19}")) {
			reply.fail("0056", "无法识别卡号");
		} else if ("0041".equals(product) && !state.users.containsKey(desc)) {
			reply.fail("0060", "收款人未注册");
		} else if ("0042".equals(product) && (!desc.matches("[1-9]\\d?") || amount < Integer.parseInt(desc))) {
			reply.fail("0061", "红包个数有误");
		} else {
			return true;
		}
		return false;
	}

	/** Settles a paid order of these products; false for the products it doesn't know. */
	static boolean settle(State state, State.Order o) {
		if ("0003".equals(o.productId) || "0010".equals(o.productId)) {
			state.cardBalances.put(o.desc, state.cardBalances.getOrDefault(o.desc, ConvenienceActions.CARD_OPENING) + o.amount);
			List<State.Card> cards = o.user.payeeCards("0003".equals(o.productId) ? "02" : "03");
			cards.removeIf(c -> c.account.equals(o.desc));
			State.Card c = new State.Card();
			c.id = o.orderId;
			c.account = o.desc;
			c.name = o.remark.split(",")[0];
			cards.add(0, c);
		} else if ("0041".equals(o.productId)) {
			state.users.get(o.desc).balance += o.amount;
		} else if (!"0042".equals(o.productId) && !RECHARGES.containsKey(o.productId)) {
			return false;
		}
		return true;
	}
}
