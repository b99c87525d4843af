/*
 * Checks that map objects placed, moved, restated and removed by server messages reach the map's
 * lookup and visible list, and that their sprites are loaded, shared and released through
 * Session's counted resources. Most tests feed messages built by npc and chest and then poll with
 * until, because sprite data arrives asynchronously and the frame loop updates view state. Others
 * load sprite files straight into AnimatedSprite or FontRenderer and check the parsed fields.
 * Several tests release the parts or records they obtained, so holder counts stay balanced across
 * tests.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server places world objects on the map, their sprites load from /data/res through
 * Session and the Poller, they animate, walk and leave.
 */
class WorldObjectsTest extends GameHarness {
   @BeforeAll
   static void beginSession() {
      // Runs once for the class, before any test fetches data or resources from Session.
      Session.begin();
   }

   @Test
   void placedObjectsShowAnimateWalkAndLeave() throws Exception {
      GameMap map = state.map;
      DataReader m = new DataReader();
      // NPC 1 (kind 2) and chest 2 (kind 11) go out in one stream; findEntry looks each up by id
      // and kind.
      npc(m, 1);
      chest(m, GameState.MSG_OBJECT_PLACE, 2, 2, 0);
      feed(m);
      final WorldCharacter npc = (WorldCharacter) map.findEntry(1, (byte) 2);
      final Position chest = map.findEntry(2, (byte) 11);
      until(() -> npc.inView && chest.inView);
      // until's result on the line above is not checked, so the visibility is asserted here.
      assertTrue(npc.inView && chest.inView);
      assertTrue(npc.sprite.parts[0].isReady());
      // The frame counter must grow over 300 ms with no input, showing the loop animates the NPC
      // by itself.
      int frame = npc.frame;
      Thread.sleep(300);
      assertTrue(npc.frame > frame);

      m = new DataReader();
      // Move message: id, kind, then target x 100 and y 150.
      m.writeShort(GameState.MSG_OBJECT_MOVE);
      m.writeInt(1);
      m.writeByte((byte) 2);
      m.writeShort((short) 100);
      m.writeShort((short) 150);
      feed(m);
      // pathSteps reaches 0 once the walk ends. The bounds then follow the position with the
      // sprite's -16 left offset: 100 - 16 = 84.
      until(() -> npc.pathSteps == 0);
      assertEquals(100, npc.posX);
      assertEquals(-16 + 100, npc.boundsLeft);

      m = new DataReader();
      // Removal by id and kind takes the chest out of both the lookup and the visible list.
      m.writeShort(GameState.MSG_OBJECT_REMOVE);
      m.writeInt(2);
      m.writeByte((byte) 11);
      feed(m);
      assertNull(map.findEntry(2, (byte) 11));
      assertTrue(!map.visible.contains(chest));
   }

   @Test
   void actionTableFallsBackToRowZero() throws Exception {
      AnimatedSprite sprite = new AnimatedSprite();
      sprite.load(new ByteArrayInputStream(Session.fetchData(Session.spriteType, "1")));
      assertEquals(4, sprite.format);
      // Sprite 1's -16 left bound is the offset that the walk test's bounds rely on.
      assertEquals(-16, sprite.boundX);
      assertEquals(0, sprite.getPaletteEntry(3, 1));
      assertEquals(1, sprite.getIndexedByte(0));
      // The sprite's part is held through Session, so it is released here to keep its count
      // balanced.
      Session.release(sprite.parts[0]);
   }

   @Test
   void aFormatSevenFrameSkipsItsPrefix() throws Exception {
      AnimatedSprite sprite = new AnimatedSprite();
      // Part 5; one frame: n = 1 and its 2 bytes, the header, one entry at (-16, -32); no sequences.
      byte[] head = {1, 7, 1, 0, 5, 0, -1, -16, -1, -32, 0, 32, 0, 32, 1, 0, 10, 0, 0,
            1, 0, 0, 0, 0, 1, 0, 0, 0x50, (byte) 0xE0, 0, 0};
      // The header is followed by 80 zero bytes of frame data; deliver parses the array and
      // readiness is polled.
      byte[] data = new byte[head.length + 80];
      System.arraycopy(head, 0, data, 0, head.length);
      sprite.deliver(data);
      assertTrue(until(sprite::isReady));
      Image shot = Image.createImage(240, 320);
      sprite.paintFrame(shot.getGraphics(), 0, 100, 100, false, false, null, (byte) 0, null);
      int[] pixel = new int[1];
      // Point (90, 80) lies left of and above the anchor (100, 100), inside the entry placed at
      // (-16, -32).
      shot.getRGB(pixel, 0, 1, 90, 80, 1, 1);
      assertEquals(0x808080, pixel[0] & 0xFFFFFF);
      Session.release(sprite.parts[0]);
   }

