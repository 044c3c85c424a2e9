package com.garlemex.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Locale;

/**
 * OAuth dialog from which user authorize access to its data.
 * It uses a {@link WebView} in which OAuth login page is loaded.
 */

public final class OAuthDialog extends Dialog {

  /** The listener of this activity */
  DialogListener listener;

  /** The {@link Activity} that started OAuth dialog */
  private Activity activity;

  /** The url to display */
  private String url;

  /** The protocol to use in the redirect URL */
  private String protocol;

  /** The redirect URL */
  private String redirectUrl;

  /** The progress dialog to display when loading the login page */
  private ProgressDialog progressDialog = null;

  /** The button to close the dialog */
  private ImageView closeButton = null;

  /** The webview in which the OAuth login page is diplayed */
  private WebView webView = null;

  /** The container for {@link #webView} */
  private FrameLayout webContainer = null;

  /** WebViewClient for {@link #webView} */
  private OAuthWebViewClient webViewClient = new OAuthWebViewClient();

  /** Parameters to make the webcontainer use all the screen */
  private static final FrameLayout.LayoutParams matchParentParams = new FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


  private String username = null;
  private String password = null;

  /**
   * Custom {@link WebViewClient} to use to perform OAuth.
   */
  public final class OAuthWebViewClient extends WebViewClient {

    /** Number of loaded pages */
    private int pageLoadCount = 0;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      setLoadingState(true);
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
      setLoadingState(false);
      super.onPageFinished(view, url);
      pageLoadCount++;
      // Autofill runs only on the first finished page. A second load, such as a login page shown
      // again after a failed submit, is left to the user instead of being submitted again.
      if(pageLoadCount == 1 && username!=null && password!=null) {
        view.getSettings().setSavePassword(false);
        view.getSettings().setSaveFormData(false);
		//FORM AUTOFILL
		new Handler().postDelayed(new Runnable() {
		   public void run() {
		      // Values are escaped so that quotes or backslashes in the credentials cannot end the
		      // single-quoted literal.
		      view.loadUrl("javascript:document.getElementById('login').value ='"+escapeJsString(username)+"' ;");
		      view.loadUrl("javascript:document.getElementById('password').value ='"+escapeJsString(password)+"';");
		      view.loadUrl("javascript:document.getElementById('remember_me').checked = false;");
		      view.loadUrl("javascript:document.forms[0].submit();");
		    }
		}, 500); // delay in milliseconds
      }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
        SslError error) {

      // refuse pages whose certificate could not be verified
      handler.cancel();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
        String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      // The listener hears about every load error, and the dialog closes at once. No retry is
      // attempted.
      getListener().onError(new DialogError(description, errorCode, failingUrl));
      OAuthDialog.this.dismiss();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      boolean result = false;

      // Only URLs with the redirect protocol are intercepted. Returning true stops the WebView
      // from loading them, and the dialog closes whatever the outcome.
      if (url.startsWith(protocol)) {
        // A URL with the right protocol but a different prefix is reported as an error and then
        // handed to any app that can open it. If no app can, it is silently dropped.
        if (url.startsWith(redirectUrl)) {
          Bundle values = UrlParser.parse(url);
          String error = values.getString("error");
          // The error may arrive under either "error" or "error_type". An absent error on both
          // keys means success.
          if (error == null) {
            error = values.getString("error_type");
          }
          if (error == null) {
            getListener().onComplete(values);
          } else if (error.equals("access_denied")
              || error.equals("OAuthAccessDeniedException")) {
            getListener().onOAuthException(new OAuthException(error));
          } else {
            getListener().onDeezerError(new DeezerError(error));
          }
        } else {
          getListener().onError(new DialogError("Unexpected URL", -1, url));
          try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getContext().startActivity(intent);
          } catch (ActivityNotFoundException exception) {
            // no application can handle this url
          }
        }
        OAuthDialog.this.dismiss();
        result = true;
      }

