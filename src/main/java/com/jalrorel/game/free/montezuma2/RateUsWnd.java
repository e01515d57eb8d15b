/*
 * Shows a rating window where the player picks one to five stars, confirms, and then collects a
 * coin reward. The constructor builds seven buttons in a fixed order: item 0 closes, items 1–5 are
 * the stars, and item 6 is the main button. The static obrab receives a button code and moves
 * winState from 0 (nothing picked) to 1 (a star picked) to 3 (confirmed). paintUI and process read
 * vsegoStars and winState to choose what to draw and when to hide the stars.
 */
package com.jalrorel.game.free.montezuma2;

public class RateUsWnd extends Window{
  
  private static int winID;
  private static int xStar[] = {118,192,266,340,414};
  private static int yStars = 201;
  private static int xKnop = 205;
  private static int yKnop = 286;
  private static int yTxt = 75;
  private static int yPict = 160;
  private static int yMonet = 140;
  /**
   * Static, so obrab can change it without an instance; the constructor resets it and winState for
   * each new window.
   */
  public static int vsegoStars = 0;
  public static int winState = 0;
  public static int flagRateInSess = 0;
  static long postroiliTime = 0;
  public static boolean needRateInSess = true;
  
  public RateUsWnd( GameScreen zameokno, int id ) {
    super( zameokno, 600, 370, StringManager.getProperty( "T594" ).toUpperCase(), null, 0, id );
    winID = id;
    vsegoStars = 0;
    winState = 0;
         
    // Button indices must match the codes handled in obrab: this is item 0, the stars follow as
    // 1–5, and the main button is 6.
    addButton( Width - 53 , 0 , 100, 100, -1 );
    ((ButtonM) items[ 0 ]).setStyle( -1 );
    
    for (int f = 0; f < 5; f++) {
      addButton( xStar[f], yStars, 67, 62, -1 );
      ((ButtonM) items[ f + 1 ]).setStyle( -1 );
    }
    addButton( xKnop, yKnop, 190, 66, -1 );
    ((ButtonM) items[ 6 ]).setStyle( -1 );
  } 

  @Override
  public void paintUI() {
    
    if ( Game.crest != null ) {
      if ( selected == 0 ) {
        Loader.g.drawRegionWithScale( Game.crest, 0, 0, 49, 48, 0, Width-53, 0, 20, 15, 15);
      }
      else { Loader.drawImage( Game.crest, Width - 41, 12, 20 ); }  
    }
    
    if ( winState < 3 ) {
      Loader.drawBlockText( StringManager.getProperty( "T595" ), 4, Width >> 1, yTxt, 17, Width - frameW, 0 );
    } else Loader.drawBlockText( StringManager.getProperty( "T596" ), 4, Width >> 1, yTxt, 17, Width - frameW, 0 );
    
    String nado = "+" + HCLib.getGlobalProperty("rate_us_reward",100);
    
    if ( winState < 3 ) {
       Game.imgFnt[4].drawStringScale( nado, xKnop + 20, yMonet + 5, 20, 15, 15 );
       Loader.g.drawRegionWithScale( Game.Img[6], 446, 524, 69, 72, 0, xKnop + 125, yMonet, 20, 7, 7 );
       for ( int u = 0; u < 5; u++ ) {
        // Picks the sprite column: 0 for a filled star and 73 for an empty one. With vsegoStars =
        // 3, stars u = 0..2 are filled and u = 3, 4 are empty.
        int spX = ( u + 1 <= vsegoStars ) ? 0 : 73;
        if ( selected == u + 1 ) { 
          // A highlighted star is drawn at scale 15 instead of 10 and shifted by (-16, -13), so
          // the larger sprite stays roughly centred on its button.
          Loader.g.drawRegionWithScale( Game.stars, spX, 0, 67, 64, 0, xStar[u]-16, yStars-13, 20, 15, 15 );
        } else {
          Loader.g.drawRegionWithScale( Game.stars, spX, 0, 67, 64, 0, xStar[u], yStars, 20, 10, 10 );
        }
       }
    } else if ( winState == 3 ) {
        Loader.drawImage( Game.tolpa, 70, yPict, 20 );
    }
    // The button is drawn in its active form only once a star has been picked (winState > 0).
    drawZelKnopWithScale( selected == 6, xKnop, yKnop, 18, 12, winState > 0 );
    if ( winState < 3 )  { Game.imgFnt[5].drawString( StringManager.getProperty( "T597" ).toUpperCase(), xKnop + 95, yKnop + 33, 3 );
    } else {
      Game.imgFnt[5].drawStringScale( nado, xKnop + 35, yKnop + 18, 20, 17, 17 );
      Loader.g.drawRegionWithScale( Game.Img[6], 446, 524, 69, 72, 0, xKnop + 110, yKnop + 8, 20, 7, 7 );
      
    }
    
  }
  
