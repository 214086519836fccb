/*
 * Checks the launch list with the sample spots: after download 1's db.sql is run straight into the
 * database, the list shows three names in order, and tapping the second starts ShopDetailActivity
 * with ShopId 12.
 */
package travel.itours.obs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.http.util.ByteArrayBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopListActivityTest {

	/** Runs the sample download's db.sql into the offline database, as LocalCache does. */
	static void loadSampleSpots() throws Exception {
		new LocalCache(RuntimeEnvironment.getApplication());
		byte[] sql = Files.readAllBytes(Paths.get("stubs/data/download/1/db.sql"));
		// Wraps the file in a ByteArrayBuffer, the same type a download produces.
		ByteArrayBuffer buffer = new ByteArrayBuffer(sql.length);
		buffer.append(sql, 0, sql.length);
		LocalCache.downloadedSQL("1", buffer);
	}

	@Test
	public void listsOfflineSpotsByNameAndOpensTheTappedOne() throws Exception {
		loadSampleSpots();
		ShopListActivity activity = Robolectric.buildActivity(ShopListActivity.class).setup().get();
		ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

		assertEquals(3, list.getCount());
		assertEquals("うみたまご", list.getItemAtPosition(0));
		assertEquals("府内城跡", list.getItemAtPosition(1));
		assertEquals("高崎山自然動物園", list.getItemAtPosition(2));

		// Position 1 is 府内城跡, whose id is 12.
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("12", next.getStringExtra("ShopId"));
	}
}
