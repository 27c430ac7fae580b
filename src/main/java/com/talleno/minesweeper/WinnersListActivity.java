/*
 * Shows stored high scores as three HTML tables, one per difficulty, in a tab host, and lets the
 * user delete every score after a confirmation. onCreate applies the full-screen setting, builds
 * the tables with RefreshList, wires the tabs and prepares one confirmation dialog that the menu
 * later shows. A Yes answer runs clearall, which empties the database and calls RefreshList again
 * to redraw the tabs. The dialog field is shared by onCreate, the menu handler and the
 * save/restore callbacks, which close it before the activity is recreated and reopen it
 * afterwards.
 */
package com.talleno.minesweeper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import java.util.List;

import com.talleno.minesweeper.app.ScoreDatabase;
import com.talleno.minesweeper.app.UserDB;

public class WinnersListActivity extends AppCompatActivity {

    /**
     * Bundle key that records whether the confirmation dialog was open when state was saved.
     */
    private static final String BUNDLE_DIALOG = "DIALOG";
    private Dialog dialog;

    /**
     * True on API 10 and below, or on API 14 and above when the device has a permanent menu key;
     * API 11 to 13 always gives false.
     */
    boolean hasMenuButton() {
        return android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1 ||
                (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                        ViewConfiguration.get(this.getApplicationContext()).hasPermanentMenuKey());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winners_list);

        // Index 2 of the settings array is the full-screen flag.
        final boolean[] settings = GameSettings.getSettings(this);

        reset_full_screen(settings[2]);

        // Runs after setContentView, so the three WebViews it looks up by id already exist.
        RefreshList();

        TabHost host = (TabHost) findViewById(android.R.id.tabhost);
        host.setup();
        TabSpec spec1 = host.newTabSpec(getString(R.string.Beginner));
        spec1.setContent(R.id.tab1);
        spec1.setIndicator(getString(R.string.Beginner));

        TabSpec spec2 = host.newTabSpec(getString(R.string.Intermediate));
        spec2.setIndicator(getString(R.string.Intermediate));
        spec2.setContent(R.id.tab2);

        TabSpec spec3 = host.newTabSpec(getString(R.string.Expert));
        spec3.setIndicator(getString(R.string.Expert));
        spec3.setContent(R.id.tab3);

        host.addTab(spec1);
        host.addTab(spec2);
        host.addTab(spec3);

