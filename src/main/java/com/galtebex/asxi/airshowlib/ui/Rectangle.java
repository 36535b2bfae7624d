package com.galtebex.asxi.airshowlib.ui;

import android.graphics.Point;

/**
 * Rectangle Class, similar to base Android Rect.java
 */
@SuppressWarnings({"WeakerAccess", "SameParameterValue", "unused"})
public class Rectangle {
  // (m_x, m_y) is the top-left corner. The right and bottom edges at x + width and y + height lie
  // outside the rectangle.
  private int m_x, m_y, m_width, m_height;

  public int getX() {
    return m_x;
  }

  public void setX(int m_x) {
    this.m_x = m_x;
  }

  public int getY() {
    return m_y;
  }

  public void setY(int m_y) {
    this.m_y = m_y;
  }

  public int getWidth() {
    return m_width;
  }

  public void setWidth(int m_width) {
    this.m_width = m_width;
  }

  public int getHeight() {
    return m_height;
  }

  public void setHeight(int m_height) {
    this.m_height = m_height;
  }

  public Rectangle() {
    m_x = 0;
    m_y = 0;
    m_width = 0;
    m_height = 0;
  }

  public Rectangle(Rectangle rectangle) {
    m_x = rectangle.getX();
    m_y = rectangle.getY();
    m_width = rectangle.getWidth();
    m_height = rectangle.getHeight();
  }

  public Rectangle(Size size) {
    m_x = 0;
    m_y = 0;
    m_width = size.getWidth();
    m_height = size.getHeight();
  }

  public Rectangle(int x, int y, int width, int height) {
    m_x = x;
    m_y = y;
    m_width = width;
    m_height = height;
  }

  public Rectangle(Point point) {
    m_x = point.x;
    m_y = point.y;
    m_width = 0;
    m_height = 0;
  }

  public Rectangle(Point point, Size size) {
    m_x = point.x;
    m_y = point.y;
    m_width = size.getWidth();
    m_height = size.getHeight();
  }

  /**
   * Expands the rectangle by dx horizontally and dy vertically on each side
   */
  public void Grow(int dx, int dy) {
    // There is no check here, so a negative dx or dy shrinks the rectangle and can leave it empty.
    // Example: (10,10,20,20).Grow(2,3) gives (8,7,24,26).
    m_x = m_x - dx;
    m_y = m_y - dy;
    m_width = m_width + (dx * 2);
    m_height = m_height + (dy * 2);
  }

  /**
   * @param dx - Horizontal scale factor
   * @param dy - Vertical scale factor
   */
  public void ScalePosition(float dx, float dy) {
    // Moves only the corner; the size is unchanged. Math.round rounds halves up, so 5 * 0.5 = 2.5
    // becomes 3.
    m_x = Math.round(m_x * dx);
    m_y = Math.round(m_y * dy);
  }

  /**
   * @param dx - Horizontal scale factor
   * @param dy - Vertical scale factor
   */
  public void ScaleSize(float dx, float dy) {
    m_width = Math.round(m_width * dx);
    m_height = Math.round(m_height * dy);
  }

  /**
   * Returns TRUE if the rectangle is empty
   */
  public boolean IsEmpty() {
    return ((m_width <= 0) || (m_height <= 0));
  }

  /**
   * Sets the rectangle to an empty state
   */
  public void SetEmpty() {
    m_height = m_width = m_y = m_x = 0;
  }

  /**
   * Returns TRUE if the rectangle is valid
   */
  public boolean IsValid() {
    return (this.getWidth() > 0 && this.getHeight() > 0);
  }

  /**
   * Returns the top coordinate.
   */
  public int GetTop() {
    return m_y;
  }

  /**
   * Returns the left coordinate.
   */
  public int GetLeft() {
    return m_x;
  }

  /**
   * Returns the right coordinate.
   */
  public int GetRight() {
    return (m_x + m_width);
  }

  /**
   * Returns the bottom coordinate.
   */
  public int GetBottom() {
    return (m_y + m_height);
  }


  /**
   * Use only integer coordinates (x,y) with this routine!
   * Returns TRUE if the point is inside this rectangle. An empty rectangle
   * contains no point. The left and top edges are considered inside
   * and the right and bottom edges are considered outside.
   */
  public boolean Contains(Point point) {
    return Contains(point.x, point.y);
  }

  /**
   * Returns TRUE if the point (x,y) is inside this rectangle. An empty
   * rectangle contains no point. The left and top edges are
   * considered inside and the right and bottom edges are considered outside.
   */
  public boolean Contains(int x, int y) {
    // A width or height of 0 or less makes this false for every point. Example: (0,0,10,10) holds
    // (9,9) but not (10,0).
    return x >= m_x && (x - m_x) < m_width && y >= m_y && (y - m_y) < m_height;
  }

