package com.email.sdk.exchange.eas

import android.content.SyncResult
import com.android.emailcommon.provider.Account
import com.email.sdk.core.AppContextProvider
import com.email.sdk.provider.Account2

/**
 * The SDK Exchange engine's upsync of moves (MS-ASCMD MoveItems of the messages moved here): sent by the
 * program's engine, com.velberia.exchange.eas.EasMoveItems, for the program's account of the SDK account's id.
 */
class EasMoveItems(private val account: Account2) {
    /** Sends the account's moves: 0 when there are none or they were sent, else the command's failure. */
    fun upsyncMoves(): Int {
        val context = AppContextProvider.getContext()
        val programAccount = Account.restoreAccountWithId(context, account.id)
            ?: return com.android.exchange.eas.EasOperation.RESULT_OTHER_FAILURE
        return com.velberia.exchange.eas.EasMoveItems(context, programAccount).upsyncMovedMessages(SyncResult())
    }
}
