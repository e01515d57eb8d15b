/*
 * Implements the GUI interface in two ways: form dialogs that take over the LCDUI display, and
 * overlay windows drawn with the game's own Graphics. For a message or select box, a Form is built
 * and wrapped in a Window thread. show() starts that thread, which makes the form current, polls
 * until close() or the back key ends it, passes the result to the close listener, and then
 * restores the screen it replaced. Async images are kept in DRAWABLES; onDraw paints them in the
 * order they were added, and touch and key events go to the newest first. Wait screens only adjust
 * the static iWaitScreens counter, and onDraw draws a spinner while that counter is above zero.
 */
package com.jalrorel.game.free.montezuma2;

import java.util.Vector;

/**
 * Реализация интерфейса GUI, использующая стандартные средства LCDUI
 */
public class DefaultGUI implements GUI {

    /** синхронизация операций show */
    private static final Object RUN_SYNC = new Object();
    /** MIDlet, для которого создаются окна */
    private MIDlet midlet = null;
    /** окна, в которых производится отрисовка и обработка событий средствами Graphics */
    private final Vector DRAWABLES = new Vector();
    /** ширина экрана */
    private int iScreenWidth = 0;
    /** высота экрана */
    private int iScreenHeight = 0;
    /** флаг сворачивания игры */
    private boolean bAppOnBackground = false;
    /** количество экранов ожидания */
    private static int iWaitScreens = 0;
    /** текущий угол вращения индикатора ожидания */
    private int waitScreenAngle = 0;
    /** экран тумана при сворачивании  */
    private static Image imgFog = null;

    /**
     * Bounds of the articles button as {left, right, top, bottom}, inclusive, as they are read by
     * onPointerEvent.
     */
    private static final int[] articlesButtonDim = {0, 0, 0, 0};
    /**
     * -1 means no articles button. Any other value makes onPointerEvent test touches only against
     * articlesButtonDim and makes isActive return true. Closing a TYPE_ARTICLES_BUTTON window
     * resets it to -1.
     */
    private static int articlesButtonQty = -1;
    /**
     * Called with null when a touch lands inside articlesButtonDim.
     */
    private static OnResultListener articlesButtonOnPressListener = null;
    /**
     * Called once with null when the articles button window closes, then cleared together with the
     * press listener.
     */
    private static OnResultListener articlesButtonListener = null;

    /** отображаемое в данный момент окно */
    private static Window currentWindow = null;

    /**
     * Создание
     * @param midlet MIDlet
     */
    public DefaultGUI(MIDlet midlet) {
        if (MidletAppConfig.DEBUG)
            Utils.debug_print("DefaultGUI.<init>", false);
        this.midlet = midlet;
    }

    @Override
    public WindowController showMessageBox(Label title, Label message, ButtonRu[] buttons, int defaultButtonIndex, OnResultListener onCloseListener) {

        Form form;
        // Stays null when there are no buttons. The window then has no CANCEL command, so the back
        // key cannot close it.
        Command commands[] = null;

        String strTitle = title == null ? null : title.text;
        String strMessage = message == null ? null : message.text;

        if (MidletAppConfig.DEBUG)
            Utils.debug_print("DefaultGUI.showMessageBox V2", false, new Object[]{strTitle, strMessage, buttons, defaultButtonIndex + "", onCloseListener});

        form = new Form(strTitle);

        if (strMessage != null)
            form.append(new StringItem(null, strMessage));

        if (buttons != null && buttons.length > 0) {

            int index;

            // Each button becomes a Command with priority index+1, so commandAction can get the
            // button index back as priority-1. Only the button at defaultButtonIndex is CANCEL,
            // which is the one the back key triggers. Example: buttons {Yes, No} with default 1
            // gives Yes as OK priority 1 and No as CANCEL priority 2; the back key then yields
            // Integer(1).
            commands = new Command[buttons.length];

            for (index = 0; index < buttons.length; index++)
                form.addCommand(commands[index] = new Command(buttons[index].text, index == defaultButtonIndex ? Command.CANCEL : Command.OK, index + 1));
        }

        Window wnd = new Window(Window.TYPE_MESSAGE_BOX, form, commands, null, onCloseListener);
        // Blocks until the window thread has started; run() makes the form current on that thread.
        wnd.show();

        return wnd;
    }

