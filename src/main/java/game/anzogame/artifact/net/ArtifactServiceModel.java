/*
 * A single shared entry point to ArtifactService. It fills in each call's api name and a fixed
 * page size of 21, so callers pass only filters, a name or an id, and a page number.
 */
package game.anzogame.artifact.net;

import com.anzogame.support.component.retrofit.ServiceHttpMethods;
import com.anzogame.support.component.retrofit.bean.Result;

import game.anzogame.artifact.bean.CardDetailBean;
import game.anzogame.artifact.bean.CardListBean;
import game.anzogame.artifact.bean.FilterDataBean;

import io.reactivex.Flowable;

import java.util.List;

public enum  ArtifactServiceModel {
    /**
     * As an enum constant, INSTANCE exists only once per class loader.
     */
    INSTANCE;
    /**
     * Built once, when the enum is first used, with the Retrofit from ServiceHttpMethods, and then
     * shared by every call.
     */
    private ArtifactService artifactService = new ServiceHttpMethods().createRetrofit().create(ArtifactService.class);

    public Flowable<Result<List<CardListBean>>> getCardList(
            String attribute_id,
            String colour_id,
            String goods_type_id,
            String magic_cost,
            String max_gold_cost,
            String min_gold_cost,
            String quality_id,
            int page
            ) {
        // Every list page asks for 21 cards.
        return artifactService.getCardList("artifacthome.getlist",attribute_id,colour_id,goods_type_id,magic_cost,max_gold_cost,min_gold_cost,quality_id,page,21);
    }

    public Flowable<Result<List<CardListBean>>> searchCard(
            String name,
            int page
    ){
        // Uses the same api name as getCardList; only the name field and the missing filter keys
        // set a search apart.
        return artifactService.searchCard("artifacthome.getlist",name,page,21);
    }

    public Flowable<Result<FilterDataBean>> getFilterData(

    ) {
        // Sends nothing but the api name.
        return artifactService.getFilterData("artifacthome.getfilteinfo");
    }

    public Flowable<Result<CardDetailBean>> getCardDetail(
            String card_id
    ) {
        return artifactService.getCardDetail("artifacthome.getdetail",card_id);
    }

}
