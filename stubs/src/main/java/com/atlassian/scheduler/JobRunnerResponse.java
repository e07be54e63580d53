// Stand-in for the host (scheduler): how a run of a scheduled job ended.
package com.atlassian.scheduler;

public final class JobRunnerResponse {

    private static final JobRunnerResponse SUCCESS = new JobRunnerResponse("success");

    private final String outcome;

    private JobRunnerResponse(String outcome) {
        this.outcome = outcome;
    }

    public static JobRunnerResponse success() {
        return SUCCESS;
    }

    @Override
    public String toString() {
        return outcome;
    }
}
