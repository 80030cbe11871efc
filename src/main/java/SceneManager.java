/*
 * Runs a transition between scenes as a two-step state machine on the inherited tick. At tick 0,
 * each onAction call widens a curtain of eight black strips until it covers the screen, then moves
 * to tick 1. At tick 1, the first call builds the scene chosen by nextAction and the next hands it
 * to game.currentScene, while render shows an animated loading row. Callers set nextAction before
 * the transition runs; reset() returns tick and progress to 0.
 */
import javax.microedition.lcdui.Graphics;

// 过渡场景
public final class SceneManager extends GameScene {

	private GameScene nextScene=null;
	
	public byte nextAction = 0;
	
	private int progress = 0;
	
	private int maxProgress = 0;
	
	private boolean firstEntry = true;
	
	private int animFrame = 0;	
	
	public boolean transitionDone = false;
	
	public int slideOffset =0 ;
	
	public SceneManager(GameCanvas engine) {
		super(engine);
		reset();
		// onAction treats progress reaching maxProgress as loading done.
		maxProgress = 152;
	}

	public final void reset() {
		progress = 0;
		tick = 0;
		nextScene = null;
	}
	
	public final void onHide() {
	}

	public final void render(Graphics g) {
		if (tick == 0)
				drawCurtain(g);
		
		if (tick == 1) {		
			drawLoading(176 - (game.digit0Image.getWidth() * 2), 220 - game.digit0Image.getHeight() - 10, animFrame, g);
			// animFrame cycles through 0 to 5, one step per render; drawLoading adds digits only
			// for 1 to 4.
			if (animFrame >= 5) animFrame = 0;
			else
				animFrame++;
		}
	}
	
	public final void onResume() {}
	
	public final void onAction() {
		if (tick == 0) {
			// transitionDone is set by slideIn once the curtain covers the screen, and only the
			// following call switches to loading.
			if (transitionDone) tick = 1;
			else slideIn();
		} else if (tick == 1) {
			// enter ends by setting progress to maxProgress, so the call after it always reaches
			// finishScene.
			if (progress < maxProgress) enter();
			else finishScene();
					
			game.refreshAndWaitMillis(100);
		}
	}
	
	public final void enter() {
		// Any value other than 0 to 8 skips the switch, leaving nextScene as it was, which is null
		// after reset or finishScene.
		switch (nextAction) {
		case 0://MENU:
			game.title= new SurfaceScene(game);
			nextScene = game.title;
			nextScene.enter();
			if (firstEntry) {
				// Only on the first visit is the title put straight into this opened state; later
				// visits resume music instead.
				game.title.cursorIndex = 3;
				game.title.tick = 3;
				game.title.screenOpen=true;
				firstEntry = false;
			} else {
				if(GameCanvas.musicOn) game.resumeMusic();
			}
			break;
		case 1:
			game.world=new BattleScene(game);
			nextScene = game.world;
			nextScene.enter();
			game.running=true;
			// continueGame makes this load the saved game instead of starting from the initial
			// state.
			if(game.title.continueGame){
				game.world.loadGame();
				if(GameCanvas.musicOn) game.world.map.playMusic(MapScene.mapId);
				game.title.continueGame=false;
			}
			else{
				// A new game starts the dialog script only at stage 0.
				if(  game.world.stage == 0) game.world.dialog.startScript();
				if(GameCanvas.musicOn) game.world.map.playMusic(MapScene.mapId);
			}
			break;
		case 2:
			game.battle=new BattleScene2(game);
			nextScene=game.battle;
			nextScene.enter();
			break;
		case 3://MAP:
			nextScene = game.world;
			// Reuses the existing world, so game.world must already exist, and sets up the stage
			// stored in MapScene.pendingEntry.
			game.world.map.setupStage(MapScene.pendingEntry);//进入地图
			break;
		case 4://PLAYER:			
			// This case needs game.battle, which case 2 creates.
			game.battle.unload();
			game.battle = null;
			nextScene = game.world;
			// Clears the dialog's waiting and boss flags if it was waiting.
			if(game.world.dialog.waiting) { 
				game.world.dialog.waiting=false;
				game.world.dialog.bossMode=false;				
			}
			if(GameCanvas.musicOn) {  // 音乐
				game.world.map.playMusic(MapScene.mapId);
				// The setProgress(maxProgress) at the end of this method replaces this value.
				setProgress(8);
			}
			break;
		case 5://RESUME_GAME:			
			// Resets the world and clears running before building a fresh title scene.
			game.world.reset();
			game.title = new SurfaceScene(game);
			game.running=false;
			nextScene = game.title;
			nextScene.enter();
			if(GameCanvas.musicOn) game.resumeMusic();
			break;
		case 6:	
			nextScene= game.world;
			break;
		case 7:
			nextScene= game.world;
			game.world.saveGame();
			break;
		case 8:
			nextScene= game.world;
			game.world.loadGame();
			if(GameCanvas.musicOn) game.world.map.playMusic(MapScene.mapId);			
			break;
		
		}
		// Starts the curtain at full width 240 with transitionDone cleared, so slideOut, which
		// subtracts 12 per call, can open it again.
		resetSlide();
		this.setProgress(maxProgress);
	}
	
