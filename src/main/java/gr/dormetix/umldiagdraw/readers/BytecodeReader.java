/*
 * Reads compiled Java classes through Apache BCEL and turns each one into a ClassInfo holding its
 * supertype, interfaces, fields, methods and the types its method bodies allocate. parseInput gets
 * from ClassFileCollector a map from a classpath source to the class names found there, and builds
 * one SyntheticRepository per source. linkElements then loads each named class from its source's
 * repository, fills a ClassInfo and stores it in relationMap under its qualified name. classMap,
 * repositories and relationMap are shared between these steps, so parseInput must run before
 * linkElements. convertType maps every field, return and parameter type to a TypeRef name and
 * multiplicity.
 */
package gr.dormetix.umldiagdraw.readers;

import gr.dormetix.umldiagdraw.exceptions.InputException;
import gr.dormetix.umldiagdraw.exceptions.SyntaxException;
import gr.dormetix.umldiagdraw.logging.LoggerProvider;
import gr.dormetix.umldiagdraw.readers.utils.ClassFileCollector;
import gr.dormetix.umldiagdraw.types.AccessSpec;
import gr.dormetix.umldiagdraw.types.Attribute;
import gr.dormetix.umldiagdraw.types.ClassInfo;
import gr.dormetix.umldiagdraw.types.MethodInfo;
import gr.dormetix.umldiagdraw.types.Modifier;
import gr.dormetix.umldiagdraw.types.NamedType;
import gr.dormetix.umldiagdraw.types.TypeRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.bcel.classfile.Code;
import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ArrayType;
import org.apache.bcel.generic.BasicType;
import org.apache.bcel.generic.ObjectType;
import org.apache.bcel.generic.Type;
import org.apache.bcel.util.ClassPath;
import org.apache.bcel.util.SyntheticRepository;

/**
 * 
 * <p>
 * Reader that deciphers Java class files (bytecode) into type information.
 * </p>
 */
public final class BytecodeReader extends DiagramReader
{
	
	/**
	 * Maps each classMap key (a classpath string) to the SyntheticRepository built for it;
	 * linkElements loads classes through the repository stored under the same key.
	 */
	private Map repositories;

	/**
	 * CTOR
	 */
	public BytecodeReader()
	{
		logger = LoggerProvider.getLogger();
		logger.debug(this.getClass().getName() + ".<init>()");
	}

	/* INHERITDOC */
	@Override
	protected final void parseInput(final String source) 
		throws SyntaxException, InputException
	{
		logger.info(this.getClass().getName() + ".init()");
		// The collector's result becomes classMap: keys are classpath strings passed to ClassPath
		// below, values are collections of class names loaded in linkElements.
		ClassFileCollector collector = new ClassFileCollector(source);
		collector.initialize();
		classMap = collector.getClassFiles();
		
		// Repositories from an earlier parse are cleared and dropped, so a reader reused for a
		// second source does not resolve classes through the first one's classpaths.
		if (null != repositories)
		{
			for (Iterator it = repositories.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				if (entry.getValue() != null)
				{
					((SyntheticRepository) entry.getValue()).clear();
				}
			}
			repositories.clear();
			repositories = null;
		}

		repositories = new HashMap();
		// One repository per source key; an empty classMap leaves an empty repository map, and
		// linkElements then adds nothing.
		for (Iterator it = classMap.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			repositories.put(entry.getKey(), SyntheticRepository
				.getInstance(new ClassPath((String) entry.getKey())));
		}
	}

