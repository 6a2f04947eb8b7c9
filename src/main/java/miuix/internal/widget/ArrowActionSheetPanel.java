/*
 * Lays out an action sheet's content panel together with a small arrow image that points at an
 * anchor, in twelve arrow modes: top, bottom, left or right, each centred or near one end. After
 * inflation both children are found by id, and setArrowMode must store a mode before the first
 * measure pass. onMeasure lets FrameLayout measure both children, then caps the panel height and
 * sizes this view to hold the panel plus the arrow along the arrow's axis. onLayout first places
 * the arrow against the panel's measured edges, then places the panel relative to that arrow
 * corner. In right-to-left layouts the horizontal choices are mirrored.
 */
package miuix.internal.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import drawables.ContextDrawables;

import miuix.internal.util.ViewUtils;

import resources.R;

/**
 * Extends FrameLayout to reuse its child measuring and first layout pass; the final measured size
 * and both child positions are then replaced by this class's own arithmetic.
 */
public class ArrowActionSheetPanel extends FrameLayout {

    /**
     * Arrow image found in onFinishInflate; its image comes from updateArrowDrawable, and its
     * measured size feeds every position and size calculation below.
     */
    private AppCompatImageView arrowView;
    /**
     * Content panel found in onFinishInflate; its measured width and height decide both where the
     * arrow goes and how large this view is.
     */
    private ViewGroup contentPanel;
    /**
     * Null until setArrowMode is called; a switch on a null enum throws NullPointerException, so a
     * mode must be stored before the first measure.
     */
    private ActionSheet.ArrowMode arrowMode;
    /**
     * Gap in pixels between the panel's edge and the arrow in the end-placed modes such as
     * TOP_LEFT or RIGHT_BOTTOM; the centred modes ignore it.
     */
    private int arrowLinkOffset;
    private int arrowLongSide;
    private int arrowShortSide;
    /**
     * Height limit in pixels; in top and bottom modes the arrow's height counts against it, in
     * side modes only the panel's height does.
     */
    private int maxPanelHeight;
    private int panelRadius;
    /**
     * Kept to resolve drawables and check night mode when measuring, after construction.
     */
    private Context context;

