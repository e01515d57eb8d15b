/*
 * Shows an on-screen keyboard for typing a name of up to eight capital letters, and takes input
 * from both keys and touches. The constructor reads button rectangles from animation rectangle
 * sets, derives inset touch areas and centre points from them, and places the window centred
 * horizontally at the bottom of the parent. Every handler uses the same button indices: 0 to 25
 * are A to Z, 26 deletes, 27 submits through enter(), and 28 and 29 switch tab. Keys move a cursor
 * between button centres, while touches show a letter tip on press or drag and commit only on
 * release.
 */
package com.jalrorel.game.free.montezuma2;

import java.lang.reflect.Array;

public class KeyboardWnd extends Window {

    /**
     * Animation id whose rectangle sets and frames supply the glass, tabs, keys, tip and text
     * areas.
     */
    private int           nAnim;
    private int[][]       buttons;
    /**
     * Hit areas for Loader.downTouch, each button rectangle shrunk by 10 on every side so touches
     * close to a key's edge miss it.
     */
    private int[][]       touch;
    /**
     * Centre of each button; the cursor is drawn here and GameUtil.getNearPoint moves between
     * these points.
     */
    private int[][]       cursorPoints;
    /**
     * selected is the touched button or -1, tip is the letter index shown enlarged above its key
     * or -1, and cursorPos is the button index under the keyboard cursor.
     */
    private int           selected, tip, cursorPos;
    private int[][]       textRect;
    private int           tipOfsX, tipOfsY;
    private int           textOfsX, textOfsY;

    /**
     * Typed text, only letters A to Z, at most MAX_NAME characters; starts empty.
     */
    public String         name;

    /**
     * Counter advanced by process() that drives the cursor blink.
     */
    private int           frame;

    // configurable:
    private final int     MAX_NAME  = 8;
    /**
     * Extra shift applied to frame before picking the cursor frame; larger values slow the blink.
     */
    private int           frameDiv  = 1;

    // tabs
    public int            tab;

    public KeyboardWnd
   (
        GameScreen iParent,
        int        iAnim,
        int        iBGAnim
    )
    {
        // win
        super
        (
            iParent,
            0,
            0,
            null,
            null,
            -1,
            iBGAnim
        );

        // анимация, добавляем контролы
        int[][] rect = Loader.getAnimationRect( iAnim, 7 );

        Width = rect[0][2];
        Height = rect[0][3];
        // Halving the spare width centres the window; y puts its bottom edge on the parent's
        // bottom edge.
        x = (iParent.getWidth() - Width) >> 1;
        y = iParent.getHeight() - Height;

        // keyboard begin
        buttons = Loader.getAnimationRect( iAnim, 0 );

        int nbButtons = buttons.length;
        touch = new int[nbButtons][4];
        cursorPoints = new int[nbButtons][2];
        // Each button row is read as left, top, right, bottom: a button 0,0,60,60 gets touch area
        // 10,10,50,50 and cursor point 30,30.
        for ( int i = 0; i < nbButtons; ++i )
        {
            // touchpad
            touch[i][0] = buttons[i][0] + 10;
            touch[i][1] = buttons[i][1] + 10;
            touch[i][2] = buttons[i][2] - 10;
            touch[i][3] = buttons[i][3] - 10;
            // cursor
            cursorPoints[i][0] = buttons[i][0] + ((buttons[i][2] - buttons[i][0]) >> 1);
            cursorPoints[i][1] = buttons[i][1] + ((buttons[i][3] - buttons[i][1]) >> 1);
        }
        // keyboard end

        // text
        textRect = Loader.getAnimationRect( iAnim, 8 );

        // tip buttons
        rect = Loader.getAnimationRect( iAnim, 9 );

        // Centres the tip graphic over a key using button 0's width for every key; tipOfsY lifts
        // it by the tip rectangle's bottom value so it sits above the key.
        tipOfsX = ((buttons[0][2] - buttons[0][0]) >> 1) -
            ((rect[0][2] - rect[0][0]) >> 1);
        tipOfsY = -rect[0][3];
        // text
        textOfsX = rect[1][0] + ((rect[1][2] - rect[1][0]) >> 1);
        // Centre of the tip's text rectangle, relative to the tip graphic's origin.
        textOfsY = rect[1][1] + ((rect[1][3] - rect[1][1]) >> 1);

        nAnim = iAnim;
        name = "";
        // -1 means no button is pressed, released or tipped.
        selected = released = tip = -1;
    }

