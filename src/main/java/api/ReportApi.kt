package api

import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.models.SubmitResult
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Report requests with JSON bodies (same paths as [ReportService]).
 */
interface ReportApi {

    @POST("appReport/submitRecord")
    fun submitRecord(@Body body: RequestBody): Call<ApiResult<SubmitResult>>

    /** JSON {recordId} */
    @POST("appReport/updateReadState")
    fun updateReadState(@Body body: RequestBody): Call<ApiResult<String>>
}
