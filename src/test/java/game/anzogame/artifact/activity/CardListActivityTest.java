/*
 * Drives CardListActivity under Robolectric against the card server that Harness starts before
 * each test. The tests cover loading the first page, failure and retry with and without a network,
 * the four filter popups alone and combined, paging from the last item, the pull-to-refresh labels
 * and the screens opened from the grid and the top bar. launch creates the activity and caches the
 * grid and the status view, which waitLoaded, name, pick and caption then read, so every test
 * calls launch before using them. Loads are asynchronous, so each step that starts one is followed
 * by a wait through Harness.until before counts are asserted.
 */
package game.anzogame.artifact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.anzogame.support.lib.pullToRefresh.PullToRefreshBase;
import com.anzogame.support.lib.pullToRefresh.PullToRefreshGridView;

import game.anzogame.artifact.Harness;
import game.anzogame.artifact.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * NATIVE graphics mode has Robolectric draw with real native graphics, so the grid and popups get
 * real measurements.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardListActivityTest {

    /**
     * Set by launch and replaced on each call, so the helpers always read the most recently
     * launched activity.
     */
    private Activity activity;
    private GridView grid;
    private View statusView;

    @Before
    public void setUp() throws Exception {
        // Each test starts with the server up; tests that need a failed load stop it themselves
        // and bring it back with restartServer.
        Harness.startServer(0);
    }

    private void launch() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found right away.
        activity = Robolectric.buildActivity(CardListActivity.class, new Intent()).setup().get();
        // The layout's gridView is the pull-to-refresh wrapper, while the adapter and items live
        // on the inner GridView that getRefreshableView returns.
        grid = ((PullToRefreshGridView) activity.findViewById(R.id.gridView)).getRefreshableView();
        statusView = activity.findViewById(R.id.statusView);
    }

    private void waitLoaded(int count) {
        // Both checks are needed because a reload can end with the same count it began with. After
        // the weapon filter shows 3 cards, the gold-range pick also expects 3, so only the hidden
        // status view shows that the new load has finished.
        Harness.until(count + " cards", () -> statusView.getVisibility() == View.GONE && grid.getCount() == count);
    }

    private String name(int position) {
        // Builds a fresh item view from the adapter instead of reading a laid-out child, so
        // off-screen positions such as 27 can be read.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tvCardName)).getText().toString();
    }

    /** Opens a filter popup and taps its entry at that position; false when no popup opened. */
    private boolean pick(int bar, int position) {
        // The popup from an earlier click stays the "latest" one, so it is kept here to tell
        // whether this click opened anything.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        activity.findViewById(bar).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The && binds tighter than ||, so a click counts as failed when no popup ever existed, or
        // when the latest is still the earlier one and it is closed. A reused popup that is
        // showing again counts as opened.
        if (popup == null || popup == before && !popup.isShowing()) {
            return false;
        }
        RecyclerView list = (RecyclerView) popup.getContentView().findViewById(R.id.recycleView);
        // The RecyclerView binds its rows only after layout, so this waits until the row at the
        // position exists before tapping it.
        Harness.until("the popup's entries", () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Tapping an entry must also close the popup.
        assertFalse(popup.isShowing());
        return true;
    }

    private String caption(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsFirstPage() {
        launch();
        waitLoaded(21);
        assertEquals("赤焰剑士", name(0));
        assertEquals(3, grid.getNumColumns());
    }

    @Test
    public void failureShowsRetryAndBannerWhenOffline() {
        Harness.stopServer();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored at the retry step.
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        // A null active network is what reads as offline here. With the server down but a network
        // present, the banner stays hidden, as the next test checks.
        network.setActiveNetworkInfo(null);
        launch();
        Harness.until("the failed state", () -> Harness.texts(statusView).contains("加载失败，点击重试"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlNoNetWork).getVisibility());
        // Without filter data the popups can't open.
        assertFalse(pick(R.id.rlAttr, 1));
        assertEquals("暂无卡牌属性筛选数据", ShadowToast.getTextOfLatestToast());

        network.setActiveNetworkInfo(online);
        // The server is restarted before the retry tap, so the retry has a server to reach.
        restartServer();
        statusView.performClick();
        // The loading text appears straight after the tap, before any reply arrives.
        assertTrue(Harness.texts(statusView).contains("加载中…"));
        waitLoaded(21);
        assertEquals(View.GONE, activity.findViewById(R.id.rlNoNetWork).getVisibility());
        // The retry reloaded the filter data too.
        assertTrue(pick(R.id.rlAttr, 1));
        waitLoaded(5);

        // A filter reload that fails shows the retry over the old cards, and the retry applies it.
        Harness.stopServer();
        // The pick still opens because the filter data loaded earlier; only the card reload fails.
        assertTrue(pick(R.id.rlAttr, 6));
        Harness.until("the failed state", () -> Harness.texts(statusView).contains("加载失败，点击重试"));
        restartServer();
        statusView.performClick();
        // The retry applies the weapon filter (entry 6), which gives the same 3 cards as in
        // attributeFilterSetsCaptionAndReloadsOnce.
        waitLoaded(3);
    }

    @Test
    public void failureWhileOnlineHidesBanner() {
        Harness.stopServer();
        launch();
        Harness.until("the failed state", () -> Harness.texts(statusView).contains("加载失败，点击重试"));
        assertEquals(View.GONE, activity.findViewById(R.id.rlNoNetWork).getVisibility());
    }

    @Test
    public void attributeFilterSetsCaptionAndReloadsOnce() {
        launch();
        waitLoaded(21);
        assertTrue(pick(R.id.rlAttr, 6));
        assertEquals("武器", caption(R.id.tvAttr));
        // Straight after the pick, the status view is showing for the reload.
        assertEquals(View.VISIBLE, statusView.getVisibility());
        waitLoaded(3);
        assertEquals("锋利短剑", name(0));

        // The same pick again does not reload.
        assertTrue(pick(R.id.rlAttr, 6));
        // The status view never reappears, so no reload started.
        assertEquals(View.GONE, statusView.getVisibility());

        // Same attribute id, another gold range: a new pick.
        assertTrue(pick(R.id.rlAttr, 9));
        assertEquals("10金以下", caption(R.id.tvAttr));
        waitLoaded(3);
        // Entry 0 sets the caption back to its default and drops the filter, so the unfiltered
        // first page of 21 returns.
        assertTrue(pick(R.id.rlAttr, 0));
        assertEquals("卡牌属性", caption(R.id.tvAttr));
        waitLoaded(21);
    }

    @Test
    public void colourQualityAndCostFiltersCombine() {
        launch();
        waitLoaded(21);
        // Each pick narrows the list together with the filters already set: red gives 8, and red
        // plus attribute entry 1 gives 2.
        assertTrue(pick(R.id.rlColor, 1));
        assertEquals("红色", caption(R.id.tvColor));
        waitLoaded(8);
        assertTrue(pick(R.id.rlAttr, 1));
        waitLoaded(2);

        assertTrue(pick(R.id.rlColor, 0));
        assertEquals("卡牌颜色", caption(R.id.tvColor));
        // Clearing the colour keeps the attribute filter, so the count is the attribute-only 5.
        waitLoaded(5);
        assertTrue(pick(R.id.rlQuality, 5));
        assertEquals("传说", caption(R.id.tvQuality));
        waitLoaded(2);

        assertTrue(pick(R.id.rlQuality, 0));
        assertEquals("卡牌品质", caption(R.id.tvQuality));
        waitLoaded(5);
        assertTrue(pick(R.id.rlCost, 9));
        assertEquals("8消耗", caption(R.id.tvCost));
        // waitLoaded cannot be used here, because an empty result leaves the status view visible
        // with its empty message.
        Harness.until("the empty state", () -> Harness.texts(statusView).contains("没有符合条件的卡牌"));
        assertEquals(0, grid.getCount());

        assertTrue(pick(R.id.rlCost, 0));
        assertEquals("法力消耗", caption(R.id.tvCost));
        waitLoaded(5);
    }

    @Test
    public void lastItemLoadsNextPageUntilTotal() throws Exception {
        launch();
        waitLoaded(21);
        grid.setSelection(20);
        // The last item reached again before page 2 arrives asks for nothing more.
        Field listener = CardListActivity.class.getDeclaredField("mLastItemListener");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnLastItemVisibleListener) listener.get(activity)).onLastItemVisible();
        // 21 cards from page 1 plus 7 from page 2 make the server's total of 28.
        waitLoaded(28);
        assertEquals("智慧宝珠", name(27));
        // The last item again, with all 28 held: no page 3 is asked for.
        grid.setSelection(0);
        Harness.until("the top", () -> grid.getFirstVisiblePosition() == 0);
        grid.setSelection(27);
        // There is no event to wait for when nothing should happen, so a fixed second gives any
        // page-3 request time to show up.
        long end = System.currentTimeMillis() + 1000;
        Harness.until("a second", () -> System.currentTimeMillis() > end);
        Field page = CardListActivity.class.getDeclaredField("page");
        page.setAccessible(true);
        assertEquals(2, page.getInt(activity));
        assertEquals(28, grid.getCount());
    }

    @Test
    public void pullDownRefreshesWithLabels() {
        launch();
        waitLoaded(21);
        PullToRefreshGridView pull = (PullToRefreshGridView) activity.findViewById(R.id.gridView);
        View header = pull.getLoadingLayoutProxy();
        long t = SystemClock.uptimeMillis();
        // One gesture: down at y 50, a move to 100 that only shows the pull label, a move to 450
        // past the release point, then up, which starts the refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
        assertTrue(Harness.texts(header).contains("下拉可以刷新"));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 450, 0));
        assertTrue(Harness.texts(header).contains("松开立即刷新"));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 450, 0));
        assertTrue(Harness.texts(header).contains("正在刷新…"));
        // The last-refresh time label appears once the refresh has finished.
        Harness.until("the refresh time", () -> Harness.texts(header).stream().anyMatch(label -> label.startsWith("上次刷新时间:")));
        // The refresh reloads the first page in place rather than appending to it.
        assertEquals(21, grid.getCount());
    }

    @Test
    public void topBarAndGridOpenScreens() {
        launch();
        waitLoaded(21);
        // The second grid item (position 1) opens the detail screen with card id "2".
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("cardId"));

        activity.findViewById(R.id.ivSearch).performClick();
        assertEquals(SearchCardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * startServer throws checked exceptions, so they are rethrown as AssertionError for test
     * methods that declare none.
     */
    private void restartServer() {
        try {
            Harness.startServer(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
