/*
 * Builds a dialog that lists text-size choices read from a menu XML resource, with each row's
 * title drawn at its own relative size, and reports the chosen size factor to a callback when the
 * dialog closes. newInstance puts the title and menu resource into the fragment arguments and
 * stores the callback in a static field. onCreateDialog parses the menu through the inner
 * MenuBuilder into items and inflates one row per item, and the click listener records the row
 * index and dismisses. onDismiss maps that index to a SIZE entry, calls the callback, then clears
 * items, the builder and the callback. Items and SIZE are matched by position, so a menu with more
 * items than SIZE has entries throws while the rows are built.
 */
package com.android.email.activity.composer.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.dialog.DialogMenuItem;
import com.android.email.activity.dialog.EmailCommonDialog;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TextSizeListDialog extends DialogFragment
{
	/**
	 * Static, so it is shared by every instance: each newInstance call replaces it, and onDismiss
	 * sets it to null after reporting.
	 */
	private static TextSizeListDialogCallback mCallback;
	/**
	 * Index of the clicked row, where -1 means nothing was picked; onDismiss reports any value
	 * outside SIZE's range as a cancel.
	 */
	private int mSelectedItem = -1;
	// relative text sizes, one per menu item in order
	private static final float[] SIZE = {0.5f, 0.8f, 1f, 1.2f, 1.5f};
	
	private MenuBuilder menuBuilder;
	private ArrayList<DialogMenuItem> items;

	public interface TextSizeListDialogCallback
	{
		/**
		 * When cancel is true, selectedItem is 0; otherwise it is the size factor itself, not an
		 * index, e.g. 1.2f when the fourth row was picked.
		 */
		void onTextSizeListDialogDismiss(boolean cancel, float selectedItem);
	}

	static TextSizeListDialog newInstance(TextSizeListDialogCallback callback,
            String title, int menuResId)
	{
		TextSizeListDialog dialog = new TextSizeListDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("menu_res_id", menuResId);
		dialog.setArguments(args);
		mCallback = callback;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		
		Context context = getActivity();
		
		Bundle args = getArguments();
		String title = args.getString("title");
		int menuResId = args.getInt("menu_res_id");

		// The which value is kept as the row position that onDismiss uses to index SIZE;
		// dismissing here is what triggers onDismiss.
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				mSelectedItem = which;
				dialog.dismiss();
			}
		};

		final EmailCommonDialog dialog = new EmailCommonDialog(context, 2);
		dialog.setSoundEffectOnShowEnabled(false);
		dialog.setTitle(title);
		dialog.setOnClickListener(onClickListener);
		
		// The old list is emptied before a fresh one replaces it, so a dialog rebuilt by a second
		// onCreateDialog call never carries over rows.
		if(items != null){
            items.clear();
        }
        
        items = new ArrayList<DialogMenuItem>();
        
        menuBuilder = new MenuBuilder();
        menuBuilder.inflate(menuResId, items);
		
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final int size = items.size();
        for (int i = 0; i < size; i++)
        {
            DialogMenuItem item = items.get(i);
            View v = mInflater.inflate(R.layout.text_size_list_item, null);
            Spannable text = new SpannableStringBuilder(item.getTitle());
            // Row i is scaled by SIZE[i] over the whole title, e.g. the first row renders at 0.5
            // times and the third at 1 times the base text size.
            text.setSpan(new RelativeSizeSpan(SIZE[i]), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            ((TextView)v.findViewById(R.id.text_size_list_name)).setText(text);
            
            dialog.addView(v);
        }

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		// The recreated dialog reports the result and clears the callback instead.
		if (getActivity() != null && getActivity().isChangingConfigurations()) {
		    return;
		}
		// Both -1 and any index at or past SIZE.length take the cancel branch with a size of 0.
		if (mSelectedItem > -1 && mSelectedItem < SIZE.length) {
		    mCallback.onTextSizeListDialogDismiss(false, SIZE[mSelectedItem]);
		} else {
		    mCallback.onTextSizeListDialogDismiss(true, 0);
		}
		
		items.clear();
		
		menuBuilder = null;
		mCallback = null;
	}
    
    /**
     * An inner, non-static class because it calls the fragment's getResources and getString, so it
     * can only run while the fragment is attached.
     */
    public class MenuBuilder
    {

        public void inflate(int menuRes, ArrayList<DialogMenuItem> items)
        {
            XmlResourceParser parser = null;
            try
            {
                // getLayout returns an XML parser over the compiled menu resource; parse and IO
                // errors are wrapped in InflateException, and the finally block closes the parser
                // on every path.
                parser = getResources().getLayout(menuRes);
                AttributeSet attrs = Xml.asAttributeSet(parser);

                parseMenu(parser, attrs, items);
            }
            catch (XmlPullParserException e)
            {
                throw new InflateException("Error inflating menu XML", e);
            }
            catch (IOException e)
            {
                throw new InflateException("Error inflating menu XML", e);
            }
            finally
            {
                if (parser != null)
                    parser.close();
            }
        }

        /**
         * The first loop advances to the root start tag and throws unless it is "menu". The second
         * loop calls readItem for each "item" start tag, ignores "group" and nested "menu" tags,
         * and skips any other element together with its children by ignoring start tags until that
         * tag's own end tag. It stops at the first "menu" end tag, and reaching the end of the
         * document before then throws.
         */
        private void parseMenu(XmlPullParser parser, AttributeSet attrs, ArrayList<DialogMenuItem> items)
                throws XmlPullParserException, IOException
        {
            // Get the menu tag out of the way, so it doesn't have to be inside
            // the loop.
            int eventType = parser.getEventType();
            String tagName;
            boolean lookingForEndOfUnknownTag = false;
            String unknownTagName = null;

            // This loop will skip to the menu start tag
            do
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                    tagName = parser.getName();
                    if (tagName.equals("menu"))
                    {
                        // Go to next tag
                        eventType = parser.next();
                        break;
                    }

                    throw new RuntimeException("Expecting menu, got " + tagName);
                }
                eventType = parser.next();
            } while (eventType != XmlPullParser.END_DOCUMENT);

            boolean reachedEndOfMenu = false;
            while (!reachedEndOfMenu)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        if (lookingForEndOfUnknownTag)
                        {
                            break;
                        }

                        tagName = parser.getName();
                        if (tagName.equals("group"))
                        {
                        }
                        else if (tagName.equals("item"))
                        {
                            readItem(attrs, items);
                        }
                        else if (tagName.equals("menu"))
                        {
                        }
                        else
                        {
                            lookingForEndOfUnknownTag = true;
                            unknownTagName = tagName;
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        if (lookingForEndOfUnknownTag && tagName.equals(unknownTagName))
                        {
                            lookingForEndOfUnknownTag = false;
                            unknownTagName = null;
                        }
                        else if (tagName.equals("group"))
                        {
                        }
                        else if (tagName.equals("item"))
                        {
                        }
                        else if (tagName.equals("menu"))
                        {
                            reachedEndOfMenu = true;
                        }
                        break;

                    case XmlPullParser.END_DOCUMENT:
                        throw new RuntimeException("Unexpected end of document");
                }

                eventType = parser.next();
            }
        }

        public void readItem(AttributeSet attrs, ArrayList<DialogMenuItem> items)
        {
            String ids = attrs.getAttributeValue(0).replace("@", "");
            String title = attrs.getAttributeValue(1).replace("@", "");

            DialogMenuItem item = new DialogMenuItem(Integer.valueOf(ids), getString(Integer.valueOf(title)));
            items.add(item);
        }
    }
}
