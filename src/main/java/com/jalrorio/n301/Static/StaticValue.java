/*
 * Holds app-wide constants and the API endpoints in HTTP_URL, and maps screen type numbers to a
 * title and a web page URL. TYPE_TO_TITLE and TYPE_TO_URL handle the same type numbers: 0 to 19,
 * 24, 25 and 28. For any other type, the title is empty and the URL is the home page. The
 * four-argument TYPE_TO_URL builds on the three-argument one by appending a query string.
 * getVersionName only passes the call on to PanUtil.
 */
package com.jalrorio.n301.Static;

import android.content.Context;

import com.jalrorio.n301.Util.PanUtil;

import java.util.Arrays;
import java.util.List;

public class StaticValue {

    public static final String APP_SERVICE_CODE = "N301";

    // Appended to the WebView's user agent so the web pages know they run inside the app.
    public static final String USER_AGENT_SUFFINX = "N301App/Android";

    // The nicknames the server gives an account whose owner has not chosen one yet.
    public static final List<String> NON_RECO_NICKNAMES = Arrays.asList("", "페이스북회원", "카카오회원", "네이버회원", "구글회원");

    // Set once the start-up popup check has run in this process.
    public static boolean showPopup = false;

    /**
     * The base of every page URL built by TYPE_TO_URL.
     */
    private static final String WEB = "https://service.example";

    public static class HTTP_URL {
        /**
         * The base of the API endpoints below; UPDATE is the one address not built on it.
         */
        private static final String API = "https://consult.example";

        public static final String CONNECT = API + "/mobile/connect";
        public static final String MOBILE_CHECK_LOGIN = API + "/mobile/checklogin";
        public static final String UPDATE = "https://play.google.com/store/apps/details?id=com.jalrorio.n301";
        public static final String INVITE_THUMB = API + "/images/invite_thumb.png";

        /**
         * The username is appended as given, with no URL encoding.
         */
        public static String MOBILE_ACTION_GET_USER(String username) {
            return API + "/mobile/user/" + username;
        }

        public static String MOBILE_POST(String postId) {
            return API + "/mobile/post/" + postId;
        }
    }

    public static String getVersionName(Context context) {
        return PanUtil.getVersionName(context);
    }

    /**
     * Types 2 and 12 share a title, as do 9 and 16. Unlisted numbers such as 20 return an empty
     * string.
     */
    public static String TYPE_TO_TITLE(int type) {
        switch (type) {
            case 0: return "홈";
            case 1: return "구독";
            case 2: return "메시지";
            case 3: return "더보기";
            case 4: return "인기글";
            case 5: return "알림";
            case 6: return "검색";
            case 7: return "마이 페이지";
            case 8: return "포스트";
            case 9: return "사진";
            case 10: return "사진첩";
            case 11: return "커버 사진";
            case 12: return "메시지";
            case 13: return "문의하기";
            case 14: return "좋아요";
            case 15: return "신고하기";
            case 16: return "사진";
            case 17: return "댓글 사진";
            case 18: return "답글 사진";
            case 19: return "공지사항";
            case 24: return "캔디 선물하기";
            case 25: return "등급 안내";
            case 28: return "본인인증";
            default: return "";
        }
    }

    /**
     * Types 7 to 12 and 14 to 18 put argument into the path, and type 19 may use it as the whole
     * URL. The other types ignore it.
     */
    public static String TYPE_TO_URL(int type, String argument, String argumentSub) {
        switch (type) {
            case 0: return WEB + "/home";
            case 1: return WEB + "/subscribe";
            case 2: return WEB + "/messages/all";
            case 3: return WEB + "/more";
            case 4: return WEB + "/besthome";
            case 5: return WEB + "/notifications";
            case 6: return WEB + "/search";
            case 7: return WEB + "/u/" + argument;
            case 8: return WEB + "/post/view/" + argument;
            case 9: return WEB + "/photos/view/" + argument;
            case 10: return WEB + "/photos/user/view/" + argument;
            case 11: return WEB + "/photos/cover/view/" + argument;
            case 12: return WEB + "/messages/message/" + argument;
            case 13: return WEB + "/inquery";
            // argumentSub adds a path segment only when it is not null. For example, ("5", "c")
            // ends in /likes/5/c, and ("5", null) ends in /likes/5.
            case 14: return WEB + "/likes/" + argument + (argumentSub != null ? "/" + argumentSub : "");
            case 15: return WEB + "/report/" + argument;
            case 16: return WEB + "/photos/photo_view/" + argument;
            case 17: return WEB + "/comment/photo_view/" + argument;
            case 18: return WEB + "/recomment/photo_view/" + argument;
            // A non-null argument is used as the full URL to open; otherwise the notice list
            // opens.
            case 19: return argument != null ? argument : WEB + "/notice";
            case 24: return WEB + "/points/give";
            case 25: return WEB + "/grade/help";
            case 28: return WEB + "/auth";
            // Unknown types open the home page, while TYPE_TO_TITLE gives them an empty title.
            default: return WEB + "/home";
        }
    }

    public static String TYPE_TO_URL(int type, String argument, String argumentSub, String query) {
        String url = TYPE_TO_URL(type, argument, argumentSub);
        // A null or empty query leaves the URL unchanged.
        if (query == null || query.equals("")) {
            return url;
        }
        // Joins with & when the URL already has a ?, and with ? otherwise. For example, type 19
        // with an argument ending in "?id=3" and the query "a=1" ends in "?id=3&a=1".
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
