/*
 * Drives the game's menu scenes from one object whose static screenState picks what is shown: the
 * logo splash (0), the loading bar (1), a text page (2), the sliding main menu (3), paged key help
 * (4), fighter and mode selection (5), the online score board (6) and the options, stat and colour
 * screens (7). Key handlers switch on screenState and either change it or change fields that
 * drawScene reads when it renders the current state each frame. run() is started on its own thread
 * for three jobs: the startup sequence, sending the player's record, or fetching a score list. The
 * last two go over HTTP through fetchUrl. The player profile is kept in the "SelectPlayer" record
 * store by saveProgress and loadProgress, and sound and difficulty are kept in the settings store.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A single scene object reached through getInstance. Most of its data is static, so other scenes
 * and the fight code can read and set the profile and the selection state directly.
 */
public class MenuScreen extends Scene implements  GameConstants, Runnable
{
	/**
	 * Assigned by the constructor itself, so every getInstance call after the first returns the
	 * same object.
	 */
	private static MenuScreen instance = null;
	/**
	 * Selects which case of every handler and of drawScene applies. Key handlers and run() change
	 * it; the numbers are the states listed at the top of the class.
	 */
	public static int screenState = 0;

	/**
	 * Full-screen logo for state 0. run() sets it to null once the splash has ended, so after that
	 * getFrame returns null for state 0.
	 */
	public ImageRegion logoSprite = new ImageRegion(GraphicsUtil.loadImage("/logo.png"), 0, 0, screenWidth, screenHeight);
	public static ImageRegion 	backgroundSprite;
	public static ImageRegion 	menuPanel; 

	/**
	 * menuIndex is the item the carousel rests on and previousIndex is the item sliding out. They
	 * are equal whenever setSelectedIndex was the last call, so no slide is drawn.
	 */
	private int 				menuIndex 		= 0;
	private int 				previousIndex 	= menuIndex;
	/**
	 * -1 after moveUp and 1 after moveDown. drawScene uses the sign to slide the labels right or
	 * left.
	 */
	private int 				moveDirection 	= 0;
	/**
	 * Slide animation counters. resetTextAnimation sets textLength to 27 and textStep to 0, and
	 * each state-3 frame adds one to textStep until the two are equal.
	 */
	private int 				textStep 		= 0;
	private int 				textLength 		= 0;
	/**
	 * Eight carousel items, indices 0 to 7, all enabled by the constructor. moveUp and moveDown
	 * keep stepping past any entry set to false.
	 */
	private int 				menuCount = 8;
	private boolean				itemEnabled[] = new boolean[menuCount];

    /**
     * Set by the arrow press helpers and cleared by the release helpers; drawScene pushes a held
     * arrow 12 pixels outward instead of 7.
     */
    public boolean leftHeld = false;
    public boolean rightHeld = false;

	/**
	 * Fixed positions of the two arrows and of the label box between them, set once by the
	 * constructor.
	 */
	private Rect 				leftArrowRect 	= new Rect();
	private Rect 				rightArrowRect 	= new Rect();
	private Rect 				centerRect 		= new Rect();

	/**
	 * Scratch rectangles: each frame they receive the part of the clip that overlaps the matching
	 * rectangle above.
	 */
	private Rect 				leftArrowAnim 		= new Rect();
	private Rect 				rightArrowAnim 		= new Rect();
	private Rect 				centerAnim 			= new Rect();

	/**
	 * One image that holds both arrows side by side; the static block splits it into a left half
	 * and a right half.
	 */
	public static final Image arrowsImage;
	public static final ImageRegion arrowLeftSprite;
	public static final ImageRegion arrowRightSprite;

	/**
	 * The help text area. drawScene intersects it with the frame clip into textClip and stops
	 * drawing lines below textClip.bottom.
	 */
	private final Rect 	textArea 		= new Rect(screenBounds.left + 8+15, screenBounds.top + 31+15, screenBounds.right-8-25, 164);
	private final Rect 	textClip 		= new Rect();
	/**
	 * scrollY counts tinyFont lines scrolled. After every help-screen frame it is clamped to the
	 * range minScroll..maxScroll, that is 0 to 100.
	 */
	private int 		scrollY 		= 0;
	private int 		scrollDelta 	= 0;
	private static int minScroll 		= 0;
	private static int maxScroll 		= 100;
	private static int 			textLineLimit 	= 14;
	/**
	 * Reset to 0 when help is entered and when soft right is released there.
	 */
	private int 		scrollHold 		= 0;
	/**
	 * Help page shown in state 4, 0 to 5; up and down step it without wrapping.
	 */
	private int			textPage		= 0;
	private final int initialX;
	/**
	 * Profile fields. saveProgress writes them and loadProgress reads them in this order, starting
	 * with the name and then the id, level, experience, character, colour and the six stats.
	 */
	public static StringBuffer playerName = new StringBuffer("");
	public static  int playerId;
	public static int playerLevel;
	public static int playerExperience;
	public static int selectedCharacter;
	public static int selectedColor;
	public static int strengthStat;
	public static int speedStat;
	public static int jumpStat;
	public static int weightStat;
	public static int defenseStat;
	public static int luckStat;
	/**
	 * Selection-screen state: itemIndex is the entry on show, lastItemIndex the one before the
	 * latest move, and scrollDirection -1 or 1 for the last move.
	 */
	public static int scrollDirection;
	public static int lastItemIndex;
 	public static int itemIndex;
	/**
	 * gameMode takes itemIndex when a mode is confirmed and is set to 3 for an online match.
	 * subMode 0 picks a fighter, 1 picks a mode and 2 picks an opponent.
	 */
	public static int gameMode;
	public static int subMode = 1;
	/**
	 * Bar lengths for the six stats on the selection screen, recomputed from
	 * Combatant.fighterStats after each frame.
	 */
	public static int strengthBar;
	public static int speedBar;
	public static int jumpBar;
	public static int weightBar;
	public static int defenseBar;
	public static int luckBar;
	/**
	 * Reset to 20 and 0 whenever the selection moves or the screen is entered.
	 */
	public static int scrollCooldown = 20;
	public static int scrollFrames;
	public final int offsetA;
	public final int offsetD;
	public final int offsetB;
	public final int offsetC;
	public static int startValue;
	/**
	 * While held, the left or right arrow on the selection screen is drawn 3 pixels further out.
	 */
	private boolean upPressed;
	private boolean downPressed;
	/**
	 * Text shown in the middle of the online screen whenever onlineState is 0; it is cleared when
	 * the screen is entered and when it is left with soft right.
	 */
	private String statusMessage;
	private boolean errorShown;
	/**
	 * responseBody is emptied after an "OK" or "Fail" reply, while responseText keeps the whole
	 * reply for drawScene and fetchTopTen to read.
	 */
	public String responseBody;
	public String responseText;
	/**
	 * Number of leading filled entries in the score arrays, recounted on every frame that draws
	 * the list.
	 */
	public static int entryCount;
	/**
	 * Online screen phase: 0 is the prompt (or a status or loading display), 1 shows the reply to
	 * a sent record, 2 shows a fetched list and 3 is a dialog where soft left or soft right
	 * chooses which list to fetch.
	 */
	public static int onlineState;
	/**
	 * 0 asks for a list by the player's id and parses a rank before each entry; 1 asks without an
	 * id and numbers rows by position.
	 */
	public static int dataMode;
	private static String settingsStoreName = "SETTINGS";
	/**
	 * 0, 1 or 2 from the first three options rows; loadSettings and saveSettings store it.
	 */
	public static int difficulty = 1;
	/**
	 * Shared cursor. It is an options row, a stat row or a colour row in state 7 and a list row in
	 * state 6. Each screen wraps it at its own limit.
	 */
	public static int cursorIndex;
	/**
	 * Allows only one stat upgrade per visit to the stat screen; soft right clears it when leaving
	 * state 7.
	 */
	private boolean statUpgraded;
	private int savedIndex;
	private int savedDirection;
	/**
	 * Which page state 7 shows: 0 options, 1 stat upgrade, 2 colour choice.
	 */
	public static int subScreen;
	/**
	 * creditsFrame cycles 0 to 2 with left, and titleFrame cycles 0 to 3 with up and down, on the
	 * state-2 page.
	 */
	public static int creditsFrame;
	public static int titleFrame;
	/**
	 * Time a list arrived. For the next 8000 ms the board draws a different frame and fire does
	 * not start a match.
	 */
	private static long requestStartTime;
	/**
	 * Set just before the thread that sends the record is started, so run() chooses submitScore;
	 * loadingDots cycles 1 to 15 to animate the wait.
	 */
	private boolean isLoading;
	private int loadingDots;
	/**
	 * Parallel arrays of up to 11 entries filled by fetchTopTen: the same index in each array
	 * belongs to one entry, and a 0 id or rank marks an empty slot.
	 */
	public static int[] rankNumbers = new int[11];
	public static int[] playerIds = new int[11];
	public static int[] playerLevels = new int[11];
	public static int[] playerExperiences = new int[11];
	public static int[] playerFighters = new int[11];

	public static int[] playerColors = new int[11];
	public static String[] playerNames = new String[11];
	public static int[] strengthStats = new int[11];
	public static int[] speedStats = new int[11];
	public static int[] jumpStats = new int[11];
	public static int[] weightStats = new int[11];
	public static int[] defenseStats = new int[11];
	public static int[] luckStats = new int[11];

	/**
	 * Short reason for the last failure inside fetchUrl.
	 */
	public static String lastErrorMessage = "";

	/**
	 * Loads the shared background, panel and arrow images once, when the class is loaded.
	 */
	static
	{

		System.out.println("Start About ");
		backgroundSprite = new ImageRegion(GraphicsUtil.loadImage("/background.png"),
				0, 0, screenWidth, screenHeight);
		menuPanel = GraphicsUtil.loadSprite("/menu/podlojka.png");
		arrowsImage = GraphicsUtil.loadImage("/arrows.png");
		// Each arrow takes half the image width; for a 20-pixel-wide image the left arrow is x 0
		// to 9 and the right arrow starts at x 10.
		arrowLeftSprite = new ImageRegion(arrowsImage, 0,0,arrowsImage.getWidth()/2,arrowsImage.getHeight());
		arrowRightSprite = new ImageRegion(arrowsImage, arrowsImage.getWidth()/2,0,arrowsImage.getWidth()/2,arrowsImage.getHeight());
	}

