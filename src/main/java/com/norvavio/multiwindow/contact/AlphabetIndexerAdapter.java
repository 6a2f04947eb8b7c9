package com.norvavio.multiwindow.contact;

import android.text.TextUtils;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miuix.miuixbasewidget.widget.AlphabetIndexer;

/**
 * Builds letter sections from each item's section name. Subclasses supply the name through
 * getSectionName.
 */
public abstract class AlphabetIndexerAdapter<T> implements SectionIndexer, AlphabetIndexer.Adapter {
    public interface OnScrollChangedListener {
        void onScrollChanged(int position);
    }

    private final ArrayList items = new ArrayList();
    private final Map sectionPositions = new HashMap();
    private final Map positionSections = new HashMap();
    private final List sectionNames = new ArrayList();
    private OnScrollChangedListener scrollListener;
    private int count = 0;
    private int currentSection = 0;
    /**
     * volatile so a read on another thread sees the latest value.
     */
    private volatile boolean hasItems = false;

    /**
     * Each section is keyed by the upper-cased first character, and a new section starts only when
     * that letter differs from the previous non-empty name. For example, Anna, Bob, Amy gives
     * sectionNames [A, B, A], and A maps to position 2. Items with empty names get no entry.
     */
    private void buildIndex(List list) {
        if (list == null) {
            return;
        }
        sectionPositions.clear();
        positionSections.clear();
        sectionNames.clear();
        String preSection = null;
        for (int i = 0; i < list.size(); i++) {
            String sectionName = getSectionName(list.get(i));
            if (TextUtils.isEmpty(sectionName)) {
                continue;
            }
            String firstLetter = sectionName.toUpperCase().subSequence(0, 1).toString();
            if (!TextUtils.equals(firstLetter, preSection)) {
                sectionPositions.put(firstLetter, i);
                sectionNames.add(firstLetter);
            }
            positionSections.put(i, firstLetter);
            preSection = firstLetter;
        }

    }

    /** The item's section name: its sort string, unless a subclass names it otherwise. */
    @SuppressWarnings("unchecked")
    public String getSectionName(Object item) {
        return getSortStr((T) item);
    }

    /** The string an item sorts and is indexed by (its pinyin for a contact); none unless a subclass gives it. */
    public String getSortStr(T item) {
        return null;
    }

    /** The list's rows changed: the index is built again from them. */
    public void changeData(List<T> items) {
        setItems(items);
    }

    /** Whether the index has rows to point at. */
    public boolean isReady() {
        return hasItems();
    }

    /** The list's first visible row moved: its section becomes the index bar's current one. */
    public void onFirstVisibleItemPositionChanged(int position) {
        currentSection = getSectionForPosition(position);
    }

    /** The current section (the first visible row's; 0 until the list tells it). */
    @Override
    public int a() {
        return currentSection;
    }

    @Override
    public void b() {
    }

    @Override
    public int c() {
        return count;
    }

    /**
     * Returns the section index unchanged, not an item position.
     */
    @Override
    public int getPositionForSection(int section) {
        return section;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (positionSections.containsKey(position)) {
            String name = (String) positionSections.get(position);
            return sectionNames.indexOf(name);
        }
        // A position with no section maps to section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sectionNames.toArray();
    }

    @Override
    public void d(int sectionIndex) {
        // Indexes at or beyond the section count are ignored.
        if (sectionNames.size() > sectionIndex) {
            String section = (String) sectionNames.get(sectionIndex);
            if (section != null && sectionPositions.containsKey(section)) {
                Integer pos = (Integer) sectionPositions.get(section);
                if (scrollListener != null && pos != null) {
                    scrollListener.onScrollChanged(pos);
                }
            }
        }
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Passing null clears the items but leaves the index and hasItems as they were.
     */
    public void setItems(List items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
            buildIndex(items);
            this.hasItems = items.size() > 0;
        }

    }

    public boolean hasItems() {
        return hasItems;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
