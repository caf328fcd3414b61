/*
 * Subclasses supply getParams and getByteData. getBody writes each form field as a part, then each
 * file as a part, and ends with the closing boundary. The listener receives the raw
 * NetworkResponse, so callers decode the body themselves.
 */
package com.fenrovik.employeeservice

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import java.io.ByteArrayOutputStream
import java.net.URLConnection

/**
 * Sends getParams() as form fields and getByteData() as file parts of a multipart/form-data body.
 */
open class VolleyMultipartRequest(
    method: Int,
    url: String,
    private val listener: Response.Listener<NetworkResponse>,
    errorListener: Response.ErrorListener
) : Request<NetworkResponse>(method, url, errorListener) {

    class DataPart(val fileName: String, val content: ByteArray)

    /**
     * Fixed when the request is built; the same value has to appear in the content type and on
     * every part's delimiter line.
     */
    private val boundary = "apiclient-" + System.currentTimeMillis()

    open fun getByteData(): Map<String, DataPart>? = null

    override fun getBodyContentType() = "multipart/form-data;boundary=$boundary"

    override fun getBody(): ByteArray {
        val out = ByteArrayOutputStream()
        // A null params map writes no field parts; values go in as text encoded as UTF-8, Kotlin's
        // toByteArray default.
        params?.forEach { (name, value) ->
            out.write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n".toByteArray())
        }
        getByteData()?.forEach { (name, part) ->
            val type = URLConnection.guessContentTypeFromName(part.fileName) ?: "application/octet-stream"
            out.write(("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"${part.fileName}\"\r\n" +
                    "Content-Type: $type\r\n\r\n").toByteArray())
            out.write(part.content)
            out.write("\r\n".toByteArray())
        }
        // The closing delimiter carries two trailing dashes; without it the receiver cannot tell
        // where the last part ends.
        out.write("--$boundary--\r\n".toByteArray())
        return out.toByteArray()
    }

    /**
     * Any response that reaches here is passed on as a success, with a cache entry built from its
     * HTTP headers.
     */
    override fun parseNetworkResponse(response: NetworkResponse): Response<NetworkResponse> =
        Response.success(response, HttpHeaderParser.parseCacheHeaders(response))

    override fun deliverResponse(response: NetworkResponse) = listener.onResponse(response)
}
