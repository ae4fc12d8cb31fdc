/*
 * Robolectric tests that run the account SDK's jobs through its Java wrappers. Before each test an
 * activity is built, the SDK and a Facade are initialised for the Dev environment with a random
 * game id, and the native factory, display-controller factory and event callback are registered.
 * The SDK calls back into the nested subclasses, which record what they are asked as strings that
 * the tests then compare. Results arrive through the main looper, so tick must run after each
 * action before checking them. tearDown uninitialises everything and resets the validator's static
 * age requirement to 13.
 */
package com.calranor.playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.calranor.playground.presentation.firstparty.ubimobile.UbiMobileClient;
import com.calranor.playground.presentation.firstparty.ubimobile.UbiMobileManager;
import com.calranor.playground.utilities.NativeFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ubisoft.mobile.UbimobileToolkit;

/** The account SDK's jobs, through its wrappers, over the stand-in of the native SDK. */
@RunWith(RobolectricTestRunner.class)
public class AccountSdkTest {
    /**
     * Used to create the test account and log into it; login also uses EMAIL upper-cased, showing
     * that the email match ignores case.
     */
    private static final String EMAIL = "dancer@example.com";
    private static final String PASSWORD = "Groove2024";

    /**
     * Used by the native factory and, in the analytics test, to read its SharedPreferences.
     */
    private Activity activity;
    private Facade facade;
    private final Events events = new Events();
    private final Factory factory = new Factory();

    /**
     * Records each closed flow as its name plus closed, with canceled appended when it was
     * cancelled, e.g. kAuthenticationFlow closed canceled, and each logout as logged out.
     */
    static class Events extends EventHandlerInterface {
        final List<String> seen = new ArrayList<>();

        @Override
        public void OnFlowClosed(Flows flow, boolean canceled) {
            seen.add(flow + " closed" + (canceled ? " canceled" : ""));
        }

        @Override
        public void OnLogoutSucceeded() {
            seen.add("logged out");
        }
    }

    /** Records what the SDK asks the display controller to show. */
    static class Screen extends AuthenticationDisplayControllerInterface {
        final List<String> calls = new ArrayList<>();

        @Override
        public void TransitionToState(int newState, int previousState) {
            // The int state is turned back into its enum name, e.g. kLanding.
            calls.add(AuthenticationState.swigToEnum(newState).name());
        }

        @Override
        public void Close(boolean closedOnHardwareBack) {
            calls.add("close");
        }

        @Override
        public void DisplayErrors(FlowErrorVector errors) {
            // Each error becomes its localisation key plus its field, e.g. pg_InvalidCredential on
            // kNone.
            for (int i = 0; i < errors.size(); i++) calls.add(errors.get(i).getDescriptionLocalizationKey() + " on " + errors.get(i).getField());
        }

        @Override
        public void DisplayTOU(String html) {
            // Records only whether the page contains the Terms of Use phrase, so the assertion
            // does not depend on the full HTML.
            calls.add("terms of use " + html.contains("Terms of Use"));
        }

        @Override
        public void DisplayResetPasswordConfirmation(String email) {
            calls.add("reset sent to " + email);
        }
    }

    /**
     * Keeps the latest controller and its callback so send can inject display events; destroyed
     * counts controllers released by the SDK.
     */
    static class Factory extends DisplayControllerFactoryInterface {
        Screen screen;
        DisplayCallbackInterface callback;
        int destroyed;

        @Override
        public AuthenticationDisplayControllerInterface CreateAuthenticationDisplayController(DisplayCallbackInterface callback) {
            // send uses this callback, so a flow must have been launched and ticked first, or send
            // fails on a null callback.
            this.callback = callback;
            return screen = new Screen();
        }

        @Override
        public void DestroyAuthenticationDisplayController(AuthenticationDisplayControllerInterface controller) {
            destroyed++;
        }
    }

    static class Hook extends AnalyticsHookBase {
        final List<String> events = new ArrayList<>();

        @Override
        public void OnEvent(String eventName, String jsonData) {
            events.add(eventName + " " + jsonData);
        }
    }

    /** A first party whose player is signed in with a token. */
    static class FirstParty extends FirstPartyClientInterface {
        /**
         * Counts requests to remove the token; the linked-account test expects exactly one.
         */
        int tokensRemoved;

