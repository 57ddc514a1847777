package game.anzogame.artifact.bean;

/**
 * One entry of the card list and search results. Field names mirror the response keys.
 */
public class CardListBean {

    /**
     * id : 1
     * card_name : 复活
     * card_img_ossdata : .png
     */

    private String id;
    private String card_name;
    private String card_img_ossdata;

    public String getId() {
        return id;
    }

    public String getCard_name() {
        return card_name;
    }

    public String getCard_img_ossdata() {
        return card_img_ossdata;
    }
}
