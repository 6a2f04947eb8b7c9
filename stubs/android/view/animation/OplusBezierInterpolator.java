// Stand-in for the device framework's OplusBezierInterpolator (OPLUS/OPPO framework, served by no registry): a cubic Bezier easing curve.
package android.view.animation;

public class OplusBezierInterpolator extends PathInterpolator {
    public OplusBezierInterpolator(float x1, float y1, float x2, float y2) {
        super(x1, y1, x2, y2);
    }
}
