package com.nordaren.sje.security.authent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * Swing frame that collects a user id and password; the outcome goes out through getLoginState and
 * setGoOn(true) on the LoginProcess.
 */
public class LoginView extends JFrame implements ActionListener {

    /**
	 *serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	private final static String LOGON = "logon";

    private final static String CANCEL = "cancel";

    private final static String ADVANCED = "advanced";

    private final static String PWD_CHANGE = "pwd-change";

    private final static String TITLE = "Acme Application Login ";

    // View status after sign-on
    public static final int LOGIN_WAITING = 0;

    public static final int LOGON_CANCELLED = 1;

    public static final int LOGIN_TRIGGERED = 2;
    
    // Command string for starting Internet Explorer
    private final static String IE_START_CMD = "C:\\Program Files\\Internet Explorer\\Iexplore.exe ";

    // Default status (must be LOGIN_WAITING)
    private static int _state = LOGIN_WAITING;

    /**
     * Fixed frame sizes: the advanced view is 100 px taller (310 vs 210) to make room for the
     * expired-password panel, and the width stays 390.
     */
    private static Dimension _stdDim = new Dimension(390, 210);

    private static Dimension _advDim = new Dimension(390, 310);

    // Default insets
    private static Insets _defaultInsets = new Insets(15, 15, 0, 15);

    // Default grid (used for standard display)
    private static GridLayout _defaultGrid = new GridLayout(2,2,5,5);

    // Background color of mandatory fields
    private static Color MANDATORY = Color.decode("#99CCFF");

    // Default size of data entry fields
    private static int FIELD_LENGTH = 45;

    /**
     * Loaded during field initialisation, before the constructor body runs; if the resource is
     * missing the value is null, and the logo label and window icon are left without an image.
     */
    private ImageIcon _logoIco = getImageIconFromJAR("ALGLogon_Start_2014.gif");

    private Image _winIco = getImageFromJAR("ALGSRlogo16_2014.gif");

    private boolean _isAdvanced = false;

    // The process waiting for this screen's output
    private LoginProcess logonProcess = null;

    // View and mouse listener
    private MyViewListener _viewListener = null;

    private MouseListener _mouseListener = null;

    // Panels "container" for the diverse GUI parts
    JPanel _logonPnl = null;

    JPanel _stdPnl = null;

    JPanel _advancedPnl = null;

    // Default width of data entry fields (45)
    final JTextField _uid = new JTextField(FIELD_LENGTH);

    final JPasswordField _curPwd = new JPasswordField(FIELD_LENGTH);

    // OK (sign on), Cancel, Password Change Buttons
    JButton _logon = new JButton("OK");

    JButton _cancel = new JButton("Cancel");
    
    JButton _pwdChange = new JButton("Change Password >>");

    // Password Change Label (Clickable -> starts Internet Explorer for password change)
    JLabel _pwdChangeLabel = new JLabel("<html><b><u>Change Password</u></b></html>");

    // JLabel for system messages (problems, username/password errors, etc).
    JLabel _msg = new JLabel("Please sign on");

    /**
     * logonProcess must be assigned before setTitle, because getEnvironmentSuffix reads it and
     * would fail on null. setupGUI already makes the frame visible, so listeners are attached to a
     * window that is showing, and OK is disabled last.
     */
    public LoginView(LoginProcess logonProcess) {
        // Set the login process
        this.logonProcess = logonProcess;
        // Set Title
        setTitle(TITLE + getEnvironmentSuffix());
        // Setup the GUI
        setupGUI();
        // Add event listeners to the GUI components
        addListeners();
        // Default off until something is entered into one of the fields
        _logon.setEnabled(false);
    }

    /**
     * This is for setting the message label text
     * 
     * @param aMsg
     */
    protected void setMsg(String aMsg) {
        _msg.setText(aMsg);
    }

    /**
     * This is for setting the focus to the current password textfield
     * 
     */
    protected void setDefaultFocus() {
        _curPwd.requestFocus();
    }

    /**
     * This is for showing the "advanced" panel (which contains the link to the
     * password change screen).
     * 
     * @param aIsAdvanced
     */
    protected void setAdvancedStyle(boolean aIsAdvanced) {
        // Acts only on a real change. Showing the panel disables OK again, so the user has to type
        // a key before logging on.
        if (_isAdvanced != aIsAdvanced) {
            _isAdvanced = aIsAdvanced;
            if (_isAdvanced) {
                // Add the advanced panel and resize
                _logonPnl.add(_advancedPnl, BorderLayout.SOUTH);
                _logon.setEnabled(false);
                resize(_isAdvanced);
                setDefaultFocus();
            } else {
                // Remove the advanced panel and resize
                _logonPnl.remove(_advancedPnl);
                resize(_isAdvanced);
                setDefaultFocus();
            }
        }
    }

