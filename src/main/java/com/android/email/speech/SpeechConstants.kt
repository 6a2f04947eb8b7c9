/*
 * Shared constants for the speech connection. They cover request parameter and header names, the
 * audio format (pcm, one channel, 16000 sample rate) and language codes. They also cover JSON keys
 * and command values, upload pacing and size limits, and field names read from server messages.
 */
package com.android.email.speech

object SpeechConstants {

    /**
     * websocket parameter
     */
    const val APP_KEY = "YOUR_APP_KEY"
    const val SECRET_KEY = "YOUR_SECRET_KEY"
    const val SPEECH_SECRET_KEY = "secretKey"
    const val SPEECH_SIGN_TEMP = "sign"
    const val SPEECH_HEADER_TIME = "time"
    const val SPEECH_ACCEPT_FORMAT = "pcm"
    const val SPEECH_ACCEPT_CHANNEL = 1
    const val SPEECH_ACCEPT_SAMPLE_RATE = 16000

    /**
     * 语音识别语言
     */
    const val LANGUAGE_FROM_CN = "cn"
    /**
     * Alternatives to LANGUAGE_FROM_CN, which EmailSpeechManagement uses as its default language.
     */
    const val LANGUAGE_FROM_EN = "en"
    const val LANGUAGE_FROM_JP = "jp"

    /**
     * The constant value of SpeechToText json 'asr'
     */
    const val KEY_SPEECH_TRANS_JSON_ASR = "asr"

    /**
     * The constant value of SpeechToText json 'eof'
     */
    const val KEY_SPEECH_TRANS_JSON_EOF = "eof"
    /**
     * Value expected under the eof key when the stream has fully ended.
     */
    const val KEY_SPEECH_EOF_FINAL_END = 1


    /**
     * Command values sent under the JSON command field to begin, change and finish a session.
     */
    const val VALUE_SPEECH_TRANS_JSON_COMMAND_START = "start"
    const val VALUE_SPEECH_TRANS_JSON_COMMAND_ALTER = "alter"
    const val VALUE_SPEECH_TRANS_JSON_COMMAND_END = "end"
    const val SPEECH_APP_KEY = "appKey"

    /**
     * Speech file upload interval
     */
    const val SPEECH_UPLOAD_INTERVAL = 40L

    const val SERVER_MESSAGE_CODE = "code"
    const val SERVER_MESSAGE_UNCERTAIN = "uncertain"
    const val SERVER_MESSAGE_CONFIRMED = "confirmed"
    const val SERVER_MESSAGE_ASR = "asr"
    const val SERVER_MESSAGE_ACTION = "action"
    const val SERVER_MESSAGE_EXT = "ext"
    const val SERVER_MESSAGE_BASE = "base"
    const val SERVER_MESSAGE_TC = "tc"

    const val SERVER_MESSAGE_DATA = "data"

    /**
     * Size limit for a single upload, used with the SPEECH_UPLOAD_INTERVAL pacing.
     */
    const val SPEECH_UPLOAD_MAX_SIZE = 1280
}