	/* INHERITDOC */
	@Override
	protected final void linkElements()
	{
		logger.info(this.getClass().getName() + ".process()");

		// relationMap stays null when no classes were collected, and is rebuilt from scratch on
		// every call.
		relationMap = null;

		if (null != classMap)
		{
			relationMap = new HashMap();
			for (Iterator classIterator = classMap.entrySet().iterator(); classIterator
				.hasNext();)
			{
				Map.Entry classEntry = (Map.Entry) classIterator.next();

				if (classEntry.getValue() != null)
				{
					for (Iterator clIt = ((Collection) classEntry.getValue())
						.iterator(); clIt.hasNext();)
					{
						JavaClass classTo = null;
						String className = (String) clIt.next();
						try
						{
							// The repository is chosen by the same key the class name was listed
							// under, so each class resolves against the classpath it came from.
							classTo = ((SyntheticRepository) repositories
								.get(classEntry.getKey())).loadClass(className);
						}
						catch (ClassNotFoundException cnfe)
						{
							// A class that cannot be loaded is logged and skipped; the loop
							// continues with the next name.
							logger.error(this.getClass().getName()
								+ ".process(): " + cnfe.getMessage());
							cnfe.printStackTrace();
						}

						if (null != classTo)
						{
							ClassInfo type;
							// An empty package name means the default package, so the key is the
							// bare class name; otherwise a class Foo in package a.b is stored
							// under "a.b.Foo".
							if (!classTo.getPackageName().equals(""))
							{
								type = new ClassInfo(classTo.getPackageName()
									+ "." + className);
								relationMap.put(classTo.getPackageName() + "."
									+ className, type);
							}
							else
							{
								type = new ClassInfo(className);
								relationMap.put(className, type);
							}
							logger.debug(this.getClass().getName()
								+ ".process(): TypeInfo "
								+ "instance name " + className
								+ " added to Map<String,TypeInfo>...");

							type.setSuperTypeName(classTo.getSuperclassName());
							type.setInterface(classTo.isInterface());
							type.setAbstract(classTo.isAbstract());

							// The interface collection is set only when the class declares at
							// least one interface, so a class without interfaces keeps whatever
							// ClassInfo holds by default.
							String[] interfaces = classTo.getInterfaceNames();
							Collection interfaceList = new ArrayList();
							if (interfaces.length > 0)
							{
								for (int nIdx = 0; nIdx < interfaces.length; nIdx++)
								{
									interfaceList.add(interfaces[nIdx]);
								}
								type.setImplInterfaces(interfaceList);
							}

							Field[] fields = classTo.getFields();

							// Attributes are set only when there are fields; otherwise the
							// ClassInfo keeps its default.
							if (fields.length > 0)
							{
								Collection attributeList = new ArrayList();
								for (int nIdx = 0; nIdx < fields.length; nIdx++)
								{
									Attribute attr = new Attribute();
									attr.setName(fields[nIdx].getName());
									attr.setType(BytecodeReader
										.convertType(fields[nIdx].getType()));
									// Access is tested private, protected, public in turn; a field
									// with none of these flags is package access.
									attr
										.setAccessSpec(fields[nIdx]
											.isPrivate() ? AccessSpec.PRIVATE
											: fields[nIdx].isProtected() ? AccessSpec.PROTECTED
												: fields[nIdx].isPublic() ? AccessSpec.PUBLIC
													: AccessSpec.PACKAGE);
									// Only the static flag is recorded for fields, as their single
									// modifier.
									if (fields[nIdx].isStatic())
									{
										attr.setModifierSpec(Modifier.STATIC);
									}
									attributeList.add(attr);
									logger.debug(this.getClass().getName()
										+ ".process(): Attribute "
										+ attr.getName()
										+ " added to Collection<Attribute>...");
								}
								type.setAttributes(attributeList);
							}

							Method[] methods = classTo.getMethods();
							// The method list is always set, even when empty, unlike attributes
							// and interfaces.
							Collection methodList = new ArrayList();
							for (int nIdx = 0; nIdx < methods.length; nIdx++)
							{
								MethodInfo method = new MethodInfo();
								method.setName(methods[nIdx].getName());
								logger.debug(this.getClass().getName()
									+ ".process(): Method "
									+ methods[nIdx].getName() + " name set to "
									+ method.getName());
								method.setAccessSpec(methods[nIdx].isPrivate() ? AccessSpec.PRIVATE
									: methods[nIdx].isProtected() ? AccessSpec.PROTECTED
										: methods[nIdx].isPublic() ? AccessSpec.PUBLIC
											: AccessSpec.PACKAGE);
								logger.debug(this.getClass().getName()
									+ ".process(): Method "
									+ methods[nIdx].getName()
									+ " access spec set to "
									+ method.getAccessSpec());

								method.setReturnType(BytecodeReader
									.convertType(methods[nIdx].getReturnType()));
								logger.debug(this.getClass().getName()
									+ ".process(): Method "
									+ methods[nIdx].getName()
									+ " return type set to "
									+ method.getReturnType());

								// Bytecode signatures give only parameter types, so names are made
								// up from position: the second parameter becomes "arg2".
								Type[] argumentTypes = methods[nIdx]
									.getArgumentTypes();
								Collection parameters = new ArrayList();

								for (int nIdy = 0; nIdy < argumentTypes.length; nIdy++)
								{
									NamedType param = new NamedType();
									param
										.setType(BytecodeReader
											.convertType(argumentTypes[nIdy]));
									param.setName("arg" + Integer.toString(nIdy + 1));
									parameters.add(param);
									logger.debug(this.getClass().getName()
										+ ".process(): Parameter " + param
										+ " added to method "
										+ methods[nIdx].getName());
								}

								// Parameters are attached only for methods that take any.
								if (parameters.size() > 0)
								{
									method.setParameters(parameters);
									logger.debug(this.getClass().getName()
										+ ".process(): Method "
										+ methods[nIdx].getName()
										+ " parameters set to "
										+ method.getParameters());
								}

								// A method gets at most one modifier, in the priority abstract,
								// then static, then final; a static final method is recorded as
								// static.
								if (methods[nIdx].isAbstract())
									method.setModifierSpec(Modifier.ABSTRACT);
								else if (methods[nIdx].isStatic())
									method.setModifierSpec(Modifier.STATIC);
								else if (methods[nIdx].isFinal())
									method.setModifierSpec(Modifier.FINAL);

								logger.debug(this.getClass().getName()
									+ ".process(): Method "
									+ methods[nIdx].getName()
									+ " modifier set to "
									+ method.getModifierSpec());
								/* 
								 * Determine dependencies of this method
								 */
								final Code code = methods[nIdx].getCode();
								// Abstract and native methods have no Code attribute, so they get
								// no dependencies.
								if (null != code)
								{
									Collection deps = new ArrayList();
									// The disassembled body is split into one string per
									// instruction, so each allocation can be matched on its own
									// line.
									final String[] codeLines = 
										Pattern.compile("\n",Pattern.MULTILINE)
													   .split(code.toString());
									 
									// Matches a whole line of the form offset, opcode, then the
									// type in angle brackets, such as "3: new
									// <java.lang.StringBuilder> (2)". Only new, anewarray and
									// multianewarray are captured; a "newarray" line does not
									// match, because "new" must be followed by whitespace.
									final Pattern p = 
										Pattern.compile("[0-9]{1,}:[\\s]{1,}"
											+ "(new|anewarray|multianewarray)[\\s]{1,}"
											+ "<([^>]{1,})>.*");
									// Splits an array descriptor into its run of '[' (group 1), an
									// optional 'L' for an object element (group 2) and the element
									// name (group 3).
									final Pattern arrayPattern = Pattern.compile("(\\[{1,})(L?)([^;]+);?");
									for (int nIdz = 0; nIdz < codeLines.length; 
												nIdz++)
									{
										// TODO consider using simple string parsing?
										final Matcher m = p.matcher(codeLines[nIdz]);
										
										if (m.matches())
										{
											boolean isArray = false;
											// Allocation kind: 77 = multi-dimensional array,
											// 65 = single array, 78 = plain object
											final int kind = 
												m.group(1).equals("anewarray") ?
														(isArray = m.group(2).startsWith("[")) ? 
																77 :
																	65 :
													m.group(1).equals("multianewarray") ?
															77 :
																78;
															
											// Multi-dimensional allocations are read through the
											// descriptor so the element class and dimension count
											// can be extracted.
											if (kind == 77)
											{
												// Parse array dimensions 
												final Matcher typeMatcher = arrayPattern.matcher(m.group(2));
												if (typeMatcher.find())
												{
														final String typeName = typeMatcher.group(3);
														// Only object element types produce a dependency;
														// descriptors with a primitive element code add
														// nothing.
														if (typeMatcher.group(2).equals("L"))
														{
															// String is shortened to "String" and any other
															// class is prefixed with "class:", the same naming
															// convertType uses.
															final String typeRefName = 
																typeName.equals("java.lang.String") ? 
																		"String" : "class:" + typeName;
															final TypeRef t = new TypeRef(typeRefName,
																			 "1:*", true, false);
															// multianewarray uses the count of '[', so
															// "[[[Ljava.lang.Object;" gives 3; an anewarray of
															// an array type adds one, so "[[Ljava.lang.Object;"
															// gives 3 too.
															t.setDimensions(isArray ? typeMatcher.group(1).length() + 1 : typeMatcher.group(1).length());
															deps.add(t);
														}
														else if (typeName.equals("Z") || typeName.equals("B") || 
																 typeName.equals("C") || typeName.equals("D") ||
																 typeName.equals("F") || typeName.equals("I") ||
																 typeName.equals("J") || typeName.equals("S"))
														{
															// NOP
														}
												}
											}
											else
											{
												// Plain new and one-dimensional anewarray carry the
												// element type name directly in the brackets,
												// without descriptor syntax.
												String dependencyName = m.group(2);
												// Primitive names pass through unchanged, String is
												// shortened and every other name gets the "class:"
												// prefix, so "java.util.ArrayList" becomes
												// "class:java.util.ArrayList".
												if (!dependencyName.equals("boolean") && !dependencyName.equals("byte") && 
													!dependencyName.equals("char") && !dependencyName.equals("double") && 
													!dependencyName.equals("float") && !dependencyName.equals("int") && 
													!dependencyName.equals("long") && !dependencyName.equals("short") && 
													!dependencyName.equals("java.lang.String"))
												{
													dependencyName = "class:" + dependencyName;
												}
												else if (dependencyName.equals("java.lang.String"))
												{
													// Same naming as convertType, which TypeRef knows.
													dependencyName = "String";
												}
																		
												// A one-dimensional array is recorded as a
												// many-valued TypeRef with one dimension; a plain
												// new records just the type.
												if (kind == 65)
												{
													final TypeRef t = new TypeRef(dependencyName, 
															"1:*", true, false);
													t.setDimensions(1);
													deps.add(t);
												}
												else
												{
													deps.add(new TypeRef(dependencyName)); 
												}														
													
											}
										}
									}

									// Methods whose bodies allocate nothing matched keep no
									// dependency collection; repeated allocations of one type give
									// repeated entries.
									if (deps.size() > 0)
									{
										method.setDependencies(deps);
									}
								}
								methodList.add(method);
								logger
									.debug(this.getClass().getName()
										+ ".process(): Method "
										+ methods[nIdx].getName()
										+ " added to Collection<MethodInfo>...");
							}
							// The ClassInfo is already in relationMap, so filling it here also
							// fills the map's entry.
							type.setMethods(methodList);
							logger
								.debug(this.getClass().getName()
									+ ".process(): "
									+ "Collection<Method> added to TypeInfo instance...");
						}
					}
				}
			}
		}
		
		logger.debug(this.getClass().getName() 
			+ ".process(): Finished processing the classes");
	}

