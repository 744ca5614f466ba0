package app.graph;

import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;

/**
 * Superclass for graph nodes; each node also serves as its own size.
 */
abstract public class GraphNode extends Dimension2D {

  abstract public void paint(Graphics2D g);
  /**
   * The subclasses shown return this, so resizing the result resizes the node.
   */
  abstract public Dimension2D getSize();
  abstract public Point2D getCenter();
  abstract public void setCenter(Point2D.Double p);
  abstract public Point2D getAnchor();
  abstract public boolean contains2(int x, int y);
  abstract public String getKey();
}