    /**
     * This is to get the login state (e.g., ok or cancelled) so process can
     * continue
     * 
     * @return
     */
    protected int getLoginState() {
        // _state is static, so every LoginView reads and writes the same value, and creating a new
        // view does not reset it.
        return _state;
    }

    /**
     * This is to get the current password
     * 
     * @return
     */
    protected String getCurPwd() {
        String currPwdStr;
        try {
            // Copies the char array into a String; null is returned only if getPassword throws a
            // NullPointerException.
            currPwdStr = new String(_curPwd.getPassword());
        } catch (NullPointerException e) {
            currPwdStr = null;
        }
        return currPwdStr;
    }

    /**
     * This is to set the current password
     * 
     * @param aPwd
     */
    protected void setCurPwd(String aPwd) {
        _curPwd.setText(aPwd);
    }

    /**
     * This is to get the user id
     * 
     * @return
     */
    protected String getUserId() {
        return _uid.getText();
    }

    /**
     * This is to set the default user ID (not always used)
     * 
     * @param aUid
     */
    protected void setUserId(String aUid) {
        _uid.setText(aUid);
    }

    /**
     * This sets up the GUI. The first part is the user ID / password entry part
     * which appears directly below the top image. The second part is the lower
     * part which contains (optionally) error messages, and the logon and
     * cancel buttons.
     * 
     */
    private void setupGUI() {
        // Add top image, set icon etc.
        JLabel image = new JLabel(_logoIco);
        // Add logon (user id and password fields) panels etc.
        _logonPnl = setupCenterGUI();
        JPanel southPnl = setupSouthGUI();
        getContentPane().add(image, BorderLayout.NORTH);
        getContentPane().add(_logonPnl, BorderLayout.CENTER);
        getContentPane().add(southPnl, BorderLayout.SOUTH);
        setIconImage(_winIco);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Resize to fit content
        pack();
        // pack computes the preferred sizes, then resize replaces the result with the fixed
        // 390x210, so the centering below uses that fixed size.
        resize(false);
        // Center window on screen
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension dim = tk.getScreenSize();
        // On a 1920x1080 screen with a 390x210 frame this gives (765, 435).
        int width = (dim.width - getWidth()) / 2;
        int height = (dim.height - getHeight()) / 2;
        setLocation(width, height);
        // Prevent from resize
        setResizable(false);
        // Show the dialog
        setVisible(true);
        // Focus is requested through invokeLater so it runs after the events queued by setVisible,
        // once the window can take focus.
        Runnable requestDefaultFocus = new Runnable() {
            public void run() {
                setDefaultFocus();
            }
        };
        SwingUtilities.invokeLater(requestDefaultFocus);
    }

    
    private String getEnvironmentSuffix() {
    	// If production environment, leave blank
        if ("PRODUCTION".equals(logonProcess.getEnvironment())) {
            return "";
        } else {
            return " - " + logonProcess.getEnvironment();
        }
    }
    
    /**
     * Returns true if the advanced panel is currently activated
     * 
     */
    private boolean getAdvancedStyle() {
        return _isAdvanced;
    }

    /**
     * This resizes the panel, depending on whether the change password (i.e.,
     * 'advanced') panel is shown.
     * 
     * @param aIsAdvanced
     */
    private void resize(boolean aIsAdvanced) {
        if (!aIsAdvanced)
            this.setSize(_stdDim);
        else
            this.setSize(_advDim);
        // Re-lays out the frame after the advanced panel has been added or removed.
        this.validate();
    }

    private boolean validateLogon() {
        // Short-circuits, so if the user id is blank the password is not checked and focus stays
        // on the user id field.
        if (validateComp(_uid) && validateComp(_curPwd))
            return true;
        else
            return false;
    }

    /**
     * Generic validation for username and password validation. No blank values
     * allowed
     * 
     * @param aComp -
     *            the component to be validated
     * @return boolean - true if valid.
     */
    private boolean validateComp(JTextField aComp) {
        // Blank means empty after trim, so a password made only of spaces is rejected. The message
        // uses the name set in setupStandardGUI, e.g. "UserId must not be empty".
        if (aComp == null || aComp.getText().trim().length() == 0) {
            if ((aComp == _uid) || (aComp == _curPwd)) {
                setMsg(aComp.getName() + " must not be empty");
            }
            if (aComp != null) {
                aComp.requestFocus();
            }
            return false;
        } else
            return true;
    }