        @Override
        public int GetId() {
            return FirstPartyId.kUbiMobile;
        }

        /**
         * Answers three call types: check-login succeeds with true, token removal succeeds, and
         * login succeeds with the token device-token; for any other call it returns false.
         */
        @Override
        public boolean ImplementCall(AsyncMethodInterface call) {
            if (FirstPartyCheckLogin.IsSameType(call)) {
                FirstPartyCheckLogin.DynamicCast(call).GetCallback().OnSuccess(true);
                return true;
            }
            if (UbiMobileRemoveToken.IsSameType(call)) {
                tokensRemoved++;
                UbiMobileRemoveToken.DynamicCast(call).GetCallback().OnSuccess();
                return true;
            }
            if (!FirstPartyLogin.IsSameType(call)) return false;
            ExternalAccountInfo info = new ExternalAccountInfo();
            info.setToken("device-token");
            FirstPartyLogin.DynamicCast(call).GetCallback().OnSuccess(info);
            return true;
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        init();
    }

    @After
    public void tearDown() {
        uninit();
        // The validator test raises the static age requirement to 18, so it is reset here or later
        // tests would inherit it.
        AccountInfoCreationValidator.setAgeRequired(13);
    }

    private void init() {
        PlaygroundSetup.InitSDK();
        // A new random game id is used on every init, including the re-inits inside tests.
        GameConfig config = new GameConfig(UUID.randomUUID().toString(), "build-7", "Full");
        config.SetApplicationVersion("1.0");
        facade = PlaygroundSetup.Init(config, FirstPartyEnvironment.Dev);
        facade.RegisterNativeFactory(new NativeFactory(activity));
        facade.RegisterDisplayControllerFactory(factory);
        facade.GetEventsClient().RegisterEventCallback(events);
    }

    private void uninit() {
        // Teardown order: drop the native factory, uninit the facade, uninit the SDK (which must
        // report success), then tick to run work still queued on the main looper.
        facade.UnregisterNativeFactory();
        PlaygroundSetup.Uninit();
        assertTrue(PlaygroundSetup.UninitSDK());
        tick();
    }

    private static void tick() {
        // Runs every main-looper task due within the next 50 ms of Robolectric's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void send(DisplayEvent event) {
        // The tick after each event lets the screen record its transition before the next event is
        // sent.
        factory.callback.OnDisplayEvent(event);
        tick();
    }

    /**
     * Common and screen events are both built from their enum's swig value.
     */
    private static DisplayEvent common(CommonDisplayEventType type) {
        return new DisplayEvent(type.swigValue());
    }

    private static DisplayEvent screenEvent(AuthenticationDisplayEventType type) {
        return new DisplayEvent(type.swigValue());
    }

    private static AccountInfoCreation accountInfo(String email, String password, int age) {
        AccountInfoCreation info = new AccountInfoCreation();
        info.setEmail(email);
        info.setPassword(password);
        // Date of birth is January 1 of the current year minus age at midnight, so age 30 gives a
        // birth year thirty years back.
        info.setDateOfBirth(new DateTime(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - age, (short) 1, (short) 1, (short) 0, (short) 0, (short) 0));
        info.setNameOnPlatform("Dancer");
        info.setArePoliciesAccepted(true);
        return info;
    }

    /** Creates the account through the flow's create-account screen, which signs it in and closes. */
    private void createAccount() {
        // Launch and tick to reach the landing screen, open create-account, submit, tick again so
        // creation and sign-in finish, then report closing finished to end the flow.
        facade.GetFlowsClient().LaunchAuthenticationFlow();
        tick();
        send(screenEvent(AuthenticationDisplayEventType.kOnCreateAccount));
        send(new CreateUplayAccountEvent(accountInfo(EMAIL, PASSWORD, 30)));
        tick();
        send(common(CommonDisplayEventType.kOnClosingFinished));
    }

