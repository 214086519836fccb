/*
 * Launch screen: reads the published spots from the offline database through localData, lists
 * their names and, when a row is tapped, opens ShopDetailActivity with that spot's id. The adapter
 * and the tap handler both read the static localData.shopList, so a row's position is also the
 * index of its id. Data sync starts only after the list is built.
 */
package travel.itours.obs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//スポット一覧画面 (起動画面)
public class ShopListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//オフラインデータのスポット一覧
		localData data = new localData(this);
		data.loadShopList();
		List<String> names = new ArrayList<String>();
		for (String id : localData.shopList) {
			// field_1001 holds the spot's name; optString gives an empty string when it is
			// missing.
			names.add(((JSONObject) localData.shopData.get(id)).optString("field_1001"));
		}

		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ShopListActivity.this, ShopDetailActivity.class);
				intent.putExtra("ShopId", localData.shopList.get(position));
				startActivity(intent);
			}
		});
		setContentView(listView);

		// The list is already built, so data fetched by this sync appears only the next time the
		// screen is created.
		new LocalCache(this).syncDB();
	}
}
