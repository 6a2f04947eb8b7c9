/*
 * Connects the signature screen's custom views to data binding. Plain adapters push bound values
 * into views, while readContent and getSelectedItem, together with their AttrChanged adapters, let
 * user changes flow back. Typing in a SignatureDisplayInfoItem fires a TextWatcher that triggers
 * readContent. An item click fires the adapter's listener, which triggers getSelectedItem. The
 * remaining adapters turn style numbers and flags into visibility, texts or titles.
 */
package com.android.email.signature

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener
import androidx.databinding.adapters.ListenerUtil
import androidx.recyclerview.widget.RecyclerView
import com.android.email.R
import com.garberex.appcompat.toolbar.COUIToolbar
import java.io.FileNotFoundException

@InverseBindingAdapter(attribute = "content")
fun readContent(pwdEdit:SignatureDisplayInfoItem):String?{
    return pwdEdit.getContent()
}

/**
 * getSelectedItem
 */
@InverseBindingAdapter(attribute = "selectedItem")
fun getSelectedItem(rv: RecyclerView): Int {
    // Throws if the RecyclerView has no adapter or has one that is not a SignatureBaseAdapter.
    return (rv.adapter as SignatureBaseAdapter<*>).selectedPosition
}


/**
 * Treats null and non-null as different and two nulls as equal, then compares the lengths and each
 * character exactly. For example, "ab" and "aB" differ, while "ab" and "ab" do not.
 */
fun contentDiffers(p1: CharSequence?, p2: CharSequence?): Boolean {
    if ((p1 == null) != (p2 == null)) return true
    if (p1 == null) return false

    val length = p1.length
    if (length != p2!!.length) return true
    for (i in 0 until length) {
        if (p1[i].compareTo(p2[i]) != 0) {
            return true
        }
    }
    return false
}

@BindingAdapter("selectedItem")
fun updateSelectedItem(view: RecyclerView, position: Int){
    view.smoothScrollToPosition(position)
}

@BindingAdapter("imageData")
fun setImageData(view: CoroutineImageView, src: String?){
    try {
        view.setData(src)
    } catch (e: FileNotFoundException) {
        // a missing image file leaves the view unchanged
    }
}

@BindingAdapter("style")
fun applyStyle(view: View, style:Int){
   // The change waits 200 ms on the view's queue. Styles 0, 2 and 3 hide the view, and any other
   // style, such as 1, shows it. Posted changes run in order, so the last style set wins.
   view.postDelayed({
       view.visibility = if (style == 0 || style == 2 || style == 3) View.GONE else View.VISIBLE
   },200)
}
@BindingAdapter("content")
fun setContent(pwdEdit: SignatureDisplayInfoItem, pwd: String?) {
    val old = pwdEdit.getContent()
    // Writes only when the text really differs, so a two-way binding that has just read this
    // view's value does not write the same text back.
    if (old != pwd && (pwd != null || old != null)) {
        if (!contentDiffers(old, pwd)) {
            return
        }
        pwdEdit.setContent(pwd)
    }
}

@BindingAdapter("contentAttrChanged")
fun bindContentListener(view: SignatureDisplayInfoItem, inverseContent: InverseBindingListener?) {
    var newValue: TextWatcher? = null
    if (inverseContent == null){
        newValue = null
    }else{
        // Each edit calls onChange, which makes data binding read the text back through
        // readContent into the bound property.
        newValue = object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                inverseContent.onChange()
            }

        }
    }
    // trackListener stores newValue in a tag on contentView under R.id.infoEdit and returns the
    // watcher stored there before, or null on the first binding.
    val oldValue = ListenerUtil.trackListener(view.contentView,newValue,R.id.infoEdit)
    if(oldValue != null){
        view.addTextWatcher(oldValue)
    }
    if (newValue != null){
        view.setTextWatcher(newValue)
    }
}

@BindingAdapter("chosen")
fun setChosen(view: SignatureImageView,chosen:Boolean){
    view.setChosen(chosen)
}

/**
 * The avatar card shows for the card styles whose page holds an avatar; card 3 has none.
 */
@BindingAdapter("cardStyle")
fun setCardStyle(view: View, style: Int) {
    view.visibility = if (style == 3) View.GONE else View.VISIBLE
}

@BindingAdapter("selectedItem")
fun setSelectedItem(rv: RecyclerView, position: Int) {
    val adapter = rv.adapter as SignatureBaseAdapter<*>
    // Skips an unchanged position to avoid a full rebind. After a click the adapter already holds
    // the new position when the inverse binding writes it back.
    if (position == adapter.selectedPosition) {
        return
    }
    adapter.setSelectedPositionAndNotify(position)
}

/**
 * setSelectedItemListener
 */
@BindingAdapter("selectedItemAttrChanged")
fun setSelectedItemListener(rv: RecyclerView, attrChange: InverseBindingListener) {
    val adapter = rv.adapter as SignatureBaseAdapter<*>
    // Replaces any earlier listener, and each item click then makes data binding call
    // getSelectedItem.
    adapter.itemClickListener = object : SignatureBaseAdapter.OnItemClickListener {
        override fun onItemClick(position: Int) {
            attrChange.onChange() }
    }
}

@BindingAdapter("signature")
fun setSignature(view: SignatureWebView,signature: Signature){
    val paramsHeightAdapt = view.layoutParams
    // The height is reset to WRAP_CONTENT before loading, so the view sizes itself to the new
    // signature.
    paramsHeightAdapt.height = ViewGroup.LayoutParams.WRAP_CONTENT
    view.layoutParams = paramsHeightAdapt
    view.setSignature(signature)
    view.loadSignature()
}

@BindingAdapter("safety")
fun setToolbarSafetyTitle(toolbar: COUIToolbar, checked: Boolean) {
    toolbar.setTitle(if (checked) R.string.edit_signature else R.string.signature_safety)
}

@BindingAdapter("safetyText")
fun setSafetyText(view: TwoStateTextView, checked: Boolean) {
    view.setText(if (checked) R.string.signature_safety_on else R.string.signature_safety_off)
}

@BindingAdapter("visibleIfNotZero")
fun setVisibleIfNotZero(view: View, value: Int) {
    view.visibility = if (value == 0) View.GONE else View.VISIBLE
}
@BindingAdapter("visibleIfTrue")
fun setVisibleIfTrue(view: View, value: Boolean) {
    view.visibility = if (value) View.VISIBLE else View.GONE
}
/**
 * INVISIBLE keeps the view's space in the layout, while the GONE used by the other visibility
 * adapters frees that space.
 */
@BindingAdapter("visibleOrHidden")
fun setVisibleOrHidden(view: View, value: Boolean) {
    view.visibility = if (value) View.VISIBLE else View.INVISIBLE
}
