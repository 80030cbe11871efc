/*
 * A full-screen MIDP canvas that passes painting, key events and the per-frame update to whichever
 * GameScene is current, and draws its own screens while paused is set. The flags paused, running
 * and dialogOpen choose between four modes: the scene itself, a two-line pause screen that any key
 * closes, a vertical in-game menu over menuOptions, and a scrolling text dialog opened from that
 * menu. It also holds helpers that the scenes share: frame pacing by repaint plus sleep, drifting
 * clouds and birds that need initWeather before drawClouds, a zooming window opened by openWindow
 * and grown by finishZoom, a fade-to-white shade, bobbing arrows, bordered frames and buttons, and
 * the menu music player.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
   public TextPager pager = null;
   public TextLoader textLoader = null;
   /**
    * Receives paint, key and update calls while paused is false. It starts as a LogoScene, and the
    * in-game menu's entry 14 replaces it with sceneManager.
    */
   public GameScene currentScene = null;
   public SceneManager sceneManager = null;
   public BattleScene world = null;
   public SurfaceScene title = null;
   public BattleScene2 battle = null;
   /**
    * hideNotify sets this and a key that resumes the scene clears it. While it is set, update only
    * repaints every 30 ms, and paint picks one of the canvas's own screens using running and
    * dialogOpen.
    */
   public boolean paused = false;
   public boolean running = false;
   public boolean dialogOpen = false;
   /**
    * Entry ids of the in-game menu, from top to bottom. Each id is passed to drawButton as the
    * button to draw and is matched in keyPressed when selected. menuIndex indexes this array and
    * wraps at both ends.
    */
   public byte[] menuOptions = null;
   public int menuIndex = 0;
   public boolean keysEnabled = true;
   public MidiPlayer music = null;
   /**
    * Static and shared. setMusicOn changes it only when the state really flips, and menu entry 14
    * releases the map music only while it is true.
    */
   public static boolean musicOn = false;
   public String[] texts = null;
   private Image cornerImage = null;
   private Image edgeImage = null;
   public static Image pointerImage = null;
   public Image digit0Image = null;
   public Image digit1Image = null;
   /**
    * Parallel arrays for 8 clouds. They are null until initWeather runs and null again after
    * releaseWeather.
    */
   private int[] cloudX = null;
   private int[] cloudY = null;
   private byte[] cloudSpeedX = null;
   private byte[] cloudSpeedY = null;
   private byte[] cloudType = null;
   private Image cloudImage = null;
   private Image birdImage = null;
   private int[] birdX = null;
   private int[] birdY = null;
   private int birdSpeedX = 5;
   private int birdSpeedY = 2;
   private int birdFrame = 0;
   private static int pointerFrame = 0;
   /**
    * windowW and windowH are half-extents of the zooming window around centerX and centerY.
    * targetW and targetH are the half-extents it grows to.
    */
   private int windowW = 0;
   private int windowH = 0;
   private int targetW = 0;
   private int targetH = 0;
   private int centerX = 0;
   private int centerY = 0;
   /**
    * The half-extent the window starts from, and also the smallest full width and height that
    * openWindow accepts.
    */
   public int minWindowSize = 9;
   private int zoomSpeed = 10;
   /**
    * False from openWindow until finishZoom or resetWindow ends the zoom.
    */
   public boolean zoomDone = true;
   /**
    * The current RGB value handed to setColor by applyShade. It climbs from 0 toward white.
    */
   public int shadeColor = 0;

   public GameCanvas(Midlet midlet) {
      this.setFullScreenMode(true);
      this.pager = new TextPager();
      this.sceneManager = new SceneManager(this);
      this.currentScene = new LogoScene(this);
      this.textLoader = new TextLoader();
      this.texts = this.textLoader.load("text.dat", 2);
      this.loadImages();
      // In keyPressed's select branch, 13 resumes the scene, 15 opens the dialog, 14 resets
      // sceneManager and makes it current, and 11 clears Midlet.is_gamerun.
      this.menuOptions = new byte[]{13, 15, 14, 11};
   }

   public final void paint(Graphics graphics) {
       this.pager.applyFont(graphics);
      // With paused false the current scene draws the whole frame. Once paused, only running and
      // dialogOpen matter.
      if(!this.paused) {
    	  this.pager.applyFont(graphics);
          this.currentScene.render(graphics);
      } else if(this.running) {
         if(this.dialogOpen) {
            GraphicsUtil.clearScreen(graphics, 0);
            this.title.drawReturnMenu(graphics, true);
            return;
         }

         GraphicsUtil.clearScreen(graphics, 0);

         // Rows are 11 + lineHeight tall and the block is centred in a 220-pixel height. If
         // lineHeight were 5, four entries take 64 px, so the top is (220 - 64) / 2 = 78 and the
         // rows start at 78, 94, 110 and 126.
         for(int i = 0; i < this.menuOptions.length; ++i) {
            this.world.menu.drawButton(graphics, this.menuOptions[i], (176 - this.world.menu.systemFontImage.getWidth()) / 2, (220 - (11 + this.pager.lineHeight) * this.menuOptions.length) / 2 + (11 + this.pager.lineHeight) * i, this.world.menu.systemFontImage.getWidth(), false);
         }

         // The cursor sits at x 48 on the same row formula, with menuIndex in place of i. The clip
         // limits the draw to the cursor image's own size.
         graphics.setClip(48, (220 - (11 + this.pager.lineHeight) * this.menuOptions.length) / 2 + (11 + this.pager.lineHeight) * this.menuIndex, this.world.menu.cursorImage.getWidth(), this.world.menu.cursorImage.getHeight());
         graphics.drawImage(this.world.menu.cursorImage, 48, (220 - (11 + this.pager.lineHeight) * this.menuOptions.length) / 2 + (11 + this.pager.lineHeight) * this.menuIndex, 0);
      } else {
         // Paused with running false: two text lines are centred on x 88, half of the 176-pixel
         // width the layout assumes, one row apart ending at y 110.
         GraphicsUtil.clearScreen(graphics, 0);
         graphics.setColor(16711680);
         this.pager.drawClipped(graphics, "\u6e38\u620f\u6682\u505c", 88, 110 - this.pager.getRowHeight(), 3);
         graphics.setColor(16777215);
         this.pager.drawClipped(graphics, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 88, 110, 3);
      }

   }

   public final void keyPressed(int keyCode) {
      if(!this.paused) {
         this.currentScene.onKey(keyCode);
      } else if(!this.running) {
         // Every resume path here calls onResume() on the scene before clearing the flag.
         this.currentScene.onResume();
         this.paused = false;
      } else if(this.dialogOpen) {
         // In the dialog, -7 closes it and shows the menu again. 56 and -2 scroll the pager down
         // one row, 50 and -1 scroll it up, and other keys do nothing.
         switch(keyCode) {
         case -7:
            this.dialogOpen = false;
            return;
         case -2:
         case 56:
            this.pager.nextRow(true);
            return;
         case -1:
         case 50:
            this.pager.prevRow(true);
            return;
         default:
            break;
         }
      } else {
         switch(keyCode) {
         case -5:
         case 53:
        	 switch(this.menuOptions[this.menuIndex]) {
             case 11:
                // Only clears the shared run flag; the canvas itself stays paused.
                Midlet.is_gamerun = false;
                break;
             case 13:
                this.currentScene.onResume();
                this.paused = false;
                break;
             case 14:
                if(GameCanvas.musicOn) {
                   this.world.map.releaseMusic(MapScene.mapId);
                }

                // As the in-game menu's own main menu does: a menu left open would keep the keys.
                BattleScene.menuOpen = false;
                // The manager is reset and its offset cleared before it becomes currentScene.
                // nextAction is then set to 5 before onResume, so the scene resumes with that
                // action already chosen.
                this.sceneManager.reset();
                this.sceneManager.resetOffset();
                this.currentScene = this.sceneManager;
                this.sceneManager.nextAction = 5;
                this.currentScene.onResume();
                this.paused = false;
                break;
             case 15:
                // Falls through to the default break. While the dialog is open, keyReleased stops
                // the pager's scroll.
                this.title.drawMessage(this.texts[0], true);
                this.dialogOpen = true;
             default:
                break;
             }
        	 // Reset after every select, so the menu comes back on its first entry, including
        	 // after the dialog closes.
        	 this.menuIndex = 0;
     		return;
         case -2:
         case 56:
        	 // moving down past the last entry wraps to the first
        	 if(this.menuIndex >= this.menuOptions.length - 1) {
        	         		this.menuIndex = 0;
        	         		return;
        	         	}
        	 this.menuIndex++;
        	 return;
         case -1:
         case 50:
        	 // Moving up from the first entry wraps to the last, index 3 with the four entries set
        	 // in the constructor.
        	 if(this.menuIndex <= 0) {
     	        this.menuIndex = this.menuOptions.length - 1;
     	        return;
     	     }
        	 this.menuIndex--;
        	 return;
         default:
            break;
         }
      }

   }

   public final void keyReleased(int keyCode) {
      // Key releases reach the scene only while unpaused. While paused, the only release handled
      // is stopping the dialog pager's scroll.
      if(!this.paused) {
         this.currentScene.onKeyUp(keyCode);
      } else if(this.dialogOpen) {
         this.pager.stopScroll();
      }

   }

   public final void update() {
      if(!this.paused) {
         // While paused the scene's onAction is not called at all. The pause screens are kept
         // fresh by a repaint and a 30 ms sleep each pass.
         this.currentScene.onAction();
      } else {
         this.refreshAndWait();
      }

   }

   public final void showNotify() {
   }

   public final void hideNotify() {
      // MIDP calls hideNotify when the canvas leaves the display. The scene gets one onHide call,
      // and then the canvas enters the paused state.
      this.currentScene.onHide();
      this.paused = true;
   }

   public final void refreshAndWait() {
      // repaint only asks MIDP for a paint, which happens later. The 30 ms sleep gives that frame
      // time to appear and sets the pace of loops such as finishZoom. An interrupt only cuts the
      // sleep short and is logged.
      this.repaint();

      try {
         Thread.sleep(30L);
      } catch (InterruptedException e) {
         e.printStackTrace();
         System.out.println("Thread sleep error!");
      }

   }

   /**
    * Same as refreshAndWait, but the delay is chosen by the caller.
    */
   public final void refreshAndWaitMillis(int millis) {
      this.repaint();

      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         e.printStackTrace();
         System.out.println("Thread sleep error!");
      }

   }

   /**
    * Sleeps one 30 ms frame without asking for a repaint. Being static, it needs no canvas
    * reference.
    */
   public static void sleepFrame() {
      try {
         Thread.sleep(30L);
      } catch (InterruptedException e) {
         e.printStackTrace();
         System.out.println("Thread sleep error!");
      }

   }

   public static void sleepMillis(int millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         e.printStackTrace();
         System.out.println("Thread sleep error!");
      }

   }

   private void loadImages() {
      // If one createImage call throws, the images after it in this order stay null; the catch
      // only logs the error.
      try {
         this.cornerImage = Image.createImage("/edge.png");
         this.edgeImage = Image.createImage("/edge1.png");
         GameCanvas.pointerImage = Image.createImage("/pointer.png");
         this.digit0Image = Image.createImage("/0.png");
         this.digit1Image = Image.createImage("/1.png");
      } catch (IOException e) {
         System.out.println("loadPulicImage image error");
         e.printStackTrace();
      }

   }

   public final void initWeather() {
      // Clouds are built only while cloudImage is null, so a repeated call keeps the current
      // clouds, but the birds are reset on every call. If the image fails to load, cloudImage
      // stays null and the next call rebuilds the arrays.
      if(this.cloudImage == null) {
         try {
        	 this.cloudImage = Image.createImage("/surface/surface_feather.png");
         } catch (IOException e) {
            System.out.println("cloudy picture error");
         }

         this.cloudX = new int[8];
         this.cloudY = new int[8];
         this.cloudSpeedX = new byte[8];
         this.cloudSpeedY = new byte[8];
         this.cloudType = new byte[8];

         // Every cloud starts at y -10 with x from RandomUtil.randomInRange(44, 216) and a random
         // type and speed. The respawn in drawClouds uses wider speed ranges, 2 to 10 and 2 to 5.
         for(int i = 0; i < 8; ++i) {
            this.cloudY[i] = -10;
            this.cloudX[i] = RandomUtil.randomInRange(44, 216);
            this.cloudType[i] = (byte)RandomUtil.randomInRange(0, 1);
            this.cloudSpeedX[i] = (byte)RandomUtil.randomInRange(2, 7);
            this.cloudSpeedY[i] = (byte)RandomUtil.randomInRange(2, 4);
         }
      }

      this.initBirds();
   }

   public final void drawClouds(Graphics graphics) {
      // Reads the cloud and bird arrays directly, so initWeather must have run first. Each call
      // moves every cloud left by speedX and down by speedY.
      for(int i = 0; i < 8; ++i) {
         // Example: a cloud at x 100 with speedX 5 reaches x -10 after 22 calls. The next call
         // respawns it instead of moving it and draws it at its new start.
         if(this.cloudX[i] <= -10) {
            this.cloudY[i] = -10;
            this.cloudX[i] = RandomUtil.randomInRange(44, 216);
            this.cloudType[i] = (byte)RandomUtil.randomInRange(0, 1);
            this.cloudSpeedX[i] = (byte)RandomUtil.randomInRange(2, 10);
            this.cloudSpeedY[i] = (byte)RandomUtil.randomInRange(2, 5);
         } else {
             this.cloudX[i] -= this.cloudSpeedX[i];
             this.cloudY[i] += this.cloudSpeedY[i];
         }

         // Both type values draw the whole cloudImage at the cloud's position, clipped to the
         // image's bounds.
         switch(this.cloudType[i]) {
         case 0:
            graphics.setClip(this.cloudX[i], this.cloudY[i], this.cloudImage.getWidth(), this.cloudImage.getHeight());
            graphics.drawImage(this.cloudImage, this.cloudX[i], this.cloudY[i], 0);
            break;
         case 1:
            graphics.setClip(this.cloudX[i], this.cloudY[i], this.cloudImage.getWidth(), this.cloudImage.getHeight());
            graphics.drawImage(this.cloudImage, this.cloudX[i], this.cloudY[i], 0);
         }
      }

      this.drawBirds(graphics);
   }

   public final void releaseWeather() {
       this.cloudX = null;
       this.cloudY = null;
       this.cloudType = null;
       this.cloudSpeedX = null;
       this.cloudSpeedY = null;
       // Nulling cloudImage makes the next initWeather load the image again and rebuild the
       // clouds.
       this.cloudImage = null;
      this.releaseBirds();
   }

   private void initBirds() {
      if(this.birdImage == null) {
         try {
        	 this.birdImage = Image.createImage("/surface/surface_bird.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      // Both birds start right of the 176-pixel layout, at (278, 156) and (316, 171). The bird
      // image is loaded only once.
      this.birdFrame = 0;
      this.birdX = new int[2];
      this.birdX[0] = 278;
      this.birdX[1] = 316;
      this.birdY = new int[2];
      this.birdY[0] = 156;
      this.birdY[1] = 171;
   }

   private void drawBirds(Graphics graphics) {
      for(int i = 0; i < 2; ++i) {
         // The reset waits for bird 1, which starts 38 px further right, to pass x -10. Moving 5
         // px left and 2 px up per call from x 316, it is at -14 after 66 moves, and the next call
         // resets both birds.
         if(this.birdX[1] < -10) {
        	 this.birdX[0] = 278;
        	 this.birdX[1] = 316;
        	 this.birdY[0] = 156;
        	 this.birdY[1] = 171;
         } else {
        	 this.birdX[i] -= this.birdSpeedX;
        	 this.birdY[i] -= this.birdSpeedY;
         }
      }

      // alternate the two wing frames of the bird strip
      if(this.birdFrame % 7 >= 3) {
         graphics.setClip(this.birdX[0], this.birdY[0], 17, 12);
         graphics.drawImage(this.birdImage, this.birdX[0], this.birdY[0], 0);
         graphics.setClip(this.birdX[1], this.birdY[1], 18, 12);
         graphics.drawImage(this.birdImage, this.birdX[1] - 17, this.birdY[1], 0);
      } else {
         graphics.setClip(this.birdX[1], this.birdY[1], 17, 12);
         graphics.drawImage(this.birdImage, this.birdX[1], this.birdY[1], 0);
         graphics.setClip(this.birdX[0], this.birdY[0], 18, 12);
         graphics.drawImage(this.birdImage, this.birdX[0] - 17, this.birdY[0], 0);
      }

      this.birdFrame++;
   }

   private void releaseBirds() {
	   this.birdImage = null;
	   this.birdX = null;
	   this.birdY = null;
	   this.birdFrame = 0;
   }

   /**
    * pointerFrame is static and advances on every call, so all callers share the bob offsets 1, 2,
    * 3, 4, 5, 0. Each arrow is a 19 by 16 or 16 by 19 region of pointerImage, picked by the clip
    * and the draw offset.
    */
   public static void drawPointers(Graphics graphics, int x, int y, int span, boolean up, boolean down, boolean left, boolean right) {
      pointerFrame = pointerFrame >= 5?0:++pointerFrame;
      // The up arrow shows image rows 19 to 34 of columns 0 to 18, and the down arrow shows rows
      // 19 to 34 of columns 19 to 37. The left arrow shows the top-left 16 by 19 region, and the
      // right arrow shows columns 16 to 31 of rows 0 to 18. Up and left bob away from (x, y); down
      // and right sit span + 16 past it.
      if(up) {
         graphics.setClip(x, y - pointerFrame, 19, 16);
         graphics.drawImage(pointerImage, x, y - pointerFrame - 19, Graphics.TOP | Graphics.LEFT);
      }

      if(down) {
         graphics.setClip(x, y + pointerFrame + span + 16, 19, 16);
         graphics.drawImage(pointerImage, x - 19, y + pointerFrame + span - 3, Graphics.TOP | Graphics.LEFT);
      }

      if(left) {
         graphics.setClip(x - pointerFrame, y, 16, 19);
         graphics.drawImage(pointerImage, x - pointerFrame, y, Graphics.TOP | Graphics.LEFT);
      }

      if(right) {
         graphics.setClip(x + pointerFrame + span + 16, y, 16, 19);
         graphics.drawImage(pointerImage, x + pointerFrame + span, y, Graphics.TOP | Graphics.LEFT);
      }

   }

   public final void setMusicOn(int option) {
      // Option 0 turns music on and option 1 turns it off. Each acts only when musicOn actually
      // changes, so repeating a choice neither restarts nor closes the player again. Any other
      // value does nothing.
      switch(option) {
      case 0:
         if(!GameCanvas.musicOn) {
            GameCanvas.musicOn = true;
            this.resumeMusic();
         }
         break;
      case 1:
         if(GameCanvas.musicOn) {
            GameCanvas.musicOn = false;
            this.stopMusic();
         }
         default:
      }
   }

   public final void drawMenu(Graphics graphics, int selected) {
      GraphicsUtil.resetClip(graphics);
      // Buttons 12 and 13 sit side by side, 2 * cursorGap apart, with the left one at (176 - 2 *
      // cursorGap - GameConfig.cellWidth) / 2. The cursor is drawn 2 px left of and 22 px above
      // the selected button, and only that button gets true as drawButton's last argument. Values
      // other than 0 and 1 draw nothing.
      switch(selected) {
      case 0:
         graphics.setClip((176 - this.title.cursorGap * 2 - GameConfig.cellWidth) / 2 - 2, GameConfig.baseY - 22, this.title.cursorImage.getWidth(), this.title.cursorImage.getHeight());
         graphics.drawImage(this.title.cursorImage, (176 - this.title.cursorGap * 2 - GameConfig.cellWidth) / 2 - 2, GameConfig.baseY - 22, 0);
         this.title.drawButton(graphics, 12, (176 - this.title.cursorGap * 2 - GameConfig.cellWidth) / 2, GameConfig.baseY, 49, true);
         this.title.drawButton(graphics, 13, (176 - this.title.cursorGap * 2 - GameConfig.cellWidth) / 2 + this.title.cursorGap * 2, GameConfig.baseY, 49, false);
         break;
      case 1:
         graphics.setClip((176 - this.title.cursorGap * 2 - GameConfig.cellWidth) / 2 + this.title.cursorGap * 2 - 2, GameConfig.baseY - 22, this.title.cursorImage.getWidth(), this.title.cursorImage.getHeight());
         graphics.drawImage(this.title.cursorImage, (176 - this.title.cursorGap * 2 - GameConfig.cellWidth) / 2 + this.title.cursorGap * 2 - 2, GameConfig.baseY - 22, 0);
         this.title.drawButton(graphics, 12, (176 - this.title.cursorGap * 2 - GameConfig.cellWidth) / 2, GameConfig.baseY, 49, false);
         this.title.drawButton(graphics, 13, (176 - this.title.cursorGap * 2 - GameConfig.cellWidth) / 2 + this.title.cursorGap * 2, GameConfig.baseY, 49, true);
      default:
      }
   }

   public final void playMainMusic() {
	   // Creates a new player on each call and loads it without playing.
	   this.music = new MidiPlayer("/music/mainmenu.mid");
	   this.music.load();
   }

   public final void stopMusic() {
      if(this.music != null) {
    	  this.music.close();
    	  this.music = null;
      }

   }

   public final void resumeMusic() {
      // pauseMusic keeps the MidiPlayer object, so this method reuses it, loads it again only when
      // its player field is null, and then plays.
      if(this.music == null) {
    	  this.music = new MidiPlayer("/music/mainmenu.mid");
      }

      if(this.music.player == null) {
    	  this.music.load();
      }

      this.music.play();
   }

   public final void pauseMusic() {
      if(this.music != null) {
    	  // Closes the player but keeps the object, unlike stopMusic.
    	  this.music.close();
      }

   }

   public final void openWindow(int x, int y, int width, int height) {
      // Example: openWindow(10, 20, 100, 60) gives targets 50 and 30 and a centre at (60, 50). The
      // window starts as 18 by 18 at (51, 41), because both half-extents start at 9.
      this.resetShade();
      this.resetWindow();

      if(width < this.minWindowSize) {
         width = this.minWindowSize;
      }

      if(height < this.minWindowSize) {
         height = this.minWindowSize;
      }

      this.windowW = this.minWindowSize;
      this.windowH = this.minWindowSize;
      this.targetW = width >> 1;
      this.targetH = height >> 1;
      this.centerX = x + (width >> 1);
      this.centerY = y + (height >> 1);
      // The growth per step in finishZoom.
      this.zoomSpeed = 30;
      this.zoomDone = false;
   }

   public final void resetWindow() {
	   this.windowW = 0;
	   this.windowH = 0;
	   this.targetW = 0;
	   this.targetH = 0;
	   this.centerX = 0;
	   this.centerY = 0;
	   this.shadeColor = 0;
	   this.zoomDone = true;
   }

   public final void drawWindow(Graphics graphics, int color) {
      // Turns the half-extents into a top-left corner and a full size, so the window always grows
      // out from its centre.
      drawFrame(graphics, color, this.centerX - this.windowW, this.centerY - this.windowH, this.windowW << 1, this.windowH << 1);
   }

   public final void drawWindowButton(Graphics graphics, int style) {
      this.drawButton(graphics, this.centerX - this.windowW, this.centerY - this.windowH, this.windowW << 1, this.windowH << 1, style);
   }

   public final void finishZoom() {
      // Blocks the caller. Height grows first, then width, each by zoomSpeed per refreshAndWait,
      // and each then snaps to its target. With the targets 50 and 30 above, height goes straight
      // from 9 to 30, because 9 is not below 30 - 30. Width steps once to 39, then snaps to 50, so
      // there are two repaint-and-sleep passes in total.
      while(this.windowH < this.targetH - this.zoomSpeed) {
    	  this.windowH += this.zoomSpeed;
         this.refreshAndWait();
      }

      this.windowH = this.targetH;

      while(this.windowW < this.targetW - this.zoomSpeed) {
    	  this.windowW += this.zoomSpeed;
         this.refreshAndWait();
      }

      this.windowW = this.targetW;
      this.refreshAndWait();
      this.zoomDone = true;
   }

   public final void resetShade() {
      this.shadeColor = 0;
   }

   public final void applyShade(Graphics graphics) {
      // Each call adds 0x222222, one step on every RGB channel, with no carry between channels.
      // From 0 it passes 0x222222 up to 0xEEEEEE in 7 calls; the 8th call finds that above
      // 0xDDDDDD and sets pure white, which then stays.
      this.shadeColor = this.shadeColor > 14540253 ? 16777215 : this.shadeColor + 2236962;
      graphics.setColor(this.shadeColor);
   }

   public final void drawFrame(Graphics graphics, int color, int x, int y, int width, int height) {
      // The two overlapping fills make a rectangle with 2-pixel notched corners. A second colour
      // fills it 1 px in, a frame is drawn 2 px in, and the caller's colour fills it 4 px in.
      GraphicsUtil.fillRectColor(graphics, 13285755, x + 2, y, width - 4, height);
      GraphicsUtil.fillRectColor(graphics, 13285755, x, y + 2, width, height - 4);
      GraphicsUtil.fillRectColor(graphics, 1841424, x + 1, y + 1, width - 2, height - 2);
      GraphicsUtil.drawRectFrame(graphics, 13285755, x + 2, y + 2, width - 5, height - 5);
      GraphicsUtil.fillRectColor(graphics, color, x + 4, y + 4, width - 8, height - 8);
      // The left half of edgeImage is placed at the bottom-left and its right half at the
      // bottom-right, each overlapping the frame by 1 px.
      graphics.setClip(x - (this.edgeImage.getWidth() / 2 - 1), y + height - (this.edgeImage.getHeight() - 1), this.edgeImage.getWidth() / 2, this.edgeImage.getHeight());
      graphics.drawImage(this.edgeImage, x - (this.edgeImage.getWidth() / 2 - 1), y + height - (this.edgeImage.getHeight() - 1), 0);
      graphics.setClip(x + width - 1, y + height - (this.edgeImage.getHeight() - 1), this.edgeImage.getWidth() / 2, this.edgeImage.getHeight());
      graphics.drawImage(this.edgeImage, x + width - 1 - this.edgeImage.getWidth() / 2, y + height - (this.edgeImage.getHeight() - 1), 0);
      // The lower half of cornerImage then caps each bottom corner: its left half on the left
      // corner and its right half on the right corner.
      graphics.setClip(x - 1, y + height - 2, this.cornerImage.getWidth() / 2, this.cornerImage.getHeight() / 2);
      graphics.drawImage(this.cornerImage, x - 1, y + height - 2 - this.cornerImage.getHeight() / 2, 0);
      graphics.setClip(x + width - (this.cornerImage.getWidth() / 2 - 2), y + height - 2, this.cornerImage.getWidth() / 2, this.cornerImage.getHeight() / 2);
      graphics.drawImage(this.cornerImage, x + width - (this.cornerImage.getWidth() - 2), y + height - 2 - this.cornerImage.getHeight() / 2, 0);
   }

   public final void drawButton(Graphics graphics, int x, int y, int width, int height, int style) {
      // Styles 0, 1 and 3 are a fill with two nested 1-pixel frames, each in its own colours.
      // Style 2 adds cornerImage pieces through drawCorners. Any other style draws nothing.
      switch(style) {
      case 0:
         GraphicsUtil.fillRectColor(graphics, 7757098, x, y, width, height);
         GraphicsUtil.drawRectFrame(graphics, 3612166, x, y, width, height);
         GraphicsUtil.drawRectFrame(graphics, 10583609, x + 1, y + 1, width - 2, height - 2);
         break;
      case 1:
         GraphicsUtil.fillRectColor(graphics, 6049346, x, y, width, height);
         GraphicsUtil.drawRectFrame(graphics, 7625019, x, y, width, height);
         GraphicsUtil.drawRectFrame(graphics, 10388331, x + 1, y + 1, width - 2, height - 2);
         break;
      case 2:
         GraphicsUtil.drawRectFrame(graphics, 3612165, x, y, width, height);
         GraphicsUtil.drawRectFrame(graphics, 13285755, x, y + 1, width, height - 2);
         GraphicsUtil.fillRectColor(graphics, 10388331, x, y + 2, width + 1, height - 3);
         this.drawCorners(graphics, x, y, width, height);
         break;
      case 3:
         GraphicsUtil.fillRectColor(graphics, 3680020, x, y, width, height);
         GraphicsUtil.drawRectFrame(graphics, 3612166, x, y, width, height);
         GraphicsUtil.drawRectFrame(graphics, 8214573, x + 1, y + 1, width - 2, height - 2);
      default:
      }
   }

   private void drawCorners(Graphics graphics, int x, int y, int width, int height) {
      // Each corner clip shows one quadrant of cornerImage, matching its position: top quadrants
      // just above y, bottom quadrants just below y + height, with the right ones ending 1 px past
      // x + width.
      graphics.setClip(x, y - this.cornerImage.getHeight() / 2, this.cornerImage.getWidth() / 2, this.cornerImage.getHeight() / 2);
      graphics.drawImage(this.cornerImage, x, y - this.cornerImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(x + width - this.cornerImage.getWidth() / 2 + 1, y - this.cornerImage.getHeight() / 2, this.cornerImage.getWidth() / 2, this.cornerImage.getHeight() / 2);
      graphics.drawImage(this.cornerImage, x + width - this.cornerImage.getWidth() + 1, y - this.cornerImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(x, y + height + 1, this.cornerImage.getWidth() / 2, this.cornerImage.getHeight() / 2);
      graphics.drawImage(this.cornerImage, x, y + height - this.cornerImage.getHeight() / 2 + 1, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(x + width - this.cornerImage.getWidth() / 2 + 1, y + height + 1, this.cornerImage.getWidth() / 2, this.cornerImage.getHeight() / 2);
      graphics.drawImage(this.cornerImage, x + width - this.cornerImage.getWidth() + 1, y + height - this.cornerImage.getHeight() / 2 + 1, Graphics.TOP | Graphics.LEFT);
   }
}
