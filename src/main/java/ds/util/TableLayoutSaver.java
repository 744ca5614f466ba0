package ds.util;

import app.export.html.HtmlExport;
import app.export.html.item.HtmlTag;
import app.export.html.item.TextNode;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Remembers a table's column order and widths, and the size of the window or frame around it,
 * in a small file per key ("events.txt", ...). The layout is restored when the table is first
 * shown and saved when it is hidden. Given a title, the table also gets a popup menu that saves
 * its rows as an HTML page headed by the title and subtitle.
 *
 * The files live beside the registered settings file (ConfigRegistry.current()), else in the
 * working directory.
 */
public final class TableLayoutSaver {

    private static final String KEY = "TableLayoutSaver.key";

    private static final String OWNER = "TableLayoutSaver.owner";

    private TableLayoutSaver() {
    }

    /** Restores and keeps the layout of table under key; title and subtitle head an export. */
    public static void attach(Window owner, JTable table, String key, String title, String subtitle) {
        track(owner, table, key);
        if (title != null) {
            addExportMenu(table, title, subtitle);
        }
    }

    public static void install(Window owner, JTable table, String key, String title, String subtitle) {
        attach(owner, table, key, title, subtitle);
    }

    public static void exportTable(Window owner, JTable table, String key, String title, String subtitle) {
        attach(owner, table, key, title, subtitle);
    }

    public static void save(Window owner, JTable table, String key, String title, String subtitle) {
        attach(owner, table, key, title, subtitle);
    }

    public static void apply(Window owner, JTable table, String key, String title, String subtitle) {
        attach(owner, table, key, title, subtitle);
    }

    public static void restore(Window owner, JTable table, String key, String title) {
        attach(owner, table, key, title, null);
    }

    public static void restoreLayout(Window owner, JTable table, String key, String title) {
        attach(owner, table, key, title, null);
    }

    public static void apply(Frame owner, JTable table, String key) {
        track(owner, table, key);
    }

    /** Keeps the size of frame too, under the key of the tracked table inside it. */
    public static void apply(Component frame) {
        JTable table = findTable(frame);
        if (table != null) {
            table.putClientProperty(OWNER, frame);
            if (table.isShowing()) {
                restoreSize(frame, (String) table.getClientProperty(KEY));
            }
        }
    }

    /** Sets the preferred widths of the first columns; the saved layout overrides them later. */
    public static void applyColumnWidths(JTable table, int[] widths) {
        TableColumnModel columns = table.getColumnModel();
        for (int i = 0; i < widths.length && i < columns.getColumnCount(); i++) {
            if (widths[i] > 0) {
                columns.getColumn(i).setPreferredWidth(widths[i]);
            }
        }
    }

    public static void applyWidths(JTable table, int[] widths) {
        applyColumnWidths(table, widths);
    }

    public static void prepareColumns(JTable table, int[] widths) {
        applyColumnWidths(table, widths);
    }

