import javax.microedition.lcdui.Graphics;

/**
 * Hit particle — one sprite that flies on a parabolic arc after spawning,
 * used by {@link ParticleEmitter}. Velocity is assigned at construction and
 * velY grows by one each frame while the particle is in the air. spawnTime
 * is what {@link ParticleEmitter} checks before expiring the particle.
 */
public class Projectile {

    /** Horizontal position relative to the stage scroll. */
    public int posX;

    /** Vertical screen position. */
    public int posY;

    /** Horizontal velocity in pixels per tick (can be negative). */
    public int velX;

    /** Vertical velocity in pixels per tick; increments by 1 each frame
     *  while airborne. */
    public int velY;

    /** Sprite to draw. */
    public ImageRegion sprite;

    /** Time of the last airborne frame; used by ParticleEmitter to expire
     *  particles after about 1500 ms. */
    public long spawnTime;

    /** FightScreen that created this particle. */
    private final FightScreen owner;

    /**
     * Constructs a projectile at the given spawn position with the given
     * initial velocity and sprite.
     *
     * @param owner   the FightScreen that owns this particle
     * @param sprite  the sprite to draw
     * @param posX    horizontal spawn position
     * @param posY    vertical spawn position
     * @param velX    horizontal velocity in px/tick
     * @param velY    vertical velocity in px/tick
     */
    public Projectile(FightScreen owner, ImageRegion sprite,
            int posX, int posY, int velX, int velY) {
        this.owner = owner;
        spawnTime = 0L;
        this.posX = posX;
        this.posY = posY;
        this.velX = velX;
        this.velY = velY;
        this.sprite = sprite;
        spawnTime = System.currentTimeMillis();
    }

    /**
     * Draws the particle. While it is above the ground line it moves by its
     * velocity, gains one unit of downward velocity and refreshes spawnTime;
     * once it is on the ground it stays put, offset by the vertical scroll,
     * and expires about 1500 ms later.
     *
     * @param graphics  the Graphics object for this frame
     */
    public void draw(Graphics graphics) {
        // Airborne while at or above the ground line. The step that crosses the line leaves posY
        // below it, and the particle stays there. spawnTime is refreshed only while airborne, so
        // ParticleEmitter's expiry counts from landing. posX is stage-relative, hence the added
        // scrollX.
        if (posY <= GameConstants.screenHeight - Combatant.groundHeight) {
            posX += velX;
            posY += velY;
            velY++;
            sprite.draw(graphics, FightScreen.scrollX + posX, posY, 0,
                0, GameConstants.screenBounds);
            spawnTime = System.currentTimeMillis();
        } else {
            // A landed particle also follows the vertical scroll; airborne ones do not.
            sprite.draw(graphics, FightScreen.scrollX + posX,
                posY + FightScreen.scrollY, 0,
                0, GameConstants.screenBounds);
        }
    }
}
