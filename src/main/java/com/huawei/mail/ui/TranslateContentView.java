/*
 * Shows a machine translation of a mail being read or composed, with a progress state, source and
 * target language spinners, and buttons to choose languages, hide, cancel, expand or insert the
 * result. A host binds it with a Callback and a draft flag, then starts work through
 * translateAllText (reading) or translateComposeAllText (compose). Both lock the spinners, arm a
 * ten-second timeout, make sure the engine and language lists are ready, and flatten the text on a
 * worker thread. They may detect the source language to pick a different target, then send one
 * request to AITranslationEngine. Engine callbacks are marshalled through the host Activity to
 * onTranslateFinished, which shows the text or a failure toast, unlocks the spinners and notifies
 * the Callback.
 */
package com.huawei.mail.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.android.mail.utils.NotchAdapterUtils;
import com.huawei.aitranslation.LocaleHelper;
import com.huawei.aitranslation.NoUnderlineSpan;
import com.huawei.aitranslation.PrivacyUtils;
import com.huawei.aitranslation.TranslatePrivacyStatement;
import com.huawei.aitranslation.TranslationPrefs;
import com.huawei.aitranslation.TranslationTextParser;
import com.huawei.aitranslation.TranslationUtils;
import com.huawei.emailcommon.report.EmailBigDataReport;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.hiai.translation.AITranslationEngine;
import com.huawei.hiai.translation.DetectCallback;
import com.huawei.hiai.translation.IDetectRequest;
import com.huawei.hiai.translation.IDetectResponse;
import com.huawei.hiai.translation.IOriTextBean;
import com.huawei.hiai.translation.ITranslationRequest;
import com.huawei.hiai.translation.ITranslationResponse;
import com.huawei.hiai.translation.TextCallback;
import com.huawei.mail.compose.EditableWebView;
import com.android.email.utils.ViewUtils;

import java.util.ArrayList;

/**
 * The view handles one translation at a time; the flags below track whether languages are loaded,
 * whether the current attempt succeeded or was cancelled, and whether the user picked a target by
 * hand.
 */
public class TranslateContentView extends LinearLayout implements NotchAdapterUtils.NotchScreenParamsBackUp {

    private static final String TAG = "TranslateContentView";

    private View mProgressView;

    private View mTranslatePanel;

    private View mLanguagePanel;

    private TextView mTranslatedContent;

    private EditText mTranslatingText;

    private Callback mCallback;

    private Spinner mSourceLanguageSpinner;

    private Spinner mTargetLanguageSpinner;

    private TextView mChooseLanguageBtn;

    private TextView mHideButton;

    private ImageView mCancelButton;

    private ImageView mTranslateExpand;

    /**
     * Last handled source spinner position; 0 is the auto-detect entry, so the spinner's initial
     * selection callback at position 0 is ignored by the guard in its listener.
     */
    private int mSourceLanguagePos;

    /**
     * Last handled target position; code that selects a target programmatically updates this
     * first, so the listener sees an equal position and does not start another translation.
     */
    private int mTargetLanguagePos;

    /**
     * Set once both spinners have adapters and never reset, so the spinners are filled at most
     * once per view.
     */
    private boolean mIsLanguagesReady;

    private boolean mIsExpandTranslation;

    /**
     * True when the view serves a message being composed: it enables the insert button and a fixed
     * panel height, and disables expand.
     */
    private boolean mIsDraft;

    /**
     * Kept so a second warning request and detaching from the window can dismiss a dialog still
     * showing; both dialog buttons clear it.
     */
    private AlertDialog mTranslateWarning;

    /**
     * Written by the engine result callback through onTextTranslated and read by the timeout on
     * the handler thread; showTranslateView resets it for each attempt.
     */
    private volatile boolean mTranslateSuccess = false;

    /**
     * Set only when the user picks a different target; it turns off automatic target switching and
     * tells onPause to save the choice.
     */
    private boolean mIsReSelectTargetLang = false;

    /**
     * Set on detach or by the host; once true, every later engine result is dropped. Nothing in
     * this class clears it.
     */
    private volatile boolean mIsCancelled;

    private Button mInsertButton;

    private View mTranslateResultView;

    /**
     * Routes the four panel buttons to their handlers; the insert button gets its own listener in
     * showTranslatedText.
     */
    OnClickListener mListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.choose_language:
                    onLanguageButtonClicked();
                    break;
                case R.id.hide_translation:
                    onHideButtonClicked();
                    break;
                case R.id.cancel_translation:
                    onCancelButtonClicked();
                    break;
                case R.id.expand_translation:
                    onExpandOrCollapseTranslation();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posted ten seconds after each translateAllText or translateComposeAllText call. It is
     * removed when an engine result or error arrives, or when dismissTranslateView runs.
     */
    Runnable mTranslateTimeoutCallback = new Runnable() {
        @Override
        public void run() {
            translateTimeout();
        }
    };

