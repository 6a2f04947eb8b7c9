/*
 * Runs a grid of eighteen colour tiles inside a scroll view and moves one selection image over the
 * chosen tile by setting that image's layout margins. Each tile click lands in onClick, which
 * places the image and records the preset colour; callers can also choose by colour (matched
 * against the active palette) or by index, and read the result back through getSelectorColor,
 * GetCurColorIdx or getCurColorDescription. The last tile shows a generated gradient bitmap until
 * a custom colour is painted on it, and resetLastTile brings the gradient back. The constructor
 * must find every tile and the selection image in the given layout, because later methods use
 * these views directly.
 */
package com.android.email.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;

import com.android.email.R;
import com.android.email.activity.utils.PackageInfo;
import com.android.email.util.EmailFeature;

public class ColorPickerTile implements OnClickListener {

    private final ScrollView mColorPickerDialogLayout;
    private final Context mContext;
    private final Resources mResources;
    /**
     * Index of the custom-colour slot, read from an integer resource. A value of 17 selects the
     * eighteen-entry palette and any other value the fourteen-entry one; setSelectorColor writes
     * into this slot and setColor treats it as the index to keep.
     */
    private final int COLOR_SELECTED_IDX;
    /**
     * Read from the same resource as COLOR_SELECTED_IDX, so both fields hold the same value.
     * SetSelectedColor and setOnlyCustomTileColor write this slot, and getSelectorColor checks it
     * to decide whether to return the custom colour.
     */
    private final int USER_COLOR_SELECTED_IDX;
    /**
     * Gap in pixels added to a tile's width or height to get the distance between neighbouring
     * tiles when the selection image is placed.
     */
    private final int TILE_SIZE_ADD_VALUE;
    private final int COLOR_TILE_WIDTH_SIZE;
    private final int COLOR_TILE_HEIGHT_SIZE;
    /**
     * Tiles per row, which splits an index into row and column in both placement methods; a
     * resource value of zero would make those divisions throw ArithmeticException.
     */
    private final int COLOR_COLUMN_NUM;
    /**
     * Tile views found once in initViews, with tileN at 0-based position N-1; tile18 also serves
     * as the gradient or custom-colour tile.
     */
    private View tile1;
    private View tile2;
    private View tile3;
    private View tile4;
    private View tile5;
    private View tile6;
    private View tile7;
    private View tile8;
    private View tile9;
    private View tile10;
    private View tile11;
    private View tile12;
    private View tile13;
    private View tile14;
    private View tile15;
    private View tile16;
    private View tile17;
    private View tile18;

    /**
     * Current 0-based tile index, public and written by several setters and by moveSelectImage.
     * The constructor's moveSelectImage call sets it to COLOR_SELECTED_IDX.
     */
    public int mCurColrIndx;
    /**
     * Points to one of the two arrays below, not a copy, so storing a custom colour through COLORS
     * changes that array in place.
     */
    private int[] COLORS;
    private final int[] COLORS_14 = {
        Color.rgb(0xff, 0x00, 0x00),
        Color.rgb(0xff, 0x6c, 0x00),
        Color.rgb(0xff, 0xef, 0x00),
        Color.rgb(0x21, 0xb1, 0x00),
        Color.rgb(0x15, 0x6c, 0x01),
        Color.rgb(0x38, 0xa8, 0xff),
        Color.rgb(0x00, 0x00, 0xff),
        Color.rgb(0xff, 0x49, 0xc9),
        Color.rgb(0x4b, 0x00, 0x82),
        Color.rgb(0xff, 0xff, 0xff),
        Color.rgb(0x77, 0x77, 0x77),
        Color.rgb(0x2e, 0x2e, 0x2e),
        Color.rgb(0x00, 0x00, 0x00),
        Color.rgb(0xc8, 0x00, 0xff)
        };

