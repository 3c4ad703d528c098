package app.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Text messages through the app's own transport (TcpTransport, MessageBuilder, ProtocolParser): two clients
 * sign in to the local stand-in server with the data file's passwords, and one's text message
 * reaches the other.
 */
@RunWith(RobolectricTestRunner.class)
public class TextMessageRelayTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.close();
    }

    private final class Client {
        final String user;
        final TcpTransport transport = new TcpTransport();

        Client(String user) {
            this.user = user;
            transport.setTimeout(5000);
            assertEquals(0, transport.connect(new ServerAddress(StubServer.HOST, server.getPort())));
        }

        void send(String json, String recipient) {
            byte[] packet = MessageBuilder.buildUnsignedPacket(false, json.getBytes(StandardCharsets.UTF_8), user,
                    null, recipient, server.getNetworkName(), null, null, null, null, null, false);
            assertEquals(0, transport.sendBytes(packet));
        }

        ProtocolParser receive() {
            ProtocolParser p = new ProtocolParser();
            long deadline = System.currentTimeMillis() + 5000;
            int state;
            while ((state = transport.sendPacket(p)) == 1) {
                assertTrue("no packet within 5 s", System.currentTimeMillis() < deadline);
            }
            assertEquals(0, state);
            return p;
        }

        /** The server's answer to the last request; pushes that arrive first are skipped. */
        JSONObject reply() throws Exception {
            while (true) {
                ProtocolParser p = receive();
                JSONObject json = new JSONObject(p.getLength());
                if ("sn-local".equals(p.getUserName()) && !json.has("command")) {
                    return json;
                }
            }
        }

        boolean signIn(String password) throws Exception {
            send("{\"command\":\"logon\",\"username\":" + JSONObject.quote(user) + ",\"password\":" + JSONObject.quote(password) + "}", null);
            if (!reply().optBoolean("success")) {
                return false;
            }
            send("{\"command\":\"subscribe\",\"v\":2,\"did\":\"test\",\"location\":[]}", null);
            return reply().has("location");
        }
    }

    @Test
    public void textMessageReachesTheOtherSignedInUser() throws Exception {
        Client alice = new Client("alice");
        Client bob = new Client("bob");
        Client intruder = new Client("carol");
        assertFalse(intruder.signIn("not-her-password"));
        assertTrue(alice.signIn("alice-pass"));
        assertTrue(bob.signIn("bob-pass"));

        alice.send("{\"command\":\"text_message\",\"message\":\"Hello Bob\",\"id\":1,\"to\":\"bob\",\"uid\":\"u1\",\"sts\":"
                + System.currentTimeMillis() / 1000 + "}", "bob");
        JSONObject sent = alice.reply();
        assertEquals("", sent.optString("error"));
        assertEquals(1, sent.optInt("recipients"));

        ProtocolParser received;
        JSONObject text;
        do {
            received = bob.receive();
            text = new JSONObject(received.getLength());
        } while (!"text_message".equals(text.optString("command")));
        assertEquals("alice", received.getUserName());
        assertNotNull(text);
        assertEquals("Hello Bob", text.getString("message"));
    }
}
