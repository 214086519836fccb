/*
 * Robolectric tests of ShopDetailActivity against ApiServer on stubs/data. They cover spot 12's
 * texts, slideshow and back button; the intents its rows and share buttons start, with and without
 * an app to take them; the photo dialog and the loading dialog; and an id the activity shows
 * nothing for. The tests read the activity's static views contentsLine, shopName and mDialog
 * directly.
 */
package travel.itours.obs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailActivityTest {
	ApiServer server;
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Each test gets a fresh server, and stopServer runs after the test even if it fails.
	 */
	@Before
	public void startServer() throws Exception {
		server = new ApiServer(new File("stubs/data"), 80, 443);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Builds the activity with the ShopId extra and waits until mDialog is null, which the tests
	 * treat as loading being done; the test fails after 30 s.
	 */
	ShopDetailActivity open(String id) throws Exception {
		Intent intent = new Intent(app, ShopDetailActivity.class).putExtra("ShopId", id);
		ShopDetailActivity activity = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
		assertTrue(StartApp.runUntil(() -> ShopDetailActivity.mDialog == null));
		return activity;
	}

	/**
	 * Depth first with parent before children, so texts() returns labels in view-tree order.
	 */
	static void collect(View view, List<View> views) {
		views.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), views);
			}
		}
	}

	static List<String> texts() {
		List<View> views = new ArrayList<View>();
		collect(ShopDetailActivity.contentsLine, views);
		List<String> texts = new ArrayList<String>();
		for (View v : views) {
			if (v instanceof TextView) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}

	/** Taps the row whose label is label and returns the activity it starts. */
	Intent tapRow(String label) {
		// Clicks every top-level row whose first child is a TextView with this label, then returns
		// the next started intent, or null if none was started.
		for (int i = 0; i < ShopDetailActivity.contentsLine.getChildCount(); i++) {
			View row = ShopDetailActivity.contentsLine.getChildAt(i);
			if (row instanceof ViewGroup && ((ViewGroup) row).getChildAt(0) instanceof TextView
					&& ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString().equals(label)) {
				row.performClick();
			}
		}
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void showsTheSpotFromTheServer() throws Exception {
		ShopDetailActivity activity = open("12");
		assertEquals("府内城跡", ShopDetailActivity.shopName.getText().toString());
		assertEquals(List.of("大分市の中心にある城跡", "春は桜の名所",
				"TEL", "097-537-5626", "9:00-17:00", "住所", "大分県大分市荷揚町4",
				"email", "info@castle.example", "お問い合わせはこちら", "URL", "http://castle.example/", "公式サイト",
				"入場料", "無料", "公式サイト", "詳しく見る", "予約", "097-537-0000", "メール", "guide@castle.example",
				"SNS"), texts());

		// Child 1 of contentsLine is the slideshow, with one view per photo, and child 3 is its
		// indicator.
		ViewFlow flow = (ViewFlow) ShopDetailActivity.contentsLine.getChildAt(1);
		assertEquals(2, flow.getChildCount());
		assertTrue(ShopDetailActivity.contentsLine.getChildAt(3) instanceof CircleFlowIndicator);
		// The photo appears only once its background download ends, hence the wait.
		assertTrue(StartApp.runUntil(() -> ((ImageView) flow.getChildAt(1)).getDrawable() != null));

		// The back button finishes the activity.
		activity.findViewById(R.id.header_btn_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rowsAndButtonsStartTheirActions() throws Exception {
		open("12");
		Intent tel = tapRow("TEL");
		assertEquals(Intent.ACTION_DIAL, tel.getAction());
		assertEquals("tel:097-537-5626", tel.getDataString());
		// The address row opens a geo URI built from the spot's latitude and longitude, at zoom
		// 15.
		assertEquals("geo:33.2397,131.6106?q=33.2397,131.6106&z=15", tapRow("住所").getDataString());
		Intent mail = tapRow("email");
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@castle.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("http://castle.example/", tapRow("URL").getDataString());
		assertEquals("http://castle.example/more", tapRow("公式サイト").getDataString());
		assertEquals("tel:097-537-0000", tapRow("予約").getDataString());
		assertEquals("guide@castle.example", tapRow("メール").getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The entry-fee row starts nothing.
		assertNull(tapRow("入場料"));

		List<View> views = new ArrayList<View>();
		collect(ShopDetailActivity.contentsLine, views);
		List<View> buttons = new ArrayList<View>();
		for (View v : views) {
			if (v instanceof MyImageButton) {
				buttons.add(v);
			}
		}
		// The two share buttons are found by their type; the error messages below show that the
		// first is for twitter and the second for facebook.
		assertEquals(2, buttons.size());

		// no app takes them: the error dialogs
		shadowOf(app).checkActivities(true);
		buttons.get(0).performClick();
		assertEquals("twitter error", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		buttons.get(1).performClick();
		assertEquals("facebook Error", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		ShadowDialog.getLatestDialog().dismiss();
		assertNull(tapRow("URL"));
		assertNull(tapRow("公式サイト"));

		// With checks off, every intent is recorded. The twitter intent carries the spot name
		// followed by #あいなび大分, URI-encoded.
		shadowOf(app).checkActivities(false);
		buttons.get(0).performClick();
		assertEquals("twitter://post?message=" + android.net.Uri.encode("府内城跡#あいなび大分"),
				shadowOf(app).getNextStartedActivity().getDataString());
		// The share intent is expected to name this component, so it is registered with an
		// ACTION_SEND text/plain filter.
		ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.Share");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(facebook);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(facebook, filter);
		buttons.get(1).performClick();
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(facebook, share.getComponent());
		assertEquals("府内城跡", share.getStringExtra(Intent.EXTRA_TEXT));

		// Opening another spot passes its id as a string extra.
		ShopDetailActivity.startObjectDetail(15);
		assertEquals("15", shadowOf(app).getNextStartedActivity().getStringExtra("ShopId"));
	}

	@Test
	public void photoDialogAndLoadingDialog() throws Exception {
		open("12");
		// Shows photo 2 in an ImgDialog; its UrlImageView is found in the dialog's view tree.
		ShopDetailActivity.onClickImgBtn(2);
		ImgDialog dialog = (ImgDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		List<View> views = new ArrayList<View>();
		collect(dialog.getWindow().getDecorView(), views);
		UrlImageView photo = null;
		for (View v : views) {
			if (v instanceof UrlImageView) {
				photo = (UrlImageView) v;
			}
		}
		// photo is reassigned in the loop, so the lambda needs this final copy.
		UrlImageView shown = photo;
		assertTrue(StartApp.runUntil(() -> shown.getDrawable() != null));

		// loadShopData shows mDialog again and doneYokane closes it.
		ShopDetailActivity.loadShopData();
		assertTrue(ShopDetailActivity.mDialog.isShowing());
		ShopDetailActivity.doneYokane();
		assertFalse(ShopDetailActivity.mDialog.isShowing());
	}

	@Test
	public void aSpotTheServerDoesNotKnowShowsNoRows() throws Exception {
		// For id 99 the screen is expected to have no rows and an empty name.
		open("99");
		assertEquals(0, ShopDetailActivity.contentsLine.getChildCount());
		assertEquals("", ShopDetailActivity.shopName.getText().toString());
	}
}
