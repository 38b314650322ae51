import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Random;

import org.lwjgl.input.Mouse;

import static org.lwjgl.opengl.GL11.*;

/**
 * A dust body: position, per-update velocity, radius and mass, plus a trail of past positions that
 * update() fills and render() draws.
 */
public class Dust
{
	public double x;
	public double y;
	public double xVel;
	public double yVel;
	public double alpha;
	public double size;
	public double mass;

	public Random ran = new Random();
	public ArrayList<Point2D.Double> track;
	public int step = 0;
	public final int MAXLENGTH = 150;
	public final static int SCALE = 1500;
	public final static int DENSITY = 55190;

	public Dust(double startSize)
	{
		// nextInt(1501) gives 0 to 1500, so each coordinate starts between about -1501 and 1500;
		// the loop below keeps only points within 1500 of the origin.
		int maxDis = 1501;
		// Assigning initial position
		
		// Assigning starting x
		// Assigning '-' or '+'
		x = (ran.nextBoolean() ? -1 : 1) * ran.nextInt(maxDis) - ran.nextDouble();
		// Assigning starting y
		// Assigning '-' or '+'
		y = (ran.nextBoolean() ? -1 : 1) * ran.nextInt(maxDis) - ran.nextDouble();
		
		double dist = Math.sqrt(x*x + y*y);
		// Retry until the dust lies inside the starting disc
		while (dist > maxDis - 1)
		{
			// Assigning '-' or '+'
			x = (ran.nextBoolean() ? -1 : 1) * ran.nextInt(maxDis) - ran.nextDouble();
			// Assigning starting y
			y = (ran.nextBoolean() ? -1 : 1) * ran.nextInt(maxDis) - ran.nextDouble();
			dist = Math.sqrt(x*x + y*y);
		}

		// Redrawn until non-negative, so alpha ends in [0, 0.5).
		alpha = ran.nextDouble() - 0.5;

		while (alpha < 0) // alpha must not be negative
		{
			alpha = ran.nextDouble() - 0.5;
		}

		size = startSize;
		mass = massForSize(size);

		xVel = 0;
		yVel = 0;

		// The track starts empty; step counts its entries.
		track = new ArrayList<Point2D.Double>(0);
	}

	public Dust(double startSize, double startX, double startY)
	{
		x = startX;
		y = startY;

		alpha = ran.nextDouble() - 0.5;

		while (alpha < 0) // alpha must not be negative
		{
			alpha = ran.nextDouble() - 0.5;
		}

		size = startSize;
		mass = massForSize(size);

		xVel = 0;
		yVel = 0;

		track = new ArrayList<Point2D.Double>(0);
	}

	public Dust(double startSize, double startX, double startY, double velX, double velY)
	{
		x = startX;
		y = startY;

		alpha = ran.nextDouble() - 0.5;

		while (alpha < 0) // alpha must not be negative
		{
			alpha = ran.nextDouble() - 0.5;
		}

		// A zero size would give zero mass, and gravUpdate divides by mass, so 0.5 is used
		// instead.
		if (startSize != 0)
		{
			size = startSize;
		}
		else
		{
			size = 0.5;
		}
		mass = massForSize(size);

		// Velocity is a quarter of the given vector: a drag of (40, -8) starts the dust at (10,
		// -2) per update.
		xVel = velX / 4;
		yVel = velY / 4;

		track = new ArrayList<Point2D.Double>(0);
	}

