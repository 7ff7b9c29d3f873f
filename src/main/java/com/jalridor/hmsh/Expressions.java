/*
 * Static lookup tables that link each emoji's drawable id, code and bracketed name by array
 * position only, so the same position must mean the same emoji in every table that is paired.
 */
package com.jalridor.hmsh;

/**
 * The emoji tables. A message carries an emoji as its code f000-f107; the drawable of each code
 * has the code as its name (ChatActivity looks it up by name in R.drawable), and the editors show
 * it as its Chinese name in brackets. expressionImgNames_fChinese and expressionImgNames_chinese
 * hold all 108 at the same index. The picker shows four pages of 24: expressionImgs(1-3) hold the
 * drawable ids of a page and expressionImgNames(1-3) their codes.
 */
public class Expressions {
	/**
	 * First picker page, f000 to f023. Position i here matches position i in expressionImgNames,
	 * and it is global index i in the two full tables.
	 */
	public static int[] expressionImgs = new int[] {
			R.drawable.f000, R.drawable.f001, R.drawable.f002, R.drawable.f003, R.drawable.f004,
			R.drawable.f005, R.drawable.f006, R.drawable.f007, R.drawable.f008, R.drawable.f009,
			R.drawable.f010, R.drawable.f011, R.drawable.f012, R.drawable.f013, R.drawable.f014,
			R.drawable.f015, R.drawable.f016, R.drawable.f017, R.drawable.f018, R.drawable.f019,
			R.drawable.f020, R.drawable.f021, R.drawable.f022, R.drawable.f023 };
	/**
	 * Codes of the first page, in the same order as expressionImgs.
	 */
	public static String[] expressionImgNames = new String[] {
			"f000", "f001", "f002", "f003", "f004", "f005", "f006", "f007", "f008", "f009", "f010", "f011",
			"f012", "f013", "f014", "f015", "f016", "f017", "f018", "f019", "f020", "f021", "f022", "f023" };
	/**
	 * Second page, f024 to f047. Position i here is global index 24 + i.
	 */
	public static int[] expressionImgs1 = new int[] {
			R.drawable.f024, R.drawable.f025, R.drawable.f026, R.drawable.f027, R.drawable.f028,
			R.drawable.f029, R.drawable.f030, R.drawable.f031, R.drawable.f032, R.drawable.f033,
			R.drawable.f034, R.drawable.f035, R.drawable.f036, R.drawable.f037, R.drawable.f038,
			R.drawable.f039, R.drawable.f040, R.drawable.f041, R.drawable.f042, R.drawable.f043,
			R.drawable.f044, R.drawable.f045, R.drawable.f046, R.drawable.f047 };
	/**
	 * Codes of the second page, in the same order as expressionImgs1.
	 */
	public static String[] expressionImgNames1 = new String[] {
			"f024", "f025", "f026", "f027", "f028", "f029", "f030", "f031", "f032", "f033", "f034", "f035",
			"f036", "f037", "f038", "f039", "f040", "f041", "f042", "f043", "f044", "f045", "f046", "f047" };
	/**
	 * Third page, f048 to f071. Position i here is global index 48 + i. For example, position 5
	 * holds f053, and index 53 of expressionImgNames_chinese is "[亲亲]".
	 */
	public static int[] expressionImgs2 = new int[] {
			R.drawable.f048, R.drawable.f049, R.drawable.f050, R.drawable.f051, R.drawable.f052,
			R.drawable.f053, R.drawable.f054, R.drawable.f055, R.drawable.f056, R.drawable.f057,
			R.drawable.f058, R.drawable.f059, R.drawable.f060, R.drawable.f061, R.drawable.f062,
			R.drawable.f063, R.drawable.f064, R.drawable.f065, R.drawable.f066, R.drawable.f067,
			R.drawable.f068, R.drawable.f069, R.drawable.f070, R.drawable.f071 };
	/**
	 * Codes of the third page, in the same order as expressionImgs2.
	 */
	public static String[] expressionImgNames2 = new String[] {
			"f048", "f049", "f050", "f051", "f052", "f053", "f054", "f055", "f056", "f057", "f058", "f059",
			"f060", "f061", "f062", "f063", "f064", "f065", "f066", "f067", "f068", "f069", "f070", "f071" };
	/**
	 * Fourth page, f072 to f095. Together the four pages hold 96 codes, so f096 to f107 appear
	 * only in the two full tables below.
	 */
	public static int[] expressionImgs3 = new int[] {
			R.drawable.f072, R.drawable.f073, R.drawable.f074, R.drawable.f075, R.drawable.f076,
			R.drawable.f077, R.drawable.f078, R.drawable.f079, R.drawable.f080, R.drawable.f081,
			R.drawable.f082, R.drawable.f083, R.drawable.f084, R.drawable.f085, R.drawable.f086,
			R.drawable.f087, R.drawable.f088, R.drawable.f089, R.drawable.f090, R.drawable.f091,
			R.drawable.f092, R.drawable.f093, R.drawable.f094, R.drawable.f095 };
	/**
	 * Codes of the fourth page, in the same order as expressionImgs3.
	 */
	public static String[] expressionImgNames3 = new String[] {
			"f072", "f073", "f074", "f075", "f076", "f077", "f078", "f079", "f080", "f081", "f082", "f083",
			"f084", "f085", "f086", "f087", "f088", "f089", "f090", "f091", "f092", "f093", "f094", "f095" };
	/**
	 * All 108 codes in order, so the entry at index n is f followed by n in three digits. This
	 * makes it the key side of the code-to-name lookup, and it has to stay index-aligned with
	 * expressionImgNames_chinese.
	 */
	public static String[] expressionImgNames_fChinese = new String[] {
			"f000", "f001", "f002", "f003", "f004", "f005", "f006", "f007", "f008", "f009", "f010", "f011",
			"f012", "f013", "f014", "f015", "f016", "f017", "f018", "f019", "f020", "f021", "f022", "f023",
			"f024", "f025", "f026", "f027", "f028", "f029", "f030", "f031", "f032", "f033", "f034", "f035",
			"f036", "f037", "f038", "f039", "f040", "f041", "f042", "f043", "f044", "f045", "f046", "f047",
			"f048", "f049", "f050", "f051", "f052", "f053", "f054", "f055", "f056", "f057", "f058", "f059",
			"f060", "f061", "f062", "f063", "f064", "f065", "f066", "f067", "f068", "f069", "f070", "f071",
			"f072", "f073", "f074", "f075", "f076", "f077", "f078", "f079", "f080", "f081", "f082", "f083",
			"f084", "f085", "f086", "f087", "f088", "f089", "f090", "f091", "f092", "f093", "f094", "f095",
			"f096", "f097", "f098", "f099", "f100", "f101", "f102", "f103", "f104", "f105", "f106", "f107" };
	/**
	 * The bracketed names, where entry n belongs to code n of expressionImgNames_fChinese.
	 * Inserting, removing or reordering an entry shifts every later pairing, so both tables must
	 * always change together.
	 */
	public static String[] expressionImgNames_chinese = new String[] {
			"[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]", "[闭嘴]", "[睡]", "[大哭]", "[尴尬]", "[发怒]",
			"[调皮]", "[呲牙]", "[惊讶]", "[难过]", "[酷]", "[冷汗]", "[抓狂]", "[吐]", "[偷笑]", "[可爱]", "[白眼]", "[傲慢]",
			"[饥饿]", "[困]", "[惊恐]", "[流汗]", "[憨笑]", "[大兵]", "[奋斗]", "[咒骂]", "[疑问]", "[嘘]", "[晕]", "[折磨]",
			"[衰]", "[骷髅]", "[敲打]", "[再见]", "[擦汗]", "[抠鼻]", "[鼓掌]", "[糗大了]", "[坏笑]", "[左哼哼]", "[右哼哼]",
			"[哈欠]", "[鄙视]", "[委屈]", "[快哭了]", "[阴险]", "[亲亲]", "[吓]", "[可怜]", "[菜刀]", "[西瓜]", "[啤酒]", "[篮球]",
			"[乒乓]", "[咖啡]", "[饭]", "[猪头]", "[玫瑰]", "[凋谢]", "[示爱]", "[爱心]", "[心碎]", "[蛋糕]", "[闪电]", "[炸弹]",
			"[刀]", "[足球]", "[瓢虫]", "[便便]", "[月亮]", "[太阳]", "[礼物]", "[拥抱]", "[强]", "[弱]", "[握手]", "[胜利]",
			"[抱拳]", "[勾引]", "[拳头]", "[差劲]", "[爱你]", "[NO]", "[OK]", "[爱情]", "[飞吻]", "[跳跳]", "[发抖]", "[怄火]",
			"[转圈]", "[磕头]", "[回头]", "[跳绳]", "[挥手]", "[激动]", "[街舞]", "[献吻]", "[左太极]", "[右太极]", "[眨眼]",
			"[口罩]", "[抱抱]" };
}
