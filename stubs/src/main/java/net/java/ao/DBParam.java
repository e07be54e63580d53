// Stand-in for the host (not the real API): only the members the plug-in calls.
package net.java.ao;

/** A column value given to ActiveObjects.create. */
public class DBParam {

    private final String field;
    private final Object value;

    public DBParam(String field, Object value) {
        this.field = field;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public Object getValue() {
        return value;
    }
}
