/*
 * ImageButton subclass with no behaviour of its own, built from layout XML.
 */
package com.calterel.giriane_trial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class MainButtonView extends ImageButton {
	
	public MainButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
