/*
 * Plays the startup splash as numbered stages held in the inherited tick. enter loads a stage's
 * logo, render draws it, and onAction counts passes in offsetX until that stage's limit is passed.
 * nextStage then frees that logo and does one of two things: it sets tick to the next entry of
 * stageOrder and calls enter, or, after the last entry, it gives the canvas to sceneManager.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScene extends GameScene {

	/**
	 * Stages to visit, indexed by stageIndex. With {0, 1}, stage 0 runs and then stage 1; when
	 * stage 1 ends, stageIndex reaches 2 and the handoff follows.
	 */
	private byte[] stageOrder = null;
	private short stageIndex = 0;
	private short offsetX = 0;
	private Image netLogo = null;
	private Image spLogo = null;
	private Image ourLogo = null;
	/**
	 * Set only by the first answer key in stage 3, so later keys change nothing; onAction leaves
	 * stage 3 once it is true.
	 */
	private boolean soundChosen = false;

	public LogoScene(GameCanvas engine) {
		super(engine);
		this.stageOrder = new byte[] { 0, 1};
		tick = 0;
		enter();
	}

	public final void enter() {
		switch (tick) {
		case 0:
			try {
				netLogo = Image.createImage("/logo/net.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				spLogo = Image.createImage("/logo/sp.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				ourLogo = Image.createImage("/logo/our.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 3:
			game.playMainMusic();
			GameCanvas.sleepMillis(1000);
			break;
		}
	}

	public final void render(Graphics gc) {
		switch (tick) {
		case 0:
			GraphicsUtil.clearScreen(gc, 0xFFFFFF);
			gc.drawImage(netLogo, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 1:
			GraphicsUtil.clearScreen(gc, 0x000000);
			gc.drawImage(spLogo, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 2:
			GraphicsUtil.clearScreen(gc, 0xFFFFFF);
			gc.drawImage(ourLogo, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
			for (int i = 0; i < 0x05; i++) {
				gc.drawLine(88 - (ourLogo.getWidth() >> 1) + (i << 1)
						+ offsetX, 110 + (ourLogo.getHeight() >> 1),
						88 - (ourLogo.getWidth() >> 1)
								+ (i << 1) + offsetX + 0x05,
						110 - (ourLogo.getHeight() >> 1));
			}
			break;
		case 3:
			GraphicsUtil.clearScreen(gc, 0x000000);
			gc.setColor(0xFFFFFF);
			game.pager.drawClipped(gc, "是否开启声音", 88, 110,
					Graphics.VCENTER | Graphics.HCENTER);
			game.pager.drawClipped(gc, "是", 2, 218, Graphics.LEFT | Graphics.BOTTOM);
			game.pager.drawClipped(gc, "否", 174, 218, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 4:
			GraphicsUtil.clearScreen(gc, 0x000000);
			gc.setColor(0xFFFFFF);
			gc.drawString("请稍后...", 88, 110, Graphics.HCENTER | Graphics.BOTTOM);
			break;
		}
	}

	public final void onKey(int key) {
		switch (tick) {
		case 3:
			switch (key) {
			case 0x35:
			case -0x05:
			case -0x06:
				if (!this.soundChosen) {
					this.soundChosen = true;
					GameCanvas.musicOn = true;
				}
				break;
			case -0x07:
				if (!this.soundChosen) {
					this.soundChosen = true;
					GameCanvas.musicOn = false;
				}
				break;
			}
			break;
		}
	}

	public final void onKeyUp(int key) {
	}

	public final void onAction() {
		switch (tick) {
		case 0:
			game.refreshAndWait();
			offsetX++;
			break;
		case 1:
			game.refreshAndWait();
			offsetX++;
			break;
		case 2:
			game.refreshAndWait();
			offsetX+=10;
			break;
		// No break: stage 3 also runs stage 4's refresh and increment.
		case 3:
			game.refreshAndWait();
		case 4:
			game.refreshAndWait();
			offsetX++;
			break;
		}
		// Stages 0 and 1 end once offsetX passes 30, after 31 passes; stage 4 ends after 3 passes.
		if (tick == 0 || tick == 1 || tick == 4) {
			if (tick == 4) {
				if (offsetX > 2) {
					stageIndex++;
					offsetX = 0;
					nextStage();
				}
			} else {
				if (offsetX > 30) {
					stageIndex++;
					offsetX = 0;
					nextStage();
				}
			}
		} else if (tick == 2) {
			// A 100-wide logo needs offsetX above 150, which takes 16 passes of +10.
			if (offsetX > ourLogo.getWidth() + 50) {
				stageIndex++;
				offsetX = 0;
				nextStage();
			}
		} else if (tick == 3) {
			if (soundChosen) {
				stageIndex++;
				offsetX = 0;
				nextStage();
			}
		}
	}

	private void nextStage() {
		// Runs before tick changes, because releaseImage picks which image to drop by the current
		// tick.
		releaseImage();
		if (stageIndex < stageOrder.length) {
			tick = stageOrder[stageIndex];
			enter();
		} else {
			// Last stage done: sceneManager takes over with nextAction 0.
			tick = 0;
			offsetX = 0;
			stageOrder = null;
			System.gc();
			game.sceneManager.resetOffset();
			game.currentScene = game.sceneManager;
			game.sceneManager.nextAction = 0;
		}
	}

	private void releaseImage() {
		switch (tick) {
		case 0:
			netLogo = null;
			break;
		case 1:
			spLogo = null;
			break;
		case 2:
			ourLogo = null;
			break;
		}
		System.gc();
	}

	public final void onResume() {
	}

	public final void onHide() {
	}
}
