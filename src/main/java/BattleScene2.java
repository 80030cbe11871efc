/*
 * Runs a turn-based battle. loadBattle builds the enemies, images and digit arrays for the current
 * map. The scene then alternates between a menu phase, where onKey moves cursors and changes
 * menuState, and action phases, where onAction plays blocking animation loops and times a
 * two-digit key sequence that handleDigit checks. render reads the same shared flags (inMenu,
 * heroTurn, sequenceActive, attacking, showingWarning) to decide what to draw. Every action ends
 * in endTurn, which flips heroTurn, reopens the menu after the enemy turn and lets checkTurnResult
 * end the battle through finishBattle. unload releases the music slots, sprites and images.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * menuState selects the menu screen: 0 action bar, 1 target choice, 2 skill page, 3 item page, 4
 * flee attempt, 5 victory, 6 defeat. actionOrder maps bar positions 0 to 3 onto action codes 1
 * attack, 2 skill, 3 item, 4 flee. loopCount counts how many times a watched sprite has reached
 * its last frame, and it must be zero before each animation loop starts; endSequence clears it.
 * warningTimer counts the render calls left for a warning, and baseY is the y shared by the sprite
 * rows.
 */
public final class BattleScene2 extends GameScene {
  // menu selection cursor
  private int menuCursor = 0;
  // enemy cursor
  private int enemyCursor = 0;
  // skill cursor
  private int skillCursor = 0;
  // item cursor
  private int itemCursor = 0;
  // menu state
  public byte menuState = 0;
  // menu order
  private byte[] actionOrder = {
      1, 2, 3, 4
    };
  // scene background
  private Image background = null;
  // battle menu
  private Image menuImage = null;
  // menu selection
  private Image menuSelectImage = null;
  // enemy selection
  private Image enemyFocusImage = null;
  // button image
  private Image buttonImage = null;
  // number image
  private Image numberImage = null;
  // enemy count
  public int enemyCount = 0;
  // enemies
  private Enemy[] enemies = null;
  // boss mode
  private boolean bossMode = false;
  // dead enemy count
  private int deadEnemies = 0;
  // default y coordinate
  private int baseY = 130;
  // animation frame
  private int animFrame = 0;
  // animation loop count
  private byte loopCount = 0;
  // in-menu state
  public boolean inMenu = false;
  // show warning message
  private boolean showingWarning = false;
  // message timer
  private byte warningTimer = 0;
  // menu gap
  private int menuSpacing = 0;
  // menu X offset
  private int menuX = 0;
  // menu Y offset
  private int menuY = 0;
  // player's turn
  private boolean heroTurn = false;
  // dodge succeeded
  private boolean dodgeSucceeded = false;
  // sequence active state
  private boolean sequenceActive = false;
  // sequence failed
  private boolean sequenceFailed = false;
  // the hero's chosen action: 0 attack, 1 skill, 2 item
  private byte heroAction = 0;
  // expected digits
  private int[] expectedDigits = null;
  // entered digits
  private int[] enteredDigits = null;
  // digits matched
  private int digitsMatched = 0;
  // sequence digit count
  private int digitCount = 0;
  // showing damage
  private boolean attacking = false;
  // damage value
  private int damage = 0;
  // damage x
  private int damageX = 0;
  // damage y
  private int damageY = 0;
  // damage text Y offset
  private int damageOffsetY = 0;
  // animation offset
  private int animOffset = 0;
  // blood effect
  private Sprite bloodEffect = null;
  // sequence start time
  private long sequenceStartTime = 0;
  // last input time
  private long lastInputTime = 0;
  // battle music
  private MidiPlayer[] music = null;

  /**
   * Nothing is loaded here. Images, enemies and music are created when enter() calls loadBattle,
   * and unload() drops them.
   */
  public BattleScene2(GameCanvas game) {
    super(game);
  }

  // Open battle interface
  public final void enter() {
    // The boss flag is read from the world's dialog, so whatever set dialog.bossMode before this
    // scene opened decides which enemy kind appears.
    loadBattle(game.world.dialog.bossMode);
  }

  // Init battle
  private void loadBattle(boolean bossMode) {
    // This must finish before the first render or onAction, because both dereference the enemies,
    // images and digit arrays created here. It ends in reset(), which needs menuImage for the bar
    // layout, so the images are loaded first.
    this.bossMode = bossMode;
    // Load hero battle sprites
    game.world.hero.loadBattleSprites();
    // progress
    game.sceneManager.setProgress(20);
    // Dead enemy count
    deadEnemies = 0;
    // enemy count
    enemyCount = 1;
    if (this.bossMode) {
      enemyCount = 1;
    }
    enemies = new Enemy[enemyCount];
    // These setProgress calls move the loading progress shown by sceneManager from 20 up to 160.
    game.sceneManager.setProgress(40);
    try {
      // The map id picks the background and enemy kind. Map 2 uses kind 100 in both modes. Map 3
      // uses 102, or 103 in boss mode. Map 4 uses randomInRange(102, 103), or 104 in boss mode.
      // Map 5 uses randomInRange(102, 104), or 106 in boss mode. Map ids outside 2 to 5 match no
      // case, so background and enemies[0] stay unset.
      switch (MapScene.mapId) {
      case 2:
        background = Image.createImage("/battle/bk_mountain.png");
        if (!this.bossMode) {
          switch (enemyCount) {
          case 1:
            enemies[0] = new Enemy(game, 100);
            break;
          case 2:
            for (int i = 0; i < enemyCount; ++i) {
              enemies[i] = new Enemy(game, 100);
            }
            break;
          default:
            break;
          }
        } else {
          enemies[0] = new Enemy(game, 100);
        }
        break;
      case 3:
        background = Image.createImage("/battle/bk_hole.png");
        if (!this.bossMode) {
          switch (enemyCount) {
          case 1:
            enemies[0] = new Enemy(game, 102);
            break;
          case 2:
            for (int i = 0; i < enemyCount; ++i) {
              enemies[i] = new Enemy(game, 102);
            }
            break;
          default:
            break;
          }
        } else {
          enemies[0] = new Enemy(game, 103);
        }
        break;
      case 4:
        background = Image.createImage("/battle/bk_hole.png");
        if (!this.bossMode) {
          switch (enemyCount) {
          case 1:
            enemies[0] = new Enemy(game, RandomUtil.randomInRange(102, 103));
            break;
          case 2:
            for (int i = 0; i < enemyCount; ++i) {
              enemies[i] = new Enemy(game, RandomUtil.randomInRange(102, 103));
            }
            break;
          default:
            break;
          }
        } else {
          enemies[0] = new Enemy(game, 104);
        }
        break;
      case 5:
        background = Image.createImage("/battle/bk_palace.png");
        if (!this.bossMode) {
          switch (enemyCount) {
          case 1:
            enemies[0] = new Enemy(game, RandomUtil.randomInRange(102, 104));
            break;
          case 2:
            for (int i = 0; i < enemyCount; ++i) {
              enemies[i] = new Enemy(game, RandomUtil.randomInRange(102, 104));
            }
            break;
          default:
            break;
          }
        } else {
          enemies[0] = new Enemy(game, 106);
        }
        break;
      default:
        break;
      }
      // progress
      game.sceneManager.setProgress(60);
      menuImage = Image.createImage("/battle/menubattle.png");
      // progress
      game.sceneManager.setProgress(70);
      enemyFocusImage = Image.createImage("/battle/enemyfocus.png");
      // progress
      game.sceneManager.setProgress(90);
      menuSelectImage = Image.createImage("/battle/menuslt.png");
      // progress
      game.sceneManager.setProgress(100);
      buttonImage = Image.createImage("/battle/button.png");
      // progress
      game.sceneManager.setProgress(110);
      numberImage = Image.createImage("/battle/number.png");
      // progress
      game.sceneManager.setProgress(120);
    } catch (IOException e) {
      // A failed load only logs. The images after the failing one in the try block are not loaded,
      // and the remaining steps still run.
      System.out.println("load battle image error");
      e.printStackTrace();
    }
    // Both digit arrays hold four slots, which is the upper bound on the count that startSequence
    // may be given.
    expectedDigits = new int[4];
    // progress
    game.sceneManager.setProgress(130);
    enteredDigits = new int[4];
    // progress
    game.sceneManager.setProgress(140);
    // The blood sprite is shared by hits on both sides. onAction moves it next to whichever sprite
    // is struck.
    bloodEffect = new Sprite("/battle/blood.sprite", "/battle/blood.png");
    // progress
    game.sceneManager.setProgress(150);
    // Enter battle menu
    reset();
    // progress
    game.sceneManager.setProgress(160);
    // The map's music is released before three battle slots are allocated: 0 battle, 1 win, 2
    // defeat. music stays null when music is off, so every later music call is guarded by
    // GameCanvas.musicOn.
    if (GameCanvas.musicOn) {
      game.world.map.releaseMusic(MapScene.mapId);
      music = new MidiPlayer[3];
      playMusic(0);
    }
  }

