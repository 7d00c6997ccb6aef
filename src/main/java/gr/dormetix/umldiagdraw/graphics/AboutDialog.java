package gr.dormetix.umldiagdraw.graphics;

import gr.dormetix.umldiagdraw.logging.LoggerProvider;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextPane;

import org.apache.log4j.Logger;

/**
 * This class represents the sub-window that shows information about the program.
 *
 */
@SuppressWarnings("serial")
public final class AboutDialog extends JDialog {
	
	/*------------- Private fields ---------------*/
	
	/**
	 * The text that is being displayed.
	 */
	private String aboutText;
	
	/**
	 * A reference to the panel which contains the text.
	 */
	private JTextPane textPane;
	
	/**
	 * A reference to the label which contains the icon.
	 */
	private JLabel iconLabel;
	
	
	/**
	 * The "Close" button.
	 */
	private JButton closeButton;
	
	
	/**
	 * Reference to the version of the program.
	 */
	private String version;
	
	
	/**
	 * The image for the icon.
	 */
	private ImageIcon logoIcon;
	
	private ImageIcon exitIcon;
	
	/** Reference to the logger. */
	private Logger logger = LoggerProvider.getLogger();
	
	/*------------- Public methods ---------------*/
	
	/**
	 * Constructor
	 * @param parent the parent window
	 * @param v the version of the program
	 */
	public AboutDialog(final JFrame parent, final String v) {
		// Modal, so input to the parent is blocked until the dialog is closed.
		super(parent, true);
		
		version = v;
		
		// HTML, shown through the text/html content type set on the text pane below.
		aboutText = "<html>" +
	    "<p align=\"center\"><font face=\"Tahoma\" size=\"4\"><b>UMLDiagdraw " + version + "</b></font></p>" +
	    "<p align=\"center\"><font face=\"Tahoma\" size=\"3\">An " +
	    "application that generates the UML class diagram from Java " +
	    "bytecode" +
	    "</font></p>" +
	    "<p align=\"center\"><font face=\"Tahoma\" size=\"3\">This " +
	    "application has been developed by <b>Jane Doe</b> as " +
	    "the final project for the post graduate study program of the Example " +
	    "Studies Department in Example University under the " +
	    "supervision of the lecturer John Roe." +
	    "</font></p>" +
	    "<p align=\"center\"><font face=\"Tahoma\" size=\"2\">Contact: <b>" +
	    "student@university.example</b> and <b>author@mail.example</b>" +
	    "</font></p>" +
	    "</html>";
		
		initComponents();
	}
	
	/*------------- Private methods --------------*/
	
	/**
	 * Initializes the sub-window.
	 */
	private void initComponents() {
		
		/*
		 * Center the window on the screen.
		 */
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centered for the fixed 400x300 size set at the end; on a 1920x1080 screen it lands at
		// (760, 390).
		int posx = (screenSize.width - 400) / 2;
		int posy = (screenSize.height - 300) / 2;
		setLocation(posx, posy);
		
		// With no layout manager, every child is placed by setBounds and must fit inside 400x300.
		getContentPane().setLayout(null);
	    
	    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	    // Created hidden; the caller must make it visible.
	    setVisible(false);
	    
	    textPane = new JTextPane();
	    textPane.setBounds(90, 14, 302, 220);
	    textPane.setOpaque(false);
	    textPane.setEditable(false);
	    textPane.setContentType("text/html");
	    textPane.setText(aboutText);
	    
	    closeButton = new JButton();
	    closeButton.setText("Close");
	    closeButton.setBounds(160, 246, 80, 24);
	    
	    
	    iconLabel = new JLabel();
	    iconLabel.setBounds(4, 7, 80, 80);
	    
	    
	    try {
        	// A missing file gives a null URL, and ImageIcon then throws. If the logo is missing,
        	// exit.png is not loaded either and both stay null, so no icons are shown.
        	logoIcon = new ImageIcon(getClass().getClassLoader().getResource("res/pamak.png"));
        	exitIcon = new ImageIcon(getClass().getClassLoader().getResource("res/exit.png"));
        } catch (Exception e) {
        	logger.error(getClass().getName() + ".<init>: Icons do not exist in res/ folder");
        }
        
        iconLabel.setIcon(logoIcon);
        closeButton.setIcon(exitIcon);
	    
	    closeButton.addActionListener(new ActionListener() {
            public final void actionPerformed(final ActionEvent e) {
            	// Disposes rather than hides, the same as closing the window.
            	AboutDialog.this.dispose();
            }
          });
	    
	    getContentPane().add(iconLabel);
	    getContentPane().add(textPane);
	    getContentPane().add(closeButton);
	    
	    
	    setResizable(false);
	    setSize(400, 300);
	}
}
