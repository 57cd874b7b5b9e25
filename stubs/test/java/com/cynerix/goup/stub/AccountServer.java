// Stands in for the account server that signup/RegistrationManager and manager/WebClientManager
// talk to: a plain HTTP server on 127.0.0.1 keeping its users and issued activation codes in memory.
//
// Base URL: getBaseUrl() = "http://127.0.0.1:<port>" (in place of the address the code names);
// every endpoint lies under /friends/. Parameters come as query parameters (GET) or as a form in
// the request body (POST), values URL-encoded in GB2312, as RegistrationManager sends them; a
// password is read from the body only. Replies are 200 with a JSON object unless said otherwise;
// a missing parameter gives 400, an unknown path 404.
//
//   request_activation_code.php  phone        issues a new 6-digit code for the phone (replacing the
//                                             last one): 200 "OK"; a phone that is not "+" and
//                                             7-15 digits: 400
//   validate_activation_code.php phone, code  {"success": true|false}: code is the phone's last code
//   get_user_id_by_phone.php     phone, code  {"result":"3"} wrong code; {"result":"1","user_id":n}
//                                             a user has the phone; {"result":"0"} none has
//   create_user_by_phone.php     phone, code  {"result":"3"} wrong code; {"result":"2"} phone used;
//                                             {"result":"1","user_id":n} created
//   create_user_by_email.php     email, password  {"result":"2"} e-mail used;
//                                             {"result":"1","user_id":n} created
//   get_user_id_by_email.php     email, password  {"result":"2"} no such e-mail; {"result":"0"}
//                                             wrong password; {"result":"1","user_id":n}
//   reset_email_password.php     email        gives the user a new random password: 200 "OK";
//                                             no such e-mail: 404
//   get_user.php                 user_id      {"result":"1", <the user's record>}; {"result":"0"}
//                                             no such user
//   update_user.php              user_id, json  json is an object whose record keys (not user_id)
//                                             replace the stored values: {"result":"1", <record>};
//                                             {"result":"0"} no such user; {"result":"2"} the
//                                             phone or e-mail belongs to another user; bad json: 400
//
// A user's record holds the fields the friend feed gives for a user: user_id, first_name,
// last_name, esn, picture_url, height_cm, weight_kg, height_in, weight_lb, date_of_birth, email,
// phone, gender. Its password is kept apart and never sent.
package com.cynerix.goup.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class AccountServer {

	private static final String[] FIELDS = { "user_id", "first_name", "last_name", "esn", "picture_url",
			"height_cm", "weight_kg", "height_in", "weight_lb", "date_of_birth", "email", "phone", "gender" };

	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, String> passwords = new HashMap<Integer, String>();
	private int nextUserID = 1;
	private final HttpServer server;

	/** Binds 127.0.0.1 at the given port (0 = any free one); start() begins serving. */
	public AccountServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/friends/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The last code issued for the phone ("+" country code and number), or null. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** A copy of the record of the user with this phone / e-mail / id (password left out), or null. */
	public synchronized JSONObject userByPhone(String phone) {
		return copy(find("phone", phone));
	}

	public synchronized JSONObject userByEmail(String email) {
		return copy(find("email", email));
	}

	public synchronized JSONObject user(int userID) {
		return copy(users.get(userID));
	}

	/** The current password of the user with this e-mail, or null. */
	public synchronized String password(String email) {
		JSONObject user = find("email", email);
		return user == null ? null : passwords.get(user.optInt("user_id"));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String reply;
		int status = 200;
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
			p.remove("password");
			p.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII)));
			reply = answer(path.substring(path.lastIndexOf('/') + 1), p);
			if (reply == null) {
				status = 404;
				reply = "Not found";
			}
		} catch (IllegalArgumentException | JSONException e) {
			status = 400;
			reply = e.getMessage();
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				(reply.startsWith("{") ? "application/json" : "text/plain") + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The reply text for an endpoint, or null for 404. */
	private synchronized String answer(String endpoint, Map<String, String> p) throws JSONException {
		JSONObject reply = new JSONObject();
		JSONObject user;
		switch (endpoint) {
		case "request_activation_code.php":
			String phone = need(p, "phone");
			if (!phone.matches("\\+\\d{7,15}")) {
				throw new IllegalArgumentException("Invalid phone number " + phone);
			}
			codes.put(phone, String.format("%06d", random.nextInt(1000000)));
			return "OK";
		case "validate_activation_code.php":
			return reply.put("success", codeValid(p)).toString();
		case "get_user_id_by_phone.php":
			user = find("phone", need(p, "phone"));
			if (!codeValid(p)) {
				return result(reply, "3", null);
			}
			return user != null ? result(reply, "1", user) : result(reply, "0", null);
		case "create_user_by_phone.php":
			if (!codeValid(p)) {
				return result(reply, "3", null);
			}
			if (find("phone", p.get("phone")) != null) {
				return result(reply, "2", null);
			}
			return result(reply, "1", create("phone", p.get("phone"), null));
		case "create_user_by_email.php":
			String password = need(p, "password");
			if (find("email", need(p, "email")) != null) {
				return result(reply, "2", null);
			}
			return result(reply, "1", create("email", p.get("email"), password));
		case "get_user_id_by_email.php":
			password = need(p, "password");
			user = find("email", need(p, "email"));
			if (user == null) {
				return result(reply, "2", null);
			}
			return password.equals(passwords.get(user.getInt("user_id"))) ? result(reply, "1", user)
					: result(reply, "0", null);
		case "reset_email_password.php":
			user = find("email", need(p, "email"));
			if (user == null) {
				return null;
			}
			passwords.put(user.getInt("user_id"), Long.toString(random.nextLong() & Long.MAX_VALUE, 36));
			return "OK";
		case "get_user.php":
			user = users.get(Integer.parseInt(need(p, "user_id")));
			return user == null ? result(reply, "0", null) : copy(user).put("result", "1").toString();
		case "update_user.php":
			user = users.get(Integer.parseInt(need(p, "user_id")));
			JSONObject changes = new JSONObject(need(p, "json"));
			if (user == null) {
				return result(reply, "0", null);
			}
			for (String key : new String[] { "phone", "email" }) {
				JSONObject owner = changes.has(key) ? find(key, changes.getString(key)) : null;
				if (owner != null && owner != user) {
					return result(reply, "2", null);
				}
			}
			for (String key : FIELDS) {
				if (changes.has(key) && !key.equals("user_id")) {
					user.put(key, changes.get(key));
				}
			}
			return copy(user).put("result", "1").toString();
		default:
			return null;
		}
	}

	private boolean codeValid(Map<String, String> p) {
		String code = codes.get(need(p, "phone"));
		return code != null && code.equals(need(p, "code"));
	}

	private String result(JSONObject reply, String result, JSONObject user) throws JSONException {
		reply.put("result", result);
		if (user != null) {
			reply.put("user_id", user.getInt("user_id"));
		}
		return reply.toString();
	}

	private JSONObject create(String key, String value, String password) throws JSONException {
		JSONObject user = new JSONObject();
		for (String field : FIELDS) {
			user.put(field, field.startsWith("height") || field.startsWith("weight") ? (Object) 0.0 : "");
		}
		user.put("user_id", nextUserID).put(key, value);
		users.put(nextUserID, user);
		if (password != null) {
			passwords.put(nextUserID, password);
		}
		nextUserID++;
		return user;
	}

	private JSONObject find(String key, String value) {
		for (JSONObject user : users.values()) {
			if (value.length() > 0 && value.equals(user.optString(key))) {
				return user;
			}
		}
		return null;
	}

	private JSONObject copy(JSONObject user) {
		try {
			return user == null ? null : new JSONObject(user, FIELDS);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String need(Map<String, String> p, String key) {
		String value = p.get(key);
		if (value == null) {
			throw new IllegalArgumentException("Missing parameter " + key);
		}
		return value;
	}

	private static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), Charset.forName("GB2312")));
				}
			}
		}
		return params;
	}
}
