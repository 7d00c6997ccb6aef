package gr.dormetix.umldiagdraw.types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The Class ClassInfo.
 */
public final class ClassInfo
{
	
	/** The name. */
	private String name;
	
	/** The package name. */
	private String packageName;
	
	/** The interface flag. */
	private boolean interfaceFlag;
	
	/** The abstract flag. */
	private boolean abstractFlag;
	
	/** The access spec. */
	private AccessSpec accessSpec;
	
	/** The super type name. */
	private String superTypeName;
	
	/** The impl interfaces. */
	private Collection implInterfaces;
	
	/** The methods. */
	private Collection methods;
	
	/** The methods by access. */
	private Map methodsByAccess = new HashMap();
	
	/** The attributes. */
	private Collection attributes;
	
	/** The attributes by access. */
	private Map attributesByAccess = new HashMap();
	
	/**
	 * Instantiates a new class info.
	 */
	public ClassInfo()
	{
		// All four keys exist from construction with null values. Callers of getMethodsByAccess()
		// and getAttributesByAccess() see every key but must handle null for access levels that
		// have no members.
		methodsByAccess.put("private", null);
		methodsByAccess.put("package", null);
		methodsByAccess.put("protected", null);
		methodsByAccess.put("public", null);

		attributesByAccess.put("private", null);
		attributesByAccess.put("package", null);
		attributesByAccess.put("protected", null);
		attributesByAccess.put("public", null);
	}
	
	/**
	 * Instantiates a new class info.
	 * 
	 * @param name
	 *            The fully qualified name of the class. Call with the
	 *            package-qualified name of the class.
	 */
	public ClassInfo(String name)
	{
		// This runs first so the access maps hold their keys before the name is split.
		this();
		//	check if this class belongs to a package
		if (name.contains(".")) {
			// The name is split at the last dot: "a.b.C" gives name "C" and package "a.b". A name
			// without a dot leaves the package null.
			StringBuilder buffer = new StringBuilder(name);
			this.name = buffer.substring(buffer.lastIndexOf(".")+1);
			this.packageName = buffer.substring(0, buffer.lastIndexOf("."));
		}
		else {
			this.name = name;
		}
	}

	/**
	 * Gets the impl interfaces.
	 * 
	 * @return the impl interfaces
	 */
	public final Collection getImplInterfaces()
	{
		return (this.implInterfaces);
	}

	/**
	 * Sets the impl interfaces.
	 * 
	 * @param implInterfaces
	 *            the new impl interfaces
	 */
	public final void setImplInterfaces(Collection implInterfaces)
	{
		this.implInterfaces = implInterfaces;
	}

	/**
	 * Gets the methods.
	 * 
	 * @return the methods
	 */
	public final Collection getMethods()
	{
		return (this.methods);
	}

	/**
	 * Sets the methods.
	 * 
	 * @param methodList
	 *            The methodList to set.
	 */
	public final void setMethods(Collection methodList)
	{
		// methodList must not be null. Buckets are appended to and never cleared, so calling this
		// twice keeps the first list's methods in methodsByAccess while getMethods() returns only
		// the second list.
		this.methods = methodList;
		
		MethodInfo method = null;
		for (Iterator i = methods.iterator(); i.hasNext();) {
			method = (MethodInfo) i.next();

			if (method.getAccessSpec() == AccessSpec.PUBLIC) {
				// if the corresponding Collection object doesn't exist create it
				if (methodsByAccess.get("public") == null) {
					methodsByAccess.put("public",
							new ArrayList());
				}
				((Collection) methodsByAccess.get("public")).add(method);
			}
			else if (method.getAccessSpec() == AccessSpec.PACKAGE) {
				if (methodsByAccess.get("package") == null) {
					methodsByAccess.put("package", 
							new ArrayList());
				}
				((Collection) methodsByAccess.get("package")).add(method);
			}
			else if (method.getAccessSpec() == AccessSpec.PROTECTED) {
				if (methodsByAccess.get("protected") == null) {
					methodsByAccess.put(
							"protected", 
							new ArrayList());
				}
				((Collection) methodsByAccess.get("protected")).add(method);
			}
			else {
				// PRIVATE and a null access spec both land in "private".
				if (methodsByAccess.get("private") == null) {
					methodsByAccess.put(
							"private", 
							new ArrayList());
				}
				((Collection) methodsByAccess.get("private")).add(method);
			}
		}
	}