	/**
	 * Sets the final offsets and per-instance flags, loads the string table that every label is
	 * drawn from, enables all items and lays out the arrow row at y 180.
	 */
	private MenuScreen()
	{this.initialX = 100;
		this.offsetA = 30;
		this.offsetB = 82;
		this.offsetD = 40;
		this.offsetC = 87;
		this.upPressed = false;
		this.downPressed = false;
		this.statusMessage = "";
		this.errorShown = false;
		this.responseBody = "";
		this.responseText = "";
		this.statUpgraded = false;
		this.savedIndex = -1;
		this.savedDirection = -1;
		this.isLoading = false;
		this.loadingDots = 1;

		try
		{
			// A failed load is only printed, and the strings stay as StringTable holds them.
			StringTable.loadStrings(this, "/resource.str");
		}
		catch (IOException ex)
		{
			System.out.println("Error loading text");
			ex.printStackTrace();
		}
		instance = this;
		for (int index = 0; index < menuCount; index++)
			itemEnabled[index] = true;

		leftArrowRect.setPositionAndSize(23, 180, arrowLeftSprite.getWidth(), arrowLeftSprite.getHeight());
		rightArrowRect.setPositionAndSize(141, 180, arrowRightSprite.getWidth(), arrowRightSprite.getHeight());

		int buttonWidth = 106;
		int buttonHeight = 11;

		// Centres a 106 by 11 label box in the gap between the arrows and on the arrow height; for
		// example, with arrows 15 pixels high the top is 180 + (15 - 11) / 2 = 182.
		centerRect.setPositionAndSize(leftArrowRect.right + (rightArrowRect.left - leftArrowRect.right - buttonWidth) / 2, 180 + (arrowLeftSprite.getHeight() - buttonHeight) / 2, buttonWidth, buttonHeight);
		// Starts on item 0 with no slide pending.
		setSelectedIndex(menuIndex);
	}

	/**
	 * Creates the scene on the first call only.
	 */
	public static MenuScreen getInstance()
	{
		if (instance == null)
		{
			instance = new MenuScreen();
		}
		return instance;
	}

	/**
	 * 1 for the logo state and 0 for every other state.
	 */
	public int getDuration()
	{
		switch (screenState)
		{
			case 0:
				return 1;
			default:
				return 0;
		}
	}

	/**
	 * Whole-screen image for the logo, loading and menu states; null for any other state.
	 */
	public ImageRegion getFrame()
	{
		switch (screenState)
		{
			case 0:
				return logoSprite;
			case 3:
				return backgroundSprite;
			case 1:
				return backgroundSprite;
		}
		return null;
	}

	/**
	 * Resets the data of the state being entered. State 7 reloads settings and profile, state 4
	 * returns to the top of the text, state 5 empties the bars and scroll timers, and state 6
	 * clears the status text.
	 */
	public void onEnter()
	{
		switch (screenState)
		{
			case 3:
				break;
			case 7:
			{
				savedIndex = -1;
				savedDirection = -1;
				loadSettings();
				loadProgress();
				break;
			}
			case 4:
			{
				scrollHold = 0;
				scrollY = minScroll;
				scrollDelta = 0;
				break;
			}
			case 5:
			{

				scrollFrames = 0;
				scrollCooldown = 20;

				strengthBar = 0;
				speedBar = 0;
				jumpBar = 0;
				weightBar = 0;
				defenseBar = 0;
				luckBar = 0;
				break;
			}
			case 6:
			{
				statusMessage = "";
				break;
			}

		}

	}

	/**
	 * Setting both counters to 0 makes the next menu frame draw the label still instead of
	 * sliding.
	 */
	public void onShown()
	{
		switch (screenState)
		{
			case 3:
			{
				textStep = 0;
				textLength = 0;
				break;
			}

		}

	}

	/**
	 * Left key. It cycles creditsFrame on the page, moves the carousel back, steps the selection
	 * back with wrap, or acts as fire on the state-7 screens.
	 */
	public void onLeftPressed()
	{
		hitSound.play();
		switch (screenState)
		{
			case 2:
				if (creditsFrame >= 2)
				{
					creditsFrame = 0;
				}
				else
				{
					creditsFrame++;
				}
				break;
			case 3:
			{
				pressLeftArrow();
				break;
			}

			case 5:
			{
				upPressed = true;
				lastItemIndex = itemIndex;
				// Wrap targets differ by subMode. There are three modes (0 to 2); a fighter can be
				// any hero sprite; an opponent can be any but the last. With 6 hero sprites,
				// subMode 0 wraps to 5 and subMode 2 wraps to 4.
				if (itemIndex > 0)
				{
					itemIndex--;
				}
				else
				{
					if (subMode == 1)
						itemIndex = 2;
					else if (subMode == 0)
						itemIndex = GameAssets.heroSprites.length -1;
					else
						itemIndex = GameAssets.heroSprites.length -2;

				}
				scrollDirection = -1;
				scrollFrames = 0;
				scrollCooldown = 20;
				break;
			}
			case 7:
			{
				onFirePressed();

				break;
			}

		}

	}

	/**
	 * Right key. It mirrors onLeftPressed, going forward and wrapping to 0 after the last allowed
	 * entry.
	 */
	public void onRightPressed()
	{
		hitSound.play();
		switch (screenState)
		{
			case 3:
			{
				pressRightArrow();
				break;
			}

			case 5:
			{
				downPressed = true;
				lastItemIndex = itemIndex;
				if (subMode == 1)
				{
					if (itemIndex < 2)
					{
						itemIndex++;
					}
					else
					{
						itemIndex = 0;
					}
				}
				else
				{
					// Highest index for the fighter list (all sprites) or the opponent list (all
					// but the last).
					int maxItem = 0;
					if (subMode == 0)
						maxItem = GameAssets.heroSprites.length  - 1;
					else
						maxItem = GameAssets.heroSprites.length  - 2;
					if (itemIndex < maxItem)
					{
						itemIndex++;
					}
					else
					{
						itemIndex = 0;
					}
				}
				scrollDirection = 1;
				scrollFrames = 0;
				scrollCooldown = 20;
				break;
			}
			case 7:
				onFirePressed();
				break;
		}

	}

	/**
	 * Up key. It cycles titleFrame, turns the help page back, moves the board cursor up, or moves
	 * the state-7 cursor up with wrap.
	 */
	public void onUpPressed()
	{
		switch (screenState)
		{
			case 2:
				if (titleFrame <= 0)
				{
					titleFrame = 3;
				}
				else
				{
					titleFrame--;
				}
				break;
			case 4:
				if (textPage != 0)
				{
					textPage--;
				}
				break;

			case 6:
				// The board cursor only moves once a list is on show.
				if (onlineState == 2)
				{
					if (cursorIndex <= 0)
					{
						// Wraps to the last filled entry; with 5 entries, 0 goes to 4.
						cursorIndex = (entryCount -1);
					}
					else
					{
						cursorIndex--;
					}
					// Steps past the player's own row once: from row 3, with the player on row 2,
					// the cursor lands on row 1.
					if (playerIds[cursorIndex] == playerId)
					{
						if (cursorIndex <= 0)
						{
							cursorIndex = (entryCount -1);
						}
						else
						{
							cursorIndex--;
						}

					}
				}
				break;

			case 7:
			{
				hitSound.play();
				int maxCursorIndex = 0;
				// Four rows (0 to 3) on the options page, five rows (0 to 4) on the stat and
				// colour pages.
				switch (subScreen)
				{
					case 0:
						maxCursorIndex = 3;
						break;
					case 1:
					case 2:
						maxCursorIndex = 4;

						break;
				}
				if (cursorIndex <= 0)
				{
					cursorIndex = maxCursorIndex;
				}
				else
				{
					cursorIndex--;
				}
				break;
			}
		}
	}

	/**
	 * Down key. It mirrors onUpPressed; help pages stop at 5, the last page drawScene has.
	 */
	public void onDownPressed()
	{

		switch (screenState)
		{
			case 2:
				if (titleFrame >= 3)
				{
					titleFrame = 0;
				}
				else
				{
					titleFrame++;
				}
				break;

			case 4:
				if (textPage != 5)
				{
					textPage++;
				}
				break;

			case 6:
				if (onlineState == 2)
				{
					// Wraps from the last filled entry back to 0 and skips the player's own row
					// the same way as onUpPressed.
					int maxIndex = entryCount -1;
					if (cursorIndex == maxIndex)
					{
						cursorIndex = 0;
					}
					else
					{
						cursorIndex++;
					}
					if (playerIds[cursorIndex] == playerId)
					{
						if (cursorIndex == maxIndex)
						{
							cursorIndex = 0;
						}
						else
						{
							cursorIndex++;
						}

					}

				}
				break;
			case 7:
			{

				hitSound.play();

				int maxCursorIndex = 0;
				switch (subScreen)
				{
					case 0:
						maxCursorIndex = 3;
						break;
					case 1:
					case 2:
						maxCursorIndex = 4;
						break;
				}
				if (cursorIndex == maxCursorIndex)
				{
					cursorIndex = 0;
				}
				else
				{
					cursorIndex++;
				}
				break;
			}

		}
	}

	/**
	 * Soft right acts as back. It returns to the menu and selects the item that led to the screen:
	 * 6 from the page, 4 from help, 1 from selection, 5 from online, 2 from options. On the menu
	 * itself it moves the carousel back.
	 */
	public void onSoftRightPressed()
	{
		kickSound.play();
		switch (screenState)
		{
			case 2:
				screenState = 3;
				setSelectedIndex(6);
				break;
			case 3:
			{
				pressLeftArrow();
				break;
			}
			case 4:
			{
				screenState = 3;
				setSelectedIndex(4);
				break;
			}
			case 5:
			{
				// In subMode 0 (fighter choice) the key does nothing, so that step cannot be left
				// this way.
				if (subMode != 0)
				{
					subMode = 1;
					itemIndex = 0;
					screenState = 3;
					setSelectedIndex(1);
				}
				break;
			}
			case 6:
			{
				isLoading = false;
				// In the list-choice dialog it fetches the list by the player's id. run() takes
				// the fetch path because isLoading was just cleared and the state is 6.
				if(onlineState == 3)
				{
					cursorIndex = 0;
					dataMode = 0;
					new Thread(this).start();
				}
				else
				{
					cursorIndex = 0;
					statusMessage = "";
					onlineState = 0;
					screenState = 3;
					setSelectedIndex(5);
				}
				break;
			}
			case 7:
				// The colour page (subScreen 2) cannot be left with back.
				if (subScreen != 2)
				{
					screenState = 3;
					subScreen = 0;
					statUpgraded = false;
					setSelectedIndex(2);
				}
				break;
		}
	}

