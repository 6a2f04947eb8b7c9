package com.android.email.signature

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.email.R
import com.android.email.providers.Account

/**
 * The rows of SignatureListActivity: one per account, its address over a preview of its signature.
 * A tap opens the signature editor of that account.
 */
class SignatureRecyclerViewAdapter(
    private val context: Context,
    private val accounts: List<Account>
) : RecyclerView.Adapter<SignatureRecyclerViewAdapter.ViewHolder>() {

    private var signatures: List<Signature> = emptyList()
    private val webViews = mutableSetOf<SignatureWebView>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val accountView: TextView = itemView.findViewById(R.id.tv_account)
        val webView: SignatureWebView = itemView.findViewById(R.id.account_signature_content)
    }

    fun getSignatures(): List<Signature> = signatures

    fun setSignatures(signatures: List<Signature>) {
        this.signatures = ArrayList(signatures)
    }

    /**
     * The account whose id (the last segment of its uri) is the signature's account id.
     */
    private fun findAccount(signature: Signature): Account? = accounts.firstOrNull {
        it.uri?.lastPathSegment?.toLongOrNull() == signature.accountId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.signature_list_item, parent, false)
        return ViewHolder(view).also { webViews.add(it.webView) }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val signature = signatures[position]
        val account = findAccount(signature)
        holder.accountView.text = account?.emailAddress ?: signature.email.value
        holder.webView.setSignature(signature)
        holder.webView.loadSignature()
        holder.itemView.setOnClickListener {
            account?.let { SignatureMainActivity.start(context, it, signature) }
        }
    }

    override fun getItemCount(): Int = signatures.size

    /**
     * Destroys the preview web views; the list is not shown again after this.
     */
    fun release() {
        webViews.forEach { it.destroy() }
        webViews.clear()
    }
}
