/*
 * Works out once which raw key codes the handset uses for its soft keys and extra keys, then
 * translates key presses into the game's own codes. A single instance is built when the class
 * initialises. Its field initialisers create an EmptyCanvas for key-name queries and detect the
 * vendor before the constructor body runs the find methods, which need both. Detection reads the
 * microedition.platform property and otherwise probes for vendor-specific classes. mapKeyCode
 * tries digits, star and pound first, then the detected keys, then game actions, and returns 254
 * for anything else.
 */
import javax.microedition.lcdui.Canvas;

public final class PlatformKeyMapper {

    /**
     * Created eagerly at class initialisation; getInstance returns this same object every time.
     */
    private static final PlatformKeyMapper instance = new PlatformKeyMapper();
    
    /**
     * Only queried for key names and game actions.
     */
    private final Canvas canvas = new EmptyCanvas(this);
    
    /**
     * Field initialisers run before the constructor body, so platform is already set when the find
     * methods read it.
     */
    private final String platform = detectPlatform();
    
    /**
     * Detected raw key codes; 0 means no such key was found for this vendor.
     */
    private int softKeyLeft = 0;
    
    private int softKeyRight = 0;
    
    private int thirdSoftKey = 0;
    
    private int clearKey = 0;
    
    private int fourthKey = 0;

    /**
     * Detection runs only here, so the codes stay fixed for the life of the instance.
     */
    private PlatformKeyMapper() {
        System.out.println("FlatForm Name:" + this.platform);
        this.softKeyLeft = findLeftSoftKey();
        System.out.println("SOFTKEY_LEFT: " + this.softKeyLeft);
        this.softKeyRight = findRightSoftKey();
        this.thirdSoftKey = findThirdSoftKey();
        this.clearKey = findClearKey();
        this.fourthKey = findFourthKey();
    }