    /**
     * This sets up the center gui which appears below the top logo area
     * panels for entering the user ID, password etc.
     * 
     * @return
     */
    private JPanel setupCenterGUI() {
        // Setup standard and advanced pnl etc.
        _logonPnl = new JPanel() {
			/**
			 *serialVersionUID
			 */
			private static final long serialVersionUID = 1L;
			// Returns the shared static Insets object (15 px top, left and right, 0 bottom). The
			// south panel returns the same instance, so changing it affects both panels.
			public Insets getInsets() {
                return _defaultInsets;
            }
        };
        _logonPnl.setLayout(new BorderLayout());
        // Add contents
        _stdPnl = setupStandardGUI();
        _advancedPnl = setupAdvancedGUI();
        // Add std - advanced pnl is optional
        _logonPnl.add(_stdPnl, BorderLayout.NORTH);
        return _logonPnl;
    }

    /**
     * This is the standard user gui which appears below the logo panel at
     * top
     * 
     * @return
     */
    private JPanel setupStandardGUI() {
        JPanel pnl = new JPanel(_defaultGrid);
        // Set default user name
        _uid.setText(System.getProperty("user.name"));
        _uid.setBackground(MANDATORY);
        _uid.setName("UserId");
        _curPwd.setBackground(MANDATORY);
        _curPwd.setName("Password");
        // Add components to individual panels
        pnl.add(new JLabel("Username"));
        pnl.add(_uid);
        pnl.add(new JLabel("Password"));
        pnl.add(_curPwd);
        return pnl;
    }

    /**
     * This is the advanced panel which gives the option to make password
     * change.
     * 
     * @return JPanel
     */
    private JPanel setupAdvancedGUI() {
        // create the middle panel components
        JPanel pnl = new JPanel(new BorderLayout());
        LineBorder myLineBorder = new LineBorder(Color.black, 1) {
			/**
			 *serialVersionUID
			 */
			private static final long serialVersionUID = 1L;
			// Gives 10 px of padding on every side so the text does not touch the 1 px line.
			public Insets getBorderInsets(Component aComp) {
                return new Insets(10, 10, 10, 10);
            }
        };
        pnl.setBorder(myLineBorder);

        JTextArea pwdExpTxt = new JTextArea(
                "Your password has expired. Please use the following \r\nlink to change and synchronize your password.");
        pwdExpTxt.setEditable(false);
        pwdExpTxt.setWrapStyleWord(true);
        pwdExpTxt.setFont(new Font("normal", Font.BOLD, 12));
        // Matches the panel colour so the read-only text area looks like a label.
        pwdExpTxt.setBackground(pnl.getBackground());

        // create the bottom panel with a centered clickable label
        JPanel southPnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
        southPnl.add(_pwdChangeLabel);

        // Add pwd expire message and change link to main panel
        pnl.add(pwdExpTxt, BorderLayout.NORTH);
        pnl.add(southPnl, BorderLayout.SOUTH);

        return pnl;
    }

    /**
     * This creates the bottom part of the panel, showing the logon/cancel
     * buttons, message output etc.
     * 
     * @return
     */
    private JPanel setupSouthGUI() {
        JPanel pnl = new JPanel() {
			/**
			 *serialVersionUID
			 */
			private static final long serialVersionUID = 1L;
			public Insets getInsets() {
                return _defaultInsets;
            }
        };
        pnl.setLayout(new BorderLayout());
        JPanel btnPnl = new JPanel();
        // With a nonzero row count GridLayout derives the columns from the number of components,
        // so the three buttons split the width equally.
        btnPnl.setLayout(new GridLayout(1, 3, 5, 0));
        btnPnl.add(_logon);
        btnPnl.add(_cancel);
        btnPnl.add(_pwdChange);
        pnl.add(btnPnl, BorderLayout.NORTH);
        pnl.add(_msg, BorderLayout.SOUTH);
        return pnl;
    }

    /**
     * Stores the login state (e.g., triggered or cancelled) for the waiting
     * process.
     * 
     * @param aState
     */
    private void setLogonState(int aState) {
        _state = aState;
    }

