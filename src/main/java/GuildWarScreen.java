/*
 * A singleton screen that requests guild war data from the server, keeps the parsed replies in
 * fields and shows them as tables. canHandle, requestSignUp and requestRound send requests 563 to
 * 567, and remove parses each reply from the reader into fields. select maps requests 564 to 566
 * to views 164 to 166, update fills that view's table layout from the fields, and render draws its
 * title and soft keys. onEvent routes keys per view, including a popup menu that picks a round in
 * view 165 or requests another history in view 166. releaseResources clears the parsed state and
 * the singleton.
 */
import javax.microedition.lcdui.Graphics;
import game.config.GameLabels;

public final class GuildWarScreen extends BaseScreen {
   /**
    * Created on first use in getInstance and set back to null by releaseResources, so the next
    * getInstance starts with empty fields.
    */
   private static GuildWarScreen instance;
   /**
    * Schedule from reply 564: scheduleCount rows of three strings in scheduleRows, plus one flag
    * per row in scheduleFlags that chooses the row colour.
    */
   private byte scheduleCount;
   private String[][] scheduleRows;
   private byte[] scheduleFlags;
   /**
    * Ranking from reply 565, indexed by round: its name, its entry count, its entries of two
    * strings each, and one colour flag per entry. A round with no entries keeps size 0 and null
    * arrays.
    */
   private byte[] roundSizes;
   private byte roundCount;
   private String[][][] roundEntries;
   private String[] roundNames;
   private byte[][] roundFlags;
   /**
    * Index of the round whose ranking is shown. It is reset to 0 on each 565 reply and changed by
    * the round menu.
    */
   private byte selectedIndex;
   /**
    * History from reply 566: resultCount rows of three strings in resultRows.
    */
   private byte resultCount;
   private String[][] resultRows;
   private String historyName;
   /**
    * Menu of other histories: optionCount names, with the id at the same index sent by
    * requestRound when that name is chosen.
    */
   private String[] resultNames;
   private int[] resultIds;
   private byte optionCount;

   private GuildWarScreen() {
   }

   public static GuildWarScreen getInstance() {
      if(instance == null) {
         instance = new GuildWarScreen();
      }

      return instance;
   }

   /**
    * Clears the schedule, ranking and history fields and the singleton reference after the base
    * class releases its own resources.
    */
   protected final void releaseResources() {
      super.releaseResources();
      this.scheduleFlags = null;
      this.resultRows = null;
      this.resultCount = 0;
      this.historyName = null;
      this.roundFlags = null;
      this.roundEntries = null;
      this.roundSizes = null;
      this.roundNames = null;
      this.roundCount = 0;
      this.selectedIndex = 0;
      this.scheduleRows = null;
      this.scheduleCount = 0;
      instance = null;
   }

   public final void render(Graphics g, short view) {
      switch(view) {
      case 164:
         Painter.drawTitle("帮战赛程表", g);
         if(this.messageBox != null) {
            this.messageBox.paint(g);
         }

         Painter.drawSoftKeys((byte)-1, (byte)1, g);
         return;
      case 165:
         // With no rounds the brackets stay empty, so roundNames, which is null before any 565
         // reply, is not indexed.
         Painter.drawTitle(new StringBuffer().append("帮战排行榜[").append(this.roundCount > 0 ? this.roundNames[this.selectedIndex] : "").append("]").toString(), g);
         if(this.messageBox != null) {
            this.messageBox.paint(g);
            if(this.popupMenu != null) {
               this.popupMenu.paint(g);
            }
         }

         // The round switch hint is shown only when there are at least two rounds, which matches
         // the roundCount >= 2 check in onEvent.
         if(this.roundCount > 1) {
            Painter.drawSoftKeys((byte)2, (byte)1, g);
         } else {
            Painter.drawSoftKeys((byte)-1, (byte)1, g);
         }
      default:
         return;
      case 166:
         Painter.drawTitle(new StringBuffer().append("历史查询[").append(this.historyName).append("]").toString(), g);
         if(this.messageBox != null) {
            this.messageBox.paint(g);
            if(this.popupMenu != null) {
               this.popupMenu.paint(g);
            }
         }

         // The hint follows the optionCount >= 1 check in onEvent, which opens the menu of
         // resultNames; resultCount counts table rows, not options.
         if(this.optionCount >= 1) {
            Painter.drawSoftKeys((byte)2, (byte)1, g);
         } else {
            Painter.drawSoftKeys((byte)-1, (byte)1, g);
         }
      }
   }

