/*
 * Retrofit interface for the app's HTTP calls, each taking a full URL through @Url so no fixed
 * base path applies. Text calls return the body as Call<String>. downloadFileWithDynamicUrlSync
 * returns the raw ResponseBody instead. Each Call does nothing until the caller executes or
 * enqueues it.
 */
package com.obmemex.mobile.hktsmartline.service;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface APIService {
	
	@GET
	public Call<String> httpGet(@Url String url,@Header("Authorization") String Authorization);
	
	@POST
	public Call<String> httpPostWithJsonBody(@Body String RequestJson,@Url String url, @Header("Content-Type") String contentType);
	
	@PUT
	public Call<String> httpPut(@Body String RequestJson,@Url String url,@Header("Authorization") String Authorization);
	
	@GET
    public Call<String> httpGetWithoutHeader(@Url String url,@Header("Content-Type") String contentType);

	/**
	 * Every map entry becomes a form-encoded field in the request body.
	 */
	@FormUrlEncoded
	@POST
	public Call<String> httpPost(@Url String url,@Header("Authorization") String Authorization,@FieldMap Map<String, String> params);
	
	@GET
	public Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);
	
}
