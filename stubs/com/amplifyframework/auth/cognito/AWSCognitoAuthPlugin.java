// Stand-in for AWS Amplify v1 (core-kotlin is not served, core needs unserved AndroidX): the Cognito
// auth plugin, reduced to an in-memory user pool. It keeps the accounts signed up in this run and
// the one signed-in session (e-mail user names match case-insensitively, as in a default user
// pool), issues a JWT-shaped ID token signed with an HMAC key made for this
// run (no real key), and contacts nothing. Failures carry the Cognito service exception as cause.
package com.amplifyframework.auth.cognito;

import android.util.Base64;
import android.util.Log;

import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException;
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException;
import com.amazonaws.services.cognitoidentityprovider.model.UsernameExistsException;
import com.amplifyframework.auth.AuthException;
import com.amplifyframework.auth.AuthUserAttribute;
import com.amplifyframework.auth.result.AuthResetPasswordResult;
import com.amplifyframework.auth.result.AuthSessionResult;
import com.amplifyframework.auth.result.AuthSignInResult;
import com.amplifyframework.auth.result.AuthSignUpResult;
import com.amplifyframework.auth.options.AuthSignOutOptions;
import com.amplifyframework.auth.options.AuthSignUpOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class AWSCognitoAuthPlugin {
    static final String TAG = "AWSCognitoAuthPlugin";
    public static final String PLUGIN_KEY = "awsCognitoAuthPlugin";
    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    private static final class Account {
        final String username;
        final String sub = UUID.randomUUID().toString();
        final Map<String, String> attributes = new HashMap<>();
        byte[] salt;
        byte[] passwordHash;

        Account(String username) {
            this.username = username;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final byte[] signingKey = new byte[32];
    private final Map<String, Account> accounts = new HashMap<>();
    private Account signedIn;
    private String idToken;
    private long idTokenExpiry;
    private Account resetting;
    private String resetCode;

    public AWSCognitoAuthPlugin() {
        random.nextBytes(signingKey);
    }

    public synchronized AuthSignUpResult signUp(String username, String password, AuthSignUpOptions options) throws AuthException {
        requireCredentials(username, password);
        if (accounts.containsKey(key(username))) {
            throw new AuthException("Username already exists in the system.",
                    new UsernameExistsException("An account with the given email already exists."),
                    "Sign in with this username or sign up with another one.");
        }
        Account account = new Account(username);
        setPassword(account, password);
        for (AuthUserAttribute attribute : options.getUserAttributes()) {
            account.attributes.put(attribute.getKey().getKeyString(), attribute.getValue());
        }
        accounts.put(key(username), account);
        return new AuthSignUpResult(true);
    }

    public synchronized AuthSignInResult signIn(String username, String password) throws AuthException {
        requireCredentials(username, password);
        Account account = accounts.get(key(username));
        if (account == null) {
            throw new AuthException("User not found in the system.",
                    new UserNotFoundException("User does not exist."), "Check the username or sign up first.");
        }
        if (!MessageDigest.isEqual(account.passwordHash, hash(account.salt, password))) {
            throw new AuthException("Failed since user is not authorized.",
                    new NotAuthorizedException("Incorrect username or password."), "Check the password and try again.");
        }
        signedIn = account;
        idToken = null;
        return new AuthSignInResult(true);
    }

    /** Ends the session; a global sign-out ends the same single session kept here. */
    public synchronized void signOut(AuthSignOutOptions options) {
        signedIn = null;
        idToken = null;
    }

    /** Signed in: the user-pool tokens, with a new ID token once the old one has expired. */
    public synchronized AWSCognitoAuthSession fetchAuthSession() throws AuthException {
        if (signedIn == null) {
            return new AWSCognitoAuthSession(false, AuthSessionResult.failure(
                    new AuthException("You are currently signed out.", "Please sign in and reattempt the operation.")));
        }
        long now = System.currentTimeMillis() / 1000;
        if (idToken == null || now >= idTokenExpiry) {
            idTokenExpiry = now + TOKEN_LIFETIME_SECONDS;
            idToken = makeIdToken(signedIn, now, idTokenExpiry);
        }
        return new AWSCognitoAuthSession(true, AuthSessionResult.success(new AWSCognitoUserPoolTokens(idToken)));
    }

    /**
     * The user pool's own side (as Cognito's AdminDeleteUser), called by the cloud stand-in when the
     * account is deleted: the user is gone, and so is its session.
     */
    public synchronized void adminDeleteUser(String sub) {
        accounts.values().removeIf(account -> account.sub.equals(sub));
        if (signedIn != null && signedIn.sub.equals(sub)) {
            signedIn = null;
            idToken = null;
        }
    }

    /** Starts a reset; the code that Cognito would e-mail is written to the log instead. */
    public synchronized AuthResetPasswordResult resetPassword(String username) throws AuthException {
        Account account = username == null ? null : accounts.get(key(username));
        if (account == null) {
            throw new AuthException("User not found in the system.",
                    new UserNotFoundException("Username/client id combination not found."), "Check the username.");
        }
        resetting = account;
        resetCode = String.format(Locale.US, "%06d", random.nextInt(1000000));
        Log.i(TAG, "Password reset code for " + username + ": " + resetCode);
        return new AuthResetPasswordResult(false);
    }

    public synchronized void confirmResetPassword(String newPassword, String confirmationCode) throws AuthException {
        if (resetting == null) {
            throw new AuthException("No password reset is in progress.", "Call resetPassword first.");
        }
        if (!resetCode.equals(confirmationCode)) {
            throw new AuthException("Confirmation code entered is not correct.",
                    new CodeMismatchException("Invalid verification code provided, please try again."),
                    "Enter the code that was sent and try again.");
        }
        requireCredentials(resetting.username, newPassword);
        setPassword(resetting, newPassword);
        resetting = null;
        resetCode = null;
    }

    /** The pool's key for a user name: e-mail user names are not case-sensitive. */
    private static String key(String username) {
        return username.toLowerCase(Locale.ROOT);
    }

    private static void requireCredentials(String username, String password) throws AuthException {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            throw new AuthException("Username and password are required.", "Enter both and try again.");
        }
    }

    private void setPassword(Account account, String password) {
        account.salt = new byte[16];
        random.nextBytes(account.salt);
        account.passwordHash = hash(account.salt, password);
    }

    private static byte[] hash(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return digest.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** header.payload.signature, each base64url; the payload holds sub, email and exp among others. */
    private String makeIdToken(Account account, long issuedAt, long expiry) throws AuthException {
        try {
            JSONObject header = new JSONObject().put("alg", "HS256").put("typ", "JWT");
            JSONObject payload = new JSONObject();
            for (Map.Entry<String, String> attribute : account.attributes.entrySet()) {
                payload.put(attribute.getKey(), attribute.getValue());
            }
            if (!payload.has("email")) {
                payload.put("email", account.username);
            }
            payload.put("sub", account.sub)
                    .put("cognito:username", account.username)
                    .put("token_use", "id")
                    .put("iat", issuedAt)
                    .put("exp", expiry);
            String signingInput = base64Url(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                    + base64Url(payload.toString().getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return signingInput + "." + base64Url(mac.doFinal(signingInput.getBytes(StandardCharsets.UTF_8)));
        } catch (JSONException | GeneralSecurityException e) {
            throw new AuthException("Could not make the session tokens.", e, "Sign in again.");
        }
    }

    private static String base64Url(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
