/*
 * Generates square levels: a random four-colour palette, a random width and height for the level
 * size, a pinning pattern suited to those dimensions, and the boolean grid for that pattern.
 * getRandomPinnedGrid chooses the pattern from the dimensions. getPinnedCells turns a pattern into
 * a grid of the given dimensions, and some patterns only fit particular shapes. The palette table
 * is also read by InfiniteHexLevelsUtils.
 */
package com.miriro.chroma.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.miriro.chroma.enums.GenLevelSize;
import com.miriro.chroma.enums.GenSquareGrid;

public class InfiniteSquareLevelsUtils {
    /**
     * Each row is one palette of four colours built from packed RGBA8888 ints. Rows are always
     * taken whole, and getRandomColorsHex reads each row's order as a ring of neighbouring
     * corners.
     */
    public static final Color[][] SQUARE_COLOR_ARRAY =
        {{new Color(1671936255), new Color(-1988353), new Color(2053133055), new Color(1380028415)},
        {new Color(-784881921), new Color(-52651265), new Color(3503615), new Color(1159485951)},
        {new Color(-472538113), new Color(2023970303), new Color(978263295), new Color(-1773652225)},
        {new Color(-457637889), new Color(-868774145), new Color(1326330879), new Color(3503615)},
        {new Color(-1476613121), new Color(-234907905), new Color(357591551), new Color(933785343)},
        {new Color(-1640335617), new Color(-730123777), new Color(-339954945), new Color(1194402047)},
        {new Color(-911189505), new Color(862100735), new Color(-2146740481), new Color(-1672727553)},
        {new Color(1192432639), new Color(-697603073), new Color(-642257921), new Color(1495234815)},
        {new Color(1168161023), new Color(-1696381185), new Color(-303915009), new Color(1396805631)},
        {new Color(-1730613761), new Color(-52651265), new Color(1787442943), new Color(962225919)},
        {new Color(-1329772545), new Color(-992039937), new Color(-1201191425), new Color(1129585407)},
        {new Color(-457637889), new Color(-868774145), new Color(1326330879), new Color(-1501878529)},
        {new Color(-1476613121), new Color(1552800767), new Color(-1204783361), new Color(-1198968577)},
        {new Color(-2130737409), new Color(-134235905), new Color(-2133327873), new Color(-878772225)},
        {new Color(-1125779457), new Color(-2041668353), new Color(1226463743), new Color(929134079)},
        {new Color(-19457), new Color(-1952202753), new Color(1467062783), new Color(1631727615)},
        {new Color(1803790591), new Color(-189312769), new Color(-631170305), new Color(626555903)},
        {new Color(-673798657), new Color(1166640639), new Color(121854207), new Color(-1520675329)},
        {new Color(1246416127), new Color(-1859667969), new Color(-702123777), new Color(-38121985)},
        {new Color(1755358975), new Color(-389375233), new Color(-778480897), new Color(440817919)},
        {new Color(-255892993), new Color(964993535), new Color(1963413247), new Color(-244549121)},
        {new Color(-218959105), new Color(-4448257), new Color(-282692865), new Color(1077108479)},
        {new Color(-2515969), new Color(-2002563073), new Color(642726143), new Color(-1087033345)},
        {new Color(-353904897), new Color(-279815169), new Color(255876351), new Color(665050111)},
        {new Color(-19099905), new Color(-87889153), new Color(777024511), new Color(-7392769)},
        {new Color(-223598081), new Color(-640630273), new Color(-1917497345), new Color(1076439039)},
        {new Color(-690969601), new Color(1818646015), new Color(-1540090113), new Color(-743097089)},
        {new Color(-89047297), new Color(801470463), new Color(1016186367), new Color(-430346241)},
        {new Color(-2052677121), new Color(-168641281), new Color(-311731457), new Color(779201535)},
        {new Color(-1157121), new Color(-39636225), new Color(1583336703), new Color(1857115135)},
        {new Color(96322303), new Color(-255239937), new Color(-1540612097), new Color(40275711)},
        {new Color(-218959105), new Color(-225141505), new Color(-648199681), new Color(61241599)},
        {new Color(-132097), new Color(2093940735), new Color(796567295), new Color(-4762113)},
        {new Color(-254708993), new Color(-1329094913), new Color(2022811903), new Color(-649574145)},
        {new Color(-19385601), new Color(-2098994689), new Color(1665373951), new Color(-331777793)},
        {new Color(-9475585), new Color(-1877761), new Color(1874227711), new Color(662549247)},
        {new Color(-522463233), new Color(-576672769), new Color(-1085380609), new Color(1991292927)},
        {new Color(-2459649), new Color(1457586175), new Color(674037759), new Color(-7699201)},
        {new Color(-254781441), new Color(-731886081), new Color(1111508223), new Color(1808907007)},
        {new Color(-540824577), new Color(-1868654849), new Color(1652659199), new Color(-561097985)},
        {new Color(-152775425), new Color(1049396479), new Color(-1706747905), new Color(-811570689)},
        {new Color(-473062145), new Color(-1886090241), new Color(842553343), new Color(-948345089)},
        {new Color(-1444356865), new Color(42248447), new Color(38630399), new Color(46056703)},
        {new Color(-2858497), new Color(-1078103041), new Color(1299729151), new Color(2053590015)},
        {new Color(-1864707841), new Color(-622071041), new Color(-6453761), new Color(1434096639)},
        {new Color(-453509121), new Color(-426476289), new Color(1348490239), new Color(11794175)},
        {new Color(-1718996993), new Color(-5880577), new Color(-448973057), new Color(693717503)},
        {new Color(-202182657), new Color(-213166337), new Color(1797268991), new Color(1515889151)},
        {new Color(-171851777), new Color(-1514747393), new Color(507602687), new Color(1963788799)},
        {new Color(-319753729), new Color(-414434049), new Color(742281471), new Color(882433023)},
        {new Color(-219831553), new Color(-2119398401), new Color(1113151487), new Color(-647600385)},
        {new Color(-119037185), new Color(-2032291073), new Color(-445226497), new Color(2066365439)},
        {new Color(-218959105), new Color(-1479544065), new Color(961311743), new Color(-644578049)},
        {new Color(1725169663), new Color(-888321), new Color(-6786561), new Color(1212547071)},
        {new Color(-202247169), new Color(-815224321), new Color(-1891534849), new Color(-1967407105)}};
    /**
     * Copies each colour so callers can change the returned colours without altering the shared
     * static table.
     */
    public static Color[] getRandomColorsSquare() {
        Color[] colors = new Color[4];
        Color[] square = SQUARE_COLOR_ARRAY[MathUtils.random(SQUARE_COLOR_ARRAY.length - 1)];
        for (int i = 0; i < 4; i++) {
            colors[i] = new Color(square[i]);
        }
        return colors;
    }

