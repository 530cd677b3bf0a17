/*
 * Finds the trust manager behind an SSLSocketFactory. It first reads the factory's sslParameters
 * field, then reads a trust manager from that object. isFactorySupported accepts only instances of
 * the factory class given at construction. Socket handling is passed to the superclass with
 * socketClass.
 */
package app.tls;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import app.reflection.ReflectionUtils;

import app.runtime.Checks;

/**
 * Reads the trust manager of a socket factory through reflection.
 */
public final class ReflectiveSslPlatform extends AbstractSslPlatform {
    public final Class factoryClass;
    public final Class parametersClass;

    public ReflectiveSslPlatform(Class socketClass, Class sslSocketFactoryClass, Class sslParametersClass) throws NoSuchMethodException {
        super(socketClass);
        this.factoryClass = sslSocketFactoryClass;
        this.parametersClass = sslParametersClass;
    }

    @Override
    public final X509TrustManager getTrustManager(SSLSocketFactory socketFactory) {
        // A null sslParameters ends the call with an exception, whereas a missing trust-manager
        // field further down just returns null.
        final Object sslContextObject = ReflectionUtils.readFieldOrNull(parametersClass, socketFactory, "sslParameters");

        if (sslContextObject == null) {
            Checks.throwNullPointer();
            throw null;
        }

        // x509TrustManager is tried first and trustManager second, so a parameters object with
        // either field name works; the result is null when neither field yields one.
        X509TrustManager x509TrustManager = (X509TrustManager) ReflectionUtils.readFieldOrNull(X509TrustManager.class, sslContextObject, "x509TrustManager");

        if (x509TrustManager == null) {
            x509TrustManager = (X509TrustManager) ReflectionUtils.readFieldOrNull(X509TrustManager.class, sslContextObject, "trustManager");
        }

        return x509TrustManager;
    }

    @Override
    public final boolean isFactorySupported(SSLSocketFactory sslSocketFactory) {
        return factoryClass.isInstance(sslSocketFactory);
    }
}
