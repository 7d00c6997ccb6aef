/*
 * Starts the application by applying the Plastic XP look and feel with the ExperienceBlue theme,
 * then opening the main diagram window.
 */
package gr.dormetix.umldiagdraw;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.theme.ExperienceBlue;

import gr.dormetix.umldiagdraw.graphics.DiagramWindow;

import javax.swing.UIManager;

public class MainApp {
	
	public static void main(String[] args) {
		
		// The theme is set before the look and feel is installed, so the look and feel uses it.
		PlasticLookAndFeel.setPlasticTheme(new ExperienceBlue());
		// If the look and feel fails to load, the error is ignored and Swing's default look stays.
		try {
			UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
		} catch (Exception e) {
		}
		
		DiagramWindow window = new DiagramWindow("UMLDiagDraw 0.31");
		window.show();
	}
}
