/*
 * Loads the 47 UI strings of one language from a resource file and serves them by index. load
 * picks the file by language number and reads the strings in id order with readUTF. If anything
 * fails, it fills every slot with an error marker instead, so after a load call get returns a
 * string for any valid id. The strings and the language are static, so every instance shares the
 * language loaded last.
 */
import app.ui.TextSource;

import java.io.DataInputStream;
import java.io.InputStream;

public class LocaleStrings implements TextSource {
    // language ids, matching the cases in load
    public static final int TEXT_GROUP_B_0 = 0, TEXT_GROUP_B_1 = 1, TEXT_GROUP_B_2 = 2,
        TEXT_GROUP_B_3 = 3, TEXT_GROUP_B_4 = 4, TEXT_GROUP_B_5 = 5;

    private static final int TEXT_COUNT = 47;

    // text IDs used for UI
    public static final int TEXT_ID_0 = 0, TEXT_ID_1 = 1, TEXT_ID_2 = 2, TEXT_ID_3 = 3,
        TEXT_ID_4 = 4, TEXT_ID_5 = 5, TEXT_ID_6 = 6, TEXT_ID_7 = 7,
        TEXT_ID_8 = 8, TEXT_ID_9 = 9, TEXT_ID_10 = 10, TEXT_ID_11 = 11,
        TEXT_ID_12 = 12, TEXT_ID_13 = 13, TEXT_ID_14 = 14, TEXT_ID_15 = 15,
        TEXT_ID_16 = 16, TEXT_ID_17 = 17, TEXT_ID_18 = 18, TEXT_ID_19 = 19,
        TEXT_ID_20 = 20, TEXT_ID_21 = 21, TEXT_ID_22 = 22, TEXT_ID_23 = 23,
        TEXT_ID_24 = 24, TEXT_ID_25 = 25, TEXT_ID_26 = 26, TEXT_ID_27 = 27,
        TEXT_ID_28 = 28, TEXT_ID_29 = 29, TEXT_ID_30 = 30, TEXT_ID_31 = 31,
        TEXT_ID_32 = 32, TEXT_ID_33 = 33, TEXT_ID_34 = 34, TEXT_ID_35 = 35,
        TEXT_ID_36 = 36, TEXT_ID_37 = 37, TEXT_ID_38 = 38, TEXT_ID_39 = 39,
        TEXT_ID_40 = 40, TEXT_ID_41 = 41, TEXT_ID_42 = 42, TEXT_ID_43 = 43,
        TEXT_ID_44 = 44, TEXT_ID_45 = 45, TEXT_ID_46 = 46;

    private static String[] strings = new String[TEXT_COUNT];
    private static int language = 0;

    public void load(int lang) {
        language = lang;
        InputStream stream = null;
        try {
            // An id outside 0 to 5 leaves stream null, the first read throws, and the error marker
            // is used.
            switch(language) {
                case 0: stream = getClass().getResourceAsStream("/lang/ru.lang"); break;
                case 1: stream = getClass().getResourceAsStream("/lang/gb.lang"); break;
                case 2: stream = getClass().getResourceAsStream("/lang/fr.lang"); break;
                case 3: stream = getClass().getResourceAsStream("/lang/it.lang"); break;
                case 4: stream = getClass().getResourceAsStream("/lang/es.lang"); break;
                case 5: stream = getClass().getResourceAsStream("/lang/de.lang"); break;
            }
            DataInputStream input = new DataInputStream(stream);
            // The file must hold at least TEXT_COUNT entries in id order. A short file throws
            // partway through, and the catch then overwrites all slots, including those already
            // read.
            for(int i = 0; i < strings.length; i++) {
                strings[i] = input.readUTF();
            }
            input.close();
        } catch (Exception e) {
            for(int i = 0; i < strings.length; i++) {
                strings[i] = "<ERROR|LANG>";
            }
        }
    }

    /**
     * There is no range check, so ids must be from 0 to 46.
     */
    public String get(int i) {
        return strings[i];
    }

    public int getLanguage() {
        return language;
    }
}
