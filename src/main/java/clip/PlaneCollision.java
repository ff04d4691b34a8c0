package clip;

/**
 * Flat ground over an x-z rectangle: points inside it and below the height, however deep, are
 * raised to it and marked collided.
 */
public class PlaneCollision extends SlopeCollision {
	public PlaneCollision(float p_left, float p_right, float p_top, float p_bottom, float p_height) {
		super(p_left, p_right, p_top, p_bottom, Float.POSITIVE_INFINITY, p_height, p_height, true);
	}
}
