// The server stand-in: the backup server that the console manages commands other machines and is not
// rebuilt. This small program lets the console run against it: it listens on 127.0.0.1, reads an ApiCall and a
// message per round trip (Java serialization, as ds.api.abstractapi.ApiClient writes them), hands the message
// to the handler registered for its class and operation, and answers the changed message. Its state comes
// from one JSON data file (Data) and stays in memory. It answers discovery datagrams on the same port.
package standin;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import ds.api.ConnectionSettings;
import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;
import ds.util.UdpDiscoverer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class StandIn {

    /** Answers one operation of one message class by reading and changing the state. */
    public interface Handler {
        void handle(ApiMessage msg, Data data) throws Exception;
    }

    public static final int DEFAULT_PORT = 4404;

    /** Milliseconds between the replies of a streaming handler. */
    static final long STREAM_PAUSE = 500;

    public final Data data;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private ServerSocket server;
    private DatagramSocket udp;

    public StandIn(Data data) {
        this.data = data;
        SessionHandlers.register(this);
        ScheduleHandlers.register(this);
        TreeHandlers.register(this);
        ShareHandlers.register(this);
        VdrHandlers.register(this);
        LogHandlers.register(this);
        ConfigHandlers.register(this);
        ViewHandlers.register(this);
        ReportHandlers.register(this);
        ClientHandlers.register(this);
        CommandHandlers.register(this);
    }

    public static Data load(File file) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper.readValue(file, Data.class);
    }

    public void on(Class<? extends ApiMessage> type, ApiCall call, Handler handler) {
        handlers.put(type.getName() + "#" + call.name, handler);
    }

    /** Listens on 127.0.0.1 (port 0: a free one) for round trips and discovery; returns the port. */
    public int start(int port) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        server = new ServerSocket(port, 50, local);
        udp = new DatagramSocket(server.getLocalPort(), local);
        daemon("stand-in tcp", new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        daemon("stand-in session", new Runnable() {
                            public void run() {
                                serve(s);
                            }
                        });
                    } catch (IOException ex) {
                        // closed
                    }
                }
            }
        });
        daemon("stand-in udp", new Runnable() {
            public void run() {
                discovery();
            }
        });
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        udp.close();
        server.close();
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
            out.flush();
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(s.getInputStream()));
            while (true) {
                ApiCall call = (ApiCall) in.readObject();
                ApiMessage msg = (ApiMessage) in.readObject();
                answer(call, msg);
                out.writeObject(msg);
                out.flush();
                out.reset();
                // a streaming handler sets header.more to be asked again for the next reply
                while (msg.header.more) {
                    Thread.sleep(STREAM_PAUSE);
                    answer(call, msg);
                    out.writeObject(msg);
                    out.flush();
                    out.reset();
                }
            }
        } catch (Exception ex) {
            // the console closed the connection
        } finally {
            try {
                s.close();
            } catch (IOException ex) {
                // already closed
            }
        }
    }

    /** Runs the handler of the message's class and operation; failures come back in error. */
    void answer(ApiCall call, ApiMessage msg) {
        msg.header.more = false;
        Handler h = handlers.get(msg.getClass().getName() + "#" + call.name);
        if (h == null) {
            msg.error.summary = "Unknown operation " + call.name + " for " + msg.getClass().getSimpleName();
            return;
        }
        try {
            synchronized (data) {
                h.handle(msg, data);
            }
        } catch (Exception | Error ex) {
            msg.error.summary = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            msg.error.text = ex.toString();
        }
    }

    private void discovery() {
        byte[] buf = new byte[512];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                if (!UdpDiscoverer.REQUEST.equals(new String(p.getData(), 0, p.getLength(), "US-ASCII"))) {
                    continue;
                }
                ConnectionSettings settings = new ConnectionSettings();
                settings.name = String.valueOf(data.properties.get("MachineName"));
                settings.host = "127.0.0.1";
                settings.port = server.getLocalPort();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(settings);
                out.close();
                udp.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), p.getSocketAddress()));
            } catch (IOException ex) {
                // closed, or a bad datagram
            }
        }
    }

    /** Arguments: [port [data file]]; defaults 4404 and stubs/standin/data.json. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File file = new File(args.length > 1 ? args[1] : "stubs/standin/data.json");
        StandIn standIn = new StandIn(load(file));
        System.out.println("Stand-in server listening on 127.0.0.1:" + standIn.start(port));
        Thread.currentThread().join();
    }
}
