/*
 * Serves the spot list from a local SQLite database instead of a server, filling the same kind of
 * static shopList and shopData that the list screens read. The constructor resets the shared
 * static filters and prepares the database through MySQLiteOpenHelper, so it must run before
 * loadShopList. loadShopList builds a WHERE clause from flag fields, the genre ids in searchGenre
 * and an optional keyword, then runs one query and turns each row into a small JSONObject keyed by
 * id. The other overrides only log their name or do nothing.
 */
package travel.itours.obs;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class localData extends shopDataObject{
	public static HashMap shopData;
	static SQLiteDatabase mydb;
	/**
	 * Static, so each new instance's constructor replaces the helper that every instance uses.
	 */
	private static MySQLiteOpenHelper mDbHelper;
	Context ctx;
	public static List<String> searchGenre;
	public static String location;
	public static String did;
	public static String uuid;
	public static String mode;
	public static String order;
	public static List<String> shopList;
	static String baseDirName;
	public static String searchLocation;
	public static String searchLat;
	public static String searchLon;
	public static String subId;
	public static String searchKeyword;
	public static String searchGenreId;

	public static int genre;//ジャンルID

	public int target;
	public int open;
	/**
	 * When 1, loadShopList also requires detail field 48 to equal 1.
	 */
	public int top;//トップフラグ
	public static String shopId;

	public JSONObject jsonObject;
	public JSONObject dataObject;
	JSONObject rootObject;

	//ビーコン情報
	public int major;
	public int minor;
	public int type;

	public String searchAr;
	private String path;
	private String authority = "api.sightseeing-two.example";
	private String scheme = "http";
	public String appId = "1";

	/**
	 *  コンストラクタ
	 */
	public localData(Context context) {
			// These assignments write static fields, so they reset the filters seen by every
			// instance.
			mode = "1";
			location = "";
			shopId = "";
			target = 0;
			searchLocation = "";
			searchLat = "";
			searchLon = "";
			shopList = new ArrayList<String>();
			shopData = new HashMap();
			searchGenre = new ArrayList<String>();
			ctx = context;
			// Fails with an Error if the database copy cannot be created, so a constructed
			// instance always has a helper ready.
			setDatabase(context);
	}

	/**
	 * サーバデータベース取得
	 */
	@Override
	public void getServerDB() {
		Log.d("tourapp","getServerDB");

	}

	/**
	 *  スタンプリストデータ取得
	 */
	@Override
	public void loadStampList() {
		Log.d("tourapp","loadStampList");

	}

	/**
	 *  ビーコンポップアップ情報取得
	 */
	@Override
	public void searchBeacon() {
		Log.d("tourapp","searchBeacon");

	}

	/**
	 *  スタンプ情報取得
	 */
	@Override
	public void loadStamp() {
		Log.d("tourapp","loadStamp");

	}

	/**
	 *  写真データ取得
	 */
	@Override
	public void searchPhoto() {
		Log.d("tourapp","searchPhoto");

	}

	/**
	 *  インフォメーションデータ取得
	 */
	@Override
	public void loadInfoList() {
		Log.d("tourapp","loadInfoList");

	}

	/**
	 *  イベントデータ取得
	 */
	@Override
	public void loadEventList() {
		Log.d("tourapp","loadEventList");

	}

	/**
	 *  リストデータ取得
	 */
	@Override
	public void loadShopList() {
		Log.d("tourapp","loadShopList");
		// Each element is a raw SQL fragment, and all of them are later joined with " and ".
		JSONArray where = new JSONArray();
		String where_str = "";
		List<String> param_list = new ArrayList<String>();
		where.put("(select field_value from object_detail where object.id = object_detail.object_id and object_detail.field_id = 999 and object_detail.lang_id = "+appId+" ) = 1");
		if(top == 1){
			where.put("(select field_value from object_detail where object.id = object_detail.object_id and object_detail.field_id = 48 and object_detail.lang_id = "+appId+" ) = 1");
		}
		where.put("object.id = object_genre.object_id");
		// Genre ids are combined with " or " and wrapped in parentheses so they bind before the
		// outer " and ". For ["3","7"] this gives ((object_genre.genre_id = 3) or
		// (object_genre.genre_id = 7)). An empty list adds no genre filter.
		JSONArray where_tmp = new JSONArray();
		Iterator i = searchGenre.iterator();
		while (i.hasNext()) {
			String e = (String)i.next();
			where_tmp.put("(object_genre.genre_id = "+e+")");
		}
		if(where_tmp.length() > 0){
			try {
				where.put("("+joinCondition(where_tmp, " or ")+")");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		where_tmp = new JSONArray();
		// A null or empty keyword adds no keyword filter and no bind arguments.
		if((searchKeyword != null) && (searchKeyword.length() > 0)){
			// Each of the four ? placeholders needs one bind value, so the four adds below must
			// stay in step with these fragments. The keyword is bound as given, so it needs its
			// own % wildcards to match part of a value.
			where_tmp.put("((select count(*) from object_detail  where object_detail.object_id = object.id and field_id = 1001 and field_value LIKE ? and lang_id = "+appId+") > 0)");
			where_tmp.put("((select count(*) from object_detail  where object_detail.object_id = object.id and field_id = 10 and field_value LIKE ? and lang_id = "+appId+") > 0)");
			where_tmp.put("((select count(*) from object_detail  where object_detail.object_id = object.id and field_id = 30 and field_value LIKE ? and lang_id = "+appId+") > 0)");
			where_tmp.put("((select count(*) from object_detail  where object_detail.object_id = object.id and field_id = 45 and field_value LIKE ? and lang_id = "+appId+") > 0)");
			param_list.add(this.searchKeyword);
			param_list.add(this.searchKeyword);
			param_list.add(this.searchKeyword);
			param_list.add(this.searchKeyword);
		}
		try {
			if(where_tmp.length() > 0){
				where.put("("+joinCondition(where_tmp, " or ")+")");
			}
			// Never yields a bare "where ", because the field 999 condition is always present.
			where_str = "where "+joinCondition(where, " and ");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// genre is the object's lowest genre id, and icon_id is the icon of that same lowest
		// genre. list_1 and list_2 take the value of whichever field object_item flags for that
		// list slot.
		String fieldstr = "distinct object.*,(select MIN(genre_id) from object_genre where object_genre.object_id = object.id ) AS genre,";
		fieldstr +="(select field_value from object_detail where object.id = object_detail.object_id and object_detail.field_id = 1001 and object_detail.lang_id = "+appId+") AS field_1001,";
		fieldstr +="(select field_value from object_detail,object_item where object.id = object_detail.object_id and object_detail.field_id = object_item.field_id and object_detail.lang_id = object_item.lang_id and object_item.list_1 = 1 and object_detail.lang_id = "+appId+") AS list_1,";
		fieldstr +="(select field_value from object_detail,object_item where object.id = object_detail.object_id and object_detail.field_id = object_item.field_id and object_detail.lang_id = object_item.lang_id and object_item.list_2 = 1 and object_detail.lang_id = "+appId+") AS list_2,";
		fieldstr +="(select icon_id from  object_icon where genre_id = (select MIN(genre_id) from object_genre where object_genre.object_id = object.id )) AS icon_id";
		// Joining object_genre gives one row per genre, so distinct collapses them. print_order IS
		// NULL asc puts ordered rows first (0 before 1), then sorts by print_order and finally by
		// id.
		String sql = "select "+fieldstr+" from object,object_genre  "+where_str+" ORDER BY print_order IS NULL asc,print_order,id";
		// The database is opened on each call and closed at the end of it.
		this.mydb = this.mDbHelper.openDataBase();
		Cursor cursor;
		if(param_list.size() > 0){
			// Bind arguments are passed only when the keyword fragments were added, because their
			// count must match the placeholders.
			cursor = mydb.rawQuery(sql,param_list.toArray(new String[param_list.size()]));
		}else{
			cursor = mydb.rawQuery(sql,null);
		}
		// The results replace the previous contents of both shared collections rather than adding
		// to them.
		this.shopList.clear();
		this.shopData.clear();
		while(cursor.moveToNext()){
			this.shopList.add(cursor.getString(cursor.getColumnIndex("id")));
			JSONObject data = new JSONObject();
			try {
				data.put("lat", cursor.getString(cursor.getColumnIndex("lat")));
				data.put("lon", cursor.getString(cursor.getColumnIndex("lon")));
				data.put("icon_id", cursor.getString(cursor.getColumnIndex("icon_id")));
				data.put("field_1001", cursor.getString(cursor.getColumnIndex("field_1001")));
				data.put("list_1", cursor.getString(cursor.getColumnIndex("list_1")));
				data.put("list_2", cursor.getString(cursor.getColumnIndex("list_2")));
				// Keyed by the same id string added to shopList, so list position and data lookup
				// line up.
				this.shopData.put(cursor.getString(cursor.getColumnIndex("id")), data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The cursor is closed before the database that produced it.
		cursor.close();
		mydb.close();
		Log.d("tourapp","Data:"+this.shopList);
	}

	/**
	 *  スポット情報取得
	 */
	@Override
	public void loadShop() {
		Log.d("tourapp","loadShop");

	}

	/**
	 * 条件を連結する (JSONArray.joinは値を引用符付きの文字列で書くため使わない)
	 */
	private static String joinCondition(JSONArray conditions, String separator) throws JSONException {
		// Joins each element's string value with the separator, so ["a","b"] with " or " gives "a
		// or b". An empty array gives "".
		StringBuilder sb = new StringBuilder();
		for (int n = 0; n < conditions.length(); n++) {
			if (n > 0) {
				sb.append(separator);
			}
			sb.append(conditions.getString(n));
		}
		return sb.toString();
	}

	/**
	 * データベース準備
	 */
	private void setDatabase(Context ctx) {
		mDbHelper = new MySQLiteOpenHelper(ctx);
    	try {
    		mDbHelper.createEmptyDataBase();
    	} catch (IOException ioe) {
    		throw new Error("Unable to create database");
    	} catch(SQLException sqle) {
    		throw sqle;
    	}
	}

	/**
	 * Overrides the parent hook with an empty body.
	 */
	@Override
	public void doYokane() {

	}

}
