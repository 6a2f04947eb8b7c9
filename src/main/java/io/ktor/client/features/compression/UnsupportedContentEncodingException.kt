package io.ktor.client.features.compression

/**
 * 未支持的压缩类型
 * @param encoding 未支持的压缩类型编码
 */
public class UnsupportedContentEncodingException(encoding: String) :
    IllegalStateException("Content-Encoding: $encoding unsupported.")
