package app.ui;

/**
 * Texts by index. Widgets read them at layout, so a change shows after the next layout.
 */
public interface TextSource {
    String get(int index);
}
