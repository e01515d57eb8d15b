package com.jalrorel.game.free.montezuma2;

/**
 * Runs board effects as a queue of int[20] task records. Slot 0 holds the task kind, or -1 once
 * the task has finished and its array may be reused. Slot 1 selects initAction (0) or
 * processAction (1). What the other slots mean depends on the kind.
 */
public class Match3 extends GameScreen implements Golovo {
   private Match3Board mb;
   private int taskN;
   private int[][] task;
   private int[][] taskTmp;
   private int[] currentTask;
   private int mixCount;
   private int hintInterval;
   private int hintFreeCount;
   private int curSound;
   private long deltaT;
   private int currentTotem;
   private boolean forbidTotem;
   private int[] pathX;
   private int cursorFrame;
   private int itemSize;
   private int oldX;
   private int oldY;
   private int bonusOffs;
   private int explosionOffs;
   public int boardTouch;
   public int boardX;
   public int boardY;
   public int boardWidth;
   public int maxCrystals;
   public int crystals;
   private int crystalsCount;
   private int crystalBarCurH;
   private int crystalBarMax;
   private int crystalBarH;
   private int crystalBarSpeed;
   private int crystalText1X;
   private int crystalText1Y;
   private String crystalsCountString;
   private boolean[] hideTotem;
   private int[] awardParam;
   private boolean showAward;

