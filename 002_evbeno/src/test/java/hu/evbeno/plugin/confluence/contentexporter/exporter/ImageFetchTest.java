/*
 * Checks how images reach an export: a StandaloneImageFetcher over the host attachment store and
 * an HTTP fetcher, a full HTML export that pulls a remote image into the zip, and HttpUtil's
 * redirect handling. A loopback HTTP server is started once for the class. It answers each path
 * with either the image bytes or a 302 whose Location the tests choose. Its base URL sits in a
 * static field that the handler's redirect table also reads, so that field is set before the
 * server starts. Each export test opens its own fixture over a new temporary directory.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.sun.net.httpserver.HttpServer;

import host.site.SiteDownloadResourceManager;

import hu.evbeno.plugin.confluence.contentexporter.exception.InvalidRedirectProtocolException;
import hu.evbeno.plugin.confluence.contentexporter.exception.MissingRedirectTargetException;
import hu.evbeno.plugin.confluence.contentexporter.exception.TooManyRedirectException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.HttpUtil;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.StandaloneImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.imageloader.ConfluenceImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.imageloader.ExternalHttpImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.model.OutputFormat;
import hu.evbeno.plugin.confluence.contentexporter.util.ImageIO;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ways an image reaches an export: attachments through the host's download resources, data:
 * URLs, and absolute URLs over HTTP (a server on 127.0.0.1 started here), SVG read by ImageIO.
 */
class ImageFetchTest {

    /**
     * Expected bytes for every image source. The server writes exactly this array for /image.png,
     * and the data: URL case re-encodes it, so byte-for-byte equality can be asserted.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEElEQVR4nGNgWMCAHQ0tCQChqSgBLAuG2wAAAABJRU5ErkJggg==");

    private static HttpServer server;
    private static String remote;

    /**
     * JUnit makes a new directory for each test method, and it is handed to that test's
     * ExportFixture.
     */
    @TempDir
    Path home;

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default. Binding
        // to loopback keeps the server local to the test.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The port is read after binding, so it is the one actually chosen.
        remote = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /moved-twice points absolutely at /moved, which points relatively at /image.png, so
            // that fetch takes two hops. /loop points at itself, and /ftp and /file point at
            // non-HTTP schemes. Any other path, such as /nowhere, gets no Location.
            String location = switch (path) {
                case "/moved" -> "/image.png";
                case "/moved-twice" -> remote + "/moved";
                case "/loop" -> "/loop";
                case "/ftp" -> "ftp://127.0.0.1/image.png";
                case "/file" -> "file:///etc/hostname";
                default -> null;
            };
            if (location != null) {
                exchange.getResponseHeaders().add("Location", location);
            }
            // Only /image.png answers 200 with its exact length. Every other path answers 302 with
            // length -1, meaning no body. So /nowhere is a redirect without a target.
            exchange.sendResponseHeaders(path.equals("/image.png") ? 200 : 302, path.equals("/image.png") ? PNG.length : -1);
            if (path.equals("/image.png")) {
                exchange.getResponseBody().write(PNG);
            }
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @Test
    void attachmentsDataUrlsAndRemoteImagesAreFetched() throws Exception {
        try (ExportFixture fixture = new ExportFixture(home, "alice")) {
            // As the assertions show, /download attachment paths, relative or on BASE_URL, are
            // served from the fixture's store, and other http URLs go to the external fetcher.
            StandaloneImageFetcher fetcher = new StandaloneImageFetcher(ExportFixture.BASE_URL,
                    new ConfluenceImageFetcher(new SiteDownloadResourceManager(fixture.store, "")), new ExternalHttpImageFetcher());
            byte[] chart = fixture.store.getAttachment(100, "chart.png");
            // The same attachment is reached two ways: by a relative path with an extra id
            // argument, and by an absolute URL whose query holds an escaped &amp;. Both give the
            // stored bytes, so the query does not become part of the file name.
            assertArrayEquals(chart, read(fetcher.createImageInputStream("/download/attachments/100/chart.png", "100", null)));
            assertArrayEquals(chart, read(fetcher.createImageInputStream(ExportFixture.BASE_URL
                    + "/download/attachments/100/chart.png?version=1&amp;api=v2")));
            assertArrayEquals(PNG, read(fetcher.createImageInputStream("data:image/png;base64," + Base64.getEncoder().encodeToString(PNG))));
            assertEquals("a b", new String(read(fetcher.createImageInputStream("data:text/plain,a%20b")), StandardCharsets.US_ASCII));
            assertArrayEquals(PNG, read(fetcher.createImageInputStream(remote + "/image.png")));
            assertArrayEquals(PNG, read(fetcher.createImageInputStream(remote + "/moved-twice")));
            // Failures give null, not an exception: a missing attachment and a file: URL alike.
            assertNull(fetcher.createImageInputStream("/download/attachments/100/missing.png"));
            assertNull(fetcher.createImageInputStream("file:///etc/hostname"), "no local files");

            BufferedImage logo = ImageIO.read(fetcher.createImageInputStream("/download/attachments/101/logo.svg"));
            assertEquals(80, logo.getWidth());
            assertEquals(40, logo.getHeight());

            // attachments follow their page: bob may not see page 104
            fixture.store.putAttachment(104, "secret.png", PNG);
            // Readable while the current user may see page 104. Once the thread-local user is
            // switched to another account, the same path gives null, so access is checked on each
            // call.
            assertArrayEquals(PNG, read(fetcher.createImageInputStream("/download/attachments/104/secret.png")));
            AuthenticatedUserThreadLocal.set(fixture.store.getUserByName("bob"));
            assertNull(fetcher.createImageInputStream("/download/attachments/104/secret.png"));
        }
    }

