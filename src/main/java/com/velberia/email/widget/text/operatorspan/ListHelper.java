/*
 * Static operations over an Editable's list spans: a ListSpan marks a whole list, and
 * ListItemSpans parented to it mark each paragraph inside it. Queries find the list or items at a
 * position through SpanHelper. Editing operations split, remove, merge or rebuild lists, then
 * renumber items and restyle their bullets. applyList is the central builder: it splits lists that
 * straddle the range, turns covered items back into plain LeadingMarginSpan.Standard paragraphs
 * through removeList, and rebuilds one list from those paragraphs, which the merges reuse. Bullet
 * font size, color and emphasis are copied from the character styles at each item's start.
 */
package com.velberia.email.widget.text.operatorspan;

import android.text.Editable;
import android.text.Spannable;
import android.text.style.CharacterStyle;
import android.text.style.LeadingMarginSpan.Standard;
import android.util.Log;

import com.velberia.email.widget.text.IStyleable;
import com.velberia.email.widget.text.IStyleable.StyleType;
import com.velberia.email.widget.text.Style;
import com.velberia.email.widget.text.helper.ParaHelper;
import com.velberia.email.widget.text.span.FontColorSpan;
import com.velberia.email.widget.text.span.FontSizeSpan;
import com.velberia.email.widget.text.span.ListItemSpan;
import com.velberia.email.widget.text.span.ListItemSpan.ListItemSpanBuilder;
import com.velberia.email.widget.text.span.ListSpan;
import com.velberia.email.widget.text.span.ListSpan.ListSpanBuilder;
import com.velberia.email.widget.text.span.ListType;
import com.velberia.email.widget.text.span.SpanBuilder;
import com.velberia.email.widget.text.span.SpanHelper;
import com.velberia.email.widget.text.span.SpanInterval;
import com.velberia.email.widget.text.span.SpanInterval.RelationType;
import com.velberia.email.widget.text.span.SpanIntervalHelper;

import java.util.HashMap;
import java.util.Map;

public class ListHelper {
    public static boolean containList(Editable editable, int index) {
        return getList(editable, index) != null;
    }

    public static ListSpan getList(Editable editable, int index) {
        return SpanHelper.getFirstSpanExludeAncepsAdjacencySorted(editable,
                index, ListSpan.class);
    }

    public static ListSpan[] getLists(Editable editable, int index, int index2) {
        return SpanHelper.getSpansExludeAncepsAdjacencySorted(editable, index, index2, ListSpan.class);
    }

    public static int getListIndex(Editable editable, ListSpan listSpan) {
        return editable.getSpanStart(listSpan);
    }

    public static ListSpan getPrevAdjacencyList(Editable editable, int index) {
        ListSpan listSpan = getList(editable, index);

        if (listSpan == null) {
            return null;
        }

        return SpanHelper.getPrevAdjacencySpan(editable, listSpan, ListSpan.class);
    }

    public static ListSpan getNextAdjacencyList(Editable editable, int index) {
        ListSpan listSpan = getList(editable, index);
        if (listSpan == null) {
            return null;
        }

        return SpanHelper.getNextAdjacencySpan(editable, listSpan, ListSpan.class);
    }

    public static ListType getListType(Editable editable, int index) {
        ListSpan listSpan = getList(editable, index);

        return listSpan != null ? listSpan.getListType() : ListType.NONE;
    }

    /**
     * Finds the list at index, then searches from that list's start position, so the result is the
     * list's first item.
     */
    public static ListItemSpan getFisrtListItem(Editable editable, int index) {
        ListSpan listSpan = getList(editable, index);
        if (listSpan == null) {
            return null;
        }

        // 根据listSpanStart去查找第一个ListItemSpan
        int listSpanStart = editable.getSpanStart(listSpan);
        return SpanHelper.getFirstSpanExludeAncepsAdjacencySorted(editable,
                listSpanStart, ListItemSpan.class);
    }

