// Stand-in for the maker's support library: the pull-to-refresh container around a GridView.
package com.anzogame.support.lib.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    private boolean mLastItemReported;
    private int mLastTotal;

    public PullToRefreshGridView(Context context) {
        this(context, null);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (totalItemCount != mLastTotal) {
                    mLastTotal = totalItemCount;
                    mLastItemReported = false;
                }
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (!mLastItemReported) {
                        mLastItemReported = true;
                        if (mOnLastItemVisibleListener != null) {
                            mOnLastItemVisibleListener.onLastItemVisible();
                        }
                    }
                } else {
                    mLastItemReported = false;
                }
            }
        });
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // Built from the layout's attributes so numColumns, spacing and stretchMode apply; the id
        // stays on this wrapper.
        GridView gridView = new GridView(context, attrs);
        gridView.setId(View.NO_ID);
        return gridView;
    }

    @Override
    protected boolean isReadyForPull() {
        GridView grid = getRefreshableView();
        if (grid.getAdapter() == null || grid.getAdapter().isEmpty() || grid.getChildCount() == 0) {
            return true;
        }
        return grid.getFirstVisiblePosition() == 0
                && grid.getChildAt(0).getTop() >= grid.getPaddingTop();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
