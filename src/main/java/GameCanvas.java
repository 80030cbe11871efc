import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that forwards paint, keys and frame updates to currentScene while not paused.
 * It draws its own pause screens, window frames, weather and pointer arrows. Layout arithmetic
 * centres on a 176 by 220 area.
 */
public final class GameCanvas extends Canvas {
   public TextPager pager = null;
   public TextLoader textLoader = null;
   public GameScene currentScene = null;
   public SceneManager sceneManager = null;
   public BattleScene world = null;
   public SurfaceScene title = null;
   public BattleScene2 battle = null;
   public boolean paused = false;
   public boolean running = false;
   public boolean dialogOpen = false;
   public byte[] menuOptions = null;
   public int menuIndex = 0;
   public boolean keysEnabled = true;
   public MidiPlayer music = null;
   public static boolean musicOn = false;
   public String[] texts = null;
   private Image cornerImage = null;
   private Image edgeImage = null;
   public static Image pointerImage = null;
   public Image digit0Image = null;
   public Image digit1Image = null;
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
   private int windowW = 0;
   private int windowH = 0;
   private int targetW = 0;
   private int targetH = 0;
   private int centerX = 0;
   private int centerY = 0;
   public int minWindowSize = 9;
   private int zoomSpeed = 10;
   public boolean zoomDone = true;
   public int shadeColor = 0;

   public GameCanvas(Midlet midlet) {
      this.setFullScreenMode(true);
      new GraphicsUtil();
      this.pager = new TextPager();
      this.sceneManager = new SceneManager(this);
      this.currentScene = new LogoScene(this);
      this.textLoader = new TextLoader();
      this.texts = this.textLoader.load("text.dat", 2);
      this.loadImages();
      // Button ids for the pause menu, drawn top to bottom in this order. keyPressed acts on them:
      // 13 resumes, 15 shows texts[0] in the dialog, 14 goes to the menu scene, and 11 clears
      // Midlet.is_gamerun.
      this.menuOptions = new byte[]{(byte)13, (byte)15, (byte)14, (byte)11};
   }

   /**
    * There are three paused screens. With running set, it shows either the dialog's return menu or
    * the option list. Without running, it shows two lines of text centred on x 88 around y 110.
    */
   public final void paint(Graphics graphics) {
       this.pager.applyFont(graphics);
      if(!GameCanvas.this.paused) {
    	  GameCanvas.this.pager.applyFont(graphics);
          GameCanvas.this.currentScene.render(graphics);
      } else if(GameCanvas.this.running) {
         if(GameCanvas.this.dialogOpen) {
            GraphicsUtil.clearScreen(graphics, 0);
            GameCanvas.this.title.drawReturnMenu(graphics, true);
            return;
         }

         GraphicsUtil.clearScreen(graphics, 0);

         // Rows are 11 + lineHeight tall, and the block is centred vertically. With lineHeight 12,
         // each row is 23 and four rows take 92, so the first row sits at (220 - 92) / 2 = 64.
         for(int i = 0; i < GameCanvas.this.menuOptions.length; ++i) {
            GameCanvas.this.world.menu.drawButton(graphics, GameCanvas.this.menuOptions[i], (176 - GameCanvas.this.world.menu.systemFontImage.getWidth()) / 2, (220 - (11 + GameCanvas.this.pager.lineHeight) * GameCanvas.this.menuOptions.length) / 2 + (11 + GameCanvas.this.pager.lineHeight) * i, GameCanvas.this.world.menu.systemFontImage.getWidth(), false);
         }

         // The cursor uses the same row formula with menuIndex, at a fixed x of 48.
         graphics.setClip(48, (220 - (11 + GameCanvas.this.pager.lineHeight) * GameCanvas.this.menuOptions.length) / 2 + (11 + GameCanvas.this.pager.lineHeight) * GameCanvas.this.menuIndex, GameCanvas.this.world.menu.cursorImage.getWidth(), GameCanvas.this.world.menu.cursorImage.getHeight());
         graphics.drawImage(GameCanvas.this.world.menu.cursorImage, 48, (220 - (11 + GameCanvas.this.pager.lineHeight) * GameCanvas.this.menuOptions.length) / 2 + (11 + GameCanvas.this.pager.lineHeight) * GameCanvas.this.menuIndex, 0);
      } else {
         GraphicsUtil.clearScreen(graphics, 0);
         graphics.setColor(16711680);
         GameCanvas.this.pager.drawClipped(graphics, "\u6e38\u620f\u6682\u505c", 88, 110 - GameCanvas.this.pager.getRowHeight(), 3);
         graphics.setColor(16777215);
         GameCanvas.this.pager.drawClipped(graphics, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 88, 110, 3);
      }

   }

