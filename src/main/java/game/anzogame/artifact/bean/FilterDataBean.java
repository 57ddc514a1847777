/*
 * Holds the four lists that fill the card list's filter popups: attributes, colours, qualities and
 * magic costs. Every value, ids and colour codes included, is a String read through a getter, so
 * callers compare values with equals and parse colours themselves. Nothing in the class assigns a
 * field, so a list or value stays null until something fills it from outside.
 */
package game.anzogame.artifact.bean;

import java.util.List;

/**
 * Filter lists for the card list popups. Field names mirror the response keys.
 */
public class FilterDataBean {

    private List<Attribute> attribute;
    private List<Colour> colour;
    private List<Quality> quality;
    private List<MagicCost> magic_cost;

    public List<Attribute> getAttribute() {
        return attribute;
    }

    public List<Colour> getColour() {
        return colour;
    }

    public List<Quality> getQuality() {
        return quality;
    }

    public List<MagicCost> getMagic_cost() {
        return magic_cost;
    }

    /**
     * An attribute also carries a gold cost range and a goods type, which CardAttrPopWindow hands
     * to its listener with each null turned into "".
     */
    public class Attribute{
        /**
         * id : 15
         * name : 技能
         * min_gold_cost :
         * max_gold_cost :
         * goods_type_id :
         */

        private String id;
        private String name;
        private String min_gold_cost;
        private String max_gold_cost;
        private String goods_type_id;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMin_gold_cost() {
            return min_gold_cost;
        }

        public String getMax_gold_cost() {
            return max_gold_cost;
        }

        public String getGoods_type_id() {
            return goods_type_id;
        }
    }

    /**
     * colour_colour goes to Color.parseColor in CardColorPopWindow; a value it cannot parse throws
     * there, and the bind stops before that swatch's fill is set.
     */
    public class Colour{
        /**
         * id : 10
         * colour_name : 全职业
         * colour_colour : #0057FF
         */

        private String id;
        private String colour_name;
        private String colour_colour;

        public String getId() {
            return id;
        }

        public String getColour_name() {
            return colour_name;
        }

        public String getColour_colour() {
            return colour_colour;
        }
    }

    public class Quality{
        /**
         * id : 10
         * quality_name : 基础
         * quality_colour : #7ED321
         */

        private String id;
        private String quality_name;
        private String quality_colour;

        public String getId() {
            return id;
        }

        public String getQuality_name() {
            return quality_name;
        }

        public String getQuality_colour() {
            return quality_colour;
        }
    }

    /**
     * Both the id and the cost value are strings, so a cost compares as text, not as a number.
     */
    public class MagicCost{
        /**
         * id : 5
         * value : 5
         */

        private String id;
        private String value;

        public String getId() {
            return id;
        }

        public String getValue() {
            return value;
        }
    }
}
