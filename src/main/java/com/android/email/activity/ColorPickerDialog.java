/*
 * Alert dialog for picking a color from a grid of tiles or from a gradient area, with keyboard and
 * D-pad navigation over the tiles. Gradient changes are forwarded to ColorPickerTile through a
 * listener, and callers read the result from getSelectedColor and getCurColorDescription.
 * dispatchKeyEvent moves the selected tile index between rows 0 and 1 and hands focus to the OK
 * and Cancel buttons. onStart snapshots the tile, color and gradient state each time the dialog
 * starts, and onCancel puts that snapshot back.
 */
package com.android.email.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.android.email.R;
import com.android.email.util.EmailFeature;

public class ColorPickerDialog extends AlertDialog {
    private ColorPickerTile mColorTile ;
    private GradientColorPicker gradientView;
    /**
     * Focused view recorded on key down and cleared on key up. A null value on key up means no
     * view had focus when the key went down, or the down event was never seen.
     */
    private View tempView = null;
    /**
     * The mOrg fields hold the snapshot taken in onStart and restored by onCancel.
     */
    private int mOrgGradientX = 0;
    private int mOrgGradientY = 0;
    private int mOrgColor;
    private int mOrgColorIndex;
    /**
     * Tile columns per row, read once from the tile in the constructor and used to turn an index
     * into a row and a column.
     */
    private int columnCount;
    /**
     * Working tile index during key handling, reloaded from the tile on each key down.
     */
    private int mCurColrIndx;
    private boolean mOrgDefaultRainbow;
    private Context mContextCP;
    private Button okButton;
    private Button cancelButton;

    /**
     * Gradient moves push the picked color into the tile view.
     */
    private GradientColorPicker.ColorChangedListener colorChangedListener = new GradientColorPicker.ColorChangedListener() {
        public void onColorChanged(int value) {
            mColorTile.SetSelectedColor(value);
            mColorTile.SetSelectedColor(value);
        }
    };

    public ColorPickerDialog(Context context) {
        super(context);
        mContextCP = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because setView attaches the layout to the dialog.
        ScrollView layout = (ScrollView) inflater.inflate(R.layout.color_picker_dialog, null);
        setView(layout);

        gradientView = (GradientColorPicker)layout.findViewById(R.id.color_gradience);
        gradientView.setColorchangedListener(colorChangedListener);
        gradientView.setContentDescription(context.getString(R.string.custom_color));
        mColorTile = new ColorPickerTile(context, layout);

        ImageView gradientShadow = (ImageView) layout.findViewById(R.id.color_gradience_shadow);
        Drawable mBg = context.getResources().getDrawable(R.drawable.color_area_frame);
        // The frame drawable is turned into a bitmap for the shadow ImageView.
        gradientShadow.setImageBitmap(drawableToBitmap(mBg));
        columnCount = mColorTile.getColumnCount();
    }

