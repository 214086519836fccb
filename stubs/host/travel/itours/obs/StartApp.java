package travel.itours.obs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

/**
 * Stand-in for the Android device (Robolectric is the host here): starts the stub server on a data
 * folder, starts the launcher and prints what the screen shows. What the user does comes after the
 * data folder, in one argument:
 *   download   presses the download dialog's button, waits until the progress dialog closes, then opens the app again
 *   open N     taps row N (from 1) of the list and waits until the spot is shown
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	public static void main(String[] args) throws Exception {
		// the test runs in Robolectric's own class loader: it reads the data folder and the actions from
		// properties, and starts the server there, so that both ends use the sandbox's TLS provider
		System.setProperty("start.data", args[0]);
		System.setProperty("start.actions", args.length > 1 ? args[1].trim() : "");
		Result result = JUnitCore.runClasses(StartApp.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Runs the main thread's queue until done says so (at most 30 s). */
	public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	public void start() throws Exception {
		ApiServer server = new ApiServer(new File(System.getProperty("start.data")), 80, 443);
		server.start();
		Activity screen = Robolectric.buildActivity(ShopListActivity.class).setup().get();
		print(screen);
		String[] actions = System.getProperty("start.actions").split("\\s+");
		for (int i = 0; i < actions.length; i++) {
			if (actions[i].equals("download")) {
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				System.out.println("> download");
				runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
				screen = Robolectric.buildActivity(ShopListActivity.class).setup().get();
			} else if (actions[i].equals("open")) {
				ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
				int row = Integer.parseInt(actions[++i]) - 1;
				list.performItemClick(null, row, row);
				System.out.println("> open " + list.getItemAtPosition(row));
				screen = Robolectric.buildActivity(ShopDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
				runUntil(() -> ShopDetailActivity.mDialog == null);
			} else {
				continue;
			}
			print(screen);
		}
		server.stop();
	}

	static void print(Activity screen) {
		System.out.println("=== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
			System.out.println("--- dialog: " + alert.getTitle() + " / " + alert.getMessage());
			for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
				if (((AlertDialog) dialog).getButton(which).getVisibility() == View.VISIBLE) {
					System.out.println("[" + ((AlertDialog) dialog).getButton(which).getText() + "]");
				}
			}
		}
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) {
				System.out.println("- " + list.getItemAtPosition(i));
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof UrlImageView) {
			System.out.println("[photo]");
		} else if (view instanceof ImageButton) {
			System.out.println("[button]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
