/*
 * Builds a modal dialog box on a GameScreen and runs it. The constructors size and center a framed
 * box from Loader's frame parameters, and createWindowH or createWindowV then fit the box to a row
 * or a column of buttons and place the text. paint draws any backdrop, then the frame, caption,
 * text (scrolling it upward when it does not fit), subclass UI, items and an optional close cross.
 * _process, called each tick, first grows the frame while animate is on, then runs process and
 * replays queued touch or key input. A chosen button's ID goes to GameView.modalResult.
 */
package com.jalrorel.game.free.montezuma2;

public class Window extends BaseView{
	/**
	 * Result codes are negative; MR_YES equals MR_OK, so a handler cannot tell them apart.
	 */
	public static final int MR_NONE						=-1;
	public static final int MR_OK						=-2;
	public static final int MR_CANCEL					=-3;
	public static final int MR_YES						= MR_OK;
	public static final int MR_NO						=-4;
    	
	/**
	 * Frame style values: style >= 0 draws a frame, and only style 0 draws the caption and text.
	 */
	public static final int FT_NONE			=-1;
	public static final int FT_TITLE		= 0;
	public static final int FT_NOTITLE		= 1;
	/**
	 * Set from the constructor; keyPressed checks for ID 2 when the owner is a Match3.
	 */
	public int ID;
	protected String caption;
	protected String text;
	/**
	 * Shared by every window: when true, new framed windows start small and grow in _process.
	 */
	public static boolean animate = false;
    
	protected GameScreen p;
	/**
	 * frameW, frameH, headerY and headerH are entries 0 to 3 of getFrameParam for this style.
	 */
	protected int frameW;
	protected int frameH;
	protected int headerY;
	protected int headerH;		// высота заголовка
	protected int textY;
	protected int style;
	/**
	 * Offset that keeps the growing frame centered inside the final bounds; recomputed by
	 * calcOffset.
	 */
	private int offsX,offsY;
	/**
	 * Frame size currently drawn while growing; equals Width and Height once growth ends.
	 */
	private int curWidth,curHeight;
	/**
	 * While true, paint draws only the frame, and _process skips input.
	 */
	private boolean grow;
	/**
	 * Passed to drawBlockText; a negative value also stops the scrolling branch in paint.
	 */
	public int sdvig = 0;
	/**
	 * 110, 111 and 114 pick a backdrop that paint draws before the frame; -1 draws none.
	 */
	protected int scenePict = -1;
	protected boolean lezet = true;	// текст помещается в окно
	protected int textX;
	/**
	 * Current top y of the scrolling text; it moves up each paint and wraps back to the bottom of
	 * the clip.
	 */
	protected int textVerx;
	/**
	 * Full height of the text that does not fit.
	 */
	protected int textVesH;
	/**
	 * Height of the clip area the scrolling text is shown through.
	 */
	protected int textOknoH;
	/**
	 * When set, item 0 is the close cross, so dialog buttons start at index 1.
	 */
	protected boolean sKrestom;
	public boolean isInited;
	/**
	 * Set only by createWindowH; it enables the key 8/6 shortcuts in keyPressed.
	 */
	private boolean isWindowH = false;
    /**
     * Button count recorded by createWindowH; stays -1 otherwise, so two-button shortcuts need it
     * set.
     */
    protected int kolvoKnop = -1;


