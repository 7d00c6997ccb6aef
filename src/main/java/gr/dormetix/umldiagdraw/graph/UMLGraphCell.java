package gr.dormetix.umldiagdraw.graph;

import gr.dormetix.umldiagdraw.types.ClassInfo;

import org.jgraph.graph.DefaultGraphCell;

/**
 * This class is the model of the class element and is used to hold
 * information about a class
 *
 */
public final class UMLGraphCell extends DefaultGraphCell {
	
	/*------------- Private fields ---------------*/
	/**
	 * The ClassInfo object of the class represented by this cell.
	 * Used to extract and display information regarding the class (type, visibility aso.)
	 */
	private ClassInfo type;
	/**
	 * Indicates if the node is highlighted.
	 */
	private boolean highlighted;
	
	/*------------- Public methods ---------------*/
	
	
	public UMLGraphCell() {
		super();
	}

	public UMLGraphCell(final Object userObject) {
		super(userObject);
	}
	
	/**
	 * Gets the type field.
	 *
	 * @return the type field
	 */
	public final ClassInfo getType() {
		// May be null; UMLClassView then records zero attributes for this cell.
		return type;
	}

	/**
	 * Sets the type field.
	 *
	 * @param type the new type field
	 */
	public final void setType(final ClassInfo type) {
		this.type = type;
	}

	/**
	 * Sets the highlighted field.
	 *
	 * @param highlighted the new highlighted field
	 */
	public final void setHighlighted(final boolean highlighted) {
		// Read only when a UMLClassView is built, so changing it later does not move the separator
		// line of an existing view.
		this.highlighted = highlighted;
	}

	/**
	 * Checks if is highlighted.
	 *
	 * @return true, if is highlighted
	 */
	public final boolean isHighlighted() {
		return highlighted;
	}
}
