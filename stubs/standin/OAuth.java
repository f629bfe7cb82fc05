// Stand-in for the OAuth server of the Connect platform, for local runs and tests: issues and refreshes the bearer tokens the other stand-ins check.
package standin;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

/**
 * POST /auth/issue/oauth2/token with the app's Basic client credential and a JSON body: the password grant for the
 * built-in API users (anonymous tokens), for the Connect users, or (with subscriberID) for a client of the studio's
 * own login; the refresh_token grant; the facebooktoken grant for a Facebook token a user linked. Errors are the
 * platform's {"Message": "{\"error\": ...}"} bodies. A token that logs in a client of the studio is also known to the
 * SOAP stand-in.
 */
class OAuth extends JsonServer {
    private JsonObject config;

    OAuth(StandIn standIn) {
        super(standIn);
        route("POST /auth/issue/oauth2/token", this::token);
    }

    @Override
    Object error(String message) {
        return obj("Message", GSON.toJson(obj("error", "invalid_request", "error_description", message)));
    }

    static Fail refused(int code, String error, String description) {
        return fail(code, obj("Message", GSON.toJson(obj("error", error, "error_description", description))));
    }

    private Object token(Call c) {
        config = s.seed.getAsJsonObject("OAuth");
        if (!config.get("client").getAsString().equals(c.basic())) {
            throw refused(401, "invalid_client", "The client credentials are invalid.");
        }
        String grant = c.field("grant_type"), username = c.field("username"), password = c.field("password");
        if ("refresh_token".equals(grant)) return refresh(c.field("refresh_token"));
        if ("facebooktoken".equals(grant)) return facebook(c.field("token"));
        if (!"password".equals(grant)) throw refused(400, "unsupported_grant_type", "The grant type " + grant + " is not supported.");
        if (config.getAsJsonObject("apiUsers").has(username)) {
            if (!config.getAsJsonObject("apiUsers").get(username).getAsString().equals(password)) throw wrongPassword();
            return issue(0, username, null);
        }
        if (c.field("subscriberID") != null) return subscriber(c.field("subscriberID"), username, password);
        JsonObject user = Connect.user(s, username);
        if (user == null || !Studio.text(user, "Password").equals(password)) throw wrongPassword();
        return issue(user.get("Id").getAsInt(), null, Connect.clientOf(s, user));
    }

    private static Fail wrongPassword() {
        return refused(400, "invalid_grant", "The user name or password is incorrect.");
    }

    /** The studio's own login of a client; the token logs in that client (and its Connect user, if linked). */
    private Object subscriber(String siteId, String username, String password) {
        JsonObject client = s.clientByLogin(username);
        if (!siteId.equals(s.seed.get("SiteID").getAsString()) || client == null || !password.equals(Studio.text(client, "Password"))) {
            throw wrongPassword();
        }
        String clientId = Studio.text(client, "ID");
        JsonObject user = Connect.userOf(s, clientId);
        return issue(user == null ? 0 : user.get("Id").getAsInt(), null, clientId);
    }

    /** The user who linked this Facebook token in My account logs in as that user; any other token is 401, not linked. */
    private Object facebook(String facebookToken) {
        for (JsonObject user : s.objects("Users")) {
            if (Connect.linked(user, "0", facebookToken)) return issue(user.get("Id").getAsInt(), null, Connect.clientOf(s, user));
        }
        throw refused(401, "invalid_grant", "The Facebook account is not linked to a user.");
    }

    /** A new token for the grant of the refresh token, which is used up. */
    private Object refresh(String refreshToken) {
        for (Map.Entry<String, JsonObject> g : s.grants.entrySet()) {
            if (refreshToken != null && refreshToken.equals(Studio.text(g.getValue(), "refresh"))) {
                g.getValue().remove("refresh");
                return issue(g.getValue().get("user").getAsInt(), Studio.text(g.getValue(), "api"), s.tokens.get(g.getKey()));
            }
        }
        throw refused(400, "invalid_grant", "The refresh token is invalid.");
    }

    private JsonObject issue(int user, String apiUser, String clientId) {
        String token = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        int lifetime = config.get("lifetime").getAsInt();
        s.grants.put(token, obj("user", user, "api", apiUser, "refresh", refresh,
                "expires", System.currentTimeMillis() + lifetime * 1000L));
        if (clientId != null) s.tokens.put(token, clientId);
        return obj("access_token", token, "token_type", "bearer", "expires_in", lifetime, "refresh_token", refresh,
                "scope", config.get("scope").getAsString(), "user_id", user > 0 ? String.valueOf(user) : null);
    }
}
