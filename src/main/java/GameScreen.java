import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import game.config.GameLabels;

/**
 * The in-game canvas. Each frame takes the bytes received since the last one, lets gameState
 * handle them, acts on the key pressed, updates and paints the current screen, then sleeps so a
 * frame takes at least 100 ms.
 */
public final class GameScreen extends GameCanvas implements Runnable {
   private static GameScreen instance;
   public GameState gameState;
   public short screenState = 10;
   public short backStage = 10;
   public int state;
   public long countdownStart;
   public static int selectedSlot;
   public static boolean chatEnabled2;
   public static boolean chatMuted;
   /** The name display option; UnitSprite lifts its icon above the name below kindTwo. */
   public static byte bagPage;
   public int cursor;
   public int expelIndex;
   public int mailPage;
   public boolean dirty;
   public boolean active;
   public boolean awaitingReply;
   public boolean[] flags = new boolean[3];
   public long lastActionTime;
   public Scene menu2;
   public Scene subMenu;
   public PopupMenu popupMenu;
   /** The pet depot: 0 browsing, 1 the expand prompt is up. */
   public byte depotState;
   /** The screen the pet depot returns to. */
   public short returnScreen = 10;
   public static int detailScroll;
   public boolean dialogOpen;
   /** Colour of the headline of GasCultivationScreen's quick-view result. */
   public int resultColor;
   public ItemPage itemPage;
   public RichText eventPanel;
   public boolean refreshFlag;
   public Battle battle = new Battle();
   /** Set when the guide opens the function menu (11), so its queued row starts from the top. */
   public boolean active2;
   public short selectedIndex;
   public int pendingAction2;
   public int chatScroll;
   public Object[] itemList;
   public boolean pendingAction3;
   public int pageIndex;
   private boolean viewChanged;
   private volatile boolean running = true;
   private volatile int pendingCode = -1000;
   private Graphics graphics;

   public static GameScreen getInstance() {
      if(instance == null) {
         instance = new GameScreen();
      }
      return instance;
   }

   private GameScreen() {
      super(false);
      this.setFullScreenMode(true);
      this.graphics = this.getGraphics();
      this.gameState = new GameState(this);
      new Thread(this).start();
   }

   public static boolean isEmulatorProperty() {
      String platform = System.getProperty("microedition.platform");
      return platform != null && platform.indexOf("MicroEmulator") != -1;
   }

   /** The guide may swallow the key (-1000) or swap it for the one its step expects. */
   public final void keyPressed(int keyCode) {
      this.pendingCode = this.gameState.guide.filterKey(keyCode);
   }

   public final int getPendingCode() {
      return this.pendingCode;
   }

   public final void setPendingCode(int keyCode) {
      this.pendingCode = keyCode;
   }

   /**
    * The detail dialog: gameState's info lines over the screen from line detailScroll on, scrolled
    * by up and down, closed by -5, -6 or -7. Returns false when none is open, so the caller
    * paints its own view.
    */
   public final boolean drawOverlay(Graphics g) {
      if(!this.dialogOpen) {
         return false;
      }

      Painter.fillPanel(g, 10, 40, 220, 240);
      int y = 48;
      g.setClip(10, 44, 220, 232);

      for(int i = detailScroll; i < this.gameState.infoLines.size() && y < 276; ++i) {
         int color = ((Integer)this.gameState.infoColors.elementAt(i)).intValue();
         y += Painter.drawText((String)this.gameState.infoLines.elementAt(i), 18, y, 204, 20, -1, color, g) * GameConfig.fontHeight;
      }

      Painter.resetClip(g);
      Painter.drawSoftKeys((byte)-1, (byte)1, g);
      return true;
   }

   /**
    * The detail page of an item opened by gameState.setItem; the bag's item details are not in
    * this repository, so it is the same info dialog.
    */
   public final void paintSkillDetail(Graphics g) {
      this.drawOverlay(g);
   }

   /**
    * A one-line tip at (x, y), kept on screen, after the icon when one is given.
    */
   public final void drawTip(String text, int x, int y, Graphics g, int color, Image icon) {
      if (text == null) {
         return;
      }
      int w = GameConfig.defaultFont.stringWidth(text) + 6 + (icon != null ? icon.getWidth() + 2 : 0);
      x = Math.max(0, Math.min(x, 240 - w));
      Painter.drawBox(x, y, w, GameConfig.fontHeight + 4, 0, g);
      if (icon != null) {
         g.drawImage(icon, x + 3, y + 2, 20);
         x += icon.getWidth() + 2;
      }
      Painter.drawText(text, x + 3, y + 2, 20, -1, color, g);
   }

