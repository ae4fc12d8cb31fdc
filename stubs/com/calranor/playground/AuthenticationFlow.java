/*
 * Stand-in for the native account SDK's authentication flow (it is not part of this project), in plain Java.
 * A silent flow resumes the stored session or signs in with the given credentials and closes. A flow with UI
 * has the registered DisplayControllerFactory create its display controller, drives it through the
 * AuthenticationState screens (landing, login, forgot password, create account, legal terms and texts, terms
 * re-acceptance, and the first-party sign-in through a registered FirstPartyClientInterface) and answers the events
 * the views send through its DisplayCallbackInterface, on the SDK's tick. A silent flow with neither a session nor
 * credentials signs in with the publisher's token that the UbiMobile client finds.
 */
package com.calranor.playground;

import com.facebook.login.FacebookLoginService;

import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

final class AuthenticationFlow {
  /** The FirstPartyId of each AccountType (by its value); 0 where no first party signs in. */
  private static final int[] FIRST_PARTY_IDS = {0, 0, FirstPartyId.kFacebook, FirstPartyId.kPSN, FirstPartyId.kUbiMobile,
      FirstPartyId.kXBL, FirstPartyId.kGameCenter, FirstPartyId.kGoogleGame};
  private final PlaygroundSdk sdk;
  private final boolean silent;
  private final PlaygroundJNI.Struct credentials;
  private AuthenticationDisplayControllerInterface controller;
  private final Queue<PlaygroundJNI.Struct> events = new ConcurrentLinkedQueue<>();
  private final Deque<Integer> backStack = new ArrayDeque<>();
  private int state = Playground.getEmptyStateId();
  private boolean started;
  private boolean closing;
  private boolean finished;
  private boolean errorNeedsConfirmation;
  private String reacceptanceEmail;
  private FirstPartyClientInterface firstParty;
  private AccountType firstPartyType;
  private PlaygroundJNI.Struct firstPartyCall;
  /** What the first party gave for the account being completed (kCreateAccountLinkFirstParty). */
  private PlaygroundJNI.Struct firstPartyInfo;
  /** Whom the first party's token stands for: the Facebook user's id, or for other first parties the token. */
  private String firstPartyUser;

  AuthenticationFlow(PlaygroundSdk sdk, PlaygroundJNI.Struct credentials, boolean silent) {
    this.sdk = sdk;
    this.credentials = credentials == null ? new PlaygroundJNI.Struct("Credentials") : credentials;
    this.silent = silent;
  }

  /** DisplayCallbackInterface.OnDisplayEvent: the views' events are copied and handled on the tick. */
  void onDisplayEvent(PlaygroundJNI.Struct event) {
    if (!finished) events.add(event);
  }

  void update() {
    if (!started) {
      started = true;
      start();
    }
    for (PlaygroundJNI.Struct event; !finished && (event = events.poll()) != null; ) handle(event);
    if (firstPartyCall != null && firstPartyCall.num("state") == 1) firstPartyAnswered();
  }

  private void start() {
    if (silent) {
      if (!sdk.resumeStoredSession() && !credentials.str("email").isEmpty()) sdk.signIn(credentials.str("email"), credentials.str("password"));
      else if (!sdk.isAuthenticated() && (firstParty = sdk.firstParties.get(FirstPartyId.kUbiMobile)) != null) {
        callFirstParty("FirstPartyCheckLogin");
        return;
      }
      finish();
      return;
    }
    if (sdk.displayControllerFactory == null) {
      finish();
      return;
    }
    controller = sdk.displayControllerFactory.CreateAuthenticationDisplayController(
        new DisplayCallbackInterface(PlaygroundJNI.ptr(this), false));
    controller.SetRootDisplayController(true);
    go(AuthenticationState.kLanding);
    if (!credentials.str("email").isEmpty()) {
      go(AuthenticationState.kLogin);
      controller.DisplayCredentials(new Credentials(PlaygroundJNI.ptr(credentials), false));
    }
  }