   /**
    * Advances the current task by one frame. Rates scale with deltaT so an effect lasts about the
    * same time at any frame rate. Setting slot 0 to -1 ends the task, and deleteTask later moves
    * it out of the active range.
    */
   private void processAction() {
         switch (this.currentTask[0]) {
            case 0:
            {
               // Per-frame progress is the share of the total task[8] covered in deltaT of the
               // duration task[5], e.g. 400 * 16 / 800 = 8. The floor of 1 keeps the trail moving
               // on very short frames.
               int step = (int)(this.deltaT * this.currentTask[8] / this.currentTask[5]);
               if(step == 0) {
                  step = 1;
               }
               // each of the five trail elements lags a little behind the previous one
               this.currentTask[9] += step;
               this.currentTask[10] += step - step * 10 / 100;
               this.currentTask[11] += step - step * 20 / 100;
               this.currentTask[12] += step - step * 30 / 100;
               this.currentTask[13] += step - step * 40 / 100;
               boolean flag = true;
               for(int i = 0; i < 5; i++) {
                  if(this.currentTask[9 + i] >= this.currentTask[8]) {
                     this.currentTask[9 + i] = this.currentTask[8];
                  } else {
                     flag = false;
                  }
               }
               // task[14] latches, so the crystal is counted once, on the frame the head of the
               // trail arrives, even though the task runs on until the tail catches up.
               if(this.currentTask[9] == this.currentTask[8] && this.currentTask[14] == 0) {
                  this.currentTask[14] = 1;
                  this.crystalsCountString = Integer.toString(++this.crystalsCount);
                  this.awardParam[0] = 1;
                  Awards.checkAward(19, null);
                  // The bar target scales with collected crystals, e.g. max 120 with 3 of 10
                  // collected gives 36. The speed floor of 1 keeps the bar moving when the gap is
                  // small.
                  this.crystalBarH = this.crystalBarMax * this.crystalsCount / this.maxCrystals;
                  this.crystalBarSpeed = (int)((long)(this.crystalBarH - this.crystalBarCurH) * this.deltaT / 1000L);
                  if(this.crystalBarSpeed < 1) {
                     this.crystalBarSpeed = 1;
                  }

                  this.playSound(11);
               }
               if(flag) {
                  this.currentTask[0] = -1;
               }
            }
            break;
            case 1:
               int dt = (int)((long)this.currentTask[9] * this.deltaT / (long)this.currentTask[7]);
               if(dt == 0) {
                  dt = 1;
               }
               this.currentTask[10] += dt;
               if(this.currentTask[10] >= this.currentTask[9]) {
                  this.currentTask[0] = -1;

                  // Only a task queued with task[8] == 1 hands over the current totem. addTask set
                  // forbidTotem for exactly these tasks, and this clears it.
                  if(this.currentTask[8] == 1) {
                     this.currentTotem = this.currentTask[2];
                     this.forbidTotem = false;
                  }

                  this.hideTotem[this.currentTask[2]] = false;
               }
            break;
            case 2:
               this.currentTask[3] = (int)((long)this.currentTask[3] + this.deltaT);
               if(this.currentTask[3] >= this.currentTask[2]) {
                  this.currentTask[0] = -1;
               }

               // task[4] bounces between the font tracing and dConst.var(25), one unit per frame,
               // with task[5] as the direction. The returns skip only the break. When the timer
               // above ends the task, the bounce still runs this frame.
               this.currentTask[4] += this.currentTask[5];
               if(this.currentTask[4] >= Game.imgFnt[0].tracing) {
                  if(this.currentTask[4] <= dConst.var(25)) {
                     return;
                  }

                  this.currentTask[5] = -1;
                  return;
               }

               this.currentTask[4] = Game.imgFnt[0].tracing;
               this.currentTask[5] = 1;
            break;
            case 3:
               this.currentTask[4] = (int)((long)this.currentTask[4] + this.deltaT);
               // showAward is only set here; nothing in this method clears it.
               this.showAward = true;
               if(this.currentTask[4] >= this.currentTask[3]) {
                  this.currentTask[0] = -1;
               }
            break;
            case 4:
            {
               this.currentTask[5] = (int)((long)this.currentTask[5] + this.deltaT);
               if(this.currentTask[5] >= this.currentTask[4]) {
                  this.currentTask[0] = -1;
               }

               // The divisor task[4] / 5 makes the value cover task[9] in about a fifth of the
               // duration, so task[4] must be at least 5. Here step has no floor and can be 0 on a
               // short frame.
               int step = (int)((long)this.currentTask[9] * this.deltaT / (long)(this.currentTask[4] / 5));
               int target = this.currentTask[10];
               if(this.currentTask[11] < target) {
                  this.currentTask[11] += step;
                  if(this.currentTask[11] >= target) {
                     this.currentTask[11] = target;
                  }
               }

               // Once the target is reached, the value pulses like kind 2, between the tracing and
               // dConst.var(26).
               if(this.currentTask[11] >= target) {
                  this.currentTask[12] += this.currentTask[13];
                  if(this.currentTask[12] >= Game.imgFnt[0].tracing) {
                     if(this.currentTask[12] <= dConst.var(26)) {
                        return;
                     }

                     this.currentTask[13] = -1;
                     return;
                  }

                  this.currentTask[12] = Game.imgFnt[0].tracing;
                  this.currentTask[13] = 1;
               }
            break;
            }
            case 5:
               // task[6] is a frame delay before the timer starts. After it, task[4] decreases by
               // 2 every frame.
               if(this.currentTask[6] > 0) {
                  this.currentTask[6] += -1;
               } else {
                  this.currentTask[7] = (int)((long)this.currentTask[7] + this.deltaT);
                  this.currentTask[4] += -2;
                  if(this.currentTask[7] >= this.currentTask[5]) {
                     this.currentTask[0] = -1;
                  }
               }
            break;
            case 6:
               // The per-frame move task[8] grows by 4, so starting from 0 the offsets run 0, 4,
               // 12, 24. The task ends at task[6], which addTask sets to Height. task[9] walks
               // pathX and stays on its last index.
               this.currentTask[4] += this.currentTask[8];
               this.currentTask[8] += 4;
               if(this.currentTask[9] < this.pathX.length - 1) {
                  this.currentTask[9]++;
               }
               if(this.currentTask[4] >= this.currentTask[6]) {
                  this.currentTask[0] = -1;
               }
            break;
            case 7:
               // Frame task[5] advances on every second call and stops at 7. The task ends on the
               // call that would pass 7.
               if((++this.currentTask[7] & 1) == 0 && ++this.currentTask[5] > 7) {
                  this.currentTask[5] = 7;
                  this.currentTask[0] = -1;
               }
            break;
            case 8:
            {
               // step is not raised to 1 here, so a very short frame can leave the position
               // unchanged.
               int step = (int)(this.deltaT * this.currentTask[8] / this.currentTask[5]);
               this.currentTask[9] += step;
               if(this.currentTask[9] >= this.currentTask[8]) {
                  this.currentTask[0] = -1;
               }
               // stop early once the target coordinate is passed in the move direction
               int direction = this.currentTask[2];
               // Directions 0 and 2 test x (task[3]) against task[6], and 1 and 3 test y (task[4])
               // against task[7]. Directions 0 and 1 move toward smaller values.
               if(direction == 0) {
                  if(this.currentTask[3] - this.currentTask[9] < this.currentTask[6]) {
                     this.currentTask[0] = -1;
                  }
               } else if(direction == 1) {
                  if(this.currentTask[4] - this.currentTask[9] < this.currentTask[7]) {
                     this.currentTask[0] = -1;
                  }
               } else if(direction == 2) {
                  if(this.currentTask[3] + this.currentTask[9] > this.currentTask[6]) {
                     this.currentTask[0] = -1;
                  }
               } else if(direction == 3) {
                  if(this.currentTask[4] + this.currentTask[9] > this.currentTask[7]) {
                     this.currentTask[0] = -1;
                  }
               }
            }
            break;
            case 9:
               // + binds tighter than &, so this holds when task[6] is odd. The first call waits;
               // after that, every second call counts down the delay task[4] and then steps frame
               // task[5] up to 7.
               if((this.currentTask[6] + 1 & 1) == 0) {
                  if(this.currentTask[4] > 0) {
                     this.currentTask[4]--;
                  } else if(++this.currentTask[5] > 7) {
                     this.currentTask[5] = 7;
                     this.currentTask[0] = -1;
                  }
               }

               ++this.currentTask[6];
            break;
            case 10:
            {
               boolean done = true;

               ++this.currentTask[8];
               int step = (int)(this.deltaT * this.currentTask[9] / this.currentTask[7]);
               if(step == 0) {
                  step = 1;
               }
               // Slots 10 to 9 + task[16] hold the trail points, so task[16] may be at most 6
               // before the loop overwrites task[16] itself. Each point is slowed by task[17]
               // percent per index, e.g. step 50, task[17] 10, point 3 moves 35. If task[17] *
               // (task[16] - 1) reaches 100, the last point never moves and the task never ends.
               for(int i = 0; i < this.currentTask[16]; i++) {
                  if(this.currentTask[10 + i] < this.currentTask[9]) {
                     this.currentTask[10 + i] += step - this.currentTask[17] * step * i / 100;
                     if(this.currentTask[10 + i] >= this.currentTask[9]) {
                        this.currentTask[10 + i] = this.currentTask[9];
                     }
                     done = false;
                  }
               }

               if(done) {
                  this.currentTask[0] = -1;
                  // decTime runs once, when every point has arrived.
                  this.decTime(this.currentTask[2]);
               }
            }
            break;
            case 11:
            {
               boolean done = true;

               // task[8] counts frames here, while kinds 12 and 14 toggle it between 0 and 1.
               ++this.currentTask[8];
               int step = (int)(this.deltaT * this.currentTask[9] / this.currentTask[7]);
               if(step == 0) {
                  step = 1;
               }
               this.currentTask[10] += step;
               this.currentTask[11] += step - step * 10 / 100;
               this.currentTask[12] += step - step * 20 / 100;
               this.currentTask[13] += step - step * 30 / 100;
               this.currentTask[14] += step - step * 40 / 100;
               for(int i = 0; i < 5; i++) {
                  if(this.currentTask[10 + i] >= this.currentTask[9]) {
                     this.currentTask[10 + i] = this.currentTask[9];
                  } else {
                     done = false;
                  }
               }

               if(done) {
                  this.currentTask[0] = -1;
               }
            }
            break;
            case 12:
            {
               boolean done = true;

               if(++this.currentTask[8] > 1) {
                  this.currentTask[8] = 0;
               }
               int step = (int)(this.deltaT * this.currentTask[9] / this.currentTask[7]);
               if(step == 0) {
                  step = 1;
               }
               this.currentTask[10] += step;
               this.currentTask[11] += step - step * 10 / 100;
               this.currentTask[12] += step - step * 20 / 100;
               this.currentTask[13] += step - step * 30 / 100;
               this.currentTask[14] += step - step * 40 / 100;
               for(int i = 0; i < 5; i++) {
                  if(this.currentTask[10 + i] >= this.currentTask[9]) {
                     this.currentTask[10 + i] = this.currentTask[9];
                  } else {
                     done = false;
                  }
               }

               if(done) {
                  this.currentTask[0] = -1;
               }
            }
            break;
            case 13:
            {
               boolean done = true;

               int step = (int)(this.deltaT * this.currentTask[9] / this.currentTask[7]);
               if(step == 0) {
                  step = 1;
               }
               this.currentTask[10] += step;
               this.currentTask[11] += step - step * 10 / 100;
               this.currentTask[12] += step - step * 20 / 100;
               this.currentTask[13] += step - step * 30 / 100;
               this.currentTask[14] += step - step * 40 / 100;
               for(int i = 0; i < 5; i++) {
                  if(this.currentTask[10 + i] >= this.currentTask[9]) {
                     this.currentTask[10 + i] = this.currentTask[9];
                  } else {
                     done = false;
                  }
               }

               if(done) {
                  this.currentTask[0] = -1;
                  // The type changes only after the whole trail has arrived. Odd target types also
                  // play sound 10.
                  mb.items[this.currentTask[16]].changeType(this.currentTask[17]);
                  if((this.currentTask[17] & 1) == 1) {
                     this.playSound(10);
                  }
               }
            }
            break;
            case 14:
            {
               boolean done = true;

               if(++this.currentTask[8] > 1) {
                  this.currentTask[8] = 0;
               }
               int step = (int)(this.deltaT * this.currentTask[9] / this.currentTask[7]);
               if(step == 0) {
                  step = 1;
               }
               this.currentTask[10] += step;
               this.currentTask[11] += step - step * 10 / 100;
               this.currentTask[12] += step - step * 20 / 100;
               this.currentTask[13] += step - step * 30 / 100;
               this.currentTask[14] += step - step * 40 / 100;
               for(int i = 0; i < 5; i++) {
                  if(this.currentTask[10 + i] >= this.currentTask[9]) {
                     this.currentTask[10 + i] = this.currentTask[9];
                  } else {
                     done = false;
                  }
               }

               if(done) {
                  this.currentTask[0] = -1;
                  Match3Item item = mb.items[this.currentTask[16]];
                  // The board may change while the effect travels. So the item is detonated only
                  // if it is still present, on the board, not frozen, carries no bonus, and has an
                  // even type other than 14.
                  if(item != null && item.y >= 0 && !item.frozen && item.bonus < 0 && item.type != 14 && (item.type & 1) != 1) {
                     mb.detonate(item, this.currentTask[17]);
                  }
               }
            }
            break;
            default:
            break;
         }
   }