	/**
	 * Adds step to value only if the result stays within max, and marks the visit as upgraded.
	 * Experience rises by one either way and rolls over at 10: experience 9 becomes 0 and the
	 * level rises by one. Example: strength 495, max 500, step 10 gives 505 > 500, so the value
	 * stays 495, statUpgraded stays false and only experience moves.
	 */
	private int stepStat(int value, int max, int step)
	{
		if (value + step <= max)
		{
			value += step;
			statUpgraded = true;
		}

		if (playerExperience < 9)
		{
			playerExperience++;
		}
		else
		{
			playerExperience = 0;
			playerLevel++;
		}
		return value;
	}

	/**
	 * Soft left acts as confirm. It moves the carousel forward, confirms a selection step, drives
	 * the online phases, or applies the current state-7 row.
	 */
	public void onSoftLeftPressed()
	{
		kickSound.play();
		switch (screenState)
		{
			case 3:
			{
				pressRightArrow();
				break;
			}

			case 5:
			{
				switch (subMode)
				{
					// A chosen fighter goes on to the colour page (state 7, subScreen 2) and the
					// selection goes back to the mode list.
					case 0:
					{
						selectedCharacter = itemIndex;
						FightScreen.playerFighter = selectedCharacter;
						subMode = 1;
						screenState = 7;
						subScreen = 2;
						break;
					}
					case 1:
					{
						gameMode = itemIndex;
						// Mode 0 drops any saved fight and starts against opponent 0; other modes
						// first go to the opponent list.
						if (gameMode == 0)
						{
							FightScreen.deleteSave();
							FightScreen.opponentFighter = 0;
							FightScreen.getInstance().startRound();
						}
						else
						{
							subMode++;
							GameScreen.getInstance().requestRepaint();
						}
						break;
					}
					case 2:
					{
						FightScreen.opponentFighter = itemIndex;
						subMode = 1;
						FightScreen.getInstance().startRound();
						break;
					}
				}
				// Every confirm starts the next list on its first entry.
				itemIndex = 0;
				break;
			}

			case 6:
			{
				switch (onlineState)
				{

					case 0:
						// isLoading must be true before the thread starts, so that run() sends the
						// record. The repaint and yield give the loading animation a chance to be
						// drawn first.
						isLoading = true;
						GameScreen.getInstance().repaint();
						Thread.yield();
						new Thread(this).start();
						break;
					case 1:
						onlineState = 3;
						break;

					case 2:
						// A match against the selected entry's fighter can start only after 8000
						// ms have passed since the list arrived; it uses gameMode 3.
						if (System.currentTimeMillis() - requestStartTime > 8000L)
						{
							onlineState = 0;
							statusMessage = "";
							errorShown = false;
							FightScreen.opponentFighter = playerFighters[cursorIndex];
							gameMode = 3;
							FightScreen.getInstance().startRound();
						}
						break;
					case 3:
						cursorIndex = 0;
						// Fetches the list without the player's id, so rows are numbered by
						// position.
						dataMode = 1;
						new Thread(this).start();
						break;
				}
				break;
			}
			case 7:
			{
				switch (subScreen)
				{
					case 0:
						onFirePressed();
						break;
					case 1:
						// Only the first upgrade of a visit counts. Rows 0 to 4 map to strength,
						// speed, jump, weight and luck with caps 500, 15, 20, 20 and 30; the
						// profile is saved after each accepted press even when the cap left the
						// stat unchanged.
						if (!statUpgraded)
						{
							switch (cursorIndex)
							{
								case 0:
									strengthStat = stepStat(strengthStat, 500, 10);
									break;
								case 1:
									speedStat = stepStat(speedStat, 15, 1);
									break;
								case 2:
									jumpStat = stepStat(jumpStat, 20, 1);
									break;
								case 3:
									weightStat = stepStat(weightStat, 20, 1);
									break;
								case 4:
									luckStat = stepStat(luckStat, 30, 1);
									break;
							}
							saveProgress();
						}
						break;
					case 2:
					{
						// Completes a new profile. It returns to the menu on item 1, draws a
						// random id below 100000000, zeroes level and experience, takes the colour
						// from the cursor row and copies the six base stats from row 3 of
						// Combatant.fighterStats whichever fighter was picked.
						screenState = 3;
						subScreen = 0;
						NameEntryScreen.yesEnabled = false;
						MenuScreen entryMenu = MenuScreen.getInstance();
						entryMenu.setSelectedIndex(1);
						GameScreen.getInstance().setScene(entryMenu);
						MenuScreen.playerId = GraphicsUtil.randomInt(100000000);
						MenuScreen.playerLevel = 0;
						MenuScreen.playerExperience = 0;
						MenuScreen.selectedColor = cursorIndex;

						strengthStat = Combatant.fighterStats[3][0];
						speedStat = Combatant.fighterStats[3][1];
						jumpStat = Combatant.fighterStats[3][2];
						weightStat = Combatant.fighterStats[3][3];
						defenseStat = Combatant.fighterStats[3][4];
						luckStat = Combatant.fighterStats[3][5];

						// Saved before the fighter assets are loaded, so the stored record already
						// has the new colour and stats.
						MenuScreen.getInstance().saveProgress();

						// selectedCharacter was set when the fighter was confirmed; the sound file
						// is numbered from 1, so fighter 0 uses "superpunch_player1.amr".
						GameAssets.playerStrip = GraphicsUtil.loadLzwFrames(GameAssets.playerPaths[selectedCharacter], selectedColor);
						FightScreen.soundA = new SoundPlayer("/sound/superpunch_player" + (selectedCharacter + 1) + ".amr");
						FightScreen.deleteSave();
						FightScreen.playerFighter = selectedCharacter;
						subMode = 1;
						itemIndex = 0;
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Fire key. On the menu it opens the item under the carousel; on the selection and colour
	 * screens it confirms like soft left; on the options page it applies the row.
	 */
	public void onFirePressed()
	{
		kickSound.play();
		switch (screenState)
		{
			case 3:
			{
				switch (menuIndex)
				{
					case 0:
					{
					// Loads the saved story state before the round starts, so the fight continues
					// from it.
					FightScreen.loadStoryProgress();
					FightScreen.getInstance().startRound();
					break;
				}
					case 1:
						screenState = 5;
						break;
					case 2:
						cursorIndex = 0;
						screenState = 7;
						break;
					// Opens the name entry scene in its state 1.
					case 3:
					{
						NameEntryScreen entryScreen = NameEntryScreen.getInstance();
						GameScreen.getInstance().setScene(entryScreen);
						NameEntryScreen.state = 1;
						break;
					}
					case 4:
						screenState = 4;
						break;
					case 5:
					{
						// Enters the online screen at its prompt with no message or cursor left
						// over.
						statusMessage = "";
						errorShown = false;
						cursorIndex = 0;
						screenState = 6;
						onlineState = 0;
						break;
					}
					case 6:
						screenState = 2;
						break;
					case 7:
					{
						try
						{
							// Item 7 ends the MIDlet.
							Midlet.getInstance().destroyApp(true);
						}
						catch (MIDletStateChangeException ex)
						{
							ex.printStackTrace();
						}
						break;
					}
				}
				break;
			}
			case 5:
			{
				onSoftLeftPressed();
				break;
			}
			case 7:
			{
				switch (subScreen)
				{
					case 0:
					{
						// Rows 0 to 2 choose the difficulty directly and row 3 toggles sound.
						if (cursorIndex < 3)
						{
							difficulty = cursorIndex;
						}
						else
						{
							if (cursorIndex == 3)
								SoundPlayer.toggleEnabled();
						}
						break;
					}
					case 2:
						onSoftLeftPressed();
						break;
				}
				break;
			}
		}
	}

	/**
	 * Releasing left stops the arrow being drawn held on the menu and ends the nudge on the
	 * selection screen.
	 */
	public void onLeftReleased()
	{
		switch (screenState)
		{
			case 3:
			{
				releaseLeftArrow();
				break;
			}

			case 5:
			{
				upPressed = false;
				break;
			}

		}

	}

	/**
	 * Soft right moves the carousel back like left, so its release clears the left arrow.
	 */
	public void onSoftRightReleased()
	{
		switch (screenState)
		{
			case 3:
			{
				releaseLeftArrow();
				break;
			}
			case 4:
			{
				scrollHold = 0;
				break;
			}
		}
	}

	public void onRightReleased()
	{
		switch (screenState)
		{
			case 3:
			{
				releaseRightArrow();
				break;
			}

			case 5:
			{
				downPressed = false;
				break;
			}

		}

	}

	/**
	 * Up and down release stop any scroll on the help page.
	 */
	public void onUpReleased()
	{
		switch (screenState)
		{
			case 4:
			{
				scrollDelta = 0;
				break;
			}
		}
	}

	public void onDownReleased()
	{
		switch (screenState)
		{
			case 4:
			{
				scrollDelta = 0;
				break;
			}
		}
	}

	/**
	 * Soft left moves the carousel forward like right, so its release clears the right arrow.
	 */
	public void onSoftLeftReleased()
	{
		switch (screenState)
		{
			case 3:
			{
				releaseRightArrow();
				break;
			}
		}
	}

	/**
	 * Only the logo state starts work here: run() then takes the startup path, because isLoading
	 * is false and the state is not 6.
	 */
	public void onLoad()
	{
		if (screenState != 2)
		{
			if (screenState == 0)
			{
				new Thread(this).start();
			}
			else if (screenState == 1)
			{
			}
		}
	}

	public void drawScene(Graphics g, Rect clip)
	{
		switch (screenState)
		{
			case 0:
			{
				logoSprite.draw(g, 0, 0, 0, 0, screenBounds);
				break;
			}
			case 1:
			{
				// The loading bar grows with Midlet.loadCount and is 106 pixels long at a count of
				// 36; a count of 18 draws 53 pixels.
				if (needsRepaint())
					backgroundSprite.draw(g, 0, 0, 0, 0, clip);

				g.setColor(0xFFFFFF);
				g.setFont(tinyBoldFont);
				g.fillRect(35,183,(Midlet.loadCount*106/36),10);

				break;
			}
			case 2:
			{
				// With Midlet.publisher set the page shows strings 61 to 66, otherwise only 62 and
				// 63.
				ImageRegion.drawFrame(g, 38, 0, 1, clip);
				GraphicsUtil.drawMessage(StringTable.strings[31], g);
				GraphicsUtil.setClipRect(g,clip);
				g.setFont(smallBoldFont);
				if (Midlet.publisher)
				{
					GraphicsUtil.drawAnchoredString(StringTable.strings[61], g, halfWidth, 47, 5, 0xFFFFFF);
					GraphicsUtil.drawAnchoredString(StringTable.strings[62], g, halfWidth, 62, 5, 0xFFFFFF);
					GraphicsUtil.drawAnchoredString(StringTable.strings[63], g, halfWidth, 77, 5, 0xFFFFFF);
					GraphicsUtil.drawAnchoredString(StringTable.strings[64], g, halfWidth, 107, 5, 0xFFFFFF);
					GraphicsUtil.drawAnchoredString(StringTable.strings[65], g, halfWidth, 122, 5, 0xFFFFFF);
					GraphicsUtil.drawAnchoredString(StringTable.strings[66], g, halfWidth, 137, 5, 0xFFFFFF);


				}
				else
				{
					GraphicsUtil.drawAnchoredString(StringTable.strings[62], g, halfWidth, 62, 5, 0xFFFFFF);
					GraphicsUtil.drawAnchoredString(StringTable.strings[63], g, halfWidth, 77, 5, 0xFFFFFF);
				}
				break;
			}
			case 3:
			{
				try
				{
					// The clipped rectangles keep the sliding labels inside the label box.
					Rect.intersect(clip, leftArrowRect, leftArrowAnim);
					Rect.intersect(clip, rightArrowRect, rightArrowAnim);
					Rect.intersect(clip, centerRect, centerAnim);

					g.setColor(0xFFFFFF);
					g.setFont(smallBoldFont);
					backgroundSprite.draw(g, 0, 0, 0, 0, clip);

					// An arrow at rest is drawn only when the scene does not need a full repaint.
					if (leftHeld)
						arrowLeftSprite.draw(g, leftArrowRect.left-12, leftArrowRect.top, 0, 0, clip);
					else if(!needsRepaint())arrowLeftSprite.draw(g, leftArrowRect.left-7, leftArrowRect.top, 0, 0, clip);
					if (rightHeld)
						arrowRightSprite.draw(g, rightArrowRect.left+12, rightArrowRect.top, 0, 0, clip);
					else  if(!needsRepaint())arrowRightSprite.draw(g, rightArrowRect.left+7, rightArrowRect.top, 0, 0, clip);

					// During a slide both labels are drawn, offset by shift = 106 * textStep /
					// textLength. At step 9 of 27 the shift is 35. Moving back, the old label
					// moves right and the new one enters from 106 pixels to the left; moving
					// forward, it is the other way round.
					if (textStep < textLength)
					{
						// Item labels are strings 25 to 32, one per menu index; index 0 uses
						// strings[25].
						String leftText = StringTable.strings[(previousIndex + 26) - 1];
						String rightText = StringTable.strings[(menuIndex + 26) - 1];

						int buttonWidth = 106;
						int shift = (buttonWidth * textStep) / textLength;

						if (moveDirection < 0)
						{
							GraphicsUtil.setClipRect(g, centerAnim);
							g.drawString(leftText, centerRect.left + (centerRect.getWidth() - smallBoldFont.stringWidth(leftText)) / 2 + shift, centerRect.top, Graphics.TOP | Graphics.LEFT);
							g.drawString(rightText, centerRect.left + (centerRect.getWidth() - smallBoldFont.stringWidth(rightText)) / 2 - buttonWidth + shift, centerRect.top, Graphics.TOP | Graphics.LEFT);
						}
						else if (moveDirection > 0)
						{
							GraphicsUtil.setClipRect(g, centerAnim);
							g.drawString(leftText, centerRect.left + (centerRect.getWidth() - smallBoldFont.stringWidth(leftText)) / 2 - shift, centerRect.top, Graphics.TOP | Graphics.LEFT);
							g.drawString(rightText, centerRect.left + (centerRect.getWidth() - smallBoldFont.stringWidth(rightText)) / 2 + buttonWidth - shift, centerRect.top, Graphics.TOP | Graphics.LEFT);
						}

						// One step per drawn frame, so a slide lasts 27 frames.
						textStep++;
					}
					else
					{
						// At rest only the current label is drawn, centred, with the full screen
						// as clip.
						String text = StringTable.strings[(menuIndex + 26) - 1];
						g.setClip(0,0,screenWidth,screenHeight);
						g.drawString(text, centerRect.left + (centerRect.getWidth() - smallBoldFont.stringWidth(text)) / 2, centerRect.top, Graphics.TOP | Graphics.LEFT);
					}
				}
				catch (Exception ex)
				{

				}
				break;
			}
			case 4:
			{
				try
				{
					// Help page. Lines start 8 pixels left of the clipped text area, and each page
					// stops as soon as the next line would begin below textClip.bottom.
					Rect.intersect(clip, textArea, textClip);
					ImageRegion.drawFrame(g, 38, 0, 1, clip);

					GraphicsUtil.drawMessage(StringTable.strings[29], g);
					int textX = textClip.left - 8;
					// Each scroll unit moves the text one tinyFont line up; with a 12-pixel font
					// and scrollY 2 the first line starts 24 pixels above the area.
					int textY = -scrollY *tinyFont.getHeight()   + textClip.top ;

					g.setClip(0,0,screenWidth,screenHeight);
					FullCanvas canvas = GameScreen.getInstance();
					switch (textPage)
					{
						case 0:
						{
							g.setFont(tinyBoldFont);
							GraphicsUtil.drawAnchoredString(StringTable.strings[93], g, middleX, textY, 1, 0xFFFFFF);

							// Bold title lines are followed by a 3-pixel gap, body lines by 2.
							textY += g.getFont().getHeight() + 3;
							if (textY > textClip.bottom) break;
							g.setFont(tinyFont);
							GraphicsUtil.drawAnchoredString(StringTable.strings[94], g, middleX, textY, 1, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[95], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[96], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[97], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[98], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[99], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							break;
						}
						case 1:
						{
							g.setFont(tinyFont);
							GraphicsUtil.drawAnchoredString(StringTable.strings[100], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[101], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[102], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[103], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[104], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[105], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[106], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[107], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							break;
						}
						case 2:
						{
							g.setFont(tinyFont);
							GraphicsUtil.drawAnchoredString(StringTable.strings[108], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 3;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[109], g, halfWidth, textY, 1, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[110], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[111], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[112], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[113], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[114], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[115], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							break;
						}
						case 3:
						{
							g.setFont(tinyFont);
							GraphicsUtil.drawAnchoredString(StringTable.strings[116], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[117], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[118], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[119], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[120], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[121], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							break;
						}
						case 4:
						{
							g.setFont(tinyBoldFont);
							GraphicsUtil.drawAnchoredString(StringTable.strings[74], g, middleX, textY, 1, 0xFFFFFF);

							textY += g.getFont().getHeight() + 3;
							if (textY > textClip.bottom) break;
							g.setFont(tinyFont);
							// Key labels end with the device's name for the key, taken from the
							// canvas.
							GraphicsUtil.drawAnchoredString(StringTable.strings[75] + canvas.getKeyName(GameConstants.keyMiddleLeft), g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[76] + canvas.getKeyName(GameConstants.keyMiddleRight), g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[77] + canvas.getKeyName(GameConstants.keyTopMiddle), g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[78] + canvas.getKeyName(GameConstants.keyTopLeft), g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[79] + canvas.getKeyName(GameConstants.keyTopRight), g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[80] + canvas.getKeyName(GameConstants.keyBottomLeft), g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							break;
						}
						case 5:
						{
							g.setFont(tinyFont);
							// Page 5 checks the bottom before its first line as well.
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[81] + canvas.getKeyName(GameConstants.keyBottomRight), g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[82], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[83] + canvas.getKeyName(GameConstants.keyCenter), g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[84] + canvas.getKeyName(GameConstants.keyBottomMiddle), g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 2;
							if (textY > textClip.bottom) break;
							GraphicsUtil.drawAnchoredString(StringTable.strings[85], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 10;
							if (textY > textClip.bottom) break;
							g.setFont(tinyBoldFont);
							GraphicsUtil.drawAnchoredString(StringTable.strings[86], g, middleX, textY, 1, 0xFFFFFF);

							textY += g.getFont().getHeight() + 3;
							if (textY > textClip.bottom) break;
							g.setFont(tinyFont);
							GraphicsUtil.drawAnchoredString(StringTable.strings[87], g, textX, textY, 0, 0xFFFFFF);

							textY += g.getFont().getHeight() + 10;
							if (textY > textClip.bottom) break;
							break;
						}
					}
				}
				catch (Exception ex)
				{
				}
				finally
				{
					// Runs even when drawing threw, so scrollY always stays within 0 to 100.
					scrollY = Math.max(minScroll, Math.min(maxScroll, scrollY + scrollDelta));
				}
				break;
			}
			case 5:
			{
				// Selection screen: the frame and title depend on subMode, arrows flank the list,
				// and the centre shows either the mode with the player's fighter or a hero with
				// six stat bars.
				int fontHeight = tinyFont.getHeight();

				try
				{
					int baseY = 100;
					if (subMode == 0)
						ImageRegion.drawFrame(g, 0, 37, 1, clip);
					else if (subMode == 2)
						ImageRegion.drawFrame(g, 38, 42, 1, clip);
					else
						ImageRegion.drawFrame(g, 38, 37, 1, clip);

					switch (subMode)
					{
						case 0:
							GraphicsUtil.drawMessage(StringTable.strings[33], g);
							break;
						case 1:
							GraphicsUtil.drawMessage(StringTable.strings[34], g);
							break;
						case 2:
							GraphicsUtil.drawMessage(StringTable.strings[35], g);
							break;
					}
					if (upPressed)
						arrowLeftSprite.draw(g, 37, 50, 2, 0, clip);
					else
						arrowLeftSprite.draw(g, 40, 50, 2, 0, clip);


					if (downPressed)
						arrowRightSprite.draw(g, rightEdge - 40 + 3, 50, 0, 0, clip);
					else
						arrowRightSprite.draw(g, rightEdge - 40, 50, 0, 0, clip);

					if (subMode == 1)
					{
						g.setClip(0,0,screenWidth,screenHeight);
						// Mode names are strings 88 to 90 for items 0 to 2.
						GraphicsUtil.drawAnchoredString(StringTable.strings[88 + itemIndex], g, halfWidth, 52, 1, 0xFFFFFF);

						// GameAssets.playerStrip holds the width at [0], the height at [1] and
						// pixels from [2] on. They are drawn as 4444 ARGB pixels centred on x
						// halfWidth and y 143, with the clip narrowed to the fighter's region
						// width.
						g.setClip(halfWidth - (ImageRegion.regionBounds[selectedCharacter][1] - ImageRegion.regionBounds[selectedCharacter][0]) / 2, 143 -  ImageRegion.fighterHeights[FightScreen.playerFighter]/ 2, ImageRegion.regionBounds[selectedCharacter][1] - ImageRegion.regionBounds[selectedCharacter][0], GameAssets.playerStrip[1]);
						DirectUtils.getDirectGraphics(g).drawPixels(GameAssets.playerStrip, true, 2, GameAssets.playerStrip[0], halfWidth - (ImageRegion.regionBounds[selectedCharacter][1] - ImageRegion.regionBounds[selectedCharacter][0]) / 2, 143 - GameAssets.playerStrip[1] / 2, GameAssets.playerStrip[0], GameAssets.playerStrip[1], 0, 4444);

					}
					else
					{
						// Rows start at y 100 and are one tinyFont line apart, with the label at x
						// 10 and the bar beside it.
						GameAssets.heroSprites[itemIndex].draw(g, halfWidth, 40, 1, 0, clip);
						int labelX = 10;
						g.setClip(0,0,screenWidth,screenHeight);
						g.setFont(tinyFont);
						GraphicsUtil.drawAnchoredString(StringTable.strings[47], g, labelX, baseY, 0, 0xFFFFFF);

						drawProgressBar(g, strengthBar, baseY);
						baseY += fontHeight;
						g.setClip(0,0,screenWidth,screenHeight);
						GraphicsUtil.drawAnchoredString(StringTable.strings[48], g, labelX, baseY, 0, 0xFFFFFF);
						drawProgressBar(g, speedBar, baseY);
						baseY += fontHeight;
						g.setClip(0,0,screenWidth,screenHeight);
						GraphicsUtil.drawAnchoredString(StringTable.strings[49], g, labelX, baseY, 0, 0xFFFFFF);
						drawProgressBar(g, jumpBar, baseY);
						baseY += fontHeight;
						g.setClip(0,0,screenWidth,screenHeight);
						GraphicsUtil.drawAnchoredString(StringTable.strings[50], g, labelX, baseY, 0, 0xFFFFFF);
						drawProgressBar(g, weightBar, baseY);
						baseY += fontHeight;
						g.setClip(0,0,screenWidth,screenHeight);
						GraphicsUtil.drawAnchoredString(StringTable.strings[51], g, labelX, baseY, 0, 0xFFFFFF);
						drawProgressBar(g, defenseBar, baseY);
						baseY += fontHeight;
						g.setClip(0,0,screenWidth,screenHeight);
						GraphicsUtil.drawAnchoredString(StringTable.strings[52], g, labelX, baseY, 0, 0xFFFFFF);

						drawProgressBar(g, luckBar, baseY);
						baseY += fontHeight;

					}
					// The bars are computed after drawing, so the values shown are those of the
					// previous frame.
					lastItemIndex = itemIndex;
					// Each stat is scaled to 0 to 80 over its range: strength 150 to 500, speed 2
					// to 15, jump 3 to 20, weight 5 to 20, luck 7 to 30. Example: strength 325
					// gives 80 * 175 / 350 = 40.
					strengthBar = 80 * (Combatant.fighterStats[itemIndex][0] - 150) / 350;
					speedBar = 80 * (Combatant.fighterStats[itemIndex][1] - 2) / 13;
					jumpBar = 80 * (Combatant.fighterStats[itemIndex][2] - 3) / 17;
					weightBar = 80 * (Combatant.fighterStats[itemIndex][3] - 5) / 15;
					// The defense scale is reversed: 20000 gives 0 and 1000 gives 80; 10500 gives
					// 80 * -9500 / -19000 = 40.
					defenseBar = 80 * (Combatant.fighterStats[itemIndex][4] - 20000) / (-19000);
					luckBar = 80 * (Combatant.fighterStats[itemIndex][5] - 7) / 23;
				}
				catch (Exception ex)
				{
					;
				}
				break;
			}
			// Online board. It draws a frame for the phase, then the prompt, the status or loading
			// display, the reply, the list or the choice dialog.
			case 6:
			{
				try
				{
					switch (onlineState)
					{
						case 0:
							ImageRegion.drawFrame(g, 38, 41, 1, screenBounds);
							break;
						case 1:
							ImageRegion.drawFrame(g, 38, 37, 1, screenBounds);
							break;
						case 2:
							// For the first 8000 ms after a list arrives, the plain frame is drawn
							// instead of the list frame.
							if (System.currentTimeMillis() - requestStartTime < 8000L)
							{
								ImageRegion.drawFrame(g, 38, 0, 1, screenBounds);
								break;
							}
							if (playerIds.length > 0)
							{
								ImageRegion.drawFrame(g, 38, 42, 1, screenBounds);
							}
							else
							{
								onlineState = 0;
								statusMessage = StringTable.strings[92];
							}
							break;
						case 3:
							ImageRegion.drawFrame(g, 0, 0, 1, screenBounds);
							break;
					}

					GraphicsUtil.drawMessage(StringTable.strings[30], g);
					g.setFont(tinyFont);
					g.setClip(0,0,screenWidth,screenHeight);
					g.setFont(tinyBoldFont);

					int color = 0xFFFFFF;

					switch (onlineState)
					{

						case 0:
						{
							g.setClip(0,0,screenWidth,screenHeight);
							// A status text replaces both the prompt and the loading display.
							if ((statusMessage != ""))
							{
								ImageRegion.drawFrame(g, 38, 0, 1, screenBounds);
								g.setClip(0,0,screenWidth,screenHeight);
								GraphicsUtil.drawAnchoredString(statusMessage, g, middleX, middleY, 5, color);
							}
							else if (isLoading)
							{
								// loadingDots cycles 1 to 15, and loadingDots / 5 gives 0 to 3
								// arrows. At 11, two '<' are drawn left of the label, and the
								// '>>>' string is shifted so that two of its characters fall
								// inside its clipped window.
								loadingDots = loadingDots + 1 > 15 ? 1 : loadingDots + 1;
								g.setFont(smallBoldFont);
								for (int i = 1; i <= (loadingDots / 5); i++)
									GraphicsUtil.drawAnchoredString("<", g, halfWidth - smallBoldFont.stringWidth(StringTable.strings[91]) / 2 - smallBoldFont.stringWidth("<") * (i) - 5, halfHeight - 6, 0, color);
								g.setClip(0, halfHeight - 20, screenWidth, halfHeight + 20);
								GraphicsUtil.drawAnchoredString(StringTable.strings[91], g, halfWidth, halfHeight, 5, color);
								g.setClip(halfWidth + smallBoldFont.stringWidth(StringTable.strings[91]) / 2 + 5, halfHeight - 20,smallBoldFont.stringWidth(">>>"), 40);
								GraphicsUtil.drawAnchoredString(">>>", g, halfWidth + smallBoldFont.stringWidth(StringTable.strings[91]) / 2 + 5 - smallBoldFont.stringWidth(">") * (3 - loadingDots / 5), halfHeight - 6, 0, color);
							}
							else
							{
								GraphicsUtil.drawAnchoredString(StringTable.strings[67], g, middleX, middleY - 25, 5, color);
								GraphicsUtil.drawAnchoredString(StringTable.strings[68], g, middleX, middleY - 10, 5, color);
								GraphicsUtil.drawAnchoredString(StringTable.strings[69], g, middleX, middleY + 10, 5, color);
							}

							break;

						}


						case 1:
						{
							isLoading = false;
							g.setClip(0,0,screenWidth,screenHeight);
							// An empty reply to the sent record is shown as a read error and
							// returns to the prompt.
							if (responseText.trim().equals(""))
							{
								statusMessage = StringTable.strings[59];
								System.out.println("Read Error");
								cursorIndex = 0;
								onlineState = 0;

								break;
							}
							// Any reply other than "ok" is shown as is. It is cut every 20
							// characters, one line per 15 pixels from y 35; a 45-character reply
							// gives three lines of 20, 20 and 5.
							if (!responseText.trim().toLowerCase().equals("ok"))
							{
								try
								{
									// The server's message is shown in lines of 20 characters
									String[] lines = new String[20];
									int totalLength = responseText.length();
									int offset = 0;
									int lineIndex = 0;

									while (offset <= totalLength)
									{
										lines[lineIndex] = responseText.substring(offset, (totalLength > (offset + 20)) ? offset + 20 : totalLength);
										offset = offset + 20;
										lineIndex++;
									}
									for (int drawIndex = 0; drawIndex <= lineIndex - 1; drawIndex++)
										GraphicsUtil.drawAnchoredString(lines[drawIndex], g, middleX, 35 + drawIndex * 15, 1, 0xFFFFFF);
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
								}

							}
							else
							{
								// An "ok" reply shows strings 70 to 72.
								GraphicsUtil.drawAnchoredString(StringTable.strings[70], g, middleX, middleY - 10, 5, color);
								GraphicsUtil.drawAnchoredString(StringTable.strings[71], g, middleX, middleY + 5, 5, color);
								GraphicsUtil.drawAnchoredString(StringTable.strings[72], g, middleX, middleY + 20, 5, color);
							}
							break;
						}
						case 2:
						{
							g.setClip(0,0,screenWidth,screenHeight);
							// Counts entries from the start until the first 0 rank (dataMode 0) or
							// 0 id (dataMode 1); none at all is treated as a read error.
							entryCount = 0;
							if (dataMode == 0)
							{
								while (entryCount < rankNumbers.length && (rankNumbers[entryCount] > 0))
								{
									entryCount++;
								}
							}
							else
							{
								while (entryCount < playerIds.length && (playerIds[entryCount] > 0))
								{
									entryCount++;
								}
							}
							if (entryCount == 0)
							{
								statusMessage = StringTable.strings[59];
								System.out.println("Read Error");
								cursorIndex = 0;
								onlineState = 0;
								break;
							}
							else
							{
								GraphicsUtil.drawAnchoredString(StringTable.strings[56], g, middleX - 65, 28, 0, color);
								GraphicsUtil.drawAnchoredString(StringTable.strings[55], g, middleX - 65 + 15, 28, 0, color);
								GraphicsUtil.drawAnchoredString(StringTable.strings[53], g, middleX + 8 + 5, 28, 0, color);
								GraphicsUtil.drawAnchoredString(StringTable.strings[54], g, middleX + 40 + 5, 28, 0, color);
								for (int entryIndex = 0; (entryIndex <= entryCount - 1); entryIndex++)
								{
									g.setClip(0,0,screenWidth,screenHeight);
									// The player's own row is yellow, the cursor row red and the
									// rest white; the cursor never rests on the own row, because
									// the up and down handlers skip it.
									if (playerIds[entryIndex] == playerId)
									{
										color = 0xFFFF00;
									}
									else if (cursorIndex == entryIndex)
									{
										color = 0xFF0000;
									}
									else
									{
										color = 0xFFFFFF;
									}
									try
									{
										// Rows are 13 pixels apart from middleY - 63. The first
										// column is the server rank in dataMode 0 and the position
										// from 1 otherwise.
										GraphicsUtil.drawAnchoredString("" + ((dataMode == 0) ? rankNumbers[entryIndex] : entryIndex + 1), g, middleX - 65, middleY - 60 + entryIndex * 13 - 3, 0, color);
										GraphicsUtil.drawAnchoredString("" + playerNames[entryIndex], g, middleX - 65 + 15, middleY - 60 + entryIndex * 13 - 3, 0, color);
										GraphicsUtil.drawAnchoredString("" + playerLevels[entryIndex], g, middleX + 8 + 5, middleY - 60 + entryIndex * 13 - 3, 0, color);
										GraphicsUtil.drawAnchoredString("" + playerExperiences[entryIndex], g, middleX + 40 + 5, middleY - 60 + entryIndex * 13 - 3, 0, color);
									}
									catch (Exception ex)
									{
										ex.printStackTrace();
									}
								}
							}
							break;
						}
						case 3:
							ImageRegion.drawFrame(g, 6,7, 1, screenBounds);
							g.setClip(0,0,screenWidth,screenHeight);
							GraphicsUtil.drawDialog(StringTable.strings[73], "","", g);
							break;

					}
				}
				catch (Exception ex)
				{

				}
				break;

			}
			// State 7 draws its frame and then one of three pages, with arrows drawn around the
			// row under cursorIndex.
			case 7:
			{
				try {
					switch (subScreen) {
						case 0:
							ImageRegion.drawFrame(g, 38, 40, 0, clip);
							break;
						case 1:
							// After an upgrade the stat page switches to the plain frame.
							if (!statUpgraded)
								ImageRegion.drawFrame(g, 38, 40, 1, clip);

							else
								ImageRegion.drawFrame(g, 38, 0, 1, clip);
							break;
						case 2:
							ImageRegion.drawFrame(g, 0, 37, 1, clip);
							break;
					}

					GraphicsUtil.drawMessage(StringTable.strings[27], g);
					g.setFont(tinyBoldFont);
					switch (subScreen) {
						case 0: {

							GraphicsUtil.setClipRect(g, screenBounds);
							// The chosen difficulty, and the sound row when sound is on, are drawn
							// in yellow.
							if (difficulty == 0)
								GraphicsUtil.drawAnchoredString(StringTable.strings[43], g, halfWidth, 37, 1, 0xFCF307);
							else
								GraphicsUtil.drawAnchoredString(StringTable.strings[43], g, halfWidth, 37, 1, 0xFFFFFF);
							if (cursorIndex == 0)
								drawArrows(g, 37, 80);
							GraphicsUtil.setClipRect(g,screenBounds);
							if (difficulty == 1)
								GraphicsUtil.drawAnchoredString(StringTable.strings[44], g, halfWidth, 74, 1, 0xFCF307);
							else
								GraphicsUtil.drawAnchoredString(StringTable.strings[44], g, halfWidth, 74, 1, 0xFFFFFF);
							if (cursorIndex == 1)
								drawArrows(g, 74, 80);
							GraphicsUtil.setClipRect(g, screenBounds);
							if (difficulty == 2)
								GraphicsUtil.drawAnchoredString(StringTable.strings[45], g, halfWidth, 115, 1, 0xFCF307);
							else
								GraphicsUtil.drawAnchoredString(StringTable.strings[45], g, halfWidth, 115, 1, 0xFFFFFF);
							if (cursorIndex == 2)
								drawArrows(g, 115, 80);
							GraphicsUtil.setClipRect(g,screenBounds);
							if (0 == (SoundPlayer.isEnabled() ? 0 : 1))
								GraphicsUtil.drawAnchoredString(StringTable.strings[46], g, halfWidth, 148, 1, 0xFCF307);
							else
								GraphicsUtil.drawAnchoredString(StringTable.strings[46], g, halfWidth, 148, 1, 0xFFFFFF);
							if (cursorIndex == 3)
								drawArrows(g, 148, 80);
							break;
						}

						case 1: {
							// Stat rows are 25 pixels apart from y 55, in the same order as the
							// cursor rows the upgrade uses.
							int startY = 40;
							g.setFont(tinyFont);
							g.setClip(0,0,screenWidth,screenHeight);
							GraphicsUtil.drawAnchoredString(StringTable.strings[58], g, halfWidth, 32, 1, 0xFFFFFF);
							startY = startY + 15;

							g.setClip(0,0,screenWidth,screenHeight);
							GraphicsUtil.drawAnchoredString(new StringBuffer().append(StringTable.strings[47]).append(" ").append(strengthStat).toString(), g, halfWidth, startY, 1, 0xFFFFFF);
							if (cursorIndex == 0)
								drawArrows(g, startY, 100);
							startY = startY + 25;
							g.setClip(0,0,screenWidth,screenHeight);
							GraphicsUtil.drawAnchoredString(new StringBuffer().append(StringTable.strings[48]).append(" ").append(speedStat).toString(), g, halfWidth, startY, 1, 0xFFFFFF);
							if (cursorIndex == 1)
								drawArrows(g, startY, 100);
							startY = startY + 25;
							g.setClip(0,0,screenWidth,screenHeight);
							GraphicsUtil.drawAnchoredString(new StringBuffer().append(StringTable.strings[49]).append(" ").append(jumpStat).toString(), g, halfWidth, startY, 1, 0xFFFFFF);
							if (cursorIndex == 2)
								drawArrows(g, startY, 100);
							startY = startY + 25;
							g.setClip(0,0,screenWidth,screenHeight);
							GraphicsUtil.drawAnchoredString(new StringBuffer().append(StringTable.strings[50]).append(" ").append(weightStat).toString(), g, halfWidth, startY, 1, 0xFFFFFF);
							if (cursorIndex == 3)
								drawArrows(g, startY, 100);
							startY = startY + 25;
							g.setClip(0,0,screenWidth,screenHeight);
							GraphicsUtil.drawAnchoredString(new StringBuffer().append(StringTable.strings[52]).append(" ").append(luckStat).toString(), g, halfWidth, startY, 1, 0xFFFFFF);
							if (cursorIndex == 4)
								drawArrows(g, startY, 100);
							break;
						}
						case 2: {
							g.setFont(tinyBoldFont);
							g.setClip(0,0,screenWidth,screenHeight);
							GraphicsUtil.drawAnchoredString(StringTable.strings[57], g, halfWidth, 32, 1, 0xFFFFFF);
							// Five colour boxes 19 pixels apart from y 65, each outlined by a box
							// starting 3 pixels above it; the arrows sit at 63 + 19 * cursorIndex,
							// and the row becomes selectedColor when confirmed.
							drawSelectionLine(g, 62);
							g.setClip(0,0,screenWidth,screenHeight);
							g.setColor(0x112299);
							g.fillRect(69, 65, 40, 11);
							drawSelectionLine(g, 81);
							g.setClip(0,0,screenWidth,screenHeight);
							g.setColor(0x008800);
							g.fillRect(69, 84, 40, 11);
							drawSelectionLine(g, 100);
							g.setClip(0,0,screenWidth,screenHeight);
							g.setColor(0xDD0011);
							g.fillRect(69, 103, 40, 11);
							drawSelectionLine(g, 119);
							g.setClip(0,0,screenWidth,screenHeight);
							g.setColor(0xBB00BB);
							g.fillRect(69, 122, 40, 11);
							drawSelectionLine(g, 138);
							g.setClip(0,0,screenWidth,screenHeight);
							g.setColor(0xEEFF22);
							g.fillRect(69, 141, 40, 11);
							int spacing = 63;
							if (cursorIndex == 0)
								drawArrows(g, spacing, 54);
							spacing += 19;
							if (cursorIndex == 1)
								drawArrows(g, spacing, 54);
							spacing += 19;
							if (cursorIndex == 2)
								drawArrows(g, spacing, 54);
							spacing += 19;
							if (cursorIndex == 3)
								drawArrows(g, spacing, 54);
							spacing += 19;
							if (cursorIndex == 4)
								drawArrows(g, spacing, 54);

							break;
						}
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				break;

			}
		}
	}

	/**
	 * Draws a white 44 by 15 box centred on halfWidth from lineY down, with a black line one pixel
	 * under its bottom edge.
	 */
	public static void drawSelectionLine(Graphics g, int lineY)
	{
		g.setClip(0,0,screenWidth,screenHeight);
		g.setColor(0xFFFFFF);
		g.drawLine(halfWidth - 22, lineY, halfWidth + 22, lineY);
		g.drawLine(halfWidth - 22, lineY, halfWidth - 22, lineY + 15);
		g.drawLine(halfWidth + 22, lineY, halfWidth + 22, lineY + 15);
		g.drawLine(halfWidth - 22, lineY + 15, halfWidth + 22, lineY + 15);
		g.setColor(0x000000);
		g.drawLine(halfWidth - 21, lineY + 16, halfWidth + 21, lineY + 16);
	}

	/**
	 * Draws a bar frame from x 89 to 167 and fills it progress + 5 pixels wide, at most 76.
	 * Progress 40 fills 45, progress 80 fills 76, and progress 0 still fills 5.
	 */
	public static void drawProgressBar(Graphics g, int progress, int lineY)
	{
		g.setClip(89,lineY,78,10);
		g.setColor(0x731E09);
		g.drawLine(89,lineY, 167,lineY);
		g.drawLine(89,lineY+10, 167,lineY+10);
		g.drawLine(89,lineY, 89,lineY+10);
		g.drawLine(167,lineY, 167,lineY+10);
		g.setColor(0x641E09);
		g.drawLine(90,lineY +9, 166,lineY+9);
		g.setColor(0xFAF700);

		if((progress+5) <= 76)
		g.fillRect(90,lineY +1,progress + 5,7);
		else g.fillRect(90,lineY +1,76,7);





	}

	/**
	 * Thread body with three jobs. It sends the record when isLoading is set; on the online screen
	 * it fetches the list, by the player's id when dataMode is 0; otherwise it runs the startup
	 * sequence.
	 */
	public void run()
	{
		if (isLoading)
		{

			submitScore();

		}
		else if (screenState == 6)
		{
			// The list asked for on the online screen: the player's place, or the top ten
			fetchTopTen(dataMode == 0 ? playerId : 0);
		}
		else
		{
			// Startup waits for the logo scene to start, frees a sound, then sleeps for whatever
			// is left of 3000 ms, so the logo shows for about three seconds.
			while (!isSceneStarted())
				Thread.yield();
			long delayStart = System.currentTimeMillis();
			GameConstants.roundEndSound.release();
			try
			{
				long remaining = 3000L - (System.currentTimeMillis() - delayStart);
				if (remaining > 0L)
				{
					Thread.sleep(remaining);
				}
			}
			catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}
			// Drops the logo image and moves to the loading state with the count reset before this
			// scene is shown again.
			logoSprite = null;
			screenState = 1;
			Midlet.loadCount = 0;
			GameScreen.getInstance().setScene(this);
			while (!isSceneStarted())
				Thread.yield();
			// With a saved profile, the profile, fighter frames and punch sound are loaded and
			// name entry opens in state 1; without one it opens in state 0.
			if(GraphicsUtil.recordStoreExists("SelectPlayer"))
			{
				loadProgress();
				GameAssets.playerStrip = GraphicsUtil.loadLzwFrames(GameAssets.playerPaths[selectedCharacter], selectedColor);
				FightScreen.soundA = new SoundPlayer("/sound/superpunch_player" + (selectedCharacter + 1) + ".amr");

				NameEntryScreen entryScreen = NameEntryScreen.getInstance();
				GameScreen.getInstance().setScene(entryScreen);
				NameEntryScreen.state = 1;
			}
			else
			{
			try
			{
				NameEntryScreen entryScreen = NameEntryScreen.getInstance();
				GameScreen.getInstance().setScene(entryScreen);
				NameEntryScreen.state = 0;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
			// Set after either branch, so this scene is in state 2 while name entry is on screen.
			screenState = 2;
		}

	}

	/**
	 * Jumps to an item without a slide, because both indices match.
	 */
	public void setSelectedIndex(int value)
	{
		menuIndex = value;
		previousIndex = value;
	}

	public void moveToIndex(int newIndex)
	{
		previousIndex = menuIndex;
		menuIndex = newIndex;
		moveDirection = 0;
	}

	/**
	 * Steps the carousel back with wrap until it reaches an enabled item. Without a fight save,
	 * item 0 is never reached: from 1 it wraps to 7, while with a save, 0 wraps to 7.
	 */
	public void moveUp()
	{
		moveDirection = 0;
		int startIndex = menuIndex;
		System.out.println(" index : " + startIndex);
		do
		{
			// Without a saved game the first item is skipped
			if(FightScreen.hasSaveRecord())
			{
				if (startIndex > 0)
				{
					moveToIndex(startIndex - 1);
				}
				else
				{
					moveToIndex(menuCount - 1);
				}
			}
			else
			{
				if (startIndex > 1)
				{
					moveToIndex(startIndex - 1);
				}
				else
				{
					moveToIndex(menuCount - 1);
				}
			}


			startIndex = menuIndex;
		}
		while (!itemEnabled[startIndex]);

		moveDirection = -1;
	}

	/**
	 * Steps forward with wrap; after 7 it goes to 0 when a fight save exists and to 1 otherwise.
	 */
	public void moveDown()
	{
		moveDirection = 0;
		int startIndex = menuIndex;
		do
		{
			if(FightScreen.hasSaveRecord())
			{
				if (startIndex < menuCount - 1)
				{
					moveToIndex(startIndex + 1);
				}
				else
				{
					moveToIndex(0);
				}
			}
			else
			{
				if (startIndex < menuCount - 1)
				{
					moveToIndex(startIndex + 1);
				}
				else
				{
					moveToIndex(1);
				}
			}


			startIndex = menuIndex;
		}
		while (!itemEnabled[startIndex]);

		moveDirection = 1;
	}

	/**
	 * The slide is reset after the move, so it starts from the item just left.
	 */
	private void pressLeftArrow()
	{
		hitSound.play();
        leftHeld = true;
        rightHeld = false;
		moveUp();
		resetTextAnimation();
	}

	private void pressRightArrow()
	{
        hitSound.play();
        leftHeld = false;
        rightHeld = true;
		moveDown();
		resetTextAnimation();
	}

	private void releaseLeftArrow()
	{
        leftHeld = false;
	}

	private void releaseRightArrow()
	{
        rightHeld = false;
	}


	/**
	 * Every slide runs for 27 frames.
	 */
	private void resetTextAnimation()
	{
		textLength = 27;
		textStep = 0;
	}

	/**
	 * Deletes and recreates the store, so the profile is always record 1, the record loadProgress
	 * reads. Any failure is only printed.
	 */
	private void saveProgress()
	{
		try
		{
			if (GraphicsUtil.recordStoreExists("SelectPlayer"))
			{
				try
				{
					RecordStore.deleteRecordStore("SelectPlayer");
				}
				catch (RecordStoreException ex)
				{
					ex.printStackTrace();
				}
			}
			RecordStore store = RecordStore.openRecordStore("SelectPlayer", true);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(1000);
			DataOutputStream output = new DataOutputStream(buffer);
			// The name comes first as UTF and is followed by eleven ints; loadProgress must read
			// them in this same order.
			output.writeUTF(playerName.toString());
			output.writeInt(playerId);
			output.writeInt(playerLevel);
			output.writeInt(playerExperience);
			output.writeInt(selectedCharacter);
			output.writeInt(selectedColor);
			output.writeInt(strengthStat);
			output.writeInt(speedStat);
			output.writeInt(jumpStat);
			output.writeInt(weightStat);
			output.writeInt(defenseStat);
			output.writeInt(luckStat);

			store.addRecord(buffer.toByteArray(),0, buffer.size());
			store.closeRecordStore();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

		/**
		 * Clears the name first, since the read appends to it. It then reads record 1 in saved
		 * order; without a store every field becomes 0. A failed read keeps the fields read before
		 * the failure.
		 */
		public static void loadProgress() {
			playerName.setLength(0);
			if (GraphicsUtil.recordStoreExists("SelectPlayer")) {
				try {
					RecordStore store = RecordStore.openRecordStore("SelectPlayer", false);
					ByteArrayInputStream buffer = new ByteArrayInputStream(store.getRecord(1));
					DataInputStream input = new DataInputStream(buffer);

					playerName.append(input.readUTF());
					playerId = input.readInt();
					playerLevel = input.readInt();
					playerExperience = input.readInt();
					selectedCharacter = input.readInt();
					selectedColor = input.readInt();
					strengthStat = input.readInt();
					speedStat = input.readInt();
					jumpStat = input.readInt();
					weightStat = input.readInt();
					defenseStat = input.readInt();
					luckStat = input.readInt();
					store.closeRecordStore();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else
			{
				playerName.append("");
				playerId = 0;
				playerLevel = 0;
				playerExperience = 0;
				selectedCharacter = 0;
				selectedColor = 0;
				strengthStat = 0;
				speedStat = 0;
				jumpStat = 0;
				weightStat = 0;
				defenseStat = 0;
				luckStat = 0;
			}
		}

		/**
		 * Sends the profile as '&'-separated query values with the name encoded. A read error or a
		 * "Fail" reply sets an error text and stays at the prompt; any other reply moves to phase
		 * 1 to show it.
		 */
		public void submitScore() {
			switch (fetchUrl("http://highscores.example/board/?"+playerId+"&"+encodeQueryValue(playerName)+"&"+selectedCharacter+"&"+selectedColor+"&"+playerLevel+"&"+playerExperience+"&"+strengthStat+"&"+speedStat+"&"+jumpStat+"&"+weightStat+"&"+defenseStat+"&"+luckStat))
			{
				case 1:
					statusMessage = StringTable.strings[59];
					System.out.println("Read Error");
					break;
				case 2:
					statusMessage = StringTable.strings[60];
					System.out.println("User Error");
					break;
				case 3:
					statusMessage = StringTable.strings[37];
					System.out.println("Data input is OK");
					onlineState = 1;
					break;
				default:
					statusMessage = StringTable.strings[37];
					onlineState= 1;
					break;
			}
			// Cleared last, so the loading animation runs until the reply has been handled.
			isLoading = false;


		}

		/**
		 * The id parameter hides the playerId field. A non-zero id adds it to the query and makes
		 * every entry start with a rank. On a failure the screen goes back to the prompt;
		 * otherwise it goes to the list and starts the 8000 ms wait.
		 */
		public void fetchTopTen(int playerId)
		{
			String url = (playerId != 0)?"http://highscores.example/board/?topten&"+playerId:"http://highscores.example/board/?topten";
			switch(fetchUrl(url))
			{
				case 1:
					statusMessage = StringTable.strings[59];
					System.out.println("Read Error");
					cursorIndex = 0;
					onlineState = 0;
					break;
				case 2:
					statusMessage = StringTable.strings[60];
					cursorIndex = 0;
					onlineState = 0;
					break;
				case 3:
					statusMessage = StringTable.strings[37];
					System.out.println("Data input is OK");
					cursorIndex = 0;
					onlineState = 2;
					requestStartTime = System.currentTimeMillis();
					break;
				default:
					statusMessage = StringTable.strings[37];
					cursorIndex = 0;
					onlineState = 2;
					requestStartTime = System.currentTimeMillis();
					break;

			}
			String fullData = responseText;

			fullData.trim();

			int valueIndex  = 0;
			int cursor = 0;

			// Fresh arrays, so slots left unfilled read 0 and end the count in drawScene.
			rankNumbers = new int[11];
			playerIds = new int[11];
			playerLevels = new int[11];
			playerExperiences = new int[11];
			playerFighters = new int[11];
			playerColors = new int[11];
			playerNames = new String[11];
			strengthStats = new int[11];
			speedStats = new int[11];
			jumpStats = new int[11];
			weightStats = new int[11];
			defenseStats = new int[11];
			luckStats = new int[11];

			// Each entry is a run of '&'-separated fields, led by a rank when a player id was sent.
			// A reply with fewer fields than an entry needs is a read error.
			try
			{
			// Each entry reads
			// [rank&]id&name&fighter&colour&level&experience&strength&speed&jump&weight&defense&luck.
			// For example, "3&17&Ann&1&2&..." with an id sent gives rank 3, id 17 and name Ann. At
			// most 11 entries are read.
			while(valueIndex < rankNumbers.length && fullData.indexOf("&",cursor)>0)
			{
				String tok1 = fullData.substring(cursor, fullData.indexOf("&",cursor));
				if(playerId!=0)
				{
					try
					{
						// A field that is not a number is printed and leaves its slot at 0.
						rankNumbers[valueIndex] = Integer.parseInt(tok1.trim());
					}
					catch(NumberFormatException ex)
					{
						ex.printStackTrace();
					}
					cursor = fullData.indexOf("&",cursor)+1;
					tok1 = fullData.substring(cursor, fullData.indexOf("&",cursor));
				}
				String tok2 = tok1;

				try
				{
					playerIds[valueIndex] = Integer.parseInt(tok2.trim());
				}
				catch(NumberFormatException ex)
				{
					ex.printStackTrace();
				}
				String tok3,tok4,tok5,tok6;
				int start=0;
				int start3 = fullData.indexOf("&",cursor)+1;

				try
				{
					playerNames[valueIndex] = fullData.substring(start3, fullData.indexOf("&",start3));

				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				start = fullData.indexOf("&",start3)+1;

				tok3 = fullData.substring(start, fullData.indexOf("&",start));
				try
				{
					playerFighters[valueIndex] = Integer.parseInt(tok3.trim());

				}
				catch(NumberFormatException ex)
				{
					ex.printStackTrace();
				}
				start = fullData.indexOf("&",start)+1;

				tok4 = fullData.substring(start,fullData.indexOf("&",start));
				try
				{
					playerColors[valueIndex] = Integer.parseInt(tok4.trim());

				}
				catch(NumberFormatException ex)
				{
					ex.printStackTrace();
				}
				start = fullData.indexOf("&",start)+1;

				tok5 = fullData.substring(start,fullData.indexOf("&",start));
				try
				{
					playerLevels[valueIndex] = Integer.parseInt(tok5.trim());

				}
				catch(NumberFormatException ex)
				{
					ex.printStackTrace();
				}
				start = fullData.indexOf("&",start)+1;

				tok6 = fullData.substring(start,fullData.indexOf("&",start));
				try
				{
					playerExperiences[valueIndex] = Integer.parseInt(tok6.trim());
				}
				catch(NumberFormatException ex)
				{
					ex.printStackTrace();
				}
				start = fullData.indexOf("&",start)+1;
				String tok7 = fullData.substring(start,fullData.indexOf("&",start));
				try
				{
					strengthStats[valueIndex] = Integer.parseInt(tok7.trim());
				}
				catch(NumberFormatException ex)
				{
					ex.printStackTrace();
				}
				start = fullData.indexOf("&",start)+1;
				String tok8 = fullData.substring(start,fullData.indexOf("&",start));
				try
				{
					speedStats[valueIndex] = Integer.parseInt(tok8.trim());
				}
				catch(NumberFormatException ex)
				{
					ex.printStackTrace();
				}
				start = fullData.indexOf("&",start)+1;
				String tok9 = fullData.substring(start,fullData.indexOf("&",start));
				try
				{
					jumpStats[valueIndex] = Integer.parseInt(tok9.trim());
				}
				catch(NumberFormatException ex)
				{
					ex.printStackTrace();
				}
				start = fullData.indexOf("&",start)+1;
				String tok10 = fullData.substring(start,fullData.indexOf("&",start));
				try
				{
					weightStats[valueIndex] = Integer.parseInt(tok10.trim());
				}
				catch(NumberFormatException ex)
				{
					ex.printStackTrace();
				}
				start = fullData.indexOf("&",start)+1;
				String tok11 = fullData.substring(start,fullData.indexOf("&",start));
				try
				{
					defenseStats[valueIndex] = Integer.parseInt(tok11.trim());
				}
				catch(NumberFormatException ex)
				{
					ex.printStackTrace();
				}
				start = fullData.indexOf("&",start)+1;
				String tok12;
				// If another '&' follows the last field, the next entry starts after it; otherwise
				// the rest of the reply is taken and the cursor moves to its end, which ends the
				// loop.
				if(fullData.indexOf("&", start)!=-1)
				{
					tok12 = fullData.substring(start,fullData.indexOf("&",start));
					cursor = fullData.indexOf("&", start)+1;
				}
				else
				{
					tok12 =	fullData.substring(start,fullData.length());
					cursor  = fullData.length();
				}

				try
				{
					luckStats[valueIndex] = Integer.parseInt(tok12.trim());
				}
				catch(NumberFormatException ex)
				{
					ex.printStackTrace();
				}



				valueIndex++;

			}
			}
			catch (StringIndexOutOfBoundsException ex)
			{
				statusMessage = StringTable.strings[59];
				System.out.println("Read Error");
				cursorIndex = 0;
				onlineState = 0;
			}
		}

		// Percent-encodes all but letters and digits, so that the name stays one field of the
		// query; the name holds only the grid's letters and the space
		private static String encodeQueryValue(StringBuffer value)
		{
			StringBuffer encoded = new StringBuffer();
			for (int i = 0; i < value.length(); i++)
			{
				char c = value.charAt(i);
				// Each other character becomes '%' and two hex digits: a space is 0x100 | 0x20 =
				// 0x120, which gives "120", then "20" after the first digit is dropped, so the
				// result is "%20".
				if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))
					encoded.append(c);
				else
					encoded.append('%').append(Integer.toHexString(0x100 | c).substring(1).toUpperCase());
			}
			return encoded.toString();
		}

	// Returns 1 on a connection or read error, 2 when the server answers "Fail", 3 when it answers "OK", else 0
	public int fetchUrl(String url)
	{
		// Opens the connection, reads at most 1000 bytes of reply and closes it. Each failure step
		// records lastErrorMessage and returns 1, as does an empty reply.
		int resultCode = 0;
		responseBody = "";
		String strURL = url;
		HttpConnection c = null;
		InputStream is = null;
		String contentTypeString = "txt/html";
		try
		{
			c = (HttpConnection) Connector.open(strURL, Connector.READ_WRITE,false);
			c.setRequestProperty("Content-Type", contentTypeString);
		}
		catch (IOException ioe)
		{
			lastErrorMessage ="No open http";
			return resultCode = 1;
		}
		try
		{
			is = c.openInputStream();
		}
		catch(IOException ioe)
		{
			lastErrorMessage = "No open input stream";
			try { c.close(); } catch (IOException ex) {}
			return resultCode = 1;
		}
		// Bytes past the first 1000 are not read, so a longer reply is cut short.
		byte[] inArr = new byte[1000];
		int data = 0;
		int index = 0;
		try
		{
			if(is!=null)
			{
				while(index < inArr.length && (data = is.read())!=-1)
				{
					inArr[index++] = (byte)data;

				}
			}
		}
		catch(IOException ioe)
		{
			lastErrorMessage ="No parsing data";
			try { is.close(); c.close(); } catch (IOException ex) {}
				return resultCode =1;
		}
		try
		{
			if(is!=null)
			is.close();
			if(c!=null)
			c.close();

		}
		catch(Exception ex)
		{}

		if (index ==0)
		{
			lastErrorMessage = "Data is empty";
			return resultCode=1;
		}
		// Only a successful read replaces responseText; the failure paths leave the previous text
		// in place.
		responseBody = new String(inArr,0,index);

		responseText = responseBody;
		inArr = null;
		data = 0;
		index = 0;
		inArr = null;
		System.gc();
		// "Fail" must match exactly, while the OK forms are compared after trimming, so "OK\n"
		// still returns 3.
		if(responseBody.equals("Fail"))
		{
			responseBody = "";
			return resultCode = 2;
		}
		else if(responseBody.trim().equals("OK")||responseBody.trim().toUpperCase().equals("\u041e\u041a"))
		{
			responseBody = "";
			return resultCode = 3;
		}
		else
		{
			return resultCode;
		}
	}

	/**
	 * Reads the sound flag and then the difficulty from record 1. If anything fails, the store is
	 * closed and deleted, so the next load finds no store and keeps the current values.
	 */
	public void loadSettings()
	{
		RecordStore stat = null;
		try
		{
			if (GraphicsUtil.recordStoreExists(settingsStoreName))
			{
				 stat = RecordStore.openRecordStore(settingsStoreName, false);
				ByteArrayInputStream buffer = new ByteArrayInputStream(stat.getRecord(1));
				DataInputStream input = new DataInputStream(buffer);
				SoundPlayer.setEnabled(input.readBoolean());
				difficulty = input.readInt();
				stat.closeRecordStore();
			}
		}
		catch (Exception ex)
		{
			try
			{
				if (stat != null)
					stat.closeRecordStore();
			}
			catch (RecordStoreException ex2)
			{
				ex2.printStackTrace();
			}
			GraphicsUtil.deleteRecordStore(settingsStoreName);
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes and recreates the store, then writes the sound flag and difficulty in the order
	 * loadSettings reads them.
	 */
	public void saveSettings()
	{
		try
		{
			if (GraphicsUtil.recordStoreExists(settingsStoreName))
			{
				try
				{
					RecordStore.deleteRecordStore(settingsStoreName);
				}
				catch (RecordStoreException ex)
				{
					ex.printStackTrace();
				}
			}
			RecordStore stat = RecordStore.openRecordStore(settingsStoreName, true);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(20);
			DataOutputStream output = new DataOutputStream(buffer);
			output.writeBoolean(SoundPlayer.isEnabled());
			output.writeInt(difficulty);
			stat.addRecord(buffer.toByteArray(), 0, buffer.size());
			stat.closeRecordStore();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Draws the two arrows on either side of a centred item of the given width
	private void drawArrows(Graphics g, int y, int width)
	{
		// The item is centred, with the arrows just outside it: if screenWidth were 176 and width
		// 80, the margin is 48, the left arrow ends at x 48 and the right arrow starts at x 128.
		int leftMargin =  (screenWidth - width) / 2;
		arrowLeftSprite.draw(g, leftMargin - arrowLeftSprite.getWidth(), y, 0, 0, screenBounds);
		arrowRightSprite.draw(g, screenWidth - leftMargin, y, 0, 0, screenBounds);
	}

}
