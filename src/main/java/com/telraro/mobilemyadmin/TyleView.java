/*
 * A GridView that adds no behaviour; its constructors pass their arguments to GridView, so it
 * works from code or from layouts.
 */
package com.telraro.mobilemyadmin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class TyleView extends GridView {

	public TyleView(Context context) {
		super(context);
	}
	
	public TyleView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public TyleView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
}
