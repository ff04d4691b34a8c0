package engine;

/** Something that can end the program (the MIDlet). */
public interface Exitable {
    void quit();
}
