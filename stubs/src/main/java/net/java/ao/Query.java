// Stand-in for the host (not the real API): only the members the plug-in calls.
package net.java.ao;

/** A select on an entity table: SQL where clause with its parameters, and SQL order clause. */
public class Query {

    private String whereClause;
    private Object[] whereParams = new Object[0];
    private String orderClause;

    public static Query select() {
        return new Query();
    }

    public Query where(String clause, Object... params) {
        this.whereClause = clause;
        this.whereParams = params == null ? new Object[0] : params;
        return this;
    }

    public Query order(String clause) {
        this.orderClause = clause;
        return this;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public Object[] getWhereParams() {
        return whereParams;
    }

    public String getOrderClause() {
        return orderClause;
    }
}
