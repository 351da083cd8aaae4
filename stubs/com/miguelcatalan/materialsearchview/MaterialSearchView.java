/*
 * Imitates the library's search bar with a plain single-line EditText, shown and hidden without
 * animation.
 */
package com.miguelcatalan.materialsearchview;

/*
 * Stand-in for com.miguelcatalan:materialsearchview's MaterialSearchView, which no registry
 * here serves. It holds only the members the app's list screens call: a search bar that the
 * toolbar's menu item opens, with a text field (id resource "searchTextView" of the app) whose
 * typing is passed to OnQueryTextListener and which closeSearch hides and clears.
 */

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public class MaterialSearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    private final AppCompatEditText searchTextView;
    private OnQueryTextListener onQueryTextListener;
    private SearchViewListener searchViewListener;
    private boolean searchOpen;

    @SuppressLint("DiscouragedApi")
    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchTextView = new AppCompatEditText(context);
        searchTextView.setId(getResources().getIdentifier("searchTextView", "id", context.getPackageName()));
        searchTextView.setSingleLine(true);
        searchTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(searchTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);

        searchTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onQueryTextListener != null) onQueryTextListener.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (onQueryTextListener != null) {
                    // Submit only calls the listener here; the library ignores a blank query and,
                    // when there is no listener or it returns false, also closes the bar and
                    // clears the text.
                    return onQueryTextListener.onQueryTextSubmit(String.valueOf(searchTextView.getText()));
                }
                return false;
            }
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    // Tapping the menu item opens the search bar.
    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showSearch();
                return true;
            }
        });
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    private void showSearch() {
        searchOpen = true;
        setVisibility(VISIBLE);
        searchTextView.requestFocus();
        if (searchViewListener != null) searchViewListener.onSearchViewShown();
    }

    public void closeSearch() {
        if (!searchOpen) return;
        searchOpen = false;
        searchTextView.setText(null);
        searchTextView.clearFocus();
        setVisibility(GONE);
        if (searchViewListener != null) searchViewListener.onSearchViewClosed();
    }
}
