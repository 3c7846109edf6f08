package com.http;

import com.entity.BaseData;

import io.reactivex.Observable;

import retrofit2.http.POST;

public interface ApiService {

    /**
     * Posts to this path with no body or parameters; the reply is parsed as BaseData.
     */
    @POST("/education/api/teacher/course/checkisallrecordcourse")
    Observable<BaseData> getWelcomeAD();

}
