/*
 * Shows a set of share buttons over a MIDP canvas, takes key and stylus input, and opens a share
 * address through the MIDlet when a button is chosen. All state is static and shared by every
 * method. Calls run in this order: setEnable turns the feature on; initLocalization and setTitle
 * supply texts; initLockedImage loads one normal and one highlighted image per network id and
 * builds a size record per button. Then init measures the current canvas, lays the buttons out and
 * starts a slide-in. Each frame the host feeds setKey and setStylusState, then calls process and
 * draw; deinit ends the session.
 */
package com.jalrorel.game.free.montezuma2;

import java.util.Vector;

public class SocialNetworks {

    /**
     * Values of snState: with SN_STATE_NONE input is handled; with SN_STATE_MOVE only the slide
     * animation runs.
     */
    private static final int SN_STATE_NONE = 0;
    private static final int SN_STATE_MOVE = 1;
    /**
     * Master switch, false at start and set only by setEnable or cleared by a failed image load;
     * isInit, process, setKey and draw do nothing while it is false.
     */
    private static boolean snEnable = false;

    public static final boolean ENABLED = true;

    public static final int SN_SMS = 0;

    public static final int SN_VKONTAKTE = 1;

    public static final int SN_FACEBOOK = 2;

    public static final int SN_TWITTER = 3;

    public static final int SN_MAIL = 4;

    public static final int SN_BUZZ = 5;

    public static final int SN_ODNOKLASSNIKI = 6;
    public static final int SN_UCRAFT = 7;
    private static final int SOCIAL_NETWORKS_COUNT = 8;

    private static final String SN_URL_VKONTAKTE = "http://vkontakte.ru/share.php?url=";
    private static final String SN_URL_FACEBOOK = "http://m.facebook.com/sharer.php?u=";
    private static final String SN_URL_MAIL = "http://connect.mail.ru/share?url=";
    private static final String SN_URL_TWITTER = "https://mobile.twitter.com/home?status=";
    private static final String SN_URL_BUZZ = "http://www.google.com/buzz/post?url=";
    /**
     * A null here makes getSocialURL return null for id 6, which processClick treats as no address
     * to open.
     */
    private static final String SN_URL_ODNOKLASSNIKI = null;
    private static final String[] SN_URL_DATA = { "", SN_URL_VKONTAKTE, SN_URL_FACEBOOK, SN_URL_TWITTER, SN_URL_MAIL, SN_URL_BUZZ };
    private static final String[] SN_TITLE_DATA = { "", "&title=", "&t=", "&text=", "&title=", "&message=" };
    private static final String[] SN_IMG_DATA = { "", "&image=", "", "", "&imageurl=", "&imageurl=" };
    private static final String[] SN_DESCRIPTION_DATA = { "", "&description=", "", "", "&description=", "" };
    private static final String[] SN_ACH_DATA = { "", "&image=http%3A%2F%2Fwap.game-studio.example%2Fres%2Fach%2F", "", "", "", "" };

    /**
     * Address being shared, built by setAchUrl or setRecordUrl; each share builder reads it at
     * click time, so one of those setters must run first.
     */
    public static String snGameUrl;
    public static String snGameUrlAch = null;
    public static String snGameUrlRecord = null;
    /**
     * URL-encoded form of the title, while plainGameTitle keeps the raw text that the message
     * builder encodes later as part of a whole message.
     */
    public static String snGameTitle = null;
    public static String plainGameTitle = null;
    public static String snGameImgUrl = null;
    public static String snGameDescription = null;
    public static boolean snGameNoParse = false;
    public static String snSmsText = null;
    public static String snSmsError = null;
    public static String snSmsOk = null;
    public static String snFormName = null;
    public static String snFormNumberText = null;
    public static String snFormOk = null;
    public static String snFormCancel = null;
    public static String snCureLang = null;
    private static boolean snInit = false;
    /**
     * True once initLockedImage has run; init(midlet) then needs no image loading, deinit(false)
     * keeps the images, and initLocalization clears the flag.
     */
    private static boolean snLockedImage = false;
    /**
     * Index into snButtons of the focused (highlighted) button, -1 for none; it is not a network
     * id.
     */
    private static int snActivateNetwork = -1;
    /**
     * Index of the button armed by a press or by fire; a click fires only when the release or the
     * next frame finds the same index.
     */
    private static int snTargetNetwork = -1;
    /**
     * Network ids in button order; when a close button is wanted, SN_CLOSE is appended as the last
     * entry.
     */
    public static int[] snSocialNetworks;
    /**
     * Twice as long as snSocialNetworks: entry i holds the normal image for snSocialNetworks[i]
     * and entry length+i the highlighted one, which may be null.
     */
    public static Image[] snImageData;
    public static boolean needCloseButton = false;
    private static int snState = 0;
    private static MIDlet snMainPointer;
    private static int snMainCanvasWidth;
    private static int snMainCanvasHeight;
    /**
     * Slide bookkeeping: with snMoveInc > 0 process moves buttons 0..snMoveCurrButton, otherwise
     * snMoveCurrButton..last, and snVelocity is the pixel step per frame.
     */
    private static int snMoveCurrButton = -1;
    private static int snMoveInc = 0;
    private static boolean snMoveComes;
    private static int snMoveType;
    private static int snVelocity;
    private static final int SN_MOVE_TYPE_FROM_TOP = 0;
    private static boolean snJustClose = false;
    /**
     * One int[SN_B_DATA_SIZE] per button, indexed by the SN_B_* constants; X is the horizontal
     * center and Y the top edge, because drawButton anchors at HCENTER|TOP.
     */
    public static int[][] snButtons;

    /**
     * Maps up to three menu slots to running indices, or -1 when a slot is off; filled by
     * initMenuButtons.
     */
    public static int[] snMenuButtons = new int[]{-1, -1, -1};
    /**
     * Width and height of the first button, copied by initMenuButtons.
     */
    public static int[] snRasmer = new int[]{0, 0};
    private static final int SN_B_X = 0;
    private static final int SN_B_Y = 1;
    private static final int SN_B_SOCIAL_ID = 2;
    private static final int SN_B_W = 3;
    private static final int SN_B_H = 4;
    private static final int SN_B_END_X = 5;
    private static final int SN_B_END_Y = 6;
    private static final int SN_B_DATA_SIZE = 7;

