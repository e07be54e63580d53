/*
 * Exercises every REST endpoint of the example host over real HTTP against a small site written
 * into a temporary folder. @BeforeAll writes the site description as site.json, starts one host on
 * port 0 and shares it with all tests, so data created or changed by one test stays for the rest.
 * Each request goes through call, which prefixes "/api", adds Basic credentials for the named user
 * and an optional content type, and parses the reply into an Answer of status and JSON.
 * assertError checks the status and the messageKey together, showing the JSON when it fails. The
 * three users cover each tier: admin is a global administrator, editor administers only DOCS, and
 * viewer holds only the rights granted to everyone. upload and part build multipart bodies by hand
 * for the font endpoint.
 */
package hu.evbeno.plugin.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every REST endpoint over HTTP on an example host started on a free port, each with a harmless
 * mistake. Users: admin (Confluence administrator), editor (space administrator of DOCS), viewer.
 */
class RestApiTest {

    /**
     * DOCS is viewable and exportable by all users, and editor may set its permissions; TEAM is
     * limited to admin. Page 102 is a child of 101, which the page-tree test depends on, and 201
     * sits in TEAM, which produces the refusals for viewer.
     */
    private static final String SITE = """
            {"users": [{"name": "admin"}, {"name": "editor"}, {"name": "viewer"}],
             "confluenceAdministrators": ["admin"],
             "defaultSpacePermissions": {"VIEWSPACE": ["*"]},
             "spaces": [
               {"key": "DOCS", "name": "Docs", "permissions": {"VIEWSPACE": ["*"], "EXPORTSPACE": ["*"], "SETSPACEPERMISSIONS": ["editor"]}},
               {"key": "TEAM", "name": "Team", "permissions": {"VIEWSPACE": ["admin"], "EXPORTSPACE": ["admin"], "SETSPACEPERMISSIONS": ["admin"]}}],
             "pages": [
               {"id": 101, "space": "DOCS", "title": "User Guide", "labels": ["guide"], "body": "<p>Guide</p>"},
               {"id": 102, "space": "DOCS", "parent": 101, "title": "Cover Sheet", "body": "<p>Cover</p>"},
               {"id": 201, "space": "TEAM", "title": "Team Home", "body": "<p>Team</p>"}]}
            """;
    private static final String JSON = "application/json";
    /**
     * Shared by every test both to serialize request bodies and to parse replies.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    @TempDir
    static File folder;
    private static ExampleHost host;

    @BeforeAll
    static void start() throws Exception {
        File site = new File(folder, "site");
        Files.createDirectories(site.toPath());
        // The file is written before the host is built, because the host is given this directory
        // when it is constructed.
        Files.writeString(new File(site, "site.json").toPath(), SITE);
        // The home directory is a fresh subfolder of the temporary folder, and port 0 lets the
        // host choose a free port.
        host = new ExampleHost(site, new File(folder, "home"), 0, false);
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    private record Answer(int status, JsonNode json) {
        String key() {
            // path never returns null, so a reply without messageKey, or with no body at all,
            // yields an empty key rather than an exception.
            return json.path("messageKey").asText();
        }
    }

    private static Answer call(String method, String path, String user, String contentType, byte[] body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(host.getBaseUrl() + "/api" + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
        if (user != null) {
            // Only a user name is sent as credentials; a null user makes the request anonymous.
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":").getBytes(StandardCharsets.UTF_8)));
        }
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        HttpResponse<String> response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
        String text = response.body();
        // A 204 reply has an empty body, which becomes a missing node so that later path lookups
        // return defaults rather than failing to parse.
        return new Answer(response.statusCode(), text.isEmpty() ? MAPPER.missingNode() : MAPPER.readTree(text));
    }

    private static Answer get(String path, String user) throws Exception {
        return call("GET", path, user, null, null);
    }

    private static Answer delete(String path, String user) throws Exception {
        return call("DELETE", path, user, null, null);
    }

    private static Answer send(String method, String path, String user, Object body) throws Exception {
        // Any map or object is sent as JSON bytes with a JSON content type.
        return call(method, path, user, JSON, MAPPER.writeValueAsBytes(body));
    }

    private static void assertError(Answer answer, int status, String messageKey) {
        assertEquals(status, answer.status(), answer.json().toString());
        // Both the status and the message key must match; a correct status with the wrong key
        // still fails.
        assertEquals(messageKey, answer.key(), answer.json().toString());
    }

    @Test
    void configurationIsReadByAnyoneAndWrittenByAdmin() throws Exception {
        // Reading the configuration needs no user, and its export permission starts as NONE.
        Answer read = get("/configuration", null);
        assertEquals(200, read.status());
        assertEquals("NONE", read.json().path("exportPermission").asText());

        Map<String, Object> changed = Map.of("pdfExportEnabled", true, "docExportEnabled", false, "htmlExportEnabled", true,
                "pageBreakOptionEnabled", false, "exportPermission", "NONE", "exportPageSelection", "ALL");
        assertError(send("PUT", "/configuration", "viewer", changed), 403, "cex.common.error.permission");
        assertError(send("PUT", "/configuration", null, changed), 403, "cex.common.error.permission");
        // docExportEnabled is still true here, so neither refused PUT changed the stored
        // configuration.
        assertTrue(get("/configuration", null).json().path("docExportEnabled").asBoolean());

        assertEquals(200, send("PUT", "/configuration", "admin", changed).status());
        // The admin's change is stored and shown to other users, so docExportEnabled stays false
        // for any later test.
        assertFalse(get("/configuration", "viewer").json().path("docExportEnabled").asBoolean());
    }

    @Test
    void globalProfilesNeedAnAdminToChange() throws Exception {
        Map<String, Object> body = Map.of("name", "Global", "formatting", Map.of("tocLevel", 3));
        // editor administers only DOCS, so it cannot create a profile that has no space.
        assertError(send("POST", "/profiles", "editor", body), 403, "cex.common.error.permission");
        Answer invalid = send("POST", "/profiles", "admin", Map.of("name", "", "formatting", Map.of()));
        assertError(invalid, 400, "cex.common.error.validation");
        // The validation error lists the failing fields; an empty name comes first in fieldErrors.
        assertEquals("name", invalid.json().path("fieldErrors").path(0).path("fieldName").asText());

        Answer created = send("POST", "/profiles", "admin", body);
        assertEquals(200, created.status(), created.json().toString());
        long id = created.json().path("id").asLong();
        assertEquals(3, created.json().path("formatting").path("tocLevel").asInt());
        assertEquals("Global", get("/profiles/" + id, "viewer").json().path("name").asText());
        // findValuesAsText gathers every "name" value in the returned array, whatever its
        // position.
        assertTrue(get("/profiles/global", "viewer").json().findValuesAsText("name").contains("Global"));

        Map<String, Object> update = Map.of("id", id, "name", "Renamed", "formatting", Map.of("tocLevel", 2));
        assertError(send("PUT", "/profiles/" + id, "viewer", update), 403, "cex.common.error.permission");
        // The path id (id + 1) differs from the id in the body, which gives the invalid-profile
        // error and not notFound.
        assertError(send("PUT", "/profiles/" + (id + 1), "admin", update), 400, "cex.profile.error.invalid");
        // With matching path and body ids, an id that does not exist gives 404.
        assertError(send("PUT", "/profiles/999", "admin", Map.of("id", 999, "name", "x", "formatting", Map.of())), 404, "cex.profile.error.notFound");
        Answer updated = send("PUT", "/profiles/" + id, "admin", update);
        assertEquals("Renamed", updated.json().path("name").asText());
        assertEquals(2, get("/profiles/" + id, "admin").json().path("formatting").path("tocLevel").asInt());

        assertError(delete("/profiles/" + id, "editor"), 403, "cex.common.error.permission");
        assertEquals(204, delete("/profiles/" + id, "admin").status());
        assertError(get("/profiles/" + id, "admin"), 404, "cex.profile.error.notFound");
        // Deleting twice gives notFound the second time, so a delete cannot succeed on the same
        // profile again.
        assertError(delete("/profiles/" + id, "admin"), 404, "cex.profile.error.notFound");
    }

    @Test
    void spaceProfilesNeedSpaceAdminToChangeAndViewToRead() throws Exception {
        assertError(send("POST", "/profiles", "viewer", Map.of("name", "Docs", "space", "DOCS", "formatting", Map.of())),
                403, "cex.common.error.permission");
        // editor may create a profile for DOCS, where it holds SETSPACEPERMISSIONS, although it
        // could not create a global one.
        Answer docs = send("POST", "/profiles", "editor", Map.of("name", "Docs", "space", "DOCS", "formatting", Map.of()));
        assertEquals(200, docs.status(), docs.json().toString());
        Answer team = send("POST", "/profiles", "admin", Map.of("name", "Team", "space", "TEAM", "formatting", Map.of()));
        assertEquals("TEAM", team.json().path("space").asText());

        assertEquals("Docs", get("/profiles/space/DOCS", "viewer").json().path(0).path("name").asText());
        // viewer cannot see TEAM, so the profiles of that space are refused as well.
        assertError(get("/profiles/space/TEAM", "viewer"), 403, "cex.common.error.permission");
        // An anonymous caller is refused even for DOCS, which every signed-in user may view.
        assertError(get("/profiles/space/DOCS", null), 403, "cex.common.error.permission");
        // Fetching a single profile by id checks the view right on its space too.
        assertError(get("/profiles/" + team.json().path("id").asLong(), "viewer"), 403, "cex.common.error.permission");
        // Space profiles never appear in the global list.
        assertFalse(get("/profiles/global", "viewer").json().findValuesAsText("name").contains("Docs"));

        long docsId = docs.json().path("id").asLong();
        Answer noFormatting = send("PUT", "/profiles/" + docsId, "editor", Map.of("id", docsId, "name", "Docs", "space", "DOCS"));
        // Leaving out formatting on update fails validation, and formatting is the field that is
        // reported.
        assertError(noFormatting, 400, "cex.common.error.validation");
        assertEquals("formatting", noFormatting.json().path("fieldErrors").path(0).path("fieldName").asText());
        assertEquals(204, delete("/profiles/" + docsId, "editor").status());
    }

    @Test
    void stylesheetsAreValidatedAndWrittenByAdmin() throws Exception {
        Map<String, Object> body = Map.of("name", "Plain", "description", "red text", "css", "p { color: red; }");
        assertError(send("POST", "/stylesheets", "viewer", body), 403, "cex.common.error.permission");
        // The CSS has an unclosed brace, so the CSS is parsed and a syntax error fails the
        // request.
        Answer invalid = send("POST", "/stylesheets", "admin", Map.of("name", "Broken", "css", "p { color: red"));
        assertError(invalid, 400, "cex.common.error.validation");
        assertEquals("css", invalid.json().path("fieldErrors").path(0).path("fieldName").asText());
        // The field error carries its own message key beside the general validation key.
        assertEquals("cex.stylesheet.error.invalidCss", invalid.json().path("fieldErrors").path(0).path("messageKey").asText());

        Answer created = send("POST", "/stylesheets", "admin", body);
        long id = created.json().path("id").asLong();
        assertEquals("p { color: red; }", get("/stylesheets/" + id, "viewer").json().path("css").asText());
        // An anonymous caller may list stylesheets.
        assertTrue(get("/stylesheets", null).json().findValuesAsText("name").contains("Plain"));
        assertError(get("/stylesheets/999", "viewer"), 404, "cex.stylesheet.error.notFound");

        Map<String, Object> update = Map.of("id", id, "name", "Blue", "css", "h1 { color: blue; }");
        // An update is validated the same way as a create; "h1 {{" is refused as malformed CSS.
        assertError(send("PUT", "/stylesheets/" + id, "admin", Map.of("id", id, "name", "Blue", "css", "h1 {{")), 400, "cex.common.error.validation");
        assertError(send("PUT", "/stylesheets/999", "admin", Map.of("id", 999, "name", "Blue", "css", "h1 {}")), 404, "cex.stylesheet.error.notFound");
        assertEquals("Blue", send("PUT", "/stylesheets/" + id, "admin", update).json().path("name").asText());

        // a profile using the stylesheet is detached from it when the stylesheet is deleted
        Answer profile = send("POST", "/profiles", "admin", Map.of("name", "Styled", "formatting", Map.of("stylesheetId", id)));
        assertError(delete("/stylesheets/" + id, "viewer"), 403, "cex.common.error.permission");
        assertEquals(204, delete("/stylesheets/" + id, "admin").status());
        assertError(delete("/stylesheets/" + id, "admin"), 404, "cex.stylesheet.error.notFound");
        // Once its stylesheet is deleted the profile's stylesheetId reads as 0.
        assertEquals(0, get("/profiles/" + profile.json().path("id").asLong(), "admin").json().path("formatting").path("stylesheetId").asLong());
    }

    @Test
    void fontsAreUploadedAndDeletedByAdmin() throws Exception {
        // The size limit can be read without signing in, and the test site reports 100.
        assertEquals(100, get("/fonts/attachmentMaxSize", null).json().path("attachmentMaxSize").asLong());
        byte[] font;
        try (InputStream in = RestApiTest.class.getResourceAsStream("/fonts/Tinos-Regular.ttf")) {
            // The font comes from the test resources; the same bytes are sent under several names
            // below.
            font = in.readAllBytes();
        }
        assertError(upload("viewer", "Tinos", "tinos.ttf", font), 403, "cex.common.error.permission");
        // A form with no fileList parts is refused with the no-files key.
        assertError(upload("admin", "Tinos"), 400, "cex.fonts.save.error.noFiles");
        // Five files exceed the limit, so the limit is below five.
        assertError(upload("admin", "Tinos", "a.ttf", font, "b.ttf", font, "c.ttf", font, "d.ttf", font, "e.ttf", font),
                400, "cex.fonts.save.error.tooManyFiles");
        // A .woff extension is refused while .ttf is accepted.
        assertError(upload("admin", "Tinos", "tinos.woff", font), 400, "cex.fonts.save.error.invalidExtension");
        // A blank name counts as missing and gives the required-parameters key.
        assertError(upload("admin", " ", "tinos.ttf", font), 400, "cex.common.requiredParams");

        // "Tinos-Bold.OTF" is accepted, so the extension check ignores case.
        Answer saved = upload("admin", "Tinos", "Tinos-Regular.ttf", font, "Tinos-Bold.OTF", font);
        assertEquals(200, saved.status(), saved.json().toString());
        // The stored file names are joined with ", " in upload order.
        assertEquals("Tinos-Regular.ttf, Tinos-Bold.OTF", saved.json().path("fileNames").asText());
        long id = saved.json().path("id").asLong();
        assertTrue(get("/fonts", "viewer").json().findValuesAsText("name").contains("Tinos"));

        assertError(delete("/fonts/" + id, "viewer"), 403, "cex.common.error.permission");
        assertEquals(204, delete("/fonts/" + id, "admin").status());
        // After deletion the font is gone, so a second delete gives notFound.
        assertError(delete("/fonts/" + id, "admin"), 404, "cex.fonts.error.notFound");
    }

    /**
     * Posts the form (name, cssName, then file name and content pairs as fileList parts).
     */
    private static Answer upload(String user, String name, Object... files) throws Exception {
        // The boundary is a fixed string; each part starts with "--" plus the boundary, and the
        // body ends with the closing form written below.
        String boundary = "----restapitest";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        part(body, boundary, "name", null, name.getBytes(StandardCharsets.UTF_8));
        part(body, boundary, "cssName", null, "tinos".getBytes(StandardCharsets.UTF_8));
        // files alternates a file name with its bytes, so it must hold an even number of items; an
        // odd count runs past the end of the array.
        for (int i = 0; i < files.length; i += 2) {
            part(body, boundary, "fileList", (String) files[i], (byte[]) files[i + 1]);
        }
        // The closing boundary carries a trailing "--", which ends the multipart body.
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return call("POST", "/fonts/upload", user, "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    private static void part(ByteArrayOutputStream body, String boundary, String field, String fileName, byte[] data) throws IOException {
        // File parts get a filename and an octet-stream content type, plain fields get neither,
        // and the empty line ends the part headers.
        String header = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\""
                + (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream") + "\r\n\r\n";
        body.write(header.getBytes(StandardCharsets.UTF_8));
        body.write(data);
        // The CRLF ends the part data, so the next boundary starts on its own line.
        body.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void coverPagesAreFoundInTheSpaceAndTheGlobalCoversSpace() throws Exception {
        Answer inSpace = get("/coverPage?term=Cover&spaceKey=DOCS", "viewer");
        // The search in DOCS finds only page 102, "Cover Sheet", and marks it as not global.
        assertEquals(1, inSpace.json().size(), inSpace.json().toString());
        assertEquals(102, inSpace.json().path(0).path("id").asLong());
        assertFalse(inSpace.json().path(0).path("global").asBoolean());
        // without a space only the global covers space is searched
        assertEquals(0, get("/coverPage?term=Cover", "viewer").json().size());

        assertEquals("Cover Sheet", get("/coverPage/102", "viewer").json().path("title").asText());
        assertError(get("/coverPage/999", "viewer"), 404, "cex.coverPage.error.notFound");

        // No global covers page exists at first; the bodiless POST creates it and replies 204,
        // after which exists is true.
        assertFalse(get("/coverPage/globalCoversPage", "admin").json().path("exists").asBoolean());
        assertEquals(204, call("POST", "/coverPage", "admin", null, null).status());
        assertTrue(get("/coverPage/globalCoversPage", "admin").json().path("exists").asBoolean());
    }

    @Test
    void userContextAnswersForTheUserAndForAPage() throws Exception {
        Answer admin = get("/userContext", "admin");
        assertTrue(admin.json().path("admin").asBoolean());
        // The example host runs without a licence, so even admin is reported as unlicensed.
        assertFalse(admin.json().path("licensed").asBoolean());
        assertFalse(get("/userContext", "viewer").json().path("admin").asBoolean());
        assertError(get("/userContext", null), 403, "cex.common.error.permission");

        // viewer may export page 101 because DOCS grants EXPORTSPACE to everyone, but not page 201
        // in TEAM, while admin may export both.
        assertTrue(get("/userContext/101", "viewer").json().path("spaceExportPermission").asBoolean());
        assertFalse(get("/userContext/201", "viewer").json().path("spaceExportPermission").asBoolean());
        assertTrue(get("/userContext/201", "admin").json().path("spaceExportPermission").asBoolean());
        Answer unknown = get("/userContext/999", "admin");
        assertEquals(200, unknown.status(), unknown.json().toString());
        // An unknown page is answered with 200 and no export permission, not with 404.
        assertFalse(unknown.json().path("spaceExportPermission").asBoolean());
    }

    @Test
    void exportGivesPageTreeAndParametersButRefusesJobsWithoutLicence() throws Exception {
        Answer tree = get("/export/101/pageTree", "viewer");
        assertEquals(200, tree.status());
        assertEquals("User Guide", tree.json().path("title").asText());
        // The tree nests child page 102 under 101 and includes each page's labels.
        assertEquals(102, tree.json().path("children").path(0).path("id").asLong());
        assertEquals("guide", tree.json().path("labels").path(0).path("name").asText());
        assertError(get("/export/101/pageTree", null), 403, "cex.common.error.permission");
        assertError(get("/export/201/pageTree", "viewer"), 403, "cex.common.error.permission");
        // The unknown page is checked only with admin, so the 404 cannot be a permission refusal
        // in disguise.
        assertError(get("/export/999/pageTree", "admin"), 404, "cex.export.error.pageNotFound");

        assertEquals(200, get("/export/101/exportParameters", "viewer").status());
        assertError(get("/export/201/exportParameters", "viewer"), 403, "cex.common.error.permission");
        assertError(get("/export/999/exportParameters", "viewer"), 404, "cex.export.error.pageNotFound");

        Map<String, Object> parameters = Map.of("rootContentId", 101, "outputFormat", "PDF", "exportType", "PAGE");
        // An unknown page gives 404 before the licence is checked.
        assertError(send("POST", "/export/999/init", "admin", parameters), 404, "cex.export.error.pageNotFound");
        assertError(send("POST", "/export/101/init", "admin", parameters), 403, "cex.license.error");
        // Even an anonymous caller gets the licence error, so the licence check comes before the
        // permission check for jobs.
        assertError(send("POST", "/export/101/init", null, parameters), 403, "cex.license.error");
        assertError(get("/export/999?hash=abc", "admin"), 404, "cex.export.error.pageNotFound");
        assertError(get("/export/101?hash=abc", "admin"), 403, "cex.license.error");
        // Polling and downloading are refused without a licence even though no page is named.
        assertError(get("/export/poll?hash=abc", "admin"), 403, "cex.license.error");
        assertError(get("/export/download?hash=abc", "admin"), 403, "cex.license.error");
    }
}
