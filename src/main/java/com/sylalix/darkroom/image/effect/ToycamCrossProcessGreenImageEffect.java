/*
 * Declares an image effect implemented in native code. The constructors pass a bitmap or a source
 * and destination file to the base class, and both apply overloads are native.
 */
package com.sylalix.darkroom.image.effect;

import android.graphics.Bitmap;

import java.io.File;

public class ToycamCrossProcessGreenImageEffect extends AbstractImageEffect {

    public ToycamCrossProcessGreenImageEffect(Bitmap src) {
        super(src);
    }

    public ToycamCrossProcessGreenImageEffect(File src, File dst) {
        super(src, dst);
    }

    @Override
    protected native void apply(String srcPath, String dstPath, String resourcesDirectoryPath);

    @Override
    protected native void apply(int[] pixels, int[] dst, int width, int height, String resourcesDirectoryPath);
}
