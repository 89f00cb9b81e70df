/*
 * Stands in for the smart-home cloud's account service: accounts, the codes it "sends" (kept in the state's
 * outbox, where a test or a person reads them) and sessions, under POST /account/<action>:
 * sendCode {loginId, purpose: register|reset|login|cancel}, checkCode {loginId, purpose, code} -> {checkToken},
 * register {loginId, password, checkToken}, login {loginId, password}, resetPassword {loginId, password, checkToken},
 * logout {sessionId}, cancel {sessionId}, oauth {provider, userId, name}, session {sessionId};
 * each that signs in answers a session {sessionId, iotToken, refreshToken, identityId, expireIn, user}.
 */
package cloudstandin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;

import static cloudstandin.CloudStandIn.find;
import static cloudstandin.CloudStandIn.need;
import static cloudstandin.CloudStandIn.str;

final class CloudAccounts {

    static final int NO_ACCOUNT = 26012;
    static final int WRONG_PASSWORD = 26013;
    static final int ACCOUNT_EXISTS = 26053;
    static final int WRONG_CODE = 26152;
    static final int NO_SESSION = 401;

    private final CloudStandIn cloud;
    private final SecureRandom random = new SecureRandom();

    private CloudAccounts(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    static void register(CloudStandIn cloud) {
        new CloudAccounts(cloud).all(cloud.paths);
    }

    private void all(Map<String, CloudStandIn.Handler> p) {
        p.put("/account/sendCode", (q, c) -> sendCode(need(q, "loginId"), need(q, "purpose")));
        p.put("/living/account/smscode/forlogin/send", (q, c) -> sendCode(need(q, "phone"), "login"));
        p.put("/account/checkCode", (q, c) -> {
            JsonObject check = new JsonObject();
            check.addProperty("checkToken", checkCode(need(q, "loginId"), need(q, "purpose"), need(q, "code")));
            return check;
        });
        p.put("/account/register", (q, c) -> {
            String loginId = need(q, "loginId");
            checkToken(loginId, "register", need(q, "checkToken"));
            if (account(loginId) != null) throw new CloudStandIn.Fail(ACCOUNT_EXISTS, "the account exists already");
            JsonObject account = new JsonObject();
            account.addProperty("identityId", cloud.nextId("identity"));
            account.addProperty("loginId", loginId);
            account.addProperty(loginId.contains("@") ? "email" : "phone", loginId);
            if (q.has("countryCode")) account.addProperty("countryCode", str(q, "countryCode"));
            account.addProperty("password", need(q, "password"));
            account.addProperty("nickName", q.has("nickName") ? str(q, "nickName") : loginId);
            cloud.list("accounts").add(account);
            return session(account);
        });
        p.put("/account/login", (q, c) -> {
            JsonObject account = known(need(q, "loginId"));
            if (!need(q, "password").equals(str(account, "password"))) throw new CloudStandIn.Fail(WRONG_PASSWORD, "wrong password");
            return session(account);
        });
        p.put("/living/account/without/password/login", (q, c) -> {
            checkCode(need(q, "phone"), "login", need(q, "smsCode"));
            return session(known(str(q, "phone")));
        });
        p.put("/account/resetPassword", (q, c) -> {
            JsonObject account = known(need(q, "loginId"));
            checkToken(str(q, "loginId"), "reset", need(q, "checkToken"));
            account.addProperty("password", need(q, "password"));
            for (String token : cloud.map("sessions").keySet().toArray(new String[0])) {
                if (str(account, "identityId").equals(str(cloud.map("sessions").getAsJsonObject(token), "identityId"))) cloud.map("sessions").remove(token);
            }
            return session(account);
        });
        p.put("/account/session", (q, c) -> cloud.map("sessions").get(sessionOf(q, c)));
        p.put("/account/logout", (q, c) -> {
            cloud.map("sessions").remove(sessionOf(q, c));
            return null;
        });
        p.put("/account/cancel", (q, c) -> {
            String token = sessionOf(q, c);
            JsonObject account = find(cloud.list("accounts"), "identityId", str(cloud.map("sessions").getAsJsonObject(token), "identityId"));
            if (q.has("password") && !str(q, "password").equals(str(account, "password"))) {
                throw new CloudStandIn.Fail(WRONG_PASSWORD, "wrong password");
            }
            cloud.list("accounts").remove(account);
            cloud.map("sessions").remove(token);
            return null;
        });
        p.put("/account/oauth", (q, c) -> {
            String loginId = need(q, "provider") + ":" + need(q, "userId");
            JsonObject account = account(loginId);
            if (account == null) {
                account = new JsonObject();
                account.addProperty("identityId", cloud.nextId("identity"));
                account.addProperty("loginId", loginId);
                account.addProperty("nickName", q.has("name") ? str(q, "name") : loginId);
                cloud.list("accounts").add(account);
            }
            return session(account);
        });
        p.put("/living/account/oauth2/code/get", (q, c) -> {
            String token = sessionOf(q, c);
            JsonObject code = new JsonObject();
            code.addProperty("code", Integer.toHexString(random.nextInt()) + Integer.toHexString(token.hashCode()));
            return code;
        });
    }

    private JsonObject account(String loginId) {
        for (JsonElement account : cloud.list("accounts")) {
            JsonObject one = account.getAsJsonObject();
            if (loginId.equals(str(one, "loginId")) || loginId.equals(str(one, "email")) || loginId.equals(str(one, "phone"))) return one;
        }
        return null;
    }

    private JsonObject known(String loginId) throws CloudStandIn.Fail {
        JsonObject account = account(loginId);
        if (account == null) throw new CloudStandIn.Fail(NO_ACCOUNT, "the account does not exist");
        return account;
    }

    /** "Sends" a six-digit code: it goes to the outbox, the only place it can be read. */
    private JsonElement sendCode(String loginId, String purpose) throws CloudStandIn.Fail {
        if (purpose.equals("register") && account(loginId) != null) throw new CloudStandIn.Fail(ACCOUNT_EXISTS, "the account exists already");
        if (!purpose.equals("register")) known(loginId);
        String code = String.format("%06d", random.nextInt(1000000));
        JsonObject sent = new JsonObject();
        sent.addProperty("loginId", loginId);
        sent.addProperty("purpose", purpose);
        sent.addProperty("code", code);
        cloud.list("outbox").add(sent);
        cloud.map("codes").addProperty(purpose + "/" + loginId, code);
        return null;
    }

    private String checkCode(String loginId, String purpose, String code) throws CloudStandIn.Fail {
        if (!code.equals(str(cloud.map("codes"), purpose + "/" + loginId))) throw new CloudStandIn.Fail(WRONG_CODE, "wrong code");
        cloud.map("codes").remove(purpose + "/" + loginId);
        String checkToken = Long.toHexString(random.nextLong());
        cloud.map("codes").addProperty("checked/" + purpose + "/" + loginId, checkToken);
        return checkToken;
    }

    private void checkToken(String loginId, String purpose, String checkToken) throws CloudStandIn.Fail {
        if (!checkToken.equals(str(cloud.map("codes"), "checked/" + purpose + "/" + loginId))) {
            throw new CloudStandIn.Fail(WRONG_CODE, "the code was not checked");
        }
        cloud.map("codes").remove("checked/" + purpose + "/" + loginId);
    }

    private String sessionOf(JsonObject q, CloudStandIn.Call c) throws CloudStandIn.Fail {
        String token = q.has("sessionId") ? str(q, "sessionId") : c.iotToken;
        if (token == null || !cloud.map("sessions").has(token)) throw new CloudStandIn.Fail(NO_SESSION, "not signed in");
        return token;
    }

    private JsonObject session(JsonObject account) {
        JsonObject session = new JsonObject();
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        session.addProperty("sessionId", token);
        session.addProperty("iotToken", token);
        session.addProperty("refreshToken", Long.toHexString(random.nextLong()));
        session.addProperty("identityId", str(account, "identityId"));
        session.addProperty("expireIn", 72000);
        JsonObject user = account.deepCopy();
        user.remove("password");
        session.add("user", user);
        cloud.map("sessions").add(token, session);
        return session;
    }
}
