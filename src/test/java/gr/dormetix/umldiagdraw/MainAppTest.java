/*
 * Runs the application's main entry point and checks what it leaves on screen: the Plastic look
 * and feel is installed, and a showing frame with the exact version title has File, View and About
 * menus. The window is found by scanning every frame, so a change to the title leaves it null and
 * the menu lookup then throws.
 */
package gr.dormetix.umldiagdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.UIManager;

import org.junit.Test;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;

public class MainAppTest {

    @Test
    public void startOpensTheWindowInThePlasticLook() throws Exception {
        MainApp.main(new String[0]);
        assertTrue(UIManager.getLookAndFeel() instanceof PlasticLookAndFeel);
        JFrame window = null;
        // The last showing frame with the matching title wins; disposing it at the end keeps it
        // from staying open after the test.
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing() && "UMLDiagDraw 0.31".equals(frame.getTitle())) {
                window = (JFrame) frame;
            }
        }
        JMenuBar menus = window.getJMenuBar();
        assertEquals(3, menus.getMenuCount());
        assertEquals("File", menus.getMenu(0).getText());
        assertEquals("View", menus.getMenu(1).getText());
        assertEquals("About", menus.getMenu(2).getText());
        // Print stays disabled until a diagram is loaded.
        assertEquals("Print...", menus.getMenu(0).getItem(2).getText());
        assertFalse(menus.getMenu(0).getItem(2).isEnabled());
        window.dispose();
    }
}
