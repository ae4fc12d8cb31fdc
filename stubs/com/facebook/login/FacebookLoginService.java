/*
 * Stand-in for Facebook's login service (an outside sign-in service, not part of this project): the users it holds,
 * its login page on an HTTP server on 127.0.0.1 (started on first use), the access tokens it gives, the profile
 * behind a token (what the account SDK asks the service's user API for), and the contract of the Facebook app that
 * signs a user in for another app (the action it answers and the token extra of its result).
 */
package com.facebook.login;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class FacebookLoginService {
  /** The action of the Facebook app's login screen, which answers with EXTRA_TOKEN. */
  public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
  public static final String EXTRA_TOKEN = "access_token";

  private static final Map<String, JSONObject> users = new ConcurrentHashMap<>();
  private static final Map<String, String> tokens = new ConcurrentHashMap<>();
  private static final SecureRandom RANDOM = new SecureRandom();
  private static HttpServer server;

  private FacebookLoginService() {
  }

  /** A user of the service; a birth year of 0 is one that the user does not share. */
  public static void addUser(String email, String password, String name, int birthYear) {
    try {
      users.put(email.toLowerCase(Locale.ROOT), new JSONObject().put("id", UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).toString())
          .put("email", email).put("name", name).put("birthYear", birthYear).put("password", hash(password)));
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Gives a new access token when the password is the user's, else null. */
  public static String signIn(String email, String password) {
    JSONObject user = email == null ? null : users.get(email.toLowerCase(Locale.ROOT));
    if (user == null || password == null || !user.optString("password").equals(hash(password))) return null;
    byte[] bytes = new byte[24];
    RANDOM.nextBytes(bytes);
    String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    tokens.put(token, user.optString("email"));
    return token;
  }

  /** Ends the user's sign-ins: the tokens given to the user are no longer valid. */
  public static void signOut(String email) {
    tokens.values().removeIf(owner -> owner.equalsIgnoreCase(email));
  }

  /** The profile behind a valid token (id, name, email, birthYear), else null. */
  public static JSONObject profile(String token) {
    String email = token == null ? null : tokens.get(token);
    JSONObject user = email == null ? null : users.get(email.toLowerCase(Locale.ROOT));
    if (user == null) return null;
    try {
      return new JSONObject().put("id", user.optString("id")).put("name", user.optString("name"))
          .put("email", user.optString("email")).put("birthYear", user.optInt("birthYear"));
    } catch (JSONException e) {
      return null;
    }
  }

  /** The login page for an app: once the user signs in, the page redirects to redirectUri#access_token=... */
  public static synchronized String loginUrl(String redirectUri) {
    if (server == null) {
      try {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      } catch (IOException e) {
        throw new IllegalStateException("the login service cannot listen", e);
      }
      server.createContext("/login", FacebookLoginService::page);
      server.start();
    }
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/login?redirect_uri=" + encode(redirectUri);
  }

  private static void page(HttpExchange exchange) throws IOException {
    Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
    String redirectUri = query.getOrDefault("redirect_uri", "");
    String message = "";
    if (exchange.getRequestMethod().equals("POST")) {
      Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      String token = signIn(form.get("email"), form.get("password"));
      if (token != null) {
        exchange.getResponseHeaders().set("Location", redirectUri + "#access_token=" + encode(token));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
        return;
      }
      message = "<p>Wrong email or password.</p>";
    }
    byte[] body = ("<html><body><h1>Log in to Facebook</h1>" + message + "<form method=\"post\" action=\"/login?redirect_uri="
        + encode(redirectUri) + "\"><input name=\"email\" type=\"email\"><input name=\"password\" type=\"password\">"
        + "<input type=\"submit\" value=\"Log in\"></form></body></html>").getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static Map<String, String> form(String encoded) {
    Map<String, String> values = new HashMap<>();
    if (encoded == null) return values;
    for (String pair : encoded.split("&")) {
      int at = pair.indexOf('=');
      if (at > 0) values.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
    }
    return values;
  }

  private static String encode(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }

  private static String hash(String password) {
    try {
      return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
