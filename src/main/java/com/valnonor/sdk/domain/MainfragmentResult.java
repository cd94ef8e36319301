/*
 * Parses the home page reply into nested, read-only beans. Every level tolerates missing data: an
 * absent "c", "uinfo", "ginfo" or "post" becomes an empty JSON object, and absent strings become
 * "" through optString. So a chain such as getC().getUinfo().getNicename() never meets a null.
 */
package com.valnonor.sdk.domain;

import org.json.JSONObject;

/**
 * 主页信息：a 为 "1" 时 c 中有用户（uinfo）、游戏（ginfo）和活动（post）信息
 */
public class MainfragmentResult {
    private final String a;
    private final CBean c;

    public MainfragmentResult(JSONObject json) {
        // Kept as text and not checked here. A reply of {"a":"0"} still yields a full set of empty
        // beans, so callers must test getA() themselves.
        a = json.optString("a");
        JSONObject cJson = json.optJSONObject("c");
        // Falls back to an empty object so that CBean, and every bean below it, always exists.
        c = new CBean(cJson == null ? new JSONObject() : cJson);
    }

    public String getA() {
        return a;
    }

    public CBean getC() {
        return c;
    }

    public static class CBean {
        private final UinfoBean uinfo;
        private final GinfoBean ginfo;
        private final PostBean post;

        CBean(JSONObject json) {
            uinfo = new UinfoBean(object(json, "uinfo"));
            ginfo = new GinfoBean(object(json, "ginfo"));
            post = new PostBean(object(json, "post"));
        }

        public UinfoBean getUinfo() {
            return uinfo;
        }

        public GinfoBean getGinfo() {
            return ginfo;
        }

        public PostBean getPost() {
            return post;
        }
    }

    public static class UinfoBean {
        private final String nicename, avatar, money, id_card;

        UinfoBean(JSONObject json) {
            nicename = json.optString("nicename");
            avatar = json.optString("avatar");
            // The balance is kept as text, exactly as received.
            money = json.optString("money");
            id_card = json.optString("id_card");
        }

        public String getNicename() {
            return nicename;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getMoney() {
            return money;
        }

        public String getId_card() {
            return id_card;
        }
    }

    public static class GinfoBean {
        private final String fanli;

        GinfoBean(JSONObject json) {
            fanli = json.optString("fanli");
        }

        public String getFanli() {
            return fanli;
        }
    }

    public static class PostBean {
        private final String t_desc, url;

        PostBean(JSONObject json) {
            t_desc = json.optString("t_desc");
            url = json.optString("url");
        }

        public String getT_desc() {
            return t_desc;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Shared by CBean for all three sub-objects. It returns an empty object instead of null.
     */
    private static JSONObject object(JSONObject json, String name) {
        JSONObject value = json.optJSONObject(name);
        return value == null ? new JSONObject() : value;
    }
}
