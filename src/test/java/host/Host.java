package host;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlemex.sdk.DialogListener;
import com.garlemex.sdk.OAuthDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests and in the start: the main thread's time passing, and the web view of
 * OAuthDialog.
 */
public final class Host {

	/**
	 * Scheme of the redirect: REDIRECT is "<PROTOCOL>://connect/login_success".
	 */
	public static final String PROTOCOL = "garlemexconnect";
	public static final String REDIRECT = PROTOCOL + "://connect/login_success";

	private Host() {
	}

	/** Lets time pass on the main looper, as the host's main thread would, until the condition holds. */
	public static void idleUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
		// The deadline is in real time, while each round moves the main looper on 100 ms. The
		// 1000L keeps the product a long.
		long deadline = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			// The 5 ms real sleep lets other threads work between rounds. A condition that already
			// holds returns with no idling.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
		}
	}

	/** Lets the given virtual time pass on the main looper. */
	public static void idle(long millis) throws InterruptedException {
		// This rounds up to whole 100 ms steps: 250 ms gives 3 rounds, 300 ms in all, and 0 gives
		// none.
		for (long passed = 0; passed < millis; passed += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
		}
	}

	/** @return the state of a thread running in the given method of the named class, or null if none is */
	public static Thread.State threadIn(String className, String method) {
		// Any frame of the stack counts, not only the top one. If several threads match, any one
		// of them may be returned.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().equals(className) && frame.getMethodName().equals(method)) {
					return thread.getKey().getState();
				}
			}
		}
		return null;
	}

	/** Shows an OAuthDialog on a new activity. */
	public static OAuthDialog openDialog(Activity activity, String url, DialogListener listener) {
		OAuthDialog dialog = new OAuthDialog(activity, url, PROTOCOL, REDIRECT, listener);
		dialog.show();
		return dialog;
	}

	public static WebView webView(OAuthDialog dialog) {
		return find(dialog.getWindow().getDecorView(), WebView.class);
	}

	/**
	 * Searches depth first and includes the view itself. Returns null if nothing matches.
	 */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Does the web view's part of a sign-in in a shown OAuthDialog: loads the page it was given,
	 * posts the login and hands the redirect to the dialog's web client.
	 *
	 * @return the sign-in page
	 */
	public static String signIn(OAuthDialog dialog, String login, String password) throws Exception {
		WebView webView = webView(dialog);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		String url = shadowOf(webView).getLastLoadedUrl();

		client.onPageStarted(webView, url, null);
		// The page is fetched between the started and finished callbacks, as a web view would load
		// it.
		HttpURLConnection form = (HttpURLConnection) new URL(url).openConnection();
		String page = new String(form.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		client.onPageFinished(webView, url);

		HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so Location can be handed to the dialog's client instead.
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			// Login and password are sent exactly as given, with no URL encoding.
			out.write(("login=" + login + "&password=" + password + "&remember_me=false&redirect_uri=" + REDIRECT)
					.getBytes(StandardCharsets.UTF_8));
		}
		String location = post.getHeaderField("Location");
		// With no Location, such as a refused login, the client is not called, but the page is
		// still returned.
		if (location != null) {
			client.shouldOverrideUrlLoading(webView, location);
		}
		return page;
	}
}
