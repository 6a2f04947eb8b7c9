/*
 * Shows a one-time information dialog whose text leads to a longer notice read from an app asset.
 * showEmailInfoDialog checks a stored already-used flag and builds the dialog only while that flag
 * is false. OK sets the flag so later calls show nothing, while Cancel leaves it unset and
 * finishes the given activity. Tapping the dialog text calls showProto, which reads the asset into
 * a fixed buffer and shows it in a scrollable dialog.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.android.email.Preferences;
import com.android.email.R;

import java.io.IOException;
import java.io.InputStream;

public  class FirstEnterWarnning {

    public  static void showEmailInfoDialog(final Context context, final Activity act){
        boolean isAlreadyUsed;

        isAlreadyUsed = Preferences.getPreferences(context).getIsAlreadyUsed();

        // Nothing is shown once OK has been pressed in an earlier dialog.
        if (false == isAlreadyUsed) {
            AlertDialog.Builder emailInfoDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.emailinfo_dialog_title);

            TextView tv = new TextView(context);

            String mesStart=context.getResources().getString(R.string.emailinfo_dialog_messtart);
            String mesEnd=context.getResources().getString(R.string.emailinfo_dialog_mesend);
            // The anchor's href is never followed because the TextView has no link movement
            // method; a tap anywhere on the text opens the notice through the click listener
            // below.
            String underString = "<a href = \"http://\">"+context.getResources().getString(R.string.emailinfo_dialog_mesurl)+"</a>";

            tv.setText(Html.fromHtml(mesStart+underString+mesEnd));
            tv.setOnClickListener(new View.OnClickListener()
            {
				@Override
					public void onClick(View v)
					{
					showProto(context);
					}
            });
            emailInfoDialog.setView(tv);

            DialogInterface.OnClickListener listener_ok = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichBtn) {
                    Preferences.getPreferences(context).setIsAlreadyUsed(true);
                    dialog.dismiss();
                    }
              };

            // Cancel leaves the flag false, so the dialog comes back on the next call. It also
            // closes the calling activity.
            DialogInterface.OnClickListener listener_cancel = new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichBtn) {
                    dialog.dismiss();
                    act.finish();
                    }
              };

              emailInfoDialog.setPositiveButton(R.string.ok, listener_ok);
              emailInfoDialog.setNegativeButton(R.string.cancel, listener_cancel);

              emailInfoDialog.show();

        }
    }     
    private static void showProto(Context context){
        AssetManager am = context.getAssets();
        InputStream is = null;
        // Stays empty if opening or reading the asset fails, so the notice dialog still appears,
        // with no text.
        String s = "";//s用于接收文件内容
        //打开assets中的文件
        try {
        	is = am.open("zteProto.txt");
        	// The file is read into a buffer of 14 × 1024 = 14336 bytes, so longer text is
        	// cut at that size.
        	int len=14*1024;
	        byte[] bs = new byte[len];
			int total = 0;
			int n;
			// read may return fewer bytes than requested, so the loop keeps filling until the
			// buffer is full or the stream ends.
			while (total < len && (n = is.read(bs, total, len - total)) > 0) {
				total += n;
			}
			if (null != bs) {
				// Only the bytes actually read are decoded, using the platform default charset.
				s = new String(bs, 0, total);
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        TextView tv = new TextView(context);

        tv.setText(s);
        // Lets the plain TextView scroll long text inside the dialog.
        tv.setMovementMethod(new ScrollingMovementMethod());
        AlertDialog.Builder emailInfoDialog = new AlertDialog.Builder(context)
        	.setTitle(R.string.emailinfo_dialog_title);    	
        emailInfoDialog.setView(tv);
        emailInfoDialog.show();
    }
}
