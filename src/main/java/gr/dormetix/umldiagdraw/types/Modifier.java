package gr.dormetix.umldiagdraw.types;

/**
 * The Enum Modifier.
 */
public enum Modifier
{
	
	/** The FINAL. */
	FINAL,
	
	/** The STATIC. */
	STATIC,
	
	/** The ABSTRACT. */
	ABSTRACT

}
