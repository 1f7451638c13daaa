/*
 * Draws its image clipped to the largest circle centred in the view. For example, a 100 by 60 view
 * shows a circle of radius 30.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView drawn as a circle (a person's picture). */
public class PersonCircleImageView extends ImageView {
    private final Path mPath = new Path();

    public PersonCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reused and reset on every draw so a size change takes effect. Clipping
        // before super.onDraw confines the image to the circle.
        mPath.reset();
        mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(mPath);
        super.onDraw(canvas);
    }
}
