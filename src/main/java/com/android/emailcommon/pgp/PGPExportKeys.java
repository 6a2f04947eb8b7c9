/*
 * Writes keys from a PGPDatabase to the given output stream as ASCII-armored OpenPGP data. run
 * picks the mode from the export type. Type 1 writes every key ring the database returns, type 3
 * writes the secret keys for the selected IDs, and any other type writes the public keys for those
 * IDs. Each path closes the armored stream and reports the number of keys written under "keycount"
 * through the inherited mUpdater. An exception caught in run is reported with code 3 instead.
 */
package com.android.emailcommon.pgp;

import android.content.Context;
import android.os.Bundle;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PGPExportKeys extends PGPOperation
{
    public interface PGPExportkeyType
    {
    }

    private OutputStream           mOutstream;
    private PGPDatabase            mDatabase;

    // 1 exports all keys
    private int                    mExportType = 1;

    /**
     * Key IDs for selective export, read only when the export type is not 1.
     */
    private long[]                 mKeys;

    public PGPExportKeys(PGPDatabase database, OutputStream OutStream,
            Context context, int exportkey_type, long selectedkeys[])
    {
        mDatabase = database;
        mOutstream = OutStream;
        mExportType = exportkey_type;
        mKeys = selectedkeys;
    }

    public void exportKeys() throws IOException, PGPException
    {
        // The database returns public and secret rings together. Any other object is skipped and
        // not counted.
        Vector<Object> keydata = mDatabase.getKeyRings();
        Exception ex = null;
        Bundle returnData = new Bundle();
        int returnvalue = 2;
        int numKeys = 0;

        // Closing this wrapper writes the armor trailer, so the close must come after the last
        // encode.
        ArmoredOutputStream outstream = new ArmoredOutputStream(mOutstream);

        int size = keydata.size();
        for (int i = 0; i < size; i++)
        {
            // creating a ASCII key

            Object obj = keydata.get(i);

            if (obj instanceof PGPPublicKeyRing)
            {
                PGPPublicKeyRing pgpkeyring = (PGPPublicKeyRing) obj;
                pgpkeyring.encode(outstream);

            }
            else if (obj instanceof PGPSecretKeyRing)
            {
                PGPSecretKeyRing pgpkeyring = (PGPSecretKeyRing) obj;
                pgpkeyring.encode(outstream);
            }
            else
                continue;

            numKeys++;

        }

        // Ends the armored block only after every ring has been encoded.
        outstream.close();

        returnData.putInt("keycount", numKeys);
        returnData.putInt("errorvalue", returnvalue);
        returnData.putInt("Status", 1);

        PGPOperationResultData res = new PGPOperationResultData();

        res.mPgpOperation = 8;
        res.mMsg = returnData;

        // Reports code 2 with a bundle holding the count, errorvalue and Status, tagged with
        // operation 8.
        mUpdater.onResult(returnvalue, ex, res);

    }

    @Override
    public void run()
    {
        Exception ex = null;
        try
        {

            // Any type other than 1 takes the selected-key path.
            if (mExportType == 1)
                exportKeys();
            else
                exportSelectedKeys();
        }
        catch (IOException e)
        {
            ex = e;
        }
        catch (PGPKeyException e)
        {
            ex = e;
        }
        catch (PGPException e)
        {
            ex = e;
        }
        catch (Exception e)
        {
            ex = e;
        }
        // The failure result carries only errorvalue 3, with no key count or Status entry.
        if (ex != null)
        {
            PGPOperationResultData res = new PGPOperationResultData();
            Bundle returnData = new Bundle();

            returnData.putInt("errorvalue", 3);
            res.mPgpOperation = 8;
            res.mMsg = returnData;

            mUpdater.onResult(3, ex, res);
        }

    }

    public void exportSelectedKeys() throws PGPKeyException, IOException
    {

        Exception ex = null;
        Bundle returnData = new Bundle();
        int returnvalue = 2;
        int numKeys = 0;

        List<?> keylist = new ArrayList();
        ArmoredOutputStream outstream = new ArmoredOutputStream(mOutstream);

        // 3 exports the selected secret keys
        if (mExportType == 3)
        {
            keylist = getSecretKeyList(mKeys);

            // numKeys is the list size, which has one entry per requested ID.
            numKeys = keylist.size();

            for (Object key : keylist) ((PGPSecretKey) key).encode(outstream);

        }
        else
        // public key
        {

            // Public keys are looked up by the same IDs used for secret keys.
            keylist = getpublicKeyList(mKeys);

            numKeys = keylist.size();

            for (Object key : keylist) ((PGPPublicKey) key).encode(outstream);
        }

        outstream.close();

        returnData.putInt("errorvalue", returnvalue);
        returnData.putInt("keycount", numKeys);
        returnData.putInt("Status", 1);

        PGPOperationResultData res = new PGPOperationResultData();

        res.mPgpOperation = 8;
        res.mMsg = returnData;

        mUpdater.onResult(returnvalue, ex, res);

    }

    private List getpublicKeyList(long keys[]) throws PGPKeyException,
            IOException
    {
        List pubkeys = new ArrayList();
        for (int i = 0; i < keys.length; i++)
        {
            PGPPublicKey publickey = null;
            try
            {
                // Lookups index mKeys, the same array that exportSelectedKeys passes in as keys.
                publickey = mDatabase.getPublicKey(mKeys[i]);
            }
            catch (PGPException e)
            {
                // A PGPException is wrapped in an IOException with the original as its cause, so
                // run reports it like any I/O failure.
                throw (IOException) new IOException(e.getMessage()).initCause(e);
            }

            pubkeys.add(publickey);
        }
        return pubkeys;
    }

    private List getSecretKeyList(long keys[]) throws PGPKeyException,
            IOException
    {
        List seckeys = new ArrayList();
        for (int i = 0; i < keys.length; i++)
        {
            // Each ID adds whatever getPrivateKey returns, so the list length matches the ID
            // count.
            PGPSecretKey secretkey = mDatabase.getPrivateKey(mKeys[i]);
            seckeys.add(secretkey);
        }
        return seckeys;
    }

}
