/*
 * Test screen with three buttons. The first gets the Dao from DaoManager, passes it a
 * TestViewModel and shows the subjects from getMailboxBean1, one per line. The second writes a
 * changing displayName to mailbox 1 through the content resolver. The third opens MainActivity
 * with AccountAddFragment.
 */
package com.test;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.android.email.R;
import com.norvavio.multiwindow.dao.DaoManager;
import com.norvavio.multiwindow.search.MainActivity;
import com.norvavio.multiwindow.ui.login.AccountAddFragment;

import java.util.List;
import java.util.StringJoiner;

public class TestActivity extends AppCompatActivity {

  public static final String contetnUri = "content://com.android.email.provider/message";
  public static final String[] CONVERSATION_PROJECTION = {
          "_id",
          "conversationUri",
          "messageListUri",
          "subject",
          "snippet",

  };

  public static void start(Context context){
    Intent intent = new Intent(context, TestActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_test);
    initView();

  }

  /**
   * Starts at 100 and rises by one after each update, so clicks write 100', 101' and so on.
   */
  int current = 100;

  private void initView() {
    ViewModelProvider viewModelProvider = new ViewModelProvider(this);
    TextView show = findViewById(R.id.show);
    findViewById(R.id.btn1).setOnClickListener(v -> {
      DaoManager instance = DaoManager.getInstance();
      Dao dao = instance.getDao(Dao.class);
      // ViewModelProvider returns the same TestViewModel instance for this activity on every
      // click.
      TestViewModel viewModel = viewModelProvider.get(TestViewModel.class);
      // Each click creates a new LiveData and adds another observer, tied to this activity's
      // lifecycle.
      LiveData<List<MailboxBean>> mailboxBean1 = dao.getMailboxBean1(viewModel);
      mailboxBean1.observe(this, list -> {
        // Subjects are joined with newlines, so the text view shows one per line.
        StringJoiner stringJoiner = new StringJoiner("\n");
        for (MailboxBean mailboxBean : list) {
          stringJoiner.add(mailboxBean.subject);
        }

        show.setText(stringJoiner.toString());
      });
    });
    findViewById(R.id.btn2).setOnClickListener(v -> {

      ContentValues contentValues = new ContentValues();
      contentValues.put("displayName", current +"'");
      // No selection is given, so the URI alone picks the row, here mailbox 1.
      getContentResolver().update(Uri.parse("content://com.android.email.provider/mailbox/" + 1), contentValues, null, null);
      current ++;
    });

    findViewById(R.id.btn3).setOnClickListener(v ->{
      MainActivity.start(this, AccountAddFragment.class);
    });
  }
}
