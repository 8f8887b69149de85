/*
 * Retrofit API with one GET call whose URL is given for each request.
 */
package se.evberen.app.infotracker.service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

interface AmazonInterface {
    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
