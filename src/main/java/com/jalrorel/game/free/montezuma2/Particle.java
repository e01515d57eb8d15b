/*
 * Holds one animated particle: position, speed, acceleration, colour with alpha that fades, and a
 * looping frame index. setParam and setColor set it up, and update moves it forward each tick,
 * scaling every rate by dt through GameUtil.fixMul.
 */
package com.jalrorel.game.free.montezuma2;

public class Particle {
	private int x, y;        // position
	private int speedX, speedY;      // speed
	private int accelX, accelY;      // accel
	private int r, g, b, alpha;     // color and alpha
	private int alphaDecay;
	private int startFrame, numFrame, frame; // frame list
	private int frameTime, frameRate;     // frame rate
	private int lifeTime;
	public void setAlphaDecay(int alphaDecay){
		this.alphaDecay=alphaDecay;
	}
	public int getAlphaDecay(){
		return alphaDecay;
	}
	public void setR(int r){
		this.r=r;
	}
	public int getR(){
		return r;
	}
	public void setG(int g){
		this.g=g;
	}
	public int getG(){
		return g;
	}
	public void setB(int b){
		this.b=b;
	}
	public int getB(){
		return b;
	}
	public void setA(int alpha){
		this.alpha=alpha;
	}
	public int getA(){
		return alpha;
	}
	public void setX(int x){
		this.x=x;
	}
	public int getX(){
		return x;
	}
	public void setY(int y){
		this.y=y;
	}
	public int getY(){
		return y;
	}
	public int getSpeedX(){
		return speedX;
	}
	/**
	 * Absolute frame: startFrame plus the looping offset, which update keeps in 0..numFrame-1 when
	 * numFrame is positive.
	 */
	public int getFrame(){
		return startFrame+frame;
	}

	public void setColor(int r, int g,int b,int alpha,int alphaDecay){
		this.r=r;
		this.g=g;
		this.b=b;
		this.alpha=alpha;
		this.alphaDecay=alphaDecay;

	}

	public void setParam(int x, int y,             // position
			int sX, int sY,              // speed
			int aX, int aY,      // accel
			int sF, int nF, int fR) {  // anim frame
		this.x=x;
		this.y=y;
		this.speedX=sX;
		this.speedY=sY;
		this.accelX=aX;
		this.accelY=aY;
		this.startFrame=sF;
		this.numFrame=nF;
		this.frame = 0;
		this.frameRate=fR;

	}

	/**
	 * Position moves with the old speed before acceleration changes the speed. The frame steps
	 * once when accumulated frameTime reaches frameRate, and the remainder is kept; e.g. with
	 * frameRate 100 and dt 130, frameTime goes to 130, frame goes up by one, and frameTime goes to
	 * 30. Only one step is taken per call even if dt spans several. alpha is not clamped here, and
	 * lifeTime only accumulates.
	 */
	public void update(int dt) {
		x += GameUtil.fixMul(speedX, dt);
		y += GameUtil.fixMul(speedY, dt);
		speedX += GameUtil.fixMul(accelX, dt);
		speedY += GameUtil.fixMul(accelY, dt);
		alpha -= GameUtil.fixMul(alphaDecay, dt);
		frameTime+=dt;
		if (frameTime >= frameRate) {
			frameTime -= frameRate;
			if (++frame >= numFrame)
				frame = 0;
		}
		lifeTime+=dt;

	}
}
