package gr.dormetix.umldiagdraw;

import com.jgoodies.looks.plastic.aq;
import com.jgoodies.looks.plastic.av;
import com.jgoodies.looks.plastic.theme.a;

import gr.dormetix.umldiagdraw.graphics.DiagramWindow;

import javax.swing.UIManager;

public class MainApp {
	
	public static void main(String[] args) {
		
		av.a(new a());
		// Any failure to install the look and feel is ignored, so the window still opens with the
		// default one.
		try {
			aq fr = new aq();
			UIManager.setLookAndFeel(fr);
		} catch (Exception e) {
		}
		
		DiagramWindow window = new DiagramWindow("UMLDiagDraw 0.31");
		window.show2();
	}
}
