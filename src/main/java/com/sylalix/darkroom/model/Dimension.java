/*
 * Holds a mutable width and height pair with value equality, so two instances are equal exactly
 * when both numbers match, and hashCode mixes the same two numbers.
 */
package com.sylalix.darkroom.model;

public class Dimension {
    private int mWidth;
    private int mHeight;

    public Dimension(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public boolean equals(Object object) {
        boolean result;

        if (object == this) {
            result = true;

        } else if (!(object instanceof Dimension)) {
            result = false;

        } else {
            result = ((Dimension) object).getWidth() == getWidth() && ((Dimension) object).getHeight() == getHeight();
        }

        return result;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    @Override
    public int hashCode() {
        // Example: 2 by 3 hashes to 31*2+3 = 65. Different sizes can share a hash, for instance 1
        // by 0 and 0 by 31 both give 31.
        return 31 * getWidth() + getHeight();
    }

    /**
     * The setters change the values that equals and hashCode read. An instance altered while it is
     * a hash map key or set member is no longer found under its new hash.
     */
    public void setHeight(int height) {
        mHeight = height;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    @Override
    public String toString() {
        return "Dimension: W(" + getWidth() + ") x H(" + getHeight() + ")";
    }
}
