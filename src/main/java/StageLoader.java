/*
 * Loads a stage from a text table resource, builds its textures, models, scene grid, collision
 * data, cameras and sky, and then renders and animates that stage. load() unloads any previous
 * stage and walks the table one character at a time. Bracketed headers switch the parse section,
 * and each section collects comma-separated values into records ended by ';'. The parsed arrays
 * are then turned into engine objects and kept in static fields until the next load or reset.
 * updateAnimation, render and cameraAt read that state, and setCameraTarget needs the per-cell
 * camera array to have been built.
 */
import clip.BoundsConstraint;
import clip.Character;
import clip.Clip;
import clip.DiagonalClip;
import clip.PlaneCollision;
import clip.RectClip;
import clip.SlantedPlaneClip;
import clip.SlopeCollision;
import clip.SpatialGrid;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import engine.BoxCamera;
import engine.CameraBase;
import engine.DrawFigureNode;
import engine.FigureNode;
import engine.FollowCamera;
import engine.ResourceLoader;
import engine.SceneNode;
import engine.TrailingCamera;

import java.io.InputStream;

/**
 * All state is static, so only one stage exists at a time and each load replaces the previous one.
 */
public final class StageLoader {

	/**
	 * Set true only at the end of a load that did not throw; render and updateAnimation do nothing
	 * while it is false.
	 */
	private static boolean loaded = false;
	// MAP and graphic data
	private static int[] mapSize;
	/**
	 * Sky model path then sky texture path. Like the other parse-only arrays below, it is dropped
	 * by clearParseData once the stage is built.
	 */
	private static String[] skyAssets;
	private static String[] texturePaths;
	/**
	 * Model paths without extension; ".mbac" is appended for the figure and ".mtra" for its action
	 * table.
	 */
	private static String[] figureNames;
	/**
	 * Parallel to figureNames: true when a nonzero flag was given for that graphic set.
	 */
	private static boolean[] hasActionTables;
	/**
	 * One row per graphic set. Each entry is an index into textures, in the order the [textures]
	 * records appeared.
	 */
	private static int[][] figureTextureIndices;
	/**
	 * Flat quadruples (graphic set index, cell x, cell z, rotation), one per [graphics] record.
	 */
	private static int[] graphicPlacements;

	// SKY object
	private static Figure skyFigure;
	private static Texture skyTexture;
	private static SceneNode skyObject;
	/**
	 * x, y, z and angle, with x and z shifted by -2048 and the angle by +180 when parsed.
	 */
	public static float[] startingPoint;
	/**
	 * One array of clips per [collision_set] header, plus a final single-plane set appended when
	 * [collisions] is read.
	 */
	private static Clip[][] collisionSets;
	/**
	 * One entry per map cell, each an index into collisionSets, stored row by row as x + z *
	 * width.
	 */
	private static int[] collisionGrid;
	/**
	 * Flat (x, z) pairs, each value multiplied by 4096.
	 */
	public static int[] checkPoints;

	// GAME resources
	private static Texture[] textures;
	private static Figure[] figures;
	private static SceneNode[] sceneObjects;
	/**
	 * Entry i belongs to animatedFigures[i], because both arrays grow in the same branch of load.
	 */
	private static ActionTable[] actionTables;
	private static Figure[] animatedFigures;
	/**
	 * Current frame for each animated figure, same indexing as actionTables.
	 */
	private static int[] animationFrames;
	/**
	 * One camera per map cell. Many cells can hold the same camera object.
	 */
	private static CameraBase[] cameras;

	// SYSTEM resources
	public static SpatialGrid stageRenderer;

	/**
	 * Releases only the arrays that are needed while parsing; unload calls it, and load calls it
	 * again after the engine objects exist.
	 */
	private static void clearParseData() {
		skyAssets = null;
		texturePaths = null;
		figureNames = null;
		hasActionTables = null;
		figureTextureIndices = null;
		graphicPlacements = null;
	}

