/*
 * Stand-in for the native account SDK's JNI layer (libplayground_java is not part of this project): every member
 * that the SWIG-shaped wrappers call, as plain Java instead of native. A "pointer" is a handle that maps to a Java
 * object: a Struct for the SDK's data, the PlaygroundSdk behind a Facade and its clients, the running
 * AuthenticationFlow behind a DisplayCallbackInterface, and the Java object itself for a connected director,
 * whose methods the SDK then calls directly. The SDK's behaviour lives in PlaygroundSdk, AuthenticationFlow and
 * AccountService.
 */
package com.calranor.playground;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Runs the wrappers' calls as plain Java over two synchronized maps, one from handle to object and
 * one, by identity, from object to handle; handles are counted up from 16 in steps of 16, so a
 * handle is a map key, not the native address a SWIG wrapper would carry. The field setters store
 * deep copies of Struct values, while getters return handles to the stored Structs themselves, so
 * changes made through them show in the owner. After connect rebinds a handle to a director,
 * target hands that Java object to the forwarding methods, or null when it is the caller, and they
 * then do nothing or return false, 0 or FirstPartyId.kInvalid.
 */
public class PlaygroundJNI {
  static final String BRANCH_NAME = "local";
  static final long CHANGELIST = 1;

  /** The SDK's data objects: named fields, and the elements when it is a vector. */
  static final class Struct extends HashMap<String, Object> {
    final String kind;
    final List<Object> items = new ArrayList<>();

    Struct(String kind) {
      this.kind = kind;
    }

    Struct with(String key, Object value) {
      put(key, value);
      return this;
    }

    String str(String key) {
      Object value = get(key);
      return value == null ? "" : value.toString();
    }

    int num(String key) {
      Object value = get(key);
      return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    boolean bool(String key) {
      return Boolean.TRUE.equals(get(key));
    }

    Struct struct(String key) {
      return (Struct) get(key);
    }
  }

  // ---- handles

  private static final Map<Long, Object> objects = new HashMap<>();
  private static final Map<Object, Long> handles = new IdentityHashMap<>();
  private static long lastHandle;

  /** The handle of an object: the same one for as long as the object has it. */
  static synchronized long ptr(Object object) {
    if (object == null) return 0;
    Long handle = handles.get(object);
    if (handle == null) {
      handle = lastHandle += 16;
      handles.put(object, handle);
      objects.put(handle, object);
    }
    return handle;
  }

  static synchronized void free(long handle) {
    Object object = objects.remove(handle);
    if (object != null) handles.remove(object);
  }

  /** A director's handle stands for the Java object from now on. */
  static synchronized void connect(Object self, long handle) {
    handles.remove(objects.put(handle, self));
    handles.put(self, handle);
  }

  /** The Java director behind a handle, unless it is the caller itself (a pure virtual it does not override). */
  @SuppressWarnings("unchecked")
  static synchronized <T> T target(long handle, Object self) {
    Object object = objects.get(handle);
    return object == self ? null : (T) object;
  }

  static synchronized Struct struct(long handle) {
    return (Struct) objects.get(handle);
  }

  static Struct struct(long handle, String key) {
    return struct(handle).struct(key);
  }

  static String str(long handle, String key) {
    return struct(handle).str(key);
  }

  static int num(long handle, String key) {
    return struct(handle).num(key);
  }

  static boolean bool(long handle, String key) {
    return struct(handle).bool(key);
  }

  static Struct vector(long handle, String key) {
    return struct(handle, key);
  }

  static synchronized PlaygroundSdk sdk(long handle) {
    return (PlaygroundSdk) objects.get(handle);
  }

  static Object copy(long handle) {
    return copy(objects.get(handle));
  }

  /** A deep copy, as the SDK keeps its own copy of what it is given. */
  static Object copy(Object value) {
    if (!(value instanceof Struct)) return value;
    Struct source = (Struct) value;
    Struct copy = new Struct(source.kind);
    for (Map.Entry<String, Object> entry : source.entrySet()) copy.put(entry.getKey(), copy(entry.getValue()));
    for (Object item : source.items) copy.items.add(copy(item));
    return copy;
  }

  // ---- SDK rules that several members share

  static boolean isValidDate(Struct date) {
    return date.num("year") > 0 && date.num("month") >= 1 && date.num("month") <= 12 && date.num("day") >= 1 && date.num("day") <= 31;
  }

  static Struct accountInfoError(AccountInfoErrorCode code) {
    return new Struct("AccountInfoError").with("code", code.swigValue()).with("localizationCode", "pg_" + code.name());
  }

  /** The errors in an account's info; with mandatoryOnly, only the missing fields. */
  static Struct validate(Struct info, boolean mandatoryOnly) {
    Struct errors = new Struct("AccountInfoErrorVector");
    AccountInfoErrorCode[] codes = {AccountService.checkEmail(info.str("email")),
        AccountService.checkPassword(info.str("password"), info.str("email")),
        AccountService.checkDateOfBirth(info.struct("dateOfBirth")),
        info.bool("arePoliciesAccepted") ? AccountInfoErrorCode.Success : AccountInfoErrorCode.LatestLegalOptInsMustBeAccepted};
    for (AccountInfoErrorCode code : codes) {
      boolean missing = code == AccountInfoErrorCode.EmailRequired || code == AccountInfoErrorCode.PasswordRequired
          || code == AccountInfoErrorCode.DateOfBirthRequired;
      if (code != AccountInfoErrorCode.Success && (missing || !mandatoryOnly)) errors.items.add(accountInfoError(code));
    }
    return errors;
  }

  /** The FlowError of an AccountInfoError (on the field it is about) or of an ErrorDetails. */
  static Struct flowError(Struct error) {
    Struct flowError = new Struct("FlowError").with("titleLocalizationKey", "");
    if (error.kind.equals("ErrorDetails")) {
      boolean offline = error.num("code") == ErrorCode.PG_NETWORK_REQUIRED.swigValue();
      return flowError.with("descriptionLocalizationKey", error.str("message")).with("code", error.num("code"))
          .with("field", FlowError.Field.kNone.swigValue()).with("flowNeedsErrorConfirmed", offline);
    }
    int code = error.num("code");
    FlowError.Field field = code >= 1001 && code <= 1003 ? FlowError.Field.kEmail
        : code == 1004 || code == 1005 || code == 1012 || code == 1018 ? FlowError.Field.kPassword
        : code == 1008 || code == 1009 || code == 1016 ? FlowError.Field.kAge
        : code == 1006 || code == 1007 ? FlowError.Field.kCountry
        : code == 1010 || code == 1011 ? FlowError.Field.kNameOnPlatform
        : code == 1204 ? FlowError.Field.kToS : FlowError.Field.kOther;
    return flowError.with("descriptionLocalizationKey", error.str("localizationCode")).with("field", field.swigValue())
        .with("code", ErrorCode.PG_ACCOUNT_INFO_ERROR.swigValue());
  }

  static void launch(PlaygroundSdk sdk, long credentialsPtr, boolean silently) {
    if (sdk.flow != null) return;
    sdk.flow = new AuthenticationFlow(sdk, (Struct) copy(credentialsPtr), silently);
  }

  /** Gives a future its result; no error. */
  static Struct result(Struct future, String result) {
    future.put("result", result);
    return null;
  }

  static Struct gameConfig(Struct applicationId, String buildId, String gameStartEventGameVersion) {
    return new Struct("GameConfig").with("applicationId", applicationId).with("buildId", buildId)
        .with("gameStartEventGameVersion", gameStartEventGameVersion).with("skinConfig", defaultSkin());
  }

  /** The look of the flows until the game sets its own: fades, a dimmed backdrop, and hardware back that goes back. */
  static Struct defaultSkin() {
    Struct flow = new Struct("Properties");
    flow.put(SkinConfig.Key.kFlowCloseEnabled.name(), true);
    flow.put(SkinConfig.Key.kFlowOpenTransition.name(), SkinConfig.Value.kAnimationFadeIn.swigValue());
    flow.put(SkinConfig.Key.kFlowCloseTransition.name(), SkinConfig.Value.kAnimationFadeOut.swigValue());
    flow.put(SkinConfig.Key.kFlowHardwareBackCloseTransition.name(), SkinConfig.Value.kAnimationFadeOut.swigValue());
    flow.put(SkinConfig.Key.kFlowOpenTransitionDuration.name(), 300);
    flow.put(SkinConfig.Key.kFlowCloseTransitionDuration.name(), 300);
    flow.put(SkinConfig.Key.kFlowHardwareBackCloseTransitionDuration.name(), 300);
    flow.put(SkinConfig.Key.kFlowBlackBackgroundAlphaPercent.name(), 60);
    flow.put(SkinConfig.Key.kFlowHardwareBackAction.name(), SkinConfig.HardwareBackAction.kHardwareBackPassBack.swigValue());
    flow.put(SkinConfig.Key.kCloseFriendsIcon.name(), SkinConfig.Value.kCloseIcon.swigValue());
    flow.put(SkinConfig.Key.kButtonsShape.name(), SkinConfig.ButtonShape.RoundedCorners.swigValue());
    return new Struct("SkinConfig").with("theme", SkinConfig.Theme.kDarkTheme.swigValue())
        .with("buttonShape", SkinConfig.ButtonShape.RoundedCorners.swigValue())
        .with("highlightColor", new Struct("PgColor").with("argb", 0xFF1E88E5))
        .with("linkColor", new Struct("PgColor").with("argb", 0xFF64B5F6))
        .with("backgroundColor", new Struct("PgColor").with("argb", 0xFF202124))
        .with("disabledColor", new Struct("PgColor").with("argb", 0xFF757575))
        .with("authenticationProperties", flow).with("friendsProperties", copy(flow))
        .with("fontProperties", new Struct("Properties"));
  }

  static Struct derivedColor(long skin, String from, String to) {
    Struct color = new Struct("PgColor").with("argb", darken(num(ptr(struct(skin, from)), "argb"), 0.3f));
    struct(skin).put(to, color);
    return color;
  }

  static int darken(int argb, float amount) {
    int r = (int) (((argb >> 16) & 0xFF) * (1 - amount)), g = (int) (((argb >> 8) & 0xFF) * (1 - amount)), b = (int) ((argb & 0xFF) * (1 - amount));
    return (argb & 0xFF000000) | r << 16 | g << 8 | b;
  }