   private void taskAction() {
      // The count is read once, so tasks added during this loop wait until the next call. Finished
      // tasks are removed after the loop so indices do not shift mid-iteration.
      int taskNTmp = this.taskN;
      if(taskNTmp != 0) {
         boolean flag = false;
         for(int i = 0; i < taskNTmp; i++) {
            currentTask = this.task[i];
            if(currentTask[0] == -1) {
               flag = true;
            } else {
               if(currentTask[1] == 0) {
                  initAction();
               } else if(currentTask[1] == 1) {
                  processAction();
               }
            }
         }
         if(flag) {
            this.deleteTask();
         }
      }
   }

   public void addTask(int[] _p) {
      // Reuses the array already in the slot and allocates only on first use. Slot 0 stays -1
      // until the end, so the early return for kind 0 leaves the slot free and taskN unchanged.
      int[] newTask = this.task[this.taskN];
      if(newTask == null) {
         newTask = new int[20];
         this.task[this.taskN] = newTask;
      }
      newTask[0] = -1;
      switch(_p[0]) {
         case 0:
            // Nothing is queued once maxCrystals crystals have been queued.
            if(this.crystals >= this.maxCrystals) {
               return;
            }
            ++this.crystals;
            newTask[2] = _p[1];
            newTask[3] = _p[2] + this.boardX;
            newTask[4] = _p[3] + this.boardY;
            newTask[5] = _p[4];
            newTask[6] = this.crystalText1X;
            newTask[7] = this.crystalText1Y;
         break;
         case 1:
            newTask[2] = _p[1];
            newTask[3] = _p[2];
            newTask[4] = _p[3];
            newTask[5] = _p[4];
            newTask[6] = _p[5];
            newTask[7] = _p[6];
            newTask[8] = _p[7];
            // forbidTotem stays set until processAction finishes this kind-1 task.
            this.forbidTotem = newTask[8] == 1;
         break;
         case 2:
            newTask[2] = _p[1];
         break;
         case 3:
            newTask[2] = _p[1];
            newTask[3] = _p[2];
         break;
         case 4:
         {
            newTask[2] = _p[1];
            newTask[3] = _p[2];
            newTask[4] = _p[3];
            // Subtraction binds tighter than the shift, so y centres one font line. With Height
            // 320 and font height 20, y = 150; kind 1 moves it to 130, and kind 2 to 180 with sx =
            // Height.
            int x = this.boardX + (this.boardWidth >> 1);
            int fontHeight = Game.imgFnt[0].getHeight();
            int y = Height - fontHeight >> 1;
            int sx;
            if(newTask[2] == 1) {
               y -= fontHeight;
               sx = 0;
            } else if(newTask[2] == 2) {
               sx = Height;
               y += fontHeight + (fontHeight >> 1);
            } else {
               sx = 0;
            }
            newTask[6] = x;
            newTask[7] = sx;
            newTask[8] = x;
            newTask[9] = y;
         }
         break;
         case 5:
            newTask[2] = _p[1];
            newTask[8] = _p[2];
            // Adding half the item size moves the point to the centre of the cell.
            newTask[3] = _p[3] + this.boardX + (this.itemSize >> 1);
            newTask[4] = _p[4] + this.boardY + (this.itemSize >> 1);
            newTask[5] = _p[5];
            newTask[6] = _p[6];
         break;
         case 6:
            newTask[2] = _p[1];
            newTask[3] = _p[2] + this.boardX;
            newTask[4] = _p[3] + this.boardY;
            newTask[5] = _p[4];
            newTask[6] = Height;
         break;
         case 7:
            newTask[2] = _p[1];
            newTask[3] = _p[2] + this.explosionOffs + this.boardX;
            newTask[4] = _p[3] + this.explosionOffs + this.boardY;
         break;
         case 8:
            newTask[2] = _p[3];
            newTask[3] = _p[1] + this.bonusOffs + this.boardX;
            newTask[4] = _p[2] + this.bonusOffs + this.boardY;
            newTask[5] = _p[4];
         break;
         case 9:
            newTask[2] = _p[1] + this.explosionOffs + this.boardX;
            newTask[3] = _p[2] + this.explosionOffs + this.boardY;
            newTask[4] = _p[3];
         break;
         case 10:
            newTask[2] = _p[1];
            newTask[3] = _p[2];
            newTask[4] = _p[3];
            newTask[5] = _p[4];
            newTask[6] = _p[5];
            newTask[7] = _p[6];
            newTask[16] = _p[7];
            newTask[17] = _p[8];
         break;
         case 11:
            newTask[2] = _p[1];
            newTask[3] = _p[2];
            newTask[4] = _p[3];
            newTask[5] = _p[4];
            newTask[6] = _p[5];
            newTask[7] = _p[6];
         break;
         case 12:
            newTask[2] = _p[1];
            newTask[3] = _p[2];
            newTask[4] = _p[3];
            newTask[5] = _p[4];
            newTask[6] = _p[5];
            newTask[7] = _p[6];
         break;
         case 13:
            newTask[2] = _p[3];
            newTask[8] = _p[4];
            newTask[3] = _p[5];
            newTask[4] = _p[6];
            newTask[5] = _p[7];
            newTask[6] = _p[8];
            newTask[7] = _p[9];
            newTask[16] = _p[1];
            newTask[17] = _p[2];
         break;
         case 14:
            newTask[16] = _p[1];
            newTask[17] = _p[2];
            newTask[2] = _p[3];
            newTask[3] = _p[4];
            newTask[4] = _p[5];
            newTask[5] = _p[6];
            newTask[6] = _p[7];
            newTask[7] = _p[8];
         break;
         default:
         break;
      }
      // Kind and phase are written last, so the task is not active while its fields are filled.
      // Slot 1 = 0 sends it through initAction first.
      newTask[0] = _p[0];
      newTask[1] = 0;
      this.taskN += 1;
   }

