package ds.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TranslationThreadTest {

    @TempDir
    Path dir;

    private String write(String name, String... lines) throws IOException {
        Path p = dir.resolve(name);
        Files.write(p, Arrays.asList(lines), StandardCharsets.ISO_8859_1);
        return p.toString();
    }

    /** Runs the finder's translation of english into chinese and returns the lines it wrote there. */
    private static List<String> translate(TranslationStringFinder finder, String english, String chinese, Charset charset)
            throws Exception {
        finder.englishPathField.setText(english);
        finder.chinesePathField.setText(chinese);

        Thread thread = new TranslationThread(finder);
        thread.start();
        thread.join(10000);

        return Files.readAllLines(new File(chinese).toPath(), charset);
    }

    @Test
    void translatesPropertiesFromTwoSourcePairs() throws Exception {
        TranslationStringFinder finder = new TranslationStringFinder();
        // Row 1 wins over row 2 for "Save"; row 2 alone knows "Open file" under another key.
        finder.tableModel.addRow(write("a.properties", "save=Save", "long=First part second part"),
                write("a_zh.properties", "save=\\u4fdd\\u5b58", "long=\\u957f"));
        finder.tableModel.addRow(write("b.properties", "store=Save", "open=Open file"),
                write("b_zh.properties", "store=\\u5b58", "open=\\u6253\\u5f00"));

        String english = write("work.properties", "; header", "save=Save", "", "openFile=Open file",
                "long=First part \\", "   second part", "missing=Nothing");
        String chinese = dir.resolve("work_zh.properties").toString();
        List<String> out = translate(finder, english, chinese, StandardCharsets.ISO_8859_1);
        assertEquals(Arrays.asList("; header", "save=\\u4fdd\\u5b58", "", "openFile=\\u6253\\u5f00", "long=\\u957f"), out);
        finder.dispose();
    }

    /**
     * root.txt: a one-line entry without quoted text (an integer) is copied as it is, in the source pair and in
     * the file, and an entry whose key equals its English text keeps its key.
     */
    @Test
    void translatesRootTxtPastEntriesWithoutText() throws Exception {
        TranslationStringFinder finder = new TranslationStringFinder();
        Files.createDirectories(dir.resolve("a"));
        Files.createDirectories(dir.resolve("w"));
        finder.tableModel.addRow(write("a/root.txt", "root {", "  cnt:int { 5 }", "  OK { \"OK\" }", "  title { \"Main\" }", "} // root"),
                write("a/zh.txt", "zh {", "  cnt:int { 5 }", "  OK { \"Hao\" }", "  title { \"Zhu\" }", "} // zh"));

        String english = write("w/root.txt", "root {", "  cnt:int { 5 }", "  OK { \"OK\" }", "  title { \"Main\" }", "} // root");
        String chinese = dir.resolve("w/zh.txt").toString();
        List<String> out = translate(finder, english, chinese, StandardCharsets.UTF_8);
        assertEquals(Arrays.asList("zh {", "  cnt:int { 5 }", "  OK { \"Hao\" }", "  title { \"Zhu\" }", "} // zh"), out);
        finder.dispose();
    }
}
