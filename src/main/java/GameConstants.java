/*
 * Shared constants for classes that implement this interface, such as Combatant. They cover
 * digit-key bindings that switch layout on one value of the microedition.platform property, the
 * screen size read once from the GameScreen canvas with values derived from it, six system fonts,
 * and the fight sounds loaded from resource paths.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Interface fields are static final and are evaluated on first use, so the canvas from
 * GameScreen.getInstance() must exist by then.
 */
public interface GameConstants {
   /**
    * Exact match on the platform property. Any other value keeps the standard layout.
    */
   boolean isNokia3650 = System.getProperty("microedition.platform").equals("Nokia3650");
   /**
    * The digit keys of the fight. One platform string gets a swapped layout.
    */
   int keyMiddleLeft = isNokia3650 ? Canvas.KEY_NUM3 : Canvas.KEY_NUM4;
   int keyMiddleRight = isNokia3650 ? Canvas.KEY_NUM8 : Canvas.KEY_NUM6;
   int keyTopMiddle = isNokia3650 ? Canvas.KEY_NUM1 : Canvas.KEY_NUM2;
   int keyCenter = Canvas.KEY_NUM5;
   int keyTopLeft = isNokia3650 ? Canvas.KEY_NUM2 : Canvas.KEY_NUM1;
   int keyTopRight = isNokia3650 ? Canvas.KEY_NUM9 : Canvas.KEY_NUM3;
   int keyBottomLeft = isNokia3650 ? Canvas.KEY_NUM4 : Canvas.KEY_NUM7;
   int keyBottomRight = isNokia3650 ? Canvas.KEY_NUM7 : Canvas.KEY_NUM9;
   int keyBottomMiddle = isNokia3650 ? Canvas.KEY_NUM6 : Canvas.KEY_NUM8;
   /**
    * Read once, so later changes to the canvas size are not seen by any value derived here.
    */
   int screenWidth = GameScreen.getInstance().getWidth();
   int screenHeight = GameScreen.getInstance().getHeight();
   int halfWidth = screenWidth / 2;
   int halfHeight = screenHeight / 2;
   int rightEdge = screenWidth - 1;
   int bottomEdge = screenHeight - 1;
   int middleX = screenWidth / 2;
   int middleY = screenHeight / 2;
   Rect screenBounds = new Rect(0, 0, screenWidth, screenHeight);
   /**
    * The arguments are face, style and size. Style 1 is STYLE_BOLD, and sizes 8, 0 and 16 are
    * SIZE_SMALL, SIZE_MEDIUM and SIZE_LARGE, so smallFont is medium-sized.
    */
   Font tinyFont = Font.getFont(0, 0, 8);
   Font tinyBoldFont = Font.getFont(0, 1, 8);
   Font smallFont = Font.getFont(0, 0, 0);
   Font smallBoldFont = Font.getFont(0, 1, 0);
   Font largeFont = Font.getFont(0, 0, 16);
   Font largeBoldFont = Font.getFont(0, 1, 16);
   /**
    * On a 208-pixel-high screen this is 34.
    */
   int hudOffset = screenHeight - 174;
   SoundPlayer blankSound = new SoundPlayer();
   /**
    * The same object as blankSound, not a copy.
    */
   SoundPlayer defaultSound = blankSound;
   SoundPlayer hitSound = new SoundPlayer("/sound/hit.amr");
   SoundPlayer kickSound = new SoundPlayer("/sound/kick.amr");
   SoundPlayer roundEndSound = new SoundPlayer("/sound/round_end.amr");
}
