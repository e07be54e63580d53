/*
 * Maps icon CSS classes to highlight-macro icon classes through the enum, whose getCssClass output
 * HighlightMacroBuilder puts on its icon span.
 */
package hu.evbeno.plugin.confluence.contentexporter.util;

public class SvgIconUtil {

    /**
     * Checks substrings in the fixed order info, approve, warning, error and returns the first
     * hit, so 'aui-icon aui-iconfont-warning' gives WARNING; no match gives EMPTY. A null argument
     * throws NullPointerException.
     */
    public static InfoMacroCssClass getInfoMacroCssClassFromAuiIcon(String auiIconCssClass) {
        if (auiIconCssClass.contains("aui-iconfont-info")) {
            return InfoMacroCssClass.INFO;
        } else if (auiIconCssClass.contains("aui-iconfont-approve")) {
            return InfoMacroCssClass.SUCCESS;
        } else if (auiIconCssClass.contains("aui-iconfont-warning")) {
            return InfoMacroCssClass.WARNING;
        } else if (auiIconCssClass.contains("aui-iconfont-error")) {
            return InfoMacroCssClass.ERROR;
        }

        return InfoMacroCssClass.EMPTY;
    }

    public enum InfoMacroCssClass {
        DECISION("decision-macro"),
        INFO("information-macro"),
        NOTE("note-macro"),
        SUCCESS("success-macro"),
        WARNING("warning-macro"),
        ERROR("error-macro"),
        EMPTY("empty");

        private final String macroCssClass;

        InfoMacroCssClass(String macroCssClass) {
            this.macroCssClass = macroCssClass;
        }

        /**
         * Compares against the bare class name, not against getCssClass: 'note-macro' gives NOTE,
         * while 'highlight-macro-icon note-macro' or any unknown label gives EMPTY.
         */
        public static InfoMacroCssClass valueOfLabel(String label) {
            for (InfoMacroCssClass i : InfoMacroCssClass.values()) {
                if (i.macroCssClass.equals(label)) {
                    return i;
                }
            }

            return EMPTY;
        }

        /**
         * Adds the shared icon class as a prefix, e.g. WARNING yields 'highlight-macro-icon
         * warning-macro'.
         */
        public String getCssClass() {
            return String.format("highlight-macro-icon %s", macroCssClass);
        }
    }
}
