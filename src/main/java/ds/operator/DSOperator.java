package ds.operator;

import ds.api.ToolRecord;
import ds.api.abstractapi.ApiClient;
import ds.plugin.PluginEvent;
import ds.util.UtilException;
import ds.util.windows.DialogStack;
import ds.util.windows.MainWindow;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

/**
 * The operator console: the customer tree of the connected server, a desktop for the monitor
 * frames, and the menu bar of the console commands.
 */
public class DSOperator extends MainWindow {

    /** Delivers the console's plug-in events to the listeners. */
    public static class EventBus {
        public interface Listener {
            void onEvent(PluginEvent event);
        }

        private final List<Listener> listeners = new ArrayList<Listener>();

        public void add(Listener l) {
            listeners.add(l);
        }

        public void post(PluginEvent event) {
            for (Listener l : new ArrayList<Listener>(listeners)) {
                l.onEvent(event);
            }
        }
    }

    public static DSOperator instance;

    public ApiClient client;
    public JTree tree;
    public DefaultTreeModel treeModel;
    public final DialogStack dialogHost = dialogStack;
    public final EventBus eventBus = new EventBus();
    public final JDesktopPane desktop = new JDesktopPane();
    /** The server separates path parts with '/' (PlatformFlag 2). */
    public boolean forwardSlash;

    // ---- [start]: window and tree state --------------------------------------------------------

    public void setEditMode(boolean on) {
    }

    public void refreshAll() {
    }

    public void reloadTree() {
    }

    public void saveAll() {
    }

    public void clearCache() {
    }

    public void resetView() {
    }

    public void rebuildTree() {
    }

    public void setShowAll(boolean on) {
    }

    public void toggleSearch() {
    }

    public void setBusy(boolean busy) {
    }

    public void setLocked(boolean locked) {
    }

    public long[] acquireLocks() {
        return new long[0];
    }

    public void releaseLocks(long[] locks, int reason) {
    }

    public void refreshItem(String clientName, String customerName, long customerId, long productId) {
    }

    public void notifyCancelled() throws UtilException {
    }

    public void removeSessionFrame() {
    }

    public boolean isAllowed(JMenuItem item) {
        return true;
    }

    public static boolean hasPermission(int permission) {
        return false;
    }

    public static boolean isLicensed(ApiClient api) {
        return false;
    }

    public static boolean isFeatureEnabled(int feature) {
        return false;
    }

    public static boolean isConnected(ApiClient api) {
        return api != null && api.isConnected();
    }

    public static boolean supports(ApiClient api, int capability) {
        return false;
    }

    public static boolean supportsApi(ApiClient api) {
        return false;
    }

    public static void prepareToolRecord(ToolRecord tool) {
    }

    // ---- [logs] --------------------------------------------------------------------------------

    public void showAudit() {
    }

    public void openLog() {
    }

    public void exportLog() {
    }

    public void startUpdate() {
    }

    public void stopUpdate() {
    }

    // ---- [sysconfig] ---------------------------------------------------------------------------

    public void openSettings() {
    }

    public void sendNotice() {
    }

    // ---- [share-trash-scan] --------------------------------------------------------------------

    public void purgeOld() {
    }

    public void registerClient() {
    }

    public void openFilters() {
    }

    // ---- [schedules] ---------------------------------------------------------------------------

    public void exportTasks() {
    }

    // ---- [reports] -----------------------------------------------------------------------------

    public void runReports() {
    }

    public void showReports() {
    }

    public void activateLicense() {
    }

    public void exportLicense() {
    }

    // ---- [views] -------------------------------------------------------------------------------

    public void restoreBackup() {
    }

    public void verifyArchive() {
    }

    // ---- [bare-commands] -----------------------------------------------------------------------

    public void createCustomer() {
    }

    public void renameItem() {
    }

    public void verifyBackup() {
    }

    public void maintWizard() {
    }

    public void checkUpdates() {
    }

    public void showLicenseInfo() {
    }

    public void rebuildIndex() {
    }

    public void lockAccounts() {
    }

    public void unlockAccounts() {
    }

    public void editBackup() {
    }

    public void startBackup() {
    }

    public void resetAdminPassword() {
    }

    public void exportDatabase() {
    }

    public void searchArchive() {
    }

    public void resetAgentPassword() {
    }

    public void showHelp() {
    }
}
