/*
 * Stand-in for the local stream proxy library (com.test.xg.proxylib), which is not available here.
 * It only keeps the local port given at start-up; the P2P stand-in builds its local
 * play addresses "http://127.0.0.1:<port>/<id>" from that port. No proxy server is started.
 */
package com.test.xg.proxylib.proxy;

import android.content.Context;

public class ProxyManager {
    private static int _port = 0;

    public static void init(Context context, String channel, int port) {
        _port = port;
    }

    public static int getPort() {
        return _port;
    }
}