  // Render interface
  public final void render(Graphics g) {
    // The background and the two bars are drawn in every case. After that, inMenu selects the menu
    // screens. Otherwise heroTurn selects the hero's action with its key prompt, and the remaining
    // case is the enemy turn with the dodge prompt.
    GraphicsUtil.resetClip(g);
    // Background
    g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
    // Hero hp
    if (game.world.hero.energy > 0) {
      // The bar width is the percentage of the maximum, so it spans 0 to 100 pixels from x 38.
      // Energy 45 of 90 gives 50 pixels. The second, darker fill covers the top 2 pixel rows of
      // the same width.
      GraphicsUtil.fillRectColor(g, 0xCF1C00, 38, 200, game.world.hero.energy * 100 / game.world.hero.maxEnergy, 5);
      GraphicsUtil.fillRectColor(g, 0x7D1100, 38, 200, game.world.hero.energy * 100 / game.world.hero.maxEnergy, 2);
    }
    // Hero mp
    if (game.world.hero.power > 0) {
      // The power bar follows the same percentage rule, 10 pixels lower.
      GraphicsUtil.fillRectColor(g, 0x48CF, 38, 210, game.world.hero.power * 100 / game.world.hero.maxPower, 5);
      GraphicsUtil.fillRectColor(g, 0x2A7D, 38, 210, game.world.hero.power * 100 / game.world.hero.maxPower, 2);
    }
    // The hero and the enemies are drawn under every menu screen. Each menuState case then draws
    // its own layer and returns.
    if (inMenu) {
      GraphicsUtil.resetClip(g);
      // Motion
      game.world.hero.battleSprite.render(g);
      // Enemy
      drawEnemies(g);
      switch (menuState) {
      case 0:
        // Battle ui
        for (int i = 0; i < 4; i++) {
          // menuImage is a strip of four option cells, each a quarter of its width. For option i
          // the clip window sits at menuX + i * menuSpacing. Because enterState sets menuSpacing
          // to exactly that quarter width, the strip's left edge stays at menuX, and cell i shows
          // through the window. With spacing 40 and menuX 8, option 2 clips x 88 to 128 and shows
          // strip pixels 80 to 120.
          if (i == menuCursor) {
            // Draw selected menu
            g.setClip(menuX + menuCursor * menuSpacing - menuSelectImage.getWidth(), menuY - menuImage.getHeight(), menuSelectImage.getWidth(), menuSelectImage.getHeight());
            g.drawImage(menuSelectImage, menuX + menuCursor * menuSpacing - menuSelectImage.getWidth(), menuY - menuImage.getHeight(),
                Graphics.TOP | Graphics.LEFT);
            // Draw selected option
            g.setClip(menuX + menuCursor * menuSpacing, menuY - menuImage.getHeight(), menuImage.getWidth() / 4, menuImage.getHeight());
            g.drawImage(menuImage, menuX + menuCursor * (menuSpacing - menuImage.getWidth() / 4), menuY - menuImage.getHeight(), Graphics.TOP | Graphics.LEFT);
          } else {
            // Draw unselected option
            g.setClip(menuX + i * menuSpacing, menuY, menuImage.getWidth() / 4, menuImage.getHeight());
            g.drawImage(menuImage, menuX + i * (menuSpacing - menuImage.getWidth() / 4), menuY, Graphics.TOP | Graphics.LEFT);
          }
        }
        return;
      case 1:
        // The focus marker steps 40 pixels per cursor from baseY - 40. With baseY 130, cursor 0 is
        // at y 90 and cursor 1 at y 130.
        g.setClip(88, baseY - 40 + enemyCursor * 40, enemyFocusImage.getWidth(), enemyFocusImage.getHeight());
        g.drawImage(enemyFocusImage, 88, baseY - 40 + enemyCursor * 40, Graphics.TOP | Graphics.LEFT);
        return;
      case 2:
        // Attack skills
        game.world.menu.drawMagicPage(g, true, skillCursor);
        // render lowers warningTimer once per call. A timer of 10 therefore shows the message for
        // ten renders and clears the flag on the eleventh.
        if (showingWarning) {
          warningTimer--;
          if (warningTimer >= 0) {
            drawMessage(g, "没有足够魔法值");
            return;
          }
          warningTimer = 0;
          showingWarning = false;
          return;
        }
        break;
      case 3:
        // Item list
        game.world.menu.drawItemPage(g, itemCursor, false, 0);
        return;
      case 4:
        // This state is only drawn after a failed flee, because a successful flee switches the
        // current scene away. When the countdown runs out, inMenu and heroTurn both drop, so the
        // next onAction plays the enemy turn.
        if (showingWarning) {
          warningTimer--;
          if (warningTimer >= 0) {
            drawMessage(g, "撤退失败");
            return;
          }
          warningTimer = 0;
          showingWarning = false;
          // Hero action
          inMenu = false;
          heroTurn = false;
          return;
        }
        break;

      case 5:
        game.drawWindow(g, 0);
        // The victory and defeat screens draw only once the window zoom has finished. Until then,
        // onAction keeps calling finishZoom.
        if (game.zoomDone) {
          game.drawFrame(g, 0, 0, 0, 176, 30);
          g.setColor(0xFFFFFF);
          game.pager.drawClipped(g, "胜利界面", 88, 15, Graphics.VCENTER | Graphics.HCENTER);
          // Gold is summed over the enemies. Each non-null drop name is centred on its own row,
          // starting two rows below y 30, by subtracting half of itemNameImage's width from x 88.
          // Without any drop, the placeholder text takes that row.
          switch (enemyCount) {
          case 1:
            game.pager.drawClipped(g, "获得纹银:" + enemies[0].gold + "两", 88, 30, Graphics.HCENTER | Graphics.TOP);
            game.pager.drawClipped(g, "获得道具:", 88, 30 + game.pager.getRowHeight(), Graphics.HCENTER | Graphics.TOP);
            if (enemies[0].drop != null) {
              game.world.menu.drawItemName(g, enemies[0].drop.kind, 88 - (game.world.menu.itemNameImage.getWidth() >> 1), 30 + (game.pager.getRowHeight() << 1));
            } else {
              game.pager.drawClipped(g, "无", 88, 30 + (game.pager.getRowHeight() << 1), Graphics.HCENTER | Graphics.TOP);
            }
            break;
          case 2:
            game.pager.drawClipped(g, "获得纹银:" + (enemies[0].gold + enemies[1].gold) + "两", 88, 30, Graphics.HCENTER | Graphics.TOP);
            game.pager.drawClipped(g, "获得道具:", 88, 30 + game.pager.getRowHeight(), Graphics.HCENTER | Graphics.TOP);
            if (enemies[0].drop == null && enemies[1].drop == null) {
              game.pager.drawClipped(g, "无", 88, 30 + (game.pager.getRowHeight() << 1), Graphics.HCENTER | Graphics.TOP);
            } else {
              if (enemies[0].drop != null) {
                game.world.menu.drawItemName(g, enemies[0].drop.kind, 88 - (game.world.menu.itemNameImage.getWidth() >> 1), 30 + (game.pager.getRowHeight() << 1));
                if (enemies[1].drop != null) {
                  game.world.menu.drawItemName(g, enemies[1].drop.kind, 88 - (game.world.menu.itemNameImage.getWidth() >> 1), 30 + game.pager.getRowHeight() * 3);
                } else {
                  return;
                }
              } else if (enemies[1].drop != null) {
                game.world.menu.drawItemName(g, enemies[1].drop.kind, 88 - (game.world.menu.itemNameImage.getWidth() >> 1), 30 + (game.pager.getRowHeight() << 1));
              } else {
                return;
              }
            }
            return;
          default:
            return;
          }
          return;
        }
        break;
      case 6:
        game.drawWindow(g, 0);
        if (game.zoomDone) {
          game.drawFrame(g, 0, 0, 0, 176, 30);
          g.setColor(0xFFFFFF);
          game.pager.drawClipped(g, "失败界面", 88, 15, Graphics.VCENTER | Graphics.HCENTER);
          // The defeat text itself was handed to the pager by finishBattle, or by onResume while
          // menuState is 6.
          game.pager.drawText(g, 2);
        }
        return;
      default:
        return;
      }
      return;
    }
    // Outside the menu with heroTurn set, onAction is playing the hero's action. Within the hero
    // turn, sequenceActive is set only during a plain attack's key window.
    if (heroTurn) {
      // Key prompt
      if (sequenceActive) {
        game.drawFrame(g, 0, 0, 0, 176, 30);
        g.setColor(0xFFFFFF);
        switch (heroAction) {
        case 0:
          // Attack tips
          game.pager.drawClipped(g, "顺序按" + expectedDigits[0] + "、" + expectedDigits[1] + "键攻击", 88, 5, Graphics.HCENTER | Graphics.TOP);
          break;
        default:
          break;
        }
        // Draw buttons
        drawSequenceSlots(g, digitCount, 88 - ((buttonImage.getWidth() >> 1) * (digitCount >> 1)), 163);
      }
      GraphicsUtil.resetClip(g);
      // Enemy
      drawEnemies(g);
      // Motion
      game.world.hero.battleSprite.render(g);
      // Attack animation
      if (attacking) {
        // onAction sets attacking for the frames of a hit. Each render moves the damage number up
        // one pixel through damageOffsetY, and onAction clears that offset afterwards. The value
        // is drawn negated, so 12 damage reads -12.
        switch (heroAction) {
        case 0:
          // Blood
          bloodEffect.render(g);
          // Hit effect
          game.world.hero.effectSprite.render(g);
          damageOffsetY--;
          // Damage value
          g.setColor(0xFF0000);
          g.drawString(String.valueOf(-damage), damageX, damageY + damageOffsetY, Graphics.TOP | Graphics.LEFT);
          return;
        // Skills 1 and 2 add the blood effect. Every skill draws the sprite at its own index in
        // skillSprites.
        case 1:
          switch (skillCursor) {
          case 1:
          case 2:
            // Blood
            bloodEffect.render(g);
            break;
          default:
            break;
          }
          // Hit effect
          game.world.hero.skillSprites[skillCursor].render(g);
          damageOffsetY--;
          // Damage value
          g.setColor(0xFF0000);
          g.drawString(String.valueOf(-damage), damageX, damageY + damageOffsetY, Graphics.TOP | Graphics.LEFT);
          return;
        // Item use shows only its effect sprite, with no damage number.
        case 2:
          // Hit effect
          game.world.hero.specialSprite.render(g);
          return;
        default:
          return;
        }
      }
      return;
    }
    // Dodging
    if (sequenceActive) {
      game.drawFrame(g, 0, 0, 0, 176, 30);
      g.setColor(0xFFFFFF);
      g.setClip(0, 0, 176, 30);
      if (dodgeSucceeded) {
        g.drawString("躲闪成功", 88, 5, Graphics.HCENTER | Graphics.TOP);
      } else {
        // Only the first two expected digits are shown, which matches the count of 2 passed by
        // every startSequence call.
        game.pager.drawClipped(g, "顺序按" + expectedDigits[0] + "、" + expectedDigits[1] + "键躲避", 88, 5, Graphics.HCENTER | Graphics.TOP);
      }
      // Draw buttons
      drawSequenceSlots(g, digitCount, 88 - ((buttonImage.getWidth() >> 1) * (digitCount >> 1)), 163);
    }
    // Here the blood and the damage number are drawn before the sprites, so the sprites cover
    // them. In the hero turn the order is the reverse.
    GraphicsUtil.resetClip(g);
    // Defense animation
    if (attacking) {
      // Blood
      bloodEffect.render(g);
      damageOffsetY--;
      // Damage value
      g.setColor(0xFF0000);
      g.drawString(String.valueOf(-damage), damageX, damageY + damageOffsetY, Graphics.TOP | Graphics.LEFT);
    }
    // Enemy
    drawEnemies(g);
    // Motion
    game.world.hero.battleSprite.render(g);
  }