  static int platformAccountType(int platform) {
    switch (ApplicationPlatformType.Enum.swigToEnum(platform)) {
      case kFACEBOOK: return AccountType.kFacebook.swigValue();
      case kPS3: case kORBIS: return AccountType.kPSN.swigValue();
      case k360: case kDURANGO: return AccountType.kXBL.swigValue();
      case kIPHONE: case kIPAD: case kIOS: case kMAC: return AccountType.kGameCenter.swigValue();
      case kANDROID: return AccountType.kGoogleGame.swigValue();
      case kInvalid: return AccountType.kInvalid.swigValue();
      default: return AccountType.kUplay.swigValue();
    }
  }

  private static boolean needInitializeUbiservices = true;
  private static boolean workWithMsdk;
  private static Struct webSocketParams;

  // ---- AccountInfoCreationValidator
  public static void delete_AccountInfoCreationValidator(long h) { free(h); }
  public static long AccountInfoCreationValidator_ValidateAccountInfoCreation(long accountInfoCreationPtr, AccountInfoCreation accountInfoCreation) { return ptr(validate(struct(accountInfoCreationPtr), false)); }
  public static long AccountInfoCreationValidator_ValidateMandatoryFields(long accountInfoCreationPtr, AccountInfoCreation accountInfoCreation) { return ptr(validate(struct(accountInfoCreationPtr), true)); }
  public static long AccountInfoCreationValidator_ValidatePassword(String password) { return ptr(accountInfoError(AccountService.checkPassword(password, null))); }
  public static long AccountInfoCreationValidator_ValidateEmail__SWIG_0(String email, boolean abort_on_first_error) { return ptr(accountInfoError(AccountService.checkEmail(email))); }
  public static long AccountInfoCreationValidator_ValidateEmail__SWIG_1(String email) { return ptr(accountInfoError(AccountService.checkEmail(email))); }
  public static long AccountInfoCreationValidator_ValidateDateOfBirth(long accountInfoCreationPtr, AccountInfoCreation accountInfoCreation) { return ptr(accountInfoError(AccountService.checkDateOfBirth(struct(accountInfoCreationPtr, "dateOfBirth")))); }
  public static long AccountInfoCreationValidator_ValidateAge(String date_of_birth) { return ptr(accountInfoError(AccountService.checkAge(date_of_birth))); }
  public static void AccountInfoCreationValidator_setAgeRequired(long age_required) { AccountService.ageRequired = age_required; }
  public static long new_AccountInfoCreationValidator() { return ptr(new Struct("AccountInfoCreationValidator")); }

  // ---- AnalyticsClient
  public static void delete_AnalyticsClient(long h) { free(h); }
  public static void AnalyticsClient_SetAnalyticsHook(long h, AnalyticsClient self, long analyticsHookBasePtr, AnalyticsHookBase analyticsHookBase) { sdk(h).analyticsHook = analyticsHookBase; }
  public static void AnalyticsClient_SendEvent(long h, AnalyticsClient self, String eventType, String jsonString) { sdk(h).track(eventType, jsonString); }
  public static void AnalyticsClient_SendEventWithHook(long h, AnalyticsClient self, String eventType, String jsonString) { sdk(h).trackWithHook(eventType, jsonString); }
  public static void AnalyticsClient_EndTracking(long h, AnalyticsClient self) { sdk(h).endTracking(); }

  // ---- ApplicationInstance
  public static void delete_ApplicationInstance(long h) { free(h); }
  public static long ApplicationInstance_GetId() { return ptr(new Struct("Guid").with("value", PlaygroundSdk.load(PlaygroundSdk.INSTANCE_ID_KEY))); }
  public static void ApplicationInstance_Reset(long guidPtr, Guid guid) { PlaygroundSdk.save(PlaygroundSdk.INSTANCE_ID_KEY, Guid_IsValid(guidPtr, guid) ? str(guidPtr, "value") : UUID.randomUUID().toString()); }
  public static long new_ApplicationInstance() { return ptr(new Struct("ApplicationInstance")); }

  // ---- ApplicationPlatformType
  public static void delete_ApplicationPlatformType(long h) { free(h); }
  public static String ApplicationPlatformType_GetFriendlyName(int platform) { return ApplicationPlatformType.Enum.swigToEnum(platform).name().substring(1); }
  public static boolean ApplicationPlatformType_MatchesAccountType(int platform, int account_type) { return platformAccountType(platform) == account_type; }
  public static long new_ApplicationPlatformType() { return ptr(new Struct("ApplicationPlatformType")); }

  // ---- Applications
  public static void delete_Applications(long h) { free(h); }
  public static void Applications_id_set(long h, Applications self, long guidPtr, Guid guid) { struct(h).put("id", copy(guidPtr)); }
  public static long Applications_id_get(long h, Applications self) { return ptr(struct(h, "id")); }
  public static void Applications_name_set(long h, Applications self, String value) { struct(h).put("name", value); }
  public static String Applications_name_get(long h, Applications self) { return str(h, "name"); }
  public static void Applications_spaceId_set(long h, Applications self, long guidPtr, Guid guid) { struct(h).put("spaceId", copy(guidPtr)); }
  public static long Applications_spaceId_get(long h, Applications self) { return ptr(struct(h, "spaceId")); }
  public static void Applications_displayName_set(long h, Applications self, String value) { struct(h).put("displayName", value); }
  public static String Applications_displayName_get(long h, Applications self) { return str(h, "displayName"); }
  public static void Applications_m_boxArtUrl_set(long h, Applications self, String value) { struct(h).put("m_boxArtUrl", value); }
  public static String Applications_m_boxArtUrl_get(long h, Applications self) { return str(h, "m_boxArtUrl"); }
  public static void Applications_platformType_set(long h, Applications self, int value) { struct(h).put("platformType", value); }
  public static int Applications_platformType_get(long h, Applications self) { return num(h, "platformType"); }
  public static long new_Applications() { return ptr(new Struct("Applications").with("id", new Struct("Guid")).with("spaceId", new Struct("Guid")).with("platformType", ApplicationPlatformType.Enum.kInvalid.swigValue())); }
  public static boolean Applications_IsGame(long h, Applications self) { int platform = num(h, "platformType"); return platform >= 0 && platform != ApplicationPlatformType.Enum.kWEB.swigValue(); }
  public static void Applications_ClearPersistentStorage(long h, Applications self) { PlaygroundSdk.eraseAll(PlaygroundConstants.PG_APPLICATION_PERSISTENCE_PREFIX); }

  // ---- ApplicationsFilter
  public static void delete_ApplicationsFilter(long h) { free(h); }
  public static void ApplicationsFilter_names_set(long h, ApplicationsFilter self, long stringVectorPtr, StringVector stringVector) { struct(h).put("names", copy(stringVectorPtr)); }
  public static long ApplicationsFilter_names_get(long h, ApplicationsFilter self) { return ptr(struct(h, "names")); }
  public static void ApplicationsFilter_platforms_set(long h, ApplicationsFilter self, long stringVectorPtr, StringVector stringVector) { struct(h).put("platforms", copy(stringVectorPtr)); }
  public static long ApplicationsFilter_platforms_get(long h, ApplicationsFilter self) { return ptr(struct(h, "platforms")); }
  public static void ApplicationsFilter_spaces_set(long h, ApplicationsFilter self, long guidVectorPtr, GuidVector guidVector) { struct(h).put("spaces", copy(guidVectorPtr)); }
  public static long ApplicationsFilter_spaces_get(long h, ApplicationsFilter self) { return ptr(struct(h, "spaces")); }
  public static void ApplicationsFilter_applications_set(long h, ApplicationsFilter self, long guidVectorPtr, GuidVector guidVector) { struct(h).put("applications", copy(guidVectorPtr)); }
  public static long ApplicationsFilter_applications_get(long h, ApplicationsFilter self) { return ptr(struct(h, "applications")); }
  public static void ApplicationsFilter_offset_set(long h, ApplicationsFilter self, int value) { struct(h).put("offset", value); }
  public static int ApplicationsFilter_offset_get(long h, ApplicationsFilter self) { return num(h, "offset"); }
  public static void ApplicationsFilter_limit_set(long h, ApplicationsFilter self, int value) { struct(h).put("limit", value); }
  public static int ApplicationsFilter_limit_get(long h, ApplicationsFilter self) { return num(h, "limit"); }
  public static long new_ApplicationsFilter() { return ptr(new Struct("ApplicationsFilter").with("names", new Struct("StringVector")).with("platforms", new Struct("StringVector")).with("spaces", new Struct("GuidVector")).with("applications", new Struct("GuidVector"))); }
  public static void ApplicationsFilter_RemoveDuplicates(long h, ApplicationsFilter self) { for (String k : new String[] {"names", "platforms", "spaces", "applications"}) { Struct v = vector(h, k); List<Object> unique = new ArrayList<>(); for (Object o : v.items) if (!unique.contains(o)) unique.add(o); v.items.clear(); v.items.addAll(unique); } }
  public static boolean ApplicationsFilter_Validate(long h, ApplicationsFilter self) { return vector(h, "applications").items.size() <= ApplicationsFilter.MAX_APPLICATION_IDS && vector(h, "spaces").items.size() <= ApplicationsFilter.MAX_SPACES_IDS && num(h, "offset") >= 0 && num(h, "limit") >= 0; }
  public static boolean ApplicationsFilter_IsEmpty(long h, ApplicationsFilter self) { for (String k : new String[] {"names", "platforms", "spaces", "applications"}) if (!vector(h, k).items.isEmpty()) return false; return true; }

