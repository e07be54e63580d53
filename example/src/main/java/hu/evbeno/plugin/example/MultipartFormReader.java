/*
 * Turns a multipart/form-data body into the host's MultipartForm by running Jersey's own multipart
 * reader and copying each part into memory. readFrom asks the injected Providers for the reader of
 * FormDataMultiPart, walks its fields, and stores each part's file name and full bytes under its
 * field name. The parsed multipart is closed once the bytes are copied, and the returned form
 * answers only from the in-memory map. Every part of a field is kept in arrival order, with the
 * first one acting as the single part.
 */
package hu.evbeno.plugin.example;

import com.atlassian.plugins.rest.api.multipart.FilePart;
import com.atlassian.plugins.rest.api.multipart.MultipartForm;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyReader;
import jakarta.ws.rs.ext.Providers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.glassfish.jersey.media.multipart.BodyPartEntity;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

/**
 * Reads a multipart/form-data body as the host's MultipartForm, through Jersey's multipart
 * reader. Jersey does not know a part's size (it reports -1), so each part is read into memory.
 */
@Consumes(MediaType.MULTIPART_FORM_DATA)
public final class MultipartFormReader implements MessageBodyReader<MultipartForm> {

    /**
     * Injected by Jersey; readFrom depends on it to find the multipart reader, so the class only
     * works when registered as a provider.
     */
    @Context
    private Providers providers;

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Only the exact MultipartForm type is taken, not subtypes or other targets.
        return type == MultipartForm.class;
    }

    @Override
    public MultipartForm readFrom(Class<MultipartForm> type, Type genericType, Annotation[] annotations, MediaType mediaType,
                                  MultivaluedMap<String, String> headers, InputStream entity) throws IOException {
        MessageBodyReader<FormDataMultiPart> reader = providers.getMessageBodyReader(FormDataMultiPart.class,
                FormDataMultiPart.class, annotations, mediaType);
        // Insertion order keeps the fields in the order in which Jersey lists them.
        Map<String, List<FilePart>> fields = new LinkedHashMap<>();
        // try-with-resources closes the multipart when the loop ends, so every part's bytes must
        // be copied inside this block.
        try (FormDataMultiPart multiPart = reader.readFrom(FormDataMultiPart.class, FormDataMultiPart.class, annotations,
                mediaType, headers, entity)) {
            for (Map.Entry<String, List<FormDataBodyPart>> field : multiPart.getFields().entrySet()) {
                for (FormDataBodyPart part : field.getValue()) {
                    byte[] data;
                    try (InputStream in = ((BodyPartEntity) part.getEntity()).getInputStream()) {
                        // The whole part is read into memory, since Jersey reports its size as -1
                        // and getSize has to answer exactly.
                        data = in.readAllBytes();
                    }
                    // A repeated field name, such as several fileList parts, builds a list in
                    // arrival order instead of replacing the earlier part.
                    fields.computeIfAbsent(field.getKey(), k -> new ArrayList<>())
                            .add(new BufferedPart(part.getContentDisposition().getFileName(), data));
                }
            }
        }
        return new MultipartForm() {
            @Override
            public FilePart getFilePart(String field) {
                List<FilePart> parts = fields.get(field);
                // An absent field gives null rather than an exception; a present field gives its
                // first part.
                return parts == null ? null : parts.get(0);
            }

            @Override
            public Collection<FilePart> getFileParts(String field) {
                // An unknown field gives an empty immutable list.
                return fields.getOrDefault(field, List.of());
            }
        };
    }

    /**
     * Holds one part's file name and bytes; the file name is null for a plain form field that has
     * no filename attribute.
     */
    private static final class BufferedPart implements FilePart {

        private final String fileName;
        private final byte[] data;

        BufferedPart(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }

        @Override
        public String getValue() {
            // Decodes the bytes as UTF-8 on each call, which is how plain text fields such as a
            // name are read.
            return new String(data, StandardCharsets.UTF_8);
        }

        @Override
        public String getName() {
            return fileName;
        }

        @Override
        public InputStream getInputStream() {
            // A new stream is made on each call, so the content can be read any number of times.
            return new ByteArrayInputStream(data);
        }

        @Override
        public long getSize() {
            return data.length;
        }
    }
}