    /**
     * Returns -1 when no list is found at index; otherwise returns the number of items found
     * within the list's start..end range.
     */
    public static int getListItemCount(Editable editable, int index) {
        ListSpan listSpan = getList(editable, index);
        if (listSpan == null) {
            return -1;
        }

        int listSpanStart = editable.getSpanStart(listSpan);
        int listSpanEnd = editable.getSpanEnd(listSpan);

        return SpanHelper.getSpansExludeAncepsAdjacencySorted(editable, listSpanStart, listSpanEnd,
                ListItemSpan.class).length;
    }

    public static ListItemSpan getListItem(Editable editable, int index) {
        // 以index为起点的第一个ListItemSpan
        return SpanHelper.getFirstSpanExludeAncepsAdjacencySorted(editable,
                index, ListItemSpan.class);
    }

    /**
     * Starts at the first item of the list at index and steps through the next adjacent
     * ListItemSpans, counting from 0. For listItemIndex 2 it returns the item reached after two
     * steps, or null if the chain ends first.
     */
    public static ListItemSpan getListItem(Editable editable, int index, int listItemIndex) {
        if (listItemIndex < 0) {
            return null;
        }

        ListItemSpan listItem = getFisrtListItem(editable, index);

        int count = 0;
        while (listItem != null) {
            if (count == listItemIndex) {
                return listItem;
            }

            listItem = SpanHelper.getNextAdjacencySpan(editable, listItem, ListItemSpan.class);
            count++;
        }

        return null;
    }

    public static ListItemSpan[] getListItems(Editable editable, int index) {
        ListSpan listSpan = getList(editable, index);
        if (listSpan == null) {
            return new ListItemSpan[0];
        }

        // 根据listSpanInterval.start 去查找出 listSpanInterval.end 范围内所有的ListItemSpan
        SpanInterval listSpanInterval = SpanIntervalHelper.getInterval(editable, listSpan);
        return SpanHelper.getSpansExludeAncepsAdjacencySorted(editable, listSpanInterval.start,
                listSpanInterval.end, ListItemSpan.class);
    }

    /**
     * For a numbered list, items are numbered 1..n in the sorted order getListItems returns, so
     * three items become 1, 2, 3. Any other type sets -1 on every item. With no list at the
     * position there are no items to touch.
     */
    public static void recalcList(Editable editable, int listItemCaretIndex) {
        ListSpan listSpan = getList(editable, listItemCaretIndex);
        boolean isNumbered = listSpan == null ? false : listSpan.getListType().equals(
                ListType.NUMBERED);

        ListItemSpan[] listItems = getListItems(editable, listItemCaretIndex);
        for (int i = 0; i < listItems.length; i++) {
            if (isNumbered) {
                listItems[i].setNumber(i + 1);
            } else {
                listItems[i].setNumber(-1);
            }
        }
    }

    /**
     * Requires a list at index. The list's bounds are read before removeList detaches it, because
     * getSpanStart and getSpanEnd return -1 for a detached span. Its type is still read from the
     * detached object afterwards. The range is then re-split into paragraphs by ParaHelper and
     * rebuilt as one list of the same type.
     */
    public static void recreateListItemsByNChar(Editable editable, int index) {
        ListSpan listBySpan = getList(editable, index);

        int listSpanStart = editable.getSpanStart(listBySpan);
        int listSpanEnd = editable.getSpanEnd(listBySpan);

        // 先删除旧的listSpan
        removeList(editable, index);

        // 再把段落分割开
        ParaHelper.applyParaByNChar(editable, listSpanStart, listSpanEnd);

        // 再最后建立新的list
        applyList(editable, listSpanStart, listSpanEnd, listBySpan.getListType());
    }

    public static void changeListType(Editable editable, int index, ListType listType) {
        ListSpan listSpan = getList(editable, index);

        if (listSpan == null) {
            return;
        }

        listSpan.setListType(listType);
    }

