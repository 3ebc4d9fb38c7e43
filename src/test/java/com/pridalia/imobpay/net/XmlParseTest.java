/*
 * Sends requests built by `XmlParse.creatRequest` straight to an in-process `BackendServer` and
 * parses the replies with `XmlParse.getXmlList`, with no app screens involved. A login comes first
 * because its token is needed for the second request. That request reuses the same attribute and
 * parameter lists, altered in place. The notice title holds XML special characters, so matching it
 * after parsing shows both directions escape and unescape it.
 */
package com.pridalia.imobpay.net;

import static org.junit.Assert.assertEquals;

import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.qtpayparams.PridaLiaResult;
import com.pridalia.qtjni.PridaLiaEncode;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.BackendServer;

public class XmlParseTest {

	@Test
	public void requestAndReplyRoundTrip() throws Exception {
		BackendServer server = new BackendServer();
		// The angle bracket, ampersand and quotes in the title must survive the round trip
		// unchanged.
		server.state.addNotice("A<B & \"C\"", "x", "20260101");
		ArrayList<Param> attrs = new ArrayList<Param>(Arrays.asList(new Param("application", "UserLogin.Req"),
				new Param("appUser", "ruishua"), new Param("appUser", "ruishua"), new Param("phone")));
		ArrayList<Param> params = new ArrayList<Param>(Arrays.asList(
				new Param("password", PridaLiaEncode.encryptUserPwd("123456", "13800138000", false)),
				new Param("mobileNo", "13800138000")));
		PridaLiaResult login = (PridaLiaResult) XmlParse.getXmlList(
				server.answer(XmlParse.creatRequest(attrs, params)), PridaLiaResult.class, "PridaLia").get(0);
		assertEquals("0000", login.getRespCode());
		assertEquals(server.state.users.get("13800138000").token, login.getToken());
		// A freshly added user has flag 0.
		assertEquals(0, login.getAuthenFlag());

		// The application is switched and the login token added, and the password slot becomes
		// `noticeCode`, so `mobileNo` is still sent.
		attrs.set(0, new Param("application", "GetPublicNotice.Req"));
		attrs.add(new Param("token", login.getToken()));
		params.set(0, new Param("noticeCode", "0002"));
		PridaLiaResult notices = (PridaLiaResult) XmlParse.getXmlList(
				server.answer(XmlParse.creatRequest(attrs, params)), PridaLiaResult.class, "PridaLia").get(0);
		assertEquals("A<B & \"C\"", new JSONObject(notices.getData()).getJSONArray("resultBean")
				.getJSONObject(0).getString("title"));
	}
}
