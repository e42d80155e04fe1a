/*
 * Runs the per-frame simulation and the touch handling of a side-scrolling runner that a boss
 * visits from time to time. update() scrolls the backgrounds and obstacle rows by speed and adds
 * speed to distance, where distance / 10 is the meter score. It then resolves every weapon's hits
 * against the enemy lists, moves enemies, player, coins and the pickup, prunes spent objects and
 * drives the boss's moves and attacks. Last it spawns new rows and enemies and re-reads the
 * difficulty tables from the distance. handleTouch and reset turn presses and releases into jumps,
 * shots, hit boxes and pauses between frames. All methods share the object lists and the speed
 * written by setStage, and nothing spawns once gameState is 5 or 6.
 */
package com.lorrorel.game.devil2_cave.logic;

import android.graphics.Point;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

public final class GameModel {
   /**
    * Odds for flyer and bird spawns: once a spawn timer has elapsed, a spawn happens with chance 1
    * in spawnChance, read through getSpawnChance. applyDifficulty sets it to 3, then to 2 beyond
    * 5000 meters.
    */
   private int spawnChance;
   /**
    * When nonzero, the two remaining cases of update's eight-way roll also make new flyers
    * airborne, which raises the airborne odds from 4 in 8 to 6 in 8.
    */
   private int flyingAllowed;
   /**
    * spawnBarrierRow gives each new row baseSegments plus nextInt(segmentVariance) middle
    * segments, e.g. 7 plus 0..5 in the second band; segmentVariance must stay positive because
    * Random.nextInt throws on a bound of 0.
    */
   private int baseSegments;
   private int segmentVariance;
   private int spawnCount;
   /**
    * Frames since the current swoop started: handleRoleAction zeroes it, and updateSwoop counts it
    * up, ending the opening slide at 30 and allowing the hover from 175.
    */
   private int frameCounter;
   /**
    * The stage last accepted by setStage, including 4 and 5, which this.stage never takes; it
    * decides whether a later return to stages 1 to 3 may change the speed.
    */
   private int lastStage;
   /**
    * Regular stage 1, 2 or 3; updateSwoop reads it to pick the speed restored on the dive.
    */
   private int stage;
   /**
    * Swoop phase flags: rising moves the player up to y 30, hovering starts the slide left, and
    * diving fires the closing volley. handleRoleAction sets rising and clears the other two.
    */
   private boolean dragonRising;
   private boolean dragonHovering;
   private boolean dragonDiving;
   /**
    * Frames counted while the boss is absent (mode 0); update starts a visit once it exceeds
    * bossTimerLimit and holds it at 0 while the boss is present.
    */
   private int bossTimer;
   /**
    * How far left of x 419 the hovering boss may drift, so the boss wanders between 419 -
    * bossSpacing and 419.
    */
   private int bossSpacing;
   /**
    * Boss spike timing and pattern: spikeKind picks the spawnSpike formation, and spikeKindAlt
    * replaces it on 1 in spikeKindRange spawns.
    */
   private int spikeInterval;
   private int spikeKind;
   private int spikeKindRange;
   private int spikeKindAlt;
   /**
    * Frames between ambient pillar rolls while the boss is absent.
    */
   private int pillarInterval;
   /**
    * Frames the boss must spend in rock-eligible modes before a rock attack.
    */
   private int rockInterval;
   /**
    * Ambient rock timers: each time one reaches its interval while the boss is absent, a ground
    * rock (kind 2) or a sky rock (kind 1) is rolled at 1 in 3.
    */
   private int groundRockTimer;
   private int groundRockInterval;
   private int skyRockTimer;
   private int skyRockInterval;
   /**
    * Frames of boss attack time before it launches a wave of bossBirdWave birds.
    */
   private int bossBirdInterval;
   private int companionInterval;
   private int companionDelay;
   private int bossBirdWave;
   /**
    * Pixels per frame that barriers, the pickup and most enemies scroll left, and the amount added
    * to distance each frame; only setStage and the swoop dive write it.
    */
   private int speed;
   /**
    * Widens the x range of new dropping and swooping birds toward the left of x 569.
    */
   private int birdSpread;
   /**
    * Lets birds whose bottom is at 151..164 sink a further 6 px per frame.
    */
   private boolean hasFastBirds;
   private Random rand = new Random();
   /**
    * Frame counters for flyer and bird spawns; a failed roll sets them to 5 rather than 0, so the
    * retry comes sooner.
    */
   private int flyerTicks = 0;
   private int birdTicks = 0;
   /**
    * Meter mark for bird waves not tied to a boss visit: a wave is due when meters reach the mark
    * plus 500, and the mark then grows by 600, giving waves at 500, 1100, 1700 meters and so on.
    */
   private int bossMeterMark = 0;
   /**
    * State of the current bird wave: frames since the last release, birds released so far, and the
    * number to release.
    */
   private int birdWaveTick = 0;
   private int birdWaveCount = 0;
   private int birdWaveLimit = 0;
   private int kills = 0;
   /**
    * Whether spawnBarrierRow may place a moving kind-4 block in the gap before a row.
    */
   private boolean bigSegments = false;
   private int bigSegmentRange = 3; // 1/n chance of a moving block before a row
   /**
    * Boss attack timers; update advances them only while the boss is in a mode that allows that
    * attack, and zeroes them when the boss appears.
    */
   private int spikeTimer = 0;
   private int rockTimer = 0;
   private int bossBirdTimer = 0;
   private int companionTimer = 0;
   /**
    * Boss knock-aways counted below 50000 meters; a shield reward fires when the count equals
    * getBossPhase, and the count then resets.
    */
   private int bossHitCount = 0;
   /**
    * Follows the boss's appearance count one step per frame, so each visit is checked once for the
    * shield reward.
    */
   private int bossCountSeen = 0;
   private int swoopStartY = 0;
   /**
    * Meter of the last stretched 230 px gap, and the meters that must pass before another one; the
    * start value of 1500 holds off the first until after 2300 meters.
    */
   private int lastWideGap = 1500;
   private int wideGapSpacing = 800;
   /**
    * Same scheme for the one-segment short rows, so the first can come only after 2700 meters.
    */
   private int lastSpecialSpawn = 2000;
   private int specialSpawnGap = 700;
   /**
    * 1 when play was paused from button 9, 0 when paused from button 3; isStorePaused reads it.
    */
   private int pauseSource = 0;
   /**
    * Set by a fire touch and cleared by reset; update starts charging once the hold has lasted 600
    * ms.
    */
   private boolean fireHeld = false;
   private long fireHoldStartTime = 0L;
   /**
    * Wall-clock times in ms that limit jumps to one per 200 ms and ammo bullets to one per 30 ms.
    */
   private long lastJumpTime = 0L;
   private long lastFireTime = 0L;
   /**
    * Frame countdowns: 330 after the final boss defeat, ending in gameState 4, and 600 after the
    * player dies, ending in gameState 3.
    */
   private int bossWindupTicks = 0;
   private int gameOverTicks = 0;
   private int mode;
   private int level;
   private boolean hardMode;
   public ScrollingBackground background;
   public ScrollingBackground ground;
   /**
    * Obstacles in spawn order, which is also left-to-right order because each row starts right of
    * the previous right edge; spawnBarrierRow reads getLast as the rightmost piece.
    */
   private LinkedList<Obstacle> barriers;
   /**
    * Id shared by a row's head, segments and tail, while a moving block gets its own;
    * updateRoadblocks moves every piece carrying one id together.
    */
   private int barrierRowId;
   /**
    * Row height mode: zero keeps rows near y 195, nonzero picks heights from 140 to 260. It is
    * also the number of px per frame a row moves while the player stands on it.
    */
   private int barrierKind;
   /**
    * Sum of speed over all frames; distance / 10 is the meter value used by the score, the
    * milestones and every difficulty table.
    */
   private int distance;
   private HudControls hud;
   private Cloud cloud;
   /**
    * 1 while playing, 2 paused, 5 after the player is out of lives, 6 after the final boss falls;
    * update sets 3 and 4 when the countdowns end.
    */
   public int gameState;
   /**
    * Frames left before the player can take another hit.
    */
   private int hitGraceTimer;
   /**
    * The single pickup in flight; kind 0 means none is out.
    */
   private Tracker pickup;
   /**
    * While its mode is 1, spawnCoin makes every new coin home on the player; update keeps it
    * placed centred above the player.
    */
   private Explosion2 magnet;
   /**
    * Points toward the next levelA and levelB charge; addCounter turns 30 points into one charge.
    */
   private int roleScoreA;
   private int roleScoreB;
   public Player player;
   /**
    * Holds the normal shots, the swoop points, the rectangle weapon tested in update, and the ammo
    * count.
    */
   private Boss projectiles;
   private CycleAnimation hitBox;
   private Effect altHitBox;
   /**
    * Charges for the hit-box button (A) and the alternate hit-box button (B); handleTouch spends
    * one per use, and applyReward and addCounter add more.
    */
   private int levelA;
   private int levelB;
   /**
    * Per-weapon running totals of kills and boss damage, kept until that weapon ends and then
    * turned into a reward or a popup.
    */
   private ScoreCounter counters;
   private Camera camera;
   private LinkedList<Effect2> birds;
   /**
    * Time of the last bird spawn; a spawn is forced once 3.5 s have passed.
    */
   private long birdSpawnTime;
   private int birdTimer;
   private int birdTypes;
   private LinkedList<Shooter> flyers;
   private int flyerTimer;
   /**
    * Time of the last flyer spawn; a spawn is forced once 2.5 s have passed.
    */
   private long flyerSpawnTime;
   private Hero boss;
   /**
    * Frames of boss absence before the next visit, rolled again by randomBossTimer after each
    * visit starts.
    */
   private int bossTimerLimit;
   private LinkedList<Enemy> pillars;
   private int pillarTimer;
   private LinkedList<Flyer> boulders;
   private Spirit companion;
   private LinkedList<Bullet> spikes;
   private int spikeTimer2;
   private int enemyTimer;
   private int stageTimer;
   private LinkedList<Explosion> sparkles;
   private FloatingText popups;
   private MissileManager particles;
   private Indicator milestones;
   /**
    * Coins that applyReward spends; every positive addCounter call adds to it.
    */
   private int coinCount;
   /**
    * Public so the view can draw the coins; removeDeadObjects prunes it each frame.
    */
   public LinkedList<Walker> coins;

   /**
    * Builds a run in stage 1 at speed 10. The order matters: resetPlayer(false) runs before
    * projectiles exists, which works only because the false path never touches projectiles.
    */
   public GameModel(int mode, int level, boolean hardMode) {
      this.mode = mode;
      this.level = level;
      this.hardMode = hardMode;
      this.background = new ScrollingBackground(760, 340);
      this.background.setSpeed(0.3F);
      this.background.setDrawArea(-20, 340);
      this.ground = new ScrollingBackground(490, 125);
      this.ground.setDrawArea(-50, 125);
      this.ground.setSpeed(5.0F);
      this.barriers = new LinkedList<>();
      this.barrierRowId = 0;
      this.barrierKind = 0;
      this.distance = 0;
      // stage and lastStage are still 0 here, so setStage(1) takes the regular path and sets speed
      // 10 and ground speed 5.
      this.setStage(1);
      this.hud = new HudControls();
      this.cloud = new Cloud();
      this.gameState = 1;
      this.hitGraceTimer = 20;
      this.pickup = new Tracker();
      this.magnet = new Explosion2();
      this.roleScoreA = 0;
      this.roleScoreB = 0;
      this.player = new Player();
      // Only initializes the player; passing true would call projectiles before it is created a
      // line below.
      this.resetPlayer(false);
      this.projectiles = new Boss();
      this.hitBox = new CycleAnimation();
      this.altHitBox = new Effect();
      this.levelA = 1;
      this.levelB = 0;
      this.counters = new ScoreCounter();
      this.camera = new Camera();
      this.birds = new LinkedList<>();
      this.birdSpawnTime = System.currentTimeMillis();
      this.birdTimer = 45;
      this.birdTypes = 0;
      this.flyers = new LinkedList<>();
      this.flyerTimer = 40;
      this.flyerSpawnTime = System.currentTimeMillis();
      // boss is still null in a new instance, so this block always runs.
      if(this.boss == null) {
         this.boss = new Hero();
         this.bossTimerLimit = this.randomBossTimer();
         this.pillars = new LinkedList<>();
         this.spikeTimer = 0;
         this.pillarTimer = 0;
         this.boulders = new LinkedList<>();
         this.rockTimer = 0;
         this.companionTimer = 0;
         this.companion = new Spirit();
         this.spikes = new LinkedList<>();
         this.spikeTimer2 = 0;
         this.enemyTimer = 0;
         this.stageTimer = 0;
         this.sparkles = new LinkedList<>();
      }

      this.popups = new FloatingText();
      this.particles = new MissileManager();
      this.milestones = new Indicator();
      this.coinCount = 0;
      if(this.hardMode) {
         // Hard mode starts with 30 coins for applyReward to spend.
         this.coinCount = 30;
      }

      this.coins = new LinkedList<>();
      // At distance 0 this loads the first band of both tables, which replaces the flyer and bird
      // timers set above: 40 becomes 55 and 45 becomes 70.
      this.applyDifficulty();
   }

