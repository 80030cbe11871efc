/*
 * Runs the on-screen dialog box, which types story text one character per tick, and feeds it from
 * scripted map events and short talks. prepare picks a script file for the current map and event
 * and loads its entries. startScript then copies a slice of them into currentLines and sets up the
 * scene, and onAction, onKey and render drive it each tick through updateStage, handleConfirm and
 * drawStage, keyed on scriptId and subStep. showText wraps one entry, typeNextChar reveals it,
 * skipLine moves through its wrapped lines and then to the next entry, and clearText resets that
 * typing state. beginMode, updateMode, handleKey and drawMode do the same for talks read from
 * npc.dat, and several scripts end by writing game.world.stage and calling prepare again, so one
 * event chains to the next.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Plays two kinds of dialog that share one set of text state. Scripted map scenes run with active
 * false, are chosen by scriptId and are stepped by subStep. Short NPC or event messages are
 * started by beginMode, run with active true, and are chosen by the static mode, which every
 * instance shares. render, onKey and onAction route on active.
 */
public final class DialogScene extends GameScene
{

  //对话类别
  public static int mode = 0;


	//当前台词
  public StringBuffer textBuffer = null;
  /**
   * Set only at the end of beginMode, and cleared when a talk ends in updateMode or handleKey.
   * While it is true, scriptId and subStep are not consulted by render, onKey or onAction.
   */
  public boolean active = false;

  //当前剧情序号
  private int scriptId = 0;
  /**
   * Entry count passed with fileName to textLoader.load in prepare; selectScript sets the two
   * together.
   */
  private int entryCount = 0;
  //当前地图的剧本
  private String fileName = null;
  //当前剧本的对话细节
  public String[] scriptLines = null;
  //NPC台词
  public String[] dialogTexts = null;
  //当前台词
  public String[] currentLines = null;
  //当前换行处理后的台词
  public String[] wrappedLines = null;
  //说话者名字
  public String speakerName = null;
  //逐字绘制用的字符缓冲
  public char[] charBuffer;
  //对话框行数
	public int boxRows;
  /**
   * Number of wrapped lines after the speaker name, i.e. wrappedLines.length - 1; showText turns
   * it into boxRows and clearText zeroes it.
   */
  public int lineCount;
  //控制文字标志位
  public int wrapPart;
  //台词序号
  public int scriptIndex = 0;
  /**
   * Index into wrappedLines of the line now held in textBuffer. It starts at 1 because element 0
   * is the speaker name; every start path and clearText set it back to 1.
   */
  public int wrapIndex;
  /**
   * How many characters of textBuffer are drawn; typeNextChar raises it by one per tick up to the
   * line length, and drawText copies exactly this many into charBuffer.
   */
  public int charPos = 0;
	//对话次数
  public int talkVariant = 0;

	//台词行
  public int firstLine = 0;
  /**
   * Exclusive end of the slice copied into currentLines, so the slice holds lastLine - firstLine
   * entries.
   */
  public int lastLine = 0;
  /**
   * typeNextChar does nothing while this is false; showText and each line change set it, while
   * clearText and the filling of the box clear it.
   */
  public boolean typing = false;
  /**
   * True once the box holds all it will show for now: two full rows or the last wrapped line.
   * skipLine then advances instead of completing, and updateStage checks it before setting
   * advanceRequested.
   */
  public boolean lineFinished = false;

	//控制停留文字进度开关
  public boolean advanceRequested = false;
  //对话框文字开关
  public boolean textShowing = false;
  //地图中是否有剧本
  public boolean hasScript = false;
  public boolean heroHidden = false;
  //等待开关
  public boolean waiting = false;
  /**
   * Written just before each game.world.switchToBattle call: false for the first battle in script
   * 2, true for the later one there and for scripts 6, 8 and 13.
   */
  public boolean bossMode = false;
  //剧本细节序号
  public int subStep = 0;

  //随机道具
	public int randomItem = 0;
	/**
	 * Built in beginMode mode 21 and drawn by drawMode; handleKey gives it to the hero and sets it
	 * back to null, which lets the next mode 21 build a new one.
	 */
	public Hero2 item = null;

	//颜色渐变
  public int textColor = 0;

	//精灵
  private Actor leftActor = null;
  /**
   * leftActor, rightActor and mainActor are created by startStage, rendered by drawStage only when
   * not null, and set back to null after reset or stop when a script no longer needs them.
   */
  private Actor rightActor = null;
  private Actor mainActor= null;


  //载入剧本
  public DialogScene(GameCanvas game) {
    super(game);

    // Loads 35 talk entries; beginMode reads indices 0 to 34, the highest being mode 22's entry
    // 34.
    dialogTexts = this.game.textLoader.load("npc.dat", 35);

    // textBuffer holds the wrapped line being typed; charBuffer is the 100-char array drawText
    // copies it into, so a typed line has to fit in 100 characters.
    textBuffer = new StringBuffer();
    charBuffer = new char[100];
  }

  /**
   * startStage copies from scriptLines, so prepare must already have loaded the file for this
   * scriptId; script 15, started from updateMode, reads whatever scriptLines is loaded.
   */
  public final void startScript() {
    //选剧本
    startStage(scriptId);

    //设置状态
    game.world.dialogOpen = true;
  }

	//选剧本
  public final void prepare(int event) {
    // selectScript fills fileName, entryCount, scriptId and hasScript from MapScene.mapId and
    // event.
    selectScript(event);

    // When nothing matched, no file is read, so scriptLines still holds the previous file and
    // scriptId its previous value.
    if (hasScript) scriptLines = game.textLoader.load(fileName, entryCount);
  }

	//判断地图中的事件
  private void selectScript(int event) {
    // When no case matches, only hasScript changes; fileName, entryCount and scriptId keep their
    // previous values. For a mapId outside 0 to 5 nothing changes at all, not even hasScript.
    switch (MapScene.mapId) {
      case 0:
        if (event == 0) {
          // Event 0 uses 0.dat on both map 0 and map 2, but starts script 14 here and script 1
          // there, and those two read different slices of it.
          fileName = "0.dat";
          entryCount = 4;
          scriptId = 14;
          hasScript = true;
        } else {
          hasScript = false;
        }
        break;
      case 1:
        if (event == 2) {
          fileName = "3.dat";
          entryCount = 7;
          scriptId = 4;
          hasScript = true;
        } else if (event == 5) {
          fileName = "6.dat";
          entryCount = 7;
          scriptId = 7;
          hasScript = true;
        } else if (event == 7) {
          fileName = "10.dat";
          entryCount = 5;
          scriptId = 11;
          hasScript = true;
        } else {
          hasScript = false;
        }
        break;
      case 2:
        if (event == 0) {
          fileName = "0.dat";
          entryCount = 4;
          scriptId = 1;
          hasScript = true;
        } else if (event == 1) {
          fileName = "1.dat";
          entryCount = 22;
          scriptId = 2;
          hasScript = true;
        } else {
          hasScript = false;
        }
        break;
      case 3:
        if (event == 3) {
          fileName = "4.dat";
          entryCount = 4;
          scriptId = 5;
          hasScript = true;
        } else if (event == 4) {
          // Events 3 and 4 on map 3 load the same file; script 5 then shows only entry 0, and
          // script 6 shows the entries from 1 onward.
          fileName = "4.dat";
          entryCount = 4;
          scriptId = 6;
          hasScript = true;
        } else {
          hasScript = false;
        }
        break;
      case 4:
        if (event == 6) {
          fileName = "7.dat";
          entryCount = 5;
          scriptId = 8;
          hasScript = true;
        } else {
          hasScript = false;
        }
        break;
      case 5:
        if (event == 8) {
          fileName = "11.dat";
          entryCount = 9;
          scriptId = 12;
          hasScript = true;
        } else if (event == 9) {
          // Events 8 and 9 on map 5 share one file in the same way: script 12 shows entry 0 and
          // script 13 shows entries from 1.
          fileName = "11.dat";
          entryCount = 9;
          scriptId = 13;
          hasScript = true;
        } else {
          hasScript = false;
        }
        break;
    }
  }

  public final void enter()
  {

  }

  /**绘制地图中的对话*/
  public final void render(Graphics g)
  {
    // The scripted path paints the stage layer first and then, while textShowing, the speech box
    // over it. drawStage can also run script 12's closing step from here.
    if (!active) {
      drawStage(g);
      if (textShowing) {
        //窗口变大
        game.drawWindowButton(g, 0);
        // Until the window zoom completes only the window is drawn. The name box sits one row
        // above the text rows with its right edge at x 176: for charWidth 12, rowHeight 16 and
        // boxRows 2 it spans x 123 to 176 with its top at y 171.
        if (game.zoomDone) {
          //绘制名字框
          game.drawButton(g, 176 - game.pager.charWidth * 4 - 5
                          , 220 - game.pager.getRowHeight() * (boxRows + 1) - 1
                          , game.pager.charWidth * 4 + 5
													, game.pager.getRowHeight(), 0);
          //绘制台词
          drawText(g);
          return;
        }
      }
    }
    else {
      drawMode(g);
    }
  }

