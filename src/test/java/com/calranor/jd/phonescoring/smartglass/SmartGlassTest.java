package com.calranor.jd.phonescoring.smartglass;

import static com.microsoft.xbox.smartglass.ConsoleStandIn.AUX_BINARY;
import static com.microsoft.xbox.smartglass.ConsoleStandIn.AUX_PING;
import static com.microsoft.xbox.smartglass.ConsoleStandIn.AUX_STRING;
import static com.microsoft.xbox.smartglass.ConsoleStandIn.auxFrame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.microsoft.xbox.smartglass.ClientResolution;
import com.microsoft.xbox.smartglass.ConsoleStandIn;

import android.os.Build;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * xhdpi is 320 dpi, a scale of 2, so the 360dp by 640dp screen measures 720 by 1280 pixels, which
 * is what the resolution and hello assertions expect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SmartGlassTest {
    /**
     * 0x1234 is 4660 in decimal, which is the number in the discovery JSON and in the console's
     * start, stop and aux lines.
     */
    private static final int TITLE_ID = 0x1234;

    private ConsoleStandIn console;
    private ApplicationContext appContext;
    /**
     * Each poll appends the newly drained batch, so messages from earlier polls still count toward
     * the awaited total.
     */
    private final List<String> controlMessages = new ArrayList<>();

    @Before
    public void startConsoleAndPlatform() throws Exception {
        console = new ConsoleStandIn("Living room", TITLE_ID);
        appContext = new ApplicationContext();
        appContext.initialize("127.0.0.1:" + console.getPort(), RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() throws Exception {
        appContext.uninitialize();
        console.close();
    }

    @Test
    public void initializeMeasuresTheScreenAndUninitializeStopsThePlatform() {
        ClientResolution resolution = appContext.getClientResolution();
        assertEquals(List.of(720, 1280, 320, 320), List.of((int) resolution.width, (int) resolution.height, (int) resolution.dpiX, (int) resolution.dpiY));

        // An address that cannot be parsed does not stop initialize from measuring the screen.
        ApplicationContext badlyConfigured = new ApplicationContext();
        badlyConfigured.initialize("no console here", RuntimeEnvironment.getApplication());
        assertEquals(720, badlyConfigured.getClientResolution().width);

        // After uninitialize, a discovery still finishes (update turns true) but lists no console.
        appContext.uninitialize();
        DiscoveryAgent agent = new DiscoveryAgent(appContext);
        agent.discover(new int[] {TITLE_ID});
        await(agent::update);
        assertArrayEquals(new String[0], agent.getDiscoveredConsoles());
    }

    @Test
    public void discoveryReportsTheRunningConsoleWithItsFocusedTitle() {
        DiscoveryAgent agent = new DiscoveryAgent(appContext);
        agent.discover(new int[] {TITLE_ID});
        await(agent::update);
        assertArrayEquals(new String[] {"{\"host\":\"127.0.0.1\",\"name\":\"Living room\",\"titleId\":4660}"}, agent.getDiscoveredConsoles());
        await(() -> console.received().contains("disconnected"));
        // Discovery opens a session to read the focused title: the console sees the discovery
        // probe, a hello with the device model and 720x1280, then the disconnect.
        assertEquals(List.of("discovery", "hello " + Build.MODEL + " 720x1280", "disconnected"), console.received());
    }

    @Test
    public void discoveryWithNoConsoleCompletesEmpty() throws Exception {
        console.close();
        DiscoveryAgent agent = new DiscoveryAgent(appContext);
        agent.discover(new int[] {TITLE_ID});
        // update is false while the search is still running, even when no console is listening.
        assertFalse(agent.update());
        await(agent::update);
        assertArrayEquals(new String[0], agent.getDiscoveredConsoles());
    }

    @Test
    public void cancelStopsARunningDiscovery() throws Exception {
        DiscoveryAgent agent = new DiscoveryAgent(appContext);
        agent.discover(new int[] {TITLE_ID});
        // Once cancel is called, update is true at once and stays true after 700 ms, nothing is
        // listed, and no session was ever closed on the console.
        agent.cancel();
        assertTrue(agent.update());
        Thread.sleep(700);
        assertTrue(agent.update());
        assertArrayEquals(new String[0], agent.getDiscoveredConsoles());
        assertFalse(console.received().contains("disconnected"));
    }

    @Test
    public void connectionExchangesTitleMessagesWithTheConsole() {
        Connection connection = openChannel();
        // Sent before openAuxStream, so it never reaches the console and is absent from the
        // expected list below.
        connection.sendAuxStringMessage("not sent: the aux stream is not open");
        connection.sendControlMessages(new String[] {"{\"message\":\"Score\",\"value\":1200}", "{\"message\":\"Pause\"}"});
        awaitControlMessages(connection, 2);
        assertEquals(List.of("{\"message\":\"Score\",\"value\":1200}", "{\"message\":\"Pause\"}"), controlMessages);
        connection.close();
        // Sent after close, so it is missing from the console's list.
        connection.sendControlMessages(new String[] {"{\"message\":\"NotSentAfterClose\"}"});
        await(() -> console.received().contains("disconnected"));
        // Order on the console: hello, start of title 4660, one json line per control message in
        // send order, stop on close, then disconnected.
        assertEquals(List.of("hello " + Build.MODEL + " 720x1280", "start 4660", "json {\"message\":\"Score\",\"value\":1200}",
                "json {\"message\":\"Pause\"}", "stop 4660", "disconnected"), console.received());
    }

    @Test
    public void aDroppedSessionGivesClose4003AndTheConsoleClosingItsTitleGivesClose1006() throws Exception {
        // Each pass opens its own channel; a dropped session must give Close code 4003, and the
        // console closing the title must give Close code 1006.
        for (String close : new String[] {"{\"message\":\"Close\",\"Code\":4003,\"Reason\":\"CLOSE_CONNECTION_LOST\"}",
                "{\"message\":\"Close\",\"Code\":1006,\"Reason\":\"CLOSE_ABNORMAL\"}"}) {
            Connection connection = openChannel();
            if (close.contains("4003")) {
                console.dropSessions();
            } else {
                console.closeTitle();
            }
            awaitControlMessages(connection, 1);
            assertEquals(List.of(close), controlMessages);
            connection.close();
        }
    }

    @Test
    public void auxStreamCarriesFramesBothWaysAndCloseTearsDownInOrder() throws Exception {
        Connection connection = openChannel();
        // Opening the aux stream is answered with a SwitchedToAux control message.
        connection.openAuxStream();
        awaitControlMessages(connection, 1);
        assertEquals(List.of("{\"message\":\"SwitchedToAux\"}"), controlMessages);

        connection.sendAuxStringMessage("hi");
        connection.sendAuxBinaryMessage(new byte[] {1, 2, 3});
        await(() -> console.received().contains("aux binary [1, 2, 3]"));
        assertTrue(console.received().contains("aux string hi"));

        // Built whole but sent in two pieces, split after byte 6, to check that a frame arriving
        // across two reads is put back together.
        byte[] split = auxFrame(AUX_STRING, "split".getBytes(StandardCharsets.UTF_8));
        console.sendAux(auxFrame(AUX_STRING, "score".getBytes(StandardCharsets.UTF_8)));
        // A ping frame with no payload, which must surface as neither a string nor a binary
        // message.
        console.sendAux(auxFrame(AUX_PING, new byte[0]));
        console.sendAux(auxFrame(AUX_BINARY, new byte[] {9, 8}));
        console.sendAux(Arrays.copyOf(split, 6));
        // A one-slot array lets the polling lambda store the value it read, since a lambda can
        // only capture effectively final locals.
        byte[][] binary = new byte[1][];
        await(() -> (binary[0] = connection.getAuxBinaryMessage()).length > 0);
        assertArrayEquals(new byte[] {9, 8}, binary[0]);
        // The binary message was taken by the earlier call, so the next call gives an empty array.
        assertArrayEquals(new byte[0], connection.getAuxBinaryMessage());
        // After 100 ms only score is available: the half-sent split frame is held back and the
        // ping adds nothing.
        Thread.sleep(100);
        assertArrayEquals(new String[] {"score"}, connection.getAuxStringMessages());
        console.sendAux(Arrays.copyOfRange(split, 6, split.length));
        String[][] strings = new String[1][];
        await(() -> (strings[0] = connection.getAuxStringMessages()).length > 0);
        assertArrayEquals(new String[] {"split"}, strings[0]);

        // Closing and reopening the aux stream: the console logs aux-close, and the reopen brings
        // a second SwitchedToAux, the total reaching 2.
        connection.closeAuxStream();
        await(() -> console.received().contains("aux-close 4660"));
        connection.openAuxStream();
        awaitControlMessages(connection, 2);
        connection.close();
        await(() -> console.received().contains("disconnected"));
        List<String> received = console.received();
        // Closing the connection while aux is open closes aux before stopping the title, then
        // disconnects.
        assertEquals(List.of("aux-open 4660", "aux-close 4660", "stop 4660", "disconnected"), received.subList(received.size() - 4, received.size()));
    }

    @Test
    public void openFailsOnABadAddressAndANoConsoleSessionSendsNoClose() throws Exception {
        // An empty address makes open fail at once.
        assertFalse(new Connection("").open(appContext));
        // With the console closed, open still returns true, and within 200 ms no Close control
        // message is reported.
        console.close();
        Connection connection = new Connection("127.0.0.1");
        assertTrue(connection.open(appContext));
        Thread.sleep(200);
        assertArrayEquals(new String[0], connection.getControlMessages());
        connection.close();
    }

    /**
     * Opens a channel, waits for the Welcome message naming the console, and clears the list so
     * tests see only what follows.
     */
    private Connection openChannel() {
        Connection connection = new Connection("127.0.0.1");
        assertTrue(connection.open(appContext));
        controlMessages.clear();
        awaitControlMessages(connection, 1);
        assertEquals(List.of("{\"message\":\"Welcome\",\"console\":\"Living room\"}"), controlMessages);
        controlMessages.clear();
        return connection;
    }

    private void awaitControlMessages(Connection connection, int count) {
        await(() -> {
            controlMessages.addAll(Arrays.asList(connection.getControlMessages()));
            return controlMessages.size() >= count;
        });
    }

    /**
     * Polls every 10 ms; the time check runs only after a failed poll, and once 5000 ms pass the
     * test fails with timed out.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt while sleeping fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
