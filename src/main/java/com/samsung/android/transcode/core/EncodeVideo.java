/*
 * Transcodes one input file: the video track is decoded onto a GL surface, redrawn (optionally
 * with a blinking logo) into the encoder's input surface and re-encoded, while the audio track is
 * decoded and its PCM bytes are copied into an audio encoder. Encoded samples from both encoders
 * go into the muxer inherited from Encode. Call initialize, then setEncodingCodecs and optionally
 * setMaxOutputSize. After that, prepare must run before startEncoding, because it creates every
 * extractor, codec and surface the loop uses. release tears everything down and, through
 * mStopLock, wakes a thread blocked in stop(), which coordinates with the loop through the
 * volatile mUserStop and mEncoding flags.
 */
package com.samsung.android.transcode.core;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;
import android.util.Log;

import com.samsung.android.transcode.renderer.RenderTexture_GL_2d;
import com.samsung.android.transcode.surfaces.InputSurface;
import com.samsung.android.transcode.surfaces.OutputSurface;
import com.samsung.android.transcode.util.CodecsHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Re-encodes the video and audio of an input file into an output file with a given resolution and codecs.
 * Optionally a logo can be drawn on the video and a maximum output size can be specified.
 */
public class EncodeVideo extends Encode {
    /**
     * Wraps the video encoder's input Surface; prepareVideoCodec makes it current, so GL drawing
     * in the loop lands in the encoder.
     */
    private InputSurface mInputSurface;
    /**
     * Created only when mLogoPresent is set at prepare time; it draws the logo texture over each
     * rendered frame.
     */
    private RenderTexture_GL_2d mLogoRenderer;
    /**
     * Receives decoded video frames from the decoder; startEncoding waits on it and draws each
     * frame into the current EGL surface.
     */
    private OutputSurface mOutputSurface;
    /**
     * The video and audio tracks each get their own extractor, so each track is read and seeked
     * independently of the other.
     */
    private MediaExtractor mVideoExtractor;
    private String mInputFilePath;
    private MediaExtractor mAudioExtractor;
    /**
     * False when the input has no audio track; startEncoding then starts every audio stage as
     * already done.
     */
    private boolean mCopyAudio;
    /**
     * Trim bounds in microseconds. An end value of 0 is replaced by the track duration in prepare,
     * and a start value of 0 means no seek.
     */
    private long mTrimVideoEndUs;
    private long mTrimAudioEndUs;
    private long mTrimVideoStartUs;
    private long mTrimAudioStartUs;
    /**
     * Holds only 0, 90, 180 or 270. It drives the logo placement and the muxer orientation hint.
     */
    private int mInputOrientationDegrees = 0;
    /**
     * Set by stop() on another thread and read on every pass of the encoding loop; volatile makes
     * the write visible there without locking.
     */
    private volatile boolean mUserStop = false;
    /**
     * True from the start of prepare until the finally block of release; stop() waits on mStopLock
     * until it turns false.
     */
    private volatile boolean mEncoding = false;
    private Object mStopLock = new Object();

    /**
     * -1 means no size limit. setMaxOutputSize only ever stores a positive value, which switches
     * the bit rate calculation to the size-based formula.
     */
    private long mOutputMaxSizeKB = -1;

    /**
     * Sets up the output file, the output resolution and the input file used for encoding.
     * The input file must contain a video track.
     *
     * @param outputFilePath Absolute path of output file in which the video/audio content is to be stored.
     * @param width          Width of the output video.
     * @param height         Height of the output video.
     * @param inputFilePath  Absolute path of the input audio/video file.
     */
    public void initialize(String outputFilePath, int width, int height, String inputFilePath) throws IOException {
        // Every argument is checked before anything is opened, so a bad call throws without
        // touching the file system.
        if (width <= 0)
            throw new IllegalArgumentException("width cannot be equal to or less than 0");
        if (height <= 0)
            throw new IllegalArgumentException("height cannot be equal to or less than 0");
        if (outputFilePath == null)
            throw new NullPointerException("output file path cannot be null");
        if (inputFilePath == null)
            throw new NullPointerException("input file path cannot be null");


        // A temporary extractor is opened only to confirm that a video track exists. The finally
        // block releases it even when the check throws.
        MediaExtractor me = null;
        try {
            me = CodecsHelper.createExtractor(inputFilePath);
            if (CodecsHelper.getAndSelectVideoTrackIndex(me) == -1)
                throw new IllegalArgumentException("Not a valid video format.");
        } finally {
            if (me != null)
                me.release();
        }


        // The fields are assigned only after all checks pass, so a failed call leaves the earlier
        // values in place.
        mOutputFilePath = outputFilePath;
        mOutputWidth = width;
        mOutputHeight = height;
        mInputFilePath = inputFilePath;
    }

    /**
     * Sets the codecs used for encoding the output file.
     *
     * @param videoCodecType :Codec used for video type.
     *                       <code>
     *                       <li>4: H.264</li>
     *                       <br>/<li>3: H.263</li>
     *                       </code>
     * @param audioCodecType :Codec used for audio type.
     *                       <code>
     *                       <li>2: AAC</li>
     *                       <br>/<li>1: AMR-NB</li>
     *                       </code>
     */
    public void setEncodingCodecs(int videoCodecType, int audioCodecType) {
        // Only codes 4 and 3 are accepted for video, and any other value throws. The video MIME
        // type is assigned before the audio code is checked, so a bad audio code still leaves the
        // new video type set.
        switch (videoCodecType) {
            case 4:
                mOutputVideoMimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
                break;

            case 3:
                mOutputVideoMimeType = MediaFormat.MIMETYPE_VIDEO_H263;
                break;

            default:
                throw new IllegalArgumentException("Invalid video codec");
        }

        // Codes 2 and 1 map to AAC and AMR-NB; anything else throws IllegalArgumentException.
        switch (audioCodecType) {
            case 2:
                mOutputAudioMimeType = MediaFormat.MIMETYPE_AUDIO_AAC;
                break;

            case 1:
                mOutputAudioMimeType = MediaFormat.MIMETYPE_AUDIO_AMR_NB;
                break;

            default:
                throw new IllegalArgumentException("Invalid audio codec");
        }
    }