   /**
    * Keys -1/50 move up, -2/56 move down and -5/53 select; 50, 56 and 53 are the keypad 2, 8 and 5
    * codes. While paused without running, any key resumes.
    */
   public final void keyPressed(int keyCode) {
      if(!GameCanvas.this.paused) {
         GameCanvas.this.currentScene.onKey(keyCode);
      } else if(!GameCanvas.this.running) {
         // Every resume path here calls onResume() on the scene before clearing the flag.
         GameCanvas.this.currentScene.onResume();
         GameCanvas.this.paused = false;
      } else if(GameCanvas.this.dialogOpen) {
         switch(keyCode) {
         case -7:
            GameCanvas.this.dialogOpen = false;
            return;
         case -2:
         case 56:
            GameCanvas.this.pager.nextRow(true);
            return;
         case -1:
         case 50:
            GameCanvas.this.pager.prevRow(true);
            return;
         default:
            break;
         }
      } else {
         switch(keyCode) {
         case -5:
         case 53:
        	 switch(GameCanvas.this.menuOptions[GameCanvas.this.menuIndex]) {
             case 11:
                Midlet.is_gamerun = false;
                break;
             case 13:
                GameCanvas.this.currentScene.onResume();
                GameCanvas.this.paused = false;
                break;
             case 14:
                if(GameCanvas.musicOn) {
                   // Map music is released only while music is on.
                   GameCanvas.this.world.map.releaseMusic(MapScene.mapId);
                }

                // As the in-game menu's own main menu does: a menu left open would keep the keys.
                BattleScene.menuOpen = false;
                GameCanvas.this.sceneManager.reset();
                GameCanvas.this.sceneManager.resetOffset();
                GameCanvas.this.currentScene = GameCanvas.this.sceneManager;
                GameCanvas.this.sceneManager.nextAction = 5;
                GameCanvas.this.currentScene.onResume();
                GameCanvas.this.paused = false;
                break;
             case 15:
                GameCanvas.this.title.drawMessage(GameCanvas.this.texts[0], true);
                GameCanvas.this.dialogOpen = true;
             default:
                break;
             }
        	 // Every selection puts the cursor back on the first entry for the next time the menu
        	 // opens.
        	 GameCanvas.this.menuIndex = 0;
     		return;
         case -2:
         case 56:
        	 // moving down past the last entry wraps to the first
        	 if(GameCanvas.this.menuIndex >= GameCanvas.this.menuOptions.length - 1) {
        	         		GameCanvas.this.menuIndex = 0;
        	         		return;
        	         	}
        	 GameCanvas.this.menuIndex++;
        	 return;
         case -1:
         case 50:
        	 // Moving up from the first entry wraps to the last.
        	 if(GameCanvas.this.menuIndex <= 0) {
     	        GameCanvas.this.menuIndex = GameCanvas.this.menuOptions.length - 1;
     	        return;
     	     }
        	 GameCanvas.this.menuIndex--;
        	 return;
         default:
            break;
         }
      }

   }