    /**
     * One entry per tile. onClick reads from this array directly, whichever palette COLORS points
     * to.
     */
    private final int[] COLORS_18 = {
        Color.rgb(0xff, 0xff, 0xff),
        Color.rgb(0xfd, 0xff, 0x2d),
        Color.rgb(0xff, 0xc0, 0x5d),
        Color.rgb(0xff, 0x83, 0x5d),
        Color.rgb(0xff, 0x3b, 0x5b),
        Color.rgb(0xd6, 0x1d, 0x3b),
        Color.rgb(0xff, 0x49, 0xc9),
        Color.rgb(0xca, 0x85, 0xff),
        Color.rgb(0x7a, 0x37, 0xde),
        Color.rgb(0x9b, 0xf2, 0x87),
        Color.rgb(0x39, 0xd1, 0x39),
        Color.rgb(0x01, 0x94, 0x2e),
        Color.rgb(0x5f, 0xd6, 0xfd),
        Color.rgb(0x38, 0xa8, 0xff),
        Color.rgb(0x33, 0x67, 0xfd),
        Color.rgb(0x59, 0x59, 0x59),
        Color.rgb(0x13, 0x13, 0x13),
        Color.rgb(0x00, 0x00, 0x00) };

    /**
     * True while the last tile shows the gradient. Storing a custom colour clears it and
     * resetLastTile sets it again.
     */
    private boolean isDefaultRainbow = true;
    /**
     * Becomes true once setmCurColrIndxAsColor matches a colour in the palette, and only
     * SetSelectedColor clears it; while it is true, setSelectorColor stops writing into the custom
     * slot.
     */
    private boolean isInDefaultColor = false;

    /**
     * Colour from the last preset choice made through onClick, setSelectorColor or setColor;
     * getSelectorColor returns it unless the custom index is current.
     */
    private int selectedColor = 0;
    /**
     * Custom colour returned by getSelectorColor when the custom index is current; resetLastTile
     * sets it back to 0.
     */
    private int user_selectedColor = 0;

    /**
     * Gradient stop colours for the last tile, paired one-to-one with TILE_RAINBOW_POSITIONS;
     * LinearGradient needs both arrays to be the same length.
     */
    private final int TILE_RAINBOWS[] = {-65536, -256, -16711936, -16711681, -16776961, -65281};
    /**
     * Evenly spaced stops from the left edge (0) to the right edge (1) of the tile.
     */
    private final float TILE_RAINBOW_POSITIONS[] = {0.0F, 0.2F, 0.4F, 0.6F, 0.8F, 1.0F};

    /**
     * Gradient bitmap built on the first setRainbowColorAtLastTile call and reused on every later
     * call, including from resetLastTile.
     */
    private Bitmap rainbow;
    private ImageView mSelectImageView;

    /**
     * Reads every size and index from resources before initViews runs, because initViews builds
     * the gradient bitmap and places the selection image with those values.
     */
    public ColorPickerTile(Context context, ScrollView parent) {
        super();
        this.mContext = context;
        this.mResources = mContext.getResources();
        this.mColorPickerDialogLayout = parent;

        this.COLOR_SELECTED_IDX = mResources.getInteger(R.integer.color_picker_index);
        this.USER_COLOR_SELECTED_IDX = mResources.getInteger(R.integer.color_picker_index);
        this.TILE_SIZE_ADD_VALUE =
                mResources.getDimensionPixelSize(R.dimen.colorpickertile_interval_margin);
        this.COLOR_TILE_WIDTH_SIZE =
                mResources.getDimensionPixelSize(R.dimen.colorpickertile_width);
        this.COLOR_TILE_HEIGHT_SIZE =
                mResources.getDimensionPixelSize(R.dimen.colorpickertile_height);
        this.COLOR_COLUMN_NUM = mResources.getInteger(R.integer.color_picker_tile_color_column_num);
        // For example, a resource value of 17 picks COLORS_18, whose last slot (17) belongs to the
        // custom tile; a value of 5 picks COLORS_14.
        this.COLORS = (this.COLOR_SELECTED_IDX == 17) ? COLORS_18 : COLORS_14;

        initViews();
    }

