/*
 * A WebView that renders a message card through a JavaScript page. On construction it picks a
 * content scale, creates the JavaScript bridge, sends the page an init call with the screen size
 * less margins and the orientation, and configures zoom and viewport settings. It then builds a
 * skeleton HTML page with the card script inlined, in a background task, and hands it to the
 * bridge. Later calls (setContent, showImage, printHtml2, orientation changes) forward to page
 * functions through the bridge. The page calls back through the inner bridge's annotated methods,
 * which relay to the host's CardWebViewCallback.
 */
package com.android.email.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.email.Email;
import com.android.email.R;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CardWebView extends WebView {
	protected WebViewInterface webInterface;

	/**
	 * With the reduced scale of 0.5, initialize() sends the page a reduction factor of 2; the
	 * default of 1 sends 1.
	 */
	private static float REDUCED_SCALE = 0.5f;
	private static float DEFAULT_SCALE = 1f;
	private CardWebViewCallback callback;
	private float contentHeight;
	private float contentScale;
	private GestureDetector gestureDetector;
	private boolean pinching;
	private boolean touching;

	public interface ScrollYChangedListener {

    }

	/**
	 * Receives every touch event in onTouchEvent, alongside any external detector. Above a scale
	 * of 1.1 a double tap multiplies the scale by 0.1 (clamped by the WebView's minimum);
	 * otherwise it doubles the scale.
	 */
	GestureDetector doubleTapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
		  @Override
		  public boolean onDoubleTap(MotionEvent e) {
		    // Zoom in/out
              if (getScale() > 1.1) {
                  zoomBy(.1f);
              } else {
                  zoomBy(2.f);
              }
              return true;
		  }
	});

	private void initialize() {
		contentScale = Email.useReducedScale() ? REDUCED_SCALE : DEFAULT_SCALE;

		// Load content into view
		webInterface = new CardWebViewInterface(this);

		// Truncating cast: a scale of 0.5 gives 2 and a scale of 1 gives 1.
		final int reductionFactor = (int) (1f / contentScale);
		// Cached so that onConfigurationChanged notifies the page only on a real orientation
		// change.
		orientation = getResources().getConfiguration().orientation;
		// Width and height are the screen size less the card margin on both sides; for example, a
		// 1080 px width with a 16 px margin gives 1048.
		webInterface.callJavascript("init", reductionFactor,
               Email.getScreenWidth() - (getContentBlockMargin() * 2),
               Email.getScreenHeight() - (getContentBlockMargin() * 2),
               orientation == Configuration.ORIENTATION_PORTRAIT,
               0, 10);
		WebSettings settings = getSettings();

		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setLoadWithOverviewMode(true);
		settings.setAllowFileAccessFromFileURLs(false);

		// On API 33 and later the WebView may darken the page for a dark theme. The background is
		// then cleared, and it is set transparent again below for every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            settings.setAlgorithmicDarkeningAllowed(true);
            setBackgroundColor(Color.alpha(0x00000000));
        }

		// The value is a percentage, so the page starts at the smallest scale the WebView allows.
		setInitialScale(1);
      
		// Hide both scrollbars
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setBackgroundColor(Color.TRANSPARENT);
        setTag(this);
		// The page is assembled off the UI thread, reading the script asset there, so initialize()
		// returns before the page is loaded.
		new EmailAsyncTask<Void, Void, Void>(null) {
			@Override
			protected Void doInBackground(Void... params) {
				// Build card HTML
				StringBuilder html = new StringBuilder();
				html.append("<html>");
				html.append(" <head>");
				html.append(" <meta http-equiv='content-type' content='text/html;charset=utf-8;'>");
				html.append(" <style type=\"text/css\">\n" +
						"    pre {\n" +
						"          white-space: pre-wrap;\n" +
						"        }\n" +
						"</style>");
				html.append(getCardScript());
				html.append(" </head>");
                html.append(" <body id='body' style='word-wrap:break-word;margin:0 0 0 0;'>");
                html.append("        <div viewId='content'  ");
                html.append("          style='word-wrap:break-word;");
				html.append("'>");
				html.append("        </div>");
				html.append(" </body>");
				html.append("</html>");

				webInterface.loadHtml(html.toString());
				return null;
			}

			@Override
			protected void onSuccess(Void result) {
			}
		}.executeParallel();
	}

	private int getContentBlockMargin() {
		return (int) (float) (getContext().getResources().getDimensionPixelSize(R.dimen.message_card_content_margin));
	}

	@Override
	public void destroy() {
		// Tears down the bridge before the WebView itself is destroyed.
		webInterface.destroy2();
		super.destroy();
	}

	int orientation;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Ctrl+Home is kept from the WebView and reported as unhandled, so outer handlers receive
		// it instead.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MOVE_HOME && event.isCtrlPressed()) {
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// This flag is set here and never cleared in this class, so after the first touch
		// onZoomChanged stops recording the scale.
		touching = true;
		// Keeps parent views from intercepting the gesture, so the web content receives the whole
		// touch stream.
		this.requestDisallowInterceptTouchEvent(true);
		// pinching becomes true while more than one pointer is down. It is cleared when the last
		// finger lifts or when the second pointer goes up.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				pinching = false;
				return super.dispatchTouchEvent(ev);
			case MotionEvent.ACTION_POINTER_2_DOWN:
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (ev.getPointerCount() > 1) {
					float oldContentHeight = ev.getY(1) - ev.getY(0);
					float oldScale = getScale();

					if (!pinching) {
						pinching = true;
					}
				}
				return super.dispatchTouchEvent(ev);
			case MotionEvent.ACTION_POINTER_2_UP:
				pinching = false;
				return super.dispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	protected String getCardScript() {
		return Utility.readAsset(getContext(),"message_card_view.js");
	}


	public void printHtml2() {
		webInterface.callJavascript("printHtml");
	}

	public void showImage(String src, String data_src, int clientX, int clientY) {
		webInterface.callJavascript("showImage", src, data_src, clientX, clientY);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int newOrientation = newConfig.orientation;
		if (newOrientation != orientation) {
			// Passes true when the new orientation is portrait.
			webInterface.callJavascript("fitOrientationChanged", newOrientation == Configuration.ORIENTATION_PORTRAIT);
			orientation = newConfig.orientation;
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Clip to top of page
		setScrollY(0);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean usedEvent = gestureDetector != null ? gestureDetector.onTouchEvent(event) : false;
        // The double-tap detector is evaluated first, so it sees every event even when the
        // external detector has already consumed it.
        usedEvent = doubleTapDetector.onTouchEvent(event) || usedEvent;
		if (usedEvent) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void setCardWebViewCallback(CardWebViewCallback callback) {
		this.callback = callback;
	}

	public void setContent(String viewId) {
		if (viewId != null) {
			// Single quotes become the HTML entity, so the value can sit inside single-quoted
			// markup; for example, "it's" is sent as "it&#39;s". A null value is passed through
			// unchanged.
			viewId = viewId.replaceAll("'", "&#39;");
		}
		webInterface.callJavascript("setContent", viewId);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	private class CardWebViewInterface extends WebViewInterface {

		public CardWebViewInterface(WebView webView) {
			super("CardWebViewInterface", webView);
		}

		@Override
		protected void onZoomChanged(WebView webView, float oldScale, float newScale) {
			// The new scale is stored only while no touch has happened yet; a layout pass is
			// requested either way.
			if (!touching) {
				contentHeight = newScale;
			}
			requestLayout();
		}

		@Override
		public boolean shouldOverrideUrl(WebView webView, String url) {
			// Falls back to false when no host callback is set.
			if (callback != null) {
				return callback.shouldOverrideUrl(webView, url);
			}
			return false;
		}

		/**
		 * Called from the page. It writes the given HTML to a fixed external-storage path using
		 * the platform default charset, and any failure is only printed.
		 */
		@JavascriptInterface
		public void printHtml(String html) {
			try
			{
				String filePath = "/sdcard/Android/data/com.android.email/messagecard.html";
				File file = new File(filePath);
				OutputStream out = new FileOutputStream(file);

				out.write(html.getBytes());
				out.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}

		/**
		 * These page-facing relays dereference callback directly, so the host must set it before
		 * the page calls them. They run on the WebView's JavaScript bridge thread, not the UI
		 * thread.
		 */
		@JavascriptInterface
		public void showContent() {
			callback.onShowContent();
		}

		@JavascriptInterface
		public void showExpandButton() {
			callback.onShowExpandButton();
		}

		@JavascriptInterface
		public void viewImage(String src) {
			callback.onViewImage(src);
		}
	}

	public interface CardWebViewCallback {
		void onShowContent();

		boolean shouldOverrideUrl(WebView webView, String url);

		void onShowExpandButton();

		void onViewImage(String src);

	}

    public void setScrollYChangedListener(ScrollYChangedListener mScrollYChangedListener) {
    }

    /**
     * Every constructor runs initialize() after the WebView superclass is set up.
     */
    public CardWebView(Context context) {
		super(context);
		initialize();
	}

	public CardWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public CardWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

}
