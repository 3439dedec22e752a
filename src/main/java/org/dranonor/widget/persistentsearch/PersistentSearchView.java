/*
 * Draws a search panel built in code: a bar with a home button, a single-line EditText and a clear
 * button, above a ListView of suggestions. It stays GONE until openSearch, which shows it, sets
 * the editing flag, fills the list and brings up the keyboard; closeSearch undoes each step. While
 * editing, each text change is reported to the SearchListener and turned into a new list from the
 * SearchSuggestionsBuilder. Taps go first to the SearchListener, then to the item or option
 * callbacks set from outside.
 */
package org.dranonor.widget.persistentsearch;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A search bar that opens over the screen from a menu item. As the user types, it lists the
 * builder's suggestions; a tap on a row calls the item listener and a tap on its option button
 * the option listener. Back or cancelEditing closes it.
 */
public class PersistentSearchView extends LinearLayout {

    /**
     * Largest number of suggestions asked of the builder for each query.
     */
    private static final int MAX_SUGGESTIONS = 20;

    public interface HomeButtonListener {
        void onHomeButtonClick();
    }

    public interface SearchListener {
        void onSearchEditOpened();

        void onSearchEditClosed();

        boolean onSearchEditBackPressed();

        void onSearchExit();

        void onSearchTermChanged(String term);

        void onSearch(String query);

        boolean onSuggestion(SearchItem searchItem);

        void onSearchCleared();
    }

    public interface iOnPSEventItemClick<T> {
        void iOnPSEventItemClick(View view, T data, int pos);
    }

    public interface iOnPSEventOptionClick<T> {
        void iOnPSEventOptionClick(View view, T data, int pos);
    }

    private final EditText searchText;
    private final ArrayList<SearchItem> suggestions = new ArrayList<>();
    private final SuggestionAdapter suggestionAdapter;
    private HomeButtonListener homeButtonListener;
    private SearchListener searchListener;
    private SearchSuggestionsBuilder suggestionBuilder;
    private iOnPSEventItemClick<ContentModel> itemClickEvent;
    private iOnPSEventOptionClick<ContentModel> optionClickEvent;
    /**
     * True between openSearch and closeSearch; the text watcher ignores changes while it is false.
     */
    private boolean editing;
    /**
     * While null, openSearch shows the panel without the scale animation.
     */
    private View startView;

