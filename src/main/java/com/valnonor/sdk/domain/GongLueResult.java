/*
 * Parses a JSON object's "lists" array into ListsBean entries, each with a tag, post title and
 * url. A missing array gives an empty list, and missing keys become "" through optString.
 */
package com.valnonor.sdk.domain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯攻略列表
 */
public class GongLueResult {
    private final List<ListsBean> lists = new ArrayList<>();

    public GongLueResult(JSONObject json) {
        JSONArray array = json.optJSONArray("lists");
        // A null array stops the loop before length() is ever called.
        for (int i = 0; array != null && i < array.length(); i++) {
            lists.add(new ListsBean(array.optJSONObject(i)));
        }
    }

    public List<ListsBean> getLists() {
        // Returns the list itself, not a copy.
        return lists;
    }

    public static class ListsBean {
        private final String tag, post_title, url;

        ListsBean(JSONObject json) {
            tag = json.optString("tag");
            post_title = json.optString("post_title");
            url = json.optString("url");
        }

        public String getTag() {
            return tag;
        }

        public String getPost_title() {
            return post_title;
        }

        public String getUrl() {
            return url;
        }
    }
}