	private void finishScene() {
		// tick stays 1 after the handover; only reset() sets it back to 0.
		game.currentScene = nextScene;
		nextScene = null;
		System.gc();		
		GameCanvas.sleepFrame();
	}

	public final void setProgress(int progress) {
		// maxProgress itself is kept, and any other value wraps; for example, 160 becomes 8.
		this.progress = progress == maxProgress ? maxProgress : progress % maxProgress;
		game.refreshAndWait();
	}

	public final void onKey(int key) {
	}
	
	public final void onKeyUp(int key) {
	}	

	private void drawCurtain(Graphics g) {
		g.setColor(0);
		for(int i = 0;i < 8;i++){
			// Strip i starts at 30*i and is slideOffset/(i+1) wide, so strips further left grow
			// faster: at offset 120, strip 0 is 120 wide and strip 7 is 15.
			g.setClip(30*i,0,slideOffset/(i+1),220);
			g.fillRect(30*i,0,slideOffset/(i+1),220);
		}
	}	

	public final void drawTransition(Graphics g) {
		g.setColor(0);
		for(int i = 0;i < 8;i++){
			
			g.setClip(30*i,0,slideOffset/(i+1),220);
			g.fillRect(30*i,0,slideOffset/(i+1),220);
		}
	}
	public final void resetOffset() {
		slideOffset = 0;
		transitionDone = false;
	}

	private void resetSlide() {
		slideOffset = 240;
		transitionDone = false;
	} 
	
	public static boolean isEnabled() {
		return true;
	}
	
	private void slideIn() {
		// From 0, twenty-one steps of 12 reach 252, the first value over 240; the call after that
		// resets the offset to 0 and sets transitionDone.
		if (transitionDone) game.refreshAndWaitMillis(10);
		else if (slideOffset > 240) { slideOffset = 0; transitionDone = true;}
		else { slideOffset += 12; game.refreshAndWaitMillis(10);}
	}
	
	public final void slideOut() {
		if (transitionDone) game.refreshAndWaitMillis(10);
		else if (slideOffset < 0) { slideOffset = 0; transitionDone = true;}
		else { slideOffset -= 12; game.refreshAndWaitMillis(10);}
	}

	/**
	 * phase is the animation frame; only values from 1 to 4 add the smaller digit images.
	 */
	private void drawLoading(int x, int y, int phase, Graphics g) {
		GraphicsUtil.clearScreen(g,0);
		// digit 0
		g.setClip(x, y, game.digit0Image.getWidth(), game.digit0Image.getHeight());
		g.drawImage(game.digit0Image, x, y, 0);
		// Each smaller digit sits 3 pixels after the previous image and half of digit0Image's
		// height lower.
		if (phase > 0 && phase < 5) {	        
			// digit 1
			g.setClip(x + game.digit0Image.getWidth()+3, y + game.digit0Image.getHeight()/2, game.digit1Image.getWidth(), game.digit1Image.getHeight());
			g.drawImage(game.digit1Image, x + game.digit0Image.getWidth()+3, y +game.digit0Image.getHeight()/2, 0);
			if (phase > 1 && phase < 5) {				
				// digit 1
				g.setClip(x + game.digit0Image.getWidth() + game.digit1Image.getWidth() + 6, y + game.digit0Image.getHeight()/2, game.digit1Image.getWidth(), game.digit1Image.getHeight());
				g.drawImage(game.digit1Image, x + game.digit0Image.getWidth() + game.digit1Image.getWidth() + 6, y +game.digit0Image.getHeight()/2, 0);

				if(phase>2 && phase<5){
					// digit 1
					g.setClip(x + game.digit0Image.getWidth() + game.digit1Image.getWidth() * 2 + 9, y + game.digit0Image.getHeight()/2, game.digit1Image.getWidth(), game.digit1Image.getHeight());
					g.drawImage(game.digit1Image, x + game.digit0Image.getWidth() + game.digit1Image.getWidth() * 2 + 9, y +game.digit0Image.getHeight()/2, 0);
				}
			}
		}
			
	}
}
