package gr.dormetix.umldiagdraw.graph;

import gr.dormetix.umldiagdraw.types.ClassInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Map;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;

/**
 * This class is responsible for creating and rendering the graphical representation
 * of the class elements.
 *
 */
public final class UMLClassView extends VertexView {

	/*------------- Protected static fields ------*/
	
	/**
	 * The renderer for this element type.
	 */
	protected static transient ClassRenderer renderer = new ClassRenderer();

	/**
	 * Renderer that draws the class box and its separator lines.
	 */
	private static final class ClassRenderer extends VertexRenderer {
		
		/*------------- Private fields ---------------*/
		/**
		 * This Map contains tuples of the class Strings vs the number of their attributes. This
		 * is used to place the horizontal line below the attributes in class boxes.
		 */
		private Map attributeCounts = new HashMap();
		
		/*------------- Public methods ---------------*/
		
		@Override
		public final void paint(final Graphics g) {
			final int b = borderWidth;
			final Graphics2D g2 = (Graphics2D) g;
			final Dimension size = getSize();
			final boolean wasSelected = selected;
			int lineOffset = 0;
			
			/*
			 * Compute the offset of the horizontal line below the attributes.
			 * Depending on the platform the program is running (Linux or other), a different
			 * value is used per attribute.
			 */
			if (attributeCounts.get(getText()) != null) {
				// Text that was never stored leaves lineOffset at 0. With 3 attributes the line moves
				// down 11 + 15*3 = 56 pixels on Linux, and 11 + 14*3 = 53 elsewhere.
				if (System.getProperty("os.name").contains("Linux")) {
					lineOffset = 11 + 15*((Integer) attributeCounts.get(getText())).intValue();
				} else {
					lineOffset = 11 + 14*((Integer) attributeCounts.get(getText())).intValue();
				}
			}
			
			if (super.isOpaque()) {
				g2.setColor(super.getBackground());

				if (gradientColor != null && !preview) {
					super.setOpaque(false);
					g2.setPaint(new GradientPaint(0, 0, getBackground(),
							        getWidth(), getHeight(), gradientColor, true));
				}

				// The fill is inset by half of b at the top left. With b = 4 and a 100x60 box, it
				// starts at (2,2) and is 94x54.
				g2.fillRect(b / 2, b / 2, size.width - (int) (b * 1.5), size.height - (int) (b * 1.5));
				g2.setColor(Color.BLACK);
				
				// Text holding an escaped "<<" line gets both separators 15 pixels lower (36
				// instead of 21) to make room for that line.
				if (getText().indexOf("&lt;&lt;&nbsp;") != -1) {
					g2.drawLine(b / 2, b / 2 + 36, b / 2 + (int) size.getWidth(), b / 2 + 36);
					g2.drawLine(b / 2, b / 2 + 43 + lineOffset, b / 2 + (int) size.getWidth(), b / 2 + 43 + lineOffset);
				} else {
					g2.drawLine(b / 2, b / 2 + 21, b / 2 + (int) size.getWidth(), b / 2 + 21);
					g2.drawLine(b / 2, b / 2 + 28 + lineOffset, b / 2 + (int) size.getWidth(), b / 2 + 28 + lineOffset);
				}
			}

			// selected is cleared only while the superclass paints, and finally restores it even if
			// painting throws, so the check below sees the original value.
			try {
				setBorder(null);
				setOpaque(false);
				selected = false;
				super.paint(g);
			} finally {
				selected = wasSelected;
			}

			if (bordercolor != null) {
				g2.setColor(bordercolor);
				g2.setStroke(new BasicStroke(b));
				g2.drawRect(b / 2, b / 2, size.width - (int) (b * 1.5), size.height - (int) (b * 1.5));
			}

			if (selected) {
				g2.setStroke(GraphConstants.SELECTION_STROKE);
				g2.setColor(highlightColor);
				g2.drawRect(b / 2, b / 2, size.width - (int) (b * 1.5), size.height - (int) (b * 1.5));
			}
		}

		/**
		 * Ten pixels wider and five taller than the superclass asks, so 120x40 becomes 130x45.
		 */
		@Override
		public final Dimension getPreferredSize() {
			final Dimension d = super.getPreferredSize();
			d.width += 10;
			d.height += 5;
			return d;
		}
	}

	/*-------------- Public methods -------------*/
	
	public UMLClassView() {
		super();
	}

	public UMLClassView(final Object cell) {
		super(cell);
		
		/*
		 * Store the number of attributes of a highlighted class in the map;
		 * every other cell gets zero.
		 */
		if (((UMLGraphCell) getCell()).isHighlighted()) {
			ClassInfo classInfo;
			
			if ((classInfo = ((UMLGraphCell) getCell()).getType()) != null) {
				if (classInfo.getAttributes() != null) {
					renderer.attributeCounts.put(cell.toString(),
							classInfo.getAttributes().size());
				} else {
					// No attributes found
					renderer.attributeCounts.put(cell.toString(), 0);
				}
			} else {
				// Type not specified
				renderer.attributeCounts.put(cell.toString(), 0);
			}
		} else {
			// Not highlighted
			renderer.attributeCounts.put(cell.toString(), 0);
		}
		
	}
	

	
	/**
	 * Returns the intance of the default renderer.
	 * @return the renderer
	 */
	@Override
	public final CellViewRenderer getRenderer() {
		// All views share this one renderer, and so one attributeCounts map.
		return renderer;
	}

}