    /**
     * Each item is swapped for a zero-margin Standard span over the same range before the item is
     * removed. The paragraphs therefore keep a paragraph span that applyList can later turn back
     * into items. The ListSpan itself is removed last.
     */
    public static void removeList(Editable editable, int index) {
        ListSpan listSpan = getList(editable, index);
        if (listSpan == null) {
            return;
        }

        ListItemSpan[] listItems = getListItems(editable, index);
        for (ListItemSpan li : listItems) {
            // 先用前导空位取代当前listItem
            int start = editable.getSpanStart(li);
            int end = editable.getSpanEnd(li);
            Standard replaceStandard = new Standard(0);
            editable.setSpan(replaceStandard, start, end, Spannable.SPAN_PARAGRAPH);
            // 再删除当前listItem
            editable.removeSpan(li);
        }

        editable.removeSpan(listSpan);
    }

    /**
     * Each list found is removed by looking it up again at its own start position.
     */
    public static void removeLists(Editable editable, int start, int end) {
        // 只有当start和end相等且跟editable的当行末尾重合时，才能用getSpans来取得跟光标相关的Span；当选中一段文本时，只能用getSpanExlude...来获得
        ListSpan[] listSpans = start == end && start == editable.length() ?
                editable.getSpans(start, start, ListSpan.class) : SpanHelper.getSpansExludeAncepsAdjacencySorted(editable, start, end, ListSpan.class);

        for (ListSpan ls : listSpans) {
            removeList(editable, editable.getSpanStart(ls));
        }

    }

    /**
     * Returns null for empty text, for a start at the end of the text, or when no Standard
     * paragraph span is found at either edge. Otherwise it returns the newly built list.
     */
    public static ListSpan applyList(Editable editable, int start, int end, ListType listType) {
        if (editable.length() == 0 || start == editable.length()) {
            return null;
        }

        // 如果起始位置处已经拥有ListSpan，则分割它
        ListSpan listSpanByStart = getList(editable, start);
        // Splitting first leaves only the part of an existing list inside the range for
        // removeLists to dissolve. Without the split, the whole straddling list, including items
        // outside the range, would be removed.
        if (listSpanByStart != null) {
            split(editable, start, true);
        }

        // 如果结束位置处已经拥有ListSpan，则分割它
        ListSpan listSpanByEnd = getList(editable, end > start ? end - 1 : end);
        // end - 1 is the last character inside a non-empty range; end itself can already belong to
        // the following paragraph.
        if (listSpanByEnd != null) {
            split(editable, end > start ? end - 1 : end, false);
        }

        // Lists lying inside the range are dissolved into Standard paragraphs, which the loop
        // below turns into this list's items.
        removeLists(editable, start, end);

        // 要创建的ListSpan！
        ListSpan listSpan = new ListSpanBuilder().setEvery(0).setListType(listType).create();

        // 用前导空位，重新定位start
        Standard paraStart = SpanHelper.getPara(editable, start, Standard.class);
        // Start and end widen to whole paragraphs. A range 5..12 over paragraphs [0,8) and [8,15)
        // gives a list over [0,15). For a collapsed range, both edges come from the paragraph at
        // start.
        int listSpanStart = editable.getSpanStart(paraStart);

        // 用前导空位，重新定位end
        Standard paraEnd = SpanHelper.getPara(editable, (start != end) ? end - 1 : end,
                Standard.class);
        int listSpanEnd = editable.getSpanEnd(paraEnd);

        if (listSpanStart == -1 || listSpanEnd == -1) {
            return null;
        }

        // 设置这个大的ListSpan
        editable.setSpan(listSpan, listSpanStart, listSpanEnd,
                Spannable.SPAN_PARAGRAPH);

        // Each Standard paragraph becomes an item numbered from 1 in sorted order and takes its
        // bullet style from its own start. Its Standard span is removed only after the item covers
        // the same range.
        Standard[] paras = SpanHelper.getSpansExludeAncepsAdjacencySorted(editable, listSpanStart,
                listSpanEnd, Standard.class);
        for (int i = 0; i < paras.length; i++) {
            // 获取旧的前导空位区间
            Standard para = paras[i];
            int itemStart = editable.getSpanStart(para);
            int itemEnd = editable.getSpanEnd(para);

            // 新建ListItemSpan，编号从1开始
            ListItemSpan listItemSpan = new ListItemSpanBuilder().setNumber(i + 1)
                    .setParent(listSpan).create();
            editable.setSpan(listItemSpan, itemStart, itemEnd, Spannable.SPAN_PARAGRAPH);
            applyListItemBulletStyleByPos(editable, listItemSpan);

            // 最后删除掉刚才所有的前导空位
            editable.removeSpan(para);
        }

        return listSpan;
    }


