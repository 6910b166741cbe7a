/*
 * Builds the TLS socket factory together with its X509TrustManager. The two shorter overloads pass
 * nulls to the three-argument one. That method can load a client key from a BKS store and can
 * build an in-memory trust store from X.509 certificate streams. It then takes the first X509
 * trust manager and initialises a TLS context with it. Any failure surfaces as an
 * IllegalStateException.
 */
package com.http.lib.ssl;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * https 证书配置
 */
public class SSLUtils {

    /**
     * Returns the factory and the trust manager as a pair, since a client needs the trust manager
     * alongside the factory built from it.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * Trusts what the platform trusts.
     */
    public static SSLParams getSslSocketFactory() {
        return getSslSocketFactory(null, null, null);
    }

    /**
     * Trusts only the given X.509 certificates.
     */
    public static SSLParams getSslSocketFactory(InputStream[] certificates) {
        return getSslSocketFactory(null, null, certificates);
    }

    /**
     * Trusts the given certificates and presents the client key from a BKS key store.
     */
    public static SSLParams getSslSocketFactory(InputStream bksFile, String password, InputStream[] certificates) {
        try {
            KeyManager[] keyManagers = null;
            // A client key is loaded only when both the BKS stream and its password are given; if
            // either is missing, keyManagers stays null and no client certificate is presented.
            if (bksFile != null && password != null) {
                KeyStore clientKeyStore = KeyStore.getInstance("BKS");
                clientKeyStore.load(bksFile, password.toCharArray());
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(clientKeyStore, password.toCharArray());
                keyManagers = keyManagerFactory.getKeyManagers();
            }
            // A null key store makes the factory use the platform's trusted certificates.
            KeyStore trustStore = null;
            if (certificates != null) {
                trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null) initialises an empty store so certificate entries can be added to it.
                trustStore.load(null);
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                int index = 0;
                for (InputStream certificate : certificates) {
                    Certificate cert = certificateFactory.generateCertificate(certificate);
                    // The post-increment gives the aliases certificate0, certificate1 and so on;
                    // each stream is closed once it has been read.
                    trustStore.setCertificateEntry("certificate" + index++, cert);
                    certificate.close();
                }
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);
            X509TrustManager trustManager = null;
            for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                    break;
                }
            }
            if (trustManager == null) {
                throw new IllegalStateException("no X509TrustManager");
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the platform choose its default source.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            SSLParams sslParams = new SSLParams();
            sslParams.sSLSocketFactory = sslContext.getSocketFactory();
            sslParams.trustManager = trustManager;
            return sslParams;
        } catch (Exception e) {
            // Checked setup errors, such as a wrong password or an unreadable certificate, are
            // rethrown unchecked with the cause kept.
            throw new IllegalStateException("ssl config failed", e);
        }
    }
}
