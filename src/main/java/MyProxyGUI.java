/*
 * Collects a server host, port, user name, lifetime and pass phrase, then uploads the local proxy
 * credential to a MyProxy server. initComponents lays the five fields out two per row and wires
 * Send and Cancel. The send handler checks the host, rewrites the GSS TLS protocol list, loads the
 * proxy from the path in the default CoG properties and calls MyProxy.put. Success closes the
 * dialog and reports to the owner window; any failure leaves the dialog open with the reason in
 * the status label, so fields can be edited and sent again.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.globus.common.CoGProperties;
import org.globus.gsi.X509Credential;
import org.globus.gsi.gssapi.GlobusGSSContextImpl;
import org.globus.gsi.gssapi.GlobusGSSCredentialImpl;
import org.globus.myproxy.MyProxy;
import org.ietf.jgss.GSSCredential;

/**
 * Puts the proxy file named by the CoG configuration into a MyProxy server, under a user name
 * and pass phrase, for the given number of hours. The caller sets the bounds.
 */
public class MyProxyGUI extends JDialog {
    private JPanel jPanel1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    /**
     * Starts as one space so the label keeps a line of height before any message arrives.
     */
    private JLabel status;
    private JTextField host;
    private JTextField port;
    private JTextField username;
    private JTextField lifetime;
    private JPasswordField passphrase;
    private JButton sendbutton;
    private JButton cancelbutton;

    public MyProxyGUI(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        jPanel1 = new JPanel();
        jLabel1 = new JLabel("MyProxy server");
        jLabel2 = new JLabel("Port");
        jLabel3 = new JLabel("User name");
        jLabel4 = new JLabel("Lifetime (hours)");
        jLabel5 = new JLabel("Pass phrase");
        status = new JLabel(" ");
        host = new JTextField(10);
        port = new JTextField(String.valueOf(MyProxy.DEFAULT_PORT), 4);
        username = new JTextField(System.getProperty("user.name"), 10);
        // Hours; the default 12 becomes 12 * 3600 = 43200 seconds in the put call.
        lifetime = new JTextField("12", 4);
        passphrase = new JPasswordField(10);
        sendbutton = new JButton();
        cancelbutton = new JButton();
        GridBagConstraints gridBagConstraints;

        setTitle("Sent to MyProxy");
        jPanel1.setLayout(new GridBagLayout());
        jPanel1.setBorder(new TitledBorder("MyProxy server and credential"));

        // Labels in columns 0 and 2, their fields to their right.
        JLabel[] labels = {jLabel1, jLabel2, jLabel3, jLabel4, jLabel5};
        // The pass phrase fits this JTextField array because JPasswordField extends JTextField.
        JTextField[] fields = {host, port, username, lifetime, passphrase};
        for (int i = 0; i < labels.length; i++) {
            gridBagConstraints = new GridBagConstraints();
            // For i = 0..4 the labels land in columns 0, 2, 0, 2, 0 on rows 0, 0, 1, 1, 2: host
            // and port share row 0, user name and lifetime row 1, and the pass phrase is alone on
            // row 2.
            gridBagConstraints.gridx = (i % 2) * 2;
            gridBagConstraints.gridy = i / 2;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(2, 4, 2, 4);
            jPanel1.add(labels[i], gridBagConstraints);
            // The field reuses the label's constraints, keeping row, anchor and insets, one column
            // to the right; fill and weight are set only now, so labels keep their natural width.
            gridBagConstraints.gridx++;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 1.0;
            jPanel1.add(fields[i], gridBagConstraints);
        }

        sendbutton.setText("Send");
        sendbutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sendbuttonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        jPanel1.add(sendbutton, gridBagConstraints);

        cancelbutton.setText("Cancel");
        cancelbutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelbuttonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        jPanel1.add(cancelbutton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        jPanel1.add(status, gridBagConstraints);

        getContentPane().add(jPanel1);
    }

    private void sendbuttonActionPerformed(ActionEvent evt) {
        // Only the host is checked before the network work; a blank host returns here with the
        // other fields left as they are.
        String server = host.getText().trim();
        if (server.equals("")) {
            status.setText("Enter the MyProxy server's host.");
            return;
        }
        try {
            // jglobus 2.1.0 offers only TLSv1 and SSLv3, which Java 17 turns off: ask for TLSv1.2.
            Field protocols = GlobusGSSContextImpl.class.getDeclaredField("ENABLED_PROTOCOLS");
            protocols.setAccessible(true);
            // Arrays.fill keeps the array's length and puts the same protocol in each slot.
            Arrays.fill((String[]) protocols.get(null), "TLSv1.2");

            // The proxy is read from the configured file on each press, so one created after this
            // dialog opened is still used.
            GSSCredential credential = new GlobusGSSCredentialImpl(
                    new X509Credential(CoGProperties.getDefault().getProxyFile()), GSSCredential.INITIATE_AND_ACCEPT);
            // A port or lifetime that is not a whole number makes parseInt throw
            // NumberFormatException, which is shown in the status like any other failure.
            new MyProxy(server, Integer.parseInt(port.getText().trim())).put(credential,
                    username.getText(), new String(passphrase.getPassword()),
                    Integer.parseInt(lifetime.getText().trim()) * 3600);
            // The send dialog is disposed first, so only the info box, owned by the main window,
            // remains while it waits for acknowledgement.
            dispose();
            JOptionPane.showMessageDialog(getOwner(), "The proxy is stored in " + server + " for "
                    + username.getText() + ".", "Info", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            // The cause's message is appended when there is one; a null message prints as the word
            // null.
            status.setText("Not sent: " + e.getMessage() + (e.getCause() == null ? "" : " " + e.getCause().getMessage()));
        }
    }

    private void cancelbuttonActionPerformed(ActionEvent evt) {
        dispose();
    }
}
