/*
 * Provides a Swing window that collects a working English resource file, its Chinese counterpart
 * and an ordered list of source English/Chinese file pairs, then hands them to a TranslationThread
 * that fills the working Chinese file. The static readers parse .properties, root.txt, .rc and .mc
 * files into key-to-text maps, and loadTranslations joins an English map with its Chinese map into
 * TranslationEntry values keyed by resource key. translate searches the per-row maps in table
 * order and then the working pair's own map, matching by English text with keysMatch and adding
 * accelerator marks with withAccelerator. Settings round-trip through
 * ChineseLocalizationHelper.ini: the constructor reads them and Save writes them in the same
 * key=value format. The thread fills fileTranslations and translationMaps before it calls
 * translate, which reads both.
 */
package ds.tool;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 * Main window; it also holds the state TranslationThread works on: the row model, the loaded maps
 * and the path fields.
 */
public class TranslationStringFinder extends JFrame
{
    /**
     * Builds the form on a GridBagLayout, then restores the paths and table rows from the ini
     * file; when no ini file exists no paths are set and no rows are added.
     */
    public TranslationStringFinder()
    {
        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        table = new JTable();
        addEnglishButton = new JButton();
        removeButton = new JButton();
        jLabel2 = new JLabel();
        chinesePathField = new JTextField();
        jLabel3 = new JLabel();
        englishPathField = new JTextField();
        selectChineseButton = new JButton();
        selectEnglishButton = new JButton();
        startButton = new JButton();
        closeButton = new JButton();
        saveButton = new JButton();
        setChineseButton = new JButton();
        statusLabel = new JLabel();
        statusField = new JTextField();
        moveUpButton = new JButton();
        moveDownButton = new JButton();
        spacerPanel = new JPanel();
        // Closing the window ends the JVM just as the Close button does.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Columns 0 to 3 hold the labels, path fields, table and status line; column 4 holds the
        // buttons. Row 0 is the English path, row 1 the Chinese path, row 2 the prompt, rows 3 to
        // 12 the table and row 13 the status line.
        getContentPane().setLayout(new GridBagLayout());
        jLabel1.setText("Please select the source files.");
        GridBagConstraints jLabel1Constraints;
        (jLabel1Constraints = new GridBagConstraints()).gridx = 0;
        jLabel1Constraints.gridy = 2;
        jLabel1Constraints.gridwidth = 3;
        jLabel1Constraints.anchor = GridBagConstraints.NORTHWEST;
        jLabel1Constraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(jLabel1, jLabel1Constraints);
        jScrollPane1.setPreferredSize(new Dimension(300, 300));
        table.setModel(tableModel);
        // With AUTO_RESIZE_OFF the column widths set after pack() hold and long paths scroll
        // sideways in the scroll pane.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jScrollPane1.setViewportView(table);
        GridBagConstraints scrollPaneConstraints;
        (scrollPaneConstraints = new GridBagConstraints()).gridx = 0;
        scrollPaneConstraints.gridy = 3;
        scrollPaneConstraints.gridwidth = 4;
        scrollPaneConstraints.gridheight = 10;
        scrollPaneConstraints.fill = GridBagConstraints.BOTH;
        scrollPaneConstraints.anchor = GridBagConstraints.NORTHWEST;
        scrollPaneConstraints.weightx = 1.0;
        scrollPaneConstraints.weighty = 1.0;
        scrollPaneConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(jScrollPane1, scrollPaneConstraints);
        addEnglishButton.setText("Add English File");
        addEnglishButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addEnglishButtonActionPerformed(evt);
            }
        });
        GridBagConstraints addEnglishConstraints;
        (addEnglishConstraints = new GridBagConstraints()).gridx = 4;
        addEnglishConstraints.gridy = 4;
        addEnglishConstraints.fill = GridBagConstraints.HORIZONTAL;
        addEnglishConstraints.anchor = GridBagConstraints.NORTHWEST;
        addEnglishConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(addEnglishButton, addEnglishConstraints);
        removeButton.setText("Remove");
        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });
        GridBagConstraints removeConstraints;
        (removeConstraints = new GridBagConstraints()).gridx = 4;
        removeConstraints.gridy = 6;
        removeConstraints.fill = GridBagConstraints.HORIZONTAL;
        removeConstraints.anchor = GridBagConstraints.NORTHWEST;
        removeConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(removeButton, removeConstraints);
        jLabel2.setText("Chinese");
        GridBagConstraints jLabel2Constraints;
        (jLabel2Constraints = new GridBagConstraints()).gridx = 0;
        jLabel2Constraints.gridy = 1;
        jLabel2Constraints.anchor = GridBagConstraints.NORTHWEST;
        jLabel2Constraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(jLabel2, jLabel2Constraints);
        chinesePathField.setEditable(false);
        GridBagConstraints chinesePathConstraints;
        (chinesePathConstraints = new GridBagConstraints()).gridx = 1;
        chinesePathConstraints.gridy = 1;
        chinesePathConstraints.gridwidth = 3;
        chinesePathConstraints.fill = GridBagConstraints.HORIZONTAL;
        // ipadx adds 63 pixels to the field's minimum width so more of a long path stays visible.
        chinesePathConstraints.ipadx = 63;
        chinesePathConstraints.anchor = GridBagConstraints.NORTHWEST;
        chinesePathConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(chinesePathField, chinesePathConstraints);
        jLabel3.setText("English:");
        GridBagConstraints jLabel3Constraints;
        (jLabel3Constraints = new GridBagConstraints()).gridx = 0;
        jLabel3Constraints.gridy = 0;
        jLabel3Constraints.anchor = GridBagConstraints.NORTHWEST;
        jLabel3Constraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(jLabel3, jLabel3Constraints);
        englishPathField.setEditable(false);
        GridBagConstraints englishPathConstraints;
        (englishPathConstraints = new GridBagConstraints()).gridx = 1;
        englishPathConstraints.gridy = 0;
        englishPathConstraints.gridwidth = 3;
        englishPathConstraints.fill = GridBagConstraints.HORIZONTAL;
        englishPathConstraints.ipadx = 63;
        englishPathConstraints.anchor = GridBagConstraints.NORTHWEST;
        englishPathConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(englishPathField, englishPathConstraints);
        selectChineseButton.setText("Select");
        selectChineseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Unlike the English Select button, this sets only the Chinese path and derives
                // nothing from it.
                File file = chooseFile();
                if (file != null) {
                    chinesePathField.setText(file.getAbsolutePath());
                }
            }
        });
        GridBagConstraints selectChineseConstraints;
        (selectChineseConstraints = new GridBagConstraints()).gridx = 4;
        selectChineseConstraints.gridy = 1;
        selectChineseConstraints.fill = GridBagConstraints.HORIZONTAL;
        selectChineseConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(selectChineseButton, selectChineseConstraints);
        selectEnglishButton.setText("Select");
        selectEnglishButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                selectEnglishButtonActionPerformed(evt);
            }
        });
        GridBagConstraints selectEnglishConstraints;
        (selectEnglishConstraints = new GridBagConstraints()).gridx = 4;
        selectEnglishConstraints.gridy = 0;
        selectEnglishConstraints.fill = GridBagConstraints.HORIZONTAL;
        selectEnglishConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(selectEnglishButton, selectEnglishConstraints);
        startButton.setText("Start");
        startButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                startButtonActionPerformed(evt);
            }
        });
        GridBagConstraints startConstraints;
        (startConstraints = new GridBagConstraints()).gridx = 4;
        startConstraints.gridy = 10;
        startConstraints.fill = GridBagConstraints.HORIZONTAL;
        // PAGE_END keeps Start against the Save button below it.
        startConstraints.anchor = GridBagConstraints.PAGE_END;
        startConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(startButton, startConstraints);
        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        GridBagConstraints closeConstraints;
        (closeConstraints = new GridBagConstraints()).gridx = 4;
        closeConstraints.gridy = 12;
        closeConstraints.fill = GridBagConstraints.HORIZONTAL;
        closeConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(closeButton, closeConstraints);
        saveButton.setText("Save");
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        GridBagConstraints saveConstraints;
        (saveConstraints = new GridBagConstraints()).gridx = 4;
        saveConstraints.gridy = 11;
        saveConstraints.fill = GridBagConstraints.HORIZONTAL;
        saveConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(saveButton, saveConstraints);
        setChineseButton.setText("Set Chinese File");
        setChineseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                setChineseButtonActionPerformed(evt);
            }
        });
        GridBagConstraints setChineseConstraints;
        (setChineseConstraints = new GridBagConstraints()).gridx = 4;
        setChineseConstraints.gridy = 5;
        setChineseConstraints.fill = GridBagConstraints.HORIZONTAL;
        setChineseConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(setChineseButton, setChineseConstraints);
        statusLabel.setText("Status:");
        GridBagConstraints statusLabelConstraints;
        (statusLabelConstraints = new GridBagConstraints()).gridx = 0;
        statusLabelConstraints.gridy = 13;
        statusLabelConstraints.anchor = GridBagConstraints.LINE_START;
        statusLabelConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(statusLabel, statusLabelConstraints);
        statusField.setEditable(false);
        GridBagConstraints statusFieldConstraints;
        (statusFieldConstraints = new GridBagConstraints()).gridx = 1;
        statusFieldConstraints.gridy = 13;
        statusFieldConstraints.gridwidth = 3;
        statusFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        statusFieldConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(statusField, statusFieldConstraints);
        moveUpButton.setText("Move UP");
        moveUpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                moveUpButtonActionPerformed(evt);
            }
        });
        GridBagConstraints moveUpConstraints;
        (moveUpConstraints = new GridBagConstraints()).gridx = 4;
        moveUpConstraints.gridy = 7;
        moveUpConstraints.fill = GridBagConstraints.HORIZONTAL;
        moveUpConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(moveUpButton, moveUpConstraints);
        moveDownButton.setText("Move Down");
        moveDownButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                moveDownButtonActionPerformed(evt);
            }
        });
        GridBagConstraints moveDownConstraints;
        (moveDownConstraints = new GridBagConstraints()).gridx = 4;
        moveDownConstraints.gridy = 8;
        moveDownConstraints.fill = GridBagConstraints.HORIZONTAL;
        moveDownConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(moveDownButton, moveDownConstraints);
        // The 100x20 spacer in row 9 separates the row-editing buttons above it from Start, Save
        // and Close below, and its weighty of 1.0 lets that row take extra height.
        spacerPanel.setPreferredSize(new Dimension(100, 20));
        GridBagConstraints spacerConstraints;
        (spacerConstraints = new GridBagConstraints()).gridx = 4;
        spacerConstraints.gridy = 9;
        spacerConstraints.weighty = 1.0D;
        getContentPane().add(spacerPanel, spacerConstraints);
        pack();
        // Column 0 is kept narrow; columns 1 and 2, which Save writes as the English and Chinese
        // paths, get 300 pixels each.
        table.getColumnModel().getColumn(0).setPreferredWidth(20);
        table.getColumnModel().getColumn(1).setPreferredWidth(300);
        table.getColumnModel().getColumn(2).setPreferredWidth(300);
        // The row buttons act on getSelectedRow() alone.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        Runtime.getRuntime();
        // A relative name, so the file is read and written in the JVM's working directory.
        iniFile = new File("ChineseLocalizationHelper.ini");

        try {
            if (iniFile.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(iniFile));
                String line = reader.readLine();
                int i = 0;

                FilePair[] tempPairList = null;

                // Lines are key=value pairs in any order, except that Source-Total must come
                // before the Soource- lines because it allocates the array they index into.
                while(line != null) {
                    // A line that splits into anything other than two parts is ignored, for
                    // example Working-Chinese= with no value (split drops the trailing empty part)
                    // or a path containing '='.
                    String[] tokens = line.split("=");
                    if (tokens.length == 2) {
                        if (tokens[0].equals("Working-English")) {
                            englishPathField.setText(tokens[1]);
                        } else if (tokens[0].equals("Working-Chinese")) {
                            chinesePathField.setText(tokens[1]);
                        } else if (tokens[0].equals("Source-Total")) {
                            tempPairList = new FilePair[Integer.parseInt(tokens[1])];
                            // i keeps the Source-Total count so the loop after the file adds that
                            // many rows.
                            i = tempPairList.length;
                        } else if (tokens[0].startsWith("Soource-English-")) {
                            // The index is the text after the 16-character prefix:
                            // Soource-English-3 gives 3. Either path line of a row may come first;
                            // whichever does creates the FilePair.
                            int j = Integer.parseInt(tokens[0].substring(16));

                            if (tempPairList[j] == null) {
                                tempPairList[j] = new FilePair();
                            }

                            tempPairList[j].english = tokens[1];
                        } else if (tokens[0].startsWith("Soource-Chinese-")) {
                            int j = Integer.parseInt(tokens[0].substring(16));

                            if (tempPairList[j] == null) {
                                tempPairList[j] = new FilePair();
                            }

                            tempPairList[j].chinese = tokens[1];

                        }
                    }

                    line = reader.readLine();
                }

                reader.close();
                // Rows are added in index order, so the saved table order, and with it translation
                // priority, is restored.
                for(int j = 0; j < i; j++) {
                    tableModel.addRow(tempPairList[j].english, tempPairList[j].chinese);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the dialog is cancelled or fails.
     */
    final File chooseFile() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        } else {
            return null;
        }
    }

    /**
     * Derives the default Chinese path from an English path: C:\res\root.txt gives C:\res\zh.txt,
     * Msg.properties gives Msg_zh.properties and App.rc gives App_cn.rc. Other endings, .mc
     * included, and a root.txt not preceded by a backslash give an empty result.
     */
    static String chineseFileName(String s) {
        String temp = "";

        if (s.endsWith("\\root.txt")) {
            temp = s.replace("\\root.txt", "\\zh.txt");
        } else if (s.endsWith(".properties")) {
            temp = s.replace(".properties", "_zh.properties");
        } else if (s.endsWith(".rc")) {
            temp = s.replace(".rc", "_cn.rc");
        }

        return temp;
    }

    /**
     * Compares two English texts loosely: every '^' is dropped from both, and one trailing '.'
     * present on only one side is ignored. So "^Open." and "Open" match, while "Close." and
     * "Clear." do not.
     */
    private static boolean keysMatch(String first, String second) {
        //Ignore accelerator markers
        if(first.indexOf('^') >= 0) {
            first = first.replace("^", "");
        }

        if(second.indexOf('^') >= 0) {
            second = second.replace("^", "");
        }

        if(first.equals(second)) {
            return true;
        }

        //Ignore a trailing "." present on only one side
        if(first.endsWith(".")) {
            if(second.endsWith(".")) {
                return false;
            }

            // For example "Exit." becomes "Exit" here and is then compared with "Exit" below.
            first = first.substring(0, first.length() - 1 - 0);
        }

        if(second.endsWith(".")) {
            if(first.endsWith(".")) {
                return false;
            }

            second = second.substring(0, second.length() - 1 - 0);
        }

        return first.equals(second);
    }

    /**
     * Carries an accelerator over to a translation that lacks one: the character after the first
     * '^' in the English text is appended in parentheses, so "^Open" with the translation "Dakai"
     * gives "Dakai(^O)". A translation that already holds a '^' is returned unchanged.
     */
    private static String withAccelerator(String original, String translation) {
        if(original.indexOf('^') >= 0 && translation.indexOf('^') < 0) {
            char c;
            c = original.charAt(original.indexOf('^') + 1);
            translation = translation.concat("(^" + c + ")");
        }

        return translation;
    }

    /**
     * Looks up a translation for entry key with English text english; returns null when nothing
     * matches. Source maps are tried in table row order, so row order is priority. Within one map,
     * the entry under the same key wins if its English text matches. Otherwise any entry with
     * matching English text is taken, and HashMap iteration order decides among several. escape
     * requests escaped output for .properties files; otherwise escapes in the result are decoded.
     */
    String translate(String key, String english, boolean escape) {
        boolean found = false;
        String result = null;

        for(int i = 0; i < translationMaps.size(); i++) {
            HashMap map;
            TranslationEntry entry;
            // First choice within a map: the entry stored under the same key, accepted only if its
            // English text passes keysMatch and it has a Chinese text.
            if((map = (HashMap)translationMaps.get(i)).containsKey(key) && keysMatch((entry = (TranslationEntry)map.get(key)).english, english) && entry.chinese != null) {
                result = withAccelerator(english, entry.chinese);
                found = true;
                break;
            }

            // Otherwise the whole map is scanned for any entry whose English text matches,
            // whatever its key, so a string stored under a different key is still reused. The
            // first hit ends both loops.
            for(Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
                TranslationEntry candidate;
                if(keysMatch((candidate = (TranslationEntry)map.get(iterator.next())).english, english) && candidate.chinese != null) {
                    result = withAccelerator(english, candidate.chinese);
                    found = true;
                    break;
                }
            }

            if(found) {
                break;
            }
        }

        //Fallback to loaded translation file...
        if(!found && fileTranslations.containsKey(key)) {
            String fallback;
            // The working pair's own map is tried last and by key alone: its English text is not
            // compared and no accelerator is added, so an existing Chinese text is kept when no
            // source row supplies one.
            if((fallback = ((TranslationEntry)fileTranslations.get(key)).chinese) != null) {
                result = fallback;
                found = true;
            }
        }

        if(found) {
            // For .properties output escape is true: escapeUnicode leaves existing backslash-u
            // sequences untouched because they are ASCII, and escapes raw characters. Other
            // formats get decoded text, so a .properties source can feed a UTF-8 or UTF-16LE
            // output.
            if(escape) {
                return escapeUnicode(result);
            } else {
                return unescapeUnicode(result);
            }
        } else {
            return null;
        }
    }

    //Writes characters above 0x80 as backslash-u escapes with four hex digits
    private static String escapeUnicode(String originalStr) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < originalStr.length(); i++) {
            char c = originalStr.charAt(i);

            if(c > 0x80) {
                // For example the character 0x4e2d is written as a backslash, 'u' and 4e2d; %04x
                // gives lowercase hex padded to four digits.
                builder.append("\\u").append(String.format("%04x", (int) c));
            } else {
                builder.append(c);
            }
        }

        return builder.toString();
    }

    /**
     * Turns each backslash-u sequence with four hex digits into one character and copies
     * everything else, so backslash-u 4e2d followed by 'A' becomes two characters. Other backslash
     * sequences stay as written.
     */
    private static String unescapeUnicode(String s)
    {
        StringBuilder ret = new StringBuilder();

        for (int i=0; i<s.length(); i++) {
            char current = s.charAt(i);

            // The last character cannot start an escape, so it is copied without looking ahead.
            if (i == s.length() - 1) {
                ret.append(current);
                continue;
            }

            char following = s.charAt(i + 1);

            if (current == '\\' && following == 'u') {
                char ch = (char) Integer.parseInt(s.substring(i+2, i+6), 16);
                ret.append(ch);
                // i += 5 plus the loop's i++ skips all six characters of the escape.
                i+=5;
            } else {
                ret.append(current);
            }
        }

        return ret.toString();
    }

    /**
     * Removes trailing spaces and tabs only; leading indentation is kept, and null or empty input
     * is returned as given.
     */
    static String trimTrailing(String s) {
        if(s == null || s.length() == 0) {
            return s;
        } else {
            //Trim trailing spaces...
            while(s.length() > 0 && (s.charAt(s.length()-1) == ' ' || s.charAt(s.length()-1) == '\t')) {
                s = s.substring(0, s.length()-1);
            }

            return s;
        }
    }

    /**
     * Builds one key-to-TranslationEntry map for a FilePair. The English path's ending picks the
     * reader for both files, so the Chinese file is parsed as the same format. Keys come from the
     * English file alone; a key missing from the Chinese file gets a null Chinese text, which
     * translate skips. An unrecognised ending gives an empty map.
     */
    public final HashMap loadTranslations(FilePair filepair) {
        HashMap result = new HashMap();
        HashMap englishMap = null;
        HashMap chineseMap = null;

        // Encodings differ per format: both .properties files are read with the platform charset;
        // a Chinese root.txt is read as UTF-8 and Chinese .rc and .mc files as UTF-16LE. The
        // English side uses the platform charset in every case.
        if(filepair.english.endsWith(".properties")) {
            englishMap = readProperties(filepair.english);
            chineseMap = readProperties(filepair.chinese);
        } else if(filepair.english.endsWith("root.txt")) {
            englishMap = readRootTxt(filepair.english, false);
            chineseMap = readRootTxt(filepair.chinese, true);
        } else if(filepair.english.endsWith(".rc")) {
            englishMap = readRc(filepair.english, false);
            chineseMap = readRc(filepair.chinese, true);
        } else if(filepair.english.endsWith(".mc")) {
            englishMap = readMcFile(filepair.english, false);
            chineseMap = readMcFile(filepair.chinese, true);
        } else {
            return result;
        }

        for (String key : (Set<String>) englishMap.keySet()) {
            String english = (String) englishMap.get(key);
            String chinese = (String) chineseMap.get(key);
            TranslationEntry entry;
            (entry = new TranslationEntry(this)).english = english;
            entry.chinese = chinese;
            result.put(key, entry);
        }

        return result;
    }

    /**
     * Maps each SymbolicName to its message text, with lines joined by CRLF. When utf16le is true
     * the file is decoded as UTF-16LE, otherwise with the platform charset. A missing file gives an
     * empty map; a read error returns the entries found so far.
     */
    private static HashMap readMcFile(String path, boolean utf16le) {
        HashMap result = new HashMap();
        File file;
        BufferedReader reader = null;

        try {
            String symbolicName = null;
            if(!(file = new File(path)).exists()) {
                return result;
            }

            // UTF-16LE matches what TranslationThread writes for a Chinese .mc file, so a
            // generated file can be loaded back as a source.
            if(utf16le) {
                reader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(path), "UTF-16LE"));
            } else {
                reader = new BufferedReader(new FileReader(path));
            }

            String line = reader.readLine();
            while(line != null) {
                String trimmed;
                if((trimmed = line.trim()).isEmpty()) {
                    line = reader.readLine();
                    continue;
                }

                // Any line containing SymbolicName= starts an entry; the name is the trimmed text
                // after the first '='. MessageId, Severity and Facility lines need not be present
                // and pass through as ordinary lines.
                if(trimmed.contains("SymbolicName=")) {
                    symbolicName = trimmed.substring(trimmed.indexOf("=") + 1).trim();

                    String next, text;

                    //Skip blank lines up to and including the Language line
                    next = reader.readLine();
                    while(next.trim().length() == 0) {
                        next = reader.readLine();
                    }

                    //Message text runs until a line holding only "."
                    text = reader.readLine();
                    // The first text line is taken whatever it holds; later lines are joined with
                    // CRLF, and the '.' line is consumed without being stored. Lines "Disk full."
                    // and "Retry." give "Disk full.\r\nRetry.".
                    next = reader.readLine();
                    while (next != null && !next.trim().equals(".")) {
                        text = text + "\r\n" + next;
                        next = reader.readLine();
                    }

                    // A later entry with the same SymbolicName replaces the earlier one.
                    result.put(symbolicName, text);
                }

                line = reader.readLine();
            }

            reader.close();
        } catch(Exception exception) {
            exception.printStackTrace();
            if(reader != null) {
                try {
                    reader.close();
                } catch(Exception closeException) {
                }
            }
        }

        return result;
    }

    /**
     * Parses key=value lines with the platform charset. Values keep any backslash-u escapes as
     * written, since decoding happens in translate. A missing file gives an empty map.
     */
    private static HashMap readProperties(String path) {
        HashMap result = new HashMap();

        try {
            File file;

            if(!(file = new File(path)).exists()) {
                return result;
            }

            BufferedReader reader = new BufferedReader(new FileReader(path));

            for(String line = reader.readLine(); line != null;) {
                String text = line.trim();

                // Only ';' starts a comment here; other lines without '=' are dropped below.
                if(text.startsWith(";")) {
                    //Comments...
                    line = reader.readLine();
                } else {
                    //Join continuation lines...
                    for(; text.endsWith("\\"); text = text + line) {
                        line = reader.readLine();
                        if(line == null) {
                            break;
                        }

                        line = line.trim();
                        text = text.substring(0, text.length() - 1);
                    }

                    if(text.indexOf("=") < 0) {
                        //Illegal text...
                        line = reader.readLine();
                    } else {
                        // Key and value split at the first '=' and are trimmed, so "a = b=c" maps
                        // a to "b=c"; a repeated key keeps its last value.
                        String key = text.substring(0, text.indexOf("=")).trim();
                        String value = text.substring(text.indexOf("=") + 1).trim();

                        result.put(key, value);
                        line = reader.readLine();
                    }
                }
            }

            reader.close();
        } catch(Exception exception) {
            exception.printStackTrace();
        }

        return result;
    }

    /**
     * Reads a resource bundle text file into a key-to-text map, as UTF-8 when utf8 is true and
     * with the platform charset otherwise. Table headers, block comments, intvector lines and
     * closing braces are passed over; string entries may sit on one line or span several. A
     * missing file gives an empty map, and a read error returns what was read so far.
     */
    private HashMap readRootTxt(String path, boolean utf8) {
        HashMap result = new HashMap();
        File file;
        BufferedReader reader = null;

        try {
            if (!(file = new File(path)).exists()) {
                return result;
            }

            if (utf8) {
                reader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(path), "UTF8"));
            } else {
                reader = new BufferedReader(new FileReader(path));
            }

            String line = reader.readLine();

            while (line != null) {
                String s = line.trim();

                if (s.startsWith("/*")) {
                    //Skip the block comment
                    while (s != null && !s.endsWith("*/")) {
                        s = reader.readLine();

                        if (s != null) {
                            s = s.trim();
                        }
                    }

                    line = reader.readLine();
                } else {
                    // Headers for root, cn, zh and activities open nested tables rather than
                    // strings; they are tested before the entry branches, which would otherwise
                    // take their names as keys.
                    if (s.contains("root {") || s.contains("root{")) {
                        line = reader.readLine();
                    } else if (s.contains("cn {") || s.contains("cn{")) {
                        line = reader.readLine();
                    } else if (s.contains("zh {") || s.contains("zh{")) {
                        line = reader.readLine();
                    } else if (s.contains("activities {") || s.contains("activities{")) {
                        line = reader.readLine();
                    } else {
                        // intvector entries hold numbers, not text.
                        if (s.contains("id:intvector")) {
                            line = reader.readLine();
                        } else if (s.contains("{") && s.contains("}") && s.indexOf("\"") < s.lastIndexOf("\"")) {
                            // A one-line entry such as title { "Main" } gives key "title" and the
                            // text between the first and last '"'. A line with braces but no
                            // quoted text is skipped.
                            String key = s.substring(0, s.indexOf("{")).trim();
                            String value = s.substring(s.indexOf("\"") + 1, s.lastIndexOf("\""));

                            result.put(key, value);
                            line = reader.readLine();
                        } else if (s.contains("{") && !s.contains("}")) {
                            // For a multi-line entry, lines up to the one containing "text:string"
                            // are skipped. Text lines are then gathered with CRLF until one ends
                            // in '}', keeping indentation but not trailing blanks. End of file
                            // first throws an exception, caught below.
                            String key = s.substring(0, s.indexOf("{")).trim();

                            line = reader.readLine();

                            // Lines between the opening brace and the text:string line are
                            // ignored.
                            while(!line.contains("text:string"))
                                line = reader.readLine();

                            String text = line.trim();

                            while(!text.endsWith("}")) {
                                line = reader.readLine();
                                if(line == null) {
                                    throw new EOFException();
                                }
                                text = text + "\r\n" + trimTrailing(line);
                            }

                            // The value is the text between the first and last '"' of the gathered
                            // lines, CRLFs included.
                            if(text.contains("{") && text.contains("}")) {
                                String value = text.substring(text.indexOf("\"") + 1, text.lastIndexOf("\""));

                                result.put(key, value);
                            }

                            line = reader.readLine();
                        } else {
                            line = reader.readLine();
                        }
                    }
                }
            }

            reader.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception closeException) {
                }
            }
        }

        return result;
    }

    /**
     * Reads IDS_ entries inside STRINGTABLE blocks. When utf16le is true the file is decoded as
     * UTF-16LE, otherwise with the platform charset. Any line trimmed to exactly END closes the
     * block.
     */
    private static HashMap readRc(String path, boolean utf16le) {
        HashMap result = new HashMap();
        File file;
        BufferedReader reader = null;

        try {
            if (!(file = new File(path)).exists()) {
                return result;
            }

            // UTF-16LE matches what TranslationThread writes for a Chinese .rc file.
            if (utf16le) {
                reader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(path), "UTF-16LE"));
            } else {
                reader = new BufferedReader(new FileReader(path));
            }

            boolean inBlock = false;
            String l = reader.readLine();

            while (l != null) {
                String s = l.trim();

                //Beginning of the StringTable block
                if (s.equals("STRINGTABLE") || s.startsWith("STRINGTABLE ")) {
                    inBlock = true;
                }

                //End of the StringTable block
                if (s.equals("END") && inBlock) {
                    inBlock = false;
                }

                // Lines outside a block, the STRINGTABLE and END lines included, are passed over.
                if (!inBlock) {
                    l = reader.readLine();
                } else {
                    // An IDS_ statement whose quoted text is on later lines is joined with single
                    // spaces until a '"' appears: "IDS_OK" then "\"OK\"" gives "IDS_OK \"OK\"". At
                    // end of file a space is added so the key split below still finds one.
                    if (s.startsWith("IDS_")) {
                        while (s.indexOf("\"") < 0) {
                            String next = reader.readLine();

                            //End of file
                            if (next == null) {
                                s = s + " ";
                                break;
                            }

                            s = s + " " + next.trim();
                        }

                        // The key is everything before the first space and the value the rest;
                        // when quotes are present only the text between the first and last '"' is
                        // kept, otherwise the raw remainder is stored. A repeated key keeps its
                        // last value.
                        String key = s.substring(0, s.indexOf(" "));
                        String value = s.substring(s.indexOf(" ") + 1);

                        if (value.indexOf("\"") >= 0) {
                            value = value.substring(value.indexOf("\"") + 1, value.lastIndexOf("\""));
                        }

                        result.put(key, value);
                    }

                    l = reader.readLine();
                }
            }

            reader.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception closeException) {
                }
            }
        }

        return result;
    }

    /**
     * TranslationThread calls this to report progress from its own thread.
     */
    void setStatus(String s) {
        statusField.setText(s);
    }

    /**
     * Adds a table row for the chosen English file, paired with the Chinese path chineseFileName
     * derives; .mc and other endings get an empty Chinese path, to be set with Set Chinese File.
     */
    private void addEnglishButtonActionPerformed(ActionEvent evt) {
        File file;
        if ((file = chooseFile()) != null) {
            String absolutePath;
            String chinesePath = chineseFileName(absolutePath = file.getAbsolutePath());
            tableModel.addRow(absolutePath, chinesePath);
        }
    }

    /**
     * Removes the selected row from the model's pair list and redraws the whole table; with no
     * selection (-1) nothing happens.
     */
    private void removeButtonActionPerformed(ActionEvent evt) {
        int selectedRow;
        if ((selectedRow = table.getSelectedRow()) >= 0) {
            tableModel.pairs.remove(selectedRow);
            tableModel.fireTableDataChanged();
        }
    }

    /**
     * Sets the working English path and overwrites the Chinese path with the derived one, so a
     * differing Chinese file must be picked after the English one.
     */
    private void selectEnglishButtonActionPerformed(ActionEvent evt) {
        File file;
        if ((file = chooseFile()) != null) {
            String absolutePath = file.getAbsolutePath();
            englishPathField.setText(absolutePath);
            chinesePathField.setText(chineseFileName(absolutePath));
        }
    }

    /**
     * Each click starts a new TranslationThread that reads the current paths and rows, leaving the
     * event thread free while it runs.
     */
    private void startButtonActionPerformed(ActionEvent evt) {
        new TranslationThread(this).start();
    }

    private void closeButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
        System.exit(0);
    }

    /**
     * Writes the settings in the format the constructor reads: the two working paths,
     * Source-Total, then a Soource-English-N and a Soource-Chinese-N line for each row, all ending
     * in CRLF. The file is replaced on each save.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
        try {
            FileOutputStream stream = new FileOutputStream(iniFile);
            StringBuilder builder = new StringBuilder();
            builder.append("Working-English=" + englishPathField.getText() + "\r\n");
            builder.append("Working-Chinese=" + chinesePathField.getText() + "\r\n");
            builder.append("Source-Total=" + tableModel.getRowCount() + "\r\n");
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                builder.append("Soource-English-" + i + "=" + tableModel.getValueAt(i, 1) + "\r\n");
                builder.append("Soource-Chinese-" + i + "=" + tableModel.getValueAt(i, 2) + "\r\n");
            }
            builder.append("\r\n");
            // getBytes uses the platform charset, the same one FileReader uses when the
            // constructor reads the file back.
            stream.write(builder.toString().getBytes());
            stream.close();
            JOptionPane.showMessageDialog(this, "Settings saved to file: " + iniFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Settings could not be saved to file: " + iniFile.getAbsolutePath());
        }
    }

    /**
     * A row must be selected before the dialog opens; the chosen path replaces that row's Chinese
     * file and the table is redrawn.
     */
    private void setChineseButtonActionPerformed(ActionEvent evt) {
        int selectedRow;
        File file;
        if ((selectedRow = table.getSelectedRow()) >= 0 && (file = chooseFile()) != null) {
            ((FilePair) tableModel.pairs.get(selectedRow)).chinese = file.getAbsolutePath();
            tableModel.fireTableDataChanged();
        }
    }

    /**
     * Row 0 cannot move up, and the same test rules out -1 (no selection).
     */
    private void moveUpButtonActionPerformed(ActionEvent evt) {
        int selectedRow;
        if ((selectedRow = table.getSelectedRow()) > 0) {
            tableModel.swapRows(selectedRow - 1, selectedRow);
        }
    }

    /**
     * The last row cannot move down.
     */
    private void moveDownButtonActionPerformed(ActionEvent evt) {
        int selectedRow;
        if ((selectedRow = table.getSelectedRow()) >= 0 && selectedRow < table.getRowCount() - 1) {
            tableModel.swapRows(selectedRow, selectedRow + 1);
        }
    }

    /**
     * Uses the Windows look and feel where installed; any failure there is ignored and the default
     * stays. The frame is built on the event dispatch thread.
     */
    public static void main(String[] arg) {
        try {
            UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();
            for (UIManager.LookAndFeelInfo info : lafs) {
                if ("Windows".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());

                    break;
                }
            }
        } catch (Exception ex) {
        }
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new TranslationStringFinder().setVisible(true);
            }
        });
    }

    /**
     * Rows of FilePair in priority order; TranslationThread loads one map per row in this order.
     */
    StringTableModel tableModel = new StringTableModel();
    File iniFile;
    /**
     * Key-to-TranslationEntry map for the working English/Chinese pair, replaced by
     * TranslationThread on each run and used by translate as the last fallback.
     */
    HashMap fileTranslations = new HashMap();
    /**
     * One map per table row, filled by TranslationThread before translation starts and searched in
     * order by translate.
     */
    ArrayList translationMaps = new ArrayList();
    private JButton addEnglishButton;
    private JButton setChineseButton;
    private JButton selectChineseButton;
    private JButton closeButton;
    private JButton moveDownButton;
    private JButton moveUpButton;
    private JButton removeButton;
    private JButton saveButton;
    private JButton selectEnglishButton;
    private JButton startButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel statusLabel;
    private JPanel spacerPanel;
    private JScrollPane jScrollPane1;
    /**
     * Package-visible so TranslationThread can read the paths; the row buttons act on the table's
     * selection.
     */
    JTable table;
    JTextField chinesePathField;
    JTextField englishPathField;
    private JTextField statusField;
}
