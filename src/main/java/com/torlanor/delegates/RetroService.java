/*
 * Retrofit endpoint definitions in which each method takes its URL and header map at call time and
 * returns an unexecuted Call of the raw response body; RetrofitManager picks one by request type
 * and enqueues a clone of it.
 */
package com.torlanor.delegates;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface RetroService
{

    @GET
    Call<ResponseBody> getApiCall(@Url String url, @HeaderMap Map<String, String> headers);

    /**
     * Map entries become query parameters; RetrofitManager uses this variant whenever GET
     * parameters are non-null.
     */
    @GET
    Call<ResponseBody> getApiCallQuery(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> param);


    @POST
    Call<ResponseBody> postApiCall(@Url String url, @HeaderMap Map<String, String> headers, @Body HashMap<String, Object> data);

    /**
     * Map entries are sent as form fields rather than as a Gson-serialized body.
     */
    @POST
    @FormUrlEncoded
    Call<ResponseBody> postApiCallFormUrlEncoded(@Url String url, @HeaderMap Map<String, String> headers, @FieldMap HashMap<String, Object> data);

    @PUT
    Call<ResponseBody> putApiCall(@Url String url, @HeaderMap Map<String, String> headers, @Body HashMap<String, Object> data);

}
