// Stand-in for the host (scheduler): one run of a scheduled job.
package com.atlassian.scheduler;

public interface JobRunnerRequest {
}