  // ---- AuthenticationClient
  public static void delete_AuthenticationClient(long h) { free(h); }
  public static void AuthenticationClient_SetPrefilledAccountInfo(long h, AuthenticationClient self, long accountInfoCreationPtr, AccountInfoCreation accountInfoCreation) { sdk(h).prefilledAccountInfo = (Struct) copy(accountInfoCreationPtr); }
  public static boolean AuthenticationClient_GetAnonymouslyLoggedIn(long h, AuthenticationClient self) { return false; }
  public static boolean AuthenticationClient_GetLoggedInFirstParty(long h, AuthenticationClient self) { PlaygroundSdk sdk = sdk(h); return sdk.session != null && sdk.session.num("firstParty") != FirstPartyId.kNone; }
  public static long AuthenticationClient_Login(long h, AuthenticationClient self, long credentialsPtr, Credentials credentials) { final Struct c = (Struct) copy(credentialsPtr); final PlaygroundSdk sdk = sdk(h); return ptr(sdk.future(f -> sdk.signIn(c.str("email"), c.str("password")))); }
  public static long AuthenticationClient_GetToken(long h, AuthenticationClient self, int ticketType, boolean renew) { final PlaygroundSdk sdk = sdk(h); return ptr(sdk.future(f -> sdk.isAuthenticated() ? result(f, sdk.session.str("Ticket")) : PlaygroundSdk.error(ErrorCode.PG_NOT_AUTHENTICATED, "pg_NotAuthenticated"))); }
  public static long AuthenticationClient_Logout__SWIG_0(long h, AuthenticationClient self, boolean clearGameToken) { final PlaygroundSdk sdk = sdk(h); return ptr(sdk.future(f -> sdk.logout())); }
  public static long AuthenticationClient_Logout__SWIG_1(long h, AuthenticationClient self) { return AuthenticationClient_Logout__SWIG_0(h, self, true); }
  public static boolean AuthenticationClient_IsSessionExpired(long h, AuthenticationClient self) { Struct s = sdk(h).session; return s != null && ((Number) s.get("expiry")).longValue() < System.currentTimeMillis(); }
  public static long AuthenticationClient_GetSessionInfo(long h, AuthenticationClient self) { PlaygroundSdk sdk = sdk(h); return ptr(sdk.session != null ? sdk.session : sdk.noSession); }
  public static boolean AuthenticationClient_IsAuthenticated(long h, AuthenticationClient self) { return sdk(h).isAuthenticated(); }
  public static int AuthenticationClient_GetDetectedEnvironment(long h, AuthenticationClient self) { return sdk(h).environment == FirstPartyEnvironment.Dev.swigValue() ? Environment.kDev.swigValue() : Environment.kProd.swigValue(); }
  public static long AuthenticationClient_GetReacceptanceText__SWIG_0(long h, AuthenticationClient self, String country, String language, boolean asHTML) { String text = asHTML ? AccountService.REACCEPTANCE : AccountService.REACCEPTANCE.replaceAll("<[^>]*>", ""); return ptr(sdk(h).future(f -> result(f, text))); }
  public static long AuthenticationClient_GetReacceptanceText__SWIG_1(long h, AuthenticationClient self, String country, String language) { return AuthenticationClient_GetReacceptanceText__SWIG_0(h, self, country, language, true); }
  public static long AuthenticationClient_GetReacceptanceText__SWIG_2(long h, AuthenticationClient self, String country) { return AuthenticationClient_GetReacceptanceText__SWIG_0(h, self, country, "", true); }
  public static long AuthenticationClient_GetReacceptanceText__SWIG_3(long h, AuthenticationClient self) { return AuthenticationClient_GetReacceptanceText__SWIG_0(h, self, "", "", true); }
  public static long AuthenticationClient_GetReacceptCheckboxString__SWIG_0(long h, AuthenticationClient self, String country, String language) { return ptr(sdk(h).future(f -> result(f, "I accept the " + AccountService.LEGAL_LINK))); }
  public static long AuthenticationClient_GetReacceptCheckboxString__SWIG_1(long h, AuthenticationClient self, String country) { return AuthenticationClient_GetReacceptCheckboxString__SWIG_0(h, self, country, ""); }
  public static long AuthenticationClient_GetReacceptCheckboxString__SWIG_2(long h, AuthenticationClient self) { return AuthenticationClient_GetReacceptCheckboxString__SWIG_0(h, self, "", ""); }

  // ---- AuthenticationDisplayControllerInterface
  public static long AuthenticationDisplayControllerInterface_SWIGUpcast(long h) { return h; }
  public static void delete_AuthenticationDisplayControllerInterface(long h) { free(h); }
  public static void AuthenticationDisplayControllerInterface_change_ownership(AuthenticationDisplayControllerInterface self, long h, boolean takeOwnership) { }
  public static void AuthenticationDisplayControllerInterface_DisplayTOU(long h, AuthenticationDisplayControllerInterface self, String url) { AuthenticationDisplayControllerInterface t = target(h, self); if (t != null) t.DisplayTOU(url); }
  public static void AuthenticationDisplayControllerInterface_DisplayPrivacyPolicies(long h, AuthenticationDisplayControllerInterface self, String url) { AuthenticationDisplayControllerInterface t = target(h, self); if (t != null) t.DisplayPrivacyPolicies(url); }
  public static void AuthenticationDisplayControllerInterface_DisplayTOS(long h, AuthenticationDisplayControllerInterface self, String url) { AuthenticationDisplayControllerInterface t = target(h, self); if (t != null) t.DisplayTOS(url); }
  public static void AuthenticationDisplayControllerInterface_DisplayTOSReacceptanceDescription(long h, AuthenticationDisplayControllerInterface self, String url) { AuthenticationDisplayControllerInterface t = target(h, self); if (t != null) t.DisplayTOSReacceptanceDescription(url); }
  public static void AuthenticationDisplayControllerInterface_DisplayLegalLinks(long h, AuthenticationDisplayControllerInterface self, String url) { AuthenticationDisplayControllerInterface t = target(h, self); if (t != null) t.DisplayLegalLinks(url); }
  public static void AuthenticationDisplayControllerInterface_DisplayAccountInfo(long h, AuthenticationDisplayControllerInterface self, long accountInfoCreationPtr, AccountInfoCreation accountInfoCreation, String additionalError, int accountType) { AuthenticationDisplayControllerInterface t = target(h, self); if (t != null) t.DisplayAccountInfo(accountInfoCreation, additionalError, AccountType.swigToEnum(accountType)); }
  public static void AuthenticationDisplayControllerInterface_DisplayWelcome(long h, AuthenticationDisplayControllerInterface self, String title, String avatarId, String avatarUrl) { AuthenticationDisplayControllerInterface t = target(h, self); if (t != null) t.DisplayWelcome(title, avatarId, avatarUrl); }
  public static void AuthenticationDisplayControllerInterface_DisplayWelcomeBack(long h, AuthenticationDisplayControllerInterface self, String title, String avatarId, String avatarUrl, long dateTimePtr, DateTime dateTime, String platform) { AuthenticationDisplayControllerInterface t = target(h, self); if (t != null) t.DisplayWelcomeBack(title, avatarId, avatarUrl, dateTime, platform); }
  public static void AuthenticationDisplayControllerInterface_DisplayCredentials(long h, AuthenticationDisplayControllerInterface self, long credentialsPtr, Credentials credentials) { AuthenticationDisplayControllerInterface t = target(h, self); if (t != null) t.DisplayCredentials(credentials); }
  public static void AuthenticationDisplayControllerInterface_DisableBackButton(long h, AuthenticationDisplayControllerInterface self) { AuthenticationDisplayControllerInterface t = target(h, self); if (t != null) t.DisableBackButton(); }
  public static void AuthenticationDisplayControllerInterface_DisplayResetPasswordConfirmation(long h, AuthenticationDisplayControllerInterface self, String email) { AuthenticationDisplayControllerInterface t = target(h, self); if (t != null) t.DisplayResetPasswordConfirmation(email); }
  public static void AuthenticationDisplayControllerInterface_HideToSInLegalTerms(long h, AuthenticationDisplayControllerInterface self) { AuthenticationDisplayControllerInterface t = target(h, self); if (t != null) t.HideToSInLegalTerms(); }
  public static long new_AuthenticationDisplayControllerInterface() { return ptr(new Struct("AuthenticationDisplayControllerInterface")); }
  public static void AuthenticationDisplayControllerInterface_director_connect(AuthenticationDisplayControllerInterface self, long h, boolean ownsMemory, boolean weakGlobal) { connect(self, h); }

  // ---- CommonHardwareBackEvent
  public static long CommonHardwareBackEvent_SWIGUpcast(long h) { return h; }
  public static void delete_CommonHardwareBackEvent(long h) { free(h); }
  public static long CommonHardwareBackEvent_CreateClone(long h, CommonHardwareBackEvent self) { return ptr(copy(h)); }
  public static long new_CommonHardwareBackEvent(int type) { return ptr(new Struct("CommonHardwareBackEvent").with("type", CommonDisplayEventType.kOnHardwareBack.swigValue()).with("m_action", type)); }
  public static void CommonHardwareBackEvent_m_action_set(long h, CommonHardwareBackEvent self, int value) { struct(h).put("m_action", value); }
  public static int CommonHardwareBackEvent_m_action_get(long h, CommonHardwareBackEvent self) { return num(h, "m_action"); }

  // ---- CreateUplayAccountEvent
  public static long CreateUplayAccountEvent_SWIGUpcast(long h) { return h; }
  public static void delete_CreateUplayAccountEvent(long h) { free(h); }
  public static long CreateUplayAccountEvent_CreateClone(long h, CreateUplayAccountEvent self) { return ptr(copy(h)); }
  public static long new_CreateUplayAccountEvent(long accountInfoCreationPtr, AccountInfoCreation accountInfoCreation) { return ptr(new Struct("CreateUplayAccountEvent").with("type", AuthenticationDisplayEventType.kOnCreateUplayAccount.swigValue()).with("m_accountInfoCreation", copy(accountInfoCreationPtr))); }
  public static void CreateUplayAccountEvent_m_accountInfoCreation_set(long h, CreateUplayAccountEvent self, long accountInfoCreationPtr, AccountInfoCreation accountInfoCreation) { struct(h).put("m_accountInfoCreation", copy(accountInfoCreationPtr)); }
  public static long CreateUplayAccountEvent_m_accountInfoCreation_get(long h, CreateUplayAccountEvent self) { return ptr(struct(h, "m_accountInfoCreation")); }

