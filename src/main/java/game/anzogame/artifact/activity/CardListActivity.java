/*
 * A screen that shows a paged grid of cards fetched from ArtifactServiceModel, narrowed by four
 * drop-down filter popups for attribute (with gold cost and goods type), colour, quality and magic
 * cost. onCreate builds the listeners, then the views that receive them, then starts the first
 * filter-data and page-1 requests. Every list request sends all the current filter strings;
 * choosing a new filter value shows the loading cover and reloads from page 1. Reaching the last
 * visible item asks for the next page while fewer cards are held than the server's total. The
 * isLoadingMore flag stops duplicate next-page requests, and getListSuccess either replaces or
 * appends and moves the page counter.
 */
package game.anzogame.artifact.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anzogame.support.component.retrofit.bean.Result;
import com.anzogame.support.component.util.ActivityUtils;
import com.anzogame.support.component.util.NetworkUtils;
import com.anzogame.support.component.util.ToastUtil;
import com.anzogame.support.lib.pullToRefresh.PullToRefreshBase;
import com.anzogame.support.lib.pullToRefresh.PullToRefreshGridView;
import com.anzogame.support.lib.pullToRefresh.recycle.LoadStatusView;
import com.anzogame.ui.BaseActivity;

import game.anzogame.artifact.R;
import game.anzogame.artifact.adapter.CardListAdapter;
import game.anzogame.artifact.bean.CardListBean;
import game.anzogame.artifact.bean.FilterDataBean;
import game.anzogame.artifact.net.ArtifactServiceModel;
import game.anzogame.artifact.view.CardAttrPopWindow;
import game.anzogame.artifact.view.CardColorPopWindow;
import game.anzogame.artifact.view.CardCostPopWindow;
import game.anzogame.artifact.view.CardQualityPopWindow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CardListActivity extends BaseActivity {


    /**
     * Holds both the filter-data and the list subscriptions; it is created in initView and
     * disposed in onDestroy, so results that arrive after the screen is destroyed no longer reach
     * its views.
     */
    private CompositeDisposable disposable;
    /**
     * Each popup is created on the first tap once its filter list is non-empty, then reused; its
     * items are set only at creation, so later filter reloads do not change an open popup's
     * contents.
     */
    private CardAttrPopWindow cardAttrPopWindow;
    private CardColorPopWindow cardColorPopWindow;
    private CardQualityPopWindow cardQualityPopWindow;
    private CardCostPopWindow cardCostPopWindow;

    /**
     * Filled by getFilterData and null until its first non-null payload; each show*Pop method
     * checks its own list before building a popup.
     */
    private List<FilterDataBean.Attribute> attributeList;
    private List<FilterDataBean.Colour> colourList;
    private List<FilterDataBean.MagicCost> magicCostList;
    private List<FilterDataBean.Quality> qualityList;


    /**
     * Number of the last page loaded successfully: set back to 1 on a refresh and incremented only
     * after a load-more succeeds.
     */
    private int page = 1;

    /**
     * Current filter values, sent unchanged as the first seven arguments of every getCardList
     * call; they start empty and only the popup callbacks change them.
     */
    private String attribute_id = "";
    private String colour_id = "";
    private String goods_type_id = "";
    private String magic_cost = "";
    private String max_gold_cost = "";
    private String min_gold_cost = "";
    private String quality_id = "";
    /**
     * Overwritten by each successful response and compared with cardList.size() to decide whether
     * another page exists, e.g. 40 cards held with a total of 45 allows one more request, while 45
     * of 45 stops paging.
     */
    private int listTotal; //列表总条数
    /**
     * Cleared in both the success and the failure callback of getList, so a failed page does not
     * block later load-more attempts.
     */
    private boolean isLoadingMore; // a next-page request is pending; onLastItemVisible waits for it
    private PullToRefreshGridView pullGridView;

    private CardListAdapter cardListAdapter;
    /**
     * One list instance shared with the adapter and changed in place; the item click handler
     * indexes into it by grid position.
     */
    private List<CardListBean> cardList;


    // views
    private ImageView ivBack;
    private ImageView ivSearch;
    private RelativeLayout rlAttr;
    private RelativeLayout rlColor;
    private RelativeLayout rlQuality;
    private RelativeLayout rlCost;
    private TextView tvAttr;
    private TextView tvColor;
    private TextView tvQuality;
    private TextView tvCost;
    private LoadStatusView statusView;
    private RelativeLayout rlNoNetWork;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_activity_list);
        hiddenAcitonBar();
        // createListener must run before initView, because initView hands these listener fields to
        // the grid; in the reverse order the grid would receive null listeners.
        createListener();
        initView();
        // initData needs statusView and the disposable, so it runs after initView has created
        // them.
        initData();
    }


    private void initView() {
        // Created before any request, since getFilterData and getList add their subscriptions to
        // it.
        disposable = new CompositeDisposable();

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        rlAttr = (RelativeLayout) findViewById(R.id.rlAttr);
        tvAttr = (TextView) findViewById(R.id.tvAttr);
        rlColor = (RelativeLayout) findViewById(R.id.rlColor);
        tvColor = (TextView) findViewById(R.id.tvColor);
        rlQuality = (RelativeLayout) findViewById(R.id.rlQuality);
        tvQuality = (TextView) findViewById(R.id.tvQuality);
        rlCost = (RelativeLayout) findViewById(R.id.rlCost);
        tvCost = (TextView) findViewById(R.id.tvCost);

        // All six tappable views share one listener that branches on the view id.
        ivBack.setOnClickListener(onClickListener);
        ivSearch.setOnClickListener(onClickListener);
        rlAttr.setOnClickListener(onClickListener);
        rlColor.setOnClickListener(onClickListener);
        rlQuality.setOnClickListener(onClickListener);
        rlCost.setOnClickListener(onClickListener);


        rlNoNetWork = (RelativeLayout) findViewById(R.id.rlNoNetWork);
        statusView = (LoadStatusView) findViewById(R.id.statusView);

        // Retry starts over: it resets the page, puts up the loading cover and asks again for both
        // the filter data and page 1 with the current filters.
        statusView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                statusView.showLoading();
                getFilterData();
                getList(true, page);
            }
        });

        pullGridView = (PullToRefreshGridView) findViewById(R.id.gridView);


        // Only pull-down from the top is enabled; later pages come from the last-item listener,
        // which is why onPullUpToRefresh is left empty.
        pullGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullGridView.setOnPullEventListener(gridViewOnPullEventListener);
        pullGridView.setOnRefreshListener(mRefreshListener);
        pullGridView.setOnLastItemVisibleListener(mLastItemListener);
        pullGridView.dismissFooterView();

        // The list has to exist before the adapter is built, because the adapter is constructed
        // around this same instance.
        cardList = new ArrayList<CardListBean>();
        cardListAdapter = new CardListAdapter(this, cardList);
        pullGridView.setAdapter(cardListAdapter);
        pullGridView.setOnItemClickListener(onItemClickListener);

    }

    private void createListener() {

        // Changes the header text to match the pull state; on RESET it stamps the current date and
        // time as the last-refresh label.
        gridViewOnPullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                                    PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {

                if (state == PullToRefreshBase.State.RESET) {
                    try {
                        // Formatting or label errors are caught and printed so a failed label
                        // update does not interrupt the pull gesture.
                        String label = DateUtils.formatDateTime(
                                getBaseContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                "上次刷新时间:" + label);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                    // Display "Pull Down To Freshing"
                    refreshView.getLoadingLayoutProxy().setPullLabel(
                            getString(R.string.pull_to_refresh_pull_label));
                } else if (state == PullToRefreshBase.State.RELEASE_TO_REFRESH) {
                    // Display "Loosen To Freshing"
                    refreshView.getLoadingLayoutProxy().setPullLabel(
                            getString(R.string.pull_to_refresh_release_label));
                } else if (state == PullToRefreshBase.State.REFRESHING) {
                    // Display "Loading"
                    refreshView.getLoadingLayoutProxy().setPullLabel(
                            getString(R.string.pull_to_refresh_refreshing_label));
                    // While refreshing, the header also switches to the app's own loading
                    // drawable.
                    refreshView.getLoadingLayoutProxy().setLoadingDrawable(
                            getResources().getDrawable(R.drawable.global_progress_loading));

                } else if (state == PullToRefreshBase.State.MANUAL_REFRESHING) {
                }
            }
        };

        // Opens the detail screen and passes the card id taken from cardList at the tapped
        // position under the key "cardId".
        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("cardId", cardList.get(position).getId());
                ActivityUtils.next(CardListActivity.this, CardDetailActivity.class, bundle);
            }
        };

        // A pull-down always reloads page 1 as a refresh and keeps the current filters;
        // getListSuccess later resets page to 1.
        mRefreshListener = new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getList(true, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }
        };

        // Acts as load-more: it fires when the grid scrolls its last item into view.
        mLastItemListener = new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                try {
                    if (cardList != null) {
                        // Requests page + 1 only if the server reports more cards than are held
                        // and no next-page request is still pending; setting the flag first makes
                        // repeated scroll callbacks wait.
                        if (cardList.size() < listTotal && !isLoadingMore) {
                            isLoadingMore = true;
                            getList(false, page + 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * First load: shows the loading cover, then starts the filter and page-1 requests, which run
     * independently of each other.
     */
    private void initData() {
        statusView.showLoading();
        getFilterData();
        getList(true, 1);
    }


    /**
     * Runs the request on the io scheduler and handles the result on the main thread. It is called
     * from initData, from retry, and from any show*Pop whose list is still empty.
     */
    private void getFilterData() {
        disposable.add(ArtifactServiceModel.INSTANCE.getFilterData().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result<FilterDataBean>>() {
                    @Override
                    public void accept(Result<FilterDataBean> result) throws Exception {
                        FilterDataBean dataBean = result.getData();
                        // A null payload keeps any lists from an earlier load; errors are ignored,
                        // so the filter popups stay unavailable until a retry or a tap on a filter
                        // bar loads data.
                        if (dataBean != null) {
                            attributeList = dataBean.getAttribute();
                            colourList = dataBean.getColour();
                            qualityList = dataBean.getQuality();
                            magicCostList = dataBean.getMagic_cost();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                }));
    }

    /**
     * 获取列表
     */
    private void getList(final boolean isRefresh, final int pageNum) {
        // Sends all seven filter strings plus the page number; isRefresh is passed through to
        // getListSuccess to choose between replacing and appending.
        disposable.add(ArtifactServiceModel.INSTANCE.getCardList(attribute_id, colour_id, goods_type_id, magic_cost, max_gold_cost, min_gold_cost, quality_id, pageNum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result<List<CardListBean>>>() {
                    @Override
                    public void accept(Result<List<CardListBean>> result) throws Exception {
                        // Hides the loading cover, ends the pull spinner, clears the load-more
                        // flag and hides the no-network bar before the new data is handled.
                        statusView.loadComplete();
                        pullGridView.onRefreshComplete();
                        isLoadingMore = false;
                        rlNoNetWork.setVisibility(View.GONE);
                        listTotal = result.getList_total();
                        List<CardListBean> lists = result.getData();
                        // A null payload becomes an empty list so getListSuccess can always
                        // append; on a refresh this empties the grid and leads to the empty state.
                        if (lists == null) {
                            lists = new ArrayList<CardListBean>();
                        }
                        getListSuccess(isRefresh, lists);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        pullGridView.onRefreshComplete();
                        isLoadingMore = false;
                        // The no-network bar depends only on the current connection state, not on
                        // the kind of error.
                        if (!NetworkUtils.isConnect(CardListActivity.this)) {
                            rlNoNetWork.setVisibility(View.VISIBLE);
                        } else {
                            rlNoNetWork.setVisibility(View.GONE);
                        }
                        // The failed state shows when nothing is loaded or a filter change put up
                        // the loading cover; a failed load-more or pull-down keeps the cards shown.
                        if (cardList == null || cardList.size() == 0 || statusView.getVisibility() == View.VISIBLE) {
                            statusView.showFailed();
                        }
                    }
                }));
    }

    /**
     * Example: after page 2 has loaded, a successful load-more sets page to 3, while a refresh
     * sets it back to 1 and clears the old cards before adding the new ones.
     */
    private void getListSuccess(boolean isRefresh, List<CardListBean> newsLists) {
        if (isRefresh) {
            page = 1;
            cardList.clear();
        } else {
            // Paging advances only here, after a successful response, so a failed load-more
            // leaves page unchanged and the next trigger asks for the same page again.
            page++;
        }

        cardList.addAll(newsLists);
        // The adapter gets the same list instance it already holds, after the list has been
        // changed in place.
        cardListAdapter.setLists(cardList);


        // The empty state shows only when no cards are held at all; a load-more that returns
        // nothing leaves the current cards on screen.
        if (cardList.size() == 0) {
            statusView.setEmptyAttention(R.drawable.no_data, "没有符合条件的卡牌");
            statusView.showEmpty();
        }

    }

    /**
     * 显示属性popWindow
     */
    private void showAttrPop() {
        // Without filter data the popup is not shown: a toast appears and the data is requested
        // again, so the user has to tap again once it arrives.
        if (attributeList == null || attributeList.size() == 0) {
            ToastUtil.showToast(this, "暂无卡牌属性筛选数据");
            getFilterData();
            return;
        }
        if (cardAttrPopWindow == null) {
            cardAttrPopWindow = new CardAttrPopWindow(this);
            // The popup starts with its first item's id passed as the selected id.
            cardAttrPopWindow.setFilterDataList(attributeList, attributeList.get(0).getId());
            cardAttrPopWindow.setCallBackListener(new CardAttrPopWindow.OnCallBackListener() {
                @Override
                public void onItemClick(String id, String name, String min_gold_cost, String max_gold_cost, String goodsTypeId) {
                    // Choosing the same attribute, gold-cost range and goods type as the current
                    // ones returns early, so no reload happens.
                    if (id.equals(attribute_id) && min_gold_cost.equals(CardListActivity.this.min_gold_cost) && max_gold_cost.equals(CardListActivity.this.max_gold_cost) && goodsTypeId.equals(goods_type_id)) {
                        return;
                    }
                    attribute_id = id;
                    // The name "全部" puts back the bar's default title; any other name is shown as
                    // it is.
                    tvAttr.setText("全部".equals(name) ? "卡牌属性" : name);
                    // Null or empty cost bounds are stored as "", so the next comparison on the
                    // fields works and the request gets an empty string rather than null.
                    min_gold_cost = TextUtils.isEmpty(min_gold_cost) ? "" : min_gold_cost;
                    CardListActivity.this.min_gold_cost = min_gold_cost;
                    max_gold_cost = TextUtils.isEmpty(max_gold_cost) ? "" : max_gold_cost;
                    CardListActivity.this.max_gold_cost = max_gold_cost;
                    goods_type_id = goodsTypeId;
                    // Putting up the loading cover also means that if this reload fails, getList's
                    // error callback shows the failed state even when cards are already held.
                    statusView.showLoading();
                    getList(true,1);
                }
            });
            // When the popup closes, the bar loses its selected look and its arrow drawable.
            cardAttrPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tvAttr.setSelected(false);
                    tvAttr.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            });
        }

        // While the popup is open, the bar shows as selected with an arrow drawable on its right.
        tvAttr.setSelected(true);
        tvAttr.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.kptj_more_ic), null);
        cardAttrPopWindow.showAsDropDown(rlAttr);
    }

    /**
     * 显示颜色popWindow
     */
    private void showColorPop() {
        // Same flow as the attribute popup, but a selection compares and stores only the colour
        // id.
        if (colourList == null || colourList.size() == 0) {
            ToastUtil.showToast(this, "暂无卡牌颜色筛选数据");
            getFilterData();
            return;
        }
        if (cardColorPopWindow == null) {
            cardColorPopWindow = new CardColorPopWindow(this);
            cardColorPopWindow.setFilterDataList(colourList, colourList.get(0).getId());
            cardColorPopWindow.setCallBackListener(new CardColorPopWindow.OnCallBackListener() {
                @Override
                public void onItemClick(String id, String name) {
                    if (id.equals(colour_id)) {
                        return;
                    }
                    colour_id = id;
                    tvColor.setText("全部".equals(name) ? "卡牌颜色" : name);
                    statusView.showLoading();
                    getList(true,1);
                }
            });
            cardColorPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tvColor.setSelected(false);
                    tvColor.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            });
        }

        tvColor.setSelected(true);
        tvColor.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.kptj_more_ic), null);
        // Anchored below rlAttr, like all four popups, so each drops from the same place under the
        // filter row.
        cardColorPopWindow.showAsDropDown(rlAttr);
    }

    /**
     * 显示品质popWindow
     */
    private void showQualityPop() {
        // Same flow as the colour popup, keyed on quality_id.
        if (qualityList == null || qualityList.size() == 0) {
            ToastUtil.showToast(this, "暂无卡牌品质筛选数据");
            getFilterData();
            return;
        }
        if (cardQualityPopWindow == null) {
            cardQualityPopWindow = new CardQualityPopWindow(this);
            cardQualityPopWindow.setFilterDataList(qualityList, qualityList.get(0).getId());
            cardQualityPopWindow.setCallBackListener(new CardQualityPopWindow.OnCallBackListener() {
                @Override
                public void onItemClick(String id, String name) {
                    if (id.equals(quality_id)) {
                        return;
                    }
                    quality_id = id;
                    tvQuality.setText("全部".equals(name) ? "卡牌品质" : name);
                    statusView.showLoading();
                    getList(true,1);
                }
            });
            cardQualityPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tvQuality.setSelected(false);
                    tvQuality.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            });
        }

        tvQuality.setSelected(true);
        tvQuality.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.kptj_more_ic), null);
        cardQualityPopWindow.showAsDropDown(rlAttr);
    }

    /**
     * 显示法力消耗popWindow
     */
    private void showCostPop() {
        // Same flow as the colour popup, keyed on magic_cost; the stored value is the chosen
        // item's id.
        if (magicCostList == null || magicCostList.size() == 0) {
            ToastUtil.showToast(this, "暂无法力消耗筛选数据");
            getFilterData();
            return;
        }
        if (cardCostPopWindow == null) {
            cardCostPopWindow = new CardCostPopWindow(this);
            cardCostPopWindow.setFilterDataList(magicCostList, magicCostList.get(0).getId());
            cardCostPopWindow.setCallBackListener(new CardCostPopWindow.OnCallBackListener() {
                @Override
                public void onItemClick(String id, String name) {
                    if (id.equals(magic_cost)) {
                        return;
                    }
                    magic_cost = id;
                    // Any choice other than "全部" is shown as the name followed by the suffix "消耗".
                    tvCost.setText("全部".equals(name) ? "法力消耗" : name + "消耗");
                    statusView.showLoading();
                    getList(true,1);
                }
            });
            cardCostPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tvCost.setSelected(false);
                    tvCost.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            });
        }

        tvCost.setSelected(true);
        tvCost.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.kptj_more_ic), null);
        cardCostPopWindow.showAsDropDown(rlAttr);
    }


    /**
     * As a field initializer this listener exists as soon as the activity is constructed, so it is
     * already non-null when initView attaches it.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivBack) {
                CardListActivity.this.finish();
            } else if (v.getId() == R.id.ivSearch) {
                ActivityUtils.next(CardListActivity.this, SearchCardActivity.class);
            } else if (v.getId() == R.id.rlAttr) {
                showAttrPop();
            } else if (v.getId() == R.id.rlColor) {
                showColorPop();
            } else if (v.getId() == R.id.rlQuality) {
                showQualityPop();
            } else if (v.getId() == R.id.rlCost) {
                showCostPop();
            }
        }
    };


    // pullToRefresh
    private PullToRefreshBase.OnPullEventListener gridViewOnPullEventListener;
    /**
     * These three fields and the pull-event listener are assigned only in createListener, so they
     * must be set before initView reads them.
     */
    private PullToRefreshBase.OnRefreshListener2 mRefreshListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    private PullToRefreshBase.OnLastItemVisibleListener mLastItemListener;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels any pending filter or list request, so no callback touches the views
        // after destruction.
        disposable.dispose();
    }

}
