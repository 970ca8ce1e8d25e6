/*
 * Lays out adapter-provided views in a four-column grid of fixed-height cells that scrolls
 * vertically. The user can tap, long-press and fling the grid, and when it is editable, long-press
 * and drag a cell to a new slot. An adapter observer rebuilds every child on each data change, and
 * newPositions records, for each child index, the slot the child has been animated to during a
 * drag. onTouchEvent runs a state machine from idle through click to scroll or drag: delayed
 * runnables turn a held press into a drag or a long click, and ACTION_UP ends the gesture with a
 * click, a fling or an animated drop followed by reorderChildren. In outer drag mode the dragged
 * child is hidden, and its movement is reported to an OnOuterDragListener instead of being laid
 * out in the grid.
 */
package com.zenralix.parallel.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.zenralix.parallel.AnimationEndAdapter;
import com.zenralix.parallel.R;
import com.zenralix.parallel.ScrollInterpolator;
import com.zenralix.parallel.utility.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Children are never measured to their own size: each gets exactly one column width and
 * childHeight. A child's slot comes only from its child index, so reordering items means
 * reordering the child list.
 */
public class DraggableGridView extends ViewGroup {

    public static final String TAG = "DraggableGridView";
    /**
     * Touch states used by onTouchEvent. CLICK starts at ACTION_DOWN, SCROLL once the finger
     * passes touchSlop, and DRAG after the long-press timeout in editable mode. Every ACTION_UP
     * and ACTION_CANCEL returns the state to IDLE.
     */
    public static final int TOUCH_STATE_IDLE = 0;
    public static final int TOUCH_STATE_CLICK = 1;
    public static final int TOUCH_STATE_SCROLL = 2;
    public static final int TOUCH_STATE_DRAG = 3;
    public static final float CHILD_SCALE_RATIO = 1f;
    /**
     * Durations in milliseconds: 400 for neighbours sliding in animateGap, and 200 for the
     * pick-up, drop and outer-drag animations.
     */
    private static final int ANIMATE_DURATION = 400;
    private static final int SHORT_ANIMATE_DURATION = 200;
    /**
     * Number of columns. Width is divided by it, and index / COLUM_COUNT and index % COLUM_COUNT
     * give a cell's row and column.
     */
    private static final int COLUM_COUNT = 4;
    private static final int INVALID_POINTER = -1;

    /**
     * If smoothScrollBy is called again within this many milliseconds of its last call, it moves
     * at once instead of starting a new scroller animation.
     */
    static final int ANIMATED_SCROLL_GAP = 250;

