/*
 * Checks that looking up a hash never registered returns null; destroy runs in finally so the
 * service is torn down even if the assertion fails.
 */
package hu.evbeno.plugin.confluence.contentexporter.service;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ExportExecutorServiceTest {

    @Test
    void unknownHashFindsNoExport() throws Exception {
        ExportExecutorService service = new ExportExecutorService(null);
        try {
            assertNull(service.getExportFuture("unknown"));
        } finally {
            service.destroy();
        }
    }
}
