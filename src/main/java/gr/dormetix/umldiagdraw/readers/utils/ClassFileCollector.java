package gr.dormetix.umldiagdraw.readers.utils;

import gr.dormetix.umldiagdraw.exceptions.InputException;
import gr.dormetix.umldiagdraw.exceptions.SyntaxException;
import gr.dormetix.umldiagdraw.logging.LoggerProvider;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Collects the class files found under a root directory, grouped by the
 * directory that contains them.
 */
public final class ClassFileCollector
{
    /**
     * This is a HashMap object. The keys are the directories and the values a
     * collection of the class names included in the specific key.
     */
    private Map classNamesByDirectory = null;
    
	/**
	 * Running total of class files added by collectDirectories(). getClassFiles() rejects a total
	 * of zero.
	 */
	private int classCount;
	
    private String rootPath;
    
    /** A reference to the logger. */
    private final Logger logger = LoggerProvider.getLogger();

	/**
	 * The Constructor.
	 * 
	 * @param path The path to collect the class files from.
	 */
	public ClassFileCollector(String path)
    {
        logger.info(getClass().getName() + ".<init>()");
        // The path is only stored here and checked in initialize(), which must run before
        // getClassFiles() because the map stays null until then.
        this.rootPath = path;
        this.classCount = 0;
    }
    
    /**
     * This method initializes the directories Map object.
     * 
     * @throws SyntaxException 
     */
    public final void initialize() throws SyntaxException
    {
   		logger.info(getClass().getName() + ".init(): Initializing objects and" +
                " cleaning old stuff...");
      
    	// Each directory's collection is emptied before the map is dropped, so a caller still
    	// holding the map returned earlier by getClassFiles() sees it emptied too.
    	if (classNamesByDirectory != null) {
    		for (Iterator it = classNamesByDirectory.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				Collection values;
				if ((values = (Collection) entry.getValue()) != null) {
					values.clear();
				}
			}
    		classNamesByDirectory.clear();
    		classNamesByDirectory = null;
    	}
        
        classNamesByDirectory = new HashMap();
        classCount = 0;
        
        // checking for the path:
        File path = new File(rootPath);
        // The existence check comes after the new map is created, so a missing path still leaves
        // an empty map in place.
        if(!path.exists()) {
        	throw new SyntaxException("The path specified is not found.");
        }
    }

    /**
     * Gets the class files.
     * 
     * @return The map that contains the class names of every directory,
     *         mapped on their directory
     * 
     * @throws InputException the input exception
     */
    public final Map getClassFiles() throws InputException 
    {
        // the tree structure is created now
        collectDirectories(rootPath);

        if(classCount == 0) {
        	throw new InputException(
        			"There are no class files in the directory specified.");
        }
        
        return classNamesByDirectory;
    }
    
    
    /**
     * Recursively collects all directories with their respective class files.
     * 
     * @param parent The root directory.
     */
    private void collectDirectories(String parent)
    {
    	File file = null;
    	
        this.logger.debug(getClass().getName() + ".getDirectories(): " +
                				 "parent='" + parent + "'");

        // construct the parent's File object
        if(!parent.equals("/")){
        	// One trailing "/" is dropped, except for the root itself, so keys and child paths
        	// carry no doubled separator: "out/classes/" becomes "out/classes", and its child
        	// becomes "out/classes" + separator + name.
        	if(parent.endsWith("/")){
        		parent = parent.substring(0, parent.length()-1);
        	}
        }
        
        file = new File(parent);
        
        // filtering the child directories
        File[] files = file.listFiles(new FileFilter()
        {
            public boolean accept(File file)
            {
                if (file.isDirectory()) {
                    return true;
                }
                else {
                    return false;
                }
            }
        });
        
        // A regular file or a directory that cannot be read lists nothing and gets no entry.
        if (files == null) {
            return;
        }

        if (this.logger.isDebugEnabled()) {
        	for (int i = 0; i < files.length; i++) { 
        		this.logger.debug(getClass().getName() +
        						  ".getDirectories(): found '" +
        						  files[i].getName() + "'");
            }
        }
        
        // filtering the class files in the directory
        File[] classFiles = file.listFiles(new FileFilter()
        {
            public boolean accept(File file)
            {
                // A directory whose name ends in ".class" is not counted as a class file.
                if (file.getName().endsWith(".class") && !file.isDirectory())
                {
                    logger.debug(getClass().getName() +
	    						  ".getDirectories(): File '" +
	    						  file.getName() + "' accepted.");
                    return true;
                }
                else
                {
                	logger.debug(getClass().getName() +
	    						  ".getDirectories(): File '" +
	    						  file.getName() + "' NOT accepted.");
                    return false;
                }
            }
        });
        
        // the classes are collected in a Collection object.
        Collection classNames = null;
        
        // A directory with no class files still gets a map entry, with a null value rather than an
        // empty collection. Readers of the map must allow for null.
        if (classFiles.length > 0 )
        {
            classNames = new ArrayList();
            
            for (int i = 0; i < classFiles.length; i++)
            {
                // The name is cut at the first dot: "Outer$Inner.class" gives "Outer$Inner", and
                // "a.b.class" gives "a".
                classNames.add(classFiles[i].getName().substring(0, 
                        classFiles[i].getName().indexOf('.')));
                classCount++;
            }
        } // if classFiles.length > 0 
        
		// we don't put any classNames in the collection
		// if this directory doesn't have any class files
		this.classNamesByDirectory.put(parent, classNames);
        
		// recursive call for every subdirectory of current directory
		for (int i = 0; i < files.length; i++)
		{
			// The recursion is depth first. A parent's entry is put before any of its
			// subdirectories are visited.
			String subdir = parent 
						+ System.getProperty("file.separator") 
						+ files[i].getName();			

			this.logger.debug(getClass().getName() + ".getDirectories(): " +
							 "Calling with \"" + files[i].getName() + "\"");

			// calls the getDirectories() with the new subdirectory          
			this.collectDirectories(subdir);
		}
     
    }
    
}
