/*
 * Stands in for the smart-home cloud's account service (the sign-in service of the account SDK): accounts, the
 * codes it "sends" (kept in the state's outbox, where a test or a person reads them) and sessions, under
 * POST /account/<target>, params {<requestKey>: {...}} as the account SDK's RpcUtils sends them. Passwords arrive
 * RSA-encrypted with the key /account/rsakey hands out. A sign-in answers {"loginSuccessResult": {sid, token,
 * refreshToken, expiresIn, openAccount}}; its token is the iotToken the API paths take.
 */
package cloudstandin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;

import static cloudstandin.CloudStandIn.find;
import static cloudstandin.CloudStandIn.need;
import static cloudstandin.CloudStandIn.str;

final class CloudAccounts {

    static final int ACCOUNT_EXISTS = 4013;
    static final int NO_ACCOUNT = 26012;
    static final int WRONG_PASSWORD = 26013;
    static final int TOO_MANY_WRONG_PASSWORDS = 26014;
    static final int WRONG_CODE = 26152;
    static final int NO_SESSION = 401;

    private final CloudStandIn cloud;
    private final SecureRandom random = new SecureRandom();
    /** The service's key pair, one for the process like a service's (clients keep the public key they fetched). */
    private static final KeyPair keys = generateKeys();

    private CloudAccounts(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    private static KeyPair generateKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024, new SecureRandom());
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(CloudStandIn cloud) {
        new CloudAccounts(cloud).all(cloud.paths);
    }

