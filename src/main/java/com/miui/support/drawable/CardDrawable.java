/*
 * Draws a filled rounded-rectangle card beneath whatever the base drawable draws, and reports that
 * shape as its outline and its padding as drawable padding. Settings come either from XML in
 * inflate or from a CardState in the copy constructor. In both paths the live fields are set first
 * and passed to setRadius, then written back into the CardState that getConstantState returns.
 */
package com.miui.support.drawable;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.android.email.R;

public class CardDrawable extends CardStateDrawable {
  private int cardRadius;
  private CardState state;
  private final Paint paint = new Paint();
  private final Rect padding = new Rect();
  /**
   * When false, getOutline defers entirely to the base class outline.
   */
  private boolean supportOutline = true;

  public CardDrawable() {
    state = new CardState();
  }

  public CardDrawable(CardState source, Resources resources) {
    super(source, resources);
    // Copied, so later syncs write into this drawable's own state rather than into source.
    state = new CardState(source);
    applyConstantState(source);
    syncToConstantState();
  }

  /**
   * Writes live fields into state, then base-class fields via syncBaseState; skipping it would let
   * getConstantState hand out stale values.
   */
  private void syncToConstantState() {
    CardState cardState = state;
    cardState.backgroundColor = paint.getColor();
    cardState.cardRadius = cardRadius;
    cardState.paddingLeft = padding.left;
    cardState.paddingTop = padding.top;
    cardState.paddingRight = padding.right;
    cardState.paddingBottom = padding.bottom;
    cardState.radiusMode = radiusMode;
    cardState.supportOutline = supportOutline;
    syncBaseState();
  }

  /**
   * setRadius runs last so it sees the final cardRadius and radiusMode from source.
   */
  private void applyConstantState(CardState source) {
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(source.backgroundColor);
    padding.set(source.paddingLeft, source.paddingTop, source.paddingRight, source.paddingBottom);
    cardRadius = source.cardRadius;
    radiusMode = source.radiusMode;
    supportOutline = source.supportOutline;
    setRadius(cardRadius, radiusMode);
  }

  // Copies the base drawable's state values into the shared constant state
  private void syncBaseState() {
    CardStateDrawable.State baseState = state;
    baseState.stateFlags = stateFlags;
    baseState.cornerRadius = cornerRadius;
    baseState.normalAlpha = normalAlpha;
    baseState.pressedAlpha = pressedAlpha;
    baseState.hoveredAlpha = hoveredAlpha;
    baseState.disabledAlpha = disabledAlpha;
    baseState.focusedAlpha = focusedAlpha;
    baseState.activatedAlpha = activatedAlpha;
    baseState.checkedAlpha = checkedAlpha;
  }

  @Override
  public void draw(Canvas canvas) {
    if (isVisible()) {
      // Reset because addRoundRect appends to the path; without it shapes from earlier draws would
      // pile up. The fill is drawn before super.draw, so base drawing lands on top.
      path.reset();
      path.addRoundRect(shapeRect, radii, Path.Direction.CW);
      canvas.drawPath(path, paint);
    }
    super.draw(canvas);
  }

  @Override 
  public ConstantState getConstantState() {
    return state;
  }

  @Override
  public int getOpacity() {
    // 0 is PixelFormat.UNKNOWN, so no opacity is promised.
    return 0;
  }

  @Override
  public void getOutline(Outline outline) {
    if (!supportOutline) {
      super.getOutline(outline);
    } else if (Build.VERSION.SDK_INT >= 30) {
      // Outline.setPath needs API 30; the path is rebuilt from the current shape and radii.
      path.reset();
      path.addRoundRect(shapeRect, radii, Path.Direction.CW);
      outline.setPath(path);
    } else {
      // Below API 30 only bounds and one cardRadius are used, so shapeRect and per-corner radii
      // are ignored; e.g. bounds 0,0,200,100 with cardRadius 16 gives a 200x100 outline rounded
      // 16px at every corner.
      outline.setRoundRect(getBounds(), cardRadius);
    }
  }

  @Override
  public boolean getPadding(Rect rect) {
    rect.set(padding);
    // Returns true even when all four sides are 0.
    return true;
  }

  @Override 
  public void inflate(Resources resources, XmlPullParser xmlPullParser, AttributeSet attributeSet, Resources.Theme theme) throws IOException, XmlPullParserException {
    super.inflate(resources, xmlPullParser, attributeSet, theme);
    // Theme attributes are resolved only when a theme is given; otherwise values come straight
    // from resources.
    TypedArray typedArray = theme != null ?
        theme.obtainStyledAttributes(attributeSet, R.styleable.CardDrawable, 0, 0)
        : resources.obtainAttributes(attributeSet, R.styleable.CardDrawable);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(typedArray.getColor(R.styleable.CardDrawable_backgroundColor,-16777216));
    padding.set(
        typedArray.getDimensionPixelSize(R.styleable.CardDrawable_paddingLeft, 0),
        typedArray.getDimensionPixelSize(R.styleable.CardDrawable_paddingTop, 0),
        typedArray.getDimensionPixelSize(R.styleable.CardDrawable_paddingRight, 0),
        typedArray.getDimensionPixelSize(R.styleable.CardDrawable_paddingBottom, 0));
    cardRadius = typedArray.getDimensionPixelSize(R.styleable.CardDrawable_cardRadius, 0);
    radiusMode = typedArray.getInteger(R.styleable.CardDrawable_radiusMode, 0);
    supportOutline = typedArray.getBoolean(R.styleable.CardDrawable_supportOutline, true);
    setRadius(cardRadius, radiusMode);
    // Synced only after every attribute is read and setRadius has run; the array is recycled last
    // and must not be read afterwards.
    syncToConstantState();
    typedArray.recycle();
  }

  public static final class CardState extends CardStateDrawable.State {
    int backgroundColor;
    int cardRadius;
    int paddingLeft;
    int paddingTop;
    int paddingRight;
    int paddingBottom;
    int radiusMode;
    boolean supportOutline = true;

    @Override
    public int getChangingConfigurations() {
      return 0;
    }

    @Override 
    public Drawable newDrawable() {
      // Copies this state, so the new drawable's syncs go into its own copy, not into this one.
      return new CardDrawable(new CardState(this), null);
    }

    @Override 
    public Drawable newDrawable(Resources resources) {
      return new CardDrawable(new CardState(this), resources);
    }

    CardState(CardState source) {
      super(source);
      backgroundColor = source.backgroundColor;
      paddingLeft = source.paddingLeft;
      paddingRight = source.paddingRight;
      paddingTop = source.paddingTop;
      paddingBottom = source.paddingBottom;
      cardRadius = source.cardRadius;
      radiusMode = source.radiusMode;
      supportOutline = source.supportOutline;
    }

    public CardState() {
    }
  }
}
