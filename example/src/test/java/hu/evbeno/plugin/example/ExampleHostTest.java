/*
 * Checks the example host end to end over HTTP, using the site directory named "site" and a
 * temporary home directory. The host is started once for the whole class on port 0 and closed
 * after the last test. Each request goes through the get helper, which adds Basic credentials for
 * the named user. The tests cover the user-context endpoint for a signed-in and an anonymous
 * caller, and the page view for a known page, an unknown page and an anonymous visitor.
 */
package hu.evbeno.plugin.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExampleHostTest {

    @TempDir
    static File home;
    private static ExampleHost host;
    private final HttpClient client = HttpClient.newHttpClient();

    @BeforeAll
    static void start() throws Exception {
        // Port 0 leaves the choice of a free port to the host, and the tests read it back through
        // getBaseUrl.
        host = new ExampleHost(new File("site"), home, 0, false);
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    private HttpResponse<String> get(String path, String user) throws Exception {
        // The path is appended to the host's base URL, so it must start with "/".
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(host.getBaseUrl() + path));
        if (user != null) {
            // The credentials are the user name followed by a colon and no password; a null user
            // sends no Authorization header at all.
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":").getBytes(StandardCharsets.UTF_8)));
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void answersSignedInUser() throws Exception {
        HttpResponse<String> response = get("/api/userContext", "admin");
        assertEquals(200, response.statusCode());
        // The body is passed as the failure message so that a failed check shows the JSON that
        // came back.
        assertTrue(response.body().contains("\"admin\":true"), response.body());
    }

    @Test
    void refusesAnonymousUser() throws Exception {
        HttpResponse<String> response = get("/api/userContext", null);
        assertEquals(403, response.statusCode());
        // The refusal comes as a JSON error carrying a messageKey, not as an empty 403.
        assertTrue(response.body().contains("messageKey"), response.body());
    }

    @Test
    void pageViewShowsMacrosDisplayOutputAndNoExportItemWithoutLicence() throws Exception {
        // Page 103 is expected to hold macros whose display output is checked below.
        HttpResponse<String> response = get(ExampleHost.PAGE_VIEW_PATH + "?pageId=103", "admin");
        assertEquals(200, response.statusCode());
        assertTrue(response.body().contains(".....Page break....."), response.body());
        assertTrue(response.body().contains("<div class=\"page-bottom\" style=\"border-radius: 3px;"), response.body());
        // Without a licence the export dialog path must not appear anywhere in the page.
        assertFalse(response.body().contains(ExampleHost.EXPORT_DIALOG_PATH), response.body());
        assertEquals(404, get(ExampleHost.PAGE_VIEW_PATH + "?pageId=999999", "admin").statusCode());
        // An anonymous visitor is redirected with 302 instead of being shown the page.
        assertEquals(302, get(ExampleHost.PAGE_VIEW_PATH + "?pageId=201", null).statusCode());
    }
}
