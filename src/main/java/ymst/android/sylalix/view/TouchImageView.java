/*
 * Draws an overlay for choosing a rotatable rectangular focus region over an image of a known
 * size. One finger moves the region, and two fingers resize or rotate it. On each draw the region
 * is created if needed and the image is fitted into the view to get a scale and offsets. The
 * region bitmap is then drawn with white fill around it, and the parts of the view outside the
 * fitted image are covered in a dark color. Touches act only in select mode, and each move is
 * compared with the pointer positions recorded from the previous event before the new ones are
 * stored.
 */
package ymst.android.sylalix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sylalix.darkroom.model.Dimension;
import com.sylalix.darkroom.model.RotatedRect;
import com.nineoldandroids.view.ViewHelper;
import com.thebitcellar.android.sylalix.classic.R;

import java.util.HashMap;

public class TouchImageView extends View {

	public interface OnTouchUpListener {
		void onTouchUp();
	}

	/**
	 * Opacity restored when a touch arrives in select mode while the view is fully transparent.
	 */
	public final static float ALPHA = 0.66f;
	/**
	 * Minimum region sides in view pixels, enforced after every two-finger step.
	 */
	private static final float MIN_HEIGHT = 100;
	private static final float MIN_WIDTH = 100;
	/**
	 * Margin that lets the white fill rectangles reach past the view's corners even after the
	 * canvas is rotated.
	 */
	private static final int OUTER_FILL_AREA = 2000;
	/**
	 * Degrees. A two-finger angle change smaller than this resizes the region; a larger one
	 * rotates it.
	 */
	private static final float ROTATE_THRESHOLD = 1.0f;

	/**
	 * Pointer angle at the last rotation step. The value 0 means unset and makes the next
	 * two-finger move seed it.
	 */
	private float mBeforeAngle;
	/**
	 * Keyed by pointer index (0 to getPointerCount()-1), not by pointer id.
	 */
	private HashMap<Integer, Point> mBeforePoints;

