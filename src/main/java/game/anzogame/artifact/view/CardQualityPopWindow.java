/*
 * Shows a full-screen drop-down popup with a five-column grid of FilterDataBean.Quality entries
 * and reports the one the user taps. A caller passes the list, and optionally the selected id,
 * through setFilterDataList, and the inner GridAdapter draws each entry as a colored swatch. The
 * adapter and the outer popup share selectId. A tap stores the new selectId, passes that entry's
 * id and quality name to the OnCallBackListener and dismisses the popup. Selection and callback
 * happen only once setCallBackListener has been called.
 */
package game.anzogame.artifact.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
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

public class CardQualityPopWindow extends PopupWindow {
    private View mContentView;
    private LayoutInflater inflater;
    private Context context;
    private RecyclerView recycleView;
    private List<FilterDataBean.Quality> lists;
    private GridAdapter gridAdapter;
    private OnCallBackListener onCallBackListener;
    /**
     * Id of the highlighted entry. It starts empty, so nothing matches until a caller or a tap
     * sets it. It must never be null, because binding calls equals on it.
     */
    private String selectId="";

    public CardQualityPopWindow(Context context) {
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
        // Consumes ACTION_OUTSIDE events by returning true. All other events pass through.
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
        // A tap on ll_popWindow that misses every grid item closes the popup.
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
        // Five columns, so 7 entries make one full row and a second row of 2.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(context,5, OrientationHelper.VERTICAL,false);
        recycleView.setLayoutManager(gridLayoutManager);
        recycleView.setAdapter(gridAdapter);

    }

    //刷新界面
    public void setFilterDataList(List<FilterDataBean.Quality> lists,String selectId){
        // Replaces the list and selection, and the adapter redraws which swatch carries a label.
        this.lists=lists;
        this.selectId=selectId;
        gridAdapter.setLists(lists);
        gridAdapter.notifyDataSetChanged();
    }
    //刷新界面
    public void setFilterDataList(List<FilterDataBean.Quality> lists){
        // Leaves selectId unchanged, so an earlier choice stays marked if its id is still present.
        this.lists=lists;
        gridAdapter.setLists(lists);
        gridAdapter.notifyDataSetChanged();
    }
    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder>{
        private Context context;
        private List<FilterDataBean.Quality> lists;
        public GridAdapter(Context context, List<FilterDataBean.Quality> lists) {
            this.context = context;
            this.lists = lists;
        }
        public void setLists(List<FilterDataBean.Quality> lists) {
            this.lists = lists;
            // Redraws every row, which is how a new list or selection reaches the grid.
            notifyDataSetChanged();
        }
        @Override
        public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            GridViewHolder holder=new GridViewHolder(LayoutInflater.from(context).inflate
                    (R.layout.card_item_pop_tv_filter_change,parent,false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because holders are reused. The new
                    // selectId and the redraw happen before the callback, and only when a listener
                    // is set. Dismissal happens on every tap.
                    int i=holder.getLayoutPosition();
                    if(onCallBackListener!=null){
                        selectId=lists.get(i).getId();
                        notifyDataSetChanged();
                        onCallBackListener.onItemClick(lists.get(i).getId(),lists.get(i).getQuality_name());
                    }
                    dismiss();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(final GridViewHolder holder, int position) {
            // Any failure here, such as an unparsable or null color string or a background that is
            // not a GradientDrawable, is caught and printed. The row then keeps whatever text and
            // color were already applied.
            try {
                // The entry named "全部" always shows its name and is marked selected. Only its text
                // and fill colors show whether its id matches selectId.
                if("全部".equals(lists.get(position).getQuality_name())){
                    holder.name.setText(lists.get(position).getQuality_name());
                    holder.name.setSelected(true);
                    // The fill is changed on the item's existing GradientDrawable background, so
                    // the shape defined in the item layout is kept while its color changes.
                    GradientDrawable myGrad = (GradientDrawable)holder.name.getBackground();
                    if(selectId.equals(lists.get(position).getId())){
                        holder.name.setTextColor(Color.parseColor("#ffffff"));

                        myGrad.setColor(Color.parseColor("#579ced"));//代号对应颜色
                    }else {
                        holder.name.setTextColor(Color.parseColor("#6b6b6b"));
                        myGrad.setColor(Color.parseColor("#ebebeb"));
                    }
                }else {
                    // Other entries show their name only when selected. Otherwise they are a plain
                    // swatch with empty text.
                    if(selectId.equals(lists.get(position).getId())){
                        holder.name.setText(lists.get(position).getQuality_name());
                    }else {
                        holder.name.setText("");
                    }
                    GradientDrawable myGrad = (GradientDrawable)holder.name.getBackground();
                    // The fill comes from the entry's own quality_colour string, so every swatch
                    // is colored whether or not it is selected.
                    myGrad.setColor(Color.parseColor(lists.get(position).getQuality_colour()));//代号对应颜色
                }
            }catch (Exception e){
                e.printStackTrace();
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            // On API 24 and above, the height is the screen height minus the anchor's bottom edge
            // in window-global coordinates. For example, a 1920 px screen with the anchor ending
            // at 300 gives 1620 px. Lower versions keep MATCH_PARENT.
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }
}
