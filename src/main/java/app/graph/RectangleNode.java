/*
 * Implements a rectangular graph node at a settable center, acting as its own Dimension2D. paint
 * fills and outlines the rectangle, draws the label clipped to it, then restores the caller's
 * color and clip. anchorSide picks the edge midpoint that getAnchor returns, and contains2 tests
 * the box with inclusive edges. The size set by setSize drives paint, the anchor and the hit test
 * alike.
 */
package app.graph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public final class RectangleNode extends GraphNode {
  public Color textColor           = Color.black;
  public Color fillColor           = Color.white;
  private Color borderColor        = Color.black;
  private double width             = 30;
  private double height            = 0;
  private double centerX           = 0;
  private double centerY           = 0;
  private String label;
  private String key;
  public int anchorSide            = 5;   // 1 top, 2 left, 3 right, 4 bottom, 5 center

  /**
   * Height comes from the argument. Width keeps its default of 30 and the center starts at the
   * origin until setSize and setCenter are called.
   */
  public RectangleNode(double centerX, double height, double width, double startY, String label, String key) {
    this.height = height;
    this.label = label;
    this.centerX = 0;
    this.centerY = 0;
    this.key = key;
  }

  @Override
  public final void paint(Graphics2D g2) {
    java.awt.Shape oldClip = g2.getClip();
    java.awt.Color oldColor = g2.getColor();

    // The box is centered on (centerX, centerY): at (0,0) with width 30 and height 20, it spans x
    // from -15 to 15 and y from -10 to 10.
    Rectangle2D.Double rect = new Rectangle2D.Double(centerX - width/2, centerY - height/2, width, height);
    g2.setColor(fillColor);
    g2.fill(rect);
    g2.setColor(borderColor);
    g2.draw(rect);
    // The label is measured before clipping. It is shifted by half its width and a quarter of its
    // height to sit roughly centered.
    Rectangle2D bound = g2.getFontMetrics().getStringBounds(label, g2);
    g2.clip(rect);
    g2.setColor(textColor);
    // center the text on the node
    g2.drawString(label, (float)(centerX-bound.getWidth()/2),(float)(centerY+bound.getHeight()/4));
    g2.setColor(oldColor);
    g2.setClip(oldClip);
  }

  @Override
  public final void setCenter(Point2D.Double p) {
    centerX = p.getX();
    centerY = p.getY();
  }

  @Override
  public final Point2D getCenter() {
    return new Point2D.Double(centerX, centerY);
  }

  @Override
  public final Dimension2D getSize() {
    return this;
  }

  @Override
  public final double getHeight() {
    return height;
  }

  @Override
  public final double getWidth() {
    return width;
  }

  @Override
  public final void setSize(double w, double h) {
    // Width and height are independent, so callers must pass both.
    width = w;
    height = h;
  }

  @Override
  public final Point2D getAnchor() {
    // With center (0,0) and size 30×20, side 1 gives (0,-10), 4 gives (0,10), 2 gives (-15,0) and
    // 3 gives (15,0). Any other value, including the default 5, gives the center.
    if (anchorSide == 1)
      return new Point2D.Double(centerX, centerY - height/2);
    else if (anchorSide == 4)
      return new Point2D.Double(centerX, centerY + height/2);
    else if (anchorSide == 2)
      return new Point2D.Double(centerX - width/2,  centerY);
    else if (anchorSide == 3)
      return new Point2D.Double(centerX + width/2, centerY);
    else
      return new Point2D.Double(centerX, centerY);
  }

  @Override
  public final boolean contains2(int x, int y) {
    // All four edges count as inside: with center (0,0) and size 30×20, point (15,10) returns true
    // and (16,0) returns false.
    if (x >= (centerX - width/2) && x <= (centerX + width/2)
      && y >= (centerY - height/2) && y <= (centerY + height/2))
      return true;
    return false;
  }

  @Override
  public final String getKey() {
    return key;
  }
}
