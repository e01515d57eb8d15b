package com.jalrorel.game.free.montezuma2;

public class Match3 extends GameScreen implements Golovo {
    private int minutes;
    private int seconds;

    public int gameTime;

    public int level;

    private int mixCount;
    private int hintFreeCount;

    /**
     * Добавление перемешиваний.
     * <p>
     * Воспроизводит звук, увеличивает счётчик перемешиваний в зависимости от
     * режима игры и сохраняет в Global Properties текущий уровень и флаг.
     * После сохранения глобальных свойств и состояния игры при необходимости
     * закрывает текущую модальную форму и показывает окно 2.
     *
     * @param num       не используется.
     * @param isSkokaet если true, закрыть модальную форму и показать окно.
     */
    public boolean addMix(int num, boolean isSkokaet) {
        Game.playSound(1);

        // In mode 0 the count goes to this screen's field, and in mode 1 to the global purchased
        // counter. In any other mode nothing is added, but saving and closing still happen.
        if (Game.gameMode == 0) {
            mixCount += Game.skokaPEREMESH;

            // Keys include the player ID, so each player's level and flag are stored separately.
            HCLib.setGlobalProperty("P_" + Game.player.ID + "_QML", level);
            HCLib.setGlobalProperty("P_" + Game.player.ID + "_QMF",
                    false);
        } else if (Game.gameMode == 1) {
            Game.pokupCntMix += Game.skokaPEREMESH;

            HCLib.setGlobalProperty("P_" + Game.player.ID + "_EML", level);
            HCLib.setGlobalProperty("P_" + Game.player.ID + "_EMF", false);
        }
        // Global properties are written before the game state is saved.
        HCLib.saveGlobalProperties();

        Game.save();

        if (isSkokaet) {
            // закрываем текущее окно
            GameView.closeModal();

            showWindow(2);
        }

        return true;
    }

    /**
     * Добавление подсказок.
     * <p>
     * Воспроизводит звук, увеличивает счётчик подсказок в зависимости от
     * режима игры и сохраняет в Global Properties текущий уровень и флаг.
     * После сохранения глобальных свойств и состояния игры при необходимости
     * закрывает текущую модальную форму и показывает окно 2.
     *
     * @param num       не используется.
     * @param isSkokaet если true, закрыть модальную форму и показать окно.
     */
    public boolean addHint(int num, boolean isSkokaet) {
        Game.playSound(1);

        if (Game.gameMode == 0) {
            hintFreeCount += Game.skokaPODSKAZ;

            // сохранение в Global Properties текущего уровня и флага
            HCLib.setGlobalProperty("P_" + Game.player.ID + "_QHL", level);
            HCLib.setGlobalProperty("P_" + Game.player.ID + "_QHF",
                    false);
        } else if (Game.gameMode == 1) {
            Game.pokupCntHint += Game.skokaPODSKAZ;

            // сохранение в Global Properties текущего уровня и флага
            HCLib.setGlobalProperty("P_" + Game.player.ID + "_EHL", level);
            HCLib.setGlobalProperty("P_" + Game.player.ID + "_EHF", false);
        }

        HCLib.saveGlobalProperties();

        Game.save();

        if (isSkokaet) {
            // закрываем текущее окно
            GameView.closeModal();

            showWindow(2);
        }

        return true;
    }

    /**
     * Добавление времени.
     * <p>
     * Уменьшает затраченное время на заданное число секунд, обновляет часы,
     * сохраняет игру и закрывает текущую модальную форму; при необходимости
     * закрывает ещё одну и показывает окно 2.
     *
     * @param num       количество добавляемого времени в секундах.
     * @param isSkokaet если true, закрыть ещё одну модальную форму и показать окно.
     */
    public boolean addTime(int num, boolean isSkokaet) {
        // The total goes down by the full amount, while minutes and seconds go down separately by
        // its quotient and remainder. Example: 90 gives minutes -1, seconds -30.
        gameTime -= num;
        minutes -= num / 60;
        seconds -= num % 60;

        initClock();
        updateTimeString();

        Game.save();

        // закрываем текущее окно
        GameView.closeModal();

        // One modal is always closed above, so this closes a second one.
        if (isSkokaet) {
            // закрываем следующее окно
            GameView.closeModal();

            showWindow(2);
        }

        return true;
    }

    /**
     * Списание суммы: сначала из золота города, остаток из купленного золота.
     */
    public static void minusPrice(int num) {
        if (Town.gold >= num) {
            Town.gold -= num;
        } else {
            if (Town.gold + Game.pokupCntGold >= num) {
                Game.pokupCntGold -= (num - Town.gold);
                Town.gold = 0;
            } else {
                Game.pokupCntGold = 0;
                Town.gold = 0;
            }
        }
    }
}
