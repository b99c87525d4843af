import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.config.GameLabels;

/**
 * The in-game core behind GameScreen. reader collects the received bytes of a frame; each
 * message in it is a short id and a body. A reply carries the id of the request it answers.
 */
public final class GameState {
   // Ids of the messages the server sends unasked. 635 (ShopPanel) is routed as a reply.
   public static final short MSG_ROLE = 700;
   public static final short MSG_TIP = 701;
   public static final short MSG_DIALOG = 702;
   public static final short MSG_WARNING = 703;
   public static final short MSG_NOTICE = 704;
   public static final short MSG_BANNER = 705;
   public static final short MSG_EVENT = 706;
   public static final short MSG_TIMED_EVENT = 707;
   public static final short MSG_OPTIONS = 708;
   public static final short MSG_MENU = 709;
   public static final short MSG_BLESS = 711;
   /** The player's bag, gas sea and gas ring (readBag), sent on entering the game. */
   public static final short MSG_BAG = 712;
   // Pets (PetScreen). The screen ids: 127 is the pet list (GuideManager.keyEvent shows the pet
   // guide on it); the depot's is picked. The requests 395, 398, 413-416, 447-449 and 483 are
   // PetScreen's own; these are picked, each reply carries its request's id. 397 is the release
   // confirm (DialogHandler), sent as the release request; it is answered with the pet list.
   public static final short SCREEN_PETS = 127;
   public static final short SCREEN_PET_DEPOT = 128;
   public static final short REQ_PETS = 396;
   public static final short REQ_PET_RELEASE = 397;
   public static final short REQ_PET_BATTLE = 399;
   public static final short REQ_PET_REBIRTH = 400;
   public static final short REQ_PET_SKILLS = 412;
   /** The rename typed in input dialog 21: int petId, string name. Picked. */
   public static final short REQ_PET_RENAME = 401;
   /** The advanced password typed in input dialog 17 (DialogHandler 336, quick-star action 18): string. Picked. */
   public static final short REQ_ADVANCED_PASSWORD = 336;
   public static final short MSG_GUIDE = 720;
   public static final short MSG_STAR_ADD = 721;
   public static final short MSG_STAR_REMOVE = 722;
   public static final short MSG_STAR_INPUT = 723;
   /** The hero enters a map: int map id (GameMap.level; 1001 is the novice map), short x, short y. */
   public static final short MSG_MAP = 724;
   /** byte group: a guide group that no event of the client starts (3 the first fight, 18 the gas), started by the server. */
   public static final short MSG_GUIDE_EVENT = 725;
   // World objects (GameMap): place, walk, change an ActorSprite's sprite, remove.
   public static final short MSG_OBJECT_PLACE = 740;
   public static final short MSG_OBJECT_MOVE = 741;
   public static final short MSG_OBJECT_STATE = 742;
   public static final short MSG_OBJECT_REMOVE = 743;
   /** A gas card's quick view (runAction), answered under the same id. */
   public static final short REQ_CARD_VIEW = 730;
   /** loadingState while a quick-star prompt (MSG_STAR_INPUT) waits for the player. */
   public static final byte STATE_INPUT = 3;

