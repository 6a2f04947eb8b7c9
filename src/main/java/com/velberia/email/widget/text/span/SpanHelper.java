package com.velberia.email.widget.text.span;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import com.velberia.email.widget.text.IStyleable;
import com.velberia.email.widget.text.Style;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Static helpers for spans in an Editable. Offsets are character indices into that Editable, and
 * span positions are read at call time, so results change after any edit.
 */
public class SpanHelper {

	private SpanHelper() {

	}

	//according to current design, simply return span start
	public static int getSpanIndex(Editable editable, Object whatSpan){
		return editable.getSpanStart(whatSpan);
	}
	
	//return the span with the smallest start
	//if multi span overlap with the same start, the inner most one is returned
	public static <T> T getFirstSpan(Editable editable, int start, int end, Class<T> type) {
		T[] spans = getSpans(editable, start, end, type);
		if (spans.length == 0) {
			return null;
		}
		sortSpansAscByStart(editable, spans);
		return spans[0];
	}

	//return the span with the biggest start
	//if multi span overlap with the same start, the outer most one is returned
	public static <T> T getLastSpan(Editable editable, int start, int end, Class<T> type) {
		T[] spans = getSpans(editable, start, end, type);
		if (spans.length == 0) {
			return null;
		}
		sortSpansDscByStart(editable, spans);
		return spans[0];
	}

    public static <T> T[] getSpans(Editable editable, int start, int end, Class<T> type) {
        return editable.getSpans(start, end, type);
    }

	/***
	 * Sorts the array in ascending order of span start.
	 * For spans that have same start, the one with the smaller end comes first
	 * @param text
	 * @param spans
	 * @param <T>
	 */
	public static <T> void sortSpansAscByStart(Spanned text, T[] spans) {
		Arrays.sort(spans, new SpanComparatorByStartAsc<T>(text));
	}

	/***
	 * Sorts the array in descending order of span start.
	 * For spans that have same start, the one with the bigger end comes first
	 * @param text
	 * @param spans
	 * @param <T>
	 */
	public static <T> void sortSpansDscByStart(Spanned text, T[] spans) {
		Arrays.sort(spans, new SpanComparatorByStartDsc<T>(text));
	}

	/***
	 * Sorts the array in ascending order of span end.
	 * For spans that have same end, the one with the smaller start comes first
	 * @param text
	 * @param spans
	 * @param <T>
	 */
	public static <T> void sortSpansAscByEnd(Spanned text, T[] spans) {
		Arrays.sort(spans, new SpanComparatorByEndAsc<T>(text));
	}

	/***
	 * Sorts the array in descending order of span end.
	 * For spans that have same end, the one with the bigger start comes first
	 * @param text
	 * @param spans
	 * @param <T>
	 */
	public static <T> void sortSpansDscByEnd(Spanned text, T[] spans) {
		Arrays.sort(spans, new SpanComparatorByEndDsc<T>(text));
	}

	/***
	 * Get the first span covering the offset, excluding spans that only touch it from before
	 * @param editable
	 * @param offset
	 * @param classType
	 * @param <T>
	 * @return
	 */
	public static <T> T getSpan(Editable editable, int offset, Class<T> classType) {
		return getFirstSpanExludeAncepsAdjacencySorted(editable, offset, classType);
	}

	/***
	 * Get the paragraph which belongs to the offset character
	 * @param editable
	 * @param offset
	 * @param classType
	 * @param <T>
	 * @return
	 */
	public static <T extends LeadingMarginSpan> T getPara(Editable editable, int offset, Class<T> classType) {
		// At the very end of the text the filtered lookup would drop a paragraph that ends at
		// length(), because it only touches the offset from before. A plain query is used here so
		// the last paragraph is still found.
		if (offset == editable.length()) {
			T[] paras = editable.getSpans(offset, offset, classType);
			return paras.length == 0 ? null : paras[0];
		}

		return getFirstSpanExludeAncepsAdjacencySorted(editable, offset, classType);
	}

	/***
	 * Get the first span covering the offset, excluding spans that only touch it from before
	 * The first span is the span with the smallest end index
	 * @param editable
	 * @param offset
	 * @param clazz
	 * @param <T>
	 * @return
	 */
	public static <T> T getFirstSpanExludeAncepsAdjacencySorted(Editable editable, int offset, Class<T> clazz) {
		return getFirstSpanExludeAncepsAdjacencySorted(editable, offset, offset, clazz);
	}

