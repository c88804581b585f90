package app.bottomsheet;

/**
 * A row of a bottom sheet menu: what BottomSheetMenuAdapter shows is its title.
 */
public interface BottomSheetMenuItem {
    String getTitle();
}