	/**
	 * Main constructor. style is assigned before getFrameParam because the frame parameters depend
	 * on it. With animate on and frameW 20, frameH 30, the frame starts at 60x60. Text is centered
	 * below the header: Height 200, frameH 30, contentH 60, headerH 20 gives textY = 20 + (110>>1)
	 * = 75. Touch devices start with no item selected (-1), and key devices start on item 0.
	 */
	public Window(GameScreen owner,boolean sKrestom,int x,int y,int width,int height,String caption,String text,int flag,int id){
		this.sKrestom = sKrestom;
		this.p = owner;
		this.x = x;
		this.y = y;
		// Width must be final before getContentHeight at the end, because the text is wrapped to
		// Width.
		this.Width = Loader.getFrameWidth(width,owner.Width,flag);
		this.Height = Loader.getFrameHeight(height,owner.Height,flag);
		this.caption = caption;
		this.text = text;
		this.style = flag;
		this.ID = id;
		int fp[] = getFrameParam();
		if (fp != null){
			frameW = fp[0];
			frameH = fp[1];
			headerY = fp[2];
			headerH = fp[3];
		}
		if (animate && flag >= 0){
			curWidth = frameW * 3;
			curHeight = frameH * 2;
			grow = true;
		}
		else{
			curWidth = this.Width;
			curHeight = this.Height;
			grow = false;
		}
		int contentH = getContentHeight();
		textY = headerH + ((Height - frameH - contentH)>>1);
        if(Game.isTouch) {
		    selected = -1;
        } else {
            selected = 0;
        }
		released = -1;
	}


	public Window(GameScreen owner,int width,int height,String caption,String text,int flag,int id){
		// Centers the box on the owner: with an owner width of 240 and a normalized width of 200,
		// x = 20.
		this(owner	,(owner.Width-Loader.getFrameWidth(width,owner.Width,flag))>>1
					,(owner.Height-Loader.getFrameHeight(height,owner.Height,flag))>>1
					,Loader.getFrameWidth(width,owner.Width,flag)
					,Loader.getFrameHeight(height,owner.Height,flag)
					,caption,text,flag,id);
	}
	
	/**
	 * The array holds x, y, width and height in that order.
	 */
	public Window(GameScreen owner,int width[],String caption,String text,int flag,int id){
		this(owner,width[0],width[1],width[2],width[3],caption,text,flag,id);
	}

	public Window(GameScreen _owner,int _x,int _y,int width, int height,String caption,String text,int flag,int id){
		this(_owner,false,_x,_y,width,height,caption,text,flag,id);
	}
	
	public Window(GameScreen _owner,int buttons[],int layout,int flag,int id){
		// Passes 0x0 size with no caption or text, so createWindowH/V widen the box to fit the
		// buttons.
		this(_owner,0,0,null,null,buttons,null,null,layout,flag,id);
	}
	public Window(GameScreen _owner,int buttons[],int icons[],int icon_pic[],int layout,int flag,int id){
		this(_owner,0,0,null,null,buttons,icons,icon_pic,layout,flag,id);
	}	

	public Window(GameScreen _owner,int width, int height,String caption,String text,int buttons[],int id){
		this(_owner,width,height,caption,text,buttons,null,null,0,0,id);
	}
	
	public Window(GameScreen _owner,int width, int height,String caption,String text,int buttons[],int layout,int id){
		this(_owner,width,height,caption,text,buttons,null,null,layout,0,id);
	}

	
	public Window(GameScreen _owner,int width, int height,String caption,String text,int buttons[],int icons[],int icon_pic[],int layout,int flag,int id){
		this(_owner,width,height,caption,text,flag,id);
		// Layout 0 gives a horizontal row; any other value gives a vertical column.
		if (layout == 0){
			createWindowH(width,height,buttons,icons,icon_pic);
		}
		else{
			createWindowV(width,height,buttons,icons,icon_pic);
		}
	}

	public Window(GameScreen _owner,boolean flag,int width, int height,String caption,String text,int buttons[],int icons[],int icon_pic[],int layout,int frametype,int id){
		this(_owner	,flag
				    ,(_owner.Width-Loader.getFrameWidth(width,_owner.Width,frametype))>>1
				    ,(_owner.Height-Loader.getFrameHeight(height,_owner.Height,frametype))>>1
				    ,Loader.getFrameWidth(width,_owner.Width,frametype)
				    ,Loader.getFrameHeight(height,_owner.Height,frametype)
				    ,caption,text,frametype,id);
		// The cross is added before the layout buttons so that it takes item index 0.
		if (flag)
		{
			// кнопка-крестик закрытия в правом верхнем углу
			addButton(Width-53,0,100,100,-1);
			((ButtonM)items[0]).setStyle(-1);
		}
		if (layout == 0){
			createWindowH(width,height,buttons,icons,icon_pic);
		}
		else{
			createWindowV(width,height,buttons,icons,icon_pic);
		}
	}