    @Test
    public void initGivesAFacadeAndUninitEndsIt() {
        assertNotNull(facade.GetAuthenticationClient());
        // A nonzero native pointer shows a live native object behind the facade; the re-init below
        // must produce a different one.
        long first = Facade.getCPtr(facade);
        assertNotEquals(0, first);
        uninit();
        // After UninitSDK, Init returns null until InitSDK runs again.
        assertNull(PlaygroundSetup.Init(new GameConfig("app", "build-7", "Full"), FirstPartyEnvironment.Dev));
        init();
        assertNotEquals(first, Facade.getCPtr(facade));
        assertFalse(facade.GetFlowsClient().FlowsRunning());
        // Set back to false so the flag does not leak into other tests.
        PlaygroundSetup.SetWorkWithMsdk(true);
        assertTrue(PlaygroundSetup.GetWorkWithMsdk());
        PlaygroundSetup.SetWorkWithMsdk(false);
    }

    @Test
    public void validatorGivesTheCodeOfEachRule() {
        assertTrue(AccountInfoCreationValidator.ValidateEmail(EMAIL).IsSuccess());
        // An empty email gives EmailRequired; dancer@ (second argument false) and a string without
        // @ give the wrong-format code, whose localisation code is pg_EmailWrongFormat.
        assertEquals(AccountInfoErrorCode.EmailRequired, AccountInfoCreationValidator.ValidateEmail("").getCode());
        assertEquals(AccountInfoErrorCode.EmailWrongFormat, AccountInfoCreationValidator.ValidateEmail("dancer@", false).getCode());
        assertEquals("pg_EmailWrongFormat", AccountInfoCreationValidator.ValidateEmail("dancer.example.com").getLocalizationCode());
        // Per these cases a password passes at 8 and 16 characters and fails with the wrong-format
        // code at 7 or 17; eight letters with no digit is too weak, and empty is required.
        assertTrue(AccountInfoCreationValidator.ValidatePassword("abcd1234").IsSuccess());
        assertTrue(AccountInfoCreationValidator.ValidatePassword("abcdefgh12345678").IsSuccess());
        assertEquals(AccountInfoErrorCode.PasswordWrongFormat, AccountInfoCreationValidator.ValidatePassword("abc1234").getCode());
        assertEquals(AccountInfoErrorCode.PasswordWrongFormat, AccountInfoCreationValidator.ValidatePassword("abcdefgh123456789").getCode());
        assertEquals(AccountInfoErrorCode.PasswordTooWeak, AccountInfoCreationValidator.ValidatePassword("abcdefgh").getCode());
        assertEquals(AccountInfoErrorCode.PasswordRequired, AccountInfoCreationValidator.ValidatePassword("").getCode());
        // With the requirement at 18, age 18 passes and 17 is under age; text that is not a number
        // gives DateOfBirthInvalid.
        AccountInfoCreationValidator.setAgeRequired(18);
        assertTrue(AccountInfoCreationValidator.ValidateAge("18").IsSuccess());
        assertEquals(AccountInfoErrorCode.UserUnderAge, AccountInfoCreationValidator.ValidateAge("17").getCode());
        assertEquals(AccountInfoErrorCode.DateOfBirthInvalid, AccountInfoCreationValidator.ValidateAge("old").getCode());

        assertEquals(0, AccountInfoCreationValidator.ValidateAccountInfoCreation(accountInfo(EMAIL, PASSWORD, 30)).size());
        // Bad email, age 12 and unaccepted policies must give exactly these three codes, in this
        // order.
        AccountInfoCreation bad = accountInfo("dancer", "dancer12345", 12);
        bad.setArePoliciesAccepted(false);
        AccountInfoErrorVector errors = AccountInfoCreationValidator.ValidateAccountInfoCreation(bad);
        List<AccountInfoErrorCode> codes = new ArrayList<>();
        for (int i = 0; i < errors.size(); i++) codes.add(errors.get(i).getCode());
        assertEquals(List.of(AccountInfoErrorCode.EmailWrongFormat, AccountInfoErrorCode.UserUnderAge,
                AccountInfoErrorCode.LatestLegalOptInsMustBeAccepted), codes);
        // Password Dancer2024 contains the name on platform, Dancer, so UsernameWithinPassword
        // comes first.
        assertEquals(AccountInfoErrorCode.UsernameWithinPassword,
                AccountInfoCreationValidator.ValidateAccountInfoCreation(accountInfo(EMAIL, "Dancer2024", 30)).get(0).getCode());
        // An empty creation record fails the mandatory-field check, with DateOfBirthRequired third
        // in the list.
        assertEquals(AccountInfoErrorCode.DateOfBirthRequired,
                AccountInfoCreationValidator.ValidateMandatoryFields(new AccountInfoCreation()).get(2).getCode());
    }

