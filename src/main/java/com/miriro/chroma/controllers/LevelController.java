/*
 * Runs one puzzle level: it reads a level file, builds pooled grid cells and colour infos, lays
 * them out in a play area and an optional inventory, and handles touch input that moves, swaps and
 * hints colours. loadLevelGenerated first writes a random square or hex gradient level to local
 * storage and then calls loadLevel, which resets everything through clear(), rebuilds the level,
 * reapplies saved progress and schedules the unlock action. After every change the level progress
 * is saved as a compact string, and undo goes through the shared ActionsHistory. On each frame,
 * act() advances the stopwatch and a level-complete state machine: highlight, tap to continue, and
 * then next level. Listeners registered with addLevelControllerEventsListener are told when level
 * info is set, when the level has loaded, when it is complete, and when to go to the next level.
 */
package com.miriro.chroma.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.components.ColorInfoLevelState;
import com.miriro.chroma.components.LevelInfo;
import com.miriro.chroma.components.ObjectContainer;
import com.miriro.chroma.components.PlayerLevelState;
import com.miriro.chroma.components.Stopwatch;
import com.miriro.chroma.components.playerActions.ActionsHistory;
import com.miriro.chroma.components.playerActions.BaseActionPart;
import com.miriro.chroma.components.playerActions.PlayerAction;
import com.miriro.chroma.enums.ColorSpace;
import com.miriro.chroma.enums.GenDailyLevelOrientation;
import com.miriro.chroma.enums.GenLevelSize;
import com.miriro.chroma.enums.GenSquareGrid;
import com.miriro.chroma.enums.GiftType;
import com.miriro.chroma.enums.GradientType;
import com.miriro.chroma.enums.GridLayout;
import com.miriro.chroma.enums.HexDirection;
import com.miriro.chroma.enums.HintState;
import com.miriro.chroma.enums.LevelCompleteState;
import com.miriro.chroma.enums.LevelType;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.enums.TutorialState;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.managers.services.FirebaseServices;
import com.miriro.chroma.managers.services.GoogleAdsServices;
import com.miriro.chroma.models.areas.BaseArea;
import com.miriro.chroma.models.areas.Inventory;
import com.miriro.chroma.models.areas.PlayArea;
import com.miriro.chroma.models.levelComplete.ExperienceBar;
import com.miriro.chroma.models.levelComplete.ExperienceBarListener;
import com.miriro.chroma.models.levelComplete.GalleryLevelName;
import com.miriro.chroma.models.levelComplete.TapToContinue;
import com.miriro.chroma.models.objects.BaseObject;
import com.miriro.chroma.models.objects.ColorContainerObject;
import com.miriro.chroma.models.objects.ColorInfo;
import com.miriro.chroma.models.objects.GridCell;
import com.miriro.chroma.models.objects.InventoryAnchor;
import com.miriro.chroma.models.objects.UserDragContainer;
import com.miriro.chroma.models.tutorial.TutorialHand;
import com.miriro.chroma.models.tutorial.TutorialLabel;
import com.miriro.chroma.screens.GameScreen;
import com.miriro.chroma.utils.AppSpecificUtils;
import com.miriro.chroma.utils.GradientSolver;
import com.miriro.chroma.utils.HexagonUtils;
import com.miriro.chroma.utils.InfiniteHexLevelsUtils;
import com.miriro.chroma.utils.InfiniteSquareLevelsUtils;

import java.util.Objects;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A scene2d Group that holds the play area, the inventory, the tutorial overlays and the
 * level-complete widgets, and uses its own actions as timers for the load and completion
 * sequences.
 */
public class LevelController extends Group {

    // ++++++++++++++++++ STATIC INFO

    // ++++++++  SQUARE GRID FORMAT
    // Distance between square centers, from side to side.
    public static float SQUARE_SIZE = 235f * GlobalConstants.getInstance().GAME_OBJECTS_SCALE;

    // ++++++++++  HEX GRID FORMATS
    // Distance between vertices of hex.
    public static float HEX_RADIUS = 140f * GlobalConstants.getInstance().GAME_OBJECTS_SCALE;
    // HEX_RADIUS + distance between one center next to it below. This is the actual width of a hex.
    public static float HEX_WIDTH_POINTS = HEX_RADIUS * 2f;
    // Distance between one side of a flat top hex with one below it.
    public static float HEX_WIDTH_SIDES = (float) (HEX_RADIUS * Math.sqrt(3));

    // Distance between center of one hex to the one below it, when oriented with a flat vertical side.
    public static float DISTANCE_BETWEEN_CENTERS_SIDES =  HEX_WIDTH_SIDES;
    // Distance between center of one hex to the one below it, when oriented with points at the side.
    public static float DISTANCE_BETWEEN_CENTERS_POINTS = HEX_WIDTH_POINTS * 0.75f;

    // Time it takes for each grid cell to animate, when it pops out, left to right, top to bottom.
    public static float LEVEL_POP_OUT_TIME = 1.2f;
    /**
     * Faster pop-out, used by popOutLevelFast and by the inventory pop-out as soon as a level is
     * solved.
     */
    public static float LEVEL_POP_OUT_FAST_TIME = 0.6f;

    // Time it takes to highlight each play area piece when all are complete.
    public static float PLAY_AREA_HIGHLIGHT_TIME_FACTOR = 0.03f;

    // Time it takes to pop in the play area and the inventory on level load.
    // Inventory pops in after play area, with specified delay
    private static float scaler = 0.8f;
    /**
     * With the scaler at 0.8 these come to 1.12s play-area duration, no delay, 0.8s inventory
     * duration and a 0.56s inventory delay, since the last value is not multiplied by the scaler;
     * loadLevel waits for the longer of 1.12 and 1.36 before unlocking input.
     */
    public static float LEVEL_POP_IN_PLAY_AREA_DURATION = 1.4f * scaler,
            LEVEL_POP_IN_PLAY_AREA_DELAY = 0f * scaler,
            LEVEL_POP_IN_INVENTORY_DURATION = 1f * scaler,
            LEVEL_POP_IN_INVENTORY_DELAY = 0.8f * 0.7f;

    // Pool size of most used utility objects.
    private final int POOL_SIZE = 60;

    /**
     * refreshGameLayout reserves twice this ratio, 20% of the height, at the top when the current
     * level file has a tutorial label.
     */
    private final float tutorialLabelRatio = 0.1f;

    /**
     * Share of the height used to limit how far the play area may drift toward the inventory when
     * room is spare.
     */
    private final float idealInventoryRatio = 0.25f;
    // Minimum padding between play area and inventory.
    private final float minPlayAreaInventoryPadding = 240f;

    /**
     * One reader reused for every level parse, including the second parse when a file uses
     * copyFrom.
     */
    private final JsonReader jsonReader = new JsonReader();


    /**
     * Log tag taken from the runtime class name.
     */
    private final String TAG = getClass().getSimpleName();

    // Boolean to prevent updates until level popping in is complete.
    private boolean levelIsLoaded = false;
    // Set when the saved level progress could not be applied.
    private boolean revertApplyLevelProgress;

    private final MyGame myGame;
    /**
     * Kept as fields so onTransitionToHomeInitiated can remove the pending unlock and analytics
     * actions before they fire.
     */
    private Action levelLoadedAction;
    private Action analyticsAction;

    // Lists for entities for rendering and updating tracking.
    private final Array<BaseObject> allEntities;
    /**
     * Every cell of the current level, taken from gridCellObjectsPool and handed back in clear();
     * isSolved checks this list.
     */
    private final Array<GridCell> gridCellObjects;
    /**
     * Distinct colour infos of the level; cells that share a duplicate channel share one entry, so
     * the list can be shorter than the cell list.
     */
    private final Array<ColorInfo> colorInfos;
    /**
     * Created once and reused across levels; clear() empties it and loadLevel adds it back as a
     * child.
     */
    private final PlayArea playArea;
    private final Inventory inventory;

    // Game objects
    private final ActionsHistory actionsHistory;

    // Action executioners.
    private final Actor taskLevelComplete = new Actor();

    // Level info
    private final LevelInfo levelInfo;

    // Custom tutorial
    private TutorialState currentTutorialState;
    private TutorialLabel tutorialLabel;
    private TutorialHand tutorialHand;
    private Label inventoryLabel, gridLabel;
    private Image inventoryArrow, gridArrow;
    private MyBundle currentTutorialBundle;

    // Level complete related.
    private GridCell lastSolvedGridCell;
    /**
     * Drives the completion sequence in act(): IDLE, WAITING_FOR_HIGHLIGHT, HIGHLIGHT_ON_GOING,
     * WAITING_FOR_TAP, IS_TAPPED, GOING_TO_NEXT_LEVEL.
     */
    private LevelCompleteState levelCompleteState;
    /**
     * Its button only advances the state while the controller is in WAITING_FOR_TAP, so taps at
     * other times do nothing.
     */
    private TapToContinue tapToContinueLevelComplete;
    private GalleryLevelName galleryLevelName;
    private ExperienceBar experienceBar;

    /**
     * Scratch vector for coordinate conversion in updateTutorialState, reused to avoid
     * allocations.
     */
    private final Vector2 tempVec = new Vector2();

    // Listener
    private final ObjectSet<LevelControllerEventListener> listeners = new ObjectSet<>();

    // Pool of entities.
    private final Pool<GridCell> gridCellObjectsPool;
    /**
     * Both pools are filled with 60 objects up front so the first level load does not allocate
     * them one by one.
     */
    private final Pool<ColorInfo> colorInfosPool;

    // Input events listener.
    private final MyInputListener inputListener;

    // Hint executor.
    private final Actor hintExecutor;

    /**
     * Reset on each load, resumed when the unlock action runs, advanced in act() only while the
     * screen is unblurred, and paused on completion; its time is saved with the progress.
     */
    private final Stopwatch stopwatch;

    /**
     * Builds the permanent pieces once; each level is built later by loadLevel on top of them.
     */
    public LevelController(final MyGame myGame) {
        this.myGame = myGame;
        setOrigin(Align.center);
        // The group itself takes no hits, so touch events reach the input listener only through
        // children such as the play area and the inventory, which touchDown checks as event
        // targets.
        setTouchable(Touchable.childrenOnly);

        // Tutorial and level-complete widgets must exist before refreshLocalization, which sets
        // their texts and fonts.
        initializeTutorial();
        initializeLevelComplete();
        refreshLocalization();

        allEntities = new Array<>();
        gridCellObjects = new Array<>();
        colorInfos = new Array<>();
        playArea = new PlayArea(myGame, this);
        inventory = new Inventory(myGame, this);

        actionsHistory = new ActionsHistory();
        hintExecutor = new Actor();

        levelInfo = new LevelInfo();

        // Each new GridCell gets the game and this controller, because cells call back into it.
        gridCellObjectsPool = new Pool<GridCell>(POOL_SIZE) {
            @Override
            protected GridCell newObject() {
                return new GridCell(myGame, LevelController.this);
            }
        };

        colorInfosPool = new Pool<ColorInfo>(POOL_SIZE) {
            @Override
            protected ColorInfo newObject() {
                return new ColorInfo();
            }
        };

        // Pre-creates POOL_SIZE objects in each pool.
        gridCellObjectsPool.fill(POOL_SIZE);
        colorInfosPool.fill(POOL_SIZE);

        // Registered on the group so it receives events that hit child areas, together with the
        // drag container it owns.
        inputListener = new MyInputListener();
        addListener(inputListener);

        stopwatch = new Stopwatch();
    }

    /**
     * Colour shift of the first colour info, read as the level's current shift; 0 when no level is
     * loaded.
     */
    public int getColorShift() {
        if (colorInfos.isEmpty()) {
            return 0;
        }

        return colorInfos.first().getColorShift();
    }

