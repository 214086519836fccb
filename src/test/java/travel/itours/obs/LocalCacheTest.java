/*
 * Robolectric tests of LocalCache syncing against ApiServer. A first sync stores every data set
 * and its files; a later version replaces only what it carries; a repeat sync adds nothing; a
 * version whose SQL fails leaves the stored spots; with no server the database stays empty. Checks
 * read the tables through MySQLiteOpenHelper and look for files under the app's data directory.
 */
package travel.itours.obs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LocalCacheTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Root under which the sync writes its image, movie and map folders.
	 */
	File dir = new File(app.getApplicationInfo().dataDir);

	/**
	 * Starts a sync either by pressing the positive button of the dialog that syncDB shows or
	 * through doSync directly. A dialog must be showing at once, and the test waits up to 30 s for
	 * it to close.
	 */
	void sync(boolean fromDialog) throws Exception {
		LocalCache cache = new LocalCache(app);
		if (fromDialog) {
			cache.syncDB();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else {
			cache.doSync();
		}
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(StartApp.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
	}

	/**
	 * Flattens the result: columns are joined by commas and rows by spaces, so rows (1,1) and
	 * (2,1) give "1,1 2,1". Each call opens and closes its own connection.
	 */
	String rows(String sql) {
		SQLiteDatabase db = new MySQLiteOpenHelper(app).openDataBase();
		Cursor cursor = db.rawQuery(sql, null);
		StringBuilder rows = new StringBuilder();
		while (cursor.moveToNext()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				rows.append(cursor.getString(i)).append(i + 1 < cursor.getColumnCount() ? "," : " ");
			}
		}
		cursor.close();
		db.close();
		return rows.toString().trim();
	}

	@Test
	public void firstSyncStoresAllSetsThenOnlyWhatChanged() throws Exception {
		// The data is copied to a temporary folder so that versions 2 and 3 can be added without
		// changing stubs/data.
		Path data = Files.createTempDirectory("data");
		// Files.walk lists each folder before its contents, so parent folders exist before their
		// files are copied.
		for (Path from : (Iterable<Path>) Files.walk(Paths.get("stubs/data"))::iterator) {
			Files.copy(from, data.resolve(Paths.get("stubs/data").relativize(from)), StandardCopyOption.REPLACE_EXISTING);
		}
		ApiServer server = new ApiServer(data.toFile(), 80, 443);
		server.start();
		try {
			sync(true);
			assertEquals("3", rows("select count(*) from object"));
			assertEquals("1,1 2,1 3,1 4,1", rows("select * from local_db"));
			assertEquals("object/12_1.jpg,1 object/15_1.jpg,1", rows("select name, version from local_img"));
			assertEquals("movie/intro.mp4,1", rows("select name, version from local_movie"));
			assertEquals("map/area.zip,1", rows("select name, version from local_map"));
			assertTrue(new File(dir, "image/object/15_1.jpg").isFile());
			assertTrue(new File(dir, "movie/intro.mp4").isFile());
			// The map archive has been unpacked: area.zip yields the folder map/area.
			assertTrue(new File(dir, "map/area/0_0.png").isFile());

			// version 2 holds the images only, without 15_1.jpg
			Files.createDirectories(data.resolve("download/2/img/object"));
			Files.copy(data.resolve("download/1/img/object/12_1.jpg"), data.resolve("download/2/img/object/12_1.jpg"));
			sync(false);
			// Only the row 2,2 is added, because version 2 carries only images; the other rows
			// keep version 1.
			assertEquals("1,1 2,1 3,1 4,1 2,2", rows("select * from local_db"));
			// The image table still lists both names at version 1, while the file missing from
			// version 2 is deleted from disk.
			assertEquals("object/12_1.jpg,1 object/15_1.jpg,1", rows("select name, version from local_img"));
			assertTrue(new File(dir, "image/object/12_1.jpg").isFile());
			assertFalse(new File(dir, "image/object/15_1.jpg").exists());

			// Nothing new on the server, so local_db stays the same.
			sync(false);
			assertEquals("1,1 2,1 3,1 4,1 2,2", rows("select * from local_db"));

			// a line of version 3's SQL fails: the progress ends and the spots stay
			Files.createDirectories(data.resolve("download/3"));
			// The first statement would empty object_detail; its 10 rows remaining afterwards show
			// it did not take effect.
			Files.write(data.resolve("download/3/db.sql"), "delete from object_detail;\nnot sql;\n".getBytes());
			sync(false);
			assertEquals("1,1 2,1 3,1 4,1 2,2", rows("select * from local_db"));
			assertEquals("3", rows("select count(*) from object"));
			assertEquals("10", rows("select count(*) from object_detail"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aSyncWithNoServerChangesNothing() throws Exception {
		// No server is started in this test, so every request fails.
		sync(false);
		assertEquals("", rows("select * from local_db"));
		assertEquals("0", rows("select count(*) from object"));
		// list() returns null for a missing folder, so this also requires that image/object
		// exists.
		assertEquals(0, new File(dir, "image/object").list().length);
	}
}
