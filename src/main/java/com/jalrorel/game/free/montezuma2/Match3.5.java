package com.jalrorel.game.free.montezuma2;

public class Match3 extends GameScreen implements Golovo {
	private boolean superMode;
	public int gameTime;
	public int level;
	private Match3Board mb;
	public int itemNum;
	public int bonusNum;

	private boolean forbidTotem;

	private int[] tmpList;
	private int[] awardParam;

	public int boardX;
	public int boardY;
	public Town town;
	public int[] itemList;
	public int[] bonusList;
	private int minutes;
	private int seconds;
	private int millis;
	public String timeString;
	private int silverTime;
	private int goldTime;
	private int clockType;
	public static boolean toVV2;
	public String levelString;
	public int clockCenterX;
	public int clockCenterY;
	public int bonusSize;
	private int scoreX;
	private int scoreY;
	private int superBarX;
	private int superBarY;

	private int currentTotem;
	public int totemX;
	public int totemY;
	public int totemPos[][];

	private int gameTimeTotal;
	private int lightingOffs;
	private boolean comboStart;
	private int combo;
	public long comboTime;

	private int totemCombination;
	private boolean checkCombo;
	private int comboItems;
	private int comboCrystals;
	private int comboBonus;
	private int comboFrozen;

	private int scoreAdd;
	private int superAdd;
	public int usedTotem;


	public void selectTotem( int t ) {

		// In mode 2 totems cannot be handled at all.
		if ( Game.gameMode != 2 )
			if ( t < 0 || t >= 0 && town.totem[ t ] < 1 ) {

				// drop totem
				if ( currentTotem >= 0 ) {

					// totem sliding
					int[] total = new int[8];
					total[0] = 1;
					total[1] = currentTotem;
					// Row t+7 of totemPos is the raised spot and row t the resting one. Flag 0
					// slides down, flag 1 slides up.
					total[2] = totemX + totemPos[currentTotem + 7][0];
					total[3] = totemY + totemPos[currentTotem + 7][1];
					total[4] = totemX + totemPos[currentTotem][0];
					total[5] = totemY + totemPos[currentTotem][1];
					total[6] = 300;
					total[7] = 0;

					addTask( total );
					currentTotem = -1;

				}
			} else if ( currentTotem == t ) {

				// activate totem
				// try to combine totem
				int lvl = town.totem[ t ];
				// Each click on the held totem raises this counter, which picking up resets to 1.
				// A level 3+ totem therefore fires twice, first with 2 and then with 3, and slides
				// down on the second. A lower-level totem fires once, with 2.
				totemCombination++;

				if ( lvl >= 3 ) {

					if ( totemCombination > 2 ) {

						// totem sliding
						int[] total = new int[8];
						total[0] = 1;
						total[1] = currentTotem;
						total[2] = totemX + totemPos[currentTotem + 7][0];
						total[3] = totemY + totemPos[currentTotem + 7][1];
						total[4] = totemX + totemPos[currentTotem][0];
						total[5] = totemY + totemPos[currentTotem][1];
						total[6] = 300;
						total[7] = 0;
						addTask( total );
						currentTotem = -1;

					}
				} else {
					// totem sliding
					int[] total = new int[8];
					total[0] = 1;
					total[1] = currentTotem;
					total[2] = totemX + totemPos[currentTotem + 7][0];
					total[3] = totemY + totemPos[currentTotem + 7][1];
					total[4] = totemX + totemPos[currentTotem][0];
					total[5] = totemY + totemPos[currentTotem][1];
					total[6] = 300;
					total[7] = 0;
					addTask( total );
					currentTotem = -1;

				}

				// activate totem
				activateTotem( t, totemCombination );

			} else {

				// try to pick up another totem

				if ( currentTotem >= 0 ) {

					// totem sliding
					int[] total = new int[8];
					total[0] = 1;
					total[1] = currentTotem;
					total[2] = totemX + totemPos[currentTotem + 7][0];
					total[3] = totemY + totemPos[currentTotem + 7][1];
					total[4] = totemX + totemPos[currentTotem][0];
					total[5] = totemY + totemPos[currentTotem][1];
					total[6] = 300;
					total[7] = 0;
					addTask( total );
					currentTotem = -1;

				}

				// forbidTotem blocks picking up, but the held totem above is still dropped.
				if ( !forbidTotem ) {

					// totem sliding
					int[] total = new int[8];
					total[0] = 1;
					total[1] = t;
					total[2] = totemX + totemPos[t][0];
					total[3] = totemY + totemPos[t][1];
					total[4] = totemX + totemPos[t + 7][0];
					total[5] = totemY + totemPos[t + 7][1];
					total[6] = 300;
					total[7] = 1;
					addTask( total );
					totemCombination = 1;

					playSound( 16 );

				}

			}

	}//public void selectTotem( int t )


