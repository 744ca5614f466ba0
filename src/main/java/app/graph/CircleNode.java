/*
 * Implements a circular graph node at a settable center whose diameter serves as both width and
 * height. The node is its own Dimension2D, so getSize returns itself. paint fills and outlines the
 * circle, draws the label clipped to it, then restores the caller's color and clip. contains2
 * compares distance from the center with the radius, and the anchor is always the center.
 */
package app.graph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public final class CircleNode extends GraphNode {
  public Color textColor           = Color.black;
  public Color fillColor           = Color.white;
  private Color borderColor        = Color.black;
  private double diameter          = 50;
  private double centerX           = 0;
  private double centerY           = 0;
  private String label;
  private String key;

  /**
   * The diameter starts at 50 and the center at the origin until setSize and setCenter are called.
   */
  public CircleNode(double width, double height, double arcWidth, String label, String key) {
    this.label = label;
    this.key = key;
  }

  @Override
  public final void paint(Graphics2D g2) {
    java.awt.Shape oldClip = g2.getClip();
    java.awt.Color oldColor = g2.getColor();

    double rX = diameter/2;
    double rY = diameter/2;
    Ellipse2D.Double circle = new Ellipse2D.Double(centerX - rX, centerY - rY, diameter,diameter);
    g2.setColor(fillColor);
    g2.fill(circle);
    g2.setColor(borderColor);
    g2.draw(circle);
    // The label is measured before clipping. x is shifted left by half its width and the baseline
    // is dropped by a quarter of its height. For example, a 40×16 label centered at (100,100) is
    // drawn at (80,104).
    Rectangle2D bound = g2.getFontMetrics().getStringBounds(label, g2);
    g2.clip(circle);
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
    return diameter;
  }

  @Override
  public final double getWidth() {
    return diameter;
  }

  @Override
  public final void setSize(double width, double height) {
    // Only the width is used, so the node stays round.
    diameter = width;
  }

  @Override
  public final Point2D getAnchor() {
    //a circle anchors at its center
    return new Point2D.Double(centerX,centerY);
  }

  @Override
  public final boolean contains2(int x, int y) {
    // Points on the edge count as inside. With center (0,0) and diameter 50, point (15,20) has
    // distance 25 and returns true, while (30,40) has distance 50 and returns false.
    double len = Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
    if (len <= (diameter/2))
      return true;
    return false;
  }

  @Override
  public final String getKey() {
    return key;
  }
}