   private void deleteTask() {
      // Stable compaction: active tasks keep their order at the front, and finished arrays follow
      // for reuse. task and taskTmp must both hold at least 200 entries, since the whole table is
      // copied back.
      int taskN = this.taskN;
      if(taskN != 0) {
         int n = 0;
         for(int i = 0; i < taskN; i++) {
            final int _t[] = this.task[i];
            if (_t[0] != -1) {
               this.taskTmp[n++] = _t;
            }
         }

         this.taskN = n;

         // finished tasks go after the active ones so their arrays get reused
         for(int i = 0; i < taskN; i++) {
            final int _t[] = this.task[i];
            if (_t[0] == -1) {
               this.taskTmp[n++] = _t;
            }
         }

         for (int i = 0; i < 200; i++) {
            this.task[i] = this.taskTmp[i];
         }
      }
   }

   public void playSound(int _sound) {
      // Only one sound plays per frame. A request replaces the pending one only with strictly
      // higher priority, so at equal priority the first request stays.
      if (this.curSound >= 0) {
         if (Game.soundPriority[_sound] > Game.soundPriority[this.curSound])
            this.curSound = _sound;
      } else {
         this.curSound = _sound;
      }
   }

   public void playSound() {
      if (this.curSound < 0) {
         return;
      }
      // Clearing after playing keeps the sound from repeating next frame.
      Game.playSound(this.curSound);
      this.curSound = -1;
   }

