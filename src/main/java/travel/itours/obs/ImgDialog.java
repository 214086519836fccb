/*
 * Shows one photo in a dialog at full width; imageView is made in onCreate, so setImage only works
 * once the dialog has been shown or created.
 */
package travel.itours.obs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

//写真を大きく表示するダイアログ
public class ImgDialog extends Dialog {
	public String mainId;		//店舗ID
	public float per;
	private UrlImageView imageView;

	public ImgDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageView = new UrlImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Before onCreate has run, imageView is null and this call throws.
	 */
	public void setImage(String url) {
		imageView.setImageUrl(url, null);
	}
}
