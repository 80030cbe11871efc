/*
 * Holds the player's stats, walking sprite, battle sprites and item bag. While moving, update
 * advances the hero 4 px per call (direction 0 up, 1 right, 2 down, 3 left) and stops at map edges
 * or solid tiles. Each step goes through moveTo, which keeps the sprite in screen coordinates. On
 * maps above 1, countStep turns enough steps into a switch to battle. Items are Hero2 stacks keyed
 * by id; buyItem sets purchasing so that the following addItem charges gold.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Hero {
   public GameCanvas game = null;
   public int posX = 0;
   public int posY = 0;
   public int battleX = 0;
   public int battleY = 0;
   public int energy = 0;
   public int maxEnergy = 0;
   public int power = 0;
   public int maxPower = 0;
   public int frameSize = 0;
   /**
    * Only a quarter of bodySize, 9 px, is used in the code shown. Moving up keeps the hero's point
    * more than 9 px below y 4 and probes the tile 13 px above it.
    */
   public int bodySize = 0;
   public int direction = 0;
   public int gold = 0;
   public int skillCount = 1;
   public int stepCount = 0;
   /**
    * Steps counted by countStep before a battle starts. The battle fires on the 71st counted step,
    * which is 284 pixels of walking at 4 pixels per step.
    */
   private int stepLimit = 70;
   public int damage = 0;
   public boolean moving = false;
   public int[][] skillStats = null;
   public Sprite walkSprite = null;
   public Sprite battleSprite = null;
   public Sprite effectSprite = null;
   public Sprite specialSprite = null;
   /**
    * Sized for three skills. loadBattleSprites and releaseBattleSprites touch only the first
    * skillCount entries, so skillCount must stay at most 3.
    */
   public Sprite[] skillSprites = null;
   public Vector items = null;
   /**
    * Set only by buyItem for the single addItem call it makes. addItem always clears it, so a
    * plain addItem never charges gold.
    */
   public boolean purchasing = false;

   public Hero(GameCanvas game) {
      this.game = game;
      this.walkSprite = new Sprite("/role/hero_walk.sprite", "/role/hero_walk.png");
      this.walkSprite.setLooping(true);
      this.skillSprites = new Sprite[3];
      this.items = new Vector();
      this.energy = 50;
      this.maxEnergy = 50;
      this.power = 50;
      this.maxPower = 50;
      this.damage = 10;
      this.skillCount = 1;
      this.skillStats = new int[3][2];

      for(int i = 0; i < 3; ++i) {
         switch(i) {
         case 0:
            this.skillStats[0][0] = 30;
            this.skillStats[0][1] = 25;
            break;
         case 1:
            this.skillStats[1][0] = 50;
            this.skillStats[1][1] = 60;
            break;
         case 2:
            this.skillStats[2][0] = 100;
            this.skillStats[2][1] = 80;
         }
      }

      this.frameSize = 16;
      this.bodySize = 37;
   }

   public final void moveTo(int x, int y) {
      this.posX = x;
      this.posY = y;
      // The camera is clamped before the sprite is placed, so the sprite's screen position uses
      // the GameConfig camera values as they are after clampCamera.
      this.game.world.clampCamera();
      this.walkSprite.setPosition(this.posX - GameConfig.cameraX, this.posY - GameConfig.cameraY);
   }

   public final void setDirection(int dir) {
      this.direction = dir;
      this.walkSprite.setAction(this.direction);
      this.walkSprite.setFrame(0);
   }

   public final void render(Graphics graphics) {
      GraphicsUtil.resetClip(graphics);
      this.walkSprite.render(graphics);
   }

   public final void startMove(int dir) {
      this.direction = dir;
      this.moving = true;
      this.walkSprite.setAction(this.direction);
   }

   public final void stopMove() {
      this.moving = false;
      this.walkSprite.setFrame(0);
   }

   public final void update(MapScene map) {
      // The sprite frame advances even on a call whose move is blocked. onTileTouched runs on
      // every call that began with moving true, including the one that stops the hero.
      if(this.moving) {
         this.walkSprite.nextFrame();
         switch(this.direction) {
         case 0:
            // Example: with bodySize 37 at posY 20, the hero may move up only if 20 - 9 > 4 and
            // the tile at posY 7 is not solid. The other three directions test the destination
            // point itself.
            if(this.posY - (this.bodySize >> 2) > 4 && !map.isSolidAt(this.posX, this.posY - 4 - (this.bodySize >> 2))) {
               this.moveTo(this.posX, this.posY - 4);
               this.countStep();
            } else {
               this.stopMove();
            }
            break;
         case 1:
            if(this.posX + 4 >= map.getPixelWidth() || map.isSolidAt(this.posX + 4, this.posY)) {
               this.stopMove();
               break;
            }

            this.moveTo(this.posX + 4, this.posY);
            this.countStep();
            break;
         case 2:
            if(this.posY + 4 >= map.getPixelHeight() || map.isSolidAt(this.posX, this.posY + 4)) {
               this.stopMove();
               break;
            }

            this.moveTo(this.posX, this.posY + 4);
            this.countStep();
            break;
         case 3:
            if(this.posX <= 4 || map.isSolidAt(this.posX - 4, this.posY)) {
               this.stopMove();
               break;
            }

            this.moveTo(this.posX - 4, this.posY);
            this.countStep();
         }

         map.onTileTouched(this.posX, this.posY);
      }
   }

   public final void loadBattleSprites() {
      this.battleSprite = new Sprite("/role/hero_battle.sprite", "/role/hero_battle.png");
      this.battleSprite.setLooping(true);
      this.effectSprite = new Sprite("/battle/effect_nomal.sprite", "/battle/effect_nomal.png");

      for(int i = 0; i < this.skillCount; ++i) {
         // Sprite file names are built from the index, so with skillCount 1 only skill_0 is
         // loaded.
         this.skillSprites[i] = new Sprite("/role/skill_" + i + ".sprite", "/role/skill_" + i + ".png");
      }

   }

   public final void releaseBattleSprites() {
      this.battleSprite = null;
      this.effectSprite = null;
      this.specialSprite = null;

      for(int i = 0; i < this.skillCount; ++i) {
         this.skillSprites[i] = null;
      }

   }

   public final void setBattlePosition(int x, int y) {
      this.battleX = x;
      this.battleY = y;
      this.battleSprite.setPosition(this.battleX, this.battleY);
   }

   // Counts walking steps on maps 2 and up; enough steps start a battle.
   private void countStep() {
      // Steps taken while the world dialog is open are not counted. After switchToBattle the
      // counter starts again from 0 and the hero is stopped.
      if(!this.game.world.dialogOpen && MapScene.mapId > 1) {
         ++this.stepCount;
         if(this.stepCount > this.stepLimit) {
            this.game.world.switchToBattle();
            this.stepCount = 0;
            this.stopMove();
         }

      }
   }

   public final void addItem(Hero2 item) {
      int i;
      // Looks for an entry with the same id. On a match the passed object is not stored; only its
      // price is used when buying.
      for(i = 0; i < this.items.size(); ++i) {
         if(((Hero2)this.items.elementAt(i)).id == item.id) {
            if(((Hero2)this.items.elementAt(i)).count < ((Hero2)this.items.elementAt(i)).maxCount) {
               ((Hero2)this.items.elementAt(i)).count++;
               if(this.purchasing) {
                  this.gold -= item.price;
               }
            }
            break;
         }
      }

      // i reaches size only when no entry matched. Then the passed object itself is stored and,
      // when buying, charged once. A match already at maxCount adds nothing and charges nothing,
      // even though buyItem's gold check passed.
      if(i >= this.items.size()) {
         this.items.addElement(item);
         if(this.purchasing) {
            this.gold -= item.price;
         }
      }

      this.purchasing = false;
      System.gc();
   }

   public final boolean useItem(int index) {
      // Only ids from 100 to 199 are usable here, since id / 100 is 1 for them (105 / 100 = 1).
      // Other ids return false and change nothing.
      switch(((Hero2)this.items.elementAt(index)).id / 100) {
      case 1:
         this.energy += ((Hero2)this.items.elementAt(index)).energyGain;
         this.power += ((Hero2)this.items.elementAt(index)).powerGain;
         // Both gains are capped at their maxima, so an item can never raise a value above its
         // max.
         if(this.energy > this.maxEnergy) {
            this.energy = this.maxEnergy;
         }

         if(this.power > this.maxPower) {
            this.power = this.maxPower;
         }

         ((Hero2)this.items.elementAt(index)).consume();
         if(((Hero2)this.items.elementAt(index)).count == 0) {
            this.items.removeElementAt(index);
         }

         return true;
      default:
         return false;
      }
   }

   public final void sellItem(int index) {
      // Pays half the price rounded down, so a price of 15 sells for 7, then takes one from the
      // stack.
      this.gold += ((Hero2)this.items.elementAt(index)).price / 2;
      ((Hero2)this.items.elementAt(index)).consume();
      if(((Hero2)this.items.elementAt(index)).count == 0) {
         this.items.removeElementAt(index);
      }

   }

   public final void buyItem(Hero2 item) {
      // The gold check happens here, before addItem knows whether the stack has room.
      if(this.gold >= item.price) {
         this.purchasing = true;
         this.addItem(item);
      }

   }
}
