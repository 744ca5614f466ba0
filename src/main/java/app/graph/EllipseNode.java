/*
 * Implements an elliptical graph node at a settable center with independent width and height,
 * acting as its own Dimension2D. paint fills and outlines the ellipse, draws the label clipped to
 * it, then restores the caller's color and clip. anchorSide selects which edge midpoint getAnchor
 * returns. contains2 rebuilds the same ellipse bounds that paint uses and tests against them.
 */
package app.graph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public final class EllipseNode extends GraphNode {
  public Color textColor           = Color.black;
  public Color fillColor           = Color.white;
  private Color borderColor        = Color.black;
  private double width             = 70;
  private double height            = 45;
  private double centerX           = 0;
  private double centerY           = 0;
  private String label;
  private String key;
  public int anchorSide            = 5;   // 1 top, 2 left, 3 right, 4 bottom, 5 center

  /**
   * Size starts at 70×45 and the center at the origin until setSize and setCenter are called.
   */
  public EllipseNode(double startX, double startY, double w, double h, String label, String key) {
    this.label = label;
    this.key = key;
  }

  @Override
  public final void paint(Graphics2D g2) {
    java.awt.Shape oldClip = g2.getClip();
    java.awt.Color oldColor = g2.getColor();

    // Bounds are derived from the center: at (100,50) with 70×45, the box starts at (65,27.5).
    Ellipse2D.Double ellipse = new Ellipse2D.Double(centerX - width/2, centerY - height/2, width,height);
    g2.setColor(fillColor);
    g2.fill(ellipse);
    g2.setColor(borderColor);
    g2.draw(ellipse);
    // The label is measured before clipping. It is offset by half its width and a quarter of its
    // height, so it sits roughly centered.
    Rectangle2D bound = g2.getFontMetrics().getStringBounds(label, g2);
    g2.clip(ellipse);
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
    width = w;
    height = h;
  }

  /**
   * With center (100,50) and size 70×45, side 1 gives (100,27.5), 4 gives (100,72.5), 2 gives
   * (65,50) and 3 gives (135,50). Any other anchorSide value gives the center.
   */
  @Override
  public final Point2D getAnchor() {
    //to return a point from single side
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
    // The test uses Ellipse2D.contains on the same bounds that paint draws.
    Ellipse2D.Double ellipse = new Ellipse2D.Double(centerX - width/2, centerY - height/2, width,height);
    return ellipse.contains(x,y);
  }

  @Override
  public final String getKey() {
    return key;
  }
}
