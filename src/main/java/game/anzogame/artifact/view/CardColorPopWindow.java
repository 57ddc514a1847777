/*
 * Shows colour filter entries as a five-column grid of coloured swatches in a popup below an
 * anchor, reports the tapped entry's id and name through OnCallBackListener, then closes. Unlike
 * the attribute popup it tracks the selection by id: setFilterDataList and taps both write
 * selectId, and each bind compares it with the entry's id. Every swatch paints its own mutated
 * GradientDrawable background, so each bind sets text colour, outline and fill afresh. Outside
 * touches are swallowed, and a tap on the empty container closes it.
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

import com.anzogame.support.component.util.UiUtils;

import game.anzogame.artifact.R;
import game.anzogame.artifact.bean.FilterDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-width drop-down that shows colour entries as a grid of named coloured swatches and
 * reports the tapped one's id and name.
 */
public class CardColorPopWindow extends PopupWindow {
    private View mContentView;
    private LayoutInflater inflater;
    private Context context;
    private RecyclerView recycleView;
    private List<FilterDataBean.Colour> lists;
    private GridAdapter gridAdapter;
    private OnCallBackListener onCallBackListener;
    /**
     * Starts as "", which matches no entry with a non-empty id, so nothing is highlighted before
     * the first setFilterDataList. Every entry whose id equals it is highlighted, so entries
     * sharing an id would all show as selected.
     */
    private String selectId="";

    public CardColorPopWindow(Context context) {
        super(context);
        this.context=context;
        inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView=inflater.inflate(R.layout.card_popwindow_filter,null);
        //设置contentView
        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // As in the attribute popup, a non-null background that draws nothing lets older platform
        // versions handle keys and outside touches.
        setBackgroundDrawable(new ColorDrawable());
        //设置点击需要关闭外部 Dismiss
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // Consuming ACTION_OUTSIDE keeps a touch beyond the window's bounds from closing it.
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
        // The grid is empty until setFilterDataList gives the adapter a list.
        lists=new ArrayList<>();
        gridAdapter=new GridAdapter(context,lists);
        GridLayoutManager gridLayoutManager=new GridLayoutManager(context,5, OrientationHelper.VERTICAL,false);
        recycleView.setLayoutManager(gridLayoutManager);
        recycleView.setAdapter(gridAdapter);

    }

    //刷新界面
    public void setFilterDataList(List<FilterDataBean.Colour> lists,String selectId){
        this.lists=lists;
        // The given id replaces any selection made by a tap, and takes effect at the next bind.
        this.selectId=selectId;
        gridAdapter.setLists(lists);
        gridAdapter.notifyDataSetChanged();
    }

    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder>{
        private Context context;
        private List<FilterDataBean.Colour> lists;
        public GridAdapter(Context context, List<FilterDataBean.Colour> lists) {
            this.context = context;
            this.lists = lists;
        }
        public void setLists(List<FilterDataBean.Colour> lists) {
            this.lists = lists;
            notifyDataSetChanged();
        }
        @Override
        public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final GridViewHolder holder=new GridViewHolder(LayoutInflater.from(context).inflate
                    (R.layout.card_item_pop_tv_filter_change,parent,false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time, so the reported entry is the one at the cell's current
                    // place.
                    int i=holder.getLayoutPosition();
                    if(onCallBackListener!=null){
                        // The id is recorded before the callback, and only when a listener is set.
                        // Id and name are passed as the entry holds them, null included.
                        selectId=lists.get(i).getId();
                        notifyDataSetChanged();
                        onCallBackListener.onItemClick(lists.get(i).getId(),lists.get(i).getColour_name());
                    }
                    // The window closes after every tap, with or without a listener.
                    dismiss();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(final GridViewHolder holder, int position) {
            // An exception anywhere in the bind is printed and the rest of the bind is skipped. An
            // unparseable colour_colour, for example, fails at parseColor after the text colour
            // and outline are already set, so the swatch keeps its earlier fill.
            try {
                holder.name.setText(lists.get(position).getColour_name());
                // mutate() gives this swatch its own drawable state, so colouring it leaves the
                // other swatches alone.
                GradientDrawable myGrad = (GradientDrawable)holder.name.getBackground().mutate();
                // Worked out once and used for the state flag and both colour branches.
                boolean selected = selectId.equals(lists.get(position).getId());
                holder.name.setSelected(selected);
                // Comparing from the literal side keeps a null name from throwing.
                if("全部".equals(lists.get(position).getColour_name())){
                    // The "全部" entry uses fixed colours: white text on the highlight colour when
                    // selected, grey text on light grey otherwise.
                    myGrad.setStroke(0, Color.TRANSPARENT);
                    if(selected){
                        holder.name.setTextColor(Color.parseColor("#ffffff"));
                        myGrad.setColor(Color.parseColor("#579ced"));
                    }else {
                        holder.name.setTextColor(Color.parseColor("#6b6b6b"));
                        myGrad.setColor(Color.parseColor("#ebebeb"));
                    }
                }else {
                    // Other entries are swatches in their own colour with the name in white; the
                    // selected one is outlined.
                    holder.name.setTextColor(Color.parseColor("#ffffff"));
                    if(selected){
                        // Outline and fill are set on every bind because holders are reused across
                        // positions and keep their drawable's last values.
                        myGrad.setStroke(UiUtils.dip2px(context, 2), Color.parseColor("#333333"));
                    }else {
                        // A width of 0 clears any outline the recycled drawable kept from an
                        // earlier selected bind.
                        myGrad.setStroke(0, Color.TRANSPARENT);
                    }
                    myGrad.setColor(Color.parseColor(lists.get(position).getColour_colour()));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // A null list given to setFilterDataList fails here when the grid asks for the count.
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
        public  void onItemClick(String id,String name);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and above the height is cut to the space below the anchor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // Same height rule as the attribute popup: a 1280 px display and an anchor ending at
            // 300 px give a 980 px window.
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }
}
