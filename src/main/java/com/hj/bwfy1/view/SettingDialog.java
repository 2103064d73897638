/*
 * Settings dialog for a PlayerView covering font, play mode, text size and line spacing. Values
 * are stored in the "Settings" shared preferences and are read in the constructor and again by
 * each show, so unsaved edits are dropped when the dialog reopens. createView must run before
 * show, because show and the click and seek bar handlers use the views it finds. Save clears the
 * preferences, writes the four values, commits and calls refreshStyle on the PlayerView; the
 * getters return the current in-memory values.
 */
package com.hj.bwfy1.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hj.bwfy1.core.AppConfig;
import com.hj.bwfy1.core.BitmapUtils;
import com.hj.bwfy1.core.NetworkUtil;
import com.hj.bwfy1.core.StateDrawableFactory;
import com.hzj.beiwaifayu.R;

public final class SettingDialog
  implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
  /**
   * Typeface for fontIndex, returned by getTypeface.
   */
  private Typeface currentTypeface;
  Dialog dialog;
  /**
   * Index of the font button now drawn with radio1; selectFont resets that button before moving
   * the marker.
   */
  private int selectedFont;
  Button[] fontButtons = new Button[3];
  /**
   * Index of the mode button now drawn with radio1, used by selectPlayMode in the same way.
   */
  private int selectedPlayMode;
  Button[] modeButtons = new Button[3];
  private TextView[] modeTexts = new TextView[3];
  private TextView[] fontTexts = new TextView[3];
  /**
   * Index 0 is sans serif, 1 serif and 2 monospace, so fontIndex must stay within 0 to 2.
   */
  private Typeface[] typefaces = new Typeface[3];
  private final int reservedValue;
  /**
   * Whole text size units; the seek bar yields 10 to 22.
   */
  private int textSize;
  /**
   * Line spacing from the seek bar, 0 to 18.
   */
  private int lineSpacing;
  private int fontIndex;
  private int playMode;
  private SharedPreferences preferences;
  /**
   * Fallback for the "textSize" key and the value restored by the default button.
   */
  private int defaultTextSize;
  /**
   * Fallback for the "lineSpacing" key, chosen from screen width in the constructor.
   */
  private int defaultLineSpacing;
  private TextView fontPreview;
  private TextView textSizeText;
  private TextView lineSpacingText;
  private Button saveButton;
  private Button defaultButton;
  private Button cancelButton;
  private SeekBar textSizeSeekBar;
  private SeekBar lineSpacingSeekBar;
  private PlayerView callback;
  private SharedPreferences.Editor preferencesEditor;
  
  public SettingDialog(Context context, PlayerView playerView)
  {
    this.reservedValue = 0;
    this.callback = playerView;
    this.preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    this.preferencesEditor = this.preferences.edit();
    this.defaultTextSize = NetworkUtil.getDefaultTextSize();
    int width = AppConfig.screenWidth;
    // Default spacing steps with screen width: up to 240 gives 0, up to 320 gives 5, up to 480
    // gives 7, up to 540 gives 9, up to 800 gives 11, and wider screens 13. For example, 720 gives
    // 11.
    if (width <= 240)
    {
      this.defaultLineSpacing = 0;
    }
    else if (width <= 320)
    {
      this.defaultLineSpacing = 5;
    }
    else if (width <= 480)
    {
      this.defaultLineSpacing = 7;
    }
    else if (width <= 540)
    {
      this.defaultLineSpacing = 9;
    }
    else if (width <= 800)
    {
      this.defaultLineSpacing = 11;
    }
    else
    {
      this.defaultLineSpacing = 13;
    }
    this.playMode = this.preferences.getInt("playMode", 0);
    this.fontIndex = this.preferences.getInt("font", 0);
    // This overwrites the NetworkUtil value read above, so the default text size is 12 times
    // density, at most 22, the top of the text size bar. For example, density 1.5 gives 18.
    this.defaultTextSize = Math.min((int)(AppConfig.density * 12.0F), 22);
    this.textSize = this.preferences.getInt("textSize", this.defaultTextSize);
    this.lineSpacing = this.preferences.getInt("lineSpacing", this.defaultLineSpacing);
    
    this.typefaces[0] = Typeface.SANS_SERIF;
    this.typefaces[1] = Typeface.SERIF;
    this.typefaces[2] = Typeface.MONOSPACE;
    
    // The stored font index must be 0, 1 or 2 to index typefaces.
    this.currentTypeface = this.typefaces[this.fontIndex];
  }
  
  /**
   * Moves the radio1 marker from the previously selected mode button to index and records the
   * choice in memory only.
   */
  private void selectPlayMode(int index)
  {
    this.modeButtons[this.selectedPlayMode].setBackgroundResource(R.drawable.radio2);
    this.selectedPlayMode = index;
    this.modeButtons[this.selectedPlayMode].setBackgroundResource(R.drawable.radio1);
    this.playMode = index;
  }
  
  /**
   * Like selectPlayMode for fonts, and it also redraws the preview text in the new typeface.
   */
  private void selectFont(int index)
  {
    this.fontButtons[this.selectedFont].setBackgroundResource(R.drawable.radio2);
    this.selectedFont = index;
    this.fontButtons[this.selectedFont].setBackgroundResource(R.drawable.radio1);
    this.fontIndex = index;
    this.currentTypeface = this.typefaces[index];
    this.fontPreview.setTypeface(this.currentTypeface);
    this.fontPreview.invalidate();
  }
  
  /**
   * Stays null until createView; isViewCreated tests it.
   */
  private View rootView;
