/*
 * Holds the fighting game's images, sprite regions and per-player tables as static fields, which
 * are loaded or built when the class is first initialized, in the order they are declared. Most
 * tables have six entries, one for each player index from 0 to 5. loadPlayer switches the loaded
 * fighter. It reloads that player's frame strip into opponentStrip, picks the super punch sound
 * for FightScreen.soundB and, through drawGroundTiles, paints the player's ground image across
 * scratchImage. It remembers the last player so that repeated calls can skip the reload.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameAssets implements GameConstants {

	// Background images
	public static Image[] backgroundImages = {
		GraphicsUtil.loadImage("/game_ftg/background1.png"),
		GraphicsUtil.loadImage("/game_ftg/background2.png"),
		GraphicsUtil.loadImage("/game_ftg/background3.png"),
		GraphicsUtil.loadImage("/game_ftg/background4.png"),
		GraphicsUtil.loadImage("/game_ftg/background5.png"),
		GraphicsUtil.loadImage("/game_ftg/background6.png")
	};

	// Ground tiles, one per player
	public static Image[] groundImages = {
		GraphicsUtil.loadImage("/game_ftg/ground1.png"),
		GraphicsUtil.loadImage("/game_ftg/ground2.png"),
		GraphicsUtil.loadImage("/game_ftg/ground3.png"),
		GraphicsUtil.loadImage("/game_ftg/ground4.png"),
		GraphicsUtil.loadImage("/game_ftg/ground5.png"),
		GraphicsUtil.loadImage("/game_ftg/ground6.png")
	};

	// Scratch image the ground tiles are drawn into
	public static Image scratchImage = Image.createImage(screenWidth, 33);
	/**
	 * Declared after scratchImage because static fields are initialized in text order.
	 * Image.createImage(width, height) makes a mutable image, and only a mutable image allows
	 * getGraphics.
	 */
	private static Graphics scratchGraphics = scratchImage.getGraphics();

	// Arena images
	public static Image[] arenaImages = {
		GraphicsUtil.loadImage("/game_ftg/arena1.png"),
		GraphicsUtil.loadImage("/game_ftg/arena2.png"),
		GraphicsUtil.loadImage("/game_ftg/arena3.png"),
		GraphicsUtil.loadImage("/game_ftg/arena4.png"),
		GraphicsUtil.loadImage("/game_ftg/arena5.png"),
		GraphicsUtil.loadImage("/game_ftg/arena6.png")
	};

	// Train sprite
	public static ImageRegion trainSprite = GraphicsUtil.loadSprite("/game_ftg/elem1_train.png");

	// Bird image + animation frames
	public static Image birdImage = GraphicsUtil.loadImage("/game_ftg/elem3_bird.png");

	/**
	 * These regions read birdImage during class initialization, so birdImage must stay declared
	 * above them or they would receive null. The two frames are stacked: 19x8 at y 0 and 19x4
	 * starting at y 8.
	 */
	public static final ImageRegion[] birdSprites = {
		new ImageRegion(birdImage, 0, 0, 19, 8),
		new ImageRegion(birdImage, 0, 8, 19, 4)
	};

	// Cloud image + frames
	public static Image cloudsImage = GraphicsUtil.loadImage("/game_ftg/elem4_clouds.png");

	/**
	 * Four entries but only two regions: entries 0 and 2 are the same, as are entries 1 and 3, so
	 * stepping through the array alternates the two cloud shapes.
	 */
	public static final ImageRegion[] cloudSprites = {
		new ImageRegion(cloudsImage, 0, 0, 55, 22),
		new ImageRegion(cloudsImage, 0, 22, 64, 18),
		new ImageRegion(cloudsImage, 0, 0, 55, 22),
		new ImageRegion(cloudsImage, 0, 22, 64, 18)
	};

	// Smoke image + animation frames
	public static Image smokeImage = GraphicsUtil.loadImage("/game_ftg/elem5_smoke.png");

	/**
	 * The frames widen from 12 to 38 pixels; the first two share row 24, and the last two are
	 * stacked above them at y 10 and y 0.
	 */
	public static final ImageRegion[] smokeSprites = {
		new ImageRegion(smokeImage, 0, 24, 12, 11),
		new ImageRegion(smokeImage, 14, 24, 17, 11),
		new ImageRegion(smokeImage, 0, 10, 32, 14),
		new ImageRegion(smokeImage, 0, 0, 38, 10)
	};

	// Plane sprite
	public static ImageRegion planeSprite = GraphicsUtil.loadSprite("/game_ftg/elem6_samolet.png");

	// Plane fire sprite
	public static ImageRegion planeFireSprite = GraphicsUtil.loadSprite("/game_ftg/elem6_samolet_ogni.png");

	public static short[] playerStrip;

	// Frame strip of the opponent's fighter, the one loadPlayer loads
	public static short[] opponentStrip;

	// Base path of each player's files
	public static String[] playerPaths = {
		"/game_ftg/player1", 
		"/game_ftg/player2", 
		"/game_ftg/player3", 
		"/game_ftg/player4", 
		"/game_ftg/player5", 
		"/game_ftg/player6" 
	};

	// Palette file suffixes
	public static String[] actSuffixes = {
		"_b.act",
		"_g.act",
		"_r.act",
		"_s.act",
		"_y.act"
	};

	// Byte size of each player's palette (act) files
	public static int[] actSizes = {
		27,
		45,
		27,
		27,
		18,
		33
	};

	// Character portraits
	public static Image heroesImage = GraphicsUtil.loadImage("/game_ftg/heroes.png");

	// Portrait regions in the merged image
	public static final ImageRegion[] heroSprites = {
		new ImageRegion(heroesImage, 127, 0, 22, 43),
		new ImageRegion(heroesImage, 0, 0, 23, 43),
		new ImageRegion(heroesImage, 106, 0, 21, 43),
		new ImageRegion(heroesImage, 82, 0, 24, 43),
		new ImageRegion(heroesImage, 55, 0, 27, 43),
		new ImageRegion(heroesImage, 23, 0, 32, 43)
	};

	// Blood image
	public static Image bloodImage = GraphicsUtil.loadImage("/game_ftg/blood.png");

	// Blood frames
	public static ImageRegion[] bloodSprites = {
		new ImageRegion(bloodImage, 6, 2, 4, 4),
		new ImageRegion(bloodImage, 10, 2, 4, 4),
		new ImageRegion(bloodImage, 6, 2, 4, 4),
		new ImageRegion(bloodImage, 14, 0, 5, 6),
		new ImageRegion(bloodImage, 6, 2, 4, 4),
		new ImageRegion(bloodImage, 0, 0, 6, 6)
	};

	// Fighters' faces, shown in the fight's bottom bar
	public static Image facesImage = GraphicsUtil.loadImage("/menu/roji.png");

	// Face regions in the merged image
	public static final ImageRegion[] faceSprites = {
		new ImageRegion(facesImage, 100, 0, 20, 20),
		new ImageRegion(facesImage, 0, 0, 20, 20),
		new ImageRegion(facesImage, 80, 0, 20, 20),
		new ImageRegion(facesImage, 60, 0, 20, 20),
		new ImageRegion(facesImage, 40, 0, 20, 20),
		new ImageRegion(facesImage, 20, 0, 20, 20)
	};

	// One color per player
	public static int[] colorPalette = {
		0x604E4C, 
		0x4A433D, 
		0x454019, 
		0x272E20, 
		0xC33C2D, 
		0x685E9C
	};

	// Fatality image 1
	public static Image fatality1Image = GraphicsUtil.loadImage("/game_ftg/fatality1.png");

	public static final ImageRegion[] fatality1Sprites = {
		new ImageRegion(fatality1Image, 0, 0, 91, 68),
		new ImageRegion(fatality1Image, 91, 0, 94, 68)
	};

	// Fatality image 2
	public static Image fatality2Image = GraphicsUtil.loadImage("/game_ftg/fatality2.png");

	public static final ImageRegion[] fatality2Sprites = {
		new ImageRegion(fatality2Image, 0, 0, 71, 62),
		new ImageRegion(fatality2Image, 71, 0, 33, 31),
		new ImageRegion(fatality2Image, 73, 33, 32, 19)
	};

	// Fatality image 3
	public static Image fatality3Image = GraphicsUtil.loadImage("/game_ftg/fatality3.png");

	/**
	 * The regions are stacked down the image over rows 0 to 9, 9 to 13 and 13 to 55, and are
	 * listed in the order middle, bottom, top.
	 */
	public static final ImageRegion[] fatality3Sprites = {
		new ImageRegion(fatality3Image, 0, 9, 23, 4),
		new ImageRegion(fatality3Image, 0, 13, 42, 42),
		new ImageRegion(fatality3Image, 0, 0, 40, 9)
	};

	// Fatality sprite 4
	public static ImageRegion fatality4Sprite = GraphicsUtil.loadSprite("/game_ftg/fatality4.png");

	// Fatality sprite 5
	public static ImageRegion fatality5Sprite = GraphicsUtil.loadSprite("/game_ftg/fatality5.png");

	// Fatality sprites 6
	public static final ImageRegion[] fatality6Sprites = {
		GraphicsUtil.loadSprite("/game_ftg/fatality6_1.png"),
		GraphicsUtil.loadSprite("/game_ftg/fatality6_2.png")
	};

	// Tiles the player's ground image across the scratch image
	public static void drawGroundTiles(int tileIndex, int tileWidth) {
		// Draws groundImages[tileIndex] left to right at y 0, stepping x by the image width until
		// x reaches tileWidth. For example, a 48-pixel tile with tileWidth 100 is drawn at x 0, 48
		// and 96. The last tile runs past tileWidth; loadPlayer passes the scratch width, so that
		// overhang is clipped. MIDP treats anchor 0 as top-left.
		int x = 0;
		while (x < tileWidth) {
			Image img = groundImages[tileIndex];
			scratchGraphics.drawImage(img, x, 0, 0);
			x += img.getWidth();
		}
	}

	/**
	 * -1 means no player is cached yet. Only the idx == -1 branch records a player here, and it
	 * does so only after frames, sound and ground are all set, so a call that throws part way
	 * leaves the old value and the next call retries.
	 */
	private static int lastLoadedPlayer = -1;
	// Load player data
	public static void loadPlayer(int playerIndex, int idx) {
		// Any failure is swallowed; if the load throws, opponentStrip stays null.
		try {
			// With an explicit idx, the frame strip is reloaded every time, even for the same
			// player. The sound and ground are redone only when the player differs from
			// lastLoadedPlayer, and this branch never updates lastLoadedPlayer.
			if (idx != -1) {
				// Dropping the old strip before System.gc() lets its memory be reclaimed before
				// the new strip is loaded, so the two are not held together; the gc call is only a
				// request to the VM.
				opponentStrip = null;
				System.gc();
				// The path matches playerPaths[playerIndex]; for example, playerIndex 2 gives
				// "/game_ftg/player3" and the sound file "superpunch_player3.amr".
				opponentStrip = GraphicsUtil.loadLzwFrames("/game_ftg/player" + (playerIndex + 1), idx);
				if (lastLoadedPlayer != playerIndex) {
					FightScreen.soundB = new SoundPlayer("/sound/superpunch_player" + (playerIndex + 1) + ".amr");
					drawGroundTiles(playerIndex, scratchImage.getWidth());
				}
			} else {
				// With idx -1, nothing is reloaded when this same player was the last one recorded
				// by this branch.
				if (lastLoadedPlayer != playerIndex) {
					opponentStrip = null;
					System.gc();

					opponentStrip = GraphicsUtil.loadLzwFrames("/game_ftg/player" + (playerIndex + 1), -1);
					// When gameMode is 3 the second sound reuses soundA instead of loading a
					// file.
					if (MenuScreen.gameMode == 3) {
						FightScreen.soundB = FightScreen.soundA;
					} else {
						FightScreen.soundB = new SoundPlayer("/sound/superpunch_player" + (playerIndex + 1) + ".amr");
					}
					drawGroundTiles(playerIndex, scratchImage.getWidth());

					lastLoadedPlayer = playerIndex;
				}
			}
		} catch (Exception e) {
		}
	}
}