   @Override
   public void pointerPressed(int sx, int sy) {
      selected = Loader.downTouch(touch, sx, sy);
      // In cheat mode a press runs cheat() instead of vibrating, then still falls through to the
      // board handling below.
      if(Game.isCheat && !Game.pokazPuzz) {
         this.cheat();
      } else if(selected != boardTouch && (selected == 0 || selected == 2 || selected == 3)) {
         Game.vibrate();
      }
      if(!Game.pokazPuzz) {
         if(selected == boardTouch) {
            cursorFrame = 2;
            // Selection uses pX and pY relative to the board, while oldX and oldY keep the raw
            // press point.
            mb.selectItem(pX - boardX, pY - boardY);
            if(mb.selectedItem >= 0) {
               oldX = sx;
               oldY = sy;
            }
         } else {
            if(mb.selectedItem >= 0) {
               if(mb.items[mb.selectedItem] != null) {
                  oldX = sx;
                  oldY = sy;
               }
            }
         }
      }
   }

   private void mixPressed() {
      // Charges are used only when mixBoard reports a mix. Free mixes go first, then purchased
      // ones, then the stored global GLOB_MIX count, which is clamped at 0 and saved at once.
      if(mb.mixBoard()) {
         if(Game.gameMode == 0)
            Platform.track("/UseShuffle/Level1");
         else
            Platform.track("/UseShuffle/Level2");
         if(mixCount > 0) {
            mixCount--;
         } else {
            if(Game.pokupCntMix > 0) {
               Game.pokupCntMix--;
            } else {
               // This local shadows the field of the same name.
               int mixCount = HCLib.getGlobalProperty("GLOB_MIX", 0);
               HCLib.setGlobalProperty("GLOB_MIX", --mixCount >= 0 ? mixCount : 0);
               HCLib.saveGlobalProperties();
            }
         }
         playSound(1);
      }
   }

   private boolean hintPressed() {
      // Hints are off in game mode 2 and while hintInterval is non-zero. A charge is used only if
      // showHint shows a hint, free hints before purchased ones.
      if(Game.gameMode != 2 && hintInterval == 0) {
         boolean result = showHint(1, 5000, 10000, false);
         if(result) {
            if(Game.gameMode == 0)
               Platform.track("/UseHint/Level1");
            else
               Platform.track("/UseHint/Level2");
            if(hintFreeCount > 0) {
               hintFreeCount--;
            } else
               Game.pokupCntHint--;
         }
         return result;
      } else {
         return false;
      }
   }

}
