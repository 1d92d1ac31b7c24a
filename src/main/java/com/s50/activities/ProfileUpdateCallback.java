package com.s50.activities;

import com.s50.model.StatusResponse;
import com.cydatec.utils.AppUtils;

import i.b_2;
import i.d_2;
import i.E;

class ProfileUpdateCallback implements d_2<StatusResponse> {

    final EditProfile profile;

    ProfileUpdateCallback(EditProfile profile) {
        this.profile = profile;
    }

    @Override
    public void a(b_2<StatusResponse> call, E<StatusResponse> response) {
        StatusResponse status = response.a();
        if (!status.isSuccess()){
            AppUtils.showToast(profile, status.getMessage(), 0);
        }
        profile.saveToFirestore();
    }

    @Override
    public void a(b_2<StatusResponse> call, Throwable t) {
        profile.progressDialog.dismiss();
        AppUtils.showToast(profile, "Check your internet or try again.", 0);
    }
}
