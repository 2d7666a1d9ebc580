/*
 * Builds a two-level layout in design pixels, measures the activity's screen, adapts only the root
 * and checks the nested view's sizes, margins, padding and text size.
 */
package com.ixvevio.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ScreenAdapterTest {

    /** A 960x540 screen is half the 1920x1080 design in each direction. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public void adaptViewScalesTheWholeTree() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(act);
        LinearLayout inner = new LinearLayout(act);
        root.addView(inner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
        TextView text = new TextView(act);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);
        text.setPadding(10, 20, 30, 40);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(370, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 66;
        lp.topMargin = 96;
        inner.addView(text, lp);

        // The screen is measured first, so the adapter scales against this 960x540 screen.
        ScreenAdapter.measureScreen(act);
        ScreenAdapter.instance.adaptView(root);

        // MATCH_PARENT and WRAP_CONTENT are negative flags, not sizes, and come through unscaled.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, inner.getLayoutParams().width);
        // Each design value is halved: a height of 120 gives 60, a width of 370 gives 185, and
        // margins of 66 and 96 give 33 and 48.
        assertEquals(60, inner.getLayoutParams().height);
        assertEquals(185, lp.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, lp.height);
        assertEquals(33, lp.leftMargin);
        assertEquals(48, lp.topMargin);
        // The 48 px text and the padding of 10, 20, 30 and 40 are halved too, so the whole subtree
        // under root is scaled, not only its direct children.
        assertEquals(24f, text.getTextSize(), 0f);
        assertEquals(5, text.getPaddingLeft());
        assertEquals(10, text.getPaddingTop());
        assertEquals(15, text.getPaddingRight());
        assertEquals(20, text.getPaddingBottom());
    }
}
