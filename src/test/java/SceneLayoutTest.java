/*
 * Builds Scene layouts byte by byte with DataOutputStream, in the order Scene.readFrom consumes
 * them. The tests then check the parsed header, the class chosen for each element kind, arrow-key
 * moves along the stored neighbour ids, soft-key focus, scrolling and element removal. header
 * writes the scene frame and element writes the fields every element shares. Each caller must
 * append a kind's own bytes right after its element call, because one byte too many or too few
 * shifts every element read after it. Each test rebuilds the layout, so changes made by one test
 * never reach another.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * A layout in the byte form of Scene.readFrom: header, then kind byte and element bytes.
 */
class SceneLayoutTest {
   /**
    * Field order is fixed by readFrom: x 0, y 28, width 240, height 268, the active id, a zero
    * byte, 300, 0 and the element count; the test reads y and height back as clipY 28 and
    * clipHeight 268.
    */
   static void header(DataOutputStream out, int activeId, int count) throws IOException {
      out.writeShort(0);
      out.writeShort(28);
      out.writeShort(240);
      out.writeShort(268);
      out.writeByte(activeId);
      out.writeByte(0);
      out.writeShort(300);
      out.writeShort(0);
      out.writeByte(count);
   }

   /** kind byte, then the ListItem base fields. */
   static void element(DataOutputStream out, int kind, int id, int y, int up, int down, int left, int right, boolean focusable) throws IOException {
      out.writeByte(kind);
      out.writeByte(id);
      out.writeShort(5);
      out.writeShort(y);
      out.writeShort(230);
      out.writeShort(20);
      out.writeByte(up);
      out.writeByte(down);
      out.writeByte(left);
      out.writeByte(right);
      out.writeBoolean(focusable);
      out.writeBoolean(true);
   }

   static Scene read(ByteArrayOutputStream bytes) {
      Scene scene = new Scene();
      scene.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
      return scene;
   }

   /** Label 0 above, element 1 of this kind followed by its own bytes, label 2 below. */
   static Scene betweenLabels(int kind, byte[] own) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      header(out, 1, 3);
      element(out, 1, 0, 0, -1, 1, -1, -1, false);
      // Nine zero bytes are a Label's own fields, as in layout.
      out.write(new byte[9]);
      element(out, kind, 1, 20, 0, 2, -1, -1, true);
      out.write(own);
      element(out, 1, 2, 200, 1, -1, -1, -1, false);
      out.write(new byte[9]);
      return read(bytes);
   }

   static Scene layout() throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      header(out, 1, 8);
      // Navigation built here: 1 has 2 below and 3 to its right, 3 has 1 to its left, 2 has 1
      // above and 4 below, and 4 has 2 above.
      element(out, 1, 1, 30, -1, 2, -1, 3, true);
      out.write(new byte[9]); // Label: text kind 0, image, three flags, four skipped bytes
      element(out, 3, 3, 30, -1, -1, 1, -1, false);
      element(out, 8, 2, 60, 1, 4, -1, -1, true);
      out.writeByte(3); // columns
      // Kind 14 is written with no bytes of its own after the shared fields.
      element(out, 14, 4, 200, 2, -1, -1, -1, true);
      element(out, 11, 5, 0, -1, -1, -1, -1, false);
      out.writeByte(0); // left soft key
      element(out, 11, 6, 0, -1, -1, -1, -1, false);
      out.writeByte(1); // right soft key
      element(out, 7, 7, 0, -1, -1, -1, -1, false);
      out.writeBoolean(true); // hidden
      element(out, 10, 8, 0, -1, -1, -1, -1, false);
      // A Holder is followed by a whole nested scene, with its own header and one kind-6 element,
      // read into its owner.
      header(out, 0, 1); // the holder's nested scene
      element(out, 6, 0, 0, -1, -1, -1, -1, false);
      return read(bytes);
   }

   @Test
   void readsHeaderAndEveryKind() throws IOException {
      Scene scene = layout();
      assertEquals(28, scene.clipY);
      assertEquals(268, scene.clipHeight);
      assertEquals(8, scene.getElementCount());
      assertEquals(1, scene.activeId);
      assertTrue(scene.getElement((byte) 1) instanceof Label);
      assertTrue(scene.getElement((byte) 3) instanceof HelpPage);
      assertEquals(3, ((TableList) scene.getElement((byte) 2)).getColumnCount());
      assertTrue(scene.getElement((byte) 4) instanceof ItemGrid);
      assertTrue(((DetailPanel) scene.getElement((byte) 7)).hidden);
      assertTrue(((Holder) scene.getElement((byte) 8)).owner.getElement((byte) 0) instanceof NumberField);
      // Elements 5 and 6 were written with soft-key bytes 0 and 1, and the group state read back
      // is STATE_BOTH.
      assertEquals(Scene.STATE_BOTH, scene.groupState);
   }

   @Test
   void arrowKeysFollowTheMidpNeighbours() throws IOException {
      Scene scene = layout();
      // Right (-4) from 1 reaches 3, left (-3) returns to 1, down (-2) reaches 2 and up (-1)
      // returns to 1.
      scene.handleKey(-4);
      assertEquals(3, scene.activeId);
      scene.handleKey(-3);
      assertEquals(1, scene.activeId);
      scene.handleKey(-2);
      assertEquals(2, scene.activeId);
      scene.handleKey(-1);
      assertEquals(1, scene.activeId);
   }

   @Test
   void softKeysOnAFocusableElementSetTheDirection() throws IOException {
      Scene scene = layout();
      scene.handleKey(-2);
      // Element 2 is active and focusable, so -7 focuses it with direction 1, and -6 after
      // clearFocus gives direction 0.
      scene.handleKey(-7);
      assertEquals(1, scene.focusDirection);
      assertSame(scene.getElement((byte) 2), scene.getFocused());
      scene.clearFocus();
      scene.handleKey(-6);
      assertEquals(0, scene.focusDirection);
   }

   @Test
   void aSetClipHeightScrollsTheActiveElementIntoIt() throws IOException {
      Scene scene = layout();
      // With the header's height of 268 the clip ends at 296 and element 4 (200 to 220) would fit;
      // cutting it to 150 is what forces the scroll.
      scene.setClipHeight((short) 150);
      scene.setActiveId((byte) 4);
      // Element 4 ends at 220, 42 below the clip's end at 28 + 150.
      assertEquals(42, scene.scrollOffset);
   }

   @Test
   void removingAnElementRelinksItsNeighbours() throws IOException {
      Scene scene = layout();
      // Element 2 sat between 1 and 4, so removing it links them directly, and down from 1 reaches
      // 4.
      scene.removeElement(2);
      assertEquals(4, scene.getElement((byte) 1).downId);
      assertEquals(1, scene.getElement((byte) 4).upId);
      scene.handleKey(-2);
      assertEquals(4, scene.activeId);
   }
}