	/***
	 * Get the first span in the range, excluding spans that only touch it from outside
	 * The first span is the span with the smallest end index
	 * @param editable
	 * @param start
	 * @param end
	 * @param clazz
	 * @param <T>
	 * @return
	 */
	public static <T> T getFirstSpanExludeAncepsAdjacencySorted(Editable editable, int start, int end, Class<T> clazz) {
		T[] spans = getSpansExludeAncepsAdjacencySorted(editable, start, end, clazz);
		return spans.length == 0 ? null : spans[0];
	}

	/***
	 * Get the last span covering the offset, excluding spans that only touch it from before
	 * The last span is the span with the biggest end index
	 * @param editable
	 * @param offset
	 * @param clazz
	 * @param <T>
	 * @return
	 */
	public static <T> T getLastSpanExludeAncepsAdjacencySorted(Editable editable, int offset, Class<T> clazz) {
		return getLastSpanExludeAncepsAdjacencySorted(editable, offset, offset, clazz);
	}
	
	public static <T> T getLastSpanExludeAncepsAdjacencySorted(Editable editable, int start, int end, Class<T> clazz) {
		T[] spans = getSpansExludeAncepsAdjacencySorted(editable, start, end, clazz);
		return spans.length == 0 ? null : spans[spans.length - 1];
	}

    /***
	 * Get all spans covering the offset, excluding spans that only touch it from before
	 * The order from first to last is the growth order of end index
	 * @param editable
	 * @param offset
	 * @param clazz
	 * @param <T>
	 * @return
	 */
	public static <T> T[] getSpansExludeAncepsAdjacencySorted(Editable editable, int offset, Class<T> clazz) {
		return getSpansExludeAncepsAdjacencySorted(editable, offset, offset, clazz);
	}

	/***
	 * Get all spans in the range, excluding spans that only touch it from outside
	 * The order from first to last is the growth order of end index
	 * @param editable
	 * @param start
	 * @param end
	 * @param clazz
	 * @param <T>
	 * @return
	 */
	public static <T> T[] getSpansExludeAncepsAdjacencySorted(Editable editable, int start, int end, Class<T> clazz) {
        T[] spans = editable.getSpans(start, end, clazz);

        //sort spans in growing order of span end;
		Arrays.sort(spans, new SpanComparatorByEndAsc<T>(editable));

		// Spans are sorted by ascending end. Leading spans that end at or before start only touch
		// the range from before, so they are counted and skipped.
		int prevOverlap = 0;
		int nextOverlap = 0;
		for (int i = 0; i < spans.length; i++) {
			int spanEnd = editable.getSpanEnd(spans[i]);
			// An empty span sitting exactly at start is kept, because it is not merely adjacent.
			// Example, offset 5 with A[2,5], C[5,5], B[5,9]: the sorted order is A, C, B, A is
			// skipped, and the result is [C, B].
			if (spanEnd > start || (spanEnd == start && editable.getSpanStart(spans[i]) == spanEnd)) {
				break;
			}
			prevOverlap++;
		}
		// Trailing spans that start after end are counted. Counting stops at the first span that
		// starts at or before end.
		for (int i = spans.length - 1; i >= 0; i--) {
			int spanStart = editable.getSpanStart(spans[i]);
			if (spanStart > end) {
				nextOverlap++;
			} else {
				break;
			}
		}
		if (prevOverlap + nextOverlap >= spans.length) {// no selected span
			// The copy keeps the array's runtime component type, so an empty result is still a T[]
			// and callers only test its length.
			return Arrays.copyOfRange(spans, 0, 0);
		}
		// The surviving slice keeps the ascending end order, so index 0 is the span ending first
		// and the last index is the span ending last.
		spans = Arrays.copyOfRange(spans, prevOverlap, spans.length - nextOverlap);
		return spans;
	}

	/***
	 * Get adjacency span with type. prev span ends where the current span starts
	 * @param editable
	 * @param whatSpan
	 * @param styleType
	 * @return
	 */
	public static Object getPrevAdjacencySpan(Editable editable, Object whatSpan, IStyleable.StyleType styleType) {
		return getPrevAdjacencySpan(editable, whatSpan, SpanBuilder.getSpanClassType(styleType));
	}

