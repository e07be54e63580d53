/*
 * Runs as a scheduled job that clears stale export leftovers from the plugin's temp directory
 * under the Confluence local home. It removes old work directories first, then old fonts.
 * TempDirectoryCleaner decides which entries count as old.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone;

import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.scheduler.JobRunnerResponse;

import hu.evbeno.plugin.confluence.contentexporter.exporter.TempDirectoryCleaner;

import java.io.File;

import javax.annotation.Nullable;

public class StandaloneTempCleanerJob implements JobRunner {

    private final BootstrapManager bootstrapManager;
    private final TempDirectoryCleaner tempDirectoryCleaner = new TempDirectoryCleaner();

    public StandaloneTempCleanerJob(BootstrapManager bootstrapManager) {
        this.bootstrapManager = bootstrapManager;
    }

    @Nullable
    @Override
    public JobRunnerResponse runJob(JobRunnerRequest jobRunnerRequest) {

        // Success is reported no matter what the cleaning does; an exception thrown by the cleaner
        // propagates out of runJob instead of producing a failure response.
        JobRunnerResponse result = JobRunnerResponse.success();
        File tempDirectory = BootstrapUtils.getTempDirectory(bootstrapManager);
        tempDirectoryCleaner.removeOldWorkDirectories(tempDirectory);
        tempDirectoryCleaner.removeOldFonts(tempDirectory);
        return result;
    }
}
