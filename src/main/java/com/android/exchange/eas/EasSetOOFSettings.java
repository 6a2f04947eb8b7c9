/*
 * Sends an Exchange Settings command that writes an account's out-of-office configuration from an
 * OofSettings object and records the status the server returns. getRequestEntity turns the state,
 * an optional time window and up to three reply-message blocks into the request. handleResponse
 * parses an OK reply with SettingsParserOOF and stores its status for getOofSetResult. It returns
 * 1 only when the parse succeeds and -99 in every other case.
 */
package com.android.exchange.eas;

import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.eas.ExchangeContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.OutOfOfficeSetting;
import com.android.exchange.CommandStatusException;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.SettingsParserOOF;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;

public class EasSetOOFSettings extends EasOperation {


    /**
     *  OOF feature
     */
    private int mSetStatus;
    /**
     * Must be non-null: the constructor stores it without a check, and getRequestEntity reads its
     * fields directly.
     */
    private ExchangeContent.OofSettings mData;

    public EasSetOOFSettings(Context context, Account account, ExchangeContent.OofSettings data) {
        super(context, account);
        mData = data;
    }

    @Override
    protected String getCommand() {
        return "Settings";
    }

    /**
     * Returns a "serialized" EasSetOOFSettings.
     */
    @Override
    protected HttpEntity getRequestEntity() throws IOException, MessageInvalidException {

        Serializer s = new Serializer();
        s.start(1157);
            s.start(1161);
                s.start(1160);
                    // The state is sent as its decimal integer; for example, 2 becomes the text
                    // "2".
                    s.data(1162, Integer.toString(mData.mOofState));
                    // Start and end time are only sent for the time based state
                    if (!TextUtils.isEmpty(mData.mStartTime)
                        && mData.mOofState == OutOfOfficeSetting.STATUS_TIME_BASED) {
                        s.data(1163, mData.mStartTime);
                      // The end time is sent only after a start time has been sent, so an end time
                      // without a start time, or outside the time-based state, is dropped.
                      if(!TextUtils.isEmpty(mData.mEndTime)) {
                            s.data(1164, mData.mEndTime);
                      }
                    }

                    // The internal-reply block is left out entirely when its value is 0. The two
                    // blocks below are always sent with their enabled value, even when it is 0.
                    if (mData.mInternalEnabled != 0) {
                        s.start(1165);
                           s.tag(1166);
                           s.data(1169, Integer.toString(mData.mInternalEnabled));
                           if (!TextUtils.isEmpty(mData.mInternalReplyMessage)) {
                               s.data(1170, mData.mInternalReplyMessage);
                               s.data(1171,
                                   getOOFBodyType(mData.mInternalBodyType));
                            } else {
                                // An empty reply message is still sent, as an empty string with
                                // body type "Text", so every block sent carries the same three
                                // fields.
                                s.data(1170, "");
                                s.data(1171, getOOFBodyType(0));
                            }
                        s.end();
                    }

                       s.start(1165);
                          s.tag(1167);
                          s.data(1169, Integer.toString(mData.mExternalEnabled));
                          if (!TextUtils.isEmpty(mData.mExternalReplyMessage)) {
                              s.data(1170, mData.mExternalReplyMessage);
                              s.data(1171,
                                   getOOFBodyType(mData.mExternalBodyType));
                             } else {
                               s.data(1170, "");
                               s.data(1171, getOOFBodyType(0));
                           }
                       s.end();

                      s.start(1165);
                         s.tag(1168);

                           s.data(1169,
                                Integer.toString(mData.mExternalUnknownEnabled));
                           if(!TextUtils.isEmpty(mData.mExternalUnknownReplyMessage)) {
                              s.data(1170, mData.mExternalUnknownReplyMessage);
                              s.data(1171,
                                     getOOFBodyType(mData.mExternalUnknownBodyType));
                          } else {
                              s.data(1170, "");
                              s.data(1171,
                                    getOOFBodyType(0));
                          }
                        s.end();
                // These close the three elements opened at the top of the method, innermost first,
                // before done() finishes the document.
                s.end();
            s.end();
        s.end().done();

        return makeEntity(s);
    }

    @Override
    protected int handleResponse(EasResponse response) throws IOException, CommandStatusException {

        int status = response.getStatus();
        if (status == HttpStatus.SC_OK) {
            final InputStream is = response.getInputStream();

            try {
                SettingsParserOOF settingParser = new SettingsParserOOF(is, false);
                boolean setSuccess = settingParser.parse();

                // Get the ResultStatus
                mSetStatus = settingParser.getOOFStatus();
                // mSetStatus is stored before the success check, so getOofSetResult reflects the
                // parser's status even when parse() returned false.
                if (setSuccess) {
                    return 1;
                }

                LogUtils.e("EasSettingsOOF", "Failure to parse OOF Set Result");
            } catch (IOException e) {
                // If parsing throws, mSetStatus keeps its earlier value and the method falls
                // through to -99.
                LogUtils.e("EasSettingsOOF", "IOException while setting OOF settings");
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        LogUtils.e("EasSettingsOOF", "Failed to Close EasResponse in getOofSettings");
                    }
                }
            }
        } else {
            // A reply that is not OK leaves mSetStatus untouched and returns -99.
            LogUtils.d("EasSettingsOOF", "Failure to parse OOF Set %d", status);
        }

        return -99;
    }

    public static String getOOFBodyType(int bodyTypeParam) {
        // Only 1 maps to "HTML"; 0, 2 or any other value gives "Text".
        return (bodyTypeParam == 1) ? "HTML" :
            "Text";
    }

    public int getOofSetResult() {
        // This is 0 until an OK reply has been parsed far enough for its status to be read.
        return mSetStatus;
    }
}
