/*
 * Custom view that draws the jiewo drawable centred horizontally and shifted vertically relative
 * to MyIcon's bitmap, storing the computed draw position in the static fields w and h on each
 * draw.
 */
package org.syvotra.baidumap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import org.syvotra.R;

/**  
 * 覆盖物  
 *   
 */ 
public class MyIcon2 extends View   
{ 
    private Bitmap mBitmap;  
    /**
     * Static, so they hold the position from whichever instance drew last; for a 480x800 view, a
     * 40x40 bitmap and a MyIcon bitmap 60 high, w = 240-20 = 220 and h = 400-20-30+130 = 480.
     */
    public static int w,h;  
      
    public MyIcon2(Context context)   
    {  
        super(context);  
        mBitmap = BitmapFactory.decodeResource(  
                getResources(), R.drawable.jiewo);    
    }  
      
    @Override 
    protected void onDraw(Canvas canvas)   
    { 
        super.onDraw(canvas);  
        //水平居中显示  
        w = getWidth()/2-mBitmap.getWidth()/2;  
        //竖直方向按MyIcon图标高度偏移显示 
        h = getHeight()/2-mBitmap.getHeight()/2-MyIcon.mBitmap.getHeight()/2+130;  
        canvas.drawBitmap(mBitmap, w, h, null);  
    }  
}
