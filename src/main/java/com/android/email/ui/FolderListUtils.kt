/*
 * Turns a folder cursor and the account array into drawer list data. fillAdapterData reads the
 * cursor once and sends inboxes into a per-account inbox list, top-shown and special folders into
 * the flat normalList, and other folders into per-account groups in foldData. The inboxes are then
 * ordered and placed at the front of normalList. buildExpandableDrawerData turns foldData into
 * group rows with child lists, and findExpandedGroupPositions restores which groups are open.
 * inboxByAccountKey is shared object state that fillAdapterData clears and addAccountInbox fills.
 */
package com.android.email.ui

import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView

import androidx.annotation.VisibleForTesting

import com.android.email.R
import com.android.email.bitmap.ContactDrawable
import com.android.email.content.ObjectCursor
import com.android.email.drawer.DrawerItem
import com.android.email.drawer.FolderGroupDrawerItem
import com.android.email.providers.Account
import com.android.email.providers.Folder
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.emailcommon.provider.EmailContent

private const val TAG = "FolderListUtils"

private const val ITEM_TYPE_FOLDER = 3

private const val ITEM_TYPE_INBOX = 1

// Account id used for the view over all accounts.
private const val ALL_ACCOUNT_ID = 268435456L

object FolderListUtils {

  /**
   * Maps account id to the inbox folder kept for it in the last fill; getInboxByAccountKey hands
   * out this same map, so callers see later clears.
   */
  private val inboxByAccountKey = HashMap<Int, Folder>()

  @JvmStatic
  fun buildExpandableDrawerData(
      activity: ControllableActivity,
      foldData: HashMap<Account, ArrayList<DrawerItem>>,
      groupList: ArrayList<DrawerItem>,
      childData: HashMap<DrawerItem, ArrayList<DrawerItem>>
  ) {
    // Groups are ordered by account id, each preceded by a blank header, with one closing blank.
    // Example: ids 3 and 1 give blank, group 1, blank, group 3, blank. The !! cannot fail because
    // every key comes from foldData itself.
    foldData.keys.sortedBy { it.id }.forEach {
      val item = DrawerItem.newFolderGroupItem(activity, it)
      groupList.add(DrawerItem.newBlankHeaderItem(activity))
      groupList.add(item)
      childData[item] = foldData[it]!!
    }
    groupList.add(DrawerItem.newBlankHeaderItem(activity))
  }

  /**
   * Fill the list and map data with the folder cursor provided.
   *
   * @param activity The [ControllableActivity] used to create the drawer items.
   * @param cursor The folder data provider.
   * @param normalList The list of [DrawerItem] to hold the data.
   * @param foldData HashMap to hold account and [DrawerItem] for group.
   * @param accounts The accounts the folders belong to.
   */
  @JvmStatic
  fun fillAdapterData(
      activity: ControllableActivity,
      cursor: ObjectCursor<Folder>,
      normalList: ArrayList<DrawerItem>,
      foldData: HashMap<Account, ArrayList<DrawerItem>>,
      accounts: Array<out Account>
  ) {
    // Cleared so inboxes of accounts that are gone do not linger from an earlier fill.
    inboxByAccountKey.clear()
    val isSingleAccount = accounts.isSingleAccount()
    cursor.moveToFirst()
    val inboxes = arrayListOf<DrawerItem>()
    LogUtils.debug(TAG, "fillAdapterData accounts is single = $isSingleAccount")
    do {
      // A row with no model is skipped; continue in a do-while still runs moveToNext, so the
      // cursor advances.
      val folder = cursor.getModel() ?: continue
      val folderAccount = folder.accountKey
      LogUtils.debug(TAG, "folder = $folder, accountKey = $folderAccount")
      if (folder.isInbox()) {
        addAccountInbox(activity, folder, accounts, inboxes, isSingleAccount)
      } else {
        // Top-shown folders are inserted at index 0, so they appear in reverse cursor order, and
        // the inboxes added at the end go above them.
        if (folder.isShownOnTop()) {
          addFolderItemToTop(activity, folder, normalList)
        } else if (isSingleAccount) {
          // Single account: folders belonging to another account are only logged and dropped;
          // starred, unread or flagged folders go into the flat list, all others into the
          // account's group.
          val account = accounts[0]
          if (!folder.isFolderNotOfAccount(account)) {
            folder.takeIf { folder.isSpecialFolder() }?.also {
              normalList.add(DrawerItem.newFolderItem(activity, it, ITEM_TYPE_FOLDER, null, false))
            } ?: addFolderToAccountGroup(activity, folder, account, foldData)
          } else {
            LogUtils.debug(
                TAG,
                "single account account key ${account.id} is not folder account " +
                    "key, folder is $folder"
            )
          }
        } else {
          // Combined inbox is a normal folder.
          folder.takeIf { it.accountKey == ALL_ACCOUNT_ID }
              ?.also {
                // Multi-account: folders of the combined account stay flat; others join their
                // account's group, and a folder matching no account is dropped without a log.
                normalList.add(DrawerItem.newFolderItem(activity, it, ITEM_TYPE_FOLDER, null, false))
              }
              ?: accounts.find { it.id.toLong() == folder.accountKey }?.also { account ->
                addFolderToAccountGroup(activity, folder, account, foldData)
              }
        }
      }
    } while (cursor.moveToNext())

    // Inboxes are ordered before being inserted together at index 0.
    sortInboxesAndPlaceFirst(inboxes, isSingleAccount)
    normalList.addAll(0, inboxes)
  }

