package ds.multiconn.findservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.multiconn.ConnectionItem;
import ds.util.windows.MainWindow;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.jupiter.api.Test;

import standin.StandIn;

class ServiceFinderTest {

    /** The stand-in answers a direct probe of 127.0.0.1 with its settings: an enabled item. */
    @Test
    void directProbeFindsTheStandIn() throws Exception {
        StandIn s = new StandIn(StandIn.load(new File("stubs/standin/data.json")));
        int port = s.start(0);
        try {
            HostProber prober = new HostProber("127.0.0.1", port, true, 2000);
            prober.run();
            assertEquals(1, prober.found.size());
            ConnectionItem item = (ConnectionItem) prober.found.get(0);
            assertEquals("backup-server", item.getName());
            assertEquals("127.0.0.1", item.getHost());
            assertTrue(item.isEnabled());
        } finally {
            s.stop();
        }
    }

    /** A probe where nothing answers yields no server, and the finder lists the host disabled. */
    @Test
    void probeWhereNothingListensFindsNoServer() throws Exception {
        DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        int port = silent.getLocalPort();
        try {
            ServiceFinder finder = new ServiceFinder(new MainWindow());
            HostProber prober = new HostProber("127.0.0.1", port, true, 500);
            prober.addListener(finder);
            prober.run();
            assertEquals(0, prober.found.size());
            assertEquals(1, finder.results.size());
            assertFalse(((ConnectionItem) finder.results.get(0)).isEnabled());
        } finally {
            silent.close();
        }
    }
}