  // Key input
  public final void onKey(int key) {
    // In the menu, keys move the cursors and change menuState. Outside it, only the digit key
    // codes 48 to 57, the characters '0' to '9', reach handleDigit, and only while a sequence is
    // active.
    if (inMenu) {
      switch (menuState) {
      case 0:
        switch (key) {
        // right / 6
        case -4:
        case 54:
          // The bar cursor wraps: right from 3 goes to 0, and left from 0 goes to 3.
          if (menuCursor < 3) {
            menuCursor++;
          } else {
            menuCursor = 0;
          }
          break;
        // left / 4
        case -3:
        case 52:
          if (menuCursor > 0) {
            menuCursor--;
          } else {
            menuCursor = 3;
          }
          break;
        // soft key / fire / 5
        case -6:
        case -5:
        case 53:
          // actionOrder translates the cursor position into an action code, so reordering that
          // array reorders the bar without touching this switch.
          switch (actionOrder[menuCursor]) {
          case 1:
            // Select attack
            // Find first alive enemy
            enemyCursor = 0;
            // Leaves enemyCursor on the first enemy that is not dead. If every enemy is dead it
            // wraps to 0 and logs.
            while (enemies[enemyCursor].dead) {
              enemyCursor++;
              if (enemyCursor > enemies.length - 1) {
                enemyCursor = 0;
                System.out.println("所有敌人死亡");
                break;
              }
            }
            // heroAction 0 marks a plain attack. Confirming a target in menuState 1 starts the turn.
            heroAction = 0;
            menuState = 1;
            break;
          case 2:
            // Select skill
            game.openWindow(20, 26, 136, 167);
            // heroAction 1 marks a skill. It survives the trip through target selection, so a
            // confirmed target runs the skill branch in onAction.
            heroAction = 1;
            menuState = 2;
            break;
          case 3:
            // Select item
            game.openWindow(20, 26, 136, 167);
            menuState = 3;
            break;
          case 4:
            // menuState 4 is set before the roll. Outside boss mode, a result of 50 or more from
            // randomInRange(0, 100) leaves the battle through the scene manager. A lower result,
            // or any attempt in boss mode, starts the ten-render failure message, and render then
            // hands the turn to the enemy.
            menuState = 4;
            if (!bossMode) {
              if (RandomUtil.randomInRange(0, 100) >= 50) {
                System.out.println("逃跑成功");
                // Leaving makes the scene manager the current scene with nextAction 4, the same
                // value the victory screen uses when confirmed.
                game.sceneManager.reset();
                game.sceneManager.resetOffset();
                game.currentScene = game.sceneManager;
                game.sceneManager.nextAction = 4;
              } else {
                warningTimer = 10;
                showingWarning = true;
                return;
              }
            } else {
              warningTimer = 10;
              showingWarning = true;
              return;
            }
            break;
          default:
            return;
          }
          break;
        default:
          return;
        }
        return;
      case 1:
        // Select attack target
        switch (key) {
        // down / 8
        case -2:
        // Down advances to the next enemy that is not dead. If the scan runs past the last index,
        // it stops at index 0 and logs.
        case 56:
          // Find next alive enemy
          enemyCursor++;
          if (enemyCursor > enemies.length - 1) {
            enemyCursor = 0;
          }
          while (true) {
            if (!enemies[enemyCursor].dead) {
              return;
            }
            enemyCursor++;
            if (enemyCursor > enemies.length - 1) {
              enemyCursor = 0;
              System.out.println("所有敌人死亡");
              return;
            }
          }
        // up / 2
        case -1:
        // Up moves back, wrapping from index 0 to the last index. If the scan falls below 0 again,
        // it stops at the last index and logs.
        case 50:
          // Find previous alive enemy
          enemyCursor--;
          if (enemyCursor < 0) {
            enemyCursor = enemies.length - 1;
          }
          while (true) {
            if (!enemies[enemyCursor].dead) {
              return;
            }
            enemyCursor--;
            if (enemyCursor >= 0) {
              continue;
            }
            enemyCursor = enemies.length - 1;
            System.out.println("所有敌人死亡");
            return;
          }
        // right soft key
        case -7:
          // Back
          reset();
          return;
        // Confirming leaves heroAction as it was. onAction therefore runs either the plain attack
        // or skill 1 or 2 on enemyCursor.
        case -6:
        case -5:
        case 53:
          // Hero action
          inMenu = false;
          return;
        default:
          return;
        }
      case 2:
        // Skill page keys are ignored until the window zoom finishes. The cursor wraps over
        // hero.skillCount entries, so left from 0 lands on skillCount - 1.
        if (game.zoomDone) {
          switch (key) {
          case -4:
          case 54:
            if (skillCursor < game.world.hero.skillCount - 1) {
              skillCursor++;
            } else {
              skillCursor = 0;
            }
            break;
          case -3:
          case 52:
            if (skillCursor > 0) {
              skillCursor--;
            } else {
              skillCursor = game.world.hero.skillCount - 1;
            }
            break;
          case -6:
          case -5:
          case 53:
            // Skill
            if (game.world.hero.power >= game.world.hero.skillStats[skillCursor][1]) {
              // skillStats[skill][1] is the power cost and [0] the damage, as onAction spends and
              // deals them. Without enough power the warning shows and the skill page stays open.
              // Skill 0 hits every enemy, so it skips target selection and starts the turn at
              // once.
              switch (skillCursor) {
              case 0:
                // Skill on all enemies
                // Hero action
                inMenu = false;
                return;
              case 1:
              case 2:
                // Select target
                // Find first alive enemy
                enemyCursor = 0;
                while (enemies[enemyCursor].dead) {
                  enemyCursor++;
                  if (enemyCursor > enemies.length - 1) {
                    enemyCursor = 0;
                    System.out.println("所有敌人死亡");
                    break;
                  }
                }
                menuState = 1;
                break;
              default:
                break;
              }
              return;
            }
            showingWarning = true;
            warningTimer = 10;
            return;
          case -7:
            // Back
            showingWarning = false;
            warningTimer = 0;
            reset();
            return;
          default:
            return;
          }
        }
        break;
      case 3:
        // Item keys also wait for the zoom. Right and down share one action, as do left and up.
        if (game.zoomDone) {
          switch (key) {
          case -4:
          case -2:
          case 54:
          case 56:
            // The item list length is hero.items.size(). The cursor clamps at both ends instead
            // of wrapping, and an empty list ignores the keys.
            if (game.world.hero.items.size() > 0) {
              if (itemCursor >= game.world.hero.items.size() - 1) {
                itemCursor = game.world.hero.items.size() - 1;
              } else {
                itemCursor++;
              }
            } else {
              return;
            }
            return;
          case -3:
          case -1:
          case 50:
          case 52:
            if (game.world.hero.items.size() > 0) {
              if (itemCursor <= 0) {
                itemCursor = 0;
              } else {
                itemCursor--;
              }
            } else {
              return;
            }
            return;
          case -6:
          case -5:
          case 53:
            // useItem decides whether the item can be used. Only when it returns true does the
            // turn start, with heroAction 2 and the cursor back at 0. Otherwise the item page
            // stays open.
            if (game.world.hero.items.size() > 0 && game.world.hero.useItem(itemCursor)) {
              itemCursor = 0;
              heroAction = 2;
              // Hero action
              inMenu = false;
            }
            return;
          case -7:
            // Return to menu
            reset();
            return;
          default:
            return;
          }
        }
        break;
      case 5:
        // Gold and drops are added to the hero when the victory screen is confirmed, not when it
        // opens. Control then passes to the scene manager with nextAction 4.
        if (game.zoomDone) {
          switch (key) {
          case -6:
          case -5:
          case 53:
            // Collect silver and items
            switch (enemyCount) {
            case 1:
              if (enemies[0].drop != null) {
                game.world.hero.addItem(enemies[0].drop);
              }
              game.world.hero.gold += enemies[0].gold;
              break;
            case 2:
              if (enemies[0].drop == null && enemies[1].drop == null) {
                break;
              }
              if (enemies[0].drop != null) {
                game.world.hero.addItem(enemies[0].drop);
              }
              game.world.hero.gold += enemies[0].gold;
              if (enemies[1].drop != null) {
                game.world.hero.addItem(enemies[1].drop);
              }
              game.world.hero.gold += enemies[1].gold;
              break;
            default:
              break;
            }
            game.sceneManager.reset();
            game.sceneManager.resetOffset();
            game.currentScene = game.sceneManager;
            game.sceneManager.nextAction = 4;
            return;
          default:
            return;
          }
        }
        break;
      case 6:
        // Lose menu
        if (game.zoomDone) {
          switch (key) {
          case -6:
          case -5:
          case 53:
            // Release music
            if (GameCanvas.musicOn) {
              releaseMusic();
              game.sceneManager.setProgress(2);
            }
            game.sceneManager.reset();
            game.sceneManager.resetOffset();
            game.currentScene = game.sceneManager;
            game.sceneManager.nextAction = 5;
            return;
          default:
            return;
          }
        }
        break;
      default:
        return;
      }
      return;
    }
    if (heroTurn) {

      // In the hero's turn only a plain attack opens a sequence, so digits reach handleDigit only
      // during that window.
      if (sequenceActive && key >= 48 && key <= 57) {
        handleDigit(key);
      }
      return;
    }
    // Attack & defense sequence
    if (sequenceActive && key >= 48 && key <= 57) {
      handleDigit(key);
    }
  }