  /**
   * In scripted mode only the confirm keys -5, -6 and '5' are handled; every other key is ignored.
   */
  public final void onKey(int key) {
    if (!active) {
      switch (key) {
        case -5:
        case -6:
        case '5':
					// With no text up, or with advanceRequested set by updateStage at a script's
					// chosen line, confirm goes to handleConfirm to step the script. Otherwise it
					// goes to skipLine, which completes or advances the typed text.
					if (!textShowing || advanceRequested) {
            handleConfirm();
					}
					else {
            skipLine();
					}
					return;
      }

    }
    else {
      handleKey(key);
    }
	}


  public final void onKeyUp(int key)
  {

  }


  /**
   * Called each tick. updateStage steps the script and ends with refreshAndWait; then one
   * character is typed if the window has zoomed, and otherwise finishZoom is called until zoomDone
   * holds.
   */
  public final void onAction() {
    if (!active) {
      updateStage();
      if (textShowing) {
        if (game.zoomDone) {
          //进位逐显
          typeNextChar();
					return;
				}
        game.finishZoom();
      }
    }
    else {
      updateMode();
    }
  }


  public final void onResume()
  {

  }


  public final void onHide()
  {

  }

	
	/**
	 * 地图中的事件剧本
	 * 
	 * @param stage 剧本选择
	 */
  private void startStage(int stage) {
    // Each case copies scriptLines[firstLine, lastLine) into currentLines and sets wrapIndex to 1
    // and subStep to 0. Most then either open a one-row centred window for a caption drawn by
    // drawStage, or start typing entry 0 with showText; script 13 leaves the first entry to
    // updateStage. A stage with no case changes nothing.
    switch (stage) {
      case 1:
				//剧本开始时主角的位置和方向
        game.world.hero.moveTo(288, 112);
        game.world.hero.setDirection(Actor.LEFT);
        wrapIndex = 1;
				//剧本读取范围
        firstLine = 0;
        // Drops the last two entries: a 4-entry scriptLines gives currentLines entries 0 and 1.
        lastLine = scriptLines.length - 2;
        //剧本分行
        currentLines = new String[lastLine - firstLine];
        //当前行 = 剧本读取范围起始点 + 剧本
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = scriptLines[firstLine + i];
        }
        // Opens the centred one-row caption window now, while the poem fades; drawStage draws the
        // caption from subStep 4. For rowHeight 16 its top is (220 - 16) / 2 = 102.
        game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        subStep = 0;
        break;

      case 2:
        wrapIndex = 1;
				//剧本读取范围
        firstLine = 0;
        // All entries are used; entry 0 is typed at once below, while sceneManager takes over the
        // screen.
        lastLine = scriptLines.length;
        //剧本分行
        currentLines = new String[lastLine - firstLine];
        //当前行 = 剧本读取范围起始点 + 剧本
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = scriptLines[firstLine + i];
        }
        subStep = 0;
        //游戏主角的方向
        game.world.hero.setDirection(Actor.UP);
        //游戏主角的位置
        game.world.hero.moveTo(96, 92);
        subStep = 0;

        //主精灵
        mainActor = new Actor("/event/ying.sprite", "/event/ying.png");
        mainActor.moveTo(68, 60);
        mainActor.setDirection(Actor.DOWN);

        //左边精灵
        leftActor = new Actor("/event/js.sprite", "/event/js.png");
        leftActor.moveTo(80, 76);
        leftActor.setDirection(Actor.UP);

        //右边精灵
        rightActor = new Actor("/event/js.sprite", "/event/js.png");
        rightActor.moveTo(108, 72);
        rightActor.setDirection(Actor.RIGHT);

        // Hands the screen to sceneManager with nextAction 6; later steps of this script wait for
        // SceneManager.isEnabled() before going on.
        game.sceneManager.reset();
        game.sceneManager.resetOffset();

				//切换画面
        game.currentScene = game.sceneManager;
        game.sceneManager.nextAction = 6;

				// scriptIndex is not reset here, so it must already be 0; skipLine sets it to 0
				// when the previous entry list ran out.
				showText(currentLines[scriptIndex]);
				textShowing = true;
        break;

