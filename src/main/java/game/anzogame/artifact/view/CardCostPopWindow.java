/*
 * Shows a full-screen drop-down popup with a five-column grid of FilterDataBean.MagicCost entries
 * and reports the one the user taps. A caller passes the list, and optionally the selected id,
 * through setFilterDataList, which hands the list to the inner GridAdapter. The adapter highlights
 * the entry whose id equals selectId, a field it shares with the outer popup. A tap stores the new
 * selectId, passes that entry's id and value to the OnCallBackListener and dismisses the popup.
 * Selection and callback happen only once setCallBackListener has been called.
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

public class CardCostPopWindow extends PopupWindow {
    private View mContentView;
    private LayoutInflater inflater;
    private Context context;
    private RecyclerView recycleView;
    private List<FilterDataBean.MagicCost> lists;
    private GridAdapter gridAdapter;
    private OnCallBackListener onCallBackListener;
    /**
     * Id of the highlighted entry. It starts empty, so nothing is highlighted until a caller or a
     * tap sets it. onBindViewHolder calls equals on it, so it must never be set to null.
     */
    private String selectId="";

    public CardCostPopWindow(Context context) {
        super(context);
        this.context=context;
        inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView=inflater.inflate(R.layout.card_popwindow_filter,null);
        //设置contentView
        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The empty ColorDrawable draws nothing but gives the window a background, which
        // PopupWindow uses when it handles outside touches and the back key.
        setBackgroundDrawable(new ColorDrawable());
        //设置点击需要关闭外部 Dismiss
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // Returning true consumes ACTION_OUTSIDE events so they go no further. Every other event
        // returns false and is handled normally.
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
        // Taps on ll_popWindow itself, rather than on a grid item, close the popup.
        LinearLayout ll_popWindow= (LinearLayout) mContentView.findViewById(R.id.ll_popWindow);
        ll_popWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        recycleView= (RecyclerView) mContentView.findViewById(R.id.recycleView);
        lists=new ArrayList<>();
        gridAdapter=new GridAdapter(context,lists);
        // Five fixed columns filled row by row, so 12 entries make three rows of 5, 5 and 2.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(context,5, OrientationHelper.VERTICAL,false);
        recycleView.setLayoutManager(gridLayoutManager);
        recycleView.setAdapter(gridAdapter);

    }

    //刷新界面
    public void setFilterDataList(List<FilterDataBean.MagicCost> lists,String selectId){
        // Swaps in the new list and selection, then rebinds every row so that only the entry with
        // a matching id is highlighted.
        this.lists=lists;
        this.selectId=selectId;
        gridAdapter.setLists(lists);
        gridAdapter.notifyDataSetChanged();
    }
    //刷新界面
    public void setFilterDataList(List<FilterDataBean.MagicCost> lists){
        // Leaves selectId as it was, so an earlier selection stays highlighted if its id appears
        // in the new list.
        this.lists=lists;
        gridAdapter.setLists(lists);
        gridAdapter.notifyDataSetChanged();
    }
    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder>{
        private Context context;
        private List<FilterDataBean.MagicCost> lists;
        public GridAdapter(Context context, List<FilterDataBean.MagicCost> lists) {
            this.context = context;
            this.lists = lists;
        }
        public void setLists(List<FilterDataBean.MagicCost> lists) {
            this.lists = lists;
            // Rebinds every row, so callers do not need to refresh the grid themselves.
            notifyDataSetChanged();
        }
        @Override
        public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            GridViewHolder holder=new GridViewHolder(LayoutInflater.from(context).inflate(R.layout.card_item_pop_tv_filter,parent,false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at click time because holders are
                    // reused for different rows. The selection is saved and the grid redrawn
                    // before the callback, and only when a listener is set. The popup is dismissed
                    // either way.
                    int i=holder.getLayoutPosition();
                    if(onCallBackListener!=null){
                        selectId=lists.get(i).getId();
                        notifyDataSetChanged();
                        onCallBackListener.onItemClick(lists.get(i).getId(),lists.get(i).getValue());
                    }
                    dismiss();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(final GridViewHolder holder, int position) {
            holder.name.setText(lists.get(position).getValue());
            // Both branches set the background and selected state because holders are recycled.
            // Setting only the matching case would leave stale highlights on reused rows.
            if(selectId.equals(lists.get(position).getId())){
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

    public  interface OnCallBackListener {
        public  void onItemClick(String id,String value);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and above, the height is the space between the anchor's bottom edge and the
        // bottom of the screen. For example, 1920 px of screen minus a bottom edge at 400 gives
        // 1520 px. Older versions keep the MATCH_PARENT height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }
}
