/*
 * Measures the layout as a square whose content side is the parent's height minus top and bottom
 * padding. Left and right padding are then added back on that side, so the outer box is only
 * square when both paddings match.
 */
package ymst.android.sylalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareFrameLayout extends RelativeLayout {

	public interface OnSizeChangedListener {
		void onSizeChanged();
	}

	public SquareFrameLayout(Context context, AttributeSet attrs) {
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
		// the side length follows the available height
		int length = height;
		// Both specs are forced to EXACTLY, so the parent's mode is ignored. Example: height 300,
		// top+bottom padding 20 and left+right padding 10 give a content side of 280, measured as
		// 290 wide by 300 tall.
		super.onMeasure(MeasureSpec.makeMeasureSpec(length + paddingW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(length + paddingH, MeasureSpec.EXACTLY));
	}
	
}
