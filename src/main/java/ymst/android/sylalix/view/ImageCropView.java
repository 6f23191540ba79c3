/*
 * Shows a bitmap scaled to fit the view and turned by a multiple of 90 degrees, overlays a crop
 * selection (a CropRegion in view pixels) with dimmed surroundings, an outline and four edge
 * handles, and lets a finger drag the selection or one of its edges. updateWindowSize derives the
 * scale and centring offsets from the bitmap and view sizes; updateSelectRect builds the first
 * selection inside the visible image box; changeAspectMode snaps the selection to the current
 * ratio. The selection stays null after setImageBitmap until the next onDraw creates it, and
 * touches are ignored until then. onTouchEvent picks a Target on down, applies per-event deltas on
 * move and clears it on up. getSelectedRealRect maps the selection back to image pixels.
 */
package ymst.android.sylalix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.thebitcellar.android.sylalix.classic.R;

import ymst.android.sylalix.filter.CropRegion;
import ymst.android.sylalix.filter.Edge;

public class ImageCropView extends View {

	/**
	 * アスペクト比の種類の定義
	 */
	public enum AspectMode {
		FREE, SQUARE, RECTANGLE_4_3, RECTANGLE_3_4,
	}

	// 操作対象(mTarget)の種類
	enum Target {
		EDGE_TOP, EDGE_BOTTOM, EDGE_LEFT, EDGE_RIGHT, BODY
	}

	/**
	 * setImageBitmap replaces this default with a mode picked from the image's shape.
	 */
	private AspectMode mAspectMode = AspectMode.SQUARE;
	private Bitmap mImageBitmap;
	/**
	 * Degrees, kept a multiple of 90 by both setters; code tests % 180 to tell a quarter turn from
	 * a half or no turn.
	 */
	private int mOrientation;
	/**
	 * Offsets and scaled size describe the unturned image box in view pixels, centred in the view.
	 */
	private int mOffsetY;
	private int mOffsetX;
	private int mScaledHeight;
	private int mScaledWidth;
	/**
	 * View pixels per bitmap pixel.
	 */
	private float mScale;
	/**
	 * In view coordinates; null until the first draw after a new bitmap.
	 */
	private CropRegion mSelectRect;
	/**
	 * What the active drag moves, also used to pick the highlighted handle; null while no finger
	 * is down.
	 */
	private Target mTarget;
	/**
	 * Last touch position, so each move applies only the delta since the previous event.
	 */
	private PointF mBeforePoint;

	public ImageCropView(Context context) {
		super(context);
	}

	public ImageCropView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageCropView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 表示モードを変更
	 */
	private void changeAspectMode(AspectMode aspectMode) {
		// Each ratio sets one side from the other and then the other back from it. In 4:3 a
		// 300x200 rect gets width round(200*4/3)=267, then height round(267*3/4)=200. In SQUARE
		// both end up equal to the old width. FREE returns before invalidate.
		switch (aspectMode) {
		case FREE:
			return;
		case RECTANGLE_4_3:
			mSelectRect.setWidth(Math.round(mSelectRect.getHeight() * 4f / 3f));
			mSelectRect.setHeight(Math.round(mSelectRect.getWidth() * 3f / 4f));
			break;
		case RECTANGLE_3_4:
			mSelectRect.setHeight(Math.round(mSelectRect.getWidth() * 4f / 3f));
			mSelectRect.setWidth(Math.round(mSelectRect.getHeight() * 3f / 4f));
			break;
		case SQUARE:
			mSelectRect.setHeight(mSelectRect.getWidth());
			mSelectRect.setWidth(mSelectRect.getHeight());
			break;
		}
		invalidate();
	}

	private void drawBitmap(Canvas c) {
		if (mImageBitmap == null) {
			return;
		}
		// Recomputed on each draw so a changed view size is picked up.
		updateWindowSize();
		int bw = mImageBitmap.getWidth();
		int bh = mImageBitmap.getHeight();
		int w = getWidth();
		int h = getHeight();
		Rect src = new Rect(0, 0, bw, bh);
		// dst is the unturned box; since it is centred, rotating about the view's centre turns it
		// in place.
		Rect dst = new Rect(mOffsetX, mOffsetY, mScaledWidth + mOffsetX, mScaledHeight + mOffsetY);

		// 角度回転
		c.save();
		c.rotate(mOrientation, w / 2, h / 2);
		c.drawBitmap(mImageBitmap, src, dst, null);
		// Restored so the overlay, which is already in turned screen coordinates, is drawn
		// unrotated.
		c.restore();
	}