  // Match keys
  private void handleDigit(int key) {
    // A digit key code becomes its value by subtracting '0', and that value is compared with the
    // expected digit at position digitsMatched. With 3 then 7 expected, key 51 gives 3 and matched
    // becomes 1, and key 55 gives 7 and matched becomes 2, which ends the wait in onAction. A
    // wrong digit sets sequenceFailed and zeroes digitsMatched, and later keys are ignored until
    // endSequence.
    if (!sequenceActive) {
      return;
    }
    if (heroTurn) {
      // The hero branch stamps the key time itself. A press later than 2500 ms after startSequence
      // is not counted, even if the polling loop has not noticed the timeout yet.
      lastInputTime = System.currentTimeMillis();
      switch (heroAction) {
      case 0:
        // Within time limit
        if (lastInputTime - sequenceStartTime <= 2500 && digitsMatched < 2) {
          // Check result
          if (!sequenceFailed) {
            enteredDigits[digitsMatched] = key - '0';
            // Correct key
            if (enteredDigits[digitsMatched] == expectedDigits[digitsMatched]) {
              digitsMatched++;
            } else {
              digitsMatched = 0;
              sequenceFailed = true;
            }
          } else {
            return;
          }
        }
        break;
      default:
        break;
      }
      return;
    }
    // In the enemy turn the limit is 2500 ms, measured with lastInputTime as last set by the
    // polling loop in onAction, because this branch does not update it.
    if (!heroTurn && lastInputTime - sequenceStartTime <= 2500 && digitsMatched < 2) {
      // Check result
      if (!sequenceFailed) {
        enteredDigits[digitsMatched] = key - '0';
        // Correct key
        if (enteredDigits[digitsMatched] == expectedDigits[digitsMatched]) {
          digitsMatched++;
        } else {
          digitsMatched = 0;
          sequenceFailed = true;
        }
      }
    }
  }

  // Key release
  public final void onKeyUp(int key) {

  }

