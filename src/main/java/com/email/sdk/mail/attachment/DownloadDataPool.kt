/*
 * Keeps one process-wide registry of attachment download tasks, plus two id sets held in
 * DownloadFlags. Tasks are keys of a concurrent map, while active and deleted state are tracked
 * only by attachment id. Lookups by id scan the tasks one by one, and an id can be marked active
 * or deleted without a matching task; the lookups that return a task then give null. clearAll
 * resets the tasks and both id sets together.
 */
package com.email.sdk.mail.attachment

import java.util.concurrent.ConcurrentHashMap

class DownloadDataPool private constructor() {

    /**
     * The same object is stored as the value for every task, so requests works as a set of tasks.
     */
    private val lock = Any()
    // Concurrent HashMap 存储当前下载任务
    val requests = ConcurrentHashMap<AttachmentTask, Any>()

    fun clearAll() {
        DownloadFlags.activeIds.clear()
        DownloadFlags.deletedIds.clear()
        requests.clear()
    }

    // 删除一个删除的附件id
    fun removeDeletedId(id: Long) {
        DownloadFlags.deletedIds.remove(id)
    }

    /**
     * 清除删除的id
     */
    fun clearDeleted(req: AttachmentTask) {
        if (DownloadFlags.deletedIds.contains(req.attachmentId)) {
            DownloadFlags.deletedIds.remove(req.attachmentId)
        }
    }

    /**
     * 移除一个下载任务
     */
    fun removeRequest(req: AttachmentTask) {
        requests.remove(req)
    }

    /**
     * 通过id删除一个下载任务
     */
    fun removeById(id: Long): Boolean {
        val req = findById(id)
        if (req != null) {
            requests.remove(req as Any)
            return true
        }
        return false
    }

    /**
     * 删除当前正在下载的任务id
     */
    fun removeActiveId(id: Long) {
        DownloadFlags.activeIds.remove(id)
    }

    // 判断第一个激活任务的状态是否等于 i
    fun hasFirstStatus(i: Int): Boolean {
        // Only the first id in the active set's iteration order is checked. The result is false
        // when no id is active or when that id has no task.
        if (!DownloadFlags.activeIds.isEmpty()) {
            val iterator = DownloadFlags.activeIds.iterator()
            if (iterator.hasNext()) {
                val first = findById(iterator.next())
                return first != null && first.status == i
            }
        }
        return false
    }

    /**
     * 查询附件任务
     */
    fun findActive(id: Long): AttachmentTask? {
        return if (DownloadFlags.activeIds.contains(id)) {
            findById(id)
        } else null
    }

    /**
     * 通过id查找下载任务
     */
    fun findById(id: Long): AttachmentTask? {
        // Returns the first task whose attachmentId matches; tasks that share an id are not told
        // apart.
        for ((k) in requests) {
            if (k.attachmentId == id) {
                return k
            }
        }
        return null
    }

    fun keyIterator(): MutableIterator<AttachmentTask> {
        return requests.keys.iterator()
    }

    /**
     * 是否删除操作
     */
    fun isDeleted(id: Long): Boolean {
        return DownloadFlags.deletedIds.contains(id)
    }

    /**
     * 是否取消操作
     */
    fun isCancelled(id: Long): Boolean {
        val req = findById(id)
        // Only a network-slow cancel counts here; a task whose cancelType is USER_CANCEL gives
        // false.
        return req != null && req.cancelType == AttachmentCancelException.NETWORK_SLOW_CANCEL
    }

    /**
     * 是否激活
     */
    fun isActive(id: Long): Boolean {
        return DownloadFlags.activeIds.contains(id)
    }

    /**
     * 是否激活
     */
    fun isActiveRequest(req: AttachmentTask): Boolean {
        return DownloadFlags.activeIds.contains(req.attachmentId)
    }

    /**
     * 是否包含下载任务
     */
    fun containsId(id: Long): Boolean {
        return findById(id) != null
    }

    /**
     * 标记该下载任务已被删除
     */
    fun markDeleted(id: Long) {
        DownloadFlags.deletedIds.add(id)
    }

    fun addRequest(req: AttachmentTask) {
        requests[req] = lock
    }

    fun markActive(req: AttachmentTask) {
        DownloadFlags.activeIds.add(req.attachmentId)
    }

    companion object {

        val instance: DownloadDataPool by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DownloadDataPool()
        }
    }
}
