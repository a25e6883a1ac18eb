/**
 * Rectangle whose right and bottom edges lie one past its area, so width is right minus left and
 * it is empty when either extent is zero or negative. intersect writes the overlap into a_result
 * and reports whether it is non-empty: (0,0,10,10) and (5,5,20,20) give (5,5,10,10).
 */
public final class Rect
{
	public int left, top, right, bottom;
	
	public Rect()
	{
		left = 0;
		top = 0;
		right = 0;
		bottom = 0;
	}
	public Rect(int a_left, int a_top, int a_right, int a_bottom)
	{
		left = a_left;
		top = a_top;
		right = a_right;
		bottom = a_bottom;
	}
	public final void setBounds(int a_left, int a_top, int a_right, int a_bottom)
	{
		left = a_left;
		top = a_top;
		right = a_right;
		bottom = a_bottom;
	}
	public final void setPositionAndSize(int a_x, int a_y, int a_width, int a_height)
	{
		left = a_x;
		top = a_y;
		right = a_x + a_width;
		bottom = a_y + a_height;
	}
	public final int getWidth() { return right - left; }
	public final int getHeight() { return bottom - top; }
	public final boolean isEmpty() { return (left >= right) || (top >= bottom); }
	public static boolean intersect(Rect a_a, Rect a_b, Rect a_result)
	{
		a_result.setBounds(	Math.max(a_a.left, a_b.left), Math.max(a_a.top, a_b.top), 
							Math.min(a_a.right, a_b.right), Math.min(a_a.bottom, a_b.bottom));
		return (!a_result.isEmpty());
	}
}
