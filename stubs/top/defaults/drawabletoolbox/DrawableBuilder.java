/*
 * Stand-in for DrawableBuilder of DrawableToolbox (top.defaults.drawabletoolbox), which is not served.
 */
package top.defaults.drawabletoolbox;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** Builds a shape drawable: a rectangle unless oval() is called, filled with the solid colour. */
public class DrawableBuilder {

    private int shape = GradientDrawable.RECTANGLE;
    private int solidColor = Color.TRANSPARENT;

    public DrawableBuilder oval() {
        shape = GradientDrawable.OVAL;
        return this;
    }

    public DrawableBuilder solidColor(int color) {
        solidColor = color;
        return this;
    }

    public Drawable build() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(solidColor);
        return drawable;
    }
}
