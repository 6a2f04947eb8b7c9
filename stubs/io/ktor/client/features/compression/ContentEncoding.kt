// Stand-in for ktor 1.x's client compression feature (ktor-client-encoding, served by no registry at 1.6.7): asks for
// the encodings configured and decodes a gzip or deflate response body with the JDK's inflaters.
package io.ktor.client.features.compression

import io.ktor.client.HttpClient
import io.ktor.client.features.HttpClientFeature
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.client.statement.HttpResponseContainer
import io.ktor.client.statement.HttpResponsePipeline
import io.ktor.http.HttpHeaders
import io.ktor.util.AttributeKey
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.toByteReadChannel
import io.ktor.utils.io.jvm.javaio.toInputStream
import java.util.zip.GZIPInputStream
import java.util.zip.InflaterInputStream

class ContentEncoding private constructor(private val encodings: List<String>) {

    class Config {
        internal val encodings = mutableListOf<String>()

        fun gzip() {
            encodings.add("gzip")
        }

        fun deflate() {
            encodings.add("deflate")
        }

        fun identity() {
            encodings.add("identity")
        }
    }

    companion object : HttpClientFeature<Config, ContentEncoding> {
        override val key: AttributeKey<ContentEncoding> = AttributeKey("HttpEncoding")

        override fun prepare(block: Config.() -> Unit): ContentEncoding =
            ContentEncoding(Config().apply(block).encodings.distinct())

        override fun install(feature: ContentEncoding, scope: HttpClient) {
            scope.requestPipeline.intercept(HttpRequestPipeline.State) {
                if (!context.headers.contains(HttpHeaders.AcceptEncoding) && feature.encodings.isNotEmpty()) {
                    context.headers.append(HttpHeaders.AcceptEncoding, feature.encodings.joinToString(","))
                }
            }
            scope.responsePipeline.intercept(HttpResponsePipeline.Receive) { (type, content) ->
                val encoding = context.response.headers[HttpHeaders.ContentEncoding]?.trim()?.lowercase()
                if (content !is ByteReadChannel || encoding == null) return@intercept
                val decoded = when (encoding) {
                    "gzip", "x-gzip" -> GZIPInputStream(content.toInputStream())
                    "deflate" -> InflaterInputStream(content.toInputStream())
                    else -> return@intercept
                }
                proceedWith(HttpResponseContainer(type, decoded.toByteReadChannel()))
            }
        }
    }
}
