// Stand-in for the maker's support library: a vertical container with a pull-down refresh header
// above a refreshable view and a small footer below it.
package com.anzogame.support.lib.pullToRefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /**
     * The header: loading image, pull label and last-updated label, shown from its bottom edge
     * as the header's height grows.
     */
    public static class LoadingLayout extends LinearLayout {
        private ImageView ivLoading;
        private TextView tvPullLabel;
        private TextView tvLastUpdated;

        public LoadingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            ivLoading = new ImageView(context);
            tvPullLabel = new TextView(context);
            tvLastUpdated = new TextView(context);
            tvPullLabel.setGravity(Gravity.CENTER);
            tvLastUpdated.setGravity(Gravity.CENTER);
            tvLastUpdated.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            addView(ivLoading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(tvPullLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(tvLastUpdated, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        public void setPullLabel(CharSequence label) {
            tvPullLabel.setText(label);
        }

        public void setLastUpdatedLabel(CharSequence label) {
            tvLastUpdated.setText(label);
        }

        public void setLoadingDrawable(Drawable drawable) {
            ivLoading.setImageDrawable(drawable);
        }
    }

    private LoadingLayout mHeader;
    private T mRefreshableView;
    private TextView mFooter;

    private Mode mMode;
    private State mState;
    private OnPullEventListener<T> mOnPullEventListener;
    private OnRefreshListener2<T> mOnRefreshListener;
    protected OnLastItemVisibleListener mOnLastItemVisibleListener;

    private int mTouchSlop;
    private int mTriggerHeight;
    private float mInitialX;
    private float mInitialY;
    private boolean mIsBeingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mMode = Mode.PULL_FROM_START;
        mState = State.RESET;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());

        mHeader = new LoadingLayout(context);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        mFooter = new TextView(context);
        mFooter.setText("加载中…");
        mFooter.setGravity(Gravity.CENTER);
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the refreshable view shows its very top, so a downward drag pulls the header.
     */
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public LoadingLayout getLoadingLayoutProxy() {
        return mHeader;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    public void dismissFooterView() {
        mFooter.setVisibility(View.GONE);
    }

    public void onRefreshComplete() {
        if (mState == State.REFRESHING || mState == State.MANUAL_REFRESHING) {
            setState(State.RESET);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startDragIfPulled(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch (e.g. an empty grid).
                mIsBeingDragged = false;
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                return mState != State.REFRESHING && isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startDragIfPulled(ev);
                } else {
                    pullTo(ev.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    pullTo(ev.getY());
                    if (mState == State.RELEASE_TO_REFRESH) {
                        setState(State.REFRESHING);
                    } else {
                        setState(State.RESET);
                    }
                }
                return true;
        }
        return false;
    }

    private void startDragIfPulled(MotionEvent ev) {
        float dy = ev.getY() - mInitialY;
        float dx = ev.getX() - mInitialX;
        if (mState != State.REFRESHING && dy > mTouchSlop && dy > Math.abs(dx) && isReadyForPull()) {
            mIsBeingDragged = true;
            pullTo(ev.getY());
        }
    }

    /** Shows the header by half the drag distance and picks the pull state from it. */
    private void pullTo(float y) {
        int distance = Math.max(0, Math.round((y - mInitialY) / 2));
        setHeaderHeight(distance);
        setState(distance < mTriggerHeight ? State.PULL_TO_REFRESH : State.RELEASE_TO_REFRESH);
    }

    private void setState(State state) {
        if (state == mState) {
            return;
        }
        mState = state;
        if (mOnPullEventListener != null) {
            mOnPullEventListener.onPullEvent(this, state, mMode);
        }
        if (state == State.RESET) {
            setHeaderHeight(0);
        } else if (state == State.REFRESHING) {
            setHeaderHeight(mTriggerHeight);
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onPullDownToRefresh(this);
            }
        }
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        lp.height = height;
        mHeader.setLayoutParams(lp);
    }
}
