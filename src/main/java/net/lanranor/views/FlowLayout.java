/*
 * Wraps children left to right into rows, with a fixed gap between children and between rows. flow
 * walks the visible children once, either only sizing them for onMeasure or also placing them for
 * onLayout. Both passes use the same wrap rule, so the measured size matches the placement.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out left to right in rows, wrapping to a new row when one is full. */
public class FlowLayout extends ViewGroup {

    /**
     * A 4 dp gap converted to pixels, for example 8 px at density 2.
     */
    private final int mSpacing = (int) (4 * getResources().getDisplayMetrics().density);

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width means no limit, so all children fit in one row.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec);
        // Children are capped at the available width and may be as tall as they like.
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int[] size = flow(width, false);
        setMeasuredDimension(resolveSize(size[0], widthMeasureSpec), resolveSize(size[1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l, true);
    }

    /** Places (or only measures) the rows; returns the width and height used. */
    private int[] flow(int width, boolean place) {
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0, maxX = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // A child that starts a row is never moved, so each row holds at least one child even
            // when that child is too wide. For example, with zero padding, width 100, x 60 and a
            // child 50 wide: 110 > 100, so the child wraps.
            if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            if (place) child.layout(x, y, x + w, y + h);
            maxX = Math.max(maxX, x + w);
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
        // The width is the rightmost child edge. The height adds the last row, so two rows 20 high
        // with an 8 px gap give 48 plus padding.
        return new int[]{maxX + getPaddingRight(), y + rowHeight + getPaddingBottom()};
    }
}