    @Override
    public WindowController showMessageBox(Label title, Label message, ButtonRu[] buttons, OnResultListener onCloseListener) {
        // A single button is made the default (index 0) so the back key can close the box. With
        // more buttons, or none, -1 matches no index, so no CANCEL command is created.
        return showMessageBox(title, message, buttons, buttons != null && buttons.length == 1 ? 0 : -1, onCloseListener);
    }

    @Override
    public WindowController showSelectBox(Label title, Label message, ButtonRu[] items, boolean isSingleChoice, ButtonRu okButton, ButtonRu cancelButton, OnResultListener onCloseListener) {

        Form form;
        Command commands[] = null;
        ChoiceGroup choiceItem = null;

        String strTitle = title == null ? null : title.text;
        String strMessage = message == null ? null : message.text;

        if (MidletAppConfig.DEBUG)
            Utils.debug_print("DefaultGUI.showSelectBox", false, new Object[]{strTitle, strMessage, items, isSingleChoice + "", okButton, cancelButton, onCloseListener});

        form = new Form(strTitle);

        if (strMessage != null)
            form.append(new StringItem(null, strMessage));

        if (items != null && items.length > 0) {
            // EXCLUSIVE gives one selection and MULTIPLE gives check boxes; this choice decides
            // the result type that commandAction returns.
            choiceItem = new ChoiceGroup(null, isSingleChoice ? ChoiceGroup.EXCLUSIVE : ChoiceGroup.MULTIPLE);
            form.append(choiceItem);
            for (int index = 0; index < items.length; index++)
                choiceItem.append(items[index].text, null);
            // Preselects the first item so a single-choice box always has a selected index when OK
            // is pressed.
            if (isSingleChoice)
                choiceItem.setSelectedIndex(0, true);
        }

        // OK goes into slot 0 and Cancel into the last slot. With only Cancel the array has length
        // 1, so Cancel lands in slot 0; with both it lands in slot 1.
        int buttonsQty = (okButton != null ? 1 : 0) + (cancelButton != null ? 1 : 0);
        if (buttonsQty > 0)
            commands = new Command[buttonsQty];

        if (commands != null) {

            if (okButton != null)
                commands[0] = new Command(okButton.text, Command.OK, 1);

            if (cancelButton != null)
                commands[commands.length - 1] = new Command(cancelButton.text, Command.CANCEL, 2);

            for (int index = 0; index < commands.length; index++)
                form.addCommand(commands[index]);
        }

        // The ChoiceGroup is passed as the window data so commandAction can read the selection. It
        // is null when there are no items.
        Window wnd = new Window(Window.TYPE_SELECT_BOX, form, commands, choiceItem, onCloseListener);
        wnd.show();

        return wnd;
    }

    @Override
    public WindowController showProfileManager(OnResultListener onCloseListener) {
        if (MidletAppConfig.DEBUG)
            Utils.debug_print("DefaultGUI.showProfileManager STUB", false, new Object[]{onCloseListener});
        // Creates no window and returns null, so callers get no controller here.
        return null;
    }

    @Override
    public WindowController showArticlesButton(int articles_qty, int posX, int posY, int prefferedWidth, int prefferedHeight, OnResultListener onPressListener, OnResultListener onCloseListener) {
        if (MidletAppConfig.DEBUG)
            Utils.debug_print("DefaultGUI.showNewsButton STUB", false, new Object[]{articles_qty + "", posX + "", posY + "", prefferedWidth + "", prefferedHeight + "", onPressListener, onCloseListener});
        // Creates no window and returns null. articlesButtonQty and the listeners stay unchanged.
        return null;
    }

    @Override
    public WindowController showWaitScreen(Label message, OnResultListener onCloseListener) {
        // The window is neither started nor added to DRAWABLES. Its constructor increments
        // iWaitScreens, so onDraw shows the spinner until close() on this controller decrements
        // the counter.
        Window wnd = new Window(Window.TYPE_WAIT_SCREEN, null, null, null, onCloseListener);
        return wnd;
    }