    private void all(Map<String, CloudStandIn.Handler> p) {
        p.put("/account/rsakey", (q, c) -> {
            JsonObject key = new JsonObject();
            key.addProperty("publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
            return key;
        });
        p.put("/account/sendsmscodeforregister", (q, c) -> sendCode(mobile(request(q, "registerRequest")), "register"));
        p.put("/account/sendsmscodeforresetpassword", (q, c) -> sendCode(mobile(request(q, "sendSmsCodeForResetPasswordRequest")), "reset"));
        p.put("/account/checksmscodeforregister", (q, c) -> checked(mobile(smsCheck(q)), "register", need(smsCheck(q), "smsCode")));
        p.put("/account/checksmscodeforresetpassword", (q, c) -> checked(mobile(smsCheck(q)), "reset", need(smsCheck(q), "smsCode")));
        p.put("/account/emailsendtoken", (q, c) -> {
            JsonObject r = request(q, "sendEmailTokenRequest");
            return sendCode(need(r, "email"), purpose(r));
        });
        p.put("/account/emailvalidatetoken", (q, c) -> {
            JsonObject r = request(q, "checkEmailTokenRequest");
            if (!r.has("password")) return emailToken(need(r, "email"), purpose(r), need(r, "emailToken"));
            newPassword(r);
            JsonObject token = checked(need(r, "email"), purpose(r), need(r, "emailToken"));
            return register(str(token, "token"), r);
        });
        p.put("/account/register", (q, c) -> {
            JsonObject r = request(q, "registerRequest");
            return register(need(r, "token"), r);
        });
        p.put("/account/resetpassword", (q, c) -> {
            JsonObject r = request(q, "resetPasswordRequest");
            JsonObject account = known(tokenOwner(need(r, "token"), "reset"));
            account.addProperty("password", password(r));
            account.remove("wrongPasswords");
            for (String sid : cloud.map("sessions").keySet().toArray(new String[0])) {
                if (str(account, "identityId").equals(str(cloud.map("sessions").getAsJsonObject(sid), "identityId"))) cloud.map("sessions").remove(sid);
            }
            return session(account);
        });
        p.put("/account/login", (q, c) -> {
            JsonObject r = request(q, "loginRequest");
            JsonObject account = known(need(r, "loginId"));
            int wrong = account.has("wrongPasswords") ? account.get("wrongPasswords").getAsInt() : 0;
            if (wrong >= 5) throw new CloudStandIn.Fail(TOO_MANY_WRONG_PASSWORDS, "too many wrong passwords: reset the password");
            if (!password(r).equals(str(account, "password"))) {
                account.addProperty("wrongPasswords", wrong + 1);
                throw new CloudStandIn.Fail(WRONG_PASSWORD, "wrong account or password");
            }
            account.remove("wrongPasswords");
            return session(account);
        });
        p.put("/account/logout", (q, c) -> {
            cloud.map("sessions").remove(sessionOf(q, c));
            return null;
        });
        p.put("/account/unregister", (q, c) -> {
            String sid = sessionOf(q, c);
            JsonObject account = find(cloud.list("accounts"), "identityId", str(cloud.map("sessions").getAsJsonObject(sid), "identityId"));
            cloud.list("accounts").remove(account);
            cloud.map("sessions").remove(sid);
            return null;
        });
        p.put("/account/oauth", (q, c) -> {
            JsonObject r = request(q, "oauthRequest");
            String loginId = need(r, "oauthPlateform") + ":" + need(r, "openId");
            JsonObject account = account(loginId);
            if (account == null) {
                account = new JsonObject();
                account.addProperty("identityId", cloud.nextId("identity"));
                account.addProperty("loginId", loginId);
                account.addProperty("nickName", loginId);
                cloud.list("accounts").add(account);
                firstHome(account);
            }
            return session(account);
        });
        p.put("/living/account/smscode/forlogin/send", (q, c) -> sendCode(need(q, "phone"), "login"));
        p.put("/living/account/without/password/login", (q, c) -> {
            JsonObject token = checked(need(q, "phone"), "login", need(q, "smsCode"));
            return session(known(tokenOwner(str(token, "token"), "login")));
        });
        p.put("/living/account/oauth2/code/get", (q, c) -> {
            // the answer's data is the authorisation code itself (AuthActivity hands data.toString() on as the code)
            return new JsonPrimitive(Long.toHexString(random.nextLong()) + Integer.toHexString(sessionOf(q, c).hashCode()));
        });
    }

    private static JsonObject request(JsonObject q, String key) throws CloudStandIn.Fail {
        JsonElement request = q.get(key);
        if (request == null || !request.isJsonObject()) throw new CloudStandIn.Fail(460, "request parameter error: " + key + " is missing");
        return request.getAsJsonObject();
    }

    private static JsonObject smsCheck(JsonObject q) throws CloudStandIn.Fail {
        return request(request(q, "request"), "checkSmsCodeRequest");
    }

    /** A phone account's login id (mobile, or userId): the number alone in mainland China (86), else "code-number". */
    private static String mobile(JsonObject r) throws CloudStandIn.Fail {
        String code = str(r, "mobileLocationCode");
        String mobile = r.has("mobile") ? need(r, "mobile") : need(r, "userId");
        return code == null || code.isEmpty() || code.equals("86") ? mobile : code + "-" + mobile;
    }

    private static String purpose(JsonObject r) {
        return "sdk_email_reset_password".equals(str(r, "actionType")) ? "reset" : "register";
    }

    private String password(JsonObject r) throws CloudStandIn.Fail {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(need(r, "password"))), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CloudStandIn.Fail(460, "the password is not encrypted with the service's key");
        }
    }

    /** A new account's password, refused (before its code or token is used up) unless 6 to 20 characters, letters and digits both. */
    private String newPassword(JsonObject r) throws CloudStandIn.Fail {
        String password = password(r);
        if (password.length() < 6 || password.length() > 20 || !password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*")) {
            throw new CloudStandIn.Fail(460, "the password needs 6 to 20 characters, letters and digits both");
        }
        return password;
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
        return new JsonObject();
    }

    /** Checks a sent code once; answers {token} that stands for the checked login id in the next step. */
    private JsonObject checked(String loginId, String purpose, String code) throws CloudStandIn.Fail {
        if (!code.equals(str(cloud.map("codes"), purpose + "/" + loginId))) throw new CloudStandIn.Fail(WRONG_CODE, "wrong verification code");
        cloud.map("codes").remove(purpose + "/" + loginId);
        String token = Long.toHexString(random.nextLong());
        cloud.map("codes").addProperty("token/" + token, purpose + "/" + loginId);
        JsonObject checked = new JsonObject();
        checked.addProperty("token", token);
        return checked;
    }

    /**
     * Checks an e-mail's code without using it up: the code stays good for registering with a password, and is
     * itself the token (for the checked address) the password reset takes.
     */
    private JsonObject emailToken(String email, String purpose, String code) throws CloudStandIn.Fail {
        if (!code.equals(str(cloud.map("codes"), purpose + "/" + email))) throw new CloudStandIn.Fail(WRONG_CODE, "wrong verification code");
        cloud.map("codes").addProperty("token/" + code, purpose + "/" + email);
        JsonObject checked = new JsonObject();
        checked.addProperty("token", code);
        return checked;
    }

    private String tokenOwner(String token, String purpose) throws CloudStandIn.Fail {
        String owner = str(cloud.map("codes"), "token/" + token);
        if (owner == null || !owner.startsWith(purpose + "/")) throw new CloudStandIn.Fail(WRONG_CODE, "the verification has expired");
        cloud.map("codes").remove("token/" + token);
        return owner.substring(purpose.length() + 1);
    }

    private JsonElement register(String token, JsonObject r) throws CloudStandIn.Fail {
        String password = newPassword(r);
        String loginId = tokenOwner(token, "register");
        if (account(loginId) != null) throw new CloudStandIn.Fail(ACCOUNT_EXISTS, "the account exists already");
        JsonObject account = new JsonObject();
        account.addProperty("identityId", cloud.nextId("identity"));
        account.addProperty("loginId", loginId);
        account.addProperty(loginId.contains("@") ? "email" : "phone", loginId);
        account.addProperty("password", password);
        account.addProperty("nickName", loginId);
        cloud.list("accounts").add(account);
        firstHome(account);
        return session(account);
    }

    /** A new account's first home, which only that account's home list shows. */
    private void firstHome(JsonObject account) {
        JsonObject home = new JsonObject();
        home.addProperty("homeId", cloud.nextId("home"));
        home.addProperty("identityId", str(account, "identityId"));
        home.addProperty("name", "My home");
        home.addProperty("currentHome", true);
        cloud.list("homes").add(home);
    }

    private String sessionOf(JsonObject q, CloudStandIn.Call c) throws CloudStandIn.Fail {
        String sid = q.has("sid") ? str(q, "sid") : c.iotToken;
        // Only presence in the sessions map is checked, so a session stays good past its expiresAt
        // until logout, unregistration or a password reset removes it; a real token service
        // refuses a token once its expiresIn has passed.
        if (sid == null || !cloud.map("sessions").has(sid)) throw new CloudStandIn.Fail(NO_SESSION, "not signed in");
        return sid;
    }

    private JsonObject session(JsonObject account) {
        String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        JsonObject session = new JsonObject();
        session.addProperty("sid", sid);
        session.addProperty("token", sid);
        session.addProperty("refreshToken", Long.toHexString(random.nextLong()));
        session.addProperty("expiresIn", 72000);
        session.addProperty("expiresAt", System.currentTimeMillis() / 1000 + 72000);
        session.addProperty("identityId", str(account, "identityId"));
        JsonObject user = new JsonObject();
        user.addProperty("id", str(account, "identityId"));
        user.addProperty("loginId", str(account, "loginId"));
        user.addProperty("displayName", str(account, "nickName"));
        user.addProperty("mobile", str(account, "phone"));
        user.addProperty("mobileLocationCode", str(account, "countryCode"));
        user.addProperty("email", str(account, "email"));
        user.addProperty("avatarUrl", str(account, "avatarUrl"));
        session.add("openAccount", user);
        cloud.map("sessions").add(sid, session);
        JsonObject answer = new JsonObject();
        answer.add("loginSuccessResult", session);
        return answer;
    }
}
