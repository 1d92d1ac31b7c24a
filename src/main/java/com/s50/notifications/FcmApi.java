/*
 * Retrofit interface that posts an FcmMessage as JSON to fcm/send with fixed content type and
 * authorization headers, parsing the reply as StatusResponse.
 */
package com.s50.notifications;

import com.s50.model.StatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface FcmApi {

    @Headers({
            "Content-Type: application/json",
            "Authorization:key=YOUR_FCM_SERVER_KEY"
    })

    @POST("fcm/send")
    Call<StatusResponse> sendNotification(@Body FcmMessage fcmMessage);
}
