/*
 * Treats spans as integer intervals and works out how they relate, their difference and their
 * union. getInterval copies a span's current start and end from the Editable into a SpanInterval.
 * getRelation places interval A relative to interval B, and substract and add switch on that
 * result to build new interval arrays. The methods keep no state and never touch the text, so the
 * caller must reapply any result.
 */
package com.velberia.email.widget.text.span;

import android.text.Editable;

import com.velberia.email.widget.text.span.SpanInterval.RelationType;

public class SpanIntervalHelper {

	/**
	 * The bounds are copied when called, so later edits to the editable do not move the returned
	 * interval; a span not attached to the editable gives -1 for both bounds.
	 */
	public static SpanInterval getInterval(Editable editable, Object span) {
		int start = editable.getSpanStart(span);
		int end = editable.getSpanEnd(span);
		SpanInterval interval = new SpanInterval(start, end);
		return interval;
	}

	/**
	 * Tells where A lies relative to B: LEFT means B sits before A, RIGHT means B sits after A. An
	 * empty B at one of A's ends counts as adjacency, not containment; for example A=[2,5] with
	 * B=[2,2] gives LEFT_ADJACENCY, and with B=[5,5] gives RIGHT_ADJACENCY.
	 */
	public static RelationType getRelation(SpanInterval intervalA, SpanInterval intervalB) {
		// Only B is checked for validity; A is compared as given.
		if (!intervalB.isValid()) {
			return RelationType.UNKNOWN;
		}

		if (intervalA.start == intervalB.start) {
			if (intervalA.end == intervalB.end) {
				return RelationType.EQUAL;
			} else if (intervalA.end > intervalB.end) {
				if (intervalB.isEmpty()) {
					return RelationType.LEFT_ADJACENCY;
				}
				return RelationType.CONTAINING;
			} else if (intervalA.end < intervalB.end) {
				return RelationType.BELONGTO;
			}
		} else if (intervalA.start > intervalB.start) {
			if (intervalA.end == intervalB.end) {
				return RelationType.BELONGTO;
			} else if (intervalA.end > intervalB.end) {
				if (intervalA.start == intervalB.end) {
					return RelationType.LEFT_ADJACENCY;
				} else if (intervalA.start < intervalB.end){
					return RelationType.LEFT_INTERSECTION;
				} else if (intervalA.start > intervalB.end) {
					return RelationType.NONE_INTERSECTION;
				}
			} else if (intervalA.end < intervalB.end) {
				return RelationType.BELONGTO;
			}
		} else if (intervalA.start < intervalB.start) {
			if (intervalA.end == intervalB.end) {
				if (intervalB.isEmpty()) {
					return RelationType.RIGHT_ADJACENCY;
				}
				return RelationType.CONTAINING;
			} else if (intervalA.end > intervalB.end) {
				return RelationType.CONTAINING;
			} else if (intervalA.end < intervalB.end) {
				if (intervalA.end == intervalB.start) {
					return RelationType.RIGHT_ADJACENCY;
				} else if (intervalA.end < intervalB.start){
					return RelationType.NONE_INTERSECTION;
				} else if (intervalA.end > intervalB.start) {
					return RelationType.RIGHT_INTERSECTION;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the parts of A that B does not cover, as zero, one or two intervals. For A=[0,10],
	 * B=[3,5] the CONTAINING branch yields [0,3] and [5,10]; for A=[3,8], B=[1,5]
	 * LEFT_INTERSECTION yields [5,8].
	 */
	public static SpanInterval[] substract(SpanInterval intervalA, SpanInterval intervalB) {
		RelationType relation = getRelation(intervalA, intervalB);
		switch(relation) {
			case BELONGTO:
			case EQUAL: {
				return new SpanInterval[0];
			}
			case CONTAINING: {
				if (intervalA.start == intervalB.start) {
					return new SpanInterval[] {new SpanInterval(intervalB.end, intervalA.end)};
				} else if (intervalA.end == intervalB.end) {
					return new SpanInterval[] {new SpanInterval(intervalA.start, intervalB.start)};
				} else {
					return new SpanInterval[] {
							new SpanInterval(intervalA.start, intervalB.start),
							new SpanInterval(intervalB.end, intervalA.end)
					};
				}
			}
			case LEFT_INTERSECTION: {
				return new SpanInterval[] {new SpanInterval(intervalB.end, intervalA.end)};
			}
			case RIGHT_INTERSECTION: {
				return new SpanInterval[] {new SpanInterval(intervalA.start, intervalB.start)};
			}
			// Touching or disjoint intervals share no characters, so A comes back whole.
			case RIGHT_ADJACENCY:
			case LEFT_ADJACENCY:
			case NONE_INTERSECTION: {
				return new SpanInterval[] {new SpanInterval(intervalA.start, intervalA.end)};
			}
			case UNKNOWN: {
				return new SpanInterval[] {new SpanInterval(intervalA.start, intervalA.end)};
			}
		}
		return new SpanInterval[0];
	}

	/**
	 * Returns the union of A and B; only disjoint intervals give two entries, while touching ones
	 * are joined, e.g. A=[3,8], B=[1,3] is LEFT_ADJACENCY and gives [1,8].
	 */
	public static SpanInterval[] add(SpanInterval intervalA, SpanInterval intervalB) {
		RelationType relation = getRelation(intervalA, intervalB);
		switch(relation) {
			case CONTAINING:
			case EQUAL: {
				return new SpanInterval[]{new SpanInterval(intervalA.start, intervalA.end)};
			}
			case LEFT_ADJACENCY:
			case LEFT_INTERSECTION: {
				return new SpanInterval[] {
						new SpanInterval(intervalB.start, intervalA.end)
				};
			}
			case RIGHT_ADJACENCY:
			case RIGHT_INTERSECTION: {
				return new SpanInterval[] {
						new SpanInterval(intervalA.start, intervalB.end)
				};
			}
			case BELONGTO: {
				return new SpanInterval[] {
						new SpanInterval(intervalB.start, intervalB.end)
				};
			}
			case NONE_INTERSECTION: {
				return new SpanInterval[] {
						new SpanInterval(intervalA.start, intervalA.end),
						new SpanInterval(intervalB.start, intervalB.end)
				};
			}
			// An invalid B adds nothing, so A is returned alone.
			case UNKNOWN: {
				return new SpanInterval[]{new SpanInterval(intervalA.start, intervalA.end)};
			}
			default: {
				return new SpanInterval[0];
			}
		}
	}
}
