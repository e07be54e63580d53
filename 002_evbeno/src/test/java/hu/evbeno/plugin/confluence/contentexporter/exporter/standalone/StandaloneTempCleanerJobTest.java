/*
 * Checks the standalone temp cleaner job against a home directory supplied by a lambda. An export
 * folder whose modification time is two days old must be deleted together with its contents. A
 * folder created just now must survive the run.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StandaloneTempCleanerJobTest {

    @Test
    void deletesOldExportFoldersAndKeepsNewOnes(@TempDir File home) {
        File temp = BootstrapUtils.getTempDirectory(() -> home);
        File old = new File(temp, "exp_old");
        File recent = new File(temp, "exp_new");
        // The nested "part" folder makes the old folder non-empty, so the job has to delete it
        // recursively for the assertion to hold.
        assertTrue(new File(old, "part").mkdirs() && recent.mkdirs());
        assertTrue(old.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)));

        new StandaloneTempCleanerJob(() -> home).runJob(null);

        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
