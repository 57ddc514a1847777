/*
 * Declares four form-encoded POST calls to Retrofit, all sent to the base URL ("."). The server
 * tells them apart by the "api" field, and the other fields go out as "params[...]" keys. Each
 * call returns a Flowable of the shared Result wrapper.
 */
package game.anzogame.artifact.net;

import com.anzogame.support.component.retrofit.bean.Result;

import game.anzogame.artifact.bean.CardDetailBean;
import game.anzogame.artifact.bean.CardListBean;
import game.anzogame.artifact.bean.FilterDataBean;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ArtifactService {

    @FormUrlEncoded
    @POST(".")
    Flowable<Result<List<CardListBean>>> getCardList(
            @Field("api") String api,
            @Field("params[attribute_id]") String attribute_id,
            @Field("params[colour_id]") String colour_id,
            @Field("params[goods_type_id]") String goods_type_id,
            @Field("params[magic_cost]") String magic_cost,
            @Field("params[max_gold_cost]") String max_gold_cost,
            @Field("params[min_gold_cost]") String min_gold_cost,
            @Field("params[quality_id]") String quality_id,
            @Field("params[page]") int page,
            @Field("params[page_size]") int page_size
    );

    /**
     * Sends only the name and the paging fields, so no filter keys go with a search.
     */
    @FormUrlEncoded
    @POST(".")
    Flowable<Result<List<CardListBean>>> searchCard(
            @Field("api") String api,
            @Field("params[name]") String name,
            @Field("params[page]") int page,
            @Field("params[page_size]") int page_size
    );

    @FormUrlEncoded
    @POST(".")
    Flowable<Result<FilterDataBean>> getFilterData(
            @Field("api") String api
    );

    /**
     * Returns one card's full detail, selected by its id.
     */
    @FormUrlEncoded
    @POST(".")
    Flowable<Result<CardDetailBean>> getCardDetail(
            @Field("api") String api,
            @Field("params[card_id]") String card_id
    );

}
