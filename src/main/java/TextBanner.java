import javax.microedition.lcdui.Graphics;

/**
 * Short-lived text message drawn over the fight. Each draw advances its
 * frame counter and steps it through a fixed sequence of colours and fonts;
 * FightScreen drops it after 21 frames.
 */
public class TextBanner {

    /** Number of times this banner has been drawn. */
    public int frame;

    private String text;

    /** Upward shift of the text, in pixels. */
    private int yOffset;

    private final FightScreen owner;

    public TextBanner(FightScreen owner, String text, int yOffset) {
        this.owner = owner;
        frame = 0;
        this.yOffset = 0;
        this.text = text;
        this.yOffset = yOffset;
    }

    /**
     * Frames 1–2 use small bold, 3–15 large bold, 16–17 small bold, 18–19 tiny bold and 20–21
     * tiny. Past 21, the text is white in whatever font the Graphics already had. It is centred
     * yOffset px above mid-screen, and any failure is ignored.
     */
    public void draw(Graphics graphics) {
        try {
            int color = 16777215;
            frame++;
            graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
            if (frame <= 2) {
                color = 13355319;
                graphics.setFont(GameConstants.smallBoldFont);
            } else if (frame <= 15) {
                color = 16776192;
                graphics.setFont(GameConstants.largeBoldFont);
            } else if (frame <= 17) {
                color = 13355319;
                graphics.setFont(GameConstants.smallBoldFont);
            } else if (frame <= 19) {
                color = 9802826;
                graphics.setFont(GameConstants.tinyBoldFont);
            } else if (frame <= 21) {
                color = 6776655;
                graphics.setFont(GameConstants.tinyFont);
            }
            GraphicsUtil.drawAnchoredString(text, graphics, GameConstants.halfWidth,
                GameConstants.halfHeight - yOffset, 5, color);
        } catch (Exception ex) {
        }
    }
}
