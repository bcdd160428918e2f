/*
 * Paints the menu's sound screen, help topic list and paged help text, each on a cleared black
 * screen with white text. The shared choice picks both the highlighted topic and the TEXTS entry
 * shown, so TOPICS and TEXTS must stay the same length and order. Help text goes through the
 * game's text box, which wraps it on the first paint and keeps it after that. The key helpers let
 * the caller treat keypad keys and game actions alike.
 */
import javax.microedition.lcdui.Graphics;

// The menu's sound setting, help topic list and help pages.
public class MenuPanel {

	public int choice;
	private Game game;

	private static final String[] TOPICS = { "操作说明", "技能说明", "任务说明" };
	private static final String[] TEXTS = {
		"4键或左方向键：向左行走。#r"
		+ "6键或右方向键：向右行走。#r"
		+ "2键或上方向键：跳跃，跳到空中后可以按5键进行空中攻击。#r"
		+ "8键或下方向键：蹲下；站在平台上时连按两次8键可以从平台上跳下。#r"
		+ "5键或确定键：攻击，攻击时再次按5键可以打出连招，连招最多三段。#r"
		+ "1键：使用生命药水，恢复生命。#r"
		+ "3键：使用能量药水，恢复能量。#r"
		+ "7键、9键、*键、#键：施放技能，每个技能都要消耗能量，详见技能说明。#r"
		+ "每次攻击和施放技能都会消耗能量，能量不足时无法出招，请注意及时使用能量药水。#r"
		+ "击败敌人可以获得经验和金钱，经验足够时等级提升，可以学会新的技能。#r"
		+ "打破箱子可以得到道具和金钱，站在宝箱前按5键可以打开宝箱，踩上弹簧可以把你弹到高处。#r"
		+ "注意敌人的远程攻击，受伤后会短暂无敌，可以趁机脱离包围。#r"
		+ "在主菜单选择继续游戏，可以从最近的关卡重新开始。",
		"7键：第一个技能，消耗20点能量。#r"
		+ "9键：第二个技能，消耗50点能量，5级后可以使用。#r"
		+ "*键：第三个技能，消耗100点能量，8级后可以使用。#r"
		+ "#键：第四个技能，消耗最大能量的一半，10级后可以使用。#r"
		+ "等级不够或能量不足时无法施放技能。",
		"每一关都有一个任务，任务会说明需要击败的敌人、需要破坏的物品或需要收集的道具。#r"
		+ "完成任务后就会开启下一关。"
	};

	public MenuPanel(Game game) {
		this.game = game;
		choice = 0;
	}

	// runs at every menu start
	public void reset() {
		choice = 0;
	}

	// sound setting: left toggles, right returns
	public void paintGamePanel(Graphics g) {
		clearScreen(g);
		g.drawString("声音设置", Game.screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
		g.fillRect(Game.screenWidth / 2 - 40, 40, 80, 2);
		g.drawString(Game.soundOn ? "声音：开" : "声音：关", Game.screenWidth / 2, Game.screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
		Game.drawSoftKeys(g, (byte) 0, (byte) 1, 0xFFFFFF);
	}

	// help topic list, the chosen one highlighted
	public void paintChoice(Graphics g) {
		clearScreen(g);
		g.drawString("帮助", Game.screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
		g.fillRect(Game.screenWidth / 2 - 40, 40, 80, 2);
		// Rows step by font height plus 8; with a 12 px font a row is 20 px, so topic 1's 18 px
		// bar starts at y 70 and its text at 73.
		int lineHeight = Game.font.getHeight() + 8;
		int y = 50;
		for(int idx = 0; idx < TOPICS.length; idx++) {
			if(idx == choice) {
				g.setColor(0x3050A0);
				g.fillRect(Game.screenWidth / 2 - 45, y + idx * lineHeight, 90, lineHeight - 2);
				g.setColor(0xFFCC00);
			} else {
				g.setColor(0xFFFFFF);
			}
			g.drawString(TOPICS[idx], Game.screenWidth / 2, y + idx * lineHeight + 3, Graphics.TOP | Graphics.HCENTER);
		}
		Game.drawSoftKeys(g, (byte) 0, (byte) 1, 0xFFFFFF);
	}

	// the chosen topic's text, a page at a time
	public void paintSavePanel(Graphics g) {
		clearScreen(g);
		g.drawString(TOPICS[choice], Game.screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
		// Text is wrapped only while the box is empty, so a new topic shows only after the caller
		// clears the text box; otherwise the last topic's pages stay.
		if(game.textBox.needsText()) {
			game.textBox.setText(TEXTS[choice], Game.screenWidth - 16, Game.screenHeight - 60, false, 0, 0xFFFFFF);
		}
		game.textBox.paint(g, 8, 30);
		// The n / m counter shows only when the text spans more than one page.
		if(game.textBox.getPageCount() > 1) {
			g.setColor(0xFFFFFF);
			g.drawString(game.textBox.getPage() + " / " + game.textBox.getPageCount(), Game.screenWidth / 2, Game.screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
		}
		Game.drawSoftKeys(g, (byte) -1, (byte) 1, 0xFFFFFF);
	}

	private void clearScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		g.setFont(Game.font);
		g.setColor(0xFFFFFF);
	}

	public boolean isUpKey(int k) {
		// 50 and 56 are the keypad 2 and 8 codes, and 1 and 6 are the UP and DOWN game actions.
		return k == 50 || k == 1;
	}

	public boolean isDownKey(int k) {
		return k == 56 || k == 6;
	}

	public boolean isBackKey(int k) {
		return k == -7;
	}

	public boolean isOkKey(int k) {
		// 53 is keypad 5 and 8 is the FIRE game action.
		return k == -6 || k == 53 || k == 8;
	}

}
