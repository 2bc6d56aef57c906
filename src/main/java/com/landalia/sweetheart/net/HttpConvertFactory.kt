/*
 * Gson-backed Retrofit converter factory; Retrofit asks it for a converter per declared type.
 * Responses are read as one whole string and decoded with the type's adapter. A
 * JsonSyntaxException is rethrown as a DataThrowable holding that string, and
 * BaseSubscriber.handleError routes it to onTypeCastException. Request bodies are written as UTF-8
 * JSON through the same Gson.
 */
package com.landalia.sweetheart.net

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader

import java.io.IOException
import java.io.OutputStreamWriter
import java.io.StringReader
import java.lang.reflect.Type
import java.nio.charset.Charset

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import okio.Buffer

import retrofit2.Converter
import retrofit2.Retrofit

class HttpConvertFactory private constructor(private val gson: Gson) : Converter.Factory() {
    companion object {
        fun create(): HttpConvertFactory {
            return create(Gson())
        }

        fun create(gson: Gson?): HttpConvertFactory {
            if (gson == null) {
                // A null Gson fails here when the factory is built, not on the first conversion.
                throw NullPointerException("gson == null")
            }
            return HttpConvertFactory(gson)
        }
    }


    override fun responseBodyConverter(type: Type?, annotations: Array<out Annotation>?, retrofit: Retrofit?): Converter<ResponseBody, *> {
        // The type must be non-null here; the adapter is looked up once per converter and reused
        // for every call.
        val adapter = gson.getAdapter(TypeToken.get(type!!))
        return HttpResponseBodyConverter(adapter)
    }


    override fun requestBodyConverter(type: Type?,
                                      parameterAnnotations: Array<out Annotation>?,
                                      methodAnnotations: Array<out Annotation>?,
                                      retrofit: Retrofit?): Converter<*, RequestBody> {
        val adapter = gson.getAdapter(TypeToken.get(type!!))
        return HttpRequestBodyConverter(gson, adapter)
    }

    class HttpRequestBodyConverter<T>(private val gson: Gson,
                                      private val adapter: TypeAdapter<T>) : Converter<T, RequestBody> {
        private val MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8")
        private val UTF_8 = Charset.forName("UTF-8")

        @Throws(IOException::class)
        override fun convert(value: T): RequestBody {
            val buffer = Buffer()
            val writer = OutputStreamWriter(buffer.outputStream(), UTF_8)
            val jsonWriter = gson.newJsonWriter(writer)
            adapter.write(jsonWriter, value)
            // Closing flushes the OutputStreamWriter's pending characters into the buffer; reading
            // the buffer before this could give a truncated body.
            jsonWriter.close()
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString())
        }
    }

    class HttpResponseBodyConverter<T>(private val adapter: TypeAdapter<T>) : Converter<ResponseBody, T> {
        @Throws(IOException::class)
        override fun convert(value: ResponseBody): T {
            // The whole body is buffered in memory and consumed once, so the same text can be
            // attached to the error below.
            val response = value.string()
            try {
                val jsonReader = JsonReader(StringReader(response))
                return adapter.read(jsonReader)
            } catch (e: JsonSyntaxException) {
                // Only JsonSyntaxException is wrapped; other exceptions from reading propagate
                // unchanged to the observer's onError.
                throw DataThrowable(originalData = response, reason = e)
            }
        }
    }
}
