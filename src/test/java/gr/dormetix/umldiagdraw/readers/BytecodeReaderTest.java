/*
 * Reads the compiled samples once through the reader the factory creates and checks the map of
 * ClassInfo it returns, keyed by qualified class name. The checks cover the hierarchy, attributes
 * with access, static modifier and multiplicity, and methods with modifiers, parameters, return
 * types and dependencies. They also cover the exceptions raised for a missing folder, a plain file
 * and a folder without class files. Type names of sample classes carry a class: prefix, while
 * String and the primitives do not.
 */
package gr.dormetix.umldiagdraw.readers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gr.dormetix.umldiagdraw.SampleClasses;
import gr.dormetix.umldiagdraw.exceptions.InputException;
import gr.dormetix.umldiagdraw.exceptions.SyntaxException;
import gr.dormetix.umldiagdraw.factory.DiagramFactory;
import gr.dormetix.umldiagdraw.types.AccessSpec;
import gr.dormetix.umldiagdraw.types.Attribute;
import gr.dormetix.umldiagdraw.types.ClassInfo;
import gr.dormetix.umldiagdraw.types.MethodInfo;
import gr.dormetix.umldiagdraw.types.Modifier;
import gr.dormetix.umldiagdraw.types.NamedType;
import gr.dormetix.umldiagdraw.types.TypeRef;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class BytecodeReaderTest {

    /**
     * Filled once in readSamples; every test only reads it.
     */
    private static Map classes;

    @BeforeClass
    public static void readSamples() throws Exception {
        classes = DiagramFactory.createReader().read(SampleClasses.compile().getPath());
    }

    private static ClassInfo info(String name) {
        return (ClassInfo) classes.get(name);
    }

    /**
     * Finds a member by calling its getName method through reflection, so it works for Attribute
     * and MethodInfo alike. A missing name fails with the collection's text in the message.
     */
    private static Object member(Collection members, String name) throws Exception {
        for (Iterator it = members.iterator(); it.hasNext();) {
            Object member = it.next();
            Object memberName = member.getClass().getMethod("getName").invoke(member);
            if (name.equals(memberName)) {
                return member;
            }
        }
        throw new AssertionError(name + " not found in " + members);
    }

    @Test
    public void readsClassesOfEveryFolderWithTheirHierarchy() {
        assertTrue(classes.containsKey("shapes.util.Helper"));
        assertTrue(classes.containsKey("shapes.Lonely"));
        // Packaged classes are keyed by their qualified name alone.
        assertFalse(classes.containsKey("Circle"));
        assertEquals("shapes.AbstractShape", info("shapes.Circle").getSuperTypeName());
        assertEquals(Arrays.asList("shapes.Shape"), info("shapes.AbstractShape").getImplInterfaces());
        // A class that implements no interface directly gets null, not an empty list, even though
        // Circle reaches Shape through AbstractShape.
        assertNull(info("shapes.Circle").getImplInterfaces());
        assertTrue(info("shapes.Shape").isInterface());
        assertTrue(info("shapes.AbstractShape").isAbstract());
        assertFalse(info("shapes.AbstractShape").isInterface());
        assertFalse(info("shapes.Circle").isAbstract());
    }

    @Test
    public void readsAttributesWithAccessStaticAndMultiplicity() throws Exception {
        Collection shapeAttributes = info("shapes.AbstractShape").getAttributes();
        Attribute name = (Attribute) member(shapeAttributes, "name");
        Attribute count = (Attribute) member(shapeAttributes, "count");
        assertEquals(AccessSpec.PROTECTED, name.getAccessSpec());
        assertEquals("String", name.getType().getTypeName());
        // A field with no static modifier has a null modifier spec.
        assertNull(name.getModifierSpec());
        assertEquals(AccessSpec.PACKAGE, count.getAccessSpec());
        assertEquals(Modifier.STATIC, count.getModifierSpec());
        assertEquals("int", count.getType().getTypeName());
        assertEquals(AccessSpec.PRIVATE, ((Attribute) member(info("shapes.Circle").getAttributes(), "r")).getAccessSpec());
        assertEquals(AccessSpec.PUBLIC, ((Attribute) member(info("shapes.Square").getAttributes(), "side")).getAccessSpec());
        // An interface without fields gives null attributes rather than an empty collection.
        assertNull(info("shapes.Shape").getAttributes());

        Collection canvasAttributes = info("shapes.Canvas").getAttributes();
        TypeRef array = ((Attribute) member(canvasAttributes, "shapes")).getType();
        // The array keeps its [] in the type name and gets the qualifier 1:*. The ArrayList field
        // gets 0:*, and a plain class field gets an empty qualifier.
        assertEquals("class:shapes.Shape[]", array.getTypeName());
        assertEquals("1:*", array.getQualifier());
        assertEquals("0:*", ((Attribute) member(canvasAttributes, "circles")).getType().getQualifier());
        assertEquals("", ((Attribute) member(canvasAttributes, "current")).getType().getQualifier());
    }

    @Test
    public void readsMethodsWithAccessModifierParametersAndReturnType() throws Exception {
        Collection shapeMethods = info("shapes.AbstractShape").getMethods();
        MethodInfo area = (MethodInfo) member(shapeMethods, "area");
        assertEquals(Modifier.ABSTRACT, area.getModifierSpec());
        assertEquals("double", area.getReturnType().getTypeName());
        // A method with no parameters and no dependencies returns null for both.
        assertNull(area.getParameters());
        assertNull(area.getDependencies());
        assertEquals(Modifier.STATIC, ((MethodInfo) member(shapeMethods, "getCount")).getModifierSpec());
        // Three public methods: area, getCount and the compiler-generated constructor, which is
        // public because the class is.
        assertEquals(3, ((Collection) info("shapes.AbstractShape").getMethodsByAccess().get("public")).size());

        Collection canvasMethods = info("shapes.Canvas").getMethods();
        MethodInfo add = (MethodInfo) member(canvasMethods, "add");
        assertEquals(AccessSpec.PUBLIC, add.getAccessSpec());
        assertEquals("void", add.getReturnType().getTypeName());
        Iterator params = add.getParameters().iterator();
        // Parameters keep declaration order; the class-typed one carries the class: prefix and int
        // does not.
        assertEquals("class:shapes.Square", ((NamedType) params.next()).getType().getTypeName());
        assertEquals("int", ((NamedType) params.next()).getType().getTypeName());
        assertEquals("class:shapes.Circle", ((MethodInfo) member(canvasMethods, "make")).getReturnType().getTypeName());

        MethodInfo log = (MethodInfo) member(canvasMethods, "log");
        assertEquals(AccessSpec.PACKAGE, log.getAccessSpec());
        // Dependencies list the Helper created in log() first and then the String array; only
        // Helper carries the class: prefix.
        Iterator dependencies = log.getDependencies().iterator();
        assertEquals("class:shapes.util.Helper", ((TypeRef) dependencies.next()).getTypeName());
        // An array of String is no class dependency.
        assertEquals("String[]", ((TypeRef) dependencies.next()).getTypeName());
    }

    @Test(expected = SyntaxException.class)
    public void missingFolderIsASyntaxError() throws Exception {
        // A path that does not exist raises SyntaxException, while an existing path that is not a
        // folder with class files raises InputException.
        DiagramFactory.createReader().read(new File("no-such-folder-here").getAbsolutePath());
    }

    @Test(expected = InputException.class)
    public void regularFileIsAnInputError() throws Exception {
        DiagramFactory.createReader().read(File.createTempFile("not-a-folder", ".class").getPath());
    }

    @Test(expected = InputException.class)
    public void folderWithoutClassFilesIsAnInputError() throws Exception {
        File empty = Files.createTempDirectory("empty").toFile();
        // The empty subfolder shows that a folder tree with no class files anywhere still counts
        // as having none.
        new File(empty, "sub").mkdir();
        DiagramReader reader = DiagramFactory.createReader();
        reader.read(empty.getPath());
    }
}
