/*
 * Robolectric tests that launch the activity and then check its splash image, loading dialog, web
 * view, link routing, back key, touch focus and no-network dialog. Every test calls launch first,
 * which stores the activity in a and returns its web view client so callbacks can be invoked
 * directly instead of waiting on real page loads. assertNoNetworkShown holds the shared checks for
 * the offline screen and returns its dialog for further checks.
 */
package ae.gov.zenbedor.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ae.gov.zenbedor.mobile.ZenbeDorAndroidAppActivity.PageWebViewClient;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ZenbeDorAndroidAppActivityTest {
	/**
	 * Start URL the activity is expected to load, and the prefix of links that stay inside the web
	 * view.
	 */
	static final String SITE = "https://mobile.agency.example";
	ZenbeDorAndroidAppActivity a;

	PageWebViewClient launch(boolean online) {
		if (!online) {
			// A null active network makes the activity see no connection when it starts.
			shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		}
		// setup runs create, start and resume, so the first load or the offline screen has already
		// happened when this returns.
		a = Robolectric.buildActivity(ZenbeDorAndroidAppActivity.class).setup().get();
		return (PageWebViewClient) shadowOf(a.webView).getWebViewClient();
	}

	AlertDialog assertNoNetworkShown() {
		assertEquals(View.VISIBLE, a.splashImage.getVisibility());
		assertEquals(R.drawable.no_connection, shadowOf(a.splashImage.getDrawable()).getCreatedFromResId());
		assertFalse(a.loadingDialog.isShowing());
		// Finds the offline dialog as the most recently created alert dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No network connection", shadowOf(d).getTitle());
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void launchOnlineLoadsSite() {
		assertNotNull(launch(true));
		assertEquals("Loading. Please wait...", shadowOf(a.loadingDialog).getMessage());
		assertTrue(a.loadingDialog.isShowing());
		assertTrue(a.webView.getSettings().getJavaScriptEnabled());
		assertEquals(SITE, shadowOf(a.webView).getLastLoadedUrl());
	}

	@Test
	public void launchOfflineShowsNoNetwork() {
		launch(false);
		assertNull(shadowOf(a.webView).getLastLoadedUrl());
		// Nothing was loaded because launch found no network, and the offline dialog cannot be
		// cancelled.
		assertFalse(shadowOf(assertNoNetworkShown()).isCancelable());
	}

	@Test
	public void pageFinishedHidesSplash() {
		launch(true).onPageFinished(a.webView, SITE);
		assertEquals(View.GONE, a.splashImage.getVisibility());
		assertEquals(View.VISIBLE, a.webView.getVisibility());
		assertFalse(a.loadingDialog.isShowing());
	}

	@Test
	public void loadErrors() {
		PageWebViewClient client = launch(true);
		// A connect failure alone keeps the page visible and opens no new dialog, so the loading
		// dialog is still the latest one.
		client.onReceivedError(a.webView, -6, "connect", SITE);
		assertEquals(View.VISIBLE, a.webView.getVisibility());
		assertSame(a.loadingDialog, ShadowAlertDialog.getLatestAlertDialog());
		// A host lookup failure, once the page finishes, hides the web view and brings up the
		// offline screen.
		client.onReceivedError(a.webView, -2, "host lookup", SITE);
		client.onPageFinished(a.webView, SITE);
		assertEquals(View.INVISIBLE, a.webView.getVisibility());
		assertNoNetworkShown();
	}

	@Test
	public void linksRoute() {
		PageWebViewClient client = launch(true);
		// Outside hosts open through a view intent, tel: through the dialer and mailto: through a
		// view intent; each returns true so the web view does not navigate itself.
		for (String url : new String[] {"http://agency.example/", "http://www.ports.example/",
				"http://www.agency-gov.example/", "tel:800123", "mailto:info@agency.example"}) {
			assertTrue(client.shouldOverrideUrlLoading(a.webView, url));
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, started.getAction());
			assertEquals(url, started.getDataString());
		}
		// Links on the site also return true, but they are loaded into the web view, so no intent
		// is started.
		assertTrue(client.shouldOverrideUrlLoading(a.webView, SITE + "/news"));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(SITE + "/news", shadowOf(a.webView).getLastLoadedUrl());
		// With activity checks on, starting an intent that no app resolves throws, so these calls
		// show tel: and mailto: links are handled without crashing.
		shadowOf(a.getApplication()).checkActivities(true); // no dialer or mail app
		assertTrue(client.shouldOverrideUrlLoading(a.webView, "tel:800123"));
		assertTrue(client.shouldOverrideUrlLoading(a.webView, "mailto:info@agency.example"));
	}

	@Test
	public void backKeyGoesBackElseFinishes() {
		launch(true);
		// With history, back is consumed and goes back one page without finishing the activity.
		shadowOf(a.webView).setCanGoBack(true);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
		assertFalse(a.isFinishing());
		shadowOf(a.webView).setCanGoBack(false);
		// Without history, the down and up pair finishes the activity.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void touchFocusesViewWithoutConsuming() {
		launch(true);
		EditText field = new EditText(a);
		// The web view's touch listener must focus the field but return false, so the touch still
		// reaches the view.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
		assertFalse(shadowOf(a.webView).getOnTouchListener().onTouch(field, down));
		assertTrue(field.isFocused());
	}

	@Test
	public void okClosesNoNetworkDialog() {
		launch(false);
		AlertDialog d = assertNoNetworkShown();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs queued main looper work so the dialog dismissal completes before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertFalse(a.isFinishing());
	}
}
