/*
 * Builds the FcmApi once and caches it on this provider. Requests go through OkHttp with basic
 * logging, bodies are read and written by a lenient Gson, and enqueued callbacks run on the main
 * thread.
 */
package com.s50.notifications;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FcmApiProvider {
     /**
      * Built on the first getApiService call and reused by every later call on the same provider.
      */
     private FcmApi apiService;

     public FcmApi getApiService() {
          if (apiService == null) {
               HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
               // BASIC logs request and response lines only, not headers or bodies.
               logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
               OkHttpClient client = new OkHttpClient.Builder() //create client for http request and receive responses from server
                       .addInterceptor(logging)
                       .build();

               GsonBuilder gsonBuilder = new GsonBuilder(); //json builder
               // Lenient parsing accepts JSON that strict Gson rejects, such as unquoted names.
               gsonBuilder.setLenient();
               Gson gson = gsonBuilder.create();

               // The base URL comes from the "s50.fcm.url" system property when set, and Retrofit
               // requires it to end with "/".
               Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                       .baseUrl(System.getProperty("s50.fcm.url", "https://fcm.googleapis.com/"))
                       .client(client)
                       .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                       .addConverterFactory(GsonConverterFactory.create(gson)); //give json to convert

               apiService = retrofitBuilder.build().create(FcmApi.class);  //finally build
          }
          return apiService;
     }
}