	/***
	 * Get adjacency span with type. prev span ends where the current span starts
	 * @param editable
	 * @param whatSpan
	 * @param classType
	 * @param <T>
	 * @return
	 */
	public static <T> T getPrevAdjacencySpan(Editable editable, Object whatSpan, Class<T> classType) {
		int start = editable.getSpanStart(whatSpan);
		// Both a span at offset 0 and a span not attached to the text (start -1) have no
		// predecessor.
		if (start <= 0) {
			return null;
		}
		// Querying the character before start finds spans that cover it. Only one that ends
		// exactly at start counts as adjacent.
		T[] prevSpans = editable.getSpans(start - 1, start - 1, classType);
		if (prevSpans.length == 0) {
			return null;
		}
		for (int i = 0; i < prevSpans.length; i++) {
			T prevSpan = prevSpans[i];
			if (editable.getSpanEnd(prevSpan) == start) {
				return prevSpan;
			}
		}
		return null;
	}

	/***
	 * Get adjacency span with type. next span has bigger start, it has the same start with the current span's end
	 * @param editable
	 * @param whatSpan
	 * @param styleType
	 * @return
	 */
	public static Object getNextAdjacencySpan(Editable editable, Object whatSpan, IStyleable.StyleType styleType) {
		return getNextAdjacencySpan(editable, whatSpan, SpanBuilder.getSpanClassType(styleType));
	}

	/***
	 * Get adjacency span with type. next span has bigger start, it has the same start with the current span's end
	 * @param editable
	 * @param whatSpan
	 * @param classType
	 * @param <T>
	 * @return
	 */
	public static <T> T getNextAdjacencySpan(Editable editable, Object whatSpan, Class<T> classType) {
		int end = editable.getSpanEnd(whatSpan);
		// Only a span starting exactly at this span's end is returned. Spans that merely overlap
		// the end are ignored.
		T[] nextSpans = editable.getSpans(end, end, classType);
		for (int i = 0; i < nextSpans.length; i++) {
			T nextSpan = nextSpans[i];
			if (editable.getSpanStart(nextSpan) == end) {
				return nextSpan;
			}
		}
		return null;
	}

	public static Object[] removeSpans(Editable editable, Object[] spans) {
		for (Object span : spans) {
			editable.removeSpan(span);
		}
		return spans;
	}

	public static Object[] removeSpans(Editable editable, int start, int end, Class<?> classType) {
		return removeSpans(editable, editable.getSpans(start, end, classType));
	}

	public static Object[] removeSpansExludeAncepsAdjacencySorted(Editable editable, int start, int end, Class<?> classType) {
		return removeSpans(editable, getSpansExludeAncepsAdjacencySorted(editable, start, end, classType));
	}