   // Tunes spawn rates and sizes by the distance run so far
   private void applyDifficulty() {
      // Example: distance 25000 is 2500 meters, which falls in the third band.
      int meters = this.distance / 10;
      // Bands run up to 700, 701..2000, 2001..5000, 5001..12000, 12001..49999 and above 50000.
      // Fields a band does not set keep the values of the band before, and exactly 50000 matches
      // no band.
      if(meters <= 700) {
         this.flyerTimer = 55;
         this.birdTimer = 70;
         this.baseSegments = 10;
         this.segmentVariance = 10;
         this.birdSpread = 0;
         this.hasFastBirds = false;
         this.birdTypes = 0;
         this.spawnChance = 3;
         this.flyingAllowed = 0;
         this.barrierKind = 0;
         this.bigSegments = false;
         this.bigSegmentRange = 4;
         // This writes stage directly instead of calling setStage, so the speed is not touched.
         this.stage = 1;
      } else if(meters > 700 && meters <= 2000) {
         this.flyerTimer = 25;
         this.birdTimer = 25;
         this.baseSegments = 7;
         this.segmentVariance = 6;
         this.birdSpread = 30;
         this.hasFastBirds = false;
         this.birdTypes = 1;
         this.spawnChance = 3;
         this.flyingAllowed = 0;
         this.bigSegments = false;
         this.bigSegmentRange = 4;
      } else if(meters > 2000 && meters <= 5000) {
         this.flyerTimer = 15;
         this.birdTimer = 20;
         this.baseSegments = 5;
         this.segmentVariance = 5;
         this.birdSpread = 70;
         this.hasFastBirds = true;
         this.birdTypes = 2;
         this.spawnChance = 3;
         this.flyingAllowed = 0;
         this.barrierKind = 1;
         // From 3000 meters moving blocks can appear, at 1 in 5 per row.
         if(meters >= 3000) {
            this.bigSegments = true;
            this.bigSegmentRange = 5;
         }
         if(meters > 4000) {
            // Called on every frame past 4000 meters; setStage ignores a repeat of the current
            // stage, so only the first call changes the speed.
            this.setStage(2);
         }
      } else if(meters > 5000 && meters <= 12000) {
         this.flyerTimer = 20;
         this.birdTimer = 16;
         this.baseSegments = 4;
         this.segmentVariance = 4;
         this.birdSpread = 150;
         this.birdTypes = 2;
         this.spawnChance = 2;
         this.flyingAllowed = 1;
         this.barrierKind = 2;
         this.bigSegments = true;
         this.bigSegmentRange = 4;
      } else if(meters > 12000 && meters < 50000) {
         // Above 12000 meters only these fields change, so bird spread, spawn odds and barrier
         // kind keep their 5001..12000 values.
         this.baseSegments = 3;
         this.flyerTimer = 14;
         this.birdTimer = 16;
         this.bigSegments = true;
         this.bigSegmentRange = 3;
      } else if(meters > 50000) {
         this.segmentVariance = 80;
      }

      // Second table, keyed on the same meter value, for boss attack timing, ambient hazards and
      // boss drift; its bands begin at 2000, 3000, 5000, 8000, 13000 and 23000 meters.
      int bossMeters = this.distance / 10;
      if(bossMeters < 2000) {
         this.bossBirdInterval = 250;
         this.bossBirdWave = 3;
         this.spikeInterval = 220;
         this.spikeKind = 1;
         this.spikeKindRange = 5;
         this.spikeKindAlt = 2;
         this.pillarInterval = 280;
         this.groundRockInterval = 2000;
         this.skyRockInterval = 2000;
         this.rockInterval = 1000;
         this.companionInterval = 800;
         this.companionDelay = 1000;
         this.stageTimer = 1;
         this.bossSpacing = 30;
      } else if(bossMeters >= 2000 && bossMeters < 3000) {
         this.bossBirdInterval = 240;
         this.bossBirdWave = 3;
         this.spikeInterval = 210;
         this.spikeKind = 1;
         this.spikeKindRange = 5;
         this.spikeKindAlt = 3;
         this.pillarInterval = 220;
         this.groundRockInterval = 400;
         this.skyRockInterval = 500;
         this.rockInterval = 700;
         this.companionInterval = 202;
         this.companionDelay = 200;
         this.stageTimer = 1;
         this.bossSpacing = 50;
      } else if(bossMeters >= 3000 && bossMeters < 5000) {
         this.bossBirdInterval = 220;
         this.bossBirdWave = 4;
         this.spikeInterval = 180;
         this.spikeKind = 2;
         this.spikeKindRange = 4;
         this.spikeKindAlt = 3;
         this.pillarInterval = 220;
         this.groundRockInterval = 300;
         this.skyRockInterval = 500;
         this.rockInterval = 290;
         this.companionInterval = 320;
         this.companionDelay = 320;
         this.stageTimer = 1;
         this.bossSpacing = 60;
      } else if(bossMeters >= 5000 && bossMeters < 8000) {
         this.bossBirdInterval = 210;
         this.bossBirdWave = 5;
         this.spikeInterval = 160;
         this.spikeKind = 2;
         this.spikeKindRange = 5;
         this.spikeKindAlt = 4;
         this.pillarInterval = 220;
         this.groundRockInterval = 280;
         this.skyRockInterval = 350;
         this.rockInterval = 190;
         this.companionInterval = 250;
         this.companionDelay = 250;
         this.stageTimer = 2;
         this.bossSpacing = 80;
      } else if(bossMeters >= 8000 && bossMeters < 13000) {
         this.spikeInterval = 180;
         this.spikeKind = 2;
         this.spikeKindRange = 4;
         this.spikeKindAlt = 4;
         this.pillarInterval = 270;
         this.groundRockInterval = 220;
         this.skyRockInterval = 350;
         this.bossBirdWave = 6;
         this.bossBirdInterval = 140;
         this.rockInterval = 200;
         this.companionInterval = 170;
         this.companionDelay = 170;
         this.stageTimer = 2;
         this.bossSpacing = 100;
      } else if(bossMeters >= 13000 && bossMeters < 23000) {
         this.spikeInterval = 130;
         this.spikeKind = 3;
         this.spikeKindRange = 4;
         this.spikeKindAlt = 4;
         this.pillarInterval = 200;
         this.groundRockInterval = 280;
         this.skyRockInterval = 330;
         this.bossBirdWave = 6;
         this.bossBirdInterval = 110;
         this.rockInterval = 165;
         this.companionInterval = 150;
         this.companionDelay = 150;
         this.stageTimer = 3;
         this.bossSpacing = 120;
      } else if(bossMeters >= 23000) {
         this.spikeInterval = 110;
         this.spikeKind = 4;
         this.spikeKindRange = 3;
         this.spikeKindAlt = 4;
         this.pillarInterval = 200;
         this.groundRockInterval = 260;
         this.skyRockInterval = 320;
         this.bossBirdWave = 7;
         this.bossBirdInterval = 100;
         this.rockInterval = 120;
         this.companionInterval = 140;
         this.companionDelay = 140;
         this.stageTimer = 4;
         this.bossSpacing = 140;
      }
   }

   /**
    * While the hit box runs, advances it and hits every live target it touches each frame; once it
    * has stopped, pays out the totals a single time. Flyers, birds and barrier anchors can all be
    * hit together in one frame, but only one pillar, one rock and one spike.
    */
   private void updateHitBox() {
      if(this.hitBox.isRunning()) {
         this.hitBox.advance();
         this.hitBox.update();
         for(Shooter flyer : this.flyers) {
            // Only targets at x 569 or less are hit, so ones still entering from the right are
            // immune.
            if(flyer.isAlive() && flyer.getX() <= 569 && this.hitBox.collidesWith(flyer)) {
               this.hitFlyer(flyer);
               this.counters.hitBoxKills++;
            }
         }

         for(Effect2 bird : this.birds) {
            if(bird.isAlive() && bird.getX() <= 569 && this.hitBox.collidesWith(bird)) {
               this.hitBird(bird);
               this.counters.hitBoxKills++;
            }
         }

         for(Obstacle obstacle : this.barriers) {
            // Triggers any active obstacle whose anchor rectangle overlaps the box.
            if(obstacle.isActive() && this.hitBox.overlapsRect(obstacle.getAnchorX(), obstacle.getAnchorY(), obstacle.getAnchorRight(), obstacle.getAnchorBottom())) {
               obstacle.trigger();
            }
         }

         // The boss in mode 1 takes 1 damage on each frame of contact, so a long overlap adds up;
         // the total is kept negative for showScorePopup.
         if(this.boss.getMode() == 1 && this.hitBox.collidesWith(this.boss)) {
            this.damageBoss(-1);
            this.counters.hitBoxBossDamage--;
         }

         for(Enemy pillar : this.pillars) {
            if(pillar.getMode() != 0 && pillar.getMode() != 3 && this.hitBox.collidesWith(pillar)) {
               hitSpike(pillar);
               break;
            }
         }

         for(Flyer rock : this.boulders) {
            if(rock.getMode() != 0 && rock.getMode() != 4 && this.hitBox.collidesWith(rock)) {
               hitRock(rock);
               break;
            }
         }

         for(Bullet spike : this.spikes) {
            if(spike.getMode() != 0 && spike.getMode() != 3 && this.hitBox.collidesWith(spike)) {
               hitMissile(spike);
               break;
            }
         }

         if(this.companion.isActive() && this.companion.getMode() == 1 && this.hitBox.collidesWith(this.companion)) {
            this.stopCompanion();
         }

         for(Obstacle obstacle : this.barriers) {
            // Moving blocks (kind 4) on screen are marked spent once; updateRoadblocks then sinks
            // spent blocks 6 px per frame down to y 320.
            if(obstacle.getKind() == 4 && obstacle.getX() < Screen.width && !obstacle.isSpent() && this.hitBox.overlapsRect(obstacle.getX(), obstacle.getY(), obstacle.getRight(), obstacle.getBottom())) {
               obstacle.spend();
            }
         }
         return;
      }

      // These totals are paid once, on the first frame after the hit box ends. 3 or more kills
      // earn a kind-2 reward, which under rewardCombo's default table needs 5 to pay any coins.
      if(this.counters.hitBoxBossDamage != 0) {
         // The total is shown times ten, e.g. -7 as "-70".
         this.showScorePopup(this.counters.hitBoxBossDamage);
         this.counters.hitBoxBossDamage = 0;
      }

      if(this.counters.hitBoxKills != 0) {
         if(this.counters.hitBoxKills >= 3) {
            this.rewardCombo(2, this.counters.hitBoxKills);
         }
         this.counters.hitBoxKills = 0;
      }
   }

   /**
    * Places the alternate box against the player's right edge, centred vertically: with a box
    * height of 100 and a player height of 60, its top sits 20 px above the player's.
    */
   private void positionAltHitBox() {
      int x = this.player.getRight();
      int y = this.player.getY() - (this.altHitBox.getHeight() - this.player.getHeight()) / 2;
      this.altHitBox.setX(x);
      this.altHitBox.setY(y);
   }

   /**
    * Runs the same passes as updateHitBox, except that the box is placed beside the player again
    * on every frame and birds are tested by mode (not 0 or 2) instead of isAlive. Its kills pay a
    * kind-3 reward when it ends, which pays coins from 4 kills.
    */
   private void updateAltHitBox() {
      if(this.altHitBox.isRunning()) {
         this.positionAltHitBox();
         this.altHitBox.update();
         for(Shooter flyer : this.flyers) {
            if(flyer.isAlive() && flyer.getX() <= 569 && this.altHitBox.collidesWith(flyer)) {
               this.hitFlyer(flyer);
               this.counters.altHitBoxKills++;
            }
         }

         for(Effect2 bird : this.birds) {
            if(bird.getMode() != 2 && bird.getMode() != 0 && bird.getX() <= 569 && this.altHitBox.collidesWith(bird)) {
               this.hitBird(bird);
               this.counters.altHitBoxKills++;
            }
         }

         for(Obstacle obstacle : this.barriers) {
            if(obstacle.isActive() && this.altHitBox.overlapsRect(obstacle.getAnchorX(), obstacle.getAnchorY(), obstacle.getAnchorRight(), obstacle.getAnchorBottom())) {
               obstacle.trigger();
            }
         }

         if(this.boss.getMode() == 1 && this.altHitBox.collidesWith(this.boss)) {
            this.damageBoss(-1);
            this.counters.altHitBoxBossDamage--;
         }

         for(Enemy pillar : this.pillars) {
            if(pillar.getMode() != 0 && pillar.getMode() != 3 && this.altHitBox.collidesWith(pillar)) {
               hitSpike(pillar);
               break;
            }
         }

         for(Flyer rock : this.boulders) {
            if(rock.getMode() != 0 && rock.getMode() != 4 && this.altHitBox.collidesWith(rock)) {
               hitRock(rock);
               break;
            }
         }

         for(Bullet spike : this.spikes) {
            if(spike.getMode() != 0 && spike.getMode() != 3 && this.altHitBox.collidesWith(spike)) {
               hitMissile(spike);
               break;
            }
         }

         if(this.companion.isActive() && this.companion.getMode() == 1 && this.altHitBox.collidesWith(this.companion)) {
            this.stopCompanion();
         }

         for(Obstacle obstacle : this.barriers) {
            if(obstacle.getKind() == 4 && obstacle.getX() < Screen.width && !obstacle.isSpent() && this.altHitBox.overlapsRect(obstacle.getX(), obstacle.getY(), obstacle.getRight(), obstacle.getBottom())) {
               obstacle.spend();
            }
         }
         return;
      }

      if(this.counters.altHitBoxBossDamage != 0) {
         this.showScorePopup(this.counters.altHitBoxBossDamage);
         this.counters.altHitBoxBossDamage = 0;
      }

      if(this.counters.altHitBoxKills != 0) {
         if(this.counters.altHitBoxKills >= 3) {
            // Three kills still start the particle effect at tier 0; coins need 4.
            this.rewardCombo(3, this.counters.altHitBoxKills);
         }
         this.counters.altHitBoxKills = 0;
      }
   }

   /**
    * Moves the shots, then tests each live shot (mode not 0 or 2) against every target list.
    * Pillars, rocks and spikes are not limited per shot either, so only the companion and the boss
    * can stop a shot, by setting it to mode 2.
    */
   private void updateShots() {
      this.projectiles.updateShots();
      for(Player2 shot : (LinkedList<Player2>) this.projectiles.getShots()) {
         if(shot != null && shot.getMode() != 0 && shot.getMode() != 2) {
            for(Shooter flyer : this.flyers) {
               // A shot keeps going after a kill, so one shot can kill several flyers or birds in
               // one frame. Each kill calls addKill.
               if(flyer.isAlive() && flyer.collidesWith(shot)) {
                  this.hitFlyer(flyer);
                  shot.addKill();
               }
            }

            for(Effect2 bird : this.birds) {
               if(bird.getMode() == 1 && bird.collidesWith(shot)) {
                  this.hitBird(bird);
                  shot.addKill();
               }
            }

            for(Enemy pillar : this.pillars) {
               if(pillar.getMode() != 0 && pillar.getMode() != 3 && pillar.collidesWith(shot)) {
                  hitSpike(pillar);
               }
            }

            for(Flyer rock : this.boulders) {
               if(rock.getMode() != 0 && rock.getMode() != 4 && rock.collidesWith(shot)) {
                  hitRock(rock);
               }
            }

            for(Bullet spike : this.spikes) {
               if(spike.getMode() != 0 && spike.getMode() != 3 && spike.collidesWith(shot)) {
                  hitMissile(spike);
               }
            }

            if(this.companion.isActive() && this.companion.getMode() == 1 && this.companion.collidesWith(shot)) {
               // A kind-1 shot is stopped by the companion, and continue then skips the boss test
               // for it this frame; shots of other kinds pass on to the boss test.
               if(shot.getKind() == 1) {
                  shot.setMode(2);
                  this.stopCompanion();
                  continue;
               }
               this.stopCompanion();
            }

            if(this.boss.getMode() != 0 && this.boss.collidesWith(shot)) {
               // Kind 1 deals 2 and other kinds deal 4; damageBoss then pushes the boss right by
               // 10 or 25 px if its right edge is left of 569.
               this.damageBoss(shot.getKind() == 1 ? -2 : -4);
               this.sparkles.add(new Explosion(shot.getX(), shot.getY()));
               shot.setMode(2);
            }
         }
      }
   }

   /**
    * Sets mode 2 and plays the sound a single time; a companion already in mode 0 is left as it
    * is.
    */
   private void stopCompanion() {
      if(this.companion != null && this.companion.getMode() != 0) {
         this.companion.setMode(2);
         ActionLogger.playSound(31);
      }
   }

