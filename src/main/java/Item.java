/*
 * Builds and describes the game's equipment items, and keeps the static tables plus a small shared
 * skill table that the item builders read. Randomly rolled items go from generateItem through
 * createItem, which stores prefix and suffix, then applyAffixes rolls stats from statRanges and
 * applySuffixStats adds fixed suffix stats. Fixed items come from createTemplate or
 * createItemsOfKind (itemStats and itemBonuses) and createShopStock (legendary tables); these roll
 * bonus triplets the same way and copy extra-attack quadruples. Each item holds a 26-slot
 * attributes array and a 4x3 extraAttacks array. Most methods first compare an integrityKey field
 * with a BuildGate.values entry and return a default when they differ.
 */
import java.util.Vector;

public class Item {
    /**
     * Slots follow attributeNames: 3 is buy price, 4 is how many of the rolled stats 5..20 are
     * kept, 21 category, 22 prefix id, 23 suffix id, 24 level; 17..20 each pair with one
     * extraAttacks row.
     */
    public short[] attributes = new short[26];
    /**
     * One row per attribute 17..20 (row = attribute - 17), each holding {min, max, cooldown} as
     * filled by applyAffixes or the bonus quadruples.
     */
    public short[][] extraAttacks = new short[4][3];
    public String name;
    /**
     * Rolled items store their suffix index here; fixed items take levelOf, legendary ones
     * legendaryLevels, so it need not equal attributes[24].
     */
    public short tier;
    /**
     * Indexed by prefix id 0..12; ids 0, 5 and 10 are empty strings, and their statRanges rows are
     * empty too.
     */
    private static final String[] prefixNames = {"", "波刃", "荆棘", "炽炎", "碧空", "", "勇气", "迅影", "守护", "审判", "", "元素", "神圣"};
    private static final String[] suffixNames = {"短剑", "长剑", "巨剑", "重剑", "头巾", "头饰", "头盔", "头冠", "皮甲", "鳞甲", "板甲", "铠甲", "皮靴", "战靴", "项链", "戒指"};
    public static final short[][] attributeSlots = {{1, 0, 0}, {1, 1, 0}, {1, 2, 0}, {1, 3, 0}, {3, 1, 0}, {3, 3, 0}, {3, 4, 0}, {3, 2, 0}, {2, 4, 0}, {2, 2, 0}, {2, 1, 0}, {2, 3, 0}, {-1, 0, 0}, {-1, 0, 0}, {-1, 0, 0}, {-1, 0, 0}};
    /**
     * Kind code per prefix id 0..12; generateItem matches these against the suffix category to
     * choose which prefixes may be drawn.
     */
    private static final byte[] kindCodes = {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 4, 4, 4};
    /**
     * Category 0..4 per suffix id 0..15, written to attributes[21]; five values, the same count as
     * categoryNames.
     */
    private static final byte[] suffixCategories = {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 4, 4};
    /**
     * One row per prefix id, one column per attribute 0..20; a two-element entry {min, max} is
     * rolled by applyAffixes, an empty entry leaves that attribute untouched.
     */
    private static final short[][][] statRanges = {
            {{}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}},
            {{50, 100}, {}, {}, {100, 100}, {0, 2}, {}, {1, 3}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {10, 50}, {200, 400}, {}, {}, {}},
            {{100, 150}, {}, {}, {200, 200}, {1, 2}, {2, 10}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {10, 50}, {}, {}, {}, {200, 400}},
            {{150, 200}, {}, {}, {300, 300}, {1, 3}, {5, 15}, {}, {2, 6}, {}, {}, {}, {}, {}, {}, {}, {}, {30, 80}, {}, {100, 300}, {100, 250}, {200, 400}},
            {{200, 250}, {}, {}, {400, 400}, {1, 3}, {5, 20}, {2, 4}, {2, 6}, {}, {}, {}, {}, {}, {}, {}, {}, {50, 100}, {200, 400}, {}, {100, 250}, {200, 400}},
            {{}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}},
            {{}, {10, 20}, {0, 30}, {100, 100}, {0, 2}, {1, 4}, {}, {}, {}, {10, 80}, {}, {}, {100, 300}, {}, {}, {}, {}, {}, {}, {}, {}},
            {{}, {20, 40}, {10, 50}, {200, 200}, {1, 2}, {}, {1, 3}, {}, {10, 80}, {}, {}, {}, {}, {100, 300}, {}, {}, {}, {}, {}, {}, {}},
            {{}, {30, 60}, {20, 70}, {300, 300}, {1, 3}, {}, {1, 3}, {}, {}, {}, {10, 80}, {}, {200, 400}, {}, {4, 10}, {}, {}, {}, {}, {}, {}},
            {{}, {40, 80}, {30, 90}, {400, 400}, {1, 3}, {4, 8}, {1, 3}, {1, 3}, {}, {}, {}, {10, 80}, {300, 500}, {200, 400}, {4, 10}, {}, {}, {}, {}, {}, {}},
            {{}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}},
            {{}, {}, {0, 30}, {100, 100}, {1, 3}, {}, {1, 3}, {}, {10, 80}, {10, 80}, {}, {}, {}, {100, 300}, {}, {3, 10}, {}, {}, {}, {}, {}},
            {{}, {0, 30}, {}, {100, 100}, {1, 3}, {}, {}, {1, 3}, {}, {}, {10, 80}, {10, 80}, {100, 300}, {}, {}, {3, 10}, {}, {}, {}, {}, {}}
    };
    /**
     * Row per suffix id: amounts added to attributes 0..3, then the level. Suffix 5 adds 20 and 10
     * to attributes 1 and 2, 80 to the price, and sets level 5.
     */
    private static final short[][] suffixStats = {
            {10, 0, 0, 50, 1}, {50, 0, 0, 100, 5}, {100, 0, 0, 150, 10}, {150, 0, 0, 200, 15},
            {0, 10, 0, 40, 1}, {0, 20, 10, 80, 5}, {0, 30, 20, 120, 10}, {0, 40, 30, 200, 15},
            {0, 40, 20, 60, 1}, {0, 50, 30, 120, 5}, {0, 60, 40, 180, 10}, {0, 70, 50, 240, 15},
            {0, 20, 10, 80, 5}, {0, 30, 20, 160, 10}, {0, 0, 10, 100, 3}, {0, 10, 0, 100, 3},
    };
    /**
     * Thirteen consumables; prices and shopData also have thirteen entries and use the same index.
     */
    public static final String[][] consumableInfo = {
            {"小魔瓶", "恢复魔法200点"}, {"中魔瓶", "恢复魔法500点"}, {"大魔瓶", "恢复魔法1000点"},
            {"小生命药水", "恢复生命500点"}, {"中生命药水", "恢复生命1000点"}, {"大生命药水", "恢复生命2000点"},
            {"神秘药水", "恢复生命1000点，恢复魔法500点"}, {"解毒药水", "解除中毒状态"}, {"恢复药水", "解除冰冻状态"},
            {"力量之书", "永久增加人物1点力量"}, {"敏捷之书", "永久增加人物1点敏捷"}, {"智力之书", "永久增加人物1点智力"},
            {"传送卷轴", "开启一道传送门传送回城"},
    };
    public static final short[] prices = {50, 150, 250, 50, 150, 250, 250, 50, 50, 2500, 3200, 3000, 1000};
    public static final short[][] shopData = {
            {6, 200, 1}, {6, 500, 5}, {6, 1000, 10}, {4, 500, 2}, {4, 1000, 7}, {4, 2000, 14},
            {4, 1000, 7, 6, 500, 4}, {}, {}, {22, 1}, {23, 1}, {24, 1}, {},
    };
    /**
     * Rows of ids into itemNames, itemStats, itemBonuses and levelOf; createItemsOfKind reads only
     * rows 3, 5 and 7, and copyGroup returns a copy of any row.
     */
    public static final byte[][] groupMembers = {{0, 3, 7, 8}, {0, 5, 7, 9}, {0, 1, 3, 4, 6, 7, 8}, {0, 1, 3, 5, 7, 9, 10}, {2, 5, 6, 7, 8, 9, 10, 11}, {2, 3, 6, 8, 9, 10}, {2, 5, 6, 7, 8, 9, 10, 11}, {2, 4, 6, 8, 9, 10}};
    public static final String[] itemNames = {"波刃短剑", "荆棘长剑", "炽炎巨剑", "勇气头盔", "守护头冠", "勇气皮甲", "守护板甲", "勇气皮靴", "迅影战靴", "元素项链", "神圣戒指"};
    /**
     * Columns per fixed item id: prefix id, suffix id, buy price, level.
     */
    public static final short[][] itemStats = {{1, 0, 250, 1}, {2, 1, 400, 5}, {3, 2, 650, 10}, {6, 6, 320, 10}, {8, 7, 600, 15}, {6, 8, 260, 1}, {8, 10, 680, 10}, {7, 12, 280, 5}, {6, 13, 460, 10}, {11, 14, 300, 3}, {12, 15, 300, 3}};
    /**
     * Per id, rows 0 and 1 are runs of {attribute, min, max} triplets; row 2 is a run of
     * {attribute, value, extra-attack amount, cooldown} quadruples for attributes 17..20. Id 1 row
     * 2 sets attribute 20 to 200 and extraAttacks[3] to {0, 0, 3}.
     */
    public static final short[][][] itemBonuses = {
            {{0, 70, 70}, {6, 1, 1}, {}}, {{0, 160, 160}, {5, 3, 3}, {20, 200, 0, 3}},
            {{0, 250, 250}, {16, 20, 20}, {18, 200, 150, 0, 19, 100, 200, 3}},
            {{1, 40, 40, 2, 30, 30}, {9, 20, 20}, {}}, {{1, 70, 70, 2, 50, 50}, {12, 200, 200, 14, 5, 5}, {}},
            {{1, 50, 50, 2, 30, 30}, {12, 150, 150}, {}}, {{1, 90, 90, 2, 60, 60}, {10, 20, 20, 12, 250, 250}, {}},
            {{1, 30, 30}, {5, 2, 2}, {}}, {{1, 50, 50, 2, 40, 40}, {8, 40, 40}, {}},
            {{2, 20, 20}, {6, 1, 1}, {}}, {{1, 20, 20}, {15, 5, 5}, {}},
    };
    /**
     * Tier per fixed item id, stored in the tier field rather than the level attribute.
     */
    public static final short[] levelOf = {0, 1, 3, 6, 7, 8, 10, 12, 13, 14, 15};
    public static final String[][] questItems = {
            {"人头马", "布瑞丁酒馆酿造的酒"}, {"迪亚德的鱼", "迪亚德需要的鱼"}, {"螃蟹", "南海镇沙滩上的螃蟹"},
            {"神秘法杖", "未知的神秘，不知有什么效果"}, {"奇怪铁锤", "在达拉然遗迹找到的铁锤，用处不明"},
            {"达斯曼的试验剑", "达斯曼新作的一把剑，需要试试其威力"}, {"皮特的信", "皮特要寄给南海镇塞勒的信"},
            {"骑士勋章", "据说是象征阿拉索骑士身份的骑士勋章"}, {"老鼠", "布尔村田地里糟蹋药材的老鼠"},
            {"卡罗特纳的装备", "卡罗特纳昏迷前的装备，现已严重“缩水”，无法装备"}, {"幽暗神弓", "四神器之一"},
    };
    /**
     * Four shop lists, each naming five ids into the legendary tables.
     */
    public static final byte[][] shopStock = {{0, 1, 2, 3, 4}, {5, 6, 7, 8, 9}, {10, 11, 12, 13, 14}, {15, 16, 17, 18, 19}};
    /**
     * Columns per legendary id: category (written straight to attributes[21]), suffix id, buy
     * price, level; prefix stays 0.
     */
    public static final short[][] legendaryStats = {{0, 3, 1000, 0}, {1, 7, 1000, 0}, {2, 11, 1000, 0}, {3, 13, 1000, 0}, {4, 15, 1000, 0}, {0, 3, 1500, 0}, {1, 7, 1500, 0}, {2, 11, 1500, 0}, {3, 13, 1500, 0}, {4, 15, 1500, 0}, {0, 3, 1500, 0}, {1, 7, 1500, 0}, {2, 11, 1500, 0}, {3, 13, 1500, 0}, {4, 15, 1500, 0}, {0, 3, 2000, 0}, {1, 7, 2000, 0}, {2, 11, 2000, 0}, {3, 13, 2000, 0}, {4, 15, 2000, 0}};
    /**
     * Same layout as itemBonuses. Id 5 row 2 sets attribute 18 to 300 with extraAttacks[1] = {650,
     * 650, 0}, and attribute 17 to 400 with extraAttacks[0] = {60, 60, 4}.
     */
    public static final short[][][] legendaryBonuses = {
            {{0, 300, 300}, {5, 15, 15, 6, 6, 6, 7, 6, 6}, {}},
            {{1, 100, 100, 2, 120, 120}, {7, 6, 6, 13, 400, 400, 15, 15, 15}, {}},
            {{1, 140, 140, 2, 140, 140}, {7, 6, 6, 13, 600, 600, 12, 1500, 1500}, {}},
            {{1, 80, 80, 2, 100, 100}, {6, 6, 6, 14, 10, 10, 15, 10, 10}, {}},
            {{2, 40, 40}, {5, 6, 6, 6, 6, 6, 7, 6, 6}, {}},
            {{0, 350, 350}, {5, 15, 15}, {18, 300, 650, 0, 17, 400, 60, 4}},
            {{1, 110, 110, 2, 110, 110}, {6, 4, 4, 14, 10, 10, 8, 100, 100}, {}},
            {{1, 150, 150, 2, 140, 140}, {12, 500, 500, 16, 10, 10, 9, 100, 100}, {}},
            {{1, 90, 90, 2, 100, 100}, {7, 6, 6, 10, 50, 50, 11, 50, 50}, {}},
            {{1, 40, 40}, {12, 400, 400, 14, 10, 10, 15, 10, 10}, {}},
            {{0, 350, 350}, {5, 20, 20}, {19, 300, 600, 3, 20, 400, 0, 3}},
            {{1, 120, 120, 2, 90, 90}, {5, 10, 10, 13, 500, 500, 8, 50, 50}, {}},
            {{1, 130, 130, 2, 150, 150}, {7, 6, 6, 11, 100, 100, 8, 100, 100}, {}},
            {{1, 90, 90, 2, 100, 100}, {6, 6, 6, 12, 500, 500, 9, 50, 50}, {}},
            {{1, 30, 30, 2, 10, 10}, {14, 10, 10, 15, 10, 10, 16, 50, 50}, {}},
            {{0, 400, 400}, {5, 25, 25, 16, 200, 200}, {20, 400, 0, 2}},
            {{1, 100, 100, 2, 120, 120}, {5, 15, 15, 12, 500, 500, 8, 80, 80}, {}},
            {{1, 140, 140, 2, 140, 140}, {5, 15, 15, 14, 15, 15, 9, 80, 80}, {}},
            {{1, 80, 80, 2, 100, 100}, {5, 15, 15, 6, 6, 6, 10, 80, 80}, {}},
            {{1, 20, 20, 2, 20, 20}, {5, 10, 10, 7, 6, 6, 11, 80, 80}, {}},
    };
    /**
     * Tier per legendary id, copied to the tier field by createShopStock.
     */
    public static final short[] legendaryLevels = {0, 4, 8, 12, 14, 1, 5, 9, 12, 15, 2, 6, 10, 13, 14, 3, 7, 11, 13, 15};
    public static final short[] skillCooldowns = {114, 114, 0, 71, 0, 571, 0, 0, 0};
    /**
     * Mutable shared state, one {level, unlocked flag} pair per skill id 0..8; ids 7 and 8 start
     * at level 1 and unlocked.
     */
    public static short[][] skillLevels = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {1, 1}, {1, 1}};
    /**
     * Pools 0..5 hold values handed back as strings by rollDrop; pools 6..11 hold suffix ids
     * passed to generateItem.
     */
    public static final byte[][] randomPools = {{0, 3, 8}, {1, 4, 7}, {6, 7, 11}, {1, 4, 10}, {2, 5, 9}, {7, 8}, {0, 4, 8}, {1, 5, 9}, {2, 6, 10}, {3, 7, 11}, {13}, {14, 15}};
    public static String[] categoryNames = {"武器", "头盔", "盔甲", "战靴", "饰品"};
    /**
     * Target slot for each of the 26 attributes in toAttributeArray; -1 drops the slot (price,
     * count and 21..25). Attribute 0 lands in slot 8.
     */
    public static final short[] attributeIndexMap = {8, 9, 11, -1, -1, 22, 23, 24, 18, 19, 21, 20, 5, 7, 33, 34, 35, 14, 15, 16, 17, -1, -1, -1, -1, -1};
    /**
     * Labels printed by toString for each attributes index.
     */
    public static final String[] attributeNames = {"物理攻击加", "物理防御加", "魔法防御加", "买价", "数量", "力量加", "敏捷加", "智力加", "冰抗加", "火抗加", "毒抗加", "晕抗加", "最大血", "最大魔", "回血加", "回魔加", "爆击加", "冰冻", "火焰", "中毒", "眩晕", "类型", "前缀ID", "后缀ID", "等级", "count"};
    public static final short[] displayOrder = {35, 32, 33, 30, 34, 36, 28, 29, 38, 39, 37, 31, 26, 27, 40, 41, 42, 43, 44};
    public static final String[] monsterNames = {"野狼", "地精战士", "地精法师", "石怪", "蝙蝠", "魔狼", "兽人士兵", "兽人弩手", "憎恶", "骷髅战士", "闪电鹰", "炎魔", "士兵", "弩手", "幽灵女妖", "凯特", "基格", "火焰兽龙", "希罗特"};
    public static final String[] itemNamesLegendary = {"玛洛恩长剑", "玛洛恩头饰", "玛洛恩皮甲", "玛洛恩皮靴", "玛洛恩戒指", "地狱之刃", "地狱头盔", "地狱铠甲", "地狱皮靴", "地狱之戒", "虚空之心", "虚空头饰", "虚空鳞甲", "虚空战靴", "虚空项链", "战神之剑", "战神王冠", "战神铠甲", "战神靴", "战神之戒"};
    /**
     * Entries come in pairs: a title followed by its text.
     */
    public static final String[] questTexts = {"初醒", "距我苏醒已有一星期，这段时间我尝试回忆以前却一无所得，除了自己的名字。今天娜威梦尼说长老找我，或许是有关我记忆的事，希望能找到恢复我记忆的方法。", "阿琉斯的任务", "村里的老骑士阿琉斯需要一些魔兽之骨来做他的某种装备。为了讨回自己的装备，我只有屈服在老骑士的淫威之下，去村东打5只野狼。", "通往南海镇", "去布瑞丁需要经过南海镇，我首先要到达那里，在那里或许能找到去布瑞丁的路。", "达拉然遗迹", "在南海镇我遇到了莉西亚，由于种种原因我不得不依靠莉西亚才能到达布瑞丁，但是前提是要先去探索达拉然，于是我便与莉西亚结伴向达拉然进发。", "布瑞丁", "终于到达了布瑞丁，莉西亚也因为要去找老师而与我分开。在这里或许能找回我失去 的记忆，在城里打听打听第十三团的情况吧。", "老板娘的委托", "老板娘新近了一批人头马原料，但是在运的过程中有一批地精阻挡，无法通过。为了得到“人头马”，我只有去城西帮老板娘教训教训这些可恶的地精。", "索塔斯的试炼", "索塔斯需要我完成他的试炼来决定我是否能接受他之后委派的任务。虽然我曾失忆，但是我自身所负有的阿拉索骑士的战技在逐渐的恢复，我相信自己能够完成任务，尽管它会多么艰难，值得庆幸的是我还有莉西亚！", "泰米尔", "在索塔斯传送阵的帮助下，我们瞬间便来到了泰米尔，不亏是大法师级的法术啊。不知道这里现在的情况如何，还有神器的下落，看来我和莉西亚需要好好打探打探了。", "摧毁投石车", "一帮兽人又来攻击泰米尔镇了，而且竟然动用了投石车，镇子的守卫损伤惨重，必须摧毁这些投石车！我和莉西亚决定突入敌人内部摧毁投石车，一些守卫会掩护我们行动。", "寻找神器线索", "根据兽人的所作所为，我们怀疑敌人攻击泰米尔实别有目的，或许和我们将要寻找的神器有关。为了打探更多的消息，我们决定顺着兽人撤退的路线去寻找神器的线索。", "夺回“幽暗神弓”", "敌人的抓牙竟然先我们一步拿到了幽暗神弓，但是我们还是有机会的，追击邪恶法师，夺回“幽暗神弓”！", "药品商的烦恼", "药品商在布尔村外围的种植药材的田地经常被出没的老鼠糟蹋，该给这些老鼠一点厉害瞧瞧，抓住5只老鼠，我就能从药品商那里得到一些疗伤药品。", "送信", "布尔村皮特需要送一封信给南海镇，但是由于事务繁忙而委托我代为寄送，不过要小心路途中的魔兽，只要交给村里的村民塞勒即能完成任务。", "试剑", "布尔村的铁匠学徒达斯曼新打造了一把剑，需要有人鉴定下剑的价值，但是自己却不会剑术，于是委托我试试这把剑的锋利。去村外消灭10只野狼应该能测试出剑的价值。", "迪亚德的鱼", "南海镇的镇民迪亚德嘴馋想吃鱼，却因为与老渔夫的矛盾而弄不得，看到不停咂嘴迪亚德，我想我还是帮帮这可怜的馋鬼吧。", "送鱼", "原来弄条鱼也那么不容易，我需要帮詹姆斯送鱼给“酒馆的老板”、“镇长大人”、“塞勒”和“达斯曼”后才能得到我需要的鱼。", "抓螃蟹", "酒馆的老板娘需要几只螃蟹做螃蟹汤，但是由于生意无法离开，委托我去抓几只螃蟹。南海镇的南边就是沙滩，那里有我需要的螃蟹。", "神奇的蝙蝠", "南海镇最近来了一伙自称是阿拉索的神奇生物研究团的人，想要调查达拉然遗迹洞穴里的一种“神奇”的蝙蝠，如果我能给他们10只这样的蝙蝠，就能获得一笔价值不菲的报酬。", "变异的狼", "法斯特森林深处靠近达拉然遗迹的野狼最近突变成了具有魔法攻击的魔狼，驻扎在南海镇的阿拉索神奇生物研究团的人怀疑是遗迹魔力辐射造成。他们需要10头魔狼来确定他们的观点。", "讨伐地精", "来自南海镇的委托，一帮有武装的地精将要袭击南海镇，此刻正在法斯特森林深处整备。趁他们还未准备妥当前去讨伐，不过此战我将得不到任何的援助！", "好奇的艾薇儿", "艾薇儿活泼可爱的小女孩，也充满着孩子强烈的求知欲。她十分好奇城里的大法师塔里有些什么，但是没人告诉她。面对她天真的请求，我是否要回答她的问题呢？", "凯特的考验", "在试炼里的凯特教官指出了我刚回忆起的阿拉索骑士绝技的不足，嘱咐我只有通过不断的战斗才能熟练自己的战技，现在我需要消灭法师塔里20只高等魔狼来磨练我的战技。", "艾维斯的仇恨", "艾维斯的哥哥在一次兽人的进攻中牺牲了，作为弟弟的艾维斯无比的伤心与愤怒，但是却无法为哥哥报仇，希望我们能为他哥哥报仇。消灭冰原里驻扎的20只兽人士兵便能达成艾玛的复仇心愿。", "洞穴探险", "来自泰米尔酒馆的委托，希望我能到泰米尔北部冰原的一个洞穴里面去调查一下，要小心洞穴里的不死生物。", "讨伐憎恶", "据报泰米尔冰原出现了体型庞大的怪物，据报是兽人新增援的部队。消灭这些憎恶，给他们一点厉害瞧瞧，不过要小心他们的铁锤。"};
    /**
     * Each gated method compares one of these four keys with BuildGate.values at the same index
     * (14..17) and returns null, 0, false or nothing when they differ.
     */
    public static int integrityKey14 = 64635;
    public static int integrityKey15 = 38034;
    public static int integrityKey16 = 37714;
    public static int integrityKey17 = 50779;

    /**
     * Equal means same name, every attributes slot and every extraAttacks cell; tier is not
     * compared, so items differing only in tier count as the same.
     */
    public static final boolean sameItem(Item item1, Item item2) {
        if (Item.integrityKey14 != BuildGate.values[14]) return false;
        if (!item1.name.equals(item2.name)) {
            return false;
        }
        for (int i = item1.attributes.length - 1; i >= 0; i--) {
            if (item1.attributes[i] != item2.attributes[i]) {
                return false;
            }
        }
        for (int i = item1.extraAttacks.length - 1; i >= 0; i--) {
            for (int j = item1.extraAttacks[i].length - 1; j >= 0; j--) {
                if (item1.extraAttacks[i][j] != item2.extraAttacks[i][j]) {
                    return false;
                }
            }
        }
        return true;
    }

    private static final String prefixName(short value) {
        if (Item.integrityKey15 != BuildGate.values[15]) return null;
        return prefixNames[value];
    }

    /**
     * Rolls the prefix's stat ranges into attributes, keeps at most attributes[4] of the nonzero
     * stats 5..20, raises the price, then fills extraAttacks rows for attributes 17..20 that
     * remain positive.
     */
    private static final void applyAffixes(Item item) {
        if (Item.integrityKey16 != BuildGate.values[16]) return;
        short prefix = item.attributes[22];
        // Prefix 1, attribute 0 has range {50, 100}, so the roll is 50 plus randomInt(51);
        // attribute 4 is rolled here too and caps the kept stats below.
        for (int i = 0; i <= 20; i++) {
            if (statRanges[prefix][i].length == 2) {
                item.attributes[i] = (short) (statRanges[prefix][i][0] + CollisionUtil.randomInt((statRanges[prefix][i][1] - statRanges[prefix][i][0]) + 1));
            }
        }
        // Indices are stored as strings in the Vector and parsed back when a stat is cleared.
        Vector rolled = new Vector();
        for (int i = 5; i <= 20; i++) {
            if (item.attributes[i] != 0) {
                rolled.addElement(String.valueOf(i));
            }
        }
        // Prefix 1 yields nonzero stats 6, 16 and 17; with attributes[4] = 1 the excess is 2, so
        // two random ones are zeroed. If attributes[4] is at least the list size, nothing is
        // removed.
        for (int excess = rolled.size() - item.attributes[4]; excess >= 1; excess--) {
            int pick = CollisionUtil.randomInt(rolled.size());
            item.attributes[Integer.parseInt((String) rolled.elementAt(pick))] = 0;
            rolled.removeElementAt(pick);
        }
        // The surcharge uses the count in attributes[4], not how many stats survived: prefix 1 has
        // price 100 and a count of 2, giving 100 + 200 = 300.
        int surcharge = item.attributes[4] * 100;
        if (surcharge > 300) surcharge = 300;
        item.attributes[3] = (short) (item.attributes[3] + surcharge);
        // Runs after pruning, so an extra-attack stat that was zeroed gets no extraAttacks row.
        // affixRanges row 0 is {30, 60, 4}, so the row becomes {30 + randomInt(31), 60, 4}.
        if (item.attributes[17] > 0) {
            System.arraycopy(affixRanges[0], 0, item.extraAttacks[0], 0, affixRanges[0].length);
            item.extraAttacks[0][0] = (short) (item.extraAttacks[0][0] + CollisionUtil.randomInt((item.extraAttacks[0][1] - item.extraAttacks[0][0]) + 1));
        }
        if (item.attributes[18] > 0) {
            System.arraycopy(affixRanges[1], 0, item.extraAttacks[1], 0, affixRanges[1].length);
            item.extraAttacks[1][0] = (short) (item.extraAttacks[1][0] + CollisionUtil.randomInt((item.extraAttacks[1][1] - item.extraAttacks[1][0]) + 1));
        }
        if (item.attributes[19] > 0) {
            System.arraycopy(affixRanges[2], 0, item.extraAttacks[2], 0, affixRanges[2].length);
            item.extraAttacks[2][0] = (short) (item.extraAttacks[2][0] + CollisionUtil.randomInt((item.extraAttacks[2][1] - item.extraAttacks[2][0]) + 1));
        }
        if (item.attributes[20] > 0) {
            System.arraycopy(affixRanges[3], 0, item.extraAttacks[3], 0, affixRanges[3].length);
            item.extraAttacks[3][0] = (short) (item.extraAttacks[3][0] + CollisionUtil.randomInt((item.extraAttacks[3][1] - item.extraAttacks[3][0]) + 1));
        }
    }

    private static final String suffixName(short value) {
        if (Item.integrityKey14 != BuildGate.values[14]) return null;
        return suffixNames[value];
    }

    private static final byte categoryOf(short value) {
        if (Item.integrityKey14 != BuildGate.values[14]) return 0;
        return suffixCategories[value];
    }

    /**
     * Adds the first four columns of the suffixStats row for the suffix onto attributes 0..3
     * and sets the level from column 4. suffixStats has 16 rows, one for each suffix index
     * 0..15.
     */
    private static final void applySuffixStats(Item item) {
        if (Item.integrityKey16 != BuildGate.values[16]) return;
        short suffix = item.attributes[23];
        // The loop stops one short of the row length so column 4, the level, is not added.
        for (int i = 0; i < suffixStats[suffix].length - 1; i++) {
            item.attributes[i] = (short) (item.attributes[i] + suffixStats[suffix][i]);
        }
        // The level is overwritten, not added.
        item.attributes[24] = suffixStats[suffix][4];
    }

    /**
     * Builds a randomly rolled item. The order matters here: the prefix and suffix must be stored
     * before applyAffixes and applySuffixStats read them.
     */
    private static final Item createItem(short prefix, short suffix) {
        if (Item.integrityKey14 != BuildGate.values[14]) return null;
        Item item = new Item();
        // The category comes from the suffix alone, before any stat is rolled.
        item.attributes[21] = categoryOf(suffix);
        item.attributes[22] = prefix;
        item.attributes[23] = suffix;
        applyAffixes(item);
        applySuffixStats(item);
        // Prefixes 0, 5 and 10 are empty strings, so their items carry the bare suffix name;
        // prefix 1 with suffix 1 gives 波刃长剑.
        item.name = String.valueOf(prefixName(item.attributes[22])) + suffixName(item.attributes[23]);
        // Tier holds the suffix index for rolled items.
        item.tier = suffix;
        return item;
    }

    /**
     * suffix is a suffix index from 0 to 15. Its group in suffixCategories picks which prefixes
     * are allowed. Group 0 uses prefixes with kind code 0 (0..4). Groups 1..3 all use kind code 1
     * (5..9). Group 4 uses kind code 4 (10..12).
     */
    public static final Item generateItem(int suffix) {
        if (Item.integrityKey15 != BuildGate.values[15]) return null;
        byte cat = suffixCategories[suffix];
        Vector prefixes = new Vector();
        for (int i = 0; i < kindCodes.length; i++) {
            // Suffix 14 has category 4, so only prefixes 10, 11 and 12 qualify; every category
            // 0..4 matches at least one prefix, so the list is never empty.
            if (((cat == 0 && cat == kindCodes[i]) || ((cat == 1 || cat == 2 || cat == 3) && 1 == kindCodes[i]))
                    || (cat == 4 && cat == kindCodes[i])) {
                prefixes.addElement(String.valueOf(i));
            }
        }
        // A random entry of the candidate list is parsed back to a prefix id and combined with the
        // given suffix.
        return createItem((short) Integer.parseInt((String) prefixes.elementAt(CollisionUtil.randomInt(prefixes.size()))), (short) suffix);
    }

    /**
     * Prints "name:" then "   label=value" for each nonzero attribute, then every extraAttacks row
     * as "[min,max,],cd=cooldown,", including rows that are all zero.
     */
    public String toString() {
        if (Item.integrityKey15 != BuildGate.values[15]) return null;
        String attributesText = String.valueOf(this.name) + ":";
        for (int i = 0; i < 26; i++) {
            if (this.attributes[i] != 0) {
                attributesText = String.valueOf(attributesText) + "   " + attributeNames[i] + "=" + this.attributes[i];
            }
        }
        String text = String.valueOf(attributesText) + "附加攻击属性：";
        for (int i = 0; i < this.extraAttacks.length; i++) {
            for (int j = 0; j < this.extraAttacks[i].length; j++) {
                switch (j) {
                    case 0:
                        text = String.valueOf(text) + "[";
                        break;
                    case 2:
                        text = String.valueOf(text) + "cd=";
                        break;
                }
                text = String.valueOf(text) + this.extraAttacks[i][j] + ",";
                switch (j) {
                    case 1:
                        text = String.valueOf(text) + "],";
                        break;
                }
            }
        }
        return text;
    }

    public String getName() {
        if (Item.integrityKey17 != BuildGate.values[17]) return null;
        return this.name;
    }

    public short getBuyPrice() {
        if (Item.integrityKey17 != BuildGate.values[17]) return 0;
        return this.attributes[3];
    }

    public short getCategory() {
        if (Item.integrityKey15 != BuildGate.values[15]) return 0;
        return this.attributes[21];
    }

    public short getLevel() {
        if (Item.integrityKey16 != BuildGate.values[16]) return 0;
        return this.attributes[24];
    }

    /**
     * index selects an extraAttacks row 0..3, that is attribute 17 + index.
     */
    public short getExtraCooldown(int index) {
        if (Item.integrityKey17 != BuildGate.values[17]) return 0;
        return this.extraAttacks[index][2];
    }

    public short getExtraAttackMin(int index) {
        if (Item.integrityKey16 != BuildGate.values[16]) return 0;
        return this.extraAttacks[index][0];
    }

    /**
     * length must exceed the largest mapped target, 35, or the write throws
     * ArrayIndexOutOfBoundsException; unmapped target slots stay 0.
     */
    public short[] toAttributeArray(int length) {
        if (Item.integrityKey17 != BuildGate.values[17]) return null;
        short[] mapped = new short[length];
        for (int i = 0; i < this.attributes.length; i++) {
            short target = attributeIndexMap[i];
            if (target != -1) {
                mapped[target] = this.attributes[i];
            }
        }
        return mapped;
    }

    /**
     * Returns null for any group other than 1, 3, 5 or 7; groups 3, 5 and 7 build the fixed items
     * listed in groupMembers for that group.
     */
    public static final Item[] createItemsOfKind(byte group) {
        if (Item.integrityKey16 != BuildGate.values[16]) return null;
        if (group != 1 && group != 3 && group != 5 && group != 7) {
            return null;
        }
        Vector items = new Vector();
        switch (group) {
            case 1:
                // Group 1 builds one item for each suffix 0..15, all with prefix 0. Prefix 0 has
                // only empty statRanges entries, so only the suffixStats columns apply.
                for (int i = 0; i < suffixStats.length; i++) {
                    items.addElement(createItem((short) 0, (short) i));
                }
                break;
            case 3:
            case 5:
            case 7:
                for (int i = 0; i < groupMembers[group].length; i++) {
                    Item item = new Item();
                    byte id = groupMembers[group][i];
                    item.name = itemNames[id];
                    short[] stats = itemStats[id];
                    item.attributes[22] = stats[0];
                    item.attributes[23] = stats[1];
                    item.attributes[21] = categoryOf(item.attributes[23]);
                    item.attributes[3] = stats[2];
                    item.attributes[24] = stats[3];
                    short[][] bonuses = itemBonuses[id];
                    int length = bonuses.length;
                    // Rows 0 and 1 are triplets; when a third row exists it holds quadruples and
                    // is handled separately below. A triplet {0, 70, 70} has a range width of 1.
                    if (bonuses.length == 3) {
                        length = 2;
                    }
                    for (int row = 0; row < length; row++) {
                        short[] triplets = bonuses[row];
                        for (int k = 0; k < triplets.length; k += 3) {
                            item.attributes[triplets[k]] = (short) (triplets[k + 1] + CollisionUtil.randomInt((triplets[k + 2] - triplets[k + 1]) + 1));
                        }
                    }
                    // Each quadruple sets the attribute directly, copies one amount into both min
                    // and max of its extraAttacks row and sets the cooldown; nothing is random
                    // here.
                    if (bonuses.length == 3) {
                        short[] extras = bonuses[2];
                        for (int k = 0; k < extras.length; k += 4) {
                            // attributes 17..20 map to extraAttacks rows 0..3
                            int extraRow = extras[k] - 17;
                            item.attributes[extras[k]] = extras[k + 1];
                            item.extraAttacks[extraRow][0] = item.extraAttacks[extraRow][1] = extras[k + 2];
                            item.extraAttacks[extraRow][2] = extras[k + 3];
                        }
                    }
                    // Tier comes from levelOf while the level attribute came from itemStats column
                    // 3; id 1 gets level 5 but tier 1.
                    item.tier = levelOf[id];
                    items.addElement(item);
                }
                break;
        }
        Item[] result = new Item[items.size()];
        for (int i = 0; i < items.size(); i++) {
            result[i] = (Item) items.elementAt(i);
        }
        return result;
    }

    /**
     * Returns a fresh array so callers can change it without altering groupMembers.
     */
    public static final byte[] copyGroup(byte index) {
        if (Item.integrityKey14 != BuildGate.values[14]) return null;
        byte[] copy = new byte[groupMembers[index].length];
        System.arraycopy(groupMembers[index], 0, copy, 0, copy.length);
        return copy;
    }

    /**
     * Builds one fixed item by id in the same way as createItemsOfKind builds each group member.
     */
    public static final Item createTemplate(byte id) {
        if (Item.integrityKey15 != BuildGate.values[15]) return null;
        Item item = new Item();
        item.name = itemNames[id];
        short[] stats = itemStats[id];
        item.attributes[22] = stats[0];
        item.attributes[23] = stats[1];
        item.attributes[21] = categoryOf(item.attributes[23]);
        item.attributes[3] = stats[2];
        item.attributes[24] = stats[3];
        short[][] bonuses = itemBonuses[id];
        int length = bonuses.length;
        if (bonuses.length == 3) {
            length = 2;
        }
        for (int row = 0; row < length; row++) {
            short[] triplets = bonuses[row];
            for (int k = 0; k < triplets.length; k += 3) {
                item.attributes[triplets[k]] = (short) (triplets[k + 1] + CollisionUtil.randomInt((triplets[k + 2] - triplets[k + 1]) + 1));
            }
        }
        if (bonuses.length == 3) {
            short[] extras = bonuses[2];
            for (int k = 0; k < extras.length; k += 4) {
                int extraRow = extras[k] - 17;
                item.attributes[extras[k]] = extras[k + 1];
                item.extraAttacks[extraRow][0] = item.extraAttacks[extraRow][1] = extras[k + 2];
                item.extraAttacks[extraRow][2] = extras[k + 3];
            }
        }
        item.tier = levelOf[id];
        return item;
    }

    /**
     * Builds the five legendary items of shopStock[index]; index 0 gives ids 0..4.
     */
    public static final Item[] createShopStock(int index) {
        if (Item.integrityKey14 != BuildGate.values[14]) return null;
        Vector items = new Vector();
        for (int i = 0; i < shopStock[index].length; i++) {
            Item item = new Item();
            byte id = shopStock[index][i];
            short[] stats = legendaryStats[id];
            // Category is taken from the table, not derived from the suffix, and attributes[22]
            // stays 0.
            item.attributes[21] = stats[0];
            item.attributes[23] = stats[1];
            item.attributes[3] = stats[2];
            item.attributes[24] = stats[3];
            short[][] bonuses = legendaryBonuses[id];
            int length = bonuses.length;
            if (bonuses.length == 3) {
                length = 2;
            }
            for (int row = 0; row < length; row++) {
                short[] triplets = bonuses[row];
                for (int k = 0; k < triplets.length; k += 3) {
                    item.attributes[triplets[k]] = (short) (triplets[k + 1] + CollisionUtil.randomInt((triplets[k + 2] - triplets[k + 1]) + 1));
                }
            }
            if (bonuses.length == 3) {
                short[] extras = bonuses[2];
                for (int k = 0; k < extras.length; k += 4) {
                    int extraRow = extras[k] - 17;
                    item.attributes[extras[k]] = extras[k + 1];
                    item.extraAttacks[extraRow][0] = item.extraAttacks[extraRow][1] = extras[k + 2];
                    item.extraAttacks[extraRow][2] = extras[k + 3];
                }
            }
            // Name and tier come from the legendary tables with the same id.
            item.name = itemNamesLegendary[id];
            item.tier = legendaryLevels[id];
            items.addElement(item);
        }
        Item[] result = new Item[items.size()];
        for (int i = 0; i < items.size(); i++) {
            result[i] = (Item) items.elementAt(i);
        }
        return result;
    }

    /**
     * skillLevels[id] holds {level, unlocked flag} of skill id. id must be within 0..8.
     */
    public static final void raiseSkillLevel(byte id) {
        if (Item.integrityKey15 != BuildGate.values[15]) return;
        short[] usage = skillLevels[id];
        // No upper bound is applied to the level.
        usage[0] = (short) (usage[0] + 1);
    }

    public static final short getSkillLevel(byte id) {
        if (Item.integrityKey16 != BuildGate.values[16]) return 0;
        return skillLevels[id][0];
    }

    /**
     * Sets the flag that isUnlocked tests; the level is left as it is.
     */
    public static final void markUnlocked(byte id) {
        if (Item.integrityKey14 != BuildGate.values[14]) return;
        skillLevels[id][1] = 1;
    }

    public static final boolean isUnlocked(byte id) {
        if (Item.integrityKey16 != BuildGate.values[16]) return false;
        return skillLevels[id][1] == 1;
    }

    /**
     * Returns the fixed table value for the id; it does not depend on the skill level.
     */
    public static final int getSkillCooldown(byte id) {
        if (Item.integrityKey14 != BuildGate.values[14]) return 0;
        return skillCooldowns[id];
    }

    /**
     * Level 0 costs as much mana as level 1. For example, skill 5 at level 3 costs 3 * 50 + 500
     * = 650. Ids without a case return 0.
     */
    public static final int getSkillManaCost(byte id) {
        if (Item.integrityKey15 != BuildGate.values[15]) return 0;
        short level = getSkillLevel(id);
        // The substituted level is local only; skillLevels keeps 0.
        if (level == 0) level = 1;
        switch (id) {
            case 0:
                return level * 20;
            case 1:
                return level * 20;
            case 3:
                return level * 19;
            case 5:
                return level * 50 + 500;
            default:
                return 0;
        }
    }

    /**
     * Returns a non-zero value only for a matching (id, type) pair at level 1 or above. For
     * example, id 0, type 0 at level 2 gives 34.
     */
    public static final int getBonusFor(byte id, byte type) {
        if (Item.integrityKey17 != BuildGate.values[17]) return 0;
        short level = getSkillLevel(id);
        // Unlike getSkillManaCost, a level of 0 yields no bonus.
        if (level == 0) return 0;
        switch (id) {
            case 0:
                if (type == 0) return level * 17;
                break;
            case 1:
                if (type == 5) return level * 70;
                break;
            case 2:
                if (type == 2) return level * 130;
                break;
            case 3:
                if (type == 1) return level * 60;
                break;
            case 4:
                if (type == 3) return level * 70;
                break;
            case 5:
                if (type == 1) return level * 30 + 150;
                break;
            case 6:
                if (type == 4) return level * 10;
                break;
        }
        return 0;
    }

    /**
     * Pools 0..5 add a pool entry to found as a String and return null. Pools 6..11 return a
     * generated item whose suffix comes from the pool. Any index at or past the pool count
     * returns null.
     */
    public static final Item rollDrop(int pool, Vector found) {
        if (Item.integrityKey16 != BuildGate.values[16]) return null;
        // found must be non-null here; pool 0 appends "0", "3" or "8".
        if (pool >= 0 && pool <= 5) {
            found.addElement(String.valueOf(randomPools[pool][CollisionUtil.randomInt(randomPools[pool].length)]));
            return null;
        } else if (pool < randomPools.length) {
            // Pool 10 always generates suffix 13; pool 11 picks suffix 14 or 15.
            return generateItem(randomPools[pool][CollisionUtil.randomInt(randomPools[pool].length)]);
        } else {
            return null;
        }
    }

    /**
     * Rows are {min, max, cooldown} templates for extraAttacks rows 0..3; applyAffixes copies a
     * row and then rolls min between min and max.
     */
    public static final short[][] affixRanges = {{30, 60, 4}, {150, 650, 0}, {100, 600, 3}, {0, 0, 5}};

}
