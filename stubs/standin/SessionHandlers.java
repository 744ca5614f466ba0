// The server stand-in's session handlers (see StandIn): the login every new connection sends, and the ping.
package standin;

import ds.api.PingMessage;
import ds.api.SessionRequest;

final class SessionHandlers {

    private SessionHandlers() {
    }

    static void register(StandIn s) {
        s.on(SessionRequest.class, SessionRequest.LOGIN, (m, data) -> {
            ((SessionRequest) m).properties.putAll(data.properties);
        });
        s.on(PingMessage.class, PingMessage.GET, (m, data) -> {
            ((PingMessage) m).snmpPort = data.snmpPort;
        });
    }
}