    @Override
    public WindowController showAnimation(AsyncImage img, int posX, int posY, int anchor, boolean boolRand, OnResultListener onCloseListener, OnResultListener onClickListener) {

        Window wnd;

        if (MidletAppConfig.DEBUG)
            Utils.debug_print("DefaultGUI.showAnimation(" + img + ", " + posX + ", " + posY + ", " + anchor + ", " + boolRand + ", " + onCloseListener + ", " + onClickListener + ")", false);

        // Identical to showAsyncImage apart from boolRand, which is not used.
        wnd = new Window(Window.TYPE_ASYNC_IMAGE, null, null, img, onCloseListener, onClickListener);
        // setPosition only fills pos_new. refresh() copies it to pos, which draw and the hit test
        // read, so the image appears at this position from the first frame.
        wnd.setPosition(posX, posY, anchor);
        wnd.refresh();
        // Added last, so it is drawn on top and gets touches first.
        addDrawable(wnd);

        return wnd;
    }

    public WindowController showAsyncImage(AsyncImage img, int posX, int posY, int anchor, OnResultListener onCloseListener, OnResultListener onClickListener) {

        Window wnd;

        if (MidletAppConfig.DEBUG)
            Utils.debug_print("DefaultGUI.showAsyncImage(" + img + ", " + posX + ", " + posY + ", " + anchor + ", " + onCloseListener + ", " + onClickListener + ")", false);

        wnd = new Window(Window.TYPE_ASYNC_IMAGE, null, null, img, onCloseListener, onClickListener);
        wnd.setPosition(posX, posY, anchor);
        wnd.refresh();
        addDrawable(wnd);

        return wnd;
    }

    @Override
    public void onUpdate() {
        // no op
    }

    @Override
    public void onDisplayResize(int width, int height) {

        if (MidletAppConfig.DEBUG)
            Utils.debug_print("DefaultGUI.onDisplayResize", false, new Object[]{width + "", height + ""});

        // Used by the fog and the spinner. Both stay zero until the first resize call, so those
        // overlays cover nothing before it.
        iScreenWidth = width;
        iScreenHeight = height;
    }

    @Override
    public boolean onPointerEvent(int type, int x, int y) {

        boolean bRetVal = false;

        // Any exception stops processing and returns whatever bRetVal held at that point.
        try {
            // While the articles button exists, touches outside its rectangle go to nothing else
            // and return false.
            if (articlesButtonQty > -1) {  // Если есть кнопка "Новости" тогда обрабатываем нажатие тачскрина только с проверкой на кнопку
                if (x >= articlesButtonDim[0] && x <= articlesButtonDim[1] && y >= articlesButtonDim[2] && y <= articlesButtonDim[3]) {
                    if (articlesButtonOnPressListener != null) {
                        articlesButtonOnPressListener.onResult(null);
                    }
                    bRetVal = true;
                }
            } else {

                // Size is checked before taking the lock as a cheap early exit. The loop still
                // re-reads size inside the lock.
                if (DRAWABLES.size() > 0) {

                    synchronized (DRAWABLES) {
                        // Newest window first; the first one that reports the touch handled stops
                        // the loop. Window.onPointerEvent as written always returns false, so
                        // every async image is offered the touch.
                        for (int index = DRAWABLES.size() - 1; index >= 0; index--) {
                            if (((Window) DRAWABLES.elementAt(index)).onPointerEvent(type, x, y)) {
                                bRetVal = true;

                                break;
                            }
                        }
                    }
                }

                // While the GUI is active, a touch no window claimed is still reported as
                // consumed, except when the current form window is the articles button type.
                if (!bRetVal && isActive() && (currentWindow == null || currentWindow.type != Window.TYPE_ARTICLES_BUTTON))
                    bRetVal = true;
            }

        } catch (Exception ex) {

        }

        return bRetVal;
    }

    @Override
    public boolean onKeyEvent(int type, int keyCode) {

        // нажатие клавиши "назад"
        if (currentWindow != null && type == 1 && keyCode == 7) {
            // The back flag is only set here. The window's run loop sees it within about 20 ms and
            // calls processBackKey on its own thread.
            try {
                currentWindow.bBack = true;
                return true;
            } catch (Exception ex) {
                return false;
            }
        }

        // Like touches, keys are offered newest window first.
        if (DRAWABLES.size() > 0) {

            synchronized (DRAWABLES) {
                for (int index = DRAWABLES.size() - 1; index >= 0; index--)
                    if (((Window) DRAWABLES.elementAt(index)).onKeyEvent(type, keyCode))
                        return true;
            }
        }

        return false;
    }

