/*
 * View that scales a bitmap to fill its whole area, keeping the bitmap's aspect ratio and
 * centering it so the overflow on one axis is cut off evenly on both sides. It then strokes a
 * border around the view and darkens the view while it is pressed. Nothing is drawn when no bitmap
 * is set, and setImageBitmap triggers a redraw.
 */
package ymst.android.sylalix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class FastImageView extends View {

    private Bitmap mImageBitmap;
    /**
     * ARGB color, translucent black by default.
     */
    private int mBorderColor = 0x1A000000;

    public FastImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FastImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastImageView(Context context) {
        super(context);
    }

    public Bitmap getImageBitmap() {
        return mImageBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mImageBitmap != null) {
            int bWidth = mImageBitmap.getWidth();
            int bHeight = mImageBitmap.getHeight();
            int wWidth = getWidth();
            int wHeight = getHeight();
            int right = getRight();
            int left = getLeft();
            int top = getTop();
            int bottom = getBottom();
            int width = right - left;
            int height = bottom - top;
            float ratio = 0;
            
            int newTop = 0;
            int newLeft = 0;
            // Compares aspect ratios by cross-multiplying, which avoids division. For example, a
            // 400x200 bitmap in a 200x200 view is wider, so it is scaled by 200/200=1 to full
            // height and its left edge shifts to (200-400)*0.5=-100, cutting 100 pixels off each
            // side.
            if (bWidth * wHeight > wWidth * bHeight) {
                ratio = (float)wHeight / (float)bHeight;
                newLeft = (int)((wWidth - bWidth * ratio) * 0.5f);
            } else {
                ratio = (float)wWidth / (float)bWidth;
                newTop = (int)((wHeight - bHeight * ratio) * 0.5f);
            }
                        
            int newRight = (int) (mImageBitmap.getWidth() * ratio) + newLeft;
            int newBottom = (int) (mImageBitmap.getHeight() * ratio) + newTop;
            Rect src = new Rect(0, 0, bWidth, bHeight);
            Rect dst = new Rect(newLeft, newTop, newRight, newBottom);
            canvas.drawBitmap(mImageBitmap, src, dst, null);

            Paint paint = new Paint();
            paint.setColor(mBorderColor);
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is centered on the view's edges, so half of its width falls outside the
            // drawn area.
            paint.setStrokeWidth(2);
            canvas.drawRect(0, 0, width, height, paint);
            
            if(isPressed()) {
                Paint shadePaint = new Paint();
                // Black overlay at alpha 84 of 255, drawn over the whole view only while it is
                // pressed.
                shadePaint.setColor(Color.argb(84, 0, 0, 0));
                shadePaint.setStyle(Paint.Style.FILL);
                shadePaint.setStrokeWidth(2);
                canvas.drawRect(0, 0, width, height, shadePaint);
            }
        }
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.mImageBitmap = bitmap;
        invalidate();
    }

}
