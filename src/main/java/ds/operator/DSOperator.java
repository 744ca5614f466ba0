/*
 * Runs the operator console: a Swing window that shows the customer trees of its server
 * connections in a lazily loaded JTree, with a desktop of internal frames beside it and a menu bar
 * of commands. Menu items either call a method here directly or run a numbered command through
 * OperatorCommandTask and the shared OperatorContext. updateMenus, together with the context's
 * selection handler, decides which items are enabled and visible from the locked, edit-mode and
 * show-all flags and from the selected node type. The current connection lives in client and is
 * replaced through setClient. Most command methods follow one path: read the selected node,
 * prompt, send a request over client, check it with MessageDialogs.showApiError, then report or
 * reload the tree, logging any exception and showing its message.
 */
package ds.operator;

import app.operator.dialogs.ActivityLogDialog;
import app.operator.dialogs.BackupSetsDialog;
import app.operator.dialogs.ClientInfoDialog;
import app.operator.dialogs.ConnectionDialog;
import app.operator.dialogs.EventLogDialog;
import app.operator.dialogs.FileListDialog;
import app.operator.dialogs.OperatorWindow;
import app.operator.dialogs.SelectDirectoryDialog;
import ds.api.BackupQuery;
import ds.api.BackupRequest;
import ds.api.BackupSet;
import ds.api.BackupSetsListRequest;
import ds.api.ClientLicense;
import ds.api.ClientQuery;
import ds.api.ClientRequest;
import ds.api.CustomerRequest;
import ds.api.DatabaseRequest;
import ds.api.DirectoryList;
import ds.api.EventRequest;
import ds.api.LicenseQuery;
import ds.api.LicenseStatus;
import ds.api.ModifyItemRequest;
import ds.api.MonitorEntry;
import ds.api.MonitorListRequest;
import ds.api.NotificationEntry;
import ds.api.NotificationRecipient;
import ds.api.NotificationRequest;
import ds.api.NotificationSettingsMessage;
import ds.api.RemoveClientCheck;
import ds.api.ReportDefinition;
import ds.api.ScheduleListMessage;
import ds.api.SessionRequest;
import ds.api.ToolRecord;
import ds.api.TreeEvent;
import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiClient;
import ds.api.abstractapi.ApiMessage;
import ds.customreports.datamanager.ReportDataManager;
import ds.customreports.exportdata.ExportWizard;
import ds.customreports.filter.FilterBuilder;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.help.HelpManager;
import ds.multiconn.ConnectionItem;
import ds.multiconn.findservice.ServiceFinder;
import ds.operator.dialogs.clientshare.ClientCheckDialog;
import ds.operator.dialogs.clientshare.ClientShareDialog;
import ds.operator.dialogs.clientshare.ClientUnshareDialog;
import ds.operator.dialogs.clientshare.ShareCustomersDialog;
import ds.operator.dialogs.clientshare.UnshareCustomersDialog;
import ds.operator.dialogs.drill.DrillDialog;
import ds.operator.dialogs.extendfs.ExtendFsDialog;
import ds.operator.dialogs.panels.vdrdialogs.VdrConfigDialog;
import ds.operator.dialogs.report.chart.ActivityDistributionDialog;
import ds.operator.dialogs.sysconfig.SysConfigDialog;
import ds.operator.monitors.SessionMonitorFrame;
import ds.operator.multiconn.ConnectionTableModel;
import ds.operator.reports.ReportLauncher;
import ds.operator.schedule.ScheduleEditDialog;
import ds.operator.schedule.model.ScheduleModel;
import ds.operator.tables.EventTableModel;
import ds.operator.trees.CategoryNode;
import ds.operator.trees.CustomerNode;
import ds.operator.trees.CustomerRoot;
import ds.operator.trees.CustomerTreeModel;
import ds.operator.trees.FolderNode;
import ds.operator.trees.ItemNode;
import ds.operator.trees.LazyTreeNode;
import ds.operator.trees.ProductNode;
import ds.operator.views.StorageInfoDialog;
import ds.operator.views.StorageWarningFrame;
import ds.operator.views.table.StorageTableModel;
import ds.plugin.PluginEvent;
import ds.util.AppContext;
import ds.util.ConfigRegistry;
import ds.util.MenuUtil;
import ds.util.SwingUtils;
import ds.util.TableLayoutSaver;
import ds.util.TextUtil;
import ds.util.UtilException;
import ds.util.VersionRequirements;
import ds.util.dialog.DialogHost;
import ds.util.dialog.Wizard;
import ds.util.dialog.WizardPage;
import ds.util.windows.BaseDialog;
import ds.util.windows.DialogStack;
import license.operator.misc.LicensePreviewPanel;
import widgets.beans.MaxLengthPasswordField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.Position;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The operator console: the customer tree of the connected server, a desktop for the monitor
 * frames, and the menu bar of the console commands.
 */
public class DSOperator extends OperatorWindow {

    /** Delivers the console's plug-in events to the listeners. */
    public static class EventBus {
        /**
         * Receives every event posted to the bus, in the order the listeners were added.
         */
        public interface Listener {
            void onEvent(PluginEvent event);
        }

        /**
         * Plain list, so a listener added twice receives each event twice; EventBus has no way to
         * remove one.
         */
        private final List<Listener> listeners = new ArrayList<Listener>();

        public void add(Listener l) {
            listeners.add(l);
        }

        /**
         * Walks a copy of the list, so a listener may add listeners while it handles an event
         * without a ConcurrentModificationException; listeners added that way get only later
         * posts.
         */
        public void post(PluginEvent event) {
            for (Listener l : new ArrayList<Listener>(listeners)) {
                l.onEvent(event);
            }
        }
    }

    /** The settings file (ConfigRegistry name and default path); section "connect", host0 = "host port". */
    public static final String SETTINGS_NAME = "operator";
    /**
     * Default settings path; main registers it under SETTINGS_NAME unless a path is given as the
     * first argument.
     */
    public static final String SETTINGS_FILE = "operator.ini";

    /** Client property of a menu item that changes the server: enabled in edit mode only. */
    public static final String EDIT_COMMAND = "editCommand";

    /** The commands whose own code (OperatorCommandTask.run or the method it calls) sends a change to the server. */
    private static final List<Integer> EDIT_COMMANDS = Arrays.asList(14, 23, 24, 29, 31, 32, 33, 34, 45, 46, 50, 63, 64,
        66, 67, 73, 75, 76, 78, 79, 85, 87, 88, 89, 91, 94);

    /**
     * Width in pixels of the tree pane; the constructor and resetView both put the split divider
     * here.
     */
    private static final int DIVIDER = 280;

    /**
     * The window built last; hasPermission and isFeatureEnabled read its client and answer false
     * while it is null.
     */
    public static DSOperator instance;

    /**
     * The current server connection, null until setClient first runs; setClient closes the one it
     * replaces.
     */
    public ApiClient client;
    public JTree tree;
    public CustomerTreeModel treeModel;
    /**
     * The same object as the inherited dialogStack; showDialog registers each open dialog on it
     * and the storage warning frame is added to it.
     */
    public final DialogStack dialogHost = dialogStack;
    public final EventBus eventBus = new EventBus();
    /**
     * Holds the internal frames: the session monitor, the storage warnings and the Servers table.
     */
    public final JDesktopPane desktop = new JDesktopPane();
    /** The server separates path parts with '/' (PlatformFlag 2). */
    public boolean forwardSlash;

    /**
     * Built in the field initializer with this window, so it exists before the tree; the tree
     * reports its selection to context.selectionHandler and command tasks run through it.
     */
    public final OperatorContext context = new OperatorContext(this);
    /** The other servers' connections (several servers). */
    public final ConnectionTableModel connections = new ConnectionTableModel(this);
    /** The session monitor frame on the desktop, or null. */
    public JInternalFrame sessionFrame;
    /** The Servers frame of the other servers' connections, once one was made. */
    JInternalFrame serversFrame;
    /**
     * Hidden until toggleSearch shows it; resetView hides it again and empties the field.
     */
    public final JPanel searchBar = new JPanel(new BorderLayout());
    public final JTextField searchField = new JTextField();
    /**
     * The server last connected to (or about to be); saveAll writes it back as "host port".
     */
    public String host = "localhost";
    public int port = DEFAULT_PORT;

    /**
     * Left side is the search bar over the tree, right side the desktop.
     */
    private final JSplitPane split;
    /**
     * Read by isAllowed; updateMenus uses it to hide the edit commands only while showAll is off.
     */
    private boolean editMode;
    private boolean showAll = true;
    /**
     * While set, updateMenus disables every menu item and setLocked disables the tree.
     */
    private boolean locked;
    private boolean busy;

