/**
 * All fighter state is static and shared: posX, gauge, playerState and facing belong to the
 * player, while targetX, offset, aiState and direction belong to the opponent. tickPlayer and
 * tickAi each advance one side per call.
 */
public class Combatant implements GameConstants {
   /**
    * The player's x position. moveBy only writes a new value when it stays between
    * FightScreen.edgeMargin and screenWidth - edgeMargin, so moves never take the player outside
    * that band.
    */
   public static int posX;
   /**
    * Power of the opponent's rise. Lunges and jumps copy FightScreen.jumpPower into it, and the
    * offset cycle at the end of tickAi zeroes it when offsetStep returns to 1.
    */
   public static int aiJumpPower;
   /**
    * Second component of the opponent's step, passed as dy to moveTargetBy next to moveStep.
    * Lunges set it to 3 dashSteps toward the player and jumps to 1, and landed hits reset it to 0.
    */
   public static int velocity;
   /**
    * The opponent's rise amount, built by the offset cycle in tickAi. direction is updated only
    * while it is 0, and at rest it is set from the player's gauge.
    */
   public static int offset;
   /**
    * 1 when the player is right of the opponent, else 0. It is only updated while gauge is 0, and
    * every particles.spawn call in both ticks passes it.
    */
   public static int facing;
   /**
    * The player's charge total from the rise and fall in tickPlayer. While it is nonzero, facing
    * is frozen and overlap separation is skipped. From a quarter of GameAssets.opponentStrip[1]
    * up, the player may step inside attackRange - 5.
    */
   public static int gauge;
   /**
    * tickPlayer skips hit and movement logic once this is 0 or less. In gameMode 2 reset starts it
    * at 1000000.
    */
   public static int playerHealth;
   /**
    * tickAi applies the same rule to the opponent. At 0 or below, aiState becomes 8.
    */
   public static int aiHealth;
   /**
    * First component of the opponent's step for moveTargetBy. Knockback sets it 1 or 2 dashSteps
    * away from the player, and walking sets it to half a dashStep toward the player.
    */
   public static int moveStep;
   /**
    * The opponent's x position. Only moveTargetBy writes it, and that method also keeps it more
    * than attackRange from the player's projected position.
    */
   public static int targetX;
   public static int groundHeight;
   /**
    * Separation in pixels that both movers keep between the fighters, built from half the widths
    * of two frame regions. Every hit reach is also measured from it.
    */
   public static int attackRange;
   /**
    * Player state code as the ticks read it: 3 or 5 counts as a punch, 4 or 6 as a kick, 7 as the
    * special and 10 as blocking. recoil sets 9, and 8 is set once health is gone.
    */
   public static int playerState;
   /**
    * Opponent state code. States 0 to 2 are the ones from which it may strike or pick an action, 3
    * to 6 are attacks, 7 is the strike, 9 the hit reaction, 10 blocking and 8 after health is
    * gone.
    */
   public static int aiState;
   /**
    * A value of 1 marks a pending player attack. tickAi resets it to 0 when a hit lands or a
    * special is resolved, and a blocked hit that does not get through leaves it at 1.
    */
   public static int attackButton;
   /**
    * Cleared after each hit the opponent takes, so one press counts once. Both ticks set it back
    * to true at their start unless aiState is 9.
    */
   public static boolean canAttack;
   public static int aiBlockPower;
   /**
    * Time in ms of the last player hit on the opponent. A new hit within comboWindowMs of it
    * extends comboCount.
    */
   public static long lastHitTime;
   public static int comboCount;
   public static int comboWindowMs;
   /**
    * Last result of GraphicsUtil.randomInt in tickAi. The same field holds both the action roll in
    * reach and the walk roll out of reach.
    */
   private static int roll = 0;
   /**
    * Cost to the opponent of a player punch (state 3 or 5). reset loads it from
    * MenuScreen.jumpStat.
    */
   public static int punchDamage;
   /**
    * Cost to the opponent of a player kick (state 4 or 6). reset loads it from
    * MenuScreen.speedStat.
    */
   public static int kickDamage;
   /**
    * Subtracted from each opponent hit while playerState is 10.
    */
   public static int blockPower;
   /**
    * Cost to the player of opponent states 4 and 6.
    */
   public static int heavyDamage;
   /**
    * Cost to the player of opponent states 3 and 5.
    */
   public static int lightDamage;
   /**
    * Cost to the opponent of the player's special. Only aiBlockPower reduces it.
    */
   public static int specialDamage;
   /**
    * Minimum time in ms between opponent strikes, measured from FightScreen.lastTimerTime.
    */
   public static int attackCooldown;
   /**
    * Cost to the player of the opponent's strike (aiState 7).
    */
   public static int strikeDamage;
   public static int specialRecharge;
   /**
    * While this is true and gauge is 0, tickPlayer returns at the facing check, which skips
    * stepping, separation and the charge cycle.
    */
   public static boolean attacking;
   /**
    * Opponent damage reaches the player only on a tick when this is 1. Any landed hit sets it to
    * 0.
    */
   public static int attackStep;
   /**
    * Keeps the charge cycle running outside FightScreen.state 4 until chargeStep returns to 1.
    */
   public static boolean pressing;
   /**
    * chargeDone false with chargeRising true makes the gauge grow. The opposite pair makes it
    * shrink.
    */
   private static boolean chargeDone;
   private static boolean chargeRising;
   /**
    * Counterpart of pressing for the opponent's offset cycle.
    */
   public static boolean pressingAi;
   private static boolean offsetDone;
   private static boolean offsetRising;
   /**
    * Divisor of the current charge step. It starts at 1, counts up during the rise and back down
    * during the fall.
    */
   private static int chargeStep;
   /**
    * Counterpart of chargeStep for the offset cycle.
    */
   private static int offsetStep;
   /**
    * Countdown shared by the opponent's block-or-stand pause in reach and its walk out of reach.
    */
   public static int idleTicks;
   /**
    * Opponent's facing: 1 when it is right of the player, 0 otherwise. It is only updated while
    * offset is 0 and special is false.
    */
   public static int direction;
   /**
    * Set when a player special hits while the player is fighter 3. While it is true the opponent
    * neither strikes nor picks actions, and the next player kick or punch in reach clears it.
    */
   public static boolean special;
   /**
    * The player can be hit only while this is true. recoil and the fighter-3 strike clear it.
    */
   public static boolean canMove;
   public static int[][] fighterStats;

