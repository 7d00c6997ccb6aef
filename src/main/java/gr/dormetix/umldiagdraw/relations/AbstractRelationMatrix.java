package gr.dormetix.umldiagdraw.relations;

import gr.dormetix.umldiagdraw.types.ClassInfo;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base class for building the class relations matrix.
 */
public abstract class AbstractRelationMatrix
{
    /** The types. */
    protected Map types;
    
    /** The class relations matrix. */
    protected Map classRelationsMatrix;
    
    /** The logger. */
    protected Logger logger;
    
    /**
     * Returns the class relations matrix. If the matrix has not been
     * initialized it returns null.
     * 
     * @return the class relations matrix
     */
    public final Map getClassRelationsMatrix() {
        // An empty matrix is reported as null, the same as one never built, so callers cannot tell
        // "no types" from "not yet matched".
        if ((classRelationsMatrix != null)
                && (classRelationsMatrix.size() > 0))
        {
            return (classRelationsMatrix);
        }
        return null;
    }
    
    /**
     * Matches the relations and stores them in a <code>Map</code> internal
     * object.
     * 
     * @param types
     *            The Map that contains the structs of all types.
     */
    public final void matchRelations(Map types)
    {
        logger.debug(getClass().getName() + ".matchRelations()");
        
        // A null argument returns early and keeps the previous types and matrix.
        if (types != null) {
            this.types = types;
        }
        else {
            // nothing has been inserted so we do nothing
            return;
        }
        
        // initializes the the class relations matrix
        initClassRelations(this.types.size());
        
        // Each call rebuilds the matrix first, so earlier relations are discarded. Rows are looked
        // up by qualified name, so initClassRelations must create one row for every value in
        // types.
        for (Iterator it = this.types.values().iterator(); it.hasNext();)
        {
            ClassInfo classInfo = (ClassInfo) it.next();
            
            String className = classInfo.getQualifiedName();

            Map rels = (Map) this.classRelationsMatrix.get(className);
            
            Collection implInterfaces = classInfo.getImplInterfaces();
            
			String superType = null;
    		// Only existing keys of rels may be overwritten while this loop runs. Adding a new key
    		// changes the HashMap's structure during iteration.
    		for (Iterator iterator = rels.keySet().iterator(); 
    					iterator.hasNext();) {
				superType = (String) iterator.next();
				if (className.equals(superType)) {
				    // the same class belongs to this relations Set
					continue;
				}
				
				// checking for superclass relation
				if (superType.equals(classInfo.getSuperTypeName())) {
					rels.put(superType, "S::");
				}
				// checking for interfaces
				if (implInterfaces != null && implInterfaces.contains(superType)) {
					// This check follows the superclass check, so "I::" wins when the same name
					// matches both.
					rels.put(superType, "I::");
				}
				// checking for dependencies
				addMethodRelations(classInfo, rels);
				// checking for uses
				addAttributeRelations(classInfo, rels);
			}
        }
        
        this.logger.debug(getClass().getName() + ".matchRelations(): "
                + "classRelationsMatrix=" + classRelationsMatrix);
    }
    
    /**
     * Inits the class relations.
     * 
     * @param size the size
     */
    protected abstract void initClassRelations(int size);
    
    /**
     * Checks the class's attributes for uses relations.
     * 
     * @param classInfo the class info
     * @param rels
     */
    protected abstract void addAttributeRelations(ClassInfo classInfo, Map rels);
    
    /**
     * Checks the class's methods for dependencies relations.
     * 
     * @param classInfo the class info
     * @param rels
     */
    protected abstract void addMethodRelations(ClassInfo classInfo, Map rels);

}