    /**
     * Creates the level-complete widgets once; act() adds them as children only when the sequence
     * reaches them, and clear() removes them again.
     */
    private void initializeLevelComplete() {
        levelCompleteState = LevelCompleteState.IDLE;

        tapToContinueLevelComplete = new TapToContinue(myGame);
        // The tap moves the state to IS_TAPPED, which the next act() call turns into the pop-out
        // and the next-level event.
        tapToContinueLevelComplete.getTextButton().addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(levelCompleteState == LevelCompleteState.WAITING_FOR_TAP){
                    myGame.assets.playSound(Assets.SOUND_CLICK);
                    levelCompleteState = LevelCompleteState.IS_TAPPED;
                }
            }
        });

        experienceBar = new ExperienceBar(myGame);
        galleryLevelName = new GalleryLevelName(myGame);
    }

    /**
     * Builds the tutorial label, hand, area labels and arrows once, adds them as children and
     * hides them.
     */
    private void initializeTutorial(){
        tutorialLabel = new TutorialLabel(myGame);
        tutorialHand = new TutorialHand(myGame);
        // Text and font are replaced by refreshLocalization, so the placeholder text is never
        // shown.
        inventoryLabel = new Label("A",  new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        inventoryLabel.setAlignment(Align.center);
        inventoryLabel.setFontScale(0.85f);
        gridLabel = new Label("A",  new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        gridLabel.setAlignment(Align.center);
        gridLabel.setFontScale(0.85f);
        inventoryArrow = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.TUTORIAL_ARROW)));
        gridArrow = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.TUTORIAL_ARROW)));
        // Overlays ignore touches so they never block drags or taps on the areas under them.
        inventoryLabel.setTouchable(Touchable.disabled);
        gridLabel.setTouchable(Touchable.disabled);
        inventoryArrow.setTouchable(Touchable.disabled);
        gridArrow.setTouchable(Touchable.disabled);

        addActor(tutorialLabel);
        addActor(tutorialHand);
        addActor(inventoryLabel);
        addActor(gridLabel);
        addActor(inventoryArrow);
        addActor(gridArrow);

        // Starts every overlay invisible with zero alpha; the show methods fade them in later.
        resetTutorial();
    }

    /**
     * Re-reads every localized text and font so a language change shows at once, including the
     * active tutorial text taken from currentTutorialBundle.
     */
    public void refreshLocalization() {
        // Uses an empty text when no tutorial has been chosen yet.
        tutorialLabel.refreshLocalization(currentTutorialBundle == null ? "" : myGame.localizationManager.getBundle().get(currentTutorialBundle.value));
        inventoryLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        // The font is changed on the shared style object and the style is set again so the label
        // takes in the new font.
        inventoryLabel.setStyle(inventoryLabel.getStyle());
        inventoryLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.INVENTORY_LABEL.value));
        gridLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        gridLabel.setStyle(gridLabel.getStyle());
        gridLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.GRID_LABEL.value));
        tapToContinueLevelComplete.refreshLocalization();
        experienceBar.refreshLocalization();
        galleryLevelName.refreshLocalization();
    }

    /**
     * Makes sure the next generated level for this type and size exists as a local JSON file,
     * generating it when absent, and then loads it with loadLevel; other types are only logged.
     */
    public void loadLevelGenerated(LevelType type, GenLevelSize size) {

        String levelPack = AppSpecificUtils.getGeneratedLevelPackName(type, size);
        // The next level number is the completed count plus one, so with 7 completed the file is
        // named with the pack name, a dash and 8.
        String levelName = String.valueOf(myGame.preferences.getGeneratedCompleted(type, size) + 1);
        String filename = levelPack + "-" + levelName;
        String filePath = "levelsInfo/generated/" + filename + ".json";

        FileHandle file = Gdx.files.local(filePath);
        FileHandle localFolder = Gdx.files.local("levelsInfo/generated");
        // Deletes every stored file of the same pack whose level number is not the one about to be
        // played, so at most one pending generated level per pack stays on disk.
        FileHandle[] localFiles = localFolder.list();
        for(FileHandle f : localFiles){
            String fileName = f.nameWithoutExtension();
            if(!fileName.isEmpty() && fileName.contains(levelPack) &&
                    AppSpecificUtils.getLevelFromLevelFileName(fileName) != Integer.parseInt(levelName)){
                f.delete();
            }
        }

        // Check if previous level file exists
        boolean fileExists = false;
        // An existing file for the same level number is reused, so reopening an unsolved generated
        // level gives the same layout.
        if (file.exists()) {

            int fileLevel = AppSpecificUtils.getLevelFromLevelFileName(filename);
            int levelToBe = myGame.preferences.getGeneratedCompleted(type, size) + 1;

            if (fileLevel == levelToBe) {
                fileExists = true;
            }
        }

        // Square branch: random size and pinned pattern, four corner colours, a solved gradient,
        // then the JSON level file.
        if (type == LevelType.GEN_SQUARE) {
            if (!fileExists) {
                int width = InfiniteSquareLevelsUtils.getRandomWidth(size);
                int height = InfiniteSquareLevelsUtils.getRandomHeight(size, width);

                // The pinned pattern is turned into a width-by-height boolean table, indexed as x
                // then y when the cells are written.
                GenSquareGrid grid = InfiniteSquareLevelsUtils.getRandomPinnedGrid(width, height);
                boolean[][] pinnedGrid = InfiniteSquareLevelsUtils.getPinnedCells(width, height, grid);

                // Each colour's hue, lightness and saturation is multiplied by its own random
                // factor in this range, a jitter of up to 6% either way.
                float MIN = 0.94f;
                float MAX = 1.06f;

                Color[] colors = InfiniteSquareLevelsUtils.getRandomColorsSquare();
                // Picks which palette entry becomes c1; the other corners follow in cyclic order,
                // so the gradient can start from any of the four.
                int corner = MathUtils.random(3);

                // Rotates all hues together by 0 to 5 steps of 60 degrees; a hue of 330 with an
                // offset of 2 becomes (330 + 120) % 360 = 90.
                int hueOffset = MathUtils.random(5);
                for (Color c : colors) {
                    float h = ColorUtils.getHue(c);
                    ColorUtils.setHue(c, (h + hueOffset * 60f) % 360f);

                    // The three scalings use separate random factors, so the colours of one level
                    // drift slightly apart from the palette.
                    ColorUtils.scaleHue(c, MathUtils.random(MIN, MAX));
                    ColorUtils.scaleLightness(c, MathUtils.random(MIN, MAX));
                    ColorUtils.scaleSaturation(c, MathUtils.random(MIN, MAX));

                    // Saturation and lightness at 0.96 or above are pulled down to 0.9, so the
                    // jitter cannot push a corner to full saturation or to near-white.
                    float sat = ColorUtils.getSaturation(c);
                    if (sat >= 0.96f) {
                        ColorUtils.setSaturation(c, 0.9f);
                    }

                    float lightness = ColorUtils.getLightness(c);
                    if (lightness >= 0.96f) {
                        ColorUtils.setLightness(c, 0.9f);
                    }
                }

                // With corner 2: c1 = colors[2], c2 = colors[3], c3 = colors[0], c4 = colors[1].
                Color c1 = colors[corner];
                Color c2 = colors[(corner + 1) % 4];
                Color c3 = colors[(corner + 2) % 4];
                Color c4 = colors[(corner + 3) % 4];


                // Cells are created column by column, x outer and y inner, and the JSON ids follow
                // this same order.
                Array<GradientSolver.Cell> cells = new Array<>(width * height);

                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        GradientSolver.Cell cell = new GradientSolver.Cell();
                        cell.setPosition(x, y);
                        // Only the four corner cells get an assigned colour: (0,0) gets c4,
                        // (w-1,0) gets c3, (0,h-1) gets c1 and (w-1,h-1) gets c2; the solver fills
                        // the rest.
                        if (x == 0 && y == 0) {
                            cell.setAssignedColor(c4);
                        } else if (x == width - 1 && y == 0) {
                            cell.setAssignedColor(c3);
                        } else if (x == 0 && y == height - 1) {
                            cell.setAssignedColor(c1);
                        } else if (x == width - 1 && y == height - 1) {
                            cell.setAssignedColor(c2);
                        }
                        cells.add(cell);
                    }
                }

                GridLayout grdLayout = GridLayout.SQUARE;
                // Fills each cell's colour list from the assigned corners for a square layout.
                GradientSolver.computeGradient(cells, grdLayout);


                // Initialize Json
                Json json = new Json();
                // The Json instance writes into this StringWriter, which is read back through
                // json.getWriter().getWriter() when the file is saved.
                StringWriter stringWriter = new StringWriter();
                JsonWriter jsonWriter = new JsonWriter(stringWriter);
                json.setOutputType(JsonWriter.OutputType.json);
                json.setWriter(jsonWriter);

                // Writes the same schema that loadLevel reads: levelId, gridLayout, isShuffled and
                // a normalCells array with id, x, y, colors and the optional pinned flag.
                json.writeObjectStart(); // Start main JSON object

                // === Top-level fields ===
                json.writeValue("levelId", filename);
                json.writeValue("gridLayout", grdLayout);
                json.writeValue("colorSpace", ColorSpace.OKLAB);
                json.writeValue("gradientType", GradientType.LINEAR);
                // Generated levels are always shuffled, so loadLevel builds them without an
                // inventory and scatters the free colours over the unpinned cells.
                json.writeValue("isShuffled", true);

                json.writeArrayStart("normalCells"); // Start normalCells array

                // Ids are sequential in creation order, starting at 0.
                int id = 0;
                for (GradientSolver.Cell cell : cells) {
                    json.writeObjectStart(); // Start each normal cell

                    json.writeValue("id", id);
                    json.writeValue("x", cell.getGridX());
                    json.writeValue("y", cell.getGridY());
                    json.writeArrayStart("colors"); // Start "colors"

                    for (Integer c : cell.getColorInts()) {
                        json.writeValue(c);
                    }
                    json.writeArrayEnd(); // End "colors"

                    // Only corner cells carry the assigned flag; other cells leave it out.
                    if (cell.getAssignedColor() != null) {
                        json.writeValue("assigned", true);
                    }

                    // The pinned table is indexed by grid x and then y, matching how it was built.
                    if (pinnedGrid[cell.getGridX()][cell.getGridY()]) {
                        json.writeValue("pinned", true);
                    }

                    json.writeObjectEnd(); // End each normal cell
                    id++;
                }

                json.writeArrayEnd(); // End normalCells array

                json.writeObjectEnd(); // End main JSON object

                // Overwrites, not appends, the pretty-printed JSON in the local file that
                // loadLevel reads for GEN_ names.
                file.writeString(json.prettyPrint(json.getWriter().getWriter().toString()), false);

            }
            // Runs whether the file was just written or reused.
            loadLevel(filename);

        } else if (type == LevelType.GEN_HEX) {

            // Hex branch: a flat-top hexagon grown from a centre column outward, with six corner
            // colours.
            if (!fileExists) {
                int sideLength = InfiniteHexLevelsUtils.getRandomWidth(size);
                int height = InfiniteHexLevelsUtils.getRandomHeight(size, sideLength);

                // counterTest picks the hex palette, which lets the test actions step through
                // palettes.
                Color[] colors = InfiniteHexLevelsUtils.getRandomColorsHex(counterTest);

                float MIN = 0.94f;
                float MAX = 1.06f;

                // Six corners, so the start index ranges over 0 to 5 and the colours are taken
                // modulo 6 below.
                int corner = MathUtils.random(5);
                int hueOffset = MathUtils.random(5);
                for (Color c : colors) {
                    float h = ColorUtils.getHue(c);
                    ColorUtils.setHue(c, (h + hueOffset * 60f) % 360f);

                    ColorUtils.scaleHue(c, MathUtils.random(MIN, MAX));
                    ColorUtils.scaleLightness(c, MathUtils.random(MIN, MAX));
                    ColorUtils.scaleSaturation(c, MathUtils.random(MIN, MAX));

                    float sat = ColorUtils.getSaturation(c);
                    if (sat >= 0.96f) {
                        ColorUtils.setSaturation(c, 0.9f);
                    }

                    float lightness = ColorUtils.getLightness(c);
                    if (lightness >= 0.96f) {
                        ColorUtils.setLightness(c, 0.9f);
                    }
                }

                // With corner 4: c1 = colors[4], c2 = colors[5], c3 = colors[0], c4 = colors[1],
                // c5 = colors[2], c6 = colors[3].
                Color c1 = colors[corner];
                Color c2 = colors[(corner + 1) % 6];
                Color c3 = colors[(corner + 2) % 6];
                Color c4 = colors[(corner + 3) % 6];
                Color c5 = colors[(corner + 4) % 6];
                Color c6 = colors[(corner + 5) % 6];


                Array<GradientSolver.Cell> cells = new Array<>();

                GradientSolver.Cell current;
                // Corner cells, in the order expected by updatePinned.
                GradientSolver.Cell[] corners = new GradientSolver.Cell[6];

                // Reused output for HexagonUtils.getNextCellCoordinate, overwritten on each step.
                GridPoint2 gp = new GridPoint2();

                // Center column, from the top corner down to the bottom corner.
                GradientSolver.Cell top = new GradientSolver.Cell();
                // The centre column sits at x = sideLength, row 0; its top cell is the top corner,
                // coloured c5 and stored in corners[3].
                top.setPosition(sideLength, 0);
                top.setAssignedColor(c5);
                corners[3] = top;
                cells.add(top);

                // The centre column holds `height` cells; its last one is the bottom corner, c2 in
                // corners[0].
                for (int h = 1; h < height; h++) {
                    current = new GradientSolver.Cell();
                    current.setPosition(top.getGridX(), top.getGridY() + h);
                    if (h == height - 1) {
                        current.setAssignedColor(c2);
                        corners[0] = current;
                    }
                    cells.add(current);
                }

                GradientSolver.Cell previous = top;
                // Each column to the right starts at the top-right neighbour of the previous
                // column's top cell and holds height - i cells, so the shape narrows toward the
                // edge; with sideLength 4 and height 5 the columns hold 5, 4 and 3 cells on the
                // right side.
                for (int i = 1; i <= sideLength / 2; i++) {
                    // Next column to the right, filled downwards.
                    current = new GradientSolver.Cell();
                    // The next column's top comes from the hex-neighbour step, not from x + 1, so
                    // the offset-column row shift is handled by HexagonUtils.
                    HexagonUtils.getNextCellCoordinate(HexDirection.TOP_RIGHT_FLAT, previous.getGridX(), previous.getGridY(), gp);
                    current.setPosition(gp.x, gp.y);

                    cells.add(current);

                    // The outermost right column (i = sideLength / 2) holds the top-right corner
                    // c4 in corners[4] and, at its last row, the bottom-right corner c3 in
                    // corners[1].
                    if (i == sideLength / 2) {
                        current.setAssignedColor(c4);
                        corners[4] = current;
                    }

                    // Rows go down from the column's top cell; h stops at height - i - 1, which is
                    // the bottom corner row of the outermost column.
                    for (int h = 1; h < height - i; h++) {
                        GradientSolver.Cell currentH = new GradientSolver.Cell();
                        currentH.setPosition(current.getGridX(), current.getGridY() + h);

                        if (i == sideLength / 2 && h == height - i - 1) {
                            currentH.setAssignedColor(c3);
                            corners[1] = currentH;
                        }

                        cells.add(currentH);
                    }

                    previous = current;
                }

                // Mirror of the right-hand loop: the top-left corner c6 goes in corners[5] and the
                // bottom-left corner c1 in corners[2]; with sideLength below 2 neither side loop
                // runs and those four corner slots stay null.
                previous = top;
                for (int i = 1; i <= sideLength / 2; i++) {
                    // Next column to the left, filled downwards.
                    current = new GradientSolver.Cell();
                    HexagonUtils.getNextCellCoordinate(HexDirection.TOP_LEFT_FLAT, previous.getGridX(), previous.getGridY(), gp);
                    current.setPosition(gp.x, gp.y);

                    cells.add(current);

                    if (i == sideLength / 2) {
                        current.setAssignedColor(c6);
                        corners[5] = current;
                    }

                    for (int h = 1; h < height - i; h++) {
                        GradientSolver.Cell currentH = new GradientSolver.Cell();
                        currentH.setPosition(current.getGridX(), current.getGridY() + h);

                        if (i == sideLength / 2 && h == height - i - 1) {
                            currentH.setAssignedColor(c1);
                            corners[2] = currentH;
                        }

                        cells.add(currentH);
                    }

                    previous = current;
                }

                // Refreshes each cell's cube position for the flat-top layout before the gradient
                // and pinning steps read the cells.
                for (GradientSolver.Cell cell : cells) {
                    cell.refreshCubePos(GridLayout.HEX_FLAT);
                }
                GridLayout grdLayout = GridLayout.HEX_FLAT;
                GradientSolver.computeGradient(cells, grdLayout);

                // Pinning comes from the grid shape and the six corners, which are passed in the
                // slot order filled above; the pinned flags are read back from the cells when
                // writing.
                InfiniteHexLevelsUtils.updatePinned(sideLength, height, cells, corners[0], corners[1], corners[2], corners[3], corners[4], corners[5]);



                // Initialize Json
                Json json = new Json();
                StringWriter stringWriter = new StringWriter();
                JsonWriter jsonWriter = new JsonWriter(stringWriter);
                json.setOutputType(JsonWriter.OutputType.json);
                json.setWriter(jsonWriter);

                json.writeObjectStart(); // Start main JSON object

                // === Top-level fields ===
                json.writeValue("levelId", filename);
                json.writeValue("gridLayout", grdLayout);
                json.writeValue("colorSpace", ColorSpace.OKLAB);
                json.writeValue("gradientType", GradientType.LINEAR);
                json.writeValue("isShuffled", true);

                json.writeArrayStart("normalCells"); // Start normalCells array

                int id = 0;
                for (GradientSolver.Cell cell : cells) {
                    json.writeObjectStart(); // Start each normal cell

                    json.writeValue("id", id);
                    json.writeValue("x", cell.getGridX());
                    json.writeValue("y", cell.getGridY());
                    json.writeArrayStart("colors"); // Start "colors"

                    for (Integer c : cell.getColorInts()) {
                        json.writeValue(c);
                    }
                    json.writeArrayEnd(); // End "colors"

                    if (cell.getAssignedColor() != null) {
                        json.writeValue("assigned", true);
                    }

                    // Unlike the square branch, pinning here is read from each cell, where
                    // updatePinned stored it.
                    if (cell.isPinned()) {
                        json.writeValue("pinned", true);
                    }

                    json.writeObjectEnd(); // End each normal cell
                    id++;
                }

                json.writeArrayEnd(); // End normalCells array

                json.writeObjectEnd(); // End main JSON object

                file.writeString(json.prettyPrint(json.getWriter().getWriter().toString()), false);

            }
            loadLevel(filename);
        } else {
            // Only GEN_SQUARE and GEN_HEX are generated; any other type loads nothing.
            Gdx.app.log(TAG, String.format("GENERATED LEVEL FOR [%s] FORMAT NOT SUPPORTED.", type));
        }
    }

    /**
     * Palette index for hex generation, stepped by testAction and testAction2.
     */
    int counterTest;

    /**
     * Rebuilds the whole level from its JSON: parse, optional copyFrom indirection, colour infos
     * and cells, grid normalisation and orientation, shuffle, areas, layout, saved progress,
     * pop-in, and a delayed unlock that enables input.
     */
    public void loadLevel(String filename){
        Gdx.app.log(TAG, String.format("Loading level %s", filename));
        // Frees the previous level's pooled objects and resets state first; everything below
        // assumes empty lists.
        clear();

        JsonValue jsonVal;
        // Generated files live in local storage and bundled levels are internal assets, so the
        // name decides where to read.
        if (filename.contains("GEN_")) {
            jsonVal = jsonReader.parse(Gdx.files.local("levelsInfo/generated/" + filename + ".json"));
        } else {
            jsonVal = jsonReader.parse(Gdx.files.internal("levelsInfo/levels/" + filename + ".json"));
        }
        // Compared against the previous id before it is overwritten, so listeners can tell a
        // restart from a new level.
        boolean sameLevelAsBefore = jsonVal.getString("levelId").equals(levelInfo.getId());

        levelInfo.setLevelFilename(filename);
        levelInfo.setId(jsonVal.getString("levelId"));

        GenDailyLevelOrientation genOrientation = null;
        int genHueShift = 0;

        // A level with copyFrom takes orientation and colour shift from its own file and its cells
        // from the named file; jsonVal is swapped, so all later reads use the source file, while
        // levelId was already taken from the referring file.
        if (jsonVal.has("copyFrom")) {
            genOrientation = GenDailyLevelOrientation.valueOf(jsonVal.getString("orientation"));
            genHueShift = jsonVal.getInt("colorShift");

            String copyFrom = jsonVal.getString("copyFrom");
            jsonVal = jsonReader.parse(Gdx.files.internal("levelsInfo/levels/" + copyFrom + ".json"));
        }

        // Get levelVersion to confirm new update on progress.
        levelInfo.setLevelVersion(jsonVal.getInt("levelVersion", 0));

        // The enum name stored in the file must match a GridLayout constant; valueOf throws on
        // anything else.
        levelInfo.setGridLayout(GridLayout.valueOf(jsonVal.getString("gridLayout")));

        // Level type and generated size are derived from the filename, not from the JSON.
        LevelType levelType = AppSpecificUtils.getLevelTypeFromFilename(filename);
        GenLevelSize levelSize = AppSpecificUtils.getGeneratedLevelSizeFromFilename(filename);

        levelInfo.setLevelType(levelType);
        levelInfo.setGeneratedLevelSize(levelSize);

        // Bundled level types look up pack info from the filename; generated levels have none;
        // gallery levels share one gallery pack info.
        if(levelType == LevelType.NORMAL || levelType == LevelType.HEX || levelType == LevelType.DAILY) {
            String packInfo = AppSpecificUtils.getPackFromLevelFileName(filename);
            levelInfo.setPackInfo(GlobalConstants.getInstance().getPackInfoWithPackSubstringInFilename(packInfo));
        } else if(levelType == LevelType.GEN_SQUARE || levelType == LevelType.GEN_HEX) {
            // Generated levels have no pack info.
        } else if(levelType == LevelType.GALLERY) {
            levelInfo.setPackInfo(GlobalConstants.getInstance().galleryPackInfo);
        }

        // Set if level was already solved.
        if (levelType != LevelType.GEN_SQUARE && levelType != LevelType.GEN_HEX) {
            // Reads the stored player state for this level id to decide the experience reward
            // later in act(); generated levels skip this lookup.
            levelInfo.setWasLevelAlreadySolved(((myGame.preferences.getPlayerLevelStatesMap().get(levelInfo.getId())).getState().equals(PlayerLevelState.State.SOLVED)));
            levelInfo.setWasLevelAlreadySolvedChallenge((myGame.preferences.getPlayerLevelStatesMap().get(levelInfo.getId())).isChallengeCompleted());
        }

        JsonValue jsonArray = jsonVal.get("normalCells");
        JsonValue jsonArrayElem;

        // Defaults to not shuffled when the file has no isShuffled field.
        levelInfo.setShuffled(jsonVal.getBoolean("isShuffled", false));
        // Check if a decoy color info exist. If so, force isShuffled in this level to be false.
        jsonArrayElem = jsonArray.child;
        // First pass only: one decoy anywhere forces an unshuffled level, because shuffled levels
        // place colours only on cells and decoys have no cell.
        while (jsonArrayElem != null) {
            boolean isDecoy = jsonArrayElem.getBoolean("decoy", false);
            if (isDecoy) {
                levelInfo.setShuffled(false);
                break;
            }

            jsonArrayElem = jsonArrayElem.next;
        }

        boolean containsDecoy = false;
        boolean containsClone = false;
        // Starts true and turns false at the first pinned entry, so a level is keyless only when
        // none of its counted entries are pinned.
        boolean containsKeyless = true;
        boolean containsPaint = false;

        jsonArrayElem = jsonArray.child;
        // Maps a non-zero duplicate channel to the ColorInfo made for its first entry, so later
        // entries on that channel share one colour object.
        ArrayMap<Integer, ColorInfo> duplicateChannelMap = new ArrayMap<>();
        while (jsonArrayElem != null) {
            // Ignored entries add neither a colour nor a cell and do not count toward the level
            // flags.
            boolean shouldIgnore = jsonArrayElem.getBoolean("ignore", false);
            if (!shouldIgnore) {
                int duplicateChannel = jsonArrayElem.getInt("duplicateChannel", 0);

                // Channel 0 always makes a new ColorInfo; a non-zero channel makes one only on its
                // first appearance.
                if (duplicateChannel == 0 || duplicateChannelMap.get(duplicateChannel) == null) {
                    ColorInfo colorInfo = colorInfosPool.obtain();

                    colorInfo.setId(jsonArrayElem.getInt("id"));
                    colorInfo.setDecoy(jsonArrayElem.getBoolean("decoy", false));
                    int[] colorsInt = jsonArrayElem.get("colors").asIntArray();

                    List<Integer> colorsOrdered = new ArrayList<>();
                    for (int c : colorsInt) {
                        colorsOrdered.add(c);
                    }
                    // Rotates the colour list right by the colour shift from copyFrom; with shift
                    // 1, [a, b, c, d] becomes [d, a, b, c]. Without copyFrom the shift is 0 and
                    // the order is kept.
                    Collections.rotate(colorsOrdered, genHueShift);
                    colorInfo.setColors(colorsOrdered);
                    colorInfo.setPaint(jsonArrayElem.getBoolean("paint", false));
                    // Only unshuffled levels use the inventory, and there every unpinned colour
                    // starts in it; pinned colours start on their cells.
                    colorInfo.setStartInInventory(!levelInfo.isShuffled() && !jsonArrayElem.getBoolean("pinned", false));
                    // Decoys would be left out of a shuffled level, since they have no cell to
                    // land on.
                    if (!levelInfo.isShuffled() || !colorInfo.isDecoy()) {
                        colorInfos.add(colorInfo);
                    }

                    if (duplicateChannel != 0) {
                        duplicateChannelMap.put(duplicateChannel, colorInfo);
                    }
                }

                // Decoys create a colour but no cell, so they exist only as inventory pieces.
                boolean isDecoy = jsonArrayElem.getBoolean("decoy", false);
                if (!isDecoy) {
                    GridCell gridCell = gridCellObjectsPool.obtain();
                    gridCell.setId(jsonArrayElem.getInt("id"));
                    gridCell.setGridPos(jsonArrayElem.getInt("x"), jsonArrayElem.getInt("y"));
                    gridCell.setDuplicateChannel(duplicateChannel);

                    // For channel 0 the entry's own ColorInfo was added to colorInfos a moment
                    // ago, so peek() returns it; shared channels use the map.
                    ColorInfo colorInfo = duplicateChannel == 0 ? colorInfos.peek() : duplicateChannelMap.get(duplicateChannel);
                    gridCell.setTargetColorObject(colorInfo);
                    // A pinned cell starts holding its own target colour, so it shows as solved
                    // and fixed from the start.
                    gridCell.setPinned(jsonArrayElem.getBoolean("pinned", false), true);
                    if (gridCell.isPinned()) {
                        gridCell.setCurrentColorInfo(gridCell.getTargetColorInfo(), true, true, true);
                    }

                    gridCellObjects.add(gridCell);
                }

                containsDecoy = containsDecoy || jsonArrayElem.getBoolean("decoy", false);
                containsClone = containsClone || jsonArrayElem.getBoolean("duplicateSource", false);
                // The flags accumulate over non-ignored entries: one decoy, clone source or paint
                // entry sets its flag.
                containsKeyless = containsKeyless && !jsonArrayElem.getBoolean("pinned", false);
                containsPaint = containsPaint || jsonArrayElem.getBoolean("paint", false);
            }

            jsonArrayElem = jsonArrayElem.next;
        }

        // Update paint colors if this level contains paint.
        if (containsPaint) {
            // Paint levels recompute luminosity across all colour infos once the full set is
            // known.
            AppSpecificUtils.updatePaintLuminosity(colorInfos);

        }

        // Smallest x and y over all cells, used to shift the grid so it starts at 0,0.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;

        for (GridCell cell : gridCellObjects) {
            minX = Math.min(cell.getGridPos().x, minX);
            minY = Math.min(cell.getGridPos().y, minY);
        }

        int offsetX;
        int offsetY;
        for (ColorContainerObject cell : gridCellObjects) {
            offsetX = 0;
            offsetY = 0;
            // Hex grids use offset coordinates, so shifting by an odd number of columns (or rows
            // for pointy-top) would change which columns are staggered; even columns get one extra
            // step to keep the shape. With minX 1 and minY 0, cell (2,3) becomes (1,2) and cell
            // (1,3) becomes (0,3).
            if (levelInfo.getGridLayout() == GridLayout.HEX_FLAT && cell.getGridPos().x % 2 == 0) {
                offsetY = (minX % 2 == 0) ? 0 : 1;
            } else if (levelInfo.getGridLayout() == GridLayout.HEX_POINTY && cell.getGridPos().y % 2 == 0) {
                offsetX = (minY % 2 == 0) ? 0 : 1;
            }

            // Grid positions are changed in place on the cells' own GridPoint2.
            cell.getGridPos().sub(offsetX + minX, offsetY + minY);
        }

        // Runs after normalisation because the flips use the grid's width and height measured from
        // 0.
        applyGridOrientationChange(gridCellObjects, genOrientation);

        levelInfo.setDecoy(containsDecoy);
        levelInfo.setClone(containsClone);
        levelInfo.setKeyless(containsKeyless);

        if (containsPaint) {
            ArrayMap<String, String> nameMap = new ArrayMap<>();
            JsonValue nameProperty = jsonVal.get("local");
            // Paint levels carry a "local" object of per-language names, copied into a map on
            // LevelInfo; act() reads it for the gallery title.
            JsonValue temp = nameProperty.child;
            while (temp != null) {
                nameMap.put(temp.name(), temp.asString());
                temp = temp.next;
            }

            levelInfo.setLocalizedNameMap(nameMap);
        }

        // Shuffle input containers if needed.
        if (levelInfo.isShuffled()) {
            // Only colours not already fixed on pinned cells are shuffled; a pinned cell holds its
            // own ColorInfo, which is removed by identity.
            Array<ColorInfo> colorInfosShuffled = new Array<>(colorInfos);
            // Remove the color infos from pinned cells.
            for (GridCell cell : gridCellObjects) {
                if (cell.isPinned()) {
                    colorInfosShuffled.removeValue(cell.getColorInfo(), true);
                }
            }

            // Do while in case the shuffle created a pre-solved level.
            boolean shuffleAgain = true;
            // Clears the free cells, shuffles, and fills the empty cells in list order, repeating
            // while the result happens to be already solved.
            while (shuffleAgain) {
                // First remove colorInfos from not pinned cells.
                for (GridCell cell : gridCellObjects) {
                    if (!cell.isPinned()) {
                        cell.setCurrentColorInfo(null, true, true, true);
                    }
                }

                // Now shuffle the colorInfos and apply.
                colorInfosShuffled.shuffle();
                // Walks the shuffled copy once; the number of empty cells matches the number of
                // free colours.
                int index = 0;
                for (GridCell cell : gridCellObjects) {
                    if (!cell.containsColor()) {
                        cell.setCurrentColorInfo(colorInfosShuffled.get(index++), true, true, true);
                    }
                }

                // Check if it actually shuffled.
                shuffleAgain = isSolved();
            }
        }

        // Only grid cells are tracked here; their layout is refreshed before the areas read cell
        // sizes.
        allEntities.addAll(gridCellObjects);
        for (BaseObject entity : allEntities) {
            entity.refreshLayout();
        }
        // The drag container is refreshed too, because its size follows the level's grid layout.
        inputListener.userDragContainer.refreshLayout();

        // Shuffled levels show only the play area; others also add and build the inventory from
        // the colours flagged to start there.
        if (levelInfo.isShuffled()) {
            addActor(playArea);
            createPlayArea();

        } else {
            addActor(playArea);
            addActor(inventory);
            createPlayArea();
            createInventory();
        }

        // Needs both areas built, because it measures cell bounds and inventory height.
        refreshGameLayout();

        // Reset before progress is applied, because applyLevelProgress may set the saved time.
        stopwatch.reset();

        // Apply level progress
        applyLevelProgress();
        // Happens if the level progress could not be applied
        if (revertApplyLevelProgress) {
            // Saved progress failed to parse: restart() clears the saved string and calls
            // loadLevel again, which then finds no progress, so it cannot fail the same way twice.
            restart();
            return;
        }

        // Pop in level
        popInLevel();

        // Runs before the pop-in ends; input stays disabled until the unlock action below runs.
        for (LevelControllerEventListener listener : listeners) {
            listener.onLevelInfoSet(levelInfo, sameLevelAsBefore);
        }

        // Execute this last always. This provides "unlocking" and can be used like a "on level load completed" or similar.
        levelLoadedAction = Actions.sequence(Actions.delay(Math.max(LEVEL_POP_IN_PLAY_AREA_DURATION + LEVEL_POP_IN_PLAY_AREA_DELAY, LEVEL_POP_IN_INVENTORY_DURATION + LEVEL_POP_IN_INVENTORY_DELAY)), Actions.run(() -> {
            // Runs once both pop-ins are done: it starts timing, informs listeners, enables touch
            // and starts the tutorial for this level file.
            stopwatch.resume();

            // Listeners
            for (LevelControllerEventListener listener : listeners) {
                listener.onLevelLoaded();
            }

            // Marks the level as interactive.
            levelIsLoaded = true;
            playArea.setTouchable(Touchable.enabled);
            inventory.setTouchable(Touchable.enabled);
            // Tutorial state is chosen only after load, and updateTutorialState needs the final
            // layout to aim the hand.
            initTutorialState();
            updateTutorialState();
            logTutorialStartEvent();
        }));
        // Added to the group itself, so clear() and onTransitionToHomeInitiated can cancel it.
        addAction(levelLoadedAction);

        // Log the level start a moment after loading.
        analyticsAction = Actions.sequence(Actions.delay(1f), Actions.run(() -> {
            // Generated levels log their type and size; other levels log filename and challenge
            // mode.
            if (levelInfo.getLevelType() == LevelType.GEN_SQUARE || levelInfo.getLevelType() == LevelType.GEN_HEX) {
                myGame.firebaseServices.logSingleStringParamEvent(
                        (levelInfo.getLevelType() == LevelType.GEN_SQUARE)
                                ? FirebaseServices.AnalyticsEvents.GEN_SQUARE_START.value
                                : FirebaseServices.AnalyticsEvents.GEN_HEX_START.value,
                        levelInfo.getGeneratedLevelSize().name());
            }
            else {
                // Log start level event
                myGame.firebaseServices.logLevelStart(levelInfo.getLevelFilename(), myGame.challengeModeActive);
            }
        }));
        addAction(analyticsAction);
    }

    /**
     * Leaving for home before the unlock fires keeps the stopwatch, listeners and analytics from
     * acting on a level that is being left.
     */
    public void onTransitionToHomeInitiated() {
        // Cancel the queued level load and analytics actions.
        removeAction(levelLoadedAction);
        removeAction(analyticsAction);
    }

    /**
     * Input is disabled first; loadLevel's delayed unlock turns it on again once both pop-ins have
     * had time to end.
     */
    public void popInLevel() {
        playArea.setTouchable(Touchable.disabled);
        inventory.setTouchable(Touchable.disabled);

        playArea.popIn(LEVEL_POP_IN_PLAY_AREA_DURATION, LEVEL_POP_IN_PLAY_AREA_DELAY);
        inventory.popIn(LEVEL_POP_IN_INVENTORY_DURATION, LEVEL_POP_IN_INVENTORY_DELAY);
    }


    /**
     * Pops both areas out together with no delay.
     */
    public void popOutLevelFast() {
        playArea.popOut(LEVEL_POP_OUT_FAST_TIME, 0);
        inventory.popOut(LEVEL_POP_OUT_FAST_TIME, 0);
    }

    /**
     * Runs on every cell currently in the play area.
     */
    public void fadeOutAllSymbols() {
        for (GridCell cell : playArea.getGridCellObjects()) {
            cell.fadeOutSymbols();
        }
    }

    /**
     * Each cell starts after (x + y) * 0.03 seconds, so the glow sweeps diagonally; cell (3,2)
     * starts after 0.15s.
     */
    public void highlightPlayArea() {
        for (GridCell cell : playArea.getGridCellObjects()) {
            cell.hideGrid();
            cell.showHighlight((cell.getGridPos().x + cell.getGridPos().y) * PLAY_AREA_HIGHLIGHT_TIME_FACTOR, false);
        }
    }

    /**
     * Restores a saved layout written by saveLevelProgress: version, time and one entry per held
     * colour. Any parse error or unknown colour sets revertApplyLevelProgress, which makes
     * loadLevel restart the level.
     */
    private void applyLevelProgress() {
        try {
            if (!myGame.preferences.getLevelProgressJson(getLevelProgressId()).isEmpty()) {
                String levelProgressJson = myGame.preferences.getLevelProgressJson(getLevelProgressId());
                // Format is version:time:entries, and entries are area,x,y,pinned,rgba8888 joined
                // by semicolons.
                String[] tokens = levelProgressJson.split(":");

                String levelVersion = tokens[0];
                float stopwatchTime = Float.parseFloat(tokens[1]);
                String areas = tokens[2];

                // Check if current levelVersion is the same as what we have saved, if not, don't use it.
                if (Integer.parseInt(levelVersion) == levelInfo.getLevelVersion()) {
                    Array<ColorInfoLevelState> levelProgresses = new Array<>();
                    // String.split drops trailing empty strings, so the final semicolon does not
                    // make an empty entry.
                    String[] cells = areas.split(";");

                    for (String cell : cells) {
                        String[] data = cell.split(",");

                        ColorInfoLevelState colorInfoLevelState = new ColorInfoLevelState();
                        // Any area name other than the inventory's class name maps to the play
                        // area.
                        colorInfoLevelState.setArea(Objects.equals(data[0], Inventory.class.getSimpleName()) ? inventory : playArea);
                        colorInfoLevelState.setX(Integer.parseInt(data[1]));
                        colorInfoLevelState.setY(Integer.parseInt(data[2]));
                        colorInfoLevelState.setPinned(Boolean.parseBoolean(data[3]));

                        int colorInt = Integer.parseInt(data[4]);
                        // Colours are matched by the RGBA8888 value of the first colour in each
                        // ColorInfo; if two infos share it, the last one wins.
                        for (ColorInfo colorInfo : colorInfos) {
                            if (colorInt == Color.rgba8888(colorInfo.getColors().first())) {
                                colorInfoLevelState.setColorInfo(colorInfo);
                            }
                        }

                        // Thrown on purpose so the catch block marks the progress as unusable.
                        if (colorInfoLevelState.getColorInfo() == null) {
                            throw new Exception("Could not find color: " + colorInt);
                        }

                        levelProgresses.add(colorInfoLevelState);
                    }

                    // Every anchor and cell is emptied, pinned cells too, so the saved entries
                    // fully define the layout.
                    for (InventoryAnchor inventoryAnchor : inventory.getAnchors()) {
                        inventoryAnchor.setCurrentColorInfo(null, true, true, true);
                    }

                    for (GridCell gridCell : playArea.getGridCellObjects()) {
                        gridCell.setCurrentColorInfo(null, true, true, true);
                    }

                    // Entries are applied in saved order; only play-area entries restore the
                    // pinned flag.
                    for (ColorInfoLevelState colorInfoLevelState : levelProgresses) {
                        ColorContainerObject targetContainer = null;
                        if (colorInfoLevelState.getArea() instanceof PlayArea) {
                            // A saved position with no cell or anchor leaves targetContainer null
                            // and ends in the catch block.
                            targetContainer = playArea.getCellAt(colorInfoLevelState.getX(), colorInfoLevelState.getY());
                        } else {
                            targetContainer = inventory.getAnchorAt(colorInfoLevelState.getX(), colorInfoLevelState.getY());
                        }

                        targetContainer.setCurrentColorInfo(colorInfoLevelState.getColorInfo(), true, true, true);
                        if (targetContainer instanceof GridCell) {
                            ((GridCell) (targetContainer)).setPinned(colorInfoLevelState.isPinned(), true);
                        }
                    }

                    // The stopwatch continues from the saved time rather than from zero.
                    stopwatch.set(stopwatchTime);
                } else {
                    // The level was updated since the progress was saved.
                    Gdx.app.log(TAG, "Level version different than save file, ignore.");
                }

            } else {
                Gdx.app.log(TAG, "No level progress found.");
            }
        } catch (Exception e) {
            Gdx.app.log(TAG, "Couldn't parse level progress. Reverting.");
            e.printStackTrace();
            // Read by loadLevel right after this call.
            revertApplyLevelProgress = true;
        }
    }

    /**
     * Writes the layout as version:time:entries, the format applyLevelProgress reads, under an id
     * that separates challenge mode; called after every move, swap, hint and undo.
     */
    private void saveLevelProgress() {
        Gdx.app.log(TAG, "Saving level progress.");
        long timeStampMillis = System.currentTimeMillis();

        com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
        sb.append(levelInfo.getLevelVersion());
        sb.append(":");
        sb.append(stopwatch.getTime());
        sb.append(":");

        // Empty anchors and cells are skipped; only containers holding a colour get an entry.
        for (ColorContainerObject inventoryAnchor : inventory.getAnchors()) {
            if (inventoryAnchor.getColorInfo() != null) {
                sb.append(Inventory.class.getSimpleName());
                sb.append(",");
                sb.append(inventoryAnchor.getGridPos().x);
                sb.append(",");
                sb.append(inventoryAnchor.getGridPos().y);
                sb.append(",");
                // Inventory entries are always stored as not pinned; pinning is only restored on
                // grid cells.
                sb.append("false");
                sb.append(",");

                // Stores the first colour as RGBA8888, the key applyLevelProgress matches against.
                sb.append(Color.rgba8888(inventoryAnchor.getColorInfo().getColors().first()));
                sb.append(";");
            }
        }

        for (GridCell gridCell : playArea.getGridCellObjects()) {
            if (gridCell.getColorInfo() != null) {
                sb.append(PlayArea.class.getSimpleName());
                sb.append(",");
                sb.append(gridCell.getGridPos().x);
                sb.append(",");
                sb.append(gridCell.getGridPos().y);
                sb.append(",");
                sb.append(gridCell.isPinned());
                sb.append(",");
                sb.append(Color.rgba8888(gridCell.getColorInfo().getColors().first()));
                sb.append(";");
            }
        }

        // Overwrites the previous save for this level and mode.
        myGame.preferences.setLevelProgressJson(getLevelProgressId(), sb.toString());
    }

    /**
     * Saving an empty string is what applyLevelProgress treats as no saved progress.
     */
    private void clearLevelProgress() {
        Gdx.app.log(TAG, "Clearing level progress.");
        myGame.preferences.setLevelProgressJson(getLevelProgressId(), "");
    }

    /**
     * Challenge mode adds a "-chal" suffix, so a level keeps separate normal and challenge saves.
     */
    private String getLevelProgressId() {
        return levelInfo.getId() + (myGame.challengeModeActive ? "-chal" : "");
    }

    /**
     * Builds the inventory anchors from the colours flagged to start there, in colorInfos order,
     * which follows file order.
     */
    private void createInventory() {
        inventory.clear();

        // Order inventory anchors
        Array<ColorInfo> orderedInventoryColorInfos = new Array<>();
        for (ColorInfo colorInfo : colorInfos) {
            if (colorInfo.isStartInInventory()) {
                orderedInventoryColorInfos.add(colorInfo);
            }
        }

        // The inventory is laid out 5% wider than the controller.
        inventory.initLayout(getWidth() * 1.05f, orderedInventoryColorInfos);
    }

    /**
     * Hands the live cell list to the play area, which positions its cells.
     */
    private void createPlayArea() {
        playArea.clear();

        playArea.init(gridCellObjects);
    }

    /**
     * Positions the inventory and play area for the current size: inventory at the top (or the
     * bottom in bottom mode), play area scaled to fit the rest, never above 1, then the tutorial
     * arrows are placed and the hand re-aimed.
     */
    public void refreshGameLayout() {

        // Layout runs only while the game screen is shown.
        if (!(myGame.getScreen() instanceof GameScreen)) {
            return;
        }

        boolean hasTutorialLabel = false;
        // A tutorial label exists when some labelled TutorialState uses the current level
        // filename.
        for (TutorialState tutorialState : TutorialState.values()) {
            if (tutorialState.isHasLabel() && getLevelInfo().getLevelFilename().equals(tutorialState.getFilename())) {
                hasTutorialLabel = true;
                break;
            }
        }

        // Reserves 2 × 0.1 = 20% of the height for the tutorial label.
        float spaceForTutorialLabel = hasTutorialLabel ? getHeight() * tutorialLabelRatio * 2 : 0f;

        if (hasTutorialLabel) {
            inventory.setPosition(getWidth() / 2f, getHeight() - spaceForTutorialLabel, Align.top);
        } else {
            inventory.setPosition(getWidth() / 2f, getHeight(), Align.top);
        }

        // Bounding box of all cells in play-area coordinates, which sets the play area size below.
        float minX = Float.MAX_VALUE;
        float maxX = Float.MIN_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = Float.MIN_VALUE;


        for (GridCell cell : playArea.getGridCellObjects()) {
            minX = Math.min(minX, cell.getX(Align.left));
            minY = Math.min(minY, cell.getY(Align.bottom));
            maxX = Math.max(maxX, cell.getX(Align.right));
            maxY = Math.max(maxY, cell.getY(Align.top));
        }

        // The play area is sized to its cells' bounds before scaling.
        playArea.setSize(maxX - minX, maxY - minY);

        // Shuffled levels have no inventory, so no height or padding is subtracted for it.
        float inventoryHeight = levelInfo.isShuffled() ? 0 : inventory.getHeight() * inventory.getScaleY();
        float minPadding = levelInfo.isShuffled() ? 0 : minPlayAreaInventoryPadding;
        // Height left for the play area: 90% of the whole height when shuffled, else from the
        // inventory's bottom edge down to 0, minus the padding.
        float totalAvailableHeight = levelInfo.isShuffled() ? getHeight() * 0.90f : inventory.getY(Align.top) - inventoryHeight - minPadding;

        float scaleFactorWidth = getWidth() / playArea.getWidth();
        float scaleFactorHeight = totalAvailableHeight / playArea.getHeight();
        playArea.setOrigin(Align.center);

        // Scale fits both directions and is capped at 1: for a width of 1080 and a play area 1400
        // wide the width factor is 0.77, which wins over a height factor of 1.25.
        float scale = Math.min(scaleFactorWidth, scaleFactorHeight);
        scale = Math.min(scale, 1f);
        playArea.setScale(scale);


        if(levelInfo.isShuffled()) {
            // Shuffled levels centre the play area in the whole controller.
            playArea.setPosition(getWidth() / 2f, getHeight() * 0.5f, Align.center);
        } else {
            float availableHeight = (playArea.getScaleX() == 1f) ? totalAvailableHeight - playArea.getHeight() : 0;
            float maxRoomToSpareLimit = (((getHeight() - spaceForTutorialLabel) * idealInventoryRatio) - inventoryHeight) / 2f;
            float roomToSpare = (availableHeight * idealInventoryRatio) / 2f;
            float adjustY = Math.min(roomToSpare, maxRoomToSpareLimit);

            System.out.println("Room To Spare: " + roomToSpare + "   Maximum Room: " + maxRoomToSpareLimit + "   Inventory adj: " + adjustY);
            // Otherwise the play area is centred halfway between the bottom and the inventory's
            // lower edge.
            playArea.setPosition(getWidth() / 2f, (inventory.getY(Align.top) - inventoryHeight) / 2f, Align.center);
        }

        // Re-anchors the inventory's scale origin to the edge it sticks to, keeping its current
        // scale.
        if (!levelInfo.isShuffled()) {
            float scaleInventory = inventory.getScaleX();
            inventory.setScale(1f);
            inventory.setOrigin(myGame.preferences.isInventoryBottomMode() ? Align.bottom : Align.top);
            inventory.setScale(scaleInventory);

            // Default is that inventory is top- align, so I take that as reference to move, the other entities.
            float playAreaInventoryDiff = Math.abs(inventory.getY(Align.center) - playArea.getY(Align.center));
            // Bottom mode keeps the same centre distance between inventory and play area, with the
            // inventory moved to y = 0 and the play area above it, plus 30% of the tutorial
            // reserve.
            if (myGame.preferences.isInventoryBottomMode()) {
                inventory.setY(0, Align.bottom);
                playArea.setY(inventory.getY(Align.center) + playAreaInventoryDiff + (spaceForTutorialLabel * 0.3f), Align.center);
            }

        }

        // Arrows point at the areas, so they move after the areas.
        refreshTutorialArrowsPositions();

        updateTutorialState();
    }

    /**
     * Mirrors cell positions for copyFrom levels; a null orientation leaves the grid as it is.
     * Width and height are measured before any position changes.
     */
    public void applyGridOrientationChange(Array<GridCell> gridCellObjects, GenDailyLevelOrientation genOrientation) {
        if (genOrientation == null) {
            return;
        }

        int gridWidth = getGridWidth(gridCellObjects);
        int gridHeight = getGridHeight(gridCellObjects);

        int newX = 0, newY = 0;
        for (GridCell gridCell : gridCellObjects) {
            newX = gridCell.getGridPos().x;
            newY = gridCell.getGridPos().y;
            switch (genOrientation) {
                case HORIZONTAL_FLIP:
                    newX = gridWidth - 1 - newX;
                    break;
                // ROTATE_180 falls through to VERTICAL_FLIP, flipping both axes; in a 4-wide,
                // 3-high grid, (0,0) becomes (3,2).
                case ROTATE_180:
                    newX = gridWidth - 1 - newX;
                case VERTICAL_FLIP:
                    newY = gridHeight - 1 - newY;
                    break;
                default:
                    // No rotation, do nothing.
                    break;
            }

            gridCell.setGridPos(newX, newY);

        }
    }

    /**
     * Span of x over the cells; -1 works as the start value because positions are non-negative
     * after loadLevel's normalisation, and an empty list gives 1.
     */
    public int getGridWidth(Array<GridCell> gridCellObjects) {
        int maxIndexX = -1;
        int minIndexX = -1;
        for (GridCell gridCell : gridCellObjects) {
            if (minIndexX < 0 || gridCell.getGridPos().x < minIndexX) {
                minIndexX = gridCell.getGridPos().x;
            }
            if (maxIndexX < 0 || gridCell.getGridPos().x > maxIndexX) {
                maxIndexX = gridCell.getGridPos().x;
            }
        }

        return maxIndexX - minIndexX + 1;
    }

    /**
     * Same as getGridWidth, over y.
     */
    public int getGridHeight(Array<GridCell> gridCellObjects) {
        int maxIndexY = -1;
        int minIndexY = -1;
        for (GridCell gridCell : gridCellObjects) {
            if (minIndexY < 0 || gridCell.getGridPos().y < minIndexY) {
                minIndexY = gridCell.getGridPos().y;
            }
            if (maxIndexY < 0 || gridCell.getGridPos().y > maxIndexY) {
                maxIndexY = gridCell.getGridPos().y;
            }
        }

        return maxIndexY - minIndexY + 1;
    }

    /**
     * Places each arrow left of its area with the label beside it; in bottom mode on unshuffled
     * levels the arrows are flipped upside down and the labels go above them.
     */
    private void refreshTutorialArrowsPositions() {
        if (levelInfo.isShuffled() || !myGame.preferences.isInventoryBottomMode()) {
            inventoryArrow.setPosition(inventory.getX() - 25f,inventory.getY(Align.center) + 40f,  Align.topRight);
            inventoryLabel.setPosition(inventoryArrow.getX() + 30f,inventoryArrow.getY() - 20f,  Align.top);
            gridArrow.setPosition(playArea.getX() - 25f,playArea.getY(Align.center) + 40f,  Align.topRight);
            gridLabel.setPosition(gridArrow.getX() + 30f,gridArrow.getY() - 20f, Align.top);
        } else {
            // A negative y scale mirrors the arrow image so it points the other way.
            inventoryArrow.setScale(1f, -1f);
            gridArrow.setScale(1f, -1f);
            inventoryArrow.setPosition(inventory.getX() - 25f,inventory.getY(Align.center) - 40f,  Align.bottomRight);
            inventoryLabel.setPosition(inventoryArrow.getX() + 30f,inventoryArrow.getY(Align.top) + 35f,  Align.bottom);
            gridArrow.setPosition(playArea.getX() - 25f,playArea.getY(Align.center) - 40f,  Align.bottomRight);
            gridLabel.setPosition(gridArrow.getX() + 30f,gridArrow.getY(Align.top) + 35f, Align.bottom);
        }
    }

    /**
     * Steps the palette index back, wrapping from 0 to the last index of the square palette, and
     * generates a small hex level.
     */
    public void testAction2() {

        counterTest--;
        if (counterTest == 0) {
            counterTest = InfiniteSquareLevelsUtils.SQUARE_COLOR_ARRAY.length - 1;
        }

        loadLevelGenerated(LevelType.GEN_HEX, GenLevelSize.SMALL);
    }

    /**
     * Steps the palette index forward modulo the square palette length, and generates a small hex
     * level.
     */
    public void testAction() {

        counterTest++;
        counterTest %= InfiniteSquareLevelsUtils.SQUARE_COLOR_ARRAY.length;
        loadLevelGenerated(LevelType.GEN_HEX, GenLevelSize.SMALL);
    }

    /**
     * Clears the saved progress first, so the reload starts from the file's own layout.
     */
    public void restart() {
        clearLevelProgress();
        loadLevel(getLevelInfo().getLevelFilename());
    }

    /**
     * Refused while a drag holds an action, so undo cannot clash with a colour in flight; progress
     * is saved only when undo changed something.
     */
    public void undoMove() {
        if (inputListener.getOnGoingAction() == null && actionsHistory.undo()) {
            saveLevelProgress();
        }
    }

    /**
     * Shifts every colour info; gallery levels then recompute paint luminosity, since the colours
     * changed.
     */
    public void colorSwitch() {
        for (ColorInfo ci : colorInfos) {
            ci.shiftColor();
        }

        if (levelInfo.getLevelType() == LevelType.GALLERY) {
            AppSpecificUtils.updatePaintLuminosity(colorInfos);
        }
    }

    /**
     * Forwards to the listener, which owns the selection.
     */
    public void unselectSelectedCell() {
        inputListener.clearSelectedContainer();
    }

    /**
     * Solved when every cell holds a colour whose current colour equals its target's current
     * colour; colours are compared by value, so two infos with the same colour count as
     * interchangeable.
     */
    public boolean isSolved() {
        for (GridCell cell : gridCellObjects) {
            if (cell.getColorInfo() == null || !cell.getColorInfo().getCurrentColor().equals(cell.getTargetColorInfo().getCurrentColor())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Also waits for every play-area cell's animation, so completion starts only after the last
     * move has settled.
     */
    public boolean isSolvedAndAllAnimationsDone() {
        if (!isSolved()) {
            return false;
        }

        for (GridCell cell : playArea.getGridCellObjects()) {
            if (!cell.hasFinishedAnimating()) {
                return false;
            }
        }

        return true;
    }

    /**
     * True once every play-area cell has finished its highlight; act() polls this during
     * HIGHLIGHT_ON_GOING.
     */
    public boolean isHighlightAnimationDone() {
        for (GridCell cell : playArea.getGridCellObjects()) {
            if (!cell.hasFinishedAnimatingHighlight()) {
                return false;
            }
        }

        return true;
    }

    /**
     * The next loadLevel compares the new file's id with this info's id, which decides
     * sameLevelAsBefore.
     */
    public void clearLevelInfo() {
        levelInfo.clear();
    }

    /**
     * Resets the controller between levels: cancels input and actions, re-adds the permanent
     * overlay actors, returns pooled cells and colours, and empties both areas and the undo
     * history.
     */
    @Override
    public void clear() {
        initTutorialState(TutorialState.TUTORIAL_INACTIVE);

        // A null event takes the cleanup path in touchUp, dropping any selection or drag state
        // without executing a move.
        inputListener.touchUp(null, 0, 0, 0, 0);

        // Removes every child and action, including the pending unlock and analytics actions and
        // the completion widgets.
        clearChildren();
        clearActions();

        // Keep some actors
        keepAlwaysOnActors();

        // Immediate hide so no fade carries over into the next level.
        hideTutorial(true);

        levelCompleteState = LevelCompleteState.IDLE;

        levelIsLoaded = false;
        revertApplyLevelProgress = false;

        // Pooled objects go back before their lists are cleared; the list is the only reference
        // that lets them be freed.
        for (GridCell cell : gridCellObjects) {
            gridCellObjectsPool.free(cell);
        }

        for (ColorInfo ci : colorInfos) {
            colorInfosPool.free(ci);
        }

        allEntities.clear();
        gridCellObjects.clear();
        colorInfos.clear();
        playArea.clear();
        inventory.clear();
        actionsHistory.clear();
        hintExecutor.clear();
    }

    /**
     * Overlays and the completion timer actor must be children for their actions to run and for
     * them to be drawn.
     */
    private void keepAlwaysOnActors(){
        addActor(tutorialLabel);
        addActor(tutorialHand);
        addActor(inventoryArrow);
        addActor(inventoryLabel);
        addActor(gridArrow);
        addActor(gridLabel);
        addActor(taskLevelComplete);
    }

    /**
     * An ObjectSet, so the same listener added twice is called once.
     */
    public void addLevelControllerEventsListener(LevelControllerEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Hides every overlay right away and zeroes its alpha, so later fade-ins start from
     * transparent.
     */
    public void resetTutorial() {
        tutorialLabel.setVisible(false);
        tutorialHand.setVisible(false);
        tutorialLabel.getColor().a = 0;
        tutorialHand.getColor().a = 0;
        inventoryLabel.setVisible(false);
        inventoryLabel.getColor().a = 0;
        gridLabel.setVisible(false);
        gridLabel.getColor().a = 0;
        inventoryArrow.setVisible(false);
        inventoryArrow.getColor().a = 0;
        gridArrow.setVisible(false);
        gridArrow.getColor().a = 0;
    }

    /**
     * Checks every TutorialState against the filename; when more than one matches, the last one in
     * enum order wins. With no match, the TUTORIAL_INACTIVE set by clear() stays.
     */
    private void initTutorialState() {
        for (TutorialState tutorialState : TutorialState.values()) {
            if (getLevelInfo().getLevelFilename().equals(tutorialState.getFilename())) {
                initTutorialState(tutorialState);
            }
        }
    }

    /**
     * Logs only when a tutorial is active for this level.
     */
    private void logTutorialStartEvent(){
        if(currentTutorialState != TutorialState.TUTORIAL_INACTIVE) {
            myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.TUTORIAL_STARTED_EVENT.value, this.levelInfo.getLevelFilename());
        }
    }

    private void logTutorialFinishedEvent(){
        if(currentTutorialState != TutorialState.TUTORIAL_INACTIVE) {
            myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.TUTORIAL_FINISHED_EVENT.value, this.levelInfo.getLevelFilename());
        }
    }

    /**
     * Only the first two tutorial states move the hand. With nothing held it points at where to
     * pick up next; while a colour is held it points at the cell whose target is that colour.
     */
    public void updateTutorialState() {
        if (currentTutorialState == TutorialState.TUTORIAL_1_1 || currentTutorialState == TutorialState.TUTORIAL_1_2) {
            Actor toPoint = null;
            // Nothing selected or dragged: the hand should point at a colour to pick up.
            if (inputListener.selectedContainer == null && !inputListener.userDragContainer.containsColor()) {
                ColorContainerObject keyContainer = null;
                for (GridCell gridCell : playArea.getGridCellObjects()) {
                    if (gridCell.isPinned()) {
                        keyContainer = gridCell;
                        break;
                    }
                }
                // With no pinned cell the hand points at the first inventory anchor.
                if (keyContainer == null) {
                    keyContainer = inventory.getAnchors().first();
                    toPoint = keyContainer;
                } else {
                    // From the first pinned cell, TUTORIAL_1_1 scans right and TUTORIAL_1_2 scans
                    // left along its row for the first empty cell.
                    int dir = currentTutorialState == TutorialState.TUTORIAL_1_1 ? 1 : -1;
                    GridCell c = null;
                    for (int i = 0; i < playArea.getGridCellObjects().size; i++) {
                        c = playArea.getCellAt(keyContainer.getGridPos().x + i * dir, keyContainer.getGridPos().y);
                        if (c != null && !c.containsColor()) {
                            break;
                        }
                    }
                    // Then points at the anchor holding that empty cell's target colour, found by
                    // equals.
                    for (InventoryAnchor inventoryAnchor : inventory.getAnchors()) {
                        if (c != null && inventoryAnchor.getColorInfo() != null && inventoryAnchor.getColorInfo().equals(c.getTargetColorInfo())) {
                            toPoint = inventoryAnchor;
                            break;
                        }
                    }
                }
            } else {
                // A tapped selection takes priority over a drag when finding the held colour.
                ColorInfo currentColor = inputListener.selectedContainer != null ? inputListener.selectedContainer.getColorInfo() : inputListener.userDragContainer.getColorInfo();
                for (GridCell gridCell : playArea.getGridCellObjects()) {
                    if (gridCell.getTargetColorInfo().equals(currentColor)) {
                        toPoint = gridCell;
                        break;
                    }
                }
            }

            // The hand aims at the target's centre converted into this group's coordinates,
            // rotated 90 degrees in bottom mode and -90 otherwise.
            if (toPoint != null) {
                tutorialHand.show();
                // Transform relative to levelcontroller.
                toPoint.localToActorCoordinates(this, tempVec.set(toPoint.getWidth() / 2f, toPoint.getHeight() / 2f));
                tutorialHand.pointHandAt(tempVec.x, tempVec.y, toPoint.getHeight() / 5f, myGame.preferences.isInventoryBottomMode() ? 90f : -90f);
            } else {
                tutorialHand.hide(false);
            }
        }
    }

    /**
     * Switches to a tutorial: hides the previous one's elements and shows the label for the new
     * state. Calling it again with the current state does nothing, so no fade restarts.
     */
    private void initTutorialState(TutorialState tutorialState) {
        // skip if already in same state
        if (currentTutorialState != tutorialState) {
            currentTutorialState = tutorialState;

            // Hide tutorial elements from previous tutorial state, if needed.
            hideTutorial(false);
            switch (currentTutorialState) {
                // Only the first tutorial shows the area labels and arrows, which are scaled to
                // 0.8 and positioned before they fade in.
                case TUTORIAL_1_1:
                    currentTutorialBundle = MyBundle.TUTORIAL_1_1;
                    tutorialLabel.setText(myGame.localizationManager.getBundle().get(currentTutorialBundle.value));
                    inventoryArrow.setOrigin(Align.center);
                    inventoryArrow.setScale(0.8f);
                    gridArrow.setOrigin(Align.center);
                    gridArrow.setScale(0.8f);

                    refreshTutorialArrowsPositions();
                    showTutorialAreaLabels();
                    showTutorialLabel();
                    break;
                case TUTORIAL_1_2:
                    currentTutorialBundle = MyBundle.TUTORIAL_1_2;
                    tutorialLabel.setText(myGame.localizationManager.getBundle().get(currentTutorialBundle.value));
                    showTutorialLabel();
                    break;
                case TUTORIAL_1_3:
                    currentTutorialBundle = MyBundle.TUTORIAL_1_3;
                    tutorialLabel.setText(myGame.localizationManager.getBundle().get(currentTutorialBundle.value));
                    showTutorialLabel();
                    break;
                case TUTORIAL_SHUFFLED:
                    currentTutorialBundle = MyBundle.TUTORIAL_SHUFFLED;
                    tutorialLabel.setText(myGame.localizationManager.getBundle().get(currentTutorialBundle.value));
                    showTutorialLabel();
                    break;
                case TUTORIAL_DECOY:
                    currentTutorialBundle = MyBundle.TUTORIAL_DECOY;
                    tutorialLabel.setText(myGame.localizationManager.getBundle().get(currentTutorialBundle.value));
                    showTutorialLabel();
                    break;
                case TUTORIAL_CLONE:
                    currentTutorialBundle = MyBundle.TUTORIAL_CLONE;
                    tutorialLabel.setText(myGame.localizationManager.getBundle().get(currentTutorialBundle.value));
                    showTutorialLabel();
                    break;
                case TUTORIAL_KEYLESS:
                    currentTutorialBundle = MyBundle.TUTORIAL_KEYLESS;
                    tutorialLabel.setText(myGame.localizationManager.getBundle().get(currentTutorialBundle.value));
                    showTutorialLabel();
                    break;
                case TUTORIAL_0_1:
                    currentTutorialBundle = MyBundle.TUTORIAL_0_1;
                    tutorialLabel.setText(myGame.localizationManager.getBundle().get(currentTutorialBundle.value));
                    showTutorialLabel();
                    break;
            }
        }
    }

    /**
     * Hides the label, the hand and the area labels together, either at once or with a fade.
     */
    public void hideTutorial(boolean immediate) {
        tutorialLabel.hide(immediate);
        tutorialHand.hide(immediate);
        hideTutorialAreaLabels(immediate);
    }

    /**
     * Label is 95% of the width, centred at 90% of the height, which falls inside the area
     * refreshGameLayout reserves.
     */
    private void showTutorialLabel() {
        tutorialLabel.setWidth(getWidth() * 0.95f);
        tutorialLabel.setHeight(tutorialLabel.getPrefHeight());
        tutorialLabel.setPosition(getWidth() / 2f, getHeight() * 0.9f, Align.center);
        tutorialLabel.show();
    }

    /**
     * Clears pending actions first so a running fade-out cannot cancel the fade-in; inventory
     * elements wait 0.3s and grid elements start at once.
     */
    private void showTutorialAreaLabels() {
        inventoryLabel.clearActions();
        inventoryLabel.setVisible(true);
        inventoryLabel.addAction(Actions.sequence(Actions.delay(0.3f), Actions.fadeIn(0.5f, Interpolation.fade)));
        inventoryArrow.clearActions();
        inventoryArrow.setVisible(true);
        inventoryArrow.addAction(Actions.sequence(Actions.delay(0.3f), Actions.fadeIn(0.5f, Interpolation.fade)));
        gridLabel.clearActions();
        gridLabel.setVisible(true);
        gridLabel.addAction(Actions.sequence(Actions.fadeIn(0.5f, Interpolation.fade)));
        gridArrow.clearActions();
        gridArrow.setVisible(true);
        gridArrow.addAction(Actions.sequence(Actions.fadeIn(0.5f, Interpolation.fade)));
    }

    /**
     * The fade path ends invisible, so hidden overlays are skipped by drawing and hit tests.
     */
    private void hideTutorialAreaLabels(boolean immediate) {
        inventoryLabel.clearActions();
        inventoryArrow.clearActions();
        gridLabel.clearActions();
        gridArrow.clearActions();

        if (immediate) {
            inventoryLabel.getColor().a = 0;
            inventoryLabel.setVisible(false);
            inventoryArrow.getColor().a = 0;
            inventoryArrow.setVisible(false);
            gridLabel.getColor().a = 0;
            gridLabel.setVisible(false);
            gridArrow.getColor().a = 0;
            gridArrow.setVisible(false);
        } else {
            inventoryLabel.addAction(Actions.sequence(Actions.fadeOut(0.5f, Interpolation.fade), Actions.visible(false)));
            inventoryArrow.addAction(Actions.sequence(Actions.fadeOut(0.5f, Interpolation.fade), Actions.visible(false)));
            gridLabel.addAction(Actions.sequence(Actions.fadeOut(0.5f, Interpolation.fade), Actions.visible(false)));
            gridArrow.addAction(Actions.sequence(Actions.fadeOut(0.5f, Interpolation.fade), Actions.visible(false)));
        }
    }

    /**
     * Plays the sound after 0.2s and starts cell explosions spread evenly over 0.5s.
     */
    public void levelCompleteExplosion() {
        taskLevelComplete.addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(() -> {
            myGame.assets.playSound(Assets.SOUND_LEVEL_COMPLETE_EXPLOSION);
        })));

        float duration = 0.5f;
        float currDelay = 0f;
        for (GridCell cell : playArea.getGridCellObjects()) {
            cell.levelCompleteExplosion(currDelay);
            // With 10 cells each starts 0.05s after the previous, the last at 0.45s.
            currDelay += duration / playArea.getGridCellObjects().size;
        }
    }

    // Hue offset for challenge mode
    float challengeModeHueShift = 0f;

    /**
     * Per frame: challenge hue shift, child actions, stopwatch, then one step of the completion
     * state machine, and lastly the hint executor.
     */
    @Override
    public void act(float delta) {

        if (myGame.challengeModeActive && levelInfo.getLevelType() != LevelType.GALLERY) {

            // Adds 20 degrees per second while challenge mode is on for non-gallery levels;
            // turning it off resets it to 0.
            challengeModeHueShift += 20f * delta % 360f;

        } else {
            challengeModeHueShift = 0f;
        }

        // Set on every colour before super.act so cells drawn this frame use the new shift.
        for (ColorInfo colorInfo : colorInfos) {
            colorInfo.setHueColorShift(challengeModeHueShift);
        }

        // Acts should be done before anything else.
        super.act(delta);

        // Keep measuring time only when all UI elements (mainly unblur) are done.
        if (myGame.screenRenderer.isUnblurred()) {
            // Time only counts while the screen is unblurred, so overlays do not eat into the
            // player's time.
            stopwatch.update(delta);
        }

        // IDLE and solved with all animations finished starts completion; this runs once because
        // the state moves on at once.
        if (levelCompleteState == LevelCompleteState.IDLE && isSolvedAndAllAnimationsDone()) {
            stopwatch.pause();
            logTutorialFinishedEvent();
            // A solved level keeps no progress, so reopening starts fresh.
            clearLevelProgress();

            // Transition to levelCompleteState: LEVEL_COMPLETE
            playArea.setTouchable(Touchable.disabled);
            inventory.setTouchable(Touchable.disabled);
            unselectSelectedCell();
            // No branch handles WAITING_FOR_HIGHLIGHT; the delayed action below moves it to
            // HIGHLIGHT_ON_GOING.
            levelCompleteState = LevelCompleteState.WAITING_FOR_HIGHLIGHT;

            // Award experience for levels that give it.
            if ((levelInfo.getLevelType() == LevelType.NORMAL || levelInfo.getLevelType() == LevelType.DAILY || levelInfo.getLevelType() == LevelType.HEX ||
                    levelInfo.getLevelType() == LevelType.GEN_SQUARE || levelInfo.getLevelType() == LevelType.GEN_HEX)) {
                // see if a rewarded ad is loaded and waiting to play
                myGame.tryToLoadRewardedAds(GoogleAdsServices.RewardType.EXPERIENCE);

                // Update and add experience balance if applies.
                int newXpBalance = myGame.preferences.getExperienceBalance();
                // Base reward per level; an already solved level uses the solved-level amount, and
                // a first solve of a generated level uses the amount for its size.
                int addedXp = GlobalConstants.getInstance().experienceConfig.getExperiencePerLevel();
                if (levelInfo.isWasLevelAlreadySolved()) {
                    addedXp = GlobalConstants.getInstance().experienceConfig.getExperiencePerSolvedLevel();
                } else {
                    if (levelInfo.getLevelType() == LevelType.GEN_SQUARE || levelInfo.getLevelType() == LevelType.GEN_HEX) {
                        if (levelInfo.getGeneratedLevelSize() == GenLevelSize.SMALL) {
                            addedXp = GlobalConstants.getInstance().experienceConfig.getExperiencePerLevelGenSmall();
                        } else if (levelInfo.getGeneratedLevelSize() == GenLevelSize.MEDIUM) {
                            addedXp = GlobalConstants.getInstance().experienceConfig.getExperiencePerLevelGenMedium();
                        } else if (levelInfo.getGeneratedLevelSize() == GenLevelSize.LARGE) {
                            addedXp = GlobalConstants.getInstance().experienceConfig.getExperiencePerLevelGenLarge();
                        }
                    }
                }

                // The permanent multiplier doubles the reward: 50 becomes 100.
                int multiplier = 1;
                if (myGame.preferences.isPermanentXPMultiplierActivated()) {
                    multiplier = 2;
                }
                addedXp *= multiplier;

                // The bar gets the balance from before the reward; the rewarded-ad offer shows
                // only for a non-zero reward, without the permanent multiplier, and with an
                // experience ad loaded.
                experienceBar.setData(
                        newXpBalance,
                        addedXp,
                        addedXp != 0
                                && !myGame.preferences.isPermanentXPMultiplierActivated()
                                && myGame.googleAdsServices.isRewardedAdLoaded(GoogleAdsServices.RewardType.EXPERIENCE),
                        new ExperienceBarListener() {}
                );

                // Saved right away, so the reward is kept even if the player leaves during the
                // animation.
                addExperienceBalance(addedXp);
            }

            // Listeners
            for (LevelControllerEventListener listener : listeners) {
                listener.onLevelComplete();
            }

            final float ANIMATION_DELAY_1 = 0f;
            // A null event ends any drag or selection through the cleanup path.
            inputListener.touchUp(null, inputListener.lastTouchDrag.x, inputListener.lastTouchDrag.y, 0, 0);

            // The inventory leaves at once; the play area stays for the highlight.
            inventory.popOut(LEVEL_POP_OUT_FAST_TIME, ANIMATION_DELAY_1);

            myGame.gameScreen.transitionToLevelCompleteUi(false);

            taskLevelComplete.clearActions();
            fadeOutAllSymbols();

            levelCompleteExplosion();

            // Unshuffled levels slide the play area to the centre over 1s; both branches highlight
            // after 1s.
            if (!levelInfo.isShuffled()) {
                playArea.addAction(Actions.moveToAligned(getWidth() / 2f, getHeight() / 2f, Align.center, 1f, Interpolation.pow3Out));
                taskLevelComplete.addAction(Actions.sequence(Actions.delay(1f), Actions.run(() -> {
                    myGame.assets.playSound(Assets.SOUND_LEVEL_COMPLETE_GLOW);
                    myGame.assets.playSound(Assets.SOUND_LEVEL_COMPLETE_CHIME);
                    highlightPlayArea();
                    levelCompleteState = LevelCompleteState.HIGHLIGHT_ON_GOING;
                })));
            } else {
                taskLevelComplete.addAction(Actions.sequence(Actions.delay(1f), Actions.run(() -> {
                    myGame.assets.playSound(Assets.SOUND_LEVEL_COMPLETE_GLOW);
                    myGame.assets.playSound(Assets.SOUND_LEVEL_COMPLETE_CHIME);
                    highlightPlayArea();
                    levelCompleteState = LevelCompleteState.HIGHLIGHT_ON_GOING;
                })));
            }

        } else if (levelCompleteState == LevelCompleteState.HIGHLIGHT_ON_GOING && isHighlightAnimationDone()) {
            // Highlight done: place the title or experience bar and tap prompt, then shrink the
            // play area into the space left.
            levelCompleteState = LevelCompleteState.WAITING_FOR_TAP;

            // Levels that are not normal, daily, hex or generated show the gallery title instead
            // of the experience bar.
            if (!(levelInfo.getLevelType() == LevelType.NORMAL || levelInfo.getLevelType() == LevelType.DAILY ||
                    levelInfo.getLevelType() == LevelType.HEX || levelInfo.getLevelType() == LevelType.GEN_SQUARE
                    || levelInfo.getLevelType() == LevelType.GEN_HEX)) {
                galleryLevelName.setPosition(getWidth() / 2f, getHeight() * 0.3f, Align.bottom);
                galleryLevelName.setName(levelInfo.getLocalizedName(myGame.localizationManager.getBundle().getLocale()));
                tapToContinueLevelComplete.setPosition(getWidth() / 2f, getHeight() * 0.15f, Align.center);
            } else {
                experienceBar.setPosition(getWidth() / 2f, getHeight() * 0.08f, Align.bottom);
                tapToContinueLevelComplete.setPosition(getWidth() / 2f, getHeight() * 0.4f, Align.center);
            }

            // Adjust and move play area to fit space.
            float topControlsSize = 0f;
            // The top of the tap prompt, or of the gallery title for other levels, is the lower
            // limit of the space for the play area.
            topControlsSize = tapToContinueLevelComplete.getY(Align.top);
            if (levelInfo.getLevelType() != LevelType.NORMAL && levelInfo.getLevelType() != LevelType.DAILY &&
                    levelInfo.getLevelType() != LevelType.HEX && levelInfo.getLevelType() != LevelType.GEN_SQUARE
                    && levelInfo.getLevelType() != LevelType.GEN_HEX) {
                topControlsSize = galleryLevelName.getY(Align.top);
            }

            float padding = 200f;
            // Centre of the band between that limit plus 200 and the top minus 200; for a height
            // of 2000 and a limit of 800 the band is 800 high, centred at y = 1400.
            Rectangle btmRec = new Rectangle(getWidth() / 2f, getHeight() - padding - ((getHeight() - topControlsSize - 2f * padding) / 2f), getWidth(), getHeight() - topControlsSize - 2f * padding);
            float wScale = btmRec.width / playArea.getWidth();
            float hScale = btmRec.height / playArea.getHeight();
            float scale = Math.min(wScale, hScale);
            // Never scales the play area up beyond its current scale.
            scale = Math.min(scale, playArea.getScaleX());
            playArea.addAction(Actions.moveToAligned(btmRec.x, btmRec.y, Align.center, 1f, Interpolation.pow3Out));
            playArea.addAction(Actions.scaleTo(scale, scale, 1f, Interpolation.pow3Out));


            final float duration = 0.5f;
            if ((levelInfo.getLevelType() == LevelType.NORMAL || levelInfo.getLevelType() == LevelType.DAILY ||
                    levelInfo.getLevelType() == LevelType.HEX || levelInfo.getLevelType() == LevelType.GEN_SQUARE
                    || levelInfo.getLevelType() == LevelType.GEN_HEX)) {
                // The bar is placed, hidden at once and then shown with its animation.
                addActor(experienceBar);
                experienceBar.setPosition(getWidth() / 2f, getHeight() * 0.05f, Align.bottom);
                experienceBar.hide(true);
                experienceBar.show(false);
            } else if (levelInfo.getLevelType() == LevelType.GALLERY) {
                addActor(galleryLevelName);
                galleryLevelName.hide(true);
                galleryLevelName.show(false, true);
            }

            // The tap prompt appears 1.2s later for gallery levels and 1.5s later for others.
            taskLevelComplete.addAction(Actions.sequence(Actions.delay(levelInfo.getLevelType() == LevelType.GALLERY ? duration + 0.7f : 1.5f), Actions.run(() -> {
                addActor(tapToContinueLevelComplete);
                tapToContinueLevelComplete.hide(true);
                tapToContinueLevelComplete.show(false, levelInfo.getLevelType() != LevelType.GALLERY);
            })));

        } else if (levelCompleteState == LevelCompleteState.IS_TAPPED) {
            // IS_TAPPED is handled once: moving to GOING_TO_NEXT_LEVEL stops further branches.
            levelCompleteState = LevelCompleteState.GOING_TO_NEXT_LEVEL;
            tapToContinueLevelComplete.hide(false);
            final float ANIMATION_DELAY_1 = levelInfo.getLevelType() == LevelType.GALLERY ? 0f : 0.5f;
            final float ANIMATION_DELAY_2 = ANIMATION_DELAY_1 + LEVEL_POP_OUT_TIME;
            // Non-gallery: play area pops out at 0.5s and listeners fire at 0.5 + 1.2 + 0.35 =
            // 2.05s; gallery: 1.55s. Both are held to at least 1.5s.
            float ANIMATION_DELAY_3 = ANIMATION_DELAY_2 + 0.35f;

            taskLevelComplete.addAction(Actions.sequence(Actions.delay(ANIMATION_DELAY_1), Actions.run(() -> {
                playArea.popOut(LEVEL_POP_OUT_TIME, 0f);
            })));

            // hide
            if ((levelInfo.getLevelType() == LevelType.NORMAL || levelInfo.getLevelType() == LevelType.DAILY ||
                    levelInfo.getLevelType() == LevelType.HEX || levelInfo.getLevelType() == LevelType.GEN_SQUARE
                    || levelInfo.getLevelType() == LevelType.GEN_HEX)) {
                experienceBar.fillAndHide();
            } else {
                galleryLevelName.hide(false);
            }

            // Make sure we allow some for a little delay, even if 0 would work. Also, any pop out where the UI doesn't
            // disappear at the same time needs some extra overlap.
            ANIMATION_DELAY_3 = Math.max(ANIMATION_DELAY_3, 1.5f);

            // Listeners get onGoToNextLevel only after the pop-out has had time to play.
            taskLevelComplete.addAction(Actions.sequence(Actions.delay(ANIMATION_DELAY_3), Actions.run(() -> {
                for (LevelControllerEventListener listener : listeners) {
                    listener.onGoToNextLevel();
                }
            })));
        }


        // The hint executor is not a child of this group, so its actions advance only through this
        // call.
        hintExecutor.act(delta);
    }

    /**
     * Adds the reward to the stored balance and, if the player's level went up, prepares the gift
     * window with the gift for the level held before the gain.
     */
    public void addExperienceBalance(int addedXp) {
        int currentXp = myGame.preferences.getExperienceBalance();
        currentXp += addedXp;

        // Update reward package if the added experience gave us a new reward.
        myGame.preferences.setExperienceBalance(currentXp);
        // User levels before and after the gain are compared; 1 gift is handled even when one gain
        // crosses more than one level.
        int currentUserLevel = GlobalConstants.getInstance().experienceConfig.getUserLevel(currentXp - addedXp);
        if (GlobalConstants.getInstance().experienceConfig.getUserLevel(currentXp) > currentUserLevel) {
            // Mark the unlocked gift window to be displayed
            myGame.windowsManager.getUnlockedGiftWindow().setReadyToDisplay(true);
            // Music gifts unlock the track counted for that level, gallery gifts raise the
            // unlocked gallery count, and hint gifts add the configured amount of hints.
            if (GlobalConstants.getInstance().experienceConfig.getGiftInfoAtLevel(currentUserLevel).getGiftType() == GiftType.MUSIC) {
                int musicTrackId = GlobalConstants.getInstance().experienceConfig.countMusicGiftAt(currentUserLevel);
                myGame.preferences.setTrackUnlocked(musicTrackId, true);
                myGame.windowsManager.getUnlockedGiftWindow().setTypeMusicTrack(musicTrackId);

            } else if (GlobalConstants.getInstance().experienceConfig.getGiftInfoAtLevel(currentUserLevel).getGiftType() == GiftType.GALLERY_LEVEL) {
                int galleryLevel = GlobalConstants.getInstance().experienceConfig.countGalleryLevelGiftAt(currentUserLevel);
                myGame.preferences.setArtGalleryUnlockedLevelsCount(galleryLevel);
                myGame.windowsManager.getUnlockedGiftWindow().setTypeGalleryLevel();

            } else if (GlobalConstants.getInstance().experienceConfig.getGiftInfoAtLevel(currentUserLevel).getGiftType() == GiftType.HINTS) {
                myGame.preferences.setNumberOfHints(myGame.preferences.getNumberOfHints() + GlobalConstants.getInstance().experienceConfig.getHintAmountGift());
                myGame.windowsManager.getUnlockedGiftWindow().setTypeHint();

            }
        }
    }

    /**
     * Applies the current theme; each label keeps its alpha so a fade in progress is not reset,
     * and each arrow takes its label's colour.
     */
    public void refreshColors() {
        getInventory().refreshColors();
        getPlayArea().refreshColors();
        tutorialLabel.setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR.r, myGame.colorTheme.GAMEPLAY_UI_COLOR.g, myGame.colorTheme.GAMEPLAY_UI_COLOR.b, tutorialLabel.getColor().a);
        inventoryLabel.setColor(myGame.colorTheme.INVENTORY_TUTORIAL_COLOR.r, myGame.colorTheme.INVENTORY_TUTORIAL_COLOR.g, myGame.colorTheme.INVENTORY_TUTORIAL_COLOR.b, inventoryLabel.getColor().a);
        inventoryArrow.setColor(inventoryLabel.getColor().r, inventoryLabel.getColor().g, inventoryLabel.getColor().b, inventoryArrow.getColor().a);
        gridLabel.setColor(myGame.colorTheme.GRID_TUTORIAL_COLOR.r, myGame.colorTheme.GRID_TUTORIAL_COLOR.g, myGame.colorTheme.GRID_TUTORIAL_COLOR.b, gridLabel.getColor().a);
        gridArrow.setColor(gridLabel.getColor().r, gridLabel.getColor().g, gridLabel.getColor().b, gridArrow.getColor().a);
        tapToContinueLevelComplete.refreshColors();
        experienceBar.refreshColors();
    }

    /**
     * Draws the children as the base Group does.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    //////////// Input Listeners

    private class MyInputListener extends InputListener {
        /**
         * Per-gesture state: where the touch started, which container was hit, the tapped
         * selection, and the drag container that carries a lifted colour.
         */
        private final Vector2 touchDownCenterOffset = new Vector2();
        private final Vector2 areaTouchDownCoordinates = new Vector2();
        private final Vector2 areaTouchDragCoordinates = new Vector2();
        private final Vector2 areaTouchUpCoordinates = new Vector2();
        private final Vector2 temp = new Vector2();

        private GridPoint2 tempGridPos = new GridPoint2();
        private ObjectContainer tempObjectContainer = new ObjectContainer();
        /**
         * touchDownContainer is hit on press, touchUpContainer on release, and selectedContainer
         * stays set between taps for tap-to-move.
         */
        private ColorContainerObject touchDownContainer, touchUpContainer, selectedContainer;
        private BaseArea touchDownArea;
        private UserDragContainer userDragContainer;

        /**
         * Last drag position in controller coordinates, passed to touchUp when a level completes.
         */
        private Vector2 lastTouchDrag = new Vector2();

        /**
         * Action being built for undo: opened on drag lift or on the tapped drop, completed in
         * touchUp and added to the history.
         */
        private PlayerAction onGoingAction;

        private boolean isDragRegistered;

        /**
         * Squared threshold of 40 units; a drag of (30,30) gives 1800 and starts a drag, while
         * (20,30) gives 1300 and does not.
         */
        private final float MIN_DRAG_DISTANCE_SQUARED = 40f * 40f;


        /**
         * The drag container is made once and only added to an area while a colour is being
         * dragged.
         */
        public MyInputListener() {
            userDragContainer = new UserDragContainer(myGame, LevelController.this);
        }

        // Triggered when a touch begins. Returns true if it is over an area.
        // Checks for Inventory and then for any grid cells.
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Any half-built action from a previous gesture is dropped.
            onGoingAction = null;

            // Only presses that hit the inventory or play area start a gesture; returning true
            // makes scene2d send this touch's drag and up events here.
            if (event.getTarget() instanceof Inventory || event.getTarget() instanceof PlayArea) {
                Array<ColorContainerObject> touchAreaContainers = new Array<>();

                BaseArea targetArea = null;
                // The inventory is checked first, so it wins where the two overlap.
                if (inventory.isTouchInArea(localToActorCoordinates(inventory, temp.set(x, y)))) {
                    System.out.println("Touch down inventory.");
                    touchAreaContainers.addAll(inventory.getAnchors());
                    targetArea = inventory;
                } else if (playArea.isTouchInArea(localToActorCoordinates(playArea, temp.set(x, y)))) {
                    System.out.println("Touch down play area.");
                    touchAreaContainers.addAll(playArea.getGridCellObjects());
                    targetArea = playArea;
                }

                // Touch-down coordinates are kept in the area's space so later drag distances
                // compare in the same space.
                touchDownArea = targetArea;
                areaTouchDownCoordinates.set(x, y);
                localToActorCoordinates(touchDownArea, areaTouchDownCoordinates);
                touchDownContainer = getColorContainerAt(areaTouchDownCoordinates, touchDownArea);

                // Returns true even over empty space inside an area; touchUp then finds no
                // container.
                return true;
            }

            return false;
        }

        // Triggered when a touch ends.
        // Executes the move or a swap between grid cells.
        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            // Null is the programmatic cancel from clear() and act(): reset state without moving
            // anything.
            if (event == null) {
                touchUpCleanup();
                return;
            }

            // Finds which area the finger was lifted over, inventory first.
            BaseArea targetArea = null;
            if (inventory.isTouchInArea(localToActorCoordinates(inventory, temp.set(x, y)))) {
                System.out.println("Touch up inventory.");
                targetArea = inventory;
            } else if (playArea.isTouchInArea(localToActorCoordinates(playArea, temp.set(x, y)))) {
                System.out.println("Touch up play area.");
                targetArea = playArea;
            }

            if (targetArea != null) {
                // A dragged colour lands where the drag container's centre is, not where the
                // finger is.
                if (isDragRegistered) {
                    areaTouchUpCoordinates.set(userDragContainer.getWidth() / 2f, userDragContainer.getHeight() / 2f);
                    userDragContainer.localToActorCoordinates(targetArea, areaTouchUpCoordinates);
                } else {
                    areaTouchUpCoordinates.set(x, y);
                    localToActorCoordinates(targetArea, areaTouchUpCoordinates);
                }
                touchUpContainer = getColorContainerAt(areaTouchUpCoordinates, targetArea);

                // In hint mode a press and release on the same container applies a hint; success
                // clears undo history and saves progress.
                if (myGame.gameScreen.getHintState() == HintState.CHOOSING_HINT) {
                    // Apply hint to this level.
                    if (touchDownContainer == touchUpContainer && touchDownContainer != null) {
                        // The area decides the container type, so the casts match what
                        // getColorContainerAt returned.
                        final boolean success = (targetArea == inventory) ? applyInventoryHint((InventoryAnchor) touchUpContainer) : applyPlayAreaHint((GridCell) touchUpContainer);
                        if (success) {
                            // A hint moves colours without a history entry, so what came before it can't be undone.
                            actionsHistory.clear();
                            saveLevelProgress();
                            myGame.gameScreen.hintAppliedAction();
                            myGame.firebaseServices.logLevelHintUsage(levelInfo.getLevelFilename());
                        }
                    }

                } else {
                    // First tap selects a movable colour; a pinned or locked cell shows its lock.
                    if (selectedContainer == null && !isDragRegistered) {
                        if (touchUpContainer != null && touchUpContainer.containsColor()) {
                            if (isColorContainerFreeToMove(touchUpContainer, true)) {
                                System.out.println("Selected color container at: " + touchUpContainer.getGridPos());
                                myGame.assets.playSound(Assets.SOUND_SELECT);
                                selectedContainer = touchUpContainer;
                                selectedContainer.setSelected(true);
                            } else {
                                // Can't move cell selected, maybe this is a locked or pinned grid cell.
                                if (touchUpContainer instanceof GridCell) {
                                    ((GridCell) touchUpContainer).showLockedOrPinned();
                                }
                            }
                        }
                    } else {
                        ColorContainerObject source = null;
                        ColorContainerObject target = null;

                        // For a drag the colour sits in the drag container and its origin is the
                        // touch-down container; for taps both are the selected container.
                        source = isDragRegistered ? touchDownContainer : selectedContainer;
                        target = isDragRegistered ? userDragContainer : selectedContainer;

                        // Execute move or swap to target cell.
                        if (touchUpContainer != null && touchUpContainer != source) {
                            // A tapped move starts its action here; a drag started it on lift.
                            if (onGoingAction == null) {
                                // A tapped move has no action yet, so one is opened here with the
                                // held colour and origin.
                                onGoingAction = new PlayerAction(target.getColorInfo(), new BaseActionPart(source));
                            }
                            onGoingAction.setObjectFromAfter(new BaseActionPart(touchUpContainer));
                            // An empty drop target is a move; an occupied one is a swap if that
                            // container may move.
                            if (!touchUpContainer.containsColor()) {
                                /// MOVE
                                myGame.assets.playSound(Assets.SOUND_LIFT_DOWN);
                                actionsHistory.add(onGoingAction);
                                executeColorMove(target, touchUpContainer, isDragRegistered);
                                if (touchUpContainer instanceof GridCell) {
                                    lastSolvedGridCell = (GridCell) touchUpContainer;
                                }

                            } else {
                                // Swap if not locked.
                                if (isColorContainerFreeToMove(touchUpContainer, true)) {
                                    /// SWAP
                                    myGame.assets.playSound(Assets.SOUND_LIFT_DOWN);
                                    // The swap records the displaced colour moving from the drop
                                    // target back to the origin.
                                    onGoingAction.setObjectTo(touchUpContainer.getColorInfo(), new BaseActionPart(touchUpContainer), new BaseActionPart(source));
                                    actionsHistory.add(onGoingAction);
                                    executeColorSwap(source, touchUpContainer, target, isDragRegistered);

                                    if (touchUpContainer instanceof GridCell) {
                                        lastSolvedGridCell = (GridCell) touchUpContainer;
                                    }

                                } else {
                                    // Can't swap with cell selected, maybe this is a locked or pinned grid cell.
                                    if (touchUpContainer instanceof GridCell) {
                                        ((GridCell) touchUpContainer).showLockedOrPinned();
                                    }

                                    // Set down with no consequence if its dragged and forbidden to swap.
                                    if (isDragRegistered) {
                                        myGame.assets.playSound(Assets.SOUND_LIFT_DOWN);
                                        // A blocked drop returns the dragged colour to where it
                                        // was picked up.
                                        source.setCurrentColorInfo(target.getColorInfo(), false, false, false);
                                    }
                                }
                            }
                        } else {
                            // Move or Swap to same cell, no consequence action
                            clearSelectedContainer();
                            if (isDragRegistered) {
                                myGame.assets.playSound(Assets.SOUND_LIFT_DOWN);
                                // Dropping on the same container or on empty space ends the
                                // selection; a dragged colour goes back to its origin, with
                                // animation flags only when it was dropped on its own container.
                                source.setCurrentColorInfo(target.getColorInfo(), source == touchUpContainer, source == touchUpContainer, false);
                            }
                        }
                    }
                }

            } else if (isDragRegistered) {
                myGame.assets.playSound(Assets.SOUND_LIFT_DOWN);
                // Lifted outside both areas: the colour returns to its origin.
                touchDownContainer.setCurrentColorInfo(userDragContainer.getColorInfo(), false, false, false);
            }

            // Always runs: the drag container is emptied and detached and the tutorial hand
            // re-aimed, whatever happened above.
            isDragRegistered = false;
            onGoingAction = null;
            userDragContainer.setCurrentColorInfo(null, true, true, false);
            userDragContainer.remove();

            updateTutorialState();
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            // Drag coordinates are converted into the touch-down area, where the drag container is
            // placed.
            lastTouchDrag.set(x, y);
            areaTouchDragCoordinates.set(x, y);
            localToActorCoordinates(touchDownArea, areaTouchDragCoordinates);

            // A drag starts only with no hint in progress, a movable colour under the press, and
            // movement beyond the threshold.
            if (!isDragRegistered) {
                // Don't drag objects while hint is selected.
                if (myGame.gameScreen.getHintState() != HintState.IDLE || touchDownArea == null) {
                    return;
                }

                // Don't drag empty containers and colors that can't move.
                if (touchDownContainer == null || !touchDownContainer.containsColor() || !isColorContainerFreeToMove(touchDownContainer, true)) {
                    return;
                }

                // Only register drag after a minimum of distance between initial touch and drag
                float distFromTouchStart = areaTouchDragCoordinates.dst2(areaTouchDownCoordinates);
                // Small jitter while tapping stays a tap.
                if (distFromTouchStart <= MIN_DRAG_DISTANCE_SQUARED) {
                    return;
                }
            }

            if (!isDragRegistered) {
                System.out.println("Touch drag registered");

                myGame.assets.playSound(Assets.SOUND_LIFT_UP);

                // Lift up the color
                onGoingAction = new PlayerAction(touchDownContainer.getColorInfo(), new BaseActionPart(touchDownContainer));
                // Lift order matters: the colour goes to the drag container before the origin is
                // emptied, and any tapped selection is dropped.
                userDragContainer.setCurrentColorInfo(touchDownContainer.getColorInfo(), true, true, false);
                touchDownContainer.setCurrentColorInfo(null, true, true, false);
                clearSelectedContainer();
                // The drag container joins the touch-down area, which is raised so the dragged
                // colour draws above the other area.
                touchDownArea.addActor(userDragContainer);
                touchDownArea.toFront();
                userDragContainer.toFront();

                isDragRegistered = true;

                updateTutorialState();
            }

            // Runs on every drag event after the lift, so the colour follows the finger.
            userDragContainer.setPosition(areaTouchDragCoordinates.x, areaTouchDragCoordinates.y, Align.center);
        }

        /**
         * Hint from the inventory: decoys are removed; otherwise the colour goes to the cell whose
         * target is that same ColorInfo object, and that cell is unlocked and pinned. It returns
         * true whenever the anchor held a colour.
         */
        private boolean applyInventoryHint(InventoryAnchor source) {
            System.out.println("Applying Inventory Hint.");

            if (source.getColorInfo() == null) {
                System.out.println("Cannot apply inventory area hint, source container was null.");
                return false;
            }

            // If it's a decoy, just remove it.
            if (source.getColorInfo().isDecoy()) {
                source.setCurrentColorInfo(null, false, false, false);
                return true;
            }

            // Get target cell.
            GridCell target = null;
            // Matched by identity, so a colour shared through a duplicate channel goes to the
            // first such cell in list order.
            for (GridCell gc : playArea.getGridCellObjects()) {
                if (gc.getTargetColorInfo() == source.getColorInfo()) {
                    target = gc;
                    break;
                }
            }

            // An empty target takes the colour; an unpinned occupied one swaps, sending its colour
            // back to the anchor.
            if (target != null) {
                if (!target.containsColor()) {
                    executeColorMove(source, target, false);

                } else if (isColorContainerFreeToMove(target, false)) {
                    executeColorSwap(source, target, source, false);
                }

                // The target is unlocked and pinned even when neither branch moved a colour.
                target.setLocked(false, false);
                target.setPinned(true, false);
                lastSolvedGridCell = target;
            }

            return true;
        }

        /**
         * Hint on a grid cell: finds its target colour in the play area or inventory, moves or
         * swaps it in, and pins the cell; fails when the colour is not found or the cell is
         * pinned.
         */
        private boolean applyPlayAreaHint(GridCell target) {
            System.out.println("Applying Play Area Hint.");
            ColorContainerObject source = null;

            // Look in the play area first, a match in the inventory takes precedence.
            for (GridCell gc : playArea.getGridCellObjects()) {
                if (gc.getColorInfo() == target.getTargetColorInfo()) {
                    source = gc;
                    break;
                }
            }

            for (InventoryAnchor ia : inventory.getAnchors()) {
                if (ia.getColorInfo() == target.getTargetColorInfo()) {
                    source = ia;
                    break;
                }
            }

            if (source == null) {
                System.out.println("Cannot apply play area hint, source container was null.");
                return false;
            }

            // Locks are ignored here, so a hint may swap with a locked cell but never with a
            // pinned one.
            if (!target.containsColor()) {
                executeColorMove(source, target, false);

            } else if (isColorContainerFreeToMove(target, false)) {
                executeColorSwap(source, target, source, false);

            } else {
                System.out.println("Cannot apply play area hint, target container is pinned.");
                target.showLockedOrPinned();
                return false;
            }

            // A grid cell that gave up its colour is unlocked, as it now holds whatever came from
            // the target.
            if (source instanceof GridCell) {
                ((GridCell) source).setLocked(false, false);
            }
            target.setLocked(false, false);
            target.setPinned(true, false);
            lastSolvedGridCell = target;


            return true;
        }

        /**
         * Moves a colour and empties the source, clears the selection, saves progress and counts a
         * placement by destination type; the drag flag is passed through to the animation.
         */
        private void executeColorMove(ColorContainerObject source, ColorContainerObject target, boolean dragMove) {
            System.out.println("Color Move.");
            target.setCurrentColorInfo(source.getColorInfo(), false, dragMove, false);
            source.setCurrentColorInfo(null, false, dragMove, false);
            clearSelectedContainer();
            saveLevelProgress();

            if (target instanceof GridCell) {
                myGame.preferences.setColorTilesPlacedPlayAreaStats(myGame.preferences.getColorTilesPlacedPlayAreaStats() + 1);

            } else if (target instanceof InventoryAnchor) {
                myGame.preferences.setColorTilesPlacedInventoryStats(myGame.preferences.getColorTilesPlacedInventoryStats() + 1);
            }
        }

        /**
         * The target gets the colour held by sourceContainer (the drag container or the origin)
         * and source gets the target's previous colour, so a drag works even though its origin was
         * emptied on lift; both placements are counted.
         */
        private void executeColorSwap(ColorContainerObject source, ColorContainerObject target, ColorContainerObject sourceContainer, boolean dragSource) {
            System.out.println("Color Swap.");
            ColorInfo before = target.getColorInfo();

            target.setCurrentColorInfo(sourceContainer.getColorInfo(), false, dragSource, false);
            source.setCurrentColorInfo(before, false, false, false);
            clearSelectedContainer();
            saveLevelProgress();

            if (target instanceof GridCell) {
                myGame.preferences.setColorTilesPlacedPlayAreaStats(myGame.preferences.getColorTilesPlacedPlayAreaStats() + 1);

            } else if (target instanceof InventoryAnchor) {
                myGame.preferences.setColorTilesPlacedInventoryStats(myGame.preferences.getColorTilesPlacedInventoryStats() + 1);
            }

            if (source instanceof GridCell) {
                myGame.preferences.setColorTilesPlacedPlayAreaStats(myGame.preferences.getColorTilesPlacedPlayAreaStats() + 1);

            } else if (source instanceof InventoryAnchor) {
                myGame.preferences.setColorTilesPlacedInventoryStats(myGame.preferences.getColorTilesPlacedInventoryStats() + 1);
            }
        }

        /**
         * Returns the first container whose polygon holds the point, in area coordinates; null for
         * a null area or no hit.
         */
        private ColorContainerObject getColorContainerAt(Vector2 coordinates, BaseArea area) {
            if (area == null) {
                return null;
            }

            Array<ColorContainerObject> containers = new Array<>();

            if (area instanceof Inventory) {
                containers.addAll(inventory.getAnchors());
            } else if (area instanceof PlayArea) {
                containers.addAll(playArea.getGridCellObjects());
            }

            if (!containers.isEmpty()) {
                for (ColorContainerObject container : containers) {
                    if (Intersector.isPointInPolygon(container.getPolygonVectors(), coordinates)) {
                        return container;
                    }
                }
            }

            return null;
        }

        /**
         * Anchors are always movable; grid cells are blocked when pinned, and when locked only if
         * considerLocked is set, which hints leave off.
         */
        private boolean isColorContainerFreeToMove(ColorContainerObject colorContainer, boolean considerLocked) {
            // Inventory anchors are always free to move.
            if (colorContainer instanceof InventoryAnchor) {
                return true;
            }

            GridCell gridCell = (GridCell) colorContainer;
            boolean isPinned = gridCell.isPinned();
            boolean isLocked = gridCell.isLocked();

            return !(isPinned || (considerLocked && isLocked));
        }

        /**
         * Unhighlights the selection before dropping the reference.
         */
        public void clearSelectedContainer() {
            if (selectedContainer != null) {
                selectedContainer.setSelected(false);
                selectedContainer = null;
            }
        }

        /**
         * Resets gesture references and the drag flag without touching the colours.
         */
        private void touchUpCleanup() {
            touchDownContainer = null;
            touchUpContainer = null;
            selectedContainer = null;
            isDragRegistered = false;
        }

        /**
         * Non-null only while a drag holds a lifted colour or a drop is being handled; undoMove
         * checks it.
         */
        public PlayerAction getOnGoingAction() {
            return onGoingAction;
        }
    }

    ///////////// Getters and Setters

    public PlayArea getPlayArea() {
        return playArea;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public LevelInfo getLevelInfo() {
        return levelInfo;
    }

    public Stopwatch getStopwatch() {
        return stopwatch;
    }

    public LevelCompleteState getLevelCompleteState() {
        return levelCompleteState;
    }

    /**
     * Returns the live list, not a copy; changes affect isSolved and clear().
     */
    public Array<GridCell> getGridCellObjects() {
        return gridCellObjects;
    }
}
