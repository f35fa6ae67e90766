/*
 * Plain mutable holder for three integer resource values: the crop confirm and cancel buttons and
 * the theme color. It is passed to ViewMain.init and kept in ViewMain.mParams. Each value stays 0
 * until its setter is called.
 */
package com.quaviro.fangarden;

public class ViewParams
{
    
    /**
     * 图像裁剪确定按钮
     */
    private int res_crop_btn_ok;
    
    /**
     * 图像裁剪取消按钮
     */
    private int res_crop_btn_cancel;
    
    /**
     * 主题颜色
     */
    private int res_color_theme;    
    
    public int getRes_crop_btn_ok()
    {
        return res_crop_btn_ok;
    }

    public void setRes_crop_btn_ok(int res_crop_btn_ok)
    {
        this.res_crop_btn_ok = res_crop_btn_ok;
    }

    public int getRes_crop_btn_cancel()
    {
        return res_crop_btn_cancel;
    }

    public void setRes_crop_btn_cancel(int res_crop_btn_cancel)
    {
        this.res_crop_btn_cancel = res_crop_btn_cancel;
    }

    public int getRes_color_theme()
    {
        return res_color_theme;
    }

    public void setRes_color_theme(int res_color_theme)
    {
        this.res_color_theme = res_color_theme;
    }


}
