import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.ui.ActionListener;
import app.ui.ButtonGroup;
import app.ui.ItemListener;
import app.ui.LabelWithValues;
import app.ui.NullActionListener;
import app.ui.SelectableWidget;
import app.ui.TextSource;
import app.ui.TimedItem;

/** The menu's focus (app.ui ButtonGroup and ItemListener): locked entries can't take the focus or fire; rows cut texts to their room. */
public class MenuRulesTest {

    static String fired = "";

    /** An entry that records its name when fired; unlocked while name <= unlocked. */
    static class Entry extends SelectableWidget {
        Entry(final String name, final String[] unlocked) {
            super(new ActionListener() {
                public void perform() { fired += name; }
                public boolean isEnabled() { return name.compareTo(unlocked[0]) <= 0; }
            });
        }
        public int getX() { return 0; }
        public int getY() { return 0; }
        public void setX(int x) { }
        public void setY(int y) { }
        public int getWidth() { return 0; }
        public int getHeight() { return 0; }
        public boolean isVisible() { return true; }
    }

    /** Page 0 holds one entry per letter of names, top to bottom. */
    static ButtonGroup menu(String names, String[] unlocked) {
        ItemListener page = new ItemListener();
        for (int i = 0; i < names.length(); i++)
            page.add(new Entry(names.substring(i, i + 1), unlocked));
        ButtonGroup menu = new ButtonGroup();
        menu.add(page);
        menu.layout();
        return menu;
    }

    static void fire(ButtonGroup menu) {
        menu.activate();
        menu.draw();
    }

    @Test
    public void focusMovesOverUnlockedEntriesOnly() {
        String[] unlocked = {"b"};
        ButtonGroup menu = menu("azbcd", unlocked);
        fired = "";
        fire(menu);
        menu.focusNext();            // over the locked z
        fire(menu);
        menu.focusNext();            // c and d are locked: the focus stays on b
        fire(menu);
        menu.focusPrevious();
        menu.focusPrevious();        // already on the first
        fire(menu);
        assertEquals("abba", fired);

        unlocked[0] = "d";           // c and d unlocked after a race; laid out again when shown
        menu.setPage(0);
        menu.focusNext();
        menu.focusNext();
        menu.focusNext();
        fire(menu);
        assertEquals("abbad", fired);
    }

    /** The focus starts on the first unlocked entry and leaves one that got locked; a locked entry never fires. */
    @Test
    public void focusStartsOnFirstUnlockedAndLeavesLockedOnes() {
        String[] unlocked = {"c"};
        ButtonGroup menu = menu("zca", unlocked);
        fired = "";
        fire(menu);
        unlocked[0] = "b";
        menu.setPage(0);
        fire(menu);
        unlocked[0] = "";
        fire(menu);
        assertEquals("ca", fired);
    }

    public static class NarrowRows implements Runnable {
        public void run() {
            Graphics g = Image.createImage(176, 20).getGraphics();
            g.setClip(0, 0, 40, 20);
            LabelWithValues rank = new LabelWithValues("1", g, new NullActionListener());
            rank.setValues("somebody", "0:12.34");
            assertEquals("", rank.middleText);
            TimedItem level = new TimedItem(new TextSource() {
                public String get(int index) { return "Small ring"; }
            }, 0, new long[1], 0, true, g, new NullActionListener());
            level.setWidth(40);
            level.layout(null);
        }
    }

    /** A ranking row or level entry with less room than "..." shows no text rather than failing. */
    @Test
    public void rowsWithoutRoomShowNoText() throws Exception {
        InGame.run(NarrowRows.class);
    }
}