    /**
     * Looks up the tiles and registers this object as their click listener, then paints the
     * gradient and places the selection image. mSelectImageView must be found before
     * moveSelectImage runs, since placement reads its layout params.
     */
    private void initViews() {

        tile1 = mColorPickerDialogLayout.findViewById(R.id.tile_index1);
        tile2 = mColorPickerDialogLayout.findViewById(R.id.tile_index2);
        tile3 = mColorPickerDialogLayout.findViewById(R.id.tile_index3);
        tile4 = mColorPickerDialogLayout.findViewById(R.id.tile_index4);
        tile5 = mColorPickerDialogLayout.findViewById(R.id.tile_index5);
        tile6 = mColorPickerDialogLayout.findViewById(R.id.tile_index6);
        tile7 = mColorPickerDialogLayout.findViewById(R.id.tile_index7);
        tile8 = mColorPickerDialogLayout.findViewById(R.id.tile_index8);
        tile9 = mColorPickerDialogLayout.findViewById(R.id.tile_index9);
        tile10 = mColorPickerDialogLayout.findViewById(R.id.tile_index10);
        tile11 = mColorPickerDialogLayout.findViewById(R.id.tile_index11);
        tile12 = mColorPickerDialogLayout.findViewById(R.id.tile_index12);
        tile13 = mColorPickerDialogLayout.findViewById(R.id.tile_index13);
        tile14 = mColorPickerDialogLayout.findViewById(R.id.tile_index14);
        tile15 = mColorPickerDialogLayout.findViewById(R.id.tile_index15);
        tile16 = mColorPickerDialogLayout.findViewById(R.id.tile_index16);
        tile17 = mColorPickerDialogLayout.findViewById(R.id.tile_index17);
        tile18 = mColorPickerDialogLayout.findViewById(R.id.tile_index18);

        tile1.setOnClickListener(this);
        tile2.setOnClickListener(this);
        tile3.setOnClickListener(this);
        tile4.setOnClickListener(this);
        tile5.setOnClickListener(this);
        tile6.setOnClickListener(this);
        tile7.setOnClickListener(this);
        tile8.setOnClickListener(this);
        tile9.setOnClickListener(this);
        tile10.setOnClickListener(this);
        tile11.setOnClickListener(this);
        tile12.setOnClickListener(this);
        tile13.setOnClickListener(this);
        tile14.setOnClickListener(this);
        tile15.setOnClickListener(this);
        tile16.setOnClickListener(this);
        tile17.setOnClickListener(this);
        tile18.setOnClickListener(this);

        mSelectImageView = (ImageView) mColorPickerDialogLayout.findViewById(
                R.id.color_picker_select_image);

        setRainbowColorAtLastTile();
        moveSelectImage(COLOR_SELECTED_IDX);
    }

    /**
     * Records the colour and tries to match it to a palette slot. If no match has ever been found,
     * the colour is also written into the custom slot and painted on tile18. For example, on a
     * fresh object an unmatched colour leaves the index alone but fills slot COLOR_SELECTED_IDX
     * and tile18. After any match has set isInDefaultColor, an unmatched colour only updates
     * selectedColor.
     */
    public void setSelectorColor(int color) {
        selectedColor = color;
        setmCurColrIndxAsColor(color);

        if (isInDefaultColor == false) {
            COLORS[COLOR_SELECTED_IDX] = color;
            tile18.setBackgroundColor(color);
        }
    }

    /**
     * Indices past the end of the palette are ignored. A negative index passes the check and
     * throws ArrayIndexOutOfBoundsException.
     */
    public void SetSelectedColorByIndex(int p_nIndex) {
        if (p_nIndex <= (COLORS.length - 1)) {
            setSelectorColor(COLORS[p_nIndex]);
        }
    }

    /**
     * Puts a custom colour in the custom slot and on tile18 without moving the selection image or
     * changing mCurColrIndx.
     */
    public void setOnlyCustomTileColor(int color) {
        isDefaultRainbow = false;
        user_selectedColor = color;
        COLORS[USER_COLOR_SELECTED_IDX] = color;
        tile18.setBackgroundColor(color);
    }

    /**
     * Makes the custom tile the selection: it stores the colour in the custom slot, paints tile18
     * and moves the image to position 17. setmCurColrIndxAsColor may point the index at an earlier
     * preset holding the same colour, but SetCurColorIdx(17) then overrides it, so the index
     * always ends at 17.
     */
    public void SetSelectedColor(int color) {
        mCurColrIndx = USER_COLOR_SELECTED_IDX;
        isInDefaultColor = false;
        isDefaultRainbow = false;
        user_selectedColor = color;
        COLORS[USER_COLOR_SELECTED_IDX] = color;
        setmCurColrIndxAsColor(color);
        SetCurColorIdx(17);
        moveSelectImage(17);
        tile18.setBackgroundColor(color);
    }

