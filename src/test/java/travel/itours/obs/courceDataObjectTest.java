/*
 * Checks courceDataObject against ApiServer. Genre 1 lists courses 3 then 1; loading course 2 adds
 * it to shopData; genre 0 lists all three; and once the server has stopped, a new search leaves
 * both list and map empty.
 */
package travel.itours.obs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class courceDataObjectTest {

	@Test
	public void genreSearchThenDetailAndNoServer() throws Exception {
		ApiServer server = new ApiServer(new File("stubs/data"), 80, 443);
		server.start();
		// Created before genre is set, because the constructor resets the shared static fields.
		courceDataObject cource = new courceDataObject();
		try {
			courceDataObject.genre = 1;
			cource.loadShopList();
			// the client asks with desc=1
			assertEquals(Arrays.asList("3", "1"), courceDataObject.shopList);
			assertEquals("温泉めぐりコース", ((JSONObject) courceDataObject.shopData.get("3")).getString("title"));
			assertEquals("城下町散策コース", ((JSONObject) courceDataObject.shopData.get("1")).getString("title"));
			assertEquals(2, courceDataObject.shopData.size());

			courceDataObject.shopId = "2";
			cource.loadShop();
			assertEquals("海辺のサイクリングコース", ((JSONObject) courceDataObject.shopData.get("2")).getString("title"));
			// loadShop adds to shopData without clearing it, so the size goes from 2 to 3.
			assertEquals(3, courceDataObject.shopData.size());

			courceDataObject.genre = 0;
			cource.loadShopList();
			assertEquals(Arrays.asList("3", "2", "1"), courceDataObject.shopList);
		} finally {
			server.stop();
		}
		// With no server, loadShopList still clears shopList and shopData.
		cource.loadShopList();
		assertTrue(courceDataObject.shopList.isEmpty());
		assertTrue(courceDataObject.shopData.isEmpty());
	}
}
