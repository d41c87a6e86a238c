/*
 * Builds the animated menu backdrop from three parts: a shooting-colour actor, two triangular
 * clusters of tiles in the top-left and bottom-right corners, and a stream of pooled particles.
 * Each cluster's colours come from a linear gradient solved over its tile grid, with three theme
 * colours pinned to its corners. The constructor leaves every tile hidden at zero scale, so the
 * clusters appear only once popInBackgroundGradientSquares runs, and nothing is placed until the
 * four-argument setSize is called. Each draw first re-reads the theme colours for particles and
 * tile bases, so theme changes show without rebuilding anything.
 */
package com.miriro.chroma.models.background;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.enums.GridLayout;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.utils.GradientSolver;

public abstract class BaseBackground extends Group {

    protected final MyGame myGame;

    /**
     * Starts false, so the spawner set up in initializeParticles runs from the start but creates
     * no particles until enableParticles is called.
     */
    private boolean isParticlesEnabled;
    private ShootingColor shootingColor;
    private Pool<Particle> particlesPool;
    private final float particleSpawnDelay = 0.5f;
    private TextureRegionDrawable particleTextureRegionDrawable[];
    private Group squaresContainer;
    /**
     * These arrays keep creation order, and the colour pass relies on that order matching the
     * order of the solver cells.
     */
    private Array<BackgroundColorSquare> topLeftSquares = new Array<>(), bottomRightSquares = new Array<>();
    private final int TOP_LEFT_TRIANGLE_SIZE = 5, BOTTOM_RIGHT_TRIANGLE_SIZE = 4;

    /**
     * Call order sets draw order: the shooting colour is added first, so it draws beneath the tile
     * container, and particles spawned later are added after both.
     */
    public BaseBackground(final MyGame myGame) {
        this.myGame = myGame;
        this.setTouchable(Touchable.disabled);
        this.setTransform(false);

        initializeShootingColor();
        initializeBackgroundFogs();
        initializeBackgroundHexagons();
        initializeParticles();
        popOutBackgroundGradientSquares(true);
    }