  // Update battle
  public final void onAction() {
    // With the menu open, each call advances one frame and returns. Otherwise it plays a whole
    // turn synchronously, looping over refreshAndWait until the animations finish, and then calls
    // endTurn. Keys delivered to onKey during those loops are what change digitsMatched and
    // sequenceFailed.
    if (inMenu) {
      // Basic animation
      tickAnimations();
      switch (menuState) {
      case 0:
      case 1:
      case 4:
        // In states 0, 1 and 4, a call only advances the sprites and waits through refreshAndWait.
        // The key handler makes every state change.
        game.refreshAndWait();
        return;
      case 2:
      case 3:
      case 5:
      case 6:
        // States 2, 3, 5 and 6 open a zoom window. Until game.zoomDone is set, finishZoom runs
        // instead of the plain wait.
        if (game.zoomDone) {
          game.refreshAndWait();
        } else {
          game.finishZoom();
        }
        return;
      default:
        return;
      }
    }
    // Animation during attack
    if (heroTurn) {
      switch (heroAction) {
      case 0:
        // Position sprites
        positionEnemy(enemyCursor);
        // Wait
        for (int i = 0; i < 10; i++) {
          // Basic animation
          tickAnimations();
          game.refreshAndWait();
        }

        // Ten idle frames pass before this call, so the 2500 ms window starts only after the
        // pause. lastInputTime is still 0 from endSequence, which makes the difference negative,
        // so the poll condition holds on its first check.
        startSequence(2);

        // Polls until 2500 ms pass, both digits match or one is wrong. Only onKey changes
        // digitsMatched and sequenceFailed, so this loop ends early only on key events arriving
        // while it runs. Each pass advances only the target's sprite.
        while (lastInputTime - sequenceStartTime <= 2500 && digitsMatched < 2 && !sequenceFailed) {
          lastInputTime = System.currentTimeMillis();
          enemies[enemyCursor].sprite.nextFrame();
          game.refreshAndWait();
        }

        // Only a complete, correct sequence lands the hit. A timeout or a wrong digit skips
        // straight to endSequence with no damage dealt.
        if (digitsMatched == 2 && !sequenceFailed) {
          // Hit target
          attacking = true;
          // Damage
          damage = game.world.hero.damage;
          // Decrease hp
          enemies[enemyCursor].hp -= damage;
          // Damage text position
          damageX = enemies[enemyCursor].posX;
          damageY = enemies[enemyCursor].posY - enemies[enemyCursor].height;
          // The hit effect sits at the enemy's mid height, while the number starts at its top.
          // Both use the enemy's posX.
          game.world.hero.effectSprite.setPosition(damageX, enemies[enemyCursor].posY - (enemies[enemyCursor].height >> 1));
          game.world.hero.battleSprite.setAction(1);
          enemies[enemyCursor].sprite.setAction(2);
          // The hit plays until the hero's attack animation has reached its last frame twice. Each
          // time, the frame is reset to 0 and loopCount rises. animOffset grows by one per frame
          // and pushes the target and the blood left. Kinds 103 and 106 start at 88 minus half
          // their width, other kinds at 88 minus their full width.
          while (loopCount < 2) {
            bloodEffect.nextFrame();
            animOffset++;
            if (enemies[enemyCursor].kind == 103 || enemies[enemyCursor].kind == 106) {
              enemies[enemyCursor].sprite.setPosition(88 - animOffset - (enemies[enemyCursor].width >> 1), baseY);
            } else {
              enemies[enemyCursor].sprite.setPosition(88 - enemies[enemyCursor].width - animOffset, baseY);
            }
            bloodEffect.setPosition(damageX - animOffset, damageY + 20);
            game.world.hero.effectSprite.nextFrame();
            tickAnimations();
            game.refreshAndWait();
            animFrame = game.world.hero.battleSprite.currentFrame;
            if (animFrame == game.world.hero.battleSprite.frameCount() - 1) {
              animFrame = 0;
              game.world.hero.battleSprite.setFrame(animFrame);
              loopCount++;
            }
          }
          // The sprites return to action 0, and positionEnemy restores the meeting positions
          // before the damage fields are cleared for the next hit.
          game.world.hero.battleSprite.setAction(0);
          enemies[enemyCursor].sprite.setAction(0);
          // Reset positions
          positionEnemy(enemyCursor);
          attacking = false;
          damage = 0;
          damageX = 0;
          damageY = 0;
          damageOffsetY = 0;
          animOffset = 0;
        }
        // Clear sequence
        endSequence();
        break;
      case 1:
        // Skill turns wait ten frames and then branch by skill. None of them opens a key sequence,
        // so the cast always lands once started.
        for (int i = 0; i < 10; i++) {
          // Basic animation
          tickAnimations();
          game.refreshAndWait();
        }

        switch (skillCursor) {
        case 0:
          game.world.hero.battleSprite.setAction(4);
          while (loopCount < 1) {
            tickAnimations();
            game.refreshAndWait();
            animFrame = game.world.hero.battleSprite.currentFrame;
            if (animFrame == game.world.hero.battleSprite.frameCount() - 1) {
              animFrame = 0;
              game.world.hero.battleSprite.setFrame(animFrame);
              loopCount++;
            }
          }
          game.world.hero.battleSprite.setAction(0);
          // endSequence resets loopCount, which the cast loop just raised to 1, so the hit loop
          // below can run.
          endSequence();
          attacking = true;
          // Damage and power cost come from skillStats at the skill's index, slots 0 and 1. Power
          // is spent only after the cast animation has played.
          damage = game.world.hero.skillStats[skillCursor][0];
          // Cost mp per cast
          game.world.hero.power -= game.world.hero.skillStats[skillCursor][1];
          for (int i = 0; i < enemyCount; i++) {
            enemies[i].hp -= damage;
          }
          damageX = 88;
          damageY = baseY;
          game.world.hero.skillSprites[skillCursor].setPosition(damageX, enemies[enemyCursor].posY - (enemies[enemyCursor].height >> 1));
          game.world.hero.skillSprites[skillCursor].setFrame(0);
          // Hurt animation
          for (int i = 0; i < enemyCount; i++) {
            enemies[i].sprite.setAction(2);
          }
          // The enemies slide left from half their width by animOffset; two enemies keep 40 pixels
          // between them around baseY. The loop ends after one full cycle of the skill sprite.
          while (loopCount < 1) {
            animOffset++;
            switch (enemyCount) {
            case 1:
              enemies[0].setPosition((enemies[0].width >> 1) - animOffset, baseY);
              break;
            case 2:
              for (int i = 0; i < enemyCount; i++) {
                enemies[i].setPosition((enemies[i].width >> 1) - animOffset, baseY - 20 + i * 40);
              }
              break;
            default:
              break;
            }
            game.world.hero.skillSprites[skillCursor].nextFrame();
            tickAnimations();
            game.refreshAndWait();
            animFrame = game.world.hero.skillSprites[skillCursor].currentFrame;
            if (animFrame == game.world.hero.skillSprites[skillCursor].frameCount() - 1) {
              animFrame = 0;
              game.world.hero.skillSprites[skillCursor].setFrame(0);
              loopCount++;
            }
          }
          game.world.hero.battleSprite.setAction(0);
          for (int i = 0; i < enemyCount; i++) {
            enemies[i].sprite.setAction(0);
          }
          attacking = false;
          damage = 0;
          damageX = 0;
          damageY = 0;
          damageOffsetY = 0;
          animOffset = 0;
          break;
        case 1:

          // Skill 1 strikes only enemyCursor. Its sprite starts at x 0 at the enemy's mid height,
          // and the hit loop ends after one cycle of the skill sprite.
          positionEnemy(enemyCursor);
          game.world.hero.battleSprite.setAction(4);
          while (loopCount < 1) {
            tickAnimations();
            game.refreshAndWait();
            animFrame = game.world.hero.battleSprite.currentFrame;
            if (animFrame == game.world.hero.battleSprite.frameCount() - 1) {
              animFrame = 0;
              game.world.hero.battleSprite.setFrame(animFrame);
              loopCount++;
            }
          }
          game.world.hero.battleSprite.setAction(0);
          endSequence();
          // Hit target
          attacking = true;
          damage = game.world.hero.skillStats[skillCursor][0];
          // Cost mp per cast
          game.world.hero.power -= game.world.hero.skillStats[skillCursor][1];
          // Decrease hp
          enemies[enemyCursor].hp -= damage;
          // Damage text position
          damageX = enemies[enemyCursor].posX;
          damageY = enemies[enemyCursor].posY - enemies[enemyCursor].height;
          // Skill location
          game.world.hero.skillSprites[skillCursor].setPosition(0, enemies[enemyCursor].posY - (enemies[enemyCursor].height >> 1));
          game.world.hero.skillSprites[skillCursor].setFrame(0);
          // Hurt animation
          enemies[enemyCursor].sprite.setAction(2);
          while (loopCount < 1) {
            bloodEffect.nextFrame();
            animOffset++;
            if (enemies[enemyCursor].kind == 103 || enemies[enemyCursor].kind == 106) {
              enemies[enemyCursor].sprite.setPosition(88 - animOffset - (enemies[enemyCursor].width >> 1), baseY);
            } else {
              enemies[enemyCursor].sprite.setPosition(88 - enemies[enemyCursor].width - animOffset, baseY);
            }
            bloodEffect.setPosition(damageX - animOffset, damageY + 20);
            game.world.hero.skillSprites[skillCursor].nextFrame();
            tickAnimations();
            game.refreshAndWait();
            animFrame = game.world.hero.skillSprites[skillCursor].currentFrame;
            if (animFrame == game.world.hero.skillSprites[skillCursor].frameCount() - 1) {
              animFrame = 0;
              game.world.hero.skillSprites[skillCursor].setFrame(0);
              loopCount++;
            }
          }
          game.world.hero.battleSprite.setAction(0);
          enemies[enemyCursor].sprite.setAction(0);
          positionEnemy(enemyCursor);
          attacking = false;
          damage = 0;
          damageX = 0;
          damageY = 0;
          damageOffsetY = 0;
          animOffset = 0;
          break;
        case 2:
          // Skill 2 casts, then plays action 1 of its sprite on the target for three cycles. After
          // endSequence zeroes loopCount, action 0 plays one more cycle while the target is pushed
          // back.
          positionEnemy(enemyCursor);
          game.world.hero.battleSprite.setAction(4);
          while (loopCount < 1) {
            tickAnimations();
            game.refreshAndWait();
            animFrame = game.world.hero.battleSprite.currentFrame;
            if (animFrame == game.world.hero.battleSprite.frameCount() - 1) {
              animFrame = 0;
              game.world.hero.battleSprite.setFrame(animFrame);
              loopCount++;
            }
          }
          game.world.hero.battleSprite.setAction(0);
          endSequence();
          // Hit target
          attacking = true;
          damage = game.world.hero.skillStats[skillCursor][0];
          // Cost mp per cast
          game.world.hero.power -= game.world.hero.skillStats[skillCursor][1];
          // Decrease hp
          enemies[enemyCursor].hp -= damage;
          // Damage text position
          damageX = enemies[enemyCursor].posX;
          damageY = enemies[enemyCursor].posY - enemies[enemyCursor].height;
          // Hurt animation
          enemies[enemyCursor].sprite.setAction(2);
          // Skill location
          game.world.hero.skillSprites[skillCursor].setAction(1);
          game.world.hero.skillSprites[skillCursor].setPosition(damageX, enemies[enemyCursor].posY);
          while (loopCount < 3) {
            bloodEffect.nextFrame();
            bloodEffect.setPosition(damageX, damageY + 20);
            game.world.hero.skillSprites[skillCursor].nextFrame();
            tickAnimations();
            game.refreshAndWait();
            animFrame = game.world.hero.skillSprites[skillCursor].currentFrame;
            if (animFrame == game.world.hero.skillSprites[skillCursor].frameCount() - 1) {
              animFrame = 0;
              game.world.hero.skillSprites[skillCursor].setFrame(0);
              loopCount++;
            }
          }
          game.world.hero.skillSprites[skillCursor].setAction(0);
          // This endSequence zeroes loopCount between the two skill loops. Without it, the second
          // loop, which needs loopCount below 1, would not run.
          endSequence();
          // Skill location
          game.world.hero.skillSprites[skillCursor].setPosition(damageX, enemies[enemyCursor].posY - (enemies[enemyCursor].height >> 1));
          while (loopCount < 1) {
            bloodEffect.nextFrame();
            animOffset++;
            if (enemies[enemyCursor].kind == 103 || enemies[enemyCursor].kind == 106) {
              enemies[enemyCursor].sprite.setPosition(88 - animOffset - (enemies[enemyCursor].width >> 1), baseY);
            } else {
              enemies[enemyCursor].sprite.setPosition(88 - enemies[enemyCursor].width - animOffset, baseY);
            }
            bloodEffect.setPosition(damageX - animOffset, damageY + 20);
            game.world.hero.skillSprites[skillCursor].nextFrame();
            tickAnimations();
            game.refreshAndWait();
            animFrame = game.world.hero.skillSprites[skillCursor].currentFrame;
            if (animFrame == game.world.hero.skillSprites[skillCursor].frameCount() - 1) {
              animFrame = 0;
              game.world.hero.skillSprites[skillCursor].setFrame(0);
              loopCount++;
            }
          }
          game.world.hero.battleSprite.setAction(0);
          enemies[enemyCursor].sprite.setAction(0);
          positionEnemy(enemyCursor);
          attacking = false;
          damage = 0;
          damageX = 0;
          damageY = 0;
          damageOffsetY = 0;
          animOffset = 0;
          break;
        default:
          break;
        }
        endSequence();
        break;
      case 2:
        // Item use
        game.world.hero.battleSprite.setAction(4);
        while (loopCount < 1) {
          tickAnimations();
          game.refreshAndWait();
          animFrame = game.world.hero.battleSprite.currentFrame;
          if (animFrame == game.world.hero.battleSprite.frameCount() - 1) {
            animFrame = 0;
            game.world.hero.battleSprite.setFrame(animFrame);
            loopCount++;
          }
        }
        game.world.hero.battleSprite.setAction(0);
        endSequence();

      default:
        break;
      }
    } else {
      // Enemy turn
      switch (enemyCount) {
      case 1:

        placeSprites(true);
        placeSprites(false);
        // Wait
        for (int i = 0; i < 10; i++) {
          // Basic animation
          tickAnimations();
          game.refreshAndWait();
        }
        // Position sprites
        positionEnemy(enemyCursor);

        startSequence(2);

        while (lastInputTime - sequenceStartTime <= 2500 && digitsMatched < 2 && !sequenceFailed) {
          lastInputTime = System.currentTimeMillis();
          game.world.hero.battleSprite.nextFrame();
          game.refreshAndWait();
        }

        // On a dodge the enemy still plays its attack action twice, but no damage is taken. The
        // loop counts passes through the enemy sprite's last frame.
        if (digitsMatched == 2 && !sequenceFailed) {
          dodgeSucceeded = true;
          game.world.hero.battleSprite.setAction(0);
          enemies[enemyCursor].sprite.setAction(1);
          while (loopCount < 2) {
            tickAnimations();
            game.refreshAndWait();
            animFrame = enemies[enemyCursor].sprite.currentFrame;
            if (animFrame == enemies[enemyCursor].sprite.frameCount() - 1) {
              animFrame = 0;
              enemies[enemyCursor].sprite.setFrame(animFrame);
              loopCount++;
            }
          }
          enemies[enemyCursor].sprite.setAction(0);
          dodgeSucceeded = false;
        } else {
          // Attacked
          attacking = true;
          // Damage
          damage = enemies[enemyCursor].damage;
          // Reduce hp
          game.world.hero.energy -= damage;
          // Damage text position
          damageX = game.world.hero.battleX;
          // Energy was just reduced by the enemy's damage and may go below zero, which
          // checkTurnResult treats as defeat. The number is drawn 20 px above the hero's body.
          damageY = game.world.hero.battleY - game.world.hero.bodySize - 20;
          game.world.hero.battleSprite.setAction(2);
          enemies[enemyCursor].sprite.setAction(1);
          // The hero is pushed right by animOffset each frame, with the blood following, until the
          // enemy's attack animation has reached its last frame twice.
          while (loopCount < 2) {
            bloodEffect.nextFrame();
            animOffset++;
            game.world.hero.setBattlePosition(88 + game.world.hero.frameSize + animOffset, baseY);
            bloodEffect.setPosition(damageX + animOffset, damageY + 20);
            tickAnimations();
            game.refreshAndWait();
            animFrame = enemies[enemyCursor].sprite.currentFrame;
            if (animFrame == enemies[enemyCursor].sprite.frameCount() - 1) {
              animFrame = 0;
              enemies[enemyCursor].sprite.setFrame(animFrame);
              loopCount++;
            }
          }
          game.world.hero.battleSprite.setAction(0);
          enemies[enemyCursor].sprite.setAction(0);
          // Reset positions
          positionEnemy(enemyCursor);
          attacking = false;
          damage = 0;
          damageX = 0;
          damageY = 0;
          damageOffsetY = 0;
          animOffset = 0;
        }
        // Clear sequence
        endSequence();
        break;
      case 2:
        // With two enemies, each one that is not dead attacks in turn, each with its own dodge
        // sequence.
        for (int i = 0; i < enemyCount; i++) {
          // Each alive enemy attacks
          if (!enemies[i].dead) {
            placeSprites(true);
            placeSprites(false);
            // Wait
            for (int j = 0; j < 10; j++) {
              // Basic animation
              tickAnimations();
              game.refreshAndWait();
            }
            // Position sprites
            positionEnemy(i);

            // Each attacker gets a fresh sequence. endSequence below clears the digits, the timer
            // and loopCount before the next enemy attacks.
            startSequence(2);

            while (lastInputTime - sequenceStartTime <= 2500 && digitsMatched < 2 && !sequenceFailed) {
              lastInputTime = System.currentTimeMillis();
              game.world.hero.battleSprite.nextFrame();
              game.refreshAndWait();
            }

            if (digitsMatched == 2 && !sequenceFailed) {
              dodgeSucceeded = true;
              game.world.hero.battleSprite.setAction(0);
              enemies[i].sprite.setAction(1);
              while (loopCount < 2) {
                tickAnimations();
                game.refreshAndWait();
                animFrame = enemies[i].sprite.currentFrame;
                if (animFrame == enemies[i].sprite.frameCount() - 1) {
                  animFrame = 0;
                  enemies[i].sprite.setFrame(animFrame);
                  loopCount++;
                }
              }
              enemies[i].sprite.setAction(0);
              dodgeSucceeded = false;
            } else {
              // Attacked
              attacking = true;
              // Damage
              damage = enemies[i].damage;
              // Reduce hp
              game.world.hero.energy -= damage;
              damageX = game.world.hero.battleX;
              damageY = game.world.hero.battleY - game.world.hero.bodySize - 20;
              bloodEffect.setPosition(damageX, damageY + 20);
              game.world.hero.battleSprite.setAction(2);
              enemies[i].sprite.setAction(1);
              while (loopCount < 2) {
                bloodEffect.nextFrame();
                animOffset++;
                game.world.hero.setBattlePosition(88 + game.world.hero.frameSize + animOffset, baseY);
                bloodEffect.setPosition(damageX + animOffset, damageY + 20);
                tickAnimations();
                game.refreshAndWait();
                animFrame = enemies[i].sprite.currentFrame;
                if (animFrame == enemies[i].sprite.frameCount() - 1) {
                  animFrame = 0;
                  enemies[i].sprite.setFrame(animFrame);
                  loopCount++;
                }
              }
              game.world.hero.battleSprite.setAction(0);
              enemies[i].sprite.setAction(0);
              attacking = false;
              damage = 0;
              damageX = 0;
              damageY = 0;
              damageOffsetY = 0;
              animOffset = 0;
            }
            endSequence();
          }
        }
      default:
        break;
      }
    }
    // Every path ends the turn here, including a failed attack sequence and a failed flee.
    endTurn();
  }

