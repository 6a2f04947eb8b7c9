/*
 * Shows a text in which case-insensitive matches of one phrase, or of any of several words, are
 * colored, and cuts out a window around the first match when the text is wider than the view. The
 * setText overloads store the full text, build the match pattern and set a flag; cutting and
 * coloring happen in onLayout, once the view's width is known, and the result replaces the shown
 * text before the normal layout runs. The plain setText turns highlighting off.
 */
package com.android.email.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.email.R;
import com.android.emailcommon.utility.Utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Override @{@link AppCompatTextView} to provide feature: highlighting occurrences
 * of specific string.
 */
public class HighlightTextViewSnippet extends AppCompatTextView {
  /**
   * Marks a cut end of the window; its measured width is held back from the view's width.
   */
  private static String ellipsis = "\u2025";

  /**
   * Built by the setText overloads and used only while highlightEnabled is true.
   */
  private Pattern pattern;
  private String fullText;
  /**
   * Null in word mode until onLayout fills it with the first matched text.
   */
  private String highlightText;
  private String[] highlightWords;
  private boolean highlightEnabled;

  public HighlightTextViewSnippet(Context context) {
    super(context);
  }

  public HighlightTextViewSnippet(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public HighlightTextViewSnippet(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    if (highlightEnabled && fullText != null && (highlightText != null || highlightWords != null)) {
      // Only the first match, searched from index 0, decides where the window sits.
      Matcher matcher = pattern.matcher(fullText);
      if (matcher.find(0)) { // 找到关键字所在的位置[start, end)
        int start = matcher.start();
        int end = matcher.end();
        // In word mode the first matched text becomes highlightText, and its length sets the core
        // of the window.
        if (highlightText == null) {
          highlightText = fullText.substring(start, end);
        }
        int highlightLength = highlightText.length();
        int textLength = fullText.length();

        TextPaint paint = getPaint();

        float minEllipsisWidth = paint.measureText(ellipsis);
        float maxWidth = getWidth();
        float maxTextWidth = maxWidth - minEllipsisWidth;
        // Adds the ellipsis width back, so this is the full view width: the text is kept whole if
        // it fits there.
        float maxWidthPlusEll = minEllipsisWidth + maxTextWidth;

        float keywordWidth = paint.measureText(highlightText);

        String finalText;
        if (maxWidthPlusEll >= paint.measureText(fullText)) {
          // 全文可以完整显示
          finalText = fullText;
        } else if (keywordWidth > maxTextWidth && textLength >= highlightLength) {
          // 如果截取关键字的长度超过最大限制, 只截取保证完整的部分
          finalText = fullText.substring(start, start + highlightLength);
        } else {
          // 通过前后补全保证完整
          int lastStart = -1;
          // Last window that fit, -1 before any; previousStart and previousEnd copy it and decide
          // which sides get an ellipsis.
          int lastEnd = -1;
          int previousStart = 0;
          int previousEnd = textLength;
          String finalPrevious = fullText;
          int step = 0; // 前后各多取step个单位字串
          // Widens the window around the match by step characters on each side, clamped to the
          // text, until it stops growing or gets too wide; e.g. start 10, match length 4 and step
          // 2 give [8, 16).
          while (true) {
            int pStart = Math.max(0, start - step);
            int pEnd = Math.min(textLength, start + highlightLength + step);
            // the range no longer grows, so the current text is the widest one
            if (pStart == lastStart && pEnd == lastEnd) {
              finalPrevious = fullText.substring(pStart, pEnd);
              break;
            }
            String previous = fullText.substring(pStart, pEnd);
            // Negative means this window no longer fits in the space left for text.
            float residualTextWidth = maxTextWidth - paint.measureText(previous);
            // grow by one unit per 100px left: none if the whole text is taken,
            // twice as many if only one side can still grow
            int residualUnit = 1;
            // E.g. 350 px left gives 3 more characters per side, or 6 once one side is at a text
            // edge; a window covering the whole text adds 0, so the next pass ends the loop.
            if (residualTextWidth >= 100) {
              residualUnit = (int) (residualTextWidth / 100.f);
              if (pStart == 0 && pEnd == textLength) {
                residualUnit = 0;
              } else if (pStart == 0 || pEnd == textLength) {
                residualUnit *= 2;
              }
            }

            step += residualUnit;

            // The last fitting window is shown, with an ellipsis only on each side where it was
            // cut.
            if (residualTextWidth < 0) {
              // too wide, fall back to the previous range
              String ellipsisStart = previousStart == 0 ? "" : ellipsis;
              String ellipsisEnd = previousEnd == textLength ? "" : ellipsis;
              finalPrevious = String.format("%s%s%s", ellipsisStart, finalPrevious, ellipsisEnd);
              break;
            }
            finalPrevious = previous;
            lastStart = pStart;
            // The fitting window becomes both the stop check and the bounds for the ellipses.
            previousStart = lastStart;
            lastEnd = pEnd;
            previousEnd = lastEnd;
          }
          finalText = finalPrevious;
        }
        if (TextUtils.isEmpty(finalText)) {
          finalText = "";
        }
        SpannableString spanText = new SpannableString(finalText);
        int color = getContext().getResources().getColor(R.color.email_theme_color);
        // Matches are found again in the shown text, so only matches the window still holds are
        // colored in the theme color.
        Matcher highlightMatcher = pattern.matcher(finalText);
        int index = 0;
        while (highlightMatcher.find(index)) {
          int highlightStart = highlightMatcher.start();
          int highlightEnd = highlightMatcher.end();
          if (highlightStart == highlightEnd) { // empty match, stop
            break;
          } else {
            spanText.setSpan(new ForegroundColorSpan(color), highlightStart, highlightEnd, 0);
            // The next search starts at the end of this match, so colored matches never overlap.
            index = highlightEnd;
          }
        }
        // Calls the base setText so the stored full text and highlight fields stay unchanged.
        super.setText(spanText);
        super.onLayout(changed, left, top, right, bottom);
      } else {
        super.onLayout(changed, left, top, right, bottom);
      }
    } else {
      super.onLayout(changed, left, top, right, bottom);
    }
  }

  /**
   * highlight a portion of the text shown by the TextView.
   *
   * @param text      The text that the TextView should display
   * @param highlight The portion of the text that should be highlighted
   */
  public void setText(String text, String highlight) {
    fullText = text;
    if (highlight != null) {
      // The phrase is quoted, so regex characters in it match literally.
      int flags = Pattern.CASE_INSENSITIVE;
      pattern = Pattern.compile(Pattern.quote(highlight), flags);
      highlightText = highlight;
      highlightWords = null;
      highlightEnabled = true;
      // A new layout pass lets onLayout cut and color the text.
      requestLayout();
    } else {
      highlightEnabled = false;
    }

    super.setText(text);
  }

  public void setText(String text, String[] highlightQuery) {
    fullText = text;
    if (highlightQuery != null) {
      int flags = Pattern.CASE_INSENSITIVE;

      // Joins the quoted words with |, e.g. {"a.b", "c"} gives \Qa.b\E|\Qc\E, so any one word
      // matches.
      StringBuilder regex = new StringBuilder("");
      for (int i = 0; i < highlightQuery.length; i++) {
        if (i != 0) {
          regex.append('|');
        }
        String word = highlightQuery[i];
        regex.append(Pattern.quote(word));
      }

      pattern = Pattern.compile(regex.toString(), flags);
      highlightText = null;
      highlightWords = highlightQuery;
      highlightEnabled = true;
      requestLayout();
    } else {
      highlightEnabled = false;
    }

    super.setText(text);
  }

  public void setText(String text) {
    // Skips only when the text is unchanged and no highlighting is set, so plain text replaces a
    // highlighted version even if the string is the same.
    if (!Utility.areStringsEqual(fullText, text) || highlightText != null || highlightWords != null) {
      fullText = text;
      highlightEnabled = false;
      highlightText = null;
      highlightWords = null;
      super.setText(text);
    }
  }
}