	private void drawHandle(Canvas c) {
		// 必要なデータが揃っていなければ何もしない
		if (mImageBitmap == null || mSelectRect == null) {
			return;
		}

		Rect region = mSelectRect.getCrop();

		Bitmap horizontalHandleBmp = BitmapFactory.decodeResource(getResources(), R.drawable.cropper_handle_horizontal), //
				verticalHandleBmp = BitmapFactory.decodeResource(getResources(), R.drawable.cropper_handle_vertical), //
				horizontalHighlightBmp = BitmapFactory.decodeResource(getResources(), R.drawable.cropper_handle_horizontal_highlighted), //
				verticalHighlightBmp = BitmapFactory.decodeResource(getResources(), R.drawable.cropper_handle_vertical_highlighted);
		// 必要な画像がなければ何もしない。
		if (horizontalHandleBmp == null || verticalHandleBmp == null || horizontalHighlightBmp == null || verticalHighlightBmp == null) {
			return;
		}

		// drawBitmap用の準備
		Rect src = new Rect(0, 0, verticalHandleBmp.getWidth(), verticalHandleBmp.getHeight());
		// mw and mh centre a handle on an edge line; sw and sh centre it along the edge. With a
		// region 200 wide and a handle 40 wide, sw=80, so the top handle spans left+80 to
		// left+120.
		int bw = verticalHandleBmp.getWidth(), bh = verticalHandleBmp.getHeight(), mw = bw / 2, mh = bh / 2, sw = (region.width() - bw) / 2, sh = (region
				.height() - bh) / 2;
		Rect lr = new Rect(region.left - mw, region.top + sh, region.left - mw + bw, region.top + sh + bh), //
				tr = new Rect(region.left + sw, region.top - mh, region.left + sw + bw, region.top - mh + bh), //
				rr = new Rect(region.right - mw, region.top + sh, region.right - mw + bw, region.top + sh + bh), //
				dr = new Rect(region.left + sw, region.bottom - mh, region.left + sw + bw, region.bottom - mh + bh);

		// ハンドラの描画
		c.drawBitmap(horizontalHandleBmp, src, lr, null);
		c.drawBitmap(verticalHandleBmp, src, tr, null);
		c.drawBitmap(horizontalHandleBmp, src, rr, null);
		c.drawBitmap(verticalHandleBmp, src, dr, null);

		// 操作中のハンドルを強調表示
		if (mTarget == null) {
			return;
		}
		switch (mTarget) {
		case EDGE_LEFT:
			c.drawBitmap(horizontalHighlightBmp, src, lr, null);
			break;
		case EDGE_TOP:
			c.drawBitmap(verticalHighlightBmp, src, tr, null);
			break;
		case EDGE_RIGHT:
			c.drawBitmap(horizontalHighlightBmp, src, rr, null);
			break;
		case EDGE_BOTTOM:
			c.drawBitmap(verticalHighlightBmp, src, dr, null);
			break;
		case BODY:
			// 本体の強調表示は必要ない
			break;
		}
	}

	/**
	 * 画像上の処理領域を描画
	 */
	private void drawSelectRect(Canvas c) {
		if (mImageBitmap == null) {
			return;
		}
		// 始めてならば初期化
		if (mSelectRect == null) {
			// The selection is created lazily here, once the view has a size.
			updateSelectRect();
		}
		int x = mOffsetX, y = mOffsetY, h = mScaledHeight, w = mScaledWidth;
		// Turned a quarter, the visible box has swapped sides and is centred again. With a
		// 1000x800 view and a 600x400 scaled image, x=300, y=100, w=400, h=600.
		if (mOrientation % 180 != 0) {
			// 90度回転時は縦横が入れ替わるので矩形を変換
			x = Math.round((getWidth() - mScaledHeight) / 2);
			y = Math.round((getHeight() - mScaledWidth) / 2);
			w = mScaledHeight;
			h = mScaledWidth;
		}

		// 範囲外を灰色で塗りつぶし
		Paint p = new Paint();
		p.setColor(Color.argb(0x55, 0x26, 0x26, 0x26));
		// Four bands: full width above and below, and left and right only between the selection's
		// top and bottom, so corners aren't shaded twice.
		c.drawRect(x, y, x + w, mSelectRect.getTop(), p);
		c.drawRect(x, mSelectRect.getBottom(), x + w, y + h, p);
		c.drawRect(x, mSelectRect.getTop(), mSelectRect.getLeft(), mSelectRect.getBottom(), p);
		c.drawRect(mSelectRect.getRight(), mSelectRect.getTop(), x + w, mSelectRect.getBottom(), p);

		// 処理領域を囲う線
		// 縁取(黒)
		Paint shadowLinePaint = new Paint();
		shadowLinePaint.setStyle(Paint.Style.STROKE);
		shadowLinePaint.setStrokeWidth(7f);
		shadowLinePaint.setColor(Color.BLACK);
		c.drawRect(mSelectRect.getCrop(), shadowLinePaint);
		// 線(白)
		Paint whiteLinePaint = new Paint();
		whiteLinePaint.setStyle(Paint.Style.STROKE);
		whiteLinePaint.setStrokeWidth(5f);
		whiteLinePaint.setColor(Color.WHITE);
		c.drawRect(mSelectRect.getCrop(), whiteLinePaint);
	}

