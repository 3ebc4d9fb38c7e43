/*
 * Backend replacement: stands in for the app's server, which cannot be had. A small HTTP server
 * (the JDK's com.sun.net.httpserver) on the loopback address. The app POSTs an XML envelope
 * (root PridaLia: attributes application, token, customerId, phone...; one child element per
 * parameter); the reply is a PridaLia element with one child per field (respCode, respDesc, ...).
 * Every answer comes from the state it keeps (State: users, tokens, codes, notices, pages).
 * Requests are POSTed to "/"; GET /page/<name> serves the pages that the app's settings point at.
 * Each request name is bound to an Action; the Actions are registered by the *Actions classes.
 * Standalone: mvn -q test-compile exec:java -Dexec.mainClass=stubserver.BackendServer
 *             -Dexec.classpathScope=test [-Dbackend.port=PORT]   (default port 8090)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class BackendServer {

	public static final int DEFAULT_PORT = 8090;
	/** Reply codes: 0000 ok; 0001 session invalid (the app logs out); others show respDesc. */
	public static final String OK = "0000", BAD_TOKEN = "0001";

	/** Handles one request; reply starts as 0000 and the action adds fields or fails it. */
	public interface Action {
		void handle(Request req, Reply reply) throws Exception;
	}

	public final State state = new State();
	private final Map<String, Action> actions = new HashMap<>();
	private final Map<String, Boolean> needLogin = new HashMap<>();
	private HttpServer http;

	public BackendServer() {
		UserActions.register(this);
		AuthActions.register(this);
		ConvenienceActions.register(this);
		UserCenterActions.register(this);
		RechargeActions.register();
	}

	/** Binds a request name; with needsLogin the token must belong to the user named by mobileNo. */
	public void on(String application, boolean needsLogin, Action action) {
		actions.put(application, action);
		needLogin.put(application, needsLogin);
	}

	/** Starts on 127.0.0.1:port (0 = a free port) and returns the port. */
	public synchronized int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::exchange);
		http.start();
		return http.getAddress().getPort();
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	private void exchange(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "text/xml; charset=UTF-8", out;
		try {
			String path = ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/page/")) {
				out = state.page(path.substring("/page/".length()));
				type = "text/html; charset=UTF-8";
				if (out == null) {
					status = 404;
					out = "";
				}
			} else if (!"/".equals(path)) {
				status = 404;
				out = "";
			} else {
				out = answer(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e);
		}
		byte[] body = out.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** Answers one request envelope with a reply envelope. */
	public String answer(String xml) throws Exception {
		Request req = Request.parse(xml);
		Reply reply = new Reply();
		Action action = actions.get(req.app);
		synchronized (state) {
			state.noteTransLogNo(req.param("mobileNo"), req.param("transLogNo"));
			if (action == null) {
				reply.fail("0098", "不支持的交易: " + req.app);
			} else if (needLogin.get(req.app) && (req.user = state.byToken(req.attr("token"), req.param("mobileNo"))) == null) {
				reply.fail(BAD_TOKEN, "登录已失效，请重新登录");
			} else {
				action.handle(req, reply);
			}
		}
		System.out.println("[backend] " + req.app + " " + req.param("mobileNo") + " -> " + reply.get("respCode"));
		return reply.toXml();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	/** One request: the root's attributes and the child parameters, by name. */
	public static class Request {
		public final Map<String, String> attrs = new LinkedHashMap<>(), params = new LinkedHashMap<>();
		public String app;
		/** The signed-in user, for actions bound with needsLogin. */
		public State.User user;

		static Request parse(String xml) throws Exception {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			Request req = new Request();
			NamedNodeMap a = root.getAttributes();
			for (int i = 0; i < a.getLength(); i++) {
				req.attrs.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
			}
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					req.params.put(n.getNodeName(), n.getTextContent());
				}
			}
			req.app = req.attr("application");
			return req;
		}

		public String attr(String name) {
			return attrs.getOrDefault(name, "");
		}

		public String param(String name) {
			return params.getOrDefault(name, "");
		}
	}

	/** The reply fields in order; starts as success. */
	public static class Reply {
		private final Map<String, String> fields = new LinkedHashMap<>();

		Reply() {
			put("respCode", OK);
			put("respDesc", "交易成功");
		}

		public Reply put(String name, Object value) {
			fields.put(name, value == null ? "" : String.valueOf(value));
			return this;
		}

		public String get(String name) {
			return fields.get(name);
		}

		public void fail(String code, String desc) {
			put("respCode", code);
			put("respDesc", desc);
		}

		String toXml() {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PridaLia>");
			for (Map.Entry<String, String> f : fields.entrySet()) {
				sb.append('<').append(f.getKey()).append('>')
						.append(f.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
						.append("</").append(f.getKey()).append('>');
			}
			return sb.append("</PridaLia>").toString();
		}
	}

	public static void main(String[] args) throws Exception {
		int port = new BackendServer().start(Integer.getInteger("backend.port", DEFAULT_PORT));
		System.out.println("[backend] listening on http://127.0.0.1:" + port + "/");
	}
}
