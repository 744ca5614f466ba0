package license.operator.misc;

import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.GregorianCalendar;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import ds.errmsg.ErrorLogger;
import ds.errmsg.Messages;
import ds.util.locale.DateFormats;
import ds.util.locale.NumberFormats;

public final class LicensePreviewPanel extends JPanel {

    JTextField expiryField;
    JTextField maintenanceField;
    JTextField upgradeField;
    JTextField storageField;
    JTextField blmField;
    JTextArea descriptionArea;
    JTextField licenseTypeField;
    JFileChooser fileChooser;
    private JLabel descriptionLabel;
    private JLabel expiryLabel;
    private JLabel licenseTypeLabel;
    private JLabel maintenanceLabel;
    private JLabel upgradeLabel;
    private JLabel storageLabel;
    private JLabel blmLabel;
    private JScrollPane scrollPane;

    public LicensePreviewPanel(JFileChooser fc) {
        this.fileChooser = fc;
        initComponents();

        fileChooser.addPropertyChangeListener("SelectedFileChangedProperty", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                showSelectedLicense();
            }
        });
    }

    private static long readUInt32(InputStream in) throws IOException {
        long res = 0;
        byte[] buffer = new byte[4];

        in.read(buffer);
        res += buffer[3] & 0xFF;
        res <<= 8;
        res += buffer[2] & 0xFF;
        res <<= 8;
        res += buffer[1] & 0xFF;
        res <<= 8;
        res += buffer[0] & 0xFF;
        return res;
    }

    private static long readUInt64(ByteArrayInputStream in) throws IOException {
        long l = readUInt32(in);
        long h = readUInt32(in);
        return (h << 32) + l;
    }

    static void setGigabyteText(JTextField textField, long bytes) {
        double gb = ((double) bytes) / 1073741824.0;
        NumberFormat nf = NumberFormats.getInstance();

        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        textField.setText(nf.format(gb) + " GB");
    }

    private void initComponents() {
        descriptionLabel = new javax.swing.JLabel();
        expiryLabel = new javax.swing.JLabel();
        expiryField = new javax.swing.JTextField();
        scrollPane = new javax.swing.JScrollPane();
        descriptionArea = new javax.swing.JTextArea();
        licenseTypeLabel = new javax.swing.JLabel();
        licenseTypeField = new javax.swing.JTextField();
        maintenanceLabel = new javax.swing.JLabel();
        maintenanceField = new javax.swing.JTextField();
        upgradeLabel = new javax.swing.JLabel();
        upgradeField = new javax.swing.JTextField();
        storageLabel = new javax.swing.JLabel();
        storageField = new javax.swing.JTextField();
        blmLabel = new javax.swing.JLabel();
        blmField = new javax.swing.JTextField();

        setLayout(new java.awt.GridBagLayout());

        descriptionLabel.setText(Messages.getString("licprev.description"));
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(descriptionLabel, gridBagConstraints);

        expiryLabel.setText(Messages.getString("licprev.expiry"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(expiryLabel, gridBagConstraints);

        expiryField.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(expiryField, gridBagConstraints);

        scrollPane.setPreferredSize(new java.awt.Dimension(200, 90));

        descriptionArea.setEditable(false);
        descriptionArea.setLineWrap(true);
        scrollPane.setViewportView(descriptionArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(scrollPane, gridBagConstraints);

        licenseTypeLabel.setText(Messages.getString("licprev.lictype"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(licenseTypeLabel, gridBagConstraints);

        licenseTypeField.setEditable(false);
        licenseTypeField.setMinimumSize(new java.awt.Dimension(100, 19));
        licenseTypeField.setPreferredSize(new java.awt.Dimension(100, 19));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(licenseTypeField, gridBagConstraints);

        maintenanceLabel.setText(Messages.getString("licprev.maint"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(maintenanceLabel, gridBagConstraints);

        maintenanceField.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(maintenanceField, gridBagConstraints);

        upgradeLabel.setText(Messages.getString("licprev.upg"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(upgradeLabel, gridBagConstraints);

        upgradeField.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(upgradeField, gridBagConstraints);

        storageLabel.setText(Messages.getString("licprev.stor"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(storageLabel, gridBagConstraints);

        storageField.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(storageField, gridBagConstraints);

        blmLabel.setText(Messages.getString("licprev.blm"));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(blmLabel, gridBagConstraints);

        blmField.setEditable(false);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(blmField, gridBagConstraints);
    }

    public static boolean isLicenseFile(File file) {
        boolean isLicenseFile = false;

        try {
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
            byte[] magic = new byte[9];

            in.read(magic);

            if (magic[0] == 'A' && magic[1] == 'S' && magic[2] == 'I' && magic[3] == 'G' && magic[4] == 'R' && magic[5] == 'A' && magic[6] == 'K' && magic[7] == 'E' && magic[8] == 'Y') {
                // this is a license file

                long v;
                int clientType = 0;

                // skip 8 header bytes
                in.skip(8);

                v = readUInt32(in);
                {   // skip description
                    byte[] b = new byte[(int) v];

                    in.read(b);
                }

                // read crypted data
                v = readUInt32(in);
                {
                    byte[] crypted = new byte[(int) v];
                    byte[] decrypted;
                    ByteArrayInputStream bis;

                    in.read(crypted);
                    decrypted = LicenseCrypto.decrypt(crypted);
                    bis = new ByteArrayInputStream(decrypted);

                    // skip the three dates and the storage size
                    readUInt32(bis);
                    readUInt32(bis);
                    readUInt32(bis);
                    readUInt64(bis);

                    // read client type
                    clientType = (int) readUInt32(bis);
                }

                in.close();
                switch (clientType) {
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                        isLicenseFile = true;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return isLicenseFile;
    }

    private void showSelectedLicense() {
        try {
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(fileChooser.getSelectedFile()));
            byte[] magic = new byte[9];

            in.read(magic);

            if (!(magic[0] == 'A' && magic[1] == 'S' && magic[2] == 'I' && magic[3] == 'G' && magic[4] == 'R' && magic[5] == 'A' && magic[6] == 'K' && magic[7] == 'E' && magic[8] == 'Y')) {
                throw new Exception(Messages.getString("licprev.notsyslic"));
            }

            // skip 8 header bytes
            in.skip(8);

            // read description
            byte[] description = new byte[(int) readUInt32(in)];
            in.read(description);

            // read crypted data
            byte[] crypted = new byte[(int) readUInt32(in)];
            in.read(crypted);
            ByteArrayInputStream bis = new ByteArrayInputStream(LicenseCrypto.decrypt(crypted));

            // dates are stored as seconds
            long maintenanceDate = readUInt32(bis);
            long upgradeDate = readUInt32(bis);
            long expiryDate = readUInt32(bis);
            GregorianCalendar maintenance = new GregorianCalendar();
            GregorianCalendar upgrade = new GregorianCalendar();
            GregorianCalendar expiry = new GregorianCalendar();
            maintenance.setTimeInMillis(maintenanceDate * 1000L);
            upgrade.setTimeInMillis(upgradeDate * 1000L);
            expiry.setTimeInMillis(expiryDate * 1000L);

            long maxStorage = readUInt64(bis);
            int clientType = (int) readUInt32(bis);
            switch (clientType) {
                case 1:
                case 4:
                case 5:
                case 6: {
                    readUInt32(bis);
                    readUInt32(bis);
                    long maxBLM = readUInt64(bis);
                    if (clientType == 5 || clientType == 6) {
                        readUInt64(bis);
                    }
                    if (clientType == 4) {
                        // skip two counted lists of values
                        long count = readUInt32(bis);
                        for (long l = 0L; l < count; l += 1L) {
                            readUInt32(bis);
                        }
                        long count2 = readUInt32(bis);
                        for (long l = 0L; l < count2; l += 1L) {
                            readUInt32(bis);
                        }
                    }
                    long typeId = readUInt32(bis);
                    in.close();

                    descriptionArea.setText(new String(description, "UTF8"));
                    maintenanceField.setText(DateFormats.getDateFormat().format(maintenance.getTime()));
                    upgradeField.setText(DateFormats.getDateFormat().format(upgrade.getTime()));
                    expiryField.setText(DateFormats.getDateFormat().format(expiry.getTime()));
                    licenseTypeField.setText(MessageFormat.format(Messages.getString("licprev.type"), new Long(typeId), new Long(clientType)));
                    setGigabyteText(storageField, maxStorage);
                    setGigabyteText(blmField, maxBLM);
                    licenseTypeField.setToolTipText(licenseTypeField.getText());
                    descriptionArea.setToolTipText(descriptionArea.getText());
                    maintenanceField.setToolTipText(maintenanceField.getText());
                    upgradeField.setToolTipText(upgradeField.getText());
                    expiryField.setToolTipText(expiryField.getText());
                    storageField.setToolTipText(storageField.getText());
                    blmField.setToolTipText(blmField.getText());
                    break;
                }
                default:
                    throw new Exception(Messages.getString("licprev.notsyslic"));
            }
        } catch (Exception e) {
            expiryField.setText("");
            maintenanceField.setText("");
            upgradeField.setText("");
            blmField.setText("");
            storageField.setText("");
            licenseTypeField.setText("");
            descriptionArea.setText(e.getMessage());
        }
    }

}
