/*
 * Lays out ten children in a fixed form arrangement scaled from a 575 by 700 reference size: a
 * centred button at index 0, a column of four labels at odd indices 1, 3, 5 and 7, a column of
 * four fields at even indices 2, 4, 6 and 8 beside them, and a wide centred button at index 9
 * below the last field. onMeasure stores the offered size and onLayout derives every rectangle
 * from it, so the child order in the layout file must match these indices.
 */
package com.galronix.hmart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PointView extends ViewGroup {
	private int m_viewWidth;
	private int m_viewHeight;
	
	public PointView(Context context) {
		super(context);
	}
	
	public PointView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		//take the full size offered by the parent
		m_viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		m_viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(m_viewWidth, m_viewHeight);
	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		// Both buttons are centred on this midpoint; at 575 px wide it is 287, putting the 143 px
		// top button at 216 to 359.
		int halfPoint = m_viewWidth / 2;
		
		//layout scan button
		int scanButtonWidth = (int)(143 * (double)m_viewWidth / 575);
		int scanButtonHeight = (int)(47 * (double)m_viewHeight / 700);
		int scanButtonLeft = halfPoint - scanButtonWidth / 2;
		int scanButtonTop = (int)(245 * (double)m_viewHeight / 700);
		int scanButtonRight= scanButtonLeft + scanButtonWidth;
		int scanButtonBottom= scanButtonTop + scanButtonHeight;
		
		View scanButtonView = getChildAt(0);
		scanButtonView.layout(scanButtonLeft, scanButtonTop, scanButtonRight, scanButtonBottom);
		
		int textWidth = (int)(150 * (double)m_viewWidth / 575);
		int textHeight = (int)(40 * (double)m_viewHeight / 700);
		int textGap = (int)(8 * (double)m_viewHeight / 700); 
		
		//개인정보입력
		int textRight = (int)(210 * (double)m_viewWidth / 575);
		// Labels are anchored by their right edge at 210/575 of the width, leaving a 10/575 gap
		// before the field column that starts at 220/575.
		int textLeft = textRight - textWidth;
		int textTop = (int)(410 * (double)m_viewHeight / 700);
		int textBottom = textTop + textHeight;
		
		View textView = getChildAt(1);
		textView.layout(textLeft, textTop, textRight, textBottom);
		//성명
		textTop= textTop + textHeight + textGap;
		textBottom = textTop + textHeight;
		textView = getChildAt(3);
		textView.layout(textLeft, textTop, textRight, textBottom);
		//카드번호
		textTop= textTop + textHeight + textGap;
		textBottom = textTop + textHeight;
		textView = getChildAt(5);
		textView.layout(textLeft, textTop, textRight, textBottom);
		
		//유효기간
		textTop= textTop + textHeight + textGap;
		textBottom = textTop + textHeight;
		textView = getChildAt(7);
		textView.layout(textLeft, textTop, textRight, textBottom);
		
		int textBoxWidth = (int)(200 * (double)m_viewWidth / 575);
		int textBoxHeight = (int)(40 * (double)m_viewHeight / 700);
		int textBoxGap = (int)(8 * (double)m_viewHeight / 700); 
		
		int textBoxLeft = (int)(220 * (double)m_viewWidth / 575);
		int textBoxRight = textBoxLeft + textBoxWidth;
		int textBoxTop = (int)(410 * (double)m_viewHeight / 700);
		int textBoxBottom = textBoxTop + textBoxHeight;
		
		//이메일
		View textBoxView = getChildAt(2);
		textBoxView.layout(textBoxLeft, textBoxTop, textBoxRight, textBoxBottom);
		// Fields step by the same 48 px as labels, so each field lines up with its label row.
		textBoxTop= textBoxTop + textBoxHeight + textBoxGap;
		textBoxBottom = textBoxTop + textBoxHeight;
		textBoxView = getChildAt(4);
		textBoxView.layout(textBoxLeft, textBoxTop, textBoxRight, textBoxBottom);
		//카드번호
		textBoxTop= textBoxTop + textBoxHeight + textBoxGap;
		textBoxBottom = textBoxTop + textBoxHeight;
		textBoxView = getChildAt(6);
		textBoxView.layout(textBoxLeft, textBoxTop, textBoxRight, textBoxBottom);
		
		//유효기간
		textBoxTop= textBoxTop + textBoxHeight + textBoxGap;
		textBoxBottom = textBoxTop + textBoxHeight;
		textBoxView = getChildAt(8);
		textBoxView.layout(textBoxLeft, textBoxTop, textBoxRight, textBoxBottom);
		

		//등록하기버튼
		int showButtonWidth = (int)(254 * (double)m_viewWidth / 575);
		int showButtonHeight = (int)(47 * (double)m_viewHeight / 700);
		int showButtonLeft = halfPoint - showButtonWidth / 2;
		// Placed half a field height below the last field; at the reference size that is 594 + 20
		// = 614.
		int showButtonTop = textBoxBottom + (int)(textBoxHeight*0.5);
		int showButtonRight= showButtonLeft + showButtonWidth;
		int showButtonBottom= showButtonTop + showButtonHeight;
		
		View showButtonView = getChildAt(9);
		showButtonView.layout(showButtonLeft, showButtonTop, showButtonRight, showButtonBottom);
		
		
		
	}

	

}