   static {
      // The fighters start 60 pixels either side of the centre, 120 apart.
      posX = GameConstants.halfWidth - 60;
      gauge = 0;
      targetX = GameConstants.halfWidth + 60;
      offset = 0;
      moveStep = 0;
      aiJumpPower = 0;
      velocity = 0;
      facing = 0;
      direction = 1;
      groundHeight = 50;
      // The first separation uses columns 0 and 1 of each fighter's regionBounds plus 3. reset
      // replaces it with frame columns 6 to 8 minus 10.
      attackRange = (ImageRegion.regionBounds[FightScreen.playerFighter][1] - ImageRegion.regionBounds[FightScreen.playerFighter][0]) / 2 + (
              ImageRegion.regionBounds[FightScreen.opponentFighter][1] - ImageRegion.regionBounds[FightScreen.opponentFighter][0]
      ) / 2 + 3;
      playerState = 0;
      aiState = 0;
      attackButton = 0;
      attackStep = 0;
      special = false;
      attacking = false;
      canAttack = true;
      canMove = true;
      lastHitTime = 0L;
      comboCount = 0;
      comboWindowMs = 1000;
      pressing = false;
      chargeDone = false;
      chargeRising = true;
      pressingAi = false;
      offsetDone = false;
      offsetRising = true;
      chargeStep = 1;
      offsetStep = 1;
      idleTicks = 0;
      // Rows are indexed by FightScreen.opponentFighter. Column 0 is the opponent's health. Columns 1 to
      // 5 are multiplied by (difficulty + 2) in reset().
      fighterStats = new int[][]{
              {150, 3, 5, 6, 7000, 12},
              {150, 4, 5, 7, 12000, 14},
              {180, 4, 7, 5, 7000, 12},
              {180, 3, 8, 5, 20000, 7},
              {210, 8, 3, 10, 10000, 16},
              {210, 10, 6, 11, 13000, 15}
      };
   }

