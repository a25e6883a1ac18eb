/*
 * Full-screen canvas, shared as a single instance, that owns the current Scene, forwards key
 * events to it and paints it. A low-priority thread started by the constructor calls repaint every
 * 50 ms. Each paint either draws the scene or, while a scene switch is in progress, runs
 * drawTransition. setScene calls onExit on the old scene and onEnter on the new one, and the first
 * two scene paints after a switch call onStart and then onLoad. Key events are ignored until the
 * first of those paints sets sceneReady.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GameScreen — full-screen canvas that forwards key events to the current
 * scene, paints it and runs the transition between scenes.
 */
public class GameScreen extends FullCanvas implements GameConstants, Runnable {

	/**
	 * Set by any paint error; the next paint then sleeps in a loop until its thread is
	 * interrupted.
	 */
	private boolean paintFailed = false;

	private static GameScreen instance = null;

	private Scene currentScene = null;

	private boolean active = true;
	private boolean repaintPending = true;
	private boolean sceneReady = false;
	private boolean sceneStarted = false;

	// Transition state
	private int loadingTicks;
	/**
	 * true means no transition is running. setScene sets it false for a new scene, and
	 * drawTransition sets it back.
	 */
	private boolean transitionDone;
	/**
	 * Rows the transition has advanced, from 0 up to screenHeight. Each frame it grows by
	 * transitionSpeed, which itself grows by transitionAccel.
	 */
	private int transitionOffset;
	private Rect clipRect = new Rect();
	private ImageRegion frameImage = null;
	private int transitionSpeed;
	private int transitionAccel;
	private ImageRegion overlayImage = null;

	private long lastTouchTime = Long.MIN_VALUE;
	private long lastKeyTime = Long.MIN_VALUE;

	// ====================
	// Constructor & Singleton pattern
	// ====================

	public GameScreen() {
		// Puts the transition fields in their idle state before the repaint thread exists, since
		// that thread's repaints lead into paint.
		resetState();
		// Input and paint run on the top-priority thread; the repaint thread that paces the frames
		// is lowered to the minimum right after it starts.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		Thread rpThread = new Thread(this);
		rpThread.start();
		rpThread.setPriority(Thread.MIN_PRIORITY);
	}

	/**
	 * The first call builds the screen and so starts its repaint thread; later calls return the
	 * same object.
	 */
	public static GameScreen getInstance() {
		if (instance == null) {
			instance = new GameScreen();
		}
		return instance;
	}

	public void resetIdleTimer() {
		lastTouchTime = System.currentTimeMillis();
		repaintPending = true;
	}

	/**
	 * Idle state: with transitionDone true, paint draws the scene directly. The speed of 100 is
	 * replaced by 1 when a transition starts at offset 0.
	 */
	private void resetState() {
		loadingTicks = 0;
		transitionDone = true;
		transitionOffset = 0;
		transitionSpeed = 100;
		frameImage = null;
		System.gc();
	}

	// ====================
	// Status
	// ====================

	public boolean needsRepaint() {
		return repaintPending;
	}

	public void requestRepaint() {
		repaintPending = true;
	}

	public boolean isSceneStarted() {
		return sceneStarted;
	}

	// ====================
	// Scene controlls
	// ====================

