/*
 * End-to-end tests that open the program's dialogs from MyProxyMain, drive their private handlers
 * and fields through reflection, and check the files written under .globus and what the MyProxy
 * server holds. The server starts once for the class; each test gets a wiped .globus and a fresh
 * MyProxyMain, and all windows are disposed after it. Handlers that may open a modal window are
 * queued on the event thread with later and their window is then found with showing; other
 * handlers are called directly on the test thread. setupCog, createProxy and send chain in that
 * order, since each step needs the files the previous one writes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.lang.ProcessBuilder.Redirect;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.globus.common.CoGProperties;
import org.globus.gsi.X509Credential;
import org.globus.gsi.gssapi.GlobusGSSCredentialImpl;
import org.globus.myproxy.MyProxy;
import org.globus.tools.proxy.GridProxyInit;
import org.ietf.jgss.GSSCredential;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Drives the program's windows as a user would, against the test MyProxy server that
 * scripts/myproxy-server.sh starts (user.home points into target/, see pom.xml).
 */
public class MyProxyToolTest {
    /**
     * Passed to the server script; the tests also copy the user key, certificate and trusted CA
     * directory from here.
     */
    static final File SERVER = new File("target/myproxy-test").getAbsoluteFile();
    static final File GLOBUS = new File(System.getProperty("user.home"), ".globus");
    static final File PROXY = new File(GLOBUS, "proxy.pem");
    static final String PASS = "testpass";
    MyProxyMain main;

    /** A modal box that nothing closes fails its test instead of hanging the run. */
    @Rule
    public Timeout timeout = Timeout.seconds(30);

    @BeforeClass
    public static void startServer() throws Exception {
        // A non-zero exit from the start script fails the class before any test runs.
        assertEquals(0, server("start"));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // The exit status is ignored, so a failed stop does not fail the run.
        server("stop");
    }

    /** Runs the script; what it prints goes to target/myproxy-server.log. */
    static int server(String command) throws Exception {
        // stderr is merged into stdout and appended, so every run's start and stop output
        // accumulates in one log; waitFor blocks until the script exits, and tests connect as soon
        // as start returns.
        return new ProcessBuilder("scripts/myproxy-server.sh", command, SERVER.getPath()).redirectErrorStream(true)
                .redirectOutput(Redirect.appendTo(new File("target/myproxy-server.log"))).start().waitFor();
    }

    @Before
    public void newHome() throws Exception {
        if (GLOBUS.exists()) {
            try (Stream<Path> files = Files.walk(GLOBUS.toPath())) {
                // Reverse path order lists each file before its directory, so directories are
                // empty when deleted; failed deletes are ignored.
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        main = new MyProxyMain();
    }

    @After
    public void closeWindows() {
        for (Window w : Window.getWindows()) {
            // Disposing every window, including dialogs a failed test left open, keeps showing in
            // the next test from finding a stale one.
            w.dispose();
        }
    }

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so an inherited field is not
        // found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void call(Object o, String name, Object arg) throws Exception {
        // Invokes every declared method with this name using the one argument; a handler's
        // exception comes back wrapped in InvocationTargetException.
        for (Method m : o.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(o, arg);
            }
        }
    }

