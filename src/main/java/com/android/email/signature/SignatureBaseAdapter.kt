/*
 * Serves as the base adapter for the signature editor's pickers and holds five drawables for
 * either the background list or the style list, plus the index of the selected one.
 * onBindViewHolder takes each holder through the same steps. A click updates selectedPosition,
 * informs the item listener, then rebinds every item so the old and the new choice both redraw.
 * setSelectedPositionAndNotify lets a selection set from outside take effect without firing the
 * listener.
 */
package com.android.email.signature

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.android.email.R

abstract class SignatureBaseAdapter<T : SignatureBaseAdapter.BaseViewHolder>(viewType: Int) :
    RecyclerView.Adapter<T>() {

    private val backgroundDrawables = intArrayOf(
        R.drawable.signature_background_00, R.drawable.signature_background_01,
        R.drawable.signature_background_02, R.drawable.signature_background_03,
        R.drawable.signature_background_04
    )

    private val styleDrawables = intArrayOf(
        R.drawable.signature_style_drawable_default, R.drawable.signature_style_drawable_1,
        R.drawable.signature_style_drawable_2, R.drawable.signature_style_drawable_3,
        R.drawable.signature_style_drawable_4
    )

    private var drawables = intArrayOf()

    var selectedPosition = 0
    var itemClickListener: OnItemClickListener? = null

    init {
        // Any viewType other than TYPE_BACKGROUND selects the style drawables.
        drawables = if (viewType == TYPE_BACKGROUND) backgroundDrawables else styleDrawables
    }

    abstract class BaseViewHolder(private val binding: ViewDataBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bindPosition(position:Int){
            // data binding variable id
            binding.setVariable(16,position)
            // executePendingBindings applies the variable now instead of at the next frame, so the
            // later steps in onBindViewHolder see the updated views.
            binding.executePendingBindings()
        }
        fun bindChosen(chosen:Boolean){
            // data binding variable id
            binding.setVariable(10,chosen)
            binding.executePendingBindings()
        }

        abstract fun setBackgroundResource(background: Int)
        abstract fun setClickAction(position: Int, action: () -> Unit)
        abstract fun setContentDescriptionByPosition(position: Int)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    override fun getItemCount(): Int = drawables.size

    override fun onBindViewHolder(holder: T, position: Int) {
        holder.setBackgroundResource(drawables[position])
        holder.bindChosen(selectedPosition == position)
        holder.bindPosition(position)
        holder.setContentDescriptionByPosition(position)
        // selectedPosition is set before the listener runs because the inverse binding reads it
        // back through getSelectedItem.
        holder.setClickAction(position) {
            selectedPosition = position
            itemClickListener?.onItemClick(position)
            notifyDataSetChanged()
        }
    }

    fun setSelectedPositionAndNotify(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    companion object {
        const val TYPE_BACKGROUND = 1
    }
}
