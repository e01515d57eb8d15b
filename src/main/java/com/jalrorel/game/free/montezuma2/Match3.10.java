package com.jalrorel.game.free.montezuma2;

public class Match3 extends GameScreen
					implements
					Golovo
{
	/**
	 * Only the low four bits of a type hold colour; every comparison shifts right by one, so bit 0
	 * is ignored. For example, type 0x0035 masks to 5, and 5 >> 1 gives colour 2.
	 */
	private static final int TILE_COLOR_MASK = 0x000f;

	public int boardWidth;
	public int boardX;
	public int boardY;
	public int clockCenterX, clockCenterY;
	private int crystalBarCurH;
	private int crystalBarH;
	private int crystalBarMax;
	private int crystalText2X, crystalText2Y;
	private int currentTotem;
	private int hintCount;
	private int itemSize;
	public int maxCrystals;
	private boolean showAward;
	private int superAdd;
	private int superBarH;
	private int superBarW;
	private int superBarX;
	private int superBarY;
	private boolean superMode;
	private int superProgress;
	private int taskN;
	private int textFrameHeight;
	private int textFrameWidth;
	private int[][] totemTouch;
	private int[] tmpList;
	private int hint;
	public int currentLesson;
	private int lessonCheckTime;
	public int level;
	public int crystals;
	private int crystalsCount;
	private Match3Board mb;

	// Checks whether two neighbours of (x, y), chosen by the direction, have the given colour
	private boolean isLine(int direction, int x, int y, int color)
	{
		int a,b;

		switch ( direction )
		{
		case 0:
			
			if ( (y+2) < 8 )
			{
				a = mb.board[x][y+1];
				b = mb.board[x][y+2];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}
			
			if ( (x-2) >=0 )
			{
				a = mb.board[x-2][y];
				b = mb.board[x-1][y];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}

			if ( (x+1) < 8 && (x-1) >=0 )
			{
				a = mb.board[x-1][y];
				b = mb.board[x+1][y];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}

			if ( (x+2) < 8 )
			{
				a = mb.board[x+1][y];
				b = mb.board[x+2][y];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1) == color )
					return true;
			}
			
			break;
		
		case 1:
			
			if ( (x+2) < 8 )
			{
				a = mb.board[x+1][y];
				b = mb.board[x+2][y];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}
			
			if ( (y-2) >=0 )
			{
				a = mb.board[x][y-2];
				b = mb.board[x][y-1];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}

			if ( (y+1) < 8 && (y-1) >=0 )
			{
				a = mb.board[x][y-1];
				b = mb.board[x][y+1];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}

			if ( (y+2) < 8 )
			{
				a = mb.board[x][y+1];
				b = mb.board[x][y+2];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1) == color )
					return true;
			}

			break;

		case 2:
			
			if ( (y-2) >=0 )
			{
				a = mb.board[x][y-2];
				b = mb.board[x][y-1];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}
			
			if ( (x-2) >=0 )
			{
				a = mb.board[x-2][y];
				b = mb.board[x-1][y];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}

			if ( (x+1) < 8 && (x-1) >=0 )
			{
				a = mb.board[x-1][y];
				b = mb.board[x+1][y];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}

			if ( (x+2) < 8 )
			{
				a = mb.board[x+1][y];
				b = mb.board[x+2][y];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1) == color )
					return true;
			}
			
			break;
			
		case 3:
			
			if ( (x-2) >=0 )
			{
				a = mb.board[x-2][y];
				b = mb.board[x-1][y];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}
			
			if ( (y-2) >=0 )
			{
				a = mb.board[x][y-2];
				b = mb.board[x][y-1];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}

			if ( (y+1) < 8 && (y-1) >=0 )
			{
				a = mb.board[x][y-1];
				b = mb.board[x][y+1];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}

			if ( (y+2) < 8 )
			{
				a = mb.board[x][y+1];
				b = mb.board[x][y+2];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1) == color )
					return true;
			}
			
			break;
		}
		return false;
	}
	
	private boolean showRedHint()
	{
		if ( !mb.getMoves() )
			return false;
		
		int hintColor = 2;
		
		int l = mb.moves.length;
		int moves = 0;
		for ( int i = 0; i < l; i++ )
			if ( mb.moves[i][0] >= 0 )
				moves++;
		
		if ( moves > 0 )
		{
			// Only the first `moves` entries are scanned, so valid moves must come before any
			// entry with a negative first field.
			for ( int i = 0; i < moves; i++ )
			{
				int which = mb.board[mb.moves[i][0]][mb.moves[i][1]];
				
				if ( which >= 0 )
				{
					int color = mb.items[which].type & TILE_COLOR_MASK;

					if ( color >> 1 == hintColor )
					{
						// Type 0 swaps with the next cell along the second index. If the colour-2
						// tile moves forward, it is checked at its new cell with direction 0.
						// Otherwise the partner is colour 2 and moves back into this cell, which
						// is checked with direction 2.
						if ( mb.moves[i][2] == 0 )
						{
							if ( isLine( 0, mb.moves[i][0], mb.moves[i][1]+1, hintColor ) )
							{
								// showLesson uses `hint` to place the lesson text over this move.
								hint = i;
								hintCount = 1;
								return true;
							}
						}
						else if ( mb.moves[i][2] == 1 )
						{
							if ( isLine( 1, mb.moves[i][0]+1, mb.moves[i][1], hintColor ) )
							{
								hint = i;
								hintCount = 1;
								return true;
							}
						}
					}
					else
					{
						if ( mb.moves[i][2] == 0 )
						{
							int color2 = mb.board[mb.moves[i][0]][mb.moves[i][1]+1];
							if ( color2 >= 0 && (mb.items[color2].type & TILE_COLOR_MASK) >>1 == hintColor )
							{
								if ( isLine( 2, mb.moves[i][0], mb.moves[i][1], hintColor ) )
								{
									hint = i;
									hintCount = 1;
									return true;
								}
							}
						}
						else if ( mb.moves[i][2] == 1 )
						{
							int color2 = mb.board[mb.moves[i][0]+1][mb.moves[i][1]];
							if ( color2 >= 0 && (mb.items[color2].type & TILE_COLOR_MASK) >>1 == hintColor )
							{
								if ( isLine( 3, mb.moves[i][0], mb.moves[i][1], hintColor ) )
								{
									hint = i;
									hintCount = 1;
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	private void checkLesson(long delta)
	{
		if ( Game.pokazPuzz )
			return;
		
		if ( currentLesson >= 0 )
			return;
		
		if ( Game.questLevel >= 18 )
			return;
		
		byte lessons[] = Game.lessons;

		if ( dConst.var(0) == 0 )
		{
			if ( showAward && lessons[12] == 0 )
			{
				showLesson( 12 );
				return;
			}
		}
		else
		{
			if ( showAward && lessons[13] == 0 )
			{
				showLesson( 13 );
				return;
			}
		}
		
		// Award lessons are checked before this timer, so they never wait for it. Other lessons
		// are checked at most once every 500 ms of accumulated delta.
		lessonCheckTime -= delta;

		if ( lessonCheckTime > 0 )
			return;
		
		lessonCheckTime = 500;

		if ( taskN > 0 )
			return;
		
		if ( Game.gameMode == 0 )
		{
			// At most one lesson opens per check. Each branch after it tests `show`, and most
			// lessons also require the previous one to have been seen.
			boolean show = true;
			
			if ( level == 0 && ! mb.isAnimation && lessons[0] == 0 )
			{
				// Lesson 0 opens only if this call set hintCount, because it is drawn at the
				// position of mb.moves[hint].
				showHint( 1, 5000, 5000, false );
				
				if ( hintCount > 0 )
				{
					showLesson( 0 );
					show = false;
				}
			}
			
			// getItemsByMask fills tmpList, and showLesson reads tmpList[0] for its position. No
			// other call may refill tmpList between this test and showLesson. The same applies to
			// lessons 15 to 22.
			if ( show && level == 0 && lessons[1] == 0 && lessons[0] > 0 && mb.getItemsByMask( 0x008f, tmpList ) > 0 )
			{
				showLesson( 1 );
				show = false;
			}
			
			if ( show && level < 2 && lessons[2] == 0 && lessons[1] > 0 )
			{
				showLesson( 2 );
				// A longer delay after this lesson postpones the next one, lesson 3, by 20
				// seconds.
				lessonCheckTime = 20000;
				show = false;
			}
			

			if ( show && level < 2 && lessons[3] == 0 && lessons[2] > 0 && Game.isTouch )
			{
				showLesson( 3 );
				lessonCheckTime = 20000;
				show = false;
			}
			
			if ( show && level < 2 && lessons[4] == 0 && lessons[3] > 0 && Game.isTouch )
			{
				showLesson( 4 );
				show = false;
			}
			
			if ( show && lessons[5] == 0 && superProgress >= 0xC800 )
			{
				showLesson( 5 );
				show = false;
			}
			
			if ( show && level == 2 && lessons[7] == 0 && ! mb.isAnimation && currentTotem == 1 && showRedHint() )
			{
				lessons[6] = 1;
				Game.lessons[6] = 1;
				showLesson( 7 );
				show = false;
			}

			// This else-if chain shows only the first unseen lesson in the order 15 to 22 whose
			// mask finds an item.
			if ( show && ! mb.isAnimation && lessons[15] == 0 && mb.getItemsByMask( 0x0007, tmpList ) > 0 )
			{
				showLesson( 15 );
				show = false;
			}
			else if ( show && ! mb.isAnimation && lessons[16] == 0 && mb.getItemsByMask( 0x010f, tmpList ) > 0 )
			{
				showLesson( 16 );
				show = false;
			}
			else if ( show && ! mb.isAnimation && lessons[17] == 0 && mb.getItemsByMask( 0x001f, tmpList ) > 0 )
			{
				showLesson( 17 );
				show = false;
			}
			else if ( show && ! mb.isAnimation && lessons[18] == 0 && mb.getItemsByMask( 0x005f, tmpList ) > 0 )
			{
				showLesson( 18 );
				show = false;
			}
			else if ( show && ! mb.isAnimation && lessons[19] == 0 && mb.getItemsByMask( 0x003f, tmpList ) > 0 )
			{
				showLesson( 19 );
				show = false;
			}
			else if ( show && ! mb.isAnimation && lessons[20] == 0 && mb.getItemsByMask( 0x007f, tmpList ) > 0 )
			{
				showLesson( 20 );
				show = false;
			}
			else if ( show && ! mb.isAnimation && lessons[21] == 0 && mb.getItemsByMask( 0x009f, tmpList ) > 0 )
			{
				showLesson( 21 );
				show = false;
			}
			else if ( show && ! mb.isAnimation && lessons[22] == 0 && mb.getItemsByMask( 0x00bf, tmpList ) > 0 )
			{
				showLesson( 22 );
			}
			
		}
		else if ( Game.gameMode == 2 )
		{
			if ( level == 0 && ! mb.isAnimation && lessons[8] == 0 && Game.isTouch )
			{
				showLesson( 8 );
				return;
			}
			if ( level == 0 && ! mb.isAnimation && lessons[9] == 0 && mb.hasUndo() && Game.isTouch )
			{
				showLesson( 9 );
			}
		}
	}

	
	private void showLesson( int lesson )
	{
		// Returning before currentLesson is set keeps the gate in checkLesson open, so the lesson
		// can be offered again after the pause.
		if ( Game.paused )
			return;
				
		currentLesson = lesson;

		int textX;
		int textY;

		if ( lesson == 0 || lesson == 23 )
		{
			textX = boardX + mb.moves[hint][1]*itemSize + itemSize/2;
			textY = boardY + mb.moves[hint][0]*itemSize + itemSize/2;
		}
		else if ( lesson == 1 )
		{				
			textX = boardX + mb.items[tmpList[0]].x + itemSize/2;
			textY = boardY + mb.items[tmpList[0]].y + itemSize/2;
		}
		else if ( lesson == 2 )
		{
			textX = crystalText2X;
			textY = crystalText2Y;
		}
		else if ( lesson == 3 )
		{
			// Each touch row is read as {left, top, right, bottom} and its centre is taken. For
			// example, {10, 20, 50, 60} gives (30, 40).
			textX = touch[2][0]+ (touch[2][2]-touch[2][0])/2;
			textY = touch[2][1]+ (touch[2][3]-touch[2][1])/2;
		}
		else if ( lesson == 4 )
		{
			textX = touch[3][0]+ (touch[3][2]-touch[3][0])/2;
			textY = touch[3][1]+ (touch[3][3]-touch[3][1])/2;
		}
		else if ( lesson == 5 )
		{
			textX = superBarX + superBarW/2;
			textY = superBarY + superBarH/2;
		}
		else if ( lesson == 6 )
		{
			textX = boardX + mb.moves[hint][1]*itemSize + itemSize/2;
			textY = boardY + mb.moves[hint][0]*itemSize + itemSize/2;
		}
		else if ( lesson == 7 )
		{
			textX = totemTouch[8][0]+ (totemTouch[8][2]-totemTouch[8][0])/2;
			textY = totemTouch[8][1]+ (totemTouch[8][3]-totemTouch[8][1])/2;
		}
		else if ( lesson == 8 )
		{
			textX = touch[2][0]+ (touch[2][2]-touch[2][0])/2;
			textY = touch[2][1]+ (touch[2][3]-touch[2][1])/2;
		}
		else if ( lesson == 9 )
		{
			textX = clockCenterX;
			textY = clockCenterY;
		}
		else if ( lesson == 12 || lesson == 13 )
		{
			int pad = 10;
			
			// Places the window near the bottom of the board. For example, with boardWidth 320,
			// textFrameWidth 200 and textFrameHeight 60, this gives x = boardX + 60 + 160 and y =
			// boardY + 320 - 60 - 10 + 30 = boardY + 280. Lesson 12 passes 43 where lesson 13
			// passes -1.
			textX = boardX + ((boardWidth-textFrameWidth)>>1) + (boardWidth>>1);
			textY = boardY+boardWidth - textFrameHeight-pad + (textFrameHeight>>1);
			GameView.showModal( new HintWnd(this, textX, textY,
							dConst.var(95), dConst.var(96), Game.lessonsText[currentLesson], 42, 
							lesson == 12 ? 43 : -1, new int[]{104}, new int[]{0}, 3 ) );
			return;
		}
		else if ( lesson == 15 )
		{
			textX = boardX + mb.items[tmpList[0]].x + itemSize/2;
			textY = boardY + mb.items[tmpList[0]].y + itemSize/2;
		}
		else if ( lesson == 16 )
		{
			textX = boardX + mb.items[tmpList[0]].x + itemSize/2;
			textY = boardY + mb.items[tmpList[0]].y + itemSize/2;
		}		
		else if ( lesson == 17 )
		{
			textX = boardX + mb.items[tmpList[0]].x + itemSize/2;
			textY = boardY + mb.items[tmpList[0]].y + itemSize/2;
		}
		else if ( lesson == 18 )
		{
			textX = boardX + mb.items[tmpList[0]].x + itemSize/2;
			textY = boardY + mb.items[tmpList[0]].y + itemSize/2;
		}
		else if ( lesson == 19 )
		{
			textX = boardX + mb.items[tmpList[0]].x + itemSize/2;
			textY = boardY + mb.items[tmpList[0]].y + itemSize/2;
		}
		else if ( lesson == 20 )
		{
			textX = boardX + mb.items[tmpList[0]].x + itemSize/2;
			textY = boardY + mb.items[tmpList[0]].y + itemSize/2;
		}
		else if ( lesson == 21 )
		{
			textX = boardX + mb.items[tmpList[0]].x + itemSize/2;
			textY = boardY + mb.items[tmpList[0]].y + itemSize/2;
		}
		else if ( lesson == 22 )
		{
			textX = boardX + mb.items[tmpList[0]].x + itemSize/2;
			textY = boardY + mb.items[tmpList[0]].y + itemSize/2;
		}
		else if ( lesson == 24 )
		{
			textX = superBarX + superBarW/2;
			textY = superBarY + superBarH/2;
		}
		else
			return;
		
		GameView.showModal( new HintWnd(this, textX, textY,
				dConst.var(95), dConst.var(96), Game.lessonsText[currentLesson], 42, 3 ) );
	}
	
	public void clearCrystalBar()
	{
		crystalsCount = 0;
		crystals = 0;
		taskN = 0;
		superMode = false;
		superProgress = 0;
		superAdd = 0;

		initCrystalBar();

		// maxCrystals must be nonzero here, or the integer division throws ArithmeticException.
		crystalBarH = crystalBarMax*crystalsCount/maxCrystals;
		crystalBarCurH = crystalBarH;
		currentTotem = -1;
	}
	
	public void toMenu()
	{
		showWindow( 2 );
	}
	
	@Override
	public void otmenaHint()
	{
		// Clearing currentLesson reopens the gate in checkLesson, so later lessons can appear.
		currentLesson = -1;
	}


	public void otmenaPokazPuzz()
	{
		// The saved position is copied first because it decides between undo and restart. After
		// either one, the selection is cleared.
		mb.undoPos = Game.undoPos;
		
		if ( mb.undoPos > 0 )
			undo();
		else
			restart();
		
		mb.selectedItem = -1;
	}
}