    // 把光标所在位置的listSpan按listItemSpan的位置分割成2个，并return新生成的那个
    public static ListSpan split(Editable editable, int index, boolean isFirst) {
        // With isFirst true, the cut falls at the start of the item containing index, so that item
        // opens the new list; with false, the cut falls at that item's end. For items [0,10),
        // [10,20), [20,30) and index 15, true gives [0,10) plus a new [10,30), and false gives
        // [0,20) plus [20,30). Returns null when there is no list at index.
        ListSpan listSpan = getList(editable, index);
        if (listSpan == null) {
            return null;
        }

        // 处理尾部
        SpanInterval listSpanInterval = SpanIntervalHelper.getInterval(editable, listSpan);

        ListItemSpan listItem = SpanHelper.getPara(editable, index,
                ListItemSpan.class);
        int listItemStart = editable.getSpanStart(listItem);
        // No split happens when the item already is the list's first item (isFirst) or its last
        // item (!isFirst), since one side would be empty.
        if (isFirst && listItemStart == listSpanInterval.start
                && listItemStart != -1) {
            return null;
        }

        int listItemEnd = editable.getSpanEnd(listItem);
        if (!isFirst && listItemEnd == listSpanInterval.end
                && listItemEnd != -1) {
            return null;
        }
        // 计算原listSpan新的end
        int originListSpanEnd = isFirst ? listItemStart : listItemEnd;
        // 判断区间是否合法
        if (listSpanInterval.start > originListSpanEnd) {
            Log.d("Email", "ListHelper split listSpanInterval.start is " + listSpanInterval.start + " originListSpanEnd is " + originListSpanEnd);
            return null;
        }
        // 删除原来的listSpan
        editable.removeSpan(listSpan);
        // 给原来的listSpan设定新区间
        editable.setSpan(listSpan, listSpanInterval.start, originListSpanEnd,
                Spannable.SPAN_PARAGRAPH);

        // 处理头部
        int splittedListSpanStart = isFirst ? listItemStart
                : listItemEnd;
        // The new list copies only the type and runs from the cut to the old end, so the two lists
        // together cover the original range.
        ListSpan splittedListSpan = new ListSpanBuilder().setListType(listSpan.getListType())
                .create();
        // 判断区间是否合法
        if (splittedListSpanStart > listSpanInterval.end) {
            Log.d("Email", "ListHelper split splittedListSpanStart is " + splittedListSpanStart + " listSpanInterval.end is " + listSpanInterval.end);
            return null;
        }
        // 设定新的listSpan区间
        editable.setSpan(splittedListSpan, splittedListSpanStart, listSpanInterval.end,
                Spannable.SPAN_PARAGRAPH);

        // 没有listType什么变化，但可能有序号变化了
        recalcList(editable, listItemEnd);

        // 把新的listSpan返回出去
        return splittedListSpan;
    }

