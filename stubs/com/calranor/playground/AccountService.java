/*
 * Stand-in for the sign-in service behind the native account SDK (neither is part of this project): a local
 * account store kept in the SDK's secure storage. Accounts (unique e-mail, salted PBKDF2 password hash),
 * sessions with tickets, password-reset requests, and the legal texts with their version. It sends no mail:
 * a reset request is recorded and logged. The SDK's account-info validation rules live here too.
 */
package com.calranor.playground;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

final class AccountService {
  /** Where the service keeps its records: the SDK's secure storage. */
  interface Store {
    String get(String key);
    void put(String key, String value);
    void remove(String key);
  }

  static final int LEGAL_VERSION = 1;
  /** The version of the legal texts now in force: LEGAL_VERSION, or a newer one that the system property names. */
  static int legalVersion() {
    return Integer.getInteger("playground.legalVersion", LEGAL_VERSION);
  }
  static final String LEGAL_LINK = "Terms of Use, Terms of Sale and Privacy Policy";
  static final String TERMS_OF_USE = "<h2>Terms of Use</h2><p>Use the account for your own play only.</p>";
  static final String TERMS_OF_SALE = "<h2>Terms of Sale</h2><p>Nothing is sold through this account.</p>";
  static final String PRIVACY_POLICY = "<h2>Privacy Policy</h2><p>The account keeps your e-mail address, "
      + "display name and year of birth on this device.</p>";
  static final String REACCEPTANCE = "<p>The terms have changed since you last accepted them.</p>";
  static final int MIN_PASSWORD_LENGTH = 8;
  static final int MAX_PASSWORD_LENGTH = 16;
  static final long SESSION_MS = 2 * 60 * 60 * 1000L;
  static final long RESET_MS = 60 * 60 * 1000L;

  private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
  private static final SecureRandom RANDOM = new SecureRandom();
  static long ageRequired = 13;

  private final Store store;

  AccountService(Store store) {
    this.store = store;
  }

  // ---- validation rules

  static AccountInfoErrorCode checkEmail(String email) {
    if (email == null || email.trim().isEmpty()) return AccountInfoErrorCode.EmailRequired;
    return email.length() <= 254 && EMAIL.matcher(email).matches() ? AccountInfoErrorCode.Success : AccountInfoErrorCode.EmailWrongFormat;
  }

  static AccountInfoErrorCode checkPassword(String password, String email) {
    if (password == null || password.isEmpty()) return AccountInfoErrorCode.PasswordRequired;
    if (password.length() < MIN_PASSWORD_LENGTH || password.length() > MAX_PASSWORD_LENGTH) return AccountInfoErrorCode.PasswordWrongFormat;
    if (!password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*")) return AccountInfoErrorCode.PasswordTooWeak;
    String name = email == null || email.indexOf('@') < 3 ? "" : email.substring(0, email.indexOf('@')).toLowerCase(Locale.ROOT);
    return !name.isEmpty() && password.toLowerCase(Locale.ROOT).contains(name) ? AccountInfoErrorCode.UsernameWithinPassword : AccountInfoErrorCode.Success;
  }

  static AccountInfoErrorCode checkAge(String age) {
    if (age == null || age.trim().isEmpty()) return AccountInfoErrorCode.DateOfBirthRequired;
    int years;
    try {
      years = Integer.parseInt(age.trim());
    } catch (NumberFormatException e) {
      return AccountInfoErrorCode.DateOfBirthInvalid;
    }
    if (years < 0 || years > 150) return AccountInfoErrorCode.DateOfBirthInvalid;
    return years < ageRequired ? AccountInfoErrorCode.UserUnderAge : AccountInfoErrorCode.Success;
  }

  /** The views turn an age into 1 January of (this year - age), so the age is this year minus the year of birth. */
  static AccountInfoErrorCode checkDateOfBirth(PlaygroundJNI.Struct dateOfBirth) {
    if (dateOfBirth == null || !PlaygroundJNI.isValidDate(dateOfBirth)) return AccountInfoErrorCode.DateOfBirthRequired;
    return checkAge(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - dateOfBirth.num("year")));
  }

  // ---- accounts

  /** Creates the account, or says why not: EmailNotAvailable when the address is taken. */
  AccountInfoErrorCode createAccount(String email, String password, String nameOnPlatform, int yearOfBirth) {
    String key = accountKey(email);
    if (store.get(key) != null) return AccountInfoErrorCode.EmailNotAvailable;
    byte[] salt = new byte[16];
    RANDOM.nextBytes(salt);
    try {
      JSONObject account = new JSONObject()
          .put("userId", UUID.randomUUID().toString())
          .put("email", email)
          .put("salt", Base64.getEncoder().encodeToString(salt))
          .put("hash", hash(password, salt))
          .put("nameOnPlatform", nameOnPlatform == null || nameOnPlatform.isEmpty() ? email.substring(0, email.indexOf('@')) : nameOnPlatform)
          .put("yearOfBirth", yearOfBirth)
          .put("legalVersion", legalVersion())
          .put("created", System.currentTimeMillis());
      store.put(key, account.toString());
      return AccountInfoErrorCode.Success;
    } catch (JSONException e) {
      return AccountInfoErrorCode.InternalServerError;
    }
  }