    @Test
    public void loginSessionAndLogout() {
        createAccount();
        AuthenticationClient auth = facade.GetAuthenticationClient();
        assertTrue(auth.IsAuthenticated());
        // The logout future is not available until the looper runs; after tick it has succeeded
        // and the logout event was recorded.
        FutureVoid logout = auth.Logout();
        assertFalse(logout.IsAvailable());
        tick();
        assertTrue(logout.HasSucceeded());
        assertTrue(events.seen.contains("logged out"));
        assertFalse(auth.IsAuthenticated());

        // A wrong password fails with PG_INVALID_CREDENTIALS and leaves the user logged out.
        FutureVoid wrong = auth.Login(new Credentials(EMAIL, "Wrong2024"));
        tick();
        assertTrue(wrong.HasFailed());
        assertEquals(ErrorCode.PG_INVALID_CREDENTIALS, wrong.GetError().getCode());
        assertFalse(auth.IsAuthenticated());

        FutureVoid good = auth.Login(new Credentials(EMAIL.toUpperCase(), PASSWORD));
        tick();
        assertTrue(good.HasSucceeded());
        assertTrue(auth.IsAuthenticated());
        SessionInfo session = auth.GetSessionInfo();
        // The session carries a nonempty ticket, the name given at creation, the Dev environment
        // from init and a valid user id.
        assertFalse(session.GetTicket().isEmpty());
        assertEquals("Dancer", session.GetNameOnPlatform());
        assertEquals("Dev", session.GetEnvironmentName());
        assertTrue(session.GetUserId().IsValid());

        // With the network reported down, login fails with PG_NETWORK_REQUIRED.
        facade.OnDeviceNetworkChange(false);
        FutureVoid offline = auth.Login(new Credentials(EMAIL, PASSWORD));
        tick();
        assertEquals(ErrorCode.PG_NETWORK_REQUIRED, offline.GetError().getCode());
    }

    @Test
    public void silentLaunchResumesTheStoredSessionOrLogsIn() {
        createAccount();
        // The ticket is taken before uninit so the silent launch after re-init can be checked to
        // resume the same session.
        String ticket = facade.GetAuthenticationClient().GetSessionInfo().GetTicket();
        uninit();
        init();
        events.seen.clear();
        FlowsClient flows = facade.GetFlowsClient();
        // A silent launch with empty credentials shows as running until tick, then closes without
        // cancel and keeps the stored ticket.
        flows.LaunchAuthenticationFlow(new Credentials(), true);
        assertTrue(flows.FlowsRunning());
        tick();
        assertFalse(flows.FlowsRunning());
        assertEquals(List.of("kAuthenticationFlow closed"), events.seen);
        assertEquals(ticket, facade.GetAuthenticationClient().GetSessionInfo().GetTicket());

        // After logout, a silent launch with a wrong password closes as canceled and stays logged
        // out; the right password logs in with a new ticket.
        facade.GetAuthenticationClient().Logout();
        tick();
        flows.LaunchAuthenticationFlow(new Credentials(EMAIL, "Wrong2024"), true);
        tick();
        assertFalse(facade.GetAuthenticationClient().IsAuthenticated());
        flows.LaunchAuthenticationFlow(new Credentials(EMAIL, PASSWORD), true);
        tick();
        assertTrue(facade.GetAuthenticationClient().IsAuthenticated());
        assertNotEquals(ticket, facade.GetAuthenticationClient().GetSessionInfo().GetTicket());
        // Index 0 holds the close from the first silent launch, so the logout and the two later
        // closes sit at 1 to 3.
        assertEquals(List.of("logged out", "kAuthenticationFlow closed canceled", "kAuthenticationFlow closed"), events.seen.subList(1, 4));
    }

