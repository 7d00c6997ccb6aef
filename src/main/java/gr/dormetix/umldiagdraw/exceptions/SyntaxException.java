package gr.dormetix.umldiagdraw.exceptions;

/**
 * This class is responsible for the generation of exceptions during the input analysis and parsing
 *
 */
public final class SyntaxException extends DiagramException {
	/*------------- Public methods ---------------*/

	public SyntaxException(final String message) {
		// The message is kept in DiagramException and logged by printStackTrace().
		super(message);
	}
}
