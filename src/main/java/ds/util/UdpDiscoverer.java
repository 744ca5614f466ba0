package ds.util;

import ds.api.ConnectionSettings;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;

/**
 * Asks one host for its connection settings: sends the datagram "DS-DISCOVER" to host:port and
 * reads the Java-serialized ConnectionSettings from the answer. Never broadcasts.
 */
public class UdpDiscoverer {

    public static final String REQUEST = "DS-DISCOVER";

    private final InetAddress localAddress;

    private final int localPort;

    private final int timeout;

    /**
     * @param localAddress local address to send from, null for any
     * @param localPort local port to send from, 0 for any
     * @param timeout milliseconds to wait for the answer
     */
    public UdpDiscoverer(InetAddress localAddress, int localPort, int timeout) {
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.timeout = timeout;
    }

    /** The settings host answers with, or null when it does not answer in time. */
    public ConnectionSettings probe(String host, int port) throws Exception {
        InetAddress target = InetAddress.getByName(host);
        if (target.isMulticastAddress()) {
            return null;
        }
        DatagramSocket socket = new DatagramSocket(null);
        try {
            socket.setBroadcast(false);
            socket.bind(new InetSocketAddress(localAddress, localPort));
            socket.connect(target, port);
            socket.setSoTimeout(Math.max(1, timeout));
            byte[] request = REQUEST.getBytes("US-ASCII");
            socket.send(new DatagramPacket(request, request.length, target, port));
            byte[] buffer = new byte[65535];
            DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(answer);
            } catch (SocketTimeoutException ex) {
                return null;
            } catch (PortUnreachableException ex) {
                return null;
            }
            ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(answer.getData(), answer.getOffset(), answer.getLength()));
            try {
                return (ConnectionSettings) in.readObject();
            } finally {
                in.close();
            }
        } finally {
            socket.close();
        }
    }
}
