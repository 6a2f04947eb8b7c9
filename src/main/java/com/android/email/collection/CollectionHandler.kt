/*
 * Builds CollectionData records, writes them to the Room table in background ThreadPool jobs, and
 * reads them back as a row count plus a deduplicated content string. A contact containing '@'
 * becomes type 3 with every character starred, and an 11-digit number starting with 1 becomes type
 * 1 with only its first three and last characters kept. Ids are replaced by their String hash
 * code. Records returned by the builder methods are stored only when passed to
 * insertCollectionDataList, while insertSpeechInputData stores its record at once. Query windows
 * and the purge cutoff come from getTimeRange, which counts from local midnight in the system
 * default zone.
 */
package com.android.email.collection

import com.android.email.provider.EmailDatabase
import com.android.email.threadpool.FutureListener
import com.android.email.threadpool.ThreadPool
import com.android.email.utils.LogUtils
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.HashSet

/**
 * 使用场景
 * 1 删除超过365天的数据
 * 2 统计功能入口
 *   联系人邮箱脱敏，手机号脱敏
 *   open_id openAccount脱敏
 */
object CollectionHandler {
    private const val TAG = "CollectionHandler"

    /**
     * 删除超过365天的数据
     */
    private fun deleteOverdueData(context: ThreadPool.JobContext?): Any? {
        val collectionDataDao = EmailDatabase.getInstance().getCollectionDataDao()
        // The cutoff is local midnight 365 days before today, and deleteBefore compares strictly,
        // so rows created at or after that instant are kept.
        val timeRange = getTimeRange(365)
        collectionDataDao.deleteBefore(timeRange.first)
        LogUtils.debug(TAG, "deleteOverdueData  time " + timeRange.first)
        return null
    }

