/*
 * Tests DiagramWindow by building it and triggering its menu items on the Swing event thread, then
 * reading its private fields through reflection. The checks cover the HTML cell labels, edge
 * styles, hidden root cells, layout order, zoom, image saving, printing, the colour choice and the
 * About dialog. Actions that open modal dialogs are clicked with invokeLater, so the test thread
 * can poll for the dialog and answer it through onEdt. All other work goes through onEdt, which
 * waits and rethrows failures. The sample classes are compiled once for the class, and every
 * window is disposed after each test.
 */
package gr.dormetix.umldiagdraw.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gr.dormetix.umldiagdraw.SampleClasses;
import gr.dormetix.umldiagdraw.graph.UMLGraphCell;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives DiagramWindow the way its menu actions do, on the event thread.
 */
public class DiagramWindowTest {

    /**
     * Compiled once in compileSamples and shared by every test, which only read from it.
     */
    private static File samples;

    private DiagramWindow window;

    @BeforeClass
    public static void compileSamples() throws Exception {
        samples = SampleClasses.compile();
    }

    @After
    public void closeWindows() throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() {
                // Disposes all windows, including dialogs a failed test left open, so the next
                // test's waitForDialog and field reads see only its own windows.
                for (Window open : Window.getWindows()) {
                    open.dispose();
                }
                return null;
            }
        });
    }

    /** Opens a window and, as the browse action does, sets the folder and calls show(). */
    private void open(final File folder) throws Exception {
        // Construction and show() run on the event thread because they create and change Swing
        // components.
        window = onEdt(new Callable<DiagramWindow>() {
            public DiagramWindow call() throws Exception {
                DiagramWindow opened = new DiagramWindow("UMLDiagDraw 0.31");
                if (folder != null) {
                    // The folder is written into the private field before show(), as the browse
                    // action would do. With a null folder show() is not called, which leaves a
                    // window with no diagram for the zoom and About tests.
                    field(opened, "directoryPath").set(opened, folder.getAbsolutePath());
                    opened.show();
                }
                return opened;
            }
        });
    }

    @Test
    public void drawsOneBoxPerClassWithItsEdges() throws Exception {
        open(samples);
        assertEquals("Graph created", ((JLabel) get("statusLabel")).getText());
        assertEquals(samples.getAbsolutePath(), ((JTextField) get("sourceField")).getText());
        assertTrue(((AbstractButton) get("printItem")).isEnabled());
        assertTrue(((AbstractButton) get("saveImageItem")).isEnabled());

        // Labels are HTML: the interface stereotype is escaped, abstract names and methods are
        // italic, and static members are underlined. Each member starts with an access sign, +
        // public, # protected or ~ package, followed by a non-breaking space.
        String shape = label("shapes.Shape");
        assertTrue(shape, shape.contains("&lt;&lt;&nbsp;interface&nbsp;&gt;&gt;<br>shapes::Shape"));
        String abstractShape = label("shapes.AbstractShape");
        assertTrue(abstractShape, abstractShape.contains("<i>shapes::AbstractShape</i>"));
        assertFalse(abstractShape, abstractShape.contains("interface"));
        assertTrue(abstractShape, abstractShape.contains("<u>~&nbsp;count : int</u>"));
        assertTrue(abstractShape, abstractShape.contains("#&nbsp;name : String"));
        assertTrue(abstractShape, abstractShape.contains("<u>+&nbsp;getCount( ) : int</u>"));
        assertTrue(abstractShape, abstractShape.contains("<i>+&nbsp;area( ) : double</i>"));
        // The reader gives parameters numbered names, starting at arg1, in declaration order.
        assertTrue(label("shapes.Canvas").contains("add(arg1 : Square, arg2 : int) : void"));
        // Circle declares no constructor, so this is the compiler-generated one, shown as an
        // operation named after the class with a void return.
        assertTrue(label("shapes.Circle").contains("+&nbsp;Circle( ) : void"));
        // Nine cells: the seven sample classes plus the two root cells =Root= and =RootOrphans=.
        assertEquals(9, ((Map) get("cellsByName")).size());

        // A superclass edge ends in the technical arrow with a solid line, while interface
        // realisation and the dependency on Helper are drawn dashed.
        Map superclass = edge("shapes.Circle", "shapes.AbstractShape");
        assertEquals(GraphConstants.ARROW_TECHNICAL, GraphConstants.getLineEnd(superclass));
        assertNull(GraphConstants.getDashPattern(superclass));
        assertNotNull(GraphConstants.getDashPattern(edge("shapes.AbstractShape", "shapes.Shape")));
        assertNotNull(GraphConstants.getDashPattern(edge("shapes.Canvas", "shapes.util.Helper")));
        // The Shape[] field gives a simple-arrow edge with end labels * and 1, from its 1:*
        // multiplicity. Square appears only as a parameter type, so its edge has no end labels.
        Map uses = edge("shapes.Canvas", "shapes.Shape");
        assertEquals(GraphConstants.ARROW_SIMPLE, GraphConstants.getLineEnd(uses));
        assertArrayEquals(new Object[] { "*", "1" }, GraphConstants.getExtraLabels(uses));
        assertNull(GraphConstants.getExtraLabels(edge("shapes.Canvas", "shapes.Square")));

        // The unrelated class hangs under the orphan root; both roots are hidden.
        assertNotNull(edge("shapes.Lonely", "=RootOrphans="));
        assertNotNull(edge("shapes.Shape", "=Root="));
        // Visibility is checked in the layout cache because the root cells stay in the model,
        // where edge() still finds them.
        GraphLayoutCache view = (GraphLayoutCache) get("graphView");
        assertFalse(view.isVisible(cell("=Root=")));
        assertFalse(view.isVisible(cell("=RootOrphans=")));
        assertTrue(view.isVisible(cell("shapes.Lonely")));
        // Superclasses are laid out above their subclasses.
        assertTrue(y("shapes.Shape") < y("shapes.AbstractShape"));
        assertTrue(y("shapes.AbstractShape") < y("shapes.Circle"));
    }

    @Test
    public void showAttributesAndOperationsRebuildTheLabels() throws Exception {
        open(samples);
        // Recorded so the test can check that hiding and showing both sections leaves the layout
        // where it started.
        double top = y("shapes.Shape");
        // Hiding attributes removes the field lines from the labels but keeps the association edge
        // those fields produced.
        click("showAttributesItem");
        String canvas = label("shapes.Canvas");
        assertFalse(canvas, canvas.contains("shapes : Shape[]"));
        assertTrue(canvas, canvas.contains("add("));
        assertNotNull(edge("shapes.Canvas", "shapes.Shape"));
        // The redraw keeps the hidden root edges, so the layout still puts superclasses on top.
        assertNotNull(edge("shapes.Lonely", "=RootOrphans="));
        assertNotNull(edge("shapes.Shape", "=Root="));
        assertTrue(y("shapes.Shape") < y("shapes.AbstractShape"));

        // Operations are hidden next, and then attributes come back while operations stay hidden.
        // The Shape box must return to its starting y with zero tolerance.
        click("showOperationsItem");
        canvas = label("shapes.Canvas");
        assertFalse(canvas, canvas.contains("add("));
        click("showAttributesItem");
        assertTrue(label("shapes.Canvas").contains("shapes : Shape[]"));
        assertEquals(top, y("shapes.Shape"), 0);
    }

    @Test
    public void zoomWorksOnlyOnceADiagramIsLoaded() throws Exception {
        // Without a diagram the zoom item leaves the scale at 1.0. The second open makes a new
        // window, and its graph does zoom.
        open(null);
        click("zoom50Item");
        assertEquals(1.0, graph().getScale(), 0);
        open(samples);
        click("zoom50Item");
        assertEquals(0.5, graph().getScale(), 0);
        assertEquals("Zooming at 50%", ((JLabel) get("statusLabel")).getText());
    }

    @Test
    public void savesTheWholeGraphAsPngAtFullSize() throws Exception {
        open(samples);
        // Zoomed to 25% first, to show that the saved image does not follow the view's scale.
        click("zoom25Item");
        File folder = Files.createTempDirectory("image").toFile();
        // The action blocks in a modal file chooser, so it is clicked without waiting; the test
        // thread then finds the chooser and drives it.
        clickLater("saveImageItem");
        final JFileChooser chooser = find(waitForDialog(), JFileChooser.class);
        // The name is chosen without an extension, and the file is read back as diagram.png, so
        // the action adds the suffix.
        final File chosen = new File(folder, "diagram");
        onEdt(new Callable<Object>() {
            public Object call() {
                chooser.setSelectedFile(chosen);
                chooser.approveSelection();
                return null;
            }
        });
        // A second modal dialog reports success, and disposing its window lets the action finish.
        JOptionPane message = find(waitForDialog(), JOptionPane.class);
        assertTrue(String.valueOf(message.getMessage()).startsWith("Image successfully saved"));
        SwingUtilities.getWindowAncestor(message).dispose();

        BufferedImage image = ImageIO.read(new File(folder, "diagram.png"));
        assertEquals(0.25, graph().getScale(), 0);
        // The pixel just inside the corner must be the white background.
        assertEquals(Color.WHITE.getRGB(), image.getRGB(1, 1));
        // At 100%, the graph's own image with the same white background and an inset of 10 must
        // match the saved width. This shows the file was drawn at full size rather than at 25%.
        click("zoom100Item");
        final JGraph graph = graph();
        int fullWidth = onEdt(new Callable<Integer>() {
            public Integer call() {
                return graph.getImage(Color.WHITE, 10).getWidth();
            }
        });
        assertEquals(fullWidth, image.getWidth());
    }

    @Test
    public void printPaneDrawsPagesUntilTheLast() throws Exception {
        open(samples);
        Printable pane = (Printable) get("printPane");
        // Pages are drawn into an off-screen image, so no printer is needed.
        BufferedImage page = new BufferedImage(700, 900, BufferedImage.TYPE_INT_RGB);
        PageFormat format = new PageFormat();
        // The print dialog's job prints on the event thread, as the graph's own painting does.
        assertEquals(Printable.PAGE_EXISTS, printOnEdt(pane, page, format, 0));
        // Page 1000 is past the last page of this small diagram, and printing must also leave the
        // graph's scale at 1.0.
        assertEquals(Printable.NO_SUCH_PAGE, printOnEdt(pane, page, format, 1000));
        assertEquals(1.0, graph().getScale(), 0);
    }

    @Test
    public void chosenClassColorReachesTheNextLoadAndCancelKeepsIt() throws Exception {
        open(samples);
        // Cancel on the colour dialog leaves the status at Graph created.
        answerColorDialog(null, "Cancel");
        assertEquals("Graph created", ((JLabel) get("statusLabel")).getText());
        // OK with green stores the colour, and the Cancel that follows must not reset it. The next
        // show() then colours the class cells green.
        answerColorDialog(Color.GREEN, "OK");
        answerColorDialog(null, "Cancel");
        onEdt(new Callable<Object>() {
            public Object call() {
                window.show();
                return null;
            }
        });
        assertEquals("Graph created", ((JLabel) get("statusLabel")).getText());
        assertEquals(Color.GREEN, GraphConstants.getBackground(cell("shapes.Circle").getAttributes()));
    }

    @Test
    public void aboutShowsTheVersionFromTheTitle() throws Exception {
        open(null);
        // The About dialog is modal, so it is opened without waiting.
        clickLater("aboutItem");
        JDialog about = waitForDialog();
        assertTrue(about instanceof AboutDialog);
        assertTrue(about.isModal());
        JLabel logo = find(about, JLabel.class);
        assertEquals(64, logo.getIcon().getIconWidth());
        String text = find(about, JTextPane.class).getText();
        // The text must hold the name and version spelled as asserted, which differs in letter
        // case from the window title.
        assertTrue(text, text.contains("UMLDiagdraw 0.31"));
        final AbstractButton close = find(about, AbstractButton.class);
        assertEquals("Close", close.getText());
        assertNotNull(close.getIcon());
        onEdt(new Callable<Object>() {
            public Object call() {
                close.doClick();
                return null;
            }
        });
        // Close disposes the dialog rather than only hiding it, since isDisplayable turns false.
        assertFalse(about.isDisplayable());
    }

    /**
     * Opens the colour dialog, sets a colour in its chooser when one is given, and clicks every
     * button whose text equals the given one. It then checks that the dialog has closed. The
     * dialog used is the first showing JDialog, so no other dialog may be open at that point.
     */
    private void answerColorDialog(final Color color, final String button) throws Exception {
        clickLater("chooseColorItem");
        final JDialog dialog = waitForDialog();
        onEdt(new Callable<Object>() {
            public Object call() {
                if (color != null) {
                    find(dialog, JColorChooser.class).setColor(color);
                }
                for (AbstractButton candidate : findAll(dialog, AbstractButton.class)) {
                    if (button.equals(candidate.getText())) {
                        candidate.doClick();
                    }
                }
                return null;
            }
        });
        assertFalse(dialog.isShowing());
    }

    private JGraph graph() throws Exception {
        return (JGraph) get("graph");
    }

    private UMLGraphCell cell(String name) throws Exception {
        // Cells are looked up in the window's own map by qualified class name or by root name.
        return (UMLGraphCell) ((Map) get("cellsByName")).get(name);
    }

    private String label(String name) throws Exception {
        // The user object's text is the cell's HTML label.
        return cell(name).getUserObject().toString();
    }

    private double y(String name) throws Exception {
        // The top edge of the cell's bounds, so a smaller value is higher in the drawing.
        return GraphConstants.getBounds(cell(name).getAttributes()).getY();
    }

    /** The attributes of the edge from one class to another, or null when there is none. */
    private Map edge(String from, String to) throws Exception {
        GraphModel model = (GraphModel) get("graphModel");
        // Only top-level model roots are scanned, and both ends are compared by identity.
        // Direction therefore matters: edge(b, a) does not find an edge that runs from a to b.
        for (Object root : DefaultGraphModel.getRoots(model)) {
            if (root instanceof DefaultEdge
                    && DefaultGraphModel.getSourceVertex(model, root) == cell(from)
                    && DefaultGraphModel.getTargetVertex(model, root) == cell(to)) {
                return ((DefaultEdge) root).getAttributes();
            }
        }
        return null;
    }

    private Object get(String name) throws Exception {
        return field(window, name).get(window);
    }

    private static Field field(Object owner, String name) throws Exception {
        // Finds only fields declared on the object's own class, not inherited ones, and opens
        // private ones for reading and writing.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private void click(final String item) throws Exception {
        final AbstractButton button = (AbstractButton) get(item);
        onEdt(new Callable<Object>() {
            public Object call() {
                button.doClick();
                return null;
            }
        });
    }

    /** Clicks an item whose action opens a modal dialog, without waiting for it. */
    private void clickLater(String item) throws Exception {
        final AbstractButton button = (AbstractButton) get(item);
        // invokeLater returns at once, whereas invokeAndWait would block the test thread until the
        // modal dialog closed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    private static JDialog waitForDialog() throws Exception {
        // Polls all windows every 100 ms for up to 100 tries, about ten seconds, and returns the
        // first showing JDialog.
        for (int tries = 0; tries < 100; tries++) {
            for (Window open : Window.getWindows()) {
                if (open instanceof JDialog && open.isShowing()) {
                    return (JDialog) open;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog opened");
    }

    private static <T> T find(Container container, Class<T> type) {
        // Returns the first match in depth-first order; with no match, next() throws
        // NoSuchElementException.
        return findAll(container, type).iterator().next();
    }

    private static <T> List<T> findAll(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Depth first: each component is added before the matches found among its children.
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(findAll((Container) child, type));
            }
        }
        return found;
    }

    private static int printOnEdt(final Printable pane, final BufferedImage page,
            final PageFormat format, final int pageIndex) throws Exception {
        return onEdt(new Callable<Integer>() {
            public Integer call() throws Exception {
                return pane.print(page.createGraphics(), format, pageIndex);
            }
        });
    }

    /**
     * Runs the task on the event thread and waits for it. future.get() rethrows anything the task
     * threw, wrapped in ExecutionException, so assertion errors and exceptions on the event thread
     * still fail the test.
     */
    private static <T> T onEdt(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<T>(task);
        SwingUtilities.invokeAndWait(future);
        return future.get();
    }
}
