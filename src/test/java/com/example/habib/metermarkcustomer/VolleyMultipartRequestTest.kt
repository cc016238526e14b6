package com.example.habib.metermarkcustomer

import com.android.volley.Request
import com.android.volley.Response
import com.example.habib.metermarkcustomer.appUtils.VolleyMultipartRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The multipart/form-data body that the reading upload and news publishing send. */
@RunWith(RobolectricTestRunner::class)
class VolleyMultipartRequestTest {
    @Test
    fun bodyHoldsEachFieldAndFilePartBetweenBoundaries() {
        // The request is never queued, so the URL is never contacted; only the body and content
        // type are read.
        val request = object : VolleyMultipartRequest(Request.Method.POST, "https://x.example/p", Response.Listener { }, Response.ErrorListener { }) {
            override fun getParams() = mapOf("requestBody" to "{\"a\":1}")
            override fun getByteData() = mapOf("file" to DataPart("r.jpg", byteArrayOf(1, 2, 3), "image/jpeg"))
        }
        val boundary = request.bodyContentType.substringAfter("boundary=")
        val body = String(request.body, Charsets.ISO_8859_1)
        assertEquals("multipart/form-data;boundary=$boundary", request.bodyContentType)
        // Each part opens with "--" and the boundary and ends its headers with a blank line. Its
        // content ends in CRLF, and the body closes with the boundary between "--" marks.
        assertTrue(body.startsWith("--$boundary\r\nContent-Disposition: form-data; name=\"requestBody\"\r\n"))
        assertTrue(body.contains("\r\n\r\n{\"a\":1}\r\n--$boundary\r\n"))
        assertTrue(body.contains("name=\"file\"; filename=\"r.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n\u0001\u0002\u0003\r\n"))
        assertTrue(body.endsWith("--$boundary--\r\n"))
    }
}
