/*
 * Backend replacement (see BackendServer): sign-in, public notices, SMS codes, registration and
 * password reset.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.BackendServer.Reply;
import stubserver.BackendServer.Request;

class UserActions {

	static void register(BackendServer server) {
		final State state = server.state;

		server.on("UserLogin.Req", false, (req, reply) -> {
			State.User u = state.users.get(req.param("mobileNo"));
			if (u == null) {
				reply.fail("0011", "该手机号未注册");
			} else if (!u.password.equals(req.param("password"))) {
				reply.fail("0010", "密码错误，请重新输入");
			} else {
				u.token = state.newToken();
				reply.put("token", u.token).put("mobileNo", u.mobileNo).put("userName", u.userName)
						.put("realName", u.realName).put("authenFlag", u.authenFlag).put("customerId", u.customerId)
						.put("certPid", u.certPid).put("certType", u.certType).put("userType", u.userType)
						.put("email", u.email).put("tagDesc", u.tagDesc).put("transLogNo", u.transLogNo);
			}
		});

		server.on("GetPublicNotice.Req", true, (req, reply) -> {
			String seen = req.param("noticeCode");
			JsonArray list = new JsonArray();
			for (State.Notice n : state.notices) {
				if (n.noticeCode.compareTo(seen) > 0) {
					list.add(UserCenterActions.obj("noticeCode", n.noticeCode, "title", n.title, "noticeContent",
							n.noticeContent, "effectTime", n.effectTime));
				}
			}
			reply.put("data", data(list));
		});

		server.on("GetMobileMac.Req", false, (req, reply) -> {
			String code = state.newSmsCode();
			state.smsCodes.put(req.param("mobileNo"), code);
			// The code is only printed to the console with the number; no SMS is sent by this
			// stub, unlike a real SMS service, which delivers it to the phone.
			System.out.println("[backend] SMS to " + req.param("mobileNo") + ": 验证码 " + code);
		});

		server.on("UserRegister.Req", false, (req, reply) -> {
			if (checkCode(state, req, reply)) {
				if (state.users.containsKey(req.param("mobileNo"))) {
					reply.fail("0021", "该手机号已注册");
				} else {
					state.addUser(req.param("mobileNo"), req.param("password")).userName = req.param("mobileNo");
				}
			}
		});

		server.on("UserFindPassword.Req", false, (req, reply) -> {
			if (checkCode(state, req, reply)) {
				State.User u = state.users.get(req.param("mobileNo"));
				if (u == null) {
					reply.fail("0011", "该手机号未注册");
				} else {
					u.password = req.param("password");
					u.token = null;
				}
			}
		});
	}

	/** The SMS code sent to this number must match; it is used up once it does. */
	private static boolean checkCode(State state, Request req, Reply reply) {
		String code = state.smsCodes.get(req.param("mobileNo"));
		if (code == null || !code.equals(req.param("mobileMac"))) {
			reply.fail("0020", "验证码错误");
			return false;
		}
		state.smsCodes.remove(req.param("mobileNo"));
		return true;
	}

	/** The JSON text carried in a reply's data field. */
	static String data(JsonArray resultBean) {
		JsonObject result = new JsonObject();
		result.addProperty("resultCode", "0000");
		result.addProperty("message", "查询成功");
		JsonObject o = new JsonObject();
		o.add("result", result);
		o.add("resultBean", resultBean);
		return o.toString();
	}
}
