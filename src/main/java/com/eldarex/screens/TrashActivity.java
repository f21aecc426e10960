/*
 * Lists the locally stored issues from FileManager.loadIssues in a grid, through a
 * TrashGridAdapter that receives parallel lists of names and ids. The "year" extra is kept
 * unchanged and handed back when returning to ShelfActivity with shelf_flag "trash_flag", so the
 * shelf reopens on the same year. The close button and the back key both take this path, and
 * covers are released through the adapter in onDestroy.
 */
package com.eldarex.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.eldarex.appmodel.AppConstants;
import com.eldarex.appmodel.FileManager;
import com.eldarex.appmodel.FontCache;
import com.eldarex.appmodel.PreferenceStore;
import com.eldarex.model.DownloadInfo;
import com.eldarex.uicomponents.adapter.TrashGridAdapter;
import com.cyleren.ffy.R;

import java.util.ArrayList;
import java.util.List;

public class TrashActivity extends Activity {

    TextView            titleView;
    GridView            issueGrid;
    Button              closeButton;
    PreferenceStore preferences;
    public TrashGridAdapter adapter;
    public ArrayList<String> issueNames = new ArrayList<String>();
    public ArrayList<String> issueIds = new ArrayList<String>();
    String year = "";



    @Override
    public void onBackPressed() {

        // A new ShelfActivity is started rather than returning to an earlier one; with
        // "trash_flag" it skips the splash-only setup and the launch interstitial.
        Intent intent = new Intent(TrashActivity.this, ShelfActivity.class);
        intent.putExtra("shelf_flag", "trash_flag");
        intent.putExtra("year",year);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trash);
        FileManager helper = new FileManager();

        issueGrid = (GridView)findViewById(R.id.gv_trash_issues);
        titleView   =   (TextView)findViewById(R.id.tv_trash_reader_name);

        // Null when the caller put no year; ShelfActivity then falls back to the repository's
        // latest year.
        year = getIntent().getExtras().getString("year");

        // Same sizing rule as the shelf logo: 18, 16 or 14 by size class, and 14 on screens at or
        // under 640 by 720 pixels.
        if(helper.getScreenWidth(TrashActivity.this) > 640 && helper.getScreenHeight(TrashActivity.this) > 720) {
            if (AppConstants.screenSize == "XLARGE") {
                titleView.setTextSize(18);
            } else if (AppConstants.screenSize == "LARGE") {
                titleView.setTextSize(16);
            } else {
                titleView.setTextSize(14);
            }
        }else {
            titleView.setTextSize(14);
        }
        closeButton =   (Button) findViewById(R.id.b_trash_reader_button_close);

        titleView.setTypeface(FontCache.getTypeface(TrashActivity.this,"font/RobotoCondensedBold.ttf"));
        titleView.setText(getResources().getString(R.string.app_name));
        preferences = new PreferenceStore(TrashActivity.this);

        FileManager manager = new FileManager();
        List<DownloadInfo> issues = manager.loadIssues(TrashActivity.this);

        // Two parallel lists that share an index: issue names and issue ids.
        for(int i=0;i<issues.size();i++)
        {
            issueNames.add(issues.get(i).getIssueName());
            issueIds.add(issues.get(i).getIssueId());
        }


        adapter = new TrashGridAdapter(TrashActivity.this,issueNames,issueIds);
        issueGrid.setAdapter(adapter);


        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is null only if onCreate stopped before creating it.
        if(adapter !=null) {
            adapter.recycleCovers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Handler handler = new Handler();
        // Half a second after each resume, the grid is told that its data changed so it redraws
        // from the current lists.
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }, 500);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api));
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

}
