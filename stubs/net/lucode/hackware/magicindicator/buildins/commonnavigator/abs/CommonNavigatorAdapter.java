/*
 * Plain stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), which isn't served
 * here. Only the members the tab fragments call, written from those callers.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * Gives the navigator its titles and its indicator.
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