	// max width button
	protected int getMaxButtonWidth(int buttons[]){
		int b_max = 0,n_max = 0;
		int num = buttons.length;
		for (int i = 0; i < num; i++){
			int w = Game.imgFnt[5].stringWidth(StringManager.getProperty("T"+buttons[i]));
			if (w > b_max){
				b_max = w;
				n_max = i;
			}
		}
		return Loader.getButtonWidth(Game.imgFnt[5],StringManager.getProperty("T"+buttons[n_max]));
	}
	
	protected int getButtonBlockWidth(int buttons[]){
		int num = buttons.length;
		// For example, 2 buttons 80 wide with a gap of 10 give 80*2 + 10 = 170.
		int w = getMaxButtonWidth(buttons)*num + dConst.var(36)*(num - 1) ;
		return w;
	}
	
	/**
	 * For example, 3 buttons 40 high with a gap of 8 give 120 + 16 = 136.
	 */
	protected int getButtonBlockHeight(int buttons[]){
		int num = buttons.length;
		int d = dConst.var(37);
		return getButtonsParam()[3]*num + d*(num - 1);
	}
	
    /**
     * Widens the box to the larger of the requested width, the button block and the caption, plus
     * both side frames. It derives Height from the text height, recenters the box, lays out one
     * row of buttons, and decides whether the text fits or must scroll.
     */
    protected void createWindowH(int width, int height,int buttons[],int icons[],int icon_pic[]){
        isWindowH = true;
		int num = buttons == null?0:buttons.length;
        int pic = 0;
        kolvoKnop = num;
		int b_w = buttons == null?0:getMaxButtonWidth(buttons);
		int d = dConst.var(36);
		int blockW = buttons == null?0:getButtonBlockWidth(buttons);
		int w = blockW;
		if (caption != null){
			// The caption needs its own width plus one frameW of margin.
			w = w < (Game.imgFnt[0].stringWidth(caption) + frameW)?(Game.imgFnt[0].stringWidth(caption) + frameW):w;
		}
		w += (frameW<<1);

		Width = Loader.getFrameWidth((width < w?w:width),p.getWidth(),style);
		int contentH = getContentHeight();
		int h;
		// Style 1 leaves only half a frameH below the content instead of a full one.
		if (style == 1){
			h = contentH + frameH + frameH/2;
		}
		else{
			h = contentH + (frameH<<1);
		}
		Height = Loader.getFrameHeight(h,p.getHeight(),style);
		x = (p.getWidth() - Width)>>1;
		y = (p.getHeight() - Height)>>1;

		int b_h = getButtonsParam()[3];
		// первое смещение от центра
		int b_x = -(blockW>>1);
		int b_y = frameH;

		int tmp;
		// Each button steps right by its width plus the gap; with blockW 170, b_w 80 and gap 10,
		// the buttons sit at x -85 and 5.
		for (int i = 0; i < num; i++){
			tmp = icons == null?-1:icons[i];
            pic = icon_pic == null ? 0:icon_pic[i];
			addButton(b_x,b_y,b_w,b_h,buttons[i],tmp,pic,0,0,33);
			b_x += (d + b_w);
		}

		// The text fits only if it leaves room for both frames and an otstupNeLezet pad on each
		// side; otherwise the scroll state is set up so the text enters from the bottom of the
		// clip.
		if (contentH + frameH + frameH + (dConst.otstupNeLezet<<1) <= Height){
			textY = (Height - contentH)>>1;
			lezet = true;
		}
		else{
			textY = frameH + dConst.otstupNeLezet;
			lezet = false;
			textOknoH = Height - frameH - frameH - (dConst.otstupNeLezet<<1);
			textVesH = contentH;
			textVerx = textY + textOknoH;
		}

		// Without buttons, the text moves down by half a button height.
		if (buttons == null){
			textY += b_h/2;
		}
	}	                                                            
	
