package gr.dormetix.umldiagdraw.relations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import gr.dormetix.umldiagdraw.SampleClasses;
import gr.dormetix.umldiagdraw.factory.DiagramFactory;
import gr.dormetix.umldiagdraw.types.ClassInfo;

import java.util.Map;

import org.junit.Test;

public class ClassRelationMatrixTest {

    @Test
    public void relatesTheClassesReadFromAFolder() throws Exception {
        Map classes = DiagramFactory.createReader().read(SampleClasses.compile().getPath());
        // A collection type counts only when it is one of the classes, so one is added here.
        classes.put("java.util.ArrayList", new ClassInfo("java.util.ArrayList"));
        AbstractRelationMatrix relations = DiagramFactory.createRelation();
        // No matrix exists before matchRelations has run.
        assertNull(relations.getClassRelationsMatrix());
        relations.matchRelations(classes);
        Map matrix = relations.getClassRelationsMatrix();

        assertEquals("S::", row(matrix, "shapes.Circle").get("shapes.AbstractShape"));
        assertEquals("I::", row(matrix, "shapes.AbstractShape").get("shapes.Shape"));
        Map canvas = row(matrix, "shapes.Canvas");
        assertEquals("U:1:*", canvas.get("shapes.Shape"));
        assertEquals("U:0:*", canvas.get("java.util.ArrayList"));
        // AbstractShape and Square are used through a plain field and a parameter, with no
        // multiplicity, so nothing follows U:.
        assertEquals("U:", canvas.get("shapes.AbstractShape"));
        assertEquals("U:", canvas.get("shapes.Square"));
        assertEquals("D:", canvas.get("shapes.util.Helper"));
        // make() both creates and returns a Circle: the return type's use replaces the dependency.
        assertEquals("U:", canvas.get("shapes.Circle"));
        assertEquals("", canvas.get("shapes.Lonely"));
        assertEquals("", canvas.get("shapes.Canvas"));
        // Eight cells: the seven sample classes plus the ArrayList added above.
        assertEquals(8, row(matrix, "shapes.Lonely").size());

        relations.matchRelations(null);
        assertSame(matrix, relations.getClassRelationsMatrix());
    }

    private static Map row(Map matrix, String name) {
        return (Map) matrix.get(name);
    }
}
