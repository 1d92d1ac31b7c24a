package com.s50.notifications;

import d.b.g.p;
import d.b.g.q;

import g.G;

public class FcmApiProvider {
     private FcmApi apiService;

     public FcmApi getApiService() {
          if (apiService == null) {
               g.b.b_2 logging = new g.b.b_2();
               logging.a(g.b.b_2.a_2.BASIC);
               G client = new G.a_2() //create client for http request and receive responses from server
                       .a(logging)
                       .a();

               q gsonBuilder = new q(); //json builder
               gsonBuilder.b();
               p gson = gsonBuilder.a();

               i.G.a_2 retrofitBuilder = new i.G.a_2()
                       .a("https://fcm.googleapis.com/")
                       .a(client)
                       .a(i.a.a.a_2.a(gson)); //give json to convert

               apiService = retrofitBuilder.a().a(FcmApi.class);  //finally build
          }
          return apiService;
     }
}