    /**
     * 计算N天前的时间戳
     */
    private fun daysAgoMillis(time: LocalDateTime, days: Int): Long {
        // 转换为时间戳（毫秒）
        return time
            .minusDays(days.toLong())
            .atZone(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli()
    }

    /**
     * 联系人显示数据 多个
     */
    fun insertCollectionDataList(collectionDataList: MutableList<CollectionData>) {
        // An empty list returns here, so no job is submitted for an insert with zero rows.
        if (collectionDataList.isEmpty()) {
            LogUtils.debug(TAG, "insertCollectionDataList isEmpty ")
            return
        }
        LogUtils.debug(TAG, "insertCollectionDataList  size " + collectionDataList.size)
        // The pool job reads this same list object when it calls insertList, writing all rows in
        // one DAO call.
        ThreadPool.getInstance().submit({ context -> saveCollectionDataList(collectionDataList, context) }, "Collection_Times_Data", false)
    }

    /**
     * 语音输入
     */
    fun insertSpeechInputData() {
        LogUtils.debug(TAG, "insertSpeechInputData ")
        val collection = CollectionData()
        // Type 0 gets no content, and the query side reports type 0 as "/" whatever the rows hold.
        collection.collectionType = 0 // 语音输入成功
        collection.createTime = System.currentTimeMillis()
        // Unlike the other builders, this record is submitted for storage immediately rather than
        // returned.
        insertCollectionData(collection)
    }

    /**
     * 联系人显示数据 单个
     */
    fun insertContactData(contact: String): CollectionData? {
        LogUtils.debug(TAG,"insertContactData ")
        val collection = CollectionData()
        collection.createTime = System.currentTimeMillis()
        // An empty contact skips classification, so the caller gets a record with a time but a
        // null type and content, not null.
        if (contact.isNotEmpty()) {
            if (contact.contains("@")) {
                //邮箱
                collection.collectionType = 3
                collection.content = maskAll(contact)
            } else {
                // The regex accepts only exactly 11 digits starting with 1, so "13812345678"
                // passes, while "+8613812345678" and "1381234567" return null.
                if (contact.length < 11 || !isValidPhoneNumber(contact)) {
                    LogUtils.debug(TAG, "insertContactData fail ")
                    return null
                }
                //手机号
                collection.collectionType = 1
                // "13812345678" becomes "138*******8".
                collection.content = maskPhoneNumber(contact)
            }
        }
        return collection
    }

    private fun insertCollectionData(collectionData: CollectionData) {
        LogUtils.debug(TAG,"insertCollectionData collectionType ${collectionData.collectionType}")
        // The job writes the single row through the vararg insert.
        ThreadPool.getInstance().submit({ context -> saveCollectionData(collectionData, context) }, "Collection_Times_Data",false)
    }

    /**
     * 需要统计数量等明文数据，不需要脱敏，直接收集
     */
    fun makeDataWithOriginalContent(collectionType: Int, content: String): CollectionData {
        LogUtils.debug(TAG,"makeDataWithOriginalContent type= $collectionType ")
        val collection = CollectionData()
        collection.collectionType = collectionType
        collection.createTime=System.currentTimeMillis()
        // The content is stored exactly as given, with no masking or hashing.
        collection.content = content
        return collection
    }
    /**
     * 需要统计数量即可，不需要数据内容
     */
    fun insertNoContentData(collectionType: Int): CollectionData {
        LogUtils.debug(TAG, "insertNoContentData type=$collectionType ")
        val collection = CollectionData()
        collection.collectionType = collectionType
        collection.createTime=System.currentTimeMillis()
        // Content stays null, and a null content counts as one distinct value in the query's
        // deduplication.
        return collection
    }
    /**
     * open_id openAccount脱敏
     */
    fun insertOpenIdData(collectionType: Int, id: String): CollectionData {
        LogUtils.debug(TAG, "insertOpenIdData type=$collectionType ")
        val collection = CollectionData()
        collection.collectionType = collectionType
        collection.createTime=System.currentTimeMillis()
        // String.hashCode is a 32-bit value, so equal ids always give the same content and
        // different ids can collide.
        collection.content = hashString(id)
        return collection
    }

    /**
     * 按type和时间戳范围进行数据查询
     * 用于统计使用场景 日志打印
     */
    fun queryCollectionDataAsync(type: Int, startTime: Long, endTime: Long, callback: FutureListener<QueryCollectionResult>) {
        LogUtils.debug(TAG,"queryCollectionData type=$type  startTime=$startTime  endTime=$endTime")
        // The callback receives the QueryCollectionResult, and the job name carries the type.
        ThreadPool.getInstance().submit({ context: ThreadPool.JobContext -> queryCollectionData(type, startTime, endTime, context) }, callback,"Query_Collection_Times_Data" + type, true)
    }

    private fun queryCollectionData(type: Int, startTime:Long, endTime:Long, context: ThreadPool.JobContext?): QueryCollectionResult {
        val collectionDataDao = EmailDatabase.getInstance().getCollectionDataDao()
        val queryList: List<CollectionData> = collectionDataDao.queryByTypeAndTimeRange(type, startTime, endTime)
        // The reported count is taken before deduplication, so it counts every matching row.
        val resultSize = queryList.size
        //根据查询结果 获取脱敏内容 和查询的次数
        // 使用 HashSet 按内容进行去重
        val seen = HashSet<String?>()
        val deduplicateList = mutableListOf<CollectionData>()
        queryList.forEach {
            // 如果该值尚未被处理过
            if (seen.add(it.content)) {
                deduplicateList.add(it)
            }
        }
        val queryContent = getQueryResultContent(type, deduplicateList)
        // An empty join becomes "/", as when no rows match or the only distinct content is null.
        val content = if (queryContent.length == 0) "/" else queryContent
        val result = QueryCollectionResult(resultSize.toString(), content)
        LogUtils.debug(TAG, "queryCollectionData resultSize size =$resultSize")
        return result
    }

    /**
     * 获取脱敏内容
     */
    private fun getQueryResultContent(type: Int, queryList: MutableList<CollectionData>): String {
        var queryContent: String
        when (type) {
            // 不需要内容的类型
            0, 7, 8 -> {
                queryContent = "/"
            }

            // 需要拼接内容的类型
            1, 3, 4, 5, 6, 9 -> {
                // Contents are joined with the full-width '；', giving for example
                // "138*******8；139*******0".
                queryContent = queryList.joinToString("；") { data ->
                    //没有内容时使用空字符串
                    if (data.content != null) data.content!! else ""
                }
            }

            else -> {
                // Unknown types are logged and reported as "/".
                LogUtils.debug(TAG, "getQueryResultContent else type=$type")
                queryContent = "/"
            }
        }
        return queryContent
    }

    /**
     * 脱敏 手机号
     */
    private fun maskPhoneNumber(phoneNumber: String): String {
        // The caller has checked for 11 characters, and the substring calls would throw on a
        // string shorter than 3.
        val maskFourBit = StringBuilder()
        //取前3个字符
        maskFourBit.append(phoneNumber.substring(0, 3))
        // 中间全部替换成 *
        for (i in 3..<phoneNumber.length - 1) {
            maskFourBit.append("*")
        }
        // 拼接最后一个字符
        maskFourBit.append(phoneNumber.substring(phoneNumber.length - 1))
        return maskFourBit.toString()
    }

    /**
     * The parameter holds the id to hash, not a collection type.
     */
    private fun hashString(type: String): String {
        return type.hashCode().toString()
    }

    private fun maskAll(text: String): String {
        val mask = StringBuilder()
        // One '*' is appended per UTF-16 char, so the masked string has the input's length.
        for (i in text.indices) {
            mask.append("*")  // 将每个字符替换为星号
        }
        return mask.toString()
    }

    private fun isValidPhoneNumber(phoneNumber: String): Boolean {
        // 正则表达式：以1开头，后面跟10位数字
        val regex = "^1\\d{10}$"
        // matches needs the whole string to fit, and the pattern is compiled again on each call.
        return phoneNumber.matches(regex.toRegex())
    }

    /**
     * 删除超过365天的数据
     */
    fun scheduleDeleteOverdueData() {
        // 异步删除超过365天的数据
        ThreadPool.getInstance().submit({ context: ThreadPool.JobContext -> deleteOverdueData(context) }, "Delete_Collection_Times_Data",true)
    }

    //获取N天前零点到今天零点的时间戳范围
    fun getTimeRange(day: Int): Pair<Long, Long> {
        // 获取当前时间
        val now = LocalDateTime.now()
        // 获取当天零点时间
        val todayStart = now
            .withHour(0)
            .withMinute(0)
            .withSecond(0)
            .withNano(0)

        // 计算N天前的时间戳（当天零点）
        val timeAgo = daysAgoMillis(todayStart,day)
        // 当天零点时间戳（毫秒）
        val currentMillis = todayStart.atZone(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli()

        // first is local midnight `day` days back and second is today's local midnight, so with
        // day = 7 the window ends at the start of today and excludes today's records.
        return Pair(timeAgo, currentMillis)
    }

    private fun saveCollectionData(collectionData: CollectionData, context: ThreadPool.JobContext?): Any? {
        // The vararg insert receives a single record.
        EmailDatabase.getInstance().getCollectionDataDao().insert(collectionData)
        LogUtils.debug(TAG,"insertCollectionData end")
        return null
    }

    private fun saveCollectionDataList(collectionDataList: MutableList<CollectionData>, context: ThreadPool.JobContext?): Any? {
        // The whole list is written in one DAO call.
        EmailDatabase.getInstance().getCollectionDataDao().insertList(collectionDataList)
        LogUtils.debug(TAG,"insertCollectionDataList end")
        return null
    }
}
