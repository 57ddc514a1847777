// Stand-in for the maker's support library: an opaque status cover for loading, failed
// (tap to retry) and empty states.
package com.anzogame.support.lib.pullToRefresh.recycle;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadStatusView extends FrameLayout {

    private ProgressBar progressBar;
    private ImageView ivEmpty;
    private TextView tvStatus;
    private View.OnClickListener retryClickListener;
    private boolean failed;
    private int emptyDrawableRes;
    private String emptyText;

    public LoadStatusView(Context context) {
        this(context, null);
    }

    public LoadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        setVisibility(View.GONE);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar = new ProgressBar(context);
        ivEmpty = new ImageView(context);
        tvStatus = new TextView(context);
        tvStatus.setGravity(Gravity.CENTER);
        content.addView(progressBar, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        content.addView(ivEmpty, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        content.addView(tvStatus, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        // Clickable in every state so the cover swallows taps; only the failed state retries.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (failed && retryClickListener != null) {
                    retryClickListener.onClick(v);
                }
            }
        });
    }

    public void setRetryClickListener(View.OnClickListener listener) {
        retryClickListener = listener;
    }

    public void showLoading() {
        show(true, 0, "加载中…");
        failed = false;
    }

    public void loadComplete() {
        failed = false;
        setVisibility(View.GONE);
    }

    public void showFailed() {
        show(false, 0, "加载失败，点击重试");
        failed = true;
    }

    public void setEmptyAttention(int drawableRes, String text) {
        emptyDrawableRes = drawableRes;
        emptyText = text;
    }

    public void showEmpty() {
        show(false, emptyDrawableRes, emptyText);
        failed = false;
    }

    private void show(boolean loading, int drawableRes, String text) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (drawableRes != 0) {
            ivEmpty.setImageResource(drawableRes);
            ivEmpty.setVisibility(View.VISIBLE);
        } else {
            ivEmpty.setVisibility(View.GONE);
        }
        tvStatus.setText(text);
        setVisibility(View.VISIBLE);
    }
}
