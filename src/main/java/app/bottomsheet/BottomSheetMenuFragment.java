/*
 * Base for bottom-sheet dialogs that show a vertical menu list. onCreateView inflates the sheet
 * and wires its RecyclerView with the adapter and item decoration that the subclass supplies
 * through its two abstract factory methods. The list reference is held only between onCreateView
 * and onDestroyView.
 */
package app.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valreren.app.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public abstract class BottomSheetMenuFragment extends BottomSheetDialogFragment {
    private RecyclerView menuList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.next_bottom_sheet_bottom_sheet_menu_dialog_fragment, container, false);
        menuList = view.findViewById(R.id.menu_list);
        menuList.setAdapter(createAdapter());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        menuList.setLayoutManager(layoutManager);
        // Fixed size tells RecyclerView that item changes never resize the list itself, so it can
        // skip relaying out the sheet.
        menuList.setHasFixedSize(true);
        menuList.addItemDecoration(createItemDecoration());
        return view;
    }

    /**
     * Called on every view creation, so a recreated view gets a fresh adapter.
     */
    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract RecyclerView.ItemDecoration createItemDecoration();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference lets the destroyed view hierarchy be collected while the fragment
        // object itself lives on.
        menuList = null;
    }
}
