package gr.dormetix.umldiagdraw.graph;

import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.VertexView;

/**
 * This class is responsible for creating the views for the elements
 * inserted into the JGraph.
 *
 */
public final class UMLCellViewFactory extends DefaultCellViewFactory {
	
	/*-------------- Protected methods ------------*/

	@Override
	protected final VertexView createVertexView(final Object cell) {
		// Only UMLGraphCell gets the class-box view; every other cell gets the default view.
		if (cell instanceof UMLGraphCell) {
			return new UMLClassView(cell);	// Return new view for class
		}
		return super.createVertexView(cell);		// Return default view
	}
	
}
