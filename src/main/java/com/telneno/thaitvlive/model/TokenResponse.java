package com.telneno.thaitvlive.model;

import com.google.gson.annotations.SerializedName;

/**
 * Filled by Gson from the token reply; the token is what every other POST call sends.
 */
public class TokenResponse {

    public String getAccess_token() {
        return access_token;
    }

    @SerializedName("access_token")
    private String access_token;
}