	/***
	 * Split the span which occure on offser, return the split span, which start behined the offset
	 * @param editable
	 * @param offset
	 * @param clazz
	 * @param includePrev
	 */
	public static Object split(Editable editable, int offset, Class<?> clazz, boolean includePrev) {
		Object whatSpan = getSpan(editable, offset, clazz);
		if (whatSpan == null) {
			return null;
		}
		int start = editable.getSpanStart(whatSpan);
		int end = editable.getSpanEnd(whatSpan);
		int flag = editable.getSpanFlags(whatSpan);
		editable.removeSpan(whatSpan);
		// The old span object keeps its flags and is cut to end at offset when includePrev is
		// true, or at offset + 1 otherwise. Example, [2,10] at offset 5 gives [2,5] when
		// includePrev is true and [2,6] when it is false.
		editable.setSpan(whatSpan, start, includePrev ? offset : offset + 1, flag);

		// The new piece starts where the old one now ends, so the two pieces touch without
		// overlap: [5,10] or [6,10] in the example above.
		int splitStart = includePrev ? offset : offset + 1;
		Object newSpan = SpanBuilder.build(SpanBuilder.getStyle(whatSpan));
		// The new piece is built from the old span's style. Its flags are always
		// SPAN_EXCLUSIVE_INCLUSIVE and are not copied from the old span.
		editable.setSpan(newSpan, splitStart, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return newSpan;
	}

	/***
	 * Using a new Span with given arguments to replace all span in the editable that offset in range [start, end]
	 * @param editable
	 * @param whatSpan
	 * @param start
	 * @param end
	 * @return span make by the given arguments
	 */
	public static Object applySpan(Editable editable, Object whatSpan, int start, int end) {
		int length = editable.length();
		// Nothing is applied to empty text or to a range starting at the text end. The caller gets
		// null in that case.
		if (length == 0 || start == length) {
			return null;
		}
		//should split span that offset start
		Object startSpan = getSpan(editable, start, whatSpan.getClass());
		// A span that begins before start is split first. Removing the spans over the range then
		// leaves the part before start still styled.
		if (startSpan != null && editable.getSpanStart(startSpan) < start) {
			split(editable, start, whatSpan.getClass(), true);
		}
		//should split span that offset end
		Object endSpan = getSpan(editable, end, whatSpan.getClass());
		// Likewise, a span running past end is split at end, so the text after end keeps its
		// style.
		if (endSpan != null && editable.getSpanEnd(endSpan) > end) {
			split(editable, end, whatSpan.getClass(), true);
		}
		removeSpans(editable, start, end, whatSpan.getClass());
		// whatSpan itself is never attached. A fresh span with its style is built and covers
		// exactly [start, end].
		Object newSpan = SpanBuilder.build(SpanBuilder.getStyle(whatSpan));
		editable.setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return newSpan;
	}

	/***
	 * Merge previous span if adjacency span existed
	 * @param editable
	 * @param offset
	 * @param type
	 * @param checkAncepsStyles
	 */
	public static Object mergePrev(Editable editable, int offset, Class<?> type, boolean checkAncepsStyles) {
		Object whatSpan = getSpan(editable, offset, type);
		if (whatSpan == null) {
			return null;
		}
		Object prevSpan = getPrevAdjacencySpan(editable, whatSpan, type);
		if (prevSpan == null) {
			return null;
		}
		Style whatSpanStyle = SpanBuilder.getStyle(whatSpan);
		// When checkAncepsStyles is false, neighbours of the same class are merged even if their
		// arguments differ. The merged span takes whatSpan's style.
		if (checkAncepsStyles && !SpanBuilder.isStyleTypeAndArgumentsMatched(whatSpanStyle, prevSpan)) {
			return null;
		}
		// The merged range runs from the previous span's start to this span's end.
		return applySpan(editable, whatSpan, editable.getSpanStart(prevSpan), editable.getSpanEnd(whatSpan));
	}

	/***
	 * Merge next span if adjacency span existed
	 * @param editable
	 * @param offset
	 * @param type
	 * @param checkAncepsStyles
	 */
	public static Object mergeNext(Editable editable, int offset, Class<?> type, boolean checkAncepsStyles) {
		Object whatSpan = getSpan(editable, offset, type);
		if (whatSpan == null) {
			return null;
		}
		Object nextSpan = getNextAdjacencySpan(editable, whatSpan, type);
		if (nextSpan == null) {
			return null;
		}
		Style whatSpanStyle = SpanBuilder.getStyle(whatSpan);
		if (checkAncepsStyles && !SpanBuilder.isStyleTypeAndArgumentsMatched(whatSpanStyle, nextSpan)) {
			return null;
		}
		return applySpan(editable, whatSpan, editable.getSpanStart(whatSpan), editable.getSpanEnd(nextSpan));
	}

	/***
	 * Merge adjacency spans if anyone existed
	 * @param editable
	 * @param offset
	 * @param type
	 * @param checkAncepsStyles
	 */
	public static Object mergeAnceps(Editable editable, int offset, Class<?> type, boolean checkAncepsStyles) {
		Object whatSpan = getSpan(editable, offset, type);
		if (whatSpan == null) {
			return null;
		}
		// mergePrev runs first. mergeNext then looks up the span at offset again, which by then is
		// the merged span, so both neighbours can end up in one span. The prev-merge result is
		// returned when it exists.
		Object newSpan = mergePrev(editable, offset, type, checkAncepsStyles);
		Object nextSpan = mergeNext(editable, offset, type, checkAncepsStyles);
		return newSpan == null ? nextSpan : newSpan;
	}

	private static class SpanComparatorByStartAsc<T> implements Comparator<T> {
		private Spanned mSpanned;
		public SpanComparatorByStartAsc(Spanned spanned) {
			super();
			mSpanned = spanned;
		}
		@Override
		public int compare(T t1, T t2) {
			// Span offsets lie within the text length, so the subtraction cannot overflow.
			int cmp = mSpanned.getSpanStart(t1) - mSpanned.getSpanStart(t2);
			if (cmp != 0) {
				return cmp;
			}
			return mSpanned.getSpanEnd(t1) - mSpanned.getSpanEnd(t2);
		}
	}

	private static class SpanComparatorByStartDsc<T> implements Comparator<T> {
		private Spanned mSpanned;
		public SpanComparatorByStartDsc(Spanned spanned) {
			super();
			mSpanned = spanned;
		}

		@Override
		public int compare(T t1, T t2) {
			int cmp = mSpanned.getSpanStart(t2) - mSpanned.getSpanStart(t1);
			if (cmp != 0) {
				return cmp;
			}
			return mSpanned.getSpanEnd(t2) - mSpanned.getSpanEnd(t1);
		}
	}

	private static class SpanComparatorByEndAsc<T> implements Comparator<T> {
		private Spanned mSpanned;
		public SpanComparatorByEndAsc(Spanned spanned) {
			super();
			mSpanned = spanned;
		}

		@Override
		public int compare(T t1, T t2) {
			int cmp = mSpanned.getSpanEnd(t1) - mSpanned.getSpanEnd(t2);
			if (cmp != 0) {
				return cmp;
			}
			return mSpanned.getSpanStart(t1) - mSpanned.getSpanStart(t2);
		}
	}

	private static class SpanComparatorByEndDsc<T> implements Comparator<T> {
		private Spanned mSpanned;
		public SpanComparatorByEndDsc(Spanned spanned) {
			super();
			mSpanned = spanned;
		}

		@Override
		public int compare(T t1, T t2) {
			// The end difference is negated for descending order. On equal ends, the bigger start
			// comes first.
			int cmp = mSpanned.getSpanEnd(t1) - mSpanned.getSpanEnd(t2);
			if (cmp != 0) {
				return -cmp;
			}
			return mSpanned.getSpanStart(t2) - mSpanned.getSpanStart(t1);
		}
	}

	public static SpannableStringBuilder debugGetStructureDescription(Spanned text) {
		return debugGetStructureDescription(text, 0, text.length());
	}

	public static SpannableStringBuilder debugGetStructureDescription(Spanned text, int start, int end) {
		SpannableStringBuilder debugMsg = new SpannableStringBuilder();

		Object[] spans = text.getSpans(start, end, Object.class);

		for(Object span:spans) {
			String type = span.getClass().getSimpleName();
			debugMsg.append(type);

			int spanStart = text.getSpanStart(span);
			int spanEnd = text.getSpanEnd(span);
			int spanFlag = text.getSpanFlags(span);
			String flag = debugSpanFlagsToString(spanFlag);
			debugMsg.append("(");
			debugMsg.append(String.valueOf(spanStart));
			debugMsg.append(", ");
			debugMsg.append(String.valueOf(spanEnd));
			debugMsg.append(", ");
			debugMsg.append(flag);
			debugMsg.append(")");

			debugMsg.append("\n");
		}
		return debugMsg;
	}

	private static String debugSpanFlagsToString(int flags) {
		String[] unKnown = {"UNKNOWN"};
		String[] paragraph = {"PAR"};
		String[] middleMiddle = {"MM"};
		String[] middleParagraph = {"MP"};
		String[] paragraphMiddle = {"PM"};
		String[] paragraphParagraph = {"PP"};

		// only the point/mark bits of the flags are considered
		switch(flags&Spanned.SPAN_POINT_MARK_MASK) {
			case Spanned.SPAN_PARAGRAPH:
				return paragraph[0];
			case Spanned.SPAN_MARK_POINT :
				return middleParagraph[0];
			case Spanned.SPAN_MARK_MARK :
				return middleMiddle[0];
			case Spanned.SPAN_POINT_MARK :
				return paragraphMiddle[0];
			case Spanned.SPAN_POINT_POINT :
				return paragraphParagraph[0];
			default : return unKnown[0];
		}
	}
}