    private void initializeParticles() {
        // A weight table of 16 rows by 10 columns that is handed to every Particle along with its
        // sum; the outer cells carry 9, and a central block drops to 1.
        final int[][] spawnSectorsGridProbabilityDensity = {
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
                {9, 9, 9, 9, 4, 4, 9, 9, 9, 9},

                {9, 9, 9, 4, 2, 2, 4, 9, 9, 9},
                {9, 2, 4, 1, 1, 1, 1, 4, 2, 9},
                {9, 4, 1, 1, 1, 1, 1, 1, 4, 9},
                {9, 4, 1, 1, 1, 1, 1, 1, 4, 9},
                {9, 2, 4, 1, 1, 1, 1, 4, 2, 9},

                {9, 9, 9, 4, 2, 2, 4, 9, 9, 9},
                {9, 9, 9, 9, 4, 4, 9, 9, 9, 9},
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},

                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9}
        };

        // The row count is fixed at 16 and the column count is taken from row 0, so the table must
        // stay rectangular with 16 rows; with these values the sum is 1144.
        int total = 0;
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < spawnSectorsGridProbabilityDensity[0].length; j++) {
                total += spawnSectorsGridProbabilityDensity[i][j];
            }
        }

        particleTextureRegionDrawable = new TextureRegionDrawable[]{
                new TextureRegionDrawable(new TextureRegion(
                        myGame.assets.getRegion(Assets.RegionName.SQUARE_INVENTORY_ANCHOR))),
        };

        final int finalTotal = total;
        // The factory reads particlesPool itself, so each particle gets the pool it came from;
        // this works because newObject only runs after the field has been assigned.
        particlesPool = new Pool<Particle>() {
            @Override
            protected Particle newObject() {
                return new Particle(particlesPool, particleTextureRegionDrawable, spawnSectorsGridProbabilityDensity, finalTotal);
            }
        };

        // Every 0.5 seconds, and only while enabled, takes a particle from the pool, adds it as a
        // child of this group so it draws above the tiles, and starts its random motion.
        this.addAction(Actions.repeat(RepeatAction.FOREVER,
                Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (isParticlesEnabled) {
                            Particle particle = particlesPool.obtain();
                            BaseBackground.this.addActor(particle);
                            particle.actRandomAction();
                        }
                    }
                }), Actions.delay(particleSpawnDelay))
        ));
    }

    private void initializeShootingColor() {
        shootingColor = new ShootingColor(myGame);
        this.addActor(shootingColor);
    }

    private void initializeBackgroundFogs() {
    }

    public void disableParticles() {
        isParticlesEnabled = false;
    }

    public void enableParticles() {
        isParticlesEnabled = true;
    }

    /**
     ****************************************************************************
     * Hexagons
     ****************************************************************************
     */

    private void initializeBackgroundHexagons() {
        // Emitters are drawn before the tiles, so the particle effects appear behind the squares;
        // only tiles built with particles draw anything here.
        squaresContainer = new Group() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                for (BackgroundColorSquare square : topLeftSquares) {
                    square.drawEmitter(batch);
                }
                for (BackgroundColorSquare square : bottomRightSquares) {
                    square.drawEmitter(batch);
                }
                super.draw(batch, parentAlpha);
            }
        };
        squaresContainer.setTouchable(Touchable.disabled);
        squaresContainer.setTransform(false);

        initTopLeftHexagons();
        initBottomRightHexagons();
        this.addActor(squaresContainer);
    }

    private void initTopLeftHexagons() {
        final TextureRegionDrawable tile = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.SQUARE_COLOR)));

        //create background elements
        for (int row = 0; row < TOP_LEFT_TRIANGLE_SIZE; row++) {
            // Row r holds 5 - r tiles, 15 in all, and only the last tile of each row, on the
            // triangle's diagonal edge, gets particles. Grid x is the row and y is minus the
            // column, so the cluster grows rightward and downward from (0,0).
            for (int column = 0; column < TOP_LEFT_TRIANGLE_SIZE - row; column++) {
                BackgroundColorSquare square = new BackgroundColorSquare(myGame, row, -column, tile, column == TOP_LEFT_TRIANGLE_SIZE - 1 - row);
                topLeftSquares.add(square);
            }
        }

        //compute colors
        Array<GradientSolver.Cell> cellArray = new Array<>();
        for (BackgroundColorSquare square : topLeftSquares) {
            GradientSolver.Cell cell = new GradientSolver.Cell();
            cell.setPosition(square.getGridPos().x, square.getGridPos().y);

            // Pins the three triangle corners, (0,0), (4,0) and (0,-4); the solver fills in every
            // other cell.
            if (square.getGridPos().x == 0 && square.getGridPos().y == 0) {
                cell.setAssignedColor(myGame.colorTheme.MAIN_MENU_TOP_TOP_LEFT_CORNER);
            } else if (square.getGridPos().x == TOP_LEFT_TRIANGLE_SIZE - 1 && square.getGridPos().y == 0) {
                cell.setAssignedColor(myGame.colorTheme.MAIN_MENU_TOP_TOP_RIGHT_CORNER);
            } else if (square.getGridPos().x == 0 && square.getGridPos().y == (-TOP_LEFT_TRIANGLE_SIZE) + 1) {
                cell.setAssignedColor(myGame.colorTheme.MAIN_MENU_TOP_BOTTOM_LEFT_CORNER);
            }

            cellArray.add(cell);
        }
        GradientSolver.computeGradientTypeLinear(cellArray, GridLayout.SQUARE);
        // Solver results are read back by index, so cellArray must keep the same order as
        // topLeftSquares.
        for (int i = 0; i < topLeftSquares.size; i++) {
            topLeftSquares.get(i).setColor(cellArray.get(i).getColor());
        }

        //add to group
        for (BackgroundColorSquare square : topLeftSquares) {
            squaresContainer.addActor(square);
        }
    }

    private void initBottomRightHexagons() {
        final TextureRegionDrawable tile = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.SQUARE_COLOR)));

        //create background elements
        for (int row = 0; row < BOTTOM_RIGHT_TRIANGLE_SIZE; row++) {
            for (int column = 0; column < BOTTOM_RIGHT_TRIANGLE_SIZE - row; column++) {
                // Mirrors the top-left layout: 4 + 3 + 2 + 1 = 10 tiles at (-row, column), growing
                // leftward and upward, with corners pinned at (0,0), (-3,0) and (0,3).
                BackgroundColorSquare square = new BackgroundColorSquare(myGame, -row, column, tile, column == BOTTOM_RIGHT_TRIANGLE_SIZE - 1 - row);
                bottomRightSquares.add(square);
            }
        }

        //compute colors
        Array<GradientSolver.Cell> cellArray = new Array<>();
        for (BackgroundColorSquare square : bottomRightSquares) {
            GradientSolver.Cell cell = new GradientSolver.Cell();
            cell.setPosition(square.getGridPos().x, square.getGridPos().y);

            if (square.getGridPos().x == 0 && square.getGridPos().y == 0) {
                cell.setAssignedColor(myGame.colorTheme.MAIN_MENU_BOTTOM_BOTTOM_RIGHT_CORNER);
            } else if (square.getGridPos().x == -BOTTOM_RIGHT_TRIANGLE_SIZE + 1 && square.getGridPos().y == 0) {
                cell.setAssignedColor(myGame.colorTheme.MAIN_MENU_BOTTOM_BOTTOM_LEFT_CORNER);
            } else if (square.getGridPos().x == 0 && square.getGridPos().y == BOTTOM_RIGHT_TRIANGLE_SIZE - 1) {
                cell.setAssignedColor(myGame.colorTheme.MAIN_MENU_BOTTOM_TOP_RIGHT_CORNER);
            }

            cellArray.add(cell);
        }
        GradientSolver.computeGradientTypeLinear(cellArray, GridLayout.SQUARE);
        for (int i = 0; i < bottomRightSquares.size; i++) {
            bottomRightSquares.get(i).setColor(cellArray.get(i).getColor());
        }

        //add to group
        for (BackgroundColorSquare square : bottomRightSquares) {
            squaresContainer.addActor(square);
        }
    }

    /**
     * The delay grows with distance from the corner tile, with y weighted by 1.5, at 0.15 s per
     * unit; tile (2,-3) waits (2 + 4.5) * 0.15 = 0.975 s before it fades in and scales to full
     * size. The immediate path clears pending actions so that a running pop-out cannot override
     * it.
     */
    public void popInBackgroundGradientSquares(boolean immediately) {
        Array<BackgroundColorSquare> allSquares = new Array<>();
        allSquares.addAll(topLeftSquares);
        allSquares.addAll(bottomRightSquares);

        if (immediately) {
            for (BackgroundColorSquare square : allSquares) {
                square.clearActions();
                square.getColor().a = 1.0f;
                square.setScale(1.0f);
            }
        } else {
            for (BackgroundColorSquare square : allSquares) {
                square.clearActions();
                square.addAction(Actions.sequence(
                        Actions.delay((Math.abs(square.getGridPos().x) + Math.abs(square.getGridPos().y * 1.5f)) * 0.15f),
                        Actions.parallel(
                                Actions.fadeIn(1.0f, Interpolation.fade),
                                Actions.scaleTo(1.0f, 1.0f, 0.7f, Interpolation.exp5Out)
                        )
                ));
            }
        }
    }

    /**
     * Reverses the pop-in wave: each tile's delay is the largest distance minus its own, so the
     * farthest tiles leave first. With these layouts the largest distance is 6, from tile (0,-4),
     * which starts at once, while each corner tile (0,0) waits 0.9 s.
     */
    public void popOutBackgroundGradientSquares(boolean immediately) {
        Array<BackgroundColorSquare> allSquares = new Array<>();
        allSquares.addAll(topLeftSquares);
        allSquares.addAll(bottomRightSquares);

        if (immediately) {
            for (BackgroundColorSquare square : allSquares) {
                square.clearActions();
                square.getColor().a = 0.0f;
                square.setScale(0.0f);
            }
        } else {
            float maxDelay = 0.0f;
            for (BackgroundColorSquare square : allSquares) {
                maxDelay = Math.max(maxDelay, Math.abs(square.getGridPos().x) + Math.abs(square.getGridPos().y * 1.5f));
            }

            for (BackgroundColorSquare square : allSquares) {
                square.clearActions();
                square.addAction(Actions.sequence(
                        Actions.delay((maxDelay - (Math.abs(square.getGridPos().x) + Math.abs(square.getGridPos().y * 1.5f))) * 0.15f),
                        Actions.parallel(
                                Actions.fadeOut(0.7f, Interpolation.fade),
                                Actions.scaleTo(0.0f, 0.0f, 0.7f, Interpolation.pow3In)
                        )
                ));
            }
        }
    }

    public void enableShootingColor() {
        shootingColor.resume();
    }

    public void disableShootingColor() {
        shootingColor.pause();
    }

    /**
     * The top-left cluster hangs from the top edge, lowered by inventoryWidth, and the
     * bottom-right cluster sits on the right edge, raised by hudHeight. Each centre is the tile
     * offset plus half a tile plus the 11 padding, so top-left tile (1,-2) is centred at x = 220 +
     * 110 + 11 = 341.
     */
    private void refreshBackgroundSquarePositions(float inventoryWidth, float hudHeight) {
        for (BackgroundColorSquare square : topLeftSquares) {
            square.setPosition(square.getWorldPos().x + (square.getWidth() / 2.0f) + square.getColorPadding(), this.getHeight() + square.getWorldPos().y - (square.getHeight() / 2.0f) - square.getColorPadding() - inventoryWidth, Align.center);
        }
        for (BackgroundColorSquare square : bottomRightSquares) {
            square.setPosition((this.getWidth() + square.getWorldPos().x) - (square.getWidth() / 2.0f) - square.getColorPadding(), square.getWorldPos().y + (square.getHeight() / 2.0f) + square.getColorPadding() + hudHeight, Align.center);
        }
    }

    private void refreshColors() {
        for (Actor actor : this.getChildren()) {
            if (actor instanceof Particle) {
                // Keeps each particle's own alpha and swaps only its RGB for the theme colour.
                Color color = myGame.colorTheme.BACKGROUND_PARTICLE;
                actor.setColor(color.r, color.g, color.b, actor.getColor().a);
            }
        }

        for (BackgroundColorSquare square : topLeftSquares) {
            square.refreshBackgroundColor();
        }

        for (BackgroundColorSquare square : bottomRightSquares) {
            square.refreshBackgroundColor();
        }
    }

    /**
     * Needed for layout: it sizes the group, gives the shooting colour its bounds and places the
     * tiles. It leaves the shooting colour paused, and it runs again only after
     * enableShootingColor.
     */
    public void setSize(float width, float height, float hudWidth, float hudHeight) {
        super.setSize(width, height);
        shootingColor.setBoundingRectangle(0, 0, this.getWidth(), this.getHeight());
        shootingColor.pause();
        refreshBackgroundSquarePositions(hudWidth, hudHeight);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Runs on every frame, so a theme switch takes effect on the next draw.
        refreshColors();

        super.draw(batch, parentAlpha);
    }

    public void dispose() {
    }
}
