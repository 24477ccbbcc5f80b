/*
 * Tests the full-screen image viewer that TaskDetailsActivity opens from its reference images: the
 * page title, closing with back, and taps toggling the header. open puts three image URLs on
 * backend task 101, waits for the list's adapter, which is set once the task loads, lays the list
 * out so it has children to tap, and keeps the dialog that appears.
 */
package com.obvalin.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.*;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obvalin.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    private Dialog viewer;

    private void open(int tappedImage) throws Exception {
        Backend.start();
        String url = com.obvalin.appdata.Config.getBaseUrl() + "storage/ref";
        // The URLs end in 1, 2 and 3 on the backend's own base URL, so loading an image goes to
        // the same in-process backend.
        backend.BackendStub.task("101").put("ref_images", java.util.List.of(url + 1, url + 2, url + 3));
        RecyclerView images = Robolectric.buildActivity(TaskDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TaskDetailsActivity.class).putExtra("job_id", "101")).setup().get().findViewById(R.id.rvRefImages);
        Backend.waitFor(() -> images.getAdapter() != null);
        // A RecyclerView with no layout has no child views, so getChildAt would return null.
        images.layout(0, 0, 1000, 1000);
        images.getChildAt(tappedImage).performClick();
        viewer = ShadowDialog.getLatestDialog();
    }

    private String title() {
        // The looper is idled so that a page change has updated the title before it is read.
        shadowOf(getMainLooper()).idle();
        return ((TextView) viewer.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void tappedImageOpensAtItsPage() throws Exception {
        open(1);
        // Tapping the image at index 1 must open the pager at page 2 of 3.
        assertEquals("2 of 3", title());
        ((ViewPager) viewer.findViewById(R.id.vpImages)).setCurrentItem(2);
        assertEquals("3 of 3", title());
        viewer.findViewById(R.id.llBack).performClick();
        assertFalse(viewer.isShowing());
    }

    @Test
    public void tapTogglesHeaderExceptWhileZoomed() throws Exception {
        open(0);
        title();
        View image = ((ViewPager) viewer.findViewById(R.id.vpImages)).getChildAt(0).findViewById(R.id.imgImage);
        String header = "";
        // Lone taps wait 400 ms after each other, so no second tap follows within the double-tap
        // window. A double tap puts its two taps 100 ms apart.
        for (int taps : new int[]{1, 1, 2, 1, 2, 1}) { // tap, tap, zoom in, tap, zoom out, tap
            for (int n = taps; n > 0; n--) {
                long t = SystemClock.uptimeMillis();
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) image.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(n > 1 ? 100 : 400));
            }
            header += viewer.findViewById(R.id.rlActionBar).isShown() ? "+" : "-";
        }
        // The first tap hides the header and the next shows it again. Zooming in hides it, a tap
        // while zoomed leaves it hidden, zooming out keeps it hidden, and only the tap after that
        // shows it.
        assertEquals("-+---+", header);
    }
}