    /**
     * Sets the index to the first palette slot equal to the colour and sets isInDefaultColor; if
     * nothing matches, both stay unchanged. The early return keeps the last tile selected when it
     * holds the colour. For example, if slots 3 and 17 hold the same value and the index is 17, it
     * stays 17; with the index at 5, the loop picks 3.
     */
    private void setmCurColrIndxAsColor(int color) {
        int colortablesize = COLORS.length;

        if ((colortablesize > 0) && (COLORS[colortablesize - 1] == color)) {
            if (mCurColrIndx == (colortablesize - 1)) {
                return;
            }
        }

        for (int i = 0; i < colortablesize; i++) {
            if (COLORS[i] == color) {
                mCurColrIndx = i;
                isInDefaultColor = true;
                break;
            }
        }

    }

    /**
     * Returns the custom colour when the custom index is current, and selectedColor otherwise.
     * Both branches of the inner conditional yield selectedColor, so a 0 simply passes through.
     */
    public int getSelectorColor() {
        return (mCurColrIndx == USER_COLOR_SELECTED_IDX) ? user_selectedColor
                : ((selectedColor == 0) ? 0 : selectedColor);
    }

    /**
     * Sets selectedColor only when the colour appears in the palette, and moves the index to the
     * first match unless the custom slot is current; an unmatched colour changes nothing. The
     * image is not moved here; moveSelectImageAtCurrentIndex does that afterwards.
     */
    public void setColor(int color) {
        int nSize = COLORS.length;

        for (int i = 0; i < nSize; i++) {
            if (COLORS[i] == color) {

                // Keep the custom tile selected; otherwise select the matching tile.
                if (mCurColrIndx != COLOR_SELECTED_IDX) {
                    mCurColrIndx = i;
                }

                selectedColor = color;
                break;
            }
        }
    }

    public int getColumnCount() {
        return COLOR_COLUMN_NUM;
    }

    public int GetCurColorIdx() {
        return mCurColrIndx;
    }

    /**
     * Returns the content description of the tile at the current index, or an empty string for an
     * index outside 0 to 17. Each tile needs a content description set, because toString is called
     * on it directly.
     */
    public String getCurColorDescription() {
        String result = "";
        switch (mCurColrIndx) {
            case 0:
                result = tile1.getContentDescription().toString();
                break;
            case 1:
                result = tile2.getContentDescription().toString();
                break;
            case 2:
                result = tile3.getContentDescription().toString();
                break;
            case 3:
                result = tile4.getContentDescription().toString();
                break;
            case 4:
                result = tile5.getContentDescription().toString();
                break;
            case 5:
                result = tile6.getContentDescription().toString();
                break;
            case 6:
                result = tile7.getContentDescription().toString();
                break;
            case 7:
                result = tile8.getContentDescription().toString();
                break;
            case 8:
                result = tile9.getContentDescription().toString();
                break;
            case 9:
                result = tile10.getContentDescription().toString();
                break;
            case 10:
                result = tile11.getContentDescription().toString();
                break;
            case 11:
                result = tile12.getContentDescription().toString();
                break;
            case 12:
                result = tile13.getContentDescription().toString();
                break;
            case 13:
                result = tile14.getContentDescription().toString();
                break;
            case 14:
                result = tile15.getContentDescription().toString();
                break;
            case 15:
                result = tile16.getContentDescription().toString();
                break;
            case 16:
                result = tile17.getContentDescription().toString();
                break;
            case 17:
                result = tile18.getContentDescription().toString();
                break;
            default:
        }
        return result;
    }

    /**
     * Changes only the index; the selection image stays where it is until one of the placement
     * methods runs.
     */
    public void SetCurColorIdx(int _idx) {
        mCurColrIndx = _idx;
    }


