// Stand-in for the host (Confluence): a macro could not produce its output.
package com.atlassian.confluence.macro;

public class MacroExecutionException extends Exception {

    public MacroExecutionException(String message) {
        super(message);
    }
}
