/*
 * Holds the state of one export: a done flag and its progress data. The public fields and the
 * accessors read and write the same values, and done may be null.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ProgressData;

public class OngoingExport {
    public Boolean done;

    public ProgressData progressData;

    public OngoingExport() {
    }

    public OngoingExport(Boolean done, ProgressData progressData) {
        this.done = done;
        this.progressData = progressData;
    }

    public Boolean getDone() {
        return done;
    }

    public void setDone(Boolean done) {
        this.done = done;
    }

    public ProgressData getProgressData() {
        return progressData;
    }

    public void setProgressData(ProgressData progressData) {
        this.progressData = progressData;
    }
}