	/**
	 * タッチの領域とEdgeの種類を結びつける
	 */
	private Edge getEdgeTypeWithMoveTarget(Target moveTarget) {
		// BODY maps to null, which onTouchEvent reads as testing the whole region.
		Edge result = null;
		switch (moveTarget) {
		case EDGE_TOP:
			result = Edge.TOP;
			break;
		case EDGE_BOTTOM:
			result = Edge.BOTTOM;
			break;
		case EDGE_LEFT:
			result = Edge.LEFT;
			break;
		case EDGE_RIGHT:
			result = Edge.RIGHT;
			break;
		case BODY:
			result = null;
			break;
		}
		return result;
	}

	/**
	 * Works in bitmap pixels. Only right or bottom move, and they are clamped to the image's size as
	 * turned, where the clamp wins over the ratio. In 3:4 a height of 400 gives a width of 300.
	 */
	private Rect getFormattedAspectRect(Rect rect) {
		Rect result = new Rect(rect);
		int width = rect.width(), height = rect.height();
		// Turned a quarter, the rect is in the turned image, whose sides are the bitmap's swapped.
		boolean turned = mOrientation % 180 != 0;
		// A 800x600 bitmap turned a quarter gives maxRight 600 and maxBottom 800.
		int maxRight = turned ? mImageBitmap.getHeight() : mImageBitmap.getWidth();
		int maxBottom = turned ? mImageBitmap.getWidth() : mImageBitmap.getHeight();
		switch (mAspectMode) {
		case FREE:
			break;
		case RECTANGLE_3_4:
			// Only right moves here; height is kept and width follows it.
			if (width * 0.75 != height) {
				result.right = Math.min(maxRight, rect.left + (int) Math.round(height * 0.75));
			}
			break;
		case RECTANGLE_4_3:
			// In 4:3 a width of 400 gives a bottom 300 below top.
			if (width != height * 0.75) {
				result.bottom = Math.min(maxBottom, rect.top + (int) Math.round(width * 0.75));
			}
			break;
		// The shorter side wins: 300x250 becomes 250x250, then each side is clamped.
		case SQUARE:
			if (width != height) {
				int side = Math.min(width, height);
				result.right = Math.min(maxRight, rect.left + side);
				result.bottom = Math.min(maxBottom, rect.top + side);
			}
			break;
		}
		return result;
	}

	private void moveSelectRectWithTarget(Target targetEdge, float distanceX, float distanceY) {
		// 本体を移動
		if (targetEdge == Target.BODY) {
			// Dragging the body translates without resizing, in every mode.
			mSelectRect.moveBy(distanceX, distanceY);
		} else {
			switch (mAspectMode) {
			case FREE:
				moveSelectRectWithTargetAtFreeMode(targetEdge, distanceX, distanceY);
				break;
			case RECTANGLE_3_4:
				moveSelectRectWithTargetAtRectangle34Mode(targetEdge, distanceX, distanceY);
				break;
			case RECTANGLE_4_3:
				moveSelectRectWithTargetAtRectangle43Mode(targetEdge, distanceX, distanceY);
				break;
			case SQUARE:
				moveSelectRectWithTargetAtSquareMode(targetEdge, distanceX, distanceY);
				break;
			}
		}
	}