	/**
	 * Adds the pull of every other body and of the centre star to the velocity only; position
	 * moves in update(). Merges remove entries from list, which is the caller's list, so it
	 * shrinks while being iterated.
	 */
	public void gravUpdate(ArrayList<Dust> list, boolean centerStar)
	{
		double forceX = 0;
		double forceY = 0;
		int iAm = 0;
		
		double zoom = GameLoop.cam.getZoom();
		// Inverse of the view transform in GameLoop.main: world = (screen - W/2)/zoom + W/2 -
		// camX/zoom. Both must change together.
		double mouseX = (Mouse.getX() - GameLoop.SCREENWIDTH / 2.0 ) * (1 / zoom) + GameLoop.SCREENWIDTH / 2.0 - (GameLoop.cam.getX() * (1 / zoom));
		double mouseY = (Mouse.getY() - GameLoop.SCREENHEIGHT / 2.0 ) * (1 / zoom) + GameLoop.SCREENHEIGHT / 2.0 - (GameLoop.cam.getY() * (1 / zoom));
		boolean mouseInside = Math.hypot(x - mouseX, y - mouseY) < size;

		for (int n = 0; n < list.size(); n++)
		{
			if (list.get(n) != this)
			{
				// It is not itself
				double otherX = list.get(n).getX();
				double otherY = list.get(n).getY();
				double otherSize = list.get(n).getSize();

				// calculate the squared distance to the other thing
				double squaredDist = (Math.pow((x - otherX), 2) + Math.pow((y - otherY), 2));

				// Bodies overlap when their centres are closer than the sum of their radii.
				if (Math.sqrt(squaredDist) < size + otherSize)
				{
					// Merge the two objects

					if (mass < list.get(n).getMass())
					{
						// The merged body continues from the heavier one's position and step.
						x = otherX;
						y = otherY;
						step = list.get(n).getStep();
					}

					double otherMass = list.get(n).getMass();

					if (otherMass > mass)
					{
						// Same condition as above, so track and step always come from the same
						// body and step keeps matching the track length that update() relies on.
						// The list object is shared, not copied.
						track = list.get(n).getTrack();
					}

					// Mass-weighted average keeps momentum: mass 1 at speed 4 merging with mass 3
					// at rest gives speed 1. Must run before mass is increased below.
					xVel = (mass * xVel + otherMass * list.get(n).getXVel()) / (mass + otherMass);
					yVel = (mass * yVel + otherMass * list.get(n).getYVel()) / (mass + otherMass);

					mass += list.get(n).getMass();
					// Radii combine as areas: two bodies of size 1 merge to size √2 ≈ 1.41.
					size = sizeForMass(mass);

					// The next body moves into index n, so n is checked again.
					list.remove(n--);
				}
				else
				{
					boolean isLeft = x > otherX;
					boolean isBelow = y > otherY;

					// Attract
					// G = 6.67e-11
					double grav = (6.67e-11 * (mass * list.get(n).getMass())) / Math.pow(squaredDist, 1.5);
					
					// squaredDist^1.5 is the cube of the distance; times |dx|
					// this gives the x share of G·m1·m2/d². The sign points toward the other body.
					double gravX = (isLeft ? -1 : 1) * grav * Math.abs(x - otherX);
					double gravY = (isBelow ? -1 : 1) * grav * Math.abs(y - otherY);

					forceX += gravX;
					forceY += gravY;
					
					// gravUpdate runs inside the view matrix pushed in GameLoop.main, so these
					// lines are in world coordinates.
					if(mouseInside && list.get(n).getSize() > 2)
					{
						glBegin(GL_LINE_STRIP);
							glColor3d(0, 0, 1);
							glVertex2d(x, y);
							glVertex2d(otherX, otherY);
						glEnd();
					}
				}
			}
			else
			{
				// Own index, needed to remove this body when it falls into the centre star.
				iAm = n;
			}
		}

		if (centerStar)
		{
			// Calculate gravity component of center

			double squaredDist = Math.pow(x, 2) + Math.pow(y, 2);

			// The centre star sits at the origin with radius getCenterStarSize(), the same radius
			// centerStarRender draws.
			if (Math.sqrt(squaredDist) < GameLoop.getCenterStarSize() + size)
			{
				// Merge with center
				list.remove(iAm);
			}
			else
			{
				// Attract
				// G = 6.67e-11
				double grav = (6.67e-11 * (mass * GameLoop.getCenterStarDensity() * Math.PI * Math.pow(GameLoop.getCenterStarSize() * SCALE, 2))) / squaredDist;

				// atan2 of the vector from the dust to the origin points at it in every quadrant and
				// on both axes.
				double angle = Math.atan2(-y, -x);
				
				forceX += grav * Math.cos(angle);
				forceY += grav * Math.sin(angle);
			}
		}

		// Force over mass gives the velocity change for one update.
		xVel += forceX/mass;
		yVel += forceY/mass;
	}

	public void update()
	{
		x += xVel;
		y += yVel;

		if (step > MAXLENGTH) // The track is full
		{
			track.get(MAXLENGTH).setLocation(x, y); // Replaces the last element in the ArrayList

			for (int n = 1; n <= MAXLENGTH; n++) // Shift every point one slot back, dropping the oldest
			{
				track.get(n - 1).setLocation(track.get(n).getX(), track.get(n).getY());
			}

			// Then we store our new coordinates
			track.get(MAXLENGTH).setLocation(x, y);

		}
		else // the ArrayList is not full
		{
			// Here step equals track.size(); once it passes MAXLENGTH the list holds 151 points,
			// indices 0 to 150, which the shift branch needs.
			step++;
			track.add(new Point2D.Double(x, y)); // Add the new value to the array
		}
	}

