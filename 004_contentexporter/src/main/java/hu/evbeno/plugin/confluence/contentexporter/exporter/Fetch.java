package hu.evbeno.plugin.confluence.contentexporter.exporter;

/**
 * The enum Fetch.
 */
public enum Fetch {
    /**
     * Ancestor fetch.
     */
    ANCESTOR,

    /**
     * Parent hierarchy fetch.
     */
    PARENT_HIERARCHY,

    /**
     * Body in export view fetch.
     */
    BODY_IN_EXPORT_VIEW {
        @Override
        public boolean isViewFormat() {
            return true;
        }

        @Override
        public String toString() {
            // toString gives the body representation name, export_view, not the constant name.
            // name() is unchanged.
            return "export_view";
        }
    },

    /**
     * Body view fetch.
     */
    BODY_IN_VIEW {
        @Override
        public boolean isViewFormat() {
            return true;
        }

        @Override
        public String toString() {
            return "view";
        }
    },

    /**
     * Position fetch.
     */
    POSITION,

    /**
     * Space fetch.
     */
    SPACE,

    /**
     * Version info fetch.
     */
    VERSION_INFO,

    /**
     * Label fetch.
     */
    LABEL;

    /**
     * Is view format.
     *
     * @return the boolean
     */
    public boolean isViewFormat() {
        // Only BODY_IN_EXPORT_VIEW and BODY_IN_VIEW override this to return true. Every other
        // constant is not a view format.
        return false;
    }
}
