/*
 * Starts ModeActivity with index 1 and checks that the second row holds focus. A click in the
 * third row must finish the activity with RESULT_OK and index 2.
 */
package prinedor.tv.com.prinedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ModeActivityTest extends AppCase {
    @Test
    public void opensOnItsIndexAndOkOnTheThirdRowReturnsIndexTwo() {
        Activity a = Robolectric.buildActivity(ModeActivity.class,
                new Intent().putExtra("index", 1)).setup().get();
        LinearLayout list = a.findViewById(R.id.ll_list);
        // Each row is a RelativeLayout whose first child is the focusable item, so rows are
        // reached by position: child 1 matches the index 1 that was passed in.
        View second = ((RelativeLayout) list.getChildAt(1)).getChildAt(0);
        assertTrue(second.isFocused());
        ((RelativeLayout) list.getChildAt(2)).getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("index", -1));
        assertTrue(a.isFinishing());
    }
}
