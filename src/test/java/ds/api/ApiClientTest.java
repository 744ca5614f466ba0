/*
 * Checks the API client against a StandIn server that is loaded from the JSON stub data and
 * started fresh for each test.
 */
package ds.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiClient;
import ds.util.UdpDiscoverer;
import java.io.File;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandIn;

class ApiClientTest {

    private StandIn server;
    private int port;

    @BeforeEach
    void start() throws Exception {
        server = new StandIn(StandIn.load(new File("stubs/standin/data.json")));
        // start(0) returns the port the server bound, which both tests use.
        port = server.start(0);
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
    }

    @Test
    void roundTripAnswersPingAndRefusesUnknownOperation() throws Exception {
        ApiClient client = new ApiClient("127.0.0.1", port);
        PingMessage ping = new PingMessage();
        client.send(ping, PingMessage.GET);
        assertEquals(161, ping.snmpPort);
        // A successful call leaves error.summary empty and fills both the message and the client's
        // server properties.
        assertEquals("", ping.error.summary);
        assertEquals("backup-server", client.getProperties().get("MachineName"));

        PingMessage unknown = new PingMessage();
        client.execute(unknown, new ApiCall("NO_SUCH_OPERATION", 99));
        // An operation the server does not know comes back as an error summary on the message
        // rather than as an exception.
        assertEquals("Unknown operation NO_SUCH_OPERATION for PingMessage", unknown.error.summary);
        client.close();
    }

    @Test
    void discoveryDatagramReturnsTheSettings() throws Exception {
        // Probes the discovery datagram on the same port and expects the server's name and port
        // back.
        ConnectionSettings settings = new UdpDiscoverer(null, 0, 2000).probe("127.0.0.1", port);
        assertNotNull(settings);
        assertEquals("backup-server", settings.name);
        assertEquals(port, settings.port);
    }
}
