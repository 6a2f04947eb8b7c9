/*
 * Null-tolerant helpers for building fragment transactions: each add, remove, show or hide is
 * skipped when the fragment is null. The transaction-receiver versions return the transaction for
 * chaining, while the Chained versions take the fragment as receiver, record the operation on the
 * given transaction and return that fragment, so it can be created and registered in one
 * expression. None of them commit; the caller still must.
 */
@file:JvmName("FragmentTransactionExtends")

package com.android.email.utils

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import kotlin.jvm.JvmOverloads

/**
 * 在 containerViewId 中添加 Fragment
 */
@JvmOverloads
fun FragmentTransaction.addFragmentToContainer(@IdRes containerViewId: Int, fragment: Fragment?, tag: String?): FragmentTransaction {
    fragment?.let { add(containerViewId, it, tag) }
    return this
}

/**
 * 添加 Fragment
 */
fun FragmentTransaction.addFragment(fragment: Fragment?, tag: String?): FragmentTransaction {
    // Adding without a container registers a fragment whose view is not placed in any layout
    // container, found later by its tag.
    fragment?.let { add(it, tag) }
    return this
}

/**
 * 在 containerViewId 中添加 Fragment 并返回
 */
@JvmOverloads
fun <T : Fragment?> T.addFragmentToContainerChained(transaction: FragmentTransaction, @IdRes containerViewId: Int, tag: String?): T {
    transaction.addFragmentToContainer(containerViewId, this, tag)
    return this
}

/**
 * 添加 Fragment 并返回
 */
fun <T : Fragment?> T.addFragmentChained(transaction: FragmentTransaction, tag: String?): T {
    transaction.addFragment(this, tag)
    return this
}

/**
 * 移除 Fragment
 */
fun FragmentTransaction.removeFragment(fragment: Fragment?): FragmentTransaction {
    fragment?.let { remove(it) }
    return this
}

/**
 * 移除 Fragment 并返回
 */
fun <T : Fragment?> T.removeFragmentChained(transaction: FragmentTransaction): T {
    transaction.removeFragment(this)
    return this
}

/**
 * 展示 Fragment
 */
fun FragmentTransaction.showFragment(fragment: Fragment?): FragmentTransaction {
    fragment?.let { show(it) }
    return this
}

/**
 * 展示 Fragment 并返回
 */
fun <T : Fragment?> T.showFragmentChained(transaction: FragmentTransaction): T {
    transaction.showFragment(this)
    return this
}

/**
 * 隐藏 Fragment
 */
fun FragmentTransaction.hideFragment(fragment: Fragment?): FragmentTransaction {
    fragment?.let { hide(it) }
    return this
}

/**
 * 隐藏 Fragment 并返回
 */
fun <T : Fragment?> T.hideFragmentChained(transaction: FragmentTransaction): T {
    transaction.hideFragment(this)
    return this
}