   public static Hashtable iconCache = new Hashtable();
   /** Frames run since the game screen started; UnitSprite blinks its hint box with it. */
   public static int frameCount;
   public GameScreen gameScreen;
   public DataReader reader = new DataReader();
   public TcpNetwork connection;
   public TipManager messageBox;
   public byte loadingState;
   public int roleId;
   public DataReader packet = new DataReader();
   public byte sceneType;
   public byte menuKind;
   public int menuState;
   public int menuCloseCount;
   public boolean menuVisible;
   public boolean busy;
   public int pendingCode;
   public String currentLabel;
   public String[][] rows;
   public String[] itemFields;
   public String[] mailPages;
   public Vector pendingItems = new Vector();
   public Vector bubbles = new Vector();
   public Vector outfitItems = new Vector();
   public Vector party = new Vector();
   public short selectedKey;
   public byte selectedType;
   public int selectedPrice;
   public int selectedCount;
   public String itemName;
   public int itemPrice;
   public int itemCount;
   public short itemLevel;
   public Actor hero = new Actor();
   public PetScreen petScreen;
   public FunctionMenu functionMenu;
   public GameMap map = new GameMap();
   public Vector infoLines = new Vector();
   public Vector infoColors = new Vector();
   public byte labelIndex;
   public String skillName;
   public short skillIcon;
   public byte skillMode;
   public short skillId;
   public byte mainSelect;
   public OptionListMenu optionMenu;
   public Item selectedItem;
   public Object target;
   public String[] selectedLabels;
   public Navigator navigator = new Navigator();
   public ListPanel listPanel = new ListPanel();
   public ItemPanel itemPanel = new ItemPanel();
   public Profile profile = new Profile();
   public MemberList itemList = new MemberList();
   public MemberList menuLevel = new MemberList();
   public PendingAction pending = new PendingAction();
   public ChatSender sender = new ChatSender();
   public Object[] itemRefs;
   public Object[] itemRows;
   public Object pendingMenuItem;
   public String[] taskMenuLabels;
   public boolean pendingUnit;
   public int selectedGroup;
   public int selectedSlotCount;
   public int pendingItemId;
   public int chatIndex;
   public int targetGroup;
   public int selectedSeat;
   public int pendingSlot;
   public BagLoader bag = new BagLoader();
   /** 0 while the info dialog (infoLines) is the open dialog. */
   public byte dialogType;
   public int pendingPetId;
   /** The name typed for pendingPetId in input dialog 21, given to it once REQ_PET_RENAME succeeds. */
   public String pendingPetName;
   /** The pet skill list of PetScreen state 2: skill ids (-1 none) and their icons. */
   public int[] quickSkillIds = new int[0];
   public int[] quickSkillLevels = new int[0];
   public int detailIcon;
   public int detailSkillId;
   public byte detailPage;
   public GuideManager guide;
   public QuickStarManager quickStar;
   public DataReader auxReader = new DataReader();
   public boolean statusText2;
   public TaskList taskList = new TaskList();
   public int auctionSelect;
   public int savedTarget;
   public int[] counters = new int[1];
   /** The task state the guide reads: 2 a task can be accepted, 0 one can be completed. */
   public int phase = -1;
   public int popupState;
   public Vector items = new Vector();
   public int resultCode;
   public int calendarMode;
   public int lastGroupId;
   public boolean shopOpen;
   public Hud hud;

   public GameState(GameScreen gameScreen) {
      this.gameScreen = gameScreen;
      this.connection = GameEngine.tcpNetwork;
      this.messageBox = new TipManager(this);
      this.functionMenu = new FunctionMenu(this);
      this.map.hero = this.hero;
      this.petScreen = new PetScreen(gameScreen, this);
      this.guide = new GuideManager(this);
      this.quickStar = new QuickStarManager(this);
      // The '*' key calls 小柔 (GuideManager step 52), who speaks its prompts.
      this.quickStar.setMenuTitle("*键功能");
      this.quickStar.setHintText("小柔");
   }

   public final void setLoadingState(byte state) {
      this.loadingState = state;
   }

