package gr.dormetix.umldiagdraw.graph;

import org.jgraph.graph.N;
import org.jgraph.graph.l;

/**
 * This class is responsible for creating the views for the elements
 * inserted into the JGraph.
 *
 */
public final class UMLCellViewFactory extends l {
	
	/*-------------- Protected methods ------------*/

	@Override
	protected final N a(final Object cell) {
		// Only UMLGraphCell gets the class-box view; every other cell gets the default view.
		if (cell instanceof UMLGraphCell) {
			return new UMLClassView(cell);	// Return new view for class
		}
		return super.a(cell);		// Return default view
	}
	
}
