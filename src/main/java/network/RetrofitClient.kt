package network

import com.belralor.dispatch.http.ResponseWrapper
import com.belralor.dispatch.http.entities.response.UpLoadFileResp
import com.belralor.dispatch.module.vou.VouUpLoadFileResp
import okhttp3.HttpUrl
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

object RetrofitClient {
    /**
     * System property naming a server (scheme://host:port) that takes every request in place of
     * the hosts in the code, for runs and tests on this machine.
     */
    const val SERVER_PROPERTY = "dispatch.server"

    interface ApiService {
        @Multipart
        @POST
        suspend fun upload(
            @Url url: String,
            @Header("tokenId") tokenId: String,
            @Part files: List<MultipartBody.Part>
        ): ResponseWrapper<List<VouUpLoadFileResp>>

        @Multipart
        @POST
        suspend fun upload(
            @Url url: String,
            @Part("systemCode") systemCode: RequestBody,
            @Part("bucketName") bucketName: RequestBody,
            @Part("bizCode") bizCode: RequestBody,
            @Part file: MultipartBody.Part
        ): ResponseWrapper<UpLoadFileResp>
    }

    private val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request()
            val server = System.getProperty(SERVER_PROPERTY)?.let { HttpUrl.parse(it) }
            if (server == null) {
                chain.proceed(request)
            } else {
                val url = request.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()
                chain.proceed(request.newBuilder().url(url).build())
            }
        }
        .build()

    private val service: ApiService = Retrofit.Builder()
        .baseUrl("https://oss.dispatch.example/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    fun service(): ApiService = service
}
