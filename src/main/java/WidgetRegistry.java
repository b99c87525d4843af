/*
 * Routes calls to one of fifteen screen singletons chosen by id. Int codes go through typeOfCode,
 * where unknown codes give -1 and the call is dropped. Short ids go through typeOfShort, where
 * unknown ids land on slot 13, and canHandle uses a table of its own. createSlot fetches the
 * screen's instance and stores it in slots, so clearAll reaches only screens that have been routed
 * to at least once.
 */
import javax.microedition.lcdui.Graphics;

public final class WidgetRegistry
  implements Renderable
{
  private static WidgetRegistry instance;

  /**
   * Index i holds the screen createSlot returns for i; slots stay null until routed to.
   */
  private BaseScreen[] slots = new BaseScreen[15];

  public final void clearAll()
  {
    for (int i = 0; i < 15; i++) {
      if (slots[i] != null)
        slots[i].clear();
    }
  }

  /**
   * The single registry is created on the first call and reused afterwards.
   */
  public static WidgetRegistry getInstance()
  {
    if (instance == null) {
      instance = new WidgetRegistry();
    }
    return instance;
  }

  private WidgetRegistry()
  {
  }

  public final String toString() {
    return super.toString() + ", TYPE_NUM =" + 15;
  }

  /**
   * canHandle uses its own table; e.g. 107 maps to slot 5 and that screen decides. Unmapped codes
   * return false without fetching any screen.
   */
  public final boolean canHandle(short a) {
    int i = -1;
    switch (a) {
    case 1:
      i = 10;
      break;
    case 2:
      i = 8;
      break;
    case 131:
      i = 1;
      break;
    case 105:
    case 106:
    case 107:
    case 108:
    case 109:
    case 110:
    case 111:
      i = 5;
      break;
    case 112:
    case 113:
    case 114:
    case 115:
    case 116:
      i = 6;
      break;
    case 132:
    case 133:
    case 134:
    case 135:
    case 136:
    case 137:
    case 138:
    case 139:
    case 140:
      i = 14;
      break;
    case 95:
    case 120:
    case 121:
      i = 7;
    }

    int b = i;
    if (b != -1)
      return createSlot((byte)b).canHandle(a);
    return false;
  }

  /**
   * setEnabled, select and remove use typeOfCode and do nothing for unmapped codes.
   */
  public final void setEnabled(int i, boolean f)
  {
    {
      byte b;
      if ((b = typeOfCode(i)) != -1) {
        BaseScreen s = createSlot(b);
        s.setEnabled(i, f);
      }
    }
  }

  /**
   * render, onEvent and update use typeOfShort, which never returns -1, so the guard always passes
   * and unlisted ids reach slot 13.
   */
  public final void render(Graphics g, short w)
  {
    {
      byte b;
      if ((b = typeOfShort(w)) != -1) {
        BaseScreen s = createSlot(b);
        s.render(g, w);
      }
    }
  }

  public final void onEvent(int a, short w)
  {
    {
      byte b;
      if ((b = typeOfShort(w)) != -1) {
        BaseScreen s = createSlot(b);
        s.onEvent(a, w);
      }
    }
  }

  public final void update(short w)
  {
    {
      byte b;
      if ((b = typeOfShort(w)) != -1) {
        BaseScreen s = createSlot(b);
        s.update(w);
      }
    }
  }

  public final void select(int w)
  {
    {
      byte b;
      if ((b = typeOfCode(w)) != -1) {
        BaseScreen s = createSlot(b);
        s.select(w);
      }
    }
  }

  public final void remove(int w)
  {
    {
      byte b;
      if ((b = typeOfCode(w)) != -1) {
        BaseScreen s = createSlot(b);
        s.remove(w);
      }
    }
  }

  /**
   * Maps int codes to slot indices; e.g. 612 gives 0 and 700 gives -1.
   */
  static byte typeOfCode(int a) {
    int result = -1;
    switch (a) {
    case 453:
    case 456:
    case 457:
    case 459:
    case 460:
    case 588:
      result = 7;
      break;
    case 612:
    case 613:
      result = 0;
      break;
    case 597:
    case 618:
      result = 3;
      break;
    case 610:
    case 611:
      result = 2;
      break;
    case 605:
    case 606:
      result = 10;
      break;
    case 607:
    case 608:
      result = 8;
      break;
    case 633:
    case 635:
      result = 9;
      break;
    case 54:
    case 514:
    case 594:
    case 601:
    case 643:
      result = 11;
      break;
    case 658:
    case 659:
    case 660:
    case 661:
    case 662:
    case 663:
    case 664:
    case 665:
    case 666:
    case 667:
    case 668:
    case 669:
      result = 14;
      break;
    case 654:
    case 655:
    case 656:
      result = 12;
      break;
    case 636:
    case 637:
    case 638:
    case 639:
      result = 4;
      break;
    case 644:
    case 645:
    case 646:
    case 647:
      result = 1;
      break;
    case 550:
    case 551:
    case 552:
    case 553:
    case 554:
    case 555:
    case 556:
    case 557:
    case 558:
    case 559:
    case 561:
      result = 5;
      break;
    case 563:
    case 564:
    case 565:
    case 566:
    case 567:
      result = 6;
    }

    return (byte)result;
  }

  // unknown ids fall back to slot 13
  private static byte typeOfShort(short i) {
    int b = 0;
    switch (i) {
    case 172:
      b = 0;
      break;
    case 174:
      b = 3;
      break;
    case 175:
      b = 4;
      break;
    case 179:
      b = 1;
      break;
    case 180:
      b = 12;
      break;
    case 181:
      b = 14;
      break;
    case 178:
      b = 9;
      break;
    case 173:
      b = 2;
      break;
    case 171:
      b = 10;
      break;
    case 170:
      b = 8;
      break;
    // A default placed mid-switch is still taken only for unlisted ids. Each group ends in break
    // or at the switch's end, so order does not matter.
    default:
      b = 13;
      break;
    case 160:
    case 161:
    case 162:
    case 163:
      b = 5;
      break;
    case 164:
    case 165:
    case 166:
      b = 6;
      break;
    case 136:
    case 140:
      b = 7;
    }

    return (byte)b;
  }

  /**
   * Each call refetches the screen's singleton and overwrites the cached slot. -1 yields null and
   * stores nothing.
   */
  private BaseScreen createSlot(byte b)
  {
    Object a = null;

    switch (b) {
    case 12:
      a = SecretSkillScreen.getInstance();
      break;
    case 11:
      a = CharacterScreen.getInstance();
      break;
    case 7:
      a = EventScreen.getInstance();
      break;
    case 0:
      a = MainScreen.getInstance();
      break;
    case 4:
      a = GasCultivationScreen.getInstance();
      break;
    case 6:
      a = GuildWarScreen.getInstance();
      break;
    case 3:
      a = Timer.getInstance();
      break;
    case 9:
      a = ShopPanel.getInstance();
      break;
    case 13:
      a = DefaultScreen.getInstance();
      break;
    case 14:
      a = HeroBattleScreen.getInstance();
      break;
    case 8:
      a = InfoScreen.getInstance();
      break;
    case 1:
      a = AutoHangPanel.getInstance();
      break;
    case 10:
      a = StatusScreen.getInstance();
      break;
    case 5:
      a = GuildScreen.getInstance();
      break;
    case 2:
      a = Overlay.getInstance();
    }

    if (b != -1) {
      slots[b] = ((BaseScreen)a);
    }

    return (BaseScreen)a;
  }
}
