package com.cydatec.utils;

import retrofit2.Response;

public class NoOpCallback<T> implements retrofit2.Callback<T> {

    @Override
    public void onResponse(retrofit2.Call<T> call, Response<T> response) {

    }

    @Override
    public void onFailure(retrofit2.Call<T> call, Throwable t) {

    }
}
