/*
 * Feeds a slideshow from a list of photo URLs: each position gets a new UrlImageView that loads
 * the URL at that index in the background, sized 640 by 400 times per and fitted to the centre.
 */
package travel.itours.obs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

//スライドショーの写真
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	public ArrayList<String> imageList = new ArrayList<String>();	//写真のURL
	/**
	 * Scale for the 640 by 400 cell, 0 until set; with per 1.5 each view is 960 by 600.
	 */
	public float per;

	public ImageAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every getView call creates a view and starts a new
		// download.
		UrlImageView imageView = new UrlImageView(mContext);
		imageView.setLayoutParams(new ViewGroup.LayoutParams((int)(640 * per), (int)(400 * per)));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageUrl(imageList.get(position), null);
		return imageView;
	}
}
