/*
 * Stand-in for the proxy dialog GridProxyInit of the Globus Java CoG Kit 1.x, which no registry
 * serves: the members MyProxyMain calls, with the proxy creation handed to jglobus 2.1.0.
 */
package org.globus.tools.proxy;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.cert.X509Certificate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.globus.common.CoGProperties;
import org.globus.gsi.GSIConstants;
import org.globus.gsi.OpenSSLKey;
import org.globus.gsi.X509Credential;
import org.globus.gsi.bc.BouncyCastleCertProcessingFactory;
import org.globus.gsi.bc.BouncyCastleOpenSSLKey;
import org.globus.gsi.util.CertificateLoadUtil;

/**
 * Asks for the pass phrase of the configured user key and writes a proxy certificate to the
 * configured proxy file.
 */
public class GridProxyInit extends JDialog {
    private boolean runAsApplication = true;
    private boolean closeOnSuccess;
    private JPasswordField passphrase;
    private JLabel status;

    public GridProxyInit(Frame owner, boolean modal) {
        super(owner, modal);
        initComponents();
    }

    public void setRunAsApplication(boolean runAsApplication) {
        this.runAsApplication = runAsApplication;
    }

    public void setCloseOnSuccess(boolean closeOnSuccess) {
        this.closeOnSuccess = closeOnSuccess;
    }

    private void initComponents() {
        CoGProperties props = CoGProperties.getDefault();
        JPanel panel = new JPanel(new GridBagLayout());
        String[] names = {"User certificate", "User key", "Proxy file", "Pass phrase"};
        String[] values = {props.getUserCertFile(), props.getUserKeyFile(), props.getProxyFile()};
        passphrase = new JPasswordField(20);
        passphrase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(2, 6, 2, 6);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        for (int row = 0; row < names.length; row++) {
            gridBagConstraints.gridy = row;
            gridBagConstraints.gridx = 0;
            panel.add(new JLabel(names[row]), gridBagConstraints);
            gridBagConstraints.gridx = 1;
            panel.add(row < values.length ? new JLabel(values[row]) : passphrase, gridBagConstraints);
        }

        JButton create = new JButton("Create");
        create.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createActionPerformed(evt);
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                close();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(create);
        buttons.add(cancel);
        status = new JLabel(" ");
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridy = names.length;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        panel.add(buttons, gridBagConstraints);
        gridBagConstraints.gridy++;
        panel.add(status, gridBagConstraints);
        getContentPane().add(panel);

        setTitle("Create proxy");
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                close();
            }
        });
    }

    /** Signs a 2048-bit RFC 3820 proxy with the user key; the proxy file is written only once that worked. */
    private void createActionPerformed(ActionEvent evt) {
        CoGProperties props = CoGProperties.getDefault();
        try {
            X509Certificate cert = CertificateLoadUtil.loadCertificate(props.getUserCertFile());
            OpenSSLKey key = new BouncyCastleOpenSSLKey(props.getUserKeyFile());
            if (key.isEncrypted()) {
                key.decrypt(new String(passphrase.getPassword()));
            }
            X509Credential proxy = BouncyCastleCertProcessingFactory.getDefault().createCredential(
                    new X509Certificate[] {cert}, key.getPrivateKey(), 2048, props.getProxyLifeTime() * 3600,
                    GSIConstants.CertificateType.GSI_4_IMPERSONATION_PROXY);
            Path file = Paths.get(props.getProxyFile());
            Files.deleteIfExists(file);
            try (OutputStream out = Files.newOutputStream(Files.createFile(file,
                    PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------"))))) {
                proxy.save(out);
            }
            status.setText("Proxy created: " + file);
            if (closeOnSuccess) {
                close();
            }
        } catch (Exception e) {
            status.setText("Proxy not created: " + e.getMessage());
        }
    }

    private void close() {
        dispose();
        if (runAsApplication) {
            System.exit(0);
        }
    }
}
