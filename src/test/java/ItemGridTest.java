/*
 * Checks how the ItemGrid cursor moves under the side, up and down keys. Each test builds a scene
 * with the grid as element 1 between two labels. It fills chosen cells with ItemCell and leaves
 * the rest null, then presses keys and reads the grid's selected index or the scene's active
 * element.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * A grid between two labels: 0 above, 2 below.
 */
class ItemGridTest {
   /**
    * The scene is returned through holder[0] so tests can also inspect which element holds the
    * focus.
    */
   static ItemGrid grid(Scene[] holder, byte total, byte columns, boolean[] filled) throws IOException {
      Scene scene = holder[0] = SceneLayoutTest.betweenLabels(14, new byte[0]);
      GridCell[] items = new GridCell[filled.length];
      for (int i = 0; i < items.length; i++) {
         // A false flag leaves the slot null, which the grid treats as an empty cell the cursor
         // skips.
         items[i] = filled[i] ? new ItemCell() : null;
      }
      ItemGrid grid = (ItemGrid) scene.getElement((byte) 1);
      grid.height = 60;
      grid.init(total, columns, (short) 20, (short) 20, items);
      return grid;
   }

   @Test
   void sideKeysSkipEmptyCells() throws IOException {
      // Three columns give rows 0–2 and 3–5; -4 from 0 jumps past empty 1 to 2, then on to 3, and
      // two -3 presses go back through 2 to 0.
      ItemGrid grid = grid(new Scene[1], (byte) 6, (byte) 3, new boolean[]{true, false, true, true, false, true});
      grid.handleKey(-4);
      assertEquals(2, grid.getSelectedIndex());
      grid.handleKey(-4);
      assertEquals(3, grid.getSelectedIndex());
      grid.handleKey(-3);
      grid.handleKey(-3);
      assertEquals(0, grid.getSelectedIndex());
   }

   @Test
   void downTakesTheCellBelowOrStays() throws IOException {
      ItemGrid grid = grid(new Scene[1], (byte) 6, (byte) 3, new boolean[]{true, true, true, false, false, true});
      grid.setSelectedIndex(2);
      // Five is straight below 2 in the second row, and up returns to it.
      grid.handleKey(-2);
      assertEquals(5, grid.getSelectedIndex());
      grid.handleKey(-1);
      assertEquals(2, grid.getSelectedIndex());
      grid.setSelectedIndex(0);
      // cell 3 below is empty and nothing lies left of it: the cursor stays on 0
      grid.handleKey(-2);
      assertEquals(0, grid.getSelectedIndex());
   }

   @Test
   void editingStopsAtTheLastCellUntilTurnedOff() throws IOException {
      ItemGrid grid = grid(new Scene[1], (byte) 5, (byte) 2, new boolean[]{true, true, true, true});
      grid.enableEditing(true);
      grid.setSelectedIndex(3);
      // With editing on, the first empty cell past the four items (index 4) is a stop, and its
      // selected state reads 0.
      grid.handleKey(-2);
      assertEquals(4, grid.getSelectedIndex());
      assertEquals(0, grid.getSelectedState());
      // editing off: the empty cell past the items is no longer a stop
      grid.enableEditing(false);
      grid.setSelectedIndex(3);
      grid.handleKey(-2);
      assertEquals(3, grid.getSelectedIndex());
   }

   @Test
   void firstAndLastRowsHandTheKeyToTheScene() throws IOException {
      Scene[] scene = new Scene[1];
      ItemGrid grid = grid(scene, (byte) 6, (byte) 3, new boolean[]{true, true, true, true, true, true});
      // Up on the first row gives the focus to label 0 above.
      grid.handleKey(-1);
      assertEquals(0, scene[0].activeId);
      // Focus is put back on the grid before index 4 in the last row hands down to label 2.
      scene[0].setActiveId((byte) 1);
      grid.setSelectedIndex(4);
      grid.handleKey(-2);
      assertEquals(2, scene[0].activeId);
   }
}