   /**
    * Sets the boost level and updates the player, then handles death, rising, falling, landing and
    * damage. Modes 5, 6 and 7 skip all of it; modes 2 and 4 never reach the hit tests.
    */
   private void updatePlayerRole() {
      boolean hit = false;
      int boostLevel = this.player.getBoostLevel();
      // Boost levels 2 and 4 are left alone here; otherwise the boost is 3 while swooping, while a
      // hit box runs or while charging, and 1 at all other times.
      if(boostLevel != 2 && boostLevel != 4) {
         if(this.player.getMode() == 5 || this.hitBox.isRunning() || this.altHitBox.isRunning() || this.hud.isCharging()) {
            if(boostLevel != 3) {
               this.player.setBoost(3);
            }
         } else {
            this.player.setBoost(1);
         }
      }

      this.player.update();
      int roleState = this.player.getMode();
      if(roleState != 5 && roleState != 6 && roleState != 7) {
         if(roleState == 0) {
            // With protection and a reserve, the player is initialized again and fires a bullet
            // fan. Otherwise play switches to state 5, scrolling stops, and a 600-frame countdown
            // to state 3 begins.
            if(this.player.isProtected() && this.player.useReserve()) {
               this.resetPlayer(true);
            } else if(this.gameState == 1 && this.gameState != 5) {
               this.gameState = 5;
               this.setStage(4);
               this.gameOverTicks = 600;
               this.hud.startFade(90);
            }
         } else if(this.player.getY() > 370 && this.player.getMode() == 4) {
            this.player.setMode(0);
         } else {
            int moveState = this.player.getMode();
            if(moveState != 2) {
               if(moveState == 3) {
                  // A fall moves 3 px on frame 4 and 9 px otherwise, then still runs the landing
                  // test below.
                  int fallY = (this.player.getFrame() == 4 ? 3 : 9) + this.player.getY();
                  this.player.setY(fallY);
                  this.camera.onFall();
               } else if(moveState == 4) {
                  // A gap fall keeps dropping 9 px and skips both the landing test and the hit
                  // tests.
                  this.player.setY(this.player.getY() + 9);
                  this.camera.onLand();
                  return;
               }

               // 1 = on a surface, 3 = in the air, 4 = fell below the surface
               int landState = -1;
               int landY = 0;
               // Only the first obstacle whose x range, widened by 7 px each side, covers the
               // player's right edge decides; earlier ones just set 3. With an empty list
               // landState stays -1 and nothing changes.
               for(Obstacle obstacle : this.barriers) {
                  int playerRight = this.player.getRight();
                  if(playerRight < obstacle.getX() - 7 || playerRight > obstacle.getRight() + 7) {
                     landState = 3;
                     continue;
                  }

                  // Standing needs the player's bottom between the obstacle's upper and lower y;
                  // more than 40 px below the lower y counts as having fallen through.
                  if(this.player.getBottom() >= obstacle.getUpperY() && this.player.getBottom() <= obstacle.getLowerY()) {
                     landY = obstacle.getMidY();
                     landState = 1;
                  } else if(this.player.getBottom() > obstacle.getLowerY() + 40) {
                     landState = 4;
                     landY = 0;
                  } else {
                     landState = 3;
                     landY = 0;
                  }
                  break;
               }

               if(landState == 1) {
                  if(this.player.getMode() != 1) {
                     this.player.setMode(1);
                     ActionLogger.playSound(15);
                     ActionLogger.vibrate();
                  }
                  // The player's top is set 70 px above the obstacle's mid line.
                  landY -= 70;
                  this.player.setY(landY);
                  this.camera.onLand();
               } else if(landState == 4) {
                  // Only a standing or falling player drops into the gap; the drop also sets boost
                  // 2 and returns before the hit tests.
                  if(this.player.getMode() == 1 || this.player.getMode() == 3) {
                     this.player.setMode(4);
                     this.player.setBoost(2);
                     ActionLogger.playSound(2);
                     return;
                  }
               } else if(landState == 3 && this.player.getMode() == 1) {
                  this.player.setMode(3);
               }

               // When the boss is in mode 5, a standing player goes to mode 6, which skips this
               // method's physics on later frames.
               if(this.boss.getMode() == 5 && this.player.getMode() == 1) {
                  this.player.setMode(6);
               }

               // hitGraceTimer is a grace period. After any hit it is set back to 20, so the
               // player takes at most one hit per 20 frames. It only counts down on frames that
               // reach this point, which excludes rising (state 2) and falling into a gap (state
               // 4).
               if(--this.hitGraceTimer <= 0) {
                  this.hitGraceTimer = 0;
                  int damage = 0;
                  // The first colliding object found decides the damage: birds, flyers and
                  // barriers deal 1, while pillars, rocks, spikes and the companion deal 2.
                  for(Effect2 bird : this.birds) {
                     if(bird.getMode() != 2 && bird.getMode() != 0 && this.player.collidesWith(bird)) {
                        damage = -1;
                        hit = true;
                        break;
                     }
                  }

                  if(!hit) {
                     for(Shooter flyer : this.flyers) {
                        if(flyer.getMode() == 1 && this.player.collidesWith(flyer)) {
                           damage = -1;
                           hit = true;
                           break;
                        }
                     }
                  }

                  if(!hit) {
                     for(Enemy pillar : this.pillars) {
                        if(pillar.getMode() != 0 && pillar.getMode() != 3 && this.player.collidesWith(pillar)) {
                           damage = -2;
                           hit = true;
                           break;
                        }
                     }
                  }

                  if(!hit) {
                     for(Flyer rock : this.boulders) {
                        if(rock.getMode() != 0 && rock.getMode() != 4 && this.player.collidesWith(rock)) {
                           damage = -2;
                           hit = true;
                           break;
                        }
                     }
                  }

                  if(!hit) {
                     for(Bullet spike : this.spikes) {
                        if(spike.getMode() != 0 && spike.getMode() != 3 && this.player.collidesWith(spike)) {
                           damage = -2;
                           hit = true;
                           break;
                        }
                     }
                  }

                  if(!hit && this.companion.isActive() && this.companion.getMode() == 1 && this.player.collidesWith(this.companion)) {
                     damage = -2;
                     hit = true;
                  }

                  if(!hit) {
                     for(Obstacle obstacle : this.barriers) {
                        // A moving block hurts on any overlap; other active obstacles use their
                        // anchor rectangle shrunk by 5 px at the top and at the right.
                        if(obstacle.getKind() == 4 && this.player.overlapsRect(obstacle.getX(), obstacle.getY(), obstacle.getRight(), obstacle.getBottom())) {
                           damage = -1;
                           hit = true;
                           break;
                        }
                        if(obstacle.isActive() && this.player.overlapsRect(obstacle.getAnchorX(), obstacle.getAnchorY() + 5, obstacle.getAnchorRight() - 5, obstacle.getAnchorBottom())) {
                           Log.v("UIModel", "handleRoleAction():Hit by roadblock");
                           damage = -1;
                           hit = true;
                           break;
                        }
                     }
                  }

                  if(hit) {
                     this.hud.showHit();
                     this.hitGraceTimer = 20;
                     // A false result from changeHealth puts the player in mode 7 and returns; in
                     // both cases boost 2 is set on the hit.
                     if(this.player.getMode() != 0 && this.player.getMode() != 7) {
                        boolean alive = this.player.changeHealth(damage);
                        this.player.setBoost(2);
                        if(!alive) {
                           this.player.setMode(7);
                           ActionLogger.playSound(2);
                           return;
                        }
                        ActionLogger.playSound(12);
                        return;
                     }
                  }
                  return;
               }
               return;
            }

            // Rising moves up 3 px on frame 3 and 8 px on other frames.
            int rise = this.player.getFrame() == 3 ? 3 : 8;
            this.player.setY(this.player.getY() - rise);
            this.camera.onRise();
         }
      }
   }

   /**
    * Drives the player through a swoop (mode 5) and hits everything the player touches; after the
    * swoop ends, it pays the counted hits once as a kind-1 reward, which needs 5. The path: 30
    * frames sliding right to x 314, then bouncing between y 30 and 250 minus the player's height
    * until a frame from 175 on finds the top at 60..70, then sliding left to x 130 and diving.
    */
   private void updateSwoop() {
      if(this.player.getMode() == 5) {
         if(this.player.getMode() == 5) {
            ++this.frameCounter;
            if(this.frameCounter <= 30) {
               if(this.player.getRight() <= 314) {
                  this.player.moveX(5);
               }
            } else if(!this.dragonHovering) {
               if(this.frameCounter >= 175 && this.player.getY() >= 60 && this.player.getY() <= 70) {
                  this.dragonHovering = true;
               } else if(this.dragonRising) {
                  if(this.player.getY() > 30) {
                     this.player.moveY(-9);
                  } else {
                     this.dragonRising = false;
                  }
               } else if(this.player.getY() < 250 - this.player.getHeight()) {
                  this.player.moveY(9);
               } else {
                  this.dragonRising = true;
               }
            } else if(this.player.getRight() >= 130) {
               this.player.moveX(-5);
            } else {
               this.dragonDiving = true;
            }

            // On every dive frame until the player's frame reaches 9, the speed for this.stage is
            // restored and three specials fire at 40 px above, 30 px below and 100 px below the
            // player's top.
            if(this.dragonDiving && this.player.getFrame() < 9) {
               this.player.startAnimation();
               if(this.stage == 2) {
                  this.speed = 11;
                  this.ground.setSpeed(6.0F);
               } else if(this.stage == 3) {
                  this.speed = 12;
                  this.ground.setSpeed(7.0F);
               } else {
                  this.speed = 10;
                  this.ground.setSpeed(5.0F);
               }

               this.projectiles.fireSpecial(1, this.player.getRight(), this.player.getY() - 40);
               this.projectiles.fireSpecial(1, this.player.getRight(), this.player.getY() + 30);
               this.projectiles.fireSpecial(1, this.player.getRight(), this.player.getY() + 100);
            }
         }

         for(Obstacle obstacle : this.barriers) {
            // Active obstacles at x 570..619, just entering the screen, are cancelled.
            if(obstacle.isActive() && 569 < obstacle.getX() && 619 >= obstacle.getX()) {
               obstacle.cancel();
            }
         }

         for(Effect2 bird : this.birds) {
            if(bird.getMode() != 2 && bird.getMode() != 0 && this.player.collidesWith(bird)) {
               this.hitBird(bird);
               this.counters.swoopHits++;
            }
         }

         for(Shooter flyer : this.flyers) {
            if(flyer.isAlive() && this.player.collidesWith(flyer)) {
               this.hitFlyer(flyer);
               this.counters.swoopHits++;
            }
         }

         for(Enemy pillar : this.pillars) {
            if(pillar.getMode() != 0 && pillar.getMode() != 3 && this.player.collidesWith(pillar)) {
               hitSpike(pillar);
               break;
            }
         }

         for(Flyer rock : this.boulders) {
            if(rock.getMode() != 0 && rock.getMode() != 4 && this.player.collidesWith(rock)) {
               hitRock(rock);
               break;
            }
         }

         for(Bullet spike : this.spikes) {
            if(spike.getMode() != 0 && spike.getMode() != 3 && this.player.collidesWith(spike)) {
               hitMissile(spike);
               break;
            }
         }

         // Unlike the other passes, this test does not check isActive.
         if(this.companion.getMode() == 1 && this.player.collidesWith(this.companion)) {
            this.stopCompanion();
         }

         for(Obstacle obstacle : this.barriers) {
            if(obstacle.getKind() == 4 && obstacle.getX() < Screen.width && !obstacle.isSpent() && this.player.overlapsRect(obstacle.getX(), obstacle.getY(), obstacle.getRight(), obstacle.getBottom())) {
               obstacle.spend();
            }
         }
         return;
      }

      if(this.counters.swoopHits != 0) {
         if(this.counters.swoopHits >= 3) {
            this.rewardCombo(1, this.counters.swoopHits);
         }
         this.counters.swoopHits = 0;
      }
   }

   /**
    * The milestone value holds the last multiple of 1000 meters passed. The loop finds the index
    * whose multiple equals it and steps once if the score has reached the next one: value 2000
    * with score 3050 becomes 3000. At most one step is taken per frame, and a value that is no
    * multiple of 1000 below 100000 never changes.
    */
   private void checkMilestone() {
      boolean passed = false;
      this.hud.tick();
      int score = this.distance / 10;
      for(int i = 0; i < 100; i++) {
         int check = (i + 1) * 1000;
         if(this.milestones.getValue() != i * 1000) {
            continue;
         }

         if(score >= check) {
            this.milestones.setValue(check);
            passed = true;
         }
         break;
      }

      if(passed) {
         ActionLogger.playSound(13);
      }
   }

   /**
    * Prunes each list through its iterator's remove, which keeps the LinkedList iteration free of
    * ConcurrentModificationException. Most lists drop items that are in mode 0, past the left
    * edge, or below y 320.
    */
   private void removeDeadObjects() {
      Iterator<Obstacle> barrierIterator = this.barriers.iterator();
      while(barrierIterator.hasNext()) {
         // A barrier goes only once its right edge has passed x 0.
         if(barrierIterator.next().getRight() < 0) {
            barrierIterator.remove();
         }
      }

      Iterator<Shooter> flyerIterator = this.flyers.iterator();
      while(flyerIterator.hasNext()) {
         Shooter flyer = flyerIterator.next();
         if(flyer.getMode() == 0) {
            flyerIterator.remove();
            continue;
         }
         if(flyer.getRight() < -20) {
            flyerIterator.remove();
            continue;
         }
         if(flyer.getY() > 320) {
            flyerIterator.remove();
         }
      }

      Iterator<Effect2> birdIterator = this.birds.iterator();
      while(birdIterator.hasNext()) {
         Effect2 bird = birdIterator.next();
         if(bird.getMode() == 0) {
            birdIterator.remove();
            continue;
         }
         if(bird.getRight() < 0) {
            birdIterator.remove();
         }
      }

      // Swoop points and shots are dropped past x 559. A shot leaving with 3 or more kills pays a
      // kind-4 reward, which needs 4 to pay any coins.
      Iterator pointIterator = this.projectiles.getSwoopPoints().iterator();
      while(pointIterator.hasNext()) {
         if(((Point) pointIterator.next()).x > 559) {
            pointIterator.remove();
         }
      }

      Iterator shotIterator = this.projectiles.getShots().iterator();
      while(shotIterator.hasNext()) {
         Player2 shot = (Player2) shotIterator.next();
         // A shot stays while its mode is nonzero and its x is 559 or less; otherwise its kill
         // count is checked and it is removed.
         if(shot.getMode() != 0 && shot.getX() <= 559) {
            continue;
         }
         int killCount = shot.getKillCount();
         if(killCount >= 3) {
            this.rewardCombo(4, killCount);
         }
         shotIterator.remove();
      }

      Iterator<Enemy> pillarIterator = this.pillars.iterator();
      while(pillarIterator.hasNext()) {
         Enemy pillar = pillarIterator.next();
         if(pillar.getMode() != 0 && pillar.getRight() >= 0 && pillar.getMode() != 0) {
            continue;
         }
         pillarIterator.remove();
      }

      Iterator<Flyer> rockIterator = this.boulders.iterator();
      while(rockIterator.hasNext()) {
         Flyer rock = rockIterator.next();
         if(rock.getMode() != 0 && rock.getRight() >= 0 && rock.getBottom() <= 320 && rock.getMode() != 0) {
            continue;
         }
         rockIterator.remove();
      }

      Iterator<Bullet> spikeIterator = this.spikes.iterator();
      while(spikeIterator.hasNext()) {
         Bullet spike = spikeIterator.next();
         if(spike.getMode() != 0 && spike.getRight() >= 0 && spike.getMode() != 0) {
            continue;
         }
         spikeIterator.remove();
      }

      // Coins go when in mode 0, past the left edge, or below y 320.
      Iterator<Walker> shooterIterator = this.coins.iterator();
      while(shooterIterator.hasNext()) {
         Walker shooter = shooterIterator.next();
         if(shooter.getMode() != 0 && shooter.getRight() >= 0 && shooter.getY() <= 320) {
            continue;
         }
         shooterIterator.remove();
      }
   }

   /**
    * Called once per frame by update while spawning is allowed; returns true at most once per
    * flyerTimer frames, and update then chooses where the flyer appears.
    */
   private boolean shouldSpawnEnemy() {
      boolean flag = false;
      this.flyerTicks++;
      // A failed attempt sets flyerTicks to 5, not 0, so the retry comes after flyerTimer-5 frames,
      // e.g. every 20 frames at 25. A spawn needs fewer than 6 flyers and a segment or tail beyond
      // x 570 to stand on. It is then certain after 2.5 s without one, otherwise 1 in
      // getSpawnChance.
      if(this.flyerTicks >= this.flyerTimer) {
         if(this.flyers.size() < 6) {
            boolean isRoadblockAround = false;
            for(Obstacle obstacle : this.barriers) {
               if((obstacle.getKind() == 2 || obstacle.getKind() == 3) && obstacle.getX() > 570) {
                  isRoadblockAround = true;
                  break;
               }
            }

            if(isRoadblockAround) {
               if(System.currentTimeMillis() - this.flyerSpawnTime >= 2500L) {
                  flag = true;
               } else if(this.rand.nextInt(this.getSpawnChance()) == 0) {
                  flag = true;
               } else {
                  flag = false;
               }
            }
         }

         if(!flag) {
            this.flyerTicks = 5;
         } else {
            this.flyerTicks = 0;
            // The forced-spawn clock restarts only on a successful spawn.
            this.flyerSpawnTime = System.currentTimeMillis();
         }
      }

      return flag;
   }

