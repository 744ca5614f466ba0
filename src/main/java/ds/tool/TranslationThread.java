package ds.tool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.util.HashMap;

/**
 * One translation run. It rebuilds the lookup maps from the current fields and table, then
 * rewrites the working Chinese file from the working English file. The format is chosen by the
 * English path's ending. Any exception is printed and ends the run.
 */
final class TranslationThread extends Thread
{

    @Override
    public final void run() {
        TranslationStringFinder finder;

        (finder=owner).fileTranslations.clear();
        finder.translationMaps.clear();

        //Load the original English texts and their Chinese translations if it exists...
        FilePair pair;

        (pair = new FilePair()).english = finder.englishPathField.getText();
        pair.chinese = finder.chinesePathField.getText();

        owner.setStatus(new StringBuilder("Reading from file:").append(pair.english).toString());

        // The existing Chinese file is read too, so a key no source file covers keeps its current
        // Chinese text through translate's fallback.
        finder.fileTranslations = finder.loadTranslations(pair);

        // Maps are added in table order, the order translate tries them.
        for(int i = 0; i < owner.tableModel.getRowCount(); i++) {
            FilePair filepair;
            owner.setStatus(new StringBuilder("Reading from file:").append((filepair = ((FilePair)owner.tableModel.pairs.get(i))).english).toString());

            HashMap hashmap = owner.loadTranslations(filepair);

            owner.translationMaps.add(hashmap);
        }
        try {
            String path = owner.englishPathField.getText();
            if(path.endsWith(".properties")) {
                String englishPath = owner.englishPathField.getText();
                String chinesePath = owner.chinesePathField.getText();
                String filename = englishPath.substring(englishPath.lastIndexOf("\\") + 1);
                BufferedReader earlierEnglishLine = new BufferedReader(new FileReader(englishPath));
                BufferedWriter newChineseFile = new BufferedWriter(new FileWriter(chinesePath));
                try {
                String currentEnglishLine = earlierEnglishLine.readLine();
                String currentChineseLine = currentEnglishLine;
                int totalCount = 0;
                int transCount = 0;

                owner.setStatus(new StringBuilder("Translation for file:").append(filename).toString());

                while(currentEnglishLine != null) {
                    String trimmed;
                    if((trimmed = currentEnglishLine.trim()).startsWith(";")) {
                        //Comments...
                        newChineseFile.write(currentChineseLine);
                        newChineseFile.newLine();

                        currentEnglishLine = earlierEnglishLine.readLine();
                        currentChineseLine = currentEnglishLine;
                    } else if(trimmed.isEmpty()) {
                        newChineseFile.write(currentChineseLine);
                        newChineseFile.newLine();

                        currentEnglishLine = earlierEnglishLine.readLine();
                        currentChineseLine = currentEnglishLine;
                    } else {
                        String nextLine;

                        // Continuation lines are joined as readProperties joins them.
                        while(trimmed.endsWith("\\") && (nextLine = earlierEnglishLine.readLine()) != null) {
                            trimmed = trimmed.substring(0, trimmed.length() - 1) + nextLine.trim();
                        }

                        if(trimmed.indexOf("=") < 0) {
                            //Illegal text...
                            newChineseFile.write(currentChineseLine);
                            newChineseFile.newLine();

                            currentEnglishLine = earlierEnglishLine.readLine();
                            currentChineseLine = currentEnglishLine;
                        } else {
                            String key = trimmed.substring(0, trimmed.indexOf("=")).trim();
                            String value = trimmed.substring(trimmed.indexOf("=") + 1);

                            owner.setStatus(new StringBuilder().append(filename).append(": ").append(totalCount).append(":").append(key).toString());
                            totalCount++;

                            String translation;

                            // A key without a translation is not written, so the Chinese file
                            // lists only translated keys; Not-Translated in the status counts the
                            // rest.
                            if((translation = owner.translate(key, value, true)) != null) {
                                newChineseFile.write(key + "=" + translation);
                                newChineseFile.newLine();
                                transCount++;
                            }

                            currentEnglishLine = earlierEnglishLine.readLine();
                            currentChineseLine = currentEnglishLine;
                        }
                    }
                }

                owner.setStatus(new StringBuilder().append(filename).append(": Done.　Total=").append(totalCount).append(", Translated=").append(transCount).append(" Not-Translated=").append(totalCount - transCount).toString());
                } finally {
                newChineseFile.close();
                earlierEnglishLine.close();
                }
            } else if(path.endsWith("root.txt")) {
                String englishPath = owner.englishPathField.getText();
                String chinesePath = owner.chinesePathField.getText();
                String filename = englishPath.substring(englishPath.lastIndexOf("\\") + 1);
                BufferedReader earlierEnglishLine = new BufferedReader(new FileReader(englishPath));
                // English is read with the platform charset and the Chinese file written as UTF-8,
                // matching the flags readRootTxt uses for the two sides.
                BufferedWriter newChineseFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(chinesePath), "UTF8"));
                try {

                owner.setStatus(new StringBuilder("Translation for file:").append(filename).toString());

                String ld = earlierEnglishLine.readLine();
                String lt = ld;

                int totalCount = 0;
                int transCount = 0;

                 while(ld != null) {
                    String trimmed;
                    if((trimmed = ld.trim()).startsWith("/*")) {
                        //Comments...
                        newChineseFile.write(lt);
                        newChineseFile.newLine();

                        //Copy the rest of the block comment
                        while(trimmed != null && !trimmed.endsWith("*/")) {
                            trimmed = earlierEnglishLine.readLine();
                            newChineseFile.write(trimmed);
                            newChineseFile.newLine();

                            if(trimmed != null) {
                                trimmed = trimmed.trim();
                            }
                        }

                        ld = earlierEnglishLine.readLine();
                        lt = ld;
                    } else if(trimmed.isEmpty()) {
                        newChineseFile.write(lt);
                        newChineseFile.newLine();

                        ld = earlierEnglishLine.readLine();
                        lt = ld;
                    } else if(trimmed.contains("root {") || trimmed.contains("root{")) {
                        // replace changes every "root" on the line, so "root {" becomes "zh {".
                        newChineseFile.write(lt.replace("root", "zh"));
                        newChineseFile.newLine();

                        ld = earlierEnglishLine.readLine();
                        lt = ld;
                    } else if(trimmed.contains("cn {") || trimmed.contains("cn{")) {
                        newChineseFile.write(lt.replace("cn", "zh"));
                        newChineseFile.newLine();

                        ld = earlierEnglishLine.readLine();
                        lt = ld;
                    } else if(trimmed.contains("zh {") || trimmed.contains("zh{")) {
                        newChineseFile.write(lt);
                        newChineseFile.newLine();

                        ld = earlierEnglishLine.readLine();
                        lt = ld;
                    } else if(trimmed.contains("} // root")) {
                        newChineseFile.write("} // zh");
                        newChineseFile.newLine();

                        ld = earlierEnglishLine.readLine();
                        lt = ld;
                    } else if(trimmed.contains("} //root")) {
                        newChineseFile.write("} //zh");
                        newChineseFile.newLine();

                        ld = earlierEnglishLine.readLine();
                        lt = ld;
                    } else if(trimmed.contains("activities {") || trimmed.contains("activities{")) {
                        newChineseFile.write(lt);
                        newChineseFile.newLine();

                        ld = earlierEnglishLine.readLine();
                        lt = ld;
                    } else if(trimmed.contains("//activities")) {
                        newChineseFile.write(lt);
                        newChineseFile.newLine();

                        ld = earlierEnglishLine.readLine();
                        lt = ld;
                    } else if(trimmed.contains("id:intvector")) {
                        newChineseFile.write(lt);
                        newChineseFile.newLine();

                        ld = earlierEnglishLine.readLine();
                        lt = ld;
                    } else if(trimmed.contains("{") && trimmed.contains("}") && trimmed.indexOf("\"") == trimmed.lastIndexOf("\"")) {
                        newChineseFile.write(lt);
                        newChineseFile.newLine();

                        ld = earlierEnglishLine.readLine();
                        lt = ld;
                    } else if(trimmed.contains("{") && trimmed.contains("}")) {
                        String key = trimmed.substring(0, trimmed.indexOf("{")).trim();
                        String value = trimmed.substring(trimmed.indexOf("\"") + 1, trimmed.lastIndexOf("\""));

                        owner.setStatus(new StringBuilder().append(filename).append(": ").append(totalCount).append(":").append(key).toString());
                        totalCount++;

                        String translation;

                        if((translation = owner.translate(key, value, false)) != null) {
                            newChineseFile.write(lt.substring(0, lt.indexOf("{")) + lt.substring(lt.indexOf("{")).replace(value, translation));
                            newChineseFile.newLine();

                            transCount++;
                        }

                        ld = earlierEnglishLine.readLine();
                        lt = ld;
                    } else if(trimmed.contains("{") && !trimmed.contains("}")) {
                        // Lines from the key line up to the text:string line are held back and
                        // written only if the entry is translated.
                        StringBuilder newLine2Text = new StringBuilder();

                        newLine2Text.append(lt);
                        newLine2Text.append("\r\n");

                        String key = trimmed.substring(0, trimmed.indexOf("{")).trim();

                        owner.setStatus(new StringBuilder().append(filename).append(": ").append(totalCount).append(":").append(key).toString());
                        totalCount++;

                        ld = earlierEnglishLine.readLine();

                        for(; !ld.contains("text:string"); ld = earlierEnglishLine.readLine()) {
                            newLine2Text.append(ld);
                            newLine2Text.append("\r\n");
                        }

                        String text;

                        // Gathers text lines until one ends in '}', as readRootTxt does, so the
                        // quoted value matches the English text stored for this key.
                        for(text = TranslationStringFinder.trimTrailing(ld); !text.trim().endsWith("}"); text = text + "\r\n" + TranslationStringFinder.trimTrailing(ld)) {
                            ld = earlierEnglishLine.readLine();
                            if(ld == null) {
                                throw new EOFException();
                            }
                        }

                        if(text.contains("{") && text.contains("}")) {
                            String value = text.substring(text.indexOf("\"") + 1, text.lastIndexOf("\""));
                            String translation;

                            if((translation = owner.translate(key, value, false)) != null) {
                                newChineseFile.write(newLine2Text.toString());
                                newChineseFile.write(text.replace(value, translation));
                                newChineseFile.newLine();

                                // Copies the entry's closing lines through the next one ending in
                                // '}'. An untranslated entry skips this, and its lone closing
                                // brace falls to the last branch of the main loop.
                                do {
                                    ld = earlierEnglishLine.readLine();
                                    newChineseFile.write(ld);
                                    newChineseFile.newLine();
                                }
                                while(!ld.trim().endsWith("}"));

                                transCount++;
                            }
                        }

                        ld = earlierEnglishLine.readLine();
                        lt = ld;
                    } else {
                        // Lines matching no branch above, such as a lone "}", are not written.
                        ld = earlierEnglishLine.readLine();
                        lt = ld;
                    }
                }

                owner.setStatus(new StringBuilder().append(filename).append(": Done.　Total=").append(totalCount).append(", Translated=").append(transCount).append(" Not-Translated=").append(totalCount - transCount).toString());
                } finally {
                earlierEnglishLine.close();
                newChineseFile.close();
                }
            } else if(path.endsWith(".rc")) {
                String sEnglishPath = owner.englishPathField.getText();
                String sChinesePath = owner.chinesePathField.getText();
                BufferedReader brFirstLine = new BufferedReader(new FileReader(sEnglishPath));
                // English is read with the platform charset and the output is UTF-16LE. The BOM
                // below is written by hand because Java's UTF-16LE encoder emits none.
                BufferedWriter bwFinalLine = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(sChinesePath), "UTF-16LE"));
                try {

                String filename = sEnglishPath.substring(sEnglishPath.lastIndexOf("\\") + 1);

                owner.setStatus(new StringBuilder("Translation for file:").append(filename).toString());

                int totalCount = 0;
                int transCount = 0;

                String line;
                line = brFirstLine.readLine();

                // original keeps the raw physical lines of the current statement for copying and
                // replacement; trimmed and joined are only for parsing.
                String original = line;

                //Write BOM...
                bwFinalLine.write('\uFEFF');

                //Indicate if the current line is inside STRINGTABLE block
                boolean inEnglishBlock = false;

                while(line != null) {
                    String trimmed;

                    //Beginning of the StringTable block
                    if((trimmed = line.trim()).equals("STRINGTABLE") || trimmed.startsWith("STRINGTABLE ")) {
                        inEnglishBlock = true;
                    }

                    //End of the StringTable block
                    if(trimmed.equals("END") && inEnglishBlock) {
                        inEnglishBlock = false;
                    }

                    // The STRINGTABLE line is copied by the else branch below. The END line is
                    // copied here, after the flag is cleared.
                    if(!inEnglishBlock) {
                        bwFinalLine.write(original);
                        bwFinalLine.newLine();

                        line = brFirstLine.readLine();
                        original = line;
                    } else {
                        String joined = trimmed;

                        if(joined.startsWith("IDS_")) {
                            while(joined.indexOf("\"") < 0) {
                                String next;

                                if ((next = brFirstLine.readLine()) == null) {
                                    //End of file
                                    joined = joined + " ";
                                    break;
                                }

                                // Continuation lines go into original with CRLF so the copied
                                // statement keeps its line breaks.
                                original = original + "\r\n" + next;
                                next = next.trim();
                                joined = joined + " " + next;
                            }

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
                                bwFinalLine.write(original.substring(0, end) + original.substring(end).replace(value, translation));
                                bwFinalLine.newLine();
                                transCount++;
                            }

                            line = brFirstLine.readLine();
                            original = line;
                        } else {
                            //Copy other lines such as "BEGIN" unchanged
                            bwFinalLine.write(original);
                            bwFinalLine.newLine();

                            line = brFirstLine.readLine();
                            original = line;
                        }
                    }
                }

                owner.setStatus(new StringBuilder().append(filename).append(": Done.　Total=").append(totalCount).append(", Translated=").append(transCount).append(" Not-Translated=").append(totalCount - transCount).toString());
                } finally {
                brFirstLine.close();
                bwFinalLine.close();
                }
            } else if(path.endsWith(".mc")) {
                String sEnglishPath = owner.englishPathField.getText();
                String sChinesePath = owner.chinesePathField.getText();

                String filename = sEnglishPath.substring(sEnglishPath.lastIndexOf("\\") + 1);
                BufferedReader brFirstLine = new BufferedReader(new FileReader(sEnglishPath));

                BufferedWriter bwFinalLine;

                //Write BOM
                (bwFinalLine = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(sChinesePath), "UTF-16LE"))).write('\uFEFF');
                try {

                owner.setStatus(new StringBuilder("Translation for file:").append(filename).toString());

                String line;
                line = brFirstLine.readLine();

                String original = line;
                int totalCount = 0;
                int transCount = 0;

                while(line != null) {
                    String trimmed;

                    if ((trimmed = line.trim()).isEmpty()) {
                        bwFinalLine.write(original);
                        bwFinalLine.newLine();

                        line = brFirstLine.readLine();
                        original = line;
                    } else if(trimmed.toLowerCase().startsWith("messageid=")) {
                        String symbolicName = "";
                        String block = original + "\r\n";

                        //Severity
                        String severityLine;
                        severityLine = brFirstLine.readLine();
                        do {
                            trimmed = severityLine.trim();

                            if (trimmed.length() != 0) break;

                            block = block + severityLine + "\r\n";
                            severityLine = brFirstLine.readLine();
                        } while(true);

                        boolean hasSeverity = trimmed.toLowerCase().startsWith("severity");
                        if (hasSeverity) block = block + severityLine + "\r\n";

                        //Facility
                        String facilityLine = hasSeverity ? brFirstLine.readLine() : severityLine;
                        do {
                            trimmed = facilityLine.trim();

                            if (trimmed.length() != 0) break;

                            block = block + facilityLine + "\r\n";
                            facilityLine = brFirstLine.readLine();
                        } while(true);

                        boolean hasFacility = trimmed.toLowerCase().startsWith("facility");
                        if (hasFacility) block = block + facilityLine + "\r\n";

                        //SymbolicName
                        String symbolicNameLine = hasFacility ? brFirstLine.readLine() : facilityLine;
                        do {
                            trimmed = symbolicNameLine.trim();

                            if (trimmed.length() != 0) break;

                            block = block + symbolicNameLine + "\r\n";
                            symbolicNameLine = brFirstLine.readLine();
                        } while(true);

                        // Only a message with a SymbolicName counts toward Total and can be
                        // translated, since readMcFile keys its entries by that name.
                        if(trimmed.contains("SymbolicName=")) {
                            symbolicName = trimmed.substring(trimmed.indexOf("=") + 1).trim();
                            totalCount++;
                        }

                        block = block + symbolicNameLine + "\r\n";

                        //Language
                        String languageLine = brFirstLine.readLine();
                        do {
                            trimmed = languageLine.trim();

                            if (trimmed.length() != 0) break;

                            block = block + languageLine + "\r\n";
                            languageLine = brFirstLine.readLine();
                        } while (true);

                        // replace changes every "English" on the line, so "Language=English"
                        // becomes "Language=Chinese".
                        if (trimmed.contains("Language=English")) {
                            //Replace it with Chinese
                            languageLine = languageLine.replace("English", "Chinese");
                        }

                        block = block + languageLine + "\r\n";

                        //Message text runs until a line holding only "."
                        String text = brFirstLine.readLine();

                        String textLine;
                        textLine = brFirstLine.readLine();

                        while (textLine != null && !textLine.trim().equals(".")) {
                            text = text + "\r\n" + textLine;

                            textLine = brFirstLine.readLine();
                        }

                        String translation;

                        // The whole message, header included, is written only when translated and
                        // ends with a "." line. Untranslated messages are left out of the output.
                        if(symbolicName.length() > 0 && (translation = owner.translate(symbolicName, text, false)) != null) {
                            block = block + translation + "\r\n";
                            block = block + ".\r\n";

                            bwFinalLine.write(block);
                            transCount++;
                        }

                        // The loop above consumed the "." line, so this reads the line after it.
                        line = brFirstLine.readLine();
                        original = line;
                    } else {
                        bwFinalLine.write(original);
                        bwFinalLine.newLine();

                        line = brFirstLine.readLine();
                        original = line;
                    }
                }

                owner.setStatus(new StringBuilder().append(filename).append(": Done.　Total=").append(totalCount).append(", Translated=").append(transCount).append(" Not-Translated=").append(totalCount - transCount).toString());
                } finally {
                brFirstLine.close();
                bwFinalLine.close();
                }
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }
    /**
     * The frame whose fields and table this thread reads and whose maps and status it updates.
     */
    private TranslationStringFinder owner;

    TranslationThread(TranslationStringFinder finder) {
        super();
        owner = finder;
    }
}
