/*
 * Runs the login flow of a MIDP game. paint draws the screen that the shared AccountMenu mode
 * selects, handleKey moves between those screens and sends requests, and handleMessage decodes the
 * server's replies. Each request is built in the writer after a reset and sent through
 * NetworkClient under a message number. Each reply is read field by field from reader, so every
 * handler must consume fields in the order the server wrote them. The volatile netState passes
 * results from the reply side to the mode-9 paint and key code, which use it to pick dialogs and
 * the next screen. Server lists, the account and password, and the paged notice with its link stay
 * in fields between the reply that fills them and the key press that uses them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class LoginScreen {
    /**
     * Shared AccountMenu singleton that holds the screen state. mode selects what paint and
     * handleKey do, phase and selected track progress and the highlighted menu item, and waiting
     * raises the message overlay. The code passes the current mode as setMode's second argument
     * and later switches on subMode with those same values.
     */
    private AccountMenu state = null;
    private NetworkClient network = null;
    /**
     * Two slots, account name and password. sendLoginRequest and a successful -13 reply fill them,
     * and they are blanked before a registration form opens. getAccountFields returns this same
     * array.
     */
    private String[] accountFields = null;
    /**
     * One row per server, filled by readServerList, with six cells: id, name, address, status
     * name, load and a trailing string. entryRows holds the name, load and status name of the same
     * servers in the same order, and both arrays are passed to showServerList.
     */
    private String[][] serverEntries = null;
    private String[][] entryRows = null;
    /**
     * Result of a -1/-6 reply held until message 23 arrives; -1 means nothing is held. When
     * GameConfig.lastCategory is 0 the reply handler first sends request 23, and the 23 reply
     * copies this value into netState. For any other category the value is applied at once and
     * reset to -1.
     */
    private byte pendingState = -1;
    /**
     * Text from the last reply that carried one. The mode-9 dialogs and the waiting overlay show
     * it, and it is cleared when the overlay is dismissed.
     */
    private String message = "";
    /**
     * Indexed by each server entry's status byte through statusName. There are five names, so a
     * byte outside 0 to 4 maps to an empty string.
     */
    private String[] statusNames = {
        "通畅", "火爆", "繁忙", "满员", "维护"
    };
    /**
     * Prompt shown over the menu screens: 0 for none, 3 asks for user name and password, 10 is the
     * retry prompt drawn by paintPrompt, and 20 reports a finished repair. While it is 3, 10 or 20
     * the login menu drops every key except -5, -6 and -7, which clear it.
     */
    private byte dialogStep = 0;
    private boolean pendingRefresh = false;
    /**
     * Frame count shared by the repair-notice timer and the waiting animation. It wraps to 0 after
     * 16777215 so that it stays non-negative.
     */
    private int frameCounter = 0;
    /**
     * Set once a -32 reply has delivered the notice text and link. Until then startSession asks
     * for them with request 32, and mode 88 shows a waiting animation.
     */
    private boolean sessionReady = false;
    /**
     * True when the -32 body has text to page through. This sends startSession to mode 88 and
     * stops the -34 reply from continuing the session by itself.
     */
    private boolean pagedMode = false;
    private String pageText = "";
    /**
     * Bounds of the drawn link as left, top, right and bottom, rewritten on every mode-88 paint.
     */
    private int[] hitBoxes = new int[4];
    private String url = "";
    private boolean linkFocused = true;
    private boolean ready = false;
    /**
     * Set by the reply handler and read by paint and handleKey. Being volatile, a write made on
     * one thread is seen by threads that read it later.
     */
    private volatile byte netState = 0;
    /**
     * Account string from a result-4 reply. When the user accepts the netState-2 dialog in phase 1
     * of the subMode-3 wait, it goes into the registration form's first field and is then replaced
     * by an empty string.
     */
    private String pendingAccount;
    /**
     * The writer is reset and refilled for each outgoing request. The reader supplies the fields
     * of the reply being handled, in order.
     */
    private DataReader writer;
    private DataReader reader;
    private RichText pager;
    /**
     * Lines per notice page: 270 divided by the font height, truncated. For example 270 / 18 = 15
     * lines.
     */
    private final int pageSize = 270 / GameConfig.fontHeight;
    /**
     * Index of the first notice line on screen. It moves in whole pages, so it stays a multiple of
     * pageSize.
     */
    private int pageOffset = 0;
    /**
     * Set by the menu entry that starts the session. true makes continueSession send request 39,
     * and false makes it open the registration form instead.
     */
    private boolean autoLogin = false;
    /**
     * Successful logins counted across the whole application and sent in requests 2 and 39. When
     * it is non-zero those requests also carry lastAccount.
     */
    private static byte loginCount = 0;
    /**
     * Account of the last successful -2/-7 login, copied from currentAccount.
     */
    private static String lastAccount = "";
    private String currentAccount = "";
    /**
     * False from a -32 reply until the -34 reply arrives, or until paint sees a non-zero netState.
     * While it is false, mode 88 shows a waiting animation and ignores -6.
     */
    private boolean loaded = true;

    
    /**
     * Only accountFields is allocated here. setStreams must supply the writer and reader before
     * any request is sent or reply handled, because those calls use them directly.
     */
    public LoginScreen(NetworkClient network) {
        this.network = network;
        this.accountFields = new String[2];
        this.state = AccountMenu.getInstance();
    }

    
    public final void setStreams(DataReader writer, DataReader reader) {
        this.writer = writer;
        this.reader = reader;
    }

    
    /**
     * Draws one frame for the current mode. In modes 9, 18 and 88 it also advances state: the
     * connect timeout, the delayed start request and the loaded flag all move forward through
     * repeated paint calls, so these screens depend on paint being called again and again.
     */
    public final void paint(Graphics gl) {
        switch (this.state.mode) {
        case 1: {
            this.state.drawRepair(gl);
            paintPrompt(gl);
            break;
        }
        case 3: {
            this.state.drawLogin(gl);
            if (this.dialogStep == 3) {
                Painter.drawDialog(gl, "请输入用户名和密码", (byte) 1);
            } else if (this.dialogStep == 20) {
                Painter.drawDialog(gl, "成功修复网络", null, null);
                if (this.frameCounter < 8) {
                    this.frameCounter++;
                }
                else {
                    this.dialogStep = 0;
                    this.frameCounter = 0;
                }
            }
            paintPrompt(gl);
            break;
        }
        case 4: {
            this.state.drawHelp(gl);
            break;
        }
        case 5: {
            this.state.drawCredits(gl);
            break;
        }
        // Network wait screen. Until a reply sets netState, the progress bar runs. If the bar
        // fills with no answer, netState becomes 11 and keys are unlocked so the user can leave.
        case 9: {
            if (this.netState == 1) {
                Painter.progress = Painter.progressMax;
                Painter.drawConnecting(gl);
            } else if (this.netState == 0) {
                Painter.drawConnecting(gl);
                Painter.drawText("正在尝试网络连接", 120, 160 - (GameConfig.fontHeight << 1), 210, GameConfig.boxHeight, -1, gl.getColor(), gl);
                if (Painter.progress >= Painter.progressMax) {
                    this.netState = 11;
                    GameConfig.keysLocked = false;
                }
                break;
            }
            // s is the dialog text, and drawRequest and drawResponse choose the dialog variant at
            // the end. The timeout text for netState 11 is set first, so it still shows in subMode
            // branches that have no case for 11.
            String s = "";
            boolean drawRequest = false;
            boolean drawResponse = false;
            if (this.netState == 11) {
                s = "网络状况不好，请您尝试修复网络或稍后再试。";
                drawRequest = true;
            }
            // subMode holds the mode this wait was entered from, so the same netState leads to
            // different dialogs and moves in each flow.
            switch (this.state.subMode) {
            case 1: {
                switch (this.netState) {
                case 1: {
                    if (GameConfig.debugMode) {
                        // the list read with this login (-39, -2): with none given the canvas has no
                        // list, and loggedIn makes state 6 pick its row 0
                        this.network.showServerList(this.serverEntries, this.entryRows, false);
                    }
                    else {
                        // With debugMode off, a success shows the account name and password from
                        // slotNames. Because both flags are set and netState is 1, the dialog at
                        // the end offers only the enter-game key.
                        s = new StringBuffer().append("注册成功！用户名：").append(GameConfig.slotNames[0]).append("密码：").append(GameConfig.slotNames[1]).append("  为保护账号安全请尽快前往个人中心设置高密。").toString();
                        drawRequest = true;
                        drawResponse = true;
                        break;
                    }
                    break;
                }
                case 2: {
                    s = this.message;
                    drawRequest = true;
                    drawResponse = true;
                    break;
                }
                case 3: {
                    s = this.message;
                    drawResponse = true;
                    break;
                }
                case 20: {
                    Painter.drawDialog(gl, this.message, "下载", "进入游戏");
                    break;
                }
                case 21: {
                    Painter.drawDialog(gl, this.message, "下载", null);
                    break;
                }
                }
                break;
            }
            case 3: {
                // Phase tells the subMode-3 flows apart. Phase 1 is set by continueSession and by
                // the registration-form paths in handleKey, and phase 0 by the rest.
                if (this.state.phase == 0) {
                    switch (this.netState) {
                    case 1: {
                        // In phase 0 a success moves straight to mode 6 with no dialog.
                        this.state.setMode((byte) 6, (byte) 3);
                        break;
                    }
                    case 2:
                    case 3: {
                        s = this.message;
                        drawRequest = true;
                        break;
                    }
                    case 20: {
                        Painter.drawDialog(gl, this.message, "下载", "进入游戏");
                        break;
                    }
                    case 21: {
                        Painter.drawDialog(gl, this.message, "下载", null);
                        break;
                    }
                    }
                    break;
                }
                if (this.state.phase == 1) {
                    switch (this.netState) {
                    case 1: {
                        // In phase 1 a success sends request 22 from inside paint and switches to
                        // the subMode-1 wait.
                        this.state.phase = 0;
                        this.loginAndEnter();
                        break;
                    }
                    case 2: {
                        s = this.message;
                        drawRequest = true;
                        drawResponse = true;
                        break;
                    }
                    case 3: {
                        s = this.message;
                        drawRequest = true;
                        break;
                    }
                    case 20: {
                        Painter.drawDialog(gl, this.message, "下载", "进入游戏");
                        break;
                    }
                    case 21: {
                        Painter.drawDialog(gl, this.message, "下载", null);
                        break;
                    }
                    }
                    break;
                }
                break;
            }
            case 6: {
                switch (this.netState) {
                case 1: {
                    this.state.setMode((byte) 7, (byte) 6);
                    break;
                }
                case 3: {
                    s = "获取失败";
                    drawRequest = true;
                    break;
                }
                }
                break;
            }
            case 7: {
                switch (this.netState) {
                case 1: {
                    this.state.setMode((byte) 7, (byte) 9);
                    s = "删除成功";
                    drawRequest = true;
                    break;
                }
                case 3: {
                    s = "删除失败";
                    drawRequest = true;
                    break;
                }
                }
                break;
            }
            case 8: {
                switch (this.netState) {
                case 1: {
                    this.state.setMode((byte) 7, (byte) 8);
                    break;
                }
                case 2: {
                    s = "角色名已存在";
                    drawRequest = true;
                    break;
                }
                case 3: {
                    s = "创建失败";
                    drawRequest = true;
                    break;
                }
                }
                break;
            }
            case 19: {
                s = this.message;
                drawResponse = true;
                break;
            }
            }
            // When both flags are set, a success gets a single enter-game key and anything else
            // gets variant 3. Only drawRequest gives variant 0, only drawResponse gives variant 1,
            // and neither gives a dialog with no keys.
            if (drawRequest && drawResponse) {
                if (this.netState == 1) {
                    Painter.drawDialog(gl, s, null, "进入游戏");
                    break;
                }
                Painter.drawDialog(gl, s, (byte) 3);
                break;
            }
            else {
                if (drawRequest) {
                    Painter.drawDialog(gl, s, (byte) 0);
                    break;
                }
                if (drawResponse) {
                    Painter.drawDialog(gl, s, (byte) 1);
                    break;
                }
                Painter.drawDialog(gl, s, null, null);
                break;
            }
        }
        // Delays the start request. Each paint adds one to pendingAction while it is below 10; the
        // next paint sends the request and opens the subMode-3 wait. Counting from 0, that is ten
        // frames of delay.
        case 18: {
            if (this.state.pendingAction < 10) {
                this.state.pendingAction++;
                break;
            }
            this.sendStart();
            this.state.setMode((byte) 9, (byte) 3);
            break;
        }
        case 19: {
            AccountMenu.drawInfo(gl);
            break;
        }
        case 88: {
            // Centres the game image vertically on a 320-pixel-high screen. Anchor 17 is
            // HCENTER|TOP, so x 120 is the image's horizontal centre.
            gl.drawImage(GameConfig.gameImage, 120, (320 - GameConfig.gameImage.getHeight()) >> 1, 17);
            Painter.drawTitle(this.pageText, gl);
            if (this.pager != null) {
                // Draws lines pageOffset to pageOffset + pageSize - 1, capped at lineCount. For
                // example, with 15 lines a page and 31 lines, the third page starts at 30 and its
                // end is capped to 31.
                this.pager.draw(10, 35, this.pageOffset, (this.pageOffset + this.pageSize - 1 > this.pager.lineCount()) ? this.pager.lineCount() : (this.pageOffset + this.pageSize - 1), gl, -1, false);
                // Shows the current page, a short separator and the total page count, which is
                // lineCount / pageSize rounded up and at least 1. With 31 lines at 15 a page, 31 %
                // 15 = 1, so the total is 31 / 15 + 1 = 3.
                Painter.drawNumber(110, 265, this.pageOffset / this.pageSize + 1, gl);
                if (this.pager.lineCount() <= this.pageSize) {
                    Painter.drawNumber(130, 265, 1, gl);
                }
                else if (this.pager.lineCount() % this.pageSize == 0) {
                    Painter.drawNumber(130, 265, this.pager.lineCount() / this.pageSize, gl);
                }
                else {
                    Painter.drawNumber(130, 265, this.pager.lineCount() / this.pageSize + 1, gl);
                }
                gl.setColor(16777215);
                gl.drawLine(120, 270, 125, 265);
                // The link's y is lineCount lines below y 35, measured from the full text rather
                // than from the visible page. Its box goes into hitBoxes, and when focused it is
                // underlined one pixel below the line height.
                final int n = this.pager.lineCount() * GameConfig.fontHeight + 35;
                gl.setColor(7590856);
                gl.drawString(this.url, 10, n, 0);
                this.hitBoxes[0] = 10;
                this.hitBoxes[1] = n;
                this.hitBoxes[2] = 10 + GameConfig.defaultFont.stringWidth(this.url);
                this.hitBoxes[3] = n + GameConfig.fontHeight + 1;
                if (this.linkFocused) {
                    gl.setColor(16776960);
                    gl.drawLine(10, n + GameConfig.fontHeight + 1, 10 + GameConfig.defaultFont.stringWidth(this.url), n + GameConfig.fontHeight + 1);
                }
            }
            Painter.drawSoftKeys("同意", "返回", gl);
            if (this.linkFocused) {
                Painter.drawHint("0键查看", gl);
            }
            // Both waits use the same counter, so if the session text has not arrived and a -34
            // reply is also pending, the animation steps twice per frame.
            if (!this.sessionReady) {
                Painter.drawWaiting(gl, this.frameCounter);
                ++this.frameCounter;
                if (this.frameCounter > 16777215) {
                    this.frameCounter = 0;
                }
            }
            if (!this.loaded) {
                Painter.drawWaiting(gl, this.frameCounter);
                ++this.frameCounter;
                if (this.frameCounter > 16777215) {
                    this.frameCounter = 0;
                }
                if (this.netState != 0) {
                    this.loaded = true;
                }
            }
            break;
        }
        }
        // Draws the reply message with an OK key over any mode except 3. handleKey dismisses it.
        if (this.state != null && this.state.waiting && this.state.mode != 3) {
            Painter.drawDialog(gl, this.message, "确定", null);
        }
    }

    
    /**
     * Shared by modes 1 and 3 to draw the retry prompt over their screen when dialogStep is 10.
     */
    private void paintPrompt(Graphics gl) {
        if (this.dialogStep == 10) {
            Painter.drawDialog(gl, "网络不好，点击确认将会重新尝试注册", (byte)0);
        }
    }

    
    /**
     * Routes a key press by mode. The message overlay takes the key first: -5, -6 or -7 clears it,
     * and outside mode 9 the key stops there. In mode 9 the same press also reaches the result
     * handling below, so one press both clears the message and acts on netState.
     */
    public final void handleKey(int n) {
        if (this.state.waiting) {
            if (n == -5 || n == -6) {
                // Dismissing the overlay in phase 6 of the login menu also resets menuDirection,
                // which later requests send as their first byte, and returns to phase 0.
                if (this.state.mode == 3 && this.state.phase == 6) {
                    GameConfig.menuDirection = 0;
                    this.state.phase = 0;
                }
                this.message = "";
                this.state.waiting = false;
            }
            if (n == -7) {
                this.message = "";
                this.state.waiting = false;
            }
            if (this.state.mode != 9) {
                return;
            }
        }
        switch (this.state.mode) {
        case 1: {
            if (this.dialogStep == 0 && this.state.step == 0) {
                final byte action;
                if ((action = this.state.handleKey(n)) != -1) {
                    // getThreshold turns the menu action into a case number, taking into account
                    // whether a saved account exists. Each case below handles one entry.
                    switch (AccountMenu.getThreshold(AccountMenu.hasSavedAccount(), action)) {
                    case 3: {
                        // Starts a network repair: the menu moves to step 4, with its tick count
                        // and Session.stage zeroed, before beginRepair is called.
                        this.state.step = 4;
                        Session.stage = 0;
                        this.state.repairTicks = 0;
                        this.network.beginRepair();
                        break;
                    }
                    case 0: {
                        // Entries that need the server do nothing while isConnected returns false.
                        if (this.network.isConnected()) {
                            this.autoLogin = true;
                            this.startSession();
                            break;
                        }
                        break;
                    }
                    case 6: {
                        this.network.showServerList(null, null, true);
                        break;
                    }
                    case 4: {
                        this.state.setMode((byte) 4, (byte) 1);
                        break;
                    }
                    case 2: {
                        // Quick entry works only when no account is saved. It sends request 22
                        // with the slotNames credentials and opens the subMode-1 wait with
                        // debugMode set, which changes how that wait handles success and failure
                        // keys.
                        if (this.network.isConnected() && GameConfig.noSavedAccount) {
                            this.enterGame();
                            GameConfig.debugMode = true;
                            this.state.setMode((byte) 9, (byte) 1);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        GameConfig.firstLaunch = false;
                        this.state.setMode((byte) 3, (byte) 1);
                        break;
                    }
                    }
                    return;
                }
            }
            else if (this.dialogStep != 0 && (n == -6 || n == -5 || n == -7)) {
                this.dialogStep = 0;
                return;
            }
            break;
        }
        case 3: {
            if (this.state.phase == 0) {
                if (this.dialogStep == 3 || this.dialogStep == 10 || this.dialogStep == 20) {
                    if (n == -7 || n == -5 || n == -6) {
                        this.dialogStep = 0;
                        return;
                    }
                    return;
                }
                else {
                    if (n == -7) {
                        this.state.phase = 0;
                        this.state.setMode((byte) 1, (byte) 3);
                        return;
                    }
                    switch (n) {
                    case -5:
                    case -6: {
                        switch (this.state.selected) {
                        case 0:
                        case 1: {
                            // Items 0 and 1 open the same login form, kind 3, titled for user
                            // login.
                            NetworkClient.showForm(this, this.state, (byte) 3, "用户登录");
                            return;
                        }
                        case 6: {
                            // Item 6 resets the connection and raises prompt 20, which paint
                            // removes by itself after nine frames.
                            this.dialogStep = 20;
                            NetworkClient.resetConnection();
                            return;
                        }
                        case 2: {
                            // Item 2 logs in with the stored credentials. If either slot is empty
                            // it shows prompt 3 instead of sending. A leftover non-zero dialogStep
                            // is cleared first, and that press sends nothing.
                            if (this.network.isConnected()) {
                                if (this.dialogStep != 0) {
                                    this.dialogStep = 0;
                                    return;
                                }
                                if (StringUtil.isEmpty(GameConfig.slotNames[0]) || StringUtil.isEmpty(GameConfig.slotNames[1])) {
                                    this.dialogStep = 3;
                                    return;
                                }
                                this.sendStart();
                                this.state.setMode((byte) 9, (byte) 3);
                                this.state.panel = null;
                                return;
                            }
                            break;
                        }
                        case 3: {
                            if (this.network.isConnected()) {
                                // Item 3 starts the session without auto login, so once the notice
                                // exchange is done continueSession ends at the registration form.
                                this.autoLogin = false;
                                this.startSession();
                                return;
                            }
                            break;
                        }
                        case 4:
                        case 5: {
                            if (this.network.isConnected()) {
                                this.state.setMode((byte) 19, (byte) 3);
                                return;
                            }
                            break;
                        }
                        case 7: {
                            // Item 7 starts a repair from the login menu and records it as phase
                            // 7.
                            this.network.beginRepair();
                            this.state.phase = 7;
                            this.state.repairTicks = 0;
                            Session.stage = 0;
                            return;
                        }
                        }
                        break;
                    }
                    case -3: {
                        // -3 steps back one item but never below 1, so item 0 can be reached only
                        // with -1.
                        if (this.state.selected > 1) {
                            --this.state.selected;
                            return;
                        }
                        break;
                    }
                    case -1: {
                        if (this.state.selected != 0) {
                            // -1 from items 4 to 7 jumps back three, so 5 becomes 2. From any
                            // other non-zero item it steps back one.
                            if (this.state.selected <= 3 + 4 && this.state.selected >= 4) {
                                this.state.selected -= 3;
                                return;
                            }
                            --this.state.selected;
                            return;
                        }
                        break;
                    }
                    case 1: {
                        this.state.phase = 0;
                        this.state.setMode((byte) 1, (byte) 3);
                        return;
                    }
                    case -2: {
                        // the last item is length - 1, as for the right key
                        if (this.state.selected < GameConfig.loginItems.length - 1) {
                            // -2 from items 2 to 4 jumps forward three, so 3 becomes 6. Otherwise
                            // it steps forward one.
                            if (this.state.selected < 5 && this.state.selected > 1) {
                                this.state.selected += 3;
                                return;
                            }
                            ++this.state.selected;
                            return;
                        }
                        break;
                    }
                    case -4: {
                        if (this.state.selected < GameConfig.loginItems.length - 1) {
                            ++this.state.selected;
                            return;
                        }
                        break;
                    }
                    }
                }
            }
            break;
        }
        case 4: {
            this.state.handleHelpKey(n);
            break;
        }
        case 5: {
            this.state.handleCreditsKey(n);
            break;
        }
        case 19: {
            this.state.setMode((byte) 1, (byte) 1);
            break;
        }
        case 88: {
            // Mode 88 ignores keys while disconnected. -7 returns to the mode stored in subMode.
            if (!this.network.isConnected()) {
                return;
            }
            if (n == -7) {
                this.state.setMode(this.state.subMode, (byte) 88);
            }
            // -6 continues only after the -34 reply has set loaded. The paging checks stop -1/-3
            // at the first page and stop -2/-4 at the page that holds the last line.
            if (n == -6 && this.loaded) {
                this.continueSession();
            }
            if (n == -1 || n == -3) {
                if (this.pageOffset > 0) {
                    this.pageOffset -= this.pageSize;
                }
            }
            else if ((n == -2 || n == -4) && this.pageOffset + this.pageSize < this.pager.lineCount()) {
                this.pageOffset += this.pageSize;
            }
            // Key code 48 is the character '0' named in the hint. platformRequest asks the device
            // to open the link, and any exception it throws is discarded, so the screen stays as
            // it is.
            if (n == 48 && this.linkFocused) {
                try {
                    ((MIDlet)GameMIDlet.getInstance()).platformRequest(this.url);
                }
                catch (Exception ex) {}
            }
            break;
        }
        case 9: {
            // A netState of 0 or less means no result yet, so keys are ignored until a reply or
            // the timeout sets it.
            if (this.netState <= 0) {
                return;
            }
            if (this.netState == 11) {
                // After the timeout any key returns to the main menu with netState back at 0, so
                // the next wait starts in the connecting state.
                this.netState = 0;
                this.state.phase = 0;
                this.state.setMode((byte) 1, (byte) 9);
                return;
            }
            if (this.netState == 20) {
                // For netState 20, -5 or -6 opens the update link. -7 continues without updating:
                // in the debugMode flow it turns the result into a success, and otherwise it shows
                // the server list read with the reply. For netState 21 only the link is offered.
                if (n == -6 || n == -5) {
                    ImageLoader.openLink(GameMIDlet.getInstance(), GameConfig.updateUrl);
                    return;
                }
                if (n == -7) {
                    if (GameConfig.debugMode) {
                        this.netState = 1;
                        return;
                    }
                    this.network.showServerList(this.serverEntries, this.entryRows, false);
                    return;
                }
            }
            else if (this.netState == 21) {
                if (n == -6 || n == -5) {
                    ImageLoader.openLink(GameMIDlet.getInstance(), GameConfig.updateUrl);
                    return;
                }
            }
            else if (this.state.subMode == 3) {
                if (n == -6 || n == -5) {
                    // In the subMode-3 wait, accept quits the application when netState is 4.
                    if (this.netState == 4) {
                        GameMIDlet.getInstance().quit();
                        return;
                    }
                    if (this.state.phase == 1) {
                        // In phase 1, accepting a failed result reopens the registration form. For
                        // result 4 the account from the reply is filled in and then consumed, so
                        // it is not offered again.
                        if (this.netState != 1) {
                            if (this.netState == 2 && this.pendingAccount != null) {
                                this.accountFields[0] = this.pendingAccount;
                                this.pendingAccount = "";
                            }
                            else {
                                this.accountFields[0] = "";
                            }
                            NetworkClient.showForm(this, this.state, (byte) 18, "UC帐号注册");
                            this.state.setMode((byte) 3, (byte) 9);
                            this.state.phase = 1;
                            return;
                        }
                    }
                    else {
                        if (this.state.phase != 0) {
                            return;
                        }
                        if (this.netState == 2 || this.netState == 3) {
                            this.state.setMode((byte) 3, (byte) 9);
                            return;
                        }
                    }
                }
                else if (n == -7) {
                    if (this.state.phase != 1) {
                        return;
                    }
                    if (this.netState != 1) {
                        this.accountFields[0] = "";
                        this.accountFields[1] = "";
                        NetworkClient.showForm(this, this.state, (byte) 18, "UC帐号注册");
                        this.state.setMode((byte) 3, (byte) 9);
                        this.state.phase = 1;
                        return;
                    }
                    if (this.netState == 1) {
                        this.state.phase = 0;
                        this.loginAndEnter();
                        return;
                    }
                    if (this.netState == 3) {
                        this.state.setMode((byte) 3, (byte) 9);
                        return;
                    }
                }
                else if (n != -1000 && this.netState == 1) {
                    this.state.phase = 0;
                    return;
                }
            }
            else if (this.state.subMode == 1) {
                // In subMode 1, debugMode marks waits opened by quick entry or loginAndEnter. Each
                // accept or -7 here clears it after acting on netState.
                if (n == -6 || n == -5) {
                    if (this.netState == 4) {
                        GameMIDlet.getInstance().quit();
                    }
                    else if (this.netState == 1) {
                        this.loginAndEnter();
                    }
                    else if (this.netState == 2) {
                        // Accepting a failure in a debugMode wait returns to the main menu.
                        // Otherwise phase is set to 1 before going back to mode subMode, with 3
                        // passed as the second argument.
                        if (GameConfig.debugMode) {
                            this.state.setMode((byte) 1, (byte) 9);
                            GameConfig.debugMode = false;
                        }
                        else {
                            this.state.phase = 1;
                            this.state.setMode(this.state.subMode, (byte) 3);
                        }
                    }
                    else if (this.netState == 3) {
                        this.state.phase = 0;
                        this.state.setMode((byte) 1, (byte) 9);
                    }
                    if (GameConfig.debugMode) {
                        GameConfig.debugMode = false;
                        return;
                    }
                    return;
                }
                else if (n == -7) {
                    if (this.netState == 1) {
                        this.loginAndEnter();
                    }
                    else if (this.netState == 2) {
                        // -7 after a failure blanks both form fields and, outside the debugMode
                        // flow, opens the user registration form of kind 4.
                        this.accountFields[0] = "";
                        this.accountFields[1] = "";
                        if (!GameConfig.debugMode) {
                            NetworkClient.showForm(this, this.state, (byte) 4, "用户注册");
                        }
                        this.state.setMode((byte) 1, (byte) 9);
                    }
                    else {
                        if (this.netState == 3) {
                            this.state.phase = 0;
                        }
                        this.state.setMode((byte) 1, (byte) 9);
                    }
                    if (GameConfig.debugMode) {
                        GameConfig.debugMode = false;
                        return;
                    }
                    return;
                }
            }
            else {
                // For any other subMode, every key returns to the mode stored in subMode.
                this.state.setMode(this.state.subMode, (byte) 9);
            }
            break;
        }
        }
    }

    
    /**
     * Sends request 22 with the slotNames credentials, opens the subMode-1 wait with debugMode
     * set, and marks the player as logged in. loggedIn later makes a -1/-6 success reset
     * selectedIndex to 0.
     */
    private void loginAndEnter() {
        this.enterGame();
        GameConfig.debugMode = true;
        this.state.setMode((byte) 9, (byte) 1);
        GameConfig.loggedIn = true;
    }

    
    /**
     * Decodes one server reply by its message number, reading reader fields in the order the
     * server wrote them; a missed or extra read would shift every field after it. Most replies end
     * by setting netState, message or state.waiting, which the next paint and key press act on.
     */
    public final void handleMessage(int msgType) {
        switch (msgType) {
        // Messages -26 to -31 share one layout: a byte that is skipped, then a message shown in
        // the overlay.
        case -31: {
            this.reader.readByte();
            this.message = this.reader.readString();
            this.state.waiting = true;
            break;
        }
        case -30: {
            this.reader.readByte();
            this.message = this.reader.readString();
            this.state.waiting = true;
            break;
        }
        case -29: {
            this.reader.readByte();
            this.message = this.reader.readString();
            this.state.waiting = true;
            break;
        }
        case -28: {
            this.reader.readByte();
            this.message = this.reader.readString();
            this.state.waiting = true;
            break;
        }
        case -27: {
            this.reader.readByte();
            this.message = this.reader.readString();
            this.state.waiting = true;
            break;
        }
        case -26: {
            this.reader.readByte();
            this.message = this.reader.readString();
            this.state.waiting = true;
            break;
        }
        case -9: {
            return;
        }
        // Second half of the -1/-6 exchange. It stores the text as pendingMessage, which later
        // requests carry, and publishes the held pendingState to netState.
        case 23: {
            GameConfig.pendingMessage = this.reader.readString();
            this.netState = this.pendingState;
            break;
        }
        case 24: {
            // Result 1 skips two strings and replies with an empty request 9. Any other result
            // returns to the main menu with 16 passed as setMode's second argument.
            if (this.reader.readByte() == 1) {
                this.reader.readString();
                this.reader.readString();
                this.writer.reset();
                NetworkClient.getInstance().send(9, this.writer.toByteArray());
                return;
            }
            this.state.setMode((byte) 1, (byte) 16);
            break;
        }
        case -39: {
            final byte result;
            // On a -39 success, loginCount rises, the account name and password from the reply go
            // into slotNames, the server list is read, and loginAndEnter sends request 22 at once.
            // On failure the message comes first; results 2 and 3 then carry an update link, and
            // result 4 carries an account string.
            if ((result = this.reader.readByte()) == 1) {
                GameConfig.networkBusy = true;
                if (++LoginScreen.loginCount > 127) {
                    LoginScreen.loginCount = 127;
                }
                GameConfig.slotNames[0] = this.reader.readString();
                GameConfig.slotNames[1] = this.reader.readString();
                this.readServerList();
                this.netState = 1;
                this.state.phase = 0;
                this.loginAndEnter();
                return;
            }
            GameConfig.networkBusy = false;
            this.message = this.reader.readString();
            if (result == 2) {
                GameConfig.updateUrl = this.reader.readString();
                // Result 2 carries a server list after the link. It is read so that the continue
                // choice for netState 20 can show it.
                this.netState = 20;
                this.readServerList();
                break;
            }
            if (result == 3) {
                GameConfig.updateUrl = this.reader.readString();
                this.netState = 21;
                break;
            }
            if (result == 4) {
                this.pendingAccount = this.reader.readString();
                this.netState = 2;
                break;
            }
            if (result == 0) {
                this.state.waiting = true;
                this.netState = 3;
            }
            break;
        }
        case -16:
        case -8: {
            final byte result;
            // On success, a state byte read as an int is pushed, the address string goes to
            // GameEngine.connectTo, and netState becomes 1. Any result other than 1, 2 or 3 ends
            // as netState 2.
            if ((result = this.reader.readByte()) == 1) {
                GameConfig.pushState((byte)this.reader.readInt());
                final String address = this.reader.readString();
                GameEngine.getInstance().connectTo(address);
                this.netState = 1;
                break;
            }
            this.message = this.reader.readString();
            if (result == 2) {
                GameConfig.updateUrl = this.reader.readString();
                this.netState = 20;
                this.readServerList();
                break;
            }
            if (result == 3) {
                GameConfig.updateUrl = this.reader.readString();
                this.netState = 21;
                break;
            }
            this.netState = 2;
            break;
        }
        case -7:
        case -2: {
            final byte result;
            // On success, the account sent with request 2 becomes lastAccount, one string is
            // skipped, and the account name and password from the reply go into slotNames. Unlike
            // -39, this only sets netState 1 and leaves the next step to the wait screen.
            if ((result = this.reader.readByte()) == 1) {
                if (++LoginScreen.loginCount > 127) {
                    LoginScreen.loginCount = 127;
                }
                LoginScreen.lastAccount = this.currentAccount;
                this.reader.readString();
                GameConfig.slotNames[0] = this.reader.readString();
                GameConfig.slotNames[1] = this.reader.readString();
                this.readServerList();
                this.netState = 1;
                break;
            }
            this.message = this.reader.readString();
            if (result == 2) {
                GameConfig.updateUrl = this.reader.readString();
                this.netState = 20;
                this.readServerList();
                break;
            }
            if (result == 3) {
                GameConfig.updateUrl = this.reader.readString();
                this.netState = 21;
                break;
            }
            if (result == 4) {
                this.pendingAccount = this.reader.readString();
                this.netState = 2;
                break;
            }
            if (result == 0) {
                this.state.waiting = true;
                this.netState = 3;
                break;
            }
            break;
        }
        case -6:
        case -1: {
            if (GameConfig.lastCategory == 0) {
                // With category 0, request 23 is sent before the result byte is read: the platform
                // property (or "null"), byte 40, the changed version joined by "#" to the account
                // name, and pendingMessage.
                GameConfig.pushState((byte) 1);
                GameConfig.popStateAfterSend = true;
                this.writer.reset();
                this.writer.writeBoolean(true);
                final String property;
                if ((property = System.getProperty("microedition.platform")) != null) {
                    this.writer.write(property);
                }
                else {
                    this.writer.write("null");
                }
                this.writer.writeByte((byte)40);
                // version string with its last two characters replaced by a fixed number
                final String ver = GameConfig.getVersion();
                final String s = ver.substring(0, ver.length() - 2) + 10122117;
                this.writer.write(s + "#" + GameConfig.slotNames[0]);
                this.writer.write(GameConfig.pendingMessage);
                NetworkClient.getInstance().send(23, this.writer.toByteArray());
            }
            final byte result;
            // Success stores the server list and shows it at once. pendingState records the
            // outcome: 1 on success, 20 or 21 with an update link, 2 for result 0. Any other
            // result leaves pendingState as it was.
            if ((result = this.reader.readByte()) == 1) {
                this.readServerList();
                this.pendingState = 1;
                if (GameConfig.loggedIn) {
                    this.state.selectedIndex = 0;
                }
                this.network.showServerList(this.serverEntries, this.entryRows, false);
            } else {
                this.message = this.reader.readString();
                if (result == 2) {
                    GameConfig.updateUrl = this.reader.readString();
                    this.readServerList();
                    this.pendingState = 20;
                } else if (result == 3) {
                    GameConfig.updateUrl = this.reader.readString();
                    this.pendingState = 21;
                } else if (result == 0) {
                    this.pendingState = 2;
                }
            }
            // Without the 23 round trip this reply's result applies at once, after it was read.
            if (GameConfig.lastCategory != 0) {
                if (this.pendingState != -1) {
                    this.netState = this.pendingState;
                }
                this.pendingState = -1;
            }
            break;
        }
        case -5: {
            this.reader.readByte();
            break;
        }
        case -34: {
            // The -34 reply ends the notice exchange. When there is nothing to page through, the
            // session continues at once without waiting for a key.
            this.pendingRefresh = false;
            this.reader.readByte();
            this.loaded = true;
            if (!this.pagedMode) {
                this.continueSession();
                break;
            }
            break;
        }
        case -33: {
            // Shows the reply message in the overlay and sets netState to 1.
            this.message = this.reader.readString();
            this.state.waiting = true;
            this.netState = 1;
            return;
        }
        case -32: {
            this.dialogStep = 0;
            this.pageText = this.reader.readString();
            final String pageBody;
            // a leading space means there is no text to page through
            if ((pageBody = this.reader.readString()).charAt(0) == ' ') {
                this.pagedMode = false;
            }
            else {
                this.pagedMode = true;
                this.state.setMode((byte) 88, this.state.subMode);
                // A paged body becomes a RichText 228 wide in white (0xFFFFFF), and the screen
                // switches to mode 88 at once while keeping subMode.
                this.pager = new RichText(pageBody, 0xFFFFFF, (short)228);
            }
            this.url = new StringBuffer().append("http://").append(this.reader.readString()).toString();
            this.sessionReady = true;
            this.loaded = false;
            this.writer.reset();
            NetworkClient.getInstance().send(34, this.writer.toByteArray());
            break;
        }
        case -22: {
            final byte result;
            // Result 0 clears debugMode, sends the start request again and reopens the subMode-3
            // wait. Results 1 and 2 read the same fields: mail flag, the slot-2 number, a state
            // byte, the address, and the pending action. Result 2 also starts with a message and
            // an update link and ends at netState 20. Result 3 ends at 21, and any other result
            // changes nothing.
            if ((result = this.reader.readByte()) == 0) {
                this.reader.readString();
                this.netState = 2;
                GameConfig.debugMode = false;
                this.sendStart();
                this.state.setMode((byte) 9, (byte) 3);
                break;
            }
            if (result == 2) {
                this.message = this.reader.readString();
                GameConfig.updateUrl = this.reader.readString();
                GameConfig.hasNewMail = this.reader.readBoolean();
                GameConfig.slotNames[2] = Integer.toString(this.reader.readInt());
                GameConfig.pushState(this.reader.readByte());
                final String address = this.reader.readString();
                GameEngine.getInstance().connectTo(address);
                GameConfig.pendingAction = this.reader.readInt();
                GameConfig.defaultStats[0] = Integer.toString(GameConfig.pendingAction);
                this.netState = 20;
                break;
            }
            if (result == 1) {
                GameConfig.hasNewMail = this.reader.readBoolean();
                GameConfig.slotNames[2] = Integer.toString(this.reader.readInt());
                GameConfig.pushState(this.reader.readByte());
                GameEngine.getInstance().connectTo(this.reader.readString());
                GameConfig.pendingAction = this.reader.readInt();
                GameConfig.defaultStats[0] = Integer.toString(GameConfig.pendingAction);
                this.netState = 1;
                break;
            }
            if (result == 3) {
                this.message = this.reader.readString();
                GameConfig.updateUrl = this.reader.readString();
                this.netState = 21;
                return;
            }
            return;
        }
        case -21:
        case -20: {
            // -20 and -21 show the reply message in the overlay and count as a success.
            this.message = this.reader.readString();
            this.state.waiting = true;
            this.netState = 1;
            break;
        }
        case -17:
        case -14: {
            // -14 and -17 skip a byte and report failure 2 with the reply message.
            this.reader.readByte();
            this.netState = 2;
            this.message = this.reader.readString();
            break;
        }
        case -13: {
            final byte result;
            // Result 1 logs in straight away with the returned account name and password, an empty
            // code, type 0 and an empty extra string. Any other result skips the reason and opens
            // the registration form with blank fields.
            if ((result = this.reader.readByte()) == 1) {
                GameConfig.networkBusy = true;
                this.accountFields[0] = this.reader.readString();
                this.accountFields[1] = this.reader.readString();
                this.sendLoginRequest(this.accountFields[0], this.accountFields[1], "", (byte) 0, "");
                return;
            }
            GameConfig.networkBusy = false;
            this.reader.readString();
            this.accountFields[0] = "";
            this.accountFields[1] = "";
            NetworkClient.showForm(this, this.state, (byte) 18, "UC账号注册");
            break;
        }
        }
    }

    
    /**
     * Reads, in order: the new-mail flag, a number kept as slotNames[2], the entry count, six
     * fields per entry, and three trailing strings that are discarded. Session.save runs once the
     * first two fields are stored, before the entries are read.
     */
    private void readServerList() {
        GameConfig.hasNewMail = this.reader.readBoolean();
        GameConfig.slotNames[2] = String.valueOf(this.reader.readInt());
        if (AccountMenu.enabled) {
            Session.save();
        }
        else {
            // save without the credentials, then restore them
            final String s = GameConfig.slotNames[0];
            final String s2 = GameConfig.slotNames[1];
            GameConfig.slotNames[0] = "";
            GameConfig.slotNames[1] = "";
            Session.save();
            GameConfig.slotNames[0] = s;
            GameConfig.slotNames[1] = s2;
        }
        final int count = this.reader.readInt();
        // A negative count gives empty arrays rather than a NegativeArraySizeException. For
        // example, a count of 3 gives a 3-by-6 and a 3-by-3 array.
        this.serverEntries = new String[count < 0 ? 0 : count][6];
        this.entryRows = new String[this.serverEntries.length][3];
        // An exception while reading ends the loop and is dropped. Rows not reached keep null
        // cells, and the trailing strings are not read.
        try {
            for (int i = 0; i < this.serverEntries.length; ++i) {
                final int id = this.reader.readInt();
                final String name = this.reader.readString();
                final String address = this.reader.readString();
                final byte status = this.reader.readByte();
                final byte load = this.reader.readByte();
                final String extra = this.reader.readString();
                this.serverEntries[i][0] = String.valueOf(id);
                this.serverEntries[i][1] = name;
                this.serverEntries[i][2] = address;
                this.serverEntries[i][3] = this.statusName(status);
                this.serverEntries[i][4] = String.valueOf(load);
                this.serverEntries[i][5] = extra;
                this.entryRows[i][0] = name;
                this.entryRows[i][1] = String.valueOf(load);
                this.entryRows[i][2] = this.statusName(status);
            }
            this.reader.readString();
            this.reader.readString();
            this.reader.readString();
        }
        catch (Exception ex) {}
    }

    
    private String statusName(byte status) {
        if (status < 0 || status >= this.statusNames.length) {
            return "";
        }
        return this.statusNames[status];
    }

    
    /**
     * Drops references and resets the shared menu. state and network become null, so paint,
     * handleKey and most other methods throw NullPointerException if called afterwards.
     */
    public final void clear() {
        this.serverEntries = null;
        this.entryRows = null;
        this.accountFields = null;
        this.hitBoxes = null;
        this.url = null;
        this.currentAccount = null;
        this.pendingAccount = null;
        this.pager = null;
        this.state.reset();
        this.network = null;
        this.state = null;
    }

    
    /**
     * Clears GameEngine.visible and returns to the main menu, passing the mode it left as the
     * second argument.
     */
    public final void retry() {
        GameEngine.visible = false;
        this.network.isConnected();
        this.state.setMode((byte) 1, this.state.mode);
    }

    
    /**
     * Opens the wait screen with -9 as the second argument, which matches none of paint's subMode
     * branches, then sends the start request again.
     */
    public final void loginAgain() {
        this.state.setMode((byte) 9, (byte) (-9));
        this.sendStart();
    }

    
    public final String[] getAccountFields() {
        return this.accountFields;
    }

    
    /**
     * Resets the animation counter, then takes one of three paths. Without the notice it asks for
     * it with request 32 and waits in mode 9. With a paged notice it opens mode 88. Otherwise it
     * continues the session directly.
     */
    private void startSession() {
        this.frameCounter = 0;
        if (!this.sessionReady) {
            this.writer.reset();
            NetworkClient.getInstance().send(32, this.writer.toByteArray());
            this.state.setMode((byte) 9, this.state.mode);
            return;
        }
        if (this.pagedMode) {
            this.state.setMode((byte) 88, this.state.mode);
            return;
        }
        this.continueSession();
    }

    
    /**
     * Sets phase to 1, which the subMode-3 wait reads. With autoLogin it sends request 39:
     * menuDirection, the bytes 1, 3, 0, 40, the emulator flag, loginCount (plus lastAccount when
     * non-zero), sessionKey, pendingMessage, a zero byte and an empty string. It switches to mode
     * 9 only if not already there.
     */
    private void continueSession() {
        this.state.phase = 1;
        if (this.autoLogin) {
            this.writer.reset();
            this.writer.writeByte(GameConfig.menuDirection);
            this.writer.writeByte((byte)1);
            this.writer.writeByte((byte)3);
            this.writer.writeByte((byte)0);
            this.writer.writeByte((byte)40);
            this.writer.writeBoolean(GameScreen.isEmulatorProperty());
            this.writer.writeByte(LoginScreen.loginCount);
            if (LoginScreen.loginCount != 0) {
                this.writer.write(LoginScreen.lastAccount);
            }
            this.writer.write(GameConfig.sessionKey);
            this.writer.write(GameConfig.pendingMessage);
            this.writer.writeByte((byte)0);
            this.writer.write("");
            NetworkClient.getInstance().send(39, this.writer.toByteArray());
            if (this.state.mode != 9) {
                this.state.setMode((byte) 9, this.state.mode);
                return;
            }
        }
        else {
            // Without autoLogin, the registration form opens with both fields blank.
            this.accountFields[0] = "";
            this.accountFields[1] = "";
            NetworkClient.showForm(this, this.state, (byte) 18, "UC账号注册");
            return;
        }
    }

    
    /**
     * Request 21 carries the bytes 1, 3, 0, 40 with no menuDirection byte, then the account and
     * password. sendBind uses the same layout under 33, and sendRegister uses it under 20 with
     * three strings.
     */
    public final void sendAccountCheck(String account, String password) {
        this.writer.reset();
        this.writer.writeByte((byte)1);
        this.writer.writeByte((byte)3);
        this.writer.writeByte((byte)0);
        this.writer.writeByte((byte)40);
        this.writer.write(account);
        this.writer.write(password);
        NetworkClient.getInstance().send(21, this.writer.toByteArray());
    }

    
    public final void sendBind(String account, String password) {
        this.writer.reset();
        this.writer.writeByte((byte)1);
        this.writer.writeByte((byte)3);
        this.writer.writeByte((byte)0);
        this.writer.writeByte((byte)40);
        this.writer.write(account);
        this.writer.write(password);
        NetworkClient.getInstance().send(33, this.writer.toByteArray());
    }

    
    /**
     * Request 31 has no fixed leading bytes: six fields in parameter order, with gender as one
     * byte.
     */
    public final void sendRegisterDetails(String accountName, String password, String firstName, String lastName, byte gender, String deviceId) {
        this.writer.reset();
        this.writer.write(accountName);
        this.writer.write(password);
        this.writer.write(firstName);
        this.writer.write(lastName);
        this.writer.writeByte(gender);
        this.writer.write(deviceId);
        NetworkClient.getInstance().send(31, this.writer.toByteArray());
    }

    
    /**
     * Stores the account in slotNames and highlights login item 2, whose accept sends the start
     * request with these values.
     */
    public final void setCredentials(String account, String password) {
        GameConfig.slotNames[0] = account;
        GameConfig.slotNames[1] = password;
        this.state.selected = 2;
    }

    
    /**
     * Requests 26 to 30 are plain field lists with no fixed header. Each starts from a reset
     * writer, so bytes from an earlier request never leak in.
     */
    public final void sendVerify(String code, String email, String captcha) {
        this.writer.reset();
        this.writer.write(code);
        this.writer.write(email);
        this.writer.write(captcha);
        NetworkClient.getInstance().send(29, this.writer.toByteArray());
    }

    
    public final void disconnect() {
        this.network.close();
    }

    
    /**
     * Returns phase to 0 and, when on the wait screen, leaves it for the mode stored in subMode.
     */
    public final void resetState() {
        this.state.phase = 0;
        if (this.state.mode == 9) {
            this.state.setMode(this.state.subMode, (byte) 9);
        }
    }

    
    /**
     * Sends request 14 with type 0 and waits with 3 passed as the second argument. startLogin
     * sends type 1 and passes 19, whose wait shows the reply message in the drawResponse variant.
     */
    public final void startRegister(String email, String temp, String code, byte type) {
        this.sendRequest(email, temp, code, (byte) 0);
        this.state.setMode((byte) 9, (byte) 3);
    }

    
    public final void startLogin(String email, String temp, String code, byte type) {
        this.sendRequest(email, temp, code, (byte) 1);
        this.state.setMode((byte) 9, (byte) 19);
    }

    
    public final void sendBindRequest(String email, String code, String extra) {
        this.writer.reset();
        this.writer.write(email);
        this.writer.write(code);
        this.writer.write(extra);
        NetworkClient.getInstance().send(27, this.writer.toByteArray());
    }

    
    public final void sendChangePassword(String email, String newPassword) {
        this.writer.reset();
        this.writer.write(email);
        this.writer.write(newPassword);
        NetworkClient.getInstance().send(30, this.writer.toByteArray());
    }

    
    public final void sendUnbind(String email, String code) {
        this.writer.reset();
        this.writer.write(email);
        this.writer.write(code);
        NetworkClient.getInstance().send(28, this.writer.toByteArray());
    }

    
    public final void sendCode(String email, byte type) {
        this.writer.reset();
        this.writer.write(email);
        this.writer.writeByte(type);
        NetworkClient.getInstance().send(26, this.writer.toByteArray());
    }

    
    public final void sendRegister(String email, String temp, String code) {
        this.writer.reset();
        this.writer.writeByte((byte)1);
        this.writer.writeByte((byte)3);
        this.writer.writeByte((byte)0);
        this.writer.writeByte((byte)40);
        this.writer.write(email);
        this.writer.write(temp);
        this.writer.write(code);
        NetworkClient.getInstance().send(20, this.writer.toByteArray());
    }

    
    /**
     * Records the typed credentials and currentAccount, so that a later successful -2/-7 reply can
     * copy the account to lastAccount. Setting mode to 3 before setMode makes 3 the second
     * argument whichever screen called, so the wait uses the subMode-3 branches.
     */
    public final void sendLoginRequest(String email, String temp, String code, byte type, String extra) {
        this.accountFields[0] = email;
        this.accountFields[1] = temp;
        this.writer.reset();
        this.writer.writeByte(GameConfig.menuDirection);
        this.writer.writeByte((byte) 1);
        this.writer.writeByte((byte) 3);
        this.writer.writeByte((byte) 0);
        this.writer.writeByte((byte) 40);
        this.writer.writeBoolean(GameScreen.isEmulatorProperty());
        this.writer.writeByte(LoginScreen.loginCount);
        if (LoginScreen.loginCount != 0) {
            this.writer.write(LoginScreen.lastAccount);
        }
        this.writer.write(GameConfig.sessionKey);
        this.currentAccount = email;
        this.writer.write(email);
        this.writer.write(temp);
        this.writer.write(GameConfig.pendingMessage);
        this.writer.write(code);
        this.writer.writeByte(type);
        this.writer.write(extra);
        new StringBuffer().append("token=").append(ImageLoader.getToken()).toString();
        NetworkClient.getInstance().send( 2, this.writer.toByteArray());
        this.state.mode = 3;
        this.state.setMode((byte) 9, this.state.mode);
    }

    
    private void sendRequest(String email, String temp, String code, byte type) {
        this.writer.reset();
        this.writer.writeByte(type);
        this.writer.write(email);
        this.writer.write(temp);
        this.writer.write(code);
        NetworkClient.getInstance().send( 14, this.writer.toByteArray());
    }

    
    /**
     * Sends the same payload as sendStart: menuDirection, the bytes 1, 3, 0, 40, sessionKey, the
     * two slotNames credentials, pendingMessage and the emulator flag. Only the message number
     * differs, 22 here and 1 there.
     */
    private void enterGame() {
        this.writer.reset();
        this.writer.writeByte(GameConfig.menuDirection);
        this.writer.writeByte((byte)1);
        this.writer.writeByte((byte)3);
        this.writer.writeByte((byte)0);
        this.writer.writeByte((byte)40);
        this.writer.write(GameConfig.sessionKey);
        this.writer.write(GameConfig.slotNames[0]);
        this.writer.write(GameConfig.slotNames[1]);
        this.writer.write(GameConfig.pendingMessage);
        this.writer.writeBoolean(GameScreen.isEmulatorProperty());
        NetworkClient.getInstance().send( 22, this.writer.toByteArray());
    }

    
    private void sendStart() {
        this.writer.reset();
        this.writer.writeByte(GameConfig.menuDirection);
        this.writer.writeByte((byte)1);
        this.writer.writeByte((byte)3);
        this.writer.writeByte((byte)0);
        this.writer.writeByte((byte)40);
        this.writer.write(GameConfig.sessionKey);
        this.writer.write(GameConfig.slotNames[0]);
        this.writer.write(GameConfig.slotNames[1]);
        this.writer.write(GameConfig.pendingMessage);
        this.writer.writeBoolean(GameScreen.isEmulatorProperty());
        NetworkClient.getInstance().send(1, this.writer.toByteArray());
    }

    
    /**
     * Puts the wait screen back into its connecting state; the argument is not read.
     */
    public final void resetNetState(byte state) {
        this.netState = 0;
    }

    
    /**
     * Draws the account overlay screen through AccountMenu.
     */
    public final void paintOverlay(Graphics gl) {
        AccountMenu.drawScreen(gl);
    }

}