    private static Canvas snMainCanvas;
    /**
     * Offset added only in inButton hit tests, never in drawing; set by ustanKnopXY.
     */
    private static int winX;
    private static int winY;

    /**
     * Widest button width, recomputed by each layout pass and added to the span in getButtonsW.
     */
    private static int maxW;

    private static char hexChar[] = {
        '0',
        '1',
        '2',
        '3',
        '4',
        '5',
        '6',
        '7',
        '8',
        '9',
        'A',
        'B',
        'C',
        'D',
        'E',
        'F'};

    /**
     * key and preKey keep the latest and previous key codes; the direction flags below are set by
     * setKey and cleared by releasedKey at the end of every process call.
     */
    private static int key;
    private static int preKey;
    private static boolean up;
    private static boolean down;
    private static boolean left;
    private static boolean right;
    private static boolean fire;
    /**
     * Pseudo network id for the close button; its images load as sn_255 and sn_255_h, and choosing
     * it slides the buttons out instead of sharing.
     */
    public static final int SN_CLOSE = 255;
    /**
     * Return codes of process: -1 while working, 1 after the close slide ends, 2 when not
     * initialized.
     */
    public static final int SN_P_STATE_WORK = -1;
    public static final int SN_P_STATE_CLOSE = 1;
    public static final int SN_P_STATE_NO_INIT = 2;
    /**
     * Evaluates to 7, the same value as SN_UCRAFT, so the host can react when the button with that
     * id is clicked.
     */
    public static final int SN_P_STATE_CALL_UCRAFT = SOCIAL_NETWORKS_COUNT - 1;

    /**
     * Builds the id list from a flag string: character i selects id i+1, so at most five
     * characters are allowed. A non-empty snSmsText adds the SMS id 0 at the end. For example,
     * "10100" gives {1, 3}, or {1, 3, 0} with an SMS text. It then loads images through the int[]
     * overload and sets the menu slots, which read at least three characters.
     */
    public static final void initLockedImage( final String menuFlags, final String path, final boolean force ) {
        if (!isEnable()) {
            return;
        }
        final int[] netWorks = { 1, 2, 3, 4, 5 };
        final int len = menuFlags.length();
        final Vector v = new Vector();

        for (int i = 0; i < len; i++) {
            if ('1' == menuFlags.charAt(i)) {
                v.addElement(new Integer(netWorks[i]));
            }
        }

        // The SMS button goes after every selected network, so its position depends on how many
        // flags are '1'.
        if (snSmsText != null && !snSmsText.equals("")) {
            v.addElement(new Integer(0));
        }

        final int len1 = v.size();
        final int[] nw = new int[len1];

        for (int i = 0; i < len1; i++) {
            nw[i] = ((Integer) v.elementAt(i)).intValue();
        }

        initLockedImage(nw, path, force);
        initMenuButtons(menuFlags);
    }

    public static final void initMenuButtons( final String menuFlags ) {
        int j = 0;

        // This needs at least three characters; snRasmer is set only if snButtons[0] exists. Each
        // non-'0' flag gets the next running index, so "101" gives {0, -1, 1}. This test is
        // "not '0'", while the network list tests for '1'.
        for (int i = 0; i < 3; i++) {
            if (menuFlags.charAt(i) != '0') {
                snMenuButtons[i] = j++;
            } else {
                snMenuButtons[i] = -1;
            }
        }

        if (snButtons != null && snButtons.length > 0 && snButtons[0] != null) {
            snRasmer[0] = snButtons[0][SN_B_W];
            snRasmer[1] = snButtons[0][SN_B_H];
        }
    }

    /**
     * Loads both images for each id as path + "/sn_" + id (+ "_h"). For example, ids {1, 3} with
     * close become {1, 3, 255}, normal images at 0..2 and highlighted ones at 3..5. snLockedImage
     * is set before the null check, so a null list still marks images as locked.
     */
    public static final void initLockedImage( final int[] socialNetworks, final String path, final boolean close ) {
        snLockedImage = true;
        if (socialNetworks == null) {
            return;
        }
        if (close) {
            snSocialNetworks = new int[socialNetworks.length + 1];
            System.arraycopy(socialNetworks, 0, snSocialNetworks, 0, socialNetworks.length);
            snSocialNetworks[snSocialNetworks.length - 1] = SN_CLOSE;
        } else {
            snSocialNetworks = socialNetworks;
        }

        snImageData = new Image[snSocialNetworks.length << 1];
        snButtons = new int[snSocialNetworks.length][];
        for (int i = 0; i < snSocialNetworks.length; i++) {
            snImageData[i] = SocialNetworks.loadImage(path + "/sn_" + snSocialNetworks[i]);
            snImageData[snSocialNetworks.length + i] = SocialNetworks.loadImage(path + "/sn_" + snSocialNetworks[i] + "_h");
            // A missing highlighted image is allowed, because drawButton falls back to the normal
            // one. A missing normal image turns the whole feature off and leaves the later
            // snButtons entries null.
            if (snImageData[i] == null) {
                snEnable = false;
                snLockedImage = false;
                break;
            }
            snButtons[i] = addButton(snSocialNetworks[i]);
        }
        // After a failed load the last normal image is null, so the close button is then never
        // requested.
        needCloseButton = close && snImageData[snSocialNetworks.length - 1] != null;
    }

    /**
     * Clears every SMS and form text; a later initLockedImage(String) therefore adds no SMS
     * button.
     */
    public static final void initLocalization( final String curelang ) {
        SocialNetworks.initLocalization(curelang, null, null, null, null, null, null, null);
    }

