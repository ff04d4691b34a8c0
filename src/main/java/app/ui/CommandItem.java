package app.ui;

/**
 * Action that switches the group to one page.
 */
public class CommandItem implements ActionListener {
    private ButtonGroup group;
    private int page;

    public CommandItem(ButtonGroup group, int page) {
        this.group = group;
        this.page = page;
    }

    public void perform() {
        group.setPage(page);
    }

    public boolean isEnabled() {
        return true;
    }
}
