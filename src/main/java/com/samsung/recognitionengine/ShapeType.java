/*
 * Lists the shape kinds together with the integer codes exchanged with native code. Only the first
 * constant states its code (0), and each later constant takes the previous code plus one through
 * the counter in SwigNext. Codes therefore follow declaration order: ShapeType_Circle is 1,
 * ShapeType_Rect is 3, and ShapeType_ShapesCount is 100, the number of constants before it.
 * swigValue sends a constant's code to native code, and swigToEnum maps a native code back.
 */
package com.samsung.recognitionengine;

public enum ShapeType {
  ShapeType_Unknown(0),
  ShapeType_Circle,
  ShapeType_Ellipse,
  ShapeType_Rect,
  ShapeType_Star4,
  ShapeType_Star5,
  ShapeType_Star6,
  ShapeType_Cross,
  ShapeType_LShape,
  ShapeType_Chevron,
  ShapeType_Hexagon,
  ShapeType_Elongated_Hexagon,
  ShapeType_Triangle,
  ShapeType_Parallelogram,
  ShapeType_Line,
  ShapeType_Arc,
  ShapeType_Angle,
  ShapeType_CubicBezierCurve,
  ShapeType_Arrow,
  ShapeType_DoubleArrow,
  ShapeType_LeftArrow,
  ShapeType_LeftRightArrow,
  ShapeType_ConcaveArrow,
  ShapeType_Moon,
  ShapeType_Diamond,
  ShapeType_Square,
  ShapeType_Trapezium,
  ShapeType_Isosceles_Trapezium,
  ShapeType_RightAngled_Trapezium,
  ShapeType_Pentagon,
  ShapeType_Pentagon_Equilateral,
  ShapeType_ConcaveFlag,
  ShapeType_Heptagon,
  ShapeType_SandGlass,
  ShapeType_Triangle_Equilateral,
  ShapeType_Triangle_Isosceles,
  ShapeType_Triangle_RightAngled,
  ShapeType_Triangle_RightAngled_Isosceles,
  ShapeType_Table,
  ShapeType_SmileHappy,
  ShapeType_SmileSad,
  ShapeType_SmileDisappointed,
  ShapeType_SmileSurprised,
  ShapeType_SmileConfused,
  ShapeType_PieChart,
  ShapeType_ChartAxis,
  ShapeType_Radical,
  ShapeType_Summation,
  ShapeType_Integral,
  ShapeType_Sigma,
  ShapeType_Pentagram,
  ShapeType_Hexagram,
  ShapeType_Infinity,
  ShapeType_Heart,
  ShapeType_Pie,
  ShapeType_Chord,
  ShapeType_LeftBrace,
  ShapeType_RightBrace,
  ShapeType_Cone,
  ShapeType_Sphere,
  ShapeType_Ellipsoid,
  ShapeType_Tetrahedron,
  ShapeType_ColumnChart,
  ShapeType_BarChart,
  ShapeType_PyramidChartVertical,
  ShapeType_PyramidChartHorizontal,
  ShapeType_LineChart,
  ShapeType_Cylinder,
  ShapeType_Cube,
  ShapeType_LeftSquareBracket,
  ShapeType_RightSquareBracket,
  ShapeType_FlowchartTerminator,
  ShapeType_CheckItem,
  ShapeType_ColumnUpDirection,
  ShapeType_ColumnDownDirection,
  ShapeType_Envelope,
  ShapeType_BulletItem,
  ShapeType_FlowchartPredefinedProcess,
  ShapeType_TetrahedronTopView,
  ShapeType_MarkItem,
  ShapeType_RectCallout,
  ShapeType_FlowchartStoredData,
  ShapeType_TriangularPrism,
  ShapeType_Donut,
  ShapeType_FlowchartDelay,
  ShapeType_Tick,
  ShapeType_NoSymbol,
  ShapeType_ArrowCallout,
  ShapeType_QuadArrow,
  ShapeType_LeftRightTopArrow,
  ShapeType_OvalCallout,
  ShapeType_BentArrow,
  ShapeType_Quadrilateral,
  ShapeType_NotchArrow,
  ShapeType_TriangularPrismTopView,
  ShapeType_HalfCircle,
  ShapeType_RectCallout_Fusion,
  ShapeType_OvalCallout_Fusion,
  ShapeType_LeftArrow_Fusion,
  ShapeType_LeftRightArrow_Fusion,
  ShapeType_ShapesCount;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Returns the ShapeType constant for a native code, or throws if no constant has that code.
   */
  public static ShapeType swigToEnum(int swigValue) {
    ShapeType[] swigValues = ShapeType.class.getEnumConstants();
    // Because codes match positions here, the array index usually hits directly, for example 3
    // gives swigValues[3], ShapeType_Rect. The equality check guards against a mismatch and falls
    // back to the scan, and a code such as -1 or 101 reaches the exception.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ShapeType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ShapeType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ShapeType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private ShapeType(int swigValue) {
    this.swigValue = swigValue;
    // Sets the counter so the following constants continue from swigValue + 1.
    SwigNext.next = swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter sits in a nested class because enum constructors may not read the enum's own
   * non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