    public static final void initLocalization( final String curelang, final String sms, final String name, final String number, final String ok, final String cancel, final String err, final String done ) {
        snCureLang = curelang;
        // Resets the locked flag, so initLocalization must run before initLockedImage, or
        // init(midlet) will return at once.
        snLockedImage = false;
        snSmsText = sms;
        snSmsError = err;
        snSmsOk = done;
        snFormName = name;
        snFormNumberText = number;
        snFormOk = ok;
        snFormCancel = cancel;
    }

    /**
     * Full setup that loads any images not yet present and uses needCloseButton from an earlier
     * initLockedImage to decide whether to append the close id. If any normal image is missing it
     * returns before snInit is set, so the panel stays uninitialized.
     */
    public static final void init( final MIDlet midlet, final int[] socialNetworks, String path ) {
        snJustClose = false;

        if (path == null) {
            path = "";
        }
        snMainPointer = midlet;
        if (snMainPointer == null) {
            return;
        }
        // The current Displayable must be a Canvas; its size drives calcButtonPos and the slide
        // velocity.
        snMainCanvas = (Canvas) Display.getDisplay(midlet).getCurrent();
        snMainCanvasWidth = snMainCanvas.getWidth();
        snMainCanvasHeight = snMainCanvas.getHeight();
        if (socialNetworks == null) {
            return;
        }

        if (needCloseButton) {
            snSocialNetworks = new int[socialNetworks.length + 1];
            System.arraycopy(socialNetworks, 0, snSocialNetworks, 0, socialNetworks.length);
            snSocialNetworks[snSocialNetworks.length - 1] = SN_CLOSE;
        } else {
            snSocialNetworks = socialNetworks;
        }

        // Keeps an image array already filled by initLockedImage, so those images are loaded only
        // once.
        if (snImageData == null || snImageData[0] == null) {
            snImageData = new Image[snSocialNetworks.length << 1];
        }
        snButtons = new int[snSocialNetworks.length][];
        for (int i = 0; i < snSocialNetworks.length; i++) {
            if (snImageData[i] == null) {
                snImageData[i] = SocialNetworks.loadImage(path + "/sn_" + snSocialNetworks[i]);
                snImageData[snSocialNetworks.length + i] = SocialNetworks.loadImage(path + "/sn_" + snSocialNetworks[i] + "_h");
            }
            if (snImageData[i] == null) {
                return;
            }

            snButtons[i] = addButton(snSocialNetworks[i]);
        }
        calcButtonPos();
        prepareMove(SN_MOVE_TYPE_FROM_TOP, true);
        // With a close button, keyboard focus starts on button 0; otherwise nothing is focused
        // until left or right is pressed.
        snActivateNetwork = needCloseButton ? 0 : -1;
        snTargetNetwork = -1;
        snInit = true;
    }

    /**
     * Re-entry path for images already loaded by initLockedImage; it only re-measures the canvas,
     * lays out, restarts the slide-in and resets focus.
     */
    public static final void init( final MIDlet midlet ) {
        if (!snLockedImage || snImageData == null || SocialNetworks.snButtons == null) {
            return;
        }
        if (snSocialNetworks == null) {
            return;
        }
        snJustClose = false;

        snMainPointer = midlet;
        if (midlet == null) {
            return;
        }

        snMainCanvas = (Canvas) Display.getDisplay(midlet).getCurrent();
        snMainCanvasWidth = snMainCanvas.getWidth();
        snMainCanvasHeight = snMainCanvas.getHeight();

        calcButtonPos();
        prepareMove(SN_MOVE_TYPE_FROM_TOP, true);
        snActivateNetwork = needCloseButton ? 0 : -1;
        snTargetNetwork = -1;
        snInit = true;
    }

    public static final void init( final MIDlet midlet, final String title ) {
        setTitle(title);
        init(midlet);
    }

    /**
     * A forced call, or any call without locked images, drops the id list, images and buttons.
     * Otherwise they survive for the next init(midlet). The MIDlet and canvas references are
     * always released.
     */
    public static final void deinit( final boolean force ) {
        if (!snLockedImage || force) {
            snSocialNetworks = null;
            snImageData = null;
            snButtons = null;
        }
        snMainPointer = null;
        snMainCanvas = null;
        System.gc();
        try {
            Thread.sleep(5);
        } catch (final Exception e) {
        }

        snInit = false;
        snJustClose = false;
    }

    /**
     * The title must not be null, because urlEncode reads its length.
     */
    public static final void setTitle( final String title ) {
        snGameTitle = urlEncode(title);
        plainGameTitle = title;
    }

    /**
     * Sole place that can turn the feature on; the two base addresses are later used by setAchUrl
     * and setRecordUrl.
     */
    public static final void setEnable( final boolean enable, final String snAchUrl, final String snRecordUrl ) {
        snEnable = enable;
        snGameUrlAch = snAchUrl;
        snGameUrlRecord = snRecordUrl;
    }

    /**
     * Appends the id and the language parameter to the base; with base B, id 12 and language "en"
     * the result is B12&lang=en.
     */
    public static final void setAchUrl( final int typeID ) {
        snGameUrl = snGameUrlAch + typeID + getLangParam();
    }

    public static final void setRecordUrl( final int typeID ) {
        snGameUrl = snGameUrlRecord + typeID + getLangParam();
    }

