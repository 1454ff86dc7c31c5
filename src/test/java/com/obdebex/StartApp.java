package com.obdebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.ServiceStandIn;

/**
 * The start (README): the manifest's launcher activity against ServiceStandIn answering from stubs/server/data;
 * follows the activities each screen starts and writes a PNG of each to target/screens/. On the login screen it
 * plays the user: a phone number, "get code", the code, "log in".
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ServiceStandIn.start();
		ServiceStandIn.reset();
		ServiceStandIn.load(new File("stubs/server/data"));
		ServiceStandIn.serveFiles(new File("stubs/server/data"));
		File screens = new File("target/screens");
		screens.mkdirs();

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first activity of this package that answers MAIN/LAUNCHER is taken; if there is
		// none, get(0) throws.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Intent next = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		for (int n = 1; next != null && n <= 10; n++) {
			String name = next.getComponent().getClassName();
			Class<? extends Activity> type;
			try {
				type = Class.forName(name).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				System.out.println("start: " + name + " is not in the build yet; stopping");
				return;
			}
			Activity activity;
			try {
				// An exception during create, start or resume is printed and the test returns,
				// keeping the screens already saved.
				activity = Robolectric.buildActivity(type, next).setup().get();
			} catch (RuntimeException e) {
				System.out.println("start: " + name + " does not start: " + e);
				e.printStackTrace(System.out);
				return;
			}
			// Moving the main looper's clock on by two seconds lets posted and delayed work run
			// before drawing.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// Zero padding keeps the files in visiting order, e.g. screen 3 of LoginByCodeActivity
			// becomes 03-LoginByCodeActivity.png.
			screenshot(activity, new File(screens, String.format("%02d-%s.png", n, type.getSimpleName())));
			System.out.println("start: " + name + " -> " + screens + "/" + String.format("%02d-%s.png", n, type.getSimpleName()));
			next = shadowOf(activity).getNextStartedActivity();
			if (next == null && activity instanceof LoginByCodeActivity) {
				next = logIn(activity);
			}
		}
	}

	/** What the user does on the login screen; the stand-in answers SEND_CODE and GO_LOGIN from stubs/server/data. */
	private static Intent logIn(final Activity login) throws Exception {
		((EditText) login.findViewById(R.id.id_login_name)).setText("13800000001");
		login.findViewById(R.id.id_login_sms).performClick();
		// The result of await is ignored, so after about five seconds the code is typed in anyway.
		TestSupport.await(() -> !login.findViewById(R.id.id_login_name).isEnabled());
		((EditText) login.findViewById(R.id.id_login_verifycode_editText)).setText("123456");
		login.findViewById(R.id.id_login_login).performClick();
		TestSupport.await(() -> login.isFinishing());
		return shadowOf(login).getNextStartedActivity();
	}

	private static void screenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a zero size, so a window that is not laid out yet gets a 1 by 1
		// bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