  /**
   * Returns TRUE if the given rectangle is exactly inside this
   * rectangle. Returns FALSE if either rectangle is empty.
   */
  public boolean Contains(Rectangle myRectangle) {
    if (m_width <= 0 || m_height <= 0 || myRectangle.m_width <= 0 || myRectangle.m_height <= 0)
      return false;
    return myRectangle.m_x >= m_x && myRectangle.m_y >= m_y && (myRectangle.m_x + myRectangle.m_width)  <= (m_x + m_width) && (myRectangle.m_y + myRectangle.m_height) <= (m_y + m_height);
  }

  /**
   * Returns the intersection of this rectangle and the given rectangle.
   */
  public Rectangle IntersectionOf(Rectangle myRectangle) {
    // Rectangles that only touch give a zero-size result at the shared edge. Example: (0,0,10,10)
    // with (10,0,5,5) gives (10,0,0,5). Disjoint rectangles give (0,0,0,0).
    int left = Math.max(m_x, myRectangle.m_x);
    int right = Math.min(m_x + m_width, myRectangle.m_x + myRectangle.m_width);
    int top = Math.max(m_y, myRectangle.m_y);
    int bottom = Math.min(m_y + m_height, myRectangle.m_y + myRectangle.m_height);
    int myWidth = right - left;
    int myHeight = bottom - top;

    return (myWidth >= 0 && myHeight >= 0) ? new Rectangle(left, top, myWidth, myHeight) : new Rectangle();
  }

  /**
   *  Returns the union of this rectangle with the given rectangle; an empty
   *  rectangle is ignored.
   */

  Rectangle UnionOf(Rectangle taRect) {
    // Returns this or taRect itself, not a copy, so changing the result changes that input.
    if (taRect.IsEmpty())
      return this;
    else if (IsEmpty())
      return taRect;
    else
      return ForceUnionOf(taRect);
  }

  /**
   * Returns the union of this rectangle with the given rectangle. Does not check for empty taRect
   */
  Rectangle ForceUnionOf(Rectangle taRect) {
    // Empty rectangles still stretch the bounds. Example: (0,0,0,0) with (10,10,5,5) gives
    // (0,0,15,15).
    int left = Math.min(m_x, taRect.m_x);
    int right = Math.max(m_x + m_width, taRect.m_x + taRect.m_width);
    int top = Math.min(m_y, taRect.m_y);
    int bottom = Math.max(m_y + m_height, taRect.m_y + taRect.m_height);
    return new Rectangle(left, top, right - left, bottom - top);
  }

  // return TRUE else invalid
  boolean Shrink(int dx, int dy) {
    // The remaining size must stay above zero. On false the rectangle is left unchanged; for
    // example, (0,0,10,10).Shrink(5,1) fails.
    if (((m_width - (dx*2)) > 0) && (m_height - (dy*2)) > 0) {
      m_x += dx;
      m_y += dy;
      m_width -= (dx*2);
      m_height -= (dy*2);
      return true;
    } else {
      return false;
    }
  }

  // Calculates the window coordinate from a percentage of this rectangle's size
  Point GetOffsetPoint(Size relPercent) {
    // relPercent holds 0 to 100 per axis, and the result is truncated. Example: rect
    // (10,20,200,100) with (50,25) gives (110,45).
    double myX, myY;

    myX = (double) relPercent.getWidth() / 100 * getWidth() + GetLeft();
    myY = (double) relPercent.getHeight() / 100 * getHeight() + GetTop();

    return new Point((int) myX, (int) myY);
  }

  // putRelPercent is written only when true is returned. Example: rect (10,20,200,100) with point
  // (110,45) gives (50,25).
  boolean GetOffsetPercent(Size putRelPercent, Point point)
  {
    boolean rv = false;

    if (this.Contains(point) && (this.getWidth() > 0) && (this.getHeight() > 0)) {
      int temp;
      temp = (int) ((double) (point.x - this.GetLeft()) * 100 / this.getWidth());
      putRelPercent.setWidth(temp > 100 ? 100 : temp);
      temp = (int) ((double) (point.y - this.GetTop()) * 100 / this.getHeight());
      putRelPercent.setHeight(temp > 100 ? 100 : temp);

      rv = true;
    }
    return rv;
  }

  // Integer division rounds down, so (0,0,5,5) gives (2,2).
  public Point Center() {
    int x = (this.getWidth() / 2) + this.GetLeft();
    int y = (this.getHeight() / 2) + this.GetTop();
    return new Point(x, y);
  }
}
