/*
 * Lets callers turn rendering on or off and pass the visible bounds as four floats.
 */
package cn.norvavio.moffice.pdf.core.std;

public interface IRenderState {

    void setRenderEnabled(boolean renderEnabled);

    void setViewBounds(float left, float top, float right, float bottom);

}
