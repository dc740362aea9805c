/*
 * Stand-in for the security token service (STS) and the SPNEGO authentication server, sign-in
 * services this machine does not have. It issues LtpaToken2 cookies of fresh random bytes:
 * for Basic authentication against the users it holds, and for a Negotiate token of the secur32
 * stand-in ("SPNEGO-STANDIN user=<user> spn=<SPN>"). A request that brings an LtpaToken2 cookie
 * is answered 200 while the token is one it issued and has not revoked, else 401.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TokenService {

    private static final String COOKIE = "LtpaToken2";
    private static final Pattern NEGOTIATE_TOKEN = Pattern.compile("SPNEGO-STANDIN user=(\\S+) spn=\\S+/\\S+");
    private static final Pattern TOKEN_COOKIE = Pattern.compile(COOKIE + "=([^;\\s]+)");

    private final Map<String, String> passwords;
    private final Map<String, String> userByToken = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public TokenService(int port, Map<String, String> passwords) throws IOException {
        this.passwords = passwords;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sts", this::handle);
        server.createContext("/spnego", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The user a valid token was issued to, or null for an unknown or revoked token. */
    public String userOf(String tokenBase64) {
        return tokenBase64 == null ? null : userByToken.get(tokenBase64);
    }

    /** Revokes every token issued so far. */
    public void revokeAll() {
        userByToken.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String user = null;
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (authorization != null && authorization.startsWith("Basic ")) {
            String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                    StandardCharsets.UTF_8).split(":", 2);
            if (credentials.length == 2 && credentials[1].equals(passwords.get(credentials[0]))) {
                user = credentials[0];
            } else {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"sts\"");
            }
        } else if (authorization != null && authorization.startsWith("Negotiate ")) {
            Matcher m = NEGOTIATE_TOKEN.matcher(new String(Base64.getDecoder().decode(authorization.substring(10).trim()),
                    StandardCharsets.UTF_8));
            if (m.matches()) {
                user = m.group(1);
            }
        } else if (cookie != null) {
            Matcher m = TOKEN_COOKIE.matcher(cookie);
            if (m.find() && userOf(m.group(1)) != null) {
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
        }
        if (user == null) {
            exchange.sendResponseHeaders(401, -1);
        } else {
            byte[] bytes = new byte[96];
            random.nextBytes(bytes);
            String token = Base64.getEncoder().encodeToString(bytes);
            userByToken.put(token, user);
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/; HttpOnly");
            exchange.sendResponseHeaders(200, -1);
        }
        exchange.close();
    }
}
