/*
 * Runs Dust and Star directly, with no display, and checks the rules the game's updates rest on:
 * pull and merging between dust, the cap on a dust's track, the centre star's pull and swallowing,
 * and the star glow cycle. A class-level setup fills in GameLoop's screen size and camera first,
 * since these bodies read those statics.
 */
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules the jobs rest on, run straight on Dust and Star with the camera main sets up.
 */
public class RulesTest
{
	@BeforeClass
	public static void placeCamera()
	{
		// Set before any test, as main would, so Star placement and the camera below use this 1280
		// by 800 screen.
		GameLoop.SCREENWIDTH = 1280;
		GameLoop.SCREENHEIGHT = 800;
		// Starts at (-320, -200) with zoom 0.5; the displace below moves it to (320, 200).
		GameLoop.cam = new Camera2D(-GameLoop.SCREENWIDTH/4, -GameLoop.SCREENHEIGHT/4, 0.5);
		GameLoop.cam.displace(GameLoop.SCREENWIDTH/2.0, GameLoop.SCREENHEIGHT/2.0);
	}

	static ArrayList<Dust> listOf(Dust... dusts)
	{
		// Copied into an ArrayList because gravUpdate removes merged bodies from the list, and the
		// list Arrays.asList returns is fixed-size.
		return(new ArrayList<Dust>(Arrays.asList(dusts)));
	}

	@Test
	public void apartBodiesAttractAndOverlappingOnesMerge()
	{
		Dust left = new Dust(2, 1000, 1000);
		Dust right = new Dust(2, 1100, 1000);
		ArrayList<Dust> list = listOf(left, right);
		left.gravUpdate(list, false);
		right.gravUpdate(list, false);
		assertEquals(2, list.size());
		assertTrue(left.xVel > 0 && right.xVel < 0);

		// The lighter one merges into itself what the heavier had.
		Dust light = new Dust(1, 1000, 1000, 8, 0);
		Dust heavy = new Dust(2, 1001, 1001);
		// Two updates give heavy a step count of 2 and its own track, so after the merge both can
		// be seen to come from heavy.
		heavy.update();
		heavy.update();
		double lightMass = light.mass;
		double heavyMass = heavy.mass;
		list = listOf(light, heavy);
		light.gravUpdate(list, false);
		assertEquals(listOf(light), list);
		assertEquals(lightMass + heavyMass, light.mass, 1);
		assertEquals(light.sizeForMass(lightMass + heavyMass), light.size, 1e-9);
		assertEquals(2 * lightMass / (lightMass + heavyMass), light.xVel, 1e-9);
		assertEquals(1001, light.x, 0);
		assertEquals(1001, light.y, 0);
		assertEquals(2, light.step);
		assertSame(heavy.track, light.track);

		// The heavier one keeps its own.
		Dust small = new Dust(1, 1002, 1001);
		// Small sits within a pixel of light and is lighter, so light absorbs it but keeps its
		// position and track.
		list = listOf(light, small);
		light.gravUpdate(list, false);
		assertEquals(1, list.size());
		assertEquals(1001, light.x, 0);
		assertSame(heavy.track, light.track);
	}

	@Test
	public void trackStopsAt151PointsAndKeepsTheNewest()
	{
		Dust d = new Dust(1, 0, 2000, 4, 0);
		for (int n = 0; n < 200; n++)
		{
			d.update();
		}
		// 200 updates but only 151 points kept: the oldest left is x = 200 - 150 = 50.
		assertEquals(151, d.track.size());
		assertEquals(200, d.track.get(150).getX(), 0);
		assertEquals(50, d.track.get(0).getX(), 0);
	}

	@Test
	public void centreStarPullsInFromEveryAxisAndSwallowsWhatTouchesIt()
	{
		double[][] spots = {{500, 0}, {-500, 0}, {0, 500}, {0, -500}, {300, 400}};
		for (double[] spot : spots)
		{
			Dust d = new Dust(1, spot[0], spot[1]);
			d.gravUpdate(listOf(d), true);
			// The velocity's direction points at the origin; for (300, 400) the distance is 500,
			// so (-0.6, -0.8).
			assertEquals(-spot[0] / 500, d.xVel / d.getSpeed(), 1e-9);
			assertEquals(-spot[1] / 500, d.yVel / d.getSpeed(), 1e-9);
		}

		// Touching: the centre distance is below getCenterStarSize() + size.
		Dust touching = new Dust(1, 0, -300.9);
		ArrayList<Dust> list = listOf(new Dust(1, 301.1, 0), touching);
		touching.gravUpdate(list, true);
		list.get(0).gravUpdate(list, true);
		// Only the touching dust is swallowed; the far one survives its own update.
		assertEquals(1, list.size());
		assertNotSame(touching, list.get(0));
	}

	@Test
	public void starGlowSwingsBetweenMinusOneAndTwoAndMovesAtTheLowEnd()
	{
		Star star = new Star();
		star.glow = 0;
		star.growing = true;
		int x = star.x;
		int y = star.y;
		int moves = 0;
		double low = 0;
		double high = 0;
		// 600 updates span a full swing; glow must reach about -1 and 2, and the star moves
		// exactly once, only at the low end, staying on screen.
		for (int n = 0; n < 600; n++)
		{
			star.update();
			low = Math.min(low, star.glow);
			high = Math.max(high, star.glow);
			if (star.x != x || star.y != y)
			{
				moves++;
				assertTrue(star.glow <= -1);
				assertTrue(star.x < GameLoop.SCREENWIDTH && star.y < GameLoop.SCREENHEIGHT);
			}
			x = star.x;
			y = star.y;
		}
		assertEquals(-1, low, 0.011);
		assertEquals(2, high, 0.011);
		assertEquals(1, moves);
	}
}