  /** The account when the password matches it, else null. */
  JSONObject checkCredentials(String email, String password) {
    JSONObject account = account(email);
    if (account == null || password == null) return null;
    return hash(password, Base64.getDecoder().decode(account.optString("salt"))).equals(account.optString("hash")) ? account : null;
  }

  boolean hasAccount(String email) {
    return account(email) != null;
  }

  boolean needsLegalReacceptance(String email) {
    JSONObject account = account(email);
    return account != null && account.optInt("legalVersion") < legalVersion();
  }

  void acceptLegal(String email) {
    JSONObject account = account(email);
    if (account == null) return;
    try {
      store.put(accountKey(email), account.put("legalVersion", legalVersion()).toString());
    } catch (JSONException e) {
      Log.w("Playground", "legal acceptance not stored", e);
    }
  }

  /** Links a first party's account (its token) to a local account. */
  void linkFirstParty(int firstPartyId, String token, String email) {
    store.put(linkKey(firstPartyId, token), email.trim().toLowerCase(Locale.ROOT));
  }

  JSONObject linkedAccount(int firstPartyId, String token) {
    return account(store.get(linkKey(firstPartyId, token)));
  }

  // ---- sessions

  /** Opens a session for the account and gives its SessionInfo. */
  PlaygroundJNI.Struct openSession(JSONObject account, String environmentName) {
    String ticket = token();
    long expiry = System.currentTimeMillis() + SESSION_MS;
    try {
      store.put("pg.session." + ticket, new JSONObject().put("email", account.optString("email")).put("expiry", expiry).toString());
    } catch (JSONException e) {
      return null;
    }
    return sessionInfo(account, ticket, expiry, environmentName);
  }

  /** The SessionInfo of a stored ticket that has not expired, else null. */
  PlaygroundJNI.Struct resumeSession(String ticket, String environmentName) {
    JSONObject session = ticket == null ? null : record("pg.session." + ticket);
    if (session == null || session.optLong("expiry") < System.currentTimeMillis()) return null;
    JSONObject account = account(session.optString("email"));
    return account == null ? null : sessionInfo(account, ticket, session.optLong("expiry"), environmentName);
  }

  void closeSession(String ticket) {
    store.remove("pg.session." + ticket);
  }

  // ---- password reset

  /** Records a reset request for a known address; false when no account has it. */
  boolean requestPasswordReset(String email) {
    if (account(email) == null) return false;
    String token = token();
    try {
      store.put("pg.reset." + email.toLowerCase(Locale.ROOT), new JSONObject().put("token", token)
          .put("expiry", System.currentTimeMillis() + RESET_MS).toString());
    } catch (JSONException e) {
      return false;
    }
    Log.i("Playground", "password reset requested for " + email + " (no mail is sent by the local service)");
    return true;
  }

  // ---- helpers

  private PlaygroundJNI.Struct sessionInfo(JSONObject account, String ticket, long expiry, String environmentName) {
    return new PlaygroundJNI.Struct("SessionInfo")
        .with("Ticket", ticket)
        .with("SessionId", UUID.nameUUIDFromBytes(ticket.getBytes()).toString())
        .with("UserId", new PlaygroundJNI.Struct("Guid").with("value", account.optString("userId")))
        .with("NameOnPlatform", account.optString("nameOnPlatform"))
        .with("EnvironmentName", environmentName)
        .with("email", account.optString("email"))
        .with("expiry", expiry);
  }

  private JSONObject account(String email) {
    return email == null ? null : record(accountKey(email));
  }

  private JSONObject record(String key) {
    String value = store.get(key);
    try {
      return value == null ? null : new JSONObject(value);
    } catch (JSONException e) {
      return null;
    }
  }

  private static String accountKey(String email) {
    return "pg.account." + email.trim().toLowerCase(Locale.ROOT);
  }

  private static String linkKey(int firstPartyId, String token) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8));
      return "pg.link." + firstPartyId + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException("SHA-256 is not available", e);
    }
  }

  /** A password for an account that a first party signs in: letters and digits, within the length rule. */
  static String randomPassword() {
    return "Pg" + token().replaceAll("[^A-Za-z0-9]", "").substring(0, 10) + RANDOM.nextInt(10);
  }

  private static String token() {
    byte[] bytes = new byte[24];
    RANDOM.nextBytes(bytes);
    return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
  }

  private static String hash(String password, byte[] salt) {
    try {
      PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
      return Base64.getEncoder().encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded());
    } catch (Exception e) {
      throw new IllegalStateException("PBKDF2 is not available", e);
    }
  }
}