    /**
     * Sets the maximum size of the output file in kilobytes. The video bit rate is derived from it.
     *
     * @param size :size in kilobytes.
     */
    public void setMaxOutputSize(int size) {
        if (size <= 0)    //zero or negative size is not allowed
            throw new IllegalArgumentException("size cannot be 0 or lesser");
        Log.d("TranscodeLib", "max output size is " + size);
        mOutputMaxSizeKB = size;
        // The comparison uses the width and height stored when this runs, so it should follow
        // initialize. For example, a 176x144 output raises the audio bit rate to 64000 bps, while
        // 320x240 leaves it unchanged.
        if (mOutputWidth < 200 && mOutputHeight < 200)
            mOutputAudioBitRate = 64000;
    }

    @Override
    protected void prepare() throws IOException {
        // The flag is raised before any codec is created, so a stop() arriving during preparation
        // blocks until release instead of returning at once.
        mEncoding = true;
        prepareVideoCodec();
        prepareAudioCodec();
        // Reads the rotation metadata of the input; the retriever is released in finally even if
        // setDataSource throws.
        MediaMetadataRetriever metaData = new MediaMetadataRetriever();
        String inputOrientation;
        try {
            metaData.setDataSource(mInputFilePath);
            inputOrientation = metaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } finally {
            metaData.release();
        }
        // A rotation string that does not parse keeps degree at 0. A value outside the four listed
        // angles matches no case and leaves the field at its previous value.
        if (inputOrientation != null) {
            int degree = 0;
            try {
                degree = Integer.parseInt(inputOrientation);
            } catch (NumberFormatException ex) {

            }
            switch (degree) {
                case 90:
                    mInputOrientationDegrees = 90;
                    break;

                case 180:
                    mInputOrientationDegrees = 180;
                    break;

                case 270:
                    mInputOrientationDegrees = 270;
                    break;

                case 0:
                    mInputOrientationDegrees = 0;
                    break;

            }
        } else
            mInputOrientationDegrees = 0;
    }