  // ---- DeviceInfoManagerInterface
  public static void delete_DeviceInfoManagerInterface(long h) { free(h); }
  public static void DeviceInfoManagerInterface_change_ownership(DeviceInfoManagerInterface self, long h, boolean takeOwnership) { }
  public static long new_DeviceInfoManagerInterface() { return ptr(new Struct("DeviceInfoManagerInterface")); }
  public static void DeviceInfoManagerInterface_director_connect(DeviceInfoManagerInterface self, long h, boolean ownsMemory, boolean weakGlobal) { connect(self, h); }
  public static void DeviceInfoManagerInterface_GetTimezoneID(long h, DeviceInfoManagerInterface self, long deviceInfoPtr, DeviceInfo deviceInfo) { DeviceInfoManagerInterface t = target(h, self); if (t != null) t.GetTimezoneID(deviceInfo); }
  public static void DeviceInfoManagerInterface_GetApplicationBundleVersion(long h, DeviceInfoManagerInterface self, long deviceInfoPtr, DeviceInfo deviceInfo) { DeviceInfoManagerInterface t = target(h, self); if (t != null) t.GetApplicationBundleVersion(deviceInfo); }

  // ---- FacebookObjectParser
  public static boolean FacebookObjectParser_ParseJson(String jsonData, long usersProfilesPtr, UsersProfiles usersProfiles) { try { struct(usersProfilesPtr).put("profiles", new JSONObject(jsonData).optJSONArray("data")); return struct(usersProfilesPtr).get("profiles") != null; } catch (JSONException e) { return false; } }
  public static void delete_FacebookObjectParser(long h) { free(h); }
  public static long new_FacebookObjectParser() { return ptr(new Struct("FacebookObjectParser")); }

  // ---- FirstPartiesClient
  public static void delete_FirstPartiesClient(long h) { free(h); }
  public static void FirstPartiesClient_Register(long h, FirstPartiesClient self, long firstPartyClientInterfacePtr, FirstPartyClientInterface firstPartyClientInterface) { sdk(h).registerFirstParty(firstPartyClientInterface); }
  public static void FirstPartiesClient_Unregister(long h, FirstPartiesClient self, int firstPartyId) { sdk(h).unregisterFirstParty(firstPartyId); }
  public static void FirstPartiesClient_Init(long h, FirstPartiesClient self, long propertiesPtr, Properties properties) { sdk(h).firstPartyProperties.putAll(struct(propertiesPtr)); }
  public static void FirstPartiesClient_Uninit(long h, FirstPartiesClient self) { PlaygroundSdk sdk = sdk(h); for (int id : new ArrayList<>(sdk.firstParties.keySet())) sdk.unregisterFirstParty(id); }
  public static void FirstPartiesClient_Update(long h, FirstPartiesClient self) { for (FirstPartyClientInterface client : sdk(h).firstParties.values()) client.Update(); }
  public static long FirstPartiesClient_GetFirstParty(long h, FirstPartiesClient self, int firstPartyId) { return ptr(sdk(h).firstParties.get(firstPartyId)); }

  // ---- FirstPartyClientInterface
  public static void delete_FirstPartyClientInterface(long h) { free(h); }
  public static void FirstPartyClientInterface_change_ownership(FirstPartyClientInterface self, long h, boolean takeOwnership) { }
  public static long new_FirstPartyClientInterface() { return ptr(new Struct("FirstPartyClientInterface")); }
  public static void FirstPartyClientInterface_director_connect(FirstPartyClientInterface self, long h, boolean ownsMemory, boolean weakGlobal) { connect(self, h); }
  public static int FirstPartyClientInterface_GetId(long h, FirstPartyClientInterface self) { FirstPartyClientInterface t = target(h, self); return t != null ? t.GetId() : FirstPartyId.kInvalid; }
  public static int FirstPartyClientInterface_GetIdSwigExplicitFirstPartyClientInterface(long h, FirstPartyClientInterface self) { return FirstPartyId.kInvalid; }
  public static void FirstPartyClientInterface_Init(long h, FirstPartyClientInterface self, long propertiesPtr, Properties properties) { FirstPartyClientInterface t = target(h, self); if (t != null) t.Init(properties); }
  public static void FirstPartyClientInterface_InitSwigExplicitFirstPartyClientInterface(long h, FirstPartyClientInterface self, long propertiesPtr, Properties properties) { }
  public static void FirstPartyClientInterface_Uninit(long h, FirstPartyClientInterface self) { FirstPartyClientInterface t = target(h, self); if (t != null) t.Uninit(); }
  public static void FirstPartyClientInterface_UninitSwigExplicitFirstPartyClientInterface(long h, FirstPartyClientInterface self) { }
  public static boolean FirstPartyClientInterface_ImplementCall(long h, FirstPartyClientInterface self, long asyncMethodInterfacePtr, AsyncMethodInterface asyncMethodInterface) { FirstPartyClientInterface t = target(h, self); return t != null && t.ImplementCall(asyncMethodInterface); }
  public static boolean FirstPartyClientInterface_ImplementCallSwigExplicitFirstPartyClientInterface(long h, FirstPartyClientInterface self, long asyncMethodInterfacePtr, AsyncMethodInterface asyncMethodInterface) { return false; }
  public static void FirstPartyClientInterface_Update(long h, FirstPartyClientInterface self) { FirstPartyClientInterface t = target(h, self); if (t != null) t.Update(); }
  public static void FirstPartyClientInterface_UpdateSwigExplicitFirstPartyClientInterface(long h, FirstPartyClientInterface self) { }
  public static void FirstPartyClientInterface_BindDisplayCallback(long h, FirstPartyClientInterface self, long displayCallbackInterfacePtr, DisplayCallbackInterface displayCallbackInterface) { FirstPartyClientInterface t = target(h, self); if (t != null) t.BindDisplayCallback(displayCallbackInterface); }
  public static void FirstPartyClientInterface_BindDisplayCallbackSwigExplicitFirstPartyClientInterface(long h, FirstPartyClientInterface self, long displayCallbackInterfacePtr, DisplayCallbackInterface displayCallbackInterface) { }

  // ---- FirstPartyId
  public static void delete_FirstPartyId(long h) { free(h); }
  public static int FirstPartyId_GetSupported() { return FirstPartyId.kFacebook | FirstPartyId.kUbiMobile; }
  public static boolean FirstPartyId_IsSupported__SWIG_0(int supportedVector, int id) { return id > 0 && (supportedVector & id) == id; }
  public static boolean FirstPartyId_IsSupported__SWIG_1(int id) { return FirstPartyId_IsSupported__SWIG_0(FirstPartyId_GetSupported(), id); }
  public static boolean FirstPartyId_CanBeRegistered(int id) { return FirstPartyId_IsSupported__SWIG_1(id) && (PlaygroundSdk.current == null || !PlaygroundSdk.current.firstParties.containsKey(id)); }

  // ---- FlowError
  public static void delete_FlowError(long h) { free(h); }
  public static long new_FlowError__SWIG_0() { return ptr(new Struct("FlowError")); }
  public static long new_FlowError__SWIG_1(String descriptionLocalizationKey, String titleLocalizationKey, int displayType) { return ptr(new Struct("FlowError").with("descriptionLocalizationKey", descriptionLocalizationKey).with("titleLocalizationKey", titleLocalizationKey).with("displayType", displayType)); }
  public static long new_FlowError__SWIG_2(String descriptionLocalizationKey, String titleLocalizationKey) { return new_FlowError__SWIG_1(descriptionLocalizationKey, titleLocalizationKey, FlowError.ErrorDisplayType.DEFAULT_ERROR_DISPLAY.swigValue()); }
  public static long new_FlowError__SWIG_3(String descriptionLocalizationKey) { return new_FlowError__SWIG_1(descriptionLocalizationKey, "", FlowError.ErrorDisplayType.DEFAULT_ERROR_DISPLAY.swigValue()); }
  public static long new_FlowError__SWIG_4(long accountInfoErrorPtr, AccountInfoError accountInfoError) { return ptr(flowError(struct(accountInfoErrorPtr))); }
  public static long new_FlowError__SWIG_5(long errorDetailsPtr, ErrorDetails errorDetails) { return ptr(flowError(struct(errorDetailsPtr))); }
  public static void FlowError_descriptionLocalizationKey_set(long h, FlowError self, String value) { struct(h).put("descriptionLocalizationKey", value); }
  public static String FlowError_descriptionLocalizationKey_get(long h, FlowError self) { return str(h, "descriptionLocalizationKey"); }
  public static void FlowError_titleLocalizationKey_set(long h, FlowError self, String value) { struct(h).put("titleLocalizationKey", value); }
  public static String FlowError_titleLocalizationKey_get(long h, FlowError self) { return str(h, "titleLocalizationKey"); }
  public static void FlowError_field_set(long h, FlowError self, int value) { struct(h).put("field", value); }
  public static int FlowError_field_get(long h, FlowError self) { return num(h, "field"); }
  public static void FlowError_message_set(long h, FlowError self, String value) { struct(h).put("message", value); }
  public static String FlowError_message_get(long h, FlowError self) { return str(h, "message"); }
  public static void FlowError_suggestions_set(long h, FlowError self, String value) { struct(h).put("suggestions", value); }
  public static String FlowError_suggestions_get(long h, FlowError self) { return str(h, "suggestions"); }
  public static void FlowError_flowNeedsErrorConfirmed_set(long h, FlowError self, boolean value) { struct(h).put("flowNeedsErrorConfirmed", value); }
  public static boolean FlowError_flowNeedsErrorConfirmed_get(long h, FlowError self) { return bool(h, "flowNeedsErrorConfirmed"); }
  public static void FlowError_dataNeedsRefresh_set(long h, FlowError self, boolean value) { struct(h).put("dataNeedsRefresh", value); }
  public static boolean FlowError_dataNeedsRefresh_get(long h, FlowError self) { return bool(h, "dataNeedsRefresh"); }
  public static void FlowError_firstPartyKey_set(long h, FlowError self, String value) { struct(h).put("firstPartyKey", value); }
  public static String FlowError_firstPartyKey_get(long h, FlowError self) { return str(h, "firstPartyKey"); }
  public static void FlowError_displayType_set(long h, FlowError self, int value) { struct(h).put("displayType", value); }
  public static int FlowError_displayType_get(long h, FlowError self) { return num(h, "displayType"); }
  public static void FlowError_code_set(long h, FlowError self, int value) { struct(h).put("code", value); }
  public static int FlowError_code_get(long h, FlowError self) { return num(h, "code"); }

