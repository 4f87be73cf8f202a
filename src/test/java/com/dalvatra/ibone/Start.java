package com.dalvatra.ibone;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.UnpaidMarket;
import com.android.vending.licensing.RefusingLicenseServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebServer;

/**
 * The start: runs the manifest's launcher activity under Robolectric with the device set up as a
 * phone (an accelerometer, media info for MediaPlayer, the licence server, market and web servers
 * of stubs/ attached), prints what the main screen shows, saves it as target/main-screen.png, then
 * waits for the delayed licence check and prints what it brings.
 * Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DrawingSurfaceView.class)
public class Start {
	@Test
	public void start() throws Exception {
		Phone.attachMarketService("com.android.vending.licensing.ILicensingService", "LicensingService",
				new RefusingLicenseServer());
		Phone.attachMarketService("com.android.vending.billing.MarketBillingService.BIND", "MarketBillingService",
				new UnpaidMarket(RuntimeEnvironment.getApplication()));
		WebServer server = Phone.serve(new File("stubs/sample"));
		try {
			ActivityController<iBone> controller = Phone.start();
			iBone bone = controller.get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Main screen of " + bone.getString(R.string.app_name) + ":");
			print(bone.rootLayout, "  ");
			for (int i = 0; i < 100 && DrawingSurfaceView.frames < 3; i++)
				Thread.sleep(20);
			File png = new File("target/main-screen.png");
			try (OutputStream out = new FileOutputStream(png)) {
				DrawingSurfaceView.screen.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("The trombone as drawn: " + png.getPath());

			System.out.println("Waiting for the delayed licence check...");
			AlertDialog dialog = null;
			for (int i = 0; i < 300 && dialog == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			}
			if (dialog == null) {
				System.out.println("No licence answer came.");
			} else {
				System.out.println("Licence check: " + shadowOf(dialog).getTitle());
				System.out.println("  " + shadowOf(dialog).getMessage());
			}
			Phone.stop(controller);
		} finally {
			server.stop();
		}
	}

	/** Prints the shown views, with their text where they have some. */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText().toString().replace('\n', ' ') + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
