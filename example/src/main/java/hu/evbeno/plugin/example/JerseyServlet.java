/*
 * Bridges a javax servlet request into a jakarta Jersey application in the same process and writes
 * Jersey's answer back through the servlet response. The service method builds a base URI and a
 * full request URI, copies the method, headers and body stream into a ContainerRequest, and
 * attaches a security context built from the servlet's remote user. It then hands the request to
 * the application handler. The handler calls the nested writer, which copies the status and
 * headers into the servlet response and gives back the servlet output stream. Writing is
 * synchronous: the writer refuses suspension and turns buffering off.
 */
package hu.evbeno.plugin.example;

import jakarta.ws.rs.core.SecurityContext;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.Principal;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerException;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.spi.ContainerResponseWriter;

/**
 * Hands the requests of a (javax) servlet path to a (jakarta) Jersey application in the same
 * process, so one Jetty port serves both.
 */
final class JerseyServlet extends HttpServlet {

    /**
     * Shared by every request this servlet serves; it is transient because the handler is not
     * serialized with the servlet.
     */
    private final transient ApplicationHandler jersey;

    JerseyServlet(ApplicationHandler jersey) {
        this.jersey = jersey;
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        URI base;
        try {
            base = new URI(req.getScheme(), null, req.getServerName(), req.getServerPort(),
                    req.getContextPath() + req.getServletPath() + "/", null, null);
        } catch (URISyntaxException e) {
            // A malformed base is reported as an IOException, which service may throw, so the
            // container fails only this request.
            throw new IOException(e);
        }
        // getRequestURL carries no query string, so the query is appended by hand; without it
        // Jersey would see no query parameters.
        URI uri = URI.create(req.getRequestURL() + (req.getQueryString() == null ? "" : "?" + req.getQueryString()));
        ContainerRequest request = new ContainerRequest(base, uri, req.getMethod(), securityContext(req),
                new MapPropertiesDelegate(), jersey.getConfiguration());
        // The body is handed over as the servlet's own stream, so it can be read only once unless
        // it is buffered below.
        request.setEntityStream(req.getInputStream());
        for (String name : Collections.list(req.getHeaderNames())) {
            // Every value of a repeated header is copied, not just the first.
            request.headers(name, Collections.list(req.getHeaders(name)));
        }
        if (request.getMediaType() != null && "multipart".equals(request.getMediaType().getType())) {
            // a multipart body is read twice: for the @FormParam parameters and as the MultipartForm
            request.bufferEntity();
        }
        // The writer must be set before handle, because Jersey writes the status, headers and body
        // through it.
        request.setWriter(new ResponseWriter(resp));
        // the plug-in's resources answer synchronously, so the response is written on return
        jersey.handle(request);
    }

    private static SecurityContext securityContext(HttpServletRequest req) {
        return new SecurityContext() {
            @Override
            public Principal getUserPrincipal() {
                // Principal has a single abstract method, getName, so a method reference to
                // getRemoteUser serves as the principal; no remote user gives a null principal.
                return req.getRemoteUser() == null ? null : req::getRemoteUser;
            }

            @Override
            public boolean isUserInRole(String role) {
                // Role checks through JAX-RS always say no, so role decisions have to come from
                // somewhere other than this context.
                return false;
            }

            @Override
            public boolean isSecure() {
                return req.isSecure();
            }

            @Override
            public String getAuthenticationScheme() {
                // The scheme is reported as Basic whenever a remote user is set and as null
                // otherwise, matching getUserPrincipal.
                return req.getRemoteUser() == null ? null : SecurityContext.BASIC_AUTH;
            }
        };
    }

    private static final class ResponseWriter implements ContainerResponseWriter {

        private final HttpServletResponse resp;

        ResponseWriter(HttpServletResponse resp) {
            this.resp = resp;
        }

        @Override
        public OutputStream writeResponseStatusAndHeaders(long contentLength, ContainerResponse response) {
            resp.setStatus(response.getStatus());
            response.getStringHeaders().forEach((name, values) -> values.forEach(value -> resp.addHeader(name, value)));
            // Jersey passes a negative length when it does not know the size; the header is then
            // left out and the servlet container picks the framing.
            if (contentLength >= 0) {
                resp.setContentLengthLong(contentLength);
            }
            try {
                return resp.getOutputStream();
            } catch (IOException e) {
                // The IOException is wrapped because this overridden method declares no checked
                // exception.
                throw new ContainerException(e);
            }
        }

        @Override
        public boolean suspend(long timeOut, TimeUnit timeUnit, TimeoutHandler timeoutHandler) {
            // Returning false tells Jersey that asynchronous suspension is not supported.
            return false;
        }

        @Override
        public void setSuspendTimeout(long timeOut, TimeUnit timeUnit) {
        }

        @Override
        public void commit() {
        }

        @Override
        public void failure(Throwable error) {
            // Once the response is committed its status can no longer change, so a late failure
            // leaves the status already sent.
            if (!resp.isCommitted()) {
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }

        @Override
        public boolean enableResponseBuffering() {
            return false;
        }
    }
}