    // Identifies the handset vendor from the platform property or from vendor-specific classes.
    private static String detectPlatform() {
        // A missing property makes indexOf throw NullPointerException, which is caught, and
        // detection falls through to class probing.
        try {
            String platformStr = System.getProperty("microedition.platform");
            if (platformStr.indexOf("Nokia") != -1) {
                return "nokia";
            } else if (platformStr.indexOf("SonyEricsson") != -1) {
                return "SE";
            }
        } catch (Throwable th) {
        }
        
        // Class.forName succeeds only where the vendor class exists. The first class found
        // decides, so the probe order matters, and "NA" is returned when none loads.
        try {
            Class.forName("com.samsung.util.Vibration");
            return "samsung";
        } catch (Throwable th2) {
            try {
                Class.forName("com.motorola.multimedia.Vibrator");
                return "motorola";
            } catch (Throwable th3) {
                try {
                    Class.forName("com.motorola.graphics.j3d.Effect3D");
                    return "motorola";
                } catch (Throwable th4) {
                    try {
                        Class.forName("com.motorola.multimedia.Lighting");
                        return "motorola";
                    } catch (Throwable th5) {
                        try {
                            Class.forName("com.motorola.multimedia.FunLight");
                            return "motorola";
                        } catch (Throwable th6) {
                            try {
                                Class.forName("com.siemens.mp.io.File");
                                return "siemens";
                            } catch (Throwable th7) {
                                try {
                                    Class.forName("mmpp.media.MediaPlayer");
                                    return "LG";
                                } catch (Throwable th8) {
                                    try {
                                        Class.forName("mmpp.phone.Phone");
                                        return "LG";
                                    } catch (Throwable th9) {
                                        try {
                                            Class.forName("mmpp.lang.MathFP");
                                            return "LG";
                                        } catch (Throwable th10) {
                                            try {
                                                Class.forName("mmpp.media.BackLight");
                                                return "LG";
                                            } catch (Throwable th11) {
                                                return "NA";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For Motorola, the names of -21, 21 and -20 are read. The first containing SOFT with 1 wins,
     * then SOFT with LEFT, and -21 is the fallback. Other vendors get fixed codes: -1 on Siemens
     * and -6 elsewhere, which is also the result of any Throwable.
     */
    private int findLeftSoftKey() {
        try {
            if (this.platform.equals("motorola")) {
                String left_1 = "";
                String left_2 = "";
                String left_3 = "";
                try {
                    // getKeyName throws IllegalArgumentException for a code the device does not
                    // define; the name then stays empty and cannot match.
                    left_1 = this.canvas.getKeyName(-21).toUpperCase();
                } catch (IllegalArgumentException e) {
                }
                try {
                    left_2 = this.canvas.getKeyName(21).toUpperCase();
                } catch (IllegalArgumentException e2) {
                }
                try {
                    left_3 = this.canvas.getKeyName(-20).toUpperCase();
                } catch (IllegalArgumentException e3) {
                }
                if (left_1.indexOf("SOFT") >= 0 && left_1.indexOf("1") >= 0) {
                    return -21;
                }
                if (left_2.indexOf("SOFT") >= 0 && left_2.indexOf("1") >= 0) {
                    return 21;
                }
                if (left_3.indexOf("SOFT") >= 0 && left_3.indexOf("1") >= 0) {
                    return -20;
                }
                if (left_1.indexOf("SOFT") >= 0 && left_1.indexOf("LEFT") >= 0) {
                    return -21;
                }
                if (left_2.indexOf("SOFT") >= 0 && left_2.indexOf("LEFT") >= 0) {
                    return 21;
                }
                if (left_3.indexOf("SOFT") >= 0 && left_3.indexOf("LEFT") >= 0) {
                    return -20;
                }
                return -21;
            } else if (this.platform.equals("nokia")) {
                return -6;
            } else {
                if (this.platform.equals("samsung")) {
                    return -6;
                }
                if (this.platform.equals("siemens")) {
                    return -1;
                }
                if (this.platform.equals("SE")) {
                    return -6;
                }
                if (this.platform.equals("NA")) {
                    return -6;
                }
                return -6;
            }
        } catch (Throwable th) {
            return -6;
        }
    }

    /**
     * Motorola names are tested for SOFT with 2 before SOFT with RIGHT. Siemens uses -4 when the
     * name of -4 contains SOFT together with 4 or RIGHT. The remaining cases, and any Throwable,
     * give -7.
     */
    private int findRightSoftKey() {
        try {
            if (this.platform.equals("motorola")) {
                String right_1 = "";
                String right_2 = "";
                String right_3 = "";
                try {
                    right_1 = this.canvas.getKeyName(21).toUpperCase();
                } catch (IllegalArgumentException e) {
                }
                try {
                    right_2 = this.canvas.getKeyName(-22).toUpperCase();
                } catch (IllegalArgumentException e2) {
                }
                try {
                    right_3 = this.canvas.getKeyName(22).toUpperCase();
                } catch (IllegalArgumentException e3) {
                }
                if (right_2.indexOf("SOFT") >= 0 && right_2.indexOf("2") >= 0) {
                    return -22;
                }
                if (right_1.indexOf("SOFT") >= 0 && right_1.indexOf("2") >= 0) {
                    return -22;
                }
                if (right_3.indexOf("SOFT") >= 0 && right_3.indexOf("2") >= 0) {
                    return 22;
                }
                if (right_2.indexOf("SOFT") >= 0 && right_2.indexOf("RIGHT") >= 0) {
                    return -21;
                }
                if (right_1.indexOf("SOFT") >= 0 && right_1.indexOf("RIGHT") >= 0) {
                    return 22;
                }
                if (right_3.indexOf("SOFT") >= 0 && right_3.indexOf("RIGHT") >= 0) {
                    return -22;
                }
                return -7;
            } else if (this.platform.equals("nokia")) {
                return -7;
            } else {
                if (this.platform.equals("samsung")) {
                    return -7;
                }
                if (this.platform.equals("siemens")) {
                    String right = this.canvas.getKeyName(-4).toUpperCase();
                    if (right.indexOf("SOFT") < 0) {
                        return -7;
                    }
                    if (right.indexOf("4") >= 0) {
                        return -4;
                    }
                    if (right.indexOf("RIGHT") >= 0) {
                        return -4;
                    }
                    return -7;
                } else if (this.platform.equals("SE")) {
                    return -7;
                } else {
                    if (this.platform.equals("NA")) {
                        for (int i = -125; i <= 125; i++) {
                            if (i == 0) {
                                i++;
                            }
                            String right_4 = this.canvas.getKeyName(i).toUpperCase();
                            if (right_4.indexOf("SOFT") >= 0
                                    && (right_4.indexOf("2") >= 0 || right_4.indexOf("4") >= 0 || right_4.indexOf("RIGHT") >= 0)) {
                                return -7;
                            }
                        }
                        return -7;
                    }
                    return -7;
                }
            }
        } catch (Throwable th) {
        }
        return -7;
    }

    /**
     * A third soft key is found only on Motorola (-23) or Nokia (-5) when the device names that
     * code SOFT, and on Sony Ericsson as -10; otherwise the result is 0.
     */
    private int findThirdSoftKey() {
        try {
            if (this.platform.equals("motorola")) {
                if (this.canvas.getKeyName(-23).toUpperCase().indexOf("SOFT") >= 0) {
                    return -23;
                }
                return 0;
            } else if (this.platform.equals("nokia")) {
                if (this.canvas.getKeyName(-5).toUpperCase().indexOf("SOFT") >= 0) {
                    return -5;
                }
                return 0;
            } else if (this.platform.equals("samsung")) {
                return 0;
            } else {
                if (this.platform.equals("siemens")) {
                    return 0;
                }
                if (this.platform.equals("SE")) {
                    return -10;
                }
                return 0;
            }
        } catch (Throwable th) {
        }
        return 0;
    }

    /**
     * Nokia and Sony Ericsson always get -8, and Samsung gets -8 only when -8 is named CLEAR.
     * Motorola, Siemens and unknown vendors get 0, and a Throwable yields -8.
     */
    private int findClearKey() {
        try {
            if (this.platform.equals("motorola")) {
                return 0;
            } else if (this.platform.equals("nokia")) {
                if (this.canvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0) {
                    return -8;
                }
                return -8;
            } else if (this.platform.equals("samsung")) {
                if (this.canvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0) {
                    return -8;
                }
                return 0;
            } else if (this.platform.equals("siemens")) {
                return 0;
            } else {
                if (this.platform.equals("SE")) {
                    if (this.canvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0) {
                        return -8;
                    }
                    if (this.canvas.getKeyName(-8).toUpperCase().indexOf("C") < 0) {
                        return -8;
                    }
                    return -8;
                }
                return 0;
            }
        } catch (Throwable th) {
        }
        return -8;
    }

    /**
     * Only Sony Ericsson gets a fourth key, -11; every other vendor gets 0.
     */
    private int findFourthKey() {
        try {
            if (this.platform.equals("motorola")) {
                return 0;
            }
            if (this.platform.equals("nokia")) {
                return 0;
            }
            if (this.platform.equals("samsung")) {
                return 0;
            }
            if (this.platform.equals("siemens")) {
                return 0;
            }
            if (this.platform.equals("SE")) {
                return -11;
            }
            return 0;
        } catch (Throwable th) {
            return 0;
        }
    }

    /**
     * Digit keys '0' to '9' map to 200 to 209, '#' maps to 211 and '*' maps to 212. For example,
     * '7' becomes 207.
     */
    public final int mapKeyCode(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_POUND:
                return 211;
            case Canvas.KEY_STAR:
                return 212;
            case Canvas.KEY_NUM0:
                return 200;
            case Canvas.KEY_NUM1:
                return 201;
            case Canvas.KEY_NUM2:
                return 202;
            case Canvas.KEY_NUM3:
                return 203;
            case Canvas.KEY_NUM4:
                return 204;
            case Canvas.KEY_NUM5:
                return 205;
            case Canvas.KEY_NUM6:
                return 206;
            case Canvas.KEY_NUM7:
                return 207;
            case Canvas.KEY_NUM8:
                return 208;
            case Canvas.KEY_NUM9:
                return 209;
            default:
                System.out.print("keycode: " + keyCode + " - SoftKey_Left: " + this.softKeyRight);
                // Detected keys are compared in the order left, right, clear, fourth, third, and
                // the first match wins. A key left at 0 matches raw code 0, so on Motorola, where
                // clearKey is 0, code 0 returns -204.
                if (keyCode == this.softKeyLeft) {
                    return -201;
                }
                if (keyCode == this.softKeyRight) {
                    return -202;
                }
                if (keyCode == this.clearKey) {
                    return -204;
                }
                if (keyCode == this.fourthKey) {
                    return -205;
                }
                if (keyCode == this.thirdSoftKey) {
                    return -203;
                }
                if (keyCode == -50) {
                    return -207;
                }
                int gameAction = -1;
                try {
                    // A code the device does not recognise makes getGameAction throw
                    // IllegalArgumentException; like an action outside the five below, it yields
                    // 254.
                    gameAction = this.canvas.getGameAction(keyCode);
                } catch (IllegalArgumentException e) {
                    return 254;
                }
                // The game actions UP, DOWN, LEFT, RIGHT and FIRE map to 221 to 225, in that order.
                if (gameAction == Canvas.UP) {
                    return 221;
                }
                if (gameAction == Canvas.DOWN) {
                    return 222;
                }
                if (gameAction == Canvas.LEFT) {
                    return 223;
                }
                if (gameAction == Canvas.RIGHT) {
                    return 224;
                }
                if (gameAction == Canvas.FIRE) {
                    return 225;
                }
                return 254;
        }
    }

    public static PlatformKeyMapper getInstance() {
        return instance;
    }
}
