package com.garvatix.resultados;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from the command line (not a test: plain mvn test leaves it out):
 * mvn -q test -Dtest=LaunchApp [-Dlaunch.actions="type:etDni=12345678;click:btnEntrar;dump;shot:login"]
 * It starts the stand-in server unless the server setting already points somewhere, launches the launcher activity,
 * waits out the splash and prints each screen. Actions, separated by ';': type:ID=TEXT, click:ID, item:ID=POSITION
 * (a row of a list or grid), back, wait:MS, dump, shot:NAME (a PNG under target/screenshots).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		StandIn.pointAppAtServer();
		AppDriver app = new AppDriver();
		app.launch();
		System.out.print(app.dump());
		app.waitPastSplash();
		System.out.print(app.dump());
		System.out.println("[launch] screenshot " + app.screenshot("launch"));
		for (String action : System.getProperty("launch.actions", "").split(";")) {
			action = action.trim();
			if (action.isEmpty()) {
				continue;
			}
			String verb = action.contains(":") ? action.substring(0, action.indexOf(':')) : action;
			String arg = action.substring(verb.length()).replaceFirst("^:", "");
			switch (verb) {
				case "type":
					app.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
					System.out.println("[launch] typed into " + arg.substring(0, arg.indexOf('=')));
					break;
				case "click":
					System.out.println("[launch] clicked " + arg + " handled=" + app.click(arg));
					break;
				case "item":
					app.clickItem(arg.substring(0, arg.indexOf('=')), Integer.parseInt(arg.substring(arg.indexOf('=') + 1)));
					System.out.println("[launch] chose row " + arg);
					break;
				case "back":
					app.back();
					break;
				case "wait":
					app.settle(Long.parseLong(arg));
					break;
				case "dump":
					System.out.print(app.dump());
					break;
				case "shot":
					System.out.println("[launch] screenshot " + app.screenshot(arg));
					break;
				default:
					throw new IllegalArgumentException("unknown action " + action);
			}
		}
	}
}
