/*
 * Static helpers for integer-only maths and layout. They cover 16.16 fixed point, a Newton integer
 * square root, an angle from a 100-scaled cosine table, picking the nearest point in a direction,
 * nearest-neighbour image scaling, time strings, an index sort and moving rectangles. getAngle
 * builds on sqrt and acos, and both getNearPoint overloads build on getAngle and sqrt.
 */
package com.jalrorel.game.free.montezuma2;

import java.util.Random;

public final class GameUtil {
	
	/**
	 * Number of fractional bits, so 1.0 in fixed point is 65536.
	 */
	public final static int FIXED = 16;
	
	private static Random rnd = new Random(System.currentTimeMillis());
	
	public static int getRandom(int max)
	{
		// Negating a negative value and taking the remainder gives a result in 0..max-1; max must
		// be positive.
		int val = rnd.nextInt();
		if (val<=0) val = -val;
		return val%max;
	}

	public static final int int2Fixed(int val){
		return val<<FIXED;
	}

	public static final int fixed2Int(int val){
		return val>>FIXED;
	}
	
	public static final int fixMul(int a, int b){
		// The product is formed in long before the shift so the intermediate value does not
		// overflow. For example int2Fixed(3)=196608 times int2Fixed(2)=131072, shifted right 16,
		// gives 393216, which is int2Fixed(6).
		return (int)(((long)a*b)>>FIXED);
	}
	
	public final static int fixDiv(int a, int b){
		// The numerator is widened and shifted before dividing to keep the fraction bits; b equal
		// to 0 throws ArithmeticException.
		return (int)((((long)a)<<FIXED)/b);
	}

	public static final int abs(int val)
	{
		return val<0 ? -val : val;
	}
	
	public static final int sign(int val)
	{
		if (val == 0) return 0;
		return val<0 ? -1 : 1;
	}
	
	// integer square root by Newton's iteration
	public static int sqrt(int a_nInput)
	{        
		if(a_nInput <= 0)
			return 0;
		
		// Starts from the input and steps res to (n/res+res)/2 until it stops shrinking, giving
		// the floor root. For n=10 it goes 10, 5, 3, then next is 3 again, so it returns 3.
		int res = a_nInput;
		while(true)
		{
			int next = (a_nInput / res + res) >> 1;
			if(res <= next)
				return res;
			res = next;
		}
	}
    
	// cosine values scaled by 100 for every degree from 0 to 179
	final private static int acosdata[] = new int[]{100,100,99,99,99,99,99,99,99,98,98,98,97,97,97,96,96,95,95,94,93,93,92,92,91,90,89,89,88,87,86,85,
                          84,83,82,81,80,79,78,77,76,75,74,73,71,70,69,68,66,65,64,62,61,60,58,57,55,54,53,51,50,48,46,45,
                          43,42,40,39,37,35,34,32,30,29,27,25,24,22,20,19,17,15,13,12,10,8,7,5,3,1,0,-1,-3,-5,-6,-8,-10,
                          -12,-13,-15,-17,-18,-20,-22,-24,-25,-27,-29,-30,-32,-34,-35,-37,-38,-40,-42,-43,-45,-46,-48,
                          -49,-51,-52,-54,-55,-57,-58,-60,-61,-62,-64,-65,-66,-68,-69,-70,-71,-73,-74,-75,-76,-77,-78,
                          -79,-80,-81,-82,-83,-84,-85,-86,-87,-88,-89,-89,-90,-91,-91,-92,-93,-93,-94,-95,-95,-96,-96,
                          -96,-97,-97,-98,-98,-98,-99,-99,-99,-99,-99,-99,-99,-100};
	/**
	 * cosAngle is a cosine times 100. The loop returns the first degree i where the table value at
	 * i is at least cosAngle and the value at i+1 is at most it, so acos(100) returns 0. A value
	 * that no pair brackets also falls through to 0.
	 */
	public static int acos(int cosAngle)
	{
		int i;	
		
		for (i=0;i<179;i++)
		{
			if (acosdata[i] >= cosAngle && acosdata[i+1] <= cosAngle)
				return i;
		}
		return 0;
	}