  private void handle(PlaygroundJNI.Struct event) {
    int type = event.num("type");
    if (errorNeedsConfirmation && type != CommonDisplayEventType.kOnConfirm.swigValue()
        && type != CommonDisplayEventType.kOnClose.swigValue() && type != CommonDisplayEventType.kOnClosingFinished.swigValue()) return;
    if (type < AuthenticationDisplayEventType.kOnLogin.swigValue()) {
      switch (CommonDisplayEventType.swigToEnum(type)) {
        case kOnClose: close(false); break;
        case kOnBack: case kOnCancel: back(); break;
        case kOnHardwareBack:
          if (event.num("m_action") == SkinConfig.HardwareBackAction.kHardwareBackClose.swigValue()) close(true);
          else back();
          break;
        case kOnConfirm: errorNeedsConfirmation = false; break;
        case kOnClosingFinished: finish(); break;
        default: break;
      }
      return;
    }
    switch (AuthenticationDisplayEventType.swigToEnum(type)) {
      case kOnLogin:
        go(AuthenticationState.kLogin);
        if (sdk.prefilledAccountInfo != null) displayAccountInfo(sdk.prefilledAccountInfo, "", AccountType.kUplay);
        break;
      case kOnCreateAccount:
        go(AuthenticationState.kCreateAccount);
        controller.DisplayLegalLinks(AccountService.LEGAL_LINK);
        displayAccountInfo(sdk.prefilledAccountInfo != null ? sdk.prefilledAccountInfo : new PlaygroundJNI.Struct("AccountInfoCreation"), "", AccountType.kUplay);
        break;
      case kOnCreateUplayAccount: createAccount(event.struct("m_accountInfoCreation")); break;
      case kOnDisplayLegalTerms: go(AuthenticationState.kDisplayLegalTerms); break;
      case kOnDisplayTOU:
        go(AuthenticationState.kDisplayTOU);
        controller.DisplayTOU(AccountService.TERMS_OF_USE);
        break;
      case kOnDisplayTOS:
        go(AuthenticationState.kDisplayTOS);
        controller.DisplayTOS(AccountService.TERMS_OF_SALE);
        break;
      case kOnDisplayPrivacyPolicies:
        go(AuthenticationState.kDisplayPrivacyPolicy);
        controller.DisplayPrivacyPolicies(AccountService.PRIVACY_POLICY);
        break;
      case kOnForgotPassword: go(AuthenticationState.kForgotPassword); break;
      case kOnLoginWithUplay: login(event.struct("credentials")); break;
      case kOnAcceptTOS:
        if (event.bool("accepted") && state == AuthenticationState.kCreateAccountLinkFirstParty.swigValue()) {
          createAccount(firstPartyInfo.with("arePoliciesAccepted", true));
          break;
        }
        if (event.bool("accepted")) sdk.accounts.acceptLegal(reacceptanceEmail);
        close(false);
        break;
      case kOnResetPassword: resetPassword(event.str("email")); break;
      case kOnConnectWithFirstParty: connectWithFirstParty(AccountType.swigToEnum(event.num("accountType"))); break;
      case kOnFirstPartyProcessing: controller.ShowActivityIndicator(); break;
      case kOnFirstPartyIdle: controller.HideActivityIndicator(); break;
      case kOnFirstPartyCompletedInformation: createAccount(event.struct("m_accountInfoCreation")); break;
      case kOnFirstPartyLinkAccount: go(AuthenticationState.kLoginLinkFirstParty); break;
      default: break;
    }
  }

  private void go(AuthenticationState next) {
    int previous = state;
    if (previous != Playground.getEmptyStateId()) backStack.push(previous);
    state = next.swigValue();
    controller.TransitionToState(state, previous);
  }

  private void back() {
    if (backStack.isEmpty()) {
      close(false);
      return;
    }
    int previous = state;
    state = backStack.pop();
    controller.TransitionToState(state, previous);
  }

  /** The controller closes its dialog and answers with kOnClosingFinished, which ends the flow. */
  void close(boolean onHardwareBack) {
    if (closing || finished) return;
    closing = true;
    sdk.flowClosing(!sdk.isAuthenticated());
    if (controller != null) controller.Close(onHardwareBack);
    else finish();
  }

