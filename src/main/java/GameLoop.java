/*
 * Runs a window where thousands of dust bodies pull on each other, merge on contact and leave
 * fading tracks, over a twinkling screen-fixed starfield and an optional centre star. main sizes
 * the display to the screen, sets a pixel projection with alpha blending, fills the static lists
 * through init, then loops: update under the camera transform, draw the stars without it, then
 * draw the dust under the same transform. The static fields are shared with Dust, which reads cam,
 * the screen size and the centre star values. probeKeyboard runs inside each mainUpdate, so input
 * is read once per physics step.
 */
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Random;

import org.lwjgl.LWJGLException;
import org.lwjgl.Sys;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

import static org.lwjgl.opengl.GL11.*;

public class GameLoop
{
	static public int SCREENWIDTH;
	static public int SCREENHEIGHT;

	static public int fps;
	static public long lastFPS;

	static public boolean willEnd = false;

	static ArrayList<Star> stars;
	static ArrayList<Dust> dusts;

	static Random ran = new Random();
	static Point2D.Double mouseStart;
	static public boolean pressed = false;
	static public boolean isDown = false;
	static public boolean showStar = false;
	static public boolean showLines = true;
	static public boolean showBlur = false;
	static public boolean slow = true;
	static public int createSize = 10;

	static public Camera2D cam;

	static public boolean centerStar = false;

	static public double centerStarSize = 300;
	static public double centerStarDensity = 800000;
	static public double centerStarOffset = 0;

	public static void main(String[] args)
	{
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension dim = toolkit.getScreenSize();
		SCREENWIDTH = dim.width;
		SCREENHEIGHT = dim.height;

		cam = new Camera2D(-SCREENWIDTH/4, -SCREENHEIGHT/4, 0.5);

		try
		{
			Display.setDisplayMode(new DisplayMode(SCREENWIDTH, SCREENHEIGHT));
			Display.create();
			Display.setVSyncEnabled(true);
		}
		catch(LWJGLException ex)
		{
			// Every GL call below needs the display, so the program ends here with the reason.
			System.err.println("Error: " + ex.getMessage());
			System.exit(1);
		}

		// One unit is one pixel with the origin at the bottom left, the same origin LWJGL uses for
		// Mouse coordinates.
		glMatrixMode(GL_PROJECTION);
		glLoadIdentity();
		glOrtho(0, SCREENWIDTH, 0, SCREENHEIGHT, -1, 1);
		glMatrixMode(GL_MODELVIEW);
		glEnable(GL_BLEND);

		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

		init();
		cam.displace((double)SCREENWIDTH/2, (double)SCREENHEIGHT/2);

		while(!Display.isCloseRequested() && !willEnd)
		{
			glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

			// A world point p lands on screen at zoom·(p − W/2) + W/2 + camX; the mouse formulas
			// in probeKeyboard and Dust invert exactly this. With zoom 0.5 and camX 0, world W/2
			// stays at screen W/2 and world 0 lands at W/4.
			double zoom = cam.getZoom();
			glPushMatrix();
				glTranslated(-SCREENWIDTH / 2.0 * zoom, -SCREENHEIGHT / 2.0 * zoom, 0);
				glScaled(zoom, zoom, 0);
				glTranslated((cam.getX() + SCREENWIDTH / 2.0) * (1 / zoom), (cam.getY() + SCREENHEIGHT/2.0) * (1 / zoom), 0);
				// Updates run inside the transform because gravUpdate can draw link lines in world
				// coordinates.
				if (slow)
				{
					mainUpdate();
				}
				else
				{
					fastUpdate();
				}
			glPopMatrix();
			
			primaryRender();
					
			glPushMatrix();
				glTranslated(-SCREENWIDTH / 2.0 * zoom, -SCREENHEIGHT / 2.0 * zoom, 0);
				glScaled(zoom, zoom, 0);
				glTranslated((cam.getX() + SCREENWIDTH / 2.0) * (1 / zoom), (cam.getY() + SCREENHEIGHT/2.0) * (1 / zoom), 0);
				mainRender();
			glPopMatrix();			

			// While the centre star is shown the counter is held, so the FPS title stops changing
			// and the first second is measured afresh after it is hidden.
			if (!centerStar)
			{
				updateFPS();
			}
			else
			{
				lastFPS = getTime();
			}

			Display.sync(60);
			Display.update();
		}

		Display.destroy();
	}