    @Test
    void aRemoteImageInAPageBecomesAFileOfTheExport() throws Exception {
        try (ExportFixture fixture = new ExportFixture(home, "alice")) {
            // The page body is replaced with one image on /moved, so the export has to follow a
            // redirect to get its bytes.
            fixture.store.getPage(103).setBodyAsString("<p>Remote: <img src=\"" + remote + "/moved\"/></p>");
            try (ZipFile zip = new ZipFile(fixture.export(ExportFixture.parameters(OutputFormat.HTML, 100, 103L)))) {
                String page = new String(zip.getInputStream(zip.getEntry("page103.html")).readAllBytes(), StandardCharsets.UTF_8);
                // The remote src is rewritten to a relative name inside the zip, and that entry
                // holds the served bytes.
                assertTrue(page.contains("<img src=\"img_1.png\""), page);
                assertArrayEquals(PNG, zip.getInputStream(zip.getEntry("img_1.png")).readAllBytes());
            }
        }
    }

    @Test
    void redirectsAreFollowedOnlyToHttpTargetsAndNotForever() throws Exception {
        try (InputStream in = HttpUtil.openConnectionCheckRedirects(remote + "/moved")) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
        // A self-redirect ends in TooManyRedirectException, whose message ends with the looping
        // URL. ftp and file targets give InvalidRedirectProtocolException naming the scheme. A 302
        // without Location gives MissingRedirectTargetException.
        assertTrue(assertThrows(TooManyRedirectException.class, () -> HttpUtil.openConnectionCheckRedirects(remote + "/loop"))
                .getMessage().endsWith("/loop"));
        assertTrue(assertThrows(InvalidRedirectProtocolException.class, () -> HttpUtil.openConnectionCheckRedirects(remote + "/ftp"))
                .getMessage().contains("ftp"));
        assertTrue(assertThrows(InvalidRedirectProtocolException.class, () -> HttpUtil.openConnectionCheckRedirects(remote + "/file"))
                .getMessage().contains("file"));
        assertThrows(MissingRedirectTargetException.class, () -> HttpUtil.openConnectionCheckRedirects(remote + "/nowhere"));
        // the image fetcher gives no image instead
        assertNull(new ExternalHttpImageFetcher().createImageInputStream(remote + "/loop"));
    }

    /**
     * Reads the whole stream and closes it. A null argument fails with a NullPointerException at
     * readAllBytes, so it is only used where a stream is expected.
     */
    private static byte[] read(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }
}
