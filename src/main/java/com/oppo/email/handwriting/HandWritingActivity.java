/*
 * Turns finger strokes into a line of handwritten "characters" inside an edit text, then saves
 * them as note data and a screenshot. Strokes arrive through the finger-paint listener into a
 * pending word object. A 380 ms delayed handler message then scales that word's points into a
 * small bitmap and inserts it as an image span at the caret. mHandWritingData's word list is kept
 * index-aligned with the edit text: every inserted image span, space or newline also adds one word
 * at the same position, and a delete removes both. On resume the list is rebuilt into the edit
 * text from saved state or from a file, after rescaling to the current text height.
 */
package com.oppo.email.handwriting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.android.email.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Flushes pending strokes with makeSureGenerateText before any button action, save or back press,
 * so the word list and the text never differ by a word that is still waiting.
 */
public class HandWritingActivity extends BaseActivity {

	public static final String TAG = "HandWritingActivity";

	/**
	 * Input stops once the edit text reaches this many lines; see canInput.
	 */
	public static final int MAX_LINE = 11;
	private final String NULL_STRING = "";
	public static final String ENTER_STRING = "\n";
	public static final String SPACE_STRING = " ";

	/**
	 * Stroke width used when drawing words into their small inline bitmaps, in place of the
	 * paint's live width.
	 */
	public static float STROKE_WIDTH_FOR_THUMB = 2.5F;

	/* 左右两边的留空 */
	public static float IMAGE_TEXT_SIDE_SPACE = 4.0F;
	/**
	 * Height in pixels of each inline word bitmap; initStatics replaces these defaults from
	 * dimension resources.
	 */
	public static int TEXT_HEIGTH = 50;
	public static float TEXT_LINE_SPACE = 12.0F;
	public static int TEXT_MIN_HEIGHT_IN_SCREEN = 150;
	/**
	 * Character codes that the edit text's input filter lets through; any other input is replaced
	 * by an empty string.
	 */
	private final int SPANNED_CODE = 65532;
	private final int ENTER_CODE = 10;
	private final int SPACE_CODE = 32;
	private VerticalSeekBar mVerticalSeekBar;

	/**
	 * Must run before the activity lays out text, since onCreate, initViews and the scaling code
	 * all read these values. TEXT_MIN_HEIGHT_IN_SCREEN becomes 150 scaled by density, for example
	 * 300 at density 2.
	 */
	public static void initStatics(float density, Resources res) {
		TEXT_HEIGTH = (int) res.getDimension(R.dimen.handwriting_imagetext_height);
		TEXT_LINE_SPACE = (int) res.getDimension(R.dimen.handwriting_imagetext_linespace);
		TEXT_MIN_HEIGHT_IN_SCREEN = (int) (150.0F * density);
		STROKE_WIDTH_FOR_THUMB = res.getDimension(R.dimen.handwriting_thumb_stroke_width);
		IMAGE_TEXT_SIDE_SPACE = (int) res.getDimension(R.dimen.handwriting_imagetext_side_space);
	}

	protected MyEditText mEditText;

	private HandWritingFingerPaintView mFingerPaintView;
	private Context mContext;
	private boolean mIsFilter = true;
	private HandWritingData mHandWritingData = null;
	/**
	 * Collects the strokes of the word being written; generateText commits it and replaces it with
	 * a fresh object.
	 */
	private HandWritingWordData nowHandWritingWordData = new HandWritingWordData();
	private Handler mHandler;

	/**
	 * Delay in milliseconds after a touch-up before the pending strokes are turned into a word, so
	 * one word can be written with several strokes.
	 */
	private static final int INTERVAL_FOR_TOUCH_UP = 380;
	public static final byte MSG_CLEAR_FINGER_PAINT_VIEW = 1;
	public static final byte MSG_HANDLE_TOUCHUP_DELAYED = 2;
	public static final byte MSG_LOAD_DATA_FROM_FILE = 3;

