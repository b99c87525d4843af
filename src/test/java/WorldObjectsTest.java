import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 25: the server places world objects on the map, their sprites load from /data/res through
 * Session and the Poller, they animate, walk and leave.
 */
class WorldObjectsTest extends GameHarness {
   @BeforeAll
   static void beginSession() {
      Session.begin();
   }

   @Test
   void placedObjectsShowAnimateWalkAndLeave() throws Exception {
      GameMap map = state.menuPanel;
      DataReader m = new DataReader();
      m.writeShort(GameState.MSG_OBJECT_PLACE);
      m.writeInt(1);
      m.writeByte((byte) 2);
      m.writeShort((short) 60);
      m.writeShort((short) 150);
      m.write("村长");
      m.writeShort((short) 1);
      m.writeByte((byte) 0);
      m.writeShort(GameState.MSG_OBJECT_PLACE);
      m.writeInt(2);
      m.writeByte((byte) 11);
      m.writeShort((short) 170);
      m.writeShort((short) 220);
      m.writeByte((byte) 0);
      m.writeShort((short) 2);
      m.writeByte((byte) 0);
      feed(m);
      final Player2 npc = (Player2) map.findEntry(1, (byte) 2);
      final Position chest = map.findEntry(2, (byte) 11);
      until(() -> npc.inView && chest.inView);
      assertTrue(npc.inView && chest.inView);
      assertTrue(npc.sprite.parts[0].isReady());
      int frame = npc.frame;
      Thread.sleep(300);
      assertTrue(npc.frame > frame);

      m = new DataReader();
      m.writeShort(GameState.MSG_OBJECT_MOVE);
      m.writeInt(1);
      m.writeByte((byte) 2);
      m.writeShort((short) 100);
      m.writeShort((short) 150);
      feed(m);
      until(() -> npc.pathSteps == 0);
      assertEquals(100, npc.posX);
      assertEquals(-16 + 100, npc.boundsLeft);

      m = new DataReader();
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
      assertEquals(-16, sprite.boundX);
      assertEquals(0, sprite.getPaletteEntry(3, 1));
      assertEquals(1, sprite.getIndexedByte(0));
      Session.release(sprite.parts[0]);
   }

   @Test
   void lastHolderReleasesTheSharedRecord() {
      BaseRecord a = Session.getResource(Session.spriteType, "77", false);
      assertSame(a, Session.getResource(Session.spriteType, "77", false));
      Session.releaseResource(Session.spriteType, "77");
      assertSame(a, Session.getResource(Session.spriteType, "77", false));
      Session.releaseResource(Session.spriteType, "77");
      Session.releaseResource(Session.spriteType, "77");
      assertNotSame(a, Session.getResource(Session.spriteType, "77", false));
   }
}