  @JvmStatic
  @VisibleForTesting
  fun addFolderToAccountGroup(
      activity: ControllableActivity,
      folder: Folder,
      name: Account,
      foldData: HashMap<Account, ArrayList<DrawerItem>>
  ) {
    // The group list is created on an account's first folder; keys rely on Account equality.
    foldData
        .getOrPut(name) { arrayListOf() }
        .add(DrawerItem.newFolderItem(activity, folder, ITEM_TYPE_FOLDER, null, false))
  }

  @JvmStatic
  @VisibleForTesting
  fun addFolderItemToTop(
      activity: ControllableActivity,
      folder: Folder,
      list: ArrayList<DrawerItem>
  ) {
    list.add(0, DrawerItem.newFolderItem(activity, folder, ITEM_TYPE_FOLDER, null, false))
  }

  @JvmStatic
  @VisibleForTesting
  fun addAccountInbox(
      activity: ControllableActivity,
      folder: Folder,
      accounts: Array<out Account>,
      inboxes: ArrayList<DrawerItem>,
      isSingleAccount: Boolean
  ) {
    // Only the first inbox seen per account is kept, and an inbox whose account is not found is
    // dropped.
    val account = findAccountForFolder(folder, accounts)
    if (hasInboxForAccount(inboxes, account)) {
      LogUtils.debug(
          TAG,
          "Account %d has other inbox, return",
          account?.id
      )
      return
    }

    if (account != null) {
      inboxByAccountKey[account.id] = folder
      inboxes.add(
          DrawerItem.newFolderItem(activity, folder, ITEM_TYPE_INBOX, account, isSingleAccount)
      )
    }
  }

  @JvmStatic
  @VisibleForTesting
  fun hasInboxForAccount(
      inboxes: ArrayList<DrawerItem>,
      account: Account?
  ): Boolean {
    // Compares by Account equality; a null account matches only items whose account is also null.
    return inboxes.any { it.account == account }
  }

  @JvmStatic
  @VisibleForTesting
  fun findAccountForFolder(
      folder: Folder,
      accounts: Array<out Account>
  ): Account? {
    return accounts.find { folder.accountKey == it.id.toLong() }
  }

  @JvmStatic
  fun findCombinedAccount(accounts: Array<out Account>): Account? {
    return accounts.find { it.id.toLong() == ALL_ACCOUNT_ID }
  }

  @JvmStatic
  @VisibleForTesting
  fun createDefaultContactDrawable(): ContactDrawable {
    return ContactDrawable(ResourcesUtils.getResources2())
  }

  @JvmStatic
  @VisibleForTesting
  fun createAvatarDrawable(name: String): Drawable {
    return createDefaultContactDrawable().apply { bind(name, name) }
  }

  @JvmStatic
  fun setFolderIcon(
      folder: Folder,
      imageView: ImageView,
      name: String,
      mergeInboxes: Boolean
  ) {
    // A real account's inbox gets a letter avatar from the name unless inboxes are merged; the
    // combined inbox and other folders use the folder's icon resource.
    if (folder.isInboxOfAccount() && !mergeInboxes) {
      imageView.setImageDrawable(createAvatarDrawable(name))
    } else {
      imageView.setImageResource(folder.iconResId)
    }
  }

  @JvmStatic
  @VisibleForTesting
  fun Folder.isSpecialFolder(): Boolean {
    return isStarred() || isUnread() || isFlagged()
  }

  @JvmStatic
  @VisibleForTesting
  fun Folder.isInboxOfAccount(): Boolean {
    return isInbox() && accountKey != ALL_ACCOUNT_ID
  }

