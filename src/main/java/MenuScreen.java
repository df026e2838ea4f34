/*
 * Runs a keypad-driven menu system over a game canvas and draws it. The `state` field picks the
 * branch in both `onKeyPressed` and `paint`, so each key press changes what the next paint draws.
 * In state 0, `canvas.menuMode` chooses between the main menu (10) and the in-game menu (2). Menu
 * choices either open sub-screens (sound, help, about, prompts) by setting `state`, or hand
 * control back to the game by changing `canvas.state`, `canvas.stage`, `canvas.musicEnabled` or
 * `canvas.menuMode`. The prompt screens draw their text lines over `canvas.menu.lastImage` through
 * `drawTextBox`.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
	private GameScreen canvas;
	private GameMIDlet midlet;
	private Image menuBackground;
	private Image mainMenuImage;
	private Image gameMenuImage;
	private Image cursorImage;
	/**
	 * Used only in drawTextBox, where the soft-key labels are drawn at y = screenHeight - 30.
	 */
	private int softKeyMargin = 30; // 软键在距屏边多少
	private String[] exitPromptText = { "您确定访问游戏频道", "并退出游戏吗？" };
	private String[] confirmQuitText = { "确认退出？" };
	private String[] moreGamesText = { "更多精彩游戏", "尽在游戏频道", "wap.games.example" };
	private String[] clearRecordText = { "确认清除记录", "重新开始游戏？" };
	private String[] backToMenuText = { "确认返回主菜单？" };
	private Image faceImage;

	/**
	 * Values handled here are 0 menu, 2 sound, 3 help, 4 empty, 5 about, 8 pause, 10 to 13 text
	 * prompts, and 15 clear-record prompt; any other value draws nothing and ignores keys.
	 */
	public int state;// 菜单初始化状态
	/**
	 * When this equals 10, the exit key of the sound and help screens returns to state 0; any
	 * other value is only reset to 10, so the screen stays open until the next press.
	 */
	private int pendingAction;// 响应菜单动作
	private int screenWidth;// 屏幕宽度
	private int screenHeight;// 屏幕高度
	public byte menuIndex = 0;// 菜单索引
	private byte optionIndex = 0;// 对话框选项
	public short keyLeftSoft = -6;// 左软键
	public short keyRightSoft = -7;// 右软键
	private short keyFire = -5;// 回车键
	private short keyUp = -1;// 上移
	private short keyDown = -2;// 下移
	private short keyCenter = -5;// 中间键
	private Image arrowImage;// 翻页箭头
	private Font smallFont = null;// 小字体
	private Font defaultFont = null;// 默认字体
	// 帮助信息
	private int scrollStep = 30;// 滚动行间距
	private int scrollTop = 30;// 提示框上边框
	private int scrollBottom = 250;// 提示框下边框
	/**
	 * scrollY is the y of the first help line and only moves in steps of scrollStep, never above
	 * scrollTop.
	 */
	private int scrollY = scrollTop;// 当前滚动条位置

	// 关于
	private String[] aboutText = { "发行商：示例发行", "网址： ", "www.publisher.example", "客服电话： ",
			"000-0000000", "客服邮箱：", "service@ ", "publisher.example" };

	// 帮助
	private String[] helpText = {
			"          游戏背景",
			"                    ",
			"熊猫一家子出外郊游，",
			"却碰上了野兽出没，",
			"凶猛的野兽如洪水般",
			"席卷了森林的每一个",
			"角落！熊猫爸爸为了寻",
			"找失散的妻儿，在危险",
			"的地方奔波着，并期",
			"待着外来的救援力量。",
			"                     ",
			"                     ",
			"          游戏操作",
			"                    ",
			"2/上方向键：上移",
			"4/左方向键：左移",
			"6/右方向键：右移",
			"8/下方向键：下移",
			"左软键：调出游戏菜单",
			"                      ",
			"                     ",
			"          动物说明",
			"                    ",
			"加分对象：",
			"熊猫妈妈：主人公妻子",
			"熊猫当当：父母心中的",
			"小宝贝",
			"扣分对象：",
			"野猪：凶猛的野兽",
			"狮子：森林的王者",
			"熊：凶残的捕猎者",
			"                     ",
			"          道具说明",
			"                    ",
			"竹子：提高熊猫爸爸",
			"的移动速度。",
			"火腿：增加熊猫爸爸",
			"的力量，使其不畏惧",
			"野兽。" };

	private int counter = 0;

	/**
	 * Starts the cursor on item 1, because item 0 is reachable only when canvas.stage is above 1;
	 * also loads the menu images and asks the canvas to load the stored score.
	 */
	public MenuScreen(GameScreen canvas, GameMIDlet midlet) {
		this.midlet = midlet;
		this.canvas = canvas;
		screenWidth = canvas.screenWidth;
		screenHeight = canvas.screenHeight;
		menuIndex = 1;
		optionIndex = 0;
		menuBackground = GameUtil.loadImage("/caidan.png");
		mainMenuImage = GameUtil.loadImage("/mainmenu.png");
		arrowImage = GameUtil.loadImage("/prenext.png");
		gameMenuImage = GameUtil.loadImage("/gamemenu.png");
		cursorImage = GameUtil.loadImage("/guangbiao2.png");
		faceImage = GameUtil.loadImage("/face.png");
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		defaultFont = Font.getDefaultFont();
		pendingAction = 10;
		state = 0;
		canvas.loadHiScore();
		keyLeftSoft = -6;
		keyRightSoft = -7;
		keyFire = -5;
		keyUp = Canvas.UP;
		keyDown = Canvas.DOWN;
	}

	/**
	 * Dispatches on state; in state 0 the down, up and select keys move or use menuIndex, and in
	 * the other states mostly the two soft keys are read.
	 */
	protected final void onKeyPressed(int keyCode) {
		switch (state) {
		case 0:
			if (canvas.menuMode == 10) {
				if (keyCode == keyDown || keyCode == Canvas.KEY_NUM8) {
					if (canvas.stage > 1) {
						// The keypad digits 8, 2 and 5 work like down, up and select. When stage is
						// above 1, item 0 is reachable and the cursor wraps over 0..6. Otherwise
						// it wraps over 1..6, so item 0 can never be chosen.
						if (++menuIndex > 6) {
							menuIndex = 0;
						}
					} else {
						if (++menuIndex > 6) {
							menuIndex = 1;
						}
					}
				} else if (keyCode == keyUp || keyCode == Canvas.KEY_NUM2) {
					if (canvas.stage > 1) {
						if (--menuIndex < 0) {
							menuIndex = 6;
						}
					} else {
						if (--menuIndex < 1) {
							menuIndex = 6;
						}
					}
				} else if (keyCode == keyLeftSoft || keyCode == '\b'
						|| keyCode == keyFire || keyCode == Canvas.KEY_NUM5) {
					// Items 0 and 1 leave the menu through returnToGame(1); item 1 goes through
					// the clear-record prompt (state 15) when progress beyond stage 1 exists.
					switch (menuIndex) {
					case 0:
						canvas.loadHiScore();
						returnToGame(1);
						break;
					case 1:
						if (canvas.stage == 1) {
							canvas.stage = 1;
							canvas.saveHiScore();
							returnToGame(1);
						} else {
							this.state = 15;
						}
						break;
					case 2:
						state = 2;
						break;
					case 3:
						state = 3;
						this.scrollY = scrollTop;
						break;
					case 4:
						state = 5;// 关于
						break;
					case 5:
						state = 10;
						break;
					case 6:
						state = 11;
						break;
					}
				}
			} else if (canvas.menuMode == 2) {
				if (keyCode == keyDown || keyCode == Canvas.KEY_NUM8) {

					// The in-game menu has five items, 0 to 4, and the cursor wraps at both ends.
					if (++menuIndex > 4) {
						menuIndex = 0;
					}

				} else if (keyCode == keyUp || keyCode == Canvas.KEY_NUM2) {

					if (--menuIndex < 0) {
						menuIndex = 4;
					}

				} else if (keyCode == keyLeftSoft || keyCode == '\b'
						|| keyCode == keyFire || keyCode == Canvas.KEY_NUM5) {
					switch (menuIndex) {
					case 0:
						// returnToGame(0) only runs the garbage collector, so the game state 2,
						// the ready flag and the music restart are set here; music loops with -1
						// only if enabled.
						returnToGame(0);
						canvas.state = 2;
						canvas.ready = false;
						if (canvas.musicEnabled) {
							canvas.playMusic(0, -1);
						}
						break;
					case 1:
						this.state = 2;
						break;
					case 2:
						this.state = 3;
						this.scrollY = scrollTop;// 初始光标位置
						break;
					case 3:
						this.state = 13;// 返回主菜单
						break;
					case 4:
						state = 11;// 退出游戏
					}
				}
			}
			break;
		case 2:
			if (keyCode == keyRightSoft) {
				// The right soft key applies the highlighted choice: option 0 turns music on and
				// option 1 turns it off.
				switch (optionIndex) {
				case 0:
					canvas.musicEnabled = true;
					break;
				case 1:
					canvas.musicEnabled = false;
					break;
				}
				if (pendingAction == 10) {
					state = 0;
				} else {
					pendingAction = 10;
				}
			} else if (keyCode == keyDown || keyCode == Canvas.KEY_NUM8) {
				// optionIndex toggles between 0 and 1 in both directions.
				if (++optionIndex > 1) {
					optionIndex = 0;
				}
			} else if (keyCode == keyUp || keyCode == Canvas.KEY_NUM2) {
				if (--optionIndex < 0) {
					optionIndex = 1;
				}
			}
			break;
		case 3:
			if (keyCode == keyLeftSoft) {
				if (pendingAction == 10) {
					state = 0;
				} else {
					pendingAction = 10;
				}
			} else if (keyCode == keyDown || keyCode == Canvas.KEY_NUM8) {
				// With 39 help lines at 30 px each, scrolling down stops once scrollY + 1170 <=
				// 250; starting from 30 that is after 32 steps at scrollY = -930, which puts the
				// last line at y 210.
				if (scrollY + scrollStep * helpText.length > scrollBottom) {
					scrollY -= scrollStep;
				}
			} else if (keyCode == keyUp || keyCode == Canvas.KEY_NUM2) {
				if (scrollY < scrollTop) {
					scrollY += scrollStep;
				}
				// Clamps scrollY back to scrollTop after an upward step, so the text never starts
				// below the top border.
				if (scrollY > scrollTop) {
					scrollY = scrollTop;
				}
			}
			break;
		case 4:
			if (keyCode == keyLeftSoft) {
				state = 0;
				return;
			}
			break;
		case 5:// 关于
			if (keyCode == keyLeftSoft) {
				state = 0;
				return;
			}
			break;
		case 8:// 暂停
			if (keyCode == '*') {
				state = 0;
				return;
			}
			break;
		case 10:// 是否退出
			// openHomepage quits the MIDlet in every case, so this branch ends the program.
			if (keyCode == keyRightSoft) {
				openHomepage();
			}
			if (keyCode == keyLeftSoft) {
				state = 0;
			}
			break;

		case 11:// 是否退出
			if (keyCode == keyLeftSoft) {
				state = 0;
			} else if (keyCode == keyRightSoft) {
				// Confirming quit does not exit yet; it shows the more-games prompt, where the
				// right soft key finally calls midlet.quit().
				state = 12;
			}
			break;
		case 12:// 更多游戏
			if (keyCode == keyLeftSoft) {
				openHomepage();
			} else if (keyCode == keyRightSoft) {
				midlet.quit();
			}
			break;
		case 13://返回主菜单
			if (keyCode == keyLeftSoft) {
				state = 0;
			} else if (keyCode == keyRightSoft) {
				// Switches the canvas back to the main menu and puts the cursor on the first
				// reachable item, 0 or 1 depending on stage.
				state = 0;
				canvas.state = 10;
				canvas.menuMode = 10;
				if (canvas.stage > 1) {
					menuIndex = 0;
				} else {
					menuIndex = 1;
				}
			}
			break;
		case 15:// 是否清除记录
			if (keyCode == keyLeftSoft) {
				state = 0;
			} else if (keyCode == keyRightSoft) {
				// Resets progress to stage 1, stores it, and then starts the game.
				canvas.stage = 1;
				canvas.saveHiScore();
				returnToGame(1);
			}
			break;
		}
	}

	private final void openHomepage() {
		try {
			midlet
					.platformRequest("http://portal.games.example/gamecms/go/jpgd");
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not platformRequest threw, so the MIDlet quits even when the page
			// could not be opened.
			midlet.quit();
		}
	}

	private final void drawTextBox(String[] text, Graphics g, int i) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// The black fill is covered by canvas.menu.lastImage, and the prompt text is drawn on top
		// of it.
		g.drawImage(this.canvas.menu.lastImage, 0, 0, 0);
		g.setColor(0xffffff);
		// Lines are centred, 30 px apart, with the first one 50 px above mid-screen.
		for (int j = 0; j < text.length; j++) {
			g
					.drawString(text[j], screenWidth / 2, screenHeight / 2 + j
							* 30 - 50, Graphics.TOP | Graphics.HCENTER);
		}
		g.setColor(0x840228);
		// In state 12 the left key opens the homepage and the right key quits, so the labels read
		// confirm and exit; other prompts use back on the left and confirm on the right.
		if (state==12) {
			g.drawString("确定", 10, screenHeight - softKeyMargin, 0);
			g.drawString("退出", screenWidth - smallFont.stringWidth("退出") - 10,
				screenHeight - softKeyMargin, 0);
		}else{
			g.drawString("返回", 10, screenHeight - softKeyMargin, 0);
			// Right-aligned with a 10 px margin, using the width measured in smallFont.
			g.drawString("确定", screenWidth - smallFont.stringWidth("确定") - 10,
					screenHeight - softKeyMargin, 0);
		}
	}

	private void drawPrompt(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(smallFont);
		g.setColor(0xffffff);
		// Picks the text for states 10 to 13; for any other state only the black screen is left.
		if (state == 10) {
			drawTextBox(exitPromptText, g, 1);
		} else if (state == 11) {
			drawTextBox(confirmQuitText, g, 1);
		} else if (state == 12) {
			drawTextBox(moreGamesText, g, 1);
		} else if (state == 13) {
			drawTextBox(backToMenuText, g, 1);
		}
	}

	public final void paint(Graphics g) {
		int i;
		switch (state) {
		case 0:// 主菜单
			if (canvas.menuMode == 10) {
				g.setColor(0xffffee);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
				// Each menu row is 20 px apart on screen and 18 px tall in the strip image; for
				// menuIndex 3 the cursor is at y 165 and row 3 is copied from source y 54 to
				// screen y 162.
				g.drawImage(cursorImage, 20, 105 + menuIndex * 20,
						Graphics.TOP | Graphics.LEFT);
				if (canvas.stage > 1) {
					for (i = 0; i < 7; i++) {
						GameUtil.drawImageClipped(g, mainMenuImage, 0, i * 18,
								76, 18, 45, 102 + i * 20);
					}
				} else {
					// Row 0 is not drawn while stage is 1 or less, which matches the key handler
					// never selecting it.
					for (i = 1; i < 7; i++) {
						GameUtil.drawImageClipped(g, mainMenuImage, 0, i * 18,
								76, 18, 45, 102 + i * 20);
					}
				}
			} else {
				g.setColor(0xffffee);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
				// In-game menu rows are 18 px apart starting at y 110, and the whole menu is drawn
				// as one image.
				g.drawImage(cursorImage, 10, 110 + menuIndex * 18,
						Graphics.TOP | Graphics.LEFT);
				g.drawImage(gameMenuImage, 30, 110, Graphics.TOP
						| Graphics.LEFT);
				g.setClip(0, 0, screenWidth, screenHeight);
			}
			break;
		case 2:// 声音设置
			g.setColor(0xF08080);
			g.fillRect(0, 0, screenWidth, screenHeight);
			if (this.faceImage != null) {
				g.drawImage(this.faceImage, screenWidth / 2
						- this.faceImage.getWidth() / 2, screenHeight / 2
						- this.faceImage.getHeight() / 2, 0);
			}
			g.setColor(0xD002AC);
			String[] soundLabels = { "声音开", "声音关" };
			g.drawString(soundLabels[optionIndex], screenWidth / 2 - 27, screenHeight
					/ 2, 0);
			// The same label is drawn a second time one pixel to the right, which thickens the
			// glyphs.
			g.drawString(soundLabels[optionIndex], screenWidth / 2 - 26, screenHeight
					/ 2, 0);
			g.setColor(0x10945);
			g.drawString("确定", screenWidth - 50, screenHeight - 25, 0);
			break;

		case 3:// 游戏帮助
			g.setColor(0xF08080);
			g.fillRect(0, 0, screenWidth, screenHeight);
			// The up arrow appears only after scrolling down; the 11x6 clip shows just the top
			// rows of arrowImage.
			if (scrollY < scrollTop) {
				g.setClip(0, 0, screenWidth, screenHeight);
				int dx = screenWidth / 2 - 5;
				int dy = 4;
				int dw = 11;
				int dh = 6;
				g.clipRect(dx, dy, dw, dh);
				g.drawImage(arrowImage, dx, dy, Graphics.TOP | Graphics.LEFT);
			}
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setFont(defaultFont);
			g.setColor(0x10945);
			for (int k = 0; k < helpText.length; k++) {
				int l = scrollY + k * scrollStep;
				// Skips lines that end above the top border and stops at the first line below
				// scrollBottom, since later lines only lie lower.
				if (l + defaultFont.getHeight() < scrollTop - 5) {
					continue;
				}

				if (l > scrollBottom) {
					break;
				}

				g.drawString(helpText[k], 0, l, Graphics.TOP | Graphics.LEFT);
			}

			if (scrollY + helpText.length * scrollStep > scrollBottom) {
				g.setClip(0, 0, screenWidth, screenHeight);
				int dx = screenWidth / 2 - 5;
				int dy = screenHeight - 8;
				int dw = 11;
				int dh = 6;
				g.clipRect(dx, dy, dw, dh);
				// The image is drawn 5 px higher so that the same 11x6 clip shows rows 5 to 10 of
				// arrowImage instead of its top rows.
				g.drawImage(arrowImage, dx, dy - 5, Graphics.TOP | Graphics.LEFT);// 倒三角
			}
			g.setClip(0, 0, screenWidth, screenHeight);

			g.setColor(0x1094);
			g.drawString("返回", 0, screenHeight - 30, 0);
			break;
		case 4:
			break;
		case 5: // 关于
			g.setColor(0xF08080);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0x10945);
			for (int k = 0; k < aboutText.length; k++) {
				// About lines start at y 20 and are spaced 30 px apart, with no scrolling, so the
				// eight lines reach y 230.
				g.drawString(aboutText[k], 0, 20 + k * 30, Graphics.TOP
						| Graphics.LEFT);
			}
			g.drawString("返回", 0, screenHeight - 30, 0);
			break;

		case 8: // 暂停
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);// 背景
			g.setColor(0xD0208F);
			g.drawString("中断状态", screenWidth / 2, screenHeight / 2 - 20,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString("按*键返回", screenWidth / 2, screenHeight / 2,
					Graphics.TOP | Graphics.HCENTER);

			break;
		case 10:// 是否退出
			drawPrompt(g);
			break;
		case 11:// 是否退出
			drawPrompt(g);
			break;
		case 12:// 更多游戏
			drawPrompt(g);
			break;
		case 13:// 返回主菜单
			drawPrompt(g);
			break;
		case 15: // 是否清除记录，重新开始游戏
			drawTextBox(clearRecordText, g, Graphics.HCENTER);
			break;

		}
	}

	/**
	 * Only returnType 1 changes the canvas state, to 1; for any other value callers set
	 * canvas.state themselves after the garbage-collection hint.
	 */
	private void returnToGame(int returnType) {
		System.gc();
		if (returnType == 1) {
			canvas.state = 1;
		}
	}
}
