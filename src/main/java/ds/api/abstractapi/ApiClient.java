package ds.api.abstractapi;

import ds.api.SessionRequest;
import ds.api.exception.ApiException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One connection to a server over TCP. A round trip writes the ApiCall and then the message with
 * Java serialization and reads the answered message back (more replies follow while its
 * header.more is set); the answer's fields are copied into the message that was sent. A server-side
 * failure comes back in the message's error; a transport failure throws IOException or ApiException.
 * Each new socket first logs in with SessionRequest.LOGIN, whose reply holds the server's
 * properties (MachineName, PlatformFlag, ...). On a socket each side creates and flushes its
 * ObjectOutputStream before opening its ObjectInputStream, and resets its output after each message.
 */
public class ApiClient {

    public static final int VERSION = 1;

    private final String host;
    private final int port;
    private final String user;
    private final String password;
    private final Map<String, Object> properties =
        Collections.synchronizedMap(new HashMap<String, Object>());
    private final AtomicLong sequence = new AtomicLong();
    private Link link;

    public ApiClient(String host, int port) {
        this(host, port, "", "");
    }

    public ApiClient(String host, int port, String user, String password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    /** Opens and logs in the connection unless it is open; round trips call it themselves. */
    public synchronized void connect() throws IOException, ApiException {
        if (link == null) {
            link = open();
        }
    }

    public synchronized void close() {
        if (link != null) {
            link.close();
            link = null;
        }
    }

    public synchronized boolean isConnected() {
        return link != null;
    }

    public boolean isOnline() {
        return isConnected();
    }

    public synchronized void send(ApiMessage msg, ApiCall call) throws IOException, ApiException {
        connect();
        try {
            exchange(link, call, msg);
        } catch (IOException ex) {
            close();
            throw ex;
        } catch (ApiException ex) {
            close();
            throw ex;
        }
    }

    public void execute(ApiMessage msg, ApiCall call) throws IOException, ApiException {
        send(msg, call);
    }

    public void request(ApiMessage msg, ApiCall call) throws IOException, ApiException {
        send(msg, call);
    }

    public void fetch(ApiMessage msg, ApiCall call) throws IOException, ApiException {
        send(msg, call);
    }

    public void call(ApiMessage msg, ApiCall call) throws IOException, ApiException {
        send(msg, call);
    }

    /**
     * Sends msg on a socket of its own and returns at once (with wait, after the first reply has
     * been copied into msg); the replies that follow are put into the handle in the background.
     * While a batch is pending its records grow with the next replies. Give the handle back with
     * release().
     */
    public ApiResult sendRequest(ApiMessage msg, ApiCall call, boolean wait)
        throws IOException, ApiException {
        final Link own = open();
        final ApiResult result = new ApiResult();
        result.message = msg;
        result.link = own;
        try {
            prepare(msg);
            own.write(call, msg);
            if (wait) {
                ApiMessage reply = own.read();
                copy(reply, msg);
                if (!reply.header.more) {
                    own.close();
                    return result;
                }
            }
        } catch (IOException ex) {
            own.close();
            throw ex;
        } catch (ApiException ex) {
            own.close();
            throw ex;
        }
        Thread reader = new Thread("ApiResult " + call.name) {
            public void run() {
                try {
                    ApiMessage reply;
                    do {
                        reply = own.read();
                        synchronized (result) {
                            if (result.pending) {
                                result.message.records.addAll(reply.records);
                                result.message.error = reply.error;
                                result.message.status = reply.status;
                            } else {
                                result.message = reply;
                            }
                            result.pending = true;
                            result.hasNewRecords = true;
                        }
                    } while (reply.header.more);
                } catch (Exception ex) {
                    if (result.link != null) {
                        // lost connection, not a release(): report it as the handle's error
                        ApiMessage failed = new ApiMessage();
                        failed.error.summary = String.valueOf(ex.getMessage());
                        failed.error.text = ex.toString();
                        failed.status.errorText = failed.error.summary;
                        result.message = failed;
                        result.hasNewRecords = true;
                    }
                } finally {
                    own.close();
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        return result;
    }

    /** Ends a handle of sendRequest and closes its socket. */
    public void release(ApiResult result) {
        Closeable l = result.link;
        result.link = null;
        if (l != null) {
            ((Link) l).close();
        }
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Map<String, Object> getServerProperties() {
        return properties;
    }

    public Map<String, Object> getInfo() {
        return properties;
    }

    public Map<String, Object> getServerInfo() {
        return properties;
    }

    public Map<String, Object> getSessionInfo() {
        return properties;
    }

    private Link open() throws IOException, ApiException {
        Link l = new Link(host, port);
        boolean ok = false;
        try {
            SessionRequest login = new SessionRequest();
            login.user = user;
            login.password = password;
            exchange(l, SessionRequest.LOGIN, login);
            if (login.error.summary.length() > 0) {
                throw new ApiException(login.error.summary);
            }
            if (login.properties != null) {
                properties.putAll(login.properties);
            }
            ok = true;
            return l;
        } finally {
            if (!ok) {
                l.close();
            }
        }
    }

    private void exchange(Link l, ApiCall call, ApiMessage msg) throws IOException, ApiException {
        prepare(msg);
        l.write(call, msg);
        ApiMessage reply;
        do {
            reply = l.read();
            copy(reply, msg);
        } while (reply.header.more);
    }

    private void prepare(ApiMessage msg) {
        msg.header = new ApiHeader();
        msg.header.version = VERSION;
        msg.header.sequence = sequence.incrementAndGet();
        msg.error = new ApiError();
        msg.status = new ApiMessage.Status();
    }

    /** Copies the reply's instance fields, as far as the target's class has them, into to. */
    private static void copy(ApiMessage from, ApiMessage to) throws ApiException {
        for (Class<?> c = from.getClass(); c != Object.class; c = c.getSuperclass()) {
            if (!c.isInstance(to)) {
                continue;
            }
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.set(to, f.get(from));
                } catch (IllegalAccessException ex) {
                    throw new ApiException("Cannot copy " + f, ex);
                }
            }
        }
        to.status = from.status;
    }

    private static final class Link implements Closeable {
        private final Socket socket;
        private final ObjectOutputStream out;
        private final ObjectInputStream in;

        Link(String host, int port) throws IOException {
            socket = new Socket(host, port);
            try {
                socket.setKeepAlive(true);
                out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                out.flush();
                in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
            } catch (IOException ex) {
                socket.close();
                throw ex;
            }
        }

        void write(ApiCall call, ApiMessage msg) throws IOException {
            out.writeObject(call);
            out.writeObject(msg);
            out.reset();
            out.flush();
        }

        /** Reads one reply; its error is never null and its status follows the error. */
        ApiMessage read() throws IOException, ApiException {
            Object o;
            try {
                o = in.readObject();
            } catch (ClassNotFoundException ex) {
                throw new ApiException("Unknown reply class " + ex.getMessage(), ex);
            }
            if (!(o instanceof ApiMessage)) {
                throw new ApiException("Unexpected reply " + o);
            }
            ApiMessage m = (ApiMessage) o;
            if (m.error == null) {
                m.error = new ApiError();
            }
            if (m.header == null) {
                m.header = new ApiHeader();
            }
            m.status = new ApiMessage.Status();
            m.status.errorText = m.error.summary;
            return m;
        }

        public void close() {
            try {
                socket.close();
            } catch (IOException ex) {
                // already closed
            }
        }
    }
}
