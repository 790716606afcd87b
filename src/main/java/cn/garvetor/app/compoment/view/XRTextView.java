/*
 * A TextView whose setSpacing adds a fixed gap in pixels between lines while keeping the
 * line-height multiplier at 1.
 */
package cn.garvetor.app.compoment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose extra space between lines is set in pixels.
 */
public class XRTextView extends TextView {

	public XRTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSpacing(float spacing) {
		setLineSpacing(spacing, 1.0f);
	}
}
