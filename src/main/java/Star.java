import java.util.Random;

import static org.lwjgl.opengl.GL11.*;

/**
 * A twinkling background star in screen coordinates.
 */
public class Star
{
	public int x;
	public int y;
	public double size;
	public double glow;
	public boolean growing = true;
			
	public Random ran = new Random();
	
	public Star()
	{
		x = ran.nextInt(GameLoop.SCREENWIDTH);
		y = ran.nextInt(GameLoop.SCREENHEIGHT);
		size = 1 + ran.nextDouble();
		// glow starts in [-1, 2).
		glow = ran.nextInt(3) + ran.nextDouble() - 1;
		growing = ran.nextBoolean();
	}
	
	/**
	 * glow moves 0.01 per update, so a full swing from -1 to 2 takes 300 updates.
	 */
	public void update()
	{
		// Glow oscillates between -1 and 2
		if (growing)
		{
			glow += 0.01;
		}
		else
		{
			glow -= 0.01;
		}
		
		if (glow >= 2)
		{
			growing = !growing;
		}
		
		// At the low end of the cycle the star reverses and is moved to a new random spot.
		if(glow <= -1)
		{
			// Generate a new star
			growing = !growing;
			
			// New position
			x = ran.nextInt(GameLoop.SCREENWIDTH);
			y = ran.nextInt(GameLoop.SCREENHEIGHT);
			
			size = 1 + ran.nextDouble();
		}
	}
	
	public void render()
	{
		// Draw in white
		glBegin(GL_TRIANGLE_FAN);
		// Center
		glColor4d(1,1,1,glow);
		glVertex2d(x, y);
		
		// Circle outline
		
		for (int n = 0; n < 37; n++)
		{
			float rimX = (float) (x + size * Math.cos(Math.toRadians(n*10)));
			float rimY = (float) (y + size * Math.sin(Math.toRadians(n*10)));
			glVertex2d(rimX, rimY);
		}
		
		glEnd();
		
		// ------------------------------------
		
		double flare = 10 * GameLoop.cam.getZoom();
		
		// Each three-vertex strip is one triangle: a spike fading from the star's edge to its tip.
		glBegin(GL_TRIANGLE_STRIP);
		
		// Draw end borders
		glVertex2d(x + size, y);
		glColor4d(1,1,1,0);
		glVertex2d(x, y + size * flare);
		
		// Draw start borders
		glColor4d(1,1,1,glow);
		glVertex2d(x - size, y);
		
		glEnd();
		
		// ------------------------------------
		
		glBegin(GL_TRIANGLE_STRIP);
		
		// Draw end borders
		glVertex2d(x + size, y);
		glColor4d(1,1,1,0);
		glVertex2d(x, y - size * flare);
		
		// Draw start borders
		glColor4d(1,1,1,glow);
		glVertex2d(x - size, y);
		
		glEnd();
		
		// ---------------------------------------
		
		// Flipped Y and X
		
		glBegin(GL_TRIANGLE_STRIP);
		
		// Draw end borders
		glColor4d(1,1,1,0);
		glVertex2d(x + size * flare, y);
		glColor4d(1,1,1,glow);
		glVertex2d(x, y + size);
		
		// Draw start borders
		glVertex2d(x, y - size);
		
		glEnd();
		
		// ---------------------------------------
		
		glBegin(GL_TRIANGLE_STRIP);
		
		// Draw end borders
		glColor4d(1,1,1,0);
		glVertex2d(x - size * flare, y);
		glColor4d(1,1,1,glow);
		glVertex2d(x, y + size);
		
		// Draw start borders
		glVertex2d(x, y - size);
		
		glEnd();
	}
}
