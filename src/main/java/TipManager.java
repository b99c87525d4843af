/*
 * Schedules on-screen tips through a queue and five display slots, with the slot index matching
 * the channel number. enqueue keeps the queue ordered by channel, then by priority value, with
 * earlier arrivals first among equal keys, and merges a repeated channel-0 tip into the one before
 * it. Each updateSlots pass disposes finished tips and fills empty slots through promoteFromQueue.
 * promoteFromQueue takes the first entry of that channel if canShow allows it. render paints
 * whatever the slots hold; every add method skips empty text and builds a LabelWidget, MessageTip
 * or MenuItem entry.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TipManager {
   private GameState gameState;
   private DialogHandler dialogHandler;
   /**
    * The index is the channel number; slot 3 gets its y from calcBottomOffset.
    */
   private ListEntry[] slots;
   /**
    * Tips waiting for a slot, sorted by channel and then by priority value; it starts with
    * capacity 5 and grows as needed.
    */
   private Vector queue = new Vector(5);

   public TipManager(GameState gameState) {
      this.gameState = gameState;
      this.dialogHandler = new DialogHandler(this.gameState);
      this.slots = new ListEntry[5];
   }

   public final void clearQueue() {
      // The queue is null only after release, so a later clear does nothing.
      if(this.queue != null) {
         while(this.queue.size() > 0) {
            ((ListEntry)this.queue.elementAt(0)).dispose();
            this.queue.removeElementAt(0);
         }

         for(int i = 0; i < 5; ++i) {
            this.removeSlot((byte)i);
         }
      }

   }

   private void removeSlot(byte slot) {
      // Slot numbers outside 0 to 4 are ignored.
      if(slot < 0 || slot >= 5) {
         return;
      }
      if(this.slots[slot] != null) {
         this.slots[slot].dispose();
         this.slots[slot] = null;
      }

   }

   public final void release() {
      this.clearQueue();
      // clearQueue has already disposed every queued and shown entry before these references are
      // dropped.
      this.slots = null;
      this.queue = null;
      this.dialogHandler = null;
   }

   public final void render(Graphics graphics) {
      for(int i = 0; i < 5; ++i) {
         if(this.slots[i] != null) {
            this.slots[i].paint(graphics);
         }
      }

   }

   public final void updateSlots() {
      for(byte slot = 0; slot < 5; ++slot) {
         if(this.slots[slot] != null) {
            if(slot == 3) {
               // Slot 3 is positioned again on every pass, because the offset follows the bubble
               // state.
               this.slots[slot].y = this.calcBottomOffset();
            }

            if(this.slots[slot].isFinished()) {
               this.slots[slot].dispose();
               this.slots[slot] = null;
               // Only slots 0 and 3 refill in the same pass; any other freed slot refills on the
               // next pass through the else branch.
               if(slot == 0 || slot == 3) {
                  this.promoteFromQueue(slot);
                  if(slot == 3 && this.slots[slot] != null) {
                     this.slots[slot].y = this.calcBottomOffset();
                  }
               }
            }
         } else {
            // An empty slot takes the first waiting entry of its channel, if there is one.
            this.promoteFromQueue(slot);
         }
      }

   }

   // Y position of the slot-3 tip, raised above the bubble rows while scene type 10 is active
   private int calcBottomOffset() {
      // Starts from MessageTip.baseOffset and adds rows of one font height each for the bubble
      // area.
      int offset = MessageTip.baseOffset;
      byte index;
      if(this.gameState.sceneType == 10 && (index = this.gameState.currentIndex()) >= 0) {
         int sum = 0;
         byte last = (byte)(this.gameState.bubbles.size() - 1);
         // limit comes from the config table; the loop walks the bubbles from the last one down to
         // index 3 - limit, adding up total minus used.
         byte limit = (byte)Integer.parseInt(GameConfig.configTable[1][6][1]);

         for(byte i = last; i >= 3 - limit; --i) {
            Bubble bubble = (Bubble)this.gameState.bubbles.elementAt(i);
            sum += bubble.total - bubble.used;
         }

         // Once the sum reaches limit, it is replaced by limit minus the current index.
         if(sum >= limit) {
            sum = limit - index;
         }

         // For example, with baseOffset 20, fontHeight 12 and a sum of 2, offset is 44 and the tip
         // sits at y 252.
         offset += sum * GameConfig.fontHeight;
      }

      return 296 - offset;
   }

   public final ListEntry getSlot(byte slot) {
      // A slot outside 0 to 4 throws ArrayIndexOutOfBoundsException.
      return this.slots[slot];
   }

   private void promoteFromQueue(byte slot) {
      int i = 0;

      ListEntry entry;
      // Because the queue is sorted by channel, the scan can stop at the first entry whose channel
      // is above slot.
      while(i < this.queue.size() && (entry = (ListEntry)this.queue.elementAt(i)).getChannel() <= slot) {
         if(entry.getChannel() == slot) {
            if(!this.canShow(entry)) {
               // A first entry that cannot show yet also holds back later entries of the same
               // channel.
               break;
            }

            // Promoting entry 72 into slot 1 moves the oldest pending item into selectedItem,
            // the item DialogHandler draws and answers for dialog 72.
            if(slot == 1 && ((MenuItem)entry).index == 72 && this.gameState.pendingItems.size() > 0) {
               this.gameState.selectedItem = (Item)this.gameState.pendingItems.elementAt(0);
               this.gameState.pendingItems.removeElementAt(0);
            }

            this.slots[slot] = entry;
            this.queue.removeElementAt(i);
            return;
         }

         ++i;
      }

   }

   private boolean canShow(ListEntry entry) {
      boolean allowed = true;
      // showMode 1 waits until the hero is idle; 0 and any other value show at once.
      switch(entry.showMode) {
      case 0:
         allowed = true;
         break;
      case 1:
         allowed = this.gameState.hero.isIdle();
      }

      return allowed;
   }

   private void enqueue(ListEntry entry) {
      if(entry == null) {
         return;
      } else {
         byte channel = entry.getChannel();
         byte priority = entry.getPriority();
         int position = -1;
         int size = this.queue.size();

         for(int i = 0; i < size; ++i) {
            ListEntry queued = (ListEntry)this.queue.elementAt(i);
            // The new entry goes before the first queued entry that belongs after it: one on the
            // same channel with a larger priority value, or one on a larger channel. For example,
            // with the queue [channel 0 priority 1, channel 2 priority 0], a channel-1 entry lands
            // at position 1.
            boolean after = queued.getChannel() == channel?queued.getPriority() > priority:queued.getChannel() > channel;
            if(after) {
               position = i;
               break;
            }
         }

         if(position == -1) {
            position = this.queue.size();
         }

         if(channel == 0) {
            // A repeated channel-0 tip only extends the one already queued or shown
            ListEntry previous = null;
            ListEntry candidate;
            // The entry just before the insert point is the last queued channel-0 tip; if none is
            // queued, the tip in slot 0 is compared instead.
            if(position - 1 >= 0 && (candidate = (ListEntry)this.queue.elementAt(position - 1)).getChannel() == 0) {
               previous = candidate;
            } else {
               previous = this.slots[0];
            }

            if(previous != null && previous.equals(entry)) {
               short oldDuration = previous.getDuration();
               short newDuration = entry.getDuration();
               short duration = -1;
               // A -1 on either side gives -1; otherwise the longer duration wins, so 50 and 80
               // give 80, and 50 and -1 give -1.
               if(oldDuration != -1 && newDuration != -1) {
                  if(newDuration > oldDuration) {
                     duration = newDuration;
                  } else {
                     duration = oldDuration;
                  }
               }

               previous.setDuration(duration);
               // The new entry is dropped without being queued.
               return;
            }

            this.insertAt(entry, position);
         } else {
            this.insertAt(entry, position);
         }

      }
   }

   private void insertAt(ListEntry entry, int position) {
      // A position at or past the end appends the entry.
      if(position >= this.queue.size()) {
         this.queue.addElement(entry);
      } else {
         this.queue.insertElementAt(entry, position);
      }

   }

   public final void addMessage(String text) {
      if(StringUtil.isEmpty(text)) {
         return;
      }
      this.enqueue(new LabelWidget(text, (byte)0));
   }

   public final void addWarning(String text) {
      if(StringUtil.isEmpty(text)) {
         return;
      }
      this.enqueue(new LabelWidget(text, (byte)1));
   }

   public final void addNotice(String text) {
      if(StringUtil.isEmpty(text)) {
         return;
      }
      this.enqueue(new MessageTip((byte)2, text, (byte)0, (byte)0));
   }

   public final void addBanner(String text) {
      if(StringUtil.isEmpty(text)) {
         return;
      }
      MessageTip banner;
      (banner = new MessageTip((byte)2, text, (byte)0, (byte)0)).x = 29;
      banner.y = 3;
      banner.width = 240 - (banner.x << 1);
      banner.height = 28 - (banner.y << 1);
      this.enqueue(banner);
   }

   public final void removeNotices() {
      byte channel = 2;

      for(int i = 0; i < this.queue.size(); ++i) {
         ListEntry entry = (ListEntry)this.queue.elementAt(i);
         if(channel == entry.getChannel()) {
            entry.dispose();
            this.queue.removeElementAt(i);
            // Stepping back makes the loop check the same index again after a removal, so
            // neighbouring matches are not skipped.
            --i;
         }
      }

      // The channel-2 tip already on screen is disposed as well.
      this.removeSlot(channel);
   }

   public final void replaceNotice(String text) {
      // Channel-2 tips are cleared before the new notice is added.
      this.removeNotices();
      this.addNotice(text);
   }

   public final void addEvent(String text, byte kind) {
      if(StringUtil.isEmpty(text)) {
         return;
      }
      this.enqueue(new MessageTip((byte)3, text, (byte)0, kind));
   }

   public final void addTimedEvent(String text, byte kind) {
      if(StringUtil.isEmpty(text)) {
         return;
      }
      this.enqueue(new MessageTip((byte)4, text, (byte)0, kind));
   }

   public final MenuItem createLabel(String text, int index) {
      // The label is built but not queued; pass it to showLabel or dismissLabel to schedule it.
      return new MenuItem(this.dialogHandler, text, index, (short)200);
   }

   public final void showLabel(MenuItem label) {
      if(label != null) {
         // showMode 1 makes the label wait for an idle hero before it leaves the queue.
         label.showMode = 1;
         this.enqueue(label);
      }

   }

   public final void dismissLabel(MenuItem label) {
      if(label != null) {
         // showMode 0 lets the label show as soon as its slot is free.
         label.showMode = 0;
         this.enqueue(label);
      }

   }

   public final void addLabel(String text, int index) {
      if(StringUtil.isEmpty(text)) {
         return;
      }
      // Plain labels go through dismissLabel, so they show without waiting for the hero.
      this.dismissLabel(new MenuItem(this.dialogHandler, text, index, (short)200));
   }

   public final void addLabelAt(String text, int index, int x) {
      if(StringUtil.isEmpty(text)) {
         return;
      }
      MenuItem label;
      (label = new MenuItem(this.dialogHandler, text, index, (short)200)).originX = x;
      this.dismissLabel(label);
   }

   public final void addLabelXY(String text, int x, int y, int index) {
      if(StringUtil.isEmpty(text)) {
         return;
      }
      MenuItem label;
      (label = new MenuItem(this.dialogHandler, text, index, (short)200)).originX = x;
      label.originY = y;
      this.dismissLabel(label);
   }

   public final void addDefaultLabel(String text, int index, short duration) {
      if(StringUtil.isEmpty(text)) {
         return;
      }
      // The label is built with index 631 and duration -1, then queued with showMode 0.
      this.dismissLabel(new MenuItem(this.dialogHandler, text, 631, (short)-1));
   }
}
