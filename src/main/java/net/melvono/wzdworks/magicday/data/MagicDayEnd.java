/*
 * Data holder for a result string, a message, a code and a list of EndData entries, each nesting
 * TagUrl and EndTag records.
 */
package net.melvono.wzdworks.magicday.data;

import java.util.ArrayList;

public class  MagicDayEnd {
    public String result;
    public String msg;
    public String code;
    /**
     * Stays null until assigned; no default list is created, so callers must check before
     * iterating.
     */
    public ArrayList<EndData> data;

    public class EndData {
        public String advertiser;
        public String start_date;
        public String end_date;
        public String image_url;
        public String lang;
        public String randing_url;
        public TagUrl tag_url;

        public class TagUrl{
            public EndTag end_tag;
            /**
             * Three levels of non-static nesting, so each EndTag needs enclosing TagUrl, EndData
             * and MagicDayEnd instances.
             */
            public class EndTag{
                public String show;
                public String click;
            }
        }
    }

}