    @Test
    public void flowScreensAnswerTheViews() {
        createAccount();
        facade.GetAuthenticationClient().Logout();
        FlowsClient flows = facade.GetFlowsClient();
        flows.LaunchAuthenticationFlow();
        tick();
        // Each send below may add entries to the screen log: a wrong login, an unknown and a known
        // reset email, creating an account whose email is taken, the legal and terms pages, backs,
        // and an offline login.
        send(screenEvent(AuthenticationDisplayEventType.kOnLogin));
        send(new LoginWithUplayEvent(new Credentials(EMAIL, "Wrong2024")));
        tick();
        send(screenEvent(AuthenticationDisplayEventType.kOnForgotPassword));
        send(new ResetPasswordEvent("nobody@example.com"));
        send(new ResetPasswordEvent(EMAIL));
        send(screenEvent(AuthenticationDisplayEventType.kOnCreateAccount));
        send(new CreateUplayAccountEvent(accountInfo(EMAIL, PASSWORD, 30)));
        send(screenEvent(AuthenticationDisplayEventType.kOnDisplayLegalTerms));
        send(screenEvent(AuthenticationDisplayEventType.kOnDisplayTOU));
        send(new CommonHardwareBackEvent(SkinConfig.HardwareBackAction.kHardwareBackPassBack.swigValue()));
        send(common(CommonDisplayEventType.kOnBack));
        facade.OnDeviceNetworkChange(false);
        send(new LoginWithUplayEvent(new Credentials(EMAIL, PASSWORD)));
        tick();
        send(common(CommonDisplayEventType.kOnBack));
        send(new CommonConfirmEvent(true));
        send(common(CommonDisplayEventType.kOnBack));
        send(common(CommonDisplayEventType.kOnBack));
        send(common(CommonDisplayEventType.kOnBack));
        // Fewer entries than events sent: a wrong login gives pg_InvalidCredential, an unknown
        // email pg_EmailNotFound, a known one a reset notice and a return to kLogin, an existing
        // email pg_EmailNotAvailable, offline login pg_NetworkRequired, and the last backs lead
        // through kLogin and kLanding to close.
        assertEquals(List.of("kLanding", "kLogin", "pg_InvalidCredential on kNone", "kForgotPassword",
                "pg_EmailNotFound on kEmail", "reset sent to " + EMAIL, "kLogin", "kCreateAccount", "pg_EmailNotAvailable on kEmail",
                "kDisplayLegalTerms", "kDisplayTOU", "terms of use true", "kDisplayLegalTerms", "kCreateAccount",
                "pg_NetworkRequired on kNone", "kLogin", "kLanding", "close"), factory.screen.calls);
        // After the screen closes the flow still runs until CloseAllFlows; two controllers are
        // destroyed, one from createAccount and one from this flow, and the last close is reported
        // as canceled.
        assertTrue(flows.FlowsRunning());
        flows.CloseAllFlows();
        assertFalse(flows.FlowsRunning());
        assertEquals(2, factory.destroyed);
        assertEquals("kAuthenticationFlow closed canceled", events.seen.get(events.seen.size() - 1));
    }

    @Test
    public void analyticsSecureStorageAndApplicationInstance() {
        Hook hook = new Hook();
        AnalyticsClient analytics = facade.GetAnalyticsClient();
        analytics.SetAnalyticsHook(hook);
        // SendEventWithHook reaches the hook at once, while SendEvent reaches it only after tick.
        analytics.SendEventWithHook("songStarted", "{\"song\":1}");
        assertEquals(List.of("songStarted {\"song\":1}"), hook.events);
        analytics.SendEvent("songEnded", "{\"score\":9}");
        assertEquals(1, hook.events.size());
        tick();
        assertEquals("songEnded {\"score\":9}", hook.events.get(1));

        SecureInfoManagerInterface secure = NativeSingletons.GetSecureInfoManager();
        // The stored value keeps its carriage return when read back with Find, but in the
        // package-named SharedPreferences the return is written as _R_.
        assertTrue(secure.Insert("profile", "line1"));
        assertTrue(secure.Update("profile", "line1\rline2"));
        SecureInfo found = new SecureInfo();
        secure.Find("profile", found);
        assertTrue(found.getIsSuccess());
        assertEquals("line1\rline2", found.getValue());
        assertEquals("line1_R_line2", activity.getSharedPreferences(activity.getPackageName(), 0).getString("profile", null));

        // The instance id starts invalid; Reset sets it to the given GUID, and
        // ClearPersistentStorage makes it invalid again while the secure entry survives.
        assertFalse(ApplicationInstance.GetId().IsValid());
        String id = UUID.randomUUID().toString();
        ApplicationInstance.Reset(new Guid(id));
        assertEquals(id, ApplicationInstance.GetId().GetString());
        Applications applications = new Applications();
        applications.ClearPersistentStorage();
        // Releases the native object behind the Applications wrapper.
        applications.delete();
        assertFalse(ApplicationInstance.GetId().IsValid());
        secure.Find("profile", found);
        assertTrue(found.getIsSuccess());
    }

