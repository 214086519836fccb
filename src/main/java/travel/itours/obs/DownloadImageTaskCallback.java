/*
 * Reports how an image download ended: the bitmap with an id, or only an id on failure.
 */
package travel.itours.obs;

import android.graphics.Bitmap;

//画像ダウンロード完了通知
public interface DownloadImageTaskCallback {
	void onSuccessDownloadImage(Bitmap image, int returnId);
	void onFailedDownloadImage(int resId);
}
