package abbi.io.abbisdk;

import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Lets HTTPS connections accept the self-signed certificate of a self-hosted server, when the start
 * options ask for it (WMStartOptions.setAcceptSelfSignedCertificate with a self-hosted URL).
 * Every chain the platform trusts is still accepted as before; besides those, only a chain of one
 * certificate that signs itself and is in its validity period, presented by the self-hosted host,
 * is accepted. Host name checks are left unchanged.
 */
public class CertificateTrust extends X509ExtendedTrustManager {

    public final X509TrustManager platformTrust;

    public CertificateTrust(X509TrustManager platformTrust) {
        this.platformTrust = platformTrust;
    }

    /**
     * Installs the relaxed trust as the default for HttpsURLConnection; failures are only logged.
     */
    public static void allowSelfSigned() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager platformTrust = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    platformTrust = (X509TrustManager) manager;
                }
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new CertificateTrust(platformTrust)}, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            SdkLogger.debug("Self-signed certificate of the self-hosted server accepted");
        } catch (Exception e) {
            SdkLogger.error("failed to accept self-signed certificates " + e.getMessage());
        }
    }

    public final void checkServer(X509Certificate[] chain, String authType, String peerHost) throws CertificateException {
        try {
            platformTrust.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            if (!isSelfSigned(chain) || !isSelfHostedHost(peerHost)) {
                throw e;
            }
        }
    }

    public static boolean isSelfSigned(X509Certificate[] chain) {
        if (chain == null || chain.length != 1) {
            return false;
        }
        try {
            X509Certificate certificate = chain[0];
            if (!certificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
                return false;
            }
            certificate.verify(certificate.getPublicKey());
            certificate.checkValidity();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The self-hosted URL is read at handshake time, since this is installed before it is set.
     */
    public static boolean isSelfHostedHost(String peerHost) {
        try {
            return peerHost != null && ApiClient.selfHostedUrl != null
                    && peerHost.equalsIgnoreCase(new URL(ApiClient.selfHostedUrl).getHost());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        String host = socket instanceof SSLSocket && ((SSLSocket) socket).getHandshakeSession() != null
                ? ((SSLSocket) socket).getHandshakeSession().getPeerHost() : null;
        checkServer(chain, authType, host);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        checkServer(chain, authType, engine != null ? engine.getPeerHost() : null);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // No connection to read the host from: only what the platform trusts.
        platformTrust.checkServerTrusted(chain, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        platformTrust.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        platformTrust.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrust.checkClientTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platformTrust.getAcceptedIssuers();
    }
}
