/*
 * Drives DraggableGridView on the main looper with synthetic touch events. It covers layout from
 * an adapter, taps and long presses, editable drags that reorder children, outer drags handed to a
 * listener, and vertical scrolling with its clamping. setUp builds a six-item grid, touch
 * dispatches one event at the current uptime, and idle advances fake time so delayed work such as
 * the long-press check can run.
 */
package com.zenralix.parallel.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenralix.parallel.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DraggableGridViewTest {

    private DraggableGridView grid;
    private ArrayAdapter<String> adapter;
    private final List<String> log = new ArrayList<>();

    /** A 400x100 grid: four 100 px columns, rows of 60 px from the attribute. */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        grid = new DraggableGridView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.childHeight, "60px").build());
        activity.setContentView(grid, new ViewGroup.LayoutParams(400, 100));
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        for (int i = 0; i < 6; i++) {
            adapter.add("item" + i);
        }
        grid.setAdapter(adapter);
        idle(0);
    }

    private void idle(long ms) {
        // Advances the clock by ms and then runs whatever is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    private void longPress(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // 1000 ms of fake time is well past the long-press timeout, so the long press fires before
        // the next event arrives.
        idle(1000);
    }

    @Test
    public void adapterLaysOutFourToARowAndRebuildsOnChange() {
        assertEquals(6, grid.getChildCount());
        View sixth = grid.getChildAt(5);
        // Child 5 sits at row 1, column 1 of the four-column grid: left = 5 % 4 * 100 = 100 and
        // top = 5 / 4 * 60 = 60.
        assertEquals(100, sixth.getLeft());
        assertEquals(60, sixth.getTop());
        assertEquals(100, sixth.getWidth());
        assertEquals(60, sixth.getHeight());

        adapter.add("item6");
        idle(0);
        assertEquals(7, grid.getChildCount());
        // Adding an item rebuilds the children, so index 5 holds a new view. Child 6 lands at
        // column 2, with left 200.
        assertNotSame(sixth, grid.getChildAt(5));
        assertEquals(200, grid.getChildAt(6).getLeft());
        assertEquals(60, grid.getChildAt(6).getTop());

        // A new adapter replaces the children at once, without any idling.
        grid.setAdapter(new ArrayAdapter<>(grid.getContext(), android.R.layout.simple_list_item_1, List.of("a", "b")));
        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void tapClicksAndLongPressTrueSwallowsTheClick() {
        grid.setOnItemClickListener((parent, view, position, id) -> log.add("click" + position));
        // A tap at (150, 30) falls in column 1, row 0, so position 1 is clicked.
        touch(MotionEvent.ACTION_DOWN, 150, 30);
        touch(MotionEvent.ACTION_UP, 150, 30);

        grid.setOnItemLongClickListener((parent, view, position, id) -> log.add("long" + position));
        // (150, 70) is row 1, column 1, which is position 5. log.add returns true, so the long
        // click is consumed and the up that follows reports no click.
        longPress(150, 70);
        touch(MotionEvent.ACTION_UP, 150, 70);
        assertEquals(List.of("click1", "long5"), log);
    }

    @Test
    public void editableDragReordersChildren() {
        grid.setEditable(true);
        grid.setOnRearrangeListener(new DraggableGridView.SimpleOnRearrangeListener() {
            public void onRearrange(int oldIndex, int newIndex) {
                log.add("rearrange" + oldIndex + ">" + newIndex);
            }

            public void onItemDragEnd(DraggableGridView parent, int itemIndex) {
                log.add("end" + itemIndex);
            }
        });
        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        // Long-press slot 0, drag through slot 1 to slot 2 at x 250, and release. This gives one
        // rearrange from 0 to 2, then a drag end at 2, and the first child is laid out at left
        // 200.
        longPress(50, 30);
        touch(MotionEvent.ACTION_MOVE, 150, 30);
        touch(MotionEvent.ACTION_MOVE, 250, 30);
        touch(MotionEvent.ACTION_UP, 250, 30);
        idle(1000);
        assertEquals(List.of("rearrange0>2", "end2"), log);
        assertEquals(second, grid.getChildAt(0));
        assertEquals(first, grid.getChildAt(2));
        assertEquals(200, first.getLeft());

        // A drag the system cancels puts every child back in its own slot.
        longPress(50, 30);
        // The second child now holds slot 0; it is dragged toward slot 2 and the gesture is
        // cancelled there.
        touch(MotionEvent.ACTION_MOVE, 250, 30);
        touch(MotionEvent.ACTION_CANCEL, 250, 30);
        idle(1000);
        // A draggedIndex of -1 means no drag is active.
        assertEquals(-1, grid.draggedIndex);
        assertEquals(0, second.getLeft());
        assertEquals(100, grid.getChildAt(1).getLeft());
    }

    @Test
    public void outerDragGoesToTheListenerAndCanDropDecides() {
        grid.setEditable(true);
        // In outer-drag mode the long-pressed child is hidden, and the listener decides the drop.
        grid.setIsOuterViewGragModel(true);
        boolean[] drop = {false};
        grid.setOnOuterDragListener(new DraggableGridView.OnOuterDragListener() {
            public void onDragStart(DraggableGridView g, View child, int index, int x, int y) {
                log.add("start" + index + "@" + x + "," + y);
            }

            public void onDragMove(DraggableGridView g, View child, int index, int x, int y) {
            }

            public boolean canDrop(DraggableGridView g, View child, int index, int x, int y) {
                log.add("canDrop" + index + "@" + x + "," + y);
                return drop[0];
            }

            public void onDragEnd(DraggableGridView g, View child, int index, boolean dropped) {
                log.add("end" + index + dropped);
            }

            public boolean canDrag(DraggableGridView g, int index) {
                return true;
            }

            public void onDragCancel(DraggableGridView g, View child, int index) {
            }
        });
        View child = grid.getChildAt(1);
        longPress(150, 30);
        assertEquals(View.INVISIBLE, child.getVisibility());
        touch(MotionEvent.ACTION_MOVE, 300, 90);
        touch(MotionEvent.ACTION_UP, 300, 90);
        idle(1000);
        // With canDrop false the drag ends undropped and the child is shown again.
        assertEquals(View.VISIBLE, child.getVisibility());

        drop[0] = true;
        longPress(150, 30);
        // A release with no move still asks canDrop at the release point.
        touch(MotionEvent.ACTION_UP, 300, 90);
        // onDragStart reports the child's own top-left, (100, 0). canDrop gets the touch minus the
        // grab offset inside the child: (300 − 50, 90 − 30) = (250, 60), where the offset is (150
        // − 100, 30 − 0).
        assertEquals(List.of("start1@100,0", "canDrop1@250,60", "end1false",
                "start1@100,0", "canDrop1@250,60", "end1true"), log);
        // Even a true drop leaves the child at index 1 and the count at 6.
        assertEquals(6, grid.getChildCount());
        assertEquals(child, grid.getChildAt(1));
    }

    @Test
    public void verticalDragScrollsWithinRangeAndScrollToBottomReachesIt() {
        for (int i = 6; i < 12; i++) {
            adapter.add("item" + i);
        }
        idle(0);
        // Twelve items make 3 rows of 60 = 180 px inside a 100 px view, so the scroll range is 180
        // − 100 = 80.
        assertEquals(80, grid.getMaxScroll());
        touch(MotionEvent.ACTION_DOWN, 50, 90);
        touch(MotionEvent.ACTION_MOVE, 50, 60);
        touch(MotionEvent.ACTION_MOVE, 50, 0);
        // Moving the finger from y 90 to y 0 asks for a scroll of 90, which is clamped to 80.
        assertEquals(80, grid.getScrollY());
        touch(MotionEvent.ACTION_MOVE, 50, 30);
        // Moving down 30 px, from y 0 to y 30, lowers the scroll from 80 to 50.
        assertEquals(50, grid.getScrollY());
        touch(MotionEvent.ACTION_MOVE, 50, 200);
        // Moving down 170 px more would take the scroll to −120, so it clamps at 0.
        assertEquals(0, grid.getScrollY());
        touch(MotionEvent.ACTION_UP, 50, 200);
        idle(1000);
        assertEquals(0, grid.getScrollY());

        // scrollToBottom sets up a scroll that computeScroll carries to the maximum, 80.
        grid.scrollToBottom();
        idle(1000);
        // Robolectric does not draw, so the draw pass's computeScroll is called here.
        grid.computeScroll();
        assertTrue(grid.isScrollToBottom());
        assertEquals(80, grid.getScrollY());
    }
}
