/*
 * Drives the discovery, session and wakeup classes against simulated consoles on loopback,
 * checking the reports that each call delivers. Every callback is a dynamic proxy that puts each
 * void call, as a name and first argument, on one shared queue, and the tests read them back in
 * order with next, which skips server status reports in between. The consoles that console() makes
 * are closed after each test. The same teardown clears the stored PIN and passcode in the account
 * singleton. A session must be logged in, followed by a status round trip, before further requests
 * are made.
 */
package com.ralverio.companionutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The discovery and session layer against the console stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanionUtilProtocolTest {
    /**
     * The discovery test asks for a variant of GAME with a different suffix and expects that
     * variant back as the connectable title, so the match does not need the installed id and the
     * requested id to be equal.
     */
    private static final String GAME = "GAME00001_00";
    private static final String OTHER = "PLAY00002_00";
    /**
     * Every console is created with this PIN, and loggedIn stores the same PIN in the account
     * before it connects.
     */
    private static final String PIN = "12345678";

    /**
     * Shared by every recorder, so discovery and session reports fall into one arrival order;
     * JUnit creates a new test instance for each test method, so each test starts with an empty
     * queue.
     */
    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    /**
     * Everything console() made, closed in switchOff even when a test fails midway, so that the
     * loopback ports are freed.
     */
    private final List<ConsoleStandIn> consoles = new ArrayList<>();

    @After
    public void switchOff() throws IOException {
        for (ConsoleStandIn console : consoles) {
            console.close();
        }
        // The account is a process-wide singleton, so without these resets a PIN or passcode set
        // by one test would still be stored when the next test's first session logs in.
        CompanionUtilStoreAccount.getInstance().setPinCode(null);
        CompanionUtilStoreAccount.getInstance().setPassCode(null);
    }

    /**
     * passCode is handed to the console as given; consoles made with null here log in through
     * loggedIn without any passcode being stored.
     */
    private ConsoleStandIn console(String address, String passCode) throws IOException {
        ConsoleStandIn console = new ConsoleStandIn(address, "Console " + address, PIN, passCode);
        console.install(GAME, "Game");
        console.install(OTHER, "Other");
        consoles.add(console);
        return console;
    }

    /** A callback that records each report in events, in order, and answers each question with answer. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type, Object answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Methods with a return value are questions, such as the session's debug setting or
            // the discovery's address string; they are answered with answer and not recorded.
            if (method.getReturnType() != void.class) {
                return answer;
            }
            // Only the first argument is kept; a report with no arguments records null, and next
            // returns null for it.
            events.add(new Object[] {method.getName(), args == null ? null : args[0]});
            return null;
        });
    }

    /** The next report, which must be this one; the server status that polling brings may come between. */
    @SuppressWarnings("unchecked")
    private <T> T next(String name, int seconds) throws InterruptedException {
        Object[] event;
        // Keeps polling only while the event is a serverStatusCallback other than the one asked
        // for. For example, asking for loginResultCallback with serverStatus, serverStatus,
        // loginResult queued returns the third; with addServer first, the loop ends and the
        // assertion fails on addServer.
        do {
            // Each poll gets the full timeout again, so skipped status reports can stretch the
            // total wait beyond seconds.
            event = events.poll(seconds, TimeUnit.SECONDS);
        } while (event != null && !name.equals(event[0]) && "serverStatusCallback".equals(event[0]));
        // A timeout yields null, reported under the name nothing, so the failure reads expected X
        // but was nothing.
        assertEquals(name, event == null ? "nothing" : event[0]);
        return (T) event[1];
    }

    /**
     * Five seconds by default; the discovery test passes 13 while it waits for a closed console to
     * age out.
     */
    private <T> T next(String name) throws InterruptedException {
        return next(name, 5);
    }

    private void assertNothingMore(int millis) throws InterruptedException {
        Object[] event = events.poll(millis, TimeUnit.MILLISECONDS);
        // Fails when any report, status included, arrives within millis; the name is compared
        // rather than null so the failure message shows which report came.
        assertNull(event == null ? null : event[0]);
    }

    private CompanionUtilSession session(ConsoleStandIn console, CompanionUtilDebugSetting debugSetting) {
        // debugSetting is what the session's callback answers whenever it asks; most tests pass
        // null.
        CompanionUtilSession session = new CompanionUtilSession("127.0.0.1", console.getPort());
        session.setCallback(recorder(ICompanionUtilSessionCallback.class, debugSetting));
        // The callback is installed before startSession, so reports produced as soon as the
        // session starts reach the queue.
        session.startSession();
        return session;
    }

    private int loginResult() throws InterruptedException {
        // Reads the login result with no status round trip, for sessions that are expected to end,
        // where no further request could be sent.
        return this.<CompanionUtilPacketLoginResult>next("loginResultCallback").getResult();
    }

    /**
     * The login result of a connected session. The processors take their login state only after
     * the callback returns, so the next request waits for a status round trip behind it.
     */
    private int loginResult(CompanionUtilSession session) throws InterruptedException {
        int result = loginResult();
        session.sendClientStatus();
        next("serverStatusCallback");
        return result;
    }

    private CompanionUtilSession loggedIn(ConsoleStandIn console) throws InterruptedException {
        // The PIN is stored before connecting because the login runs as part of startSession, with
        // no separate call.
        CompanionUtilStoreAccount.getInstance().setPinCode(PIN);
        CompanionUtilSession session = session(console, null);
        assertEquals(0, loginResult(session));
        return session;
    }

    private void closeOnce(CompanionUtilSession session) throws InterruptedException {
        session.stopSession();
        next("socketCloseCallback");
        // The 400 ms of quiet checks that the close is reported only once.
        assertNothingMore(400);
        assertFalse(session.isSocketAlive());
    }

    @Test
    public void discoveryFindsConsolesAndAgesThemOut() throws Exception {
        // Two consoles on distinct loopback addresses: the first runs GAME and the second is put
        // in rest mode.
        ConsoleStandIn livingRoom = console("127.0.0.1", null);
        livingRoom.launch(GAME);
        ConsoleStandIn bedroom = console("127.0.0.2", null);
        bedroom.setStandby(true);
        CompanionUtilDiscovery discovery = new CompanionUtilDiscovery(false, null);
        // Any question the discovery asks is answered with this same string.
        discovery.setCallback(recorder(ICompanionUtilDiscoveryCallback.class, "127.0.0.1,127.0.0.1"));

        assertTrue(discovery.startUnicastDiscovery("127.0.0.2"));
        CompanionUtilServerData resting = next("addServer");
        assertEquals("Console 127.0.0.2", resting.getName());
        assertEquals("127.0.0.2", resting.getIpAddress());
        assertEquals(2, resting.getStatus());
        assertFalse(resting.isConnectableGame());
        assertNothingMore(1500);
        discovery.stopDiscovery();

        // The requested list holds GAME with suffix _01 and OTHER; the running GAME is reported
        // with the requested _01 id as connectable.
        assertTrue(discovery.startDiscovery(null, List.of("GAME00001_01", OTHER)));
        CompanionUtilServerData found = next("addServer");
        assertEquals("Console 127.0.0.1", found.getName());
        assertEquals("127.0.0.1", found.getIpAddress());
        assertEquals(livingRoom.getPort(), found.getPort());
        assertEquals(1, found.getStatus());
        assertEquals("Game", found.getRunningAppName());
        assertEquals("GAME00001_01", found.getConnectableGameNpTitleId());
        livingRoom.close();
        // Once the console is closed it stops answering, and within 13 s discovery removes it,
        // passing the same object it added.
        assertSame(found, next("deleteServer", 13));
        discovery.stopDiscovery();
    }

    @Test
    public void loginAsksForPinAndPasscodeOverTheEncryptedSession() throws Exception {
        ConsoleStandIn console = console("127.0.0.1", "1234");
        CompanionUtilStoreAccount account = CompanionUtilStoreAccount.getInstance();
        CompanionUtilSession session = session(console, null);
        // With no PIN stored the first login gives 20. Each retryLogin below resends the account's
        // current values: 23 for a wrong PIN, 22 for the right PIN without a passcode, 24 for a
        // wrong passcode, and 0 once both match.
        assertEquals(20, loginResult(session));
        account.setPinCode("87654321");
        session.retryLogin();
        assertEquals(23, loginResult(session));
        account.setPinCode(PIN);
        session.retryLogin();
        assertEquals(22, loginResult(session));
        account.setPassCode("9999");
        session.retryLogin();
        assertEquals(24, loginResult(session));
        account.setPassCode("1234");
        session.retryLogin();
        assertEquals(0, loginResult(session));
        closeOnce(session);

        // a client of an older protocol version is turned away at hello, and the session ends
        session(console, new CompanionUtilDebugSetting(true, 0x00010000));
        // The older version reaches the session as the debug setting its callback answers with.
        // The result is read straight from the queue because no status round trip is possible on a
        // session that is ending.
        assertEquals(2, loginResult());
        next("socketCloseCallback");

        // in rest mode the console's session port is shut: no socket opens and no close is reported
        console.setStandby(true);
        session(console, null);
        // Failing to connect is reported as login result 2050, the same code the standby test gets
        // when the console gives no answer.
        assertEquals(2050, loginResult());
        assertNothingMore(400);
    }

    @Test
    public void bootStartsTheTitleOrAsksToCloseTheRunningApp() throws Exception {
        ConsoleStandIn console = console("127.0.0.1", null);
        CompanionUtilSession session = loggedIn(console);
        ArrayList<String> titleIds = new ArrayList<>(List.of(GAME));
        // The first argument carries the dialog being answered; 0 answers none, and the title list
        // holds only GAME.
        session.gameBoot2(new CompanionUtilPacketBootRequest2(0, 0, titleIds));
        assertEquals(0, this.<CompanionUtilPacketBootResult2>next("bootResult2Callback").getResult());
        assertEquals(GAME, console.getRunningTitleId());

        console.launch(OTHER);
        session.gameBoot2(new CompanionUtilPacketBootRequest2(0, 0, titleIds));
        CompanionUtilPacketBootResult2 obstruction = next("bootResult2Callback");
        // With OTHER running, booting GAME is blocked: result 31 carries a dialog id and the names
        // of both titles.
        assertEquals(31, obstruction.getResult());
        assertEquals("Other", obstruction.getObstructionTitleName());
        assertEquals("Game", obstruction.getBootTitleName());
        // after cancel the dialog is gone: its id no longer closes the running app
        session.bootDialogCancel2(new CompanionUtilPacketBootDialogCancel2(obstruction.getObstructionDialogId()));
        session.gameBoot2(new CompanionUtilPacketBootRequest2(obstruction.getObstructionDialogId(), 0, titleIds));
        CompanionUtilPacketBootResult2 again = next("bootResult2Callback");
        assertEquals(31, again.getResult());
        // The blocked boot opens a new dialog with a fresh id.
        assertNotEquals(obstruction.getObstructionDialogId(), again.getObstructionDialogId());
        assertEquals(OTHER, console.getRunningTitleId());
        // answering the open dialog closes the running app and starts the title
        session.gameBoot2(new CompanionUtilPacketBootRequest2(again.getObstructionDialogId(), 0, titleIds));
        assertEquals(0, this.<CompanionUtilPacketBootResult2>next("bootResult2Callback").getResult());
        assertEquals(GAME, console.getRunningTitleId());
        closeOnce(session);
    }

    @Test
    public void oskStatusAndLogoutRoundTripThenTheSessionClosesOnce() throws Exception {
        ConsoleStandIn console = console("127.0.0.1", null);
        // The console's keyboard is opened with the text Player and a limit of 8 before the
        // session connects.
        console.openOsk("Player", 8);
        CompanionUtilSession session = loggedIn(console);
        session.oskStart();
        assertEquals("Player", this.<CompanionUtilPacketOSKStartResult>next("oskStartResultCallback").getStrings());
        session.oskChgStr(new CompanionUtilPacketOSKChangeStrings("Player One"));
        // Player One has 10 characters and is cut to the first 8, Player O.
        assertEquals("Player O", this.<CompanionUtilPacketOSKChangeStrings>next("oskChangeStringsCallback").getStrings());
        session.oskControl(new CompanionUtilPacketOSKControl(CompanionUtilPacketOSKControl.OPTION_ENTER));
        // Enter closes the keyboard; a status round trip then shows it closed, and the console
        // keeps the cut text.
        session.sendClientStatus();
        assertFalse(this.<CompanionUtilPacketServerStatus>next("serverStatusCallback").isOskOpened());
        assertEquals("Player O", console.getOskText());

        // Logout is answered before the session closes, and closeOnce still expects exactly one
        // close report.
        session.logout();
        assertEquals(0, this.<CompanionUtilPacketLogoutResult>next("logoutResultCallback").getResult());
        closeOnce(session);
    }

    @Test
    public void standbyAnswersOrTimesOutOnEachRequest() throws Exception {
        ConsoleStandIn withoutRest = console("127.0.0.1", null);
        withoutRest.setSupportsStandby(false);
        CompanionUtilSession session = loggedIn(withoutRest);
        // Each request, passed 300, gets no answer from this console and reports 2050. The second
        // request reports the same, so a missed answer leaves the session usable.
        session.standbyRequest(300);
        assertEquals(2050, this.<CompanionUtilPacketStandbyResult>next("standbyResultCallback").getResult());
        session.standbyRequest(300);
        assertEquals(2050, this.<CompanionUtilPacketStandbyResult>next("standbyResultCallback").getResult());
        closeOnce(session);
        withoutRest.close();

        ConsoleStandIn console = console("127.0.0.1", null);
        session = loggedIn(console);
        // With 2000, the console that supports rest mode answers 0. It enters rest mode a moment
        // later, checked for up to 20 × 50 ms = 1 s after the session closes.
        session.standbyRequest(2000);
        assertEquals(0, this.<CompanionUtilPacketStandbyResult>next("standbyResultCallback").getResult());
        closeOnce(session);
        for (int tries = 0; !console.isStandby() && tries < 20; tries++) {
            Thread.sleep(50);
        }
        assertTrue(console.isStandby());
    }

    @Test
    public void wakeupDatagramsReachTheConsoleUntilStopped() throws Exception {
        ConsoleStandIn console = console("127.0.0.1", null);
        // The account registered here is the one the wakeup below names.
        console.register("account-1");
        console.setStandby(true);
        CompanionUtilWakeup wakeup = new CompanionUtilWakeup("127.0.0.1", 987, "account-1");
        wakeup.startWakeup();
        // Polls for up to 40 × 50 ms = 2 s until at least two datagrams arrive, which shows that
        // the datagrams repeat.
        for (int tries = 0; console.getWakeupCount() < 2 && tries < 40; tries++) {
            Thread.sleep(50);
        }
        wakeup.stopWakeup();
        assertTrue(console.getWakeupCount() >= 2);
        assertFalse(console.isStandby());
        // The 100 ms lets any datagram already sent arrive; after that, the count must stay the
        // same for 700 ms, which shows that sending stopped.
        Thread.sleep(100);
        int received = console.getWakeupCount();
        Thread.sleep(700);
        assertEquals(received, console.getWakeupCount());
    }
}