   /**
    * During a swoop (player mode 5) the odds are 1 in 2 whatever the band.
    */
   private int getSpawnChance() {
      return this.player.getMode() == 5 ? 2 : this.spawnChance;
   }

   private void updateBirds() {
      for(Effect2 bird : this.birds) {
         bird.update();
      }
   }

   /**
    * Mode-1 birds move left by speed + 3, e.g. 13 px at speed 10. Vertically they are pushed down
    * 5 px while near the top, against a threshold rolled each frame in 20..44, and held once their
    * bottom passes 150. Otherwise non-diving birds sink 1 px half the time and diving ones drop 5
    * px. Hit birds (mode 2) drift left 1 px.
    */
   private void updateBirdMotion() {
      for(Effect2 bird : this.birds) {
         int state = bird.getMode();
         if(state == 1) {
            bird.moveX(-this.speed - 3);
            if(bird.getY() <= this.rand.nextInt(25) + 20) {
               bird.moveY(5);
               continue;
            }

            if(bird.getBottom() > 150) {
               if(this.hasFastBirds && bird.getBottom() < 165) {
                  bird.moveY(6);
               }
               continue;
            }

            if(!bird.isDiving()) {
               if(this.rand.nextInt(2) == 0) {
                  bird.moveY(1);
               }
               continue;
            }

            bird.moveY(5);
            continue;
         }

         if(state == 2) {
            bird.moveX(-1);
         }
      }
   }

   private void spawnRain() {
      // The rain has 6 to 13 coins spread over x 599..898. At aim 2 they start at y 330 and rise
      // by up to 49 px; otherwise they start at -10 and drop by up to 49 px.
      int count = this.rand.nextInt(8) + 6;
      int baseY = this.boss.getAimY() == 2 ? 330 : -10;
      for(int i = 0; i < count; i++) {
         // Coin gun 1 or 2 at even odds; type-1 coins float, unless the magnet turns them into
         // homing coins.
         int kind = this.rand.nextInt(2) == 0 ? 1 : 2;
         int x = this.rand.nextInt(300);
         int offset = this.rand.nextInt(50);
         if(this.boss.getAimY() == 2) {
            offset = -offset;
         }

         x += 599;
         this.spawnCoin(kind, x, baseY - offset, 1, false, 0, 0, 0);
      }
   }

   /**
    * Moves and updates each boss projectile type. Pillars in mode 1 or 2 scroll left at speed + 1,
    * and any other live mode moves them right 3 px.
    */
   private void updateEnemies() {
      for(Enemy pillar : this.pillars) {
         int state = pillar.getMode();
         if(state != 0) {
            pillar.moveX(state != 1 && state != 2 ? 3 : -(this.speed + 1));
            pillar.update();
         }
      }

      int dx = 0;
      int dy = 0;
      for(Flyer rock : this.boulders) {
         int state = rock.getMode();
         if(state != 0) {
            // Type-1 rocks follow the rows. State 1 falls 7 px while moving left by speed - 3,
            // landing turns it into state 2, which rolls left at speed + 2, and it falls again as
            // state 3 once no row is beneath it. At speed 10 a falling rock moves 7 px left per
            // frame.
            if(rock.getType() == 1) {
               int rockRight = rock.getRight();
               int rockBottom = rock.getBottom();
               // > 2 is the ground height, 2 = below the surface, 1 = above it, 0 = no ground
               int groundY = 0;
               for(Obstacle obstacle : this.barriers) {
                  if(rockRight < obstacle.getX() || rockRight > obstacle.getRight()) {
                     continue;
                  }

                  // The rock's bottom is snapped to 15 px below the row's mid line when it is
                  // within 10 px below the row's band.
                  if(rockBottom >= obstacle.getUpperY() + 10 && rockBottom <= obstacle.getLowerY() + 10) {
                     groundY = obstacle.getMidY() + 15;
                  } else if(rockBottom > obstacle.getLowerY()) {
                     groundY = 2;
                  } else {
                     groundY = 1;
                  }
                  break;
               }

               if(groundY > 2) {
                  rock.setBottom(groundY);
                  if(rock.getMode() == 1) {
                     state = 2;
                     rock.setMode(2);
                  }
               } else if((groundY == 2 || groundY == 0) && rock.getMode() == 2) {
                  state = 3;
                  rock.setMode(3);
               }

               if(state == 1) {
                  dy = 7;
                  dx = -this.speed + 3;
               } else if(state == 2) {
                  dx = -(this.speed + 2);
                  dy = 0;
               } else if(state == 3) {
                  dy = 7;
                  dx = -this.speed;
               }

               rock.moveX(dx);
               rock.moveY(dy);
            } else {
               // Other rock types fly straight left at speed + 2.
               dx = -(this.speed + 2);
               rock.moveX(dx);
            }

            rock.update();
         }
      }

      for(Bullet spike : this.spikes) {
         if(spike.getMode() != 0) {
            spike.move();
            spike.update();
         }
      }

      if(this.companion.isActive()) {
         this.companion.moveLeft();
         this.companion.update();
      }
   }

   /**
    * Keeps mode-1 explosions animating and removes every other one.
    */
   private void updateSparkles() {
      Iterator<Explosion> iterator = this.sparkles.iterator();
      while(iterator.hasNext()) {
         Explosion explosion = iterator.next();
         if(explosion.getMode() == 1) {
            explosion.update();
            continue;
         }
         iterator.remove();
      }
   }

   /**
    * Returns 801..900 or 900..1099 frames at even odds; both halves can give 900, so it is the
    * likeliest single value.
    */
   private int randomBossTimer() {
      return this.rand.nextBoolean() ? 900 - this.rand.nextInt(100) : this.rand.nextInt(200) + 900;
   }

   private void updateFlyers() {
      for(Shooter flyer : this.flyers) {
         flyer.update();
      }
   }

   private void updateFlyerMotion() {
      for(Shooter shooter : this.flyers) {
         int mode = shooter.getMode();
         if(mode != 0) {
            if(mode == 1) {
               // Walkers in state 1 with variant 1 run 2 px faster than the ground, or 3 if fast.
               // Others move by 8-speed px, so at speed 10 they drift 2 px left, and with the
               // ground stopped they move right 5 px.
               shooter.moveX(shooter.getVariant() == 1 ? (shooter.isFast() ? -2 - this.speed - 1 : -2 - this.speed) : (this.speed != 0 ? -(this.speed - 8) : 5));
               continue;
            }

            // Mode 4 is the entry. Type 1 scrolls with the ground, type 2 drops 10 px and drifts 4
            // px left, and type 3 drops 7 px while moving left at speed + 4; type 0 does not move
            // in this mode.
            if(mode == 4) {
               int entryType = shooter.getEntryType();
               if(entryType == 1) {
                  shooter.moveX(-this.speed);
                  continue;
               }

               if(entryType == 2) {
                  shooter.moveY(10);
                  shooter.moveX(-4);
                  continue;
               }

               if(entryType == 3) {
                  shooter.moveX(-(this.speed + 4));
                  shooter.moveY(7);
               }
               continue;
            }

            // Mode 2 (a walker off its row) and mode 3 (hit) both fall 5 px while scrolling; any
            // other live mode drifts 1 px left.
            if(mode == 2) {
               shooter.moveX(-this.speed);
               shooter.moveY(5);
               continue;
            }

            if(mode == 3) {
               shooter.moveX(-this.speed);
               shooter.moveY(5);
               continue;
            }

            shooter.moveX(-1);
         }
      }
   }

   /**
    * Keeps walking, hit and entering flyers on the rows. A flyer is over a row when its centre x
    * lies in the obstacle's x range and its bottom lies in the band. A walker (mode 1) with no row
    * under it becomes mode 2 and jumps 15 px left. A found row snaps the bottom to its mid line,
    * so falling hit flyers come to rest on rows, and entries of type 2 or 3 become walkers on
    * landing.
    */
   private void checkFlyerLanding() {
      if(!this.flyers.isEmpty()) {
         for(Shooter shooter : this.flyers) {
            if(shooter.getMode() != 1 && shooter.getMode() != 3 && shooter.getMode() != 4) {
               continue;
            }

            boolean hit = false;
            int landingY = 0;
            for(Obstacle obstacle : this.barriers) {
               int centerX = shooter.getX() + shooter.getWidth() / 2;
               if(centerX > obstacle.getX() && centerX <= obstacle.getRight() && shooter.getBottom() >= obstacle.getUpperY() && shooter.getBottom() <= obstacle.getLowerY()) {
                  landingY = obstacle.getMidY();
                  hit = true;
                  break;
               }
            }

            if(!hit) {
               if(shooter.getMode() == 1) {
                  shooter.setMode(2);
                  shooter.moveX(-15);
               }
            } else {
               shooter.setBottom(landingY);
               if(shooter.getMode() == 4 && (shooter.getEntryType() == 3 || shooter.getEntryType() == 2)) {
                  shooter.setMode(1);
               }
            }
         }
      }
   }

   /**
    * Starts the hit box unless it is already running, and returns whether it did; handleTouch
    * spends a levelA charge only on true, so a press during an active box costs nothing.
    */
   private boolean fireWeapon() {
      boolean chargeable;
      if(this.hitBox.isRunning()) {
         chargeable = false;
      } else {
         this.hitBox.start();
         ActionLogger.playSound(11);
         this.hud.showEffect(2);
         chargeable = true;
      }
      return chargeable;
   }

   /**
    * Appends one row: an optional moving block, a 125 px head, middle segments of 165 px and a 125
    * px tail, all sharing a new barrierRowId.
    */
   private void spawnBarrierRow() {
      // The first call lays a starting floor at y 195 from x 0: 10 to 13 segments and a tail. With
      // 10 segments the tail sits at x 1650 and the row ends at 1775.
      if(this.barriers.isEmpty()) {
         this.barrierRowId++;
         int x = 0;
         int count = this.rand.nextInt(4) + 10;
         for(int i = 0; i < count; i++) {
            Obstacle obstacle = new Obstacle(this.barrierRowId, x, 195, 165, -1, 2, 0, 0, 0, 0);
            this.barriers.add(obstacle);
            x += 165;
         }

         Obstacle obstacle = new Obstacle(this.barrierRowId, x, 195, 125, -1, 3, 0, 0, 0, 0);
         this.barriers.add(obstacle);
         return;
      }

      Obstacle last = this.barriers.getLast();
      int lastRight = last.getRight();
      int lastY = last.getY();
      int rowY = 195;
      // Once barrierKind is nonzero, heights are 260 and 140 at 1 in 8 each, and otherwise 160 or
      // 235 evenly. With barrierKind 0, a row after one at 180 stays at 180 or goes back to 195,
      // after any other non-195 height it picks 195 or 235, and after 195 it picks 180, 195 or
      // 205.
      if(this.barrierKind != 0) {
         switch(this.rand.nextInt(8)) {
            case 0:
               rowY = 260;
               break;
            case 1:
               rowY = 140;
               break;
            default:
               rowY = this.rand.nextInt(2) == 0 ? 160 : 235;
               break;
         }
      } else if(lastY != 0 && lastY != 195) {
         if(lastY == 180) {
            switch(this.rand.nextInt(2)) {
               case 0:
                  rowY = 180;
                  break;
               case 1:
                  rowY = 195;
                  break;
               default:
                  break;
            }
         } else {
            switch(this.rand.nextInt(2)) {
               case 0:
                  rowY = 195;
                  break;
               case 1:
                  rowY = 235;
                  break;
               default:
                  break;
            }
         }
      } else {
         switch(this.rand.nextInt(3)) {
            case 0:
               rowY = 180;
               break;
            case 1:
               rowY = 195;
               break;
            case 2:
               rowY = 205;
               break;
            default:
               break;
         }
      }

      // Gaps are 160..209 px.
      int gap = this.rand.nextInt(50) + 160;
      // About every wideGapSpacing meters (800), with a 50% roll per row, one gap is stretched to
      // 230 px.
      if(this.distance / 10 - this.lastWideGap > this.wideGapSpacing && this.rand.nextInt(2) == 0) {
         this.lastWideGap = this.distance / 10;
         gap = 230;
      }

      int x;
      if(gap >= 160) {
         if(this.bigSegments && this.rand.nextInt(this.bigSegmentRange) == 0) {
            // The 80 px block is centred in the gap: a gap of 200 gives halfGap 60, the block at
            // lastRight + 60 and the head at lastRight + 200. An odd gap loses 1 px in the
            // division, so 201 also puts the head at + 200.
            int halfGap = (gap - 80) / 2;
            int blockX = lastRight + halfGap;
            int blockMode;
            // Block stages: 1 in 6 stays low (stage 2, y 251..270), 3 in 6 start at y 135 and sink
            // to 225 (stage 3), and 2 in 6 start at y 225 and rise to 135 (stage 1);
            // updateRoadblocks moves them.
            switch(this.rand.nextInt(6)) {
               case 0:
                  blockMode = 2;
                  break;
               case 1:
               case 2:
               case 3:
                  blockMode = 3;
                  break;
               case 4:
               case 5:
                  blockMode = 1;
                  break;
               default:
                  blockMode = 2;
                  break;
            }

            int blockY = blockMode == 2 ? 270 - this.rand.nextInt(20) : blockMode == 3 ? 135 : 225;
            this.barrierRowId++;
            Obstacle block = new Obstacle(this.barrierRowId, blockX, blockY, 80, 200, 4, 0, 0, 0, 0);
            block.setSpeed(this.rand.nextInt(2) + 1);
            block.setStage(blockMode);
            if(blockMode == 1) {
               block.setLimit(135);
            } else if(blockMode == 3) {
               block.setLimit(225);
            }

            this.barriers.add(block);
            x = blockX + (halfGap + 80);
         } else {
            x = lastRight + gap;
         }
      } else {
         x = lastRight + gap;
      }

      this.barrierRowId++;
      Obstacle head = new Obstacle(this.barrierRowId, x, rowY, 125, 190, 1, 0, 0, 0, 0);
      this.barriers.add(head);
      x += 125;
      int count = this.baseSegments + this.rand.nextInt(this.segmentVariance);
      // Up to 50000 meters, a row more than specialSpawnGap meters after the last short row has a
      // 1 in 3 chance of getting a single middle segment.
      if(this.distance / 10 <= 50000 && this.distance / 10 - this.lastSpecialSpawn > this.specialSpawnGap && this.rand.nextInt(3) == 0) {
         this.lastSpecialSpawn = this.distance / 10;
         count = 1;
      }

      boolean trapPlaced = false;
      for(int i = 0; i < count; i++) {
         int trapType;
         int trapMode;
         // At most one trap per row, never on the first or last middle segment, so rows of 1 or 2
         // segments have none. Each eligible segment gets a trap at 3 in 10, none during a swoop,
         // and trap modes 1, 2 and 3 are equally likely.
         if(!trapPlaced && i > 0 && i < count - 1) {
            if(this.player.getMode() == 5) {
               trapType = 0;
            } else {
               int pick = this.rand.nextInt(10);
               trapType = pick != 0 && pick != 1 && pick != 2 ? 0 : 1;
            }

            if(trapType == 1) {
               switch(this.rand.nextInt(3)) {
                  case 1:
                     trapMode = 2;
                     break;
                  case 2:
                     trapMode = 3;
                     break;
                  default:
                     trapMode = 1;
                     break;
               }
            } else if(trapType == 2) {
               trapMode = 1;
            } else {
               trapMode = 0;
            }

            trapPlaced = trapMode != 0 ? true : trapPlaced;
         } else {
            trapType = 0;
            trapMode = 0;
         }

         // Per-segment random values passed to Obstacle: movement 20..49 and moveDistance 5..24.
         int movement = this.rand.nextInt(30) + 20;
         int moveDistance = this.rand.nextInt(20) + 5;
         Obstacle segment = new Obstacle(this.barrierRowId, x, rowY, 165, 190, 2, movement, trapType, trapMode, moveDistance);
         this.barriers.add(segment);
         x += 165;
      }

      Obstacle tail = new Obstacle(this.barrierRowId, x, rowY, 125, 190, 3, 0, 0, 0, 0);
      this.barriers.add(tail);
   }

