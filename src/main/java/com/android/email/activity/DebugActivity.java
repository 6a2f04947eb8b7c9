/*
 * Activity that shows one dump file named by the "emaildump" intent extra and lets the user open
 * it or send it. onCreate closes at once when the extra is missing. Otherwise it builds a list
 * that holds the file only if it exists on disk. Tapping the entry asks another app to open it as
 * a zip file. The send button shares it through a chooser and then closes the activity.
 */
package com.android.email.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.email.EmailLog;
import com.android.email.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DebugActivity extends Activity {
    private ListView mList;
    private List<String> fileList;
    private Button mSend;
    /**
     * Path taken from the intent, read by getFilesName and emailFiles after onCreate has found it
     * non-null.
     */
    private String mEmailDumpFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EmailLog.d("DebugActivity", "onCreate");
        setContentView(R.layout.debug_activity);
        setTitle("Debug");

        Intent intent = getIntent();
        if (intent != null) {
            mEmailDumpFile = intent.getStringExtra("emaildump");
            EmailLog.d("DebugActivity", "Received intent extras information " + mEmailDumpFile);
            if (mEmailDumpFile == null) {
                /*
                 * Nothing to do since received intent doesnt has anything to
                 * display
                 */
                finish();
                return;
            }
        }

        // The list is built once and holds either the one path or nothing.
        fileList = getFilesName();
        mList = (ListView) findViewById(R.id.debug_report_list);
        mSend = (Button) findViewById(R.id.debug_send_report);
        mSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                emailFiles();
                finish();
            }
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, fileList);
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                EmailLog.d("DebugActivity", "onItemClick");
                try {
                    String dumpFile = fileList.get(position);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("file://" + dumpFile);
                    intent.setDataAndType(uri, "application/zip");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(DebugActivity.this, "No Applications found",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private List<String> getFilesName() {

        List<String> files = new ArrayList<String>();

        if (isFileExists(mEmailDumpFile)) {
            files.add(mEmailDumpFile);
        }

        return files;
    }

    private boolean isFileExists(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    private void emailFiles() {
        EmailLog.d("DebugActivity", "emailFiles");
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // The subject stamp uses month-day and a 12-hour time without an AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd hh:mm:ss");

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        String subject = "Email Bug Report: - " + sdf.format(cal.getTime());

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        String logcatDumpFile = mEmailDumpFile;
        File logcatDump = new File(logcatDumpFile);
        // The file is attached only if it still exists; otherwise the share intent carries an
        // empty stream list.
        if (logcatDump.exists()) {
            // Concatenating the File uses its path string, which gives a file URI for the dump.
            Uri dumpUri = Uri.parse("file://" + logcatDump);
            uris.add(dumpUri);
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivity(Intent.createChooser(intent, "Send email..."));

    }

}
