/*
 * Provides the main window of a Swing tool for creating a Globus proxy certificate and sending it
 * to a MyProxy server: a read-only description panel plus File, Config and Help menus. Setup Cog
 * opens ConfigurationWizard, Create proxy opens the CoG GridProxyInit dialog, and Sent to MyProxy
 * opens a MyProxyGUI. The last two start disabled and are switched on by menuselected. That method
 * runs each time Config opens and inspects ~/.globus and its cog.properties, so steps unlock as
 * setup files appear on disk. Closing the window or choosing Exit ends the JVM.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.globus.tools.proxy.GridProxyInit;
import org.globus.tools.ui.util.UITools;

public class MyProxyMain extends JFrame {
    /**
     * Holds the most recent MyProxyGUI dialog; each send request replaces it with a new instance.
     */
    MyProxyGUI myproxydai;
    private String username;
    private String password;
    /**
     * Holds the most recent help dialog; a new one is built on each See help request.
     */
    MyProxyHelp myproxyhelp;
    private JMenu file;
    private JTextArea jTextArea5;
    private JMenuItem jMenuItem2;
    private JMenuBar menu;
    private JMenuItem jMenuItem1;
    private JMenuItem setup;
    private JMenuItem exit;
    private JMenu configuration;
    private JMenuItem myproxy;
    private JPanel jPanel1;
    private JMenu jMenu1;
    private JMenuItem cog;
  
    public MyProxyMain() {
        initComponents();
    }
    
    private void initComponents() {
            
        jPanel1 = new JPanel();
        jTextArea5 = new JTextArea();
        menu = new JMenuBar();
        file = new JMenu();
        exit = new JMenuItem();
        configuration = new JMenu();
        setup = new JMenuItem();
        cog = new JMenuItem();
        myproxy = new JMenuItem();
        jMenu1 = new JMenu();
        jMenuItem1 = new JMenuItem();
        jMenuItem2 = new JMenuItem();
        GridBagConstraints gridBagConstraints;
        
        getContentPane().setLayout(new GridBagLayout());
        
        
        // Exit properly
        
        addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent evt) {
                        exitForm(evt);
                    }
        });
    
    
        setTitle("DataPortal ");
        
        jPanel1.setBorder(new TitledBorder("DataPortal Proxy Tool"));
        
        jPanel1.setMinimumSize(new Dimension(220, 52));
        jPanel1.setPreferredSize(new Dimension(220, 102));
        // A gray, non-editable five-row area used as static description text. Its preferred size
        // holds it to 240 by 80 inside the panel's default FlowLayout.
        jTextArea5.setBackground(new Color(204, 204, 204));
        jTextArea5.setEditable(false);
        jTextArea5.setLineWrap(true);
        jTextArea5.setRows(5);
        jTextArea5.setText("This is a Java WebStart Application to help   create and put Globus proxy certificates into a MyProxy Server.\n\nWritten by Sam Example.");
        jTextArea5.setPreferredSize(new Dimension(240, 80));
        
        jPanel1.add(jTextArea5);
            
        // The panel sits at cell 0,0 spanning 3 by 3 cells. ipadx 35 and ipady 10 enlarge its
        // size, and the weights let it absorb extra space when the frame grows.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.ipadx = 35;
        gridBagConstraints.ipady = 10;
        gridBagConstraints.weightx = 2.0;
        gridBagConstraints.weighty = 2.0;
        getContentPane().add(jPanel1,gridBagConstraints);
        
        
        file.setMnemonic('f');
        file.setText("File");
        exit.setMnemonic('e');
        exit.setText("Exit");
        exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exitActionPerformed(evt);
            }
        });
        
        file.add(exit);
        
        menu.add(file);
        
        configuration.setMnemonic('c');
        configuration.setText("Config");
        // Only selection is handled: enable states are recomputed every time the menu opens, so
        // files written by the wizard or proxy dialog are noticed without a restart.
        configuration.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent evt) {
                menuselected(evt);
            }
            public void menuDeselected(MenuEvent evt) { }
            public void menuCanceled(MenuEvent evt) { }
        });
        
        setup.setMnemonic('s');
        setup.setText("Setup Cog");
        setup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setupActionPerformed(evt);
            }
        });
        
        configuration.add(setup);
        
        cog.setMnemonic('c');
        cog.setText("Create proxy");
        // Stays disabled until menuselected finds cog.properties.
        cog.setEnabled(false);
        cog.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cogActionPerformed(evt);
            }
        });
        
        configuration.add(cog);
        
        myproxy.setMnemonic('m');
        myproxy.setText("Sent to MyProxy");
        // Stays disabled until menuselected has loaded cog.properties.
        myproxy.setEnabled(false);
        myproxy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                myproxyActionPerformed(evt);
            }
        });
        
        configuration.add(myproxy);
        
        menu.add(configuration);
        
        jMenu1.setMnemonic('h');
        jMenu1.setText("Help");
        jMenu1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenu1ActionPerformed(evt);
            }
        });
        
        jMenuItem1.setMnemonic('h');
        jMenuItem1.setText("About");
        jMenuItem1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        
        jMenu1.add(jMenuItem1);
        
        jMenuItem2.setText("See help");
        jMenuItem2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        
        jMenu1.add(jMenuItem2);
        
        menu.add(jMenu1);
        
        setJMenuBar(menu);
        
        // The fixed 300 by 200 size overrides the packed size and is centred on screen, for
        // example (1080-200)/2 = 440 down on a 1080-pixel-high screen.
        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setSize(new Dimension(300, 200));
        setLocation((screenSize.width-300)/2,(screenSize.height-200)/2);
        
    }
    
    /**
     * Opens the CoG GridProxyInit dialog owned by this frame, set not to run as a standalone
     * application and to close once it succeeds. It is centred over this frame with UITools before
     * being shown.
     */
    private void cogActionPerformed(ActionEvent evt) {
        GridProxyInit grid = new GridProxyInit(this, true);
        grid.setRunAsApplication(false);
        grid.setCloseOnSuccess(true); 
        grid.pack();
        UITools.center(this,grid);
        grid.setVisible(true);
    }
    
    /**
     * Rules are checked in order. If ~/.globus/cog.properties exists, Create proxy is enabled and
     * the file is read for its proxy entry. Otherwise, whether or not ~/.globus exists, Setup Cog
     * stays usable and both later steps are disabled. Setup is only ever enabled here.
     */
    private void menuselected(MenuEvent evt) {
        File cog_dir = new File((System.getProperty("user.home") +
        File.separator + ".globus"));
        File cog_properties = new File(System.getProperty("user.home") +
        File.separator + ".globus" + File.separator
        + "cog.properties");
        
        if (cog_properties.exists())
        {
            cog.setEnabled(true);
            
            // try-with-resources closes the stream even when loading fails.
            try (FileInputStream in = new FileInputStream(cog_properties))
            {
                Properties prop = new Properties();
                prop.load(in);
                
                String proxy = prop.getProperty("proxy");
                // If the proxy key is missing, getProperty returns null and new File(null) throws
                // NullPointerException. The catch below turns that into a disabled MyProxy item,
                // and read failures end the same way.
                File proxyfile = new File(proxy);
                
                if (proxyfile.exists()) {
                    myproxy.setEnabled(true);
                    
                } else {
                     myproxy.setEnabled(true);
                }
            }
            
            catch (Exception e){
                System.out.println(e);
                
                myproxy.setEnabled(false);
            }
        }
        else if (cog_dir.exists())
        {
            setup.setEnabled(true);
            cog.setEnabled(false);
            myproxy.setEnabled(false);
        }
        else if (!cog_dir.exists())
        {
            cog.setEnabled(false);
            setup.setEnabled(true);
            myproxy.setEnabled(false);
        }
    }
    
    /**
     * Centres the wizard using the size its own constructor gave it; setBounds keeps that size and
     * only moves it. For example, a 500 by 400 wizard on a 1920 by 1080 screen goes to 710, 340.
     */
    private void setupActionPerformed(ActionEvent evt) {
        ConfigurationWizard conf = new ConfigurationWizard(this, true);
        
        conf.setResizable(false);
        
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        
        int w = conf.getSize().width;
        int h = conf.getSize().height;
        
        int x = (dim.width - w)/2;
        int y = (dim.height - h)/2;
        conf.setBounds(x,y,w,h);
        conf.setVisible(true);
        
    }
    
    /**
     * Opens a non-modal help dialog, so this frame stays usable while it is shown. Closing that
     * dialog runs its exitForm and ends the program.
     */
    private void jMenuItem2ActionPerformed(ActionEvent evt) {
        myproxyhelp = new MyProxyHelp(this, false);
        myproxyhelp.setVisible(true);
    }
    
    private void jMenuItem1ActionPerformed(ActionEvent evt) {
        JOptionPane.showMessageDialog(this, "This is a simple application that help to create \n and send Globus Proxy Certificate to a \n MyProxy Server that you have specified.\n Verison 3.1","Info",JOptionPane.INFORMATION_MESSAGE);
}
    
    private void jMenu1ActionPerformed(ActionEvent evt) {
        JOptionPane.showMessageDialog(this, "Function not available yet","Info",JOptionPane.INFORMATION_MESSAGE);

    }
    
    /**
     * Unlike the wizard, MyProxyGUI gets a fixed 450 by 200 size centred on the screen, whatever
     * size it would pick, and resizing stays allowed.
     */
    private void myproxyActionPerformed(ActionEvent evt) {
        myproxydai = new MyProxyGUI(this, true);
        myproxydai.setResizable(true);
        
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        
        int w = 450;
        int h = 200;
        
        int x = (dim.width - w)/2;
        int y = (dim.height - h)/2;
        myproxydai.setBounds(x,y,w,h);
        
        myproxydai.show();
    }
    
    
    
    /**
     * The Exit item and window close both end the JVM with status 0.
     */
    private void exitActionPerformed(ActionEvent evt) {
        System.exit(0);
    }
    
    /** Exit the Application */
    final void exitForm(WindowEvent evt) {
        System.exit (0);
    }
    
    /**
     * Entry point: builds the frame, whose constructor lays out everything, and makes it visible.
     * The program then runs until an exit handler calls System.exit.
     */
    public static void main(String args[]) {
        (new MyProxyMain()).show();
    }
    
}
