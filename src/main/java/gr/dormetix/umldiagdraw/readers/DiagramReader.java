package gr.dormetix.umldiagdraw.readers;

import gr.dormetix.umldiagdraw.exceptions.InputException;
import gr.dormetix.umldiagdraw.exceptions.SyntaxException;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This abstract class must be extended by other classes that read configuration input
 * in various forms and produce their internal class and relations representation.
 * The subclasses must define the protected methods.
 */
public abstract class DiagramReader {

	/*------------- Protected fields -------------*/
	/** The map that stores the class names and their ClassInfo instances */
	protected Map classMap;
	/** The map that stores the relations between classes of classMap */
	protected Map relationMap;
	/** Reference to the logger. */
	protected Logger logger;

	/*------------- Public methods ---------------*/
	
	/**
	 * Parses the "input" string, links the elements and builds the model
	 * @param input is the string from which the classes and initially the read takes place
	 * @throws SyntaxException if a syntactic or semantic error occurs
	 * @throws InputException if a problem in input processing occurs
	 * @return the map containing the classes and their relations
	 */
	public final Map read(final String input) throws SyntaxException, InputException {
		// The order is fixed: linking needs the parsed elements, and the model needs the links. An
		// exception from parseInput stops the later steps. Because read() is final, subclasses
		// cannot change this order.
		parseInput(input);
		linkElements();
		buildModel();

		// Only relationMap is returned; classMap stays inside the reader.
		return relationMap;
	}

	/*------------- Protected methods ------------*/
	
	/**
	 * Parses the a String and hold its information
	 * @param input is the string from which the classes and initially the read takes place
	 * @throws SyntaxException if a syntactic or semantic error occurs
	 * @throws InputException if a problem in input processing occurs
	 */
	protected abstract void parseInput(final String input) throws SyntaxException, InputException;

	/**
	 * Establishes the links between the parsed elements
	 */
	protected abstract void linkElements();
	
	/**
	 * Builds the model from the linked elements
	 */
	protected abstract void buildModel();

}