    /**
     * Maps the clicked tile's id to its 0-based position, moves the image there (which also sets
     * mCurColrIndx), and takes selectedColor from COLORS_18 at that position. Clicking tile18
     * stores COLORS_18[17], but if 17 is the custom index, getSelectorColor then returns
     * user_selectedColor instead. Ids not listed fall through and nothing changes.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tile_index1: {
                moveSelectImage(0);
                selectedColor = COLORS_18[0];
                break;
            }

            case R.id.tile_index2: {
                moveSelectImage(1);
                selectedColor = COLORS_18[1];
                break;
            }

            case R.id.tile_index3: {
                moveSelectImage(2);
                selectedColor = COLORS_18[2];
                break;
            }

            case R.id.tile_index4: {
                moveSelectImage(3);
                selectedColor = COLORS_18[3];
                break;
            }

            case R.id.tile_index5: {
                moveSelectImage(4);
                selectedColor = COLORS_18[4];
                break;
            }

            case R.id.tile_index6: {
                moveSelectImage(5);
                selectedColor = COLORS_18[5];
                break;
            }

            case R.id.tile_index7: {
                moveSelectImage(6);
                selectedColor = COLORS_18[6];
                break;
            }

            case R.id.tile_index8: {
                moveSelectImage(7);
                selectedColor = COLORS_18[7];
                break;
            }

            case R.id.tile_index9: {
                moveSelectImage(8);
                selectedColor = COLORS_18[8];
                break;
            }

            case R.id.tile_index10: {
                moveSelectImage(9);
                selectedColor = COLORS_18[9];
                break;
            }

            case R.id.tile_index11: {
                moveSelectImage(10);
                selectedColor = COLORS_18[10];
                break;
            }

            case R.id.tile_index12: {
                moveSelectImage(11);
                selectedColor = COLORS_18[11];
                break;
            }

            case R.id.tile_index13: {
                SetCurColorIdx(12);
                moveSelectImage(12);
                selectedColor = COLORS_18[12];
                break;
            }

            case R.id.tile_index14: {
                moveSelectImage(13);
                selectedColor = COLORS_18[13];
                break;
            }

            case R.id.tile_index15: {
                moveSelectImage(14);
                selectedColor = COLORS_18[14];
                break;
            }

            case R.id.tile_index16: {
                moveSelectImage(15);
                selectedColor = COLORS_18[15];
                break;
            }

            case R.id.tile_index17: {
                moveSelectImage(16);
                selectedColor = COLORS_18[16];
                break;
            }

            case R.id.tile_index18: {
                moveSelectImage(17);
                selectedColor = COLORS_18[17];
                break;
            }
        }
    }

    /**
     * Sets the index and places the image at column index % COLOR_COLUMN_NUM and row index /
     * COLOR_COLUMN_NUM, each step being a tile size plus the gap. For example, with 6 columns,
     * width 40 and gap 4, index 13 gives column 1 and a horizontal margin of 44, and row 2 gives a
     * top margin of 2 × (height + 4). The image's params must be RelativeLayout.LayoutParams, or
     * the cast throws ClassCastException.
     */
    public void moveSelectImage(int index) {
        SetCurColorIdx(index);
        LayoutParams params = (LayoutParams) mSelectImageView.getLayoutParams();

        // For RTL language, change margin setting.
        if (EmailFeature.isRTLLanguage()) {
            // Each branch writes only one horizontal margin; the other side keeps whatever value
            // it already had.
            params.rightMargin = (COLOR_TILE_WIDTH_SIZE + TILE_SIZE_ADD_VALUE)
                    * (index % COLOR_COLUMN_NUM);

        } else {
            params.leftMargin = (COLOR_TILE_WIDTH_SIZE + TILE_SIZE_ADD_VALUE)
                    * (index % COLOR_COLUMN_NUM);
        }
        params.topMargin = (COLOR_TILE_HEIGHT_SIZE + TILE_SIZE_ADD_VALUE)
                * (index / COLOR_COLUMN_NUM);
        // Setting the params again is what makes the view lay itself out with the changed margins.
        mSelectImageView.setLayoutParams(params);
    }

    /**
     * Same placement as moveSelectImage but at the existing index, for use after setColor or
     * SetCurColorIdx. It also moves accessibility focus onto that tile when
     * PackageInfo.isTalkBackAvailable reports true.
     */
    public void moveSelectImageAtCurrentIndex() {
        LayoutParams params = (LayoutParams) mSelectImageView.getLayoutParams();

        // For RTL language, change margin setting.
        if (EmailFeature.isRTLLanguage()) {
            params.rightMargin = (COLOR_TILE_WIDTH_SIZE + TILE_SIZE_ADD_VALUE)
                    * (mCurColrIndx % COLOR_COLUMN_NUM);
        } else {
            params.leftMargin = (COLOR_TILE_WIDTH_SIZE + TILE_SIZE_ADD_VALUE)
                    * (mCurColrIndx % COLOR_COLUMN_NUM);
        }
        params.topMargin = (COLOR_TILE_HEIGHT_SIZE + TILE_SIZE_ADD_VALUE)
                * (mCurColrIndx / COLOR_COLUMN_NUM);
        mSelectImageView.setLayoutParams(params);
        if (PackageInfo.isTalkBackAvailable(mContext)) {
            descriptionToSpeechByIndex(mCurColrIndx);
        }

    }

