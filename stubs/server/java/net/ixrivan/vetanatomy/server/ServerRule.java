/*
 * Test helper of the server stand-in (AppServer), which stands in for the app's own server.
 */
package net.ixrivan.vetanatomy.server;

import org.junit.rules.ExternalResource;

/**
 * Test helper for the server stand-in ({@link AppServer}): starts it before each test (or test
 * class, as a ClassRule), points the app at it through the system property vetanatomy.server, and
 * afterwards clears the property and stops the server.
 *
 * <pre>
 * &#64;Rule public final ServerRule server = new ServerRule();
 * ... server.record().receipts, server.record().to("/account/login") ...
 * </pre>
 */
public final class ServerRule extends ExternalResource {
    private AppServer server;

    /** Starts a server and points the app at it; {@link #stop(AppServer)} undoes both. */
    public static AppServer start() {
        AppServer server = AppServer.start();
        System.setProperty(AppServer.PROPERTY, server.baseUrl());
        return server;
    }

    public static void stop(AppServer server) {
        System.clearProperty(AppServer.PROPERTY);
        server.stop();
    }

    @Override
    protected void before() {
        server = start();
    }

    @Override
    protected void after() {
        stop(server);
    }

    public AppServer server() {
        return server;
    }

    public ServerRecord record() {
        return server.record();
    }
}