    /**
     * Draws in layers: glass, active tab, 26 letter keys, delete and enter keys, the typed name,
     * the tip, then the blinking cursor when the device is not touch-driven.
     */
    public void paintUI()
    {
        // glass
        Loader.drawAnimation( nAnim, 1, 0, 0 );
        // tabs
        Loader.drawAnimation( nAnim, 2 + tab, 0, 0 );
        int[] rect;

        int textX, textY;
        int btnX, btnY;

        // Label offset is half of button 0's size plus tuning values from dConst, applied to every
        // key.
        int offsetX = (buttons[0][2] - buttons[0][0]) >> 1;
        offsetX += dConst.var( 48 );
        int offsetY = (buttons[0][3] - buttons[0][1]) >> 1;
        offsetY += dConst.var( 49 );

        ImageFont[] fonts = Game.imgFnt;

        String str;

        // чарсы
        for ( int j = 0; j < 26; ++j )
        {
            // Letter for index j, e.g. j = 2 gives 'C'; addChar and the tip use the same mapping.
            str = "" + (char) (j + 'A');
            // button
            Loader.drawAnimation( nAnim, 4, buttons[j][0], buttons[j][1] );
            fonts[2].drawString
            (
                str,
                buttons[j][0] + offsetX,
                buttons[j][1] + offsetY,
                3
            );
        }

        // delete
        Loader.drawAnimation( nAnim, 4, buttons[26][0], buttons[26][1] );
        fonts[2].drawString
        (
            "[",
            buttons[26][0] + offsetX,
            buttons[26][1] + offsetY,
            3
        );

        // enter
        Loader.drawAnimation( nAnim, 5, buttons[27][0], buttons[27][1] );

        // text
        rect = textRect[0];
        // The name is drawn at the centre of the first text rectangle.
        textX = rect[0] + ((rect[2] - rect[0]) >> 1);
        textY = rect[1] + ((rect[3] - rect[1]) >> 1);
        fonts[0].drawString( name, textX, textY, 3 );

        // tip
        if ( tip >= 0 )
        {
            // tip is only set from letter keys, so it is 0 to 25 here and its letter is redrawn on
            // the tip graphic.
            str = "" + (char) (tip + 'A');
            btnX = buttons[tip][0] + tipOfsX;
            btnY = buttons[tip][1] + tipOfsY;
            Loader.drawAnimation( nAnim, 6, btnX, btnY );
            fonts[2].drawString
            (
                str,
                btnX + textOfsX,
                btnY + textOfsY,
                3
            );
        }

        // cursor
        if ( !Game.isTouch )
        {
            // With frameDiv 1 this is (frame >> 2) & 1, so the cursor frame flips every 4 frames:
            // frames 0-3 give type 0, frames 4-7 type 1.
            int type = (frame >> frameDiv) >> 1;
            type &= 1;
            Loader.drawAnimation
            (
                // anim id
                7,
                // type of cursor
                type,
                // x
                cursorPoints[cursorPos][0],
                // y
                cursorPoints[cursorPos][1]
            );
        }
    }

    public void process()
    {
        ++frame;
    }

    /**
     * Appends the letter for index iChar (0 is 'A') unless the name already holds MAX_NAME
     * characters; further letters are dropped.
     */
    private void addChar( int iChar )
    {
        if ( name.length() < MAX_NAME )
        {
            // add only letter
            name += ("" + (char) (iChar + 'A'));
        }
    }

    /**
     * Removes the last character; does nothing on an empty name.
     */
    public void delChar()
    {
        if ( name.length() > 0 )
        {
            name = name.substring( 0, name.length() - 1 );
        }
    }

