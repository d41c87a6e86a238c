/*
 * Shows a window with one month calendar per configured calendar pack, each day a button that
 * opens that day's puzzle, or, in the unlock layout, a message with a home button instead. The
 * constructor builds the labels, the home button and one CalendarUi per pack, then hides the
 * window. setUnlockLayout or setCalendarLayout picks the layout and refreshes the texts.
 * reconstruct rebuilds the rows for the chosen layout. onShow refreshes every calendar's button
 * states and counts, then jumps the scroll pane to the calendar whose pack substring matches the
 * current date as formatted by monthlyLevelsFormatter.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.components.PackInfo;
import com.miriro.chroma.customButtons.CalendarLevelButton;
import com.miriro.chroma.customButtons.LevelButton;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.screens.BaseScreen;
import com.miriro.chroma.utils.AppSpecificUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DailyPuzzlesWindow extends AbstractWindow {

  /**
   * Chooses what reconstruct puts below the divider: UNLOCK shows the unlock message and home
   * button, CALENDARS shows the scrolling calendars.
   */
  private enum Layout {
    UNLOCK,
    CALENDARS
  }

  // region context
  private Layout layout;
  private Label title;
  private Label unlockMessage;
  /**
   * One entry per calendar pack, in the order getCalendarPacksInfo returns them; the same list
   * feeds calendarsTable and the localization, color and state refreshes.
   */
  private Array<CalendarUi> calendars;
  private Table calendarsTable;
  private ScrollPane scrollPane;
  private NinePatchDrawable buttonBackgroundPatch;
  private AbstractPopUpButton homeButton;
  // endregion

  public DailyPuzzlesWindow(MyGame p_game) {
    super(p_game);
    title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
    title.setTouchable(Touchable.disabled);
    title.setAlignment(Align.center);
    title.setWrap(true);
    unlockMessage = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
    unlockMessage.setTouchable(Touchable.disabled);
    unlockMessage.setWrap(true);
    unlockMessage.setAlignment(Align.center);
    buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));
    homeButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(),
      null, buttonBackgroundPatch);
    // Before going home, flags the game screen's switch settings so that the daily puzzles window
    // is requested again after the transition.
    homeButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        myGame.assets.playSound(Assets.SOUND_CLICK);
        myGame.gameScreen.getSwitchToAnimatedScreenSettings().setShowDailyPuzzlesWindow(true);
        myGame.gameScreen.transitionToHome();
      }
    });
    initScrollPane();

    hide(true);
  }

  private void initScrollPane() {
    // Calendars are created once here; layoutContent later only rearranges them, so each month's
    // set of day buttons stays fixed for the window's lifetime.
    calendars = new Array<>();
    Array<PackInfo> calendarPacksInfo = GlobalConstants.getInstance().getCalendarPacksInfo();
    for (PackInfo calendarPackInfo : calendarPacksInfo) {
      calendars.add(new CalendarUi(myGame, calendarPackInfo));
    }
    calendarsTable = new Table();
    scrollPane = new ScrollPane(calendarsTable, new ScrollPane.ScrollPaneStyle());
    // Overscroll, fling and fading scroll bars are tuned here; horizontal scrolling is disabled
    // and vertical scrolling is forced, so the list can be dragged vertically even when it fits.
    scrollPane.setupOverscroll(50, 50, 200);
    scrollPane.setFlingTime(.7f);
    scrollPane.setFadeScrollBars(true);
    scrollPane.setSmoothScrolling(true);
    scrollPane.setScrollingDisabled(true, false);
    scrollPane.setForceScroll(false, true);
  }

  public void setUnlockLayout() {
    // layout is assigned before the refreshes because reconstruct branches on it.
    layout = Layout.UNLOCK;
    refreshLocalization();
    refreshLayout();
  }

  public void setCalendarLayout() {
    layout = Layout.CALENDARS;
    refreshLocalization();
    refreshLayout();
  }

  @Override
  protected void refreshConfig() {
  }

  @Override
  protected void refreshLocalization() {
    // Each font is written into the existing style and setStyle is called again so the label
    // re-measures with it; the calendars are refreshed the same way below.
    title.getStyle().font = myGame.localizationManager.getMediumFont();
    title.setStyle(title.getStyle());
    title.setText(myGame.localizationManager.getBundle().get(MyBundle.DAILY_PUZZLES_WINDOW_TITLE.value));
    unlockMessage.getStyle().font = myGame.localizationManager.getSmallFont();
    unlockMessage.setStyle(unlockMessage.getStyle());
    unlockMessage.setText(myGame.localizationManager.getBundle().get(MyBundle.DAILY_PUZZLES_WINDOW_UNLOCK_MESSAGE.value));
    homeButton.getStyle().font = myGame.localizationManager.getSmallFont();
    homeButton.setStyle(homeButton.getStyle());
    homeButton.setText(myGame.localizationManager.getBundle().get(MyBundle.HOME.value));

    for (CalendarUi ui : calendars) {
      ui.refreshLocalization();
    }
  }

  @Override
  protected void refreshColors() {
    homeButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    for (CalendarUi ui : calendars) {
      ui.refreshColors();
    }
  }

  @Override
  protected void onShow() {
    // Marked as seen on every show, in either layout.
    myGame.preferences.setUserHasSeenDailyPuzzlesUnlockWindow(true);

    // States and counts are recomputed on each show, so levels completed or days reached since the
    // last show appear.
    for (CalendarUi calendarUi : calendars) {
      calendarUi.refreshLevelCompleteRatios();
      calendarUi.refreshLevelButtonsStates();
    }

    Actor scrollToActor = null;
    Date date = new Date();
    String currentMonthFormatted = AppSpecificUtils.monthlyLevelsFormatter.format(date);
    // Compares each pack substring with the current date formatted the same way; if several
    // matched, the last one would win, and with no match the scroll position is left as it was.
    for (CalendarUi calendarUi : calendars) {
      if (calendarUi.getPackInfo().getPackSubstringInFilename().equals(currentMonthFormatted)) {
        scrollToActor = calendarUi;
      }
    }
    if (scrollToActor != null) {
      // Smooth scrolling is turned off and act(0) is run so the pane lands on the target at once
      // instead of animating; smoothing is then restored for user drags.
      scrollPane.setSmoothScrolling(false);
      // Centers the matched calendar using its center point and a 2 by 2 target box.
      scrollPane.scrollTo(scrollToActor.getX(Align.center), scrollToActor.getY(Align.center), 2, 2, true, true);
      scrollPane.act(0);
      scrollPane.setSmoothScrolling(true);
    }
  }

  @Override
  protected void reconstruct() {
    clearChildren();
    // The scroll position is saved before layoutContent repacks the pane and restored after pack,
    // so a rebuild leaves the list where it was.
    float scrollY = scrollPane.getScrollY();
    layoutContent();
    divider.setDividerWidth(getWidth());
    //inner window
    clearChildren();
    add(title).expandX().prefWidth(getWidth() * 0.8f).colspan(2);
    row();
    add(divider).pad(65, 0, 100, 0).colspan(2);
    row();
    if (layout == Layout.UNLOCK) {
      add(unlockMessage).expandX().prefWidth(getWidth()).pad(0, 0, 100, 0);
      row();
      add(getButtonsTableVertical(homeButton));
    }
    else {
      // Pane height: world height minus the banner ad offset and the top and bottom safe insets,
      // scaled by 0.84, then minus the divider and title heights.
      add(scrollPane).pad(50, 0, 50, 0).height((myGame.viewportUi.getWorldHeight() -
        ((BaseScreen)myGame.getScreen()).getBannerAdOffset() -
        myGame.applicationServices.getSafeInsetTopScaled() -
        myGame.applicationServices.getSafeInsetBottomScaled()) * 0.84f - divider.getHeight() - title.getHeight()).colspan(2);
    }
    pack();
    scrollPane.setScrollY(scrollY);
    refreshPosition();
    // The close button is added only after pack and refreshPosition.
    addCloseButton();
  }

  private void layoutContent() {
    calendarsTable.clearChildren();
    // Leaves 150 units of space above and below each calendar; every calendar is given the full
    // window width.
    calendarsTable.defaults().spaceTop(150).spaceBottom(150);
    float uiSize = getWidth();
    for (CalendarUi calendarUi : calendars) {
      calendarUi.layoutContent();
      calendarsTable.add(calendarUi).width(uiSize);
      calendarsTable.row();
    }
    // pack and layout make the pane measure the rebuilt table before reconstruct restores scrollY.
    scrollPane.pack();
    scrollPane.layout();
  }

  /**
   * A single month: a header row with the month name and counts, then a seven-column grid with
   * each day button placed under its weekday, Sunday first.
   */
  public static class CalendarUi extends Table {
    private MyGame myGame;
    private PackInfo packInfo;
    private Label monthLabel;
    private Label levelCompleteRatio;
    private Label medalCount;
    private Image medal;
    private Table countLabels;
    /**
     * Grid cell of day 1 (0 = Sunday through 6 = Saturday); levelEndingIndex is the cell of the
     * last day.
     */
    private int levelStartingIndex;
    private int levelEndingIndex;
    private Array<CalendarLevelButton> levelButtons;

    public CalendarUi(MyGame p_game, PackInfo p_packInfo) {
      myGame = p_game;
      packInfo = p_packInfo;

      monthLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
      monthLabel.setTouchable(Touchable.disabled);
      monthLabel.setAlignment(Align.left);
      levelCompleteRatio = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
      levelCompleteRatio.setTouchable(Touchable.disabled);
      levelCompleteRatio.setAlignment(Align.right);
      levelCompleteRatio.setFontScale(.85f);
      medalCount = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
      medalCount.setTouchable(Touchable.disabled);
      medalCount.setAlignment(Align.right);
      medalCount.setFontScale(.85f);
      medal = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.MEDAL)), Scaling.fit);
      medal.setAlign(Align.center);
      medal.setOrigin(Align.center);
      medal.setTouchable(Touchable.disabled);

      countLabels = new Table();

      try {
        Calendar calendar = Calendar.getInstance();
        // The pack substring with "-01" appended is parsed as the first day of that month to find
        // its weekday and its number of days.
        Date date = AppSpecificUtils.monthlyLevelsFormatter.parse(packInfo.getPackSubstringInFilename() + "-01");
        calendar.setTime(date);
        int startingDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK); // Sunday is 1, Monday is 2, ..., Saturday is 7
        int numberOfDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Adjust the starting day index to align with the grid
        levelStartingIndex = (startingDayOfWeek - 1) % 7; // 0 for Sunday, 1 for Monday, ..., 6 for Saturday
        // Example: a 30-day month whose first day is a Wednesday gives DAY_OF_WEEK 4,
        // levelStartingIndex 3 and levelEndingIndex 3 + 30 - 1 = 32.
        levelEndingIndex = levelStartingIndex + numberOfDays - 1;

        levelButtons = new Array<>();
        for (int i = 1; i <= numberOfDays; i++) {
          // Button i shows i and carries the pack substring plus a two-digit day, so day 7 gets
          // "-07" and day 15 gets "-15"; that string is the level filename used on click.
          CalendarLevelButton levelButton = new CalendarLevelButton(myGame, String.valueOf(i),
            myGame.localizationManager.getSmallFont(),
            packInfo.getPackSubstringInFilename() + (i < 10 ? "-0" : "-") + i);  //  from 1 - 31
          levelButton.setStyleSquare();
          levelButtons.add(levelButton);

          levelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
              myGame.assets.playSound(Assets.SOUND_CLICK);
              // The window is closed first; the level switch runs from an action on the button
              // 0.24 s later.
              myGame.windowsManager.closeWindow(myGame.windowsManager.getDailyPuzzlesWindow());
              levelButton.addAction(Actions.delay(0.24000001f, Actions.run(() -> {
                String selectedLevelFilename = levelButton.getDateString();
                // On the game screen a level is loaded only if it differs from the one already
                // open; from any other screen the splash screen's exit sequence is given the
                // filename.
                if (myGame.getScreen().equals(myGame.gameScreen)) {
                  if (!myGame.gameScreen.getLevelController().getLevelInfo().getLevelFilename().equals(selectedLevelFilename)) {
                    myGame.gameScreen.loadLevel(selectedLevelFilename);
                  }
                }
                else {
                  myGame.animatedSplashScreen.exitSequence(selectedLevelFilename);
                }
              })));
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
              // Hover sound only on desktop.
              if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                // -1: mouse hover without a pressed pointer
                if (pointer == -1) {
                  myGame.assets.playSound(Assets.SOUND_HOVER);
                }
              }
            }
          });
        }
      }
      catch (ParseException e) {
        System.out.println("Invalid month format. Should never happen.");
      }
    }

    public void layoutContent() {
      clearChildren();
      refreshLevelButtonsStates();
      refreshLevelCompleteRatios();
      countLabels.clearChildren();
      // countLabels holds the completion ratio on top, spanning two columns, and, only when
      // challenge mode is enabled and unlocked, a row with the medal count and a 60-unit medal.
      countLabels.add(levelCompleteRatio).align(Align.right).padBottom(8).colspan(2);
      if (GlobalConstants.getInstance().challengeModeConfig.isEnabled() &&
        AppSpecificUtils.isChallengeModeUnlocked(myGame)) {
        countLabels.row();
        countLabels.add(medalCount).align(Align.right);
        countLabels.add(medal).size(60).align(Align.right);
      }
      // Header cells span 4 + 3 = 7 columns, matching the weekday grid below.
      add(monthLabel).align(Align.left).colspan(4).spaceBottom(35).padLeft(15);
      add(countLabels).align(Align.right).colspan(3).spaceBottom(35).padRight(20);
      row();
      // Cells before levelStartingIndex are empty 190-unit spacers; from there cell i holds button
      // i - levelStartingIndex, and a new row starts whenever i is a multiple of 7. In the
      // Wednesday example cells 0 to 2 are blank, cell 3 holds day 1, and cell 7 opens the next
      // row with day 5.
      for (int i = 0; i <= levelEndingIndex; i++) {
        if (i < levelStartingIndex) {
          add().size(190).pad(8);
        }
        else {
          if (i % 7 == 0) row();
          add(levelButtons.get(i - levelStartingIndex)).size(190).pad(8);
        }
      }
    }

    public void refreshColors() {
      for (LevelButton button : levelButtons) {
        button.refreshColor();
      }
    }

    public void refreshLocalization() {
      // Characters 0 and 1 of the pack substring are passed as the year argument, and characters 3
      // and 4 are parsed as the month number that picks the bundle string; a number outside 1 to
      // 12 shows "N/A".
      String yearYYFormat = packInfo.getPackSubstringInFilename().substring(0, 2);
      String monthName;
      switch (Integer.parseInt(packInfo.getPackSubstringInFilename().substring(3, 5))) {
        case 1:
          monthName = String.format(myGame.localizationManager.getBundle().get(MyBundle.JANUARY.value), yearYYFormat);
          break;
        case 2:
          monthName = String.format(myGame.localizationManager.getBundle().get(MyBundle.FEBRUARY.value), yearYYFormat);
          break;
        case 3:
          monthName = String.format(myGame.localizationManager.getBundle().get(MyBundle.MARCH.value), yearYYFormat);
          break;
        case 4:
          monthName = String.format(myGame.localizationManager.getBundle().get(MyBundle.APRIL.value), yearYYFormat);
          break;
        case 5:
          monthName = String.format(myGame.localizationManager.getBundle().get(MyBundle.MAY.value), yearYYFormat);
          break;
        case 6:
          monthName = String.format(myGame.localizationManager.getBundle().get(MyBundle.JUNE.value), yearYYFormat);
          break;
        case 7:
          monthName = String.format(myGame.localizationManager.getBundle().get(MyBundle.JULY.value), yearYYFormat);
          break;
        case 8:
          monthName = String.format(myGame.localizationManager.getBundle().get(MyBundle.AUGUST.value), yearYYFormat);
          break;
        case 9:
          monthName = String.format(myGame.localizationManager.getBundle().get(MyBundle.SEPTEMBER.value), yearYYFormat);
          break;
        case 10:
          monthName = String.format(myGame.localizationManager.getBundle().get(MyBundle.OCTOBER.value), yearYYFormat);
          break;
        case 11:
          monthName = String.format(myGame.localizationManager.getBundle().get(MyBundle.NOVEMBER.value), yearYYFormat);
          break;
        case 12:
          monthName = String.format(myGame.localizationManager.getBundle().get(MyBundle.DECEMBER.value), yearYYFormat);
          break;
        default:
          monthName = "N/A";
          break;
      }
      monthLabel.getStyle().font = myGame.localizationManager.getMediumFont();
      monthLabel.setStyle(monthLabel.getStyle());
      monthLabel.setText(monthName);

      levelCompleteRatio.getStyle().font = myGame.localizationManager.getSmallFont();
      levelCompleteRatio.setStyle(levelCompleteRatio.getStyle());
      medalCount.getStyle().font = myGame.localizationManager.getSmallFont();
      medalCount.setStyle(medalCount.getStyle());
      for (CalendarLevelButton levelButton : levelButtons) {
        levelButton.refreshLocalization();
      }
      // The counts are rewritten after the font change.
      refreshLevelCompleteRatios();
    }

    private void refreshLevelButtonsStates() {
      for (CalendarLevelButton calendarLevelButton : levelButtons) {
        // Days after today are always disabled and untouchable.
        if (AppSpecificUtils.isDateAfterToday(calendarLevelButton.getDateString())) {
          calendarLevelButton.setDisabled(true);
          calendarLevelButton.setTouchable(Touchable.disabled);
        }
        else {
          // Today or an earlier day is enabled only when the pack has a filename mapping and that
          // mapping has an id for the button's level number; the saved state for that id is then
          // applied. A missing link at either step falls through to disabled.
          ArrayMap<String, String> levelFilenameMapping = GlobalConstants.getInstance().filenameToLevelIdMapping.get(String.valueOf(packInfo.getPackSubstringInFilename()));
          String levelID;
          if (levelFilenameMapping != null) {
            levelID = levelFilenameMapping.get(calendarLevelButton.getLevelNumberString());
            if (levelID != null) {
              calendarLevelButton.setPlayerLevelState(myGame.preferences.getPlayerLevelStatesMap().get(levelID));
              calendarLevelButton.setTouchable(Touchable.enabled);
              calendarLevelButton.setDisabled(false);
              continue;
            }
          }

          calendarLevelButton.setDisabled(true);
          calendarLevelButton.setTouchable(Touchable.disabled);
        }
      }
    }

    private void refreshLevelCompleteRatios() {
      // Shows completed levels over the number of days in the month, for example "12 / 31";
      // medalCount shows the pack's challenge completions. pack resizes each label to its new
      // text.
      levelCompleteRatio.setText(AppSpecificUtils.getPackLevelCompleteCount(packInfo, myGame.preferences.getPlayerLevelStatesMap()) + " / " + levelButtons.size);
      levelCompleteRatio.pack();
      medalCount.setText(AppSpecificUtils.getPackLevelChallengeCompleteCount(packInfo, myGame.preferences.getPlayerLevelStatesMap()));
      medalCount.pack();
    }

    public PackInfo getPackInfo() {
      return packInfo;
    }
  }
}
