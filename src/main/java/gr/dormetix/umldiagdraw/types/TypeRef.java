package gr.dormetix.umldiagdraw.types;

/**
 * The Class TypeRef.
 */
public final class TypeRef {
    
    /** The array boolean flag. */
    private boolean array = false;
    
    /** The name of the base class. */
    private String baseName;
    
    /** The qualifier of the type. */
    private String qualifier;
    
    /** The max number of dimensions. */
    private int dimensions = 0;
    
    /**
     * Instantiates a new type ref.
     */
    public TypeRef() {
        // The default is "" rather than null, so relation values such as "U:" + qualifier never
        // contain "null".
        qualifier = "";
    }
    
    /**
     * Instantiates a new type ref.
     * 
     * @param typeName the type name
     */
    public TypeRef(String typeName) {
        this();
        // Only primitive names, "null", "String", "void" and names starting with "class:" are
        // recognised. Any other name leaves baseName null until setBaseName() is called.
        if (typeName.equals("boolean")) {
            baseName = "boolean";
        }
        else if (typeName.equals("byte")) {
            baseName = "byte";
        }
        else if (typeName.equals("char")) {
            baseName = "char";
        }
        else if (typeName.equals("double")) {
            baseName = "double";
        }
        else if (typeName.equals("float")) {
            baseName = "float";
        }
        else if (typeName.equals("int")) {
            baseName = "int";
        }
        else if (typeName.equals("long")) {
            baseName = "long";
        }
        else if (typeName.equals("null")) {
            baseName = "null";
        }
        else if (typeName.equals("short")) {
            baseName = "short";
        }
        else if (typeName.equals("String")) {
            baseName = "String";
        }
        else if (typeName.equals("void")) {
            baseName = "void";
        }
        else if (typeName.startsWith("class:")) {
            // Class names keep their "class:" prefix. ClassRelationMatrix and NamedType strip it
            // when they read the name.
            baseName = typeName;
        }
    }
    
    /**
     * Instantiates a new type ref.
     * 
     * @param className the class name
     * @param qualifier the qualifier
     */
    private TypeRef(String className, String qualifier) {
        this(className);
        this.qualifier = qualifier;
    }
    
    /**
     * Instantiates a new type ref.
     * 
     * @param className the class name
     * @param qualifier the qualifier
     * @param isArray the is array
     */
    private TypeRef(String className, String qualifier, boolean isArray) {
        this(className, qualifier);
        this.array = isArray;
    }

    /**
     * Instantiates a new type ref.
     * 
     * @param className the class name
     * @param qualifier the qualifier
     * @param isArray the is array
     * @param isFinal the is final
     */
    public TypeRef(String className, String qualifier, boolean isArray, 
            boolean isFinal){
        this(className, qualifier, isArray);
    }

    /**
     * Gets the type name.
     * 
     * @return the type name
     */
    public final String getTypeName() {
        // One "[]" is added per dimension, and only when the array flag is set. "class:a.B" with
        // the array flag and 2 dimensions gives "class:a.B[][]". Without the flag, or with 0
        // dimensions, it gives just "class:a.B".
        StringBuilder typeName = new StringBuilder(2*dimensions);
        for ( int i = 0; i < dimensions; i++ ) {
            typeName.append("[]");
        }
        return baseName + (array ? typeName : "");
    }

    /**
     * Sets the base name.
     * 
     * @param name the new base name
     */
    public final void setBaseName(String name) {
        this.baseName = name;
    }
    
    /**
     * Sets the array.
     * 
     * @param array the new array
     */
    public final void setArray(boolean array) {
        this.array = array;
    }

    /**
     * Gets the qualifier.
     * 
     * @return the qualifier
     */
    public final String getQualifier() {
        return this.qualifier;
    }

    /**
     * Sets the qualifier.
     * 
     * @param qualifier the new qualifier
     */
    public final void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    /**
     * Gets the base name.
     * 
     * @return the base name
     */
    public final String getBaseName() {
        return baseName;
    }
    
    /**
     * Sets the dimensions.
     * 
     * @param dimensions the new the number of dimensions
     */
    public final void setDimensions(int dimensions) {
        // Dimensions affect only getTypeName(), and only when the array flag is set.
        this.dimensions = dimensions;
    }

}
