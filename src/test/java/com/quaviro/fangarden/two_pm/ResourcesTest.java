package com.quaviro.fangarden.two_pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest
{
    @Test
    public void layoutAndStringAreFoundUnderTheirRJavaIds()
    {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(ctx).inflate(R.layout.act_splash, null);
        assertTrue(root.findViewById(R.id.iv_center) instanceof ImageView);
        assertEquals("粉丝花园", ctx.getString(R.string.app_name));
    }
}