  // ---- FlowsClient
  public static void delete_FlowsClient(long h) { free(h); }
  public static void FlowsClient_LaunchAuthenticationFlow__SWIG_0(long h, FlowsClient self, long credentialsPtr, Credentials credentials, boolean loginSilently, String playerStartEventCustomData) { launch(sdk(h), credentialsPtr, loginSilently); }
  public static void FlowsClient_LaunchAuthenticationFlow__SWIG_1(long h, FlowsClient self, long credentialsPtr, Credentials credentials, boolean loginSilently) { launch(sdk(h), credentialsPtr, loginSilently); }
  public static void FlowsClient_LaunchAuthenticationFlow__SWIG_2(long h, FlowsClient self, long credentialsPtr, Credentials credentials) { launch(sdk(h), credentialsPtr, false); }
  public static void FlowsClient_LaunchAuthenticationFlow__SWIG_3(long h, FlowsClient self) { launch(sdk(h), 0, false); }
  public static void FlowsClient_Update(long h, FlowsClient self) { sdk(h).pump(); }
  public static boolean FlowsClient_FlowsRunning(long h, FlowsClient self) { return sdk(h).flow != null; }
  public static void FlowsClient_CloseAllFlows(long h, FlowsClient self) { AuthenticationFlow flow = sdk(h).flow; if (flow != null) { flow.close(false); flow.finish(); } }

  // ---- FriendsFlowExternalCallback
  public static void delete_FriendsFlowExternalCallback(long h) { free(h); }
  public static void FriendsFlowExternalCallback_change_ownership(FriendsFlowExternalCallback self, long h, boolean takeOwnership) { }
  public static boolean FriendsFlowExternalCallback_ShowUplayFriendProfile(long h, FriendsFlowExternalCallback self) { FriendsFlowExternalCallback t = target(h, self); return t != null && t.ShowUplayFriendProfile(); }
  public static boolean FriendsFlowExternalCallback_OnBackButtonPressed(long h, FriendsFlowExternalCallback self) { FriendsFlowExternalCallback t = target(h, self); return t != null && t.OnBackButtonPressed(); }
  public static void FriendsFlowExternalCallback_profileId_set(long h, FriendsFlowExternalCallback self, String value) { struct(h).put("profileId", value); }
  public static String FriendsFlowExternalCallback_profileId_get(long h, FriendsFlowExternalCallback self) { return str(h, "profileId"); }
  public static void FriendsFlowExternalCallback_allowLoginInFlow_set(long h, FriendsFlowExternalCallback self, boolean value) { struct(h).put("allowLoginInFlow", value); }
  public static boolean FriendsFlowExternalCallback_allowLoginInFlow_get(long h, FriendsFlowExternalCallback self) { return bool(h, "allowLoginInFlow"); }
  public static long new_FriendsFlowExternalCallback() { return ptr(new Struct("FriendsFlowExternalCallback")); }
  public static void FriendsFlowExternalCallback_director_connect(FriendsFlowExternalCallback self, long h, boolean ownsMemory, boolean weakGlobal) { connect(self, h); }

  // ---- GameConfig
  public static void delete_GameConfig(long h) { free(h); }
  public static long new_GameConfig__SWIG_0(long guidPtr, Guid guid, String buildId, String gameStartEventGameVersion) { return ptr(gameConfig((Struct) copy(guidPtr), buildId, gameStartEventGameVersion)); }
  public static long new_GameConfig__SWIG_1(long guidPtr, Guid guid, String buildId) { return new_GameConfig__SWIG_0(guidPtr, guid, buildId, ""); }
  public static long new_GameConfig__SWIG_2(String applicationId, String buildId, String gameStartEventGameVersion) { return ptr(gameConfig(new Struct("Guid").with("value", applicationId), buildId, gameStartEventGameVersion)); }
  public static long new_GameConfig__SWIG_3(String applicationId, String buildId) { return new_GameConfig__SWIG_2(applicationId, buildId, ""); }
  public static void GameConfig_SetApplicationId(long h, GameConfig self, long guidPtr, Guid guid) { struct(h).put("applicationId", copy(guidPtr)); }
  public static long GameConfig_GetApplicationId(long h, GameConfig self) { return ptr(struct(h, "applicationId")); }
  public static void GameConfig_SetBuildId(long h, GameConfig self, String buildId) { struct(h).put("buildId", buildId); }
  public static String GameConfig_GetBuildId(long h, GameConfig self) { return str(h, "buildId"); }
  public static void GameConfig_SetCountry(long h, GameConfig self, String country) { struct(h).put("country", country); }
  public static String GameConfig_GetCountry(long h, GameConfig self) { return str(h, "country"); }
  public static void GameConfig_SetLanguage(long h, GameConfig self, String language) { struct(h).put("language", language); }
  public static String GameConfig_GetLanguage(long h, GameConfig self) { return str(h, "language"); }
  public static String GameConfig_GetGameStartEventGameVersion(long h, GameConfig self) { return str(h, "gameStartEventGameVersion"); }
  public static String GameConfig_GetApplicationVersion(long h, GameConfig self) { return str(h, "applicationVersion"); }
  public static void GameConfig_SetApplicationVersion(long h, GameConfig self, String applicationVersion) { struct(h).put("applicationVersion", applicationVersion); }
  public static long GameConfig_GetSkinConfig(long h, GameConfig self) { return ptr(struct(h, "skinConfig")); }

  // ---- NativeFactoryInterface
  public static void delete_NativeFactoryInterface(long h) { free(h); }
  public static void NativeFactoryInterface_change_ownership(NativeFactoryInterface self, long h, boolean takeOwnership) { }
  public static long NativeFactoryInterface_CreateSecureInfoManager(long h, NativeFactoryInterface self) { NativeFactoryInterface t = target(h, self); return t != null ? ptr(t.CreateSecureInfoManager()) : 0; }
  public static long NativeFactoryInterface_CreateDeviceInfoManager(long h, NativeFactoryInterface self) { NativeFactoryInterface t = target(h, self); return t != null ? ptr(t.CreateDeviceInfoManager()) : 0; }
  public static void NativeFactoryInterface_DestroySecureInfoManager(long h, NativeFactoryInterface self, long secureInfoManagerInterfacePtr, SecureInfoManagerInterface secureInfoManagerInterface) { NativeFactoryInterface t = target(h, self); if (t != null) t.DestroySecureInfoManager(secureInfoManagerInterface); }
  public static void NativeFactoryInterface_DestroyDeviceInfoManager(long h, NativeFactoryInterface self, long deviceInfoManagerInterfacePtr, DeviceInfoManagerInterface deviceInfoManagerInterface) { NativeFactoryInterface t = target(h, self); if (t != null) t.DestroyDeviceInfoManager(deviceInfoManagerInterface); }
  public static long new_NativeFactoryInterface() { return ptr(new Struct("NativeFactoryInterface")); }
  public static void NativeFactoryInterface_director_connect(NativeFactoryInterface self, long h, boolean ownsMemory, boolean weakGlobal) { connect(self, h); }

  // ---- NativeSingletons
  public static void delete_NativeSingletons(long h) { free(h); }
  public static void NativeSingletons_Create(long nativeFactoryInterfacePtr, NativeFactoryInterface nativeFactoryInterface) { PlaygroundSdk.registerNativeFactory(nativeFactoryInterface); }
  public static void NativeSingletons_Destroy(long nativeFactoryInterfacePtr, NativeFactoryInterface nativeFactoryInterface) { PlaygroundSdk.unregisterNativeFactory(); }
  public static long NativeSingletons_GetSecureInfoManager() { return ptr(PlaygroundSdk.secureInfoManager); }
  public static long NativeSingletons_GetDeviceInfoManager() { return ptr(PlaygroundSdk.deviceInfoManager); }
  public static long new_NativeSingletons() { return ptr(new Struct("NativeSingletons")); }

  // ---- PgColor
  public static void delete_PgColor(long h) { free(h); }
  public static long new_PgColor__SWIG_0() { return new_PgColor__SWIG_3(0xFF000000); }
  public static long new_PgColor__SWIG_1(long h, PgColor self) { return ptr(copy(h)); }
  public static long new_PgColor__SWIG_2(short alpha, short red, short green, short blue) { return new_PgColor__SWIG_3(PgColor_ToARGBValue(alpha, red, green, blue)); }
  public static long new_PgColor__SWIG_3(int argbValue) { return ptr(new Struct("PgColor").with("argb", argbValue)); }
  public static short PgColor_GetAlpha(long h, PgColor self) { return (short) (num(h, "argb") >>> 24); }
  public static short PgColor_GetRed(long h, PgColor self) { return (short) ((num(h, "argb") >> 16) & 0xFF); }
  public static short PgColor_GetGreen(long h, PgColor self) { return (short) ((num(h, "argb") >> 8) & 0xFF); }
  public static short PgColor_GetBlue(long h, PgColor self) { return (short) (num(h, "argb") & 0xFF); }
  public static int PgColor_GetARGBValue(long h, PgColor self) { return num(h, "argb"); }
  public static String PgColor_GetARGBFormat(long h, PgColor self) { return String.format("#%08X", num(h, "argb")); }
  public static void PgColor_darken(long h, PgColor self, float factor) { struct(h).put("argb", darken(num(h, "argb"), factor)); }
  public static int PgColor_ToARGBValue(short alpha, short red, short green, short blue) { return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF); }

  // ---- Playground
  public static int FromProfileString(String accountTypeString) { for (AccountType type : AccountType.values()) if (type.name().substring(1).equalsIgnoreCase(accountTypeString)) return type.swigValue(); return AccountType.kInvalid.swigValue(); }
  public static int EmptyStateId_get() { return -1; }
  public static int InvalidDisplayEventId_get() { return -1; }

