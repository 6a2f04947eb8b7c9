package com.android.emailcommon.pgp;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Holder for one encrypt/sign request: the data and where its result goes (streams kept as passed,
 * neither opened nor closed here), the passphrase and id of the signing key (0: none), whether the
 * result is ASCII armored, the data's size for progress (0: unknown), the recipients' key ids and
 * addresses (each address's default key), and the name and date the literal data carries.
 */
public class EncryptSignParams {

    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private String mPassPhrase;
    private long mSignKeyId;
    private boolean mArmor;
    private long mSize;
    private long[] mEncryptKeyIds;
    private String[] mEncryptEmailIds;
    private String mFileName;
    private Date mModificationDate;

    public EncryptSignParams(InputStream in, OutputStream out, String passPhrase, long signKeyId,
            boolean armor, long dataSize, long[] encryptKeyIds, String[] encryptEmailIds,
            String fileName, Date modificationDate) {
        mInputStream = in;
        mOutputStream = out;
        mPassPhrase = passPhrase;
        mSignKeyId = signKeyId;
        mArmor = armor;
        mSize = dataSize;
        mEncryptKeyIds = encryptKeyIds;
        mEncryptEmailIds = encryptEmailIds;
        mFileName = fileName;
        mModificationDate = modificationDate;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    public String getPassphrase() {
        return mPassPhrase;
    }

    public long getSignKeyId() {
        return mSignKeyId;
    }

    public boolean isArmor() {
        return mArmor;
    }

    public long getInputDataSize() {
        return mSize;
    }

    public long[] getEncryptKeyIds() {
        return mEncryptKeyIds;
    }

    public String[] getEncryptEmailIds() {
        return mEncryptEmailIds;
    }

    public String getFileName() {
        return mFileName;
    }

    public Date getModificationDate() {
        return mModificationDate;
    }
}