   /**
    * Moves the coins, then collects them. moveType-1 coins scroll left at speed + 1 and, while
    * floating, settle into a band; every other coin homes on the player's centre through move and
    * stops homing on contact. The float target is rolled again each frame, so a coin near a band
    * edge can move up and down before settle is reached.
    */
   private void updateCoins() {
      for(Walker shooter : this.coins) {
         if(shooter.getMode() != 0) {
            shooter.update();
            if(shooter.getMoveType() == 1) {
               shooter.moveX(-this.speed - 1);
               // Floating coins settle in a band: 86..115 when low, 136..155 otherwise, moving 3
               // px per frame until within 10 px below the target.
               if(shooter.isFloating()) {
                  int targetY;
                  if(shooter.isLow()) {
                     targetY = 115 - this.rand.nextInt(30);
                  } else {
                     targetY = 155 - this.rand.nextInt(20);
                  }

                  if(shooter.getY() < targetY) {
                     shooter.moveY(3);
                     continue;
                  }

                  if(shooter.getY() > targetY + 10) {
                     shooter.moveY(-3);
                     continue;
                  }

                  shooter.settle();
               }
               continue;
            }

            shooter.move(this.player.getCenter().x, this.player.getCenter().y);
            if(this.player.collidesWith(shooter)) {
               shooter.stopHoming();
            }
         }
      }

      for(Walker shooter : this.coins) {
         int state = shooter.getMode();
         // A coin touching the player is collected once (state 2) and adds 1 point to counter A
         // for gun 1, otherwise to counter B.
         if(state != 0 && state != 2 && shooter.collidesWith(this.player)) {
            shooter.setMode(2);
            this.addCounter(shooter.getKind() == 1 ? 1 : 2, 1);
            ActionLogger.playSound(25);
         }
      }
   }

   private void spawnCoin(int gun, int x, int y, int type, boolean big, int targetX, int targetY, int velocity) {
      // The offsets centre the coin on the given point. While the magnet is active every coin
      // homes (moveType 2), and type-1 coins get velocity 24.
      int left = x - 12;
      int top = y - 25;
      int moveType;
      if(this.magnet.getMode() == 1) {
         moveType = 2;
         velocity = type == 1 ? 24 : velocity;
      } else {
         moveType = type;
      }

      this.coins.add(new Walker(gun, left, top, moveType, big, targetX, targetY, velocity));
   }

   /**
    * Adds a bird; swoop birds also play sound 17.
    */
   private void spawnBird(int x, int y, boolean diving, boolean swoop) {
      this.birds.add(new Effect2(x, y, diving, swoop));
      if(swoop) {
         ActionLogger.playSound(17);
      }
   }

   /**
    * Marks a spike hit (mode 3), a mode that every hit loop and collision test skips; a null
    * argument is ignored.
    */
   private static void hitMissile(Bullet spike) {
      if(spike != null) {
         spike.setMode(3);
         ActionLogger.playSound(8);
      }
   }

   /**
    * Marks a pillar hit (mode 3), a mode the hit loops and collision tests skip; a null argument
    * is ignored.
    */
   private static void hitSpike(Enemy pillar) {
      if(pillar != null) {
         pillar.setMode(3);
         ActionLogger.playSound(8);
      }
   }

   /**
    * Rocks use mode 4 as their hit mode, which the rock loops skip; a null argument is ignored.
    */
   private static void hitRock(Flyer boulder) {
      if(boulder != null) {
         boulder.setMode(4);
         ActionLogger.playSound(33);
      }
   }

   private void hitBird(Effect2 bird) {
      if(bird != null) {
         bird.setMode(2);
         ActionLogger.playSound(8);
         ++this.kills;
         // A kill drops a coin half the time, but never while the hit box is active or during a
         // swoop.
         if(!this.hitBox.isRunning() && this.player.getMode() != 5 && this.rand.nextInt(2) != 0) {
            Point point = bird.getCenter();
            this.spawnCoin(this.rand.nextInt(2) != 0 ? 1 : 2, point.x, point.y, 1, false, 0, 0, 0);
         }
      }
   }

   /**
    * Works like hitBird, except that the flyer goes to mode 3 and any coin it drops is a big one.
    */
   private void hitFlyer(Shooter flyer) {
      if(flyer != null) {
         flyer.setMode(3);
         ActionLogger.playSound(8);
         ++this.kills;
         if(!this.hitBox.isRunning() && this.player.getMode() != 5 && this.rand.nextInt(2) != 0) {
            Point point = flyer.getCenter();
            this.spawnCoin(this.rand.nextInt(2) != 0 ? 1 : 2, point.x, point.y, 1, true, 0, 0, 0);
         }
      }
   }

   /**
    * Chooses and launches the next pickup. The twelve-way roll maps 0..10 to picks and 11 to none,
    * which resets the pickup instead. Picks 2 and 3 turn into 6 and 7 when the weapon already has
    * power 30 or 60.
    */
   private void spawnPickup(boolean bossExit) {
      int kind = 3;
      // A pickup is launched only when the previous one is gone (kind 0), and either on a
      // boss exit or once the spawnCountdown, lowered every frame in update, reaches 0 or below.
      if((bossExit || this.pickup.spawnCountdown <= 0) && this.pickup.kind == 0) {
         Boss weapons = this.projectiles;
         int pick;
         switch(this.randomInt(12)) {
            case 0:
            case 1:
            case 2:
               if(!weapons.hasPower(30)) {
                  pick = 2;
                  break;
               }
               pick = 6;
               break;
            case 3:
               if(!weapons.hasPower(60)) {
                  pick = 3;
                  break;
               }
               pick = 7;
               break;
            case 4:
               pick = 6;
               break;
            case 5:
               pick = 7;
               break;
            case 6:
               pick = 1;
               break;
            case 7:
               pick = 5;
               break;
            case 8: {
               int sub = this.randomInt(3);
               if(sub == 0) {
                  pick = 3;
                  break;
               }
               if(sub == 1) {
                  pick = 6;
                  break;
               }
               pick = 5;
               break;
            }
            case 9: {
               int sub = this.randomInt(4);
               if(sub == 0) {
                  pick = 2;
                  break;
               }
               if(sub == 1) {
                  pick = 1;
                  break;
               }
               if(sub == 2) {
                  pick = 2;
                  break;
               }
               pick = 5;
               break;
            }
            case 10: {
               int sub = this.randomInt(4);
               if(sub == 0) {
                  pick = 2;
                  break;
               }
               if(sub == 1) {
                  pick = 6;
                  break;
               }
               if(sub == 2) {
                  pick = 7;
                  break;
               }
               pick = 5;
               break;
            }
            default:
               pick = 0;
               break;
         }

         // A heal pick is swapped for pick 3 while the player is at full health. The launch count
         // overrides then force picks 3, 2 or 5 at counts 0, 6 and 4.
         if(pick == 1 && this.player.isFullHealth()) {
            pick = 3;
         }

         if(this.pickup.getLaunchCount() == 0) {
            pick = 3;
         } else if(this.pickup.getLaunchCount() == 6) {
            pick = 2;
         } else if(this.pickup.getLaunchCount() == 4) {
            pick = 5;
         }

         if(pick == 0) {
            this.pickup.reset();
         } else {
            int y;
            int x;
            // Normal launches enter at x 579, pick 5 at y 105 and the others at y 96..120.
            // Boss-exit launches start off-screen on the boss's side: from below at (539, 340) for
            // aim 2, otherwise from above at (519, -20).
            if(!bossExit) {
               if(pick == 5) {
                  y = 105;
                  x = 579;
                  kind = pick;
               } else {
                  y = 120 - this.rand.nextInt(25);
                  x = 579;
                  kind = pick;
               }
            } else {
               if(this.boss.getAimY() == 2) {
                  x = 539;
                  y = 340;
               } else {
                  x = 519;
                  y = -20;
               }

               if(pick == 4) {
                  switch(this.rand.nextInt(4)) {
                     case 0:
                        break;
                     case 1:
                        kind = 6;
                        break;
                     case 2:
                     case 3:
                        kind = 7;
                        break;
                     default:
                        kind = pick;
                        break;
                  }
               } else {
                  kind = pick;
               }
            }

            this.pickup.initialize(kind, x, y);
            ++this.spawnCount;
         }
      }
   }

   /**
    * Passes kind to Flyer; updateEnemies treats getType 1 as a rock that falls onto rows and every
    * other type as a straight flyer. Always returns true.
    */
   private boolean addRock(int kind, int x, int y) {
      ActionLogger.playSound(34);
      this.boulders.add(new Flyer(x, y, kind));
      return true;
   }

   /**
    * Sets the scroll speed by stage: 1, 2 and 3 give speed 10, 11 and 12 with ground 5, 6 and 7; 4
    * stops the background and ground; 5 gives speed 14 with ground 9. Only 1 to 3 are stored in
    * stage, so stage keeps the last regular value through 4 or 5. While lastStage is 4 or 5, a
    * move to 1..3 records the stage but keeps the speed: during a swoop, setStage(2) at 4000
    * meters leaves speed 14 until the dive sets 11.
    */
   private void setStage(int newStage) {
      if(newStage != this.stage) {
         // Values outside 1..5 and a repeat of the current regular stage change nothing.
         if(newStage != 1 && newStage != 2 && newStage != 3) {
            if(newStage == 4) {
               this.speed = 0;
               this.background.setSpeed(0.0F);
               this.ground.setSpeed(0.0F);
            } else {
               if(newStage != 5) {
                  return;
               }
               this.speed = 14;
               this.ground.setSpeed(9.0F);
            }
         } else {
            this.stage = newStage;
            if(this.lastStage == 4 || this.lastStage == 5) {
               return;
            }

            if(newStage == 2) {
               this.speed = 11;
               this.ground.setSpeed(6.0F);
            } else if(newStage == 3) {
               this.speed = 12;
               this.ground.setSpeed(7.0F);
            } else if(newStage == 1) {
               this.speed = 10;
               this.ground.setSpeed(5.0F);
            }
         }

         this.lastStage = newStage;
      }
   }

   /**
    * Moves every obstacle carrying the given id; an id of -1 is ignored. Moving blocks follow
    * their stage: stage 1 rises 4 px per frame to its limit, stage 3 sinks 2 px to its limit, or 6
    * px down to y 320 once spent, and the first move arms the block and plays sound 29.
    */
   private void updateRoadblocks(int id, int playerY) {
      if(id != -1) {
         for(Obstacle obstacle : this.barriers) {
            if(obstacle.getId() == id) {
               if(obstacle.getKind() == 4) {
                  boolean moved = false;
                  int moveState = obstacle.getStage();
                  if(moveState == 1) {
                     if(obstacle.getY() > obstacle.getLimit()) {
                        obstacle.moveY(-4);
                        moved = true;
                     }
                  } else if(moveState == 3) {
                     if(!obstacle.isSpent()) {
                        if(obstacle.getY() < obstacle.getLimit()) {
                           obstacle.moveY(2);
                           moved = true;
                        }
                     } else if(obstacle.getY() < 320) {
                        obstacle.moveY(6);
                        moved = true;
                     }
                  }

                  if(moved && !obstacle.isArmed()) {
                     obstacle.arm();
                     ActionLogger.playSound(29);
                  }
                  continue;
               }

               // Other pieces move toward the 195..205 band by barrierKind px per frame, based on
               // the y passed in, which update sets to the touched obstacle's own y: a row at 160
               // with barrierKind 2 moves down 2 px a frame, stopping at 196, while the player
               // stands on it.
               if(playerY < 195) {
                  obstacle.moveY(this.barrierKind);
                  continue;
               }

               if(playerY > 205) {
                  obstacle.moveY(-this.barrierKind);
               }
            }
         }
      }
   }

   /**
    * Applies a pickup or bonus by action number: 1 heals 2 with boost 4, 2 and 3 set weapon power
    * 30 and 60, 4 starts the hit box, 5 starts a swoop with the player's top 30 px above y, 6 and
    * 7 add 6 points to counter A or B, and 8, sent by damageBoss, only shows the bonus. Every call
    * plays sound 9 first, even for an unknown action, which then returns; actions 4 and 5 show no
    * bonus.
    */
   private void handleRoleAction(int action, int x, int y) {
      ActionLogger.playSound(9);
      if(action == 1) {
         this.player.setBoost(4);
         this.player.changeHealth(2);
      } else if(action == 4) {
         this.fireWeapon();
      } else if(action == 2) {
         this.projectiles.setPower(1, 30);
      } else if(action == 3) {
         this.projectiles.setPower(1, 60);
         this.player.setBoost(4);
      } else if(action == 5) {
         this.player.setMode(5);
         this.swoopStartY = y - 30;
         this.player.setY(this.swoopStartY);
         this.dragonRising = true;
         this.dragonHovering = false;
         this.dragonDiving = false;
         this.frameCounter = 0;
         this.setStage(5);
         this.player.resetPower();
         ActionLogger.playSound(10);
      } else if(action == 6) {
         this.addCounter(1, 6);
      } else if(action == 7) {
         this.addCounter(2, 6);
      } else if(action != 8) {
         return;
      }

      if(action == 1 || action == 2 || action == 3 || action == 6 || action == 7 || action == 8) {
         this.hud.showBonus(action, x, y);
      }
   }

   /**
    * Initializes the player again; with withShots it also grants 20 grace frames and fires five
    * bullets, 40 px apart, from 40 px above to 120 px below the player's top.
    */
   private void resetPlayer(boolean withShots) {
      this.player.initialize();
      if(withShots) {
         this.hitGraceTimer = 20;
         ActionLogger.playSound(6);
         this.projectiles.fireBullet(this.player.getRight(), this.player.getY() - 40, true);
         this.projectiles.fireBullet(this.player.getRight(), this.player.getY() + 0, true);
         this.projectiles.fireBullet(this.player.getRight(), this.player.getY() + 40, true);
         this.projectiles.fireBullet(this.player.getRight(), this.player.getY() + 80, true);
         this.projectiles.fireBullet(this.player.getRight(), this.player.getY() + 120, true);
      }
   }

   /**
    * Returns the mid line of the first middle segment (kind 2) whose x is beyond 564 for ground
    * flyers or beyond 469 for airborne ones, or -1 when there is none; because barriers run left
    * to right, this is the leftmost such segment.
    */
   private int findRoadblockY(boolean flying) {
      for(Obstacle obstacle : this.barriers) {
         if(!flying) {
            if(obstacle.getKind() != 2 || obstacle.getX() <= 564) {
               continue;
            }
         } else if(obstacle.getKind() != 2 || obstacle.getX() <= 469) {
            continue;
         }
         return obstacle.getMidY();
      }
      return -1;
   }