    protected void prepareVideoCodec() throws IOException {

        // Opens the video extractor and selects its video track; this extractor stays open for the
        // encoding loop.
        mVideoExtractor = CodecsHelper.createExtractor(mInputFilePath);
        int videoInputTrack = CodecsHelper.getAndSelectVideoTrackIndex(mVideoExtractor);

        MediaFormat inputFormat = mVideoExtractor.getTrackFormat(videoInputTrack);
        // When no trim end was set, the whole track duration becomes the end bound.
        if (mTrimVideoEndUs == 0)
            mTrimVideoEndUs = inputFormat.getLong(MediaFormat.KEY_DURATION);


        // Only true after setMaxOutputSize, since the field starts at -1. The helper gets the size
        // in KB, the trimmed span in milliseconds and the audio rate in kbps, and its result is
        // multiplied by 1000 to get bps.
        if (mOutputMaxSizeKB >= 0) {
            // bit rate derived from the requested maximum output size
            mOutputVideoBitRate = CodecsHelper.getVideoEncodingBitRate((long) mOutputMaxSizeKB, (mTrimVideoEndUs - mTrimVideoStartUs) / 1000, mOutputAudioBitRate / 1000, mOutputWidth, mOutputHeight) * 1000;

        } else {
            // suggestBitRate's result is likewise multiplied by 1000, so it is used as kbps.
            mOutputVideoBitRate = suggestBitRate(mOutputWidth, mOutputHeight) * 1000;
        }
        // COLOR_FormatSurface makes the encoder take its frames from a Surface instead of from
        // byte buffers.
        MediaFormat outputVideoFormat = MediaFormat.createVideoFormat(mOutputVideoMimeType, mOutputWidth, mOutputHeight);
        outputVideoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        outputVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, mOutputVideoBitRate);
        outputVideoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mOutputVideoFrameRate);
        outputVideoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mOutputVideoIFrameInterval);

        // MediaCodec requires this order: configure, then createInputSurface, then start.
        mOutputVideoEncoder = MediaCodec.createEncoderByType(mOutputVideoMimeType);
        mOutputVideoEncoder.configure(outputVideoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = new InputSurface(mOutputVideoEncoder.createInputSurface());
        mOutputVideoEncoder.start();
        // Makes the encoder's EGL surface current on this thread before OutputSurface and the logo
        // renderer set up their GL objects, so later draws target the encoder input.
        mInputSurface.makeCurrent();
        mOutputSurface = new OutputSurface();
        if (mLogoPresent) {
            mLogoRenderer = new RenderTexture_GL_2d();
            mLogoRenderer.prepare();
        }
        // The decoder is created last and renders straight into the OutputSurface's Surface.
        mInputVideoDecoder = CodecsHelper.createVideoDecoder(inputFormat, mOutputSurface.getSurface());
    }

    protected void prepareAudioCodec() throws IOException {

        // Opens a second extractor over the same file, used only for the audio track.
        mAudioExtractor = CodecsHelper.createExtractor(mInputFilePath);
        int audioInputTrack = CodecsHelper.getAndSelectAudioTrackIndex(mAudioExtractor);
        // No audio track means no audio codecs are created, and the output gets a video track
        // only.
        if (audioInputTrack == -1) {
            mCopyAudio = false;
        } else {
            mCopyAudio = true;
            MediaFormat inputAudioFormat = mAudioExtractor.getTrackFormat(audioInputTrack);
            if (mTrimAudioEndUs == 0)
                mTrimAudioEndUs = inputAudioFormat.getLong(MediaFormat.KEY_DURATION);
            Log.d("TranscodeLib", "Audio input format " + inputAudioFormat);
            // The encoder copies the input's sample rate and channel count, because decoded PCM is
            // passed to it unchanged and nothing here resamples.
            mOutputAudioSampleRateHZ = inputAudioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            mOutputAudioChannelCount = inputAudioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // MediaFormat.getInteger throws NullPointerException for an absent key, so 0 stands
            // for "not set" and the key is then left off the output format.
            int max_input_size = 0;
            try {
                max_input_size = inputAudioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            } catch (NullPointerException e) {
                Log.d("TranscodeLib", "Audio max input size not defined");
            }

            MediaFormat outputAudioFormat = MediaFormat.createAudioFormat(mOutputAudioMimeType, mOutputAudioSampleRateHZ, mOutputAudioChannelCount);
            if (max_input_size != 0)
                outputAudioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, max_input_size);
            outputAudioFormat.setInteger(MediaFormat.KEY_BIT_RATE, mOutputAudioBitRate);
            // The AAC profile key is set whatever audio MIME type was chosen.
            outputAudioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, mOutputAudioAACProfile);

            Log.d("TranscodeLib", "Audio output format " + outputAudioFormat);
            // The encoder is built from codec info looked up by MIME type, while the decoder is
            // created from the input track format.
            MediaCodecInfo audioCodecInfo = CodecsHelper.getEncoderCodec(mOutputAudioMimeType);
            mOutputAudioEncoder = CodecsHelper.createAudioEncoder(audioCodecInfo, outputAudioFormat);
            mInputAudioDecoder = CodecsHelper.createAudioDecoder(inputAudioFormat);
        }
    }

    @Override
    protected void startEncoding() throws IOException {
        // If stop() already ran before this point, nothing is decoded and only the final log line
        // runs.
        if (!mUserStop) {
            ByteBuffer[] videoEncoderOutputBuffers;
            ByteBuffer[] videoDecoderInputBuffers;
            ByteBuffer[] videoDecoderOutputBuffers;

            ByteBuffer[] audioEncoderOutputBuffers;
            ByteBuffer[] audioEncoderInputBuffers;
            ByteBuffer[] audioDecoderOutputBuffers;
            ByteBuffer[] audioDecoderInputBuffers;


            // These buffer arrays use the older indexed MediaCodec API; each is refreshed when its
            // codec reports INFO_OUTPUT_BUFFERS_CHANGED.
            videoEncoderOutputBuffers = mOutputVideoEncoder.getOutputBuffers();
            videoDecoderInputBuffers = mInputVideoDecoder.getInputBuffers();
            videoDecoderOutputBuffers = mInputVideoDecoder.getOutputBuffers();

            // All audio buffer arrays stay null without audio; every use of them is guarded by
            // mCopyAudio.
            audioEncoderOutputBuffers = mCopyAudio ? mOutputAudioEncoder.getOutputBuffers() : null;
            audioEncoderInputBuffers = mCopyAudio ? mOutputAudioEncoder.getInputBuffers() : null;

            audioDecoderOutputBuffers = mCopyAudio ? mInputAudioDecoder.getOutputBuffers() : null;
            audioDecoderInputBuffers = mCopyAudio ? mInputAudioDecoder.getInputBuffers() : null;

            MediaCodec.BufferInfo videoEncoderOutputBufferInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo videoDecoderOutputBufferInfo = new MediaCodec.BufferInfo();

            MediaCodec.BufferInfo audioEncoderOutputBufferInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo audioDecoderOutputBufferInfo = new MediaCodec.BufferInfo();

            MediaFormat outputVideoFormat = null;
            MediaFormat outputAudioFormat = null;
            boolean mVideoExtractorDone = false;
            // Without audio, all audio stages start as done, so only the video encoder's end of
            // stream ends the loop.
            boolean mAudioExtractorDone = mCopyAudio ? false : true;
            boolean mAudioDecoderDone = mCopyAudio ? false : true;
            boolean mAudioEncoderDone = mCopyAudio ? false : true;
            boolean outputVideoEncoderDone = false;
            boolean outputVideoDecoderDone = false;
            // Holds at most one decoded audio buffer index until an encoder input buffer is free;
            // -1 means nothing is pending.
            int pendingAudioDecoderOutputBufferIndex = -1;
            int videoFrameCount = 0;
            // One logo cycle is two seconds of frames, and the logo is drawn for the first second
            // of each cycle. At 30 fps the cycle is 60 frames and the logo shows on frames 0 to
            // 29, 60 to 89, and so on.
            int logoAppearTime = 2 * mOutputVideoFrameRate;
            if (mLogoPresent) {
                // The bitmap is recycled and nulled once it is uploaded; release checks isRecycled
                // and null, so it is not recycled twice.
                mLogoRenderer.loadTexture(mLogo.mLogoBitmap, mLogo.mLogoDrawWidth, mLogo.mLogoDrawHeight);
                mLogo.mLogoBitmap.recycle();
                mLogo.mLogoBitmap = null;
                // Turns the logo centre from pixel coordinates (top-left origin, y down) into
                // normalized -1 to 1 coordinates with y up. For a 1280-wide output, a logo at x
                // 1100 and 160 wide has its centre at 1180, giving -(640 - 1180) / 640 = 0.84375.
                float logoPercentTransX = -((mOutputWidth >> 1) - 1.0f * (mLogo.mTopX + (mLogo.mLogoDrawWidth >> 1))) / (mOutputWidth >> 1);
                // Same conversion for the vertical axis with the sign flipped. For a 720-high
                // output, a logo at y 20 and 80 high gives (360 - 60) / 360 = 0.8333.
                float logoPercentTransY = ((mOutputHeight >> 1) - 1.0f * (mLogo.mTopY + (mLogo.mLogoDrawHeight >> 1))) / (mOutputHeight >> 1);
                // For rotated input, one or both translation signs are flipped and the logo is
                // rotated by the same angle. The muxer later receives this angle as its
                // orientation hint.
                switch (mInputOrientationDegrees) {
                    case 0:
                        break;

                    case 90:
                        logoPercentTransY = -logoPercentTransY;
                        break;

                    case 180:
                        logoPercentTransX = -logoPercentTransX;
                        logoPercentTransY = -logoPercentTransY;
                        break;

                    case 270:
                        logoPercentTransX = -logoPercentTransX;
                        break;
                }
                mLogoRenderer.setProjectionMatrixTranslate(logoPercentTransX, logoPercentTransY);
                // The scale is the logo size as a fraction of the output, for example 160 / 1280 =
                // 0.125 horizontally.
                mLogoRenderer.setProjectionMatrixScale(mLogo.mLogoDrawWidth * 1.0f / mOutputWidth, mLogo.mLogoDrawHeight * 1.0f / mOutputHeight);
                mLogoRenderer.setProjectionMatrixRotate(mInputOrientationDegrees, 0, 0, 1);
            }
            // Seeks to the sync sample at or before the trim start, then skips samples until one
            // is at or past the start. The skipped samples are never queued to the decoder.
            if (mTrimVideoStartUs != 0) {
                mVideoExtractor.seekTo(mTrimVideoStartUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                while (mVideoExtractor.getSampleTime() < mTrimVideoStartUs) {
                    mVideoExtractor.advance();
                }
            }
            if (mCopyAudio && mTrimAudioStartUs != 0) {
                mAudioExtractor.seekTo(mTrimAudioStartUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                while (mAudioExtractor.getSampleTime() < mTrimAudioStartUs) {
                    mAudioExtractor.advance();
                }
            }
            // Each pass runs up to seven stages, each blocking at most 10 ms. The guard "format ==
            // null || mMuxerStarted" pauses a track once its encoder has reported a format and the
            // muxer has not started yet, so no encoded sample reaches writeSampleData before the
            // tracks are added.
            do {
                // This is the normal exit. The loop condition only covers a stop request.
                if (outputVideoEncoderDone && mAudioEncoderDone)
                    return;

                if (!mUserStop && !mVideoExtractorDone && (outputVideoFormat == null || mMuxerStarted)) {

                    int inputBufIndex = mInputVideoDecoder.dequeueInputBuffer(10000L);
                    // -1 is MediaCodec.INFO_TRY_AGAIN_LATER: no input buffer was free within 10
                    // ms, so this stage is simply retried on the next pass.
                    if (inputBufIndex == -1) {
                        Log.d("TranscodeLib", "no video decoder input buffer");
                    } else {
                        ByteBuffer inputBuffer = videoDecoderInputBuffers[inputBufIndex];
                        final int chunkSize = mVideoExtractor.readSampleData(inputBuffer, 0);
                        final long timeUs = mVideoExtractor.getSampleTime();
                        // A sample beyond the trim end is not queued, and decoding of the track
                        // ends there.
                        if (timeUs > mTrimVideoEndUs) {
                            mVideoExtractorDone = true;
                        } else {
                            // A negative chunk size means the extractor has no sample, so nothing
                            // is queued.
                            if (chunkSize >= 0) {
                                mInputVideoDecoder.queueInputBuffer(inputBufIndex, 0, chunkSize, timeUs, mVideoExtractor.getSampleFlags());
                            }
                            // advance returns false at the end of the track, which also ends
                            // extraction.
                            mVideoExtractorDone = !mVideoExtractor.advance();
                        }

                        // In the trim-end case the buffer dequeued above is still free, and it
                        // carries the empty end-of-stream marker.
                        if (mVideoExtractorDone) {
                            Log.d("TranscodeLib", "video extractor: EOS");
                            mInputVideoDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                    }
                }

                // Decoder output has three possible results: try again, a buffer array change, or
                // a real buffer. A format change is ignored because frames go to a surface.
                if (!mUserStop && !outputVideoDecoderDone && (outputVideoFormat == null || mMuxerStarted)) {
                    final int outputBufIndex = mInputVideoDecoder.dequeueOutputBuffer(videoDecoderOutputBufferInfo, 10000L);
                    if (outputBufIndex == -1) {
                        Log.d("TranscodeLib", "no video decoder output buffer");
                    } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        Log.d("TranscodeLib", "video decoder: output buffers changed");
                        videoDecoderOutputBuffers = mInputVideoDecoder.getOutputBuffers();
                    } else if (outputBufIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                        ByteBuffer outputBuffer = videoDecoderOutputBuffers[outputBufIndex];
                        if ((videoDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            Log.d("TranscodeLib", "video decoder: codec config buffer");
                            mInputVideoDecoder.releaseOutputBuffer(outputBufIndex, false);
                        } else {
                            Log.d("TranscodeLib", "video decoder: returned buffer for time " + videoDecoderOutputBufferInfo.presentationTimeUs);
                            // Only non-empty buffers are rendered; releasing with true sends the
                            // frame to the OutputSurface.
                            boolean doRender = (videoDecoderOutputBufferInfo.size != 0);
                            mInputVideoDecoder.releaseOutputBuffer(outputBufIndex, doRender);
                            if (doRender) {
                                Log.d("TranscodeLib", "output surface: await new image");
                                try {
                                    // Blocks until the frame reaches the surface. The frame is
                                    // then drawn into the encoder's EGL surface, the logo is drawn
                                    // on top, and swapBuffers hands the frame to the encoder.
                                    mOutputSurface.awaitNewImage();
                                    Log.d("TranscodeLib", "output surface: draw image");
                                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                                    mOutputSurface.drawImage();
                                    if (mLogoPresent) {
                                        if (videoFrameCount % logoAppearTime < mOutputVideoFrameRate)
                                            mLogoRenderer.draw();
                                    }

                                    // The EGL presentation time is in nanoseconds, hence the
                                    // factor of 1000 on the microsecond timestamp.
                                    mInputSurface.setPresentationTime(videoDecoderOutputBufferInfo.presentationTimeUs * 1000);
                                    Log.d("TranscodeLib", "input surface: swap buffers");
                                    mInputSurface.swapBuffers();
                                    Log.d("TranscodeLib", "video encoder: notified of new frame");
                                    videoFrameCount++;
                                } catch (RuntimeException r) {
                                    String msg = r.getMessage();
                                    if (mUserStop && msg != null && msg.equals("Surface frame wait timed out"))
                                        ;  //suppress
                                    else
                                        throw new RuntimeException(r);
                                }
                            }
                            // A surface-fed encoder cannot receive end of stream through a buffer,
                            // so signalEndOfInputStream passes it on.
                            if ((videoDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                Log.d("TranscodeLib", "video decoder: EOS");
                                outputVideoDecoderDone = true;
                                mOutputVideoEncoder.signalEndOfInputStream();
                            }

                        }
                    }
                }
                // Drains the video encoder into the muxer once the muxer is running.
                if (!mUserStop && !outputVideoEncoderDone && (outputVideoFormat == null || mMuxerStarted)) {
                    final int outputBufIndex = mOutputVideoEncoder.dequeueOutputBuffer(videoEncoderOutputBufferInfo, 10000L);
                    if (outputBufIndex == -1) {
                        Log.d("TranscodeLib", "no video encoder output buffer");
                    } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        Log.d("TranscodeLib", "video encoder: output buffers changed");
                        videoEncoderOutputBuffers = mOutputVideoEncoder.getOutputBuffers();
                    } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        Log.d("TranscodeLib", "video encoder: output format changed");
                        // A non-negative track index means the track was already added, and
                        // MediaMuxer cannot take a new format after that.
                        if (mVideoTrackIndex >= 0) {
                            throw new RuntimeException("Video encoder output format changed after muxer has started");
                        }
                        // Only records the format; the muxer starts below once every needed format
                        // is known.
                        outputVideoFormat = mOutputVideoEncoder.getOutputFormat();
                    } else if (outputBufIndex < 0) {
                        Log.d("TranscodeLib", "Unexpected result from video encoder dequeue output format.");
                    } else {
                        ByteBuffer outputBuffer = videoEncoderOutputBuffers[outputBufIndex];
                        // Codec-specific data reaches the muxer through the output format passed
                        // to addTrack, so these buffers are dropped.
                        if ((videoEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            Log.d("TranscodeLib", "video encoder: codec config buffer");
                            mOutputVideoEncoder.releaseOutputBuffer(outputBufIndex, false);
                        } else {
                            // Empty buffers, such as a bare end-of-stream marker, are released
                            // without being written.
                            if (videoEncoderOutputBufferInfo.size != 0) {
                                mMuxer.writeSampleData(mVideoTrackIndex, outputBuffer, videoEncoderOutputBufferInfo);
                            }
                            if ((videoEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                Log.d("TranscodeLib", "video encoder: EOS");
                                outputVideoEncoderDone = true;
                            }
                            mOutputVideoEncoder.releaseOutputBuffer(outputBufIndex, false);
                        }
                    }
                }
                if (mCopyAudio) {
                    if (!mUserStop && !mAudioExtractorDone && (outputAudioFormat == null || mMuxerStarted)) {

                        // Feeds audio samples to the decoder the same way as for video, bounded by
                        // mTrimAudioEndUs.
                        int inputBufIndex = mInputAudioDecoder.dequeueInputBuffer(10000L);
                        if (inputBufIndex == -1) {
                            Log.d("TranscodeLib", "audio decoder input try again later");
                        } else {
                            ByteBuffer inputBuffer = audioDecoderInputBuffers[inputBufIndex];
                            final int chunkSize = mAudioExtractor.readSampleData(inputBuffer, 0);
                            final long timeUs = mAudioExtractor.getSampleTime();
                            if (timeUs > mTrimAudioEndUs)
                                mAudioExtractorDone = true;
                            else {
                                // Unlike the video path, zero-length audio samples are not queued.
                                if (chunkSize > 0) {
                                    mInputAudioDecoder.queueInputBuffer(inputBufIndex, 0, chunkSize, timeUs, mAudioExtractor.getSampleFlags());
                                }
                                mAudioExtractorDone = !mAudioExtractor.advance();
                            }
                            // The same input buffer carries end of stream whether extraction hit
                            // the trim end or the end of the track.
                            if (mAudioExtractorDone) {
                                Log.d("TranscodeLib", "audio decoder sending EOS");
                                mInputAudioDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            }

                        }
                    }

                    // Nothing is dequeued while a buffer is pending. This keeps
                    // audioDecoderOutputBufferInfo from being overwritten before its buffer has
                    // been copied.
                    if (!mUserStop && !mAudioDecoderDone && (pendingAudioDecoderOutputBufferIndex == -1 && (outputAudioFormat == null || mMuxerStarted))) {

                        final int decoderStatus = mInputAudioDecoder.dequeueOutputBuffer(audioDecoderOutputBufferInfo, 10000L);
                        if (decoderStatus == -1) {
                            Log.d("TranscodeLib", "audio decoder output buffer try again later");
                        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            Log.d("TranscodeLib", "audio decoder: output buffers changed");
                            audioDecoderOutputBuffers = mInputAudioDecoder.getOutputBuffers();
                        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            Log.d("TranscodeLib", "audio decoder: output format changed: ");
                        } else if (decoderStatus < 0) {
                            Log.d("TranscodeLib", "Unexpected result from audio decoder dequeue output format.");
                        } else {
                            if ((audioDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                Log.d("TranscodeLib", "audio decoder: codec config buffer");
                                mInputAudioDecoder.releaseOutputBuffer(decoderStatus, false);
                            } else {
                                // The buffer is kept, not released, so its bytes remain valid
                                // until an encoder input buffer frees up.
                                pendingAudioDecoderOutputBufferIndex = decoderStatus;

                            }
                        }
                    }
                    // Copies the pending decoded PCM into an encoder input buffer. The encoder
                    // buffer must hold size bytes, otherwise put throws BufferOverflowException.
                    if (!mUserStop && pendingAudioDecoderOutputBufferIndex != -1) {
                        int audioEncInIndex = mOutputAudioEncoder.dequeueInputBuffer(10000L);
                        if (audioEncInIndex == -1) {
                            Log.d("TranscodeLib", "audio encoder input buffer try again later");
                        } else {
                            ByteBuffer inBuffer = audioEncoderInputBuffers[audioEncInIndex];
                            int outBufferSize = audioDecoderOutputBufferInfo.size;
                            long presentationTimeUs = audioDecoderOutputBufferInfo.presentationTimeUs;
                            if (outBufferSize >= 0) {
                                // duplicate gives a separate position and limit, so narrowing to
                                // offset..offset+size does not change the decoder's own buffer
                                // state.
                                ByteBuffer outBuffer = audioDecoderOutputBuffers[pendingAudioDecoderOutputBufferIndex].duplicate();
                                outBuffer.position(audioDecoderOutputBufferInfo.offset);
                                outBuffer.limit(audioDecoderOutputBufferInfo.offset + outBufferSize);
                                inBuffer.position(0);
                                inBuffer.put(outBuffer);
                                // The decoder's flags are passed on, so the encoder sees end of
                                // stream on the same buffer as the last PCM.
                                mOutputAudioEncoder.queueInputBuffer(audioEncInIndex, 0, outBufferSize, presentationTimeUs, audioDecoderOutputBufferInfo.flags);

                            }
                            // The decoder buffer is returned after the copy, and the pending slot
                            // is cleared so the next decoded buffer can be taken.
                            mInputAudioDecoder.releaseOutputBuffer(pendingAudioDecoderOutputBufferIndex, false);
                            pendingAudioDecoderOutputBufferIndex = -1;
                            if ((audioDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                Log.d("TranscodeLib", "audio decoder: EOS");
                                mAudioDecoderDone = true;
                            }
                        }
                    }
                    // Drains the audio encoder into the muxer, mirroring the video encoder stage.
                    if (!mUserStop && !mAudioEncoderDone && (outputAudioFormat == null || mMuxerStarted)) {
                        int encoderStatus = mOutputAudioEncoder.dequeueOutputBuffer(audioEncoderOutputBufferInfo, 10000L);
                        if (encoderStatus == -1) {
                            Log.d("TranscodeLib", "audio encoder output buffer try again later");
                        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            Log.d("TranscodeLib", "audio encoder: output buffers changed");
                            audioEncoderOutputBuffers = mOutputAudioEncoder.getOutputBuffers();
                        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // As with video, a format change after the audio track is added cannot
                            // be applied and throws.
                            if (mAudioTrackIndex >= 0) {
                                throw new RuntimeException("Audio encoder output format changed after muxer is started.");
                            }
                            outputAudioFormat = mOutputAudioEncoder.getOutputFormat();
                            Log.d("TranscodeLib", "audio encoder: output format changed " + outputAudioFormat);
                        } else if (encoderStatus < 0) {
                            Log.d("TranscodeLib", "Unexpected result from audio encoder dequeue output format.");
                        } else {
                            ByteBuffer outBuffer = audioEncoderOutputBuffers[encoderStatus];
                            // Audio codec config buffers are dropped, as for video; the muxer
                            // takes them from the track format.
                            if ((audioEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                Log.d("TranscodeLib", "audio encoder ignoring BUFFER_FLAG_CODEC_CONFIG");
                                mOutputAudioEncoder.releaseOutputBuffer(encoderStatus, false);
                            } else {
                                if (audioEncoderOutputBufferInfo.size != 0) {
                                    mMuxer.writeSampleData(mAudioTrackIndex, outBuffer, audioEncoderOutputBufferInfo);
                                }

                                if ((audioEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    Log.d("TranscodeLib", "audio encoder: EOS");
                                    mAudioEncoderDone = true;
                                }
                                mOutputAudioEncoder.releaseOutputBuffer(encoderStatus, false);
                            }
                        }
                    }
                }

                // The muxer starts once the video format is known and, with audio, the audio
                // format too. The ternary reduces to "!mCopyAudio || outputAudioFormat != null".
                if (!mUserStop && !mMuxerStarted && outputVideoFormat != null && (mCopyAudio ? (outputAudioFormat != null ? true : false) : true)) {

                    // MediaMuxer requires addTrack and setOrientationHint before start. The
                    // orientation is stored as a hint, so frames keep their decoded layout.
                    mVideoTrackIndex = mMuxer.addTrack(outputVideoFormat);   //a muxer can have only 1 video track
                    if (mCopyAudio)
                        mAudioTrackIndex = mMuxer.addTrack(outputAudioFormat);   //a muxer can have only 1 audio track
                    mMuxer.setOrientationHint(mInputOrientationDegrees);
                    mMuxer.start();
                    mMuxerStarted = true;
                }
            } while (true && !mUserStop);
            Log.d("TranscodeLib", "Encoding abruptly stopped.");
            return;
        }
        Log.d("TranscodeLib", "Not starting encoding because it is stopped by user.");
    }

    @Override
    protected void release() {
        // Each resource is released in its own try block, so one failure does not skip the rest. A
        // field is nulled only when its release succeeds.
        try {
            Log.d("TranscodeLib", "releasing encoder objects");
            if (mOutputVideoEncoder != null) {
                try {
                    mOutputVideoEncoder.stop();
                    mOutputVideoEncoder.release();
                    mOutputVideoEncoder = null;
                } catch (Exception e) {
                    Log.d("TranscodeLib", "Exception in releasing output video encoder.");
                    e.printStackTrace();
                }
            }

            if (mInputVideoDecoder != null) {
                try {
                    mInputVideoDecoder.stop();
                    mInputVideoDecoder.release();
                    mInputVideoDecoder = null;
                } catch (Exception e) {
                    Log.d("TranscodeLib", "Exception in releasing input video decoder.");
                    e.printStackTrace();
                }
            }
            if (mVideoExtractor != null) {
                try {
                    mVideoExtractor.release();
                    mVideoExtractor = null;
                } catch (Exception e) {
                    Log.d("TranscodeLib", "Exception in releasing video extractor.");
                    e.printStackTrace();
                }
            }
            if (mOutputSurface != null) {
                try {
                    mOutputSurface.release();
                    mOutputSurface = null;
                } catch (Exception e) {
                    Log.d("TranscodeLib", "Exception in releasing outputSurface.");
                    e.printStackTrace();
                }
            }
            if (mLogoRenderer != null) {
                try {
                    mLogoRenderer.release();
                    mLogoRenderer = null;
                } catch (Exception e) {
                    Log.d("TranscodeLib", "Exception in releasing logo renderer.");
                    e.printStackTrace();
                }
            }
            // startEncoding normally recycles and nulls the bitmap, in which case this block is
            // skipped and mLogo and mLogoPresent keep their values.
            if (mLogo != null && mLogo.mLogoBitmap != null && mLogo.mLogoBitmap.isRecycled() == false) {
                mLogo.mLogoBitmap.recycle();
                mLogo.mLogoBitmap = null;
                mLogo = null;
                mLogoPresent = false;
            }
            // The encoder's input surface is released after the output surface and logo renderer
            // that drew into it.
            if (mInputSurface != null) {
                try {
                    mInputSurface.release();
                    mInputSurface = null;
                } catch (Exception e) {
                    Log.d("TranscodeLib", "Exception in releasing input surface.");
                    e.printStackTrace();
                }
            }
            if (mOutputAudioEncoder != null) {
                try {
                    mOutputAudioEncoder.stop();
                    mOutputAudioEncoder.release();
                    mOutputAudioEncoder = null;
                } catch (Exception e) {
                    Log.d("TranscodeLib", "Exception in releasing output audio encoder.");
                    e.printStackTrace();
                }
            }
            if (mInputAudioDecoder != null) {
                try {
                    mInputAudioDecoder.stop();
                    mInputAudioDecoder.release();
                    mInputAudioDecoder = null;
                } catch (Exception e) {
                    Log.d("TranscodeLib", "Exception in releasing input audio decoder.");
                    e.printStackTrace();
                }
            }
            if (mAudioExtractor != null) {
                try {
                    mAudioExtractor.release();
                    mAudioExtractor = null;
                } catch (Exception e) {
                    Log.d("TranscodeLib", "Exception in releasing audio extractor.");
                    e.printStackTrace();
                }
            }
            if (mMuxer != null) {
                try {
                    // MediaMuxer.stop throws when start was never called, so it is only called
                    // after the muxer started.
                    if (mMuxerStarted)
                        mMuxer.stop();
                    mMuxer.release();
                    mMuxer = null;
                } catch (Exception e) {
                    Log.d("TranscodeLib", "Exception in releasing muxer.");
                    e.printStackTrace();
                }

            }

        } finally {
            // Runs even if a release step throws. It wakes any stop() waiter, reports completion
            // only when the run was not user-stopped, and clears mEncoding while still holding the
            // lock.
            synchronized (mStopLock) {
                mStopLock.notifyAll();
                if (mEncodeEventListener != null && mUserStop == false)
                    mEncodeEventListener.onCompleted();
                else if (mUserStop == true)
                    Log.d("TranscodeLib", "Encoding stopped.");
                // stop() re-checks this flag in a loop after waking, so it must be cleared under
                // the lock before the monitor is exited.
                mEncoding = false;
            }
        }
    }


    /**
     * Stops encoding at any point of time and waits until the resources are released.
     */
    public void stop() {
        Log.d("TranscodeLib", "Stop method called ");
        // Returns at once when no encoding is in progress. If release finishes between this check
        // and the wait, the while loop sees mEncoding false and does not block.
        if (mEncoding) {
            synchronized (mStopLock) {
                // The flag is set under the lock that release notifies on, and the loop sees it on
                // its next pass.
                mUserStop = true;
                try {
                    Log.d("TranscodeLib", "Calling wait on stop lock.");
                    // The while loop absorbs spurious wakeups. An interrupt ends the wait early
                    // while mUserStop stays set.
                    while (mEncoding)
                        mStopLock.wait();
                } catch (InterruptedException e) {
                    Log.d("TranscodeLib", "Stop lock interrupted.");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the time up to which video can be encoded for a given maximum size and video frame size.
     *
     * @param sizeOfVideo       Size in KB up to which video is to be encoded.
     * @param videoFrameWidth   Video frame width.
     * @param videoFrameHeight  Video frame height.
     * @param encodingAudioCode Audio encoding codec, 1 for AMR-NB.
     * @return time in ms.
     */
    public static int getMaxEncodingDuration(int sizeOfVideo, int videoFrameWidth, int videoFrameHeight, int encodingAudioCode) {
        // The rate chosen from the macroblock count is in kbps and is added to a fixed audio rate
        // of 8 kbps for codec 1 or 64 kbps otherwise.
        int bitRateAudio = 0;
        // only 70% of the given size is used
        long sizeOfFile = (int) (sizeOfVideo * 70f / 100f);

        // number of 16x16 macroblocks in a frame
        int intermediateResult = (videoFrameWidth * videoFrameHeight / 256);

        // Exactly 100 or 1000 macroblocks match no branch, so the rate stays 0. For example,
        // 160x160 gives 25600 / 256 = 100, and the time becomes bits * 1000 / 64.
        if (intermediateResult < 100)
            bitRateAudio = 64;
        else if ((intermediateResult > 100) && (intermediateResult < 1000))
            bitRateAudio = intermediateResult / 3;
        else if (intermediateResult > 1000)
            bitRateAudio = (intermediateResult / 5);

        /*
          time(ms) = 8*size of file*1000/(bit rate of audio(kbps) + bit rate of video(taken from above formulae))
          The audio bit rate is taken as 8kbps for codec 1 and 64kbps otherwise.
        */

        long sizeOfFileInBits = sizeOfFile * 8;
        // Kilobits divided by kbps gives seconds, and the extra factor of 1000 gives milliseconds.
        // For 1000 KB at 640x480 with codec 2: 700 KB, 1200 macroblocks, a rate of 240, 5600 kbit,
        // and 5600000 / 304 = 18421 ms.
        long milsSec;
        if (encodingAudioCode == 1)
            milsSec = (sizeOfFileInBits * 1000) / (bitRateAudio + 8);
        else
            milsSec = (sizeOfFileInBits * 1000) / (bitRateAudio + 64);

        // The long result is narrowed to int for the return value.
        return (int) milsSec;
    }

    /**
     * Returns the expected output file size in Kilo Byte.
     *
     * @return output file size in KB.
     */
    public int getOutputFileSize() {
        // Estimates without encoding by opening a temporary extractor only to read the video
        // duration.
        MediaExtractor me = null;
        try {
            me = CodecsHelper.createExtractor(mInputFilePath);
            int videoInputTrack = CodecsHelper.getAndSelectVideoTrackIndex(me);
            MediaFormat inputFormat = me.getTrackFormat(videoInputTrack);
            // The trim end, or the track duration when no trim end is set, is used as the end
            // time; the trim start is subtracted below.
            long inputDuration = mTrimVideoEndUs == 0 ? inputFormat.getLong(MediaFormat.KEY_DURATION) : mTrimVideoEndUs;
            // Released and nulled right away, so the finally block does not release it a second
            // time.
            me.release();
            me = null;
            int outputVideo;
            // Picks the video bit rate the same way prepareVideoCodec does, so the estimate
            // matches the rate that will be configured.
            if ((mOutputMaxSizeKB >= 0)) {
                outputVideo = CodecsHelper.getVideoEncodingBitRate((long) mOutputMaxSizeKB, (inputDuration - mTrimVideoStartUs) / 1000, (mOutputAudioBitRate / 1000), mOutputWidth, mOutputHeight) * 1000;
            } else
                outputVideo = suggestBitRate(mOutputWidth, mOutputHeight) * 1000;
            // Seconds times kbps divided by 8 gives KB. For a 10,000,000 µs span at 2,000,000 bps
            // of video plus 128,000 bps of audio: 1.25 * 2128 = 2660 KB.
            int sizeInKB = (int) (((inputDuration - mTrimVideoStartUs) / 8000000.0) * ((outputVideo + mOutputAudioBitRate) / 1000.0));
            if (mOutputMaxSizeKB == 0)
                sizeInKB = (int) (sizeInKB * 0.9);

            return sizeInKB;
        } catch (IOException e) {
            return 0;
        } finally {
            if (me != null)
                me.release();
        }

    }

}
