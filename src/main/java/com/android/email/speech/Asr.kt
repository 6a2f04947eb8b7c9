package com.android.email.speech

/**
 * 数据类
 */
data class Asr(
    val language: String = "cn",
    val channel: Int = 1,
    val encoding: String = "pcm",
    val sampleRate: Int = AudioRecordHelper.SAMPLE_RATE_IN_HZ
)
