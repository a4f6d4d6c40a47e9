package org.renvonor.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as Android starts it, against the stub content server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final File DATA = new File("stubs/contentserver/data.json");

	protected ContentServer server;
	protected AppContext app;

	@Before
	public void startServer() throws Exception {
		app = (AppContext) RuntimeEnvironment.getApplication();
		serve(thisMonthData());
	}

	/** Serves the data file on this machine and points the app's server setting at it. */
	protected void serve(File data) throws Exception {
		server = ContentServer.start(0, data);
		app.setProperty(AppConfig.CONF_SERVER, "http://127.0.0.1:" + server.getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The stub data with its newest issue moved to this month, so that its group opens. */
	private static File thisMonthData() throws Exception {
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		String json = new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8);
		File file = new File("target/month/data.json");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), json.replace("2026-12", month).getBytes(StandardCharsets.UTF_8));
		File images = new File(file.getParentFile(), "images");
		images.mkdirs();
		for (File image : new File(DATA.getParentFile(), "images").listFiles()) {
			Files.copy(image.toPath(), new File(images, image.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	/** Runs the main looper until done holds, while the app's threads work. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts the screen that the intent names, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Intent intent) throws Exception {
		return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps a button of the dialog shown last. */
	protected static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String page(WebView webView) {
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	@SuppressWarnings("unchecked")
	protected static <T> T js(WebView webView, String name) {
		return (T) shadowOf(webView).getJavascriptInterface(name);
	}

	protected void offline() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}
