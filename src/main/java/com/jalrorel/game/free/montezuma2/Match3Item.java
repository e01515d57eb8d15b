/*
 * Models one tile of a match-three board as a per-frame animation state machine. Callers start an
 * action with moveTo, moveBackTo, directMove, shake, addBonus or sleep, and each next(delta) call
 * advances the tile by one frame. Positions are pixels, and the column comes from x and itemSize.
 * All items share the items array, which the falling logic scans to find the tile directly below
 * in the same column. Idle tiles with a gap beneath switch themselves to falling and land on the
 * tile below or on row 7. Step sizes depend on Game.gameMode and StringManager.uskor.
 */
package com.jalrorel.game.free.montezuma2;

public class Match3Item {
	public static final int ACTION_NONE = 0;
	public static final int ACTION_FALL = 1;
	public static final int ACTION_MOVE = 2;
	public static final int ACTION_MOVE_BACK = 3;
	public static final int ACTION_SHAKE = 4;
	public static final int ACTION_EXPLOSION = 5;
	public static final int ACTION_DIRECT_MOVE = 6;
	public static final int ACTION_CHANGE_TYPE = 7;
	public static final int ACTION_ADD_BONUS = 8;
	public static final int ACTION_SLEEP = 9;

	/**
	 * Tile edge in pixels, shared by all items. It must be nonzero before any item is built or
	 * positioned, because col and rows are x or y divided by it.
	 */
	public static int itemSize;
	public static int maxSpeed;
	public boolean frozen;
	public int x;
	public int y;
	/**
	 * Column matched by getLowerItem in other items. It keeps the starting column during the
	 * outward leg of a move-back, so tiles above still find this tile in its original column.
	 */
	private int col;
	public int type;
	public int toX;
	public int toY;
	private int maxStep;
	private int maxStepF;
	private Match3Item[] items;
	public int group;
	public int bonus;
	public int frame;
	public boolean kill;
	public int action;
	/**
	 * Action in force when moveTo was last called. ACTION_MOVE_BACK here makes the finished move
	 * return to oldX, oldY.
	 */
	private int oldAction;
	private int delay;
	private int dX;
	private int dY;
	private int oldX;
	private int oldY;
	private int speed;
	private int counter;
	public int newType;
	private int newBonus;
	private int newBonusLevel;

	private int distance;
	private int allDistance;
	private int pos;
	/**
	 * Number of fractional bits used for distance, allDistance and pos in a direct move.
	 */
	private int fixed = 12;
	private int step;
	public int bonusLevel;
	
	public Match3Item(int x, int y, int type, Match3Item[] items) {
		super();
		this.x = x;
		this.y = y;
		col = x / itemSize;
		this.type = type;
		this.items = items;
		group = -1;
		speed = 0;
		// Per-frame caps. With itemSize 40 both start at 20, or 40 with uskor. Outside mode 2,
		// maxStep becomes 30 and maxStepF becomes 20 + (30 >> 2) = 27, the fall cap.
		maxStep = itemSize >> 1;

		if(StringManager.uskor) maxStep<<=1;
		maxStepF =  maxStep;
		if (Game.gameMode != 2) {
			maxStep += (maxStep >> 1);
			maxStepF += maxStep >> 2;
		}

		bonus = -1;
		action = 0;
		oldAction = 0;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		col = x / itemSize;
	}