  /**
   * Draws the main button from regions of Game.Img[6]. When it is inactive, a different source
   * region is used. When it is selected, two extra regions are overlaid at offsets scaled by w and
   * h; with w = 18 and h = 12 they sit at x + 21 and x + 93, and y + 6.
   */
  void drawZelKnopWithScale( boolean isSelected, int x, int y, int w, int h, boolean isPosab ) {
    if ( isPosab ) {
      if ( isSelected ) {
        Loader.g.drawRegionWithScale( Game.Img[6], 32, 672, 106, 55, 0, x, y, 20, w, h );
        Loader.g.drawRegionWithScale( Game.Img[6], 458, 672, 41, 45, 0, x + w * 12 / 10, y + h * 5 / 10, 20, w, h );
        Loader.g.drawRegionWithScale( Game.Img[6], 678, 672, 42, 45, 0, x + w * 52 / 10, y + h * 5 / 10, 20, w, h );
      } else Loader.g.drawRegionWithScale( Game.Img[6], 32, 672, 106, 55, 0, x, y, 20, w, h );
    } else Loader.g.drawRegionWithScale( Game.Img[6], 223, 950, 106, 55, 0, x, y, 20, w, h );
  }
  
  
  @Override
  public void process() {
    // After confirmation the five star buttons are hidden. Checking items[1] first means this runs
    // only once.
    if (winState == 3 && items[1].isVisible  ) { 
      for ( int f = 0; f < 5; f++ ) items[f + 1].isVisible = false;
    }
  }
  
  /**
   * Codes are button indices from the constructor's order. Stars can be changed only before
   * confirmation; confirming needs a star first. Once winState is 3, both code 6 and closing grant
   * the reward before closing.
   */
  public static void obrab( int code ){
    
        switch (code) {
          case 0: case 1048560:
            if ( winState == 3 ) {
              Platform.GameAddProduct( true, HCLib.getGlobalProperty("rate_us_reward",100), " ", " ", true, true  );
            }
            GameView.closeModal();
          break;
          case 1: case 2: case 3: case 4: case 5:
            if ( winState < 3 ) {
              vsegoStars = code;
              if ( winState == 0 ) winState = 1;
            }
          break;
          case 6:
            if ( winState > 0 ) {
              switch ( winState ) { 
                case 1:
                 winState = 3;
                 // The rated flag is saved right away, so it persists even if the reward step
                 // never runs.
                 HCLib.setGlobalProperty("RATED_GAME", true);
                 HCLib.saveGlobalProperties();
                 // The store page is opened only for a five-star rating.
                 if ( vsegoStars == 5 ) {
                   GameView.platformRequest("market://details?id=com.jalrorel.game.free.montezuma2");
                 }   
                break;
                case 3: 
                  Platform.GameAddProduct( true, HCLib.getGlobalProperty("rate_us_reward",100), " ", " ", true, true  );
                  GameView.closeModal();
                break;
              }
            }
          break;
        }    
  }
  
}
