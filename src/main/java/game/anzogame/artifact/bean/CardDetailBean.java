/*
 * A plain data holder for one card's detail, with field names that match the JSON keys in the
 * sample below. Counts and costs are kept as strings, not numbers. Attribute, colour and quality
 * are nested objects, and skills come as a list. relation holds more CardDetailBean objects, so
 * related cards can carry their own relations in turn. ArtifactService.getCardDetail returns this
 * type inside its Result wrapper.
 */
package game.anzogame.artifact.bean;

import java.util.List;

public class CardDetailBean {

    /**
     * id : 1
     * card_name : 复活
     * magic_cost : 5
     * attack : 0
     * defense : 6
     * hp : 0
     * gold_cost : 0
     * is_new : false
     * attribute : {"id":"15","attribute_name":"技能","attribute_icon":"jineng.pngh"}
     * colour : {"id":"10","colour_name":"全职业","colour_colour":"#0057FF"}
     * quality : {"id":"10","quality_name":"基础","quality_colour":"#7ED321","quality_icon":".png"}
     * skill : [{"skill_img_ossdata":".png","skill_name":"","skill_decs":"将一个位于火堆的角色卡回复到你的手牌中。","skill_attribute":[]}]
     * relation : []
     */

    private String id;
    /**
     * Display name of the card, such as the sample's 复活.
     */
    private String card_name;
    /**
     * Not in the sample above; a response without this key leaves it null.
     */
    private String card_img_ossdata;
    /**
     * Kept as text, such as "5" in the sample; callers must parse it before doing any arithmetic.
     */
    private String magic_cost;
    /**
     * Text like the other stats; the sample gives "0".
     */
    private String attack;
    /**
     * The sample gives "6".
     */
    private String defense;
    private String hp;
    private String gold_cost;
    /**
     * A primitive, so a missing key reads as false and never as null.
     */
    private boolean is_new;
    /**
     * Each nested object stays null when its key is missing from the response.
     */
    private Attribute attribute;
    private Colour colour;
    private Quality quality;
    /**
     * The sample holds a single skill entry.
     */
    private List<Skill> skill;
    /**
     * Same type as the enclosing class, so each related card carries every field, its own relation
     * list included. The sample gives an empty array.
     */
    private List<CardDetailBean> relation;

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

    public String getMagic_cost() {
        return magic_cost;
    }

    public void setMagic_cost(String magic_cost) {
        this.magic_cost = magic_cost;
    }

    public String getAttack() {
        return attack;
    }

    public void setAttack(String attack) {
        this.attack = attack;
    }

    public String getDefense() {
        return defense;
    }

    public void setDefense(String defense) {
        this.defense = defense;
    }

    public String getHp() {
        return hp;
    }

    public void setHp(String hp) {
        this.hp = hp;
    }

    public String getGold_cost() {
        return gold_cost;
    }

    public void setGold_cost(String gold_cost) {
        this.gold_cost = gold_cost;
    }

    /**
     * Named "is" plus the field name, following the bean rule for boolean getters.
     */
    public boolean isIs_new() {
        return is_new;
    }

    public void setIs_new(boolean is_new) {
        this.is_new = is_new;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    public Colour getColour() {
        return colour;
    }

    public void setColour(Colour colour) {
        this.colour = colour;
    }

    public Quality getQuality() {
        return quality;
    }

    public void setQuality(Quality quality) {
        this.quality = quality;
    }

    public List<Skill> getSkill() {
        return skill;
    }

    public void setSkill(List<Skill> skill) {
        this.skill = skill;
    }

    public List<CardDetailBean> getRelation() {
        return relation;
    }

    public void setRelation(List<CardDetailBean> relation) {
        this.relation = relation;
    }

    /**
     * One skill of the card: an image, a name, a description in skill_decs and a list of attribute
     * strings.
     */
    public class Skill{
        /**
         * skill_img_ossdata : .png
         * skill_name :
         * skill_decs : 将一个位于火堆的角色卡回复到你的手牌中。
         * skill_attribute : []
         */

        private String skill_img_ossdata;
        /**
         * May be an empty string, as in the sample.
         */
        private String skill_name;
        private String skill_decs;
        /**
         * Plain strings; the sample gives an empty list.
         */
        private List<String> skill_attribute;

        public List<String> getSkill_attribute() {
            return skill_attribute;
        }

        public void setSkill_attribute(List<String> skill_attribute) {
            this.skill_attribute = skill_attribute;
        }

        public String getSkill_decs() {
            return skill_decs;
        }

        public void setSkill_decs(String skill_decs) {
            this.skill_decs = skill_decs;
        }

        public String getSkill_img_ossdata() {
            return skill_img_ossdata;
        }

        public void setSkill_img_ossdata(String skill_img_ossdata) {
            this.skill_img_ossdata = skill_img_ossdata;
        }

        public String getSkill_name() {
            return skill_name;
        }

        public void setSkill_name(String skill_name) {
            this.skill_name = skill_name;
        }
    }

    /**
     * Quality tier of the card, with a display name, an icon and a colour.
     */
    public class Quality{
        /**
         * id : 10
         * quality_name : 基础
         * quality_colour : #7ED321
         * quality_icon : .png
         */

        private String id;
        private String quality_name;
        /**
         * A colour written as "#RRGGBB" text, for example "#7ED321"; callers must turn it into a
         * colour value themselves.
         */
        private String quality_colour;
        private String quality_icon;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getQuality_colour() {
            return quality_colour;
        }

        public void setQuality_colour(String quality_colour) {
            this.quality_colour = quality_colour;
        }

        public String getQuality_icon() {
            return quality_icon;
        }

        public void setQuality_icon(String quality_icon) {
            this.quality_icon = quality_icon;
        }

        public String getQuality_name() {
            return quality_name;
        }

        public void setQuality_name(String quality_name) {
            this.quality_name = quality_name;
        }
    }

    /**
     * Class grouping of the card, such as 全职业 in the sample, with its own display colour.
     */
    public class Colour{
        /**
         * id : 10
         * colour_name : 全职业
         * colour_colour : #0057FF
         */

        private String id;
        private String colour_name;
        /**
         * Also "#RRGGBB" text, for example "#0057FF".
         */
        private String colour_colour;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getColour_colour() {
            return colour_colour;
        }

        public void setColour_colour(String colour_colour) {
            this.colour_colour = colour_colour;
        }

        public String getColour_name() {
            return colour_name;
        }

        public void setColour_name(String colour_name) {
            this.colour_name = colour_name;
        }
    }

    /**
     * Attribute type of the card, with its name and an icon file name.
     */
    public class Attribute{
        /**
         * id : 15
         * attribute_name : 技能
         * attribute_icon : jineng.pngh
         */

        private String id;
        private String attribute_name;
        private String attribute_icon;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAttribute_icon() {
            return attribute_icon;
        }

        public void setAttribute_icon(String attribute_icon) {
            this.attribute_icon = attribute_icon;
        }

        public String getAttribute_name() {
            return attribute_name;
        }

        public void setAttribute_name(String attribute_name) {
            this.attribute_name = attribute_name;
        }
    }
}
