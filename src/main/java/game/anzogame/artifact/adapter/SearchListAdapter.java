/*
 * Lists saved search words in a RecyclerView, each row holding the word, a delete icon and a
 * delete-all strip. The strip is visible only under the last row. Clicks go to one
 * OnCallBackListener given through setCallBackListener. Listeners are attached once, when a holder
 * is created, and they look up the row's position only when the click happens. setLists replaces
 * the list and redraws every row.
 */
package game.anzogame.artifact.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import game.anzogame.artifact.R;

import java.util.List;

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.ViewHolder> {
    private Context context;
    private List<String> lists;

    public SearchListAdapter(Context context, List<String> lists) {
        this.context = context;
        this.lists = lists;
    }

    public void setLists(List<String> lists){
        this.lists = lists;
        notifyDataSetChanged();
    }

    @Override
    public SearchListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attach set to false applies the parent's layout params
        // but lets RecyclerView add the view itself.
        SearchListAdapter.ViewHolder holder = new SearchListAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.card_item_search, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time because a holder is reused for other rows. A
                // value captured here would go stale.
                int position = holder.getLayoutPosition();
                // Clicks do nothing until a listener has been set.
                if(onCallBackListener != null){
                    onCallBackListener.onItemClick(position);
                }
            }
        });
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getLayoutPosition();
                if(onCallBackListener != null){
                    onCallBackListener.deleteOne(position);
                }
            }
        });
        // Delete-all reports no position, since it acts on the whole list and not on one row.
        holder.rlDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onCallBackListener != null){
                    onCallBackListener.deleteAll();
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SearchListAdapter.ViewHolder holder, int position) {
        holder.name.setText(lists.get(position));
        // Visibility is set on every bind, in both branches, so a recycled holder never keeps the
        // strip from an earlier last row. With one item, that single row shows it.
        if(position == lists.size()-1){
            holder.rlDeleteAll.setVisibility(View.VISIBLE);
        }else{
            holder.rlDeleteAll.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView imgDelete;
        private RelativeLayout rlDeleteAll;
        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tvName);
            imgDelete = (ImageView) view.findViewById(R.id.imgDelete);
            rlDeleteAll = (RelativeLayout) view.findViewById(R.id.rlDeleteAll);
        }
    }

    /**
     * Stays null until setCallBackListener is called; every click handler checks it first.
     */
    private OnCallBackListener onCallBackListener;

    /**
     * Positions passed in are adapter positions taken when the click happens.
     */
    public interface OnCallBackListener{
        void deleteOne(int position);

        void deleteAll();

        void onItemClick(int position);
    }

    public void setCallBackListener(OnCallBackListener onCallBackListener){
        this.onCallBackListener = onCallBackListener;
    }

}