    /**
     * Runs once per frame. It takes a stylus snapshot, then handles stylus or key selection only
     * while no slide is running, then clears the key flags and advances the slide. It returns -1
     * while working, or the code from processClick when a choice completes.
     */
    public static final int process() {
        if (!isInit()) {
            return SN_P_STATE_NO_INIT;
        }
        getStylusParam();
        processGame();
        if (snState == SN_STATE_NONE) {
            // A press both focuses and arms the button under the pointer, or sets both to -1 when
            // the press misses every button.
            if (stState == ST_PRESSED) {
                snActivateNetwork = snTargetNetwork = getPressedPos(stX, stY);
            } else if (stState == ST_DRAGGED) {
                // Dragging off the armed button disarms it, and dragging back does not re-arm it,
                // because the target stays -1.
                snActivateNetwork = getPressedPos(stX, stY);
                if (snActivateNetwork != snTargetNetwork) {
                    snTargetNetwork = -1;
                }
            } else if (stState == ST_RELEASED && stLastState != ST_RELEASED) {
                if (snTargetNetwork != -1) {
                    // A click needs the release on the same button as the press. The close button
                    // does not click here; it starts the slide-out, and processClick runs when
                    // that slide ends.
                    if (getPressedPos(stX, stY) == snTargetNetwork) {
                        snActivateNetwork = -1;
                        if (snButtons[snTargetNetwork][SN_B_SOCIAL_ID] != SN_CLOSE) {
                            return processClick();
                        } else {
                            prepareMove(snMoveType, false);
                        }
                    } else {
                        snActivateNetwork = -1;
                        snTargetNetwork = -1;
                    }
                } else {
                    snActivateNetwork = -1;
                    snTargetNetwork = -1;
                }
            } else {
                // Keys take two frames: fire arms the focused button, releasedKey clears fire, and
                // on the next frame the armed index equals the focused one, so it clicks.
                if (fire && snActivateNetwork != -1) {
                    snTargetNetwork = snActivateNetwork;
                } else {
                    if ((!fire && (snActivateNetwork == snTargetNetwork)) && (snActivateNetwork != -1)) {
                        if (snButtons[snTargetNetwork][SN_B_SOCIAL_ID] != SN_CLOSE) {
                            return processClick();
                        } else {
                            prepareMove(snMoveType, false);
                        }
                    } else {
                        // When nothing is focused or armed, both are -1 and equal, so navigation
                        // runs. left from -1 goes to the last button and right goes to 0. With
                        // three buttons, left from 0 wraps to 2.
                        if (left) {
                            --snActivateNetwork;
                            if (snActivateNetwork < 0) {
                                snActivateNetwork = snButtons.length - 1;
                            }
                        } else if (right) {
                            ++snActivateNetwork;
                            if (snActivateNetwork > snButtons.length - 1) {
                                snActivateNetwork = 0;
                            }
                        }
                    }
                }
            }
        }
        // Clearing here means each setKey press acts on a single frame, even if the key is still
        // held.
        releasedKey();
        // Each frame moves every button in the active range by snVelocity. A button that passes
        // its END_Y is snapped onto it, so it ends exactly in place. The slide state ends when the
        // button at the far end of the range arrives.
        if (snState == SN_STATE_MOVE && snMoveType == SN_MOVE_TYPE_FROM_TOP) {
            if (snMoveInc > 0) {
                for (int i = 0; i < snMoveCurrButton + 1; i++) {
                    snButtons[i][SN_B_Y] += snVelocity;
                    if (snMoveComes && (snVelocity > 0 && snButtons[i][SN_B_Y] > snButtons[i][SN_B_END_Y] || snVelocity < 0 && snButtons[i][SN_B_Y] < snButtons[i][SN_B_END_Y])) {
                        snButtons[i][SN_B_Y] = snButtons[i][SN_B_END_Y];
                        if (i == snButtons.length - 1) {
                            snState = SN_STATE_NONE;
                        }
                    } else if (!snMoveComes && (snVelocity < 0 && snButtons[i][SN_B_Y] < snButtons[i][SN_B_END_Y] || snVelocity > 0 && snButtons[i][SN_B_Y] > snButtons[i][SN_B_END_Y])) {
                        // Once the slide-out finishes, processClick sees the armed close button
                        // and closes the panel.
                        if (i == snMoveCurrButton) {
                            snState = SN_STATE_NONE;
                            snMainCanvas.repaint();
                            return processClick();
                        }
                    }
                }
            } else {
                for (int i = snButtons.length - 1; i >= snMoveCurrButton; i--) {
                    snButtons[i][SN_B_Y] += snVelocity;
                    if (snMoveComes && (snVelocity > 0 && snButtons[i][SN_B_Y] > snButtons[i][SN_B_END_Y] || snVelocity < 0 && snButtons[i][SN_B_Y] < snButtons[i][SN_B_END_Y])) {
                        snButtons[i][SN_B_Y] = snButtons[i][SN_B_END_Y];
                        if (i == 0) {
                            snState = SN_STATE_NONE;
                        }
                    } else if (!snMoveComes && (snVelocity < 0 && snButtons[i][SN_B_Y] < snButtons[i][SN_B_END_Y] || snVelocity > 0 && snButtons[i][SN_B_Y] > snButtons[i][SN_B_END_Y])) {
                        snButtons[i][SN_B_Y] = snButtons[i][SN_B_END_Y];
                        if (i == 0) {
                            snState = SN_STATE_NONE;
                            snMainCanvas.repaint();
                            return processClick();
                        }
                    }
                }
            }
            // The range bound moves by snMoveInc and is clamped into 0..length-1.
            snMoveCurrButton += snMoveInc;
            if (snMoveCurrButton >= snButtons.length) {
                snMoveCurrButton = snButtons.length - 1;
            } else if (snMoveCurrButton < 0) {
                snMoveCurrButton = 0;
            }
        }
        return -1;
    }

    /**
     * For a normal button it builds the share address and opens it. An address that cannot be
     * built returns 7 for the SN_UCRAFT button and -1 otherwise. A close button, reached after the
     * slide-out, deinitializes and returns SN_P_STATE_CLOSE.
     */
    private static final int processClick() {
        if (!snJustClose && (snTargetNetwork == -1 || snButtons[snTargetNetwork][SN_B_SOCIAL_ID] != SN_CLOSE)) {
            // The SMS button opens no address here and returns SN_P_STATE_WORK.
            if (getSocialPos(SN_SMS, snSocialNetworks) == snTargetNetwork) {
                SocialNetworks.getSocialPos(SN_SMS, snSocialNetworks);
            } else {
                Statistic.incSocialStatistic(snButtons[snTargetNetwork][SN_B_SOCIAL_ID]);
                final String s = getSocialURL(snButtons[snTargetNetwork][SN_B_SOCIAL_ID]);
                // The target is cleared before returning, so the same click cannot fire again on
                // the next frame.
                final int clicked = snTargetNetwork;
                snTargetNetwork = -1;
                if (s == null) {
                    return getSocialPos(SN_UCRAFT, snSocialNetworks) == clicked ? SN_P_STATE_CALL_UCRAFT : SN_P_STATE_WORK;
                }
                // Under MIDP, platformRequest returns true when the MIDlet must exit before the
                // request is served, so only then is the MIDlet destroyed.
                if (!platformRequest(s)) {
                    return SN_P_STATE_WORK;
                }
                snMainPointer.notifyDestroyed();
            }

            return SN_P_STATE_WORK;
        }
        deinit(false);
        return SN_P_STATE_CLOSE;
    }