	public static void init()
	{
		lastFPS = getTime();
		// Created once here because probeKeyboard only moves it with setLocation.
		mouseStart = new Point2D.Double(Mouse.getX(), Mouse.getY());

		stars = new ArrayList<Star>();
		dusts = new ArrayList<Dust>();

		for (int n = 0; n < 200; n++)
		{
			stars.add(new Star());
		}

		for (int n = 0; n < 3000; n++)
		{
			// Sizes fall between 0.5 and 3.5.
			dusts.add(new Dust(3 * ran.nextDouble() + 0.5));
		}
	}

	public static void mainUpdate()
	{
		// Drives the halo wobble in centerStarRender; fast mode advances it five times per frame.
		centerStarOffset += Math.PI / 64;
		
		probeKeyboard();

		for (int n = 0; n < stars.size(); n++)
		{
			stars.get(n).update();
		}

		// gravUpdate can remove bodies through merges, so the size is read again on every pass.
		for (int n = 0; n < dusts.size(); n++)
		{
			dusts.get(n).gravUpdate(dusts, centerStar);
		}
	}

	/**
	 * Five gravity passes per frame; with the move that Dust.render makes, each body also moves
	 * five times.
	 */
	public static void fastUpdate()
	{
		for (int n = 0; n < 4; n++)
		{
			mainUpdate();
			for(int i=0; i < dusts.size(); i++)
			{
				dusts.get(i).update();
			}
		}

		mainUpdate();
	}

	public static void primaryRender()
	{
		if (showStar)
		{
			for(int n = 0; n < stars.size() ; n++)
			{
				stars.get(n).render();
			}
		}
	}

	public static void mainRender()
	{
		for(int n = 0; n < dusts.size(); n++)
		{
			dusts.get(n).render(showLines, showBlur, centerStar);
		}

		if (centerStar)
		{
			centerStarRender();
		}
	}

	/**
	 * Draws a fading halo out to about twice the radius, a solid disc and a fading rim ring. The
	 * n·569 and n·659 degree terms give each rim vertex its own wobble phase, and 37 vertices at
	 * 10 degrees close the circle at 360.
	 */
	public static void centerStarRender()
	{
		glBegin(GL_TRIANGLE_FAN);
		// Center
		glColor4d(0, 0, 1, 1);
		glVertex2d(0, 0);
		glColor4d(0, 0, 1, 0);

		for (int n = 0; n < 37; n++)
		{
			float haloX = (float)((centerStarSize * 2 + 10 * Math.sin(centerStarOffset + Math.toRadians(n * 569))) * Math.cos(Math.toRadians(n * 10)));
			float haloY = (float)((centerStarSize * 2 + 10 * Math.sin(centerStarOffset + Math.toRadians(n * 659))) * Math.sin(Math.toRadians(n * 10)));

			glVertex2d(haloX, haloY);
		}

		glEnd();

		glBegin(GL_TRIANGLE_FAN);
		// Center
		glColor3d(0, 0, 1);
		glVertex2d(0, 0);

		// Circle outline

		for (int n = 0; n < 37; n++)
		{
			float rimX = (float)(centerStarSize * Math.cos(Math.toRadians(n * 10)));
			float rimY = (float)(centerStarSize * Math.sin(Math.toRadians(n * 10)));

			glVertex2d(rimX, rimY);
		}

		glEnd();


		glBegin(GL_TRIANGLE_STRIP);

		for (int n = 0; n < 37; n++)
		{
			float rimX = (float)(centerStarSize * Math.cos(Math.toRadians(n * 10)));
			float rimY = (float)(centerStarSize * Math.sin(Math.toRadians(n * 10)));
			float outerX = (float)((centerStarSize + 10 - 4 * Math.sin(centerStarOffset + Math.toRadians(n * 569))) * Math.cos(Math.toRadians(n * 10)));
			float outerY = (float)((centerStarSize + 10 - 4 * Math.sin(centerStarOffset + Math.toRadians(n * 659))) * Math.sin(Math.toRadians(n * 10)));

			// RT
			glColor4d(0, 0, 1, 1);
			glVertex2d(rimX, rimY);
			// RB
			glColor4d(0, 0, 1, 0);
			glVertex2d(outerX, outerY);
		}

		glEnd();

		// Leaves the current colour opaque white for whatever draws next.
		glColor4d(1, 1, 1, 1);
	}

