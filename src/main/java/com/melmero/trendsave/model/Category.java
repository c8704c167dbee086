package com.melmero.trendsave.model;

import java.util.List;

/**
 * A product category group of raw/category.json: its names, an icon drawable name and its subcategories.
 */
public class Category {
    String name;
    String name_eng;
    String icon;
    List<SubCategotry> list;

    public String getName() {
        return name;
    }

    public String getName_eng() {
        return name_eng;
    }

    public String getIcon() {
        return icon;
    }

    public List<SubCategotry> getList() {
        return list;
    }

    public static class SubCategotry {
        String code;
        String name;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
