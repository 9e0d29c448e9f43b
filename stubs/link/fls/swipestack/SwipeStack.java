// Stand-in for the swipe card stack library's SwipeStack view.
package link.fls.swipestack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Keeps up to three adapter cards in a plain ViewGroup, builds them during measure and lets the
 * top card be dragged; a release past a third of the width reports a left or right swipe to the
 * listener and drops the card, and a small-movement release reports a click. Unlike the library,
 * it passes position 0 rather than the adapter position.
 */
public class SwipeStack extends ViewGroup {
    private static final int MAX_CARDS = 3;

    private Adapter mAdapter;
    private SwipeStackListener mListener;
    private SwipeProgressListener mProgressListener;
    private int mNextPosition;
    private int mTouchSlop;
    private boolean mTracking;
    private float mDownX, mDownY;

    private final OnTouchListener mCardTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return v == getTopView() && onCardTouch(event);
        }
    };

    public SwipeStack(Context context) {
        this(context, null);
    }

    /**
     * The library reads stack size, spacing and rotation from these XML attributes; this stub
     * ignores them, apart from what the superclass does with them.
     */
    public SwipeStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public void initialize() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void resetStack() {
        removeAllViews();
        mNextPosition = 0;
        requestLayout();
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        requestLayout();
    }

    public void setListener(SwipeStackListener listener) {
        mListener = listener;
    }

    public void setSwipeProgressListener(SwipeProgressListener listener) {
        mProgressListener = listener;
    }

    public View getTopView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    // Cards are taken from the adapter when measured, so items added to its list after setAdapter show too.
    private void fillStack() {
        while (mAdapter != null && getChildCount() < MAX_CARDS && mNextPosition < mAdapter.getCount()) {
            View card = mAdapter.getView(mNextPosition++, null, this);
            card.setOnTouchListener(mCardTouchListener);
            addViewInLayout(card, 0, generateDefaultLayoutParams(), true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        fillStack();
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    // Every touch on the stack drags the top card.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return onCardTouch(event) || super.dispatchTouchEvent(event);
    }

    private boolean onCardTouch(MotionEvent event) {
        View top = getTopView();
        if (top == null) {
            return false;
        }
        // Listeners count positions from the top card, the only one that takes touches, so it is 0.
        int position = 0;
        float threshold = Math.max(getWidth() / 3f, 1f);
        float dx = event.getRawX() - mDownX;
        float dy = event.getRawY() - mDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mTracking = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mProgressListener.onSwipeStart(position);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mTracking) {
                    return false;
                }
                top.setTranslationX(dx);
                top.setTranslationY(dy);
                mProgressListener.onSwipeProgress(position, Math.max(-1f, Math.min(1f, dx / threshold)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mTracking) {
                    return false;
                }
                mTracking = false;
                mProgressListener.onSwipeEnd(position);
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                if (up && Math.abs(dx) >= threshold) {
                    swipeTop(top, position, dx < 0);
                } else {
                    top.setTranslationX(0);
                    top.setTranslationY(0);
                    if (up && Math.hypot(dx, dy) < mTouchSlop) {
                        mProgressListener.onClick(position);
                    }
                }
                return true;
            default:
                return mTracking;
        }
    }

    // The listener hears of the swipe while the card is still the top view; then it is removed.
    private void swipeTop(View top, int position, boolean toLeft) {
        if (toLeft) {
            mListener.onViewSwipedToLeft(position);
        } else {
            mListener.onViewSwipedToRight(position);
        }
        // The card is dropped at once, whereas the library animates it off screen first.
        removeView(top);
        fillStack();
        requestLayout();
        invalidate();
        if (getChildCount() == 0) {
            mListener.onStackEmpty();
        }
    }

    public interface SwipeStackListener {
        void onViewSwipedToLeft(int position);

        void onViewSwipedToRight(int position);

        void onStackEmpty();
    }

    public interface SwipeProgressListener {
        void onSwipeStart(int position);

        void onSwipeProgress(int position, float progress);

        void onSwipeEnd(int position);

        void onClick(int position);
    }
}
