// Part of the stand-in host: the host's key pair (RSA, kept in memory), made on request. Until
// then the host has no trusted-application identity.
package host;

import com.atlassian.confluence.security.trust.KeyPairInitialiser;
import com.atlassian.confluence.security.trust.TrustedApplicationsManager;
import com.atlassian.security.auth.trustedapps.CurrentApplication;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

public class HostKeyPair implements TrustedApplicationsManager, KeyPairInitialiser {

    private volatile KeyPair keyPair;

    @Override
    public CurrentApplication getCurrentApplication() {
        return keyPair == null ? null : new CurrentApplication() {
        };
    }

    @Override
    public synchronized void initConfluenceKey() throws NoSuchAlgorithmException {
        if (keyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        }
    }
}
