// Stand-in for the maker's support library: builds the Retrofit client for the card server.
// The server's base URL comes from the system property "artifact.server".
package com.anzogame.support.component.retrofit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceHttpMethods {

    public Retrofit createRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("artifact.server", "http://127.0.0.1:8080/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