   /**
    * Returns true only for the five command ids it acts on. 112 asks for confirmation under id 563
    * rather than sending a request. 113 and 114 mark the status active and send empty requests 564
    * and 565. 115 requests history for id 0, and 116 sends an empty 567 without changing the
    * status.
    */
   public final boolean canHandle(short command) {
      boolean handled = true;
      switch(command) {
      case 112:
         this.showConfirm("确定报名参加帮战吗？", 563);
         break;
      case 113:
         this.setStatus(GameLabels.stateActive);
         this.requestWriter.reset();
         this.connection.sendPacket(564, this.requestWriter.toByteArray());
         break;
      case 114:
         this.setStatus(GameLabels.stateActive);
         this.requestWriter.reset();
         this.connection.sendPacket(565, this.requestWriter.toByteArray());
         break;
      case 115:
         this.requestRound(0);
         break;
      case 116:
         this.requestWriter.reset();
         this.connection.sendPacket(567, this.requestWriter.toByteArray());
         break;
      default:
         handled = false;
      }

      return handled;
   }

   /**
    * Builds the table for view 164 or 166 from the parsed fields. View 165 goes through
    * showRanking.
    */
   public final void update(short view) {
      switch(view) {
      case 164:
         this.loadLayout("/data/ui/commList3.bin");
         TableList scheduleList = (TableList)this.messageBox.getElement((byte)0);
         String[][] scheduleTable = new String[0][];
         if(this.scheduleCount > 0) {
            // Each row copies three columns, so the loaded layout must give the list at least
            // three columns.
            scheduleTable = new String[this.scheduleCount][scheduleList.getColumnCount()];
            scheduleList.setHeaders(new String[]{"参战方", "参战方", "状态"});
            // The last column takes the remainder so the widths add up to the list width. For
            // example, width 100 gives 33, 33 and 34.
            short scheduleColumn = (short)(scheduleList.width / 3);
            scheduleList.setColumnWidths(new short[]{scheduleColumn, scheduleColumn, (short)(scheduleList.width - scheduleColumn - scheduleColumn)}, scheduleList.width);
            for(int row = 0; row < scheduleTable.length; ++row) {
               scheduleTable[row][0] = this.scheduleRows[row][0];
               scheduleTable[row][1] = this.scheduleRows[row][1];
               scheduleTable[row][2] = this.scheduleRows[row][2];
            }
         }

         // With no schedule the table has zero rows, so this array is empty and scheduleFlags is
         // never read.
         int[][] scheduleColors = new int[scheduleTable.length][scheduleList.getColumnCount()];

         for(int row = 0; row < scheduleColors.length; ++row) {
            for(int column = 0; column < scheduleColors[row].length; ++column) {
               // flagged rows are highlighted, the others drawn in grey
               scheduleColors[row][column] = this.scheduleFlags[row] == 1?Colors.HIGHLIGHT:8947848;
            }
         }

         scheduleList.setContent(null, scheduleTable, scheduleColors, null);
         this.messageBox.setActiveId(scheduleList.id);
         break;
      case 165:
         this.showRanking();
         return;
      case 166:
         this.loadLayout("/data/ui/commList3.bin");
         TableList historyList = (TableList)this.messageBox.getElement((byte)0);
         // Unlike the schedule, an empty history leaves the freshly loaded list without content
         // and without an active element.
         if(this.resultCount > 0) {
            String[][] historyTable = new String[this.resultCount][historyList.getColumnCount()];
            historyList.setHeaders(new String[]{"参战方", "参战方", "结果"});
            short historyColumn = (short)(historyList.width / 3);
            historyList.setColumnWidths(new short[]{historyColumn, historyColumn, (short)(historyList.width - historyColumn - historyColumn)}, historyList.width);

            for(int row = 0; row < historyTable.length; ++row) {
               historyTable[row][0] = this.resultRows[row][0];
               historyTable[row][1] = this.resultRows[row][1];
               historyTable[row][2] = this.resultRows[row][2];
            }

            historyList.setContent(null, historyTable, null, null);
            this.messageBox.setActiveId(historyList.id);
         }
         break;
      default:
         return;
      }

      // Reached only for views 164 and 166. View 165 sets the same state inside showRanking.
      this.messageBox.groupState = Scene.STATE_BOTH;
   }