    /**
     * Ranges are inclusive: SMALL gives 3 to 4, MEDIUM gives 5 to 6, and any other size gives 6 to
     * 7.
     */
    public static int getRandomWidth(GenLevelSize genLevelSize) {
        if (genLevelSize == GenLevelSize.SMALL) {
            return MathUtils.random(3, 4);
        } else if (genLevelSize == GenLevelSize.MEDIUM){
            return MathUtils.random(5, 6);
        } else {
            return MathUtils.random(6, 7);
        }
    }

    /**
     * Height runs from the width up to a fixed cap per size, so it is never smaller than a width
     * from getRandomWidth. For example, MEDIUM width 6 gives 6 or 7, and the final branch with
     * width 7 gives 7 to 9.
     */
    public static int getRandomHeight(GenLevelSize genLevelSize, int width) {
        if (genLevelSize == GenLevelSize.SMALL) {
            return MathUtils.random(width, 5);
        } else if (genLevelSize == GenLevelSize.MEDIUM){
            return MathUtils.random(width, 7);
        } else {
            return MathUtils.random(width, 9);
        }
    }

    /**
     * Chooses a pinning pattern from the dimensions, narrowing the options for small or thin
     * grids. With the ranges above, only a 3 by 3 grid reaches this first branch.
     */
    public static GenSquareGrid getRandomPinnedGrid(int width, int height) {
        if (width * height <= 9) {
            if (MathUtils.random(1) == 0) {
                return GenSquareGrid.CORNERS_4;
            } else {
                return GenSquareGrid.CORNERS_3;
            }
        }
        // Any width-3 grid here has an area above 9. random(3) yields 0 to 3, and each value
        // returns one of four patterns.
        if (width == 3) {
            int r = MathUtils.random(3);
            if (r == 0) {
                return GenSquareGrid.CORNERS_3;
            } else if (r == 1) {
                return GenSquareGrid.CORNERS_4;
            } else if (r == 2) {
                return GenSquareGrid.TOP_BOTTOM_ROW;
            } else if (r == 3) {
                return GenSquareGrid.CHECKERBOARD;
            }
        }
        // A 4 by 4 grid adds LEFT_RIGHT_COLUMN and X to the choices, each of the six patterns
        // having one chance in six.
        if (width == height && width == 4) {
            int r = MathUtils.random(5);
            if (r == 0) {
                return GenSquareGrid.CORNERS_3;
            } else if (r == 1) {
                return GenSquareGrid.CORNERS_4;
            } else if (r == 2) {
                return GenSquareGrid.TOP_BOTTOM_ROW;
            } else if (r == 3) {
                return GenSquareGrid.LEFT_RIGHT_COLUMN;
            } else if (r == 4) {
                return GenSquareGrid.CHECKERBOARD;
            } else if (r == 5) {
                return GenSquareGrid.X;
            }
        }
        // Larger square grids may receive any GenSquareGrid value with equal chance.
        if (width == height) {
            return GenSquareGrid.values()[MathUtils.random(GenSquareGrid.values().length - 1)];
        }
        // Non-square grids never get X here. getPinnedCells draws X from x == y and x + y == width
        // - 1, which join opposite corners only when width equals height.
        switch(MathUtils.random(6)) {
            case 0:
                return GenSquareGrid.CORNERS_3;
            case 1:
                return GenSquareGrid.CORNERS_4;
            case 2:
                return GenSquareGrid.TOP_BOTTOM_ROW;
            case 3:
                return GenSquareGrid.LEFT_RIGHT_COLUMN;
            case 4:
                return GenSquareGrid.CHECKERBOARD;
            case 5:
                return GenSquareGrid.CROSS;
            case 6:
                return GenSquareGrid.OUTLINE;
        }
        return GenSquareGrid.CORNERS_4;
    }

