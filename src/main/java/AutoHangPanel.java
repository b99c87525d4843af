/*
 * Drives the auto-hang screen. Page 0 shows the hang count and key bindings, and the # key changes
 * them; page 1 shows server status lines, a countdown and two buttons. Each request method sets
 * the shared status to active and sends one packet: 644 for a hang, 645 for a mode choice, 646 for
 * a query and 647 for a save. remove reads the matching reply from reader and picks the next step.
 * A 646 reply that carries status lines sets hanging, and startHang turns page 1 on; 644 and 645
 * replies can open a confirm dialog whose positive answer comes back through setEnabled.
 */
import javax.microedition.lcdui.Graphics;
import game.config.GameLabels;

public final class AutoHangPanel extends BaseScreen {
   /**
    * 0 draws the settings page and 1 the running page; render and onEvent both switch on it.
    */
   private byte page;
   /**
    * Set when a 646 reply carries status lines, and cleared by a 645 reply of 1, 3 or 4;
    * toggleHang and releaseResources check it.
    */
   private boolean hanging = false;
   /**
    * Last choice byte from a 645 reply, kept so setEnabled can pick the follow-up request.
    */
   private byte modeChoice;
   private String[] keyBindings;
   private String[] statusLines;
   private long endTime;
   /**
    * Written into the 644 and 647 requests; canHandle resets it to 1.
    */
   private byte hangCount;
   /**
    * Which page-1 button is highlighted; true selects choice 0 on confirm and false selects choice
    * 2.
    */
   private boolean finishSelected;
   /**
    * Cleared by releaseResources, so the next getInstance builds a fresh panel.
    */
   private static AutoHangPanel instance;

   private AutoHangPanel() {
   }

   public static AutoHangPanel getInstance() {
      if(instance == null) {
         instance = new AutoHangPanel();
      }

      return instance;
   }

   public final void render(Graphics graphics, short frame) {
      String label;
      int y;
      switch(this.page) {
      case 0:
         Painter.drawTitle("自动挂机", graphics);
         // Content starts below the title band, 28 pixels plus one font height down.
         y = 28 + GameConfig.fontHeight;
         graphics.setColor(4934475);
         graphics.fillRect(13, y - 2, 214, GameConfig.lineHeight + 5);
         label = "挂机次数";
         Painter.drawText("挂机次数", 13, y, GameConfig.boxWidth, -1, Colors.label, graphics);
         // The box sits right after the label, its x offset by the label's measured width.
         Painter.drawTextBox(graphics, String.valueOf(this.hangCount), 13 + GameConfig.defaultFont.stringWidth(label), y - 2, GameConfig.panelX - 15, GameConfig.lineHeight + 4, 0, 3);
         // Moves past the boxed row and an 8-pixel gap before the key binding lines.
         y += GameConfig.lineHeight + 8;
         Painter.drawLines(graphics, this.keyBindings, 13, y);
         Painter.drawHint("#键修改", graphics);
         break;
      case 1:
         Painter.drawTitle("自动挂机", graphics);
         y = 28 + GameConfig.fontHeight;
         // drawLines returns the y below the last line it drew, so the countdown row follows the
         // status lines.
         y = Painter.drawLines(graphics, this.statusLines, 13, y);
         label = "剩余时间:";
         Painter.drawText("剩余时间:", 13, y, GameConfig.boxWidth, -1, Colors.label, graphics);
         Painter.drawCountdown(this.endTime, graphics, 13 + GameConfig.defaultFont.stringWidth(label), y + 6);
         // Both buttons share a row 40 pixels above y. With fontHeight 12 and charWidthCjk 12 that
         // row is at 296 - 24 - 40 = 232, and the buttons start at x 132 and x 60, one on each
         // side of x 120.
         y = 296 - (GameConfig.fontHeight << 1);
         int charWidth = GameConfig.charWidthCjk;
         Painter.drawButton("中断挂机", charWidth + 120, y - 40, graphics, (byte)0, !this.finishSelected);
         Painter.drawButton("一键完成", 120 - charWidth - (GameConfig.fontHeight << 2), y - 40, graphics, (byte)0, this.finishSelected);
      }
   }

   public final boolean canHandle(short command) {
      boolean handled = false;
      switch(command) {
      case 131:
         // Only when the hero is not already hanging does command 131 reset the count to 1 and
         // send a save request; otherwise it only shows a message.
         if(gameContext.hero.isHanging()) {
            this.showMessage("您正在挂机中");
         } else {
            this.hangCount = 1;
            this.sendSaveRequest();
         }

         // Falls into default, so 131 returns true and every other command returns false.
         handled = true;
      default:
         return handled;
      }
   }

   public final void update(short frame) {
   }

   private void startHang() {
      gameContext.hero.setHanging(true);
      this.gameScreen.switchTo((short)179);
      this.page = 1;
      // Page 1 opens with the button for choice 0 highlighted.
      this.finishSelected = true;
   }

   public final void onEvent(int key, short frame) {
      switch(this.page) {
      case 0:
         switch(key) {
         case -7:
            this.goBack();
            return;
         case -6:
         case -5:
            this.sendHangRequest(false);
            return;
         // Key code 35 is the '#' key that the page-0 hint names.
         case 35:
            this.gameScreen.openDialog(35, false, null, 0);
            break;
         default:
            break;
         }
         return;
      case 1:
         switch(key) {
         case -7:
            this.close();
            break;
         case -6:
         case -5:
            // The highlight decides the choice byte; the server's 645 reply then decides whether
            // to confirm or to end hanging.
            this.sendModeRequest((byte)(this.finishSelected?0:2));
            return;
         case -4:
         case -3:
            break;
         default:
            return;
         }

         // Keys -3 and -4 break out to here to flip the highlight; -7 also reaches this line after
         // close.
         this.finishSelected = this.finishSelected?false:true;
      }
   }