	/**
	 * Needs a non-null buttons array. Width covers the wider of the button and the caption; when
	 * the caption is wider, the buttons are widened through Loader.getButtonWidth to fit the
	 * frame. The height rule depends on style: style 0 adds the column and one frameH, style 1
	 * without a caption refits with the column, and any other case uses the requested height
	 * alone.
	 */
	protected void createWindowV(int width, int height,int buttons[],int icons[],int icon_pic[]){
		int b_h = getButtonsParam()[3];
		int num = buttons.length;
		int d = dConst.var(37);
		int b_w = getMaxButtonWidth(buttons);
		
		int h = b_h*num + d*(num - 1);
	
		int captionW = 0;
		if (caption != null){
			captionW = Game.imgFnt[0].stringWidth(caption);
		}
		int w = b_w > captionW?b_w:captionW;
		if (style ==0){
			w += (frameW<<1);
		}else if (style ==1 && caption == null){
			w += frameW;
		}
		Width = Loader.getFrameWidth((width < w?w:width),p.getWidth(),style);
        if (b_w < captionW) b_w = Loader.getButtonWidth(Width*2/3,Width-(frameW<<1));
		w = getContentHeight();
		w = Loader.getFrameHeight(w,p.getHeight(),style);
		
		if (style==0){
			w += h + frameH;
		}else
		if (style==1 && caption == null){
			w = Loader.getFrameHeight(w + h,p.getHeight(),style);
			// If less than half a frameH is left above the column, one more frameH is added.
			if (w - h < (frameH>>1)){
				w += frameH;
			}
		}else{
			w = 0;
		}

        Height = Loader.getFrameHeight((height < w?w:height),p.getHeight(),style);

		x = (p.getWidth() - Width)>>1;
		y = (p.getHeight() - Height)>>1;

		
		int b_x = -(b_w>>1);
		int b_y;

		// A bare style-1 window centers the column vertically; otherwise the first button y is set
		// from the bottom edge, e.g. Height 300, frameH 30, b_h 40, h 136 gives 174.
		if (style == 1 && caption == null && text == null){
			b_y = (Height - h)>>1;
		}
		else{
			b_y = Height - frameH + b_h - h;
		}

		// Centers the text between the header and the first button: headerH 20, b_y 174 and
		// content 60 give 20 + (94>>1) = 67.
		textY = headerH + ((b_y - headerH - getContentHeight()) >> 1);
		int tmp;
		int pic = 0;
		for (int i = 0; i < num; i++){
			tmp = icons == null?-1:icons[i];
            pic = icon_pic == null ? 0:icon_pic[i];
			addButton(b_x,b_y,b_w,b_h,buttons[i],tmp,pic,0,0,1);
			b_y += (d + b_h);
		}
	}	                                                            
	
	protected int getContentHeight(){
		// Line count of the text wrapped with font 4 to Width-frameW, times the font 4 line
		// height.
		int textH = Loader.getBlockTextHeight(text,4,Width>>1,0,1,Width-frameW,0)*Game.imgFnt[4].getHeight();
		return textH;
	}
	
	/**
	 * For example, Width 200 and curWidth 60 give offsX = 70, which centers the smaller frame.
	 */
	protected void calcOffset(){
		if (animate){
			offsX = (Width - curWidth)>>1;
			offsY = (Height - curHeight)>>1;
		}
		else{
			offsX = 0;
			offsY = 0;
		}
	}
	
