/*
 * Stores a rectangle as a center point, a size and an angle. The edge getters use only the center
 * and half the size, ignoring the angle. The angle setter folds any value into the range 0 up to
 * but not including 360.
 */
package com.sylalix.darkroom.model;

public class RotatedRect {
    private float mX;
    private float mY;
    private float mWidth;
    private float mHeight;
    private float mAngle;

    public RotatedRect() {
        this(0, 0, 0, 0, 0);
    }

    /**
     * This constructor goes through the setters, so the angle is normalized here too.
     */
    public RotatedRect(float x, float y, float width, float height, float angle) {
        setX(x);
        setY(y);
        setWidth(width);
        setHeight(height);
        setAngle(angle);
    }

    public float getAngle() {
        return mAngle;
    }

    /**
     * Example: a center y of 10 and a height of 4 give a bottom of 12 and a top of 8. A negative
     * height swaps which edge is larger.
     */
    public float getBottom() {
        return mY + (mHeight / 2);
    }

    public float getHeight() {
        return mHeight;
    }

    public float getLeft() {
        return mX - (mWidth / 2);
    }

    public float getRight() {
        return mX + (mWidth / 2);
    }

    public float getTop() {
        return mY - (mHeight / 2);
    }

    public float getWidth() {
        return mWidth;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void setAngle(float angle) {
        // The % operator keeps the sign of the dividend, so -90 % 360 is -90. Adding 360 and
        // taking % again gives 270, while 450 becomes 90 and 360 becomes 0.
        mAngle = ((angle % 360) + 360) % 360;
    }

    public void setHeight(float height) {
        mHeight = height;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public void setX(float x) {
        mX = x;
    }

    public void setY(float y) {
        mY = y;
    }

    @Override
    public String toString() {
        return "x: " + mX + ", y:" + mY + ", width: " + mWidth + ", height: " + mHeight + ", angle: " + mAngle;
    }
}
