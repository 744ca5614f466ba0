/*
 * Builds a panel of nine preselected check boxes, one per chart series, three to a row, and lets
 * one listener be attached to all of them at once. CheckBoxes holds the boxes as named fields for
 * readers. Its all() array fixes the order used for both the layout and the listener registration.
 */
package app.operator.dialogs;

import ds.errmsg.Messages;

import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The choice of the statistical scan chart's series: one check box per series, all checked at first.
 */
public final class StatScanOptions extends JPanel {

    /** The check boxes by series, as StatScanChartPanel.loadData reads them. */
    public static final class CheckBoxes {
        public final JCheckBox files = box("table.statisticalscan.files");
        public final JCheckBox libraries = box("table.statisticalscan.libraries");
        public final JCheckBox masters = box("table.statisticalscan.masters");
        public final JCheckBox deltas = box("table.statisticalscan.deltas");
        public final JCheckBox dsSize = box("StatScanChart.series.dssize");
        public final JCheckBox deltaSize = box("table.statisticalscan.deltasize");
        public final JCheckBox masterSize = box("table.statisticalscan.mastersize");
        public final JCheckBox generations = box("table.statisticalscan.generations");
        public final JCheckBox averageDeltas = box("table.statisticalscan.avg.deltas");

        /**
         * Every box starts selected, so every series is shown until the user unchecks it.
         */
        private static JCheckBox box(String key) {
            return new JCheckBox(Messages.get(key), true);
        }

        /**
         * The one list of boxes: a series field left out of this array is neither added by the
         * constructor nor heard through addActionListener.
         */
        JCheckBox[] all() {
            return new JCheckBox[]{files, libraries, masters, deltas, dsSize, deltaSize, masterSize,
                generations, averageDeltas};
        }
    }

    public final CheckBoxes checkBoxes = new CheckBoxes();

    public StatScanOptions() {
        // Zero rows with three columns lets the grid add rows as needed, so nine boxes give three
        // rows.
        setLayout(new GridLayout(0, 3));
        setBorder(BorderFactory.createTitledBorder(Messages.get("systemadminoptions.options")));
        JCheckBox[] boxes = checkBoxes.all();
        for (int i = 0; i < boxes.length; i++)
            add(boxes[i]);
    }

    /** The listener hears every change of a check box. */
    public void addActionListener(ActionListener l) {
        // Registers l on each box, so a listener added twice hears each click twice. Calls to
        // setSelected fire no action event; only user clicks do.
        JCheckBox[] boxes = checkBoxes.all();
        for (int i = 0; i < boxes.length; i++)
            boxes[i].addActionListener(l);
    }
}
