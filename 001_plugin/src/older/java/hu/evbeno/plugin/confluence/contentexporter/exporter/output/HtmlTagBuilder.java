/*
 * Builds single HTML tag strings through chained calls. A static factory creates a builder for one
 * tag name, id, classs, href and attribute add attributes to it, and toString renders either the
 * opening tag with its attributes or, for builders made by tagClose, a closing tag. Builders are
 * mutable, and each factory call returns a new one.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HtmlTagBuilder {

    /**
     * These run during class initialization; toString still sees OPEN_TAG and CLOSE_TAG because
     * static final fields initialized with string literals are compile-time constants, inlined
     * even though they are declared further down.
     */
    public static final String HTML_CLOSE = tagClose("html").toString();
    public static final String DIV_CLOSE = tagClose("div").toString();
    public static final String BODY_CLOSE = tagClose("body").toString();
    public static final String A_CLOSE = tagClose("a").toString();

    private final String tagName;
    private boolean isOpen = true;
    private boolean isEmpty = false;
    /**
     * A HashMap, so attributes may be rendered in any order; setting a name again replaces its
     * value, and a null value renders only the bare name.
     */
    private Map<String, String> attributes = new HashMap<>();

    private static final String OPEN_TAG = "<";
    private static final String CLOSE_TAG = ">";

    public static HtmlTagBuilder HTML() {
        return tag("html");
    }

    public static HtmlTagBuilder DIV() {
        return tag("div");
    }

    public static HtmlTagBuilder BODY() {
        return tag("body");
    }

    public static HtmlTagBuilder A() {
        return tag("a");
    }

    public HtmlTagBuilder id(String id) {
        return attribute("id", id);
    }

    /**
     * Appends to any existing class list with one space between, so
     * DIV().classs("page").classs("a","b") yields class 'page a b'; an empty argument list leaves
     * an existing value as it was.
     */
    public HtmlTagBuilder classs(String... classs) {
        String oldClass = attributes.get("class") == null ? "" : attributes.get("class");
        return attribute("class", oldClass + ((oldClass.length() > 0 && classs.length > 0) ? " " : "") +  String.join(" ", Arrays.asList(classs)));
    }

    public HtmlTagBuilder href(String href) {
        return attribute("href", href);
    }

    public HtmlTagBuilder attribute(String name) {
        return attribute(name, null);
    }

    public HtmlTagBuilder attribute(String name, String value) {
        attributes.put(name, value);
        return this;
    }

    /**
     * Closing builders render only </name> and ignore any attributes and the empty flag.
     */
    public static HtmlTagBuilder tagClose(String tagName) {
        return tag(tagName).setClose();
    }

    public static HtmlTagBuilder tag(String tagName) {
        return new HtmlTagBuilder(tagName);
    }

    private HtmlTagBuilder(String tagName) {
        this.tagName = tagName;
    }

    public HtmlTagBuilder setEmpty() {
        isEmpty = true;
        return this;
    }

    private HtmlTagBuilder setClose() {
        isOpen = false;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (isOpen) {
            sb.append(OPEN_TAG).append(tagName);
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                if (null != attribute.getValue()) {
                    sb.append(" ").append(attribute.getKey()).append("='").append(attribute.getValue()).append("'");
                } else {
                    sb.append(" ").append(attribute.getKey());
                }
            }
            // setEmpty makes the tag self-closing, e.g. <br/>.
            if (isEmpty) {
                sb.append("/");
            }
            sb.append(CLOSE_TAG);
        } else {
            sb.append(OPEN_TAG).append("/").append(tagName).append(CLOSE_TAG);
        }
        return sb.toString();
    }
}
