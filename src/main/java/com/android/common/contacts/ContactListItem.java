/*
 * Inflates the contact_view layout into this RelativeLayout and fills its name label, badge,
 * separator and optional avatar from a ContactEntry, styled by a ContactListConfiguration.
 * setContactEntry drives the rendering. It sets the name, records whether the entry is valid, and
 * refreshes the badge, background and invalid style. It then takes the avatar from AvatarCache or
 * asks for an async load, whose result arrives in onLoaded. Caller focus and key listeners are
 * held in fields and called with this item as the view. Chip sizes sit in static fields shared by
 * every instance and read by the static avatar configuration.
 */
package com.android.common.contacts;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * This class inflates and controls a UI element that represents an
 * entry in the list of contacts.
 */
public class ContactListItem extends RelativeLayout implements
        AvatarCache.OnLoadedListener {

    /**
     * Child views looked up in the inflated layout by initializeComponents, which every
     * constructor calls.
     */
    private ImageView mPhotoView;
    private TextView mDisplayName;
    private TextView mSeparator;

    /** Keep track of content of this view. */
    private ContactEntry mContactEntry;

    /** Keep track of our resource ID for our background art. */
    private int mBackgroundResId;

    /** Keep track if this item contains a valid address. */
    private boolean mIsValidAddress;

    /**
     * Caller listeners; the overridden setters only store them here, and internal wrappers forward
     * events to them with this item as the view.
     */
    private View.OnFocusChangeListener mFocusListener = null;
    private View.OnKeyListener mKeyListener = null;

    /** Encapsulates app style configuration for this list. */
    private ContactListConfiguration mConfig;

    /**
     * Container whose background switches between the valid and invalid bubble selectors.
     */
    private ViewGroup mContactInfoContainer;

    /**
     * Pixel sizes shared by all instances, read from dimension resources in initializeComponents
     * while sInit is false and scaled by the current font scale.
     */
    private static boolean sInit;
    private static int sChipHeight;
    private static int sChipPadding;
    private static int sRoundingRadius;
    /**
     * Drawable resource drawn left of the name; 0 shows no drawable.
     */
    private int mBadgeDrawable = 0;

    /**
     * Passed to every AvatarCache call; the getters read the static sizes when called, and the
     * avatar width equals the chip height.
     */
    private static final AvatarCache.Configuration sAvatarConfig = new AvatarCache.Configuration() {
        @Override
        public float getRoundingRadius() {
            return sRoundingRadius;
        }

        @Override
        public int getAvatarWidth() {
            return sChipHeight;
        }
    };

    /**
     * Create a ContactListItem view with a style.
     */
    public ContactListItem(Context context, AttributeSet attrs, int defStyle, ContactListConfiguration adapter) {
        super(context, attrs, defStyle);
        initializeComponents(context, adapter);
    }

    /**
     * Create a ContactListItem view from attributes.
     */
    public ContactListItem(Context context, AttributeSet attrs, ContactListConfiguration adapter) {
        super(context, attrs);
        initializeComponents(context, adapter);
    }

    /**
     * Create a ContactListItem view.
     */
    public ContactListItem(Context context, ContactListConfiguration adapter) {
        super(context);
        initializeComponents(context, adapter);
    }

    /**
     * Create a ContactListItem view with a default
     * adapter
     */
    public ContactListItem(Context context) {
        // initializeComponents also replaces a null configuration with this default.
        this(context, ContactListConfiguration.DEFAULT_CONFIGURATION);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // A null connection is returned as is; otherwise the framework's connection is wrapped in
        // BackwardCompatibleInputConnection.
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        return inputConnection == null ? null
                : new BackwardCompatibleInputConnection(inputConnection, true);
    }

    private void initializeComponents(Context context, ContactListConfiguration config) {
        // Every later step reads mConfig, so a null argument must become the default first.
        mConfig = config == null ? ContactListConfiguration.DEFAULT_CONFIGURATION : config;

        // Init static resources.
        final Resources res = getContext().getResources();

        // Attaches contact_view as children of this layout; the findViewById calls below search
        // this inflated hierarchy and must come after it.
        LayoutInflater.from(context).inflate(R.layout.contact_view, this);

        // Example of the scaling: a 40px chip_height at font scale 1.15 gives (int)(46.0 + 0.5) =
        // 46.
        if (!sInit) {
            sChipHeight = ContactUtilsImpl.getScaledPixelSize(res, R.dimen.chip_height);
            sRoundingRadius = ContactUtilsImpl.getScaledPixelSize(res, R.dimen.chip_avatar_rounding_radius);
            sChipPadding = ContactUtilsImpl.getScaledPixelSize(res, R.dimen.contact_view_text_padding);
        }

        mPhotoView = (ImageView) findViewById(R.id.contact_photo);
        mDisplayName = (TextView)findViewById(R.id.contact_name);
        mContactInfoContainer = (ViewGroup) findViewById(R.id.contact_info_container);
        // set list specific font style
        mConfig.setContactTextStyle(mDisplayName);

        mSeparator = (TextView) findViewById(R.id.contact_separator);
        // Chip mode sets the background now, while mIsValidAddress is still false, so the invalid
        // selector is set first. It also hides the separator and pads the name by sChipPadding on
        // both sides. Otherwise the separator is shown only when the configuration gives non-empty
        // text.
        if (mConfig.shouldShowChipBackground()) {
            // initialize differently if chip
            updateBackground();
            mSeparator.setVisibility(GONE);
            mDisplayName.setPadding(sChipPadding, 0, sChipPadding, 0);
        } else {
            String separator = mConfig.getSeperator();
            if (!TextUtils.isEmpty(separator)) {

                mSeparator.setText(separator);
                mSeparator.setVisibility(VISIBLE);
                mConfig.setSeparatorViewStyle(mSeparator);
            }
        }
        mDisplayName.getPaint().setUnderlineText(mConfig.isContactTextUnderlined());
        // Lets the item take focus, which the focus and key handling below relies on.
        setFocusable(true);
        // Goes through super because this class's setOnFocusChangeListener only stores the
        // listener; the registered wrapper forwards to mFocusListener when one is set.
        super.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (mFocusListener != null) {
                    mFocusListener.onFocusChange(ContactListItem.this, hasFocus);
                }
            }
        });
        // Because setOnKeyListener is overridden, this stores the wrapper itself in mKeyListener
        // rather than registering it. The check against this (the wrapper) makes it return false
        // instead of calling itself, until a caller supplies its own listener.
        setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return mKeyListener != null && mKeyListener != this
                        ? mKeyListener.onKey(ContactListItem.this, keyCode, event) : false;
            }
        });
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        // Only stores the listener; onFocusChanged and the wrapper registered in
        // initializeComponents call it.
        mFocusListener = listener;
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener listener) {
        // Only stores the listener; onKeyUp and the key wrapper forward to it.
        mKeyListener = listener;
    }

    /**
     * Gets the contact entry.
     *
     * @return the contact entry
     */
    public ContactEntry getContactEntry() {
        return mContactEntry;
    }

    /**
     * Set the properties of the contact this view represents.
     *
     * @param contact encapsulates the info for the person.
     * @param showPhoto True will show the photo
     */
    public void setContactEntry(ContactEntry contact, boolean showPhoto) {
        // A null contact is stored, but the views keep showing the previous entry's content.
        mContactEntry = contact;

        if (contact != null) {
            // Fill in the display name for the contact now shown by this view.
            updateDisplayName();

            // Must be set before refreshDrawables, since the background and the invalid text style
            // both read it.
            mIsValidAddress = mContactEntry.isValidContact();

            // do view rendering stuff
            refreshDrawables();
            // Avatar work runs only when both the configuration and the caller allow it; otherwise
            // the photo view keeps its current state.
            if (mConfig.shouldShowAvatarInList() && showPhoto) {
                Bitmap bmp = AvatarCache.getAvatarFromCache(contact.mContentData,
                        contact.mDisplayName, false, sAvatarConfig);

                // On a cache miss the photo is hidden or shows a placeholder. The async result
                // comes back through onLoaded, which checks that the address still matches the
                // bound entry.
                if (bmp == null) {
                    // Just set the image visible to be filled in asynchronously
                    if (mConfig.hideAvatarIfNotAvailable()) {
                        mPhotoView.setVisibility(View.GONE);
                    } else {
                        mPhotoView.setImageResource(R.drawable.no_contact);
                        mPhotoView.setVisibility(View.VISIBLE);
                    }
                    AvatarCache.loadAsync(getContext(), contact.mContentData,
                            contact.mDisplayName, false, sAvatarConfig, this);
                } else {
                    mPhotoView.setImageBitmap(bmp);
                    mPhotoView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Sets the display name for the contact.
     */
    private void updateDisplayName() {
        // An empty display name falls back to the entry's content data, which is then also used as
        // the content description.
        String displayName = mContactEntry.mDisplayName;

        if (TextUtils.isEmpty(displayName)) {
            displayName = mContactEntry.mContentData;
        }
        mDisplayName.setText(displayName);
        setContentDescription(displayName);
    }

    public void setBadgeDrawable(int dr) {
        mBadgeDrawable = dr;
        // Applies at once; refreshDrawables also reapplies the background and the invalid style.
        refreshDrawables();
    }

    /**
     * Handle key strokes.
     * @param keyCode for example KEYCODE_A, KEYCODE_B
     * @param event with info like metaState
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
      boolean returnValue = false;
      // Ctrl+C on key release copies the entry. Other keys go to mKeyListener with this view as
      // the source, and false is returned when no listener is set.
      if (event.isCtrlPressed() && keyCode == KeyEvent.KEYCODE_C) {
          copyToClipboard();
          returnValue = true;
      } else if (mKeyListener != null) {
          returnValue = mKeyListener.onKey(this, keyCode, event);
      }
      return returnValue;
    }

    /**
     * Copy contact information to the system clipboard.
     */
    protected void copyToClipboard() {
        // Needs a contact entry to be set, since its toString supplies the plain text placed on
        // the clipboard under the "ContactEntry" label.
        final ClipboardManager clipboard = (ClipboardManager)
                getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        final ClipData clip =
                ClipData.newPlainText("ContactEntry", mContactEntry.toString());
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Advance view based on its state.
     */
    private void refreshDrawables() {
        // The badge goes on the left; the zeros leave the other three sides without drawables.
        mDisplayName.setCompoundDrawablesWithIntrinsicBounds(
            mBadgeDrawable, 0, 0, 0);

        updateBackground();
        if (!mIsValidAddress) {
            mConfig.setInvalidContactTextStyle(mDisplayName);
        }
    }

    /**
     * Updates background when text changes and when the view is
     * explicitly selected.
     */
    private void updateBackground() {

        int backgroundResId;
        if (mIsValidAddress) {
            backgroundResId = R.drawable.valid_contact_bubble_selector;
        } else {
            backgroundResId = R.drawable.invalid_contact_bubble_selector;
        }

        // The resource ID is cached so the background is reset only when validity flips; the field
        // starts at 0, so the first call always sets it.
        if (mBackgroundResId != backgroundResId) {
            mBackgroundResId = backgroundResId;
            mContactInfoContainer.setBackgroundResource(backgroundResId);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The selector drawables show the selected state; updateBackground only switches selectors
        // if validity has changed.
        super.setSelected(selected);
        updateBackground();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        // With a caller listener, that listener gets the change and super is skipped; super is
        // what notifies the registered wrapper, so each change reaches the listener once.
        if (mFocusListener != null) {
            mFocusListener.onFocusChange(this, gainFocus);
        } else {
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void updateRecipientsSeparator(int visibility) {
        mSeparator.setVisibility(visibility);
    }

    @Override
    public void onLoaded(Bitmap bitmap, String address) {
        // Ignores null bitmaps and loads for an address other than the one now bound, since the
        // view may have been given another entry while the load ran.
        if (bitmap != null && address.equals(mContactEntry.mContentData)) {
            mPhotoView.setImageBitmap(bitmap);
            mPhotoView.setVisibility(View.VISIBLE);
        }
    }
}
