// Stand-in for the touchgallery library's TouchImageView (not served by any registry here): an
// ImageView that fits the whole image in the page, without pinch zoom.
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
