/*
 * Provides Chinese display names for task categories and task statuses. The static initializer
 * runs once, when the class is first initialized. It builds several tables as locals of that block
 * and then assigns taskStatusNames, so only the task names and status names are reachable as
 * fields.
 */
package game.config;

/**
 * 任务标签配置
 * 存储任务类型/动作/状态显示名称
 */
public final class TaskLabels {
    
    /**
     * Twelve entries, so valid indices are 0 to 11.
     */
    public static String[] taskNames = {
        "主线任务", "分支任务", "副本任务", "帮派任务", "国家任务", 
        "节日任务", "门派任务", "跑环任务", "家族任务", "活动任务", 
        "门派跑环", "每日任务"
    };
    
    public static String[] taskStatusNames;
    
    static {
        // Eleven rows, each {10,10,3,10}.
        short[][] taskConditionTable = {
            {10,10,3,10},{10,10,3,10},{10,10,3,10},{10,10,3,10},{10,10,3,10},
            {10,10,3,10},{10,10,3,10},{10,10,3,10},{10,10,3,10},{10,10,3,10},{10,10,3,10}
        };
        
        String[] taskObjectiveNames = {
            "谈话", "杀怪", "收集", "送东西", "探索", "交给",
            "摧毁", "护送", "升级", "采集", "系统操作", "跑商",
            "答题任务", "团队护送", "学习技能", "随机杀怪", "采集计数",
            "帮派杀怪", "帮派采集计数", "家族杀怪", "家族采集",
            "组队探索", "事件达成"
        };
        
        String[] targetLabels = {
            "天赋技能加点", "设置自定义战斗", "操作 任务引导，NPC导航",
            "设置快捷键", "查看新活动", "组队状态", "加好友",
            "拜师", "入帮", "发邮件", "频道发言",
            "装备", "绑定复活", "驿站传送", "修理装备",
            "NPC治疗", "领取礼金", "兑换功勋", "拍卖行功能引导",
            "打造一件装备", "强化某一件装备", "使用仓库", "使用物品",
            "使用星键", "设置手机号码", "设置高级密码", "升级驯兽术",
            "完成指定的任务"
        };
        
        String[] targetDataTypes = {
            "指定场景", "自定义数据"
        };
        
        String[] targetOwnerModes = {
            "无", "所属者", "队伍", "帮派", "国别"
        };
        
        String[] targetStateOptions = {
            "开启", "完成"
        };
        
        String[] targetLinkOptions = {
            "精灵组", "指定NPC", "玩家", "错误"
        };
        
        // Twenty-nine names in the same order as GameLabels' statLabels, position for position,
        // from 金钱 at index 0 to 通天值 at index 28.
        String[] controlConfigNames = {
            "金钱", "礼金", "元宝", "国家功勋", "帮派贡献度", "物品",
            "精灵", "BUFF", "称号", "经验", "帮派资金", "声望", "修为", 
            "姻缘值", "家族贡献度", "家族资金", "桃李值", "成就", "强化物品",
            "银票", "繁荣值", "精力值", "侠义值", "杀戮值", "战场积分","掉落组", "骑魂值",
            "战驹培养道具", "通天值"
        };
        
        // Twenty entries, several of them repeated or empty.
        String[] difficultyLabels = {
            "铜", "银叶子", "银元宝", "点", "点", 
            "个", "个", "个", "", "点", "点", "点", "点",
            "点", "点", "", "", "", "", ""
        };
        
        byte[] currencyTypeIds = {0, 1, 3, 4, 9, 10};
        
        // Index 0 is "未完成" and index 4 is "放弃". There is no bounds-checked getter, so reading an
        // index outside 0 to 4 throws.
        taskStatusNames = new String[] {
            "未完成", "完成", "已交过", "失败", "放弃"
        };
    }
    
}