public final void createView(Context context)
{
  rootView = View.inflate(context, R.layout.setting, null);
  rootView.setLayoutParams(new ViewGroup.LayoutParams(320, 360));

  dialog = new Dialog(context, R.style.dialog);
  // The background bitmap is scaled with 0.7 of screen height and 0.95 of screen width as its two
  // size arguments.
  Bitmap bi = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.setting_back), (int)(AppConfig.screenHeight * 0.7), (int)(AppConfig.screenWidth * 0.95));
  Drawable dr = new BitmapDrawable(bi);
  rootView.setBackgroundDrawable(dr);

  textSizeSeekBar = (SeekBar)rootView.findViewById(R.id.textsize_seekbar);
  lineSpacingSeekBar = (SeekBar)rootView.findViewById(R.id.linespacing_seekbar);
  fontPreview = (TextView)rootView.findViewById(R.id.font);
  textSizeText = (TextView)rootView.findViewById(R.id.textsize);
  lineSpacingText = (TextView)rootView.findViewById(R.id.linespacing);

  // Font buttons and labels use the same index order as typefaces.
  fontButtons[0] = (Button)rootView.findViewById(R.id.radio0);
  fontButtons[1] = (Button)rootView.findViewById(R.id.radio1);
  fontButtons[2] = (Button)rootView.findViewById(R.id.radio2);
  fontTexts[0] = ((TextView)rootView.findViewById(R.id.radio0_text));
  fontTexts[1] = ((TextView)rootView.findViewById(R.id.radio1_text));
  fontTexts[2] = ((TextView)rootView.findViewById(R.id.radio2_text));
  
  // Mode radios use ids radio6 to radio8, which onClick maps to play modes 0 to 2.
  modeButtons[0] = (Button)rootView.findViewById(R.id.radio6);
  modeButtons[1] = (Button)rootView.findViewById(R.id.radio7);
  modeButtons[2] = (Button)rootView.findViewById(R.id.radio8);
  modeTexts[0] = ((TextView)rootView.findViewById(R.id.radio6_text));
  modeTexts[1] = ((TextView)rootView.findViewById(R.id.radio7_text));
  modeTexts[2] = ((TextView)rootView.findViewById(R.id.radio8_text));

  saveButton = (Button)rootView.findViewById(R.id.setting_sure);
  defaultButton = (Button)rootView.findViewById(R.id.setting_default);
  cancelButton = (Button)rootView.findViewById(R.id.setting_cancel);

  saveButton.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(context, R.drawable.button_save, R.drawable.button_save2));
  defaultButton.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(context, R.drawable.button_default, R.drawable.button_default2));
  cancelButton.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(context, R.drawable.dialog_cancel, R.drawable.dialog_cancel2));

  // Both bars report to onProgressChanged, which tells them apart by identity.
  textSizeSeekBar.setOnSeekBarChangeListener(this);
  lineSpacingSeekBar.setOnSeekBarChangeListener(this);
  // Each button and its label share this listener, so tapping either one selects that option.
  for (int i = 0; i < 3; i++)
  {
    fontButtons[i].setOnClickListener(this);
    fontTexts[i].setOnClickListener(this);
    modeButtons[i].setOnClickListener(this);
    modeTexts[i].setOnClickListener(this);
  }
  saveButton.setOnClickListener(this);
  defaultButton.setOnClickListener(this);
  cancelButton.setOnClickListener(this);
  dialog.setContentView(rootView);
  // Back is routed to SettingKeyListener, which cancels the dialog like the cancel button.
  dialog.setOnKeyListener(new SettingKeyListener(this));
}

  public final boolean isViewCreated()
  {
    return rootView != null;
  }
  
  /**
   * Reloads the saved values, marks the saved font and mode, and sets the bars and labels before
   * showing. It only adds selected markers, so the other buttons depend on cancel, Back or default
   * having cleared them.
   */
  public final void show()
  {
    this.fontIndex = this.preferences.getInt("font", 0);
    this.textSize = this.preferences.getInt("textSize", this.defaultTextSize);
    this.lineSpacing = this.preferences.getInt("lineSpacing", this.defaultLineSpacing);
    this.playMode = this.preferences.getInt("playMode", 0);
    this.currentTypeface = this.typefaces[this.fontIndex];
    
    this.fontButtons[this.fontIndex].setBackgroundResource(R.drawable.radio1);
    this.selectedFont = this.fontIndex;
    
    this.modeButtons[this.playMode].setBackgroundResource(R.drawable.radio1);
    this.selectedPlayMode = this.playMode;
    
    // The text size bar runs 0 to 120 for sizes 10 to 22, and the spacing bar runs 0 to 180 for
    // spacing 0 to 18, at ten steps per unit. For example, size 18 gives progress 80 and spacing 7
    // gives 70.
    this.textSizeSeekBar.setMax(120);
    this.lineSpacingSeekBar.setMax(180);
    // setProgress calls onProgressChanged when the value changes, which maps the value back to the
    // same size.
    this.textSizeSeekBar.setProgress(10 * (this.textSize - 10));
    this.lineSpacingSeekBar.setProgress(10 * this.lineSpacing);
    
    this.fontPreview.setText("字体");
    // The size label is drawn at the chosen size as a live preview.
    this.textSizeText.setTextSize(this.textSize);
    this.textSizeText.setText("大小: " + this.textSize);
    this.textSizeText.setHeight(30);
    this.lineSpacingText.setText("行间距: " + this.lineSpacing);
    dialog.show();
  }
  
  public final Typeface getTypeface()
  {
    return this.currentTypeface;
  }
  
  public final int getPlayMode()
  {
    return this.playMode;
  }
  
  public final int getTextSize()
  {
    return this.textSize;
  }
  
  public final int getLineSpacing()
  {
    return this.lineSpacing;
  }
  
  @Override
  public final void onClick(View v)
  {
    // Button and label ids share a case, so both lead to the same selection.
    switch (v.getId())
    {
    case R.id.radio0: 
    case R.id.radio0_text: 
      selectFont(0);
      return;
    case R.id.radio1: 
    case R.id.radio1_text: 
      selectFont(1);
      return;
    case R.id.radio2: 
    case R.id.radio2_text: 
      selectFont(2);
      return;
    case R.id.radio6: 
    case R.id.radio6_text: 
      selectPlayMode(0);
      return;
    case R.id.radio7: 
    case R.id.radio7_text: 
      selectPlayMode(1);
      return;
    case R.id.radio8: 
    case R.id.radio8_text: 
      selectPlayMode(2);
      return;
    // Default restores values in memory and on screen only; the user must still save to store
    // them.
    case R.id.setting_default: 
      this.currentTypeface = Typeface.SANS_SERIF;
      this.fontPreview.setTypeface(this.currentTypeface);
      this.textSize = this.defaultTextSize;
      this.lineSpacing = this.defaultLineSpacing;
      for (int i = 0; i < 3; i++)
      {
        this.fontButtons[i].setBackgroundResource(R.drawable.radio2);
        this.modeButtons[i].setBackgroundResource(R.drawable.radio2);
      }
      this.fontButtons[0].setBackgroundResource(R.drawable.radio1);
      this.modeButtons[0].setBackgroundResource(R.drawable.radio1);
      this.playMode = 0;
      this.fontIndex = 0;
      
      this.selectedFont = 0;
      this.selectedPlayMode = 0;
      // These calls go through onProgressChanged, which updates the labels; e.g. default size 18
      // gives 10 * 18 - 100 = 80.
      this.lineSpacingSeekBar.setProgress(10 * this.defaultLineSpacing);
      this.textSizeSeekBar.setProgress(10 * this.defaultTextSize - 100);
      return;
    case R.id.setting_sure: 
      // clear empties the Settings file before the four values are written, and commit writes
      // synchronously.
      this.preferencesEditor.clear();
      this.preferencesEditor.putInt("font", this.fontIndex);
      this.preferencesEditor.putInt("textSize", this.textSize);
      this.preferencesEditor.putInt("lineSpacing", this.lineSpacing);
      this.preferencesEditor.putInt("playMode", this.playMode);
      this.preferencesEditor.commit();
      // The PlayerView is told only after the new values are committed.
      this.callback.refreshStyle();
      this.dialog.dismiss();
      return;
    case R.id.setting_cancel: 
      // Cancel leaves the preferences untouched and clears every radio marker, because show marks
      // only the saved choices.
      this.dialog.cancel();
      for (int i = 0; i < 3; i++)
      {
        this.fontButtons[i].setBackgroundResource(R.drawable.radio2);
        this.modeButtons[i].setBackgroundResource(R.drawable.radio2);
      }
      return;
    default: 
      return;
    }
  }
  
  /**
   * Progress maps back by integer division: size = 10 + progress / 10 and spacing = progress / 10,
   * e.g. text progress 85 gives 18 and spacing progress 47 gives 4.
   */
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if (seekBar == this.textSizeSeekBar)
    {
      this.textSize = (10 + progress / 10);
      this.textSizeText.setText("大小: " + this.textSize);
      this.textSizeText.setTextSize(this.textSize);
      this.textSizeText.invalidate();
    }
    else if (seekBar == this.lineSpacingSeekBar)
    {
      this.lineSpacing = (progress / 10);
      this.lineSpacingText.setText("行间距: " + this.lineSpacing);
      this.lineSpacingText.invalidate();
    }
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