   /**
    * Loads the two-column layout and fills it with the selected round's entries. The guard needs
    * rounds to exist, an index inside them and a round with entries, because rounds with no
    * entries have null arrays. Otherwise the list stays empty. For example, width 101 splits into
    * 50 and 51.
    */
   private void showRanking() {
      this.loadLayout("/data/ui/commList2.bin");
      TableList list = (TableList)this.messageBox.getElement((byte)0);
      if(this.roundCount > 0 && this.selectedIndex < this.roundCount && this.roundSizes[this.selectedIndex] > 0) {
         String[][] table = new String[this.roundSizes[this.selectedIndex]][list.getColumnCount()];
         list.setHeaders(new String[]{"名称", "积分"});
         short half = (short)(list.width / 2);
         list.setColumnWidths(new short[]{half, (short)(list.width - half)}, list.width);

         for(int row = 0; row < table.length; ++row) {
            table[row][0] = this.roundEntries[this.selectedIndex][row][0];
            table[row][1] = this.roundEntries[this.selectedIndex][row][1];
         }

         int[][] colors = new int[table.length][list.getColumnCount()];

         for(int row = 0; row < colors.length; ++row) {
            for(int column = 0; column < colors[row].length; ++column) {
               colors[row][column] = this.roundFlags[this.selectedIndex][row] == 1?Colors.HIGHLIGHT:8947848;
            }
         }

         list.setContent(null, table, colors, null);
         this.messageBox.setActiveId(list.id);
      }

      this.messageBox.groupState = Scene.STATE_BOTH;
   }

   /**
    * Does nothing for this screen.
    */
   public final void setEnabled(int state, boolean visible) {
   }

   /**
    * In every view, key -7 first closes an open popup menu and otherwise leaves the screen. In
    * views 165 and 166 the other keys are acted on only when there is something to choose.
    */
   public final void onEvent(int key, short view) {
      switch(view) {
      case 164:
         // -7 is the back soft key
         if(key == -7) {
            this.goBack();
         } else {
            this.messageBox.handleKey(key);
         }
         break;
      case 165:
         if(key == -7) {
            if(null != this.popupMenu) {
               this.popupMenu = null;
            } else {
               this.goBack();
            }
         } else if(this.roundCount >= 2) {
            if(null != this.popupMenu) {
               this.messageBox.getElement((byte)0);
               this.popupMenu.handleKey(key);
               byte roundChoice;
               // getSelectedIndex returns -2 when the menu is dismissed, which clears it and falls
               // through to the -1 case; -1 means nothing is chosen yet, so the menu stays open.
               // Any other value is a round index.
               switch(roundChoice = this.popupMenu.getSelectedIndex()) {
               case -2:
                  this.popupMenu = null;
               case -1:
                  break;
               default:
                  // showRanking checks this index against roundCount, so a choice outside the
                  // range leaves the ranking table unchanged. The menu closes on a choice.
                  this.popupMenu = null;
                  this.selectedIndex = roundChoice;
                  this.showRanking();
                  break;
               }
            } else if(key != -6 && key != -5) {
               this.messageBox.handleKey(key);
            } else {
               this.showMenu(this.roundNames);
            }
         }
         break;
      case 166:
         if(key == -7) {
            if(null != this.popupMenu) {
               this.popupMenu = null;
            } else {
               this.goBack();
            }
         } else if(this.optionCount >= 1) {
            if(null != this.popupMenu) {
               this.messageBox.getElement((byte)0);
               this.popupMenu.handleKey(key);
               byte optionChoice;
               switch(optionChoice = this.popupMenu.getSelectedIndex()) {
               case -2:
                  this.popupMenu = null;
               case -1:
                  break;
               default:
                  this.popupMenu = null;
                  // The id is sent as request 566, and that reply replaces the history shown here.
                  this.requestRound(this.resultIds[optionChoice]);
               }
            } else {
               // The early return keeps the key that opened the menu from also reaching the table.
               if(key == -6 || key == -5) {
                  this.showMenu(this.resultNames);
                  return;
               }

               this.messageBox.handleKey(key);
            }
         }
      }

   }

   /**
    * Shows the view for a finished request: 564 the schedule, 565 the ranking and 566 the history.
    * Other ids are ignored.
    */
   public final void select(int requestId) {
      switch(requestId) {
      case 564:
         this.showView((short)164);
         break;
      case 565:
         this.showView((short)165);
         break;
      case 566:
         this.showView((short)166);
      }

   }

