/*
 * Lazily created singleton wrapping the Retrofit implementation of ApiService. Each public method
 * passes its arguments unchanged to the matching ApiService call and returns that Observable, so a
 * request is only sent once something subscribes. The constructor builds a single OkHttpClient
 * with 60-second connect, read and write timeouts and a HeaderInterceptor, so every call made here
 * passes through that interceptor. Gson decodes response bodies into the declared generic types.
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

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Api {
    private final ApiService request;
    /**
     * Built on the first getInstance call and then reused, so the client and its interceptor are
     * shared by all callers.
     */
    private static Api instance;

    public static String cookie;
    private Retrofit client;

    private Api() {
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new HeaderInterceptor()).build();

        client = new Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(System.getProperty("popularization.server", ApiService.Base_URL))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // The service proxy is created once and kept in the final field, so each call reuses the
        // same Retrofit configuration.
        request = client.create(ApiService.class);
    }

    public static Api getInstance() {
        if (null == instance) {
            instance = new Api();
        }
        return instance;
    }

    public Observable<ListResponse<Image>> images(){
        return request.images();
    }

    public Observable<CodeResponse> getCode(String phone) {
        return request.getCode(phone);
    }

    public Observable<UserResponse> login(String phone, String code) {

        return request.login(phone, code);
    }

    public Observable<BaseResponse> register(String type, ApplyEnterParams params) {
        return request.register(type, params);
    }

    public Observable<BaseResponse<AnswerCount>> answerCount(int doctorId) {
        return request.answerCount(doctorId);
    }

    /**
     * The server fixes page 1 and size 20 in the endpoint path, so only the filters vary.
     * questionsHuanyihuan takes the same three values but calls the "problem/change" endpoint.
     */
    public Observable<ListInfosResponse<Question>> questions(int doctorId, int problemState, int type) {
        return request.questions(doctorId, problemState, type);
    }

    public Observable<ListInfosResponse<Question>> questionsHuanyihuan(int doctorId, int problemState, int type) {
        return request.questionsHuanyihuan(doctorId, problemState, type);
    }

    public Observable<ListInfosResponse<Question>> skipQuestion(int problemId) {
        return request.skipQuestion(problemId);
    }

    public Observable<BaseResponse<QiNiuResponse>> getQiniuToken() {
        return request.getQiniuToken();
    }

    public Observable<BaseResponse> commitAnswer(AnswerRequesParams body) {
        return request.commitAnswer(body);
    }


    /**
     * This uses the same "doctor/answer/page" endpoint as getAnswerCountList but filters by state
     * instead of problem type.
     */
    public Observable<BaseResponse<ListInfos<AuditAnswerInfo>>> getAuditPage(int doctorId, int state, int page, int size) {
        return request.getAuditPage(doctorId, state, page, size);
    }


    public Observable<BaseResponse> orderVisit(OrderVisitParams body) {
        return request.orderVisit(body);
    }

    public Observable<BaseResponse> signature(SignatureParams body) {
        return request.signature(body);
    }

    /**
     * type is boxed, so passing null leaves the problemType query parameter out of the request.
     */
    public Observable<BaseResponse<ListInfos<AuditAnswerInfo>>> getAnswerCountList(int doctorId, Integer type, int page, int size) {
        return request.getAnswerCountList(doctorId,type,page,size);
    }

    /**
     * The key goes into the URL path, so Retrofit percent-encodes it; a slash in the key becomes
     * %2F rather than a new segment.
     */
    public Observable<BaseResponse> deleteQiniuFile(String key) {
        return request.deleteQiniuFile(key);
    }

    public Observable<BaseResponse<GlobalValue>> getGlobalValue(String name) {
        return request.getGlobalValue(name);
    }


}
