package gr.dormetix.umldiagdraw.types;

import java.util.Collection;

/**
 * The Class MethodInfo.
 */
public final class MethodInfo {

	/** The access spec. */
	private AccessSpec accessSpec;
	
	/** The modifier spec. */
	private Modifier modifierSpec;
	
	/** The name. */
	private String name;
	
	/** The parameters. */
	private Collection parameters;
	
	/** The dependencies. */
	private Collection dependencies;
	
	/** The return type. */
	private TypeRef returnType;
		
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
		// This decides the method's bucket in ClassInfo.setMethods() and must be set before the
		// list is handed over. Null is bucketed as "private".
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
	 * Gets the parameters.
	 * 
	 * @return Returns the parameters.
	 */
	public final Collection getParameters() {
		// The elements are NamedType objects. Null means no parameters, and ClassRelationMatrix
		// skips it.
		return this.parameters;
	}

	/**
	 * Sets the parameters.
	 * 
	 * @param parameters The parameters to set.
	 */
	public final void setParameters(Collection parameters) {
		this.parameters = parameters;
	}

	/**
	 * Gets the return type.
	 * 
	 * @return the return type
	 */
	public final TypeRef getReturnType() {
		// ClassRelationMatrix reads this without a null check.
		return returnType;
	}

	/**
	 * Sets the return type.
	 * 
	 * @param returnType the new return type
	 */
	public final void setReturnType(TypeRef returnType) {
		this.returnType = returnType;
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

    /**
     * Gets the dependencies.
     * 
     * @return the dependencies
     */
    public final Collection getDependencies() {
        // The elements are TypeRef objects. Each "class:" entry naming a known type becomes a "D:"
        // relation.
        return this.dependencies;
    }

    /**
     * Sets the dependencies.
     * 
     * @param dependencies the new dependencies
     */
    public final void setDependencies(Collection dependencies) {
        this.dependencies = dependencies;
    }
	
	
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public final String toString() {
        // The dependencies are not part of this text.
        return super.toString() + ",name=" + this.name + ",accessSpec=" + 
                this.accessSpec + ",returnType=" + returnType + 
                ",modifierSpec=" + modifierSpec + ",parameters=" 
                + this.parameters;
    }
    
}