	/**
	 * Disposes textures, figures, action tables and the sky, then drops every reference. Each
	 * array and slot is checked for null, so this also works when nothing or only part was
	 * loaded.
	 */
	private static void unload() {

		clearParseData();
		collisionSets = null;
		collisionGrid = null;
		if (textures != null) {
			for (int i = 0; i < textures.length; i++)
				if (textures[i] != null)
					textures[i].dispose();
		}
		textures = null;
		if (figures != null) {
			for (int i = 0; i < figures.length; i++)
				if (figures[i] != null)
					figures[i].dispose();
		}
		figures = null;
		if (actionTables != null) {
			for (int i = 0; i < actionTables.length; i++)
				if (actionTables[i] != null)
					actionTables[i].dispose();
		}
		actionTables = null;
		animatedFigures = null;
		animationFrames = null;
		stageRenderer = null;
		mapSize = null;
		if (skyFigure != null)
			skyFigure.dispose();
		skyFigure = null;
		if (skyTexture != null)
			skyTexture.dispose();
		skyTexture = null;
		skyObject = null;
		startingPoint = null;
		checkPoints = null;
		cameras = null;
		System.gc();
	}

	/**
	 * Reads the table at tablePath and rebuilds the whole stage; on any exception the stage is
	 * unloaded again and the stack trace printed.
	 */
	public static void load(String tablePath) {

		// Cleared before unloading so render and updateAnimation skip the stage while its fields
		// are null or half built.
		loaded = false;
		unload();

		try {

			InputStream inputStream = Class.class.getResourceAsStream(tablePath);
			// The buffer is sized from available() and filled by a single read, so parsing covers
			// whatever bytes those calls report.
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer, 0, inputStream.available());
			inputStream.close();

			int cameraType = 0;
			int cameraCellX = 0;
			int cameraCellZ = 0;
			float cameraX = 0;
			float cameraY = 0;
			float cameraZ = 0;
			float cameraRX = 0;
			float cameraRY = 0;
			float cameraRZ = 0;

			// The camera that cells of type 2 receive; it differs from the default camera made at
			// [cameras] by swapping the x and z bias values.
			CameraBase sharedFollowCamera = new FollowCamera(GameData.screenWidth, GameData.screenHalfHeight);
			sharedFollowCamera.setProjection(10, 8192, 512);
			((FollowCamera) sharedFollowCamera).setBias(new Vector3D(88, 250, 800));

			// Shape id and values of the collision record being read; they are reset after each
			// ';'.
			int collisionShape = 0;
			float[] collisionValues = null;

			// Fields of the current [collisions] record; -1 in the type means nothing is written
			// to the grid.
			int collisionX = -1;
			int collisionZ = -1;
			int collisionType = -1;

			// parseState selects the section (0 idle, 1 to 10 per header below); itemState counts
			// the value position inside the current record.
			int parseState = 0;
			int itemState = 0;
			String read = "";

			for (int i = 0; i < buffer.length; i++) {

				// Each byte is taken as a single character, so the table is read as single-byte
				// text.
				char itemType = (char) buffer[i];

				// Whitespace is dropped everywhere, so names and numbers cannot contain spaces,
				// and line layout has no meaning.
				switch (itemType) {
				case '\n':
				case '\r':
				case ' ':
				case '\t':
					continue;
				}

				// The separator itself is kept in read, which is why every value below is
				// read.substring(0, length - 1).
				read += itemType;

				// A '[' always starts a new header: earlier partial text is discarded and both
				// states go back to idle and first value.
				if (itemType == '[') {

					read = "[";
					parseState = 0;
					itemState = 0;
				}

				switch (parseState) {
				case 0: // idle
					// Header names are matched only in the idle state, as read grows one character
					// at a time until it equals a header exactly.
					if (read.equals("[map_size]")) {

						read = "";
						parseState = 1;
					}
					if (read.equals("[sky]")) {

						read = "";
						parseState = 2;
					}
					if (read.equals("[textures]")) {

						read = "";
						parseState = 3;
					}
					if (read.equals("[graphic_sets]")) {

						read = "";
						parseState = 4;
					}
					if (read.equals("[graphics]")) {

						read = "";
						parseState = 5;
					}
					if (read.equals("[collision_set]")) {

						read = "";
						parseState = 6;

						// Each [collision_set] header appends a null slot, and the records that
						// follow grow that last slot.
						if (collisionSets == null) {

							collisionSets = new Clip[1][];
							collisionSets[0] = null;
						}
						else {

							Clip[][] renew = new Clip[collisionSets.length + 1][];
							System.arraycopy(collisionSets, 0, renew, 0, collisionSets.length);
							renew[collisionSets.length] = null;
							collisionSets = renew;
						}
					}
					if (read.equals("[collisions]")) {

						read = "";
						parseState = 7;

						// Relies on [map_size] and at least one [collision_set] having come
						// earlier. Every cell starts pointing at the default set appended here,
						// whose index equals the old collisionSets length.
						if (mapSize != null) {

							collisionGrid = new int[mapSize[0] * mapSize[1]];
							for (int i0 = 0; i0 < collisionGrid.length; i0++)
								collisionGrid[i0] = collisionSets.length;
							Clip[][] renew = new Clip[collisionSets.length + 1][];
							System.arraycopy(collisionSets, 0, renew, 0, collisionSets.length);
							renew[collisionSets.length] = new Clip[1];
							// Default set: one flat plane spanning -2048 to 2048 on x and z at
							// height 0.
							renew[collisionSets.length][0] = new PlaneCollision((-2048), 2048, (-2048), 2048, 0);
							collisionSets = renew;
						}
					}
					if (read.equals("[starting_point]")) {

						read = "";
						parseState = 8;
						startingPoint = new float[4];
					}
					if (read.equals("[check_points]")) {

						read = "";
						parseState = 9;
					}
					if (read.equals("[cameras]")) {

						CameraBase defaultCamera = new FollowCamera(GameData.screenWidth, GameData.screenHalfHeight);
						defaultCamera.setProjection(10, 8192, 512);
						((FollowCamera) defaultCamera).setBias(new Vector3D(800, 250, 88));

						// Every cell first gets the same default follow camera, and records below
						// replace single cells. This needs [map_size] to have been read already.
						cameras = new CameraBase[mapSize[0] * mapSize[1]];
						for (int i0 = 0; i0 < cameras.length; i0++)
							cameras[i0] = defaultCamera;

						read = "";
						parseState = 10;
					}
					break;
				case 1: // map size
					// Example "12,8;" gives mapSize {12, 8}: the ',' creates the array and stores
					// the width, and the ';' stores the depth.
					if (itemType == ',') {

						mapSize = new int[2];
						mapSize[0] = java.lang.Integer.parseInt(read.substring(0, read.length() - 1));
						read = "";
					}
					if (itemType == ';') {

						mapSize[1] = java.lang.Integer.parseInt(read.substring(0, read.length() - 1));
						read = "";
					}
					break;
				case 2: // sky
					// Record "model,texture;" becomes "/content/3d/model.mbac" and
					// "/content/textures/texture.bmp".
					if (itemType == ',') {

						skyAssets = new String[2];
						skyAssets[0] = "/content/3d/" + read.substring(0, read.length() - 1) + ".mbac";
						read = "";
					}
					if (itemType == ';') {

						skyAssets[1] = "/content/textures/" + read.substring(0, read.length() - 1) + ".bmp";
						read = "";
					}
					break;
				case 3: // textures
					// Each ';' appends one texture path, so a texture's index is its position in
					// this section.
					if (itemType == ';') {

						String asset = "/content/textures/" + read.substring(0, read.length() - 1) + ".bmp";
						if (texturePaths == null) {

							texturePaths = new String[1];
							texturePaths[0] = asset;
						}
						else {

							String[] renew = new String[texturePaths.length + 1];
							System.arraycopy(texturePaths, 0, renew, 0, texturePaths.length);
							renew[texturePaths.length] = asset;
							texturePaths = renew;
						}
						read = "";
					}
					break;
				case 4: // graphic sets
					if (itemType == ',' || itemType == ';') {

						// Record layout: model name, action-table flag, then one or more texture
						// indices.
						String value = read.substring(0, read.length() - 1);

						switch (itemState) {
						case 0:

							if (figureNames == null) {

								figureNames = new String[1];
								figureNames[0] = "/content/3d/" + value;
							}
							else {

								String[] renew = new String[figureNames.length + 1];
								System.arraycopy(figureNames, 0, renew, 0, figureNames.length);
								renew[figureNames.length] = "/content/3d/" + value;
								figureNames = renew;
							}
							// itemState stops at 2, so every value after the flag is treated as a
							// further texture index.
							itemState++;
							break;
						case 1:
							if (hasActionTables == null) {

								hasActionTables = new boolean[1];

								if (java.lang.Integer.parseInt(value) == 0)
									hasActionTables[0] = false;
								else
									hasActionTables[0] = true;
							}
							else {

								boolean[] renew = new boolean[hasActionTables.length + 1];
								System.arraycopy(hasActionTables, 0, renew, 0, hasActionTables.length);

								if (java.lang.Integer.parseInt(value) == 0)
									renew[hasActionTables.length] = false;
								else
									renew[hasActionTables.length] = true;
								hasActionTables = renew;
							}
							itemState++;
							break;
						case 2:
							if (figureTextureIndices == null) {

								figureTextureIndices = new int[1][1];

								figureTextureIndices[0][0] = java.lang.Integer.parseInt(value);
							}
							else {

								// The first texture index of a set opens a new row, because rows
								// then lag figureNames by one. Later indices extend the last row.
								// Example "tree,0,3,5;" adds row {3, 5} with no action table.
								if (figureTextureIndices.length < figureNames.length) {

									int[][] renew = new int[figureTextureIndices.length + 1][];
									System.arraycopy(figureTextureIndices, 0, renew, 0, figureTextureIndices.length);

									renew[figureTextureIndices.length] = new int[1];
									renew[figureTextureIndices.length][0] = java.lang.Integer.parseInt(value);

									figureTextureIndices = renew;
								}
								else {

									int[] renew = new int[figureTextureIndices[figureTextureIndices.length - 1].length + 1];
									System.arraycopy(figureTextureIndices[figureTextureIndices.length - 1], 0, renew, 0, figureTextureIndices[figureTextureIndices.length - 1].length);

									renew[figureTextureIndices[figureTextureIndices.length - 1].length] = java.lang.Integer.parseInt(value);

									figureTextureIndices[figureTextureIndices.length - 1] = renew;
								}
							}
							break;
						}

						if (itemType == ';')
							itemState = 0;
						read = "";
					}
					break;
				case 5: // graphics
					if (itemType == ',' || itemType == ';') {

						String value = read.substring(0, read.length() - 1);

						switch (itemState) {
						case 0:
							// Each record's first value grows the array by four slots, and the
							// next three values fill them in order. A fifth value has no case and
							// is ignored.
							if (graphicPlacements == null)
								graphicPlacements = new int[4];
							else {

								int[] renew = new int[graphicPlacements.length + 4];
								System.arraycopy(graphicPlacements, 0, renew, 0, graphicPlacements.length);
								graphicPlacements = renew;
							}
							graphicPlacements[graphicPlacements.length - 4] = java.lang.Integer.parseInt(value);
							break;
						case 1:
							graphicPlacements[graphicPlacements.length - 3] = java.lang.Integer.parseInt(value);
							break;
						case 2:
							graphicPlacements[graphicPlacements.length - 2] = java.lang.Integer.parseInt(value);
							break;
						case 3:
							graphicPlacements[graphicPlacements.length - 1] = java.lang.Integer.parseInt(value);
							break;
						}
						// ';' resets the position, so a record with fewer than four values leaves
						// the rest of its quadruple at 0.
						itemState++;
						if (itemType == ';')
							itemState = 0;
						read = "";
					}
					break;
				case 6: // collision sets
					if (itemType == ',' || itemType == ';') {

						String value = read.substring(0, read.length() - 1);

						switch (itemState) {
						case 0:
							// The first value is the shape id; every later value of the record is
							// appended to collisionValues.
							collisionShape = java.lang.Integer.parseInt(value);
							itemState++;
							break;
						case 1:
							if (collisionValues == null) {

								collisionValues = new float[1];
								collisionValues[0] = java.lang.Float.parseFloat(value);
							}
							else {

								float[] renew = new float[collisionValues.length + 1];
								System.arraycopy(collisionValues, 0, renew, 0, collisionValues.length);
								renew[collisionValues.length] = java.lang.Float.parseFloat(value);
								collisionValues = renew;
							}
							break;
						}

						// The set grows by one slot for every record, even when no clip is built
						// below, so a slot stays null when the shape id is unknown or the value
						// count does not match.
						if (itemType == ';') {

							Clip[] renew;
							if (collisionSets[collisionSets.length - 1] == null)
								renew = new Clip[1];
							else {
								renew = new Clip[collisionSets[collisionSets.length - 1].length + 1];
								System.arraycopy(collisionSets[collisionSets.length - 1], 0, renew, 0, collisionSets[collisionSets.length - 1].length);
							}
							collisionSets[collisionSets.length - 1] = renew;

							// Shapes 1 to 9 take four values and differ in class and mode
							// constant, 10 and 11 take seven, 12 takes five, and 13 to 16 take
							// six.
							switch (collisionShape) {
							case 1:
								if (collisionValues.length == 4)
									collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new RectClip(collisionValues[0], collisionValues[1], collisionValues[2], collisionValues[3]);
								break;
							case 2:
								if (collisionValues.length == 4)
									collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new BoundsConstraint(collisionValues[0], collisionValues[1], collisionValues[2], collisionValues[3], BoundsConstraint.MODE_MIN_Z);
								break;
							case 3:
								if (collisionValues.length == 4)
									collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new BoundsConstraint(collisionValues[0], collisionValues[1], collisionValues[2], collisionValues[3], BoundsConstraint.MODE_MAX_Z);
								break;
							case 4:
								if (collisionValues.length == 4)
									collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new BoundsConstraint(collisionValues[0], collisionValues[1], collisionValues[2], collisionValues[3], BoundsConstraint.MODE_MIN_X);
								break;
							case 5:
								if (collisionValues.length == 4)
									collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new BoundsConstraint(collisionValues[0], collisionValues[1], collisionValues[2], collisionValues[3], BoundsConstraint.MODE_MAX_X);
								break;
							case 6:
								if (collisionValues.length == 4)
									collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new DiagonalClip(collisionValues[0], collisionValues[1], collisionValues[2], collisionValues[3], DiagonalClip.SLANT_FORWARD);
								break;
							case 7:
								if (collisionValues.length == 4)
									collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new DiagonalClip(collisionValues[0], collisionValues[1], collisionValues[2], collisionValues[3], DiagonalClip.SLANT_RIGHT_UP);
								break;
							case 8:
								if (collisionValues.length == 4)
									collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new DiagonalClip(collisionValues[0], collisionValues[1], collisionValues[2], collisionValues[3], DiagonalClip.SLANT_LEFT_UP);
								break;
							case 9:
								if (collisionValues.length == 4)
									collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new DiagonalClip(collisionValues[0], collisionValues[1], collisionValues[2], collisionValues[3], DiagonalClip.SLANT_BACK);
								break;
							case 10:
								// Values 4, 5 and 6 are passed in the order 6, 4, 5. The two slope
								// shapes differ only in the final boolean.
								if (collisionValues.length == 7)
									collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new SlopeCollision(collisionValues[0], collisionValues[1], collisionValues[2], collisionValues[3], collisionValues[6], collisionValues[4], collisionValues[5], true);
								break;
							case 11:
								if (collisionValues.length == 7)
									collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new SlopeCollision(collisionValues[0], collisionValues[1], collisionValues[2], collisionValues[3], collisionValues[6], collisionValues[4], collisionValues[5], false);
								break;
							case 12:
								if (collisionValues.length == 5)
									collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new PlaneCollision(collisionValues[0], collisionValues[1], collisionValues[2], collisionValues[3], collisionValues[4]);
								break;
							case 13:
								// Shapes 13 to 16 build three triplets from values 0 to 3 and
								// differ only in whether value 4 or value 5 fills the middle slot
								// of each triplet.
								if (collisionValues.length == 6)
									collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new SlantedPlaneClip(collisionValues[0], collisionValues[1], collisionValues[2], collisionValues[3], collisionValues[0], collisionValues[4], collisionValues[3], collisionValues[0], collisionValues[5], collisionValues[2], collisionValues[1], collisionValues[5], collisionValues[2]);
								break;
							case 14:
								if (collisionValues.length == 6)
									collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new SlantedPlaneClip(collisionValues[0], collisionValues[1], collisionValues[2], collisionValues[3], collisionValues[0], collisionValues[5], collisionValues[3], collisionValues[0], collisionValues[4], collisionValues[2], collisionValues[1], collisionValues[4], collisionValues[2]);
								break;
							case 15:
								if (collisionValues.length == 6)
									collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new SlantedPlaneClip(collisionValues[0], collisionValues[1], collisionValues[2], collisionValues[3], collisionValues[0], collisionValues[5], collisionValues[3], collisionValues[0], collisionValues[5], collisionValues[2], collisionValues[1], collisionValues[4], collisionValues[2]);
								break;
							case 16:
								if (collisionValues.length == 6)
									collisionSets[collisionSets.length - 1][collisionSets[collisionSets.length - 1].length - 1] = new SlantedPlaneClip(collisionValues[0], collisionValues[1], collisionValues[2], collisionValues[3], collisionValues[0], collisionValues[4], collisionValues[3], collisionValues[0], collisionValues[4], collisionValues[2], collisionValues[1], collisionValues[5], collisionValues[2]);
								break;
							}

							// Cleared so the next record starts with a fresh shape and value list.
							collisionShape = 0;
							collisionValues = null;
							itemState = 0;
						}
						read = "";
					}
					break;
				case 7: // collisions
					if (itemType == ',' || itemType == ';') {

						String value = read.substring(0, read.length() - 1);

						switch (itemState) {
						case 0:
							// Record layout: collision set index, cell x, cell z.
							collisionType = java.lang.Integer.parseInt(value);
							break;
						case 1:
							collisionX = java.lang.Integer.parseInt(value);
							break;
						case 2:
							collisionZ = java.lang.Integer.parseInt(value);
							break;
						}
						itemState++;
						if (itemType == ';') {

							// Example with width 12: "2,3,1;" sets cell 3 + 1 * 12 = 15 to set 2.
							// A negative type leaves the cell on the default set.
							if (collisionType >= 0)
								collisionGrid[collisionX + (collisionZ * mapSize[0])] = collisionType;

							itemState = 0;
							collisionZ = -1;
							collisionX = -1;
							collisionType = -1;
						}
						read = "";
					}
					break;
				case 8: // starting point
					if (itemType == ',' || itemType == ';') {

						String value = read.substring(0, read.length() - 1);

						switch (itemState) {
						case 0:
							// x and z are shifted by -2048 and the angle by +180. Example
							// "2048,0,6144,90;" gives {0, 0, 4096, 270}.
							startingPoint[0] = (java.lang.Float.parseFloat(value) - 2048.00f);
							break;
						case 1:
							startingPoint[1] = java.lang.Float.parseFloat(value);
							break;
						case 2:
							startingPoint[2] = (java.lang.Float.parseFloat(value) - 2048.00f);
							break;
						case 3:
							startingPoint[3] = (java.lang.Float.parseFloat(value) + 180.00f);
							break;
						}
						itemState++;

						if (itemType == ';')
							itemState = 0;
						read = "";
					}
					break;
				case 9: // check points
					if (itemType == ',' || itemType == ';') {

						String value = read.substring(0, read.length() - 1);

						switch (itemState) {
						case 0:
							if (checkPoints == null)
								checkPoints = new int[2];
							else {

								int[] renew = new int[checkPoints.length + 2];
								System.arraycopy(checkPoints, 0, renew, 0, checkPoints.length);
								checkPoints = renew;
							}
							// Each record appends one pair scaled by 4096. Example "3,5;" appends
							// 12288 and 20480.
							checkPoints[checkPoints.length - 2] = java.lang.Integer.parseInt(value) * 4096;
							break;
						case 1:
							checkPoints[checkPoints.length - 1] = java.lang.Integer.parseInt(value) * 4096;
							break;
						}
						itemState++;

						if (itemType == ';')
							itemState = 0;
						read = "";
					}
					break;
				case 10: // cameras
					if (itemType == ',' || itemType == ';') {

						String value = read.substring(0, read.length() - 1);

						// Record layout: type, cell x, cell z, then up to two optional x, y, z
						// triplets. The coordinate fields are not cleared between records.
						switch (itemState) {
						case 0:
							cameraType = java.lang.Integer.parseInt(value);
							break;
						case 1:
							cameraCellX = java.lang.Integer.parseInt(value);
							break;
						case 2:

							cameraCellZ = java.lang.Integer.parseInt(value);
							// Type 2 is assigned as soon as the cell is known and needs no
							// coordinates.
							if (cameraType == 2)
								cameras[cameraCellX + (cameraCellZ * mapSize[0])] = sharedFollowCamera;
							break;
						case 3:
							cameraX = (java.lang.Float.parseFloat(value) - 2048.00f);
							break;
						case 4:
							cameraY = java.lang.Float.parseFloat(value);
							break;
						case 5:
							cameraZ = (java.lang.Float.parseFloat(value) - 2048.00f);

							// Type 3 places a trailing camera at the first triplet, with x and z
							// shifted by -2048.
							if (cameraType == 3) {

								CameraBase camera = new TrailingCamera(GameData.screenWidth, GameData.screenHalfHeight);
								camera.setProjection(10, 8192, 512);

								cameras[cameraCellX + (cameraCellZ * mapSize[0])] = camera;
								((TrailingCamera) camera).setPosition((int) cameraX, (int) cameraY, (int) cameraZ);
							}
							// Type 5 undoes the -2048 shift, so the bias is the raw x and z from
							// the file with y negated.
							if (cameraType == 5) {

								CameraBase camera = new FollowCamera(GameData.screenWidth, GameData.screenHalfHeight);
								camera.setProjection(10, 8192, 512);

								cameras[cameraCellX + (cameraCellZ * mapSize[0])] = camera;
								((FollowCamera) camera).setBias(new Vector3D((int) (cameraX + 2048.00f), (-(int) cameraY), (int) (cameraZ + 2048.00f)));
							}
							break;
						case 6:
							cameraRX = (java.lang.Float.parseFloat(value) - 2048.00f);
							break;
						case 7:
							cameraRY = java.lang.Float.parseFloat(value);
							break;
						case 8:
							cameraRZ = (java.lang.Float.parseFloat(value) - 2048.00f);

							// Type 4 needs both triplets: the first is the minimum corner and the
							// second the maximum. The second y is not shifted.
							if (cameraType == 4) {

								CameraBase camera = new BoxCamera(GameData.screenWidth, GameData.screenHalfHeight);
								camera.setProjection(10, 8192, 512);

								cameras[cameraCellX + (cameraCellZ * mapSize[0])] = camera;
								((BoxCamera) camera).setMin((int) cameraX, (int) cameraY, (int) cameraZ);
								((BoxCamera) camera).setMax((int) cameraRX, (int) cameraRY, (int) cameraRZ);
							}
							break;
						}
						itemState++;

						if (itemType == ';')
							itemState = 0;
						read = "";
					}
					break;
				}
			}

			// Load textures
			textures = new Texture[texturePaths.length];
			for (int i = 0; i < texturePaths.length; i++)
				textures[i] = new Texture(ResourceLoader.open(texturePaths[i]), true);

			// Load shapes
			figures = new Figure[figureNames.length];
			int aTableCount = 0;
			// Each figure receives its set's textures in the listed order, so the indices must be
			// valid positions in textures.
			for (int j = 0; j < figureNames.length; j++) {

				Texture[] matchTextures = new Texture[figureTextureIndices[j].length];
				for (int i = 0; i < figureTextureIndices[j].length; i++)
					matchTextures[i] = textures[figureTextureIndices[j][i]];
				figures[j] = new Figure(ResourceLoader.open(figureNames[j] + ".mbac"));
				figures[j].setTexture(matchTextures);

				// Only flagged sets load an action table, and the figure joins animatedFigures at
				// the same index.
				if (hasActionTables[j]) {

					if (actionTables == null) {

						actionTables = new ActionTable[1];
						actionTables[0] = new ActionTable(ResourceLoader.open(figureNames[j] + ".mtra"));
					}
					else {

						ActionTable[] renew = new ActionTable[actionTables.length + 1];
						System.arraycopy(actionTables, 0, renew, 0, actionTables.length);
						renew[actionTables.length] = new ActionTable(ResourceLoader.open(figureNames[j] + ".mtra"));
						actionTables = renew;
					}

					if (animatedFigures == null) {

						animatedFigures = new Figure[1];
						animatedFigures[0] = figures[j];
					}
					else {

						Figure[] renew = new Figure[animatedFigures.length + 1];
						System.arraycopy(animatedFigures, 0, renew, 0, animatedFigures.length);
						renew[animatedFigures.length] = figures[j];
						animatedFigures = renew;
					}
					aTableCount++;
				}
			}
			animationFrames = new int[aTableCount];
			for (int i = 0; i < animationFrames.length; i++)
				animationFrames[i] = 0;

			// Create stage
			sceneObjects = new SceneNode[mapSize[0] * mapSize[1]];
			for (int i = 0; i < sceneObjects.length; i++)
				sceneObjects[i] = null;
			for (int i = 0; i < sceneObjects.length; i++) {

				for (int j = 0; j < graphicPlacements.length; j += 4) {

					// Each cell scans every placement, so the cost grows with cells times
					// placements.
					if (i == (graphicPlacements[j + 1] + (graphicPlacements[j + 2] * mapSize[0]))) {

						if (sceneObjects[i] == null) {

							sceneObjects[i] = new FigureNode(figures[graphicPlacements[j]], 3000);
							// The rotation value is multiplied by 1024, a quarter turn where 4096
							// is a full turn in this 3D library, and negated.
							sceneObjects[i].setRotation(0, (-graphicPlacements[j + 3]) * 1024, 0);
							// Each cell is 4096 units wide, so cell (x, z) is placed at (4096 * x,
							// 0, 4096 * z).
							sceneObjects[i].setTranslation(4096 * graphicPlacements[j + 1], 0, 4096 * graphicPlacements[j + 2]);
						}
						else {

							SceneNode hold = new FigureNode(figures[graphicPlacements[j]], 3000);
							hold.setRotation(0, (-graphicPlacements[j + 3]) * 1024, 0);
							hold.setTranslation(4096 * graphicPlacements[j + 1], 0, 4096 * graphicPlacements[j + 2]);
							// A second placement in the same cell is added through addChild, and
							// its return value replaces the cell's node.
							sceneObjects[i] = sceneObjects[i].addChild(hold);
						}
					}
				}
			}
			// The grid takes the scene nodes, the per-cell collision indices and the collision
			// sets, and does the stage rendering.
			stageRenderer = new SpatialGrid(sceneObjects, collisionGrid, collisionSets, mapSize[0], mapSize[1], 2);

			// Create sky
			skyFigure = new Figure(ResourceLoader.open(skyAssets[0]));
			skyTexture = new Texture(ResourceLoader.open(skyAssets[1]), true);
			skyFigure.setTexture(skyTexture);
			skyObject = new DrawFigureNode(skyFigure);

			// Parse arrays are no longer needed once the engine objects hold the data.
			clearParseData();
			System.gc();

			loaded = true;
		} catch (Exception e) {

			unload();
			System.gc();

			loaded = false;
			e.printStackTrace();
		}
	}

	/**
	 * Poses each animated figure at its current frame, then advances the frame by 1000 * delta and
	 * wraps it to 0 at the end of action 0.
	 */
	public static void updateAnimation(long delta) {

		if (loaded && animatedFigures != null) {

			for (int i = 0; i < animatedFigures.length; i++) {

				animatedFigures[i].setPosture(actionTables[i], 0, animationFrames[i]);

				// The long result is narrowed to int by the compound assignment. Example: frame
				// 4000 with delta 2 becomes 6000.
				animationFrames[i] += 1000L * delta;
				if (animationFrames[i] >= actionTables[i].getNumFrames(0))
					animationFrames[i] = 0;
			}
		}
	}

	public static void render(CameraBase camera, Graphics3D g3D, Effect3D eff) {

		if (loaded) {

			// Flushing after the sky draws it before the grid's nodes.
			skyObject.render(camera, g3D, eff);
			g3D.flush();

			stageRenderer.render(camera, g3D, eff);
		}
	}

	/**
	 * Gives every trailing and follow camera the same target and the player's center as offset.
	 * Shared cameras are simply set once per cell they occupy.
	 */
	public static void setCameraTarget(SceneNode target, Character player) {

		for (int i = 0; i < cameras.length; i++) {

			if (cameras[i] instanceof TrailingCamera) {

				((TrailingCamera) cameras[i]).setTarget(target);
				((TrailingCamera) cameras[i]).setOffset(player.getCenter());
			}
			if (cameras[i] instanceof FollowCamera) {

				((FollowCamera) cameras[i]).setTarget(target);
				((FollowCamera) cameras[i]).setOffset(player.getCenter());
			}
		}
	}

	/**
	 * Maps world x and z to a cell by adding 2048 and shifting right by 12 (dividing by 4096).
	 * Example: x 5000, z 100 with width 12 gives cell 1 + 0 * 12 = 1. Indices past the end are
	 * clamped to the last camera.
	 */
	public static CameraBase cameraAt(int x, int z) {

		return cameras[Math.min(((x + 2048) >> 12) + (((z + 2048) >> 12) * mapSize[0]), cameras.length - 1)];
	}

	/**
	 * Releases every loaded resource through unload.
	 */
	public static void reset() {

		unload();
	}
}
