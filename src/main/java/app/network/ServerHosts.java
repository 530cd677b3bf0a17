package app.network;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The one setting that points the app's server addresses elsewhere: when the system property
 * {@code vetanatomy.server} holds a base address (e.g. {@code http://127.0.0.1:8080}), every
 * connection the app opens goes to that host and port with the path and query it asked for.
 * Without it the addresses stay as the code writes them.
 */
public final class ServerHosts {
    public static final String PROPERTY = "vetanatomy.server";

    private ServerHosts() {
    }

    public static URL resolve(URL url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        try {
            URL target = new URL(base);
            return new URL(target.getProtocol(), target.getHost(), target.getPort(), url.getFile());
        } catch (MalformedURLException e) {
            throw new IllegalStateException("Invalid " + PROPERTY + ": " + base, e);
        }
    }
}
