/*
 * Serves an HTML page on GET by rendering /gui/react/index.vm, but only to a logged-in user who
 * maps to an existing Confluence user. Anyone else is redirected to the login page, with the full
 * requested URL (query string included) as the place to return to. An optional space key is looked
 * up first: a known key adds the space id to the template context, and an unknown one ends the
 * request with 404.
 */
package hu.evbeno.plugin.confluence.contentexporter.newcontrollers;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminController extends HttpServlet {

    /**
     * Name of the optional query parameter that carries a space key.
     */
    private static final String SPACE_KEY = "space";

    @ComponentImport
    private final UserManager userManager;

    @ComponentImport
    private final UserAccessor userAccessor;

    @ComponentImport
    private final LoginUriProvider loginUriProvider;

    @ComponentImport
    private final SpaceManager spaceManager;

    @ComponentImport
    private final TemplateRenderer templateRenderer;

    @Inject
    public AdminController(UserManager userManager, UserAccessor userAccessor, LoginUriProvider loginUriProvider, SpaceManager spaceManager,
                           TemplateRenderer templateRenderer) {
        this.userManager = userManager;
        this.userAccessor = userAccessor;
        this.loginUriProvider = loginUriProvider;
        this.spaceManager = spaceManager;
        this.templateRenderer = templateRenderer;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {

        try {
            UserKey userKey = userManager.getRemoteUserKey(req);
            ConfluenceUser confluenceUser = userAccessor.getExistingUserByKey(userKey);
            // A key with no matching existing user is sent to login the same way as an anonymous
            // request.
            if (userKey == null || confluenceUser == null) {
                redirectToLogin(req, resp);
                return;
            }

            Map<String, Object> context = new HashMap<>();
            String spaceKey = req.getParameter(SPACE_KEY);
            // Set before branching, so the 404 response also carries this content type.
            resp.setContentType("text/html;charset=utf-8");

            if (spaceKey != null) {
                Space space = spaceManager.getSpace(spaceKey);
                // Nothing is rendered here; the response has only the 404 status.
                if (space == null) {
                    resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
                context.put("spaceId", space.getId());
            }

            // Without the space parameter the context is empty, so the template gets no spaceId.
            templateRenderer.render("/gui/react/index.vm", context, resp.getWriter());
        } catch (IOException e) {
            // Wraps the checked exception because doGet is declared here without throws clauses.
            throw new RuntimeException(e);
        }


    }

    private void redirectToLogin(HttpServletRequest req, HttpServletResponse resp)
            throws IOException
    {
        resp.sendRedirect(loginUriProvider.getLoginUri(getUri(req)).toASCIIString());
    }

    private URI getUri(HttpServletRequest req) {
        // The request URL excludes the query string, so it is re-appended, e.g. /admin plus
        // space=ABC gives /admin?space=ABC.
        StringBuffer builder = req.getRequestURL();
        if (req.getQueryString() != null) {
            builder.append("?");
            builder.append(req.getQueryString());
        }
        // URI.create throws IllegalArgumentException on a malformed string, which the IOException
        // catch does not handle.
        return URI.create(builder.toString());
    }

}