    /**
     * Any exception while drawing is swallowed, for example from null button entries left by a
     * failed load.
     */
    public static final void draw( final Graphics g ) {
        if (!SocialNetworks.isInit()) {
            return;
        }
        try {
            for (int i = 0; i < snButtons.length; i++) {
                drawButton(g, snButtons[i], i);
            }
        } catch (final Exception e) {
        }
    }

    /**
     * Alternative layout with one row near the bottom edge and equal gaps at both ends and between
     * buttons. For example, canvas width 240 and three 40-pixel buttons give allW 120, delta
     * (240-120)/4 = 30, x = 0 + 30, and button centers at 50, 120 and 190.
     */
    public static final void mg_calcButton() {
        int elemW = 0;
        int maxH = 0;
        int allW = 0;
        maxW = 0;

        for (int i = 0; i < snButtons.length; i++) {
            elemW = snButtons[i][SN_B_W];
            allW += elemW;
            if (elemW > maxW) {
                maxW = elemW;
            }
            if (snButtons[i][SN_B_H] > maxH) {
                maxH = snButtons[i][SN_B_H];
            }
        }
        // Row top sits one and a quarter tallest-button heights above the bottom edge.
        final int y = snMainCanvasHeight - maxH - ((maxH >> 2));
        final int delta = (snMainCanvasWidth - allW) / (snSocialNetworks.length + 1);

        int x = (snMainCanvasWidth - (allW + delta * (snSocialNetworks.length + 1))) >> 1;
        x += delta;

        for (int i = 0; i < snButtons.length; i++) {
            snButtons[i][SN_B_X] = x + (snButtons[i][SN_B_W] >> 1);
            snButtons[i][SN_B_Y] = y;
            x += snButtons[i][SN_B_W] + delta;
        }
    }

    /**
     * The step is 1/20 of the canvas width per frame: with width 240 it is -12 sliding in and +12
     * sliding out. Sliding in records the laid-out position as the end and starts every button
     * just below the bottom edge. Sliding out aims just below the bottom edge.
     */
    public static final void mg_prepareMove( final int moveType, final boolean comes ) {
        snMoveType = moveType;
        snMoveComes = comes;

        snVelocity = -snMainCanvasWidth / 20;

        if (!comes) {
            snVelocity = -snVelocity;
        }

        if (snMoveType == SN_MOVE_TYPE_FROM_TOP) {
            for (int i = 0; i < snButtons.length; i++) {
                if (snMoveComes) {
                    snButtons[i][SN_B_END_X] = snButtons[i][SN_B_X];
                    snButtons[i][SN_B_END_Y] = snButtons[i][SN_B_Y];
                } else {
                    snButtons[i][SN_B_END_X] = snButtons[i][SN_B_X];
                    snButtons[i][SN_B_END_Y] = snMainCanvasHeight + snButtons[i][SN_B_H];
                }
            }
            // This runs after END_Y is recorded, so the laid-out Y is kept before it is
            // overwritten.
            for (int i = 0; i < snButtons.length; i++) {
                if (snMoveComes) {
                    snButtons[i][SN_B_Y] = snMainCanvasHeight + snButtons[i][SN_B_H];
                }
            }

            if (snMoveComes) {
                snMoveCurrButton = snButtons.length - 1;
            } else {
                snMoveCurrButton = 0;
            }
            // With several buttons sliding in, the bound starts at the last index and snMoveInc is
            // +1, so the whole range moves at once. A single button or a slide-out gives -1, which
            // takes the other loop.
            snMoveInc = snMoveCurrButton == 0 ? -1 : 1;
        }
        snState = SN_STATE_MOVE;
    }

    /**
     * Closes the panel only when no button is armed.
     */
    public static final void mg_process_click() {
        if (snTargetNetwork == -1) {
            deinit(false);
        }
    }

    /**
     * Sets the window offset, shifts every button left by d and puts all buttons on row ny.
     */
    public static final void ustanKnopXY( final int x, final int y, final int d, final int ny ) {
        // Later hit tests add this window offset, while drawing still uses the raw button
        // coordinates.
        winX = x;
        winY = y;
        for (int i = 0; i < SocialNetworks.snButtons.length; i++) {
            SocialNetworks.snButtons[i][SN_B_X] -= d;
            SocialNetworks.snButtons[i][SN_B_Y] = ny;
            SocialNetworks.snButtons[i][SN_B_END_X] = SocialNetworks.snButtons[i][SN_B_X];
            snButtons[i][SN_B_END_Y] = ny;
        }
        // Restarts the slide-in from below the screen up to row ny and resets focus as init does.
        prepareMove(SN_MOVE_TYPE_FROM_TOP, true);
        snActivateNetwork = needCloseButton ? 0 : -1;
        snTargetNetwork = -1;
    }

    /**
     * Size comes from the normal image of the first list entry with this id, so that image must be
     * loaded. X and Y are filled in later by a layout pass.
     */
    private static final int[] addButton( final int socialIndex ) {
        final int pos = getSocialPos(socialIndex, snSocialNetworks);
        final int[] button = new int[SN_B_DATA_SIZE];
        button[SN_B_SOCIAL_ID] = socialIndex;
        button[SN_B_W] = snImageData[pos].getWidth();
        button[SN_B_H] = snImageData[pos].getHeight();
        return button;
    }

