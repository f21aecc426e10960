/*
 * A grid of offers that measures itself to its full content height instead of scrolling. init must
 * be called before updateView, because it creates the adapter that updateView fills. The adapter
 * reuses ConnectedItemView cells, and each cell decides for itself whether to reload its icon.
 */
package com.cybeto.gamewall;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.cybeto.sdk.publisher.appoffer.AppOffer;

import java.util.List;

public class ConnectedView extends GridView
{

    /**
     * Null until init runs.
     */
    private ArrayAdapter<AppOffer> adapter;

    public ConnectedView(Context context)
    {
        super(context);
    }

    public ConnectedView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ConnectedView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void init(AdapterView.OnItemClickListener onItemClickListener)
    {
        setOnItemClickListener(onItemClickListener);

        // The layout id 0 is never used, because getView below inflates the cell itself.
        adapter = new ArrayAdapter<AppOffer>(getContext(), 0)
        {

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                ConnectedItemView itemView;

                // A cell is inflated only when the grid offers no recycled view. Otherwise the old
                // cell is rebound, and its own reference check decides whether the icon reloads.
                if (convertView == null)
                {
                    itemView = (ConnectedItemView) View.inflate(getContext(), R.layout.gamewall_grid_item, null);

                    itemView.init();
                }
                else
                {
                    itemView = (ConnectedItemView) convertView;
                }

                itemView.updateView(adapter.getItem(position));

                return itemView;
            }
        };

        setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // let the grid grow to its full height so all items are shown
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
    }

    public void updateView(List<AppOffer> data)
    {
        // With auto-notify off, clear and each add do not each refresh the grid; the single
        // notifyDataSetChanged at the end does that and turns auto-notify back on.
        adapter.setNotifyOnChange(false);

        adapter.clear();

        // A column count that is not an integer throws NumberFormatException.
        int gamesPerRow = Integer.parseInt(getResources().getString(R.string.bee7_gamewall_grid_columns));
        int orientation = getResources().getConfiguration().orientation;

        if (Configuration.ORIENTATION_LANDSCAPE == orientation)
        {
            setNumColumns(gamesPerRow);
        }
        else
        {
            setNumColumns(gamesPerRow);
        }

        // The offers are added in the list's order, so the grid keeps the order the caller
        // supplies.
        for (AppOffer installedApp : data)
        {
            adapter.add(installedApp);
        }

        adapter.notifyDataSetChanged();
    }
    
}
