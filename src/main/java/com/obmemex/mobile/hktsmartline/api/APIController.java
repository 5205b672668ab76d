/*
 * Builds a fresh Retrofit client for each call from a map of string settings, picks one APIService
 * request method by the map's "HTTP" value, and sends it asynchronously. Results come back only
 * through the ApiCallback given to a constructor: a 2xx response passes its code and body text to
 * onSuccessResult, and anything else reaches showMsg. The constructors only store their arguments.
 * run() reads "BaseUrl", "HTTP", "EndPoint", "Header" and, for PUT, "Body" from basicparams, so
 * those keys need to be present before it is called.
 */
package com.obmemex.mobile.hktsmartline.api;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.service.APIService;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.xml.XMLContentHandler;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class APIController {

    private Context context;
    private XMLContentHandler contentHandler;
    private HashMap<String, String> basicparams;
    private HashMap<String, String> advanceparams;
    /**
     * Set only by the xml constructor. When non-null, a POST sends it as the request body instead
     * of advanceparams, and run() then clears it, so a second run() on the same instance falls
     * through to httpPost.
     */
    private String body = null;
    private ApiCallback mCallback;

    APIController(Context context, XMLContentHandler contentHandler, HashMap<String, String> basicparams) {
        this.context = context;
        this.contentHandler = contentHandler;
        this.basicparams = basicparams;
    }

    APIController(Context context, XMLContentHandler contentHandler, HashMap<String, String> basicparams, ApiCallback callback) {
        this.context = context;
        this.contentHandler = contentHandler;
        this.basicparams = basicparams;
        this.mCallback = callback;
    }

    APIController(Context context, XMLContentHandler contentHandler, HashMap<String, String> basicparams, String xml, ApiCallback callback) {
        this.context = context;
        this.contentHandler = contentHandler;
        this.basicparams = basicparams;
        this.body = xml;
        this.mCallback = callback;
    }

    /**
     * advanceparams is read only by the POST branch when no body is set.
     */
    APIController(Context context, XMLContentHandler contentHandler, HashMap<String, String> basicparams, HashMap<String, String> advanceparams, ApiCallback callback) {
        this.context = context;
        this.contentHandler = contentHandler;
        this.basicparams = basicparams;
        this.advanceparams = advanceparams;
        this.mCallback = callback;
    }

    /**
     * Nothing is cached between calls, since each run creates its own OkHttpClient and Retrofit.
     * Both builds use timeouts of 10 s to connect, 30 s to read and 10 s to write. Only the
     * non-release build also logs full request and response bodies.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void run() {
        OkHttpClient client;
        Retrofit retrofit;
        if(!Constants.release) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.level(HttpLoggingInterceptor.Level.BODY);
            client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).addInterceptor(loggingInterceptor).build();
        } else {
            client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).build();
        }
        // ScalarsConverterFactory lets the service methods take and return plain Strings, so the
        // response body arrives as raw text.
        retrofit = new Retrofit.Builder()
                .baseUrl(basicparams.get("BaseUrl"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(client)
                .build();

        APIService apiService = retrofit.create(APIService.class);
        Call<String> call = null;
        // The HTTP value must match exactly, case included, so "get" matches none of these
        // branches.
        if(basicparams.get("HTTP").equals("GET")) {
            call = apiService.httpGet(basicparams.get("EndPoint"), basicparams.get("Header"));
        } else if (basicparams.get("HTTP").equals("PUT")) {
            call = apiService.httpPut(basicparams.get("Body"), basicparams.get("EndPoint"), basicparams.get("Header"));
        } else if (basicparams.get("HTTP").equals("POST")) {
            if(body != null) {
                // The JSON path sends the fixed content type application/json in place of the
                // "Header" entry.
                call = apiService.httpPostWithJsonBody(body, basicparams.get("EndPoint"), "application/json");
                body = null;
            } else {
                call = apiService.httpPost(basicparams.get("EndPoint"), basicparams.get("Header"), advanceparams);
            }
        }

        // enqueue returns at once; one of the two methods below runs later, when the request
        // completes or fails.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // isSuccessful holds for codes 200 to 299. For example, a 204 still goes to
                // onSuccessResult, with a null body.
                if (response.isSuccessful()) {
                    int responseCode = response.code();
                    if(!Constants.release) {
                        Log.d("OneComm", "APICall - success");
                    }
                    String result = response.body();
                    // the authorization request returns its result in the redirect location
                    if(Objects.equals(basicparams.get("EndPoint"), "/OAuth2Web/oauth2/authorization/request")) {
                        // Replaces the body text; if the response carries no Location header,
                        // result becomes null.
                        result = response.headers().get("Location");
                    }

                    mCallback.onSuccessResult(responseCode, result);
                } else {
                    // Non-2xx codes such as 401 or 500 are passed on with a fixed message, and the
                    // error body is never read.
                    int responseCode = response.code();
                    if(!Constants.release) {
                        Log.d("OneComm", "APICall - fail with response code: " + responseCode);
                    }
                    mCallback.showMsg(responseCode, "APICall - fail with response");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!Constants.release) {
                    Log.d("OneComm", "APICall - fail");
                }
                t.printStackTrace();
                // Timeouts, connection errors and other thrown failures carry no HTTP code, so
                // every one is reported as 408.
                mCallback.showMsg(408, "APICall - fail without response");
            }
        });
    }
}
