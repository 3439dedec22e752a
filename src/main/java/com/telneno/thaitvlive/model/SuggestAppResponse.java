package com.telneno.thaitvlive.model;

import com.google.gson.annotations.SerializedName;

/**
 * One post of the recommended_app reply; the app's fields are in "acf".
 */
public class SuggestAppResponse {

    public SuggestAppDataJSON getAcf() {
        return acf;
    }

    @SerializedName("acf")
    private SuggestAppDataJSON acf;
}