   private void startBirdWave(int size) {
      // This starts a wave of size birds, released one every 6 frames by update.
      this.birdWaveLimit = size;
      // Starting a wave drops whatever the previous wave had not yet released.
      this.birdWaveCount = 0;
      this.birdWaveTick = 0;
   }

   // Rewards a combo of the given kind by dropping pickups from the player
   private void rewardCombo(int kind, int hits) {
      int tier = 0;
      // Tiers by kind, listed as the hit counts for tiers 1 to 4: kind 5 (rectangle weapon) 2,
      // 3..4, 5, 6+; kind 4 (shots) 4, 5..6, 7..8, 9+; kind 1 (swoop) 5..7, 8..10, 11..13, 14+;
      // kind 3 (alternate box) 4..5, 6..8, 9..10, 11+. Any other kind, such as 2 (hit box), uses
      // 5..7, 8..9, 10..12, 13+. Fewer hits give tier 0.
      if(kind == 5) {
         if(hits == 2) {
            tier = 1;
         } else if(hits != 3 && hits != 4) {
            if(hits == 5) {
               tier = 3;
            } else if(hits >= 6) {
               tier = 4;
            }
         } else {
            tier = 2;
         }
      } else if(kind == 4) {
         if(hits == 4) {
            tier = 1;
         } else if(hits != 5 && hits != 6) {
            if(hits != 7 && hits != 8) {
               if(hits >= 9) {
                  tier = 4;
               }
            } else {
               tier = 3;
            }
         } else {
            tier = 2;
         }
      } else if(kind == 1) {
         if(hits >= 5 && hits <= 7) {
            tier = 1;
         } else if(hits > 7 && hits <= 10) {
            tier = 2;
         } else if(hits > 10 && hits <= 13) {
            tier = 3;
         } else if(hits > 13) {
            tier = 4;
         }
      } else if(kind == 3) {
         if(hits >= 4 && hits <= 5) {
            tier = 1;
         } else if(hits > 5 && hits <= 8) {
            tier = 2;
         } else if(hits > 8 && hits <= 10) {
            tier = 3;
         } else if(hits > 10) {
            tier = 4;
         }
      } else if(hits >= 5 && hits <= 7) {
         tier = 1;
      } else if(hits > 7 && hits <= 9) {
         tier = 2;
      } else if(hits > 9 && hits <= 12) {
         tier = 3;
      } else if(hits > 12) {
         tier = 4;
      }

      int dropCount;
      // Tiers 1 to 4 drop 2, 5, 8 and 12 coins.
      if(tier == 1) {
         dropCount = 2;
      } else if(tier == 2) {
         dropCount = 5;
      } else if(tier == 3) {
         dropCount = 8;
      } else if(tier == 4) {
         dropCount = 12;
      } else {
         dropCount = 0;
      }

      // The particle effect is started even when the tier pays no coins.
      this.particles.spawn(hits, dropCount, tier);
      if(dropCount > 0) {
         // Drop speeds start at -6 and rise by 1 per coin to a cap of -2: five coins get -5, -4,
         // -3, -2, -2. The coins appear at (20,30) and home on the player's centre.
         int dropSpeed = -6;
         for(int i = 0; i < dropCount; i++) {
            int gun = this.rand.nextInt(2) == 0 ? 1 : 2;
            if(++dropSpeed >= -2) {
               dropSpeed = -2;
            }
            this.spawnCoin(gun, 20, 30, 2, false, this.player.getCenter().x, this.player.getCenter().y, dropSpeed);
         }
         // Boost 4 is set only when coins are dropped.
         this.player.setBoost(4);
      }
   }

   /**
    * Applies the negative amount to a boss with health left and returns true; a boss at 0 health
    * or less ignores it and returns false.
    */
   private boolean damageBoss(int amount) {
      boolean isHit;
      if(this.boss.getHealth() <= 0) {
         isHit = false;
      } else {
         this.boss.applyHealthChange(amount);
         // The change knocked the boss into mode 3. Below 50000 meters this counts toward the
         // shield reward and shows bonus 8 at the boss's centre. From 50000 on the boss sinks
         // (mode 5), every live flyer and bird is killed, and gameState 6 starts a 330-frame
         // countdown to state 4 with a 150-frame fade.
         if(this.boss.getMode() == 3) {
            this.player.setBoost(4);
            if(this.distance / 10 < 50000) {
               ++this.bossHitCount;
               this.handleRoleAction(8, this.boss.getCenter().x, this.boss.getCenter().y);
               ActionLogger.playSound(18);
            } else {
               this.boss.setMode(5);
               ActionLogger.playSound(19);
               if(this.gameState == 1) {
                  for(Shooter flyer : this.flyers) {
                     if(flyer.isAlive()) {
                        this.hitFlyer(flyer);
                     }
                  }

                  for(Effect2 bird : this.birds) {
                     if(bird.getMode() == 1) {
                        this.hitBird(bird);
                     }
                  }

                  this.gameState = 6;
                  this.setStage(4);
                  this.bossWindupTicks = 330;
                  this.hud.startFade(150);
               }
            }
         } else if(amount <= -2) {
            // Heavier hits push the boss right, 25 px for 4 or more and 10 px otherwise, only
            // while its right edge is left of x 569, and show a popup; 1-point hits from the hit
            // boxes and swoop points show none here.
            if(this.boss.getRight() < 569) {
               int push = amount <= -4 ? 25 : 10;
               this.boss.moveX(push);
            }

            ActionLogger.playSound(8);
            this.showScorePopup(amount);
         }

         isHit = true;
      }

      return isHit;
   }

   /**
    * Adds a pillar formation around (x, y): kind 1 is a single pillar at y + 10, kind 2 two
    * pillars 70 px apart, kind 3 three 60 px apart, and kind 4 or more four 60 px apart. For kind
    * 4, pattern 1 is a column at x, pattern 2 a staircase x, x+30, x+60, x+90, and pattern 3 a
    * bulge x, x+30, x+30, x. Always returns true.
    */
   private boolean spawnSpike(int x, int y) {
      ActionLogger.playSound(32);
      int kind = this.spikeKind;
      // The alternate kind replaces the band's kind on 1 in spikeKindRange spawns.
      if(this.rand.nextInt(this.spikeKindRange) == 0) {
         kind = this.spikeKindAlt;
      }

      if(kind == 1) {
         this.pillars.add(new Enemy(x, y + 10));
      } else if(kind == 2) {
         this.pillars.add(new Enemy(x, y - 30));
         // The second pillar of kind 2 is shifted 30 px right at even odds.
         int secondX = this.rand.nextBoolean() ? x + 30 : x;
         this.pillars.add(new Enemy(secondX, y + 40));
      } else if(kind == 3) {
         // Kind 3 patterns: 1 is a column, 2 a staircase x, x+30, x+60, and 3 a bulge x, x+30, x.
         int pattern = this.rand.nextInt(3) + 1;
         this.pillars.add(new Enemy(x, y - 40));
         int secondX;
         if(pattern != 2 && pattern != 3) {
            secondX = x;
         } else {
            secondX = x + 30;
         }
         this.pillars.add(new Enemy(secondX, y + 20));
         int thirdX = pattern == 2 ? secondX + 30 : x;
         this.pillars.add(new Enemy(thirdX, y + 80));
      } else {
         int pattern = this.rand.nextInt(3) + 1;
         this.pillars.add(new Enemy(x, y - 50));
         int nextX;
         if(pattern != 2 && pattern != 3) {
            nextX = x;
         } else {
            nextX = x + 30;
         }
         this.pillars.add(new Enemy(nextX, y + 10));
         if(pattern == 2) {
            nextX += 30;
         } else if(pattern != 3) {
            nextX = x;
         }
         this.pillars.add(new Enemy(nextX, y + 70));
         int lastX = pattern == 2 ? nextX + 30 : x;
         this.pillars.add(new Enemy(lastX, y + 130));
      }

      return true;
   }

   /**
    * Places the text within 49 px either side of the boss's centre and 10..49 px below its top,
    * showing the amount times ten, e.g. -4 as "-40".
    */
   private void showScorePopup(int amount) {
      int x;
      if(this.rand.nextBoolean()) {
         int centerX = this.boss.getCenter().x;
         x = this.rand.nextInt(50) + centerX;
      } else {
         x = this.boss.getCenter().x - this.rand.nextInt(50);
      }

      int baseY = this.boss.getY() + 10;
      int y = this.rand.nextInt(40) + baseY;
      String text = Integer.toString(amount * 10);
      this.popups.addText(x, y, "", text, "");
   }

   private void addCounter(int type, int points) {
      if(points != 0) {
         if(points > 0) {
            // Only positive points add coins. At 30 points the counter levels up and resets to 0,
            // dropping the excess: 28+6 becomes level+1 with 0 points. A negative total is clamped
            // to 0.
            this.coinCount += points;
         }

         // Type 1 feeds roleScoreA and levelA; any other type feeds the B pair.
         if(type == 1) {
            this.roleScoreA += points;
            if(this.roleScoreA >= 30) {
               ++this.levelA;
               ActionLogger.playSound(20);
               this.roleScoreA = 0;
            } else if(this.roleScoreA < 0) {
               this.roleScoreA = 0;
            }
         } else {
            this.roleScoreB += points;
            if(this.roleScoreB >= 30) {
               ++this.levelB;
               ActionLogger.playSound(20);
               this.roleScoreB = 0;
            } else if(this.roleScoreB < 0) {
               this.roleScoreB = 0;
            }
         }
      }
   }

   /**
    * Fires by touch type while playing and while the player is not in mode 0, 5 or 7: 0 is a
    * normal shot, 1 an ammo bullet at most every 30 ms, and 2 and 3 are specials 1 and 2 from a
    * charge. A shot that fires starts the attack animation, charged for every type but 0, and
    * plays 7 for specials, 5 for normal shots and 6 for bullets. Unknown types fire nothing.
    */
   private void handleFireTouch(int touchType) {
      int sound = 3;
      boolean charged = false;
      if(this.gameState == 1) {
         int playerState = this.player.getMode();
         if(playerState != 5 && playerState != 0 && playerState != 7) {
            boolean fired;
            if(touchType != 2 && touchType != 3) {
               if(touchType == 0) {
                  int playerX = this.player.getRight();
                  int playerY = this.player.getY();
                  fired = this.projectiles.fireNormal(playerX, playerY);
                  if(fired) {
                     // A normal shot that fires zeroes the rectangle weapon's hit count.
                     this.counters.projectileHits = 0;
                  }
                  sound = 2;
               } else if(touchType == 1) {
                  if(this.projectiles.ammo <= 0) {
                     return;
                  }

                  if(System.currentTimeMillis() - this.lastFireTime >= 30L) {
                     this.lastFireTime = System.currentTimeMillis();
                     int playerX = this.player.getRight();
                     int muzzleY = this.player.getMuzzleY();
                     fired = this.projectiles.fireBullet(playerX, muzzleY, false);
                     // Spending the last ammo sets the weapon power back to 0.
                     if(this.projectiles.ammo == 0) {
                        this.projectiles.setPower(0, 0);
                     }
                     charged = true;
                  } else {
                     fired = false;
                     sound = 0;
                     charged = true;
                  }
               } else {
                  fired = false;
                  sound = 0;
                  charged = true;
               }
            } else {
               int playerX = this.player.getRight();
               int playerY = this.player.getY();
               fired = touchType == 2 ? this.projectiles.fireSpecial(1, playerX, playerY) : this.projectiles.fireSpecial(2, playerX, playerY);
               sound = 1;
               charged = true;
            }

            if(fired) {
               this.player.startAttack(charged);
               if(sound == 1) {
                  ActionLogger.playSound(7);
               } else if(sound == 2) {
                  ActionLogger.playSound(5);
               } else {
                  ActionLogger.playSound(6);
               }
            }
         }
      }
   }

   private int randomInt(int bound) {
      return this.rand.nextInt(bound);
   }

   public final int getMode() {
      return this.mode;
   }

   public final Camera getCamera() {
      return this.camera;
   }

   /**
    * Progress toward the next charge as a fraction: 15 points gives 0.5, and it stays below 1
    * because 30 points reset to 0.
    */
   public final float getCounterProgress(int type) {
      return (type == 1 ? this.roleScoreA : this.roleScoreB) * 1.0F / 30.0F;
   }

   /**
    * Maps a touch to an action and returns a code for the caller: 0 when nothing happened,
    * otherwise a code per region, e.g. 4 on resume and 2 for the fire area. States 3, 4 and 6
    * ignore touches, and in state 5 only button 7 moves to state 3, once the HUD is ready. In play
    * the regions are tested in a fixed order, so where they overlap the earlier one wins: pause
    * (3), store pause (9), hit box (5), alternate box (6), ammo fire (8, mode 1 only), jump (1),
    * and any other touch right of x 284 with no button pressed fires.
    */
   public final int handleTouch(int x, int y) {
      int touchResult = 0;
      boolean consume = true;
      if(this.gameState != 3 && this.gameState != 4 && this.gameState != 6) {
         if(this.gameState == 5) {
            if(this.hud.isReady() && x > this.hud.slotLeft(7) - 15 && x < this.hud.slotRight(7) + 15 && y > this.hud.slotTop(7) - 15 && y < this.hud.slotBottom(7) + 15) {
               this.gameState = 3;
            }
         } else if(this.gameState == 2) {
            // While paused, any touch resumes play unless pauseSource is 1; then only a touch near
            // button 10 resumes it.
            if(!this.isStorePaused() || (x >= this.hud.slotLeft(10) - 20 && x <= this.hud.slotRight(10) + 20 && y >= this.hud.slotTop(10) - 20 && y <= this.hud.slotBottom(10) + 20)) {
               this.gameState = 1;
               touchResult = 4;
            }
         } else if(x >= this.hud.slotLeft(3) - 40 && y <= this.hud.slotBottom(3) + 40) {
            this.pauseSource = 0;
            this.gameState = 2;
            this.hud.press(3);
            ActionLogger.playSound(3);
            touchResult = 3;
         } else if(x >= this.hud.slotLeft(9) - 60 && x <= this.hud.slotRight(9) + 60 && y <= this.hud.slotBottom(9) + 40) {
            this.gameState = 2;
            this.pauseSource = 1;
            touchResult = 9;
         } else if(this.levelA > 0 && x >= this.hud.slotLeft(5) - 15 && x <= this.hud.slotRight(5) + 15 && y >= this.hud.slotTop(5) - 15 && y <= this.hud.slotBottom(5) + 10) {
            this.hud.press(5);
            // A charge is spent only when fireWeapon actually started the box.
            if(this.fireWeapon() && --this.levelA < 0) {
               this.levelA = 0;
            }
            touchResult = 5;
         } else if(this.levelB > 0 && x >= this.hud.slotLeft(6) - 15 && x <= this.hud.slotRight(6) + 15 && y >= this.hud.slotTop(6) - 5 && y <= this.hud.slotBottom(6) + 15) {
            // During a swoop the button reports 6 without spending a charge.
            if(this.player.getMode() == 5) {
               touchResult = 6;
            } else {
               this.hud.press(6);
               if(this.altHitBox.isRunning()) {
                  // A press while the alternate box already runs costs no charge.
                  consume = false;
               } else {
                  this.player.startAttack(false);
                  this.altHitBox.start();
                  this.positionAltHitBox();
                  ActionLogger.playSound(23);
                  this.hud.showEffect(1);
               }

               if(consume && --this.levelB < 0) {
                  this.levelB = 0;
               }
               touchResult = 6;
            }
         } else if(this.mode == 1 && this.projectiles.ammo > 0 && x >= this.hud.slotLeft(8) - 20 && x <= this.hud.slotRight(8) + 40 && y >= this.hud.slotTop(8) - 40 && y <= this.hud.slotBottom(8) + 10) {
            this.hud.press(8);
            this.handleFireTouch(1);
            this.fireHeld = true;
            this.fireHoldStartTime = System.currentTimeMillis();
            touchResult = 8;
         } else if(x <= this.hud.slotRight(1) + 150 && y >= this.hud.slotTop(1) - 180 && y <= this.hud.slotBottom(1) + 100) {
            this.hud.press(1);
            int role = this.player.getMode();
            // A jump needs a player in mode 1, 2 or 3, fewer than 2 jumps used, and 200 ms since
            // the last jump.
            if(role == 1 || role == 2 || role == 3) {
               if(this.player.getJumpCount() < 2) {
                  if(System.currentTimeMillis() - this.lastJumpTime >= 200L) {
                     this.lastJumpTime = System.currentTimeMillis();
                     this.player.setMode(2);
                     ActionLogger.playSound(14);
                  }
               } else if(role == 1) {
                  Log.v("####", "ROLE Run! JumpCounter=" + this.player.getJumpCount());
               }
            }
            touchResult = 1;
         } else if(x > 284 && this.hud.getPressedCount() == 0) {
            this.hud.press(2);
            // In mode 0 with ammo this fires an ammo bullet (type 1), otherwise a normal shot
            // (type 0); the return code is 2 either way.
            if(this.mode == 0 && this.projectiles.ammo > 0) {
               touchResult = 1;
            }
            this.handleFireTouch(touchResult);
            this.fireHeld = true;
            this.fireHoldStartTime = System.currentTimeMillis();
            touchResult = 2;
         }
      }

      return touchResult;
   }

