package gr.dormetix.umldiagdraw.types;

/**
 * The Class NamedType.
 */
public final class NamedType {
	
	/** The name. */
	private String name;
	
	/** The type. */
	private TypeRef type;
	
	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public final TypeRef getType() {
		return type;
	}
	
	/**
	 * Sets the name.
	 * 
	 * @param name the new name
	 */
	public final void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Sets the type.
	 * 
	 * @param type the new type
	 */
	public final void setType(TypeRef type) {
		this.type = type;
	}

	/**
	 * To display string.
	 * 
	 * @return the string
	 */
	public final String toDisplayString() {
		// The type must be set. "class:a.b.C[]" displays as "C[]", and "class:C" as "C".
		String typeName = type.getTypeName();
		if (typeName.startsWith("class:")) {
		    if (typeName.contains(".")) {
		    	typeName = typeName.substring(typeName.lastIndexOf('.') + 1);
		    }
		    else {
		    	typeName = typeName.substring(6);	// the String literal "class:"
		    }
		}
		return name + " : "  + typeName;
	}
}
