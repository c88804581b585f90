package app.bottomsheet;

/**
 * A bottom sheet menu row with the id its click listener switches on.
 */
public class MenuItem2 implements BottomSheetMenuItem {
    private final int id;
    private final String title;

    public MenuItem2(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