	public void next(long delta) {
		// A delay from moveTo skips whole frames before any action runs.
		if(delay > 0) {
			delay--;
			return;
		}
		int maxDistance = maxStep;
		int distance = 0;
		if (action == ACTION_MOVE) {
			boolean moveDone = false;
			// Only one axis moves: y when it differs from toY, otherwise x. Reaching the target on
			// that axis ends the move.
			if(y != toY) {
				if (Game.gameMode != 2) {
					// Outside mode 2, speed ramps per frame regardless of delta. With maxStep 30
					// the steps are 7, 22, then 37 capped to 30.
					if (speed == 0) {
						speed = maxDistance >> 2;
					} else {
						speed += maxDistance >> 1;
					}
					distance = speed;
				} else {
					// In mode 2, speed builds from maxSpeed and delta through GameUtil.fixDiv and
					// is held with 16 fractional bits, hence the shifts.
					speed += GameUtil.fixDiv(maxSpeed * (int)delta, 1000); 
					distance = GameUtil.fixDiv(((speed>>16) * (int)delta), 1000)>>16;
				}

				// With uskor, every step is the full cap.
				if (distance > maxDistance || StringManager.uskor) {
					distance = maxDistance;
				}

				if (dY > 0) {
					y += distance;
				} else {
					y -= distance;
				}
				if (dY > 0 && y >= toY) {
					speed = 0;
					y = toY;
					moveDone = true;
					action = ACTION_NONE;
				}
				if (dY < 0 && y <= toY) {
					speed = 0;
					y = toY;
					moveDone = true;
					action = ACTION_NONE;
				}
			}else if(x != toX) {
				if (Game.gameMode != 2) {
					if (speed == 0) {
						speed = maxDistance >> 2;
					} else {
						speed += maxDistance >> 1;
					}
					distance = speed;
				} else {
					speed += GameUtil.fixDiv(maxSpeed * (int)delta, 1000); 
					distance = GameUtil.fixDiv(((speed>>16) * (int)delta), 1000)>>16;
				}

				if (distance > maxDistance || StringManager.uskor) {
					distance = maxDistance;
				}
				if (dX > 0) {
					x += distance;
				} else {
					x -= distance;
				}
				if (dX > 0 && x >= toX) {
					speed = 0;
					x = toX;
					// During the outward leg of a move-back, col keeps the original column.
					if (oldAction != Match3Item.ACTION_MOVE_BACK) {
						col = x / itemSize;
					}
					moveDone = true;
					action = ACTION_NONE;
				}
				if (dX < 0 && x <= toX) {
					speed = 0;
					x = toX;
					if (oldAction != Match3Item.ACTION_MOVE_BACK) {
						col = x / itemSize;
					}
					moveDone = true;
					action = ACTION_NONE;
				}
			}
			// The outward leg of a move-back has finished, so the return to the position saved by
			// moveBackTo starts. moveTo then sees oldAction NONE, which ends the chain.
			if(moveDone && action == ACTION_NONE && oldAction == ACTION_MOVE_BACK) moveTo(oldX, oldY, 0);
		} else if (action == ACTION_DIRECT_MOVE) {
			// pos advances by allDistance per 1000 ms, so the two-leg path takes about one second
			// whatever its length. For example, allDistance 573440 with delta 50 adds 28672.
			distance = (int) (allDistance * delta / 1000);
			pos += distance;
			// Past the end, the tile snaps exactly to the final point held in dX, dY.
			if (pos >= allDistance) {
				x = dX;
				y = dY;
				col = x / itemSize;
				action = ACTION_NONE;
				return;
			}
			if (pos < this.distance) {
				x = oldX + (toX - oldX) * pos / this.distance;
				y = oldY + (toY - oldY) * pos / this.distance;
			} else {
				// On the first frame of the second leg, interpolation restarts from the current
				// point toward the final point.
				if (step == 0) {
					step = 1;
					oldX = x;
					oldY = y;
					toX = dX;
					toY = dY;
				}
				x = oldX + (toX - oldX) * (pos - this.distance) / (allDistance - this.distance);
				y = oldY + (toY - oldY) * (pos - this.distance) / (allDistance - this.distance);
			}
		} else if (action == ACTION_SHAKE) {
			// The counter drops below zero on the (count+1)-th frame, so shake(2) sets kill on the
			// third call.
			counter--;
			if (counter < 0) {
				kill = true;
				action = ACTION_NONE;
			}
		} else if (action == ACTION_CHANGE_TYPE) {
			counter--;
			if (counter < 0) {
				action = ACTION_NONE;
				type = newType;
			}
		} else if (action == ACTION_ADD_BONUS) {
			counter--;
			if (counter < 0) {
				action = ACTION_NONE;
				bonus = newBonus;
				bonusLevel= newBonusLevel;
				frame = 0;
				Game.playSound(5);
			}

		} else if (action == ACTION_SLEEP) {
			// nothing
		} else if (y / itemSize < 7){
			if (action == ACTION_FALL) {
				// Index of the nearest tile below in the same column, or -1. It decides where this
				// tile lands.
				int n = getLowerItem();
				if (Game.gameMode != 2) {
					if (speed == 0) {
						speed = maxStepF>>2;
					} else {
						speed += maxStepF>>1;
					}
					distance = speed;
				} else {
					speed += GameUtil.fixDiv(maxSpeed * (int)delta, 1000); 
					distance = GameUtil.fixDiv(((speed>>16) * (int)delta), 1000)>>16;
				}
				if (distance>maxStepF || StringManager.uskor) {
					distance = maxStepF;
				}
				y += distance;
				// With no tile below, the tile lands on row 7, at y = 7 * itemSize.
				if (y / itemSize >= 7 && n < 0) {
					speed = 0;
					y = itemSize * 7;
					action = ACTION_NONE;
					Game.playSound(8);
					return;
				}
				if (n >= 0) {
					Match3Item item = items[n];
					// A tile still wholly above the board stops when the tile below sits in row 0
					// and is not falling.
					if (y + itemSize < 0 && item.y / itemSize == 0 && item.action != ACTION_FALL) {
						action = ACTION_NONE;
						speed = 0;
						return;
					}
					switch (item.action) {
					default:
						// The tile below is moving or returning. This tile lands one row above
						// that tile's target if it moves up, otherwise above its saved start if
						// that is higher, otherwise on the current row boundary.
						if (item.action == ACTION_MOVE || item.oldAction == Match3Item.ACTION_MOVE_BACK) {
							if (item.toY < item.y) {
								if (y + itemSize >= item.toY) {
									y = (item.toY / itemSize) * itemSize - itemSize;
									speed = 0;
									action = ACTION_NONE;
									Game.playSound(8);
								}

							} else if (item.oldY < item.y) {
								if (y + itemSize >= item.oldY) {
									y = (item.oldY / itemSize) * itemSize - itemSize;
									speed = 0;
									action = ACTION_NONE;
									Game.playSound(8);
								}
							} else {
								if (y + itemSize >= item.y) {
									y = itemSize * (y / itemSize);
									speed = 0;
									action = ACTION_NONE;
									Game.playSound(8);
								}
							}
						} else {
							// The tile below is falling or otherwise busy, so this tile rests on
							// top of it and takes its speed, and the stack falls together.
							if (y + itemSize >= item.y) {
								y = item.y - itemSize;
								speed = item.speed;
							}
						}
						break;
					case ACTION_NONE:
						// The tile below is idle, so this tile snaps to the row above it. With
						// itemSize 40, item.y 200 gives y 160.
						if (y + itemSize >= item.y) {
							y = itemSize * (item.y / itemSize) - itemSize;
							speed = 0;
							action = ACTION_NONE;
							Game.playSound(8);
						}
						break;
					}
				}
			} else if (action == ACTION_NONE) {
				// An idle tile starts falling when the gap to the tile below exceeds one tile, or
				// when nothing is below it.
				speed = 0;
				int n = getLowerItem();
				if (n >= 0) {
					Match3Item item = items[n];
					if (item.action == ACTION_FALL && item.y - y > itemSize) {
						action = ACTION_FALL;
						return;
					}
					// A gap above a tile at or above the top edge (y <= 0) does not start a fall.
					if (item.y - y > itemSize && item.y > 0) {
						action = ACTION_FALL;
					}
				} else {
					action = ACTION_FALL;
				}
			}
		}
	}

