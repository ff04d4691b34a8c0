import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.ButtonGroup;
import app.ui.ItemListener;
import app.ui.LabelWithValues;
import app.ui.NullActionListener;

/** The online session (GameSession): reply codes, the count of outstanding requests, ranking rows, news. */
public class SessionRulesTest {

    @BeforeClass
    public static void texts() {
        GameData.language = GameData.LANG_EN;
        GameData.texts = new LocaleStrings();
        GameData.texts.load(GameData.LANG_EN);
    }

    /** A session whose registration is waiting for its reply. */
    static GameSession pending() {
        GameSession s = new GameSession(null, null);
        s.register("ann", "pw");
        return s;
    }

    @Test
    public void loginRepliesConnectOrShowTheirMessage() {
        int[][] codeText = {{101, 35}, {102, 36}, {103, 41}, {117, 38}};
        for (int[] c : codeText) {
            GameSession s = pending();
            s.handleKey(c[0]);
            assertEquals("code " + c[0], GameData.texts.get(c[1]), s.statusText);
            assertEquals(GameSession.FLAG_MESSAGE, s.flags);
            assertEquals(0, s.pendingRequests);
        }
        GameSession s = pending();
        s.handleKey(0);
        assertEquals(GameSession.FLAG_CONNECTED, s.flags);
        assertEquals(0, s.pendingRequests);
    }

    /** One request at a time; replies count down to zero, an abort drops all; a late login reply after cancel doesn't connect. */
    @Test
    public void pendingCountBlocksSendsUntilReplied() {
        GameSession s = pending();
        s.handleKey(0);
        s.send(1000, new byte[1]);
        s.send(2000, new byte[1]);
        assertEquals(1, s.pendingRequests);
        s.onReply(0, "1");
        s.onReply(0, "1");
        assertEquals(0, s.pendingRequests);

        s.fetchRecording("7", "room");
        assertFalse(s.hasData());
        assertEquals(1, s.pendingRequests);
        byte[] recording = {1, 2};
        s.onReceive(0, recording);
        assertTrue(s.hasData());
        assertEquals(0, s.pendingRequests);
        s.onReceive(0, recording); // a second reply with data keeps it, and shows no message
        assertTrue(s.hasData());
        assertEquals(0, s.flags & GameSession.FLAG_MESSAGE);
        s.fetchRecording("7", "room");  // the same recording again: kept, no request
        assertTrue(s.hasData());
        assertEquals(0, s.pendingRequests);
        s.fetchRecording("8", "room");
        assertFalse(s.hasData());
        assertEquals(null, s.getLastData());
        s.onStatus(202, 0);
        assertEquals(0, s.pendingRequests);
        assertTrue((s.flags & GameSession.FLAG_ABORTED) != 0);

        s = pending();
        s.disconnect();
        s.handleKey(0);
        assertFalse(s.isConnected());
        assertEquals(0, s.pendingRequests);
    }

    static class Row extends LabelWithValues {
        Row() {
            super("", null, new NullActionListener());
        }

        public void setTitle(String rank, String id) {
            title = rank;
            description = id;
        }

        public void setValues(String name, String time) {
            middleText = name;
            rightText = time;
        }
    }

    /** Entries (id, rank, name, ms) fill the rows from the last one up; times show as m:ss.hh. */
    @Test
    public void rankingRowsShowRankNameAndTime() {
        Row[] rows = {new Row(), new Row(), new Row()};
        ButtonGroup menu = new ButtonGroup();
        for (int i = 0; i < 3; i++)
            menu.add(new ItemListener());
        GameSession s = pending();
        s.handleKey(0);
        s.queryRanking("room", rows, menu);
        s.onResults(0, new String[] {"11", "1", "ann", "83456", "12", "2", "bob", "605004"});
        assertArrayEquals(new String[] {"1", "11", "ann", "1:23.45"}, new String[] {rows[2].title, rows[2].description, rows[2].middleText, rows[2].rightText});
        assertArrayEquals(new String[] {"2", "12", "bob", "10:05.00"}, new String[] {rows[1].title, rows[1].description, rows[1].middleText, rows[1].rightText});
        assertEquals(2, menu.getSelected());
        assertEquals(0, s.pendingRequests);
    }

    /** A record announcement (114) becomes the newest of four news lines; the oldest drops out. */
    @Test
    public void newsTickerKeepsLastFourRecords() {
        GameSession s = pending();
        for (int i = 1; i <= 5; i++) {
            Hashtable news = new Hashtable();
            news.put(new Byte((byte) 0x0B), "#" + i);
            s.onHistory(114, news);
            s.onHistory(0, new Hashtable());
        }
        assertArrayEquals(new String[] {"#2", "#3", "#4", "#5"}, s.history);
        assertTrue(s.historyChanged);
    }
}
