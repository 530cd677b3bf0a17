package app.tls;

import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS operations that differ per platform. The supported checks report whether this implementation
 * can handle a given socket or factory type.
 */
public interface SslPlatform {
    /**
     * Configure TLS extensions on {@code socket} for {@code hostname} with {@code protocols}.
     *
     */
    void configureProtocols(SSLSocket socket, String hostname, List protocols);

    /**
     * Returns true if {@code socket} is supported by this platform.
     *
     */
    boolean isSocketSupported(SSLSocket socket);

    /**
     * Returns the negotiated protocol.
     *
     */
    String getSelectedProtocol(SSLSocket socket);

    /**
     * Returns true if the Sockets produced by {@code factory} are supported by this platform.
     *
     */
    boolean isFactorySupported(SSLSocketFactory factory);

    /**
     * Returns the configured {@code X509TrustManager} for {@code factory}.
     *
     */
    X509TrustManager getTrustManager(SSLSocketFactory factory);

    /**
     * Returns true if this platform is available for use.
     *
     */
    boolean isPlatformAvailable();
}
