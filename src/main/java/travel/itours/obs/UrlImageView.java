/*
 * ImageView that downloads a URL on a background task and sets the decoded bitmap on the main
 * thread. An optional listener hears onStart before the request and onComplete once it has ended.
 */
package travel.itours.obs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import org.apache.http.util.ByteArrayBuffer;

//URLの画像をバックグラウンドで読み込んで表示するImageView
public class UrlImageView extends ImageView {

	public interface OnImageLoadListener {
		public void onStart(String url);
		public void onComplete(String url);
	}

	public UrlImageView(Context context) {
		super(context);
	}

	public void setImageUrl(final String url, final OnImageLoadListener listener) {
		if (listener != null) {
			listener.onStart(url);
		}
		// A new task starts on each call and earlier ones keep running, so the image that finishes
		// last is the one shown.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				ByteArrayBuffer image = shopDataObject.download(url);
				if (image == null) {
					return null;
				}
				return BitmapFactory.decodeByteArray(image.toByteArray(), 0, image.length());
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// When the download fails or the bytes cannot be decoded, the previous image
				// stays, but onComplete is still called.
				if (bitmap != null) {
					setImageBitmap(bitmap);
				}
				if (listener != null) {
					listener.onComplete(url);
				}
			}
		}.execute();
	}
}
