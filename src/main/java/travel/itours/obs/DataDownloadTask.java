package travel.itours.obs;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Runs the request of its returnId in the background and hands the result to its caller on the
 * main thread: 1 the spot for ShopDetailActivity, 91 the data versions for LocalCache, 101-107
 * the file at requestFile for LocalCache.
 */
public class DataDownloadTask extends AsyncTask<Void, Void, ByteArrayBuffer> {
	public Context ctx;
	public String shopId;
	public String mode;
	public int returnId;
	public String requestFile;
	public String version;
	public String filename;
	public String hash;
	public shopDataObject shopData;

	@Override
	protected ByteArrayBuffer doInBackground(Void... params) {
		if (returnId == 1) {
			shopData = new shopDataObject();
			shopData.shopId = shopId;
			shopData.mode = mode;
			shopData.loadShop();
			return null;
		}
		if (returnId == 91) {
			shopData = new shopDataObject();
			shopData.getServerDB();
			return null;
		}
		return shopDataObject.download(requestFile);
	}

	@Override
	protected void onPostExecute(ByteArrayBuffer downloadfile) {
		if (returnId == 1) {
			ShopDetailActivity.showShop();
			return;
		}
		if (returnId == 91) {
			LocalCache.getServerDBFin();
			return;
		}
		// ダウンロードできなかったファイルは渡さない
		if (downloadfile == null) {
			return;
		}
		switch (returnId) {
		case 101:
			LocalCache.downloadedSQL(version, downloadfile);
			break;
		case 102:
			LocalCache.downloadedImageList(version, downloadfile);
			break;
		case 103:
			LocalCache.updateLocalImgCache(filename, version, hash, downloadfile);
			break;
		case 104:
			LocalCache.downloadedMovieList(version, downloadfile);
			break;
		case 105:
			LocalCache.updateLocalMovieCache(filename, version, hash, downloadfile);
			break;
		case 106:
			LocalCache.downloadedMapList(version, downloadfile);
			break;
		case 107:
			LocalCache.updateLocalMapCache(filename, version, hash, downloadfile);
			break;
		}
	}
}
