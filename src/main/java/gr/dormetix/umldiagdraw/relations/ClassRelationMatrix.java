/*
 * Fills a square relation matrix for the classes in types: each class's qualified name maps to a
 * row holding one cell per class. initClassRelations builds every cell as an empty string, and the
 * base class's matchRelations then calls the two add methods for each row. Those methods write
 * "U:" plus the type's qualifier for uses through parameters, return types and attributes, and
 * "D:" plus the qualifier for method dependencies. A later put on the same cell replaces an
 * earlier code.
 */
package gr.dormetix.umldiagdraw.relations;

import gr.dormetix.umldiagdraw.logging.LoggerProvider;
import gr.dormetix.umldiagdraw.types.Attribute;
import gr.dormetix.umldiagdraw.types.ClassInfo;
import gr.dormetix.umldiagdraw.types.MethodInfo;
import gr.dormetix.umldiagdraw.types.NamedType;
import gr.dormetix.umldiagdraw.types.TypeRef;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The Class ClassRelationMatrix.
 */
public final class ClassRelationMatrix extends AbstractRelationMatrix
{
    /**
     * The logger is set here because matchRelations() in the base class logs through it.
     */
    public ClassRelationMatrix() {
        // The base class declares the logger but never assigns it, so it must be set before any
        // other call.
        this.logger = LoggerProvider.getLogger();
        this.logger.info(getClass().getName() + ".<init>()");
    }

    /* (non-Javadoc)
     * @see gr.dormetix.umldiagdraw.relations.AbstractRelationMatrix#initClassRelations(int)
     */
    @Override
    protected final void initClassRelations(int size)
    {
        this.logger.debug(
                getClass().getName() + ".initClassRelations(): " +
                "Initializing the Map<String,Map<String,String>> object " +
                "used for the classes' relations");
        // Size is only the initial capacity; the actual rows come from the values of types.
        this.classRelationsMatrix = new HashMap(size);
        
        Map row;
        // The nested loops make n rows of n cells, the diagonal included; with three classes that
        // is 3 rows of 3 cells. Both row keys and cell keys are qualified names, which is what
        // matchRelations looks up.
        for (Iterator iterator = this.types.values().iterator(); iterator.hasNext();) {
			ClassInfo info1 = (ClassInfo) iterator.next();
			// A fresh map per row keeps rows from sharing cells.
			row = new HashMap(size);
			for (Iterator it = this.types.values().iterator(); it.hasNext();) {
                ClassInfo info2 = (ClassInfo) it.next();
                // An empty string marks a cell with no relation yet.
                row.put(info2.getQualifiedName(), "");
                this.logger.debug(getClass().getName() +
                        ".initClassRelations(): " +
                        "Adding " + info2.getQualifiedName() + " to the inner structure");
            }
			this.classRelationsMatrix.put(info1.getQualifiedName(), row);
            this.logger.debug(getClass().getName() +
                    ".initClassRelations(): " +
                    "Adding " + info1.getQualifiedName() + " and the Map" + 
                    row + " to the outer structure");
		}
        
    }

    /**
     * Adds the method relations.
     * 
     * @param classInfo the class info
     * @param rels the rels
     */
    @Override
    protected final void addMethodRelations(ClassInfo classInfo, Map rels)
    {
    	Collection methods = classInfo.getMethods();
    	if (methods == null) {
    		return;
    	}
		MethodInfo method = null;
		for (Iterator it1 = methods.iterator(); it1.hasNext();) {
			method = (MethodInfo) it1.next();
			
			// check parameters for uses relations
			Collection params = method.getParameters();
			if (params != null) {
	    		NamedType type = null;
	    		for (Iterator it2 = params.iterator(); it2.hasNext();) {
					type = (NamedType) it2.next();
					// Only "class:" type names can name a scanned class, since the TypeRef
					// constructor gives primitives and String bare names.
					if (type.getType().getTypeName().startsWith("class:")) {
						// The colon index comes from the type name, which begins with the base
						// name, so it also fits the base name: "class:a.B" has its colon at 5, and
						// the key becomes "a.B".
						String key = type.getType().getBaseName().substring(
								type.getType().getTypeName().indexOf(":") + 1);
						// Types that are not keys of types, such as library classes, get no cell.
						if (this.types.containsKey(key)) {
							rels.put(key, "U:" + type.getType().getQualifier());
						}
					}
				}
	    	}
    		
    		// check dependencies' collection
    		Collection dependencies = method.getDependencies();
    		if (dependencies != null) {
	        	TypeRef type = null;
	    		for (Iterator it3 = dependencies.iterator(); it3.hasNext();) {
					type = (TypeRef) it3.next();
					if (type.getTypeName().startsWith("class:")) {
						String key = type.getBaseName().substring(
								type.getTypeName().indexOf(":") + 1);
						if (this.types.containsKey(key)) {
							rels.put(key, "D:" + type.getQualifier());
						}
					}
				}
	    	}
    		
    		// check return type 
    		TypeRef returnType = method.getReturnType();
			// The return type is checked after the dependencies, so a class found in both ends up
			// as "U:" rather than "D:".
			if (returnType.getTypeName().startsWith("class:")) {
				String key = returnType.getBaseName().substring(
						returnType.getTypeName().indexOf(":") + 1);
				if (this.types.containsKey(key)) {
					rels.put(key, "U:" + returnType.getQualifier());
				}
			}
		}
    }
    
    /**
     * Adds the attribute relations.
     * 
     * @param classInfo the class info
     * @param rels the rels
     */
    @Override
    protected final void addAttributeRelations(ClassInfo classInfo, Map rels)
    {
    	Collection attributes = classInfo.getAttributes();
    	if (attributes == null) {
    		return;
    	}
		Attribute attribute = null;
		for (Iterator it1 = attributes.iterator(); it1.hasNext();) {
			attribute = (Attribute) it1.next();
						
			// check the attribute's type
			if (attribute.getType().getTypeName().startsWith("class:")) {
				String key = attribute.getType().getBaseName().substring(
						attribute.getType().getTypeName().indexOf(":") + 1);
				// Runs after addMethodRelations in matchRelations, so an attribute's "U:" replaces
				// any code a method wrote for the same class.
				if (this.types.containsKey(key)) {
					rels.put(key, "U:" + attribute.getType().getQualifier());
				}
			}
		}
    }

    
}
