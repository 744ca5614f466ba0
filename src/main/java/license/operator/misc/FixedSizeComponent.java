package license.operator.misc;

import javax.swing.JComponent;

/**
 * A component that SwingUtils.addFixedSizeListener pins to the size it has when shown.
 */
public class FixedSizeComponent extends JComponent {
}
