/*
 * Drives a card search screen: an edit box and a search button or keyboard action submit a trimmed
 * keyword, and paged results from ArtifactServiceModel fill a pull-to-refresh grid of cards.
 * Before any search, a list of up to five earlier keywords is shown; tapping one reruns it, and
 * entries can be deleted one by one or all at once, with each change written back through
 * SaveSearchKeyUtil. Every request goes through getSearchData, which hands results to
 * getListSuccess to replace or extend cardList and advance page. A LoadStatusView covers the grid
 * while loading and shows the empty or failed state.
 */
package game.anzogame.artifact.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.anzogame.support.component.retrofit.bean.Result;
import com.anzogame.support.component.util.ActivityUtils;
import com.anzogame.support.component.util.ToastUtil;
import com.anzogame.support.lib.pullToRefresh.PullToRefreshBase;
import com.anzogame.support.lib.pullToRefresh.PullToRefreshGridView;
import com.anzogame.support.lib.pullToRefresh.recycle.LoadStatusView;
import com.anzogame.ui.BaseActivity;

import game.anzogame.artifact.R;
import game.anzogame.artifact.adapter.CardListAdapter;
import game.anzogame.artifact.adapter.SearchListAdapter;
import game.anzogame.artifact.bean.CardListBean;
import game.anzogame.artifact.net.ArtifactServiceModel;
import game.anzogame.artifact.util.SaveSearchKeyUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SearchCardActivity extends BaseActivity {

    private PullToRefreshGridView gridView;
    private List<CardListBean> cardList;
    private CardListAdapter cardListAdapter;
    private PullToRefreshBase.OnPullEventListener gridViewOnPullEventListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    private PullToRefreshBase.OnRefreshListener2 mRefreshListener;
    private PullToRefreshBase.OnLastItemVisibleListener mLastItemListener;

    /**
     * Number of the last result page loaded successfully; it is advanced only in getListSuccess,
     * never when a request is sent.
     */
    private int page = 1;
    /**
     * Total result count reported by the server; onLastItemVisible asks for more only while fewer
     * cards than this are held.
     */
    private int listTotal;
    private boolean isLoadingMore; // a next-page request is pending; onLastItemVisible waits for it
    private ImageView ivBack;
    private TextView tvSearch;
    private LoadStatusView statusView;
    private EditText etCardName;
    private ImageView ivDelete;
    private RecyclerView recycleViewSearch;
    /**
     * Saved keywords, newest first; checkSearchKey keeps it at five entries or fewer.
     */
    private List<String> searchKeyLists;
    private SearchListAdapter searchListAdapter;
    private SaveSearchKeyUtil saveSearchKeyUtil;
    /**
     * Keyword used by every request, including pull-down refresh, retry and paging, so those keep
     * querying the last submitted word even if the edit box has since changed.
     */
    private String searchName = "";
    private CompositeDisposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_activity_search);
        hiddenAcitonBar();
        // Must run before initView, which hands these listener fields to the grid; in the reverse
        // order the grid would be given null listeners.
        createListener();
        initView();
        initData();
    }

    private void initView() {
        disposable = new CompositeDisposable();
        saveSearchKeyUtil = new SaveSearchKeyUtil();
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvSearch = (TextView) findViewById(R.id.tvSearch);
        ivDelete = (ImageView) findViewById(R.id.ivDelete);

        ivBack.setOnClickListener(onClickListener);
        tvSearch.setOnClickListener(onClickListener);
        ivDelete.setOnClickListener(onClickListener);
        etCardName = (EditText) findViewById(R.id.etCardName);
        etCardName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is not trimmed here, so a box holding only spaces still shows the
                // delete icon.
                if (TextUtils.isEmpty(editable.toString())) {
                    ivDelete.setVisibility(View.GONE);
                } else {
                    ivDelete.setVisibility(View.VISIBLE);
                }
            }
        });
        etCardName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a search; returning true consumes it,
                // and other actions are left to the default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH){
                    checkSearchKey();
                    return true;
                }
                return false;
            }
        });

        statusView = (LoadStatusView) findViewById(R.id.statusView);
        statusView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statusView.showLoading();
                // A retry always starts again from the first page of the current keyword.
                page = 1;
                getSearchData(true,page);
            }
        });

        recycleViewSearch = (RecyclerView) findViewById(R.id.recycleViewSearch);
        // The history list is shown first; the grid stays hidden until a search starts.
        recycleViewSearch.setVisibility(View.VISIBLE);
        searchKeyLists = new ArrayList<>();
        searchListAdapter = new SearchListAdapter(this,searchKeyLists);
        recycleViewSearch.setLayoutManager(new LinearLayoutManager(this));
        recycleViewSearch.setAdapter(searchListAdapter);
        searchListAdapter.setCallBackListener(new SearchListAdapter.OnCallBackListener() {
            @Override
            public void onItemClick(int position) {
                searchList(position);
            }

            @Override
            public void deleteOne(int position) {
                deleteOneKey(position);
            }

            @Override
            public void deleteAll() {
                deleteAllKey();
            }
        });


        gridView = (PullToRefreshGridView) findViewById(R.id.gridView);
        gridView.setVisibility(View.GONE);
        // Only pull-down refresh is enabled; further pages come from the last-item listener
        // instead of a pull-up gesture.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        gridView.setOnPullEventListener(gridViewOnPullEventListener);
        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setOnRefreshListener(mRefreshListener);
        gridView.setOnLastItemVisibleListener(mLastItemListener);
        gridView.dismissFooterView();

        cardList = new ArrayList<>();
        cardListAdapter = new CardListAdapter(this, cardList);
        gridView.setAdapter(cardListAdapter);
    }

    private void createListener() {
        gridViewOnPullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {

                if (state == PullToRefreshBase.State.RESET) {
                    try {

                        // On RESET, the label is set to the current date and time, so it shows
                        // when the last refresh ended; formatting errors are only printed.
                        String label = DateUtils.formatDateTime(getBaseContext(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        // 显示最后更新的时间
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间:" + label);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                    // 下拉可以刷新
                    refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_label));

                } else if (state == PullToRefreshBase.State.RELEASE_TO_REFRESH) {
                    // 松开刷新
                    refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_release_label));

                } else if (state == PullToRefreshBase.State.REFRESHING) {
                    // 正在刷新...
                    refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_refreshing_label));
                    // While refreshing, the pull label is changed and the header also gets the
                    // progress drawable.
                    refreshView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.global_progress_loading));

                } else if (state == PullToRefreshBase.State.MANUAL_REFRESHING) {
                    // 手动刷新显示的状态
                }
            }
        };

        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The grid position indexes cardList directly, and the card id is passed to the
                // detail screen under the key "cardId".
                bundle.putString("cardId", cardList.get(position).getId());
                ActivityUtils.next(SearchCardActivity.this, CardDetailActivity.class, bundle);
            }
        };

        mRefreshListener = new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down always reloads page 1 and replaces the grid contents on success.
                getSearchData(true, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }

        };

        mLastItemListener = new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                try {
                    // Example: with 20 cards shown and listTotal 45, page 2 is requested; the flag
                    // blocks repeat calls while that request is pending and is cleared in both
                    // result handlers.
                    if (cardList != null && cardList.size() < listTotal && !isLoadingMore) {
                        isLoadingMore = true;
                        getSearchData(false, page + 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    //读取历史记录的值
    private void initData() {
         // Replaces the empty list made in initView with the stored one and gives it to the
         // adapter; later edits work on this new list.
         searchKeyLists = saveSearchKeyUtil.getSearchKeyList(this);
        searchListAdapter.setLists(searchKeyLists);
        checkSearchNoData();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.ivBack){
                finish();
            }else if(view.getId() == R.id.tvSearch){
                checkSearchKey();
            }else if(view.getId() == R.id.ivDelete){
                clearEditText();

            }
        }
    };

    private void clearEditText() {
        etCardName.setText("");
        ivDelete.setVisibility(View.GONE);
    }

    //清除全部搜索历史记录
    private void deleteAllKey() {
        searchKeyLists.clear();
        saveSearchKeyUtil.clearAll(this);
        searchListAdapter.setLists(searchKeyLists);
        checkSearchNoData();
    }

    //单个删除搜索历史记录
    private void deleteOneKey(int position) {
        searchKeyLists.remove(position);
        searchListAdapter.setLists(searchKeyLists);
        saveSearchKeyUtil.saveSearchKeyList(this,searchKeyLists);
        checkSearchNoData();
    }

    //验证搜索历史记录是否有值
    private void checkSearchNoData() {
        // Only the empty state is set here; a non-empty history does not hide the status view.
        if (searchKeyLists.size() == 0){
            statusView.setEmptyAttention(R.drawable.no_data,"没有搜索历史");
            statusView.showEmpty();
        }
    }

    //检验搜索的key值
    private void checkSearchKey() {
        // A keyword made only of spaces counts as empty and shows a toast instead of searching.
        if(TextUtils.isEmpty(etCardName.getText().toString().trim())){
            ToastUtil.showToast(this,"请输入卡牌名称");
        }else{
            hideSoftInput(this);
            recycleViewSearch.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            statusView.showLoading();
            //先保存搜索的关键字
            boolean isRepeat = false;
            // The loop does not stop at a match; a repeated keyword keeps its current place and
            // the history is not saved again.
            for(int i=0;i<searchKeyLists.size();i++){
                if(searchKeyLists.get(i).equals(etCardName.getText().toString().trim())){
                    isRepeat = true;
                }
            }
            if(!isRepeat){
                // Example: with [e, d, c, b, a] and new word f, the last entry a is dropped and f
                // goes in front, giving [f, e, d, c, b].
                if(searchKeyLists.size()==5){
                    searchKeyLists.remove(4);
                }
                searchKeyLists.add(0,etCardName.getText().toString().trim());
                saveSearchKeyUtil.saveSearchKeyList(this,searchKeyLists);
            }

            // 显示结果
            searchName =etCardName.getText().toString().trim();
            // searchName is set first because getSearchData reads the field, not the edit box.
            getSearchData(true,1);
        }
    }

    //搜索历史记录的搜索
    private void searchList(int pos) {
        recycleViewSearch.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        statusView.showLoading();
        // Setting the edit text fires the TextWatcher, so the delete icon appears; a search from
        // history neither reorders nor saves the history.
        searchName = searchKeyLists.get(pos);
        etCardName.setText(searchName);
        getSearchData(true,1);
    }

    /**
     * The page parameter shadows the field, so the request asks for the given page while the field
     * changes only after success.
     */
    private void getSearchData(final boolean isRefresh, final int page){
        // The subscription is added to the composite so onDestroy can cancel it; the request runs
        // on an io thread and both handlers run on the main thread.
        disposable.add(ArtifactServiceModel.INSTANCE.searchCard(searchName,page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result<List<CardListBean>>>() {
                    @Override
                    public void accept(Result<List<CardListBean>> result) throws Exception {
                        statusView.loadComplete();
                        gridView.onRefreshComplete();
                        // Cleared before the list is handled so the next last-item event can ask
                        // for the following page.
                        isLoadingMore = false;
                        listTotal = result.getList_total();
                        List<CardListBean> list = result.getData();
                        // Null data becomes an empty list, so a refresh with no data clears the
                        // grid and shows the empty state instead of failing in addAll.
                        list = list == null ? new ArrayList<CardListBean>() : list;
                        getListSuccess(isRefresh,list);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        gridView.onRefreshComplete();
                        isLoadingMore = false;
                        // The failure view replaces the grid when nothing is loaded or a new search
                        // put up the loading cover. A failed pull-down or next-page request keeps
                        // the cards already shown.
                        if(cardList == null || cardList.size()==0 || statusView.getVisibility() == View.VISIBLE){
                            statusView.showFailed();
                        }
                    }
                }));
    }

    private void getListSuccess(boolean isRefresh,List<CardListBean> list){

        // A refresh resets page to 1 and drops old cards; a next-page result moves page forward by
        // one. Example: page 2 loaded while page was 1 makes it 2.
        if (isRefresh) {
            page = 1;
            cardList.clear();
        } else {
            page += 1;
        }
        cardList.addAll(list);
        cardListAdapter.setLists(cardList);
        // The empty state appears only when the whole list is empty, not when a later page adds
        // nothing.
        if (cardList.size() ==0){
            statusView.setEmptyAttention(R.drawable.no_data,"没有没有搜索到相关卡牌");
            statusView.showEmpty();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels pending requests so their handlers do not touch views after the
        // activity is destroyed.
        disposable.dispose();
    }

    public static void hideSoftInput(Activity activity){
        InputMethodManager inputMethodManager = (InputMethodManager)activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without an input method manager there is nothing to hide.
        if (inputMethodManager == null) {
            return;
        }
        View currentFocusView = activity.getCurrentFocus();
        // With nothing focused, a fresh View made on this activity stands in, so there is still a
        // view to pass the window token from.
        if (currentFocusView == null) {
            currentFocusView = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(
                currentFocusView.getWindowToken(),
                0);
    }
}
