/*
 * End-to-end tests that write access-log lines into a temporary folder, run Main on it, and
 * compare the captured standard output against a report assembled from header and row helpers. The
 * run helper swaps System.out for a buffer, restores it afterwards, and returns only the text
 * error.log gained during the run, so one log shared by every run still gives per-test errors. The
 * expected reports list users by page count and apply the topK limit of 5 from info.properties.
 */
package com.welbera;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MainTest {
    // info.properties in the working directory sets topK=5.
    private static final String NOTICE = "LogAnalyzer Error Log ::: Number of users less than 5\n";

    @TempDir
    Path mDir;

    /**
     * Package-private so SampleTest can build its input with it; an empty id yields a bare "/s/p/"
     * path.
     */
    static String line(String id, String time){
        return "10.0.0.1 - - [15/May/2017:" + time + " +0100] \"GET /s/p/" + id + " HTTP/1.1\" 200 10 \"-\" \"Mozilla\"\n";
    }

    private static String report(int total, String... rows){
        return "\n---------- Log Analytics Report ----------\n\n\nTotal Unique Users: " + total
                + "\n\nid \t\t # pages \t # sess \t longest \t shortest\n" + String.join("", rows);
    }

    private static String row(String id, int pages, int sessions, int longest, int shortest){
        return id + " \t " + pages + " \t\t " + sessions + " \t\t " + longest + " \t\t " + shortest + "\n";
    }

    /** Runs Main and returns its standard output, then what it appended to error.log. */
    private static String[] run(String... args) throws IOException {
        Path errorLog = Path.of("error.log");
        // Records the log's size first so earlier runs' text can be cut off below.
        long before = Files.exists(errorLog) ? Files.size(errorLog) : 0;
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            Main.main(args);
        } finally {
            // Restored in finally so a throwing run leaves later tests printing normally.
            System.setOut(out);
        }
        String errors = Files.exists(errorLog) ? Files.readString(errorLog).substring((int) before) : "";
        return new String[]{captured.toString(), errors};
    }

    @Test
    void reportCoversEveryFileAndOrdersTiesById() throws IOException {
        Files.writeString(mDir.resolve("a.log"), line("aaaa", "00:00:00") + line("bbbb", "00:01:00") + line("aaaa", "00:02:00"));
        Files.writeString(mDir.resolve("b.log"), line("aaaa", "00:03:30") + line("cccc", "00:05:00"));
        // Pages are counted across both files: aaaa at 00:00, 00:02 and 00:03:30 gives 3 pages in
        // one session of 210 seconds, reported as 3 minutes; cccc and bbbb tie at 1 page, and cccc
        // is listed first.
        assertEquals(NOTICE + report(3, row("aaaa", 3, 1, 3, 3), row("cccc", 1, 1, 0, 0), row("bbbb", 1, 1, 0, 0)),
                run(mDir.toString())[0]);
    }

    @Test
    void sessionSplitsOnlyAfterMoreThanTenMinutes() throws IOException {
        Files.writeString(mDir.resolve("a.log"), line("aaaa", "00:00:00") + line("aaaa", "00:10:00")
                + line("aaaa", "00:20:01") + line("aaaa", "00:21:59"));
        // Gaps of exactly 10:00 stay in one session (length 10), while 10:01 opens a second, whose
        // 1:59 span reports as 1.
        assertEquals(NOTICE + report(1, row("aaaa", 4, 2, 10, 1)), run(mDir.toString())[0]);
    }

    @Test
    void topKDropsTheFewestViewsAndCountsSameSecondVisits() throws IOException {
        Files.writeString(mDir.resolve("a.log"), line("aaaa", "00:00:00") + line("aaaa", "00:00:00") + line("bbbb", "00:00:00")
                + line("cccc", "00:00:00") + line("dddd", "00:00:00") + line("eeee", "00:00:00") + line("ffff", "00:00:00"));
        // Six users reach topK, so no notice is printed; aaaa's two same-second visits count as 2
        // pages, and bbbb is the tied user left out.
        assertEquals(report(6, row("aaaa", 2, 1, 0, 0), row("ffff", 1, 1, 0, 0), row("eeee", 1, 1, 0, 0),
                row("dddd", 1, 1, 0, 0), row("cccc", 1, 1, 0, 0)), run(mDir.toString())[0]);
    }

    @Test
    void badLinesAndSubfoldersAreLoggedAndSkipped() throws IOException {
        Files.createDirectory(mDir.resolve("sub"));
        Files.writeString(mDir.resolve("a.log"), "\n" + line("aaaa", "00:00:00") + line("", "00:00:00")
                + line("bbbb", "00:00:00").replace("May", "Mya") + "no quotes\n" + line("cccc", "00:00:00").replace("2017:00:00:00", "2017")
                + line("aaaa", "00:01:00"));
        String[] result = run(mDir.toString());
        assertEquals(NOTICE + report(1, row("aaaa", 2, 1, 1, 1)), result[0]);
        // The trailing newline pins the date-only message so nothing may follow the date.
        for (String error : new String[]{"sub is a directory", "Line number:  1 --->  No entry", "Line number:  3 ---> /s/p/",
                "Line number: 4 ---> 15/Mya/2017 00:00:00", "Line number: 5 ---> no quotes", "Line number: 6 ---> 15/May/2017\n"}) {
            assertTrue(result[1].contains(error), error);
        }
    }

    @Test
    void badArgumentsAreLoggedWithoutReport() throws IOException {
        String[] result = run();
        assertEquals("", result[0]);
        assertTrue(result[1].contains("No arguments found."));
        // A relative path is refused just like a missing argument, with nothing printed.
        result = run("data/logs");
        assertEquals("", result[0]);
        assertTrue(result[1].contains("Improper absolute path."));
    }

    @Test
    void missingDirectoryAndBadTopKPrintEmptyReport() throws IOException {
        Path properties = Path.of("info.properties");
        String saved = Files.readString(properties);
        Files.writeString(properties, "topK=five\n");
        String[] result;
        try {
            result = run(mDir.resolve("none").toString());
        } finally {
            // The real properties file is put back even if the run throws.
            Files.writeString(properties, saved);
        }
        assertEquals(NOTICE + report(0), result[0]);
        assertTrue(result[1].contains("Directory not found."));
        assertTrue(result[1].contains("Error in Reading Properties ---> For input string: \"five\""));
    }
}
