/*
 * Retrofit interface for the content service. Each method returns a Call, which sends nothing
 * until it is executed or enqueued. Each multipart POST sends its RequestBody arguments as named
 * form parts, and most of them carry an access_token part. The content and online-user lists are
 * typed as RealmList, so they can be passed straight to the Realm save tasks.
 */
package com.telneno.thaitvlive.api;

import com.telneno.thaitvlive.model.CategoryModel;
import com.telneno.thaitvlive.model.ContentModel;
import com.telneno.thaitvlive.model.SuggestAppResponse;
import com.telneno.thaitvlive.model.TokenResponse;
import com.telneno.thaitvlive.model.UserOnline;

import io.realm.RealmList;

import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface CallApiService {

    @Multipart
    @POST(UrlUtils.POST_GET_TOKEN)
    Call<TokenResponse> postGetToken(@Part("device_id") RequestBody device_id,
                                     @Part("device_os") RequestBody device_os,
                                     @Part("secret_key") RequestBody secret_key);


    /**
     * Plain GET with no token or parameters. Its path is resolved against whichever base URL the
     * Retrofit instance was built with.
     */
    @GET(UrlUtils.GET_SUGGESTION_APP)
    Call<ArrayList<SuggestAppResponse>> getSuggestion();

    @Multipart
    @POST(UrlUtils.POST_GET_CONTENT)
    Call<RealmList<ContentModel>> postGetContent(@Part("access_token") RequestBody access_token,
                                                 @Part("order") RequestBody order,
                                                 @Part("sort") RequestBody sort);


    @Multipart
    @POST(UrlUtils.POST_GET_CATEGORY)
    Call<ArrayList<CategoryModel>> postGetCategoryAll(@Part("access_token") RequestBody access_token);

    /**
     * The id fills {content_id}, so 42 gives the relative path "content/first/42". The reply is
     * parsed as TokenResponse.
     */
    @Multipart
    @POST(UrlUtils.POST_GET_CONTENT_BY_ID + "{content_id}")
    Call<TokenResponse> postGetContentByID(@Path("content_id") int content_id, @Part("access_token") RequestBody access_token);

    /**
     * The argument is named content_id, but it fills the {category_id} segment. For example, 7
     * gives "content/cate/7".
     */
    @Multipart
    @POST(UrlUtils.POST_GET_CONTENT_BY_CAT_ID + "{category_id}")
    Call<RealmList<ContentModel>> postGetContentByCatID(@Path("category_id") int content_id, @Part("access_token") RequestBody access_token);


    @Multipart
    @POST(UrlUtils.POST_GET_ONLINE_USER)
    Call<RealmList<UserOnline>>  postGetOnlineUserAll(@Part("access_token") RequestBody access_token);


    /**
     * Sends the token and a content id, and returns the raw response body without parsing it.
     */
    @Multipart
    @POST(UrlUtils.POST_ADD_USER_ONLINE)
    Call<ResponseBody> postAddUserOnlineEvery30Min(@Part("access_token") RequestBody access_token, @Part("content_id") RequestBody content_id);

}