	private void moveSelectRectWithTargetAtFreeMode(Target targetEdge, float distanceX, float distanceY) {
		// In FREE only the dragged edge moves.
		switch (targetEdge) {
		case EDGE_TOP:
			mSelectRect.adjustTop(distanceY);
			break;
		case EDGE_BOTTOM:
			mSelectRect.adjustBottom(distanceY);
			break;
		case EDGE_LEFT:
			mSelectRect.adjustLeft(distanceX);
			break;
		case EDGE_RIGHT:
			mSelectRect.adjustRight(distanceX);
			break;
		}
	}

	/**
	 * Every edge drag moves the opposite edge the other way, so the rect resizes about its centre.
	 * Dragging top down 10 gives height -20 and width -15 (left +7.5, right -7.5), keeping 3:4;
	 * 1.33 stands in for 4/3 on side drags.
	 */
	private void moveSelectRectWithTargetAtRectangle34Mode(Target targetEdge, float distanceX, float distanceY) {
		switch (targetEdge) {
		case EDGE_TOP:
			mSelectRect.adjustTop(distanceY);
			mSelectRect.adjustBottom(-distanceY);
			mSelectRect.adjustLeft(distanceY * 0.75f);
			mSelectRect.adjustRight(-distanceY * 0.75f);
			break;
		case EDGE_BOTTOM:
			mSelectRect.adjustTop(-distanceY);
			mSelectRect.adjustBottom(distanceY);
			mSelectRect.adjustLeft(-distanceY * 0.75f);
			mSelectRect.adjustRight(distanceY * 0.75f);
			break;
		case EDGE_LEFT:
			mSelectRect.adjustTop(distanceX * 1.33f);
			mSelectRect.adjustBottom(-distanceX * 1.33f);
			mSelectRect.adjustLeft(distanceX);
			mSelectRect.adjustRight(-distanceX);
			break;
		case EDGE_RIGHT:
			mSelectRect.adjustTop(-distanceX * 1.33f);
			mSelectRect.adjustBottom(distanceX * 1.33f);
			mSelectRect.adjustLeft(-distanceX);
			mSelectRect.adjustRight(distanceX);
			break;
		}
		// Snaps away the float drift of the factors above and redraws.
		changeAspectMode(AspectMode.RECTANGLE_3_4);
	}

	/**
	 * Dragging top down 10 shrinks height by 20 and width by about 26.6, keeping 4:3.
	 */
	private void moveSelectRectWithTargetAtRectangle43Mode(Target targetEdge, float distanceX, float distanceY) {
		switch (targetEdge) {
		case EDGE_TOP:
			mSelectRect.adjustTop(distanceY);
			mSelectRect.adjustBottom(-distanceY);
			mSelectRect.adjustLeft(distanceY * 1.33f);
			mSelectRect.adjustRight(-distanceY * 1.33f);
			break;
		case EDGE_BOTTOM:
			mSelectRect.adjustTop(-distanceY);
			mSelectRect.adjustBottom(distanceY);
			mSelectRect.adjustLeft(-distanceY * 1.33f);
			mSelectRect.adjustRight(distanceY * 1.33f);
			break;
		case EDGE_LEFT:
			mSelectRect.adjustTop(distanceX * 0.75f);
			mSelectRect.adjustBottom(-distanceX * 0.75f);
			mSelectRect.adjustLeft(distanceX);
			mSelectRect.adjustRight(-distanceX);
			break;
		case EDGE_RIGHT:
			mSelectRect.adjustTop(-distanceX * 0.75f);
			mSelectRect.adjustBottom(distanceX * 0.75f);
			mSelectRect.adjustLeft(-distanceX);
			mSelectRect.adjustRight(distanceX);
			break;
		}
		changeAspectMode(AspectMode.RECTANGLE_4_3);
	}

