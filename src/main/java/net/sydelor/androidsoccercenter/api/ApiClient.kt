/*
 * Defines the Retrofit client for the backup server. Factory.create builds it with a Gson
 * converter and a fixed base URL. upload posts a share code and file parts as multipart to backup.
 * download streams back the stored backup for a share code as a raw body.
 */
package net.sydelor.androidsoccercenter.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Streaming

interface ApiClient {

    object Factory {

        /**
         * Each call builds a new Retrofit instance and client; nothing is cached.
         */
        fun create(): ApiClient = Retrofit.Builder()

            .addConverterFactory(GsonConverterFactory.create())

            // 서버 주소
            .baseUrl("https://soccer-backup.example:8080/")

            // create retrofit instance
            .build().create(ApiClient::class.java)
    }

    // 데이터 업로드 (shareCode와 File 전송)
    @Multipart
    @POST("backup")
    fun upload(
        @Part("shareCode") shareCode: RequestBody,
        @Part files: List<MultipartBody.Part>
    ): Call<Void>

    // 데이터 다운로드 (파라미터는 shareCode)
    @Streaming
    @GET("backup/{shareCode}")
    fun download(@Path("shareCode") shareCode: String): Call<ResponseBody>

}
