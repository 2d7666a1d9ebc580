/*
 * Width ratio drives widths, horizontal margins and padding, text size and compound drawable
 * padding; height ratio drives heights and vertical spacing. The screen size is measured into a
 * static field shared by every caller. adaptView walks a view tree recursively, changing layout
 * params, padding and text in place. Callers reach it through the single static instance.
 */
package com.ixvevio.pay;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Scales views laid out for a 1920x1080 design to the real screen size.
 */
public class ScreenAdapter {

    private int designWidth = 1920, designHeight = 1080;
    /**
     * Volatile so a size measured on one thread is seen by others; null means not yet measured,
     * and then scaleX and scaleY return their input unchanged.
     */
    private static volatile Point screenSize;

    private ScreenAdapter() {}

    private static Map<Point, ScreenAdapter> sizeCache =
                                new HashMap<Point, ScreenAdapter>();
    
    /**
     * Initialised at class load through the cache keyed by the default size, so it is one object
     * whatever the real screen is.
     */
    public static ScreenAdapter instance = createInstance();
    
    private static ScreenAdapter createInstance() {
        Point size = new Point(1920, 1080); // default size
        if (!sizeCache.containsKey(size)) {
            synchronized (ScreenAdapter.class) {
                if (!sizeCache.containsKey(size)) {
                    sizeCache.put(size, new ScreenAdapter());
                }
            }
        }
        
        return sizeCache.get(size);
    }

    public static void measureScreen(Context context) {
        Point screen = new Point();
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // getRealSize is called via reflection; any failure falls back to display metrics
            Display.class.getMethod("getRealSize", Point.class).invoke(wm.getDefaultDisplay(), screen);
        } catch (Exception e) {
            measureScreenByDisplayMetrics(context, screen);
        }
        screenSize = screen;
    }

    private static void measureScreenByDisplayMetrics(Context context, Point screen) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screen.x = displayMetrics.widthPixels;
        screen.y = displayMetrics.heightPixels;
    }

    private int scaleX(int x) {
        if (screenSize != null) {
            // Integer math, multiplying before dividing: 370 on a 1280-wide screen gives
            // 370*1280/1920 = 246, dropping the .67.
            return x * screenSize.x / designWidth;
        }
        return x;
    }

    private int scaleY(int y) {
        if (screenSize != null) {
            return y * screenSize.y / designHeight;
        }
        return y;
    }

    public final void adaptView(View view) {
        if (view == null) {
            return;
        }
        if (screenSize == null) {
            measureScreen(view.getContext());
        }
        // Setup margins.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // Only positive sizes are scaled; MATCH_PARENT and WRAP_CONTENT are negative constants
            // and pass through.
            if (lp.width > 0) {
                lp.width = scaleX(lp.width);
            }
            if (lp.height > 0) {
                lp.height = scaleY(lp.height);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.leftMargin = scaleX(mlp.leftMargin);
                mlp.topMargin = scaleY(mlp.topMargin);
                mlp.rightMargin = scaleX(mlp.rightMargin);
                mlp.bottomMargin = scaleY(mlp.bottomMargin);
            }
        }
        // Setup paddings.
        view.setPadding(scaleX(view.getPaddingLeft()), scaleY(view.getPaddingTop()),
                scaleX(view.getPaddingRight()), scaleY(view.getPaddingBottom()));
        // Setup text size and drawable size.
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Setup text size.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX((int) tv.getTextSize()));
            // Setup drawable padding.
            tv.setCompoundDrawablePadding(scaleX(tv.getCompoundDrawablePadding()));
            Drawable[] drawables = tv.getCompoundDrawables();
            // Setup drawables.
            for (Drawable drawable : drawables) {
                Rect bounds = drawable == null ? null : drawable.getBounds();
                // Drawables with missing or empty bounds are skipped; setCompoundDrawables below
                // applies the scaled bounds.
                if (bounds != null && !bounds.isEmpty()) {
                    bounds.set(scaleX(bounds.left), scaleY(bounds.top),
                            scaleX(bounds.right), scaleY(bounds.bottom));
                }
            }
            // getCompoundDrawables returns four entries, left, top, right and bottom, so indexes 0
            // to 3 are always present.
            tv.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
        // Adapt children.
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            // The child count is read once before the loop; adaptView does not add or remove
            // children.
            for (int i = 0, j = vg.getChildCount(); i < j; i++) {
                adaptView(vg.getChildAt(i));
            }
        }
    }
}
