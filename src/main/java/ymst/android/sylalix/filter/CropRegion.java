/*
 * Holds a mutable crop rectangle inside a fixed bounds rectangle and changes it for touch editing:
 * moveBy slides the whole crop, the adjust methods drag a single edge, and the set methods place
 * edges directly or resize around the centre. Every change clamps the moved edge or edges to
 * bounds, and dragged edges refuse to move inward once that side is 200 px or less. containsPoint
 * and containsPointAtEdge hit-test a point against the crop or a 60 px band around one of its
 * edges.
 */
package ymst.android.sylalix.filter;

import android.graphics.PointF;
import android.graphics.Rect;

public class CropRegion {
  /**
   * Edited in place by every mutator; it is the same Rect passed to the constructor and returned
   * by getCrop, so whoever holds that reference sees each change.
   */
  private Rect crop;

  /**
   * Limits for every clamp; no method here changes it.
   */
  private Rect bounds;

  public CropRegion(Rect crop, Rect bounds) {
    this.crop = crop;
    this.bounds = bounds;
  }

  public Rect getCrop() {
    return crop;
  }
  
  /**
   * Offsets all four edges by the deltas, then slides the rectangle back inside bounds without
   * changing its size. Example: top 10, bottom 110, bounds.top 0 and dy -30 give top -20, bottom
   * 80, then bottom 100, top 0. Top is checked before bottom and left before right, so when the
   * crop is larger than bounds the later check decides where it lands.
   */
  public void moveBy(float dx, float dy) {
    float top = crop.top + dy;
    float bottom = crop.bottom + dy;
    float left = crop.left + dx;
    float right = crop.right + dx;
    
    if (top < bounds.top) {
        bottom += bounds.top - top;
        top = bounds.top;
    }
    if (bottom > bounds.bottom) {
        top += bounds.bottom - bottom;
        bottom = bounds.bottom;
    }
    if (left < bounds.left) {
        right += bounds.left - left;
        left = bounds.left;
    }
    if (right > bounds.right) {
        left += bounds.right - right;
        right = bounds.right;
    }
    
    // Each edge is rounded on its own and the fraction is dropped, so a delta under half a pixel
    // per call leaves the crop where it was.
    crop.top = Math.round(top);
    crop.bottom = Math.round(bottom);
    crop.left = Math.round(left);
    crop.right = Math.round(right);
  }
  
  /**
   * Grows or shrinks about the centre with integer halving, so odd differences lose a pixel: width
   * 100 and goal 151 give diff 51, 25 per side, width 150. setLeft and setRight clamp to bounds,
   * so the result can fall short of the goal.
   */
  public void setWidth(int goalInPixel) {
    int diffPixel = goalInPixel - crop.width();
    setLeft(getLeft() - diffPixel/2);
    setRight(getRight() + diffPixel/2);
  }
  
  /**
   * A positive move pushes the top edge down, shrinking the crop; it is refused with false when
   * the height is already 200 px or less. The check uses the height before the move, so one large
   * step can still go below 200. Moving up is clamped at bounds.top and returns true.
   */
  public boolean adjustTop(float movePixel) {
    if (movePixel > 0 && isShort()) {
      // stop resizing if
        // moving toward inside
      // and
        // short
        return false;
    }
    crop.top += Math.round(movePixel);
    if (crop.top < bounds.top) {
        crop.top = bounds.top;
    }
    return true;
  }
  