  @JvmStatic
  @VisibleForTesting
  fun <T> Array<T>.isSingleAccount(): Boolean {
    // True only for exactly one element; an empty array counts as multi-account.
    return this.size == 1
  }

  @JvmStatic
  @VisibleForTesting
  fun Folder.isFolderNotOfAccount(account: Account?): Boolean {
    // A null account counts as not owning the folder.
    return account == null || accountKey != account.id.toLong()
  }

  @JvmStatic
  @VisibleForTesting
  fun sortInboxesAndPlaceFirst(
      inboxes: ArrayList<DrawerItem>,
      isSingleAccount: Boolean
  ) {
    // With one account, the inbox list keeps cursor order.
    if (isSingleAccount) {
      return
    }
    // The first inbox (the combined one, which the folder list gives first) stays first.
    inboxes.removeFirstOrNull()?.let {
      // Example: combined, key 5, key 2 becomes combined, key 2, key 5; with one remaining inbox
      // nothing needs sorting.
      if (inboxes.size > 1) {
        inboxes.sortBy { account -> account.folder.accountKey }
      }
      inboxes.add(0, it)
    }
  }

  /**
   * Remove the accounts which no longer exist.
   *
   * @param accounts The accounts list.
   * @param expandedAccounts The expand account records.
   */
  @JvmStatic
  fun pruneExpandedAccounts(
      accounts: Array<out Account>,
      expandedAccounts: HashSet<String>
  ) {
    // Saved names that match no current accountName are removed; they are collected first so the
    // set is not changed while it is being iterated.
    expandedAccounts.filter { account ->
      account !in accounts.map { it.accountName }
    }.let { expandedAccounts.removeAll(it) }
  }

  @JvmStatic
  fun getAccountDisplayName(account: Account, isAllAccount: Boolean): String {
    // The combined account gets the all-accounts label when that string resolves; otherwise it
    // falls through to the rules below.
    if (account.id.toLong() == ALL_ACCOUNT_ID) {
      ResourcesUtils.getString(R.string.all_account_inbox)?.let { return it }
    }
    return if (isAllAccount) {
      ResourcesUtils.getString(R.string.all_account_inbox)
    } else if (!TextUtils.isEmpty(account.displayName) &&
        !TextUtils.equals(
            account.displayName,
            account.accountName
        )
    ) {
      account.displayName
    } else {
      val accountName = account.accountName
      if (accountName.contains("@")) {
        accountName.substring(0, accountName.indexOf("@"))
      } else {
        account.displayName
      }
    }
  }

  @JvmStatic
  fun resolveDefaultAccount(account: Account, accounts: Array<out Account>): Account {
    var inboxAccount = account
    // With several accounts the combined account is preferred when present; otherwise the given
    // account is returned.
    if (!accounts.isSingleAccount()) {
      findCombinedAccount(accounts)?.also {
        inboxAccount = it
      }
    }
    return inboxAccount
  }

  @JvmStatic
  fun getInboxByAccountKey() = inboxByAccountKey

  /**
   * Find the position which stands for the group view which is recorded in the set, mark the
   * corresponding data type expanded.
   *
   * @param itemList The adapter data to query.
   * @param addresses The set which records the groups which are expanded before.
   * @return The group positions which have been recorded.
   */
  @JvmStatic
  fun findExpandedGroupPositions(
      itemList: List<DrawerItem>,
      addresses: HashSet<String>
  ): ArrayList<Int> {
    val pendingExpandPositions = arrayListOf<Int>()
    itemList.forEachIndexed { index, drawerItem ->
      if (drawerItem is FolderGroupDrawerItem) {
        // Every group is reset to collapsed first, so stale expanded flags are cleared; the
        // returned positions are indices in itemList, blank headers included.
        drawerItem.setExpanded(false)
        if (addresses.contains(drawerItem.account.accountName)) {
          drawerItem.setExpanded(true)
          pendingExpandPositions.add(index)
        }
      }
    }
    return pendingExpandPositions
  }

  @JvmStatic
  fun buildAllAccountFolderListUri(accounts: Array<out Account>): Uri {
    // Example: a single account with id 7 appends 7 to the path; otherwise ALL_ACCOUNT_ID is
    // appended.
    val accountId = if (accounts.isSingleAccount()) accounts[0].id.toLong() else {
      ALL_ACCOUNT_ID
    }
    return EmailContent.ALL_ACCOUNT_FOLDER_LIST_URI.buildUpon().appendPath(accountId.toString()).build()
  }
}
