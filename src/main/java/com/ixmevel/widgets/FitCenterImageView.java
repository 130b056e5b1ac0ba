package com.ixmevel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that scales its image to fit inside its bounds, keeping the image's aspect ratio.
 */
public class FitCenterImageView extends ImageView {

	public FitCenterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		setAdjustViewBounds(true);
	}
}
