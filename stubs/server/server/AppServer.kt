// Stand-in for the app's server (cms.vendor.example, api.vendor.example, cms.service.example and the Aliyun OSS bucket),
// which can't be had: a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) serving the paths of the app's
// Retrofit interfaces (api.ApiService, api.ReportService, api.ReportApi), the version check, file downloads, the OSS
// objects the OSS SDK puts and gets, and the AI reading as text/event-stream. Its data lives in memory; tests seed it.
package server

import com.fentatec.animal.models.ble.EcgHead
import com.fentatec.animal.models.ble.EcgPack
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipInputStream
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class AppServer(port: Int = 0) {

    class Account(
        var staffCode: String, var password: String, val staffName: String, val hospName: String,
        val hospCode: String = "H001", val staffId: Int = 1, var reportSupportedDuration: Int = 3,
    )

    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val gson = Gson()
    val accounts = LinkedHashMap<String, Account>()
    val tokens = LinkedHashMap<String, String>()
    /** App and firmware versions (AppVersion JSON: type, version, mustUpgrade, memo, fileName...) */
    val versions = CopyOnWriteArrayList<JsonObject>()
    /** Downloads under /files/<name> */
    val files = LinkedHashMap<String, ByteArray>()
    /** Reports (PetInfo JSON plus recordMode) */
    val reports = CopyOnWriteArrayList<JsonObject>()
    /** Records made with addPetPack (dataRecordInEntity JSON), by record id */
    val records = LinkedHashMap<Int, JsonObject>()
    /** Pets of getPetList (PetListItem JSON) */
    val pets = CopyOnWriteArrayList<JsonObject>()
    /** OSS objects by key */
    val objects = LinkedHashMap<String, ByteArray>()
    /** Every request: "METHOD path" */
    val requests = CopyOnWriteArrayList<String>()
    /** The Accept-Language of each AI reading asked */
    val aiLanguages = CopyOnWriteArrayList<String>()
    val bucket = "pet-ecg"
    val securityToken = UUID.randomUUID().toString()
    private var nextRecordId = 1000

    val url: String get() = "http://127.0.0.1:${http.address.port}"

    init {
        http.createContext("/") { ex ->
            try {
                requests += "${ex.requestMethod} ${ex.requestURI.path}"
                route(ex)
            } catch (e: Exception) {
                e.printStackTrace()
                send(ex, 500, "text/plain", e.toString().toByteArray())
            } finally {
                ex.close()
            }
        }
    }

    fun start(): AppServer = apply { http.start() }

    fun stop() = http.stop(0)

    fun addAccount(staffCode: String, password: String, staffName: String = "Dr. Demo", hospName: String = "Demo Pet Hospital") =
        Account(staffCode, password, staffName, hospName).also { accounts[staffCode] = it }

    /** A newer version of [type] whose file is served under /files/[fileName]. */
    fun addVersion(type: String, version: String, bytes: ByteArray, fileName: String, mustUpgrade: Boolean = false,
                   memo: String = "Fixes and improvements") {
        files[fileName] = bytes
        versions += JsonObject().apply {
            addProperty("id", versions.size + 1); addProperty("type", type); addProperty("version", version)
            addProperty("mustUpgrade", mustUpgrade); addProperty("memo", memo)
            addProperty("fileName", "$url/files/$fileName"); addProperty("size", bytes.size)
        }
    }

    /** A report of [recordMode] (5 resting, 2 short-time, 1 dynamic) with its PDF in OSS. */
    fun addReport(recordMode: Int, petName: String, owner: String, phone: String = "5550100", species: Int = 1,
                  time: String = now(), read: Boolean = false, heartRate: Int = 120): JsonObject {
        val recordId = nextRecordId++
        val key = "report/$recordId.pdf"
        objects[key] = pdf("ECG report", "Pet: $petName", "Owner: $owner", "Date: $time", "Heart rate: $heartRate bpm")
        return JsonObject().apply {
            addProperty("dataId", recordId); addProperty("recordId", recordId); addProperty("recordMode", recordMode)
            addProperty("petName", petName); addProperty("petOwnerFirstname", owner); addProperty("petOwnerLastname", "")
            addProperty("petOwnerPhone", phone); addProperty("reportGenerationTime", time); addProperty("species", species)
            addProperty("fileOssName", key); addProperty("reportType", 1); addProperty("isRead", read)
            addProperty("languageCode", "0"); addProperty("heartRate", heartRate)
            addProperty("result", "Sinus rhythm, heart rate $heartRate bpm")
        }.also { reports += it }
    }

    private fun route(ex: HttpExchange) {
        val path = ex.requestURI.path
        val body = ex.requestBody.readBytes()
        when {
            path.startsWith("/files/") -> files[path.removePrefix("/files/")]?.let { send(ex, 200, "application/octet-stream", it) }
                ?: send(ex, 404, "text/plain", "no such file".toByteArray())
            path == "/version/check" -> versionCheck(ex, JsonParser.parseString(String(body)).asJsonArray)
            path == "/version/list" -> json(ex, JsonObject().apply { addProperty("code", 200); addProperty("msg", ""); add("data", gson.toJsonTree(versions)) })
            path == "/api/transferApi/ai/ask" -> ai(ex, JsonParser.parseString(String(body)).asJsonObject)
            path.startsWith("/api/webApi/") -> api(ex, path.removePrefix("/api/webApi/"), body)
            else -> oss(ex, path, body)
        }
    }

    // ---- the app's API ----

    private fun api(ex: HttpExchange, path: String, body: ByteArray) {
        if (path == "login/staffAppLogin") {
            val form = form(String(body))
            return login(ex, form["staffCode"], form["password"])
        }
        if (path == "login/staffAppLogin2") {
            val o = decrypt(JsonParser.parseString(String(body)).asJsonObject, "staffCode", "password")
            return login(ex, o["staffCode"], o["password"])
        }
        val staff = tokens[ex.requestHeaders.getFirst("Authorization") ?: ""]?.let { accounts[it] }
            ?: return result(ex, false, "401", "Login expired, please log in again", null)
        val json = if (body.isEmpty() || body[0] != '{'.code.toByte()) JsonObject() else JsonParser.parseString(String(body)).asJsonObject
        when (path) {
            "login/staffLogOff" -> {
                accounts.remove(staff.staffCode)
                tokens.values.removeIf { it == staff.staffCode }
                result(ex, true, "200", "", "ok")
            }
            "login/changePassword" -> {
                val o = decrypt(json, "oldPassword", "newPassword")
                if (o["oldPassword"] != staff.password) return result(ex, false, "51001", "The old password is wrong", null)
                staff.password = o["newPassword"]!!
                result(ex, true, "200", "", "ok")
            }
            "appPet/getPetOssToken" -> result(ex, true, "200", "", JsonObject().apply {
                addProperty("accessKeyId", "STS.demo"); addProperty("accessKeySecret", "demo-secret")
                addProperty("securityToken", securityToken); addProperty("endPoint", url); addProperty("bucketName", bucket)
                addProperty("folderPrefix", "ecg/${staff.hospCode}/")
                addProperty("expiration", iso(Date(System.currentTimeMillis() + 3_600_000)))
            })
            "appPet/addPetPack" -> {
                val id = nextRecordId++
                records[id] = json
                result(ex, true, "200", "", id)
            }
            "appPet/getPetList", "appPet/getPackList" -> result(ex, true, "200", "", gson.toJsonTree(pets))
            "appReport/getReportList" -> reportList(ex, json)
            "appReport/searchReportList" -> reportList(ex, JsonObject().apply {
                add("pageNum", json["pageNum"]); add("length", json["length"]); add("petSpecies", json["ammalKind"])
            })
            "appReport/updateReadState" -> {
                val id = query(ex)["recordId"]?.toInt() ?: json["recordId"]?.asInt
                val report = reports.find { it["recordId"].asInt == id } ?: return result(ex, false, "500", "No such report", null)
                report.addProperty("isRead", true)
                result(ex, true, "200", "", "ok")
            }
            "appReport/confirmReport" -> result(ex, true, "200", "", "ok")
            "appReport/submitRecord" -> submit(ex, staff, json)
            else -> send(ex, 404, "text/plain", "no such path".toByteArray())
        }
    }

    private fun login(ex: HttpExchange, staffCode: String?, password: String?) {
        val staff = accounts[staffCode]
        if (staff == null || staff.password != password) return result(ex, false, "500", "Wrong account or password", null)
        val token = UUID.randomUUID().toString()
        tokens[token] = staff.staffCode
        result(ex, true, "200", "", JsonObject().apply {
            addProperty("token", token); addProperty("staffId", staff.staffId); addProperty("staffCode", staff.staffCode)
            addProperty("staffName", staff.staffName); addProperty("state", 1); addProperty("hospCode", staff.hospCode)
            addProperty("hospName", staff.hospName); addProperty("reportSupportedDuration", staff.reportSupportedDuration)
        })
    }

    private fun reportList(ex: HttpExchange, q: JsonObject) {
        fun s(name: String) = q[name]?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        val owner = (s("petOwnerFirstname") + " " + s("petOwnerLastname")).trim()
        val rows = reports.filter { r ->
            (q["recordMode"] == null || r["recordMode"].asInt == q["recordMode"].asInt) &&
                (q["isRead"] == null || r["isRead"].asBoolean == q["isRead"].asBoolean) &&
                (s("generationTimeStart").isEmpty() || r["reportGenerationTime"].asString >= s("generationTimeStart")) &&
                (s("generationTimeEnd").isEmpty() || r["reportGenerationTime"].asString <= s("generationTimeEnd")) &&
                (owner.isEmpty() || (r["petOwnerFirstname"].asString + " " + r["petOwnerLastname"].asString).contains(owner, true)) &&
                (s("petName").isEmpty() || r["petName"].asString.contains(s("petName"), true)) &&
                (s("petOwnerPhone").isEmpty() || r["petOwnerPhone"].asString.contains(s("petOwnerPhone"))) &&
                (q["petSpecies"] == null || q["petSpecies"].asInt <= 0 || r["species"].asInt == q["petSpecies"].asInt)
        }.sortedByDescending { it["reportGenerationTime"].asString }
        val length = q["length"]?.asInt ?: 10
        val page = rows.drop(((q["pageNum"]?.asInt ?: 1) - 1) * length).take(length)
        json(ex, JsonObject().apply {
            addProperty("success", true); addProperty("code", "200"); addProperty("message", "")
            add("data", gson.toJsonTree(page)); addProperty("totalCount", rows.size)
        })
    }

    /** Reads the uploaded .ekg.zip (EcgHead + EcgPacks), makes the report with its PDF and answers its result. */
    private fun submit(ex: HttpExchange, staff: Account, entity: JsonObject) {
        val recordId = entity["recordId"].asInt
        val zip = objects[entity["fileOssName"]?.asString ?: ""] ?: return result(ex, false, "500", "The ECG file is not in OSS", null)
        val ekg = ZipInputStream(ByteArrayInputStream(zip)).use { it.nextEntry; it.readBytes() }
        val buffer = ByteBuffer.wrap(ekg).order(ByteOrder.nativeOrder())
        val head = EcgHead().apply { parse(3, buffer) }
        val rates = ArrayList<Int>()
        while (buffer.remaining() >= head.ecgPackSize) {
            EcgPack(head).apply { parse(3, buffer) }.takeIf { it.isHeartRateValid() }?.let { rates += it.heartRate }
        }
        val hr = if (rates.isEmpty()) 0 else rates.sum() / rates.size
        val record = records[recordId] ?: JsonObject()
        fun r(name: String) = record[name]?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        val report = addReport(record["recordMode"]?.asInt ?: 5, r("name"), (r("petOwnerFirstname") + " " + r("petOwnerLastname")).trim(),
            r("phone"), record["species"]?.asInt ?: 100, heartRate = hr)
        report.addProperty("recordId", recordId)
        report.addProperty("packs", rates.size)
        result(ex, true, "200", "", JsonObject().apply {
            addProperty("hr", hr); addProperty("result", report["result"].asString); addProperty("petName", r("name"))
            addProperty("hospName", staff.hospName); addProperty("staffCode", staff.staffCode)
            add("statements", JsonArray().apply { add(report["result"].asString) })
        })
    }

    private fun versionCheck(ex: HttpExchange, asked: JsonArray) {
        val newer = asked.map { it.asJsonObject }.flatMap { a ->
            versions.filter { it["type"].asString == a["type"].asString && newer(it["version"].asString, a["version"]?.asString ?: "") }
        }
        json(ex, JsonObject().apply { addProperty("code", 200); addProperty("msg", ""); add("data", gson.toJsonTree(newer)) })
    }

    /** The AI reading of a report, streamed piece by piece; each event carries the whole text so far. */
    private fun ai(ex: HttpExchange, q: JsonObject) {
        aiLanguages += ex.requestHeaders.getFirst("Accept-Language") ?: ""
        val report = reports.find { it["recordId"].asInt == q["recordId"]?.asInt }
            ?: return send(ex, 404, "text/plain", "no such record".toByteArray())
        val text = "The ECG of ${report["petName"].asString} taken on ${report["reportGenerationTime"].asString} shows " +
            "a heart rate of ${report["heartRate"].asInt} bpm. ${report["result"].asString}."
        ex.responseHeaders.add("Content-Type", "text/event-stream")
        ex.sendResponseHeaders(200, 0)
        val words = text.split(" ")
        for (i in words.indices) {
            val event = JsonObject().apply {
                addProperty("text", words.take(i + 1).joinToString(" "))
                addProperty("finishReason", if (i == words.size - 1) "stop" else "")
            }
            ex.responseBody.write("data: $event\n\n".toByteArray())
            ex.responseBody.flush()
            Thread.sleep(20)
        }
    }

    // ---- OSS: the SDK addresses an IP endpoint path-style, /<bucket>/<key> ----

    private fun oss(ex: HttpExchange, path: String, body: ByteArray) {
        val key = URLDecoder.decode(path.removePrefix("/$bucket/"), "UTF-8")
        ex.responseHeaders.add("x-oss-request-id", UUID.randomUUID().toString())
        // Only the security token is checked, not the request's signature, unlike OSS, which
        // rejects a request whose Authorization signature does not match.
        if (ex.requestHeaders.getFirst("x-oss-security-token") != securityToken) {
            return ossError(ex, 403, "InvalidAccessKeyId", "The security token is not valid.")
        }
        // Only PUT and GET are served, and GET ignores any Range header and sends the whole
        // object, where OSS also serves HEAD, DELETE and ranged reads.
        when (ex.requestMethod) {
            "PUT" -> {
                objects[key] = body
                // The ETag here is the hex of the byte array's hash code, where OSS gives the MD5
                // of the content.
                ex.responseHeaders.add("ETag", "\"${Integer.toHexString(body.contentHashCode())}\"")
                send(ex, 200, "application/xml", ByteArray(0))
            }
            "GET" -> objects[key]?.let { send(ex, 200, "application/octet-stream", it) }
                ?: ossError(ex, 404, "NoSuchKey", "The specified key does not exist.")
            else -> ossError(ex, 405, "MethodNotAllowed", "The specified method is not allowed.")
        }
    }

    private fun ossError(ex: HttpExchange, status: Int, code: String, message: String) =
        send(ex, status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>$code</Code>" +
            "<Message>$message</Message><RequestId>${ex.responseHeaders.getFirst("x-oss-request-id")}</RequestId>" +
            "<HostId>127.0.0.1</HostId></Error>").toByteArray())

    // ---- helpers ----

    private fun result(ex: HttpExchange, success: Boolean, code: String, message: String, data: Any?) =
        json(ex, JsonObject().apply {
            addProperty("success", success); addProperty("code", code); addProperty("message", message)
            add("data", if (data is JsonElement) data else gson.toJsonTree(data))
        })

    private fun json(ex: HttpExchange, o: JsonElement) = send(ex, 200, "application/json;charset=utf-8", o.toString().toByteArray())

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    private fun form(s: String) = s.split("&").filter { "=" in it }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun query(ex: HttpExchange) = form(ex.requestURI.rawQuery ?: "")

    /** The app's encrypted bodies: AES/ECB fields under a random key that comes RSA-encrypted with the app's public key. */
    private fun decrypt(o: JsonObject, vararg fields: String): Map<String, String?> {
        val rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, privateKey) }
        val key = rsa.doFinal(Base64.getDecoder().decode(o["key"].asString))
        val aes = Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES")) }
        return fields.associateWith { f -> o[f]?.asString?.let { String(aes.doFinal(Base64.getDecoder().decode(it))) } }
    }

    private val privateKey by lazy {
        val pem = AppServer::class.java.getResource("/rsa_private_key.pem")?.readText()
            ?: java.io.File("stubs/server/rsa_private_key.pem").readText()
        val der = Base64.getDecoder().decode(pem.lines().filter { !it.startsWith("-----") }.joinToString(""))
        KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(der))
    }

    companion object {
        fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

        private fun iso(d: Date) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(d)

        /** Whether dotted version [a] is newer than [b]. */
        fun newer(a: String, b: String): Boolean {
            val x = a.split(".").map { it.toIntOrNull() ?: 0 }
            val y = b.split(".").map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(x.size, y.size)) {
                val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
                if (c != 0) return c > 0
            }
            return false
        }

        /** A small real PDF: one page with [lines] of text. */
        fun pdf(vararg lines: String): ByteArray {
            val text = lines.mapIndexed { i, l -> "BT /F1 14 Tf 50 ${780 - i * 24} Td (${l.replace("(", "[").replace(")", "]")}) Tj ET" }
                .joinToString("\n")
            val objs = listOf(
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length ${text.length} >>\nstream\n$text\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            )
            val out = StringBuilder("%PDF-1.4\n")
            val offsets = objs.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
            val xref = out.length
            out.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
            offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
            out.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
            return out.toString().toByteArray()
        }

        /** Runs the server by itself: java ... server.AppServer [port] */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = AppServer(args.firstOrNull()?.toInt() ?: 8080).start()
            server.addAccount("demo", "123456")
            println("server on ${server.url}, account demo / 123456")
        }
    }
}