   /**
    * Reads every message of this frame. A message with an unknown id leaves its body unread, so
    * the rest of the frame is dropped.
    */
   public final void handleMessages() {
      try {
         while(this.reader.getPosition() < this.reader.length) {
            if(!this.handleMessage(this.reader.readShort())) {
               break;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.reader.reset();
   }

   private boolean handleMessage(short id) {
      switch(id) {
         case MSG_ROLE:
            this.roleId = this.reader.readInt();
            return true;
         case MSG_TIP:
            this.showMessage(this.reader.readString());
            return true;
         case MSG_DIALOG: {
            int index = this.reader.readInt();
            MenuItem dialog = this.messageBox.createLabel(this.reader.readString(), index);
            dialog.originX = this.reader.readInt();
            dialog.originY = this.reader.readInt();
            this.currentLabel = this.reader.readString();
            this.messageBox.dismissLabel(dialog);
            return true;
         }
         case MSG_WARNING:
            this.messageBox.addWarning(this.reader.readString());
            return true;
         case MSG_NOTICE:
            if(this.reader.readBoolean()) {
               this.messageBox.replaceNotice(this.reader.readString());
            } else {
               this.messageBox.addNotice(this.reader.readString());
            }
            return true;
         case MSG_BANNER:
            this.messageBox.addBanner(this.reader.readString());
            return true;
         case MSG_EVENT:
            this.messageBox.addEvent(this.reader.readString(), this.reader.readByte());
            return true;
         case MSG_TIMED_EVENT:
            this.messageBox.addTimedEvent(this.reader.readString(), this.reader.readByte());
            return true;
         case MSG_OPTIONS:
            this.readOptions();
            return true;
         case MSG_BLESS: {
            // The 祈福 dialog (631): string text, byte n, n rows {name, icon key, colour index,
            // count}; the last row is the reward.
            String text = this.reader.readString();
            this.rows = new String[this.reader.readByte()][4];
            for(int i = 0; i < this.rows.length; ++i) {
               for(int j = 0; j < 4; ++j) {
                  this.rows[i][j] = this.reader.readString();
               }
            }
            this.busy = true;
            this.messageBox.addDefaultLabel(text, 631, (short)-1);
            return true;
         }
         case MSG_MENU: {
            // Each group's level byte is its index here, as FunctionMenu looks groups up by it.
            ItemGroup[] groups = new ItemGroup[this.reader.readByte()];
            for(int i = 0; i < groups.length; ++i) {
               (groups[i] = new ItemGroup()).read(this.reader);
            }
            this.functionMenu.setMenus(groups);
            return true;
         }
         case MSG_BAG:
            this.readBag();
            return true;
         case REQ_CARD_VIEW:
            GasCultivationScreen.getInstance().showResult();
            return true;
         case MSG_OBJECT_PLACE:
            this.placeObject();
            return true;
         case MSG_OBJECT_MOVE: {
            // int id, byte kind, short x, short y: a placed character walks there.
            Position object = this.map.findEntry(this.reader.readInt(), this.reader.readByte());
            short x = this.reader.readShort();
            short y = this.reader.readShort();
            if(object instanceof WorldCharacter) {
               ((WorldCharacter)object).moveTo(x, y, ((WorldCharacter)object).speed);
            }
            return true;
         }
         case MSG_OBJECT_STATE:
            // int id, then ActorSprite.readState's change fields.
            ((ActorSprite)this.map.findEntry(this.reader.readInt(), (byte)11)).readState(this.reader, (byte)1);
            return true;
         case MSG_OBJECT_REMOVE: {
            // int id, byte kind.
            Position object = this.map.findEntry(this.reader.readInt(), this.reader.readByte());
            if(object != null) {
               this.map.remove(object);
            }
            return true;
         }
         case MSG_GUIDE:
            this.guide.load(this.reader);
            return true;
         case MSG_STAR_ADD:
            this.quickStar.addItem();
            return true;
         case MSG_STAR_REMOVE:
            this.quickStar.removeItem();
            return true;
         case MSG_STAR_INPUT:
            this.quickStar.requestTextInput();
            return true;
         case MSG_MAP:
            this.map.level = this.reader.readInt();
            this.hero.initPosition(this.reader.readShort(), this.reader.readShort(), false);
            return true;
         case MSG_GUIDE_EVENT:
            this.guide.sendEvent(this.reader.readByte());
            return true;
         case REQ_PETS:
         case REQ_PET_RELEASE:
            // byte unlocked slots, then the pets of those slots.
            this.loadingState = GameLabels.stateIdle;
            this.petScreen.allocateArrays();
            this.petScreen.unlockedSlots = this.reader.readByte();
            this.petScreen.readPetList(this.reader, this.petScreen.unlockedSlots);
            this.petScreen.screenState = 0;
            return true;
         case REQ_PET_BATTLE:
            // int: the pet now in battle (0 none).
            this.loadingState = GameLabels.stateIdle;
            this.hero.activePetId = this.reader.readInt();
            this.petScreen.refreshDetail();
            return true;
         case REQ_PET_REBIRTH:
            this.loadingState = GameLabels.stateIdle;
            this.petScreen.readPetBase(this.reader);
            return true;
         case REQ_PET_SKILLS:
            this.petScreen.readSkillSet(this.reader);
            return true;
         case REQ_PET_RENAME: {
            // boolean ok (the pet takes the typed name), string message.
            this.loadingState = GameLabels.stateIdle;
            int[] petIds = this.reader.readBoolean() ? this.petScreen.petIds : null;
            for(int i = 0; petIds != null && i < petIds.length; ++i) {
               if(petIds[i] == this.pendingPetId) {
                  this.petScreen.petNameLabels[i] = this.pendingPetName;
               }
            }
            this.showMessage(this.reader.readString());
            return true;
         }
         case 395:
            this.petScreen.readPetPanel(this.reader);
            return true;
         case 398:
            this.petScreen.onBagOpResult();
            return true;
         case 413:
            this.petScreen.onSkillSubmitResult(this.reader);
            return true;
         case 414:
            this.petScreen.onActionResult(this.reader);
            return true;
         case 415:
            this.petScreen.onSkillSaveResult(this.reader);
            return true;
         case 416:
            this.petScreen.onFeedResult(this.reader);
            return true;
         case 447:
            this.petScreen.readDepot(this.reader);
            this.petScreen.buildDepotView();
            return true;
         case 448:
            this.petScreen.onDepotMoveResult(this.reader);
            return true;
         case 449:
            this.petScreen.onExpandResult(this.reader);
            return true;
         case 483:
            this.petScreen.readSkillInfo(this.reader);
            return true;
         default:
            if(WidgetRegistry.typeOfCode(id) == -1) {
               System.out.println("unknown message " + id);
               return false;
            }

            WidgetRegistry registry = WidgetRegistry.getInstance();
            registry.remove(id);
            if(this.loadingState == GameLabels.stateDone) {
               registry.select(id);
            }

            this.loadingState = GameLabels.stateIdle;
            return true;
      }
   }

   /**
    * The screen ids WidgetRegistry routes as views; it sends any other id to its slot-13
    * screen (DefaultScreen), so those are not passed on.
    */
   static boolean isView(short id) {
      return id == 136 || id == 140 || id >= 160 && id <= 166 || id >= 170 && id <= 175 || id >= 178 && id <= 181;
   }

   public final void update(short screenId) {
      if(screenId == SCREEN_PETS) {
         this.sendPetRequest(REQ_PETS, -1);
      } else if(screenId == SCREEN_PET_DEPOT) {
         this.gameScreen.returnScreen = this.gameScreen.backStage;
         this.gameScreen.menu2 = null;
         this.petScreen.sendDetailRequest();
      } else if(isView(screenId)) {
         WidgetRegistry.getInstance().update(screenId);
      } else if(screenId == 21 || screenId == 99) {
         // Screens of the larger program (quick functions 12 and 13, function-menu actions 15 and 18).
         this.showMessage("此功能尚未开放");
         this.gameScreen.setScreen((short)10, false);
      }
   }

   /**
    * int id, byte kind (2 UnitSprite, 9 TimedSprite, else ActorSprite), short x, short y, then the
    * kind's fields: TimedSprite.loadState's; ActorSprite.readState's; for a UnitSprite string name,
    * short sprite id, byte n and n status codes.
    */
   private void placeObject() {
      int id = this.reader.readInt();
      byte kind = this.reader.readByte();
      Position object = kind == 2 ? new UnitSprite() : kind == 9 ? (Position)new TimedSprite() : new ActorSprite();
      object.entityId = id;
      object.initPosition(this.reader.readShort(), this.reader.readShort(), false);
      this.map.add(object);
      if(kind == 9) {
         ((TimedSprite)object).loadState(this.reader);
      } else if(kind == 2) {
         UnitSprite unit = (UnitSprite)object;
         unit.name = this.reader.readString();
         unit.setImageId(this.reader.readShort());
         byte[] codes = new byte[this.reader.readByte()];
         for(int i = 0; i < codes.length; ++i) {
            codes[i] = this.reader.readByte();
         }
         unit.setStatusCodes(codes.length > 0 ? codes : null);
      } else {
         ((ActorSprite)object).readState(this.reader, (byte)0);
      }
   }

   public final void render(Graphics g, short screenId) {
      if(screenId == 10) {
         this.map.paint(g);
         this.hero.bubble.drawAt(g, (short)(this.hero.posX - this.map.cameraX), (short)(this.hero.posY - this.map.cameraY));
      }
      if(screenId == 101) {
         CharacterScreen.getInstance().render(g, screenId);
      } else if(isView(screenId)) {
         WidgetRegistry.getInstance().render(g, screenId);
      } else if(screenId == SCREEN_PETS) {
         this.petScreen.paintScreen(g);
      } else if(screenId == SCREEN_PET_DEPOT) {
         if(this.gameScreen.menu2 != null) {
            this.petScreen.paintDepot(g);
         }
      } else if(screenId == 11) {
         this.functionMenu.paint(g);
      } else if(screenId == 10 && this.functionMenu.getMenuCount() > 0) {
         Painter.drawSoftKeys("菜单", null, g);
      }

      if(screenId == 12) {
         this.quickStar.paintOverlay(g);
      }
      this.quickStar.paint(g);

      if(this.menuVisible) {
         this.optionMenu.paint(g);
      }
   }

   /**
    * An open option list takes every key. On the map view (10) the left soft key opens the
    * function menu (11) at its first group, and fire selects the next object on screen.
    */
   public final void handleKey(int key, short screenId) {
      if(this.menuVisible) {
         this.optionMenu.handleKey(key);
         // The option chosen may be an answer that starts a guide group, once the list has closed.
         if(!this.menuVisible) {
            this.guide.submitAnswer();
         }
      } else if(screenId == 11) {
         this.functionMenu.handleInput(key);
      } else if(screenId == 10 && key == -6 && this.functionMenu.getMenuCount() > 0) {
         this.functionMenu.setMenuIndex((byte)0, true);
         this.functionMenu.loadItems();
         this.gameScreen.setScreen((short)11, true);
      } else if(screenId == 10 && key == -5) {
         this.map.selectNext();
      } else if(screenId == 12) {
         this.quickStar.handleKey(key);
      } else if(screenId == 10 && key == 42) {
         this.gameScreen.setScreen((short)12, true);
         this.quickStar.showItemMenu();
      } else if(screenId == SCREEN_PETS) {
         this.petScreen.handleKey(key);
      } else if(screenId == SCREEN_PET_DEPOT) {
         this.petScreen.handleDepotKey(key);
      } else if(screenId == 101) {
         CharacterScreen.getInstance().onEvent(key, screenId);
      } else if(isView(screenId)) {
         WidgetRegistry.getInstance().onEvent(key, screenId);
      }
   }

   public final void togglePetBattle(int petId) {
      this.sendPetRequest(REQ_PET_BATTLE, petId);
   }

   public final void requestPetSkills(int petId) {
      this.sendPetRequest(REQ_PET_SKILLS, petId);
   }

   public final void rebirthPet(int petId) {
      this.sendPetRequest(REQ_PET_REBIRTH, petId);
   }

   /**
    * A pet request: the pet id as its body, none for -1.
    */
   private void sendPetRequest(short id, int petId) {
      this.setLoadingState(GameLabels.stateActive);
      this.packet.reset();
      if(petId != -1) {
         this.packet.writeInt(petId);
      }
      this.send(id, this.packet.toByteArray());
   }

   // The pet skill list (PetScreen state 2) and the attribute re-roll (state 8) are opened from
   // the skill panel and the bag, which are not in this repository.
   public final Scene createSkillList() {
      return null;
   }

   public final void confirmPetReset(int itemId) {
   }

   public final void closeAttributeView() {
   }

   /**
    * Loads the icons not cached yet (ids above 0; -1 is the plain attack, 0 none).
    */
   public final void loadIcons(short[] iconIds, boolean now) {
      for(int i = 0; i < iconIds.length; ++i) {
         if(iconIds[i] > 0 && !iconCache.containsKey(String.valueOf(iconIds[i]))) {
            this.loadIcon((byte)0, iconIds[i]);
         }
      }
   }

   public final void addInfoLine(String text, int color) {
      this.infoLines.addElement(text);
      this.infoColors.addElement(new Integer(color));
   }

   /**
    * Loads an icon into iconCache under the decimal text of its id.
    */
   public final void loadIcon(byte kind, short iconId) {
      iconCache.put(String.valueOf(iconId), ImageLoader.loadIcon(iconId));
   }

   /**
    * An item's detail view belongs to the bag, which is not in this repository. A treasure-shop
    * item (source 4) shows what its record gave: itemName, its quality (set as itemCount) and
    * itemLevel, in the info dialog.
    */
   public final void setItem(byte source, byte type, int id) {
      if(source != 4) {
         this.showMessage("此功能尚未开放");
         return;
      }
      this.infoLines.removeAllElements();
      this.infoColors.removeAllElements();
      this.addInfoLine(this.itemName, GameLabels.colorPalette[this.itemCount]);
      this.addInfoLine("等级:" + this.itemLevel, GameConfig.socketColors[4]);
      // The dialog scrolls no further than its last line (GameScreen.handleDialog).
      this.labelIndex = 1;
      this.gameScreen.dialogOpen = true;
   }

   /**
    * An item record: byte type, int id (also its itemId), int value (its icon), byte category,
    * byte kind, string name, byte qualityIndex, short level, int count; a gas card (type 5, a
    * GasCard) then int exp, int exp cap and int gas; with the detail, byte n and n lines.
    */
   public final Item createItem(boolean withDetail) {
      byte type = this.reader.readByte();
      return this.readItem(type == 5 ? new GasCard() : (Item)new EquipItem(), type, withDetail);
   }

   private Item readItem(Item item, byte type, boolean withDetail) {
      item.type = type;
      item.id = item.itemId = this.reader.readInt();
      item.value = this.reader.readInt();
      item.category = this.reader.readByte();
      item.kind = this.reader.readByte();
      item.name = this.reader.readString();
      item.qualityIndex = this.reader.readByte();
      item.level = this.reader.readShort();
      item.count = this.reader.readInt();
      if(item instanceof GasCard) {
         GasCard card = (GasCard)item;
         card.exp = this.reader.readInt();
         card.expCap = this.reader.readInt();
         card.gas = this.reader.readInt();
      }
      if(withDetail) {
         item.labels = new String[this.reader.readByte()];
         for(int i = 0; i < item.labels.length; ++i) {
            item.labels[i] = this.reader.readString();
         }
      }
      return item;
   }

   /**
    * byte n, n bag places, byte m, m places of the gas sea, then the 15 places of the hero's gas
    * ring; a place is boolean filled, then the item record (createItem without the detail).
    */
   private void readBag() {
      this.bag.assets = new BinaryAsset[this.reader.readByte()];
      this.bag.ownedCount = 0;
      for(int i = 0; i < this.bag.assets.length; ++i) {
         if(this.reader.readBoolean()) {
            this.bag.assets[i] = (BinaryAsset)this.readItem(new BinaryAsset(), this.reader.readByte(), false);
            ++this.bag.ownedCount;
         }
      }
      this.bag.slots = new Item[this.bag.slotCount = this.reader.readByte()];
      for(int i = 0; i < this.bag.slotCount; ++i) {
         this.bag.slots[i] = this.reader.readBoolean() ? this.createItem(false) : null;
      }
      for(int i = 0; i < this.hero.spiritItems.length; ++i) {
         this.hero.spiritItems[i] = this.reader.readBoolean() ? (GasCard)this.createItem(false) : null;
      }
   }

   /**
    * The item page of an actor's equipment (its 16 places in 2 rows of 8), kept as its itemPage.
    */
   public static Object buildPanel(Actor actor) {
      ItemPage page = new ItemPage();
      page.items = actor.equipment;
      page.pageSize = page.items.length;
      page.columnCount = 8;
      page.rowCount = 2;
      return actor.itemPage = page;
   }

   /**
    * Hands an item page to the game screen, with its icons loaded when show is set.
    */
   public final void showDetail(Object panel, boolean show) {
      ItemPage page = (ItemPage)panel;
      for(int i = 0; show && i < page.pageSize; ++i) {
         if(page.items[i] != null) {
            this.loadIcon((byte)0, (short)page.items[i].value);
         }
      }
      this.gameScreen.setItemPage(page);
   }

   public final void showMessage(String text) {
      this.messageBox.addMessage(text);
   }

   public final void showConfirm(String text, int id) {
      this.messageBox.addLabel(text, id);
   }

   /**
    * The option list: string title, int callbackId, byte flags, byte n, n strings, byte m, m bytes
    * sent back after the choice. It shows while menuVisible.
    */
   private void readOptions() {
      String title = this.reader.readString();
      int callbackId = this.reader.readInt();
      byte flags = this.reader.readByte();
      String[] options = new String[this.reader.readByte()];
      for(int i = 0; i < options.length; ++i) {
         options[i] = this.reader.readString();
      }
      byte[] selectedBytes = new byte[this.reader.readByte()];
      for(int i = 0; i < selectedBytes.length; ++i) {
         selectedBytes[i] = this.reader.readByte();
      }
      this.optionMenu = new OptionListMenu(title, this, options);
      this.optionMenu.callbackId = callbackId;
      this.optionMenu.flags = flags;
      this.optionMenu.selectedBytes = selectedBytes;
      this.menuVisible = true;
   }

   public final boolean send(int command, byte[] data) {
      return this.connection.sendPacket(command, data);
   }

   public final void showNotice(String text) {
      this.messageBox.addNotice(text);
   }

   // The function-menu actions below open parts of the larger program that are not in this
   // repository.
   public final void openCity() {
      this.showMessage("此功能尚未开放");
   }

   public final void openPanel() {
      this.showMessage("此功能尚未开放");
   }

   public final void openMenu(byte kind, int rows) {
      this.showMessage("此功能尚未开放");
   }

   public final void openChat() {
      this.showMessage("此功能尚未开放");
   }

   public final void showInfo() {
      this.showMessage("此功能尚未开放");
   }

   public final void openQuest() {
      this.showMessage("此功能尚未开放");
   }

   public final void selectTab(byte tab) {
      this.showMessage("此功能尚未开放");
   }

   public final void openStore() {
      this.showMessage("此功能尚未开放");
   }

   public final void openBag() {
      this.showMessage("此功能尚未开放");
   }

   public final void showInput(boolean open, String title) {
      this.showMessage("此功能尚未开放");
   }

   public final void addChatLine(String name) {
      this.showMessage("此功能尚未开放");
   }

   public final void openFriendInfo(boolean open, int roleId, boolean edit) {
      this.showMessage("此功能尚未开放");
   }

   public final void removeFriend(int roleId) {
      this.showMessage("此功能尚未开放");
   }

   public final void sendMessageTo(int index, int roleId) {
      this.showMessage("此功能尚未开放");
   }

   public final void showItem(int index, boolean own) {
      this.showMessage("此功能尚未开放");
   }

   public final void showText(boolean open, String title) {
      this.showMessage("此功能尚未开放");
   }

   public final void setChannelBlock(byte group, byte index) {
      this.showMessage("此功能尚未开放");
   }

   public final void nextNotice() {
      this.showMessage("此功能尚未开放");
   }

   public final void applyCommand(byte kind, byte mode, int index) {
      this.showMessage("此功能尚未开放");
   }

   public final void setTab(byte tab) {
      this.showMessage("此功能尚未开放");
   }

   public final void enterStage(byte kind, int index, short startPos, int rows, int columns) {
      this.showMessage("此功能尚未开放");
   }

   public final void openForm(byte kind, short page) {
      this.showMessage("此功能尚未开放");
   }

   public final void refreshPanel() {
      this.showMessage("此功能尚未开放");
   }

   public final void showRows(byte kind, int rows) {
      this.showMessage("此功能尚未开放");
   }

   public final void closeForm() {
      this.showMessage("此功能尚未开放");
   }

   public final void applyChoice(byte kind, byte choice, int index) {
      this.showMessage("此功能尚未开放");
   }

   public final void advanceAuction() {
      this.showMessage("此功能尚未开放");
   }

   /**
    * A direct function-menu item: a command that a WidgetRegistry screen takes, else the screen it
    * opens (127 the pets); screens not in this repository show the notice.
    */
   public final void openTarget(short action, int target) {
      if(!WidgetRegistry.getInstance().canHandle(action)) {
         this.gameScreen.switchTo(action);
      }
   }

   public final void showEntry(int id, int page, String caption) {
      this.showMessage("此功能尚未开放");
   }

   public final void openItemDetail(int id, byte type) {
      this.showMessage("此功能尚未开放");
   }

   // The quick view of a mount skill (HeroBattleScreen) comes from the catalogue of the larger
   // program.
   public final void openDetail(byte kind, byte category) {
   }

   public final void requestDetail(short id, short level) {
      this.showMessage("此功能尚未开放");
   }

   /**
    * A gas card's quick view: byte kind (0 a card of the gas sea, 12 a place of a gas ring), int
    * id, int slot; GasCultivationScreen.showResult reads the reply.
    */
   public final void runAction(byte kind, int id, int slot) {
      this.setLoadingState(GameLabels.stateActive);
      this.packet.reset();
      this.packet.writeByte(kind);
      this.packet.writeInt(id);
      this.packet.writeInt(slot);
      this.send(REQ_CARD_VIEW, this.packet.toByteArray());
   }

   // The world view that shows the current actor is not in this repository.
   public final void setCurrentActor(Actor actor, boolean refresh) {
   }

   public final void resetSelection() {
      this.showMessage("此功能尚未开放");
   }

   public final void clearPanel() {
      this.showMessage("此功能尚未开放");
   }

   public final void resetView() {
      this.showMessage("此功能尚未开放");
   }

   public final void refreshView() {
   }

   // The dialog answers below belong to parts of the larger program that are not in this
   // repository; only those parts raise their dialogs.
   public final void setChecked(boolean accept, int id) {
   }

   public final void selectRow(int rollId, boolean pass) {
   }

   public final void selectItem(Item item) {
   }

   public final void respond(byte accept, int roleId) {
   }

   public final void refresh() {
   }

   /**
    * The release confirm (397): releases pendingPetId.
    */
   public final void releasePendingPet() {
      this.sendPetRequest(REQ_PET_RELEASE, this.pendingPetId);
   }

   public final void setOption(boolean on, int id, boolean accept) {
   }

   public final void enterItem(boolean accept, int id) {
   }

   public final void openShop(boolean accept) {
   }

   public final void openTasks(boolean open, boolean accept, String[] labels) {
   }

   public final void setStatus(byte bound) {
   }

   public final void sendConsent(byte accept, byte kind, int id) {
   }

   public final void cancelPending(boolean keep) {
   }

   public final void openEntry(int id, byte kind, int page, byte layer) {
   }

   public final void setGroup(int group, int count, byte accept) {
   }

   public final void showItem(Object item, byte mode) {
   }

   public final void setMenu(byte kind) {
   }

   public final void setSlot(int count, byte accept) {
   }

   public final void openMenu() {
   }

   public final void setFilter(byte filter) {
   }

   public final void toggleItem(int id, boolean on) {
   }

   public final void showMenuItem(Object item) {
   }

   public final void showItems(Vector items) {
   }

   public final void expel(Object row) {
   }

   public final void equip(Object row) {
   }

   public final void addItem(int itemId, int slot, byte baseType, int count, int value, int level) {
   }

   public final void clearAll() {
   }

   public final void showChat(int index, boolean open) {
   }

   public final void handleSlot(int slot) {
   }

   public final void setPanel(boolean open) {
   }

   public final void openBattle(boolean accept) {
   }

   public final void sendGroup(int group) {
   }

   public final void selectSeat(int seat) {
   }

   public final void applyItem(int slot) {
   }

   public final void finish() {
   }

   public final void sendUnit(byte x, byte y) {
   }

   public final void showList(boolean open) {
   }

   // The map view, tasks, team, calendar, crafting, ranking and trade below belong to the larger
   // program, which is not in this repository.
   public final void refresh(Actor hero) {
   }

   public final void showPlayer(Actor hero) {
   }

   public final void setTask(int taskId, byte mode) {
   }

   /** Task i of the hero's task list, or null. */
   public final Object getSlot(int i) {
      return i < this.taskList.items.size() ? this.taskList.items.elementAt(i) : null;
   }

   public final void markItemRemoved(int id) {
   }

   public final void sendOp(int id, byte op) {
      this.showMessage("此功能尚未开放");
   }

   public final void selectItem(int id) {
      this.showMessage("此功能尚未开放");
   }

   public final void useTarget(int taskId) {
      this.showMessage("此功能尚未开放");
   }

   public final void openMenuPanel() {
      this.showMessage("此功能尚未开放");
   }

   public final void closeMenuPanel() {
   }

   public final void openTarget(int id) {
      this.showMessage("此功能尚未开放");
   }

   public final void requestTarget(int id) {
      this.showMessage("此功能尚未开放");
   }

   public final void applyCalendar(int mode, byte day) {
      this.showMessage("此功能尚未开放");
   }

   public final void openCraft() {
      this.showMessage("此功能尚未开放");
   }

   public final void openRank() {
      this.showMessage("此功能尚未开放");
   }

   public final void openTrade() {
      this.showMessage("此功能尚未开放");
   }

   public final byte currentIndex() {
      return (byte)(this.bubbles.size() - 1);
   }

   public final void release() {
      this.guide.dispose();
      this.quickStar.release();
      this.messageBox.release();
      this.functionMenu.release();
      WidgetRegistry.getInstance().clearAll();
      BaseScreen.clearBuilt();
      this.reader.reset();
   }
}
