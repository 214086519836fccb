/*
 * Keeps an on-device copy of tour data in step with a server: a SQLite content dump, image files,
 * movie files and zipped map archives, each category versioned under a key "1" to "4" in the
 * local_db table. doSync shows a progress dialog and starts a polling timer, then checkLocalDB
 * loads the stored versions. Once the server's version list has arrived, getServerDBFin and
 * checkDb start one download per outdated category. Each list handler compares per-file hashes
 * with its local table, requests changed files, deletes local files the list no longer names and
 * records the new category version. All state is static, so the status object written by the
 * download stages is what progressCheck reads to drive the dialog, with 0 for pending and 1 for
 * finished.
 */
package travel.itours.obs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most methods are static and share the static fields below, so constructing a new instance resets
 * the server, local and status maps for every later static call.
 */
public class LocalCache {
	
	/**
	 * Created in doSync; progressCheck dereferences it, so the timer must not start before doSync
	 * builds it.
	 */
	private ProgressDialog _progressDialog;
	Timer timer;
	/**
	 * Holds the server version-list task so getServerDBFin can read its response after the task
	 * finishes.
	 */
	static DataDownloadTask dataDownloadTask;
	Context ctx;

	/**
	 * Category key to stored version, filled from local_db by checkLocalDB and compared against
	 * serverDb in checkDb.
	 */
	private static JSONObject localDb;
	private static JSONObject serverDb;
	private static JSONObject serverMovie;
	private static JSONObject serverImg;
	private static JSONObject serverMap;
	private static JSONObject localMovie;
	private static JSONObject localImg;
	private static JSONObject localMap;
	/**
	 * Progress ledger: "1" to "4" are category stages and keys such as "2-name" are single files;
	 * 0 means pending and 1 means done.
	 */
	private static JSONObject status;
	private static MySQLiteOpenHelper mDbHelper;
	/**
	 * Single shared handle, reopened and closed by each method that touches the database rather
	 * than kept open.
	 */
	static SQLiteDatabase mydb;
	
	/**
	 * App data directory with a trailing slash; every cached file path is built from it.
	 */
	static String baseDirName;
	/**
	 * Creates image, image/object, image/cource, movie and map under the data directory if they
	 * are missing, then prepares the database helper.
	 */
	public LocalCache(Context context){
		localDb	  = new JSONObject();
		serverDb	 = new JSONObject();
		serverMovie  = new JSONObject();
		serverImg	= new JSONObject();
		serverMap	= new JSONObject();
		localMovie	  = new JSONObject();
		localImg	= new JSONObject();
		localMap	= new JSONObject();
		status	  = new JSONObject();
		
		baseDirName = context.getApplicationInfo().dataDir + "/";
		File dir;
		dir = new File(baseDirName + "image");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		dir = new File(baseDirName + "image/object/");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		dir = new File(baseDirName + "image/cource/");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		dir = new File(baseDirName + "movie");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		dir = new File(baseDirName + "map");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		ctx = context;
		setDatabase(context);
	}


	
	/**
	 * IO failure while creating the database becomes an Error, which ordinary Exception handlers
	 * do not catch; SQLException is rethrown unchanged.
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
	 * The Handler is created on the calling thread, so the Timer's background ticks are reposted
	 * there and progressCheck can update the dialog; polling starts after 3000 ms and repeats
	 * every 1000 ms.
	 */
	public void progressCheckTimer(){
		timer = new Timer();
		final Handler handler = new Handler(); 
		timer.schedule(new TimerTask()
		  {
		    @Override
		    public void run()
		    {
		      handler.post(new Runnable() {
		        public void run() {
		        	progressCheck();
		        }
		    });
		    }
		  }, 3000, 1000);
		


	}
	