   @Test
   void lastHolderReleasesTheSharedRecord() {
      // While a record is held, getResource returns the same instance, and each get adds a holder.
      // Here: get, get (2 holders), release (1), get (2), release, release (0), so the final get
      // builds a new record.
      BaseRecord a = Session.getResource(Session.spriteType, "77", false);
      assertSame(a, Session.getResource(Session.spriteType, "77", false));
      Session.releaseResource(Session.spriteType, "77");
      assertSame(a, Session.getResource(Session.spriteType, "77", false));
      Session.releaseResource(Session.spriteType, "77");
      Session.releaseResource(Session.spriteType, "77");
      assertNotSame(a, Session.getResource(Session.spriteType, "77", false));
   }

   /** 740: NPC (kind 2) id, 村长 at 60,150 with sprite 1 and the status codes given. */
   static void npc(DataReader m, int id, byte... codes) {
      m.writeShort(GameState.MSG_OBJECT_PLACE);
      m.writeInt(id);
      m.writeByte((byte) 2);
      m.writeShort((short) 60);
      m.writeShort((short) 150);
      m.write("村长");
      m.writeShort((short) 1);
      // A count byte prefixes the status codes, so an empty varargs writes 0 and no codes.
      m.writeByte((byte) codes.length);
      m.write(codes, codes.length);
   }

   /** 742 (or 740 with the place fields before): int id, byte, short sprite id, byte frame. */
   static void chest(DataReader m, short id, int chest, int sprite, int frame) {
      m.writeShort(id);
      m.writeInt(chest);
      // Only a place message carries kind 11 and the position 170, 220; a state message goes
      // straight to the byte, sprite id and frame.
      if (id == GameState.MSG_OBJECT_PLACE) {
         m.writeByte((byte) 11);
         m.writeShort((short) 170);
         m.writeShort((short) 220);
      }
      m.writeByte((byte) 0);
      m.writeShort((short) sprite);
      m.writeByte((byte) frame);
   }

   @Test
   void fireShowsTheMessengerAndAChestSwapsToItsStagedSprite() throws Exception {
      GameMap map = state.map;
      DataReader m = new DataReader();
      m.writeShort(GameState.MSG_OBJECT_PLACE);
      m.writeInt(5);
      m.writeByte((byte) 9);
      m.writeShort((short) 40);
      m.writeShort((short) 260);
      m.write(new byte[]{0, 3, 1}, 3);
      m.write("信使");
      m.writeShort((short) 1);
      m.write(new byte[]{0, 0, 3, 0}, 4);
      chest(m, GameState.MSG_OBJECT_PLACE, 6, 2, 0);
      feed(m);
      final Position messenger = map.findEntry(5, (byte) 9);
      final Position box = map.findEntry(6, (byte) 11);
      until(() -> messenger.inView && box.inView);
      // Each fire moves the selection, tried at most once per visible object, until the
      // messenger's kind 9 is selected.
      for (int i = 0; i < map.visible.size() && map.selectedMode != 9; i++) {
         press(-5);
      }
      Image shot = Image.createImage(240, 320);
      int[] pixel = new int[1];
      // Painting the messenger alone and sampling (40, 250), just above its position (40, 260),
      // checks that it is drawn.
      messenger.paint(shot.getGraphics());
      shot.getRGB(pixel, 0, 1, 40, 250, 1, 1);
      assertEquals(0x808080, pixel[0] & 0xFFFFFF);

      m = new DataReader();
      chest(m, GameState.MSG_OBJECT_STATE, 6, 3, 1);
      feed(m);
      // Sprite 3 keeps a box per frame; frame 1's is 16 x 16 from (-8, -16).
      assertTrue(until(() -> box.boundsLeft == 170 - 8));
      assertEquals(220, box.boundsBottom);
   }

   @Test
   void aStagedSpriteReplacedBeforeItsSwapIsReleased() throws Exception {
      DataReader m = new DataReader();
      chest(m, GameState.MSG_OBJECT_PLACE, 7, 1, 0);
      feed(m);
      // Sprite 99 has no file, so it stays staged; nothing else holds it.
      BaseRecord staged = Session.getResource(Session.spriteType, "99", false);
      m = new DataReader();
      chest(m, GameState.MSG_OBJECT_STATE, 7, 99, 0);
      // Sprite 1 replaces 99 before 99 could swap in. The chest must release 99, so after the
      // test's own release the next get builds a new record.
      chest(m, GameState.MSG_OBJECT_STATE, 7, 1, 0);
      feed(m);
      Session.release(staged);
      assertNotSame(staged, Session.getResource(Session.spriteType, "99", false));
   }

