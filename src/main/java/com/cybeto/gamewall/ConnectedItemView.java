/*
 * Shows one offer as a grid cell with its localized name and icon, and a spinner while no bitmap
 * has been set. onFinishInflate looks up the child views and may apply a custom title font, so it
 * must run before updateView. updateView does work only when given a different offer object. It
 * then sets the title and queues an icon-load task on the shared AssetsManager. The task's
 * callback draws only if the cell still shows the offer it was started for, because the adapter
 * reuses cells.
 */
package com.cybeto.gamewall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybeto.gamewall.assets.AssetsManager;
import com.cybeto.gamewall.assets.AssetsManagerSetBitmapTask;
import com.cybeto.gamewall.assets.UnscaledBitmapLoader;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.publisher.appoffer.AppOffer;

public class ConnectedItemView extends LinearLayout
{
    /**
     * Full class name, used as the log tag for font-loading failures.
     */
    private static final String TAG = ConnectedItemView.class.getName();

    /**
     * Icon of the item.
     */
    private ImageView icon;

    /**
     * Label/Name of the item.
     */
    private TextView title;
    
    /**
     * Spinner viewable while icon is loading.
     */
    private ProgressBar spinner;

    /**
     * Currently shown installed app
     */
    private AppOffer installedApp;

    public ConnectedItemView(Context context)
    {
        super(context);
    }

    public ConnectedItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ConnectedItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Empty, but ConnectedView calls it once on every newly inflated cell.
     */
    public void init()
    {
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // These fields stay null until inflation finishes, so updateView must not be called before
        // this point.
        icon = (ImageView) findViewById(R.id.gamewallGamesGridItemIcon);
        title = (TextView) findViewById(R.id.gamewallGamesGridItemTitle);
        spinner = (ProgressBar) findViewById(R.id.gamewallGamesGridItemSpinner);

        // Any failure, whether in the resource lookup or in creating the font, is logged at debug
        // level and the title keeps its default typeface.
        try
        {
            String fontFile = getContext().getResources().getString(R.string.bee7_font_file);

            if(com.cybeto.sdk.common.util.Utils.hasText(fontFile))
            {
                // The font is loaded from the assets folder as "fonts/" plus the configured file
                // name.
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFile);

                title.setTypeface(tf);
            }
        }
        catch (Exception e)
        {
            Logger.debug(TAG, e, "Failed to load font");
        }
    }

    public void updateView(final AppOffer installedApp)
    {
        // This compares references, not equals: a recycled cell given the same offer object skips
        // the reload, while an equal but distinct object starts a new load.
        if (this.installedApp != installedApp)
        {
            this.installedApp = installedApp;

            title.setText(installedApp.getLocalizedName());
            
            // The density of the source icons is read from a string resource and handed to the
            // task.
            UnscaledBitmapLoader.ScreenDPI sourceImageDPI = UnscaledBitmapLoader.ScreenDPI.parseDensity(getResources().getString(R.string.bee7_gamewallSourceIconDPI));

            AssetsManagerSetBitmapTask task = new AssetsManagerSetBitmapTask(installedApp.getIconUrl(GameWallLogic.getAppOfferIconUrlSize(getResources())), getContext()) {
                @Override
                public void bitmapLoadedPost(Bitmap bitmap)
                {
                    // this check might save us from assigning invalid data to the ImageView
                    if (getParams() == ConnectedItemView.this.installedApp)
                    {
                        // Each updateView starts its own task, so a late task from a previously
                        // bound offer fails the check above and leaves the cell alone.
                        icon.setImageBitmap(bitmap);
                        
                        // A null bitmap keeps the spinner showing, since the icon stays empty.
                        if(bitmap == null)
                        {
                            spinner.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            spinner.setVisibility(View.GONE);
                        }
                    }
                }
            };
            
            // This must be set before the task runs, because bitmapLoadedPost compares it with the
            // cell's current offer.
            task.setParams(installedApp);
            task.setSourceImageDPI(sourceImageDPI);

            AssetsManager.getInstance().runIconTask(task);
        }
    }

}