	/**
	 * Any status value of 0 keeps the dialog open. Each finished stage key "1" to "4" adds 0.1,
	 * and every other finished key adds 0.60 divided by the total key count. Example: four
	 * finished stages plus six finished files give 10 keys and 0.4 + 6 × 0.06 = 0.76, shown as 76.
	 * If status is empty, finished stays true and the first tick closes the dialog.
	 */
	public void progressCheck(){
		boolean finished = true;
		double per = 0;
		Iterator<String> status_keys = status.keys();
	    while( status_keys.hasNext() ){
	        String key = status_keys.next();
	        try {
				// getInt throws for a non-numeric value; that key is then only logged and counts
				// neither as pending nor as progress.
				if(status.getInt(key) == 0){
					finished = false;
				}else{
					if(key.equals("1")){
						per += 0.1;
					}else if(key.equals("2")){
						per += 0.1;
					}else if(key.equals("3")){
						per += 0.1;
					}else if(key.equals("4")){
						per += 0.1;
					}else{
						per += 0.60 / status.length();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    // Cancelling the timer stops further ticks, so the dialog is dismissed exactly once per
	    // run.
	    if(finished == true){
	    	timer.cancel();
	    	_progressDialog.cancel();
	    }else{
	    	_progressDialog.setProgress((int)(per * 100));
	    }
	}
	
	/**
	 * Asks whether to download offline data and recommends WiFi because of the data size; only the
	 * positive button starts doSync.
	 */
	public void syncDB(){
		new AlertDialog.Builder(ctx)
    		.setTitle("オフラインデータダウンロード")
    		.setMessage("オフライン用のデータをダウンロードしますか?\nデータ容量が多いため、WiFi環境でのダウンロードを推奨します。")
    		.setPositiveButton("ダウンロードする", new DialogInterface.OnClickListener() {
    		  public void onClick(DialogInterface dialog, int which) {
    			  doSync();
    		  }
    		})
    		.setNegativeButton("Cancel", null)
    		.show();
	}
	
	/**
	 * Order matters: the dialog must exist before the timer polls it, and localDb must be loaded
	 * before the server reply is compared against it.
	 */
	public void doSync(){
		_progressDialog = new ProgressDialog(ctx);
        _progressDialog.setTitle("ダウンロード中");
        _progressDialog.setMessage("しばらくお待ちください...");
        _progressDialog.setIndeterminate(false);
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        _progressDialog.setMax(100);
        _progressDialog.show();
        progressCheckTimer();
        checkLocalDB();
        getServerDB();
	}
	
	public void checkLocalDB(){
		// local_db rows map column 0, the category key, to column 1, its version.
		mydb = mDbHelper.openDataBase();
		Cursor cur = mydb.rawQuery("select * from local_db", null);

		while (cur.moveToNext()) {
			try {
				localDb.put(cur.getString(0), cur.getString(1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cur.close();
		mydb.close();
		
	}
	/**
	 * Keeps the task in the static field so getServerDBFin can reach its response; no request file
	 * is set here, unlike the per-category downloads.
	 */
	public void getServerDB(){
		dataDownloadTask = new DataDownloadTask();
		dataDownloadTask.returnId = 91;
		dataDownloadTask.execute();
	}
	
	/**
	 * Copies every key/version pair of the response's "data" object into serverDb, then runs
	 * checkDb. If parsing fails partway, checkDb still runs on whatever was copied.
	 */
	public static void getServerDBFin() {
		try {
			JSONObject dat = dataDownloadTask.shopData.jsonObject.getJSONObject("data");
			Iterator<String> it = dat.keys();
			while (it.hasNext()) {
				String key = it.next();
				String version = dat.getString(key);
				serverDb.put(key, version);
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}

		checkDb();
	}
	
	/**
	 * A category is refetched when the local version is absent or differs from the server's.
	 * Example: server "2" → "7" with local "2" → "7" skips images, while local "2" → "6" marks
	 * status "2" as 0 and fetches the image list. Keys other than "1" to "4" are ignored.
	 */
	public static void checkDb(){
		String version;
		Iterator<String> it = serverDb.keys();
	    while( it.hasNext() ){
	        String key = it.next();
	        boolean doCache = true;
	        try {
				version = serverDb.getString(key);
			
				if(localDb.has(key)) {
					if(localDb.getString(key).equals(version)) {
						doCache = false;
					}
				}
				if(doCache){
					if(key.equals("1")){
						status.put("1", 0);
						downloadSQL(version);
					}
					if(key.equals("2")){
						status.put("2", 0);
						downloadImgList(version);
					}
					if(key.equals("3")){
						status.put("3", 0);
						downloadMovieList(version);
					}
					if(key.equals("4")){
						status.put("4", 0);
						downloadMapList(version);
					}
				}else{
					if(key.equals("1")){
						Log.d("itours","downloadSQL:Skip");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	}
	
	/**
	 * checkLocalMap runs first so localMap holds the stored hashes before the list reply is
	 * compared in syncMap.
	 */
	public static void downloadMapList(String version){
		checkLocalMap();
		DataDownloadTask dataDownloadTask = new DataDownloadTask();
		dataDownloadTask.requestFile = "http://api."+YoshizouUtil.baseDomain+"/data_download_map.php?version="+version;
		dataDownloadTask.returnId = 106;
		dataDownloadTask.version = version;
		dataDownloadTask.execute();
	}

	public static void checkLocalMap(){
		Log.d("itours","checkLocalMap");
		mydb = mDbHelper.openDataBase();
		Cursor cur = mydb.rawQuery("select * from local_map", null);

		while (cur.moveToNext()) {
			try {
				// Maps file name to column 2, which the insert in updateLocalMapCache fills with
				// the hash.
				localMap.put(cur.getString(0), cur.getString(2));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cur.close();
		mydb.close();
	}

	/**
	 * Indexes the list entries by "name", then diffs them against local files. The category
	 * version goes into local_db and stage "4" becomes 1 as soon as the per-file downloads are
	 * requested, while each file's own status entry stays 0 until it is saved.
	 */
	public static void downloadedMapList(String version, ByteArrayBuffer downloadfile){
		Log.d("itours","downloadedMapList");
		// map.json変換
		String mapJson;
		
		try {
			mapJson = new String(downloadfile.toByteArray(),"UTF-8");
			JSONObject mapJsonObject = new JSONObject(mapJson);
			JSONArray data = mapJsonObject.getJSONArray("data");
			
			for(int i=0; i < data.length(); i++) {
				JSONObject dt = data.getJSONObject(i);
				serverMap.put(dt.getString("name"),  dt);
			}
			syncMap(version);
			
			mydb = mDbHelper.getWritableDatabase();
			mydb.execSQL("insert into local_db values (4, ?)", new Object[]{version});
			mydb.close();
			
			status.put("4", 1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A file is fetched when it has no local row or its stored hash differs from the list's
	 * "hash"; its "4-name" status entry is set to 0 first so progress waits for it.
	 */
	public static void syncMap(String version){
		Log.d("itours","syncMap");
		// 差分ダウンロード開始
		// json内に有るデータ
		Iterator<String> it = serverMap.keys();
	    while( it.hasNext() ){
	        String key = it.next();
	        boolean doCache = true;
	        try {
				JSONObject dt = serverMap.getJSONObject(key);
			
				if(localMap.has(key)) {
					if(localMap.getString(key).equals(dt.getString("hash"))) {
						doCache = false;
					}
				}
				if(doCache){
					status.put("4-"+dt.getString("name"), 0);
					downloadMap(dt.getString("name"), dt.getString("version"), dt.getString("hash"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    
	    // json内に無いデータはローカルから削除
	    it = localMap.keys();
	    // Second pass: locally recorded names missing from the server list have their file
	    // removed.
	    while( it.hasNext() ){
	        String key = it.next();
	        if(!serverMap.has(key)) {
				File file = new File(baseDirName+"/"+key);
				file.delete();
	        }
	    }
	}
	
	/**
	 * The file URL is built from the per-file version and name, not from the category version.
	 */
	public static void downloadMap(String name, String version, String hash){
		Log.d("itours","downloadMap:"+name);
		DataDownloadTask dataDownloadTask = new DataDownloadTask();
		dataDownloadTask.requestFile = "http://"+YoshizouUtil.baseDomain+"/download/"+version+"/"+name;
		dataDownloadTask.returnId = 107;
		dataDownloadTask.version = version;
		dataDownloadTask.filename = name;
		dataDownloadTask.hash = hash;
		dataDownloadTask.execute();
	}
	
	/**
	 * The archive is first saved under the data directory by name, then extracted into the map
	 * directory. ZipInputStream walks the entries while ZipFile supplies each entry's bytes.
	 */
	public static void updateLocalMapCache(String name, String version, String hash, ByteArrayBuffer downloadfile){
		ArrayList<OpendZipEntry> contentsArrayList = new ArrayList<OpendZipEntry>();
		try {
			// resolveInside rejects a name whose canonical path leaves the base directory, so the
			// archive cannot be written elsewhere.
			File archiveFile = resolveInside(new File(baseDirName), name);
			FileOutputStream fos = new FileOutputStream(archiveFile);
			fos.write(downloadfile.toByteArray());
			fos.close();


			// zipを展開(ZipInputStream)
			ZipInputStream zipInputStream    = new ZipInputStream(new FileInputStream(archiveFile));

			// zipを展開(ZipFile)
			ZipFile zipFile = new ZipFile(archiveFile);
			

			File outputDir = new File(baseDirName + "/map");
			
			if (!outputDir.exists()) {
				outputDir.mkdir();
			}

			// zipファイルから展開されたファイル群をループ処理する。(zip::ZipEntry)
			ZipEntry zipEntry;
			while (null != (zipEntry = zipInputStream.getNextEntry())) {
			    // ディレクトリの場合は保存しない。
			    if (!zipEntry.isDirectory()) {
			        // 解凍パスのフォルダを作成する。
			        File file = resolveInside(outputDir, zipEntry.getName());
			        // Entries can precede their directory entries, so parent folders are created
			        // before each file is written.
			        file.getParentFile().mkdirs();

			        OpendZipEntry openedZipEntry = new OpendZipEntry();
			        openedZipEntry.fileName = zipEntry.getName();
			        Log.d("itours","item.fileName:"+openedZipEntry.fileName);
			        openedZipEntry.filePath = outputDir.getPath() + "/" + openedZipEntry.fileName;
			        
			        // 一覧に追加
			        contentsArrayList.add(openedZipEntry);

			        // ファイルを展開する。
			        InputStream is = zipFile.getInputStream(zipEntry);
			        FileOutputStream zos = new FileOutputStream(file);    
			        byte[] b = new byte[1024];
			        // Copies in 1024-byte chunks until read reports end of stream.
			        for (int len; (len = is.read(b)) > 0;) {
			        	zos.write(b, 0, len);
			        }    
			        zos.close();
			        is.close();
			        
			    } else {
			        // Directory entries are also checked against the output directory before being
			        // created.
			        String dirPath = zipEntry.getName();
			        File file = resolveInside(outputDir, dirPath);
			        file.mkdirs();
			    }
			    zipInputStream.closeEntry();
			}
			zipInputStream.close();
			zipFile.close();
			
			// The local_map row and the "4-name" status are written only after extraction
			// succeeds; any IO or JSON failure leaves the status at 0, so the dialog keeps
			// waiting.
			mydb = mDbHelper.getWritableDatabase();
			mydb.execSQL("insert into local_map values(?,?,?)", new Object[]{name, version, hash});
			mydb.close();
			
			
			status.put("4-"+name, 1);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as the map list: load local hashes, then request the movie list for this version.
	 */
	public static void downloadMovieList(String version){
		checkLocalMovie();
		DataDownloadTask dataDownloadTask = new DataDownloadTask();
		dataDownloadTask.requestFile = "http://api."+YoshizouUtil.baseDomain+"/data_download_movie.php?version="+version;
		dataDownloadTask.returnId = 104;
		dataDownloadTask.version = version;
		dataDownloadTask.execute();
	}

	public static void checkLocalMovie(){
		Log.d("itours","checkLocalMovie");
		mydb = mDbHelper.openDataBase();
		Cursor cur = mydb.rawQuery("select * from local_movie", null);

		while (cur.moveToNext()) {
			try {
				localMovie.put(cur.getString(0), cur.getString(2));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cur.close();
		mydb.close();
	}

	/**
	 * Indexes the movie list by name, diffs it, records category version "3" in local_db and marks
	 * stage "3" done.
	 */
	public static void downloadedMovieList(String version, ByteArrayBuffer downloadfile){
		Log.d("itours","downloadedMovieList");
		
		// Movie.json変換
		String movieJson;
		try {
			movieJson = new String(downloadfile.toByteArray(),"UTF-8");
			JSONObject movieJsonObject = new JSONObject(movieJson);
			JSONArray data = movieJsonObject.getJSONArray("data");
			
			for(int i=0; i < data.length(); i++) {
				JSONObject dt = data.getJSONObject(i);
				serverMovie.put(dt.getString("name"),  dt);
			}
			syncMovie(version);
			
			mydb = mDbHelper.getWritableDatabase();
			mydb.execSQL("insert into local_db values (3, ?)", new Object[]{version});
			mydb.close();
			
			status.put("3", 1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same diff as syncMap: hash mismatch or a missing row triggers a download under key "3-name",
	 * and local names missing from the list are deleted.
	 */
	public static void syncMovie(String version){
		Log.d("itours","syncMovie");
		// 差分ダウンロード開始
		// json内に有るデータ
		Iterator<String> it = serverMovie.keys();
	    while( it.hasNext() ){
	        String key = it.next();
	        boolean doCache = true;
	        try {
				JSONObject dt = serverMovie.getJSONObject(key);
			
				if(localMovie.has(key)) {
					if(localMovie.getString(key).equals(dt.getString("hash"))) {
						doCache = false;
					}
				}
				if(doCache){
					status.put("3-"+dt.getString("name"), 0);
					downloadMovie(dt.getString("name"), dt.getString("version"), dt.getString("hash"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    
	    // json内に無いデータはローカルから削除
	    it = localMovie.keys();
	    while( it.hasNext() ){
	        String key = it.next();
	        if(!serverMovie.has(key)) {
				File file = new File(baseDirName+"/"+key);
				file.delete();
	        }
	    }
	}
	
	/**
	 * Fetches a single movie file; its save handler writes it directly under the data directory.
	 */
	public static void downloadMovie(String name, String version, String hash){
		
		DataDownloadTask dataDownloadTask = new DataDownloadTask();
		dataDownloadTask.requestFile = "http://"+YoshizouUtil.baseDomain+"/download/"+version+"/"+name;
		dataDownloadTask.returnId = 105;
		dataDownloadTask.version = version;
		dataDownloadTask.filename = name;
		dataDownloadTask.hash = hash;
		dataDownloadTask.execute();
	}
	
	/**
	 * Compares canonical paths so ".." segments and symbolic links are resolved first. Example:
	 * base /data/app with name "../x" resolves to /data/x, which is neither the base nor under
	 * "/data/app/", so an IOException is thrown.
	 */
	private static File resolveInside(File baseDir, String name) throws IOException {
		File target = new File(baseDir, name);
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Path is outside of the target directory: " + name);
		}
		return target;
	}
	
	/**
	 * Writes the movie bytes, then records name, version and hash so the next syncMovie can skip
	 * it; status "3-name" becomes 1 only if all of these succeed.
	 */
	public static void updateLocalMovieCache(String name, String version, String hash, ByteArrayBuffer downloadfile){
		try {
			FileOutputStream fos = new FileOutputStream(resolveInside(new File(baseDirName), name));
			fos.write(downloadfile.toByteArray());
			fos.close();
			
			mydb = mDbHelper.getWritableDatabase();
			mydb.execSQL("insert into local_movie values(?,?,?)", new Object[]{name, version, hash});
			mydb.close();
			status.put("3-"+name, 1);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as the movie list, for images, stored under the image directory.
	 */
	public static void downloadImgList(String version){
		checkLocalImg();
		DataDownloadTask dataDownloadTask = new DataDownloadTask();
		dataDownloadTask.requestFile = "http://api."+YoshizouUtil.baseDomain+"/data_download_img.php?version="+version;
		dataDownloadTask.returnId = 102;
		dataDownloadTask.version = version;
		dataDownloadTask.execute();
	}

	public static void checkLocalImg(){
		mydb = mDbHelper.openDataBase();
		Cursor cur = mydb.rawQuery("select * from local_img", null);

		while (cur.moveToNext()) {
			try {
				localImg.put(cur.getString(0), cur.getString(2));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cur.close();
		mydb.close();
	}

	/**
	 * Indexes the image list by name, diffs it in syncImg, then records category version "2" and
	 * marks that stage done.
	 */
	public static void downloadedImageList(String version, ByteArrayBuffer downloadfile){
		String imgJson;
		try {
			imgJson = new String(downloadfile.toByteArray(),"UTF-8");
			
			JSONObject imgJsonObject = new JSONObject(imgJson);
			JSONArray data = imgJsonObject.getJSONArray("data");
			
			for(int i=0; i < data.length(); i++) {
				JSONObject dt = data.getJSONObject(i);
				serverImg.put(dt.getString("name"),  dt);
			}
			syncImg(version);
			
			mydb = mDbHelper.getWritableDatabase();
			mydb.execSQL("insert into local_db values (2, ?)", new Object[]{version});
			mydb.close();
			status.put("2", 1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void syncImg(String version){
		// 差分ダウンロード開始
		// json内に有るデータ
		Iterator<String> it = serverImg.keys();
	    while( it.hasNext() ){
	        String key = it.next();
	        boolean doCache = true;
	        try {
				JSONObject dt = serverImg.getJSONObject(key);
			
				if(localImg.has(key)) {
					if(localImg.getString(key).equals(dt.getString("hash"))) {
						doCache = false;
					}
				}
				if(doCache){
					status.put("2-"+dt.getString("name"), 0);
					downloadImg(dt.getString("name"), dt.getString("version"), dt.getString("hash"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    
	    // json内に無いデータはローカルから削除
	    it = localImg.keys();
	    while( it.hasNext() ){
	        String key = it.next();
	        if(!serverImg.has(key)) {
				// Images live under the image subdirectory, so deletion uses that path rather than
				// the data directory root.
				File file = new File(baseDirName+"/image/"+key);
				file.delete();
	        }
	    }
	}
	
	/**
	 * Image URLs add an img segment after the version, unlike the movie and map URLs.
	 */
	public static void downloadImg(String name, String version, String hash){
		
		DataDownloadTask dataDownloadTask = new DataDownloadTask();
		dataDownloadTask.requestFile = "http://"+YoshizouUtil.baseDomain+"/download/"+version+"/img/"+name;
		dataDownloadTask.returnId = 103;
		dataDownloadTask.version = version;
		dataDownloadTask.filename = name;
		dataDownloadTask.hash = hash;
		dataDownloadTask.execute();
	}
	
	/**
	 * Images are checked against the image directory, not the data directory root.
	 */
	public static void updateLocalImgCache(String name, String version, String hash, ByteArrayBuffer downloadfile){
		try {
			FileOutputStream fos = new FileOutputStream(resolveInside(new File(baseDirName + "/image/"), name));
			fos.write(downloadfile.toByteArray());
			fos.close();
			
			mydb = mDbHelper.getWritableDatabase();
			mydb.execSQL("insert into local_img values(?,?,?)", new Object[]{name, version, hash});
			mydb.close();
			status.put("2-"+name, 1);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The content dump for category "1" is requested as db.sql for the server's version.
	 */
	public static void downloadSQL(String version){
		
		DataDownloadTask dataDownloadTask = new DataDownloadTask();
		dataDownloadTask.requestFile = "https://"+YoshizouUtil.baseDomain+"/download/"+version+"/db.sql";
		dataDownloadTask.returnId = 101;
		dataDownloadTask.version = version;
		dataDownloadTask.execute();
	}
	
	public static void downloadedSQL(String version, ByteArrayBuffer downloadfile){
		syncSQL(version, downloadfile);
	}
	
	/**
	 * Clears every content table and replays the dump one newline-separated line at a time, so
	 * each line must hold exactly one statement; split with limit 0 drops trailing empty lines.
	 */
	public static void syncSQL(String version, ByteArrayBuffer downloadfile){
		String sql;
		try {
			sql = new String(downloadfile.toByteArray(),"UTF-8");
			mydb = mDbHelper.getWritableDatabase();
			// 途中の行で失敗した時は削除ごと取り消す
			mydb.beginTransaction();

			// delete existing data
			mydb.execSQL("delete from cource");
			mydb.execSQL("delete from cource_option");
			mydb.execSQL("delete from cource_spot");
			mydb.execSQL("delete from object");
			mydb.execSQL("delete from object_detail");
			mydb.execSQL("delete from object_genre");
			mydb.execSQL("delete from object_icon");
			mydb.execSQL("delete from object_item");
			
			// create data
			String[] lines = sql.split("\n",0);
			for(int i = 0; i < lines.length; i++) {
				mydb.execSQL(lines[i]);
			}
			

			// The version row is inserted inside the same transaction, so it is stored only if
			// every line of the dump succeeded.
			mydb.execSQL("insert into local_db values (1, ?)", new Object[]{version});
			mydb.setTransactionSuccessful();
			mydb.endTransaction();
			mydb.close();
			status.put("1", 1);
		} catch (UnsupportedEncodingException e) {
			Log.d("itours","Error");
			e.printStackTrace();
		} catch (SQLException e) {
			Log.d("itours","SQL Error:"+e);
			// Ending without setTransactionSuccessful rolls back the deletes as well as any
			// partial inserts, leaving the previous content in place.
			mydb.endTransaction();
			mydb.close();
			// 待ち続けないよう進捗の対象から外す
			status.remove("1");
		} catch (Exception e) {
			// Other failures are only logged, so status "1" stays 0 and the progress dialog keeps
			// waiting.
			Log.d("itours","SQL Error:"+e);
		}
		
	}

}
