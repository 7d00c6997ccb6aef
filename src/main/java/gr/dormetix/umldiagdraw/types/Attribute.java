package gr.dormetix.umldiagdraw.types;

/**
 * The Class Attribute.
 */
public final class Attribute
{
	
	/** The access spec. */
	private AccessSpec accessSpec;
	
	/** The modifier spec. */
	private Modifier modifierSpec;
	
	/** The name. */
	private String name;
	
	/** The type. */
	private TypeRef type;
		
	/**
	 * Gets the access spec.
	 * 
	 * @return Returns the accessSpec.
	 */
	public final AccessSpec getAccessSpec() {
		return this.accessSpec;
	}
	
	/**
	 * Sets the access spec.
	 * 
	 * @param accessSpec The accessSpec to set.
	 */
	public final void setAccessSpec(AccessSpec accessSpec) {
		// This decides the attribute's bucket in ClassInfo.setAttributes(). It must be set before
		// the attribute list is handed over, since the bucket is chosen only once. Null is
		// bucketed as "private".
		this.accessSpec = accessSpec;
	}

	/**
	 * Gets the name.
	 * 
	 * @return Returns the name.
	 */
	public final String getName() {
		return this.name;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name The name to set.
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the type.
	 * 
	 * @return Returns the type.
	 */
	public final TypeRef getType() {
		// ClassRelationMatrix reads this type, without a null check, to find uses relations.
		return this.type;
	}

	/**
	 * Sets the type.
	 * 
	 * @param type The type to set.
	 */
	public final void setType(TypeRef type) {
		this.type = type;
	}
	
	/**
	 * Gets the modifier spec.
	 * 
	 * @return Returns the modifierSpec.
	 */
	public final Modifier getModifierSpec() {
		return this.modifierSpec;
	}

	/**
	 * Sets the modifier spec.
	 * 
	 * @param modifierSpec The modifierSpec to set.
	 */
	public final void setModifierSpec(Modifier modifierSpec) {
		this.modifierSpec = modifierSpec;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public final String toString() {
		// modifierSpec is not part of this text.
		return super.toString() + ",name=" + this.name + ",accessSpec=" +
				this.accessSpec + ",type=" + this.type;
	}
	
}
