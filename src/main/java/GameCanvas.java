/*
 * Runs a 240×320 phone game in which the player and the computer take turns dropping pieces into a
 * 7-column by 9-row board, along with menus, records, help, about, a house screen, result
 * animations and a payment screen. The constructor starts a thread that runs run(). Each loop of
 * run() waits out a frame interval, lets judgeKey send the buffered keyMask to the handler for the
 * current screen, turns taps in the bottom corners into soft-key presses, advances that screen's
 * timers and animations, and repaints. paint() draws whatever screen holds, and changeScreen is
 * the single path between screens: it frees images and stops music for the screen being left, then
 * loads what the new screen needs. The state shared by these methods is screen, frame, keyMask,
 * returnScreen and the clock fields, and most methods answer any exception by setting screen to
 * 15, which paint draws as nothing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Animation step counter shared by several screens. It drives the menu highlight flash, the
	 * house sprite bob, the row of a falling piece and the timeline of the result screens. Whoever
	 * starts an animation resets it to 0 or 1.
	 */
	private byte frame;
	public Thread gameThread;
	/**
	 * Time at the end of the previous loop iteration in run(), used to pace frames.
	 */
	private long lastFrameTime = 0;
	/**
	 * Start of the current stage. Resuming from pause pushes it forward by the paused time, so
	 * elapsedTime leaves the pause out.
	 */
	private long stageStartTime = 0;
	/**
	 * Milliseconds played in this stage. run() recomputes it every frame on screen 10, and
	 * judgeMove stores it as the record in seconds.
	 */
	private long elapsedTime = 0;
	private long pauseStartTime = 0;
	private SaveStore saveStore;
	private MediaPlayerHelper soundPlayer = new MediaPlayerHelper();
	/**
	 * 0 means music plays and 1 means silent. Every playLooped call checks for 0.
	 */
	private byte musicOff = 1;
	/**
	 * Main menu selection. drawGameMenu reads limit as the number of rows, 7 here.
	 */
	private CyclicCounter menuCursor;
	private CyclicCounter pauseCursor;
	/**
	 * Current stage index. It goes up only while it is below 5 and is reset to 0 by resetAll. It
	 * indexes recordTimes, bestTimes and Assets.levels.
	 */
	public byte stage = 0;
	/**
	 * Per-stage times in seconds, filled from the first six saved values. bestTimes comes from the
	 * next six.
	 */
	private long[] recordTimes = new long[6];
	private long[] bestTimes = new long[6];
	private GameBoard board;
	/**
	 * Board column the player is aiming at, from 0 to 6.
	 */
	private CyclicCounter cursor = new CyclicCounter((byte) 7);
	/**
	 * -1 while the falling piece is the player's. Otherwise it holds the column of the computer's
	 * piece that drawFallingPiece is animating.
	 */
	private byte pendingColumn = -1;
	/**
	 * Start of the current turn, for the timer bar and the time-limit penalty in run(). It
	 * restarts on every player move and after a penalty.
	 */
	private long turnStartTime = 0;
	/**
	 * Step of the penalty animation. drawMissAnimation runs it from 1 to 26 and then sets it back
	 * to 0.
	 */
	private byte missFrame = 0;
	/**
	 * Set to 1 by run() when a turn runs past its limit. While it is set, keyGameIn ignores input
	 * and drawGame plays the penalty animation in place of the cursor.
	 */
	private byte penaltyFlag = 0;
	/**
	 * Number of stages cleared. It picks how many house pieces drawHouseMenu shows and is saved as
	 * the last stored value.
	 */
	private byte unlockedStages = 0;
	/**
	 * Bit set built by keyPressed and read by the key handlers. changeScreen clears it, and so do
	 * judgeKey outside the game and keyGameIn.
	 */
	private int keyMask = 0;
	private int lastKeyMask = 0;
	public byte screen;
	/**
	 * Screen that a submenu goes back to: 4 for the main menu, 10 when opened from a paused game,
	 * -1 for none. A value of 10 also tells changeScreen to keep the board and clocks when
	 * entering the game.
	 */
	private byte returnScreen = -1;
	/**
	 * Incremented each time play starts from the menu and then saved through saveStore.saveScore.
	 */
	public int playCount = 0;
	/**
	 * Drawn and given raw key codes while screen is 21.
	 */
	public SmsSendView renderer = new SmsSendView(this);
	private Font font = null;
	private Image logoImage = null;
	private Image[] musicIcons = new Image[3];
	private Image[] menuImages = new Image[2];
	private Image aboutImage = null;
	private Image[] houseImages = new Image[2];
	private Image[] helpImages = new Image[2];
	private Image recordImage = null;
	private Image numberImage = null;
	private Image backgroundImage = null;
	private Image[] gameImages = new Image[4];
	private Image[] resultImages = new Image[2];
	private Image pauseImage = null;
	private Image controlIcons = null;
	private Image colorImage = null;
	/**
	 * Index into helpImages, kept between 0 and 1 by keyHelp and reset to 0 when leaving help.
	 */
	private byte helpPage = 0;
	private byte keyLocked = 0;
	/**
	 * Set to 1 while a digit key is down. judgeKey counts it up in the game and clears keyMask
	 * when it reaches 4.
	 */
	private byte keyHeld = 0;
	/**
	 * Raw code of the last key pressed, or 0 after a release. It is passed to renderer.handleKey.
	 */
	public int lastKey = 0;
	/**
	 * -1 while nothing is touched. run() compares the position against the corner zones given by
	 * buttonWidth and buttonHeight.
	 */
	public int pointerX = -1;
	public int pointerY = -1;
	public int buttonHeight = 60;
	public int buttonWidth = 60;
	/**
	 * Lets one touch produce only one soft-key press. run() clears it on the press and
	 * pointerReleased sets it again.
	 */
	public boolean pointerFree = true;

	/**
	 * Sets up the canvas, enters screen 3 and starts the game thread. Only then does it read the
	 * saved times and unlock count, so the first frames may run before those fields are filled.
	 */
	public GameCanvas(MyMIDlet midlet) {
		try {
			this.saveStore = new SaveStore(this);
			this.setFullScreenMode(true);
			this.menuCursor = new CyclicCounter((byte) 7);
			this.pauseCursor = new CyclicCounter((byte) 4);
			this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
			// The first screen is 3, the music on/off choice. From there keyMusic goes to the menu
			// because returnScreen is still -1.
			this.changeScreen((byte) 3);
			this.gameThread = new Thread(this);
			this.gameThread.start();
			// Layout of the saved values: indices 0 to 5 are recordTimes, 6 to 11 are bestTimes
			// and the last one is unlockedStages. This matches the 13-value array that judgeMove
			// saves.
			int[] data = this.saveStore.loadValues();
			this.saveStore.loadScore();
			for (int i = 0; i < 6; i++) {
				this.recordTimes[i] = data[i];
				this.bestTimes[i] = data[i + 6];
			}
			this.unlockedStages = (byte) data[data.length - 1];
			this.controlIcons = Assets.loadImage("/gou.png");
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	/**
	 * Works in two steps. The first switch cleans up for the current screen, then screen is set,
	 * and the second switch loads images and starts music for the new one. Images are loaded only
	 * when null, so going back to a screen reuses what is still cached. keyMask is cleared at the
	 * end, so the key that caused the switch does not act again on the new screen.
	 */
	public final void changeScreen(byte screenId) {
		try {
			switch (this.screen) {
			case 3:
				for (int i = 0; i < this.musicIcons.length; i++) {
					this.musicIcons[i] = null;
				}
				break;
			case 4:
				if (this.musicOff == 0) {
					this.soundPlayer.stop();
				}
				// Submenus opened from the menu set returnScreen to 4 first. In that case the menu
				// images are kept for the way back; otherwise they are freed.
				if (this.returnScreen != 4) {
					if (this.musicOff == 0) {
						this.soundPlayer.playLooped("/sound/menu.mid", -1);
					}
					for (int i = 0; i < this.menuImages.length; i++) {
						this.menuImages[i] = null;
					}
				}
				break;
			case 6:
				this.recordImage = null;
				this.numberImage = null;
				break;
			case 7:
				this.helpPage = 0;
				for (int i = 0; i < this.helpImages.length; i++) {
					this.helpImages[i] = null;
				}
				break;
			case 8:
				this.aboutImage = null;
				break;
			case 9:
				for (int i = 0; i < this.houseImages.length; i++) {
					this.houseImages[i] = null;
				}
				// run() cycles frame from 0 to 7 on the house screen, so it must start at 0 for
				// whatever screen comes next.
				this.frame = 0;
				break;
			case 10:
				// Leaving the game starts the pause clock. Help and music go back to pause without
				// restarting it, so resuming takes off the whole pause.
				this.pauseStartTime = System.currentTimeMillis();
				if (this.musicOff == 0) {
					this.soundPlayer.stop();
				}
				// returnScreen is 10 when leaving for pause, and also when judgeMove leaves for
				// the win screen. In both cases the game music is not started again.
				if (this.returnScreen != 10) {
					if (this.musicOff == 0) {
						this.soundPlayer.playLooped("/sound/game.mid", -1);
					}
				}
				break;
			case 11:
				for (int i = 0; i < this.resultImages.length; i++) {
					this.resultImages[i] = null;
				}
				this.colorImage = null;
				if (this.musicOff == 0) {
					this.soundPlayer.stop();
				}
				// Clearing returnScreen and the stage state means the next entry to screen 10
				// builds a new board for the next stage instead of resuming the old one.
				this.returnScreen = -1;
				this.resetStage();
				break;
			case 12:
				for (int i = 0; i < this.resultImages.length; i++) {
					this.resultImages[i] = null;
				}
				this.colorImage = null;
				break;
			case 13:
				for (int i = 0; i < this.resultImages.length; i++) {
					this.resultImages[i] = null;
				}
				this.colorImage = null;
				if (this.musicOff == 0) {
					this.soundPlayer.stop();
				}
				this.resetStage();
				break;
			case 14:
				// The next pause opens with the first entry, resume, selected.
				this.pauseCursor.value = 0;
				this.pauseImage = null;
				break;
			default:
				break;
			}

			this.screen = screenId;

			switch (this.screen) {
			case 1:
				if (this.logoImage == null) {
					this.logoImage = Assets
							.loadImage("/logo0.png");
				}
				this.repaint();
				break;
			case 3:
				for (int i = 0; i < this.musicIcons.length; i++) {
					if (this.musicIcons[i] == null) {
						this.musicIcons[i] = Assets
								.loadImage(new StringBuffer("/music")
										.append(i).append(".png").toString());
					}
				}
				this.repaint();
				break;
			case 4:
				for (int i = 0; i < this.menuImages.length; i++) {
					if (this.menuImages[i] == null) {
						this.menuImages[i] = Assets
								.loadImage(new StringBuffer("/menu").append(i)
										.append(".png").toString());
					}
				}
				if (this.musicOff == 0) {
					this.soundPlayer.playLooped("/sound/menu.mid", -1);
				}
				this.repaint();
				break;
			case 6:
				if (this.recordImage == null) {
					this.recordImage = Assets
							.loadImage("/record.png");
				}
				if (this.numberImage == null) {
					this.numberImage = Assets
							.loadImage("/number.png");
				}
				this.repaint();
				break;
			case 7:
				for (int i = 0; i < this.helpImages.length; i++) {
					if (this.helpImages[i] == null) {
						this.helpImages[i] = Assets
								.loadImage(new StringBuffer("/help").append(i)
										.append(".png").toString());
					}
				}
				this.repaint();
				break;
			case 8:
				if (this.aboutImage == null) {
					this.aboutImage = Assets
							.loadImage("/about.png");
				}
				this.repaint();
				break;
			case 9:
				for (int i = 0; i < this.houseImages.length; i++) {
					if (this.houseImages[i] == null) {
						this.houseImages[i] = Assets
								.loadImage(new StringBuffer("/house")
										.append(i).append(".png").toString());
					}
				}
				break;
			case 10:
				// The background is loaded again on every entry, with no null check. The win and
				// fail screens also draw it.
				this.backgroundImage = Assets
						.loadImage("/bg.png");
				for (int i = 0; i < this.gameImages.length; i++) {
					if (this.gameImages[i] == null) {
						this.gameImages[i] = Assets
								.loadImage(new StringBuffer("/game")
										.append(i).append(".png").toString());
					}
				}
				if (this.numberImage == null) {
					this.numberImage = Assets
							.loadImage("/number.png");
				}
				if (this.musicOff == 0) {
					this.soundPlayer.playLooped("/sound/game.mid",
							-1);
				}
				// A return from pause keeps the board and both clocks. Any other entry starts a
				// new 7×9 board and restarts the clocks.
				if (this.returnScreen != 10) {
					this.board = new GameBoard((byte) 7, (byte) 9);
					this.stageStartTime = System.currentTimeMillis();
					this.turnStartTime = System.currentTimeMillis();
				}
				break;
			case 11:
				if (this.resultImages[0] == null) {
					this.resultImages[0] = Assets
							.loadImage("/result0.png");
				}
				if (this.resultImages[1] == null) {
					this.resultImages[1] = Assets
							.loadImage("/music2.png");
				}
				if (this.colorImage == null) {
					this.colorImage = Assets
							.loadImage("/color.png");
				}
				if (this.musicOff == 0) {
					this.soundPlayer.playLooped("/sound/win.mid", 1);
				}
				break;
			case 12:
				if (this.resultImages[0] == null) {
					this.resultImages[0] = Assets
							.loadImage("/result1.png");
				}
				if (this.resultImages[1] == null) {
					this.resultImages[1] = Assets
							.loadImage("/music2.png");
				}
				if (this.colorImage == null) {
					this.colorImage = Assets
							.loadImage("/color.png");
				}
				break;
			case 13:
				if (this.resultImages[0] == null) {
					this.resultImages[0] = Assets
							.loadImage("/result2.png");
				}
				if (this.musicOff == 0) {
					this.soundPlayer.playLooped("/sound/fail.mid", 1);
				}
				break;
			case 14:
				if (this.pauseImage == null) {
					this.pauseImage = Assets
							.loadImage("/pause.png");
				}
				break;
			case 21:
				this.repaint();
				break;
			default:
				break;
			}
			// Drops any key bits left from the previous screen.
			this.keyMask = 0;
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	/**
	 * Draws the current screen. Screen 15, the error state, draws nothing and leaves the previous
	 * picture on the display.
	 */
	public final void paint(Graphics g) {
		try {
			g.setFont(this.font);
			switch (this.screen) {
			case 1:
				this.drawLogo(g);
				break;
			case 3:
				this.drawMusicMenu(g);
				break;
			case 4:
				this.drawGameMenu(g);
				break;
			case 6:
				this.drawRecord(g);
				break;
			case 7:
				this.drawHelpMenu(g);
				break;
			case 8:
				this.drawAboutMenu(g);
				break;
			case 9:
				this.drawHouseMenu(g);
				break;
			case 10:
				this.drawGame(g);
				break;
			case 11:
				this.drawWinScreen(g);
				break;
			case 12:
				this.drawDrawScreen(g);
				break;
			case 13:
				this.drawFailScreen(g);
				break;
			case 14:
				this.drawPause(g);
				break;
			case 15:
				break;
			case 21:
				this.renderer.render(g);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	/**
	 * Draws the width×height region at (srcX, srcY) of a sprite sheet at (destX, destY). It clips
	 * to the destination and draws the whole sheet shifted back by the source offset. For example,
	 * srcX 18 draws the sheet at destX − 18, so sheet column 18 lands at destX. Anchor 20 is
	 * TOP|LEFT, and the clip is then reset to the full 240×320 screen.
	 */
	public final void drawSprite(Graphics g, Image src, int destX, int destY,
			int width, int height, int srcX, int srcY) {
		try {
			g.setClip(destX, destY, width, height);
			g.drawImage(src, destX - srcX, destY - srcY, 20);
			g.setClip(0, 0, 240, 320);
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	private void drawLogo(Graphics g) {
		try {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			// A shift binds more weakly than a subtraction, so this is (240 − width) / 2. A
			// 100-pixel-wide logo lands at x 70.
			g.drawImage(this.logoImage,
					240 - this.logoImage.getWidth() >> 1,
					320 - this.logoImage.getHeight() >> 1, 20);
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	private void drawMusicMenu(Graphics g) {
		try {
			g.drawImage(this.musicIcons[0], 0, 0, 20);
			this.drawSprite(g, this.musicIcons[2], 0, 250, 240, 70, 0, 0);
			this.drawSprite(g, this.musicIcons[1], 74, 271, 108, 27, 0, 0);
			this.drawSprite(g, this.musicIcons[1], 7, 297, 20, 19, 0, 30);
			this.drawSprite(g, this.musicIcons[1], 214, 296, 21, 22, 21, 27);
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	/**
	 * Menu rows sit 29 px apart from y 97 and take 26-px rows from menuImages[1]. Sheet x 127 is
	 * the unselected look, x 0 the selected look and x 254 the flash look. keyMenu sets frame to 1
	 * on each cursor move, so the flash look shows for frames 1 and 2. At frame 3 frame goes back
	 * to 0 and the plain selected look returns.
	 */
	private void drawGameMenu(Graphics g) {
		try {

			g.drawImage(this.menuImages[0], 0, 0, 20);
			for (int i = 0; i < this.menuCursor.limit; i++) {
				if (this.menuCursor.value == i) {
					if (this.frame <= 0 || this.frame >= 2) {
						this.drawSprite(g, this.menuImages[1], 104,
								97 + 29 * i, 127, 26, 0, 26 * i);
					} else {
						this.drawSprite(g, this.menuImages[1], 104,
								97 + 29 * i, 127, 26, 254, 26 * i);
						this.frame++;
					}
					if (this.frame == 3) {
						this.frame = 0;
					}
				} else {
					this.drawSprite(g, this.menuImages[1], 104, 97 + 29 * i,
							127, 26, 127, 26 * i);
				}
			}
			// The two control icons mark the bottom-left and bottom-right corners that run() turns
			// into the left and right soft keys.
			this.drawSprite(g, this.controlIcons, 0, 300, 20, 20, 0, 0);
			this.drawSprite(g, this.controlIcons, 220, 300, 20, 20, 20, 0);
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	private void drawAboutMenu(Graphics g) {
		try {
			g.drawImage(this.aboutImage, 0, 0, 20);
			this.drawSprite(g, this.controlIcons, 220, 300, 20, 20, 20, 0);
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	private void drawHouseMenu(Graphics g) {
		try {
			g.drawImage(this.houseImages[0], 0, 0, 20);
			// each unlocked stage adds one more piece to the house (fall-through)
			switch (this.unlockedStages) {
			case 6:
				this.drawSprite(g, this.houseImages[1], 9, 226, 23, 56, 359, 21);
			case 5:
				this.drawSprite(g, this.houseImages[1], 162, 58, 78, 106, 97, 0);
			case 4:
				this.drawSprite(g, this.houseImages[1], 160, 216, 76, 54, 248,
						22);
			case 3:
				this.drawSprite(g, this.houseImages[1], 3, 58, 97, 61, 0, 15);
			case 2:
				this.drawSprite(g, this.houseImages[1], 53, 274, 35, 36, 324, 40);
			case 1:
				this.drawSprite(g, this.houseImages[1], 13, 125, 54, 76, 194, 0);
				break;
			default:
				break;
			}

			// run() cycles frame from 0 to 7 here. frame / 2 is 0 only for frames 0 and 1, so this
			// sprite sits at y 155 for 2 frames out of 8 and at y 159 for the other 6.
			if (this.frame / 2 == 0) {
				this.drawSprite(g, this.houseImages[1], 97, 155, 50, 50, 382,
						27);
			} else {
				this.drawSprite(g, this.houseImages[1], 97, 159, 50, 50, 382,
						27);
			}
			this.drawSprite(g, this.controlIcons, 220, 300, 20, 20, 20, 0);
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	/**
	 * Splits each stored second count into hours, minutes and seconds, each shown as two digits.
	 * For example, 3725 s shows as 01:02:05. Records use digit row 1 at x 84, 106 and 128, and
	 * best times use digit row 2 at x 166, 188 and 210, one line every 45 px.
	 */
	private void drawRecord(Graphics g) {
		try {
			g.drawImage(this.recordImage, 0, 0, 20);
			for (int i = 0; i < 6; i++) {
				long seconds = this.recordTimes[i];
				long minutes = seconds / 60;
				long hours = minutes / 60;
				this.drawTwoDigits(g, (byte) (seconds % 60), 128, 48 + 45 * i,
						(byte) 1);
				this.drawTwoDigits(g, (byte) (minutes % 60), 106, 48 + 45 * i,
						(byte) 1);
				this.drawTwoDigits(g, (byte) (hours % 60), 84, 48 + 45 * i,
						(byte) 1);
				seconds = this.bestTimes[i];
				minutes = seconds / 60;
				hours = minutes / 60;
				this.drawTwoDigits(g, (byte) (seconds % 60), 210, 48 + 45 * i,
						(byte) 2);
				this.drawTwoDigits(g, (byte) (minutes % 60), 188, 48 + 45 * i,
						(byte) 2);
				this.drawTwoDigits(g, (byte) (hours % 60), 166, 48 + 45 * i,
						(byte) 2);
			}
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	private void drawHelpMenu(Graphics g) {
		try {
			g.drawImage(this.helpImages[this.helpPage], 0, 0, 20);
			this.drawSprite(g, this.controlIcons, 220, 300, 20, 20, 20, 0);
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	private void drawGame(Graphics g) {
		try {
			g.drawImage(this.backgroundImage, 0, 0, 20);
			g.drawImage(this.gameImages[3], 0,
					320 - this.gameImages[3].getHeight(), 20);

			this.drawTwoDigits(g, this.stage + 1, 221, 2, (byte) 1);
			// elapsedTime is in milliseconds and is shown as hh:mm:ss to the left of the two-digit
			// stage number, which is stage + 1.
			long totalSeconds = this.elapsedTime / 1000;
			long minutes = totalSeconds / 60;
			long hours = minutes / 60;
			this.drawTwoDigits(g, (byte) (totalSeconds % 60), 185, 2, (byte) 1);
			this.drawTwoDigits(g, (byte) (minutes % 60), 163, 2, (byte) 1);
			this.drawTwoDigits(g, (byte) (hours % 60), 140, 2, (byte) 1);

			// The bar image moves up inside a 104-pixel clip as the turn's seconds pass. With a
			// limit of 10 s, 5 s gives y = 223 - 52 = 171, so half the bar shows.
			// Assets.levels[stage] must be non-zero.
			int turnSeconds = (int) (System.currentTimeMillis() - this.turnStartTime)
					/ 1000;
			g.setClip(218, 119, 13, 104);
			g.drawImage(this.gameImages[2], 218, 223 - 104 * turnSeconds
					/ Assets.levels[this.stage], 20);

			this.drawBoard(g);
			// frame 0 means no piece is falling. The aiming marker is drawn only then, unless a
			// penalty is running.
			if (this.frame == 0) {
				if (this.penaltyFlag == 0) {
					// The clip is the board area, 126×162 = 7×9 cells of 18 px. The marker image
					// is raised 18 px for each step that columnHeights of the cursor column is
					// below 9. At height 9 it is drawn at offsets[1]; at height 5 it is drawn 72
					// px higher.
					g.setClip(Assets.offsets[0], Assets.offsets[1], 126, 162);
					g.drawImage(this.gameImages[1], Assets.offsets[0]
							+ this.cursor.value * 18, Assets.offsets[1]
							- (9 - this.board.columnHeights[this.cursor.value])
							* 18, 20);
					g.setClip(0, 0, 240, 320);
				} else {
					this.drawMissAnimation(g);
				}
			} else {
				this.drawFallingPiece(g);
			}
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	/**
	 * Draws every non-empty cell of grid[row][col]. A value v takes sheet x (v − 1) × 18, so the
	 * player's 1 uses x 0 and the computer's 2 uses x 18, the same looks the falling pieces use.
	 */
	private void drawBoard(Graphics g) {
		for (int i = 0; i < this.board.grid.length; i++) {
			for (int col = 0; col < this.board.grid[0].length; col++) {
				if (this.board.grid[i][col] != 0) {
					this
							.drawSprite(g, this.gameImages[0], Assets.offsets[0] + 18
									* col, Assets.offsets[1] + 18 * i,
									18, 18,
									(this.board.grid[i][col] - 1) * 18, 0);
				}
			}
		}
	}

	/**
	 * Moves the falling piece down one row per paint, using frame as the row. frame starts at 1,
	 * so for a column whose getHeight is 9 the piece is drawn at rows 1 to 8. When frame reaches
	 * 9, the piece is written at row 8 and the column height is decremented. The player's landing
	 * then calls judgeAiMove, which sets frame and pendingColumn for the computer's drop. The
	 * computer's landing sets pendingColumn back to -1.
	 */
	private void drawFallingPiece(Graphics g) {
		try {
			switch (this.pendingColumn) {
			case -1:
				if (this.frame == this.board.getHeight(this.cursor.value)) {
					this.frame = 0;
					// Keys pressed during the fall are thrown away.
					this.keyMask = 0;
					this.board.setCell((byte) 1, (byte) (this.board
							.getHeight(this.cursor.value) - 1),
							this.cursor.value);
					this.board.decrementHeight(this.cursor.value);
					this.judgeAiMove();
				} else {
					this.drawSprite(g, this.gameImages[0], Assets.offsets[0] + 18
							* this.cursor.value, Assets.offsets[1] + 18
							* this.frame, 18, 18, 0, 0);
					this.frame++;
				}
				break;
			default:
				if (this.frame == this.board.getHeight(this.pendingColumn)) {
					this.frame = 0;
					this.keyMask = 0;
					this.board.setCell((byte) 2, (byte) (this.board
							.getHeight(this.pendingColumn) - 1),
							this.pendingColumn);
					this.board.decrementHeight(this.pendingColumn);
					this.pendingColumn = -1;
				} else {
					this.drawSprite(g, this.gameImages[0], Assets.offsets[0] + 18
							* this.pendingColumn, Assets.offsets[1] + 18
							* this.frame, 18, 18, 18, 0);
					this.frame++;
				}
				break;
			}
		} catch (Exception e) {
			System.out.println("drawMiss(Graphics g)" + e.toString());
		}
	}

	/**
	 * Penalty sequence, one step per paint. Steps 1 to 15 flash the pieces in row 8 on even steps,
	 * using sheet x (v + 1) × 18. Step 16 calls shiftDown. Steps 17 to 25 drop a marker (sheet x
	 * 72) down each column, row missFrame − 17, stopping at row columnHeights − 1, and step 25
	 * calls removeTopPieces. Step 26 ends the penalty and restarts the turn clock.
	 */
	private void drawMissAnimation(Graphics g) {
		try {
			this.missFrame++;
			if (this.missFrame < 16) {
				if (this.missFrame % 2 == 0) {
					for (int i = 0; i < this.board.grid[0].length; i++) {
						if (this.board.grid[8][i] != 0) {
							this.drawSprite(g, this.gameImages[0], Assets.offsets[0]
									+ 18 * i, Assets.offsets[1] + 144,
									18, 18,
									(this.board.grid[8][i] + 1) * 18, 0);
						}
					}
				}
			} else if (this.missFrame < 17) {
				this.board.shiftDown();
			} else if (this.missFrame < 26) {
				for (int i = 0; i < this.board.grid[0].length; i++) {
					if (this.missFrame - 17 >= this.board.columnHeights[i]) {
						this
								.drawSprite(g, this.gameImages[0], Assets.offsets[0] + 18
										* i,
										Assets.offsets[1]
												+ 18
												* (this.board.columnHeights[i] - 1),
										18, 18, 72, 0);
					} else {
						this.drawSprite(g, this.gameImages[0], Assets.offsets[0] + 18 * i,
								Assets.offsets[1]
										+ 18
										* (this.missFrame - 17),
										18, 18, 72, 0);
					}
				}
				if (this.missFrame == 25) {
					this.board.removeTopPieces();
				}
			} else {
				if (this.missFrame < 26) {
					return;
				}
				this.missFrame = 0;
				this.penaltyFlag = 0;
				this.keyMask = 0;
				this.turnStartTime = System.currentTimeMillis();
			}
		} catch (Exception e) {
			System.out.println("drawMiss(Graphics g)" + e.toString());
		}
	}

	private void drawPause(Graphics g) {
		try {
			g.drawImage(this.pauseImage, 0, 0, 20);

			// The pause marker moves 37 px per entry from y 96.
			this.drawSprite(g, this.gameImages[0], 42, 96 + 37 * this.pauseCursor.value,
					18, 18, 0, 0);
			this.drawSprite(g, this.controlIcons, 0, 300, 20, 20, 0, 0);
			this.drawSprite(g, this.controlIcons, 220, 300, 20, 20, 20, 0);
			g.setClip(0, 0, 240, 320);
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	/**
	 * Timeline over frame, which run() increments up to 62. Frames 0 to 19 blink the winning cells
	 * that hold the player's piece. In frames 20 to 25 resultImages[1] slides in from the left: x
	 * = −(26 − f) × 240 / 5, so −288 at f = 20 and −48 at f = 25. In frames 28 to 32
	 * resultImages[0] slides in and is centred at f = 32. In frames 41 to 51 coloured strips 24 px
	 * wider per frame close in from alternate sides until they reach 240. From frame 52 the whole
	 * screen is covered.
	 */
	private void drawWinScreen(Graphics g) {
		try {
			g.drawImage(this.backgroundImage, 0, 0, 20);
			this.drawBoard(g);
			if (this.frame < 20) {
				if (this.frame % 2 == 0) {
					// Highlights at most grid[0].length, which is 7, of the cells listed in
					// winCells.
					byte len = this.board.winCount < this.board.grid[0].length ? this.board.winCount
							: (byte) this.board.grid[0].length;
					for (int i = 0; i < len; i++) {
						if (this.board.grid[this.board.winCells[i][0]][this.board.winCells[i][1]] == 1) {
							this.drawSprite(g, this.gameImages[0],
									Assets.offsets[0]
											+ 18
											* this.board.winCells[i][1],
									Assets.offsets[1]
											+ 18
											* this.board.winCells[i][0], 18,
									18, 36, 0);
						}
					}
				}
			} else if (this.frame < 26) {
				g.drawImage(this.resultImages[1],
						-(26 - this.frame) * 240 / 5,
						(320 - this.resultImages[0].getHeight()) / 2, 20);
			} else if (this.frame < 28) {
				g.drawImage(this.resultImages[1], 0, (320 - this.resultImages[0]
						.getHeight()) / 2, 20);
			} else if (this.frame < 33) {
				g.drawImage(this.resultImages[1], 0, (320 - this.resultImages[0]
						.getHeight()) / 2, 20);
				g.drawImage(this.resultImages[0], -(29 - this.frame)
						* (240 - this.resultImages[0].getWidth()) / 6, (320 - this.resultImages[0]
						.getHeight()) / 2 + 5, 20);
			} else if (this.frame >= 40) {
				if (this.frame < 52) {
					g.drawImage(this.resultImages[1], 0, (320 - this.resultImages[0]
							.getHeight()) / 2, 20);
					g.drawImage(this.resultImages[0], (240 - this.resultImages[0]
							.getWidth()) / 2, (320 - this.resultImages[0]
							.getHeight()) / 2 + 5, 20);
					for (int i = 0; i < 10; i++) {
						switch (i % 2) {
						case 0:
							this.drawSprite(g, this.colorImage, 0, 32 * i, 24 * (this.frame - 41), 32, 0,
									0);
							break;
						case 1:
							this.drawSprite(g, this.colorImage, 240 - (24 * (this.frame - 41)), 32 * i, 24 * (this.frame - 41), 32,
									0, 32);
							break;
						}
					}
				} else {
					for (int i = 0; i < 5; i++) {
						this.drawSprite(g, this.colorImage, 0, 64 * i, 240, 64, 0, 0);
					}
				}
			} else {
				g.drawImage(this.resultImages[1], 0, (320 - this.resultImages[0]
						.getHeight()) / 2, 20);
				g.drawImage(this.resultImages[0], (240 - this.resultImages[0]
						.getWidth()) / 2, (320 - this.resultImages[0]
						.getHeight()) / 2 + 5, 20);
			}
			g.setClip(0, 0, 240, 320);
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	/**
	 * Uses the same timeline as the win screen, shifted 20 frames earlier, with no board blink.
	 * resultImages[0] is centred at f = 12, and run() leaves this screen at frame 50.
	 */
	private void drawDrawScreen(Graphics g) {
		try {
			if (this.frame < 6) {
				g.drawImage(this.resultImages[1],
						-(6 - this.frame) * 240 / 5, (320 - this.resultImages[0]
								.getHeight()) / 2, 20);
			} else if (this.frame < 8) {
				g.drawImage(this.resultImages[1], 0, (320 - this.resultImages[0]
						.getHeight()) / 2, 20);
			} else if (this.frame < 13) {
				g.drawImage(this.resultImages[1], 0, (320 - this.resultImages[0]
						.getHeight()) / 2, 20);
				g.drawImage(this.resultImages[0], -(9 - this.frame)
						* (240 - this.resultImages[0].getWidth()) / 6, (320 - this.resultImages[0]
						.getHeight()) / 2 + 15, 20);
			} else if (this.frame >= 20) {
				if (this.frame < 32) {
					g.drawImage(this.resultImages[1], 0, (320 - this.resultImages[0]
							.getHeight()) / 2, 20);
					g.drawImage(this.resultImages[0], (240 - this.resultImages[0]
							.getWidth()) / 2, (320 - this.resultImages[0]
							.getHeight()) / 2 + 15, 20);
					for (int i = 0; i < 10; i++) {
						switch (i % 2) {
						case 0:

							this.drawSprite(g, this.colorImage, 0, 32 * i,24 * (this.frame - 21), 32, 0, 0);
							break;
						case 1:
							this.drawSprite(g, this.colorImage, 240 - (24 * (this.frame - 21)), 32 * i, 24 * (this.frame - 21), 32, 0, 32);
							break;
						}
					}
				} else {
					for (int i = 0; i < 5; i++) {
						this.drawSprite(g, this.colorImage, 0, 64 * i, 240, 64, 0, 0);
					}
				}
			} else {
				g.drawImage(this.resultImages[1], 0, (320 - this.resultImages[0]
						.getHeight()) / 2, 20);
				g.drawImage(this.resultImages[0], (240 - this.resultImages[0]
						.getWidth()) / 2, (320 - this.resultImages[0]
						.getHeight()) / 2 + 15, 20);
			}
			g.setClip(0, 0, 240, 320);
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	/**
	 * For frames 0 to 19 it blinks the computer's winning cells with sheet x 54. Frame 20 draws
	 * nothing. From frame 21 it shows the fail image until run() returns to the menu at frame 50.
	 */
	private void drawFailScreen(Graphics g) {
		try {
			if (this.frame < 20) {
				g.drawImage(this.backgroundImage, 0, 0, 20);
				this.drawBoard(g);
				if (this.frame % 2 == 0) {
					byte len = this.board.winCount < this.board.grid[0].length ? this.board.winCount
							: (byte) this.board.grid[0].length;
					for (int i = 0; i < len; i++) {
						if (this.board.grid[this.board.winCells[i][0]][this.board.winCells[i][1]] == 2) {
							this.drawSprite(g, this.gameImages[0], Assets.offsets[0]
									+ 18
									* this.board.winCells[i][1],
									Assets.offsets[1]
											+ 18
											* this.board.winCells[i][0], 18,
									18, 54, 0);
						}
					}
				}
			} else if (this.frame > 20) {
				g.drawImage(this.resultImages[0], 0, 0, 20);
			}
			g.setClip(0, 0, 240, 320);
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	/**
	 * numberImage is a strip of 8×13 digits: digit d sits at x d × 8, and each format value picks
	 * a row 13 px further down. For example, n = 47 with format 2 clips the tens slot to show x 32
	 * of row y 13, then the units slot to show x 56.
	 */
	private void drawTwoDigits(Graphics g, int n, int clipX, int clipY,
			byte format) {
		g.setClip(clipX, clipY, 8, 13);
		g.drawImage(this.numberImage, clipX - (n / 10) * 8, clipY - (format - 1)
				* 13, 20);
		clipX += 8;
		g.setClip(clipX, clipY, 8, 13);
		g.drawImage(this.numberImage, clipX - (n % 10) * 8, clipY - (format - 1)
				* 13, 20);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Counts digits by multiplying divisor by 10 until value / divisor is 0, then draws them from
	 * the highest down. For example, 305 gives divisor 1000 and order 3, then prints 3, 0 and 5 at
	 * 8-px steps. A value of 0 prints one 0.
	 */
	private void drawNumber(Graphics g, short value, int clipX, int clipY,
			byte style) {
		int divisor = 10;
		int order = 1;
		while (value / divisor > 0) {
			divisor *= 10;
			order++;
		}
		for (int i = order - 1; i >= 0; i--) {
			divisor /= 10;
			g.setClip(clipX, clipY, 8, 13);
			g.drawImage(this.numberImage, clipX - (value / divisor % 10) * 8, clipY
					- (style - 1) * 13, 20);
			clipX += 8;
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Builds a bit mask that the key handlers read. The handlers treat '2', '8', '4', '6' and '5'
	 * the same as bits 1, 2, 4, 8 and 16.
	 */
	public final void keyPressed(int keyCode) {
		this.lastKey = keyCode;
		switch (keyCode) {
		case -1:
			this.keyMask |= 1;
			break;
		case -2:
			this.keyMask |= 2;
			break;
		case -3:
			this.keyMask |= 4;
			break;
		case -4:
			this.keyMask |= 8;
			break;
		case -5:
			this.keyMask |= 16;
			break;
		// The soft keys map to bits 16384 (left, -6) and 32768 (right, -7). run() fires the same
		// codes for taps in the bottom-left and bottom-right corners.
		case -6:
			this.keyMask |= 16384;
			break;
		case -7:
			this.keyMask |= 32768;
			break;
		case KEY_NUM1:
			this.keyMask |= 32;
			this.keyHeld = 1;
			break;
		case KEY_NUM2:
			this.keyMask |= 64;
			this.keyHeld = 1;
			break;
		case KEY_NUM3:
			this.keyMask |= 128;
			this.keyHeld = 1;
			break;
		case KEY_NUM4:
			this.keyMask |= 256;
			this.keyHeld = 1;
			break;
		case KEY_NUM5:
			this.keyMask |= 512;
			this.keyHeld = 1;
			break;
		case KEY_NUM6:
			this.keyMask |= 1024;
			this.keyHeld = 1;
			break;
		case KEY_NUM7:
			this.keyMask |= 2048;
			this.keyHeld = 1;
			break;
		case KEY_NUM8:
			this.keyMask |= 4096;
			this.keyHeld = 1;
			break;
		case KEY_NUM9:
			this.keyMask |= 8192;
			this.keyHeld = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * Only digit keys clear their own bit here. The other key bits stay set until a handler or
	 * changeScreen clears keyMask.
	 */
	public final void keyReleased(int keyCode) {
		this.lastKey = 0;
		// Copies the mask, removes the released digit's bit from the copy, then writes the copy
		// back.
		this.lastKeyMask = this.keyMask;
		switch (keyCode) {
		case KEY_NUM1:
			this.lastKeyMask &= ~32;
			this.keyHeld = 0;
			break;
		case KEY_NUM2:
			this.lastKeyMask &= ~64;
			this.keyHeld = 0;
			break;
		case KEY_NUM3:
			this.lastKeyMask &= ~128;
			this.keyHeld = 0;
			break;
		case KEY_NUM4:
			this.lastKeyMask &= ~256;
			this.keyHeld = 0;
			break;
		case KEY_NUM5:
			this.lastKeyMask &= ~512;
			this.keyHeld = 0;
			break;
		case KEY_NUM6:
			this.lastKeyMask &= ~1024;
			this.keyHeld = 0;
			break;
		case KEY_NUM7:
			this.lastKeyMask &= ~2048;
			this.keyHeld = 0;
			break;
		case KEY_NUM8:
			this.lastKeyMask &= ~4096;
			this.keyHeld = 0;
			break;
		case KEY_NUM9:
			this.lastKeyMask &= ~8192;
			this.keyHeld = 0;
			break;
		default:
			break;
		}
		this.keyMask = this.lastKeyMask;
	}

	/**
	 * Sends the buffered keys to the current screen's handler. Outside the game, keyMask is then
	 * cleared every frame, so each press acts once. In the game, a digit press sets keyHeld to 1,
	 * and the following frames count it up; on the third, keyHeld reaches 4 and keyMask and
	 * keyHeld are cleared.
	 */
	private void judgeKey() {
		try {
			switch (this.screen) {
			case 3:
				this.keyMusic();
				break;
			case 4:
				this.keyMenu();
				break;
			case 6:
				this.keyRecord();
				break;
			case 7:
				this.keyHelp();
				break;
			case 8:
				this.keyAbout();
				break;
			case 9:
				this.keyHouse();
				break;
			case 10:
				this.keyGameIn();
				break;
			case 14:
				this.keyPause();
				break;
			case 21:
				this.renderer.handleKey(this.lastKey);
				break;
			default:
				break;
			}
			if (this.screen != 10) {
				this.keyMask = 0;
				return;
			}
			if (this.keyHeld == 0) {
				return;
			}
			if (this.keyLocked != 0) {
				return;
			}
			this.keyHeld++;
			if (this.keyHeld != 4) {
				return;
			}
			this.keyMask = 0;
			this.keyHeld = 0;
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	/**
	 * The left soft key turns music on and the right soft key turns it off. Either key then leaves
	 * by returnScreen: -1 (first start) goes to the menu, 4 goes back to the menu and clears
	 * returnScreen, and 10 goes back to pause with returnScreen still 10.
	 */
	private void keyMusic() {
		try {
			if ((this.keyMask & 16384) != 0) {
				this.musicOff = 0;
				switch (this.returnScreen) {
				case -1:
					this.changeScreen((byte) 4);
					break;
				case 4:
					this.changeScreen(this.returnScreen);
					this.returnScreen = -1;
					break;
				case 10:
					this.changeScreen((byte) 14);
					break;
				default:
					break;
				}
				this.keyMask &= ~16384;
			}
			if ((this.keyMask & 32768) == 0) {
				return;
			}
			this.musicOff = 1;
			switch (this.returnScreen) {
			case -1:
				this.changeScreen((byte) 4);
				break;
			case 4:
				this.changeScreen(this.returnScreen);
				this.returnScreen = -1;
				break;
			case 10:
				this.changeScreen((byte) 14);
				break;
			default:
				break;
			}
			this.keyMask &= ~32768;
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	/**
	 * Up (bit 1 or '2') is checked before down (bit 2 or '8'), and down before select (fire, '5'
	 * or the left soft key). Only the first of these held in one frame acts. The right soft key
	 * exits from the menu in any case.
	 */
	private void keyMenu() {
		try {
			if ((this.keyMask & 1) == 0 && (this.keyMask & 64) == 0) {
				if ((this.keyMask & 2) == 0 && (this.keyMask & 4096) == 0) {
					if ((this.keyMask & 16) != 0 || (this.keyMask & 512) != 0
							|| (this.keyMask & 16384) != 0) {
						// Entries 1, 2, 3, 4 and 6 set returnScreen to 4 first, so their back key
						// returns here and changeScreen keeps the menu images.
						switch (this.menuCursor.value) {
						case 0:
							// only the first play is free unless payment is recorded
							if (this.playCount == 0
									|| SmsPayment.readPayRecord() == 102) {
								this.playCount++;
								this.saveStore.saveScore();
								this.changeScreen((byte) 10);
							} else {
								this.changeScreen((byte) 21);
							}
							break;
						case 1:
							this.returnScreen = 4;
							this.changeScreen((byte) 3);
							break;
						case 2:
							this.returnScreen = 4;
							this.changeScreen((byte) 6);
							break;
						case 3:
							this.returnScreen = 4;
							this.changeScreen((byte) 7);
							break;
						case 4:
							this.returnScreen = 4;
							this.changeScreen((byte) 8);
							break;
						case 5:
							MyMIDlet.exitApp();
							break;
						case 6:
							this.returnScreen = 4;
							this.changeScreen((byte) 9);
							break;
						default:
							break;
						}
						this.frame = 0;
					}
				} else {
					this.menuCursor.increment();
					this.frame = 1;
				}
			} else {
				this.menuCursor.decrement();
				this.frame = 1;
			}
			if ((this.keyMask & 32768) == 0) {
				return;
			}
			MyMIDlet.exitApp();
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	/**
	 * The right soft key goes back to returnScreen. It is cleared only after changeScreen has used
	 * it.
	 */
	private void keyRecord() {
		try {
			if ((this.keyMask & 32768) == 0) {
				return;
			}
			this.changeScreen(this.returnScreen);
			this.returnScreen = -1;
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	/**
	 * The up and down keys page between help pages 0 and 1, stopping at each end. Back from a
	 * paused game goes to pause and keeps returnScreen 10, so resuming keeps the board. run() does
	 * not repaint this screen, so the handler repaints each frame.
	 */
	private void keyHelp() {
		try {
			if ((this.keyMask & 1) != 0 || (this.keyMask & 64) != 0) {
				if (this.helpPage > 0) {
					this.helpPage--;
				}
			}
			if ((this.keyMask & 2) != 0 || (this.keyMask & 4096) != 0) {
				if (this.helpPage < 1) {
					this.helpPage++;
				}
			}
			if ((this.keyMask & 32768) != 0) {
				switch (this.returnScreen) {
				case 4:
					this.changeScreen(this.returnScreen);
					this.returnScreen = -1;
					break;
				case 10:
					this.changeScreen((byte) 14);
					break;
				default:
					break;
				}
			}
			this.repaint();
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	private void keyAbout() {
		try {
			if ((this.keyMask & 32768) == 0) {
				return;
			}
			this.changeScreen(this.returnScreen);
			this.returnScreen = -1;
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	private void keyHouse() {
		try {
			if ((this.keyMask & 32768) == 0) {
				return;
			}
			this.changeScreen(this.returnScreen);
			this.returnScreen = -1;
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	/**
	 * Input is ignored while a piece is falling (frame ≠ 0) or a penalty is running. Left and
	 * right step the cursor past columns whose columnHeights is 0, select plays the column, and
	 * the left soft key pauses with returnScreen 10.
	 */
	private void keyGameIn() {
		try {
			if (this.frame != 0) {
				return;
			}
			if (this.penaltyFlag != 0) {
				return;
			}
			if ((this.keyMask & 4) != 0 || (this.keyMask & 256) != 0) {
				do {
					this.cursor.decrement();
				} while (this.board.columnHeights[this.cursor.value] == 0);
			}
			if ((this.keyMask & 8) != 0 || (this.keyMask & 1024) != 0) {
				do {
					this.cursor.increment();
				} while (this.board.columnHeights[this.cursor.value] == 0);
			}
			if ((this.keyMask & 512) != 0 || (this.keyMask & 16) != 0) {
				this.judgeMove();
			}
			if ((this.keyMask & 16384) != 0) {
				this.returnScreen = 10;
				this.changeScreen((byte) 14);
			}
			this.repaint();
			this.keyMask = 0;
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	/**
	 * Up and down move the pause cursor. Select picks resume, help, music or quit to menu. Help
	 * and music come back here because returnScreen stays 10, and the right soft key also resumes.
	 */
	private void keyPause() {
		try {
			if ((this.keyMask & 1) != 0 || (this.keyMask & 64) != 0) {
				this.pauseCursor.decrement();
			}
			if ((this.keyMask & 2) != 0 || (this.keyMask & 4096) != 0) {
				this.pauseCursor.increment();
			}
			if ((this.keyMask & 16) != 0 || (this.keyMask & 512) != 0
					|| (this.keyMask & 16384) != 0) {
				switch (this.pauseCursor.value) {
				case 0:
					// Both clocks are pushed forward by the paused span. For example, pausing at
					// 10,000 ms and resuming at 25,000 ms adds 15,000, so neither the stage time
					// nor the turn timer counts the pause.
					this.stageStartTime += System.currentTimeMillis()
							- this.pauseStartTime;
					this.turnStartTime += System.currentTimeMillis()
							- this.pauseStartTime;
					this.changeScreen((byte) 10);
					this.returnScreen = -1;
					break;
				case 1:
					this.changeScreen((byte) 7);
					break;
				case 2:
					this.changeScreen((byte) 3);
					break;
				case 3:
					this.resetAll();
					this.returnScreen = -1;
					this.changeScreen((byte) 4);
					break;
				default:
					break;
				}
			}
			if ((this.keyMask & 32768) != 0) {
				this.stageStartTime += System.currentTimeMillis()
						- this.pauseStartTime;
				this.turnStartTime += System.currentTimeMillis()
						- this.pauseStartTime;
				this.changeScreen((byte) 10);
				this.returnScreen = -1;
			}
			this.repaint();
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	/**
	 * Clears the board, clocks, penalty and cursor but keeps stage, so the next game entry starts
	 * the same stage index.
	 */
	private void resetStage() {
		try {
			this.stageStartTime = 0;
			this.pauseStartTime = 0;
			this.elapsedTime = 0;
			this.turnStartTime = 0;
			this.penaltyFlag = 0;
			this.missFrame = 0;
			this.board = null;
			this.cursor.value = 0;
			this.pendingColumn = -1;
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	/**
	 * The same as resetStage, but it also sets stage back to 0.
	 */
	private void resetAll() {
		try {
			this.stageStartTime = 0;
			this.pauseStartTime = 0;
			this.elapsedTime = 0;
			this.turnStartTime = 0;
			this.penaltyFlag = 0;
			this.missFrame = 0;
			this.board = null;
			this.cursor.value = 0;
			this.pendingColumn = -1;
			this.stage = 0;
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	/**
	 * Pauses automatically when the canvas is hidden during play. Leaving screen 10 starts the
	 * pause clock. On the menu it only stops the music.
	 */
	public final void hideNotify() {
		if (this.screen == 10) {
			this.returnScreen = 10;
			this.changeScreen((byte) 14);
			return;
		}
		if (this.screen == 4 && this.musicOff == 0) {
			this.soundPlayer.stop();
		}
	}

	/**
	 * Restarts the menu music when the canvas shows again on the menu with music on.
	 */
	public final void showNotify() {
		try {
			if (this.screen != 4 || this.musicOff != 0) {
				return;
			}
			this.soundPlayer.playLooped("/sound/menu.mid", -1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void pointerPressed(int x, int y) {
		this.pointerX = x;
		this.pointerY = y;
	}

	public final void pointerReleased(int x, int y) {
		this.pointerX = -1;
		this.pointerY = -1;
		this.pointerFree = true;
	}

	/**
	 * True when the pointer is strictly inside the bottom-left 60×60 area, x 1 to 59 and y 261 to
	 * 319. A pointer at -1 never matches.
	 */
	private boolean isLeftButton() {
		if (this.pointerX < this.buttonWidth && this.pointerX > 0
				&& this.pointerY < 320
				&& this.pointerY > 320 - this.buttonHeight) {
			return true;
		}
		return false;
	}

	private boolean isRightButton() {
		if (this.pointerX > 240 - this.buttonWidth && this.pointerX < 240
				&& this.pointerY < 320
				&& this.pointerY > 320 - this.buttonHeight) {
			return true;
		}
		return false;
	}

	/**
	 * Paces the loop by yielding until Assets.prices[0] milliseconds have passed since the last
	 * frame. Keys are handled before this frame's updates, and a corner tap only sets a key bit,
	 * so judgeKey acts on it in the next loop.
	 */
	public final void run() {
		try {
			while (this.screen != 5) {
				while (System.currentTimeMillis() - this.lastFrameTime < Assets.prices[0]) {
					Thread.yield();
				}

				this.judgeKey();

				if (this.pointerFree && this.isLeftButton()) {
					this.pointerFree = false;
					this.keyPressed(-6);
				}

				if (this.pointerFree && this.isRightButton()) {
					this.pointerFree = false;
					this.keyPressed(-7);
				}

				switch (this.screen) {
				// The logo screen waits 2 s and then goes to the music choice.
				case 1:
					try {
						Thread.sleep(2000L);
					} catch (InterruptedException ex) {
					}
					this.logoImage = Assets
							.loadImage("/logo0.png");
					this.changeScreen((byte) 3);
					this.repaint();
					break;
				case 4:
					this.repaint();
					this.serviceRepaints();
					break;
				case 9:
					this.repaint();
					this.serviceRepaints();
					this.frame++;
					if (this.frame == 8) {
						this.frame = 0;
					}
					break;
				case 10:
					this.elapsedTime = System.currentTimeMillis()
							- this.stageStartTime;
					// From stage index 1 on, a turn that runs past Assets.levels[stage] seconds
					// starts a penalty. For example, with a limit of 10 the penalty starts 10,000
					// ms into the turn. Restarting turnStartTime here lets each limit trigger
					// once.
					if (this.stage != 0
							&& System.currentTimeMillis() - this.turnStartTime >= 1000 * Assets.levels[this.stage]) {
						this.turnStartTime = System.currentTimeMillis();
						this.penaltyFlag = 1;
					}
					this.repaint();
					this.serviceRepaints();
					break;
				case 11:
					this.repaint();
					this.serviceRepaints();
					this.frame++;
					// After 62 frames of the win animation the next stage begins. After stage 5
					// everything is reset and play goes back to the menu.
					if (this.frame >= 62) {
						this.frame = 0;
						if (this.stage < 5) {
							this.stage++;
							this.changeScreen((byte) 10);
						} else {
							this.resetAll();
							this.changeScreen((byte) 4);
						}
					}
					break;
				case 12:
					this.repaint();
					this.serviceRepaints();
					this.frame++;
					if (this.frame >= 50) {
						this.frame = 0;
						this.changeScreen((byte) 4);
					}
					break;
				case 13:
					this.repaint();
					this.serviceRepaints();
					this.frame++;
					if (this.frame >= 50) {
						this.frame = 0;
						this.resetAll();
						this.changeScreen((byte) 4);
					}
					break;
				case 15:
					this.repaint();
					this.serviceRepaints();
					break;
				case 21:
					this.repaint();
					break;
				default:
					break;
				}
				this.lastFrameTime = System.currentTimeMillis();
			}
			this.resetAll();
			MyMIDlet.exitApp();
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	/**
	 * Player's turn on the cursor column. The piece is written for the checks and emptyCells drops
	 * at once. On a move that doesn't win, the cell is cleared again, frame = 1 starts the
	 * falling animation that commits it, and the turn clock restarts.
	 */
	private void judgeMove() {
		try {
			if (this.board.getHeight(this.cursor.value) == 0) {
				return;
			}
			this.board.setCell((byte) 1, (byte) (this.board
					.getHeight(this.cursor.value) - 1), this.cursor.value);
			// emptyCells goes down here and is never added back, even though a non-winning move
			// clears the cell at once; the cell is filled in for real when the piece lands.
			this.board.emptyCells--;
			if (this.board.checkWin((byte) (this.board
					.getHeight(this.cursor.value) - 1), this.cursor.value,
					(byte) 1)) {
				// With returnScreen at 10, changeScreen does not restart the game music as it
				// leaves the game for the win screen.
				if (this.stage < 6) {
					this.returnScreen = 10;
				}
				this.changeScreen((byte) 11);
				// Records are whole seconds, since elapsedTime is in milliseconds. A best time is
				// replaced only by a strictly smaller record.
				this.recordTimes[this.stage] = this.elapsedTime / 1000;
				if (this.recordTimes[this.stage] < this.bestTimes[this.stage]) {
					this.bestTimes[this.stage] = this.recordTimes[this.stage];
				}
				long[] saveData = new long[13];
				for (int i = 0; i < 6; i++) {
					saveData[i] = this.recordTimes[i];
					saveData[i + 6] = this.bestTimes[i];
				}
				// Counts only a first clear of the next stage. With unlockedStages 2, winning
				// stage 1 leaves it at 2, while winning stage 2 raises it to 3.
				if (this.unlockedStages <= this.stage) {
					this.unlockedStages++;
				}
				saveData[saveData.length - 1] = this.unlockedStages;
				this.saveStore.saveValues(saveData);
			} else {
				// A full board that no line wins is a draw.
				if (this.board.isFull()) {
					this.changeScreen((byte) 12);
					return;
				}
				this.board.setCell((byte) 0, (byte) (this.board
						.getHeight(this.cursor.value) - 1), this.cursor.value);
				// If the cursor column has columnHeights 0, the cursor moves on to the next column
				// with room.
				while (this.board.columnHeights[this.cursor.value] == 0) {
					this.cursor.increment();
				}
				this.frame = 1;
				this.turnStartTime = System.currentTimeMillis();
			}
		} catch (Exception e) {
			this.screen = 15;
		}
	}

	/**
	 * Computer's turn, run when the player's falling piece lands. The piece is placed only long
	 * enough for isFull and checkWin to see it, then cleared again. pendingColumn then makes
	 * drawFallingPiece animate it and write the final 2 into the grid when it lands.
	 */
	private void judgeAiMove() {
		try {
			// findAiMove gives the preferred column. When that column is full, the loop tries the
			// columns after it.
			byte aiColumn = this.board.findAiMove();
			// search from the suggested column onwards, wrapping around to column 0
			while (true) {
				byte column = aiColumn;
				do {
					// A column has room while getHeight − 1 is at least 0. The piece would land in
					// row getHeight − 1.
					if (this.board.getHeight(column) - 1 >= 0) {
						this.board
								.setCell((byte) 2, (byte) (this.board
										.getHeight(column) - 1), column);
						this.board.emptyCells--;
						if (this.board.checkWin((byte) (this.board
								.getHeight(column) - 1), column, (byte) 2)) {
							this.changeScreen((byte) 13);
							return;
						}
						if (this.board.isFull()) {
							this.changeScreen((byte) 12);
							return;
						}
						this.board.setCell((byte) 0, (byte) (this.board
								.getHeight(column) - 1), column);
						// If the cursor column has columnHeights 0, the cursor moves on before the
						// player's next turn.
						while (this.board.columnHeights[this.cursor.value] == 0) {
							this.cursor.increment();
						}
						this.frame = 1;
						// drawFallingPiece animates the computer's piece in this column and commits
						// it when it lands.
						this.pendingColumn = column;
						return;
					}
				} while (++column != 7);
				// Every column from the suggested one up to 6 was full, so the search starts again
				// from column 0.
				aiColumn = 0;
			}
		} catch (Exception e) {
			this.screen = 15;
		}
	}
}
