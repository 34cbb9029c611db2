/*
 * Sets the icons and title text of a screen's header bar and hides its parts. Each method takes
 * the Activity's window decor view and finds top_back, top_content or top_next by ID on every
 * call, caching nothing. The methods can therefore be called at any time after that Activity's
 * content holding those views has been set.
 */
package com.solralor.user_client.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralor.user_client.R;

/**
 * 设置顶部
 *
 */
public class MyTopLayout
{
    /**
     * Each method here changes the header (R.layout.top) on the screen of _context, which must be
     * the Activity showing it.
     */
    public static void setMyTopLeftElement(Context _context,int image_res){
        // findViewById on the decor view searches the whole window, so the header can live in any
        // included layout. If no view has this ID it returns null, and the next line then throws
        // NullPointerException.
        View topContextView = ((Activity) _context).getWindow().getDecorView();
        ImageView imgMenu = (ImageView) topContextView.findViewById(R.id.top_back);
        imgMenu.setImageResource(image_res);

    }
    public static void setMyTopRightElement(Context _context,int image_res){
        View topContextView = ((Activity) _context).getWindow().getDecorView();
        ImageView imgMenu = (ImageView) topContextView.findViewById(R.id.top_next);
        imgMenu.setImageResource(image_res);
    }
    
    /**
     * The int overload takes a string resource ID, which setText resolves. A number that is not a
     * string resource makes it throw instead of showing the number.
     */
    public static void setMyTopContentElement(Context _context,int text_res){
        View topContextView = ((Activity) _context).getWindow().getDecorView();
        TextView txtContent = (TextView) topContextView.findViewById(R.id.top_content);
        txtContent.setText(text_res);
    }
    
    public static void setMyTopContentElement(Context _context,String text){
        View topContextView = ((Activity) _context).getWindow().getDecorView();
        TextView txtContent = (TextView) topContextView.findViewById(R.id.top_content);
        txtContent.setText(text);
    }
    /**
     * 第二个参数代表隐藏的界面元素
     * 0:左边图标 1:中间文本 2右边图标
     * @param _context
     */
    public static void hideElement(Context _context,int number){
        // Only 0, 1 and 2 match a case; any other number changes nothing. GONE also frees the
        // view's space in the layout.
        View topContextView = ((Activity) _context).getWindow().getDecorView();
        switch(number){
          case 0:
              ImageView imgMenu = (ImageView) topContextView.findViewById(R.id.top_back);
              imgMenu.setVisibility(View.GONE);
          break;
          case 1:
              TextView txtContent = (TextView) topContextView.findViewById(R.id.top_content);
              txtContent.setVisibility(View.GONE);
          break;
          case 2:
              ImageView rightImage = (ImageView) topContextView.findViewById(R.id.top_next);
              rightImage.setVisibility(View.GONE);
          break;
        } 
    }
}