	public GameScreen getOwner(){
		return p;
	}


	public void init(){}
	
    public final void paint() {
        // Backdrops are drawn first so the frame covers them.
        if(scenePict==110){
            Game.quest.paintTownButt(x,y);
        }else
        if(scenePict==111 ){
            Game.town.paintBonus0(0);
        }else
        if(scenePict==114 ){
            Game.town.paintBonus0(1);
        }
        // init runs lazily on the first paint, after the constructor and layout have set the final
        // size.
        if(!isInited){
            init();
            calcOffset();
            isInited=true;
        }
        if(style >= 0){
            if(animate){
                Loader.drawFrame(x+offsX,y+offsY,curWidth,curHeight,style);
            }else{
                Loader.drawFrame(x,y,Width,Height,style);
            }
        }
        if(grow) return;
        Graphics g= Game.getGraphics();
        // After the translate, everything below is drawn in window coordinates until the final
        // translate back.
        g.translate(x,y);
        if(caption != null && (style == 0)){
            Game.imgFnt[0].drawString(caption, Width >> 1, headerY + (headerH >> 1),3);
        }
        if(text != null){
			int w = Width - frameW;
			if(style == 0){
				if(!lezet && sdvig >= 0){
					// бегущий вверх текст, не помещающийся в окно
					Loader.canvasClip(0, textY, GameView.Width, textOknoH);
					Loader.drawBlockText(text, 4, Width >> 1, textVerx, 1, w, 0);
					Loader.canvasRestore();

					// Moves up by prokrutStep each frame. With textY 40, textOknoH 100 and
					// textVesH 250, the text starts at 140 and wraps back once it goes above -210.
					textVerx -= Game.prokrutStep;
					if(textVerx < (textY - textVesH)){
						textVerx = textY + textOknoH;
					}
				}else{
					Loader.drawBlockText(text, 4, Width >> 1, textY, 1, w, sdvig);
				}
			}
		}
		paintUI();
		drawItems();

		// Any exception from the hook is discarded, so the cross and the translate back still run.
		try { paintUI_konec(); }
		catch(Exception e) {}

		if(Game.crest != null && sKrestom){
			// selected 0 is the cross item, so it is drawn scaled as highlighted.
			if(selected == 0){
				Loader.g.drawRegionWithScale(Game.crest, 0, 0, 49,48, 0, Width-53, 0, 20, 15, 15);
			}else{
				Loader.drawImage(Game.crest, Width-41, 12, 20);
			}
		}
		g.translate(-x,-y);
    }
	
	/**
	 * Hook drawn after the items and before the cross.
	 */
	public void paintUI_konec(){
	
	}
	
	/**
	 * Per-tick hook; it runs only after any growth animation has finished.
	 */
	public void process(){
	
	}
	
