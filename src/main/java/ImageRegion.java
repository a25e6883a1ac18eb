import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * ImageRegion — a rectangle cut from an Image, the game's sprite type.
 *
 * Its statics hold the fighters: the frame tables of their strips and the drawing of the player
 * and the opponent, and the backdrop of the menu screens.
 */
public class ImageRegion {

	private final Image image;
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	// =====================
	// FIGHTER TABLES
	// =====================

	/**
	 * For each fighter, the x where each frame of its strip starts, then the strip's end. Frames
	 * are stance, two walking steps, jump, block, hit, two attack poses and down; the reach pose
	 * that Combatant measures is frame 7 for fighters 0, 3 and 4 and frame 6 for the others.
	 */
	public static int[][] regionBounds = {
		{0, 30, 62, 94, 122, 148, 178, 212, 256, 306},
		{0, 30, 62, 94, 122, 148, 178, 222, 256, 306},
		{0, 30, 62, 94, 122, 148, 178, 222, 256, 306},
		{0, 30, 62, 94, 122, 148, 178, 212, 256, 306},
		{0, 30, 62, 94, 122, 148, 178, 212, 256, 306},
		{0, 30, 62, 94, 122, 148, 178, 222, 256, 306}
	};

	/** Each fighter's height, the height of its strip. */
	public static int[] fighterHeights = {56, 60, 54, 58, 52, 62};

	/**
	 * For each fighter, the frames each state shows, indexed by Combatant.playerState or aiState:
	 * 0 stance, 1 walking, 2 dash or hop, 3 to 6 attacks, 7 special, 8 down, 9 hit, 10 block,
	 * 11 jump, 12 finishing move. An attack strikes on the middle step of its sequence.
	 */
	public static int[][][] stateFrames = new int[regionBounds.length][][];

