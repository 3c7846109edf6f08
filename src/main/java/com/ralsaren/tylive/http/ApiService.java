package com.ralsaren.tylive.http;

import com.ralsaren.tylive.http.entity.BaseHttp;
import com.ralsaren.tylive.http.entity.ScoreBean;
import com.ralsaren.tylive.http.entity.ScoreCount;
import com.ralsaren.tylive.http.entity.SignBean;
import com.ralsaren.tylive.utils.UploadEntity;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Calls of the live room. Relative paths go to RetrofitUtils.getSerBaseUrl(); the @Url methods
 * take the full address built by the caller.
 */
public interface ApiService {

    /**
     * 签到, JSON body {"stuId","studentNamedId"}.
     */
    @POST("/education/api/student/sign")
    Observable<BaseHttp> sign(@Body RequestBody body);

    /**
     * 实时积分, JSON body {"studentId"}; errno 0 and data = points.
     */
    @POST("/education/api/student/integral/get")
    Observable<ScoreBean> getIntegral(@Body RequestBody body);

    /**
     * 送花消耗积分, JSON body {"studentId","lessonId"}; errno 200 and data.num = points left.
     */
    @POST("/education/api/student/integral/consume")
    Observable<ScoreCount> consumeIntegral(@Body RequestBody body);

    /**
     * 诗词答题提交, JSON body {"lessonId","classId","stuId","questionId","answers"}.
     */
    @POST("/education/api/student/poet/answer")
    Observable<BaseHttp> uploadPoet(@Body RequestBody body);

    /**
     * Signs the join parameters; data is the query string for join.
     */
    @GET
    Observable<SignBean> signJoin(@Url String url);

    @GET
    Observable<BaseHttp> join(@Url String url);

    /**
     * Signs the status parameters; data is the query string for updateStatus.
     */
    @GET
    Observable<SignBean> signUpdateStatus(@Url String url);

    @GET
    Observable<BaseHttp> updateStatus(@Url String url);

    /**
     * Uploads the zipped logs as the multipart part "file"; data.url is where it can be fetched.
     */
    @Multipart
    @POST
    Observable<UploadEntity> uploadLog(@Url String url, @Part MultipartBody.Part file, @Query("isPrivate") String isPrivate);

    /**
     * Saves the phone number with the uploaded log's URL, as form fields "phone" and "url".
     */
    @FormUrlEncoded
    @POST
    Observable<BaseHttp> uploadLogInfo(@Url String url, @Field("phone") String phone, @Field("url") String downloadUrl);
}