	/**
	 * Equal deltas on all four edges keep the sides equal before the final snap.
	 */
	private void moveSelectRectWithTargetAtSquareMode(Target targetEdge, float distanceX, float distanceY) {
		switch (targetEdge) {
		case EDGE_TOP:
			mSelectRect.adjustTop(distanceY);
			mSelectRect.adjustBottom(-distanceY);
			mSelectRect.adjustLeft(distanceY);
			mSelectRect.adjustRight(-distanceY);
			break;
		case EDGE_BOTTOM:
			mSelectRect.adjustTop(-distanceY);
			mSelectRect.adjustBottom(distanceY);
			mSelectRect.adjustLeft(-distanceY);
			mSelectRect.adjustRight(distanceY);
			break;
		case EDGE_LEFT:
			mSelectRect.adjustTop(distanceX);
			mSelectRect.adjustBottom(-distanceX);
			mSelectRect.adjustLeft(distanceX);
			mSelectRect.adjustRight(-distanceX);
			break;
		case EDGE_RIGHT:
			mSelectRect.adjustTop(-distanceX);
			mSelectRect.adjustBottom(distanceX);
			mSelectRect.adjustLeft(-distanceX);
			mSelectRect.adjustRight(distanceX);
			break;
		}
		changeAspectMode(AspectMode.SQUARE);
	}

	/**
	 * 画面サイズ変更時に表示領域も修正するようにする
	 */
	private void updateSelectRect() {
		// Same turned-box transform as drawSelectRect, so the selection starts inside what is
		// shown.
		int x = mOffsetX, y = mOffsetY, h = mScaledHeight, w = mScaledWidth;
		if (mOrientation % 180 != 0) {
			// 90度回転時は縦横が入れ替わるので矩形を変換
			x = Math.round((getWidth() - mScaledHeight) / 2);
			y = Math.round((getHeight() - mScaledWidth) / 2);
			w = mScaledHeight;
			h = mScaledWidth;
		}

		// 初期値を作成する
		int ih, iw;
		// The shorter of the unturned scaled sides is also the shorter of the turned ones, so FREE
		// and SQUARE start as the largest square that fits.
		switch (mAspectMode) {
		case FREE:
			// 小さい方に合わせる
			if (mScaledWidth < mScaledHeight) {
				ih = iw = mScaledWidth;
			} else {
				iw = ih = mScaledHeight;
			}
			break;
		case SQUARE:
			// 小さい方に合わせる
			if (mScaledWidth < mScaledHeight) {
				iw = ih = mScaledWidth;
			} else {
				iw = ih = mScaledHeight;
			}
			break;
		// Both ratios start from the whole visible box; changeAspectMode below then reshapes it to
		// the ratio.
		case RECTANGLE_3_4:
			iw = w;
			ih = h;
			break;
		case RECTANGLE_4_3:
			iw = w;
			ih = h;
			break;
		default:
			// 画像の比に合う比で切り取り
			iw = w;
			ih = h;
		}
		// The second rect passed is the whole visible image box.
		mSelectRect = new CropRegion(new Rect(x, y, iw + x, ih + y), new Rect(x, y, w + x, h + y));
		changeAspectMode(mAspectMode);
	}

	private void updateWindowSize() {
		// 画像があるときのみ
		if (mImageBitmap != null) {
			int bw = mImageBitmap.getWidth();
			int bh = mImageBitmap.getHeight();
			int w = getWidth();
			int h = getHeight();

			// どのような倍率になるかを計算する
			// キャンバス90度回転時は縦横が入れ替わる
			if (mOrientation % 180 == 0) {
				if (bw * h < bh * w) {
					mScale = h / (float) bh;
				} else {
					mScale = w / (float) bw;
				}
			} else {
				// Turned, the image is bh wide and bw tall. The same bitmap and view give 2M vs
				// 0.8M, so the scale is 800/2000 = 0.4 and the turned image is 400x800.
				if (bw * w < bh * h) {
					mScale = w / (float) bh;
				} else {
					mScale = h / (float) bw;
				}
			}
			// Offsets centre the unturned box; in the turned example it is 800x400 at (100, 200),
			// which turns into 400x800 at (300, 0), matching drawSelectRect.
			mOffsetX = Math.round((w - bw * mScale) / 2);
			mOffsetY = Math.round((h - bh * mScale) / 2);
			mScaledWidth = Math.round(mImageBitmap.getWidth() * mScale);
			mScaledHeight = Math.round(mImageBitmap.getHeight() * mScale);
		}
	}

	public void addOrientation(int orientation) {
		// Integer division rounds toward zero to a quarter turn, so 135 adds 90; the sum then
		// wraps below 360.
		mOrientation += (orientation / 90) * 90;
		mOrientation %= 360;
		updateWindowSize();
		// Before layout the view has no size; the first draw makes the selection then.
		if (getWidth() > 0 && getHeight() > 0) {
			updateSelectRect();
			changeAspectMode(getAspectMode());
		}
		invalidate();
	}