      return result;
    }
  }

  /**
   * Builds an {@link OAuthDialog}.
   *
   * @param context
   *     The {@link Activity} that starts OAuth dialog
   * @param url
   *     The url to load in web view
   * @param protocol
   *     The protocol use in redirect url
   * @param listener
   *     the listener that {@link OAuthDialog} webview will notify of events.
   */
  public OAuthDialog(final Activity context, final String url,
      final String protocol, final String redirectUrl,
      final DialogListener listener) {
    super(context, android.R.style.Theme_Translucent_NoTitleBar);
    this.activity = context;
    this.url = url;
    this.listener = listener;
    this.protocol = protocol;
    this.redirectUrl = redirectUrl;
  }

  /**
   * Gets the {@link DialogListener} currently attached to this
   * {@link OAuthDialog}.
   *
   * @return A {@link DialogListener} that receives events from
   *         {@link OAuthDialog}'s {@link WebView}
   */
  public DialogListener getListener() {
    return listener;
  }

  /**
   * If loading is active this method sets {@link OAuthDialog} in loading state.
   * Otherwise it sets {@link OAuthDialog} in interaction state.
   *
   * @param isLoading
   *     If this method has been called with isLoading == true
   *     {@link OAuthDialog} enter loading mode (displays a progress dialog).
   *     Otherwise {@link OAuthDialog} enter interaction mode (displays the
   *     web view and the "close button").
   */
  public void setLoadingState(final boolean isLoading) {
    // The progress dialog covers each page load. The web view and close button only become visible
    // once a page has finished.
    if (isLoading) {

      progressDialog.show();

    } else {

      // end loading state
      try {
        // Dismissing can throw if the progress dialog's window is already gone, so the error is
        // ignored here.
        progressDialog.dismiss();
      } catch (Exception e) {
        // just in case
      }
      webContainer.setBackgroundColor(Color.TRANSPARENT);
      webView.setVisibility(View.VISIBLE);
      closeButton.setVisibility(View.VISIBLE);
      // This replaces the listener set in onCreate. After the first finished page, the dialog
      // closes before onCancel is delivered.
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          OAuthDialog.this.dismiss();
          listener.onCancel();
        }
      });
    }

  }

  @Override
  public void dismiss() {
    // This relies on onCreate having built progressDialog, webContainer, webView and closeButton,
    // because setLoadingState dereferences all of them.
    setLoadingState(false);
    super.dismiss();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // create progress dialog
    progressDialog = new ProgressDialog(getContext());
    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    progressDialog.setMessage("Loading...");

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // create a transparent web container
    webContainer = new FrameLayout(getContext());

    // create the close button of the dialog, it will be displayed at this
    // position
    ImageView button = new ImageView(getContext());
    button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        listener.onCancel();
        OAuthDialog.this.dismiss();
      }
    });

    // get the suffix of the resolution currently used by the device
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // This converts the density scale to dpi. For example, a scale of 1.5 gives 240, which selects
    // "-hdpi". Densities above 240 get no suffix and load "close.png", the largest image.
    int density = Math.round(metrics.density * 160);
    String suffix = "";
    if (density <= 120) {
      suffix = "-ldpi";
    } else if (density <= 160) {
      suffix = "-mdpi";
    } else if (density <= 240) {
      suffix = "-hdpi";
    } else if (density <= 320) {
      suffix = "";
    }

    // set the image displayed by the close button
    button.setImageDrawable(new BitmapDrawable(this.getClass()
        .getResourceAsStream("close" + suffix + ".png")));
    // The button stays hidden until the first page finishes loading.
    button.setVisibility(View.INVISIBLE);
    closeButton = button;


    // calculate best padding to restrict webovelay to a rectangle and have button cross on the
    // corner of the rectangle
    int webViewHorizontalPadding = closeButton.getDrawable().getIntrinsicWidth() / 2;

    // create the webview
    WebView webView = new WebView(getContext());
    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    webView.setWebViewClient(webViewClient);
    // JavaScript must be enabled for the javascript: autofill URLs to run.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl(url);
    webView.setLayoutParams(matchParentParams);
    // The web view stays invisible until setLoadingState(false) shows it.
    webView.setVisibility(View.INVISIBLE);
    this.webView = webView;

    // create a layout to fill the screen and insert the webview inside it
    LinearLayout layout = new LinearLayout(getContext());
    layout.setPadding(webViewHorizontalPadding, webViewHorizontalPadding, webViewHorizontalPadding, webViewHorizontalPadding);
    layout.addView(this.webView);

    // The close button is added after the layout so that it is drawn above the web view.
    this.webContainer.addView(layout);
    // insert the close button inside the layout
    webContainer.addView(this.closeButton, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    // finalize the structure by putting the webview in the dialog
    addContentView(webContainer, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT));
  }

  /**
   * Encodes a value so that it can be placed inside a single-quoted
   * JavaScript string literal of a javascript: URL.
   */
  private static String escapeJsString(String value) {
    StringBuilder sb = new StringBuilder(value.length() * 6);
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
        sb.append(c);
      } else {
        sb.append(String.format(Locale.US, "\\u%04x", (int) c));
      }
    }
    return sb.toString();
  }
}
