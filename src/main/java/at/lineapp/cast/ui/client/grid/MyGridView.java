package at.lineapp.cast.ui.client.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Tells its adapter when getView is called for measuring only, so no line is bound then.
 */
public class MyGridView extends GridView {

    private GridAdapter adapter;

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyAdapter(GridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // GridView measures its first item only when a dimension is unspecified
        boolean measuresItem = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;
        // An empty adapter gives no item to measure, so the flag stays unset.
        if (adapter != null && adapter.getCount() > 0 && measuresItem) {
            adapter.setIsMeasureCall();
        }
        // The flag must be set before this call, because the measuring getView happens inside it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