    /**
     * The order matters: the tree and its model exist before the menu bar is built, and the menu
     * bar is installed before updateMenus reads it.
     */
    public DSOperator() {
        super(Messages.get("DS-Operator"));
        // Set first, so the static permission and feature checks find this window even while it is
        // still being built.
        instance = this;
        treeModel = new CustomerTreeModel(this);
        tree = new JTree(treeModel);
        // The invisible root's children are the CustomerRoot of each connection, so each
        // connection shows as a top-level node.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // Single selection: the commands read only getLastSelectedPathComponent.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // a node loads its children from the server when it first opens
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            // Fires before the node opens, so a LazyTreeNode fills its children from the server
            // before the tree shows them; other node types open as they are.
            public void treeWillExpand(TreeExpansionEvent e) {
                Object node = e.getPath().getLastPathComponent();
                if (node instanceof LazyTreeNode)
                    ((LazyTreeNode) node).load();
            }

            public void treeWillCollapse(TreeExpansionEvent e) {
            }
        });
        // Each selection change goes to the context's handler, which re-checks the enabled
        // commands.
        tree.addTreeSelectionListener(context.selectionHandler);

        // The label text is the message with its mnemonic marker removed, since a JLabel here
        // takes no mnemonic.
        searchBar.add(new JLabel(TextUtil.stripMnemonicMarker(Messages.get("search.label"))), BorderLayout.WEST);
        searchBar.add(searchField, BorderLayout.CENTER);
        searchBar.setVisible(false);
        // Enter in the field searches from the row after the current selection, so pressing it
        // again steps to the next match.
        searchField.addActionListener(e -> findNext(searchField.getText()));

        JPanel left = new JPanel(new BorderLayout());
        left.add(searchBar, BorderLayout.NORTH);
        left.add(new JScrollPane(tree), BorderLayout.CENTER);
        split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, desktop);
        split.setDividerLocation(DIVIDER);
        getContentPane().add(split, BorderLayout.CENTER);
        // statusLine is inherited; notifyCancelled writes to it.
        getContentPane().add(statusLine, BorderLayout.SOUTH);
        setJMenuBar(createMenuBar());
        // A console opened inside another window just disposes; main switches its own window to
        // EXIT_ON_CLOSE.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setSize(900, 600);
        // Needs the installed menu bar, which is why it runs after setJMenuBar.
        updateMenus();
    }

    /** Starts the console with the settings file (argument 0, else operator.ini) and connects to its server. */
    public static void main(String[] args) {
        // Example: with no arguments, operator.ini is read; with "other.ini" as argument 0, that
        // file is read instead, in both cases under the name "operator".
        ConfigRegistry.register(args.length > 0 ? args[0] : SETTINGS_FILE, SETTINGS_NAME);
        // The display units and keep-alive values are loaded only when a settings context exists.
        if (getAppContext() != null) {
            ConfigRegistry.loadUnits(SETTINGS_NAME);
            ConfigRegistry.loadKeepAlive(SETTINGS_NAME);
        }
        // The window is built and shown on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DSOperator operator = new DSOperator();
                operator.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
                operator.setLocationRelativeTo(null);
                operator.setVisible(true);
                // Connects after the window is visible, so a connect error dialog has a shown
                // parent.
                operator.connectToSettings();
            }
        });
    }

    // ---- connection ----------------------------------------------------------------------------

    /** Connects to the server of the settings' first host entry ("host port"), else localhost. */
    public boolean connectToSettings() {
        // Without a settings context the entry is empty and the current host and port are kept,
        // which at start are localhost and DEFAULT_PORT.
        AppContext settings = getAppContext();
        String entry = settings == null ? "" : settings.config.get("connect", "host0", "").trim();
        if (entry.length() > 0) {
            // Splits on runs of whitespace: "backup1 4000" sets host backup1 and port 4000;
            // "backup1" alone keeps the current port; parts after the second are ignored.
            String[] parts = entry.split("\\s+");
            host = parts[0];
            if (parts.length > 1) {
                try {
                    // A port such as "40x0" is logged and the previous port kept; host and port
                    // are overwritten before the connect below, whether or not it succeeds.
                    port = Integer.parseInt(parts[1]);
                } catch (NumberFormatException ex) {
                    ErrorLogger.log(ex);
                }
            }
        }
        return connect(host, port);
    }

    /** Connects to the server; a failure is shown and the console keeps its current connection. */
    public boolean connect(String host, int port) {
        // A fresh client for each attempt, so a failed attempt leaves client untouched.
        ApiClient api = new ApiClient(host, port);
        try {
            api.connect();
        } catch (Exception ex) {
            // The message names host and port; String.valueOf turns an exception without a message
            // into the text "null".
            MessageDialogs.showMessage(this, Messages.format("connect.error", host, String.valueOf(port),
                String.valueOf(ex.getMessage())));
            return false;
        }
        // Only a successful connect reaches setClient, which replaces and closes the old
        // connection.
        setClient(api, host, port);
        return true;
    }

    /** The connection dialog with the current server; OK connects (a failure keeps the dialog open). */
    public void showConnectionDialog() {
        // Modal, so setVisible below blocks until the dialog closes.
        ConnectionDialog dialog = new ConnectionDialog(this, true);
        dialog.setServer(host, port);
        dialog.setLocationRelativeTo(this);
        // Registered only while it is open.
        registerDialog(dialog);
        dialog.setVisible(true);
        unregisterDialog(dialog);
        // Only result 1 takes the dialog's connection; the port comes from the dialog's port field
        // text, trimmed and parsed.
        if (dialog.result == 1) {
            setClient(dialog.connection, dialog.getHost(), Integer.parseInt(dialog.portField.getText().trim()));
        }
    }

    /** Makes the connection the console's one: its customer tree replaces the old one. */
    public void setClient(ApiClient api, String host, int port) {
        // The old connection's tree is removed and the connection closed only when it is a
        // different object; setting the same client again just rebuilds its root.
        if (client != null && client != api) {
            treeModel.removeRoot(client);
            client.close();
        }
        client = api;
        this.host = host;
        this.port = port;
        // Read from the login properties: the server's path separator comes from PlatformFlag.
        Object platform = api.getProperties().get("PlatformFlag");
        // Example: an Integer or Long 2 gives true, the String "2" or a missing flag gives false;
        // searchArchive builds its path with the chosen separator.
        forwardSlash = platform instanceof Number && ((Number) platform).intValue() == 2;
        CustomerRoot root = treeModel.buildRoot(api);
        // Expands the new root so its customers show at once.
        tree.expandPath(new TreePath(treeModel.getPathToRoot(root)));
        // Re-runs the selection check with no node, so the command states follow the new
        // connection.
        context.selectionHandler.onSelection(null);
    }

    // ---- menus ---------------------------------------------------------------------------------

    private JMenuBar createMenuBar() {
        // Each array lists the node types a command acts on; command() stores it as
        // NEEDS_SELECTION, and belowProduct includes ProductNode itself.
        Class<?>[] anyNode = { TreeNode.class };
        Class<?>[] customer = { CustomerNode.class };
        Class<?>[] product = { ProductNode.class };
        Class<?>[] belowProduct = { ProductNode.class, CategoryNode.class, FolderNode.class, ItemNode.class };
        Class<?>[] item = { ItemNode.class, FolderNode.class };

        JMenuBar bar = new JMenuBar();
        JMenu file = menu(bar, "menu.file");
        // The connect item calls a method directly instead of a numbered command, so it takes no
        // selection and is never an edit command.
        item(file, "menu.connect", e -> showConnectionDialog());
        command(file, "menu.saveall", 5);
        command(file, "menu.command.44", 44);
        file.addSeparator();
        // Sends a closing event instead of disposing, so the window's own close operation applies:
        // dispose normally, exit when started from main.
        item(file, "menu.exit", e -> dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING)));

        JMenu view = menu(bar, "menu.view");
        command(view, "menu.editmode", 1);
        command(view, "menu.showall.on", 26);
        command(view, "menu.showall.off", 25);
        view.addSeparator();
        command(view, "menu.search", 43);
        command(view, "menu.resetview", 11);
        command(view, "menu.clearcache", 10);

        JMenu treeMenu = menu(bar, "menu.tree");
        command(treeMenu, "menu.expand", 6, anyNode);
        command(treeMenu, "menu.collapse", 7, anyNode);
        command(treeMenu, "menu.refresh", 12, anyNode);
        treeMenu.addSeparator();
        command(treeMenu, "menu.refreshall", 2);
        command(treeMenu, "menu.reloadtree", 4);
        command(treeMenu, "menu.rebuildtree", 22);

        JMenu customers = menu(bar, "menu.customer");
        command(customers, "menu.command.45", 45);
        // The varargs form: the command fits a selected customer or a selected client.
        command(customers, "menu.command.64", 64, CustomerNode.class, ProductNode.class);
        command(customers, "menu.command.14", 14, customer);
        command(customers, "menu.command.62", 62);
        customers.addSeparator();
        command(customers, "menu.command.54", 54, customer);
        command(customers, "menu.command.55", 55, anyNode);
        command(customers, "menu.command.75", 75, customer);
        command(customers, "menu.command.78", 78, customer);
        command(customers, "menu.command.79", 79, customer);

        JMenu clients = menu(bar, "menu.client");
        // Built as a plain item, but given NEEDS_SELECTION by hand so it is enabled like a command
        // that needs a selected client.
        item(clients, "menu.clientinfo", e -> showClientInfo()).putClientProperty(OperatorContext.NEEDS_SELECTION, product);
        command(clients, "menu.command.53", 53, product);
        command(clients, "menu.command.47", 47, product);
        command(clients, "menu.command.49", 49);
        clients.addSeparator();
        command(clients, "menu.command.23", 23, product);
        command(clients, "menu.command.24", 24, product);
        command(clients, "menu.command.31", 31, belowProduct);
        command(clients, "menu.command.32", 32, belowProduct);
        command(clients, "menu.command.63", 63, product);
        command(clients, "menu.command.50", 50, product);
        command(clients, "menu.command.94", 94, product);
        clients.addSeparator();
        command(clients, "menu.command.33", 33, belowProduct);
        command(clients, "menu.command.34", 34, belowProduct);
        command(clients, "menu.command.46", 46, product);
        command(clients, "menu.command.89", 89, product);
        command(clients, "menu.command.66", 66, product);
        command(clients, "menu.command.90", 90, product);
        command(clients, "menu.command.93", 93, product);

        JMenu items = menu(bar, "menu.item");
        command(items, "menu.command.52", 52, item);
        // A single class as varargs: only an ItemNode fits, a FolderNode does not.
        command(items, "menu.command.56", 56, ItemNode.class);
        command(items, "menu.command.57", 57, ItemNode.class);
        command(items, "menu.command.29", 29, item);
        command(items, "menu.command.85", 85, ItemNode.class);

        JMenu server = menu(bar, "menu.server");
        command(server, "menu.command.80", 80);
        command(server, "menu.command.68", 68);
        command(server, "menu.command.81", 81);
        command(server, "menu.command.61", 61);
        command(server, "menu.command.86", 86);
        command(server, "menu.command.95", 95);
        server.addSeparator();
        command(server, "menu.command.65", 65);
        command(server, "menu.command.77", 77);
        command(server, "menu.command.96", 96);
        command(server, "menu.command.83", 83);
        command(server, "menu.command.84", 84);
        command(server, "menu.command.70", 70);
        server.addSeparator();
        command(server, "menu.command.67", 67);
        command(server, "menu.command.76", 76);
        command(server, "menu.command.92", 92);
        command(server, "menu.command.87", 87);
        command(server, "menu.command.88", 88);
        command(server, "menu.command.72", 72);
        command(server, "menu.command.91", 91);
        server.addSeparator();
        command(server, "menu.command.73", 73);
        command(server, "menu.command.74", 74);
        command(server, "menu.command.82", 82);

        JMenu views = menu(bar, "menu.views");
        // These items call methods directly, so they carry no node types and no edit flag; the
        // lambdas read client when clicked, not when the menu is built.
        item(views, "menu.views.servers", e -> connectOtherServer());
        item(views, "menu.views.sessionmonitor", e -> openSessionMonitor());
        item(views, "menu.views.storagewarnings", e -> showStorageWarnings());
        views.addSeparator();
        item(views, "menu.ds-vdr.virtualization.server", e -> showVdrConfig(VdrConfigDialog.SERVERS));
        item(views, "menu.ds-vdr.vcenter.restore", e -> showVdrConfig(VdrConfigDialog.VCENTER));
        item(views, "menu.ds-vdr.hyperv.restore", e -> showVdrConfig(VdrConfigDialog.HYPERV));
        item(views, "ActivityDistribution.title", e -> showActivityDistribution());
        item(views, "schedule.title", e -> openSchedules());
        views.addSeparator();
        item(views, "GrpAdmin.clients.share.title", e -> showDialog(new ClientShareDialog(this, client)));
        item(views, "GrpAdmin.clients.unshare.title", e -> showDialog(new ClientUnshareDialog(this, client)));
        item(views, "GrpAdmin.customers.share.title", e -> showDialog(new ShareCustomersDialog(this, client)));
        item(views, "GrpAdmin.customers.unshare.title", e -> showDialog(new UnshareCustomersDialog(this, client)));
        item(views, "StatScan.title", e -> showDialog(new DrillDialog(this, client)));

        JMenu help = menu(bar, "menu.help");
        command(help, "menu.command.97", 97);

        // The toolbar sits outside the menu bar, so updateMenus neither disables nor hides its
        // button; its command id is 21.
        JToolBar tools = new JToolBar();
        tools.setFloatable(false);
        String rebuildName = TextUtil.stripMnemonicMarker(Messages.get("menu.rebuildtree"));
        JButton rebuild = new JButton(rebuildName);
        rebuild.addActionListener(new OperatorCommandTask(context, 21, rebuildName));
        tools.add(rebuild);
        // The toolbar is placed here, while the menu bar is built, at the top of the content pane.
        getContentPane().add(tools, BorderLayout.NORTH);

        // Runs after every item exists, so each label's mnemonic marker is applied once.
        TextUtil.applyMnemonics(bar);
        return bar;
    }

    /**
     * An item that runs console command id through OperatorCommandTask; fits are the node types it
     * acts on (it is enabled while one of them is selected), none for a command without a node.
     */
    private JMenuItem command(JMenu menu, String key, int id, Class<?>... fits) {
        // The task gets the label without its mnemonic marker as its name.
        String name = TextUtil.stripMnemonicMarker(Messages.get(key));
        JMenuItem item = item(menu, key, new OperatorCommandTask(context, id, name));
        // No node types means no NEEDS_SELECTION property, so the item does not depend on the
        // selection.
        if (fits.length > 0)
            item.putClientProperty(OperatorContext.NEEDS_SELECTION, fits);
        // Example: 14 is in EDIT_COMMANDS, so its item is marked and isAllowed passes it only in
        // edit mode; 62 is not in the list and is always allowed.
        if (EDIT_COMMANDS.contains(id))
            item.putClientProperty(EDIT_COMMAND, Boolean.TRUE);
        return item;
    }

    /**
     * Label keeps its mnemonic marker here; TextUtil.applyMnemonics handles it once the whole bar
     * exists.
     */
    private static JMenu menu(JMenuBar bar, String key) {
        JMenu menu = new JMenu(Messages.get(key));
        bar.add(menu);
        return menu;
    }

    /**
     * Adds the item to the menu and returns it so callers can set client properties.
     */
    private static JMenuItem item(JMenu menu, String key, ActionListener action) {
        JMenuItem item = new JMenuItem(Messages.get(key));
        item.addActionListener(action);
        menu.add(item);
        return item;
    }

    /** Enables the items for the lock and edit state, shows all or only the permitted ones. */
    private void updateMenus() {
        // Walks each top-level menu; submenus are not opened.
        JMenuBar bar = getJMenuBar();
        for (int m = 0; m < bar.getMenuCount(); m++) {
            JMenu menu = bar.getMenu(m);
            // A locked console disables every item of the menu.
            MenuUtil.setMenuItemsEnabled(this, menu, !locked);
            Component[] items = menu.getMenuComponents();
            for (int i = 0; i < items.length; i++) {
                // Separators are not JMenuItems and are skipped; each item is visible when showAll
                // is on or when isAllowed passes it.
                if (items[i] instanceof JMenuItem)
                    items[i].setVisible(showAll || isAllowed((JMenuItem) items[i]));
            }
            // Runs after the items are hidden, so separators left next to each other or at the
            // ends disappear.
            MenuUtil.hideRedundantSeparators(menu);
        }
        // Runs last, so the selection rules re-apply on top of the blanket enable or disable
        // above.
        context.selectionHandler.onSelection(null);
    }

    /** Selects the next visible node whose text starts with the given text. */
    private void findNext(String text) {
        // Nothing to do for empty text or an empty tree; the check also keeps the modulo below
        // from dividing by zero.
        if (text.length() == 0 || tree.getRowCount() == 0)
            return;
        // Example: with 10 rows and row 9 selected the search starts at row 0; with no selection
        // the lead row is -1 and the search starts at row 0 too.
        int start = (tree.getLeadSelectionRow() + 1) % tree.getRowCount();
        // JTree.getNextMatch compares the start of each visible row's text, ignoring case, and
        // wraps past the last row; collapsed nodes are not searched.
        TreePath path = tree.getNextMatch(text, start, Position.Bias.Forward);
        if (path != null) {
            tree.setSelectionPath(path);
            tree.scrollPathToVisible(path);
        }
    }

    // ---- window and tree state, permission and server checks -----------------------------------

    /** Edit mode enables the commands that change the server. */
    public void setEditMode(boolean on) {
        editMode = on;
        // Menus are refreshed so visibility and command states follow the new mode.
        updateMenus();
    }

    /** Reloads the customer trees of all connections from their servers. */
    public void refreshAll() {
        // Each child of the invisible root is one connection's CustomerRoot; each is reloaded
        // asynchronously.
        Object root = treeModel.getRoot();
        for (int i = 0; i < treeModel.getChildCount(root); i++) {
            ((CustomerRoot) treeModel.getChild(root, i)).reloadAsync(tree);
        }
    }

    /** Reloads the customer tree of the current connection from the server. */
    public void reloadTree() {
        // buildRoot is asked for the current connection's root, which then reloads asynchronously.
        if (client != null)
            treeModel.buildRoot(client).reloadAsync(tree);
    }

    /** Writes the settings: the current server, the display units and the keep-alive values. */
    public void saveAll() {
        // Without a settings context nothing is written.
        AppContext settings = getAppContext();
        if (settings == null)
            return;
        // Written in the "host port" form that connectToSettings splits again.
        settings.config.set("connect", "host0", host + " " + port);
        ConfigRegistry.saveUnits(SETTINGS_NAME);
        ConfigRegistry.saveKeepAlive(SETTINGS_NAME);
        // Saved once, after the entry, units and keep-alive values are set.
        settings.save();
    }

    /** Forgets the folders and items loaded below the clients; they load again when opened. */
    public void clearCache() {
        // Bottom up, so collapsing a row does not shift the rows still to be visited; every
        // expanded client row is collapsed.
        for (int row = tree.getRowCount() - 1; row >= 0; row--) {
            if (tree.getPathForRow(row).getLastPathComponent() instanceof ProductNode)
                tree.collapseRow(row);
        }
        // Collapses first, then unloads, so the tree never shows children the model has just
        // dropped.
        treeModel.unloadProducts();
    }

    /** Collapses the tree to the customers, clears the selection and search, restores the layout. */
    public void resetView() {
        // Paths of length 2 are the connection roots; everything deeper is collapsed, bottom up so
        // row indexes stay valid.
        for (int row = tree.getRowCount() - 1; row >= 0; row--) {
            if (tree.getPathForRow(row).getPathCount() > 2)
                tree.collapseRow(row);
        }
        Object root = treeModel.getRoot();
        // Re-expands each connection root so its customers stay in sight.
        for (int i = 0; i < treeModel.getChildCount(root); i++) {
            tree.expandPath(new TreePath(treeModel.getPathToRoot((CustomerRoot) treeModel.getChild(root, i))));
        }
        tree.clearSelection();
        searchField.setText("");
        searchBar.setVisible(false);
        // Puts the divider back to the initial tree width.
        split.setDividerLocation(DIVIDER);
    }

    /** Builds the customer tree of the current connection anew from the server. */
    public void rebuildTree() {
        if (client == null)
            return;
        // Unlike reloadTree, the root is rebuilt, then expanded like a new connection.
        CustomerRoot root = treeModel.rebuildRoot(client);
        tree.expandPath(new TreePath(treeModel.getPathToRoot(root)));
    }

    /** Shows every command, or (off) only those allowed in the current mode. */
    public void setShowAll(boolean on) {
        showAll = on;
        updateMenus();
    }

    /** Shows or hides the search bar above the tree. */
    public void toggleSearch() {
        searchBar.setVisible(!searchBar.isVisible());
        // revalidate gives the bar its room or takes it back in the layout.
        searchBar.getParent().revalidate();
        // Focus goes to the field only when the bar has just appeared.
        if (searchBar.isVisible())
            searchField.requestFocusInWindow();
    }

    /** A busy console blocks input and shows the wait cursor. */
    public void setBusy(boolean busy) {
        // The glass pane is set to block and is shown only while busy, so input is blocked only
        // then.
        this.busy = busy;
        getGlassPane().blocking = true;
        getGlassPane().setVisible(busy);
    }

    /** A locked console disables the tree and the commands. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        // The tree is disabled too, so the selection cannot change while locked.
        tree.setEnabled(!locked);
        updateMenus();
    }

    /** Locks the console for a server operation; returns the state that releaseLocks restores. */
    public long[] acquireLocks() {
        // Saves the previous state as {locked, busy}, 1 for true: a first lock returns {0, 0}; a
        // nested lock returns {1, 1}, so its release leaves the console locked for the outer
        // holder.
        long[] old = new long[] { locked ? 1 : 0, busy ? 1 : 0 };
        setLocked(true);
        setBusy(true);
        return old;
    }

    /** Restores the state acquireLocks returned; reason is the code the operation ended with. */
    public void releaseLocks(long[] locks, int reason) {
        // Restores exactly the saved flags; reason is not read here.
        setLocked(locks[0] != 0);
        setBusy(locks[1] != 0);
    }

    /** Reloads one client (and its customer's fields) from the server. */
    public void refreshItem(String clientName, String customerName, long customerId, long productId) {
        if (client == null)
            return;
        // Builds the same kind of TreeEvent a server notification brings, so the root handles it
        // as one: the client goes in productName, its customer in customerName, both with their
        // ids.
        TreeEvent event = new TreeEvent();
        event.type = 2;
        event.customerId = customerId;
        event.customerName = customerName;
        event.productId = productId;
        event.productName = clientName;
        // The event is handled by the current connection's root only.
        treeModel.buildRoot(client).handleEvent(tree, event);
    }

    /** An operation was cancelled by the user: the console is free again and says so. */
    public void notifyCancelled() throws UtilException {
        // Frees the console from busy but not from locked, then reports the cancel in the status
        // line.
        setBusy(false);
        statusLine.setText(Messages.get("operation.cancelled"));
    }

    public void removeSessionFrame() {
        // Removes the frame from the desktop and repaints so it disappears; does nothing when
        // there is none.
        if (sessionFrame != null) {
            desktop.remove(sessionFrame);
            desktop.repaint();
            sessionFrame = null;
        }
    }

    /** Commands that change the server are allowed in edit mode only. */
    public boolean isAllowed(JMenuItem item) {
        // True for any item in edit mode, otherwise only for items without the EDIT_COMMAND
        // property.
        return editMode || item.getClientProperty(EDIT_COMMAND) == null;
    }

    /** The login of the console's connection grants the permission (13 = administrator). */
    public static boolean hasPermission(int permission) {
        // Asks the console window's connection, not a given one; false when there is no window or
        // no connection.
        return instance != null && listed(instance.client, "Permissions", permission);
    }

    /** Asks the server for its licence records: licensed when one has bit 1 of flags. */
    public static boolean isLicensed(ApiClient api) {
        try {
            // The query runs on the given connection, not necessarily the console's own.
            LicenseQuery query = new LicenseQuery();
            api.execute(query, LicenseQuery.QUERY);
            // A server error answers false without a message.
            if (MessageDialogs.hasError(query))
                return false;
            for (int i = 0; i < query.records.size(); i++) {
                // True as soon as any record has bit 1 (value 2) set in flags; no records gives
                // false.
                if ((((LicenseStatus) query.records.get(i)).flags & 2) != 0)
                    return true;
            }
        } catch (Exception ex) {
            // Any failure is logged and answers false.
            ErrorLogger.log(ex);
        }
        return false;
    }

    /** The server of the console's connection has the feature (11 = web portal). */
    public static boolean isFeatureEnabled(int feature) {
        return instance != null && listed(instance.client, "Features", feature);
    }

    /**
     * False for null, otherwise whatever the client reports.
     */
    public static boolean isConnected(ApiClient api) {
        return api != null && api.isConnected();
    }

    /** The server lists the capability (ds.operator.Capabilities) in its login properties. */
    public static boolean supports(ApiClient api, int capability) {
        // Example: with Capabilities [1, 3] in the login properties, supports(api,
        // Capabilities.LIST_BACKUP_SETS) is true.
        return listed(api, "Capabilities", capability);
    }

    /** The connected server speaks at least this console's API version. */
    public static boolean supportsApi(ApiClient api) {
        // Example: ApiVersion 5 with ApiClient.VERSION 5 passes, 4 fails; a missing or non-number
        // version, or a closed connection, fails too.
        Object version = api == null ? null : api.getProperties().get("ApiVersion");
        return isConnected(api) && version instanceof Number && ((Number) version).intValue() >= ApiClient.VERSION;
    }

    /** The login property key holds a list of numbers that contains value. */
    private static boolean listed(ApiClient api, String key, int value) {
        // A null client or a missing key gives null and so false.
        Object list = api == null ? null : api.getProperties().get(key);
        // Only a Collection is searched; any other property value answers false.
        if (list instanceof Collection) {
            for (Object o : (Collection) list) {
                // Entries that are not numbers are skipped; intValue lets an Integer or a Long 3
                // both match 3.
                if (o instanceof Number && ((Number) o).intValue() == value)
                    return true;
            }
        }
        return false;
    }

    public static void prepareToolRecord(ToolRecord tool) {
    }

    /** Shows a modal dialog centred on the console, registered while it is open. */
    private void showDialog(BaseDialog d) {
        // The dialog stays registered on dialogHost while it is open: for a modal dialog show
        // returns when it closes, and only then is it unregistered.
        d.setLocationRelativeTo(this);
        dialogHost.register(d);
        d.show();
        dialogHost.unregister(d);
    }

    /** Shows what the selected client reported about itself, per grid node (ClientInfoDialog). */
    public void showClientInfo() {
        // Acts only on a selected client with a connection; otherwise nothing happens.
        Object o = tree.getLastSelectedPathComponent();
        if (!(o instanceof ProductNode) || client == null)
            return;
        ProductNode product = (ProductNode) o;
        // Stays 0 when the query fails, returns no record or the first record has no registration
        // time; the dialog is shown either way.
        long registered = 0L;
        try {
            ClientRequest request = new ClientRequest();
            request.name = product.name;
            client.execute(request, ClientRequest.QUERY_LICENSE);
            if (!MessageDialogs.hasError(request) && request.records.size() > 0) {
                // Only the first licence record is read.
                Date at = ((ClientLicense) request.records.get(0)).registeredAt;
                registered = at == null ? 0L : at.getTime();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        showDialog(new ClientInfoDialog(this, true, client, product.name, registered));
    }

    // ---- logs and server updates ---------------------------------------------------------------

    public void showAudit() {
        showDialog(new ActivityLogDialog(this, true, client));
    }

    public void openLog() {
        showDialog(new EventLogDialog(this, true, client));
    }

    /** Saves the server's event log (every record, newest first) to an HTML file the user picks. */
    public void exportLog() {
        EventRequest request = new EventRequest();
        // Fixed filter values for the fetch; sourceId -1 goes with them.
        request.category = 65535;
        request.type = 65535;
        request.sourceId = -1L;
        try {
            client.send(request, EventRequest.FETCH);
            // Stops on any non-zero answer, before a file is chosen.
            if (MessageDialogs.showApiError(this, request) != 0) {
                return;
            }
            JFileChooser chooser = new JFileChooser();
            chooser.setFileFilter(new FileNameExtensionFilter("HTML", new String[] {"html", "htm"}));
            if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File file = chooser.getSelectedFile();
            String name = file.getName().toLowerCase();
            // Example: "log" becomes "log.html", while "log.HTM" is kept, since the check ignores
            // case.
            if (!name.endsWith(".html") && !name.endsWith(".htm")) {
                file = new File(file.getPath() + ".html");
            }
            // An existing file is overwritten only when the user answers yes.
            if (file.exists() && MessageDialogs.askOptions(this,
                Messages.format("common.overwrite.file", file.getAbsolutePath())) != JOptionPane.YES_OPTION) {
                return;
            }
            // The records go into the event table model, so the HTML file has the same columns as
            // the event log view.
            EventTableModel model = new EventTableModel();
            model.setRecords(request.records);
            // The server's MachineName is added in brackets to the title.
            TableLayoutSaver.writeHtml(new JTable(model), Messages.getString("eventlog.title"),
                "(" + client.getServerInfo().get("MachineName") + ")", file);
        } catch (Exception e) {
            ErrorLogger.log(e);
            MessageDialogs.showMessage(this, e.getMessage());
        }
    }

    /** Picks an update folder on the server and starts the update from it. */
    public void startUpdate() {
        // built on the event thread: the resize that pack() causes must find the dialog complete
        final SelectDirectoryDialog[] d = new SelectDirectoryDialog[1];
        SwingUtils.invokeAndWaitSafely(() -> d[0] = new SelectDirectoryDialog(this, true, client));
        // Blocks until the dialog closes.
        showDialog(d[0]);
        String folder = d[0].getSelectedDirectory();
        // Null means no folder was chosen; nothing is sent.
        if (folder == null) {
            return;
        }
        DirectoryList request = new DirectoryList();
        request.folder = folder;
        try {
            client.send(request, DirectoryList.START_UPDATE);
            // Reports the start only when the server answered without an error.
            if (MessageDialogs.showApiError(this, request) == 0) {
                MessageDialogs.showMessage(this, Messages.format("update.started", folder),
                    JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            MessageDialogs.showMessage(this, e.getMessage());
        }
    }

    /** Asks, then stops the running update. */
    public void stopUpdate() {
        // Nothing is sent unless the user confirms.
        if (MessageDialogs.askOptions(this, Messages.getString("update.stop.confirm")) != JOptionPane.YES_OPTION) {
            return;
        }
        DirectoryList request = new DirectoryList();
        try {
            client.send(request, DirectoryList.STOP_UPDATE);
            if (MessageDialogs.showApiError(this, request) == 0) {
                // The folder named in the message is the one the server returned in the reply.
                MessageDialogs.showMessage(this, Messages.format("update.stopped", request.folder),
                    JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            MessageDialogs.showMessage(this, e.getMessage());
        }
    }

    // ---- server settings and notifications -----------------------------------------------------

    public void openSettings() {
        showDialog(new SysConfigDialog(this, true, client));
    }

    /** Sends the notification test to the configured recipients and shows the result. */
    public void sendNotice() {
        try {
            // First the notification entries, then the recipient list, then the test; each step
            // stops when showApiError returns 1.
            NotificationRequest load = new NotificationRequest();
            client.send(load, NotificationRequest.LOAD);
            if (MessageDialogs.showApiError(this, load) == 1)
                return;
            NotificationEntry entry = null;
            for (Object o : load.incoming) {
                NotificationEntry e = (NotificationEntry) o;
                // The last entry whose flags are neither 0xFFFF nor -1 wins; if none qualifies the
                // test goes without an entry.
                if (e.flags != 0xFFFF && e.flags != -1)
                    entry = e;
            }
            NotificationSettingsMessage settings = new NotificationSettingsMessage();
            client.send(settings, NotificationSettingsMessage.LOAD);
            if (MessageDialogs.showApiError(this, settings) == 1)
                return;
            StringBuilder to = new StringBuilder();
            // Example: recipients a@x and b@y give "a@x, b@y".
            for (Object o : settings.incoming)
                to.append(to.length() > 0 ? ", " : "").append(((NotificationRecipient) o).email);
            // With no recipient no test is sent and the user is told.
            if (to.length() == 0) {
                MessageDialogs.showMessage(this, Messages.getString("notification.send.norecipients"));
                return;
            }
            NotificationRequest test = new NotificationRequest();
            if (entry != null)
                test.outgoing.add(entry);
            // The joined list goes out as the test recipient and is repeated in the result
            // message.
            test.testRecipient = to.toString();
            client.send(test, NotificationRequest.TEST);
            if (MessageDialogs.showApiError(this, test) == 1)
                return;
            MessageDialogs.showMessageOfType(this,
                Messages.format("configuration.notification.testmessage", test.testRecipient), JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            MessageDialogs.showMessage(this, ex.getMessage());
        }
    }

    // ---- trash, client check and statistical scan ----------------------------------------------

    /** The storage items with their trash, emptied through EmptyTrashDialog. */
    public void purgeOld() {
        showDialog(new ExtendFsDialog(this, client));
    }

    public void registerClient() {
        showDialog(new ClientCheckDialog(this, client));
    }

    /** Picks a backup set through SelectSetDialog and shows its statistical scan. */
    public void openFilters() {
        // Shown only when a set was chosen; otherwise the dialog is disposed without appearing.
        DrillDialog d = new DrillDialog(this, client);
        if (d.chooseSet(true))
            showDialog(d);
        else
            d.dispose();
    }

    // ---- schedules -----------------------------------------------------------------------------

    /** The schedule editor of a report definition the user picks. */
    public void openSchedules() {
        // A null report means the pick was cancelled.
        ReportDefinition report = ScheduleEditDialog.chooseReport(this, client);
        if (report != null)
            showDialog(new ScheduleEditDialog(this, client, report));
    }

    /** Saves the schedule list to an HTML file the user picks. */
    public void exportTasks() {
        ScheduleListMessage list = new ScheduleListMessage();
        try {
            // A send failure is only logged; the user sees no message.
            client.send(list, ScheduleListMessage.LOAD);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return;
        }
        if (MessageDialogs.showApiError(this, list) == 1)
            return;
        JFileChooser chooser = new JFileChooser();
        // Suggests schedules.html as the file name.
        chooser.setSelectedFile(new File("schedules.html"));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        ScheduleModel model = new ScheduleModel();
        model.setItems(list.entries);
        try {
            // A write error is shown as an error dialog.
            model.exportHtml(chooser.getSelectedFile(), Messages.getString("schedule.export.title"));
        } catch (IOException ex) {
            MessageDialogs.showError(this, ex.getMessage());
        }
    }

    // ---- reports, licence activation and export ------------------------------------------------

    public void runReports() {
        // Fifteen report types, numbered 1 to 15; the names are shown in order.
        String[] names = new String[15];
        for (int i = 0; i < names.length; i++) {
            int type = i + 1;
            // Types 4, 5, 7 and 15 have their own titles; the others share one numbered title.
            names[i] = type == 4 ? Messages.get("report.enabledtools.title")
                : type == 5 ? Messages.get("report.backuprestore.macro.backuprestore.report")
                : type == 7 ? Messages.get("report.storagequotas.title")
                : type == 15 ? Messages.get("report.failovertocapacity.reportname")
                : Messages.format("report.numbered.title", type);
        }
        Object choice = JOptionPane.showInputDialog(this, Messages.get("report.choose"), getTitle(),
            JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
        if (choice != null) {
            // Maps the chosen name back to its type: the seventh name gives indexOf 6 and type 7.
            ReportLauncher.showReport(client, Arrays.asList(names).indexOf(choice) + 1);
        }
    }

    public void showReports() {
        // The export wizard runs on a thread of its own.
        new Thread(new ExportWizard(this, new ReportDataManager(client, new FilterBuilder()), dialogHost)).start();
    }

    public void activateLicense() {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(Messages.get("license.activate.title"));
        // The accessory previews the chosen file in the chooser.
        fc.setAccessory(new LicensePreviewPanel(fc));
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            LicenseQuery query = new LicenseQuery();
            // The whole file is read and sent as the licence.
            query.license = Files.readAllBytes(fc.getSelectedFile().toPath());
            client.execute(query, LicenseQuery.ACTIVATE);
            // Success is reported only when showApiError returns 0.
            if (MessageDialogs.showApiError(this, query) == 0) {
                MessageDialogs.showMessage(this, Messages.get("license.activated"), JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            MessageDialogs.showMessage(this, e.getLocalizedMessage());
        }
    }

    public void exportLicense() {
        try {
            LicenseQuery query = new LicenseQuery();
            client.execute(query, LicenseQuery.EXPORT);
            // Stops on 1 before a file is chosen.
            if (MessageDialogs.showApiError(this, query) == 1) {
                return;
            }
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle(Messages.get("license.export.title"));
            if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File file = fc.getSelectedFile();
            // 0 is JOptionPane.YES_OPTION, so only yes overwrites an existing file.
            if (file.exists() && MessageDialogs.askOptions(this, Messages.format("common.overwrite.file", file.getAbsolutePath())) != 0) {
                return;
            }
            // Writes the licence bytes the server returned.
            Files.write(file.toPath(), query.license);
            MessageDialogs.showMessage(this, Messages.format("license.export.done", file.getAbsolutePath()), JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            ErrorLogger.log(e);
            MessageDialogs.showMessage(this, e.getLocalizedMessage());
        }
    }

    // ---- storage, session monitor and other servers --------------------------------------------

    /** Picks a backup set, then its storage, whose Restore leads to RestoreDialog and RestoreMonitorFrame. */
    public void restoreBackup() {
        final BackupSetsDialog[] sets = new BackupSetsDialog[1];
        // Built on the event thread and waited for, as startUpdate does with its dialog.
        SwingUtils.invokeAndWaitSafely(() -> sets[0] = new BackupSetsDialog(this, true, client));
        showDialog(sets[0]);
        BackupSet set = sets[0].getSelectedSet();
        // Null means no set was chosen.
        if (set != null)
            showStorage(set);
    }

    private void showStorage(BackupSet set) {
        StorageInfoDialog storage = new StorageInfoDialog(this, true, client, set.storagePath, 0, 0);
        // The title names the backup set.
        storage.setTitle(Messages.format("storageinfo.title", set.name));
        showDialog(storage);
    }

    /** The storage of the selected client's backup set, with its verify. */
    public void verifyArchive() {
        Object node = tree.getLastSelectedPathComponent();
        if (!(node instanceof ProductNode))
            return;
        // The client's name is matched against the sets' client names.
        String name = ((ProductNode) node).name;
        try {
            BackupSetsListRequest sets = new BackupSetsListRequest();
            client.send(sets, BackupSetsListRequest.ID);
            if (MessageDialogs.showApiError(this, sets) != 0)
                return;
            for (Object o : sets.items) {
                // The first set whose client name matches, ignoring case, is shown: "PC01" matches
                // "pc01".
                if (((BackupSet) o).clientName.equalsIgnoreCase(name)) {
                    showStorage((BackupSet) o);
                    return;
                }
            }
            // No match gives a warning; exceptions below are only logged.
            MessageDialogs.showMessage(this, Messages.format("storageinfo.noset", name), JOptionPane.WARNING_MESSAGE);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /** Watches one of the server's sessions in the session monitor frame. */
    public void openSessionMonitor() {
        try {
            MonitorListRequest list = new MonitorListRequest();
            client.send(list, MonitorListRequest.LIST);
            if (MessageDialogs.showApiError(this, list) != 0)
                return;
            // An empty list is reported instead of offering an empty choice.
            if (list.records.isEmpty()) {
                MessageDialogs.showMessage(this, Messages.get("sessionmonitor.none"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            String[] labels = new String[list.records.size()];
            for (int i = 0; i < labels.length; i++) {
                MonitorEntry e = (MonitorEntry) list.records.get(i);
                // Each label is the session id, client name and description, two spaces apart.
                labels[i] = e.sessionId + "  " + e.clientName + "  " + e.description;
            }
            Object pick = JOptionPane.showInputDialog(this, Messages.get("sessionmonitor.choose"),
                Messages.get("menu.views.sessionmonitor"), JOptionPane.QUESTION_MESSAGE, null, labels, labels[0]);
            if (pick == null)
                return;
            // The picked label's index in labels is the index of its record.
            long id = ((MonitorEntry) list.records.get(Arrays.asList(labels).indexOf(pick))).sessionId;
            // A visible monitor frame is reused: it switches to the chosen session and comes to
            // the front.
            if (sessionFrame instanceof SessionMonitorFrame && sessionFrame.isVisible()) {
                ((SessionMonitorFrame) sessionFrame).showSession(id);
                sessionFrame.toFront();
                return;
            }
            // Otherwise a new frame replaces the reference; removeSessionFrame clears it again.
            sessionFrame = new SessionMonitorFrame(client, id);
            desktop.add(sessionFrame);
            sessionFrame.setVisible(true);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /** The clients whose storage passed the stop or the warning level. */
    public void showStorageWarnings() {
        try {
            RemoveClientCheck levels = new RemoveClientCheck();
            client.send(levels, RemoveClientCheck.LIST);
            if (MessageDialogs.showApiError(this, levels) != 0)
                return;
            ArrayList stop = new ArrayList();
            ArrayList quota = new ArrayList();
            for (Object o : levels.records) {
                RemoveClientCheck c = (RemoveClientCheck) o;
                // Example: with stop level 100 and warning level 80, a level of 100 goes to the
                // stop list, 90 to the quota list and 50 to neither.
                long l = StorageTableModel.level(c);
                if (l >= c.stopLevel)
                    stop.add(c);
                else if (l >= c.warningLevel)
                    quota.add(c);
            }
            // A new frame on each call; it is added to dialogHost as well as to the desktop.
            StorageWarningFrame frame = new StorageWarningFrame(dialogHost);
            frame.stopLevelModel.setRows(stop);
            frame.quotaModel.setRows(quota);
            dialogHost.add(frame);
            desktop.add(frame);
            frame.setVisible(true);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /** Searches the servers of the settings (and 127.0.0.1) and connects one more of them. */
    public void connectOtherServer() {
        // The search runs off the event thread, so the window stays responsive while hosts are
        // probed.
        new Thread("server search") {
            public void run() {
                ServiceFinder finder = new ServiceFinder(DSOperator.this);
                // run is called directly, so the results are complete when it returns.
                finder.run();
                // a host that did not answer is listed disabled: offer only the servers that answered
                finder.results.removeIf(found -> !((ConnectionItem) found).isEnabled());
                // the dialogs and the connection table model belong to the event thread
                SwingUtilities.invokeLater(() -> {
                    // No answering server gives a message and nothing more.
                    if (finder.results.isEmpty()) {
                        MessageDialogs.showMessage(DSOperator.this, Messages.get("multiconn.noserver"), JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    // The choices are the items themselves, shown by their toString; the first is
                    // preselected.
                    Object pick = JOptionPane.showInputDialog(DSOperator.this, Messages.get("multiconn.title"),
                        Messages.get("menu.views.servers"), JOptionPane.QUESTION_MESSAGE, null,
                        finder.results.toArray(), finder.results.get(0));
                    if (pick == null)
                        return;
                    // The item is added to the table even if its connection then fails.
                    connections.addConnection((ConnectionItem) pick);
                    final ApiClient api = ((ConnectionItem) pick).getConnection();
                    // Without an open connection the tree and the Servers frame are left as they
                    // are.
                    if (api == null || !api.isConnected())
                        return;
                    // Brings the table's rows up to date for the new connection.
                    connections.run();
                    // Queued again, so the tree work runs after the events already waiting on the
                    // event thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Builds the new connection's root next to the others and expands it.
                            tree.expandPath(new TreePath(treeModel.getPathToRoot(treeModel.buildRoot(api))));
                            // An open Servers frame is reused and brought to the front.
                            if (serversFrame != null && !serversFrame.isClosed()) {
                                serversFrame.toFront();
                                return;
                            }
                            // Resizable and closable; pack sizes it to its table.
                            serversFrame = new JInternalFrame(Messages.get("multiconn.title"), true, true);
                            serversFrame.getContentPane().add(new JScrollPane(new JTable(connections)));
                            serversFrame.pack();
                            desktop.add(serversFrame);
                            serversFrame.setVisible(true);
                        }
                    });
                });
            }
        }.start();
    }

    // ---- virtualization settings and activity chart --------------------------------------------

    /** The virtualization servers, the vCenter or the Hyper-V restore settings (VdrConfigDialog kinds). */
    public void showVdrConfig(int kind) {
        showDialog(new VdrConfigDialog(this, client, kind));
    }

    public void showActivityDistribution() {
        showDialog(new ActivityDistributionDialog(this, client));
    }

    // ---- commands built on simple prompts ------------------------------------------------------

    public void createCustomer() {
        // the name of the new customer; the server adds it and the tree loads it
        String name = JOptionPane.showInputDialog(this, Messages.get("customer.create.prompt"),
            Messages.get("customer.create.title"), JOptionPane.QUESTION_MESSAGE);
        // Cancel returns null and sends nothing.
        if (name == null)
            return;
        CustomerRequest request = new CustomerRequest();
        // Leading and trailing blanks are dropped.
        request.customerName = name.trim();
        try {
            client.send(request, CustomerRequest.CREATE);
            // The tree is reloaded only after a successful create.
            if (MessageDialogs.showApiError(this, request) == 0)
                reloadTree();
        } catch (Exception e) {
            ErrorLogger.log(e);
            MessageDialogs.showMessage(this, e.getMessage());
        }
    }

    public void renameItem() {
        // a new name for the selected customer or client
        Object node = tree.getLastSelectedPathComponent();
        // Only a customer or a client can be renamed.
        if (!(node instanceof CustomerNode) && !(node instanceof ProductNode))
            return;
        // The field starts with the node's current text.
        Object name = JOptionPane.showInputDialog(this, Messages.format("rename.prompt", node),
            Messages.get("rename.title"), JOptionPane.QUESTION_MESSAGE, null, null, node.toString());
        if (name == null)
            return;
        try {
            ApiMessage request;
            // A customer is renamed by id through ClientQuery; a client through ClientRequest,
            // with the old name in name and the new one in extra.
            if (node instanceof CustomerNode) {
                ClientQuery query = new ClientQuery();
                query.customerId = ((CustomerNode) node).customerId;
                query.name = name.toString();
                client.send(query, ClientQuery.RENAME_CUSTOMER);
                request = query;
            } else {
                ClientRequest rename = new ClientRequest();
                rename.name = ((ProductNode) node).name;
                rename.extra = name.toString();
                client.send(rename, ClientRequest.RENAME);
                request = rename;
            }
            // One check covers both requests; success reloads the tree.
            if (MessageDialogs.showApiError(this, request) == 0)
                reloadTree();
        } catch (Exception e) {
            ErrorLogger.log(e);
            MessageDialogs.showMessage(this, e.getMessage());
        }
    }

    public void verifyBackup() {
        // Same steps as startBackup, with the verify call and its message.
        runBackup(BackupRequest.VERIFY, "backup.verify.started");
    }

    /** The server backs up (or verifies) the selected client's backup sets; the activity log lists it. */
    private void runBackup(ApiCall operation, String doneKey) {
        Object node = tree.getLastSelectedPathComponent();
        // Only a selected client is sent.
        if (!(node instanceof ProductNode))
            return;
        ProductNode product = (ProductNode) node;
        BackupRequest request = new BackupRequest();
        request.customerId = product.customerId;
        request.productId = product.productId;
        request.name = product.name;
        try {
            client.send(request, operation);
            // The message names the client and the number of items in the reply.
            if (MessageDialogs.showApiError(this, request) == 0)
                MessageDialogs.showMessage(this, Messages.format(doneKey, product.name,
                    String.valueOf(request.items.size())), JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            ErrorLogger.log(e);
            MessageDialogs.showMessage(this, e.getMessage());
        }
    }

    public void maintWizard() {
        // one page that chooses the maintenance command; Finish runs it
        final JRadioButton[] choices = {new JRadioButton(Messages.get("maint.purge"), true),
            new JRadioButton(Messages.get("maint.reindex")), new JRadioButton(Messages.get("maint.verify"))};
        // Verify is offered only with a client selected, since verifyArchive acts on nothing else.
        choices[2].setEnabled(tree.getLastSelectedPathComponent() instanceof ProductNode);
        final JPanel page = new JPanel(new GridLayout(0, 1));
        // The group makes the choices exclusive; purge is selected at start.
        ButtonGroup group = new ButtonGroup();
        for (JRadioButton choice : choices) {
            group.add(choice);
            page.add(choice);
        }
        // Modal, so showDialog below returns once the wizard closes.
        DialogHost host = new DialogHost(this, true);
        Wizard wizard = new Wizard(host);
        wizard.addPage(new WizardPage() {
            public JComponent getComponent() {
                return page;
            }

            public String getPageDescription() {
                return Messages.get("maint.choose");
            }
        });
        host.setTitle(Messages.get("maint.title"));
        host.setStep(wizard);
        showDialog(host);
        // Anything other than result 1 runs nothing.
        if (host.getResult() != 1)
            return;
        // The chosen command runs after the wizard has closed.
        if (choices[0].isSelected())
            purgeOld();
        else if (choices[1].isSelected())
            rebuildIndex();
        else
            verifyArchive();
    }

    public void checkUpdates() {
        // the versions the server reports against this console's (as a connection checks them)
        VersionRequirements check = new VersionRequirements();
        check.connection = client;
        check.parent = this;
        check.checkVersions = true;
        check.showErrors = true;
        check.guiName = "DS-Operator";
        // The console version and all three required server versions are the same string,
        // ApiClient.VERSION.
        check.currentGuiVersion = String.valueOf(ApiClient.VERSION);
        check.serverName = "DS-System";
        check.serverAddress = host;
        check.serverVersionKey = "dssys.exe";
        check.requiredWindowsVersion = String.valueOf(ApiClient.VERSION);
        check.requiredUnixVersion = check.requiredWindowsVersion;
        check.requiredMacVersion = check.requiredWindowsVersion;
        // The up-to-date message appears only when the check passes; failures are shown by the
        // check itself, as showErrors is set.
        if (SwingUtils.checkRequirements(check))
            MessageDialogs.showMessage(this, Messages.format("update.check.current", host),
                JOptionPane.INFORMATION_MESSAGE);
    }

    public void showLicenseInfo() {
        // the server's licences: name, status and expiry
        LicenseQuery query = new LicenseQuery();
        try {
            client.send(query, LicenseQuery.QUERY);
            if (MessageDialogs.showApiError(this, query) != 0)
                return;
            StringBuilder text = new StringBuilder();
            // One line per licence: its name, licensed when bit 1 (value 2) of flags is set, and
            // its expiry date or the no-expiry text.
            for (Object o : query.records) {
                LicenseStatus license = (LicenseStatus) o;
                text.append(Messages.format("license.info.line", license.name,
                    Messages.get((license.flags & 2) != 0 ? "license.info.licensed" : "license.info.unlicensed"),
                    license.expiry == null ? Messages.get("license.info.noexpiry")
                        : DateFormat.getDateInstance().format(license.expiry))).append('\n');
            }
            // trim drops the last newline; with no licences the none text is shown instead.
            MessageDialogs.showTitledMessage(this, text.length() > 0 ? text.toString().trim()
                : Messages.get("license.info.none"), Messages.get("license.info.title"), JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            ErrorLogger.log(e);
            MessageDialogs.showMessage(this, e.getMessage());
        }
    }

    public void rebuildIndex() {
        // Nothing is sent unless the user confirms.
        if (MessageDialogs.askOptions(this, Messages.get("database.reindex.confirm")) != JOptionPane.YES_OPTION)
            return;
        DatabaseRequest request = new DatabaseRequest();
        try {
            client.send(request, DatabaseRequest.REBUILD_INDEX);
            if (MessageDialogs.showApiError(this, request) == 0)
                MessageDialogs.showMessage(this, Messages.format("database.reindex.done", String.valueOf(request.count)),
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            ErrorLogger.log(e);
            MessageDialogs.showMessage(this, e.getMessage());
        }
    }

    public void lockAccounts() {
        // Mode 2 sets the lock; unlockAccounts sends mode 1.
        setCustomerLock(2);
    }

    public void unlockAccounts() {
        setCustomerLock(1);
    }

    /** Sets (mode 2) or clears (mode 1) the selected customer's lock bit on the server, then reads the customer again. */
    private void setCustomerLock(int mode) {
        Object node = tree.getLastSelectedPathComponent();
        // Only a selected customer is sent.
        if (!(node instanceof CustomerNode))
            return;
        CustomerNode customer = (CustomerNode) node;
        CustomerRequest request = new CustomerRequest();
        // The customer is named, not identified by id, in the request.
        request.customerName = customer.name;
        request.mode = mode;
        try {
            client.send(request, CustomerRequest.SET_STATE);
            // On an error the tree is left unchanged.
            if (MessageDialogs.showApiError(this, request) != 0)
                return;
            // After a successful change the customer's node reads itself again through a TreeEvent
            // handled by the current root.
            TreeEvent event = new TreeEvent();
            event.type = 4;
            event.customerId = customer.customerId;
            event.customerName = customer.name;
            treeModel.buildRoot(client).handleEvent(tree, event);
        } catch (Exception e) {
            ErrorLogger.log(e);
            MessageDialogs.showMessage(this, e.getMessage());
        }
    }

    public void editBackup() {
        // a new title for the selected backup item (not ModifyItemRequest.MODIFY: that activates with a key)
        Object node = tree.getLastSelectedPathComponent();
        if (!(node instanceof ItemNode))
            return;
        ItemNode item = (ItemNode) node;
        // The field starts with the item's current title.
        Object title = JOptionPane.showInputDialog(this, Messages.get("backup.edit.prompt"),
            Messages.get("backup.edit.title"), JOptionPane.QUESTION_MESSAGE, null, null, item.title);
        if (title == null)
            return;
        ModifyItemRequest request = new ModifyItemRequest();
        request.customerId = item.product.customerId;
        request.productId = item.product.productId;
        request.itemId = item.itemId;
        request.productName = item.product.name;
        // The old title goes in name, the new one in title.
        request.name = item.title;
        request.title = title.toString();
        try {
            client.send(request, ModifyItemRequest.SET_TITLE);
            if (MessageDialogs.showApiError(this, request) == 0)
                refreshItem(item.product.name, item.product.owner.name, item.product.customerId, item.product.productId);
        } catch (Exception e) {
            ErrorLogger.log(e);
            MessageDialogs.showMessage(this, e.getMessage());
        }
    }

    public void startBackup() {
        runBackup(BackupRequest.BACKUP, "backup.now.started");
    }

    public void resetAdminPassword() {
        // the new password twice; the server stores it for the administrator account
        MaxLengthPasswordField first = new MaxLengthPasswordField();
        MaxLengthPasswordField second = new MaxLengthPasswordField();
        Object[] fields = {Messages.get("password.new"), first, Messages.get("password.repeat"), second};
        if (JOptionPane.showConfirmDialog(this, fields, Messages.get("password.admin.title"),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION)
            return;
        // The two char arrays must match exactly; a mismatch sends nothing.
        if (!Arrays.equals(first.getPassword(), second.getPassword())) {
            MessageDialogs.showMessage(this, Messages.get("password.mismatch"));
            return;
        }
        SessionRequest request = new SessionRequest();
        // The account name is fixed; the message repeats it.
        request.user = "admin";
        request.password = new String(first.getPassword());
        try {
            client.send(request, SessionRequest.SET_PASSWORD);
            if (MessageDialogs.showApiError(this, request) == 0)
                MessageDialogs.showMessage(this, Messages.format("password.changed", request.user),
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            ErrorLogger.log(e);
            MessageDialogs.showMessage(this, e.getMessage());
        }
    }

    public void exportDatabase() {
        // the server's database saved to a file the user picks
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(Messages.get("database.export.title"));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        File file = chooser.getSelectedFile();
        // An existing file is replaced only when the user answers yes.
        if (file.exists() && MessageDialogs.askOptions(this,
            Messages.format("common.overwrite.file", file.getAbsolutePath())) != JOptionPane.YES_OPTION)
            return;
        DatabaseRequest request = new DatabaseRequest();
        try {
            client.send(request, DatabaseRequest.EXPORT);
            // The file is written only after an error-free reply.
            if (MessageDialogs.showApiError(this, request) != 0)
                return;
            Files.write(file.toPath(), request.data);
            // The message gives the path and the size in bytes.
            MessageDialogs.showMessage(this, Messages.format("database.export.done", file.getAbsolutePath(),
                String.valueOf(request.data.length)), JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            ErrorLogger.log(e);
            MessageDialogs.showMessage(this, e.getMessage());
        }
    }

    public void searchArchive() {
        // the selected client's files whose names match a pattern, in FileListDialog
        Object node = tree.getLastSelectedPathComponent();
        if (!(node instanceof ProductNode))
            return;
        ProductNode product = (ProductNode) node;
        // The pattern field starts with "*".
        Object pattern = JOptionPane.showInputDialog(this, Messages.get("archive.search.prompt"),
            Messages.get("archive.search.title"), JOptionPane.QUESTION_MESSAGE, null, null, "*");
        if (pattern == null)
            return;
        BackupQuery query = new BackupQuery();
        // Example: customer 12 and client 7 give "12/7" on a forward-slash server and "12\7"
        // otherwise.
        query.path = product.customerId + (forwardSlash ? "/" : "\\") + product.productId;
        query.flags = 32768L;
        query.pattern = pattern.toString();
        try {
            client.send(query, BackupQuery.SEARCH);
            if (MessageDialogs.showApiError(this, query) != 0)
                return;
            // No match gives a message naming the pattern and the client.
            if (query.records.isEmpty()) {
                MessageDialogs.showMessage(this, Messages.format("archive.search.none", query.pattern, product.name),
                    JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            FileListDialog dialog = new FileListDialog(this, true);
            // The found records are listed in the file list dialog.
            dialog.fileList.setFiles(query.records);
            showDialog(dialog);
        } catch (Exception e) {
            ErrorLogger.log(e);
            MessageDialogs.showMessage(this, e.getMessage());
        }
    }

    public void resetAgentPassword() {
        // the new password twice; the server stores it for the selected client's agent
        Object node = tree.getLastSelectedPathComponent();
        // Only a selected client can get a new password.
        if (!(node instanceof ProductNode))
            return;
        MaxLengthPasswordField first = new MaxLengthPasswordField();
        MaxLengthPasswordField second = new MaxLengthPasswordField();
        Object[] fields = {Messages.get("password.new"), first, Messages.get("password.repeat"), second};
        if (JOptionPane.showConfirmDialog(this, fields, Messages.format("password.agent.title", node),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION)
            return;
        if (!Arrays.equals(first.getPassword(), second.getPassword())) {
            MessageDialogs.showMessage(this, Messages.get("password.mismatch"));
            return;
        }
        SessionRequest request = new SessionRequest();
        // The account is the selected client's name.
        request.user = ((ProductNode) node).name;
        request.password = new String(first.getPassword());
        try {
            client.send(request, SessionRequest.SET_PASSWORD);
            if (MessageDialogs.showApiError(this, request) == 0)
                MessageDialogs.showMessage(this, Messages.format("password.changed", request.user),
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            ErrorLogger.log(e);
            MessageDialogs.showMessage(this, e.getMessage());
        }
    }

    public void showHelp() {
        // the topic of the active dialog, else the console's own
        String topic = HelpManager.getCurrentTopic();
        // With no active topic the console's own help topic is shown.
        HelpManager.show(topic != null ? topic : "DS-Operator");
    }
}
