import javax.microedition.lcdui.Graphics;

/**
 * Scene — base class of all scenes.
 *
 * A scene receives key events from GameScreen and draws the screen.
 * By default every method does nothing.
 */
public class Scene {

	// =====================
	// LIFETIME
	// =====================

	/** A nonzero value makes the screen run its transition before drawing the scene. */
	public int getDuration() {
		return 0;
	}

	/**
	 * Returns a snapshot of the scene used by the transition.
	 */
	public ImageRegion getFrame() {
		// A null result makes the transition ask again on the next paint.
		return null;
	}

	// =====================
	// LIFECYCLE
	// =====================

	public void onEnter() throws Exception {
	}

	/**
	 * Called by setScene when this scene is replaced; exceptions from this and the other lifecycle
	 * methods are printed, not rethrown.
	 */
	public void onExit() throws Exception {
	}

	/**
	 * Runs on the first paint after entry and the next paint runs onLoad; key events reach the
	 * scene only from this point.
	 */
	public void onStart() throws Exception {
	}

	public void onLoad() throws Exception {
	}

	public void onShown() {
	}

	public void onHidden() {
	}

	/**
	 * There is one screen, so every scene reads the same shared flags.
	 */
	public final boolean needsRepaint() {
		return GameScreen.getInstance().needsRepaint();
	}

	public final boolean isSceneStarted() {
		return GameScreen.getInstance().isSceneStarted();
	}

	// =====================
	// EVENTS
	// =====================

	public void onAttack1Pressed() throws Exception {
	}

	public void onAttack2Pressed() throws Exception {
	}

	public void onAttack3Pressed() throws Exception {
	}

	public void onAttack4Pressed() throws Exception {
	}

	public void onBlockPressed() throws Exception {
	}

	public void onDownPressed() throws Exception {
	}

	/** Called after a key press has been handled. */
	public void onInputDone() throws Exception {
	}

	/**
	 * Called before the per-key callbacks, which are skipped if this switches scenes.
	 */
	public void onKeyDown(int keyCode, int action) throws Exception {
	}

	public void onKeyUp(int keyCode, int action) throws Exception {
	}

	/**
	 * A repeat is followed by the full press sequence.
	 */
	public void onKeyRepeat(int keyCode, int action) throws Exception {
	}

	public void onLeftPressed() throws Exception {
	}

	public void onRightPressed() throws Exception {
	}

	public void onUpPressed() throws Exception {
	}

	public void onFirePressed() throws Exception {
	}

	public void onSoftRightPressed() throws Exception {
	}

	public void onSoftLeftPressed() throws Exception {
	}

	public void onLeftReleased() throws Exception {
	}

	public void onRightReleased() throws Exception {
	}

	public void onUpReleased() throws Exception {
	}

	public void onDownReleased() throws Exception {
	}

	public void onFireReleased() throws Exception {
	}

	public void onSoftRightReleased() throws Exception {
	}

	public void onSoftLeftReleased() throws Exception {
	}

	// =====================
	// RENDERING
	// =====================

	/**
	 * Draws one frame of the scene.
	 */
	public void drawScene(Graphics g, Rect clip) throws Exception {
	}
}
