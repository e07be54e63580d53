// Part of the stand-in host: the host's own settings: its home folder, base URL, context path,
// attachment size limit, read-only mode (off unless set), whether it runs as a cluster (Data
// Center; off unless set) and its sign-in page.
package host;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.cluster.ClusterManager;
import com.atlassian.confluence.core.ContextPathHolder;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.settings.GlobalSettingsManager;
import com.atlassian.confluence.setup.settings.Settings;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class HostEnvironment implements BootstrapManager, ApplicationProperties, ContextPathHolder, GlobalSettingsManager,
        AccessModeService, ClusterManager, LoginUriProvider {

    /** The host's sign-in page, below the base URL; it takes the page to return to as "returnTo". */
    public static final String LOGIN_PATH = "/login";

    private final File home;
    private final String contextPath;
    private final Settings settings;
    private volatile boolean readOnly;
    private volatile boolean clustered;

    /**
     * @param baseUrl           the address the host is reached at (context path included), no
     *                          trailing '/'
     * @param contextPath       "" at the root, else e.g. "/wiki"
     * @param attachmentMaxSize the largest upload, in bytes
     */
    public HostEnvironment(File home, String baseUrl, String contextPath, long attachmentMaxSize) {
        this.home = home;
        this.contextPath = contextPath;
        this.settings = new Settings(baseUrl, attachmentMaxSize);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setClustered(boolean clustered) {
        this.clustered = clustered;
    }

    @Override
    public File getLocalHome() {
        return home;
    }

    @Override
    public File getLocalHomeDirectory() {
        return home;
    }

    @Override
    public String getContextPath() {
        return contextPath;
    }

    @Override
    public Settings getGlobalSettings() {
        return settings;
    }

    @Override
    public boolean isReadOnlyAccessModeEnabled() {
        return readOnly;
    }

    @Override
    public boolean isClustered() {
        return clustered;
    }

    @Override
    public URI getLoginUri(URI returnUri) {
        return URI.create(settings.getBaseUrl() + LOGIN_PATH + "?returnTo="
                + URLEncoder.encode(returnUri.toString(), StandardCharsets.UTF_8));
    }
}
