package com.s50.notifications;

import com.s50.model.StatusResponse;

import i.b.j;
import i.b.n;

public interface FcmApi {

    @j({
            "Content-Type: application/json",
            "Authorization:key=YOUR_FCM_SERVER_KEY"
    })

    @n("fcm/send")
    i.b_2<StatusResponse> sendNotification(@i.b.a_2 FcmMessage fcmMessage);
}
