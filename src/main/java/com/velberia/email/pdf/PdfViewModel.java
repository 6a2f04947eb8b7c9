package com.velberia.email.pdf;

import android.app.Application;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.norvavio.mail.rom.db.RoomDatabase;
import com.norvavio.mail.rom.db.pdf.SignatureEntity;
import com.velberia.log.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The PDF signature pages' view model: a drawn signature is kept as a PNG file of the
 * application, and its row (the account and the file's path, which the signature list shows and
 * deletes) goes into the signature table; whether that worked is reported to the page. The list
 * page reads the account's signatures through it.
 * Written from its callers.
 */
public class PdfViewModel extends AndroidViewModel {
    private static final String TAG = "PdfViewModel";

    private final MutableLiveData<Boolean> mSaveResult = new MutableLiveData<>();
    private List<SignatureEntity> mSignatureEntities;

    public PdfViewModel(@NonNull Application application) {
        super(application);
    }

    /** The account's saved signatures, newest first, as they change. */
    public LiveData<List<SignatureEntity>> loadSignatureByAccountKey(long accountKey) {
        return RoomDatabase.getInstance(getApplication()).getSignatureEntityDao()
                .loadSignatureByAccountKey(accountKey);
    }

    /** The signatures the list shows now. */
    public void setSignatureEntities(List<SignatureEntity> signatureEntities) {
        mSignatureEntities = signatureEntities;
    }

    /** Whether the last signature was saved. */
    public LiveData<Boolean> getSaveResult() {
        return mSaveResult;
    }

    /** Saves the signature for the account, off the main thread. */
    public void saveSignature(final Bitmap signature, final long accountKey) {
        final RoomDatabase database = RoomDatabase.getInstance(getApplication());
        database.getCache().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File dir = new File(getApplication().getFilesDir(), "signature");
                long now = System.currentTimeMillis();
                File file = new File(dir, "signature_" + accountKey + "_" + now + ".png");
                boolean saved = false;
                if (dir.isDirectory() || dir.mkdirs()) {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        saved = signature.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (IOException e) {
                        LogUtils.e(TAG, "saveSignature failed: %s", e.getMessage());
                    }
                }
                if (saved) {
                    database.getSignatureEntityDao().insert(
                            new SignatureEntity(accountKey, file.getAbsolutePath(), now));
                }
                mSaveResult.postValue(saved);
            }
        });
    }
}
