/*
 * Main menu scene. enter loads four images while reporting loading progress to sceneManager.
 * render draws either the row of buttons with the highlighted one raised or the screen opened from
 * that button. onKey moves the cursor, opens screens and handles their keys, and onAction paces
 * frames. Until sceneManager reports enabled, keys are ignored and render and onAction defer to
 * its transition. Choosing id 0 or 5 frees every image and makes sceneManager the current scene.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main menu of six buttons. tick holds the highlighted button id, and screenOpen tells whether that
 * button's screen is open.
 */
public final class SurfaceScene extends  GameScene{
	 /**
	  * Button ids in left-to-right screen order: position i shows id order[i], so drawButton
	  * receives ids, not positions.
	  */
	 private byte[] order = null;
	 public boolean screenOpen = false;
	 public byte cursorGap = 25;
	 public byte cursorIndex = 0;
	 /**
	  * Option 0 or 1 on the id 3 screen, passed to setMusicOn on confirm.
	  */
	 private byte subCursor = 0;
	 private byte subState = 0;
	 /**
	  * Set only when id 5 is chosen; id 0 leaves it as it was.
	  */
	 public boolean continueGame = false;
	 private Image bgImage = null;
	 private Image soundImage = null;
	 public Image cursorImage = null;
	 private Image fontImage = null;

	public SurfaceScene(GameCanvas engine) {
		super(engine);
	}

	public final void enter() {
	  order = new byte[] { 0, 5, 3, 2, 1, 4 };
	  try {
	   this.bgImage = Image.createImage("/surface/surface_bg.png");
	   this.game.sceneManager.setProgress(50);
	   this.soundImage = Image.createImage("/surface/surface_sound.png");
	   this.game.sceneManager.setProgress(60);
	   this.cursorImage = Image.createImage("/surface/surface_cur.png");
	   this.game.sceneManager.setProgress(70);
	   this.fontImage = Image.createImage("/surface/surface_font.png");
	   this.game.sceneManager.setProgress(160);
	   this.game.sceneManager.setProgress(180);
	   this.game.initWeather();
	   this.game.sceneManager.setProgress(200);
	  } catch (IOException e) {
	   System.out.println("SurfaceScene image error");
	   e.printStackTrace();
	  }
	 }

