/*
 * Lays out five children at fixed positions scaled from a 575 by 700 reference size to whatever
 * size the parent offers: a square button at index 0, text rows at indices 1 and 2, and a third
 * row split between indices 3 and 4.
 */
package com.galronix.hmart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PointResultView extends ViewGroup {
	private int m_viewWidth;
	private int m_viewHeight;
	
	public PointResultView(Context context) {
		super(context);
	}
	
	public PointResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		//take the full size offered by the parent
		m_viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		m_viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		// The spec size is taken whatever its mode, and onLayout scales every position from these
		// two stored values, so measure must run before layout.
		setMeasuredDimension(m_viewWidth, m_viewHeight);
	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		//positions are scaled from a 575x700 reference layout
		
		//layout scan button
		int scanButtonWidth = (int)(132 * (double)m_viewWidth / 575);
		// Height copies the width so the button stays square even when the view's aspect ratio
		// differs from 575:700; at 1150x1400 it is 264 px square at (160, 820).
		int scanButtonHeight = scanButtonWidth;
		int scanButtonLeft = (int)(80 * (double)m_viewWidth / 575);
		int scanButtonTop = (int)(410 * (double)m_viewHeight / 700);
		int scanButtonRight= scanButtonLeft + scanButtonWidth;
		int scanButtonBottom= scanButtonTop + scanButtonHeight;
		
		View scanButtonView = getChildAt(0);
		scanButtonView.layout(scanButtonLeft, scanButtonTop, scanButtonRight, scanButtonBottom);
		
		//layout save text
		int textWidth = (int)(320 * (double)m_viewWidth / 575);
		int textHeight = (int)(45 * (double)m_viewHeight / 700);
		
		int textLeft = (int)(135 * (double)m_viewWidth / 575);
		int textRight = textLeft + textWidth;
		int textTop = (int)(220 * (double)m_viewHeight / 700);
		int textBottom = textTop + textHeight;
		
		View textView = getChildAt(1);
		textView.layout(textLeft, textTop, textRight, textBottom);
		
		textTop= (int)(290 * (double)m_viewHeight / 700);
		textBottom = textTop + textHeight;
		textView = getChildAt(2);
		textView.layout(textLeft, textTop, textRight, textBottom);
		
		int textPointWidth = (int)(200 * (double)m_viewWidth / 575);
		textTop= (int)(340 * (double)m_viewHeight / 700);
		textBottom = textTop + textHeight;
		textView = getChildAt(3);
		textView.layout(textLeft, textTop, textLeft + textPointWidth, textBottom);
		int textPoint2Width = (int)(100 * (double)m_viewWidth / 575);
		// The 20 px gap is not scaled; at 1150 px wide child 3 spans 270 to 670 and child 4 starts
		// at 690.
		int textPoint2Left = textLeft+textPointWidth+20;
		textView = getChildAt(4);
		textView.layout(textPoint2Left, textTop, textPoint2Left + textPoint2Width, textBottom);
	
	}

	

}
