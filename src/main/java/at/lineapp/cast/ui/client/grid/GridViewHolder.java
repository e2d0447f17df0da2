/*
 * Holds the views of one grid cell. GridAdapter fills it once when a cell is inflated and stores
 * it as the cell's tag, so reused cells skip the view lookups.
 */
package at.lineapp.cast.ui.client.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import at.lineapp.cast.ui.controls.RequestingListenOnlyView;
import at.lineapp.cast.ui.controls.RequestingPermanentView;

public class GridViewHolder {
    public TextView name;
    public ImageView state;
    public ImageView avatar;
    public ViewGroup background;
    public RequestingPermanentView perma;
    public RequestingListenOnlyView listenOnly;
    public View selected;
    public View root;
    public View permaAnimation;
    public SeekBar volumebar;
}
