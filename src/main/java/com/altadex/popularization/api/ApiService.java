/*
 * Retrofit interface declaring each HTTP endpoint as a path relative to Base_URL; Api obtains the
 * generated implementation and calls it. Each method returns an RxJava2 Observable through the
 * call adapter that Api registers. Path placeholders are filled from @Path arguments, @Query
 * arguments are appended as query parameters, and @Body objects are serialized to JSON by Gson.
 * executePost and executeGet take the endpoint and its parameters at call time, unlike the fixed
 * endpoints.
 */
package com.altadex.popularization.api;

import com.altadex.popularization.api.models.Image;
import com.altadex.popularization.api.models.answer.AnswerCount;
import com.altadex.popularization.api.models.answer.AnswerRequesParams;
import com.altadex.popularization.api.models.answer.QiNiuResponse;
import com.altadex.popularization.api.models.audit.AuditAnswerInfo;
import com.altadex.popularization.api.models.login.ApplyEnterParams;
import com.altadex.popularization.api.models.login.CodeResponse;
import com.altadex.popularization.api.models.login.SignatureParams;
import com.altadex.popularization.api.models.order.OrderVisitParams;
import com.altadex.popularization.api.models.questions.Question;
import com.altadex.popularization.api.models.response.BaseResponse;
import com.altadex.popularization.api.models.response.GlobalValue;
import com.altadex.popularization.api.models.response.ListInfos;
import com.altadex.popularization.api.models.response.ListInfosResponse;
import com.altadex.popularization.api.models.response.ListResponse;
import com.altadex.popularization.api.models.user.UserResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {
    /**
     * Used only when the "popularization.server" system property is unset; the trailing slash is
     * needed for the relative paths below to resolve under /api/.
     */
    String Base_URL = "http://api.example/api/";


    /**
     * Phone and code travel as path segments of a POST that has no body.
     */
    @POST("login/{phone}/{code}")
    Observable<UserResponse> login(@Path("phone") String phone, @Path("code") String code);

    /**
     * The argument is named type but fills the {code} placeholder.
     */
    @POST("register/{code}")
    Observable<BaseResponse> register(@Path("code") String type, @Body ApplyEnterParams params);

    @FormUrlEncoded
    @POST("{url}")
    Observable<BaseResponse> executePost(@Path("url") String url, @FieldMap Map<String, String> map);

    /**
     * Each map entry is appended as a query parameter to the given endpoint.
     */
    @GET("{url}")
    Observable<BaseResponse> executeGet(@Path("url") String url, @QueryMap Map<String, String> map);

    @GET("doctor/answer/count")
    Observable<BaseResponse<AnswerCount>> answerCount(@Query("doctorId") int doctorId);


    @GET("problem/byDempartment/v3?page=1&size=20")
    Observable<ListInfosResponse<Question>> questions(@Query("doctorId") int doctorId, @Query("state") int state, @Query("problemType") int problemType);

    @GET("problem/change?page=1&size=20")
    Observable<ListInfosResponse<Question>> questionsHuanyihuan(@Query("doctorId") int doctorId, @Query("state") int state, @Query("problemType") int problemType);

    @GET("problem/skipproblem/v1/{problemId}")
    Observable<ListInfosResponse<Question>> skipQuestion(@Path("problemId") int problemId);

    @GET("sanfang/qiniu/token")
    Observable<BaseResponse<QiNiuResponse>> getQiniuToken();

    @HTTP(method = "GET", path = "login/code/{phone}", hasBody = false)
    Observable<CodeResponse> getCode(@Path("phone") String phone);

    @POST("doctor/answer")
    Observable<BaseResponse> commitAnswer(@Body AnswerRequesParams body);

    @GET("doctor/answer/page")
    Observable<BaseResponse<ListInfos<AuditAnswerInfo>>> getAuditPage(@Query("doctorId") int doctorId, @Query("state") int state, @Query("page") int page, @Query("size") int size);

    @POST("doctor/answer/visit")
    Observable<BaseResponse> orderVisit(@Body OrderVisitParams body);

    @GET("images")
    Observable<ListResponse<Image>> images();

    @POST("doctor/answer/signature")
    Observable<BaseResponse> signature(@Body SignatureParams body);

    /**
     * This is the same path as getAuditPage. A null type is omitted from the query string.
     */
    @GET("doctor/answer/page")
    Observable<BaseResponse<ListInfos<AuditAnswerInfo>>> getAnswerCountList(@Query("doctorId") int doctorId, @Query("problemType") Integer type, @Query("page") int page, @Query("size") int size);

    /**
     * Deletion is sent as a POST with the file key as the final path segment.
     */
    @POST("sanfang/qiniu/deletev2/{key}")
    Observable<BaseResponse> deleteQiniuFile(@Path("key") String key);

    @GET("global/byname")
    Observable<BaseResponse<GlobalValue>> getGlobalValue(@Query("globalName") String globalName);
}
