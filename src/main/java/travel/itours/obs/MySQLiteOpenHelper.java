/*
 * Opens the offline database obs.db at version 1 and creates its tables from the statements in
 * assets/schema.sql. onCreate and onUpgrade do nothing, so createEmptyDataBase must run before the
 * tables are read. The database is built only when no file exists yet.
 */
package travel.itours.obs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

//オフラインデータのデータベース
public class MySQLiteOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "obs.db";
	private static final String DB_SCHEMA = "schema.sql";	//assets内のテーブル定義
	private Context mContext;

	public MySQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, 1);
		mContext = context;
	}

	/**
	 * データベースが無ければassetsのテーブル定義から作成する
	 */
	public void createEmptyDataBase() throws IOException {
		// An existing file is kept as is, even if schema.sql has changed since.
		if (mContext.getDatabasePath(DB_NAME).exists()) {
			return;
		}
		InputStream is = mContext.getAssets().open(DB_SCHEMA);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		// The schema is read whole in 1024-byte chunks before being split.
		for (int len; (len = is.read(b)) > 0;) {
			os.write(b, 0, len);
		}
		is.close();
		SQLiteDatabase db = getWritableDatabase();
		// Splits on every semicolon, so a semicolon inside a quoted value in the schema would cut
		// that statement.
		for (String sql : os.toString("UTF-8").split(";")) {
			if (sql.trim().length() > 0) {
				db.execSQL(sql);
			}
		}
		db.close();
	}

	public SQLiteDatabase openDataBase() {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
