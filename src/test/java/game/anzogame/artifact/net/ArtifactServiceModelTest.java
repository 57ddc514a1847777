/*
 * Calls each ArtifactServiceModel request against the card server and checks the parsed beans:
 * card list paging and totals, an attribute filter, a name search, the filter lists, a card detail
 * with skills and related cards, and a missing card. blockingFirst waits for the first emitted
 * Result, so the calls run without any activity or threading.
 */
package game.anzogame.artifact.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.anzogame.support.component.retrofit.bean.Result;

import game.anzogame.artifact.Harness;
import game.anzogame.artifact.bean.CardDetailBean;
import game.anzogame.artifact.bean.CardListBean;
import game.anzogame.artifact.bean.FilterDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtifactServiceModelTest {

    @Test
    public void serviceCallsReachServerAndParse() throws Exception {
        // This class has no @Before, so the server is started inside the test.
        Harness.startServer(0);
        ArtifactServiceModel model = ArtifactServiceModel.INSTANCE;

        // Seven empty filters, then page 2. Page 2 holds 7 of the 28 cards and begins at id "22",
        // so page 1 holds 21, which is the count the list screens wait for.
        Result<List<CardListBean>> page2 = model.getCardList("", "", "", "", "", "", "", 2).blockingFirst();
        assertEquals(7, page2.getData().size());
        assertEquals(28, page2.getList_total());
        assertEquals("22", page2.getData().get(0).getId());
        // The first argument "1" alone narrows the total to 5.
        assertEquals(5, model.getCardList("1", "", "", "", "", "", "", 1).blockingFirst().getList_total());

        Result<List<CardListBean>> found = model.searchCard("龙", 1).blockingFirst();
        assertEquals(1, found.getList_total());
        assertEquals("深渊巨龙", found.getData().get(0).getCard_name());

        FilterDataBean filters = model.getFilterData().blockingFirst().getData();
        // Each of the four filter lists begins with the same 全部 entry.
        assertEquals(Arrays.asList("全部", "全部", "全部", "全部"), Arrays.asList(filters.getAttribute().get(0).getName(),
                filters.getColour().get(0).getColour_name(), filters.getQuality().get(0).getQuality_name(),
                filters.getMagic_cost().get(0).getValue()));

        CardDetailBean card = model.getCardDetail("1").blockingFirst().getData();
        assertEquals(Arrays.asList("赤焰剑士", "英雄", "红色", "#E53935", "传说", "5", "0"), Arrays.asList(card.getCard_name(),
                card.getAttribute().getAttribute_name(), card.getColour().getColour_name(), card.getColour().getColour_colour(),
                card.getQuality().getQuality_name(), card.getMagic_cost(), card.getGold_cost()));
        assertEquals(2, card.getSkill().size());
        assertEquals(Arrays.asList("主动", "近战"), card.getSkill().get(0).getSkill_attribute());
        // Related cards come back as full detail objects, in the card's relation order.
        assertEquals(Arrays.asList("6", "14"), Arrays.asList(card.getRelation().get(0).getId(), card.getRelation().get(1).getId()));
        assertEquals("烈焰冲击", card.getRelation().get(0).getCard_name());

        // An unknown id fails the request, and blockingFirst rethrows the stream's error, wrapping
        // a checked one in a RuntimeException.
        assertThrows(RuntimeException.class, () -> model.getCardDetail("999").blockingFirst());
    }
}
