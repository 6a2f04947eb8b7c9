package com.velberia.email.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velberia.log.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 数据库帮助类
 *
 */

public class DataBaseHelper extends SQLiteOpenHelper {
    //The Android's default system path of your application database.
    private String DB_PATH;

    private static final String DB_NAME = "Extral_Provider.db";

    private static final int VERSION = 29;

    private SQLiteDatabase myDataBase;

    private final Context myContext;

    private static final String TAG = "DataBaseHelper";
    private int current_versionCode = 0;


    /**
     * DB_PATH is the same file SQLiteOpenHelper opens, so copyDataBase overwrites the database
     * this helper manages.
     */
    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.myContext = context;
        File databaseFile = context.getDatabasePath(DB_NAME);
        DB_PATH = databaseFile.getPath();
    }

    /**
     * Overridden so a downgrade only logs. The default SQLiteOpenHelper throws on downgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
        LogUtils.d( TAG, "Downgrade from v"+oldVersion+" to v"+newVersion, new Object[0]);
    }

    /**
     * Fills the new database by copying it from assets with copyDataBase, as onUpgrade does.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            copyDataBase();
        } catch (IOException e) {
            LogUtils.e(DB_NAME,"create copying database", new Object[0]);
            throw new RuntimeException("create copying database", e);
        }
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
    private void copyDataBase() throws IOException
    {
        String outFileName = DB_PATH;
        File outFile = new File(outFileName);

        // A failed delete is only logged and the copy still proceeds. FileOutputStream truncates
        // an existing file anyway.
        if(outFile.exists()) {
            LogUtils.d("","数据库文件存在", new Object[0]);
            boolean success = outFile.delete();
            if (success) {
                LogUtils.d("","删除文件成功", new Object[0]);
            } else {
                LogUtils.d("","删除文件失败", new Object[0]);
            }
        }

        //Open your local db as the input stream
        try (InputStream inputStream = myContext.getAssets().open(DB_NAME)) {
            File parentFile = myContext.getDatabasePath(DB_NAME).getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdir();
            }

            //Open the empty db as the output stream; both streams are closed on the way out
            try (OutputStream outputStream = new FileOutputStream(outFileName)) {
                //transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream. The loop also stops on 0.
                while ((length = inputStream.read(buffer) ) > 0){
                    outputStream.write(buffer, 0, length);
                }

                outputStream.flush();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase replaces the whole file from assets and discards existing rows.
        // Raising VERSION is what ships a new asset database.
        if (newVersion > oldVersion)
        {
            try {
                copyDataBase();
            } catch (IOException e) {
                LogUtils.e(DB_NAME,"upgrade copying database", new Object[0]);
                throw new RuntimeException("upgrade copying database", e);
            }
        }
    }

    @Override
    public synchronized void close() {
        if(myDataBase != null)
            myDataBase.close();
        super.close();
    }
}
