/*
 * Application subclass that adds nothing to the framework's startup.
 */
package com.garvatix.resultados;

public final class Application extends android.app.Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
