/*
 * Tracks an export's progress as a phase plus a percentage that starts from the phase's fixed
 * start value. It renders itself as JSON through Jackson.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public class ProgressData {

    public enum ProgressPhase {

        /**
         * Start values lie on one 0–100 scale in declaration order: 0, 25, 50, 90.
         */
        FETCHING_PAGES(0),
        GENERATING_PAGES(25),
        GENERATING_PAGES_WITH_FULL_PAGE_NUMBERS(50),
        CONVERTING_PAGES(90);

        private int startValue;

        ProgressPhase(int startValue) {
            this.startValue = startValue;
        }

        public int getStartValue() {
            return startValue;
        }
    }

    private ProgressPhase phase;

    private Integer progressValue;

    public ProgressData(ProgressPhase phase) {
        this.phase = phase;
        this.progressValue = phase.getStartValue();
    }

    public void incrementProgressValue() {
        // The value is capped at 100 but not at the next phase's start. From CONVERTING_PAGES
        // (90), ten calls reach 100 and further calls keep it there. setProgressValue applies no
        // cap.
        progressValue = Integer.min(100, progressValue + 1);
    }

    public Integer getProgressValue() {
        return progressValue;
    }

    public void setProgressValue(Integer progressValue) {
        this.progressValue = progressValue;
    }

    public ProgressPhase getPhase() {
        return phase;
    }

    @Override
    public String toString() {
        try {
            // Jackson serializes the public getters, giving the properties progressValue and
            // phase, with the phase written as its enum name. A serialization failure yields an
            // empty string.
            return new ObjectMapper().writeValueAsString(this);
        } catch (IOException ioe) {
            return "";
        }
    }
}