  /**
   * Draws a one-row frame across the top, as tall as the pager's row height plus 5, and centres
   * the message inside it.
   */
  private void drawMessage(Graphics g, String message) {
    game.drawFrame(g, 0, 0, 0, 176, game.pager.getRowHeight() + 5);
    GraphicsUtil.resetClip(g);
    // Set font color
    g.setColor(0xFFFFFF);
    game.pager.drawClipped(g, message, 88, (game.pager.getRowHeight() >> 1) + 2, Graphics.VCENTER | Graphics.HCENTER);
  }

  /**
   * Ten animated frames keep the last pose visible before the turn flips. The result check runs
   * last, so a menu state set by finishBattle overrides the one reset() set.
   */
  private void endTurn() {
    // Wait
    for (int i = 0; i < 10; i++) {
      // Basic animation
      tickAnimations();
      game.refreshAndWait();
    }

    // Turn complete, from attack to defense
    if (heroTurn) {
      // heroTurn true means the hero's turn. After the hero acts the flag drops and the next
      // onAction runs the enemy turn; after the enemy turn the action menu opens again.
      heroTurn = false;
    } else {
      // From defense to attack
      heroTurn = true;
      reset();
    }
    checkTurnResult();
  }

  /**
   * Dead enemies are recounted from scratch every turn. deadEnemies is zeroed at the end, and
   * enemies already dead still have hp at or below zero, so they are counted again. With two
   * enemies at hp 0 and 5 the count is 1 and the battle continues. Victory is checked before the
   * hero's energy, so if both sides fall in the same turn, the battle is won.
   */
  private void checkTurnResult() {
    System.out.println("主角HP:" + game.world.hero.energy);
    for (int i = 0; i < enemyCount; i++) {
      if (enemies[i].hp <= 0) {
        System.out.println(i + "敌人HP:" + enemies[i].hp);
        // An enemy whose hp is zero or below gets dead set to true. drawEnemies, target search
        // and the enemy turn all skip dead enemies, so this one flag removes it everywhere.
        enemies[i].dead = true;
        deadEnemies++;
      }
    }

    // All enemies dead
    if (deadEnemies == enemyCount) {
      // finishBattle sets menuState 5 or 6 with inMenu true. The next onAction calls then finish
      // the window zoom, and keys go to the result screen.
      finishBattle(true);
    } else if (game.world.hero.energy <= 0) {
      // Hero died
      game.world.hero.battleSprite.setAction(3);
      finishBattle(false);
    }
    deadEnemies = 0;
  }

