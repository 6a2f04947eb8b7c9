/*
 * Wraps the object behind one editor image and tracks whether that image is selected, plus a type
 * string and start and end indexes. The wrapped object is fixed at construction and has no setter,
 * and selection changes only through setSelected.
 */
package com.android.email.compose.editor.model;

/**
 * 图片ViewModel
 */
public class BlockImageSpanVm<T extends IBlockImageSpanObtainObject> {

    private T obtainObject;

    /**
     * 当前图片是否为被选中状态
     */
    private boolean selected;
    private int startIndex = 0;
    private int endIndex = 0;
    private String type;

    public BlockImageSpanVm(T obtainObject) {
        this.obtainObject = obtainObject;
    }

    public T getObtainObject() {
        return obtainObject;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setType(String type) {
        this.type = type;
    }
}