	/**
	 * lvl is the click count from selectTotem (2 or 3), not the totem's level. The level is read
	 * from town.totem, which is at least 1 here, so index currentLev - 1 into totemParam is never
	 * negative.
	 */
	private void activateTotem( int t, int lvl ) {

		int tag = 30 + t;
		int currentLev = town.totem[ t ];
		usedTotem++;

		switch ( t ) {
		case 0: {

			// Only the second activation of a level 3+ totem sets the shield. Every other
			// activation destroys items instead.
			if ( currentLev >= 3 && lvl == 3 ) {

				mb.steelShield = true;

			} else {

				int index = mb.killItemsType( 7, tag, tmpList );

				for ( int i = 0; i < index; i++ ) {

					Match3Item chip = ( mb.items[ tmpList[ i ] ] );

					int[] total = new int[7];
					total[0] = 12;
					total[1] = 28;
					total[2] = totemX + totemPos[t + 7][0];
					total[3] = totemY + totemPos[t + 7][1];
					total[4] = chip.x + boardX;
					total[5] = chip.y + boardY;
					total[6] = 500;
					addTask( total );

				}

				if ( currentLev >= 2 ) {
					index = mb.killItemsType( 79, tag, tmpList );

					for ( int i = 0; i < index; i++ ) {

						Match3Item chip = ( mb.items[ tmpList[ i ] ] );

						int[] total = new int[7];
						total[0] = 12;
						total[1] = 28;
						total[2] = totemX + totemPos[t + 7][0];
						total[3] = totemY + totemPos[t + 7][1];
						total[4] = chip.x + boardX;
						total[5] = chip.y + boardY;
						total[6] = 500;
						addTask( total );

					}
				}

			}

			break;
		}

		case 1: {

			// Items taken per level: level 1 gives 2 of kind 0, level 2 gives 4 of kind 0, level 3
			// gives a random 1..4 of kind 1 with the rest of the 4 as kind 0, level 4 gives 4 of
			// kind 1.
			int amount = 4;

			int count3 = 0;

			if ( currentLev == 2 ) {

				count3 = 0;

			} else if ( currentLev == 3 ) {

				count3 = GameUtil.getRandom( 4 ) + 1;
				amount -= count3;

			} else if ( currentLev == 4 ) {

				count3 = 4;
				amount = 0;

			} else {

				amount = 2;
				count3 = 0;

			}

			if ( amount > 0 ) {

				// getItems may return fewer than asked, so the loop uses its result. Each item is
				// put to sleep before its fly-in task.
				int count2 = mb.getItems( amount, tmpList );

				for ( int i = 0; i < count2; i++ ) {

					Match3Item mi = ( mb.items[ tmpList[ i ] ] );
					mi.sleep();

					int[] total = new int[9];
					total[0] = 14;
					total[1] = tmpList[ i ];
					total[2] = 0;
					total[3] = 29;
					total[4] = totemX + totemPos[t + 7][0];
					total[5] = totemY + totemPos[t + 7][1];
					total[6] = mi.x + boardX;
					total[7] = mi.y + boardY;
					total[8] = 500;
					addTask( total );

				}

			}

			if ( count3 > 0 ) {

				int count2 = mb.getItems( count3, tmpList );

				for ( int i = 0; i < count2; i++ ) {

					Match3Item mi = ( mb.items[ tmpList[ i ] ] );
					mi.sleep();

					int[] total = new int[9];
					total[0] = 14;
					total[1] = tmpList[ i ];
					total[2] = 1;
					total[3] = 28;
					total[4] = totemX + totemPos[t + 7][0];
					total[5] = totemY + totemPos[t + 7][1];
					total[6] = mi.x + boardX;
					total[7] = mi.y + boardY;
					total[8] = 500;
					addTask( total );

				}
			}
			break;
		}

		case 2: {

			int bonus = 0;

			if ( currentLev == 1 ) {

				bonus = 15;

			} else if ( currentLev == 2 ) {

				bonus = 20;

			} else if ( currentLev == 3 ) {

				// For levels 3 and 4 the bonus depends on which click fired. Any other click count
				// leaves the bonus at 0.
				if ( lvl == 2 ) {

					bonus = 45;

				} else if ( lvl == 3 ) {

					bonus = 60;

				}

			} else if ( currentLev == 4 ) {

				if ( lvl == 2 ) {

					bonus = 60;

				} else if ( lvl == 3 ) {

					bonus = 90;

				}

			}

			// add time
			playSound( 12 );

			int[] total = new int[9];
			total[0] = 10;
			total[1] = bonus;
			total[2] = totemX + totemPos[t + 7][0];
			total[3] = totemY + totemPos[t + 7][1];
			total[4] = clockCenterX - ( bonusSize >> 1 );
			total[5] = clockCenterY - ( bonusSize >> 1 );
			total[6] = 450;
			total[7] = 3;
			total[8] = 25;
			addTask( total );

			break;
		}

		case 3: {

			// The colour is stored shifted left with the low bit clear. total[4] shifts it back to
			// the itemList value. itemNum must be above 0.
			int color = itemList[ GameUtil.getRandom( itemNum ) ] << 1;


			int amount = Town.totemParam[ t ][ currentLev - 1 ];

			if ( amount > 0 )
				amount = mb.getItems( amount, tmpList );

			for ( int i = 0; i < amount; i++ ) {

				Match3Item item = ( mb.items[ tmpList[ i ] ] );
				item.sleep();

				int[] total = new int[10];
				total[0] = 13;
				total[1] = tmpList[ i ];
				total[2] = color;
				total[3] = 30;
				total[4] = color >> 1;
				total[5] = totemX + totemPos[t + 7][0];
				total[6] = totemY + totemPos[t + 7][1];
				total[7] = lightingOffs + item.x + boardX;
				total[8] = lightingOffs + item.y + boardY;
				total[9] = 1000;
				addTask( total );

			}

			break;
		}

		case 4: {

			int count = mb.killItemsType( 47, tag, tmpList );

			// totem explosion
			for ( int i = 0; i < count; i++ ) {

				Match3Item chip = ( mb.items[ tmpList[ i ] ] );

				int[] total = new int[7];
				total[0] = 12;
				total[1] = 28;
				total[2] = totemX + totemPos[t + 7][0];
				total[3] = totemY + totemPos[t + 7][1];
				total[4] = chip.x + boardX;
				total[5] = chip.y + boardY;
				total[6] = 500;
				addTask( total );

			}

			// killFrozen overwrites tmpList, so the explosion loop above must finish with the
			// killed indices first. The count that follows is computed afresh.
			mb.killFrozen( tmpList );
			int bonus = Town.totemParam[ t ][ currentLev - 1 ];

			if ( bonus > 0 )
				bonus = mb.getItems( bonus, tmpList );

			for ( int i = 0; i < bonus; i++ ) {

				Match3Item item = ( mb.items[ tmpList[ i ] ] );
				item.sleep();

				int[] total = new int[10];
				total[0] = 13;
				total[1] = tmpList[ i ];
				// Setting the low bit marks the target type; the shift recovers the plain item
				// index. For example, type 6 gives 7 and 3.
				total[2] = 1 | item.type;
				total[3] = 5;
				total[4] = item.type >> 1;
				total[5] = totemX + totemPos[t + 7][0];
				total[6] = totemY + totemPos[t + 7][1];
				total[7] = lightingOffs + item.x + boardX;
				total[8] = lightingOffs + item.y + boardY;
				total[9] = 1000;
				addTask( total );

			}

			break;
		}

		case 5: {

			scoreAdd += Town.totemParam[ t ][ currentLev - 1 ];

			// score task

			int[] total = new int[7];
			total[0] = 12;
			total[1] = 28;
			total[2] = totemX + totemPos[t + 7][0];
			total[3] = totemY + totemPos[t + 7][1];
			total[4] = scoreX;
			total[5] = scoreY;
			total[6] = 300;
			addTask( total );

			// The super bar gains only when the level is above 1 and super mode is off.
			if ( currentLev > 1 && !superMode ) {

				superAdd = 100;

				total = new int[7];
				total[0] = 12;
				total[1] = 28;
				total[2] = totemX + totemPos[t + 7][0];
				total[3] = totemY + totemPos[t + 7][1];
				total[4] = superBarX;
				total[5] = superBarY;
				total[6] = 300;
				addTask( total );

			}
			break;
		}

		case 6: {
			int bonusIndex;
			if ( currentLev == 1 ) {

				bonusIndex = selBonus( true );

				addBonus( t, bonusIndex, town.bonus[ bonusIndex ] - 1 );

			} else if ( currentLev == 2 ) {

				bonusIndex = selBonus( true );

				addBonus( t, bonusIndex, town.bonus[ bonusIndex ] - 1 );

				bonusIndex = selBonus( true );

				addBonus( t, bonusIndex, town.bonus[ bonusIndex ] - 1 );

			} else if ( currentLev == 3 ) {

				if ( lvl == 2 ) {

					bonusIndex = selBonus( true );

					addBonus( t, bonusIndex, town.bonus[ bonusIndex ] - 1 );

					bonusIndex = selBonus( true );

					addBonus( t, bonusIndex, town.bonus[ bonusIndex ] - 1 );

				} else if ( lvl == 3 ) {

					bonusIndex = selBonus( true );

					addBonus( t, bonusIndex, town.bonus[ bonusIndex ] - 1 );

					bonusIndex = selBonus( false );

					addBonus( t, bonusIndex, town.bonus[ bonusIndex ] - 1 );

				}

			} else if ( currentLev == 4 ) {

				bonusIndex = selBonus( true );

				addBonus( t, bonusIndex, town.bonus[ bonusIndex ] - 1 );

				bonusIndex = selBonus( false );

				addBonus( t, bonusIndex, town.bonus[ bonusIndex ] - 1 );

			}
			break;
		}

		}

		// Each activation counts once toward award 16.
		awardParam[ 0 ] = 1;

		// check for micellaneous awards
		Awards.checkAward( 16, awardParam );

	}//end activateTotem( )


