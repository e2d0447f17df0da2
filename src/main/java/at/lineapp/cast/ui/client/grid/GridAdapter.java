/*
 * Shows one grid cell per paired client, keeps a selection cursor that moves between cells, and
 * forwards push-to-talk toggles to the selected cell. The list of lines changes only through bus
 * events received between onStart and onStop: a client reaching PAIRED gets a line, and a client
 * in any other state loses its line. The cursor wraps at both ends and keeps stepping past cells
 * whose client is disabled. getView inflates or reuses a cell, caches its views in a
 * GridViewHolder, and leaves filling the cell to the Line itself.
 */
package at.lineapp.cast.ui.client.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import at.lineapp.cast.R;
import at.lineapp.cast.activities.LineActivity;
import at.lineapp.cast.analytics.TrackingEvents;
import at.lineapp.cast.ui.client.Line;
import at.lineapp.cast.ui.client.LineBase;
import at.lineapp.cast.ui.client.LineFactory;
import at.lineapp.cast.ui.controls.RequestingListenOnlyView;
import at.lineapp.cast.ui.controls.RequestingPermanentView;
import at.lineapp.cast.utils.threading.ThreadUtils;
import at.lineapp.lineapplib.bus.ClientBus;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.statemachine.ConnectionState;
import at.lineapp.lineapplib.events.ConnectionStateChangedEvent;
import at.lineapp.lineapplib.events.HelloMessageReceivedEvent;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GridAdapter extends BaseAdapter {
    private static final Logger log = LoggerFactory.getLogger(GridAdapter.class);
    private static final boolean keepPlaces = false;
    /**
     * Set by setIsMeasureCall; the next getView then inflates or reuses a cell without binding
     * data to it, and clears the flag again.
     */
    private boolean isMeasure = false;
    /**
     * Entries may be null. getView shows a null entry as a blank cell, and a newly paired client
     * takes the first null slot before the list grows.
     */
    private ArrayList<Line> lines;
    private boolean registeredForEvents;
    private int viewHeight;
    private LineActivity activity;
    private boolean selectedMode;
    /**
     * Index into lines, or -1 before the first selection. It is only shown as a highlight once
     * selectedMode is on.
     */
    private int selectedLine;

    public GridAdapter(LineActivity act, int height, int columnWidth) {
        lines = new ArrayList<>();
        registeredForEvents = false;
        this.viewHeight = height;

        activity = act;
        selectedMode = false;
        selectedLine = -1;
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the position shifted by one, so the first cell has id 1.
        return position + 1;
    }

    private void activateSelectedMode() {
        selectedMode = true;
    }

    /**
     * Wraps at both ends. With 3 lines, selectedLine 2 and NEXT gives 0, and selectedLine 0 and
     * PREVIOUS gives 2. From -1, NEXT gives 0 and PREVIOUS gives 2. CURRENT leaves the index as it
     * is. Returns false only when the line it lands on has a disabled client.
     */
    private boolean fixSelectedLineIndex(SelectedMode selectedMode) {
        int next = selectedLine + 1;
        int prev = selectedLine - 1;

        if (selectedMode == SelectedMode.NEXT) {
            if (next >= getCount())
                selectedLine = 0;
            else
                selectedLine++;
        }

        if (selectedMode == SelectedMode.PREVIOUS) {
            if (prev < 0)
                selectedLine = getCount() - 1;
            else
                selectedLine--;
        }

        return checkIfSelectedLineIsDisabledAndJump();
    }

    private boolean checkIfSelectedLineIsDisabledAndJump() {
        LineBase selected = getSelectedLine();

        // Only entries whose runtime class is exactly Line are checked. A null selection, a
        // subclass or a line without a client counts as selectable.
        if (selected != null && selected.getClass() == Line.class) {
            Line one = (Line) selected;

            if (one != null) {
                Client c = one.getClient();
                if (c != null) {
                    if (c.isDisabled()) {
                        log.debug("should jump");
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Steps again in the same direction until it lands on a selectable line, and stops where it is
     * when every line is disabled. CURRENT on a disabled line recurses via PREVIOUS.
     */
    public void selectLine(SelectedMode selectedMode) {
        // Kept only so the log can show the move from the old index to the new one.
        final int from = selectedLine;
        activateSelectedMode();
        // move selected line
        if (fixSelectedLineIndex(selectedMode)) {
            // notifyDataSetChanged is run on the UI thread so the grid redraws with the new
            // highlight.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                    log.debug("selected line change from {} to {}", from, selectedLine);
                    getSelectedLine();
                }
            });
        } else {
            // Any null line or line without a client makes this false. An empty list leaves it
            // true, so selection stops instead of recursing forever.
            boolean allDisabled = true;
            for (Line line : lines) {
                allDisabled &= line != null && line.getClient() != null && line.getClient().isDisabled();
            }
            if (allDisabled) {
                return;
            }
            if (selectedMode == SelectedMode.NEXT) {
                selectLine(SelectedMode.NEXT);
                return;
            }
            selectLine(SelectedMode.PREVIOUS);
        }
    }

    private LineBase getSelectedLine() {
        // Copies the lines into a LineBase list. An index outside the list, such as -1 before the
        // first selection, is caught and yields null.
        ArrayList<LineBase> allLines = new ArrayList<>();

        allLines.addAll(lines);

        LineBase base = null;
        if (allLines.size() > 0) {
            try {
                base = allLines.get(selectedLine);
            } catch (Exception e) {
                // selected index may be out of range
            }
        }

        return base;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        // A cell tagged "empty" is a plain View with no holder, so it is inflated anew rather than
        // cast to GridViewHolder.
        if (convertView == null || convertView.getTag().equals("empty")) {
            convertView = activity.getLayoutInflater().inflate(R.layout.line_grid_item, parent, false);

            // Each cell gets the fixed height passed to the constructor, whatever the grid's row
            // measurement would give.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
            convertView.setLayoutParams(params);

            holder = new GridViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.grid_tv_name);
            holder.state = (ImageView) convertView.findViewById(R.id.grid_img_circle);
            holder.background = (ViewGroup) convertView.findViewById(R.id.grid_background);
            holder.perma = (RequestingPermanentView) convertView.findViewById(R.id.grid_request_perma);
            holder.listenOnly = (RequestingListenOnlyView) convertView.findViewById(R.id.grid_request_listenOnly);
            holder.selected = convertView.findViewById(R.id.grid_selected);
            holder.root = convertView;
            holder.permaAnimation = convertView.findViewById(R.id.grid_progress_animation_container);
            holder.avatar = (ImageView) convertView.findViewById(R.id.grid_img_avatar);
            holder.volumebar = (SeekBar) convertView.findViewById(R.id.grid_volumeSeekBar);
            // range from 0 to Sqrt(2)*100
            holder.volumebar.setMax((int)(Math.sqrt(2) * 100));

            convertView.setTag(holder);
        }
        else {
            holder = (GridViewHolder) convertView.getTag();
        }

        if (!isMeasure) {

            final Line c;

            boolean selected = false;
            // A cell is highlighted only once selection mode is on and its position equals
            // selectedLine.
            if (selectedMode) {
                if (position == selectedLine) {
                    selected = true;
                }
            }

            if (position <= lines.size()) {
                c = lines.get(position);
                if (c != null) {
                    c.setGridViewHolder(holder, selected);
                } else {
                    // A null entry gets a new blank View of the same height, tagged "empty" so the
                    // next getView for this cell inflates a real layout again.
                    convertView = new View(activity);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
                    convertView.setLayoutParams(params);
                    convertView.setTag("empty");
                }
            }
        }

        // Cleared after every call, so setIsMeasureCall skips the binding of exactly one cell.
        isMeasure = false;

        return convertView;
    }

    @Subscribe
    public void onHelloMessageChanged(HelloMessageReceivedEvent h) {
        // A hello message only triggers a redraw, so each Line can show whatever it now holds. Any
        // exception from the redraw is swallowed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    notifyDataSetChanged();
                } catch (Exception e) {

                }
            }
        });
    }

    @Subscribe
    public void onConnectionStateChanged(final ConnectionStateChangedEvent state) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The event payload is taken to be a Client. Clients without a UUID are ignored
                // entirely.
                Client c = (Client) state.get();
                UUID uuid = c.getUUID();

                if (uuid != null) {

                    // For PAIRED: a UUID that already has a line only triggers a redraw, otherwise
                    // the client fills the first null slot or is appended. Any other state removes
                    // the line with that UUID.
                    if (c.getState().equals(ConnectionState.PAIRED)) {
                        log.warn("client " + c.getName() + " state " + c.getState() + " size " + lines.size());

                        for (Line it : lines) {
                            if (it != null && uuid.equals(it.getUUID())) {
                                // already exists with UUID
                                notifyDataSetChanged();
                                return;
                            }
                        }

                        ListIterator<Line> iterator = lines.listIterator();

                        Line next;
                        while (iterator.hasNext()) {
                            next = iterator.next();
                            log.warn("client: " + next);

                            if (next == null) {
                                iterator.set(LineFactory.createLine(activity, c));

                                TrackingEvents.mgmt_lineChanged(lines.size());

                                notifyDataSetChanged();
                                return;
                            }
                        }

                        lines.add(LineFactory.createLine(activity, c));

                        log.warn("added new gridItem");

                        TrackingEvents.mgmt_lineChanged(lines.size());

                        notifyDataSetChanged();
                    } else {
                        ListIterator<Line> i = lines.listIterator();

                        Line next;
                        while (i.hasNext()) {
                            next = i.next();
                            if (next != null && uuid.equals(next.getUUID())) {
                                // nextIndex() is one past the element just returned, so
                                // subtracting one gives the removed line's index.
                                int index = i.nextIndex() - 1;
                                // Removing shifts later lines down by one, so a selection behind it
                                // moves down too and stays on its line.
                                i.remove();
                                if (index < selectedLine) {
                                    selectedLine--;
                                }

                                TrackingEvents.mgmt_lineChanged(lines.size());

                                notifyDataSetChanged();
                                return;
                            }
                        }
                    }

                    // Reached after appending a new line, or when a client that is not paired had
                    // no line. The early returns for duplicates, filled slots and removals skip
                    // it.
                    activity.toggleNoStreamsAvailableInfo();
                }
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Call just before a layout pass that only measures, so that pass does not bind line data into
     * the cell.
     */
    public void setIsMeasureCall() {
        isMeasure = true;
    }

    /**
     * Forwards to the selected line; does nothing when the index points at no line.
     */
    public void togglePTT() {
        LineBase selectedLine = getSelectedLine();
        if (selectedLine != null) {
            selectedLine.togglePTT();
        }
    }

    /**
     * Synchronized together with the flag, so repeated calls register with the bus only once.
     */
    public synchronized void onStart() {
        if (!registeredForEvents) {
            ClientBus.instance().register(this);

            registeredForEvents = true;
        }
    }

    /**
     * Unregisters and drops all lines, so the grid stays empty until connection events add lines
     * again after the next onStart.
     */
    public synchronized void onStop() {
        if (registeredForEvents) {
            ClientBus.instance().unregister(this);

            registeredForEvents = false;

            lines.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * NEXT and PREVIOUS step the cursor by one with wrap-around. CURRENT keeps the index and only
     * rechecks it.
     */
    public enum SelectedMode {
        NEXT, PREVIOUS, CURRENT
    }
}