   public final void select(int command) {
      switch(command) {
      case 644:
         this.sendQueryRequest();
         break;
      case 645:
         break;
      case 646:
         this.startHang();
         break;
      case 647:
         // Returns to the settings page, where keyBindings from the 647 reply are drawn.
         this.gameScreen.switchTo((short)179);
         this.page = 0;
      }

   }

   public final void remove(int command) {
      byte result;
      String message;
      int i;
      switch(command) {
      case 644:
         // Status goes back to 0 before the reply is read. Result 1 marks it done, result 0 only
         // shows the message, and any other value asks for confirmation under command 644.
         this.setStatus((byte)0);
         result = this.reader.readByte();
         message = this.reader.readString();
         switch(result) {
         case 0:
            this.showMessage(message);
            break;
         case 1:
            this.setStatus(GameLabels.stateDone);
            this.showMessage(message);
            break;
         default:
            this.showConfirm(message, 644);
         }
         break;
      case 645:
         this.setStatus((byte)0);
         this.modeChoice = this.reader.readByte();
         message = this.reader.readString();
         // Choices 0 and 2 need confirmation and become 1 and 3 in setEnabled. Choices 1, 3 and 4
         // end hanging and return to screen 10.
         switch(this.modeChoice) {
         case 0:
         case 2:
            this.showConfirm(message, 645);
            break;
         case 1:
         case 3:
         case 4:
            this.showMessage(message);
            // Hanging ends on both the hero and the panel before the screen leaves for screen 10.
            this.gameContext.hero.setHanging(false);
            this.hanging = false;
            this.exitTo((short)10);
            break;
         default:
            this.showMessage(message);
         }
         break;
      case 646:
         this.setStatus(GameLabels.stateDone);
         // A count of 0 or less keeps the previous statusLines and leaves hanging unchanged.
         if((result = this.reader.readByte()) > 0) {
            this.statusLines = new String[result];

            for(i = 0; i < this.statusLines.length; ++i) {
               this.statusLines[i] = this.reader.readString();
            }

            this.hanging = true;
         }

         // The reply gives the remaining seconds. For example, 90 becomes an end time 90000 ms
         // after ImageLoader.currentTime(), and drawCountdown counts down to it.
         this.endTime = this.reader.readInt() * 1000 + ImageLoader.currentTime();
         break;
      case 647:
         this.setStatus(GameLabels.stateDone);
         // With a count of 0 or less, keyBindings keeps its old value, which is null after
         // releaseResources.
         if((result = this.reader.readByte()) > 0) {
            this.keyBindings = new String[result];

            for(i = 0; i < this.keyBindings.length; ++i) {
               this.keyBindings[i] = this.reader.readString();
            }
         }
      }

   }

   public final void toggleHang() {
      // When status lines have already arrived, the panel goes straight to page 1; otherwise it
      // first asks the server with 646.
      if(this.hanging) {
         this.startHang();
      } else {
         this.sendQueryRequest();
      }

   }

   private boolean sendHangRequest(boolean confirmed) {
      this.setStatus(GameLabels.stateActive);
      requestWriter.reset();
      // The body is the confirmation flag, then the hang count; setEnabled sends true after the
      // dialog, and the page-0 keys send false.
      requestWriter.writeBoolean(confirmed);
      requestWriter.writeByte(this.hangCount);
      return connection.sendPacket(644, requestWriter.toByteArray());
   }

   private boolean sendQueryRequest() {
      this.setStatus(GameLabels.stateActive);
      requestWriter.reset();
      return connection.sendPacket(646, requestWriter.toByteArray());
   }

   private boolean sendModeRequest(byte choice) {
      this.setStatus(GameLabels.stateActive);
      requestWriter.reset();
      requestWriter.writeByte(choice);
      return connection.sendPacket(645, requestWriter.toByteArray());
   }

   /**
    * Writes into its own DataReader rather than requestWriter: the role id, then the hang count.
    */
   public final boolean sendSaveRequest() {
      this.setStatus(GameLabels.stateActive);
      DataReader writer;
      (writer = new DataReader()).reset();
      writer.writeInt(gameContext.roleId);
      writer.writeByte(this.hangCount);
      return connection.sendPacket(647, writer.toByteArray());
   }

   protected final void releaseResources() {
      super.releaseResources();
      this.keyBindings = null;
      // keyBindings is always dropped, but status lines are kept while hanging is set.
      if(!this.hanging) {
         this.statusLines = null;
      }

      instance = null;
   }

   public final void clear() {
      super.clear();
      this.releaseResources();
   }

   public final void setHangCount(byte count) {
      // This value is sent by later 644 and 647 requests until canHandle resets it to 1.
      this.hangCount = count;
   }

   public final void setEnabled(int command, boolean confirmed) {
      // Back on the 644 or 645 dialog also arrives here, with confirmed false; it sends nothing.
      if(!confirmed) {
         return;
      }

      switch(command) {
      case 644:
         this.sendHangRequest(true);
         break;
      case 645:
         switch(this.modeChoice) {
         case 0:
            // After sending 1, this case falls through to the shared break.
            this.sendModeRequest((byte)1);
         case 1:
         case 3:
         case 4:
         default:
            break;
         case 2:
            this.sendModeRequest((byte)3);
         }
      }

   }
}
