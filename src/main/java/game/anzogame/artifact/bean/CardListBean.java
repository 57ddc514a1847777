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

    public void setId(String id) {
        this.id = id;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public String getCard_img_ossdata() {
        return card_img_ossdata;
    }

    public void setCard_img_ossdata(String card_img_ossdata) {
        this.card_img_ossdata = card_img_ossdata;
    }
}
