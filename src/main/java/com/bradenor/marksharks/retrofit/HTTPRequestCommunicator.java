/*
 * Retrofit service interface: a Retrofit instance such as HTTPRequestGenerator's makes its
 * implementation, and the relative paths are resolved against that instance's base URL.
 */
package com.bradenor.marksharks.retrofit;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The server calls made through Retrofit: feedback mail and data, uploads and downloads.
 */
public interface HTTPRequestCommunicator {
    /**
     * The escaped quotes in the part names make Retrofit write Content-Disposition as
     * name="attachment"; filename="feedback.png", so both files go under the same part name with
     * their own file names.
     */
    @Multipart
    @POST("mail/messages")
    Call<ResponseBody> sendFeedbackMail(@Header("Authorization") String authorization,
                                        @PartMap Map<String, RequestBody> fields,
                                        @Part("attachment\"; filename=\"feedback.png") RequestBody image,
                                        @Part("attachment\"; filename=\"feedback.json") RequestBody json);

    /**
     * A MultipartBody.Part carries its own name and file name, so the annotation names none.
     */
    @Multipart
    @POST("api/feedback-upload")
    Call<ResponseBody> apiSendFeedbackData(@Part MultipartBody.Part file);

    @Multipart
    @POST("api/upload")
    Call<ResponseBody> uploadFile(@Part MultipartBody.Part file);

    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String url);
}
