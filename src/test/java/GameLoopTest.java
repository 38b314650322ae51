import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.lwjgl.opengl.Display;

import static org.junit.Assert.*;

/**
 * Runs GameLoop.main once on a thread under a real display and drives it with java.awt.Robot as a
 * user would; the tests run in name order and the last one ends the program with ESC.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameLoopTest
{
	static Robot robot;
	static Thread loop = new Thread(() -> GameLoop.main(new String[0]));

	@BeforeClass
	public static void start() throws Exception
	{
		robot = new Robot();
		loop.start();
	}

	static void waitFor(BooleanSupplier done)
	{
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			robot.delay(5);
		}
	}

	// mainUpdate advances centerStarOffset by π/64 and then reads the input.
	static void updates(int count)
	{
		double target = GameLoop.centerStarOffset + (count + 0.5) * Math.PI / 64;
		waitFor(() -> GameLoop.centerStarOffset > target);
	}

	// Checks every few milliseconds, so a state that changes on every update is seen to change.
	static void keeps(long millis, Runnable check)
	{
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; robot.delay(5))
		{
			check.run();
		}
	}

	static void press(int key, BooleanSupplier done)
	{
		robot.keyPress(key);
		waitFor(done);
		robot.keyRelease(key);
		updates(2);
	}

	static void click(int x, int y)
	{
		robot.mouseMove(x, y);
		updates(2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		waitFor(() -> GameLoop.pressed);
	}

	// Spawns are appended; the copy keeps a merge on the loop's thread from racing the read.
	static Dust release()
	{
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		waitFor(() -> !GameLoop.pressed);
		Dust[] all;
		do
		{
			all = GameLoop.dusts.toArray(new Dust[0]);
		}
		while (all[all.length - 1] == null);
		return(all[all.length - 1]);
	}

	// The view's inverse, with the pointer counted from the bottom left as Mouse counts it.
	static double world(double screen, int width, double camera)
	{
		return((screen - width / 2.0) / GameLoop.cam.getZoom() + width / 2.0 - camera / GameLoop.cam.getZoom());
	}

	static long bluePixels()
	{
		int[] shot = robot.createScreenCapture(new Rectangle(GameLoop.SCREENWIDTH, GameLoop.SCREENHEIGHT)).getRGB(0, 0, GameLoop.SCREENWIDTH, GameLoop.SCREENHEIGHT, null, 0, GameLoop.SCREENWIDTH);
		return(Arrays.stream(shot).filter(rgb -> (rgb & 0xffffff) == 0xff).count());
	}

	@Test
	public void a_opensTheScreenWith3000DustAnd200Stars()
	{
		// Merges start with the first update, so a few may be gone already.
		waitFor(() -> GameLoop.dusts != null && GameLoop.dusts.size() > 2900);
		assertTrue(GameLoop.dusts.size() <= 3000);
		assertEquals(200, GameLoop.stars.size());
		assertEquals(GameLoop.SCREENWIDTH, Display.getWidth());
		assertEquals(GameLoop.SCREENHEIGHT, Display.getHeight());
	}

	@Test
	public void b_leftAndRightSetTheSpawnSizeShownInTheTitle()
	{
		robot.keyPress(KeyEvent.VK_LEFT);
		waitFor(() -> GameLoop.createSize == 1);
		keeps(500, () -> assertEquals(1, GameLoop.createSize));
		robot.keyRelease(KeyEvent.VK_LEFT);
		press(KeyEvent.VK_RIGHT, () -> GameLoop.createSize >= 10 && Display.getTitle().equals(GameLoop.createSize + ""));
	}

	@Test
	public void c_pressDragAndReleaseSpawnsDustAlongTheDrag()
	{
		click(300, 200);
		double x = world(300, GameLoop.SCREENWIDTH, GameLoop.cam.getX());
		double y = world(GameLoop.SCREENHEIGHT - 1 - 200, GameLoop.SCREENHEIGHT, GameLoop.cam.getY());
		robot.mouseMove(400, 240);
		Dust spawned = release();
		assertEquals(GameLoop.createSize, spawned.size, 0);
		// A quarter of the drag in screen pixels, y up; gravity may have added a little.
		assertEquals(25, spawned.xVel, 1);
		assertEquals(-10, spawned.yVel, 1);
		assertEquals(x, spawned.x - spawned.step * spawned.xVel, 3);
		assertEquals(y, spawned.y - spawned.step * spawned.yVel, 3);
	}

	@Test
	public void d_hoveringOverABodyDrawsItsPullLines()
	{
		robot.mouseMove(0, 0);
		updates(2);
		assertEquals(0, bluePixels());
		// A click without a drag leaves a body at rest under the pointer.
		click(900, 600);
		release();
		waitFor(() -> bluePixels() > 1000);
	}

	@Test
	public void e_wasdPanTheCamera()
	{
		int[] keys = {KeyEvent.VK_W, KeyEvent.VK_S, KeyEvent.VK_D, KeyEvent.VK_A};
		double[][] moves = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
		for (int n = 0; n < keys.length; n++)
		{
			double x = GameLoop.cam.getX();
			double y = GameLoop.cam.getY();
			press(keys[n], () -> GameLoop.cam.getX() != x || GameLoop.cam.getY() != y);
			assertArrayEquals(moves[n], new double[] {Math.signum(GameLoop.cam.getX() - x), Math.signum(GameLoop.cam.getY() - y)}, 0);
		}
	}

	static boolean[] toggles()
	{
		return(new boolean[] {GameLoop.showStar, GameLoop.showLines, GameLoop.showBlur, GameLoop.centerStar, GameLoop.slow});
	}

	@Test
	public void f_eachToggleFlipsOncePerPressHoweverLongItIsHeld()
	{
		int[] keys = {KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_4, KeyEvent.VK_SPACE};
		for (int n = 0; n < keys.length; n++)
		{
			boolean[] before = toggles();
			boolean[] flipped = toggles();
			flipped[n] = !flipped[n];
			robot.keyPress(keys[n]);
			waitFor(() -> !Arrays.equals(before, toggles()));
			// Held past the display's key repeat delay.
			keeps(1000, () -> assertArrayEquals(flipped, toggles()));
			robot.keyRelease(keys[n]);
			updates(2);
			assertArrayEquals(flipped, toggles());
			press(keys[n], () -> Arrays.equals(before, toggles()));
		}
	}

	@Test
	public void g_upAndDownZoomAndTheZoomStaysAboveZero()
	{
		double zoom = GameLoop.cam.getZoom();
		press(KeyEvent.VK_UP, () -> GameLoop.cam.getZoom() > zoom);
		// Fast mode reads the keys five times a frame.
		press(KeyEvent.VK_SPACE, () -> !GameLoop.slow);
		robot.keyPress(KeyEvent.VK_DOWN);
		waitFor(() -> GameLoop.cam.getZoom() < 0.001);
		updates(10);
		robot.keyRelease(KeyEvent.VK_DOWN);
		assertTrue(GameLoop.cam.getZoom() > 0);
	}

	@Test
	public void h_escapeEndsTheLoop() throws Exception
	{
		robot.keyPress(KeyEvent.VK_ESCAPE);
		loop.join(60000);
		robot.keyRelease(KeyEvent.VK_ESCAPE);
		assertFalse(loop.isAlive());
		assertFalse(Display.isCreated());
	}
}
