/*
 * A plain width and height pair of ints, with no checks, so zero or negative values are stored as
 * given.
 */
package com.galtebex.asxi.airshowlib.ui;

/**
 * Width and height pair, mutable (Rectangle.GetOffsetPercent writes into one).
 */
public class Size {
  private int m_width, m_height;

  public Size(int width, int height) {
    m_width = width;
    m_height = height;
  }

  public int getWidth() {
    return m_width;
  }

  public void setWidth(int width) {
    m_width = width;
  }

  public int getHeight() {
    return m_height;
  }

  public void setHeight(int height) {
    m_height = height;
  }
}
