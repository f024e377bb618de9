/*
 * Holds the shared fonts, the text metrics derived from the small font and the fixed menu, info
 * and help strings as static constants, all computed once when the class loads.
 */
import javax.microedition.lcdui.Font;

public final class GameText {

	/**
	 * Font.getFont takes face, style and size: here system face, bold, small size; normalFont uses
	 * medium size and largeFont the proportional face at large size.
	 */
	public static final Font smallFont = Font.getFont(0, 1, 8);
	public static final Font normalFont = Font.getFont(0, 1, 0);
	public static final Font largeFont = Font.getFont(64, 1, 16);
	public static final int fontHeight = smallFont.getHeight() - 1;
	public static final int charWidth = smallFont.stringWidth("\u5bbd");
	private static final int fontBaseline = smallFont.getBaselinePosition();
	/**
	 * Adding this to a centre y gives a baseline that vertically centres small-font text within
	 * fontHeight.
	 */
	public static final int textCenterOffset = fontBaseline - (fontHeight >> 1);
	public static final String menuItems[] = { "初入江湖", "再征沙场", "关于", "帮助", "卸甲归田" };
	public static final String companyInfo[] = { "示例软件公司", "www.studio.example",
			"000-00000000", "help@studio.example" };
	public static final String helpText[] = { "主菜单操作：", "方向键：移动选项", "左软键：确定", "右软键：返回",
			"游戏操作：", "2,4,6,8键及方向键：", "四方向移动", "5键：攻击和对话", "左软键：游戏菜单" };
}
