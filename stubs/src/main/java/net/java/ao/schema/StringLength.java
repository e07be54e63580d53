// Stand-in for the host (not the real API): only the members the plug-in calls.
package net.java.ao.schema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Column length of a String getter; UNLIMITED makes it a CLOB. Without it, 255. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface StringLength {

    int UNLIMITED = -1;

    int value();
}
