/*
 * Runs one translation pass away from the event thread: it reloads the source maps into the owning
 * TranslationStringFinder, then rewrites the working English file as the working Chinese file,
 * line by line. The English path's ending selects a branch for .properties, root.txt, .rc or .mc
 * files; each branch copies structural lines, looks up keyed entries with owner.translate and
 * writes a translated entry where the English one stood. The maps must be loaded before any
 * translate call, because translate reads owner.translationMaps and owner.fileTranslations.
 * Progress and final counts are shown through owner.setStatus.
 */
package ds.tool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStreamWriter;

/**
 * Holds a reference to its owner and nothing else; run reads all its input from the owner and
 * reports through it.
 */
final class TranslationThread extends Thread
{

    @Override
    public final void run() {
        // Clearing first keeps maps from an earlier run out of this one; translationMaps is
        // refilled below and fileTranslations replaced.
        owner.fileTranslations.clear();
        owner.translationMaps.clear();

        //Load the original English texts and their Chinese translations if it exists...
        FilePair pair;

        (pair = new FilePair()).english = owner.englishPathField.getText();
        pair.chinese = owner.chinesePathField.getText();

        owner.setStatus(new StringBuilder("Reading from file:").append(pair.english).toString());

        // The working pair's existing Chinese file is read here, before the branch below opens the
        // same path for writing and truncates it, so its translations survive as the fallback.
        owner.fileTranslations = owner.loadTranslations(pair);

        // One map per table row, appended in row order so translate tries them by priority.
        for(int i = 0; i < owner.tableModel.getRowCount(); i++) {
            FilePair filepair;
            owner.setStatus(new StringBuilder("Reading from file:").append((filepair = ((FilePair)owner.tableModel.pairs.get(i))).english).toString());

            owner.translationMaps.add(owner.loadTranslations(filepair));
        }
        try {
            String path = owner.englishPathField.getText();
            // These are the same endsWith tests as loadTranslations; with any other ending the
            // maps are loaded and nothing is written.
            if(path.endsWith(".properties")) {
                String englishPath = owner.englishPathField.getText();
                String chinesePath = owner.chinesePathField.getText();
                // The name after the last backslash, for status text: C:\res\Msg.properties gives
                // Msg.properties; a path with no backslash is used whole.
                String filename = englishPath.substring(englishPath.lastIndexOf("\\") + 1);
                BufferedReader englishReader = new BufferedReader(new FileReader(englishPath));
                // FileWriter writes with the platform charset; non-ASCII text is escaped by
                // translate because escape is true below.
                BufferedWriter chineseWriter = new BufferedWriter(new FileWriter(chinesePath));
                try {
                String currentEnglishLine = englishReader.readLine();
                String currentChineseLine = currentEnglishLine;
                // totalCount counts keyed lines and transCount those written with a translation;
                // the difference is reported as Not-Translated.
                int totalCount = 0;
                int transCount = 0;

                owner.setStatus(new StringBuilder("Translation for file:").append(filename).toString());

                while(currentEnglishLine != null) {
                    String trimmed;
                    // Lines starting with ';' and blank lines are copied as they are.
                    if((trimmed = currentEnglishLine.trim()).startsWith(";")) {
                        //Comments...
                        chineseWriter.write(currentChineseLine);
                        chineseWriter.newLine();

                        currentEnglishLine = englishReader.readLine();
                        currentChineseLine = currentEnglishLine;
                    } else if(trimmed.isEmpty()) {
                        chineseWriter.write(currentChineseLine);
                        chineseWriter.newLine();

                        currentEnglishLine = englishReader.readLine();
                        currentChineseLine = currentEnglishLine;
                    } else {
                        String nextLine;

                        // Continuation lines are joined as readProperties joins them.
                        while(trimmed.endsWith("\\") && (nextLine = englishReader.readLine()) != null) {
                            trimmed = trimmed.substring(0, trimmed.length() - 1) + nextLine.trim();
                        }

                        if(trimmed.indexOf("=") < 0) {
                            //Illegal text...
                            chineseWriter.write(currentChineseLine);
                            chineseWriter.newLine();

                            currentEnglishLine = englishReader.readLine();
                            currentChineseLine = currentEnglishLine;
                        } else {
                            // The key is the trimmed text before the first '='; the written line
                            // is rebuilt as key=translation, so spacing around '=' and any
                            // continuation layout are not kept.
                            String key = trimmed.substring(0, trimmed.indexOf("=")).trim();
                            String value = trimmed.substring(trimmed.indexOf("=") + 1);

                            owner.setStatus(new StringBuilder().append(filename).append(": ").append(totalCount).append(":").append(key).toString());
                            totalCount++;

                            String translation;

                            // An entry with no translation is left out of the Chinese file.
                            if((translation = owner.translate(key, value, true)) != null) {
                                chineseWriter.write(key + "=" + translation);
                                chineseWriter.newLine();
                                transCount++;
                            }

                            currentEnglishLine = englishReader.readLine();
                            currentChineseLine = currentEnglishLine;
                        }
                    }
                }

                owner.setStatus(new StringBuilder().append(filename).append(": Done.　Total=").append(totalCount).append(", Translated=").append(transCount).append(" Not-Translated=").append(totalCount - transCount).toString());
                } finally {
                chineseWriter.close();
                englishReader.close();
                }
            } else if(path.endsWith("root.txt")) {
                String englishPath = owner.englishPathField.getText();
                String chinesePath = owner.chinesePathField.getText();
                String filename = englishPath.substring(englishPath.lastIndexOf("\\") + 1);
                BufferedReader englishReader = new BufferedReader(new FileReader(englishPath));
                // Output is UTF-8, the encoding readRootTxt uses for a Chinese root.txt, while the
                // English file is read with the platform charset.
                BufferedWriter chineseWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(chinesePath), "UTF8"));
                try {

                owner.setStatus(new StringBuilder("Translation for file:").append(filename).toString());

                String line = englishReader.readLine();
                String original = line;

                int totalCount = 0;
                int transCount = 0;

                 while(line != null) {
                    String trimmed;
                    if((trimmed = line.trim()).startsWith("/*")) {
                        //Comments...
                        chineseWriter.write(original);
                        chineseWriter.newLine();

                        //Copy the rest of the block comment
                        while(trimmed != null && !trimmed.endsWith("*/")) {
                            trimmed = englishReader.readLine();
                            chineseWriter.write(trimmed);
                            chineseWriter.newLine();

                            if(trimmed != null) {
                                trimmed = trimmed.trim();
                            }
                        }

                        line = englishReader.readLine();
                        original = line;
                    } else if(trimmed.isEmpty()) {
                        chineseWriter.write(original);
                        chineseWriter.newLine();

                        line = englishReader.readLine();
                        original = line;
                    } else if(trimmed.contains("root {") || trimmed.contains("root{")) {
                        chineseWriter.write(original.replace("root", "zh"));
                        chineseWriter.newLine();

                        line = englishReader.readLine();
                        original = line;
                    } else if(trimmed.contains("cn {") || trimmed.contains("cn{")) {
                        chineseWriter.write(original.replace("cn", "zh"));
                        chineseWriter.newLine();

                        line = englishReader.readLine();
                        original = line;
                    } else if(trimmed.contains("zh {") || trimmed.contains("zh{")) {
                        chineseWriter.write(original);
                        chineseWriter.newLine();

                        line = englishReader.readLine();
                        original = line;
                    } else if(trimmed.contains("} // root")) {
                        chineseWriter.write("} // zh");
                        chineseWriter.newLine();

                        line = englishReader.readLine();
                        original = line;
                    } else if(trimmed.contains("} //root")) {
                        chineseWriter.write("} //zh");
                        chineseWriter.newLine();

                        line = englishReader.readLine();
                        original = line;
                    } else if(trimmed.contains("activities {") || trimmed.contains("activities{")) {
                        chineseWriter.write(original);
                        chineseWriter.newLine();

                        line = englishReader.readLine();
                        original = line;
                    } else if(trimmed.contains("//activities")) {
                        chineseWriter.write(original);
                        chineseWriter.newLine();

                        line = englishReader.readLine();
                        original = line;
                    } else if(trimmed.contains("id:intvector")) {
                        chineseWriter.write(original);
                        chineseWriter.newLine();

                        line = englishReader.readLine();
                        original = line;
                    } else if(trimmed.contains("{") && trimmed.contains("}") && trimmed.indexOf("\"") == trimmed.lastIndexOf("\"")) {
                        chineseWriter.write(original);
                        chineseWriter.newLine();

                        line = englishReader.readLine();
                        original = line;
                    } else if(trimmed.contains("{") && trimmed.contains("}")) {
                        String key = trimmed.substring(0, trimmed.indexOf("{")).trim();
                        String value = trimmed.substring(trimmed.indexOf("\"") + 1, trimmed.lastIndexOf("\""));

                        owner.setStatus(new StringBuilder().append(filename).append(": ").append(totalCount).append(":").append(key).toString());
                        totalCount++;

                        String translation;

                        if((translation = owner.translate(key, value, false)) != null) {
                            // The replacement starts at the first '{', so a key that contains the
                            // English text is left intact: title { "Main" } with the translation
                            // "Zhu" becomes title { "Zhu" }.
                            chineseWriter.write(original.substring(0, original.indexOf("{")) + original.substring(original.indexOf("{")).replace(value, translation));
                            chineseWriter.newLine();

                            transCount++;
                        }

                        line = englishReader.readLine();
                        original = line;
                    } else if(trimmed.contains("{") && !trimmed.contains("}")) {
                        // A multi-line entry's first line and the lines before text:string are
                        // held back, so none of the entry is written unless a translation is
                        // found.
                        StringBuilder heldLines = new StringBuilder();

                        heldLines.append(original);
                        heldLines.append("\r\n");

                        String key = trimmed.substring(0, trimmed.indexOf("{")).trim();

                        owner.setStatus(new StringBuilder().append(filename).append(": ").append(totalCount).append(":").append(key).toString());
                        totalCount++;

                        line = englishReader.readLine();

                        for(; !line.contains("text:string"); line = englishReader.readLine()) {
                            heldLines.append(line);
                            heldLines.append("\r\n");
                        }

                        String text;

                        // Text lines are gathered with CRLF until one ends in '}', keeping
                        // indentation but not trailing blanks; the text between the first and last
                        // '"' equals what readRootTxt stores, so the lookup can match.
                        for(text = TranslationStringFinder.trimTrailing(line); !text.trim().endsWith("}"); text = text + "\r\n" + TranslationStringFinder.trimTrailing(line)) {
                            line = englishReader.readLine();
                            if(line == null) {
                                throw new EOFException();
                            }
                        }

                        if(text.contains("{") && text.contains("}")) {
                            String value = text.substring(text.indexOf("\"") + 1, text.lastIndexOf("\""));
                            String translation;

                            if((translation = owner.translate(key, value, false)) != null) {
                                // Written in order: the held lines, the translated text, then the
                                // entry's remaining lines up to one ending in '}'.
                                chineseWriter.write(heldLines.toString());
                                chineseWriter.write(text.replace(value, translation));
                                chineseWriter.newLine();

                                do {
                                    line = englishReader.readLine();
                                    chineseWriter.write(line);
                                    chineseWriter.newLine();
                                }
                                while(!line.trim().endsWith("}"));

                                transCount++;
                            }
                        }

                        line = englishReader.readLine();
                        original = line;
                    } else {
                        line = englishReader.readLine();
                        original = line;
                    }
                }

                owner.setStatus(new StringBuilder().append(filename).append(": Done.　Total=").append(totalCount).append(", Translated=").append(transCount).append(" Not-Translated=").append(totalCount - transCount).toString());
                } finally {
                englishReader.close();
                chineseWriter.close();
                }
            } else if(path.endsWith(".rc")) {
                String sEnglishPath = owner.englishPathField.getText();
                String sChinesePath = owner.chinesePathField.getText();
                BufferedReader englishReader = new BufferedReader(new FileReader(sEnglishPath));
                // Output is UTF-16LE with a byte order mark written first, matching how readRc
                // reads a Chinese .rc file.
                BufferedWriter chineseWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(sChinesePath), "UTF-16LE"));
                try {

                String filename = sEnglishPath.substring(sEnglishPath.lastIndexOf("\\") + 1);

                owner.setStatus(new StringBuilder("Translation for file:").append(filename).toString());

                int totalCount = 0;
                int transCount = 0;

                String line;
                line = englishReader.readLine();

                String original = line;

                //Write BOM...
                chineseWriter.write('\uFEFF');

                //Indicate if the current line is inside STRINGTABLE block
                boolean inStringTable = false;

                while(line != null) {
                    String trimmed;

                    //Beginning of the StringTable block
                    if((trimmed = line.trim()).equals("STRINGTABLE") || trimmed.startsWith("STRINGTABLE ")) {
                        inStringTable = true;
                    }

                    //End of the StringTable block
                    if(trimmed.equals("END") && inStringTable) {
                        inStringTable = false;
                    }

                    // Lines outside STRINGTABLE blocks, the END line included, are copied
                    // unchanged.
                    if(!inStringTable) {
                        chineseWriter.write(original);
                        chineseWriter.newLine();

                        line = englishReader.readLine();
                        original = line;
                    } else {
                        String joined = trimmed;

                        if(joined.startsWith("IDS_")) {
                            // Continuation lines are joined for parsing as readRc joins them,
                            // while the variable original gathers the raw lines with CRLF so a
                            // translated statement keeps its layout.
                            while(joined.indexOf("\"") < 0) {
                                String next;

                                if ((next = englishReader.readLine()) == null) {
                                    //End of file
                                    joined = joined + " ";
                                    break;
                                }

                                original = original + "\r\n" + next;
                                next = next.trim();
                                joined = joined + " " + next;
                            }

                            // Key and value are split as readRc splits them, so the key matches
                            // the one stored in the maps.
                            String key = joined.substring(0, joined.indexOf(" "));

                            owner.setStatus(new StringBuilder().append(filename).append(": ").append(totalCount).append(":").append(key).toString());
                            totalCount++;

                            String value = joined.substring(joined.indexOf(" ") + 1);

                            if(value.indexOf("\"") >= 0) {
                                value = value.substring(value.indexOf("\"") + 1, value.lastIndexOf("\""));
                            }

                            String translation;

                            if ((translation = owner.translate(key, value, false)) != null) {
                                // The English text is replaced wherever it appears after the key
                                // in the statement's raw lines. Untranslated IDS_ statements are
                                // left out of the output.
                                int end = original.indexOf(key) + key.length();
                                chineseWriter.write(original.substring(0, end) + original.substring(end).replace(value, translation));
                                chineseWriter.newLine();
                                transCount++;
                            }

                            line = englishReader.readLine();
                            original = line;
                        } else {
                            //Copy other lines such as "BEGIN" unchanged
                            chineseWriter.write(original);
                            chineseWriter.newLine();

                            line = englishReader.readLine();
                            original = line;
                        }
                    }
                }

                owner.setStatus(new StringBuilder().append(filename).append(": Done.　Total=").append(totalCount).append(", Translated=").append(transCount).append(" Not-Translated=").append(totalCount - transCount).toString());
                } finally {
                englishReader.close();
                chineseWriter.close();
                }
            } else if(path.endsWith(".mc")) {
                String sEnglishPath = owner.englishPathField.getText();
                String sChinesePath = owner.chinesePathField.getText();

                String filename = sEnglishPath.substring(sEnglishPath.lastIndexOf("\\") + 1);
                BufferedReader englishReader = new BufferedReader(new FileReader(sEnglishPath));

                BufferedWriter chineseWriter;

                //Write BOM
                (chineseWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(sChinesePath), "UTF-16LE"))).write('\uFEFF');
                try {

                owner.setStatus(new StringBuilder("Translation for file:").append(filename).toString());

                String line;
                line = englishReader.readLine();

                String original = line;
                int totalCount = 0;
                int transCount = 0;

                while(line != null) {
                    String trimmed;

                    if ((trimmed = line.trim()).isEmpty()) {
                        chineseWriter.write(original);
                        chineseWriter.newLine();

                        line = englishReader.readLine();
                        original = line;
                    } else if(trimmed.toLowerCase().startsWith("messageid=")) {
                        String symbolicName = "";
                        String block = original + "\r\n";

                        //Severity
                        String severityLine;
                        // Blank lines before the Severity line are kept in block, and the first
                        // non-blank line is tested next.
                        severityLine = englishReader.readLine();
                        do {
                            trimmed = severityLine.trim();

                            if (trimmed.length() != 0) break;

                            block = block + severityLine + "\r\n";
                            severityLine = englishReader.readLine();
                        } while(true);

                        boolean hasSeverity = trimmed.toLowerCase().startsWith("severity");
                        if (hasSeverity) block = block + severityLine + "\r\n";

                        //Facility
                        String facilityLine = hasSeverity ? englishReader.readLine() : severityLine;
                        do {
                            trimmed = facilityLine.trim();

                            if (trimmed.length() != 0) break;

                            block = block + facilityLine + "\r\n";
                            facilityLine = englishReader.readLine();
                        } while(true);

                        boolean hasFacility = trimmed.toLowerCase().startsWith("facility");
                        if (hasFacility) block = block + facilityLine + "\r\n";

                        //SymbolicName
                        String symbolicNameLine = hasFacility ? englishReader.readLine() : facilityLine;
                        do {
                            trimmed = symbolicNameLine.trim();

                            if (trimmed.length() != 0) break;

                            block = block + symbolicNameLine + "\r\n";
                            symbolicNameLine = englishReader.readLine();
                        } while(true);

                        // A block is counted and looked up only when it has a SymbolicName; that
                        // name is the key, as in readMcFile.
                        if(trimmed.contains("SymbolicName=")) {
                            symbolicName = trimmed.substring(trimmed.indexOf("=") + 1).trim();
                            totalCount++;
                        }

                        // The line is kept in block whether or not it held SymbolicName=.
                        block = block + symbolicNameLine + "\r\n";

                        //Language
                        String languageLine = englishReader.readLine();
                        do {
                            trimmed = languageLine.trim();

                            if (trimmed.length() != 0) break;

                            block = block + languageLine + "\r\n";
                            languageLine = englishReader.readLine();
                        } while (true);

                        // Language=English becomes Language=Chinese; any other Language value is
                        // kept.
                        if (trimmed.contains("Language=English")) {
                            //Replace it with Chinese
                            languageLine = languageLine.replace("English", "Chinese");
                        }

                        block = block + languageLine + "\r\n";

                        //Message text runs until a line holding only "."
                        String text = englishReader.readLine();

                        String textLine;
                        textLine = englishReader.readLine();

                        // The '.' line is consumed here and written again after the translation.
                        while (textLine != null && !textLine.trim().equals(".")) {
                            text = text + "\r\n" + textLine;

                            textLine = englishReader.readLine();
                        }

                        String translation;

                        // The joined message text serves as the English text, so it must match the
                        // stored text under keysMatch; without a translation the whole block is
                        // dropped.
                        if(symbolicName.length() > 0 && (translation = owner.translate(symbolicName, text, false)) != null) {
                            block = block + translation + "\r\n";
                            block = block + ".\r\n";

                            chineseWriter.write(block);
                            transCount++;
                        }

                        line = englishReader.readLine();
                        original = line;
                    } else {
                        chineseWriter.write(original);
                        chineseWriter.newLine();

                        line = englishReader.readLine();
                        original = line;
                    }
                }

                owner.setStatus(new StringBuilder().append(filename).append(": Done.　Total=").append(totalCount).append(", Translated=").append(transCount).append(" Not-Translated=").append(totalCount - transCount).toString());
                } finally {
                englishReader.close();
                chineseWriter.close();
                }
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }
    private TranslationStringFinder owner;

    TranslationThread(TranslationStringFinder finder) {
        super();
        owner = finder;
    }
}