   /**
    * While the dialog is open, releasing any key stops the pager's scrolling.
    */
   public final void keyReleased(int keyCode) {
      if(!GameCanvas.this.paused) {
         GameCanvas.this.currentScene.onKeyUp(keyCode);
      } else if(GameCanvas.this.dialogOpen) {
         GameCanvas.this.pager.stopScroll();
      }

   }

   /**
    * While paused, no scene logic runs; the screen is only repainted, every 30 ms.
    */
   public final void update() {
      if(!GameCanvas.this.paused) {
         GameCanvas.this.currentScene.onAction();
      } else {
         GameCanvas.this.refreshAndWait();
      }

   }

   public final void showNotify() {
   }

   public final void hideNotify() {
      // MIDP calls hideNotify when the canvas leaves the display. The scene gets one onHide call,
      // and then the canvas enters the paused state.
      GameCanvas.this.currentScene.onHide();
      GameCanvas.this.paused = true;
   }

   public final void refreshAndWait() {
      // repaint only queues a paint request, so the 30 ms sleep lets the paint run before the
      // caller continues. An interrupt cuts the sleep short and is only logged.
      GameCanvas.this.repaint();

      try {
         Thread.sleep(30L);
      } catch (InterruptedException e) {
         e.printStackTrace();
         System.out.println("Thread sleep error!");
      }

   }