        // One listener serves both buttons; only the positive button does anything.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        WinnersListActivity.this.clearall();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Clear_all))
                .setIcon(android.R.drawable.alert_dark_frame)
                .setMessage(getString(R.string.Are_you_sure_clear))
                .setPositiveButton(getString(R.string.Yes), dialogClickListener)
                .setNegativeButton(getString(R.string.No), dialogClickListener);
        // Built once here but not shown; the menu item or a state restore shows it.
        dialog = builder.create();

        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Each branch clears the opposite flag so the two window flags never both apply.
     */
    private void reset_full_screen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    private void RefreshList() {
        ScoreDatabase db = new ScoreDatabase(this);
        List<UserDB> winners = db.getAllScores();

        // Length 4 so that game types 1 to 3 index the array directly; slot 0 stays unused.
        String[] summary_all = new String[4];

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Font grows with screen width: a 1080px-wide display gives (1080-240)/100 = 8, so 20px
        // text and a 24px header; widths of 240px or less give 12px.
        int max_height = Math.max(0, metrics.widthPixels - 240) /100;
        int font_size = 12 + max_height;

        String summary_header = "<HTML><HEAD><style type=\"text/css\">" +
                "table { width:100%; font-size: " + font_size + "px}" +
                "td { border:1px dotted #ccc; }" +
                ".line_one { background-color: #ccc; }"+
                ".line_two { background-color: #fff; }"+
                ".line_header { background-color: #aaa; }"+
                "#header { font-size:  " + (font_size + 4) + "px; text-align: center; text-shadow: 1px 1px #ccc; font-weight:bold;}" +
                "</style></HEAD><BODY>"+
                "<Table>" +
                "<Tr class=\"line_header\"><Th width=\"10%\">" + getString(R.string.Rank) + "</Th><Th>" + getString(R.string.Hint_name) + "</Th><Th width=\"20%\">" + getString(R.string.Time_table) + "</Th></Tr>";
        String summary_footer = "</Table></BODY></HTML>";

        // Each game type rescans the whole list, so ranks follow the order getAllScores returns.
        for (int g_type = 1; g_type <= 3; g_type++){
            summary_all[g_type] = summary_header;
            int No = 1;
            // Alternates row classes: the first row gets line_two (white), the second line_one
            // (grey), and so on.
            boolean line_two = false;
            for (UserDB cn : winners) {
                if (cn.getGameType() == g_type) {
                    summary_all[g_type] += "<Tr class=\"";
                    if (line_two)
                        summary_all[g_type] += "line_one";
                    else
                        summary_all[g_type] += "line_two";
                    // The name is decoded from HTML and re-encoded, so any markup stored in a name
                    // shows as plain text.
                    summary_all[g_type] += "\"><Td>" + No++ + "</Td><Td>" + TextUtils.htmlEncode(Html.fromHtml(cn.getName()).toString()) + "</Td><Td>" + cn.getScore() + "</Td></Tr>";
                    if (!line_two)
                        line_two = true;
                    else
                        line_two = false;
                }
            }
            // Pad the table with empty rows up to rank 20
            if (No <= 20)
                for (; No <= 20;){
                    summary_all[g_type] += "<Tr class=\"";
                    if (line_two)
                        summary_all[g_type] += "line_one";
                    else
                        summary_all[g_type] += "line_two";
                    // Padding rows keep the same alternation. With 5 scores, No is 6 here and rows
                    // 6 to 20 are added; with 20 or more scores nothing is added.
                    summary_all[g_type] += "\"><Td>" + No++ + "</Td><Td></Td><Td></Td></Tr>";
                    if (!line_two)
                        line_two = true;
                    else
                        line_two = false;
                }
            summary_all[g_type] += summary_footer;
        }

        // Closed once all three strings are built, before any WebView is touched.
        db.close();

        WebView www_easy = (WebView) findViewById(R.id.webViewEasy);
        WebView www_medium = (WebView) findViewById(R.id.webViewMedium);
        WebView www_hard = (WebView) findViewById(R.id.webViewHard);

        // A null base URL with UTF-8 keeps non-ASCII names intact.
        www_easy.loadDataWithBaseURL(null, summary_all[1], "text/html", "UTF-8", null);
        www_medium.loadDataWithBaseURL(null, summary_all[2], "text/html", "UTF-8", null);
        www_hard.loadDataWithBaseURL(null, summary_all[3], "text/html", "UTF-8", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_winners_list, menu);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes false first so the restore always finds a definite value.
        outState.putBoolean(BUNDLE_DIALOG, false);
        if (dialog != null)
            if (dialog.isShowing()) {
                // The open dialog is dismissed before the activity goes away, and the flag marks
                // it to be shown again.
                dialog.dismiss();
                outState.putBoolean(BUNDLE_DIALOG, true);
            }
    }

    @Override
    protected  void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);

        // onCreate has already rebuilt the dialog by the time this runs, so it can be shown again
        // here.
        if(savedInstanceState.getBoolean(BUNDLE_DIALOG, false) && dialog != null )
            dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_clear_all:
                // Selecting the item only asks for confirmation; the deletion waits for Yes.
                dialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Deletes every score, then redraws so each tab shows only the 20 empty padded rows.
     */
    private void clearall(){
        ScoreDatabase db = new ScoreDatabase(this);
        db.deleteAllScores();
        db.close();
        RefreshList();
    }
}
