package com.jalrorel.game.free.montezuma2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Match3
extends GameScreen
implements Golovo {

  /**
   * Up to five triangles, each three x,y pairs, hence 30 slots. cTime says how many triangles are
   * valid. drawSectorHi_ resets and refills both on every call.
   */
  public static int[]			sTime				= { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  public static int			cTime				= 0;
  private int					clockType, clockX, clockY, scoreX, scoreY, crystalBlockX, crystalBlockY, crystalBarX, crystalBarY, clockW, clockH;
  public  int					level;
  public  int					clockCenterX, clockCenterY, totemX, totemY, boardX, boardY, boardWidth;
  public  int[][]				totemPos;
  public  int					gameTime, totemShakeX, totemShakeY;
  private Image					clockBuf;
  private int[]					rgbBuf;
  private int					gameFieldX, gameFieldY, silverTime, goldTime, bronTime, currentTotem;
  public  Town					town;
  private Match3Board			mb;
  public  String				timeString, levelString;
  private String				scoreString, maxCrystalsString;
  private String				crystalsCountString;
  public  int[]					hintButton;
  private int					menuButtonX, menuButtonY;
  private int					hintInterval, hintIntervalMax, mixCount, hintFreeCount, crystalBarMax, crystalBarCurH, crystalText1X, crystalText1Y, crystalText2X, crystalText2Y;
  private static boolean		updateBackground;
  private boolean[]				hideTotem;
  private int					textFrameWidth, textFrameHeight;

  public static boolean				needGameBanTut;
	
  private void drawCrystalBarH() {
	  
	int                 tmpX            = this.crystalBarX;
	int                 tmpH            = this.crystalBarCurH;
	
	// In static mode drawStatic paints the block frame, so only the bar fill and the counts are
	// drawn here.
	if (!Game.isStaticDraw) {
		Loader.drawAnimation(39, 1, this.crystalBlockX, this.crystalBlockY);
	}
	// The clip width equals crystalBarCurH, so the bar grows rightward from crystalBarX. The clip
	// spans the full screen height.
	Loader.canvasClip(tmpX, 0, tmpH, Height);
	Loader.drawAnimation(39, 2, this.crystalBarX, this.crystalBarY);
	Loader.canvasRestore();
	
	Game.imgFnt[3].drawString(this.crystalsCountString, this.crystalText1X, this.crystalText1Y, Graphics.VCENTER | Graphics.HCENTER);
	Game.imgFnt[3].drawString(this.maxCrystalsString, this.crystalText2X, this.crystalText2Y, Graphics.VCENTER | Graphics.HCENTER);
  }

  private void drawCrystalBarV() {
	  
	int                 tmpH            = this.crystalBarCurH;
	
	if (!Game.isStaticDraw) {
		Loader.drawAnimation(38, 1, this.crystalBlockX, this.crystalBlockY);
	}
	// The clip top is crystalBarY + crystalBarMax - tmpH, so the bar fills from the bottom. With
	// max 100 and current 40, the clip starts 60 below the bar top and is 40 tall.
	Loader.canvasClip(0, this.crystalBarY + this.crystalBarMax - tmpH, Width, tmpH);
	Loader.drawAnimation(38, 2, this.crystalBarX, this.crystalBarY);
	Loader.canvasRestore();
	
	Game.imgFnt[3].drawString(this.crystalsCountString, this.crystalText1X, this.crystalText1Y, Graphics.VCENTER | Graphics.HCENTER);
	Game.imgFnt[3].drawString(this.maxCrystalsString, this.crystalText2X, this.crystalText2Y, Graphics.VCENTER | Graphics.HCENTER);
  }

  /**
   * The buffers are created once at clockW by clockH. w and h must not exceed those sizes, since
   * rgbBuf is read with a scanline of w.
   */
  private void drawSectorHi( int tmpX, int tmpY, int w, int h, int sweep ) {
    if( this.clockBuf == null ) {
      this.clockBuf = Image.createImage( this.clockW, this.clockH );
      this.rgbBuf = new int[ this.clockW * this.clockH ];
    }

    // draw on clockBuf image
    Graphics origG = Game.getGraphics();
    Graphics g = this.clockBuf.getGraphics();
    Game.setGraphics( g );
    Loader.setColor( 0xFFFF00FF );
    Loader.fillRect( 0, 0, w, h );
    // fillArc starts at 90 degrees (top) and runs counter-clockwise. Painting 360 - sweep in the
    // key colour leaves the swept part of the face visible once magenta turns transparent.
    sweep = 360 - sweep;
    /* draw background */
    if( this.clockType == 0 ) {
      Loader.drawAnimation( 10, 4, 0, 0 );
    } else {
      Loader.drawAnimation( 10, ( ( this.clockType-1 ) << 1 ), 0, 0 );
    }
    Loader.setColor( 0xFFFF00FF );
    Loader.fillArc( 5, 5, w - 10, h - 10, 90, sweep );

    // magenta pixels become transparent
    this.clockBuf.getRGB( this.rgbBuf, 0, w, 0, 0, w, h );
    int count = this.rgbBuf.length;
    for( int i = 0; i < count; i++ ) {
      if( this.rgbBuf[ i ] == 0xFFFF00FF ) {
        this.rgbBuf[ i ] = 0;
      }
    }
    // Restore the screen graphics before drawRGB, or the result would land in clockBuf again.
    Game.setGraphics( origG );
    
    // draw image onto screen
    Loader.drawRGB( this.rgbBuf, 0, w, tmpX, tmpY,
                    w, h, true );
  }
  
  private void drawClock() {
    int     tmpX    = this.clockX, tmpY = this.clockY;
    int     sweep   = 0;

    // In animation 10, frame clockType*2 is the face and clockType*2+1 is the stopped icon.
    Loader.drawAnimation( 10, ( this.clockType<<1 ), tmpX, tmpY );
    
    if( Game.gameMode == 0 ) {
      if( this.clockType > 0 ) {
        if( this.gameTime <= this.goldTime ) {
          // goldTime must be non-zero. With goldTime 120 and gameTime 30, sweep is 90. After gold
          // time the sector restarts at 0 and fills over silverTime - goldTime, so those two must
          // differ.
          sweep = 360 * this.gameTime / this.goldTime;
        } else {
      	  sweep = 360 * ( this.gameTime - this.goldTime ) / ( this.silverTime - this.goldTime );
        }
        drawSectorHi_( tmpX, tmpY, this.clockW, this.clockH, sweep );
      }
      if( this.clockType == 0 ) {
        if( this.level >= 8 ) {
          // From level 8, clock type 0 shows the stage between silverTime and bronTime, which must
          // differ.
          sweep = 360 * ( this.gameTime - this.silverTime ) / ( this.bronTime - this.silverTime );
          drawSectorHi_( tmpX, tmpY, this.clockW, this.clockH, sweep );
        }
      }
    }

    // draw net
    Loader.drawAnimation( 10, 6, tmpX, tmpY );

    // draw light
    Loader.drawAnimation( 10, this.clockType+7, tmpX, tmpY );

    // draw stopped icon
    Loader.drawAnimation( 10, ( this.clockType<<1 )+1, tmpX, tmpY );

    // draw undo icon in puzzle mode, time string otherwise
    if (Game.gameMode == 2) {
      // The undo icon appears only in puzzle mode, and is hidden while pokazPuzz is set.
      if (this.mb.hasUndo() && !Game.pokazPuzz) {
        Loader.drawAnimation(10, 10, tmpX, tmpY);
      }
    } else {
      Game.imgFnt[3].drawString( this.timeString, this.clockCenterX,
                                 this.clockCenterY, Graphics.VCENTER | Graphics.HCENTER );
    }
  }
  
  /**
   * sweep is in degrees, clockwise from the top middle of the w by h box. The box edges are cut
   * into 45-degree wedges, one triangle from the centre each. sweep below 45 gives 1 triangle,
   * below 135 gives 2, below 225 gives 3, below 315 gives 4, and anything else gives 5.
   */
  private void drawSectorHi_( int tmpX, int tmpY, int w, int h, int sweep ) {
    cTime = 0;
    if (sweep < 45) {
      sTime[0] = ( w >> 1 ) + tmpX;    //    ____
      sTime[1] = tmpY;                 // mid|/  |
      // The offset along the top edge uses half the height, so wedges meet the box corners only
      // when w equals h. With h 60 and sweep 30, 30 * tan 30 is about 17.3, truncated to 17 px
      // right of the middle.
      sTime[2] = (int) ( ( h >> 1 ) * Math.tan( Math.toRadians( sweep ) ) ) + sTime[0];
      sTime[3] = tmpY;
      sTime[4] = sTime[0];
      sTime[5] = ( h >> 1 ) + tmpY;
      cTime++;
    } else {
      sTime[0] = ( w >> 1 ) + tmpX;    //    ____
      sTime[1] = tmpY;                 //    |  /|
      sTime[2] = tmpX + w;
      sTime[3] = tmpY;
      sTime[4] = sTime[0];
      sTime[5] = ( h >> 1 ) + tmpY;
      cTime = 1;
      if (sweep < 135) {
        sTime[6] = sTime[2];
        sTime[7] = tmpY;      
        sTime[8] = sTime[2];
        // On the right edge, sweep 90 gives tan 0, so the point sits at centre height and moves
        // down as sweep grows.
        sTime[9] = (int) ( ( w >> 1 ) * Math.tan( Math.toRadians( sweep - 90 ) ) ) + sTime[5];
        sTime[10] = sTime[0];
        sTime[11] = sTime[5];
        cTime++;
      } else {
        sTime[6] = sTime[2];
        sTime[7] = tmpY;      
        sTime[8] = sTime[2];
        sTime[9] = tmpY + h;
        sTime[10] = sTime[0];
        sTime[11] = sTime[5];
        cTime++;
        if (sweep < 225) {
          sTime[12] = sTime[8];                 //    ____
          sTime[13] = tmpY + h;                 //    |\  |
          // On the bottom edge the point moves leftward from the middle.
          sTime[14] = sTime[0] - (int) ( ( h >> 1 ) * Math.tan( Math.toRadians( sweep - 180 ) ) );
          sTime[15] = tmpY + h;
          sTime[16] = sTime[4];
          sTime[17] = sTime[5];
          cTime++;
        } else {
          sTime[12] = sTime[8];                 //    ____
          sTime[13] = tmpY + h;                 //    | \ |
          sTime[14] = tmpX;
          sTime[15] = tmpY + h;
          sTime[16] = sTime[4];
          sTime[17] = sTime[5];
          cTime++;
          if (sweep < 315) {
            sTime[18] = tmpX;                     //    ____
            sTime[19] = tmpY + h;                 //    |/ \|
            sTime[20] = tmpX;
            // On the left edge the point moves upward from centre height.
            sTime[21] = sTime[5] - (int) ( ( w >> 1 ) * Math.tan( Math.toRadians( sweep - 270 ) ) );
            sTime[22] = sTime[0];
            sTime[23] = sTime[5];
            cTime++;
          } else {
            sTime[18] = tmpX;                     //    ____
            sTime[19] = tmpY + h;                 //    | / |
            sTime[20] = tmpX;
            sTime[21] = tmpY;
            sTime[22] = sTime[0];
            sTime[23] = sTime[5];
            cTime++;
            if (sweep < 360) {                      //    ____
              sTime[24] = tmpX;                     //    |  \|
              sTime[25] = tmpY;
              // Here sweep - 360 is negative, so the point falls left of the middle. With sweep
              // 330 and h 60 it lands 17 px left.
              sTime[26] = (int) ( ( h >> 1 ) * Math.tan( Math.toRadians( sweep - 360 ) ) ) + sTime[0];
              sTime[27] = tmpY;
              sTime[28] = sTime[0];
              sTime[29] = sTime[5];
              cTime++;
            } else {                                //    ____
              sTime[24] = tmpX;                     //    |\/|
              sTime[25] = tmpY;
              sTime[26] = sTime[0];
              sTime[27] = tmpY;
              sTime[28] = sTime[0];
              sTime[29] = sTime[5];
              cTime++;
            }
          }
        }
      }
    }
    if( cTime > 0 ) {
      // The face frame is chosen as in drawSectorHi: type 0 uses frame 4, and other types use
      // (clockType-1)*2.
      if( this.clockType == 0 ) {
        Loader.drawAnimationHi( 10, 4, tmpX, tmpY );
      } else {
        Loader.drawAnimationHi( 10, ( ( this.clockType-1 ) << 1 ), tmpX, tmpY );
      }
    }
  }

  /** draw totems, the current one with shake offset */
  private void drawTotems() {
    int           tmpX = this.totemX, tmpY = this.totemY;

    if( !Game.isStaticDraw ) {
      Loader.drawAnimation( 12, 1, tmpX, tmpY );
    }
    if( Game.gameMode != 2 ) {
      for( int i = 0; i < 7; i++ ) {
        // Rows 0-6 of totemPos are rest positions. Only totems with a positive town.totem count
        // are drawn, and not the hidden or current one.
        if( ( this.currentTotem != i ) && ( this.hideTotem[i] != true ) && ( this.town.totem[i] > 0 ) ) {
          Loader.drawAnimation( 12, i+2, this.totemPos[i][0] + tmpX, this.totemPos[i][1] + tmpY );
        }
      }
      // A negative currentTotem means none. The current totem uses rows 7-13 plus the shake
      // offset.
      if ( this.currentTotem >= 0 ) {
        Loader.drawAnimation( 12, this.currentTotem + 2,
                              this.totemPos[7 + this.currentTotem][0] + tmpX + this.totemShakeX,
                              this.totemPos[7 + this.currentTotem][1] + tmpY + this.totemShakeY );
      }
    }
  }

  private void drawTotemsH() {
	    int           tmpX = this.totemX, tmpY = this.totemY;

	    // Unlike drawTotems, puzzle mode skips the background frame as well.
	    if( Game.gameMode != 2 ) {
		    if( !Game.isStaticDraw ) {
		        Loader.drawAnimation( 36, 1, tmpX, tmpY );
		    }
	      for( int i = 0; i < 7; i++ ) {
	        if( ( this.currentTotem != i ) && ( this.hideTotem[i] != true ) && ( this.town.totem[i] > 0 ) ) {
	          Loader.drawAnimation( 36, i+2, this.totemPos[i][0] + tmpX, this.totemPos[i][1] + tmpY );
	        }
	      }
	      if ( this.currentTotem >= 0 ) {
	        Loader.drawAnimation( 36, this.currentTotem + 2,
	                              this.totemPos[7 + this.currentTotem][0] + tmpX + this.totemShakeX,
	                              this.totemPos[7 + this.currentTotem][1] + tmpY + this.totemShakeY );
	      }
	    }
  }

  private void drawLevelNum(int parTextTracing) {
    int     tmpX = this.boardX + ( this.boardWidth >> 1 );
    // The y centre also uses boardWidth, which centres on a square board.
    int     tmpY = this.boardY + ( this.boardWidth >> 1 );
    int     prom = Game.imgFnt[0].tracing;
    // A tracing of zero or less keeps the font's own value. It is restored afterwards so other
    // text is unaffected.
    if (parTextTracing > 0) {
      Game.imgFnt[0].tracing = parTextTracing;
    }
    Game.imgFnt[0].drawString(this.levelString, tmpX, tmpY, Graphics.VCENTER| Graphics.HCENTER);
    Game.imgFnt[0].tracing = prom;
  }

  private void drawAward( int parName ) {
    int tmpX = this.boardX + ( ( this.boardWidth - this.textFrameWidth ) >> 1 );
    int tmpY = ( this.boardY + this.boardWidth ) - this.textFrameHeight - 10;
    int textX = this.boardX + ( this.boardWidth >> 1 );
    int textY = tmpY + ( this.textFrameHeight >> 1 );
    
    Loader.drawAnimation( 27, 1, tmpX, tmpY );
    // The key is "T" + (125 + 2*parName), so parName 0 gives T125 and 1 gives T127.
    String msg = StringManager.getProperty("T" + ( 125 + ( parName << 1 ) ) );
    int width = this.textFrameWidth - dConst.AWARD_BOX_MINUS_KUB;
    // Text wider than the box wraps, so it is raised by half a line to keep two lines centred in
    // the frame.
    if ( Game.imgFnt[dConst.var(106)].stringWidth(msg) > width ) {
      textY = textY - ( Game.imgFnt[dConst.var(106)].getHeight() >> 1 );
    }
    Loader.drawBlockText( msg, dConst.var(106), textX + dConst.AWARD_BOX_SDVIG, textY, Graphics.VCENTER | Graphics.HCENTER, width , 0 );
  }

  private void drawText( int tmpX, int tmpY, int textId, int parTextTracing ) {
    int prom = Game.imgFnt[0].tracing;
    if (parTextTracing > 0) {
      Game.imgFnt[0].tracing = parTextTracing;
    }

    Game.imgFnt[0].drawString( StringManager.getProperty("T" + textId ), tmpX, tmpY, Graphics.VCENTER | Graphics.HCENTER );
    Game.imgFnt[0].tracing = prom;
  }

  private void drawGameButtons() {
    if (dConst.var(51) == 0) {
      // mix tiles button
      Loader.drawAnimation(7, (selected == 2) ? 1 : 0, touch[2][0], touch[2][1]);
      if ( Game.gameMode == 2 ) {
        if ( Game.isTouch ) {
          Loader.drawAnimation(7, 4, touch[2][0], touch[2][1]);
        }
      } else {
        // The sum can be negative and is shown as 0.
        int gm = mixCount + Game.pokupCntMix + HCLib.getGlobalProperty("GLOB_MIX", 0);
        if (gm < 0) {
          gm = 0;
        }
        Loader.drawAnimation(7, 2, this.touch[2][0] - 15, this.touch[2][1]);
        Game.imgFnt[1].drawString("  " + gm, 
            this.touch[2][0] + ((this.touch[2][2] - this.touch[2][0]) >> 1) - 5, 
            this.touch[2][1] + ((this.touch[2][3] - this.touch[2][1]) >> 1), Graphics.VCENTER | Graphics.LEFT);
        }
   
      // hint button
      if( Game.gameMode == 2 ) {
        boolean isButtonPressed = selected == 3 || Game.pokazPuzz;
        // puzzle hint button
        Loader.drawAnimation( 7, ( isButtonPressed ) ? 1 : 0, touch[3][0], touch[3][1] );
        if(! Game.pokazPuzz ) {
          if (Game.pokupPuzzleLevels[level]) {
            if (Game.kameraImg != null) {
              // Widths of 1280 and up get an extra 5 px, except when the height is exactly 720.
              int sdvig = (GameView.Width >= 1280 && GameView.Height != 720) ? 5 : 0;
              Loader.drawImage(Game.kameraImgOld, hintButton[0] + ((this.touch[2][2] - this.touch[2][0]) >> 1) + sdvig,
                  this.touch[2][1] + ((this.touch[2][3] - this.touch[2][1]) >> 1), Graphics.VCENTER | Graphics.HCENTER);
            }
          } else {
            Loader.drawAnimation( 7, 3, hintButton[0], hintButton[1] );
          }
        }
      } else {
        boolean isButtonPressed = ( selected == 3 ) || ( this.hintInterval > 0 );

        // hint button
        Loader.drawAnimation( 7, ( isButtonPressed ) ? 1 : 0, touch[3][0], touch[3][1] );
        if ( this.hintInterval > 0 ) {
          // hintIntervalMax must be non-zero while a hint interval runs. With max 300 and interval
          // 75, percent is 75, and the fill covers 75% of the button width.
          int     percent = ( this.hintIntervalMax - this.hintInterval ) * 100 / this.hintIntervalMax;
          Loader.drawAnimation( 7, 0, touch[3][0], touch[3][1], percent * ( touch[3][2] - touch[3][0] ) / 100, -1, -1 );
        }
        if( this.hintInterval == 0 ) {
          Loader.drawAnimation( 7, 3, hintButton[0] - 15, hintButton[1] );
          Game.imgFnt[1].drawString("  " + ( ( this.hintFreeCount + Game.pokupCntHint < 0 ) ? 0 : ( this.hintFreeCount + Game.pokupCntHint ) ),
              this.hintButton[0] + ((this.touch[2][2] - this.touch[2][0]) >> 1) - 5, 
              this.touch[2][1] + ((this.touch[2][3] - this.touch[2][1]) >> 1), Graphics.VCENTER | Graphics.LEFT);
        }
      }
      
      // golds button
      String str = "" + ( ( Town.gold + Game.pokupCntGold < 0 ) ? 0 : ( Town.gold + Game.pokupCntGold ) );
      // Half the wider of coin and text, so both centre on x = maxWidth + 2 and neither crosses
      // the left edge.
      int maxWidth = Math.max( Game.monetaImg.getWidth() / 2, Game.imgFnt[3].stringWidth(str) / 2 );
      // With needGameBanTut set, the coin and count move down by fyberSP.shiftGameH.
      if (needGameBanTut) {
    	  Loader.drawImage(Game.monetaImg, maxWidth-Game.monetaImg.getWidth() / 2+2, fyberSP.shiftGameH+2, 0);
          Game.imgFnt[3].drawString(str, 
                  maxWidth + 2, Game.monetaImg.getHeight() + fyberSP.shiftGameH + 4, Graphics.TOP | Graphics.HCENTER); 
      } else {
    	  Loader.drawImage(Game.monetaImg, maxWidth-Game.monetaImg.getWidth() / 2+2, 2, 0);
          Game.imgFnt[3].drawString( str, 
                  maxWidth + 2, Game.monetaImg.getHeight() + 4, Graphics.TOP | Graphics.HCENTER); 
      }
      
    } else {
      // hint button
      if( Game.gameMode == 2 ) {
        // puzzle hint button
        Loader.drawAnimation( 7, 6, touch[2][0], touch[2][1] );
        // undo button
        Loader.drawAnimation( 7, ( ( this.mb.hasUndo() && !Game.pokazPuzz ) ? 8 : 7 ), touch[3][0], touch[3][1] );
      } else {
        int gm = mixCount + Game.pokupCntMix + HCLib.getGlobalProperty("GLOB_MIX", 0);          
        if (gm < 0) {
          gm = 0;
        }
        // mix tiles button    
        Loader.drawAnimation( 7, ( ( ( gm > 0 ) && ! this.mb.isAnimation ) ? 1 : 0 ), touch[2][0], touch[2][1] );
        Game.imgFnt[3].drawString( "" + gm, touch[2][0], touch[2][1], Graphics.TOP | Graphics.LEFT );

        // hint button
        Loader.drawAnimation( 7, ( ( ( ( this.hintInterval > 0 ) || this.mb.isAnimation ) ? 0 : 1 ) + 2 ), touch[3][0], touch[3][1] );
        if ( this.hintInterval > 0 ) {
          int     percent = ( this.hintIntervalMax - this.hintInterval ) * 100 / this.hintIntervalMax;
          Loader.drawAnimation( 7, 3, touch[3][0], touch[3][1], percent * ( touch[3][2] - touch[3][0] ) / 100, -1, -1 );
        }
        if( this.hintInterval == 0 ) {
          Game.imgFnt[3].drawString( "" + ( ( this.hintFreeCount + Game.pokupCntHint < 0 ) ? 0 : ( this.hintFreeCount + Game.pokupCntHint ) ), 
                                        touch[3][0], touch[3][1], Graphics.TOP | Graphics.LEFT );
        }
      }
    }

    if(! Game.isStaticDraw ) {
      // folder button
      Loader.drawAnimation( 13, Game.orientation, touch[7][0], touch[7][1] );
      if (dConst.var(50) == 0) {
        Game.imgFnt[1].drawString(StringManager.getProperty( "T" + 201 ),
                                  this.menuButtonX, this.menuButtonY,
                                  Graphics.VCENTER | Graphics.HCENTER );
      }
    }
  }

  private void drawStatic() {
    Graphics origG = Game.getGraphics();
    // The static layer is repainted only while updateBackground is set.
    if( updateBackground ) {
      
      if (dConst.var(108) == 1) {
        Loader.drawImage(Game.backImg, 0, 0, 0);
      }

      /** draw background and inns (only for static draw) */
      if ( Game.orientation == 0 ) {
        Loader.drawAnimation( 14, 0, 0, 0 );
        // inns guy
        Loader.drawAnimation( 3, 0, touch[4][0], touch[4][1] );
        Loader.drawAnimation( 3, Game.player.sex + 1, touch[4][0], touch[4][1] );
      } else {
        Loader.drawAnimation( 41, 0 , 0, 0 );
        Loader.drawAnimation( 40, 0, touch[4][0], touch[4][1] );
      }
      /** draw totems (only for static draw) */
      if ( Game.orientation == 0 ) {
        Loader.drawAnimation(12, 1, this.totemX, this.totemY);
      } else {
    	Loader.drawAnimation(36, 1, this.totemX, this.totemY);
      }
      /** draw crystals collection (only for static draw) */
      if (needGameBanTut) {
    	  Loader.canvasClip(0, crystalBlockY, Width, 722-fyberSP.shiftGameH);
          // var(32) = 0 gives animation 38, the one drawCrystalBarV fills. A value of 1 gives 39,
          // used by drawCrystalBarH.
          Loader.drawAnimation( dConst.var(32)+38, 1, this.crystalBlockX, this.crystalBlockY );
          Loader.canvasRestore();
          Loader.drawLeftCollection(6, 977, 282, 44, 11, this.crystalBlockX + 16, crystalBlockY+722-fyberSP.shiftGameH-11);
        } else {
            Loader.drawAnimation( dConst.var(32)+38, 1, this.crystalBlockX, this.crystalBlockY );
        }
      
      /** draw gamebord frame */
      Loader.drawAnimation( 11, 1, this.gameFieldX, this.gameFieldY);
      Loader.drawAnimation( 11, 5, this.gameFieldX, this.gameFieldY);
      
    	// folder button
    	Loader.drawAnimation( 13, Game.orientation, touch[7][0], touch[7][1] );
        if (dConst.var(50) == 0) {
          Game.imgFnt[1].drawString(StringManager.getProperty( "T" + 201 ),
                                  this.menuButtonX, this.menuButtonY,
                                  Graphics.VCENTER | Graphics.HCENTER );
        }

      Game.setGraphics( origG );
    }
  }
  
  /**
   * Draw order sets stacking: background first, action last on top.
   */
  private void drawLandscape() {
    if( Game.isStaticDraw ) {
      drawStatic();
    } else {
      if (dConst.var(108) == 1) {
        Loader.drawImage(Game.backImg, 0, 0, 0);
      }
        /** draw background and inns (only for dynamical redraw) */
        Loader.drawAnimation( 14, 0, 0, 0 );
        // inns guy
        Loader.drawAnimation( 3, 0, touch[4][0], touch[4][1] );
        Loader.drawAnimation( 3, Game.player.sex + 1, touch[4][0], touch[4][1] );
      }
    // draw score
    Game.imgFnt[3].drawString( this.scoreString, this.scoreX, this.scoreY, Graphics.VCENTER | Graphics.HCENTER );
    drawClock();
    drawBoard();
    // This is the same var(32) choice drawStatic uses for the block frame.
    if (dConst.var(32) == 0) {
      drawCrystalBarV();
    } else {
      drawCrystalBarH();
    }
    drawTotems();
    drawGameButtons();
    drawAction();
  }

}
