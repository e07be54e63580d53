// Stand-in for the host (scheduler): a job the host runs on a schedule.
package com.atlassian.scheduler;

public interface JobRunner {

    /**
     * @return how the run ended; null tells nothing
     */
    JobRunnerResponse runJob(JobRunnerRequest request);
}
