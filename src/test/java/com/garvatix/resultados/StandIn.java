package com.garvatix.resultados;

import stubserver.StubServer;

/**
 * Points the app at the stand-in for the laboratory's web service (stubs/server): unless the setting
 * resultados.url.base already names a server, starts one on a free port of 127.0.0.1, once for the whole JVM, and
 * gives it a fresh copy of its data at each call, so that every test starts from the same data.
 */
public final class StandIn {

	private static StubServer server;

	private StandIn() {
	}

	/** The server this JVM started, or null when the setting pointed the app elsewhere. */
	public static synchronized StubServer pointAppAtServer() throws Exception {
		if (server != null) {
			server.reiniciar();
		} else if (System.getProperty("resultados.url.base") == null) {
			server = StubServer.start(0);
			System.setProperty("resultados.url.base", "http://127.0.0.1:" + server.getPort());
		}
		return server;
	}
}
