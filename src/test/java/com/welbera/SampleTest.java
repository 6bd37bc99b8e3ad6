/*
 * Runs com.welbera.test.Test on a temporary folder and checks the file it writes, which should
 * hold only the valid visits of user 489f3e87 as millisecond timestamps and minute counts.
 */
package com.welbera;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SampleTest {
    @Test
    void writesEveryVisitOfTheFixedUser(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("a.log"), MainTest.line("489f3e87", "00:00:00") + MainTest.line("aaaa", "00:00:30") + "no quotes\n"
                + MainTest.line("489f3e87", "00:00:45").replace("2017:00:00:45", "2017")
                + MainTest.line("489f3e87", "00:01:30"));
        com.welbera.test.Test.main(new String[]{dir.toString()});
        // The surefire configuration reads times in UTC.
        assertEquals("489f3e87---1494806400000 ::: 24913440\n489f3e87---1494806490000 ::: 24913441\n",
                Files.readString(Path.of("data/logs/test/sample")));
    }
}
