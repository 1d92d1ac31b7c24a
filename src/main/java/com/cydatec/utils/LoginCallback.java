package com.cydatec.utils;

import com.s50.model.StatusResponse;

import i.E;

final class LoginCallback implements i.d_2<StatusResponse> {

    final SessionManager session;

    LoginCallback(SessionManager session) {
        this.session = session;
    }

    @Override
    public void a(i.b_2<StatusResponse> call, E<StatusResponse> response) {
        session.setStored(true);
    }

    @Override
    public void a(i.b_2<StatusResponse> call, Throwable t) {

    }
}