	public static void probeKeyboard()
	{
		if (Keyboard.isKeyDown(Keyboard.KEY_ESCAPE))
		{
			willEnd = true;
		}

		// Drains queued mouse events; a press of any button records its screen position.
		while (Mouse.next())
		{
			// If a mouse button was pressed
			if (Mouse.getEventButtonState())
			{
				mouseStart.setLocation(Mouse.getX(), Mouse.getY());
				pressed = true;
			}
		}

		if (Mouse.isButtonDown(0))
		{
			isDown = true;
		}
		else
		{
			isDown = false;
		}

		// A body is made on release of the left button, at the world point where the press began,
		// with a velocity taken from the drag.
		if (pressed && !isDown)
		{
			double zoom = cam.getZoom();
			double startX = (mouseStart.getX() - SCREENWIDTH / 2.0) * (1 / zoom) + SCREENWIDTH / 2.0 - (cam.getX() * (1 / zoom));
			double startY = (mouseStart.getY() - SCREENHEIGHT / 2.0) * (1 / zoom) + SCREENHEIGHT / 2.0 - (cam.getY() * (1 / zoom));
			
			double dragX = (Mouse.getX() - SCREENWIDTH / 2.0 ) * (1 / zoom) + SCREENWIDTH / 2.0 - (cam.getX() * (1 / zoom)) - startX;
			double dragY = (Mouse.getY() - SCREENHEIGHT / 2.0 ) * (1 / zoom) + SCREENHEIGHT / 2.0 - (cam.getY() * (1 / zoom)) - startY;

			// dragX·zoom equals the drag in screen pixels whatever the zoom, so a 100-pixel drag
			// gives xVel 25.
			dusts.add(new Dust(createSize, startX, startY,
			dragX * zoom, dragY * zoom));

			pressed = false;
		}

		if(Keyboard.isKeyDown(Keyboard.KEY_UP))
		{
			double zoom = cam.getZoom();
			// Below zoom 1 the step is ten times finer; at zoom 0.5 holding the key for 100
			// updates gives 0.6.
			if(zoom < 1)
			{
				cam.setZoom(zoom + 0.001);
			}
			else
			{
				cam.setZoom(zoom + 0.01);
			}
		}

		if(Keyboard.isKeyDown(Keyboard.KEY_DOWN))
		{
			double zoom = cam.getZoom();
			if (zoom < 0.5)
			{
				cam.setZoom(zoom - 0.0001);
			}
			else if(zoom < 1)
			{
				cam.setZoom(zoom - 0.001);
			}
			else
			{
				cam.setZoom(zoom - 0.01);
			}

			// Zoom stays positive because the transform and the mouse formulas divide by it.
			if(cam.getZoom() <= 0)
			{
				cam.setZoom(0.0000001);
			}
		}

		// The camera moves 2 units per update, so in fast mode it moves five times as far per
		// frame.
		if(Keyboard.isKeyDown(Keyboard.KEY_W))
		{
			cam.displace(0, -2);
		}

		if(Keyboard.isKeyDown(Keyboard.KEY_S))
		{
			cam.displace(0, 2);
		}

		if(Keyboard.isKeyDown(Keyboard.KEY_D))
		{
			cam.displace(-2, 0);
		}

		if(Keyboard.isKeyDown(Keyboard.KEY_A))
		{
			cam.displace(2, 0);
		}

		if(Keyboard.isKeyDown(Keyboard.KEY_RIGHT))
		{
			// Changes every update while the key is held; the title shows the new creation size.
			createSize++;
			Display.setTitle(createSize + "");
		}

		if(Keyboard.isKeyDown(Keyboard.KEY_LEFT))
		{
			createSize--;
			// A size of 1 drops to 0 here and is put back, so 1 is the floor.
			if(createSize == 0)
			{
				createSize = 1;
			}
			Display.setTitle(createSize + "");
		}


		// Toggles react to key-down events, so a held key flips its setting only once.
		while(Keyboard.next())
		{
			if(Keyboard.getEventKeyState())
			{
				switch (Keyboard.getEventKey()) {
					case Keyboard.KEY_1:
						showStar = !showStar;
						break;
					case Keyboard.KEY_2:
						showLines = !showLines;
						break;
					case Keyboard.KEY_3:
						showBlur = !showBlur;
						break;
					case Keyboard.KEY_4:
						centerStar = !centerStar;
						break;
					case Keyboard.KEY_SPACE:
						slow = !slow;
						break;
				}
			}
		}
	}

	public static double getCenterStarSize()
	{
		return(centerStarSize);
	}

	public static double getCenterStarDensity()
	{
		return (centerStarDensity);
	}

	public static long getTime()
	{
		// Converts timer ticks to milliseconds.
		return (Sys.getTime() * 1000) / Sys.getTimerResolution();
	}

	public static void updateFPS()
	{
		if (getTime() - lastFPS > 1000)
		{
			Display.setTitle("FPS: " + fps);
			fps = 0;
			// Advancing by exactly 1000 keeps each count aligned to whole seconds even when a
			// frame runs late.
			lastFPS += 1000;
		}
			fps++;
	}
}