    // 判断两个位置所在的list是否邻接
    public static boolean isAjacency(Editable editable, int index, int index2) {
        ListSpan list1 = getList(editable, index);
        ListSpan list2 = getList(editable, index2);

        SpanInterval listInterval1 = SpanIntervalHelper.getInterval(editable, list1);
        SpanInterval listInterval2 = SpanIntervalHelper.getInterval(editable, list2);

        SpanInterval.RelationType rt = SpanIntervalHelper.getRelation(listInterval1, listInterval2);

        return rt.equals(SpanInterval.RelationType.LEFT_ADJACENCY);
    }

    /**
     * Rebuilds the list at index and the adjacent list before it as one list through applyList.
     * The new list runs from the previous list's start to this list's end, takes this list's type,
     * and has its items renumbered from 1. Returns null when there is no list, no previous
     * neighbour, or, with isSameType set, the types differ.
     */
    public static ListSpan mergePrev(Editable editable, int index, boolean isSameType) {
        ListSpan listSpan = getList(editable, index);
        if (listSpan == null) {
            return null;
        }

        ListSpan prevAdjacencySpan = SpanHelper.getPrevAdjacencySpan(editable, listSpan,
                ListSpan.class);
        if (prevAdjacencySpan == null) {
            return null;
        }

        ListType listType = getListType(editable, index);
        int prevListSpanStart = getListIndex(editable, prevAdjacencySpan);
        ListType prevListType = getListType(editable, prevListSpanStart);

        if (isSameType && !listType.equals(prevListType)) {
            return null;
        }

        return applyList(editable, prevListSpanStart, editable.getSpanEnd(listSpan), listType);
    }

    /**
     * Works like mergePrev but toward the following adjacent list. The merged list keeps the type
     * of the list at index, not its neighbour's type.
     */
    public static ListSpan mergeNext(Editable editable, int index, boolean isSameType) {
        ListSpan listSpan = getList(editable, index);
        if (listSpan == null) {
            return null;
        }

        ListSpan nextAdjacencySpan = SpanHelper.getNextAdjacencySpan(editable, listSpan,
                ListSpan.class);
        if (nextAdjacencySpan == null) {
            return null;
        }

        ListType listType = getListType(editable, index);
        ListType nextListType = getListType(editable, getListIndex(editable, nextAdjacencySpan));

        if (isSameType && !listType.equals(nextListType)) {
            return null;
        }

        return applyList(editable, editable.getSpanStart(listSpan),
                editable.getSpanEnd(nextAdjacencySpan), listType);
    }

    public static ListSpan mergeAnceps(Editable editable, int index, boolean isSameType) {
        ListSpan listSpan = getList(editable, index);
        if (listSpan == null) {
            return null;
        }

        // The previous side is merged first, then the next side at the same index; the next
        // merge's result is returned when there was one.
        ListSpan mergePrevSpan = mergePrev(editable, index, isSameType);
        ListSpan mergeNextSpan = mergeNext(editable, index, isSameType);

        ListSpan mergeAncepsSpan = mergeNextSpan != null ? mergeNextSpan : mergePrevSpan;
        return mergeAncepsSpan;
    }

    /**
     * getSpans also returns items that begin before min and overlap the range; only items starting
     * at or after min are restyled.
     */
    public static void applyListItemBulletStyleByEnv(Editable editable, int min, int max) {
        // 跟设置list粗体一样，如果mergeDeHeadOrTail的起始标签，被listItemSpan merge了，则listItemSpan也要跟着setFontStyle
        ListItemSpan[] listItems = editable.getSpans(min, max,
                ListItemSpan.class);
        if (listItems != null) {
            for (int i = 0; i < listItems.length; i++) {
                int listItemStart = editable.getSpanStart(listItems[i]);
                if (listItemStart >= min) {
                    applyListItemBulletStyleByPos(editable, listItems[i]);
                }
            }
        }
    }