    private int touchState = TOUCH_STATE_IDLE;
    /**
     * Gap in pixels around and between cells. It starts at 0, and the slot arithmetic and
     * getChildsHeight both include it.
     */
    protected int padding = 0;
    protected int childWidth;
    /**
     * draggedIndex is the child being dragged, or -1. lastX and lastY are the last touch point in
     * view coordinates, without scroll. lastTarget is the slot where a gap was last opened, or -1
     * while the finger has not yet entered any slot.
     */
    protected int draggedIndex = -1, lastX = -1, lastY = -1, lastTarget = -1;
    /**
     * During a drag, entry i holds the slot that child i currently shows at after animateGap, so
     * the next gap animation starts from there.
     */
    protected ArrayList<Integer> newPositions = new ArrayList<Integer>();
    protected OnRearrangeListener onRearrangeListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    protected Handler handler = new Handler();
    private int touchSlop;
    private int touchStartY;
    private int touchStartX;
    /**
     * Index of the child pressed at ACTION_DOWN. It is -1 when the touch began outside every child
     * or has moved past touchSlop.
     */
    private int clickedIndex = -1;
    private int DEFAULT_CHILD_HEIGHT = 40;
    private int childHeight;
    private Runnable longPressRunnable;
    private Runnable itemlongPressRunnable;
    private CheckForTap mPendingCheckForTap;
    /**
     * Holds the item long-click listener's return value. A true result suppresses the click on
     * ACTION_UP, and the flag is reset on each ACTION_DOWN.
     */
    private boolean longClickHandler = false;
    private OnOuterDragListener onOuterDragListener;
    private boolean isOuterViewGragModel = false;
    /**
     * Top-left of the dragged child at pick-up, in visible-area coordinates. It is the return
     * point when an outer drop is refused.
     */
    private Point originPoint;
    /**
     * The running outer-drag animator, kept so that a new move, a drop or a cancel can stop it
     * first.
     */
    private ValueAnimator outDragAnimator;
    private static DecelerateInterpolator deceInterpolator = new DecelerateInterpolator();
    private boolean mSmoothScrollingEnabled = true;
    private int mLastMotionY;
    private int mActivePointerId = INVALID_POINTER;
    private Rect mTouchFrame;
    private VelocityTracker mVelocityTracker;
    private int mMaximumVelocity;
    private int mMinimumVelocity;
    private ScrollerCompat mScroller;
    /**
     * Time of the last smoothScrollBy call, compared against ANIMATED_SCROLL_GAP.
     */
    private long mLastScroll;
    private int mTouchSlop;
    private int mOverscrollDistance;
    private int mOverflingDistance;
    private ListAdapter mAdapter;
    private DataSetObserver mObserver;
    /**
     * When true, a held press starts a drag. When false, it fires the item long-click listener
     * instead.
     */
    private boolean editable = false;

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed so getChildDrawingOrder is consulted, which draws the dragged child last and
        // therefore on top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            setChildrenDrawingOrderEnabled(true);
        }
        // Threshold used by isOverTouchSlop and CheckForTap to tell a tap from a scroll.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        initScrollView();
        initAttribute(attrs);
        setVerticalScrollBarEnabled(true);
    }

    private void initAttribute(AttributeSet attrs) {

        if (attrs != null) {
            final TypedArray styled = getContext()
                    .obtainStyledAttributes(attrs, R.styleable.DraggableGridView);
            // The child height falls back to 40 dp when the attribute is absent.
            childHeight = styled.getDimensionPixelSize(R.styleable.DraggableGridView_childHeight,
                    DisplayUtils.dpToPx(getContext(), DEFAULT_CHILD_HEIGHT));
            // The TypedArray is released once the height has been read.
            styled.recycle();
        } else {
            childHeight = DisplayUtils.dpToPx(getContext(), DEFAULT_CHILD_HEIGHT);
        }

    }

    private void initScrollView() {
        // Scroller behind fling, springBack and the animated path of smoothScrollBy. computeScroll
        // applies its positions frame by frame.
        mScroller = ScrollerCompat.create(getContext(), new ScrollInterpolator());
        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setWillNotDraw(false);
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mOverscrollDistance = configuration.getScaledOverscrollDistance();
        mOverflingDistance = configuration.getScaledOverflingDistance();
        setSmoothScrollingEnabled(true);
    }

    public boolean isSmoothScrollingEnabled() {
        return mSmoothScrollingEnabled;
    }

    public void setSmoothScrollingEnabled(boolean smoothScrollingEnabled) {
        mSmoothScrollingEnabled = smoothScrollingEnabled;
    }

    /**
     * Gives a tracker with an empty history, clearing an existing one rather than obtaining a new
     * one.
     */
    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    /**
     * onTouchEvent calls this on every event, so the tracker sees the gesture from ACTION_DOWN on.
     * endDrag releases it.
     */
    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * A zero delta is ignored. Otherwise the scroll is either animated or applied at once,
     * depending on mSmoothScrollingEnabled.
     */
    private void doScrollY(int delta) {
        if (delta != 0) {
            if (mSmoothScrollingEnabled) {
                smoothScrollBy(0, delta);
            } else {
                scrollBy(0, delta);
            }
        }
    }

    /**
     * With no children nothing scrolls. A call more than ANIMATED_SCROLL_GAP ms after the previous
     * one animates to a target clamped to 0..content height minus visible height. A quicker call
     * stops any running animation and moves by the raw dx and dy at once.
     */
    public final void smoothScrollBy(int dx, int dy) {
        if (getChildCount() == 0) {
            return;
        }
        long duration = AnimationUtils.currentAnimationTimeMillis() - mLastScroll;
        if (duration > ANIMATED_SCROLL_GAP) {
            final int height = getHeight() - getPaddingBottom() - getPaddingTop();
            final int bottom = Math.max(0, getChildsHeight() - height);
            final int scrollY = getScrollY();
            // Example: visible height 500 and content 800 give a bottom of 300. At scrollY 250, a
            // dy of 100 becomes min(350, 300) - 250 = 50.
            dy = Math.max(0, Math.min(scrollY + dy, bottom)) - scrollY;
            // Only the vertical delta is animated; dx is not used on this path.
            mScroller.startScroll(getScrollX(), scrollY, 0, dy);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            scrollBy(dx, dy);
        }
        mLastScroll = AnimationUtils.currentAnimationTimeMillis();

    }

    /**
     * Turns the absolute target into a delta from the current scroll, so smoothScrollBy's clamping
     * and timing rules apply.
     */
    public final void smoothScrollTo(int x, int y) {
        smoothScrollBy(x - getScrollX(), y - getScrollY());
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isOuterViewGragModel() {
        return isOuterViewGragModel;
    }

    public void setIsOuterViewGragModel(boolean isOuterViewGragModel) {
        this.isOuterViewGragModel = isOuterViewGragModel;
    }

    /**
     * Hit-tests visible children from the highest index down and returns the first whose hit rect
     * holds (x, y). Hit rects are in unscrolled content coordinates, so callers starting from
     * touch coordinates add getScrollY first. Returns -1 when no child matches.
     */
    public int pointToPosition(int x, int y) {
        // mTouchFrame is reused across calls so no Rect is allocated per touch.
        Rect frame = mTouchFrame;
        if (frame == null) {
            mTouchFrame = new Rect();
            frame = mTouchFrame;
        }

        final int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    mTouchFrame.setEmpty();
                    return i;
                }
            }
        }

        mTouchFrame.setEmpty();
        return -1;
    }

    public OnOuterDragListener getOnOuterDragListener() {
        return onOuterDragListener;
    }

    public void setOnOuterDragListener(OnOuterDragListener onOuterDragListener) {
        this.onOuterDragListener = onOuterDragListener;
    }

    public boolean isVerticalScrolled() {
        return getScrollY() != 0;
    }

    @SuppressLint("WrongCall")
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null && mObserver != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mObserver = new DataSetObserver() {
                // Item count seen at the last onChanged. It starts at 0 and the initial fill below
                // does not set it, so the first change has nothing smaller to compare against.
                int lastItemCount = 0;

                public void onChanged() {
                    removeAllViews();
                    // When the count drops, for example from 9 items to 5, scrollToBottom runs
                    // after the relayout request.
                    boolean needScrollToBottom = mAdapter.getCount() < lastItemCount; // item count become less than before
                    int length = mAdapter.getCount();
                    for (int index = 0; index < length; index++) {
                        DraggableGridView.this.addView(mAdapter.getView(index, null,
                                DraggableGridView.this));
                    }
                    lastItemCount = mAdapter.getCount(); // need to record last item
                    // count.
                    requestLayout();
                    if (needScrollToBottom) {
                        scrollToBottom();
                    }
                }

            };
            mAdapter.registerDataSetObserver(mObserver);
            removeAllViews();
            int length = mAdapter.getCount();
            for (int index = 0; index < length; index++) {
                addView(mAdapter.getView(index, null, this));
            }
            // no layout happen if not this invoke .
            onLayout(true, this.getLeft(), this.getTop(), this.getRight(), this
                    .getBottom());
        } else {
            removeAllViews();
        }
        requestLayout();
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        // There is one newPositions entry per child, and -1 means the child sits at its own index.
        // addView, removeViewAt and removeAllViews keep the list aligned with child indices.
        newPositions.add(-1);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        newPositions.clear();
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        newPositions.remove(index);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        final int width = MeasureSpec.getSize(widthSpec);
        final int height = MeasureSpec.getSize(heightSpec);
        childWidth = width / COLUM_COUNT;
        final int count = getChildCount();
        for (int index = 0; index < count; index++) {
            getChildAt(index).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        childWidth = getWidth() / COLUM_COUNT;
        for (int index = 0; index < getChildCount(); index++) {
            if (index != draggedIndex) {
                Point xy = measurePositionForIndex(index);
                getChildAt(index).layout(xy.x, xy.y, xy.x + childWidth, xy.y + childHeight);
            }
        }
    }

    /**
     * Draws the dragged child last so it paints over the others, and the children after it move
     * one step earlier in drawing order. Example: with 5 children and draggedIndex 1, the drawing
     * order is 0, 2, 3, 4, 1.
     */
    protected int getChildDrawingOrder(int childCount, int index) {
        if (draggedIndex == -1) {
            return index;
        }
        if (index == childCount - 1) {
            return draggedIndex;
        }
        if (index >= draggedIndex) {
            return index + 1;
        }
        return index;
    }

    public int getIndexFromCoor(int x,int y){
        return pointToPosition(x,y);
    }
    /**
     * Finds the slot, not the child, under a point in content coordinates. Each index's rect comes
     * from the grid arithmetic, so the dragged child's current position plays no part. Points in
     * padding, or past the last child, give -1.
     */
    protected int getTargetByPosition(int x, int y) {
        int target = -1;
        int length = getChildCount();
        for (int index = 0; index < length; index++) {
            getRectByIndex(mTouchFrame, index);
            if (mTouchFrame.contains(x, y)) {
                target = index;
                break;
            }
        }
        mTouchFrame.setEmpty();
        return target;
    }

    /**
     * Uses the same arithmetic as measurePositionForIndex, adds the cell size, and writes the
     * result into the given Rect.
     */
    private void getRectByIndex(Rect outRect, int index) {
        int colum = index % COLUM_COUNT;
        int row = index / COLUM_COUNT;
        int left = padding + colum * (childWidth + padding);
        int top = padding + row * (childHeight + padding);
        outRect.set(left, top, left + childWidth, top + childHeight);
    }

    /**
     * Example: with childWidth 270, childHeight 120 and padding 0, index 6 is column 2, row 1, so
     * its top-left is (540, 120).
     */
    protected Point measurePositionForIndex(int index) {
        int colum = index % COLUM_COUNT;
        int row = index / COLUM_COUNT;
        int x = padding + colum * (childWidth + padding);
        int y = padding + row * (childHeight + padding);
        return new Point(x, y);
    }

    /**
     * Linear scan by identity; returns -1 when the view is not a child.
     */
    public int getIndexOf(View child) {
        int length = getChildCount();
        for (int index = 0; index < length; index++) {
            if (getChildAt(index) == child) {
                return index;
            }
        }
        return -1;
    }

    /**
     * A negative position, which pointToPosition returns on a miss, is ignored.
     */
    private void setChildState(int postion, boolean isPressed) {
        if (postion >= 0) {
            getChildAt(postion).setPressed(isPressed);
        }
    }

    /**
     * Takes a touch point in view coordinates and adds the scroll to reach content coordinates. It
     * presses the child there and returns that child's index, or -1.
     */
    private int setChildState(int x, int y, boolean isPressed) {
        int positon = pointToPosition(x, y + this.getScrollY());
        setChildState(positon, isPressed);
        return positon;
    }

    private void clearAllChildsState() {
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            if (child.isPressed()) {
                child.setPressed(false);
            }
        }
    }

    /**
     * The parent argument is null because this view is not an AdapterView. The id comes from the
     * adapter at the same position, since children are built one per adapter item.
     */
    private void performItemClicked(int postion) {
        if (postion >= 0) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(null, getChildAt(postion), postion, mAdapter.getItemId(postion));
            }
        }
    }

    /**
     * Stores the listener's result so that ACTION_UP skips the normal click when the long click
     * was consumed.
     */
    private void performItemLongClicked(int postion) {
        if (postion >= 0) {
            if (onItemLongClickListener != null) {
                longClickHandler = onItemLongClickListener.onItemLongClick(null, getChildAt(postion), postion, mAdapter
                        .getItemId(postion));
            }
        }
    }

    /**
     * Scheduled only when a long-click listener exists. The runnable reads clickedIndex when it
     * fires, so a press that moved past touchSlop, which sets clickedIndex to -1, triggers
     * nothing.
     */
    private void postItemLongPressAction() {
        if (onItemLongClickListener != null) {
            if (itemlongPressRunnable == null) {
                itemlongPressRunnable = new Runnable() {
                    public void run() {
                        performItemLongClicked(clickedIndex);
                    }
                };
            }
            postDelayed(itemlongPressRunnable, ViewConfiguration.getLongPressTimeout());
        }
    }

    /**
     * The runnable is built once and reused. When it fires it starts a drag only if the touch is
     * still in CLICK over a child. It then unpresses that child, animates it to the finger,
     * switches to DRAG and notifies the rearrange listener.
     */
    private void postLongPressAction() {
        if (longPressRunnable == null) {
            longPressRunnable = new Runnable() {
                public void run() {
                    if (touchState == TOUCH_STATE_CLICK) {
                        if (clickedIndex != -1) {
                            draggedIndex = clickedIndex;
                            setChildState(clickedIndex, false);
                            animateDragged();
                            touchState = TOUCH_STATE_DRAG;
                            if (null != onRearrangeListener) {
                                onRearrangeListener.onItemDragStart(DraggableGridView.this, draggedIndex);
                            }
                        }
                    }
                }
            };
        }
        postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
    }

    /**
     * Acts only in outer drag mode, and only with a listener that accepts this index; it vibrates
     * and reports the pick-up point.
     */
    private void onOuterDragStart(View child, int x, int y) {
        if (isOuterViewGragModel && onOuterDragListener != null) {
            if (onOuterDragListener.canDrag(this, draggedIndex)) {
                vibrator();
                onOuterDragListener.onDragStart(this, child, draggedIndex, x, y);
            }
        }
    }

    /**
     * In outer drag mode it makes the hidden child visible again and clears draggedIndex. An
     * in-grid drag ends with no reorder: every child goes back to its own slot.
     */
    private void onDragCancle() {
        if (isOuterViewGragModel) {
            cancleOuterDragAnimator();
            View view = getChildAt(draggedIndex);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            if (onOuterDragListener != null && onOuterDragListener.canDrag(this, draggedIndex)) {
                onOuterDragListener.onDragCancel(this, view, draggedIndex);
            }
            draggedIndex = -1;
        } else if (touchState == TOUCH_STATE_DRAG) {
            for (int index = 0; index < getChildCount(); index++) {
                getChildAt(index).clearAnimation();
            }
            Collections.fill(newPositions, -1);
            lastTarget = -1;
            draggedIndex = -1;
            requestLayout();
        }
    }

    /**
     * Stopping a running animator fires its cancel and end listeners before the reference is
     * dropped.
     */
    private void cancleOuterDragAnimator() {
        if (outDragAnimator != null) {
            if (outDragAnimator.isStarted()) {
                outDragAnimator.cancel();
            }
        }
        outDragAnimator = null;
    }

    /**
     * Compares the current point with the ACTION_DOWN point. Once either axis passes touchSlop, it
     * also drops the pending drag, unpresses the child and forgets clickedIndex. After that the
     * gesture can no longer become a click or an editable drag.
     */
    private boolean isOverTouchSlop(MotionEvent ev) {
        boolean overTouchSlop = false;
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        if (Math.abs(x - touchStartX) > touchSlop || Math.abs(y - touchStartY) > touchSlop) {
            removeCallbacks(longPressRunnable);
            setChildState(clickedIndex, false);
            clickedIndex = -1;
            overTouchSlop = true;
        }
        return overTouchSlop;
    }

    /**
     * Content height minus the visible height less padding, never below 0, and 0 with no children.
     * Scroller clamping uses this range, while finger scrolling uses getMaxScroll.
     */
    private int getScrollRange() {
        int scrollRange = 0;
        if (getChildCount() > 0) {
            int childsHeight = getChildsHeight();
            int realHeight = getHeight() - getPaddingBottom() - getPaddingTop();
            scrollRange = Math.max(0, childsHeight - realHeight);
        }
        return scrollRange;
    }

    /**
     * Rows round up, so a partial last row still counts: 9 children give 3 rows. With childHeight
     * 120 and padding 8 the result is 3*120 + 4*8 = 392.
     */
    private int getChildsHeight() {
        int rows = (int) Math.ceil(getChildCount() / (double) COLUM_COUNT);
        int height = rows * childHeight + (rows + 1) * padding;
        return height;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            final int oldX = getScrollX();
            final int oldY = getScrollY();
            final int x = mScroller.getCurrX();
            final int y = mScroller.getCurrY();
            if (oldX != x || oldY != y) {
                final int range = getScrollRange();
                overScrollByCompat(x - oldX, y - oldY, oldX, oldY, 0, range, 0, 0, false);
            }
        }
    }

    /**
     * Applies the clamped position chosen by overScrollByCompat directly through super.scrollTo.
     */
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.scrollTo(scrollX, scrollY);
    }

    /**
     * Adds the deltas and widens the allowed range by the overscroll margin only when the
     * overscroll mode allows it. It then clamps to that range, starts a spring back when y was
     * clamped, and returns whether either axis hit a limit.
     */
    boolean overScrollByCompat(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        final int overScrollMode = ViewCompat.getOverScrollMode(this);
        final boolean canScrollHorizontal =
                computeHorizontalScrollRange() > computeHorizontalScrollExtent();
        final boolean canScrollVertical =
                computeVerticalScrollRange() > computeVerticalScrollExtent();
        final boolean overScrollHorizontal = overScrollMode == View.OVER_SCROLL_ALWAYS ||
                (overScrollMode == View.OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollHorizontal);
        final boolean overScrollVertical = overScrollMode == View.OVER_SCROLL_ALWAYS ||
                (overScrollMode == View.OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollVertical);

        int newScrollX = scrollX + deltaX;
        if (!overScrollHorizontal) {
            maxOverScrollX = 0;
        }

        int newScrollY = scrollY + deltaY;
        if (!overScrollVertical) {
            maxOverScrollY = 0;
        }

        // Clamp values if at the limits and record
        final int left = -maxOverScrollX;
        final int right = maxOverScrollX + scrollRangeX;
        final int top = -maxOverScrollY;
        final int bottom = maxOverScrollY + scrollRangeY;

        boolean clampedX = false;
        if (newScrollX > right) {
            newScrollX = right;
            clampedX = true;
        } else if (newScrollX < left) {
            newScrollX = left;
            clampedX = true;
        }

        boolean clampedY = false;
        // Example: range 300, old y 280, scroller y 320 and no margin. newScrollY 320 is clamped
        // to 300, and a spring back toward 0..300 starts.
        if (newScrollY > bottom) {
            newScrollY = bottom;
            clampedY = true;
        } else if (newScrollY < top) {
            newScrollY = top;
            clampedY = true;
        }

        if (clampedY) {
            mScroller.springBack(newScrollX, newScrollY, 0, 0, 0, getScrollRange());
        }

        onOverScrolled(newScrollX, newScrollY, clampedX, clampedY);

        return clampedX || clampedY;
    }

    @Override
    protected int computeVerticalScrollRange() {
        // Visible height plus the maximum scroll. overScrollByCompat compares this with the extent
        // to decide whether the content can scroll.
        return getMaxScroll() + getMeasuredHeight();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        // A negative scroll during overscroll is reported as 0.
        return Math.max(0, getScrollY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handleTouch = false;
        int action = event.getAction();
        initVelocityTrackerIfNotExists();
        mVelocityTracker.addMovement(event);
        switch (action & MotionEvent.ACTION_MASK) {
        // A second finger becomes the active pointer for the fling velocity, while the grid's x
        // and y bookkeeping still reads the primary pointer.
        case MotionEvent.ACTION_POINTER_DOWN: {
            final int index = MotionEventCompat.getActionIndex(event);
            final float y = MotionEventCompat.getY(event, index);
            mLastMotionY = (int) y;
            mActivePointerId = MotionEventCompat.getPointerId(event, index);
            break;
        }
        case MotionEvent.ACTION_DOWN:
            // Records the start and last positions, presses the child under the finger and enters
            // CLICK. The delayed runnable chosen by editable later turns a held press into a drag
            // or a long click.
            lastX = (int) event.getX();
            lastY = (int) event.getY();
            touchStartX = (int) event.getX();
            touchStartY = (int) event.getY();
            if (mPendingCheckForTap == null) {
                mPendingCheckForTap = new CheckForTap();
            }
            longClickHandler = false;
            clickedIndex = setChildState(touchStartX, touchStartY, true);
            touchState = TOUCH_STATE_CLICK;
            if (editable) {
                postLongPressAction();
            } else {
                postItemLongPressAction();
            }
            handleTouch = true;
            mActivePointerId = MotionEventCompat.getPointerId(event, 0);
            break;
        case MotionEvent.ACTION_MOVE:
            // In editable mode, moving past touchSlop during CLICK switches to scrolling. DRAG is
            // entered only through the long-press runnable.
            if (editable) {
                if (touchState == TOUCH_STATE_CLICK && isOverTouchSlop(event)) {
                    touchState = TOUCH_STATE_SCROLL;
                }
                switch (touchState) {
                case TOUCH_STATE_DRAG:
                    if (draggedIndex != -1) {
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                        int newX = (int) event.getX();
                        // The dragged view is laid out in content coordinates, so scroll is added
                        // here. The outer listener gets y without scroll instead (outerY below).
                        int newY = (int) event.getY() + getScrollY();
                        // l and t put the child's centre under the finger.
                        int l = newX - childWidth / 2;
                        int t = newY - childHeight / 2;
                        View dragged = this.getChildAt(draggedIndex);
                        // In outer drag mode the child stays hidden in its slot, and only the
                        // listener is told where to draw it.
                        if (isOuterViewGragModel && onOuterDragListener != null) {
                            cancleOuterDragAnimator();
                            if (onOuterDragListener.canDrag(this, draggedIndex)) {
                                int outerY = (int) event.getY() - childHeight / 2;
                                onOuterDragListener.onDragMove(this, dragged, draggedIndex, l, outerY);
                            }
                        } else {
                            // In-grid mode moves the real child, then opens a gap only when the
                            // finger enters a new slot, so animateGap runs once per slot change.
                            dragged.layout(l, t, l + childWidth, t + childHeight);
                            int target = getTargetByPosition(newX, newY);
                            if (target != -1 && lastTarget != target) {
                                animateGap(target);
                                lastTarget = target;
                            }
                        }
                    }
                    handleTouch = true;
                    break;
                case TOUCH_STATE_SCROLL:
                    // Scrolls by the finger's travel since the last event, clamped to
                    // 0..getMaxScroll. Moving the finger up scrolls the content down.
                    scrollBy(0, clampScrollY(lastY - (int) event.getY()));
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    handleTouch = true;
                    break;
                }
            } else {
                // Without editing, passing touchSlop starts scrolling and cancels the pending long
                // click. The break then skips the scroll step for this event.
                if (touchState == TOUCH_STATE_CLICK) {
                    if (isOverTouchSlop(event)) {
                        touchState = TOUCH_STATE_SCROLL;
                        if (onItemLongClickListener != null) {
                            removeCallbacks(itemlongPressRunnable);
                            break;
                        }
                    }
                } else if (touchState == TOUCH_STATE_SCROLL) {
                    scrollBy(0, clampScrollY(lastY - (int) event.getY()));
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    handleTouch = true;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            // The pending long click is dropped first so it cannot fire after the finger lifts.
            if (!editable && onItemLongClickListener != null) {
                removeCallbacks(itemlongPressRunnable);
            }
            switch (touchState) {
            case TOUCH_STATE_SCROLL:
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity is in pixels per second, capped at the system maximum. A fling starts
                // only above the minimum fling velocity, and the sign is flipped because an upward
                // finger means scrolling down.
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int initialVelocity = (int) VelocityTrackerCompat
                        .getYVelocity(velocityTracker, mActivePointerId);
                if (Math.abs(initialVelocity) > mMinimumVelocity) {
                    fling(-initialVelocity);
                } else {
                    // A slow release only pulls an out-of-range scroll back into
                    // 0..getScrollRange.
                    if (mScroller.springBack(getScrollX(), getScrollY(),
                            0, 0, 0, getScrollRange())) {
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                }
                mActivePointerId = INVALID_POINTER;
                endDrag();
                handleTouch = true;
                break;
            case TOUCH_STATE_DRAG:
                View child = this.getChildAt(draggedIndex);
                // Outer mode: the listener gets one last move at the lifted point, then canDrop
                // decides. A refused drop either ends at once when no origin is known, or first
                // animates back to originPoint and then calls onDragEnd with false.
                if (isOuterViewGragModel && onOuterDragListener != null && child != null) {
                    cancleOuterDragAnimator();
                    if (onOuterDragListener.canDrag(this, draggedIndex)) {
                        int x = (int) event.getX() - childWidth / 2;
                        int y = (int) event.getY() - childHeight / 2;
                        onOuterDragListener.onDragMove(this, child, draggedIndex, x, y);
                        if (!onOuterDragListener.canDrop(this, child, draggedIndex, x, y)) {
                            if (originPoint == null) {
                                child.setVisibility(View.VISIBLE);
                                onOuterDragListener.onDragEnd(this, child, draggedIndex, false);
                            } else {
                                // draggedIndex is reset to -1 right after this block, before the
                                // animation ends. So the index is captured here for the callbacks.
                                final int draggedPos = draggedIndex;
                                ValueAnimator animator = ValueAnimator.ofInt(0, 1000);
                                animator.setDuration(SHORT_ANIMATE_DURATION);
                                animator.setInterpolator(deceInterpolator);
                                animator.addListener(new AnimatorListenerAdapter() {
                                    public void onAnimationEnd(Animator animation) {
                                        child.setVisibility(View.VISIBLE);
                                        onOuterDragListener.onDragEnd(DraggableGridView.this,
                                                child, draggedPos, false);
                                    }

                                    public void onAnimationCancel(Animator animation) {
                                        child.setVisibility(View.VISIBLE);
                                        onOuterDragListener.onDragEnd(DraggableGridView.this,
                                                child, draggedPos, false);
                                    }
                                });
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        // Linear interpolation from the drop point to the origin.
                                        // Example: at fraction 0.5, going from x 100 to an origin
                                        // x of 300 reports x 200.
                                        float fraction = (Integer) animation.getAnimatedValue() / 1000f;
                                        onOuterDragListener.onDragMove(DraggableGridView.this,
                                                child, draggedPos,
                                                (int) (x + (originPoint.x - x) * fraction),
                                                (int) (fraction * (originPoint.y - y) + y));
                                    }
                                });
                                outDragAnimator = animator;
                                if (onOuterDragListener.canDrag(this, draggedIndex)) {
                                    animator.start();
                                }
                            }
                        } else {
                            onOuterDragListener.onDragEnd(this, child, draggedIndex, true);
                        }
                    }
                    // Cleared at once; the return animation uses its own copy of the index.
                    draggedIndex = -1;
                } else {
                    // In-grid drop: if a gap was opened, the child animates to lastTarget and the
                    // children are reordered when it lands; otherwise it returns to its own slot.
                    // After reorderChildren, draggedIndex equals lastTarget, so onItemDragEnd
                    // receives the new index.
                    if (lastTarget != -1) {
                        animateDrop(child, lastTarget, new Runnable() {
                            public void run() {
                                reorderChildren();
                                if (null != onRearrangeListener) {
                                    onRearrangeListener.onItemDragEnd(DraggableGridView.this,
                                            draggedIndex);
                                }
                                lastTarget = -1;
                                draggedIndex = -1;
                            }
                        });
                    } else {
                        animateDrop(child, draggedIndex, new Runnable() {
                            public void run() {
                                if (null != onRearrangeListener) {
                                    onRearrangeListener.onItemDragEnd(DraggableGridView.this,
                                            draggedIndex);
                                }
                                lastTarget = -1;
                                draggedIndex = -1;
                            }
                        });
                    }
                }
                handleTouch = true;
                break;

            case TOUCH_STATE_CLICK:
                // A release while still in CLICK is a tap. The drag timer is dropped, and the
                // click fires unless a long click was consumed.
                removeCallbacks(longPressRunnable);
                if (!longClickHandler) {
                    performItemClicked(clickedIndex);
                }
                setChildState(clickedIndex, false);
                clickedIndex = -1;
                handleTouch = true;
                break;
            case TOUCH_STATE_IDLE:
                removeCallbacks(mPendingCheckForTap);
                removeCallbacks(longPressRunnable);
                // Past touchSlop nothing is clicked; otherwise the start point is pressed, clicked
                // and released, as in CLICK.
                if (isOverTouchSlop(event)) {
                    break;
                }
                clickedIndex = setChildState(touchStartX, touchStartY, true);
                if (!longClickHandler) {
                    performItemClicked(clickedIndex);
                }
                setChildState(clickedIndex, false);
                clickedIndex = -1;
                handleTouch = true;
                break;
            default:
                break;
            }
            // Every release returns to IDLE, whatever state the gesture ended in.
            touchState = TOUCH_STATE_IDLE;
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancel rolls back any drag, drops the pending runnables, unpresses all children
            // and releases the velocity tracker.
            onDragCancle();
            removeCallbacks(mPendingCheckForTap);
            removeCallbacks(longPressRunnable);
            if (!editable && onItemLongClickListener != null) {
                removeCallbacks(itemlongPressRunnable);
            }
            clearAllChildsState();
            clickedIndex = -1;
            touchState = TOUCH_STATE_IDLE;
            mActivePointerId = INVALID_POINTER;
            endDrag();
            break;
        default:
            break;
        }
        return handleTouch || super.onTouchEvent(event);
    }

    /**
     * Releases the velocity tracker; initVelocityTrackerIfNotExists obtains a new one on the next
     * event.
     */
    private void endDrag() {
        recycleVelocityTracker();
    }

    /**
     * Starts a scroller fling bounded to 0..content height minus visible height, allowing up to
     * half the visible height of overfling. computeScroll then clamps each frame back into range.
     */
    public void fling(int velocityY) {
        if (getChildCount() > 0) {
            int height = getHeight() - getPaddingBottom() - getPaddingTop();
            int bottom = getChildsHeight();
            mScroller.fling(getScrollX(), getScrollY(), 0, velocityY, 0, 0,
                    0, Math.max(0, bottom - height), 0, height / 2);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * If the finger has moved less than half of touchSlop on both axes since ACTION_DOWN, presses
     * the child at the start point and enters CLICK.
     */
    final class CheckForTap implements Runnable {
        public void run() {
            int xDiff = Math.abs(lastX - touchStartX);
            int yDiff = Math.abs(lastY - touchStartY);
            if (xDiff >= touchSlop / 2 || yDiff >= touchSlop / 2) {
                return;
            }
            clickedIndex = setChildState(touchStartX, touchStartY, true);
            touchState = TOUCH_STATE_CLICK;
        }
    }

    /**
     * A 50 ms vibration when an outer drag starts; Vibrator.vibrate requires the VIBRATE
     * permission.
     */
    private void vibrator() {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(50);
    }

    /**
     * Debug name for a touch state; unknown values give an empty string.
     */
    public static String getTouchState(int touchstate) {
        String ret = "";
        switch (touchstate) {
        case TOUCH_STATE_CLICK:
            ret = "TOUCH_STATE_CLICK";
            break;
        case TOUCH_STATE_IDLE:
            ret = "TOUCH_STATE_IDLE";
            break;
        case TOUCH_STATE_DRAG:
            ret = "TOUCH_STATE_DRAG";
            break;
        case TOUCH_STATE_SCROLL:
            ret = "TOUCH_STATE_SCROLL";
            break;
        }
        return ret;
    }

    /**
     * Called from the long-press runnable, while lastX and lastY still hold the ACTION_DOWN point.
     * x and y are the top-left that centres the child on the finger, with scroll added to y to
     * reach content coordinates.
     */
    private void animateDragged() {
        View child = getChildAt(draggedIndex);
        int x = lastX - child.getWidth() / 2;
        int y = lastY - child.getHeight() / 2 + this.getScrollY();
        /**animate from current position to target position*/
        Point origPosition = measurePositionForIndex(draggedIndex);
        int left = child.getLeft();
        int top = child.getTop();
        // Both offsets are relative to the child's current layout position, so the translation
        // runs from its slot to the finger point without a relayout until it ends.
        Point translateOrig = new Point(origPosition.x - left, origPosition.y - top);
        Point translateNew = new Point(x - left, y - top);
        if (isOuterViewGragModel && onOuterDragListener != null) {
            final int outerY = lastY - child.getHeight() / 2;
            final int outerTop = child.getTop() - getScrollY();
            onOuterDragStart(child, left, outerTop);
            cancleOuterDragAnimator();
            // The pick-up point in visible-area coordinates, later the return target for a refused
            // drop.
            originPoint = new Point(left, outerTop);
            if (onOuterDragListener.canDrag(this, draggedIndex)) {
                // Animates the reported position from the child's slot to the finger over 200 ms.
                // The integer value 0..1000 is divided by 1000 to get the fraction, and the child
                // is hidden at the start so only the listener's drawing shows.
                ValueAnimator animator = ValueAnimator.ofInt(0, 1000);
                animator.setDuration(SHORT_ANIMATE_DURATION);
                animator.setInterpolator(deceInterpolator);
                animator.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        child.setVisibility(View.INVISIBLE);
                    }

                    public void onAnimationEnd(Animator animation) {
                        onOuterDragListener.onDragMove(DraggableGridView.this, child, draggedIndex, x, outerY);
                    }

                    public void onAnimationCancel(Animator animation) {
                        onOuterDragListener.onDragMove(DraggableGridView.this, child, draggedIndex, x, outerY);
                    }
                });
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = (Integer) animation.getAnimatedValue() / 1000f;
                        onOuterDragListener.onDragMove(DraggableGridView.this, child, draggedIndex,
                                (int) (left + (x - left) * fraction),
                                (int) (fraction * (outerY - outerTop) + outerTop));
                    }
                });
                outDragAnimator = animator;
                animator.start();
            }
        } else {
            TranslateAnimation trans = new TranslateAnimation(Animation.ABSOLUTE, translateOrig.x,
                    Animation.ABSOLUTE, translateNew.x, Animation.ABSOLUTE, translateOrig.y,
                    Animation.ABSOLUTE, translateNew.y);
            trans.setDuration(SHORT_ANIMATE_DURATION);
            trans.setInterpolator(deceInterpolator);
            // At the end the animation is cleared and the child is laid out at x, y, so its real
            // position matches where the translation finished.
            trans.setFillEnabled(true);
            child.startAnimation(trans);
            /** animation end*/
            trans.setAnimationListener(new AnimationEndAdapter() {
                public void onAnimationEnd(Animation animation) {
                    child.clearAnimation();
                    child.layout(x, y, x + child.getWidth(), y + child.getHeight());
                }
            });
        }
    }

    /**
     * Animates a view from where dragging left it into slot postion, lays it out there and then
     * runs onEnd. The translation starts at a zero offset, so the view must already sit at left,
     * top.
     */
    private void animateDrop(View view, int postion, Runnable onEnd) {
        Point origPosition = measurePositionForIndex(postion);
        int left = view.getLeft();
        int top = view.getTop();
        boolean needLayout = false;
        // A top outside the visible content, scrollY..scrollY + height, is first moved to that
        // edge, so the animation starts from the edge.
        if (top > getScrollY() + getHeight()) {
            // Example: scrollY 0, height 800, a child 120 high with top 900. top becomes 680, so
            // the view slides in from the bottom edge.
            top = getScrollY() + getHeight() - view.getHeight();
            needLayout = true;
        } else if (top < getScrollY()) {
            top = getScrollY();
            needLayout = true;
        }
        if (needLayout) {
            view.layout(left, top, left + view.getWidth(), top + view.getHeight());
        }
        Point translateOrig = new Point(origPosition.x - left, origPosition.y - top);


        TranslateAnimation trans = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, translateOrig.x, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                translateOrig.y);
        trans.setDuration(SHORT_ANIMATE_DURATION);
        trans.setInterpolator(deceInterpolator);
        trans.setFillEnabled(true);
        view.startAnimation(trans);
        trans.setAnimationListener(new AnimationEndAdapter() {
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                view.layout(origPosition.x, origPosition.y, origPosition.x + view.getWidth(),
                        origPosition.y + view.getHeight());
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
    }

    /**
     * Shifts every child between the dragged index and the target one slot toward the dragged
     * index, which frees the target slot. Example: dragging 1 over target 3 moves children 2 and 3
     * to slots 1 and 2; the others stay put.
     */
    private void animateGap(int target) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (i == draggedIndex) {
                continue;
            }
            int newPos = i;
            // animate to shift left
            if (draggedIndex < target && i >= draggedIndex + 1 && i <= target) {
                newPos--;
            }// animate to shift right
            else if (target < draggedIndex && i >= target && i < draggedIndex) {
                newPos++;
            }
            int oldPos = i;
            // The start slot is where the child was last sent, not its index. So if the finger
            // then moves to target 2, child 3 animates back from slot 2 to slot 3.
            if (newPositions.get(i) != -1) {
                oldPos = newPositions.get(i);
            }
            if (oldPos == newPos) {
                continue;// no movement
            }
            Point origPosition = measurePositionForIndex(oldPos);
            final Point newPosition = measurePositionForIndex(newPos);
            Point translateOrig = new Point(origPosition.x - view.getLeft(), origPosition.y - view.getTop());
            Point translateNew = new Point(newPosition.x - view.getLeft(), newPosition.y - view.getTop());
            TranslateAnimation trans = new TranslateAnimation(Animation.ABSOLUTE, translateOrig.x,
                    Animation.ABSOLUTE, translateNew.x, Animation.ABSOLUTE, translateOrig.y,
                    Animation.ABSOLUTE, translateNew.y);
            trans.setDuration(ANIMATE_DURATION);
            trans.setInterpolator(deceInterpolator);
            trans.setFillEnabled(true);
            view.startAnimation(trans);
            trans.setAnimationListener(new AnimationEndAdapter() {
                public void onAnimationEnd(Animation animation) {
                    view.clearAnimation();
                    view.layout(newPosition.x, newPosition.y, newPosition.x + childWidth, newPosition.y + childHeight);
                }
            });

            // onDragCancle resets the whole list to -1, and reorderChildren resets it by
            // rebuilding the children.
            newPositions.set(i, newPos);
        }
    }

    @SuppressLint("WrongCall")
    protected void reorderChildren() {
        if (onRearrangeListener != null) {
            onRearrangeListener.onRearrange(draggedIndex, lastTarget);
        }
        ArrayList<View> children = new ArrayList<View>();
        int length = getChildCount();
        for (int index = 0; index < length; index++) {
            getChildAt(index).clearAnimation();
            children.add(getChildAt(index));
        }
        this.removeAllViews();
        /**
         * change dragged order
         * save cost to order in childlist
         *
         */
        while (draggedIndex != lastTarget) {
            // Each pass moves the dragged view one step toward lastTarget. Example: A B C D E with
            // draggedIndex 1 and lastTarget 3 becomes A C B D E, then A C D B E, ending with
            // draggedIndex 3. A target equal to the list size moves the view to the end.
            if (lastTarget == children.size()) {
                children.add(children.remove(draggedIndex));
                draggedIndex = lastTarget;
            } else if (draggedIndex < lastTarget) {
                Collections.swap(children, draggedIndex, draggedIndex + 1);
                draggedIndex++;
            } else if (draggedIndex > lastTarget) {
                Collections.swap(children, draggedIndex, draggedIndex - 1);
                draggedIndex--;
            }
        }
        length = children.size();
        for (int index = 0; index < length; index++) {
            // addView appends a -1 entry for each child, so newPositions is rebuilt in step with
            // the new order.
            addView(children.get(index));
        }
        onLayout(true, this.getLeft(), this.getTop(), this.getRight(), this
                .getBottom());
    }

    /**
     * Limits a finger-scroll delta so the result stays in 0..getMaxScroll. Example: at scrollY 50,
     * a delta of -80 becomes -50; at scrollY 280 with a maximum of 300, a delta of 40 becomes 20.
     */
    private int clampScrollY(int deltaY) {
        int scrollOffset = 0;
        if ((this.getScrollY() + deltaY) <= 0) {
            scrollOffset = 0 - this.getScrollY();
        } else {
            scrollOffset = deltaY;
        }
        int maxScroll = this.getMaxScroll();
        if ((this.getScrollY() + deltaY) > maxScroll) {
            scrollOffset = maxScroll - this.getScrollY();
        }
        return scrollOffset;
    }

    /**
     * Subtraction of the padding value to ensure the overall height and
     * maximum underflow
     *
     */
    public int getMaxScroll() {
        // Returns 0 when all rows fit. It uses the measured height without subtracting view
        // padding, so it can differ from getScrollRange when the grid has padding.
        int chidrenHeight = getChildsHeight();
        int height = getMeasuredHeight();
        int delta = chidrenHeight - height;
        if (delta <= 0) {
            delta = 0;
        }
        return delta;
    }

    /**
     * if scroll to bottom
     *
     * @return true if scrolled to the bottom
     */
    public boolean isScrollToBottom() {
        return this.getScrollY() == this.getMaxScroll();
    }

    public void scrollToBottom() {
        // Scrolls by the maximum scroll amount. On the animated path of smoothScrollBy, the target
        // is clamped to the last row.
        doScrollY(getMaxScroll());
    }

    private int getLastIndex() {
        return pointToPosition(lastX, lastY);
    }

    public void setOnRearrangeListener(OnRearrangeListener onRearrangeListener) {
        this.onRearrangeListener = onRearrangeListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Receives an outer drag. Coordinates are the child's top-left in the grid's visible area,
     * without scroll. canDrag is asked before the drag starts, on each touch move, and at the drop
     * or cancel.
     */
    public interface OnOuterDragListener {

        public void onDragStart(DraggableGridView grid, View children, int index, int x, int y);

        public void onDragMove(DraggableGridView grid, View children, int index, int x, int y);

        /**
         * Asked at ACTION_UP. A true result ends the drag with onDragEnd(true); a false result
         * returns the child and ends with onDragEnd(false).
         */
        public boolean canDrop(DraggableGridView grid, View children, int index, int x, int y);

        public void onDragEnd(DraggableGridView grid, View children, int index, boolean isDroped);

        public boolean canDrag(DraggableGridView grid, int index);

        public void onDragCancel(DraggableGridView grid, View children, int index);

    }

    /**
     * onRearrange gets the old and new index before the children are reordered, and
     * onItemDragStart and onItemDragEnd bracket an in-grid drag.
     */
    public interface OnRearrangeListener {
        void onRearrange(int oldIndex, int newIndex);
        void onItemDragStart(DraggableGridView parent,int itemIndex);
        void onItemDragEnd(DraggableGridView parent,int itemIndex);
    }

    /**
     * No-op implementation, so a subclass overrides only the callbacks it needs.
     */
    public static class SimpleOnRearrangeListener implements OnRearrangeListener{
        @Override
        public void onRearrange(int oldIndex, int newIndex) {

        }

        @Override
        public void onItemDragStart(DraggableGridView parent, int itemIndex) {

        }

        @Override
        public void onItemDragEnd(DraggableGridView parent, int itemIndex) {

        }
    }
}
