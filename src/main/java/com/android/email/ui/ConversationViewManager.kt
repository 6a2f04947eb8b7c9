package com.android.email.ui

import androidx.annotation.VisibleForTesting
import com.android.email.EmailApplication
import com.android.email.providers.Conversation
import com.android.email.utils.LogUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object ConversationViewManager {
    private const val TAG = "ConversationViewManager"

    val helpers: HashMap<String, ArrayList<SplitScreenHelper>> by lazy { hashMapOf() }

    val callbacks: HashMap<String, MutableSet<SplitScreenHelpersCallback>> by lazy { hashMapOf() }

    val tasks: HashMap<String, ArrayList<String>> by lazy { hashMapOf() }

    private val eventListeners: HashMap<Long, ArrayList<EventStatusListener>> by lazy { hashMapOf() }
    private val taskStateChangedCallbacks: ArrayList<TaskStateChangedCallback> by lazy { arrayListOf() }

    private val accountCallbacks: HashMap<Int, ArrayList<AccountDeletedCallback>> by lazy { hashMapOf() }

    val identifies: HashMap<Int, Pair<String, Long>> by lazy { hashMapOf() }
    private val identifierCallbacks: HashMap<Long, ArrayList<SubjectIdentifierCallback>> by lazy { hashMapOf() }

    val application: EmailApplication by lazy { EmailApplication.getInstance() }

    /**
     * Calls the task state changed callbacks.
     */
    @JvmStatic
    fun notifyTaskStateChanged() {
        for (callback in taskStateChangedCallbacks) {
            callback.onTaskStateChanged()
        }
    }

    /**
     * Adds a new split screen helpers callback to the split screen helper callbacks.
     * @param id the split screen ID
     * @param callback the new callback to add to list
     */
    @JvmStatic
    fun addSplitScreenHelpersCallback(id: String, callback: SplitScreenHelpersCallback) {
        var set = callbacks[id]
        if (set == null) {
            set = createSet()
            callbacks[id] = set
        }
        set.add(callback)
    }

    /**
     * Removes an account delete callback
     * @param accountId the account id corresponding to the callback
     * @param callback the callback to remove from the account callback map
     */
    @JvmStatic
    fun removeAccountDeletedCallback(accountId: Int, callback: AccountDeletedCallback) {
        val callbacks = accountCallbacks[accountId]
        callbacks?.remove(callback)
    }

    /**
     * Removes an event status listener from the list of listeners.
     * @param eventId the event ID of the listener to remove
     * @param listener the listener to remove from the list
     */
    @JvmStatic
    fun removeEventStatusListener(eventId: Long, listener: EventStatusListener) {
        val list = eventListeners[eventId]
        list?.remove(listener)
    }

    /**
     * Removes the corresponding helper from the cache.
     *
     * @param id the key of the helper to remove.
     */
    @JvmStatic
    fun removeHelper(id: String, helper: SplitScreenHelper) {
        val list = helpers[id]
        if (list == null) {
            LogUtils.debug(TAG, "removeHelper not found, call removeHelperIgnoreNotify")
            removeHelperIgnoreNotify(helper)
        } else {
            val result = list.remove(helper)
            LogUtils.debug(TAG, "remove helper id = $id, result = $result")
            if (result) {
                notifyHelpersChanged(id, helper.hashCode())
            }
        }
    }

    /**
     * Removes the corresponding helper from cache, but doesn't calls any callbacks.
     *
     * @param helper the key helper to remove.
     */
    @JvmStatic
    fun removeHelperIgnoreNotify(helper: SplitScreenHelper) {
        for (list in helpers.values) {
            if (list.remove(helper)) {
                LogUtils.debug(TAG, "removeHelperIgnoreNotify remove helper = ${helper.activity}")
            }
        }
    }

    /**
     * Removes the conversation identifier.
     *
     * @param identifier the identifier.
     */
    @JvmStatic
    fun removeIdentifier(identifier: Int) {
        identifies.remove(identifier)
    }

    /**
     * Removes a subject identifier callback
     * @param subjectIdentifier the subject identifier the callback is registered for
     * @param callback the subject identifier callback to remove
     */
    @JvmStatic
    fun removeSubjectIdentifierCallback(subjectIdentifier: Long, callback: SubjectIdentifierCallback) {
        val list = identifierCallbacks[subjectIdentifier]
        list?.remove(callback)
    }

    /**
     * Removes a callback when tasks state has been changed
     *
     * @param callback the callback to remove
     */
    @JvmStatic
    fun removeTaskStateChangedCallback(callback: TaskStateChangedCallback) {
        taskStateChangedCallbacks.remove(callback)
    }

    /**
     * Check if conversation in use
     */
    @JvmStatic
    @JvmOverloads
    fun isConversationInUse(id: String): Boolean {
        return isOtherHelperActive(id)
    }

    /**
     * Checks if a visible helper of the id, other than the given one, is in use.
     */
    @JvmStatic
    @JvmOverloads
    fun isOtherHelperActive(id: String, helper: SplitScreenHelper? = null): Boolean {
        var activeHelper: SplitScreenHelper? = null
        val taskRef = helper?.taskId
        LogUtils.debug(TAG, "convId = $id, taskId = $taskRef ${helpers[id]?.size}")
        for (item in helpers[id].orEmpty()) {
            if (AppTaskHelper.isTaskVisible(item.taskId) && item.selfSplit) {
                activeHelper = item
                break
            }
        }

        var result = false
        if (activeHelper != null) {
            result = activeHelper.taskId == helper?.taskId
            result = !result
        }

        return result
    }

    /**
     * Removes the provided callback from all split screen helper callback sets.
     * @param callback the helper callback to remove
     */
    @JvmStatic
    fun removeSplitScreenHelpersCallback(callback: SplitScreenHelpersCallback) {
        for (value in callbacks.values) {
            value.remove(callback)
        }
    }

    /**
     * Check if identifier used by other split screen helper
     * @param id the current ID of the helper
     * @param identifier the current identifier
     * @return true if the identifier is used by the matching split screen, else false
     */
    @JvmStatic
    fun isIdentifierUsedByOther(id: String, identifier: Long): Boolean {
        LogUtils.debug(TAG, "id = $id, identifier = $identifier")
        for (pair in identifies.values) {
            val _id = pair.first
            val _identifier = pair.second
            if (_id != id) {
                if (_identifier == identifier) {
                    LogUtils.debug(TAG, "_id = $_id, _identifier = $_identifier")
                    if (isOtherHelperActive(_id)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Adds the provided account callback to the list of account callbacks.
     * @param accountId the account id corresponding to the callback
     * @param callback the callback to associate with the account ID
     */
    @JvmStatic
    fun addAccountDeletedCallback(accountId: Int, callback: AccountDeletedCallback) {
        val callbacks = accountCallbacks[accountId] ?: ArrayList()
        accountCallbacks[accountId] = callbacks
        callbacks.add(callback)
    }

    /**
     * Adds an event status listener to the list of listeners for the provided event ID
     * @param eventId the event ID for the add listener event
     * @param listener the listener to add to the list of listeners
     */
    @JvmStatic
    fun addEventStatusListener(eventId: Long, listener: EventStatusListener) {
        var list = eventListeners[eventId]
        if (list == null) {
            list = ArrayList()
            eventListeners[eventId] = list
        }
        list.add(listener)
    }

    /**
     * Caches the conversation id together with its subject identifier.
     *
     * @param identifier the key of the entry.
     * @param id the conversation id.
     * @param value an identifier for the specific conversation subject.
     */
    @JvmStatic
    fun putIdentifier(identifier: Int, id: String, value: Long) {
        identifies[identifier] = Pair(id, value)
    }

    /**
     * Adds a subject identifier callback to the provided subject identifier callback list.
     * @param subjectIdentifier the subject identifier for the matching list
     * @param callback the subject identifier callback to add
     */
    @JvmStatic
    fun addSubjectIdentifierCallback(subjectIdentifier: Long, callback: SubjectIdentifierCallback) {
        var callbacks = identifierCallbacks[subjectIdentifier]
        if (callbacks == null) {
            callbacks = ArrayList()
            identifierCallbacks[subjectIdentifier] = callbacks
        }
        callbacks.add(callback)
    }

    /**
     * Adds a task state changed callback to the provided list
     * @param callback the new callback to add to the list
     */
    @JvmStatic
    fun addTaskStateChangedCallback(callback: TaskStateChangedCallback) {
        taskStateChangedCallbacks.add(callback)
    }

    /**
     * Caches the corresponding helper to the helper list.
     *
     * @param id the key of helper.
     * @param helper the helper to be added.
     */
    @JvmStatic
    fun addHelper(id: String, helper: SplitScreenHelper) {
        LogUtils.debug(TAG, "cache helper uri = $id")
        var list = helpers[id]
        if (list == null) {
            list = createList()
            helpers[id] = list
        }
        if (list.add(helper)) {
            // Notify only when the helper has been added.
            notifyHelpersChanged(id, helper.hashCode())
        }
    }

    /**
     * Caches the task id to the list.
     *
     * @param convId the key of task list.
     * @param taskId the id of task.
     */
    @JvmStatic
    fun addTask(convId: String, taskId: String) {
        LogUtils.debug(TAG, "cache task convId = $convId, taskId = $taskId")
        var list = tasks[convId]
        if (list == null) {
            list = createList()
            tasks[convId] = list
        }
        list.add(taskId)
    }

    @JvmStatic
    @VisibleForTesting
    fun <T> createList(): ArrayList<T> {
        return ArrayList()
    }

    @JvmStatic
    @VisibleForTesting
    fun <T> createSet(): MutableSet<T> {
        return LinkedHashSet()
    }

    /**
     * Finishes the split screen tasks cached for the conversation.
     */
    @JvmStatic
    fun cancelTasks(convId: Long) {
        tasks[convId.toString()]?.forEach {
            application.finishSplitScreenTask(it.toInt())
        }
    }

    /**
     * Check if conversation in use.
     */
    @JvmStatic
    @JvmOverloads
    fun isConversationActive(conversation: Conversation?): Boolean {
        return isConversationActiveForHelper(conversation)
    }

    /**
     * Check if conversation in use.
     */
    @JvmStatic
    @JvmOverloads
    fun isConversationActiveForHelper(conversation: Conversation?, helper: SplitScreenHelper? = null): Boolean {
        conversation ?: return false
        return (isOtherHelperActive(conversation.id.toString(), helper) ||
                conversation.hasSubjectIdentifier() &&
                isIdentifierUsedByOther(conversation.id.toString(), conversation.subjectIdentifier)
                )
    }

    /**
     * Notifies account callbacks of account deleted event
     * @param accountId the account deleted
     */
    @JvmStatic
    fun notifyAccountDeleted(accountId: Long) {
        MainScope().launch {
            accountCallbacks[accountId.toInt()]?.forEach {
                it.onAccountDeleted()
            }
        }
    }

    /**
     * Informs the listeners of an event that its status has changed.
     *
     * @param eventId the id of the event.
     * @param eventStatus the new status of the event.
     */
    @JvmStatic
    fun notifyEventStatus(eventId: Long, eventStatus: Int) {
        eventListeners[eventId]?.forEach {
            it.onEventStatusChanged(eventId, eventStatus)
        }
    }

    /**
     * Informs callbacks that the helpers of the id have changed.
     *
     * @param id the key of helper.
     * @param helperHashCode the hashcode of helper.
     */
    @JvmStatic
    fun notifyHelpersChanged(id: String, helperHashCode: Int) {
        callbacks[id]?.forEach {
            it.onSplitScreenEvent(id, helperHashCode)
        }

        // Notify the subject identifier callbacks of the first identifier cached for the id.
        for (pair in identifies.values) {
            if (pair.first == id) {
                val identifier = pair.second
                identifierCallbacks[identifier]?.forEach {
                    it.onSubjectIdentified(id, identifier)
                }
                break
            }
        }
    }

    /**
     * Removes the corresponding task id from the list.
     *
     * @param convId the key of task list.
     * @param taskId the id of task.
     */
    fun removeTask(convId: String, taskId: String) {
        LogUtils.debug(TAG, "remove task convId = $convId, taskId = $taskId")
        tasks[convId]?.remove(taskId)
    }
}