   /**
    * Parses the server reply for a request id. Each read must follow the order of the reply's
    * fields, or every later field is read from the wrong bytes.
    */
   public final void remove(int requestId) {
      switch(requestId) {
      case 563:
         this.setStatus(GameLabels.stateDone);
         this.showMessage(this.reader.readString());
         break;
      case 564:
         byte scheduleSize;
         // A positive count means data follows. A count of 0 or less means the reply carries only
         // a message string, which is shown with status 0.
         if((scheduleSize = this.reader.readByte()) > 0) {
            this.setStatus(GameLabels.stateDone);
            this.scheduleCount = scheduleSize;
            this.scheduleRows = new String[scheduleSize][3];
            this.scheduleFlags = new byte[scheduleSize];

            for(int row = 0; row < scheduleSize; ++row) {
               this.scheduleFlags[row] = this.reader.readByte();
               this.scheduleRows[row][0] = this.reader.readString();
               this.scheduleRows[row][1] = this.reader.readString();
               this.scheduleRows[row][2] = this.reader.readString();
            }
         } else {
            this.setStatus((byte)0);
            this.showMessage(this.reader.readString());
         }
         break;
      case 565:
         byte rounds;
         if((rounds = this.reader.readByte()) > 0) {
            this.setStatus(GameLabels.stateDone);
            // Resetting the index keeps it inside the new round arrays when the new reply has
            // fewer rounds.
            this.selectedIndex = 0;
            this.roundCount = rounds;
            this.roundNames = new String[rounds];
            this.roundSizes = new byte[rounds];
            this.roundFlags = new byte[rounds][];
            this.roundEntries = new String[rounds][][];

            for(int round = 0; round < this.roundCount; ++round) {
               this.roundNames[round] = this.reader.readString();
               byte entries;
               // A round with no entries skips allocation, leaving roundSizes at 0 and its arrays
               // null, which showRanking's size check relies on.
               if((entries = this.reader.readByte()) > 0) {
                  this.roundSizes[round] = entries;
                  this.roundEntries[round] = new String[entries][2];
                  this.roundFlags[round] = new byte[entries];

                  for(int entry = 0; entry < entries; ++entry) {
                     this.roundFlags[round][entry] = this.reader.readByte();
                     this.roundEntries[round][entry][0] = this.reader.readString();
                     this.roundEntries[round][entry][1] = this.reader.readString();
                  }
               }
            }
         } else {
            this.setStatus((byte)0);
            this.showMessage(this.reader.readString());
         }
         break;
      case 566:
         // The name comes before the option count, so it is replaced even when the reply is only a
         // message.
         this.historyName = this.reader.readString();
         byte options;
         if((options = this.reader.readByte()) > 0) {
            this.setStatus(GameLabels.stateDone);
            this.optionCount = options;
            this.resultNames = new String[options];
            this.resultIds = new int[options];

            for(int option = 0; option < options; ++option) {
               this.resultIds[option] = this.reader.readInt();
               this.resultNames[option] = this.reader.readString();
            }

            byte results;
            // With no result rows, resultCount is 0 and the table shows no earlier query's rows.
            if((this.resultCount = results = this.reader.readByte()) > 0) {
               this.resultRows = new String[results][3];

               for(int row = 0; row < results; ++row) {
                  this.resultRows[row][0] = this.reader.readString();
                  this.resultRows[row][1] = this.reader.readString();
                  this.resultRows[row][2] = this.reader.readString();
               }
            }
         } else {
            this.setStatus((byte)0);
            this.showMessage(this.reader.readString());
         }
         break;
      case 567:
         // Reply 567 carries a flag, and a message follows only when the flag is true.
         if(this.reader.readBoolean()) {
            this.showMessage(this.reader.readString());
         }
      }

   }

   /**
    * Sends sign-up request 563 and returns whatever sendPacket reports.
    */
   public final boolean requestSignUp() {
      this.setStatus(GameLabels.stateActive);
      this.requestWriter.reset();
      // The request body is empty. The reply to 563 is one message string, which is shown in
      // remove.
      return this.connection.sendPacket(563, this.requestWriter.toByteArray());
   }

   /**
    * Sends request 566 with the id as an int. canHandle passes 0 and the history menu passes the
    * chosen entry of resultIds.
    */
   private boolean requestRound(int roundId) {
      this.setStatus(GameLabels.stateActive);
      this.requestWriter.reset();
      this.requestWriter.writeInt(roundId);
      return this.connection.sendPacket(566, this.requestWriter.toByteArray());
   }
}