  void finish() {
    if (finished) return;
    finished = true;
    if (controller != null) sdk.displayControllerFactory.DestroyAuthenticationDisplayController(controller);
    if (sdk.flow == this) sdk.flow = null;
    sdk.flowClosed(!sdk.isAuthenticated());
  }

  private void login(final PlaygroundJNI.Struct credentials) {
    controller.ShowActivityIndicator();
    sdk.post(new Runnable() {
      @Override
      public void run() {
        String email = credentials.str("email");
        PlaygroundJNI.Struct error = sdk.signIn(email, credentials.str("password"));
        controller.HideActivityIndicator();
        if (error != null) {
          displayErrors(PlaygroundJNI.flowError(error));
          return;
        }
        if (state == AuthenticationState.kLoginLinkFirstParty.swigValue()) sdk.accounts.linkFirstParty(firstParty.GetId(), firstPartyUser, email);
        signedIn(email);
      }
    });
  }

  /** After a sign-in: terms that changed since the account accepted them are shown for re-acceptance first. */
  private void signedIn(String email) {
    if (!sdk.accounts.needsLegalReacceptance(email)) {
      close(false);
      return;
    }
    reacceptanceEmail = email;
    go(AuthenticationState.kTOSReacceptance);
    controller.DisplayTOSReacceptanceDescription(AccountService.REACCEPTANCE);
    controller.DisplayLegalLinks(AccountService.LEGAL_LINK);
    displayAccountInfo(new PlaygroundJNI.Struct("AccountInfoCreation").with("email", email)
        .with("nameOnPlatform", sdk.session.str("NameOnPlatform")), sdk.session.str("NameOnPlatform"), AccountType.kUplay);
  }

  /** A new account from the create-account form, or from the first party's completed information (no password). */
  private void createAccount(PlaygroundJNI.Struct info) {
    boolean linked = state == AuthenticationState.kCreateAccountLinkFirstParty.swigValue();
    if (linked && info.str("password").isEmpty()) info.put("password", AccountService.randomPassword());
    PlaygroundJNI.Struct errors = PlaygroundJNI.validate(info, false);
    if (!errors.items.isEmpty()) {
      displayErrors(errors.items.stream().map(e -> PlaygroundJNI.flowError((PlaygroundJNI.Struct) e)).toArray(PlaygroundJNI.Struct[]::new));
      return;
    }
    String email = info.str("email");
    AccountInfoErrorCode code = sdk.accounts.createAccount(email, info.str("password"), info.str("nameOnPlatform"),
        info.struct("dateOfBirth").num("year"));
    if (code != AccountInfoErrorCode.Success) {
      displayErrors(PlaygroundJNI.flowError(PlaygroundJNI.accountInfoError(code)));
      return;
    }
    if (linked) {
      sdk.accounts.linkFirstParty(firstParty.GetId(), firstPartyUser, email);
      PlaygroundJNI.Struct error = sdk.signInLinked(firstParty.GetId(), firstPartyUser);
      if (error != null) displayErrors(PlaygroundJNI.flowError(error));
      else close(false);
      return;
    }
    login(new PlaygroundJNI.Struct("Credentials").with("email", email).with("password", info.str("password")));
  }

  private void resetPassword(String email) {
    AccountInfoErrorCode code = AccountService.checkEmail(email);
    if (code != AccountInfoErrorCode.Success) {
      displayErrors(PlaygroundJNI.flowError(PlaygroundJNI.accountInfoError(code)));
    } else if (!sdk.accounts.requestPasswordReset(email)) {
      displayErrors(flowError("pg_EmailNotFound", FlowError.Field.kEmail));
    } else {
      controller.DisplayResetPasswordConfirmation(email);
      back();
    }
  }

  /** Asks the first party's registered client whether it is signed in, then for its token (FirstPartyLogin). */
  private void connectWithFirstParty(AccountType accountType) {
    firstPartyType = accountType;
    firstParty = sdk.firstParties.get(FIRST_PARTY_IDS[accountType.swigValue()]);
    if (firstParty == null) {
      displayErrors(flowError("pg_FirstPartyNotAvailable", FlowError.Field.kNone));
      return;
    }
    firstParty.BindDisplayCallback(new DisplayCallbackInterface(PlaygroundJNI.ptr(this), false));
    controller.ShowActivityIndicator();
    callFirstParty("FirstPartyCheckLogin");
  }