	private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The character before the caret and its word entry are removed together to keep the
			// two sequences aligned; a caret at 0 does nothing.
			case R.id.handwriting_delete_btn:
				makeSureGenerateText();
				if (mEditText != null && !mFingerPaintView.isFingerMoving()) {
					synchronized (mEditText) {
						int nowPosition = mEditText.getSelectionStart();
						if (nowPosition == 0)
							return;
						Editable mEditable = mEditText.getEditableText();
						mEditable.delete(nowPosition - 1, nowPosition);
						mHandWritingData.getWordsData().remove(nowPosition - 1);
						mEditText.setSelection(nowPosition - 1);
						setChange(true);
						refreshDeleteBtnState();
					}
				}
				break;
			// Space and newline go through addText, which inserts a single character and a type 1
			// word with that character.
			case R.id.handwriting_space_btn:
				makeSureGenerateText();
				if (mEditText != null && canInput()) {
					setFilter(false);
					addText(SPACE_STRING);
				}
				break;
			case R.id.handwriting_breakline_btn:
				makeSureGenerateText();
				if (mEditText != null && canInput()) {
					setFilter(false);
					addText(ENTER_STRING);
				}
				break;
			// The button's selected state tracks whether the picker is open; closing it applies
			// any chosen color through hideColorPicker.
			case R.id.handwriting_colorbox_btn:
				makeSureGenerateText();
				v.setSelected(!v.isSelected());
				if (v.isSelected()) {
					showColorPicker(mFingerPaintView.getPenColor());
				} else {
					hideColorPicker();
				}
				break;
			}
		}
	};

	private View deleteBtn;

	/**
	 * Each touch-up restarts the delay timer, so strokes keep collecting in nowHandWritingWordData
	 * until the finger has been lifted for 380 ms.
	 */
	private FingerPaintView.FingerPaintListener mListenerForFingerPaint = new FingerPaintView.FingerPaintListener() {
		@Override
		public void onTouchDown() {
			// 按下后获取焦点
			mEditText.requestFocus();
			hideColorPicker();
		}

		@Override
		public void onTouchUp() {
			// When the line limit is reached, strokes are not copied, but the timer is still
			// rescheduled so the drawing is cleared.
			if (canInput()) {
				mFingerPaintView.getPathData(nowHandWritingWordData);
				handleTouchUpDelayed();
			} else {
				handleTouchUpDelayed();
			}
		}
	};

	/**
	 * Moves the caret to the text offset under the lifted finger, which sets where the next word
	 * is inserted.
	 */
	class MyOnTouchEventLitsener implements HandWritingFingerPaintView.OnTouchEventLitsener {
		@Override
		public void onActionUp(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			mEditText.setSelection(mEditText.getOffsetForPoint(x, y));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_compose);
		mContext = getApplicationContext();
		initViews();
		// State saved by onSaveInstanceState is restored here; loadDataFromFile later sees a
		// non-null object and rebuilds the text from it instead of reading the file.
		if (savedInstanceState != null) {
			mHandWritingData = (HandWritingData) savedInstanceState.getSerializable("save_1");
		}
		LinearLayout layout = (LinearLayout) findViewById(R.id.handwriting_view);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mFingerPaintView = new HandWritingFingerPaintView(this);
		layout.addView(mFingerPaintView, params);
		mFingerPaintView.setListener(mListenerForFingerPaint);
		mFingerPaintView.setOnTouchEventLitsener(new MyOnTouchEventLitsener());
		int width = G.SCREEN_WIDTH;
		// The paint view gets the full screen width and the screen height minus the status bar and
		// 52 dp, for example 1080 by 1920 − 63 − 156 = 1701 at density 3.
		int height = G.SCREEN_HEIGHT - G.STATUS_BAR_HEIGHT - (int) (52.0F * G.DENSITY);
		mFingerPaintView.init(width, height);

		mHandler = new Handler();
		refreshDeleteBtnState();
	}

	/**
	 * Loading runs on every resume and rebuilds the edit text from mHandWritingData each time.
	 */
	@Override
	protected void onResume() {
		loadDataFromFile();
		super.onResume();
		mEditText.addTextChangedListener(new MyTextWatcher());
	}

	class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		/**
		 * Keeps the vertical seek bar in step with the text: hidden when the laid-out text fits,
		 * else set to the inverted scroll fraction.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			int editHeight = mEditText.getHeight();
			int lines = mEditText.getLineCount();
			int editLayoutHeight;
			if (mEditText.getLayout() == null) {
				editLayoutHeight = mEditText.getHeight();
			} else {
				editLayoutHeight = mEditText.getLayout().getHeight();

			}
			if (editHeight >= editLayoutHeight) {
				mVerticalSeekBar.setVisibility(View.GONE);
			} else {
				mVerticalSeekBar.setVisibility(View.VISIBLE);
				int nowY = mEditText.getScrollY();

				int max = mVerticalSeekBar.getMax();
				int scrollHeight =
						editLayoutHeight - mEditText.getHeight()
								+ mEditText.getPaddingBottom() + mEditText.getPaddingTop();
				// Progress is inverted, so the top of the text maps to max. With max 100, scroll
				// range 400 and scrollY 100, progress is 100 − 25 = 75.
				int progress = (int) (max - (float) nowY * max / scrollHeight);
				// When the caret is on the last line, the bar is forced to 0, the bottom end.
				if (mEditText.getLayout().getLineForOffset(mEditText.getSelectionEnd()) == lines - 1) {
					progress = 0;
				}
				mVerticalSeekBar.setProgress(progress);
			}
		}

	}

	class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
			int y = getEditTextY(seekBar, progress);
			mEditText.scrollTo(0, y);
			mEditText.invalidate();
		}

		/**
		 * Inverse of the watcher's mapping: progress 75 of 100 with a 400 px range gives 400 × 25
		 * / 100 = 100 px of scroll.
		 */
		private int getEditTextY(final SeekBar seekBar, final int progress) {
			int max = seekBar.getMax();
			int editLayoutHeight = mEditText.getLayout().getHeight();
			int scrollHeight =
					editLayoutHeight - mEditText.getHeight() + mEditText.getPaddingBottom()
							+ mEditText.getPaddingTop();
			int y = (int) (scrollHeight * (((float) max - progress) / max));
			return y;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("save_1", mHandWritingData);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		mEditText = (MyEditText) findViewById(R.id.edit_text);
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideSoftInput();
				}
			}
		});
		// Only text whose first character is an image-span code, a newline or a space is accepted,
		// so soft-keyboard typing cannot reach the text.
		mEditText.setFilters(new InputFilter[] {
			new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end,
						Spanned dest, int dstart, int dend) {
					if (source.length() > 0) {
						int charCode = source.charAt(0);
						switch (charCode) {
						case SPANNED_CODE:
						case ENTER_CODE:
						case SPACE_CODE:
							return source;

						}
					}
					source = NULL_STRING;
					return source;
				}
			}
		});
		mEditText.setTextSize(20.0F * G.DENSITY);
		// With a multiplier of 0, the added spacing term alone sets the line step, sized for a
		// word bitmap plus its gap.
		mEditText.setLineSpacing((TEXT_HEIGTH + TEXT_LINE_SPACE) / G.DENSITY, 0.0F);

		View breakline = findViewById(R.id.handwriting_breakline_btn);
		breakline.setOnClickListener(mBtnClickListener);

		// 设置手写带颜色的笔
		View colorbox = findViewById(R.id.handwriting_colorbox_btn);
		colorbox.setOnClickListener(mBtnClickListener);

		deleteBtn = findViewById(R.id.handwriting_delete_btn);
		deleteBtn.setOnClickListener(mBtnClickListener);

		// 添加空格按钮
		View addSpace = findViewById(R.id.handwriting_space_btn);
		addSpace.setOnClickListener(mBtnClickListener);

		// 添加滑动条
		mVerticalSeekBar = (VerticalSeekBar) findViewById(R.id.slide_bar);
		mVerticalSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
	}

	/**
	 * Runs whenever the edit text gains focus, so the soft keyboard stays hidden while the user
	 * writes.
	 */
	protected void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); // 强制隐藏键盘
	}

	protected void setFilter(boolean b) {
		mIsFilter = b;
	}

	protected boolean isFilter() {
		return mIsFilter;
	}

	@Override
	protected void onPause() {
		Setting setting = Setting.getInstance(this);
		if (setting != null) {
			setting.setHWPenColor(mFingerPaintView.getPenColor());
		}
		super.onPause();
	}

	/**
	 * Inserts one character at the caret. The matching type 1 word is added only if the caret
	 * index lies within the word list; otherwise the caret is not advanced.
	 */
	public void addText(String text) {

		int nowPosition = mEditText.getSelectionStart();
		Editable mEditable = mEditText.getEditableText();
		mEditable.insert(nowPosition, text);
		HandWritingWordData hwd = new HandWritingWordData();
		hwd.setType(1);
		hwd.setText(text.charAt(0));
		if (nowPosition >= 0 && nowPosition <= mHandWritingData.getWordsData().size()) {
			mHandWritingData.getWordsData().add(nowPosition, hwd);
			mEditText.setSelection(nowPosition + 1);
		}
		setChange(true);
		refreshDeleteBtnState();
	}

	private void clearFingerView() {
		if (mFingerPaintView != null) {
			mFingerPaintView.empty();
			mFingerPaintView.invalidate();
		}
	}

	protected void clearData() {
		if (mHandWritingData != null) {
			mHandWritingData.clear();
		}
	}

	/**
	 * Returns false when the edit text is missing or already holds 11 lines.
	 */
	protected boolean canInput() {
		return mEditText != null && mEditText.getLineCount() < MAX_LINE;
	}

	/**
	 * If a delayed touch-up is still queued, it is cancelled and handled now, with the paint view
	 * disabled while generating and clearing.
	 */
	protected void makeSureGenerateText() {
		if (mMyHandler.hasMessages(MSG_HANDLE_TOUCHUP_DELAYED)) {
			mMyHandler.removeMessages(MSG_HANDLE_TOUCHUP_DELAYED);
			mFingerPaintView.setClickable(false);
			mFingerPaintView.setEnabled(false);
			generateText();
			clearFingerView();
			mFingerPaintView.setClickable(true);
			mFingerPaintView.setEnabled(true);
		}
	}

	// 延迟处理松开事件
	protected void handleTouchUpDelayed() {
		// Removing first keeps at most one pending touch-up message, so the 380 ms delay counts
		// from the latest stroke.
		mMyHandler.removeMessages(MSG_HANDLE_TOUCHUP_DELAYED);
		mMyHandler.sendEmptyMessageDelayed(MSG_HANDLE_TOUCHUP_DELAYED, INTERVAL_FOR_TOUCH_UP);
	}

	/**
	 * Locks on mEditText, as the delete path does, so word insertion and deletion do not
	 * interleave.
	 */
	private void generateText() {
		synchronized (mEditText) {
			if (mFingerPaintView.hasData() && canInput()) {// 保证有数据时才进行保存,退出时。
				mCurTextWidth = scaleLastWordData();
				if (mCurTextWidth > 0) {
					Spanned sp = Html.fromHtml("<img src=''/>", imageGetter2, null);
					if (null != sp) { // sp可能由于bitmap的size过大，出现OOM
						setFilter(false);
						int nowPosition = mEditText.getSelectionStart();
						Editable mEditable = mEditText.getEditableText();
						mEditable.insert(nowPosition, sp);
						// The scaled width is stored with the word so prepareBitmapForLoad can
						// size its bitmap when the note is loaded again.
						nowHandWritingWordData.setTextWidth(mCurTextWidth);
						if (nowPosition >= 0
								&& nowPosition <= mHandWritingData.getWordsData().size()) {
							mHandWritingData.getWordsData().add(nowPosition,
									nowHandWritingWordData);
							mEditText.setSelection(nowPosition + 1);
						}
						refreshDeleteBtnState();
					}
				}
				// A fresh word is started whether or not insertion succeeded, so strokes that gave
				// no bitmap are dropped.
				nowHandWritingWordData = new HandWritingWordData();
				nowHandWritingWordData.setType(0);
			}
		}
	}

	/**
	 * Gated by the superclass's onSave. With no handwritten word, the activity finishes without
	 * writing. Otherwise it writes only when G.isStorageNotEnough is false for the data size plus
	 * the screenshot estimate.
	 */
	@Override
	protected boolean onSave() {
		boolean ret = false;
		if (super.onSave()) {
			makeSureGenerateText();
			if (!hasHandWritingData() || mFingerPaintView == null) {
				finish();
			} else {
				int screenshotsize = getScreenShotSize();
				if (G.isStorageNotEnough(mHandWritingData.getStorageSize() + screenshotsize,
						mContext)) {
					G.showToast(this, R.string.toast_not_enough_storage);
				} else {
					doSaveData(mHandWritingData);
					doSuccessSaved(0);
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Like onSave, but it never finishes the activity and does not call doSuccessSaved.
	 */
	protected boolean onCompleteSave() {
		boolean ret = false;
		if (super.onSave()) {
			makeSureGenerateText();
			if (hasHandWritingData() && mFingerPaintView != null) {
				int screenshotsize = getScreenShotSize();
				if (G.isStorageNotEnough(mHandWritingData.getStorageSize() + screenshotsize,
						mContext)) {
					G.showToast(this, R.string.toast_not_enough_storage);
				} else {
					doSaveData(mHandWritingData);
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Reuses the paint view's folder id and file name when it has them and creates random ones
	 * otherwise. The screenshot path is derived from the data path.
	 */
	private void doSaveData(HandWritingData mHandWritingData) {
		// 给主题一个子目录
		mGuid = mFingerPaintView.getGuid();
		String path;
		if (mGuid == null) {
			mGuid = RandomGUID.createGuid();
			path = G.createNoteFloder(mGuid, mContext);
		} else {
			path = G.getNoteFolderPath(mGuid, mContext);
		}
		mDataSaveFilename = mFingerPaintView.getDataSaveFilename();
		if (mDataSaveFilename == null) {
			mDataSaveFilename = RandomGUID.createGuid();
		}
		path += mDataSaveFilename;
		String screenShotPath = G.getThumbFilePath(path);

		// A note with no handwritten word has its data file and screenshot deleted instead of
		// written.
		if (mHandWritingData.getWordsData().size() > 0 && mHandWritingData.hasHandWriteWord()) {
			mHandWritingData.saveNoteData(path);
			saveScreenshot(screenShotPath);
		} else {
			FileUtil.deleteFile(path);
			FileUtil.deleteFile(screenShotPath);
		}
	}

	/**
	 * Builds the pending word's path from its already scaled points, at scale 1.
	 */
	private void setPathOfSingleText(Path path) {
		path.reset();
		int pathSum = nowHandWritingWordData.getPathList().size();
		for (int pathIndex = 0; pathIndex < pathSum; pathIndex++) {
			setPath(path, nowHandWritingWordData.getPathList().get(pathIndex), 1.0F);
		}
	}

	/**
	 * Width of the word being inserted, set by generateText just before Html.fromHtml calls
	 * imageGetter2.
	 */
	private int mCurTextWidth;
	private Html.ImageGetter imageGetter2 = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			if (mFingerPaintView != null) {
				int testwidth = mCurTextWidth;
				if (testwidth > 0) {
					Path path = new Path();
					setPathOfSingleText(path);
					try {
						// Draws the pending word into a mCurTextWidth by TEXT_HEIGTH bitmap. Any
						// error, including running out of memory, leaves d null.
						Bitmap drawBitmap = Bitmap.createBitmap(testwidth, TEXT_HEIGTH,
								Bitmap.Config.ARGB_4444);
						Canvas canvas = new Canvas(drawBitmap);
						Paint paint = mFingerPaintView.getPaint();
						// The thumbnail stroke width is set only for this draw and then put back.
						float oldStrokWidth = paint.getStrokeWidth();
						paint.setStrokeWidth(STROKE_WIDTH_FOR_THUMB);
						canvas.drawPath(path, paint);
						paint.setStrokeWidth(oldStrokWidth);
						d = ImageUtil.BitmapToDrawable(drawBitmap);
						d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					} catch (java.lang.OutOfMemoryError e) {
						e.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			return d;
		}
	};

	/**
	 * Rescales the pending strokes in place to the inline text height and returns the bitmap
	 * width, or 0 when the word is not type 0 or its box is too thin.
	 */
	protected int scaleLastWordData() {
		int textWidth = 0;
		if (nowHandWritingWordData.getType() == 0) {
			// The drawn bounds are padded by 1 px on each side and 4 px above and below.
			int left = (int) mFingerPaintView.getDrawLeft() - 1;
			int top = (int) mFingerPaintView.getDrawTop() - 4;
			int right = (int) mFingerPaintView.getDrawRight() + 1;
			int bottom = (int) mFingerPaintView.getDrawBottom() + 4;
			int height = bottom - top;
			int width = right - left;
			if (height > 1 && width > 1) {
				float offsetLeftRight = IMAGE_TEXT_SIDE_SPACE * 2.0F;
				float offsetBottom;
				int MIN_HEIGHT = TEXT_MIN_HEIGHT_IN_SCREEN;
				// Small words are grown to the minimum height, and the added height goes above the
				// box in proportion to the free space above it. Example: box top 196, bottom 264,
				// height 68, view 600, minimum 150 gives (150 − 68) × 196 / 532 ≈ 30, so top is
				// 165 and height 150.
				if (height < MIN_HEIGHT && width < MIN_HEIGHT) {
					offsetBottom =
							(float) (MIN_HEIGHT - height) * top
									/ (mFingerPaintView.getHeight() - bottom + top);
					top = (int) (top - offsetBottom);
					height = MIN_HEIGHT;
				}
				// A box wider than tall is made square by the same rule, so the scale never
				// squeezes a word horizontally.
				if (height < width) {
					offsetBottom =
							(float) (width - height) * top
									/ (mFingerPaintView.getHeight() - bottom + top);
					top = (int) (top - offsetBottom);
					height = width;
				}
				// Continuing the example: 50 / 150 = 0.333 and width 62 give 20, plus 8 px side
				// margins on each side, so 36 px.
				float scaleRate = (float) TEXT_HEIGTH / height;
				textWidth = (int) (width * scaleRate + offsetLeftRight * 2.0F);
				if (textWidth > 0) {
					int pathSum = nowHandWritingWordData.getPathList().size();
					for (int pathIndex = 0; pathIndex < pathSum; pathIndex++) {
						float[] points = nowHandWritingWordData.getPathList().get(pathIndex);
						int len = points.length;
						// Points are stored as x,y pairs: shifted to the box origin, scaled, then
						// x is moved right by one side margin.
						for (int pointIndex = 0; pointIndex < len; pointIndex += 2) {
							points[pointIndex] -= left;
							points[(pointIndex + 1)] -= top;
							points[pointIndex] *= scaleRate;
							points[(pointIndex + 1)] *= scaleRate;
							points[pointIndex] += offsetLeftRight;
						}
					}
				}
			}
		}
		return textWidth;
	}

	/**
	 * The cached image of the edit text is saved at scale 1.0 and then recycled; running out of
	 * memory just skips the screenshot.
	 */
	@Override
	protected void saveScreenshot(String path) {
		try {
			Bitmap bmp = mEditText.getCache(0, 0);
			if (bmp != null) {
				if (null != bmp) {
					FileUtil.saveBmpToFile(ImageUtil.getScaledBitmap4(bmp, 1.0F, 1.0F), path);
				}
				bmp.recycle();
			}
		} catch (java.lang.OutOfMemoryError e) {
		}
	}

	@Override
	protected int getScreenShotSize() {
		int lineCount = mEditText.getLineCount();
		// Estimates the height as lines times line step, capped at the edit text's height. For
		// example, 3 lines × (50 + 12) = 186 px.
		int height = (int) (lineCount * (TEXT_HEIGTH + TEXT_LINE_SPACE));
		if (height > mEditText.getHeight()) {
			height = mEditText.getHeight();
		}
		int size = FileUtil.getFileSizeOfBitmap(G.SCREEN_WIDTH, height);
		return size;
	}

	/**
	 * Creates empty data sized for the current metrics when none is held. Then it reads the note
	 * file only when both ids are set, the file exists and reading succeeds.
	 */
	protected void loadDataFromFile() {
		if (mHandWritingData == null) {
			mHandWritingData = new HandWritingData();
			mHandWritingData.setBgHeight(TEXT_HEIGTH);
			mHandWritingData.setBgWidth(TEXT_MIN_HEIGHT_IN_SCREEN);
			if (TextUtils.isEmpty(mGuid) || TextUtils.isEmpty(mDataSaveFilename)) {
				return;
			}
			String path = G.getNoteFolderPath(mGuid, mContext) + File.separator + mDataSaveFilename;
			if (!FileUtil.isFileExist(path) || !mHandWritingData.readNoteData(path)) {
				return;
			}
		}
		// Saved points are rescaled before bitmaps are drawn, so notes written on a screen with
		// another text height fit this one.
		adjustPathDataIfScreenSizeUnsame(mHandWritingData, TEXT_HEIGTH,
				TEXT_MIN_HEIGHT_IN_SCREEN);
		prepareBitmapForLoad();
		mEditText.setText("");
		mEditText.setSelection(0);
		if (mBitmapCacheForLoad != null) {
			int cacheSize = mBitmapCacheForLoad.size();
			LinkedList<HandWritingWordData> wordsData = mHandWritingData.getWordsData();
			int wordSize = wordsData.size();
			int cacheIndex = 0;
			// Image spans use their decimal index into the bitmap cache as the source. The loop
			// stops at a type 0 word once no cached bitmap is left.
			for (int wordIndex = 0; wordIndex < wordSize
					&& (wordsData.get(wordIndex).getType() != 0 || cacheIndex < cacheSize); wordIndex++) {
				if (wordsData.get(wordIndex).getType() == 0) {
					mEditText.append(Html.fromHtml("<img src='" + cacheIndex + "'/>",
							imageGetterForLoad2, null));
					cacheIndex++;
				} else {
					char text[] = {
						wordsData.get(wordIndex).getText()
					};
					mEditText.append(new String(text));
				}
			}
			// The cache is needed only while appending, so it is dropped right after and the caret
			// moves to the end.
			mEditText.setSelection(mEditText.length());
			mBitmapCacheForLoad.clear();
			mBitmapCacheForLoad = null;
			if (mEditText.length() > 0) {
				deleteBtn.setEnabled(true);
			}
		}
	}

	private ArrayList<Bitmap> mBitmapCacheForLoad = null;

	/**
	 * Draws one bitmap per type 0 word, in list order, so cache index k belongs to the k-th
	 * handwritten word.
	 */
	private void prepareBitmapForLoad() {
		mBitmapCacheForLoad = new ArrayList<Bitmap>();
		int maxHeightOrWidth = mHandWritingData.getBgHeight();
		Canvas canvas = new Canvas();
		Path path = new Path();
		Paint paint = mFingerPaintView.getPaint();
		int oldColor = paint.getColor();
		float oldStrokWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(STROKE_WIDTH_FOR_THUMB);
		LinkedList<HandWritingWordData> wordsData = mHandWritingData.getWordsData();
		int size = wordsData.size();
		for (int wordIndex = 0; wordIndex < size; wordIndex++) {
			HandWritingWordData word = wordsData.get(wordIndex);
			if (word != null && word.getType() == 0) {
				int width = word.getTextWidth();
				// Words saved without a width fall back to a square of the background height.
				if (width <= 0) {
					width = maxHeightOrWidth;
				}
				Bitmap drawBitmap = Bitmap.createBitmap(width, maxHeightOrWidth,
						Bitmap.Config.ARGB_4444);
				canvas.setBitmap(drawBitmap);
				path.reset();
				int pathSum = word.getPathList().size();
				for (int pathIndex = 0; pathIndex < pathSum; pathIndex++) {
					setPath(path, word.getPathList().get(pathIndex), 1.0F);
				}
				// Each word is drawn in its own pen color. The paint's original color and stroke
				// width are restored after the loop.
				if (paint.getColor() != word.getPenColor()) {
					paint.setColor(word.getPenColor());
				}
				canvas.drawPath(path, paint);
				mBitmapCacheForLoad.add(drawBitmap);
			}
		}
		if (paint.getColor() != oldColor) {
			paint.setColor(oldColor);
		}
		paint.setStrokeWidth(oldStrokWidth);
	}

	/**
	 * Does nothing when the stored background height already matches. For example, stored 60 and
	 * current 50 give 0.833, applied to every point and text width.
	 */
	public static void adjustPathDataIfScreenSizeUnsame(HandWritingData mHandWritingData,
			int curTextHeight, int curTextMinHeightInScreen) {
		if (mHandWritingData != null && curTextHeight != mHandWritingData.getBgHeight()) {
			float scaleRate = (float) curTextHeight / mHandWritingData.getBgHeight();
			scaleWordData(mHandWritingData, scaleRate);
			mHandWritingData.scaleTextWidth(scaleRate);
			mHandWritingData.setBgHeight(curTextHeight);
			mHandWritingData.setBgWidth(curTextMinHeightInScreen);
		}
	}

	/**
	 * Scales both coordinates of every point in type 0 words; type 1 words carry no points and are
	 * skipped.
	 */
	protected static void scaleWordData(HandWritingData mHandWritingData, float scaleRate) {
		int wordSize = mHandWritingData.getWordsData().size();
		for (int wordIndex = 0; wordIndex < wordSize; wordIndex++) {
			HandWritingWordData hwd = mHandWritingData.getWordsData().get(wordIndex);
			if (hwd.getType() == 0) {
				int pathSum = hwd.getPathList().size();
				for (int pathIndex = 0; pathIndex < pathSum; pathIndex++) {
					float[] points = hwd.getPathList().get(pathIndex);
					for (int pointIndex = 0; pointIndex < points.length; pointIndex++) {
						points[pointIndex] *= scaleRate;
					}
				}
			}
		}
	}

	/**
	 * Point arrays hold x,y pairs. One quadTo is added per 4 floats, and the path ends with a line
	 * to the last pair. For 10 floats, end is 4, so one quadTo uses indices 0–3 and lineTo uses 8
	 * and 9.
	 */
	private void setPath(Path path, float[] data, float scaled_rate) {
		path.moveTo(data[0] * scaled_rate, data[1] * scaled_rate);
		int end = data.length - 6;
		for (int i = 0; i < end; i += 4) {
			path.quadTo(data[i] * scaled_rate, data[(i + 1)] * scaled_rate,
					data[(i + 2)] * scaled_rate, data[(i + 3)] * scaled_rate);
		}
		path.lineTo(data[(end + 4)] * scaled_rate, data[(end + 5)] * scaled_rate);
	}

	private Html.ImageGetter imageGetterForLoad2 = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			// The source string is the cache index written by loadDataFromFile.
			int index = Integer.parseInt(source);
			Bitmap bmp = mBitmapCacheForLoad.get(index);
			if (bmp != null) {
				d = ImageUtil.BitmapToDrawable(bmp);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			}
			return d;
		}
	};

	/**
	 * Runs on the main thread. It clears the paint view, commits a pending word after the touch-up
	 * delay, or reloads the note.
	 */
	private Handler mMyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CLEAR_FINGER_PAINT_VIEW:
				if (mFingerPaintView != null) {
					mFingerPaintView.empty();
					mFingerPaintView.invalidate();
				}
				break;
			case MSG_HANDLE_TOUCHUP_DELAYED:
				// While the finger is still moving, the message is dropped; the next touch-up
				// schedules another.
				if (mFingerPaintView == null || mFingerPaintView.isFingerMoving()) {
				} else {
					mFingerPaintView.setClickable(false);
					mFingerPaintView.setEnabled(false);
					generateText();
					clearFingerView();
					mFingerPaintView.setClickable(true);
					mFingerPaintView.setEnabled(true);
				}
				break;
			case MSG_LOAD_DATA_FROM_FILE:
				loadDataFromFile();
				refreshDeleteBtnState();
				break;
			}
		}
	};

	/**
	 * Gives other classes this handler so they can post the message codes defined above.
	 */
	public Handler getMyHandler() {
		return mMyHandler;
	}

	/**
	 * An open color picker is closed first; otherwise the activity goes through the save path.
	 */
	@Override
	public void onBackPressed() {
		if (isColorPickerShowing()) {
			hideColorPicker();
		} else {
			if (G.isStorageNotEnough(G.SCREEN_HEIGHT * G.SCREEN_WIDTH * 8, mContext)) {
				G.showToast(this, R.string.toast_not_enough_storage);
				finish();
			}
			onSave();
		}
	}

	/**
	 * Requires non-empty text and at least one handwritten word in the data.
	 */
	protected boolean hasHandWritingData() {
		return hasData() && mHandWritingData.hasHandWriteWord();
	}

	private boolean hasData() {
		return mEditText != null && mEditText.length() > 0;
	}

	/**
	 * Enables the delete button only while the edit text holds at least one character.
	 */
	protected void refreshDeleteBtnState() {
		View view = findViewById(R.id.handwriting_delete_btn);
		if (view != null) {
			if (hasData()) {
				if (!view.isEnabled()) {
					view.setEnabled(true);
				}
			} else {
				if (view.isEnabled()) {
					view.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Marks the paint view as changed after text edits.
	 */
	public void setChange(boolean isChange) {
		if (mFingerPaintView != null) {
			mFingerPaintView.setChanged(isChange);
		}
	}

	/**
	 * Applies the picker's result to the pen; -1 is treated as no color chosen and leaves the pen
	 * as it is.
	 */
	@Override
	protected int hideColorPicker() {
		int selectedColor = super.hideColorPicker();
		if (selectedColor != -1) {
			int color = mFingerPaintView.getPenColor();
			if (color != selectedColor) {
				mFingerPaintView.setPenColor(selectedColor);
			}
		}
		return selectedColor;
	}
}