	/**
	 * Gets the methods by access.
	 * 
	 * @return the methods by access
	 */
	public final Map getMethodsByAccess()
	{
		return (this.methodsByAccess);
	}

	/**
	 * Gets the attributes.
	 * 
	 * @return the attributes
	 */
	public final Collection getAttributes()
	{
		return (this.attributes);
	}

	/**
	 * Sets the attributes.
	 * 
	 * @param attributeList
	 *            The attributeList to set.
	 */
	public final void setAttributes(Collection attributeList)
	{
		// attributeList must not be null. As with methods, buckets are appended to and never
		// cleared.
		this.attributes = attributeList;
		
		Attribute att = null;
		for (Iterator i = this.attributes.iterator(); i.hasNext();) {
			att = (Attribute) i.next();
			
			if (att.getAccessSpec() == AccessSpec.PUBLIC) {
				// if the corresponding collection doesn't exist yet, we create it
				if (attributesByAccess.get("public") == null) {
					attributesByAccess.put(
							"public", 
							new ArrayList());
				}
				((Collection) attributesByAccess.get("public")).add(att);
			}
			else if (att.getAccessSpec() == AccessSpec.PACKAGE) {
				// if the corresponding collection doesn't exist yet, we create it
				if (attributesByAccess.get("package") == null) {
					attributesByAccess.put(
							"package", 
							new ArrayList());
				}
				((Collection) attributesByAccess.get("package")).add(att);
			}
			else if (att.getAccessSpec() == AccessSpec.PROTECTED) {
				// if the corresponding collection doesn't exist yet, we create it
				if (attributesByAccess.get("protected") == null) {
					attributesByAccess.put(
							"protected", 
							new ArrayList());
				}
				((Collection) attributesByAccess.get("protected")).add(att);
			}
			else {
				// PRIVATE and a null access spec both land in "private".
				if (attributesByAccess.get("private") == null) {
					attributesByAccess.put(
							"private", 
							new ArrayList());
				}
				((Collection) attributesByAccess.get("private")).add(att);
			}
		}
		
	}

	/**
	 * Gets the attributes by access.
	 * 
	 * @return the attributes by access
	 */
	public final Map getAttributesByAccess()
	{
		return (this.attributesByAccess);
	}

	/**
	 * Gets the super type name.
	 * 
	 * @return Returns the superTypeName.
	 */
	public final String getSuperTypeName() {
		return this.superTypeName;
	}

	/**
	 * Sets the super type name.
	 * 
	 * @param superTypeName The superTypeName to set.
	 */
	public final void setSuperTypeName(String superTypeName) {
		this.superTypeName = superTypeName;
	}
	
	/**
	 * Gets the qualified name.
	 * 
	 * @return the qualified name
	 */
	public final String getQualifiedName() {
		// A null or empty package gives the bare name, with no leading dot. For example, ".C"
		// yields "C".
		if (packageName == null || packageName.equals("")) {
			return name;
		}
		return (packageName + "." + name);
	}

	/**
	 * Checks if is interface.
	 * 
	 * @return true, if is interface
	 */
	public final boolean isInterface() {
		return interfaceFlag;
	}

	/**
	 * Sets the interface.
	 * 
	 * @param interfaceFlag
	 *            The interfaceFlag to set.
	 */
	public final void setInterface(boolean interfaceFlag) {
		this.interfaceFlag = interfaceFlag;
	}

	/**
	 * Checks if is abstract.
	 * 
	 * @return Returns the abstractFlag.
	 */
	public final boolean isAbstract() {
		return abstractFlag;
	}

	/**
	 * Sets the abstract.
	 * 
	 * @param abstractFlag
	 *            The abstractFlag to set.
	 */
	public final void setAbstract(boolean abstractFlag) {
		this.abstractFlag = abstractFlag;
	}


    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public final String toString()
    {
        return super.toString() + "name=" + this.name + ",packageName=" +
        		this.packageName +
        		",superTypeName=" + this.superTypeName + ",accessSpec=" + 
                this.accessSpec + ",implInterfaces=" + this.implInterfaces + 
                ",methods=" + this.methods + ",attributes=" + this.attributes;
    }
    
}
