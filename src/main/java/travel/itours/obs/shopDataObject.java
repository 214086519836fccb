/*
 * Fetches spot data from the API server over HTTP. download does a GET with 10-second timeouts and
 * returns the body or null; request adds scheme and host and parses the reply as JSON; getServerDB
 * keeps the reply in jsonObject, and loadShop stores the spot's data object in the static shopData
 * map. The constructor resets the static fields, so shopId and mode must be set after constructing
 * and before loadShop, as DataDownloadTask does.
 */
package travel.itours.obs;

import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the spot endpoints. Like courceDataObject, most fields are static and shared by
 * every instance.
 */
public class shopDataObject {
	/**
	 * Built when the instance is created, so a later change to baseDomain affects only new
	 * instances.
	 */
	private String authority = "api." + YoshizouUtil.baseDomain;
	private String scheme = "http";
	public String appId = "1";
	public static String mode;
	public static String location;
	public static String shopId;
	/**
	 * Maps spot id to its JSONObject; it is a raw map, so readers cast the values.
	 */
	public static HashMap shopData;

	public JSONObject jsonObject;	//サーバのデータバージョン

	/**
	 * Resets the shared static state, as courceDataObject does.
	 */
	public shopDataObject() {
		mode = "1";
		location = "";
		shopId = "";
		shopData = new HashMap();
		jsonObject = new JSONObject();
	}

	/**
	 *  GETで取得する。失敗またはHTTP 200以外ならnull
	 */
	static ByteArrayBuffer download(String url) {
		// Each call gets its own client, and its connections are shut down in finally even when
		// execute throws.
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
		//接続が確立されるまでのタイムアウト
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		//データを待つタイムアウト
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);

		// Stays null on a status other than 200 or on an IOException; callers check for null.
		ByteArrayBuffer result = null;
		try {
			HttpResponse httpResponse = client.execute(new HttpGet(url));
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				byte[] body = EntityUtils.toByteArray(httpResponse.getEntity());
				result = new ByteArrayBuffer(body.length);
				result.append(body, 0, body.length);
			}
		} catch (IOException e) {
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Callers pass only the path and query. A failed download becomes a JSONException, so callers
	 * catch both kinds of failure in one place.
	 */
	private JSONObject request(Uri.Builder builder) throws JSONException, UnsupportedEncodingException {
		builder.scheme(this.scheme).authority(this.authority);
		ByteArrayBuffer result = download(builder.toString());
		if (result == null) {
			throw new JSONException("no reply");
		}
		// The body is decoded as UTF-8; a body that is not a JSON object makes the constructor
		// throw JSONException.
		return new JSONObject(new String(result.toByteArray(), "UTF-8"));
	}

	/**
	 * サーバデータベース取得
	 */
	public void getServerDB() {
		// On failure jsonObject keeps its old value, which is the empty object for a fresh
		// instance.
		try {
			this.jsonObject = request(new Uri.Builder().path("/data_download.php"));
		} catch (JSONException e) {
		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 *  スポット情報取得
	 */
	public void loadShop() {
		// The parameters read the static fields; for a fresh instance with shopId 12 the request
		// is /shopDetail.php?id=12&appId=1&mode=1&location=.
		Uri.Builder builder = new Uri.Builder().path("/shopDetail.php")
			.appendQueryParameter("id", this.shopId)
			.appendQueryParameter("appId", this.appId)
			.appendQueryParameter("mode", this.mode)
			.appendQueryParameter("location", this.location);
		// getJSONObject throws when the reply has no object under data, so such a reply adds no
		// entry.
		try {
			// Adds or replaces only the entry for shopId. On any failure shopData is not changed.
			shopData.put(this.shopId, request(builder).getJSONObject("data"));
		} catch (JSONException e) {
		} catch (UnsupportedEncodingException e) {
		}
	}

	// The methods below are overridden by localData. No screen of this app asks the server for them.

	public void loadShopList() {
	}

	public void loadStampList() {
	}

	public void searchBeacon() {
	}

	public void loadStamp() {
	}

	public void searchPhoto() {
	}

	public void loadInfoList() {
	}

	public void loadEventList() {
	}

	public void doYokane() {
	}
}
