// Stand-in for the sign-in service behind the sign-on library and for its account servers (outside services):
// one HTTP server on 127.0.0.1 holding its users and their passwords, its clients, and the codes and tokens it
// issues. It serves the sign-in page (/oauth/authorize), the token service (/oauth/token, /oauth/check), sign-out
// (/oauth/signout), the account look-up (/account/me), the directory of service URLs (/baseurl/<service>) and,
// at those URLs (/api/<service>/...), a web API that answers with the account of the bearer token.
// Tests and the example start it and point the app's setting at getUrl().
package com.draratro.snei.np.android.sso.server;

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
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SignInServer {
    /** Error numbers of the service ("error_code"). */
    public static final int INVALID_REQUEST = 1;
    public static final int ACCESS_DENIED = 3;
    public static final int INVALID_GRANT = 4;
    public static final int INVALID_CLIENT = 5;
    public static final int INVALID_TOKEN = 7;
    public static final int NOT_FOUND = 8;
    public static final int CANCELLED = 0xFF;

    private static final long CODE_LIFETIME_MILLIS = 5 * 60 * 1000;

    private static final class User {
        final String onlineId;
        final String password;
        final String accountId;

        User(String onlineId, String password, String accountId) {
            this.onlineId = onlineId;
            this.password = password;
            this.accountId = accountId;
        }
    }

    /** What a code or token was issued for. */
    private static final class Grant {
        final User user;
        final String clientId;
        final String redirectUri;
        final String scope;
        final String duid;
        final long issued = System.currentTimeMillis();

        Grant(User user, String clientId, String redirectUri, String scope, String duid) {
            this.user = user;
            this.clientId = clientId;
            this.redirectUri = redirectUri;
            this.scope = scope;
            this.duid = duid;
        }
    }

    private final HttpServer server;
    private final AtomicLong nextAccountId = new AtomicLong(1000);
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> clients = new ConcurrentHashMap<>();
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    private volatile long accessTokenLifetimeMillis = 60 * 60 * 1000;

    public SignInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/oauth/authorize", this::authorize);
        server.createContext("/oauth/token", this::token);
        server.createContext("/oauth/check", this::check);
        server.createContext("/oauth/signout", this::signOut);
        server.createContext("/account/me", this::account);
        server.createContext("/baseurl/", this::baseUrl);
        server.createContext("/api/", this::account);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds a user and answers the account id it was given. */
    public String addUser(String onlineId, String password) {
        String accountId = Long.toString(nextAccountId.incrementAndGet());
        users.put(onlineId, new User(onlineId, password, accountId));
        return accountId;
    }

    public void addClient(String clientId, String clientSecret) {
        clients.put(clientId, clientSecret);
    }

    /** How long access tokens live after they were issued; it applies to those already issued too. */
    public void setAccessTokenLifetime(long millis) {
        accessTokenLifetimeMillis = millis;
    }

    public void stop() {
        server.stop(0);
    }

    /** GET shows the sign-in page; its form POSTs back here and is answered with a redirect to the client. */
    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String redirectUri = query.get("redirect_uri");
        if (redirectUri == null || !clients.containsKey(String.valueOf(query.get("client_id")))) {
            send(exchange, 400, "text/html", "<html><body>Unknown client.</body></html>");
        } else if (exchange.getRequestMethod().equals("GET")) {
            send(exchange, 200, "text/html", "<html><body><form method=\"post\">"
                    + "<p>Online ID <input name=\"username\"></p><p>Password <input name=\"password\" type=\"password\"></p>"
                    + "<button type=\"submit\">Sign in</button> <button type=\"submit\" name=\"cancel\" value=\"1\">Cancel</button>"
                    + "</form></body></html>");
        } else {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            User user = users.get(String.valueOf(form.get("username")));
            String answer;
            if (form.containsKey("cancel")) {
                answer = "error=access_denied&error_code=" + CANCELLED;
            } else if (user == null || !user.password.equals(form.get("password"))) {
                answer = "error=access_denied&error_code=" + ACCESS_DENIED;
            } else {
                String code = UUID.randomUUID().toString();
                codes.put(code, new Grant(user, query.get("client_id"), redirectUri, query.get("scope"), query.get("duid")));
                answer = "code=" + code;
            }
            String state = query.get("state");
            redirect(exchange, redirectUri + (redirectUri.contains("?") ? "&" : "?") + answer
                    + (state != null ? "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8) : ""));
        }
    }

    private void token(HttpExchange exchange) throws IOException {
        String clientId = authenticatedClient(exchange);
        if (clientId == null) {
            return;
        }
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Grant grant;
        String refreshToken;
        if ("authorization_code".equals(form.get("grant_type"))) {
            grant = codes.remove(String.valueOf(form.get("code")));
            if (grant != null && (System.currentTimeMillis() - grant.issued > CODE_LIFETIME_MILLIS
                    || !grant.redirectUri.equals(form.get("redirect_uri")))) {
                grant = null;
            }
            refreshToken = UUID.randomUUID().toString();
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            refreshToken = String.valueOf(form.get("refresh_token"));
            grant = refreshTokens.get(refreshToken);
        } else {
            error(exchange, 400, "unsupported_grant_type", INVALID_REQUEST);
            return;
        }
        if (grant == null || !grant.clientId.equals(clientId)) {
            error(exchange, 400, "invalid_grant", INVALID_GRANT);
            return;
        }
        Grant issued = new Grant(grant.user, grant.clientId, grant.redirectUri, grant.scope, grant.duid);
        refreshTokens.put(refreshToken, issued);
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, issued);
        json(exchange, 200, object("access_token", accessToken, "token_type", "bearer",
                "expires_in", accessTokenLifetimeMillis / 1000, "refresh_token", refreshToken,
                "id_token", UUID.randomUUID().toString(), "scope", grant.scope));
    }

    /** Checks an access token for the client that it was issued to. */
    private void check(HttpExchange exchange) throws IOException {
        String clientId = authenticatedClient(exchange);
        if (clientId == null) {
            return;
        }
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Grant grant = validAccessToken(form.get("token"));
        if (grant == null || !grant.clientId.equals(clientId)) {
            error(exchange, 400, "invalid_token", INVALID_TOKEN);
            return;
        }
        json(exchange, 200, object("user_id", grant.user.accountId, "online_id", grant.user.onlineId,
                "scope", grant.scope));
    }

    /** Ends the client's sign-in on the device: its tokens there are revoked. The page then closes. */
    private void signOut(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        for (Map<String, Grant> tokens : List.of(refreshTokens, accessTokens)) {
            tokens.values().removeIf(grant -> grant.clientId.equals(query.get("client_id"))
                    && String.valueOf(grant.duid).equals(query.get("duid")));
        }
        redirect(exchange, "sneiprls://close");
    }

    private void account(HttpExchange exchange) throws IOException {
        Grant grant = bearer(exchange);
        if (grant != null) {
            json(exchange, 200, object("onlineId", grant.user.onlineId, "accountId", grant.user.accountId));
        }
    }

    private void baseUrl(HttpExchange exchange) throws IOException {
        Grant grant = bearer(exchange);
        if (grant == null) {
            return;
        }
        String service = exchange.getRequestURI().getPath().substring("/baseurl/".length());
        if (service.isEmpty()) {
            error(exchange, 404, "not_found", NOT_FOUND);
        } else {
            json(exchange, 200, object("url", getUrl() + "/api/" + service));
        }
    }

    private Grant validAccessToken(String accessToken) {
        Grant grant = accessToken != null ? accessTokens.get(accessToken) : null;
        return grant != null && System.currentTimeMillis() - grant.issued < accessTokenLifetimeMillis ? grant : null;
    }

    /** The grant of the request's valid bearer token; else answers 401 and gives null. */
    private Grant bearer(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Grant grant = authorization != null && authorization.startsWith("Bearer ")
                ? validAccessToken(authorization.substring("Bearer ".length())) : null;
        if (grant == null) {
            error(exchange, 401, "invalid_token", INVALID_TOKEN);
        }
        return grant;
    }

    /** The client that the request's Basic credentials name; else answers 401 and gives null. */
    private String authenticatedClient(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Basic ")) {
            String[] credentials = new String(Base64.getDecoder().decode(authorization.substring("Basic ".length())),
                    StandardCharsets.UTF_8).split(":", 2);
            if (credentials.length == 2 && credentials[1].equals(clients.get(credentials[0]))) {
                return credentials[0];
            }
        }
        error(exchange, 401, "invalid_client", INVALID_CLIENT);
        return null;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] nameAndValue = pair.split("=", 2);
                values.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
                        nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static JSONObject object(Object... namesAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                json.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static void error(HttpExchange exchange, int status, String error, int errorCode) throws IOException {
        json(exchange, status, object("error", error, "error_code", errorCode));
    }

    private static void json(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json", json.toString());
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
