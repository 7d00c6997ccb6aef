/*
 * Logs an INFO and a DEBUG line through the shared logger, then reads prog.out in the working
 * folder. The INFO line must appear there and the DEBUG line must not. The timestamped marker
 * shows the line came from this run, and getLogger must return the same instance each time.
 */
package gr.dormetix.umldiagdraw.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class LoggerProviderTest {

    @Test
    public void withoutPropertiesInfoAndAboveGoToProgOut() throws Exception {
        String marker = "marker-" + System.nanoTime();
        LoggerProvider.getLogger().info(marker);
        LoggerProvider.getLogger().debug(marker + "-debug");
        assertSame(LoggerProvider.getLogger(), LoggerProvider.getLogger());
        String log = new String(Files.readAllBytes(new File("prog.out").toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("INFO - " + marker));
        assertFalse(log.contains(marker + "-debug"));
    }
}
