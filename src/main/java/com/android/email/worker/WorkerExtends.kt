package com.android.email.worker

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job

/**
 * 是否已调用 cancel() 取消
 */
fun CoroutineContext.isJobCancelled(): Boolean {
    // Returns false when the context has no Job.
    return this[Job]?.isCancelled == true
}

/**
 * 是否在任务执行中
 */
fun CoroutineContext.isJobActive(): Boolean {
    // A task executes while its job has an active child coroutine; false without a Job.
    return this[Job]?.children?.any { it.isActive } == true
}