   /**
    * Restores a fight start. It reloads progress, places the player and copies the player stats.
    * It then fills the opponent side either from the MenuScreen per-fighter arrays or from
    * fighterStats scaled by difficulty, and finally recomputes attackRange. In gameMode 3,
    * direction keeps its previous value.
    */
   public static void reset() {
      MenuScreen.loadProgress();
      posX = GameConstants.halfWidth - 60;
      gauge = 0;
      playerState = 0;
      attacking = false;
      kickDamage = MenuScreen.speedStat;
      punchDamage = MenuScreen.jumpStat;
      blockPower = MenuScreen.weightStat;
      specialRecharge = MenuScreen.defenseStat;
      specialDamage = MenuScreen.luckStat;
      // In gameMode 3 every opponent stat comes from the MenuScreen arrays at cursorIndex,
      // unscaled.
      if (MenuScreen.gameMode == 3) {
         targetX = GameConstants.halfWidth + 60;
         offset = 0;
         aiState = 0;
         special = false;
         heavyDamage = MenuScreen.speedStats[MenuScreen.cursorIndex];
         lightDamage = MenuScreen.jumpStats[MenuScreen.cursorIndex];
         aiBlockPower = MenuScreen.weightStats[MenuScreen.cursorIndex];
         attackCooldown = MenuScreen.defenseStats[MenuScreen.cursorIndex];
         strikeDamage = MenuScreen.luckStats[MenuScreen.cursorIndex];
         chargeStep = 1;
         offsetStep = 1;
         facing = 0;
         playerHealth = MenuScreen.strengthStat;
         aiHealth = MenuScreen.strengthStats[MenuScreen.cursorIndex];
      } else {
         targetX = GameConstants.halfWidth + 60;
         offset = 0;
         aiState = 0;
         special = false;
         // opponent stats scale with the difficulty setting
         heavyDamage = fighterStats[FightScreen.opponentFighter][1] * (MenuScreen.difficulty + 2);
         lightDamage = fighterStats[FightScreen.opponentFighter][2] * (MenuScreen.difficulty + 2);
         aiBlockPower = fighterStats[FightScreen.opponentFighter][3] * (MenuScreen.difficulty + 2);
         // Row 1 at difficulty 1 gives attackCooldown 12000 * 3 = 36000 ms between strikes and
         // heavyDamage 4 * 3 = 12.
         attackCooldown = fighterStats[FightScreen.opponentFighter][4] * (MenuScreen.difficulty + 2);
         strikeDamage = fighterStats[FightScreen.opponentFighter][5] * (MenuScreen.difficulty + 2);
         chargeStep = 1;
         offsetStep = 1;
         facing = 0;
         direction = 1;
         // gameMode 2 gives both sides 1000000 health, so neither side's health runs out in a
         // normal fight.
         if (MenuScreen.gameMode == 2) {
            playerHealth = 1000000;
            aiHealth = 1000000;
         } else {
            playerHealth = MenuScreen.strengthStat;
            aiHealth = fighterStats[FightScreen.opponentFighter][0];
         }
      }

      // Fighters 0, 3 and 4 measure from regionBounds columns 7 and 8, and the rest from 6 and 7.
      // The same rule picks yIndex for the opponent.
      int sIndex = 7;
      if (FightScreen.playerFighter != 0 && FightScreen.playerFighter != 3 && FightScreen.playerFighter != 4) {
         sIndex = 7 - 1;
      } else {
         sIndex = 7;
      }

      int yIndex = 7;
      if (FightScreen.opponentFighter != 0 && FightScreen.opponentFighter != 3 && FightScreen.opponentFighter != 4) {
         yIndex = 7 - 1;
      } else {
         yIndex = 7;
      }

      // Half of each chosen width is added, minus 10, so the fighters may stand 10 pixels closer
      // than their two half widths.
      attackRange = (
              ImageRegion.regionBounds[FightScreen.playerFighter][sIndex + 1] - ImageRegion.regionBounds[FightScreen.playerFighter][sIndex]
      ) / 2 + (
              ImageRegion.regionBounds[FightScreen.opponentFighter][yIndex + 1] - ImageRegion.regionBounds[FightScreen.opponentFighter][yIndex]
      ) / 2 - 10;
   }

   /**
    * Inclusive distance check between the two x positions, whichever side each fighter is on.
    */
   public static boolean isInRange(int range) {
      return Math.abs(posX - targetX) <= range;
   }

   // Moves the player horizontally, staying inside the screen margins.
   public static void moveBy(int dx, int dy) {
      // dx and dy are summed into one step, and the whole step is rejected, not clamped, if it
      // would pass a margin. With posX at edgeMargin + 3, a step of -8 leaves posX unchanged.
      if (posX + dx + dy <= GameConstants.screenWidth - FightScreen.edgeMargin && posX + dx + dy >= FightScreen.edgeMargin) {
         posX = posX + dx + dy;
      }
   }

   // Pushes the player away from the opponent after a hit.
   public static void recoil(int speed) {
      comboCount = 1;
      // The push points away from the opponent. If both are at the same x, it goes positive. With
      // dashStep 4, speed 2 and the player on the left, scrollSpeed is -8.
      FightScreen.scrollSpeed = FightScreen.dashStep * (posX < targetX ? -speed : speed);
      // State 9 with canMove false stops tickPlayer from applying more opponent hits until canMove
      // is set again.
      playerState = 9;
      // Zeroing FightScreen.targetX makes the move below use only the push.
      FightScreen.targetX = 0;
      attacking = false;
      canMove = false;
      attackStep = 0;
      moveBy(FightScreen.scrollSpeed, FightScreen.targetX);
   }