  // ---- PlaygroundSetup
  public static void delete_PlaygroundSetup(long h) { free(h); }
  public static void PlaygroundSetup_SetNeedInitializeUbiservices(boolean needInitialize) { needInitializeUbiservices = needInitialize; }
  public static void PlaygroundSetup_SetWorkWithMsdk(boolean workWithMsdk) { PlaygroundJNI.workWithMsdk = workWithMsdk; }
  public static boolean PlaygroundSetup_GetWorkWithMsdk() { return workWithMsdk; }
  public static void PlaygroundSetup_SetWebSocketParams(long webSocketParamsPtr, WebSocketParams webSocketParams) { PlaygroundJNI.webSocketParams = (Struct) copy(webSocketParamsPtr); }
  public static void PlaygroundSetup_InitSDK() { PlaygroundSdk.sdkInitialized = true; }
  public static boolean PlaygroundSetup_UninitSDK() { return PlaygroundSdk.uninitSdk(); }
  public static long PlaygroundSetup_Init__SWIG_0(long gameConfigPtr, GameConfig gameConfig, int environment) { return PlaygroundSdk.sdkInitialized ? ptr(PlaygroundSdk.init((Struct) copy(gameConfigPtr), environment)) : 0; }
  public static long PlaygroundSetup_Init__SWIG_1(long gameConfigPtr, GameConfig gameConfig) { return PlaygroundSetup_Init__SWIG_0(gameConfigPtr, gameConfig, FirstPartyEnvironment.Prod.swigValue()); }
  public static void PlaygroundSetup_Uninit() { PlaygroundSdk.uninit(); }
  public static long new_PlaygroundSetup() { return ptr(new Struct("PlaygroundSetup")); }

  // ---- SecureInfoManagerInterface
  public static void delete_SecureInfoManagerInterface(long h) { free(h); }
  public static void SecureInfoManagerInterface_change_ownership(SecureInfoManagerInterface self, long h, boolean takeOwnership) { }
  public static long new_SecureInfoManagerInterface() { return ptr(new Struct("SecureInfoManagerInterface")); }
  public static void SecureInfoManagerInterface_director_connect(SecureInfoManagerInterface self, long h, boolean ownsMemory, boolean weakGlobal) { connect(self, h); }
  public static void SecureInfoManagerInterface_Init(long h, SecureInfoManagerInterface self) { SecureInfoManagerInterface t = target(h, self); if (t != null) t.Init(); }
  public static void SecureInfoManagerInterface_Uninit(long h, SecureInfoManagerInterface self) { SecureInfoManagerInterface t = target(h, self); if (t != null) t.Uninit(); }
  public static boolean SecureInfoManagerInterface_Insert(long h, SecureInfoManagerInterface self, String key, String value) { SecureInfoManagerInterface t = target(h, self); return t != null && t.Insert(key, value); }
  public static boolean SecureInfoManagerInterface_Update(long h, SecureInfoManagerInterface self, String key, String value) { SecureInfoManagerInterface t = target(h, self); return t != null && t.Update(key, value); }
  public static boolean SecureInfoManagerInterface_Remove(long h, SecureInfoManagerInterface self, String key) { SecureInfoManagerInterface t = target(h, self); return t != null && t.Remove(key); }
  public static boolean SecureInfoManagerInterface_RemoveAll(long h, SecureInfoManagerInterface self, String keyStart) { SecureInfoManagerInterface t = target(h, self); return t != null && t.RemoveAll(keyStart); }
  public static void SecureInfoManagerInterface_Find(long h, SecureInfoManagerInterface self, String key, long secureInfoPtr, SecureInfo secureInfo) { SecureInfoManagerInterface t = target(h, self); if (t != null) t.Find(key, secureInfo); }

  // ---- SkinConfig
  public static void delete_SkinConfig(long h) { free(h); }
  public static long new_SkinConfig__SWIG_0() { return ptr(defaultSkin()); }
  public static long new_SkinConfig__SWIG_1(long h, SkinConfig self) { return ptr(copy(h)); }
  public static void SkinConfig_SetTheme(long h, SkinConfig self, int theme) { struct(h).put("theme", theme); }
  public static void SkinConfig_SetHighlightColor(long h, SkinConfig self, long pgColorPtr, PgColor pgColor) { struct(h).put("highlightColor", copy(pgColorPtr)); }
  public static void SkinConfig_SetLinkColor(long h, SkinConfig self, long pgColorPtr, PgColor pgColor) { struct(h).put("linkColor", copy(pgColorPtr)); }
  public static void SkinConfig_SetBackgroundColor(long h, SkinConfig self, long pgColorPtr, PgColor pgColor) { struct(h).put("backgroundColor", copy(pgColorPtr)); }
  public static void SkinConfig_SetButtonShape(long h, SkinConfig self, int buttonShape) { struct(h).put("buttonShape", buttonShape); }
  public static long SkinConfig_GetFriendsProperties(long h, SkinConfig self) { return ptr(struct(h, "friendsProperties")); }
  public static long SkinConfig_GetAuthenticationProperties(long h, SkinConfig self) { return ptr(struct(h, "authenticationProperties")); }
  public static long SkinConfig_GetFontProperties(long h, SkinConfig self) { return ptr(struct(h, "fontProperties")); }
  public static long SkinConfig_GetHighlightColor(long h, SkinConfig self) { return ptr(struct(h, "highlightColor")); }
  public static long SkinConfig_GetDarkHighlightColor(long h, SkinConfig self) { return ptr(derivedColor(h, "highlightColor", "darkHighlightColor")); }
  public static long SkinConfig_GetDisabledColor(long h, SkinConfig self) { return ptr(struct(h, "disabledColor")); }
  public static long SkinConfig_GetLinkColor(long h, SkinConfig self) { return ptr(struct(h, "linkColor")); }
  public static long SkinConfig_GetDarkLinkColor(long h, SkinConfig self) { return ptr(derivedColor(h, "linkColor", "darkLinkColor")); }
  public static long SkinConfig_GetBackgroundColor(long h, SkinConfig self) { return ptr(struct(h, "backgroundColor")); }
  public static int SkinConfig_GetButtonShape(long h, SkinConfig self) { return num(h, "buttonShape"); }
  public static int SkinConfig_GetTheme(long h, SkinConfig self) { return num(h, "theme"); }
  public static String SkinConfig_GetString__SWIG_0(int aType) { return SkinConfig.Key.swigToEnum(aType).name(); }
  public static String SkinConfig_GetString__SWIG_1(int aType) { return SkinConfig.FontKey.swigToEnum(aType).name(); }

  // ---- UbiMobileRemoveToken
  public static long UbiMobileRemoveToken_SWIGUpcast(long h) { return h; }
  public static void delete_UbiMobileRemoveToken(long h) { free(h); }
  public static long new_UbiMobileRemoveToken() { return ptr(new Struct("UbiMobileRemoveToken")); }
  public static String UbiMobileRemoveToken_GetName(long h, UbiMobileRemoveToken self) { return struct(h).kind; }
  public static boolean UbiMobileRemoveToken_IsSameType(long asyncMethodInterfacePtr, AsyncMethodInterface asyncMethodInterface) { return struct(asyncMethodInterfacePtr).kind.equals("UbiMobileRemoveToken"); }
  public static long UbiMobileRemoveToken_DynamicCast(long asyncMethodInterfacePtr, AsyncMethodInterface asyncMethodInterface) { return UbiMobileRemoveToken_IsSameType(asyncMethodInterfacePtr, asyncMethodInterface) ? asyncMethodInterfacePtr : 0; }

  // ---- WebSocketParams
  public static void delete_WebSocketParams(long h) { free(h); }
  public static long new_WebSocketParams__SWIG_0(long stringVectorPtr, StringVector stringVector, String connectionJsonData, long guidVectorPtr, GuidVector guidVector) { return ptr(new Struct("WebSocketParams").with("notificationTypes", copy(stringVectorPtr)).with("connectionJsonData", connectionJsonData).with("spaces", copy(guidVectorPtr))); }
  public static long new_WebSocketParams__SWIG_1(long stringVectorPtr, StringVector stringVector, String connectionJsonData) { return ptr(new Struct("WebSocketParams").with("notificationTypes", copy(stringVectorPtr)).with("connectionJsonData", connectionJsonData).with("spaces", new Struct("GuidVector"))); }
  public static long new_WebSocketParams__SWIG_2(long stringVectorPtr, StringVector stringVector) { return new_WebSocketParams__SWIG_1(stringVectorPtr, stringVector, ""); }
  public static long new_WebSocketParams__SWIG_3() { return ptr(new Struct("WebSocketParams").with("notificationTypes", new Struct("StringVector")).with("connectionJsonData", "").with("spaces", new Struct("GuidVector"))); }
  public static long new_WebSocketParams__SWIG_4(long h, WebSocketParams self) { return ptr(copy(h)); }
  // ---- Facade and its clients: one SDK object behind them all
  public static void delete_Facade(long h) { free(h); }
  public static long Facade_GetAuthenticationClient(long h, Facade self) { return h; }
  public static long Facade_GetFlowsClient(long h, Facade self) { return h; }
  public static long Facade_GetAnalyticsClient(long h, Facade self) { return h; }
  public static long Facade_GetFirstPartiesClient(long h, Facade self) { return h; }
  public static long Facade_GetEventsClient(long h, Facade self) { return h; }
  public static void Facade_RegisterDisplayControllerFactory(long h, Facade self, long factoryPtr, DisplayControllerFactoryInterface factory) { sdk(h).displayControllerFactory = factory; }
  public static void Facade_RegisterNativeFactory(long h, Facade self, long nativeFactoryPtr, NativeFactoryInterface nativeFactory) { PlaygroundSdk.registerNativeFactory(nativeFactory); }
  public static void Facade_UnregisterNativeFactory(long h, Facade self) { PlaygroundSdk.unregisterNativeFactory(); }
  public static void Facade_OnDeviceNetworkChange(long h, Facade self, boolean isOnline) { sdk(h).online = isOnline; }
  public static void Facade_OnApplicationPause(long h, Facade self, boolean isPaused) { sdk(h).paused = isPaused; }
  public static void Facade_Update(long h, Facade self, BigInteger deltaTimeMs) { sdk(h).pump(); }
  public static String Facade_GetBranchName(long h, Facade self) { return BRANCH_NAME; }
  public static long Facade_GetChangelist(long h, Facade self) { return CHANGELIST; }
  public static void delete_EventsClient(long h) { free(h); }
  public static void EventsClient_RegisterEventCallback(long h, EventsClient self, long handlerPtr, EventHandlerInterface handler) { if (!sdk(h).handlers.contains(handler)) sdk(h).handlers.add(handler); }
  public static void EventsClient_UnregisterEventCallback(long h, EventsClient self, long handlerPtr, EventHandlerInterface handler) { sdk(h).handlers.remove(handler); }

