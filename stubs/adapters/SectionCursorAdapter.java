// Stand-in for the section cursor adapter library (adapters.SectionCursorAdapter), which no
// registry here serves. A CursorAdapter that puts a header row before each run of rows that share
// a section key, with the members that LogsCursorAdapter calls and overrides.
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import java.util.ArrayList;

public abstract class SectionCursorAdapter extends CursorAdapter {
    /** The cursor position of a header row, which has no row in the cursor. */
    public static final int NO_CURSOR_POSITION = -99;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    /** For each list position: the cursor position, or NO_CURSOR_POSITION for a header. */
    private final ArrayList<Integer> cursorPositions = new ArrayList<>();
    /** For each list position: the section key of a header row, or null for an item row. */
    private final ArrayList<Object> headerKeys = new ArrayList<>();

    public SectionCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        buildSections();
    }

    protected abstract Object getSectionKey(Cursor cursor);

    protected abstract View newSectionHeaderView(Context context, Object key, ViewGroup parent);

    protected abstract void bindSectionHeader(View view, Context context, int position, Object key);

    protected abstract View newItemView(Context context, Cursor cursor, ViewGroup parent);

    protected abstract void bindItemView(View view, Context context, Cursor cursor);

    private void buildSections() {
        cursorPositions.clear();
        headerKeys.clear();
        Cursor cursor = getCursor();
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        Object previous = null;
        for (int i = 0; cursor.moveToPosition(i); i++) {
            Object key = getSectionKey(cursor);
            if (i == 0 || !key.equals(previous)) {
                cursorPositions.add(NO_CURSOR_POSITION);
                headerKeys.add(key);
                previous = key;
            }
            cursorPositions.add(i);
            headerKeys.add(null);
        }
    }

    /** The cursor row shown at a list position, or NO_CURSOR_POSITION for a header. */
    public int toCursorPosition(int listPosition) {
        return cursorPositions.get(listPosition);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = super.swapCursor(newCursor);
        buildSections();
        return old;
    }

    @Override
    public void notifyDataSetChanged() {
        buildSections();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cursorPositions.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return headerKeys.get(position) != null ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public Object getItem(int position) {
        Object key = headerKeys.get(position);
        return key != null ? key : super.getItem(cursorPositions.get(position));
    }

    @Override
    public long getItemId(int position) {
        return headerKeys.get(position) != null ? 0 : super.getItemId(cursorPositions.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object key = headerKeys.get(position);
        if (key != null) {
            View header = convertView != null ? convertView : newSectionHeaderView(parent.getContext(), key, parent);
            bindSectionHeader(header, parent.getContext(), position, key);
            return header;
        }
        Cursor cursor = getCursor();
        cursor.moveToPosition(cursorPositions.get(position));
        View item = convertView != null ? convertView : newItemView(parent.getContext(), cursor, parent);
        bindItemView(item, parent.getContext(), cursor);
        return item;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return newItemView(context, cursor, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindItemView(view, context, cursor);
    }
}
