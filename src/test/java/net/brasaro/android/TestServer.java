package net.brasaro.android;

import localserver.LocalServer;

/** The server replacement, started once per test JVM on the ports the app's settings and hosts file name. */
public final class TestServer {
    private static LocalServer server;

    private TestServer() {
    }

    public static synchronized LocalServer get() {
        if (server == null) {
            server = LocalServer.start(8080, 8081, 80);
        }
        return server;
    }
}
