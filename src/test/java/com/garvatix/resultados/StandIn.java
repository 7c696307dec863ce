package com.garvatix.resultados;

import stubserver.StubServer;

/**
 * Points the app at the stand-in for the laboratory's web service (stubs/server): unless the setting
 * resultados.url.base already names a server, starts one on a free port of 127.0.0.1, once for the whole JVM, and
 * gives it a fresh copy of its data at each call, so that every test starts from the same data.
 */
public final class StandIn {

	private static StubServer server;
	private static int port;
	private static boolean stopped;

	private StandIn() {
	}

	/** The server this JVM started, or null when the setting pointed the app elsewhere. */
	public static synchronized StubServer pointAppAtServer() throws Exception {
		if (stopped) {
			server = StubServer.start(port);
			stopped = false;
		} else if (server != null) {
			server.reiniciar();
		} else if (System.getProperty("resultados.url.base") == null) {
			server = StubServer.start(0);
			port = server.getPort();
			System.setProperty("resultados.url.base", "http://127.0.0.1:" + port);
		}
		return server;
	}

	/** Stops the server, so that the app's calls get no answer, as without a connection, until the next test. */
	public static synchronized void stopServer() {
		server.stop();
		stopped = true;
	}
}
