package ds.errmsg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MessagesTest {

    @Test
    void looksUpAndFormatsOperatorTexts() {
        assertEquals("Cancel", Messages.get("button.cancel"));
        assertEquals("Client: 1042", Messages.format("report.accclnt.client", "1042"));
        assertEquals("From 01/02/24 to 31/03/24",
                Messages.format("report.period.text", new String[] {"01/02/24", "31/03/24"}));
        // a key the bundle lacks comes back as it is instead of throwing
        assertEquals("no.such.key", Messages.getString("no.such.key"));
    }
}