    /** Calls a handler on the event thread, where it may open a modal window, and returns at once. */
    static void later(Object o, String name) {
        // A modal setVisible blocks its caller until the window closes, so the handler runs here
        // on the event thread while the test goes on. An exception there reaches the event thread,
        // not the test, which then sees it only as a timeout in showing or assertReported.
        SwingUtilities.invokeLater(() -> {
            try {
                call(o, name, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Waits for a shown window of exactly this class. */
    static <T extends Window> T showing(Class<T> type) throws Exception {
        // Polls 100 times at 100 ms, about 10 seconds, before failing; the exact class match keeps
        // subclasses such as MyProxyGUI from counting as a JDialog.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w.getClass() == type && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    static void type(Object dialog, String field, String text) throws Exception {
        ((JTextField) get(dialog, field)).setText(text);
    }

    /** Config > Setup Cog > Keys... > Copy with the test user's pair, then Finish. */
    void setupCog() throws Exception {
        // Queued, like Keys... below, which blocks until ProxyCopy closes; copy and Finish are
        // called directly once their windows are known to be showing.
        later(main, "setupActionPerformed");
        ConfigurationWizard wizard = showing(ConfigurationWizard.class);
        type(wizard, "proxyfile", PROXY.getPath());
        type(wizard, "cacert", new File(SERVER, "trusted").getPath());
        later(wizard, "keysbuttonActionPerformed");
        ProxyCopy copy = showing(ProxyCopy.class);
        type(copy, "jTextField1", new File(SERVER, "userkey.pem").getPath());
        type(copy, "jTextField2", new File(SERVER, "user.pem").getPath());
        // Copy runs before Finish, so the key pair is in .globus when createProxy reads it.
        call(copy, "copybuttonActionPerformed", null);
        call(wizard, "finishbuttonActionPerformed", null);
    }

    /** Config > Create proxy with this pass phrase; returns what the dialog reports. */
    String createProxy(String pass) throws Exception {
        later(main, "cogActionPerformed");
        GridProxyInit grid = showing(GridProxyInit.class);
        type(grid, "passphrase", pass);
        // The handler sets the status label before returning, so the text can be read right away.
        call(grid, "createActionPerformed", null);
        return ((JLabel) get(grid, "status")).getText();
    }

    /** Config > Sent to MyProxy with this pass phrase and port; returns the dialog. */
    MyProxyGUI send(String pass, String port) throws Exception {
        later(main, "myproxyActionPerformed");
        MyProxyGUI gui = showing(MyProxyGUI.class);
        type(gui, "host", "localhost");
        type(gui, "port", port);
        type(gui, "username", "alice");
        type(gui, "passphrase", pass);
        // Queued because a successful send opens a modal info box; callers poll for the result
        // with showing or assertReported.
        later(gui, "sendbuttonActionPerformed");
        return gui;
    }

    void assertMenuStates(boolean create, boolean send) throws Exception {
        // Setup is expected enabled in every state; only the create and send items vary.
        call(main, "menuselected", null);
        assertTrue(((JMenuItem) get(main, "setup")).isEnabled());
        assertEquals(create, ((JMenuItem) get(main, "cog")).isEnabled());
        assertEquals(send, ((JMenuItem) get(main, "myproxy")).isEnabled());
    }

    @Test
    public void mainWindowHasItsMenus() throws Exception {
        JMenuBar bar = main.getJMenuBar();
        assertEquals("DataPortal ", main.getTitle());
        assertEquals("File", bar.getMenu(0).getText());
        assertEquals("Config", bar.getMenu(1).getText());
        assertEquals("Help", bar.getMenu(2).getText());
        // With .globus wiped, neither create nor send is enabled.
        assertMenuStates(false, false);
    }

    @Test
    public void setupCogWritesConfigurationAndEnablesConfigItems() throws Exception {
        setupCog();
        CoGProperties written = new CoGProperties(new File(GLOBUS, "cog.properties").getPath());
        assertEquals(PROXY.getPath(), written.getProxyFile());
        assertEquals(new File(SERVER, "trusted").getPath(), written.getCaCertLocations());
        assertEquals(new File(GLOBUS, "usercert.pem").getPath(), written.getUserCertFile());
        assertEquals(new File(GLOBUS, "userkey.pem").getPath(), written.getUserKeyFile());
        assertMenuStates(true, true);
    }

    @Test
    public void configurationWithoutProxyLeavesSendOff() throws Exception {
        GLOBUS.mkdirs();
        try (FileWriter w = new FileWriter(new File(GLOBUS, "cog.properties"))) {
            // A configuration naming only cacert, with no proxy file: create on, send off.
            w.write("cacert=/tmp\n");
        }
        assertMenuStates(true, false);
    }

    @Test
    public void keysCopyNeedsBothFieldsAndCancelCloses() throws Exception {
        ProxyCopy copy = new ProxyCopy(main, true);
        type(copy, "jTextField1", new File(SERVER, "userkey.pem").getPath());
        // Only the key field is filled, so neither file may be written and the dialog must stay
        // open.
        call(copy, "copybuttonActionPerformed", null);
        assertFalse(new File(GLOBUS, "userkey.pem").exists());
        assertFalse(new File(GLOBUS, "usercert.pem").exists());
        assertTrue(copy.isDisplayable());
        ((JButton) get(copy, "cancelbutton")).doClick();
        assertFalse(copy.isDisplayable());
    }

    @Test
    public void createProxyFromCopiedKeys() throws Exception {
        setupCog();
        // Requires a POSIX file system; getPosixFilePermissions throws
        // UnsupportedOperationException elsewhere.
        assertEquals("rw-------", PosixFilePermissions.toString(
                Files.getPosixFilePermissions(new File(GLOBUS, "userkey.pem").toPath())));
        createProxy(PASS);
        X509Credential proxy = new X509Credential(PROXY.getPath());
        assertEquals("/O=Grid/OU=Test/CN=Test User", proxy.getIdentity());
        // More than 11 hours, 39600 seconds, must remain.
        assertTrue(proxy.getTimeLeft() > 11 * 3600);
    }

    @Test
    public void wrongPassPhraseWritesNoProxy() throws Exception {
        setupCog();
        String reported = createProxy("wrongpass");
        assertTrue(reported, reported.startsWith("Proxy not created"));
        // The dialog writes the file only after the key decrypts and signing succeeds, and newHome
        // removed any earlier one.
        assertFalse(PROXY.exists());
    }

    @Test
    public void sendStoresProxyInServer() throws Exception {
        setupCog();
        createProxy(PASS);
        send("secret123", "7512");
        // The box JOptionPane opens is matched as a plain JDialog; disposing it lets the queued
        // send handler finish.
        JDialog info = showing(JDialog.class);
        info.dispose();
        GSSCredential credential = new GlobusGSSCredentialImpl(new X509Credential(PROXY.getPath()),
                GSSCredential.INITIATE_AND_ACCEPT);
        assertEquals("/O=Grid/OU=Test/CN=Test User",
                new MyProxy("localhost", 7512).info(credential, "alice", "secret123").getOwner());
    }

    @Test
    public void sendReportsShortPassPhraseClosedPortAndEmptyHost() throws Exception {
        setupCog();
        createProxy(PASS);
        MyProxyGUI gui = send("short", "7512");
        // A failed send leaves the dialog showing, so each following step reuses it.
        assertReported(gui, "pass");
        type(gui, "passphrase", "secret123");
        type(gui, "port", "1");
        later(gui, "sendbuttonActionPerformed");
        assertReported(gui, "refused");
        // An empty host is rejected before any connection is tried.
        type(gui, "host", "");
        later(gui, "sendbuttonActionPerformed");
        assertReported(gui, "host");
        assertTrue(gui.isShowing());
    }

    static void assertReported(MyProxyGUI gui, String part) throws Exception {
        JLabel status = (JLabel) get(gui, "status");
        // Matches case-insensitively and polls about 10 seconds, since the send runs queued on the
        // event thread.
        for (int i = 0; i < 100 && !status.getText().toLowerCase().contains(part); i++) {
            Thread.sleep(100);
        }
        assertTrue(status.getText(), status.getText().toLowerCase().contains(part));
    }

    @Test
    public void helpSearchShowsTypedText() throws Exception {
        call(main, "jMenuItem2ActionPerformed", null);
        MyProxyHelp help = (MyProxyHelp) get(main, "myproxyhelp");
        JTextField search = (JTextField) get(help, "jTextField1");
        search.setText("proxy lifetime");
        // postActionEvent runs the field's action listeners at once on this thread, as pressing
        // Enter would.
        search.postActionEvent();
        assertEquals("proxy lifetime", ((JTextArea) get(help, "jTextArea1")).getText());
    }
}