    /**
     * Wraps the cached gradient bitmap in a new BitmapDrawable and sets it as tile18's background,
     * replacing any solid colour. The bitmap is created only while the field is null.
     */
    private void setRainbowColorAtLastTile() {

        int[] colors = TILE_RAINBOWS;
        float[] positions = TILE_RAINBOW_POSITIONS;

        if (rainbow == null) {

            // RGB_565 stores no alpha channel; dithering in the paint below softens banding from
            // the reduced colour depth.
            rainbow = Bitmap.createBitmap(COLOR_TILE_WIDTH_SIZE, COLOR_TILE_HEIGHT_SIZE,
                    Bitmap.Config.RGB_565);
            Canvas c = new Canvas(rainbow);
            // The gradient runs along x from 0 to the tile width and is constant in y; CLAMP
            // repeats the edge colours beyond those bounds.
            LinearGradient gradient = new LinearGradient(0.0F, 0.0F, Integer
                    .valueOf(COLOR_TILE_WIDTH_SIZE).floatValue(), 0.0F, colors, positions,
                    TileMode.CLAMP);

            Paint p = new Paint();
            p.setShader(gradient);
            p.setStyle(Paint.Style.FILL);
            p.setDither(true);
            c.drawRect(new Rect(0, 0, COLOR_TILE_WIDTH_SIZE, COLOR_TILE_HEIGHT_SIZE), p);
        }
        BitmapDrawable bd = new BitmapDrawable(rainbow);

        tile18.setBackground(bd);
    }

    /**
     * Restores the gradient and clears the custom colour and its flag. The palette's custom slot
     * and mCurColrIndx are left as they were.
     */
    public void resetLastTile() {
        setRainbowColorAtLastTile();
        user_selectedColor = 0;
        isDefaultRainbow = true;
    }

    public boolean isDefaultRainbow() {
        return isDefaultRainbow;
    }

    /**
     * Moves accessibility focus to the current tile without moving the selection image.
     */
    public void onlyDescriptionToSpeechCurrentIndex() {
        if (PackageInfo.isTalkBackAvailable(mContext)) {
            descriptionToSpeechByIndex(mCurColrIndx);
        }
    }

    /**
     * Asks the tile at the given index to take accessibility focus, so a running screen reader
     * announces its content description. Indices outside 0 to 17 do nothing.
     */
    private void descriptionToSpeechByIndex(int index) {
        switch (index) {
            case 0: {
                tile1.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                        null);
                break;
            }

            case 1: {
                tile2.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                        null);
                break;
            }

            case 2: {
                tile3.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                        null);
                break;
            }

            case 3: {
                tile4.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                        null);
                break;
            }

            case 4: {
                tile5.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                        null);
                break;
            }

            case 5: {
                tile6.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                        null);
                break;
            }

            case 6: {
                tile7.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                        null);
                break;
            }

            case 7: {
                tile8.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                        null);
                break;
            }

            case 8: {
                tile9.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                        null);
                break;
            }

            case 9: {
                tile10.performAccessibilityAction(
                        AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                break;
            }

            case 10: {
                tile11.performAccessibilityAction(
                        AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                break;
            }

            case 11: {
                tile12.performAccessibilityAction(
                        AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                break;
            }

            case 12: {
                tile13.performAccessibilityAction(
                        AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                break;
            }

            case 13: {
                tile14.performAccessibilityAction(
                        AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                break;
            }

            case 14: {
                tile15.performAccessibilityAction(
                        AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                break;
            }

            case 15: {
                tile16.performAccessibilityAction(
                        AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                break;
            }

            case 16: {
                tile17.performAccessibilityAction(
                        AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                break;
            }

            case 17: {
                tile18.performAccessibilityAction(
                        AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                break;
            }
        }
    }

}
