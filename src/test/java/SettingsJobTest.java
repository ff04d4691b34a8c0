import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 8 and 9: exit from the title menu saves the settings, and the next start reads them. */
public class SettingsJobTest {

    @Test
    public void exitSavesTheSettingsAndStartReadsThem() throws Exception {
        GameHarness.start();
        // Options: sound off, then English from the language list.
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.SOFT_LEFT);
        // Exit is the last entry.
        for (int i = 0; i < 4; i++)
            GameHarness.press(GameHarness.DOWN);
        // The MIDlet is gone before the key comes up.
        GameHarness.down(GameHarness.FIRE);
        GameHarness.waitFor("the exit", 5000, () -> (Boolean) GameHarness.get(GameHarness.midlet(), "destroyed"));
        GameHarness.waitFor("the saved settings", 5000, () -> {
            String[] names = RecordStore.listRecordStores();
            return names != null && RecordStore.openRecordStore(names[0], false).getNumRecords() == 1;
        });

        RecordStore store = RecordStore.openRecordStore("SpeedSpirit", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        in.readUTF();
        in.readUTF();
        in.readBoolean();
        assertFalse("sound off", in.readBoolean());
        assertTrue("vibration untouched", in.readBoolean());
        for (int i = 0; i < 6; i++)
            assertEquals(0, in.readLong());
        assertEquals(0, in.readShort());
        assertEquals("English", 1, in.readInt());

        // The next start reads the record back into the settings.
        GameHarness.set("GameData.soundEnabled", true);
        GameHarness.set("GameData.language", 0);
        GameHarness.call(GameHarness.type("GameData"), "loadSettings");
        assertEquals(false, GameHarness.get("GameData.soundEnabled"));
        assertEquals(1, GameHarness.get("GameData.language"));
    }
}