   public final boolean handleDialog() {
      if(!this.dialogOpen) {
         return false;
      }

      if(this.pendingCode == -5 || this.pendingCode == -6 || this.pendingCode == -7) {
         this.dialogOpen = false;
         detailScroll = 0;
      } else if(this.pendingCode == -1 && detailScroll > 0) {
         --detailScroll;
      } else if(this.pendingCode == -2 && detailScroll < this.gameState.labelIndex) {
         ++detailScroll;
      }
      return true;
   }

   /**
    * The icon cached under key, framed in the two quality colours.
    */
   public final void drawImageByKey(String key, int x, int y, Graphics g, int color, int frameColor, int anchor, boolean selected) {
      Image icon = (Image)GameState.iconCache.get(key);
      g.setColor(frameColor);
      g.drawRect(x - 1, y - 1, 21, 21);
      if(icon != null) {
         g.drawImage(icon, x, y, 20);
      }
   }

   public final void setItemPage(ItemPage itemPage) {
      this.itemPage = itemPage;
   }

   // The map view, the page screens and the equipment view belong to the larger program, which is
   // not in this repository.
   public final void render(Graphics g) {
   }

   public final void paintList(Graphics g) {
   }

   /**
    * The keys of another player's outfit view (CharacterScreen state 0; own, the player's own
    * view, is not in this repository). On the equipment (element 0) left and right pick a place of
    * the shown item page and '0' opens its item's quick view in the info dialog; up and down move
    * between the equipment and the info list (element 2) and through the list.
    */
   public final void handleOutfitKey(boolean own, int roleId) {
      Scene view = CharacterScreen.getInstance().messageBox;
      ItemPage page = this.itemPage;
      int key = this.pendingCode;
      Item item;
      if(view.activeId == 2) {
         view.handleKey(key);
      } else if(key == -1 || key == -2) {
         view.selectSlot((byte)0, key);
      } else if(key == -3 || key == -4) {
         page.startPos = (short)((page.startPos + (key == -4 ? 1 : page.pageSize - 1)) % page.pageSize);
      } else if(key == 48 && (item = page.items[page.startPos]) != null) {
         this.gameState.infoLines.removeAllElements();
         this.gameState.infoColors.removeAllElements();
         this.gameState.addInfoLine(item.name, GameLabels.colorPalette[item.qualityIndex]);
         for(int i = 0; i < item.labels.length; ++i) {
            this.gameState.addInfoLine(item.labels[i], Colors.defaultText);
         }
         this.gameState.labelIndex = (byte)(this.gameState.infoLines.size() - 1);
         this.dialogOpen = true;
      }
   }

   /**
    * The entry form of kinds 17, 21, 35 and 36 (InputDialog); secret masks the typing. The chat
    * input (2) belongs to the larger program.
    */
   public final void openDialog(int kind, boolean secret, String title, int max) {
      if(kind == 2) {
         this.gameState.showMessage("此功能尚未开放");
      } else {
         GameEngine.getInstance().setDisplay(new InputDialog(this, kind, secret));
      }
   }

   public final boolean isRunning() {
      return this.running;
   }

   /**
    * The screen's update runs at the start of the next frame, after the handler that switched
    * has returned.
    */
   public final void setScreen(short screenId, boolean remember) {
      if(remember && screenId != this.screenState) {
         this.backStage = this.screenState;
      }
      this.screenState = screenId;
      this.viewChanged = true;
   }

   /**
    * Shows screenId at once, as setScreen remembering the screen before it, but without the
    * update that would run next frame and wipe the reply that is being read into it.
    */
   public final void setScreenWithoutUpdate(short screenId) {
      this.setScreen(screenId, true);
      this.viewChanged = false;
   }

   public final void switchTo(short screenId) {
      this.gameState.guide.keyEvent(screenId);
      if(!GameState.isView(screenId) && screenId != GameState.SCREEN_PETS && screenId != GameState.SCREEN_PET_DEPOT) {
         this.gameState.showMessage("此功能尚未开放");
         return;
      }
      this.setScreen(screenId, true);
   }

   // The bag, mail, input prompts and option screens below belong to the larger program, which is
   // not in this repository.
   public final Vector getItemList() {
      return new Vector();
   }

   /** A holder of the open bag page; while that page is not open (it is not in this repository) one of its own, so a selection goes nowhere. */
   public final Holder getBuilding(int id) {
      ListItem holder = this.menu2 != null ? this.menu2.getElement((byte)id) : null;
      return holder instanceof Holder ? (Holder)holder : new Holder(null, new Scene());
   }