	static {
		for (int fighter = 0; fighter < stateFrames.length; fighter++) {
			int reach = fighter == 0 || fighter == 3 || fighter == 4 ? 7 : 6;
			int windUp = 13 - reach;
			int[] attack = {windUp, windUp, windUp, reach, reach, reach, windUp};
			stateFrames[fighter] = new int[][] {
				{0},
				{1, 1, 1, 2, 2, 2},
				{3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
				attack, attack, attack, attack,
				{windUp, windUp, windUp, windUp, reach, reach, reach, windUp},
				{5, 8},
				{5, 5, 5, 5, 5, 5},
				{4, 4, 4, 4, 4, 4, 4, 4},
				{3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
				{windUp, windUp, reach, reach, reach, reach, reach, reach, reach, windUp}
			};
		}
	}

	/** The opponent's current frame. */
	public static int opponentFrame = 0;

	/** The player's current frame. */
	public static int playerFrame = 0;

	// The state each side's sequence belongs to, and the step reached in it.
	private static int shownPlayerState = 0;
	private static int playerStep = 0;
	private static int shownOpponentState = 0;
	private static int opponentStep = 0;

	public ImageRegion(Image image, int x, int y, int width, int height) {
		this.image = image;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Draws the region at (x, y) within clip. The anchor is read as GraphicsUtil.anchorOffset
	 * reads it, the vertical bits two places up; transform 0x2000 mirrors it left to right.
	 */
	public void draw(Graphics g, int x, int y, int anchor, int transform, Rect clip) {
		GraphicsUtil.setClipRect(g, clip);
		g.drawRegion(image, this.x, this.y, width, height,
				(transform & 0x2000) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
				x + GraphicsUtil.anchorOffset(anchor, width),
				y + GraphicsUtil.anchorOffset(anchor >> 2, height), Graphics.TOP | Graphics.LEFT);
	}

	/** Draws one frame of an animated set; the frames take turns every 200 ms. */
	public static void drawSet(Graphics g, ImageRegion[] frames, int x, int y, int anchor, int transform, Rect clip) {
		frames[(int) (System.currentTimeMillis() / 200 % frames.length)].draw(g, x, y, anchor, transform, clip);
	}

	/**
	 * The menu backdrop: the background, the menu panel when flag is 1, and the captions of the
	 * left and right soft keys from the string table, index 0 meaning none.
	 */
	public static void drawFrame(Graphics g, int leftLabel, int rightLabel, int flag, Rect clip) {
		MenuScreen.backgroundSprite.draw(g, 0, 0, 0, 0, clip);
		if (flag == 1) {
			MenuScreen.menuPanel.draw(g, GameConstants.halfWidth, GameConstants.halfHeight, 5, 0, clip);
		}
		GraphicsUtil.setScreenClip(g);
		g.setFont(GameConstants.tinyBoldFont);
		if (leftLabel != 0) {
			GraphicsUtil.drawAnchoredString(StringTable.strings[leftLabel], g, 2, GameConstants.bottomEdge, 8, 0xfffc00);
		}
		if (rightLabel != 0) {
			GraphicsUtil.drawAnchoredString(StringTable.strings[rightLabel], g, GameConstants.rightEdge - 2, GameConstants.bottomEdge, 10, 0xfffc00);
		}
	}

	/**
	 * Draws the player's frame for state and steps its sequence on. Combatant.attacking is set
	 * while an attack runs, and its middle step sets Combatant.attackButton; a finished move
	 * returns to stance, and a finished hit gives back the player's movement. While the player
	 * cannot move it shows the hit.
	 */
	public static void drawPlayer(Graphics g, int x, int gauge, int facing, int state) {
		if (!Combatant.canMove) {
			state = 9;
		} else {
			Combatant.attacking = state >= 3 && state <= 7;
		}
		if (state != shownPlayerState) {
			shownPlayerState = state;
			playerStep = 0;
		}
		int[] frames = stateFrames[FightScreen.playerFighter][state];
		playerFrame = frames[playerStep];
		drawStrip(g, GameAssets.playerStrip, FightScreen.playerFighter, playerFrame, x, gauge, facing);
		if (state >= 3 && state <= 7 && playerStep == frames.length / 2) {
			Combatant.attackButton = 1;
		}
		if (++playerStep < frames.length) {
			return;
		}
		if (state == 8) {
			playerStep--;
			return;
		}
		playerStep = 0;
		if (state > 1) {
			Combatant.playerState = 0;
			Combatant.attackButton = 0;
			Combatant.attacking = false;
			if (state == 9) {
				Combatant.canMove = true;
				FightScreen.scrollSpeed = 0;
			}
		}
	}

	/**
	 * Draws the opponent's frame for state and steps its sequence on. The middle step of an
	 * attack sets Combatant.attackStep; a finished move returns to stance, and a finished hit
	 * stops the knockback. Walking and blocking repeat.
	 */
	public static void drawOpponent(Graphics g, int x, int offset, int flip, int state) {
		if (state != shownOpponentState) {
			shownOpponentState = state;
			opponentStep = 0;
		}
		int[] frames = stateFrames[FightScreen.opponentFighter][state];
		opponentFrame = frames[opponentStep];
		drawStrip(g, GameAssets.opponentStrip, FightScreen.opponentFighter, opponentFrame, x, offset, flip);
		if (state >= 3 && state <= 7 && opponentStep == frames.length / 2) {
			Combatant.attackStep = 1;
		}
		if (++opponentStep < frames.length) {
			return;
		}
		if (state == 8) {
			opponentStep--;
			return;
		}
		opponentStep = 0;
		if (state > 1 && state != 10) {
			Combatant.aiState = 0;
			Combatant.attackStep = 0;
			if (state == 9) {
				Combatant.moveStep = 0;
			}
		}
	}

	/**
	 * Draws one frame of a strip as GraphicsUtil.loadLzwFrames decodes it, centred on x with its
	 * feet on the ground line raised by lift, mirrored when flip is 1.
	 */
	private static void drawStrip(Graphics g, short[] strip, int fighter, int frame, int x, int lift, int flip) {
		int left = regionBounds[fighter][frame];
		int frameWidth = regionBounds[fighter][frame + 1] - left;
		GraphicsUtil.setScreenClip(g);
		DirectUtils.getDirectGraphics(g).drawPixels(strip, true, 2 + left, strip[0],
				x - frameWidth / 2, GameConstants.screenHeight - Combatant.groundHeight - lift - strip[1],
				frameWidth, strip[1], flip == 1 ? 0x2000 : 0, 4444);
	}
}
