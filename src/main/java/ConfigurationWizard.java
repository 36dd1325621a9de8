/*
 * Lets the user edit the proxy file and CA certificate locations, prefilled from the default
 * CoGProperties, and save them as the CoG configuration. initComponents builds the form once from
 * those defaults. Keys... opens ProxyCopy over the same owner before Finish is pressed. Finish
 * copies both fields, along with the usercert and userkey values the default object already
 * resolves, back into that same object and saves it, closing only if the save worked; Cancel
 * closes without touching the properties.
 */
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.globus.common.CoGProperties;

/**
 * Sets up the CoG configuration: Finish writes the proxy file and CA certificate locations, with
 * the usercert and userkey locations, to user.home/.globus/cog.properties.
 */
public class ConfigurationWizard extends JDialog {
    private JPanel jPanel1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    /**
     * Read only when Finish is pressed, so edits made before then are applied nowhere else.
     */
    private JTextField proxyfile;
    /**
     * One string passed as typed to setCaCertLocations, without parsing.
     */
    private JTextField cacert;
    private JButton keysbutton;
    private JButton finishbutton;
    private JButton cancelbutton;

    /**
     * The parent becomes the owner, which keysbuttonActionPerformed casts back to JFrame; with
     * modal true, setVisible(true) on this dialog blocks its caller until dispose.
     */
    public ConfigurationWizard(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        proxyfile = new JTextField();
        cacert = new JTextField();
        keysbutton = new JButton();
        finishbutton = new JButton();
        cancelbutton = new JButton();
        GridBagConstraints gridBagConstraints;
        // Read once to prefill the fields; later changes to the defaults do not refresh them.
        CoGProperties props = CoGProperties.getDefault();

        setTitle("Setup Cog");
        jPanel1.setLayout(new GridBagLayout());
        jPanel1.setBorder(new TitledBorder("CoG configuration"));

        jLabel1.setText("Proxy file");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanel1.add(jLabel1, gridBagConstraints);

        proxyfile.setText(props.getProxyFile());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Only this row sets a column weight; GridBagLayout takes each column's largest weight, so
        // the cacert field below also widens with the dialog through its HORIZONTAL fill.
        gridBagConstraints.weightx = 3.0;
        jPanel1.add(proxyfile, gridBagConstraints);

        jLabel2.setText("CA certificates");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanel1.add(jLabel2, gridBagConstraints);

        cacert.setText(props.getCaCertLocations());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel1.add(cacert, gridBagConstraints);

        keysbutton.setText("Keys...");
        keysbutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                keysbuttonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(12, 0, 0, 0);
        jPanel1.add(keysbutton, gridBagConstraints);

        finishbutton.setText("Finish");
        finishbutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                finishbuttonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(12, 6, 0, 6);
        jPanel1.add(finishbutton, gridBagConstraints);

        cancelbutton.setText("Cancel");
        cancelbutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelbuttonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(12, 0, 0, 0);
        jPanel1.add(cancelbutton, gridBagConstraints);

        getContentPane().add(jPanel1);

        // MyProxyMain centres the wizard from this size.
        pack();
        // setSize replaces the size pack computed, so the dialog opens at 400 by 300 however long
        // the prefilled paths are.
        setSize(new Dimension(400, 300));
    }

    /** Opens ProxyCopy, so the usercert and userkey land where the CoG configuration looks. */
    private void keysbuttonActionPerformed(ActionEvent evt) {
        // getOwner returns the JFrame given to the constructor, so the cast holds; since ProxyCopy
        // is modal, this returns only after it closes, leaving the wizard open for Finish.
        new ProxyCopy((JFrame) getOwner(), true).setVisible(true);
    }

    private void finishbuttonActionPerformed(ActionEvent evt) {
        CoGProperties props = CoGProperties.getDefault();
        // Creates user.home/.globus and any missing parents so save has a directory to write into;
        // an existing directory is left as is and the result is ignored.
        new File(System.getProperty("user.home"), ".globus").mkdirs();
        // The usercert and userkey locations are written out too; ProxyCopy fills their defaults.
        props.setUserCertFile(props.getUserCertFile());
        props.setUserKeyFile(props.getUserKeyFile());
        // Both fields are taken as typed, with no trimming and no check that the paths exist.
        props.setProxyFile(proxyfile.getText());
        props.setCaCertLocations(cacert.getText());
        try {
            // The values are set on the default object before saving, so they stay in effect for
            // the rest of the run even if writing fails.
            props.save();
            dispose();
        } catch (IOException e) {
            // On failure the wizard stays open with its fields intact, so Finish can be pressed
            // again.
            JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void cancelbuttonActionPerformed(ActionEvent evt) {
        // Closes without writing the configuration.
        dispose();
    }
}
