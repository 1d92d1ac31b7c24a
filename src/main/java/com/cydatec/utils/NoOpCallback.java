/*
 * A Retrofit callback that ignores both the response and any failure, for calls whose outcome
 * nobody needs.
 */
package com.cydatec.utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoOpCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {

    }
}