    /**
     * A BitmapDrawable yields its own getBitmap result. Any other drawable is drawn at its
     * intrinsic size onto a new ARGB_8888 bitmap, so that size must be positive, since
     * createBitmap rejects widths or heights of zero or less.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    public int getSelectedColor() {
        return mColorTile.getSelectorColor();
    }

    public String getCurColorDescription() {
        return mColorTile.getCurColorDescription();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode;

        boolean rValue = false;
        int action = event.getAction();

        // preIndex is read before any move so that a change of index can be detected after the
        // switch.
        int preIndex = this.mColorTile.GetCurColorIdx();
        okButton = this.getButton(DialogInterface.BUTTON_POSITIVE);
        cancelButton = this.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (action == KeyEvent.ACTION_DOWN) {
            keyCode = event.getKeyCode();
            tempView = getCurrentFocus();
            mCurColrIndx = this.mColorTile.GetCurColorIdx();
            // While a button has focus, only D-pad up is handled here. It makes both buttons
            // unfocusable so focus can return to the tiles, and it reads out the current tile; the
            // key then still goes to the default handling.
            if (okButton.hasFocus() || cancelButton.hasFocus()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // back from the buttons to the color tiles
                        okButton.setFocusable(false);
                        cancelButton.setFocusable(false);
                        okButton.playSoundEffect(SoundEffectConstants.CLICK);
                        this.mColorTile.onlyDescriptionToSpeechCurrentIndex();
                        break;
                }

            } else {
                // ENTER, the four D-pad directions, and D-pad center when the Chinese premium
                // folder feature is on are all treated as tile navigation.
                if (keyCode == KeyEvent.KEYCODE_ENTER ||
                        (EmailFeature.isChinesePremiumFolder(mContextCP) && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) ||
                        keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                        keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN ) {

                    // Index to grid position: with a column count of 9, index 12 is row 1, column
                    // 3.
                    int row = mCurColrIndx / columnCount;
                    int column = mCurColrIndx % columnCount;

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            // Up only moves from row 1 to row 0, and down only from row 0 to row
                            // 1. Down from row 1 instead makes the buttons focusable so focus can
                            // leave the tiles.
                            if(row == 1) {
                                mCurColrIndx -= columnCount;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            if(row == 0) {
                                mCurColrIndx += columnCount;
                            } else if ( row == 1 ) {
                                okButton.setFocusable(true);
                                cancelButton.setFocusable(true);
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // Left is ignored in column 0, and right is ignored from column 8
                            // onward.
                            if (column >= 1 && column <= 8) mCurColrIndx--;
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (column >= 0 && column <= 7) mCurColrIndx++;
                            break;
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            if(EmailFeature.isChinesePremiumFolder(mContextCP)) {
                                okButton.performClick();
                            }
                            break;
                        case KeyEvent.KEYCODE_ENTER:
                            okButton.performClick();
                            break;
                    }

                    // Buttons are made unfocusable again after every handled key except down from
                    // row 1, so they can only be reached from that row.
                    if(keyCode != KeyEvent.KEYCODE_DPAD_DOWN || row != 1 ) {
                        okButton.setFocusable(false);
                        cancelButton.setFocusable(false);
                    }
                    // The tile selection and selector image are updated, with a click sound, only
                    // when the index actually changed.
                    if (preIndex != mCurColrIndx) {
                        okButton.playSoundEffect(SoundEffectConstants.CLICK);
                        this.mColorTile.SetSelectedColorByIndex(mCurColrIndx);
                        this.mColorTile.moveSelectImageAtCurrentIndex();
                    }
                    // handled here; not passed on to the dialog
                    return rValue;
                } else if(keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back restores the onStart snapshot, then falls through to the default
                    // handling.
                    onCancel();
                }
            }
        } else if (action == KeyEvent.ACTION_UP) {

            if (tempView == null) {
                mColorTile.moveSelectImageAtCurrentIndex();
            }
            tempView = null;

        }

        rValue = super.dispatchKeyEvent(event);
        return rValue;
    }

    @Override
    protected void onStart() {
        // Snapshot taken before super.onStart, each time the dialog starts, so onCancel can
        // restore the tile index, color, gradient position and rainbow state.
        mOrgColorIndex = mColorTile.mCurColrIndx;
        mOrgColor = mColorTile.getSelectorColor();
        mOrgGradientX = gradientView.getCurPosX();
        mOrgGradientY = gradientView.getCurPosY();
        mOrgDefaultRainbow = mColorTile.isDefaultRainbow();
        super.onStart();
    }

    /**
     * Restores the onStart snapshot. setSeletorPosition runs first, so when the rainbow state was
     * not the default, the custom tile takes the gradient color at the restored position.
     */
    public void onCancel() {
        mColorTile.moveSelectImage(mOrgColorIndex);
        mColorTile.setColor(mOrgColor);
        gradientView.setSeletorPosition(mOrgGradientX, mOrgGradientY);
        if(mOrgDefaultRainbow){
            mColorTile.resetLastTile();
        }else{
            mColorTile.setOnlyCustomTileColor(gradientView.getColor());
        }
    }
}