	/**
	 * Only logs the shutdown of this reader.
	 */
	@Override
	protected final void buildModel()
	{
		// Nothing remains to build after linkElements has filled relationMap.
		logger.info(this.getClass().getName() + ".shutdown()");
	}

	/**
	 * Converts a BCEL type to an effective UML type.
	 * @param type a {@link org.apache.bcel.generic.Type} instance
	 * @return the corresponding {@link TypeRef} instance
	 */
	private static TypeRef convertType(final Type type)
	{
		// Builds a TypeRef in up to two stages: array information first, then the element type's
		// name and qualifier.
		Type baseType = type;
		TypeRef typeRef = new TypeRef();
		// For an array the dimensions come from the array type and the element type is then
		// treated like a scalar; String[][] gives dimensions 2, base name "String" and qualifier
		// "1:*".
		if (baseType instanceof ArrayType)
		{
			typeRef.setDimensions(((ArrayType) baseType).getDimensions());
			baseType = ((ArrayType) baseType).getBasicType();
			typeRef.setArray(true);
			typeRef.setQualifier("1:*");
		}
		// Primitives and void take their Java keyword as base name.
		if (baseType instanceof BasicType)
		{ 
			if (baseType.equals(Type.BOOLEAN))
				typeRef.setBaseName("boolean");
			else if (baseType.equals(Type.BYTE))
				typeRef.setBaseName("byte");
			else if (baseType.equals(Type.CHAR))
				typeRef.setBaseName("char");
			else if (baseType.equals(Type.DOUBLE))
				typeRef.setBaseName("double");
			else if (baseType.equals(Type.FLOAT))
				typeRef.setBaseName("float");
			else if (baseType.equals(Type.INT))
				typeRef.setBaseName("int");
			else if (baseType.equals(Type.LONG))
				typeRef.setBaseName("long");
			else if (baseType.equals(Type.SHORT))
				typeRef.setBaseName("short");
			else if (baseType.equals(Type.VOID))
				typeRef.setBaseName("void");			
			// This also replaces the "1:*" set for arrays, so int[] ends with qualifier "1:1"
			// while keeping its array flag and dimension.
			typeRef.setQualifier("1:1");
		}
		else if (baseType instanceof ObjectType)
		{
			// String is treated like a value type and named "String"; its qualifier is left as set
			// above or as TypeRef's default.
			if (!((ObjectType) baseType).getClassName().equals("java.lang.String"))
			{
				typeRef.setBaseName("class:" + ((ObjectType) baseType).getClassName());
				// Only these exact class names count as containers; any other class, including
				// other implementations of these interfaces, keeps the qualifier it already had.
				final String[] CONTAINER_TYPES = 
				{
					"java.util.Map",
					"java.util.Collection",
					"java.util.List",
					"java.util.Set",
					"java.util.Queue",
					"java.util.SortedSet",
					"java.util.SortedMap",
					"java.util.HashSet",
					"java.util.TreeSet",
					"java.util.LinkedHashSet",
					"java.util.ArrayList",
					"java.util.LinkedList",
					"java.util.PriorityQueue",
					"java.util.HashMap",
					"java.util.TreeMap",
					"java.util.LinkedHashMap",
					"java.util.Vector",
					"java.util.AbstractCollection",
					"java.util.AbstractSet",
					"java.util.AbstractList",
					"java.util.AbstractSequentialList",
					"java.util.AbstractQueue",
					"java.util.AbstractMap",
					"java.util.Hashtable",
					"java.util.WeakHashMap",
					"java.util.IdentityHashMap",
					"java.util.EnumSet",
					"java.util.EnumMap",
					"java.util.concurrent.CopyOnWriteArrayList",
					"java.util.concurrent.CopyOnWriteArraySet",
					"java.util.concurrent.BlockingQueue",
					"java.util.concurrent.ConcurrentMap",
					"java.util.concurrent.ConcurrentLinkedQueue",
					"java.util.concurrent.LinkedBlockingQueue",
					"java.util.concurrent.ArrayBlockingQueue",
					"java.util.concurrent.PriorityBlockingQueue",
					"java.util.concurrent.DelayQueue",
					"java.util.concurrent.SynchronousQueue",
					"java.util.concurrent.ConcurrentHashMap"
				};
				for (int qIdx=0; qIdx < CONTAINER_TYPES.length; ++qIdx)
				{
					if (((ObjectType)baseType).getClassName().equals(CONTAINER_TYPES[qIdx]))
					{
						// A container type is shown as holding zero or more elements; returning
						// here skips the rest of the list. For an array of containers this
						// replaces the array's "1:*".
						typeRef.setQualifier("0:*");
						return typeRef;
					}
				}
			}
			else // Compress special case for String 
				typeRef.setBaseName("String");
		}
		// Reached for primitives, void, String and classes not in the container list.
		return typeRef;
	}
}
