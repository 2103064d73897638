/*
 * Builds a lesson player screen: a header with back and settings buttons, a three-tab bar over
 * three pages (lesson text, words, notes), and a bottom bar with play button, times, seek bar and
 * audio button. The constructor creates the bars and caches style and action settings. initLayout
 * stacks them around the page workspace and puts the mode menu on top. loadData parses the lesson
 * JSON; populateLessons fills the pages, creates a new AudioPlayer and sets the title.
 * startLoading releases the player and reloads behind a progress dialog, while setMode,
 * handleAction and refreshStyle react to mode choices, the configured action and style changes.
 */
package com.hj.bwfy1.view;

import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hj.bwfy1.Library;
import com.hj.bwfy1.core.Animations;
import com.hj.bwfy1.core.AppConfig;
import com.hj.bwfy1.core.AudioPlayer;
import com.hj.bwfy1.core.BitmapUtils;
import com.hj.bwfy1.core.NetworkUtil;
import com.hj.bwfy1.core.StateDrawableFactory;
import com.hj.bwfy1.model.BookContent;
import com.hj.bwfy1.model.TextViewPair;
import com.hzj.beiwaifayu.R;

import java.io.FileNotFoundException;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayerView extends RelativeLayout {
    private LinearLayout originalContainer;
    /**
     * Parsed lesson-text entries, each read for an "original" and a "translation" string;
     * originalItems holds one row per entry at the same index.
     */
    private JSONArray originalsJson;
    private TextViewPair[] originalItems;
    private LinearLayout translationContainer;
    /**
     * Parsed word entries, read with the same two keys; translationItems is sized to match here
     * but its slots are filled only by populateLessons.
     */
    private JSONArray translationsJson;
    private TextViewPair[] translationItems;
    private TextView noteText;
    /**
     * Created by the first startLoading and reused after that; populateLessons dismisses it once
     * the pages are filled.
     */
    ProgressDialog loadingDialog;
    public AudioPlayer player;
    private BookContent lessonData;
    int tabIndex;
    TranslateAnimation slideAnimation;
    private WorkSpace workspace;
    /**
     * Page the workspace jumps to in initLayout; setPage keeps it in step with smooth scrolls.
     */
    int currentPage = 0;
    /**
     * Set once a display mode change starts playback; while true, populateLessons starts the new
     * player at once after each reload.
     */
    boolean needsResume = false;
    /**
     * Current display mode: 0 highlights the basic button, 1 the word button, and the value is
     * passed to AudioPlayer.playTrack.
     */
    private int displayMode = 0;
    Library library;
    SettingDialog displaySettings;
    private RelativeLayout headerLayout;
    private TextView titleText;
    RelativeLayout menuOverlay;
    private LinearLayout menuButtons;
    private ImageView basicModeButton;
    private ImageView wordModeButton;
    private RelativeLayout controlBar;
    LinearLayout playbackBar;
    private TextView currentTimeText;
    private TextView durationText;
    private SeekBar seekBar;
    private Button audioChangerButton;
    Button playButton;
    Button backButton;
    Button nextButton;
    Button cancelButton;
    private RelativeLayout tabBar;
    ImageView tabBackground;
    private LinkedList tabViews;
    /**
     * Style cached from the settings dialog and applied by applyTextStyle; refreshStyle reads the
     * values again.
     */
    private int textSize;
    private int lineSpacing;
    /**
     * Read from the settings play mode and carried out by handleAction: 0 swaps the playback bar
     * for lesson buttons, 1 loads the next lesson, 2 toggles the display mode.
     */
    private int actionMode;
    private Typeface typeface;

    /**
     * Only builds the header, mode menu, control bar and tab bar; none of them is attached to this
     * view until initLayout runs.
     */
    public PlayerView(Library library) {
        super(library, null);
        this.library = library;
        displaySettings = new SettingDialog(library, this);
        headerLayout = new RelativeLayout(library);
        headerLayout.setBackgroundResource(R.drawable.lyriclist_header);
        Button settingsButton = new Button(library);
        settingsButton.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(library, R.drawable.setting, R.drawable.setting2));
        settingsButton.setOnClickListener(new MenuClickListener(this));
        Button goBackButton = new Button(library);
        goBackButton.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(library, R.drawable.go_back, R.drawable.go_back2));
        goBackButton.setOnClickListener(new GoBackClickListener(this));
        titleText = new TextView(library);
        titleText.setTextColor(Color.WHITE);
        titleText.setWidth(AppConfig.screenWidth * 3 / 4);
        titleText.setGravity(Gravity.CENTER);
        // Header sizes follow the screen width: at 720 px both buttons are 90 px square, the title
        // is 540 px wide and the back button sits 9 px from the left edge.
        RelativeLayout.LayoutParams goBackParams = new RelativeLayout.LayoutParams(AppConfig.screenWidth / 8,
                AppConfig.screenWidth / 8);
        RelativeLayout.LayoutParams settingsParams = new RelativeLayout.LayoutParams(AppConfig.screenWidth / 8,
                AppConfig.screenWidth / 8);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        goBackParams.leftMargin = AppConfig.screenWidth / 80;
        goBackParams.topMargin = AppConfig.screenHeight * 2 / 133;
        settingsParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        settingsParams.rightMargin = AppConfig.screenWidth / 50;
        settingsParams.topMargin = AppConfig.screenHeight * 2 / 133;
        titleParams.addRule(CENTER_IN_PARENT, TRUE);
        headerLayout.addView(goBackButton, goBackParams);
        headerLayout.addView(titleText, titleParams);
        headerLayout.addView(settingsButton, settingsParams);
        menuOverlay = new RelativeLayout(library);
        // The mode menu stays hidden until something makes it visible. setMode and
        // handleAction hide it again.
        menuOverlay.setVisibility(View.GONE);
        menuButtons = new LinearLayout(library);
        menuButtons.setOrientation(LinearLayout.VERTICAL);
        menuButtons.setBackgroundColor(Color.argb(40, 0, 0, 0));
        basicModeButton = new ImageView(library);
        wordModeButton = new ImageView(library);
        basicModeButton.setImageResource(R.drawable.btn_basic_hover);
        wordModeButton.setImageResource(R.drawable.btn_word);
        basicModeButton.setOnClickListener(new ModeZeroClickListener(this));
        wordModeButton.setOnClickListener(new ModeOneClickListener(this));
        // Both mode buttons share one params object, a third of the screen wide, 30 scaled units
        // tall and 10 units apart, which fits the 90-unit box below.
        LinearLayout.LayoutParams menuButtonParams = new LinearLayout.LayoutParams(AppConfig.screenWidth / 3,
                (int) (AppConfig.scaledDensity * 30.0F));
        menuButtonParams.topMargin = (int) (AppConfig.scaledDensity * 10.0F);
        menuButtons.addView(basicModeButton, menuButtonParams);
        menuButtons.addView(wordModeButton, menuButtonParams);
        RelativeLayout.LayoutParams menuOverlayParams = new RelativeLayout.LayoutParams(AppConfig.screenWidth / 3,
                (int) (AppConfig.scaledDensity * 90.0F));
        menuOverlayParams.addRule(CENTER_IN_PARENT, TRUE);
        menuOverlay.addView(menuButtons, menuOverlayParams);
        controlBar = new RelativeLayout(library);
        controlBar.setBackgroundResource(R.drawable.lyriclist_button_unselect);
        playbackBar = new LinearLayout(library);
        playbackBar.setOrientation(LinearLayout.HORIZONTAL);
        currentTimeText = new TextView(library);
        durationText = new TextView(library);
        seekBar = new SeekBar(library);
        audioChangerButton = new Button(library);
        playButton = new Button(library);
        playButton.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(library, R.drawable.play, R.drawable.play2));
        playButton.setOnClickListener(new PlayPauseListener(this));
        seekBar.setProgressDrawable(library.getResources().getDrawable(R.drawable.seekbar_style));
        seekBar.setThumb(library.getResources().getDrawable(R.drawable.thumb_normal));
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        currentTimeText.setText("00:00");
        currentTimeText.setTextColor(library.getResources().getColor(R.color.white));
        currentTimeText.setTextSize(10.0F);
        currentTimeText.setBackgroundColor(Color.TRANSPARENT);
        durationText.setTextSize(10.0F);
        durationText.setTextColor(library.getResources().getColor(R.color.white));
        durationText.setBackgroundColor(Color.TRANSPARENT);
        durationText.setText("00:00");
        audioChangerButton.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(library, R.drawable.audio_changer, R.drawable.audio_changer_hover));
        audioChangerButton.setOnClickListener(new PanelToggleListener(this));
        RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(AppConfig.screenWidth / 8,
                AppConfig.screenWidth / 8);
        playParams.setMargins(AppConfig.screenWidth / 80, 0, 0, 0);
        // At a 720 px screen the play button is 90 px, the seek bar 330 px and the audio button
        // 135 by 63 px, besides margins and the two time labels.
        LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(AppConfig.screenWidth * 22 / 48,
                AppConfig.screenHeight * 3 / 100);
        LinearLayout.LayoutParams durationParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        seekBarParams.setMargins(AppConfig.screenWidth / 80, AppConfig.screenHeight / 40, AppConfig.screenWidth / 80, 0);
        LinearLayout.LayoutParams audioChangerParams = new LinearLayout.LayoutParams(AppConfig.screenWidth * 9 / 48,
                AppConfig.screenWidth * 61 / 688);
        audioChangerParams.leftMargin = AppConfig.screenWidth / 80;
        audioChangerParams.gravity = Gravity.CENTER_VERTICAL;
        playbackBar.addView(playButton, playParams);
        playbackBar.addView(currentTimeText);
        playbackBar.addView(seekBar, seekBarParams);
        playbackBar.addView(durationText, durationParams);
        playbackBar.addView(audioChangerButton, audioChangerParams);
        backButton = new Button(library);
        nextButton = new Button(library);
        cancelButton = new Button(library);
        // The cancel, back and next buttons start hidden; handleAction mode 0 shows them in place
        // of playbackBar and startLoading hides them again.
        cancelButton.setVisibility(View.GONE);
        cancelButton.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(library, R.drawable.button_cancel, R.drawable.button_cancel2));
        backButton.setVisibility(View.GONE);
        backButton.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(library, R.drawable.back, R.drawable.back2));
        nextButton.setVisibility(View.GONE);
        nextButton.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(library, R.drawable.next, R.drawable.next2));
        // Id 100 is the anchor that the next and back buttons use for RIGHT_OF, LEFT_OF and
        // ALIGN_TOP, so no other child of controlBar may share it.
        cancelButton.setId(100);
        cancelButton.setOnClickListener(new PlayRestartListener(this));
        backButton.setOnClickListener(new PreviousLessonListener(this));
        nextButton.setOnClickListener(new NextLessonListener(this));
        // At density 1.5, dpToPx(40) is 60 px, so each action button is 60 px wide and fills the
        // bar's height.
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(dpToPx(40),
                FrameLayout.LayoutParams.FILL_PARENT);
        cancelParams.addRule(CENTER_HORIZONTAL, TRUE);
        cancelParams.bottomMargin = dpToPx(4);
        cancelParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(dpToPx(40),
                FrameLayout.LayoutParams.FILL_PARENT);
        nextParams.addRule(RelativeLayout.RIGHT_OF, 100);
        nextParams.addRule(RelativeLayout.ALIGN_TOP, 100);
        // Next and back sit a tenth of the screen width to either side of the centered cancel
        // button.
        nextParams.leftMargin = AppConfig.screenWidth / 10;
        nextParams.bottomMargin = dpToPx(4);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(dpToPx(40),
                FrameLayout.LayoutParams.FILL_PARENT);
        backParams.addRule(RelativeLayout.LEFT_OF, 100);
        backParams.addRule(RelativeLayout.ALIGN_TOP, 100);
        backParams.rightMargin = AppConfig.screenWidth / 10;
        backParams.bottomMargin = dpToPx(4);
        controlBar.addView(playbackBar);
        controlBar.addView(cancelButton, cancelParams);
        controlBar.addView(backButton, backParams);
        controlBar.addView(nextButton, nextParams);
        tabBar = new RelativeLayout(library);
        tabBar.setBackgroundResource(R.drawable.lyriclist_button_unselect);
        tabBackground = new ImageView(library);
        // The highlight is scaled to one tab's size, a third of the screen width by 35 scaled
        // units, the same height initLayout gives the tab bar.
        tabBackground.setImageBitmap(BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(library.getResources(), R.drawable.lyriclist_button_back),
                AppConfig.screenWidth / 3, (int) (AppConfig.scaledDensity * 35.0F)));
        LinearLayout tabContainer = new LinearLayout(library);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        TextView tabZero = new TextView(library);
        TextView tabOne = new TextView(library);
        TextView tabTwo = new TextView(library);
        ImageView[] lines = new ImageView[]{new ImageView(library), new ImageView(library)};
        lines[0].setBackgroundResource(R.drawable.line3);
        lines[1].setBackgroundResource(R.drawable.line3);
        tabViews = new LinkedList();
        // One params object with weight 1 for all three tabs splits the bar into equal thirds,
        // which is why the dividers sit at one and two thirds of the width.
        LinearLayout.LayoutParams tabWeightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tabWeightParams.weight = 1.0F;
        RelativeLayout.LayoutParams tabLineParams = new RelativeLayout.LayoutParams(AppConfig.screenWidth / 160, dpToPx(25));
        tabLineParams.addRule(CENTER_VERTICAL, TRUE);
        tabLineParams.leftMargin = AppConfig.screenWidth / 3;
        RelativeLayout.LayoutParams tabLine2Params = new RelativeLayout.LayoutParams(AppConfig.screenWidth / 160, dpToPx(25));
        tabLine2Params.addRule(CENTER_VERTICAL, TRUE);
        tabLine2Params.leftMargin = AppConfig.screenWidth * 2 / 3;
        int tabTextSize = NetworkUtil.getTabTextSize();
        // Ids 0 to 2 follow the order in which initLayout adds the three pages.
        tabZero.setId(0);
        tabZero.setText("课文");
        tabZero.setTextSize(tabTextSize);
        tabZero.setGravity(Gravity.CENTER);
        // Tab zero starts in black over the highlight, while the others are white, because
        // page 0 is the first page shown.
        tabZero.setTextColor(Color.BLACK);
        tabZero.setOnClickListener(new TabZeroClickListener(this));
        tabViews.add(tabZero);
        tabOne.setId(1);
        tabOne.setText("词汇");
        tabOne.setTextSize(tabTextSize);
        tabOne.setGravity(Gravity.CENTER);
        tabOne.setTextColor(Color.WHITE);
        tabOne.setOnClickListener(new TabOneClickListener(this));
        tabViews.add(tabOne);
        tabTwo.setId(2);
        tabTwo.setText("讲解");
        tabTwo.setTextSize(tabTextSize);
        tabTwo.setGravity(Gravity.CENTER);
        tabTwo.setTextColor(Color.WHITE);
        tabTwo.setOnClickListener(new TabTwoClickListener(this));
        tabViews.add(tabTwo);
        tabContainer.addView(tabZero, tabWeightParams);
        tabContainer.addView(tabOne, tabWeightParams);
        tabContainer.addView(tabTwo, tabWeightParams);
        tabBar.addView(lines[0], tabLineParams);
        tabBar.addView(lines[1], tabLine2Params);
        // Added before tabContainer so the highlight draws under the tab labels; it starts at the
        // left edge, behind tab zero.
        tabBar.addView(tabBackground, new RelativeLayout.LayoutParams(
                AppConfig.screenWidth / 3,
                FrameLayout.LayoutParams.FILL_PARENT));
        tabBar.addView(tabContainer, new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        // The views built later in initLayout and populateLessons are styled from these cached
        // values.
        textSize = displaySettings.getTextSize();
        lineSpacing = displaySettings.getLineSpacing();
        actionMode = displaySettings.getPlayMode();
        typeface = displaySettings.getTypeface();
    }

    /**
     * The animation starts before the view is set GONE, while showView makes the view visible
     * first and then animates it.
     */
    public static void hideView(View view) {
        view.startAnimation(Animations.waveScaleOut);
        view.setVisibility(View.GONE);
    }

    /**
     * Secondary lines are two sizes smaller, so with textSize 18 each translation is set at 16;
     * lineSpacing is added as extra space with a multiplier of 1.
     */
    private void applyTextStyle(TextView view, boolean small) {
        view.setTypeface(typeface);
        if (small) {
            view.setTextSize(textSize - 2);
        } else {
            view.setTextSize(textSize);
        }
        view.setLineSpacing(lineSpacing, 1.0F);
    }

    private static void showView(View view) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(Animations.waveScale);
    }

    /**
     * Truncates toward zero: at density 1.5, 4 dp becomes 6 px and 25 dp becomes 37 px.
     */
    private int dpToPx(int dp) {
        float density = library.getResources().getDisplayMetrics().density;
        return (int) (density * dp);
    }

    /**
     * Call once per view, after the constructor: it attaches the bars built there, and Android
     * refuses to add a view that already has a parent. It also creates the containers and noteText
     * that populateLessons and refreshStyle need.
     */
    public final void initLayout() {
        LinearLayout pageLayout = new LinearLayout(library);
        pageLayout.removeAllViews();
        pageLayout.setBackgroundResource(R.drawable.about_back);
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        // Pages are added in the order text, words, notes, giving indices 0, 1 and 2 for
        // jumpToPage and smoothScrollToPage.
        workspace = new WorkSpace(library, null);
        workspace.setPageChangeListener(new PageSlideCallback(this));
        ScrollView originalScroll = new ScrollView(library);
        originalContainer = new LinearLayout(library);
        originalContainer.setOrientation(LinearLayout.VERTICAL);
        originalScroll.addView(originalContainer);
        workspace.addView(originalScroll);
        ScrollView translationScroll = new ScrollView(library);
        translationContainer = new LinearLayout(library);
        translationContainer.setOrientation(LinearLayout.VERTICAL);
        translationScroll.addView(translationContainer);
        workspace.addView(translationScroll);
        ScrollView noteScroll = new ScrollView(library);
        LinearLayout noteContainer = new LinearLayout(library);
        noteText = new TextView(library);
        LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        noteParams.setMargins(AppConfig.screenWidth / 20, AppConfig.screenHeight / 30, AppConfig.screenWidth / 20, 0);
        noteParams.gravity = Gravity.CENTER_HORIZONTAL;
        applyTextStyle(noteText, false);
        noteText.setTextColor(library.getResources().getColor(R.color.black));
        noteContainer.setOrientation(LinearLayout.VERTICAL);
        noteContainer.addView(noteText, noteParams);
        noteScroll.addView(noteContainer);
        workspace.addView(noteScroll);
        workspace.jumpToPage(currentPage);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(AppConfig.screenWidth,
                (int) (AppConfig.scaledDensity * 50.0F));
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(AppConfig.screenWidth,
                (int) (AppConfig.scaledDensity * 35.0F));
        LinearLayout.LayoutParams controlParams = new LinearLayout.LayoutParams(AppConfig.screenWidth,
                (int) (AppConfig.scaledDensity * 40.0F));
        // The workspace gets what is left under the 50-unit header, 35-unit tab bar and 40-unit
        // control bar, plus 2 units: at height 1280 and scaled density 2 that is 1280 - 250 + 4 =
        // 1034 px.
        LinearLayout.LayoutParams workspaceParams = new LinearLayout.LayoutParams(AppConfig.screenWidth,
                (int) ((float) AppConfig.screenHeight - AppConfig.scaledDensity * 125.0F) + (int) (2.0F * AppConfig.scaledDensity));
        pageLayout.addView(headerLayout, headerParams);
        pageLayout.addView(tabBar, tabParams);
        pageLayout.addView(workspace, workspaceParams);
        pageLayout.addView(controlBar, controlParams);
        RelativeLayout.LayoutParams menuOverlayParams = new RelativeLayout.LayoutParams(AppConfig.screenWidth / 3, (int) (AppConfig.scaledDensity * 90.0F));
        // The 90-unit menu box starts 130 units above the bottom, so it ends 40 units up, the
        // control bar's height, at the right edge.
        menuOverlayParams.topMargin = AppConfig.screenHeight - (int) (AppConfig.scaledDensity * 130.0F);
        menuOverlayParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        addView(pageLayout, new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        // Added after pageLayout so the menu draws over the pages.
        addView(menuOverlay, menuOverlayParams);
    }

    /**
     * Hides an open menu even when the mode is unchanged. For a new mode it resets the old
     * button's image, highlights the new one, has the player play that track and switches the play
     * button to its pause icon, so player must already exist.
     */
    public final void setMode(int mode) {
        if (menuOverlay.getVisibility() == View.VISIBLE) {
            menuOverlay.startAnimation(AnimationUtils.loadAnimation(library, R.anim.step_rightout));
            menuOverlay.setVisibility(View.GONE);
        }
        if (displayMode != mode) {
            switch (displayMode) {
                case 0:
                    basicModeButton.setImageResource(R.drawable.btn_basic);
                    break;
                case 1:
                    wordModeButton.setImageResource(R.drawable.btn_word);
                    break;
                default:
                    break;
            }
            switch (mode) {
                case 0:
                    basicModeButton.setImageResource(R.drawable.btn_basic_hover);
                    break;
                case 1:
                    wordModeButton.setImageResource(R.drawable.btn_word_hover);
                    break;
                default:
                    break;
            }
            displayMode = mode;
            player.playTrack(mode);
            needsResume = true;
            playButton.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(library, R.drawable.pause, R.drawable.pause2));
        }
    }

    public final void setDurationText(String text) {
        durationText.setText(text);
        durationText.invalidate();
    }

    /**
     * Returns 1 when the lesson loads and both JSON arrays parse, and 0 on any exception, after
     * printing the stack trace. The item arrays are only sized here; their slots stay null until
     * populateLessons.
     */
    public final int loadData() {
        int loaded;
        try {
            // lessonData is replaced before load runs, so after a failure it points at the new
            // object.
            lessonData = new BookContent();
            lessonData.load();
            originalsJson = new JSONArray(lessonData.getText());
            originalItems = new TextViewPair[originalsJson.length()];
            translationsJson = new JSONArray(lessonData.getWords());
            translationItems = new TextViewPair[translationsJson.length()];
            loaded = 1;
        } catch (FileNotFoundException e) {
            loaded = 0;
            e.printStackTrace();
        } catch (Exception e) {
            loaded = 0;
            e.printStackTrace();
        }
        return loaded;
    }

    /**
     * currentPage is recorded after the scroll starts, so a later initLayout jumps straight to
     * this page.
     */
    public final void setPage(int page) {
        workspace.smoothScrollToPage(page);
        currentPage = page;
    }

    /**
     * Needs a prior initLayout and a loadData that returned 1. Builds a fresh AudioPlayer bound to
     * the seek bar, rebuilds both text pages, fills the notes, resumes playback if needsResume is
     * set, dismisses the loading dialog and sets the title.
     */
    public final void populateLessons() {
        player = null;
        // startLoading releases the previous player before a reload, so this only drops the old
        // reference.
        player = new AudioPlayer(seekBar);
        player.setView(this);
        player.setSources(lessonData.getTextAudioPath(), lessonData.getWordsAudioPath());
        // Cleared first so rows from the previous lesson do not stay above the new ones.
        originalContainer.removeAllViews();
        translationContainer.removeAllViews();
        LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        noteParams.setMargins(AppConfig.screenWidth / 20, AppConfig.screenHeight / 30, AppConfig.screenWidth / 20, 0);
        noteParams.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout.LayoutParams primaryParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Each primary line gets a top gap of a twentieth of the screen height (64 px at 1280) and
        // each secondary line none, so every pair reads as one block.
        primaryParams.setMargins(AppConfig.screenWidth / 20, AppConfig.screenHeight / 20, AppConfig.screenWidth / 20, 0);
        LinearLayout.LayoutParams secondaryParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        secondaryParams.setMargins(AppConfig.screenWidth / 20, 0, AppConfig.screenWidth / 20, 0);
        try {
            // A JSONException on any entry, such as a missing "original" key, ends both loops and
            // shows a toast; the notes, playback and title steps after the try still run.
            for (int index = 0; index < originalItems.length; index++) {
                JSONObject jsonObject = originalsJson.getJSONObject(index);
                originalItems[index] = new TextViewPair(library);
                originalItems[index].addViews(originalContainer, primaryParams, secondaryParams);
                originalItems[index].setPrimaryText(jsonObject.getString("original"));
                originalItems[index].setSecondaryText(jsonObject.getString("translation"));
                applyTextStyle(originalItems[index].getPrimaryText(), false);
                applyTextStyle(originalItems[index].getSecondaryText(), true);
            }
            for (int index = 0; index < translationItems.length; index++) {
                JSONObject jsonObject = translationsJson.getJSONObject(index);
                translationItems[index] = new TextViewPair(library);
                translationItems[index].addViews(translationContainer, primaryParams, secondaryParams);
                translationItems[index].setPrimaryText(jsonObject.getString("original"));
                // Word translations are indented five spaces under the word.
                translationItems[index].setSecondaryText("     " + jsonObject.getString("translation"));
                applyTextStyle(translationItems[index].getPrimaryText(), false);
                applyTextStyle(translationItems[index].getSecondaryText(), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(library, "文件被损坏", Toast.LENGTH_SHORT).show();
        }
        noteText.setText(lessonData.getDetails());
        if (needsResume) {
            player.play();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        titleText.setTextSize(20.0F);
        try {
            // getJSONObject throws for an index outside partList and getString for a missing
            // title; both leave a single-space title.
            JSONObject jsonObject = AppConfig.partList.getJSONObject(AppConfig.lessonIndex);
            titleText.setText(AppConfig.firstPageIndex + AppConfig.lessonIndex + "." + jsonObject.getString("title_original"));
        } catch (JSONException e) {
            titleText.setText(" ");
        }
    }

    /**
     * Formats as minutes:seconds with two-digit seconds. The minutes get a leading "0", and it is
     * dropped when the string grows past two characters. 125000 ms gives "02:05".
     */
    public final void setCurrentTime(int millis) {
        String minutes = "0" + millis / 60000;
        StringBuilder builder = new StringBuilder("");
        int seconds = (millis / 1000) % 60;
        if (seconds < 10) {
            builder.append("0" + seconds);
        } else {
            builder.append(seconds);
        }
        // A ten-minute position gives "010", trimmed to "10"; at 100 minutes "0100" becomes "100".
        String minuteText = minutes.length() > 2 ? minutes.substring(1) : minutes;
        currentTimeText.setText(minuteText + ":" + builder);
        currentTimeText.invalidate();
    }

    /**
     * Resets time and seek bar, brings back the playback bar if handleAction mode 0 replaced it,
     * shows the loading dialog, releases the current player and starts a LoadTask; player must be
     * non-null here.
     */
    public final void startLoading() {
        currentTimeText.setText("00:00");
        seekBar.setProgress(0);
        // cancelButton stands for all three action buttons, which are always shown and hidden
        // together.
        if (cancelButton.getVisibility() == View.VISIBLE) {
            hideView(cancelButton);
            hideView(backButton);
            hideView(nextButton);
            playbackBar.setVisibility(View.VISIBLE);
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(library);
            loadingDialog.setMessage(library.getText(R.string.loading));
        }
        loadingDialog.show();
        player.release();
        new LoadTask(this).execute();
    }

    public final void handleAction() {
        switch (actionMode) {
            // Mode 0 swaps the playback bar for the back, cancel and next buttons and closes the
            // mode menu.
            case 0:
                playbackBar.setVisibility(View.GONE);
                if (menuOverlay.getVisibility() == View.VISIBLE) {
                    menuOverlay.setVisibility(View.GONE);
                }
                showView(nextButton);
                showView(backButton);
                showView(cancelButton);
                break;
            // Mode 1 moves to the next lesson, wrapping 0 → 1 → 2 → 0, and reloads.
            case 1:
                AppConfig.lessonIndex++;
                if (AppConfig.lessonIndex == 3) {
                    AppConfig.lessonIndex = 0;
                }
                startLoading();
                break;
            // Mode 2 toggles between display modes 0 and 1: 0 gives 1, and 1 gives 2, which wraps
            // to 0. It is skipped while no player exists, since setMode calls into it.
            case 2:
                if (player != null) {
                    int nextMode = displayMode + 1;
                    if (nextMode == 2) nextMode = 0;
                    setMode(nextMode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads all four settings again, including actionMode, and restyles the notes and every built
     * row; the title keeps its fixed size. loadData must have run, since both arrays are iterated
     * with no null check.
     */
    public final void refreshStyle() {
        textSize = displaySettings.getTextSize();
        lineSpacing = displaySettings.getLineSpacing();
        typeface = displaySettings.getTypeface();
        actionMode = displaySettings.getPlayMode();
        applyTextStyle(noteText, false);
        // Entries after one that failed to parse in populateLessons stay null and are skipped.
        for (TextViewPair pair : originalItems) {
            if (pair == null) continue;
            applyTextStyle(pair.getPrimaryText(), false);
            applyTextStyle(pair.getSecondaryText(), true);
        }
        for (TextViewPair pair : translationItems) {
            if (pair == null) continue;
            applyTextStyle(pair.getPrimaryText(), false);
            applyTextStyle(pair.getSecondaryText(), true);
        }
    }

    /**
     * Releases any player, sets the slide animations and shows the flipper's previous child; when
     * the flipper then holds more than two children, the one at index 2 is removed.
     */
    public final void goBack() {
        if (player != null) {
            player.release();
        }
        library.flipper.setInAnimation(Animations.stepLeftIn);
        library.flipper.setOutAnimation(Animations.stepRightOut);
        library.flipper.showPrevious();
        if (library.flipper.getChildCount() > 2) {
            library.flipper.removeViewAt(2);
        }
    }

}
