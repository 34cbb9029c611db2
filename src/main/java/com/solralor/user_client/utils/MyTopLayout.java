package com.solralor.user_client.utils;

import android.content.Context;
import android.view.LayoutInflater;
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
     * Each method here inflates a new copy of R.layout.top that is never attached to any window.
     * The change is made only on that copy and does not reach a header already on screen.
     */
    public static void setMyTopLeftElement(Context _context,int image_res){
        LayoutInflater inflaterTop = LayoutInflater.from(_context);
        View topContextView = inflaterTop.inflate(R.layout.top, null);
        ImageView imgMenu = (ImageView) topContextView.findViewById(R.id.top_back);
        imgMenu.setImageResource(image_res);

    }
    public static void setMyTopRightElement(Context _context,int image_res){
        LayoutInflater inflaterTop = LayoutInflater.from(_context);
        View topContextView = inflaterTop.inflate(R.layout.top, null);
        ImageView imgMenu = (ImageView) topContextView.findViewById(R.id.top_next);
        imgMenu.setImageResource(image_res);
    }
    
    public static void setMyTopContentElement(Context _context,int text_res){
        LayoutInflater inflaterTop = LayoutInflater.from(_context);
        View topContextView = inflaterTop.inflate(R.layout.top, null);
        TextView txtContent = (TextView) topContextView.findViewById(R.id.top_content);
        txtContent.setText(text_res);
    }
    
    public static void setMyTopContentElement(Context _context,String text_res){
        LayoutInflater inflaterTop = LayoutInflater.from(_context);
        View topContextView = inflaterTop.inflate(R.layout.top, null);
        TextView txtContent = (TextView) topContextView.findViewById(R.id.top_content);
        txtContent.setText(text_res);
    }
    /**
     * 第二个参数代表隐藏的界面元素
     * 0:左边图标 1:中间文本 2右边图标
     * @param _context
     */
    public static void hideElement(Context _context,int number){
        LayoutInflater inflaterTop = LayoutInflater.from(_context);
        View topContextView = inflaterTop.inflate(R.layout.top, null);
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
              ImageView rigImage = (ImageView) topContextView.findViewById(R.id.top_next);
              rigImage.setVisibility(View.GONE);
          break;
        } 
    }
}
