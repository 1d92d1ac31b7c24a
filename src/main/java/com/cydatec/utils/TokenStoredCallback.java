/*
 * Marks the session's push token as stored once the Backend answers the token request, so that
 * AppUtils.updateToken stops sending it.
 */
package com.cydatec.utils;

import com.s50.model.StatusResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class TokenStoredCallback implements Callback<StatusResponse> {

    final SessionManager session;

    TokenStoredCallback(SessionManager session) {
        this.session = session;
    }

    /**
     * Runs for any HTTP answer, whatever its status; onFailure leaves the flag false, so a later
     * updateToken call sends the token again.
     */
    @Override
    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
        session.setStored(true);
    }

    @Override
    public void onFailure(Call<StatusResponse> call, Throwable t) {

    }
}