	/**
	 * Returns the index of the same-column tile with the smallest y not above this one, skipping
	 * null slots and itself. Ties keep the lowest index, and tiles at y 10000 or more are never
	 * picked.
	 */
	private int getLowerItem() {
		int min = 10000;
		int index = -1;
		for (int i = 0, count = items.length; i < count; i++) {
			Match3Item item = items[i];
			if (item == this || item == null) {
				continue;
			}
			if (item.col == col && item.y >= y && item.y < min) {
				min = item.y;
				index = i;
			}
		}
		return index;
	}

	/**
	 * Starts a straight move after delay frames. A move from idle records the start in oldX, oldY,
	 * which the fall logic and move-back rely on. dX and dY hold only the direction sign.
	 */
	public void moveTo(int x, int y, int delay) {
		oldAction = action;
		action = ACTION_MOVE;
		if (oldAction == ACTION_NONE) {
			oldX = this.x;
			oldY = this.y;
		}
		speed = 0;
		toX = x;
		toY = y;
		if (this.x < toX) {
			dX = 1;
		} else if (this.x > toX) {
			dX = -1;
		} else {
			dX = 0;
		}
		if (this.y < toY) {
			dY = 1;
		} else if (this.y > toY) {
			dY = -1;
		} else {
			dY = 0;
		}
		this.delay = delay;
	}

