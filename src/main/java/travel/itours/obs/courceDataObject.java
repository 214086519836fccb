/*
 * Loads course lists and course details from a remote HTTP API and keeps the parsed JSON in static
 * fields, so every instance and caller sees the same results. Callers set the static filters
 * (genre, shopId, mode, location) and then call loadShopList or loadShop. loadShopList replaces
 * shopList with ids in the server's order and fills shopData with id to JSON object. loadShop adds
 * or replaces one entry under shopId. Each call builds its own client with 10-second timeouts and
 * shuts it down before parsing.
 */
package travel.itours.obs;

import android.net.ParseException;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class courceDataObject{
	private String authority = "api.sightseeing-one.example";
	private String scheme = "http";
	public String appId = "1";
	public int target;
	/**
	 * These fields are static, so creating any new instance resets them for all users of the
	 * class.
	 */
	public static String mode;
	public static String location;
	public static String order;
	public static String shopId;
	public static List<String> shopList;
	/**
	 * Keys are course ids and values are JSONObjects, from either the list response or the detail
	 * response.
	 */
	public static HashMap shopData;
	public static int genre;
	public static List<String> searchGenre;
	private String path;

	/**
	 * Resets the shared filters to mode "1" with empty location and id, and replaces the shared
	 * collections with new empty ones.
	 */
	public courceDataObject() {
		mode = "1";
		location = "";
		shopId = "";
		target = 0;
		shopList = new ArrayList<String>();
		shopData = new HashMap();
		searchGenre = new ArrayList<String>();
	}

	/**
	 *  リストデータ取得
	 */
	public void loadShopList(){
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
	    //接続が確立されるまでのタイムアウト
	    HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);

	    //データを待つタイムアウト
	    HttpConnectionParams.setSoTimeout(httpParameters, 10000);

		// Clearing before the request means a failed request or bad response leaves the list empty
		// rather than stale.
		this.shopList.clear();
		this.shopData.clear();
		Uri.Builder builder=new Uri.Builder();
		this.path = "/courceSearch.php";
		// With genre 0 and the constructor defaults, the query is
		// genre=0&id=&appId=1&mode=1&order=0&desc=1&location=. order and desc are fixed here and
		// do not come from the static order field.
		builder.scheme(this.scheme)
		.authority(this.authority)
		.path(this.path)
		.appendQueryParameter("genre", Integer.toString(this.genre))
		.appendQueryParameter("id", this.shopId)
		.appendQueryParameter("appId", this.appId)
		.appendQueryParameter("mode",this.mode)
		.appendQueryParameter("order", "0")
		.appendQueryParameter("desc", "1")
		.appendQueryParameter("location", this.location);
		String url = builder.toString();                    // URL作成
		HttpUriRequest httpRequest = new HttpGet(url);
		HttpResponse httpResponse = null;
		// A connection or protocol failure leaves httpResponse null, and the status check below
		// then treats it as no result.
		try {
			httpResponse = client.execute(httpRequest);
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		}
		String result = null;
		// Only a 200 response is read, and any other status produces no change to the data.
		if (httpResponse!=null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		    HttpEntity httpEntity = httpResponse.getEntity();
			try {
				result = EntityUtils.toString(httpEntity);
			} catch (ParseException e1) {

			}catch (IOException e) {

			}finally{
		        try {
					// Releases the entity's stream even when reading it into a string failed.
					httpEntity.consumeContent();
				} catch (IOException e) {
				}
		    }
		}
		// The client is not reused, so its connections are closed here whether or not a body was
		// read.
		client.getConnectionManager().shutdown();
		if(result!=null){
			try {
				// Expects {"data": {id: {...}}, "order": [id, ...]}, so list order comes from
				// "order" and each item's content comes from "data".
				JSONObject rootObject = new JSONObject(result);
				JSONObject dataObject = rootObject.getJSONObject("data");
				JSONArray orderList = rootObject.getJSONArray("order");
				this.shopList.clear();
				this.shopData.clear();
				// If an id in "order" has no entry in "data", getJSONObject throws and the loop
				// stops, keeping the ids added before it.
				for(int i=0;i<orderList.length();i++){
					String id = orderList.getString(i);
					JSONObject jData = dataObject.getJSONObject(id);
					this.shopList.add(id);
					shopData.put(orderList.get(i), jData);
				}
			} catch (JSONException e) {
			}
		}

	}

	/**
	 *  スポット情報データ取得
	 */
	public void loadShop(){
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
	    //接続が確立されるまでのタイムアウト
	    HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);

	    //データを待つタイムアウト
	    HttpConnectionParams.setSoTimeout(httpParameters, 10000);

		Uri.Builder builder=new Uri.Builder();
		// Same request pattern as loadShopList but without genre or ordering parameters, and
		// without clearing the shared collections.
		this.path = "/courceDetail.php";
		builder.scheme(this.scheme)
			.authority(this.authority)
			.path(this.path)
			.appendQueryParameter("id", this.shopId)
			.appendQueryParameter("appId", this.appId)
			.appendQueryParameter("mode",this.mode)
			.appendQueryParameter("location", this.location);
		String url = builder.toString();                    // URL作成
		HttpUriRequest httpRequest = new HttpGet(url);
		HttpResponse httpResponse = null;
		try {
			httpResponse = client.execute(httpRequest);
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		}
		String result = null;
		if (httpResponse!=null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		    HttpEntity httpEntity = httpResponse.getEntity();
			try {
				result = EntityUtils.toString(httpEntity);
			} catch (ParseException e1) {
			}catch (IOException e) {
			}finally{
		        try {
					httpEntity.consumeContent();
				} catch (IOException e) {
				}
		    }
		}
		client.getConnectionManager().shutdown();
		if(result!=null){
			try {
				JSONObject dataObject = new JSONObject(result).getJSONObject("data");
				// Stores the detail under the current shopId, replacing any list entry with that
				// id in shopData.
				shopData.put(this.shopId, dataObject);
			} catch (JSONException e) {
			}
		}
	}
}
