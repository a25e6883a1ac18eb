import javax.microedition.lcdui.Graphics;

/**
 * Hit effects of the fight: spawn() fires particles from the hit fighter, draw() renders them.
 * FightScreen builds the one implementation.
 */
public interface ParticleEmitter {

    /** aiSide 1 fires from the opponent, any other value from the player. */
    void spawn(int direction, int aiSide);

    void draw(Graphics graphics);
}
