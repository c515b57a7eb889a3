package com.quasafen.earwornsnoring;

import android.app.Activity;
import android.content.Intent;

import com.quasafen.earwornsnoring.activity.StartActivity;
import com.quasafen.earwornsnoring.hosts.CloudServer;
import com.quasafen.earwornsnoring.hosts.EarwornDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its users do, under Robolectric: a fresh install, the manifest's launcher activity,
 * then each screen it opens, printing each one's visible text and saving a PNG of it under target/screens.
 * The cloud server stand-in answers the app's requests and a device stand-in (not yet bound) is on air.
 * Run it with the README's start command; surefire's default includes don't match its name.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		CloudServer server = new CloudServer();
		server.useAsProxy();
		Phone phone = new Phone();
		new EarwornDevice("C8:FD:19:4A:22:07").night(new java.util.Date(System.currentTimeMillis() - 9 * 3600000L), 420).powerOn();
		Activity screen = phone.launch(StartActivity.class, new Intent(Intent.ACTION_MAIN));
		for (int n = 1; screen != null && n <= 10; n++) {
			String name = String.format("%02d-%s", n, screen.getClass().getSimpleName());
			System.out.println("==== " + name + " (" + Phone.screenshot(screen, name) + ")");
			System.out.print(Phone.visibleText(screen));
			phone.idle(3000);
			screen = phone.next();
		}
		server.stop();
	}
}