    /**
     * First resets the bullet to the values from FontSizeSpan's and FontColorSpan's getters, with
     * no bold, italic or underline. It then overrides these from the character styles at the
     * item's start, so a style no longer present there does not linger on the bullet.
     */
    public static void applyListItemBulletStyleByPos(Editable editable, ListItemSpan listItemSpan) {
        listItemSpan.setFontSize(FontSizeSpan.getFontSize());
        listItemSpan.setFontColor(FontColorSpan.getColor());
        listItemSpan.setFontItalic(false);
        listItemSpan.setFontBold(false);
        listItemSpan.setFontUnderline(false);

        int start = editable.getSpanStart(listItemSpan);
        // A zero-width range at the item's start keeps only styles that getTextStylesByRange
        // accepts at that single point, including adjacent spans whose flags allow it.
        Map<IStyleable.StyleType, Style> styles = getTextStylesByRange(editable, start, start, CharacterStyle.class);
        for (Style style : styles.values()) {
            switch (style.getType()) {
                case FONT_SIZE:
                    listItemSpan.setFontSize((Integer) style.getMainArgument());
                    break;
                case FONT_COLOR:
                    listItemSpan.setFontColor((Integer) style.getMainArgument());
                    break;
                case FONT_BOLD:
                    listItemSpan.setFontBold(true);
                    break;
                case FONT_ITALIC:
                    listItemSpan.setFontItalic(true);
                    break;
                case FONT_UNDERLINE:
                    listItemSpan.setFontUnderline(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Collects at most one Style per StyleType from spans of styleClass that cover
     * areaStart..areaEnd. If two spans of one type qualify, the later one in getSpans order wins.
     */
    public static Map<StyleType, Style> getTextStylesByRange(Editable area, int areaStart, int areaEnd, Class styleClass) {
        Map<StyleType, Style> styles = new HashMap<StyleType, Style>();

        Object[] spans = area.getSpans(areaStart, areaEnd, styleClass);

        for (Object span : spans) {
            // Drops spans that start after areaStart or end before areaEnd, so only spans reaching
            // over the whole range remain.
            if (area.getSpanStart(span) > areaStart || area.getSpanEnd(span) < areaEnd) {
                continue;
            }

            Style style = SpanBuilder.getStyle(span);

            if (style.getType().equals(StyleType.UNKNOWN)) {
                continue;
            }

            // 比较属性作用区间和当前属性所在区间,并依据不同关系判断是否继承属性
            SpanInterval afterRemoveInterval = new SpanInterval(areaStart, areaEnd);
            RelationType rt = SpanIntervalHelper.getRelation(new SpanInterval(area.getSpanStart(span), area.getSpanEnd(span)), afterRemoveInterval);
            // Spans that contain or equal the range count directly. For an adjacent span the
            // point/mark flags decide: LEFT_ADJACENCY is kept only with an inclusive start flag,
            // and RIGHT_ADJACENCY only with an inclusive end flag. Other relations are ignored.
            if (rt.equals(RelationType.CONTAINING) || rt.equals(RelationType.EQUAL)) {
                styles.put(style.getType(), style);
            } else if (rt.equals(RelationType.LEFT_ADJACENCY)) {
                int flag = ( area.getSpanFlags(span) & Spannable.SPAN_POINT_MARK_MASK );
                if (flag == Spannable.SPAN_INCLUSIVE_EXCLUSIVE || flag == Spannable.SPAN_INCLUSIVE_INCLUSIVE) {
                    styles.put(style.getType(), style);
                }
            } else if (rt.equals(RelationType.RIGHT_ADJACENCY)) {
                int flag = ( area.getSpanFlags(span) & Spannable.SPAN_POINT_MARK_MASK );
                if (flag == Spannable.SPAN_INCLUSIVE_INCLUSIVE || flag == Spannable.SPAN_EXCLUSIVE_INCLUSIVE) {
                    styles.put(style.getType(), style);
                }
            }
        }

        return styles;
    }
}
