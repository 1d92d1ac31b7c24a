/*
 * Declares the Backend's endpoints for Retrofit. Login and registration return a UserProfile, each
 * reader returns one profile section, writers and uploads return a StatusResponse, and matches and
 * search return pages of users. Each method only builds a Call: nothing is sent until the caller
 * runs enqueue or execute, and the answer body is converted to the named model. Form calls send
 * their arguments as URL-encoded fields, while the two uploads send a multipart body and carry id
 * and login_token in the query string. Paths are relative and resolve against the base URL the
 * Retrofit instance was built with.
 */
package com.matrimony.api;

import com.matrimony.profile.model.FamilyInfo;
import com.matrimony.profile.model.FullProfile;
import com.matrimony.profile.model.LifeStyle;
import com.matrimony.profile.model.PartnerDetails;
import com.matrimony.profile.model.PersonalDetails;
import com.s50.model.SearchResponse;
import com.s50.model.StatusResponse;
import com.s50.model.UserProfile;
import com.s50.models.profile.ProfileDetails;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The Backend's calls. Every call after login sends the user's id and login_token, which the
 * Backend checks.
 */
public interface ApiService {

    /**
     * One of the two calls here that send neither id nor login_token.
     */
    @FormUrlEncoded
    @POST("login")
    Call<UserProfile> login(@Field("username") String username, @Field("password") String password);

    /**
     * Registration sends every field in one request, and the answer is read as a UserProfile, as
     * for login.
     */
    @FormUrlEncoded
    @POST("register")
    Call<UserProfile> completeRegistration(@Field("name") String name, @Field("username") String username,
                                           @Field("mobile") String mobile, @Field("password") String password,
                                           @Field("gender") String gender, @Field("country") String country);

    /**
     * token is the push token, separate from login_token; AppUtils.updateToken sends it until the
     * session marks it stored.
     */
    @FormUrlEncoded
    @POST("token")
    Call<StatusResponse> updateToken(@Field("id") long id, @Field("login_token") String loginToken, @Field("token") String token);

    /**
     * id is the viewer, userId the profile shown.
     */
    @FormUrlEncoded
    @POST("profile/complete")
    Call<FullProfile> getCompleteProfile(@Field("id") long id, @Field("userId") long userId, @Field("login_token") String loginToken);

    /**
     * Reads a profile by id alone, unlike getCompleteProfile, which also names whose profile to
     * show.
     */
    @FormUrlEncoded
    @POST("profile")
    Call<ProfileDetails> getProfile(@Field("id") long id, @Field("login_token") String loginToken);

    /**
     * mobileCountry is the mobile number's country, "name - code".
     */
    @FormUrlEncoded
    @POST("profile/update")
    Call<StatusResponse> updateProfile(@Field("id") long id, @Field("login_token") String loginToken,
                                       @Field("name") String name, @Field("mobile") String mobile,
                                       @Field("age") String age, @Field("about") String about,
                                       @Field("mobileCountry") String mobileCountry);

    /**
     * Reads the section that updatePersonalDetails writes, but the shapes differ: the read returns
     * location as one joined string, while the write sends city and country separately, and
     * heightIndex is sent but never read back.
     */
    @FormUrlEncoded
    @POST("personal")
    Call<PersonalDetails> getPersonalDetails(@Field("id") long id, @Field("login_token") String loginToken);

    /**
     * heightIndex is the height spinner's position; flag is stored as sent.
     */
    @FormUrlEncoded
    @POST("personal/update")
    Call<StatusResponse> updatePersonalDetails(@Field("id") long id, @Field("login_token") String loginToken,
                                               @Field("createdBy") String createdBy, @Field("maritalStatus") String maritalStatus,
                                               @Field("motherTongue") String motherTongue, @Field("height") String height,
                                               @Field("heightIndex") int heightIndex, @Field("city") String city,
                                               @Field("country") String country, @Field("nationality") String nationality,
                                               @Field("highestEducation") String highestEducation, @Field("physicalStatus") String physicalStatus,
                                               @Field("annualIncome") String annualIncome, @Field("languagesKnown") String languagesKnown,
                                               @Field("culturalBackground") String culturalBackground, @Field("flag") String flag);

    /**
     * The read and the write use the same five keys, so a loaded LifeStyle can fill a form and be
     * sent back field by field.
     */
    @FormUrlEncoded
    @POST("lifestyle")
    Call<LifeStyle> getLifeStyle(@Field("id") long id, @Field("login_token") String loginToken);

    @FormUrlEncoded
    @POST("lifestyle/update")
    Call<StatusResponse> updateLifeStyle(@Field("id") long id, @Field("login_token") String loginToken,
                                         @Field("foodHabits") String foodHabits, @Field("smoking") String smoking,
                                         @Field("drinking") String drinking, @Field("interests") String interests,
                                         @Field("favourites") String favourites);

    /**
     * The read and the write share the six keys of FamilyInfo, so each loaded field maps to one
     * argument of the update.
     */
    @FormUrlEncoded
    @POST("family")
    Call<FamilyInfo> getFamilyInfo(@Field("id") long id, @Field("login_token") String loginToken);

    @FormUrlEncoded
    @POST("family/update")
    Call<StatusResponse> updateFamilyInfo(@Field("id") long id, @Field("login_token") String loginToken,
                                          @Field("familyValue") String familyValue, @Field("familyType") String familyType,
                                          @Field("familyStatus") String familyStatus, @Field("religiousValues") String religiousValues,
                                          @Field("ethnicity") String ethnicity, @Field("aboutFamily") String aboutFamily);

    /**
     * The write sends the same ten keys that PartnerDetails reads back, with age, height and
     * location as single strings in the shapes PartnerDetails gives.
     */
    @FormUrlEncoded
    @POST("partner")
    Call<PartnerDetails> getPartnerDetails(@Field("id") long id, @Field("login_token") String loginToken);

    @FormUrlEncoded
    @POST("partner/update")
    Call<StatusResponse> updatePartnerDetails(@Field("id") long id, @Field("login_token") String loginToken,
                                              @Field("about") String about, @Field("age") String age,
                                              @Field("motherTongue") String motherTongue, @Field("height") String height,
                                              @Field("location") String location, @Field("nationality") String nationality,
                                              @Field("highestEducation") String highestEducation, @Field("physicalStatus") String physicalStatus,
                                              @Field("culturalBackground") String culturalBackground, @Field("occupation") String occupation);

    /**
     * The answer's message is the stored image's URL, which also becomes the user's img.
     */
    @Multipart
    @POST("upload/profile")
    Call<StatusResponse> uploadProfilePicture(@Query("id") long id, @Query("login_token") String loginToken,
                                              @Part MultipartBody.Part file, @Part("name") RequestBody name);

    /**
     * The answer's message is the stored image's URL.
     */
    @Multipart
    @POST("upload/post")
    Call<StatusResponse> uploadPostImage(@Query("id") long id, @Query("login_token") String loginToken,
                                         @Part MultipartBody.Part file, @Part("name") RequestBody name);

    /**
     * The page number is sent as given; each answer is one page of a SearchResponse, paged like
     * search.
     */
    @FormUrlEncoded
    @POST("matches")
    Call<SearchResponse> getMatches(@Field("id") long id, @Field("login_token") String loginToken, @Field("page") int page);

    /**
     * "Any" in a criterion matches every user.
     */
    @FormUrlEncoded
    @POST("search")
    Call<SearchResponse> search(@Field("id") long id, @Field("login_token") String loginToken, @Field("page") int page,
                                @Field("minAge") String minAge, @Field("maxAge") String maxAge,
                                @Field("religion") String religion, @Field("country") String country);
}
