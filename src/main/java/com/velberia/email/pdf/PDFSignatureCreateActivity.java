/*
 * Shows a PDFSignatureCreateFragment inside the attachment manager layout and passes it the
 * account key from the launching intent.
 */
package com.velberia.email.pdf;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.android.email.R;
import com.norvavio.mail.appcompat.app.AppCompatActivity;

public class PDFSignatureCreateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_manager);
        initFragment();
    }

    private void initFragment() {
        Intent intent = getIntent();
        // A missing "intentAccountKey" extra gives -1, and the fragment receives that value
        // unchanged.
        long accountKey = intent.getLongExtra("intentAccountKey", -1L);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        PDFSignatureCreateFragment pdfSignatureCreateFragment = PDFSignatureCreateFragment.newInstance(accountKey);
        // Uses replace rather than add, so a fragment restored after recreation is swapped for a
        // new instance.
        fragmentTransaction.replace(R.id.attachmentLayout, pdfSignatureCreateFragment);
        fragmentTransaction.commit();
    }
}
