/*
 * Measures the layout as a square whose content side is the parent's width minus left and right
 * padding. Top and bottom padding are added back on that side, so the outer box is only square
 * when both paddings match.
 */
package ymst.android.sylalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {

	public SquareLinearLayout(Context context) {
		super(context);
	}
	
	public SquareLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int paddingW = getPaddingLeft() + getPaddingRight();
		int paddingH = getPaddingTop() + getPaddingBottom();
		width = width - paddingW;
		height = height - paddingH;
		// the side length follows the available width
		int length = width;
		// Both specs are forced to EXACTLY, overriding the parent's mode. Example: width 400,
		// left+right padding 40 and no vertical padding give a content side of 360, measured as
		// 400 wide by 360 tall.
		super.onMeasure(MeasureSpec.makeMeasureSpec(length + paddingW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(length + paddingH, MeasureSpec.EXACTLY));
	}
	
}
