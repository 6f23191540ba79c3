package ymst.android.sylalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Sizes itself to mAspectRatio (width over height, 4:3 by default) inside the given space by
 * shrinking whichever side is too long. Padding is left out of the ratio.
 */
public class PreviewFrameLayout extends RelativeLayout {
	public interface OnSizeChangedListener {
		public abstract void onSizeChanged();
	}

	private double mAspectRatio = 4 / 3.0;

	public PreviewFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int previewWidth = MeasureSpec.getSize(widthSpec);
		int previewHeight = MeasureSpec.getSize(heightSpec);

		// Get the padding of the border background.
		int hPadding = getPaddingLeft() + getPaddingRight();
		int vPadding = getPaddingTop() + getPaddingBottom();

		// Resize the preview frame with correct aspect ratio.
		previewWidth -= hPadding;
		previewHeight -= vPadding;

		// For 800x800 with no padding, 800 is not above 1066.7, so the height becomes (int)(600 +
		// 0.5) = 600. Adding 0.5 rounds to the nearest pixel.
		boolean widthLonger = previewWidth > previewHeight * mAspectRatio;
		if (widthLonger) {
			previewWidth = (int) (previewHeight * mAspectRatio + 0.5);
		} else {
			previewHeight = (int) (previewWidth / mAspectRatio + 0.5);
		}

		// Add the padding of the border.
		previewWidth += hPadding;
		previewHeight += vPadding;

		// Ask children to follow the new preview dimension.
		super.onMeasure(MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY));
	}

	public void setAspectRatio(double ratio) {
		if (ratio <= 0.0) {
			throw new IllegalArgumentException();
		}

		// Requests a new layout only when the ratio actually changes.
		if (mAspectRatio != ratio) {
			mAspectRatio = ratio;
			requestLayout();
		}
	}
}
