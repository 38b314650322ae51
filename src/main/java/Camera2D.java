/**
 * The view's position and zoom; GameLoop.main turns them into the view transform.
 */
public class Camera2D
{
	private double x;
	private double y;
	private double zoom;

	public Camera2D(double startX, double startY, double startZoom)
	{
		x = startX;
		y = startY;
		zoom = startZoom;
	}

	public void displace(double dx, double dy)
	{
		x += dx;
		y += dy;
	}

	public double getX()
	{
		return(x);
	}

	public double getY()
	{
		return(y);
	}

	public double getZoom()
	{
		return(zoom);
	}

	public void setZoom(double newZoom)
	{
		zoom = newZoom;
	}
}
