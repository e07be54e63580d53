/*
 * Scheduled job that prunes the export temporary directory. Each run resolves the directory
 * through BootstrapUtils and removes old work directories before old fonts, both through
 * TempDirectoryCleaner, then reports success.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone;

import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.scheduler.JobRunnerResponse;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.exporter.TempDirectoryCleaner;

import java.io.File;

import javax.annotation.Nullable;

public class StandaloneTempCleanerJob implements JobRunner {

    private static final Logger logger = Logger.getLogger(StandaloneTempCleanerJob.class);

    private final BootstrapManager bootstrapManager;

    /**
     * One cleaner instance belongs to the job object and is reused on every run.
     */
    private final TempDirectoryCleaner tempDirectoryCleaner = new TempDirectoryCleaner();


    public StandaloneTempCleanerJob(BootstrapManager bootstrapManager) {
        this.bootstrapManager = bootstrapManager;
    }

    @Nullable
    @Override
    public JobRunnerResponse runJob(JobRunnerRequest jobRunnerRequest) {
        // The success response is created before cleanup. An exception thrown by the cleaner
        // propagates out of runJob instead of producing a failure response.
        JobRunnerResponse result = JobRunnerResponse.success();
        File tempDirectory = BootstrapUtils.getTempDirectory(bootstrapManager);
        tempDirectoryCleaner.removeOldWorkDirectories(tempDirectory);
        tempDirectoryCleaner.removeOldFonts(tempDirectory);

        return result;
    }
}