	public AspectMode getAspectMode() {
		return mAspectMode;
	}

	public Bitmap getImageBitmap() {
		return mImageBitmap;
	}

	public int getOrientation() {
		return mOrientation;
	}

	/**
	 * 処理範囲を実座標で取得
	 */
	public Rect getSelectedRealRect() {
		if (mSelectRect == null) {
			return null;
		}

		// Uses the same box origin as drawing, so the mapping matches what the user sees.
		int x = mOffsetX, y = mOffsetY;
		if (mOrientation % 180 != 0) {
			// 90度回転時は縦横が入れ替わるので矩形を変換
			x = Math.round((getWidth() - mScaledHeight) / 2);
			y = Math.round((getHeight() - mScaledWidth) / 2);
		}
		Rect result = new Rect(mSelectRect.getCrop());
		// Screen offset from the box origin, divided by the scale: with scale 0.5 and origin 0, a
		// left of 100 becomes 200. When turned, the result is in the turned image's pixels.
		result.left = Math.round((result.left - x) / mScale);
		result.top = Math.round((result.top - y) / mScale);
		result.right = Math.round((result.right - x) / mScale);
		result.bottom = Math.round((result.bottom - y) / mScale);
		return getFormattedAspectRect(result);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Order matters: image, then shading and outline, then handles on top; drawSelectRect also
		// creates the selection.
		if (mImageBitmap != null) {
			drawBitmap(canvas);
			drawSelectRect(canvas);
			drawHandle(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false before the selection exists leaves the touch unconsumed.
		if (event == null || mSelectRect == null) {
			return false;
		} else {
			PointF current = new PointF();
			current.set(event.getX(), event.getY());

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 触った場所が操作対象か判定
				for (Target moveTarget : Target.values()) {
					Edge edgeType = getEdgeTypeWithMoveTarget(moveTarget);

					// 選択されていたら、処理
					if (edgeType == null && mSelectRect.containsPoint(current) //
							|| mSelectRect.containsPointAtEdge(current, edgeType)) {
						mBeforePoint = current;
						mTarget = moveTarget;
						invalidate();
						break;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// 移動中
				if (mBeforePoint != null && mTarget != null) {
					// The delta is per event and mBeforePoint is then advanced, so moves don't
					// accumulate twice.
					float distanceY = current.y - mBeforePoint.y, distanceX = current.x - mBeforePoint.x;
					// 範囲修正
					moveSelectRectWithTarget(mTarget, distanceX, distanceY);
					invalidate();
					mBeforePoint = current;
				}
				break;
			case MotionEvent.ACTION_UP:
			// Any other action, cancel included, ends the drag and drops the highlight.
			default:
				// タッチ終了状態を示すために初期化
				mBeforePoint = null;
				mTarget = null;
				invalidate();
				break;
			}
			// Consuming the down keeps later moves and the up coming to this view.
			return true;
		}
	}

	public void setAspectMode(AspectMode aspectMode) {
		mAspectMode = aspectMode;
		// Before the first draw there is no selection yet; that draw makes it in this mode.
		if (mSelectRect != null) {
			changeAspectMode(aspectMode);
		}
	}

	public void setImageBitmap(Bitmap imageBitmap) {
		mImageBitmap = imageBitmap;
		// A null bitmap only clears the field; onDraw draws nothing while it is null.
		if (mImageBitmap != null) {
			int width = mImageBitmap.getWidth(), height = mImageBitmap.getHeight();
			// The selection is made again for the new image box on the next draw.
			mSelectRect = null;
			// The mode follows the image's shape: square, portrait 3:4 or landscape 4:3.
			if (width == height) {
				mAspectMode = AspectMode.SQUARE;
			} else if (width < height) {
				// 縦長指定
				mAspectMode = AspectMode.RECTANGLE_3_4;
			} else {
				// 横長
				mAspectMode = AspectMode.RECTANGLE_4_3;
			}
			invalidate();
		}
	}

	public void setOrientation(int orientation) {
		// The multiply runs before % 360: 450 gives 5*90 = 450, then 90; -90 stays -90.
		mOrientation = (orientation / 90) * 90 % 360;
		updateWindowSize();
		// Before layout the view has no size; the first draw makes the selection then.
		if (getWidth() > 0 && getHeight() > 0) {
			updateSelectRect();
			changeAspectMode(getAspectMode());
		}
		invalidate();
	}
}
