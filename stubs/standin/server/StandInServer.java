/*
 * Stand-in for the app's backend, which can't be had here: a small working server in this JVM that
 * keeps real state (State: accounts, posts, shop, orders, uploads ...) and computes every answer from
 * the request and that state. Nothing the code names is ever reached for real.
 *
 * How it is reached: start() opens a loopback port and sets the JVM's proxy properties
 * (http.proxyHost/Port, https.proxyHost/Port) to it, so every java.net.HttpURLConnection of the app
 * comes here with its absolute URL. https is a CONNECT tunnel: the front answers it and speaks TLS
 * with the certificate made for that host at build time (build/prepare.sh, keytool), which the JVM
 * trusts through javax.net.ssl.trustStore. Requests are then answered by a com.sun.net.httpserver
 * HttpServer. Tests call start() (any number of times, from each test; it re-points the properties)
 * and reset() between tests; state() is what the server holds now.
 *
 * How an area adds routes: in its own file stubs/standin/server/<Area>Routes.java, a class with
 * `static void register()` (called once per class loader from start(), see ROUTES below) that calls
 *   StandInServer.route("api.service.example:19980", "/pethouse/login.php", req -> ...);
 *   StandInServer.api("shop.example,store.example", "/api/app.php", "user", "login", req -> ...);
 * route(): by host (a comma list; ":port" where the code names one; "*" for any host) and path
 * ("/*": any path on that host that no other route takes).
 * api(): the JSON envelope {"appid","data":{"model","action",...},"sign"} (as the body or a form
 * field; model/action read from data or from the top level; model null = action alone). The sign is
 * not checked. A Route gets a Request (query/form/multipart/JSON/envelope helpers, see Request) and
 * returns the answer: a String (plain text, e.g. "400"), a JSONObject/JSONArray, or a Reply
 * (bytes with a content type, a status). It runs under the server's lock and reads and writes
 * state() (named tables of JSON rows, users, files). A GET that no route takes is answered from the
 * uploaded files (by path, then by file name), else with a placeholder image for image paths, else 404
 * (and the request is logged to stderr). Helpers: Json (building answers, the shop's
 * {"error","content"} and the pet API's {"errorcode","content"} families, pages), State (tables,
 * files, the seed stubs/standin/seed.json), Reply (bytes, status, placeholder image). Area files:
 * AccountRoutes, ShellRoutes, ShopRoutes, DiscoveryRoutes, CommunityRoutes, ServiceRoutes,
 * PersonalRoutes, AdRoutes, ChatRoutes, SdkRoutes, ContactRoutes. Under Robolectric, https needs
 * conscryptMode=OFF (src/test/resources/robolectric.properties): the JDK's TLS does not start with
 * Conscrypt first.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

public final class StandInServer {

	/** An endpoint: computes the answer (String, JSONObject, JSONArray, byte[] or Reply) from the request. */
	public interface Route {
		Object answer(Request request) throws Exception;
	}

	/** The area route files; each has static void register(). */
	private static final Runnable[] ROUTES = {
			AccountRoutes::register, ShellRoutes::register, ShopRoutes::register, DiscoveryRoutes::register,
			CommunityRoutes::register, ServiceRoutes::register, PersonalRoutes::register, AdRoutes::register,
			ChatRoutes::register, SdkRoutes::register, ContactRoutes::register };

	private static final String STORE_PASSWORD = "standin";
	private static final Object LOCK = new Object();
	private static final Map<String, Route> routes = new HashMap<>();
	private static final Map<String, Map<String, Route>> apis = new HashMap<>();
	private static final Map<String, SSLContext> tls = new HashMap<>();
	private static State state;
	private static int port = -1;
	private static int innerPort;
	private static File keyStore;

	private StandInServer() {
	}

	/** Starts the server once per class loader and points the JVM's proxy settings at it; returns the port. */
	public static int start() {
		synchronized (LOCK) {
			if (port < 0) {
				try {
					open();
				} catch (IOException e) {
					throw new IllegalStateException("stand-in server did not start", e);
				}
			}
			pointAt();
			return port;
		}
	}

	/** Forgets everything the server was told; the seed catalog is read again. */
	public static void reset() {
		synchronized (LOCK) {
			state = new State();
		}
	}

	/** What the server holds now. */
	public static State state() {
		synchronized (LOCK) {
			if (state == null) {
				state = new State();
			}
			return state;
		}
	}

	public static int port() {
		return port;
	}

	/** Registers a route by host (comma list, host:port, or "*") and path. */
	public static void route(String hosts, String path, Route route) {
		synchronized (LOCK) {
			for (String host : hosts.split(",")) {
				routes.put(host.trim() + path, route);
			}
		}
	}

	/** Registers a JSON API call by host, path and the envelope's model/action (model null: action alone). */
	public static void api(String hosts, String path, String model, String action, Route route) {
		synchronized (LOCK) {
			for (String host : hosts.split(",")) {
				apis.computeIfAbsent(host.trim() + path, k -> new HashMap<>()).put(model + "/" + action, route);
			}
		}
	}

	private static void open() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", StandInServer::handle);
		ExecutorService pool = Executors.newCachedThreadPool(daemon("standin-http"));
		server.setExecutor(pool);
		server.start();
		innerPort = server.getAddress().getPort();
		ServerSocket front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		port = front.getLocalPort();
		keyStore = findKeyStore();
		for (Runnable area : ROUTES) {
			area.run();
		}
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket client = front.accept();
					pool.execute(() -> serveFront(client));
				} catch (IOException e) {
					return;
				}
			}
		}, "standin-front");
		accept.setDaemon(true);
		accept.start();
	}

	private static void pointAt() {
		String p = String.valueOf(port);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", p);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", p);
		if (keyStore != null) {
			System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			try {
				// the default SSL context may have been made before the property was set
				TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
				trust.init(loadKeyStore());
				SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
				context.init(null, trust.getTrustManagers(), null);
				HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			} catch (Exception e) {
				throw new IllegalStateException("stand-in trust store unusable: " + keyStore, e);
			}
		}
	}

	/** The key store that build/prepare.sh makes under the build folder (class path: standin/tls.p12). */
	private static File findKeyStore() {
		String given = System.getProperty("standin.keystore");
		if (given != null) {
			return new File(given);
		}
		URL url = StandInServer.class.getResource("/standin/tls.p12");
		if (url != null && "file".equals(url.getProtocol())) {
			try {
				return new File(url.toURI());
			} catch (Exception e) {
				return null;
			}
		}
		System.err.println("stand-in server: no standin/tls.p12 on the class path, https is not served");
		return null;
	}

	private static KeyStore loadKeyStore() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			store.load(in, STORE_PASSWORD.toCharArray());
		}
		return store;
	}

	/** The front: a CONNECT becomes a TLS tunnel; everything is then handed to the HttpServer. */
	private static void serveFront(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			byte[] head = readHead(in);
			if (head == null) {
				return;
			}
			String text = new String(head, StandardCharsets.ISO_8859_1);
			Socket outside = c;
			byte[] first = head;
			if (text.startsWith("CONNECT ")) {
				String authority = text.substring(8, text.indexOf(' ', 8));
				String host = (authority.contains(":") ? authority.substring(0, authority.lastIndexOf(':')) : authority).toLowerCase();
				SSLContext context = tlsFor(host);
				if (context == null) {
					c.getOutputStream().write("HTTP/1.1 502 No certificate\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					return;
				}
				c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				c.getOutputStream().flush();
				SSLSocket secure = (SSLSocket) context.getSocketFactory().createSocket(c, host, c.getPort(), true);
				secure.setUseClientMode(false);
				secure.startHandshake();
				outside = secure;
				in = secure.getInputStream();
				first = new byte[0];
			}
			try (Socket inner = new Socket(InetAddress.getLoopbackAddress(), innerPort)) {
				inner.getOutputStream().write(first);
				Socket from = outside;
				InputStream fromIn = in;
				Thread up = new Thread(() -> pipe(fromIn, inner), "standin-pipe");
				up.setDaemon(true);
				up.start();
				pipe(inner.getInputStream(), from);
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private static byte[] readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int matched = 0;
		int b;
		while ((b = in.read()) >= 0) {
			head.write(b);
			matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
			if (matched == 4) {
				return head.toByteArray();
			}
		}
		return null;
	}

	private static void pipe(InputStream in, Socket to) {
		byte[] buffer = new byte[8192];
		try {
			OutputStream out = to.getOutputStream();
			int n;
			while ((n = in.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
				out.flush();
			}
			to.shutdownOutput();
		} catch (IOException e) {
			// closed
		}
	}

	private static SSLContext tlsFor(String host) {
		synchronized (tls) {
			if (tls.containsKey(host)) {
				return tls.get(host);
			}
			SSLContext context = null;
			try {
				if (keyStore != null) {
					KeyStore store = loadKeyStore();
					if (store.isKeyEntry(host)) {
						KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
						keys.init(store, STORE_PASSWORD.toCharArray());
						context = SSLContext.getInstance("TLS", "SunJSSE");
						context.init(new KeyManager[] { new HostKeys((X509KeyManager) keys.getKeyManagers()[0], host) }, null, null);
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException("stand-in key store unusable", e);
			}
			if (context == null) {
				System.err.println("stand-in server: no certificate for https host " + host + " (build/prepare.sh makes one per https host in the code)");
			}
			tls.put(host, context);
			return context;
		}
	}

	/** Serves the certificate made for the host the CONNECT asked for. */
	private static final class HostKeys extends X509ExtendedKeyManager {
		private final X509KeyManager keys;
		private final String alias;

		HostKeys(X509KeyManager keys, String alias) {
			this.keys = keys;
			this.alias = alias;
		}

		@Override
		public String chooseServerAlias(String type, Principal[] issuers, Socket socket) {
			return alias;
		}

		@Override
		public String chooseEngineServerAlias(String type, Principal[] issuers, SSLEngine engine) {
			return alias;
		}

		@Override
		public X509Certificate[] getCertificateChain(String name) {
			return keys.getCertificateChain(name);
		}

		@Override
		public PrivateKey getPrivateKey(String name) {
			return keys.getPrivateKey(name);
		}

		@Override
		public String[] getServerAliases(String type, Principal[] issuers) {
			return new String[] { alias };
		}

		@Override
		public String[] getClientAliases(String type, Principal[] issuers) {
			return null;
		}

		@Override
		public String chooseClientAlias(String[] type, Principal[] issuers, Socket socket) {
			return null;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request request = new Request(exchange);
			synchronized (LOCK) {
				reply = Reply.of(dispatch(request));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.status(500, String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		byte[] body = reply.body;
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(reply.status, -1);
		} else {
			exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		}
		exchange.close();
	}

	private static Object dispatch(Request request) throws Exception {
		String[] keys = { request.authority() + request.path(), request.host() + request.path(), "*" + request.path(), request.host() + "/*" };
		for (String key : keys) {
			Map<String, Route> calls = apis.get(key);
			if (calls != null && request.isEnvelope()) {
				Route call = calls.get(request.model() + "/" + request.action());
				if (call == null) {
					call = calls.get("null/" + request.action());
				}
				if (call != null) {
					return call.answer(request);
				}
			}
			Route route = routes.get(key);
			if (route != null) {
				return route.answer(request);
			}
		}
		if ("GET".equals(request.method()) || "HEAD".equals(request.method())) {
			State.StoredFile file = state().file(request.path());
			if (file != null) {
				return Reply.bytes(file.type, file.bytes);
			}
			if (Reply.isImagePath(request.path())) {
				return Reply.placeholder(request.authority() + request.path());
			}
		}
		String what = request.isEnvelope() ? " model=" + request.model() + " action=" + request.action() : "";
		System.err.println("stand-in server: no route for " + request.method() + " " + request.url() + what);
		return Reply.status(404, "no route");
	}

	private static java.util.concurrent.ThreadFactory daemon(String name) {
		return r -> {
			Thread t = new Thread(r, name);
			t.setDaemon(true);
			return t;
		};
	}
}
