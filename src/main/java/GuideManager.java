/*
 * Runs a scripted tutorial. Event codes from keys, quiz answers and per-frame checks choose a
 * group row in stepTable, and that row's step ids are then shown one at a time as a typed-out
 * prompt beside a portrait. sendEvent starts a group and startStep sets up each step, possibly
 * running a side action or skipping straight on. close or update advances through nextStep, which
 * after the last step marks the group in completedMask and reports it with sendProgress. filterKey
 * sits in front of key handling so that a showing prompt absorbs or remaps keys, and render draws
 * the prompt. load must run first, because until then state is 0 and update and sendEvent do
 * nothing.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GuideManager {
    private GameState game;
    private GameScreen gameScreen;

    /**
     * 0 until load runs, 1 while a step's prompt is showing and waiting to close, 2 while idle and
     * waiting for an event to start a group.
     */
    private byte state;
    /**
     * Row of stepTable being played, which is also the group's flag number in completedMask and
     * the code passed to sendProgress.
     */
    private byte groupIndex;
    /**
     * Value taken from stepTable[groupIndex][stepIndex]. It indexes messages and layoutData and
     * selects the cases in startStep, close, filterKey and update.
     */
    private byte stepId;
    private byte stepIndex;

    /**
     * One row per group (21 rows, indexed by event code 0 to 20), each listing the step ids shown
     * in order. Ids repeat across rows, so a step's behaviour is tied to its id, not to its group.
     */
    private byte[][] stepTable = {
            {0, 1, 2},
            {4},
            {10},
            {34},
            {42},
            {7, 9},
            {53, 43, 44, 22, 12, 13},
            {14, 35, 36},
            {15, 16},
            {54, 45, 46, 17, 37, 17, 17, 18, 19, 58},
            {55, 45, 47, 21, 23, 24, 25, 59},
            {26, 27, 38},
            {8, 28, 90, 29},
            {30, 31, 32},
            {39, 40},
            {52},
            {4},
            {60, 61, 62, 63, 64, 65},
            {50, 66, 67, 68, 69, 70, 71},
            {72, 43, 48, 73, 74, 75},
            {76, 43, 77, 78, 79, 80}
    };

    /**
     * Bit set of finished groups, kept through ImageLoader.setFlag and isFlagSet. sendEvent
     * ignores any group whose flag is already set.
     */
    private int completedMask;

    /**
     * Prompt text indexed by step id. An empty entry makes render draw nothing for that step.
     */
    private String[] messages = {"主人，你终于出关了，碧桃师傅等你很久了，主人快去见她吧",
    "",
    "导航中",
    "按左键或中键确定进入查看任务详情",
	"按左键或中键确定接受任务",
	"中键选择冰瑶花",
	"按中键采集",
	"按左键或中键打开任务操作菜单",
	"按左键或中键调出宝物操作菜单",
	"再按左键或中键自动导航到目标",
	"按左键或中键完成任务",
	"中键选择怪物",
	"一切准备就绪，按中键即可装备",
	"一切都已经完成啦，主人可以返回吧",
	"按下键选择答案",
	"一切准备就绪，按中键即可学习",
	"恭喜主人学习完成，技能已配置到快捷键1，可以返回啦",
	"请主人注意，按方向右键移动到目标",
	"已为主人锁定目标，请按中键将该技能设置到快捷栏",
	"请主人按左键提交设置",
	"按左键或中键查看任务详情",
	"请主人，按中键跳转",
	"主人，按左键或中键，可以打开操作菜单",
	"请主人注意哟，按方向右键移动到目标，切记切记",
	"主人，按中键可以轻松将新技能设置在自定义栏",
	"主人，技能已经设置成功，记得按左键提交设置喔",
	"主人，按方向下键锁定附件",
	"主人，按中键确定收取",
	"主人啊，按中键使用宝物",
	"主人啊，可以返回啦",
	"主人，按左键或中键，可以调出宠物操作菜单喔",
	"主人，按左键或中键，就能召唤宠物出战",
	"操作已完成，主人可以返回啦",
	"继续按中键跟小柔对话",
	"中键即可攻击",
	"中键确定选择答案",
	"按中键提交答案",
	"请主人，按中键跳转",
	"主人啊，可以返回啦",
	"这就是主人体内的经脉系统，小柔清晰地感到主人真气的流动",
	"按中键冲击穴道",
	"",
	"",
	"当主人选中8.背包物品，就可以打开背包喔",
	"当主人选中2.装备，就可以看见新装备喔",
	"主人啊，看清楚，这只是第一步喔",
	"请主人看清楚，选中2.设置按键，是第二要务",
	"当主人您选择3.自定义战斗，就可以随心所欲设置战斗模式了",
	"主人，选择1.宝物，只是第一步哦",
	"当主人选择3.灵兽珍宠，就可以看见它们的样子啦",
	"请主人记住，在此处要选择4.武功招式唷",
	"选择1.经脉",
	"主人，每当你使用*键，我都会感受到你的召唤。",
	"恭喜主人获得了更强的装备，让小柔为主人更衣吧，请点击左软键进入主菜单",
	"主人，技能或宝物可以配置在快捷栏喔，点击左软键进入主菜单",
	"来吧，让小柔教主人自定义战斗，主人以后可要好好保护小柔喔",
	"恭喜主人，获得了传说中的灵宠",
	"主人想打通经脉，小柔来为主人护法",
	"技能已经配置到快捷栏中，请主人提交",
	"自定义战斗已经设置完毕，请主人保存",
	"主人，你已经参加了绝世仙草活动，点击左软件进入主菜单",
	"嘻嘻，当主人选择5.任务明细，可以打开任务界面喔",
	"主人，使用左右方向键可以切换到活动列表",
	"当主人按方向下键，可以选中绝世仙草任务",
	"主人，使用中键可以打开导航界面喔",
	"当主人使用中键，便可以寻找任务目标了",
	"请主人看清楚，选中7.五气朝元，是第二要务",
	"请主人看清楚，选中1.炼气， 炼气是获得气的唯一方式",
   "请主人看清楚，炼气分为五个瓶颈，冲击每个瓶颈都有几率达到下一个瓶颈，同时得到一种气，越高级的瓶颈获得的气品质越高哦",
   "请点击右键返回菜单到聚气界面，把炼化的气凝聚到身上会发幅度增加主人的实力哦",
   "请主人看清楚，选中2.聚气，可以把炼化的气聚集到身上",
   "气’分为五种属性，九个等级，请选择对应属性的位置，把炼化的气凝聚到身上吧！凝聚到身上之后，气也是可以升级的哦",
   "主人获得了一个1级新手礼包，现在就打开看看吧，请点击左软键。",
   "选中1级新手礼包。",
   "点击中键打开礼包。",
   "礼包已经打开了，下一次开启需要主人到达10级才可以哦，好啦，赶快通过右软键回到游戏中吧。",
   "主人，记住那位老人家告诉你的打造方法了吗？小柔陪您回忆一下吧，先按左键。",
   "请点击6.技艺打开打造界面。",
   "在这个界面就能进行打造操作了，不过需要主人提前准备好足够的材料哦。",
   "材料可以通过采集与材料合成来制作，也可以从商城或玩家手中购买。",
   "好了，打造的方法已经说完了，请主人点右键返回。"
    };

    /**
     * Highlight rules indexed by step id, each a comma list of start,end,tag triples that
     * buildText applies to the prompt. An empty string yields no triple, so the text is drawn
     * plain.
     */
    private String[] layoutData = {/*p0*/"10,14,<#|c=1|a=|$>,22,26,<#|c=1|a=|$>",/*p1*/"",/*p2*/"",/*p3*/"1,3,<#|c=1|a=|$>,4,6,<#|c=1|a=|$>,10,16,<#|c=1|a=|$>",/*p4*/"1,3,<#|c=1|a=|$>,4,6,<#|c=1|a=|$>,8,12,<#|c=1|a=|$>",
                                /*p5*/"1,3,<#|c=1|a=|$>",/*p6*/"1,3,<#|c=1|a=|$>",/*p7*/"1,3,<#|c=1|a=|$>,4,6,<#|c=1|a=|$>,8,14,<#|c=1|a=|$>",/*p8*/"1,3,<#|c=1|a=|$>,4,6,<#|c=1|a=|$>,8,14,<#|c=1|a=|$>",
                                /*p9*/"2,4,<#|c=1|a=|$>,5,11,<#|c=1|a=|$>",/*p10*/"1,3,<#|c=1|a=|$>,4,10,<#|c=1|a=|$>",/*p11*/"0,2,<#|c=1|a=|$>",/*p12*/"8,10,<#|c=1|a=|$>,12,14,<#|c=1|a=|$>",
                                /*p13*/"",/*p14*/"1,3,<#|c=1|a=|$>",/*p15*/"8,10,<#|c=1|a=|$>,12,14,<#|c=1|a=|$>",/*p16*/"15,19,<#|c=1|a=|$>",/*p17*/"9,11,<#|c=1|a=|$>",
                                /*p18*/"11,13,<#|c=1|a=|$>",/*p19*/"4,6,<#|c=1|a=|$>",/*p20*/"1,3,<#|c=1|a=|$>,4,6,<#|c=1|a=|$>,8,12,<#|c=1|a=|$>",/*p21*/"5,7,<#|c=1|a=|$>",
                                /*p22*/"4,6,<#|c=1|a=|$>,7,9,<#|c=1|a=|$>,14,18,<#|c=1|a=|$>",/*p23*/"10,12,<#|c=1|a=|$>",/*p24*/"4,6,<#|c=1|a=|$>",/*p25*/"15,17,<#|c=1|a=|$>",/*p26*/"6,8,<#|c=1|a=|$>",
                                /*p27*/"4,6,<#|c=1|a=|$>",/*p28*/"5,7,<#|c=1|a=|$>",/*p29*/"",/*p30*/"4,6,<#|c=1|a=|$>,7,9,<#|c=1|a=|$>,14,18,<#|c=1|a=|$>",/*p31*/"4,6,<#|c=1|a=|$>,7,9,<#|c=1|a=|$>,12,16,<#|c=1|a=|$>",
                                /*p32*/"",/*p33*/"3,5,<#|c=1|a=|$>",/*p34*/"0,2,<#|c=1|a=|$>,4,5,<#|c=1|a=|$>",/*p35*/"0,2,<#|c=1|a=|$>",/*p36*/"1,3,<#|c=1|a=|$>",
                                /*p37*/"5,7,<#|c=1|a=|$>",/*p38*/"",/*p39*/"",/*p40*/"1,3,<#|c=1|a=|$>",/*p41*/"",/*p42*/"",
                                /*p43*/"5,11,<#|c=1|a=|$>,15,19,<#|c=1|a=|$>",/*p44*/"5,9,<#|c=1|a=|$>,15,18,<#|c=1|a=|$>",/*p45*/"",/*p46*/"9,15,<#|c=1|a=|$>",
                                /*p47*/"6,13,<#|c=1|a=|$>,21,27,<#|c=1|a=|$>",/*p48*/"5,9,<#|c=1|a=|$>",/*p49*/"5,11,<#|c=1|a=|$>",/*p50*/"12,18,<#|c=1|a=|$>",
                                /*p51*/"2,6,<#|c=1|a=|$>",/*p52*/"8,10,<#|c=1|a=|$>",/*p53*/"7,12,<#|c=1|a=|$>,26,29,<#|c=1|a=|$>,31,34,<#|c=1|a=|$>",/*p54*/"20,23,<#|c=1|a=|$>,25,28,<#|c=1|a=|$>",
                                /*p55*/"9,14,<#|c=1|a=|$>",/*p56*/"12,14,<#|c=1|a=|$>",/*p57*/"3,7,<#|c=1|a=|$>",/*p58*/"",/*p59*/"",
                                /*p60*/"9,13,<#|c=1|a=|$>,18,21,<#|c=1|a=|$>,23,26,<#|c=1|a=|$>",/*p61*/"8,14,<#|c=1|a=|$>,19,23,<#|c=1|a=|$>",/*p62*/"5,10,<#|c=1|a=|$>,15,19,<#|c=1|a=|$>",/*p63*/"6,8,<#|c=1|a=|$>,13,17,<#|c=1|a=|$>",
                                /*p64*/"5,7,<#|c=1|a=|$>,11,15,<#|c=1|a=|$>",/*p65*/"5,7,<#|c=1|a=|$>,13,17,<#|c=1|a=|$>",/*p66*/"9,15,<#|c=1|a=|$>",/*p67*/"9,13,<#|c=1|a=|$>",/*p68*/"",
                                /*p69*/"3,5,<#|c=1|a=|$>",/*p70*/"9,13,<#|c=1|a=|$>",/*p71*/"",/*p72*/"7,13,<#|c=1|a=|$>,26,29,<#|c=1|a=|$>",/*p73*/"",
                                /*p74*/"2,4,<#|c=1|a=|$>",/*p75*/"17,22,<#|c=1|a=|$>,34,37,<#|c=1|a=|$>",/*p76*/"33,35,<#|c=1|a=|$>",/*p77*/"3,7,<#|c=1|a=|$>",/*p78*/"",
                                /*p79*/"",/*p80*/""};

    /**
     * Answer string handed in by setPendingAnswer. submitAnswer clears it only when it matches an
     * entry of answers.
     */
    private String pendingAnswer;
    /**
     * Read by load. The position of a matching answer chooses the group that submitAnswer starts.
     */
    private String[] answers;
    private String currentText;
    private RichText textLabel;
    private String[] layoutRules;
    private short textWidth;
    /**
     * True while render is revealing the prompt one character per call. filterKey uses a key press
     * during typing to finish the text instead of closing.
     */
    private boolean typewriter;
    private byte charsShown;
    /**
     * Map entry id that update checks for group 0 and that step 1 walks the hero to.
     */
    private int targetId;
    /**
     * Map target that update compares with the selected target to fire group 4.
     */
    private int targetPos;

    private Image image;
    /**
     * Set only by filterKey once a key arrives after typing finished. close does nothing while it
     * is false, so a prompt cannot be closed before it is fully read.
     */
    private boolean canClose;
    /**
     * 10-second idle timer restarted by every startStep. When it runs out, update injects key
     * -1000 into the screen.
     */
    private boolean timerActive = false;
    private long startTime = 0L;

    public GuideManager(GameState gameState) {
        typewriter = false;
        charsShown = 0;
        game = gameState;
        gameScreen = gameState.gameScreen;
        // Inactive until load sets state to 2.
        state = 0;
    }

    public final void load(DataReader dis) {
        completedMask = dis.readInt();
        // 2097151 is 2^21 - 1, and stepTable has 21 rows. Below that value the target ids, one
        // skipped int and the answer list follow in the stream. Otherwise none of them are read.
        if (completedMask < 2097151) {
            targetId = dis.readInt();
            dis.readInt();
            targetPos = dis.readInt();
            byte b = dis.readByte();
            answers = new String[b];
            for (int i = 0; i < b; ++i) {
                answers[i] = dis.readString();
            }
            // Below hero level 5 the quick-star control is enabled only once group 15 is done.
            // close enables it directly when step 52, the only step of group 15, ends.
            if (game.hero.level < 5) {
                game.quickStar.setEnabled(ImageLoader.isFlagSet(completedMask, (byte) 15));
            }
        }
        // Set even when the extra fields were skipped, so guide events begin to be processed after
        // any load.
        state = 2;
    }

    public final void update() {
        if (state == 0) {
            return;
        }
        boolean timeout = false;
        GuideManager self = this;
        // The cast binds before the division, so t counts whole seconds left. For example, 9999 ms
        // elapsed gives 10 - 9 = 1, and 10000 ms gives 0, which stops the timer and fires the
        // timeout.
        if (self.timerActive) {
            int t = 10 - (int) (ImageLoader.currentTime() - self.startTime) / 1000;
            if (t <= 0) {
                self.timerActive = false;
                timeout = true;
            }
        }
        if (timeout) {
            // The timeout returns before any state handling, so nothing else is checked in that
            // frame.
            gameScreen.keyPressed(-1000);
            return;
        }
        if (state == 1) {
            GuideManager self1 = this;
            boolean shouldClose = false;
            // Only step 1 finishes by itself here: it waits until the hero's remaining path steps
            // reach 0. Every other showing step advances only through close.
            switch (self1.stepId) {
            case 1:
                if (self1.game.hero.pathSteps == 0) {
                    shouldClose = true;
                }
                break;
            default:
                break;
            }
            if (shouldClose) {
                GuideManager self2 = this;
                self2.state = 2;
                // Once the walk ends the hero's path is cleared and redrawn before moving to the
                // next step.
                switch (self2.stepId) {
                case 1:
                    self2.game.hero.resetPath();
                    self2.game.refresh(self2.game.hero);
                    break;
                default:
                    break;
                }
                nextStep();
                return;
            }
        } else if (state == 2) {
            GuideManager self1 = this;
            int eventCode = -1;
            // Idle checks run only on screen state 10. Group 0 fires when statusText2 is false,
            // group 0 is not done, and targetId is found on the map. Otherwise group 4 fires when
            // group 4 is not done and the map's selection equals targetPos in mode 2.
            if (self1.game.gameScreen.screenState == 10) {
                if (!self1.game.statusText2 && !ImageLoader.isFlagSet(self1.completedMask, (byte)0) && self1.game.map.findEntry(self1.targetId, (byte)2) != null) {
                    eventCode = 0;
                } else if (!ImageLoader.isFlagSet(self1.completedMask, (byte)4)) {
                    int targetPos = self1.targetPos;
                    boolean matches = (self1.game.map.selectedTarget == targetPos && self1.game.map.selectedMode == 2);
                    if (matches) {
                        eventCode = 4;
                    }
                }
            }
            // Called every idle frame. Code -1 and codes for finished groups return at once inside
            // sendEvent.
            sendEvent((byte) eventCode);
            return;
        }
    }

    public final void close() {
        if (state != 1) {
            return;
        }
        // Without canClose, set by filterKey, the call is ignored and the prompt stays.
        if (canClose) {
            GuideManager self = this;
            self.currentText = null;
            self.image = null;
            // Per-step cleanup before advancing: the hero's bubble is reset after steps 5, 6, 33
            // and 34, items are loaded after step 16, and the quick-star control is enabled after
            // step 52.
            switch (self.stepId) {
            case 5:
            case 6:
            case 33:
            case 34:
                self.game.hero.bubble.reset();
                break;
            case 16:
                self.gameScreen.loadItems(1, 0);
                break;
            case 52:
                self.game.quickStar.setEnabled(true);
                break;
            default:
                break;
            }
            nextStep();
        }
    }

    private void nextStep() {
        // Set before startStep, which moves it back to 1. The last step leaves it at 2, idle.
        state = 2;
        ++stepIndex;
        // Past the end of the row the group is complete: its flag is set, it is reported, the menu
        // command is cleared with -1, and the screen returns to state 10.
        if (stepIndex < stepTable[groupIndex].length) {
            stepId = stepTable[groupIndex][stepIndex];
            startStep();
        } else {
            completedMask = ImageLoader.setFlag(completedMask, groupIndex);
            sendProgress(groupIndex);
            game.functionMenu.setCommand((byte)-1);
            // Screen states 10 and 12 are left unchanged. So is screen 30 with selection 133;
            // every other screen is switched to 10.
            if (gameScreen.screenState != 10 && gameScreen.screenState != 12) {
                if (gameScreen.screenState == 30 && gameScreen.selectedIndex == 133) {
                    // stay on current screen
                } else {
                    gameScreen.setScreen((short)10, false);
                    gameScreen.pendingAction2 = 10;
                }
            }
        }
    }

    /**
     * Begins showing stepId. It clears canClose, loads the text and highlight rules, starts typing
     * and restarts the timer, then runs any side action tied to the id.
     */
    private void startStep() {
        state = 1;
        canClose = false;
        // When stepId is past the end of messages, currentText is not replaced here.
        if (stepId < messages.length) {
            currentText = messages[stepId];
        }
        // Mended: step 90 (group 12) has no layoutData row, as it has no message; it is a silent
        // step, and indexing layoutData with it threw.
        layoutRules = stepId < layoutData.length ? StringUtil.split(layoutData[stepId], ",") : null;
        GuideManager self = this;
        self.typewriter = true;
        self.charsShown = 0;
        GuideManager self2 = this;
        self2.timerActive = true;
        self2.startTime = ImageLoader.currentTime();
        Position pos;
        Item[] items;
        Holder bag;
        // Steps 2 and 42 perform their action and call nextStep at once, so their prompt is never
        // waited on. The other cases set up menus, selections or bubbles and then wait for close.
        switch (stepId) {
        case 1:
            pos = game.map.findEntry(targetId, (byte) 2);
            if (pos != null) {
                // Walks the hero to the targetId entry. update closes this step once the hero's
                // path is used up.
                game.hero.moveTo(pos.posX, pos.posY, (byte) 3);
                game.hero.gridLeft = 5;
                game.hero.showBubble(messages[stepId]);
            }
            break;
        case 8:
            items = game.bag.assets;
            // Selects the first bag slot holding an item of kind 29 in building 6. If there is
            // none, nothing is selected.
            for (int i = 0; i < items.length; ++i) {
                if (items[i] != null && items[i].kind == 29) {
                    bag = gameScreen.getBuilding(6);
                    bag.select((byte)i);
                    return;
                }
            }
            break;
        case 2:
            game.map.selectedTarget = targetId;
            game.map.selectedMode = 2;
            // Selects targetId in mode 2, the same pair that update checks for group 4, before
            // skipping ahead.
            game.setTask(1, (byte) -2);
            nextStep();
            return;
        case 22:
            if (game.bag.slotCount > 0) {
                Holder equipBag = gameScreen.getBuilding(2);
                equipBag.select((byte) 0);
                return;
            }
            break;
        case 34:
            game.hero.showBubble(messages[stepId]);
            break;
        case 42:
            Enumeration taskEnum = game.taskList.items.elements();
            TaskInfo currentTask = null;
            // The loop stops after the first element, so only the first task in the list is set.
            // When the list is empty, setTask is not called.
            while (taskEnum.hasMoreElements()) {
                currentTask = (TaskInfo) taskEnum.nextElement();
                break;
            }
            if (currentTask != null) {
                game.setTask(currentTask.taskId, (byte) 0);
            }
            game.auctionSelect = -2;
            // Stores the current selection in savedTarget before moving on.
            game.savedTarget = game.map.selectedTarget;
            nextStep();
            return;
        case 43:
            sendAction(56);
            break;
        case 44:
        case 46:
            game.functionMenu.queueCommand(50);
            break;
        case 45:
            sendAction(57);
            break;
        case 47:
            game.functionMenu.queueCommand(51);
            break;
        case 48:
        case 51:
        case 67:
            game.functionMenu.queueCommand(49);
            break;
        case 49:
            sendAction(51);
            break;
        case 50:
            sendAction(52);
            break;
        case 61:
            sendAction(53);
            break;
        case 66:
            game.functionMenu.queueCommand(55);
            break;
        case 70:
            game.functionMenu.queueCommand(50);
            break;
        case 73:
            if (game.bag.ownedCount > 0) {
                bag = gameScreen.getBuilding(6);
                bag.select((byte) 0);
            }
            break;
        case 77:
            game.functionMenu.queueCommand(54);
            break;
        default:
            break;
        }
    }

    /**
     * Switches to screen 11 with active2 set, then queues the command on the function menu. The
     * screen is therefore already changed when the command is handled.
     */
    private void sendAction(int command) {
        gameScreen.active2 = true;
        gameScreen.setScreen((short)11, true);
        game.functionMenu.queueCommand(command);
    }

    public final void render(Graphics g) {
        // Draws only while a step is showing and its text is non-empty. The portrait image is
        // loaded on first use and cleared by close.
        if (state != 1) {
            return;
        }
        if (StringUtil.isEmpty(currentText)) {
            return;
        }
        if (image == null) {
            image = ImageLoader.loadImage("/ui/starBeauty.png");
        }
        int fontHeight = GameConfig.fontHeight;
        int imgW = image.getWidth();
        // Box width is 240 minus the portrait width, and the text wraps 5 pixels narrower. For
        // example, an 80-pixel image gives boxWidth 160 and textWidth 155.
        int boxWidth = 240 - imgW;
        textWidth = (short)(boxWidth - 5);
        textLabel = new RichText(currentText, Colors.grey, textWidth);
        // Height is the line count times fontHeight plus half a line, with the bottom edge at 296.
        // For example, 2 lines at fontHeight 16 give h = 40 and yPos = 256. A single line is
        // lifted by one more fontHeight.
        int h = textLabel.lineCount() * fontHeight + (fontHeight >> 1);
        int yPos = 296 - h;
        if (textLabel.lineCount() == 1) {
            yPos -= fontHeight;
        }
        int xPos;
        // Group 11 mirrors the portrait onto the right edge and puts the box at x 0. Other groups
        // anchor the portrait bottom-left (Graphics.BOTTOM | LEFT = 36) at x 0 and the box to its
        // right.
        if (groupIndex == 11) {
            xPos = 240 - imgW;
            Painter.drawImageFlipped(g, image, xPos, 296 - image.getHeight(), true, false);
            xPos = 0;
        } else {
            xPos = imgW;
            g.drawImage(image, 0, 296, 36);
        }

        ButtonDrawer.getInstance().drawButton((byte)4, xPos + 1, yPos + 1, boxWidth - 1, h - 1);

        GuideManager gm = this;
        // Each render call while typing reveals one more character. The call that reaches full
        // length draws all of it and turns typing off.
        if (!gm.typewriter) {
            textLabel = buildText(layoutRules, currentText, textWidth);
            textLabel.draw(xPos + 5, yPos + (fontHeight >> 2), 0, textLabel.lineCount(), g, -1, false);
        } else if (gm.charsShown < currentText.length()) {
            gm.charsShown++;
            String partial = currentText.substring(0, charsShown);
            textLabel = buildText(layoutRules, partial, textWidth);
            textLabel.draw(xPos + 5, yPos + (fontHeight >> 2), 0, textLabel.lineCount(), g, -1, false);
        } else {
            textLabel = buildText(layoutRules, currentText, textWidth);
            textLabel.draw(xPos + 5, yPos + (fontHeight >> 2), 0, textLabel.lineCount(), g, -1, false);
            resetTyping();
        }
    }

    /**
     * Wraps each rule's range [start, end) of text in the rule's tag and "</#>", keeping the text
     * between ranges. Ranges are taken to be in ascending order, and a text shorter than a range,
     * as in a typed-out prefix, is cut off cleanly.
     */
    private static RichText buildText(String[] rules, String text, short width) {
        StringBuffer sb = new StringBuffer();
        // An empty layout row splits into [""], a list without a rule.
        if (rules == null || rules.length < 3 || text == "") {
            return new RichText(text, Colors.grey, width);
        }
        // Example with rules "1,3,T,4,6,T" and a 20-character text: it emits text[0,1), T,
        // text[1,3), "</#>", text[3,4), T, text[4,6), "</#>", then text[6,20). With a 5-character
        // prefix the second range shrinks to text[4,5) and nothing follows.
        for (int i = 0; i < rules.length / 3; ++i) {
            if (text.length() > Integer.valueOf(rules[0 + i * 3]).intValue()) {
                int ruleStart = Integer.valueOf(rules[0 + i * 3]).intValue();
                int ruleEnd = Integer.valueOf(rules[1 + i * 3]).intValue();
                // The gap before each range starts at the previous range's end, or at 0 for the
                // first range.
                int prevEnd = (i == 0) ? 0 : Integer.valueOf(rules[1 + (i - 1) * 3]).intValue();
                sb.append(text.substring(prevEnd, ruleStart));
                sb.append(rules[2 + i * 3]);
                sb.append(text.substring(ruleStart, text.length() > ruleEnd ? ruleEnd : text.length()));
                sb.append("</#>");
                // After the last triple any text past its end is appended. Before then, a range
                // reaching the text's end stops the loop, since no later range can start inside
                // the text.
                if (i + 1 >= rules.length / 3) {
                    if (ruleEnd < text.length()) {
                        sb.append(text.substring(ruleEnd, text.length()));
                    }
                } else if (ruleEnd >= text.length()) {
                    break;
                }
            } else {
                // Text that ends before this range's start gets its remainder appended plain, and
                // the loop stops.
                if (i == 0) {
                    sb.append(text.substring(0, text.length()));
                } else {
                    sb.append(text.substring(Integer.valueOf(rules[1 + (i - 1) * 3]).intValue(), text.length()));
                }
                break;
            }
        }
        return new RichText(sb.toString(), Colors.grey, width);
    }

    public final void sendEvent(byte eventCode) {
        // Ignored while inactive, for code -1, and for a group already marked done.
        if (state == 0 || eventCode == -1 || ImageLoader.isFlagSet(completedMask, eventCode)) {
            return;
        }
        byte code = eventCode;
        boolean pending = true;
        // These groups are marked done and reported without showing any steps, based on the
        // map level.
        switch (code) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 15:
        case 16:
            // Away from map level 1001 these groups are marked done and reported without showing a
            // step. Groups 10 and 17 are skipped this way on levels above 1002.
            if (game.map.level != 1001) {
                completedMask = ImageLoader.setFlag(completedMask, code);
                sendProgress(code);
                pending = false;
            }
            break;
        case 10:
        case 17:
            if (game.map.level > 1002) {
                completedMask = ImageLoader.setFlag(completedMask, code);
                sendProgress(code);
                pending = false;
            }
            break;
        default:
            break;
        }
        if (!pending) {
            return;
        }

        boolean shouldStart = false;
        // Groups 5, 8, 11 and 12 start only when their precondition holds: slot 0 is filled, the
        // first counter is 0, the screen's item list is non-empty, or the bag holds an item of
        // kind 29, which is also selected. Any other code starts unconditionally.
        switch (code) {
        case 5:
            if (game.getSlot(0) != null) {
                shouldStart = true;
            }
            break;
        case 8:
            if (0 == game.counters[0]) {
                shouldStart = true;
            }
            break;
        case 11:
            if (null != gameScreen.itemList && gameScreen.itemList.length > 0) {
                shouldStart = true;
            }
            break;
        case 12:
            Item[] items = game.bag.assets;
            for (int i = 0; i < items.length; ++i) {
                if (items[i] != null && items[i].kind == 29) {
                    Holder equipBag = gameScreen.getBuilding(6);
                    equipBag.select((byte)i);
                    shouldStart = true;
                    break;
                }
            }
            break;
        default:
            shouldStart = true;
            break;
        }
        // Only a group that starts ends a showing step; an event that starts none leaves it to close.
        if (shouldStart) {
            state = 2;
            groupIndex = eventCode;
            stepIndex = 0;
            // eventCode must be a valid stepTable row, 0 to 20, since it indexes the table
            // directly.
            stepId = stepTable[groupIndex][stepIndex];
            startStep();
        }
    }

    /**
     * Maps a key or command code to a group and sends it. Unmapped codes send -1, which sendEvent
     * drops, and nothing happens while a prompt is showing.
     */
    public final void keyEvent(short key) {
        if (state == 1) {
            return;
        }
        int action = -1;
        switch (key) {
        case 7:
            action = 12;
            break;
        case 117:
            action = 8;
            break;
        case 122:
            if (gameScreen.chatScroll == 1) {
                action = 11;
            }
            break;
        case 126:
            action = 14;
            break;
        case 127:
            action = 13;
            break;
        case 40:
            // Code 40 starts group 1 in phase 2 until group 1 is done, and group 16 after that. In
            // phase 0 it starts group 2, and in other phases nothing.
            if (game.phase == 2) {
                action = !ImageLoader.isFlagSet(completedMask, (byte)1) ? 1 : 16;
            } else if (game.phase == 0) {
                action = 2;
            }
            break;
        case 133:
            action = 7;
            break;
        case 0:
            action = 5;
            break;
        default:
            break;
        }
        sendEvent((byte)action);
    }

    public final void submitAnswer() {
        if (pendingAnswer == null || answers == null) {
            return;
        }
        byte answerIndex = -1;
        // With no match answerIndex stays -1 and sendEvent drops it.
        for (byte i = 0; i < answers.length; ++i) {
            if (pendingAnswer.equals(answers[i])) {
                pendingAnswer = null;
                answerIndex = i;
                break;
            }
        }
        // Answer positions 0 to 6 map to groups 6, 9, 10, 15, 17, 19 and 20. A higher position is
        // passed through unchanged as the group code.
        switch (answerIndex) {
        case 0:
            answerIndex = 6;
            break;
        case 1:
            answerIndex = 9;
            break;
        case 2:
            answerIndex = 10;
            break;
        case 3:
            answerIndex = 15;
            break;
        case 4:
            answerIndex = 17;
            break;
        case 5:
            answerIndex = 19;
            break;
        case 6:
            answerIndex = 20;
            break;
        default:
            break;
        }
        sendEvent(answerIndex);
    }

    /**
     * Runs before the screen handles a key. It returns -1000 when keys are locked or a popup is
     * open, and the key unchanged when no step is showing.
     */
    public final int filterKey(int keyCode) {
        if (GameConfig.keysLocked || game.popupState != 0) {
            return -1000;
        }
        if (state != 1) {
            return keyCode;
        }
        GuideManager self = this;
        // The first key during typing only completes the text. Closing needs a second key, since
        // canClose is set only after typing ends.
        if (self.typewriter) {
            resetTyping();
            return -1000;
        }
        // From here the step may close, and the key is swapped for the code that step expects:
        // -1000 for prompts that only close, and -7, -2, -4, -6, -3 or -5 for the others. Step 1
        // keeps canClose false and is closed by update instead.
        canClose = true;
        switch (stepId) {
        case 1:
            canClose = false;
            return -1000;
        case 0:
        case 52:
        case 53:
        case 54:
        case 55:
        case 60:
        case 68:
        case 72:
        case 76:
            return -1000;
        case 16:
        case 29:
        case 32:
        case 38:
        case 41:
        case 69:
        case 71:
        case 75:
        case 80:
        case 13:
            return -7;
        case 14:
        case 26:
        case 63:
            return -2;
        case 23:
        case 17:
            return -4;
        case 25:
        case 19:
        case 61:
        case 59:
        case 58:
        case 50:
        case 49:
        case 45:
        case 43:
            return -6;
        case 62:
            return -3;
        default:
            return -5;
        }
    }

    /**
     * Reports a finished group by writing its code as one byte and sending it as message 512.
     * Callers ignore the returned result.
     */
    private boolean sendProgress(byte eventCode) {
        game.packet.reset();
        game.packet.writeByte(eventCode);
        return game.send(512, game.packet.toByteArray());
    }

    /**
     * Releases the tables and references. Any later use that reaches them, such as render or
     * startStep, would then fail.
     */
    public final void dispose() {
        currentText = null;
        pendingAnswer = null;
        pendingAnswer = null;
        stepTable = null;
        messages = null;
        layoutData = null;
        game = null;
        gameScreen = null;
        layoutRules = null;
        textLabel = null;
    }

    public final void setPendingAnswer(String answer) {
        pendingAnswer = answer;
    }

    /**
     * Ends the typewriter effect, so render draws the full text from the next call on.
     */
    private void resetTyping() {
        typewriter = false;
        charsShown = 0;
    }
}