    /**
     * A landscape or square canvas gets a row with its top at mid-height; a portrait canvas gets a
     * column centered horizontally. Gaps start at a quarter of the largest width or height and
     * shrink, down to negative overlap, when the set would not fit. For example, width 320 and
     * four 60-pixel buttons give delta 15, x = (320-285)>>1 = 17, and centers 47, 122, 197 and
     * 272.
     */
    private static final void calcButtonPos() {
        int elemW = 0;
        int maxH = 0;
        int allW = 0;
        int allH = 0;
        maxW = 0;

        for (int i = 0; i < snButtons.length; i++) {
            elemW = snButtons[i][SN_B_W];
            allW += elemW;
            allH += snButtons[i][SN_B_H];
            if (elemW > maxW) {
                maxW = elemW;
            }
            if (snButtons[i][SN_B_H] > maxH) {
                maxH = snButtons[i][SN_B_H];
            }
        }
        if (snMainCanvasWidth >= snMainCanvasHeight) {
            int delta = maxW >> 2;

            if (((snMainCanvasWidth - (allW + delta * (snSocialNetworks.length - 1))) >> 1) < 0) {
                // Integer division truncates toward zero: width 200 with allW 240 and four buttons
                // gives -40/3 = -13, so the buttons overlap by 13 pixels.
                delta = (snMainCanvasWidth - allW) / (snSocialNetworks.length - 1);
            }

            int x = (snMainCanvasWidth - (allW + delta * (snSocialNetworks.length - 1))) >> 1;
            final int y = snMainCanvasHeight >> 1;

            for (int i = 0; i < snButtons.length; i++) {
                snButtons[i][SN_B_X] = x + (snButtons[i][SN_B_W] >> 1);
                snButtons[i][SN_B_Y] = y;
                x += snButtons[i][SN_B_W] + delta;
            }
        } else {
            int delta = maxH >> 2;

            if (((snMainCanvasHeight - (allH + delta * (snSocialNetworks.length - 1))) >> 1) < 0) {
                delta = (snMainCanvasHeight - allH) / (snSocialNetworks.length - 1);
            }

            int y = (snMainCanvasHeight - (allH + delta * (snSocialNetworks.length - 1))) >> 1;
            final int x = snMainCanvasWidth >> 1;

            for (int i = 0; i < snButtons.length; i++) {
                snButtons[i][SN_B_X] = x;
                snButtons[i][SN_B_Y] = y + (snButtons[i][SN_B_H] >> 1);
                y += snButtons[i][SN_B_H] + delta;
            }
        }
    }

    /**
     * num is the button index, compared with the focus index to pick the highlighted image when
     * one is loaded.
     */
    private static final void drawButton( final Graphics g, final int[] coords, final int num ) {
        final int pos = getSocialPos(coords[SN_B_SOCIAL_ID], snSocialNetworks);
        if (pos == -1) {
            return;
        }
        if (snActivateNetwork == num && snImageData[snSocialNetworks.length + pos] != null) {
            g.drawImage(snImageData[pos + snSocialNetworks.length], coords[SN_B_X], coords[SN_B_Y], Graphics.HCENTER | Graphics.TOP);
        } else {
            g.drawImage(snImageData[pos], coords[SN_B_X], coords[SN_B_Y], Graphics.HCENTER | Graphics.TOP);
        }
    }

    private static final boolean inButton( final int[] coords, final int x, final int y ) {
        // Strict comparisons leave the edges outside. With X 50, W 40 and winX 0, only x from 31
        // to 69 hits, and y must lie strictly between the top Y and Y+H.
        return (x < winX + coords[SN_B_X] + (coords[SN_B_W] >> 1) && winX + coords[SN_B_X] - (coords[SN_B_W] >> 1) < x) && (y < winY + coords[SN_B_Y] + coords[SN_B_H] && winY + coords[SN_B_Y] < y);
    }