    public PersistentSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setVisibility(GONE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        TextView home = button("←");
        home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeButtonListener != null) {
                    homeButtonListener.onHomeButtonClick();
                }
            }
        });
        bar.addView(home);

        searchText = new EditText(context) {
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                // Only the release of Back is offered to the listener, and the key is consumed
                // only when the listener returns true, so otherwise the keyboard closes as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && searchListener != null && searchListener.onSearchEditBackPressed()) {
                    return true;
                }
                return super.onKeyPreIme(keyCode, event);
            }
        };
        searchText.setSingleLine(true);
        searchText.setHint("ค้นหาช่อง");
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // closeSearch clears this flag before it clears the text, so emptying the box on
                // close reports no term change and builds no list.
                if (!editing) {
                    return;
                }
                if (searchListener != null) {
                    searchListener.onSearchTermChanged(s.toString());
                }
                buildSuggestions(s.toString());
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, not only the search key, sends the whole text, and returning
                // true marks the action as handled.
                if (searchListener != null) {
                    searchListener.onSearch(v.getText().toString());
                }
                return true;
            }
        });
        bar.addView(searchText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView clear = button("✕");
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While editing, clearing the text runs the watcher, so the list is rebuilt for an
                // empty query before onSearchCleared is called.
                searchText.setText("");
                if (searchListener != null) {
                    searchListener.onSearchCleared();
                }
            }
        });
        bar.addView(clear);
        addView(bar);

        ListView list = new ListView(context);
        suggestionAdapter = new SuggestionAdapter(context, suggestions);
        list.setAdapter(suggestionAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match the suggestions list one to one, since the ListView has no
                // header rows.
                SearchItem item = suggestions.get(position);
                // A suggestion that the SearchListener handles by returning true is not passed to
                // the item callback.
                boolean handled = searchListener != null && searchListener.onSuggestion(item);
                if (!handled && itemClickEvent != null) {
                    itemClickEvent.iOnPSEventItemClick(view, item.getContent(), position);
                }
            }
        });
        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView button(String text) {
        TextView view = new TextView(getContext());
        // 14 dp turned into pixels: at density 2.0 the padding is 28 px on each side.
        int padding = Math.round(14 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(Color.rgb(33, 33, 33));
        view.setText(text);
        return view;
    }

    /** The rows of SearchItemAdapterBackUp with their option button wired. */
    private class SuggestionAdapter extends SearchItemAdapterBackUp {
        SuggestionAdapter(Context context, ArrayList<SearchItem> items) {
            super(context, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            final SearchItem item = getItem(position);
            // The listener is set on every call because rows are reused, so the captured item and
            // position must be those of the row now shown.
            row.findViewById(R.id.option).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (optionClickEvent != null) {
                        optionClickEvent.iOnPSEventOptionClick(v, item.getContent(), position);
                    }
                }
            });
            return row;
        }
    }

    public void setHomeButtonListener(HomeButtonListener homeButtonListener) {
        this.homeButtonListener = homeButtonListener;
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setSuggestionBuilder(SearchSuggestionsBuilder suggestionBuilder) {
        this.suggestionBuilder = suggestionBuilder;
    }

    public void setOnPSItemClickEvent(iOnPSEventItemClick<ContentModel> itemClickEvent) {
        this.itemClickEvent = itemClickEvent;
    }

    public void setOnPSOptionClickEvent(iOnPSEventOptionClick<ContentModel> optionClickEvent) {
        this.optionClickEvent = optionClickEvent;
    }

    /** The view the bar opens from, such as the search icon of a toolbar. */
    public void setStartPositionFromMenuItem(View menuItem) {
        this.startView = menuItem;
    }

    public boolean isEditing() {
        return editing;
    }

    public void openSearch() {
        if (startView != null) {
            // The grow animation starts from the horizontal center of the start view: x 600 and
            // width 96 give a pivot of 648.
            setPivotX(startView.getX() + startView.getWidth() / 2f);
            setScaleX(0f);
            animate().scaleX(1f).setDuration(200).start();
        }
        setVisibility(VISIBLE);
        // editing is set before the text is cleared, so from here on each change reaches the
        // watcher.
        editing = true;
        searchText.setText("");
        buildSuggestions("");
        searchText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchText, 0);
        if (searchListener != null) {
            searchListener.onSearchEditOpened();
        }
    }

    public void cancelEditing() {
        closeSearch();
    }

    public void closeSearch() {
        // Returns early when not open, so a second close fires no listener again.
        if (!editing) {
            return;
        }
        editing = false;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        searchText.setText("");
        suggestions.clear();
        suggestionAdapter.notifyDataSetChanged();
        setVisibility(GONE);
        if (searchListener != null) {
            // onSearchEditClosed comes before onSearchExit on every close that gets past the
            // check.
            searchListener.onSearchEditClosed();
            searchListener.onSearchExit();
        }
    }

    private void buildSuggestions(String query) {
        suggestions.clear();
        if (suggestionBuilder != null) {
            // The query is trimmed, so text of only spaces asks for the empty suggestions and
            // other text is searched without its outer spaces.
            suggestions.addAll(query.trim().isEmpty()
                    ? suggestionBuilder.buildEmptySearchSuggestion(MAX_SUGGESTIONS)
                    : suggestionBuilder.buildSearchSuggestion(MAX_SUGGESTIONS, query.trim()));
        }
        // The list is refilled in place and the adapter is told afterwards, also when no builder
        // is set and the list stays empty.
        suggestionAdapter.notifyDataSetChanged();
    }
}
