/*
 * Reads compiled classes from a user-chosen directory and draws them as a UML class diagram in a
 * Swing window with JGraph. Choosing a directory calls show, which has parseDirectory fill
 * classInfos and relationMatrix, derives relation strings, per-class counters and top-level
 * classes, sorts classes into inheritance levels through walkTree, then builds cells and edges
 * through createGraphCells and createEdges and runs a hierarchical layout. Top-level classes, and
 * separately classes with no relations at all, are joined by edges to hidden anchor cells. The
 * view toggles call redrawCells, which rebuilds from what that build stored; zoom, PNG export and
 * printing act on the same JGraph.
 */
package gr.dormetix.umldiagdraw.graphics;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.hierarchical.JGraphHierarchicalLayout;

import gr.dormetix.umldiagdraw.exceptions.InputException;
import gr.dormetix.umldiagdraw.exceptions.SyntaxException;
import gr.dormetix.umldiagdraw.factory.DiagramFactory;
import gr.dormetix.umldiagdraw.graph.UMLCellViewFactory;
import gr.dormetix.umldiagdraw.graph.UMLGraphCell;
import gr.dormetix.umldiagdraw.logging.LoggerProvider;
import gr.dormetix.umldiagdraw.readers.DiagramReader;
import gr.dormetix.umldiagdraw.relations.AbstractRelationMatrix;
import gr.dormetix.umldiagdraw.types.Attribute;
import gr.dormetix.umldiagdraw.types.ClassInfo;
import gr.dormetix.umldiagdraw.types.MethodInfo;
import gr.dormetix.umldiagdraw.types.Modifier;
import gr.dormetix.umldiagdraw.types.NamedType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;
import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;

/**
 * Keeps the frame, the graph and every piece of diagram state in fields shared by the methods
 * instead of passing them along, so the order inside show matters: parse, relation strings and
 * counters, levels, anchors and anchor edges, cells, relation edges, insertion, layout.
 * redrawCells later works only from what that sequence left behind.
 */
public final class DiagramWindow {
    /**
     * currentLevel is the depth cursor that walkTree raises before descending and lowers
     * afterwards, with 1 for top-level classes; levelCount holds the number of level keys, which
     * createGraphCells walks as 1 to levelCount.
     */
    private int currentLevel, levelCount;

    private String directoryPath;

    /**
     * graphBuilt tells show that the graph holds cells from an earlier load that must be removed
     * first; operationsShown gates the method lines written by buildClassDescription and is set to
     * true in the constructor.
     */
    private boolean graphBuilt, operationsShown;

    private JFrame frame;

    private GraphPrintPane printPane;

    private JMenuBar menuBar;

    private JMenu fileMenu, viewMenu, aboutMenu;

    private JToolBar toolBar;

    private JButton browseButton, exitButton;

    private JTextField sourceField;

    private JMenuItem browseItem, printItem, saveImageItem, exitItem;

    private JRadioButtonMenuItem zoom25Item, zoom50Item, zoom75Item, 
        zoom100Item;

    private JCheckBoxMenuItem showAttributesItem, showOperationsItem;

    private JMenuItem aboutItem, chooseColorItem;

    private Color classColor;

    private JLabel statusLabel;

    /**
     * The graph, its model and its layout cache are created once in the constructor and reused by
     * every load; the facade and hierarchical layout below are replaced on each successful build
     * and reused by redrawCells.
     */
    private JGraph graph;

    private DefaultGraphModel graphModel;

    private GraphLayoutCache graphView;

    private JGraphFacade layout;

    private JGraphHierarchicalLayout hierarchicalLayout;

    /**
     * Hidden anchors named by rootName and orphanRootName: top-level classes with relations get an
     * edge to rootCell, and classes whose counter in childCounts is zero get one to
     * orphanRootCell, which exists only when at least one such class was found.
     */
    private UMLGraphCell rootCell, orphanRootCell;

    private String rootName, orphanRootName;

    /**
     * Edges to the two anchors; show sizes and creates them, and createGraphCells connects them in
     * the order it meets matching classes.
     */
    private DefaultEdge[] topLevelEdges, orphanEdges;

    /**
     * Qualified class name to its cell, plus the two anchor names to the anchor cells, so the
     * anchors share this map with the classes and are removed and reinserted along with them.
     */
    private Map cellsByName;

    /**
     * Only DefaultEdge objects are ever added here (anchor edges and relation edges), and
     * redrawCells relies on that when it casts every element to DefaultEdge.
     */
    private Collection allCells;

    /**
     * Qualified class name to ClassInfo as the reader returns it; parseDirectory sets it to null
     * when reading fails, which makes show skip the build and the zoom actions do nothing.
     */
    private Map classInfos;

    /**
     * Row class name to a map from column class name to a relation string whose first
     * colon-separated field is the code; show accepts S, I, U, D, H or an empty string, and for U,
     * D and H reads two further fields as labels. A row holding S for a column class means the row
     * class is drawn as a subclass of it.
     */
    private Map relationMatrix;

    /**
     * Level number, from 1, to the list of class names on that level; show puts top-level classes
     * on level 1 and walkTree adds the deeper levels.
     */
    private Map levels;

    /**
     * One string per relation shaped from:to:code:label:label, for example A:B:U:1:* or A:B:S:: ;
     * when split on colons the trailing empty fields disappear, so A:B:S:: yields three fields and
     * the later length check sees no labels.
     */
    private Collection relationStrings;

    /**
     * Class name to an Integer that starts at twice the class count and drops by one for each
     * empty relation in the class's row and in its column; with 3 classes, a class whose three row
     * entries and three column entries are all empty ends at 6 - 3 - 3 = 0, the orphan mark.
     */
    private Map childCounts;

    private Logger logger;