	// angle in degrees between the negative x axis and the vector from start to end
	public static int getAngle(int startX,int startY,int endX,int endY)
	{
		// abs_a is 100, so cosAngle works out to -mx*100 divided by the vector length. For end
		// (-10,0) from (0,0) that gives 100, so the angle is 0. For end (10,0) it gives -100, the
		// far end of the table. When my is positive the result is 360 minus the acos angle, which
		// gives a full 0..359 range.
		int mx = endX-startX, my = endY-startY;
		int abs_a = sqrt(10000);
		int abs_b = sqrt(mx * mx + my * my);
		int cosAngle = mx*(-10000)/(abs_a*abs_b);
		int angle = acos(cosAngle);
		if(my*(-100)<0) return (360-angle);
		else return angle;
	}

	public final static int getPos(int start, int end, int num, int pos){
		// Linear interpolation at step pos of num: start 10, end 30, num 4, pos 1 gives 10+20*1/4
		// = 15. num 0 returns end rather than dividing.
		int dlina = end-start;
		if(num == 0) return end;
		else return start+(dlina*pos)/num;
	}

	public static int getNearPoint(int currPoint,int dir,int[][] points,int[] arr3)
	{
		int i=0;
		int k=0;
		int jsize = points.length;
		int index=0;
		int rast=0;
		int [][] massiv = new int[jsize][5];
		for(i=0;i<jsize;i++)
		{
			if(points[i] != null)
			{
				int dx = points[currPoint][0] - points[i][0];
				int dy = points[currPoint][1] - points[i][1];
				rast=sqrt(dx*dx+dy*dy);
				int angle = 0;
				boolean dalshe = false;
				if(dir>=0 && dir<=3 && arr3[dir]==1)
				{
					if (currPoint != i)
						angle = getAngle(points[currPoint][0], points[currPoint][1],points[i][0], points[i][1]);
					if(dir==0 && (angle > 135 && angle <= 225)) dalshe=true;
					if(dir==1 && ((angle < 45 && angle >= 0) || angle >= 315)) dalshe=true;
					if(dir==2 && (angle>=45 && angle<=135)) dalshe=true;
					if(dir==3 && (angle > 225 && angle < 315)) dalshe=true;
				}
				
				if(i!=currPoint && dalshe==true)
				{
					massiv[index][0]=i;
					massiv[index][1]=rast;
					massiv[index][2]=angle;
					massiv[index][3]=abs(dx);
					massiv[index][4]=abs(dy);
					index++;
				}
			}
		}
		
		if(index==0) return currPoint;
		// Only distances below 10000 can win, and ties keep the earlier index. If no candidate is
		// that close, i stays 0.
		k=10000;
		i=0;
		
		for (int j=0;j<index;j++)
		{
			if(massiv[j][1]<k)
			{
				i=massiv[j][0];
				k=massiv[j][1];
			}
		}
		
		
		return i;
	}
	
	public static int getNearPoint(int currPoint,int dir,ItemMon[] arr1, int jsize,int[] arr3)
	{
		int i;
		int k = 0;
		int index = 0;
		int rast = 0;
		int[][] massiv = new int[jsize][5];
		
		for(i = 0; i < jsize; i++)
		{
			if(null != arr1[i] && arr1[i].enabled && arr1[i].isVisible){
	
				int dx = arr1[currPoint].point[0] - arr1[i].point[0];
				int dy = arr1[currPoint].point[1] - arr1[i].point[1];
				rast = GameUtil.sqrt(dx*dx+dy*dy);
				int angle = 0;
				boolean dalshe = false;
				if(dir >= 0 && dir <= 3 && arr3[dir] == 1)
				{
					if (currPoint != i)
						angle = getAngle(arr1[currPoint].point[0], arr1[currPoint].point[1], arr1[i].point[0], arr1[i].point[1]);
					if((dir == 0) && (angle > 135 && angle <= 225)) dalshe = true;
					if((dir == 1) && ((angle < 45 && angle >= 0) || angle >= 315)) dalshe = true;
					if((dir == 2) && (angle >= 45 && angle <= 135)) dalshe = true;
					if((dir == 3) && (angle > 225 && angle < 315)) dalshe = true;
				}
					
				if((i != currPoint) && dalshe==true)
				{
					massiv[index][0] = i;
					massiv[index][1] = rast;
					massiv[index][2] = angle;
					massiv[index][3] = GameUtil.abs(dx);
					massiv[index][4] = GameUtil.abs(dy);
					index++;
				}

			}
		}
		
		if(index==0) return currPoint;
		k = 10000;
		i = 0;
		for(int j=0; j<index; j++)
		{
			{
				if(massiv[j][1]<k)
				{
					i = massiv[j][0];
					k = massiv[j][1];
				}
			}
		
		}
		
		return i;
	}
	
		
	