	public int selBonus( boolean independent ) {

		int j2 = 0;

		int gt = 0;
		int lt = 0;

		for ( int i = 0; i < bonusNum; i++ ) {

			int type = bonusList[ i ];
			if ( type == 0 || type == 1 || type == 3 )
				lt++;

			if ( type == 2 || type == 4 || type == 5 )
				gt++;
		}

		// If either group is empty, the pick comes from the whole list and the flag is ignored.
		// Types outside 0..5 belong to neither group. bonusNum must be above 0.
		if ( gt == 0 || lt == 0 ) {

			int index = GameUtil.getRandom( bonusNum );
			return ( bonusList[ index ] );

		}

		if ( independent ) {

			int[] bnsKind = new int[lt];

			for ( int i = 0; i < bonusNum; i++ ) {

				int type = bonusList[ i ];
				if ( type == 0 || type == 1 || type == 3 )
					bnsKind[ j2++ ] = type;

			}

			int index = GameUtil.getRandom( lt );
			return ( bnsKind[ index ] );

		} else {

			int[] bnsKind = new int[gt];

			for ( int i = 0; i < bonusNum; i++ ) {

				int type = bonusList[ i ];
				if ( type == 2 || type == 4 || type == 5 )
					bnsKind[ j2++ ] = type;

			}

			int index = GameUtil.getRandom( gt );
			return ( bnsKind[ index ] );
		}

	}//public int selBonus( boolean independent )


