/*
 * Immutable value pairing a file name with a File, with the two held as separate values.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import java.io.File;

import org.immutables.value.Value;

@Value.Immutable
public abstract class FileData {

    public abstract String fileName();
    public abstract File file();
}