   /**
    * Advances the player one step: opponent strike and attack damage, then facing, stepping,
    * overlap separation and finally the charge cycle. Damage lands only when attackStep is 1 and
    * canMove is true, and recoil clears both conditions.
    */
   public static void tickPlayer() {
      if (aiState != 9) {
         canAttack = true;
      }

      if (playerHealth > 0) {
         try {
            // This handles the opponent's strike (aiState 7) within 50 pixels. Blocking
            // (playerState 10) subtracts blockPower. If strikeDamage is not above blockPower,
            // nothing happens. Strike 24 against block 10 costs 14.
            if (attackStep == 1 && aiState == 7 && canMove && isInRange(50)) {
               // When the opponent is fighter 3, a landed strike sets attacking and zeroes
               // scrollSpeed and FightScreen.targetX instead of calling recoil, so the player is
               // stopped in place rather than pushed.
               if (FightScreen.opponentFighter == 3) {
                  if (playerState != 10) {
                     FightScreen.soundB.play();
                     SoundPlayer.lastPlayTime = System.currentTimeMillis();
                     playerHealth -= strikeDamage;
                     FightScreen.getInstance().particles.spawn(facing, 0);
                     comboCount = 1;
                     attacking = true;
                     canAttack = false;
                     canMove = false;
                     attackStep = 0;
                     FightScreen.scrollSpeed = 0;
                     FightScreen.targetX = 0;
                  } else if (strikeDamage > blockPower) {
                     FightScreen.soundB.play();
                     SoundPlayer.lastPlayTime = System.currentTimeMillis();
                     playerHealth -= strikeDamage - blockPower;
                     FightScreen.getInstance().particles.spawn(facing, 0);
                     comboCount = 1;
                     attacking = true;
                     canAttack = false;
                     canMove = false;
                     attackStep = 0;
                     FightScreen.scrollSpeed = 0;
                     FightScreen.targetX = 0;
                  }

                  moveBy(FightScreen.scrollSpeed, FightScreen.targetX);
               } else {
                  if (playerState != 10) {
                     FightScreen.soundB.play();
                     SoundPlayer.lastPlayTime = System.currentTimeMillis();
                     playerHealth -= strikeDamage;
                     FightScreen.getInstance().particles.spawn(facing, 0);
                     recoil(2);
                  } else if (strikeDamage > blockPower) {
                     FightScreen.soundB.play();
                     SoundPlayer.lastPlayTime = System.currentTimeMillis();
                     playerHealth -= strikeDamage - blockPower;
                     FightScreen.getInstance().particles.spawn(facing, 0);
                     recoil(2);
                  }

                  // This move runs whether or not the strike landed. After recoil(2) it repeats
                  // the push, so with scrollSpeed -8 the player moves -16 on that tick if both
                  // moves fit.
                  moveBy(FightScreen.scrollSpeed, FightScreen.targetX);
               }

               if (playerState != 9) {
               }
            }

            // Reach grows by difficulty + 1, so at setting 0 it is attackRange + 1.
            if (isInRange(attackRange + 1 * (MenuScreen.difficulty + 1)) && attackStep == 1 && canMove) {
               // Opponent states 4 and 6 cost heavyDamage with hitSound, states 3 and 5 cost
               // lightDamage with kickSound, and any other state deals nothing. Unlike the strike,
               // a block lets the hit through when damage equals blockPower: lightDamage 10
               // against blockPower 10 costs 0 but still calls recoil(1).
               if (aiState != 6 && aiState != 4) {
                  if (aiState == 5 || aiState == 3) {
                     if (playerState != 10) {
                        playerHealth -= lightDamage;
                        FightScreen.getInstance().particles.spawn(facing, 0);
                        GameConstants.kickSound.play();
                        recoil(1);
                     } else if (playerState == 10 && lightDamage >= blockPower) {
                        playerHealth -= lightDamage - blockPower;
                        FightScreen.getInstance().particles.spawn(facing, 0);
                        GameConstants.kickSound.play();
                        recoil(1);
                     }
                  }
               } else if (playerState != 10) {
                  playerHealth -= heavyDamage;
                  FightScreen.getInstance().particles.spawn(facing, 0);
                  GameConstants.hitSound.play();
                  recoil(1);
               } else if (playerState == 10 && heavyDamage >= blockPower) {
                  playerHealth -= heavyDamage - blockPower;
                  FightScreen.getInstance().particles.spawn(facing, 0);
                  GameConstants.hitSound.play();
                  recoil(1);
               }
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         // If attacking is true here, both branches return, so the stepping, separation and charge
         // steps are skipped for this tick.
         if (gauge == 0) {
            if (posX > targetX && !attacking) {
               if (attacking) {
                  return;
               }

               facing = 1;
            } else {
               if (attacking) {
                  return;
               }

               facing = 0;
            }
         }

         // The player may step only if the projected distance stays at least attackRange - 5, or
         // if gauge has reached a quarter of GameAssets.opponentStrip[1].
         if (Math.abs(posX + FightScreen.scrollSpeed + FightScreen.targetX - targetX) >= attackRange - 5) {
            moveBy(FightScreen.scrollSpeed, FightScreen.targetX);
         } else if (gauge >= GameAssets.opponentStrip[1] / 4) {
            moveBy(FightScreen.scrollSpeed, FightScreen.targetX);
         }

         // Overlapping fighters are separated. If the player is against an edge, the opponent is
         // pushed 4 moveSpeed steps instead of the player moving 2.
         if (isInRange(attackRange) && gauge == 0) {
            if (posX - FightScreen.moveSpeed * 2 <= FightScreen.edgeMargin && posX <= targetX) {
               moveTargetBy(0, FightScreen.moveSpeed * 4);
            } else if (posX + FightScreen.moveSpeed * 2 >= GameConstants.screenWidth - FightScreen.edgeMargin && posX >= targetX) {
               moveTargetBy(0, -FightScreen.moveSpeed * 4);
            } else if (posX >= targetX) {
               moveBy(0, FightScreen.moveSpeed * 2);
            } else {
               moveBy(0, -FightScreen.moveSpeed * 2);
            }
         }
      } else if (FightScreen.state == 2) {
         // With no health, the player is set to playerState 8 and keeps sliding only while
         // FightScreen.state is 2.
         playerState = 8;
         moveBy(FightScreen.scrollSpeed, 0);
      }

      // Rise phase: each step adds playerJumpPower * 12 / chargeStep using integer division. With
      // playerJumpPower 1 the steps are 12, 6, 4, 3, 2, 2, and the rise stops at 12/7 = 1, leaving gauge
      // 29 at step 7.
      if (FightScreen.state == 4 || pressing) {
         if (!chargeRising || chargeDone || FightScreen.playerJumpPower * 12 / chargeStep <= 1) {
            chargeDone = true;
            chargeRising = false;
         } else {
            pressing = true;
            gauge = gauge + FightScreen.playerJumpPower * 12 / chargeStep;
            chargeStep++;
         }

         // Fall phase: once the rise is done, each call subtracts the step for chargeStep - 1. The
         // call that ends the rise already takes the first fall step. From gauge 29 at step 7 it
         // takes 2, 2, 3, 4, 6 and 12, reaching 0 exactly as chargeStep returns to 1.
         if (!chargeDone || chargeRising || gauge <= 0 || chargeStep - 1 == 0) {
            chargeDone = false;
            chargeRising = true;
         } else {
            gauge -= FightScreen.playerJumpPower * 12 / (chargeStep - 1);
            chargeStep--;
         }

         // Back at step 1 everything is cleared, including playerJumpPower. If playerJumpPower * 12 <= 1, this
         // happens on the first call.
         if (chargeStep == 1) {
            FightScreen.playerJumpPower = 0;
            gauge = 0;
            FightScreen.targetX = 0;
            pressing = false;
         }
      }
   }

   // Moves the opponent, keeping it inside the screen and out of the player's reach.
   public static void moveTargetBy(int dx, int dy) {
      // The opponent's move is rejected if it would leave the margins or come within attackRange
      // of the player's projected position, posX + scrollSpeed + FightScreen.targetX. The
      // comparison is strict.
      if (targetX + dx + dy <= GameConstants.screenWidth - FightScreen.edgeMargin
              && targetX + dx + dy >= FightScreen.edgeMargin
              && Math.abs(targetX + dx + dy - posX - FightScreen.scrollSpeed - FightScreen.targetX) > attackRange) {
         targetX = targetX + dx + dy;
      }
   }

   /**
    * Advances the opponent one step: the player's special, starting a strike, player hits during
    * special, a random action in reach, then either normal player hits or a walk-or-jump choice
    * out of reach. After that come the move itself, direction and the offset cycle.
    */
   public static void tickAi() {
      if (aiState != 9) {
         canAttack = true;
      }

      if (aiHealth > 0) {
         if (FightScreen.state == 4) {
            // This handles the player's special attack (playerState 7) within 50 pixels. When the
            // opponent blocks (aiState 10), the damage is specialDamage - aiBlockPower, and it lands only
            // if specialDamage exceeds aiBlockPower.
            if (attackButton == 1 && playerState == 7 && canAttack && isInRange(50) && playerState == 7) {
               if (aiState != 10) {
                  // With the player as fighter 3 the special does not knock back. moveStep and
                  // velocity stay 0, special becomes true, and attackRange is rebuilt from the
                  // current frames without the -10 that reset uses.
                  if (FightScreen.playerFighter == 3) {
                     special = true;
                     moveStep = 0;
                     attackRange = (
                             ImageRegion.regionBounds[FightScreen.playerFighter][ImageRegion.playerFrame + 1] - ImageRegion.regionBounds[FightScreen.playerFighter][ImageRegion.playerFrame]
                     ) / 2 + (
                             ImageRegion.regionBounds[FightScreen.opponentFighter][ImageRegion.opponentFrame + 1] - ImageRegion.regionBounds[FightScreen.opponentFighter][ImageRegion.opponentFrame]
                     ) / 2;
                     FightScreen.getInstance().addBanner(StringTable.strings[52], 15);
                     canAttack = false;
                     velocity = 0;
                     FightScreen.soundA.play();
                     SoundPlayer.lastPlayTime = System.currentTimeMillis();
                     aiHealth -= specialDamage;
                  } else {
                     special = false;
                     aiState = 9;
                     // Knockback is 2 dashSteps away from the player.
                     moveStep = FightScreen.dashStep * (targetX > posX ? 2 : -2);
                     FightScreen.soundA.play();
                     SoundPlayer.lastPlayTime = System.currentTimeMillis();
                     aiHealth -= specialDamage;
                     FightScreen.getInstance().particles.spawn(facing, 1);
                     FightScreen.getInstance().addBanner(StringTable.strings[52], 15);
                     canAttack = false;
                     velocity = 0;
                  }
               } else if (specialDamage > aiBlockPower) {
                  if (FightScreen.playerFighter == 3) {
                     special = true;
                     moveStep = 0;
                     attackRange = (
                             ImageRegion.regionBounds[FightScreen.playerFighter][ImageRegion.playerFrame + 1] - ImageRegion.regionBounds[FightScreen.playerFighter][ImageRegion.playerFrame]
                     ) / 2 + (
                             ImageRegion.regionBounds[FightScreen.opponentFighter][ImageRegion.opponentFrame + 1] - ImageRegion.regionBounds[FightScreen.opponentFighter][ImageRegion.opponentFrame]
                     ) / 2;
                     FightScreen.getInstance().addBanner(StringTable.strings[52], 15);
                     FightScreen.soundA.play();
                     SoundPlayer.lastPlayTime = System.currentTimeMillis();
                     aiHealth -= specialDamage - aiBlockPower;
                     velocity = 0;
                     canAttack = false;
                  } else {
                     special = false;
                     moveStep = FightScreen.dashStep * (targetX > posX ? 2 : -2);
                     aiState = 9;
                     FightScreen.soundA.play();
                     SoundPlayer.lastPlayTime = System.currentTimeMillis();
                     aiHealth -= specialDamage - aiBlockPower;
                     canAttack = false;
                     FightScreen.getInstance().particles.spawn(facing, 1);
                     FightScreen.getInstance().addBanner(StringTable.strings[52], 15);
                     velocity = 0;
                  }
               }

               // attackButton and canAttack are cleared however the special ended. If a block held
               // because specialDamage did not exceed aiBlockPower, moveStep and velocity keep
               // their earlier values and this move uses them.
               attackButton = 0;
               canAttack = false;
               moveTargetBy(moveStep, velocity);
            }

            // A strike starts only from state 0, 1 or 2, within 50 pixels, not special, and after
            // attackCooldown ms since FightScreen.lastTimerTime. Fighter 0 at difficulty 0 waits
            // 7000 * 2 = 14000 ms. The time is stamped again after the switch.
            if (isInRange(50)
                    && !special
                    && (aiState == 2 || aiState == 1 || aiState == 0)
                    && System.currentTimeMillis() - FightScreen.lastTimerTime > attackCooldown) {
               switch (FightScreen.opponentFighter) {
                  case 0:
                     // Case 0 falls through into the break. Both case 0 and cases 2 and 4 lunge 3
                     // dashSteps toward the player, but only case 0 also sets aiJumpPower.
                     aiJumpPower = FightScreen.jumpPower;
                     velocity = (targetX > posX ? -3 : 3) * FightScreen.dashStep;
                  case 1:
                  case 3:
                  default:
                     break;
                  case 2:
                  case 4:
                     velocity = (targetX > posX ? -3 : 3) * FightScreen.dashStep;
               }

               aiState = 7;
               FightScreen.lastTimerTime = System.currentTimeMillis();
            }

            // While special, the player's kicks (playerState 4 or 6) cost kickDamage and punches (3
            // or 5) cost punchDamage. aiBlockPower does not reduce either.
            if (isInRange(attackRange + 1 + 10) && special) {
               if (special && (playerState == 6 || playerState == 4)) {
                  special = false;
                  aiHealth -= kickDamage;
                  FightScreen.getInstance().particles.spawn(facing, 1);
                  GameConstants.hitSound.play();
                  aiState = 9;
                  canAttack = false;
                  moveStep = FightScreen.dashStep * (targetX > posX ? 1 : -1);
                  velocity = 0;
                  moveTargetBy(moveStep, velocity);
               }

               if (special && (playerState == 5 || playerState == 3)) {
                  special = false;
                  aiHealth -= punchDamage;
                  FightScreen.getInstance().particles.spawn(facing, 1);
                  GameConstants.hitSound.play();
                  aiState = 9;
                  canAttack = false;
                  moveStep = FightScreen.dashStep * (targetX > posX ? 1 : -1);
                  velocity = 0;
                  moveTargetBy(moveStep, velocity);
               }

               if (aiState != 9) {
               }
            }

            // In this slightly longer reach, from states 0, 1, 2 or 10, the opponent rolls. A roll
            // below 5 picks an action, which becomes aiState only for values 3 to 6. Higher rolls
            // run the block-or-stand countdown.
            if (isInRange(attackRange + 1 * (MenuScreen.difficulty + 1))
                    && !special
                    && aiState != 7
                    && (aiState == 2 || aiState == 1 || aiState == 0 || aiState == 10)) {
               // The bound is 10 / (difficulty + 1): 10, 5 and 3 for settings 0, 1 and 2.
               roll = GraphicsUtil.randomInt(10 / (MenuScreen.difficulty + 1));
               if (roll < 5) {
                  int action = GraphicsUtil.randomInt(7);
                  if (action > 2 && action < 7) {
                     ImageRegion.opponentFrame = 0;
                     aiState = action;
                     // Fighter 1 turns state 5 into a jump toward the player by a third of a
                     // dashStep, truncated: dashStep 6 gives 2 or -2.
                     if (FightScreen.opponentFighter == 1 && aiState == 5) {
                        aiJumpPower = FightScreen.jumpPower;
                        moveStep = FightScreen.dashStep * (targetX < posX ? 1 : -1) / 3;
                     }
                  }
               } else {
                  // idleTicks is refilled only at 0. From 10 up the opponent blocks each tick, and
                  // from 1 to 9 it stands. A draw of 15 gives 6 blocking ticks (15 down to 10),
                  // then 9 standing ones.
                  if (idleTicks == 0) {
                     idleTicks = GraphicsUtil.randomInt(25);
                  }

                  if (idleTicks >= 10) {
                     aiState = 10;
                     idleTicks--;
                  } else if (idleTicks >= 1) {
                     aiState = 0;
                     idleTicks--;
                  } else {
                     idleTicks = 0;
                  }
               }
            }

            // Normal player hits land only within attackRange + 1 and once per press, since a
            // landed hit clears attackButton and canAttack.
            if (isInRange(attackRange + 1)) {
               if (attackButton == 1 && canAttack) {
                  // When not blocking, a kick costs kickDamage and a punch costs punchDamage. Other
                  // player states deal nothing but still cause knockback.
                  if (aiState != 10) {
                     attackButton = 0;
                     if (playerState != 6 && playerState != 4) {
                        if (playerState == 5 || playerState == 3) {
                           aiHealth -= punchDamage;
                           GameConstants.kickSound.play();
                           FightScreen.getInstance().particles.spawn(facing, 1);
                        }
                     } else {
                        aiHealth -= kickDamage;
                        GameConstants.hitSound.play();
                        FightScreen.getInstance().particles.spawn(facing, 1);
                     }

                     // A hit within comboWindowMs (1000 ms) of the previous one adds to
                     // comboCount. Otherwise the count restarts at 1. Both paths stamp
                     // lastHitTime.
                     if (System.currentTimeMillis() - Combatant.lastHitTime <= comboWindowMs) {
                        comboCount++;
                        Combatant.lastHitTime = System.currentTimeMillis();
                     } else {
                        comboCount = 1;
                        Combatant.lastHitTime = System.currentTimeMillis();
                     }

                     aiState = 9;
                     canAttack = false;
                     moveStep = FightScreen.dashStep * (targetX > posX ? 1 : -1);
                     velocity = 0;
                     moveTargetBy(moveStep, velocity);
                  } else {
                     // A blocked hit lands only if its cost exceeds aiBlockPower. Knockback here only
                     // sets moveStep, and the move is applied by the movement step below.
                     if ((playerState == 6 || playerState == 4) && kickDamage > aiBlockPower) {
                        attackButton = 0;
                        aiHealth -= kickDamage - aiBlockPower;
                        GameConstants.hitSound.play();
                        FightScreen.getInstance().particles.spawn(facing, 1);
                        if (System.currentTimeMillis() - Combatant.lastHitTime <= comboWindowMs) {
                           comboCount++;
                           Combatant.lastHitTime = System.currentTimeMillis();
                        } else {
                           comboCount = 1;
                           Combatant.lastHitTime = System.currentTimeMillis();
                        }

                        aiState = 9;
                        canAttack = false;
                        moveStep = FightScreen.dashStep * (targetX > posX ? 1 : -1);
                        velocity = 0;
                     }

                     if ((playerState == 5 || playerState == 3) && punchDamage > aiBlockPower) {
                        attackButton = 0;
                        aiHealth -= punchDamage - aiBlockPower;
                        GameConstants.kickSound.play();
                        FightScreen.getInstance().particles.spawn(facing, 1);
                        if (System.currentTimeMillis() - Combatant.lastHitTime <= comboWindowMs) {
                           comboCount++;
                           Combatant.lastHitTime = System.currentTimeMillis();
                        } else {
                           comboCount = 1;
                           Combatant.lastHitTime = System.currentTimeMillis();
                        }

                        aiState = 9;
                        canAttack = false;
                        moveStep = FightScreen.dashStep * (targetX > posX ? 1 : -1);
                        velocity = 0;
                     }

                     special = false;
                  }

                  if (aiState != 9) {
                  }
               }
            } else if ((aiState == 0 || aiState == 1) && !special) {
               roll = GraphicsUtil.randomInt(50);
               if (idleTicks != 0) {
                  if (aiState == 0) {
                     aiState = 1;
                  }

                  if (aiJumpPower == 0) {
                     // The walk step is half a dashStep toward the player, and it is set only
                     // while no jump is in progress.
                     moveStep = (targetX > posX ? -1 : 1) * FightScreen.dashStep / 2;
                  }

                  idleTicks--;
               } else if (roll < 10 * (4 - (MenuScreen.difficulty + 1))) {
                  idleTicks = roll;
                  ImageRegion.opponentFrame = 0;
                  aiState = 1;
               } else if (roll >= 10 * (4 - (MenuScreen.difficulty + 1))
                       && roll <= 10 * (4 - (MenuScreen.difficulty + 1)) + 5) {
                  ImageRegion.opponentFrame = 0;
                  aiState = 2;
                  aiJumpPower = FightScreen.jumpPower;
                  velocity = (targetX > posX ? -1 : 1) * FightScreen.dashStep;
               } else if (aiJumpPower == 0) {
                  ImageRegion.opponentFrame = 0;
                  aiState = 0;
                  moveStep = 0;
               }
            }

            // The opponent moves only if the step keeps the projected gap at attackRange or more.
            // When the player's projected position is outside the margins but scrollX shifted by
            // the player's step stays within one screen width either way, the player's scrollSpeed
            // and FightScreen.targetX are subtracted from the opponent's step.
            if (Math.abs(posX - targetX - moveStep - velocity) >= attackRange) {
               if (posX + FightScreen.scrollSpeed + FightScreen.targetX <= GameConstants.screenWidth - FightScreen.edgeMargin
                       && posX + FightScreen.scrollSpeed + FightScreen.targetX >= FightScreen.edgeMargin) {
                  moveTargetBy(moveStep, velocity);
               } else if (FightScreen.scrollX - FightScreen.scrollSpeed - FightScreen.targetX > -GameConstants.screenWidth
                       && FightScreen.scrollX - FightScreen.scrollSpeed - FightScreen.targetX < GameConstants.screenWidth) {
                  moveTargetBy(moveStep - FightScreen.scrollSpeed, velocity - FightScreen.targetX);
               } else {
                  moveTargetBy(moveStep, velocity);
               }
            }
         } else {
            // Outside FightScreen.state 4 the opponent stands still.
            aiState = 0;
            moveStep = 0;
         }
      } else {
         // With no health the opponent takes state 8, and velocity points one dashStep away from
         // the player.
         aiState = 8;
         velocity = (targetX > posX ? 1 : -1) * FightScreen.dashStep;
      }

      // When offset is 0 and special is true, the method returns here, so the offset cycle does
      // not run.
      if (offset == 0) {
         if (targetX > posX) {
            if (special) {
               return;
            }

            direction = 1;
         } else {
            if (special) {
               return;
            }

            direction = 0;
         }
      }

      // This is the same rise and fall as the player's charge, driven by aiJumpPower instead of
      // playerJumpPower.
      if (FightScreen.state == 4 || pressingAi) {
         if (offsetRising && !offsetDone && aiJumpPower * 12 / offsetStep > 1) {
            pressingAi = true;
            offset = offset + aiJumpPower * 12 / offsetStep;
            offsetStep++;
         } else {
            offsetDone = true;
            offsetRising = false;
         }

         if (offsetDone && !offsetRising && offset > 0 && offsetStep - 1 != 0) {
            offset -= aiJumpPower * 12 / (offsetStep - 1);
            offsetStep--;
         } else {
            offsetDone = false;
            offsetRising = true;
         }

         // With aiJumpPower 0 and offsetStep 1 the cycle ends within one call. In
         // FightScreen.state 4, velocity is then cleared at the end of every tick, after the move,
         // so a lunge without aiJumpPower moves the opponent for one tick only.
         if (offsetStep == 1) {
            pressingAi = false;
            offset = 0;
            aiJumpPower = 0;
            velocity = 0;
            // The rest offset follows the player's gauge. Gauge 29 with gaugeDivisor 10 gives -29 /
            // 10 = -2, because the division truncates toward zero.
            offset = -gauge / FightScreen.gaugeDivisor;
         }
      }
   }
}
