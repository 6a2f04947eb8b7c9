/*
 * Deletes PGP keys from a PGPDatabase built from the given context: by record IDs, by email IDs,
 * or all keys, depending on which constructor was used. run calls deletekeys, which tallies
 * successes and failures and reports them to the inherited mUpdater in a Bundle. An exception is
 * only printed, and then no result is sent.
 */
package com.android.emailcommon.pgp;

import android.content.Context;
import android.os.Bundle;

import org.bouncycastle.openpgp.PGPException;

import java.io.IOException;

public class PGPDeleteKeys extends PGPOperation
{
    private PGPDatabase mDatabase;
    /**
     * At most one of these flags is set, by the constructor chosen. With neither set, every key is
     * deleted.
     */
    private boolean     DELETE_KEYS_BY_EMAIL_ID = false;
    private boolean     DELETE_KEYS_BY_RID      = false;
    private long        mRIds[];
    private String      mEmailIDs[];

    public PGPDeleteKeys(Context context)
    {
        mDatabase = new PGPDatabase(context);
    }

    public PGPDeleteKeys(Context context, long[] rids)
    {
        mDatabase = new PGPDatabase(context);

        DELETE_KEYS_BY_RID = true;
        mRIds = rids;
    }

    public PGPDeleteKeys(Context context, String[] EmailIDs)
    {
        mDatabase = new PGPDatabase(context);

        DELETE_KEYS_BY_EMAIL_ID = true;
        mEmailIDs = EmailIDs;
    }

    @Override
    public void run()
    {
        try
        {
            deletekeys();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void deletekeys() throws IOException, PGPException
    {
        // Starts at 2, the value a successful deleteKeyFromDB returns. An empty ID array sets it
        // to 4 instead.
        int retvalue = 2;
        int deletecount = 0;
        int badcount = 0;

        PGPOperationResultData res = new PGPOperationResultData();
        Bundle msg = new Bundle();

        if (DELETE_KEYS_BY_RID)
        {
            if (mRIds.length == 0)
            {
                retvalue = 4;
            }
            else
            {
                for (int i = 0; i < mRIds.length; i++)
                {
                    int delresult = mDatabase.deleteKeyFromDB(mRIds[i]);
                    // Any other result counts as bad and becomes retvalue, so the last failure
                    // wins. For three IDs where only the second returns 5, deletecount is 2,
                    // badcount is 1 and errorvalue is 5.
                    if (delresult != 2)
                    {
                        retvalue = delresult;
                        badcount++;
                    }
                    else
                    {
                        deletecount++;
                    }

                }
            }
        }
        else if (DELETE_KEYS_BY_EMAIL_ID)
        {

            if (mEmailIDs.length == 0)
            {
                retvalue = 4;
            }
            else
            {
                for (int i = 0; i < mEmailIDs.length; i++)
                {
                    int delresult = mDatabase.deleteKeyFromDB(mEmailIDs[i]);
                    if (delresult != 2)
                    {
                        retvalue = delresult;
                        badcount++;
                    }
                    else
                    {
                        deletecount++;
                    }

                }
            }
        }
        else
        {
            // Deleting all keys leaves both counts at 0 and retvalue at 2.
            mDatabase.deleteAllKeys();
        }

        msg.putInt("deletecount", deletecount);
        msg.putInt("badcount", badcount);
        msg.putInt("errorvalue", retvalue);
        msg.putInt("Status", 1);

        res.mMsg = msg;
        res.mPgpOperation = 9;

        // The same retvalue is sent both as the result code and as the bundle's errorvalue entry.
        mUpdater.onResult(retvalue, null, res);
    }

}
