package api

import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.models.AppVersion
import com.fentatec.animal.models.OssToken
import com.fentatec.animal.models.PetListItem
import com.fentatec.animal.models.User
import com.fentatec.animal.models.VersionResult
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Account, OSS token, version and pet requests (base https://cms.vendor.example/api/webApi/;
 * the version requests use https://api.vendor.example/).
 */
interface ApiService {

    @FormUrlEncoded
    @POST("login/staffAppLogin")
    fun login(@Field("staffCode") staffCode: String, @Field("password") password: String): Call<ApiResult<User>>

    /** JSON {staffCode, password} AES-encrypted with a random key, and that key RSA-encrypted */
    @POST("login/staffAppLogin2")
    fun login(@Body body: RequestBody): Call<ApiResult<User>>

    @POST("login/staffLogOff")
    fun logoff(): Call<ApiResult<String>>

    @POST("appPet/getPetOssToken")
    fun getOssToken(): Call<ApiResult<OssToken>>

    /** JSON {oldPassword, newPassword, key}, encrypted as login */
    @POST("login/changePassword")
    fun changePassword(@Body body: RequestBody): Call<ApiResult<String>>

    @GET("version/list")
    fun getVersions(): Call<VersionResult<Array<AppVersion>>>

    /** JSON [{type, version}] */
    @POST("version/check")
    fun checkVersion(@Body body: RequestBody): Call<VersionResult<Array<AppVersion>>>

    @POST("appPet/addPetPack")
    fun addPetPack(@Body body: RequestBody): Call<ApiResult<Int>>

    @POST("appPet/getPackList")
    fun getPackList(@Body body: RequestBody): Call<ApiResult<List<PetListItem>>>

    @POST("appPet/getPetList")
    fun getPetList(@Body body: RequestBody): Call<ApiResult<List<PetListItem>>>
}
