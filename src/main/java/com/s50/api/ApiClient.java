package com.s50.api;

import com.matrimony.api.ApiService;

import d.b.g.p;
import d.b.g.q;

import g.G;
import g.b.b_2;

public class ApiClient {
    private ApiService service;

    /**
     * Built on the first call with basic logging and a Gson converter, then cached in service and
     * returned on every later call.
     */
    public ApiService getService() {
        if (service == null) {
            b_2 logging = new b_2();
            logging.a(b_2.a_2.BASIC); //basic logging
            G.a_2 httpClient = new G.a_2();
            httpClient.a(logging);
            G okClient = httpClient.a();
            q gsonBuilder = new q();
            gsonBuilder.b();
            p gson = gsonBuilder.a();
            i.G.a_2 retrofitBuilder = new i.G.a_2();
            retrofitBuilder.a("https://backend.example/");
            retrofitBuilder.a(okClient);
            retrofitBuilder.a(i.a.a.a_2.a(gson));
            i.G retrofit = retrofitBuilder.a();
            service = retrofit.a(ApiService.class);
        }
        return service;
    }
}
