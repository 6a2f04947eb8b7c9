/*
 * Holds a drawn path for a page as a list of points plus stroke and fill settings; addPointF
 * converts each device-space point to page space through the page's device-to-page matrix before
 * appending it.
 */
package cn.norvavio.moffice.pdf.core.std;

import android.graphics.PointF;

import java.util.ArrayList;

public class PDFPath {

	private ArrayList<PointF> path;
	private byte fillType;
	private int stroke;
	private float width;
	private float color[];
	private byte colorType;
	private byte lineCap;
	private float strokeAlpha;
	private float fillAlpha;

	/**
	 * Defaults are an empty path, fill type 0, stroke 1, colour {1,1,1,1} with colour type 3, and
	 * both alphas 1; width and line cap stay 0.
	 */
	public PDFPath() {
		path = new ArrayList<PointF>();
		fillType = 0;
		stroke = 1;
		color = new float[] { 1f, 1f, 1f, 1f };
		colorType = 3;
		strokeAlpha = 1f;
		fillAlpha = 1f;
	}

	public void addPointF(float x, float y, PDFPage pdfPage) {

		// mapPoints writes the mapped coordinates back into this array, which is why the array is
		// read after the call.
		float points[] = new float[] { x, y };
		pdfPage.getDeviceToPageMatrix().mapPoints(points);
		
		PointF p = new PointF(points[0], points[1]);
		path.add(p);
	}

	/**
	 * Returns the live list; setPath and setColor likewise keep the caller's objects without
	 * copying them.
	 */
	public ArrayList<PointF> getPath() {
		return path;
	}

	public void setPath(ArrayList<PointF> path) {
		this.path = path;
	}

	public byte getFillType() {
		return fillType;
	}

	public void setFillType(byte fillType) {
		this.fillType = fillType;
	}

	public int getStroke() {
		return stroke;
	}

	public void setStroke(int stroke) {
		this.stroke = stroke;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float[] getColor() {
		return color;
	}

	public void setColor(float[] color) {
		this.color = color;
	}

	public byte getColorType() {
		return colorType;
	}

	public void setColorType(byte colorType) {
		this.colorType = colorType;
	}

	public byte getLineCap() {
		return lineCap;
	}

	public void setLineCap(byte lineCap) {
		this.lineCap = lineCap;
	}

	public float getStrokeAlpha() {
		return strokeAlpha;
	}

	public void setStrokeAlpha(float strokeAlpha) {
		this.strokeAlpha = strokeAlpha;
	}

	public float getFillAlpha() {
		return fillAlpha;
	}

	public void setFillAlpha(float fillAlpha) {
		this.fillAlpha = fillAlpha;
	}
}