    @Test
    public void firstPartySignInCreatesThenFindsTheLinkedAccount() {
        FirstParty firstParty = new FirstParty();
        facade.GetFirstPartiesClient().Register(firstParty);
        FlowsClient flows = facade.GetFlowsClient();
        flows.LaunchAuthenticationFlow();
        tick();
        // The first event names a first party with no registered client and gets
        // pg_FirstPartyNotAvailable; the second uses the registered FirstParty, whose token has no
        // linked account yet, so the link-account screen opens.
        send(new ConnectWithFirstPartyEvent(AccountType.kFacebook));
        send(new ConnectWithFirstPartyEvent(AccountType.kUbiMobile));
        tick();
        AccountInfoCreation info = accountInfo("mobile@example.com", "", 20);
        // Completing the details with an empty password creates the linked account and signs it
        // in.
        send(new FirstPartyCompletedInformationEvent(info));
        tick();
        send(common(CommonDisplayEventType.kOnClosingFinished));
        assertTrue(facade.GetAuthenticationClient().GetLoggedInFirstParty());
        assertEquals(List.of("kLanding", "pg_FirstPartyNotAvailable on kNone", "kCreateAccountLinkFirstParty", "close"), factory.screen.calls);

        facade.GetAuthenticationClient().Logout();
        flows.LaunchAuthenticationFlow();
        tick();
        // By now the first party has been asked once to remove its token.
        assertEquals(1, firstParty.tokensRemoved);
        // The token now finds the linked account, so sign-in goes straight from landing to close.
        send(new ConnectWithFirstPartyEvent(AccountType.kUbiMobile));
        tick();
        assertEquals(List.of("kLanding", "close"), factory.screen.calls);
        assertTrue(facade.GetAuthenticationClient().IsAuthenticated());
        assertTrue(facade.GetAuthenticationClient().GetLoggedInFirstParty());
    }

    @Test
    public void ubiMobileLoginHandsOverNoRemovedToken() {
        // The first-party client registered here needs the launch activity set first.
        UbiMobileManager.setLaunchActivity(activity);
        facade.GetFirstPartiesClient().Register(new UbiMobileClient());
        createAccount();
        String publisherToken = facade.GetAuthenticationClient().GetSessionInfo().GetTicket();
        facade.GetAuthenticationClient().Login(new Credentials(EMAIL, PASSWORD));
        tick();
        // The session ticket is saved as the stored access token for the manager's environment,
        // which the first connect then uses to sign in.
        UbimobileToolkit.ubimobileAccessToken_save(UbiMobileManager.m_environment, publisherToken);
        facade.GetAuthenticationClient().Logout();
        FlowsClient flows = facade.GetFlowsClient();
        flows.LaunchAuthenticationFlow();
        tick();
        send(new ConnectWithFirstPartyEvent(AccountType.kUbiMobile));
        send(common(CommonDisplayEventType.kOnClosingFinished));
        assertTrue(facade.GetAuthenticationClient().GetLoggedInFirstParty());

        // After logout, the next connect reaches the first-party credentials screen and fails with
        // pg_FirstPartyLoginFailed, so the saved token is not used again.
        facade.GetAuthenticationClient().Logout();
        tick();
        flows.LaunchAuthenticationFlow();
        tick();
        send(new ConnectWithFirstPartyEvent(AccountType.kUbiMobile));
        assertEquals(List.of("kLanding", "kLoginWithFirstPartyCredentials", "pg_FirstPartyLoginFailed on kNone"), factory.screen.calls);
    }
}
