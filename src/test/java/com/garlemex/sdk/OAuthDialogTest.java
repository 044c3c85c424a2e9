/*
 * Drives OAuthDialog through host.Host helpers and Robolectric shadows, recording each
 * DialogListener callback as a name plus a payload so that order and values are asserted together.
 * It covers a full sign-in, each kind of redirect URL, a page load error, a bad certificate and
 * the close button.
 */
package com.garlemex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import host.Host;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OAuthDialogTest {

	/**
	 * Its .invalid host is reserved and never resolves, so these tests feed URLs to the web view
	 * client by hand.
	 */
	private static final String PAGE = "https://signin.invalid/oauth/auth.php?app_id=1";

	/** What the dialog reported, in order: "complete", "cancel", "error", "oauth" or "deezer". */
	private final List<String> reported = new ArrayList<String>();
	/**
	 * values.get(i) is the payload of reported.get(i); cancel adds null.
	 */
	private final List<Object> values = new ArrayList<Object>();
	private final DialogListener listener = new DialogListener() {
		public void onComplete(Bundle bundle) { report("complete", bundle); }
		public void onCancel() { report("cancel", null); }
		public void onError(DialogError error) { report("error", error); }
		public void onOAuthException(OAuthException exception) { report("oauth", exception); }
		public void onDeezerError(DeezerError error) { report("deezer", error); }
	};
	private Activity activity;

	private void report(String event, Object value) {
		reported.add(event);
		values.add(value);
	}

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume so that a dialog can be
		// shown over it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void signsInThroughTheSignInPage() throws Exception {
		StandInServer server = new StandInServer();
		try {
			StandInServer.User user = server.addUser("listener", "secret");
			OAuthDialog dialog = Host.openDialog(activity, server.authUrl("1", Host.REDIRECT), listener);

			String page = Host.signIn(dialog, "listener", "secret");

			// The served page must carry elements with the ids login, password and remember_me.
			assertTrue(page.contains("id=\"login\"") && page.contains("id=\"password\"") && page.contains("id=\"remember_me\""));
			assertEquals(List.of("complete"), reported);
			assertEquals(user.accessToken, ((Bundle) values.get(0)).getString("access_token"));
			// Every parameter arrives as a string, since UrlParser stores each one with putString.
			assertEquals("3600", ((Bundle) values.get(0)).getString("expires"));
			assertFalse(dialog.isShowing());
		} finally {
			server.stop();
		}
	}

	/**
	 * Opens a fresh dialog on each call and returns the result of shouldOverrideUrlLoading; true
	 * means the dialog handled the URL instead of loading it.
	 */
	private boolean redirect(String url) {
		OAuthDialog dialog = Host.openDialog(activity, PAGE, listener);
		WebView webView = Host.webView(dialog);
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	@Test
	public void reportsEachKindOfRedirect() {
		// The query and the fragment both feed the Bundle: %2B decodes to +, + to a space and %3D
		// to =, so state is a+b c and access_token is t=1.
		assertTrue(redirect(Host.REDIRECT + "?state=a%2Bb+c#access_token=t%3D1&expires=0"));
		Bundle bundle = (Bundle) values.get(0);
		assertEquals("t=1", bundle.getString("access_token"));
		assertEquals("0", bundle.getString("expires"));
		assertEquals("a+b c", bundle.getString("state"));

		// An error parameter becomes an OAuthException for access_denied and a DeezerError for
		// server_error; error_type in the fragment also yields an OAuthException.
		assertTrue(redirect(Host.REDIRECT + "?error=access_denied"));
		assertEquals("access_denied", ((OAuthException) values.get(1)).getMessage());

		assertTrue(redirect(Host.REDIRECT + "#error_type=OAuthAccessDeniedException"));
		assertTrue(redirect(Host.REDIRECT + "?error=server_error"));
		assertEquals("server_error", ((DeezerError) values.get(3)).getMessage());

		// A URL with the same protocol but another host is reported as a DialogError and handed on
		// as an ACTION_VIEW intent.
		assertTrue(redirect(Host.PROTOCOL + "://elsewhere/page"));
		assertEquals(List.of("complete", "oauth", "oauth", "deezer", "error"), reported);
		assertEquals(Host.PROTOCOL + "://elsewhere/page", ((DialogError) values.get(4)).getFailingUrl());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Host.PROTOCOL + "://elsewhere/page", intent.getDataString());

		// other pages load in the web view
		assertFalse(redirect("https://signin.invalid/next"));
		// Returning false lets the page load and adds no report, leaving five.
		assertEquals(5, reported.size());
	}

	@Test
	public void aPageLoadErrorClosesTheDialog() {
		OAuthDialog dialog = Host.openDialog(activity, PAGE, listener);
		WebView webView = Host.webView(dialog);

		// The error code and description pass into the DialogError unchanged, and the dialog
		// closes.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", PAGE);

		assertEquals(List.of("error"), reported);
		DialogError error = (DialogError) values.get(0);
		assertEquals("host lookup", error.getMessage());
		assertEquals(-2, error.getErrorCode());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void refusesAPageWithABadCertificate() {
		OAuthDialog dialog = Host.openDialog(activity, PAGE, listener);
		WebView webView = Host.webView(dialog);
		boolean[] cancelled = new boolean[1];
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		};

		// A null SslError is enough here; the handler must be cancelled, with no listener
		// callback.
		shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);

		assertTrue(cancelled[0]);
		assertTrue(reported.isEmpty());
	}

	@Test
	public void theCloseButtonCancels() {
		OAuthDialog dialog = Host.openDialog(activity, PAGE, listener);
		WebView webView = Host.webView(dialog);
		ImageView close = Host.find(dialog.getWindow().getDecorView(), ImageView.class);
		assertNotNull(close.getDrawable());
		assertTrue(close.getDrawable().getIntrinsicWidth() > 0);
		// The close button starts invisible and has a drawable of non-zero width.
		assertEquals(View.INVISIBLE, close.getVisibility());

		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Finishing the page shows the button; clicking it reports cancel and dismisses the
		// dialog.
		client.onPageFinished(webView, PAGE);
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();

		assertEquals(List.of("cancel"), reported);
		assertFalse(dialog.isShowing());
	}
}
