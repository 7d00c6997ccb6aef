package gr.dormetix.umldiagdraw.exceptions;

import gr.dormetix.umldiagdraw.logging.LoggerProvider;

/**
 * This abstract class must be extended by other classes that handle input or semantic syntax errors
 */
public abstract class DiagramException extends Exception {

	/*------------- Protected fields -------------*/
	/**
	 * this field is filled with a message which is being printed by printStackTrace()
	 */
	protected String message;

	/*------------- Public methods ---------------*/
	public DiagramException() {
	}

	/**
	 * Constructor
	 * @param m the error message to be printed
	 */
	public DiagramException(final String m) {
		// Stored in this class's own field, not passed to Exception, so the inherited getMessage()
		// does not return it.
		message = m;
	}
	/**
	 * Prints the stack trace of the exception also prints the value of message field
	 */
	@Override
	public void printStackTrace() {
		super.printStackTrace();
		// Logged after the trace; an instance built with no argument passes null here.
		LoggerProvider.getLogger().error(message);
	}
}