      // Caption first: drawStage shows the subStep 0 title once zoomed, and handleConfirm types
      // entry 0 on confirm.
      case 4:
        wrapIndex = 1;
        firstLine = 0;
        lastLine = scriptLines.length;
        currentLines = new String[lastLine - firstLine];
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = scriptLines[firstLine + i];
        }
        //游戏主角的方向
        game.world.hero.setDirection(Actor.UP);
        //游戏主角的位置
        game.world.hero.moveTo(44, 84);

        subStep = 0;
        //主精灵
        mainActor = new Actor("/event/ying.sprite", "/event/ying.png");
        mainActor.moveTo(74, 84);
        mainActor.setDirection(Actor.RIGHT);
				//弹出对话框
        game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        break;

      // Only entry 0 is typed. When it is dismissed, updateStage chains to event 4, which on map 3
      // picks script 6 for the rest of the same file.
      case 5:
        wrapIndex = 1;
        firstLine = 0;
        lastLine = 1;
        currentLines = new String[lastLine - firstLine];
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = scriptLines[firstLine + i];
        }
        subStep = 0;
        game.world.hero.setDirection(Actor.UP);

        showText(currentLines[scriptIndex]);
        textShowing = true;
        break;

      // Continues the shared file from entry 1, the part script 5 did not show.
      case 6:
        wrapIndex = 1;
        firstLine = 1;
        lastLine = scriptLines.length;
        currentLines = new String[lastLine - firstLine];
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = scriptLines[firstLine + i];
        }
        subStep = 0;
        showText(currentLines[scriptIndex]);
        textShowing = true;
        break;

      // Same layout as script 4: the hero is placed, the caption shows first, and the text is
      // typed on confirm.
      case 7:
        wrapIndex = 1;
        firstLine = 0;
        lastLine = scriptLines.length;
        currentLines = new String[lastLine - firstLine];
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = scriptLines[firstLine + i];
        }
        //游戏主角的方向
        game.world.hero.setDirection(Actor.UP);
        //游戏主角的位置
        game.world.hero.moveTo(44, 84);

        subStep = 0;
        game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        break;

      // Entry 0 is typed at once; updateStage holds the text at entry 2 for the battle.
      case 8:
        wrapIndex = 1;
        firstLine = 0;
        lastLine = scriptLines.length;
        currentLines = new String[lastLine - firstLine];
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = scriptLines[firstLine + i];
        }
        subStep = 0;

        showText(currentLines[scriptIndex]);
        textShowing = true;
        break;

      // Caption first, like scripts 4 and 7.
      case 11:
        wrapIndex = 1;
        firstLine = 0;
        lastLine = scriptLines.length;
        currentLines = new String[lastLine - firstLine];
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = scriptLines[firstLine + i];
        }
        //游戏主角的方向
        game.world.hero.setDirection(Actor.UP);
        //游戏主角的位置
        game.world.hero.moveTo(44, 84);

        subStep = 0;
        game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        break;

      // Only entry 0; drawStage ends this script and chains to event 9 once the text is dismissed.
      case 12:
        wrapIndex = 1;
        firstLine = 0;
        lastLine = 1;
        currentLines = new String[lastLine - firstLine];
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = scriptLines[firstLine + i];
        }
        subStep = 0;
        //主角方向
        game.world.hero.setDirection(Actor.DOWN);
        //主角位置
        game.world.hero.moveTo(152, 60);
        //显示第一行剧本
        showText(currentLines[scriptIndex]);
        textShowing = true;
        break;

      // Entries from 1 onward. No text is typed here because updateStage subStep 0 first waits for
      // SceneManager.isEnabled(); textColor starts at 0 for the closing fade.
      case 13:
        wrapIndex = 1;
        firstLine = 1;
        lastLine = scriptLines.length;
        currentLines = new String[lastLine - firstLine];
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = scriptLines[firstLine + i];
        }
        subStep = 0;
        //主角位置
        game.world.hero.moveTo(120, 276);
        //主角方向
        game.world.hero.setDirection(Actor.UP);

        //主精灵位置
        mainActor = new Actor("/event/ying.sprite", "/event/ying.png");
        mainActor.moveTo(144, 260);
        mainActor.setDirection(Actor.UP);

        textColor = 0;

        game.sceneManager.reset();
        game.sceneManager.resetOffset();

        game.currentScene = game.sceneManager;
        game.sceneManager.nextAction = 6;
        break;

      case 14:
        wrapIndex = 1;
        //剧本开始点为第二行
        firstLine = 2;
        //结束点为倒退第二行
        lastLine = scriptLines.length - 1;
        // For a 4-entry scriptLines this slice is a single entry, index 2.
        currentLines = new String[lastLine - firstLine];
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = scriptLines[firstLine + i];
        }
        //显示第一行剧本
        showText(currentLines[scriptIndex]);
        textShowing = true;
        subStep = 0;
        break;

      case 15:
        wrapIndex = 1;
        // Only the last entry; with 4 entries that is index 3. selectScript never sets scriptId
        // 15, so this script reads whichever file is loaded when updateMode starts it.
        firstLine = scriptLines.length - 1;
        lastLine = scriptLines.length;
        currentLines = new String[lastLine - firstLine];
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = scriptLines[firstLine + i];
        }
        subStep = 0;

        //左边精灵
        leftActor = new Actor("/event/cunmin.sprite", "/event/cunmin.png");
        leftActor.moveTo(208, 236);
        leftActor.setDirection(Actor.UP);

        game.world.hero.setDirection(Actor.LEFT);

        game.sceneManager.reset();
        game.sceneManager.resetOffset();

        //切换画面
        game.currentScene = game.sceneManager;
        game.sceneManager.nextAction = 6;

				showText(currentLines[scriptIndex]);
				textShowing = true;
				break;
    }
  }

  /**
   * Paints what lies under the speech box for the current scriptId and subStep: the scene actors,
   * full-screen text on a cleared screen, or a caption in window style 2 centred at (88, 110).
   * Scripts and steps without a case draw nothing here.
   */
  private void drawStage(Graphics g) {
    switch (scriptId) {
      case 1:
        switch (subStep) {
          case 0:
            // Black screen with the text in textColor, which updateStage fades; steps 0 and 1 draw
            // the same text and differ only in fading in or out.
            GraphicsUtil.clearScreen(g, 0);
            g.setColor(textColor);
            game.pager.drawClipped(g, "正壮士、悲歌未彻", 88, 110 - game.pager.lineHeight, Graphics.HCENTER | Graphics.VCENTER);
						game.pager.drawClipped(g, "啼鸟还知如许恨，", 88, 110, Graphics.HCENTER | Graphics.VCENTER);
						game.pager.drawClipped(g, "料不啼清泪长啼血", 88, 110 + game.pager.lineHeight, Graphics.HCENTER | Graphics.VCENTER);
            return;

          case 1:
            GraphicsUtil.clearScreen(g, 0);
            g.setColor(textColor);
            game.pager.drawClipped(g, "正壮士、悲歌未彻", 88, 110 - game.pager.lineHeight, Graphics.HCENTER | Graphics.VCENTER);
						game.pager.drawClipped(g, "啼鸟还知如许恨，", 88, 110, Graphics.HCENTER | Graphics.VCENTER);
						game.pager.drawClipped(g, "料不啼清泪长啼血", 88, 110 + game.pager.lineHeight, Graphics.HCENTER | Graphics.VCENTER);
            return;

          // Steps 2 and 3 repeat the fade in and out with a single line.
          case 2:
            GraphicsUtil.clearScreen(g, 0);
            g.setColor(textColor);
            game.pager.drawClipped(g, "谁共我，醉明月？......", 88, 110, Graphics.HCENTER | Graphics.VCENTER);
						return;

          case 3:
            GraphicsUtil.clearScreen(g, 0);
            g.setColor(textColor);
            game.pager.drawClipped(g, "谁共我，醉明月？......", 88, 110, Graphics.HCENTER | Graphics.VCENTER);
            return;

					case 4:
						// Caption drawn while subStep is 4, and only after the window has zoomed;
						// confirm then types entry 0 and moves to step 5.
						game.drawWindowButton(g, 2);
						if (game.zoomDone) {
							g.setColor(0xffffff);
							game.pager.drawClipped(g, "飘渺山", 88, 110, Graphics.HCENTER | Graphics.VCENTER);
							return;
						}
						return;

					case 6:
						// Second caption, after the last entry has been dismissed, drawn only
						// while no text is showing.
						if (!textShowing) {
							game.drawWindowButton(g, 2);
							if (game.zoomDone) {
								g.setColor(0xffffff);
								game.pager.drawClipped(g, "【然庭村】在东方", 88, 110, Graphics.HCENTER | Graphics.VCENTER);
							}
						}
						return;

        }

        return;

      case 2:
        //画精灵
				if (mainActor != null) {
          mainActor.render(g);
				}
        if (leftActor != null) {
          leftActor.render(g);
				}
        if (rightActor != null) {
          rightActor.render(g);
				}

				switch (subStep) {
          // Caption between the held entry 15 and the next entry, opened by handleConfirm at
          // subStep 0.
          case 1:
            game.drawWindowButton(g, 2);
            if (game.zoomDone) {
              g.setColor(0xffffff);
              game.pager.drawClipped(g, "（小樱的脸色泛灰）", 88, 110, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        return;

      case 4:
        if (mainActor != null) {
          mainActor.render(g);
				}
				switch (subStep) {
          case 0:
            game.drawWindowButton(g, 2);
            if (game.zoomDone) {
              g.setColor(0xffffff);
              game.pager.drawClipped(g, "灵隐山庄", 88, 110, Graphics.HCENTER | Graphics.VCENTER);
            }
						return;

          case 2:
						game.drawWindowButton(g, 2);
						if (game.zoomDone) {
							g.setColor(0xffffff);
							game.pager.drawClipped(g, "【山洞】在北方", 88, 110, Graphics.HCENTER | Graphics.VCENTER);
						}
            return;
				}
        return;

      case 5:
        return;

      // Item caption drawn after the battle, at subStep 3; handleConfirm moves on once it has
      // zoomed.
      case 6:
        switch (subStep) {
          case 3:
						game.drawWindowButton(g, 2);
            if (game.zoomDone) {
              g.setColor(0xffffff);
              game.pager.drawClipped(g, "【得到丹砂】", 88, 110, Graphics.HCENTER | Graphics.VCENTER);
            }
            return;
				}
        return;

      case 7:
        switch (subStep) {
          case 0:
      			game.drawWindowButton(g, 2);
						if (game.zoomDone) {
							g.setColor(0xffffff);
							game.pager.drawClipped(g, "灵隐山庄", 88, 110, Graphics.HCENTER | Graphics.VCENTER);
						}
            return;

          case 2:
            game.drawWindowButton(g, 2);
            if (game.zoomDone) {
              g.setColor(0xffffff);
              game.pager.drawClipped(g, "【冥幽洞】在东方", 88, 110, Graphics.HCENTER | Graphics.VCENTER);
            }
            return;
				}
        return;

      case 8:
        switch (subStep) {
          case 3:
      			game.drawWindowButton(g, 2);
						if (game.zoomDone) {
							g.setColor(0xffffff);
							game.pager.drawClipped(g, "【得到五毒珠】", 88, 110, Graphics.HCENTER | Graphics.VCENTER);
						}
            return;
				}

        return;

      case 11:
        switch (subStep) {
          case 0:
						game.drawWindowButton(g, 2);
						if (game.zoomDone) {
							g.setColor(0xffffff);
							game.pager.drawClipped(g, "灵隐山庄", 88, 110, Graphics.HCENTER | Graphics.VCENTER);
						}
            return;

          case 2:
            GraphicsUtil.clearScreen(g, 0);
            game.drawWindowButton(g, 2);
            if (game.zoomDone) {
              g.setColor(0xffffff);
              game.pager.drawClipped(g, "【秦王宫】在南方", 88, 110, Graphics.HCENTER | Graphics.VCENTER);
						}
						return;

          case 1:
            // Blacks out the map only while entry 4 is showing.
            if (scriptIndex == 4) {
              //黑屏
              GraphicsUtil.clearScreen(g, 0);
            }
						return;
				}
        return;

      case 12:
        switch (subStep) {
          case 0:
            // This paint path also changes state: once the text has been dismissed it clears the
            // box, closes the dialog, sets stage 9 and prepares the next script, so the switch
            // happens on the first repaint after the last line.
            if (!textShowing) {
              subStep = 0;
              clearText();
              game.world.dialogOpen = false;
							//剧本结束，切换到下一个剧本
							game.world.stage = 9;
							System.out.println("id_event = 9");
              prepare(game.world.stage);
            }
					break;
        }
        return;

      case 13:
        if (mainActor != null) {
          mainActor.render(g);
				}
				switch (subStep) {
          // Steps 5 and 6 draw the same four lines; updateStage fades textColor in at step 5 and
          // out at step 6.
          case 6:
						GraphicsUtil.clearScreen(g, 0);
						g.setColor(textColor);
						game.pager.drawClipped(g, "秦王被铲除了，",   88, 110 - game.pager.lineHeight, Graphics.HCENTER | Graphics.VCENTER);
						game.pager.drawClipped(g, "正义终究战胜了",               88, 110, Graphics.HCENTER | Graphics.VCENTER);
						game.pager.drawClipped(g, "邪恶村庄又恢复了",            88, 110 + game.pager.lineHeight, Graphics.HCENTER | Graphics.VCENTER);
						game.pager.drawClipped(g, "往日的繁荣...",                88, 110 + game.pager.lineHeight * 2, Graphics.HCENTER | Graphics.VCENTER);
            return;

          case 5:
						GraphicsUtil.clearScreen(g, 0);
						g.setColor(textColor);
						game.pager.drawClipped(g, "秦王被铲除了，",   88, 110 - game.pager.lineHeight, Graphics.HCENTER | Graphics.VCENTER);
						game.pager.drawClipped(g, "正义终究战胜了",               88, 110, Graphics.HCENTER | Graphics.VCENTER);
						game.pager.drawClipped(g, "邪恶村庄又恢复了",            88, 110 + game.pager.lineHeight, Graphics.HCENTER | Graphics.VCENTER);
						game.pager.drawClipped(g, "往日的繁荣...",                88, 110 + game.pager.lineHeight * 2, Graphics.HCENTER | Graphics.VCENTER);
				}
        return;

      case 14:
        switch (subStep) {
          case 1:
            game.drawWindowButton(g, 2);
            if (game.zoomDone) {
              g.setColor(0xffffff);
              // Two top-anchored lines straddle y 110: for rowHeight 16 they start at 96 and 112,
              // inside the window updateStage opens from 94 to 126.
              game.pager.drawClipped(g, "向村民询问",   88, 110 - game.pager.getRowHeight() + 2, Graphics.HCENTER | Graphics.TOP);

              game.pager.drawClipped(g, "小樱的下落",  88, 112, Graphics.HCENTER | Graphics.TOP);
            }
				}
        return;

      case 15:
        //左边精灵
        if (leftActor != null) {
          leftActor.render(g);
				}
        switch (subStep) {
          case 1:
						game.drawWindowButton(g, 2);
            if (game.zoomDone) {
              g.setColor(0xffffff);
              game.pager.drawClipped(g, "前往【飘渺山】",   88, 110 - game.pager.getRowHeight() + 2, Graphics.HCENTER | Graphics.TOP);
              game.pager.drawClipped(g, "营救小樱",    88, 112, Graphics.HCENTER | Graphics.TOP);
            }
				}
        return;
    }


  }

  /**剧本细节变化*/
  private void updateStage() {
    // Runs once per tick in scripted mode. Steps that wait for input only poll flags here and
    // handleConfirm moves them on; refreshAndWait runs after the switch whichever branch was
    // taken.
    switch (scriptId) {
      case 1:
        switch (subStep) {
          case 0:
            if (!textShowing) {
              // Fade in: textColor grows by 0x222222 per tick, keeping the three channels equal.
              // From 0 it reaches 0xeeeeee after 7 ticks and is clamped to 0xffffff on the 8th.
              textColor = textColor > 0xdddddd ? 0xffffff : textColor + 0x222222;
						}
            break;

          case 1:
            if (!textShowing) {
              // Fade out mirrors it: 0xffffff drops to 0x111111 after 7 ticks, which is below
              // 0x222222, so the 8th tick gives 0 and moves to the next step.
              textColor = textColor < 0x222222 ? 0x000000 : textColor - 0x222222;
              if (textColor == 0x000000) {
                subStep++;
              }
						}
            break;

          case 2:
            if (!textShowing) {
              textColor = textColor > 0xdddddd ? 0xffffff : textColor + 0x222222;
						}
            break;

          case 3:
            if (!textShowing) {
              textColor = textColor < 0x222222 ? 0x000000 : textColor - 0x222222;
              if (textColor == 0x000000) {
                subStep++;
              }
						}
            break;

          case 4:
            // Drives the caption window zoom; handleConfirm waits for zoomDone before accepting
            // confirm.
            if (!game.zoomDone) game.finishZoom();
            break;

          case 5:
            if (!textShowing) {
              // After skipLine has hidden the text, reopen the caption window for the second
              // title.
              game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
              subStep++;
						}
            break;

          case 6:
            if (!textShowing && !game.zoomDone) game.finishZoom();
						break;
        }

        break;

      case 2:
        switch (subStep) {
          case 0:
            if (textShowing) {
              // Holds the script at entry 15. Once that entry's last wrapped line is fully typed,
              // advanceRequested sends the next confirm to handleConfirm, which opens the caption,
              // instead of letting skipLine move on to entry 16.
              if (lineFinished && scriptIndex == 15) {
                if (wrapIndex == wrappedLines.length - 1) {
                  advanceRequested = true;
								}
              }
						}
            break;

          case 1:
            if (!game.zoomDone) game.finishZoom();
            break;

          case 2:
            if (textShowing) {
              if (lineFinished && scriptIndex == 18) {
                if (wrapIndex == wrappedLines.length - 1) {
                  advanceRequested = true;
								}
              }
						}
            break;

          case 3:
						// Waits until sceneManager is enabled and waiting, set just before the
						// battle in handleConfirm, is false again.
						if (SceneManager.isEnabled() && !waiting) {
              clearText();
              subStep++;
						}
            break;

					
          // Types the next entry after the battle; advanceRequested and lineFinished are cleared
          // so the hold at entry 19 in step 5 starts fresh.
          case 4:
						//清空文字
            clearText();
						//游标移动
            scriptIndex++;
						//对话显示
            showText(currentLines[scriptIndex]);
						//设为真时，可通过按键跳过文字显示过程
            textShowing = true;
						advanceRequested = false;
						lineFinished = false;

            subStep++;
            break;

          case 5:
            if (textShowing) {
              if (lineFinished && scriptIndex == 19) {
                if (wrapIndex == wrappedLines.length - 1) {
                  advanceRequested = true;
								}
              }
						}
            break;

          case 6:
            if (SceneManager.isEnabled() && !waiting) {
              clearText();
              subStep++;
						}
            break;

          case 7:
            // Types entry 20, records stage 2 and zeroes tileMap.npcCount; from here skipLine
            // walks the remaining entries.
            if (!waiting) {
              clearText();
              scriptIndex++;
              showText(currentLines[scriptIndex]);
              textShowing = true;
              advanceRequested = false;
              lineFinished = false;
              //游戏地图视角跳转
              game.world.map.tileMap.npcCount = 0;

							//跳转到下一个剧本
							game.world.stage = 2;
							System.out.println("id_event = 2");
              subStep++;
						}
            break;

          case 8:
            // When skipLine has run out of entries, remove the main actor, close the dialog and
            // let sceneManager run nextAction 3 with MapScene.pendingEntry 10.
            if (!textShowing) {
              clearText();
              //剧本跳转到0
              subStep = 0;
              mainActor.reset();
              mainActor = null;
              heroHidden = false;

              game.world.dialogOpen = false;

              //地图场景，场景切换
              game.sceneManager.reset();
              game.sceneManager.resetOffset();
              game.currentScene = game.sceneManager;
              game.sceneManager.nextAction = 3;
              //进入10号地图
              MapScene.pendingEntry = 10;
						}
            break;
				}
        break;

      case 4:
        switch (subStep) {
          case 0:
            if (!game.zoomDone) game.finishZoom();
            break;

          case 1:
            if (!textShowing) {
              game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
              subStep++;
						}
            break;

          case 2:
            if (!game.zoomDone) game.finishZoom();
						break;
				}

        break;

      case 5:
        switch (subStep) {
          case 0:
            if (!textShowing) {
              subStep = 0;
              clearText();
              game.world.dialogOpen = false;
							//跳转到下一个剧本
              game.world.stage = 4;
              System.out.println("id_event = 4");
              // Chains to event 4 by reloading through prepare only; the stage itself starts on
              // the next startScript. On map 3 this selects stage 6 from the same file.
              prepare(game.world.stage);
						}
            break;
				}
        break;

      case 6:
        switch (subStep) {
          case 0:
            if (textShowing) {
              // Holds at index 1, which is file entry 2 because this script starts at entry 1.
              if (lineFinished && scriptIndex == 1) {
                if (wrapIndex == wrappedLines.length - 1) {
                  advanceRequested = true;
								}
              }
						}
            break;

          case 1:
            // After the battle, reset the window, then reopen it as a caption at step 2.
            if (SceneManager.isEnabled() && !waiting) {
							game.resetWindow();
              subStep++;
						}
            break;

          case 2:
            if (!waiting) {
              game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
              subStep++;
						}
            break;

          case 3:
            if (!game.zoomDone) game.finishZoom();
            break;

          case 4:
            // Once the last entry is dismissed, close the dialog and hand over to sceneManager
            // with nextAction 3 and pendingEntry 10, as script 2 does; subStep stays at 4.
            if (!textShowing) {
              game.world.dialogOpen = false;
              game.sceneManager.reset();
              game.sceneManager.resetOffset();

              game.currentScene = game.sceneManager;
              game.sceneManager.nextAction = 3;

              //设置地图10
              MapScene.pendingEntry = 10;
						}
            break;

					
				}
        break;

      case 7:
        switch (subStep) {
          case 0:
            if (!game.zoomDone) game.finishZoom();
            break;

          case 1:
            if (!textShowing) {
              game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
              subStep++;
						}
            break;

          case 2:
            if (!game.zoomDone) game.finishZoom();
						break;
				}

        break;

      case 8:
        switch (subStep) {
          case 0:
            if (textShowing) {
              // Holds at entry 2 for the battle, like scripts 6 and 13.
              if (lineFinished && scriptIndex == 2) {
                if (wrapIndex == wrappedLines.length - 1) {
                  advanceRequested = true;
								}
              }
						}
            break;

          case 1:
            if (SceneManager.isEnabled() && !waiting) {
							subStep++;
              game.resetWindow();
						}

            break;

          case 2:
            // Reopens the caption window on the tick after resetWindow; step 1 has already waited
            // for waiting to clear.
            game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
            subStep++;
            break;

          case 3:
            if (!game.zoomDone) game.finishZoom();
            break;

          case 4:
            if (!textShowing) {
              game.world.dialogOpen = false;
              game.sceneManager.reset();
              game.sceneManager.resetOffset();

              game.currentScene = game.sceneManager;
              game.sceneManager.nextAction = 3;

              //设置地图为10号地图
              MapScene.pendingEntry = 10;
						}
            break;

				}
        break;

      case 11:
        switch (subStep) {
          case 0:
            if (!game.zoomDone) game.finishZoom();
            break;

					
          case 1:
            if (!textShowing) {
              game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
              subStep++;
						}
            break;

          case 2:
            if (!game.zoomDone) game.finishZoom();
						break;

				}

        break;

      case 13:
				// Script 13 updates its actor every tick; followCamera re-places the sprite on
				// screen while it stands still.
				if (mainActor != null) {
          mainActor.update();
          mainActor.followCamera();
        }
				
				switch (subStep) {
          case 0:
            // The first entry is typed only after sceneManager is enabled.
            if (SceneManager.isEnabled()) {
              showText(currentLines[scriptIndex]);
              textShowing = true;
              subStep++;
						}
            break;
  
					
          case 1:
            if (textShowing) {
              // Holds at entry 5 for the final battle.
              if (lineFinished && scriptIndex == 5) {
                if (wrapIndex == wrappedLines.length - 1) {
                  advanceRequested = true;
								}
              }
						}
            break;

          case 2:
            if (SceneManager.isEnabled() && !waiting) {
              clearText();
              subStep++;
						}
            break;

          case 3:
            clearText();
            scriptIndex++;
            showText(currentLines[scriptIndex]);
            textShowing = true;
            advanceRequested = false;
            lineFinished = false;

            subStep++;

            break;

          case 4:
            // After the last entry is dismissed, start the closing fade; handleConfirm moves from
            // step 5 to step 6 on any confirm.
            if (!textShowing) {
							subStep++;
						}
						break;

					
          case 5:
            if (!textShowing) {
              textColor = textColor > 0xdddddd ? 0xffffff : textColor + 0x222222;
						}
            break;

          case 6:
            if (!textShowing) {
              textColor = textColor < 0x222222 ? 0x000000 : textColor - 0x222222;
              // At full black the ending runs: actor removed, stage 10, dialog closed,
              // sceneManager given nextAction 5, and the map's music released when
              // GameCanvas.musicOn is set.
              if (textColor == 0x000000) {
                //主精灵移除
                mainActor.stop();
                mainActor = null;

                subStep = 0;
                textColor = 0;

                game.world.stage = 10;
                System.out.println("id_event = 10");
                clearText();
                game.world.dialogOpen = false;

                //地图场景，场景切换
                game.sceneManager.reset();
                game.sceneManager.resetOffset();
                game.currentScene = game.sceneManager;
                game.sceneManager.nextAction = 5;

                //游戏背景音乐
                if (GameCanvas.musicOn) {
                  game.world.map.releaseMusic(MapScene.mapId);
								}
              }
            }
						break;
				}

        break;

      case 14:
        switch (subStep) {
          case 0:
            if (!textShowing) {
              // Opens a two-row window centred on y 110 for the two-line caption drawStage draws.
              game.openWindow(0, 110 - game.pager.getRowHeight(), 176, game.pager.getRowHeight() * 2);
              subStep++;
						}
            break;

          case 1:
            if (!game.zoomDone) game.finishZoom();
						break;
				}
        break;

      case 15:
        switch (subStep) {
          case 0:
            if (!textShowing) {
              game.openWindow(0, 110 - game.pager.getRowHeight(), 176, game.pager.getRowHeight() * 2);
              subStep++;
						}
            break;

          case 1:
            if (!game.zoomDone) game.finishZoom();
						break;
				}
        break;
    }

    // Every scripted tick ends here, whichever script and step ran.
    game.refreshAndWait();
  }

  /**
   * Reached from onKey on a confirm key when no text shows or advanceRequested is set; it moves
   * the current script to its next subStep. Steps without a case ignore the key.
   */
  private void handleConfirm() {
    switch (scriptId) {
      case 1:
        switch (subStep) {
          case 0:
            // The fade steps accept confirm only at full white; pressing during the fade does
            // nothing.
            if (textColor == 0xffffff) subStep++;
            return;
          case 2:
            if (textColor == 0xffffff) subStep++;
            return;
          case 4:
            // Types entry 0 under the caption once the window has zoomed.
            if (game.zoomDone) {
              showText(currentLines[scriptIndex]);
              textShowing = true;

              subStep++;
						}
            return;

          case 6:
            // Ends the script; subStep returns to 0 while scriptId stays 1.
            if (game.zoomDone) {
              clearText();
              subStep = 0;

              game.world.dialogOpen = false;
						}
            return;
        }

        return;

      case 2:
        switch (subStep) {
          case 0:
            // Hides the text held at entry 15 and opens the caption window for step 1.
            if (advanceRequested) {
              textShowing = false;
              subStep++;

              game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
            }
          return;

        case 1:
          if (game.zoomDone) {
            clearText();
            scriptIndex++;

            showText(currentLines[scriptIndex]);
            textShowing = true;

            advanceRequested = false;
            lineFinished = false;
            subStep++;
					}
          return;

        case 2:
          // Starts the first battle with bossMode false. The side actors are dropped, and the main
          // actor and hero are placed side by side at x 84 and 100, y 60, for the scene after it;
          // waiting keeps updateStage step 3 from moving on.
          if (advanceRequested) {
            textShowing = false;
            bossMode = false;
            subStep++;

            game.world.switchToBattle();

            leftActor.reset();
            leftActor = null;

            rightActor.reset();
            rightActor = null;

            mainActor.moveTo(84, 60);
            mainActor.setDirection(Actor.DOWN);

            game.world.hero.setDirection(Actor.RIGHT);
            game.world.hero.moveTo(100, 60);

            waiting = true;
					}
          return;

        case 5:
          // Second battle, held at entry 19, with bossMode true.
          if (advanceRequested) {
            textShowing = false;
            bossMode = true;
            subStep++;
            game.world.switchToBattle();
            waiting = true;
					}
          return;

					
				}
        return;

      case 4:
        switch (subStep) {
        case 0:
          if (game.zoomDone) {
            showText(currentLines[scriptIndex]);
            textShowing = true;

            subStep++;
					}
          return;
					
        case 2:
          // Ends script 4: sets stage 3, raises the hero's stats and prepares event 3. If mapId is
          // still 1, where event 2 picked this script, event 3 matches no case, so only hasScript
          // changes, to false.
          if (game.zoomDone) {
            clearText();
            subStep = 0;
						//移除精灵
            mainActor.reset();
            mainActor = null;

            game.world.dialogOpen = false;
						//跳转到3号剧本
            game.world.stage = 3;
            System.out.println("id_event = 3");

            game.sceneManager.reset();
            game.sceneManager.resetOffset();
            game.currentScene = game.sceneManager;
						game.sceneManager.nextAction = 6;
						
						// Energy, power and their maximums become 160, damage 30 and skillCount 2;
						// scripts 7 and 11 do the same with 300, 50, 2 and 400, 100, 3.
						game.world.hero.energy = 160;
            game.world.hero.maxEnergy = 160;
            game.world.hero.power = 160;
            game.world.hero.maxPower = 160;
            game.world.hero.damage = 30;
            game.world.hero.skillCount = 2;
            //加载下一个剧本
            prepare(game.world.stage);
					}
					break;
				}
        return;

      case 5:
        return;

      case 6:
        switch (subStep) {
				case 0:
					// Starts the battle held at entry 1; updateStage step 1 waits for it to
					// return.
					if (advanceRequested) {
            textShowing = false;
            bossMode = true;
            subStep++;
            game.world.switchToBattle();
            waiting = true;
					}
					return;
					
				case 3:
					// After the item caption has zoomed, confirm records stage 5, zeroes
					// tileMap.npcCount and types the next entry; updateStage step 4 ends the
					// script once the entries run out.
					if (!game.zoomDone) return;
           //游戏地图视角跳转
            game.world.map.tileMap.npcCount = 0;

            game.world.stage = 5;
            System.out.println("id_event = 5");

            clearText();
            scriptIndex++;
            showText(currentLines[scriptIndex]);
            textShowing = true;
            advanceRequested = false;
            lineFinished = false;
            subStep++;
				}

        return;

      case 7:
        switch (subStep) {
          case 0:
            if (game.zoomDone) {
              showText(currentLines[scriptIndex]);
              textShowing = true;

              subStep++;
						}
            return;
					
          case 2:
            if (game.zoomDone) {
              clearText();
              subStep = 0;

              game.world.dialogOpen = false;

              game.world.stage = 6;
              System.out.println("id_event = 6");

              game.sceneManager.reset();
              game.sceneManager.resetOffset();

              game.currentScene = game.sceneManager;
							game.sceneManager.nextAction = 6;

              game.world.hero.energy = 300;
              game.world.hero.maxEnergy = 300;
              game.world.hero.power = 300;
              game.world.hero.maxPower = 300;
              game.world.hero.damage = 50;
              game.world.hero.skillCount = 2;
              //剧本跳转
              prepare(game.world.stage);
						}
						break;
				}
        return;

      case 8:
        switch (subStep) {
				case 0:
					// Script 8 follows script 6: battle at entry 2, then stage 7 and the next
					// entry after the item caption.
					if (advanceRequested) {
            textShowing = false;
            bossMode = true;
            subStep++;

            game.world.switchToBattle();
            waiting = true;
					}
					break;
					
				case 3:
					if (!game.zoomDone) {
            return;
					}

           //游戏地图视角跳转
          game.world.map.tileMap.npcCount = 0;

          game.world.stage = 7;
          System.out.println("id_event = 7");

          clearText();
          scriptIndex++;
          showText(currentLines[scriptIndex]);
          textShowing = true;
          advanceRequested = false;
          lineFinished = false;
          subStep++;
				}
        
				return;

      case 11:
        switch (subStep) {
          case 0:
            if (game.zoomDone) {
              showText(currentLines[scriptIndex]);
              textShowing = true;

              subStep++;
						}
            return;

        case 2:
          if (game.zoomDone) {
            clearText();
            subStep = 0;

            game.world.dialogOpen = false;

            // Ends script 11 with stage 8 and prepares event 8, which on map 5 selects script 12.
            game.world.stage = 8;
            System.out.println("id_event = 8");

            game.sceneManager.reset();
            game.sceneManager.resetOffset();

            game.currentScene = game.sceneManager;
						game.sceneManager.nextAction = 6;
						
						game.world.hero.energy = 400;
            game.world.hero.maxEnergy = 400;
            game.world.hero.power = 400;
            game.world.hero.maxPower = 400;
            game.world.hero.damage = 100;
            game.world.hero.skillCount = 3;
            prepare(game.world.stage);
					}
					break;
				}
        return;

      case 12:
        return;

      case 13:
        switch (subStep) {
          case 1:
            if (advanceRequested) {
              textShowing = false;
              bossMode = true;
              subStep++;

              game.world.switchToBattle();
              waiting = true;
						}
            return;
						
          case 5:
            // Any confirm during the fade-in moves on to the fade-out.
            subStep++;
            break;
				}
        break;

      case 14:
				switch (subStep) {
        case 1:
          // Script 14 has no text after its caption; confirm closes the dialog once zoomed.
          if (game.zoomDone) {
            clearText();
            subStep = 0;
            game.world.dialogOpen = false;
					}
          return;
				}
        return;

      case 15:
				switch (subStep) {
        case 1:
          // Ends script 15: drops the left actor, records stage 1 and passes the screen to
          // sceneManager with nextAction 6.
          if (game.zoomDone) {
            clearText();
            subStep = 0;

            game.world.dialogOpen = false;

            //移除左边精灵
            leftActor.reset();
            leftActor = null;

            System.out.println("id_event = 1");
            game.world.stage = 1;

            game.sceneManager.reset();
						game.sceneManager.resetOffset();

            game.currentScene = game.sceneManager;
						game.sceneManager.nextAction = 6;
					}
				}
        return;
    }
  }

	//显示台词
  private void showText(String textLine) {
		//清空
    textBuffer.delete(0, textBuffer.length());
		//文本换行
		wrappedLines = game.pager.wrapText(textLine, 168);
    // wrapText is given a width of 168, which leaves 4 on each side of the 176-wide window;
    // drawText starts every row at x 4.
    for (int i = 0; i < wrappedLines.length; i++) System.out.println(wrappedLines[i]);

    // Element 0 of the wrapped result is drawn as the speaker name, so an entry must wrap into at
    // least two elements for wrappedLines[wrapIndex] below to exist.
    speakerName = wrappedLines[0];
    charPos = 0;
    wrapPart = 0;

    //对话行数
    lineCount = wrappedLines.length - 1;
    // One text line gets a one-row box; two or more get two rows and later lines scroll through
    // them. For example lineCount 3 gives boxRows 2.
    if (lineCount >= 2) {
      boxRows = 2;
    }
    else {
      boxRows = 1;
    }
    // Bottom-anchored window: with rowHeight 16 and boxRows 2 it starts at y 188 and is 32 high.
    game.openWindow(0, (220 - game.pager.getRowHeight() * boxRows), 176, game.pager.getRowHeight() * boxRows);
    // Callers set wrapIndex to 1 first, so typing starts at the first line after the name.
    textBuffer.append(wrappedLines[wrapIndex]);
    typing = true;
	}

  /**
   * Draws the name in the box render placed above the rows, then the typed characters: one row
   * sits at the bottom, while with two rows wrapPart 0 types into the upper row, and after that
   * the previous wrapped line is drawn whole above the one being typed.
   */
  private void drawText(Graphics g) {
		//字体颜色
    g.setColor(0xffffff);
    game.pager.drawClipped(g, speakerName, 176 - game.pager.charWidth * 4, 220 - game.pager.getRowHeight() * (boxRows + 1), 0);

    //接受StringBuffer
    textBuffer.getChars(0, charPos, charBuffer, 0);
    GraphicsUtil.resetClip(g);
    g.setColor(0xffffff);
    if (boxRows == 1) {
      if (textBuffer != null) {
        g.drawChars(charBuffer, 0, charPos, 4, 220 - game.pager.getRowHeight() + 2, 0);
      }
    }
    else {
      if (wrapPart == 0) {
        g.drawChars(charBuffer, 0, charPos, 4, 220 - game.pager.getRowHeight() * 2 + 2, 0);
      }
      else {
        g.drawString(wrappedLines[wrapIndex - 1], 4, 220 - game.pager.getRowHeight() * 2 + 2, 0);
        g.drawChars(charBuffer, 0, charPos, 4, 220 - game.pager.getRowHeight(), 0);
      }
    }
  }

  /**
   * Reveals one character per call. At a line's end it stops with lineFinished if the bottom row
   * was just filled or no lines remain, and otherwise loads the next wrapped line into the bottom
   * row. For [name, A, B, C]: A types in the top row, B below it, then it stops; skipLine goes on
   * with C in the top row.
   */
  private void typeNextChar() {
    if (typing) {
      if (charPos < wrappedLines[wrapIndex].length()) {
        charPos++;
        return;
      }

			//判断是否停止打印
      if ((wrapPart == 1) || (wrapIndex == wrappedLines.length - 1)) {
		    typing = false;
        lineFinished = true;
        return;
      }

      typing = false;
      wrapIndex++;
      wrapPart++;
      charPos = 0;
      textBuffer.delete(0, textBuffer.length());
      textBuffer.append(wrappedLines[wrapIndex]);
      typing = true;
    }
  }

	//跳过
  private void skipLine() {
    // Before the box is complete, confirm only moves charPos to one short of the line end, so the
    // next ticks finish the line. After it is complete, confirm starts the next wrapped line back
    // in the top row, or the next entry, or, after the last entry, clears currentLines and hides
    // the text.
    if (lineFinished) {
			//判断是否继续打印下一行
      if (wrapIndex < wrappedLines.length - 1) {
        wrapPart = 0;
        charPos = 0;
        wrapIndex++;
        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(wrappedLines[wrapIndex]);
        typing = true;
        return;
      }

			//判断是否继续打印下一段
      if (scriptIndex < currentLines.length - 1) { 
        // clearText sets wrapIndex back to 1 before showText loads the new entry.
        clearText();
        scriptIndex++;

        //继续显示
        showText(currentLines[scriptIndex]);
			} 
			else {
      	// textShowing false is the signal that updateStage, updateMode and drawStage poll to learn
      	// that the entry list has ended.
      	currentLines = null;
        firstLine = 0;
        lastLine = 0;
        scriptIndex = 0;

        textShowing = false;
        clearText();
			}
      lineFinished = false;
		} 
    else {
      //停下
			charPos = wrappedLines[wrapIndex].length() - 1;
		}
	}

  /**
   * Resets all typing state and the window but leaves scriptIndex and currentLines untouched;
   * wrapIndex returns to 1, the first line after the name.
   */
  private void clearText() {
    typing = false;
    lineFinished = false;
    wrappedLines = null;

    speakerName = null;

    textBuffer.delete(0, textBuffer.length());
    wrapPart = 0;
    lineCount = 0;
    boxRows = 0;
    charPos = 0;
    wrapIndex = 1;

    game.resetWindow();
  }

  //对话
  public final void beginMode(int textMode){

    // Starts a talk. Modes 0 to 6 type at once, 7 to 15 and 22 show one entry as a caption, 16 to
    // 20 first walk the hero and type when updateMode sees it arrive, and 21 builds a random item;
    // each sets currentLines from dialogTexts except 21.
    subStep = 0;
    mode = textMode;
    switch(mode)
    {
      case 0:
        wrapIndex = 1;
        // Cases 0, 1, 2 and 6 pick entry base + talkVariant. Since talkVariant cycles 0, 1, 2, they
        // rotate through entries 0–2, 3–5, 6–8 and 17–19.
        firstLine = 0 + talkVariant;
        lastLine = 1 + talkVariant;
        currentLines = new String[lastLine - firstLine];
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = dialogTexts[firstLine + i];
        }
        game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        showText(currentLines[scriptIndex]);
        textShowing = true;
        break;

      case 1:
        wrapIndex = 1;
        firstLine = 3 + talkVariant;
        lastLine = 4 + talkVariant;
        currentLines = new String[lastLine - firstLine];
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = dialogTexts[firstLine + i];
        }
        game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        showText(currentLines[scriptIndex]);
        textShowing = true;
        break;

      case 2:
        wrapIndex = 1;
        firstLine = 6 + talkVariant;
        lastLine = 7 + talkVariant;
        currentLines = new String[lastLine - firstLine];
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = dialogTexts[firstLine + i];
        }
        game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        showText(currentLines[scriptIndex]);
        textShowing = true;
        break;

      case 3:
				// At stage 0 talkVariant is forced to 1, so this talk shows entry 10 and the cycle
				// continues from there.
				if (game.world.stage == 0) {
          talkVariant = 1;
				}

        wrapIndex = 1;
        firstLine = 9 + talkVariant;
        lastLine = 10 + talkVariant;
        currentLines = new String[lastLine - firstLine];
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = dialogTexts[firstLine + i];
				}
        game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        showText(currentLines[scriptIndex]);
        textShowing = true;
        break;

      case 4:
        wrapIndex = 1;
        // Fixed one-entry talks: mode 4 uses entry 12, modes 7 to 15 entries 20 to 28, and mode 22
        // entry 34.
        currentLines = new String[1];
        for (int i = 0; i < 1; i++) {
          currentLines[i] = dialogTexts[12];
        }
        game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        showText(currentLines[scriptIndex]);
        textShowing = true;
				break;

      case 5:
        wrapIndex = 1;
        // Four entries, 13 to 16, typed in turn by skipLine.
        firstLine = 13;
        lastLine = 17;
        currentLines = new String[lastLine - firstLine];
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = dialogTexts[firstLine + i];
        }
        game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        showText(currentLines[scriptIndex]);
        textShowing = true;
        break;

      case 6:
        wrapIndex = 1;
        firstLine = 17 + talkVariant;
        lastLine = 18 + talkVariant;
        currentLines = new String[lastLine - firstLine];
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = dialogTexts[firstLine + i];
        }
				game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        showText(currentLines[scriptIndex]);
        textShowing = true;
        break;

      case 7:
        wrapIndex = 1;
        currentLines = new String[1];
        for (int i = 0; i < 1; i++) {
          currentLines[i] = dialogTexts[20];
        }
        // No showText here: drawMode draws currentLines[scriptIndex] as a caption, and the caption
        // modes never touch textShowing.
        game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        break;

      case 8:
        wrapIndex = 1;
        currentLines = new String[1];
        for (int i = 0; i < 1; i++) {
          currentLines[i] = dialogTexts[21];
        }
				game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        break;

      case 9:
        wrapIndex = 1;
        currentLines = new String[1];
        for (int i = 0; i < 1; i++) {
          currentLines[i] = dialogTexts[22];
        }
        game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        break;

      case 10:
        wrapIndex = 1;
        currentLines = new String[1];
        for (int i = 0; i < 1; i++) {
          currentLines[i] = dialogTexts[23];
        }
        game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        break;

      case 11:
        wrapIndex = 1;
        currentLines = new String[1];
        for (int i = 0; i < 1; i++) {
          currentLines[i] = dialogTexts[24];
        }
        game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        break;

      case 12:
        wrapIndex = 1;
        currentLines = new String[1];
        for (int i = 0; i < 1; i++) {
          currentLines[i] = dialogTexts[25];
        }
        game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        break;

      case 13:
        wrapIndex = 1;
        currentLines = new String[1];
        for (int i = 0; i < 1; i++) {
          currentLines[i] = dialogTexts[26];
        }
        game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        break;

      case 14:
        wrapIndex = 1;
        currentLines = new String[1];
        for (int i = 0; i < 1; i++) {
          currentLines[i] = dialogTexts[27];
        }
        game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        break;

      case 15:
        wrapIndex = 1;
        currentLines = new String[1];
        for (int i = 0; i < 1; i++) {
          currentLines[i] = dialogTexts[28];
        }
				game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        break;

      case 16:
        subStep = 0;
        wrapIndex = 1;
        firstLine = 29;
        lastLine = 30;
        currentLines = new String[lastLine - firstLine];
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = dialogTexts[firstLine + i];
        }
        // The hero walks right; updateMode types the line once posX passes 165.
        game.world.hero.startMove(Actor.RIGHT);
        break;

      case 17:
        subStep = 0;
        wrapIndex = 1;
        firstLine = 30;
        lastLine = 31;
        currentLines = new String[lastLine - firstLine];
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = dialogTexts[firstLine + i];
        }
				game.world.hero.startMove(Actor.RIGHT);
        break;

      case 18:
        subStep = 0;
        wrapIndex = 1;
        // Entry 30 at stage 0, otherwise 31.
        if (game.world.stage == 0) {
          firstLine = 30;
          lastLine = 31;
        }
        else {
          firstLine = 31;
          lastLine = 32;
        }
        currentLines = new String[lastLine - firstLine];
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = dialogTexts[firstLine + i];
        }
        game.world.hero.startMove(Actor.DOWN);
        break;

      case 19:
        subStep = 0;
        wrapIndex = 1;
				if (game.world.stage == 0) {
          firstLine = 30;
					lastLine = 31;
        }
				else if (game.world.stage == 1) {
          firstLine = 31;
					lastLine = 32;
        }
				else {
          firstLine = 32;
					lastLine = 33;
        }
				currentLines = new String[lastLine - firstLine];
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = dialogTexts[firstLine + i];
        }
        game.world.hero.startMove(Actor.LEFT);
        break;

      case 20:
        subStep = 0;
        wrapIndex = 1;
				if (game.world.stage == 0) {
          firstLine = 30;
					lastLine = 31;
        }
				else if (game.world.stage == 1) {
          firstLine = 31;
					lastLine = 32;
        }
				else if (game.world.stage == 3 || game.world.stage == 4) {
          firstLine = 32;
					lastLine = 33;
        }
				else {
          firstLine = 33;
					lastLine = 34;
        }
				currentLines = new String[lastLine - firstLine];
        for (int i = 0; i < lastLine - firstLine; i++) {
          currentLines[i] = dialogTexts[firstLine + i];
        }
        game.world.hero.startMove(Actor.UP);
        break;

      case 21:
        //随机道具
				randomItem = RandomUtil.randomInRange(101, 111);
        while (item == null) {
          item = new Hero2(randomItem);
          System.out.println("生成道具中...");
        }
				System.out.println("生成道具成功");
				game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        break;

      case 22:
        wrapIndex = 1;
        currentLines = new String[1];
        for (int i = 0; i < 1; i++) {
          currentLines[i] = dialogTexts[34];
        }
        game.openWindow(0, (220 - game.pager.getRowHeight()) / 2, 176, game.pager.getRowHeight());
        break;
    }
		
		//进入模式
    active = true;
    game.world.dialogOpen = true;
  }
	
  /**
   * Speech modes draw the same box as the scripted path, caption modes draw
   * currentLines[scriptIndex] centred at (88, 110), and mode 21 draws a label ending at x 88 with
   * the item name after it.
   */
  private void drawMode(Graphics g) {
    switch (mode)
		{
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
				if (textShowing) {
          //窗口变大
          game.drawWindowButton(g, 0);
          if (game.zoomDone) {
            //绘制名字框
            game.drawButton(g,  176 - game.pager.charWidth * 4 - 5, 220 - game.pager.getRowHeight() * (boxRows + 1) - 1, game.pager.charWidth * 4 + 5, game.pager.getRowHeight(), 0);
            //绘制台词
            drawText(g);
					}
				}
				break;

      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
        game.drawWindowButton(g, 2);
        if (game.zoomDone) {
          //可显示大字
          g.setColor(0xffffff);
          game.pager.drawClipped(g, currentLines[scriptIndex], 88, 110, Graphics.HCENTER | Graphics.VCENTER);
        }
        break;

      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
        if (textShowing) {
          //窗口变大
          game.drawWindowButton(g, 0);
          if (game.zoomDone) {
						//绘制名字框
						game.drawButton(g, 176 - game.pager.charWidth * 4 - 5, 220 - game.pager.getRowHeight() * (boxRows + 1) - 1, game.pager.charWidth * 4 + 5, game.pager.getRowHeight(), 0);
            //绘制台词
            drawText(g);
					}
				}
        break;

      case 21:
        game.drawWindowButton(g, 2);
        if (game.zoomDone) {
          //可显示大字
          g.setColor(0xffffff);
          game.pager.drawClipped(g, "获得道具", 88, 110, Graphics.RIGHT | Graphics.VCENTER);
          // The item name starts one character width right of x 88, just past the right-anchored
          // label.
          game.world.menu.drawItemName(g, item.kind, 88 + game.pager.charWidth, (220 - game.world.menu.itemNameImage.getHeight() / 11) / 2);
        }
        break;

      case 22:
        game.drawWindowButton(g, 2);
        if (game.zoomDone) {
          //可显示大字
          g.setColor(0xffffff);
          game.pager.drawClipped(g, currentLines[scriptIndex], 88, 110, Graphics.HCENTER | Graphics.VCENTER);
				}
        break;
    }
  }

  /**
   * Runs each tick of a talk. While text shows it types one character after the window zoom; once
   * skipLine has hidden the text, the talk ends with mode back to 0, talkVariant advanced, and
   * active and dialogOpen cleared. refreshAndWait runs after the switch in every case.
   */
  private void updateMode() {
    switch(mode)
		{
      case 0:
      case 1:
      case 2:
				if (textShowing)
				{
          if (game.zoomDone)
					{
            //进位逐显
						typeNextChar();
            game.repaint();
					}
					else{
          game.finishZoom();}
					break;
				}
				//对话回剧本
					mode = 0;
					// talkVariant cycles 0, 1, 2, 0: any value above 1 wraps to 0.
					talkVariant = talkVariant > 1 ? 0 : talkVariant + 1;
					active = false;
					game.world.dialogOpen = false;
					break;
				
			case 3:
				if(textShowing)
				{
					if(game.zoomDone)
					{
					typeNextChar();
					game.repaint();
					}
					else
					game.finishZoom();
					break;
				}
				if(game.world.stage == 0)
				{
          mode = 0;
					talkVariant = talkVariant > 1 ? 0 : talkVariant + 1;
          active = false;
          game.world.dialogOpen = false;
          // Only a talk that ends while stage is 0 runs script 15. That script sets stage to 1
          // on its final key, so it does not repeat.
          scriptId = 15;
          startScript();
				}
				else
				{
          mode = 0;
					talkVariant = talkVariant > 1 ? 0 : talkVariant + 1;
          active = false;
          game.world.dialogOpen = false;
				}
				break;
				
			//对话准备战斗
			case 4:
				if(textShowing)
				{
					if(game.zoomDone)
					{
					typeNextChar();
					game.repaint();
					}
					else
					game.finishZoom();
					break;
				}
				
				// Unlike the other talks, this does not advance talkVariant. It hands over to the
				// battle menu in a two-row window at the bottom.
				subStep = 0;
				mode = 0;
        active = false;
        game.world.dialogOpen = false;
				
				//弹出菜单
				game.openWindow(0, 220 - game.pager.getRowHeight() * 2, 176, game.pager.getRowHeight() * 2);
				game.world.menu.state = 6;
				BattleScene.menuOpen = true;
				break;
				
			case 5:
			case 6:
				if(textShowing)
				{
					if(game.zoomDone)
					{
          typeNextChar();
          game.repaint();
					}
					else
					game.finishZoom();
					
					break;
				}
				mode = 0;
        talkVariant = talkVariant > 1 ? 0 : talkVariant + 1;
        active = false;
        game.world.dialogOpen = false;
				break;	

			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
        // Caption modes only wait for the zoom here; handleKey closes them on confirm.
        if (game.zoomDone) game.refreshAndWait();
        else game.finishZoom();
        break;

      case 16:
				switch (subStep) {
        case 0:
          // Step 0 waits for the walk started in beginMode to carry the hero past x 165, then
          // stops it and types the line; step 1 types and ends the talk like modes 0 to 2.
          if (game.world.hero.posX > 165) {
            game.world.hero.stopMove();
						showText(currentLines[scriptIndex]);
            textShowing = true;
						
            subStep++;
					}
					break;

        case 1:
					if(textShowing)
					{
						if(game.zoomDone)
						{
          	typeNextChar();
          	game.repaint();
							}
						else
						game.finishZoom();
					
						break;
					}
					mode = 0;
          talkVariant = talkVariant > 1 ? 0 : talkVariant + 1;
          active = false;
          game.world.dialogOpen = false;
					break;
				}

				break;

      case 17:
				switch (subStep) {
        case 0:
          // Mode 17 stops past x 28, 18 past y 48, 19 below x 288 and 20 below y 272, each in the
          // direction its walk was started.
          if (game.world.hero.posX > 28) {
            game.world.hero.stopMove();
						showText(currentLines[scriptIndex]);
            textShowing = true;
						
            subStep++;
					}
          break;

        case 1:
					if(textShowing)
					{
						if(game.zoomDone)
						{
          	typeNextChar();
          	game.repaint();
							}
						else
						game.finishZoom();
					
						break;
					}
					mode = 0;
          talkVariant = talkVariant > 1 ? 0 : talkVariant + 1;
          active = false;
          game.world.dialogOpen = false;
					break;
				}

				break;
				
      case 18:
        switch (subStep) {
          case 0:
          if (game.world.hero.posY > 48) {
            game.world.hero.stopMove();
						showText(currentLines[scriptIndex]);
            textShowing = true;
						
            subStep++;
					}
					break;

        case 1:
					if(textShowing)
					{
						if(game.zoomDone)
						{
          	typeNextChar();
          	game.repaint();
							}
						else
						game.finishZoom();
					
						break;
					}
					mode = 0;
          talkVariant = talkVariant > 1 ? 0 : talkVariant + 1;
          active = false;
          game.world.dialogOpen = false;
					break;
				}

				break;

      case 19:
				switch (subStep) {
        case 0:
          if (game.world.hero.posX < 288) {
            game.world.hero.stopMove();
						showText(currentLines[scriptIndex]);
            textShowing = true;
						
            subStep++;
					}
          break;

        case 1:
					if(textShowing)
					{
						if(game.zoomDone)
						{
          	typeNextChar();
          	game.repaint();
							}
						else
						game.finishZoom();
					
						break;
					}
					mode = 0;
          talkVariant = talkVariant > 1 ? 0 : talkVariant + 1;
          active = false;
          game.world.dialogOpen = false;
					break;
				}

				break;

      case 20:
				switch (subStep) {
        case 0:
          if (game.world.hero.posY < 272) {
            game.world.hero.stopMove();
						showText(currentLines[scriptIndex]);
            textShowing = true;
						
            subStep++;
					}
					break;

        case 1:
					if(textShowing)
					{
						if(game.zoomDone)
						{
          	typeNextChar();
          	game.repaint();
							}
						else
						game.finishZoom();
					
						break;
					}
					mode = 0;
          talkVariant = talkVariant > 1 ? 0 : talkVariant + 1;
          active = false;
          game.world.dialogOpen = false;
					break;
				}

				break;

      case 21:
      case 22:
        if (game.zoomDone) {
					game.refreshAndWait();
				}
        else
				game.finishZoom();
        break;
    }

    //游戏刷新
    game.refreshAndWait();
  }

  /**
   * Only the confirm keys act during a talk. Speech modes pass them to skipLine while text shows;
   * once the text is gone the key is ignored and updateMode ends the talk on its next tick.
   */
  private void handleKey(int key) {
    switch (key) {
			//以下代表确认键
			case -6:
			case -5:
			case '5':
				switch(mode)
				{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					if(textShowing && !advanceRequested)
					{
					skipLine();
					return;
					}
					break;

			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
					// Captions close on confirm once zoomed; clearText also resets the window.
					if(game.zoomDone)
					{
            clearText();
						mode = 0;
						talkVariant = talkVariant > 1 ? 0 : talkVariant + 1;
            active = false;
            game.world.dialogOpen = false;
            return;
					}
					break;

				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
					if(textShowing && !advanceRequested)
					{
					skipLine();
					return;
					}
					break;

				case 21:
					if(game.zoomDone)
					{
						// The item goes to the hero, then randomItem and item are cleared so the
						// next mode 21 builds a new one; talkVariant is not advanced here.
						game.world.hero.addItem(item);
						mode = 0;
						randomItem = 0;
						item = null;
            active = false;
            game.world.dialogOpen = false;
            return;
					}
					break;

				case 22:
					if(game.zoomDone)
					{
					clearText();
					mode = 0;
					talkVariant = talkVariant > 1 ? 0 : talkVariant + 1;
          active = false;
          game.world.dialogOpen = false;
					}
					break;
				}
				break;
    }

  }

  /** 剧情中的精灵 */
  static final class Actor
  {
    /**
     * Direction constants double as sprite action indices, since setDirection passes them straight
     * to sprite.setAction.
     */
    public static final int UP = 0;
    public static final int RIGHT = 1;
    public static final int DOWN = 2;
    public static final int LEFT = 3;

    /**
     * x and y are world coordinates; the sprite is placed at them minus GameConfig.cameraX and
     * cameraY.
     */
    public int x = 0;
    public int y = 0;
    public int direction = 0;
    private boolean walking = false;
    public Sprite sprite = null;
    //行走动画计数
    private int stepFrame = 0;

    Actor(String spritePath, String imagePath) {
      sprite = new Sprite(spritePath, imagePath);
      // Loads the sprite from the two resource paths with looping turned off.
      sprite.setLooping(false);
    }

    /**
     * Drops the sprite with the rest of the state; moveTo, setDirection and render use sprite, so
     * callers null their reference right after reset.
     */
    public final void reset() {
      x = 0;
      y = 0;
      direction = 0;
      walking = false;
      sprite = null;
      stepFrame = 0;
    }

    public final void moveTo(int x, int y) {
      this.x = x;
      this.y = y;
      // World to screen: at x 68 with cameraX 20 the sprite is placed at 48.
      sprite.setPosition(this.x - GameConfig.cameraX, this.y - GameConfig.cameraY);
    }

    public final void setDirection(int direction) {
      this.direction = direction;
      sprite.setAction(this.direction);
      // Restarts at frame 0 of the new direction's animation.
      sprite.setFrame(0);
    }

    public final void render(Graphics g) {
      GraphicsUtil.resetClip(g);
      sprite.render(g);
    }

    public final void stop() {
      // Ends walking so update stops moving the actor, and shows frame 0.
      walking = false;
      sprite.setFrame(0);
    }

    public final void update() {
      // While walking it moves 4 pixels per tick in its direction and takes a new frame whenever
      // stepFrame is 0. stepFrame counts 0 to 4, so the frame changes every 5 ticks, once per 20
      // pixels.
      if (walking) {
        if (stepFrame == 0) {
          sprite.nextFrame();
        }
        switch (direction) {
          case UP:
            moveTo(x, y - 4);
            break;
          case RIGHT:
            moveTo(x + 4, y);
            break;
          case DOWN:
            moveTo(x, y + 4);
            break;
          case LEFT:
            moveTo(x - 4, y);
            break;
        }
        if (stepFrame >= 4) {
          stepFrame = 0;
        } else {
          stepFrame++;
        }
      }
    }

    //静止时按镜头位置同步精灵
    public final void followCamera() {
      // moveTo already re-places the sprite while walking, so only a still actor is re-placed for
      // a moved camera.
      if (!walking) {
        sprite.setPosition(x - GameConfig.cameraX, y - GameConfig.cameraY);
      }
    }
  }
}
