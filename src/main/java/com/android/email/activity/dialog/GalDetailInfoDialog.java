/*
 * Shows one directory contact in a title-less dialog and turns its fields into call, text, email
 * and add-to-contacts intents. The caller stores the fields through init before the dialog is
 * first shown, because onCreate reads them to fill the layout, hide rows that are null or too
 * short, and wire the click listeners. Taps on the action icons go through imageViewListener to
 * sendStartSendCommand, which builds an intent from the stored fields and starts it on the
 * constructor's context. Saving a contact also reads the picture URI into JPEG bytes through
 * getImageByteArray and attaches them as photo data.
 */
package com.android.email.activity.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GalDetailInfoDialog extends Dialog{

    /**
     * Context from the constructor; every intent the dialog starts, and the content resolver used
     * to read the photo, come from it.
     */
    private Context mContext;
    private Intent detailIntent = null;

    /**
     * Contact fields copied in by init and read later by onCreate and sendStartSendCommand; a null
     * value hides the matching row in onCreate.
     */
    private String name = null;
    private String company = null;
    private String title = null;
    private String officePhone = null;
    private String mobileNumeberString = null;
    private String address = null;
    /**
     * String form of the photo URI, parsed both for the image view and for the bytes attached to a
     * new contact.
     */
    private String picture = null;

    public TextView mDetailName;
    public TextView mDetailCompany;
    public TextView mDetailTitle;
    public TextView mDetailOfficeNum;
    public TextView mDetailCellNum;
    public TextView mDetailEmailAddr;
    public ImageView mPicture;
    public ImageView mCallCell;
    public ImageView mSendMsg;
    public ImageView mCallOffice;
    public ImageView mSendEmail;

    private View mBtnDone;
    private View mBtnSaveAddr;

    /**
     * Action codes for sendStartSendCommand; its switch matches them as the literals 0 to 3, so
     * these values and those cases must change together.
     */
    private final int SEND_CALL = 0;
    private final int SEND_MESSAGE = 1;
    private final int SEND_EMAIL = 2;
    private final int ADD_ADDRESS = 3;

    public GalDetailInfoDialog(Context context) {
        super(context);

        mContext = context;
    }

    /**
     * Must run before the dialog is first shown so that onCreate sees the values. A ColorDrawable
     * of colour 0 makes the window background transparent.
     */
    public void init(String selectedName, String selectedCompany,
    		String selectedTitle, String selectedOfficePhone,
    		String selectedMobileNumeberString,String selectedAddress,
    		String pictureUri) {
        Window Dialogwindow = getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialogwindow.setBackgroundDrawable(new ColorDrawable(0));
        name = selectedName;
        company = selectedCompany;
        title = selectedTitle;
        officePhone = selectedOfficePhone;
        mobileNumeberString = selectedMobileNumeberString;
        address = selectedAddress;
        picture = pictureUri;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gal_detail_info);

        mPicture = (ImageView) findViewById(R.id.detail_picture);
        if(picture != null){
        	mPicture.setImageURI(Uri.parse(picture));
        }

        mDetailName = (TextView) findViewById(R.id.detail_name);
        mDetailName.setText(name);

        mDetailCompany = (TextView) findViewById(R.id.detail_company);
        mDetailCompany.setSelected(true);
        mDetailCompany.setText(company);

        // The company row and its divider collapse when there is no value; the title block below
        // follows the same pattern.
        if(company == null){
        	findViewById(R.id.item_company).setVisibility(View.GONE);
        	findViewById(R.id.divider1).setVisibility(View.GONE);
        }

        mDetailTitle = (TextView) findViewById(R.id.detail_title);
        mDetailTitle.setSelected(true);
        mDetailTitle.setText(title);
        if(title == null){
	        findViewById(R.id.item_title).setVisibility(View.GONE);
	        findViewById(R.id.divider2).setVisibility(View.GONE);
        }

        mDetailOfficeNum = (TextView) findViewById(R.id.detail_office_number);
        mDetailOfficeNum.setSelected(true);
        mDetailOfficeNum.setText(officePhone);

        mCallOffice = (ImageView) findViewById(R.id.call_office);
        // Office numbers of 8 characters or fewer are treated as unusable: "12345678" hides the
        // row and the call icon, while "123456789" keeps them and wires the call action.
        if(officePhone != null && officePhone.length() > 8){
	        mCallOffice.setOnClickListener(imageViewListener);
        }else{
	        mCallOffice.setVisibility(View.GONE);
	        findViewById(R.id.item_office).setVisibility(View.GONE);
	        findViewById(R.id.divider3).setVisibility(View.GONE);
        }

        mDetailCellNum = (TextView) findViewById(R.id.detail_cell_number);
        mDetailCellNum.setSelected(true);
        mDetailCellNum.setText(mobileNumeberString);

        mSendMsg = (ImageView) findViewById(R.id.send_message);
        mCallCell = (ImageView) findViewById(R.id.call_cell);
        // Mobile numbers need at least 10 characters; with fewer, the message icon, the call icon
        // and the row are all hidden, so neither action can start with that number.
        if(mobileNumeberString != null && mobileNumeberString.length() > 9){
	        mSendMsg.setOnClickListener(imageViewListener);
	        mCallCell.setOnClickListener(imageViewListener);
        }else{
            mSendMsg.setVisibility(View.GONE);
            mCallCell.setVisibility(View.GONE);
	        findViewById(R.id.item_cell).setVisibility(View.GONE);
	        findViewById(R.id.divider4).setVisibility(View.GONE);
        }

        mDetailEmailAddr = (TextView) findViewById(R.id.detail_email_addr);
        mDetailEmailAddr.setSelected(true);
        mDetailEmailAddr.setText(address);

        // Unlike the phone icons, the email icon gets its listener without any check on the
        // address; only the row's visibility depends on the address.
        mSendEmail = (ImageView) findViewById(R.id.send_email);
        mSendEmail.setOnClickListener(imageViewListener);

        if(address == null){
	        findViewById(R.id.item_email_addr).setVisibility(View.GONE);
        }
        mBtnDone = findViewById(R.id.gal_detail_done_button);
        mBtnSaveAddr = findViewById(R.id.gal_detail_save_address_button);

        mBtnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Passes null because the add-contact case reads all stored fields itself; the dialog
        // closes right after the contacts activity is started.
        mBtnSaveAddr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendStartSendCommand(ADD_ADDRESS,null);
                dismiss();
            }
        });

    }
    /**
     * Routes each action icon by view id to sendStartSendCommand, together with the number or
     * address it belongs to. Both cell icons use mobileNumeberString, so the call and the text go
     * to the same number.
     */
    View.OnClickListener imageViewListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.call_office:
                sendStartSendCommand(SEND_CALL,officePhone);
                break;
            case R.id.call_cell:
                sendStartSendCommand(SEND_CALL,mobileNumeberString);
                break;
            case R.id.send_message:
                sendStartSendCommand(SEND_MESSAGE,mobileNumeberString);
                break;
            case R.id.send_email:
                sendStartSendCommand(SEND_EMAIL,address);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Builds the intent for one action code and starts it on mContext. sendValue becomes part of
     * the URI for codes 0 to 2 and is ignored for 3; any other code does nothing.
     */
    private void sendStartSendCommand(int sendType,String sendValue){
        switch (sendType) {
        case 0://call
            detailIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel" + "://" + sendValue));
            mContext.startActivity(detailIntent);
            break;
        case 1://send message
            detailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sendValue));
            mContext.startActivity(detailIntent);
            break;
        case 2://send mail
            detailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + sendValue));
            mContext.startActivity(detailIntent);
            break;
        case 3://add to address book
            // Asks the contacts app to insert a contact prefilled with every stored field. The
            // mobile number goes in as the primary phone, and the office number as a secondary
            // phone of type work.
            detailIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            detailIntent.putExtra(ContactsContract.Intents.Insert.NAME, name);
            detailIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
            detailIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, title);
            detailIntent.putExtra(ContactsContract.Intents.Insert.PHONE, mobileNumeberString);
            detailIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, Phone.TYPE_WORK);
            detailIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, officePhone);
            detailIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, address);
            // The photo travels as one DATA row of Photo MIME type holding JPEG bytes; with no
            // picture, or one that cannot be read, the contact is inserted without a photo.
            byte[] avatar = getImageByteArray(picture);
            if (avatar != null) {
                ArrayList<ContentValues> values = new ArrayList<ContentValues>();
                ContentValues v = new ContentValues();
                v.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                v.put(Photo.PHOTO, avatar);
                values.add(v);
                detailIntent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, values);
            }

            mContext.startActivity(detailIntent);
            break;
        default:
            break;
        }
    }

    /**
     * Returns the image at imgUri re-encoded as JPEG at quality 75, or null when the URI is null
     * or empty or reading fails. An IOException is printed; anything else thrown is caught by the
     * outer block without logging.
     */
    private byte[] getImageByteArray(String imgUri) {
        byte[] imgByteArray = null;
        if (TextUtils.isEmpty(imgUri)) {
            return imgByteArray;
        }
        Uri myUri = Uri.parse(imgUri);
        try {
            try {
                final AssetFileDescriptor fd = mContext.getContentResolver().openAssetFileDescriptor(myUri, "r");
                InputStream photoDataStream = fd.createInputStream();
                try {
                Bitmap myBitmap = BitmapFactory.decodeStream(photoDataStream);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                imgByteArray = stream.toByteArray();
                if (stream != null) {
                    stream.flush();
                    stream.close();
                }
                } finally {
                    // Closing the input stream and then the descriptor in finally releases both
                    // even when decoding or compressing throws.
                    if (photoDataStream != null) {
                        photoDataStream.close();
                    }
                    fd.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        } catch (final Throwable th) {
            // Any other failure leaves the photo out
        }
        return imgByteArray;
    }
}
