/*
 * Builds a fixed sample program for the reader, relation and window tests. Seven tiny sources are
 * written to a fresh source folder and compiled with the JDK's system compiler into a second
 * temporary folder, whose path the tests read class files from. The samples cover an interface, an
 * abstract class with a protected and a static field, two subclasses, and a class that uses an
 * array, a generic list, parameters, return types and local creations. They also include a class
 * in a subpackage and a class with no relations.
 */
package gr.dormetix.umldiagdraw;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

/**
 * Compiles a small set of sample sources into a temporary folder of class files
 * (package folders shapes/ and shapes/util/).
 */
public final class SampleClasses {

    /**
     * Each row pairs a path relative to the source folder, without the .java suffix, with the full
     * source text. The names, access levels and relations the tests assert all come from these
     * sources, so editing one changes what they must expect.
     */
    private static final String[][] SOURCES = {
        { "shapes/Shape", "package shapes; public interface Shape { double area(); }" },
        { "shapes/AbstractShape", "package shapes; public abstract class AbstractShape implements Shape {"
            + " protected String name; static int count;"
            + " public abstract double area(); public static int getCount() { return count; } }" },
        { "shapes/Circle", "package shapes; public class Circle extends AbstractShape {"
            + " private double r; public double area() { return r * r; } }" },
        { "shapes/Square", "package shapes; public class Square extends AbstractShape {"
            + " public double side; public double area() { return side * side; } }" },
        { "shapes/Canvas", "package shapes; import java.util.ArrayList; public class Canvas {"
            + " private Shape[] shapes; private AbstractShape current; ArrayList<Circle> circles;"
            + " public void add(Square s, int pos) { }"
            + " public Circle make() { return new Circle(); }"
            + " void log() { new shapes.util.Helper(); String[] words = new String[2]; }"
            + " Runnable r = () -> System.out.println(\"n=\" + circles.size()); }" },
        { "shapes/util/Helper", "package shapes.util; public class Helper { }" },
        { "shapes/Lonely", "package shapes; public class Lonely { private int x; }" },
    };

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private SampleClasses() {
    }

    /**
     * Compiles the samples and returns the folder that holds the class files.
     */
    public static File compile() throws Exception {
        // Each call makes new source and output folders, so every caller compiles its own copy and
        // nothing is shared between test classes.
        File src = Files.createTempDirectory("samples-src").toFile();
        File out = Files.createTempDirectory("samples-classes").toFile();
        List<String> args = new ArrayList<String>();
        args.add("-d");
        args.add(out.getPath());
        for (String[] source : SOURCES) {
            File file = new File(src, source[0] + ".java");
            // Creates the package folder, such as shapes/util for Helper, before the file is
            // written into it.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), source[1].getBytes(StandardCharsets.UTF_8));
            args.add(file.getPath());
        }
        // getSystemJavaCompiler returns null on a runtime without a compiler, so these tests need
        // a JDK. The null streams send compiler messages to the standard streams, and any result
        // other than 0 stops the test setup.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
            throw new IllegalStateException("samples do not compile");
        }
        return out;
    }
}