    /**
     * Created on the thread that builds the view, so the timeout runs on that thread's looper.
     */
    Handler mHandler = new Handler();

    public TranslateContentView(Context context) {
        super(context);
        setClickable(true); // intercept touch event
    }

    public TranslateContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true); // intercept touch event
    }

    public TranslateContentView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true); // intercept touch event
    }

    /**
     * Looks up child views after inflation; bind and every later method rely on these references
     * being set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTranslatePanel = findViewById(R.id.translate_panel);
        mProgressView = findViewById(R.id.translation_progress_layout);
        mLanguagePanel = findViewById(R.id.translation_language_panel);
        mTranslatedContent = (TextView) findViewById(R.id.translated_content);
        mTranslatingText = (EditText) findViewById(R.id.translating);
        mChooseLanguageBtn = (Button) findViewById(R.id.choose_language);
        mChooseLanguageBtn.setOnClickListener(mListener);
        mHideButton = (Button) findViewById(R.id.hide_translation);
        mHideButton.setOnClickListener(mListener);
        mTranslateResultView = findViewById(R.id.translate_result_view);

        mSourceLanguageSpinner = (Spinner) findViewById(R.id.translation_source_language_spinner);
        mTargetLanguageSpinner = (Spinner) findViewById(R.id.translation_language_spinner);
        ImageView arrowView = (ImageView) findViewById(R.id.select_language_arrow);
        final boolean isRtl = ViewUtils.isLocaleRtl();
        // The arrow points toward the reading direction: left for right-to-left locales, right
        // otherwise.
        arrowView.setImageResource(isRtl ? R.drawable.arrow_left : R.drawable.arrow_right);
        mCancelButton = (ImageView) findViewById(R.id.cancel_translation);
        mCancelButton.setOnClickListener(mListener);
        mTranslateExpand = (ImageView) findViewById(R.id.expand_translation);
        mTranslateExpand.setOnClickListener(mListener);
    }

    /**
     * Stores the callback before setLanguages because setTargetLanguageSpinner asks it for the
     * initial target position; the draft flag must be set before initDraftViews reads it.
     */
    public void bind(Callback callback, boolean isDraft) {
        mCallback = callback;
        mIsDraft = isDraft;
        initDraftViews();
        setLanguages();
    }

    /**
     * Fills the spinners only on the first call made while translation is enabled. Later calls
     * just sync the choose-language button, which stays disabled until the lists exist.
     */
    private void setLanguages() {
        if (!mIsLanguagesReady && TranslationUtils.isTranslationEnabled()) {
            mIsLanguagesReady = true;
            setSourceLanguageSpinner(getContext());
            setTargetLanguageSpinner(getContext());
        }
        mChooseLanguageBtn.setEnabled(mIsLanguagesReady);
    }

    /**
     * Draft only: looks up the insert button that showTranslatedText later shows, and gives the
     * panel a fixed height from resources.
     */
    private void initDraftViews() {
        if (mIsDraft) {
            mInsertButton = (Button) findViewById(R.id.insert_translation);
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) mTranslatePanel.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.translate_panel_height);
            mTranslatePanel.setLayoutParams(params);
        }
    }

    /**
     * Auto-detect sits at position 0 of the source list and mSourceLanguagePos starts at 0, so no
     * selection is forced here.
     */
    private void setSourceLanguageSpinner(final Context context) {
        ArrayList<LocaleHelper.LocaleInfo> translateSrcList =
                LocaleHelper.getSourceSpinnerList(context);
        ArrayAdapter<LocaleHelper.LocaleInfo> source_adapter = new ArrayAdapter<>
                (context, R.layout.translate_spinner_item, translateSrcList);
        source_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSourceLanguageSpinner.setAdapter(source_adapter);
        AdapterView.OnItemSelectedListener s_listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                LogUtils.i(TAG, "onItemSelected, mSourceLanguagePos = "
                        + mSourceLanguagePos + ", pos = " + pos);
                // Equal positions cover both the spinner's own first callback and reselecting the
                // current item; either would otherwise trigger a needless translation.
                if (mSourceLanguagePos == pos) {
                    return;
                }
                mSourceLanguagePos = pos;
                // Passes false so a language change retranslates without showing the warning
                // dialog again.
                translate(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        mSourceLanguageSpinner.setOnItemSelectedListener(s_listener);
    }

    /**
     * The host picks the initial target position, and it is stored before the listener is attached
     * so the first selection callback hits the equality guard.
     */
    private void setTargetLanguageSpinner(final Context context) {
        ArrayList<LocaleHelper.LocaleInfo> translateTarList = LocaleHelper.getTargetSpinnerList();
        ArrayAdapter<LocaleHelper.LocaleInfo> target_adapter = new ArrayAdapter<>
                (context, R.layout.translate_spinner_item, translateTarList);
        target_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTargetLanguageSpinner.setAdapter(target_adapter);
        mTargetLanguagePos = mCallback.getTargetLanguagePos(translateTarList);
        LogUtils.i(TAG, "translate->inflateTranslateSpinner->targetPos: " + mTargetLanguagePos);
        mTargetLanguageSpinner.setSelection(mTargetLanguagePos);
        AdapterView.OnItemSelectedListener t_listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                LogUtils.i(TAG, "onItemSelected, mTargetLanguagePos = "
                        + mTargetLanguagePos + ", pos = " + pos);
                if (mTargetLanguagePos == pos) {
                    return;
                }
                // Recording a manual choice stops getAiTargetLanguage from overriding the target
                // and lets onPause persist it.
                mIsReSelectTargetLang = true;
                mTargetLanguagePos = pos;
                translate(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        mTargetLanguageSpinner.setOnItemSelectedListener(t_listener);
    }

    /**
     * Toggles the expanded state, swaps the icon to show the next action and lets the host resize.
     * Drafts return before any change, so mIsExpandTranslation stays false for them.
     */
    private void onExpandOrCollapseTranslation() {
        if (mIsDraft) {
            LogUtils.i(TAG, "Expand translation is not supported for editting mail.");
            return;
        }
        LogUtils.i(TAG, "mIsExpandTranslation: " + mIsExpandTranslation);
        mIsExpandTranslation = !mIsExpandTranslation;
        Drawable drawable;
        if (mIsExpandTranslation) {
            drawable = getContext().getDrawable(R.drawable.ic_explorer_collapse);
        } else {
            drawable = getContext().getDrawable(R.drawable.ic_explorer_expand);
        }
        mTranslateExpand.setImageDrawable(drawable);
        mCallback.onExpandOrCollapseTranslation(mIsExpandTranslation);
    }

    /**
     * Collapses the language panel back to the choose-language button and reports value 1 under
     * the compose or conversation key, chosen by mIsDraft.
     */
    private void onHideButtonClicked() {
        mLanguagePanel.setVisibility(View.GONE);
        mHideButton.setVisibility(View.GONE);
        mChooseLanguageBtn.setVisibility(View.VISIBLE);

        int showRptID = mIsDraft ? 1112 : 1111;
        String show = mIsDraft ? "{COMPOSE_TRANSLATION:%d}" :
                "{CONVERSATION_TRANSLATION:%d}";
        EmailBigDataReport.reportData(showRptID, show, 1);
    }

    /**
     * Removes the timeout, hides the view and tells the host the attempt is over. If the view is
     * expanded, it toggles once more so the host is told to collapse too.
     */
    private void onCancelButtonClicked() {
        dismissTranslateView();
        mCallback.onTranslateFinished();
        if (mIsExpandTranslation) {
            onExpandOrCollapseTranslation();
        }
        EmailBigDataReport.reportData(1112, "{COMPOSE_TRANSLATION:%d}", 2);
    }

    /**
     * Re-applies mTargetLanguagePos first so the spinner shows the stored target, then opens the
     * panel and reports value 0.
     */
    private void onLanguageButtonClicked() {
        mTargetLanguageSpinner.setSelection(mTargetLanguagePos);

        mLanguagePanel.setVisibility(View.VISIBLE);
        mHideButton.setVisibility(View.VISIBLE);
        mChooseLanguageBtn.setVisibility(View.GONE);
        int showRptID = mIsDraft ? 1112 : 1111;
        String show = mIsDraft ? "{COMPOSE_TRANSLATION:%d}" :
                "{CONVERSATION_TRANSLATION:%d}";
        EmailBigDataReport.reportData(showRptID, show, 0);
    }

    /**
     * Resets the success flag so the timeout judges only the new attempt, hides any old result and
     * shows progress. The minimum height applies only when reading a message.
     */
    public void showTranslateView(int height) {
        mTranslateSuccess = false;
        mTranslateResultView.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.VISIBLE);
        if (!mIsDraft) {
            mProgressView.setMinimumHeight(height);
        }
        mTranslatingText.setVisibility(View.VISIBLE);
        mTranslatingText.requestFocus();
    }

    /**
     * Touches views, so it must run on the UI thread; onTranslateFinished takes care of that.
     */
    public void showTranslatedText(final String translatedText) {
        mTranslatedContent.setText(translatedText);
        mTranslateResultView.setVisibility(View.VISIBLE);
        mTranslatePanel.setVisibility(View.VISIBLE);
        if (!mIsDraft) {
            mTranslateExpand.setVisibility(View.VISIBLE);
        }
        mProgressView.setVisibility(View.GONE);
        if (mIsDraft) {
            mInsertButton.setVisibility(View.VISIBLE);
            // The listener is replaced on every result, so insert always uses the latest text. It
            // hides the view before handing the text to the host.
            mInsertButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    mCallback.insertTranslatedContent(translatedText);
                    EmailBigDataReport.reportData(1112, "{COMPOSE_TRANSLATION:%d}", 3);
                }
            });
        }
    }

    /**
     * Spinners are re-enabled and the host is told the attempt ended in both branches. Only an
     * unsuccessful attempt on a visible view is closed with a failure toast.
     */
    public void translateTimeout() {
        LogUtils.i(TAG, "translateTimeout");
        setSwitchLanguageEnable(true);
        if (!mTranslateSuccess && getVisibility() != View.GONE) {
            HwUtils.showToastShort(getContext(), R.string.translate_failed);
            dismiss();
            mCallback.onTranslateFinished();
        } else {
            mCallback.onTranslateFinished();
            LogUtils.w(TAG, "translateTimeout, return");
        }
    }

    /**
     * A warning already showing is dismissed before a new one is built, so mTranslateWarning
     * tracks at most one dialog.
     */
    private void showTranslateWaringDialog() {
        if (mTranslateWarning != null && mTranslateWarning.isShowing()) {
            mTranslateWarning.dismiss();
        }

        final View content = LayoutInflater.from(getContext())
                .inflate(R.layout.translate_warning, null);

        mTranslateWarning = new AlertDialog.Builder(getContext())
                .setTitle(R.string.translated_by_huawei)
                .setView(content)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling only clears the reference and reports, so no
                                // translation starts.
                                mTranslateWarning = null;
                                EmailBigDataReport.reportData(1114, "{OPTION:%d}", -2);
                            }
                        })
                .setPositiveButton(R.string.text_continue,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Continuing writes the warning preference with false and the
                                // current time, then proceeds with processTranslate, just as
                                // translate does when no warning is needed.
                                TranslationPrefs pref = TranslationPrefs.get(getContext());
                                pref.setNoLongerNotifyTranslateWarning(false);
                                pref.setLastTime(System.currentTimeMillis());
                                mTranslateWarning = null;
                                mCallback.processTranslate();
                                EmailBigDataReport.reportData(1114, "{OPTION:%d}", 1);
                            }
                        })
                .create();

        // The privacy statement name is inserted into the fourth paragraph and made into a link
        // that opens the privacy statement screen.
        final String privacyName = getContext().getString(R.string.translate_privacy_statement);
        final String content4 = getContext().getString(R.string.translate_warning_content_4,
                privacyName);
        TextView contentView4 = (TextView) content.findViewById(R.id.translate_warning_content_4);
        contentView4.setText(content4);
        PrivacyUtils.setClickableSpanForTextView(getContext(), contentView4, content4, new NoUnderlineSpan.IHyperlinkToActivity() {

            @Override
            public void startAction() {
                TranslatePrivacyStatement.actionPrivacyStatement(getContext());
            }
        });
        mTranslateWarning.show();
    }

    /**
     * Compose-mode entry point. The spinners are locked and the timeout armed before anything
     * else; onTranslateFinished or translateTimeout unlocks the spinners again later.
     */
    public void translateComposeAllText(final String subject, final EditableWebView webView) {
        setSwitchLanguageEnable(false);
        mHandler.postDelayed(mTranslateTimeoutCallback, 10000);
        if (mIsLanguagesReady && TranslationUtils.isTranslationEnabled()) {
            translateComposeAllTextInBackground(subject, webView);
        } else {
            // When languages are not loaded or translation is disabled, the engine is torn down
            // and re-initialised. The callbacks report engine support and language support
            // separately, and only language support continues the flow.
            TranslationUtils.destroyAITranslationEngine(3);
            final int sourceMode = mIsDraft ? 2 : 1;
            TranslationUtils.initAITranslationEngine(getContext(), sourceMode, new TranslationUtils.Callback() {
                @Override
                public void onAITranslationEngineSupport(boolean support, int errorCode) {
                    if (!support) {
                        onAITranslationError(errorCode);
                    }
                }

                @Override
                public void onLanguagesSupport(boolean support, int errorCode) {
                    if (support) {
                        onLanguagesSupported(subject, webView, errorCode);
                    } else {
                        onAITranslationError(errorCode);
                    }
                }
            });
        }
    }

    /**
     * Moves to the UI thread because setLanguages touches the spinners. Without an Activity it
     * only logs, and the pending timeout is left to end the attempt.
     */
    private void onLanguagesSupported(final String subject, final EditableWebView webView, final int errorCode) {
        if (mCallback.getActivity() == null) {
            LogUtils.w(TAG, "onLanguagesSupported: mCallback.getActivity() is null.");
            return;
        }
        mCallback.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLanguages();
                if (mIsLanguagesReady) {
                    translateComposeAllTextInBackground(subject, webView);
                } else {
                    onAITranslationError(errorCode);
                }
            }
        });
    }

    /**
     * On a worker thread, builds the subject line plus the body's plain text, splits it into items
     * and translates with messageId -1, so no source language is saved per message.
     */
    private void translateComposeAllTextInBackground(final String subject,
            final EditableWebView webView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                if (subject != null) {
                    builder.append(subject);
                    builder.append("\n");
                }
                String htmlBody = webView.getHtml();
                String strBody = Html.fromHtml(htmlBody).toString();
                builder.append(strBody);
                ArrayList<String> translateItems
                        = TranslationTextParser.getTranslateItems(builder.toString());
                translateAllText(translateItems, -1);
            }
        }).start();
    }

    /**
     * Reading-mode counterpart of translateComposeAllText, taking the message id plus its subject
     * and either HTML or plain text.
     */
    public void translateAllText(long messageId, String subject, String text, String html) {
        setSwitchLanguageEnable(false);
        mHandler.postDelayed(mTranslateTimeoutCallback, 10000);
        if (mIsLanguagesReady && TranslationUtils.isTranslationEnabled()) {
            translateAllTextInBackground(messageId, subject, text, html);
        } else {
            TranslationUtils.destroyAITranslationEngine(3);
            final int sourceMode = mIsDraft ? 2 : 1;
            TranslationUtils.initAITranslationEngine(getContext(), sourceMode, new TranslationUtils.Callback() {
                @Override
                public void onAITranslationEngineSupport(boolean support, int errorCode) {
                    if (!support) {
                        onAITranslationError(errorCode);
                    }
                }

                @Override
                public void onLanguagesSupport(boolean support, int errorCode) {
                    if (support) {
                        onLanguagesSupported(messageId, subject, text, html, errorCode);
                    } else {
                        onAITranslationError(errorCode);
                    }
                }
            });
        }
    }

    /**
     * Cancels the timeout so the failure is reported once, by onTranslateFinished with a null
     * text.
     */
    private void onAITranslationError(int errorCode) {
        mHandler.removeCallbacks(mTranslateTimeoutCallback);
        onTranslateFinished(null, errorCode);
    }

    /**
     * Same as the compose overload, but continues with the message fields once the spinners are
     * filled.
     */
    private void onLanguagesSupported(final long messageId, final String subject,
            final String text, final String html, final int errorCode) {
        if (mCallback.getActivity() == null) {
            LogUtils.w(TAG, "onLanguagesSupported: mCallback.getActivity() is null.");
            return;
        }
        mCallback.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLanguages();
                if (mIsLanguagesReady) {
                    translateAllTextInBackground(messageId, subject, text, html);
                } else {
                    onAITranslationError(errorCode);
                }
            }
        });
    }

    /**
     * On a worker thread. HTML wins over plain text when both are present; with neither, only the
     * title is translated.
     */
    private void translateAllTextInBackground(final long messageId, final String bodyTitle, final String bodyText, final String bodyHtml) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "translate in background");
                StringBuilder builder = new StringBuilder();
                if (bodyTitle != null) {
                    builder.append(bodyTitle);
                    builder.append("\n");
                }
                String processText = "";

                if (!TextUtils.isEmpty(bodyHtml)) {
                    // wrap table cell content in paragraphs so cells stay separated in plain text
                    String realHtml = bodyHtml.replaceAll("<\\s*td\\s+.*?>", "<td><p>")
                            .replaceAll("<\\s*/\\s*td\\s*>", "</p></td>");
                    processText = Html.fromHtml(realHtml).toString();
                } else if (!TextUtils.isEmpty(bodyText)) {
                    processText = bodyText;
                }
                builder.append(processText);
                ArrayList<String> translateItems
                        = TranslationTextParser.getTranslateItems(builder.toString());
                translateAllText(translateItems, messageId);
            }
        }).start();
    }

    /**
     * Collects up to 10 characters from the leading items for language detection. Example: "Hi "
     * gives length 3 and the loop continues; adding "there friend" gives "Hi there friend" (15)
     * and the loop stops; the result is cut to "Hi there f".
     */
    private String makeDetectText(ArrayList<String> src_texts) {
        StringBuilder stringBuilder = new StringBuilder();
        int size = src_texts.size();
        for (int i = 0; i < size; i++) {
            stringBuilder.append(src_texts.get(i));
            if (stringBuilder.length() >= 10) {
                break;
            }
        }
        String detectText = stringBuilder.toString();
        if (detectText.length() > 10) {
            detectText = detectText.substring(0, 10);
        }
        return detectText;
    }

    /**
     * If the detected source equals the chosen target, translating would change nothing, so
     * another target is picked and shown in the spinner. Example: with default locale language
     * "en", detected and target both "fr" give "en"; detected and target both "en" give "zh-CHS".
     */
    private String getAiTargetLanguage(String detectLanguage, String t_language) {
        String aiTargetLanguage = t_language;
        LogUtils.i(TAG, "detect laugugage: " + detectLanguage
                + " t_language: " + t_language
                + " mIsReSelectTargetLang: " + mIsReSelectTargetLang);
        if (detectLanguage != null && detectLanguage.equalsIgnoreCase(t_language)) {
            String language = LocaleHelper.DEFAULT_LOCALE.getLanguage();
            if (language.equalsIgnoreCase(detectLanguage) || "en-US".equalsIgnoreCase(detectLanguage)) {
                aiTargetLanguage = "zh-CHS";
            } else {
                aiTargetLanguage = LocaleHelper.DEFAULT_LOCALE.getLanguage();
            }
            setTargetLanguage(aiTargetLanguage);
        }
        return aiTargetLanguage;
    }

    /**
     * Automatic target choice applies only when the user has not picked a target, the source is
     * auto-detect (empty label) and there is text.
     */
    private boolean isSmartSwitchTarget(ArrayList<String> m_texts, String s_language) {
        return !mIsReSelectTargetLang && TextUtils.isEmpty(s_language)
                && !m_texts.isEmpty();
    }

    /**
     * Empty input ends the attempt at once with code -4 instead of calling the engine.
     */
    private void translateAllText(final ArrayList<String> translateItems, final long messageId) {
        if (translateItems == null || translateItems.isEmpty()) {
            LogUtils.i(TAG, "translate text is empty, do not execute translation.");
            onTranslateFinished(null, -4);
            return;
        }
        final String t_language = getTargetLanguage();
        final String s_language = getSourceLanguage();
        LogUtils.i(TAG, "translateAllText, s_language = "
                + s_language + " t_language: " + t_language);
        if (isSmartSwitchTarget(translateItems, s_language)) {
            LogUtils.i(TAG, "enable smart target switch.");
            IDetectRequest iDetectRequest = new IDetectRequest();
            final String detectText = makeDetectText(translateItems);
            iDetectRequest.setText(detectText);
            try {
                // The detect result drives the real request with an empty source, and the length
                // of the detect text is added to the character count.
                AITranslationEngine.setDetectCallback(new DetectCallback() {

                    @Override
                    public void onDetect(IDetectResponse response) {
                        String detectSrcLanguage = response.getLanguage();
                        if (TextUtils.isEmpty(detectSrcLanguage) || "null".equalsIgnoreCase(detectSrcLanguage)) {
                            LogUtils.w(TAG, "detect language is null.");
                            detectSrcLanguage = "";
                        }
                        String aiTargetLanguage = getAiTargetLanguage(detectSrcLanguage, t_language);
                        aitranslation(translateItems, messageId, "", aiTargetLanguage, detectText.length());
                    }
                });
                // Returning here means the request is sent only from onDetect. If the engine
                // throws IllegalStateException, the code falls through and translates with the
                // spinner languages as they are.
                AITranslationEngine.detect(iDetectRequest);
                return;
            } catch (IllegalStateException exception) {
                LogUtils.i(TAG, "translateAllText->IllegalStateException " + exception.toString());
            }
        }
        aitranslation(translateItems, messageId, s_language, t_language, 0);
    }

    /**
     * Posted to the view's queue because it runs from the detect callback and changes the spinner.
     * mTargetLanguagePos is set before setSelection, so the target listener returns early and
     * mIsReSelectTargetLang stays false; a position of -1 changes nothing.
     */
    private void setTargetLanguage(final String tLanguage) {
        post(new Runnable() {
            @Override
            public void run() {
                ArrayList<LocaleHelper.LocaleInfo> translateTarList = LocaleHelper.getTargetSpinnerList();
                int targetPos = LocaleHelper.getTargetLanguagePos(translateTarList, tLanguage);
                LogUtils.i(TAG, "setTargetLanguage->targetPos: " + targetPos + " tLanguage: " + tLanguage);
                if (targetPos != -1) {
                    mTargetLanguagePos = targetPos;
                    mTargetLanguageSpinner.setSelection(mTargetLanguagePos);
                    recordTargetLanguage(tLanguage);
                }
            }
        });
    }

    /**
     * Reading and composing keep separate saved targets.
     */
    private void recordTargetLanguage(String tLanguage) {
        TranslationPrefs translationPrefs = TranslationPrefs.get(getContext());
        if (mIsDraft) {
            translationPrefs.setTargetLanguageForEditMail(tLanguage);
        } else {
            translationPrefs.setTargetLanguageForCheckMail(tLanguage);
        }
    }

    /**
     * Adds to a running total kept in preferences, read and written with the application context.
     */
    private void setTranslateTotalCount(int translateCount) {
        TranslationPrefs pref = TranslationPrefs.get(HwUtils.getAppContext());
        int totalCount = pref.getTotalCount();
        pref.setTotalCount(totalCount + translateCount);
    }

    /**
     * Wraps each item, in order, into one request and counts characters. Example: a 10-character
     * detect text plus items "Hello" and "World" gives 10 + 5 + 5 = 20, which is reported and
     * added to the total before the request is sent.
     */
    private void aitranslation(final ArrayList<String> translateItems, final long messageId, String sLanguage, String tLanguage, int detectLenth) {
        ITranslationRequest requests = new ITranslationRequest(sLanguage, tLanguage);
        int translateCount = detectLenth;
        String tranlateText;
        int size = translateItems.size();
        for (int i = 0; i < size; i++) {
            tranlateText = translateItems.get(i);
            translateCount += tranlateText.length();
            LogUtils.d(TAG, "translateAllText, translateItems = " + tranlateText);
            IOriTextBean iOriTextBean = new IOriTextBean(tranlateText);
            requests.add(iOriTextBean);
        }
        EmailBigDataReport.reportData(1121,
                "{SRC:%s,DES:%s,TRANSLATE_COUNT:%d}", sLanguage, tLanguage, translateCount);
        setTranslateTotalCount(translateCount);
        try {
            AITranslationEngine.setTextCallback(new TextCallback() {
                @Override
                public void onResult(ITranslationResponse response) {
                    // Any result, even one that is then dropped, cancels the timeout.
                    mHandler.removeCallbacks(mTranslateTimeoutCallback);
                    int errorCode = response.getErrorCode();
                    LogUtils.i(TAG, "response.getErrorCode(): " + errorCode);
                    // A cancelled view gets no UI update, and the host is not notified from here.
                    if (mIsCancelled) {
                        LogUtils.w(TAG, "current window is cancelled");
                        return;
                    }
                    String translatedText = null;
                    // Only code 200 produces text; any other code reaches onTranslateFinished with
                    // null, which shows a failure toast.
                    if (errorCode == 200) {
                        LogUtils.i(TAG, "OriLanguage: " + response.getOriLanguage()
                                + ", DesLanguage: " + response.getDesLanguage());
                        if (response.getDesTexts() == null || response.getDesTexts().size() == 0) {
                            LogUtils.w(TAG, "tranlate->onResult desTexts is null, return.");
                            onTranslateFinished(null, errorCode);
                            return;
                        }
                        // Only reading mode passes a positive id, so the engine's reported source
                        // language is stored per message only there.
                        if (messageId > 0) {
                            TranslationPrefs translatePrefs = TranslationPrefs.get(getContext());
                            LogUtils.i(TAG, "onResult->getOriLanguage: " + response.getOriLanguage());
                            translatePrefs.setSrcLanguageWhenCheckMail(messageId, response.getOriLanguage());
                        } else {
                            LogUtils.w(TAG, "onResult->mMessage is null, do nothing.");
                        }
                        ArrayList<String> desTexts
                                = TranslationTextParser.getTranslatedItems(response);
                        translatedText = onTextTranslated(desTexts);
                    }
                    onTranslateFinished(translatedText, errorCode);
                }
            });
            AITranslationEngine.translation(requests);
        } catch (IllegalStateException exception) {
            LogUtils.i(TAG, "aitranslation->IllegalStateException " + exception.toString());
        }
    }

    /**
     * Public entry point; the warning dialog may be shown before translation proceeds.
     */
    public void translate() {
        translate(true);
    }

    /**
     * Ignored while expanded, so the host's expanded size is kept. The parent must supply
     * RelativeLayout params or the cast throws.
     */
    public void setTranlateViewHeight(int height) {
        if (mIsExpandTranslation) {
            LogUtils.i(TAG, "setTranlateViewHeight->mIsExpandTranslation true");
        } else {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) getLayoutParams();
            params.height = height;
            setLayoutParams(params);
        }
    }

    /**
     * Without network, only a toast is shown and the method returns; no timeout has been armed at
     * this point.
     */
    private void translate(boolean checkWaringDialog) {
        mTranslatingText.setVisibility(GONE);
        boolean networkAccessable = HwUtils.isNetworkInfoAccessable(getContext());
        if (!networkAccessable) {
            LogUtils.w(TAG, "onClick->Network is not available.");
            HwUtils.showToastShort(getContext(), R.string.network_error);
            return;
        }
        LogUtils.i(TAG, "onClick->Network is available.");
        boolean showTranslatedWarning = checkWaringDialog && TranslationPrefs.get(getContext()).shouldNotifyTranslateWarning();
        if (showTranslatedWarning) {
            showTranslateWaringDialog();
        } else {
            mCallback.processTranslate();
        }
    }

    /**
     * The single place where an attempt ends in the UI: on the Activity's UI thread it shows the
     * text or dismisses with a toast, unlocks the spinners and tells the host. With no Activity,
     * it returns and nothing is shown.
     */
    private void onTranslateFinished(final String translatedText, final int errorCode) {
        if (mCallback.getActivity() == null) {
            LogUtils.w(TAG, "onTranslateFinished: mCallback.getActivity() is null.");
            return;
        }
        mCallback.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "onTranslateFinished");
                if (translatedText == null) {
                    dismiss();
                    showTranslatedFailToast(errorCode);
                } else {
                    showTranslatedText(translatedText);
                }
                setSwitchLanguageEnable(true);
                mCallback.onTranslateFinished();
            }
        });
    }

    /**
     * Code -10 selects the unsupported-language message; every other code, including -4 for empty
     * text, uses the generic failure text.
     */
    private void showTranslatedFailToast(int errorCode) {
        LogUtils.i(TAG, "showTranslatedFailToast->errorCode: " + errorCode);
        int Msg = errorCode != -10 ? R.string.translate_failed : R.string.translate_no_supported_language;
        HwUtils.showToastShort(getContext(), Msg);
    }

    private void setSwitchLanguageEnable(boolean enable) {
        mSourceLanguageSpinner.setEnabled(enable);
        mTargetLanguageSpinner.setEnabled(enable);
    }

    /**
     * Marks success before building, so a timeout racing the UI update will not report failure.
     * Each item is trimmed, blank items are skipped, and each kept item is processed and followed
     * by a blank line. Example: " Hola ", "" and "Mundo" give Hola, a blank line, Mundo and a
     * blank line, if processing leaves them unchanged.
     */
    private String onTextTranslated(ArrayList<String> desTexts) {
        mTranslateSuccess = true;
        StringBuilder strBuilderTranslate = new StringBuilder();
        String desText;
        int size = desTexts.size();
        for (int i = 0; i < size; i++) {
            desText = desTexts.get(i);
            if (TextUtils.isEmpty(desText)) {
                LogUtils.i(TAG, "this item is empty, ignore!");
                continue;
            }
            desText = desText.trim();
            if (!TextUtils.isEmpty(desText)) {
                desText = TranslationTextParser.processTranslatedText(desText);
                strBuilderTranslate.append(desText);
                strBuilderTranslate.append("\n\n");
            }
        }

        LogUtils.d(TAG, "Text is translated to " + strBuilderTranslate.toString());

        return strBuilderTranslate.toString();
    }

    /**
     * Lets the host stop later results from updating this view; the flag is never cleared.
     */
    public void setTranslateCancelled() {
        mIsCancelled = true;
    }

    /**
     * Marks the view cancelled so late engine results are dropped, and closes the warning dialog
     * so it does not outlive the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsCancelled = true;
        if (mTranslateWarning != null && mTranslateWarning.isShowing()) {
            mTranslateWarning.dismiss();
        }
    }

    /**
     * Returns the selected item's label as the language code, or an empty string for auto-detect;
     * the empty string is what lets isSmartSwitchTarget choose the target automatically.
     */
    private String getSourceLanguage() {
        String sourceLanguage = "";
        if (mSourceLanguagePos > 0) { //the 0 item is "detect language"
            LocaleHelper.LocaleInfo sourceLocaleInfo =
                    (LocaleHelper.LocaleInfo) mSourceLanguageSpinner.getSelectedItem();
            if (sourceLocaleInfo != null) {
                sourceLanguage = sourceLocaleInfo.getLabel();
            }
        }
        return sourceLanguage;
    }

    /**
     * Empty only when the spinner has no selection.
     */
    private String getTargetLanguage() {
        String tragetLanguage = "";
        LocaleHelper.LocaleInfo tragetLocaleInfo = (LocaleHelper.LocaleInfo) mTargetLanguageSpinner.getSelectedItem();
        if (tragetLocaleInfo != null) {
            tragetLanguage = tragetLocaleInfo.getLabel();
        }
        return tragetLanguage;
    }

    /**
     * Saves a hand-picked target once per pause and clears the flag, which also re-enables
     * automatic target switching for later requests.
     */
    public void onPause() {
        if (mIsReSelectTargetLang) {
            LogUtils.i(TAG, "saved target language");
            String newTargetLanguage = getTargetLanguage();
            recordTargetLanguage(newTargetLanguage);
            mIsReSelectTargetLang = false;
        }
    }

    /**
     * Hides the view without touching the timeout; dismissTranslateView also removes it.
     */
    public void dismiss() {
        mTranslatingText.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    /**
     * Both sides report the same content start padding dimension.
     */
    @Override
    public int getLeftPaddingBackup() {
        return getPadding();
    }

    @Override
    public int getRightPaddingBackup() {
        return getPadding();
    }

    private int getPadding() {
        return getResources().getDimensionPixelSize(R.dimen.content_padding_start);
    }

    @Override
    public View getView() {
        return this;
    }

    public void dismissTranslateView() {
        mHandler.removeCallbacks(mTranslateTimeoutCallback);
        dismiss();
    }

    /**
     * Host hooks: inserting a draft result, the end of any attempt, the initial target position,
     * the expand state, starting the real translation, and the Activity used to reach the UI
     * thread.
     */
    public interface Callback {
        void insertTranslatedContent(String translatedContent);

        void onTranslateFinished();

        int getTargetLanguagePos(ArrayList<LocaleHelper.LocaleInfo> targetLanguageList);

        void onExpandOrCollapseTranslation(boolean isExpand);

        void processTranslate();

        Activity getActivity();
    }
}