  /**
   * Only enemies that are not dead are drawn.
   */
  private void drawEnemies(Graphics g) {
    // Counts other than 1 and 2 draw no enemies.
    switch (enemyCount) {
    case 1:
      if (!enemies[0].dead) {
        enemies[0].sprite.render(g);
      }
      return;
    case 2:
      for (int i = 0; i < enemyCount; i++) {
        if (!enemies[i].dead) {
          enemies[i].sprite.render(g);
        }
      }
      return;
    default:
      return;
    }
  }

  // Start new sequence
  private void startSequence(int count) {
    // count must not exceed 4, the length of both digit arrays. Each expected digit comes from
    // randomInRange(0, 9) independently, so digits may repeat.
    sequenceActive = true;
    digitCount = count;
    for (int i = 0; i < digitCount; ++i) {
      expectedDigits[i] = RandomUtil.randomInRange(0, 9);
    }
    sequenceStartTime = System.currentTimeMillis();
  }

  // End sequence
  private void endSequence() {
    // Resets everything a sequence or an animation loop touches, including loopCount and
    // animFrame. That is why onAction calls it between loops as well as after them. Only the first
    // digitCount slots are cleared, which are the ones startSequence fills.
    sequenceActive = false;
    sequenceFailed = false;
    for (int i = 0; i < digitCount; ++i) {
      expectedDigits[i] = 0;
      enteredDigits[i] = 0;
    }
    digitCount = 0;
    digitsMatched = 0;
    loopCount = 0;
    animFrame = 0;
    sequenceStartTime = 0;
    lastInputTime = 0;
  }

  // Draw sequence buttons
  private void drawSequenceSlots(Graphics g, int count, int startX, int startY) {
    // A slot clips a window half as wide as buttonImage. Matched slots show the image's right half
    // and the rest its left half. numberImage is split into ten cells of width / 10, and shifting
    // it left by the digit times the cell width puts that digit in the clip above the button: a
    // 100-pixel strip gives digit 7 a shift of 70. Callers start at 88 minus half a button times
    // count / 2, so a 40-pixel button with count 2 gives slots at 68 and 88.
    for (int i = 0; i < count; ++i) {
      if (i < digitsMatched) {
        g.setClip(startX + i * (buttonImage.getWidth() >> 1), startY, buttonImage.getWidth() >> 1, buttonImage.getHeight());
        g.drawImage(buttonImage, startX + (i - 1) * (buttonImage.getWidth() >> 1), startY, Graphics.TOP | Graphics.LEFT);
      } else {
        g.setClip(startX + i * (buttonImage.getWidth() >> 1), startY, buttonImage.getWidth() >> 1, buttonImage.getHeight());
        g.drawImage(buttonImage, startX + i * (buttonImage.getWidth() >> 1), startY, Graphics.TOP | Graphics.LEFT);
      }
      g.setClip(startX + i * (buttonImage.getWidth() >> 1) + (buttonImage.getWidth() >> 2) - (numberImage.getWidth() / 10 >> 1), startY - numberImage.getHeight(),
          numberImage.getWidth() / 10, numberImage.getHeight() << 1);
      g.drawImage(numberImage, startX + i * (buttonImage.getWidth() >> 1) + (buttonImage.getWidth() >> 2) - (numberImage.getWidth() / 10 >> 1) - expectedDigits[i]
          * (numberImage.getWidth() / 10), startY - 5, Graphics.TOP | Graphics.LEFT);
    }
  }

  // Animate sprites
  private void tickAnimations() {
    // Dead enemies keep animating, but drawEnemies hides them.
    game.world.hero.battleSprite.nextFrame();
    // Advances one frame of the hero and of every enemy sprite, dead or not.
    for (int i = 0; i < enemyCount; i++) {
      enemies[i].sprite.nextFrame();
    }
  }

