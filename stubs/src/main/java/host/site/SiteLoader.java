// Part of the stand-in host (the example host's content store): fills a SiteStore from a site
// folder: site.json (users, administrators, spaces with their permissions, pages), the page bodies
// in bodies/<pageId>.xml and the attachments in attachments/<pageId>/<file name>.
package host.site;

import com.atlassian.confluence.pages.Page;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class SiteLoader {

    public static final String SITE_FILE = "site.json";
    public static final String BODIES = "bodies";
    public static final String ATTACHMENTS = "attachments";

    private SiteLoader() {
    }

    public static SiteStore load(Path folder) throws IOException {
        SiteStore store = new SiteStore();
        JsonNode site = new ObjectMapper().readTree(folder.resolve(SITE_FILE).toFile());

        for (JsonNode user : site.path("users")) {
            String name = text(user, "name", null);
            store.addUser(text(user, "key", name), name, text(user, "fullName", name));
        }
        for (JsonNode name : site.path("confluenceAdministrators")) {
            store.addConfluenceAdministrator(name.asText());
        }
        for (JsonNode name : site.path("systemAdministrators")) {
            store.addSystemAdministrator(name.asText());
        }
        site.path("defaultSpacePermissions").fields().forEachRemaining(permission -> {
            for (JsonNode grantee : permission.getValue()) {
                store.addDefaultSpacePermission(permission.getKey(), grantee.asText());
            }
        });

        for (JsonNode space : site.path("spaces")) {
            String key = text(space, "key", null);
            store.addSpace(space.path("id").asLong(0), key, text(space, "name", key), text(space, "description", ""));
            space.path("permissions").fields().forEachRemaining(permission -> {
                for (JsonNode grantee : permission.getValue()) {
                    store.grantSpacePermission(key, permission.getKey(), grantee.asText());
                }
            });
        }

        Map<Long, Long> parents = new HashMap<>();
        for (JsonNode node : site.path("pages")) {
            Page page = readPage(store, folder, node);
            store.addPage(page);
            if (node.hasNonNull("parent")) {
                parents.put(page.getId(), node.get("parent").asLong());
            }
        }
        for (Map.Entry<Long, Long> link : parents.entrySet()) {
            Page parent = store.getPage(link.getValue());
            if (parent == null) {
                throw new IOException("Page " + link.getKey() + " names a parent that is not in the site: " + link.getValue());
            }
            store.getPage(link.getKey()).setParent(parent);
        }

        loadAttachments(store, folder.resolve(ATTACHMENTS));
        return store;
    }

    private static Page readPage(SiteStore store, Path folder, JsonNode node) throws IOException {
        Page page = new Page();
        page.setId(node.path("id").asLong());
        page.setTitle(text(node, "title", ""));
        String spaceKey = text(node, "space", null);
        page.setSpace(store.getSpace(spaceKey));
        if (page.getSpace() == null) {
            throw new IOException("Page " + page.getId() + " names a space that is not in the site: " + spaceKey);
        }
        page.setPosition(node.path("position").asInt(0));
        page.setContentStatus(text(node, "status", "current"));
        page.setVersion(node.path("version").asInt(1));
        page.setCreator(store.getUserByName(text(node, "creator", null)));
        page.setCreationDate(date(text(node, "created", null)));
        page.setLastModifier(store.getUserByName(text(node, "lastModifier", text(node, "creator", null))));
        page.setLastModificationDate(date(text(node, "modified", text(node, "created", null))));
        for (JsonNode label : node.path("labels")) {
            page.addLabel(store.label(label.asText()));
        }
        if (node.has("viewers")) {
            List<String> viewers = new ArrayList<>();
            node.get("viewers").forEach(v -> viewers.add(v.asText()));
            store.restrictViewers(page.getId(), viewers);
        }
        Path bodyFile = folder.resolve(BODIES).resolve(page.getId() + ".xml");
        page.setBodyAsString(Files.isRegularFile(bodyFile)
                ? Files.readString(bodyFile, StandardCharsets.UTF_8)
                : text(node, "body", ""));
        return page;
    }

    private static void loadAttachments(SiteStore store, Path attachments) throws IOException {
        if (!Files.isDirectory(attachments)) {
            return;
        }
        try (Stream<Path> pageFolders = Files.list(attachments)) {
            for (Path pageFolder : (Iterable<Path>) pageFolders::iterator) {
                if (!Files.isDirectory(pageFolder)) {
                    continue;
                }
                long pageId = Long.parseLong(pageFolder.getFileName().toString());
                try (Stream<Path> files = Files.list(pageFolder)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        if (Files.isRegularFile(file)) {
                            store.putAttachment(pageId, file.getFileName().toString(), Files.readAllBytes(file));
                        }
                    }
                }
            }
        }
    }

    private static String text(JsonNode node, String field, String fallback) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? fallback : value.asText();
    }

    /**
     * @param value an instant ("2024-05-01T10:00:00Z") or a day ("2024-05-01", its start in UTC)
     */
    private static Date date(String value) {
        if (value == null) {
            return null;
        }
        if (value.length() == 10) {
            return Date.from(LocalDate.parse(value).atStartOfDay(ZoneOffset.UTC).toInstant());
        }
        return Date.from(Instant.parse(value));
    }
}