  private void callFirstParty(String method) {
    firstPartyCall = new PlaygroundJNI.Struct(method);
    if (firstParty.ImplementCall(new AsyncMethodInterface(PlaygroundJNI.ptr(firstPartyCall), false))) return;
    firstPartyCall = null;
    firstPartyFailed();
  }

  private void firstPartyFailed() {
    if (silent) {
      finish();
      return;
    }
    controller.HideActivityIndicator();
    displayErrors(flowError("pg_FirstPartyLoginFailed", FlowError.Field.kNone));
  }

  /**
   * A player not signed in to the first party gets its login screen first. A token linked to an account (or the
   * publisher's token of an open session) signs it in. A new one goes to the screen that links the account with the
   * first party's e-mail address, or else to the one that completes an account with what the first party lacks.
   */
  private void firstPartyAnswered() {
    PlaygroundJNI.Struct call = firstPartyCall;
    firstPartyCall = null;
    if (call.kind.equals("FirstPartyCheckLogin")) {
      if (!call.bool("result")) {
        if (silent) {
          finish();
          return;
        }
        controller.HideActivityIndicator();
        go(AuthenticationState.kLoginWithFirstPartyCredentials);
      }
      callFirstParty("FirstPartyLogin");
      return;
    }
    String token = call.struct("result") == null ? "" : call.struct("result").str("token");
    JSONObject profile = firstParty.GetId() == FirstPartyId.kFacebook ? FacebookLoginService.profile(token) : null;
    firstPartyUser = profile != null ? profile.optString("id") : token;
    if (!silent) controller.HideActivityIndicator();
    if (token.isEmpty() || (firstParty.GetId() == FirstPartyId.kFacebook && profile == null)) {
      firstPartyFailed();
      return;
    }
    boolean signedIn = sdk.signInLinked(firstParty.GetId(), firstPartyUser) == null
        || (firstParty.GetId() == FirstPartyId.kUbiMobile && sdk.signInWithTicket(token) == null);
    if (silent) {
      finish();
    } else if (signedIn) {
      close(false);
    } else {
      PlaygroundJNI.Struct info = profile == null ? sdk.prefilledAccountInfo : new PlaygroundJNI.Struct("AccountInfoCreation")
          .with("email", profile.optString("email")).with("nameOnPlatform", profile.optString("name"))
          .with("dateOfBirth", new PlaygroundJNI.Struct("DateTime").with("year", profile.optInt("birthYear")).with("month", 1).with("day", 1));
      boolean known = profile != null && sdk.accounts.hasAccount(profile.optString("email"));
      go(known ? AuthenticationState.kLoginLinkFirstParty : AuthenticationState.kCreateAccountLinkFirstParty);
      if (!known) controller.DisplayLegalLinks(AccountService.LEGAL_LINK);
      firstPartyInfo = info != null ? info : new PlaygroundJNI.Struct("AccountInfoCreation");
      displayAccountInfo(firstPartyInfo, profile == null ? "" : profile.optString("name"), firstPartyType);
    }
  }

  private void displayAccountInfo(PlaygroundJNI.Struct info, String firstPartyName, AccountType accountType) {
    controller.DisplayAccountInfo(new AccountInfoCreation(PlaygroundJNI.ptr(info), false), firstPartyName, accountType);
  }

  private static PlaygroundJNI.Struct flowError(String description, FlowError.Field field) {
    return new PlaygroundJNI.Struct("FlowError").with("descriptionLocalizationKey", description).with("field", field.swigValue());
  }

  private void displayErrors(PlaygroundJNI.Struct... errors) {
    PlaygroundJNI.Struct vector = new PlaygroundJNI.Struct("FlowErrorVector");
    for (PlaygroundJNI.Struct error : errors) {
      vector.items.add(error);
      errorNeedsConfirmation |= error.bool("flowNeedsErrorConfirmed");
    }
    controller.DisplayErrors(new FlowErrorVector(PlaygroundJNI.ptr(vector), false));
  }
}
