/*
 * Draws and drives a full-screen menu: a gradient frame with moving accents around at most five
 * visible rows, with the selected row in red. Key codes, mapped through PlatformKeyMapper, move
 * the selection with wrap-around or activate the selected row. Rows come from GameStore's menu
 * strings in one of two layouts, chosen by the static categoryIndex. activateItem adds
 * categoryIndex to the row, so both layouts reach the same numbered actions: showing or restarting
 * the game, buyGold, three MenuCanvas2 screens, the language list, an option toggle, high scores,
 * instructions and exit. Changing the language or category reruns reloadItems, which also
 * refreshes the game's labels.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas extends Canvas
{
    private AlibabaMidlet midlet;
    private GameWorld game;
    private Timer timer;
    private TimerTask timerTask;
    private boolean menuMode;
    private int selected;
    private int scrollTop;
    /**
     * These are package-visible so a timer task can advance them. drawList slides the top and
     * bottom accents by animOffset sixteenths of the width, and the side accents by animStep half
     * font heights.
     */
    int animOffset;
    int animStep;
    /**
     * This is the list on screen. activateItem tells which list it is by reference, comparing it
     * with mainItems or languageItems.
     */
    private String[] visibleItems;
    private String[] mainItems;
    private String[] continueItems;
    private String[] newGameItems;
    private String[] languageItems;
    /**
     * This is static, so every instance shares it. When it is 0, row 0 maps to action 0; when it
     * is 1, row 0 maps to action 1. reloadItems picks continueItems or newGameItems by it.
     */
    private static int categoryIndex = 1;
    private Font smallFont;
    private Font listFont;
    private boolean optionOn;
    private String[] gameNames;
    private String[] gameFiles;
    private String[] wallpaperNames;
    private String[] wallpaperFiles;
    private String[] ringtoneNames;
    private String[] ringtoneFiles;
    private boolean needsLoad;
    static int newGameCategory = 1;
    
    public MenuCanvas(final AlibabaMidlet midlet, final GameWorld game) {
        menuMode = true;
        selected = 0;
        scrollTop = 0;
        animOffset = 0;
        animStep = 0;
        // smallFont sets the frame size and the row spacing in drawList, while the rows themselves
        // are drawn in listFont.
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        listFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        optionOn = true;
        gameNames = new String[] { "1. Audition", "2. Pikachu", "3. Kim C\u01b0\u01a1ng", "4. Contra", "5. Fifa", "6. Mario", "7. Pacman", "8. D\u00f2 m\u00ecn", "9. C\u1edd vua", "10. C\u1edd t\u01b0\u1edbng", "12. Harry", "13. X\u1ebfp h\u00ecnh", "14. X\u1ebfp b\u00e0i", "15. Sudoku", "16. \u0110\u00e0o v\u00e0ng", "17. Line 98", "18. Kh\u00f4ng chi\u1ebfn", "19. G\u1ea5u tr\u00fac", "20. N\u00f4ng tr\u1ea1i", "21. Tr\u1ed3ng hoa", "22. Nu\u00f4i th\u00fa", "23. Gi\u1ea3i c\u1ee9u", "24. Ninja", "25. T\u1ea9u tho\u00e1t", "26. Doremon", "27. Gunbound", "28. Hugo", "29. Boom", "30. RobinHood", "31. Khi con", "32. Alibaba", "33. C\u01b0\u1edbp bi\u1ec3n", "34. X\u00e2y th\u00e0nh", "35. Tank", "36. B\u1eafn tr\u00e1i c\u00e2y", "37. Titanic", "38. C\u1edd v\u00e2y", "39. C\u00e1 ng\u1ef1a", "40. Ph\u00f2ng th\u1ee7", "41. C\u01b0a bom", "42. X\u1ebfp thu\u1ed1c", "43. Boxing", "44. Bi s\u1eaft", "45. UFO", "46. H\u1ee9ng tr\u1ee9ng", "47. Seven Seas", "48. Tom And Jerry", "49. S\u1eafc m\u00e0u", "50. Pacman" };
        gameFiles = new String[] { "Audition", "Pikachu", "KimCuong", "Contra", "Fifa", "Mario", "Pacman", "Domin", "Covua", "Cotuong", "Harry", "Xephinh", "Xepbai", "Sudoku", "Daovang", "Line9", "Khongchien", "Gautruc", "Nongtrai", "Tronghoa", "Nuoithu", "Giaicuu", "Ninja", "Tauthoat", "Doremon", "Gunbound", "Hugo", "Boom", "Robinhood", "Khicon", "Alibaba", "Cuopbien", "Xaythanh", "Tank", "bantraicay", "Titanic", "Covay", "Cangua", "phongthu", "cuabom", "Xepthuoc", "Boxing", "Bisat", "UFO", "SaveEgg", "7Seas", "TomJerry", "Sacmau", "Pacman" };
        wallpaperNames = new String[] { "1. Cute", "2. Love", "e. Sexy", "4. Sport", "5. Film", "6. Thi\u00ean Nhi\u00ean", "7. T\u1ebft Ng\u00e0y l\u1ec5", "8. Ng\u01b0\u1eddi \u0111\u1eb9p", "9. Phim ho\u1ea1t h\u00ecnh", "10. V\u0169 kh\u00ed", "11. Bigbang", "12. YouAreHandSome", "13. BOF", "14. Logo", "15. Kinh d\u1ecb", "16. Game", "17. C\u1ecf 4 l\u00e1", "18. MU", "19. Chelsea", "20. Barca", "21. Baby", "22. Bikini", "23. Super Junior", "24. Doremon", "25. Pink" };
        wallpaperFiles = new String[] { "Cute", "Love", "Sexy", "Sport", "Film", "Nature", "TET", "Woman", "Cartoon", "Weapon", "Bigbang", "YouAreHandSome", "BOF", "Logo", "Kinhdi", "Game", "Co4la", "MU", "Chelsea", "Barca", "Baby", "Bikini", "suju", "Doremon", "Pink" };
        ringtoneNames = new String[] { "1. Nh\u1ea1c ch\u1ebf 5", "2. Nh\u1ea1c ch\u1ebf 1", "3. Nh\u1ea1c ch\u1ebf 2 ", "4. Nh\u1ea1c ch\u1ebf 3", "5. Nh\u1ea1c ch\u1ebf 4", "6. Top 1", "7. Top 2", "8. Top 3", "9. Top 4", "10. Top 5", "11. Qu\u1ea3ng c\u00e1o 1", "12. Qu\u1ea3ng c\u00e1o 2", "13. Qu\u1ea3ng c\u00e1o 3", "14. Qu\u1ea3ng c\u00e1o 4", "15. Qu\u1ea3ng c\u00e1o 5" };
        ringtoneFiles = new String[] { "nhacdoc5", "nhacdoc1", "nhacdoc2", "nhacdoc3", "Nhacdoc4", "top1", "top2", "top3", "top4", "top5", "quangcao1", "quangcao2", "quangcao3", "quangcao4", "quangcao5" };
        needsLoad = true;
        this.midlet = midlet;
        this.game = game;
        // newGameItems skips the first menu string, so both lists end on the same one. With 15
        // strings, continueItems holds indices 0 to 10 and newGameItems holds indices 1 to 10.
        continueItems = new String[GameStore.getMenuStrings().length - 4];
        newGameItems = new String[GameStore.getMenuStrings().length - 5];
        // reloadItems fills both arrays and points mainItems and visibleItems at one of them,
        // chosen by categoryIndex. It also writes game.labels, so it must run after game is set.
        reloadItems();
        visibleItems = mainItems;
        setFullScreenMode(true);
        timer = new Timer();
        timerTask = new CounterTickTask(this);
        timer.schedule(timerTask, 0L, 100L);
        timerTask.cancel();
        timer.cancel();
    }
    
    /**
     * Without a midlet or map, reloadItems is never called here. mainItems and languageItems stay
     * null, so for a non-null list activateItem matches neither branch. The 100 ms task keeps
     * running.
     */
    public MenuCanvas() {
        menuMode = true;
        selected = 0;
        scrollTop = 0;
        animOffset = 0;
        animStep = 0;
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        listFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        optionOn = true;
        gameNames = new String[] { "1. Audition", "2. Pikachu", "3. Kim C\u01b0\u01a1ng", "4. Contra", "5. Fifa", "6. Mario", "7. Pacman", "8. D\u00f2 m\u00ecn", "9. C\u1edd vua", "10. C\u1edd t\u01b0\u1edbng", "12. Harry", "13. X\u1ebfp h\u00ecnh", "14. X\u1ebfp b\u00e0i", "15. Sudoku", "16. \u0110\u00e0o v\u00e0ng", "17. Line 98", "18. Kh\u00f4ng chi\u1ebfn", "19. G\u1ea5u tr\u00fac", "20. N\u00f4ng tr\u1ea1i", "21. Tr\u1ed3ng hoa", "22. Nu\u00f4i th\u00fa", "23. Gi\u1ea3i c\u1ee9u", "24. Ninja", "25. T\u1ea9u tho\u00e1t", "26. Doremon", "27. Gunbound", "28. Hugo", "29. Boom", "30. RobinHood", "31. Khi con", "32. Alibaba", "33. C\u01b0\u1edbp bi\u1ec3n", "34. X\u00e2y th\u00e0nh", "35. Tank", "36. B\u1eafn tr\u00e1i c\u00e2y", "37. Titanic", "38. C\u1edd v\u00e2y", "39. C\u00e1 ng\u1ef1a", "40. Ph\u00f2ng th\u1ee7", "41. C\u01b0a bom", "42. X\u1ebfp thu\u1ed1c", "43. Boxing", "44. Bi s\u1eaft", "45. UFO", "46. H\u1ee9ng tr\u1ee9ng", "47. Seven Seas", "48. Tom And Jerry", "49. S\u1eafc m\u00e0u", "50. Pacman" };
        gameFiles = new String[] { "Audition", "Pikachu", "KimCuong", "Contra", "Fifa", "Mario", "Pacman", "Domin", "Covua", "Cotuong", "Harry", "Xephinh", "Xepbai", "Sudoku", "Daovang", "Line9", "Khongchien", "Gautruc", "Nongtrai", "Tronghoa", "Nuoithu", "Giaicuu", "Ninja", "Tauthoat", "Doremon", "Gunbound", "Hugo", "Boom", "Robinhood", "Khicon", "Alibaba", "Cuopbien", "Xaythanh", "Tank", "bantraicay", "Titanic", "Covay", "Cangua", "phongthu", "cuabom", "Xepthuoc", "Boxing", "Bisat", "UFO", "SaveEgg", "7Seas", "TomJerry", "Sacmau", "Pacman" };
        wallpaperNames = new String[] { "1. Cute", "2. Love", "e. Sexy", "4. Sport", "5. Film", "6. Thi\u00ean Nhi\u00ean", "7. T\u1ebft Ng\u00e0y l\u1ec5", "8. Ng\u01b0\u1eddi \u0111\u1eb9p", "9. Phim ho\u1ea1t h\u00ecnh", "10. V\u0169 kh\u00ed", "11. Bigbang", "12. YouAreHandSome", "13. BOF", "14. Logo", "15. Kinh d\u1ecb", "16. Game", "17. C\u1ecf 4 l\u00e1", "18. MU", "19. Chelsea", "20. Barca", "21. Baby", "22. Bikini", "23. Super Junior", "24. Doremon", "25. Pink" };
        wallpaperFiles = new String[] { "Cute", "Love", "Sexy", "Sport", "Film", "Nature", "TET", "Woman", "Cartoon", "Weapon", "Bigbang", "YouAreHandSome", "BOF", "Logo", "Kinhdi", "Game", "Co4la", "MU", "Chelsea", "Barca", "Baby", "Bikini", "suju", "Doremon", "Pink" };
        ringtoneNames = new String[] { "1. Nh\u1ea1c ch\u1ebf 5", "2. Nh\u1ea1c ch\u1ebf 1", "3. Nh\u1ea1c ch\u1ebf 2 ", "4. Nh\u1ea1c ch\u1ebf 3", "5. Nh\u1ea1c ch\u1ebf 4", "6. Top 1", "7. Top 2", "8. Top 3", "9. Top 4", "10. Top 5", "11. Qu\u1ea3ng c\u00e1o 1", "12. Qu\u1ea3ng c\u00e1o 2", "13. Qu\u1ea3ng c\u00e1o 3", "14. Qu\u1ea3ng c\u00e1o 4", "15. Qu\u1ea3ng c\u00e1o 5" };
        ringtoneFiles = new String[] { "nhacdoc5", "nhacdoc1", "nhacdoc2", "nhacdoc3", "Nhacdoc4", "top1", "top2", "top3", "top4", "top5", "quangcao1", "quangcao2", "quangcao3", "quangcao4", "quangcao5" };
        needsLoad = true;
        visibleItems = GameStore.getMenuStrings();
        setFullScreenMode(true);
        timer = new Timer();
        timerTask = new CounterTickTask(this);
        timer.schedule(timerTask, 0L, 100L);
    }
    
    protected final void paint(final Graphics graphics) {
        drawList(graphics, this.visibleItems, this.selected, this.scrollTop, this.animOffset, this.animStep);
    }

    /**
     * Draws the menu screen for any list, so MenuCanvas2 draws its catalogues through it too.
     */
    final void drawList(final Graphics graphics, final String[] items, final int selected, int scrollTop, final int animOffset, final int animStep) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        if (menuMode) {
            final int centerX = getWidth() / 2;
            // Centres a block five smallFont heights tall, and the rows start here. With a
            // 16-pixel font on a 320-pixel screen, startY is 120.
            final int startY = (getHeight() - smallFont.getHeight() * 5) / 2;
            // barMode 1 shades the bars along their width, 0 along their height
            barMode = 1;
            final int baseColor = packColor(0, 250, 60, 0);
            final int lightColor = packColor(0, 255, 255, 255);
            final int accentColor = packColor(0, 255, 255, 0);
            // The top edge sits 3.5 font heights above the centre and the bottom edge 3.5 below
            // it. Each edge is drawn as two halves that meet at the middle, shaded base to light
            // and then light to base, so the light colour falls at the centre.
            drawBars(graphics, baseColor, lightColor, this.getWidth() / 8, (this.getHeight() - 7 * this.smallFont.getHeight()) / 2, this.getWidth() * 3 / 8 + 1, 2, 0);
            drawBars(graphics, lightColor, baseColor, (this.getWidth() << 2) / 8, (this.getHeight() - 7 * this.smallFont.getHeight()) / 2, this.getWidth() * 3 / 8 + 1, 2, 0);
            drawBars(graphics, baseColor, lightColor, this.getWidth() / 8, (this.getHeight() + 7 * this.smallFont.getHeight()) / 2, this.getWidth() * 3 / 8 + 1, 2, 0);
            drawBars(graphics, lightColor, baseColor, (this.getWidth() << 2) / 8, (this.getHeight() + 7 * this.smallFont.getHeight()) / 2, this.getWidth() * 3 / 8 + 2, 2, 0);
            // animOffset moves the top accent right from W/8 by W/16 per step, and the bottom
            // accent left from 7W/8 by the same amount. At step 8 on a 240-pixel screen, the top
            // accent starts at 30 + 120 = 150.
            drawBars(graphics, accentColor, lightColor, this.getWidth() / 8 + animOffset * this.getWidth() / 16, (this.getHeight() - 7 * this.smallFont.getHeight()) / 2, 8, 2, 0);
            drawBars(graphics, accentColor, lightColor, this.getWidth() * 7 / 8 - animOffset * this.getWidth() / 16 - 8, (this.getHeight() + 7 * this.smallFont.getHeight()) / 2, 8, 2, 0);
            barMode = 0;
            // The side edges run from the top edge to the middle and from the middle down, each
            // 3.5 font heights plus one pixel tall. Their shading puts the light colour where the
            // two halves meet.
            drawBars(graphics, baseColor, lightColor, this.getWidth() / 8, (this.getHeight() - 7 * this.smallFont.getHeight()) / 2, 2, 7 * this.smallFont.getHeight() / 2 + 1, 0);
            drawBars(graphics, lightColor, baseColor, this.getWidth() / 8, this.getHeight() / 2, 2, 7 * this.smallFont.getHeight() / 2 + 1, 0);
            drawBars(graphics, baseColor, lightColor, this.getWidth() * 7 / 8, (this.getHeight() - 7 * this.smallFont.getHeight()) / 2, 2, 7 * this.smallFont.getHeight() / 2 + 1, 0);
            drawBars(graphics, lightColor, baseColor, this.getWidth() * 7 / 8, this.getHeight() / 2, 2, 7 * this.smallFont.getHeight() / 2 + 1, 0);
            drawBars(graphics, lightColor, baseColor, this.getWidth() * 7 / 8, this.getHeight() / 2, 2, 7 * this.smallFont.getHeight() / 2 + 1, 0);
            // As animStep grows, the left accent climbs from just above the bottom edge and the
            // right accent moves down from the top edge, each by half a font height per step.
            drawBars(graphics, accentColor, lightColor, this.getWidth() / 8, (this.getHeight() - 12 + (7 - animStep) * this.smallFont.getHeight()) / 2, 2, 6, 0);
            drawBars(graphics, accentColor, lightColor, this.getWidth() * 7 / 8, (this.getHeight() + (animStep - 7) * this.smallFont.getHeight()) / 2, 2, 6, 0);
            graphics.setFont(this.listFont);
            // Shows at most five rows, starting at scrollTop. A shorter list shows all of its
            // rows.
            int rows = 5;
            if (items != null) {
                if (5 > items.length) {
                    rows = items.length;
                }
                // Wrapping up on a list shorter than five sets scrollTop negative, so it is
                // clamped here for drawing.
                if (scrollTop < 0) {
                    scrollTop = 0;
                }
                for (int i = scrollTop; i < scrollTop + rows; ++i) {
                    if (selected == i) {
                        graphics.setColor(255, 0, 0);
                    }
                    else {
                        graphics.setColor(255, 255, 255);
                    }
                    // A failing row only prints its stack trace, so the remaining rows are still
                    // drawn.
                    try {
                        // Each row's y is startY plus its position on screen times the spacing.
                        // With a 16-pixel font, 16 * 57 / 56 is 16; with a 56-pixel font it is 57.
                        graphics.drawString(items[i], centerX - this.listFont.stringWidth(items[i]) / 2, startY + (i - scrollTop) * (this.smallFont.getHeight() * 57 / 56), 0);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        else {
            graphics.setColor(255, 255, 255);
            graphics.drawString("Game here", this.getWidth() / 29, this.getHeight() / 2, 0);
        }
    }
    
    // Draws a bar shaded from fromColor to toColor; the direction follows barMode.
    private static void drawBars(final Graphics graphics, final int fromColor, final int toColor, final int x, final int y, final int width, final int height, final int reserved) {
        // steps is the number of one-pixel lines drawn, and each line gets its own colour.
        final int steps = 0 == barMode ? height : width;
        for (int i = 0; i < steps; ++i) {
            // weight falls from steps on the first line to 0 on the last. Each channel mixes
            // fromColor by weight and toColor by steps - weight, so the first line is fromColor
            // and the last is toColor. With steps 5, the weights are 5, 3, 2, 1 and 0, and a red
            // channel going from 250 to 255 reads 250, 252, 253, 254 and 255.
            final int weight = steps * (steps - 1 - i) / (steps - 1);
            graphics.setColor(((fromColor >> 16 & 0xFF) * weight + (toColor >> 16 & 0xFF) * (steps - weight)) / steps << 16 | ((fromColor >> 8 & 0xFF) * weight + (toColor >> 8 & 0xFF) * (steps - weight)) / steps << 8 | ((fromColor & 0xFF) * weight + (toColor & 0xFF) * (steps - weight)) / steps);
            if (0 == barMode) {
                graphics.drawLine(x, y + i, x + width - 1, y + i);
            }
            else {
                graphics.drawLine(x + i, y, x + i, y + height - 1);
            }
        }
    }
    
    /**
     * Packs the channels as 0xRRGGBB, the form that drawBars takes apart. For example, (0, 250,
     * 60, 0) gives 0xFA3C00.
     */
    private static int packColor(final int alpha, final int red, final int green, final int blue) {
        return red << 16 | green << 8 | blue;
    }
    /**
     * This is static, so drawBars reads whatever mode drawList set last. Every paint sets it to 1
     * for the horizontal edges and to 0 for the sides, which leaves it at 0 after drawing.
     */
    private static int barMode = 1;
    /**
     * The mapped code picks the action. 221 moves the selection up and 222 moves it down, with
     * wrap-around at both ends, while -203 and 225 both activate the selected row. A garbage
     * collection is requested on every key press.
     */
    protected final void keyPressed(final int keyCode) {
        Runtime.getRuntime().gc();
        switch (PlatformKeyMapper.getInstance().mapKeyCode(keyCode)) {
        case -203: {
            this.activateItem();
            this.repaint();
            break;
        }
        case 221: {
            // Moving up from the top visible row scrolls the window up by one along with the
            // selection.
            if (this.selected > 0) {
                if (this.scrollTop == this.selected) {
                    --this.scrollTop;
                }
                --this.selected;
            }
            else {
                // Moving up from row 0 wraps to the last row and shows the last five rows. With 11
                // rows, selected becomes 10 and scrollTop becomes 6.
                this.selected = this.visibleItems.length - 1;
                this.scrollTop = this.visibleItems.length - 5;
            }
            this.repaint();
            break;
        }
        case 222: {
            if (this.selected < this.visibleItems.length - 1) {
                // Moving down from the bottom visible row, scrollTop + 4, scrolls the window down
                // by one.
                if (this.selected == this.scrollTop + 4) {
                    ++this.scrollTop;
                }
                ++this.selected;
            }
            else {
                this.selected = 0;
                this.scrollTop = 0;
            }
            this.repaint();
            break;
        }
        case 225: {
            this.activateItem();
            this.repaint();
            break;
        }
        }
    }
    
    private void activateItem() {
        if (this.menuMode) {
            if (this.visibleItems == this.mainItems) {
                // The action is the row plus categoryIndex. With newGameItems (categoryIndex 1),
                // row 0 gives action 1 and starts a new game. With continueItems (0), row 0 gives
                // action 0 and shows the game again, and row 1 starts a new one.
                switch (this.selected + MenuCanvas.categoryIndex) {
                case 0: {
                    this.midlet.showGame();
                    break;
                }
                case 1: {
                	Runtime.getRuntime().gc();
					// Assets load only on the first start, after which needsLoad stays false.
					// setCategory(0) then switches to continueItems, which shifts every row's action
					// by one.
					if (this.needsLoad) {
						this.game.initSprites();
						this.game.loadImages();
						Runtime.getRuntime().gc();
						this.needsLoad = false;
					}
                    setCategory(0);
                    // resetGame runs after setCategory, so the menu is already in the continue
                    // layout when it is shown again.
                    this.game.resetGame();
                    this.midlet.showGame();
                    Runtime.getRuntime().gc();
                    break;
                }
                case 2: {
                    this.midlet.sunnetCanvas = this;
                    this.midlet.buyGold();
                    break;
                }
                case 3: {
                    // Each screen gets a names list and a files list of equal length, plus this
                    // canvas and the midlet. The three lists hold 49, 25 and 15 entries.
                    Display.getDisplay(this.midlet).setCurrent(new MenuCanvas2("BM9", "8733", this.gameNames, this.gameFiles, this, this.midlet));
                    break;
                }
                case 4: {
                    Display.getDisplay(this.midlet).setCurrent(new MenuCanvas2("TH1", "8733", this.wallpaperNames, this.wallpaperFiles, this, this.midlet));
                    break;
                }
                case 5: {
                    Display.getDisplay(this.midlet).setCurrent(new MenuCanvas2("HT1", "8733", this.ringtoneNames, this.ringtoneFiles, this, this.midlet));
                    break;
                }
                case 6: {
                    // The selection resets before the null check, so it resets even when
                    // languageItems is null and the main list stays up.
                    this.selected = 0;
                    this.scrollTop = 0;
                    if (this.languageItems != null) {
                        this.visibleItems = this.languageItems;
                    }
                    this.repaint();
                    break;
                }
                case 7: {
                    // String 7 must be at least 10 characters long. The on form keeps the first
                    // nine characters, and the off form starts at the eleventh, so the tenth is
                    // dropped in both. Row 7 - categoryIndex is the row that triggered
                    // this case.
                    this.optionOn = !this.optionOn;
                    if (!this.optionOn) {
                        this.mainItems[7 - MenuCanvas.categoryIndex] = GameStore.getMenuStrings()[7].substring(10);
                    }
                    else {
                        this.mainItems[7 - MenuCanvas.categoryIndex] = GameStore.getMenuStrings()[7].substring(0, 9);
                    }
                    this.repaint();
                    break;
                }
                case 8: {
                    this.showHighScores();
                    break;
                }
                case 9: {
                    // 9 - categoryIndex turns the action back into its row, so the alert's title
                    // is the label of the row that was chosen. Alert.FOREVER keeps the alert up
                    // until it is dismissed.
                    final Alert alert = new Alert(this.visibleItems[9 - MenuCanvas.categoryIndex], GameStore.getInstructions(), null, null);
                    alert.setTimeout(Alert.FOREVER);
                    alert.setType(AlertType.INFO);
                    this.midlet.showAlert(alert, this);
                    System.gc();
                    break;
                }
                case 10: {
                    this.midlet.prepareForExit();
                    break;
                }
                }
            }
            else if (this.visibleItems == this.languageItems) {
                // The row index is passed on as the language number. reloadItems then rebuilds
                // every list in that language and puts the main list back on screen.
                GameStore.setLanguage(this.selected);
                this.reloadItems();
                this.selected = 0;
                this.visibleItems = this.mainItems;
                this.repaint();
            }
        }
    }
    
    /**
     * Builds one text of lines, each a name, padding and a score, and shows it in a modal alert.
     * hiScoreNames must be at least as long as hiScores.
     */
    public final void showHighScores() {
        String s = "";
        for (int i = 0; i < GameStore.hiScores.length; ++i) {
            String str = "";
            // Pads each name to 20 characters before the extra space. A 5-character name gets 15
            // spaces, and a name of 20 or more characters gets none.
            for (int j = 0; j < 20 - GameStore.hiScoreNames[i].length(); ++j) {
                str = new StringBuffer().append(str).append(" ").toString();
            }
            // A score below 0 shows the name with no number after it.
            if (GameStore.hiScores[i] > -1L) {
                s = new StringBuffer().append(s).append(GameStore.hiScoreNames[i]).append(" ").append(str).append(GameStore.hiScores[i]).append("\n\n").toString();
            }
            else {
                s = new StringBuffer().append(s).append(GameStore.hiScoreNames[i]).append(" ").append(str).append("\n\n").toString();
            }
        }
        // 8 - categoryIndex is the row that led here from action 8, so the title is that row's
        // label. This relies on visibleItems being the main list.
        final Alert alert = new Alert(this.visibleItems[8 - MenuCanvas.categoryIndex], s, null, null);
        alert.setTimeout(Alert.FOREVER);
        alert.setType(AlertType.INFO);
        this.midlet.showAlert(alert, this);
        System.gc();
    }
    
    /**
     * Rebuilds both lists in the current language. Row 7 of continueItems and row 6 of
     * newGameItems come from string 7, in its on or off form as in case 7. A categoryIndex other
     * than 0 or 1 leaves mainItems unchanged.
     */
    private void reloadItems() {
        // Row i of continueItems is menu string i. Row 7 is rebuilt from optionOn, so a language
        // change keeps the toggle's current state.
        for (int i = 0; i < continueItems.length; ++i) {
            if (i != 7) {
                continueItems[i] = GameStore.getMenuStrings()[i];
            }
            else if (!optionOn) {
                continueItems[i] = GameStore.getMenuStrings()[i].substring(10);
            }
            else {
                continueItems[i] = GameStore.getMenuStrings()[i].substring(0, 9);
            }
        }
        // Row j of newGameItems is string j + 1, so its row 6 is string 7.
        for (int j = 0; j < newGameItems.length; ++j) {
            if (j != 6) {
                newGameItems[j] = GameStore.getMenuStrings()[j + 1];
            }
            else if (!optionOn) {
                newGameItems[j] = GameStore.getMenuStrings()[j + 1].substring(10);
            }
            else {
                newGameItems[j] = GameStore.getMenuStrings()[j + 1].substring(0, 9);
            }
        }
        switch (MenuCanvas.categoryIndex) {
        case 0: {
            this.mainItems = this.continueItems;
            break;
        }
        case 1: {
            this.mainItems = this.newGameItems;
            break;
        }
        }
        // Resets the visible list to the main list, which is why both the language branch and
        // setCategory return to it.
        this.visibleItems = this.mainItems;
        this.languageItems = GameStore.getLanguageNames();
        this.game.labels = GameStore.getGameStrings();
    }
    
    /**
     * Cancels both the timer and its task. A cancelled java.util.Timer cannot schedule any further
     * tasks.
     */
    public final void stopTimers() {
        this.timer.cancel();
        this.timerTask.cancel();
    }
    
    /**
     * categoryIndex is static, so this shifts the row-to-action mapping for every MenuCanvas,
     * although only this one's lists are rebuilt. selected is kept, so the same row now maps to a
     * different action.
     */
    public final void setCategory(final int categoryIndex) {
        MenuCanvas.categoryIndex = categoryIndex;
        reloadItems();
    }
}