  // ---- Guid and vectors
  public static long new_Guid__SWIG_0() { return ptr(new Struct("Guid").with("value", "")); }
  public static long new_Guid__SWIG_1(String guid) { return ptr(new Struct("Guid").with("value", guid)); }
  public static void delete_Guid(long h) { free(h); }
  public static boolean Guid_IsValid(long h, Guid self) {
    try {
      return !UUID.fromString(str(h, "value")).equals(new UUID(0, 0));
    } catch (IllegalArgumentException e) {
      return false;
    }
  }
  public static String Guid_GetString(long h, Guid self) { return str(h, "value"); }
  public static long new_GuidVector() { return ptr(new Struct("GuidVector")); }
  public static void delete_GuidVector(long h) { free(h); }
  public static long new_StringVector() { return ptr(new Struct("StringVector")); }
  public static void delete_StringVector(long h) { free(h); }
  public static long new_UsersProfiles() { return ptr(new Struct("UsersProfiles")); }
  public static void delete_UsersProfiles(long h) { free(h); }

  // ---- account info, validation results, credentials, dates
  public static long new_AccountInfoCreation() { return ptr(new Struct("AccountInfoCreation")); }
  public static void delete_AccountInfoCreation(long h) { free(h); }
  public static void AccountInfoCreation_CopyFrom(long h, AccountInfoCreation self, long otherPtr, AccountInfoCreation other) { struct(h).clear(); struct(h).putAll((Struct) copy(otherPtr)); }
  public static void AccountInfoCreation_email_set(long h, AccountInfoCreation self, String value) { struct(h).put("email", value); }
  public static String AccountInfoCreation_email_get(long h, AccountInfoCreation self) { return str(h, "email"); }
  public static void AccountInfoCreation_password_set(long h, AccountInfoCreation self, String value) { struct(h).put("password", value); }
  public static String AccountInfoCreation_password_get(long h, AccountInfoCreation self) { return str(h, "password"); }
  public static void AccountInfoCreation_dateOfBirth_set(long h, AccountInfoCreation self, long valuePtr, DateTime value) { struct(h).put("dateOfBirth", copy(valuePtr)); }
  public static long AccountInfoCreation_dateOfBirth_get(long h, AccountInfoCreation self) { return ptr(struct(h, "dateOfBirth")); }
  public static void AccountInfoCreation_nameOnPlatform_set(long h, AccountInfoCreation self, String value) { struct(h).put("nameOnPlatform", value); }
  public static String AccountInfoCreation_nameOnPlatform_get(long h, AccountInfoCreation self) { return str(h, "nameOnPlatform"); }
  public static void AccountInfoCreation_arePoliciesAccepted_set(long h, AccountInfoCreation self, boolean value) { struct(h).put("arePoliciesAccepted", value); }
  public static boolean AccountInfoCreation_arePoliciesAccepted_get(long h, AccountInfoCreation self) { return bool(h, "arePoliciesAccepted"); }
  public static void delete_AccountInfoError(long h) { free(h); }
  public static boolean AccountInfoError_IsSuccess(long h, AccountInfoError self) { return num(h, "code") == AccountInfoErrorCode.Success.swigValue(); }
  public static int AccountInfoError_code_get(long h, AccountInfoError self) { return num(h, "code"); }
  public static String AccountInfoError_localizationCode_get(long h, AccountInfoError self) { return str(h, "localizationCode"); }
  public static void delete_AccountInfoErrorVector(long h) { free(h); }
  public static long AccountInfoErrorVector_size(long h, AccountInfoErrorVector self) { return struct(h).items.size(); }
  public static long AccountInfoErrorVector_get(long h, AccountInfoErrorVector self, int i) { return ptr(struct(h).items.get(i)); }
  public static long new_Credentials__SWIG_0() { return new_Credentials__SWIG_1("", ""); }
  public static long new_Credentials__SWIG_1(String email, String password) { return ptr(new Struct("Credentials").with("email", email).with("password", password)); }
  public static void delete_Credentials(long h) { free(h); }
  public static long new_DateTime(int year, short month, short day, short hour, short minute, short second) {
    return ptr(new Struct("DateTime").with("year", year).with("month", (int) month).with("day", (int) day).with("hour", (int) hour).with("minute", (int) minute).with("second", (int) second));
  }
  public static void delete_DateTime(long h) { free(h); }
  public static int DateTime_GetYear(long h, DateTime self) { return num(h, "year"); }
  public static boolean DateTime_IsValid(long h, DateTime self) { return isValidDate(struct(h)); }

  // ---- session, errors, futures
  public static void delete_SessionInfo(long h) { free(h); }
  public static String SessionInfo_GetTicket(long h, SessionInfo self) { return str(h, "Ticket"); }
  public static String SessionInfo_GetSessionId(long h, SessionInfo self) { return str(h, "SessionId"); }
  public static String SessionInfo_GetNameOnPlatform(long h, SessionInfo self) { return str(h, "NameOnPlatform"); }
  public static String SessionInfo_GetEnvironmentName(long h, SessionInfo self) { return str(h, "EnvironmentName"); }
  public static long SessionInfo_GetUserId(long h, SessionInfo self) { return ptr(struct(h, "UserId")); }
  public static void delete_ErrorDetails(long h) { free(h); }
  public static int ErrorDetails_code_get(long h, ErrorDetails self) { return num(h, "code"); }
  public static void delete_FutureVoid(long h) { free(h); }
  public static boolean FutureVoid_IsAvailable(long h, FutureVoid self) { return num(h, "state") != 0; }
  public static boolean FutureVoid_HasSucceeded(long h, FutureVoid self) { return num(h, "state") == 1; }
  public static boolean FutureVoid_HasFailed(long h, FutureVoid self) { return num(h, "state") == 2; }
  public static long FutureVoid_GetError(long h, FutureVoid self) { return ptr(struct(h, "error")); }
  public static void delete_FutureString(long h) { free(h); }
  public static boolean FutureString_IsAvailable(long h, FutureString self) { return num(h, "state") != 0; }
  public static boolean FutureString_HasSucceeded(long h, FutureString self) { return num(h, "state") == 1; }
  public static boolean FutureString_HasFailed(long h, FutureString self) { return num(h, "state") == 2; }
  public static long FutureString_GetError(long h, FutureString self) { return ptr(struct(h, "error")); }
  public static String FutureString_GetResult(long h, FutureString self) { return str(h, "result"); }

  // ---- properties, device and secure info, first-party account info
  public static long new_Properties() { return ptr(new Struct("Properties")); }
  public static void delete_Properties(long h) { free(h); }
  public static boolean Properties_GetBool(long h, Properties self, String key) { return bool(h, key); }
  public static int Properties_GetInt(long h, Properties self, String key) { return num(h, key); }
  public static String Properties_GetString(long h, Properties self, String key) { return str(h, key); }
  public static void Properties_AddBool(long h, Properties self, String key, boolean value) { struct(h).put(key, value); }
  public static void Properties_AddInt(long h, Properties self, String key, int value) { struct(h).put(key, value); }
  public static void delete_DeviceInfo(long h) { free(h); }
  public static void DeviceInfo_timezoneID_set(long h, DeviceInfo self, String value) { struct(h).put("timezoneID", value); }
  public static void DeviceInfo_bundleVersion_set(long h, DeviceInfo self, String value) { struct(h).put("bundleVersion", value); }
  public static long new_SecureInfo() { return ptr(new Struct("SecureInfo")); }
  public static void delete_SecureInfo(long h) { free(h); }
  public static void SecureInfo_value_set(long h, SecureInfo self, String value) { struct(h).put("value", value); }
  public static String SecureInfo_value_get(long h, SecureInfo self) { return str(h, "value"); }
  public static void SecureInfo_isSuccess_set(long h, SecureInfo self, boolean value) { struct(h).put("isSuccess", value); }
  public static boolean SecureInfo_isSuccess_get(long h, SecureInfo self) { return bool(h, "isSuccess"); }
  public static long new_ExternalAccountInfo() { return ptr(new Struct("ExternalAccountInfo")); }
  public static void delete_ExternalAccountInfo(long h) { free(h); }
  public static void ExternalAccountInfo_token_set(long h, ExternalAccountInfo self, String value) { struct(h).put("token", value); }
  public static long new_FlowErrorVector() { return ptr(new Struct("FlowErrorVector")); }
  public static void delete_FlowErrorVector(long h) { free(h); }
  public static long FlowErrorVector_size(long h, FlowErrorVector self) { return struct(h).items.size(); }
  public static long FlowErrorVector_get(long h, FlowErrorVector self, int i) { return ptr(struct(h).items.get(i)); }
  public static void FlowErrorVector_add(long h, FlowErrorVector self, long xPtr, FlowError x) { struct(h).items.add(copy(xPtr)); }