   public final void refreshAndWaitMillis(int millis) {
      GameCanvas.this.repaint();

      try {
         Thread.sleep((long)millis);
      } catch (InterruptedException e) {
         e.printStackTrace();
         System.out.println("Thread sleep error!");
      }

   }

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
         Thread.sleep((long)millis);
      } catch (InterruptedException e) {
         e.printStackTrace();
         System.out.println("Thread sleep error!");
      }

   }

   /**
    * Images load in this order, so an IOException leaves the remaining ones null. drawFrame and
    * drawCorners need cornerImage and edgeImage.
    */
   private void loadImages() {
      try {
         GameCanvas.this.cornerImage = Image.createImage("/edge.png");
         GameCanvas.this.edgeImage = Image.createImage("/edge1.png");
         GameCanvas.pointerImage = Image.createImage("/pointer.png");
         GameCanvas.this.digit0Image = Image.createImage("/0.png");
         GameCanvas.this.digit1Image = Image.createImage("/1.png");
      } catch (IOException e) {
         System.out.println("loadPulicImage image error");
         e.printStackTrace();
      }

   }

   /**
    * Clouds are built only while cloudImage is null, but the birds are reset on every call.
    * drawClouds requires this to have run since the last releaseWeather.
    */
   public final void initWeather() {
      if(GameCanvas.this.cloudImage == null) {
         try {
        	 GameCanvas.this.cloudImage = Image.createImage("/surface/surface_feather.png");
         } catch (IOException e) {
            System.out.println("cloudy picture error");
         }

         GameCanvas.this.cloudX = new int[8];
         GameCanvas.this.cloudY = new int[8];
         GameCanvas.this.cloudSpeedX = new byte[8];
         GameCanvas.this.cloudSpeedY = new byte[8];
         GameCanvas.this.cloudType = new byte[8];

         for(int i = 0; i < 8; ++i) {
            GameCanvas.this.cloudY[i] = -10;
            GameCanvas.this.cloudX[i] = RandomUtil.randomInRange(44, 216);
            GameCanvas.this.cloudType[i] = (byte)RandomUtil.randomInRange(0, 1);
            // First-spawn speeds use ranges (2, 7) across and (2, 4) down. Respawns in drawClouds
            // use the wider (2, 10) and (2, 5).
            GameCanvas.this.cloudSpeedX[i] = (byte)RandomUtil.randomInRange(2, 7);
            GameCanvas.this.cloudSpeedY[i] = (byte)RandomUtil.randomInRange(2, 4);
         }
      }

      this.initBirds();
   }

   public final void drawClouds(Graphics graphics) {
      for(int i = 0; i < 8; ++i) {
         // A cloud is recycled only when its x reaches -10, whatever its y. A cloud spawned at x
         // 216 moving 2 per frame needs 113 frames to get there. On the recycle frame it is drawn
         // at its new spot without moving.
         if(GameCanvas.this.cloudX[i] <= -10) {
            GameCanvas.this.cloudY[i] = -10;
            GameCanvas.this.cloudX[i] = RandomUtil.randomInRange(44, 216);
            GameCanvas.this.cloudType[i] = (byte)RandomUtil.randomInRange(0, 1);
            GameCanvas.this.cloudSpeedX[i] = (byte)RandomUtil.randomInRange(2, 10);
            GameCanvas.this.cloudSpeedY[i] = (byte)RandomUtil.randomInRange(2, 5);
         } else {
             GameCanvas.this.cloudX[i] -= GameCanvas.this.cloudSpeedX[i];
             GameCanvas.this.cloudY[i] += GameCanvas.this.cloudSpeedY[i];
         }

         switch(GameCanvas.this.cloudType[i]) {
         case 0:
            // This setClip leaves the clip narrowed, so later drawing has to reset it, as
            // Hero.render does.
            graphics.setClip(GameCanvas.this.cloudX[i], GameCanvas.this.cloudY[i], GameCanvas.this.cloudImage.getWidth(), GameCanvas.this.cloudImage.getHeight());
            graphics.drawImage(GameCanvas.this.cloudImage, GameCanvas.this.cloudX[i], GameCanvas.this.cloudY[i], 0);
            break;
         case 1:
            graphics.setClip(GameCanvas.this.cloudX[i], GameCanvas.this.cloudY[i], GameCanvas.this.cloudImage.getWidth(), GameCanvas.this.cloudImage.getHeight());
            graphics.drawImage(GameCanvas.this.cloudImage, GameCanvas.this.cloudX[i], GameCanvas.this.cloudY[i], 0);
         }
      }

      this.drawBirds(graphics);
   }

   public final void releaseWeather() {
       GameCanvas.this.cloudX = null;
       GameCanvas.this.cloudY = null;
       GameCanvas.this.cloudType = null;
       GameCanvas.this.cloudSpeedX = null;
       GameCanvas.this.cloudSpeedY = null;
       GameCanvas.this.cloudImage = null;
      this.releaseBirds();
   }

   private void initBirds() {
      if(GameCanvas.this.birdImage == null) {
         try {
        	 GameCanvas.this.birdImage = Image.createImage("/surface/surface_bird.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      GameCanvas.this.birdFrame = 0;
      GameCanvas.this.birdX = new int[2];
      GameCanvas.this.birdX[0] = 278;
      GameCanvas.this.birdX[1] = 316;
      GameCanvas.this.birdY = new int[2];
      GameCanvas.this.birdY[0] = 156;
      GameCanvas.this.birdY[1] = 171;
   }

   private void drawBirds(Graphics graphics) {
      for(int i = 0; i < 2; ++i) {
         // The pair restarts once bird 1, which starts 38 pixels further right, passes x -10.
         // Until then, each bird moves 5 left and 2 up per frame.
         if(GameCanvas.this.birdX[1] < -10) {
        	 GameCanvas.this.birdX[0] = 278;
        	 GameCanvas.this.birdX[1] = 316;
        	 GameCanvas.this.birdY[0] = 156;
        	 GameCanvas.this.birdY[1] = 171;
         } else {
        	 GameCanvas.this.birdX[i] -= GameCanvas.this.birdSpeedX;
        	 GameCanvas.this.birdY[i] -= GameCanvas.this.birdSpeedY;
         }
      }

      // alternate the two wing frames of the bird strip
      if(GameCanvas.this.birdFrame % 7 >= 3) {
         // Of every 7 frames, 4 show one pose and 3 the other, and the two birds always show
         // opposite poses. A 17-pixel clip shows the left frame of the strip; the 18-pixel clip
         // with the image shifted 17 left shows the next one.
         graphics.setClip(GameCanvas.this.birdX[0], GameCanvas.this.birdY[0], 17, 12);
         graphics.drawImage(GameCanvas.this.birdImage, GameCanvas.this.birdX[0], GameCanvas.this.birdY[0], 0);
         graphics.setClip(GameCanvas.this.birdX[1], GameCanvas.this.birdY[1], 18, 12);
         graphics.drawImage(GameCanvas.this.birdImage, GameCanvas.this.birdX[1] - 17, GameCanvas.this.birdY[1], 0);
      } else {
         graphics.setClip(GameCanvas.this.birdX[1], GameCanvas.this.birdY[1], 17, 12);
         graphics.drawImage(GameCanvas.this.birdImage, GameCanvas.this.birdX[1], GameCanvas.this.birdY[1], 0);
         graphics.setClip(GameCanvas.this.birdX[0], GameCanvas.this.birdY[0], 18, 12);
         graphics.drawImage(GameCanvas.this.birdImage, GameCanvas.this.birdX[0] - 17, GameCanvas.this.birdY[0], 0);
      }

      GameCanvas.this.birdFrame++;
   }

   private void releaseBirds() {
	   GameCanvas.this.birdImage = null;
	   GameCanvas.this.birdX = null;
	   GameCanvas.this.birdY = null;
	   GameCanvas.this.birdFrame = 0;
   }

   /**
    * pointerFrame is static and advances on every call, so all callers share the bob offsets 1, 2,
    * 3, 4, 5, 0. Anchor 20 is Graphics.TOP | Graphics.LEFT. Each arrow is a 19 by 16 or 16 by 19
    * region of pointerImage, picked by the clip and the draw offset.
    */
   public static void drawPointers(Graphics graphics, int x, int y, int span, boolean up, boolean down, boolean left, boolean right) {
      pointerFrame = pointerFrame >= 5?0:++pointerFrame;
      if(up) {
         graphics.setClip(x, y - pointerFrame, 19, 16);
         graphics.drawImage(pointerImage, x, y - pointerFrame - 19, 20);
      }

      if(down) {
         graphics.setClip(x, y + pointerFrame + span + 16, 19, 16);
         graphics.drawImage(pointerImage, x - 19, y + pointerFrame + span - 3, 20);
      }

      if(left) {
         graphics.setClip(x - pointerFrame, y, 16, 19);
         graphics.drawImage(pointerImage, x - pointerFrame, y, 20);
      }

      if(right) {
         graphics.setClip(x + pointerFrame + span + 16, y, 16, 19);
         graphics.drawImage(pointerImage, x + pointerFrame + span, y, 20);
      }

   }

   /**
    * Option 0 turns music on and 1 turns it off. Each acts only when the setting changes, and
    * other values are ignored.
    */
   public final void setMusicOn(int option) {
      switch(option) {
      case 0:
         if(!GameCanvas.musicOn) {
            GameCanvas.musicOn = true;
            GameCanvas.this.resumeMusic();
         }
         break;
      case 1:
         if(GameCanvas.musicOn) {
            GameCanvas.musicOn = false;
            GameCanvas.this.stopMusic();
         }
         default:
      }
   }

   /**
    * Draws two 49-pixel buttons, 12 and 13, cursorGap * 2 apart. The cursor image sits 22 pixels
    * above baseY and 2 pixels left of the selected button. Values other than 0 and 1 draw nothing.
    */
   public final void drawMenu(Graphics graphics, int selected) {
      GraphicsUtil.resetClip(graphics);
      switch(selected) {
      case 0:
         graphics.setClip((176 - GameCanvas.this.title.cursorGap * 2 - GameConfig.cellWidth) / 2 - 2, GameConfig.baseY - 22, GameCanvas.this.title.cursorImage.getWidth(), GameCanvas.this.title.cursorImage.getHeight());
         graphics.drawImage(GameCanvas.this.title.cursorImage, (176 - GameCanvas.this.title.cursorGap * 2 - GameConfig.cellWidth) / 2 - 2, GameConfig.baseY - 22, 0);
         GameCanvas.this.title.drawButton(graphics, 12, (176 - GameCanvas.this.title.cursorGap * 2 - GameConfig.cellWidth) / 2, GameConfig.baseY, 49, true);
         GameCanvas.this.title.drawButton(graphics, 13, (176 - GameCanvas.this.title.cursorGap * 2 - GameConfig.cellWidth) / 2 + GameCanvas.this.title.cursorGap * 2, GameConfig.baseY, 49, false);
         break;
      case 1:
         graphics.setClip((176 - GameCanvas.this.title.cursorGap * 2 - GameConfig.cellWidth) / 2 + GameCanvas.this.title.cursorGap * 2 - 2, GameConfig.baseY - 22, GameCanvas.this.title.cursorImage.getWidth(), GameCanvas.this.title.cursorImage.getHeight());
         graphics.drawImage(GameCanvas.this.title.cursorImage, (176 - GameCanvas.this.title.cursorGap * 2 - GameConfig.cellWidth) / 2 + GameCanvas.this.title.cursorGap * 2 - 2, GameConfig.baseY - 22, 0);
         GameCanvas.this.title.drawButton(graphics, 12, (176 - GameCanvas.this.title.cursorGap * 2 - GameConfig.cellWidth) / 2, GameConfig.baseY, 49, false);
         GameCanvas.this.title.drawButton(graphics, 13, (176 - GameCanvas.this.title.cursorGap * 2 - GameConfig.cellWidth) / 2 + GameCanvas.this.title.cursorGap * 2, GameConfig.baseY, 49, true);
      default:
      }
   }

   public final void playMainMusic() {
	   GameCanvas.this.music = new MidiPlayer("/music/mainmenu.mid");
	   GameCanvas.this.music.load();
   }

   public final void stopMusic() {
      if(GameCanvas.this.music != null) {
    	  GameCanvas.this.music.close();
    	  GameCanvas.this.music = null;
      }

   }

   /**
    * Creates the main menu player on first use and loads it while it has no player, then plays.
    */
   public final void resumeMusic() {
      if(GameCanvas.this.music == null) {
    	  GameCanvas.this.music = new MidiPlayer("/music/mainmenu.mid");
      }

      if(GameCanvas.this.music.player == null) {
    	  GameCanvas.this.music.load();
      }

      GameCanvas.this.music.play();
   }

   /**
    * Closes the player but keeps the object, whereas stopMusic drops it.
    */
   public final void pauseMusic() {
      if(GameCanvas.this.music != null) {
    	  GameCanvas.this.music.close();
      }

   }

   /**
    * windowW and windowH are half extents around the centre. Each starts at minWindowSize and
    * grows toward half the requested size. For example, openWindow(10, 20, 100, 60) centres at
    * (60, 50), starts as an 18 by 18 box and targets half extents of 50 and 30.
    */
   public final void openWindow(int x, int y, int width, int height) {
      GameCanvas.this.resetShade();
      this.resetWindow();

      // Requested sizes below minWindowSize are raised to it.
      if(width < GameCanvas.this.minWindowSize) {
         width = GameCanvas.this.minWindowSize;
      }

      if(height < GameCanvas.this.minWindowSize) {
         height = GameCanvas.this.minWindowSize;
      }

      GameCanvas.this.windowW = GameCanvas.this.minWindowSize;
      GameCanvas.this.windowH = GameCanvas.this.minWindowSize;
      GameCanvas.this.targetW = width >> 1;
      GameCanvas.this.targetH = height >> 1;
      GameCanvas.this.centerX = x + (width >> 1);
      GameCanvas.this.centerY = y + (height >> 1);
      GameCanvas.this.zoomSpeed = 30;
      GameCanvas.this.zoomDone = false;
   }

   public final void resetWindow() {
	   GameCanvas.this.windowW = 0;
	   GameCanvas.this.windowH = 0;
	   GameCanvas.this.targetW = 0;
	   GameCanvas.this.targetH = 0;
	   GameCanvas.this.centerX = 0;
	   GameCanvas.this.centerY = 0;
	   GameCanvas.this.shadeColor = 0;
	   GameCanvas.this.zoomDone = true;
   }

   public final void drawWindow(Graphics graphics, int color) {
      drawFrame(graphics, color, GameCanvas.this.centerX - GameCanvas.this.windowW, GameCanvas.this.centerY - GameCanvas.this.windowH, GameCanvas.this.windowW << 1, GameCanvas.this.windowH << 1);
   }

   public final void drawWindowButton(Graphics graphics, int style) {
      GameCanvas.this.drawButton(graphics, GameCanvas.this.centerX - GameCanvas.this.windowW, GameCanvas.this.centerY - GameCanvas.this.windowH, GameCanvas.this.windowW << 1, GameCanvas.this.windowH << 1, style);
   }

   /**
    * Blocks the caller. It grows height first, then width, by zoomSpeed per step with a repaint
    * and a 30 ms sleep each, then snaps to the target. With zoomSpeed 30, a width going from 9 to
    * 50 takes one step to 39 and then snaps to 50.
    */
   public final void finishZoom() {
      while(GameCanvas.this.windowH < GameCanvas.this.targetH - GameCanvas.this.zoomSpeed) {
    	  GameCanvas.this.windowH += GameCanvas.this.zoomSpeed;
         GameCanvas.this.refreshAndWait();
      }

      GameCanvas.this.windowH =GameCanvas. this.targetH;

      while(GameCanvas.this.windowW < GameCanvas.this.targetW - GameCanvas.this.zoomSpeed) {
    	  GameCanvas.this.windowW += GameCanvas.this.zoomSpeed;
         GameCanvas.this.refreshAndWait();
      }

      GameCanvas.this.windowW =GameCanvas.this. targetW;
      GameCanvas.this.refreshAndWait();
      GameCanvas.this.zoomDone = true;
   }

   public final void resetShade() {
      GameCanvas.this.shadeColor = 0;
   }

   public final void applyShade(Graphics graphics) {
      // Each call brightens by 0x222222 from 0, giving 0x222222, 0x444444 and so on up to 0xEEEEEE
      // on the seventh call. The eighth call gives white, once the value has passed 0xDDDDDD.
      GameCanvas.this.shadeColor = GameCanvas.this.shadeColor > 14540253 ? 16777215 : GameCanvas.this.shadeColor + 2236962;
      graphics.setColor(GameCanvas.this.shadeColor);
   }

   /**
    * Two overlapping fills leave the outer corners cut. Then come a dark border, a frame line, and
    * the colour fill inset by 4 pixels, which needs width and height above 8. Edge and corner
    * images are drawn in halves or quarters by clipping, which leaves the clip narrowed.
    */
   public final void drawFrame(Graphics graphics, int color, int x, int y, int width, int height) {
      GraphicsUtil.fillRectColor(graphics, 13285755, x + 2, y, width - 4, height);
      GraphicsUtil.fillRectColor(graphics, 13285755, x, y + 2, width, height - 4);
      GraphicsUtil.fillRectColor(graphics, 1841424, x + 1, y + 1, width - 2, height - 2);
      GraphicsUtil.drawRectFrame(graphics, 13285755, x + 2, y + 2, width - 5, height - 5);
      GraphicsUtil.fillRectColor(graphics, color, x + 4, y + 4, width - 8, height - 8);
      graphics.setClip(x - (GameCanvas.this.edgeImage.getWidth() / 2 - 1), y + height - (GameCanvas.this.edgeImage.getHeight() - 1), GameCanvas.this.edgeImage.getWidth() / 2, GameCanvas.this.edgeImage.getHeight());
      graphics.drawImage(GameCanvas.this.edgeImage, x - (GameCanvas.this.edgeImage.getWidth() / 2 - 1), y + height - (GameCanvas.this.edgeImage.getHeight() - 1), 0);
      graphics.setClip(x + width - 1, y + height - (GameCanvas.this.edgeImage.getHeight() - 1), GameCanvas.this.edgeImage.getWidth() / 2, GameCanvas.this.edgeImage.getHeight());
      graphics.drawImage(GameCanvas.this.edgeImage, x + width - 1 - GameCanvas.this.edgeImage.getWidth() / 2, y + height - (GameCanvas.this.edgeImage.getHeight() - 1), 0);
      graphics.setClip(x - 1, y + height - 2, GameCanvas.this.cornerImage.getWidth() / 2, GameCanvas.this.cornerImage.getHeight() / 2);
      graphics.drawImage(GameCanvas.this.cornerImage, x - 1, y + height - 2 - GameCanvas.this.cornerImage.getHeight() / 2, 0);
      graphics.setClip(x + width - (GameCanvas.this.cornerImage.getWidth() / 2 - 2), y + height - 2, GameCanvas.this.cornerImage.getWidth() / 2, GameCanvas.this.cornerImage.getHeight() / 2);
      graphics.drawImage(GameCanvas.this.cornerImage, x + width - (GameCanvas.this.cornerImage.getWidth() - 2), y + height - 2 - GameCanvas.this.cornerImage.getHeight() / 2, 0);
   }

   /**
    * Styles 0 to 3; any other style draws nothing. Only style 2 adds corner pieces and fills one
    * pixel wider than width.
    */
   public final void drawButton(Graphics graphics, int x, int y, int width, int height, int style) {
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
         GameCanvas.this.drawCorners(graphics, x, y, width, height);
         break;
      case 3:
         GraphicsUtil.fillRectColor(graphics, 3680020, x, y, width, height);
         GraphicsUtil.drawRectFrame(graphics, 3612166, x, y, width, height);
         GraphicsUtil.drawRectFrame(graphics, 8214573, x + 1, y + 1, width - 2, height - 2);
      default:
      }
   }

   /**
    * Each corner shows one quarter of cornerImage. The clip is half the image's width and height,
    * and the image is offset so the matching quarter falls inside it.
    */
   private void drawCorners(Graphics graphics, int x, int y, int width, int height) {
      graphics.setClip(x, y - GameCanvas.this.cornerImage.getHeight() / 2, GameCanvas.this.cornerImage.getWidth() / 2, GameCanvas.this.cornerImage.getHeight() / 2);
      graphics.drawImage(GameCanvas.this.cornerImage, x, y - GameCanvas.this.cornerImage.getHeight() / 2, 20);
      graphics.setClip(x + width - GameCanvas.this.cornerImage.getWidth() / 2 + 1, y - GameCanvas.this.cornerImage.getHeight() / 2, GameCanvas.this.cornerImage.getWidth() / 2, GameCanvas.this.cornerImage.getHeight() / 2);
      graphics.drawImage(GameCanvas.this.cornerImage, x + width - GameCanvas.this.cornerImage.getWidth() + 1, y - GameCanvas.this.cornerImage.getHeight() / 2, 20);
      graphics.setClip(x, y + height + 1, GameCanvas.this.cornerImage.getWidth() / 2, GameCanvas.this.cornerImage.getHeight() / 2);
      graphics.drawImage(GameCanvas.this.cornerImage, x, y + height - GameCanvas.this.cornerImage.getHeight() / 2 + 1, 20);
      graphics.setClip(x + width - GameCanvas.this.cornerImage.getWidth() / 2 + 1, y + height + 1, GameCanvas.this.cornerImage.getWidth() / 2, GameCanvas.this.cornerImage.getHeight() / 2);
      graphics.drawImage(GameCanvas.this.cornerImage, x + width - GameCanvas.this.cornerImage.getWidth() + 1, y + height - GameCanvas.this.cornerImage.getHeight() / 2 + 1, 20);
   }
}
