/*
 * Builds the Retrofit ApiService on the first call and returns that same instance afterwards, one
 * per ApiClient object. Requests go through OkHttp with basic logging, and Gson parses the JSON.
 */
package com.s50.api;

import android.os.Handler;
import android.os.Looper;

import com.matrimony.api.ApiService;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private ApiService service;

    public ApiService getService() {
        if (service == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC); //basic logging
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(logging);
            OkHttpClient okClient = httpClient.build();
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Lenient parsing accepts JSON that strict Gson would reject, such as unquoted names.
            gsonBuilder.setLenient();
            Gson gson = gsonBuilder.create();
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            // The base URL comes from the s50.api.url system property and falls back to a built-in
            // default.
            retrofitBuilder.baseUrl(System.getProperty("s50.api.url", "https://backend.example/"));
            retrofitBuilder.client(okClient);
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
            // Callbacks are posted to the main looper's handler, so they may touch views directly.
            retrofitBuilder.callbackExecutor(new Handler(Looper.getMainLooper())::post);
            Retrofit retrofit = retrofitBuilder.build();
            service = retrofit.create(ApiService.class);
        }
        return service;
    }
}