    public void actionPerformed(ActionEvent e) {

        // Get event action and validate input
        String action = e.getActionCommand();
        // Commands are compared by reference, so they match only because addListeners and the
        // label listener pass these same constant instances.
        if (action == LOGON) {
            if (validateLogon()) {
                // The state is set before setGoOn so the waiting process reads the final value.
                // Removing the listeners makes any later click or key press do nothing.
                setLogonState(LOGIN_TRIGGERED);
                removeListeners();
                // Set login process on go
                logonProcess.setGoOn(true);
            }
        }
        // If the user has cancelled the logon dialog
        else if (action == CANCEL) {
            setLogonState(LOGON_CANCELLED);
            removeListeners();
            // Set login process on go
            logonProcess.setGoOn(true);
        }
        // If user has selected the advanced option to change the password.
        else if (action == ADVANCED) {
            setAdvancedStyle(!getAdvancedStyle());
        }
        // If user has selected the option change the password, start IE
        // at the URL to change their password.
        else if (action == PWD_CHANGE) {
            // Clear the password field
            setCurPwd("");
            // The password is cleared before the launch, even if the launch fails. On failure the
            // advanced panel stays visible and only the button is disabled.
            try {
                Runtime.getRuntime().exec(IE_START_CMD + logonProcess.getPasswordChangeURL());
                setAdvancedStyle(false);
            } catch (Exception ex) {
                setMsg("Password change dialog unavailable. Please call the Helpdesk.");
                _pwdChange.setEnabled(false);
            }
        }
    }

    /**
     * Add the event handling for the user interface
     * 
     */
    private void addListeners() {
        // Window events, such as enter and close also captured
        _viewListener = new MyViewListener();
        addWindowListener(_viewListener);
        // Key listeners used for OK and cancel
        _uid.addKeyListener(_viewListener);
        _curPwd.addKeyListener(_viewListener);
        // Buttons
        _logon.setActionCommand(LOGON);
        _logon.addActionListener(this);
        _cancel.setActionCommand(CANCEL);
        _cancel.addActionListener(this);

        _pwdChange.setActionCommand(ADVANCED);
        _pwdChange.addActionListener(this);
        // Mouse listener on the label (imitating the look and feel of a
        // link)
        // Note that this is not part of the actual data entry sequence, so
        // needs special treatment.
        _mouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A label click goes through the same handler as the buttons, with the label as
                // the event source.
                actionPerformed(new ActionEvent(_pwdChangeLabel, 0, PWD_CHANGE));
            }
        };
        _pwdChangeLabel.addMouseListener(_mouseListener);
    }

    /**
     * Remove the listeners if the sign-on has been canceled or completed
     * successfully.
     * 
     */
    private void removeListeners() {
        // Afterwards Enter, Escape, the buttons and the close box do nothing. The frame stays open
        // because its close operation is DO_NOTHING_ON_CLOSE.
        removeWindowListener(_viewListener);
        _logon.removeActionListener(this);
        _cancel.removeActionListener(this);
        _pwdChange.removeActionListener(this);
        _pwdChangeLabel.removeMouseListener(_mouseListener);
        _uid.removeKeyListener(_viewListener);
        _curPwd.removeKeyListener(_viewListener);
    }

    // Helper method to get icons for the dialog.
    private ImageIcon getImageIconFromJAR(String aImageName) {
        ImageIcon image = null;
        // provide resource url
        if (aImageName != null && aImageName.trim().length() != 0) {
            // The name is resolved against the class path root, not this package. A blank name or
            // a missing resource gives null.
            URL url = LoginView.class.getClassLoader().getResource(aImageName);
            if (url != null)
                image = new ImageIcon(url);
        }
        return image;
    }

    // Helper method to get icons for the dialog.
    private Image getImageFromJAR(String aImageName) {
        Image image = null;
        if (aImageName != null && aImageName.trim().length() != 0) {
            URL url = LoginView.class.getClassLoader().getResource(aImageName);
            // provide resource url
            if (url != null)
                image = Toolkit.getDefaultToolkit().getImage(url);
        }
        return image;
    }

    /**
     * Listener for view / gui stuff. Handles reasonable default jobs such as
     * the "enter" key press for logon etc.
     * 
     */
	class MyViewListener implements KeyListener, WindowListener {
        public void windowDeactivated(WindowEvent e) {
        }
        public void windowActivated(WindowEvent e) {
            // Each time the window is activated, focus moves back to the password field.
            setDefaultFocus();
        }
        public void windowClosing(WindowEvent e) {
            // Closing the window counts as Cancel; the frame itself is not disposed here.
            _cancel.doClick();
        }
        public void windowOpened(WindowEvent e) {
        }
        public void windowIconified(WindowEvent e) {
        }
        public void windowDeiconified(WindowEvent e) {
        }
        public void windowClosed(WindowEvent e) {
        }
        public void keyPressed(KeyEvent e) {
            // doClick on a disabled button has no effect, so Enter does not log on while OK is
            // disabled.
            if (e.getKeyCode() == KeyEvent.VK_ENTER)
                _logon.doClick();
            else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                _cancel.doClick();
        }
        public void keyTyped(KeyEvent e) {
            // Once the user hits any key, check whether ok can be allowed.
            if (!_logon.isEnabled())
                _logon.setEnabled(true);
        }
        public void keyReleased(KeyEvent e) {
        }
    }
}
