/*
 * Holds the two base URLs, the device and key strings, and the relative endpoint paths used in the
 * CallApiService annotations. They must stay compile-time constants because annotation values
 * cannot be computed at run time. The paths that end in "/" have an id appended by CallApiService.
 */
package com.telneno.thaitvlive.api;

public class UrlUtils {
    public static final String AP_BASE_URL = "https://api.example/services/thaitvlive/service/";
    public static final String AP_BASE_URL_SUGGEST = "http://api.example/wp-json/wp/v2/";
    public static final String DEVICE = "android";
    public static final String RF_SC = "YOUR_SECRET_KEY";

    public static final String POST_GET_TOKEN = "device/accesstoken_tlv";
    public static final String POST_GET_CONTENT = "content";
    public static final String GET_SUGGESTION_APP = "recommended_app";

    public static final String POST_GET_CATEGORY = "category";
    public static final String POST_GET_CONTENT_BY_ID = "content/first/";
    public static final String POST_GET_CONTENT_BY_CAT_ID = "content/cate/";

    public static final String POST_GET_ONLINE_USER = "useronline/all";
    public static final String POST_ADD_USER_ONLINE = "useronline";


}