	private void addBonus( int t, int bonusType, int count ) {

		int bonusLevel = count;

		mb.addBonus( bonusType, bonusLevel, tmpList );

		// A negative first entry means no bonus cell was placed, so no animation is queued.
		if ( tmpList[ 0 ] >= 0 ) {

			Match3Item chip = ( mb.items[ tmpList[ 0 ] ] );

			int[] total = new int[7];
			total[0] = 12;
			total[1] = 28;
			total[2] = totemX + totemPos[t + 7][0];
			total[3] = totemY + totemPos[t + 7][1];
			total[4] = chip.x + boardX;
			total[5] = chip.y + boardY;
			total[6] = 500;
			addTask( total );

		}

	}//private void addBonus( int t, int bonusType, int count )


	public void decTime( int seconds ) {

		// The result is clamped at zero. For example, 1:10 minus 30 gives 40, stored as 0 minutes
		// and 40 seconds.
		int totalForSec = minutes * 60 + this.seconds - seconds;

		if ( totalForSec < 0 )
			totalForSec = 0;

		minutes = totalForSec / 60;
		this.seconds = totalForSec % 60;
		gameTime = totalForSec;

		initClock();
		updateTimeString();

		// Any partial second already counted is dropped.
		millis = 0;

	}


	private void initClock() {

		int prevType = clockType;

		// clock types: 2 gold, 1 silver, 0 bronze
		if ( Game.gameMode == 0 ) {

			if ( gameTime < goldTime ) {

				gameTimeTotal = goldTime;
				clockType = 2;

			} else if ( gameTime < silverTime ) {

				gameTimeTotal = silverTime;
				clockType = 1;

			} else {

				// Bronze leaves gameTimeTotal unchanged from the previous tier.
				clockType = 0;

			}

		} else {

			clockType = 2;

		}

		// Only a one-step drop (gold to silver, or silver to bronze) sets the flag. A jump from
		// gold straight to bronze clears it.
		if ( Game.gameMode == 0 && ( prevType == 2 && clockType == 1 || prevType == 1 && clockType == 0 ) )
			toVV2 = true;
		else
			toVV2 = false;

	}//private void initClock()


