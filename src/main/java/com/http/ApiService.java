package com.http;

import com.ralsaren.tylive.http.entity.BaseHttp;

import io.reactivex.Observable;

import retrofit2.http.POST;

public interface ApiService {

    /**
     * Posts to this path with no body or parameters; the reply is parsed as BaseHttp.
     */
    @POST("/education/api/teacher/course/checkisallrecordcourse")
    Observable<BaseHttp> getWelcomeAD();

}