    /**
     * Creates a new diagram frame with no data.
     * 
     * @param title
     *            the frame's title
     */
    public DiagramWindow(String title) {
        // Initialize the log4j logger
        this.logger = LoggerProvider.getLogger();
        this.logger.info(getClass().getName() + ".<init>()");

        this.graphModel = new DefaultGraphModel();
        // The third argument makes the cache partial; UMLCellViewFactory supplies the views for
        // the cells inserted later.
        this.graphView = new GraphLayoutCache(this.graphModel, new UMLCellViewFactory(), true);
        this.graph = new JGraph(this.graphModel, this.graphView);

        // The diagram is view-only: the user can neither edit cells nor draw new connections.
        this.graph.setAntiAliased(true);
        this.graph.setEditable(false);
        this.graph.setConnectable(false);
        this.frame = new JFrame(title);
        this.printPane = new GraphPrintPane(this.graph);
        this.menuBar = new JMenuBar();
        this.toolBar = new JToolBar("Toolbar");
        this.sourceField = new JTextField();
        this.browseButton = new JButton();
        this.exitButton = new JButton();
        this.frame.setJMenuBar(this.menuBar);
        this.frame.add(this.toolBar, BorderLayout.PAGE_START);
        this.fileMenu = new JMenu("File");
        this.viewMenu = new JMenu("View");
        this.aboutMenu = new JMenu("About");
        this.statusLabel = new JLabel();
        this.classColor = Color.ORANGE;
        this.menuBar.add(this.fileMenu);
        this.menuBar.add(this.viewMenu);
        this.menuBar.add(this.aboutMenu);
        this.statusLabel.setText("Application start");

        ImageIcon browseIcon = null, printIcon = null, saveIcon = null, 
            exitIcon = null, aboutIcon = null;

        // A resource that cannot be found makes the ImageIcon constructor throw, which the broad
        // catch only logs; icons loaded before the failure keep their value, later ones stay null,
        // and their actions then show no icon.
        try {
            browseIcon = new ImageIcon(getClass().getClassLoader()
                    .getResource("res/open.png"));
            printIcon = new ImageIcon(getClass().getClassLoader().getResource(
                    "res/print.png"));
            saveIcon = new ImageIcon(getClass().getClassLoader()
                    .getResource("res/save-as.png"));
            exitIcon = new ImageIcon(getClass().getClassLoader()
                    .getResource("res/exit.png"));
            aboutIcon = new ImageIcon(getClass().getClassLoader()
                    .getResource("res/about.png"));
        } catch (Exception e) {
            this.logger.error(getClass().getName() + ".<init>(): "
                    + "Icons do not " + "exist in res/ folder");
        }
        this.browseItem = new JMenuItem();
        this.printItem = new JMenuItem();
        this.saveImageItem = new JMenuItem();
        this.exitItem = new JMenuItem();
        ButtonGroup zoomGroup = new ButtonGroup();
        this.zoom25Item = new JRadioButtonMenuItem();
        this.zoom50Item = new JRadioButtonMenuItem();
        this.zoom75Item = new JRadioButtonMenuItem();
        this.zoom100Item = new JRadioButtonMenuItem();
        zoomGroup.add(this.zoom25Item);
        zoomGroup.add(this.zoom50Item);
        zoomGroup.add(this.zoom75Item);
        zoomGroup.add(this.zoom100Item);
        this.showAttributesItem = new JCheckBoxMenuItem();
        this.showOperationsItem = new JCheckBoxMenuItem();
        this.chooseColorItem = new JMenuItem();
        this.aboutItem = new JMenuItem();

        // A cancelled chooser returns null and leaves directoryPath and the shown graph as they
        // were; a chosen directory replaces the previous one and show rebuilds the whole diagram.
        AbstractAction browseAction = new AbstractAction(
                "Browse directory...", browseIcon) {
            public final void actionPerformed(ActionEvent e) {
                String selectedPath;
                if ((selectedPath = selectClassDirectory()) != null) {
                    directoryPath = selectedPath;
                    show();
                }
            }
        };
        this.browseItem.setAction(browseAction);

        // The pane is registered as a Printable, so the job pages through GraphPrintPane.print; a
        // cancelled dialog prints nothing, and a PrinterException is shown to the user instead of
        // being thrown on.
        AbstractAction printAction = new AbstractAction("Print...", printIcon) {
            public final void actionPerformed(ActionEvent e) {
                try {
                    PrinterJob job = PrinterJob.getPrinterJob();
                    job.setPrintable(printPane);

                    if (job.printDialog()) {
                        job.print();
                    }
                } catch (PrinterException pe) {
                    JOptionPane.showMessageDialog(frame, "Cannot print the diagram. "
                            + pe.getMessage(), "Print error", JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        this.printItem.setAction(printAction);

        AbstractAction saveAction = new AbstractAction("Save as image...",
                saveIcon) {
            public final void actionPerformed(ActionEvent e) {
                String imagePath;
                if ((imagePath = selectImageFile()) != null) {
                    try {
                        // The stream is opened before the scale changes, so a path that cannot be
                        // opened fails here with the zoom untouched; the false flag truncates an
                        // existing file rather than appending to it.
                        OutputStream out = new FileOutputStream(new File(
                                imagePath), false);
                        // The value from getScale() is saved, the image is taken at the setting the 100%
                        // zoom action uses, and the saved value is put back and the file closed
                        // once the image is written, or when writing it fails.
                        double oldScale = graph.getScale();
                        graph.setScale(1.0);
                        try {
                            // White background with an inset of 10 around the cells; the bytes
                            // written are always PNG, whatever extension the path has.
                            BufferedImage image = graph.getImage(
                                    Color.WHITE, 10);
                            ImageIO.write(image, "png", out);
                            out.flush();
                        } finally {
                            out.close();
                            graph.setScale(oldScale);
                        }
                        JOptionPane.showMessageDialog(frame, 
                                "Image successfully saved to \"" + imagePath 
                                + "\".", "Image saved", 
                                    JOptionPane.INFORMATION_MESSAGE);
                    } catch (FileNotFoundException fnfe) {
                        // The three handlers differ only in wording: the first two add a
                        // permission hint, and all of them log at debug level only before showing
                        // the dialog.
                        logger.debug(getClass().getName()
                                + ".<init>(): Cannot write to " 
                                + "output file \"" + imagePath 
                                + "\". Error: " + fnfe.getMessage());
                        JOptionPane.showMessageDialog(frame, "Cannot write to "
                                + "output file. Possible permission problem.", 
                                    "Write error", JOptionPane.ERROR_MESSAGE);
                    } catch (SecurityException se) {
                        logger.debug(getClass().getName()
                                + ".<init>(): Cannot write to " 
                                + "output file \"" + imagePath 
                                + "\". Error: " + se.getMessage());
                        JOptionPane.showMessageDialog(frame, "Cannot write to "
                                + "output file. Possible permission problem.", 
                                    "Write error", JOptionPane.ERROR_MESSAGE);
                    } catch (IOException ioe) {
                        logger.debug(getClass().getName()
                                + ".<init>(): Cannot write to " 
                                + "output file \"" + imagePath 
                                + "\". Error: " + ioe.getMessage());
                        JOptionPane.showMessageDialog(frame, "Cannot write to "
                                + "output file.", "Write error", 
                                    JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        };
        this.saveImageItem.setAction(saveAction);

        // Ends the JVM at once, the same outcome as closing the frame, which is set to
        // EXIT_ON_CLOSE further down.
        AbstractAction exitAction = new AbstractAction("Exit", exitIcon) {
            public final void actionPerformed(ActionEvent e) {
                logger.info(getClass().getName() + ".<init>(): Exitting...");
                System.exit(0);
            }
        };
        this.exitItem.setAction(exitAction);

        // Each zoom action changes the scale only after a successful parse; the ButtonGroup still
        // moves the radio selection when nothing is loaded.
        AbstractAction zoom25Action = new AbstractAction("25% zoom") {
            public final void actionPerformed(ActionEvent e) {
                if (classInfos != null) {
                    graph.setScale(0.25);
                    statusLabel.setText("Zooming at 25%");
                }
            }
        };
        this.zoom25Item.setAction(zoom25Action);

        AbstractAction zoom50Action = new AbstractAction("50% zoom") {
            public final void actionPerformed(ActionEvent e) {
                if (classInfos != null) {
                    graph.setScale(0.5);
                    statusLabel.setText("Zooming at 50%");
                }
            }
        };
        this.zoom50Item.setAction(zoom50Action);

        AbstractAction zoom75Action = new AbstractAction("75% zoom") {
            public final void actionPerformed(ActionEvent e) {
                if (classInfos != null) {
                    graph.setScale(0.75);
                    statusLabel.setText("Zooming at 75%");
                }
            }
        };
        this.zoom75Item.setAction(zoom75Action);

        AbstractAction zoom100Action = new AbstractAction("100% zoom") {
            public final void actionPerformed(ActionEvent e) {
                if (classInfos != null) {
                    graph.setScale(1.0);
                    statusLabel.setText("Zooming at 100%");
                }
            }
        };
        this.zoom100Item.setAction(zoom100Action);
        this.zoom100Item.setSelected(true);

        // A check box item flips its own state before its action runs, so redrawCells and
        // buildClassDescription already see the new value. cellsByName stays null until a build
        // has finished, which keeps redrawCells from running before a layout exists.
        AbstractAction showAttributesAction = new AbstractAction(
                "Show class attributes") {
            public final void actionPerformed(ActionEvent e) {
                if (cellsByName != null) {
                    redrawCells();
                    statusLabel.setText("Redrawing graph - " 
                            + (showAttributesItem.isSelected() ?
                                " attributes displayed" : " attributes not " 
                                + "displayed"));
                }
            }
        };
        this.showAttributesItem.setAction(showAttributesAction);
        this.showAttributesItem.setSelected(true);

        AbstractAction showOperationsAction = new AbstractAction(
                "Show class operations") {
            public final void actionPerformed(ActionEvent e) {
                if (cellsByName != null) {
                    redrawCells();
                    statusLabel.setText("Redrawing graph - " 
                            + (showOperationsItem.isSelected() ? 
                                " operations displayed" : " operations not " 
                                + "displayed"));
                }
            }
        };
        this.showOperationsItem.setAction(showOperationsAction);
        this.showOperationsItem.setSelected(true);

        AbstractAction chooseColorAction = new AbstractAction(
                "Choose class color...") {
            public final void actionPerformed(ActionEvent e) {
                // The chosen color reaches only cells built by the next directory load;
                // redrawCells does not read classColor.
                // Cancel answers null and keeps the color chosen before.
                Color chosenColor = JColorChooser.showDialog(frame, 
                        "Choose the color for the graph classes", classColor);
                if (chosenColor != null) {
                    classColor = chosenColor;
                    statusLabel.setText("Selected new class color");
                }
            }
        };
        this.chooseColorItem.setAction(chooseColorAction);

        // The dialog receives the title after its first space: a title "Class Viewer" passes
        // "Viewer", and a title without a space passes whole, since indexOf gives -1 and the
        // substring starts at 0.
        AbstractAction aboutAction = new AbstractAction(
                "About this application...", aboutIcon) {
            public final void actionPerformed(ActionEvent e) {
                AboutDialog aboutDialog = new AboutDialog(frame, 
                        frame.getTitle().substring(frame.getTitle().indexOf(" ")+1));
                aboutDialog.setVisible(true);
            }
        };
        this.aboutItem.setAction(aboutAction);
        // Print and image export stay disabled until show completes a build; parseDirectory
        // disables them again when reading fails.
        this.saveImageItem.setEnabled(false);
        this.printItem.setEnabled(false);
        this.fileMenu.add(this.browseItem);
        this.fileMenu.addSeparator();
        this.fileMenu.add(this.printItem);
        this.fileMenu.add(this.saveImageItem);
        this.fileMenu.addSeparator();
        this.fileMenu.add(this.exitItem);
        this.viewMenu.add(this.zoom25Item);
        this.viewMenu.add(this.zoom50Item);
        this.viewMenu.add(this.zoom75Item);
        this.viewMenu.add(this.zoom100Item);
        this.viewMenu.addSeparator();
        this.viewMenu.add(this.showAttributesItem);
        this.viewMenu.add(this.showOperationsItem);
        this.viewMenu.addSeparator();
        this.viewMenu.add(this.chooseColorItem);
        this.aboutMenu.add(this.aboutItem);
        this.sourceField.setEditable(false);

        // The toolbar buttons share the menu actions, so their enabled state and behaviour stay in
        // step; clearing the text leaves only the icon, and the tooltip puts the name back.
        this.browseButton.setAction(browseAction);
        this.browseButton.setText("");
        this.browseButton.setFocusable(false);
        this.browseButton.setToolTipText("Browse directory...");
        this.exitButton.setAction(exitAction);
        this.exitButton.setText("");
        this.exitButton.setFocusable(false);
        this.exitButton.setToolTipText("Exit");
        this.toolBar.add(this.browseButton);
        this.toolBar.addSeparator(new Dimension(10, 0));
        this.toolBar.add(new JLabel("Source:"));
        this.toolBar.add(this.sourceField);
        this.toolBar.addSeparator(new Dimension(10, 0));
        this.toolBar.add(this.exitButton);

        Dimension screenSizeSettings = Toolkit.getDefaultToolkit()
                .getScreenSize();
        // Centers an 800 by 700 frame on the screen: on a 1920 by 1080 screen it lands at (560,
        // 190).
        this.frame.setSize(800, 700);
        this.frame.setLocation((screenSizeSettings.width - 800) / 2, 
                (screenSizeSettings.height - 700) / 2);
        this.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Added without a constraint, the print pane fills the BorderLayout center between the
        // toolbar at the top and the status label at the bottom.
        this.frame.getContentPane().add(this.printPane);
        this.frame.getContentPane().add(this.statusLabel, 
                BorderLayout.PAGE_END);
        this.currentLevel = 0;
        this.levelCount = 0;
        this.graphBuilt = false;
        this.operationsShown = true;
    }

    /**
     * Parses the selected directory, builds the class diagram and makes the
     * frame visible.
     */
    public final void show() {
        this.logger.info(getClass().getName() + ".show()");

        // Until a directory has been chosen the build is skipped, and only the frame is made
        // visible at the end.
        if (this.directoryPath != null) {
            // Clearing happens before parsing, so a load that fails leaves an empty graph instead
            // of the previous diagram.
            if (this.graphBuilt) {
                this.statusLabel.setText("Clearing graph");
                this.logger.debug(getClass().getName() 
                        + ".show(): Removing existing " + "objects from the graph");

                if (this.cellsByName != null) {
                    // The two true flags extend the removal to the cells' children and their
                    // connected edges; the anchors are in cellsByName and go as well.
                    this.graphView.remove(this.cellsByName.values().toArray(), 
                            true, true);
                }
                this.rootCell = null;
                this.orphanRootCell = null;

                // Only the slots are cleared here; the arrays themselves are replaced when the
                // next build sizes them.
                if (this.topLevelEdges != null) {
                    for (int i = 0; i < this.topLevelEdges.length; i++) {
                        this.topLevelEdges[i] = null;
                    }
                }

                if (this.orphanEdges != null) {
                    for (int i = 0; i < this.orphanEdges.length; i++) {
                        this.orphanEdges[i] = null;
                    }
                }
                this.allCells = null;
                this.cellsByName = null;
                this.sourceField.setText("");
            }
            this.statusLabel.setText("Parsing directory '" 
                    + this.directoryPath + "'");
            this.parseDirectory(this.directoryPath);

            // Everything below needs a successful parse; otherwise the frame is only shown with
            // the cleared graph.
            if (this.classInfos != null) {
                this.sourceField.setText(this.directoryPath);

                // A fresh list for each load, so strings from an earlier directory never survive
                // into the new edges.
                if (this.relationStrings == null) {
                    this.relationStrings = new ArrayList();
                } else {
                    this.relationStrings.clear();
                    this.relationStrings = null;
                    this.relationStrings = new ArrayList();
                }

                StringBuilder topLevelClasses = new StringBuilder("");
                this.childCounts = new HashMap(this.classInfos.size());

                // With N classes in the matrix, every counter starts at 2N, one unit for each row
                // entry and one for each column entry; for example N = 4 gives 8.
                for (Iterator checkSizeIter = this.relationMatrix.entrySet()
                        .iterator(); checkSizeIter.hasNext();) {
                    Map.Entry entry = (Map.Entry) checkSizeIter.next();
                    this.childCounts.put(entry.getKey(), 
                            this.relationMatrix.size() * 2);
                }

                int topCounter;

                for (Iterator classIter = this.relationMatrix.entrySet()
                        .iterator(); classIter.hasNext();) {
                    Map.Entry entry = (Map.Entry) classIter.next();
                    // topCounter counts this class's row entries coded U, D, H or empty, that is,
                    // entries that do not make it a subclass or implementer.
                    topCounter = 0;

                    for (Iterator relationIter = ((Map) entry.getValue()).
                            entrySet().iterator(); relationIter.hasNext();) {
                        Map.Entry relationEntry = (Map.Entry) relationIter.next();
                        // An empty relation string splits into one empty field, which the last
                        // branch catches; a code followed by two labels gives three fields.
                        String[] relation = ((String) relationEntry.getValue())
                                .split(":");

                        if (relation[0].equals("S") || relation[0].equals("I") 
                                || relation[0].equals("U") || relation[0]
                                .equals("H") || relation[0].equals("D")) {
                            String relationString = null;

                            // Subclass and implementation strings never carry labels, so they end
                            // in two colons, which split drops later.
                            if (relation[0].equals("S")) {
                                // Found subclass
                                relationString = entry.getKey() + ":"
                                        + relationEntry.getKey() 
                                        + ":S::";
                            } else if (relation[0].equals("I")) {
                                // Found class that implements another class
                                relationString = entry.getKey() + ":"
                                        + relationEntry.getKey() 
                                        + ":I::";
                            } else if (relation[0].equals("U") 
                                    || relation[0].equals("D")) {
                                // Found use
                                topCounter++;
                                String text = relation[0].equals("U") ? "U" : "D";

                                // Labels are copied only when the relation has fields after its
                                // code; a row entry U:1:* from A to B becomes A:B:U:1:*, while a
                                // bare U becomes A:B:U:: .
                                if (relation.length > 1) {
                                    relationString = entry.getKey() 
                                            + ":" 
                                            + relationEntry.getKey()
                                            + ":" + text + ":" + relation[1]
                                            + ":" + relation[2];
                                } else {
                                    relationString = entry.getKey()
                                            + ":" 
                                            + relationEntry.getKey()
                                            + ":" + text + "::";
                                }
                            } else if (relation[0].equals("H")) {
                                // Found has-a relation
                                topCounter++;
                                if (relation.length > 1) {
                                    relationString = entry.getKey()
                                            + ":" 
                                            + relationEntry.getKey()
                                            + ":H:" + relation[1] + ":" 
                                            + relation[2];
                                } else {
                                    relationString = entry.getKey()
                                            + ":" 
                                            + relationEntry.getKey()
                                            + ":H::";
                                }
                            }
                            this.logger.debug(getClass().getName() 
                                    + ".show(): new relation: " 
                                    + relationString);
                            this.relationStrings.add(relationString);
                        } else if (relation[0].equals("")) {
                            topCounter++;
                            // Decrement childCount
                            int parentCount = 
                                ((Integer) this.childCounts.get(entry
                                        .getKey())).intValue();
                            parentCount--;
                            this.childCounts.put(entry.getKey(), 
                                    new Integer(parentCount));
                        }
                    }

                    // A class is top level when as many row entries were counted as there are
                    // classes; with N = 3, a row of empty, U:1:* and empty gives 3 and qualifies,
                    // while one S entry leaves it at 2.
                    if (topCounter == this.relationMatrix.size()) {
                        this.logger.debug(getClass().getName() 
                                + ".show(): class " 
                                + entry.getKey() 
                                + " is on top level");
                        topLevelClasses.append(":" + entry.getKey());
                    }

                    // Second pass, over the column: each class's relation toward this one is
                    // looked up, and an empty one removes another unit, so with N entries in each
                    // direction a counter reaches zero only when both are entirely empty.
                    for (Iterator afterIter = this.relationMatrix.entrySet()
                            .iterator(); afterIter.hasNext();) {
                        Map.Entry afterEntry = (Map.Entry) afterIter.next();
                        String afterRelation = (String) ((Map) afterEntry
                                .getValue()).get(entry.getKey());

                        if (afterRelation.equals("")) {
                            // Decrement childCount
                            int parentCount = 
                                ((Integer) this.childCounts.get(
                                        entry.getKey())).intValue();
                            parentCount--;
                            this.childCounts.put(entry.getKey(),
                                new Integer(parentCount));
                        }
                    }
                }
                String[] classesInLevels;

                // The names were collected as :A:B, so the leading colon is cut before splitting
                // into A and B.
                if (topLevelClasses.charAt(0) == ':') {
                    classesInLevels = topLevelClasses.substring(1).split(":");
                } else {
                    classesInLevels = "".split(":");
                }

                if (classesInLevels.length > 0) {
                    // Hashmap of <Integer, ArrayList>
                    this.levels = new HashMap(classesInLevels.length);
                }

                // Every top-level class restarts the cursor at level 1 before walkTree descends
                // from it, so a class reachable through two paths is visited once per path.
                for (int i = 0; i < classesInLevels.length; i++) {
                    // Re-set level indicator
                    this.currentLevel = 1;

                    if (!this.levels.containsKey(this.currentLevel)) {
                        this.levels.put(this.currentLevel, new ArrayList());
                    }
                    ((Collection) this.levels.get(this.currentLevel)).add(
                            classesInLevels[i]);
                    this.walkTree(classesInLevels[i]);
                }
                this.cellsByName = new HashMap();
                this.allCells = new ArrayList();
                // walkTree opens levels one at a time upward from 2, so the levelCount set just
                // below equals the highest level, and createGraphCells can look the levels up by
                // number from 1 to levelCount.
                this.statusLabel.setText("Creating graph");

                // Determine the number of levels to create
                this.levelCount = this.levels.keySet().size();

                if (this.rootCell != null) {
                    this.rootCell = null;
                }
                if (this.orphanRootCell != null) {
                    this.orphanRootCell = null;
                }
                // The anchor names share cellsByName with the qualified class names.
                this.orphanRootName = "=RootOrphans=";
                this.rootName = "=Root=";
                // Create the root cell
                this.rootCell = new UMLGraphCell(this.rootName);
                this.rootCell.setType(new ClassInfo());
                this.rootCell.add(new DefaultPort());
                this.cellsByName.put(this.rootName, this.rootCell);
                // An orphan is a class whose counter fell to zero, that is, one with no relation
                // in either direction.
                int orphanCount = 0;

                // Count orphans
                for (Iterator iter = this.childCounts.entrySet().iterator(); 
                        iter.hasNext();) {
                    Map.Entry entry = (Map.Entry) iter.next();

                    if (((Integer) entry.getValue()).intValue() == 0) {
                        // Orphan class found;
                        orphanCount++;
                    }
                }
                // Create edges to connect top level classes to root
                this.topLevelEdges = new DefaultEdge[classesInLevels.length 
                    - orphanCount];
                                       
                // Orphans also pass the top-level test, so top-level classes minus orphans get
                // root edges; for example 5 top-level classes with 2 orphans give 3 root edges and
                // 2 orphan edges.
                for (int i = 0; i < (classesInLevels.length 
                        - orphanCount); i++)  {
                    this.topLevelEdges[i] = new DefaultEdge();
                    this.allCells.add(this.topLevelEdges[i]);
                }

                // The orphan anchor and its edges exist only when orphans do; otherwise
                // orphanRootCell stays null, which the layout and hiding steps test.
                if (orphanCount > 0) {
                    // Create and add orphan cell
                    this.orphanRootCell = new UMLGraphCell(this.orphanRootName);
                    this.orphanRootCell.setType(new ClassInfo());
                    this.orphanRootCell.add(new DefaultPort());
                    this.cellsByName.put(this.orphanRootName, this.orphanRootCell);
                    // Create edges to connect top level classes to orphan root
                    this.orphanEdges = new DefaultEdge[orphanCount];
                    for (int i = 0; i < orphanCount; i++)  {
                        this.orphanEdges[i] = new DefaultEdge();
                        this.allCells.add(this.orphanEdges[i]);
                    }
                }
                // Add main graph cells
                this.createGraphCells();
                // Edges come after cells: createGraphCells fills cellsByName and adds each cell's
                // port, which createEdges then looks up by class name.
                this.createEdges();

                if (this.cellsByName.size() > 0) {
                    this.graphView.insert(this.cellsByName.values().toArray());
                }

                if (this.allCells.size() > 0) {
                    this.graphView.insert(this.allCells.toArray());
                }

                // classInfos cannot be null inside this block, so graphBuilt is reset and the
                // layout block below runs on every successful build.
                if (this.classInfos != null) {
                    this.graphBuilt = false;
                }

                if (!this.graphBuilt) {
                    this.logger.debug(getClass().getName() 
                            + ".show(): Initializing graph");

                    // doClick fires the 100% zoom action, which rescales now that classInfos is
                    // set; its status text is replaced once the build finishes.
                    this.zoom100Item.doClick();
                    this.zoom100Item.setSelected(true);

                    // Create a layout & layout the graph
                    if (this.layout != null) {
                        this.layout = null;
                    }

                    // The anchors' names, not the cells, are given as the facade's roots, one or
                    // two depending on whether orphans exist.
                    if (this.orphanRootCell != null) {
                        this.layout = new JGraphFacade(this.graph, 
                            new Object[] {this.rootName,
                                    this.orphanRootName });
                    } else {
                        this.layout = new JGraphFacade(this.graph, 
                            new Object[] { this.rootName });
                    }

                    // Hierarchical
                    if (this.hierarchicalLayout != null) {
                        this.hierarchicalLayout = null;
                    }
                    // A new hierarchical layout per build, oriented SOUTH, runs over the facade,
                    // and its result is applied to the cache through the nested attribute map.
                    this.hierarchicalLayout = new JGraphHierarchicalLayout();
                    this.hierarchicalLayout.setOrientation(SwingConstants.SOUTH);
                    // Run the layout algorithm
                    this.logger.debug(getClass().getName() 
                            + ".show(): Running the "
                            + "layout " + "algorithm...");
                    this.hierarchicalLayout.run(this.layout);
                    Map layoutMap = this.layout.createNestedMap(true, true);
                    this.graphView.edit(layoutMap);
                    // The anchors take part in the layout and are hidden only afterwards, so the
                    // anchor cells themselves are not shown.
                    this.graphView.setVisible(this.rootCell, false);

                    if (this.orphanRootCell != null) {
                        this.graphView.setVisible(this.orphanRootCell, false);
                    }
                    this.graphBuilt = true;
                    this.frame.setVisible(true);
                }
                this.saveImageItem.setEnabled(true);
                this.printItem.setEnabled(true);
                this.statusLabel.setText("Graph created");
            }
        }

        if (!this.frame.isVisible()) {
            this.frame.setVisible(true);
        }
    }

    /**
     * Turns each relation string into a styled DefaultEdge between the two classes' ports and
     * appends it to allCells for show to insert; every class named in a string must already have a
     * cell in cellsByName. redrawCells repeats the same logic, so a change to edge styling belongs
     * in both.
     */
    private void createEdges() {
        this.logger.debug(getClass().getName() 
                + "createEdges(): Creating the edges...");

        for (Iterator iter = this.relationStrings.iterator(); iter.hasNext();) {
            String relationString = (String) iter.next();
            String[] relationArray = relationString.split(":");

            // Skip relations of a class with itself
            if (relationArray[0].equals(relationArray[1])) {
                // Self relations such as A:A:U:: are dropped before any edge is made.
                continue;
            }
            // 1. Create the edge
            int style = GraphConstants.ARROW_NONE;
            final DefaultEdge classEdge = new DefaultEdge();

            if (relationArray[2].equals("S")) {
                style = GraphConstants.ARROW_TECHNICAL;
            } else if (relationArray[2].equals("I")) {
                style = GraphConstants.ARROW_TECHNICAL;
                GraphConstants.setDashPattern(classEdge.getAttributes(), 
                        new float[] { 10, 7 });
            } else if (relationArray[2].equals("U")) {
                style = GraphConstants.ARROW_SIMPLE;
            } else if (relationArray[2].equals("D")) {
                style = GraphConstants.ARROW_SIMPLE;
                GraphConstants.setDashPattern(classEdge.getAttributes(), 
                        new float[] { 10, 7 });
            } else if (relationArray[2].equals("H")) {
                style = GraphConstants.ARROW_SIMPLE;
            }
            // For H the direction flips, so A:B:H:1:* draws its edge from B to A.
            if (relationArray[2].equals("H")) {
                // Has a relationship must appear in reverse;
                classEdge.setSource(
                        ((UMLGraphCell) this.cellsByName.get(relationArray[1]))
                        .getChildAt(0));
                classEdge.setTarget(
                        ((UMLGraphCell) this.cellsByName.get(relationArray[0]))
                        .getChildAt(0));
            } else {
                classEdge.setSource(
                        ((UMLGraphCell) this.cellsByName.get(relationArray[0]))
                        .getChildAt(0));
                classEdge.setTarget(
                        ((UMLGraphCell) this.cellsByName.get(relationArray[1]))
                        .getChildAt(0));
            }
            // 2. Apply attributes
            if (relationArray.length > 3) {
                // Only strings with labels have more than three fields. Positions are in JGraph's
                // per-mille units along the edge, so 875 sits near the target end and 125 near the
                // source end, both 20 units off the line; for A:B:U:1:* the * lands at 875 and the
                // 1 at 125.
                GraphConstants.setExtraLabelPositions(classEdge.getAttributes(), new Point2D[] { 
                            new Point2D.Double(875, -20), 
                            new Point2D.Double(125, -20) });

                // Add labels
                GraphConstants.setExtraLabels(classEdge.getAttributes(), new Object[] {
                        relationArray[4], relationArray[3] });
            }

            // Set style
            GraphConstants.setLineEnd(classEdge.getAttributes(), style);
            this.allCells.add(classEdge);
        }
        this.logger.debug(getClass().getName() 
                + ".createEdges(): Edges created");
    }

    /**
     * Builds one cell per entry in levels, level 1 first, giving each an HTML label, fixed display
     * attributes and a port, and connects the anchor edges that show created. topLevelCount and
     * orphanCount index those arrays, so the number of matches here must equal the sizes show
     * computed.
     */
    private void createGraphCells() {
        // Add all tree classes in the jgraph
        this.logger.debug(getClass().getName()
                + "createEdges(): Creating the graph " + "cells...");
        int topLevelCount = 0, orphanCount = 0;

        for (int i = 1; i <= this.levelCount; i++) {
            this.logger.debug(getClass().getName() 
                    + ".createGraphCells(): Adding classes " + "on level " + i);

            for (Iterator iter = ((Collection) this.levels.get(i)).iterator();
                     iter.hasNext();) {
                String className = (String) iter.next();

                // Create an attribute map for the cell
                Hashtable attributes = new Hashtable();

                // Create a Map that contains the attributes for the cell
                Map cellAttributes = new Hashtable();
                this.logger.debug(getClass().getName() 
                        + ".createGraphCells(): "
                        + "Adding " + "class " + className + " in diagram");

                String classDisplayName = this.buildClassDescription(className);
                UMLGraphCell cell = new UMLGraphCell(classDisplayName);
                // The map is keyed by the qualified name, while the cell displays the HTML label.
                this.cellsByName.put(className, cell);
                cell.setType((ClassInfo) this.classInfos.get(className));
                // The same flag redrawCells sets after a toggle.
                cell.setHighlighted(this.showAttributesItem.isSelected());

                // Auto-size lets the cell take its label's size; the zero bounds at the origin
                // only seed a position until the layout moves the cell.
                GraphConstants.setAutoSize(attributes, true);
                GraphConstants.setInset(attributes, 1);
                GraphConstants.setEditable(attributes, false);
                GraphConstants.setOpaque(attributes, true);
                GraphConstants.setBackground(attributes, this.classColor);
                GraphConstants.setBorderColor(attributes, Color.BLACK);
                GraphConstants.setBounds(attributes, new Rectangle2D.Double(0, 0, 0, 0));

                // The attributes are handed to the cache's edit method as a map keyed by the cell;
                // show inserts the cell itself into the model later.
                cellAttributes.put(cell, attributes);
                // Add the cell to the graph
                this.graphView.edit(cellAttributes);
                // Every edge reaches a cell through getChildAt(0), which is this port on a freshly
                // built cell.
                cell.add(new DefaultPort());

                // Only level-1 classes with a positive counter are tied to the root anchor.
                if (i == 1 && ((Integer) this.childCounts.get(className))
                        .intValue() > 0) {
                    // Create edge to root
                    this.topLevelEdges[topLevelCount].setSource(cell.getChildAt(0));
                    this.topLevelEdges[topLevelCount].setTarget(this.rootCell
                            .getChildAt(0));
                    topLevelCount++;
                }

                // A zero counter sends the class to the orphan anchor, whose array show created
                // because the same counters were zero there.
                if (((Integer) this.childCounts.get(className)).intValue() == 0) {
                    // Create edge to orphan root
                    this.orphanEdges[orphanCount].setSource(cell.getChildAt(0));
                    this.orphanEdges[orphanCount].setTarget(this.orphanRootCell
                            .getChildAt(0));
                    orphanCount++;
                }
            }
        }
        this.logger.debug(getClass().getName() 
                + ".createGraphCells(): Classes created");
    }

    /**
     * Fills classInfos through the reader the factory supplies and, on success, builds
     * relationMatrix with a relation matcher; on failure classInfos becomes null and
     * relationMatrix keeps its earlier value, which show never reads in that case.
     */
    private void parseDirectory(String selectedDirectory) {
        this.logger.debug(getClass().getName() 
                + ".parseDirectory(): Looking up in " + "directory "
                + selectedDirectory);
        DiagramReader reader = DiagramFactory.createReader();

        try {
            // A SyntaxException is reported as a missing directory and an InputException as a
            // directory without class files; both print the stack trace and leave classInfos null.
            this.classInfos = reader.read(selectedDirectory);
        } catch (SyntaxException se) {
            se.printStackTrace();
            this.classInfos = null;
            JOptionPane.showMessageDialog(this.frame, 
                    "The specified directory \""
                    + selectedDirectory + "\" does not exist.",
                            "Directory not found", JOptionPane.INFORMATION_MESSAGE);

        } catch (InputException ie) {
            ie.printStackTrace();
            this.classInfos = null;
            JOptionPane.showMessageDialog(this.frame, 
                    "The specified directory \"" + selectedDirectory
                    + "\" does not contain any .class files.",
                            "Class files not found", JOptionPane.INFORMATION_MESSAGE);
        }

        if (this.classInfos != null) {
            // create the relations map
            AbstractRelationMatrix relations = DiagramFactory.createRelation();
            relations.matchRelations(this.classInfos);
            this.relationMatrix = relations.getClassRelationsMatrix();
        } 
        else {
            // Parsing failed, therefore the menu items are disabled
            this.saveImageItem.setEnabled(false);
            this.printItem.setEnabled(false);
        }
    }

    /**
     * Asks for a single directory, starting in the working directory, and returns its absolute
     * path, or null when the dialog is cancelled or closed.
     */
    private String selectClassDirectory() {
        String selectedDirectory = null;
        JFileChooser fileChooser = new JFileChooser(new File("."));
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setDialogTitle("Choose top-level directory containing "
                + "all .class files");
        fileChooser.setApproveButtonToolTipText("Chooses the currently "
                + "selected directory as the top-level directory");
        int option = fileChooser.showDialog(this.frame, "Choose");

        if (option == JFileChooser.APPROVE_OPTION) {
            selectedDirectory = fileChooser.getSelectedFile().getAbsolutePath();
            this.logger.debug(getClass().getName() 
                    + ".selectClassDirectory():" 
                    + " Return directory: " + fileChooser.getSelectedFile().getAbsolutePath());
        }
        return selectedDirectory;
    }

    /**
     * Asks for a PNG target and returns an absolute path or null. A new name gets .png appended
     * unless it already ends in .png or .PNG, so diagram becomes diagram.png while diagram.Png
     * becomes diagram.Png.png; an existing regular file is returned unchanged, and an existing
     * directory yields null.
     */
    private String selectImageFile() {
        String selectedFile = null;
        JFileChooser fileChooser = new JFileChooser(new File("."));
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setDialogTitle("Select a filename to save the graph"
                + " as a PNG image");
        fileChooser.setApproveButtonToolTipText("Selects a filename as "
                + "the exported image");
        fileChooser.setFileFilter(new FileFilter() {
            // The filter lists directories and existing files ending in .png or .PNG, and accepts
            // any name that does not exist yet, so typed new names are never rejected by it.
            public final boolean accept(File pathName) {
                if (pathName.isDirectory()) {
                    return true;
                }

                if (pathName.exists()) {
                    if (pathName.getName().endsWith(".png")
                            || pathName.getName().endsWith(".PNG")) {
                        return true;
                    } 
                    return false;
                } 
                return true;
            }

            public final String getDescription() {
                return "PNG image";
            }
        });
        int option = fileChooser.showDialog(this.frame, "Save");

        if (option == JFileChooser.APPROVE_OPTION) {
            if (!(fileChooser.getSelectedFile().getName().endsWith(".png")
                    || fileChooser.getSelectedFile().getName().endsWith(".PNG"))) {
                this.logger.debug(getClass().getName() 
                        + ".selectImageFile(): Save image as " + 
                        fileChooser.getSelectedFile().getAbsolutePath() + ".png");
            }
            else {
                this.logger.debug(getClass().getName() 
                        + ".selectImageFile(): Save image as " 
                        + fileChooser.getSelectedFile().getAbsolutePath());
            }

            if (!fileChooser.getSelectedFile().exists()) {
                if (!(fileChooser.getSelectedFile().getName().endsWith(".png") 
                        || fileChooser.getSelectedFile().getName().endsWith(".PNG"))) {
                    selectedFile = fileChooser.getSelectedFile()
                            .getAbsolutePath()
                            + ".png";
                }
                else {
                    selectedFile = fileChooser.getSelectedFile()
                            .getAbsolutePath();
                }
            } else {
                if (fileChooser.getSelectedFile().isFile()) {
                    selectedFile = fileChooser.getSelectedFile()
                            .getAbsolutePath();
                }
            }
        }
        return selectedFile;
    }

    /**
     * Builds the HTML label for one class from its ClassInfo: a centered header, then attribute
     * lines and method lines when the View check boxes ask for them, each line prefixed with its
     * UML access symbol. classInfos must hold the name, since every branch reads it.
     */
    private String buildClassDescription(String qualifiedName) {
        // Literal replace, not a regex: "gr.dormetix.Foo" shows as "gr::uom::Foo".
        String className = qualifiedName.replace(".", "::");
        StringBuilder classDescription;
        
        // Interfaces get a stereotype line above the name, abstract classes an italic name and
        // other classes a plain one; interface is tested first, so an interface is never shown in
        // italics.
        if (((ClassInfo) this.classInfos.get(qualifiedName)).isInterface()) {
            classDescription = new StringBuilder("<html><div align=\"center\">" +
                    "&lt;&lt;&nbsp;interface&nbsp;&gt;&gt;<br>" + 
                    className + "</div>");
        }
        else
            if (((ClassInfo) this.classInfos.get(qualifiedName)).isAbstract()) {
                classDescription = new StringBuilder(
                    "<html><div align=\"center\"><i>" + className + "</i></div>");
        } else {
            classDescription = new StringBuilder(
                    "<html><div align=\"center\">" + className + "</div>");
        }
        // attributesPrinted decides the spacing before the method block; the attribute block is
        // written only when its check box is selected and the class has at least one attribute.
        boolean attributesPrinted = false;
        
        // print attributes
        if (this.showAttributesItem.isSelected()
                && ((ClassInfo) this.classInfos.get(qualifiedName)).getAttributes() != null 
                && ((ClassInfo) this.classInfos.get(qualifiedName)).getAttributes().size() > 0) {
            classDescription.append("<br><div align=\"left\">");

            // Access groups are written in this fixed order with the UML symbols minus, tilde,
            // hash and plus; getAttributesByAccess must use these four strings as keys, and a
            // group with no entry is skipped.
            String[] accessArray = { "private", "package", "protected", "public" };
            Map attributesMap = ((ClassInfo) this.classInfos.get(qualifiedName))
                    .getAttributesByAccess();
            String accessString = null;
            
            // Iterate through the attributes of each access level
            for (String access : accessArray) {
                if (access.equals("private")) {
                    accessString = "-&nbsp;";
                } else if (access.equals("package")) {
                    accessString = "~&nbsp;";
                } else if (access.equals("protected")) {
                    accessString = "#&nbsp;";
                } else {
                    accessString = "+&nbsp;";
                }

                if (attributesMap.get(access) != null) {
                    for (Iterator attributeIter = ((Collection) attributesMap
                            .get(access)).iterator(); attributeIter.hasNext();) {
                        Attribute attribute = (Attribute) attributeIter.next();
                        boolean underlined = false;

                        // Only a modifier equal to STATIC underlines the line, which is the UML
                        // mark for class-scope members.
                        if (attribute.getModifierSpec() == Modifier.STATIC) {
                            underlined = true;
                            classDescription.append("<u>");
                        }
                        classDescription.append(accessString);
                        String format = null, attributeUML = 
                            attribute.getType().getTypeName(); 
                    
                        // Types marked class: are cut to their simple name: class:java.lang.String
                        // shows as String and class:Foo as Foo, while a type such as int is
                        // printed as given.
                        if (attributeUML.startsWith("class:")) {
                            // Prune UML text from dots
                            if (attributeUML.contains(".")) {
                                format = attributeUML.substring(attributeUML
                                    .lastIndexOf('.') + 1);
                            } else {
                                format = attributeUML.substring(6);
                            }
                            classDescription.append(attribute.getName() + " : "
                                    + format);
                        } else {
                            classDescription.append(attribute.getName() + " : "
                                    + attribute.getType().getTypeName());
                        }

                        if (underlined) {
                            classDescription.append("</u>");
                        }
                        // A div opened after each attribute starts the next line.
                        classDescription.append("<div>");
                    }
                }
            }
            classDescription.append("</div>");
            attributesPrinted = true;
        }
        
        if (this.showOperationsItem.isSelected()
                && ((ClassInfo) this.classInfos.get(qualifiedName)).getMethods() != null 
                && ((ClassInfo) this.classInfos.get(qualifiedName)).getMethods().size() > 0) {
            // Without an attribute block, the method block still needs a gap below the header.
            if (!attributesPrinted) {
                classDescription.append("<br><br>");
            }
            classDescription.append("<div align=\"left\">");
            String[] accessArray = { "private", "package", "protected", "public" };
            Map methodsMap = ((ClassInfo) this.classInfos.get(qualifiedName)).getMethodsByAccess();

            // Iterate through the methods of each access level
            for (String access : accessArray) {
                String accessString = null;

                if (access.equals("private")) {
                    accessString = "-&nbsp;";
                } else if (access.equals("package")) {
                    accessString = "~&nbsp;";
                } else if (access.equals("protected")) {
                    accessString = "#&nbsp;";
                } else {
                    accessString = "+&nbsp;";
                }
                if (methodsMap.get(access) != null) {
                    for (Iterator methodsIter = ((Collection) methodsMap
                            .get(access)).iterator(); 
                            methodsIter.hasNext();) {
                        MethodInfo method = (MethodInfo) methodsIter.next();
                        boolean underlined = false;
                        boolean italic = false;

                        if (operationsShown) {
                            String methodName;

                            // Constructors appear under the class's simple name: for a.b.Shape the
                            // constructor line reads Shape(...).
                            if (method.getName().contains("<init>")) {
                                // Replace method name with class name
                                methodName = qualifiedName
                                        .substring(qualifiedName.lastIndexOf(".") + 1);
                            } else {
                                methodName = method.getName();
                            }
                            
                            // Abstract takes precedence over static, and each opens markup that
                            // the matching branch below closes.
                            if (method.getModifierSpec() == Modifier.ABSTRACT) {
                                italic = true;
                                classDescription.append("<i>");
                            }
                            else if (method.getModifierSpec() == Modifier.STATIC) {
                                underlined = true;
                                classDescription.append("<u>");
                            }
                            classDescription.append(accessString);
                            // Parameters are joined with a comma and a space, and the last two
                            // characters are cut so no separator trails; an empty list gives (),
                            // and a null list gives a single space between the parentheses.
                            classDescription.append(methodName + "(");

                            // Append the parameters
                            if (method.getParameters() != null) {
                                if (method.getParameters().size() > 0) {
                                    // Iterate through parameters
                                    for (Iterator argumentIter = method
                                            .getParameters().iterator(); 
                                                argumentIter.hasNext();) {
                                        NamedType param = (NamedType) argumentIter.next();
                                        classDescription.append(param
                                            .toDisplayString()
                                                + ", ");
                                    }
                                    // Delete redundant comma
                                    classDescription.setLength(classDescription
                                            .length() - 2);
                                }
                            } else {
                                classDescription.append(' ');
                            }
                            // Append the return type
                            String returnTypeName = 
                                method.getReturnType().getTypeName();
                            // Same shortening as for attribute types: class:java.util.List becomes
                            // List.
                            if (returnTypeName.startsWith("class:")) {
                                // Prune UML text from dots
                                if (returnTypeName.contains(".")) {
                                    returnTypeName = returnTypeName.substring(
                                            returnTypeName.lastIndexOf('.') + 1);
                                } else {
                                    returnTypeName = returnTypeName.substring(6);
                                }
                            }

                            // For example, a public static method size with a null parameter list
                            // and return type int gives plus, size( ) : int, wrapped in underline
                            // markup and followed by two line-opening divs.
                            if (italic) {
                                classDescription.append(") : " + returnTypeName
                                        + "</i><div>");
                            }
                            else if (underlined) {
                                classDescription.append(") : " + returnTypeName
                                        + "</u><div>");                                
                            }
                            else {
                                classDescription.append(") : " + returnTypeName
                                    + "<div>");
                            }
                            classDescription.append("<div>");
                        }
                    }
                }
            }
        }
        classDescription.append("</html>");
        this.logger.debug(getClass().getName()
                + ".returnClassDescription(): " + "Description of "
                + qualifiedName + " is '"
                + classDescription.toString() + "'");
        return classDescription.toString();
    }

    /**
     * Recursively walks the hierarchy tree and adds classes found in the
     * relation matrix to the appropriate levels.
     */
    private void walkTree(String parentName) {
        this.logger.debug(getClass().getName()
                + ".walkTree(): Finding children for " + parentName);

        String relationMapping;
        Collection children = null;

        // Iterate through the current class relations
        for (Iterator matrixIter = this.relationMatrix.entrySet()
                .iterator(); matrixIter.hasNext();) {
            Map.Entry matrixEntry = (Map.Entry) matrixIter.next();
            // Avoid looking up the relation of the class with itself!
            if (!matrixEntry.getKey().equals(parentName)) {
                // Look up the current relation
                relationMapping = (String) ((Map) this.relationMatrix
                        .get(matrixEntry.getKey())).get(parentName);

                // Handle non-empty relations
                if (relationMapping.length() > 0) {
                    // The code is everything before the first colon, so a mapping such as S: gives
                    // S.
                    String relation = 
                        relationMapping.substring(0, relationMapping.indexOf(":"));

                    // Subclass relation found
                    if (relation.equals("S") || relation.equals("I")) {
                        if (children == null) {
                            children = new ArrayList();
                        }
                        children.add(matrixEntry.getKey());
                        this.logger.debug(getClass().getName()
                                + ".findChildren(): Child "
                                + matrixEntry.getKey()
                                + " found, adding to children list");
                    }
                }
            }
        }

        // Children found here sit one level deeper; the cursor goes up once for the whole group
        // and comes back down after all of them, so siblings share a level while each recursive
        // call may go deeper.
        if (children != null && children.size() > 0) {
            // Increase tree level
            this.currentLevel++;

            // Iterate through children on the current level
            // Walk the tree down
            for (Iterator childIter = children.iterator(); childIter.hasNext();) {
                // Each child is added to the level just opened only if that level does not list it
                // yet, then walkTree descends from it before the next sibling is handled.
                String className = (String) childIter.next();

                // Add main node on the current level
                if (!this.levels.containsKey(this.currentLevel)) {
                    this.levels.put(this.currentLevel, new ArrayList());
                }
                this.logger.debug(getClass().getName()
                        + ".findChildren(): Child " + className
                        + " added to classLevels[" + this.currentLevel + "]");

                // Add child to tree level
                if (!((Collection) this.levels.get(this.currentLevel))
                        .contains(className)) {
                    ((Collection) this.levels.get(this.currentLevel)).
                        add(className);
                }
                // Recursion call
                this.walkTree(className);
            }
            // Reduce level count
            this.currentLevel--;
        }
    }

    /**
     * Rebuilds the diagram after a view toggle without reparsing: removes the cells, gives each a
     * new port, reconnects the anchor edges, recreates the relation edges from relationStrings,
     * rewrites every class label, reinserts everything and lays it out again.
     */
    private void redrawCells() {
        this.logger.debug(getClass().getName()
                + "redrawCells(): Redrawing cells...");

        // Removing the cells also disconnects the root and orphan-root edges, so the cells at
        // both ends of each are noted first and joined again through the new ports below.
        Map rootEdgeEnds = new LinkedHashMap();

        // Every element is an edge; only those whose target port belongs to an anchor are kept,
        // with their source cell and anchor cell, in insertion order.
        for (Iterator iter = this.allCells.iterator(); iter.hasNext();) {
            DefaultEdge edge = (DefaultEdge) iter.next();
            Object target = ((DefaultPort) edge.getTarget()).getParent();

            if (target == this.rootCell || target == this.orphanRootCell) {
                rootEdgeEnds.put(edge, new Object[] {
                        ((DefaultPort) edge.getSource()).getParent(), target });
            }
        }
        // Remove old cells from model
        this.graphView.remove(this.cellsByName.values().toArray(), true, true);

        // Recreate default ports
        for (Iterator iter = this.cellsByName.values().iterator(); 
                iter.hasNext();) {
            UMLGraphCell cell = (UMLGraphCell) iter.next();
            cell.add(new DefaultPort());
        }
        // Recreate edges
        this.allCells.clear();

        // allCells was just emptied, which drops the old relation edges; the recorded anchor edges
        // go back first, each reconnected through its cells' ports.
        for (Iterator iter = rootEdgeEnds.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            DefaultEdge edge = (DefaultEdge) entry.getKey();
            Object[] ends = (Object[]) entry.getValue();
            edge.setSource(((UMLGraphCell) ends[0]).getChildAt(0));
            edge.setTarget(((UMLGraphCell) ends[1]).getChildAt(0));
            this.allCells.add(edge);
        }

        // Mirrors createEdges step by step, so both must change together.
        for (Iterator iter = this.relationStrings.iterator(); iter.hasNext();) {
            String relationString = (String) iter.next();
            String[] relationArray = relationString.split(":");

            // Skip relations of a class with itself
            if (relationArray[0].equals(relationArray[1])) {
                continue;
            }
            // 1. Create the edge
            int style = GraphConstants.ARROW_NONE;
            final DefaultEdge classEdge = new DefaultEdge();

            // Add edge to class
            if (relationArray[2].equals("S")) {
                style = GraphConstants.ARROW_TECHNICAL;
            } else if (relationArray[2].equals("I")) {
                style = GraphConstants.ARROW_TECHNICAL;
                GraphConstants.setDashPattern(classEdge.getAttributes(), 
                        new float[] { 10, 7 });
            }
            else if (relationArray[2].equals("U")) {
                style = GraphConstants.ARROW_SIMPLE;
            } else if (relationArray[2].equals("D")) {
                style = GraphConstants.ARROW_SIMPLE;
                GraphConstants.setDashPattern(classEdge.getAttributes(), 
                        new float[] { 10, 7 });
            } else if (relationArray[2].equals("H")) {
                style = GraphConstants.ARROW_SIMPLE;
            }
            if (relationArray[2].equals("H")) {
                // Has a relationship must appear in reverse;
                classEdge.setSource(
                        ((UMLGraphCell) this.cellsByName.get(relationArray[1]))
                        .getChildAt(0));
                classEdge.setTarget(
                        ((UMLGraphCell) this.cellsByName.get(relationArray[0]))
                        .getChildAt(0));
            } else {
                classEdge.setSource(
                        ((UMLGraphCell) this.cellsByName.get(relationArray[0]))
                        .getChildAt(0));
                classEdge.setTarget(
                        ((UMLGraphCell) this.cellsByName.get(relationArray[1]))
                        .getChildAt(0));
            }
            // 2. Apply attributes
            if (relationArray.length > 3) {
                GraphConstants.setExtraLabelPositions(classEdge.getAttributes(), new Point2D[] {
                            new Point2D.Double(875, -20), 
                            new Point2D.Double(125, -20) });

                // Add labels
                GraphConstants.setExtraLabels(classEdge.getAttributes(), new Object[] {
                        relationArray[4], relationArray[3] });
            }

            // Set style
            GraphConstants.setLineEnd(classEdge.getAttributes(), style);
            this.allCells.add(classEdge);
        }

        // Iterate through cellsByName map
        for (Iterator iter = this.cellsByName.entrySet().iterator(); 
                iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();

            // The anchors keep their empty ClassInfo and are skipped, since buildClassDescription
            // needs a class present in classInfos.
            if (entry.getValue() != this.rootCell && entry.getValue() != this.orphanRootCell) {
                ((UMLGraphCell) entry.getValue())
                    .setUserObject(
                            this.buildClassDescription((String) entry
                                    .getKey()));
                ((UMLGraphCell) entry.getValue())
                    .setHighlighted(this.showAttributesItem.isSelected());
            }
        }

        // add classes to graph view
        this.graphView.insert(this.cellsByName.values().toArray());
        this.graphView.insert(this.allCells.toArray());

        // Re-layout the external visual representation
        // Reuses the facade and layout from show(), so this must only run after a successful
        // build; the callers check cellsByName for that.
        this.hierarchicalLayout.run(this.layout);
        Map layoutMap = this.layout.createNestedMap(true, true);
        this.graphView.edit(layoutMap);
        // The anchors are hidden again after the new layout, as in show.
        this.graphView.setVisible(this.rootCell, false);

        if (this.orphanRootCell != null) {
            this.graphView.setVisible(this.orphanRootCell, false);
        }
    }

    /**
     * Scroll pane holding the graph that also handles its printing.
     */
    private final class GraphPrintPane extends JScrollPane implements 
                Printable, Pageable {
        /**
         * -1 until getNumberOfPages first computes the count; after that the value is kept for the
         * life of the pane.
         */
        private int pageCount = -1;

        /**
         * A second graph over the shared model, built on first use by createPrintGraph and kept
         * afterwards.
         */
        private JGraph printGraph;

        /**
         * Wraps the diagram graph in the scroll pane shown in the frame's center; print reads the
         * outer graph field rather than this argument.
         */
        public GraphPrintPane(JComponent component) {
            super(component);
        }

        /**
         * Prints one page of the graph.
         * 
         * @param g the graphics context to print on
         * @param pageFormat the page format to use
         * @param pageIndex the page index to print
         * @return correct return value for the print method
         */
        public final int print(Graphics g, PageFormat pageFormat, int pageIndex) {
            int pageWidth = (int) pageFormat.getImageableWidth();
            int pageHeight = (int) pageFormat.getImageableHeight();
            // Converts pixels to points at the screen resolution and halves the result: at 96 dpi,
            // 72 / 96 / 2 = 0.375, so a graph 1600 by 1200 pixels prints as 600 by 450.
            double scale = (72.0 / Toolkit.getDefaultToolkit().
                    getScreenResolution() / 2);
            int imageWidth = (int) (graph.getWidth() * scale);
            int imageHeight = (int) (graph.getHeight() * scale);
            // Ceiling division: with a 468 by 648 imageable area, (600 + 467) / 468 = 2 pages
            // across and (450 + 647) / 648 = 1 page down, 2 pages in all.
            int pagesAcross = (imageWidth + pageWidth - 1) / pageWidth;
            int pagesDown = (imageHeight + pageHeight - 1) / pageHeight;
            int neededPageCount = pagesAcross * pagesDown;

            // Any index past that count returns NO_SUCH_PAGE, which tells the printing system the
            // document has ended.
            if (pageIndex >= neededPageCount) {
                return NO_SUCH_PAGE;
            }
            // Pages run across first. With 2 pages across, index 3 gives row 1, column 1; index 2
            // gives row 1, column 0.
            int pageRow = pageIndex / pagesAcross;
            int pageColumn = pageIndex - (pageRow * pagesAcross);
            RepaintManager currentManager = RepaintManager.
                                currentManager(graph);
            // Double buffering and the value from getScale() change only for this page and are put back
            // before returning, so the on-screen graph is left as it was.
            boolean doubleBuffered = currentManager.isDoubleBufferingEnabled();
            double previousScale = graph.getScale();
            graph.setScale(previousScale * scale);
            currentManager.setDoubleBufferingEnabled(false);
            // The translation moves this page's slice of the graph to the imageable origin, and
            // the clip, set in the shifted coordinates, keeps drawing inside that slice; for page
            // index 1 in the example, the graph shifts 468 points left.
            g.translate(-pageColumn * pageWidth + 
                            (int) pageFormat.getImageableX(), 
                            -pageRow * pageHeight + 
                            (int) pageFormat.getImageableY());
            g.setClip(pageColumn * pageWidth, pageRow * pageHeight, 
                          pageWidth, pageHeight);
            // The graph paints at its own scale times the print factor, which was set above and is
            // restored below.
            graph.paint(g);
            String header = "Page " + (pageIndex + 1) + " of " 
                + neededPageCount;
            FontMetrics fontMetrics = g.getFontMetrics();
            // The footer Page n of m is right-aligned at the bottom of the slice and raised by the
            // font's descent and leading so it stays inside; a frame is then drawn around the
            // slice.
            int xPos = pageColumn * pageWidth + pageWidth - 
                          fontMetrics.stringWidth(header);
            int yPos = pageRow * pageHeight + pageHeight - 
                          fontMetrics.getDescent() - 
                          fontMetrics.getLeading();
            g.setColor(Color.BLACK);
            g.drawString(header, xPos, yPos);
            g.drawRect(pageColumn * pageWidth, pageRow * pageHeight, pageWidth, 
                            pageHeight);
            graph.setScale(previousScale);
            currentManager.setDoubleBufferingEnabled(doubleBuffered);
            return Printable.PAGE_EXISTS;
        }

        /**
         * Counts pages from the fixed page format and the scale-1 print graph, not from the format
         * and scale that print uses, taking whole divisions plus one: a graph 1000 by 700 on the
         * 566 by 813 imageable area gives (1 + 1) times (0 + 1) = 2 pages, and an exact multiple
         * still adds a page.
         */
        public final int getNumberOfPages() {
            if (pageCount == -1) {
                PageFormat pageFormat = createPageFormat();
                JGraph printer = createPrintGraph();
                int pageWidth = (int) pageFormat.getImageableWidth();
                int pageHeight = (int) pageFormat.getImageableHeight();
                int graphWidth = printer.getWidth();
                int graphHeight = printer.getHeight();
                int pagesAcross = (graphWidth / pageWidth) + 1;
                int pagesDown = (graphHeight / pageHeight) + 1;
                pageCount = pagesAcross * pagesDown;
            }
            return pageCount;
        }

        /**
         * Every index below the count shares the same fixed page format.
         */
        public final PageFormat getPageFormat(int pageIndex) throws 
                                IndexOutOfBoundsException {
            if (pageIndex >= getNumberOfPages()) {
                throw new IndexOutOfBoundsException(pageIndex + " >= "
                    + getNumberOfPages());
            }
            return createPageFormat();
        }

        /**
         * The pane prints every page itself, so the same Printable is returned for each valid
         * index.
         */
        public final Printable getPrintable(int pageIndex) throws 
                                IndexOutOfBoundsException {
            if (pageIndex >= getNumberOfPages()) {
                throw new IndexOutOfBoundsException(pageIndex + " >= "
                    + getNumberOfPages());
            }
            return this;
        }

        /**
         * A fixed format in points: 595.28 wide and 841.89 high, with the same margin on all four
         * sides, which leaves an imageable area of about 566.93 by 813.54 starting near 14.17,
         * 14.17.
         */
        private PageFormat createPageFormat() {
            return new PageFormat() {
                    private double pageHeight = 841.8897637795276;
                    private double pageWidth = 595.275590551181;
                    private double marginX = 14.17322832677115;
                    private double marginY = 14.17322832677115;
                    {
                        Paper p = new Paper();
                        p.setSize(this.pageWidth, this.pageHeight);
                        p.setImageableArea(this.marginX, this.marginY, 
                            this.pageWidth - 
                            2 * this.marginX, this.pageHeight - 2
                            * marginY);
                        setPaper(p);
                    }
                };
        }

        /**
         * Built once: a second JGraph over the shared model with its own view cache at scale 1,
         * with no grid and a white background, placed in a panel that is not double-buffered.
         * addNotify and validate are called on the panel so its layout runs, and getNumberOfPages
         * reads the graph's resulting width and height.
         */
        private JGraph createPrintGraph() {
            if (this.printGraph == null) {
                GraphLayoutCache view = new GraphLayoutCache(graphModel, 
                        new UMLCellViewFactory());
                view.setSelectsAllInsertedCells(false);
                this.printGraph = new JGraph(graphModel, view);
                this.printGraph.setScale(1.0);
                this.printGraph.setGridVisible(false);
                this.printGraph.refresh();
                this.printGraph.setBackground(Color.white);
                JPanel panel = new JPanel();
                panel.setDoubleBuffered(false);
                panel.add(this.printGraph);
                panel.setVisible(true);
                panel.setEnabled(true);
                panel.addNotify();
                panel.validate();
            }
            return this.printGraph;
        }
    }
}
