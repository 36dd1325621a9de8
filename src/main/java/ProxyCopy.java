/*
 * Provides a dialog that installs a user's Globus key and certificate into ~/.globus as
 * userkey.pem and usercert.pem. The user picks or types the two source paths; the browse buttons
 * fill the matching text fields from a file chooser. copybuttonActionPerformed reads the fields,
 * creates the directory, copies the key and restricts its permissions, then copies the
 * certificate. It disposes the dialog only when every step succeeds. Cancel just disposes, while
 * the window close box ends the whole JVM through exitForm.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class ProxyCopy extends JDialog {
    private JButton jButton2;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JButton jButton1;
    private JButton copybutton;
    private JButton cancelbutton;
    private JPanel jPanel1;
    /**
     * jTextField1 holds the key path on row 1 and jTextField2 the certificate path on row 2.
     */
    private JTextField jTextField2;
    private JTextField jTextField1;
    
    public ProxyCopy(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }
    
    private void initComponents() {
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jTextField1 = new JTextField();
        jTextField2 = new JTextField();
        copybutton = new JButton();
        cancelbutton = new JButton();
        GridBagConstraints gridBagConstraints;
        
        getContentPane().setLayout(new FlowLayout());
        
        // Closing the window ends the JVM via exitForm, whereas Cancel only disposes the dialog.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });
        
        // Grid plan: labels in column 1, text fields in columns 2 to 4, browse buttons in column
        // 5. The key is on row 1, the certificate on row 2, and Copy and Cancel on row 3.
        jPanel1.setLayout(new GridBagLayout());
        
        jPanel1.setBorder(new TitledBorder("Locations of your Globus public and private keys"));
        jPanel1.setMinimumSize(new Dimension(381, 110));
        jPanel1.setName("null");
        jPanel1.setPreferredSize(new Dimension(385, 135));
        jLabel1.setText("Location of userkey");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        jPanel1.add(jLabel1, gridBagConstraints);
        
        jLabel2.setText("Location of usercert");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        jPanel1.add(jLabel2, gridBagConstraints);
        
        // jButton1 browses for the key and fills jTextField1; jButton2 does the same for the
        // certificate and jTextField2.
        jButton1.setText("   ...");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        jPanel1.add(jButton1, gridBagConstraints);
        
        jButton2.setText("   ...");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        jPanel1.add(jButton2, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Only the key field has weightx, so it receives spare width; both fields fill
        // horizontally across their three columns.
        gridBagConstraints.weightx = 3.0;
        jPanel1.add(jTextField1, gridBagConstraints);
        
        jTextField2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jTextField2ActionPerformed(evt);
            }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel1.add(jTextField2, gridBagConstraints);
        
        copybutton.setText("Copy");
        copybutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                copybuttonActionPerformed(evt);
            }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        jPanel1.add(copybutton, gridBagConstraints);
        
        cancelbutton.setText("Cancel");
        cancelbutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelbuttonActionPerformed(evt);
            }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        jPanel1.add(cancelbutton, gridBagConstraints);
        
        getContentPane().add(jPanel1);
        
        jPanel1.getAccessibleContext().setAccessibleName("hjjh");
        // The packed size is replaced by a fixed 400 by 170, centred on screen, for example
        // (1080-170)/2 = 455 down on a 1080-pixel-high screen.
        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setSize(new Dimension(400, 170));
        setLocation((screenSize.width-400)/2,(screenSize.height-170)/2);
        
    }
    
    /**
     * Both paths must be non-empty. If either is blank the click does nothing and the dialog stays
     * open with no message.
     */
    private void copybuttonActionPerformed(ActionEvent evt) {
        String userkey = jTextField1.getText();
        String usercert = jTextField2.getText();
        
        if (!userkey.equals("") && !usercert.equals("")) {
            try {
                // mkdirs creates ~/.globus and any missing parents. Its result is unchecked, so if
                // the directory still does not exist the copy below fails with an IOException.
                File globus = new File(System.getProperty("user.home"), ".globus");
                globus.mkdirs();
                // The key is copied first and overwrites any existing userkey.pem. Its permissions
                // are then narrowed to owner read and write so no other account can read the
                // private key, which needs a file system with POSIX attributes.
                Path key = Files.copy(Paths.get(userkey), new File(globus, "userkey.pem").toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                Files.setPosixFilePermissions(key, PosixFilePermissions.fromString("rw-------"));
                // The certificate keeps default permissions. If this copy fails, the key copied
                // above stays in place.
                Files.copy(Paths.get(usercert), new File(globus, "usercert.pem").toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                // Reached only after both copies and the permission change succeed.
                dispose();
            } catch (IOException e) {
                // Any IOException, such as a missing source file, is shown in an error box and the
                // dialog stays open so the paths can be corrected.
                JOptionPane.showMessageDialog(this, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    private void cancelbuttonActionPerformed(ActionEvent evt) {
        dispose();
    }
    
    /**
     * Any chooser result other than Cancel puts the selected file's full path into the certificate
     * field, replacing its text. The field can also be edited by hand.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
        JFileChooser filec = new JFileChooser();
        filec.setFileSelectionMode(JFileChooser.FILES_ONLY);
        
        int result = filec.showOpenDialog(this);
        if (result != JFileChooser.CANCEL_OPTION)
            jTextField2.setText(filec.getSelectedFile().toString());
    }
    
    /**
     * Same as the certificate browser, but fills the key field.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        JFileChooser filec = new JFileChooser();
        filec.setFileSelectionMode(JFileChooser.FILES_ONLY);
        
        int result = filec.showOpenDialog(this);
        if (result != JFileChooser.CANCEL_OPTION)
            jTextField1.setText(filec.getSelectedFile().toString());
    }
    
    private void jTextField2ActionPerformed(ActionEvent evt) {
    }
    
    /** Exit the Application */
    final void exitForm(WindowEvent evt) {
        System.exit (0);
    }
    
}