  // ---- display events: each carries its type, and the flow reads their fields
  public static long new_DisplayEvent(int type) { return ptr(new Struct("DisplayEvent").with("type", type)); }
  public static void delete_DisplayEvent(long h) { free(h); }
  public static long CommonConfirmEvent_SWIGUpcast(long h) { return h; }
  public static void delete_CommonConfirmEvent(long h) { free(h); }
  public static long new_CommonConfirmEvent(boolean confirmed) { return ptr(new Struct("CommonConfirmEvent").with("type", CommonDisplayEventType.kOnConfirm.swigValue()).with("confirmed", confirmed)); }
  public static long LoginWithUplayEvent_SWIGUpcast(long h) { return h; }
  public static void delete_LoginWithUplayEvent(long h) { free(h); }
  public static long new_LoginWithUplayEvent(long credentialsPtr, Credentials credentials) { return ptr(new Struct("LoginWithUplayEvent").with("type", AuthenticationDisplayEventType.kOnLoginWithUplay.swigValue()).with("credentials", copy(credentialsPtr))); }
  public static long ResetPasswordEvent_SWIGUpcast(long h) { return h; }
  public static void delete_ResetPasswordEvent(long h) { free(h); }
  public static long new_ResetPasswordEvent(String email) { return ptr(new Struct("ResetPasswordEvent").with("type", AuthenticationDisplayEventType.kOnResetPassword.swigValue()).with("email", email)); }
  public static long ConnectWithFirstPartyEvent_SWIGUpcast(long h) { return h; }
  public static void delete_ConnectWithFirstPartyEvent(long h) { free(h); }
  public static long new_ConnectWithFirstPartyEvent(int accountType) { return ptr(new Struct("ConnectWithFirstPartyEvent").with("type", AuthenticationDisplayEventType.kOnConnectWithFirstParty.swigValue()).with("accountType", accountType)); }
  public static long AcceptTOSEvent_SWIGUpcast(long h) { return h; }
  public static void delete_AcceptTOSEvent(long h) { free(h); }
  public static long new_AcceptTOSEvent(boolean accepted) { return ptr(new Struct("AcceptTOSEvent").with("type", AuthenticationDisplayEventType.kOnAcceptTOS.swigValue()).with("accepted", accepted)); }
  public static long FirstPartyCompletedInformationEvent_SWIGUpcast(long h) { return h; }
  public static void delete_FirstPartyCompletedInformationEvent(long h) { free(h); }
  public static long new_FirstPartyCompletedInformationEvent(long accountInfoPtr, AccountInfoCreation accountInfo) { return ptr(new Struct("FirstPartyCompletedInformationEvent").with("type", AuthenticationDisplayEventType.kOnFirstPartyCompletedInformation.swigValue()).with("m_accountInfoCreation", copy(accountInfoPtr))); }

  // ---- display callback (the running flow) and the display directors
  public static void delete_DisplayCallbackInterface(long h) { free(h); }
  public static void DisplayCallbackInterface_OnDisplayEvent(long h, DisplayCallbackInterface self, long eventPtr, DisplayEvent event) { ((AuthenticationFlow) objects.get(h)).onDisplayEvent((Struct) copy(eventPtr)); }
  public static void DisplayCallbackInterface_UpdateFromPresentation(long h, DisplayCallbackInterface self) { if (PlaygroundSdk.current != null) PlaygroundSdk.current.pump(); }
  public static void delete_DisplayControllerInterface(long h) { free(h); }
  public static void DisplayControllerInterface_Close(long h, DisplayControllerInterface self, boolean closedOnHardwareBack) { DisplayControllerInterface t = target(h, self); if (t != null) t.Close(closedOnHardwareBack); }
  public static void DisplayControllerInterface_DisplayConfirmationDialog(long h, DisplayControllerInterface self, String title, String message, String confirm, String cancel) { DisplayControllerInterface t = target(h, self); if (t != null) t.DisplayConfirmationDialog(title, message, confirm, cancel); }
  public static void DisplayControllerInterface_DisplayNotification(long h, DisplayControllerInterface self, String title, String message, String button) { DisplayControllerInterface t = target(h, self); if (t != null) t.DisplayNotification(title, message, button); }
  public static void DisplayControllerInterface_DisplayErrors(long h, DisplayControllerInterface self, long errorsPtr, FlowErrorVector errors) { DisplayControllerInterface t = target(h, self); if (t != null) t.DisplayErrors(errors); }
  public static void DisplayControllerInterface_SetRootDisplayController(long h, DisplayControllerInterface self, boolean isRoot) { DisplayControllerInterface t = target(h, self); if (t != null) t.SetRootDisplayController(isRoot); }
  public static void DisplayControllerInterface_ShowActivityIndicator(long h, DisplayControllerInterface self) { DisplayControllerInterface t = target(h, self); if (t != null) t.ShowActivityIndicator(); }
  public static void DisplayControllerInterface_HideActivityIndicator(long h, DisplayControllerInterface self) { DisplayControllerInterface t = target(h, self); if (t != null) t.HideActivityIndicator(); }
  public static void DisplayControllerInterface_TransitionToState(long h, DisplayControllerInterface self, int newState, int previousState) { DisplayControllerInterface t = target(h, self); if (t != null) t.TransitionToState(newState, previousState); }
  public static long new_DisplayControllerFactoryInterface() { return ptr(new Struct("DisplayControllerFactoryInterface")); }
  public static void delete_DisplayControllerFactoryInterface(long h) { free(h); }
  public static void DisplayControllerFactoryInterface_change_ownership(DisplayControllerFactoryInterface self, long h, boolean takeOwnership) { }
  public static void DisplayControllerFactoryInterface_director_connect(DisplayControllerFactoryInterface self, long h, boolean ownsMemory, boolean weakGlobal) { connect(self, h); }
  public static long DisplayControllerFactoryInterface_CreateAuthenticationDisplayController(long h, DisplayControllerFactoryInterface self, long callbackPtr, DisplayCallbackInterface callback) { DisplayControllerFactoryInterface t = target(h, self); return t != null ? ptr(t.CreateAuthenticationDisplayController(callback)) : 0; }
  public static void DisplayControllerFactoryInterface_DestroyAuthenticationDisplayController(long h, DisplayControllerFactoryInterface self, long controllerPtr, AuthenticationDisplayControllerInterface controller) { DisplayControllerFactoryInterface t = target(h, self); if (t != null) t.DestroyAuthenticationDisplayController(controller); }

  // ---- event handlers and the analytics hook (directors; the SDK calls the Java objects)
  public static long new_EventHandlerInterface() { return ptr(new Struct("EventHandlerInterface")); }
  public static void delete_EventHandlerInterface(long h) { free(h); }
  public static void EventHandlerInterface_change_ownership(EventHandlerInterface self, long h, boolean takeOwnership) { }
  public static void EventHandlerInterface_director_connect(EventHandlerInterface self, long h, boolean ownsMemory, boolean weakGlobal) { connect(self, h); }
  public static void EventHandlerInterface_OnFlowClosed(long h, EventHandlerInterface self, int flow, boolean canceled) { }
  public static void EventHandlerInterface_OnFlowClosedSwigExplicitEventHandlerInterface(long h, EventHandlerInterface self, int flow, boolean canceled) { }
  public static void EventHandlerInterface_OnFlowClosing(long h, EventHandlerInterface self, int flow, boolean canceled) { }
  public static void EventHandlerInterface_OnFlowClosingSwigExplicitEventHandlerInterface(long h, EventHandlerInterface self, int flow, boolean canceled) { }
  public static void EventHandlerInterface_OnHardwareBack(long h, EventHandlerInterface self, int flow) { }
  public static void EventHandlerInterface_OnHardwareBackSwigExplicitEventHandlerInterface(long h, EventHandlerInterface self, int flow) { }
  public static void EventHandlerInterface_OnLogoutSucceeded(long h, EventHandlerInterface self) { }
  public static void EventHandlerInterface_OnLogoutSucceededSwigExplicitEventHandlerInterface(long h, EventHandlerInterface self) { }
  public static long new_AnalyticsHookBase() { return ptr(new Struct("AnalyticsHookBase")); }
  public static void delete_AnalyticsHookBase(long h) { free(h); }
  public static void AnalyticsHookBase_change_ownership(AnalyticsHookBase self, long h, boolean takeOwnership) { }
  public static void AnalyticsHookBase_director_connect(AnalyticsHookBase self, long h, boolean ownsMemory, boolean weakGlobal) { connect(self, h); }
  public static void AnalyticsHookBase_OnEvent(long h, AnalyticsHookBase self, String eventName, String jsonData) { AnalyticsHookBase t = target(h, self); if (t != null) t.OnEvent(eventName, jsonData); }

  // ---- async methods that the SDK hands to first-party clients, and their callbacks
  public static void delete_AsyncMethodInterface(long h) { free(h); }
  public static String AsyncMethodInterface_GetName(long h, AsyncMethodInterface self) { return struct(h).kind; }
  public static long AsyncMethodBaseVoid_SWIGUpcast(long h) { return h; }
  public static void delete_AsyncMethodBaseVoid(long h) { free(h); }
  public static long AsyncMethodBaseVoid_GetCallback(long h, AsyncMethodBaseVoid self) { return ptr(new Struct("AsyncCallback").with("method", struct(h))); }
  public static long FirstPartyCheckLogin_SWIGUpcast(long h) { return h; }
  public static void delete_FirstPartyCheckLogin(long h) { free(h); }
  public static boolean FirstPartyCheckLogin_IsSameType(long h, AsyncMethodInterface method) { return struct(h).kind.equals("FirstPartyCheckLogin"); }
  public static long FirstPartyCheckLogin_DynamicCast(long h, AsyncMethodInterface method) { return FirstPartyCheckLogin_IsSameType(h, method) ? h : 0; }
  public static long FirstPartyCheckLogin_GetCallback(long h, FirstPartyCheckLogin self) { return ptr(new Struct("AsyncCallback").with("method", struct(h))); }
  public static long FirstPartyLogin_SWIGUpcast(long h) { return h; }
  public static void delete_FirstPartyLogin(long h) { free(h); }
  public static boolean FirstPartyLogin_IsSameType(long h, AsyncMethodInterface method) { return struct(h).kind.equals("FirstPartyLogin"); }
  public static long FirstPartyLogin_DynamicCast(long h, AsyncMethodInterface method) { return FirstPartyLogin_IsSameType(h, method) ? h : 0; }
  public static long FirstPartyLogin_GetCallback(long h, FirstPartyLogin self) { return ptr(new Struct("AsyncCallback").with("method", struct(h))); }
  public static void delete_AsyncCallbackVoid(long h) { free(h); }
  public static void AsyncCallbackVoid_OnSuccess(long h, AsyncCallbackVoid self) { struct(h, "method").put("state", 1); }
  public static void delete_AsyncCallbackBool(long h) { free(h); }
  public static void AsyncCallbackBool_OnSuccess(long h, AsyncCallbackBool self, boolean result) { struct(h, "method").with("state", 1).put("result", result); }
  public static void delete_AsyncCallbackExternalAccountInfo(long h) { free(h); }
  public static void AsyncCallbackExternalAccountInfo_OnSuccess(long h, AsyncCallbackExternalAccountInfo self, long resultPtr, ExternalAccountInfo result) { struct(h, "method").with("state", 1).put("result", copy(resultPtr)); }
}