    /**
     * Overlapping buttons resolve to the lowest index; -1 means the point missed every button.
     */
    private static final int getPressedPos( final int x, final int y ) {
        for (int i = 0; i < snButtons.length; i++) {
            if (inButton(snButtons[i], x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * mode is a button index; a missing list or entry yields 0.
     */
    public static final int getButtonHeight( final int mode ) {
        if (snButtons == null || mode >= snButtons.length || snButtons[mode] == null) {
            return 0;
        }
        return snButtons[mode][SN_B_H];
    }

    private static final String getVkontakteURL() {
        return (SN_URL_VKONTAKTE + urlEncode(snGameUrl));
    }

    private static final String getFacebookURL() {
        return (SN_URL_FACEBOOK + urlEncode(snGameUrl));
    }

    /**
     * Builds the message as raw title, a space and the game address without its query. It then
     * adds the three tags in order while the message stays at most 136 characters. With a
     * 120-character message, the 13-character first tag fits (133) and the 8-character second one
     * does not (141), so adding stops there. The whole message is encoded once.
     */
    private static final String getTwitterURL() {
        final String tags[] = {" #studiogames", " #gaming", " #android"};
        String msg = plainGameTitle + " ";
        final int index = snGameUrl.indexOf("?");
        String url = (index == -1) ? snGameUrl : snGameUrl.substring(0, index);
        msg += url;

        for (int i = 0; i < 3 && (msg + tags[i]).length() <= 136; ++i) {
            msg += tags[i];
        }

        return (SN_URL_TWITTER + urlEncode(msg));
    }

    private static final String getMailURL() {
        return (SN_URL_MAIL + urlEncode(snGameUrl));
    }

    /**
     * Returns the span from the leftmost left edge to the rightmost right edge, plus maxW. -1
     * marks a bound not yet set. Centers 47 to 272 with width 60 give 17 to 302, so 285 + 60 =
     * 345.
     */
    public static final int getButtonsW() {
        if (!isInit()) {
            return 0;
        }
        int maxX = -1;
        int minX = -1;

        for (int i = 0; i < snButtons.length; i++) {
            if (getSocialPos(snButtons[i][SN_B_SOCIAL_ID], snSocialNetworks) == -1) {
                continue;
            }
            if (minX >= 0) {
                if (minX > (snButtons[i][SN_B_X] - (snButtons[i][SN_B_W] >> 1))) {
                    minX = snButtons[i][SN_B_X] - (snButtons[i][SN_B_W] >> 1);
                }
            } else {
                minX = snButtons[i][SN_B_X] - (snButtons[i][SN_B_W] >> 1);
            }
            if (maxX >= 0) {
                if (maxX < (snButtons[i][SN_B_X] + (snButtons[i][SN_B_W] >> 1))) {
                    maxX = snButtons[i][SN_B_X] + (snButtons[i][SN_B_W] >> 1);
                }
            } else {
                maxX = snButtons[i][SN_B_X] + (snButtons[i][SN_B_W] >> 1);
            }
        }
        if (minX == -1 || maxX == -1) {
            return 0;
        }
        return maxX - minX + maxW;
    }

    private static final String getBuzzURL() {
        return (SN_URL_BUZZ + urlEncode(snGameUrl));
    }

    /**
     * Empty when no language is set, so the built addresses then end right after the id.
     */
    private static final String getLangParam() {
        if (snCureLang == null) {
            return "";
        }

        return ("&lang=" + SocialNetworks.snCureLang);
    }

    /**
     * Requires both the enable switch and a completed init.
     */
    public static final boolean isInit() {
        if (!SocialNetworks.isEnable()) {
            return false;
        }
        return snInit;
    }

    public static final boolean isEnable() {
        return snEnable;
    }

    private static final void prepareMove( final int type, final boolean comes ) {
        SocialNetworks.mg_prepareMove(type, comes);
    }

    /**
     * SMS, SN_UCRAFT, SN_CLOSE and unknown ids all yield null, which processClick handles as no
     * address.
     */
    private static final String getSocialURL( final int socialType ) {
        String url = null;

        switch (socialType) {
        case SN_SMS:
            url = null;
            break;
        case SN_VKONTAKTE:
            url = getVkontakteURL();
            break;
        case SN_FACEBOOK:
            url = getFacebookURL();
            break;
        case SN_TWITTER:
            url = getTwitterURL();
            break;
        case SN_MAIL:
            url = getMailURL();
            break;
        case SN_BUZZ:
            url = getBuzzURL();
            break;
        case SN_ODNOKLASSNIKI:
            url = SN_URL_ODNOKLASSNIKI;
            break;
        }

        return url;
    }

    /**
     * Linear search returning the first matching index, or -1 when the id is absent.
     */
    private static final int getSocialPos( final int socialType, final int[] socialArray ) {
        for (int i = 0; i < socialArray.length; i++) {
            if (socialType == socialArray[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tries a .png resource first, then .jpg; returns null when both fail.
     */
    private static Image loadImage( final String imgName ) {
        Image img = null;

        try {
            img = Image.createImage(imgName + ".png");
        } catch (final Exception e) {
            try {
                img = Image.createImage(imgName + ".jpg");
            } catch (final Exception e1) {
            }
        }
        return img;
    }

    /**
     * Any exception from the request is reported as false, so processClick keeps the panel open.
     */
    private static boolean platformRequest( final String url ) {
        try {
            return snMainPointer.platformRequest(url);
        } catch (final Exception e) {
        }
        return false;
    }

    /**
     * Letters, digits and . - * _ ! pass through, a space becomes '+', and each other UTF-8 byte
     * is escaped. For example, "a b" gives "a+b", and U+00E9 gives "%C3%A9".
     */
    private static String urlEncode( final String url ) {
        final StringBuffer encoded = new StringBuffer();
        final byte[] data = getUTFBytes(url);

        for (int i = 0; i < data.length;) {
            final byte b = data[i++];
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || (b == '.') || (b == '-') || (b == '*') || (b == '_') || (b == '!')) {
                encoded.append((char) b);
            } else if (b == ' ') {
                encoded.append('+');
            } else if (b < 0x80) {
                // every byte value lands here, so each UTF-8 byte is percent-encoded on its own
                appendHex(b, encoded);
            } else if (b < 0xe0) {
                final int code = b;
                appendHex(code, encoded);
                appendHex(data[i++], encoded);
            } else if (b < 0xf0) {
                final int code = b;
                appendHex(code, encoded);
                appendHex(data[i++], encoded);
                appendHex(data[i++], encoded);
            }
        }

        return encoded.toString();
    }

    private static void appendHex( final int code, final StringBuffer encoded ) {
        // The masks use only the low eight bits, so a sign-extended negative byte still yields two
        // digits: 0xC3 gives "%C3".
        encoded.append('%').append(hexChar[(code & 0xF0) >> 4]).append(hexChar[code & 0x0F]);
    }

    /**
     * NUL is written as two bytes and each UTF-16 char above 0x7FF as three, including each
     * surrogate half. The buffer size comes from utf8Length, so both methods must classify chars
     * the same way.
     */
    private static byte[] getUTFBytes( final String input ) {
        final int len = input.length();
        final byte[] buf = new byte[utf8Length(input, 0, len)];
        int i = 0;

        for (int j = 0; j < len; j++) {
            final int c = input.charAt(j);

            if ((c >= 0x0001) && (c <= 0x007F)) {
                buf[i++] = (byte) c;
            } else if ((c == 0x0000) || ((c >= 0x0080) && (c <= 0x07FF))) {
                buf[i++] = (byte) (0xC0 | (0x1F & (c >> 6)));
                buf[i++] = (byte) (0x80 | (0x3F & c));
            } else {
                buf[i++] = (byte) (0xE0 | (0x0F & (c >> 12)));
                buf[i++] = (byte) (0x80 | (0x3F & (c >> 6)));
                buf[i++] = (byte) (0x80 | (0x3F & c));
            }
        }
        return buf;
    }

    private static int utf8Length( final String input, int start, final int end ) {
        int utfLen = 0;
        for (; start < end; start++) {
            final int c = input.charAt(start);

            if ((c >= 0x0001) && (c <= 0x007F)) {
                utfLen++;
            } else if (c > 0x07FF) {
                utfLen += 3;
            } else {
                utfLen += 2;
            }
        }
        return utfLen;
    }

    /**
     * Stores the latest pointer event for getStylusParam. After a press, a drag of under 10 pixels
     * on both axes is ignored. From AFTER_PRESSED, a larger drag falls through and is stored as a
     * drag. For example, after a press at (100,100), a drag to (105,104) is dropped, while one to
     * (112,100) counts.
     */
    public static final void setStylusState( final int x, final int y, final int state ) {
        switch (stCurrState) {
        case SocialNetworks.ST_AFTER_PRESSED:
            if (state == ST_DRAGGED) {
                final int dx = x - stCurrX;
                final int dy = y - stCurrY;
                if (Math.abs(dx) < 10 && Math.abs(dy) < 10) {
                    return;
                }
            }
        case SocialNetworks.ST_NONE:
            stCurrX = x;
            stCurrY = y;
            stCurrState = state;
            break;
        case SocialNetworks.ST_RELEASED:
            stCurrX = x;
            stCurrY = y;
            // A drag arriving right after a release is stored as a fresh press.
            if (state == ST_DRAGGED) {
                stCurrState = ST_PRESSED;
            } else {
                stCurrState = state;
            }
            break;
        case SocialNetworks.ST_PRESSED:
            if (state == ST_DRAGGED) {
                final int dx = x - stCurrX;
                final int dy = y - stCurrY;
                if (Math.abs(dx) < 10 && Math.abs(dy) < 10) {
                    return;
                }
            }
            stCurrX = x;
            stCurrY = y;
            // A large drag during an unconsumed press is kept as a press at the new point, so
            // process re-arms whichever button lies there.
            if (state == ST_DRAGGED) {
                stCurrState = ST_PRESSED;
            } else {
                stCurrState = state;
            }
            break;
        case SocialNetworks.ST_DRAGGED:
            stCurrX = x;
            stCurrY = y;
            if (state == ST_PRESSED) {
                stCurrState = ST_DRAGGED;
            } else {
                stCurrState = state;
            }
            break;
        }
    }

    /**
     * Arrow game actions and keypad 4, 6, 2, 8 and 5 are both accepted. It returns false for other
     * keys, or when not initialized, so the host can handle those itself.
     */
    public static final boolean setKey( final int keyCode, final boolean pressed, final Canvas c ) {
        if (!isInit()) {
            return false;
        }
        preKey = key;
        key = keyCode;
        final int keyAction = c.getGameAction(keyCode);
        boolean accepted = true;

        if (keyAction == Canvas.LEFT || key == Canvas.KEY_NUM4) {
            left = pressed;
        } else if (keyAction == Canvas.RIGHT || key == Canvas.KEY_NUM6) {
            right = pressed;
        } else if (keyAction == Canvas.UP || key == Canvas.KEY_NUM2) {
            up = pressed;
        } else if (keyAction == Canvas.DOWN || key == Canvas.KEY_NUM8) {
            down = pressed;
        } else if (keyAction == Canvas.FIRE || key == Canvas.KEY_NUM5) {
            fire = pressed;
        } else {
            accepted = false;
        }
        return accepted;
    }

    private static final void getStylusParam() {
        if (stState != ST_NONE) {
            stX = stCurrX;
            stY = stCurrY;
        } else {
            stX = stCurrX;
            stY = stCurrY;
        }
        // With no new event, the previous stState stays in force; a stale release sets stLastState
        // to RELEASED so it is not acted on again.
        if (stCurrState == ST_NONE || stCurrState == ST_AFTER_PRESSED) {
            if (stState == ST_RELEASED) {
                stLastState = stState;
            }
            return;
        }

        stLastState = stState;

        switch (stCurrState) {
        case SocialNetworks.ST_RELEASED:
            stState = ST_RELEASED;
            break;
        case SocialNetworks.ST_PRESSED:
            stState = ST_PRESSED;
            break;
        case SocialNetworks.ST_DRAGGED:
            stState = ST_DRAGGED;
            break;
        }

        // A consumed release empties the slot, and a consumed press becomes AFTER_PRESSED, so
        // small drags after it are filtered.
        if (stCurrState == ST_RELEASED) {
            stCurrState = ST_NONE;
        }
        if (stCurrState == ST_PRESSED) {
            stCurrState = ST_AFTER_PRESSED;
        }
    }

    private static final void releasedKey() {
        up = down = left = right = fire = false;
    }

    public static final int ST_NONE = -1;

    public static final int ST_PRESSED = 1;

    public static final int ST_CORRECT_PRESSED = 10;

    public static final int ST_RELEASED = 0;

    public static final int ST_DRAGGED = 2;

    /**
     * Marks a press that getStylusParam has already passed on to process.
     */
    public static final int ST_AFTER_PRESSED = -2;

    private static int stCurrX, stCurrY;

    private static int stLastState;

    /**
     * stCurrState is written by setStylusState; stState and stLastState are the per-frame view
     * that process reads.
     */
    private static int stCurrState = ST_NONE;

    private static int stX, stY, stState = ST_NONE;

    private static void processGame() {
    }

    /**
     * Returns a display label for ids 0 to 6 and a fallback label for any other id, including
     * SN_CLOSE.
     */
    private static String getSocialName( final int socialId ) {
        String name = "UNKNOW SOCIAL";

        switch (socialId) {
        case 0:
            name = "SMS";
            break;
        case 1:
            name = "VKONTAKTE";
            break;
        case 2:
            name = "FACEBOOK";
            break;
        case 3:
            name = "TWITTER";
            break;
        case 4:
            name = "MAIL MY WORLD";
            break;
        case 5:
            name = "GOOGLE BUZZ";
            break;
        case 6:
            name = "ODNOKLASSNIKI";
            break;
        }

        return name;
    }

}