	/**
	 * Each call grows the frame by one frameW and one frameH, clamped to the final size: from 60
	 * to a Width of 200 in steps of 20 takes 7 calls. Input is handled only when no growth is
	 * pending. On touch devices, a press that selects an item vibrates and plays sound 0.
	 */
	public void _process(){
		if (animate && style >= 0 && (curWidth!=Width || curHeight != Height)){
			if (curWidth < Width){
				curWidth += frameW;
				if (curWidth >= Width){
					curWidth = Width;
				}
			}
			if (curHeight < Height){
				curHeight += frameH;
				if (curHeight >= Height){
					curHeight = Height;
				}
			}
			calcOffset();
			if (curWidth == Width && curHeight == Height){
				grow = false;
			}
		} else {
			process();

			if(Game.isTouch){
				if(isPressed){
					pointerPressed(pressedPos[0], pressedPos[1]);
					if(selected >= 0){
                        Game.vibrate();
						Game.playSound(0);
					}
					isPressed = false;
				}
				if(isDragged){
					pointerDragged(draggedPos[0], draggedPos[1]);
					isDragged = false;
				}
				if(isReleased){
					pointerReleased(releasedPos[0], releasedPos[1]);
					isReleased = false;
				}
			}else{
				if (isKeyPressed){
					keyPressed(keyCodePressed);
					isKeyPressed = false;
				}
				if (isKeyReleased){
					keyReleased(keyCodeReleased);
					isKeyReleased = false;
				}
			}
		}
	}
	
	
	/**
	 * Converted keys: 4 confirms the selected item, and 0 to 3 move the selection to the nearest
	 * item. 8 and 6 are shortcuts for two-button windows. The first matching branch wins, so a
	 * window built by createWindowH uses the isWindowH branches, with indices shifted past the
	 * cross. ResultWnd maps the two buttons in reverse order. For a Match3 window with ID 2, keys
	 * 9 and 10 pick the buttons with IDs 4 and 5 in game modes 0 and 1, and key 9 picks ID 6 in
	 * mode 2.
	 */
	public void keyPressed(int keys){
        super.keyPressed(keys);
        if(items != null){
            keys = convertKey(keys);
            if(keys == 4){
                modalResult(items[selected].ID);
            }else
            if(keys == 1 || keys == 0 || keys == 2 || keys == 3){
                selected = GameUtil.getNearPoint(selected,keys,items,itemsCount,new int[]{1,1,1,1});
            }else
            if(keys == 8 && isWindowH && kolvoKnop==2){
                modalResult(items[sKrestom?1:0].ID);
            }else
            if(keys == 6 && isWindowH && kolvoKnop==2){
                modalResult(items[sKrestom?2:1].ID);
            }else
            if(keys == 8 && (this instanceof HintWnd) && kolvoKnop==2){
                modalResult(items[0].ID);
            }else
            if(keys == 6 && (this instanceof HintWnd) && kolvoKnop==2){
                modalResult(items[1].ID);
            }else
            if(keys == 8 && (this instanceof ResultWnd) && kolvoKnop==2){
                modalResult(items[1].ID);
            }else
            if(keys == 6 && (this instanceof ResultWnd) && kolvoKnop==2){
                modalResult(items[0].ID);
            }else
            if(keys == 8 && (this instanceof BuyWnd) && dConst.var(44) == 0 && kolvoKnop==2){
                modalResult(items[0].ID);
            }else
            if(keys == 6 && (this instanceof BuyWnd) && dConst.var(44) == 0 && kolvoKnop==2){
                modalResult(items[1].ID);
            }else
            if((p instanceof Match3) && ID == 2){
                if(Game.gameMode == 1 || Game.gameMode == 0){
                    if(keys== 9){
                        for(int i = 0; i < items.length; i++){ if(items[i].ID == 4){ modalResult(items[i].ID); return; } }
                    }else
                    if(keys== 10){
                        for(int i = 0; i < items.length; i++){ if(items[i].ID == 5){ modalResult(items[i].ID); return; } }
                    }
                }
                if(Game.gameMode == 2){
                    if(keys == 9){
                        for(int i = 0; i < items.length; i++){ if(items[i].ID == 6){ modalResult(items[i].ID); return; } }
                    }
                }
            }
        }
	}

	public final int[] getFrameParam(){
		return Loader.getFrameParam(style);
	}
	
	public final int[] getButtonsParam(){
		return Loader.getButtonsParam();
	}

	/**
	 * When the base call leaves a non-negative released index, that item's ID becomes the result.
	 */
	public void pointerReleased(int x,int y){
		super.pointerReleased(x,y);
		if (released >= 0){
			modalResult(items[released].ID);
		}
	}

	public void modalResult(int id){
        // Touch presses already vibrate in _process, so only key devices vibrate here.
        if(!Game.isTouch) {
            Game.vibrate();
        }
		GameView.modalResult(id);
	}
    
    public void setScenePict(int imgId){
        scenePict = imgId;
    }

}
