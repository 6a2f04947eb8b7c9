/*
 * Supplies view holders for the signature style list. Each holder inflates a
 * SignatureStyleListItemBinding, routes clicks to the block given by the base adapter and shows
 * the style's image.
 */
package com.android.email.signature

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.android.email.R
import com.android.email.databinding.SignatureStyleListItemBinding
import com.android.email.utils.ResourcesUtils

/**
 *For signature style page
 */
class SignatureStyleAdapter(private val context: Context):
        SignatureBaseAdapter<SignatureStyleAdapter.StyleViewHolder>(0) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StyleViewHolder {
        return StyleViewHolder(SignatureStyleListItemBinding
                .inflate(LayoutInflater.from(context), parent, false))
    }

    /**
     * Create a view holder for a signature style.
     */
    class StyleViewHolder(private val signatureStyleListItemBinding: SignatureStyleListItemBinding):
            SignatureBaseAdapter.BaseViewHolder(signatureStyleListItemBinding) {

        /**
         * Reads layoutPosition rather than the position argument. Positions 0 to 3 get their own
         * labels, and any other position gets the style4 label. Only a chosen image gets a
         * description; unchosen ones get an empty string.
         */
        override fun setContentDescriptionByPosition(position: Int) {
            signatureStyleListItemBinding.imgSignatureStyle.contentDescription =
                    signatureStyleListItemBinding.imgSignatureStyle.run {
                when (layoutPosition) {
                    0 -> ResourcesUtils.getString(R.string.signature_style0)
                    1 -> ResourcesUtils.getString(R.string.signature_style1)
                    2 -> ResourcesUtils.getString(R.string.signature_style2)
                    3 -> ResourcesUtils.getString(R.string.signature_style3)
                    else -> ResourcesUtils.getString(R.string.signature_style4)
                }.takeIf { isChosen() }.orEmpty()
            }
        }

        override fun setClickAction(position: Int, block: () -> Unit) {
            signatureStyleListItemBinding.setClickListener { block() }
        }

        override fun setBackgroundResource(resource: Int) {
            // Sets the image drawable of the style view, not its background.
            signatureStyleListItemBinding.imgSignatureStyle.setImageResource(resource)
        }
    }
}
