/*
 * Handwriting screens extend this base activity. It reads the note's guid and save filename from
 * the launching intent, or from saved state after recreation, and keeps them across recreation.
 * When a save succeeds, it returns them to the caller as the result. It turns the answers from the
 * exit message boxes into a call to onSave or to one of the discard hooks. It also drives a color
 * picker grid overlay: the mSelectedId index is set by showColorPicker or by a tap, and
 * hideColorPicker turns it into a palette color.
 */
package com.oppo.email.handwriting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.email.R;

public class BaseActivity extends Activity {
    /**
     * Request codes for helper activities started by subclasses; onActivityResult here acts only
     * on the two exit codes and ignores the rest.
     */
    public static final int REQUEST_MESSAGE_BOX_EXIT_NEW_NOTE = 0x0;
    public static final int REQUEST_MESSAGE_BOX_EXIT_MODIFIES = 0x1;
    public static final int REQUEST_COLOR_PICKER = 0x2;
    public static final int REQUEST_MESSAGE_BOX_DELETE = 0x3;
    public static final int REQUEST_MESSAGEBOX_CLEAR_TUYA = 0x4;

    protected String mGuid;
    protected String mDataSaveFilename;

    private View mColorPickerLayout;
    private GridView mColorPicker;
    /**
     * Index into COLOR_IDS of the color picked in the grid; it also decides which cell the adapter
     * draws highlighted.
     */
    private int mSelectedId = 0;
    /**
     * Picker palette as ARGB ints, one grid cell per entry in this order, so a cell's position
     * doubles as its index here.
     */
    public static final int COLOR_IDS[] = new int[]{
            0xFF000000, 0xFFFD0303, 0xFFFD8A03, 0xFF0309FD,
            0xFF7F03FD, 0xFFFC7E72, 0xFFFAD921, 0xFFD3E400,
            0xFF72CE0B, 0xFF38CFEA, 0xFF0888F5, 0xFFCE09FF,
            0xFF824520
    };
    /**
     * Extra and bundle keys shared by the launching intent, the saved instance state and the
     * result intent, so all three must use the same names.
     */
    public static final String COL_GUID = "guid";
    public static final String COL_FILENAME = "filename";
    public static final String COL_TYPE = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G.initStatics(this);
        // A null bundle means a fresh launch, so the values come from the intent; after recreation
        // they come from what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            Intent it = getIntent();
            mGuid = it.getStringExtra(COL_GUID);
            mDataSaveFilename = it.getStringExtra(COL_FILENAME);
        } else {
            mGuid = savedInstanceState.getString(COL_GUID);
            mDataSaveFilename = savedInstanceState.getString(COL_FILENAME);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(COL_GUID, mGuid);
        outState.putString(COL_FILENAME, mDataSaveFilename);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns RESULT_OK with the guid, the filename and the given type under the COL_ keys, then
     * closes the screen, so the caller gets all three at once.
     */
    protected void doSuccessSaved(int attrType) {
        Intent it = new Intent();
        it.putExtra(COL_GUID, mGuid);
        it.putExtra(COL_FILENAME, mDataSaveFilename);
        it.putExtra(COL_TYPE, attrType);
        setResult(RESULT_OK, it);
        this.finish();
    }

    protected int getScreenShotSize() {
        return FileUtil.getFileSizeOfBitmap(G.SCREEN_HEIGHT, G.SCREEN_WIDTH);
    }

    protected void saveScreenshot(String screenShotPath) {
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        // Only confirmed dialogs matter: non-null data means the user chose to save, null data
        // means discard; any other result code, or any other request code, does nothing here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_MESSAGE_BOX_EXIT_NEW_NOTE:
                    if (data != null) {
                        onSave();
                    } else {
                        if (onDiscardNewNote()) {
                        }
                    }
                    break;
                case REQUEST_MESSAGE_BOX_EXIT_MODIFIES:
                    if (data != null) {
                        onSave();
                    } else {
                        if (onDiscardModifies()) {
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Base check that subclasses call before writing: when FileUtil.isMounted reports false it
     * shows a toast and returns false so the caller can stop; otherwise it returns true and leaves
     * the actual saving to the override.
     */
    protected boolean onSave() {
        if (!FileUtil.isMounted()) {
            G.showToast(this, R.string.toast_unmounted);
            return false;
        }
        return true;
    }

    /**
     * Default discard for a new note just closes the activity; subclasses may override to clean up
     * first.
     */
    protected boolean onDiscardNewNote() {
        this.finish();
        return true;
    }

    protected boolean onDiscardModifies() {
        this.finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    protected void showColorPicker(int color) {
        // The grid is set up only on the first call and reused afterwards; the layout must contain
        // the image_gallery_layout and image_gallery views.
        if (null == mColorPickerLayout) {
            mColorPickerLayout = findViewById(R.id.image_gallery_layout);
            mColorPicker = (GridView) findViewById(R.id.image_gallery);
            mColorPicker.setGravity(Gravity.CENTER_HORIZONTAL);
            BaseAdapter adapter = new ImageAdapter(this);
            mColorPicker.setAdapter(adapter);
            mColorPicker.setOnItemClickListener(null);
            int columnWidth = (int) getResources().getDimension(
                    R.dimen.hand_writting_bottom_bar_color_item_width);
            int columnSpaces = (int) getResources().getDimension(
                    R.dimen.hand_writting_bottom_bar_color_space);
            // The grid is sized to fit every column exactly: count × item width plus (count − 1)
            // gaps. For example, 13 cells of 40 px with 8 px gaps give 520 + 96 = 616 px.
            mColorPicker.getLayoutParams().width = adapter.getCount()
                    * columnWidth + (adapter.getCount() - 1) * columnSpaces;
        }
        if (null != mColorPickerLayout) {
            // Preselects the cell whose color equals the pen color exactly; if none matches, the
            // earlier index stays selected.
            for (int i = 0; i < COLOR_IDS.length; i++) {
                if (COLOR_IDS[i] == color) {
                    mSelectedId = i;
                    break;
                }
            }
            mColorPickerLayout.setVisibility(View.VISIBLE);
            mColorPickerLayout.startAnimation(AnimationUtils.loadAnimation(
                    this, R.anim.fade_in_fast));
        }
    }

    /**
     * Returns the selected palette color and hides the grid. It returns -1 when the picker was not
     * showing or the index is out of range. -1 is the int 0xFFFFFFFF, which does not appear in
     * COLOR_IDS, so callers can tell it from a real color.
     */
    protected int hideColorPicker() {
        if (mColorPickerLayout != null
                && mColorPickerLayout.getVisibility() != View.INVISIBLE) {
            mColorPickerLayout.startAnimation(AnimationUtils.loadAnimation(
                    this, R.anim.fade_out_fast));
            mColorPickerLayout.setVisibility(View.INVISIBLE);
            // Clears the selected state of the color box button, if the layout has one, so it no
            // longer looks pressed once the grid is gone.
            View btn = findViewById(R.id.handwriting_colorbox_btn);
            if (btn != null) {
                btn.setSelected(false);
            }
            if (mSelectedId < 0 || mSelectedId >= COLOR_IDS.length) {
                return -1;
            }
            return COLOR_IDS[mSelectedId];
        } else {
            return -1;
        }
    }

    protected int getSelectedColorId() {
        return mSelectedId;
    }

    protected boolean isColorPickerShowing() {
        return mColorPickerLayout != null && mColorPickerLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Supplies one square ImageView per palette entry; the item and id of each position are the
     * position itself.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return COLOR_IDS.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            int ColorWidth = (int) getResources()
                    .getDimension(R.dimen.hand_writting_bottom_bar_color_item_width);
            int ColorPadding = (int) getResources()
                    .getDimension(R.dimen.hand_writting_bottom_bar_color_item_padding);
            ImageView back = new ImageView(mContext);
            back.setLayoutParams(new AbsListView.LayoutParams(ColorWidth,
                    ColorWidth));
            back.setBackgroundResource(R.drawable.selector_hw_color_picker_btn);
            // The highlighted background marks the cell at mSelectedId, so calling
            // notifyDataSetChanged after the index changes moves the highlight.
            if (mSelectedId == position) {
                back.setBackgroundResource(R.drawable.btn_color_item_pressed);
            } else {
                back.setBackgroundResource(R.drawable.btn_color_item_normal);
            }
            back.setPadding(ColorPadding, ColorPadding, ColorPadding,
                    ColorPadding);
            Matrix matrix = new Matrix();
            back.setImageMatrix(matrix);
            back.setScaleType(ImageView.ScaleType.MATRIX);
            // The cell's color is drawn as a ColorDrawable inset by the padding, so the background
            // still shows as a frame around it.
            back.setImageDrawable(new ColorDrawable(COLOR_IDS[position]));
            // The view id carries the position, and the click listener reads it back to know which
            // color was tapped.
            back.setId(position);
            mColorPicker.setGravity(Gravity.CENTER_HORIZONTAL);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the id against the palette bounds, then stores it as the selection,
                    // redraws the grid and closes the picker through hideColorPicker.
                    int position = v.getId();
                    if (position >= 0 && position < COLOR_IDS.length) {
                        mSelectedId = position;
                        ((BaseAdapter) mColorPicker.getAdapter())
                                .notifyDataSetChanged();
                        hideColorPicker();
                    }
                }
            });
            return back;
        }
    }

    public static int getFingerViewWidth() {
        return G.SCREEN_WIDTH;
    }

    /**
     * Subtracts STATUS_BAR_HEIGHT and BOTTOM_BAR_HEIGHT from SCREEN_HEIGHT; the width is the full
     * SCREEN_WIDTH.
     */
    public static int getFingerViewHeight() {
        int hight;
        hight = G.SCREEN_HEIGHT - G.STATUS_BAR_HEIGHT - G.BOTTOM_BAR_HEIGHT;
        return hight;
    }
}