  // Sprite location based on turn
  private void positionEnemy(int i) {
    // Moves the hero and enemy i to the meeting positions around x 88, with the hero frameSize to
    // its right. Kinds 103 and 106 go to 88 minus half their width, other kinds to 88 minus their
    // full width. With two enemies, placeSprites(false) first sends both back to their rows, and
    // then enemy i alone moves in at baseY.
    if (enemies[i].kind == 103 || enemies[i].kind == 106) {
      // Hero
      game.world.hero.setBattlePosition(88 + game.world.hero.frameSize, baseY);
      // Enemy
      enemies[i].setPosition(88 - (enemies[i].width >> 1), baseY);
    } else {
      // Hero
      game.world.hero.setBattlePosition(88 + game.world.hero.frameSize, baseY);
      // Enemy
      switch (enemyCount) {
      case 1:
        enemies[i].setPosition(88 - enemies[i].width, baseY);
        return;
      case 2:
        placeSprites(false);
        enemies[i].setPosition(88 - enemies[i].width, baseY);
        return;
      default:
        return;
      }
    }
  }

  // Hero and enemy position
  private void placeSprites(boolean hero) {
    // Start positions: the hero at 176 minus frameSize, the enemies at x equal to half their
    // width. Two enemies sit 20 above and 20 below baseY, which is 110 and 150 with baseY 130.
    if (hero) {
      game.world.hero.setBattlePosition(176 - game.world.hero.frameSize, baseY);
    } else {
      // Enemy
      switch (enemyCount) {
      case 1:
        enemies[0].setPosition(enemies[0].width >> 1, baseY);
        return;
      case 2:
        for (int i = 0; i < enemyCount; i++) {
          enemies[i].setPosition(enemies[i].width >> 1, baseY - 20 + i * 40);
        }
        break;
      default:
        break;
      }
    }
  }

  // Back to battle menu
  private void reset() {
    // Opens the action bar. enterState(0) also sets heroTurn and inMenu, so this one call serves a
    // sub-menu's back key, the load and the return after the enemy turn.
    enterState(0);
  }

  // Switch back to menu
  private void enterState(int result) {
    // Shared by the bar, victory and defeat. It clears every cursor, recomputes the bar layout
    // from menuImage, sends the sprites to their start positions, and maps result 0, 1 or 2 to
    // menuState 0, 5 or 6.
    heroTurn = true;
    inMenu = true;
    menuCursor = 0;
    enemyCursor = 0;
    skillCursor = 0;
    itemCursor = 0;
    // menuSpacing is a quarter of the bar image width, and menuX centres the four cells in 176
    // pixels. A 160-pixel image gives spacing 40 and menuX (176 - 160) >> 1 = 8.
    menuSpacing = menuImage.getWidth() / 4;
    menuX = (176 - (menuSpacing * 4)) >> 1;
    menuY = menuImage.getHeight();
    placeSprites(true);
    placeSprites(false);
    switch (result) {
    case 0:
      menuState = 0;
      return;
    case 1:
      // win
      menuState = 5;
      return;
    case 2:
      // lose
      menuState = 6;
    default:
      break;
    }
  }

  // End battle
  private void finishBattle(boolean victory) {
    // Swaps the battle track for the win or defeat track, opens a full 176 by 220 window whose
    // zoom onAction then completes, and switches the menu to the matching result screen.
    if (victory) {
      if (GameCanvas.musicOn) {
        // Stop music
        stopMusic(0);
        // Victory music
        playMusic(1);
      }
      game.openWindow(0, 0, 176, 220);
      enterState(1);
    } else {
      if (GameCanvas.musicOn) {
        // Stop music
        stopMusic(0);
        // Lose music
        playMusic(2);
      }
      game.openWindow(0, 0, 176, 220);
      // The lose text is handed to the pager here and again in onResume() while menuState is 6.
      game.pager.setText("重任在身!不可放弃!请大侠重新来过!*确认键返回主菜单", 15, 110 - game.pager.getRowHeight(), 146, 5, false);
      enterState(2);
    }
  }

  // Cleanup
  public final void unload() {
    // Music goes first. The setProgress calls then report teardown progress from 10 to 140 while
    // references are dropped.
    if (GameCanvas.musicOn) {
      // Music is released first, then the battle sprites that loadBattle loaded. After this, every
      // enemy slot and image is gone, so enter() must run loadBattle again before the scene
      // renders.
      releaseMusic();
      game.sceneManager.setProgress(2);
    }
    // Cleanup
    game.world.hero.releaseBattleSprites();
    game.sceneManager.setProgress(10);
    bloodEffect = null;
    game.sceneManager.setProgress(20);
    for (int i = 0; i < enemyCount; i++) {
      enemies[i] = null;
    }
    game.sceneManager.setProgress(30);
    enemies = null;
    expectedDigits = null;
    enteredDigits = null;
    game.sceneManager.setProgress(40);
    background = null;
    menuImage = null;
    game.sceneManager.setProgress(50);
    enemyFocusImage = null;
    game.sceneManager.setProgress(60);
    menuSelectImage = null;
    buttonImage = null;
    numberImage = null;
    game.sceneManager.setProgress(70);
    inMenu = false;
    attacking = false;
    showingWarning = false;
    game.sceneManager.setProgress(80);
    heroTurn = false;
    bossMode = false;
    dodgeSucceeded = false;
    sequenceActive = false;
    game.sceneManager.setProgress(90);
    sequenceFailed = false;
    menuCursor = 0;
    enemyCursor = 0;
    skillCursor = 0;
    game.sceneManager.setProgress(100);
    itemCursor = 0;
    menuState = 0;
    enemyCount = 0;
    deadEnemies = 0;
    game.sceneManager.setProgress(110);
    animFrame = 0;
    loopCount = 0;
    warningTimer = 0;
    menuSpacing = 0;
    game.sceneManager.setProgress(120);
    menuY = 0;
    heroAction = 0;
    digitsMatched = 0;
    digitCount = 0;
    game.sceneManager.setProgress(130);
    damage = 0;
    damageY = 0;
    animOffset = 0;
    lastInputTime = 0;
    sequenceStartTime = 0;
    game.sceneManager.setProgress(140);
  }

  /**
   * Restarts the track that fits the current screen after onHide closed it: win on state 5, defeat
   * on state 6, battle otherwise. playMusic rebuilds any slot that stopMusic set to null.
   */
  public final void onResume() {
    if (GameCanvas.musicOn) {
      if (inMenu) {
        switch (menuState) {
        case 5:
          playMusic(1);
          break;
        case 6:
          playMusic(2);
          break;
        default:
          playMusic(0);
          break;
        }
      } else {
        playMusic(0);
      }
    }
    if (menuState == 6) {
      // Lose menu
      game.pager.setText("重任在身!不可放弃!请大侠重新来过!*确认键返回主菜单", 15, 110 - game.pager.getRowHeight(), 146, 5, false);
    }
  }

  /**
   * Closes all three slots. playMusic rebuilds each one when the scene resumes.
   */
  public final void onHide() {
    if (GameCanvas.musicOn) {
      for (int i = 0; i < 3; i++) {
        stopMusic(i);
      }
    }
  }

  ///////////////////////////////////// Audio /////////////////////////////////////
  // Stop music
  private void stopMusic(int index) {
    // Because the slot is cleared after closing, the next playMusic for this index creates a new
    // player.
    if (music[index] != null) {
      music[index].close();
      music[index] = null;
    }
  }

  // Play music
  private void playMusic(int index) {
    // The slot's player is created on first use: index 0 battle, 1 win, 2 defeat. It is loaded
    // when its player field is null and then played. The music array exists only after loadBattle
    // ran with music on, and every caller checks GameCanvas.musicOn first.
    if (music[index] == null) {
      switch (index) {
      case 0:
        music[index] = new MidiPlayer("/music/battle.mid");
        break;
      case 1:
        music[index] = new MidiPlayer("/music/win.mid");
        break;
      case 2:
        music[index] = new MidiPlayer("/music/fail.mid");
        break;
      default:
        break;
      }
    }
    if (music[index].player == null) {
      music[index].load();
    }
    music[index].play();
  }

  // Release music resources
  private void releaseMusic() {
    // Closes every slot and drops the array itself, so a later playMusic needs loadBattle to
    // allocate it again. System.gc() then requests collection of the freed players.
    for (int i = 0; i < 3; i++) {
      if (music[i] != null) {
        music[i].close();
        music[i] = null;
      }
    }
    music = null;
    System.gc();
  }
}