	public void render(boolean lines, boolean blur, boolean centerStar)
	{
		// Position advances here, so every frame moves each body at least once, even in slow mode.
		update();

		// Draw the body
		glBegin(GL_TRIANGLE_FAN);
		// Center
		glColor4d(188 / 255.0, 143 / 255.0, 143 / 255.0, 1);
		glVertex2d(x, y);
		// Circle outline

		for (int n = 0; n < 37; n++)
		{
			// n runs 0 to 36, so the vertex at 360° repeats the one at 0° and closes the fan.
			float rimX = (float)(x + size * Math.cos(Math.toRadians(n * 10)));
			float rimY = (float)(y + size * Math.sin(Math.toRadians(n * 10)));

			glVertex2d(rimX, rimY);
		}

		glEnd();

		// Draw the fading blur trail

		if (size > 2 && blur && centerStar)
		{
			glBegin(GL_TRIANGLE_STRIP);

			// The centre star, at the world origin.
			double otherX = 0;
			double otherY = 0;

			double angle;
			double inverse;

			if (y - otherY != 0)
			{
				// inverse is perpendicular to angle, so the offsets span the body's width; the far
				// edge lies length further along the line away from the centre star.
				angle = Math.atan((y - otherY)/(x - otherX));
				inverse = Math.atan(-1 * (x - otherX)/(y - otherY));

				if (x - otherX > 0)
				{
					angle += Math.PI;
					inverse -= Math.PI;
				}
			}
			else
			{
				angle = 0;
				inverse = Math.PI/2;
			}

			double length =  Math.sqrt(Math.pow(y - otherY, 2) + Math.pow((x - otherX), 2));
			
			double offsetX = size * Math.cos(inverse);
			double offsetY = size * Math.sin(inverse);

			double startX1 = x + offsetX;
			double startY1 = y + offsetY;

			double startX2 = x - offsetX;
			double startY2 = y - offsetY;

			double endX1 = startX1 - length * Math.cos(angle);
			double endY1 = startY1 - length * Math.sin(angle);

			double endX2 = startX2 - length * Math.cos(angle);
			double endY2 = startY2 - length * Math.sin(angle);
			
			// Draw start borders
			glColor4d(188 / 255.0, 143 / 255.0, 143 / 255.0, 1);
			glVertex2d(startX1, startY1);
			glVertex2d(startX2, startY2);
			// Draw end borders
			glColor4d(188 / 255.0, 143 / 255.0, 143 / 255.0, 0);
			glVertex2d(endX1, endY1);
			glVertex2d(endX2, endY2);

			glEnd();
		}

		// From there on, it draws the history
		if (size > -1 && lines)
		{
			glBegin(GL_LINE_STRIP);

			// Segments drawn; after the loop, also the index of the newest stored point
			int segments = 0;

			for (int n = 0; n < track.size() - 1; n++)
			{
				if (n == 0)
				{
					glColor4d(0, 1, 0, 0);
				}
				else // Normally goes from 0 to 1
				{
					// Alpha rises with age rank: with 151 points, segment 75 is drawn at about
					// 0.5.
					glColor4d(0, 1, 0, n/(double)track.size());
				}

				glVertex2d(track.get(n).getX(), track.get(n).getY());
				glVertex2d(track.get(n + 1).getX(), track.get(n + 1).getY());

				segments++;
			}

			// Needs at least two stored points; joins the newest point to the current position at
			// full alpha.
			if (segments != 0)
			{
				glColor4d(0, 1, 0, 1);
				glVertex2d(track.get(segments).getX(), track.get(segments).getY());
				glVertex2d(x, y);
			}

			glEnd();
		}
	}

	/**
	 * Size is scaled by SCALE before squaring: size 1 gives 55190·π·1500² ≈ 3.90e11.
	 */
	public double massForSize(double size) // Mass of a disc at constant density
	{
		return DENSITY * Math.PI * Math.pow(size * SCALE, 2);
	}

	/**
	 * Exact inverse of massForSize.
	 */
	public double sizeForMass(double mass)
	{
		return Math.sqrt(mass / (DENSITY * Math.PI)) / SCALE;
	}

	public double getMass()
	{
		return(mass);
	}

	public double getX()
	{
		return(x);
	}

	public double getY()
	{
		return(y);
	}

	public double getXVel()
	{
		return(xVel);
	}

	public double getYVel()
	{
		return(yVel);
	}

	public double getSize()
	{
		return(size);
	}

	/**
	 * Length of the velocity vector, not scaled by mass.
	 */
	public double getSpeed()
	{
		return(Math.sqrt((xVel*xVel) + (yVel*yVel)));
	}

	public ArrayList<Point2D.Double> getTrack()
	{
		return(track);
	}

	public int getStep()
	{
		return(step);
	}
}
