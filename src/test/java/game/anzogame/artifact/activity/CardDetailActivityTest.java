/*
 * Tests CardDetailActivity end to end under Robolectric against the card server that Harness
 * starts. Each test launches the activity with a "cardId" extra and waits on the main looper until
 * the card is shown and the loading dialog has come and gone. It then checks views, dialogs,
 * toasts, logs and started intents. The server stays up across tests in one JVM;
 * failureThenRetryLoads stops it and starts it again on the port it had. Some checks reach private
 * members by reflection, and some read the package-visible loadingDialog field.
 */
package game.anzogame.artifact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.anzogame.GlobalDefine;

import game.anzogame.artifact.Harness;
import game.anzogame.artifact.R;
import game.anzogame.artifact.bean.CardDetailBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardDetailActivityTest {

    private CardDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        // startServer does nothing while the server runs, so this only restarts it when an earlier
        // test left it stopped.
        Harness.startServer(0);
    }

    private void launch(String cardId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardDetailActivity.class).putExtra("cardId", cardId);
        // setup() takes the activity through create, start, resume and visible, so its request is
        // under way when this returns.
        activity = Robolectric.buildActivity(CardDetailActivity.class, intent).setup().get();
    }

    /**
     * Waits for the card, then for the loading dialog to have been shown and dismissed once the
     * header snapshot is taken (so no late image callback leaks into the next test).
     */
    private void waitLoaded() {
        // A hidden status view alone is not taken as loaded; the card's class text must be filled
        // as well.
        Harness.until("the card", () -> activity.findViewById(R.id.statusView).getVisibility() == View.GONE
                && text(R.id.tvCardClass).length() > 0);
        // The latest shown dialog being this activity's loadingDialog proves it was shown; not
        // showing then means it was dismissed.
        Harness.until("the snapshot", () -> activity.loadingDialog != null
                && ShadowDialog.getLatestDialog() == activity.loadingDialog && !activity.loadingDialog.isShowing());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean costIcon(int res) {
        // getDrawable returns a new Drawable on each call, so the icon is matched by its shared
        // constant state rather than by identity.
        return ((ImageView) activity.findViewById(R.id.imgCardCost)).getDrawable().getConstantState()
                .equals(activity.getDrawable(res).getConstantState());
    }

    private ViewGroup group(int id) {
        return (ViewGroup) activity.findViewById(id);
    }

    @Test
    public void detailShowsCardSkillsAndRelated() {
        launch("1");
        waitLoaded();
        // Harness.texts lists only shown, non-empty TextViews in layout order, so hidden or empty
        // fields drop out of this list.
        assertEquals(Arrays.asList("英雄", "红色", "传说", "消耗5法力", "攻击值 7", "防御值 0", "生命值 11"),
                Harness.texts(activity.findViewById(R.id.rlShareContentOne)));
        assertTrue(costIcon(R.drawable.kptjxq_xh_ic));
        assertEquals(2, group(R.id.llSkillContent).getChildCount());
        assertEquals(Arrays.asList("烈焰斩", "主动 近战 ", "对相邻的敌方单位造成3点伤害。"),
                Harness.texts(group(R.id.llSkillContent).getChildAt(0)));
        assertEquals(2, group(R.id.llRelatedContent).getChildCount());
        assertTrue(Harness.texts(group(R.id.llRelatedContent)).containsAll(Arrays.asList("烈焰冲击", "熔岩魔像")));
    }

    @Test
    public void costTextsAndDetailWithoutSkillsOrRelations() {
        launch("11");
        waitLoaded();
        assertEquals("消耗0法力", text(R.id.tvCardCost));
        assertTrue(costIcon(R.drawable.kptjxq_xh_ic));
        assertEquals(View.GONE, activity.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgUpFlag).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvRelationStr).getVisibility());

        // Each launch replaces activity, so the checks that follow read the newest screen.
        launch("21");
        waitLoaded();
        assertEquals("5金币", text(R.id.tvCardCost));
        assertTrue(costIcon(R.drawable.kptjxq_jb_ic));

        launch("20");
        waitLoaded();
        assertEquals("", text(R.id.tvCardCost));
    }

    @Test
    public void failureThenRetryLoads() throws Exception {
        // With the server down the first request fails and the status view shows its retry text; a
        // click on it after the restart loads the card.
        Harness.stopServer();
        launch("1");
        Harness.until("the failed state", () -> Harness.texts(activity.findViewById(R.id.statusView)).contains("加载失败，点击重试"));
        Harness.startServer(0);
        activity.findViewById(R.id.statusView).performClick();
        waitLoaded();
        assertEquals("消耗5法力", text(R.id.tvCardCost));
    }

    @Test
    public void brokenImageAndRelatedCardWithoutAttributeOrQuality() throws Exception {
        launch("1");
        waitLoaded();
        Field field = CardDetailActivity.class.getDeclaredField("cardDetailBean");
        field.setAccessible(true);
        CardDetailBean bean = (CardDetailBean) field.get(activity);
        // The bean loaded for card 1 is edited in place: its image path is changed so the image
        // cannot load, and the first relation loses its attribute and quality.
        bean.setCard_img_ossdata(bean.getCard_img_ossdata().replace("card_hero", "missing"));
        bean.getRelation().get(0).setAttribute(null);
        bean.getRelation().get(0).setQuality(null);
        // Cleared so that the wait below can only pass on a dialog created by the second render.
        activity.loadingDialog = null;
        Method show = CardDetailActivity.class.getDeclaredMethod("getDetailDataSuccess");
        show.setAccessible(true);
        show.invoke(activity);
        // The re-render adds its rows after the two from the first load, so index 2 is the edited
        // relation.
        View row = group(R.id.llRelatedContent).getChildAt(2);
        assertEquals(View.GONE, row.findViewById(R.id.imgCardClass).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.imgCardQuality).getVisibility());
        // The dialog shown for the image goes when the image fails to load.
        Harness.until("the dialog's end", () -> activity.loadingDialog != null && !activity.loadingDialog.isShowing());
    }

    @Test
    public void headerCardShrinksWhileScrolling() {
        launch("1");
        waitLoaded();
        View card = activity.findViewById(R.id.imgCard);
        int width = card.getWidth();
        int height = card.getHeight();
        activity.findViewById(R.id.scrollView).scrollTo(0, 60);
        // The size is checked in a loop because the shrink may land on a later looper turn.
        Harness.until("the smaller card", () -> card.getWidth() < width && card.getHeight() < height);
    }

    @Test
    public void relatedCardOpensItsDetailAndBackFinishes() {
        launch("1");
        waitLoaded();
        group(R.id.llRelatedContent).getChildAt(1).findViewById(R.id.rlItemView).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardDetailActivity.class.getName(), next.getComponent().getClassName());
        // Child 1 of the related rows is the card with id "14" in this data.
        assertEquals("14", next.getStringExtra("cardId"));

        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareHandsEachPlatformItsContentAndSavesPicture() {
        launch("1");
        waitLoaded();
        // Both bitmap dimensions must start with a digit from 1 to 9, so a bitmap with a zero
        // dimension does not match.
        String bitmap = "shareBitmap=[1-9]\\d*x[1-9]\\d*";
        String[] expected = {
                "SINA_WEIBO: ShareContentModel\\{" + bitmap + ", imagePath=/.+\\.jpg, text=天辉夜魇.+, url=, titleUrl=\\}",
                "WX_FRIEND: ShareContentModel\\{" + bitmap + ", site=刀牌掌游宝, siteUrl=http://www.site.example\\}",
                "QQ_FRIEND: ShareContentModel\\{" + bitmap + ", imagePath=/.+\\.jpg, site=刀牌掌游宝, siteUrl=http://www.site.example\\}",
        };
        // expected[i] belongs to dialog item i. A fresh dialog is opened for each item, and the
        // last message logged under "ShareManager" is matched against it.
        for (int i = 0; i < expected.length; i++) {
            AlertDialog dialog = openShare();
            shadowOf(dialog).clickOnItem(i);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareManager");
            String msg = logs.get(logs.size() - 1).msg;
            assertTrue(msg, msg.matches(expected[i]));
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        }

        shadowOf(openShare()).clickOnItem(3);
        // Item 3 saves the picture; the toast is awaited because it may come on a later looper
        // turn.
        Harness.until("the saved toast", () -> "图片已保存到artifact/image".equals(ShadowToast.getTextOfLatestToast()));
        // listFiles gives null when the directory is missing, which fails the test with an
        // exception.
        File[] saved = new File(GlobalDefine.APP_PATH, "image").listFiles();
        assertTrue(saved.length > 0 && saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
    }

    private AlertDialog openShare() {
        activity.findViewById(R.id.ivShare).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Every opened dialog must list the four items in this order, which fixes the indices used
        // above.
        assertEquals(Arrays.asList("新浪微博", "微信好友", "QQ好友", "保存图片"),
                Arrays.asList(shadowOf(dialog).getItems()));
        return dialog;
    }
}
