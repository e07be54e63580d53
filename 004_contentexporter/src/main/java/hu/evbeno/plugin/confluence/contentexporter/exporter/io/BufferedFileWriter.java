package hu.evbeno.plugin.confluence.contentexporter.exporter.io;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes text to a file in UTF-8, one value per line. The file is created or truncated.
 */
public class BufferedFileWriter implements Closeable {

    private final BufferedWriter writer;

    public BufferedFileWriter(File file) throws IOException {
        writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
    }

    public void println(Object value) throws IOException {
        writer.write(String.valueOf(value));
        writer.newLine();
    }

    @Override
    public void close() throws IOException {
        writer.close();
    }
}
