package hu.evbeno.plugin.confluence.contentexporter.exporter.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File and stream helpers. Text is read as UTF-8, and every stream given is closed.
 */
public final class IoUtil {

    private IoUtil() {
    }

    /**
     * Writes the whole stream into the file, replacing its content.
     */
    public static void copy(InputStream source, File file) throws IOException {
        try (InputStream in = source; OutputStream out = Files.newOutputStream(file.toPath())) {
            in.transferTo(out);
        }
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static String read(InputStream source) throws IOException {
        try (InputStream in = source) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