	private boolean mIsSelectMode;
	private OnTouchUpListener mOnTouchUpListener;
	/**
	 * The offsets, scale and scaled sizes are written only by updateImageSize and describe where
	 * the fitted image sits in the view.
	 */
	private int mOffsetX;
	private int mOffsetY;
	private RotatedRect mRotatedRect;
	private Bitmap mSelectAreaImageBitmap;
	private float mScale;
	private Dimension mTargetImageDimension;
	private int mScaledWidth;
	private int mScaledHeight;
	
	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TouchImageView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mSelectAreaImageBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.iris_blur_region);
		mIsSelectMode = false;
	}

	/**
	 * atan2 takes the x difference first, so the angle is measured from the y axis, in degrees
	 * within (-180, 180]. Example: p1 directly right of p2 gives atan2(positive, 0) = 90.
	 */
	private static double calculateAngle(PointF p1, PointF p2) {
		double radian = Math.atan2(p1.x-p2.x, p1.y-p2.y);
		return convertAngleFromRadian(radian);
	}

	private static double calculateAngle(MotionEvent motionEvent) {
		return calculateAngle(new PointF(motionEvent.getX(0),
				motionEvent.getY(0)), new PointF(motionEvent.getX(1),
						motionEvent.getY(1)));
	}

	/**
	 * Called on ACTION_DOWN and on UP/CANCEL so that a new gesture never measures its deltas
	 * against positions left over from an earlier one.
	 */
	private void clearMotionEvent() {
		if (mBeforePoints != null) {
			mBeforePoints.clear();
		}
		mBeforeAngle = 0.0f;
	}

	private static double convertAngleFromRadian(double radian){
		return 180*radian/Math.PI;
	}

	private static double convertRadianFromAngle(double angle) {
		return Math.PI*angle/180.0;
	}

	/**
	 * The top and left strips span the whole view, while the right and bottom strips fill only
	 * what remains beside and below the fitted image.
	 */
	private void drawBackgroundArea(Canvas canvas){
		Paint bgPaint = new Paint();
		bgPaint.setColor(getResources().getColor(R.color.social_background_color_dark));
		// top
		canvas.drawRect(0, 0, getRight(), mOffsetY,
				bgPaint);
		// left
		canvas.drawRect(0, 0,mOffsetX, getBottom(),
				bgPaint);
		// right
		canvas.drawRect(mOffsetX + mScaledWidth, mOffsetY,
				getRight(), getBottom(), bgPaint);
		// bottom
		canvas.drawRect(mOffsetX, mOffsetY + mScaledHeight,
				mOffsetX + mScaledWidth, getBottom(), bgPaint);
	}

	/**
	 * The canvas is rotated about the region's (x, y) point, so the bitmap and the four white
	 * strips are all laid out in the region's own frame. Each strip overlaps the region edge by 2
	 * px. save/restore keeps this rotation off the background drawn next.
	 */
	private void drawSelectArea(Canvas canvas) {
		Bitmap bitmap = mSelectAreaImageBitmap;
		if(bitmap != null){
			canvas.save();
			canvas.rotate(mRotatedRect.getAngle(), mRotatedRect.getX(), mRotatedRect.getY());
			Rect fromRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Rect toRect = new Rect((int)mRotatedRect.getLeft(), (int)mRotatedRect.getTop(), (int)mRotatedRect.getRight(), (int)mRotatedRect.getBottom());
			canvas.drawBitmap(bitmap, fromRect, toRect, null);

			Paint borderPaint = new Paint();
			borderPaint.setColor(Color.WHITE);

			canvas.drawRect(-OUTER_FILL_AREA, -OUTER_FILL_AREA, getRight()+OUTER_FILL_AREA,
					mRotatedRect.getTop()+2.0f, borderPaint);
			canvas.drawRect(-OUTER_FILL_AREA, -OUTER_FILL_AREA, mRotatedRect.getLeft()+2.0f,
					getBottom()+OUTER_FILL_AREA, borderPaint);
			canvas.drawRect(mRotatedRect.getRight()-2.0f,
					mRotatedRect.getTop()+2.0f, getRight()+OUTER_FILL_AREA, getBottom()+OUTER_FILL_AREA,
					borderPaint);
			canvas.drawRect(mRotatedRect.getLeft()+2.0f,
					mRotatedRect.getBottom()-2.0f, mRotatedRect.getRight()-2.0f,
					getBottom()+OUTER_FILL_AREA, borderPaint);
			canvas.restore();
		}
	}

	/**
	 * Needs a laid-out view, which is why it is called lazily from onDraw and onTouchEvent.
	 * Example: a 1080x1500 view gets a 1080 square centred at (540, 750) with angle 0.
	 */
	private void initRotateRect() {
		int length = Math.min(getWidth(), getHeight());
		mRotatedRect = new RotatedRect(getWidth()*0.5f, getHeight()*0.5f, length, length, 0f);
	}

	/**
	 * Acts only while exactly pointer index 0 is recorded. It adds that pointer's integer delta to
	 * the region's x and y, then clamps the result to the range 0 to getRight() and 0 to
	 * getBottom().
	 */
	private void move(MotionEvent event) {
		if(mRotatedRect != null && mBeforePoints != null && mBeforePoints.containsKey(0)
				&& !mBeforePoints.containsKey(1)) {
			int diffX = (int) event.getX() - mBeforePoints.get(0).x;
			int diffY = (int) event.getY() - mBeforePoints.get(0).y;
			mRotatedRect.setX(diffX + mRotatedRect.getX());
			mRotatedRect.setY(diffY + mRotatedRect.getY());
			if(mRotatedRect.getX() < 0){
				mRotatedRect.setX(0.0f);
			}
			if(mRotatedRect.getY() < 0){
				mRotatedRect.setY(0.0f);
			}
			if(mRotatedRect.getX() > getRight()){
				mRotatedRect.setX(getRight());
			}
			if(mRotatedRect.getY() > getBottom()){
				mRotatedRect.setY(getBottom());
			}
		}
	}

	/**
	 * getAction() keeps the pointer-index bits, so only plain ACTION_MOVE events reach scale, and
	 * pointer up and down events fall to default.
	 */
	private void onDoubleTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			scale(event);
			recordMotionEvent(event);
			postInvalidate();
			break;
		default:
			break;
		}
	}

	/**
	 * UP and CANCEL notify the listener before the tracked points are cleared.
	 */
	private void onSingleTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			recordMotionEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			move(event);
			recordMotionEvent(event);
			postInvalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(mOnTouchUpListener != null){
				mOnTouchUpListener.onTouchUp();
			}
			clearMotionEvent();
			break;
		default:
			break;
		}
	}

	/**
	 * Only indexes present in this event are overwritten. After a two-finger gesture loses a
	 * finger, key 1 stays in the map and move() does nothing until the next clear.
	 */
	private void recordMotionEvent(MotionEvent event) {
		if (mBeforePoints == null) {
			mBeforePoints = new HashMap<Integer, Point>();
		}
		for (int i = 0; i < event.getPointerCount(); i++) {
			mBeforePoints.put(i, new Point((int) event.getX(i),
					(int) event.getY(i)));
		}
	}

	/**
	 * Adds the angle change reduced by one degree toward zero. Example: -3 adds -2 and 2.5 adds
	 * 1.5. Because rotation needs at least ROTATE_THRESHOLD, the step never flips sign. The
	 * current angle becomes the new reference.
	 */
	private void rotate(float angle, double distanceAngle) {
		double s = distanceAngle < 0 ? 1.0 : -1.0;
		mRotatedRect.setAngle((float) (distanceAngle + s)
				+ mRotatedRect.getAngle());
		mBeforeAngle = angle;
	}

	/**
	 * On each axis, the delta of the pointer that is now further along that axis counts as max,
	 * and the other counts as min. Their difference is how much the fingers spread apart. Example:
	 * x positions 100 and 300 moving to 90 and 320 give max 20 and min -10, so the region grows
	 * 30.
	 */
	private void scale(MotionEvent event) {
		if(event.getPointerCount() >= 2 && mBeforePoints.containsKey(0) &&
				mBeforePoints.containsKey(1)){
			int diffMaxX = 0;
			int diffMinX = 0;
			int diffMaxY = 0;
			int diffMinY = 0;
			if (event.getX(0) > event.getX(1)) {
				diffMaxX = (int) event.getX(0) - mBeforePoints.get(0).x;
				diffMinX = (int) event.getX(1) - mBeforePoints.get(1).x;
			} else {
				diffMaxX = (int) event.getX(1) - mBeforePoints.get(1).x;
				diffMinX = (int) event.getX(0) - mBeforePoints.get(0).x;
			}
			if (event.getY(0) > event.getY(1)) {
				diffMaxY = (int) event.getY(0) - mBeforePoints.get(0).y;
				diffMinY = (int) event.getY(1) - mBeforePoints.get(1).y;
			} else {
				diffMaxY = (int) event.getY(1) - mBeforePoints.get(1).y;
				diffMinY = (int) event.getY(0) - mBeforePoints.get(0).y;
			}

			float angle = (float) calculateAngle(event);
			if(mBeforeAngle == 0.0f){
				mBeforeAngle = angle;
			}

			// mBeforeAngle changes only when a rotation happens, so small turns add up across
			// moves until they reach the threshold.
			double diffAngle = mBeforeAngle - angle;

			if(Math.abs(diffAngle) < ROTATE_THRESHOLD){
				transform(diffMaxX, diffMaxY, diffMinX, diffMinY);
			} else {
				rotate(angle, diffAngle);
			}

			if(mRotatedRect.getWidth() < MIN_WIDTH){
				mRotatedRect.setWidth(MIN_WIDTH);
			}
			if(mRotatedRect.getHeight() < MIN_HEIGHT){
				mRotatedRect.setHeight(MIN_HEIGHT);
			}
		}
	}

	/**
	 * spin is the quarter of the angle shifted by 45 degrees. Near 0 or 180 it is even and screen
	 * x maps to width. Near 90 or 270 it is odd and the axes are swapped. Example: angle 100 gives
	 * (145 % 360) / 90 = 1, so swapped.
	 */
	private void transform(int diffMaxX, int diffMaxY, int diffMinX,
			int diffMinY) {
		float degree = 45.0f;
		float angle = mRotatedRect.getAngle();
		int spin = (int) ((angle + degree) % 360.0f)/90;
		if (spin % 2 == 0) {
			mRotatedRect.setWidth(mRotatedRect.getWidth() + diffMaxX - diffMinX);
			mRotatedRect.setHeight(mRotatedRect.getHeight() + diffMaxY - diffMinY);
		} else {
			mRotatedRect.setWidth(mRotatedRect.getWidth() + diffMaxY - diffMinY);
			mRotatedRect.setHeight(mRotatedRect.getHeight() + diffMaxX - diffMinX);
		}
	}

	/**
	 * Fits the image inside the view while keeping its aspect ratio. Comparing cross products
	 * avoids division. Example: a 4000x3000 image in a 1080x1080 view fails the test, so scale is
	 * 0.27, offsetY is (1080 - 810) / 2 = 135, and the scaled size is 1080x810.
	 */
	private void updateImageSize(){
		if(mTargetImageDimension != null){
			int imageWidth = mTargetImageDimension.getWidth();
			int imageHeight = mTargetImageDimension.getHeight();
			int areaWidth = getWidth();
			int areaHeight = getHeight();
			// set image size
			if (imageWidth * areaHeight < areaWidth * imageHeight) {
				mScale = ((float) areaHeight / (float) imageHeight);
				mOffsetX = (int) ((areaWidth - (imageWidth * mScale)) * 0.5f);
				mOffsetY = 0;
			} else {
				mScale = ((float) areaWidth / (float) imageWidth);
				mOffsetX = 0;
				mOffsetY = (int) ((areaHeight - (imageHeight * mScale)) * 0.5f);
			}
			mScaledWidth = (int) (mTargetImageDimension.getWidth() * mScale);
			mScaledHeight = (int) (mTargetImageDimension.getHeight() * mScale);
		}
	}

	/**
	 * Returns null until both the region and the image dimension exist. The centre becomes a 0-1
	 * fraction of the fitted image. Each side is converted to image pixels, multiplied by 0.2 and
	 * divided by half the image diagonal. Example: a 540 px side at scale 0.27 is 2000 px, giving
	 * 400 / 2500 = 0.16 for a 4000x3000 image. The angle is converted to radians.
	 */
	public RotatedRect getFieldBlurFocusArea(){
		RotatedRect blurRect = null;
		if(mRotatedRect != null && mTargetImageDimension != null){
			float viewWidth = mRotatedRect.getWidth()/mScale * 0.2f;
			float viewHeight = mRotatedRect.getHeight()/mScale * 0.2f;
			double focusSize = Math.sqrt(mTargetImageDimension.getWidth()*mTargetImageDimension.getWidth()
					+ mTargetImageDimension.getHeight()*mTargetImageDimension.getHeight()) * 0.5;
			blurRect = new RotatedRect((mRotatedRect.getX()-mOffsetX)/mScaledWidth,
					(mRotatedRect.getY()-mOffsetY)/mScaledHeight,
					(float) (viewWidth/focusSize), (float) (viewHeight/focusSize),
					(float) convertRadianFromAngle(mRotatedRect.getAngle()));
		}
		return blurRect;
	}

	/**
	 * Returns the same instance that touches keep modifying.
	 */
	public RotatedRect getRotatedRect() {
		return mRotatedRect;
	}

	public Dimension getTargetImageDimension() {
		return mTargetImageDimension;
	}
	
	public boolean isSelectMode() {
		return mIsSelectMode;
	}

	/**
	 * Scale is recomputed on every draw so that size or dimension changes are picked up. The
	 * background is drawn last, covering any white fill that falls outside the image.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mRotatedRect == null){
			initRotateRect();
		}
		updateImageSize();
		drawSelectArea(canvas);
		drawBackgroundArea(canvas);
	}

	/**
	 * Always returns true, so the view consumes every gesture even when select mode is off.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mRotatedRect == null){
			initRotateRect();
		}
		if(mIsSelectMode) {
			if(ViewHelper.getAlpha(this) == 0.0f){
				ViewHelper.setAlpha(this, ALPHA);
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				clearMotionEvent();
			}
			if (event.getPointerCount() > 1) {
				onDoubleTouch(event);
			} else {
				onSingleTouchEvent(event);
			}
		}
		return true;
	}

	public void setOnTouchUpListener(OnTouchUpListener onTouchUpListener) {
		mOnTouchUpListener = onTouchUpListener;
	}
	
	public void setSelectMode(boolean isSelectMode) {
		mIsSelectMode = isSelectMode;
		invalidate();
	}

	/**
	 * The next draw recomputes scale and offsets from the new dimension.
	 */
	public void setTargetImageDimension(Dimension targetImageDimension) {
		mTargetImageDimension = targetImageDimension;
		invalidate();
	}
}