	public void setScene(Scene scene) {
		// Each scene callback has its own try, so a failing onExit, getDuration or onEnter is
		// logged and the switch still completes. sceneReady and sceneStarted are cleared, so keys
		// are ignored and paint replays onStart and onLoad for the new scene. With a null scene,
		// the old one still exits and paint then draws nothing.
		try {
			Runtime.getRuntime().gc();

			if (currentScene != null) {
				try {
					currentScene.onExit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				overlayImage = null;
			}

			currentScene = scene;
			sceneReady = false;
			sceneStarted = false;
			resetState();
			repaintPending = true;

			Runtime.getRuntime().gc();

			if (currentScene != null) {
				try {
					// A nonzero duration sends paint to drawTransition; the value stays 0 if
					// getDuration throws, because resetState just zeroed it.
					loadingTicks = currentScene.getDuration();
				} catch (Exception e) {
					e.printStackTrace();
				}

				transitionOffset = 0;
				transitionDone = false;

				try {
					currentScene.onEnter();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
		}
	}

	// ====================
	// Input translation (key -> action)
	// ====================

	private int keyToAction(int keyCode) {
		// The layout keys from GameConstants are checked first. '*' maps to 0, which matches no
		// action case, so it takes effect only through the keyCode switch in keyPressed.
		// Canvas.DOWN can come only from getGameAction.
		if (keyCode == keyMiddleLeft) {
			return Canvas.LEFT;
		} else if (keyCode == keyMiddleRight) {
			return Canvas.RIGHT;
		} else if (keyCode == keyTopMiddle) {
			return Canvas.UP;
		} else if (keyCode == keyCenter) {
			return Canvas.FIRE;
		} else if (keyCode == keyTopLeft) {
			return Canvas.KEY_NUM1;
		} else if (keyCode == keyTopRight) {
			return Canvas.KEY_NUM3;
		} else if (keyCode == keyBottomLeft) {
			return Canvas.KEY_NUM7;
		} else if (keyCode == keyBottomRight) {
			return Canvas.KEY_NUM9;
		} else if (keyCode == keyBottomMiddle) {
			return Canvas.KEY_NUM8;
		} else if (keyCode == Canvas.KEY_STAR) {
			return 0;
		}
		return getGameAction(keyCode);
	}

	// ====================
	// Visibility
	// ====================

	public void showNotify() {
		// There is no null check, so a scene must be set before the canvas is shown or hidden.
		currentScene.onShown();
	}

	public void hideNotify() {
		currentScene.onHidden();
	}

	// ====================
	// Input events
	// ====================

	public void keyPressed(int keyCode) {
		if (keyCode == -8) {
			repaint();
			lastKeyTime = System.currentTimeMillis();
		}
		if (!sceneReady) {
			return;
		}

		try {
			int action = keyToAction(keyCode);

			currentScene.onKeyDown(keyCode, action);
			// sceneReady is checked again after each callback because a callback may call
			// setScene, which clears it; the rest of this key is then not delivered to the new
			// scene.
			if (sceneReady) {
				switch (action) {
					case Canvas.UP:
						currentScene.onUpPressed();
						break;
					case Canvas.DOWN:
						currentScene.onDownPressed();
						break;
					case Canvas.LEFT:
						currentScene.onLeftPressed();
						break;
					case Canvas.RIGHT:
						currentScene.onRightPressed();
						break;
					case Canvas.FIRE:
						currentScene.onFirePressed();
						break;
					case Canvas.KEY_NUM1:
						currentScene.onAttack1Pressed();
						break;
					case Canvas.KEY_NUM3:
						currentScene.onAttack2Pressed();
						break;
					case Canvas.KEY_NUM7:
						currentScene.onAttack3Pressed();
						break;
					case Canvas.KEY_NUM9:
						currentScene.onAttack4Pressed();
						break;
					case Canvas.KEY_NUM8:
						currentScene.onBlockPressed();
						break;
				}
			}

			if (sceneReady) {
				switch (keyCode) {
					case -7:
						currentScene.onSoftLeftPressed();
						break;
					case -6:
						currentScene.onSoftRightPressed();
						break;
					case Canvas.KEY_STAR:
						SoundPlayer.toggleEnabled();
						break;
				}
			}

			if (sceneReady) {
				currentScene.onInputDone();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void keyReleased(int keyCode) {
		if (!sceneReady) {
			return;
		}

		try {
			int action = keyToAction(keyCode);

			currentScene.onKeyUp(keyCode, action);
			if (sceneReady) {
				switch (action) {
					case Canvas.UP:
						currentScene.onUpReleased();
						break;
					case Canvas.DOWN:
						currentScene.onDownReleased();
						break;
					case Canvas.LEFT:
						currentScene.onLeftReleased();
						break;
					case Canvas.RIGHT:
						currentScene.onRightReleased();
						break;
					case Canvas.FIRE:
						currentScene.onFireReleased();
						break;
				}
			}

			if (sceneReady) {
				switch (keyCode) {
					case -7:
						currentScene.onSoftLeftReleased();
						break;
					case -6:
						currentScene.onSoftRightReleased();
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void keyRepeated(int keyCode) {
		if (!sceneReady) {
			return;
		}

		try {
			int action = keyToAction(keyCode);
			currentScene.onKeyRepeat(keyCode, action);

			// A repeat is also handled as another press
			if (sceneReady) {
				// Since keyPressed runs again, a held key also repeats onKeyDown, onInputDone and
				// the '*' sound toggle.
				keyPressed(keyCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ====================
	// Transition rendering
	// ====================

	private void drawTransition(Graphics g) {
		// Render main scene to buffer if needed
		if (frameImage == null) {
			// On isNokia3650, the scene is drawn into a new offscreen buffer; otherwise the scene
			// supplies its own snapshot. While frameImage is null, nothing is drawn and
			// transitionDone is unchanged, so the next paint asks again; Scene.getFrame returns
			// null unless a scene overrides it.
			if (isNokia3650) {
				Image buffer = Image.createImage(screenWidth, screenHeight);
				Graphics bufG = buffer.getGraphics();
				repaintPending = true;
				try {
					currentScene.drawScene(bufG, screenBounds);
				} catch (Exception e) {
					e.printStackTrace();
					GraphicsUtil.setScreenClip(g);
					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					GraphicsUtil.drawWrappedText(">render_fx (ungate)" + e.toString(), g, screenBounds);
				}
				frameImage = new ImageRegion(buffer, 0, 0, screenWidth, screenHeight);
			} else {
				frameImage = currentScene.getFrame();
			}
		}
		// Without an overlay, the snapshot alone ends the transition: transitionDone becomes true
		// and the next paint draws the scene.
		if (overlayImage == null || frameImage == null) {
			if (frameImage != null)
				transitionDone = true;
			return;
		}

		int overlayHeight = GameConstants.hudOffset;
		if (transitionOffset == 0) {
			transitionSpeed = 1;
			transitionAccel = 1;
		}

		// sideH and sideH2 shrink linearly, from 174 and hudOffset at offset 0 down to 0 at offset
		// screenHeight, and the frame shows in the band between them. For example, at offset
		// screenHeight/2, sideH is 87 and sideH2 is about half of hudOffset.
		int sideH = (screenHeight - transitionOffset) * 174 / screenHeight;
		int sideH2 = (screenHeight - transitionOffset) * overlayHeight / screenHeight;

		int midH = screenHeight - (sideH + sideH2);
		clipRect.setPositionAndSize(0, sideH, screenWidth, midH);
		frameImage.draw(g, 0, 0, 0, 0, clipRect);

		clipRect.setPositionAndSize(0, 0, screenWidth, sideH);
		// Shifted up by screenHeight - overlayHeight and tied to sideH, so the overlay slides up
		// out of its clip as sideH shrinks.
		overlayImage.draw(g, 0, (-screenHeight + overlayHeight) + sideH, 0, 0, clipRect);

		clipRect.setPositionAndSize(0, bottomEdge - sideH2, screenWidth, sideH2);
		overlayImage.draw(g, 0, screenHeight - 174 - sideH2, 0, 0, clipRect);

		// From speed 1 and accel 1, the offset runs 1, 3, 6, 10, which is k(k+1)/2 after k frames,
		// capped at screenHeight. On a 208-row screen it would be 190 after 19 frames and reach
		// 208 on the 20th.
		transitionOffset = Math.min(screenHeight, transitionOffset + transitionSpeed);
		transitionSpeed += transitionAccel;
		transitionDone = (transitionOffset == screenHeight);

		// transitionDone goes back to false here, so paint does not call resetState for this
		// frame.
		if (transitionDone) {
			transitionDone = false;
			transitionOffset = 0;
			overlayImage = null;
			frameImage = null;
		}
	}

	// ====================
	// Painting
	// ====================

	public void paint(Graphics g) {
		if (paintFailed) {
			// After a paint error, hold here until interrupted
			try {
				while (true) {
					Thread.sleep(1000);
				}
			} catch (InterruptedException ie) {
				ie.printStackTrace();
				paintFailed = false;
			}
		}
		try {
			if (currentScene == null) {
				return;
			}
			try {
				requestPaint();
			} catch (Exception e) {
				paintFailed = true;
				e.printStackTrace();
				GraphicsUtil.setScreenClip(g);
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				GraphicsUtil.drawWrappedText(">paint1" + e.toString(), g, screenBounds);
				return;
			}
			// && binds tighter than ||, so the scene is drawn either when there is no overlay and
			// no duration, or once a transition has finished.
			if (overlayImage == null && loadingTicks == 0 || transitionDone) {
				try {
					// The first paint in this branch runs onStart and opens key input; the second
					// runs onLoad. If onLoad switches scenes, the paint returns, so the new scene
					// is not drawn before its own onStart.
					if (!sceneReady) {
						sceneReady = true;
						currentScene.onStart();
					} else if (!sceneStarted) {
						sceneStarted = true;
						Scene checkScene = currentScene;
						currentScene.onLoad();
						if (currentScene != checkScene) {
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					currentScene.drawScene(g, screenBounds);
					if (currentScene != null) {
					}
				} catch (Exception e) {
					paintFailed = true;
					e.printStackTrace();
					GraphicsUtil.setScreenClip(g);
					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					GraphicsUtil.drawWrappedText(">paint3" + e.toString(), g, screenBounds);
					return;
				}

				// repaintPending is cleared only once the scene is ready, so it stays true until
				// then.
				if (sceneReady) {
					repaintPending = false;
				}
				return;
			} else {
				try {
					drawTransition(g);
				} catch (Exception e) {
					paintFailed = true;
					e.printStackTrace();
					GraphicsUtil.setScreenClip(g);
					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					GraphicsUtil.drawWrappedText(">paint2" + e.toString(), g, screenBounds);
					return;
				}
			}

			if (transitionDone) {
				resetState();
			}
		} finally {
			// The next frame is requested by run(), which paces the frames.
			Thread.yield();
		}
	}

	private void requestPaint() throws Exception {
		// The next frame comes from run(), 50 ms on; a repaint asked for here would follow at once.
	}

	public void run() {
		// A repaint every 50 ms, some 20 frames a second, until the MIDlet is destroyed; an
		// interrupt is logged and the loop goes on.
		while (!Midlet.destroyed) {
			repaint();
			try {
				Thread.sleep(50);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
	}

}
