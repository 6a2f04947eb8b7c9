/*
 * Supplies the background choices of the signature editor as a list of circular images and relies
 * on SignatureBaseAdapter for the drawables, the selection and the binding order. Each holder
 * shows its image, logs clicks with a tracking event, and describes its image for accessibility
 * only while that image is chosen.
 */
package com.android.email.signature

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.android.email.R
import com.android.email.databinding.SignatureBgListItemBinding
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.dcs.DcsUtils

class SignatureBackgroundAdapter(private val context: Context) :
    SignatureBaseAdapter<SignatureBackgroundAdapter.BackgroundViewHolder>(SignatureBaseAdapter.TYPE_BACKGROUND) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackgroundViewHolder {
        val binding = SignatureBgListItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return BackgroundViewHolder(binding)
    }

    class BackgroundViewHolder(private val binding: SignatureBgListItemBinding) :
        SignatureBaseAdapter.BaseViewHolder(binding) {

        override fun setBackgroundResource(background: Int) {
            binding.circleImage.setImageResource(background)
        }

        /**
         * The shared action runs first and updates the selection; the click is then logged with
         * its position.
         */
        override fun setClickAction(position: Int, action: () -> Unit) {
            binding.setClickListener {
                action.invoke()
                DcsUtils.trackIntEvent("Signature", "signature_background", position)
            }
        }

        override fun setContentDescriptionByPosition(position: Int) {
            val siv = binding.circleImage as SignatureImageView
            // Picks the description by layoutPosition, not by the position argument. Positions 0
            // to 3 each have their own string, and any later position uses background4. An
            // unchosen item gets an empty description.
            val signatureRes = when (layoutPosition) {
                0 -> R.string.signature_style_background0
                1 -> R.string.signature_style_background1
                2 -> R.string.signature_style_background2
                3 -> R.string.signature_style_background3
                else -> R.string.signature_style_background4
            }
            siv.setContentDescription(if(siv.isChosen()) ResourcesUtils.getString(signatureRes) else "")
        }

    }
}
