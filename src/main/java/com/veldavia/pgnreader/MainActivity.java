/*
 * Hosts the reader's single screen: a drawer and toolbar send the user to fragments stacked in one
 * content frame. A PGN file picked by the user is loaded on a timer thread while a spinner dialog
 * shows. The loading task resets the stored position and headers in the shared "settings"
 * preferences, then a Handler message returns control to the main thread to show the first game
 * and close the dialog. Moves and game navigation go to the Game object that MainFragment creates
 * and stores in the public game field, so game must be set before any button handler runs.
 * Interstitial ads are loaded, shown through the same Handler, and gated by availableInterstitial,
 * which a one-shot timer opens again after a cooldown.
 */
package com.veldavia.pgnreader;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    private static final int IDM_NEW_GAME = 101;
    private static final int IDM_SETUP_POSITION = 102;
    private static final int IDM_DB = 103;
    private static final int IDM_SETTINGS = 104;
    private static final int IDM_PREV_GAME = 105;
    private static final int IDM_NEXT_GAME = 106;
    private static final int IDM_SEARCH_GAME = 107;

    /**
     * Request code for the in-app FileDialog; onActivityResult tells it apart from PICK_PGN_FILE,
     * which is 4.
     */
    private static final int REQUEST_CODE_FILE_DIALOG = 1;

    /**
     * Shares the value 1 with REQUEST_CODE_FILE_DIALOG without clashing, because permission
     * results arrive through onRequestPermissionsResult, not onActivityResult.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1;
    private static final String START_PATH = "/sdcard";
    /**
     * Name of the preferences file that MainFragment also opens, so both read and write the same
     * stored game state.
     */
    public static final String PREFERENCES_NAME = "settings";
    private static final String RELOAD_CONFIRM_DIALOG = "reload_confirm_dialog";

    /**
     * Tags under which fragments are added to the content frame; hideFragment and addFragment find
     * existing instances by these strings.
     */
    private static final String MAIN_FRAGMENT = "main";
    private static final String DB_FRAGMENT = "db";
    private static final String SETTINGS_FRAGMENT = "settings";
    private static final String FILES_FRAGMENT = "files";
    private static final String SEARCH_FRAGMENT = "search";

    /**
     * Tag last set by addMainFragment, or by addFragment when it adds a new fragment; showing an
     * existing fragment again leaves it unchanged.
     */
    private String currentFragment;
    private FragmentManager fragmentManager;
    /**
     * Set by the first back press that hides the overlays and cleared by addFragment, so a second
     * back press in a row finishes the activity even while back-stack entries remain.
     */
    private boolean isPopBackStack = false;

    public SharedPreferences preferences;
    public PGNLoader loader;
    public Game game;
    private int currentId = 1;

    private ProgressDialog progressDialog;
    /**
     * The two loadPGN overloads set either a path here and clear currentUri, or set a URI and
     * clear this; the loading task checks the path first.
     */
    private String currentFile = "";
    private Uri currentUri = null;

    /**
     * Repeating loader timer, created each time the progress dialog shows; the Handler cancels it
     * once a load reports done.
     */
    private Timer timer;
    /**
     * True from the moment the dialog shows until the timer task has loaded once, so later ticks
     * of the repeating timer do nothing.
     */
    private boolean isLoading;
    private Handler handler;

    private boolean isInterstitialClick = false;
    private InterstitialAd mInterstitialAd = null;
    /**
     * Cooldown gate for interstitials: cleared when an ad is shown and set again by the
     * runAppodealTimer task.
     */
    public boolean  availableInterstitial = true;
    /**
     * One-shot timer for that cooldown; null when none is pending.
     */
    private Timer appodealTimer;

    /**
     * Adds MainFragment without a back-stack entry, so back presses never remove the board; if a
     * fragment with that tag already exists, nothing is added and the frame keeps a single board.
     */
    private void addMainFragment()
    {
        currentFragment = MAIN_FRAGMENT;

        if(fragmentManager.findFragmentByTag(MAIN_FRAGMENT) == null) {
            MainFragment mainFragment = new MainFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.contentFrame, mainFragment, MAIN_FRAGMENT);
            transaction.commit();
        }
    }

    /**
     * Adds the fragment under tag the first time, or shows the existing instance, and records
     * either step on the back stack; the passed fragment is dropped when one with that tag exists,
     * so callers may pass a fresh instance each time.
     */
    private void addFragment(Fragment fragment, String tag)
    {
        if(fragmentManager.findFragmentByTag(tag) == null) {
            currentFragment = tag;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.contentFrame, fragment, tag);
            transaction.addToBackStack("stack");
            transaction.commit();
        } else
        {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.show(fragmentManager.findFragmentByTag(tag));
            transaction.addToBackStack("stack");
            transaction.commit();
        }
        // Any forward navigation rearms onBackPressed, so its next press hides the overlays
        // instead of finishing.
        isPopBackStack = false;
    }

    private void removeFragment(String tag)
    {
        Fragment savedFragment = fragmentManager.findFragmentByTag(tag);

        if(savedFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(savedFragment);
            transaction.commit();
        }
    }

    /**
     * Hides rather than removes, so the fragment keeps its state and addFragment can show it
     * again; an unknown tag is ignored.
     */
    private void hideFragment(String tag)
    {
        Fragment savedFragment = fragmentManager.findFragmentByTag(tag);

        if(savedFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(savedFragment);
            // A load that ends while the app is in the background hides the overlays after the
            // state is saved; which overlays are hidden is not worth keeping.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Records the source, then either starts loading or asks through ReloadConfirmDialog if the
     * loader reports this path as already loaded; continueLoading is public and reads the recorded
     * source, so loading can resume from there later.
     */
    private void loadPGN(String path)
    {
        currentFile = path;
        currentUri = null;

        if(!loader.isLoaded(currentFile))
            continueLoading();
        else {
            ReloadConfirmDialog confirmDialog = new ReloadConfirmDialog();
            confirmDialog.show(getFragmentManager(), RELOAD_CONFIRM_DIALOG);
        }
    }

    /**
     * Same as the path overload but for a picked document; clearing currentFile makes the loading
     * task take the URI branch.
     */
    private void loadPGN(Uri uri)
    {
        currentFile = "";
        currentUri = uri;

        if(!loader.isLoaded(currentUri))
            continueLoading();
        else {
            ReloadConfirmDialog confirmDialog = new ReloadConfirmDialog();
            confirmDialog.show(getFragmentManager(), RELOAD_CONFIRM_DIALOG);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, which is the main
     * thread because onCreate calls this. It receives two kinds of message from other threads: a
     * finished load and a request to show an interstitial.
     */
    private void createHandler()
    {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();

                // Stops the repeating loader timer before touching views, then shows the first
                // game of the new file and closes the spinner.
                if(b.containsKey("loading") && b.getInt("loading") == 1){
                    timer.cancel();
                    timer.purge();

                    loadFirstGame();
                    hideProgressDialog();
                } else if(b.containsKey("showInterstitial") && b.getInt("showInterstitial") == 1){
                    showInterstitial();
                }
            }
        };
    }

    /**
     * Builds a new non-cancelable spinner for each load; its show listener starts the actual load,
     * so the dialog is on screen before any work begins.
     */
    private void createProgressDialog()
    {
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                isLoading = true;

                timer = new Timer();

                // Runs on the Timer's background thread. The first tick, 3000 ms after the dialog
                // shows, loads the file and posts the done message; isLoading then turns later
                // ticks, every 3000 ms, into no-ops until the Handler cancels the timer.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        String shortName = "";

                        if(isLoading) {
                            // A non-empty path is loaded in preference to the URI.
                            if(!currentFile.equals("")) {
                                loader.load(currentFile);
                                shortName = loader.getShortName(currentFile);
                            } else if(currentUri != null){
                                loader.load(currentUri);
                                shortName = loader.getShortName(currentUri.toString());
                            }
                            // Resets the stored position and header fields so the main screen
                            // starts from the new file, and stores the loader's short name under
                            // currentFile; apply writes in the background.
                            SharedPreferences.Editor editor = preferences.edit();

                            editor.putString("currentFile", shortName);
                            editor.putString("white_player", "");
                            editor.putString("black_player", "");
                            editor.putString("eco", "");
                            editor.putInt("position", 0);
                            editor.apply();

                            // Views can't be touched from this thread, so completion is passed to
                            // the Handler.
                            Message msg = handler.obtainMessage();
                            Bundle b = new Bundle();

                            b.putInt("loading", 1);
                            msg.setData(b);
                            handler.sendMessage(msg);
                            isLoading = false;

                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {
                            }
                        }
                    }
                }, 3000, 3000);
            }
        });
    }

    /**
     * Starts the Mobile Ads SDK and requests one interstitial. A failed load and a shown ad each
     * call createAds again, so a fresh ad is requested for the next show.
     */
    private void createAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;

                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("Ads error", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("Ads error", "The ad failed to show."); }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                mInterstitialAd = null;
                                createAds();

                                availableInterstitial = false;
                                runAppodealTimer(240000);
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
                    {
                        Log.i("Ads error", loadAdError.getMessage());
                        mInterstitialAd = null;
                        createAds();
                    }
                });
    }

    /**
     * Set in onCreate to the most recently created instance and its window.
     */
    public static MainActivity currentActivity;
    public static Window window;

    /**
     * Wires the toolbar, drawer toggle and navigation listener, then creates the loader, adds the
     * board fragment and creates the Handler; the Handler must exist before any load or ad message
     * is sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        MainActivity.currentActivity = MainActivity.this;

        setTitle("");
        window = getWindow();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

        loader = new PGNLoader(getApplicationContext());
        fragmentManager = this.getFragmentManager();
        addMainFragment();
        createHandler();
        createAds();
    }

    /**
     * Closes the settings and database overlays whenever the activity returns to the foreground,
     * then restarts the cooldown at 120000 ms, so no interstitial shows within two minutes of
     * resuming.
     */
    @Override
    public void onResume() {
        super.onResume();

        hideFragment(SETTINGS_FRAGMENT);
        hideFragment(DB_FRAGMENT);

        if(appodealTimer != null) {
            try {
                appodealTimer.cancel();
                appodealTimer.purge();

                appodealTimer = null;
            } catch (Exception e){}
        }
        runAppodealTimer(2 * 60000);
    }

    /**
     * The first press with back-stack entries hides every overlay and leaves the board visible.
     * The entries stay on the stack, so only isPopBackStack stops the next press from hiding again
     * and makes it finish instead.
     */
    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if(fragmentManager.getBackStackEntryCount() > 0 && !isPopBackStack) {
                isPopBackStack = true;

                hideFragment(SEARCH_FRAGMENT);

                hideFragment(DB_FRAGMENT);
                hideFragment(SETTINGS_FRAGMENT);
                hideFragment(FILES_FRAGMENT);
            } else {
                isPopBackStack = false;
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Previous and next game in the toolbar also ask for an interstitial; every item is reported
     * as consumed, including items no case matches.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId()) {
            case R.id.action_db:
                showDBFragment();
                break;
            case R.id.action_prev_game:
                game.loadPrevGame();
                sendMsgShowInterstitial();
                break;
            case R.id.action_next_game:
                game.loadNextGame();
                sendMsgShowInterstitial();
                break;
        }
        return true;
    }

    /**
     * Load PGN opens the system document picker for PGN files, with the sdcard root as the
     * starting hint; the result comes back to onActivityResult as PICK_PGN_FILE.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        switch(item.getItemId()) {
            case R.id.nav_load_pgn:
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/x-chess-pgn");
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("file:///sdcard/"));
                startActivityForResult(intent, PICK_PGN_FILE);
                break;
            case R.id.nav_open_db:
                showFilesFragment();
                break;
            case R.id.nav_settings:
                showSettingsFragment();
                break;
            case R.id.nav_search:
                showSearchFragment();
                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Opens the in-app file browser once the single requested permission is granted; a denial does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(requestCode == PERMISSIONS_REQUEST_CODE){

            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                showFileDialog();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private static final int PICK_PGN_FILE = 4;

    /**
     * Only successful results are handled: the picker returns a document URI, and FileDialog
     * returns a path in the RESULT_PATH extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK) { // Activity.RESULT_OK
            String filePath = "";

            switch(requestCode) {
                case PICK_PGN_FILE:
                    if(data != null) {
                        Uri uri = data.getData();
                        loadPGN(uri);
                    }
                    break;
                case REQUEST_CODE_FILE_DIALOG:
                    filePath = data.getStringExtra("RESULT_PATH");
                    loadPGN(filePath);
                    break;
            }
        }
    }

    /**
     * Launches FileDialog at START_PATH in open mode, filtered to pgn files; the chosen path comes
     * back as REQUEST_CODE_FILE_DIALOG.
     */
    public void showFileDialog() {
        Intent intent = new Intent(this.getBaseContext(), FileDialog.class);
        intent.putExtra("START_PATH", START_PATH);
        intent.putExtra("FORMAT_FILTER", new String[] { "pgn"});
        intent.putExtra("SELECTION_MODE", SelectionMode.MODE_OPEN);

        this.startActivityForResult(intent, REQUEST_CODE_FILE_DIALOG);
    }

    /**
     * Posts instead of calling showInterstitial directly, so the ad is shown on the Handler's
     * thread after the current click handling finishes.
     */
    public void sendMsgShowInterstitial()
    {
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();

        b.putInt("showInterstitial", 1);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    /**
     * Shows an ad only when one is loaded and the cooldown gate is open. The gate closes here, and
     * onAdShowedFullScreenContent restarts the cooldown; with no ad loaded, a new one is requested
     * instead.
     */
    public void showInterstitial()
    {
        if(mInterstitialAd != null)
        {
            if(availableInterstitial && !isInterstitialClick){
                availableInterstitial = false;
                mInterstitialAd.show(this);
            }
        } else {
            createAds();
        }
    }

    /**
     * Opens the interstitial gate once, after millis ms, on the timer's own thread; for example
     * 240000 after a shown ad and 120000 on resume.
     */
    public void runAppodealTimer(int millis)
    {
        // A pending cooldown is replaced, so its task can't open the gate early.
        if(appodealTimer != null) appodealTimer.cancel();
        appodealTimer = new Timer();

        appodealTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task then drops its own timer, so appodealTimer is null again when no
                // cooldown is pending.
                availableInterstitial = true;
                if(appodealTimer != null) {
                    appodealTimer.cancel();
                    appodealTimer.purge();

                    appodealTimer = null;
                }
            }
        }, millis);
    }

    /**
     * Layout click handlers; each forwards to the Game that MainFragment created.
     */
    public void rotateButtonClick(View v)
    {
        game.rotateBoard();
    }

    public void firstMoveButtonClick(View v)
    {
        game.firstMove();
    }

    public void lastMoveButtonClick(View v)
    {
        game.lastMove();
    }

    public void nextMoveButtonClick(View v)
    {
        game.nextMove();
    }

    public void prevMoveButtonClick(View v)
    {
        game.prevMove();
    }

    public void playButtonClick(View v)
    {
        game.playGame();
    }

    /**
     * The returned flag picks the icon: yellow when true, plain when false.
     */
    public void favoriteButtonClick(View v)
    {
        ImageButton favoriteButton = findViewById(R.id.buttonFavorite);

        if(game.favoriteGame())
            favoriteButton.setImageResource(R.drawable.ic_favorite_yellow);
        else
            favoriteButton.setImageResource(R.drawable.ic_favorite);
    }

    /**
     * Closes all overlays, makes the history buttons visible, loads the chosen game and asks for
     * an interstitial.
     */
    public void loadGameFromDB(long id)
    {
        hideFragment(SEARCH_FRAGMENT);

        hideFragment(DB_FRAGMENT);
        hideFragment(SETTINGS_FRAGMENT);
        hideFragment(FILES_FRAGMENT);

        RelativeLayout historyButtons = findViewById(R.id.history_buttons);

        historyButtons.setVisibility(RelativeLayout.VISIBLE);
        game.loadGameFromDB(id);
        sendMsgShowInterstitial();
    }

    /**
     * Called from the Handler after a file load; hides the overlays so the new first game is
     * visible.
     */
    public void loadFirstGame()
    {
        hideFragment(SEARCH_FRAGMENT);

        hideFragment(DB_FRAGMENT);
        hideFragment(SETTINGS_FRAGMENT);
        hideFragment(FILES_FRAGMENT);
        game.loadFirstGame();
    }

    /**
     * Each show method hides the other overlays first, so only the target one is visible over the
     * board.
     */
    public void showSettingsFragment()
    {
        hideFragment(SEARCH_FRAGMENT);

        hideFragment(DB_FRAGMENT);
        hideFragment(FILES_FRAGMENT);
        addFragment(new SettingsFragment(), SETTINGS_FRAGMENT);
    }

    public void showDBFragment()
    {
        hideFragment(SEARCH_FRAGMENT);

        hideFragment(SETTINGS_FRAGMENT);
        hideFragment(FILES_FRAGMENT);
        addFragment(new DBFragment(), DB_FRAGMENT);
    }

    /**
     * The board fragment already exists under its tag, so addFragment only shows it again and
     * records a back-stack entry.
     */
    public void showMainFragment()
    {
        hideFragment(SEARCH_FRAGMENT);

        hideFragment(DB_FRAGMENT);
        hideFragment(SETTINGS_FRAGMENT);
        hideFragment(FILES_FRAGMENT);
        addFragment(new MainFragment(), MAIN_FRAGMENT);
    }

    /**
     * Opens the database overlay first, then shows the search dialog above it under
     * SEARCH_FRAGMENT, the tag the other methods hide.
     */
    public void showSearchFragment()
    {
        showDBFragment();

        SearchDialogFragment searchDialogFragment = new SearchDialogFragment();
        searchDialogFragment.show(getFragmentManager(), SEARCH_FRAGMENT);
    }

    public void showFilesFragment()
    {
        hideFragment(SEARCH_FRAGMENT);

        hideFragment(DB_FRAGMENT);
        hideFragment(SETTINGS_FRAGMENT);
        addFragment(new FilesFragment(), FILES_FRAGMENT);
    }

    /**
     * Starts a load only when a source was recorded; the dialog's show listener does the rest.
     */
    public void continueLoading()
    {
        if(!currentFile.equals("") || currentUri != null) {
            createProgressDialog();
            showProgressDialog();
        }
    }

    public void showProgressDialog()
    {
        progressDialog.show();
    }

    /**
     * Dismissing releases the dialog; the next load builds a new one.
     */
    public void hideProgressDialog()
    {
        progressDialog.hide();
        progressDialog.dismiss();
    }
}
