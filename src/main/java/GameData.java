/*
 * Keeps the game's shared state in static fields and stores the user settings as one record in a
 * record store named "SpeedSpirit". saveSettings writes, through a DataOutputStream, two UTF
 * strings, three booleans, one long per bestTimes slot, a short and an int. loadSettings reads
 * record 1 back in exactly that order. saveSettings deletes and recreates the store first, so the
 * new record is the store's first and only record. Both methods end with closeStore, which
 * releases a store that an exception left open.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import engine.Flagged;
import engine.Navigator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameData {

	public static final boolean ENABLE_SOUND = false;
	public static final boolean ENABLE_VIBRATION = false;
	public static final boolean ENABLE_LOG = false;
	public static final boolean ENABLE_DEMO = false;

	public static String userName = "";
	public static String userPassword = "";
	public static boolean musicEnabled = false;
	public static boolean soundEnabled = true;
	public static boolean vibrationEnabled = true;
	/**
	 * The length of this array fixes how many longs each saved record holds. If it changes,
	 * loadSettings reads older records out of step with how they were written.
	 */
	public static long[] bestTimes = new long[6];
	public static short level = 0;
	public static int language = 0;
	public static int selectedLevel;
	public static LocaleStrings texts;
	public static Font font;
	public static Graphics graphics;
	public static Graphics3D graphics3D;
	public static Effect3D effect3D;
	public static int screenWidth;
	public static int screenHeight;
	public static int screenHalfHeight;
	public static SoundPlayer soundPlayer;
	public static Navigator navigator;
	public static Flagged[] screens;
	public static final int LANG_TU = 0;
	public static final int LANG_EN = 1;
	public static final int LANG_FR = 2;
	public static final int LANG_IT = 3;
	public static final int LANG_ES = 4;

	protected static RecordStore store = null;

	public static void loadSettings() {
		try {
			store = RecordStore.openRecordStore("SpeedSpirit", false);
			store.closeRecordStore();
		} catch (javax.microedition.rms.RecordStoreException e) {
		}
		try {
			store = RecordStore.openRecordStore("SpeedSpirit", false);
			// If the store does not exist, the open throws. The catch then leaves every field at
			// its current value. If an IOException stops the read partway, the fields read before
			// it keep their new values and the rest keep their old ones.
			byte[] input = store.getRecord(1);
			ByteArrayInputStream bi = new ByteArrayInputStream(input);
			DataInputStream ds = new DataInputStream(bi);
			userName = ds.readUTF();
			userPassword = ds.readUTF();
			musicEnabled = ds.readBoolean();
			soundEnabled = ds.readBoolean();
			vibrationEnabled = ds.readBoolean();
			for (int i = 0; i < bestTimes.length; i++)
				bestTimes[i] = ds.readLong();
			level = ds.readShort();
			language = ds.readInt();
			ds.close();
			bi.close();
			store.closeRecordStore();
			// store is set to null only on the success path, so closeStore closes it only after a
			// failure.
			store = null;
		} catch (RecordStoreException ex) {
		} catch (java.io.IOException e) {
		}
		closeStore();
	}

	/** Closes the store left open when a read or write failed partway. */
	private static void closeStore() {
		try {
			if (store != null)
				store.closeRecordStore();
		} catch (RecordStoreException e) {
		}
		store = null;
	}

	public static void saveSettings() {
		try {
			// A store that does not exist makes this throw, and the exception is ignored. Deleting
			// first keeps the store from piling up one extra record per save.
			RecordStore.deleteRecordStore("SpeedSpirit");
		} catch (RecordStoreException e1) {
		}
		try {
			store = RecordStore.openRecordStore("SpeedSpirit", true);
		} catch (RecordStoreException e2) {
		}
		ByteArrayOutputStream os = null;
		DataOutputStream oss = null;
		try {
			os = new ByteArrayOutputStream();
			oss = new DataOutputStream(os);
			oss.writeUTF(userName);
			oss.writeUTF(userPassword);
			oss.writeBoolean(musicEnabled);
			oss.writeBoolean(soundEnabled);
			oss.writeBoolean(vibrationEnabled);
			for (int i = 0; i < bestTimes.length; i++)
				oss.writeLong(bestTimes[i]);
			oss.writeShort(level);
			oss.writeInt(language);
			oss.close();
			os.close();
			// The record is taken from os after the streams are closed. Closing a
			// ByteArrayOutputStream keeps its buffer, so the bytes are still there.
			store.addRecord(os.toByteArray(), 0, os.toByteArray().length);
			store.closeRecordStore();
			store = null;
		} catch (java.io.IOException ex) {
		} catch (RecordStoreException e2) {
		}
		closeStore();
	}
}
