package hu.evbeno.plugin.confluence.contentexporter.exporter;

/**
 * Progress of one export. The export thread replaces the data object on each change and the poll
 * reads it from another thread, so a reader always sees a complete ProgressData.
 */
public class Progress {

    private volatile ProgressData data;

    public ProgressData getData() {
        return data;
    }

    public void setData(ProgressData data) {
        this.data = data;
    }

    /**
     * Moves the current phase's value from its start value towards the start value of nextPhase,
     * in proportion to index out of total.
     */
    public void calculateProgressValue(ProgressData.ProgressPhase nextPhase, int index, int total) {
        ProgressData current = data;
        int start = current.getPhase().getStartValue();
        ProgressData next = new ProgressData(current.getPhase());
        next.setProgressValue(start + (nextPhase.getStartValue() - start) * index / total);
        data = next;
    }
}