    @Override
    public boolean isActive() {
        // True while a form window is up, the articles button exists, the app is in the
        // background, or any overlay is registered.
        return currentWindow != null || articlesButtonQty > -1 || bAppOnBackground || DRAWABLES.size() > 0;
    }

    @Override
    public void setAppOnBackground(boolean isAppOnBackground) {
        bAppOnBackground = isAppOnBackground;
    }

    @Override
    public boolean isAppOnBackground() {
        return bAppOnBackground;
    }

    @Override
    public void onDraw(RenderContext context) {

        // Layers are drawn bottom to top: overlay windows, then the background fog, then the wait
        // spinner above both.
        if (context != null) {
            if (DRAWABLES.size() > 0) {
                synchronized (DRAWABLES) {
                    for (int index = 0; index < DRAWABLES.size(); index++)
                        ((Window) DRAWABLES.elementAt(index)).draw(context.graphics);
                }
            }
            if (bAppOnBackground)
                drawAppOnBackground(context.graphics);
            if (iWaitScreens > 0)
                drawWaitScreen(context.graphics);
        }
    }

    /**
     * Отрисовка экрана при сворачивании игры
     * @param g Graphics
     */
    private void drawAppOnBackground(Graphics g) {

        try {
            if (imgFog == null) {
                // Builds a 10x10 tile once and caches it in a static field. Every pixel is
                // 0x70000000, a black with partial alpha.
                int[] data = new int[10 * 10];
                for (int index = 0; index < data.length; index++)
                    data[index] = 0x70 << 24;
                imgFog = Image.createRGBImage(data, 10, 10, true);
            }

            // The tile is repeated over the screen. The bound of size+1 also covers a partial last
            // tile: for width 95, tiles start at x = 0, 10, …, 90, and the last one covers 90 to
            // 99.
            for (int y = 0; y <= iScreenHeight + 1; y += imgFog.getHeight())
                for (int x = 0; x <= iScreenWidth + 1; x += imgFog.getWidth())
                    g.drawImage(imgFog, x, y, Graphics.LEFT | Graphics.TOP);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Отрисовка индикатора ожидания
     * @param g Graphics
     */
    private void drawWaitScreen(Graphics g) {

        try {
            // The spinner size follows the shorter side: on 240x320, scale is 12, so the arc box
            // is 24x24. Its top-left corner sits at the screen centre.
            int scale = Math.min(iScreenWidth, iScreenHeight) / 20;
            int step = 18;
            int x = iScreenWidth / 2;
            int y = iScreenHeight / 2;

            g.setColor(0xffffff);
            // Resets the clip to the full screen so a clip left by earlier drawing cannot cut off
            // the spinner.
            g.setClip(0, 0, iScreenWidth, iScreenHeight);

            // Two 42-degree sectors 180 degrees apart. Negating the angle makes them turn the
            // other way from LCDUI's counter-clockwise angles.
            g.fillArc(x, y, scale * 2, scale * 2, -waitScreenAngle, 42);
            g.fillArc(x, y, scale * 2, scale * 2, -waitScreenAngle + 180, 42);

            // Moves 18 degrees per frame, so one full turn takes 20 onDraw calls. The modulo keeps
            // the angle in 0..359.
            waitScreenAngle += step;
            if (waitScreenAngle >= 360)
                waitScreenAngle %= 360;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Добавление окна в список отображаемых
     * @param window Window
     */
    private void addDrawable(Window window) {
        // Uses the same lock as the loops in onDraw and the event handlers, so the list never
        // changes while they iterate.
        synchronized (DRAWABLES) {
            DRAWABLES.addElement(window);
        }
    }

    /**
     * Удаление окна из списка отображаемых
     * @param window Window
     */
    private void removeDrawable(Window window) {
        synchronized (DRAWABLES) {
            // removeElement removes only the first match and does nothing if the window is not in
            // the list.
            DRAWABLES.removeElement(window);
        }
    }

    //внутренний класс окна
    private final class Window extends Thread implements WindowController, CommandListener {

        /** индекс параметра x в массиве pos */
        private static final int POS_IND_X = 0;
        /** индекс параметра y в массиве pos */
        private static final int POS_IND_Y = 1;
        /** индекс параметра anchor в массиве pos */
        private static final int POS_IND_A = 2;

        /** тип окна кнопки статей */
        public static final int TYPE_ARTICLES_BUTTON = 5;
        /** тип окна статей */
        public static final int TYPE_ARTICLES_WINDOW = 6;

        /** тип окна showMessageBox */
        public static final int TYPE_MESSAGE_BOX = 1;
        /** тип окна showSelectBox */
        public static final int TYPE_SELECT_BOX = 2;
        /** тип окна ввода */
        public static final int TYPE_INPUT_BOX = 3;
        /** тип окна-заглушки */
        public static final int TYPE_STUB = 4;
        /** тип окна showWaitScreen */
        public static final int TYPE_WAIT_SCREEN = 7;
        /** тип окна showAsyncImage */
        public static final int TYPE_ASYNC_IMAGE = 8;
        /** запущено */
        private volatile boolean bRun = false;
        /** закрываемое */
        private volatile boolean bClose = false;
        /** нажатие на back**/
        private volatile boolean bBack = false;
        /** результат, возвращаемый при закрытии */
        private Object oCloseResult = null;
        /** тип окна */
        private int type = 0;
        /** отображаемое li-окно */
        private Displayable displayable = null;
        /** комманды, ассоциированные с окном */
        private Command[] commands = null;
        /** данные окна */
        private Object data = null;
        /** слушатель-обработчик закрытия */
        private OnResultListener onResultListener = null;
        /** слушатель-обработчик нажатия на изображение */
        private OnResultListener onClickListener = null;
        /** массив координат изображения */
         private final int[] pos = new int[3];
        /** массив новых координат для изображения */
        private final int[] pos_new = new int[3];

        /**
         * Создание внутреннего класса окна
         * @param type          тип окна
         * @param displayable   li-окно
         * @param commands      команды
         * @param data          данные
         * @param onResultListener  Listener
         * @param onClickListener   Listener
         */
        public Window(int type, Displayable displayable, Command commands[], Object data, OnResultListener onResultListener, OnResultListener onClickListener) {

            if (MidletAppConfig.DEBUG)
                Utils.debug_print("Window(" + type + ", " + displayable + ", " + commands + ", " + data + ", " + onResultListener + ")", false);

            // A window is only set up when a MIDlet exists and the type either draws itself
            // (articles button, wait screen, async image) or has a Displayable. Otherwise its
            // fields keep their defaults, including type 0.
            if (midlet != null && (type == TYPE_ARTICLES_BUTTON || type == TYPE_WAIT_SCREEN || type == TYPE_ASYNC_IMAGE || displayable != null)) {
                this.type = type;
                this.displayable = displayable;
                // Sends the form's commands to this window's commandAction.
                if (this.displayable != null)
                    this.displayable.setCommandListener(this);
                this.commands = commands;
                this.data = data;
                this.onResultListener = onResultListener;
                this.onClickListener = onClickListener;
            } else {
                if (MidletAppConfig.DEBUG)
                    Utils.debug_print("Window(" + midlet + ", " + type + ", " + displayable + ", " + onResultListener + ") create error!", true);
            }

            // Every construction with this type raises the counter. Only close() on a wait-screen
            // window lowers it again.
            if (type == TYPE_WAIT_SCREEN)
                iWaitScreens++;
        }

        /**
         * Создание окна без обработчика нажатия на изображение
         * @param type          тип окна
         * @param displayable   li-окно
         * @param commands      команды
         * @param data          данные
         * @param onResultListener  Listener
         */
        public Window(int type, Displayable displayable, Command commands[], Object data, OnResultListener onResultListener) {
            this(type, displayable, commands, data, onResultListener, null);
        }

        /**
         * Обработка нажатий сенсорного экрана
         * @param type  тип обработчика нажатия (не используется)
         * @param x     координата x нажатия
         * @param y     координата y нажатия
         * @return  нажатие обработано
         */
        public boolean onPointerEvent(int type, int x, int y) {

            if (this.type == TYPE_ASYNC_IMAGE) {

                AsyncImage res = (AsyncImage) data;

                if (onClickListener != null && res != null && res.isReady() && res.getImage() != null) {
                    synchronized (pos) {
                        // The hit area is the image rectangle placed at pos by its anchor, inclusive.
                        // The listener gets the touch point relative to pos.
                        int left = pos[POS_IND_X];
                        int top = pos[POS_IND_Y];
                        // Turns the anchor point into the image's top-left corner. HCENTER moves
                        // left by half the width and RIGHT by the full width; vertical anchors
                        // work the same way. Example: x=100, HCENTER, width 40 gives left 80.
                        if ((pos[POS_IND_A] & Graphics.HCENTER) != 0)
                            left -= res.getWidth() / 2;
                        else if ((pos[POS_IND_A] & Graphics.RIGHT) != 0)
                            left -= res.getWidth();
                        if ((pos[POS_IND_A] & Graphics.VCENTER) != 0)
                            top -= res.getHeight() / 2;
                        else if ((pos[POS_IND_A] & Graphics.BOTTOM) != 0)
                            top -= res.getHeight();
                        // Edges count as hits. The listener gets coordinates relative to the
                        // anchor point, so a tap at x=85 with pos x=100 passes -15.
                        if (x >= left && y >= top && x <= left + res.getWidth() && y <= top + res.getHeight())
                            onClickListener.onResult(new int[]{x - pos[POS_IND_X], y - pos[POS_IND_Y]});
                    }
                }
            }

            // Never claims the touch, so the caller goes on to the windows below.
            return false;
        }

        /**
         * Обработчик нажатий клавиатуры
         * @param type  тип обработчика нажатия (не используется)
         * @param keyCode   код нажатой клавиши
         * @return      нажатие обработано
         */
        public boolean onKeyEvent(int type, int keyCode) {
            return false;
        }

        /**
         * Отображение окна
         */
        private void show() {
            // run() sets bRun only when the window has a Displayable. show() may only be called on
            // such windows, or this wait never ends.
            start();
            Thread.yield();
            while (!bRun)
                Utils.sleep(5);
        }

        /**
         * Отрисовка окна
         * @param g Graphics
         */
        public void draw(Graphics g) {

            if (type == TYPE_ASYNC_IMAGE) {
                try {

                    AsyncImage res = (AsyncImage) data;

                    if (res != null && res.isReady() && res.getImage() != null) {

                        synchronized (pos) {
                            // Reads the committed pos under its lock. The anchor goes straight to
                            // drawImage, the same anchor the hit test uses.
                            g.drawImage(res.getImage(), pos[POS_IND_X], pos[POS_IND_Y], pos[POS_IND_A]);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

//implements CommandListener
        @Override
        public void commandAction(Command command, Displayable displayable) {

            try {
                switch (this.type) {

                    case TYPE_MESSAGE_BOX:
                        // Each command was given priority index+1, so this restores the pressed
                        // button's index.
                        oCloseResult = new Integer(command.getPriority() - 1);
                        close();
                        break;

                    case TYPE_SELECT_BOX:
                        // Cancel leaves oCloseResult null. An EXCLUSIVE group returns
                        // Integer(selected index). A MULTIPLE group has no single index
                        // (getSelectedIndex gives -1), so it returns a boolean array of the
                        // checked flags instead.
                        if (command.getCommandType() != Command.CANCEL) {
                            ChoiceGroup cg = (ChoiceGroup) data;
                            if (cg != null) {
                                int index = cg.getSelectedIndex();
                                if (index > -1)
                                    oCloseResult = new Integer(index);
                                else {
                                    boolean[] selection = new boolean[cg.size()];
                                    cg.getSelectedFlags(selection);
                                    oCloseResult = selection;
                                }
                            }
                        }
                        close();
                        break;

                    case TYPE_INPUT_BOX:
                        close();
                        break;

                    case TYPE_ARTICLES_WINDOW:
                        // The window data itself is passed to the close listener.
                        oCloseResult = data;
                        close();
                        break;
                }

            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

// implements WindowController
        @Override
        public void close() {

            // For form windows, setting this flag is all that is needed. The run loop then calls
            // the listener and restores the screen. The branches below handle the types that have
            // no running thread.
            bClose = true;

            if (type == TYPE_ARTICLES_BUTTON) {
                // Removes the articles button so touches go back to the normal path. Its close
                // listener is called once, then both listeners are cleared.
                articlesButtonQty = -1; //не рисуем кнопку "Новости"
                if (articlesButtonListener != null) {
                    articlesButtonListener.onResult(null);
                }
                articlesButtonListener = null;
                articlesButtonOnPressListener = null;
            } else
                if (type == TYPE_WAIT_SCREEN) {
                    // No thread runs for wait screens, so the listener is called here directly, on
                    // the caller's thread.
                    iWaitScreens--;
                    if (onResultListener != null)
                        onResultListener.onResult(null);
                } else
                    if (type == TYPE_ASYNC_IMAGE) {
                        // Removed from the overlay list before the listener runs, so it is not
                        // drawn again after close.
                        removeDrawable(this);
                        if (onResultListener != null)
                            onResultListener.onResult(null);
                    }
        }

        @Override
        public void refresh() {

            int index;

            // Commits the position from setPosition. Until this is called, draw and hit tests keep
            // the old pos. Both methods lock pos, so the three values change together.
            synchronized (pos) {
                for (index = 0; index < pos.length; index++)
                    pos[index] = pos_new[index];
            }
        }

        @Override
        public void setPosition(int x, int y, int anchor) {

            synchronized (pos) {
                pos_new[POS_IND_X] = x;
                pos_new[POS_IND_Y] = y;
                pos_new[POS_IND_A] = anchor;
            }
        }

        @Override
        public int getAnchor() {
            // The getters return the pending position from pos_new, which may not be committed
            // yet.
            return pos_new[POS_IND_A];
        }

        @Override
        public int getX() {
            return pos_new[POS_IND_X];
        }

        @Override
        public int getY() {
            return pos_new[POS_IND_Y];
        }

        @Override
        public int getWidth() {

            // Only async images have a size; other types report 0.
            if (type == TYPE_ASYNC_IMAGE && data != null)
                return ((AsyncImage) data).getWidth();

            return 0;
        }

        @Override
        public int getHeight() {

            if (type == TYPE_ASYNC_IMAGE && data != null)
                return ((AsyncImage) data).getHeight();

            return 0;
        }

//extends Thread
        public synchronized void run() {

            // Guards against running twice and keeps windows without a form off the display.
            if (bRun || displayable == null)
                return;

            bRun = true;

            Display display = Display.getDisplay(midlet);

            Displayable d;
            Window wnd;

            // Saves the current screen and window before swapping in this one. Each window
            // restores exactly what it replaced, so nested dialogs unwind like a stack.
            synchronized (RUN_SYNC) {
                d = display.getCurrent();
                wnd = currentWindow;

                display.setCurrent(displayable);
                currentWindow = this;
                Thread.yield();
            }

            // Polling loop that ends on close(). A pending back press is handled here on this
            // thread.
            while (!bClose) {
                if (bBack) {
                    processBackKey();
                    bBack = false;
                }
                Utils.sleep(20);
            }

            // The listener runs on this window thread while the form is still shown.
            if (onResultListener != null)
                onResultListener.onResult(oCloseResult);

            // Restores the screen only when this window is current again. Example: dialog A over
            // the game, then B over A. If A closes first, it waits until B restores A as current,
            // then puts the game screen back.
            while (true) {
                synchronized (RUN_SYNC) {
                    // wait for hiding this Window
                    if (currentWindow == this) {
                        // restore previous screen
                        display.setCurrent(d);
                        currentWindow = wnd;
                        break;
                    }
                }
                Utils.sleep(15);
            }
        }

        private void processBackKey() {
            // Only form-based types react to back. The articles button, wait screen and async
            // image types ignore it.
            if (type == TYPE_MESSAGE_BOX || type == TYPE_SELECT_BOX || type == TYPE_INPUT_BOX || type == TYPE_ARTICLES_WINDOW)
            {
                if (commands == null)
                    return;

                // Acts as if the CANCEL command were pressed. For a message box the result is that
                // command's index, which matches the priority-1 value from commandAction. Other
                // types close with a null result.
                for (int i = 0; i < commands.length; i++) {
                    Command cmd = commands[i];
                    if (cmd != null && cmd.getCommandType() == Command.CANCEL) {
                        if (type == TYPE_MESSAGE_BOX)
                            oCloseResult = new Integer(i);
                        else
                            oCloseResult = null;
                        close();
                    }
                }
            }
        }
    }
}