	private void updateTimeString() {

		timeString = GameUtil.formatTimeString( minutes * 60 + seconds );

	}


	private void updateLevelString() {

		if ( Game.pokazPuzz )
			levelString = StringManager.getProperty( "T524" ) + " ";
		else
			levelString = StringManager.getProperty( "T110" ) + " ";

		if ( Game.gameMode == 0 ) {

			int r = level;

			// In mode 0 the level is first reduced into 0..39, then split into groups of 8. For
			// example, level 53 becomes 13 and shows "2-6".
			if ( r >= 80 )
				r -= 80;
			else if ( r >= 40 )
				r -= 40;

			levelString += ( Integer.toString( ( r >> 3 ) + 1 ) + "-" );

			levelString += ( Integer.toString( ( r & 7 ) + 1 ) );

		} else if ( Game.gameMode == 2 ) {

			levelString += ( Integer.toString( ( level >> 3 ) + 1 ) + "-" );

			levelString += ( Integer.toString( ( level & 7 ) + 1 ) );

		} else {

			levelString += ( Integer.toString( level + 1 ) );

		}

	}//private void updateLevelString()


	// calc points, check for awards
	private void calcScore() {

		int[][] list = mb.group;
		int total = 0;
		int totalRed = 0;
		int pointsAdd = 0;

		for ( int i = 0; i < list.length; i++ ) {

			int item = list[ i ][ 0 ];

			if ( item < 0 )
				continue;

			int part = list[ i ][ 1 ];
			total += part;

			part = list[ i ][ 2 ];
			totalRed += part;

			// These totals keep growing across calls, because nothing here resets them.
			comboItems += list[ i ][ 1 ];
			comboCrystals += list[ i ][ 2 ];
			comboBonus += list[ i ][ 4 ];
			comboFrozen += list[ i ][ 5 ];

			// Base points are 50 below 3 items, otherwise 100 per item beyond two. For example, 5
			// items give 300.
			if ( list[ i ][ 1 ] < 3 )
				pointsAdd = 50;
			else
				pointsAdd = ( list[ i ][ 1 ] - 2 ) * 100;

			if ( list[ i ][ 2 ] > 0 )
				pointsAdd += ( list[ i ][ 2 ] * 50 );

			// The bonus count only adds points when it is above 1.
			if ( list[ i ][ 4 ] > 1 )
				pointsAdd += ( ( list[ i ][ 4 ] ) * 50 );

			// This uses the combo count from earlier calls, since this call's increment happens
			// after the loop. For example, 4 items, 1 crystal and combo 3 give 200+50+200=450, or
			// 900 in super mode.
			if ( combo > 1 ) {

				int mult = ( combo - 1 );
				pointsAdd += ( mult * 100 );

			}

			if ( superMode )
				pointsAdd += pointsAdd;

			// add score
			// score task
			int[] total2 = new int[7];
			total2[0] = 5;
			total2[1] = pointsAdd;
			// The score gained is the points times the group multiplier. The popup shows both
			// numbers separately.
			addScore( total2[ 1 ] * list[ i ][ 3 ] );
			total2[2] = list[ i ][ 3 ];
			total2[3] = list[ i ][ 6 ];
			total2[4] = list[ i ][ 7 ];
			total2[5] = 1500;
			total2[6] = 1;
			addTask( total2 );

			awardParam[ 0 ] = list[ i ][ 1 ];
			Awards.checkAward( 6, awardParam );
		}//for ( int i = 0; i < list.length

		// Puzzle display skips the combo and award tracking. Mode 2 never advances the combo.
		if ( total > 0 && !Game.pokazPuzz ) {

			if ( Game.gameMode != 2 )
				combo++;

			if ( combo >= 2 && !comboStart )
				comboStart = true;

			checkCombo = true;
			comboTime = 0;

			if ( !superMode )
				superAdd += total;

			// check for consecutive and mixed combo

			awardParam[ 0 ] = total;
			Awards.checkAward( 3, awardParam );
			Awards.checkAward( 18, awardParam );

			if ( totalRed > 0 ) {
				awardParam[ 0 ] = totalRed;
				Awards.checkAward( 2, awardParam );
			}

			awardParam[ 0 ] = comboItems;
			Awards.checkAward( 0, awardParam );
			Awards.checkAward( 4, awardParam );

			awardParam[ 0 ] = comboCrystals;
			Awards.checkAward( 1, awardParam );

			awardParam[ 0 ] = comboFrozen;
			Awards.checkAward( 7, awardParam );

			awardParam[ 0 ] = comboBonus;
			Awards.checkAward( 8, awardParam );

		}//if ( total > 0 )

	}//calcScore( )

}
