// Stand-in for the host (not the real API): only the members the plug-in calls.
package net.java.ao;

public interface RawEntity<K> {

    /** Writes the values given to the setters since the entity was loaded or last saved. */
    void save();
}
