/*
 * Temporary OSS credentials plus the endpoint and bucket, as returned by the server.
 * `RxOssClient.init` requires a non-null `bucketName`, and `toString` includes every field.
 */
package com.fentatec.animal.models

class OssToken {
    var accessKeyId: String? = null
    var securityToken: String? = null
    var endPoint: String? = null
    var bucketName: String? = null
    var accessKeySecret: String? = null
    var folderPrefix: String? = null
    var expiration: String? = null
    override fun toString(): String {
        return "OssToken(accessKeyId=$accessKeyId, securityToken=$securityToken, endPoint=$endPoint, bucketName=$bucketName, accessKeySecret=$accessKeySecret, folderPrefix=$folderPrefix, expiration=$expiration)"
    }


}