	public void moveTo(int x, int y) {
		moveTo(x, y, 0);
	}

	/**
	 * Saves the start before calling moveTo, and the MOVE_BACK action makes moveTo keep it, so
	 * next returns the tile here after it reaches x, y.
	 */
	public void moveBackTo(int x, int y) {
		oldX = this.x;
		oldY = this.y;
		action = ACTION_MOVE_BACK;
		moveTo(x, y, 0);
	}

	public void shake(int count) {
		action = ACTION_SHAKE;
		counter = count;
	}

	/**
	 * Sets the type at once and cancels any running action.
	 */
	public void changeType(int type) {
		action = ACTION_NONE;
		this.type= type;
	}

	/**
	 * Bonus and level are applied after count+1 frames, together with a frame reset and sound 5.
	 */
	public void addBonus(int type,int level, int count) {
		action = ACTION_ADD_BONUS;
		newBonus = type;
		newBonusLevel = level;
		counter = count;
	}

	public void sleep() {
		action = ACTION_SLEEP;
	}

	public void wakeUp() {
		action = ACTION_NONE;
	}

	/**
	 * Sets up a two-leg path, first to (x, y) and then to (toX, toY), which are kept in dX and dY.
	 * Leg lengths are raised to at least itemSize and stored with 12 fractional bits. Legs of 100
	 * and 30 with itemSize 40 give distance 409600 and allDistance 409600 + 163840 = 573440.
	 */
	public void directMove(int x, int y, int toX, int toY) {
		action = ACTION_DIRECT_MOVE;
		oldX = this.x;
		oldY = this.y;
		this.toX = x;
		this.toY = y;
		dX = toX;
		dY = toY;
		distance = GameUtil.sqrt((this.toX - oldX) * (this.toX - oldX) + (this.toY - oldY) * (this.toY - oldY));
		if (distance < itemSize) {
			distance = itemSize;
		}
		int f = fixed;
		distance = distance << f;
		allDistance = GameUtil.sqrt((dX - this.toX) * (dX - this.toX) + (dY - this.toY) * (dY - this.toY));
		if (allDistance < itemSize) {
			allDistance = itemSize;
		}
		allDistance = distance + (allDistance << f);
		pos = 0;
		step = 0;
	}

	public boolean isAnimate() {
		return action != ACTION_NONE;
	}

	public boolean isMove() {
		return action == ACTION_MOVE;
	}
}
