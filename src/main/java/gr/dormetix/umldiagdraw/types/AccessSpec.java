package gr.dormetix.umldiagdraw.types;

/**
 * The Enum AccessSpec.
 */
public enum AccessSpec {
	
	/** The PRIVATE. */
	PRIVATE,
	
	/** The PACKAGE. */
	PACKAGE, 
	
	/** The PROTECTED. */
	PROTECTED,

	/** The PUBLIC. */
	PUBLIC;

}
