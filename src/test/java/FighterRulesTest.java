/*
 * Checks Combatant's fight rules one call at a time instead of through the running game loop. Each
 * case sets the statics it needs inside Game.serially, calls tickAi, tickPlayer or FightScreen's
 * key handlers directly, and reads the result back. ImageRegion.drawPlayer and drawOpponent are
 * called by hand, one call per step, to run the move sequences. round() restores a standard setup
 * before every test, and the tests call it again between their cases, since each case leaves
 * health, states and positions changed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the fight rests on: Combatant's hits both ways, blocks and knockback, the fighters'
 * move sequences, and the strips they are drawn from. Each case runs on the emulator's event
 * thread while the menu shows, so no fight ticks beside it.
 */
public class FighterRulesTest {

	private static Graphics graphics;

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
		Game.newProfile("RULES");
		// An off-screen image gives the drawing methods a Graphics to run their sequences on
		// without touching the display.
		graphics = Image.createImage(GameConstants.screenWidth, GameConstants.screenHeight).getGraphics();
		// A random source that always gives 9 keeps the opponent from choosing a move of its own.
		Game.set(GraphicsUtil.class, "random", new Random() {
			public int nextInt() {
				return 9;
			}
		});
	}

	/** A fresh round against opponent 0, the fighters standing just within the player's reach. */
	@Before
	public void round() throws Exception {
		Game.serially(() -> {
			// Fighter 0 is set again because one case switches to fighter 3.
			FightScreen.opponentFighter = 0;
			Combatant.reset();
			FightScreen.resetScroll();
			// Combat state is set by hand, since the scene on show is the menu.
			FightScreen.state = FightScreen.STATE_COMBAT;
			FightScreen.lastTimerTime = System.currentTimeMillis();
			Combatant.canMove = true;
			Combatant.idleTicks = 0;
			Combatant.posX = 60;
			// targetX is where the opponent stands, as the draw calls below use it: one past
			// attackRange from posX, which the hits below count as within reach.
			Combatant.targetX = 60 + Combatant.attackRange + 1;
		});
	}

	@Test
	public void playerHitsLandInReachKnockBackAndABlockCostsOnlyTheExcess() throws Exception {
		final int[] health = new int[4];
		Game.serially(() -> {
			health[0] = Combatant.aiHealth;
			// Player state 6 with attackButton 1 is a blow at its striking step; tickAi resolves
			// it against the opponent, and it costs kickDamage.
			Combatant.playerState = 6;
			Combatant.attackButton = 1;
			Combatant.tickAi();
			health[1] = Combatant.aiHealth;
		});
		assertEquals(health[0] - Combatant.kickDamage, health[1]);
		// The hit puts the opponent in state 9, consumes the button so that one press lands only
		// once, sets moveStep to dashStep of knockback, pushes targetX further away, and fires a
		// particle into the emitter's first slot.
		assertEquals(9, Combatant.aiState);
		assertEquals(0, Combatant.attackButton);
		assertEquals(FightScreen.dashStep, Combatant.moveStep);
		assertTrue(Combatant.targetX > 60 + Combatant.attackRange + 1);
		assertTrue(((Projectile[]) Game.get(FightScreen.getInstance().particles, "projectiles"))[0] != null);

		round();
		Game.serially(() -> {
			// Against a block (state 10), a punch of aiBlockPower + 7 costs exactly 7, so the
			// block absorbs aiBlockPower; a punch equal to aiBlockPower then costs nothing.
			Combatant.aiState = 10;
			Combatant.playerState = 5;
			Combatant.punchDamage = Combatant.aiBlockPower + 7;
			Combatant.attackButton = 1;
			health[2] = Combatant.aiHealth;
			Combatant.tickAi();
			health[3] = Combatant.aiHealth;
			Combatant.punchDamage = Combatant.aiBlockPower;
			Combatant.aiState = 10;
			Combatant.attackButton = 1;
			Combatant.tickAi();
		});
		assertEquals(health[2] - 7, health[3]);
		assertEquals(health[3], Combatant.aiHealth);

		round();
		Game.serially(() -> {
			// Five further away than the in-reach distance the blow misses: health is unchanged
			// and attackButton stays 1.
			Combatant.targetX = Combatant.posX + Combatant.attackRange + 6;
			Combatant.playerState = 4;
			Combatant.attackButton = 1;
			health[0] = Combatant.aiHealth;
			Combatant.tickAi();
		});
		assertEquals(health[0], Combatant.aiHealth);
		assertEquals(1, Combatant.attackButton);
	}

	@Test
	public void opponentHitsLandInReachKnockThePlayerBackAndABlockLessensThem() throws Exception {
		final int[] health = new int[5];
		Game.serially(() -> {
			health[0] = Combatant.playerHealth;
			// The mirror case: opponent state 5 at its strike step, resolved by tickPlayer, costs
			// the player lightDamage.
			Combatant.aiState = 5;
			Combatant.attackStep = 1;
			Combatant.tickPlayer();
			health[1] = Combatant.playerHealth;
		});
		assertEquals(health[0] - Combatant.lightDamage, health[1]);
		assertEquals(9, Combatant.playerState);
		assertFalse(Combatant.canMove);
		assertEquals(0, Combatant.attackStep);
		// The player's knockback is a scrollSpeed of minus dashStep, and the player stays in the
		// hit state without movement.
		assertEquals(-FightScreen.dashStep, FightScreen.scrollSpeed);

		round();
		Game.serially(() -> {
			// When the player blocks an opponent state 4, the loss is heavyDamage less weightStat.
			// With blockPower raised above heavyDamage, the same blow then costs nothing; canMove
			// and the block state are set again before that second blow.
			Combatant.playerState = 10;
			Combatant.aiState = 4;
			Combatant.attackStep = 1;
			health[2] = Combatant.playerHealth;
			Combatant.tickPlayer();
			health[3] = Combatant.playerHealth;
			Combatant.blockPower = Combatant.heavyDamage + 1;
			Combatant.canMove = true;
			Combatant.playerState = 10;
			Combatant.attackStep = 1;
			Combatant.tickPlayer();
			health[4] = Combatant.playerHealth;
		});
		assertEquals(health[2] - (Combatant.heavyDamage - MenuScreen.weightStat), health[3]);
		assertEquals(health[3], health[4]);

		round();
		Game.serially(() -> {
			// State 7 lands 50 past posX, costs strikeDamage, and knocks the player back at twice
			// dashStep.
			Combatant.aiState = 7;
			Combatant.attackStep = 1;
			Combatant.targetX = Combatant.posX + 50;
			health[0] = Combatant.playerHealth;
			Combatant.tickPlayer();
		});
		assertEquals(health[0] - Combatant.strikeDamage, Combatant.playerHealth);
		assertEquals(-2 * FightScreen.dashStep, FightScreen.scrollSpeed);
	}

	@Test
	public void specialWaitsForItsGaugeLandsWithin50AndCombosAreAnnounced() throws Exception {
		final int[] health = new int[2];
		Game.serially(() -> {
			// While FightScreen.lastHitTime is just now, key '5' leaves the player in stance; once
			// it is set back past specialRecharge, the same key starts state 7.
			FightScreen.lastHitTime = System.currentTimeMillis();
			FightScreen.getInstance().onKeyDown('5', 0);
			// health[0] holds the player's state here, not a health.
			health[0] = Combatant.playerState;
			FightScreen.lastHitTime = System.currentTimeMillis() - Combatant.specialRecharge - 1;
			FightScreen.getInstance().onKeyDown('5', 0);
			// A fresh banner array lets the first announcement be read from slot 0.
			FightScreen.banners = new TextBanner[5];
			// The special lands 50 past posX, costs specialDamage and is announced with string 52.
			Combatant.targetX = Combatant.posX + 50;
			Combatant.attackButton = 1;
			health[1] = Combatant.aiHealth;
			Combatant.tickAi();
		});
		assertEquals(0, health[0]);
		assertEquals(7, Combatant.playerState);
		assertEquals(health[1] - Combatant.specialDamage, Combatant.aiHealth);
		assertEquals(9, Combatant.aiState);
		assertEquals(StringTable.strings[52], Game.get(FightScreen.banners[0], "text"));

		Game.serially(() -> {
			FightScreen.banners = new TextBanner[5];
			Combatant.comboCount = 3;
			// Combatant.lastHitTime, aged past comboWindowMs, closes the combo: tickCombat
			// announces the count, for 3 that is "3" followed by string 12, and resets comboCount
			// to 1.
			Combatant.lastHitTime = System.currentTimeMillis() - Combatant.comboWindowMs - 1;
			FightScreen.getInstance().tickCombat();
		});
		assertEquals("3" + StringTable.strings[12], Game.get(FightScreen.banners[0], "text"));
		assertEquals(1, Combatant.comboCount);
	}

	@Test
	public void movesStrikeOnTheirMiddleStepAndReturnToStance() throws Exception {
		final boolean[] struck = new boolean[2];
		Game.serially(() -> {
			// Both sides start a seven-step attack, the player in state 6 and the opponent in
			// state 5. Each draw call is one step, and 7 / 2 = 3 makes step 3 the strike, where
			// drawPlayer sets attackButton and drawOpponent sets attackStep.
			Combatant.playerState = 6;
			Combatant.aiState = 5;
			for (int step = 0; step < 7; step++) {
				ImageRegion.drawOpponent(graphics, Combatant.targetX, 0, 1, Combatant.aiState);
				ImageRegion.drawPlayer(graphics, Combatant.posX, 0, 0, Combatant.playerState);
				if (step == 1) {
					// A second attack key during the move is ignored.
					FightScreen.getInstance().onAttack2Pressed();
				}
				if (step == 3) {
					struck[0] = Combatant.attackButton == 1;
					struck[1] = Combatant.attackStep == 1;
				}
			}
		});
		assertTrue(struck[0]);
		assertTrue(struck[1]);
		// On the seventh call each step count reaches the sequence length, so both sides return to
		// stance with their strike flags cleared.
		assertEquals(0, Combatant.playerState);
		assertEquals(0, Combatant.aiState);
		assertEquals(0, Combatant.attackButton);
		assertEquals(0, Combatant.attackStep);
		// Once the move has ended, the same key starts state 4.
		Game.serially(() -> FightScreen.getInstance().onAttack2Pressed());
		assertEquals(4, Combatant.playerState);

		Game.serially(() -> {
			// A block (10) repeats and down (8) holds: its sequence {5, 8} has length 2, so each
			// call's step reaches 2 and is taken back to 1, and twenty calls change neither state.
			Combatant.aiState = 10;
			Combatant.playerState = 8;
			for (int step = 0; step < 20; step++) {
				ImageRegion.drawOpponent(graphics, Combatant.targetX, 0, 1, Combatant.aiState);
				ImageRegion.drawPlayer(graphics, Combatant.posX, 0, 0, Combatant.playerState);
			}
		});
		assertEquals(10, Combatant.aiState);
		assertEquals(8, Combatant.playerState);
	}

	@Test
	public void hitsEndByGivingBackMovementIncludingTheFreezeOfOpponentThree() throws Exception {
		Game.serially(() -> {
			// Opponent 3's special (state 7) freezes instead of knocking back: the player loses
			// movement while scrollSpeed stays 0, and attacking is left true.
			FightScreen.opponentFighter = 3;
			Combatant.aiState = 7;
			Combatant.attackStep = 1;
			Combatant.tickPlayer();
		});
		assertTrue(Combatant.attacking);
		assertFalse(Combatant.canMove);
		assertEquals(0, FightScreen.scrollSpeed);
		Game.serially(() -> {
			// Six calls run the six-step hit sequence on both sides. drawPlayer shows state 9
			// while canMove is false, whatever playerState holds, and at the end of the sequence
			// it gives back canMove and clears attacking; the opponent's end sets moveStep to 0.
			Combatant.aiState = 9;
			Combatant.moveStep = FightScreen.dashStep;
			for (int step = 0; step < 6; step++) {
				ImageRegion.drawOpponent(graphics, Combatant.targetX, 0, 1, Combatant.aiState);
				ImageRegion.drawPlayer(graphics, Combatant.posX, 0, 0, Combatant.playerState);
			}
			// Opponent 0 is restored for the cases that follow.
			FightScreen.opponentFighter = 0;
		});
		assertTrue(Combatant.canMove);
		assertFalse(Combatant.attacking);
		assertEquals(0, Combatant.playerState);
		assertEquals(0, Combatant.aiState);
		assertEquals(0, Combatant.moveStep);
	}

	@Test
	public void stripsDecodeToTheirFramesWithAndWithoutAPalette() {
		// A palette of -1 loads the strip unchanged. Width and height head the array, then one
		// value per pixel, row by row; for fighter 0 that is 306 × 56 + 2.
		short[] strip = GraphicsUtil.loadLzwFrames(GameAssets.playerPaths[0], -1);
		assertEquals(ImageRegion.regionBounds[0][ImageRegion.regionBounds[0].length - 1], strip[0]);
		assertEquals(ImageRegion.fighterHeights[0], strip[1]);
		assertEquals(2 + strip[0] * strip[1], strip.length);
		// In the 4444 ARGB format that drawStrip passes to drawPixels, the top nibble is alpha, so
		// the first pixel is transparent; the pixel at row 1, column 1 must hold a fixed value.
		assertEquals(0, strip[2] & 0xF000);
		assertEquals((short) 0xFC84, strip[2 + strip[0] + 1]);

		// Palette 2, with selectedCharacter 0, keeps the size and the transparent corner but gives
		// the sampled pixel another value.
		MenuScreen.selectedCharacter = 0;
		short[] red = GraphicsUtil.loadLzwFrames(GameAssets.playerPaths[0], 2);
		assertEquals(strip.length, red.length);
		assertEquals(0, red[2] & 0xF000);
		assertEquals((short) 0xFD01, red[2 + red[0] + 1]);

		// A 256-colour image (test data): indices from 128 up take their own palette entries.
		short[] wide = GraphicsUtil.loadLzwFrames("/palette256", -1);
		assertEquals((short) 0xFC36, wide[2 + 1]);
		assertEquals((short) 0xFF07, wide[2 + 2]);
		assertEquals((short) 0xF0F0, wide[2 + 7]);
	}
}
