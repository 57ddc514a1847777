/*
 * Shows attribute filter entries as a four-column grid in a popup that drops below an anchor view,
 * and reports the tapped entry through OnCallBackListener before closing. setFilterDataList swaps
 * in the list and marks the first entry matching a given id. A tap moves the mark to the tapped
 * position, which the outer class and its adapter share through selectPosition. Touches beyond the
 * window's bounds are swallowed; a tap on an item or on the empty container closes it.
 */
package game.anzogame.artifact.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import game.anzogame.artifact.R;
import game.anzogame.artifact.bean.FilterDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-width drop-down that shows attribute entries in a grid and reports the tapped one's id,
 * name, gold range and goods type through OnCallBackListener.
 */
public class CardAttrPopWindow extends PopupWindow {
    private View mContentView;
    private LayoutInflater inflater;
    private Context context;
    private RecyclerView recycleView;
    private List<FilterDataBean.Attribute> lists;
    private GridAdapter gridAdapter;
    private OnCallBackListener onCallBackListener;
    /**
     * Several entries share an id and differ by goods type or gold range, so the selection is
     * kept as a position rather than an id.
     */
    private int selectPosition = -1;

    public CardAttrPopWindow(Context context) {
        super(context);
        this.context=context;
        inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView=inflater.inflate(R.layout.card_popwindow_filter,null);
        //设置contentView
        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background, here a ColorDrawable that draws nothing, makes the window wrap
        // its content in a container that handles keys and touches on older platform versions.
        setBackgroundDrawable(new ColorDrawable());
        //设置点击需要关闭外部 Dismiss
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // Consuming ACTION_OUTSIDE stops the window's own outside-touch dismissal, so a touch
        // beyond its bounds, such as above the anchor, leaves it open; every other event is passed
        // on.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });
        initView();
    }

    private void initView() {
        // A tap that reaches the container rather than an item closes the window.
        LinearLayout ll_popWindow= (LinearLayout) mContentView.findViewById(R.id.ll_popWindow);
        ll_popWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        recycleView= (RecyclerView) mContentView.findViewById(R.id.recycleView);
        // The adapter starts on this empty list, so the grid shows nothing until setFilterDataList
        // runs.
        lists=new ArrayList<>();
        gridAdapter=new GridAdapter(context,lists);
        // Four columns, as attribute names are longer than cost values.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(context,4, OrientationHelper.VERTICAL,false);
        recycleView.setLayoutManager(gridLayoutManager);
        recycleView.setAdapter(gridAdapter);

    }

    //刷新界面
    public void setFilterDataList(List<FilterDataBean.Attribute> lists,String selectId){
        // The first entry with the given id is the one shown as selected.
        this.lists=lists;
        // Resetting to -1 clears any earlier tap, so a null or unmatched selectId highlights
        // nothing. With ids "15", "15", "20" and selectId "15", the mark goes to position 0 even
        // if position 1 was tapped last.
        selectPosition = -1;
        // A null list throws here, before the adapter is touched.
        for (int i = 0; i < lists.size(); i++) {
            if (selectId != null && selectId.equals(lists.get(i).getId())) {
                selectPosition = i;
                break;
            }
        }
        gridAdapter.setLists(lists);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * The listener compares the reported values with equals, so null becomes "".
     */
    private static String notNull(String s) {
        return s == null ? "" : s;
    }

    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder>{
        private Context context;
        private List<FilterDataBean.Attribute> lists;
        public GridAdapter(Context context, List<FilterDataBean.Attribute> lists) {
            this.context = context;
            this.lists = lists;
        }
        public void setLists(List<FilterDataBean.Attribute> lists) {
            this.lists = lists;
            notifyDataSetChanged();
        }
        @Override
        public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final GridViewHolder holder=new GridViewHolder(LayoutInflater.from(context).inflate(R.layout.card_item_pop_tv_filter,parent,false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it matches the cell's current place in
                    // the grid, not where it was when the holder was created.
                    int i=holder.getLayoutPosition();
                    // Only with a listener set is the tap recorded and reported; without one the
                    // window just closes.
                    if(onCallBackListener!=null){
                        selectPosition=i;
                        notifyDataSetChanged();
                        FilterDataBean.Attribute attribute=lists.get(i);
                        onCallBackListener.onItemClick(notNull(attribute.getId()),notNull(attribute.getName()),
                                notNull(attribute.getMin_gold_cost()),notNull(attribute.getMax_gold_cost()),
                                notNull(attribute.getGoods_type_id()));
                    }
                    // Closing comes after the callback has returned, for every tap.
                    dismiss();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(final GridViewHolder holder, int position) {
            holder.name.setText(lists.get(position).getName());
            // A selectPosition of -1 matches no cell. Both branches set background and selected
            // state because a recycled holder may still carry the other one.
            if(position==selectPosition){
                holder.name.setBackgroundResource(R.drawable.textview_select_bg);
                holder.name.setSelected(true);

            }else {
                holder.name.setBackgroundResource(R.drawable.textview_select_no_bg);
                holder.name.setSelected(false);
            }
        }

        @Override
        public int getItemCount() {
            return lists.size();
        }
        public class GridViewHolder extends RecyclerView.ViewHolder{
            private TextView name;
            public GridViewHolder(View itemView) {
                super(itemView);
                name= (TextView) itemView.findViewById(R.id.name);
            }
        }
    }

    public void setCallBackListener(OnCallBackListener onCallBackListener) {
        this.onCallBackListener = onCallBackListener;
    }

    /**
     * Receives the tapped entry's id, name, gold range and goods type, each "" when absent.
     */
    public  interface OnCallBackListener {
        public  void onItemClick(String id,String name,String min_gold_cost,String max_gold_cost,String goodsTypeId);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and above the height is cut to the space below the anchor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // Example: a 1280 px tall display and an anchor whose visible part ends at 300 px give
            // a 980 px window. Below API 24 the full-height setting from the constructor stays.
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }
}
