/*
 * Drives SearchCardActivity under Robolectric against the card server that Harness starts before
 * each test. The tests cover the input checks, searching by button and by keyboard, no match,
 * pull-to-refresh, failure and retry, and the saved search history. launch caches the input box,
 * the inner result grid and the history list; search types a name and taps the search button.
 * saved reads the stored keys through SaveSearchKeyUtil, which is what a later launch shows, as
 * the relaunch in the history test confirms. Tests that seed history must save it before launch.
 */
package game.anzogame.artifact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.anzogame.support.lib.pullToRefresh.PullToRefreshGridView;

import game.anzogame.artifact.Harness;
import game.anzogame.artifact.R;
import game.anzogame.artifact.bean.CardListBean;
import game.anzogame.artifact.util.SaveSearchKeyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchCardActivityTest {

    /**
     * Set by each launch; historyKeeps... relaunches, and these then point at the new instance.
     */
    private SearchCardActivity activity;
    private EditText box;
    private GridView grid;
    private RecyclerView history;

    @Before
    public void setUp() throws Exception {
        Harness.startServer(0);
    }

    private void launch() {
        activity = Robolectric.buildActivity(SearchCardActivity.class, new Intent()).setup().get();
        box = (EditText) activity.findViewById(R.id.etCardName);
        grid = ((PullToRefreshGridView) activity.findViewById(R.id.gridView)).getRefreshableView();
        history = (RecyclerView) activity.findViewById(R.id.recycleViewSearch);
    }

    private void search(String name) {
        box.setText(name);
        activity.findViewById(R.id.tvSearch).performClick();
    }

    /**
     * An empty list means the status view shows no text, which the tests treat as the idle state.
     */
    private List<String> status() {
        return Harness.texts(activity.findViewById(R.id.statusView));
    }

    /**
     * Reads only the laid-out child rows, so callers first wait for getChildCount to reach the
     * expected number.
     */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < history.getChildCount(); i++) {
            names.add(((TextView) history.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    private List<String> saved() {
        // Reads through the application context, so it sees keys saved by any activity instance,
        // including one already finished.
        return new SaveSearchKeyUtil().getSearchKeyList(RuntimeEnvironment.getApplication());
    }

    @Test
    public void emptyInputToastsAndClearButtonAndBackWork() {
        launch();
        // With no saved keys, a fresh screen shows the no-history text.
        assertEquals(Collections.singletonList("没有搜索历史"), status());
        search("");
        assertEquals("请输入卡牌名称", ShadowToast.getTextOfLatestToast());
        search("   ");
        // A blank "   " is refused like "", giving a second toast, and nothing is saved.
        assertEquals(2, ShadowToast.shownToastCount());
        // The condition holds at once; the call only lets pending main-looper work run before the
        // grid is checked.
        Harness.until("a looper turn", () -> true);
        assertEquals(View.GONE, activity.findViewById(R.id.gridView).getVisibility());
        assertEquals(Collections.singletonList("没有搜索历史"), status());
        assertTrue(saved().isEmpty());

        View clear = activity.findViewById(R.id.ivDelete);
        box.setText("");
        // The clear button follows the text: hidden when it is empty and shown as soon as there is
        // text.
        assertEquals(View.GONE, clear.getVisibility());
        box.setText("剑");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchShowsMatchesAndOpensDetail() {
        launch();
        search("剑");
        // The history hides as soon as the search is tapped, before results arrive.
        assertEquals(View.GONE, history.getVisibility());
        Harness.until("the results", () -> Harness.texts(grid).containsAll(Arrays.asList("赤焰剑士", "锋利短剑")));
        assertEquals(2, grid.getCount());

        // The expected id is taken from the adapter before the tap, so the check does not rely on
        // a fixed id.
        CardListBean second = (CardListBean) grid.getItemAtPosition(1);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(second.getId(), next.getStringExtra("cardId"));
    }

    @Test
    public void keyboardSearchAndNoMatch() {
        launch();
        box.setText("龙");
        // IME_ACTION_SEARCH stands for the keyboard's search key, which runs the same search as
        // the button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Harness.until("the dragon", () -> Harness.texts(grid).contains("深渊巨龙"));
        assertEquals(1, grid.getCount());

        search("不存在");
        Harness.until("the empty state", () -> status().contains("没有没有搜索到相关卡牌"));
        assertEquals(0, grid.getCount());
    }

    @Test
    public void pullDownRefreshesResults() {
        launch();
        search("剑");
        Harness.until("the results", () -> grid.getCount() == 2);
        PullToRefreshGridView pull = (PullToRefreshGridView) activity.findViewById(R.id.gridView);
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 450, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 450, 0));
        assertTrue(Harness.texts(pull.getLoadingLayoutProxy()).contains("正在刷新…"));
        Harness.until("the refresh time", () -> Harness.texts(pull.getLoadingLayoutProxy()).stream()
                .anyMatch(label -> label.startsWith("上次刷新时间:")));
        assertEquals(2, grid.getCount());
    }

    @Test
    public void failureShowsRetryThatLoads() throws Exception {
        launch();
        // The server stops after launch, so only the search fails.
        Harness.stopServer();
        search("甲");
        Harness.until("the failed state", () -> status().contains("加载失败，点击重试"));
        Harness.startServer(0);
        activity.findViewById(R.id.statusView).performClick();
        // The retry runs "甲", which returns 3 cards and leaves the status view empty.
        Harness.until("the results", () -> grid.getCount() == 3 && status().isEmpty());

        // A new search that fails shows the retry over the earlier results, and the retry runs it.
        Harness.stopServer();
        search("剑");
        Harness.until("the failed state", () -> status().contains("加载失败，点击重试"));
        Harness.startServer(0);
        activity.findViewById(R.id.statusView).performClick();
        Harness.until("the results", () -> grid.getCount() == 2 && status().isEmpty());
    }

    @Test
    public void historyKeepsFiveNewestFirstWithoutRepeatsAcrossRestarts() {
        launch();
        // The searches do not wait for results, because history is saved when the search is
        // tapped. Trace: 甲, 龙, 剑, 之, 巨 fill five slots newest first. The repeated 龙 leaves the
        // list unchanged, and 不存在 goes in front and pushes out 甲. A search with no match is still
        // kept.
        for (String key : new String[]{"甲", "龙", "剑", "之", "巨", "龙", "不存在"}) {
            search(key);
        }
        List<String> expected = Arrays.asList("不存在", "巨", "之", "剑", "龙");
        assertEquals(expected, saved());
        // The activity is finished and launched again, so the rows below come from storage.
        activity.finish();

        launch();
        Harness.until("the history rows", () -> history.getChildCount() == 5);
        assertEquals(expected, rows());
        // With history present, no status text shows.
        assertTrue(status().isEmpty());
    }

    @Test
    public void tappingAnEntrySearchesIt() {
        new SaveSearchKeyUtil().saveSearchKeyList(RuntimeEnvironment.getApplication(), Arrays.asList("剑", "龙"));
        launch();
        Harness.until("the history rows", () -> history.getChildCount() == 2);
        // Row 1 is 龙, so tapping it fills the box with 龙 and searches for it.
        history.getChildAt(1).performClick();
        assertEquals("龙", box.getText().toString());
        assertEquals(View.GONE, history.getVisibility());
        Harness.until("the dragon", () -> Harness.texts(grid).contains("深渊巨龙"));
        // Tapping an existing entry does not reorder the saved list.
        assertEquals(Arrays.asList("剑", "龙"), saved());
    }

    @Test
    public void deleteOneThenAll() {
        new SaveSearchKeyUtil().saveSearchKeyList(RuntimeEnvironment.getApplication(), Arrays.asList("剑", "龙", "甲"));
        launch();
        Harness.until("the history rows", () -> history.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            // Only the last row (i == 2) shows delete-all; isShown also requires every ancestor to
            // be visible.
            assertEquals(i == 2, history.getChildAt(i).findViewById(R.id.rlDeleteAll).isShown());
        }

        // Deletes the middle row, 龙, from the screen and from storage.
        history.getChildAt(1).findViewById(R.id.imgDelete).performClick();
        Harness.until("two rows", () -> history.getChildCount() == 2);
        assertEquals(Arrays.asList("剑", "甲"), rows());
        assertEquals(Arrays.asList("剑", "甲"), saved());

        // After that deletion, the last row is index 1, so the delete-all control is now there.
        history.getChildAt(1).findViewById(R.id.rlDeleteAll).performClick();
        Harness.until("no rows", () -> history.getChildCount() == 0);
        assertTrue(saved().isEmpty());
        // Once all rows are deleted, the no-history text returns.
        assertEquals(Collections.singletonList("没有搜索历史"), status());
    }
}
