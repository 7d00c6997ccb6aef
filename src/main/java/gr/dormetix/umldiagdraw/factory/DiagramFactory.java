package gr.dormetix.umldiagdraw.factory;

import gr.dormetix.umldiagdraw.readers.BytecodeReader;
import gr.dormetix.umldiagdraw.readers.DiagramReader;
import gr.dormetix.umldiagdraw.relations.AbstractRelationMatrix;
import gr.dormetix.umldiagdraw.relations.ClassRelationMatrix;

/**
 * This class provides factory methods for creating relation matrices and readers.
 * Therefore, the creation of objects is encapsulated and there's no need for client classes
 * to know the actual type
 *
 */
public final class DiagramFactory {
	
	/*------------- Public methods ---------------*/
	
	/**
	 * Creates a ClassRelationMatrix instance
	 * @return a ClassRelationMatrix object
	 */
	public static AbstractRelationMatrix createRelation() {
		// Each call returns a new matrix; callers see only the abstract type, so the concrete
		// class can change here alone.
		return new ClassRelationMatrix();
	}
	
	/**
	 * Creates a BytecodeReader instance
	 * @return a BytecodeReader object
	 */
	public static DiagramReader createReader() {
		// Each call returns a new reader, because a reader keeps its maps in fields across the
		// steps of read().
		return new BytecodeReader();
	}
}
