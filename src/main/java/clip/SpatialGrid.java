/*
 * Splits the XZ plane into square cells of CELL_SIZE units, drawing the scene nodes near the
 * camera and handing out per-cell constraint sets. setRegion must run before isDone and nextCell,
 * which then walk the covered cells row by row. nextCell shifts each returned constraint to its
 * cell's offset.
 */
package clip;

import com.mascotcapsule.micro3d.v3.Vector3D;
import engine.SceneNode;

public class SpatialGrid {
	public static final int CELL_SHIFT = 12;
	public static final int CELL_SIZE = 1 << CELL_SHIFT;
	private int cellsX;
	private int cellsZ;
	private int radius;
	private SceneNode[] cells;
	private Vector3D center;
	private Clip[][] cellConstraints;
	/**
	 * Maps a cell index to an entry of cellConstraints, so several cells can share one set.
	 */
	private int[] cellOrder;
	private int minCellX;
	private int minCellZ;
	private int maxCellX;
	private int maxCellZ;
	private int curCellX;
	private int curCellZ;
	public boolean[] cellActive;
	
	//cells are ordered left to right, then top to bottom
	public SpatialGrid(SceneNode[] cells, int[] cellOrder, Clip[][] cellConstraints, int cellsX, int cellsZ, int radius){
		this.cells = cells;
		this.cellOrder = cellOrder;
		this.cellConstraints = cellConstraints;
		curCellZ = curCellX = maxCellZ = maxCellX = minCellZ = minCellX = 0;
		this.cellsX = cellsX;
		this.cellsZ = cellsZ;
		this.radius = radius;
		this.cellActive = new boolean[cellsX * cellsZ];
		for (int i = 0; i < cellActive.length; i++){
			cellActive[i] = true;
		}
		center = new Vector3D();
	}
	
	public void render(engine.CameraBase camera, com.mascotcapsule.micro3d.v3.Graphics3D graphics, com.mascotcapsule.micro3d.v3.Effect3D effect){
		center = camera.getPosition(center);
		// Adding half a cell before the shift rounds to the nearest cell: a center x of 6000 gives
		// 8048 >> 12 = 1, and radius 1 then covers cells 0 to 2.
		int minX = ((center.x + (CELL_SIZE >> 1)) >> CELL_SHIFT) - radius;
		int minZ = ((center.z + (CELL_SIZE >> 1)) >> CELL_SHIFT) - radius;
		for (int x = minX; x <= minX + (2 * radius); x++){
			for (int z = minZ; z <= minZ + (2 * radius); z++){
				if (x >= 0 && x < cellsX && z >= 0 && z < cellsZ){
					if (cells[x + (z * cellsX)] != null){
						cells[x + (z * cellsX)].render(camera, graphics, effect);
					}
				}
			}
		}
	}
	
	public void setActive(int x, int z, boolean active){
		cellActive[x + (z * cellsX)] = active;
	}
	
	public void setRegion(int x, int z, int d){
		minCellX = ((x - d) + (CELL_SIZE >> 1)) >> CELL_SHIFT;
		minCellZ = ((z - d) + (CELL_SIZE >> 1)) >> CELL_SHIFT;
		maxCellX = ((x + d) + (CELL_SIZE >> 1)) >> CELL_SHIFT;
		maxCellZ = ((z + d) + (CELL_SIZE >> 1)) >> CELL_SHIFT;
		// Clamped into the grid; x 5000 with d 500 gives cells 1 to 1 on that axis.
		minCellX = Math.max(Math.min(minCellX, cellsX - 1), 0);
		minCellZ = Math.max(Math.min(minCellZ, cellsZ - 1), 0);
		maxCellX = Math.max(Math.min(maxCellX, cellsX - 1), 0);
		maxCellZ = Math.max(Math.min(maxCellZ, cellsZ - 1), 0);
		curCellX = minCellX;
		curCellZ = minCellZ;
	}
	
	public Clip[] nextCell(){
		Clip[] result = cellConstraints[cellOrder[curCellX + (curCellZ * cellsX)]];
		for (int i = 0; i < result.length; i++){
			// Shifting changes shared constraint objects, so a set used by several cells holds the
			// offset of the last cell returned.
			result[i].shift(curCellX << CELL_SHIFT, curCellZ << CELL_SHIFT);
		}
		// On the last row curCellX simply runs past maxCellX, which isDone detects.
		if (curCellX == maxCellX && curCellZ < maxCellZ){
			curCellX = minCellX;
			curCellZ++;
		}
		else{
			curCellX++;
		}
		return result;
	}
	
	public boolean isDone(){
		return curCellX > maxCellX && curCellZ >= maxCellZ;
	}
}
