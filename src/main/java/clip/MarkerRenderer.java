/*
 * Draws one cross of three axis-aligned line segments per marker, centred on worldPositions with
 * the marker's half size as the arm length. The class only allocates worldPositions and reads it,
 * so callers fill it before render. indices.length sets the marker count, so halfSizes needs that
 * many entries and worldPositions three times as many.
 */
package clip;

public class MarkerRenderer {
	public SoftBody body;
	public float[] halfSizes;
	public float[] positions;
	public float[] worldPositions;
	public int[] indices;
	public int[] commandBuffer;
	
	public MarkerRenderer(SoftBody body, float[] halfSizes, float[] positions, int[] indices){
		this.body = body;
		this.halfSizes = halfSizes;
		this.positions = positions;
		this.indices = indices;
		worldPositions = new float[positions.length];
		commandBuffer = null;
	}
	
	public void render(engine.CameraBase camera, com.mascotcapsule.micro3d.v3.Graphics3D gl, com.mascotcapsule.micro3d.v3.Effect3D et){
		if (commandBuffer == null){
			// Four words sit beside the segments: two header words, one colour and one footer.
			// Each marker adds 18 (three segments, two endpoints, three coordinates), so two
			// markers give 40.
			commandBuffer = new int[4 + (indices.length * 18)];
		}
		int j = 0;
		commandBuffer[j++] = -33554431; //header
		// The segment count, three per marker, is packed from bit 16 of the second header word.
		commandBuffer[j++] = 0x2000400 | ((3 * indices.length) << 16);
		for (int i = 0; i < indices.length; i++){
			// The X arms of all markers come first, then the Y arms, then the Z arms; coordinates
			// are truncated to int.
			commandBuffer[j++] = (int)(worldPositions[(i * 3)] - halfSizes[i]);
			commandBuffer[j++] = (int)worldPositions[(i * 3) + 1];
			commandBuffer[j++] = (int)worldPositions[(i * 3) + 2];
			commandBuffer[j++] = (int)(worldPositions[(i * 3)] + halfSizes[i]);
			commandBuffer[j++] = (int)worldPositions[(i * 3) + 1];
			commandBuffer[j++] = (int)worldPositions[(i * 3) + 2];
		}
		for (int i = 0; i < indices.length; i++){
			commandBuffer[j++] = (int)worldPositions[(i * 3)];
			commandBuffer[j++] = (int)(worldPositions[(i * 3) + 1] - halfSizes[i]);
			commandBuffer[j++] = (int)worldPositions[(i * 3) + 2];
			commandBuffer[j++] = (int)worldPositions[(i * 3)];
			commandBuffer[j++] = (int)(worldPositions[(i * 3) + 1] + halfSizes[i]);
			commandBuffer[j++] = (int)worldPositions[(i * 3) + 2];
		}
		for (int i = 0; i < indices.length; i++){
			commandBuffer[j++] = (int)worldPositions[(i * 3)];
			commandBuffer[j++] = (int)worldPositions[(i * 3) + 1];
			commandBuffer[j++] = (int)(worldPositions[(i * 3) + 2] - halfSizes[i]);
			commandBuffer[j++] = (int)worldPositions[(i * 3)];
			commandBuffer[j++] = (int)worldPositions[(i * 3) + 1];
			commandBuffer[j++] = (int)(worldPositions[(i * 3) + 2] + halfSizes[i]);
		}
		commandBuffer[j++] = 255 << 16 | 255 << 8; //RGB
		commandBuffer[j++] = 0x80000000; //footer
		com.mascotcapsule.micro3d.v3.Texture texture = null;
		camera.layout.setAffineTrans(camera.view);
		gl.drawCommandList(texture, 0, 0, camera.layout, et, commandBuffer);
	}
}
