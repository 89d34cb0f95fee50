/*
 * Holds a mutable integer rectangle and computes letterbox fits; getFitRect builds a new rect and
 * never changes this one.
 */
package jp.co.calrotec.framework.rect;

import android.util.Size;

/**
 * An integer rectangle: position and size, all public and mutable.
 */
public class IRect {
    public int x;
    public int y;
    public int width;
    public int height;

    public IRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public IRect(IRect src) {
        this(src.x, src.y, src.width, src.height);
    }

    /**
     * The largest rect of the given aspect that fits inside this one, centred, relative to this
     * rect's origin.
     */
    public IRect getFitRect(Size aspect) {
        int contentWidth = aspect.getWidth();
        int contentHeight = aspect.getHeight();
        IRect boundary = this;
        float contentAspect = ((float)contentWidth) / contentHeight;
        float boundaryAspect = ((float)boundary.width) / boundary.height;
        // Float aspects compare exactly, so only ratios that divide to the same float take this
        // branch, which copies this rect's own x and y.
        if(contentAspect == boundaryAspect) {
            return new IRect(boundary);
        } else  if( contentAspect < boundaryAspect) {
            // Narrower content fills the height and is centred across: for 1600x900 and 4:3, width
            // is (int)(1.333*900)=1200 and x=(1600-1200)/2=200.
            int x = (int)(contentAspect * boundary.height);
            int y = 0;
            int width = x;
            int height = boundary.height;

            x = (boundary.width - width) / 2;

            IRect ret = new IRect(x, y, width, height);
            return ret;
        } else {
            int x = 0;
            int width = boundary.width;
            // Wider content fills the width: for 900x1600 and 16:9, height is 9*900/16=506 by
            // integer division and y=(1600-506)/2=547.
            int height = contentHeight * boundary.width / contentWidth;

            int y = (boundary.height - height) / 2;

            IRect ret = new IRect(x, y, width, height);
            return ret;
        }
    }
}
