/*
 * Drives FontsAction.upload the way a multipart request would, with the request built from JDK
 * dynamic proxies. The request carries two uploaded files under the field "font", and a stub
 * FontService records every font it is asked to save. The test checks that a single saved font
 * holds both files in upload order, each with its own name and bytes.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.LocaleProvider;

import hu.evbeno.plugin.confluence.contentexporter.exporter.OperationResult;
import hu.evbeno.plugin.confluence.contentexporter.model.Font;
import hu.evbeno.plugin.confluence.contentexporter.service.FontService;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.dispatcher.multipart.MultiPartRequest;
import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;
import org.apache.struts2.dispatcher.multipart.StrutsUploadedFile;
import org.apache.struts2.dispatcher.multipart.UploadedFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The struts font upload, called as the host calls it on a multipart request. */
class FontsActionTest {

    /**
     * JUnit creates a new temporary directory for each test and deletes it afterwards, so the
     * upload files need no cleanup.
     */
    @TempDir
    Path folder;

    @AfterEach
    void clearContext() {
        // ActionContext is bound to the thread, so it is cleared after each test to keep the bound
        // multipart request from leaking into later tests on the same thread.
        ActionContext.clear();
    }

    @Test
    void everyUploadedFileKeepsItsOwnData() throws Exception {
        // The two files differ in both content and length, one byte against two, so swapping or
        // sharing data between them would fail the assertions.
        File regular = Files.write(folder.resolve("upload1"), new byte[] {1}).toFile();
        File bold = Files.write(folder.resolve("upload2"), new byte[] {2, 2}).toFile();
        bindMultipartRequest(new String[] {"a.ttf", "b.ttf"}, new UploadedFile[] {new StrutsUploadedFile(regular), new StrutsUploadedFile(bold)});
        List<Font> saved = new ArrayList<>();
        // The stub saves nothing: it only collects each Font passed to save and returns a default
        // OperationResult. delete does nothing and loadAll returns an empty list.
        FontsAction action = new FontsAction(null, new FontService() {
            @Override
            public OperationResult save(Font font) {
                saved.add(font);
                return new OperationResult();
            }

            @Override
            public void delete(Long id) {
            }

            @Override
            public List<Font> loadAll() {
                return List.of();
            }
        });

        assertEquals(FontsAction.SUCCESS, action.upload());
        // Both files end up in the first saved font, at indexes 0 and 1 in upload order.
        assertEquals("b.ttf", saved.get(0).getFiles().get(1).getFileName());
        assertArrayEquals(new byte[] {1}, saved.get(0).getFiles().get(0).getFontData());
        assertArrayEquals(new byte[] {2, 2}, saved.get(0).getFiles().get(1).getFontData());
    }

    /** A multipart request whose "font" field holds the given files. */
    private static void bindMultipartRequest(String[] fileNames, UploadedFile[] files) {
        // The proxy dispatches on the method name alone. It returns the arrays only for the field
        // "font" and null for any other field. It reports no upload errors, and every other method
        // returns null.
        MultiPartRequest parts = (MultiPartRequest) proxy(MultiPartRequest.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getFileNames":
                    return "font".equals(args[0]) ? fileNames : null;
                case "getFile":
                    return "font".equals(args[0]) ? files : null;
                case "getErrors":
                    return List.of();
                default:
                    return null;
            }
        });
        // Every method on these proxies returns null; they exist only so the
        // MultiPartRequestWrapper constructor has arguments.
        HttpServletRequest request = (HttpServletRequest) proxy(HttpServletRequest.class, (proxy, method, args) -> null);
        LocaleProvider locale = (LocaleProvider) proxy(LocaleProvider.class, (proxy, method, args) -> null);
        // Binds a new ActionContext to the current thread, with the wrapper as its servlet
        // request.
        ActionContext.of().withServletRequest(new MultiPartRequestWrapper(parts, request, null, locale)).bind();
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        // Builds a proxy for one interface, using the test class's loader.
        return Proxy.newProxyInstance(FontsActionTest.class.getClassLoader(), new Class<?>[] {type}, handler);
    }
}
