/*
 * An ImageButton whose own type lets views be picked out by class.
 */
package travel.itours.obs;

import android.content.Context;
import android.widget.ImageButton;

public class MyImageButton extends ImageButton {
	public MyImageButton(Context context) {
		super(context);
	}
}