   @Test
   void aFullReadDropsTheStagedSpriteAndBoxesItsOwnOnceLoaded() throws Exception {
      DataReader m = new DataReader();
      chest(m, GameState.MSG_OBJECT_PLACE, 8, 3, 1);
      feed(m);
      final ActorSprite box = (ActorSprite) state.map.findEntry(8, (byte) 11);
      // Sprite 3 at frame 1 puts the left bound at 170 - 8 = 162.
      assertTrue(until(() -> box.boundsLeft == 170 - 8));
      m = new DataReader();
      chest(m, GameState.MSG_OBJECT_STATE, 8, 98, 0);
      feed(m);
      BaseRecord staged = Session.getResource(Session.spriteType, "98", false);
      // A full read of sprite 2 (one box for every frame, 32 x 32 from (-16, -32)).
      DataReader full = new DataReader();
      full.write(new byte[]{0, 0, 2, 0}, 4);
      // The full read of sprite 2 drops staged 98 and, once sprite 2 loads, uses its box: 170 - 16
      // = 154.
      box.readState(full, (byte) 0);
      assertTrue(until(() -> box.boundsLeft == 170 - 16));
      Session.release(staged);
      assertNotSame(staged, Session.getResource(Session.spriteType, "98", false));
   }

   @Test
   void aVariantResentForTheStagedSpriteIsKeptForIt() throws Exception {
      DataReader m = new DataReader();
      chest(m, GameState.MSG_OBJECT_PLACE, 9, 1, 0);
      feed(m);
      final Position box = state.map.findEntry(9, (byte) 11);
      until(() -> box.inView);
      m = new DataReader();
      // Two state messages for the same sprite 3, frames 0 then 1; the later frame is kept, so the
      // bound reaches frame 1's 162.
      chest(m, GameState.MSG_OBJECT_STATE, 9, 3, 0);
      chest(m, GameState.MSG_OBJECT_STATE, 9, 3, 1);
      feed(m);
      assertTrue(until(() -> box.boundsLeft == 170 - 8));
   }

   @Test
   void anNpcsQuestIconDrawsWithoutThePreloadedFontAndIsClearedWhenTheNpcLeaves() throws Exception {
      DataReader m = new DataReader();
      npc(m, 10, (byte) 0);
      Image font = GameConfig.missionFontImage;
      // Clearing the preloaded font makes the icon draw without it; the finally block restores it
      // for later tests.
      GameConfig.missionFontImage = null;
      try {
         feed(m);
         UnitSprite npc = (UnitSprite) state.map.findEntry(10, (byte) 2);
         assertTrue(hasStatusGrey(npc));
         // Removing the NPC clears its icon, so painting the same object again shows no grey.
         state.map.remove(npc);
         assertTrue(!hasStatusGrey(npc));
      } finally {
         GameConfig.missionFontImage = font;
      }
   }

   /** Paints the object alone and looks for the grey of the status icon and the hint box. */
   static boolean hasStatusGrey(Position object) {
      // Paints the object at its own coordinates on a fresh 240 x 320 image and scans every pixel
      // for 0xA0A0A0, ignoring alpha.
      Image shot = Image.createImage(240, 320);
      object.paint(shot.getGraphics());
      int[] pixels = new int[240 * 320];
      shot.getRGB(pixels, 0, 240, 0, 0, 240, 320);
      for (int i = 0; i < pixels.length; i++) {
         if ((pixels[i] & 0xFFFFFF) == 0xA0A0A0) {
            return true;
         }
      }
      return false;
   }

   @Test
   void shippedSecondSpriteAndPartRead() throws Exception {
      AnimatedSprite sprite = new AnimatedSprite();
      sprite.load(new ByteArrayInputStream(Session.fetchData(Session.spriteType, "3")));
      assertEquals(3, sprite.format);
      // A boxes entry of -8 matches the chest's 162 left bound. The part key 6 is then loaded from
      // type 0 as a FontRenderer.
      assertEquals(-8, sprite.boxes[4]);
      assertEquals(2, sprite.frameIndex.length);
      assertEquals("6", sprite.parts[0].resourceKey);
      FontRenderer part = new FontRenderer();
      part.load(new ByteArrayInputStream(Session.fetchData((byte) 0, "6")));
      assertEquals(2, part.frameCount);
      assertEquals(16, part.table[6 + 2]);
      Session.release(sprite.parts[0]);
   }
}