   public final NumberField getMapItem(int id) {
      return (NumberField)this.menu2.getElement((byte)id);
   }

   public final ItemSlot getSkillItem(int id) {
      return (ItemSlot)this.menu2.getElement((byte)id);
   }

   public final void resetPrompt(int kind) {
   }

   /** An item's icon (loaded into GameState.iconCache) in its frame. */
   public final void drawGoodsCell(int x, int y, Graphics g, Item item, boolean selected, boolean locked) {
      Painter.drawSlotFrame(x, y, 20, 20, g);
      Image icon;
      if(item != null && (icon = (Image)GameState.iconCache.get(String.valueOf(item.value))) != null) {
         g.drawImage(icon, x + 2, y + 2, 20);
      }
   }

   public final void drawGoods(Item item, int x, int y, Graphics g) {
      if(item != null) {
         Painter.drawText(item.name, x, y, 20, -1, 16777215, g);
      }
   }

   public final void openOptions() {
      this.gameState.showMessage("此功能尚未开放");
   }

   public final void leaveChat() {
   }

   /** The plain map view, where the quick-star icon shows. */
   public final boolean isIdle() {
      return this.screenState == 10;
   }

   public final void loadItems(int kind, int page) {
   }

   public final void setPendingCommand(byte command) {
   }

   public final void setTaskId(int taskId) {
   }

   public final void refreshList() {
      this.gameState.showMessage("此功能尚未开放");
   }

   /** count rows of the table from row first, one font row apart from (x, y); column c starts at x + xShift[c]. */
   public final void paintRows(Graphics g, short x, short y, byte first, byte count, boolean framed, String[][] rows, int[] colors, int width, short[] xShift) {
      for(int i = first; i < rows.length && i < first + count; ++i) {
         for(int c = 0; c < rows[i].length && c < xShift.length; ++c) {
            Painter.drawText(rows[i][c], x + xShift[c], y + (i - first) * GameConfig.fontHeight, 20, -1, 0xDA9F43, g);
         }
      }
   }

   /**
    * Function-menu actions 40 and 41 set state 1 or 2 and stamp countdownStart; the next frame
    * leaves the game.
    */
   public final void run() {
      while(this.running) {
         long startTime = ImageLoader.currentTime();
         // A panel that throws loses this frame, not the game loop.
         try {
            if(GameEngine.tcpNetwork != null) {
               // As in the front end, a state other than 0 or STATE_CONNECTED is a lost connection:
               // the new front end reconnects and logs in again.
               byte netState;
               if((netState = GameEngine.tcpNetwork.state) != 0 && netState != TcpNetwork.STATE_CONNECTED) {
                  GameConfig.needsRedraw = true;
                  this.leaveGame();
                  return;
               }
               GameEngine.tcpNetwork.flushBuffer((byte)0);
            }
            this.gameState.handleMessages();
            this.gameState.map.update();
            ++GameState.frameCount;
            this.gameState.guide.update();
            if(this.screenState == 10 && this.gameState.quickStar.hasSwitched()) {
               this.gameState.quickStar.clearSwitched();
               this.setScreen((short)12, false);
            }
            // An open dialog takes the key first (DialogHandler clears it).
            this.gameState.messageBox.updateSlots();
            if(this.pendingCode != -1000) {
               this.gameState.handleKey(this.pendingCode, this.screenState);
            }

            // Reset after the key is handled, so one press is handled once.
            this.pendingCode = -1000;
            this.gameState.guide.close();

            if(this.viewChanged) {
               this.viewChanged = false;
               this.gameState.update(this.screenState);
            }

            if(this.countdownStart > 0L && (this.state == 1 || this.state == 2)) {
               this.leaveGame();
               return;
            }

            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, 240, 320);
            ButtonDrawer.getInstance().setGraphics(this.graphics);
            this.gameState.render(this.graphics, this.screenState);
            this.gameState.messageBox.render(this.graphics);
            this.gameState.guide.render(this.graphics);
            this.flushGraphics();
         } catch (RuntimeException e) {
            e.printStackTrace();
            this.pendingCode = -1000;
         }
         long elapsed = ImageLoader.currentTime() - startTime;

         try {
            if(elapsed < 100L) {
               synchronized(this) {
                  this.wait(100L - elapsed);
               }
            } else {
               Thread.yield();
            }
         } catch (InterruptedException e) {
         }
      }
   }

   /**
    * Drops this canvas and its screens; the next entry builds new ones.
    */
   public final void leaveGame() {
      this.running = false;
      this.gameState.release();
      instance = null;
      GameEngine.getInstance().restartGame();
   }
}