  /**
   * Coordinates are truncated to int, and Rect.contains excludes the right and bottom edges.
   */
  public boolean containsPoint(PointF point) {
    return crop.contains((int)point.x, (int)point.y);
}


// Thin band of 30 px around the given edge of the rectangle
private Rect expandEdge(Rect original, Edge edge) {
  // Works on a new Rect, so crop is untouched. The copy is collapsed to the edge line, then grown
  // 30 px on every side, giving a band 60 px thick that also reaches 30 px past both ends of the
  // edge. Example: left 10, top 20, right 110, bottom 220 with TOP gives left -20, top -10, right
  // 140, bottom 50.
  Rect result = new Rect();
  result.top = original.top;
  result.bottom = original.bottom;
  result.left = original.left;
  result.right = original.right;
  
  switch (edge) {
  case TOP:
    result.bottom = original.top;
    break;
  case BOTTOM:
    result.top = original.bottom;
    break;
  case LEFT:
    result.right = original.left;
    break;
  case RIGHT:
    result.left = original.right;
    break;
  default:
    return null;
  }
  
  int offset = 30;
  result.top -= offset;
  result.bottom += offset;
  result.left -= offset;
  result.right += offset;
  return result;
}

/**
 * Returns false for a null edge; otherwise the point is tested against the band from expandEdge,
 * so points just outside the crop near that edge also count.
 */
public boolean containsPointAtEdge(PointF point, Edge edge) {
  boolean result = false;

  if (edge != null) {
    Rect targetRegion;
    switch (edge) {
    case TOP:
      targetRegion = expandEdge(crop, Edge.TOP);
      break;
    case BOTTOM:
      targetRegion = expandEdge(crop, Edge.BOTTOM);
      break;
    case LEFT:
      targetRegion = expandEdge(crop, Edge.LEFT);
      break;
    case RIGHT:
      targetRegion = expandEdge(crop, Edge.RIGHT);
      break;
    default:
      return result;
    }

    result = targetRegion.contains((int) point.x, (int) point.y);
  }
  
  return result;
}

public int getWidth() {
  return crop.width();
}

/**
 * Same centred resize as setWidth on the vertical axis, with the same one-pixel loss and clamping.
 */
public void setHeight(int goalInPixel) {
  int diffPixel = goalInPixel - crop.height();
  setTop(getTop() - diffPixel/2);
  setBottom(getBottom() + diffPixel/2);
}

/**
 * Mirror of adjustTop: a negative move pulls the bottom up and is refused at 200 px height or
 * less, while outward moves stop at bounds.bottom.
 */
public boolean adjustBottom(float movePixel) {
  if (movePixel < 0 && isShort()) {
    return false;
  }

  crop.bottom += Math.round(movePixel);
  if (crop.bottom > bounds.bottom) {
      crop.bottom = bounds.bottom;
  }

  return true;
}

/**
 * Inclusive threshold: exactly 200 px counts as short.
 */
private boolean isShort() {
  return crop.height() <= 200;
}

public int getHeight() {
  return crop.height();
}

/**
 * Only the outer side is clamped; nothing keeps top above bottom, and Rect then reports a negative
 * height.
 */
public void setTop(int top) {
  crop.top = top;
  if (bounds.top > crop.top) {
    crop.top = bounds.top;
  }
}

/**
 * Width counterpart of isShort, shared by adjustLeft and adjustRight.
 */
private boolean isNarrow() {
  return crop.width() <= 200;
}

/**
 * A positive move pushes the left edge right, shrinking the crop, and is refused at 200 px width
 * or less.
 */
public boolean adjustLeft(float movePixel) {
  if (movePixel > 0 && isNarrow()) {
    return false;
  }

  crop.left += Math.round(movePixel);
  if (crop.left < bounds.left) {
    crop.left = bounds.left;
  }

  return true;
}

public int getTop() {
  return crop.top;
}

public void setBottom(int bottom) {
  crop.bottom = bottom;
  if (bounds.bottom < crop.bottom) {
    crop.bottom = bounds.bottom;
  }
}

public boolean adjustRight(float movePixel) {
  if (movePixel < 0 && isNarrow()) {
    return false;
  }

  crop.right += Math.round(movePixel);
  if (crop.right > bounds.right) {
    crop.right = bounds.right;
  }

  return true;
}

public int getBottom() {
  return crop.bottom;
}

public void setLeft(int left) {
  crop.left = left;
  if (bounds.left > crop.left) {
    crop.left = bounds.left;
  }
}

public int getLeft() {
  return crop.left;
}

public void setRight(int right) {
  crop.right = right;
  if (bounds.right < crop.right) {
    crop.right = bounds.right;
  }
}

public int getRight() {
  return crop.right;
}
}
