/*
 * Checks TableList, element 1 of a scene between two labels: how rows are counted and how the
 * focus leaves the table at either end.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * A two-column table with label 0 above and label 2 below.
 */
class ItemSlot2Test {
   static Scene scene() throws IOException {
      return SceneLayoutTest.betweenLabels(8, new byte[]{2});
   }

   @Test
   void rowsFromContentAndAddedRows() throws IOException {
      TableList table = (TableList) scene().getElement((byte) 1);
      // Two rows come from the content and addRow adds one more, giving 3; a later setContent
      // replaces them all, leaving 1.
      table.setContent(null, new String[][]{{"a", "1"}, {"b", "2"}}, null, new boolean[]{false, true});
      table.addRow(new ListRow[]{new ListRow(table), new ListRow(table)});
      assertEquals(3, table.getCount());
      table.setContent(null, new String[][]{{"c", "3"}}, null, null);
      assertEquals(1, table.getCount());
   }

   @Test
   void selectionMovesThroughRowsThenLeaves() throws IOException {
      Scene scene = scene();
      TableList table = (TableList) scene.getElement((byte) 1);
      table.setContent(null, new String[][]{{"a", "1"}, {"b", "2"}, {"c", "3"}}, null, null);
      // From no selection, three downs walk rows 0, 1 and 2 while the table keeps focus; a fourth
      // passes it to label 2.
      table.setSelectedIndex(-1);
      scene.handleKey(-2);
      scene.handleKey(-2);
      scene.handleKey(-2);
      assertEquals(2, table.getSelectedIndex());
      assertEquals(1, scene.activeId);
      scene.handleKey(-2);
      assertEquals(2, scene.activeId);
      scene.setActiveId((byte) 1);
      table.setSelectedIndex(0);
      scene.handleKey(-1);
      assertEquals(0, scene.activeId);
   }
}
