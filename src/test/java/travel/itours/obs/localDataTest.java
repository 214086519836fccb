/*
 * Tests localData's offline spot search on the sample spots plus spot 30, which is unpublished.
 * The cases are genre search, no conditions, a keyword and the top limit, each checking the order
 * of ids in the static shopList.
 */
package travel.itours.obs;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class localDataTest {
	localData data;

	@Before
	public void setUp() throws Exception {
		ShopListActivityTest.loadSampleSpots();
		// spot 30: genre 1, first by print_order, but not published
		SQLiteDatabase db = new MySQLiteOpenHelper(RuntimeEnvironment.getApplication()).openDataBase();
		db.execSQL("insert into object values (30, '33.1', '131.1', 0)");
		db.execSQL("insert into object_genre values (30, 1)");
		db.execSQL("insert into object_detail values (30, 999, '0', 1)");
		db.execSQL("insert into object_detail values (30, 1001, '準備中', 1)");
		db.close();
		// searchGenre, searchKeyword and shopList are static and shared across instances; top is
		// set on the instance.
		data = new localData(RuntimeEnvironment.getApplication());
	}

	@Test
	public void genreSearchListsPublishedSpotsOfThatGenreByPrintOrderNullLast() throws Exception {
		localData.searchGenre.add("1");
		data.loadShopList();
		// Spot 30 is left out despite genre 1 and the first print order, because it is
		// unpublished; 12 comes before 20.
		assertEquals(Arrays.asList("12", "20"), localData.shopList);

		// A listed spot's JSONObject carries lat, lon, icon_id, the name in field_1001 and the
		// list_1 and list_2 texts.
		JSONObject spot = (JSONObject) localData.shopData.get("12");
		assertEquals("33.2397", spot.getString("lat"));
		assertEquals("131.6106", spot.getString("lon"));
		assertEquals("101", spot.getString("icon_id"));
		assertEquals("府内城跡", spot.getString("field_1001"));
		assertEquals("大分市の中心にある城跡", spot.getString("list_1"));
		assertEquals("9:00-17:00", spot.getString("list_2"));
	}

	@Test
	public void withoutConditionsEveryPublishedSpotShows() {
		data.loadShopList();
		// The three published spots, in the order 15, 12, 20.
		assertEquals(Arrays.asList("15", "12", "20"), localData.shopList);
	}

	@Test
	public void keywordSearchMatchesItsSpotByName() {
		localData.searchKeyword = "うみたまご";
		data.loadShopList();
		localData.searchKeyword = null;
		assertEquals(Arrays.asList("15"), localData.shopList);
	}

	@Test
	public void topKeepsOnlyTopSpots() {
		// With top set to 1, only spot 12 remains.
		data.top = 1;
		data.loadShopList();
		assertEquals(Arrays.asList("12"), localData.shopList);
	}
}
