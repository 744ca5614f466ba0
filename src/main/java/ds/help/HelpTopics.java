/*
 * Holds help topic ids as string constants, all sharing the help. prefix. Messages.get looks each
 * one up as a bundle key, so an id passed to HelpManager.show is displayed as its title, or as the
 * id itself when the bundle lacks that key.
 */
package ds.help;

/**
 * Help topic ids. Each id is also the bundle key (OperatorMsg) of the topic's title.
 */
public final class HelpTopics {

    /**
     * The values are compile-time constants, so Java copies them into the classes that use them;
     * after changing a value, recompile those classes too.
     */
    public static final String ACTIVITY_DISTRIBUTION = "help.activity.distribution";
    public static final String BACKUP_SETS = "help.backup.sets";
    public static final String CLIENTS_CHECK = "help.clients.check";
    public static final String CLIENTS_SHARE = "help.clients.share";
    public static final String CLIENTS_UNSHARE = "help.clients.unshare";
    public static final String CLIENT_EVENT_LOGS = "help.client.event.logs";
    public static final String CLIENT_INFO = "help.client.info";
    public static final String CUSTOMER_SHARE = "help.customer.share";
    public static final String CUSTOMER_UNSHARE = "help.customer.unshare";
    public static final String DISK_REPORT_SCHEDULE = "help.disk.report.schedule";
    public static final String EMPTY_TRASH = "help.empty.trash";
    public static final String EVENT_LOGS = "help.event.logs";
    public static final String EXPORT_CUSTOMER = "help.export.customer";
    public static final String HYPERV_VDR_CONFIG = "help.hyperv.vdr.config";
    public static final String IMPORT_CUSTOMER = "help.import.customer";
    public static final String INITIAL_BACKUP = "help.initial.backup";
    /**
     * The constant's name and its key differ; "help.notification" is the key the bundle must
     * contain.
     */
    public static final String NOTIFICATION_PANEL = "help.notification";
    public static final String REPORT_SCHEDULE = "help.report.schedule";
    public static final String RESTORE_LOG = "help.restore.log";
    public static final String SCHEDULE_CLIENT = "help.schedule.client";
    public static final String SCHEDULE_SET = "help.schedule.set";
    public static final String SCHEDULE_VALIDATION = "help.schedule.validation";
    public static final String SELECT_SET = "help.select.set";
    public static final String SET_DEFAULTS_QUOTA = "help.set.defaults.quota";
    public static final String STORAGE_INFO = "help.storage.info";
    public static final String VCENTER_RESTORE_VDR = "help.vcenter.restore.vdr";
    public static final String VIRTUALIZATION_SERVERS = "help.virtualization.servers";
    public static final String VIRTUALIZATION_SERVER_EDIT = "help.virtualization.server.edit";
    public static final String WEB_PORTAL = "help.web.portal";
    /**
     * These two use camel-case names but are constants like the rest.
     */
    public static final String selectDirectoryTopic = "help.select.directory";
    public static final String selectErrorTopic = "help.select.error";

    /**
     * No instances; the class only holds constants.
     */
    private HelpTopics() {
    }
}
