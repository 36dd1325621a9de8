/*
 * Builds a help dialog with a read-only, wrapping text area beside a Search field, all inside a
 * titled grid panel, plus a File menu holding Exit. Pressing Enter in the search field copies the
 * typed text into the text area, replacing whatever it showed. The window-close listener and the
 * Exit item both route to exitForm, which ends the whole JVM rather than hiding the dialog.
 * Closing help therefore also closes any frame that opened it.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class MyProxyHelp extends JDialog {
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabel2;
    private JMenuItem jMenuItem1;
    private JTextArea jTextArea1;
    private JPanel jPanel1;
    private JMenu jMenu1;
    private JTextField jTextField1;
    private JMenuBar jMenuBar1;
    
    /**
     * The parent frame owns the dialog, and modal decides whether showing it blocks input to that
     * frame. initComponents must run here because every component field is null until it builds
     * them.
     */
    public MyProxyHelp(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }
    
    private void initComponents() {
        jPanel1 = new JPanel();
        jTextArea1 = new JTextArea();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jTextField1 = new JTextField();
        jLabel3 = new JLabel();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jMenuItem1 = new JMenuItem();
        GridBagConstraints gridBagConstraints;
        
        getContentPane().setLayout(new FlowLayout());
        
        setTitle("Help Pages");
        // Window close goes to exitForm, so the close box terminates the process instead of
        // disposing only this dialog.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });
        
        
        jPanel1.setLayout(new GridBagLayout());
        
        jPanel1.setBorder(new TitledBorder("Help"));
        jPanel1.setAlignmentX(1.0F);
        jPanel1.setAlignmentY(1.0F);
        jPanel1.setMinimumSize(new Dimension(155, 146));
        jPanel1.setPreferredSize(new Dimension(380, 140));
        // Editing is off so the area only displays text, and line wrap keeps long text inside the
        // panel width. The search handler can still replace the text through setText.
        jTextArea1.setColumns(2);
        jTextArea1.setEditable(false);
        jTextArea1.setLineWrap(true);
        jTextArea1.setText("This is the help pages section.  I need more stuff to put here" +
        "fcxzvcvcvcxv c vcxv" +
        " cxv cxv cxv cxv " +
        " cxv cxv cxv  cxv  " +
        "xcv cxv c v  cv cx v");
        
        // The text area spans grid columns 4 to 7 and rows 0 to 2 and stretches both ways. With
        // weightx 2.0 it takes most spare width, leaving the Search label and field on row 1 to
        // its left.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(4, 11, 4, 11);
        gridBagConstraints.weightx = 2.0;
        jPanel1.add(jTextArea1, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        jPanel1.add(jLabel1, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(7, 12, 7, 12);
        jPanel1.add(jLabel2, gridBagConstraints);
        
        // The field is eight columns wide with right-aligned text. Its action listener fires when
        // the user presses Enter.
        jTextField1.setColumns(8);
        jTextField1.setHorizontalAlignment(JTextField.RIGHT);
        jTextField1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jTextField1ActionPerformed(evt);
            }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 2.0;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        jPanel1.add(jTextField1, gridBagConstraints);
        
        jLabel3.setText("Search");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(2, 11, 2, 11);
        jPanel1.add(jLabel3, gridBagConstraints);
        
        getContentPane().add(jPanel1);
        
        // Exit passes null for the event because exitForm ignores its argument.
        jMenu1.setMnemonic('f');
        jMenu1.setText("File");
        jMenuItem1.setMnemonic('e');
        jMenuItem1.setText("Exit");
        jMenuItem1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exitForm(null);
            }
        });
        jMenu1.add(jMenuItem1);
        
        jMenuBar1.add(jMenu1);
        
        setJMenuBar(jMenuBar1);
        
        // pack computes a preferred size, but setSize right after replaces it with a fixed 400 by
        // 200. The location then centres that box: on a 1920 by 1080 screen it lands at
        // (1920-400)/2 = 760 and (1080-200)/2 = 440.
        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setSize(new Dimension(400, 200));
        setLocation((screenSize.width-400)/2,(screenSize.height-200)/2);
        
    }

    /**
     * Copies the search field's whole text into the text area, discarding the help text. Empty
     * input leaves the area blank.
     */
    private void jTextField1ActionPerformed(ActionEvent evt) {
        this.jTextArea1.setText(this.jTextField1.getText()); 
    }
    
    /** Exit the Application */
    final void exitForm(WindowEvent evt) {
        System.exit (0);
    }
    
}
