// Part of the server stand-in (see StandIn): answers the system configuration pages and the notice
// test: the e-mail notification entry, recipients and test notices, the default quotas, the web
// portal's quota, bandwidth and storage group, and the SNMP, SOAP, DS-Client, key management and tools
// settings. Every GET answers the state, every SET stores the request's values in it.
package standin;

import ds.api.ClientQuotaMessage;
import ds.api.ClientSettingsMessage;
import ds.api.DefaultQuotaMessage;
import ds.api.KeyManagementMessage;
import ds.api.NotificationEntry;
import ds.api.NotificationRecipient;
import ds.api.NotificationRequest;
import ds.api.NotificationSettingsMessage;
import ds.api.QuotaEntry;
import ds.api.QuotaSettings;
import ds.api.SnmpMessage;
import ds.api.SoapMessage;
import ds.api.StorageGroup;
import ds.api.StorageGroupMessage;
import ds.api.ToolRecord;
import ds.api.ToolsMessage;
import ds.api.WebPortalQuotaMessage;
import ds.util.EmailValidator;

import java.util.ArrayList;
import java.util.List;

final class ConfigHandlers {

    private ConfigHandlers() {
    }

    static void register(StandIn s) {
        s.on(NotificationRequest.class, NotificationRequest.LOAD, (m, data) -> {
            m.incoming.add(data.notification);
        });
        s.on(NotificationRequest.class, NotificationRequest.SAVE, (m, data) -> {
            if (m.outgoing.isEmpty()) {
                throw new Exception("No notification entry to save");
            }
            data.notification = (NotificationEntry) m.outgoing.get(0);
        });
        s.on(NotificationRequest.class, NotificationRequest.TEST, (m, data) -> {
            NotificationEntry e = m.outgoing.isEmpty() ? data.notification : (NotificationEntry) m.outgoing.get(0);
            if ((e.flags & 4) == 0 || (e.flags & 8) == 0) {
                throw new Exception("E-mail notification is turned off");
            }
            if (e.smtpServer.trim().isEmpty()) {
                throw new Exception("No SMTP server is set");
            }
            List<String> to = new ArrayList<String>();
            for (String a : ((NotificationRequest) m).testRecipient.split(",")) {
                if (!EmailValidator.isValidEmailWithHost(a)) {
                    throw new Exception("Not a valid recipient address: " + a.trim());
                }
                to.add(a.trim());
            }
            data.sentNotices.addAll(to);
        });
        s.on(NotificationSettingsMessage.class, NotificationSettingsMessage.LOAD, (m, data) -> {
            ((NotificationSettingsMessage) m).defaultEmail = data.notificationEmail;
            m.incoming.addAll(data.recipients);
        });
        s.on(NotificationSettingsMessage.class, NotificationSettingsMessage.SAVE, (m, data) -> {
            List<NotificationRecipient> list = new ArrayList<NotificationRecipient>();
            for (Object o : m.outgoing) {
                NotificationRecipient r = (NotificationRecipient) o;
                if (!EmailValidator.isValidEmailWithHost(r.email)) {
                    throw new Exception("Not a valid recipient address: " + r.email);
                }
                list.add(r);
            }
            data.recipients = list;
            data.notificationEmail = ((NotificationSettingsMessage) m).email;
        });

        s.on(DefaultQuotaMessage.class, DefaultQuotaMessage.GET, (m, data) -> {
            m.results.add(data.defaultQuota);
        });
        s.on(DefaultQuotaMessage.class, DefaultQuotaMessage.SET, (m, data) -> {
            data.defaultQuota = (QuotaSettings) m.items.get(0);
        });

        // the web portal's default client quota is the QuotaSettings of id -2
        s.on(WebPortalQuotaMessage.class, WebPortalQuotaMessage.GET, (m, data) -> {
            if (((WebPortalQuotaMessage) m).id == data.webPortalQuota.id) {
                m.results.add(data.webPortalQuota);
            }
        });
        s.on(WebPortalQuotaMessage.class, WebPortalQuotaMessage.SET, (m, data) -> {
            QuotaSettings q = (QuotaSettings) m.items.get(0);
            q.id = data.webPortalQuota.id;
            data.webPortalQuota = q;
        });
        // the web portal's bandwidth is the entry of client -1 on storage -1 (id -1, parentId -1)
        s.on(ClientQuotaMessage.class, ClientQuotaMessage.GET, (m, data) -> {
            ClientQuotaMessage q = (ClientQuotaMessage) m;
            if (q.clientId == data.webPortalBandwidth.id && q.storageId == data.webPortalBandwidth.parentId) {
                m.results.add(data.webPortalBandwidth);
            }
        });
        s.on(ClientQuotaMessage.class, ClientQuotaMessage.SET, (m, data) -> {
            for (Object o : m.items) {
                QuotaEntry e = (QuotaEntry) o;
                if (e.id != data.webPortalBandwidth.id || e.parentId != data.webPortalBandwidth.parentId) {
                    throw new Exception("No bandwidth entry " + e.id + "/" + e.parentId);
                }
                data.webPortalBandwidth = e;
            }
        });
        s.on(StorageGroupMessage.class, StorageGroupMessage.LIST, (m, data) -> {
            m.results.addAll(data.storageGroups);
        });
        s.on(StorageGroupMessage.class, StorageGroupMessage.GET_CURRENT, (m, data) -> {
            StorageGroup g = group(data, data.storageGroupId);
            if (g != null) {
                m.results.add(g);
            }
        });
        s.on(StorageGroupMessage.class, StorageGroupMessage.SET, (m, data) -> {
            long id = ((StorageGroupMessage) m).groupId;
            if (id != 0 && group(data, id) == null) {
                throw new Exception("No storage group " + id);
            }
            data.storageGroupId = id;
        });

        s.on(SnmpMessage.class, SnmpMessage.GET, (m, data) -> {
            SnmpMessage q = (SnmpMessage) m;
            q.enabled = data.snmp.enabled;
            q.community = data.snmp.community;
            q.trapHost = data.snmp.trapHost;
            q.trapPort = data.snmp.trapPort;
        });
        s.on(SnmpMessage.class, SnmpMessage.SET, (m, data) -> {
            data.snmp = (SnmpMessage) m;
        });
        s.on(SoapMessage.class, SoapMessage.GET, (m, data) -> {
            SoapMessage q = (SoapMessage) m;
            q.enabled = data.soap.enabled;
            q.port = data.soap.port;
            q.secure = data.soap.secure;
        });
        s.on(SoapMessage.class, SoapMessage.SET, (m, data) -> {
            data.soap = (SoapMessage) m;
        });
        s.on(ClientSettingsMessage.class, ClientSettingsMessage.GET, (m, data) -> {
            ClientSettingsMessage q = (ClientSettingsMessage) m;
            q.retryCount = data.clientSettings.retryCount;
            q.retryInterval = data.clientSettings.retryInterval;
            q.sessionTimeout = data.clientSettings.sessionTimeout;
        });
        s.on(ClientSettingsMessage.class, ClientSettingsMessage.SET, (m, data) -> {
            data.clientSettings = (ClientSettingsMessage) m;
        });
        s.on(KeyManagementMessage.class, KeyManagementMessage.GET, (m, data) -> {
            KeyManagementMessage q = (KeyManagementMessage) m;
            q.storeKeys = data.keyManagement.storeKeys;
            q.requireKeys = data.keyManagement.requireKeys;
        });
        s.on(KeyManagementMessage.class, KeyManagementMessage.SET, (m, data) -> {
            data.keyManagement = (KeyManagementMessage) m;
        });
        s.on(ToolsMessage.class, ToolsMessage.GET, (m, data) -> {
            m.results.add(data.defaultTools);
        });
        s.on(ToolsMessage.class, ToolsMessage.SET, (m, data) -> {
            data.defaultTools = (ToolRecord) m.items.get(0);
        });
    }

    private static StorageGroup group(Data data, long id) {
        for (StorageGroup g : data.storageGroups) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }
}
