/*
 * Retrofit endpoints for listing, searching, submitting and confirming reports and marking them
 * read. Each method returns a Call that runs only when the caller executes or enqueues it.
 * @JvmSuppressWildcards stops the Map<String, Any?> parameter of searchReportList from being seen
 * as a wildcard type, which Retrofit rejects.
 */
package api

import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.models.PetInfo
import com.fentatec.animal.models.SubmitResult
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Report requests (base https://cms.vendor.example/api/webApi/).
 */
@JvmSuppressWildcards
interface ReportService {

    @POST("appReport/getReportList")
    fun getReportList(@Body body: RequestBody): Call<ApiResult<MutableList<PetInfo>>>

    @POST("appReport/searchReportList")
    fun searchReportList(@Body params: Map<String, Any?>): Call<ApiResult<MutableList<PetInfo>>>

    @POST("appReport/submitRecord")
    fun submitRecord(@Body body: RequestBody): Call<ApiResult<SubmitResult>>

    @POST("appReport/confirmReport")
    fun confirmReport(@Body body: RequestBody): Call<ApiResult<String>>

    /**
     * Unlike the other calls, the record id travels as a URL query parameter, not in a body.
     */
    @POST("appReport/updateReadState")
    fun updateReadState(@Query("recordId") recordId: Int): Call<ApiResult<String>>
}