    /**
     * Inflation from XML calls this two-argument form; it passes 0 as the default style attribute.
     */
    public ArrowActionSheetPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowActionSheetPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Each dimension is converted to whole pixels once, here, and held in the fields.
        this.panelRadius = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_action_sheet_content_panel_radius);
        this.arrowLinkOffset = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_action_sheet_arrow_icon_link_offset);
        this.arrowLongSide = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_action_sheet_arrow_icon_long_side);
        this.arrowShortSide = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_action_sheet_arrow_icon_short_side);
        this.maxPanelHeight = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_action_sheet_arrow_content_panel_max_height);
    }

    // Picks the arrow image for the mode, mirrored for RTL and themed for dark mode.
    private void updateArrowDrawable(ActionSheet.ArrowMode arrowMode) {
        // Stays null for any mode not matched below, and setImageDrawable(null) then leaves the
        // arrow with no image.
        Drawable arrowDrawable = null;
        boolean isDARK = ViewUtils.isNightMode(context);
        boolean isRTL = ViewUtils.isLayoutRtl(this);

        // Top and bottom images depend only on night mode; only the side modes also depend on
        // layout direction.
        switch (arrowMode) {
            case ARROW_TOP_MODE:
            case ARROW_TOP_LEFT_MODE:
            case ARROW_TOP_RIGHT_MODE:
                if (isDARK) {
                    arrowDrawable = ContextDrawables.getDrawable(context, R.drawable.miuix_appcompat_arrow_action_sheet_top_dark);
                } else {
                    arrowDrawable = ContextDrawables.getDrawable(context, R.drawable.miuix_appcompat_arrow_action_sheet_top_light);
                }
                break;
            case ARROW_BOTTOM_MODE:
            case ARROW_BOTTOM_LEFT_MODE:
            case ARROW_BOTTOM_RIGHT_MODE:
                if (isDARK) {
                    arrowDrawable = ContextDrawables.getDrawable(context, R.drawable.miuix_appcompat_arrow_action_sheet_bottom_dark);
                } else {
                    arrowDrawable = ContextDrawables.getDrawable(context, R.drawable.miuix_appcompat_arrow_action_sheet_bottom_light);
                }
                break;
            case ARROW_LEFT_MODE:
            case ARROW_LEFT_TOP_MODE:
            case ARROW_LEFT_BOTTOM_MODE:
                // In RTL the left-side modes put the arrow past the panel's right edge (see
                // computeArrowPosition), so the right-facing image is shown to match that
                // placement.
                if (isRTL) {
                    if (isDARK) {
                        arrowDrawable = ContextDrawables.getDrawable(context, R.drawable.miuix_appcompat_arrow_action_sheet_right_dark);
                    } else {
                        arrowDrawable = ContextDrawables.getDrawable(context, R.drawable.miuix_appcompat_arrow_action_sheet_right_light);
                    }
                } else {
                    if (isDARK) {
                        arrowDrawable = ContextDrawables.getDrawable(context, R.drawable.miuix_appcompat_arrow_action_sheet_left_dark);
                    } else {
                        arrowDrawable = ContextDrawables.getDrawable(context, R.drawable.miuix_appcompat_arrow_action_sheet_left_light);
                    }
                }
                break;
            case ARROW_RIGHT_MODE:
            case ARROW_RIGHT_TOP_MODE:
            case ARROW_RIGHT_BOTTOM_MODE:
                // Mirror of the left-side case: in RTL the right-side modes place the arrow at x
                // 0, on the panel's left, so the left-facing image is used.
                if (isRTL) {
                    if (isDARK) {
                        arrowDrawable = ContextDrawables.getDrawable(context, R.drawable.miuix_appcompat_arrow_action_sheet_left_dark);
                    } else {
                        arrowDrawable = ContextDrawables.getDrawable(context, R.drawable.miuix_appcompat_arrow_action_sheet_left_light);
                    }
                } else {
                    if (isDARK) {
                        arrowDrawable = ContextDrawables.getDrawable(context, R.drawable.miuix_appcompat_arrow_action_sheet_right_dark);
                    } else {
                        arrowDrawable = ContextDrawables.getDrawable(context, R.drawable.miuix_appcompat_arrow_action_sheet_right_light);
                    }
                }
                break;
            default:
                break;
        }

        // The image sets the arrow's intrinsic size, which is why onMeasure calls this before
        // FrameLayout measures the children.
        this.arrowView.setImageDrawable(arrowDrawable);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must exist in the inflated layout with these view types, or the cast fails here
        // or the null fields make the first measure throw.
        this.arrowView = (AppCompatImageView) findViewById(R.id.action_sheet_arrow_view);
        this.contentPanel = (ViewGroup) findViewById(R.id.action_sheet_content);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout first positions children by its own rules; the two calls below then move the
        // arrow and the panel, and must run in this order because the panel is placed from the
        // arrow's corner.
        super.onLayout(changed, left, top, right, bottom);
        Point arrowPosition = layoutArrow();
        layoutPanel(arrowPosition);
    }

    /**
     * Returns the arrow's top-left corner as if the panel started at 0,0 in this view, using the
     * panel's measured size. Example, ARROW_TOP_MODE with a panel 300 wide and an arrow 40 wide: x
     * = 150 - 20 = 130, y = 0.
     */
    private Point computeArrowPosition(ActionSheet.ArrowMode arrowMode) {
        Point arrowPos = new Point();
        boolean isRTL = ViewUtils.isLayoutRtl(this);

        switch (arrowMode) {
            case ARROW_TOP_MODE:
                arrowPos.x = contentPanel.getMeasuredWidth() / 2 - arrowView.getWidth() / 2;
                arrowPos.y = 0;
                break;
            case ARROW_TOP_LEFT_MODE:
                if (isRTL) {
                    // RTL swaps the start and end of the top edge: TOP_LEFT with panel 300, offset
                    // 24, arrow 40 gives x = 300 - 24 - 40 = 236, the same point TOP_RIGHT gets in
                    // LTR.
                    arrowPos.x = contentPanel.getMeasuredWidth() - arrowLinkOffset - arrowView.getWidth();
                    arrowPos.y = 0;
                } else {
                    arrowPos.x = arrowLinkOffset;
                    arrowPos.y = 0;
                }
                break;
            case ARROW_TOP_RIGHT_MODE:
                if (isRTL) {
                    arrowPos.x = arrowLinkOffset;
                    arrowPos.y = 0;
                } else {
                    arrowPos.x = contentPanel.getMeasuredWidth() - arrowLinkOffset - arrowView.getWidth();
                    arrowPos.y = 0;
                }
                break;
            case ARROW_BOTTOM_MODE:
                arrowPos.x = contentPanel.getMeasuredWidth() / 2 - arrowView.getWidth() / 2;
                // Bottom arrows start at y equal to the panel's height, so they sit directly under
                // a panel placed at y 0.
                arrowPos.y = contentPanel.getMeasuredHeight();
                break;
            case ARROW_BOTTOM_LEFT_MODE:
                if (isRTL) {
                    arrowPos.x = contentPanel.getMeasuredWidth() - arrowLinkOffset - arrowView.getWidth();
                    arrowPos.y = contentPanel.getMeasuredHeight();
                } else {
                    arrowPos.x = arrowLinkOffset;
                    arrowPos.y = contentPanel.getMeasuredHeight();
                }
                break;
            case ARROW_BOTTOM_RIGHT_MODE:
                if (isRTL) {
                    arrowPos.x = arrowLinkOffset;
                    arrowPos.y = contentPanel.getMeasuredHeight();
                } else {
                    arrowPos.x = contentPanel.getMeasuredWidth() - arrowLinkOffset - arrowView.getWidth();
                    arrowPos.y = contentPanel.getMeasuredHeight();
                }
                break;
            case ARROW_LEFT_MODE:
                if (isRTL) {
                    // A left-mode arrow in RTL sits at x equal to the panel width, just past its
                    // right edge; the measured width of arrow width plus panel width leaves room
                    // for it.
                    arrowPos.x = contentPanel.getMeasuredWidth();
                    arrowPos.y = contentPanel.getMeasuredHeight() / 2 - arrowView.getHeight() / 2;
                } else {
                    arrowPos.x = 0;
                    arrowPos.y = contentPanel.getMeasuredHeight() / 2 - arrowView.getHeight() / 2;
                }
                break;
            case ARROW_LEFT_TOP_MODE:
                if (isRTL) {
                    arrowPos.x = contentPanel.getMeasuredWidth();
                    arrowPos.y = arrowLinkOffset;
                } else {
                    arrowPos.x = 0;
                    arrowPos.y = arrowLinkOffset;
                }
                break;
            case ARROW_LEFT_BOTTOM_MODE:
                if (isRTL) {
                    arrowPos.x = contentPanel.getMeasuredWidth();
                    // End placement along the side, e.g. panel 400 tall, offset 24, arrow 40 tall:
                    // y = 400 - 24 - 40 = 336.
                    arrowPos.y = contentPanel.getMeasuredHeight() - arrowLinkOffset - arrowView.getMeasuredHeight();
                } else {
                    arrowPos.x = 0;
                    arrowPos.y = contentPanel.getMeasuredHeight() - arrowLinkOffset - arrowView.getHeight();
                }
                break;
            case ARROW_RIGHT_MODE:
                if (isRTL) {
                    arrowPos.x = 0;
                    arrowPos.y = contentPanel.getMeasuredHeight() / 2 - arrowView.getHeight() / 2;
                } else {
                    // Right side in LTR puts the arrow just past the panel's right edge, mirroring
                    // the RTL left-mode case.
                    arrowPos.x = contentPanel.getMeasuredWidth();
                    arrowPos.y = contentPanel.getMeasuredHeight() / 2 - arrowView.getHeight() / 2;
                }
                break;
            case ARROW_RIGHT_TOP_MODE:
                if (isRTL) {
                    arrowPos.x = 0;
                    arrowPos.y = arrowLinkOffset;
                } else {
                    arrowPos.x = contentPanel.getMeasuredWidth();
                    arrowPos.y = arrowLinkOffset;
                }
                break;
            case ARROW_RIGHT_BOTTOM_MODE:
                if (isRTL) {
                    arrowPos.x = 0;
                    arrowPos.y = contentPanel.getMeasuredHeight() - arrowLinkOffset - arrowView.getHeight();
                } else {
                    arrowPos.x = contentPanel.getMeasuredWidth();
                    arrowPos.y = contentPanel.getMeasuredHeight() - arrowLinkOffset - arrowView.getMeasuredHeight();
                }
                break;
            default:
                break;
        }

        return arrowPos;
    }

    /**
     * Lays the arrow out at its measured size from the computed corner and hands that corner on to
     * layoutPanel.
     */
    private Point layoutArrow() {
        Point arrowPos = computeArrowPosition(arrowMode);
        View arrow = arrowView;
        arrow.layout(arrowPos.x, arrowPos.y, arrowPos.x + arrow.getMeasuredWidth(), arrowPos.y + arrow.getMeasuredHeight());
        return arrowPos;
    }

    // Places the content panel relative to the already laid out arrow.
    private Point computePanelPosition(ActionSheet.ArrowMode arrowMode, Point arrowPos) {
        // Each case undoes the matching arrow formula so the panel's top-left ends at 0 on the
        // side facing away from the arrow, and sits next to the arrow on the arrow's own axis.
        Point panelPos = new Point();
        boolean isRTL = ViewUtils.isLayoutRtl(this);

        switch (arrowMode) {
            case ARROW_TOP_MODE:
                // With the centred top example, arrow x 130, panel 300, arrow 40: x = 130 - (300 -
                // 40) / 2 = 0, and y starts just below the arrow.
                panelPos.x = arrowPos.x - (contentPanel.getMeasuredWidth() - arrowView.getMeasuredWidth()) / 2;
                panelPos.y = arrowPos.y + arrowView.getMeasuredHeight();
                break;
            case ARROW_TOP_LEFT_MODE:
                if (isRTL) {
                    panelPos.x = arrowPos.x - (contentPanel.getMeasuredWidth() - arrowView.getMeasuredWidth() - arrowLinkOffset);
                    panelPos.y = arrowPos.y + arrowView.getMeasuredHeight();
                } else {
                    panelPos.x = arrowPos.x - arrowLinkOffset;
                    panelPos.y = arrowPos.y + arrowView.getMeasuredHeight();
                }
                break;
            case ARROW_TOP_RIGHT_MODE:
                if (isRTL) {
                    panelPos.x = arrowPos.x - arrowLinkOffset;
                    panelPos.y = arrowPos.y + arrowView.getMeasuredHeight();
                } else {
                    // TOP_RIGHT in LTR with the earlier numbers: x = 236 - (300 - 40 - 24) = 0, so
                    // panel and arrow share the view's left edge.
                    panelPos.x = arrowPos.x - (contentPanel.getMeasuredWidth() - arrowView.getMeasuredWidth() - arrowLinkOffset);
                    panelPos.y = arrowPos.y + arrowView.getMeasuredHeight();
                }
                break;
            case ARROW_BOTTOM_MODE:
                panelPos.x = arrowPos.x - (contentPanel.getMeasuredWidth() - arrowView.getMeasuredWidth()) / 2;
                // The arrow's y equals the panel height, so this gives y = 0 and the arrow hangs
                // below the panel.
                panelPos.y = arrowPos.y - contentPanel.getMeasuredHeight();
                break;
            case ARROW_BOTTOM_LEFT_MODE:
                if (isRTL) {
                    panelPos.x = arrowPos.x - (contentPanel.getMeasuredWidth() - arrowView.getMeasuredWidth() - arrowLinkOffset);
                    panelPos.y = arrowPos.y - contentPanel.getMeasuredHeight();
                } else {
                    panelPos.x = arrowPos.x - arrowLinkOffset;
                    panelPos.y = arrowPos.y - contentPanel.getMeasuredHeight();
                }
                break;
            case ARROW_BOTTOM_RIGHT_MODE:
                if (isRTL) {
                    panelPos.x = arrowPos.x - arrowLinkOffset;
                    panelPos.y = arrowPos.y - contentPanel.getMeasuredHeight();
                } else {
                    panelPos.x = arrowPos.x - (contentPanel.getMeasuredWidth() - arrowView.getMeasuredWidth() - arrowLinkOffset);
                    panelPos.y = arrowPos.y - contentPanel.getMeasuredHeight();
                }
                break;
            case ARROW_LEFT_MODE:
                if (isRTL) {
                    panelPos.x = arrowPos.x - contentPanel.getMeasuredWidth();
                    panelPos.y = arrowPos.y - (contentPanel.getMeasuredHeight() - arrowView.getMeasuredHeight()) / 2;
                } else {
                    // In LTR the left arrow is at x 0, so the panel begins right after the arrow's
                    // width.
                    panelPos.x = arrowPos.x + arrowView.getMeasuredWidth();
                    panelPos.y = arrowPos.y - (contentPanel.getMeasuredHeight() - arrowView.getMeasuredHeight()) / 2;
                }
                break;
            case ARROW_LEFT_TOP_MODE:
                if (isRTL) {
                    panelPos.x = arrowPos.x - contentPanel.getMeasuredWidth();
                    panelPos.y = arrowPos.y - arrowLinkOffset;
                } else {
                    panelPos.x = arrowPos.x + arrowView.getMeasuredWidth();
                    panelPos.y = arrowPos.y - arrowLinkOffset;
                }
                break;
            case ARROW_LEFT_BOTTOM_MODE:
                if (isRTL) {
                    panelPos.x = arrowPos.x - contentPanel.getMeasuredWidth();
                    panelPos.y = arrowPos.y - (contentPanel.getMeasuredHeight() - arrowView.getMeasuredHeight() - arrowLinkOffset);
                } else {
                    panelPos.x = arrowPos.x + arrowView.getMeasuredWidth();
                    panelPos.y = arrowPos.y - (contentPanel.getMeasuredHeight() - arrowView.getMeasuredHeight() - arrowLinkOffset);
                }
                break;
            case ARROW_RIGHT_MODE:
                if (isRTL) {
                    panelPos.x = arrowPos.x + arrowView.getMeasuredWidth();
                    panelPos.y = arrowPos.y - (contentPanel.getMeasuredHeight() - arrowView.getMeasuredHeight()) / 2;
                } else {
                    // In LTR the right arrow is at x equal to the panel width, so this yields x =
                    // 0.
                    panelPos.x = arrowPos.x - contentPanel.getMeasuredWidth();
                    panelPos.y = arrowPos.y - (contentPanel.getMeasuredHeight() - arrowView.getMeasuredHeight()) / 2;
                }
                break;
            case ARROW_RIGHT_TOP_MODE:
                if (isRTL) {
                    panelPos.x = arrowPos.x + arrowView.getMeasuredWidth();
                    panelPos.y = arrowPos.y - arrowLinkOffset;
                } else {
                    panelPos.x = arrowPos.x - contentPanel.getMeasuredWidth();
                    panelPos.y = arrowPos.y - arrowLinkOffset;
                }
                break;
            case ARROW_RIGHT_BOTTOM_MODE:
                if (isRTL) {
                    panelPos.x = arrowPos.x + arrowView.getMeasuredWidth();
                    // Undoes the side end placement: arrow y 336 with panel 400, arrow 40, offset
                    // 24 gives 336 - (400 - 40 - 24) = 0.
                    panelPos.y = arrowPos.y - (contentPanel.getMeasuredHeight() - arrowView.getMeasuredHeight() - arrowLinkOffset);
                } else {
                    panelPos.x = arrowPos.x - contentPanel.getMeasuredWidth();
                    panelPos.y = arrowPos.y - (contentPanel.getMeasuredHeight() - arrowView.getMeasuredHeight() - arrowLinkOffset);
                }
                break;
            default:
                break;
        }

        return panelPos;
    }

    /**
     * Lays the panel out at its measured size, at the corner derived from the arrow's position.
     */
    private void layoutPanel(Point arrowPos) {
        Point panelPos = computePanelPosition(arrowMode, arrowPos);
        ViewGroup panel = contentPanel;
        panel.layout(panelPos.x, panelPos.y, panelPos.x + panel.getMeasuredWidth(), panelPos.y + panel.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An image is loaded only while the arrow has none, so it is picked on the first measure
        // for the mode stored then; it is set before FrameLayout measures so the arrow's size
        // reflects the image.
        if (arrowView.getDrawable() == null) {
            updateArrowDrawable(arrowMode);
        }
        // FrameLayout measures both children here; measurePanel then reads their sizes and
        // replaces this view's measured dimension.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measurePanel();
    }

    // Caps the content panel height and sizes this view to hold both panel and arrow.
    private void measurePanel() {
        int arrowWidth = arrowView.getMeasuredWidth();
        int arrowHeight = arrowView.getMeasuredHeight();
        int panelWidth = contentPanel.getMeasuredWidth();
        int panelHeight = contentPanel.getMeasuredHeight();

        if (arrowMode == ActionSheet.ArrowMode.ARROW_TOP_LEFT_MODE ||
                arrowMode == ActionSheet.ArrowMode.ARROW_TOP_RIGHT_MODE ||
                arrowMode == ActionSheet.ArrowMode.ARROW_BOTTOM_LEFT_MODE ||
                arrowMode == ActionSheet.ArrowMode.ARROW_BOTTOM_RIGHT_MODE ||
                arrowMode == ActionSheet.ArrowMode.ARROW_TOP_MODE ||
                arrowMode == ActionSheet.ArrowMode.ARROW_BOTTOM_MODE) {
            // Example: maxPanelHeight 600, arrow 20 tall, panel wanting 700: the panel is
            // re-measured with AT_MOST 580, and this view ends up at most 20 + 580 = 600 tall.
            if (panelHeight > maxPanelHeight - arrowHeight) {
                // Width stays EXACTLY at the first measured width so that only the height can
                // change in the second measure.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(panelWidth, View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(maxPanelHeight - arrowHeight, View.MeasureSpec.AT_MOST);
                this.measureChild(contentPanel, widthSpec, heightSpec);
                panelHeight = contentPanel.getMeasuredHeight();
            }
        } else if (arrowMode == ActionSheet.ArrowMode.ARROW_LEFT_MODE ||
                arrowMode == ActionSheet.ArrowMode.ARROW_RIGHT_MODE ||
                arrowMode == ActionSheet.ArrowMode.ARROW_LEFT_TOP_MODE ||
                arrowMode == ActionSheet.ArrowMode.ARROW_LEFT_BOTTOM_MODE ||
                arrowMode == ActionSheet.ArrowMode.ARROW_RIGHT_TOP_MODE ||
                arrowMode == ActionSheet.ArrowMode.ARROW_RIGHT_BOTTOM_MODE) {
            // Side arrows sit beside the panel and add no height, so the cap is maxPanelHeight
            // itself.
            if (panelHeight > this.maxPanelHeight) {
                int widthSpec = View.MeasureSpec.makeMeasureSpec(panelWidth, View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(this.maxPanelHeight, View.MeasureSpec.AT_MOST);
                this.measureChild(contentPanel, widthSpec, heightSpec);
                panelHeight = contentPanel.getMeasuredHeight();
            }
        }

        if (arrowMode == ActionSheet.ArrowMode.ARROW_TOP_LEFT_MODE ||
                arrowMode == ActionSheet.ArrowMode.ARROW_TOP_RIGHT_MODE ||
                arrowMode == ActionSheet.ArrowMode.ARROW_BOTTOM_LEFT_MODE ||
                arrowMode == ActionSheet.ArrowMode.ARROW_BOTTOM_RIGHT_MODE ||
                arrowMode == ActionSheet.ArrowMode.ARROW_TOP_MODE ||
                arrowMode == ActionSheet.ArrowMode.ARROW_BOTTOM_MODE) {
            // Top and bottom arrows lie within the panel's width, so width is the panel's alone
            // and the arrow adds only its height.
            this.setMeasuredDimension(panelWidth, arrowHeight + panelHeight);
        } else if (arrowMode == ActionSheet.ArrowMode.ARROW_LEFT_MODE ||
                arrowMode == ActionSheet.ArrowMode.ARROW_RIGHT_MODE ||
                arrowMode == ActionSheet.ArrowMode.ARROW_LEFT_TOP_MODE ||
                arrowMode == ActionSheet.ArrowMode.ARROW_LEFT_BOTTOM_MODE ||
                arrowMode == ActionSheet.ArrowMode.ARROW_RIGHT_TOP_MODE ||
                arrowMode == ActionSheet.ArrowMode.ARROW_RIGHT_BOTTOM_MODE) {
            // Side arrows add their width; the height is the panel's only, since the arrow is
            // placed inside the panel's vertical span.
            this.setMeasuredDimension(arrowWidth + panelWidth, panelHeight);
        }
    }

    /**
     * Only stores the mode; it requests no new layout and does not replace an image already set,
     * so the mode takes effect at the next measure and layout pass.
     */
    public void setArrowMode(ActionSheet.ArrowMode arrowMode) {
        this.arrowMode = arrowMode;
    }
}