	 public final void render(Graphics gc) {
	  GraphicsUtil.resetClip(gc);
	  gc.drawImage(this.bgImage, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
	  // Until sceneManager is enabled, only its transition is drawn over the background.
	  if (!this.game.sceneManager.isEnabled()) {
	   this.game.sceneManager.drawTransition(gc);
	   return;
	  }
	  // Ids 1 and 2 clear to black and draw the paged text, and id 3 draws the game's two-option
	  // menu at subCursor; other ids add nothing here.
	  if (screenOpen) {
	   switch (tick) {
	   case 1:
	    GraphicsUtil.clearScreen(gc, 0);
	    drawReturnMenu(gc, true);
	    break;
	   case 2:
	    GraphicsUtil.clearScreen(gc, 0);
	    drawReturnMenu(gc, false);
	    break;
	   case 3:
	    this.game.drawMenu(gc, subCursor);
	    break;
	   }
	  } else {
	   // Left edge of button 0 is (176 - 25*5 - 18)/2 = 16, and each later button sits 25 further
	   // right, so the last starts at 141 and ends at 159. The cursor image goes 2 pixels left of
	   // the highlighted button and 22 above baseY, clipped to its own size.
	   gc.setClip((176 - this.cursorGap * (order.length - 1)
	     - GameConfig.cellWidth) / 2 + this.cursorGap
	     * this.cursorIndex - 2, GameConfig.baseY - 22,
	     this.cursorImage.getWidth(), this.cursorImage.getHeight());
	   gc.drawImage(
	     this.cursorImage,
	     (176 - this.cursorGap * (order.length - 1) - GameConfig.cellWidth) / 2
	       + this.cursorGap * this.cursorIndex - 2,
	     GameConfig.baseY - 22, 0);
	   // Every button is drawn in its normal half first; the highlighted one is then drawn again
	   // with isAbove true over its own cell.
	   for (int i = 0; i < order.length; i++) {
	    this.drawButton(gc, this.order[i],
	      (176 - this.cursorGap * (order.length - 1) - GameConfig.cellWidth) / 2
	        + this.cursorGap * i, GameConfig.baseY,
	      GameConfig.cellHeight, false);
	   }
	   this.drawButton(gc, order[this.cursorIndex],
	     (176 - this.cursorGap * (this.order.length - 1) - GameConfig.cellWidth) / 2
	       + this.cursorGap * this.cursorIndex,
	     GameConfig.baseY, GameConfig.cellHeight, true);
	  }
	  // Clouds are skipped only while the black text screens of ids 1 and 2 are open.
	  if (tick == 1 && screenOpen) {
	  } else if (tick == 2 && screenOpen) {
	  } else {
	   this.game.drawClouds(gc);
	  }
	 }

	 public final void onKey(int key) {
	  if (!this.game.sceneManager.isEnabled())
	   return;
	  if (!screenOpen) {
	   switch (key) {
	   // Keys -1, -3, 50 and 52 move left and wrap from the first button to the last; -2, -4, 54
	   // and 56 move right and wrap to the first. From cursorIndex 0, a left key gives 5 and tick
	   // = order[5] = 4.
	   case -1:
	   case -3:
	   case 50:
	   case 52:
	    if (this.cursorIndex > 0) {
	     this.cursorIndex--;
	    } else
	     this.cursorIndex = (byte) (this.order.length - 1);
	    tick = order[this.cursorIndex];
	    break;
	   case -2:
	   case -4:
	   case 54:
	   case 56:
	    if (this.cursorIndex < this.order.length - 1) {
	     this.cursorIndex++;
	    } else {
	     this.cursorIndex = 0;
	    }
	    tick = order[this.cursorIndex];
	    break;
	   case 53:
	   case -5:
	   case -6:
	    screenOpen = true;
	    // Ids 0 and 5 hand over to sceneManager with nextAction 1, and 5 also sets continueGame. Id
	    // 4 ends the Midlet loop at once.
	    switch (tick) {
	    case 0:
	     this.game.stopMusic();
	     this.releaseResources();
	     this.game.sceneManager.reset();
	     this.game.sceneManager.resetOffset();
	     this.game.currentScene = this.game.sceneManager;
	     this.game.sceneManager.nextAction = 1;
	     break;
	    case 5:
	     this.game.stopMusic();
	     this.releaseResources();
	     this.game.sceneManager.reset();
	     this.game.sceneManager.resetOffset();
	     this.game.currentScene = this.game.sceneManager;
	     this.game.sceneManager.nextAction = 1;
	     this.continueGame = true;
	     break;
	    case 4:
		// Only clears the flag; the Midlet thread leaves its loop after the current canvas.update
		// returns.
		Midlet.is_gamerun = false;
	     break;
	    case 1:
	     this.subState = 0;
	     // Ids 1 and 2 load texts[0] and texts[1] into the pager, which render then pages through.
	     drawMessage(this.game.texts[0], true);
	     break;
	    case 2:
	     this.subState = 0;
	     drawMessage(this.game.texts[1], false);
	     break;
	    }
	   }
	  } else if (screenOpen) {
	   switch (tick) {
	   case 3:
	    // Right keys pick option 1 and left keys option 0, with no wrap between the two values.
	    switch (key) {
	    case -4:
	    case -2:
	    case 54:
	    case 56:
	     if (this.subCursor == 0)
	      this.subCursor = 1;
	     break;
	    case -3:
	    case -1:
	    case 50:
	    case 52:
	     if (this.subCursor == 1)
	      this.subCursor = 0;
	     break;
	    case 53:
	    case -5:
	    case -6:
	     // The choice is applied first. The screen closes and the cursor returns to button 0 only
	     // if keysEnabled is true, and the same step clears that flag.
	     this.game.setMusicOn(this.subCursor);
	     if (this.game.keysEnabled) {
	      this.subCursor = 0;
	      this.cursorIndex = 0;
	      this.tick = this.order[this.cursorIndex];
	      this.screenOpen = false;
	      this.game.keysEnabled = false;
	     }
	     break;
	    // Closes only while keysEnabled is false, and leaves cursorIndex where it was.
	    case -7:
	     if (!this.game.keysEnabled) {
	      this.subCursor = 0;
	      this.screenOpen = false;
	     }
	     break;
	    }
	    break;
	   case 1:
	    switch (key) {
	    // Up and down keys move the pager one row and turn its auto-scroll on; drawText then keeps
	    // stepping each frame until onKeyUp calls stopScroll. Key -7 closes the screen and calls
	    // resetShade, the counterpart of applyShade in drawReturnMenu.
	    case -1:
	    case 50:
	     this.game.pager.prevRow(true);
	     break;
	    case -2:
	    case 56:
	     this.game.pager.nextRow(true);
	     break;
	    case -7:
	     this.screenOpen = false;
	     this.game.resetShade();
	     break;
	    }
	    break;
	   case 2:
	    switch (key) {
	    case -1:
	    case 50:
	     this.game.pager.prevRow(true);
	     break;
	    case -2:
	    case 56:
	     this.game.pager.nextRow(true);
	     break;
	    case -7:
	     this.screenOpen = false;
	     this.game.resetShade();
	     break;
	    }
	    break;
	   case 4:
	    // Until game.zoomDone is true, every key on the id 4 screen is ignored.
	    if (this.game.zoomDone)
	     switch (key) {
	     case 53:
	     case -5:
	     case -6:
	    	 Midlet.is_gamerun = false;
	      break;
	     case -7:
	      this.screenOpen = false;
	      break;
	     default:
	      break;
	     }
	    break;
	   }
	  }
	 }

	 public final void onKeyUp(int key) {
	  // Any key release stops pager auto-scroll.
	  this.game.pager.stopScroll();
	 }

	 public final void onAction() {
	  // Each frame advances sceneManager's slide-out instead of refreshing this scene.
	  if (!this.game.sceneManager.isEnabled()) {
	   this.game.sceneManager.slideOut();
	   return;
	  }
	  if (screenOpen) {
	   switch (tick) {
	   case 1:
	   case 2:
	   case 3:
	   case 4:
	   this.game.refreshAndWait();
	    break;
	   default:
	    // Ids 0 and 5 while their key hands over to sceneManager, with the images released: wait
	    // without a repaint. A pass with no call at all lets the JIT keep currentScene in a
	    // register, and the loop would never see the switch.
	    GameCanvas.sleepFrame();
	   }
	  } else
	  this.game.refreshAndWait();
	 }

	 /**
	  * render needs order and all four images, so enter must run again before this scene is drawn.
	  */
	 private void releaseResources() {
	  this.game.stopMusic();
	  this.order = null;
	  this.bgImage = null;
	  this.soundImage = null;
	  this.cursorImage = null;
	  this.fontImage = null;
	  this.game.releaseWeather();
	  System.gc();
	 }

	 public final void drawMessage(String message, boolean isHelp) {
	  // Wraps to 131 pixels from (22,10) and shows as many rows as fit in 205 pixels; a 12-pixel
	  // font gives 18-pixel rows, so 205/18 = 11 rows.
	  this.game.pager.setText(message, 22, 10, 131,
	    this.game.pager.getRowsInHeight(225 - 20), false);
	 }

	 public final void drawReturnMenu(Graphics gc, boolean isHelp) {
	  // Order matters: shade first, then the centered text, then the style 1 pointers at (156,95),
	  // then the label.
	  this.game.applyShade(gc);
	  this.game.pager.drawText(gc, 2);
	  this.game.pager.drawArrows(gc, 156, 95, 1);
	  // The label hangs from the corner at (174,218).
	  this.game.pager.drawClipped(gc, "\u8fd4\u56de", 174, 218, Graphics.BOTTOM | Graphics.RIGHT);
	 }

	 /**
	  * Each id shows one cellWidth-wide slice of a strip image. The image is shifted left by a
	  * multiple of cellWidth so that the wanted slice lands in the clip at x: fontImage slices are
	  * 0 for id 0, 1 for id 5, 2 for id 3, 3 for id 2, 4 for id 1 and 5 for id 4, so order walks
	  * the strip left to right. For example, id 3 at x=66 is drawn from x=30. isAbove shows the
	  * image's top charHeight rows; otherwise the next charHeight rows are raised into the clip.
	  * Ids 6 and 8 draw nothing.
	  */
	 public final void drawButton(Graphics gc, int index, int x, int y,
	   int charHeight, boolean isAbove) {
	  switch (index) {
	  case 0:
	   if (isAbove) {
	    gc.setClip(x, y, GameConfig.cellWidth, charHeight);
	    gc.drawImage(this.fontImage, x, y, 0);
	   } else {
	    gc.setClip(x, y, GameConfig.cellWidth, charHeight);
	    gc.drawImage(this.fontImage, x, y - charHeight, 0);
	   }
	   break;
	  case 3:
	   if (isAbove) {
	    gc.setClip(x, y, GameConfig.cellWidth, charHeight);
	    gc.drawImage(this.fontImage, x - (GameConfig.cellWidth << 1), y, 0);
	   } else {
	    gc.setClip(x, y, GameConfig.cellWidth, charHeight);
	    gc.drawImage(this.fontImage, x - (GameConfig.cellWidth << 1), y
	      - charHeight, 0);
	   }
	   break;
	  case 5:
	   if (isAbove) {
	    gc.setClip(x, y, GameConfig.cellWidth, charHeight);
	    gc.drawImage(this.fontImage, x - GameConfig.cellWidth, y, 0);
	   } else {
	    gc.setClip(x, y, GameConfig.cellWidth, charHeight);
	    gc.drawImage(this.fontImage, x - GameConfig.cellWidth, y
	      - charHeight, 0);
	   }
	   break;
	  case 1:
	   if (isAbove) {
	    gc.setClip(x, y, GameConfig.cellWidth, charHeight);
	    gc.drawImage(this.fontImage, x - GameConfig.cellWidth * 4, y, 0);
	   } else {
	    gc.setClip(x, y, GameConfig.cellWidth, charHeight);
	    gc.drawImage(this.fontImage, x - GameConfig.cellWidth * 4, y
	      - charHeight, 0);
	   }
	   break;
	  case 2:
	   if (isAbove) {
	    gc.setClip(x, y, GameConfig.cellWidth, charHeight);
	    gc.drawImage(this.fontImage, x - GameConfig.cellWidth * 3, y, 0);
	   } else {
	    gc.setClip(x, y, GameConfig.cellWidth, charHeight);
	    gc.drawImage(this.fontImage, x - GameConfig.cellWidth * 3, y
	      - charHeight, 0);
	   }
	   break;
	  case 4:
	   if (isAbove) {
	    gc.setClip(x, y, GameConfig.cellWidth, charHeight);
	    gc.drawImage(this.fontImage, x - GameConfig.cellWidth * 5, y, 0);
	   } else {
	    gc.setClip(x, y, GameConfig.cellWidth, charHeight);
	    gc.drawImage(this.fontImage, x - GameConfig.cellWidth * 5, y
	      - charHeight, 0);
	   }
	   break;
	  case 6:
	   break;
	  case 8:
	   break;
	  case 12:
	   if (isAbove) {
	    gc.setClip(x, y, GameConfig.cellWidth, charHeight);
	    gc.drawImage(this.soundImage, x, y, 0);
	   } else {
	    gc.setClip(x, y, GameConfig.cellWidth, charHeight);
	    gc.drawImage(this.soundImage, x, y - charHeight, 0);
	   }
	   break;
	  case 13:
	   if (isAbove) {
	    gc.setClip(x, y, GameConfig.cellWidth, charHeight);
	    gc.drawImage(this.soundImage, x - GameConfig.cellWidth, y, 0);
	   } else {
	    gc.setClip(x, y, GameConfig.cellWidth, charHeight);
	    gc.drawImage(this.soundImage, x - GameConfig.cellWidth, y
	      - charHeight, 0);
	   }
	   break;
	  }
	 }

	public final void onHide() {
		this.game.stopMusic();
	}

	public final void onResume() {
		if (GameCanvas.musicOn)
			this.game.resumeMusic();
	}
}
