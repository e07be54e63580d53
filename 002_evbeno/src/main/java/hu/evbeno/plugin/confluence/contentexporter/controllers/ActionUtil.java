/*
 * Static helpers that write JSON bodies, error statuses and file downloads to the response that
 * ServletActionContext binds to the current Struts action. They therefore work only on the thread
 * that is handling an action request. Each JSON or file method ends with flushBuffer, which
 * commits the response, so any status must be set before the body is written.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the actions' answers (JSON, errors, exported files) straight to the current response.
 */
public final class ActionUtil {

    private static final Logger logger = LoggerFactory.getLogger(ActionUtil.class);
    private static final String JSON_CONTENT_TYPE = "application/json;charset=UTF-8";

    private ActionUtil() {
    }

    public static void sendJsonResponse(String json) throws IOException {
        HttpServletResponse response = ServletActionContext.getResponse();
        response.setContentType(JSON_CONTENT_TYPE);
        response.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        response.flushBuffer();
    }

    public static void sendJsonResponse(JsonNode json) throws IOException {
        sendJsonResponse(json.toString());
    }

    public static void sendBadRequest(String message) throws IOException {
        // sendError hands the status and message to the servlet container's error handling, so no
        // JSON body is written here.
        ServletActionContext.getResponse().sendError(HttpServletResponse.SC_BAD_REQUEST, message);
    }

    public static void sendBadRequest(JsonNode json) throws IOException {
        // The status is set before sendJsonResponse writes and flushes, because a committed
        // response can no longer change its status.
        ServletActionContext.getResponse().setStatus(HttpServletResponse.SC_BAD_REQUEST);
        sendJsonResponse(json);
    }

    public static void setInternalServerError() {
        ServletActionContext.getResponse().setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }

    public static void sendInternalServerError(JsonNode json) throws IOException {
        setInternalServerError();
        sendJsonResponse(json);
    }

    public static void sendFileResponse(String filename, String contentType, File file, String hash) throws IOException {
        logger.debug("Sending {} of export {}", file, hash);
        HttpServletResponse response = ServletActionContext.getResponse();
        response.setContentType(contentType);
        // The length comes from the file on disk and is set before streaming, so the client knows
        // the full size in advance.
        response.setContentLengthLong(file.length());
        // Uses the RFC 5987 filename* form so that non-ASCII names survive. URLEncoder turns
        // spaces into "+", which this header would read literally, so each "+" is replaced by
        // "%20". For example, "my report.pdf" becomes "my%20report.pdf".
        response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''"
                + URLEncoder.encode(filename, StandardCharsets.UTF_8).replace("+", "%20"));
        Files.copy(file.toPath(), response.getOutputStream());
        response.flushBuffer();
    }
}