   /**
    * Frame order: scroll, move barriers, add distance, beam and swoop-point hits, shots, hit
    * boxes, enemy motion, player, coins, pickup, prune, milestone, swoop, boss, attacks, timers,
    * spawns, then difficulty. Pruning after the hit passes keeps dead objects countable for one
    * frame.
    */
   public final void update() {
      // Default wave size for the 2001..3999 meter stretch of the meter check below.
      int bossWave = 4;
      this.background.advance();
      this.ground.advance();
      // Holding the fire button starts charging
      if(this.fireHeld && !this.hud.isCharging() && System.currentTimeMillis() - this.fireHoldStartTime >= 600L) {
         this.hud.startCharge();
      }

      // Every obstacle ticks and scrolls by speed; at speed 10 distance then grows by 10, which is
      // one meter per frame.
      for(Obstacle obstacle : this.barriers) {
         obstacle.tickState();
         obstacle.moveX(-this.speed);
      }

      this.distance += this.speed;
      if(this.player.getMode() != 0 && this.player.getMode() != 6) {
         for(Obstacle obstacle : this.barriers) {
            // When the player's right edge is over an obstacle, its row moves only if the player's
            // bottom is in its band; obstacles not under the player move on their own only if they
            // are moving blocks left of x 549.
            if(this.player.getRight() >= obstacle.getX() - 7 && this.player.getRight() <= obstacle.getRight() + 7) {
               if(this.player.getBottom() >= obstacle.getUpperY() && this.player.getBottom() <= obstacle.getLowerY()) {
                  this.updateRoadblocks(obstacle.getId(), obstacle.getY());
               }
               continue;
            }

            if(obstacle.getKind() == 4 && obstacle.getX() < 549) {
               this.updateRoadblocks(obstacle.getId(), obstacle.getY());
            }
         }
      }

      // Mode 1 is the rectangle weapon's active state, in which every overlapping target is hit
      // each frame with no per-type limit. Once it is no longer active, 2 or more hits pay a
      // kind-5 reward a single time.
      if(this.projectiles.getMode() == 1) {
         int left = this.projectiles.getX();
         int top = this.projectiles.getY();
         int right = this.projectiles.getRight();
         int bottom = this.projectiles.getBottom();
         for(Shooter flyer : this.flyers) {
            if(flyer.isAlive() && flyer.overlapsRect(left, top, right, bottom)) {
               this.hitFlyer(flyer);
               this.counters.projectileHits++;
            }
         }

         for(Effect2 bird : this.birds) {
            if(bird.getMode() != 2 && bird.getMode() != 0 && bird.overlapsRect(left, top, right, bottom)) {
               this.hitBird(bird);
               this.counters.projectileHits++;
            }
         }

         for(Enemy pillar : this.pillars) {
            if(pillar.getMode() != 0 && pillar.getMode() != 3 && pillar.overlapsRect(left, top, right, bottom)) {
               hitSpike(pillar);
            }
         }

         for(Flyer rock : this.boulders) {
            if(rock.getMode() != 0 && rock.getMode() != 4 && rock.overlapsRect(left, top, right, bottom)) {
               hitRock(rock);
            }
         }

         for(Bullet spike : this.spikes) {
            if(spike.getMode() != 0 && spike.getMode() != 3 && spike.overlapsRect(left, top, right, bottom)) {
               hitMissile(spike);
            }
         }

         if(this.companion.isActive() && this.companion.getMode() == 1 && this.companion.overlapsRect(left, top, right, bottom)) {
            this.stopCompanion();
         }
      } else if(this.counters.projectileHits >= 2) {
         this.rewardCombo(5, this.counters.projectileHits);
         this.counters.projectileHits = 0;
      }

      // Swoop points are used up as they hit: each flyer and bird takes at most one point per
      // frame, and only one point per frame can damage the boss.
      this.projectiles.updateSwoops();
      LinkedList projectileCenters = this.projectiles.getSwoopPoints();
      if(!projectileCenters.isEmpty()) {
         for(Shooter flyer : this.flyers) {
            if(flyer.isAlive()) {
               Iterator iterator = projectileCenters.iterator();
               while(iterator.hasNext()) {
                  Point point = (Point) iterator.next();
                  if(flyer.getX() < point.x && point.x < flyer.getRight() && flyer.getY() < point.y && point.y < flyer.getBottom()) {
                     Log.v("UIModel", "handleWeaponMove()--swoop:Dead!");
                     this.hitFlyer(flyer);
                     iterator.remove();
                     break;
                  }
               }
            }
         }

         for(Effect2 bird : this.birds) {
            if(bird.getMode() == 1) {
               Iterator iterator = projectileCenters.iterator();
               while(iterator.hasNext()) {
                  Point point = (Point) iterator.next();
                  if(bird.getX() < point.x && point.x < bird.getRight() && bird.getY() < point.y && point.y < bird.getBottom()) {
                     this.hitBird(bird);
                     iterator.remove();
                     break;
                  }
               }
            }
         }

         Iterator iterator = projectileCenters.iterator();
         while(iterator.hasNext()) {
            Point point = (Point) iterator.next();
            // The boss test uses the 20 px square to the upper left of the point, while the other
            // tests use the square to its lower right.
            if(this.boss.getMode() != 0 && this.boss.overlapsRect(point.x - 20, point.y - 20, point.x, point.y)) {
               this.damageBoss(-1);
               this.sparkles.add(new Explosion(point.x, point.y));
               iterator.remove();
               break;
            }
         }

         for(Enemy pillar : this.pillars) {
            if(pillar.getMode() != 0 && pillar.getMode() != 3) {
               Iterator pointIterator = projectileCenters.iterator();
               while(pointIterator.hasNext()) {
                  Point point = (Point) pointIterator.next();
                  if(pillar.overlapsRect(point.x, point.y, point.x + 20, point.y + 20)) {
                     // A pillar in mode 1 is first set to mode 2 and needs a second point to be
                     // destroyed.
                     if(pillar.getMode() == 1) {
                        pillar.setMode(2);
                     } else {
                        hitSpike(pillar);
                     }
                     pointIterator.remove();
                     break;
                  }
               }
            }
         }

         for(Flyer rock : this.boulders) {
            if(rock.getMode() != 0 && rock.getMode() != 4) {
               Iterator pointIterator = projectileCenters.iterator();
               while(pointIterator.hasNext()) {
                  Point point = (Point) pointIterator.next();
                  if(rock.overlapsRect(point.x, point.y, point.x + 20, point.y + 20)) {
                     // A rock keeps absorbing points in the same frame until rock.hit puts it in
                     // mode 4.
                     rock.hit();
                     pointIterator.remove();
                     if(rock.getMode() == 4) {
                        ActionLogger.playSound(33);
                        break;
                     }
                  }
               }
            }
         }

         for(Bullet spike : this.spikes) {
            if(spike.getMode() != 0 && spike.getMode() != 3) {
               Iterator pointIterator = projectileCenters.iterator();
               while(pointIterator.hasNext()) {
                  Point point = (Point) pointIterator.next();
                  if(spike.overlapsRect(point.x, point.y, point.x + 20, point.y + 20)) {
                     // A spike in mode 1 is switched to mode 2 and pushed 5 px right without using
                     // up the point.
                     if(spike.getMode() == 1) {
                        spike.setMode(2);
                        spike.moveX(5);
                        break;
                     }
                     hitMissile(spike);
                     pointIterator.remove();
                     break;
                  }
               }
            }
         }

         if(this.companion.getMode() == 1) {
            Iterator pointIterator = projectileCenters.iterator();
            while(pointIterator.hasNext()) {
               Point point = (Point) pointIterator.next();
               // The companion keeps taking points until it reaches mode 2.
               if(this.companion.getMode() != 1) {
                  break;
               }

               if(this.companion.overlapsRect(point.x, point.y, point.x + 20, point.y + 20)) {
                  this.companion.hit();
                  pointIterator.remove();
                  if(this.companion.getMode() == 2) {
                     ActionLogger.playSound(31);
                     break;
                  }
               }
            }
         }
      }

      // Shots and both hit boxes are resolved before anything else moves this frame.
      this.updateShots();
      this.projectiles.updateBeam();
      this.updateHitBox();
      this.updateAltHitBox();
      this.updateFlyerMotion();
      this.checkFlyerLanding();
      this.updateFlyers();
      this.updateBirdMotion();
      this.updateBirds();
      this.updatePlayerRole();
      this.magnet.update();
      // The magnet is kept centred over the player, resting on the player's top.
      this.magnet.setX(this.player.getCenter().x - this.magnet.getWidth() / 2);
      this.magnet.setY(this.player.getY() - this.magnet.getHeight());
      this.updateCoins();
      // The countdown runs every frame; spawnPickup waits for it to reach 0 or below when not
      // triggered by a boss exit.
      this.pickup.spawnCountdown--;
      if(this.pickup.kind != 0) {
         this.pickup.moveX(-this.speed);
         // The pickup scrolls with the ground and is pulled into the 100..160 vertical band.
         // Touching it applies its kind as a role action and frees it.
         int dy = this.pickup.getTop() < 100 ? 7 : this.pickup.getTop() > 160 ? -5 : 0;
         this.pickup.moveY(dy);
         if(this.pickup.getRight() < 0) {
            this.pickup.reset();
         } else if(this.player.overlapsRect(this.pickup.getLeft(), this.pickup.getTop(), this.pickup.getRight(), this.pickup.getBottom())) {
            this.handleRoleAction(this.pickup.kind, this.pickup.getLeft(), this.pickup.getTop());
            this.pickup.reset();
         }
      }

      this.removeDeadObjects();
      this.checkMilestone();
      this.updateSwoop();
      this.cloud.update();
      int bossState = this.boss.getMode();
      if(bossState == 0) {
         if(this.gameState == 1) {
            int phase = this.getBossPhase();
            int appearCount = this.boss.getAppearCount();
            // bossCountSeen catches up with the boss's appearance count by one per frame. Each
            // catch-up step where bossHitCount equals the phase target (1, then 4 once appearCount
            // passes 1) gives a shield, a reserve life and boost 4, and resets the count.
            if(this.bossCountSeen != appearCount) {
               this.bossCountSeen++;
               if(this.bossHitCount == phase) {
                  ActionLogger.playSound(28);
                  this.player.startPower(true);
                  this.player.addReserve();
                  this.player.setBoost(4);
                  this.bossHitCount = 0;
               }
            }
         }
      } else if(bossState == 5) {
         // A sinking boss drops 2 px per frame until its top reaches y 320.
         if(this.boss.getY() < 320) {
            this.boss.moveY(2);
         }
      } else if(bossState == 3) {
         // A boss knocked away leaves by aim: 1 up past bottom -150, 2 down past top 370, 3 right
         // past left 619. Any other aim, or reaching the edge, ends the visit, launches a pickup
         // from the boss side and drops a rain of coins.
         int side = this.boss.getAimY();
         if(side == 1 && this.boss.getBottom() > -150) {
            this.boss.moveY(-5);
         } else if(side == 2 && this.boss.getY() < 370) {
            this.boss.moveY(5);
         } else if(side == 3 && this.boss.getX() < 619) {
            this.boss.moveX(5);
         } else {
            this.boss.setMode(0);
            this.spawnPickup(true);
            this.spawnRain();
         }
      } else if(bossState == 1) {
         boolean drift;
         int dy;
         // A hovering boss is held with its bottom in 160..249: outside that it moves 4 px back,
         // inside it picks down 3, up 2 or still and also drifts sideways.
         if(this.boss.getBottom() < 160) {
            drift = false;
            dy = 4;
         } else if(this.boss.getBottom() >= 250) {
            dy = -4;
            drift = false;
         } else {
            switch(this.rand.nextInt(3)) {
               case 0:
                  drift = true;
                  dy = 3;
                  break;
               case 1:
                  dy = -2;
                  drift = true;
                  break;
               case 2:
                  drift = true;
                  dy = 0;
                  break;
               default:
                  drift = true;
                  dy = 0;
                  break;
            }
         }

         this.boss.moveY(dy);
         if(drift) {
            // Drift keeps x between 419 - bossSpacing and 419: half the rolls move right 2, 1 in 8
            // jumps left 7, and the rest stay; with bossSpacing 60 the lower bound is 359.
            int minX = 419 - this.bossSpacing;
            int dx;
            if(this.boss.getX() < minX) {
               dx = 4;
            } else if(this.boss.getX() >= 419) {
               dx = -4;
            } else {
               switch(this.rand.nextInt(8)) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                     dx = 2;
                     break;
                  case 4:
                     dx = -7;
                     break;
                  default:
                     dx = 0;
                     break;
               }
            }
            this.boss.moveX(dx);
         }
      }