	public static int[] resizeImg(Image img,int z_width,int z_height )
	{
		// Nearest-neighbour scaling with ratios in 10-bit fixed point. Going from 100 to 50 pixels
		// wide, x_ratio is (100<<10)/50 = 2048, so output x 3 samples source x (3*2048)>>10 = 6.
		// One source row is read per output row, and the result is row-major, width*height long.
		int width =  z_width;
		int height = z_height;
          // Проходим по всем точкам вдоль оси X и Y в нужных пределах
          int [] res = new int[width*height];
          int k =img.getWidth();
          int p = img.getHeight();
          int[] rgb = new int[k];
          int x_ratio = (k<<10)/width;
          int y_ratio = (p<<10)/height;
          int y2 = 0;
          int x2;
          int y1;
          int index = 0;
          for(y1=0;y1<height;y1++)
          {
         	 y2=(y1*y_ratio)>>10;
         	 // Clamps guard against rounding past the last source row or column.
         	 if(y2>=p) y2=p-1;
         	 img.getRGB( rgb, 0, k, 0, y2, k, 1 );
         	 x2 = 0;
         	 for(int x1=0;x1<width;x1++)
         	 {
         		 x2 = (x1 * x_ratio)>>10;
         		 if(x2>=k) x2 = k-1;
         		 res[index] = rgb[x2];
					index++;         	 
         	 }
          }
        
          return res;
      
	}
	
	public static String formatTimeString(int seconds)
	{
        // Gives mm:ss with minutes not capped at 59, so 125 gives "02:05" and 3725 gives "62:05".
        int minutes = seconds / 60;
		seconds = seconds % 60;

		String und        = "";
		if( minutes < 10 ) und += "0";
		und               += Integer.toString(minutes) + ":";
		if( seconds < 10 ) und += "0";
		und               += Integer.toString(seconds);
		return und;
	}

    public static String formatTimeStringDHM(int seconds)
    {
        // Gives d:hh:mm and drops the seconds; 90061 seconds is 1 day, 1 hour, 1 minute, so
        // "1:01:01".
        int minutes = (seconds/60)%60;
        int hours = (seconds/3600)%24;
        int days = seconds/(86400);

        String und        = "";
        String n = Integer.toString(minutes);
        if( minutes < 10 ) n = "0"+n;
        String h = Integer.toString(hours);
        if(hours < 10) h = "0"+h;
        und               += Integer.toString(days) + ":" +h+":"+n;
        return und;
    }


	public static int[] sortLo( int[] massiv )
	{
		// Returns a permutation of indices and leaves the input unchanged. The full double loop
		// swaps whenever the value at x is larger, which leaves indices ordered by descending
		// value: {3,1,2} gives {0,2,1}.
		int size = massiv.length;
		int[] result = new int[size];
		for( int j = 0; j < size; j++ ) result[j] = j;
		for( int x = 0; x < size; x++ )
			for( int y = 0; y < size; y++ )
			{
				if( massiv[result[x]] > massiv[result[y]] )
				{
					int t = result[x];
					result[x] = result[y];
					result[y] = t;
				}
			}
		return result;
	}

	public static void correctRects( int[][] rects, int beginPos, int dstX, int dstY )
	{
		int size = rects.length;
		// Shifts each rectangle from beginPos to the end in place, moving columns 0 and 2 by dstX
		// and columns 1 and 3 by dstY.
		for( ; beginPos < size; beginPos++ )
		{
			rects[beginPos][0] += dstX;
			rects[beginPos][1] += dstY;
			rects[beginPos][2] += dstX;
			rects[beginPos][3] += dstY;
		}
	}
}
