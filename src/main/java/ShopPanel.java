/*
 * Shared singleton screen that shows a grid of eight item boxes plus two action positions, and
 * trades packets with the server to fill it. A 635 message stores reward and description rows,
 * sends a first 633 request and shows view 178. Each 633 reply sets state 1, the view mode,
 * sub-state, cursor and slot rows, which render and onEvent then read. Arrow keys move the cursor
 * through one of two neighbour tables, and confirm builds a request with sendRequest and sends it
 * as message 633. update must load the images before render draws them, and releaseResources drops
 * them together with the shared instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import game.config.GameLabels;

public final class ShopPanel extends BaseScreen {
   private Image boxBg;
   private Image boxBg1;
   private Image boxDown;
   private Image boxEnable;
   private Image boxDisable;
   private Image boxEnableLogo;
   private Image boxJipin;
   private Image boxStartEn;
   private Image boxStartUn;
   private Image boxFreeEn;
   private Image boxFreeUn;
   private Image boxNewEn;
   private Image boxNewUn;
   private Image boxFreeText;
   /**
    * Layout selector read from each 633 reply: 1 shows the eight slots plus two buttons at cursor
    * 8 and 9, 2 shows the slots plus the area drawn by drawSlots, and 0 draws nothing after the
    * overlay check.
    */
   public byte viewMode = 1;
   /**
    * Ten flags indexed like the cursor; 1 means a data row exists. Mode 1 sets all ten to 1, and
    * in mode 2 index 8 refers to the single shopData row.
    */
   private int[] slotEnabled;
   private int cursor = 0;
   /**
    * Shown in mode 1; when it is zero, cursor 9 shows description row 3 instead of row 1.
    */
   private byte refreshLeft = 0;
   /**
    * Rows of nine strings filled by parseSlot: columns 0 and 1 go to setItem, 2 is the item price
    * and image key, 3 the count and draw quality, 4 the name, 5 the level, 6 the drawn number, and
    * 7 and 8 are flags compared with "1".
    */
   private String[][] slotData;
   private String[][] shopData;
   /**
    * Number of the four box quadrants drawn with the enabled image in drawSlots; the value 4
    * selects description row 5 at cursor 8.
    */
   private byte shopCount = 0;
   /**
    * Echoed in every confirm request; a reply with value 1 carries only a message string for
    * showConfirm.
    */
   public byte subState = 0;
   private int remainCount = 0;
   private int cost = 0;
   // Per-slot neighbour indices for key codes -1, -2, -3, -4 (-1 means no move)
   private final int[][] navTableA = new int[][]{{-1, 4, -1, 1}, {-1, 5, 0, 2}, {-1, 6, 1, 3}, {-1, 7, 2, 4}, {0, 8, 3, 5}, {1, 8, 4, 6}, {2, 9, 5, 7}, {3, 9, 6, 8}, {4, -1, 7, 9}, {6, -1, 8, -1}};
   /**
    * Row 8, columns 1 and 3, are rewritten on every mode 2 reply: they become -1 when no slot is
    * enabled and 9 otherwise. drawSlots also reads [8][1] to decide whether the new button is
    * drawn.
    */
   private int[][] navTableB = new int[][]{{-1, 4, -1, 1}, {-1, 5, 0, 2}, {-1, 6, 1, 3}, {-1, 7, 2, 4}, {0, 8, 3, 5}, {1, 8, 4, 6}, {2, 8, 5, 7}, {3, 8, 6, 8}, {4, -1, 7, -1}, {8, -1, 8, -1}};
   /**
    * 0 until the first 633 reply and again after reset; render draws only in state 1, and onEvent
    * in state 0 reacts only to key -7.
    */
   private byte state = 0;
   /**
    * Rows of two numbers and a string; only [0][0] is read, as the cursor byte of the first
    * request.
    */
   private String[][] rewardData;
   private byte phase = 0;
   /**
    * Description text wrapped to 240 pixels. render reads two lines from rows 0 to 9, so a 635
    * message must supply each row the current mode and cursor can reach.
    */
   private String[][] descLines;
   private static ShopPanel instance;

   private ShopPanel() {
   }

   /**
    * Single shared instance, created on first use and cleared by releaseResources.
    */
   public static ShopPanel getInstance() {
      if (instance == null) {
         instance = new ShopPanel();
      }

      return instance;
   }

   /**
    * Paints only in state 1. The base panel sits under a background made of doubled boxBg pieces,
    * then the 2x4 slot grid, then the mode-specific controls, then two centred description lines
    * picked from the mode and cursor.
    */
   public final void render(Graphics g, short canvasState) {
      switch(this.state) {
      case 1:
         if (this.gameScreen.drawOverlay(g)) {
            return;
         }

         if (this.viewMode == 0) {
            return;
         }

         // The panel starts just below the background of doubled height and reaches 24 px above
         // the 320 px bottom. For example, a boxBg height of 40 gives panelY 28+80-1 = 107 and
         // panelH 320-107-24 = 189.
         int panelY = 28 + (this.boxBg.getHeight() << 1) - 1;
         int panelH = 320 - panelY - 24;
         Painter.drawTitle("\u591a\u5b9d\u9601", g);
         drawBox4(g, this.boxBg, 0, 28);
         g.drawImage(this.boxBg1, this.boxBg.getWidth(), 28 + this.boxBg.getHeight(), 3);
         Painter.drawPanel(0, panelY, 240, panelH, 1, 1, 2048595, 7187845, g);
         // Row 1 ends at 45 + 4h + 10, so adding 20 leaves a 10 px gap below the grid. A boxDown
         // height of 20 gives 145.
         int gridBottom = 45 + (this.boxDown.getHeight() << 2) + 20;

         for(int row = 0; row < 2; ++row) {
            for(int col = 0; col < 4; ++col) {
               // Each cell is the doubled boxDown plus a 10 px gap. A width of 20 gives x = 50,
               // 100, 150 and 200 for columns 0 to 3.
               int x = 50 + ((this.boxDown.getWidth() << 1) + 10) * col;
               int y = 45 + row * ((this.boxDown.getHeight() << 1) + 10);
               // (row << 2) + col turns the grid position into the cursor index, so row 1, col 2
               // is slot 6.
               if (this.slotEnabled[(row << 2) + col] == 1) {
                  drawBox4(g, this.boxDown, x, y);
                  // Centres a 20x20 item image inside the doubled box.
                  this.drawSlotItem(g, row, col, x + ((this.boxDown.getWidth() << 1) - 20 >> 1), y + ((this.boxDown.getHeight() << 1) - 20 >> 1), Integer.parseInt(this.slotData[(row << 2) + col][3]), this.slotData);
               } else {
                  drawBox4(g, this.boxEnable, x, y);
                  this.drawCentered(g, this.boxEnableLogo, x, y);
               }

               if ((row << 2) + col == this.cursor) {
                  this.drawCursor(g, x, y);
               }
            }
         }

         if (this.viewMode == 1) {
            // Shift binds looser than minus, so the whole width sum is halved. This centres the
            // two buttons and their 10 px gap on the 240 px screen.
            int buttonX = 240 - this.boxStartUn.getWidth() - 10 - this.boxFreeUn.getWidth() >> 1;
            int buttonY = gridBottom + 10;
            if (this.cursor == 8) {
               g.drawImage(this.boxStartEn, buttonX, buttonY, 20);
            } else {
               g.drawImage(this.boxStartUn, buttonX, buttonY, 20);
            }

            buttonX = buttonX + 10 + this.boxStartUn.getWidth();
            if (this.cursor == 9) {
               g.drawImage(this.boxFreeEn, buttonX, buttonY, 20);
            } else {
               g.drawImage(this.boxFreeUn, buttonX, buttonY, 20);
            }

            int textY = buttonY + this.boxStartUn.getHeight() + 10;
            Painter.drawBorderedText(g, new StringBuffer().append("\u5269\u4f59\u5237\u65b0\u6b21\u6570:").append(this.refreshLeft).toString(), 228, textY, 24, 0, 16547072, 1);
            if (this.cursor >= 0 && this.cursor <= 7) {
               String hintText = "'0'\u952e\u67e5\u770b\u8be6\u60c5";
               g.setColor(14327619);
               g.drawString(hintText, 240 - g.getFont().stringWidth(hintText) >> 1, 296, 20);
            }
         } else if (this.viewMode == 2) {
            this.drawSlots(g, 50, gridBottom, 10, 90);
         }

         // Fallback text kept when no case below picks a description row, for example for a view
         // mode other than 1 or 2.
         String line1 = "\u591a\u5b9d\u9601";
         String line2 = "\u591a\u5b9d\u9601";
         switch(this.viewMode) {
         case 1:
            if (this.cursor >= 0 && this.cursor <= 7) {
               line1 = this.descLines[0][0];
               line2 = this.descLines[0][1];
            } else if (this.cursor == 8) {
               line1 = this.descLines[2][0];
               line2 = this.descLines[2][1];
            } else if (this.cursor == 9) {
               if (this.refreshLeft > 0) {
                  line1 = this.descLines[1][0];
                  line2 = this.descLines[1][1];
               } else {
                  line1 = this.descLines[3][0];
                  line2 = this.descLines[3][1];
               }
            }
            break;
         // An enabled slot 8 overrides the cursor-based choice, but cursor 9 still wins through
         // the later check.
         case 2:
            if (this.slotEnabled[8] == 1) {
               line1 = this.descLines[8][0];
               line2 = this.descLines[8][1];
            } else if (this.cursor >= 0 && this.cursor <= 7) {
               if (this.slotEnabled[this.cursor] == 1) {
                  line1 = this.descLines[7][0];
                  line2 = this.descLines[7][1];
               } else {
                  line1 = this.descLines[6][0];
                  line2 = this.descLines[6][1];
               }
            } else if (this.cursor == 8) {
               if (this.shopCount == 4) {
                  line1 = this.descLines[5][0];
                  line2 = this.descLines[5][1];
               } else {
                  line1 = this.descLines[4][0];
                  line2 = this.descLines[4][1];
               }
            }

            if (this.cursor == 9) {
               line1 = this.descLines[9][0];
               line2 = this.descLines[9][1];
            }
            break;
         default:
            break;
         }

         // Centres one font line in the top half of the panel and places the second line the same
         // gap below the first. With panelH 189 and fontHeight 16, descY = 107 + (94-16)/2 = 146
         // and gap = 39.
         int descY = panelY + (panelH / 2 - GameConfig.fontHeight) / 2;
         int gap = descY - panelY;
         g.setColor(14327619);
         g.drawString(line1, 240 - g.getFont().stringWidth(line1) >> 1, descY + 5, 20);
         g.drawString(line2, 240 - g.getFont().stringWidth(line2) >> 1, descY + GameConfig.fontHeight + gap + 5, 20);
         return;
      default:
         return;
      }
   }

   public final boolean canHandle(short tick) {
      return false;
   }

   public final void update(short sceneId) {
      this.boxBg = ImageLoader.loadImage("/box_bg.png");
      this.boxBg1 = ImageLoader.loadImage("/box_bg1.png");
      this.boxDown = ImageLoader.loadImage("/box_down.png");
      this.boxEnable = ImageLoader.loadImage("/box_enable.png");
      this.boxDisable = ImageLoader.loadImage("/box_disable.png");
      this.boxEnableLogo = ImageLoader.loadImage("/box_enable_logo.png");
      this.boxJipin = ImageLoader.loadImage("/box_jipin.png");
      this.boxStartEn = ImageLoader.loadImage("/box_start_en.png");
      this.boxStartUn = ImageLoader.loadImage("/box_start_un.png");
      this.boxFreeEn = ImageLoader.loadImage("/box_free_en.png");
      this.boxFreeUn = ImageLoader.loadImage("/box_free_un.png");
      this.boxNewEn = ImageLoader.loadImage("/box_new_en.png");
      this.boxNewUn = ImageLoader.loadImage("/box_new_un.png");
      this.boxFreeText = ImageLoader.loadImage("/box_free_text.png");
   }

   /**
    * In state 1, an open dialog takes every key first. Otherwise -7 resets, -5 and -6 confirm,
    * arrows move the cursor, and key 48 (the '0' key) opens the item detail.
    */
   public final void onEvent(int keyCode, short tick) {
      switch(this.state) {
      case 0:
         switch(keyCode) {
         case -7:
            this.close();
         default:
            return;
         }
      case 1:
         // While the item detail (key 0) is open, render paints it instead and the keys close it.
         if (this.gameScreen.handleDialog()) {
            return;
         }

         int nextCursor;
         switch(keyCode) {
         case -7:
            this.reset();
            return;
         case -6:
         case -5:
            this.confirm();
            return;
         case -4:
         case -3:
         case -2:
         case -1:
            nextCursor = 0;
            if (this.viewMode == 1) {
               nextCursor = pickNeighbor(keyCode, this.navTableA[this.cursor]);
            } else if (this.viewMode == 2) {
               nextCursor = pickNeighbor(keyCode, this.navTableB[this.cursor]);
            }

            // A -1 from the table leaves the cursor in place. For a viewMode other than 1 or 2,
            // nextCursor stays 0, so any arrow key moves the cursor to slot 0.
            this.cursor = nextCursor == -1 ? this.cursor : nextCursor;
            break;
         case 48:
            // A cursor on an empty slot has no data row to show.
            if (this.slotEnabled[this.cursor] != 1) {
               return;
            }

            // In mode 1 only slots 0 to 7 carry item rows; the two button positions ignore this
            // key.
            if (this.viewMode == 1 && this.cursor >= 0 && this.cursor <= 7) {
               this.applyEntry(this.slotData, this.cursor);
            } else if (this.viewMode == 2) {
               if (this.cursor >= 0 && this.cursor <= 8) {
                  // Position 8 in mode 2 shows the single shopData row rather than a slotData row.
                  if (this.cursor == 8) {
                     this.applyEntry(this.shopData, 0);
                     return;
                  }

                  this.applyEntry(this.slotData, this.cursor);
               }

               return;
            }
         }

         return;
      default:
      }
   }

   /**
    * Returns to state 0, so nothing is drawn until the next 633 reply sets state 1 again.
    */
   public final void reset() {
      this.state = 0;
      this.cursor = 0;
      this.close();
   }

   /**
    * Copies one data row into the shared game context. All numeric columns come from parseSlot, so
    * the parse calls get text that parseSlot wrote from numbers.
    */
   private void applyEntry(String[][] entries, int idx) {
      this.gameContext.itemName = entries[idx][4];
      this.gameContext.itemPrice = Integer.parseInt(entries[idx][2]);
      this.gameContext.itemCount = Integer.parseInt(entries[idx][3]);
      this.gameContext.itemLevel = Short.parseShort(entries[idx][5]);
      this.gameContext.setItem((byte)4, Byte.parseByte(entries[idx][1]), Integer.parseInt(entries[idx][0]));
   }

   /**
    * Maps -1, -2, -3 and -4 to table columns 0, 1, 2 and 3. Any other code gives 0, but onEvent
    * calls this only for those four keys.
    */
   private static int pickNeighbor(int keyCode, int[] neighbors) {
      switch(keyCode) {
      case -4:
         return neighbors[3];
      case -3:
         return neighbors[2];
      case -2:
         return neighbors[1];
      case -1:
         return neighbors[0];
      default:
         return 0;
      }
   }

   /**
    * In mode 1 only the two buttons send anything: cursor 8 appends bytes 1,0 and cursor 9 appends
    * 0,1. In mode 2 the request goes out only when the slot under the cursor is empty, and it
    * carries the cursor index. Any other mode sends a bare request without changing the loading
    * state.
    */
   public final void confirm() {
      if (this.viewMode == 1) {
         if (this.cursor == 9 || this.cursor == 8) {
            this.sendRequest(GameLabels.stateActive, (byte)1, this.subState, (byte)0, this.gameContext.map.level);
            if (this.cursor == 9) {
               this.requestWriter.writeByte((byte)0);
               this.requestWriter.writeByte((byte)1);
            } else if (this.cursor == 8) {
               this.requestWriter.writeByte((byte)1);
               this.requestWriter.writeByte((byte)0);
            }

            this.connection.sendPacket(633, this.requestWriter.toByteArray());
            return;
         }
      } else if (this.viewMode == 2) {
         if (this.slotEnabled[this.cursor] == 0) {
            this.sendRequest(GameLabels.stateActive, (byte)2, this.subState, (byte)0, this.gameContext.map.level);
            this.requestWriter.writeByte((byte)this.cursor);
            this.connection.sendPacket(633, this.requestWriter.toByteArray());
            return;
         }
      } else {
         this.sendRequest((byte)-1, (byte)0, (byte)1, (byte)0, this.gameContext.map.level);
         this.connection.sendPacket(633, this.requestWriter.toByteArray());
      }
   }

   /**
    * Clears the writer and writes three header bytes and an int in argument order. Callers append
    * any extra bytes afterwards and then send, so this must run first for each packet.
    */
   private void sendRequest(byte mode, byte subState, byte viewMode, byte cursor, int sceneId) {
      if (mode != -1) {
         this.gameContext.setLoadingState(mode);
      }

      this.requestWriter.reset();
      this.requestWriter.writeByte(subState);
      this.requestWriter.writeByte(viewMode);
      this.requestWriter.writeByte(cursor);
      this.requestWriter.writeInt(sceneId);
   }

   public final void select(int keyCode) {
   }

   /**
    * Parses server replies field by field, so the read order must match the sender exactly.
    */
   public final void remove(int msgType) {
      switch(msgType) {
      case 633:
         this.gameContext.setLoadingState((byte)0);
         this.state = 1;
         this.viewMode = this.reader.readByte();
         this.subState = this.reader.readByte();
         byte selected;
         // A cursor byte of -1 keeps the current cursor position.
         if ((selected = this.reader.readByte()) != -1) {
            this.cursor = selected;
         }

         if (this.subState == 1) {
            this.gameContext.showConfirm(this.reader.readString(), 633);
            return;
         }

         byte itemCount;
         switch(this.viewMode) {
         case 1:
            this.refreshLeft = this.reader.readByte();
            itemCount = this.reader.readByte();
            // render parses rows 0 to 7 whenever their flag is 1, and mode 1 sets every flag, so
            // this reply must carry at least eight rows.
            this.slotData = new String[itemCount][9];

            for(int i = 0; i < itemCount; ++i) {
               this.parseSlot(i, this.slotData);
            }

            this.slotEnabled = new int[10];

            for(int i = 0; i < this.slotEnabled.length; ++i) {
               this.slotEnabled[i] = 1;
            }
            return;
         case 2:
            itemCount = this.reader.readByte();
            this.slotData = new String[itemCount][9];
            this.slotEnabled = new int[10];
            // The new-button neighbours start out unreachable, and any enabled slot in the loop
            // below restores them to 9.
            this.navTableB[8][1] = -1;
            this.navTableB[8][3] = -1;

            for(int i = 0; i < itemCount; ++i) {
               this.slotEnabled[i] = this.reader.readByte() == 1 ? 1 : 0;
               if (this.slotEnabled[i] == 1) {
                  this.parseSlot(i, this.slotData);
                  this.navTableB[8][1] = 9;
                  this.navTableB[8][3] = 9;
               }
            }

            this.remainCount = this.reader.readByte();
            this.cost = this.reader.readShort();
            this.shopCount = this.reader.readByte();
            // The byte after the counters decides whether position 8 has the single shopData row.
            this.slotEnabled[8] = this.reader.readByte();
            // The row is allocated even when slot 8 is empty, so shopData is never null after a
            // mode 2 reply.
            this.shopData = new String[1][9];
            if (this.slotEnabled[8] == 1) {
               this.parseSlot(0, this.shopData);
            }
            return;
         default:
            return;
         }
      case 635:
         byte rewardCount;
         // An empty reward list only clears the loading state: nothing is requested and no view is
         // shown.
         if ((rewardCount = this.reader.readByte()) <= 0) {
            this.gameContext.setLoadingState((byte)0);
            return;
         }

         this.rewardData = new String[rewardCount][3];

         for(int i = 0; i < rewardCount; ++i) {
            this.rewardData[i][0] = String.valueOf(this.reader.readByte());
            this.rewardData[i][1] = String.valueOf(this.reader.readByte());
            this.rewardData[i][2] = this.reader.readString();
         }

         byte descCount = this.reader.readByte();
         this.descLines = new String[descCount][];
         if (descCount > 0) {
            for(int i = 0; i < descCount; ++i) {
               String line = this.reader.readString();
               this.descLines[i] = StringUtil.wrap(line, 240, '|');
            }
         }

         // The first request uses sub-state 0 and view mode 0, with the first reward's leading
         // number as the cursor byte. The reply then fills the panel.
         this.sendRequest(GameLabels.stateActive, (byte)0, (byte)0, Byte.parseByte(this.rewardData[0][0]), this.gameContext.map.level);
         this.connection.sendPacket(633, this.requestWriter.toByteArray());
         this.showView((short)178);
         return;
      default:
      }

   }

   /**
    * Reads nine fields in a fixed order into row idx as text, then asks the context to load the
    * icon named by columns 1 and 2.
    */
   private void parseSlot(int idx, String[][] target) {
      target[idx][0] = String.valueOf(this.reader.readInt());
      target[idx][1] = String.valueOf(this.reader.readInt());
      target[idx][2] = String.valueOf(this.reader.readInt());
      target[idx][3] = String.valueOf(this.reader.readByte());
      target[idx][4] = this.reader.readString();
      target[idx][5] = String.valueOf(this.reader.readInt());
      target[idx][6] = String.valueOf(this.reader.readShort());
      target[idx][7] = String.valueOf(this.reader.readByte());
      target[idx][8] = String.valueOf(this.reader.readByte());
      this.gameContext.loadIcon(Byte.parseByte(target[idx][1]), Short.parseShort(target[idx][2]));
   }

   /**
    * Draws one box of four quadrants at x 50, enabling the quadrants whose index is below
    * shopCount. For example, shopCount 2 enables quadrants 0 and 1 and disables 2 and 3. It then
    * overlays the shop item, the remaining count and cost, and the new button.
    */
   private void drawSlots(Graphics g, int startX, int startY, int spacingX, int spacingY) {
      if (this.cursor == 8) {
         this.drawCursor(g, 50, startY);
      }

      for(int i = 0; i < 4; ++i) {
         if (i < this.shopCount) {
            drawIconAt(g, this.boxEnable, 50, startY, i);
         } else {
            drawIconAt(g, this.boxDisable, 50, startY, i);
         }

         this.drawCentered(g, this.boxFreeText, 50, startY);
      }

      if (this.slotEnabled[8] == 1) {
         drawBox4(g, this.boxDown, 50, startY);
         this.drawSlotItem(g, 0, 0, 50 + ((this.boxDown.getWidth() << 1) - 20 >> 1), startY + ((this.boxDown.getHeight() << 1) - 20 >> 1), Integer.parseInt(this.shopData[0][3]), this.shopData);
      }

      g.setColor(16547072);
      // Reserves the width of "1000" plus 24 px at the right edge for the labels and their values.
      int valueWidth = g.getFont().stringWidth("1000") + 12 * 2;
      Painter.drawBorderedText(g, "\u5269\u4f59\u6b21\u6570:", 240 - valueWidth, startY, 24, 0, 16547072, 1);
      Painter.drawBorderedText(g, "\u593a\u5b9d\u8d39\u7528:", 240 - valueWidth, startY + GameConfig.fontHeight + 2, 24, 0, 16547072, 1);
      Painter.drawNumber(null, this.cost, 240 - valueWidth, startY + GameConfig.fontHeight + 4, (byte)2, 16547072, g);
      g.drawString(String.valueOf(this.remainCount), 240 - valueWidth, startY, 20);
      // [8][1] is 9 only when the last mode 2 reply enabled some slot, so the new button appears
      // only then.
      if (this.navTableB[8][1] != -1) {
         if (this.cursor == 9) {
            g.drawImage(this.boxNewEn, 90, startY + 10 + (this.boxEnable.getHeight() << 1), 20);
         } else {
            g.drawImage(this.boxNewUn, 90, startY + 10 + (this.boxEnable.getHeight() << 1), 20);
         }
      }

      if (this.cursor >= 0 && this.cursor <= 8 && this.slotEnabled[this.cursor] == 1) {
         String hintText = "'0'\u952e\u67e5\u770b\u8be6\u60c5";
         g.setColor(14327619);
         int hintX = 240 - g.getFont().stringWidth(hintText) >> 1;
         g.drawString(hintText, hintX, 296, 20);
      }
   }

   /**
    * Two nested rectangles, 1 px apart, framing the doubled boxDown area.
    */
   private void drawCursor(Graphics g, int x, int y) {
      g.setColor(16771916);
      g.drawRect(x - 1, y - 1, (this.boxDown.getWidth() << 1) + 1, (this.boxDown.getHeight() << 1) + 1);
      g.drawRect(x - 1 - 1, y - 1 - 1, (this.boxDown.getWidth() << 1) + 1 + 2, (this.boxDown.getHeight() << 1) + 1 + 2);
   }

   private void drawCentered(Graphics g, Image overlay, int x, int y) {
      // Centring uses the doubled boxEnable size whatever box lies under the overlay.
      g.drawImage(overlay, x + ((this.boxEnable.getWidth() << 1) - overlay.getWidth() >> 1), y + ((this.boxEnable.getHeight() << 1) - overlay.getHeight() >> 1), 20);
   }

   // Draws the image with the given transform, shifted into the matching quadrant
   private static void drawIconAt(Graphics g, Image icon, int x, int y, int idx) {
      // idx serves both as the MIDP Sprite transform and as the quadrant. 0 is drawn plain at the
      // top left, 1 (mirror then rotate 180) below it, 2 (mirror) to the right, and 3 (rotate 180)
      // at the lower right.
      if (icon == null) {
         return;
      }

      int drawX = x;
      int drawY = y;
      switch(idx) {
      case 1:
         drawY += icon.getHeight();
         break;
      case 2:
         drawX += icon.getWidth();
         break;
      case 3:
         drawY += icon.getHeight();
         drawX += icon.getWidth();
         break;
      default:
         break;
      }

      g.drawRegion(icon, 0, 0, icon.getWidth(), icon.getHeight(), idx, drawX, drawY, 20);
   }

   // Draws the image and its mirrored copies as the four quadrants of a box
   private static void drawBox4(Graphics g, Image icon, int x, int y) {
      if (icon == null) {
         return;
      }

      // The result covers 2w x 2h, which is why the layout code doubles the image sizes with << 1.
      int width = icon.getWidth();
      int height = icon.getHeight();
      g.drawRegion(icon, 0, 0, icon.getWidth(), icon.getHeight(), 0, x, y, 20);
      g.drawRegion(icon, 0, 0, icon.getWidth(), icon.getHeight(), 1, x, y + height, 20);
      g.drawRegion(icon, 0, 0, icon.getWidth(), icon.getHeight(), 2, x + width, y, 20);
      g.drawRegion(icon, 0, 0, icon.getWidth(), icon.getHeight(), 3, x + width, y + height, 20);
   }

   protected final void releaseResources() {
      // Clearing instance makes the next getInstance build a panel with default state, and update
      // must then run again before anything is drawn.
      super.releaseResources();
      this.boxBg = null;
      this.boxBg1 = null;
      this.boxDown = null;
      this.boxEnable = null;
      this.boxDisable = null;
      this.boxEnableLogo = null;
      this.boxJipin = null;
      this.boxStartEn = null;
      this.boxStartUn = null;
      this.boxFreeEn = null;
      this.boxFreeUn = null;
      this.boxNewEn = null;
      this.boxNewUn = null;
      this.boxFreeText = null;
      instance = null;
   }

   /**
    * Row and column pick data row (row << 2) + col. drawSlots passes 0,0 to reach the single
    * shopData row.
    */
   private void drawSlotItem(Graphics g, int row, int col, int x, int y, int quality, String[][] data) {
      String name = data[(row << 2) + col][2];
      this.gameScreen.drawImageByKey(name, x, y, g, GameLabels.colorPalette[quality], GameLabels.colorTable[quality], 0, false);
      int count = Integer.parseInt(data[(row << 2) + col][6]);
      boolean isSlotFree = data[(row << 2) + col][7].equals("1");
      boolean isJipin = data[(row << 2) + col][8].equals("1");
      if (count > 0) {
         // Two-digit counts start 4 px further left so they stay inside the 20 px item image.
         if (count >= 10) {
            Painter.drawNumber(x + 7, y + 11, count, g);
         } else {
            Painter.drawNumber(x + 11, y + 11, count, g);
         }
      }

      if (isSlotFree) {
         g.drawImage(Icons.checkIcon, x + 11, y, 20);
      }

      if (isJipin) {
         g.drawImage(this.boxJipin, x - (this.boxJipin.getWidth() >> 1) + 3, y - (this.boxJipin.getHeight() >> 1) - 3, 20);
      }

   }

   public final void setEnabled(int direction, boolean reset) {
   }
}