      this.boss.update();
      int attackState = this.boss.getMode();
      // While the boss is absent, ambient hazards spawn each time their timer reaches its
      // interval: a pillar formation at x 579, y 30..69 at 1 in 2, a ground rock at y 70..139 and
      // a sky rock from (529, -86) at 1 in 3 each.
      if(attackState == 0) {
         this.pillarTimer++;
         if(this.pillarTimer >= this.pillarInterval) {
            this.pillarTimer = 0;
            if(this.rand.nextInt(2) == 0) {
               this.spawnSpike(579, this.rand.nextInt(40) + 30);
            }
         }

         this.groundRockTimer++;
         if(this.groundRockTimer >= this.groundRockInterval) {
            this.groundRockTimer = 0;
            if(this.rand.nextInt(3) == 0) {
               this.addRock(2, 579, this.rand.nextInt(70) + 70);
            }
         }

         this.skyRockTimer++;
         if(this.skyRockTimer >= this.skyRockInterval) {
            this.skyRockTimer = 0;
            if(this.rand.nextInt(3) == 0) {
               this.addRock(1, 529, -86);
            }
         }
      } else if(attackState != 3 && attackState != 5) {
         // Each attack mode advances only its own timer, other modes advance all four, and modes 3
         // and 5 advance none.
         switch(attackState) {
            case 4:
               this.bossBirdTimer++;
               break;
            case 6:
               this.spikeTimer++;
               break;
            case 7:
            case 8:
               this.rockTimer++;
               break;
            case 9:
               this.companionTimer++;
               break;
            default:
               this.bossBirdTimer++;
               this.spikeTimer++;
               this.rockTimer++;
               this.companionTimer++;
               break;
         }

         // Only the first due attack is handled per frame, in the order birds, spikes, rocks,
         // companion. Each first switches the boss into its attack mode and fires when the boss's
         // frame reaches 15, 7, 8 or 7, so the timer keeps its value until then.
         if(this.bossBirdTimer >= this.bossBirdInterval) {
            if(this.boss.getMode() == 4) {
               if(this.boss.getFrame() == 15) {
                  this.bossBirdTimer = 0;
                  this.startBirdWave(this.bossBirdWave);
               }
            } else {
               this.boss.setMode(4);
            }
         } else if(this.spikeTimer > this.spikeInterval) {
            if(this.boss.getMode() == 6) {
               if(this.boss.getFrame() == 7) {
                  this.spikeTimer = 0;
                  this.spawnSpike(this.boss.getMouthX(), this.boss.getMouthY());
               }
            } else {
               this.boss.setMode(6);
            }
         } else if(this.rockTimer > this.rockInterval) {
            int rockState = this.boss.getMode();
            int rockX = this.boss.getMouthX() + 50;
            int rockY = this.boss.getMouthY() + 10;
            if(rockState == 7) {
               if(this.boss.getFrame() == 8) {
                  this.rockTimer = 0;
                  this.addRock(1, rockX, rockY);
               }
            } else if(rockState == 8) {
               if(this.boss.getFrame() == 8) {
                  this.rockTimer = 0;
                  this.addRock(2, rockX, rockY);
               }
            } else if(this.rand.nextInt(2) == 0) {
               this.boss.setMode(7);
            } else {
               this.boss.setMode(8);
            }
         } else if(this.companionTimer > this.companionInterval) {
            if(this.boss.getMode() == 9) {
               if(this.boss.getFrame() == 7) {
                  this.companionTimer = 0;
                  // A companion that is already active is not replaced, though the timer still
                  // resets.
                  if(!this.companion.isActive()) {
                     this.companion.respawn(this.boss.getMouthX(), this.boss.getMouthY() + 60);
                     ActionLogger.playSound(30);
                     ActionLogger.vibrate();
                  }
               }
            } else {
               this.boss.setMode(9);
            }
         }
      } else {
         // In modes 3 and 5 the pillar timer resets, so ambient pillars count again from 0 after
         // the boss leaves.
         this.pillarTimer = 0;
      }

      this.updateEnemies();
      this.updateSparkles();
      this.particles.updateAll();
      this.milestones.updateTween();
      if(this.bossWindupTicks > 0) {
         this.bossWindupTicks--;
         if(this.bossWindupTicks <= 0) {
            this.gameState = 4;
         }
      }

      if(this.gameOverTicks > 0) {
         this.gameOverTicks--;
         if(this.gameOverTicks <= 0) {
            this.gameState = 3;
         }
      }

      if(this.gameState != 5 && this.gameState != 6) {
         // A new row is built once the last piece's right edge is left of x 569, which keeps rows
         // coming as they scroll.
         if(this.barriers.isEmpty() || this.barriers.getLast().getRight() < 569) {
            this.spawnBarrierRow();
         }

         if(this.shouldSpawnEnemy()) {
            boolean flying;
            // Airborne odds are 4 in 8, plus 2 in 8 when flyingAllowed is set.
            switch(this.rand.nextInt(8)) {
               case 0:
               case 1:
                  flying = false;
                  break;
               case 2:
               case 3:
               case 4:
               case 5:
                  flying = true;
                  break;
               default:
                  flying = this.flyingAllowed != 0;
                  break;
            }

            int surfaceY = this.findRoadblockY(flying);
            // Without a suitable segment no flyer spawns, though shouldSpawnEnemy has already
            // reset its timer.
            if(surfaceY != -1) {
               int flyerX;
               int flyerY;
               int entryType;
               if(flying) {
                  // Airborne entries: 3 in 7 appear at x 460..539 already 87 px above the row
                  // (type 1), 2 in 7 drop from y 0 at x 420..519 (type 2), and 2 in 7 come in at x
                  // 569, y 0..19 (type 3). Ground flyers start at x 579 with their top 87 px above
                  // the row's mid line.
                  switch(this.rand.nextInt(7)) {
                     case 0:
                     case 1:
                     case 2:
                        flyerX = 539 - this.rand.nextInt(80);
                        flyerY = surfaceY - 87;
                        entryType = 1;
                        break;
                     case 3:
                     case 4:
                        flyerX = 519 - this.rand.nextInt(100);
                        entryType = 2;
                        flyerY = 0;
                        break;
                     default:
                        flyerX = 569;
                        flyerY = this.rand.nextInt(20);
                        entryType = 3;
                        break;
                  }
               } else {
                  flyerX = 579;
                  flyerY = surfaceY - 87;
                  entryType = 0;
               }

               boolean fast = this.rand.nextInt(3) == 0;
               // 1 in 3 flyers are fast, and types 0 and 1 get the extra flag at 1 in 6.
               boolean extra = (entryType == 0 || entryType == 1) && this.rand.nextInt(6) == 0;
               Shooter flyer = new Shooter(flyerX, flyerY, fast, flying, extra, entryType);
               this.flyers.add(flyer);
               if(flying) {
                  ActionLogger.playSound(17);
               }
            }
         }

         this.birdTicks++;
         boolean spawnBirdNow;
         // Same scheme as shouldSpawnEnemy, with no row needed: after birdTimer frames with fewer
         // than 6 birds, a spawn is forced after 3.5 s or rolled at 1 in getSpawnChance, and a
         // failed roll retries after birdTimer - 5 frames.
         if(this.birdTicks < this.birdTimer) {
            spawnBirdNow = false;
         } else {
            if(this.birds.size() < 6) {
               if(System.currentTimeMillis() - this.birdSpawnTime > 3500L) {
                  spawnBirdNow = true;
               } else if(this.rand.nextInt(this.getSpawnChance()) == 0) {
                  spawnBirdNow = true;
               } else {
                  spawnBirdNow = false;
               }
            } else {
               spawnBirdNow = false;
            }

            if(!spawnBirdNow) {
               this.birdTicks = 5;
            } else {
               this.birdTicks = 0;
               this.birdSpawnTime = System.currentTimeMillis();
            }
         }

         if(spawnBirdNow) {
            // birdTypes 0 allows only type-2 birds, 1 adds type 1, and 2 adds type 3, each type
            // equally likely.
            int typeRange = this.birdTypes == 0 ? 3 : this.birdTypes == 1 ? 6 : 9;
            int birdType;
            switch(this.rand.nextInt(typeRange)) {
               case 0:
               case 1:
               case 2:
                  birdType = 2;
                  break;
               case 3:
               case 4:
               case 5:
                  birdType = 1;
                  break;
               case 6:
               case 7:
               case 8:
                  birdType = 3;
                  break;
               default:
                  birdType = 3;
                  break;
            }

            int birdX;
            int birdY;
            // Type 1 drops from y -103 at x from 569 - birdSpread up to 578, e.g. 539..578 for
            // spread 30; type 2 enters at x 579, y 20..89; type 3, the swoop bird, at x 579 -
            // birdSpread..588 - birdSpread, y 20..79. Half of all birds dive.
            if(birdType == 1) {
               int baseX = 569 - this.birdSpread;
               birdX = this.rand.nextInt(this.birdSpread + 10) + baseX;
               birdY = -103;
            } else if(birdType == 2) {
               birdX = 579;
               birdY = this.rand.nextInt(70) + 20;
            } else {
               int baseX = 569 - this.birdSpread + 10;
               birdX = this.rand.nextInt(10) + baseX;
               birdY = this.rand.nextInt(60) + 20;
            }

            this.spawnBird(birdX, birdY, this.rand.nextInt(2) == 0, 3 == birdType);
         }

         boolean bossAppears;
         if(this.boss.getMode() != 0) {
            this.bossTimer = 0;
            bossAppears = false;
         } else {
            this.bossTimer++;
            if(this.bossTimer > this.bossTimerLimit) {
               this.bossTimerLimit = this.randomBossTimer();
               this.bossTimer = 0;
               bossAppears = true;
            } else {
               bossAppears = false;
            }
         }

         if(bossAppears) {
            // Entries 0 and 1 come from above at x 419 or 319, entry 2 from below at x 309, and
            // entry 3 from the right at (569, 30); the boss level is 1, 2 or 3 at even odds.
            int entry = this.rand.nextInt(4);
            int bossX;
            int bossY;
            int bossSide;
            if(entry == 0) {
               bossX = 419;
               bossY = -120;
               bossSide = 1;
            } else if(entry == 1) {
               bossX = 319;
               bossY = -120;
               bossSide = 2;
            } else if(entry == 2) {
               bossX = 309;
               bossY = 320;
               bossSide = 3;
            } else {
               bossX = 569;
               bossY = 30;
               bossSide = 4;
            }

            int levelPick = this.rand.nextInt(3);
            int bossLevel = levelPick == 0 ? 1 : levelPick == 1 ? 2 : 3;
            if(this.boss.appear(bossX, bossY, bossSide, bossLevel)) {
               // When the boss does appear, the attack timers restart and a wave of bossBirdWave
               // birds starts.
               this.spikeTimer = 0;
               this.rockTimer = 0;
               this.companionTimer = 0;
               this.startBirdWave(this.bossBirdWave);
               // The appearance effect depends on the boss's appearance count mod 6; 0 and 5 shake
               // and log, 4 shows nothing.
               int variant = this.boss.getAppearCount() % 6;
               if(variant == 1) {
                  if(this.rand.nextInt(2) == 0) {
                     this.hud.shake();
                  }
                  this.hud.showEffect(2);
                  ActionLogger.playSound(11);
               } else if(variant == 2) {
                  ActionLogger.playSound(24);
               } else if(variant == 3) {
                  this.hud.showEffect(2);
                  ActionLogger.playSound(11);
               } else if(variant != 4) {
                  this.hud.shake();
                  ActionLogger.playSound(24);
               }
            }
         }

         // Tried every frame; it launches only when the countdown allows it and no pickup is out.
         this.spawnPickup(false);
         int meters = this.distance / 10;
         // Wave sizes by meters: 500..1999 give 3, 2001..3999 keep 4, and the stretches above
         // 4000, 6000 and 9000 give 5, 6 and 7. The exact values 2000, 4000, 6000, 9000 and 11000
         // give 0, which releases nothing. The mark advances even when a visiting boss skips the
         // wave.
         if(meters >= this.bossMeterMark + 500) {
            if(meters >= 500 && meters < 2000) {
               bossWave = 3;
            } else if(meters <= 2000 || meters >= 4000) {
               bossWave = meters > 4000 && meters < 6000 ? 5
                     : meters > 6000 && meters < 9000 ? 6 : meters > 9000 && meters < 11000 ? 7 : meters > 11000 ? 7 : 0;
            }

            this.bossMeterMark += 600;
            if(this.boss.getMode() == 0) {
               this.startBirdWave(bossWave);
            } else {
               Log.v("UIMOdel", "checkAndCallDragonBossByMeter() boss exists");
            }
         }

         if(this.birdWaveCount < this.birdWaveLimit && this.birdWaveTick++ >= 5) {
            this.birdWaveTick = 0;
            // Wave birds appear at x 250..449, y 20..119, always diving and swooping, with sound
            // 21 on 1 in 3 of them.
            this.spawnBird(this.rand.nextInt(200) + 250, this.rand.nextInt(100) + 20, true, true);
            if(this.rand.nextInt(3) == 0) {
               ActionLogger.playSound(21);
            }
            this.birdWaveCount++;
         }

         // Difficulty is read again every frame, so a band change applies on the first frame the
         // distance crosses it.
         this.applyDifficulty();
      }
   }

   public final void applyReward(int cost, int ammoGain, int aGain, int bGain, int reserveCount, int healAmount, boolean clearObjects, boolean startMagnet) {
      // Nothing applies unless the coins cover the cost. Any positive reserveCount adds exactly one
      // reserve, and any positive healAmount heals by 2.
      if(cost <= this.coinCount) {
         // A cost of 0 always applies, and all the gains apply together once the coins are taken.
         this.coinCount -= cost;
         this.projectiles.ammo += ammoGain;
         this.levelA += aGain;
         this.levelB += bGain;
         if(reserveCount > 0) {
            this.player.addReserve();
         }

         if(healAmount > 0) {
            this.player.changeHealth(2);
         }

         if(clearObjects) {
            this.projectiles.clearAll();
         }

         if(startMagnet) {
            this.magnet.activate();
         }
      }
   }

   public final int getBossPhase() {
      // Shield reward target: 1 boss hit until the boss's appearance count passes 1, then 4.
      return this.boss.getAppearCount() > 1 ? 4 : 1;
   }

   public final int getBossHitCount() {
      return this.bossHitCount;
   }

   /**
    * True only after a pause from button 9, which then needs a touch on button 10 to resume.
    */
   public final boolean isStorePaused() {
      return this.pauseSource == 1;
   }

   /**
    * Runs when a touch ends: releases the buttons and stops the hold timer, and if a charge is
    * running, fires touch type 2 for a partial charge or 3 for a full one.
    */
   public final void reset() {
      this.hud.release(3);
      this.hud.release(1);
      this.hud.release(2);
      this.hud.release(8);
      this.hud.release(5);
      this.fireHeld = false;
      this.fireHoldStartTime = 0L;
      if(this.hud.isCharging()) {
         int touchType = !this.hud.isFullyCharged() ? 2 : 3;
         this.hud.stopCharge();
         this.handleFireTouch(touchType);
      }
   }

   public final Explosion2 getMagnet() {
      return this.magnet;
   }

   /**
    * Returns the live list itself, so callers see, and can change, the model's flyers.
    */
   public final LinkedList getFlyers() {
      return this.flyers;
   }

   public final LinkedList getBirds() {
      return this.birds;
   }

   public final HudControls getHud() {
      return this.hud;
   }

   public final Tracker getPickup() {
      return this.pickup;
   }

   /**
    * The score is the meters run: distance / 10.
    */
   public final int getScore() {
      return this.distance / 10;
   }

   public final Boss getProjectiles() {
      return this.projectiles;
   }

   public final CycleAnimation getHitBox() {
      return this.hitBox;
   }

   public final Effect getAltHitBox() {
      return this.altHitBox;
   }

   public final Hero getBoss() {
      return this.boss;
   }

   public final LinkedList getPillars() {
      return this.pillars;
   }

   public final LinkedList getBoulders() {
      return this.boulders;
   }

   public final Spirit getCompanion() {
      return this.companion;
   }

   public final LinkedList getSparkles() {
      return this.sparkles;
   }

   public final LinkedList getBarriers() {
      return this.barriers;
   }

   public final int getCoinCount() {
      return this.coinCount;
   }

   public final int getLevelA() {
      return this.levelA;
   }

   public final int getLevelB() {
      return this.levelB;
   }

   public final FloatingText getPopups() {
      return this.popups;
   }

   public final MissileManager getParticles() {
      return this.particles;
   }

   public final Indicator getMilestones() {
      return this.milestones;
   }
}
