package com.cydatec.utils;

import com.s50.model.StatusResponse;

import retrofit2.Response;

final class TokenStoredCallback implements retrofit2.Callback<StatusResponse> {

    final SessionManager session;

    TokenStoredCallback(SessionManager session) {
        this.session = session;
    }

    @Override
    public void onResponse(retrofit2.Call<StatusResponse> call, Response<StatusResponse> response) {
        session.setStored(true);
    }

    @Override
    public void onFailure(retrofit2.Call<StatusResponse> call, Throwable t) {

    }
}
