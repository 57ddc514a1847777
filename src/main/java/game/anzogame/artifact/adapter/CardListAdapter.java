/*
 * Shows a list of card beans in an AdapterView, one row per card with its picture and name. A row
 * view is inflated only when the widget offers none to reuse; its ViewHolder rides in the view's
 * tag so later binds skip the lookups. Each bind sizes the picture from the window width and then
 * lets Glide fill it. setLists swaps the whole backing list and asks the widget to redraw.
 */
package game.anzogame.artifact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anzogame.support.component.util.UiUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import game.anzogame.artifact.R;
import game.anzogame.artifact.bean.CardListBean;

import java.util.List;

public class CardListAdapter extends BaseAdapter {
    private Context context;
    private List<CardListBean> list;

    /**
     * The list is held by reference, not copied.
     */
    public CardListAdapter(Context context, List<CardListBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setLists(List<CardListBean> list){
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position, so an id names a different card once setLists changes
        // the list.
        return i;
    }

    @Override
    public View getView(int i,View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A null view means nothing can be reused, so a fresh row is built and its child views are
        // cached in a holder.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.card_item_list, null);
            viewHolder.imgCard = (ImageView) view.findViewById(R.id.imgCard);
            viewHolder.tvCardName = (TextView) view.findViewById(R.id.tvCardName);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.imgCard.getLayoutParams();
        // Three columns share the window width less 60dp of spacing: a 1080px window at density 3
        // gives (1080 - 180) / 3 = 300px.
        int width = (UiUtils.getWindowsWidth(context)-UiUtils.dip2px(context,60))/3;
        layoutParams.width = width;
        // The picture keeps a 7:12 shape with integer division, so 300px wide gives 3600 / 7 =
        // 514px tall.
        int height = width*12/7;
        layoutParams.height = height;
        viewHolder.imgCard.setLayoutParams(layoutParams);
        viewHolder.tvCardName.setText(list.get(i).getCard_name());
        // The same drawable is shown while loading and when loading fails. DiskCacheStrategy.ALL
        // keeps both the fetched image and its resized form on disk.
        Glide.with(context).load(list.get(i).getCard_img_ossdata()).placeholder(R.drawable.kptj_zwt_bg).error(R.drawable.kptj_zwt_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.imgCard);
        return view;
    }


    public class ViewHolder{
        ImageView imgCard;
        TextView tvCardName;
    }

}
