/*
 * Stand-in for the East2West servers, which we cannot have: the exchange-code server, the
 * parameter server and the supplement server for unconfirmed orders, in one small HTTP server on
 * 127.0.0.1. Its port, paths, appid and token come from the SDK's settings asset
 * (src/main/assets/e2wsdk_config.properties). The start and the tests start it.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class E2WServer {
	/** Exchange codes and what each grants once: a JSON array of {item key: count}. */
	private static final Map<String, String> CODES = Map.of(
			"GS2000", "[{\"com.jalnomex.grannysmith.coins.2000\":1}]",
			"GS4000", "[{\"com.jalnomex.grannysmith.coins.2000\":2}]",
			"SCRUFFY", "[{\"com.jalnomex.grannysmith.unlock.scruffy\":1}]",
			"STANLEY", "[{\"com.jalnomex.grannysmith.unlock.stanley\":1}]",
			"OUIE", "[{\"com.jalnomex.grannysmith.unlock.ouie\":1}]",
			"GSPACK", "[{\"com.jalnomex.grannysmith.coins.2000\":1},{\"com.jalnomex.grannysmith.unlock.ouie\":1}]");
	/** Parameters per SKU. The game shows no ads. */
	private static final Map<String, String> PARAMS = Map.of("0201", "{\"sku\":\"0201\",\"isShowAds\":false}");
	/** Public half of the key whose private half the SDK's settings hold. */
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCqV6gZiT1KkalgmOCsnZJ1plEGnlLLWVgx9D29Eq/hLz8qp4m5hw+hy9YrsOMqNiSJMGQzhPnFOgurZnIOdQ8AkEGLSe+wb492L+uWNo28f1K/6Zo1iIz5xtzuKQw0D/B+HVlVgWe9QqsNfp4C76GVSV3nTmy5BCCXFlOkii3+QQIDAQAB";

	/** Request ids whose payment went through. A billing stand-in: only tests add to it. */
	public static final Set<String> paidRequestIds = new HashSet<String>();
	private static final Set<String> usedCodes = new HashSet<String>();
	private static HttpServer server;
	private static Properties settings;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		settings = new Properties();
		try (InputStreamReader in = new InputStreamReader(
				new FileInputStream("src/main/assets/e2wsdk_config.properties"), StandardCharsets.UTF_8)) {
			settings.load(in);
		}
		URI exchange = URI.create(settings.getProperty("E2WExchangeUrl"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", exchange.getPort()), 0);
		server.createContext(exchange.getPath(), E2WServer::exchange);
		server.createContext(URI.create(settings.getProperty("E2WParamUrl")).getPath(), E2WServer::param);
		server.createContext(URI.create(settings.getProperty("E2WSupplementUrl")).getPath(), E2WServer::supplement);
		server.start();
	}

	private static void exchange(HttpExchange ex) throws IOException {
		Map<String, String> form = form(ex);
		String cdkey = form.getOrDefault("cdkey", "");
		String answer;
		if (!settings.getProperty("E2WExchangeAppid").equals(form.get("appid"))) {
			answer = "{\"code\":\"1001\",\"errmsg\":\"appid error\"}";
		} else if (!md5(settings.getProperty("E2WExchangeToken") + cdkey).equals(form.get("sign"))) {
			answer = "{\"code\":\"1002\",\"errmsg\":\"sign error\"}";
		} else {
			String items;
			synchronized (usedCodes) {
				items = usedCodes.add(cdkey) ? CODES.get(cdkey) : null;
			}
			answer = items == null ? "{\"code\":\"1003\",\"errmsg\":\"invalid or used code\"}"
					: "{\"code\":\"0\",\"msg\":" + items + "}";
		}
		send(ex, 200, answer);
	}

	private static void param(HttpExchange ex) throws IOException {
		String answer = PARAMS.get(form(ex).get("sku"));
		send(ex, answer == null ? 404 : 200, answer == null ? "unknown sku" : answer);
	}

	private static void supplement(HttpExchange ex) throws IOException {
		Map<String, String> form = form(ex);
		String reqId = form.get("requestId");
		String answer;
		if (!verify("requestId=" + reqId + "&" + form.get("rand"), form.get("sign"))) {
			answer = "{\"code\":2,\"msg\":\"sign error\"}";
		} else if (paidRequestIds.contains(reqId)) {
			answer = "{\"code\":0,\"msg\":\"paid\"}";
		} else {
			answer = "{\"code\":1,\"msg\":\"unpaid\"}";
		}
		send(ex, 200, answer);
	}

	private static boolean verify(String data, String sign) {
		try {
			Signature s = Signature.getInstance("SHA256withRSA");
			s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY))));
			s.update(data.getBytes(StandardCharsets.UTF_8));
			return s.verify(Base64.getDecoder().decode(sign));
		} catch (Exception e) {
			return false;
		}
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void send(HttpExchange ex, int status, String answer) throws IOException {
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