    /** Writes the table as shown (rows and columns in view order) to an HTML file. */
    public static void writeHtml(JTable table, String title, String subtitle, File file) throws Exception {
        final JTable t = table;
        AbstractTableModel view = new AbstractTableModel() {
            public int getRowCount() {
                return t.getRowCount();
            }

            public int getColumnCount() {
                return t.getColumnCount();
            }

            public String getColumnName(int column) {
                return t.getColumnName(column);
            }

            public Object getValueAt(int row, int column) {
                return t.getValueAt(row, column);
            }
        };
        boolean[] required = new boolean[view.getColumnCount()];
        java.util.Arrays.fill(required, true);
        String base = file.getName();
        int dot = base.lastIndexOf('.');
        String imagePrefix = (dot > 0 ? base.substring(0, dot) : base) + "_";
        Hashtable icons = new Hashtable();
        HtmlTag body = new HtmlTag("div");
        body.addChild(HtmlTag.createWithChild("h2", new TextNode(title)));
        if (subtitle != null && subtitle.length() > 0) {
            body.addChild(HtmlTag.createWithChild("p", new TextNode(subtitle)));
        }
        body.addChild(HtmlExport.tableToHtml(view, true, imagePrefix, icons, required, null, null));
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            HtmlExport.wrapPage(title, body).write(out);
        } finally {
            out.close();
        }
        // the page refers to one image file per distinct icon
        for (Iterator it = icons.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            Icon icon = (Icon) entry.getKey();
            BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()),
                Math.max(1, icon.getIconHeight()), BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            icon.paintIcon(table, g, 0, 0);
            g.dispose();
            ImageIO.write(image, "jpg", new File(file.getParentFile(), (String) entry.getValue()));
        }
    }

    private static void track(Component owner, final JTable table, final String key) {
        table.putClientProperty(KEY, key);
        if (owner != null) {
            table.putClientProperty(OWNER, owner);
        }
        if (table.isShowing()) {
            restoreLayout(table);
        }
        table.addHierarchyListener(new HierarchyListener() {
            private boolean restored = table.isShowing();

            public void hierarchyChanged(HierarchyEvent e) {
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == 0
                    || !key.equals(table.getClientProperty(KEY))) {
                    return;
                }
                if (table.isShowing() && !restored) {
                    restored = true;
                    restoreLayout(table);
                } else if (!table.isShowing() && restored) {
                    saveLayout(table);
                }
            }
        });
    }

    private static void restoreLayout(JTable table) {
        String key = (String) table.getClientProperty(KEY);
        Properties p = load(key);
        String columns = p.getProperty("columns");
        if (columns != null) {
            TableColumnModel model = table.getColumnModel();
            String[] entries = columns.split(",");
            int target = 0;
            for (int i = 0; i < entries.length && target < model.getColumnCount(); i++) {
                String[] parts = entries[i].split(":");
                try {
                    int modelIndex = Integer.parseInt(parts[0].trim());
                    int width = Integer.parseInt(parts[1].trim());
                    int from = viewIndexOf(model, modelIndex);
                    if (from < 0) {
                        continue;
                    }
                    if (from != target) {
                        model.moveColumn(from, target);
                    }
                    TableColumn column = model.getColumn(target);
                    column.setPreferredWidth(width);
                    column.setWidth(width);
                    target++;
                } catch (RuntimeException ex) {
                    // a damaged entry is skipped
                }
            }
        }
        Component owner = (Component) table.getClientProperty(OWNER);
        if (owner != null) {
            restoreSize(owner, key);
        }
    }

    private static void restoreSize(Component owner, String key) {
        String size = load(key).getProperty("size");
        if (size == null) {
            return;
        }
        try {
            String[] parts = size.split("x");
            Dimension d = new Dimension(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
            Dimension min = owner.getMinimumSize();
            owner.setSize(Math.max(d.width, min.width), Math.max(d.height, min.height));
            owner.validate();
        } catch (RuntimeException ex) {
            // a damaged entry leaves the size alone
        }
    }

    private static void saveLayout(JTable table) {
        String key = (String) table.getClientProperty(KEY);
        Properties p = load(key);
        TableColumnModel model = table.getColumnModel();
        StringBuffer columns = new StringBuffer();
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn column = model.getColumn(i);
            if (i > 0) {
                columns.append(',');
            }
            columns.append(column.getModelIndex()).append(':').append(column.getWidth());
        }
        p.setProperty("columns", columns.toString());
        Component owner = (Component) table.getClientProperty(OWNER);
        if (owner != null && owner.getWidth() > 0 && owner.getHeight() > 0) {
            p.setProperty("size", owner.getWidth() + "x" + owner.getHeight());
        }
        try {
            OutputStream out = new FileOutputStream(fileFor(key));
            try {
                p.store(out, "table layout");
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    private static Properties load(String key) {
        Properties p = new Properties();
        File file = fileFor(key);
        if (file.isFile()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    p.load(in);
                } finally {
                    in.close();
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
        return p;
    }

    private static File fileFor(String key) {
        AppContext context = ConfigRegistry.current();
        if (context != null && context.file != null) {
            return new File(context.file.getAbsoluteFile().getParentFile(), key);
        }
        return new File(key);
    }

    private static int viewIndexOf(TableColumnModel model, int modelIndex) {
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (model.getColumn(i).getModelIndex() == modelIndex) {
                return i;
            }
        }
        return -1;
    }

    private static JTable findTable(Component c) {
        if (c instanceof JTable && ((JTable) c).getClientProperty(KEY) != null) {
            return (JTable) c;
        }
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                JTable t = findTable(children[i]);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static void addExportMenu(final JTable table, final String title, final String subtitle) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem(Messages.getString("button.save") + "...");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                export(table, title, subtitle);
            }
        });
        menu.add(item);
        table.setComponentPopupMenu(menu);
        if (table.getTableHeader() != null) {
            table.getTableHeader().setComponentPopupMenu(menu);
        }
    }

    private static void export(JTable table, String title, String subtitle) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("HTML", new String[] {"html", "htm"}));
        if (chooser.showSaveDialog(table) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        String name = file.getName().toLowerCase();
        if (!name.endsWith(".html") && !name.endsWith(".htm")) {
            file = new File(file.getPath() + ".html");
        }
        if (file.exists() && MessageDialogs.askOptions(table,
            Messages.format("common.overwrite.file", file.getAbsolutePath())) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            writeHtml(table, title, subtitle, file);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            MessageDialogs.showMessage(table, ex.getMessage());
        }
    }
}