    /**
     * An empty name is ignored. A name equal to another profile's name opens the bad-name window
     * and keeps this keyboard open; the current player's own slot is skipped, so its name can be
     * entered again. Otherwise the window closes with result 0.
     */
    public void enter()
    {
        if ( name.length() > 0 )
        {
            for(int id = 0; id < Game.profiles.length; id++) {
                if ( name.equals( Game.profiles[id].name ) && Game.playerNum != id ) {
                    showWindow(WND_BADNAME);
                    return;
                }
            }
            modalResult( 0 );
        }
    }

    static private final int WND_BADNAME = 2;

    /**
     * Opens a modal window with text keys T118 and T501, the array {104} and WND_BADNAME as its
     * id; any other value does nothing.
     */
    private void showWindow(int wndType) {
        if ( wndType == WND_BADNAME ) {
            GameView.showModal( new Window(
                        Game.heroes,
                        Width>>1, Height/3,
                        StringManager.getProperty("T118"),
                        StringManager.getProperty("T501"),
                        new int[] {104},
                        WND_BADNAME));
        }
    }

    /**
     * Converts the raw key with convertKey: 4 acts on the button under the cursor, 0 to 3 move the
     * cursor, and 6 submits directly. Every action except a cursor move vibrates.
     */
    public void keyPressed( int iKey )
    {
        int key = Gamelet.gameView.convertKey( iKey );

        // fire
        if ( key == 4 )
        {
            if ( cursorPos < 26 )
            {
                Game.vibrate();
                addChar( cursorPos );
            }
            else if ( cursorPos == 26 )
            {
                // delete
                Game.vibrate();
                delChar();
            }
            else if ( cursorPos == 27 )
            {
                // enter
                Game.vibrate();
                enter();
            }
            else if ( cursorPos == 28 )
            {
                Game.vibrate();
                tab = 0;
            }
            else if ( cursorPos == 29 )
            {
                Game.vibrate();
                tab = 1;
            }
        }
        else if
        (
            // directions
            key == 1 ||
            key == 0 ||
            key == 2 ||
            key == 3
        )
        {
            // All four directions get weight 1; the returned index becomes the new cursor
            // position.
            cursorPos = GameUtil.getNearPoint
            (
                cursorPos,
                key,
                cursorPoints,
                new int[] { 1, 1, 1, 1 }
            );
        } else if ( key == 6 ) {
            Game.vibrate();
            enter();
        }
    }

    // Touch events
    public void pointerPressed( int iX, int iY )
    {
        // Subtracts the window origin so hit-testing is window-local; a negative result means no
        // key was hit.
        selected = Loader.downTouch( touch, iX - x, iY - y );
        if ( selected >= 0 )
        {
            // Letters only show a tip and tabs switch at once, while delete and enter wait for the
            // release.
            if ( selected < 26 )
            {
                tip = selected;
            }
            else if ( selected == 28 )
            {
                tab = 0;
            }
            else if ( selected == 29 )
            {
                tab = 1;
            }
            Game.vibrate();
            Game.playSound( 0 );
        }
        // touched outside the buttons
        if ( tip >= 0 && selected < 0 )
        {
            // Touching outside every key hides a visible tip.
            tip = -1;
        }
    }

    /**
     * The tip follows the finger to whichever letter is under it, and a negative hit clears it;
     * selected changes too, so the release must match the last key dragged over.
     */
    public void pointerDragged( int iX, int iY )
    {
        selected = Loader.downTouch( touch, iX - x, iY - y );
        if ( selected < 26 )
        {
            tip = selected;
        }
    }

    /**
     * Commits only when the release lands on the button held in selected; a letter appends tip,
     * which equals selected at this point. Selection and tip are cleared afterwards in every case.
     */
    public void pointerReleased( int iX, int iY )
    {
        released = Loader.downTouch( touch, iX - x, iY - y );
        if ( released != selected )
        {
            released = -1;
        }
        if ( released >= 0 )
        {
            if ( released < 26 )
            {
                // add tiped char
                addChar( tip );
                tip = -1;
            }
            else if ( released == 26 )
            {
                // delete
                delChar();
            }
            else if ( released == 27 )
            {
                // enter
                enter();
            }
        }

        selected = -1;
        tip = -1;
    }
}