    /**
     * Returns a grid indexed [x][y] that is false everywhere except the cells of the pattern.
     * Width and height must be at least 1, or the corner indices go out of range. Any pattern not
     * handled here leaves every cell false.
     */
    public static boolean[][] getPinnedCells(int width, int height, GenSquareGrid genSquareGrid) {
        boolean[][] pinned = new boolean[width][height];
        // CORNERS_4 returns at once; every other branch falls through to the shared return at the
        // end.
        if (genSquareGrid == GenSquareGrid.CORNERS_4) {
            pinned[0][0] = true;
            pinned[0][height - 1] = true;
            pinned[width - 1][0] = true;
            pinned[width - 1][height - 1] = true;
            return pinned;
        } else if (genSquareGrid == GenSquareGrid.CORNERS_3) {
            // missingCorner picks the one corner left unpinned: 0 is (0,0), 1 is (0,height-1), 2
            // is (width-1,0) and 3 is (width-1,height-1).
            int missingCorner = MathUtils.random(3);
            pinned[0][0] = missingCorner != 0;
            pinned[0][height - 1] = missingCorner != 1;
            pinned[width - 1][0] = missingCorner != 2;
            pinned[width - 1][height - 1] = missingCorner != 3;
        } else if (genSquareGrid == GenSquareGrid.OUTLINE) {
            // Rows 0 and height-1 are filled first, then columns 0 and width-1, so the corners are
            // set by both loops.
            for (int x = 0; x < width; x++) {
                pinned[x][0] = true;
                pinned[x][height - 1] = true;
            }
            for (int y = 0; y < height; y++) {
                pinned[0][y] = true;
                pinned[width - 1][y] = true;
            }
        } else if (genSquareGrid == GenSquareGrid.LEFT_RIGHT_COLUMN) {
            for (int y = 0; y < height; y++) {
                pinned[0][y] = true;
                pinned[width - 1][y] = true;
            }
        } else if (genSquareGrid == GenSquareGrid.TOP_BOTTOM_ROW) {
            for (int x = 0; x < width; x++) {
                pinned[x][0] = true;
                pinned[x][height - 1] = true;
            }
        } else if (genSquareGrid == GenSquareGrid.CHECKERBOARD) {
            for (int x = 0; x < width; x++){
                for (int y = 0; y < height; y++) {
                    // A cell is pinned when x and y have the same parity, so (0,0) is always
                    // pinned. On a 3 by 4 grid that pins six of the twelve cells.
                    if (y % 2 == 0) {
                        pinned[x][y] = x % 2 == 0;
                    } else {
                        pinned[x][y] = x % 2 == 1;
                    }
                }
            }
        } else if (genSquareGrid == GenSquareGrid.CROSS) {
            // Odd sizes get one centre line and even sizes get two: width 5 gives r1 = r = 2,
            // while width 6 gives r1 = 2 and r = 3. c1 and c are worked out the same way from the
            // height.
            int r1 = width % 2 == 0 ? width / 2 - 1 : width / 2;
            int r = width / 2;
            int c1 = height % 2 == 0 ? height / 2 - 1 : height / 2;
            int c = height / 2;
            // The centre columns are filled over the full height, then the centre rows over the
            // full width, forming a plus sign.
            for (int x = r1; x <= r; x++) {
                for (int y = 0; y < height; y++) {
                    pinned[x][y] = true;
                }
            }
            for (int x = 0; x < width; x++) {
                for (int y = c1; y <= c; y++) {
                    pinned[x][y] = true;
                }
            }
        } else if (genSquareGrid == GenSquareGrid.X) {
            // Pins the main diagonal x == y and the anti-diagonal x + y == width - 1. On 4 by 4
            // that is (0,0), (1,1), (2,2), (3,3), (0,3), (1,2), (2,1) and (3,0), and on odd
            // squares the centre cell lies on both diagonals.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    pinned[x][y] = x == y || x + y == width - 1;
                }
            }
        }
        return pinned;
    }
}
